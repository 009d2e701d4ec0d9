// Stand-in for the outside market data: the symbols of stubs/data/symbols.txt and their generated
// price series (deterministic per symbol, date and minute), shared by every stand-in service.
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.*;
import java.util.*;

public class StubSeries {
    public static final ZoneId NY = ZoneId.of("America/New_York");
    /** Trading days of 1-minute bars returned by minutes(). */
    public static int MINUTE_DAYS = 5;
    static final LocalDate FIRST = LocalDate.of(2021, 1, 4);   // the walk starts here, so a date's bar never changes
    static final int SESSION = 390;                             // minutes from 9:30 to 16:00

    public static final class Info {
        public final String symbol, name, exchange, type;
        public final double level;
        public final long volume;
        Info(String[] f) {
            symbol = f[0].trim(); name = f[1].trim(); exchange = f[2].trim(); type = f[3].trim();
            level = Double.parseDouble(f[4].trim()); volume = Long.parseLong(f[5].trim());
        }
        public boolean isForex() { return type.equals("forex"); }
        public boolean isCrypto() { return type.equals("crypto"); }
        double tick() { return level < 5 ? 0.0001 : 0.01; }
        double dailyVol() {
            switch (type) { case "forex": return 0.005; case "crypto": return 0.035; case "stock": return 0.017; default: return 0.01; }
        }
    }

    public static final class Bar {
        public long time;            // epoch millis of the bar start
        public LocalDate date;
        public double open, high, low, close;
        public long volume;
        Bar(long time, LocalDate date, double o, double h, double l, double c, long v) {
            this.time = time; this.date = date; open = o; high = h; low = l; close = c; volume = v;
        }
        public String toString() { return date + " " + Instant.ofEpochMilli(time) + " o" + open + " h" + high + " l" + low + " c" + close + " v" + volume; }
    }

    /** The latest state of a symbol: the last minute, its day so far and the close before that day. */
    public static final class Quote {
        public Info info;
        public Bar day;              // open, high, low, close (= last), volume of the quote day so far
        public double last, prevClose, change, changePercent;   // changePercent in percent
        public long time;            // time of the last trade (epoch millis)
    }

    static Map<String, Info> symbols;
    static final Map<String, List<Bar>> history = new HashMap<>();   // complete days before `histDay`
    static LocalDate histDay;

    static synchronized Map<String, Info> symbols() {
        if (symbols == null) {
            Map<String, Info> m = new LinkedHashMap<>();
            try {
                for (String line : Files.readAllLines(dataFile("symbols.txt").toPath(), StandardCharsets.UTF_8)) {
                    if (line.isBlank() || line.startsWith("#")) continue;
                    Info i = new Info(line.split("\\|"));
                    m.put(i.symbol.toUpperCase(), i);
                }
            } catch (Exception e) { throw new IllegalStateException("cannot read stand-in symbols: " + e, e); }
            symbols = m;
        }
        return symbols;
    }

