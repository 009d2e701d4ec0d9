// Stand-in for the outside services the program calls (the maker's data server, IEX, Tradier,
// Alpha Vantage, Sina, Yahoo): a local HTTP proxy on 127.0.0.1 that answers every request itself.
// http:// requests come with an absolute URL; https:// ones come as CONNECT and are answered inside
// TLS with a certificate made by keytool for all served hosts. Dispatch is in dispatch() below.
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.*;
import javax.net.ssl.*;

/**
 * Answers every proxied request locally and never forwards it. acceptLoop gives each connection
 * its own daemon thread. serve reads the request line; for CONNECT it replies 200 and then ends
 * TLS itself with the keytool-made certificate before reading the inner request. handle parses the
 * headers and body into a Req, dispatch picks the handler, and the Res is written back. Unlike an
 * ordinary proxy or HTTP/1.1 server, each connection carries exactly one request and is then
 * closed.
 */
public class StubServer {
    /** https hosts in the certificate (SAN). Add a host here when serving a new https service. */
    public static final List<String> TLS_HOSTS = List.of(
        "cloud.iexapis.com", "cloud-sse.iexapis.com",
        "production-sandbox.tradier.com", "production-api.tradier.com", "api.tradier.com", "sandbox.tradier.com",
        "www.alphavantage.co", "s.yimg.com", "download.finance.yahoo.com", "auth.charts-service.example",
        "finance.google.com");
    public static final String PASSWORD = "stubpass";
    public static volatile boolean log = Boolean.getBoolean("stub.log");
    /** Every request answered, as "METHOD host/path?query" (tests read which services a job called). */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    final ServerSocket server;
    final File workDir;
    final SSLContext tls;

    // ---- dispatch: the one place that maps a request to its handler ----
    static Res dispatch(Req q) throws Exception {
        String h = q.host, p = q.path;
        if (h.endsWith(".example")) {                 // the maker's hosts: by path and op, whatever the name
            if (p.endsWith("/get_data.php")) {
                switch (q.get("op")) {
                    case "checkin": return StubMaker.checkin(q);
                    case "eod_data": return StubMaker.eodData(q);
                    case "sent": return StubMaker.sent(q);
                    case "fundamentals": return StubMaker.fundamentals(q);
                    case "screen": return StubScreens.screen(q);
                    case "screen_results": return StubScreens.screenResults(q);
                    case "screen_dates": return StubScreens.screenDates(q);
                    case "screen_data": return StubScreens.screenData(q);
                    case "trendlines": return StubChartTools.trendlines(q);
                    case "earnings_calendar": return StubChartTools.earnings(q);
                    default: return StubMaker.fail(q, "Unknown operation");
                }
            }
            if (p.endsWith("/checkin_fault_tokens.php")) return StubMaker.faultTokens(q);
            if (p.equals("/tokens_data.txt")) return StubMaker.tokens(q);
            if (p.equals("/binary_data/symbols_info.dat")) return StubMaker.symbolsInfo(q);
            if (p.equals("/binary_data/historical_map.dat")) return StubMaker.topTrending(q);
            if (p.equals("/binary_data/news_sentiment/breakout_counts.bdf")) return StubMaker.breakoutCounts(q);
            if (p.startsWith("/binary_data/updated/")) return StubMaker.bdfFile(q);
            if (p.startsWith("/binary_data/news_sentiment/")) return StubMaker.nsfFile(q);
            if (p.startsWith("/binary_data/realtime/")) return StubChartTools.ovlFile(q);
            if (p.endsWith("/get_tradier_auth_code.php")) return StubTradier.authCode(q);
            if (p.startsWith(StubScreens.DIR)) return StubScreens.file(q);
            if (p.equals("/data/irl.dat")) return StubScreens.irl(q);
            if (p.startsWith("/images/")) return StubScreens.image(q);
        }
        if (h.endsWith("iexapis.com")) return StubIex.handle(q);
        if (h.endsWith("tradier.com") && p.startsWith("/v1/markets/options/")) return StubOptions.handle(q);
        if (h.endsWith("tradier.com")) return StubTradier.handle(q);
        if (h.equals("www.alphavantage.co")) return StubAlpha.handle(q);
        if (h.equals("hq.sinajs.cn")) return StubSina.handle(q);
        if (h.equals("s.yimg.com") || h.endsWith("finance.yahoo.com")) return StubYahoo.handle(q);
        if (h.equals("finance.google.com") && p.equals("/finance/getprices")) return StubScreens.getprices(q);
        return Res.status(404, "Not Found");
    }

