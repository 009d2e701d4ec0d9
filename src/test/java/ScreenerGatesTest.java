/*
 * With the start-up trial flags, opens the two screener tabs, presses the predefined EOD summary
 * button and types the intraday scan command in turn, waiting after each for its own gate message.
 * The scan's message is answered with Continue, which must lead to the activation window.
 */
import javax.swing.SwingUtilities;
import org.junit.Test;

/** As a new user (trial flags) each screener job shows its gate message and the activation window. */
public class ScreenerGatesTest {
    @Test
    public void eachScreenerJobAsksANewUserToActivate() throws Exception {
        ISCharts app = AppHarness.start("Create New");
        ScreenerSupport.tab(1);
        AppHarness.gate("Your subscription has expired!");
        ScreenerSupport.tab(2);
        AppHarness.gate("You need Screeners Package subscription to use this feature!");
        SwingUtilities.invokeLater(AppHarness.button(app.m_lab_frame.getContentPane(), "View Predefined EOD Summary")::doClick);
        AppHarness.gate("You need Master Trader Package subscription!");
        AppHarness.typeCommand("intraday scan!");
        AppHarness.press("You need TR/TD package subscription to perform intraday scan!", "Continue");
        AppHarness.waitFor("the activation window", () -> app.m_activation_frame.isShowing());
    }
}
