import java.util.Comparator;
import java.util.TreeMap;

public class ISCharts
{
    /**
     * Shared by all instances. googlofy2 looks up the upper-cased part before ".kl" and expects a
     * String value.
     */
    public static TreeMap klse_map = new TreeMap();
 
	public boolean is_chinese_symbol(String s) 
	{
		boolean ret_val = false;
		String sym = s.toLowerCase(); 
		// Internal symbols store periods as "--", so this turns them back into "." before the
		// suffix test, e.g. "000001--sz" becomes "000001.sz".
		sym = sym.replaceAll("--", "\\.");
		if (sym.toLowerCase().contains(".sz") || sym.toLowerCase().contains(".ss")) ret_val = true;
		return ret_val;
	}

	public boolean is_nse_symbol(String s) 
	{
		boolean ret_val = false;
		String sym = s.toLowerCase(); 
		sym = sym.replaceAll("--", "\\.");
		if (sym.toLowerCase().contains(".ns")) ret_val = true;
		return ret_val;
	}

	public boolean is_Canadian_symbol(String s) 
	{
		boolean ret_val = false;
		String sym = s.toLowerCase(); 
		sym = sym.replaceAll("--", "\\.");
		// The test is a substring match, so any period followed by "v" anywhere in the symbol
		// counts, not only a ".v" suffix.
		if (sym.toLowerCase().contains(".to") || sym.toLowerCase().contains(".v")) ret_val = true;
		return ret_val;
	}

	public String to_sina_symbol(String s) 
	{
		String ret_val = "";
		String sym = s.toLowerCase(); 
		sym = sym.replaceAll("--", "\\.");
		// Precondition: the symbol needs a period or "--", or pieces[1] throws. A market other
		// than sz or ss returns "". Example: "600000.ss" gives "sh600000".
		String[] pieces = sym.split("\\.");
		String name = pieces[0];
		String market = pieces[1];
		
		if (market.contains("sz")) {
			ret_val = "sz" + name;
		} else if (market.contains("ss")) {
			ret_val = "sh" + name;
		}
		
		return ret_val;
	}

    public String tradierify(String symbol)  
    {
        String sym = symbol;
        // Hyphens become slashes before the prefix checks, e.g. "nyse:brk-a" gives "brk/a". This
        // also turns an internal "--" into "//".
        if (sym.contains("-")) sym = sym.replace("-", "/");
        String[] colon_split = sym.split("\\:");
        if (colon_split.length == 2) {
            String right_split = colon_split[1];
            String left_split = colon_split[0];
            // Only these lower-case prefixes are dropped; any other prefix stays in the result.
            if (left_split.equals("nyse") || left_split.equals("nasdaq") || left_split.equals("otcmkts")) {
                sym = right_split;
            }
        } 

        String[] underscore_split = sym.split("__");
        if (underscore_split.length == 2) {
            String right_split = underscore_split[1];
            String left_split = underscore_split[0];
            if (left_split.equals("nyse") || left_split.equals("nasdaq") || left_split.equals("otcmkts")) {
                sym = right_split;
            }
        } 
        
        return sym;
    } // tradierify

    public String detradierify(String symbol) 
    {
        String sym = symbol;
        // Reverses only the slash change; a dropped exchange prefix is not restored.
        if (sym.contains("/")) sym = sym.replace("/", "-");
        return sym;
    }  // detradierify
   
