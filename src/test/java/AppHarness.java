import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: starts the program as its main does, with the stand-in for the outside services in
 * this JVM and a fresh home folder, and answers its dialogs as a user would.
 */
final class AppHarness {
    static StubServer stub;
    static ISCharts app;
    static volatile Integer exit_status;

    /** Starts the stand-in and the program, then answers the welcome dialog with the given button. */
    static synchronized ISCharts start(String welcome_button) throws Exception {
        if (app != null) return app;
        File home = new File(System.getProperty("user.home"));
        delete(home);
        home.mkdirs();
        launch(home);
        press("Your portfolio is empty", welcome_button);
        return app;
    }

    /** Starts the stand-in (its TLS files beside the home folder) and the program on the prepared home. */
    static void launch(File home) throws Exception {
        stub = StubServer.start(0, new File(home.getParentFile(), "stub-tls"));
        StubServer.configureJvm(stub);
        ISCharts.main(new String[0]);
        app = ISCharts.getInstance();
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    /** Runs on the event thread and waits for the result. */
    static <T> T onEdt(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        SwingUtilities.invokeLater(task);
        return task.get(60, TimeUnit.SECONDS);
    }

    static void onEdt(Runnable r) throws Exception {
        onEdt(() -> { r.run(); return null; });
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            if (onEdt(condition::getAsBoolean)) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(100);
        }
    }

    /** All the text a window shows: labels, buttons, text components and option pane messages. */
    static String text(Component c) {
        StringBuilder sb = new StringBuilder();
        if (c instanceof JLabel) sb.append(((JLabel) c).getText()).append('\n');
        if (c instanceof AbstractButton) sb.append(((AbstractButton) c).getText()).append('\n');
        if (c instanceof JTextComponent) sb.append(((JTextComponent) c).getText()).append('\n');
        if (c instanceof JOptionPane) sb.append(((JOptionPane) c).getMessage()).append('\n');
        if (c instanceof Container) for (Component k : ((Container) c).getComponents()) sb.append(text(k));
        return sb.toString();
    }

    /** Waits for a showing dialog whose text holds the given part and returns it. */
    static JDialog dialog(String part) throws Exception {
        JDialog[] found = new JDialog[1];
        waitFor("a dialog saying \"" + part + "\"", () -> (found[0] = showingDialog(part)) != null);
        return found[0];
    }

