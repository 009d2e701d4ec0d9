/*
 * Drives the lab window of an open chart through AppHarness. The helpers read the lab frame's
 * private widgets by field name, set the indicator and an optional comparison value on the event
 * thread, then click Run from a later event so that the modal question it raises can be answered
 * by AppHarness.press. The test first meets the subscription gate, then sets
 * ISCharts.m_activated_flags to 60 and restores it in finally. With those flags it checks that
 * trade counts agree with the win and loss labels, that a double-clicked trade is highlighted in
 * the chart, that a weekly RSI run starts at the indicator's start offset, and that bad hold and
 * scan durations are rejected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import org.junit.Test;

/** The Indicator Reliability Lab opened from the chart toolbar. */
public class ChartToolsLabTest {
    /**
     * Every lookup goes through the current lab frame, so the lab must already be open before any
     * helper runs; the generic return lets callers assign straight to JComboBox, JTable and the
     * like.
     */
    static <T> T field(String name) throws Exception {
        return AppHarness.field(ISCharts.getInstance().m_lab_frame, name);
    }

    /** Picks the lab indicator, presses BackTest and lets the chart take the lab's indicator. */
    static void backtest(String indicator) throws Exception {
        // A null value leaves the value field untouched, so the indicator is compared with its own
        // value.
        backtest(indicator, null);
    }

    /** As above, comparing the indicator with this value in place of the indicator's own. */
    static void backtest(String indicator, String value) throws Exception {
        JComboBox<?> combo = field("indicator_combo");
        AbstractButton run = field("run_button");
        JTextField field = field("indicator_value_field");
        AppHarness.onEdt(() -> {
            combo.setSelectedItem(indicator);
            if (value != null) field.setText(value);
        });
        // Run is clicked from invokeLater rather than onEdt because the click raises a modal
        // question; waiting on it here would block, since only the next line answers it.
        javax.swing.SwingUtilities.invokeLater(run::doClick);
        AppHarness.press("Primary indicator in chart view should be set to the backtest indicator", "Yes");
        // An empty event-thread task returns only after the events queued ahead of it, so the
        // backtest's results are in the widgets by the time the caller reads them.
        AppHarness.onEdt(() -> { });
    }

    /**
     * The trade table holds one row per trade, and its count is read on the event thread.
     */
    static int trades() throws Exception {
        JTable t = field("trade_table");
        return AppHarness.onEdt(t::getRowCount);
    }

    @Test
    public void backtestFillsStatsAndTradesAndHighlightsATrade() throws Exception {
        ChartToolsHarness.open("AAPL");
        ChartToolsHarness.click("lab_button");
        AppHarness.waitFor("the lab", () -> ISCharts.getInstance().m_lab_frame.isShowing());
        // With the starting flags the backtest is refused, and gate checks for the subscription
        // message.
        backtest("RSI");
        AppHarness.gate("You need Master Trader Package subscription!");

        // The old flags are kept so that finally can put them back for later tests.
        int flags = ISCharts.m_activated_flags;
        ISCharts.m_activated_flags = 60;
        try {
            for (String indicator : new String[] {"RSI", "TR Buy Reversal Count"}) {
                AbstractButton run = field("run_button");
                // RSI is still selected from the refused run, so only Run is clicked; the other
                // indicator goes through backtest, which also answers the chart's question.
                if (indicator.equals("RSI")) AppHarness.onEdt((Runnable) run::doClick);
                else backtest(indicator);
                JLabel wins = field("winning_trades_label"), losses = field("losing_trades_label");
                int n = trades();
                assertTrue(indicator + " trades: " + n, n > 0);
                // Every trade counts as either winning or losing, so the two labels must add up to
                // the table rows, for example 7 + 5 for 12 rows.
                assertEquals(n, Integer.parseInt(wins.getText()) + Integer.parseInt(losses.getText()));
                // with "highlight in chart" on, the chart stays in view
                assertTrue(AppHarness.onEdt(ChartToolsHarness.chart::isShowing));
            }

            JTable table = field("trade_table");
            AppHarness.onEdt(() -> {
                Rectangle r = table.getCellRect(0, 0, true);
                // A press with click count 2 on row 0, two pixels inside its first cell, acts as a
                // double-click on the first trade.
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
            });
            ChartToolsHarness.settle();
            AnnotateView hl = QLinesContainer.m_selected_highlight_object;
            // The selected highlight must be of type 9, have flag 8 set and span more than one
            // bar; the message shows its format string or "none".
            assertTrue(hl == null ? "none" : hl.get_format_string(), hl.m_type == 9 && hl.test_flag(8) && hl.m_left_index < hl.m_right_index);
            // The same trade must also appear among the chart's annotations, matched by type and
            // left bar.
            assertTrue(QLinesContainer.m_annotates.toString(), AppHarness.onEdt(() -> QLinesContainer.m_annotates.stream().anyMatch(a -> a.m_type == 9 && a.m_left_index == hl.m_left_index)));

            // on a weekly chart every compressed bar of the scan is tested: with RSI <= 100 the
            // first trade opens on the first bar after the indicator's warm-up
            ChartToolsHarness.duration(7);
            ChartToolsHarness.click("lab_button");
            // With "100" as the value, RSI is compared with 100 instead of its own value.
            backtest("RSI", "100");
            int first = AppHarness.onEdt(() -> LabFrame.m_trades.get(0).buy_index);
            // The first trade's buy bar must equal the lab's indicator start offset.
            assertEquals(ISCharts.getInstance().m_lab_frame.get_indicator_start_offset(), first);
            ChartToolsHarness.settle();

            JTextField hold = field("hold_duration_field"), scan = field("scan_duration_field");
            AbstractButton run = field("run_button");
            // A non-numeric hold duration makes Run report the hold field.
            AppHarness.onEdt(() -> hold.setText("ten"));
            javax.swing.SwingUtilities.invokeLater(run::doClick);
            AppHarness.press("Illegal input in Hold duration!", "OK");
            // With the hold fixed at 10, a scan of 5 is reported as out of range.
            AppHarness.onEdt(() -> { hold.setText("10"); scan.setText("5"); });
            javax.swing.SwingUtilities.invokeLater(run::doClick);
            AppHarness.press("Illegal input in Scan duration out of range!", "OK");
        } finally {
            // The flags are restored even when an assertion fails.
            ISCharts.m_activated_flags = flags;
        }
    }
}
