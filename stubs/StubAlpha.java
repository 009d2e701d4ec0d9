// Stand-in for Alpha Vantage (www.alphavantage.co/query): daily and intraday CSV for stocks, forex
// and crypto, newest row first, from the generated series. Errors come as the service's JSON message.
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class StubAlpha {
    static StubServer.Res handle(StubServer.Req q) {
        String fn = q.get("function");
        if (q.get("apikey").isEmpty())
            return error("the parameter apikey is invalid or missing. Please claim your free API key on (https://www.alphavantage.co/support/#api-key).");
        boolean fx = fn.startsWith("FX_"), crypto = fn.startsWith("DIGITAL_CURRENCY_");
        String sym = fx ? q.get("from_symbol") + q.get("to_symbol") : crypto ? q.get("symbol") + q.get("market") : q.get("symbol");
        StubSeries.Info in = StubSeries.info(sym);
        boolean full = q.get("outputsize").equals("full");
        // Only these five functions are served here; others the real service offers, such as
        // TIME_SERIES_INTRADAY, get the invalid-call error.
        if (in == null || !Set.of("TIME_SERIES_DAILY", "FX_DAILY", "DIGITAL_CURRENCY_DAILY", "FX_INTRADAY", "DIGITAL_CURRENCY_INTRADAY").contains(fn))
            return error("Invalid API call. Please retry or visit the documentation (https://www.alphavantage.co/documentation/) for " + fn + ".");
        String mk = q.get("market");
        StringBuilder sb = new StringBuilder();
        if (fn.endsWith("_DAILY")) {
            List<StubSeries.Bar> d = StubSeries.daily(sym);
            sb.append(fx ? "timestamp,open,high,low,close\n" : crypto
                ? String.format("timestamp,open (%1$s),high (%1$s),low (%1$s),close (%1$s),open (USD),high (USD),low (USD),close (USD),volume,market cap (USD)\n", mk)
                : "timestamp,open,high,low,close,volume\n");
            for (int i = d.size() - 1, n = 0; i >= 0 && (full || n < 100); i--, n++) {
                StubSeries.Bar b = d.get(i);
                String ohlc = b.open + "," + b.high + "," + b.low + "," + b.close;
                sb.append(b.date).append(',').append(ohlc);
                if (crypto) sb.append(',').append(ohlc).append(',').append(b.volume).append(',').append(Math.round(b.close * b.volume));
                else if (!fx) sb.append(',').append(b.volume);
                sb.append('\n');
            }
        } else {
            String iv = q.get("interval").isEmpty() ? "5min" : q.get("interval");
            // Any N-min interval is accepted here, while the real service takes only 1min, 5min,
            // 15min, 30min or 60min.
            int minutes = iv.matches("\\d+min") ? Integer.parseInt(iv.replace("min", "")) : 5;
            List<StubSeries.Bar> m = StubSeries.aggregate(StubSeries.minutes(sym), minutes);
            DateTimeFormatter utc = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
            sb.append(fx ? "timestamp,open,high,low,close\n" : String.format("timestamp,price (%1$s),price (USD),volume,market cap (USD)\n", mk));
            for (int i = m.size() - 1, n = 0; i >= 0 && (full || n < 100); i--, n++) {
                StubSeries.Bar b = m.get(i);
                sb.append(utc.format(Instant.ofEpochMilli(b.time))).append(',');
                sb.append(fx ? b.open + "," + b.high + "," + b.low + "," + b.close
                    : b.close + "," + b.close + "," + b.volume + "," + Math.round(b.close * b.volume)).append('\n');
            }
        }
        // Always CSV here, whatever datatype asks, while the real service answers JSON unless
        // datatype=csv is sent.
        return StubServer.Res.csv(sb.toString());
    }

    static StubServer.Res error(String msg) {
        return StubServer.Res.json("{\n    \"Error Message\": \"" + msg + "\"\n}");
    }
}
