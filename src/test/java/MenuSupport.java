import java.awt.Desktop;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Test helper for the menu and command tests: clicks, the desktop's browser and hanging requests. */
final class MenuSupport {
    /** Clicks later on the event thread, so a modal dialog the click opens does not block the test. */
    static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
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
