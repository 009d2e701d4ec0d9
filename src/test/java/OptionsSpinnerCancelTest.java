/*
 * Opens AAPL's option chains, then points the JVM's proxies at a socket that never answers, so a
 * double click on the first expiry date leaves the chain load waiting with its spinner up.
 * Pressing the spinner's Cancel must close it and leave the chain worker cancelled. The
 * try-with-resources restores the proxy ports and closes the held sockets even when an assertion
 * fails.
 */
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import org.junit.Test;

/** The option window's loading spinner: its Cancel stops the chain load and closes the spinner. */
public class OptionsSpinnerCancelTest {
    @Test
    public void cancelStopsTheChainLoadAndClosesTheSpinner() throws Exception {
        JTree tree = OptionsChainTest.openAaplChains();
        DefaultMutableTreeNode root = AppHarness.onEdt(() -> (DefaultMutableTreeNode) tree.getModel().getRoot());
        OptionsFrame frame = ISCharts.getInstance().m_options_frame;
        try (AutoCloseable hang = MenuSupport.hangRequests()) {
            // double click on a date while the chain request hangs, then Cancel on its spinner
            Rectangle r = AppHarness.onEdt(() -> tree.getPathBounds(new TreePath(((DefaultMutableTreeNode) root.getChildAt(0)).getPath())));
            // Posted with invokeLater, as MenuSupport.click does, so a modal spinner opened by the
            // double click cannot block the test thread.
            SwingUtilities.invokeLater(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                MouseEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + r.height / 2, 2, false, MouseEvent.BUTTON1)));
            AppHarness.waitFor("the spinner", () -> frame.spinner_dlg != null && frame.spinner_dlg.isShowing());
            MenuSupport.click(AppHarness.onEdt(() -> AppHarness.button(frame.spinner_dlg, "Cancel")));
            // The spinner field is not null here, because the previous wait saw it showing.
            AppHarness.waitFor("the spinner to close", () -> !frame.spinner_dlg.isShowing());
            // isCancelled is true only once cancel has taken effect, so this shows the Cancel
            // stopped the load and did not just hide the dialog.
            assertTrue(frame.option_chains_worker.isCancelled());
        }
    }
}
