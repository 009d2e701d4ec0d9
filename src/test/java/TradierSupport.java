import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/** Test helpers for the option-chain and Tradier jobs: right clicks as X11 delivers them, popup items, the Tradier button. */
final class TradierSupport {
    /** A right click at r's centre: press (the X11 popup trigger), then release with button 3. */
    static void rightClick(JComponent c, Rectangle r) {
        int x = r.x + r.width / 2, y = r.y + r.height / 2;
        long t = System.currentTimeMillis();
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, false, MouseEvent.BUTTON3));
    }

    /** Right-clicks c at r and clicks the item of the popup menu that the program shows, as a user would. */
    static void popup(JComponent c, Rectangle r, String item) throws Exception {
        JMenuItem it = AppHarness.onEdt(() -> {
            rightClick(c, r);
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            if (path.length == 0 || !(path[0] instanceof JPopupMenu)) throw new AssertionError("no popup menu shown");
            for (Component k : ((JPopupMenu) path[0]).getComponents())
                if (k instanceof JMenuItem && item.equals(((JMenuItem) k).getText())) {
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                    return (JMenuItem) k;
                }
            throw new AssertionError("no popup item " + item);
        });
        SwingUtilities.invokeLater(it::doClick);
    }

    /** The portfolio popup item on the quote table row of this symbol (its model row, as shown). */
    static void portfolioPopup(String symbol, String item) throws Exception {
        Rectangle r = AppHarness.onEdt(() -> {
            int row = AppHarness.portfolioRow(symbol);
            if (row < 0) throw new AssertionError("no row " + symbol);
            return ISCharts.quote_table.getCellRect(row, 0, true);
        });
        popup(ISCharts.quote_table, r, item);
    }

    static void waitForRows(int n) throws Exception {
        AppHarness.waitFor(n + " portfolio rows", () -> ISCharts.quote_table.getRowCount() >= n);
    }

    static JTree optionsTree() throws Exception {
        return AppHarness.onEdt(() -> AppHarness.find(ISCharts.getInstance().m_options_frame.getContentPane(), JTree.class, t -> true));
    }

    /** The main window's Tradier button ("Tradier" or "Tradier On"). */
    static AbstractButton tradierButton() throws Exception {
        return AppHarness.buttonByCommand(ISCharts.m_main_frame.getContentPane(), "tradier_button");
    }

    /** Sign-in as the program leads it: the Tradier button, "Yes" to the offer, the authorise page (no browser here). */
    static String startSignIn() throws Exception {
        AbstractButton b = tradierButton();
        SwingUtilities.invokeLater(b::doClick);
        AppHarness.press("sign in or open account", "Yes");
        return AppHarness.press("does not appear to have internet browser", "OK");
    }
}
