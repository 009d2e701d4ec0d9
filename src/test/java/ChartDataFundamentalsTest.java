import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Fundamentals window, from the chart toolbar and from the portfolio row's popup menu. */
public class ChartDataFundamentalsTest {
    @BeforeClass
    public static void startProgram() throws Exception {
        // a portfolio kept from an earlier session, with a symbol the data server does not know
        ChartDataSupport.app = AppHarness.startWithPortfolio("aapl||0.0||0.0||0.0||0.0||0", "zzzq||0.0||0.0||0.0||0.0||0");
        AppHarness.onEdt(() -> ISCharts.clear_flag(65536));
    }

    static FundamentalsFrame window() {
        for (Window w : Window.getWindows())
            if (w instanceof FundamentalsFrame && w.isShowing()) return (FundamentalsFrame) w;
        return null;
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
        AppHarness.onEdt(() -> window().setVisible(false));
    }

    @Test
    public void popupMenuOnAnUnknownSymbolSaysSo() throws Exception {
        JTable t = ISCharts.quote_table;
        AppHarness.waitFor("the rows", () -> t.getRowCount() == 2);
        // right click on the unknown symbol's row, then "Fundamentals Data" in its popup menu
        AppHarness.onEdt(() -> {
            int row = "ZZZQ".equalsIgnoreCase(String.valueOf(t.getValueAt(0, 0))) ? 0 : 1;
            java.awt.Rectangle r = t.getCellRect(row, 0, true);
            for (MouseListener l : t.getMouseListeners())
                l.mouseReleased(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, 0, 0, r.x + 3, r.y + 3, 1, true, MouseEvent.BUTTON3));
        });
        JMenuItem item = AppHarness.onEdt(() -> {
            for (MenuElement m : MenuSelectionManager.defaultManager().getSelectedPath())
                for (MenuElement k : m.getSubElements())
                    if (k instanceof JMenuItem && "Fundamentals Data".equals(((JMenuItem) k).getText())) return (JMenuItem) k;
            return null;
        });
        javax.swing.SwingUtilities.invokeLater(item::doClick);
        AppHarness.press("Could not retrieve fundamental data!", "OK");
        assertTrue(StubServer.requests.stream().anyMatch(r -> r.contains("op=fundamentals&s=ZZZQ")));
    }
}
