import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/** Test helper for the screener tests: tabs, market combos, table rows, the program's files, and waits. */
final class ScreenerSupport {
    static ISCharts app() { return ISCharts.getInstance(); }

    /** Selects a main-window tab (its change listener starts the tab's job). */
    static void tab(int index) throws Exception {
        SwingUtilities.invokeLater(() -> ISCharts.m_tabbedPane.setSelectedIndex(index));
    }

    /** Clicks the main window's button with this action command (without waiting for what it opens). */
    static void click(String command) throws Exception {
        AppHarness.clickByCommand(ISCharts.m_main_frame.getContentPane(), command);
    }

    @SuppressWarnings("rawtypes")
    static JComboBox combo(Container c, String command) throws Exception {
        return AppHarness.onEdt(() -> AppHarness.find(c, JComboBox.class, b -> command.equals(b.getActionCommand())));
    }

    /** Chooses a market in the tab's market combo (its listener reruns the tab's job) and waits for the program to take it. */
    static void market(Container tab, String comboCommand, int index) throws Exception {
        JComboBox<?> market = combo(tab, comboCommand);
        SwingUtilities.invokeLater(() -> market.setSelectedIndex(index));
        AppHarness.waitFor("market " + index, () -> ISCharts.m_market_index == index);
    }

    /** The rows of a table as shown (view order), cells joined by "|". */
    static List<String> rows(JTable t) throws Exception {
        return AppHarness.onEdt(() -> {
            List<String> out = new ArrayList<>();
            for (int r = 0; r < t.getRowCount(); r++) {
                StringBuilder sb = new StringBuilder();
                for (int c = 0; c < t.getColumnCount(); c++) sb.append(c > 0 ? "|" : "").append(t.getValueAt(r, c));
                out.add(sb.toString());
            }
            return out;
        });
    }

    /** Waits until no modal spinner or worker dialog of the program is showing except the given frames. */
    static void idle() throws Exception {
        Thread.sleep(300);
        AppHarness.waitFor("the spinner to close", () -> AppHarness.showingDialog("Cancel") == null);
        AppHarness.onEdt(() -> { });
    }

    static List<String> lines(String name) throws Exception {
        return Files.readAllLines(new File(ISCharts.m_external_storage_dir, name).toPath());
    }

    /** Text of all components of a window. */
    static String text(Component c) throws Exception { return AppHarness.onEdt(() -> AppHarness.text(c)); }
}
