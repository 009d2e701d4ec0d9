import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class ISCharts {
    public static boolean m_force_refresh = false;
    ListQuoteWorker list_quote_worker = null;
    /**
     * The instance is built during static initialization, before every static field declared below
     * it is assigned. Instance initializers must therefore not read those static fields, because
     * they would still be null or 0 at that point.
     */
    private static final ISCharts instance = new ISCharts();

    public static ISCharts getInstance() {
        return instance;
    }

    /**
     * The order of these names fixes the index used by the IRLSummaryInfo arrays.
     */
    public static String[] strategy_names = {"TR/TD Buy Reversal count >= 10", "TR/TD Sell Reversal count >= 10",
            "RSI(14) <= 30 Buy", "RSI(14) cross over 30 Buy", "RSI(14) >= 70 Sell", "RSI(14) cross down 70 Sell",
            "MFI(14) <= 20 Buy", "MFI(14) cross over 20 Buy", "MFI(14) >= 80 Sell", "MFI(14) cross down 80 Sell",
            "CCI(20) <= -200 Buy", "CCI(20) cross over -200 Buy", "CCI(20) >= 200 Sell", "CCI(20) cross down 200 Sell"};

    private static final int defaultMargin = 5;
    private static final int s_SECTION_VERTICAL_SPACING = 0;
    private static final int s_SECTION_HORIZONTAL_SPACING = 10;
    private static final int s_HORIZONTAL_TAB_SPACING = 50;
    private static final int s_STRETCH_DIRECTION = 2;
    private static final int s_PANEL_STRETCH = 0;
    private static final int s_PANEL_ANCHOR = 23;
    private static final int s_MAX_BIT_LIMIT = 127;

    public static Font m_smaller_font = null;
    public static Font m_system_font = null;
    public static Font m_larger_font = null;

    /**
     * DecimalFormat rounds HALF_EVEN by default and drops trailing zeros. DF2 turns 3.14159 into
     * "3.14" and 2.0 into "2", and DF0 turns 2.5 into "2".
     */
    public final DecimalFormat DF0 = new DecimalFormat("#");
    public final DecimalFormat DF1 = new DecimalFormat("#.#");
    public final DecimalFormat DF2 = new DecimalFormat("#.##");
    public final DecimalFormat DF3 = new DecimalFormat("#.###");
    public final DecimalFormat DF4 = new DecimalFormat("#.####");

    public static int m_default_color_theme = 1;

    public Timer m_timer = null;
    public boolean timer_is_running = false;
    public int m_timer_interval = 30;

    class RefreshQuoteTask extends TimerTask {
        public void run() {
            // The flag is raised before the worker starts, so the worker sees it set. Each timer
            // tick replaces list_quote_worker with a new worker instead of reusing the old one.
            m_force_refresh = true;

            list_quote_worker = new ListQuoteWorker();
            list_quote_worker.execute();
        }
    }

    public class ScanInfo {
        public String m_symbol = "";
        public int m_tick_duration = 1;
        public int m_criteria = 0;
        public int m_alert = 0;

        ScanInfo(String in_symbol, int in_tick_duration, int in_criteria) {
            // Symbols are kept in uppercase, and a null in_symbol throws NullPointerException.
            m_symbol = in_symbol.toUpperCase();
            m_tick_duration = in_tick_duration;
            m_criteria = in_criteria;
        }
    }

    public class TokenInfo {
        public String m_token = "";
        public long m_last_fault_time = 0;

        TokenInfo(String in_token, long in_last_fault_time) {
            m_token = in_token;
            m_last_fault_time = in_last_fault_time;
        }
    }

    public class StockSymbol {
        public String m_symbol;
        public String m_company_name;
        public String m_exchange;
        public int m_status = 0;

        StockSymbol(String in_symbol, String in_company, String in_exchange, int in_status) {
            m_symbol = in_symbol;
            m_company_name = in_company;
            m_exchange = in_exchange;
            m_status = in_status;
        }
    }

    public class StockInfo {
        public String m_symbol = "";
        public String m_company_name = "N/A";

        public double m_last_trade_price = 0.0;
        public double m_change = 0.0;
        public String m_perc_change = "N/A";
        public String m_trade_time = "N/A";
        public String m_days_range = "N/A";
        public String m_volume = "N/A";

        public long m_time_added = 0; //To help sorting order
        public int m_status_flags = 0;

        /**
         * Sets the given bits and leaves the others as they were. Passing several bits at once,
         * such as FOREX_SYMBOL | QUOTE_UPDATED, sets all of them.
         */
        public void set_flag(int flag) {
            m_status_flags |= flag;
        }

        public void clear_flag(int flag) {
            m_status_flags &= ~flag;
        }

        /**
         * Returns true only when every bit in flag is set. With flag 3 and flags 1 the result is
         * false, and a flag of 0 always returns true.
         */
        public boolean test_flag(int flag) {
            return ((m_status_flags & flag) == flag);
        }


        public double m_position_size = 0.0;
        public double m_purchase_price = 0.0;
        public double m_alert_high_price = 0.0;
        public double m_alert_low_price = 0.0;

        public double m_days_low = 0.0;
        public double m_days_high = 0.0;

        StockInfo(String in_symbol, String in_company_name) {
            m_symbol = in_symbol.toUpperCase();
            m_company_name = in_company_name;

            // The symbol is uppercased before is_forex sees it, so the check always receives the
            // uppercase form. A null in_symbol throws NullPointerException here.
            if (is_forex(m_symbol)) {
                set_flag(FOREX_SYMBOL);
            }
        }
    }

    public class NewsSentimentInfo {
        public String m_symbol;
        public float m_sentiment;
        public float m_zscore;
        public int m_flow;
        public float m_sent_ma5 = 0.0f;

        NewsSentimentInfo(String in_symbol, float in_sentiment, float in_zscore, int in_flow) {
            m_symbol = in_symbol;
            m_sentiment = in_sentiment;
            m_zscore = in_zscore;
            m_flow = in_flow;
        }
    }

    public class ScreenCache {
        public int m_title_id = -1;
        public String[] m_qualifiers = null;

        ScreenCache(int in_id) {
            m_title_id = in_id;
        }
    }

    public class DataCache {
        public String m_symbol = "";
        public double[] m_data = null;
    }

    public static String[] candlestick_pattern_str_array = {
            "Doji",
            "Dragonfly Doji",
            "Gravestone Doji",
            "Marubozu Bullish",
            "Marubozu Bearish",
            "Bullish Engulfing",
            "Bullish Hammer",
            "Inverted Hammer",
            "Bullish Harami",
            "Bullish Doji Star",
            "Morning Star",
            "Three Outside Up",
            "Above The Stomach",
            "Bullish Kicker",
            "Bullish Meeting Lines",
            "Bullish Piercing Lines",
            "Bullish Belt Hold",
            "Last Engulfing Top",
            "Three White Soldiers",
            "Bullish Abandoned Baby",
            "Homing Pigeon",
            "Bearish Hanging Man",
            "Bearish Engulfing",
            "Bearish Belt Hold",
            "Bearish Harami",
            "Shooting Star",
            "Dark Cloud Cover",
            "Bearish Doji Star",
            "Bearish Kicker",
            "Bearish Meeting Line",
            "Evening Star",
            "Bearish Abandoned Baby"
    };

    public class ScreenInfo {
        public int m_cat_id = -1;
        public String m_category = "";

        public int m_title_id = -1;
        public String m_title = "";

        public String m_header = "";
        /**
         * Twenty counters, all starting at zero.
         */
        public int[] m_counts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        ScreenInfo(int in_cat_id, String in_category, int in_id, String in_title, String in_header) {
            m_cat_id = in_cat_id;
            m_category = in_category;
            m_title_id = in_id;
            m_title = in_title;
            m_header = in_header;
        }
    }

    public class NewsInfo {
        public String m_title;
        public String m_url;
        public String m_desc;
        public String m_date;
    }

    public class FilterInfo {
        public int m_combo_row_index = -1; //Index in filter combo for diff filters
        /**
         * The default of 6 indexes "N/A" in operator_strs.
         */
        public int m_op = 6;
        public String m_value = "";

        public String[] m_qualifiers = null;

        FilterInfo(int in_combo_row_index, int in_op, String in_value) {
            m_combo_row_index = in_combo_row_index;
            m_op = in_op;
            m_value = in_value;
        }

        /**
         * A null qualifier array counts as zero, so callers never have to check for null
         * themselves.
         */
        public int getQualifierCount() {
            int num = 0;

            if (m_qualifiers != null) {
                num = m_qualifiers.length;
            }
            return num;
        }

        /**
         * Builds a label such as "Title >= 50", using m_op as an index into operator_strs. The
         * operator and value are added only when the filter allows an operator and m_op is not
         * negative. An m_op above 6 would throw ArrayIndexOutOfBoundsException.
         */
        public String getDescription() {
            String str = "Invalid Filter!";

            // The raw TreeMap returns Object, so the cast relies on custom_screener_map holding
            // only CustomFilter values keyed by combo row index. A missing row leaves the "Invalid
            // Filter!" text.
            CustomFilter filter = (CustomFilter) custom_screener_map.get(m_combo_row_index); //Get filter info from map
            if (filter != null) {
                str = filter.m_title;

                if (filter.m_allowed_op >= 0 && m_op >= 0) {
                    str += " " + operator_strs[m_op] + " " + m_value;
                }
            }

            return str;
        }
    }

    public class CustomFilter {
        public String m_title = "";
        public int m_id = -1;
        public int m_data_column = -1;

        public int m_allowed_op = -1;
        /**
         * The default of 6 is "N/A" in operator_strs, matching FilterInfo's default.
         */
        public int m_default_op = 6;
        public String m_default_value = "N/A";

        public boolean m_require_prev = false;

        CustomFilter(String in_title, int in_id, int in_column, int in_allowed_op, int in_default_op, String in_default_value, boolean in_prev) {
            m_title = in_title;
            m_id = in_id;
            m_data_column = in_column;

            m_allowed_op = in_allowed_op;
            m_require_prev = in_prev;
            m_default_op = in_default_op;
            m_default_value = in_default_value;
        }
    }

    public class IRLSummaryInfo {
        public int[] best_hold_durations = null;
        public float[] profit_factor_array = null;
        public float[] avg_return_array = null;
        public int[] win_count = null;
        public int[] lose_count = null;

        /**
         * All five arrays share strategy_names' length, and index i in each one refers to
         * strategy_names[i]. Adding or reordering strategies changes what every stored index
         * means.
         */
        IRLSummaryInfo() {
            best_hold_durations = new int[strategy_names.length];
            profit_factor_array = new float[strategy_names.length];
            avg_return_array = new float[strategy_names.length];
            win_count = new int[strategy_names.length];
            lose_count = new int[strategy_names.length];
        }
    }

    /**
     * Raw TreeMap whose values are read as IRLSummaryInfo; callers cast on every get.
     */
    public static TreeMap irl_summary_map = new TreeMap<String, IRLSummaryInfo>();

    private static String s_encoder_str = "zinsygrahkj";

    public int stock_index = 0;

    public static int m_symbols_version = 0;

    public static ArrayList<TokenInfo> tradier_sandbox_tokens = new ArrayList<>(); //Temporary pool of tokens
    public static ArrayList<StockSymbol> stock_symbols = new ArrayList<>();

    public static ArrayList<FilterInfo> custom_filter_list = new ArrayList<>(); //Custom scan criteria selection

    public static ArrayList<StockInfo> stock_info_list = new ArrayList<>();

    public static ArrayList<ScreenInfo> screen_list = new ArrayList<>();
    public static ArrayList<String> results_list = new ArrayList<>();
    public static ArrayList<NewsInfo> news_list = new ArrayList<>();

    public static TreeMap sentiment_map = new TreeMap<String, NewsSentimentInfo>();
    public static TreeMap force_update_map = new TreeMap<String, int[]>();

    public static TreeMap currency_map = new TreeMap<String, String>();
    public static TreeMap crypto_map = new TreeMap<String, String>();
    public static TreeMap klse_map = new TreeMap<String, String>();

    public static TreeMap screener_map = new TreeMap<Integer, Integer>();
    public static TreeMap custom_screener_map = new TreeMap<Integer, CustomFilter>();
    public static TreeMap screen_cache_map = new TreeMap<String, ScreenCache>();
    public static TreeMap data_cache_map = new TreeMap<String, DataCache>();
    public static TreeMap prev_data_cache_map = new TreeMap<String, DataCache>();
    public static TreeMap combined_qualifiers = new TreeMap<String, String>();

    public static ArrayList<NewsSentimentInfo> sentiment_list = new ArrayList<>();

    public static TreeMap scan_map = new TreeMap<String, ArrayList<ScanInfo>>();

    public static ArrayList<String> m_current_scan_set = null;
    /**
     * -1 means no position has been selected, and it goes together with a null m_current_scan_set.
     */
    public static int m_current_scan_index = -1; //To reference syms from m_current_scan_set

    public String m_AV_API_key = "";
    public String[] random_key_store = {"YOUR_AV_API_KEY_1", "YOUR_AV_API_KEY_2", "YOUR_AV_API_KEY_3", "YOUR_AV_API_KEY_4", "YOUR_AV_API_KEY_5", "YOUR_AV_API_KEY_6"};

    public static String m_tradier_consumer_key_x = "ZKFlldS8FLXVfaIu7Ezv7nE57IAmLN3F";
    public static String m_tradier_base64_encoded_str_x = "B0YGFDMkAKsGYCMWoEIJluoFm2d3F1r1U0QBFvCOT1v6DN1OnwTiZ0MOl21On01PnH==";
    public static String m_tradier_developer_access_token_x = "RV7h6QeCjzKj9ii2hGiTSonyHAQz";
    public static String m_selected_sandbox_token_x = "";
    public static int m_selected_sandbox_token_index = -1;

    public static boolean m_tradier_access_token_pending_update = false;

    public static long m_tradier_access_token_expiry_timestamp = 0;

    public static String m_tradier_access_token = "";
    public static String m_selected_sandbox_token = "";

    public static String m_IEX_encoded_str1 = "av_6n5315l3p6m04ol4m73ln7148353n492";
    public static String m_IEX_encoded_str2 = "av_8768p7nop93l42m29noq702p2l72l390";

    public static int m_default_x_offset = 1;
    /**
     * Like the other m_default_* pairs, the current value starts as a copy of the default and is
     * independent of it afterward.
     */
    public static int m_x_offset = m_default_x_offset;
    public static int m_temp_kijun_period = 26;

    public static boolean m_save_trendlines = false;

    public static long m_quote_timestamp = 0;
    public long m_tip_timestamp = 0;
    public static long m_screener_timestamp = 0;
    public static long m_custom_screener_timestamp = 0;
    public static long m_last_attempt_timestamp = 0;
    public static long m_intraday_timestamp = 0;
    public long m_bulk_timestamp = 0;
    public static boolean symbol_entry_shown = false;
    public static boolean m_try_offline_mode = false;
    public static boolean m_need_to_invalidate = false;
    public static String m_computer_id = "";
    public static String m_external_storage_dir = "";
    public static String m_internal_storage_dir = "";
    public static String m_public_storage_dir = "screenulator";

    public String m_curr_portfolio = "my_portfolio1"; //To store my portfolio symbols

    public static int m_chart_view_count = 0;
    public static boolean m_follow_trend = false;

    public static int m_default_system_font_size = 12;
    public static int m_system_font_size = m_default_system_font_size;

    public String m_current_debug_screen_path = "";
    /**
     * Indexes the parallel duration arrays, where 10 is "6 Months".
     */
    public static int m_duration_index = 10;
    public static long m_start_date = 0;
    public static long m_end_date = 0;

    public static int m_default_news_text_size = 16;
    public static int m_news_text_size = m_default_news_text_size;

    public static int m_default_popup_font_size = 13;
    public static int m_popup_font_size = m_default_popup_font_size;

    public static int m_default_price_label_font_size = 14;
    public static int m_price_label_font_size = m_default_price_label_font_size;

    public static int m_default_indicator_label_font_size = 14;
    public static int m_indicator_label_font_size = m_default_indicator_label_font_size;

    public static int m_default_annotate_font_size = 16;
    public static int m_annotate_font_size = m_default_annotate_font_size;

    //Bits for display flags
    public static final int SHOW_TRENDLINES = 1;
    /**
     * Each display option owns one distinct power-of-two bit, up to 2^29. A new option needs an
     * unused bit.
     */
    public static final int OFFLINE_MODE = 2;
    public static final int COLORED_PRICES = 4;
    public static final int GREEN_UP_CANDLE = 8;
    public static final int SHOW_VERTICAL_GRID = 16;
    public static final int SHOW_HORIZONTAL_GRID = 32;
    public static final int FULL_SCREEN = 64;
    public static final int TOOLBAR_SHOWN = 128;

    public static final int SHOW_INDICATOR = 256;
    public static final int DRAW_TRENDLINES = 512;
    public static final int EXTRA_FOLLOW_SORT = 1024;
    public static final int SCROLL_MODE = 2048;
    public static final int FIBO_MODE = 4096;
    public static final int ANNOTATE_MODE = 8192;

    public static final int BAR_CHART = 16384;
    public static final int SKIP_SAVING_TRENDLINES = 32768;

    public static final int AUTO_GEN_TRENDLINES = 65536;
    public static final int ONEIL_BAR_CHART = 131072;
    public static final int STABLE_Y_AXIS = 262144;
    public static final int YAHOO_DATA_SOURCE_DEPRECATED = 524288;
    public static final int AUTO_INTRADAY_SCAN = 1048576;
    public static final int FORCE_EST_TIME_ZONE = 2097152;
    public static final int HEIKIN_ASHI_BAR_CHART = 4194304;
    public static final int HIDE_POPUP_TEXT = 8388608;
    public static final int SHOW_HORIZONTAL_RULER = 16777216;
    public static final int LOG_SCALE = 33554432; //For y axis in log scale
    public static final int LINE_CHART = 67108864;
    public static final int PLAYGROUND_MODE = 134217728;
    public static final int SHOW_TDST_DEFAULT = 268435456;
    public static final int HIDE_PRE_MARKET = 536870912;

    public static final int EXPIRED_VERSION = 1;
    public static final int TRIAL_VERSION = 2;

    //Main features availability
    public static final int BASIC_CHARTS = 4;
    public static final int TRENDLINES_PACK = 8;
    public static final int SCREENER_PACK = 16;
    public static final int TD_PACK = 32;
    public static final int CANDLESTICK_PACK = 64;

    //Bits for server flags
    public static final int ALLOW_IEX_DATA_TRIAL = 1;
    public static final int ALLOW_IEX_DATA_PRO = 2;
    public static final int ALLOW_IEX_DATA_MASTER = 4;
    public static final int AUTO_INTRADAY_STREAMING = 8;
    public static final int ENABLE_ADVANCED_BACKTESTING = 16;
    public static final int FORCE_GET_HISTORICAL = 32;

    //Main app type
    public static final int APP_ISCHARTS = 1;
    public static final int APP_DRAGONFISH = 2;
    public static final int APP_TRENDLINES = 3;
    public static final int APP_BREAKOUTS = 4;

    /**
     * These bits are reused from 1 upward, so they only have meaning inside
     * StockInfo.m_status_flags and must not be tested against display or server flags.
     */
    public static final int FOREX_SYMBOL = 1; //Bits for stock info class
    public static final int CRYPTO_SYMBOL = 2;
    public static final int QUOTE_UPDATED = 4;

    /**
     * Equals 16844085, which is 1+4+16+32+256+1024+65536+16777216.
     */
    public static int m_default_display_flags = SHOW_TRENDLINES | COLORED_PRICES | SHOW_VERTICAL_GRID | SHOW_HORIZONTAL_GRID | SHOW_INDICATOR | EXTRA_FOLLOW_SORT | AUTO_GEN_TRENDLINES | SHOW_HORIZONTAL_RULER;

    /**
     * Copies the default value once at class initialization. Later changes to
     * m_default_display_flags do not flow into this field.
     */
    public static int m_display_flags = m_default_display_flags;

    /**
     * Equals 31, meaning every server bit except FORCE_GET_HISTORICAL.
     */
    public static int m_default_server_flags = ALLOW_IEX_DATA_TRIAL | ALLOW_IEX_DATA_PRO | ALLOW_IEX_DATA_MASTER | AUTO_INTRADAY_STREAMING | ENABLE_ADVANCED_BACKTESTING;
    public static int m_server_flags = m_default_server_flags;

    public static int m_candlestick_index = 0;
    public static int m_candlestick_scan_duration = 300;
    public static int m_candlestick_prior_trend_length = 5;

    /**
     * Indexes indicator_strs. With the ISCharts list, 2 is "MACD", paired with "12,26,9" in
     * m_indicator_params.
     */
    public static int[] m_indicator_index = {2, 0};
    public static int[] m_indicator_MA_index = {0, 0};
    public static int m_color_theme = m_default_color_theme;

    public static String[] m_indicator_params = {"12,26,9", ""};
    public static String[] m_indicator_MA_params = {"10", "10"};

    public static int m_lab_long_short_index = 0;
    public static int m_lab_indicator_index = 0;
    public static int m_lab_operator_index = 0;
    public static double m_lab_compare_value = 0.0;
    public static String m_lab_indicator_params = "N/A";
    public static int m_lab_hold_duration = 3; //Holding duration
    public static int m_lab_scan_duration = 400; //Scan duration
    public static boolean m_lab_highlight_in_chart = true;

    public int m_default_extra_mode = 0;
    public int m_extra_mode = m_default_extra_mode;

    /**
     * Indexes overlay_strs in parallel with m_overlay_params: 1 is SMA with "50", 5 is Parabolic
     * SAR with "0.02,0.2", and 0 is None with "".
     */
    public static int[] m_overlay_types = {1, 5, 0};
    public static String[] m_overlay_params = {"50", "0.02,0.2", ""};

    private static Color tradier_default_color = new Color(0xff, 0x87, 0x0f);
    private static Color tradier_enabled_color = new Color(0x00, 0xf4, 0x00);
    private static Color IEX_default_color = new Color(0x85, 0x85, 0x85);
    private static Color IEX_enabled_color = new Color(0x00, 0xe9, 0x00);

    public static Color scan_background_color = new Color(0xf3, 0xf3, 0x63);
    public static Color up_alert_color = new Color(0x60, 0xb8, 0x4f);
    public static Color down_alert_color = new Color(250, 100, 100);

    /**
     * Runs parallel to duration_value_strs, with 16 entries each, so an index picks the label and
     * its value together. The default m_duration_index of 10 gives "6 Months" / "6m".
     */
    public static String[] duration_combo_str_array = {"1min Bar", "5min Bar", "10min Bar", "15min Bar", "30min Bar", "1hour Bar", "Daily", "Weekly", "1 Month", "3 Months", "6 Months", "1 Year", "2 Years", "3 Years", "5 Years", "Maximum"};
    public static JComboBox duration_combo2 = new JComboBox<String>(duration_combo_str_array);

    /**
     * Index 6, "N/A", is the default operator for both FilterInfo and CustomFilter.
     */
    public String[] operator_strs = {"==", "<", "<=", ">", ">=", "!=", "N/A"};

    public static final String[] default_DRAGONFISH_indicator_strs = {"None", "RSI", "MACD", "News Sentiment", "Macro Economic Sentiment", "Breakout Ratio", "CCI"};
    public final String[] m_default_DRAGONFISH_extra_str_array = {"Day's % change", "Day's range", "Volume", "News sentiment", "Z-score", "Z-score - sentiment", "Sentiment 5-MA"};
    public final String[] m_default_DRAGONFISH_sortby_str_array = {"Time added", "Alphabetical", "Daily change %", "Daily change in $", "News sentiment", "Z-score", "Z-score - sentiment", "Sentiment 5-MA"};

    public static final String[] default_TRENDLINES_indicator_strs = {"None", "RSI", "MACD", "Aroon", "ADX", "Full Stochastic", "Slow Stochastic", "Fast Stochastic", "ATR", "OBV", "ADL", "MFI", "Ultimate Oscillator", "Chaikin Oscilator", "CCI", "Price Relative", "MACD Histogram", "ROC", "William %R", "PPO", "Bollinger Bandwidth"};

    public static final String[] default_ISCHARTS_indicator_strs = {"None", "RSI", "MACD", "TR/TD & Exhaustion", "Aroon", "ADX", "Full Stochastic", "Slow Stochastic", "Fast Stochastic", "ATR", "OBV", "ADL", "MFI", "Ultimate Oscillator", "Chaikin Oscillator", "CCI", "Price Relative", "MACD Histogram", "ROC", "William %R", "PPO", "Bollinger Bandwidth"};
    public final String[] m_default_ISCHARTS_extra_str_array = {"Day's % change", "Day's range", "Volume"};
    public final String[] m_default_ISCHARTS_sortby_str_array = {"Time added", "Alphabetical", "Daily change %", "Daily change $"};

    /**
     * Must keep the same length and order as duration_combo_str_array.
     */
    public static final String[] duration_value_strs = {"1min", "5min", "10min", "15min", "30min", "1hour", "daily", "weekly", "1m", "3m", "6m", "1y", "2y", "3y", "5y", "max"};

    /**
     * This points to the same array as default_ISCHARTS_indicator_strs rather than a copy, so
     * writing an element changes the default list too.
     */
    public static String[] indicator_strs = default_ISCHARTS_indicator_strs;
    public static String[] indicator_MA_strs = {"None", "SMA", "EMA"};

    public final String[] overlay_strs = {"None", "SMA", "EMA", "Bollinger Bands", "Keltner Bands", "Parabolic SAR", "McGinley Dynamic", "Ichimoku Cloud", "Full Ichimoku", "Donchian Channel", "SuperTrend"};

    public final String[] color_themes_strs = {"Scientific High Contrast", "Paper White", "Old Books"};

    public final String[] s_quote_columnNames = {"Symbol", "Last trade", "Change", "%Change", "Volume", "Range"};
    public final String[] s_screen_columnNames = {"Screener", "Count"};
    public final String[] s_dragonfish_quote_columnNames = {"Symbol", "Last trade", "Change", "%Change", "Sentiment", "Z-score", "Flow", "Sentiment 5-MA"};

    public static int m_market_index = 0;

    String[] m_market_str_array = {"All", "United States", "Canada", "Hong Kong", "Australia", "New Zealand", "London", "Paris", "Amsterdam", "India (NSE)", "Jakarta (IDX)", "China (SZSE and SSE)", "Singapore (SGX)", "Brazil", "Athens", "TSXV", "Frankfurt Germany", "Malaysia (KLSE)", "Forex", "Watchlist", "Other"};
    /**
     * This shares the s_quote_columnNames array, so element writes affect both names.
     */
    public String[] quote_columnNames = s_quote_columnNames;

    /**
     * Both market combos are built from the same list, so index 0 ("All") matches the initial
     * m_market_index of 0.
     */
    private JComboBox market_combo = new JComboBox<String>(m_market_str_array);
    private JComboBox market_combo2 = new JComboBox<String>(m_market_str_array);

    private JComboBox screen_date_combo = new JComboBox<>();

    private JComboBox custom_filter_combo = new JComboBox<>();
    private JComboBox operator_combo = null;
    private JTextField filter_value_field = new JTextField(16);

    private JButton custom_add_button = new JButton("Add");
    private JButton view_results_button = new JButton("View Results");
    private JButton custom_save_button = new JButton("Save");
    private JButton custom_refresh_button = null;
    private JButton custom_open_button = new JButton("Open File");
}
