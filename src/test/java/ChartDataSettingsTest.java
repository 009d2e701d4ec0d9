/*
 * Drives the main window's Settings tab against an open AAPL chart and checks what Apply changes.
 * The checks cover indicator and overlay labels and values, the colour theme and font size as
 * painted, and the Price Relative pane fed by a second symbol's data. The helpers find controls by
 * their position after a label, set them on the event thread, press Apply and wait for the
 * reloaded chart. All tests share the program started in startProgram, so a later test sees the
 * settings an earlier one applied.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main window's Settings tab applied to an open chart: indicators, overlays, theme, fonts, and the external Price Relative pane. */
public class ChartDataSettingsTest {
    @BeforeClass
    public static void startProgram() throws Exception {
        ChartDataSupport.start();
        ChartDataSupport.add("AAPL");
        ChartDataSupport.open("AAPL");
    }

    /** The first component of this type placed after the Settings tab's label that starts with the given text. */
    static <T extends Component> T after(String label, Class<T> type) {
        // Only the label's own parent is scanned, in component order, and the first match of the
        // type after the label wins. If two controls of that type follow the label, the earlier
        // one is returned.
        JLabel l = AppHarness.find(ISCharts.m_tab_settings, JLabel.class, x -> x.getText() != null && x.getText().startsWith(label));
        Container p = l.getParent();
        boolean seen = false;
        for (Component k : p.getComponents()) {
            if (k == l) seen = true;
            else if (seen && type.isInstance(k)) return type.cast(k);
        }
        throw new AssertionError("nothing after " + label);
    }

    static void choose(String label, String item) {
        JComboBox<?> c = after(label, JComboBox.class);
        c.setSelectedItem(item);
        // Fails here when the combo did not take the given item, for example a name it does not
        // list.
        assertEquals(item, c.getSelectedItem());
    }

    /** Presses the Settings tab's Apply button and waits for the chart it reloads. */
    static void apply() throws Exception {
        ChartDataSupport.frame().chart_worker = null;
        // doClick fires the listeners synchronously, but the reload runs in a chart worker, hence
        // the wait after it.
        AppHarness.onEdt(() -> AppHarness.button(ISCharts.m_tab_settings, "Apply").doClick());
        ChartDataSupport.awaitChart();
    }

    @Test
    public void chartSettingsButtonOpensTheTabWhoseApplyRedrawsTheChart() throws Exception {
        ChartFrame f = ChartDataSupport.frame();
        // Tab 0 is selected first so the next assertion proves that settings_button switched tabs,
        // not that Settings was already showing.
        AppHarness.onEdt(() -> ISCharts.m_tabbedPane.setSelectedIndex(0));
        ChartDataSupport.action("settings_button");
        assertSame(ISCharts.m_tab_settings, AppHarness.onEdt(() -> ISCharts.m_tabbedPane.getSelectedComponent()));

        AppHarness.onEdt(() -> {
            choose("Indicator: ", "RSI");
            choose("Overlay 1: ", "Bollinger Bands");
            choose("Overlay 2: ", "EMA");
            choose("Color Theme: ", "Scientific High Contrast");
            after("Price label font size: ", JTextField.class).setText("20");
        });
        apply();
        assertTrue(f.m_indicator_label[0], f.m_indicator_label[0].startsWith("RSI (14"));
        String overlays = String.join("|", f.m_overlay_labels);
        assertTrue(overlays, overlays.contains("Bollinger") && overlays.contains("EMA"));
        double rsi = QDataContainer.s_indicator_lists[0][QDataContainer.s_indicator_lists[0].length - 1].indicators[0];
        assertTrue("RSI " + rsi, rsi > 0 && rsi < 100);
        assertEquals(20, ChartFrame.axis_label_font.getSize());
        // Counting pixels of the theme's colours in the buffered paint shows the theme took
        // effect, here over 100000 pixels of the dark background.
        assertTrue("dark background", ChartDataSupport.pixels(ChartFrame.dark_scientific_background_color) > 100000);
        assertTrue("dark theme candles", ChartDataSupport.pixels(ChartFrame.dark_scientific_down_candle_color) > 100);
    }

