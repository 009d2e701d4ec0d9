import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Fundamentals window, from the chart toolbar and from the portfolio row's popup menu. */
public class ChartDataFundamentalsTest {
    @BeforeClass
    public static void startProgram() throws Exception {
        // a portfolio kept from an earlier session, with a symbol the data server does not know
        ChartDataSupport.app = AppHarness.startWithPortfolio("aapl||0.0||0.0||0.0||0.0||0", "tsla||0.0||0.0||0.0||0.0||0", "zzzq||0.0||0.0||0.0||0.0||0");
        AppHarness.onEdt(() -> ISCharts.clear_flag(65536));
    }

    static FundamentalsFrame window() {
        return AppHarness.showingWindow(FundamentalsFrame.class);
    }

    static String cell(JTable t, String name) {
        for (int r = 0; r < t.getRowCount(); r++)
            if (name.equals(t.getValueAt(r, 0))) return String.valueOf(t.getValueAt(r, 1));
        return null;
    }

    @Test
    public void chartToolbarButtonFillsTheTableForAListedStock() throws Exception {
        ChartDataSupport.open("AAPL");
        ChartDataSupport.action("fundamentals_button");
        AppHarness.waitFor("the filled fundamentals table", () -> window() != null
            && AppHarness.find(window(), JTable.class, t -> true).getRowCount() == 13);
        JTable t = AppHarness.onEdt(() -> AppHarness.find(window(), JTable.class, x -> true));
        assertTrue(AppHarness.onEdt(() -> AppHarness.text(window())).contains("Fundamentals data for AAPL"));
        assertEquals("6.40", AppHarness.onEdt(() -> cell(t, "EPS")));
        assertEquals("0.96", AppHarness.onEdt(() -> cell(t, "Dividend")));
        String range = AppHarness.onEdt(() -> cell(t, "52wk Range"));
        assertTrue(range, range.matches("\\d+\\.\\d\\d - \\d+\\.\\d\\d"));
        assertTrue(AppHarness.onEdt(() -> cell(t, "Average Volume")).matches("[\\d,]+"));
        // then TSLA from its portfolio row: the dividend it has none of shows N/A, not AAPL's
        JMenuItem item = AppHarness.rowPopupItem(ISCharts.quote_table, AppHarness.onEdt(() -> AppHarness.portfolioRow("TSLA")), "Fundamentals Data");
        javax.swing.SwingUtilities.invokeLater(item::doClick);
        AppHarness.waitFor("TSLA's figures", () -> "3.10".equals(cell(t, "EPS")));
        assertEquals("N/A", AppHarness.onEdt(() -> cell(t, "Dividend")));
        assertEquals("N/A", AppHarness.onEdt(() -> cell(t, "Yield")));
        // closing the window hides it and fetches nothing
        FundamentalsFrame f = window();
        Object worker = AppHarness.onEdt(() -> f.update_worker);
        AppHarness.onEdt(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
        assertSame(worker, AppHarness.onEdt(() -> f.update_worker));
        assertFalse(AppHarness.onEdt(f::isShowing));
    }

    @Test
    public void popupMenuOnAnUnknownSymbolSaysSo() throws Exception {
        JTable t = ISCharts.quote_table;
        AppHarness.waitFor("the rows", () -> t.getRowCount() == 3);
        // right click on the unknown symbol's row, then "Fundamentals Data" in its popup menu
        int row = AppHarness.onEdt(() -> AppHarness.portfolioRow("ZZZQ"));
        JMenuItem item = AppHarness.rowPopupItem(t, row, "Fundamentals Data");
        javax.swing.SwingUtilities.invokeLater(item::doClick);
        AppHarness.press("Could not retrieve fundamental data!", "OK");
        assertTrue(StubServer.requests.stream().anyMatch(r -> r.contains("op=fundamentals&s=ZZZQ")));
    }
}
