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
    }

    /** Seconds between the starts of the last two intraday bars. */
    static long lastStep() {
        QBarData[] l = QDataContainer.s_intraday_list;
        return (l[l.length - 1].get_time_val() - l[l.length - 2].get_time_val()) / 1000;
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
    public void tradierAndAlphaVantageSendBarsOfTheInterval() throws Exception {
        // Settings "Refresh Tradier Tokens" leaves IEX for the default feed; the portfolio refresh then picks a sandbox token
        AppHarness.onEdt(() -> AppHarness.button(ISCharts.m_main_frame, "Refresh Tradier Tokens").doClick());
        assertEquals(0, ISCharts.m_market_data_source);
        // (a fresh home has no token pool yet: the program's typed command fetches one)
        AppHarness.typeCommand("force market data source update!");
        AppHarness.onEdt(() -> ChartDataSupport.app.select_sandbox_tokens());
        try {
            ChartDataSupport.open("AAPL");
            ChartDataSupport.duration("5min Bar");
            assertTrue(QDataContainer.s_intraday_list != null && QDataContainer.s_intraday_list.length > 30);
            assertEquals(300, lastStep());
            ChartDataSupport.duration("15min Bar");
            assertEquals(900, lastStep());
            ChartDataSupport.open("EURUSD");
            ChartDataSupport.duration("1min Bar");
            assertTrue(QDataContainer.s_intraday_list != null && QDataContainer.s_intraday_list.length > 30);
            assertEquals(60, lastStep());
        } finally {
            ISCharts.m_market_data_source = 2;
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
