import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/**
 * Starts the program, checks the titles of the main window's tabs, then closes the window. The
 * exit status must be 0, and the deleted cache file must come back containing "display_flags||".
 */
public class StartupTest {
    @Test
    public void mainWindowShowsItsTabsAndClosingSavesTheCache() throws Exception {
        AppHarness.start("Create New");
        assertTrue(AppHarness.onEdt(() -> ISCharts.m_main_frame.isShowing()));
        assertEquals("Portfolio|Screeners|Custom Screeners|Settings", AppHarness.onEdt(() -> {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ISCharts.m_tabbedPane.getTabCount(); i++)
                sb.append(i > 0 ? "|" : "").append(ISCharts.m_tabbedPane.getTitleAt(i));
            return sb.toString();
        }));

        File cache = new File(ISCharts.m_internal_storage_dir, ISCharts.m_cache_fname);
        // The cache is deleted first, so the later read proves that closing wrote it again.
        cache.delete();
        AppHarness.closeMainWindow();
        assertEquals(Integer.valueOf(0), AppHarness.exit_status);
        assertTrue(new String(Files.readAllBytes(cache.toPath())).contains("display_flags||"));
    }
}
