// Stand-in for the maker's data server answers behind the chart window's tools: server-generated
// trendlines (op=trendlines + binary_data/realtime/<file>.ovl) and the earnings calendar
// (op=earnings_calendar), both computed from the symbol's generated daily bars.
import java.time.LocalDate;
import java.util.*;

public class StubChartTools {
    /** op=trendlines: names the .ovl of the symbol's lines as of its last daily bar; flags echoed. */
    static StubServer.Res trendlines(StubServer.Req q) {
        String s = q.get("s").toLowerCase();
        List<StubSeries.Bar> d = StubSeries.daily(s);
        if (d == null || s.contains("/")) return StubMaker.fail(q, "No trendlines for " + s.toUpperCase());
        return StubMaker.reply("SUCCESS|" + s + "." + StubMaker.ymd(d.get(d.size() - 1).date) + ".ovl|" + q.get("a"));
    }

    /**
     * binary_data/realtime/SYM.Y-M-D.ovl: format-1 header SYM||<index of the date>||Y-M-D, then per window
     * (the last 60 and 250 bars) a resistance line (flag 1, red) over the highs and a support line
     * (green) under the lows: the least-squares slope, moved to touch the farthest high / low.
     */
    static StubServer.Res ovlFile(StubServer.Req q) {
        List<StubSeries.Bar> d = StubMaker.barsOfFile(q, "/binary_data/realtime/", "ovl");
        if (d == null || d.isEmpty()) return StubServer.Res.status(404, "Not Found");
        String sym = q.path.substring("/binary_data/realtime/".length()).split("\\.")[0];
        int last = d.size() - 1;
        StringBuilder sb = new StringBuilder(sym + "||" + last + "||" + StubMaker.ymd(d.get(last).date) + "\n");
        for (int w : new int[] {60, 250}) {
            int from = Math.max(0, last - w + 1);
            sb.append(line(d, from, last, true)).append(line(d, from, last, false));
        }
        return StubServer.Res.text(sb.toString());
    }

    static String line(List<StubSeries.Bar> d, int from, int to, boolean top) {
        int n = to - from + 1;
        double sx = 0, sy = 0, sxx = 0, sxy = 0;
        for (int i = from; i <= to; i++) {
            double y = top ? d.get(i).high : d.get(i).low;
            sx += i; sy += y; sxx += (double) i * i; sxy += i * y;
        }
        double slope = n > 1 ? (n * sxy - sx * sy) / (n * sxx - sx * sx) : 0;
        double intercept = top ? -Double.MAX_VALUE : Double.MAX_VALUE;
        int touch = from;
        for (int i = from; i <= to; i++) {
            double c = (top ? d.get(i).high : d.get(i).low) - slope * i;
            if (top ? c > intercept : c < intercept) { intercept = c; touch = i; }
        }
        // ll||slope||intercept||amplitude||flags||style||penetrate index||points
        return "ll||" + slope + "||" + intercept + "||0.0||" + (top ? 1 : 0) + "||" + (top ? 6 : 7) + "||-1||" + from + "||" + touch + "\n";
    }

    /** op=earnings_calendar: SUCCESS|Y-M-D,... one trading day per quarter within the daily bars, ascending. */
    static StubServer.Res earnings(StubServer.Req q) {
        String s = q.get("s").toLowerCase();
        List<StubSeries.Bar> d = StubSeries.daily(s);
        if (d == null || s.contains("/")) return StubMaker.fail(q, "No earnings calendar for " + s.toUpperCase());
        int shift = Math.floorMod(StubSeries.info(s).symbol.hashCode(), 10);   // per symbol: day 25..34 of the quarter
        List<String> dates = new ArrayList<>();
        LocalDate first = d.get(0).date;
        LocalDate quarter = LocalDate.of(first.getYear(), (first.getMonthValue() - 1) / 3 * 3 + 1, 1);
        for (int i = 0; i < d.size(); quarter = quarter.plusMonths(3)) {
            LocalDate target = quarter.plusDays(24 + shift);
            while (i < d.size() && d.get(i).date.isBefore(target)) i++;
            if (i < d.size() && !target.isBefore(first)) dates.add(StubMaker.ymd(d.get(i).date));
        }
        return StubMaker.reply("SUCCESS|" + String.join(",", dates));
    }
}
