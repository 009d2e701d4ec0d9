import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** Settings > Refresh Tradier Tokens and Enable IEX Market Data, and the quotes each source then gives. */
public class PortfolioTradierTest {
    @Test
    public void refreshTradierTokensSwitchesQuotesToTradierAndEnableIexSwitchesBack() throws Exception {
        AppHarness.startWithPortfolio("aapl||0.0||0.0||0.0||0.0||0");
        AppHarness.waitFor("the start-up refresh", () -> ISCharts.m_quote_timestamp > 0);
        assertEquals(2, ISCharts.m_market_data_source);
        AbstractButton tokens = PortfolioQuotesTest.portfolioButton("update_market_data_button");
        AbstractButton iex = PortfolioQuotesTest.portfolioButton("IEX_data_button");
        AppHarness.onEdt((Runnable) tokens::doClick);
        assertEquals(0, ISCharts.m_market_data_source);

        // a one-symbol Tradier batch answers one quote object
        PortfolioRefreshTest.refreshQuotes();
        assertEquals(1, AppHarness.requests("production-sandbox.tradier.com/v1/markets/quotes?symbols=aapl").size());

        assertTrue(PortfolioQuotesTest.addAndQuote("MSFT", false).contains("production-sandbox.tradier.com/v1/markets/quotes?symbols=msft"));
        PortfolioRefreshTest.refreshQuotes();
        assertEquals(1, AppHarness.requests("tradier.com/v1/markets/quotes?symbols=msft,aapl").size());

        // with no sandbox tokens (their download failed) a refresh asks for the data server info and still ends
        AppHarness.onEdt(() -> ISCharts.tradier_sandbox_tokens.clear());
        PortfolioRefreshTest.clearQuotes();
        SwingUtilities.invokeLater(PortfolioQuotesTest.portfolioButton("refresh_button")::doClick);
        AppHarness.press("Cannot connect to market data", "OK");
        PortfolioRefreshTest.waitAllQuoted();
        AppHarness.waitFor("the spinner closed", () -> ISCharts.getInstance().spinner_dlg == null || !ISCharts.getInstance().spinner_dlg.isShowing());

        // IEX data needs a licence that allows it: an expired one is refused
        ISCharts.m_activated_flags = 1;
        SwingUtilities.invokeLater(iex::doClick);
        AppHarness.press("You need to upgrade to Master Trader package", "Not now");
        assertEquals(0, ISCharts.m_market_data_source);
        ISCharts.m_activated_flags = 2;
        AppHarness.onEdt((Runnable) iex::doClick);
        assertEquals(2, ISCharts.m_market_data_source);
        assertEquals("IEX data enabled", AppHarness.onEdt(() -> iex.getText()));
        assertTrue(PortfolioQuotesTest.addAndQuote("IBM", true).contains("cloud.iexapis.com/stable/stock/ibm/quote"));
    }
}
