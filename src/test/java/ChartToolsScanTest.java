/*
 * Tests two chart tools on an open chart. The candlestick test meets the subscription gate, then,
 * with m_activated_flags at 28, scans for a pattern, matches the count in the result message with
 * the type-8 annotations, and steps the selected highlight back and forth until the end message; a
 * pattern with no matches leaves no marks. The playground test enters playground mode with RSI as
 * the indicator and drags the price and indicator cursors. It checks both cursors against the
 * chart's own RSI computed with a replaced last close, then exits and finds the trial expired.
 * Both tests restore the globals they change in finally.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import org.junit.Test;

/** Candlestick pattern scan and the indicator playground. */
public class ChartToolsScanTest {
    /** Answers the scan dialog with a pattern and presses OK. */
    static void scan(String pattern) throws Exception {
        // Each scan starts from the toolbar button, and the pattern is picked in the first combo
        // box of the dialog.
        ChartToolsHarness.click("candlestick_button");
        JDialog d = AppHarness.dialog("Candlestick Pattern:");
        // With an always-true filter, find returns the first JComboBox in the dialog.
        AppHarness.onEdt(() -> AppHarness.find(d, JComboBox.class, c -> true).setSelectedItem(pattern));
        AppHarness.press("Candlestick Pattern:", "OK");
    }

    /**
     * The scan adds one type-8 annotation per match, so this count is the number of marked
     * matches; callers read it on the event thread.
     */
    static long marks() { return QLinesContainer.m_annotates.stream().filter(a -> a.m_type == 8).count(); }

    @Test
    public void candlestickScanMarksMatchesAndStepsThroughThem() throws Exception {
        ChartToolsHarness.open("AAPL");
        scan("Doji");
        // With the starting flags the scan is refused, and gate checks the message.
        AppHarness.gate("You are not subscribed to Candlestick Pattern Package");

        int flags = ISCharts.m_activated_flags;
        // The scan runs with the activated flags at 28, and the old value comes back in finally.
        ISCharts.m_activated_flags = 28;
        try {
            scan("Doji");
            // press returns the text of the message it answered, which is checked against the
            // count below.
            String done = AppHarness.press("Number of matches", "OK");
            ChartToolsHarness.settle();
            long n = AppHarness.onEdt(ChartToolsScanTest::marks);
            // More than one match is required so that Previous has an older match to move to; for
            // example, 12 marks need "Number of matches: 12".
            assertTrue(done, n > 1 && done.contains("Number of matches: " + n));
            AnnotateView first = QLinesContainer.m_selected_highlight_object;
            // The scan selects a match and marks it with flag 8.
            assertTrue(first.test_flag(8));
            ChartToolsHarness.click("previous_button");
            AppHarness.waitFor("the next older match", () -> QLinesContainer.m_selected_highlight_object != first);
            // Moving away clears flag 8 on the old selection, and the new selection ends at an
            // earlier bar.
            assertTrue(!first.test_flag(8) && QLinesContainer.m_selected_highlight_object.m_right_index < first.m_right_index);
            ChartToolsHarness.click("next_button");
            AppHarness.waitFor("the first match again", () -> QLinesContainer.m_selected_highlight_object == first);
            // The first match is the newest, so Next from it runs past the results and shows the
            // end message.
            ChartToolsHarness.click("next_button");
            AppHarness.press("Results end reached!", "OK");

            // A second scan replaces the first scan's marks, and with no match no type-8
            // annotation remains.
            scan("Bullish Kicker");
            AppHarness.press("No pattern match was found", "OK");
            assertEquals(0, (long) AppHarness.onEdt(ChartToolsScanTest::marks));
        } finally {
            ISCharts.m_activated_flags = flags;
        }
    }

    /**
     * Reads a cursor annotation of the chart by field name; both cursors keep their value in
     * m_low_price.
     */
    static float cursor(String name) throws Exception {
        AnnotateView cursor = AppHarness.field(ChartToolsHarness.chart, name);
        return AppHarness.onEdt(() -> cursor.m_low_price);
    }

