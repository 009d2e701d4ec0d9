/*
 * Checks what the portfolio's refresh sends and when it runs. The tests share one program started
 * with three held rows, and start() records the requests of its start-up refresh once.
 * refreshQuotes clears the log and the quotes, presses Refresh and waits until every row has a new
 * quote. Each test then counts logged requests by substring: batched IEX and Sina quotes, the
 * check-in, Alpha Vantage for other symbol kinds, and the ten-minute rule for refreshing on a tab
 * switch.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class PortfolioRefreshTest {
    /**
     * Null until the first start(). After that it holds the start-up requests and marks the shared
     * program as running.
     */
    static List<String> startup;

    /** Starts with a held portfolio; its start-up refresh is the first ListQuoteWorker run (a new user: check-in pending). */
    static void start() throws Exception {
        // Later tests reuse the running program and its rows instead of starting it again.
        if (startup != null) return;
        AppHarness.startWithPortfolio("aapl||0.0||0.0||0.0||0.0||0", "shop.to||0.0||0.0||0.0||0.0||0", "600000.ss||0.0||0.0||0.0||0.0||0");
        AppHarness.waitFor("the start-up refresh", () -> ISCharts.m_quote_timestamp > 0);
        // An empty substring matches every request, so this keeps the whole start-up log.
        startup = AppHarness.requests("");
    }

    static void clearQuotes() throws Exception {
        // Clearing the price and flag 4 makes waitAllQuoted pass only after fresh quotes arrive.
        AppHarness.onEdt(() -> ISCharts.stock_info_list.forEach(s -> { s.m_last_trade_price = 0; s.clear_flag(4); }));
    }

    static void waitAllQuoted() throws Exception {
        AppHarness.waitFor("all rows quoted", () -> ISCharts.stock_info_list.stream().allMatch(s -> s.m_last_trade_price > 0 && s.test_flag(4)));
    }

    /** Clears the stand-in's request log and the quotes, presses the portfolio's Refresh and waits for every row quoted. */
    static void refreshQuotes() throws Exception {
        AppHarness.stub.requests.clear();
        clearQuotes();
        SwingUtilities.invokeLater(PortfolioQuotesTest.portfolioButton("refresh_button")::doClick);
        waitAllQuoted();
    }

    @Test
    public void refreshButtonQuotesTheIexBatchAndSinaAndChecksIn() throws Exception {
        start();
        // the start-up refresh checked in: the flags sent come back unchanged
        assertEquals(1, startup.stream().filter(r -> r.contains("op=checkin&a=2&")).count());
        assertEquals(2, ISCharts.m_activated_flags);
        assertFalse(ISCharts.getInstance().m_pending_checkin);
        refreshQuotes();
        // aapl and shop-ct share one batch request, while the Shanghai row needs its own Sina
        // request.
        assertEquals(1, AppHarness.requests("/stable/stock/market/batch?symbols=aapl,shop-ct&types=quote").size());
        assertEquals(1, AppHarness.requests("hq.sinajs.cn/list=sh600000").size());
    }

    @Test
    public void refreshButtonQuotesForexCryptoIndexAndOtherRowsThroughAlphaVantage() throws Exception {
        start();
        for (String s : new String[] {"EURUSD", "BTCUSD", "^GSPC", "SAP.DE"}) PortfolioQuotesTest.addAndQuote(s, false);
        refreshQuotes();
        assertEquals(1, AppHarness.requests("function=FX_DAILY&from_symbol=EUR&to_symbol=USD&").size());
        assertEquals(1, AppHarness.requests("function=DIGITAL_CURRENCY_DAILY&symbol=BTC&market=USD&").size());
        // The four rows split as one FX, one digital currency and two TIME_SERIES_DAILY requests,
        // for ^GSPC and SAP.DE.
        assertEquals(2, AppHarness.requests("function=TIME_SERIES_DAILY&").size());

        // an "other" symbol that gets no quote doesn't keep the Shanghai row from its quote
        ISCharts.StockInfo unknown = AppHarness.onEdt(() -> ISCharts.getInstance().add_new_info("xyz.de", ""));
        try {
            clearQuotes();
            long before = ISCharts.m_quote_timestamp;
            SwingUtilities.invokeLater(PortfolioQuotesTest.portfolioButton("refresh_button")::doClick);
            // xyz.de never gets a quote, so waitAllQuoted would never pass. The test waits instead
            // for a newer quote time and a finished worker.
            AppHarness.waitFor("the refresh to end", () -> ISCharts.m_quote_timestamp > before && ISCharts.getInstance().list_quote_worker.isDone());
            assertTrue(ISCharts.getInstance().get_stock_info("600000.ss").m_last_trade_price > 0);
        } finally {
            // Cleanup runs even if the assertion fails. The sleep gives any "Could not get quotes"
            // dialog time to appear before it is disposed, so it cannot block later tests.
            AppHarness.onEdt(() -> ISCharts.stock_info_list.remove(unknown));
            Thread.sleep(500);
            AppHarness.onEdt(() -> { JDialog d = AppHarness.showingDialog("Could not get quotes"); if (d != null) d.dispose(); });
        }
    }

    @Test
    public void switchingBackToThePortfolioTabRefreshesOnlyAfterTenMinutes() throws Exception {
        start();
        AppHarness.stub.requests.clear();
        // Moving to tab 3 and back to 0 is what triggers the portfolio's refresh check.
        AppHarness.onEdt(() -> { ISCharts.m_tabbedPane.setSelectedIndex(3); ISCharts.m_tabbedPane.setSelectedIndex(0); });
        // The 1.5 s pause gives an unwanted refresh time to send a request before the log is
        // checked.
        Thread.sleep(1500);
        assertTrue(AppHarness.requests("market/batch").isEmpty());

        clearQuotes();
        // Moving the quote time back by 601000 ms (10 min 1 s) puts it just past ten minutes, so
        // the same switch must refresh.
        ISCharts.m_quote_timestamp -= 601000;
        AppHarness.onEdt(() -> { ISCharts.m_tabbedPane.setSelectedIndex(3); ISCharts.m_tabbedPane.setSelectedIndex(0); });
        waitAllQuoted();
        assertEquals(1, AppHarness.requests("market/batch").size());
    }
}