    public String googlofy(String symbol)
    {
        String sym = symbol.toUpperCase();
        // Split runs on the input as given, so left_split keeps its original case while the US
        // branch uses the upper-cased sym.
        String[] split = symbol.split("\\.");

        if (sym.contains("^")) {
            if (sym.equals("^NSEI")) sym = "NSE:NIFTY";
            else if (sym.equals("^DJI")) sym = "INDEXDJX:DJI";
            else if (sym.equals("^DJT")) sym = "INDEXDJX:DJT";
            else if (sym.equals("^DJA")) sym = "INDEXDJX:DJC";
            else if (sym.equals("^GSPC")) sym = "INDEXCBOE:SPX";
            else if (sym.equals("^OEX")) sym = "INDEXSP:SP100";
            else if (sym.equals("^IBEX")) sym = "INDEXBME:IB";
            else if (sym.equals("^FCHI")) sym = "INDEXEURO:PX1";
            else if (sym.equals("^GDAXI")) sym = "INDEXDB:DAX";
            else if (sym.equals("^FTSE")) sym = "INDEXFTSE:UKX";
            else if (sym.equals("^HSI")) sym = "INDEXHANGSENG:HSI";
            else if (sym.equals("^N225")) sym = "INDEXNIKKEI:NI225";
            else if (sym.equals("^N300")) sym = "INDEXNIKKEI:NI300";
            else if (sym.equals("^AXJO")) sym = "INDEXASX:XJO";
            else if (sym.equals("^NZ50")) sym = "NZE:NZ50G";
            else if (sym.equals("^SML")) sym = "INDEXSP:SP600";
            else if (sym.equals("^MID")) sym = "INDEXSP:SP400";
            else if (sym.equals("^MERV")) sym = "BCBA:IMV";
            else if (sym.equals("^AEX")) sym = "INDEXEURO:AEX";
            else if (sym.equals("^AMZ")) sym = "INDEXNYSEGIS:AMZ";
            else if (sym.equals("^AORD")) sym = "INDEXASX:XAO";
            else if (sym.equals("^AXFJ")) sym = "INDEXASX:XFJ";
            else if (sym.equals("^BFX")) sym = "INDEXEURO:BEL20";
            else if (sym.equals("^BVSP")) sym = "INDEXBVMF:IBOV";
            else if (sym.equals("^FVX")) sym = "INDEXCBOE:FVX";
            else if (sym.equals("^TYX")) sym = "INDEXCBOE:TYX";
            else if (sym.equals("^GSPTSE")) sym = "INDEXTSI:OSPTX";
            else if (sym.equals("^SPCDNX")) sym = "INDEXTSI:JX";
            else if (sym.equals("^HUI")) sym = "INDEXNYSEGIS:HUI";
            else if (sym.equals("^NDX")) sym = "INDEXNASDAQ:NDX";
            else if (sym.equals("^IXIC")) sym = ".IXIC";
            else if (sym.equals("^NBI")) sym = "INDEXNASDAQ:NBI";
            else if (sym.equals("^NSEBANK")) sym = "NSE:BANKNIFTY";
            else if (sym.equals("^NYA")) sym = "INDEXNYSEGIS:NYA";
            else if (sym.equals("^OMX")) sym = "INDEXNASDAQ:OMXS30";
            else if (sym.equals("^OMXSPI")) sym = "INDEXNASDAQ:OMXSPI";
            else if (sym.equals("^PSE")) sym = "INDEXDJX:PSE";
            else if (sym.equals("^RUA")) sym = "INDEXRUSSELL:RUA";
            else if (sym.equals("^RUT")) sym = "INDEXRUSSELL:RUT";
            else if (sym.equals("^XMI")) sym = "INDEXNYSEGIS:XMI";
            else if (sym.equals("^SOX")) sym = "INDEXNASDAQ:SOX";
            else if (sym.equals("^STOXX50E")) sym = "NYSEARCA:FEZ";
            else if (sym.equals("^TECDAX")) sym = "INDEXDB:TDXP";
            else if (sym.equals("^TNX")) sym = "INDEXCBOE:TNX";
            else if (sym.equals("^TWII")) sym = "TPE:TAIEX";
            else if (sym.equals("^VIX")) sym = "INDEXCBOE:VIX";
            else if (sym.equals("^XAX")) sym = "INDEXNYSEGIS:XAX";
			else sym = sym.replace("^", ".");
        } else if (split.length == 1) {
            // No period means a US stock, e.g. "aapl" gives "US:AAPL". Three or more pieces skip
            // every branch and return the upper-cased input.
            sym = "US:" + sym;
        } else if (split.length == 2) {
            String left_split = split[0];
            String right_split = split[1].toLowerCase();
            if (right_split.equals("to")) sym = "TSE:" + left_split;
            else if (right_split.equals("v")) sym = left_split + "&x=CVE";
            else if (right_split.equals("hk")) sym = "";
            else if (right_split.equals("sz")) sym = "";
            else if (right_split.equals("ax")) sym = "ASX:" + left_split;
            else if (right_split.equals("nz")) sym = "";
            else if (right_split.equals("l")) sym = "LON:" + left_split;
            else if (right_split.equals("pa")) sym = "";
            else if (right_split.equals("as")) sym = "";
            else if (right_split.equals("ns")) sym = "NSE:" + left_split;
            else if (right_split.equals("jk")) sym = "IDX:" + left_split;
            else if (right_split.equals("si")) sym = "SGX:" + left_split;
            else {
				if (right_split.length() > 0) sym = "";
            }
		}

        return sym;
    } // googlofy

