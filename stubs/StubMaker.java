// Stand-in for the maker's own data server (get_data.php and the files under binary_data/ on the
// *.example hosts). Every answer that carries a flags field echoes the a= value the program sent.
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.*;

public class StubMaker {
    static StubServer.Res reply(String s) { return StubServer.Res.text(s + "\n"); }

    static StubServer.Res fail(StubServer.Req q, String msg) { return reply("FAIL|" + msg + "|" + q.get("a")); }

    /** check-in: success, the flags as sent, and the symbol list version (read only for "read_symbols"). */
    static StubServer.Res checkin(StubServer.Req q) { return reply("SUCCESS|checked in|" + q.get("a") + "|" + symbolsVersion()); }

    static StubServer.Res faultTokens(StubServer.Req q) {
        String f = q.get("faults");
        return reply("SUCCESS|" + (f.isEmpty() ? 0 : f.split(",").length));
    }

    /** Sandbox token pool (the program keeps the pieces as they are and decodes one when used). */
    static StubServer.Res tokens(StubServer.Req q) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 3; i++) sb.append(i > 1 ? "," : "").append("stubsandboxtoken").append(i);
        return reply(sb.toString());
    }

    static int symbolsVersion() {
        return (int) (StubSeries.dataFile("symbols.txt").lastModified() / 86400000L);   // days: changes with the list
    }

    /** Plain symbol list: VERSION||n, then symbol||company||category||certified. */
    static StubServer.Res symbolsInfo(StubServer.Req q) {
        StringBuilder sb = new StringBuilder("VERSION||" + symbolsVersion() + "\n");
        for (StubSeries.Info i : StubSeries.all()) sb.append(i.symbol).append("||").append(i.name).append("||").append(i.exchange).append("||1\n");
        return StubServer.Res.text(sb.toString());
    }

    /** Top trending: SYMBOL||count, count = average volume of the last 5 days / 50,000, busiest first. */
    static StubServer.Res topTrending(StubServer.Req q) {
        List<String[]> rows = new ArrayList<>();
        for (StubSeries.Info i : StubSeries.all()) {
            List<StubSeries.Bar> d = StubSeries.daily(i.symbol);
            long v = 0;
            for (StubSeries.Bar b : d.subList(d.size() - 5, d.size())) v += b.volume;
            rows.add(new String[] {i.symbol, String.valueOf(v / 5 / 50000)});
        }
        rows.sort((x, y) -> Long.compare(Long.parseLong(y[1]), Long.parseLong(x[1])));
        StringBuilder sb = new StringBuilder();
        for (String[] r : rows) sb.append(r[0]).append("||").append(r[1]).append("\n");
        return StubServer.Res.text(sb.toString());
    }

    static String ymd(LocalDate d) { return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth(); }

    static LocalDate parseYmd(String s) {
        String[] p = s.split("-");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    /** op=eod_data (both did= forms): names the .bdf of the symbol's daily bars up to its last bar. */
    static StubServer.Res eodData(StubServer.Req q) {
        String s = q.get("s").toLowerCase();
        List<StubSeries.Bar> d = StubSeries.daily(s);
        if (d == null || s.contains("/")) return fail(q, "No EOD data for " + s.toUpperCase());
        return reply("SUCCESS|" + s + "." + ymd(d.get(d.size() - 1).date) + ".bdf|" + q.get("a"));
    }

    /** A file name SYM.Y-M-D.EXT: the symbol's daily bars up to that date, or null. */
    static List<StubSeries.Bar> barsOfFile(StubServer.Req q, String dir, String ext) {
        String[] p = q.path.substring(dir.length()).split("\\.");
        if (p.length != 3 || !p[2].equals(ext)) return null;
        List<StubSeries.Bar> d = StubSeries.daily(p[0]);
        if (d == null) return null;
        try {
            LocalDate last = parseYmd(p[1]);
            d.removeIf(b -> b.date.isAfter(last));
        } catch (Exception e) { return null; }
        return d;
    }

    static ByteBuffer le(int n) { return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN); }

    static void date(ByteBuffer b, LocalDate d) {
        b.putShort((short) d.getYear()).putShort((short) d.getMonthValue()).putShort((short) d.getDayOfMonth());
    }

    /** binary_data/updated/SYM.Y-M-D.bdf: 26-byte records y,m,d, f32 open, close, low, high, i32 volume. */
    static StubServer.Res bdfFile(StubServer.Req q) {
        List<StubSeries.Bar> d = barsOfFile(q, "/binary_data/updated/", "bdf");
        if (d == null) return StubServer.Res.status(404, "Not Found");
        ByteBuffer b = le(26 * d.size());
        for (StubSeries.Bar x : d) {
            date(b, x.date);
            b.putFloat((float) x.open).putFloat((float) x.close).putFloat((float) x.low).putFloat((float) x.high);
            b.putInt((int) Math.min(Integer.MAX_VALUE, x.volume));
        }
        return StubServer.Res.bytes(b.array(), "application/octet-stream");
    }

    static String sentimentSymbol(String s) {
        return Set.of("spy", "spx", "^gspc", "dia").contains(s) ? "spy" : s;   // macro index symbols share spy's file
    }

    /** op=sent: names the .nsf of the symbol's news sentiment. */
    static StubServer.Res sent(StubServer.Req q) {
        String s = sentimentSymbol(q.get("s").toLowerCase());
        List<StubSeries.Bar> d = StubSeries.daily(s);
        if (d == null || s.contains("/")) return fail(q, "No news sentiment data for " + s.toUpperCase());
        return reply("SUCCESS|" + s + "." + ymd(d.get(d.size() - 1).date) + ".nsf|" + q.get("a"));
    }

    /**
     * binary_data/news_sentiment/SYM.Y-M-D.nsf: 16-byte records y,m,d, f32 sentiment (-1..1, from the
     * 5-day return), f32 close, u16 article count (from the day's move and volume).
     */
    static StubServer.Res nsfFile(StubServer.Req q) {
        List<StubSeries.Bar> d = barsOfFile(q, "/binary_data/news_sentiment/", "nsf");
        if (d == null) return StubServer.Res.status(404, "Not Found");
        ByteBuffer b = le(16 * d.size());
        double avgVol = d.stream().mapToLong(x -> x.volume).average().orElse(0);
        for (int i = 0; i < d.size(); i++) {
            StubSeries.Bar x = d.get(i), p5 = d.get(Math.max(0, i - 5)), p1 = d.get(Math.max(0, i - 1));
            double value = Math.round(Math.tanh((x.close / p5.close - 1) * 20) * 100) / 100.0;
            double move = Math.abs(x.close / p1.close - 1);
            int count = (int) Math.min(65535, 2 + move * 500 + (avgVol > 0 ? 5 * x.volume / avgVol : 0));
            date(b, x.date);
            b.putFloat((float) value).putFloat((float) x.close).putShort((short) count);
        }
        return StubServer.Res.bytes(b.array(), "application/octet-stream");
    }

    /**
     * breakout_counts.bdf: 10-byte records y,m,d, u16 bull, u16 bear: per date, how many listed symbols
     * closed above the highest high / below the lowest low of their previous 20 bars.
     */
    static StubServer.Res breakoutCounts(StubServer.Req q) {
        TreeMap<LocalDate, int[]> counts = new TreeMap<>();
        for (StubSeries.Info in : StubSeries.all()) {
            List<StubSeries.Bar> d = StubSeries.daily(in.symbol);
            for (int i = 20; i < d.size(); i++) {
                double hi = 0, lo = Double.MAX_VALUE;
                for (int j = i - 20; j < i; j++) { hi = Math.max(hi, d.get(j).high); lo = Math.min(lo, d.get(j).low); }
                int[] c = counts.computeIfAbsent(d.get(i).date, k -> new int[2]);
                if (d.get(i).close > hi) c[0]++;
                if (d.get(i).close < lo) c[1]++;
            }
        }
        ByteBuffer b = le(10 * counts.size());
        counts.forEach((day, c) -> { date(b, day); b.putShort((short) c[0]).putShort((short) c[1]); });
        return StubServer.Res.bytes(b.array(), "application/octet-stream");
    }

    /**
     * op=fundamentals: SUCCESS|=| then 16 "||" fields: symbol, name, last, average volume (3 months),
     * P/E, EPS, dividend, yield, market cap, "52-week range", book value, EBITDA, price/sales,
     * price/book, PEG, short ratio. Prices from the series, company figures from data/fundamentals.txt.
     */
    static StubServer.Res fundamentals(StubServer.Req q) throws Exception {
        String s = q.dec("s");
        StubSeries.Info in = StubSeries.info(s);
        if (in == null) return fail(q, "No fundamental data for " + s);
        List<StubSeries.Bar> d = StubSeries.daily(s);
        List<StubSeries.Bar> y = d.subList(Math.max(0, d.size() - 252), d.size()), m3 = d.subList(Math.max(0, d.size() - 63), d.size());
        double last = d.get(d.size() - 1).close;
        double lo = y.stream().mapToDouble(b -> b.low).min().orElse(0), hi = y.stream().mapToDouble(b -> b.high).max().orElse(0);
        long avgVol = (long) m3.stream().mapToLong(b -> b.volume).average().orElse(0);
        String[] f = companyFigures(in.symbol);   // eps, div, shares, book, ebitda, revenue, growth, short
        Double eps = num(f, 0), div = num(f, 1), shares = num(f, 2), book = num(f, 3), ebitda = num(f, 4),
            rev = num(f, 5), growth = num(f, 6), shortRatio = num(f, 7);
        Double cap = shares == null ? null : shares * last, pe = eps == null || eps <= 0 ? null : last / eps;
        String[] out = {
            in.symbol, in.name, fmt(last), String.format(Locale.US, "%,d", avgVol),
            fmt(pe), fmt(eps), fmt(div), div == null ? "N/A" : fmt(div * 100 / last) + "%",
            big(cap), "\"" + fmt(lo) + " - " + fmt(hi) + "\"", fmt(book), big(ebitda),
            fmt(cap == null || rev == null ? null : cap / rev), fmt(book == null ? null : last / book),
            fmt(pe == null || growth == null || growth <= 0 ? null : pe / growth), fmt(shortRatio)};
        return reply("SUCCESS|=|" + String.join("||", out));
    }

    static String[] companyFigures(String symbol) throws Exception {
        for (String line : Files.readAllLines(StubSeries.dataFile("fundamentals.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (!line.startsWith("#") && f[0].trim().equalsIgnoreCase(symbol)) return Arrays.copyOfRange(f, 1, f.length);
        }
        return new String[0];
    }

    static Double num(String[] f, int i) {
        try { return Double.parseDouble(f[i].trim()); } catch (Exception e) { return null; }
    }

    static String fmt(Double v) { return v == null ? "N/A" : String.format(Locale.US, "%.2f", v); }

    static String big(Double v) {
        if (v == null) return "N/A";
        String[] u = {"T", "B", "M"};
        double[] s = {1e12, 1e9, 1e6};
        for (int i = 0; i < 3; i++) if (v >= s[i]) return String.format(Locale.US, "%.2f%s", v / s[i], u[i]);
        return String.format(Locale.US, "%.0f", v);
    }
}
