/*
 * Drives the portfolio's Set Alert window and checks how alert prices are stored and how they
 * colour rows. setAlert opens the window from a row's popup, fills the high and low fields in
 * order, presses Set and answers the resulting message. background reads the colour that the
 * table's renderer gives a row. The test places prices just below or above the last trade price,
 * so they count as crossed up, crossed down or not crossed. It compares the row colours with an
 * unalerted row and ends with a refused price.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class PortfolioAlertTest {
    /** Right-clicks the row and picks Set Alert in its popup; types the prices and presses Set. */
    static void setAlert(JTable t, int row, String high, String low) throws Exception {
        setAlert(t, row, high, low, "Alert set!");
    }

    /**
     * answer is the text of the message expected after Set, such as "Invalid prices entered!" when
     * the input is refused.
     */
    static void setAlert(JTable t, int row, String high, String low, String answer) throws Exception {
        JMenuItem item = AppHarness.rowPopupItem(t, row, "Set Alert");
        AppHarness.onEdt((Runnable) item::doClick);
        SetAlertFrame f = AppHarness.onEdt(() -> AppHarness.showingWindow(SetAlertFrame.class));
        if (f == null) throw new AssertionError("no Set Alert window");
        AppHarness.onEdt(() -> {
            List<JTextField> fields = new ArrayList<>();
            // The predicate adds each field and returns false, so find never stops early and the
            // list collects every text field in order. The first field is the high price and the
            // second is the low.
            AppHarness.find(f.getContentPane(), JTextField.class, x -> !fields.add(x));
            fields.get(0).setText(high);
            fields.get(1).setText(low);
        });
        // Set is clicked later on the event thread, so the modal message it opens does not block
        // the test.
        SwingUtilities.invokeLater(AppHarness.button(f.getContentPane(), "Set")::doClick);
        AppHarness.press(answer, "OK");
    }

    /**
     * prepareRenderer applies the table's per-row styling, so column 0's background is the colour
     * the user sees for that row.
     */
    static Color background(JTable t, int row) throws Exception {
        return AppHarness.onEdt(() -> t.prepareRenderer(t.getCellRenderer(row, 0), row, 0).getBackground());
    }

    @Test
    public void alertPricesAreSavedAndColourTheRowWhenTheLastPriceCrossesThem() throws Exception {
        // Both rows start with zero prices and alerts, so any alert set below is the only one on
        // its row.
        AppHarness.startWithPortfolio("aapl||0.0||0.0||0.0||0.0||0", "msft||0.0||0.0||0.0||0.0||0");
        PortfolioRefreshTest.waitAllQuoted();
        JTable t = AppHarness.table(ISCharts.m_tab_portfolio);
        ISCharts.StockInfo first = AppHarness.onEdt(() -> ISCharts.stock_info_list.get(0));
        ISCharts.StockInfo second = AppHarness.onEdt(() -> ISCharts.stock_info_list.get(1));
        Color plain = background(t, 1);

        // a high alert below the last price: crossed upwards
        setAlert(t, 0, String.valueOf(Math.floor(first.m_last_trade_price - 1)), "");
        // For example, a last price of 187.4 gives a high alert of 186.0. An empty low field
        // leaves the low alert at 0.
        assertEquals(Math.floor(first.m_last_trade_price - 1), first.m_alert_high_price, 0);
        assertEquals(0.0, first.m_alert_low_price, 0);
        // a low alert above the last price: crossed downwards
        setAlert(t, 1, "", String.valueOf(Math.ceil(second.m_last_trade_price + 1)));
        assertEquals(Math.ceil(second.m_last_trade_price + 1), second.m_alert_low_price, 0);
        Color up = background(t, 0), down = background(t, 1);
        assertTrue(!up.equals(plain) && !down.equals(plain) && !up.equals(down));

        // not crossed: no colour
        setAlert(t, 1, String.valueOf(Math.ceil(second.m_last_trade_price + 1)), String.valueOf(Math.floor(second.m_last_trade_price - 1)));
        // With the high alert above the last price and the low alert below it, neither is crossed,
        // so the row returns to the colour of a plain row.
        assertEquals(plain, background(t, 1));

        // a high price that is no number is refused, also with the low price left empty
        double high = second.m_alert_high_price;
        // The high price is read first so that the refusal can be shown to leave it unchanged.
        setAlert(t, 1, "abc", "", "Invalid prices entered!");
        assertEquals(high, second.m_alert_high_price, 0);
    }
}
