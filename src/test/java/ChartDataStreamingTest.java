import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** IEX quote streaming on an intraday chart: auto-start, price box and last bar, stop and play, and when it is refused. */
public class ChartDataStreamingTest {
    @BeforeClass
    public static void startProgram() throws Exception {
        StubIex.sseEvents = 6;
        StubIex.sseIntervalMs = 300;
        ChartDataSupport.start();
        ChartDataSupport.add("AAPL");
        ChartDataSupport.open("AAPL");
    }

    static long streams() {
        return StubServer.requests.stream().filter(r -> r.toLowerCase().contains("/stocksusnoutp1second?symbols=aapl")).count();
    }

    /** Presses a chart toolbar button whose handler ends in a message box, and answers it. */
    static void pressAndAnswer(String command, String message) throws Exception {
        ChartDataSupport.actionLater(command);
        AppHarness.press(message, "OK");
    }

    @Test
    public void intradayChartStreamsIntoItsLastBarUntilStopped() throws Exception {
        ChartFrame f = ChartDataSupport.frame();
        long before = streams();
        ChartDataSupport.duration("1min Bar");
        // server flag 8 (on by default) starts the stream when the intraday chart is done
        assertNotNull("auto-started", AppHarness.onEdt(() -> f.streaming_worker));
        AppHarness.waitFor("a streamed quote in the price box", () -> f.m_streaming_popup.m_labels != null);
        String box = AppHarness.onEdt(() -> String.join("\n", f.m_streaming_popup.m_labels));
        assertTrue(box, box.startsWith("$") && box.contains("Bid: ") && box.contains("Ask: "));
        double price = Double.parseDouble(box.substring(1, box.indexOf(' ')));
        QBarData[] l = QDataContainer.s_intraday_list;
        assertEquals("the last bar closes at the streamed price", price, AppHarness.onEdt(() -> l[f.m_last_index].m_close), 1e-9);
        assertTrue(l[f.m_last_index].m_high >= price && l[f.m_last_index].m_low <= price);
        assertEquals(before + 1, streams());

        pressAndAnswer("stop_button", "Data Streaming Stopped");
        assertNull(AppHarness.onEdt(() -> f.streaming_worker));
        assertNull("the price box is gone", AppHarness.onEdt(() -> f.m_streaming_popup.m_labels));
        pressAndAnswer("play_button", "Data Streaming Started");
        assertNotNull(AppHarness.onEdt(() -> f.streaming_worker));
        AppHarness.waitFor("a second stream", () -> streams() == before + 2);
        pressAndAnswer("stop_button", "Data Streaming Stopped");
        // a daily chart after the stream was stopped: late events must not break it
        ChartDataSupport.duration("Daily");
        Thread.sleep(1000);
        assertTrue(ChartDataSupport.pixels(ChartFrame.paper_white_down_candle_color) > 100);
    }

    @Test
    public void streamingIsRefusedOffIntradayAndWithoutPermission() throws Exception {
        ChartFrame f = ChartDataSupport.frame();
        ChartDataSupport.duration("Daily");
        pressAndAnswer("play_button", "Data Streaming can only be applied to intraday timeframe!");
        int flags = ISCharts.m_server_flags;
        try {
            ISCharts.m_server_flags &= ~8;   // the server's AUTO_INTRADAY_STREAMING off
            long before = streams();
            ChartDataSupport.duration("5min Bar");
            assertNull("no auto-start", AppHarness.onEdt(() -> f.streaming_worker));
            assertEquals(before, streams());
            ISCharts.m_server_flags &= ~1;   // nor IEX data for a trial user
            pressAndAnswer("play_button", "You need Master Trader subscription for data streaming!");
            assertNull(AppHarness.onEdt(() -> f.streaming_worker));
        } finally {
            ISCharts.m_server_flags = flags;
        }
    }
}
