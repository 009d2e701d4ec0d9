import org.junit.Test;

public class PortfolioSampleTest {
    @Test
    public void samplePortfolioLoadsTheBusiestUsSymbolsAndQuotesThem() throws Exception {
        AppHarness.start("Sample Portfolio");
        // the stand-in counts AAPL, SPY and TSLA at 1000 or more; ^GSPC is an index, not a US symbol
        PortfolioTopTrendingTest.assertQuotedPortfolio(3, "[AAPL, SPY, TSLA]");
    }
}