    public String AV_fy(String symbol) 
    {
        String ret_val = symbol.toUpperCase();
        // American stocks are symbols, pretty much as is. No extension or prefix.
        return ret_val;
    } // AV_fy

    public String IEX_fy(String symbol) 
    {
        String ret_val = symbol.toLowerCase();
        // A symbol with no period is US; one with two pieces carries an exchange suffix. Other
        // suffixes are returned lower-cased and unchanged.
        String[] period_split = ret_val.split("\\.");

        if (period_split.length == 1) {
            // Simplest case is a US stock
            ret_val = ret_val.replaceAll("-", "\\.");  // IEX doesn't use class BRK-A
        } else if (period_split.length == 2) {
            String left_split = period_split[0];
            String right_split = period_split[1];
            if (right_split.equals("to") || right_split.equals("v")) {
                // Both ".to" and ".v" map to "-ct", e.g. "shop.to" gives "shop-ct".
                ret_val = left_split + "-ct";
            } 
        }
         
        return ret_val;
    } // IEX_fy

    public String to2v(String symbol)
    {
        // Always lower-cases, even when no ".to" suffix is swapped, e.g. "ABC.TO" gives "abc.v".
        String sym = symbol.toLowerCase(); 
        String[] period_split = sym.split("\\.");
        if (period_split.length == 2) {
            String left_split = period_split[0];
            String right_split = period_split[1];
            if (right_split.equals("to")) {
                sym = left_split + ".v";
            }
        }
        return sym;
    }

    public String deIEX_fy(String symbol)
    {
        String ret_val = symbol.toLowerCase();
        // Splits on hyphens to undo IEX_fy. With no hyphen, periods go back to hyphens, e.g.
        // "brk.a" gives "brk-a".
        String[] hyphen_split = ret_val.split("-");
        if (hyphen_split.length == 1) {
            // Simplest case is a US stock
            ret_val = ret_val.replaceAll("\\.", "-");  // IEX doesn't use class BRK-A
        } else if (hyphen_split.length == 2) {
            String left_split = hyphen_split[0];
            String right_split = hyphen_split[1];
            if (right_split.equals("ct")) {
                // "-ct" always returns as ".to", even for symbols that came from ".v". A two-piece
                // symbol without "ct", such as "brk-a", stays as is.
                ret_val = left_split + ".to"; 
            } 
        } else if (hyphen_split.length == 3) {
            String first_split = hyphen_split[0];
            String second_split = hyphen_split[1];
            String third_split = hyphen_split[2];
            if (third_split.equals("ct")) {
                // Keeps an inner hyphen from the class part, e.g. "bbd-b-ct" gives "bbd-b.to".
                ret_val = first_split + "-" + second_split + ".to"; 
            } 
        }
        
        return ret_val;
    }

    public String get_internal_symbol(String symbol) 
    {
        // Periods become "--" before the colon split, so the result holds no period, e.g.
        // "NYSE:BRK.A" gives "brk--a" and "TSE:BCE.A" gives "tse__bce--a". The regex "\\." is
        // escaped because a bare "." matches any character.
        String sym = symbol.replaceAll("\\.", "--").toLowerCase();
        String[] colon_split = sym.split("\\:");
        if (colon_split.length == 1) {
            // Simplest case is a US stock
        } else if (colon_split.length == 2) {
            String right_split = colon_split[1];
            String left_split = colon_split[0];
            if (left_split.equals("nyse") || left_split.equals("nasdaq") || left_split.equals("otcmkts")) {
                sym = right_split;
            } else {
                // Exchanges other than nyse, nasdaq and otcmkts keep their prefix, joined by "__"
                // instead of ":".
                sym = left_split + "__" + right_split;
            }
        } 
        return sym;
    } // get_internal_symbol