    /** A request: host without port, path (no query), raw query values (not decoded), lower-case header names. */
    public static final class Req {
        public String method, host = "", path = "/", query = "", body = "";
        public final Map<String, String> params = new LinkedHashMap<>(), headers = new HashMap<>();
        /** Raw value of a query parameter, "" if absent. */
        public String get(String k) { return params.getOrDefault(k, ""); }
        /** URL-decoded value of a query parameter (for the few the program encodes). */
        public String dec(String k) {
            try { return URLDecoder.decode(get(k), "UTF-8"); } catch (Exception e) { return get(k); }
        }
        void target(String t) {
            int s = t.indexOf("://");
            if (s >= 0) {
                int e = t.indexOf('/', s + 3);
                host = t.substring(s + 3, e < 0 ? t.length() : e);
                t = e < 0 ? "/" : t.substring(e);
            }
            int qm = t.indexOf('?');
            path = qm < 0 ? t : t.substring(0, qm);
            query = qm < 0 ? "" : t.substring(qm + 1);
            for (String kv : query.split("&")) {
                if (kv.isEmpty()) continue;
                int eq = kv.indexOf('=');
                params.putIfAbsent(eq < 0 ? kv : kv.substring(0, eq), eq < 0 ? "" : kv.substring(eq + 1));
            }
            try { path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8"); } catch (Exception ignored) { }
            host = host.replaceFirst(":\\d+$", "").toLowerCase();
        }
        public String toString() { return method + " " + host + path + (query.isEmpty() ? "" : "?" + query); }
    }

    /** An answer: status, type and body, or a stream written by `stream` (no Content-Length, closed at the end). */
    public static final class Res {
        public int status = 200;
        public String type = "text/plain";
        public byte[] body = new byte[0];
        public Streamer stream;
        public interface Streamer { void write(OutputStream out) throws Exception; }
        public static Res text(String s) { return bytes(s.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8"); }
        public static Res json(Object s) { return bytes(s.toString().getBytes(StandardCharsets.UTF_8), "application/json"); }
        public static Res csv(String s) { return bytes(s.getBytes(StandardCharsets.UTF_8), "text/csv"); }
        public static Res bytes(byte[] b, String type) { Res r = new Res(); r.body = b; r.type = type; return r; }
        public static Res status(int code, String s) { Res r = text(s); r.status = code; return r; }
        public static Res stream(String type, Streamer w) { Res r = new Res(); r.type = type; r.stream = w; return r; }
    }

    StubServer(int port, File workDir) throws Exception {
        this.workDir = workDir;
        this.tls = tlsContext(workDir);
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "stub-accept");
        t.setDaemon(true);
        t.start();
    }

    public static StubServer start(int port, File workDir) throws Exception { return new StubServer(port, workDir); }
    public int port() { return server.getLocalPort(); }
    public void stop() { try { server.close(); } catch (IOException ignored) { } }
    public File trustStore() { return new File(workDir, "stub-trust.p12"); }

    /** Routes this JVM's HttpURLConnection traffic through the stand-in and trusts its certificate. */
    public static void configureJvm(StubServer s) throws Exception {
        String port = String.valueOf(s.port());
        for (String k : new String[] {"http", "https"}) {
            System.setProperty(k + ".proxyHost", "127.0.0.1");
            System.setProperty(k + ".proxyPort", port);
        }
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("javax.net.ssl.trustStore", s.trustStore().getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        // the default SSL context may already exist; give HttpsURLConnection one that trusts the stand-in
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(s.trustStore())) { ks.load(in, PASSWORD.toCharArray()); }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(c.getSocketFactory());
    }

    /** Usage: StubServer PORT WORKDIR [PORTFILE]; prints the port (and writes it to PORTFILE). */
    public static void main(String[] args) throws Exception {
        log = true;
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, new File(args.length > 1 ? args[1] : "target/stub-tls"));
        System.out.println("stand-in listening on 127.0.0.1:" + s.port() + ", trust store " + s.trustStore());
        if (args.length > 2) Files.writeString(new File(args[2]).toPath(), s.port() + "\n");
        Thread.currentThread().join();
    }

