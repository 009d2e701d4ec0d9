import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class TradierSignInTest {
    /**
     * The Tradier button: "Yes" opens the authorise page; the next check obtains the token (button
     * "Tradier On"), which is kept; portfolio quotes then come from the production endpoint with it;
     * "Exit Tradier?" signs out.
     */
    @Test
    public void signInObtainsAndKeepsTheTokenQuotesUseItAndExitSignsOut() throws Exception {
        AppHarness.start("Sample Portfolio");
        TradierSupport.waitForRows(3);
        AbstractButton button = TradierSupport.tradierButton();
        assertEquals("Tradier", AppHarness.onEdt(button::getText));

        String page = TradierSupport.startSignIn();
        assertTrue(page, page.contains("https://production-api.tradier.com/v1/oauth/authorize?client_id="));
        assertTrue(page, page.contains("&scope=read,market,trade&state=" + ISCharts.m_computer_id));
        assertEquals(0, AppHarness.requests("get_tradier_auth_code.php").size());

        // the next check (here the button again) obtains the token; it is on, so the button offers to exit
        SwingUtilities.invokeLater(button::doClick);
        AppHarness.press("Do you want to exit Tradier?", "No");
        assertEquals("Tradier On", AppHarness.onEdt(button::getText));
        assertEquals(1, AppHarness.requests("get_tradier_auth_code.php?state=" + ISCharts.m_computer_id).size());
        assertEquals(1, AppHarness.requests("POST production-api.tradier.com/v1/oauth/accesstoken").size());
        assertTrue(ISCharts.m_tradier_access_token, ISCharts.m_tradier_access_token.startsWith("stubaccess"));
        assertEquals(0, ISCharts.m_market_data_source);

        // quotes now from the production endpoint
        int before = AppHarness.requests("production-api.tradier.com/v1/markets/quotes?symbols=").size();
        AbstractButton refresh = AppHarness.buttonByCommand(ISCharts.m_main_frame.getContentPane(), "refresh_button");
        SwingUtilities.invokeLater(refresh::doClick);
        AppHarness.waitFor("a production quote request", () -> AppHarness.requests("production-api.tradier.com/v1/markets/quotes?symbols=").size() > before);
        assertEquals(0, AppHarness.requests("production-sandbox.tradier.com/v1/markets/quotes").size());

        // the token is kept: no new exchange; then sign out
        SwingUtilities.invokeLater(button::doClick);
        AppHarness.press("Do you want to exit Tradier?", "Yes");
        assertEquals("Tradier", AppHarness.onEdt(button::getText));
        assertEquals("", ISCharts.m_tradier_access_token);
        assertEquals(1, AppHarness.requests("get_tradier_auth_code.php").size());
    }
}
