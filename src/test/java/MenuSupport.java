import java.awt.Desktop;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Test helper for the menu and command tests: the main window's own fields, clicks and typed commands. */
final class MenuSupport {
    /** A field of the program's main window object (most of its widgets are private). */
    @SuppressWarnings("unchecked")
    static <T> T field(String name) throws Exception {
        Field f = ISCharts.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(AppHarness.app);
    }

    /** Clicks later on the event thread, so a modal dialog the click opens does not block the test. */
    static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    static void menu(String label) throws Exception {
        click(AppHarness.menuItem(label));
    }

    /** Types a line into the portfolio's symbol field and presses Go. */
    static void type(String text) throws Exception {
        JTextField symbol_field = field("symbol_field");
        AppHarness.onEdt(() -> symbol_field.setText(text));
        click(field("go_button"));
    }

    static boolean hasBrowser() {
        return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE);
    }

    /**
     * Points the JVM's proxies at a socket that accepts connections and never answers, so the
     * program's requests hang (its connections have no timeout) until close() restores the proxies.
     */
    static AutoCloseable hangRequests() throws IOException {
        ServerSocket silent = new ServerSocket(0);
        List<Socket> held = Collections.synchronizedList(new ArrayList<>());
        Thread t = new Thread(() -> {
            try {
                while (true) held.add(silent.accept());
            } catch (IOException closed) {
            }
        });
        t.setDaemon(true);
        t.start();
        String http = System.getProperty("http.proxyPort"), https = System.getProperty("https.proxyPort");
        System.setProperty("http.proxyPort", "" + silent.getLocalPort());
        System.setProperty("https.proxyPort", "" + silent.getLocalPort());
        return () -> {
            System.setProperty("http.proxyPort", http);
            System.setProperty("https.proxyPort", https);
            silent.close();
            synchronized (held) { for (Socket s : held) s.close(); }
        };
    }
}
