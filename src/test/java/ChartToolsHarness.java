import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Test helper for the chart window's tools: opens a chart from the portfolio and drives its panel and toolbar. */
final class ChartToolsHarness {
    static ChartFrame chart;

    /** Starts the program with the sample portfolio (AAPL, SPY, TSLA) and opens the symbol's chart. */
    static ChartFrame open(String symbol) throws Exception {
        ISCharts app = AppHarness.start("Sample Portfolio");
        AppHarness.waitFor("the portfolio rows", () -> ISCharts.quote_table.getRowCount() >= 3);
        AppHarness.openChart(symbol);
        chart = app.m_chart_frame;
        settle();
        return chart;
    }

    /** Waits until the chart's workers are done, its spinner is hidden and it has drawn its data. */
    static void settle() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        for (int stable = 0; stable < 3; ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the chart did not settle; showing: " + showing() + " " + AppHarness.onEdt(() -> chart.isShowing() + " " + ChartFrame.m_initialized
                + " " + chart.chart_worker + " " + chart.generate_worker + " " + chart.scan_candlestick_worker + " " + spinnerShowing()));
            Thread.sleep(300);
            boolean idle = AppHarness.onEdt(() -> chart.isShowing() && ChartFrame.m_initialized
                && (chart.chart_worker == null || chart.chart_worker.isDone())
                && (chart.generate_worker == null || chart.generate_worker.isDone())
                && (chart.scan_candlestick_worker == null || chart.scan_candlestick_worker.isDone())
                && !spinnerShowing());
            stable = idle ? stable + 1 : 0;
        }
    }

    static String showing() throws Exception {
        return AppHarness.onEdt(() -> {
            StringBuilder sb = new StringBuilder();
            for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) sb.append('[').append(AppHarness.text(w).trim()).append(']');
            return sb.toString();
        });
    }

    static boolean spinnerShowing() {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && w.getOwner() == chart && AppHarness.text(w).contains("Cancel")) return true;
        return false;
    }

    /** Clicks the toolbar or header button with this action command later on the event thread (it may open a modal dialog). */
    static void click(String cmd) throws Exception {
        AppHarness.clickByCommand(chart.getContentPane(), cmd);
    }

    /** Sends a mouse event of the given id to the chart panel, as the window's listeners receive it. */
    static void mouse(int id, int x, int y) throws Exception {
        SwingUtilities.invokeLater(() -> {
            Component p = chart.m_chart_panel;
            int button = id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
            int mods = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0;
            p.dispatchEvent(new MouseEvent(p, id, System.currentTimeMillis(), mods, x, y, 1, false, button));
        });
        AppHarness.onEdt(() -> { });
    }

    /** Press at (x1,y1), drag in steps to (x2,y2), release there. */
    static void drag(int x1, int y1, int x2, int y2) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, x1, y1);
        for (int i = 1; i <= 5; i++) mouse(MouseEvent.MOUSE_DRAGGED, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
        mouse(MouseEvent.MOUSE_RELEASED, x2, y2);
    }

    /** Screen y of a price, and screen x of a bar index, as the chart maps them. */
    static int y(double price) throws Exception { return AppHarness.onEdt(() -> ChartFrame.logical_to_screen_y((float) price)); }

    static int x(int index) throws Exception {
        return AppHarness.onEdt(() -> ChartFrame.logical_index_to_x_right(index) - ChartFrame.m_bar_width / 2);
    }

    /** Index of the last bar on screen. */
    static int end() throws Exception { return AppHarness.onEdt(() -> ChartFrame.m_end_index); }

    /** Screen y at this fraction of the price axis (0 bottom, 1 top). */
    static int yAt(double f) throws Exception {
        return y(AppHarness.onEdt(() -> ChartFrame.m_logical_origin_y + ChartFrame.m_logical_extends_h * f));
    }

    /** Arms the line tool (answering its hint while shown) and drags a line; returns its middle point. */
    static int[] drawLine(int fromBack, int toBack, double f1, double f2) throws Exception {
        int hints = ISCharts.m_draw_trendlines_usage_count;
        click("draw_line_button");
        if (hints < 10) AppHarness.press("drag from start to finish", "OK");
        else AppHarness.onEdt(() -> { });
        int x1 = x(end() - fromBack), y1 = yAt(f1), x2 = x(end() - toBack), y2 = yAt(f2);
        drag(x1, y1, x2, y2);
        return new int[] {(x1 + x2) / 2, (y1 + y2) / 2};
    }

    /** Types text into the showing input dialog that says `part` and presses OK. */
    static void input(String part, String text) throws Exception {
        JDialog d = AppHarness.dialog(part);
        AppHarness.onEdt(() -> { AppHarness.find(d, javax.swing.JTextField.class, t -> true).setText(text); });
        AppHarness.press(part, "OK");
    }

    /** Picks a timeframe in the chart's duration combo ("5min Bar" = 1, "6 Months" = 10) and waits for the chart. */
    static void duration(int index) throws Exception {
        AppHarness.onEdt(() -> chart.duration_combo.setSelectedIndex(index));
        settle();
    }

    /** Chooses the primary indicator on the Settings tab and presses Apply, which redraws the chart. */
    static void indicator(String name) throws Exception {
        AppHarness.onEdt(() -> {
            Container settings = (Container) ISCharts.m_tabbedPane.getComponentAt(ISCharts.m_tabbedPane.indexOfTab("Settings"));
            javax.swing.JComboBox<?> combo = AppHarness.find(settings, javax.swing.JComboBox.class, c -> c.getActionCommand().equals("indicator_combo"));
            for (int i = 0; i < combo.getItemCount(); i++) if (name.equals(combo.getItemAt(i))) combo.setSelectedIndex(i);
            AppHarness.button(settings, "Apply").doClick();
        });
        settle();
    }
}
