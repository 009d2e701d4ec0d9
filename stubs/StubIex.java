// Stand-in for IEX Cloud (cloud.iexapis.com, cloud-sse.iexapis.com): quote, batch quotes,
// intraday prices and the Server-Sent Events quote stream, all from the generated series.
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;

public class StubIex {
    /** SSE stream: number of events and the pause between them. */
    public static int sseEvents = 20;
    public static long sseIntervalMs = 500;

    /**
     * No token parameter is checked here, while IEX Cloud rejects calls without a valid token.
     */
    static StubServer.Res handle(StubServer.Req q) {
        String p = q.path.replaceFirst("^/(stable|beta|latest|v1)/", "/");
        String[] seg = p.substring(1).split("/");
        if (p.startsWith("/stocksUS")) return stream(q);
        if (seg.length == 3 && seg[0].equals("stock") && seg[1].equals("market") && seg[2].equals("batch")) return batch(q);
        if (seg.length == 3 && seg[0].equals("stock")) {
            StubSeries.Quote qt = StubSeries.quote(seg[1]);
            if (qt == null) return StubServer.Res.status(404, "Unknown symbol");
            switch (seg[2]) {
                case "quote": return StubServer.Res.json(quote(qt, seg[1]));
                case "batch": return StubServer.Res.json(new JSONObject().put("quote", quote(qt, seg[1])));
                case "intraday-prices": return StubServer.Res.json(intraday(seg[1]));
            }
        }
        return StubServer.Res.status(404, "Not Found");
    }

    static JSONObject quote(StubSeries.Quote q, String asked) {
        // Only part of the real quote's fields are filled here; fields such as marketCap or
        // peRatio are absent.
        return new JSONObject()
            .put("symbol", asked.toUpperCase()).put("companyName", q.info.name).put("primaryExchange", q.info.exchange)
            .put("calculationPrice", "tops").put("open", q.day.open).put("high", q.day.high).put("low", q.day.low)
            .put("close", q.last).put("latestPrice", q.last).put("latestSource", "IEX real time price")
            .put("latestUpdate", q.time).put("latestVolume", q.day.volume).put("volume", q.day.volume)
            .put("previousClose", q.prevClose).put("change", q.change)
            .put("changePercent", Math.round(q.changePercent * 100) / 10000.0);
    }

    /** stock/market/batch?symbols=a,b&types=quote: {"A":{"quote":{..}}}, unknown symbols left out. */
    static StubServer.Res batch(StubServer.Req q) {
        JSONObject out = new JSONObject();
        boolean quotes = Arrays.asList(q.get("types").split(",")).contains("quote");
        for (String s : q.get("symbols").split(",")) {
            StubSeries.Quote qt = s.isEmpty() ? null : StubSeries.quote(s);
            // Types other than quote give an empty object per symbol here, while the real batch
            // returns data for types such as chart or news.
            if (qt != null) out.put(s.toUpperCase(), quotes ? new JSONObject().put("quote", quote(qt, s)) : new JSONObject());
        }
        return StubServer.Res.json(out);
    }

    /** Minute bars of the latest trading day: date, minute (bar start, New York), OHLC, volume. */
    static JSONArray intraday(String sym) {
        List<StubSeries.Bar> m = StubSeries.minutes(sym);
        java.time.LocalDate day = m.get(m.size() - 1).date;
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm").withZone(StubSeries.NY);
        DateTimeFormatter label = DateTimeFormatter.ofPattern("h:mm a", Locale.US).withZone(StubSeries.NY);
        JSONArray a = new JSONArray();
        for (StubSeries.Bar b : m) {
            if (!b.date.equals(day)) continue;
            java.time.Instant t = java.time.Instant.ofEpochMilli(b.time);
            double avg = Math.round((b.high + b.low + b.close) / 3 * 10000) / 10000.0;
            a.put(new JSONObject().put("date", day.toString()).put("minute", hm.format(t)).put("label", label.format(t))
                .put("open", b.open).put("high", b.high).put("low", b.low).put("close", b.close)
                .put("average", avg).put("volume", b.volume).put("notional", Math.round(avg * b.volume * 100) / 100.0)
                .put("numberOfTrades", b.volume / 100));
        }
        return a;
    }

    /**
     * SSE quote stream (stocksUSNoUTP1Second, ...5Second): sseEvents events "data: [{..}]" + blank line,
     * each pricing the symbols inside the range of their latest minute bar, then the stream ends.
     */
    static StubServer.Res stream(StubServer.Req q) {
        List<String> syms = new ArrayList<>();
        for (String s : q.get("symbols").split(",")) if (StubSeries.info(s) != null) syms.add(s);
        if (syms.isEmpty()) return StubServer.Res.status(404, "Unknown symbol");
        return StubServer.Res.stream("text/event-stream", out -> {
            // The stream ends after sseEvents events here, while the real stream stays open and
            // keeps sending updates.
            for (int i = 0; i < sseEvents; i++) {
                JSONArray a = new JSONArray();
                for (String s : syms) a.put(tick(s, i));
                out.write(("data: " + a + "\n\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                if (i + 1 < sseEvents) Thread.sleep(sseIntervalMs);
            }
        });
    }

    static JSONObject tick(String s, int i) {
        StubSeries.Quote q = StubSeries.quote(s);
        List<StubSeries.Bar> m = StubSeries.minutes(s);
        StubSeries.Bar b = m.get(m.size() - 1);
        Random r = new Random(b.time + i * 7919L + s.hashCode());
        double tick = q.info.tick();
        double price = StubSeries.round2(b.low + (b.high - b.low) * r.nextDouble(), tick);
        return new JSONObject().put("symbol", s.toUpperCase()).put("latestPrice", price)
            .put("latestUpdate", System.currentTimeMillis()).put("latestVolume", q.day.volume)
            .put("iexBidPrice", StubSeries.round2(price - tick, tick)).put("iexBidSize", 100 * (1 + r.nextInt(5)))
            .put("iexAskPrice", StubSeries.round2(price + tick, tick)).put("iexAskSize", 100 * (1 + r.nextInt(5)));
    }
}
