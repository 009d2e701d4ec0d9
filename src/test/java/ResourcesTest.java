/*
 * Each test starts the application with a new portfolio and drives a menu, the symbol search or a
 * tab through AppHarness, mostly on the event thread. It then checks what the app built from its
 * bundled lists: how forex and crypto pairs are classed and which quote URL each gets, the sample
 * portfolios it writes to public storage, the company found when the online search returns
 * nothing, and the section headers of the custom screener criteria combo.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import org.junit.Test;

/** The classpath data resources (src/main/resources) as the jobs that read them use them. */
public class ResourcesTest {
    @Test
    public void forexAndCryptoPairsAreClassedAndQuotedFromAlphaVantage() throws Exception {
        AppHarness.start("Create New");
        // currency_list.dat and crypto_list.dat: not US symbols, so not IEX or Tradier
        assertTrue(PortfolioQuotesTest.addAndQuote("eurusd", false).contains("function=FX_DAILY&from_symbol=EUR&to_symbol=USD"));
        assertTrue(PortfolioQuotesTest.addAndQuote("btcusd", true).contains("function=DIGITAL_CURRENCY_DAILY&symbol=BTC&market=USD"));
        // The pair's row carries the FOREX_SYMBOL flag bit.
        assertTrue(PortfolioQuotesTest.row("eurusd").test_flag(ISCharts.FOREX_SYMBOL));
        // m_volume is held as text, so parseLong also fails the test if the volume is not a whole
        // number.
        assertTrue(Long.parseLong(PortfolioQuotesTest.row("btcusd").m_volume) > 0);
    }

    @Test
    public void restoredSamplePortfoliosOpenFromTheFileMenu() throws Exception {
        AppHarness.start("Create New");
        AppHarness.clickMenuItem("Restore Sample Portfolios");
        File dir = new File(ISCharts.m_public_storage_dir);
        File us = new File(dir, "Sample_US_Stocks.ptf");
        // The three sample files may appear one after another, so the wait lasts until every one
        // exists before the portfolio is opened.
        AppHarness.waitFor("sample files", () -> us.isFile() && new File(dir, "Sample_Forex.ptf").isFile() && new File(dir, "Sample_Crypto.ptf").isFile());

        AppHarness.clickMenuItem("Open Portfolio");
        AppHarness.chooseFile(us);
        AppHarness.press("Portfolio Opened!", "OK");
        // Waiting for all four rows to have a price; the symbols are then sorted, so the row order
        // of the table does not matter.
        AppHarness.waitFor("the sample quoted", () -> ISCharts.stock_info_list.size() == 4
            && ISCharts.stock_info_list.stream().allMatch(s -> s.m_last_trade_price > 0));
        List<String> syms = new ArrayList<>();
        for (ISCharts.StockInfo s : ISCharts.stock_info_list) syms.add(s.m_symbol);
        syms.sort(null);
        assertEquals("[AAPL, IBM, MSFT, SPY]", syms.toString());
    }

    @Test
    public void symbolSearchFindsACompanyOfSymbolsInfoWhenTheOnlineSearchHasNone() throws Exception {
        AppHarness.start("Create New");
        SearchFrame search = PortfolioSearchTest.openSearch();
        JTable results = PortfolioSearchTest.search(search, "netflix");
        // The online autocomplete request is still sent, yet the single result row asserted below
        // comes from the app's own list.
        assertTrue(AppHarness.stub.requests.stream().anyMatch(r -> r.contains("s.yimg.com/aq/autoc?query=netflix")));
        assertEquals(1, (int) AppHarness.onEdt(results::getRowCount));
        assertEquals("NFLX|Netflix Inc.", AppHarness.onEdt(() -> results.getValueAt(0, 0) + "|" + results.getValueAt(0, 1)));
    }

    @Test
    public void customScreenerCriteriaComboListsTheCriteriaUnderTheirSections() throws Exception {
        AppHarness.start("Create New");
        ISCharts.m_activated_flags = 2 | 4 | 16;   // the Custom Screeners tab needs the screener pack
        @SuppressWarnings("unchecked")
        JComboBox<Object> combo = ScreenerSupport.combo(ISCharts.m_main_frame.getContentPane(), "custom_filter_combo");
        AppHarness.onEdt(() -> ISCharts.m_tabbedPane.setSelectedIndex(2));
        // The combo is filled once tab 2 is selected, so the wait is for more than 40 items rather
        // than for an exact count.
        AppHarness.waitFor("the criteria", () -> combo.getItemCount() > 40);
        List<String> items = AppHarness.onEdt(() -> {
            List<String> l = new ArrayList<>();
            for (int i = 0; i < combo.getItemCount(); i++) l.add(String.valueOf(combo.getItemAt(i)));
            return l;
        });
        assertEquals("== Select a criteria ==", items.get(0));
        assertEquals("--- Price and Moving Averages ---", items.get(1));
        assertEquals("Closing price", items.get(2));
        // Each section is a header item wrapped as "--- name ---"; the message names the missing
        // section.
        for (String section : new String[] {"Volume", "Volatility", "Breakouts", "TR/TD Counts", "Indicator Reliability (profit factor)", "Candlestick Patterns"})
            assertTrue(section, items.contains("--- " + section + " ---"));
        // choosing a criterion puts its default operator and value in the fields
        AppHarness.onEdt(() -> combo.setSelectedItem("Volume (shares)"));
        // The enabled text field found on the tab is read as the value field.
        JTextField value = AppHarness.onEdt(() -> AppHarness.find(ISCharts.m_tab_custom_screeners, JTextField.class, f -> f.isEnabled()));
        assertEquals("1000000", AppHarness.onEdt(() -> value.getText()));
    }
}
