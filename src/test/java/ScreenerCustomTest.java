/*
 * Drives the Custom Screeners tab and works out each expected count on its own: count scans the
 * harness series for bars of the newest day, members reads the day's unpacked screen cache and irl
 * walks the binary records of irl.dat. open() starts the app only once and shares it with later
 * tests through the static fields, so each test calls clear() first to drop filters left behind.
 * add, popup and clear post their clicks to the event thread, then wait for the table to change
 * and for ScreenerSupport.idle() before reading rows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** Custom Screeners tab: dates and the day's data, filters and their counts, market filter, results, files. */
public class ScreenerCustomTest {
    static ISCharts app;
    /**
     * Stays null until open() has run; open() returns at once when it is set.
     */
    static JTable filters;
    /**
     * Eight-digit date strings of the newest and second newest days; they are also the base names
     * of the .dat and .scr files in external storage.
     */
    static String day, previous;

    /** Opens the tab once (dates, then the archives of the newest day and the one before) with all markets. */
    static synchronized void open() throws Exception {
        // Together with synchronized this makes a second call return without starting another app.
        if (filters != null) return;
        app = AppHarness.start("Create New");
        ISCharts.m_activated_flags = 60;
        day = StubScreens.ymd8(StubScreens.days().get(0));
        previous = StubScreens.ymd8(StubScreens.days().get(1));
        filters = AppHarness.field(app, "custom_screener_table");
        ScreenerSupport.tab(2);
        // Filters are added only after the caches of both the day and the day before are filled.
        AppHarness.waitFor("the day's data", () -> ISCharts.data_cache_map.size() > 0 && ISCharts.prev_data_cache_map.size() > 0);
        ScreenerSupport.idle();
        // Index 0 selects all markets, which count(0, ...) matches.
        ScreenerSupport.market(ISCharts.m_tab_custom_screeners, "market_combo2", 0);
        ScreenerSupport.idle();
    }

    /** Picks a criterion in the combo (its listener fills operator and value), optionally sets the value, and presses Add. */
    static void add(String criterion, String value) throws Exception {
        JComboBox<?> combo = AppHarness.field(app, "custom_filter_combo");
        JTextField field = AppHarness.field(app, "filter_value_field");
        AbstractButton addButton = AppHarness.field(app, "custom_add_button");
        // The row count is taken first so the wait below ends only when exactly one more row is
        // present.
        int before = AppHarness.onEdt(filters::getRowCount);
        AppHarness.onEdt(() -> {
            // Items are compared with equals to the criterion text; selecting one fires the
            // listener that fills operator and value.
            for (int i = 0; i < combo.getItemCount(); i++) if (criterion.equals(combo.getItemAt(i))) combo.setSelectedIndex(i);
            // A null value keeps the default the listener put in the field, such as 1000000 for
            // Volume (shares).
            if (value != null) field.setText(value);
            addButton.doClick();
        });
        AppHarness.waitFor("the filter row", () -> filters.getRowCount() == before + 1);
        ScreenerSupport.idle();
    }

    /** Symbols (program spelling) of the day passing a test of their bar, in the given market (0 all). */
    static int count(int market, Predicate<StubSeries.Bar> test) {
        int n = 0;
        for (StubSeries.Info in : StubSeries.all()) {
            // A market of 0 keeps every series; otherwise only series that StubScreens.market puts
            // in that market are counted, for example 2 in the Canada rerun.
            if (market != 0 && StubScreens.market(in) != market) continue;
            // Only bars dated the newest day are tested, each passing bar adding one.
            for (StubSeries.Bar b : StubSeries.daily(in.symbol)) if (StubScreens.ymd8(b.date).equals(day) && test.test(b)) n++;
        }
        return n;
    }

    /** Rows of a screen title id in the unpacked screen cache of the day. */
    static int members(int id) throws Exception {
        int n = 0;
        boolean in = false;
        // Lines starting with "<" are headers whose third "||" field is a screen id; the lines
        // after a matching header are counted until the next header. With a header ending in ||4
        // followed by three lines, members(4) is 3.
        for (String l : ScreenerSupport.lines(day + ".scr")) {
            if (l.startsWith("<")) in = l.split("\\|\\|")[2].equals("" + id);
            else if (in) n++;
        }
        return n;
    }

