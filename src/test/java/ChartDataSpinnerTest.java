import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The chart's modal progress box closes when the chart is done. */
public class ChartDataSpinnerTest {
    @BeforeClass
    public static void startProgram() throws Exception {
        ChartDataSupport.start();
        ChartDataSupport.add("EURUSD");
    }

    @Test
    public void progressBoxClosesAfterAFirstForexDailyChart() throws Exception {
        // the first chart of the session: the progress box is built by the first progress message
        ChartDataSupport.open("EURUSD");
        Thread.sleep(1000);
        assertTrue(ChartDataSupport.pixels(ChartFrame.paper_white_down_candle_color) > 100);
        assertFalse("a progress box is still showing", AppHarness.onEdt(() -> AppHarness.showingDialog("EOD data") != null));
    }
}
