/*
 * Checks that buy and sell orders from the chart first ask for a broker sign-in and then go out as
 * order page addresses. Where there is no desktop browser, the program shows the address in a
 * message, which press returns and the test searches. The header buttons send market orders for
 * 100 shares, and items 2 and 3 of the chart panel's popup send good-till-cancelled limit orders
 * at the price under the mouse. The token is cleared in finally.
 */
import static org.junit.Assert.assertTrue;

import javax.swing.JMenuItem;
import org.junit.Test;

/** Buy / Sell from the chart's header and its popup limit orders. */
public class ChartToolsTradeTest {
    @Test
    public void ordersAskForTradierThenGoToTheBrowser() throws Exception {
        ChartFrame chart = ChartToolsHarness.open("AAPL");
        ChartToolsHarness.click("buy_button");
        // Without a token the order asks to sign in, and "No" drops it.
        AppHarness.press("Do you want to sign in or open account?", "No");

        ISCharts.m_tradier_access_token = "test-token";   // a Tradier sign-in, as the OAuth exchange leaves it
        // An expiry one hour ahead keeps the token valid for the whole test.
        ISCharts.m_tradier_access_token_expiry_timestamp = System.currentTimeMillis() + 3600000;
        try {
            ChartToolsHarness.click("buy_button");
            assertTrue(AppHarness.press("does not appear to have internet browser", "OK").contains("orders/new?class=equity&symbol=AAPL&quantity=100&side=buy&type=market&duration=day"));
            ChartToolsHarness.click("sell_button");
            assertTrue(AppHarness.press("does not appear to have internet browser", "OK").contains("symbol=AAPL&quantity=100&side=sell&type=market"));

            int y = ChartToolsHarness.yAt(0.5);
            // Moving the mouse to mid-height, five bars before the end, sets the price the popup
            // uses; reading screen_to_logical_y at the same y gives the exact float expected in
            // the address.
            ChartToolsHarness.mouse(java.awt.event.MouseEvent.MOUSE_MOVED, ChartToolsHarness.x(ChartToolsHarness.end() - 5), y);
            float limit = AppHarness.onEdt(() -> ChartFrame.screen_to_logical_y(y));
            for (int item : new int[] {2, 3}) {
                JMenuItem m = AppHarness.onEdt(() -> (JMenuItem) chart.m_chart_panel.getComponentPopupMenu().getComponent(item));
                javax.swing.SwingUtilities.invokeLater(m::doClick);
                String side = item == 2 ? "buy" : "sell";
                // Item 2 must send a buy and item 3 a sell, each with the limit price and gtc
                // duration.
                assertTrue(AppHarness.press("does not appear to have internet browser", "OK").contains("side=" + side + "&type=limit&price=" + limit + "&duration=gtc"));
            }
        } finally {
            ISCharts.m_tradier_access_token = "";
        }
    }
}
