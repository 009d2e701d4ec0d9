// Stand-in for the maker's screener services and Google's intraday prices: the screener summary
// (op=screen + <date>.sum), screen results (op=screen_results + <date>_<id>.scr), the screen dates,
// snapshot chart images (images/<base>_<id>_<sym>.png), the custom-screener day archive
// (op=screen_data + <date>.zip holding <date>.scr and <date>.dat), the indicator reliability summary
// (data/irl.dat) and finance/getprices. Everything is computed from StubSeries for the symbols of
// stubs/data/symbols.txt; a screener day is a complete trading day before today, day 0 the newest.
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

/**
 * Every screener day comes from SPY's daily bars dated before today, newest first, so day N in the
 * get_data ops is an index into that list, and each op only names a file that file() later
 * rebuilds from the date in its name. Nothing is cached: rows() cuts each symbol's daily bars at
 * the day, skips symbols with fewer than 60 bars or no bar on that day, and applies the screen's
 * row function; summary() counts those rows by market(), and zip() writes them along with a
 * 176-byte record() for each symbol that has at least 100 bars. The moving-average, volatility,
 * RSI, MFI, CCI and Td helpers feed the screens, the records and backtest(), which picks, for each
 * of 14 entry rules, the hold of 1 to 20 bars with the highest profit factor.
 */
public class StubScreens {
    static final String DIR = "/data/ischarts913/";

    // ---- days and symbols ----

    /** Complete trading days before today, newest first. */
    static List<LocalDate> days() {
        List<LocalDate> out = new ArrayList<>();
        for (StubSeries.Bar b : StubSeries.daily("SPY")) if (b.date.isBefore(StubSeries.today())) out.add(0, b.date);
        return out;
    }

    static String ymd8(LocalDate d) { return String.format("%04d%02d%02d", d.getYear(), d.getMonthValue(), d.getDayOfMonth()); }