    /** A showing dialog whose text holds the given part, or null (call on the event thread). */
    static JDialog showingDialog(String part) {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && text(w).contains(part)) return (JDialog) w;
        return null;
    }

    /** The showing window of this class, or null (call on the event thread). */
    static <T extends Window> T showingWindow(Class<T> type) {
        for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) return type.cast(w);
        return null;
    }

    /** The first button under c (depth first) with this text, or null. */
    static AbstractButton button(Container c, String label) {
        return find(c, AbstractButton.class, b -> label.equals(b.getText()));
    }

    /** The button under c with this action command, found on the event thread. */
    static AbstractButton buttonByCommand(Container c, String command) throws Exception {
        AbstractButton b = onEdt(() -> find(c, AbstractButton.class, k -> command.equals(k.getActionCommand())));
        if (b == null) throw new AssertionError("no button " + command);
        return b;
    }

    /** Clicks the button under c with this action command later on the event thread (it may open a modal dialog). */
    static void clickByCommand(Container c, String command) throws Exception {
        AbstractButton b = buttonByCommand(c, command);
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Waits for the dialog saying the given part, presses its button and returns the dialog text. */
    static String press(String part, String label) throws Exception {
        JDialog d = dialog(part);
        String shown = onEdt(() -> text(d));
        AbstractButton b = onEdt(() -> button(d, label));
        if (b == null) throw new AssertionError("no button " + label + " in: " + shown);
        SwingUtilities.invokeLater(b::doClick);
        waitFor("the dialog to close", () -> !d.isShowing());
        return shown;
    }

    /** Makes the next System.exit return to the caller through an exception and records its status. */
    @SuppressWarnings("removal")
    static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit_status = status;
                System.setSecurityManager(null);
                throw new SecurityException("exit " + status);
            }
        });
    }

    /** Closes the main window as a user does; the program's System.exit is trapped and its status recorded. */
    static void closeMainWindow() throws Exception {
        trapExit();
        onEdt(() -> {
            try {
                ISCharts.m_main_frame.dispatchEvent(new WindowEvent(ISCharts.m_main_frame, WindowEvent.WINDOW_CLOSING));
            } catch (SecurityException exit) {
                // the program's System.exit, trapped
            }
        });
    }

    /**
     * Like start, but the fresh home already holds a portfolio (lines in the savePortfolio format) in
     * the program's portfolio file, as after an earlier session; no welcome dialog then appears.
     */
    static synchronized ISCharts startWithPortfolio(String... lines) throws Exception {
        if (app != null) return app;
        File home = new File(System.getProperty("user.home"));
        delete(home);
        File internal = new File(home, "examplesoft/internal");
        internal.mkdirs();
        java.nio.file.Files.write(new File(internal, "tc_ischarts.dat").toPath(), java.util.Arrays.asList(lines));
        launch(home);
        return app;
    }

    /** The main window's menu item with this text (clicking it runs the program's menu action). */
    static javax.swing.JMenuItem menuItem(String label) throws Exception {
        return onEdt(() -> {
            javax.swing.JMenuBar bar = ISCharts.m_main_frame.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++)
                for (Component k : bar.getMenu(i).getMenuComponents())
                    if (k instanceof javax.swing.JMenuItem && label.equals(((javax.swing.JMenuItem) k).getText()))
                        return (javax.swing.JMenuItem) k;
            throw new AssertionError("no menu item " + label);
        });
    }

    /** Clicks the main window's menu item with this text later on the event thread (it may open a modal dialog). */
    static void clickMenuItem(String label) throws Exception {
        SwingUtilities.invokeLater(menuItem(label)::doClick);
    }

    /** Waits for a showing file chooser dialog, selects the file in it and approves, as a user would. */
    static void chooseFile(File f) throws Exception {
        javax.swing.JFileChooser[] found = new javax.swing.JFileChooser[1];
        waitFor("a file chooser", () -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) {
                    javax.swing.JFileChooser fc = find((Container) w, javax.swing.JFileChooser.class, k -> true);
                    if (fc != null) { found[0] = fc; return true; }
                }
            return false;
        });
        onEdt(() -> { found[0].setSelectedFile(f); found[0].approveSelection(); });
    }

    /** The first component of this type under c (depth first) that satisfies p, or null. */
    static <T extends Component> T find(Container c, Class<T> type, java.util.function.Predicate<T> p) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && p.test(type.cast(k))) return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, type, p);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The first table inside a container, found on the event thread. */
    static JTable table(Container c) throws Exception {
        return onEdt(() -> find(c, JTable.class, t -> true));
    }

    /** A field of a program object (private ones included), read on the event thread. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        return onEdt(() -> {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        });
    }

    /** Types a line into the portfolio's symbol field and presses Go later on the event thread (it may open a modal dialog). */
    static void typeCommand(String text) throws Exception {
        waitFor("the Go button", () -> button(ISCharts.m_tab_portfolio, "Go").isEnabled());
        onEdt(() -> {
            find(ISCharts.m_tab_portfolio, JTextField.class, t -> t.isEditable()).setText(text);
            SwingUtilities.invokeLater(button(ISCharts.m_tab_portfolio, "Go")::doClick);
        });
    }

    /** The view row of the portfolio table showing this symbol (in any case), or -1 (call on the event thread). */
    static int portfolioRow(String symbol) {
        for (int row = 0; row < ISCharts.quote_table.getRowCount(); row++)
            if (symbol.equalsIgnoreCase(String.valueOf(ISCharts.quote_table.getValueAt(row, 0)))) return row;
        return -1;
    }

    /** Selects the symbol's portfolio row and presses Enter on it (the table's "OpenChart" key binding), as a user opens a chart. */
    static void openChart(String symbol) throws Exception {
        onEdt(() -> {
            int row = portfolioRow(symbol);
            if (row < 0) throw new AssertionError("no portfolio row " + symbol);
            ISCharts.quote_table.setRowSelectionInterval(row, row);
            ISCharts.quote_table.getActionMap().get("OpenChart").actionPerformed(new ActionEvent(ISCharts.quote_table, ActionEvent.ACTION_PERFORMED, "OpenChart"));
        });
    }

    /** Right-clicks a table row, as its mouse listeners receive it, and returns the item of the popup menu it shows, or null. */
    static JMenuItem rowPopupItem(JTable t, int row, String item) throws Exception {
        onEdt(() -> {
            Rectangle r = t.getCellRect(row, 0, true);
            for (MouseListener l : t.getMouseListeners())
                l.mouseReleased(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, 0, 0, r.x + 3, r.y + 3, 1, true, MouseEvent.BUTTON3));
        });
        return onEdt(() -> {
            for (MenuElement m : MenuSelectionManager.defaultManager().getSelectedPath())
                for (MenuElement k : m.getSubElements())
                    if (k instanceof JMenuItem && item.equals(((JMenuItem) k).getText())) return (JMenuItem) k;
            return null;
        });
    }

    /** A licence gate as a new user meets it: its message, then the activation window, which is closed; returns the message. */
    static String gate(String message) throws Exception {
        String shown = press(message, "OK");
        waitFor("the activation window", () -> showingWindow(ActivationFrame.class) != null);
        AbstractButton close = onEdt(() -> button(showingWindow(ActivationFrame.class), "Close"));
        onEdt((Runnable) close::doClick);
        return shown;
    }

    /** The stand-in's requests containing this text. */
    static List<String> requests(String part) {
        synchronized (StubServer.requests) {
            return StubServer.requests.stream().filter(r -> r.contains(part)).collect(Collectors.toList());
        }
    }
}
