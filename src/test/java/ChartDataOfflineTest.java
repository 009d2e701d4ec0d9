/*
 * Builds a daily data file for MSFT in the program's public storage folder, switches to offline
 * mode and opens the chart from it, then checks the bar count, the last open and that down candles
 * were painted. setOffline is shared with the offline intraday test; it must run after the program
 * has started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import org.junit.BeforeClass;
import org.junit.Test;

/** Offline mode: a daily chart from a .bdf cached on disk (built here) is read and painted. */
public class ChartDataOfflineTest {
    static final int BARS = 120;

    @BeforeClass
    public static void startProgram() throws Exception {
        ChartDataSupport.start();
        ChartDataSupport.add("MSFT");
    }

    /**
     * Flag 2 set means offline; returning early matters because the action toggles the mode rather
     * than setting it.
     */
    static void setOffline(boolean offline) throws Exception {
        if (ISCharts.test_flag(2) == offline) return;
        ChartDataSupport.actionLater("toggle_offline_mode");
        if (offline) AppHarness.press("In offline mode", "OK");
        AppHarness.waitFor("the mode", () -> ISCharts.test_flag(2) == offline);
    }

    /** msft.Y-M-D.bdf: 26-byte little-endian records (y, m, d, open, close, low, high, volume), up and down days in turn. */
    static void writeBdf() throws Exception {
        // Walks back from yesterday, skipping weekends, and fills days from the end, so days runs
        // oldest first.
        LocalDate d = LocalDate.now().minusDays(1);
        LocalDate[] days = new LocalDate[BARS];
        for (int i = BARS - 1; i >= 0; d = d.minusDays(1))
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) days[i--] = d;
        // 26 bytes per record: three shorts (6), four floats (16) and one int (4).
        ByteBuffer b = ByteBuffer.allocate(26 * BARS).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < BARS; i++) {
            // base cycles through 100 to 109; even bars rise from base to base + 2, odd bars fall
            // from base + 2 to base.
            float base = 100 + (i % 10), open = i % 2 == 0 ? base : base + 2, close = i % 2 == 0 ? base + 2 : base;
            b.putShort((short) days[i].getYear()).putShort((short) days[i].getMonthValue()).putShort((short) days[i].getDayOfMonth());
            b.putFloat(open).putFloat(close).putFloat(base - 1).putFloat(base + 3).putInt(1000000 + i);
        }
        LocalDate last = days[BARS - 1];
        // The name carries the last bar's date with month and day unpadded.
        Files.write(new File(ISCharts.m_public_storage_dir, "msft." + last.getYear() + "-" + last.getMonthValue() + "-" + last.getDayOfMonth() + ".bdf").toPath(), b.array());
    }

    @Test
    public void cachedDailyChartOpensOfflineAndPaintsItsCandles() throws Exception {
        // Clears earlier msft files so only the one built here is left.
        for (File f : new File(ISCharts.m_public_storage_dir).listFiles()) if (f.getName().startsWith("msft.")) f.delete();
        writeBdf();
        setOffline(true);
        ISCharts.m_duration_index = 10;   // "6 Months", shown by the combo when the chart opens
        ChartDataSupport.open("MSFT");
        assertEquals(BARS, QDataContainer.s_price_list.length);
        // The last bar is index 119, odd, so its open is base + 2 = 100 + 9 + 2 = 111.
        assertEquals(100 + (BARS - 1) % 10 + 2, QDataContainer.s_price_list[BARS - 1].m_open, 1e-6);
        assertTrue("down candles painted", ChartDataSupport.pixels(ChartFrame.paper_white_down_candle_color) > 100);
    }
}
