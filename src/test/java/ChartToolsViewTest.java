/*
 * Drives an open chart through its view controls by clicking buttons and posting mouse events,
 * then waits on the static ChartFrame fields those controls change. The first test covers previous
 * and next, a drag, the hover bubble and crosshair ruler, the crosshair, grid and log-scale
 * toggles, the indicator panes and a window resize, checking each change and mostly undoing it.
 * The second saves the chart through the share chooser and looks for the watermark's colour in the
 * written PNG.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Date;
import javax.imageio.ImageIO;
import org.junit.Test;

/** Looking at the chart: scrolling, panning, hover values, view toggles, resizing; exporting it. */
public class ChartToolsViewTest {
    @Test
    public void scrollPanHoverTogglesAndResize() throws Exception {
        ChartFrame chart = ChartToolsHarness.open("AAPL");
        // The end index of the view is the last visible bar; Previous must move it and Next must
        // bring it back.
        int end = ChartToolsHarness.end();
        ChartToolsHarness.click("previous_button");
        AppHarness.waitFor("an older view", () -> ChartFrame.m_end_index != end);
        ChartToolsHarness.click("next_button");
        AppHarness.waitFor("the view back", () -> ChartFrame.m_end_index == end);
        // Dragging right by 30 bars pulls older bars into view, so the end index must drop.
        ChartToolsHarness.drag(ChartToolsHarness.x(end - 60), ChartToolsHarness.yAt(0.5), ChartToolsHarness.x(end - 30), ChartToolsHarness.yAt(0.5));
        assertTrue(ChartToolsHarness.end() < end);
        ChartToolsHarness.click("next_button");   // back towards the newest bars
        AppHarness.onEdt(() -> { });

        int i = ChartToolsHarness.end() - 5;
        QBarData bar = QDataContainer.s_price_list[i];
        // The mouse goes to the middle of the fifth bar from the end, on the bar, so the bubble
        // shows that bar's values.
        ChartToolsHarness.mouse(MouseEvent.MOUSE_MOVED, ChartToolsHarness.x(i), ChartToolsHarness.y((bar.get_high() + bar.get_low()) / 2));
        String bubble = AppHarness.onEdt(() -> String.join("\n", chart.m_popup.m_labels));
        assertTrue(bubble, bubble.contains("Time: " + QDateParser.date_to_string(new Date(bar.get_time_val()), "/")));
        // The close is expected as format_number2 with 4 digits, the same formatting used for the
        // ruler below.
        assertTrue(bubble, bubble.contains("Close: " + ISCharts.getInstance().format_number2(bar.get_close(), 4, false)));

        // the crosshair ruler: off the bar it shows the date and the price under the mouse
        if (!ISCharts.test_flag(16777216)) ChartToolsHarness.click("toggle_crosshair");
        // Five percent above the bar's high is off the bar, so the last line shows the price under
        // the mouse.
        int ry = ChartToolsHarness.y(bar.get_high() * 1.05);
        ChartToolsHarness.mouse(MouseEvent.MOUSE_MOVED, ChartToolsHarness.x(i), ry);
        String ruler = AppHarness.onEdt(() -> String.join("\n", chart.m_popup.m_labels));
        assertTrue(ruler, ruler.endsWith("\n" + ISCharts.getInstance().format_number2(ChartFrame.screen_to_logical_y(ry), 4, false)));
        // Each pair names a toggle button and the flag it flips; waiting for the flag to differ
        // works whether it started on or off.
        for (String[] t : new String[][] {{"toggle_crosshair", "16777216"}, {"show_grid_button", "48"}}) {
            boolean on = ISCharts.test_flag(Integer.parseInt(t[1]));
            ChartToolsHarness.click(t[0]);
            AppHarness.waitFor(t[0], () -> ISCharts.test_flag(Integer.parseInt(t[1])) != on);
        }

        int linear = ChartToolsHarness.yAt(0.25);
        int hints = ISCharts.m_logscale_usage_count;
        ChartToolsHarness.click("logscale_button");
        // The log-scale hint appears only while the usage count is below 6.
        if (hints < 6) AppHarness.press("log-scale charts will be skewed", "OK");
        AppHarness.waitFor("log scale", () -> ISCharts.test_flag(33554432));
        // Under log scale, the price a quarter of the way up the range must map to a different
        // screen y than it did on the linear scale.
        assertNotEquals(linear, ChartToolsHarness.y(AppHarness.onEdt(() -> ChartFrame.m_logical_origin_y + ChartFrame.m_logical_extends_h * 0.25)));
        ChartToolsHarness.click("logscale_button");
        AppHarness.waitFor("linear scale", () -> !ISCharts.test_flag(33554432));

        int priceHeight = AppHarness.onEdt(() -> ChartFrame.m_screen_extends_height);
        ChartToolsHarness.click("toggle_indicator_button");
        // The first toggle must shrink the price pane's screen height, and the second must restore
        // it exactly.
        AppHarness.waitFor("the price pane to take the panes' room", () -> ChartFrame.m_screen_extends_height < priceHeight);
        ChartToolsHarness.click("toggle_indicator_button");
        AppHarness.waitFor("the panes back", () -> ChartFrame.m_screen_extends_height == priceHeight);

        int width = AppHarness.onEdt(() -> ChartFrame.m_width);
        AppHarness.onEdt(() -> chart.setSize(chart.getWidth() + 120, chart.getHeight()));
        // Widening the frame by 120 pixels must widen ChartFrame.m_width by the same amount.
        AppHarness.waitFor("the chart to follow the new size", () -> ChartFrame.m_width == width + 120);
    }

    @Test
    public void shareWritesAWatermarkedPngWhereTheChooserSays() throws Exception {
        ChartToolsHarness.open("AAPL");
        File dir = new File(System.getProperty("user.home"), "export");
        dir.mkdirs();
        File png = new File(dir, "chart.png");
        // Any earlier chart.png is deleted so that the image read below comes from this save.
        png.delete();
        ChartToolsHarness.click("share_button");
        AppHarness.dialog("Save");
        // The name is given without an extension, and the message expects chart.png, so the save
        // adds ".png".
        AppHarness.chooseFile(new File(dir, "chart"));
        AppHarness.press("Chart screenshot saved to " + png.getAbsolutePath(), "OK");

        BufferedImage img = ImageIO.read(png);
        assertEquals(ChartFrame.m_width, img.getWidth());
        // The search strip is the logo's width, ending 5 pixels left of the right axis margin,
        // across rows 15 to 32.
        int right = ChartFrame.m_width - ChartFrame.axis_right_margin - 5, left = right - ChartFrame.m_logo_str_width, mark = 0;
        for (int x = left; x < right; x++)
            for (int y = 15; y < 33; y++) if ((img.getRGB(x, y) & 0xffffff) == (ChartFrame.warning_text_label_color.getRGB() & 0xffffff)) mark++;
        assertTrue("watermark pixels: " + mark, mark > 30);
    }
}
