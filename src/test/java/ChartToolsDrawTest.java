/*
 * Exercises the chart's drawing tools through synthetic mouse events on AAPL's chart. It covers a
 * dragged trendline and its storage in the symbol's .ovl file, a Fibonacci drag with its level
 * labels, text annotations, and each route for removing drawings. Each test begins with
 * ChartToolsHarness.open, which starts the program with the sample portfolio and waits for the
 * chart to settle. Lines are read from QLinesContainer's shared vector and annotations from its
 * annotate list, filtered by style code or type.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** Drawing on the chart: trendline, Fibonacci, text; selecting and removing drawings. */
public class ChartToolsDrawTest {
    /**
     * Counts lines whose style code is 15, the code the first test's drag produces.
     */
    static long userLines() {
        return ((java.util.Vector<?>) QLinesContainer.m_lines_vector).stream().filter(l -> ((QLineData) l).m_style_code == 15).count();
    }

    @Test
    public void aDraggedTrendlineIsSavedWithTheSymbolAndComesBack() throws Exception {
        ChartToolsHarness.open("AAPL");
        int end = ChartToolsHarness.end();
        // Origin and height of the visible price axis, so the drag runs from 30% to 60% up the
        // axis, over bars 60 to 10 back from the last one shown.
        double lo = AppHarness.onEdt(() -> ChartFrame.m_logical_origin_y), h = AppHarness.onEdt(() -> ChartFrame.m_logical_extends_h);
        ChartToolsHarness.click("draw_line_button");
        AppHarness.press("drag from start to finish", "OK");
        ChartToolsHarness.drag(ChartToolsHarness.x(end - 60), ChartToolsHarness.y(lo + h * 0.3),
            ChartToolsHarness.x(end - 10), ChartToolsHarness.y(lo + h * 0.6));
        assertEquals(1, (long) AppHarness.onEdt(ChartToolsDrawTest::userLines));
        assertTrue(AppHarness.onEdt(() -> ChartToolsHarness.chart.m_trendlines.stream().anyMatch(l -> l.m_style_code == 15)));

        File ovl = new File(ISCharts.m_public_storage_dir, "aapl.ovl");
        // Deleted so the file read below can only have been written when the chart switched away
        // from AAPL.
        ovl.delete();
        ChartToolsHarness.open("SPY");
        // The pattern expects a today_bar header line, then an ll record with four numeric fields
        // followed by style 15.
        assertTrue(Files.readString(ovl.toPath()).matches("(?s)today_bar\\|\\|\\d+\\|\\|[-0-9]+\n.*ll(\\|\\|[-0-9.E]+){4}\\|\\|15\\|\\|.*"));
        // userLines reads the shared vector, so SPY's chart must have replaced AAPL's lines.
        assertEquals(0, (long) AppHarness.onEdt(ChartToolsDrawTest::userLines));

        ChartToolsHarness.open("AAPL");   // read back through the chart's own load
        assertEquals(1, (long) AppHarness.onEdt(ChartToolsDrawTest::userLines));

        // Deleted again, to show that closing the main window also writes the open chart's
        // drawings.
        ovl.delete();
        AppHarness.closeMainWindow();
        assertTrue(Files.readString(ovl.toPath()).contains("||15||"));
    }

    static String texts(int type) {
        StringBuilder sb = new StringBuilder();
        for (AnnotateView a : QLinesContainer.m_annotates) if (a.m_type == type) sb.append(a.m_text).append('|');
        return sb.toString();
    }

    @Test
    public void fibonacciByDraggingAndTextAnnotations() throws Exception {
        ChartToolsHarness.open("AAPL");
        int end = ChartToolsHarness.end();
        QLinesContainer.m_annotates.clear();
        // The hint dialog is answered only while the usage count is below 10, so the count is read
        // before the click.
        int hints = ISCharts.m_fibo_usage_count;
        ChartToolsHarness.click("fibo_button");
        if (hints < 10) AppHarness.press("drag from min to max", "OK");
        int x1 = ChartToolsHarness.x(end - 50), x2 = ChartToolsHarness.x(end - 5);
        int y1 = ChartToolsHarness.yAt(0.2), y2 = ChartToolsHarness.yAt(0.8);
        ChartToolsHarness.drag(x1, y1, x2, y2);
        // Converts the drag's screen rows back into prices: y1, at 0.2 up the axis, gives lo and
        // y2, at 0.8, gives hi.
        float lo = AppHarness.onEdt(() -> ChartFrame.screen_to_logical_y(y1)), hi = AppHarness.onEdt(() -> ChartFrame.screen_to_logical_y(y2));
        assertEquals(5, AppHarness.onEdt(() -> QLinesContainer.m_annotates.stream().filter(a -> a.m_type == 5).count()).intValue());
        String levels = AppHarness.onEdt(() -> texts(102));
        assertTrue(levels, levels.matches("0% [0-9.]+\\|100% [0-9.]+\\|50% [0-9.]+\\|38\\.2% [0-9.]+\\|61\\.8% [0-9.]+\\|"));
        float l382 = AppHarness.onEdt(() -> QLinesContainer.m_annotates.stream().filter(a -> a.m_type == 102 && a.m_text.startsWith("38.2%")).findFirst().get().m_low_price);
        // The 38.2% level lies 38.2% of the range below the top; with lo 100 and hi 200 it would
        // be 200 - 100 * 0.382 = 161.8.
        assertEquals(hi - (hi - lo) * 0.382, l382, 0.01);

        ChartToolsHarness.click("annotate_button");
        // A release alone places the annotation, with no press or drag before it.
        ChartToolsHarness.mouse(java.awt.event.MouseEvent.MOUSE_RELEASED, x1, ChartToolsHarness.yAt(0.5));
        // Text of only whitespace is refused with a message and adds no type-101 annotation.
        ChartToolsHarness.input("Please enter annotation text", "  ");
        AppHarness.press("Empty text entered!", "OK");
        assertEquals("", AppHarness.onEdt(() -> texts(101)));
        ChartToolsHarness.click("annotate_button");
        ChartToolsHarness.mouse(java.awt.event.MouseEvent.MOUSE_RELEASED, x1, ChartToolsHarness.yAt(0.5));
        ChartToolsHarness.input("Please enter annotation text", "breakout here");
        assertEquals("breakout here|", AppHarness.onEdt(() -> texts(101)));
    }

