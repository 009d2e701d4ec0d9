/*
 * Portfolio popup Buy and Sell, before and after sign-in to the brokerage, for a US stock and a
 * non-US one.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TradierBuySellTest {
    /**
     * Portfolio popup Buy/Sell: without sign-in the Tradier offer; signed in, a US stock's order
     * page (here the no-browser message naming it); a non-US stock gets its message.
     */
    @Test
    public void buySellOfferSignInThenOpenTheOrderPageForUsStocksOnly() throws Exception {
        AppHarness.startWithPortfolio("aapl", "shop.to");
        // Waits until both rows are shown, since the popup needs each symbol's row.
        TradierSupport.waitForRows(2);

        TradierSupport.portfolioPopup("aapl", "Buy");
        // Before sign-in each choice leads to the sign-in offer, which "No" declines.
        AppHarness.press("sign in or open account", "No");
        TradierSupport.portfolioPopup("aapl", "Sell");
        AppHarness.press("sign in or open account", "No");

        TradierSupport.startSignIn();
        TradierSupport.portfolioPopup("aapl", "Buy");
        // With no browser present, the program reports the order page it would open. Its text must
        // name a market order of 100 shares for the chosen side.
        String buy = AppHarness.press("does not appear to have internet browser", "OK");
        assertTrue(buy, buy.toLowerCase().contains("https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=aapl&quantity=100&side=buy&type=market&duration=day"));
        TradierSupport.portfolioPopup("aapl", "Sell");
        String sell = AppHarness.press("does not appear to have internet browser", "OK");
        assertTrue(sell, sell.toLowerCase().contains("https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=aapl&quantity=100&side=sell&type=market&duration=day"));

        TradierSupport.portfolioPopup("shop.to", "Buy");
        // A ".to" symbol is refused for both sides.
        AppHarness.press("You can only trade a US stock or options!", "OK");
        TradierSupport.portfolioPopup("shop.to", "Sell");
        AppHarness.press("You can only trade a US stock or options!", "OK");
    }
}
