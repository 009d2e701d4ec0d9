import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import org.junit.Test;

public class OptionsChainTest {
    /**
     * Portfolio popup "Option chains" on AAPL as a new (trial) user: the expiry dates fill the tree,
     * a double click on a date loads its chain sorted by strike (call before put), the option popup's
     * Buy/Sell go to the browser and "Add to portfolio" adds the option to the portfolio table; the
     * trial's token serves three uses, a fourth opens the window without dates, then the Tradier offer.
     */
    @Test
    public void optionChainsLoadSortedTradeAndAddWithinThreeTrialUses() throws Exception {
        JTree tree = openAaplChains();
        DefaultMutableTreeNode root = AppHarness.onEdt(() -> (DefaultMutableTreeNode) tree.getModel().getRoot());
        assertEquals("Option Expiry Dates for AAPL", AppHarness.onEdt(() -> root.toString()));
        DefaultMutableTreeNode date = AppHarness.onEdt(() -> (DefaultMutableTreeNode) root.getChildAt(0));
        assertTrue(date.toString().matches("\\d{4}-\\d{2}-\\d{2}"));

        // double click on the date: its chain, sorted by strike, call before put at a strike
        doubleClick(tree, date);
        List<String> rows = AppHarness.onEdt(() -> {
            List<String> l = new ArrayList<>();
            for (int i = 0; i < date.getChildCount(); i++) l.add(date.getChildAt(i).toString());
            return l;
        });
        assertEquals(26, rows.size());
        double prev = 0;
        for (int i = 0; i < rows.size(); i++) {
            String s = rows.get(i);
            assertTrue(s, s.matches("(CALL|PUT)@\\$[\\d.]+ Last:[\\d.]+ open int:\\d+"));
            double strike = Double.parseDouble(s.replaceFirst("^\\w+@\\$([\\d.]+) .*$", "$1"));
            assertTrue(rows.toString(), strike > prev || (strike == prev && s.startsWith("PUT") && rows.get(i - 1).startsWith("CALL")));
            prev = strike;
        }

        // the option's popup: Buy and Sell open its order page, Add to portfolio adds it
        TreeNode option = AppHarness.onEdt(() -> date.getChildAt(12));
        Rectangle or = AppHarness.onEdt(() -> tree.getPathBounds(new TreePath(((DefaultMutableTreeNode) option).getPath())));
        TradierSupport.popup(tree, or, "Buy");
        String buy = AppHarness.press("does not appear to have internet browser", "OK");
        String sym = buy.replaceFirst("(?s)^.*symbol=(\\w+)&.*$", "$1");
        assertTrue(buy, sym.matches("AAPL\\d{6}[CP]\\d{8}"));
        assertTrue(buy, buy.contains("https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=" + sym + "&quantity=10&side=buy&type=market&duration=day"));
        TradierSupport.popup(tree, or, "Sell");
        assertTrue(AppHarness.press("does not appear to have internet browser", "OK").contains("symbol=" + sym + "&quantity=10&side=sell&"));

        // uses two and three refill the dates
        for (int use = 2; use <= 3; use++) {
            Object before = AppHarness.onEdt(() -> root.getChildAt(0));
            TradierSupport.portfolioPopup("AAPL", "Option chains");
            AppHarness.waitFor("the dates of use " + use, () -> root.getChildCount() == 4 && root.getChildAt(0) != before);
            assertNotSame(before, AppHarness.onEdt(() -> root.getChildAt(0)));
        }
        assertEquals(3, ISCharts.m_options_usage_count);

        DefaultMutableTreeNode date3 = AppHarness.onEdt(() -> (DefaultMutableTreeNode) root.getChildAt(0));
        doubleClick(tree, date3);
        assertEquals(26, (int) AppHarness.onEdt(() -> date3.getChildCount()));
        TradierSupport.popup(tree, AppHarness.onEdt(() -> tree.getPathBounds(new TreePath(((DefaultMutableTreeNode) date3.getChildAt(12)).getPath()))),
            "Add to portfolio");
        AppHarness.press(sym + " added to portfolio!", "OK");
        // add_symbol quotes the row (IEX has no option quotes) and shows it in the portfolio table
        AppHarness.press("Could not get quote for this symbol", "OK");
        AppHarness.waitFor("the option's portfolio row", () -> AppHarness.portfolioRow(sym) >= 0);

        // a fourth use: the window opens, but its request goes without the trial's token
        TradierSupport.portfolioPopup("AAPL", "Option chains");
        AppHarness.waitFor("the fourth use", () -> ISCharts.m_options_usage_count == 4);
        assertEquals(0, (int) AppHarness.onEdt(() -> root.getChildCount()));

        // a fifth use: the Tradier sign-in offer instead
        TradierSupport.portfolioPopup("AAPL", "Option chains");
        AppHarness.press("sign in or open account", "No");
        assertEquals(4, ISCharts.m_options_usage_count);
    }

    /** A chain with half-dollar strikes sorts as the window sorts it: by strike, call before put. */
    @Test
    public void halfDollarStrikesSortByStrike() throws Exception {
        AppHarness.start("Sample Portfolio");
        OptionsFrame f = ISCharts.getInstance().m_options_frame;
        List<OptionsFrame.OptionInfo> chain = new ArrayList<>();
        for (double strike : new double[] {7.5, 7.0, 8.0}) for (String type : new String[] {"put", "call"}) chain.add(f.new OptionInfo("X", strike, 1, 1, 1, 0, type));
        Collections.sort(chain, f.new OptionInfoComparator());
        List<String> order = new ArrayList<>();
        for (OptionsFrame.OptionInfo o : chain) order.add(o.m_type + o.m_strike);
        assertEquals(List.of("call7.0", "put7.0", "call7.5", "put7.5", "call8.0", "put8.0"), order);
    }

    /** A new user with the Sample Portfolio opens "Option chains" from AAPL's row; returns the tree once its four expiry dates show. */
    static JTree openAaplChains() throws Exception {
        AppHarness.start("Sample Portfolio");
        TradierSupport.waitForRows(3);
        TradierSupport.portfolioPopup("AAPL", "Option chains");
        JTree tree = TradierSupport.optionsTree();
        AppHarness.waitFor("the expiry dates", () -> ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildCount() == 4);
        return tree;
    }

    /** Double click on an expiry date, as the tree receives it; waits for its chain to show. */
    static void doubleClick(JTree tree, DefaultMutableTreeNode date) throws Exception {
        Rectangle r = AppHarness.onEdt(() -> tree.getPathBounds(new TreePath(date.getPath())));
        AppHarness.onEdt(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
            MouseEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + r.height / 2, 2, false, MouseEvent.BUTTON1)));
        AppHarness.waitFor("the chain under " + date, () -> date.getChildCount() > 0 && tree.isExpanded(new TreePath(date.getPath())));
    }
}
