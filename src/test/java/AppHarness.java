import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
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
        stub = StubServer.start(0, new File(home.getParentFile(), "stub-tls"));
        StubServer.configureJvm(stub);
        ISCharts.main(new String[0]);
        app = ISCharts.getInstance();
        press("Your portfolio is empty", welcome_button);
        return app;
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
        waitFor("a dialog saying \"" + part + "\"", () -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && text(w).contains(part)) { found[0] = (JDialog) w; return true; }
            return false;
        });
        return found[0];
    }

    static AbstractButton button(Container c, String label) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && label.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
            if (k instanceof Container) {
                AbstractButton b = button((Container) k, label);
                if (b != null) return b;
            }
        }
        return null;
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
        stub = StubServer.start(0, new File(home.getParentFile(), "stub-tls"));
        StubServer.configureJvm(stub);
        ISCharts.main(new String[0]);
        app = ISCharts.getInstance();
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

    /** Waits for a showing file chooser dialog, selects the file in it and approves, as a user would. */
    static void chooseFile(File f) throws Exception {
        javax.swing.JFileChooser[] found = new javax.swing.JFileChooser[1];
        waitFor("a file chooser", () -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) {
                    javax.swing.JFileChooser fc = fileChooser((Container) w);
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

    static javax.swing.JFileChooser fileChooser(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof javax.swing.JFileChooser) return (javax.swing.JFileChooser) k;
            if (k instanceof Container) {
                javax.swing.JFileChooser fc = fileChooser((Container) k);
                if (fc != null) return fc;
            }
        }
        return null;
    }
}
