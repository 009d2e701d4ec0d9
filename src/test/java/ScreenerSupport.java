import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/** Test helper for the screener tests: the program's private parts by name, its tables, and waits. */
final class ScreenerSupport {
    /** A field of the program's main object (private ones included), read on the event thread. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        return AppHarness.onEdt(() -> {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        });
    }

    static ISCharts app() { return ISCharts.getInstance(); }

    /** Selects a main-window tab (its change listener starts the tab's job). */
    static void tab(int index) throws Exception {
        SwingUtilities.invokeLater(() -> ISCharts.m_tabbedPane.setSelectedIndex(index));
    }

    /** Clicks the main window's button with this action command (without waiting for what it opens). */
    static void click(String command) throws Exception {
        AbstractButton b = buttonByCommand(ISCharts.m_main_frame.getContentPane(), command);
        if (b == null) throw new AssertionError("no button " + command);
        SwingUtilities.invokeLater(b::doClick);
    }

    static AbstractButton buttonByCommand(Container c, String command) throws Exception {
        return AppHarness.onEdt(() -> AppHarness.find(c, AbstractButton.class, b -> command.equals(b.getActionCommand())));
    }

    @SuppressWarnings("rawtypes")
    static JComboBox combo(Container c, String command) throws Exception {
        return AppHarness.onEdt(() -> AppHarness.find(c, JComboBox.class, b -> command.equals(b.getActionCommand())));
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
        AppHarness.waitFor("the spinner to close", () -> {
            for (Window w : Window.getWindows())
                if (w instanceof javax.swing.JDialog && w.isShowing() && AppHarness.text(w).contains("Cancel")) return false;
            return true;
        });
        AppHarness.onEdt(() -> { });
    }

    /** The showing frame of this class, or null. */
    static <T extends JFrame> T showing(Class<T> type) throws Exception {
        return AppHarness.onEdt(() -> {
            for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) return type.cast(w);
            return null;
        });
    }

    /** The showing frame of this class, or null (on the event thread). */
    static <T extends JFrame> T showingNow(Class<T> type) {
        for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) return type.cast(w);
        return null;
    }

    /** The first table inside a container. */
    static JTable table(Container c) throws Exception {
        return AppHarness.onEdt(() -> AppHarness.find(c, JTable.class, t -> true));
    }

    static List<String> lines(String name) throws Exception {
        return Files.readAllLines(new File(ISCharts.m_external_storage_dir, name).toPath());
    }

    /** Text of all components of a window. */
    static String text(Component c) throws Exception { return AppHarness.onEdt(() -> AppHarness.text(c)); }

    /** The payment prompt of a gate: the warning with its message, then the activation window. */
    static void gate(String message) throws Exception {
        AppHarness.press(message, "OK");
        AppHarness.waitFor("the activation window", () -> ISCharts.getInstance().m_activation_frame.isShowing());
        AppHarness.onEdt(() -> ISCharts.getInstance().m_activation_frame.setVisible(false));
    }
}