    static LocalDate parse8(String s) {
        try { return LocalDate.of(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)), Integer.parseInt(s.substring(6, 8))); }
        catch (Exception e) { return null; }
    }

    /** The date of a file name <yyyymmdd>[_...].ext if it is a screener day, else null. */
    static LocalDate dayOf(String name) {
        LocalDate d = name.length() >= 8 ? parse8(name.substring(0, 8)) : null;
        return d != null && days().contains(d) ? d : null;
    }

    /** The program's spelling of a symbol in screener files: lower case, "." written "--". */
    static String key(StubSeries.Info in) { return in.symbol.toLowerCase().replace(".", "--"); }

    /** Market index as the program's match_market gives it (0 All, 19 Watchlist are not markets). */
    static int market(StubSeries.Info in) {
        int dot = in.symbol.indexOf('.');
        if (dot < 0) return in.isForex() ? 18 : 1;
        List<String> m = List.of("", "", "to", "hk", "ax", "nz", "l", "pa", "as", "ns", "jk", "ss", "si", "sa", "at", "v", "de", "kl");
        String s = in.symbol.substring(dot + 1).toLowerCase();
        if (s.equals("sz")) return 11;
        int i = m.indexOf(s);
        return i > 1 ? i : 20;
    }

    /** Daily bars of a symbol up to and including day d. */
    static List<StubSeries.Bar> upTo(StubSeries.Info in, LocalDate d) {
        List<StubSeries.Bar> b = StubSeries.daily(in.symbol);
        b.removeIf(x -> x.date.isAfter(d));
        return b;
    }

    static String f2(double v) { return String.format(Locale.US, "%.2f", v); }

    // ---- indicators ----

    static double sma(List<StubSeries.Bar> b, int end, int n, Function<StubSeries.Bar, Double> f) {
        double s = 0;
        int c = 0;
        for (int i = Math.max(0, end - n + 1); i <= end; i++) { s += f.apply(b.get(i)); c++; }
        return c == 0 ? 0 : s / c;
    }

    static double close(StubSeries.Bar x) { return x.close; }

    static double maxHigh(List<StubSeries.Bar> b, int from, int to) {
        double m = -Double.MAX_VALUE;
        for (int i = Math.max(0, from); i <= to; i++) m = Math.max(m, b.get(i).high);
        return m;
    }

    static double minLow(List<StubSeries.Bar> b, int from, int to) {
        double m = Double.MAX_VALUE;
        for (int i = Math.max(0, from); i <= to; i++) m = Math.min(m, b.get(i).low);
        return m;
    }

    /** Annualized historical volatility in % of the n log returns ending at `end`. */
    static double hv(List<StubSeries.Bar> b, int end, int n) {
        double[] r = new double[n];
        int c = 0;
        for (int i = end - n + 1; i <= end; i++) if (i > 0) r[c++] = Math.log(b.get(i).close / b.get(i - 1).close);
        if (c == 0) return 0;
        if (c == 1) return Math.abs(r[0]) * Math.sqrt(252) * 100;
        double m = 0, v = 0;
        for (int i = 0; i < c; i++) m += r[i] / c;
        for (int i = 0; i < c; i++) v += (r[i] - m) * (r[i] - m) / (c - 1);
        return Math.sqrt(v * 252) * 100;
    }

    /** Bollinger band width (20, 2) in % of the middle band at bar i. */
    static double bw(List<StubSeries.Bar> b, int i) {
        double m = sma(b, i, 20, StubScreens::close), v = 0;
        int c = 0;
        for (int j = Math.max(0, i - 19); j <= i; j++) { v += Math.pow(b.get(j).close - m, 2); c++; }
        return 4 * Math.sqrt(v / c) / m * 100;
    }

    /** TD-style counts per bar: buy/sell setup (1-9), buy/sell countdown (1-13), setup perfected flags. */
    static final class Td {
        int[] buy, sell, buyCd, sellCd;
        boolean[] buyPerf, sellPerf;
        Td(List<StubSeries.Bar> b) {
            int n = b.size();
            buy = new int[n]; sell = new int[n]; buyCd = new int[n]; sellCd = new int[n];
            buyPerf = new boolean[n]; sellPerf = new boolean[n];
            boolean bcd = false, scd = false;
            for (int i = 4; i < n; i++) {
                double c = b.get(i).close, c4 = b.get(i - 4).close;
                buy[i] = c < c4 ? (buy[i - 1] % 9) + 1 : 0;
                sell[i] = c > c4 ? (sell[i - 1] % 9) + 1 : 0;
                if (buy[i] >= 8) buyPerf[i] = Math.min(b.get(i).low, b.get(i - 1).low) <= Math.min(b.get(i - 2).low, b.get(i - 3).low);
                if (sell[i] >= 8) sellPerf[i] = Math.max(b.get(i).high, b.get(i - 1).high) >= Math.max(b.get(i - 2).high, b.get(i - 3).high);
                if (buy[i] == 9) { bcd = true; scd = false; }
                if (sell[i] == 9) { scd = true; bcd = false; }
                int pb = buyCd[i - 1] >= 13 ? 0 : buyCd[i - 1], ps = sellCd[i - 1] >= 13 ? 0 : sellCd[i - 1];
                if (!bcd) pb = 0;
                if (!scd) ps = 0;
                buyCd[i] = bcd && c <= b.get(i - 2).low ? pb + 1 : pb;
                sellCd[i] = scd && c >= b.get(i - 2).high ? ps + 1 : ps;
                if (buyCd[i] >= 13) bcd = false;
                if (sellCd[i] >= 13) scd = false;
            }
        }
        /** Bars since the last completed setup (buy or sell) within the last `within` bars, or -1. */
        int completedAgo(boolean isBuy, int within) {
            int[] s = isBuy ? buy : sell;
            for (int k = 0; k < within && k < s.length; k++) if (s[s.length - 1 - k] == 9) return k;
            return -1;
        }
    }

    static double rsi(List<StubSeries.Bar> b, int i, int n) {
        double g = 0, l = 0;
        for (int j = Math.max(1, i - n + 1); j <= i; j++) {
            double d = b.get(j).close - b.get(j - 1).close;
            if (d > 0) g += d; else l -= d;
        }
        return l == 0 ? 100 : 100 - 100 / (1 + g / l);
    }

    static double mfi(List<StubSeries.Bar> b, int i, int n) {
        double pos = 0, neg = 0;
        for (int j = Math.max(1, i - n + 1); j <= i; j++) {
            StubSeries.Bar x = b.get(j), p = b.get(j - 1);
            double tp = (x.high + x.low + x.close) / 3, tpp = (p.high + p.low + p.close) / 3, flow = tp * x.volume;
            if (tp > tpp) pos += flow; else if (tp < tpp) neg += flow;
        }
        return neg == 0 ? 100 : 100 - 100 / (1 + pos / neg);
    }

    static double cci(List<StubSeries.Bar> b, int i, int n) {
        double[] tp = new double[n];
        double m = 0;
        for (int k = 0; k < n; k++) { StubSeries.Bar x = b.get(Math.max(0, i - n + 1 + k)); tp[k] = (x.high + x.low + x.close) / 3; m += tp[k] / n; }
        double md = 0;
        for (double t : tp) md += Math.abs(t - m) / n;
        return md == 0 ? 0 : (tp[n - 1] - m) / (0.015 * md);
    }

    // ---- the predefined screens ----

    static final class Screen {
        final int cat, id;
        final String category, title, header;
        final Function<List<StubSeries.Bar>, String[]> row;   // the columns after the symbol, or null if not qualifying
        Screen(int cat, String category, int id, String title, String header, Function<List<StubSeries.Bar>, String[]> row) {
            this.cat = cat; this.category = category; this.id = id; this.title = title; this.header = header; this.row = row;
        }
        String headerLine() { return "<" + cat + "||" + category + "||" + id + "||" + title + ">" + header; }
    }

    /** Resistance (up) or support line over the 30 bars before the last: regression of highs (lows) moved to touch the extreme. */
    static double line(List<StubSeries.Bar> b, boolean up) {
        int n = b.size(), from = n - 31;
        double sx = 0, sy = 0, sxx = 0, sxy = 0;
        for (int i = from; i < n - 1; i++) {
            double y = up ? b.get(i).high : b.get(i).low;
            sx += i; sy += y; sxx += (double) i * i; sxy += i * y;
        }
        double k = 30, slope = (k * sxy - sx * sy) / (k * sxx - sx * sx), icpt = (sy - slope * sx) / k, off = up ? -Double.MAX_VALUE : Double.MAX_VALUE;
        for (int i = from; i < n - 1; i++) {
            double r = (up ? b.get(i).high : b.get(i).low) - (slope * i + icpt);
            off = up ? Math.max(off, r) : Math.min(off, r);
        }
        return slope * (n - 1) + icpt + off;
    }

    static final List<Screen> SCREENS = List.of(
        new Screen(1, "Price and Volume", 12, "New 20-day high", "symbol||close||previous 20-day high||volume", b -> {
            int n = b.size();
            double h = maxHigh(b, n - 21, n - 2);
            return b.get(n - 1).close > h ? new String[] {f2(b.get(n - 1).close), f2(h), "" + b.get(n - 1).volume} : null;
        }),
        new Screen(1, "Price and Volume", 13, "New 20-day low", "symbol||close||previous 20-day low||volume", b -> {
            int n = b.size();
            double l = minLow(b, n - 21, n - 2);
            return b.get(n - 1).close < l ? new String[] {f2(b.get(n - 1).close), f2(l), "" + b.get(n - 1).volume} : null;
        }),
        new Screen(1, "Price and Volume", 20, "Volume above its 50-day average", "symbol||close||volume||50-day average volume", b -> {
            int n = b.size();
            double v = sma(b, n - 2, 50, x -> (double) x.volume);
            return v > 0 && b.get(n - 1).volume > v ? new String[] {f2(b.get(n - 1).close), "" + b.get(n - 1).volume, "" + Math.round(v)} : null;
        }),
        new Screen(1, "Price and Volume", 21, "Close above the 50-day average", "symbol||close||50-day average", b -> {
            int n = b.size();
            double m = sma(b, n - 1, 50, StubScreens::close);
            return b.get(n - 1).close > m ? new String[] {f2(b.get(n - 1).close), f2(m)} : null;
        }),
        new Screen(2, "Trendlines", 4, "Resistance trendline breakout", "symbol||close||resistance line", b -> {
            double l = line(b, true);
            return b.get(b.size() - 1).close > l ? new String[] {f2(b.get(b.size() - 1).close), f2(l)} : null;
        }),
        new Screen(2, "Trendlines", 5, "Support trendline breakdown", "symbol||close||support line", b -> {
            double l = line(b, false);
            return b.get(b.size() - 1).close < l ? new String[] {f2(b.get(b.size() - 1).close), f2(l)} : null;
        }),
        new Screen(3, "TR/TD Counts", 65, "TR/TD Buy Setup completed (last 5 days)", "symbol||close||perfected||days ago", b -> td(b, true)),
        new Screen(3, "TR/TD Counts", 66, "TR/TD Sell Setup completed (last 5 days)", "symbol||close||perfected||days ago", b -> td(b, false)));

    static String[] td(List<StubSeries.Bar> b, boolean buy) {
        Td t = new Td(b);
        int ago = t.completedAgo(buy, 5);
        if (ago < 0) return null;
        int at = b.size() - 1 - ago;
        return new String[] {f2(b.get(b.size() - 1).close), (buy ? t.buyPerf[at] : t.sellPerf[at]) ? "Yes" : "No", "" + ago};
    }

    static Screen screen(int id) {
        for (Screen s : SCREENS) if (s.id == id) return s;
        return null;
    }

    /** The qualifying rows of a screen on day d: symbol key, then the screen's columns. */
    static List<String[]> rows(Screen s, LocalDate d) {
        List<String[]> out = new ArrayList<>();
        for (StubSeries.Info in : StubSeries.all()) {
            List<StubSeries.Bar> b = upTo(in, d);
            if (b.size() < 60 || !b.get(b.size() - 1).date.equals(d)) continue;
            String[] r = s.row.apply(b);
            if (r == null) continue;
            String[] full = new String[r.length + 1];
            full[0] = key(in);
            System.arraycopy(r, 0, full, 1, r.length);
            out.add(full);
        }
        return out;
    }

    static String rowsText(List<String[]> rows) {
        StringBuilder sb = new StringBuilder();
        for (String[] r : rows) sb.append(String.join("||", r)).append("\n");
        return sb.toString();
    }

    // ---- get_data.php ops ----

    /** op=screen&day=N: the summary file of the trading day N days back. */
    static StubServer.Res screen(StubServer.Req q) {
        List<LocalDate> days = days();
        int n;
        try { n = Integer.parseInt(q.get("day")); } catch (Exception e) { n = -1; }
        if (n < 0 || n >= days.size()) return StubMaker.fail(q, "No screener data for day " + q.get("day"));
        return StubMaker.reply("SUCCESS|" + ymd8(days.get(n)) + ".sum");
    }

    /** op=screen_results&s=ID&day=N: the results file of that screen and day. */
    static StubServer.Res screenResults(StubServer.Req q) {
        List<LocalDate> days = days();
        int n, id;
        try { n = Integer.parseInt(q.get("day")); id = Integer.parseInt(q.get("s")); } catch (Exception e) { n = -1; id = -1; }
        if (n < 0 || n >= days.size() || screen(id) == null) return StubMaker.fail(q, "No screening results for " + q.get("s"));
        return StubMaker.reply("SUCCESS|" + ymd8(days.get(n)) + "_" + id + ".scr");
    }

    /** op=screen_dates&day=N: the last N screener days, newest first. */
    static StubServer.Res screenDates(StubServer.Req q) {
        List<LocalDate> days = days();
        int n;
        try { n = Integer.parseInt(q.get("day")); } catch (Exception e) { n = days.size(); }
        StringJoiner j = new StringJoiner(",");
        for (LocalDate d : days.subList(0, Math.max(0, Math.min(n, days.size())))) j.add(ymd8(d));
        return StubMaker.reply("SUCCESS|" + j);
    }

    /** op=screen_data&day=yyyymmdd: names the day's archive. */
    static StubServer.Res screenData(StubServer.Req q) {
        LocalDate d = dayOf(q.get("day"));
        if (d == null || q.get("day").length() != 8) return StubMaker.fail(q, "No screen data for " + q.get("day"));
        return StubMaker.reply("SUCCESS|" + ymd8(d) + ".zip");
    }

    // ---- files ----

    /** data/ischarts913/<date>.sum, <date>_<id>.scr, <date>.zip. */
    static StubServer.Res file(StubServer.Req q) throws Exception {
        String name = q.path.substring(DIR.length());
        LocalDate d = dayOf(name);
        if (d == null) return StubServer.Res.status(404, "Not Found");
        String base = ymd8(d);
        if (name.equals(base + ".sum")) return StubServer.Res.text(summary(d));
        if (name.equals(base + ".zip")) return StubServer.Res.bytes(zip(d), "application/zip");
        if (name.startsWith(base + "_") && name.endsWith(".scr")) {
            Screen s;
            try { s = screen(Integer.parseInt(name.substring(9, name.length() - 4))); } catch (Exception e) { s = null; }
            if (s != null) return StubServer.Res.text(rowsText(rows(s, d)));
        }
        return StubServer.Res.status(404, "Not Found");
    }

    /** Header line per screen and a line of 21 counts by market index (0 all, 19 watchlist = 0, 20 other). */
    static String summary(LocalDate d) {
        StringBuilder sb = new StringBuilder();
        for (Screen s : SCREENS) {
            int[] c = new int[21];
            for (String[] r : rows(s, d)) { c[0]++; c[market(StubSeries.info(r[0]))]++; }
            StringJoiner j = new StringJoiner(",");
            for (int x : c) j.add("" + x);
            sb.append(s.headerLine()).append("\n").append(j).append("\n");
        }
        return sb.toString();
    }

    /** <date>.zip: <date>.scr (every screen's header and rows) and <date>.dat (statistics records). */
    static byte[] zip(LocalDate d) throws Exception {
        StringBuilder scr = new StringBuilder();
        for (Screen s : SCREENS) scr.append(s.headerLine()).append("\n").append(rowsText(rows(s, d)));
        ByteArrayOutputStream dat = new ByteArrayOutputStream();
        for (StubSeries.Info in : StubSeries.all()) {
            List<StubSeries.Bar> b = upTo(in, d);
            if (b.size() < 100 || !b.get(b.size() - 1).date.equals(d)) continue;
            byte[] sym = key(in).getBytes(StandardCharsets.US_ASCII);
            dat.write(sym.length);
            dat.write(sym);
            dat.write(record(b));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(ymd8(d) + ".scr"));
            z.write(scr.toString().getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry(ymd8(d) + ".dat"));
            z.write(dat.toByteArray());
        }
        return out.toByteArray();
    }

    /** The 176-byte little-endian statistics block of the last bar of b (layout of the program's data cache). */
    static byte[] record(List<StubSeries.Bar> b) {
        int n = b.size(), e = n - 1;
        StubSeries.Bar x = b.get(e);
        ByteBuffer r = StubMaker.le(176);
        Function<StubSeries.Bar, Double> c = StubScreens::close;
        r.putFloat((float) x.close).putFloat((float) sma(b, e, 200, c)).putFloat((float) sma(b, e, 100, c)).putFloat((float) sma(b, e, 50, c));
        r.putInt((int) Math.min(Integer.MAX_VALUE, x.volume));
        r.putFloat((float) sma(b, e, 20, c)).putFloat((float) sma(b, e, 5, c)).putFloat((float) sma(b, e, 2, c));
        double max20sma5 = -Double.MAX_VALUE, max20sma2 = -Double.MAX_VALUE, min20sma2 = Double.MAX_VALUE, max100sma2 = -Double.MAX_VALUE, min100sma2 = Double.MAX_VALUE;
        for (int i = e - 99; i <= e; i++) {
            double s2 = sma(b, i, 2, c);
            if (i > e - 20) { max20sma5 = Math.max(max20sma5, sma(b, i, 5, c)); max20sma2 = Math.max(max20sma2, s2); min20sma2 = Math.min(min20sma2, s2); }
            max100sma2 = Math.max(max100sma2, s2); min100sma2 = Math.min(min100sma2, s2);
        }
        r.putFloat((float) max20sma5).putFloat((float) sma(b, e, 20, c));   // the second float is not read by the program
        r.putFloat((float) max20sma2).putFloat((float) min20sma2).putFloat((float) max100sma2).putFloat((float) min100sma2);
        r.putFloat((float) x.high).putFloat((float) x.low);
        double maxAv5 = 0, minAv5 = Double.MAX_VALUE, atr = 0, adr = 0;
        for (int i = e - 19; i <= e; i++) { double a = sma(b, i, 5, y -> (double) y.volume); maxAv5 = Math.max(maxAv5, a); minAv5 = Math.min(minAv5, a); }
        for (int i = e - 13; i <= e; i++) {
            StubSeries.Bar y = b.get(i), p = b.get(i - 1);
            atr += Math.max(y.high, p.close) - Math.min(y.low, p.close);
            adr += (y.high - y.low) / y.close * 100;
        }
        r.putFloat((float) maxAv5).putFloat((float) minAv5).putFloat((float) (atr / 14)).putFloat((float) (adr / 14));
        double hv1w = hv(b, e, 5), hv4w = hv(b, e, 20);
        r.putFloat((float) hv(b, e, 1)).putFloat((float) hv1w).putFloat((float) hv(b, e, 10)).putFloat((float) hv(b, e, 15)).putFloat((float) hv4w);
        for (int k : new int[] {10, 25, 50, 75}) {
            double s = 0;
            for (int i = e - k + 1; i <= e; i++) s += bw(b, i) / k;
            r.putFloat((float) s);
        }
        r.putInt(hv1w < hv4w ? 1 : 0);
        r.putInt(x.close > maxHigh(b, e - 20, e - 1) ? 1 : x.close < minLow(b, e - 20, e - 1) ? -1 : 0);
        r.putFloat((float) Math.min(x.high, b.get(e - 1).high)).putFloat((float) Math.min(x.low, b.get(e - 1).low));
        r.putFloat((float) Math.min(Math.min(x.high, b.get(e - 1).high), b.get(e - 2).high)).putFloat((float) minLow(b, e - 2, e));
        double min5h = Double.MAX_VALUE;
        for (int i = e - 4; i <= e; i++) min5h = Math.min(min5h, b.get(i).high);
        r.putFloat((float) min5h).putFloat((float) minLow(b, e - 4, e)).putFloat((float) Math.max(x.low, b.get(e - 1).low));
        r.putInt(x.close > b.get(e - 1).high ? 1 : 0).putInt(x.close < b.get(e - 1).low ? 1 : 0);
        Td t = new Td(b);
        long perf = (t.buyPerf[e] ? 1 : 0) | (t.sellPerf[e] ? 2 : 0) | (t.buyCd[e] > 0 || t.sellCd[e] > 0 ? 4 : 0);
        long packed = (long) t.buy[e] << 56 | (long) t.sell[e] << 48 | (long) t.buyCd[e] << 40 | (long) t.sellCd[e] << 32 | perf << 8;
        r.putLong(packed);                 // read as a double: the counts travel as the value's bit pattern
        r.putInt(candles(b, e));
        r.putInt(0);                       // last slot: not used by the program's filters
        return r.array();
    }

    /** Candlestick pattern bits (index into the program's candlestick_pattern_str_array) of bar e. */
    static int candles(List<StubSeries.Bar> b, int e) {
        StubSeries.Bar x = b.get(e), p = b.get(e - 1);
        double range = x.high - x.low, body = Math.abs(x.close - x.open);
        double upper = x.high - Math.max(x.open, x.close), lower = Math.min(x.open, x.close) - x.low;
        int m = 0;
        if (range <= 0) return 0;
        if (body <= 0.1 * range) m |= 1;                                                    // Doji
        if (body <= 0.1 * range && upper <= 0.1 * range) m |= 1 << 1;                       // Dragonfly Doji
        if (body <= 0.1 * range && lower <= 0.1 * range) m |= 1 << 2;                       // Gravestone Doji
        if (x.close > x.open && body >= 0.9 * range) m |= 1 << 3;                           // Marubozu Bullish
        if (x.close < x.open && body >= 0.9 * range) m |= 1 << 4;                           // Marubozu Bearish
        if (p.close < p.open && x.close > x.open && x.open <= p.close && x.close >= p.open) m |= 1 << 5;   // Bullish Engulfing
        if (lower >= 2 * body && upper <= 0.1 * range && body > 0) m |= 1 << 6;            // Bullish Hammer
        if (p.close > p.open && x.close < x.open && x.open >= p.close && x.close <= p.open) m |= 1 << 22;  // Bearish Engulfing
        if (upper >= 2 * body && lower <= 0.1 * range && body > 0) m |= 1 << 25;           // Shooting Star
        return m;
    }

    /** data/irl.dat: per symbol the 14 strategy blocks of best hold, profit factor, average return %, wins, losses. */
    static StubServer.Res irl(StubServer.Req q) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (StubSeries.Info in : StubSeries.all()) {
            List<StubSeries.Bar> b = StubSeries.daily(in.symbol);
            b.removeIf(x -> !x.date.isBefore(StubSeries.today()));
            if (b.size() < 100) continue;
            byte[] sym = key(in).getBytes(StandardCharsets.US_ASCII);
            out.write(sym.length);
            out.write(sym, 0, sym.length);
            for (int s = 0; s < 14; s++) out.write(backtest(b, s), 0, 11);
        }
        return StubServer.Res.bytes(out.toByteArray(), "application/octet-stream");
    }

    /** Entry bars of strategy s (order of the program's strategy_names); odd groups are the sell rules. */
    static boolean signal(List<StubSeries.Bar> b, int s, int i, Td t) {
        switch (s) {
            case 0: return t.buyCd[i] == 10 && t.buyCd[i - 1] == 9;
            case 1: return t.sellCd[i] == 10 && t.sellCd[i - 1] == 9;
            case 2: return rsi(b, i, 14) <= 30;
            case 3: return rsi(b, i - 1, 14) < 30 && rsi(b, i, 14) >= 30;
            case 4: return rsi(b, i, 14) >= 70;
            case 5: return rsi(b, i - 1, 14) > 70 && rsi(b, i, 14) <= 70;
            case 6: return mfi(b, i, 14) <= 20;
            case 7: return mfi(b, i - 1, 14) < 20 && mfi(b, i, 14) >= 20;
            case 8: return mfi(b, i, 14) >= 80;
            case 9: return mfi(b, i - 1, 14) > 80 && mfi(b, i, 14) <= 80;
            case 10: return cci(b, i, 20) <= -200;
            case 11: return cci(b, i - 1, 20) < -200 && cci(b, i, 20) >= -200;
            case 12: return cci(b, i, 20) >= 200;
            default: return cci(b, i - 1, 20) > 200 && cci(b, i, 20) <= 200;
        }
    }

    /** The 11-byte block of strategy s: the hold (1-20 bars) with the best profit factor. */
    static byte[] backtest(List<StubSeries.Bar> b, int s) {
        Td t = new Td(b);
        boolean sell = s == 1 || s == 4 || s == 5 || s == 8 || s == 9 || s == 12 || s == 13;
        List<Integer> entries = new ArrayList<>();
        for (int i = 21; i < b.size(); i++) if (signal(b, s, i, t)) entries.add(i);
        int bestHold = 0, bestW = 0, bestL = 0;
        double bestPf = -1, bestAvg = 0;
        for (int h = 1; h <= 20; h++) {
            double gain = 0, loss = 0, sum = 0;
            int w = 0, l = 0;
            for (int i : entries) {
                if (i + h >= b.size()) continue;
                double r = b.get(i + h).close / b.get(i).close - 1;
                if (sell) r = -r;
                sum += r;
                if (r > 0) { gain += r; w++; } else { loss -= r; l++; }
            }
            if (w + l == 0) continue;
            double pf = loss == 0 ? Float.MAX_VALUE : gain / loss;
            if (pf > bestPf) { bestPf = pf; bestHold = h; bestAvg = sum / (w + l) * 100; bestW = w; bestL = l; }
        }
        ByteBuffer r = StubMaker.le(11);
        r.put((byte) bestHold).putFloat((float) Math.max(0, bestPf)).putFloat((float) bestAvg);
        r.put((byte) Math.min(127, bestW)).put((byte) Math.min(127, bestL));
        return r.array();
    }

    /** images/<base>_<id>_<sym>.png: the symbol's last 60 closes up to the screen's day, with the screen's level. */
    static StubServer.Res image(StubServer.Req q) throws Exception {
        String name = q.path.substring("/images/".length());
        String[] p = name.endsWith(".png") ? name.substring(0, name.length() - 4).split("_", 3) : new String[0];
        LocalDate d = p.length == 3 ? dayOf(p[0]) : null;
        Screen s = null;
        try { s = screen(Integer.parseInt(p[1])); } catch (Exception ignored) { }
        StubSeries.Info in = p.length == 3 ? StubSeries.info(p[2]) : null;
        if (d == null || s == null || in == null) return StubServer.Res.status(404, "Not Found");
        List<StubSeries.Bar> b = upTo(in, d);
        b = b.subList(Math.max(0, b.size() - 60), b.size());
        int w = 900, h = 420, l = 60, top = 40, bottom = 380;
        double lo = b.stream().mapToDouble(x -> x.low).min().orElse(0), hi = b.stream().mapToDouble(x -> x.high).max().orElse(1);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.DARK_GRAY);
        g.drawString(in.symbol + "  " + s.title + "  " + d, l, 20);
        g.drawString(f2(hi), 5, top + 5);
        g.drawString(f2(lo), 5, bottom);
        g.drawRect(l, top, w - l - 20, bottom - top);
        double dx = (w - l - 20) / (double) Math.max(1, b.size() - 1);
        g.setColor(new Color(20, 90, 200));
        g.setStroke(new BasicStroke(2f));
        for (int i = 1; i < b.size(); i++) {
            int x0 = (int) (l + (i - 1) * dx), x1 = (int) (l + i * dx);
            g.drawLine(x0, y(b.get(i - 1).close, lo, hi, top, bottom), x1, y(b.get(i).close, lo, hi, top, bottom));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return StubServer.Res.bytes(out.toByteArray(), "image/png");
    }

    static int y(double v, double lo, double hi, int top, int bottom) { return (int) (bottom - (v - lo) / Math.max(1e-9, hi - lo) * (bottom - top)); }

    // ---- Google finance/getprices ----

    static final Map<String, String> GOOGLE_EXCHANGES = Map.of("TSE", ".TO", "NSE", ".NS", "LON", ".L", "ASX", ".AX", "HKG", ".HK",
        "CVE", ".V", "IDX", ".JK", "SGX", ".SI");

    /** getprices?i=SECONDS&p=Nd&q=SYM[&x=EXCH]: header, then per day an a<epoch> row and offset rows t,close,high,low,open,volume. */
    static StubServer.Res getprices(StubServer.Req q) {
        String sym = q.get("q").toUpperCase(), x = q.get("x").toUpperCase();
        if (x.equals("INDEXCBOE") && sym.equals("SPX")) sym = "^GSPC";
        else if (GOOGLE_EXCHANGES.containsKey(x)) sym = sym + GOOGLE_EXCHANGES.get(x);
        StubSeries.Info in = x.startsWith("INDEX") && !sym.startsWith("^") ? null : StubSeries.info(sym);
        int interval, days;
        try { interval = Integer.parseInt(q.get("i")); days = Integer.parseInt(q.get("p").replace("d", "")); } catch (Exception e) { interval = 0; days = 0; }
        StringBuilder sb = new StringBuilder("EXCHANGE%3D" + (in == null ? "UNKNOWN+EXCHANGE" : in.exchange) + "\nMARKET_OPEN_MINUTE=570\nMARKET_CLOSE_MINUTE=960\n");
        sb.append("INTERVAL=").append(interval).append("\nCOLUMNS=DATE,CLOSE,HIGH,LOW,OPEN,VOLUME\nDATA=\n");
        if (in == null || interval < 60 || interval % 60 != 0 || days < 1 || days > 15) return StubServer.Res.text(sb.toString());
        List<StubSeries.Bar> past = StubSeries.pastDays(in), bars = new ArrayList<>();
        List<StubSeries.Bar> today = StubSeries.tradingDay(StubSeries.today()) ? StubSeries.minutesSoFar(in, StubSeries.today(), past.get(past.size() - 1).close) : List.of();
        int pastCount = days - (today.isEmpty() ? 0 : 1);
        for (int i = Math.max(1, past.size() - pastCount); i < past.size(); i++) bars.addAll(StubSeries.dayMinutes(in, past.get(i).date, past.get(i - 1).close));
        bars.addAll(today);
        LocalDate day = null;
        long base = 0;
        for (StubSeries.Bar m : StubSeries.aggregate(bars, interval / 60)) {
            long t = m.time / 1000;              // a row is stamped with the start of its interval
            String px = "," + m.close + "," + m.high + "," + m.low + "," + m.open + "," + m.volume + "\n";
            if (!m.date.equals(day)) {
                day = m.date;
                base = t;
                int off = ZoneId.of("America/New_York").getRules().getOffset(java.time.Instant.ofEpochSecond(t)).getTotalSeconds() / 60;
                sb.append("TIMEZONE_OFFSET=").append(off).append("\n").append("a").append(t).append(px);
            } else sb.append((t - base) / interval).append(px);
        }
        return StubServer.Res.text(sb.toString());
    }
}
