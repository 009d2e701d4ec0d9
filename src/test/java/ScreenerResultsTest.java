/*
 * Opens screens from the Screeners list and checks what each one leads to. With the flags set to
 * 60, a screen without charts opens a results window whose rows must match its .scr file.
 * Double-clicking a result shows that symbol's chart and adds it to the portfolio, and the popup's
 * "Add to portfolio" yields a quoted portfolio row. The test then steps back through earlier days
 * until a chart screen has results, and checks its snapshot image, the saved .png file and the
 * link to the live chart. A second test, with the flags set to 4, expects a subscription message
 * for each screen category.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** Opening a screen: its results window, a row's chart or snapshot image, and "Add to portfolio". */
public class ScreenerResultsTest {
    /**
     * Set by screeners and read by both tests.
     */
    static JTable list;

    /** Shows the Screeners tab with all markets and waits for the list. */
    static void screeners(int flags) throws Exception {
        AppHarness.start("Create New");
        ISCharts.m_activated_flags = flags;
        list = AppHarness.table(ISCharts.m_tab_screeners);
        // Tab 0 is selected first so that selecting tab 1 is a real change and fires the listener
        // that loads the list.
        AppHarness.onEdt(() -> ISCharts.m_tabbedPane.setSelectedIndex(0));
        ScreenerSupport.tab(1);
        AppHarness.waitFor("the screener list", () -> list.getRowCount() > 0);
        ScreenerSupport.idle();
        // Market index 0 is the "all markets" entry that the doc comment names.
        ScreenerSupport.market(ISCharts.m_tab_screeners, "market_combo", 0);
    }