    /** Records of irl.dat whose profit factor of the strategy is at least the value. */
    static int irl(int strategy, float atLeast) throws Exception {
        // The whole file is read into a little-endian buffer.
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(ISCharts.m_external_storage_dir, "irl.dat").toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int n = 0;
        while (b.hasRemaining()) {
            // Each record opens with a length byte and that many bytes, which are skipped to reach
            // its fixed part.
            b.position(b.position() + 1 + b.get(b.position()));
            int start = b.position();
            // Strategy values are 11 bytes apart in the fixed part, so strategy 3 reads the float
            // at start + 34.
            if (b.getFloat(start + 11 * strategy + 1) >= atLeast) n++;
            // The fixed part is 154 bytes long, so this moves to the next record.
            b.position(start + 154);
        }
        return n;
    }

    static List<String> table() throws Exception { return ScreenerSupport.rows(filters); }

    static String combined() throws Exception {
        JLabel l = AppHarness.field(app, "combined_count_label");
        return AppHarness.onEdt(l::getText);
    }

    /** Right-click on a view row of the filter table, then a popup item. */
    static void popup(int viewRow, String item) throws Exception {
        AppHarness.onEdt(() -> {
            Rectangle r = filters.getCellRect(viewRow, 0, true);
            // A right-button release with the popup trigger set, five pixels inside the cell, is
            // dispatched straight to the table so its mouse listener sees the row under the
            // pointer.
            filters.dispatchEvent(new MouseEvent(filters, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
        });
        JPopupMenu menu = AppHarness.field(app, "m_custom_popup_menu");
        AppHarness.waitFor("the filter popup", menu::isVisible);
        JMenuItem mi = AppHarness.onEdt(() -> AppHarness.find(menu, JMenuItem.class, m -> item.equals(m.getText())));
        // The menu is hidden before the item is clicked, and the click is posted later so a dialog
        // it opens does not hold up this thread; AppHarness.press answers it.
        AppHarness.onEdt(() -> menu.setVisible(false));
        SwingUtilities.invokeLater(mi::doClick);
    }

    static void clear() throws Exception {
        // With no rows it returns without pressing Clear, so no confirmation is awaited.
        if (AppHarness.onEdt(filters::getRowCount) == 0) return;
        // The click is posted rather than run on the event thread because the confirmation dialog
        // is modal and would block until answered.
        SwingUtilities.invokeLater(((AbstractButton) AppHarness.field(app, "custom_clear_button"))::doClick);
        AppHarness.press("Are you sure you want to delete all filters?", "Yes");
        AppHarness.waitFor("no filters", () -> filters.getRowCount() == 0);
        ScreenerSupport.idle();
    }

    static String resultsTitle() throws Exception {
        AppHarness.waitFor("the results window", () -> app.m_screen_results_frame.isShowing());
        // The first line of the window's text is read as its title.
        String t = ScreenerSupport.text(app.m_screen_results_frame).split("\n")[0];
        // The window is hidden after reading, so the next wait sees it show again.
        AppHarness.onEdt(() -> app.m_screen_results_frame.setVisible(false));
        return t;
    }

    /** Perfected TR/TD counts (ids 69-72) each read their own byte of the packed value, behind their own flag bit. */
    @Test
    public void perfectedCountFiltersCheckTheirOwnFlag() throws Exception {
        ISCharts a = AppHarness.start("Create New");
        // The same filter object is checked against all four ids.
        ISCharts.FilterInfo atLeast9 = a.new FilterInfo(1, 4, "9");
        for (int id = 69; id <= 72; id++) {
            // The eight bytes are read as a big-endian double, ByteBuffer's default order, so b[0]
            // is its most significant byte.
            byte[] b = new byte[8];
            b[id - 69] = 9;
            // For id 71 this sets b[2] to 9 and b[6] to 0x04; the second check below sets b[6] to
            // 0x0b, every one of the four low bits except its own, and must fail.
            b[6] = (byte) (1 << (id - 69));
            assertTrue("id " + id, a.do_compare(ByteBuffer.wrap(b).getDouble(), atLeast9, id));
            b[6] = (byte) (0x0f & ~(1 << (id - 69)));
            assertFalse("id " + id + " without its flag", a.do_compare(ByteBuffer.wrap(b).getDouble(), atLeast9, id));
        }
    }

    @Test
    public void filtersCountMarketsResultsAndFiles() throws Exception {
        open();
        clear();
        // The archives of both days were downloaded to external storage.
        assertTrue(new File(ISCharts.m_external_storage_dir, day + ".dat").isFile() && new File(ISCharts.m_external_storage_dir, previous + ".dat").isFile());
        JComboBox<?> dates = AppHarness.field(app, "screen_date_combo");
        // The date combo shows dashes, so removing them gives the eight-digit day.
        assertEquals(day, String.valueOf(AppHarness.onEdt(() -> dates.getItemAt(0))).replace("-", ""));

        add("Closing price", "10");
        add("Volume (shares)", null);
        add("Resistance trendline breakout", null);
        add("RSI(14) cross over 30 Buy, profit factor", null);
        List<String> rows = table();
        // Each row reads "criterion text|count". The close is narrowed to float before the
        // comparison with 10, so a close above 10 only as a double is not counted.
        assertEquals("Closing price > 10|" + count(0, b -> (float) b.close > 10), rows.get(0));
        assertEquals("Volume (shares) >= 1000000|" + count(0, b -> b.volume >= 1000000), rows.get(1));
        // The breakout filter's count is the number of rows under screen id 4 in the day's cache.
        assertEquals("Resistance trendline breakout|" + members(4), rows.get(2));
        // The RSI(14) cross-over buy is read as strategy 3 of irl.dat, with the default 1.5.
        assertEquals("RSI(14) cross over 30 Buy, profit factor >= 1.5|" + irl(3, 1.5f), rows.get(3));
        int all = Integer.parseInt(combined());
        // The combined set is expected to be no larger than the breakout filter's set.
        assertTrue(all <= members(4));

        // the market filter reruns every filter for that market
        ScreenerSupport.market(ISCharts.m_tab_custom_screeners, "market_combo2", 2);   // Canada
        ScreenerSupport.idle();
        // Only the first row's count is recomputed for Canada here.
        assertEquals("Closing price > 10|" + count(2, b -> (float) b.close > 10), table().get(0));
        ScreenerSupport.market(ISCharts.m_tab_custom_screeners, "market_combo2", 0);
        ScreenerSupport.idle();
        // Returning to all markets must restore every row exactly as before.
        assertEquals(rows, table());

        // View Results shows the combined qualifiers
        clear();
        add("Closing price", "10");
        add("Volume (shares)", null);
        SwingUtilities.invokeLater(((AbstractButton) AppHarness.field(app, "view_results_button"))::doClick);
        assertEquals("Combined custom qualifiers", resultsTitle());
        // The results window has as many rows as the combined count label shows.
        assertEquals(Integer.parseInt(combined()), ScreenerSupport.rows(AppHarness.table(app.m_screen_results_frame.getContentPane())).size());

        // Save, Clear, Open
        rows = table();
        File csc = new File(ISCharts.m_external_storage_dir, "mine.csc");
        SwingUtilities.invokeLater(((AbstractButton) AppHarness.field(app, "custom_save_button"))::doClick);
        // The name is chosen without an extension; the file checked for is mine.csc.
        AppHarness.chooseFile(new File(ISCharts.m_external_storage_dir, "mine"));
        AppHarness.press("Screener Saved!", "OK");
        assertTrue(csc.isFile());
        clear();
        SwingUtilities.invokeLater(((AbstractButton) AppHarness.field(app, "custom_open_button"))::doClick);
        AppHarness.chooseFile(csc);
        // Only the two filters present at save time come back.
        AppHarness.waitFor("the filters read back", () -> filters.getRowCount() == 2);
        ScreenerSupport.idle();
        assertEquals(rows, table());
    }

    @Test
    public void rerunsStartTheFilterAndTheCombinedSetAfresh() throws Exception {
        open();
        clear();
        add("Closing price", "10");
        // With a single filter the combined set equals that filter's qualifiers.
        assertEquals("" + count(0, b -> (float) b.close > 10), combined());
        // the rerun for Canada combines Canada's qualifiers only
        ScreenerSupport.market(ISCharts.m_tab_custom_screeners, "market_combo2", 2);
        ScreenerSupport.idle();
        assertEquals("" + count(2, b -> (float) b.close > 10), combined());
        // a rerun matching nothing (no Jakarta symbols) leaves the filter and the combined set with none
        ScreenerSupport.market(ISCharts.m_tab_custom_screeners, "market_combo2", 10);
        ScreenerSupport.idle();
        assertEquals("Closing price > 10|0", table().get(0));
        assertEquals("0", combined());
        // Going back to all markets matters because later tests share this app through open().
        ScreenerSupport.market(ISCharts.m_tab_custom_screeners, "market_combo2", 0);
        ScreenerSupport.idle();
    }

    @Test
    public void irlFilterCombinesSymbolsWithASuffix() throws Exception {
        open();
        clear();
        // A value of 0 for both filters lets most symbols through, so symbols with an exchange
        // suffix show up in the combined results.
        add("RSI(14) cross over 30 Buy, profit factor", "0");
        add("Closing price", "0");
        SwingUtilities.invokeLater(((AbstractButton) AppHarness.field(app, "view_results_button"))::doClick);
        assertEquals("Combined custom qualifiers", resultsTitle());
        String shown = String.join("\n", ScreenerSupport.rows(AppHarness.table(app.m_screen_results_frame.getContentPane())));
        // The message on failure is the whole results table.
        assertTrue(shown, shown.contains("SHOP.TO|") && shown.contains("600000.SS|") && !shown.contains("N/A"));
    }

    @Test
    public void popupAndKeysActOnTheFilterRowShownEvenWhenSorted() throws Exception {
        open();
        clear();
        add("Closing price", "10");
        add("Volume (shares)", null);
        add("Historical volatility, 3 weeks (annualized %)", null);
        // The first toggle sorts column 0 ascending and the second makes it descending.
        AppHarness.onEdt(() -> { filters.getRowSorter().toggleSortOrder(0); filters.getRowSorter().toggleSortOrder(0); });   // descending
        List<String> shown = table();
        // In descending text order Volume comes above Historical volatility and Closing price.
        assertEquals("Volume (shares) >= 1000000", shown.get(0).split("\\|")[0]);

        // right-click selects the row under the mouse in the filter table; View Qualifiers opens that filter
        popup(1, "View Qualifiers");
        // The right-click moves the selection to view row 1.
        assertEquals(1, (int) AppHarness.onEdt(filters::getSelectedRow));
        // The results window title is that row's filter text.
        assertEquals(shown.get(1).split("\\|")[0], resultsTitle());

        // Remove Filter deletes the row right-clicked
        popup(0, "Remove Filter");
        AppHarness.press("Are you sure you want to delete the selected filters", "Yes");
        AppHarness.waitFor("two filters", () -> filters.getRowCount() == 2);
        ScreenerSupport.idle();
        assertEquals(shown.subList(1, 3), table());

        // Delete key on the selected row
        AppHarness.onEdt(() -> filters.setRowSelectionInterval(1, 1));
        // The table's DeleteRow action is run later, not straight away, so its modal confirmation
        // can be answered on this thread.
        SwingUtilities.invokeLater(() -> filters.getActionMap().get("DeleteRow").actionPerformed(new ActionEvent(filters, ActionEvent.ACTION_PERFORMED, "DeleteRow")));
        AppHarness.press("Are you sure you want to delete the selected filters", "Yes");
        AppHarness.waitFor("one filter", () -> filters.getRowCount() == 1);
        ScreenerSupport.idle();
        // Only the row shown second at the start is left.
        assertEquals(shown.subList(1, 2), table());
    }
}
