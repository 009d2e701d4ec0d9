// Stand-in for the Sina quote feed (hq.sinajs.cn/list=sh600000,sz000001): one
// var hq_str_<code>="..." line per requested code, from the generated series ("" when unknown).
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class StubSina {
    static StubServer.Res handle(StubServer.Req q) {
        String list = q.path.startsWith("/list=") ? q.path.substring(6) : q.get("list");
        StringBuilder sb = new StringBuilder();
        for (String code : list.split(",")) {
            if (code.isEmpty()) continue;
            StubSeries.Quote qt = StubSeries.quote(code);
            sb.append("var hq_str_").append(code).append("=\"").append(qt == null ? "" : fields(qt)).append("\";\n");
        }
        return StubServer.Res.text(sb.toString());
    }

    /** name, open, prev close, last, high, low, bid, ask, volume, amount, 5 bids (size, price), 5 asks, date, time, 00. */
    static String fields(StubSeries.Quote q) {
        List<String> f = new ArrayList<>(List.of(q.info.name.replace(",", " "), p(q.day.open), p(q.prevClose), p(q.last),
            p(q.day.high), p(q.day.low), p(q.last - 0.01), p(q.last), String.valueOf(q.day.volume),
            String.format(Locale.US, "%.3f", q.day.volume * (q.day.high + q.day.low) / 2)));
        for (int i = 1; i <= 10; i++) {     // bid1..5 below the last price, ask1..5 from it up
            f.add(String.valueOf(100 * ((q.day.volume / 997 + i * 37) % 400 + 1)));
            f.add(p(i <= 5 ? q.last - i * 0.01 : q.last + (i - 6) * 0.01));
        }
        Instant t = Instant.ofEpochMilli(q.time);
        f.add(DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(StubSeries.NY).format(t));
        f.add(DateTimeFormatter.ofPattern("HH:mm:ss").withZone(StubSeries.NY).format(t));
        f.add("00");
        return String.join(",", f);
    }

    static String p(double v) { return String.format(Locale.US, "%.3f", v); }
}