    /**
     * Returns the first view row whose joined text starts with prefix, or -1. The prefixes end in
     * "|" so they match a whole title cell.
     */
    static int row(JTable t, String prefix) throws Exception {
        List<String> rows = ScreenerSupport.rows(t);
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).startsWith(prefix)) return i;
        return -1;
    }

    static void doubleClick(JTable t, int row) throws Exception {
        SwingUtilities.invokeLater(() -> {
            Rectangle r = t.getCellRect(row, 0, true);
            // A single MOUSE_PRESSED event with click count 2, five pixels inside the row's first
            // cell, stands for the double-click.
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
        });
    }

    static JTable results() throws Exception {
        AppHarness.waitFor("the results window", () -> ISCharts.getInstance().m_screen_results_frame.isShowing());
        ScreenerSupport.idle();
        return AppHarness.table(ISCharts.getInstance().m_screen_results_frame.getContentPane());
    }

    /** The rows of the results file of a screen, as the window shows them ("." for "--"). */
    static List<String> expected(int id) throws Exception {
        // Takes the screen data file name without its extension, so "d.sum" with id 20 reads
        // "d_20.scr". "--" is replaced first, then "||", so "shop--to||5" becomes "shop.to|5".
        String base = new File(ISCharts.m_current_screen_data_path).getName().split("\\.")[0];
        List<String> out = new ArrayList<>();
        for (String l : ScreenerSupport.lines(base + "_" + id + ".scr")) out.add(l.replace("--", ".").replace("||", "|"));
        return out;
    }

    static void awaitChartOf(String symbol) throws Exception {
        AppHarness.waitFor("the chart of " + symbol, () -> ISCharts.getInstance().m_chart_frame.isShowing() && symbol.equalsIgnoreCase(ISCharts.m_current_symbol));
        // The chart frame is hidden so that the next wait for a showing chart cannot pass on this
        // one.
        AppHarness.onEdt(() -> ISCharts.getInstance().m_chart_frame.setVisible(false));
    }

    @Test
    public void screenResultsOpenChartsSnapshotsAndAddToPortfolio() throws Exception {
        screeners(60);
        // Enter on a screen without charts lists its symbols; double-click on a row opens its chart
        int volume = row(list, "Volume above its 50-day average|");
        AppHarness.onEdt(() -> {
            list.setRowSelectionInterval(volume, volume);
            // Runs the table's "ViewResults" action on the selected row, the same action the doc
            // comment ties to Enter.
            list.getActionMap().get("ViewResults").actionPerformed(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, "ViewResults"));
        });
        JTable res = results();
        List<String> rows = ScreenerSupport.rows(res);
        assertEquals(expected(20), rows);
        assertTrue(rows.size() > 0);
        String first = rows.get(0).split("\\|")[0];
        doubleClick(res, 0);
        awaitChartOf(first);
        // the symbol, not held, was added for its chart: each portfolio row shows the stock it stands for
        assertEquals(ISCharts.stock_info_list.size(), (int) AppHarness.onEdt(ISCharts.quote_table::getRowCount));
        for (int row = 0; row < ISCharts.stock_info_list.size(); row++) {
            int r = row;
            assertEquals(AppHarness.onEdt(() -> ISCharts.stock_info_list.get(ISCharts.quote_table.convertRowIndexToModel(r)).m_symbol.toLowerCase()),
                AppHarness.onEdt(() -> String.valueOf(ISCharts.quote_table.getValueAt(r, 0))).toLowerCase());
        }

        // right-click, "Add to portfolio"
        AppHarness.onEdt(() -> {
            res.setRowSelectionInterval(0, 0);
            Rectangle r = res.getCellRect(0, 0, true);
            // The popup trigger flag is set on the release, with button 3.
            res.dispatchEvent(new MouseEvent(res, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
        });
        JMenuItem add = AppHarness.field(ISCharts.getInstance().m_screen_results_frame, "addMenuItem");
        // The popup is hidden before the click. The click goes through invokeLater because it ends
        // in the modal "Added to portfolio!" message, which press answers.
        AppHarness.onEdt(() -> ((javax.swing.JPopupMenu) add.getParent()).setVisible(false));
        SwingUtilities.invokeLater(add::doClick);
        AppHarness.press("Added to portfolio!", "OK");
        AppHarness.waitFor("the quoted portfolio row of " + first, () -> AppHarness.portfolioRow(first) >= 0
            && (Double) ISCharts.quote_table.getValueAt(AppHarness.portfolioRow(first), 1) > 0);

        // a screen with charts: the row opens the snapshot image, whose "Realtime Chart" opens the live chart
        int chartRow = -1;
        // Pass 0 looks at the current day. Each later pass steps one day back and waits for the
        // data path to change, for at most 15 passes.
        for (int back = 0; chartRow < 0 && back < 15; back++) {
            if (back > 0) {
                String before = ISCharts.m_current_screen_data_path;
                ScreenerSupport.click("prev_day_button");
                AppHarness.waitFor("the previous day", () -> !ISCharts.m_current_screen_data_path.equals(before));
                ScreenerSupport.idle();
            }
            for (String title : new String[] {"Resistance trendline breakout|", "Support trendline breakdown|", "New 20-day high|", "New 20-day low|"}) {
                int r = row(list, title);
                // A row ending in "|0" has a count of zero, so the first chart screen with a
                // non-zero count is taken.
                if (chartRow < 0 && !ScreenerSupport.rows(list).get(r).endsWith("|0")) chartRow = r;
            }
        }
        assertTrue("a screen with charts and results", chartRow >= 0);
        doubleClick(list, chartRow);
        JTable snap = results();
        String symbol = ScreenerSupport.rows(snap).get(0).split("\\|")[0];
        doubleClick(snap, 0);
        ScreenChartFrame chart = null;
        AppHarness.waitFor("the snapshot chart", () -> AppHarness.showingWindow(ScreenChartFrame.class) != null);
        chart = AppHarness.onEdt(() -> AppHarness.showingWindow(ScreenChartFrame.class));
        JLabel image = AppHarness.field(chart, "m_chart_label");
        assertEquals(900, (int) AppHarness.onEdt(() -> image.getIcon().getIconWidth()));
        // The label shows the symbol lower-cased with "." as "--", so "SHOP.TO" shows as
        // "shop--to".
        assertEquals(symbol.toLowerCase().replace(".", "--"), AppHarness.onEdt(chart.symbol_label::getText));
        // The snapshot is saved as the day's base name, the screen's title id and the symbol,
        // joined by "_", with ".png".
        assertTrue(new File(ISCharts.m_external_storage_dir, new File(ISCharts.m_current_screen_data_path).getName().split("\\.")[0]
            + "_" + ISCharts.m_current_screener.m_title_id + "_" + symbol.toLowerCase().replace(".", "--") + ".png").isFile());
        SwingUtilities.invokeLater(AppHarness.button(chart.getContentPane(), "Realtime Chart")::doClick);
        awaitChartOf(symbol);
    }

    @Test
    public void categoriesAreGatedByTheirPackages() throws Exception {
        // With the flags set to 4, each category must show its own subscription message.
        screeners(4);
        doubleClick(list, row(list, "Resistance trendline breakout|"));
        AppHarness.gate("You need Trendlines Package subscription");
        doubleClick(list, row(list, "TR/TD Buy Setup"));
        AppHarness.gate("You need TR / TD Sequential Indicator Package subscription");
        doubleClick(list, row(list, "New 20-day high|"));
        AppHarness.gate("You need Screeners Package subscription");
    }
}