    /** The first overlay's values along the chart. */
    static double[] overlay1() {
        QIndicatorData[] l = QDataContainer.s_indicator_lists[0];
        double[] v = new double[l.length];
        for (int i = 0; i < l.length; i++) v[i] = l[i].overlays[0];
        return v;
    }

    @Test
    public void parabolicSarIsTheSameBesideASuperTrend() throws Exception {
        AppHarness.onEdt(() -> { choose("Overlay 1: ", "Parabolic SAR"); choose("Overlay 2: ", "None"); });
        apply();
        // Snapshot with Parabolic SAR alone, compared element by element within 1e-9 against the
        // run that has SuperTrend as overlay 2.
        double[] alone = AppHarness.onEdt(ChartDataSettingsTest::overlay1);
        assertTrue(alone[alone.length - 1] > 0);
        AppHarness.onEdt(() -> choose("Overlay 2: ", "SuperTrend"));
        apply();
        assertArrayEquals(alone, AppHarness.onEdt(ChartDataSettingsTest::overlay1), 1e-9);
    }

    @Test
    public void priceRelativeChosenInSettingsGetsItsPane() throws Exception {
        AppHarness.onEdt(() -> choose("Indicator: ", "Price Relative"));
        // Choosing Price Relative fills the text field after the indicator combo with ^GSPC as the
        // base symbol.
        assertEquals("^GSPC", AppHarness.onEdt(() -> after("Indicator: ", JTextField.class).getText()));
        apply();
        ChartFrame f = ChartDataSupport.frame();
        assertTrue(StubServer.requests.stream().anyMatch(r -> r.contains("/d/quotes.csv?s=^gspc")));
        assertTrue(StubServer.requests.stream().anyMatch(r -> r.contains("op=eod_data&s=^gspc")));
        QBarData[] p = QDataContainer.s_price_list;
        QIndicatorData[] raw = QDataContainer.s_raw_indicator_list;
        assertEquals(p.length, raw.length);
        // the ratio of the symbol's close to the base symbol's close, day by day
        List<StubSeries.Bar> base = StubSeries.daily("^GSPC");
        int k = p.length - 20, last = p.length - 1;
        // k is 20 bars before the end, and the base series is read 20 entries before its own end,
        // which relies on both series ending on the same day.
        assertEquals(p[k].m_close / base.get(base.size() - 20).close, raw[k].indicators[0], 1e-4);
        // The displayed list starts at m_indicator_start_index, so raw index last maps to display
        // index last minus that offset.
        assertEquals(raw[last].indicators[0], QDataContainer.s_indicator_lists[0][last - ChartFrame.m_indicator_start_index].indicators[0], 1e-9);
        assertTrue(f.m_indicator_label[0], f.m_indicator_label[0].startsWith("Price Relative (^GSPC) "));
        // the pane's scale is the ratio's
        double lo = ChartFrame.m_logical_indicator_origin_y[0], hi = lo + ChartFrame.m_logical_indicator_extends_h[0];
        // Besides containing the last ratio, the span must stay under 0.05, which shows the pane
        // is scaled to the ratio and not to prices.
        assertTrue(lo + " .. " + hi, lo <= raw[last].indicators[0] && raw[last].indicators[0] <= hi && hi - lo < 0.05);
        // on an intraday chart the chart is drawn, its pane saying why it is empty
        try {
            ChartDataSupport.duration("5min Bar");
            assertEquals("Price Relative Indicator can only be displayed in daily chart!", f.m_indicator_warning_label[0]);
            assertTrue(ChartFrame.m_logical_indicator_extends_h[0] > 0);
            assertTrue(ChartDataSupport.pixels(ChartFrame.down_candle_color) > 100);
        } finally {
            // Restored even when an assertion fails, so later tests in this class get a daily
            // chart.
            ChartDataSupport.duration("Daily");
        }
    }
}
