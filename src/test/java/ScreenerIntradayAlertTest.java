import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Intraday scan with the chart's default indicator: a symbol whose TR/TD setup count qualifies gets its alert colour. */
public class ScreenerIntradayAlertTest {
    static final String[] SYMBOLS = {"AAPL", "MSFT", "IBM", "TSLA", "SPY", "SHOP.TO"};
    /** Per duration of Set Alert: seconds a bar, days asked for, bars merged into one scan bar (as the scan does). */
    static final int[][] DURATIONS = {{60, 2, 1}, {300, 3, 1}, {300, 5, 2}, {300, 5, 3}, {300, 10, 6}, {300, 10, 12}};

    /** Whether 9 (or, if not exactNine, 9 or more) closes in a row below (criteria 1) or above (2) the close 4 bars before come within the last 6 scan bars. */
    static boolean qualifies(ISCharts app, String symbol, int criteria, int[] d, boolean exactNine) {
        String feed = app.get_http_response("https://finance.google.com/finance/getprices?i=" + d[0] + "&p=" + d[1] + "d&f=d,o,h,l,c,v&q=" + app.googlofy2(symbol));
        List<Double> all = new ArrayList<>(), c = new ArrayList<>();
        for (String l : feed.split("\n")) if (l.split(",").length > 5 && !l.contains("=")) all.add(Double.parseDouble(l.split(",")[1]));
        for (int i = all.size() - 1; i >= 0; i -= d[2]) c.add(0, all.get(i));
        int run = 0;
        boolean hit = false;
        for (int i = 4; i < c.size(); i++) {
            double rise = c.get(i) - c.get(i - 4);
            run = (criteria == 1 ? -rise : rise) > 0 ? run + 1 : 0;
            hit |= (exactNine ? run == 9 : run >= 9) && i >= c.size() - 6;
        }
        return hit;
    }

    @Test
    public void scanWithTheDefaultChartIndicatorRaisesTheAlert() throws Exception {
        List<String> lines = new ArrayList<>();
        for (String s : SYMBOLS) lines.add(s.toLowerCase() + "||0||0||0.0||0.0||0");
        ISCharts app = AppHarness.startWithPortfolio(lines.toArray(new String[0]));
        AppHarness.waitFor("the portfolio", () -> ISCharts.m_main_frame != null && ISCharts.m_main_frame.isShowing() && ISCharts.quote_table.getRowCount() == SYMBOLS.length);
        ScreenerSupport.idle();
        ISCharts.m_activated_flags = 60;
        assertEquals("MACD", ISCharts.indicator_strs[ISCharts.m_indicator_index[0]]);

        int[] found = null;
        for (int s = 0; s < SYMBOLS.length && found == null; s++)
            for (int d = 0; d < DURATIONS.length && found == null; d++)
                for (int criteria = 1; criteria <= 2 && found == null; criteria++)
                    if (qualifies(app, SYMBOLS[s], criteria, DURATIONS[d], false)) found = new int[] {s, criteria, d};
        assertNotNull("a symbol whose count qualifies", found);
        String symbol = SYMBOLS[found[0]];
        ScreenerIntradayScanTest.scanCriteria(app, symbol, found[1], found[2]);

        AppHarness.typeCommand("intraday scan!");
        AppHarness.press("Do you want to restrict scanning to follow trend?", "No");
        AppHarness.waitFor("the scan", () -> app.scan_worker != null && app.scan_worker.isDone());
        ScreenerSupport.idle();
        assertEquals(symbol, found[1] == 1 ? ISCharts.up_alert_color : ISCharts.down_alert_color, ScreenerIntradayScanTest.background(symbol));

        // follow trend: a sell alert needs a bar with a sell count of exactly 9 where overlay 1 is below overlay 0;
        // with overlay 0 the parabolic SAR and overlay 1 none (it reads below any price) every bar is in a down trend
        int sell = -1, duration = -1;
        for (int s = 0; s < SYMBOLS.length && sell < 0; s++)
            for (int d = 0; d < DURATIONS.length && sell < 0; d++)
                if (qualifies(app, SYMBOLS[s], 2, DURATIONS[d], true)) { sell = s; duration = d; }
        assumeTrue("a symbol with a sell count of exactly 9 among the last scan bars today", sell >= 0);
        int[] overlays = ISCharts.m_overlay_types;
        ISCharts.m_overlay_types = new int[] {5, 0, 0};
        try {
            ScreenerIntradayScanTest.scanCriteria(app, SYMBOLS[sell], 2, duration);
            Object before = app.scan_worker;
            AppHarness.typeCommand("intraday scan!");
            AppHarness.press("Do you want to restrict scanning to follow trend?", "Yes");
            AppHarness.waitFor("the follow-trend scan", () -> app.scan_worker != before && app.scan_worker.isDone() && app.m_current_scan_index == ISCharts.scan_map.size() - 1);
            ScreenerSupport.idle();
            assertEquals(SYMBOLS[sell], ISCharts.down_alert_color, ScreenerIntradayScanTest.background(SYMBOLS[sell]));
        } finally {
            ISCharts.m_overlay_types = overlays;
        }
    }
}
