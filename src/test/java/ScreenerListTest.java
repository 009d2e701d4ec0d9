import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import org.junit.Test;

/** Screeners tab: the list of the newest day with its counts, the market filter, the day buttons, refresh and Factory Reset. */
public class ScreenerListTest {
    /** The count column the table should show for a market index, from the summary file the program loaded. */
    static List<String> expected(int market) throws Exception {
        List<String> out = new ArrayList<>();
        String category = "";
        for (String line : ScreenerSupport.lines(new File(ISCharts.m_current_screen_data_path).getName())) {
            if (line.startsWith("<")) {
                String[] h = line.substring(1, line.indexOf('>')).split("\\|\\|");
                if (!h[1].equals(category)) out.add("=== " + h[1] + " ===|");
                category = h[1];
                out.add(h[3] + "|");
            } else out.set(out.size() - 1, out.get(out.size() - 1) + line.split(",")[market]);
        }
        return out;
    }

    static String dateLabel() throws Exception {
        JLabel label = AppHarness.field(ScreenerSupport.app(), "screener_date_label");
        return AppHarness.onEdt(label::getText);
    }

    static void awaitDay(String day) throws Exception {
        AppHarness.waitFor("the screener of " + day, () -> new File(ISCharts.m_current_screen_data_path).getName().equals(day + ".sum"));
        ScreenerSupport.idle();
    }

    @Test
    public void listOfTheNewestDayWithMarketsAndDayButtons() throws Exception {
        AppHarness.start("Create New");
        ISCharts.m_activated_flags = 60;
        List<String> days = new ArrayList<>();
        for (java.time.LocalDate d : StubScreens.days()) days.add(StubScreens.ymd8(d));
        JTable table = AppHarness.table(ISCharts.m_tab_screeners);

        ScreenerSupport.tab(1);
        awaitDay(days.get(0));
        assertEquals(days.get(0), dateLabel());
        assertEquals(expected(ISCharts.m_market_index), ScreenerSupport.rows(table));
        assertTrue(ScreenerSupport.rows(table).contains("=== Trendlines ==="  + "|"));

        // every market of the filter, "Other" (index 20) included; "Watchlist" is refused and keeps the market
        JComboBox<?> market = ScreenerSupport.combo(ISCharts.m_tab_screeners, "market_combo");
        for (int m = 1; m <= 20; m++) {
            int index = m;
            javax.swing.SwingUtilities.invokeLater(() -> market.setSelectedIndex(index));
            if (m == 19) {
                AppHarness.press("Watchlist filtering is only supported in Custom Screener!", "OK");
                assertEquals(18, ISCharts.m_market_index);
                continue;
            }
            assertEquals("market " + m, expected(m), ScreenerSupport.rows(table));
            assertEquals(m, ISCharts.m_market_index);
        }
        javax.swing.SwingUtilities.invokeLater(() -> market.setSelectedIndex(0));

        // "-" goes one trading day back, "+" forward again, and not past the newest day
        ScreenerSupport.click("prev_day_button");
        awaitDay(days.get(1));
        assertEquals(days.get(1), dateLabel());
        assertEquals(expected(0), ScreenerSupport.rows(table));
        ScreenerSupport.click("next_day_button");
        awaitDay(days.get(0));
        ScreenerSupport.click("next_day_button");
        AppHarness.press("Most recent day data reached!", "OK");

        // refresh asks the server again and downloads the file anew
        new File(ISCharts.m_current_screen_data_path).delete();
        AppHarness.stub.requests.clear();
        ScreenerSupport.click("refresh_screener_button");
        AppHarness.waitFor("the summary downloaded again", () -> new File(ISCharts.m_current_screen_data_path).isFile());
        ScreenerSupport.idle();
        assertTrue(String.join("\n", AppHarness.stub.requests).contains("op=screen&day=0&a=60"));
        assertEquals(expected(0), ScreenerSupport.rows(table));

        // Factory Reset goes back to the United States and shows its counts
        List<String> us = expected(1);
        MenuSupport.click(AppHarness.field(AppHarness.app, "reset_button"));
        AppHarness.press("factory reset all settings", "Yes");
        assertEquals("United States", AppHarness.onEdt(market::getSelectedItem));
        assertEquals(us, ScreenerSupport.rows(table));
    }
}
