/*
 * Checks the lab summary window for the chart's symbol against the program's own irl.dat file. The
 * test opens a chart and clicks the lab button, then the summary entry. It waits for fourteen
 * filled strategy rows and compares each row's name and last three cells with the record that
 * blocks parses. It then checks that an update with nothing new keeps the rows, and that closing
 * hides the window and keeps its worker.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** Lab > View Predefined EOD Summary: the 14 strategies of the chart's symbol, and "Update from Server". */
public class ScreenerLabSummaryTest {
    /** Hold, wins and losses of the 14 blocks of a symbol in irl.dat, as the summary columns show them. */
    static String[] blocks(String key) throws Exception {
        // Records sit back to back: a length byte, the name, then 14 blocks of 11 bytes (a byte,
        // two floats, two bytes). An 8-byte name such as "shop--to" therefore gives a 163-byte
        // record.
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(ISCharts.m_external_storage_dir, "irl.dat").toPath())).order(ByteOrder.LITTLE_ENDIAN);
        while (b.hasRemaining()) {
            byte[] s = new byte[b.get()];
            b.get(s);
            String[] out = new String[14];
            for (int i = 0; i < 14; i++) {
                int hold = b.get();
                // The floats are read only to move past them.
                b.getFloat();
                b.getFloat();
                // The two gets run left to right, so a cell reads as the first byte, the second
                // byte, then the hold byte that was read first.
                out[i] = b.get() + "|" + b.get() + "|" + hold;
            }
            // The name is compared only after all 14 blocks are read, so on a mismatch the buffer
            // already stands at the next record.
            if (new String(s).equals(key)) return out;
        }
        throw new AssertionError("no irl.dat record for " + key);
    }

    @Test
    public void summaryOfTheChartSymbolAndUpdate() throws Exception {
        ChartDataSupport.start();
        ISCharts.m_activated_flags = 60;
        ChartDataSupport.add("SHOP.TO");
        ChartDataSupport.open("SHOP.TO");
        ChartDataSupport.action("lab_button");
        ISCharts app = ISCharts.getInstance();
        AppHarness.waitFor("the lab", app.m_lab_frame::isShowing);
        SwingUtilities.invokeLater(AppHarness.button(app.m_lab_frame.getContentPane(), "View Predefined EOD Summary")::doClick);
        AppHarness.waitFor("the summary", app.m_lab_summary_frame::isShowing);
        JTable t = AppHarness.table(app.m_lab_summary_frame.getContentPane());
        // Fourteen rows alone do not prove the data is in, because cell (0,3) shows "N/A" until it
        // arrives.
        AppHarness.waitFor("14 strategies", () -> t.getRowCount() == 14 && !"N/A".equals(t.getValueAt(0, 3)));
        // The key is the chart symbol lower-cased with "." written as "--", so "SHOP.TO" becomes
        // "shop--to".
        String[] expected = blocks("shop--to");
        List<String> rows = ScreenerSupport.rows(t);
        for (int i = 0; i < 14; i++) {
            String[] c = rows.get(i).split("\\|");
            assertEquals(ISCharts.strategy_names[i], c[0]);
            assertEquals(expected[i], c[3] + "|" + c[4] + "|" + c[5]);
        }
        assertEquals(true, ScreenerSupport.text(app.m_lab_summary_frame).toLowerCase().contains("summary for shop.to"));

        SwingUtilities.invokeLater(AppHarness.button(app.m_lab_summary_frame.getContentPane(), "Update from Server")::doClick);
        AppHarness.press("Nothing new!", "OK");
        assertEquals(14, (int) AppHarness.onEdt(t::getRowCount));

        // closing the window hides it and loads nothing
        LabSummaryFrame f = app.m_lab_summary_frame;
        Object worker = AppHarness.onEdt(() -> f.summary_data_worker);
        AppHarness.onEdt(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
        assertSame(worker, AppHarness.onEdt(() -> f.summary_data_worker));
        assertEquals(false, AppHarness.onEdt(f::isShowing));
    }
}
