/*
 * Covers the File menu's portfolio jobs and row removal, on rows that are built and quoted by
 * rows(). The first test saves to a chosen name, re-saves without asking after removing a row, and
 * clears with New Portfolio. It then reopens the saved file and imports a CSV symbol list, reading
 * the result through symbols(). The second test removes rows once through the table's Delete key
 * binding and once through the row popup's Remove. Each path must be confirmed with Yes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** File menu jobs on the portfolio and removing rows. */
public class PortfolioFilesTest {
    /**
     * Joins the symbols in list order with commas, and gives an empty string when there are no
     * rows.
     */
    static String symbols() throws Exception {
        return AppHarness.onEdt(() -> {
            StringBuilder sb = new StringBuilder();
            for (ISCharts.StockInfo s : ISCharts.stock_info_list) sb.append(sb.length() > 0 ? "," : "").append(s.m_symbol);
            return sb.toString();
        });
    }

    /** Starts the program on a held portfolio and makes the rows these symbols (last first), refreshed and quoted. */
    static void rows(String... syms) throws Exception {
        // The start-up portfolio is waited on until its first refresh has stamped a quote time, so
        // that refresh cannot land on the list that is rebuilt next.
        AppHarness.startWithPortfolio("aapl||0.0||0.0||0.0||0.0||0");
        AppHarness.waitFor("the start-up refresh", () -> ISCharts.m_quote_timestamp > 0);
        // Each added symbol goes to the top, so rows("msft", "aapl") leaves aapl first and msft
        // second.
        AppHarness.onEdt(() -> { ISCharts.stock_info_list.clear(); for (String s : syms) ISCharts.getInstance().add_new_info(s, ""); });
        SwingUtilities.invokeLater(PortfolioQuotesTest.portfolioButton("refresh_button")::doClick);
        PortfolioRefreshTest.waitAllQuoted();
        JTable t = AppHarness.table(ISCharts.m_tab_portfolio);
        // The list is changed directly, so the table view is polled separately until its row count
        // matches.
        AppHarness.waitFor("the table", () -> t.getRowCount() == syms.length);
    }

    @Test
    public void saveAsOpenNewAndImport() throws Exception {
        // This leaves aapl in row 0 and msft in row 1, which makes aapl the first saved line.
        rows("msft", "aapl");
        File dir = new File(ISCharts.m_public_storage_dir);
        File saved = new File(dir, "mine.ptf");
        AppHarness.clickMenuItem("Save as...");
        // The name is chosen without an extension, and the file is expected as mine.ptf.
        AppHarness.chooseFile(new File(dir, "mine"));
        AppHarness.press("Portfolio Saved!", "OK");
        List<String> lines = Files.readAllLines(saved.toPath());
        assertEquals(2, lines.size());
        // Each line has six ||-separated fields: symbol, a price, a signed number that may use
        // exponent notation, two zeros and an integer.
        assertTrue(lines.get(0), lines.get(0).matches("aapl\\|\\|[0-9.]+\\|\\|-?[0-9.E-]+\\|\\|0\\.0\\|\\|0\\.0\\|\\|\\d+"));

        // Save writes again to the same file, without asking
        AppHarness.onEdt(() -> ISCharts.stock_info_list.remove(1));
        AppHarness.clickMenuItem("Save");
        AppHarness.press("Portfolio Saved!", "OK");
        // Row 1 (msft) was removed before Save, so one line is left.
        assertEquals(1, Files.readAllLines(saved.toPath()).size());

        AppHarness.clickMenuItem("New Portfolio");
        AppHarness.press("This will clear the contents of this portfolio", "Yes");
        assertEquals("", symbols());
        JTable t = AppHarness.table(ISCharts.m_tab_portfolio);
        assertEquals(0, (int) AppHarness.onEdt(() -> t.getRowCount()));

        AppHarness.clickMenuItem("Open Portfolio");
        AppHarness.chooseFile(saved);
        AppHarness.press("Portfolio Opened!", "OK");
        // The reopened file holds lowercase aapl, but the rows show it in upper case.
        assertEquals("AAPL", symbols());

        File csv = new File(dir, "list.csv");
        // The first line holds two comma-separated symbols and the second a quoted one, so the
        // import should yield IBM, TSLA and SPY.
        Files.write(csv.toPath(), List.of("ibm,tsla", "\"spy\""));
        AppHarness.clickMenuItem("Import Symbols List");
        AppHarness.chooseFile(csv);
        AppHarness.waitFor("imported rows", () -> ISCharts.stock_info_list.size() == 3);
        // The import replaces the list instead of adding to it, so AAPL from the opened file is
        // gone.
        assertTrue(symbols(), symbols().contains("IBM") && symbols().contains("TSLA") && !symbols().contains("AAPL"));
    }

    @Test
    public void deleteKeyAndPopupRemoveTheSelectedRows() throws Exception {
        rows("aapl", "msft", "ibm");
        JTable t = AppHarness.table(ISCharts.m_tab_portfolio);
        // Delete key binding on the selected row
        SwingUtilities.invokeLater(() -> {
            t.setRowSelectionInterval(0, 0);
            // The action is taken from the WHEN_FOCUSED input map and run directly, so the table
            // needs no keyboard focus. It runs inside invokeLater because its confirmation dialog
            // is modal.
            Object key = t.getInputMap(JTable.WHEN_FOCUSED).get(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            t.getActionMap().get(key).actionPerformed(new ActionEvent(t, ActionEvent.ACTION_PERFORMED, ""));
        });
        AppHarness.press("Are you sure you want to delete the selected stock symbols", "Yes");
        assertEquals(2, (int) AppHarness.onEdt(t::getRowCount));
        // right click on a row, then Remove in its popup menu
        JMenuItem remove = AppHarness.rowPopupItem(t, 1, "Remove");
        SwingUtilities.invokeLater(remove::doClick);
        AppHarness.press("Are you sure you want to delete the selected stock symbols", "Yes");
        assertEquals(1, (int) AppHarness.onEdt(t::getRowCount));
        // The model list and the table must agree, so the removal reached the data as well as the
        // view.
        assertEquals(1, (int) AppHarness.onEdt(() -> ISCharts.stock_info_list.size()));
    }
}
