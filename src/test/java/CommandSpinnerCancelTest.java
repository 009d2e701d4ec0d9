import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import org.junit.Test;

/** The loading spinner's Cancel stops the worker whose spinner is showing, not the first one ever shown. */
public class CommandSpinnerCancelTest {
    /** Waits for the spinner, presses its Cancel and waits for it to close. */
    static void cancel(JDialog[] spinner) throws Exception {
        AppHarness.waitFor("the spinner", () -> spinner[0] != null && spinner[0].isShowing());
        MenuSupport.click(AppHarness.onEdt(() -> AppHarness.button(spinner[0], "Cancel")));
        AppHarness.waitFor("the spinner to close", () -> !spinner[0].isShowing());
    }

    static boolean cancelled(SwingWorker<?, ?> w) {
        return w != null && w.isCancelled();
    }

    @Test
    public void cancelStopsTheShowingJobInTheMainWindowAndTheChartWindow() throws Exception {
        ISCharts app = ChartDataSupport.start();   // no automatic trendlines after a chart load
        AppHarness.typeCommand("AAPL");            // the first spinner ever: "symbol"
        AppHarness.waitFor("the AAPL row, its spinner closed", () -> ISCharts.stock_info_list.stream().anyMatch(s -> s.m_last_trade_price > 0)
            && !app.spinner_dlg.isShowing());

        // main window: the portfolio refresh ("list") while its requests hang
        try (AutoCloseable hang = MenuSupport.hangRequests()) {
            MenuSupport.click(AppHarness.field(AppHarness.app, "refresh_button"));
            cancel(new JDialog[] {app.spinner_dlg});
            assertTrue(cancelled(app.list_quote_worker));
            assertFalse(cancelled(app.quote_worker));
        }

        // chart window: the first spinner is the chart load ("chart"), then trendline generation
        ChartFrame chart = app.m_chart_frame;
        AppHarness.onEdt(() -> {
            JTable t = ISCharts.quote_table;
            t.setRowSelectionInterval(0, 0);
            t.getActionMap().get("OpenChart").actionPerformed(new ActionEvent(t, ActionEvent.ACTION_PERFORMED, "OpenChart"));
        });
        AppHarness.waitFor("the chart", () -> chart.chart_worker != null && chart.chart_worker.isDone());
        Thread.sleep(300);
        try (AutoCloseable hang = MenuSupport.hangRequests()) {
            javax.swing.SwingUtilities.invokeLater(() -> chart.new MyActionListener().actionPerformed(
                new ActionEvent(chart, ActionEvent.ACTION_PERFORMED, "generate_lines_button")));
            AppHarness.press("Which lines do you want to generate?", "Trendlines");
            cancel(new JDialog[] {chart.spinner_dlg});
            assertTrue(cancelled(chart.generate_worker));
            assertFalse(cancelled(chart.chart_worker));
        }
    }
}
