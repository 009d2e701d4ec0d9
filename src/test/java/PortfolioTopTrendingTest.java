import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class PortfolioTopTrendingTest {
    /** The symbols of the quote table and whether every row got a price. */
    static List<String> quotedRows() throws Exception {
        return AppHarness.onEdt(() -> {
            List<String> rows = new ArrayList<>();
            for (ISCharts.StockInfo s : ISCharts.stock_info_list)
                rows.add(s.m_symbol + (s.m_last_trade_price > 0 && s.test_flag(4) ? "" : " (no quote)"));
            rows.sort(null);
            return rows;
        });
    }

    /** Waits for this many priced rows, checks their symbols (sorted) and that the table shows the first row's price. */
    static void assertQuotedPortfolio(int size, String symbols) throws Exception {
        AppHarness.waitFor("quoted rows", () -> ISCharts.stock_info_list.size() == size
            && ISCharts.stock_info_list.stream().allMatch(s -> s.m_last_trade_price > 0));
        assertEquals(symbols, quotedRows().toString());
        javax.swing.JTable table = AppHarness.table(ISCharts.m_tab_portfolio);
        AppHarness.waitFor("the table", () -> table.getRowCount() == size);
        assertTrue(AppHarness.onEdt(() -> (Double) table.getModel().getValueAt(0, 1)) > 0);
    }

    @Test
    public void topTrendingLoadsTheLessTradedUsSymbolsAndQuotesThem() throws Exception {
        AppHarness.start("Top Trending");
        // the stand-in counts IBM 90 and MSFT 440 (< 1000); forex and crypto pairs count 0 but are not US symbols
        assertQuotedPortfolio(2, "[IBM, MSFT]");
    }
}
