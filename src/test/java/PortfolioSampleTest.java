import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PortfolioSampleTest {
    @Test
    public void samplePortfolioLoadsTheBusiestUsSymbolsAndQuotesThem() throws Exception {
        AppHarness.start("Sample Portfolio");
        // the stand-in counts AAPL, SPY and TSLA at 1000 or more; ^GSPC is an index, not a US symbol
        AppHarness.waitFor("quoted rows", () -> ISCharts.stock_info_list.size() == 3
            && ISCharts.stock_info_list.stream().allMatch(s -> s.m_last_trade_price > 0));
        assertEquals("[AAPL, SPY, TSLA]", PortfolioTopTrendingTest.quotedRows().toString());
        javax.swing.JTable table = AppHarness.onEdt(() -> AppHarness.find(ISCharts.m_tab_portfolio, javax.swing.JTable.class, t -> true));
        AppHarness.waitFor("the table", () -> table.getRowCount() == 3);
        assertTrue(AppHarness.onEdt(() -> (Double) table.getModel().getValueAt(0, 1)) > 0);
    }
}
