/*
 * Adds symbols through the portfolio's symbol field and checks which quote service each kind of
 * symbol reaches, judged by the request log. add types a symbol and triggers Go, either by the
 * button or by an Enter key press passed to the field's listeners. addAndQuote clears the log
 * first, so the joined log it returns holds only that addition's requests. The second test covers
 * an unknown symbol and a blank one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class PortfolioQuotesTest {
    static JTextField symbolField() throws Exception {
        // Always true, so the first text field found in the portfolio tab is taken as the symbol
        // field.
        return AppHarness.onEdt(() -> AppHarness.find(ISCharts.m_tab_portfolio, JTextField.class, f -> true));
    }

    static AbstractButton portfolioButton(String command) throws Exception {
        // Portfolio buttons are found by their action command, not their label.
        return AppHarness.buttonByCommand(ISCharts.m_main_frame.getContentPane(), command);
    }

    /** Types the symbol and presses Go (or Enter in the field), as a user adds a symbol. */
    static void add(String symbol, boolean enter) throws Exception {
        JTextField field = symbolField();
        AbstractButton go = portfolioButton("go_button");
        // Go is disabled while a quote is running. Waiting here keeps a second addition from being
        // dropped.
        AppHarness.waitFor("Go enabled (the last quote over)", go::isEnabled);
        AppHarness.onEdt(() -> field.setText(symbol));
        SwingUtilities.invokeLater(() -> {
            KeyEvent e = new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
            // The Enter path hands a KEY_PRESSED event for VK_ENTER straight to the field's key
            // listeners, bypassing focus and the event queue.
            if (enter) for (java.awt.event.KeyListener l : field.getKeyListeners()) l.keyPressed(e);
            else go.doClick();
        });
    }

    static ISCharts.StockInfo row(String symbol) throws Exception {
        return AppHarness.onEdt(() -> ISCharts.getInstance().get_stock_info(symbol));
    }

    /** Adds the symbol, waits for its quote and returns the requests the job sent. */
    static String addAndQuote(String symbol, boolean enter) throws Exception {
        AppHarness.stub.requests.clear();
        add(symbol, enter);
        AppHarness.waitFor(symbol + " quoted", () -> {
            ISCharts.StockInfo s = ISCharts.getInstance().get_stock_info(symbol);
            // A row counts as quoted only once it has a positive price and flag 4 set. A row that
            // exists but has no price yet does not pass.
            return s != null && s.m_last_trade_price > 0 && s.test_flag(4);
        });
        return String.join("\n", AppHarness.stub.requests);
    }

    @Test
    public void eachSymbolClassIsQuotedByItsService() throws Exception {
        AppHarness.start("Create New");
        assertTrue(addAndQuote("AAPL", false).contains("cloud.iexapis.com/stable/stock/aapl/quote"));
        // shop.to is sent to IEX Cloud as shop-ct, in lower case.
        assertTrue(addAndQuote("shop.to", true).contains("cloud.iexapis.com/stable/stock/shop-ct/quote"));
        // 600000.ss is sent to Sina as sh600000, taking the exchange prefix from the .ss suffix.
        assertTrue(addAndQuote("600000.ss", false).contains("hq.sinajs.cn/list=sh600000"));
        // A symbol with the .de suffix goes to Alpha Vantage's daily series, in upper case.
        assertTrue(addAndQuote("sap.de", true).contains("function=TIME_SERIES_DAILY&symbol=SAP.DE"));
        assertEquals("Shanghai Pudong Development Bank", row("600000.ss").m_company_name);
        // each added row goes to the top of the table
        assertEquals("SAP.DE", AppHarness.onEdt(() -> ISCharts.stock_info_list.get(0).m_symbol));
    }

    @Test
    public void unknownAndEmptySymbolsShowTheirMessages() throws Exception {
        AppHarness.start("Create New");
        add("ZZZQ", false);
        AppHarness.press("Could not get quote for this symbol", "OK");
        add("   ", true);
        AppHarness.press("Empty stock symbol entered!", "OK");
        // The blank symbol is refused with a message and adds no row with an empty symbol.
        assertEquals(null, row(""));
    }
}
