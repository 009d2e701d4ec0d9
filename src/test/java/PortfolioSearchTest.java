/*
 * Exercises the portfolio's Symbol Search window. openSearch presses the portfolio's search button
 * and returns the window that shows. search clears the request log, types a query, presses Search
 * and waits until the result table has rows. The first test double-clicks the top result for
 * "micro" and expects MSFT added, quoted and the window closed. The second test calls the window's
 * HTML unescaping directly on two company names.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.Rectangle;
import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class PortfolioSearchTest {
    /** Presses the portfolio's Symbol Search button and returns the window it shows. */
    static SearchFrame openSearch() throws Exception {
        AbstractButton b = PortfolioQuotesTest.portfolioButton("symbol_search");
        // Run through onEdt, which waits, because the search window is expected to be showing once
        // the click returns.
        AppHarness.onEdt((Runnable) b::doClick);
        SearchFrame f = AppHarness.onEdt(() -> AppHarness.showingWindow(SearchFrame.class));
        if (f == null) throw new AssertionError("no search window");
        return f;
    }

    /** Types the query, presses Search and returns the result table once the search is over. */
    static JTable search(SearchFrame f, String query) throws Exception {
        AppHarness.stub.requests.clear();
        // Always true, so the first text field in the window is taken as the query field.
        JTextField field = AppHarness.onEdt(() -> AppHarness.find(f.getContentPane(), JTextField.class, t -> true));
        JTable table = AppHarness.table(f.getContentPane());
        AppHarness.onEdt(() -> field.setText(query));
        AppHarness.onEdt(() -> AppHarness.button(f.getContentPane(), "Search").doClick());
        // The search answers asynchronously, so its end is detected by the table filling. An empty
        // result would keep this waiting.
        AppHarness.waitFor("search results", () -> table.getRowCount() > 0);
        return table;
    }

    @Test
    public void doubleClickOnAResultAddsAndQuotesIt() throws Exception {
        AppHarness.start("Create New");
        SearchFrame f = openSearch();
        JTable table = search(f, "micro");
        // Columns 0, 1 and 3 hold the symbol, the name and the exchange.
        assertEquals("MSFT|Microsoft Corporation|NASDAQ", AppHarness.onEdt(() -> table.getValueAt(0, 0) + "|" + table.getValueAt(0, 1) + "|" + table.getValueAt(0, 3)));
        AppHarness.onEdt(() -> {
            Rectangle r = table.getCellRect(0, 0, true);
            // A single MOUSE_PRESSED with a click count of 2 inside cell (0, 0) stands for a
            // double click on the first result.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
        });
        AppHarness.waitFor("MSFT quoted", () -> {
            ISCharts.StockInfo s = ISCharts.getInstance().get_stock_info("msft");
            return s != null && s.m_last_trade_price > 0;
        });
        // The window is expected to close once the result has been added.
        assertTrue(!AppHarness.onEdt(f::isShowing));
    }

    /** Result names: an entity is decoded, an ampersand that starts none keeps the text after it. */
    @Test
    public void namesKeepAnAmpersandThatStartsNoEntity() throws Exception {
        AppHarness.start("Create New");
        SearchFrame f = openSearch();
        assertEquals("Procter & Gamble", f.unescapeHTML("Procter &amp; Gamble"));
        // "&T" begins no known entity, so the ampersand and the text after it stay as they are.
        assertEquals("AT&T Inc.", f.unescapeHTML("AT&T Inc."));
    }
}