    public String googlofy2(String symbol)
    {
        String sym = symbol.toUpperCase();
        // Unlike googlofy, split runs on the upper-cased symbol, so left_split is already upper
        // case. Suffixes are lowered only for comparison.
        String[] split = sym.split("\\.");

        // Index symbols need special treatment
        if (sym.contains("^")) {
            if (sym.equals("^NSEI")) sym = "NIFTY&x=NSE"; 
            else if (sym.equals("^DJI")) sym = "DJI&x=INDEXDJX"; 
            else if (sym.equals("^DJT")) sym = "DJT&x=INDEXDJX"; 
            else if (sym.equals("^DJA")) sym = "DJC&x=INDEXDJX"; 
            else if (sym.equals("^GSPC")) sym = "SPX&x=INDEXCBOE"; 
            else if (sym.equals("^OEX")) sym = "SP100&x=INDEXSP"; 
            else if (sym.equals("^IBEX")) sym = "IB&x=INDEXBME"; 
            else if (sym.equals("^FCHI")) sym = "PX1&x=INDEXEURO"; 
            else if (sym.equals("^GDAXI")) sym = "DAX&x=INDEXDB";
            else if (sym.equals("^FTSE")) sym = "UKX&x=INDEXFTSE"; 
            else if (sym.equals("^HSI")) sym = "HSI&x=INDEXHANGSENG"; 
            else if (sym.equals("^N225")) sym = "NI225&x=INDEXNIKKEI";
            else if (sym.equals("^N300")) sym = "NI300&x=INDEXNIKKEI";
            else if (sym.equals("^AXJO")) sym = "XJO&x=INDEXASX";
            else if (sym.equals("^NZ50")) sym = "NZ50G&x=NZE";
            else if (sym.equals("^SML")) sym = "SP600&x=INDEXSP";
            else if (sym.equals("^MID")) sym = "SP400&x=INDEXSP";
            else if (sym.equals("^MERV")) sym = "IMV&x=BCBA";
            else if (sym.equals("^AEX")) sym = "AEX&x=INDEXEURO";
            else if (sym.equals("^AMZ")) sym = "AMZ&x=INDEXNYSEGIS";
            else if (sym.equals("^AORD")) sym = "XAO&x=INDEXASX";
            else if (sym.equals("^AXFJ")) sym = "XFJ&x=INDEXASX";
            else if (sym.equals("^BFX")) sym = "BEL20&x=INDEXEURO";
            else if (sym.equals("^BVSP")) sym = "IBOV&x=INDEXBVMF";
            else if (sym.equals("^FVX")) sym = "FVX&x=INDEXCBOE";
            else if (sym.equals("^TYX")) sym = "TYX&x=INDEXCBOE";
            else if (sym.equals("^GSPTSE")) sym = "OSPTX&x=INDEXTSI";
            else if (sym.equals("^SPCDNX")) sym = "JX&x=INDEXTSI";
            else if (sym.equals("^HUI")) sym = "HUI&x=INDEXNYSEGIS";
            else if (sym.equals("^NDX")) sym = "NDX&x=INDEXNASDAQ";
            else if (sym.equals("^IXIC")) sym = "IXIC&x=INDEXNASDAQ";
            else if (sym.equals("^NBI")) sym = "NBI&x=INDEXNASDAQ";
            else if (sym.equals("^NSEBANK")) sym = "BANKNIFTY&x=NSE";
            else if (sym.equals("^NYA")) sym = "NYA&x=INDEXNYSEGIS";
            else if (sym.equals("^OMX")) sym = "OMXS30&x=INDEXNASDAQ";
            else if (sym.equals("^OMXSPI")) sym = "OMXSPI&x=INDEXNASDAQ";
            else if (sym.equals("^PSE")) sym = "PSE&x=INDEXDJX";
            else if (sym.equals("^RUA")) sym = "RUA&x=INDEXRUSSELL";
            else if (sym.equals("^RUT")) sym = "RUT&x=INDEXRUSSELL";
            else if (sym.equals("^XMI")) sym = "XMI&x=INDEXNYSEGIS";
            else if (sym.equals("^SOX")) sym = "SOX&x=INDEXNASDAQ";
            else if (sym.equals("^STOXX50E")) sym = "FEZ&x=NYSEARCA";
            else if (sym.equals("^TECDAX")) sym = "TDXP&x=INDEXDB";
            else if (sym.equals("^TNX")) sym = "TNX&x=INDEXCBOE";
            else if (sym.equals("^TWII")) sym = "TAIEX&x=TPE";
            else if (sym.equals("^VIX")) sym = "VIX&x=INDEXCBOE";
            else if (sym.equals("^XAX")) sym = "XAX&x=INDEXNYSEGIS";
			else sym = sym.replace("^", ".");
        } else if (split.length == 1) {
            // An "exchange:name" form is flipped, e.g. "nyse:ibm" gives "IBM&x=NYSE". Without a
            // colon the upper-cased symbol is returned.
            String[] colon_split = sym.split("\\:");
            if (colon_split.length == 2) {
                String right_split = colon_split[1];
                String left_split = colon_split[0];
                sym = right_split.toUpperCase() + "&x=" + left_split.toUpperCase();
            }
        } else if (split.length == 2) {
            String left_split = split[0];
            String right_split = split[1].toLowerCase();
            if (right_split.equals("to")) sym = left_split + "&x=TSE";
            else if (right_split.equals("ax")) sym = left_split + "&x=ASX";
            else if (right_split.equals("l")) sym = left_split + "&x=LON";
            else if (right_split.equals("hk")) sym = left_split + "&x=HKG";
            else if (right_split.equals("v")) sym = left_split + "&x=CVE";
            else if (right_split.equals("ns")) sym = left_split + "&x=NSE";
            else if (right_split.equals("jk")) sym = left_split + "&x=IDX";
            else if (right_split.equals("kl")) {
                // The key is upper case here, so klse_map entries must use upper-case keys to be
                // found.
                String result = (String)klse_map.get(left_split);
                sym = result + "&x=KLSE";
            } else if (right_split.equals("si")) {
                sym = left_split + "&x=SGX";
            } else {
                if (right_split.length() > 0) {
                    sym = "";
                }
			}
		}
        return sym;
    } // googlofy2