    // ---- certificate ----
    static synchronized SSLContext tlsContext(File dir) throws Exception {
        File key = new File(dir, "stub-server.p12"), trust = new File(dir, "stub-trust.p12"), stamp = new File(dir, "stub-hosts.txt");
        String hosts = String.join(",", TLS_HOSTS);
        if (!trust.isFile() || !key.isFile() || !stamp.isFile() || !Files.readString(stamp.toPath()).equals(hosts)) {
            dir.mkdirs();
            for (String n : new String[] {"stub-server.p12", "stub-trust.p12", "stub-cert.pem"}) new File(dir, n).delete();
            String kt = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            String san = "SAN=dns:" + String.join(",dns:", TLS_HOSTS);
            keytool(kt, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=local stand-in", "-ext", san, "-keystore", key.getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD);
            keytool(kt, "-exportcert", "-rfc", "-alias", "stub", "-keystore", key.getPath(), "-storepass", PASSWORD,
                "-file", new File(dir, "stub-cert.pem").getPath());
            keytool(kt, "-importcert", "-noprompt", "-alias", "stub", "-file", new File(dir, "stub-cert.pem").getPath(),
                "-keystore", trust.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
            Files.writeString(stamp.toPath(), hosts);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(key)) { ks.load(in, PASSWORD.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }

    static void keytool(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    // ---- connections ----
    void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) { if (!server.isClosed() && log) System.err.println("stand-in accept: " + e); }
        }
    }

    void serve(Socket sock) {
        try (Socket raw = sock) {
            raw.setSoTimeout(60000);
            InputStream in = raw.getInputStream();
            OutputStream out = raw.getOutputStream();
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            String connectHost = null;
            Socket conn = raw;
            if (line.startsWith("CONNECT ")) {
                connectHost = line.split(" ")[1].replaceFirst(":\\d+$", "");
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) { }   // CONNECT headers
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(raw, connectHost, raw.getPort(), true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                conn = ssl;
                in = ssl.getInputStream();
                out = ssl.getOutputStream();
                line = readLine(in);
                if (line == null || line.isEmpty()) return;
            }
            handle(line, connectHost, in, out);
            conn.close();
        } catch (Exception e) {
            if (log) System.err.println("stand-in connection: " + e);
        }
    }

    void handle(String line, String connectHost, InputStream in, OutputStream out) throws IOException {
        Req q = new Req();
        int a = line.indexOf(' '), b = line.lastIndexOf(' ');
        q.method = line.substring(0, a);
        for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
            int c = h.indexOf(':');
            if (c > 0) q.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
        }
        q.host = connectHost != null ? connectHost : q.headers.getOrDefault("host", "");
        q.target(line.substring(a + 1, b > a ? b : line.length()));
        // Unlike a full HTTP/1.1 server, a chunked request body is not decoded; only a
        // Content-Length body is read.
        int len = Integer.parseInt(q.headers.getOrDefault("content-length", "0"));
        if (len > 0) q.body = new String(in.readNBytes(len), StandardCharsets.UTF_8);
        Res r;
        try {
            r = dispatch(q);
        } catch (Exception e) {
            r = Res.status(500, "stand-in error: " + e);
            e.printStackTrace();
        }
        requests.add(q.toString());
        if (log) System.err.println("stand-in " + r.status + " " + q + (q.body.isEmpty() ? "" : " body=" + q.body));
        // The reason phrase is OK for 200 and Error for every other status, not the standard
        // phrase for that code.
        StringBuilder hd = new StringBuilder("HTTP/1.1 " + r.status + " " + (r.status == 200 ? "OK" : "Error") + "\r\n");
        hd.append("Content-Type: ").append(r.type).append("\r\nConnection: close\r\n");
        if (r.stream == null) hd.append("Content-Length: ").append(r.body.length).append("\r\n");
        else hd.append("Cache-Control: no-cache\r\n");
        out.write(hd.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        try {
            if (r.stream != null) r.stream.write(out);
            else out.write(r.body);
        } catch (Exception e) {
            if (log) System.err.println("stand-in stream ended: " + e);
        }
        out.flush();
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return sb.length() == 0 ? null : sb.toString();
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }
}
