/*
 * Runs the Clear Cache menu item and the Settings tab's Factory Reset against one program
 * instance, which the class starts once with "Create New" and both tests share. Each test first
 * seeds empty files with chosen extensions in the program's storage directories, then triggers the
 * action and checks which files survive. The reset test first changes the volume MA period to 20
 * and saves it, so that its return to 50 shows the reset took effect on screen, in the static
 * setting and in the cache file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import javax.swing.JTextField;
import org.junit.BeforeClass;
import org.junit.Test;

/** Tools > Clear Cache and the Settings tab's Factory Reset. */
public class MenuToolsTest {
    @BeforeClass
    public static void start() throws Exception {
        AppHarness.start("Create New");
    }

    /**
     * File.createNewFile returns false when the file already exists; that result is ignored, so an
     * existing file is reused and the test still gets a file that exists.
     */
    static File make(String dir, String name) throws Exception {
        File f = new File(dir, name);
        f.createNewFile();
        return f;
    }

    @Test
    public void clearCacheDeletesTheCachedZipScrAndDatFilesOnly() throws Exception {
        String ext = ISCharts.m_external_storage_dir;
        File zip = make(ext, "a.zip"), scr = make(ext, "b.scr"), dat = make(ext, "c.dat");
        File bdf = make(ext, "d.bdf"), ptf = make(ext, "e.ptf");
        javax.swing.JMenuItem item = AppHarness.menuItem("Clear Cache");
        // Clicked directly on the event thread, unlike the Settings buttons below, which go
        // through MenuSupport.click because they open modal dialogs.
        AppHarness.onEdt(() -> item.doClick());
        assertFalse(zip.exists() || scr.exists() || dat.exists());
        assertTrue(bdf.exists() && ptf.exists());
    }

    @Test
    public void factoryResetRestoresTheDefaultsDeletesTheCachedFilesAndShowsTheDefaults() throws Exception {
        // Tab index 3 is taken as the Settings tab; the named fields and buttons below are looked
        // up from the whole frame.
        AppHarness.onEdt(() -> ISCharts.m_tabbedPane.setSelectedIndex(3));
        JTextField volume = AppHarness.field(AppHarness.app, "volume_MA_field");
        AppHarness.onEdt(() -> volume.setText("20"));
        MenuSupport.click(AppHarness.field(AppHarness.app, "apply_button"));
        AppHarness.press("Settings saved!", "OK");
        // Apply has stored the typed 20 in the static setting before the default is restored
        // below.
        assertEquals(20, ISCharts.m_volume_MA_period);
        File bdf = make(ISCharts.m_external_storage_dir, "x.bdf"), ptf = make(ISCharts.m_external_storage_dir, "p.ptf");
        File txt = make(ISCharts.m_public_storage_dir, "r.txt"), csv = make(ISCharts.m_public_storage_dir, "q.csv");

        MenuSupport.click(AppHarness.field(AppHarness.app, "reset_button"));
        AppHarness.press("factory reset all settings", "Yes");
        // The reset runs from a later click and a dialog answer, so the field is polled until it
        // shows the default rather than read at once.
        AppHarness.waitFor("the default volume MA period shown", () -> volume.getText().equals("50"));
        assertEquals(50, ISCharts.m_volume_MA_period);
        assertFalse(bdf.exists() || txt.exists());
        assertTrue(ptf.exists() && csv.exists());
        File cache = new File(ISCharts.m_internal_storage_dir, ISCharts.m_cache_fname);
        // The cache file holds name||value lines, so this checks that the reset also saved the
        // default of 50.
        assertTrue(new String(Files.readAllBytes(cache.toPath())).contains("volume_MA_period||50\n"));
    }
}
