import javax.swing.JTextField;
import org.junit.Test;

/** Settings' auto-refresh interval: after Apply the portfolio quotes and the showing chart refresh by themselves. */
public class PortfolioAutoRefreshTest {
    @Test
    public void applyingAnIntervalRefreshesQuotesAndTheShowingChart() throws Exception {
        ChartDataSupport.start();
        ChartDataSupport.add("AAPL");
        ChartDataSupport.open("AAPL");
        // 5 s is raised to the minimum of 10 s; Apply redraws the open chart
        AppHarness.onEdt(() -> ChartDataSettingsTest.after("Auto-refresh interval (sec): ", JTextField.class).setText("5"));
        ChartDataSettingsTest.apply();
        Object applied = ChartDataSupport.frame().chart_worker;
        AppHarness.stub.requests.clear();
        AppHarness.waitFor("a timed quote refresh and chart reload", () -> !AppHarness.requests("market/batch?symbols=aapl").isEmpty()
            && ChartDataSupport.frame().chart_worker != applied);
    }
}