    /** The chart's own RSI at its last bar, computed with the last close set to this price (the data are restored after). */
    static double rsiWithLastClose(ChartFrame chart, double close) throws Exception {
        // The swap, both recalculations and the restore run in one event-thread task, so nothing
        // can paint or recompute with the altered close in between.
        return AppHarness.onEdt(() -> {
            QBarData last = QDataContainer.s_price_list[QDataContainer.s_price_list.length - 1];
            double kept = last.m_close;
            last.m_close = close;
            chart.calculate_indicators_and_overlays(0);
            // Indicator lists start at m_indicator_start_index, so the last bar's entry is shifted
            // by it; for example, last index 500 with start 14 reads entry 486.
            double rsi = QDataContainer.s_indicator_lists[0][chart.m_last_index - ChartFrame.m_indicator_start_index].indicators[0];
            last.m_close = kept;
            // Recalculating after the restore puts the chart's real indicator values back.
            chart.calculate_indicators_and_overlays(0);
            return rsi;
        });
    }

    @Test
    public void playgroundCursorsMoveTogetherAndTheTrialRunsOut() throws Exception {
        ChartFrame chart = ChartToolsHarness.open("AAPL");
        ChartToolsHarness.indicator("RSI");
        try {
            // A usage count of 4 leaves one trial use, and opening the playground must raise it to
            // at least 5.
            ISCharts.m_playground_usage_count = 4;
            // An x offset under 3 and a compression ratio above 1 each add a message that must be
            // answered before the mode starts.
            boolean offset = ISCharts.m_x_offset < 3, daily = ChartFrame.m_compression_ratio > 1;
            ChartToolsHarness.click("playground_button");
            AppHarness.press("Indicator Playground allows", "Yes");
            if (offset) AppHarness.press("Future time extension needs to be minimum 3", "OK");
            if (daily) AppHarness.press("Playground only works on daily chart timeframe", "OK");
            ChartToolsHarness.settle();
            // Flag 134217728 is set while the playground is on and cleared on exit, as checked
            // below.
            assertTrue(ISCharts.test_flag(134217728));
            assertTrue(ISCharts.m_playground_usage_count >= 5);

            // The cursors sit one pixel left of where the slot after the last bar begins, so the
            // drags start there.
            int x = AppHarness.onEdt(() -> ChartFrame.logical_index_to_x_right(chart.m_last_index + 1) - 1);
            float price = cursor("m_price_cursor"), rsi = cursor("m_indicator_cursor");
            int py = ChartToolsHarness.y(price);
            // Dragging the price cursor 40 pixels up must raise both cursors, since the indicator
            // cursor follows the price.
            ChartToolsHarness.drag(x, py, x, py - 40);
            float price2 = cursor("m_price_cursor"), rsi2 = cursor("m_indicator_cursor");
            assertTrue(price2 > price && rsi2 > rsi);
            // at the last close the chart's RSI; at another price the RSI with the last close replaced by it
            assertEquals(rsiWithLastClose(chart, price), rsi, 1e-3);
            assertEquals(rsiWithLastClose(chart, price2), rsi2, 1e-3);
            // The indicator cursor's screen y in pane 0; dragging it down 30 pixels must lower
            // both cursors.
            int iy = AppHarness.onEdt(() -> ChartFrame.logical_indicator_to_screen(0, rsi2));
            ChartToolsHarness.drag(x, iy, x, iy + 30);
            assertTrue(cursor("m_indicator_cursor") < rsi2 && cursor("m_price_cursor") < price2);

            ChartToolsHarness.click("playground_button");
            AppHarness.press("Exiting Playground Mode", "OK");
            assertTrue(!ISCharts.test_flag(134217728));
            ChartToolsHarness.click("playground_button");
            // That last entry used up the trial, so a new start is refused with the expiry
            // message.
            AppHarness.gate("Your trial has expired");
        } finally {
            // Clearing the flag and going back to MACD leave the chart as other tests expect, even
            // after a failure.
            ISCharts.clear_flag(134217728);
            ChartToolsHarness.indicator("MACD");
        }
    }
}
