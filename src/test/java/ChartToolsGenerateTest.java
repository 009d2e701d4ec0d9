/*
 * Checks the lines and labels the chart generates on AAPL. Trendlines are downloaded on daily
 * charts and computed locally on intraday ones. TR support and resistance levels need package
 * flags and a DeMark indicator, and earnings-date labels appear only on daily charts. Each test
 * overwrites the flags in ISCharts.m_activated_flags, or changes the timeframe or indicator, and
 * restores them in finally.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Lines and labels the chart generates: trendlines (server and local), TR S/R lines, earnings dates. */
public class ChartToolsGenerateTest {
    /**
     * One token per line, with the style code directly followed by the flags, so style 6 with
     * flags 1 reads as 61.
     */
    static String styles() {
        StringBuilder sb = new StringBuilder();
        for (Object l : QLinesContainer.m_lines_vector) sb.append(((QLineData) l).m_style_code).append(((QLineData) l).m_flags).append(' ');
        return sb.toString();
    }

    static void generate(String which) throws Exception {
        ChartToolsHarness.click("generate_lines_button");
        AppHarness.press("Which lines do you want to generate?", which);
    }

    @Test
    public void trendlinesComeFromTheServerOnDailyAndAreComputedOnIntraday() throws Exception {
        ChartToolsHarness.open("AAPL");
        ChartToolsHarness.click("broom_button");
        AppHarness.press("Which set of trendlines", "All");
        File temp = new File(ISCharts.m_public_storage_dir, "temp.ovl");
        // Deleted so that its reappearance shows the daily trendlines were downloaded into
        // temp.ovl.
        temp.delete();
        generate("Trendlines");
        // settle waits for the generate worker as well as the chart worker, so the lines are in
        // place before they are read.
        ChartToolsHarness.settle();
        // resistance (red, top based) and support (green) for the last 60 and 250 days
        assertEquals("61 70 61 70 ", AppHarness.onEdt(ChartToolsGenerateTest::styles));
        assertTrue(temp.isFile());
        assertTrue(AppHarness.onEdt(() -> ChartToolsHarness.chart.m_trendlines.size()) > 0);

        ChartToolsHarness.duration(1);   // 5min bars
        try {
            int before = AppHarness.onEdt(() -> QLinesContainer.m_lines_vector.size());
            temp.delete();
            generate("Trendlines");
            ChartToolsHarness.settle();
            assertTrue(AppHarness.onEdt(() -> QLinesContainer.m_lines_vector.size()) > before);
            // The 5min chart computes its lines without writing temp.ovl.
            assertTrue(!temp.exists());   // nothing downloaded
        } finally {
            ChartToolsHarness.duration(10);
        }
    }

    @Test
    public void trSrLinesNeedTheTdPackageAndADeMarkIndicator() throws Exception {
        ChartToolsHarness.open("AAPL");
        ChartToolsHarness.indicator("TR/TD & Exhaustion");
        generate("TR S/R lines");
        // With the program's own flags the request must end at the message naming the required
        // package.
        AppHarness.gate("You need TD / TR or Master Trader Package");

        int flags = ISCharts.m_activated_flags;
        // Bits 2 and 32 together pass the TR S/R check that failed above.
        ISCharts.m_activated_flags = 2 | 32;
        try {
            QLinesContainer.m_annotates.clear();
            generate("TR S/R lines");
            // Type-7 annotations appear once the levels are computed, and their type-101 labels
            // read like R:123.4 or S:98.7.
            AppHarness.waitFor("TR support/resistance levels", () -> QLinesContainer.m_annotates.stream().anyMatch(a -> a.m_type == 7));
            assertTrue(AppHarness.onEdt(() -> QLinesContainer.m_annotates.stream().anyMatch(a -> a.m_type == 101 && a.m_text.matches("[RS]:[0-9.]+"))));
        } finally {
            ISCharts.m_activated_flags = flags;
            ChartToolsHarness.indicator("MACD");
        }
    }

    @Test
    public void earningsDatesAreMarkedOnDailyChartsOnly() throws Exception {
        ChartToolsHarness.open("AAPL");
        ChartToolsHarness.click("earnings_button");
        AppHarness.gate("Earnings Canlendar");

        int flags = ISCharts.m_activated_flags;
        // A value of 60 lets the earnings button through the gate it hit above.
        ISCharts.m_activated_flags = 60;
        try {
            ChartToolsHarness.click("earnings_button");
            AppHarness.waitFor("E labels", () -> QLinesContainer.m_annotates.stream().anyMatch(a -> "E".equals(a.m_text)));
            List<Integer> at = AppHarness.onEdt(() -> {
                List<Integer> l = new ArrayList<>();
                for (AnnotateView a : QLinesContainer.m_annotates) if ("E".equals(a.m_text)) {
                    l.add(a.m_left_index);
                    // Each E label is placed 1.5% above the high of its bar.
                    assertEquals(QDataContainer.s_price_list[a.m_left_index].get_high() * 1.015, a.m_low_price, 0.01);
                }
                return l;
            });
            assertTrue(at.toString(), at.size() >= 11);   // about three years of quarters
            // Consecutive labels must be 56 to 69 bars apart, roughly one quarter of trading days.
            for (int i = 1; i < at.size(); i++) assertTrue(at.toString(), at.get(i) - at.get(i - 1) > 55 && at.get(i) - at.get(i - 1) < 70);

            ChartToolsHarness.duration(1);
            ChartToolsHarness.click("earnings_button");
            AppHarness.press("Earnings Calendar must be show in daily timeframe", "OK");
        } finally {
            ISCharts.m_activated_flags = flags;
            ChartToolsHarness.duration(10);
        }
    }
}
