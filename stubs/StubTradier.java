// Stand-in for Tradier (api/sandbox/production-*.tradier.com): quotes and time-and-sales from the
// generated series, plus the OAuth code/token exchange. Any non-empty bearer token is accepted.
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves Tradier's quote, time-and-sales and OAuth token endpoints from the generated series
 * instead of live market data.
 */
public class StubTradier {
    static StubServer.Res handle(StubServer.Req q) {
        String p = q.path;
        if (p.equals("/v1/oauth/accesstoken")) return accessToken(q);
        String auth = q.headers.getOrDefault("authorization", "");
        if (!auth.startsWith("Bearer ") || auth.substring(7).isBlank()) return StubServer.Res.status(401, "Invalid Access Token");
        if (p.equals("/v1/markets/quotes")) return quotes(q);
        if (p.equals("/v1/markets/timesales")) return timesales(q);
        return StubServer.Res.status(404, "Not Found");
    }

    /** quotes?symbols=a,b: "quote" is an object for one match, an array for several; misses in unmatched_symbols. */
    static StubServer.Res quotes(StubServer.Req q) {
        String list = q.get("symbols").isEmpty() ? q.body.replaceFirst("^.*symbols=", "") : q.get("symbols");
        JSONArray found = new JSONArray(), missed = new JSONArray();
        for (String s : list.split(",")) {
            if (s.isEmpty()) continue;
            StubSeries.Quote qt = StubSeries.quote(s);
            if (qt == null) { missed.put(s.toUpperCase()); continue; }
            // Bid and ask are both set to the last price and close is always null, so every quote
            // shows a zero spread.
            found.put(new JSONObject().put("symbol", s.toUpperCase()).put("description", qt.info.name)
                .put("type", qt.info.type)
                .put("last", qt.last).put("change", qt.change).put("volume", qt.day.volume)
                .put("open", qt.day.open).put("high", qt.day.high).put("low", qt.day.low).put("close", JSONObject.NULL)
                .put("bid", qt.last).put("ask", qt.last).put("change_percentage", qt.changePercent)
                .put("average_volume", qt.info.volume).put("last_volume", 100).put("trade_date", qt.time)
                .put("prevclose", qt.prevClose));
        }
        JSONObject quotes = new JSONObject();
        if (found.length() > 0) quotes.put("quote", found.length() == 1 ? found.get(0) : found);
        if (missed.length() > 0) quotes.put("unmatched_symbols", new JSONObject().put("symbol", missed.length() == 1 ? missed.get(0) : missed));
        return StubServer.Res.json(new JSONObject().put("quotes", quotes));
    }

    /** timesales?symbol=&interval=1min|5min|15min&start=Y-M-D: {"series":{"data":[..]}}, bars from the minute series. */
    static StubServer.Res timesales(StubServer.Req q) {
        List<StubSeries.Bar> m = StubSeries.minutes(q.get("symbol"));
        if (m == null) return StubServer.Res.json(new JSONObject().put("series", JSONObject.NULL));
        int minutes = q.get("interval").matches("\\d+min") ? Integer.parseInt(q.get("interval").replace("min", "")) : 1;
        LocalDate start = day(q.dec("start"), LocalDate.MIN), end = day(q.dec("end"), LocalDate.MAX);
        m.removeIf(b -> b.date.isBefore(start) || b.date.isAfter(end));
        DateTimeFormatter iso = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(StubSeries.NY);
        JSONArray data = new JSONArray();
        for (StubSeries.Bar b : StubSeries.aggregate(m, minutes)) {
            double vwap = Math.round((b.high + b.low + b.close) / 3 * 10000) / 10000.0;
            data.put(new JSONObject().put("time", iso.format(Instant.ofEpochMilli(b.time))).put("timestamp", b.time / 1000)
                .put("price", b.close).put("open", b.open).put("high", b.high).put("low", b.low).put("close", b.close)
                .put("volume", b.volume).put("vwap", vwap));
        }
        JSONObject series = new JSONObject().put("data", data.length() == 1 ? data.get(0) : data);
        return StubServer.Res.json(new JSONObject().put("series", data.length() == 0 ? JSONObject.NULL : series));
    }

    static LocalDate day(String s, LocalDate dflt) {
        try { return StubMaker.parseYmd(s.split("[ T]")[0]); } catch (Exception e) { return dflt; }
    }

    /** get_tradier_auth_code.php?state=ID (maker host): SUCCESS|<code derived from the state>. */
    static StubServer.Res authCode(StubServer.Req q) {
        return StubMaker.reply("SUCCESS|code" + Integer.toHexString(q.get("state").hashCode()));
    }

    /** POST v1/oauth/accesstoken with grant_type=authorization_code&code=..: an approved token for a day. */
    static StubServer.Res accessToken(StubServer.Req q) {
        // Client credentials are never checked. Any request whose body has
        // grant_type=authorization_code and a non-empty code is approved, with a token built from
        // that code.
        String code = q.body.replaceFirst("^.*code=", "").replaceFirst("&.*$", "");
        if (!q.body.contains("grant_type=authorization_code") || code.isEmpty())
            return StubServer.Res.json(new JSONObject().put("status", "rejected").put("error", "invalid_request"));
        return StubServer.Res.json(new JSONObject().put("status", "approved").put("access_token", "stubaccess" + code)
            .put("expires_in", 86399).put("scope", "read,market,trade").put("issued_at", Instant.now().toString()));
    }
}
