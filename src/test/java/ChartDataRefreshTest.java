/*
 * Checks that the chart header's plain Refresh reuses AAPL's cached daily data while a confirmed
 * Force Refresh downloads it again. The evidence is the stub's request log: counts of eod_data
 * requests and binary-file fetches are taken before each press and compared after it. startProgram
 * opens AAPL once for the class, so each step builds on the counts the earlier steps leave behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/** The chart header's Refresh and Force Refresh buttons on a daily chart. */
public class ChartDataRefreshTest {
    @BeforeClass
    public static void startProgram() throws Exception {
        ChartDataSupport.start();
        ChartDataSupport.add("AAPL");
        ChartDataSupport.open("AAPL");
    }

    /**
     * Every eod_data request logged for AAPL so far; callers compare its size before and after an
     * action.
     */
    static List<String> eodRequests() { return AppHarness.requests("op=eod_data&s=aapl"); }

    /** Presses Force Refresh, answers its confirmation and returns the confirmation's text. */
    static String forceRefresh(String answer) throws Exception {
        // Cleared first so awaitChart waits for the worker this press starts, not the finished one
        // of the previous load.
        ChartDataSupport.frame().chart_worker = null;
        // Queued rather than run inline, because the handler blocks in a modal confirmation that
        // press answers from this thread.
        ChartDataSupport.actionLater("force_refresh_button");
        String shown = AppHarness.press("Are you sure you want to force refresh?", answer);
        // Answering No starts no reload, so there is no worker to wait for.
        if (answer.equals("Yes")) ChartDataSupport.awaitChart();
        return shown;
    }

    @Test
    public void refreshKeepsTheCachedDailyDataAndForceRefreshDownloadsItAgain() throws Exception {
        int before = eodRequests().size(), files = AppHarness.requests("/binary_data/updated/aapl.").size();
        ChartDataSupport.frame().chart_worker = null;
        ChartDataSupport.action("refresh_button");
        ChartDataSupport.awaitChart();
        assertEquals("a plain refresh uses the cached file", before, eodRequests().size());

        forceRefresh("No");
        // With no worker to wait for, the pause gives any stray download time to reach the log
        // before the count is checked.
        Thread.sleep(500);
        assertEquals(before, eodRequests().size());

        assertTrue(forceRefresh("Yes").contains("Force Refresh downloads historical EOD data"));
        List<String> eod = eodRequests();
        assertEquals(before + 1, eod.size());
        assertFalse("no afr= without the server's FORCE_GET_HISTORICAL flag", eod.get(eod.size() - 1).contains("afr="));
        assertEquals("the file downloaded again", files + 1, AppHarness.requests("/binary_data/updated/aapl.").size());
        assertTrue(QDataContainer.s_price_list.length > 600);
        assertTrue(ChartDataSupport.pixels(ChartFrame.paper_white_down_candle_color) > 100);

        int flags = ISCharts.m_server_flags;
        try {
            ISCharts.m_server_flags |= 32;   // the server's FORCE_GET_HISTORICAL
            forceRefresh("Yes");
            eod = eodRequests();
            assertEquals(before + 2, eod.size());
            assertTrue(eod.get(eod.size() - 1).contains("&afr=FORCE_REFRESH_KEY"));
        } finally {
            ISCharts.m_server_flags = flags;
        }
    }
}
