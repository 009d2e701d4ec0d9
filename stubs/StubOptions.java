// Stand-in for Tradier's option data (api/sandbox.tradier.com v1/markets/options/...): expiry dates
// (the next Fridays) and chains priced from the generated series' last price and the time to expiry.
// Any non-empty bearer token is accepted.
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

public class StubOptions {
    static final int EXPIRIES = 4, STRIKES_EACH_SIDE = 6;

    static StubServer.Res handle(StubServer.Req q) {
        String auth = q.headers.getOrDefault("authorization", "");
        if (!auth.startsWith("Bearer ") || auth.substring(7).isBlank()) return StubServer.Res.status(401, "Invalid Access Token");
        if (q.path.equals("/v1/markets/options/expirations")) return expirations(q);
        if (q.path.equals("/v1/markets/options/chains")) return chains(q);
        return StubServer.Res.status(404, "Not Found");
    }

    /** Optionable: a known stock or ETF. */
    static StubSeries.Info underlying(String symbol) {
        StubSeries.Info in = StubSeries.info(symbol);
        return in != null && (in.type.equals("stock") || in.type.equals("etf")) ? in : null;
    }

    /** expirations?symbol=: the next EXPIRIES Fridays from today (New York); {"expirations":null} if not optionable. */
    static StubServer.Res expirations(StubServer.Req q) {
        if (underlying(q.get("symbol")) == null) return StubServer.Res.json(new JSONObject().put("expirations", JSONObject.NULL));
        JSONArray dates = new JSONArray();
        LocalDate d = StubSeries.today().with(TemporalAdjusters.nextOrSame(DayOfWeek.FRIDAY));
        for (int i = 0; i < EXPIRIES; i++, d = d.plusWeeks(1)) dates.put(d.toString());
        return StubServer.Res.json(new JSONObject().put("expirations", new JSONObject().put("date", dates)));
    }

    /**
     * chains?symbol=&expiration=Y-M-D: calls (ascending strike) then puts, at strikes around the last
     * price; last = Black-Scholes value (volatility from the series' daily volatility), bid/ask around
     * it, open interest falling away from the money. {"options":null} for an unknown symbol or a date
     * that is not a coming Friday.
     */
    static StubServer.Res chains(StubServer.Req q) {
        StubSeries.Info in = underlying(q.get("symbol"));
        LocalDate exp = StubTradier.day(q.get("expiration"), null);
        if (in == null || exp == null || exp.getDayOfWeek() != DayOfWeek.FRIDAY || exp.isBefore(StubSeries.today()))
            return StubServer.Res.json(new JSONObject().put("options", JSONObject.NULL));
        StubSeries.Quote qt = StubSeries.quote(in.symbol);
        double price = qt.last, step = price < 25 ? 0.5 : price < 50 ? 1 : price < 200 ? 2.5 : price < 1000 ? 5 : 10;
        double atm = Math.round(price / step) * step;
        long toExpiry = exp.atTime(16, 0).atZone(StubSeries.NY).toInstant().toEpochMilli() - System.currentTimeMillis();
        double years = Math.max(toExpiry, 3600000L) / (365.0 * 24 * 3600000), sigma = in.dailyVol() * Math.sqrt(252);
        String root = in.symbol.replaceAll("[^A-Z]", ""), ymd = exp.format(DateTimeFormatter.ofPattern("yyMMdd"));
        JSONArray list = new JSONArray();
        for (String type : new String[] {"call", "put"}) {
            for (int i = -STRIKES_EACH_SIDE; i <= STRIKES_EACH_SIDE; i++) {
                double strike = atm + i * step;
                if (strike <= 0) continue;
                String sym = root + ymd + (type.equals("call") ? "C" : "P") + String.format(Locale.ROOT, "%08d", Math.round(strike * 1000));
                double value = blackScholes(type.equals("call"), price, strike, years, sigma);
                double last = Math.max(0.01, cents(value)), spread = Math.max(0.01, cents(last * 0.02));
                int oi = (int) (5000 * Math.exp(-Math.pow((strike - price) / (price * 0.05), 2))) + Math.floorMod(sym.hashCode(), 200);
                list.put(new JSONObject().put("symbol", sym).put("description", in.symbol + " " + exp + " " + strike + " " + type)
                    .put("type", "option").put("underlying", in.symbol).put("root_symbol", root)
                    .put("option_type", type).put("strike", strike).put("expiration_date", exp.toString())
                    .put("last", last).put("bid", Math.max(0, cents(last - spread))).put("ask", cents(last + spread))
                    .put("open_interest", oi).put("contract_size", 100).put("expiration_type", "weeklys"));
            }
        }
        return StubServer.Res.json(new JSONObject().put("options", new JSONObject().put("option", list)));
    }

    static double cents(double v) { return Math.round(v * 100) / 100.0; }

    static double blackScholes(boolean call, double s, double k, double t, double sigma) {
        double d1 = (Math.log(s / k) + sigma * sigma / 2 * t) / (sigma * Math.sqrt(t)), d2 = d1 - sigma * Math.sqrt(t);
        return call ? s * cdf(d1) - k * cdf(d2) : k * cdf(-d2) - s * cdf(-d1);
    }

    /** Standard normal distribution function (Abramowitz-Stegun 7.1.26 for erf). */
    static double cdf(double x) {
        double z = Math.abs(x) / Math.sqrt(2), t = 1 / (1 + 0.3275911 * z);
        double erf = 1 - t * (0.254829592 + t * (-0.284496736 + t * (1.421413741 + t * (-1.453152027 + t * 1.061405429)))) * Math.exp(-z * z);
        return x >= 0 ? (1 + erf) / 2 : (1 - erf) / 2;
    }
}