    /**
     * Inner (non-static) class, so it is created through an ISCharts instance. A sort type outside
     * 0 to 7 treats every pair as equal.
     */
    public class StockInfoComparator implements Comparator<StockInfo>
    {
        int m_sort_type = 0;

        public StockInfoComparator(int sort_type) 
        {
            m_sort_type = sort_type;
        }

        public int compare(StockInfo a, StockInfo b) 
        {
            int ret_val = 0;

            switch (m_sort_type) {
            case 0:  {
                    // Newest first: a larger m_time_added sorts earlier.
                    if (a.m_time_added == b.m_time_added) ret_val = 0;
                    else if (a.m_time_added > b.m_time_added) ret_val = -1;
                    else ret_val = 1;
                }
                break;
            case 1:
                // Ascending by symbol, case-sensitive, unlike the descending numeric orders.
                ret_val = a.m_symbol.compareTo(b.m_symbol);
                break;
            case 2:  {
                    double a_percent_change = 0.0;
                    // Change as a fraction of price, e.g. change 2 on price 50 gives 0.04. Prices
                    // at or below 0.0001 count as 0 so the division stays finite.
                    if (a.m_last_trade_price > 0.0001) a_percent_change = (a.m_change / a.m_last_trade_price);
                    double b_percent_change = 0.0;
                    if (b.m_last_trade_price > 0.0001) b_percent_change = (b.m_change / b.m_last_trade_price);
                    if (a_percent_change == b_percent_change) ret_val = 0;
                    else if (a_percent_change > b_percent_change) ret_val = -1;
                    else ret_val = 1;
                }
                break;
            case 3:  {
                    if (a.m_change == b.m_change) ret_val = 0;
                    else if (a.m_change > b.m_change) ret_val = -1;
                    else ret_val = 1;
                }
                break;
            case 4:  {
                    // A symbol with no sentiment info sorts as 0 in cases 4 to 7.
                    NewsSentimentInfo a_info = get_sentiment_info(a.m_symbol);
                    NewsSentimentInfo b_info = get_sentiment_info(b.m_symbol);
                    float a_sent = 0.0f;
                    float b_sent = 0.0f;
                    if (a_info != null) a_sent = a_info.m_sentiment;
                    if (b_info != null) b_sent = b_info.m_sentiment;
                    if (a_sent == b_sent) ret_val = 0;
                    else if (a_sent > b_sent) ret_val = -1;
                    else ret_val = 1;
                }
                break;
            case 5:  {
                    NewsSentimentInfo a_info = get_sentiment_info(a.m_symbol);
                    NewsSentimentInfo b_info = get_sentiment_info(b.m_symbol);
                    float a_sent = 0.0f;
                    float b_sent = 0.0f;
                    if (a_info != null) a_sent = a_info.m_zscore;
                    if (b_info != null) b_sent = b_info.m_zscore;
                    if (a_sent == b_sent) ret_val = 0;
                    else if (a_sent > b_sent) ret_val = -1;
                    else ret_val = 1;
                }
                break;
            case 6:  {
                    NewsSentimentInfo a_info = get_sentiment_info(a.m_symbol);
                    NewsSentimentInfo b_info = get_sentiment_info(b.m_symbol);
                    float a_sent = 0.0f;
                    float b_sent = 0.0f;
                    // m_flow is an int and is widened to float, e.g. zscore 1.5 with flow 2 gives
                    // -0.5.
                    if (a_info != null) a_sent = a_info.m_zscore - a_info.m_flow;
                    if (b_info != null) b_sent = b_info.m_zscore - b_info.m_flow;
                    if (a_sent == b_sent) ret_val = 0;
                    else if (a_sent > b_sent) ret_val = -1;
                    else ret_val = 1;
                }
                break;
            case 7:  {
                    NewsSentimentInfo a_info = get_sentiment_info(a.m_symbol);
                    NewsSentimentInfo b_info = get_sentiment_info(b.m_symbol);
                    float a_sent = 0.0f;
                    float b_sent = 0.0f;
                    if (a_info != null) a_sent = a_info.m_sent_ma5;
                    if (b_info != null) b_sent = b_info.m_sent_ma5;
                    if (a_sent == b_sent) ret_val = 0;
                    else if (a_sent > b_sent) ret_val = -1;
                    else ret_val = 1;
                }
                break;
            }

            return ret_val;
        } // compare
    } // StockInfoComparator