    /** A file of stubs/data: -Dstub.data=DIR, else ./stubs/data, else next to the compiled classes. */
    static File dataFile(String name) {
        List<File> dirs = new ArrayList<>();
        if (System.getProperty("stub.data") != null) dirs.add(new File(System.getProperty("stub.data")));
        dirs.add(new File("stubs/data"));
        try {
            File c = new File(StubSeries.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (File d = c; d != null; d = d.getParentFile()) dirs.add(new File(d, "stubs/data"));
        } catch (Exception ignored) { }
        for (File d : dirs) if (new File(d, name).isFile()) return new File(d, name);
        return new File("stubs/data", name);
    }

    public static List<Info> all() { return new ArrayList<>(symbols().values()); }

    /**
     * Case-insensitive lookup that also takes the forms the services receive: internal `shop--to`,
     * IEX `shop-ct`, Sina `sh600000`/`sz000001`, Yahoo `EURUSD=X`, Tradier `brk/a`.
     */
    public static Info info(String symbol) {
        if (symbol == null) return null;
        String s = symbol.trim().toUpperCase().replace("--", ".").replace('/', '-');
        if (s.endsWith("=X")) s = s.substring(0, s.length() - 2);
        Map<String, Info> m = symbols();
        if (m.containsKey(s)) return m.get(s);
        if (s.endsWith("-CT")) return m.get(s.substring(0, s.length() - 3) + ".TO");
        if (s.matches("S[HZ]\\d+")) return m.get(s.substring(2) + (s.startsWith("SH") ? ".SS" : ".SZ"));
        return m.get(s.replace('-', '.'));
    }

    static boolean tradingDay(LocalDate d) { return d.getDayOfWeek().getValue() <= 5; }

    static long minuteStart(LocalDate d, int i) { return d.atTime(9, 30).atZone(NY).toInstant().toEpochMilli() + i * 60000L; }

    /** All 390 minutes of a trading day, starting from the previous close. */
    static List<Bar> dayMinutes(Info in, LocalDate d, double prevClose) {
        Random r = new Random(in.symbol.hashCode() * 1000003L + d.toEpochDay());
        double sig = in.dailyVol(), sm = sig / Math.sqrt(SESSION), tick = in.tick();
        double drift = (-0.01 * Math.log(prevClose / in.level) + sig * 0.15 * r.nextGaussian()) / SESSION;
        double p = round(prevClose * Math.exp(sig * 0.2 * r.nextGaussian()), tick);
        List<Bar> out = new ArrayList<>(SESSION);
        for (int i = 0; i < SESSION; i++) {
            double o = p, c = round(o * Math.exp(drift + sm * r.nextGaussian()), tick);
            double h = round(Math.max(o, c) * (1 + r.nextDouble() * sm * 0.6), tick);
            double l = round(Math.min(o, c) * (1 - r.nextDouble() * sm * 0.6), tick);
            double x = (i - 194.5) / 195.0, shape = (1 + 2 * x * x) * 0.6;
            long v = Math.round(in.volume / (double) SESSION * shape * (0.5 + r.nextDouble()));
            out.add(new Bar(minuteStart(d, i), d, o, h, l, c, v));
            p = c;
        }
        return out;
    }

    static double round(double v, double tick) { return Math.max(tick, round2(v, tick)); }

    static Bar aggregate(List<Bar> bars, int from, int to) {
        Bar f = bars.get(from), b = new Bar(f.time, f.date, f.open, f.high, f.low, bars.get(to - 1).close, 0);
        for (int i = from; i < to; i++) {
            Bar m = bars.get(i);
            b.high = Math.max(b.high, m.high); b.low = Math.min(b.low, m.low); b.volume += m.volume;
        }
        return b;
    }

    /** Aggregates consecutive bars into buckets of `minutes` length aligned to the session start. */
    public static List<Bar> aggregate(List<Bar> bars, int minutes) {
        List<Bar> out = new ArrayList<>();
        for (int i = 0; i < bars.size(); ) {
            Bar f = bars.get(i);
            long start = minuteStart(f.date, 0), bucket = (f.time - start) / (minutes * 60000L);
            int j = i;
            while (j < bars.size() && bars.get(j).date.equals(f.date) && (bars.get(j).time - start) / (minutes * 60000L) == bucket) j++;
            Bar b = aggregate(bars, i, j);
            b.time = start + bucket * minutes * 60000L;
            out.add(b);
            i = j;
        }
        return out;
    }

    static LocalDate today() { return LocalDate.now(NY); }

    /** Minutes of day d (a trading day) once its session is over; none while it runs, so answers stay the same through the day. */
    static List<Bar> minutesSoFar(Info in, LocalDate d, double prevClose) {
        List<Bar> m = dayMinutes(in, d, prevClose);
        if (!m.isEmpty() && m.get(m.size() - 1).time > System.currentTimeMillis()) m.clear();
        return m;
    }

    /** Daily bars of complete past days (before today), from FIRST; cached until the date changes. */
    static synchronized List<Bar> pastDays(Info in) {
        LocalDate t = today();
        if (!t.equals(histDay)) { history.clear(); histDay = t; }
        return history.computeIfAbsent(in.symbol, k -> {
            List<Bar> out = new ArrayList<>();
            double close = in.level;
            for (LocalDate d = FIRST; d.isBefore(t); d = d.plusDays(1)) {
                if (!tradingDay(d)) continue;
                List<Bar> m = dayMinutes(in, d, close);
                Bar b = aggregate(m, 0, m.size());
                b.time = minuteStart(d, 0);
                out.add(b);
                close = b.close;
            }
            return out;
        });
    }

    /** About three years of daily bars up to today (today's bar once its session is over), oldest first. */
    public static List<Bar> daily(String symbol) {
        Info in = info(symbol);
        if (in == null) return null;
        List<Bar> past = pastDays(in), out = new ArrayList<>();
        LocalDate from = today().minusYears(3);
        for (Bar b : past) if (!b.date.isBefore(from)) out.add(copy(b));
        if (tradingDay(today())) {
            List<Bar> m = minutesSoFar(in, today(), past.get(past.size() - 1).close);
            if (!m.isEmpty()) out.add(aggregate(m, 0, m.size()));
        }
        return out;
    }

    static Bar copy(Bar b) { return new Bar(b.time, b.date, b.open, b.high, b.low, b.close, b.volume); }

    /** 1-minute bars of the last MINUTE_DAYS trading days, New York session, today once it is over; oldest first. */
    public static List<Bar> minutes(String symbol) {
        Info in = info(symbol);
        if (in == null) return null;
        List<Bar> past = pastDays(in), out = new ArrayList<>();
        List<Bar> today = tradingDay(today()) ? minutesSoFar(in, today(), past.get(past.size() - 1).close) : List.of();
        int days = MINUTE_DAYS - (today.isEmpty() ? 0 : 1);
        for (int i = Math.max(1, past.size() - days); i < past.size(); i++)
            out.addAll(dayMinutes(in, past.get(i).date, past.get(i - 1).close));
        out.addAll(today);
        return out;
    }

    /** The latest quote: last minute, the day it belongs to and the previous close. Null if unknown. */
    public static Quote quote(String symbol) {
        List<Bar> m = minutes(symbol), d = daily(symbol);
        if (m == null || m.isEmpty()) return null;
        Bar lb = m.get(m.size() - 1);
        int first = m.size() - 1;
        while (first > 0 && m.get(first - 1).date.equals(lb.date)) first--;
        Quote q = new Quote();
        q.info = info(symbol);
        q.day = aggregate(m, first, m.size());
        q.last = lb.close;
        q.time = Math.min(System.currentTimeMillis(), lb.time + 60000);
        q.prevClose = d.size() > 1 ? d.get(d.size() - 2).close : q.day.open;
        q.change = round2(q.last - q.prevClose, q.info.tick());
        q.changePercent = Math.round(q.change / q.prevClose * 10000) / 100.0;
        return q;
    }

    /** v rounded to the tick (0.01 or 0.0001), as the nearest double of that decimal. */
    static double round2(double v, double tick) { double inv = Math.round(1 / tick); return Math.round(v * inv) / inv; }
}
