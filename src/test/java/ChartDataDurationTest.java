import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The duration combo: minute bars from IEX, Tradier and Alpha Vantage, and the ranges cut from the daily data. */
public class ChartDataDurationTest {
    @BeforeClass
    public static void startProgram() throws Exception {
        ChartDataSupport.start();
        // No automatic streaming: its updates would move the last bars while they are measured
        AppHarness.onEdt(() -> ISCharts.m_server_flags &= ~ISCharts.AUTO_INTRADAY_STREAMING);
        ChartDataSupport.add("AAPL");
        ChartDataSupport.add("EURUSD");
        ChartDataSupport.add("BTCUSD");
    }

    /** Seconds between the starts of the last two intraday bars. */
    static long lastStep() {
        QBarData[] l = QDataContainer.s_intraday_list;
        return (l[l.length - 1].get_time_val() - l[l.length - 2].get_time_val()) / 1000;
    }

    /** Chooses each duration and waits for the chart to draw bars of its size (minutes between the last two), more than 20 of them. */
    static void shows(String[] labels, int... minutes) throws Exception {
        for (int i = 0; i < labels.length; i++) {
            ChartDataSupport.duration(labels[i]);
            long size = minutes[i];
            AppHarness.waitFor(labels[i] + " bars of " + size + " minutes", () -> {
                QBarData[] l = QDataContainer.s_compressed_list;
                return l != null && l.length > 1 && Math.round((l[l.length - 1].get_time_val() - l[l.length - 2].get_time_val()) / 60000.0) == size;
            });
            assertTrue(labels[i], QDataContainer.s_compressed_list.length > 20);
        }
    }

    @Test
    public void iexMinuteBarsAreCompressedPerDuration() throws Exception {
        ISCharts.m_market_data_source = 2;
        ChartDataSupport.open("AAPL");
        String[] labels = {"1min Bar", "5min Bar", "15min Bar", "1hour Bar"};
        int[] ratios = {1, 5, 15, 60};
        for (int i = 0; i < labels.length; i++) {
            ChartDataSupport.duration(labels[i]);
            assertTrue(labels[i], QDataContainer.s_intraday_list != null && QDataContainer.s_intraday_list.length > 30);
            assertEquals(labels[i] + " from IEX minute bars", 60, lastStep());
            assertEquals(labels[i], ratios[i], ChartFrame.m_compression_ratio);
            if (i == 0) assertTrue("painted", ChartDataSupport.pixels(ChartFrame.paper_white_down_candle_color) > 20);
        }
    }

    @Test
    public void tradierAndAlphaVantageBarsComeOutAtTheChosenSize() throws Exception {
        // Settings "Refresh Tradier Tokens" leaves IEX for the default feed; the portfolio refresh then picks a sandbox token
        AppHarness.onEdt(() -> AppHarness.button(ISCharts.m_main_frame, "Refresh Tradier Tokens").doClick());
        assertEquals(0, ISCharts.m_market_data_source);
        // (a fresh home has no token pool yet: the program's typed command fetches one)
        AppHarness.typeCommand("force market data source update!");
        AppHarness.onEdt(() -> ChartDataSupport.app.select_sandbox_tokens());
        // a subscriber: so many intraday loads would use up a new user's trial
        int flags = ISCharts.m_activated_flags;
        ISCharts.m_activated_flags = 4;
        try {
            ChartDataSupport.open("AAPL");
            shows(new String[] {"5min Bar", "15min Bar", "1hour Bar"}, 5, 15, 60);
            ChartDataSupport.open("EURUSD");
            shows(new String[] {"1min Bar", "5min Bar", "1hour Bar"}, 1, 5, 60);
            ChartDataSupport.open("BTCUSD");
            shows(new String[] {"1min Bar", "1hour Bar"}, 1, 60);
        } finally {
            ISCharts.m_market_data_source = 2;
            ISCharts.m_activated_flags = flags;
        }
    }

    @Test
    public void dailyDurationsShowTheirRange() throws Exception {
        ChartDataSupport.open("AAPL");
        ChartDataSupport.duration("Weekly");
        assertEquals(5, ChartFrame.m_compression_ratio);
        String[] labels = {"1 Month", "1 Year", "5 Years"};
        int[][] bars = {{18, 24}, {240, 265}, {700, 800}};
        for (int i = 0; i < labels.length; i++) {
            ChartDataSupport.duration(labels[i]);
            int shown = Math.min(ChartFrame.m_end_index, QDataContainer.s_price_list.length - 1) - Math.max(0, ChartFrame.m_start_index);
            assertTrue(labels[i] + ": " + shown, shown >= bars[i][0] && shown <= bars[i][1]);
        }
        ChartDataSupport.duration("Maximum");
        assertEquals(0, ChartFrame.m_start_index);
        assertTrue(ChartDataSupport.pixels(ChartFrame.paper_white_down_candle_color) > 100);
    }
}
