import static org.junit.Assert.assertFalse;

import javax.swing.SwingUtilities;
import org.junit.Test;

/** Offline mode: an intraday duration is refused with its message, which offers online mode. */
public class ChartDataOfflineIntradayTest {
    @Test
    public void intradayOfflineOffersOnlineMode() throws Exception {
        ChartDataSupport.start();
        ChartDataSupport.add("IBM");
        ChartDataSupport.open("IBM");
        ChartDataOfflineTest.setOffline(true);
        SwingUtilities.invokeLater(() -> ChartDataSupport.frame().duration_combo.setSelectedItem("1min Bar"));
        AppHarness.press("Cannot update intraday chart in Offline Mode", "Yes");
        assertFalse(ISCharts.test_flag(2));
    }
}