    public class NewsSentimentInfo
    {
        public String m_symbol;
        public float m_sentiment;
        public float m_zscore;
        public int m_flow;
        public float m_sent_ma5 = 0.0f;

        NewsSentimentInfo(String symbol, float sentiment, float zscore, int flow)
        {
            m_symbol = symbol;
            m_sentiment = sentiment;
            m_zscore = zscore;
            m_flow = flow;
        }

    } // NewsSentimentInfo

    public class SentimentInfoComparator implements Comparator<NewsSentimentInfo>
    {
        int m_sort_type = 0;

        public SentimentInfoComparator(int sort_type) 
        {
            m_sort_type = sort_type;
        }

        public int compare(NewsSentimentInfo a, NewsSentimentInfo b) 
        {
            int ret_val = 0;

            // All orders are descending; a sort type outside 0 to 3 treats every pair as equal.
            switch (m_sort_type) {
            case 0:  {
                    if (a.m_sentiment == b.m_sentiment) ret_val = 0;
                    else if (a.m_sentiment > b.m_sentiment) ret_val = -1;
                    else ret_val = 1;
                }
                break;
            case 1:  {
                    if (a.m_zscore == b.m_zscore) ret_val = 0;
                    else if (a.m_zscore > b.m_zscore) ret_val = -1;
                    else ret_val = 1;
                }
                break;
            case 2:  {
                    if (a.m_flow == b.m_flow) ret_val = 0;
                    else if (a.m_flow > b.m_flow) ret_val = -1;
                    else ret_val = 1;
                }
                break;
            case 3:  {
                    if (a.m_sent_ma5 == b.m_sent_ma5) ret_val = 0;
                    else if (a.m_sent_ma5 > b.m_sent_ma5) ret_val = -1;
                    else ret_val = 1;
                }
                break;
            }

            return ret_val;
        } // compare
    } // SentimentInfoComparator

    public class ScreenInfo
    {
        public int m_cat_id = -1;
        public String m_category = "";
        public int m_title_id = -1;
        public String m_title = "";
        public String m_header = "";
        /**
         * Twenty counters, all starting at zero.
         */
        public int[] m_counts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        ScreenInfo(int cat_id, String cat, int title_id, String title, String header)
        {
            m_cat_id = cat_id;
            m_category = cat;
            m_title_id = title_id;
            m_title = title;
            m_header = header;
        }

    } // ScreenInfo

    public class ScreenInfoComparator implements Comparator<ScreenInfo>
    {
        int m_sort_type = 0;

        public ScreenInfoComparator(int sort_type) 
        {
            m_sort_type = sort_type;
        }

        public int compare(ScreenInfo a, ScreenInfo b) 
        {
            int ret_val = 0;

            // Ascending by category id, then title id. The difference stays correct only while
            // both ids keep well inside the int range, so the subtraction cannot overflow.
            ret_val = a.m_cat_id - b.m_cat_id;
            if (ret_val == 0) {
                ret_val = a.m_title_id - b.m_title_id;
            } // if
            return ret_val;
        } // compare
    } // ScreenInfoComparator


} // ISCharts
