// Stand-in for Yahoo: the aq/autoc JSONP symbol search over stubs/data/symbols.txt, and the
// quotes.csv download with the fields named by f= (from the generated series).
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers Yahoo's symbol search and quotes.csv requests from the generated series rather than live
 * data. Search returns every symbol or name containing the query, and an empty query returns
 * nothing. Any f= tag not handled in field yields N/A.
 */
public class StubYahoo {
    static final Map<String, String> TYPES = Map.of("stock", "Equity", "etf", "ETF", "index", "Index", "forex", "Currency", "crypto", "Cryptocurrency");

    static StubServer.Res handle(StubServer.Req q) {
        if (q.path.equals("/aq/autoc")) return suggest(q);
        if (q.path.equals("/d/quotes.csv")) return quotesCsv(q);
        return StubServer.Res.status(404, "Not Found");
    }

    /** {callback}({"ResultSet":{"Query":q,"Result":[{symbol,name,exch,type,exchDisp,typeDisp}]}}); */
    static StubServer.Res suggest(StubServer.Req q) {
        String query = q.dec("query").trim().toLowerCase();
        JSONArray res = new JSONArray();
        for (StubSeries.Info i : StubSeries.all()) {
            if (query.isEmpty() || !(i.symbol.toLowerCase().contains(query) || i.name.toLowerCase().contains(query))) continue;
            res.put(new JSONObject().put("symbol", i.isForex() ? i.symbol + "=X" : i.symbol).put("name", i.name)
                .put("exch", i.exchange).put("type", i.type.substring(0, 1).toUpperCase())
                .put("exchDisp", i.exchange).put("typeDisp", TYPES.getOrDefault(i.type, "Equity")));
        }
        JSONObject body = new JSONObject().put("ResultSet", new JSONObject().put("Query", query).put("Result", res));
        String cb = q.dec("callback");
        return StubServer.Res.bytes((cb.isEmpty() ? body.toString() : cb + "(" + body + ");").getBytes(), "application/javascript");
    }

    /** quotes.csv?s=A+B&f=l1m0o0...: one CSV line per symbol, one column per f= tag, N/A when unknown. */
    static StubServer.Res quotesCsv(StubServer.Req q) {
        List<String> tags = new ArrayList<>();
        Matcher m = Pattern.compile("[a-z]\\d?").matcher(q.get("f"));
        while (m.find()) tags.add(m.group());
        StringBuilder sb = new StringBuilder();
        for (String s : q.dec("s").split("[ +,]")) {
            if (s.isEmpty()) continue;
            StubSeries.Quote qt = StubSeries.quote(s);
            List<String> cols = new ArrayList<>();
            for (String t : tags) cols.add(t.equals("s") ? "\"" + s.toUpperCase() + "\"" : qt == null ? "N/A" : field(qt, t));
            sb.append(String.join(",", cols)).append("\r\n");
        }
        return StubServer.Res.csv(sb.toString());
    }

    static String field(StubSeries.Quote q, String tag) {
        Instant t = Instant.ofEpochMilli(q.time);
        switch (tag.replace("0", "")) {
            case "l1": return n(q.last);
            case "m": return "\"" + n(q.day.low) + " - " + n(q.day.high) + "\"";
            case "o": return n(q.day.open);
            case "h": return n(q.day.high);
            case "g": return n(q.day.low);
            case "p": return n(q.prevClose);
            case "c1": return (q.change >= 0 ? "+" : "") + n(q.change);
            case "p2": return "\"" + (q.change >= 0 ? "+" : "") + String.format(Locale.US, "%.2f%%", q.changePercent) + "\"";
            case "v": return String.valueOf(q.day.volume);
            case "d1": return "\"" + DateTimeFormatter.ofPattern("M/d/yyyy").withZone(StubSeries.NY).format(t) + "\"";
            case "t1": return "\"" + DateTimeFormatter.ofPattern("h:mma", Locale.US).withZone(StubSeries.NY).format(t).toLowerCase() + "\"";
            case "n": return "\"" + q.info.name + "\"";
            case "x": return "\"" + q.info.exchange + "\"";
            default: return "N/A";
        }
    }

    static String n(double v) { return String.valueOf(v); }
}
