import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import javax.swing.SwingUtilities;

/** Test helper for the chart-window loading tests: adds symbols through the portfolio and opens their charts. */
final class ChartDataSupport {
    static ISCharts app;

    /** Starts the program on a fresh home; automatic trendlines (a user setting) off, they belong to other tests. */
    static ISCharts start() throws Exception {
        app = AppHarness.start("Create New");
        AppHarness.onEdt(() -> ISCharts.clear_flag(65536));
        return app;
    }

    static ChartFrame frame() { return app.m_chart_frame; }

    /** Types the symbol into the portfolio field and presses Go, then waits for its quoted row. */
    static void add(String symbol) throws Exception {
        AppHarness.typeCommand(symbol);
        AppHarness.waitFor("a quoted row for " + symbol, () -> ISCharts.stock_info_list.stream()
            .anyMatch(s -> s.m_symbol.equalsIgnoreCase(symbol) && s.m_last_trade_price > 0));
    }

    /** Selects the symbol's portfolio row and presses Enter on it (the table's "OpenChart" key binding), then waits for the chart. */
    static void open(String symbol) throws Exception {
        AppHarness.waitFor("the row of " + symbol, () -> AppHarness.portfolioRow(symbol) >= 0);
        AppHarness.onEdt(() -> { if (app.m_chart_frame != null) frame().chart_worker = null; });
        AppHarness.openChart(symbol);
        awaitChart();
    }

    /** Waits until a new chart worker has finished and its last message has been handled on the event thread. */
    static void awaitChart() throws Exception {
        AppHarness.waitFor("the chart worker", () -> frame().chart_worker != null && frame().chart_worker.isDone());
        Thread.sleep(300);
        AppHarness.onEdt(() -> { });
    }

    /** Runs the chart window's action listener for a command, as its button or combo does, and waits for it. */
    static void action(String command) throws Exception {
        AppHarness.onEdt(() -> runAction(command));
    }

    /** Runs the action listener later on the event thread (its handler may open a modal dialog). */
    static void actionLater(String command) {
        SwingUtilities.invokeLater(() -> runAction(command));
    }

    /** Runs the chart window's action listener for a command on this thread (the event thread). */
    static void runAction(String command) {
        frame().new MyActionListener().actionPerformed(new ActionEvent(frame(), ActionEvent.ACTION_PERFORMED, command));
    }

    /** Chooses a duration in the chart's combo (its listener reloads the chart) and waits for the chart. */
    static void duration(String label) throws Exception {
        // A finished worker of the previous load must not count as this one.
        AppHarness.onEdt(() -> { frame().chart_worker = null; frame().duration_combo.setSelectedItem(label); });
        awaitChart();
    }

    /** Pixels of the given colour in the chart painted to a buffer. */
    static int pixels(Color c) throws Exception {
        BufferedImage img = AppHarness.onEdt(() -> (BufferedImage) frame().paint_chartframe_to_buffer());
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                if ((img.getRGB(x, y) & 0xffffff) == (c.getRGB() & 0xffffff)) n++;
        return n;
    }
}