    @Test
    public void hoveredDrawingsAreRemovedByKeyPopupAndToolbarAndTheBroomClearsSets() throws Exception {
        ChartFrame chart = ChartToolsHarness.open("AAPL");
        ChartToolsHarness.click("broom_button");
        AppHarness.press("Which set of trendlines", "All");
        assertEquals(0, (int) AppHarness.onEdt(() -> QLinesContainer.m_lines_vector.size()));
        // Clearing All rewrites aapl.ovl so that only the today_bar header remains before the
        // first separator.
        assertEquals("today_bar", Files.readString(new File(ISCharts.m_public_storage_dir, "aapl.ovl").toPath()).split("\\|")[0]);

        ChartToolsHarness.click("generate_lines_button");
        AppHarness.press("Which lines do you want to generate?", "Trendlines");
        ChartToolsHarness.settle();
        int generated = AppHarness.onEdt(() -> QLinesContainer.m_lines_vector.size());
        assertTrue(generated > 0);
        ChartToolsHarness.drawLine(80, 20, 0.1, 0.9);
        ChartToolsHarness.click("annotate_button");
        ChartToolsHarness.mouse(java.awt.event.MouseEvent.MOUSE_RELEASED, ChartToolsHarness.x(ChartToolsHarness.end() - 40), ChartToolsHarness.yAt(0.5));
        ChartToolsHarness.input("Please enter annotation text", "note");
        ChartToolsHarness.click("broom_button");
        // After Generated is cleared only the one hand-drawn line remains; User-defined then
        // removes it and the text note as well.
        AppHarness.press("Which set of trendlines", "Generated");
        assertEquals(1, (int) AppHarness.onEdt(() -> QLinesContainer.m_lines_vector.size()));
        assertEquals(1, (long) AppHarness.onEdt(ChartToolsDrawTest::userLines));
        ChartToolsHarness.click("broom_button");
        AppHarness.press("Which set of trendlines", "User-defined");
        assertEquals(0, (int) AppHarness.onEdt(() -> QLinesContainer.m_lines_vector.size()));
        assertEquals("", AppHarness.onEdt(() -> texts(101)));

        // The Delete key's action is looked up through the panel's focused-window bindings and is
        // invoked directly, with no key event.
        javax.swing.Action deleteKey = AppHarness.onEdt(() -> chart.m_chart_panel.getActionMap().get(
            chart.m_chart_panel.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).get(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DELETE, 0))));
        javax.swing.JMenuItem remove = AppHarness.onEdt(() -> (javax.swing.JMenuItem) chart.m_chart_panel.getComponentPopupMenu().getComponent(0));
        javax.swing.AbstractButton toolbarDelete = AppHarness.buttonByCommand(chart.getContentPane(), "delete_button");
        Runnable[] removals = {
            () -> deleteKey.actionPerformed(new java.awt.event.ActionEvent(chart.m_chart_panel, 0, "DeleteSelected")),
            remove::doClick, toolbarDelete::doClick};
        for (Runnable removal : removals) {
            // Each removal route gets a fresh line, hovered at its midpoint so that both delete
            // controls become enabled.
            int[] mid = ChartToolsHarness.drawLine(80, 20, 0.1, 0.9);
            ChartToolsHarness.mouse(java.awt.event.MouseEvent.MOUSE_MOVED, mid[0], mid[1]);
            assertTrue(AppHarness.onEdt(() -> toolbarDelete.isEnabled() && remove.isEnabled()));
            AppHarness.onEdt(removal);
            assertEquals(0, (long) AppHarness.onEdt(ChartToolsDrawTest::userLines));
        }

        ChartToolsHarness.click("annotate_button");
        int ax = ChartToolsHarness.x(ChartToolsHarness.end() - 40), ay = ChartToolsHarness.yAt(0.5);
        ChartToolsHarness.mouse(java.awt.event.MouseEvent.MOUSE_RELEASED, ax, ay);
        ChartToolsHarness.input("Please enter annotation text", "note");
        // Hovering a few pixels off the annotation's anchor is enough to enable the popup's remove
        // item.
        ChartToolsHarness.mouse(java.awt.event.MouseEvent.MOUSE_MOVED, ax + 3, ay - 3);
        assertTrue(AppHarness.onEdt(() -> remove.isEnabled()));
        AppHarness.onEdt((Runnable) remove::doClick);
        assertEquals("", AppHarness.onEdt(() -> texts(101)));
    }
}
