import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.JButton;
import org.junit.Test;

/** File > Logout signs out of Tradier, the program's only sign-in, and the Tradier button follows. */
public class MenuLogoutTest {
    @Test
    public void logoutSignsOutOfTradier() throws Exception {
        ISCharts app = AppHarness.start("Create New");
        JButton tradier = AppHarness.field(AppHarness.app, "tradier_button");
        AppHarness.onEdt(() -> {
            // signed in as after the Tradier sign-in (any non-empty token is accepted)
            ISCharts.m_tradier_access_token = "token";
            ISCharts.m_tradier_access_token_expiry_timestamp = System.currentTimeMillis() + 3600000;
            app.update_tradier_button_color();
        });
        assertEquals("Tradier On", tradier.getText());

        AppHarness.clickMenuItem("Logout");
        AppHarness.waitFor("the Tradier button to show signed out", () -> tradier.getText().equals("Tradier"));
        assertEquals("", ISCharts.m_tradier_access_token);
        assertFalse(AppHarness.onEdt(() -> app.has_valid_tradier_access_token()));
    }
}
