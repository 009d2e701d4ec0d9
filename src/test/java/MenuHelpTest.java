/*
 * Opens Help menu items on one app started once for the class and checks the messages they show.
 * Browser pages can only be checked where the desktop has no browser, through the "No Browser!"
 * message that names the address. The licence tests check that the licence window sits at (25,
 * 55), that its Purchase and Close buttons work, and that selecting the Screeners tab with the
 * flags at 2 shows the expiry message before the window.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import javax.swing.JDialog;
import org.junit.BeforeClass;
import org.junit.Test;

/** Help > Instructions, About and Activate Licence, the licence window, and a payment prompt. */
public class MenuHelpTest {
    static ISCharts app;

    @BeforeClass
    public static void start() throws Exception {
        app = AppHarness.start("Create New");
    }

    /** Where the desktop has no browser, the program's "No Browser!" message names the page. */
    static void pageOpened(String url) throws Exception {
        // With a browser the page opens without any message, so there is nothing to check.
        if (MenuSupport.hasBrowser()) return;
        // The dialog is found by its message text, which must contain the address.
        JDialog d = AppHarness.dialog("located at " + url);
        assertEquals("No Browser!", d.getTitle());
        AppHarness.press("located at " + url, "OK");
    }

    @Test
    public void instructionsOpenTheHelpPage() throws Exception {
        AppHarness.clickMenuItem("Instructions");
        AppHarness.press("Opening the link to online documentation", "OK");
        pageOpened(ISCharts.s_help_url);
    }

    @Test
    public void aboutShowsTheNameAndVersion() throws Exception {
        AppHarness.clickMenuItem("About");
        AppHarness.press(ISCharts.m_app_name + " " + ISCharts.m_version_num + "\nCopyright", "OK");
    }

    @Test
    public void activateLicenceShowsTheLicenceWindowWhosePurchaseAndCloseWork() throws Exception {
        AppHarness.clickMenuItem("Activate Licence");
        ActivationFrame f = app.m_activation_frame;
        AppHarness.waitFor("the licence window", f::isShowing);
        // The licence window always opens at (25, 55).
        assertEquals(new Point(25, 55), AppHarness.onEdt(() -> f.getLocation()));
        MenuSupport.click(AppHarness.button(f.getContentPane(), "Purchase"));
        pageOpened(ISCharts.s_purchase_url);
        MenuSupport.click(AppHarness.button(f.getContentPane(), "Close"));
        AppHarness.waitFor("the licence window to close", () -> !f.isShowing());
        // Purchase and Close leave the activated flags at 2.
        assertEquals(2, ISCharts.m_activated_flags);
    }

    @Test
    public void aPaymentPromptShowsItsMessageThenTheLicenceWindow() throws Exception {
        ActivationFrame f = app.m_activation_frame;
        // The window is hidden first, so its reappearance can only come from the prompt.
        AppHarness.onEdt(() -> f.setVisible(false));
        // a new user (flags 2) opening the Screeners tab meets its FORCE_PAY gate
        AppHarness.onEdt(() -> ISCharts.m_tabbedPane.setSelectedIndex(1));
        AppHarness.dialog("Your subscription has expired!");
        // The window must stay hidden while the message is up and appear only after OK.
        assertFalse(AppHarness.onEdt(() -> f.isShowing()));
        AppHarness.press("Your subscription has expired!", "OK");
        AppHarness.waitFor("the licence window", f::isShowing);
        assertEquals(new Point(25, 55), AppHarness.onEdt(() -> f.getLocation()));
        assertEquals(2, ISCharts.m_activated_flags);
    }
}
