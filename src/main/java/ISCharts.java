import com.google.common.io.LittleEndianDataInputStream;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import org.json.JSONArray;
import org.json.JSONObject;

//*****************************************************
//Main application implementation

/**
 * Holds the screener, filter and chart state in statics shared by the frames and background
 * workers. A single action listener drives all of it.
 */

//------------------------------------------------------------------------------------
//ISCharts
//------------------------------------------------------------------------------------
public class ISCharts {

    public static boolean m_force_refresh = false;

	
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
    ListQuoteWorker list_quote_worker = null;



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

	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
    public static Font m_smaller_font = null;

    public static Font m_system_font = null;

    public static Font m_larger_font = null;


    /**
     * DecimalFormat rounds HALF_EVEN by default and drops trailing zeros. DF2 turns 3.14159 into
     * "3.14" and 2.0 into "2", and DF0 turns 2.5 into "2".
     */

	/**
	 * Rounds to a whole number with no grouping, e.g. 1234.6 gives "1235".
	 */

	/**
	 * DF0 formats with no decimals; DF2 formats with up to two.
	 */
    public final DecimalFormat DF0 = new DecimalFormat("#");

    public final DecimalFormat DF1 = new DecimalFormat("#.#");

	/**
	 * Up to two decimals with trailing zeros dropped, e.g. 1.5 gives "1.5" and 1.236 gives "1.24".
	 */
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


    /**
     * Cancels any earlier timer; with an auto-refresh interval above 0 a new one refreshes the
     * quotes, and the chart window while it shows, every that many seconds.
     */
    public void start_timer() {
        if (m_timer != null) m_timer.cancel();
        timer_is_running = (m_auto_refresh_interval > 0);
        if (timer_is_running) {
            m_timer = new Timer(true);
            m_timer.schedule(new RefreshQuoteTask(), m_auto_refresh_interval * 1000L, m_auto_refresh_interval * 1000L);
            m_timer.schedule(m_chart_frame.new RefreshChartTask(), m_auto_refresh_interval * 1000L, m_auto_refresh_interval * 1000L);
        }
    }

  
  /**
   * ******************* Nested classes *****************
   **/
    public class ScanInfo {

        public String m_symbol = "";

        public int m_tick_duration = 1;

        public int m_criteria = 0;

        public int m_alert = 0;


	// Constructor
	//
        ScanInfo(String in_symbol, int in_tick_duration, int in_criteria) {
            // Symbols are kept in uppercase, and a null in_symbol throws NullPointerException.
            m_symbol = in_symbol.toUpperCase();
            m_tick_duration = in_tick_duration;
            m_criteria = in_criteria;
        }
    }

	/**
	 * Inner, non-static class, so each instance needs an enclosing ISCharts object.
	 * m_last_fault_time is in milliseconds, as set from System.currentTimeMillis().
	 */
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

		/**
		 * Not set by the constructor, so it stays 0 unless assigned later.
		 */
        public float m_sent_ma5 = 0.0f;


        NewsSentimentInfo(String in_symbol, float in_sentiment, float in_zscore, int in_flow) {
            m_symbol = in_symbol;
            m_sentiment = in_sentiment;
            m_zscore = in_zscore;
            m_flow = in_flow;
        }
    }

    // end: class IRLSummaryInfo
    
    public class ScreenCache {

        public int m_title_id = -1;

        /**
         * Null until filled; run_filter treats a null list like a missing entry and only logs it.
         */
        public String[] m_qualifiers = null;

	
	ScreenCache(int id)
	{
	    m_title_id = id;
	    m_qualifiers = null;
	}
    }


    public class DataCache {

        public String m_symbol = "";

        /**
         * Indexed by column number; run_filter checks the length before reading each column.
         */
        public double[] m_data = null;

	
	DataCache()
	{
	    m_symbol = "";
	    m_data = null;
	}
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


	/**
	 * This is a non-static inner class, so constructing one needs an ISCharts instance.
	 */
    public class ScreenInfo {

        public int m_cat_id = -1;

        public String m_category = "";


        public int m_title_id = -1;

        public String m_title = "";


        public String m_header = "";

        /**
         * Twenty-one counters, one per market index (m_market_str_array), all starting at zero.
         */

		
		/**
		 * There are twenty-one counters, all starting at zero.
		 */
        public int[] m_counts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};


		ScreenInfo(int cat_id, String category, int title_id, String title, String header) {
			m_cat_id = -1;
			m_category = "";
			m_title_id = -1;
			m_title = "";
			m_header = "";
			// Twenty-one count slots, all starting at zero.
			m_counts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
			m_cat_id = cat_id;
			m_category = category;
			m_title_id = title_id;
			m_title = title;
			m_header = header;
		}
    }


    public class NewsInfo {
        public String m_title;
        public String m_url;
        public String m_desc;
        public String m_date;
    }


    /**
     * One filter the user has added: a row of custom_screener_map with the chosen operator and
     * value, plus the qualifiers it matched.
     */
    public class FilterInfo {

        public int m_combo_row_index = -1; //Index in filter combo for diff filters

        /**
         * The default of 6 indexes "N/A" in operator_strs.
         */

        // 0: "="
        // 1: "<"
        // 2: "<="
        // 3: ">"
        // 4: ">="
        // 5: "!="
        public int m_op = 6;

        public String m_value = "";


        public String[] m_qualifiers = null;


		/**
		 * Qualifiers stay null here; getQualifierCount reports 0 for that case.
		 */
		FilterInfo(int index, int op, String value) {  // custom filters
			m_combo_row_index = -1;
			m_op = 6;
			m_value = "";
			m_qualifiers = null;
			m_combo_row_index = index;
			m_op = op;
			m_value = value;
		}


        /**
         * A null qualifier array counts as zero, so callers never have to check for null
         * themselves.
         */


        /**
         * Qualifiers stay null until the filter has been run, and the count is 0 until then.
         */
        public int getQualifierCount() {
            int qualifier_count = 0;
            if (m_qualifiers != null) {
                qualifier_count = m_qualifiers.length;
            }
            return qualifier_count;
        }


        /**
         * Builds a label such as "Title >= 50", using m_op as an index into operator_strs. The
         * operator and value are added only when the filter allows an operator and m_op is not
         * negative. An m_op above 6 would throw ArrayIndexOutOfBoundsException.
         */


		/**
		 * Yields "Invalid Filter!" when the lookup returns null. The operator and value are
		 * appended only when both op codes are non-negative, and m_op must then be a valid index
		 * into operator_strs.
		 */
		public String getDescription()
		{
			String description = "Invalid Filter!";
			// If the combo index has no entry in custom_screener_map, the description stays
			// "Invalid Filter!".
			CustomFilter cfilter = (CustomFilter)ISCharts.custom_screener_map.get(m_combo_row_index);
			
			if(cfilter != null)
			{
				description = cfilter.m_title;
				
				// Operator and value are appended only when the filter allows an operator and m_op
				// is non-negative. m_op indexes operator_strs, and it defaults to 6.
				if(cfilter.m_allowed_op >= 0 && m_op >= 0)
				{
					description += " " + operator_strs[m_op] + " " + m_value;
				}
			}
			return description;
		}
    }


    /**
     * Describes one selectable filter type: its data column, its operator rule and the defaults
     * loaded into the controls when it is picked.
     */
    public class CustomFilter {

        public String m_title = "";

        public int m_id = -1;

        public int m_data_column = -1;

        /**
         * 999 means any operator may be chosen; any other non-negative value fixes the operator to
         * m_default_op.
         */

        // allowed op:
        // 0 = "="
        // 1 = "<"
        // 2 = "<="
        // 3 = ">"
        // 4 = ">="
        // 5 = "!="
        // -- special case:
        // -1: n/a
        public int m_allowed_op = -1;

        /**
         * The default of 6 is "N/A" in operator_strs, matching FilterInfo's default.
         */

        /**
         * 6 is the same default operator index that FilterInfo.m_op starts with.
         */

        /**
         * 6 is outside the ops 0-5, so do_compare never matches it.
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

  
  // per-strategy summary loaded from the IRL data file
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

    
    /**
     * These static maps are shared by all ISCharts instances. The inner-class values still need an
     * enclosing ISCharts to be created.
     */

  
  // for loading server summary
    public static TreeMap irl_summary_map = new TreeMap<String, IRLSummaryInfo>();

  
  // for encode and decode related flags
    private static String s_encoder_str = "zinsygrahkj";


    public int stock_index = 0;


    public static int m_symbols_version = 0;


    public static ArrayList<TokenInfo> tradier_sandbox_tokens = new ArrayList<>(); //Temporary pool of tokens

    public static ArrayList<StockSymbol> stock_symbols = new ArrayList<>();


    public static ArrayList<FilterInfo> custom_filter_list = new ArrayList<>(); //Custom scan criteria selection

	
	/**
	 * An empty list at startup brings up the welcome dialog instead of a quote refresh.
	 */
    public static ArrayList<StockInfo> stock_info_list = new ArrayList<>();


    public static ArrayList<ScreenInfo> screen_list = new ArrayList<>();

    public static ArrayList<String> results_list = new ArrayList<>();

    public static ArrayList<NewsInfo> news_list = new ArrayList<>();


    public static TreeMap sentiment_map = new TreeMap<String, NewsSentimentInfo>();

    public static TreeMap force_update_map = new TreeMap<String, int[]>();


    public static TreeMap currency_map = new TreeMap<String, String>();

    public static TreeMap crypto_map = new TreeMap<String, String>();

    /**
     * Shared by all instances. googlofy2 looks up the upper-cased part before ".kl" and expects a
     * String value.
     */
    public static TreeMap klse_map = new TreeMap<String, String>();

	
	//map with screen info
    public static TreeMap screener_map = new TreeMap<Integer, Integer>();

    public static TreeMap custom_screener_map = new TreeMap<Integer, CustomFilter>();

    public static TreeMap screen_cache_map = new TreeMap<String, ScreenCache>();

    /**
     * Keyed by symbol. Crossing filters look the same symbol up in prev_data_cache_map.
     */
    public static TreeMap data_cache_map = new TreeMap<String, DataCache>();

    public static TreeMap prev_data_cache_map = new TreeMap<String, DataCache>();

    /**
     * Maps each qualifying symbol to a comma-separated list of the filter row indices it passed.
     */
    public static TreeMap combined_qualifiers = new TreeMap<String, String>();


    public static ArrayList<NewsSentimentInfo> sentiment_list = new ArrayList<>();


    public static TreeMap scan_map = new TreeMap<String, ArrayList<ScanInfo>>();


    public static ArrayList<String> m_current_scan_set = null;

    /**
     * -1 means no position has been selected, and it goes together with a null m_current_scan_set.
     */

  /**
   * -1 until a scan begins. It is advanced only by the finishing scan worker.
   */
    public static int m_current_scan_index = -1; //To reference syms from m_current_scan_set


    public String m_AV_API_key = "";

    public String[] random_key_store = {"YOUR_AV_API_KEY_1", "YOUR_AV_API_KEY_2", "YOUR_AV_API_KEY_3", "YOUR_AV_API_KEY_4", "YOUR_AV_API_KEY_5", "YOUR_AV_API_KEY_6"};


    public static String m_tradier_consumer_key_x = "ZKFlldS8FLXVfaIu7Ezv7nE57IAmLN3F";

    public static String m_tradier_base64_encoded_str_x = "B0YGFDMkAKsGYCMWoEIJluoFm2d3F1r1U0QBFvCOT1v6DN1OnwTiZ0MOl21On01PnH==";

    public static String m_tradier_developer_access_token_x = "RV7h6QeCjzKj9ii2hGiTSonyHAQz";

    public static String m_selected_sandbox_token_x = "";

	/**
	 * -1 means no token is selected; record_fault_time and select_sandbox_tokens check for it.
	 */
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

    /**
     * Static fields initialize in textual order, so each default is declared above the current
     * value that copies it.
     */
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

	
	/**
	 * Each slot pairs with the same slot in m_indicator_params, m_indicator_MA_index and
	 * m_indicator_MA_params. The cache keys without a suffix fill slot 0 and those ending in "2"
	 * fill slot 1.
	 */


	/**
	 * The first slot defaults to indicator 2 with the three-part params "12,26,9". The second slot
	 * is indicator 0 with empty params.
	 */
    public static int[] m_indicator_index = {2, 0};

    public static int[] m_indicator_MA_index = {0, 0};

    public static int m_color_theme = m_default_color_theme;


	/**
	 * Parallel to m_indicator_index. Entry 0 belongs to the first indicator and entry 1 to the
	 * second.
	 */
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

	/**
	 * Three overlay slots, each paired with the same slot in m_overlay_params and filled from the
	 * overlay1..3 cache keys.
	 */

    /**
     * Three overlay slots. load_settings_fields reads indexes 0 to 2 of this array and of
     * m_overlay_params, so both need at least three entries.
     */


	/**
	 * These are positions in overlay_strs, so the defaults are SMA with "50", Parabolic SAR with
	 * "0.02,0.2", and None.
	 */
    public static int[] m_overlay_types = {1, 5, 0};

    public static String[] m_overlay_params = {"50", "0.02,0.2", ""};


    private static Color tradier_default_color = new Color(0xff, 0x87, 0x0f);

    private static Color tradier_enabled_color = new Color(0x00, 0xf4, 0x00);

	/**
	 * Starting background for IEX_data_button. init_settings_tab sets it before calling
	 * update_IEX_button_color.
	 */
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

	/**
	 * This is static, so one combo is shared by all instances. A Swing component can have only one
	 * parent, so it can appear on only one panel at a time.
	 */
    public static JComboBox duration_combo2 = new JComboBox<String>(duration_combo_str_array);


    /**
     * Index 6, "N/A", is the default operator for both FilterInfo and CustomFilter.
     */


	/**
	 * These strings fill operator_combo in this order, so the order here is the order in the
	 * dropdown.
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

	/**
	 * This static list is replaced by load_constants depending on m_app_id, so every instance sees
	 * the last app chosen.
	 */
    public static String[] indicator_strs = default_ISCHARTS_indicator_strs;

    public static String[] indicator_MA_strs = {"None", "SMA", "EMA"};


  /**
   * The overlay combos are built from this array, so a selected index follows this order.
   * Reordering the entries changes what each stored index means.
   */

	
	/**
	 * Selections are stored as positions in this array, and the defaults in m_overlay_types depend
	 * on that order.
	 */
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
     * Both market combos are built from the same list; show_market_index sets both to
     * m_market_index.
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


	private JButton custom_clear_button = new JButton("Clear");

	private JLabel combined_count_label = new JLabel("0");


	public static String m_screen_dates_str = "";


	public static String m_current_data_cache_fname = "";

	public static String m_current_prev_data_cache_fname = "";

	public static String m_current_screen_cache_fname = "";

	public static String m_current_screen_data_path = "";

	public static String m_current_results_data_path = "";

	public static String m_current_symbol = "";

	/**
	 * Starts at -1 until a row is picked; rows set it to a model index into stock_info_list.
	 */
	public static int m_current_index = -1;

	/**
	 * -1 means no row has been chosen; it is set to the selected view row just before the popup
	 * menu is shown.
	 */
	public static int m_current_custom_screener_index = -1;

	public static String m_selected_custom_screener_title = "";

	public static String[] m_selected_custom_screener_qualifiers = null;

	public static ScreenInfo m_current_screener = null;

	public static FilterInfo[] m_current_filters = null;

	public static String m_screen_chart_path = "";

	public static String m_screen_chart_name = "";

	public static String m_screen_symbol = "";

	public static int m_sentiment_mode = 0;

	public String m_symbol_list = "";

	public String m_us_symbol_list = "";

	public String m_IEX_symbol_list = "";

	public String m_zh_symbol_list = "";

	public String m_zh_sina_symbol_list = "";

	public ArrayList<String> m_forex_list = new ArrayList();

	public ArrayList<String> m_other_list = new ArrayList();

	public static int m_default_1_min_duration = 2;

	public static int m_default_5_min_duration = 4;

	public static int m_default_10_min_duration = 5;

	public static int m_default_30_min_duration = 10;

	public static int m_default_1_hr_duration = 10;

	
	/**
	 * -1 or any value of 0 or below is kept as is by loadCache, while a positive value is raised
	 * to at least 10.
	 */
	public static int m_auto_refresh_interval = -1;


	public static int m_1_min_duration = m_default_1_min_duration;

	public static int m_5_min_duration = m_default_5_min_duration;

	public static int m_10_min_duration = m_default_10_min_duration;

	public static int m_30_min_duration = m_default_30_min_duration;

	public static int m_1_hr_duration = m_default_1_hr_duration;

	public static int m_default_volume_MA_period = 50;

	public static int m_volume_MA_period = m_default_volume_MA_period;

	public static String m_proxy_host = "";

	public static int m_proxy_port = 80;

	public static boolean m_reduced_functions = false;


	public boolean m_pending_checkin = true;

	public long m_last_checkin_timestamp = 0L;

	public long m_update_market_data_timestamp = 0L;

	public static boolean m_renew = false;

	public static int m_ichimoku_usage_limit = 30;

	public static int m_usage_limit_disable = 10;

	public static int m_usage_limit_expiry = 10;

	public static int m_default_activated_flags = 2;


    /**
     * Option chains without Tradier need this value to be at least 2.
     */
	public static int m_activated_flags = m_default_activated_flags;

	public static boolean m_debug_on = false;

	public static int m_app_id = 1;

	public static String m_app_name = "Interactive Stock Charts ©";

	public static String m_author_name = "Chartvale";

	public static String m_version_num = "v.2.11";

	public static String m_license_type = "ischarts,DESKTOP,2.11";

	public static String s_purchase_url = "http://www.chartvale.example/apps.html";

	public static String s_update_url = "http://www.chartvale.example/ischarts_desktop.html";

	public static String s_help_url = "http://www.chartvale.example/ischarts_faq.html";

	public static String s_lab_help_url = "http://www.chartvale.example/about_irl.html#help";


	public static String m_icon_name = "icon.png";

	public static String m_filter_config_name = "filter_config.dat";


	public static String s_tradier_enable_msg = "Tradier Brokerage gives you realtime streaming quotes, and allows you to place orders directly from Chartvale charts!\nDo you want to sign in or open account?\n\nIf you do not have a Tradier account, you will receive $50 rebate when you open one!\nBe sure to select Chartvale from Referral List!";


	public static String s_tradier_trade_msg = "Tradier enables real trading execution for US equity and options.\nDo you want to place an order now?";


	public static String s_about_tradier_url = "http://www.chartvale.example/about_tradier.html";

  // 48 hours
	public static long s_force_update_threshold = 172800000L;  // 2 days in ms

	public static String m_portfolio_fname = "portfolio_ischarts.dat";

	public static String m_cache_fname = "cache_ischarts.dat";

	public static String m_csc_cache_fname = "cache_ischarts.csc";

	public String m_scan_fname = "scan_list.dat";

	public String m_force_update_fname = "force_update.dat";

	public static int m_sentiment_count = 30;

	public static int m_toptrending_count = 50;

	public static int s_bulk_limit = 100;

	public boolean m_loading = false;


	public static String s_symbols_info_file_name = "symbols_info.dat";

	public static String s_currency_file_name = "currency_list.dat";

	public static String s_crypto_file_name = "crypto_list.dat";

	public static String s_klse_file_name = "klse_map.txt";

	public static String s_preloaded_portfolio_file_name = "preloaded_portfolio.dat";

	public File m_file = null;


	///////////////////////
	
	public static int m_days_offset = 0;

	public static int m_usage_count = 0;

	public static int m_options_usage_count = 0;

	public static int m_playground_usage_count = 0;

	public static int m_autogen_count = 0;

	public static int m_draw_trendlines_usage_count = 0;

	public static int m_fibo_usage_count = 0;

	public static int m_logscale_usage_count = 0;

	public int m_view_mode = 1;

	public int m_sortby_index = 1;

	public double m_max_thresh = 0.1D;

	public double m_min_thresh = -0.1D;


	public float m_max_sentiment = 1.0F;

	public float m_min_sentiment = -1.0F;

	/**
	 * These start as the ISCharts lists. load_constants swaps in the DragonFish lists when
	 * m_app_id is 2.
	 */
	public String[] m_extra_str_array = m_default_ISCHARTS_extra_str_array;

	public String[] m_sortby_str_array = m_default_ISCHARTS_sortby_str_array;


	public static void set_server_flag(int flag) {
		m_server_flags |= flag;
	}


	public static void clear_server_flag(int flag) {
		// XOR with all ones is the bitwise complement, so only the bits in flag are cleared.
		m_server_flags &= (flag ^ 0xFFFFFFFF);
	}


	public static boolean test_server_flag(int flag) {
		// True only when every bit of flag is set. A multi-bit mask with one bit missing tests
		// false, and flag 0 always tests true.
		return (m_server_flags & flag) == flag;
	}


	public static void set_flag(int flag) {
		m_display_flags |= flag;
	}


	public static void clear_flag(int flag) {
		m_display_flags &= (flag ^ 0xFFFFFFFF);
	}


	public static boolean test_flag(int flag) {
		return (m_display_flags & flag) == flag;
	}


	public static void set_activated_flag(int flag) {
		m_activated_flags |= flag;
	}


	public static void clear_activated_flag(int flag) {
		m_activated_flags &= (flag ^ 0xFFFFFFFF);
	}


	public static boolean test_activated_flag(int flag) {
		return (m_activated_flags & flag) == flag;
	}


	/**
	 * Static fields initialise in textual order, so m_external_storage_dir is still "" here. The
	 * path starts with File.separator and does not follow later changes to the directory.
	 */

		
	/**
	 * Built during static initialization, while m_external_storage_dir is still "", so this starts
	 * as just the separator plus "irl.dat"; load_system_info rebuilds it once the directory is
	 * set.
	 */
	public static String s_irl_summary_path = m_external_storage_dir + File.separator + "irl.dat";


	void loadCache()
	{
		// m_loading stays true for the whole load so other code can tell a load is in progress.
		m_loading = true;

		// Constants and system info load before any cache file is read.
		load_constants();
		load_system_info();


		File file = new File(m_internal_storage_dir, m_cache_fname);
		if (file.isFile()) {
			print_debug("cache file at: " + file.getAbsolutePath());
			loadCache(file);
		} else if (tradier_sandbox_tokens.size() == 0) {
			// First start, no cache file: the token pool is fetched as loadCache(file) does.
			download_sandbox_tokens();
		}

		file = new File(m_internal_storage_dir, m_csc_cache_fname);
		if (file.isFile()) {
			print_debug("CSC cache file at: " + file.getAbsolutePath());
			loadCSC(file);
		}
		// Scan and force-update files are passed on even when absent; the cache and portfolio
		// files are read only when they exist.
		File pat_file = new File(m_external_storage_dir, m_scan_fname);
		load_scan_file(pat_file);

		File force_update_file = new File(m_external_storage_dir, m_force_update_fname);
		load_force_update_file(force_update_file);

		File port_file = new File(m_internal_storage_dir, m_portfolio_fname);
		if (port_file.isFile()) {
			// true merges the saved portfolio into the current list instead of clearing it first.
			loadPortfolio(port_file, true);
		}
		show_market_index();
	}


	/**
	 * Both market combos show m_market_index; set quietly, under m_loading, which ends lowered.
	 */
	void show_market_index()
	{
		m_loading = true;
		market_combo.setSelectedIndex(m_market_index);
		market_combo2.setSelectedIndex(m_market_index);
		m_loading = false;
	}


	public String get_currency_symbol(String s)
	{
		String currency_symbol = "$";

		// Only the text after the first dot decides the currency. With no dot, or an unlisted
		// suffix, "$" is kept, e.g. "vod.l" gives "£".
		String[] tokens = s.split("\\.");

		if (tokens.length != 1) {

			if (tokens.length >= 2) {
				String exchange_flag = tokens[1].toLowerCase();
				if (exchange_flag.equals("l")) {  //london
					currency_symbol =  "£";
				}

				if (exchange_flag.equals("pa") || exchange_flag.equals("as") || exchange_flag.equals("br") || exchange_flag.equals("mi")) {
					currency_symbol = "€";
				}

				if (exchange_flag.equals("sz") || exchange_flag.equals("ss")) {
					currency_symbol = "¥";
				}
			}

		}

		return currency_symbol;
	}


	public String format_number2(double value, int char_limit, boolean add_currency_symbol)
	{
		String s1 = "#";
		boolean flip = false;
		if (value < 0.0D) {
			flip = true;
			value = 0.0D - value;
		}

		if (value < 1.0D)
		{
			if (value >= 0.01D)
			{
				s1 = DF4.format(value);
			}
			else if (value < 0.01D)
			{
				// Same mantissa and exponent scheme as format_number, so 0.003 gives "0.3e-2" and
				// anything below 1e-40 in magnitude gives "0".
				int power_value = (int)Math.log10(value);
				double m = value * Math.pow(10.0D, -power_value);
				if (power_value < -40) {
					s1 = "0";
				} else if (power_value == 0) {
					s1 = DF3.format(value);
				} else {
					s1 = DF3.format(m) + "e" + power_value;
				}
			}
		} else {
			// char_limit and add_currency_symbol do not affect the result: values of 1 or more
			// always use up to three decimals, so 1234.5678 gives "1234.568".
			s1 = DF3.format(value);
		}

		if (flip) {
			s1 = "-" + s1;
		}

		return s1;
	}


	public String format_number(double value, int char_limit, boolean add_currency_symbol)
	{
		String s1 = "#";

		boolean flip = false;
		if (value < 0.0D) {
			flip = true;
			value = 0.0D - value;
		}
		String s2;
		if (value < 1.0D)
		{
			if (value >= 0.01D)
			{
				s1 = DF4.format(value);
			}
			else if (value < 0.01D)
			{
				// (int) truncates toward zero, so 0.003 gives log10 of about -2.52, power_value -2
				// and m 0.3. Zero gives Integer.MIN_VALUE and falls into the "0" case below.
				int power_value = (int)Math.log10(value);
				double m = value * Math.pow(10.0D, -power_value);
				if (power_value < -40) {
					s1 = "0";
				} else if (power_value == 0) {
					s1 = DF4.format(value);
				} else if (add_currency_symbol) {
					// With the currency flag the mantissa is scaled by 100 and rounded with no
					// exponent, so 0.003 prints as "30".
					s1 = DF0.format(m * 100.0D);
				} else {
					s1 = DF3.format(m) + "e" + power_value;
				}
			}
		}
		else
		{
			// Values of 1 or more with char_limit below 3 keep the initial "#".
			if (char_limit >= 3)
			{
				s2 = DF0.format(value);
				if (s2.length() == char_limit)
				{
					s1 = s2;
				}
				else {
					if (s2.length() < char_limit)
					{
						// Decimals fill the width left over by the integer part. With char_limit
						// 4, 5.25 formats as "5" and leaves 3 spare, so DF3 gives "5.25".
						switch (char_limit - s2.length())
						{
						case 1:
							s1 = DF1.format(value);
							break;
						case 2:
							s1 = DF2.format(value);
							break;
						default:
							s1 = DF3.format(value);
						}
					}
					else if (s2.length() > char_limit)
					{
						// Too wide for plain digits: retry in thousands, keeping one character for
						// the suffix. With char_limit 4, 12345 becomes "12" in thousands, which
						// leaves one spare, so the result is "12.3k".
						double k = value / 1000.0D;
						s2 = DF0.format(k);
						if (s2.length() == char_limit - 1)
						{
							s1 = s2 + "k";
						}
						else if (s2.length() < char_limit - 1)
						{
							switch (char_limit - 1 - s2.length())
							{
							case 1:
								s1 = DF1.format(k) + "k";
								break;
							case 2:
								s1 = DF2.format(k) + "k";
								break;
							default:
								s1 = DF3.format(k) + "k";
							}
						}
						else if (s2.length() > char_limit - 1)
						{
							double m = value / 1000000.0D;
							s2 = DF0.format(m);
							if (s2.length() == char_limit - 1)
							{
								s1 = s2 + "m";
							}
							else if (s2.length() < char_limit - 1)
							{
								switch (char_limit - 1 - s2.length())
								{
								case 1:
									s1 = DF1.format(m) + "m";
									break;
								case 2:
									s1 = DF2.format(m) + "m";
									break;
								default:
									s1 = DF3.format(m) + "m";
								}
							}
							else if (s2.length() > char_limit - 1) {
								double b = value / 1.0E9D;
								s2 = DF0.format(b);
								if (s2.length() == char_limit - 1)
								{
									s1 = s2 + "B";
								}
								else if (s2.length() < char_limit - 1)
								{
									switch (char_limit - 1 - s2.length())
									{
									case 1:
										s1 = DF1.format(b) + "B";
										break;
									case 2:
										s1 = DF2.format(b) + "B";
										break;
									default:
										s1 = DF3.format(b) + "B";
									}
								}
								else if (s2.length() > char_limit - 1) {
									// Even billions overflow the width here, and the result is
									// returned wider than char_limit.
									s1 = s2 + "B";
								}
							}
						}
					}
				}
			}
		}
		if (flip) {
			s1 = "-" + s1;
		}
		return s1;
	}


	public final int m_max_quote_count = 30;

	public final double m_min_brightness = 0.1D;

	private static ISCharts theApp;


	public boolean savePortfolio(File file)
	{
		boolean retval = false;
		try
		{
			String tmp = "";
			for (int i = 0; i < stock_info_list.size(); i++) {
				StockInfo stock_info = stock_info_list.get(i);
				// The whole file text is built before the writer opens, so an error while building
				// leaves the previous file untouched.
				tmp = tmp + stock_info.m_symbol.toLowerCase() + "||" + stock_info.m_last_trade_price + "||" + stock_info.m_change + "||" + stock_info.m_alert_low_price + "||" + stock_info.m_alert_high_price + "||" + stock_info.m_time_added + "\n";
			}

			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			writer.write(tmp);
			writer.close();
			retval = true;
		}
		catch (Exception ex)
		{
			// Errors surface only in debug mode; otherwise the caller sees only false.
			if (m_debug_on)
			{
				JOptionPane.showMessageDialog(m_main_frame, "(savePortfolio) File save error (1): " + ex);
			}
		}
		return retval;
	}


	public boolean loadPortfolio(File file, boolean add_to_scan) {
		boolean retval = false;
		try
		{
			BufferedReader in = new BufferedReader(new FileReader(file));
			String line = null;
			if (!add_to_scan) {
				stock_info_list.clear();
			}
			while ((line = in.readLine()) != null) {
				// Line format matches savePortfolio: symbol||price||change||low||high||time.
				// Symbols already in the list, matched ignoring case, are skipped and keep their
				// current values.
				String[] tokens = line.split("\\|\\|");
				String full_symbol = tokens[0].toLowerCase();
				int index = findInList(full_symbol);
				if (index == -1) {
					StockInfo stock_info = new StockInfo(full_symbol, "");

					// Price and change are read only when at least three fields exist. A field
					// that fails to parse keeps its constructor value.
					if (tokens.length > 2) {
						try {
							stock_info.m_last_trade_price = Double.parseDouble(tokens[1]);
						} catch (Exception ex) {
						}
						try
						{
							stock_info.m_change = Double.parseDouble(tokens[2]);
						} catch (Exception ex) {
						}
					}
					if (tokens.length >= 4) {
						try {
							stock_info.m_alert_low_price = Double.parseDouble(tokens[3]);
						} catch (Exception ex) {
						}
					}
					if (tokens.length >= 5) {
						try {
							stock_info.m_alert_high_price = Double.parseDouble(tokens[4]);
						} catch (Exception ex) {
							stock_info.m_alert_high_price = 0.0D;
						}
					}
					if (tokens.length >= 6) {
						try {
							stock_info.m_time_added = Long.parseLong(tokens[5]);
						} catch (Exception ex) {
							stock_info.m_time_added = 0L;
						}
					}

					stock_info_list.add(stock_info);
				}
			}
			in.close();
			retval = true;

			// The quote table refreshes only after the whole file is read. On an exception, any
			// entries added so far stay in the list and false is returned.
			update_quote_table();
		}
		catch (Exception ex) {}
		return retval;
	}



	public boolean importCSV(File file, boolean add_to_scan) {
		boolean retval = false;
		try
		{
			BufferedReader in = new BufferedReader(new FileReader(file));
			String line = null;
			if (!add_to_scan) {
				stock_info_list.clear();
			}
			while ((line = in.readLine()) != null) {
				// Splits on commas followed by an even number of double quotes, i.e. commas
				// outside quoted text. For aapl,"x,y" this gives aapl and "x,y" with the quotes
				// kept.
				String[] tokens = line.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
				// Every field on every line becomes a symbol; none are trimmed.
				for (int xx=0;xx<tokens.length;xx++)
				{
					String full_symbol = tokens[xx].toLowerCase();
					int index = findInList(full_symbol);
					if (index == -1) {
						StockInfo stock_info = new StockInfo(full_symbol, "");
						stock_info_list.add(stock_info);
					}
				}
			}
			in.close();
			retval = true;
		}
		catch (Exception ex) {}
		return retval;
	}



	/**
	 * Same files as loadCache: caches and portfolio in internal storage, scan and force-update
	 * lists in external storage.
	 */
	public void saveCache()
	{
		saveCache(new File(m_internal_storage_dir, m_cache_fname));
		saveCSC(new File(m_internal_storage_dir, m_csc_cache_fname));

		File pat_file = new File(m_external_storage_dir, m_scan_fname);
		save_scan_file(pat_file);

		File forced_file = new File(m_external_storage_dir, m_force_update_fname);
		save_force_update_file(forced_file);


		File port_file = new File(m_internal_storage_dir, m_portfolio_fname);
		print_debug("save portfolio at: " + port_file.getAbsolutePath());
		savePortfolio(port_file);

	}


	/**
	 * Linear, case-insensitive search returning the first match, or -1 when absent.
	 */
	public int findInList(String full_symbol)
	{
		int index = -1;
		for (int i = 0; i < stock_info_list.size(); i++) {
			StockInfo stock_info = stock_info_list.get(i);
			if (stock_info.m_symbol.equalsIgnoreCase(full_symbol)) {
				index = i;
				break;
			}
		}
		return index;
	}


	public StockInfo get_stock_info(String full_symbol)
	{
		StockInfo stock_info = null;
		int index = findInList(full_symbol);
		if (index >= 0) {
			stock_info = stock_info_list.get(index);
		}
		return stock_info;
	}


	public boolean screen_has_charts(int title_id) {
		// Only title ids 4 to 7, 12 to 17, 63 and 64 report charts.
		return ((title_id >= 4) && (title_id <= 7)) || ((title_id >= 12) && (title_id <= 17)) || (title_id == 63) || (title_id == 64);
	}


	/**
	 * Returns the first screen with a matching title_id, or null.
	 */
	public ScreenInfo findScreen(int title_id)
	{
		ScreenInfo screen_info = null;
		for (int i = 0; i < screen_list.size(); i++) {
			ScreenInfo scr = screen_list.get(i);
			if (scr.m_title_id == title_id) {
				screen_info = scr;
				break;
			}
		}
		return screen_info;
	}


    public class ScreenInfoComparator implements Comparator<ScreenInfo>
    {

	int m_sort_type;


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
    }

    
      /**
       * Expects header lines "<cat_id||category||title_id||title>header", each followed by
       * optional count lines "n,n,...". Returns false if the file cannot be read or a number fails
       * to parse. screen_list then keeps the screens read before the error, and the app 2 entries
       * and the sort below still run.
       */
      public boolean load_screen_file(String filename)
      {
	  boolean success = false;
	  m_current_screen_data_path = filename;
	  
	  try
	  {
	      File screen_file = new File(filename);
	      BufferedReader buf_reader = null;
	      buf_reader = new BufferedReader(new FileReader(screen_file));
	      ScreenInfo screen_info = null;
	      String line = null;
	      screen_list.clear();
	      
	      while ((line = buf_reader.readLine()) != null)
	      {
		  int cat_id_pos = line.indexOf("<");
		  int cat_id_end = line.indexOf(">");
		  
		  if (cat_id_pos != -1 && cat_id_end != -1)
		  {
		      String text = line.substring(cat_id_pos + 1, cat_id_end);
		      String header = line.substring(cat_id_end + 1, line.length());
		      String[] parts = text.split("\\|\\|");
		      
		      // A header without exactly four fields, or a disabled screen, sets screen_info to
		      // null. Its count lines are then dropped instead of landing on the previous screen.
		      if (parts.length == 4)
		      {
			  int cat_id =  Integer.parseInt(parts[0]);
			  String category = parts[1];
			  int title_id =  Integer.parseInt(parts[2]);
			  String title = parts[3];
			  boolean enabled = false;
			  
			  switch (m_app_id)
			  {
			    case 1 :
				enabled = true;
				break;
			    case 2 :
				enabled = (cat_id != 3);  // Category 3 is disabled for the news sentiment app
				break;
			    default : 
				break;
			  }
			  
			  if (enabled)
			  {
			      screen_info = new ScreenInfo(cat_id, category, title_id, title, header);
			      screen_list.add(screen_info);
			  }
			  else
			  {
			      screen_info = null;
			  }    
		      }
		      else
		      {
			  screen_info = null;
		      }
		  }
		  else if (screen_info != null)
		  {
		      // Load the counts of the current screen
		      //
		      String[] parts = line.split(",");
		      
		      // Only the first 21 counts are kept, matching the size of m_counts.
		      for (int index = 0; index < parts.length && index < 21; index++)
		      {
			  screen_info.m_counts[index] = Integer.parseInt(parts[index]); // "4,2,1" 
		      }
		  }
	      }
	      
	      buf_reader.close();
	      success = true;
	  }
	  catch (Exception ex)
	  {
	      // Do nothing...
	  }

	  // These entries are added after the file is read, so they appear even when the load fails.
	  // cat_id 0 sorts them ahead of any category with a higher id.
	  if (m_app_id == 2)
	  {  
	      // News Sentiment screener,
	      //
	      // Add Sentiment, Z-Score, Num. Stories and Sentiment 5-MA entries
	      //
	      ScreenInfo news_sent = new ScreenInfo(0, "News Sentiment", 201, "Top " + m_sentiment_count + " Sentiment", "symbol||sentiment||zscore||sentiment 5MA");  
	      // Counts 0 and 1 both equal m_sentiment_count, e.g. 30 and 30 with the default.
	      news_sent.m_counts[1] = news_sent.m_counts[0] = m_sentiment_count;
	      screen_list.add(news_sent);
	      news_sent = new ScreenInfo(0, "News Sentiment", 202, "Top " + m_sentiment_count + " Z-Score", "symbol||sentiment||zscore||sentiment 5MA");  
	      news_sent.m_counts[1] = news_sent.m_counts[0] = m_sentiment_count;
	      screen_list.add(news_sent);
	      news_sent = new ScreenInfo(0, "News Sentiment", 203, "Top " + m_sentiment_count + " Num. Stories", "symbol||sentiment||zscore||sentiment 5MA");  
	      news_sent.m_counts[1] = news_sent.m_counts[0] = m_sentiment_count;
	      screen_list.add(news_sent);
		news_sent = new ScreenInfo(0, "News Sentiment", 204, "Top " + m_sentiment_count + " Sentiment 5-MA", "symbol||sentiment||zscore||sentiment 5MA");  
		news_sent.m_counts[1] = news_sent.m_counts[0] = m_sentiment_count;
		screen_list.add(news_sent);
		news_sent = new ScreenInfo(0, "News Sentiment", 205, "Bottom " + m_sentiment_count + " Sentiment", "symbol||sentiment||zscore||sentiment 5MA");  
		news_sent.m_counts[1] = news_sent.m_counts[0] = m_sentiment_count;
		screen_list.add(news_sent);
		news_sent = new ScreenInfo(0, "News Sentiment", 206, "Bottom " + m_sentiment_count + " Z-Score", "symbol||sentiment||zscore||sentiment 5MA");  
		news_sent.m_counts[1] = news_sent.m_counts[0] = m_sentiment_count;
		screen_list.add(news_sent);
		news_sent = new ScreenInfo(0, "News Sentiment", 207, "Bottom " + m_sentiment_count + " Sentiment 5-MA", "symbol||sentiment||zscore||sentiment 5MA");  
		news_sent.m_counts[1] = news_sent.m_counts[0] = m_sentiment_count;
		screen_list.add(news_sent);
	  }
	  
	  // Ordered by cat_id, then by title_id.
	  Collections.sort(screen_list, new ScreenInfoComparator(0));
	  
	  return success;
      }


      public void load_screen_cache(File screen_file)
      {
	  // Only the file name is compared, so a file of the same name in another folder counts as
	  // already loaded. The name is set before reading, so a failed load is not retried for that
	  // name.
	  if (!m_current_screen_cache_fname.equals(screen_file.getName()))
	  {
	      m_current_screen_cache_fname = screen_file.getName();
	      
	      try
	      {
		  BufferedReader buf_reader = null;
		  buf_reader = new BufferedReader(new FileReader(screen_file));
		  String line = null;
		  String core_qual = "";
		  String conf_qual = "";
		  ScreenCache core_screen_cache = null;
		  ScreenCache conf_screen_cache = null;
		  screen_cache_map.clear();
		  
		  while ((line = buf_reader.readLine()) != null)
		  {
		      int cat_id_pos = line.indexOf("<");
		      int cat_id_end = line.indexOf(">");
		      
		      if (cat_id_pos != -1 && cat_id_end != -1)
		      {
			  // The previous screen's qualifiers are flushed when the next header line arrives.
			  // The trailing comma is stripped before splitting. A screen with no qualifier lines
			  // gets a one-element array holding "", because splitting "" yields [""].
			  if (core_qual.length() > 0 && core_qual.charAt(core_qual.length() - 1) == ',')
			  {
			      core_qual = core_qual.substring(0, core_qual.length() - 1);
			  }

			  if (core_screen_cache != null)
			  {
			      core_screen_cache.m_qualifiers = core_qual.split(",");
			  }

			  if (conf_qual.length() > 0 && conf_qual.charAt(conf_qual.length() - 1) == ',')
			  {
			      conf_qual = conf_qual.substring(0, conf_qual.length() - 1);
			  }

			  if (conf_screen_cache != null)
			  {
			      conf_screen_cache.m_qualifiers = conf_qual.split(",");
			  }
			  
			  core_qual = "";
			  conf_qual = "";
			  String text = line.substring(cat_id_pos + 1, cat_id_end);
			  String[] parts = text.split("\\|\\|");
			  
			  // A header needs at least three "||" fields; the third is the title id.
			  if (2 < parts.length)
			  {
			      try  // Expecting an int in part[2] (title id)
			      {
				  int title_id = Integer.parseInt(parts[2]);
				  core_screen_cache = new ScreenCache(title_id);
				  screen_cache_map.put(title_id, core_screen_cache);
				
				  if (title_id >= 65 && title_id <= 68)
				  {
				      // Title ids 65 - 68 also get a cache under title id + 4, which only holds
				      // the qualifiers whose Yes/No field (parts[2]) is "Yes"
				      //
				      conf_screen_cache = new ScreenCache(title_id + 4);  
				      screen_cache_map.put(title_id + 4, conf_screen_cache);
				  }
			      }
			      catch (Exception ex)
			      {
				  // Invalid title id, probably a header line, do nothing...
			      }
			  }
			  else
			  {
			      core_screen_cache = null;
			      conf_screen_cache = null;
			  }
		      }
		      else if (core_screen_cache != null)
		      {
			  // Only the first field of a qualifier line is kept. When a second cache is open, the
			  // line needs at least three fields. Otherwise the index throws and the outer catch
			  // ends the whole load.
			  String[] parts = line.split("\\|\\|");
			  String qual = parts[0];
			  
			  core_qual += qual + ","; 

			  if (conf_screen_cache != null)
			  {
			      // Only qualifiers with a "Yes" in the Yes/No field (parts[2]) go to conf_qual
			      //
			      if (parts[2].equals("Yes"))
			      {
				  conf_qual += qual + ",";
			      }
			  }
		      }
		  }

		  // The last screen has no following header, so it is flushed here after the loop.
		  if (core_qual.length() > 0 && core_qual.charAt(core_qual.length() - 1) == ',')
		  {
		      core_qual = core_qual.substring(0, core_qual.length() - 1);
		  }

		  if (core_screen_cache != null)
		  {
		      core_screen_cache.m_qualifiers = core_qual.split(",");
		  }

		  if (conf_qual.length() > 0 && conf_qual.charAt(conf_qual.length() - 1) == ',')
		  {
		      conf_qual = conf_qual.substring(0, conf_qual.length() - 1);
		  }
		  
		  if (conf_screen_cache != null)
		  {
		      conf_screen_cache.m_qualifiers = conf_qual.split(",");
		  }
		  
		  buf_reader.close();
	      }
	      catch (Exception ex)
	      {
		  // Do nothing...
	      }
	  }
      }

    
      public void load_data_cache(File data_file, boolean prev)
      {
	  boolean reload = false;
	  
	  if (prev)
	  {
	      reload = !m_current_prev_data_cache_fname.equals(data_file.getName());
	  }
	  else
	  {
	      reload = !m_current_data_cache_fname.equals(data_file.getName());
	  }
	  
	  // Only the file name is recorded, not the full path, and it is set before reading. If the
	  // read fails, the map keeps the records loaded before the error, and the same name is not
	  // reloaded on the next call.
	  if (reload)
	  {
	      if (prev)
	      {
		  prev_data_cache_map.clear();
		  m_current_prev_data_cache_fname = data_file.getName();
	      }
	      else
	      {
		  data_cache_map.clear();
		  m_current_data_cache_fname = data_file.getName();
	      }

	      LittleEndianDataInputStream in = null;

	      try
	      {
                  in = new LittleEndianDataInputStream(new BufferedInputStream(new FileInputStream(data_file)));

		  while (in.available() > 0)
		  {
		      // Each record starts with a one-byte symbol length, followed by that many symbol
		      // bytes. readByte is signed, so a length byte above 127 gives a negative array size.
		      // The allocation then throws, and the catch below ends the whole load.
		      int b_count = (int) in.readByte();
		      byte[] b_array = new byte[b_count];
		      in.readFully(b_array); 
		      // The symbol bytes are decoded with the platform default charset.
		      String symbol = new String(b_array); 
		      float previous_close = in.readFloat();
		      float dma200 = in.readFloat();
		      float dma100 = in.readFloat();
		      float dma50 = in.readFloat();
		      // The record has no field markers, so the reads below must keep exactly this order
		      // and width. One wrong read shifts every later value and every later record.
		      long volume = in.readInt();
		      float sma20 = in.readFloat();
		      float sma5 = in.readFloat();
		      float sma2 = in.readFloat();
		      float max20_sma5 = in.readFloat();
		      in.readFloat(); // Skipped, not stored in the cache
		      float max20_sma2 = in.readFloat();
		      float min20_sma2 = in.readFloat();
		      float max100_sma2 = in.readFloat();
		      float min100_sma2 = in.readFloat();
		      float high = in.readFloat();
		      float low = in.readFloat();
		      float day_max5avgVol = in.readFloat();
		      float day_min5avgVol = in.readFloat();
		      float atr_14 = in.readFloat();
		      float adr_14 = in.readFloat();
		      float hv_1day = in.readFloat();
		      float hv_1week  = in.readFloat();
		      float hv_2weeks  = in.readFloat();
		      float hv_3weeks = in.readFloat();
		      float hv_4weeks  = in.readFloat();
		      float bw_10day_avg  = in.readFloat();
		      float bw_25day_avg  = in.readFloat();
		      float bw_50day_avg = in.readFloat();
		      float bw_75day_avg  = in.readFloat();
		      int   b_hv_crit4  = in.readInt();
		      int  channel_break_direction = in.readInt();
		      float min2_high  = in.readFloat();
		      float min2_low  = in.readFloat();
		      float min3_high  = in.readFloat();
		      float min3_low  = in.readFloat();
		      float min5_high  = in.readFloat();
		      float min5_low  = in.readFloat();
		      float max2_low = in.readFloat();
		      int  break_1high  = in.readInt();
		      int  break_1low  = in.readInt(); 
		      double bwc_top = in.readDouble();
		      // bwc_bot and bwc_mid are 4-byte ints in the record and are widened to double here.
		      double bwc_bot  = in.readInt();
		      double bwc_mid = in.readInt();
		      
		      DataCache d_cache = new DataCache();
		      d_cache.m_symbol = symbol;
		      // Slot 0 is always 0, so previous_close is m_data[1], volume is m_data[5] and
		      // bwc_mid is m_data[42], for 43 slots in all. The skipped float has no slot, so
		      // max20_sma2 follows max20_sma5 directly at [10].
		      d_cache.m_data = new double[] {0, previous_close, dma200, dma100, dma50, volume, sma20, sma5, sma2, max20_sma5, max20_sma2, min20_sma2, max100_sma2, min100_sma2, high, low, day_max5avgVol, day_min5avgVol, atr_14, adr_14, hv_1day, hv_1week, hv_2weeks, hv_3weeks, hv_4weeks, bw_10day_avg, bw_25day_avg, bw_50day_avg, bw_75day_avg, b_hv_crit4, channel_break_direction, min2_high, min2_low, min3_high, min3_low, min5_high, min5_low, max2_low, break_1high, break_1low, bwc_top, bwc_bot, bwc_mid};
		      
		      if (prev)
		      {
			  // A later record with the same symbol replaces the earlier one.
			  prev_data_cache_map.put(d_cache.m_symbol, d_cache);
		      }
		      else
		      {
			  data_cache_map.put(d_cache.m_symbol, d_cache); 
		      }
		  }
	      }
	      catch (Exception ex)
	      {
		  System.out.println("Cannot read binary file " + data_file.getName() + "\nError: " + ex);
	      }
	      finally 
	      {
		  try
		  {
		      if (in != null)
		      {
			  in.close();
		      }
		  }
		  catch (IOException ex)
		  {
		      ex.printStackTrace();
		  }
	      }
	  }
      }


    /**
     * Builds results_list for the news sentiment screens 201-207 from sentiment_list.
     * m_current_screener must be non-null.
     */
    public void load_sentiment_results_list()
    {
	int title_id = m_current_screener.m_title_id;
	
	switch (title_id)
	{
	  case 201 :
	  case 205 :
	      sort_sentiment_list(0);
	      break;
	  case 202 :
	  case 206 :
	      sort_sentiment_list(1);
	      break;
	  case 203 :
	      sort_sentiment_list(2);
	      break;
	  case 204 :
	  case 207 :
	      sort_sentiment_list(3);
	      break;
	  default :
	      // Impossible position reached...
	      print_debug("Error!! Impossible position reached, unsupported screen id: " + m_current_screener.m_title_id);
	      break;
	}

	results_list.clear();
	int    count = 0;
	
	// Ids 201-204 take entries from the front of the sorted list, and 205 and above from the back.
	// Both stop after m_sentiment_count accepted entries. Entries with m_flow <= 0 and macro index
	// symbols are always skipped.
	if (title_id >= 201 && title_id <= 204)
	{
	    for (int index = 0; index < sentiment_list.size() && count < m_sentiment_count; index++) 
	    {
		NewsSentimentInfo next_sentiment_info = sentiment_list.get(index);
		boolean good_sentiment = !is_macro_index_symbol(next_sentiment_info.m_symbol) && (next_sentiment_info.m_flow > 0);
		
		if (good_sentiment && (title_id == 201 || title_id == 204))
		{
		    // && binds tighter than ||, so this reads (201 and sentiment > 0) or (204 and 5-MA >
		    // 0). A value of exactly 0 is excluded from both top and bottom lists. Since
		    // m_sent_ma5 starts at 0.0, screens 204 and 207 show only entries whose 5-MA was set.
		    good_sentiment = title_id == 201 && 0 < next_sentiment_info.m_sentiment || title_id == 204 && 0 < next_sentiment_info.m_sent_ma5;
		}
		
		if (good_sentiment)
		{
		    // The field order matches the header "symbol||sentiment||zscore||sentiment 5MA" given
		    // to these screens.
		    String sentiment_line = next_sentiment_info.m_symbol + "||" +  next_sentiment_info.m_sentiment + "||" + next_sentiment_info.m_zscore + "||" + next_sentiment_info.m_sent_ma5;
		    results_list.add(sentiment_line);
		    count++;
		}
	    }
	}
	else if (title_id >= 205)
	{
	    for (int index = sentiment_list.size() - 1; index >= 0 && count < m_sentiment_count; index--) 
	    {
		NewsSentimentInfo next_sentiment_info = sentiment_list.get(index);
		boolean good_sentiment = !is_macro_index_symbol(next_sentiment_info.m_symbol) && (next_sentiment_info.m_flow > 0);
		
		if (good_sentiment && (title_id == 205 || title_id == 207))
		{
		    good_sentiment = title_id == 205 && 0 > next_sentiment_info.m_sentiment || title_id == 207 && 0 > next_sentiment_info.m_sent_ma5;
		}
		
		if (good_sentiment)
		{
		    String sentiment_line = next_sentiment_info.m_symbol + "||" +  next_sentiment_info.m_sentiment + "||" + next_sentiment_info.m_zscore + "||" + next_sentiment_info.m_sent_ma5;
		    results_list.add(sentiment_line);
		    count++;
		}
	    }
	}
    }


      /**
       * Each line is kept verbatim. The list is cleared only after the file opens, so a file that
       * cannot be opened leaves the previous results in place.
       */
      public boolean load_results_file(String filename)
      {
	  boolean success = false;
	  m_current_results_data_path = filename;
	  
	  try
	  {
	      File results_file = new File(filename);
	      BufferedReader buf_reader = null;
	      buf_reader = new BufferedReader(new FileReader(results_file));
	      String line = null;
	      results_list.clear();

	      while ((line = buf_reader.readLine()) != null)
	      {
		  results_list.add(line);
	      }
	      
	      buf_reader.close();
	      success = true;
	  }
	  catch (Exception ex)
	  {
	      // Do nothing...
	  }
	  
	  return success;
      }


    /**
     * Reads the whole file in 1024-char chunks using the default charset.
     */
    public static String loadFileAsString(String filename) throws java.io.IOException 
    {
	final int BUFFER_SIZE = 1000;
	StringBuffer buf = new StringBuffer(BUFFER_SIZE); 

	BufferedReader in = new BufferedReader(new FileReader(filename));
	char[] a = new char[1024];
	int read;
	
	while ((read = in.read(a)) != -1) 
	{
	    buf.append(String.valueOf(a, 0, read));
	}
	
	in.close();
	
	return buf.toString();
    }


    public static void main(String[] args)
    {
	try 
	{
	    // Nimbus is used when installed; otherwise the default look and feel stays.
	    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) 
	    {
		if ("Nimbus".equals(info.getName())) 
		{
		    UIManager.setLookAndFeel(info.getClassName());
		    break;
		}
	    }
	}
	catch (Exception e)
	{
	    // Keep default look and feel, so do nothing...
	}
        
	// Start Charts
	//
	theApp = getInstance();
	SwingUtilities.invokeLater(new Runnable() 
	    {
		@Override
		public void run()
		{
		    // createGUI runs on the event dispatch thread, where Swing components must be built.
		    theApp.createGUI();
		}
	});
    }


    // This class is used in order to color differently in red/green negative/positive
    // changes in the quote_table
    //
    class QuoteTableRenderer extends DefaultTableCellRenderer
    {

        private Color fDarkGreen = Color.green.darker();

	
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // A null cell returns the renderer unchanged, so it keeps the text and colors of the
            // last cell painted.
            if (value == null)
            {
                return this;
            }
            
	    Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	    // The view row is mapped through quote_table, not the table argument, so the row index
	    // must belong to quote_table's view.
	    row = quote_table.convertRowIndexToModel(row);  // To map correctly to sorted & filtered table data 
	    StockInfo stock_info = stock_info_list.get(row);
	    
	    // A zero change counts as positive and shows dark green.
	    if (stock_info.m_change < 0)
	    {
		result.setForeground(Color.red);
	    }
	    else
	    {
		result.setForeground(fDarkGreen);
	    }
            
	    return this;
	}
    }


    class QuoteTableScanRenderer extends DefaultTableCellRenderer
   {
       private Color fDarkGreen = Color.green.darker();
	
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            if (value == null)
            {
                return this;
            }
            
	    Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	    row = quote_table.convertRowIndexToModel(row);  // To map correctly to sorted & filtered table data 
	    StockInfo stock_info = stock_info_list.get(row);
	    // One renderer paints many cells, so the colors are reset on every call. Without this, a
	    // cell would inherit the previous cell's alert color.
	    result.setBackground(Color.white);
	    result.setForeground(Color.black); // Reset foreground color to default in case of not matching the scan_map entry
	    ScanInfo scan_info = (ScanInfo) scan_map.get(stock_info.m_symbol);
	    
	    // A scan with criteria > 0 takes precedence over price alerts. The sign of m_alert picks
	    // the up, down or plain scan color.
	    if (scan_info != null && scan_info.m_criteria > 0)
	    {
		if (scan_info.m_alert > 0)
		{
		    result.setBackground(up_alert_color);
		}
		else if (scan_info.m_alert < 0)
		{
		    result.setBackground(down_alert_color);
		}
		else
		{
		    result.setBackground(scan_background_color);
		}
	    }
	    // Scan Info Defaults to Set Alerts if there is No user defined criteria
	    //
	    else if ((stock_info.m_alert_high_price  < stock_info.m_last_trade_price) // Alert High LessThan Last Price
		     && stock_info.m_alert_high_price >= 0.001
		     && stock_info.m_last_trade_price >= 0.001)
	    {
		 result.setBackground(up_alert_color);
	     }
	    else if ((stock_info.m_alert_low_price  >= 0.001) // AlertLow
		     && (stock_info.m_alert_low_price > stock_info.m_last_trade_price) // Alert Low GreaterThan Last Price
		     && stock_info.m_last_trade_price >= 0.001)   
	    {
		 result.setBackground(down_alert_color);
	     }
	    
	    return this;
	}
    }    

    
    // This class is used as an ad-hoc way to make the quote_table cells uneditable...
    //
    static class QuoteTableModel extends DefaultTableModel
    {

        @Override
	public boolean isCellEditable(int rowIndex, int mColIndex)
        {
            return false;
        }
    }


    static class QuoteTableModel2 extends DefaultTableModel
    {

        @Override
	public boolean isCellEditable(int rowIndex, int mColIndex)
        {
            return false;
        }


        /**
         * Declaring Double for columns 1-3 lets the table sort and render them as numbers. Other
         * columns sort as text.
         */
    @Override
    public Class getColumnClass(int column) {
      switch (column) {
        case 0:
          return String.class;
        case 1:
          return Double.class;
        case 2:
          return Double.class;
        case 3:
          return Double.class;
        default:
          return String.class;
      }
    }
    }

    

    public static JTable quote_table = null; // Table with stock quotes

    /**
     * Static fields initialise in declaration order. m_app_name and m_author_name must stay
     * declared above this line, or the title reads "null by null".
     */

	
	/**
	 * Static fields initialize in textual order, so m_app_name and m_author_name must stay
	 * declared above this line and above the frame built from it.
	 */
    private static String m_CTRL_FRAME_TITLE = m_app_name + " by " + m_author_name;


    /**
     * Created when the class is initialised. Every dialog here uses it as parent and is centred on
     * it.
     */
	public static MainFrame m_main_frame = new MainFrame(m_CTRL_FRAME_TITLE);

    public ActivationFrame m_activation_frame = new ActivationFrame("License Activation");

    public TestFrame m_test_frame = new TestFrame("Testing 1 2 3...");

    public ScreenResultsFrame m_screen_results_frame = new ScreenResultsFrame("Screener results");

    public OptionsFrame m_options_frame = new OptionsFrame("Options");

    public SearchFrame m_search_frame = new SearchFrame("Symbol Search");

    public BackTestFrame m_back_test_frame = new BackTestFrame("Back Test");

    public LabFrame m_lab_frame = new LabFrame("Indicator Reliability Lab");

    public FundamentalsFrame m_fundamentals_frame = new FundamentalsFrame("Fundamentals Data");

    public LabSummaryFrame m_lab_summary_frame = new LabSummaryFrame("IRL EOD Summary");

    public ChartFrame m_chart_frame = new ChartFrame(m_CTRL_FRAME_TITLE);

    private ScreenChartFrame m_screen_chart_frame = new ScreenChartFrame("Screen snapshot chart");

    public SetAlertFrame m_set_alert_frame = new SetAlertFrame("Set Alerts");

   private FileAction openAction = new FileAction("Open Portfolio");

  /**
   * A read-only, non-focusable text area made to look like a label so long text wraps at word
   * boundaries.
   */


	/**
	 * A read-only text area that looks like a label but wraps long text at word boundaries.
	 */


	// Read-only, word-wrapping text area that looks like a label


	// read-only, wrapping text area used as a multi-line label


    /**
     * A read-only JTextArea styled to look like a label, used for help text that must wrap over
     * several lines. It is an inner class, so it can only be created through an ISCharts instance.
     */
  public class JMultilineLabel extends JTextArea {

   private static final long serialVersionUID = 1L;


		public JMultilineLabel(String text)
		{
			super(text);
			setEditable(false);
			setBackground(ISCharts.default_window_background_color);
			// A null cursor makes the component use its parent's cursor instead of the text
			// I-beam.
			setCursor(null);
			setOpaque(true);
			// Not focusable, so Tab skips it.
			setFocusable(false);
			setFont(UIManager.getFont("Label.font"));
			setWrapStyleWord(true);
			setLineWrap(true);
		}
  }

  private FileAction newAction      = new FileAction("New Portfolio");

  private FileAction importAction   = new FileAction("Import Symbols List");

  private FileAction restoreAction  = new FileAction("Restore Sample Portfolios");

  private FileAction exitAction     = new FileAction("Exit");

  private FileAction saveAction     = new FileAction("Save");

  private FileAction saveAsAction   = new FileAction("Save as...");

  private FileAction logoutAction   = new FileAction("Logout");

  private FileAction aboutAction    = new FileAction("About");

  private FileAction instructionsAction = new FileAction("Instructions");

  private FileAction checkUpdatesAction = new FileAction("Check Updates");

  private FileAction paymentAction      = new FileAction("Activate Licence");

  private FileAction streamingQuotesAction  = new FileAction("Streaming Quotes");

  private FileAction clearCacheAction  = new FileAction("Clear Cache");


  private JMenuBar menuBar          = new JMenuBar();

  private JMenu fileMenu            = new JMenu("File");

  private JMenuItem newMenuItem     = new JMenuItem(newAction);

  private JMenuItem openMenuItem    = new JMenuItem(openAction);

  private JMenuItem importMenuItem  = new JMenuItem(importAction);

  private JMenuItem restoreMenuItem = new JMenuItem(restoreAction);

  private JMenuItem exitMenuItem    = new JMenuItem(exitAction);

  private JMenuItem logoutMenuItem  = new JMenuItem(logoutAction);

  private JMenuItem saveMenuItem    = new JMenuItem(saveAction);

  private JMenuItem saveAsMenuItem  = new JMenuItem(saveAsAction);


  private JMenu helpMenu                = new JMenu("Help");

  private JMenuItem aboutMenuItem       = new JMenuItem(aboutAction);

  private JMenuItem instructionsMenuItem = new JMenuItem(instructionsAction);

  private JMenuItem checkUpdatesMenuItem  = new JMenuItem(checkUpdatesAction);

  private JMenuItem paymentMenuItem       = new JMenuItem(paymentAction);


  private JMenu toolsMenu                  = new JMenu("Tools");

  private JMenuItem streamingQuotesMenuItem= new JMenuItem(streamingQuotesAction);

  private JMenuItem clearCacheMenuItem= new JMenuItem(clearCacheAction);


  private JMenuItem removeMenuItem      = new JMenuItem("Remove");

  private JMenuItem chartMenuItem      = new JMenuItem("Open Chart");

  private JMenuItem fundamentalsMenuItem = new JMenuItem("Fundamentals Data");

  private JMenuItem setAlertMenuItem      = new JMenuItem("Set Alert");

  private JMenuItem buyMenuItem         = new JMenuItem("Buy");

  private JMenuItem sellMenuItem        = new JMenuItem("Sell");

  private JMenuItem optionsMenuItem     = new JMenuItem("Option chains");

  private JPopupMenu m_popup_menu = new JPopupMenu();


  private JMenuItem removeFilterMenuItem  = new JMenuItem("Remove Filter");

  private JMenuItem viewQualifiersMenuItem= new JMenuItem("View Qualifiers");

  private JPopupMenu m_custom_popup_menu = new JPopupMenu();

    /**
     * Batch mode runs every filter in m_current_filters, and incremental mode runs only the newly
     * added one.
     */

    /**
     * Selects how run_filter decides between starting a fresh combined set and intersecting with
     * it.
     */
  public static boolean m_custom_batch_mode = true;



  public static JTabbedPane m_tabbedPane = new JTabbedPane(JTabbedPane.TOP , JTabbedPane.WRAP_TAB_LAYOUT );

  public static JPanel m_tab_portfolio = new JPanel();

  public static JPanel m_tab_screeners = new JPanel();

  public static JPanel m_tab_custom_screeners = new JPanel();

  public static JPanel m_tab_settings  = new JPanel();

	/**
	 * Column counts are only preferred-width hints. Fields placed in HORIZONTAL cells are
	 * stretched to the cell width anyway.
	 */
  private JTextField AV_API_key_field    = new JTextField(26);

  private JTextField proxy_host_field     = new JTextField(16);

  private JTextField proxy_port_field     = new JTextField(16);

  private JTextField system_font_size_field      = new JTextField(16);

  private JTextField price_label_font_size_field = new JTextField(16);

  private JTextField indicator_label_font_size_field = new JTextField(16);

  private JTextField popup_text_font_size_field  = new JTextField(16);

  private JTextField annotate_text_font_size_field  = new JTextField(16);

  private JTextField intraday_1_min_duration_field = new JTextField(16);

  private JTextField intraday_5_min_duration_field = new JTextField(16);

  private JTextField intraday_10_min_duration_field = new JTextField(16);

  private JTextField intraday_30_min_duration_field = new JTextField(16);

  private JTextField intraday_1_hr_duration_field   = new JTextField(16);

  private JTextField auto_refresh_interval_field  = new JTextField(16);


  private JCheckBox autogen_trendlines_checkbox = new JCheckBox("Auto-generate trendlines on chart open");

  private JCheckBox stable_y_axis_checkbox = new JCheckBox("Do not auto-adjust min, max prices in y-axis while scrolling");

  private JCheckBox hide_popup_text_checkbox = new JCheckBox("Hide popup/HUD text on mouse over.");

  private JCheckBox show_horiz_ruler_checkbox = new JCheckBox("Show horizontal crosshair ruler.");

  private JCheckBox show_tdst_checkbox = new JCheckBox("Show TDST lines by default.");

  private JCheckBox hide_pre_market_checkbox = new JCheckBox("Hide Pre/After market data.");


  private JTextField symbol_field  = new JTextField(16);

  private JButton go_button = new JButton("Go");

  private JButton tradier_button = new JButton("Tradier");

  private JButton symbol_search_button = new JButton("Symbol Search");

  public JDialog spinner_dlg   = null;

  private JLabel  spinner_msg_label = null;

  private JButton spinner_cancel_button = null;

  private JLabel  screener_date_label = new JLabel("Screener date");

  private JButton refresh_button  = null;

  public static QuoteTableModel2 quote_table_model = new QuoteTableModel2();


  private JTable     custom_screener_table = null;

  private QuoteTableModel custom_screen_table_model = new QuoteTableModel();


  private JTable     screener_table = null;

  private QuoteTableModel screen_table_model = new QuoteTableModel();


  private JButton refresh_screener_button  = null;

  private JButton prev_day_button  = null;

  private JButton next_day_button  = null;

  private JScrollPane quote_scrollPane     = null;

  private JScrollPane screener_scrollPane  = null;

  private JScrollPane custom_screener_scrollPane  = null;

  // choose source of market data
  public static int m_market_data_source = 0;

	
	/**
	 * These are static, like the two indicator parameter fields, so every ISCharts instance shares
	 * them. They stay null until init_settings_tab creates them.
	 */
  private static JComboBox indicator_combo  = null;

  private static JComboBox indicator_combo2 = null;

  private JComboBox indicator_MA_combo1 = null;

  private JComboBox indicator_MA_combo2 = null;

	
	/**
	 * There are three overlay slots. overlay_params_field_array is indexed in parallel, so element
	 * i of each array belongs to the same row.
	 */
  private JComboBox overlay_combo_array[] = new JComboBox[] { new JComboBox(overlay_strs),
                                  new JComboBox(overlay_strs), new JComboBox(overlay_strs) };

  private JTextField overlay_params_field_array[] = new JTextField[] { new JTextField(16),
                                  new JTextField(16), new JTextField(16) };


  private static JTextField indicator_params_field = new JTextField(16);

  private static JTextField indicator_params_field2 = new JTextField(16);

  private JTextField indicator_MA_params_field1 = new JTextField(16);

  private JTextField indicator_MA_params_field2 = new JTextField(16);

  private JTextField volume_MA_field = new JTextField(16);

  private JTextField x_offset_field = new JTextField(16);

  private JComboBox theme_combo = new JComboBox(color_themes_strs);

  private JComboBox chart_type_combo       = new JComboBox(new String[] { "Candlestick", "Bar", "O'Neil Bar",
                                                                          "Heikin-Ashi Candle", "Line Chart" });

  private JComboBox candlestick_options_combo = new JComboBox(new String[] { "Default Coloring", "Oxymoron Coloring",
                                                                             "Solid Green Uptick" });

    /**
     * Shared by both update methods, so whichever ran last determines the text shown. It starts
     * empty.
     */
  private JMultilineLabel indicator_info_label = new JMultilineLabel("");

  private JButton apply_button   = new JButton("Apply");

  private JButton reset_button  = new JButton("Factory Reset");

  private JButton update_market_data_button  = new JButton("Refresh Tradier Tokens");

  private JButton IEX_data_button  = new JButton("Enable IEX Market Data");


  private JFileChooser filebrowser = new JFileChooser();

  private FileSystemView m_fsv = filebrowser.getFileSystemView();

  public String m_user_dir_path = m_fsv.getDefaultDirectory().getAbsolutePath();


  class IntradayScanWorker extends SwingWorker<Boolean, String> {

    @Override
    protected Boolean doInBackground() throws Exception {
      int days_to_get = 2;
      int interval = 300; // seconds
      // m_current_scan_set must be non-null and m_current_scan_index a valid index into it before
      // this worker runs, or this line throws.
      String symbol = m_current_scan_set.get(m_current_scan_index);
      ScanInfo symbol_info = (ScanInfo)scan_map.get(symbol);
      publish("SCAN_START||Please Wait||Scanning "+ symbol +"...");
      int compression_factor = 1;

       //convert symbols to lower case
      String lower_symbol = symbol.replaceAll("\\.", "--").toLowerCase();
      String google_symbol = googlofy2(symbol);

      // Maps the tick duration code to the fetch window and bar grouping. With 300 s source bars,
      // factors 2, 3, 6 and 12 give 10, 15, 30 and 60 minute bars. Any other code keeps the
      // defaults of 2 days, 300 s and factor 1.
      if (symbol_info.m_tick_duration == 0)
      { days_to_get = 2;
        interval    = 60;
      }
      else if (symbol_info.m_tick_duration == 1)
      { days_to_get = 3;
        interval    = 300;
      }
      else if ((symbol_info.m_tick_duration == 2) || (symbol_info.m_tick_duration == 3))
      { days_to_get = 5;
        interval    = 300;
        if (symbol_info.m_tick_duration == 2) compression_factor = 2;
        else if (symbol_info.m_tick_duration == 3) compression_factor = 3;
      }
      else if (symbol_info.m_tick_duration == 4)
      { days_to_get = 10;
        interval    = 300;
        compression_factor = 6;
      }
      else if (symbol_info.m_tick_duration == 5)
      { days_to_get = 10;
        interval    = 300;
        compression_factor = 12;
      }

     //google finance url
      String finance_url =
          "https://finance.google.com/finance/getprices?i=" + interval + "&p=" + days_to_get +
                 "d&f=d,o,h,l,c,v&q=" + google_symbol;

      String feed_data = get_http_response(finance_url);

      int data_unavailable = 0;
      if (google_symbol.length() > 0 && feed_data.length() > 0) {
        if (!QDataContainer.parse_intraday_data(feed_data, lower_symbol, false)) {
          data_unavailable = 1;
        }
       }

       if (QDataContainer.s_intraday_list != null && QDataContainer.s_intraday_list.length > 0) {
         int bars_to_process = QDataContainer.s_intraday_list.length;
         int list_iterator = 0;
         // One slot per group of compression_factor bars, rounded up. For example, 12 bars with
         // factor 3 give 4 slots.
         int num_reserved_slots = (int)Math.ceil((double)QDataContainer.s_intraday_list.length / compression_factor);
         QDataContainer.s_compressed_list = new QBarData[num_reserved_slots];

         // Groups are cut from the newest end backward, each spanning compression_factor bars.
         // They fill s_compressed_list from its last slot toward its first. With 12 bars and
         // factor 3 there are 4 slots, and left_index takes 9, 6, 3 and 0 into slots 3, 2, 1 and
         // 0. With 13 bars the oldest leftover bar goes alone into slot 0.
         int left_index = bars_to_process-compression_factor;
         while (left_index > -compression_factor) {
           int right_index = 0;
           QBarData compressed_bar = null;
           int extra_bars = 0;

           if (left_index < 0) {
             extra_bars = left_index;
             left_index = 0;
             extra_bars = -extra_bars;
           }

           compressed_bar = QDataContainer.get_compressed_bar_intraday(right_index, left_index, compression_factor-extra_bars, QDataContainer.s_intraday_list.length-1);

           // Fills from the back so that index 0 ends up holding the oldest group.
           QDataContainer.s_compressed_list[num_reserved_slots-list_iterator-1] = compressed_bar;
           left_index -= compression_factor;

           list_iterator++;
         }

         Indicator_Engine iengine = new Indicator_Engine(0);
         iengine.m_tr_td_counts = true;
         iengine.init_arrays();
         int lookahead = 6;
         byte[] p1_buy_scan = new byte[lookahead];
         byte[] p1_sell_scan = new byte[lookahead];
         byte[] p2_buy_scan = new byte[lookahead];
         byte[] p2_sell_scan = new byte[lookahead];
         byte[] buy_sell1 = new byte[lookahead];
         byte[] buy_sell2 = new byte[lookahead];
         double[] closing_p = new double[lookahead];
         double[] closing_p2 = new double[lookahead];

         for (int l = 0; l < lookahead; l++) {
           p1_buy_scan[l] = 0;
           p1_sell_scan[l] = 0;
           p2_buy_scan[l] = 0;
           p2_sell_scan[l] = 0;
           buy_sell1[l] = 0;
           buy_sell2[l] = 0;
           closing_p[l] = 0.0;
           closing_p2[l] = 0.0;
         }

         int vb = 0;
         for (int i = 0; i < QDataContainer.s_compressed_list.length; i++) {
           // Slides every window one slot toward the older end before the current bar is written.
           // This keeps the arrays a rolling window of the most recent lookahead bars.
           for (vb = lookahead-1; vb > 0; vb--) {
             p1_buy_scan[vb] = p1_buy_scan[vb-1];
             p1_sell_scan[vb] = p1_sell_scan[vb-1];
             p2_buy_scan[vb] = p2_buy_scan[vb-1];
             p2_sell_scan[vb] = p2_sell_scan[vb-1];
             buy_sell1[vb] = buy_sell1[vb-1];
             buy_sell2[vb] = buy_sell2[vb-1];
             closing_p[vb] = closing_p[vb-1];
             closing_p2[vb] = closing_p2[vb-1];
           }
           iengine.scanRight(i, true);
           double packed_info = iengine.packDeMarkInfo();

           // The packed double is split back into bytes in big-endian order, the ByteBuffer
           // default. Bytes 0 to 5 are read as the six counts, so this order must match the one
           // packDeMarkInfo packs them in.
           byte[] dbl_bytes = new byte[8];
           ByteBuffer dbl_wrap = ByteBuffer.wrap(dbl_bytes);
           dbl_wrap.putDouble(packed_info);

           // After the shift loop vb is 0, so the newest bar's values land at index 0. Index 5
           // holds the bar five compressed bars older, and only the last six bars survive the
           // loop.
           p1_buy_scan[vb] = dbl_bytes[0];
           p1_sell_scan[vb] = dbl_bytes[1];
           p2_buy_scan[vb] = dbl_bytes[2];
           p2_sell_scan[vb] = dbl_bytes[3];
           buy_sell1[vb] = dbl_bytes[4];
           buy_sell2[vb] = dbl_bytes[5];
           closing_p[vb] = iengine.getOverlayVal(0);
           closing_p2[vb] = iengine.getOverlayVal(1);
         }

         // In follow-trend mode both flags start false. A buy alert then needs a bar with a count
         // of exactly 9 (or 13 for criteria 3) where overlay 1 is above overlay 0, found at that
         // bar or a newer one. A sell alert needs the same with a sell count and overlay 1 below
         // overlay 0.
         boolean allow_9_plus_neg = true;
         boolean allow_13_plus_neg = true;
         if (m_follow_trend) {
           allow_9_plus_neg = false;
           allow_13_plus_neg = false;
         }
         // Reset before evaluation so a symbol rescanned with no hit does not keep an earlier
         // alert. 1 means a buy alert, -1 a sell alert, and 0 none. A criteria value outside 1 to
         // 4 always leaves 0.
         symbol_info.m_alert = 0;

         switch (symbol_info.m_criteria) {
           case 1:
           {
             int k = 0;
             // k runs from the newest bar to older ones and stops at the first alert. Once a
             // qualifying exact-9 bar re-enables allow_9_plus_neg, it stays enabled for all older
             // bars in this scan.
             while (k < lookahead && symbol_info.m_alert == 0) {
               if ((p1_buy_scan[k] == 9) && (closing_p2[k] > closing_p[k]))
                 allow_9_plus_neg = true;

               if (p1_buy_scan[k] >= 9 && allow_9_plus_neg) symbol_info.m_alert = 1;

               k++;
             }
             break;
           }

           case 2:
           {
             int k = 0;
             while (k < lookahead && symbol_info.m_alert == 0) {
               if ((p1_sell_scan[k] == 9) && (closing_p2[k] < closing_p[k])) {
                 allow_13_plus_neg = true;
               }

               if (p1_sell_scan[k] >= 9 && allow_13_plus_neg) symbol_info.m_alert = -1;

               k++;
             }
             break;
           }

           case 3:
           {
             int k = 0;
             while (k < lookahead && symbol_info.m_alert == 0) {
               // Reuses allow_9_plus_neg for the 13-count buy criterion, so the same follow-trend
               // gating applies here.
               if ((p2_buy_scan[k] == 13) && (closing_p2[k] > closing_p[k]))
                 allow_9_plus_neg = true;

               if (p2_buy_scan[k] >= 13 && allow_9_plus_neg) symbol_info.m_alert = 1;

               k++;
             }
             break;
           }

           case 4:
           {
             int k = 0;
             while (k < lookahead && symbol_info.m_alert == 0) {
               if ((p2_sell_scan[k] == 13) && (closing_p2[k] < closing_p[k])) {
                 allow_13_plus_neg = true;
               }

               if (p2_sell_scan[k] >= 13 && allow_13_plus_neg) symbol_info.m_alert = -1;

               k++;
             }
             break;
           }
         }

       }

      //end of work
       publish("SCAN_DONE||Done||Done!");
      return true;
    }

    @Override
    protected void process(List<String> chunks) {
      // publish calls may be merged into one process call, so only the newest message is acted on.
      // Messages have the form "STATE||title||message". Anything with fewer than three parts is
      // ignored.
      String last_item = chunks.get(chunks.size()-1);
      String msg_chunks[] = last_item.split("\\|\\|");

      if (msg_chunks.length > 2) {
        String state = msg_chunks[0];
        String title = msg_chunks[1];
        String message = msg_chunks[2];

        if (state.equals("SCAN_START")) {
          show_spinner_dialog(title, message, "intraday_scan");
        } else if (state.equals("SCAN_DONE")) {
          close_spinner_dialog();

          // Symbols are scanned one at a time. Each finished worker starts the next one, and the
          // quote table is refreshed only after the last symbol.
          if (m_current_scan_index + 1 < m_current_scan_set.size()) {
            m_current_scan_index++;
            scan_worker = new IntradayScanWorker();
            scan_worker.execute();
          }
          else {
            //scan complete
            update_quote_table();
          }
        }
      }
    } //process
  }


  /**
   * Replaced by a new worker for each scanned symbol, since a SwingWorker can run only once.
   */
  IntradayScanWorker scan_worker = null;


  class QuoteWorker extends SwingWorker<Boolean, String> {

    @Override
    protected Boolean doInBackground() throws Exception {
      int progress = 0;
      publish("GETTING_QUOTE||Please Wait||Updating Quote...");

      //add this to the quotes list
      int index = findInList(m_current_symbol);
      // Unknown symbols are added. Known ones are moved to the front, so the list stays ordered by
      // most recent lookup.
      if (index == -1) {
        add_new_info(m_current_symbol, "");
      }
      else {
        //move this to the top
        StockInfo info = stock_info_list.remove(index);
        stock_info_list.add(0, info);
      }

      boolean quote_found = true;
      if (is_chinese_symbol(m_current_symbol)) { //sina chinese quotes
      //quotes from sina finance service
      String sina_symbol = to_sina_symbol(m_current_symbol);
      String  sina_feed = get_http_response("http://hq.sinajs.cn/list=" + sina_symbol);
      if (update_sina_quote(sina_feed, m_current_symbol)) quote_found = true;
      else quote_found = false;
      } else if (is_forex(m_current_symbol)) {
         quote_found = update_quote_AlphaVantage(m_current_symbol.toUpperCase(), false);
      } else if (is_crypto(m_current_symbol)) {
         quote_found = update_quote_AlphaVantage(m_current_symbol.toUpperCase(), false);
      } else if (is_US_symbol(m_current_symbol) || is_Canadian_symbol(m_current_symbol)) {
        // US and Canadian symbols use IEX only when the source is 2. Every other source value goes
        // to Tradier.
        if (m_market_data_source == 2)
          quote_found = update_quote_IEX(m_current_symbol, false);
        else
          quote_found = update_tradier_quote(m_current_symbol, false);
      } else { //other markets are quoted from AlphaVantage
        // Any symbol not matched above falls back to AlphaVantage with its case unchanged, unlike
        // the forex and crypto branches, which uppercase it.
        quote_found = update_quote_AlphaVantage(m_current_symbol, false);
      }

      if (progress == 0) {
        if (quote_found) publish("DONE||Done||Done!");
        else publish("NOT_FOUND||Done||Done!");
      }
      return true;
    }

    @Override
    protected void process(List<String> chunks) {
      String last_item = chunks.get(chunks.size()-1);
      String msg_chunks[] = last_item.split("\\|\\|");

      if (msg_chunks.length > 2) {
        String state = msg_chunks[0];
        String title = msg_chunks[1];
        String message = msg_chunks[2];

        if (state.equals("GETTING_QUOTE")) {
          // The Go button is disabled while a quote is fetched. Every terminal state below
          // re-enables it, and a new terminal state must do the same or the button stays disabled.
          go_button.setEnabled(false);
          show_spinner_dialog(title, message, "symbol");
        } else if (state.equals("IN_PROGRESS")) {
          update_spinner_dialog(title, message, "symbol");
        } else if (state.equals("FAIL")) {
          print_debug("FAIL called");
          go_button.setEnabled(true);
          symbol_field.requestFocus();
          close_spinner_dialog();
          JOptionPane.showMessageDialog(m_main_frame, message);
          // The table is refreshed even on failure because the symbol was already added or moved
          // to the front of the list.
          update_quote_table();
        } else if (state.equals("DONE")) {
          print_debug("DONE called");
          go_button.setEnabled(true);
          symbol_field.requestFocus();
          close_spinner_dialog();
          update_quote_table();
        } else if (state.equals("NOT_FOUND")) {
          print_debug("NOT_FOUND called");
          go_button.setEnabled(true);
          symbol_field.requestFocus();
          // The spinner is closed before the modal message is shown, so the dialog does not sit
          // behind a spinner.
          close_spinner_dialog();
          update_quote_table();
          JOptionPane.showMessageDialog(m_main_frame, "Could not get quote for this symbol. Please check your data source, API key and internet connection!");
        }
      }
    }
  }


  QuoteWorker quote_worker  = null;

public ScreenChartWorker m_screen_chart_worker = null;


class StreamingWorker extends SwingWorker<Boolean, String> {
 
    @Override
    protected Boolean doInBackground() throws Exception {
	
	Boolean ret_val = true;
	String error_message = "";
   
    	publish("STREAMING_QUOTES||<NONE>||Streaming Quote...");
    
	try {
	    URL url = null;
	    url = new URL("https://cloud-sse.iexapis.com/stable/stocksUSNoUTP5Second?symbols=baba,tsla,bce&token=YOUR_IEX_TOKEN");
			
	    try {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		try {
		    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			
		    String inputline = "";			
			
		    // Lines are echoed until the server closes the stream or the worker is cancelled.
		    // Cancellation is only seen after the next line arrives.
		    while ((inputline = reader.readLine()) != null && !isCancelled()) {
			System.out.println("inputline: " + inputline);
		    }
			
		    reader.close();
			
		    connection.disconnect();
		} catch(Exception e) {
		    // Nested handlers tell read failures apart from connection failures and bad URLs.
		    error_message = "error1: " + e;
		}
	    } catch(Exception e) {
		error_message = "error2: " + e;
	    }
	} catch(Exception e) {
	    error_message = "Invalid URL!\nPlease make sure URL entered is correct.\n\n" + e.getMessage();
	}
                   
	if (error_message.length() > 0) {
	}
	
	return ret_val;
    }

    @Override
    protected void process(List<String> results) {
    
    	// Only the last message of the chunk is acted on, as in the other workers.
    	String msg_str = results.get(results.size() - 1);
			
    	String[] split_msgs = msg_str.split("\\|\\|");
			
    	if (split_msgs.length > 2) {
	    String msg_type = split_msgs[0];
	    String msg_title = split_msgs[1];
	    String msg_message = split_msgs[2];
		
	    if (msg_type.equals("GETTING_QUOTE")) {
	    	go_button.setEnabled(false);
		show_spinner_dialog(msg_title, msg_message, "symbol");
	    } else
	    if (msg_type.equals("IN_PROGRESS")) {
	    } else
	    if (msg_type.equals("FAIL")) {
	    	print_debug("FAIL called");
		go_button.setEnabled(true);
		symbol_field.requestFocus();
		JOptionPane.showMessageDialog(m_main_frame, msg_message);
			
		update_quote_table();
	    } else
	    if (msg_type.equals("TIMEOUT")) {
	    	print_debug("TIMEOUT called");
	    	go_button.setEnabled(true);
		symbol_field.requestFocus();
		update_quote_table();
	    }
        }
    }
}


StreamingWorker streaming_worker = null;


class ListQuoteWorker extends SwingWorker<Boolean, String> { 

    @Override 
    protected Boolean doInBackground() throws Exception {
    	
	int i;
	Boolean ret_val = true;
	
    	publish("GETTING_QUOTE||Please Wait||Updating Quote...");
	
	print_debug("listquote_debug (1): ");
	
	String[] usq_array;
	
	// separate the forex and indices from the stocklist
	separate_list();
	
	check_in("list_quotes");
	
	// A data source value of 2 selects IEX. Any other value uses Tradier.
	if (m_market_data_source == 2) {
		
		String token = decode_string(m_IEX_encoded_str1);
    	
    		if (m_IEX_symbol_list.length() > 0) {
			
		    String[] US_array = m_IEX_symbol_list.split(",");
		
		    // number of symbols per batch request
		    int size = 95;
		
		    // 95 symbols per batch. For 230 symbols: divide 2, remainder 40, so batches cover
		    // 0-94, 95-189 and 190-229. For exactly 190 symbols, remainder is 0, so the last batch
		    // is an empty string and the length check below skips it.
		    int divide = US_array.length / size;
		    int remainder = US_array.length % size;
		
		    usq_array = new String[divide+1];
		
		    for (i=0;i<divide+1;i++) {
		        String batch_str = "";
			
		        int start = i * size;
		        int end = start + size;
		
		        // Only the final batch is cut down to the remainder. Every earlier batch is always
		        // full.
		        if (i == divide) {
		        	end = start + remainder;
		        }
		
		        for (int j=start;j<end;j++) {
		            if (j == end-1) {
		                batch_str += US_array[j];
		            } else {
		               batch_str += US_array[j] + ",";
		            }
		        }
		
		        usq_array[i] = batch_str;
		    }
			
		    for (i=0;i<usq_array.length;i++) {
			String batch_str = usq_array[i];
			
			if (batch_str.length() > 0) {
			
			    String response_str = "";
			
			    String get_url = "https://cloud.iexapis.com/stable/stock/market/batch?symbols="+batch_str+"&types=quote&token="+token;
			    
			    response_str = get_http_response(get_url);
			    
			    if (response_str.length() > 1) {
				try {
			    	    JSONObject json_obj = new JSONObject(response_str);
			    	    Iterator<?> keys = json_obj.keys();
			    	
			    	    while( keys.hasNext() ) {
				        String curnt_key = (String)keys.next();
				        
				        // Response keys are lowercased to match how symbols are looked up in
				        // stock_info_list. If the deIEX_fy form is not found, the to2v form is
				        // tried. Only after both lookups fail is a new entry added.
				        String company_symbol = curnt_key.toLowerCase();
				        company_symbol = deIEX_fy(company_symbol);
				        StockInfo curnt_equity = get_stock_info(company_symbol);
				        
				        if (curnt_equity == null) {
				        	company_symbol = to2v(company_symbol);
				        	curnt_equity = get_stock_info(company_symbol);
				        }
				        
				        if (curnt_equity == null) {
				        	curnt_equity = add_new_info(company_symbol, "");
				        }
				        	
				        JSONObject company_data = json_obj.getJSONObject(curnt_key);
				        
				        if (company_data != null) {
					    if (!company_data.isNull("quote")) {
					    	JSONObject key_value = company_data.getJSONObject("quote");
				        
				        	    	if (!key_value.isNull("latestUpdate")) {
						    	    long latest_update = key_value.getLong("latestUpdate");
			
						    	    Date companyTime = new Date(latest_update);
			
					                    curnt_equity.m_trade_time = companyTime.toString();
				        	    	}
				        
				        	    	if (!key_value.isNull("latestPrice")) {
		    			    	    // A present latestPrice sets flag 4 even when the price is
		    			    	    // zero. The check below sets it again for any positive price.
		    			    	    curnt_equity.set_flag(4);
		    			            
		    			            curnt_equity.m_last_trade_price = key_value.getDouble("latestPrice");
		    			    	}
    				
		    			    	if (curnt_equity.m_last_trade_price > 0.0) {
		    			    	    curnt_equity.set_flag(4);
		    			    	}
    				
		    			    	// Start high and low at the last price so the range is still
		    			    	// filled when the quote has no "high" or "low". For example, a
		    			    	// last price of 10.5 with neither field gives "10.5-10.5".
		    			    	curnt_equity.m_days_high = curnt_equity.m_days_low = curnt_equity.m_last_trade_price;
		    				
		    			    	if (!key_value.isNull("high")) {
		    			    	    curnt_equity.m_days_high = key_value.getDouble("high");
		    				}
		    			
		    			    	if (!key_value.isNull("low")) {
		    			    	    curnt_equity.m_days_low = key_value.getDouble("low");
		    				}
		    			
		    				// DF2 prints at most two decimals and drops trailing zeros. For
		    				// example, low 10.5 and high 11.0 give "10.5-11".
		    				curnt_equity.m_days_range = DF2.format(curnt_equity.m_days_low)+"-"+DF2.format(curnt_equity.m_days_high);
		    			
		    				if (!key_value.isNull("change")) {
		    			    	    curnt_equity.m_change = key_value.getDouble("change");
		    				}
		    			
		    				if (!key_value.isNull("changePercent")) {
		    			    	    curnt_equity.m_perc_change = DF2.format(key_value.getDouble("changePercent") * 100.0)+"%";
		    				}
		    			
		    				if (!key_value.isNull("volume")) {
		    			    	    // DF0 has no fraction digits and no grouping, so volume
		    			    	    // 1234567.0 is stored as "1234567".
		    			    	    curnt_equity.m_volume = DF0.format(key_value.getDouble("volume"));
		    				}
		    			
		    				if (!key_value.isNull("companyName")) {
		    			    	    curnt_equity.m_company_name = key_value.getString("companyName");
		    				}
				 		
		    				curnt_equity.m_time_added = System.currentTimeMillis();
					    }
				        }
			            }
			        } catch(Exception e) {
			    	    record_fault_time();
			    	    ret_val = false;
				
			    	    System.out.println("JSON parsing error3: "+e+"\n\n"+response_str);
				}
			    }
			}
		    }
		}
	} else {
	    // get stock price from tradier.com
	    if (m_us_symbol_list.length() > 0) {
    	    
		// without a valid access token a sandbox token is used
		boolean sandbox_test = false;
		
		// Without a valid access token, sandbox tokens are selected and used. If no sandbox token
		// ends up selected, requests go to the production URL with m_tradier_access_token instead.
		if (!has_valid_tradier_access_token()) {
		    sandbox_test = true;
		}
		
		if (sandbox_test) {
		    select_sandbox_tokens();
		}
		
		String[] US_array = m_us_symbol_list.split(",");
		
		// number of symbols per batch request
		int size = 100;
		
		// Same split as the IEX path but with 100 per batch. An exact multiple again leaves a
		// trailing empty batch, which is skipped when requests are sent.
		int divide = US_array.length / size;
		int remainder = US_array.length % size;
	    	
		usq_array = new String[divide+1];
		
		for (i=0;i<divide+1;i++) {
		    String batch_str = "";
			
		    int start = i * size;
		    int end = start + size;
		
		    if (i == divide) {
		        end = start + remainder;
		    }
		
		    for (int j=start;j<end;j++) {
		        if (j == end-1) {
		            batch_str += tradierify(US_array[j]);
		        } else {
		        	batch_str += tradierify(US_array[j]) + ",";
		        }
		    }
		
		    usq_array[i] = batch_str;
		}
				
		for (i=0;i<usq_array.length;i++) {
		    String batch_str = usq_array[i];
			
	    	    if (batch_str.length() > 0) {
			
			String response_str = "";
			
			if (sandbox_test && m_selected_sandbox_token.length() > 0) {
			    String[] headers = { "Accept:application/json", "Authorization:Bearer " + m_selected_sandbox_token };
			    
			    response_str = get_http_response_advanced("https://production-sandbox.tradier.com/v1/markets/quotes?symbols=" + batch_str, headers);                    
		    	} else {
			    String[] headers = { "Accept:application/json", "Authorization:Bearer " + m_tradier_access_token };
			    
			    response_str = get_http_response_advanced("https://production-api.tradier.com/v1/markets/quotes?symbols=" + batch_str, headers);                    
		    	} 
			    
			try {
			    JSONObject json_object = new JSONObject(response_str);
						
			    JSONObject quotes_array = json_object.getJSONObject("quotes");
			    
			    // One symbol comes back as a single "quote" object, several as an array.
			    JSONArray quote_array = quotes_array.optJSONArray("quote");
			    if (quote_array == null) quote_array = new JSONArray().put(quotes_array.getJSONObject("quote"));
				
			    if (quote_array != null) {
				for (int j = 0;j < quote_array.length();j++) {
				    JSONObject curnt_object = quote_array.getJSONObject(j);
						    
				    if (curnt_object != null) {
					String symbol = curnt_object.getString("symbol");
					    
					StockInfo curnt_equity = get_stock_info(symbol.toLowerCase());
					    
					if (curnt_equity == null) {
					    curnt_equity = add_new_info(symbol.toLowerCase(), "");
					}
						
					if (!curnt_object.isNull("trade_date")) {
					    // trade_date is read as epoch milliseconds, which is what Date(long)
					    // expects.
					    long touch_time = curnt_object.getLong("trade_date");
			
					    Date companyTime = new Date(touch_time);
			
				            curnt_equity.m_trade_time = companyTime.toString();
					}
					
					if (!curnt_object.isNull("last")) {
					    curnt_equity.m_last_trade_price = curnt_object.getDouble("last");
					}
    			
					if (curnt_equity.m_last_trade_price > 0.0) {
					    curnt_equity.set_flag(4);
					}
    			
					curnt_equity.m_days_high = curnt_equity.m_days_low = curnt_equity.m_last_trade_price;
    				
					if (!curnt_object.isNull("high")) {
					    curnt_equity.m_days_high = curnt_object.getDouble("high");
					}
			
					if (!curnt_object.isNull("low")) {
					    curnt_equity.m_days_low = curnt_object.getDouble("low");
					}
			
					curnt_equity.m_days_range = DF2.format(curnt_equity.m_days_low)+"-"+DF2.format(curnt_equity.m_days_high);
			
					if (!curnt_object.isNull("change")) {
					    curnt_equity.m_change = curnt_object.getDouble("change");
					}
			
					if (!curnt_object.isNull("change_percentage")) {
					    curnt_equity.m_perc_change = DF2.format(curnt_object.getDouble("change_percentage"))+"%";
					}
			
					if (!curnt_object.isNull("volume")) {
					    curnt_equity.m_volume = DF0.format(curnt_object.getDouble("volume"));
					}
			
					if (!curnt_object.isNull("description")) {
					    curnt_equity.m_company_name = curnt_object.getString("description");
					}
					
					curnt_equity.m_time_added = System.currentTimeMillis();
				    } else {
					System.out.println("JSON parsing error1: Null object? At index: "+j);
					record_fault_time();
				    }
				}
			    } else {
				record_fault_time();
				
			    	System.out.println("JSON parsing error2: Null array? ");
			    }
			} catch(Exception e) {
			    record_fault_time();
			    ret_val = false;
				
			    System.out.println("JSON parsing error3: "+e+"\n\n"+response_str);
			}
		    }
		}
		
		
		// This DONE is published before the other lists are handled. The final DONE at the end is
		// published as well.
		if (ret_val && usq_array.length > 0) {
		    publish("DONE||Done||Done!");
		    print_debug("listquote_debug (2): ");
		}
	    }
	}
	
	// A failed "other" quote is kept apart from ret_val, so it doesn't stop the Sina lines below.
	boolean other_ok = true;
	if (m_other_list.size() > 0) {
	    for (i=0;i<m_other_list.size();i++) {
		if (!update_quote_AlphaVantage(m_other_list.get(i), false)) other_ok = false;
	    }
	}
	
	if (m_zh_symbol_list.length() > 0) {

		String[] zh_array = m_zh_symbol_list.split(",");

		String response_str = get_http_response("http://hq.sinajs.cn/list="+m_zh_sina_symbol_list);
		
		if (response_str.length() > 0) {
			
			// Response lines are matched to zh_array by position. Line i is applied to the i-th
			// symbol in m_zh_symbol_list, so both lists must keep the same order.
			String[] response_array = response_str.split("\\n");
			
			// If an earlier request already set ret_val to false, the loop below applies no Sina
			// lines.
			if (ret_val && response_array.length > 0) {
	    		ret_val = true;
	    	} else {
	    		ret_val = false;
	    	}
			
			for (i=0;i<response_array.length && ret_val;i++) {
				 
				String curnt_data_str = response_array[i];
				
				String company_symbol = zh_array[i];
					    
				update_sina_quote(curnt_data_str, company_symbol);        
			}
		}				
	}
	
	if (m_forex_list.size() > 0) {
	    for (i=0;i<m_forex_list.size();i++) {
		if (!update_quote_AlphaVantage(m_forex_list.get(i), false)) ret_val = false;
	    }
	}
	
	if (ret_val == false || !other_ok) {
	    publish("WARNING||Warning!||Could not get quotes for some symbols..");
	}
		
	// The timestamp is refreshed even when some quotes failed, and the final DONE always closes
	// the spinner.
	m_quote_timestamp = System.currentTimeMillis();
	publish("DONE||Done||Done!");
    
        for (i=0;i<stock_info_list.size();i++) {
	    if (!stock_info_list.get(i).test_flag(4)) {
	    }
	}
		
	return true;
    }
 
    @Override
    protected void process(List<String> results) {
    
    	// Only the newest published message is handled. SwingWorker may merge several publish
    	// calls into one process call, so earlier ones in the same chunk are dropped. A message
    	// needs at least three "||"-separated parts or it is ignored.
    	String msg_str = results.get(results.size() - 1);
			
    	String[] split_msgs = msg_str.split("\\|\\|");
			
    	if (split_msgs.length > 2) {
	    String msg_type = split_msgs[0];
	    String msg_title = split_msgs[1];
	    String msg_message = split_msgs[2];
		
	    if (msg_type.equals("GETTING_QUOTE")) {
		print_debug("Getting quotes called");
			
		show_spinner_dialog(msg_title, msg_message, "list");
	    } else
	    if (msg_type.equals("IN_PROGRESS")) {
		update_spinner_dialog(msg_title, msg_message, "list");
	    } else
	    if (msg_type.equals("FAIL")) {
		print_debug("FAIL called");
		go_button.setEnabled(true);
		symbol_field.requestFocus();
			
		close_spinner_dialog();
			
		JOptionPane.showMessageDialog(m_main_frame, msg_message);
			
		update_quote_table();
	    } else
	    if (msg_type.equals("WARNING")) {
		    print_debug("listquoteworker: warning called: "+msg_message);
			JOptionPane.showMessageDialog(m_main_frame, msg_message);
		} else
	    if (msg_type.equals("DONE")) {
		symbol_field.requestFocus();
			
		close_spinner_dialog();
			
		update_quote_table();
	    }
        }
    }
}


class ScreenChartWorker extends SwingWorker<Boolean, String> {  
    
    @Override
    protected Boolean doInBackground() throws Exception {

	String language = "";
	String download_link = "";
	
	Boolean error_flag = false;
	String error_title = "Failed!";
	String error_message = "Could not retrieve chart!";
		
	publish("CONNECTING||Please Wait||Downloading screen chart from server...");
	
	language = Locale.getDefault().getLanguage();
	
	download_link = "http://www.chartsite.example/images/"+m_screen_chart_name;
		
	// The chart is saved under m_external_storage_dir with the same file name it has on the
	// server.
	m_screen_chart_path = m_external_storage_dir+File.separator+m_screen_chart_name;

	String response_str = download_file(download_link, m_screen_chart_path); 

	// download_file reports its result as "|"-separated fields. A first field of "FAIL" marks the
	// download as failed.
	String[] split_array = response_str.split("\\|");
	
	// Usage is counted whether or not the download succeeded.
	increment_usage(); 
		
	print_debug("chart path: "+m_screen_chart_path+", response_str: "+response_str+", download link: "+download_link);    
	    
	if (split_array[0].equals("FAIL")) {
	    error_flag = true;
	    error_title = "Failed!";
	    error_message = "Could not retrieve chart: "+download_link;
	}    

	if (error_flag) {
	    // Failure and success messages use the "type||title||message" layout that process expects.
	    publish("FAIL||"+error_title+"||"+error_message);
	} else {
	    publish("DONE||Done||Done!");
	}
 
        return true;
    }
 
    @Override
    protected void process(List<String> results) {
			
    	String msg_str = results.get(results.size() - 1);
			
    	String[] split_msgs = msg_str.split("\\|\\|");
			
    	if (split_msgs.length > 2) {
	    String msg_type = split_msgs[0];
	    String msg_title = split_msgs[1];
	    String msg_message = split_msgs[2];
		
	    if (msg_type.equals("CONNECTING")) {
	    	print_debug("Connecting (screen results) called: "+msg_message);
			
		show_spinner_dialog(msg_title, msg_message, "screen_chart");
	    } else
	    if (msg_type.equals("FAIL")) {
		close_spinner_dialog();
			
		JOptionPane.showMessageDialog(m_main_frame, msg_message);
	    } else
	    if (msg_type.equals("DONE")) {
		print_debug("Screen Chart downloaded DONE called");
		close_spinner_dialog();
			
		// m_current_screener must be set before this worker runs, because its title is read here.
		m_screen_chart_frame.loadFields(m_screen_symbol, m_current_screener.m_title, m_screen_chart_path);
		m_screen_chart_frame.setVisible(true);
	    }
       }
    }
}

	
	@SuppressWarnings("rawtypes")
	class ScreenWorker extends SwingWorker<Boolean, String> {
		@Override
		protected Boolean doInBackground() throws Exception
		{
			String result_str = "";
			String fail_msg = "FAIL||Failed!||Could not retrieve screen!";
			String[] res_arr;
			boolean failed = false;
			
			if (ISCharts.m_activated_flags < 4)
			{
				String result = "FORCE_PAY||Please Pay||" + "Your subscription has expired! Please make a payment!";
				publish(result);
			}
			else
			{
				
				publish("CONNECTING||Please Wait||Connecting to Stockview server...");  
				String lang = Locale.getDefault().getLanguage();
				
				String main_url = "http://www.stockview.example/get_data.php?did=desktop|" + ISCharts.m_computer_id + "&ver=" + ISCharts.m_license_type + "&op=screen&day=" + ISCharts.m_days_offset + "&a=" + ISCharts.m_activated_flags + "&lang=" + lang + "&uc=" + ISCharts.m_usage_count;
	        
				String result = get_http_response(main_url);
	        // Drop the trailing terminator character of the response
	        if (result.length() > 0)
	        		result = result.substring(0, result.length()-1);
	        
	        increment_usage();
	        
	        res_arr = result.split("\\|");
	        boolean res = false;
	        
	        print_debug("screen_debug: " + result);
	        
	        if (res_arr.length >= 2)
	        {
	        		if (res_arr[0].equals("SUCCESS") && !is_plain_file_name(res_arr[1]))
	        		{
	        			failed = true;
	        			result_str = "Failed to get valid response from Stockview server!";
	        			fail_msg = "FAIL||No internet access||" + result_str;
	        		}
	        		else if (res_arr[0].equals("SUCCESS"))
	        		{	
	        			String fname = res_arr[1];
	        			String loc = ISCharts.m_external_storage_dir + File.separator + fname;
	        			
	        			boolean dnl = !(new File(loc).exists()) || m_force_refresh;
	        			if (dnl)
	        			{
	        				String url = "http://www.stockview.example/data/ischarts913/" + fname;
	        				
		        			result = download_file(url, loc);
		        	
			        		res_arr = result.split("\\|");
			        		if (res_arr[0].equals("FAIL"))
			        		{
			        			failed = true;
			        			if (res_arr.length > 1)
			        				result_str = res_arr[1];
			        			else
			        				result_str = "Failed to get valid response from Stockview server!";
			        		
			        			fail_msg = "FAIL||No internet access||" + result_str;
			        			if (res_arr.length > 2)
			        				ISCharts.m_activated_flags = Integer.parseInt(res_arr[2]);
			        		}
			        		else
			        			res = true;
	        			}
	        			else
	        				res = true;
			        
			        if (res)
			        		load_screen_file(loc);
	        		}
	        		else if (res_arr[0].equals("FAIL"))
	        		{
	        			failed = true;
	        			
	        			if (res_arr.length > 1)
	        				result_str = res_arr[1];
	        			else
	        				result_str = "Failed to get valid response from Stockview server!";
	        			
	        			fail_msg = "FAIL||No internet access||" + result_str;
	        			
		        		if (res_arr.length > 2)
		        		{
		        			try {
			        			ISCharts.m_activated_flags = Integer.parseInt(res_arr[2]);
		        			}
						catch (Exception ex) {}
		        		}
	        		}
	        		else
	        		{
	        			fail_msg = worker_handle_checkin(result);
	        			failed = true;
	        		}
	        }
	        else
	        {
	        		failed = true;
	        		result_str = "Could not get response for quotes. Please check your internet connection!";
	        		fail_msg = "FAIL||No internet access||" + result_str;
	        }
	        
	        print_debug("screen_debug (2): " + result_str);
	        
	        // Fall back to the most recently modified locally cached screener
	        if (!res && !m_force_refresh)
	        {
	        		File path = new File(ISCharts.m_external_storage_dir);
			    File [] files = path.listFiles(new FilenameFilter() {
			        @Override
			        public boolean accept(File dir, String name) {
			            return name.toLowerCase().endsWith(".sum");
			        }
			    });
		    
			    Arrays.sort(files, new Comparator()
			    {
			        @Override
			        public int compare(Object o1, Object o2)
			        {
			        		if (((File) o1).lastModified() > ((File) o2).lastModified())
			        		{
			        			return -1;
			        		} 
			        		else if (((File) o1).lastModified() < ((File) o2).lastModified())
			        		{
			        			return +1;
			        		}
			        		else
			        		{
			        			return 0;
			        		}
			        }

			    });
			    
			    if (files.length > 0)
			    {
			    		File fl = files[0]; 
			    		load_screen_file(fl.getAbsolutePath());
			    		failed = false;
			    }
			    else
			    {
			    		String failure_details = result_str + "\n" + "No locally cached screeners found!";	   
		    			fail_msg = "FAIL||No internet access||" + failure_details;
	        			failed = true;
			    }
	        }
			
				m_screener_timestamp = System.currentTimeMillis();
			
				if (failed)
					publish(fail_msg);
				else
					publish("DONE||Done||" + "Screener loaded!");
			}
			
			return true;
		}

		@Override
		protected void process(List<String> chunks) {
			// Get the latest result from it (Last index).
			String elmts[];
			String last_str = chunks.get(chunks.size()-1);
			elmts = last_str.split("\\|\\|");
			if (elmts.length > 2)
			{
				String title = elmts[0];
				String message = elmts[1];
				String result_str = elmts[2];
				if (title.equals("CONNECTING"))
				{
					print_debug("Connecting called: " + result_str);
					ISCharts.this.show_spinner_dialog(message, result_str, "screen");
				}
				else if (title.equals("IN_PROGRESS"))
				{
					ISCharts.this.update_spinner_dialog(message, result_str, "screen");
				}
				else if (title.equals("FAIL"))
				{					
					ISCharts.this.close_spinner_dialog();
					JOptionPane.showMessageDialog(m_main_frame, result_str);
				}
				else if (title.equals("FORCE_UPDATE"))				
				{
					ISCharts.this.close_spinner_dialog();
					ISCharts.this.open_update_page(result_str);
				}	
				else if (title.equals("FORCE_PAY"))				
				{
					ISCharts.this.close_spinner_dialog();
					ISCharts.this.open_payment_page(result_str);
				}
	            else if (title.equals("WARNING"))
	            {
	            		JOptionPane.showMessageDialog(m_main_frame, result_str);
	            }
	            else if (title.equals("DONE"))
	            {
	            		print_debug("Screen DONE called");
	            		ISCharts.this.close_spinner_dialog();
	            		
	            		File fi = new File(m_current_screen_data_path);
	            		if (fi.exists())
	            		{
	            			String finame = fi.getName();
	            			String dt = finame.split("\\.")[0];
	            			
	            			ISCharts.this.screener_date_label.setText(dt);
	            		}
	            		ISCharts.this.update_screen_table();
	            }
			}
		}		
	}


	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	ScreenWorker screen_worker = null;

	
	@SuppressWarnings("rawtypes")
	class ScreenDatesWorker extends SwingWorker<Boolean, String> {
		@Override
		protected Boolean doInBackground() throws Exception
		{
			String result_str = "";
			String fail_msg = "FAIL||Failed!||Could not initialize custom screener!!";
			String[] res_arr;
			boolean failed = false;
			
			if (ISCharts.m_activated_flags < 4)
			{
				String result = "FORCE_PAY||Please Pay||" + "Your subscription has expired! Please make a payment!";
			}
			else
			{
				
				publish("CONNECTING||Please Wait||Retrieving recent dates from server...");  
				String lang = Locale.getDefault().getLanguage();
				long elapsed_since_load = System.currentTimeMillis() - m_custom_screener_timestamp;
				// Reload the dates when forced, missing or older than two hours
				if (m_force_refresh || m_screen_dates_str.length() == 0 || elapsed_since_load > (2 * 60 * 60 * 1000))
				{
		        
					int ndays = 105;
					String main_url = "http://www.stockview.example/get_data.php?did=desktop|" + ISCharts.m_computer_id + "&ver=" + m_license_type + "&op=screen_dates&day=" + ndays + "&a=" + ISCharts.m_activated_flags + "&lang=" + lang + "&uc=" + ISCharts.m_usage_count;
	        
					String result = get_http_response(main_url);
					if (result.length() > 0)
						result = result.substring(0, result.length()-1);
					        
					increment_usage();
			        
					res_arr = result.split("\\|");
			        
					print_debug("screen dates debug: " + result);
			        
					if (res_arr.length >= 2)
					{
						if (res_arr[0].equals("SUCCESS"))
						{	
							m_screen_dates_str = res_arr[1];
						}
						else if (res_arr[0].equals("FAIL"))
						{
							failed = true;
						
							if (res_arr.length > 1)
								result_str = res_arr[1];
							else
								result_str = "Failed to get valid response from Stockview server!";
						
							fail_msg = "FAIL||No internet access||" + result_str;
						
							if (res_arr.length > 2)
							{
								try {
									ISCharts.m_activated_flags = Integer.parseInt(res_arr[2]);
								}
								catch (Exception ex) {}
							}
						}
						else
						{
		        			fail_msg = worker_handle_checkin(result);
		        			failed = true;
						}
					}
					else if (m_screen_dates_str.length() == 0)
					{
						failed = true;
		        		result_str = "Could not get response for quotes. Please check your internet connection!";
		        		fail_msg = "FAIL||No internet access||" + result_str;
					}
					
			        
					print_debug("screen dates debug (2): " + result_str);
					m_custom_screener_timestamp = System.currentTimeMillis();
				}
		        	
				if (failed)
					publish(fail_msg);
				else
				{
					load_custom_screener_fields();
					publish("DONE||Done||" + "Custom Screener initialized!");
				}
			}
			
			return true;
		}

		@Override
		protected void process(List<String> chunks) {
			// Get the latest result from it (Last index).
			String elmts[];
			String last_str = chunks.get(chunks.size()-1);
			elmts = last_str.split("\\|\\|");
			if (elmts.length > 2)
			{
				String title = elmts[0];
				String message = elmts[1];
				String result_str = elmts[2];
				if (title.equals("CONNECTING"))
				{
					print_debug("Connecting called: " + result_str);
					ISCharts.this.show_spinner_dialog(message, result_str, "screen_dates");
				}
				else if (title.equals("IN_PROGRESS"))
				{
					ISCharts.this.update_spinner_dialog(message, result_str, "screen_dates");
				}
				else if (title.equals("FAIL"))
				{					
					ISCharts.this.close_spinner_dialog();
					JOptionPane.showMessageDialog(m_main_frame, result_str);
				}
				else if (title.equals("FORCE_UPDATE"))				
				{
					ISCharts.this.close_spinner_dialog();
					ISCharts.this.open_update_page(result_str);
				}	
				else if (title.equals("FORCE_PAY"))				
				{
					ISCharts.this.close_spinner_dialog();
					ISCharts.this.open_payment_page(result_str);
				}
	            else if (title.equals("WARNING"))
	            {
	            		JOptionPane.showMessageDialog(m_main_frame, result_str);
	            }
	            else if (title.equals("DONE"))
	            {
	            		print_debug("Screen dates DONE called");
	            		ISCharts.this.close_spinner_dialog();
	            		update_custom_screener_data();
	            }
			}
		}		
	}


	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	ScreenDatesWorker screen_dates_worker = null;

	
	@SuppressWarnings("rawtypes")
	class ScreenResultsWorker extends SwingWorker<Boolean, String> {
	
		@Override
		protected Boolean doInBackground() throws Exception
		{
			publish("CONNECTING||Please Wait||Connecting to Stockview server..."); 
			String lang = Locale.getDefault().getLanguage();
			boolean loaded = false;
			boolean failed = false;
			String fail_msg = "FAIL||Failed!||Could not retrieve screening results!";
			
			if (m_current_screener != null)
			{
				int title_id = m_current_screener.m_title_id;
				String result = "";
				
				// Use the locally cached results for the current screen date if present
				if (!m_force_refresh)
				{
					File in_file = new File(ISCharts.m_current_screen_data_path);
					
					if (in_file != null && in_file.isFile())
			    		{
			    			String fname = in_file.getName(); 
			    			String nm = fname.split("\\.")[0];
			    		
			    			String res_st = nm + "_" + title_id + ".scr";
			    			String loc = m_external_storage_dir + File.separator + res_st;
			    			File f_res = new File(loc);
			    			if (f_res != null && f_res.exists() && f_res.isFile())
			    			{
			    				loaded = true;			    				
			    				load_results_file(loc);
			    			}
			    		}
					
				}
				
				boolean bDownload = false;
				
				if (!loaded)
				{
					String main_url = "http://www.stockview.example/get_data.php?did=desktop|" + ISCharts.m_computer_id + "&ver=" + ISCharts.m_license_type + "&op=screen_results&s=" + title_id + "&day=" + ISCharts.m_days_offset + "&a=" + ISCharts.m_activated_flags + "&lang=" + lang + "&uc=" + ISCharts.m_usage_count;
				result = get_http_response(main_url);
				
				increment_usage();
				
		        if (result.length() > 0)
		        		result = result.substring(0, result.length()-1);
		        
				String[] res_arr = result.split("\\|");
				
				if (res_arr.length >= 2)
				{
					String res_flag = res_arr[0];
					
					if (res_flag.equals("SUCCESS") && !is_plain_file_name(res_arr[1]))
					{
						failed = true;
						fail_msg = "FAIL||Failed!||Failed to get valid response from Stockview server!";
					}
					else if (res_flag.equals("SUCCESS"))
			        {
				        	String fname = res_arr[1];
				        	String loc = m_external_storage_dir + File.separator +  fname;
				        	bDownload = !(new File(loc).exists()) || m_force_refresh;
				        	if (bDownload)
				        	{
					        	String url = "http://www.stockview.example/data/ischarts913/" + fname;
					        	
					        	result = download_file(url, loc);
					        	
								increment_usage();
								
								String[] dwn_arr = result.split("\\|"); 
						        if (dwn_arr[0].equals("FAIL"))
						        {
						        	String result_str;
		        					if (dwn_arr.length > 1)
		        						result_str = dwn_arr[1];
		        					else
		        						result_str = "Failed to get valid response from Stockview server!";
		        					
		        					if (dwn_arr.length > 2)
		        			        	ISCharts.m_activated_flags = Integer.parseInt(dwn_arr[2]);
		        						
			        			failed = true;
			        			fail_msg = "FAIL||Failed!||" + result_str;
							}	
					        else
					        	loaded = true;
				        	}
				        	else
				        		loaded = true;
				        	
				        	if (loaded)
				        		load_results_file(loc);
			        }
			        else if (res_flag.equals("FAIL"))
	        		{
	        			String result_str;
	        			if (res_arr.length > 1)
	        				result_str = res_arr[1];
	        			else
	        				result_str = "Failed to get valid response from Stockview server!";
	        			        			        			
	        			if (res_arr.length > 2)
	        		       	ISCharts.m_activated_flags = Integer.parseInt(res_arr[2]);
	        			
	        			failed = true;
	        			fail_msg = "FAIL||Failed!||" + result_str;
	        		}
			        else
			        {
			        		fail_msg = worker_handle_checkin(result);
			        		failed = true;
			        }
				}
				else
				{
					failed = true;
					fail_msg = "FAIL||Failed!||No Internet connection detected!";
				}
				}
			}
			
			if (failed)
				publish(fail_msg);
			else
				publish("DONE||Done||" + "Done!");
			return true;
		}

		@Override
		protected void process(List<String> chunks) {
			// Get the latest result from it (Last index).
			String elmts[];
			String last_str = chunks.get(chunks.size()-1);
			elmts = last_str.split("\\|\\|");
			if (elmts.length > 2)
			{
				String title = elmts[0];
				String message = elmts[1];
				String result_str = elmts[2];
				if (title.equals("CONNECTING"))
				{
					print_debug("Connecting (screen results) called: " + result_str);
					ISCharts.this.show_spinner_dialog(message, result_str, "screen_results");
				}
				else if (title.equals("FAIL"))
				{					
					ISCharts.this.close_spinner_dialog();
					JOptionPane.showMessageDialog(m_main_frame, result_str);
				}
	            else if (title.equals("WARNING"))
	            {
	            		JOptionPane.showMessageDialog(m_main_frame, result_str);
	            }
	            else if (title.equals("FORCE_UPDATE"))				
				{
					ISCharts.this.close_spinner_dialog();
	                ISCharts.this.open_update_page(result_str);  
				}
				else if (title.equals("FORCE_PAY"))
				{
					ISCharts.this.close_spinner_dialog();
	                ISCharts.this.open_payment_page(result_str);
				}
	            else if (title.equals("DONE"))
	            {
	            		print_debug("Screen Result DONE called");
	            		ISCharts.this.close_spinner_dialog();
	            		m_screen_results_frame.m_custom_mode = false;
	            		m_screen_results_frame.setVisible(true);
	            }
			}
		}
		
	}

	
	public ScreenResultsWorker screen_results_worker = null;

	
	// A data file name sent by the server must be a single name inside the storage folder
	private static boolean is_plain_file_name(String fname)
	{
		return fname.length() > 0 && !fname.equals(".") && !fname.equals("..")
				&& new File(fname).getName().equals(fname);
	}


    class ScreenDataWorker extends SwingWorker<Boolean, String> {
        public void initialize_custom_screen_for_date(String screen_date_str, boolean is_previous) {
            String scr_rel_path = screen_date_str + ".scr";
            String dat_rel_path = screen_date_str + ".dat";
            String zip_rel_path = screen_date_str + ".zip";
            String scr_fname = m_external_storage_dir + File.separator + scr_rel_path;
            String dat_fname = m_external_storage_dir + File.separator + dat_rel_path;
            String zip_fname = m_external_storage_dir + File.separator + zip_rel_path;
            boolean need_download = false, downloaded_ok = false;
            long current_time_millis = System.currentTimeMillis();
            long ELAPSE_TIME_LIMIT_MILLIS = 0;
            File scr_file = new File(scr_fname);
            File dat_file = new File(dat_fname);
            File zip_file = new File(zip_fname);
            if (m_force_refresh) {
                need_download = true;
                if (scr_file.isFile()) {
                    scr_file.delete();
                    System.out.println(scr_fname +" delete!");
                }
                if (dat_file.isFile()) {
                    dat_file.delete();
                    System.out.println(dat_fname +" delete!");
                }
                if (zip_file.isFile()) {
                    zip_file.delete();
                    System.out.println(zip_fname +" delete!");
                }
            } else {
                if (scr_file.isFile() && dat_file.isFile()) {
                    long elapsed = current_time_millis - scr_file.lastModified();
                } else {
                    if (zip_file.isFile()) {
                        long elapsed = current_time_millis - zip_file.lastModified();
                    } else {
                        need_download = true;
                    }
                }
            }
            if (m_force_refresh || need_download) {
                String lang = Locale.getDefault().getLanguage();
                String[] tokens;
                String response_str = get_http_response("http://data-server.example/get_data.php?did=desktop|" + m_computer_id + "&ver=" + m_license_type + "&op=screen_data&day=" + screen_date_str + "&a=" + m_activated_flags + "&lang=" + lang + "&uc=" + m_usage_count);
                increment_usage();
                if (response_str.length() > 0) {
                    response_str = response_str.substring(0, response_str.length() - 1);        //drop the trailing character
                }
                print_debug("screen_data (" + screen_date_str + ") response str: " + response_str);
                tokens = response_str.split("\\|");
                if (tokens.length >= 2) {
                    String op_str = tokens[0];
                    if (op_str.equals("SUCCESS")) {
                        int num_retry = 0;
                        print_debug("screen_data ("+screen_date_str+"): downloading...");
                        String data_url = "http://data-server.example/data/ischarts913/" + zip_rel_path;
                        response_str = download_file(data_url, zip_fname);
                        tokens = response_str.split("\\|");
                        if (tokens[0].equals("FAIL")) {
                        } else {        //success
                            downloaded_ok = true;
                        }

                    } else if (op_str.equals("FAIL")) {

                    }
                }
            }
            if (downloaded_ok || !(scr_file.isFile()) || !(dat_file.isFile())) {
                byte[] buffer = new byte[1024];
                try {
                    ZipInputStream zip_input_stream = new ZipInputStream(new FileInputStream(zip_fname));
                    ZipEntry ze = zip_input_stream.getNextEntry();
                    while (ze != null) {
                        String fileName = ze.getName();
                        if (!fileName.contains("..")) {     //skip entries that would land outside the storage folder
                            File newFile = new File(m_external_storage_dir + File.separator + fileName);
                            print_debug("file unzip : " + newFile.getAbsoluteFile());
                            new File(newFile.getParent()).mkdirs();
                            FileOutputStream fos = new FileOutputStream(newFile);
                            int len;
                            while ((len = zip_input_stream.read(buffer)) > 0) {
                                fos.write(buffer, 0, len);
                            }
                            fos.close();
                        }
                        ze = zip_input_stream.getNextEntry();
                    }
                    zip_input_stream.closeEntry();
                    zip_input_stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            scr_file = new File(scr_fname);
            dat_file = new File(dat_fname);

            if (scr_file.isFile() && !is_previous) {
                print_debug("screen_data debug: loading screen file");
                load_screen_cache(scr_file);
            }
            m_force_refresh = false;
            if (dat_file.isFile()) {
                if (is_previous) {
                    print_debug("screen_data debug: loading previous day data file");
                    load_data_cache(dat_file, true);
                } else {
                    print_debug("screen_data debug: loading data file");
                    load_data_cache(dat_file, false);
                }
            }
        }

        @Override
        protected Boolean doInBackground() throws Exception {
            String[] date_list;
            String status_title = "CONNECTING", status_message = "Please Wait", fail_msg = "FAIL||Failed!||Could not retrieve screen data!";
            boolean fail = false;
            int selected_index;
            publish(status_title + "||" + status_message + "||" + "Initializing custom screener..." + "\n" + "The first run of a new date can take a while.");
            //initialize screening data and get previous day's ohlcv data
            selected_index = screen_date_combo.getSelectedIndex();
            date_list = m_screen_dates_str.split(",");
            if (selected_index >= 0 && date_list.length > selected_index) {        //index valid?
                initialize_custom_screen_for_date(date_list[selected_index], false);
                if (date_list.length > (selected_index + 1)) {      //next entry valid?
                    initialize_custom_screen_for_date(date_list[selected_index + 1], true);
                }
            } else {
                fail = true;
                fail_msg = "FAIL||Failed!||No screen data available for date index: " + selected_index + "!";
            }

            if (fail) {
                publish(fail_msg);
            } else {
                publish("DONE||Done||Done!");
            }
            return true;
        }

        @Override
        protected void process(List<String> list) {
            String[] tokens;
            String op_str = "", title_str = "", message_str = "";
            int count = list.size();
            tokens = list.get(count - 1).split("\\|\\|");
            if (tokens.length > 2) {
                op_str = tokens[0];
                title_str = tokens[1];
                message_str = tokens[2];
                if (op_str.equals("CONNECTING")) {
                    print_debug("Connecting (screen results) called: " + message_str);
                    show_spinner_dialog(title_str, message_str, "screen_data");
                } else if (op_str.equals("FAIL")) {
                    close_spinner_dialog();
                    JOptionPane.showMessageDialog(m_main_frame, message_str);
                } else if (op_str.equals("WARNING")) {
                    JOptionPane.showMessageDialog(m_main_frame, message_str);
                } else if (op_str.equals("FORCE_UPDATE")) {
                    close_spinner_dialog();
                    open_update_page(message_str);
                } else if (op_str.equals("FORCE_PAY")) {
                    close_spinner_dialog();
                    open_payment_page(message_str);
                } else if (op_str.equals("DONE")) {
                    print_debug("Screen Data DONE called");
                    close_spinner_dialog();
                    //run filters in the list
                    m_current_filters = new FilterInfo[custom_filter_list.size()];
                    custom_filter_list.toArray(m_current_filters);
                    print_debug("Screen Data DONE called. filter list size:"+custom_filter_list.size());
                    m_custom_batch_mode = true;
                    run_filter_worker = new RunFilterWorker();
                    run_filter_worker.execute();

                }
            }
        }

    }

    public ScreenDataWorker screen_data_worker = null;


    class RunFilterWorker extends SwingWorker<Boolean, String> {
        @Override
        protected Boolean doInBackground() throws Exception {
            String message_str = "Processing filter...";
            String title_str = "Please Wait", op_str = "RUN_FILTER";
            publish(op_str+"||"+title_str+"||"+message_str);
            // A batch reruns every filter, so the combined set starts afresh, also for no filters.
            if (m_custom_batch_mode == true)
                combined_qualifiers.clear();
            if (m_current_filters != null) {
                for (int i = 0; i < m_current_filters.length; i++) {
                    run_filter(m_current_filters[i], i);
                }
            }
            publish("DONE||Done||Done!");
            return true;
        }

        @Override
        protected void process(List<String> list) {
            String[] tokens;
            String op_str = "", title_str = "", message_str = "";
            int count = list.size();
            tokens = list.get(count - 1).split("\\|\\|");
            if (tokens.length > 2) {
                op_str = tokens[0];
                title_str = tokens[1];
                message_str = tokens[2];
                if(op_str.equals("RUN_FILTER"))
                {
                    show_spinner_dialog(title_str, message_str, "run_filter");
                }else if(op_str.equals("FAIL")){
                    close_spinner_dialog();
                    JOptionPane.showMessageDialog(m_main_frame, message_str);
                }else if(op_str.equals("WARNING")){
                    JOptionPane.showMessageDialog(m_main_frame, message_str);
                }else if(op_str.equals("FORCE_UPDATE")){
                    close_spinner_dialog();
                    open_update_page(message_str);
                }else if(op_str.equals("FORCE_PAY")){
                    close_spinner_dialog();
                    open_payment_page(message_str);
                }else if (op_str.equals("DONE")) {
                    print_debug("Run Filter DONE called");
                    close_spinner_dialog();
                    update_custom_screener_table();
                }
            }
        }
    }

    public RunFilterWorker run_filter_worker = null;


    class CombineFiltersWorker extends SwingWorker<Boolean, String>
    {
        @Override
        protected Boolean doInBackground() throws Exception {
            String message_str = "Processing filter...";
            String title_str = "Please Wait", op_str = "COMBINE_FILTERS";
            publish(op_str+"||"+title_str+"||"+message_str);
            combined_qualifiers.clear();
            int run_count = 0;
            for(FilterInfo info : custom_filter_list)
            {
                run_count++;
                if(run_count==1)
                {
                    if(info.m_qualifiers!=null)
                        for(int i=0;i<info.m_qualifiers.length;i++)
                        {
                            String symbol = info.m_qualifiers[i];
                            String filter_indices_str = "" + info.m_combo_row_index;
                            combined_qualifiers.put(symbol, filter_indices_str);
                        }
                }else {
                    TreeMap prev_set = new TreeMap(combined_qualifiers);
                    combined_qualifiers.clear();
                    if (info.m_qualifiers != null) {
                        for (int i = 0; i < info.m_qualifiers.length; i++) {
                            String new_symbol = info.m_qualifiers[i];
                            String prev_fid_str = (String) prev_set.get(new_symbol);
                            if (prev_fid_str != null) {     //symbol repeated, carry over
                                String filter_indices_str = prev_fid_str + "," + info.m_combo_row_index;
                                combined_qualifiers.put(new_symbol, filter_indices_str);
                            }
                        }

                    }
                }
            }
            publish("DONE||Done||Done!");
            return true;
        }

        @Override
        protected void process(List<String> list) {
            String[] tokens;
            String op_str = "", title_str = "", message_str = "";
            int count = list.size();
            tokens = list.get(count - 1).split("\\|\\|");
            if (tokens.length > 2) {
                op_str = tokens[0];
                title_str = tokens[1];
                message_str = tokens[2];
                if(op_str.equals("COMBINE_FILTERS"))
                {
                    show_spinner_dialog(title_str, message_str, "combine_filters");
                }else if(op_str.equals("FAIL")){
                    close_spinner_dialog();
                    JOptionPane.showMessageDialog(m_main_frame, message_str);
                }else if(op_str.equals("WARNING")){
                    JOptionPane.showMessageDialog(m_main_frame, message_str);
                }else if(op_str.equals("FORCE_UPDATE")){
                    close_spinner_dialog();
                    open_update_page(message_str);
                }else if(op_str.equals("FORCE_PAY")){
                    close_spinner_dialog();
                    open_payment_page(message_str);
                }else if (op_str.equals("DONE")) {
                    print_debug("Combine Filters DONE called");
                    close_spinner_dialog();
                    update_custom_screener_table();
                }
            }
        }
    }

    public CombineFiltersWorker combine_filters_worker = null;



    class RetrieveTopTrendingWorker extends SwingWorker<Boolean, String> {
        public int m_type = 0;

        RetrieveTopTrendingWorker(int type) {
            m_type = type;
        }

        @Override
        protected Boolean doInBackground() throws Exception {
            String data_url, local_file;
            String status_title = "TOPTRENDING", status_message = "Please Wait", fail_msg = "FAIL||Failed!||Could not retrieve top trending data!";
            boolean fail = false;
            publish(status_title + "||" + status_message + "||" + "Getting Top Trending Stocks...");
            print_debug("IN_PROGRESS||Please wait||Retrieving top trending from server...");
            increment_usage();
            data_url = "http://data-server.example/binary_data/historical_map.dat";
            local_file = m_external_storage_dir + File.separator + "top_trending.dat";
            String[] tokens = download_file(data_url, local_file).split("\\|");
            if (tokens[0].equals("FAIL")) {
                String header = "Failed to get valid response from Stockmark server!";
                if (tokens.length > 1) {
                    header = tokens[1];
                }
                fail_msg = "FAIL||Failed!||" + header;
            }
            if (fail) {
                publish(fail_msg);
            } else {
                publish("DONE_TOPTRENDING" + "||Done||Done!");
            }
            return true;
        }

        @Override
        protected void process(List<String> list) {
            String[] tokens;
            String op_str = "", title_str = "", message_str = "";
            int count = list.size();
            tokens = list.get(count - 1).split("\\|\\|");
            if (tokens.length > 2) {
                op_str = tokens[0];
                title_str = tokens[1];
                message_str = tokens[2];
                if (op_str.equals("TOPTRENDING")) {
                    show_spinner_dialog(title_str, message_str, "top_trending");
                } else if (op_str.equals("IN_PROGRESS")) {
                    update_spinner_dialog(title_str, message_str, "top_trending");
                } else if (op_str.equals("FAIL")) {
                    close_spinner_dialog();
                    JOptionPane.showMessageDialog(m_main_frame, message_str);
                } else if (op_str.equals("DONE_TOPTRENDING")) {
                    print_debug("DONE_TOPTRENDING called: ");
                    close_spinner_dialog();
                    String[] tokens1;
                    if (stock_info_list.size() == 0) {    //only add if empty, add based on type
                        int num_count = 0;
                        //load symbols from file
                        String dat_filename = m_external_storage_dir + File.separator + "top_trending.dat";
                        File top_t_file;
                        BufferedReader br = null;
                        try {
                            top_t_file = new File(dat_filename);
                            br = new BufferedReader(new FileReader(top_t_file));
                            StockInfo new_info = null;
                            String line_in;
                            while ((line_in = br.readLine()) != null) {
                                tokens1 = line_in.split("\\|\\|");
                                if (tokens1.length < 2) {
                                    continue;
                                }
                                String new_symbol = tokens1[0];
                                int count_in = Integer.parseInt(tokens1[1]);
                                if (is_US_symbol(new_symbol) && num_count <= m_toptrending_count) {
                                    if ((m_type == 0 && count_in < 1000) || (m_type == 1 && count_in >= 1000)) {
                                        add_new_info(new_symbol, "");
                                        num_count++;
                                    }
                                    if (num_count > m_toptrending_count) {
                                        break;      //stop once the count limit is passed
                                    }
                                }
                            }
                            br.close();
                            br = null;
                        } catch (Exception e) {
                            if (m_debug_on) {
                                JOptionPane.showMessageDialog(m_main_frame, "File loading error (load sentiment: " + dat_filename + "); " + e);
                            }
                        }
                    }//done adding them
                    m_force_refresh = false;
                    //query quotes
                    list_quote_worker = new ListQuoteWorker();
                    list_quote_worker.execute();
                } else if (op_str.equals("FORCE_UPDATE")) {
                    close_spinner_dialog();
                    open_update_page(message_str);
                } else if (op_str.equals("FORCE_PAY")) {
                    close_spinner_dialog();
                    open_payment_page(message_str);
                }
            }
        }
    }

	
    public static String m_current_sentiment_data_path = "";

    /**
     * Reads a daily sentiment file, one symbol a line: SYMBOL||sentiment||zscore||flow||sent_ma5.
     */
    boolean load_sentiment_file(String path)
    {
	sentiment_list.clear();
	sentiment_map.clear();
	try
	{
	    BufferedReader reader = new BufferedReader(new FileReader(path));
	    String line;
	    while ((line = reader.readLine()) != null)
	    {
		String[] parts = line.split("\\|\\|");
		if (parts.length < 5)
		    continue;
		NewsSentimentInfo info = new NewsSentimentInfo(parts[0], Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Integer.parseInt(parts[3]));
		info.m_sent_ma5 = Float.parseFloat(parts[4]);
		sentiment_list.add(info);
		sentiment_map.put(parts[0].toUpperCase(), info);
	    }
	    reader.close();
	}
	catch (Exception e)
	{
	    // Keep what was read before the error
	}
	m_current_sentiment_data_path = path;
	return sentiment_list.size() > 0;
    }

	class DailySentimentWorker extends SwingWorker<Boolean, String>
	{
	    protected Boolean doInBackground() throws Exception {
	    	
	    	publish("SENTIMENT||" + "Please Wait" + "||" + "Initializing daily sentiment data...");
	    	boolean sentiment_loaded = false;
	    	
    		String ext_data_path = "";    			
			String download_url = "";
			String time_stamp = "";
			
			boolean request_failed = false;
			String error_msg = "FAIL||Failed!||Could not retrieve sentiment data!";
			
			long currentDate = System.currentTimeMillis();
			
    		File current_sentiment_data_file = null;
    		boolean create_new_sentiment_data = false;
    		
			if(!m_force_refresh)
    		{
				current_sentiment_data_file = null;
				
				if(m_current_sentiment_data_path.length() > 0)
				{
	    			
					current_sentiment_data_file = new File(m_current_sentiment_data_path);
					if(current_sentiment_data_file != null && current_sentiment_data_file.isFile())
		    		{
						long data_ms = currentDate - current_sentiment_data_file.lastModified();
						
		        		// cached data older than four hours is treated as outdated
		        		if(data_ms > (4 * 60 * 60 * 1000))
		        			create_new_sentiment_data = true;
						else
						{
							print_debug("IN_PROGRESS||Done||Loading locally cached sentiment data...");
							sentiment_loaded = load_sentiment_file(current_sentiment_data_file.getAbsolutePath());
						}
		    		}
				}
			}
				
				
				if(!sentiment_loaded)
				{
					print_debug("IN_PROGRESS||Please wait||Retrieving current trading date...");
		    		increment_usage();
					
					//checkin from the server
					Locale current = Locale.getDefault();
					String current_language = current.getLanguage();
					
					String server_path = "http://www.chartdata.example/get_data.php?did=desktop|" + m_computer_id + "&ver=" + m_license_type + "&op=daily_sent&a=" + m_activated_flags + "&lang=" + current_language + "&uc=" + m_usage_count;
					
					String result = get_http_response(server_path);
					
					if(result.length() > 0)
					{
						result = result.substring(0, result.length() - 1);
					}
					
					String[] result_parts = result.split("\\|");
					
		    		if(result_parts.length >= 2)
		    		{				    			
		    			
		    			if(result_parts[0].equals("SUCCESS") && is_inside_storage_dir(result_parts[1]))
		    			{
		    				time_stamp = result_parts[1];
		    				ext_data_path = m_external_storage_dir + File.separator + time_stamp;
		    			}
		    			else if(result_parts[0].equals("SUCCESS"))
		    			{
		    				error_msg = "FAIL||Failed!||Failed to retrieve data from server!";
		    				request_failed = true;
		    			}
		    			else
		    			{				    				
		    				error_msg = worker_handle_checkin(result);				    				
		    				request_failed = true;
		    			}
		    			
		    		}
		    		else
		    		{
		    			error_msg = "FAIL||Failed!||Failed to retrieve data from server!";
		    			request_failed = true;
		    		}
		    		
	        		current_sentiment_data_file = new File(ext_data_path);
	        		if(current_sentiment_data_file != null && current_sentiment_data_file.isFile())
		    		{
	        			long file_ms = currentDate - current_sentiment_data_file.lastModified();
		        		if(file_ms > (4 * 60 * 60 * 1000))
		        			create_new_sentiment_data = true;
						else
	        			{
							sentiment_loaded = load_sentiment_file(current_sentiment_data_file.getAbsolutePath());
	        			}
		    		}
				}
        		
			
			if((!sentiment_loaded || m_force_refresh) && time_stamp.length() > 0 && !request_failed)
			{
				print_debug("IN_PROGRESS||Please wait||Downloading sentiment data...");
				increment_usage();
				
    			download_url = m_external_storage_dir + File.separator + time_stamp;
				String server_url = "http://www.chartdata.example/binary_data/news_sentiment/" + time_stamp;

				String download_result = download_file(server_url,download_url);
				
				String[] download_parts = download_result.split("\\|");
				
				if(download_parts[0].equals("FAIL"))
				{
					error_msg = "Failed to get valid response from Chartdata server!";
					
		    		 if(download_parts.length > 1)
		    			 error_msg = download_parts[1];
		    		 
		    		 error_msg = "FAIL||Failed!||" + error_msg;
		    		 request_failed = true;
					 if(download_parts.length > 2)
					 {
						 try     
						 {    
							 m_activated_flags = Integer.parseInt( download_parts[2] );
						 }    
						 catch( Exception ex )     
						 {    

						 }
					 }
				}
				else
				{								
					load_sentiment_file(download_url);
				}
			}
			
			if(request_failed)
			{
				publish(error_msg);
			}
			else
				publish("DONE_SENTIMENT||" + "Done" + "||" + "Done!");
	    	
	    	return true;
	    }
		
		@Override
	    protected void process (List<String> chunks) {

	        // Messages received from the doInBackground() (when invoking the publish() method)

			String chunk_str = chunks.get(chunks.size() - 1);
			
			String[] chunk_list = chunk_str.split("\\|\\|");
			
			if(chunk_list.length > 2)
			{
				String operation = chunk_list[0];
				
				String title = chunk_list[1];
				String info_string  = chunk_list[2];
				
				if(operation.equals("SENTIMENT"))
				{
					show_spinner_dialog(title,info_string,"daily_sentiment");
					
				}
				else if(operation.equals("IN_PROGRESS"))
				{
					update_spinner_dialog(title,info_string,"daily_sentiment");
				}
				else if(operation.equals("FAIL"))
				{
					close_spinner_dialog(); 
					JOptionPane.showMessageDialog(m_main_frame, info_string);
				}
				else if(operation.equals("DONE_SENTIMENT"))
				{
					print_debug("DONE_SENTIMENT called: " + m_sentiment_mode);
					close_spinner_dialog(); 
					
					if(m_sentiment_mode == 0)
					{
						if(stock_info_list.size() == 0)
						{
							int i = 0;
							int ind = 0;
							while(i < sentiment_list.size() && ind < m_sentiment_count)
							{
								NewsSentimentInfo info = sentiment_list.get(i);
								
								 boolean add_to_list = true;
						    	
						    	 if(is_macro_index_symbol(info.m_symbol))
						    		 add_to_list = false;
						    	 
						    	 if(info.m_flow <= 0)
						    		 add_to_list = false;
						    	
						    	 if(add_to_list)
						    	 {
						    		if(is_forex(info.m_symbol) || (m_app_id == 2 && !(info.m_sentiment > 0)))
						    			add_to_list = false;
						    	 }
						    	 
						    	 if(add_to_list)
						    	 {
						    		 add_new_info(info.m_symbol,"");
						    		 ind++;
						    	 }
								
								i++;
							}
						}
						
						//new thread to list price
						m_force_refresh = false;
						list_quote_worker = new ListQuoteWorker();
						list_quote_worker.execute();
					}
					else
					{
						load_sentiment_results_list();
						
						m_screen_results_frame.m_custom_mode = false;
						m_screen_results_frame.setVisible(true);
					}
				}
				else if(operation.equals("FORCE_UPDATE"))
				{					
					close_spinner_dialog(); 					
					open_update_page(info_string);
				}
				else if(operation.equals("FORCE_PAY"))
				{					
					close_spinner_dialog(); 					
					open_payment_page(info_string);
				}
			}
	    }
	}


	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	public RetrieveTopTrendingWorker top_trending_worker = null;

	public static final Color default_window_background_color = new Color(UIManager.getColor ("Panel.background").getRGB());

	
	private static boolean is_inside_storage_dir(String name)
	{
		try
		{
			File base = new File(m_external_storage_dir + File.separator).getCanonicalFile();
			File target = new File(m_external_storage_dir + File.separator + name).getCanonicalFile();
			return target.toPath().startsWith(base.toPath());
		}
		catch(IOException e)
		{
			return false;
		}
	}


    /**
     * Dispatches purely on action command strings. Each button or combo must set the matching
     * command, or its events fall through unhandled.
     */
	class MyActionListener implements ActionListener {

		
		public MyActionListener() {
			
		}


        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("go_button")) {
                process_go_button();
            } else if (e.getActionCommand().equals("refresh_button")) {
                m_force_refresh = true;

                list_quote_worker = new ListQuoteWorker();
                list_quote_worker.execute();

            } else if (e.getActionCommand().equals("symbol_search")) {
                open_symbol_search_window();
            } else if (e.getActionCommand().equals("tradier_button")) {
                if (has_valid_tradier_access_token()) {
                    String ob_texts[] = {"Yes", "No"};
                    int n = JOptionPane.showOptionDialog(m_main_frame,
                            "To place an order, right click on a symbol and select Buy, Sell, or Option chains. Or you can turn off Tradier Access! Do you want to exit Tradier?",
                            "Exit Tradier?",
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.WARNING_MESSAGE,
                            null,
                            ob_texts,
                            ob_texts[1]);
                    // Option 0 is "Yes". Closing the dialog returns -1 and counts as "No".
                    if (n == 0) {
                        ISCharts.this.check_realtime_enabled(false);
                    }
                } else {
                    inform_about_tradier();
                }
            } else if (e.getActionCommand().equals("reset_button")) {
                String ob_texts[] = {"Yes", "No"};
                int n = JOptionPane.showOptionDialog(m_main_frame,
                        "This action will factory reset all settings you have made to the app. Are you sure?",
                        "Reset All?",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        ob_texts,
                        ob_texts[1]);
                if (n == 0) {
                    // Reset first, then persist the defaults, then reload the settings fields so
                    // the UI matches what was saved.
                    factory_reset(true);
                    show_market_index();
                    update_screen_table();
                    saveCache();
                    ISCharts.this.load_settings_fields();
                }
            } else if (e.getActionCommand().equals("IEX_data_button")) {
                if (allow_IEX_data()) {
                    IEX_data_button.setBackground(IEX_enabled_color);
                    IEX_data_button.setText("IEX data enabled");
                    m_market_data_source = 2;
                } else {
                    String ob_texts[] = {"Learn more", "Not now"};
                    int n = JOptionPane.showOptionDialog(m_main_frame,
                            "You need to upgrade to Master Trader package to enable this option!",
                            "Please Upgrade",
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.INFORMATION_MESSAGE,
                            null,
                            ob_texts,
                            ob_texts[0]
                    );
                    if (n == 0) {
                        open_browser("http://www.charts-vendor.example/apps.html#fees_table");
                    }
                }
            } else if (e.getActionCommand().equals("update_market_data_button")) {
                // The IEX button is reset to its default look before branching, so it shows as not
                // enabled whichever source ends up selected.
                IEX_data_button.setBackground(IEX_default_color);
                IEX_data_button.setText("Enable IEX data");
                // Source 0 is the default feed and 2 is IEX, which only the IEX button sets. With
                // source 2 this button only switches back to 0 and downloads nothing, so a second
                // click is needed for a real update.
                if (m_market_data_source == 0) {
                    // updates are limited to once per 24 hours
                    if (((System.currentTimeMillis() - m_update_market_data_timestamp) / (1000)) < 86400) {
                        JOptionPane.showMessageDialog(m_main_frame,
                                "You can only update market data source once every 24 hours. If you are not getting desired market data, please email administrator.");
                    } else if (checkin_fault_tokens()) {
                        download_sandbox_tokens();
                    }
                } else if (m_market_data_source == 2) {
                    m_market_data_source = 0;
                }
            } else if (e.getActionCommand().equals("apply_button")) {
                if (apply_settings()) {
                    saveCache();
                    start_timer();

                    // After saving, an open symbol is redrawn. Otherwise a chart already holding
                    // stock data is reinitialised and shown. Otherwise the user is told how to
                    // open one.
                    if (m_current_index >= 0) {
                        refresh_chart();
                    } else if (ChartFrame.m_stock_info != null) {
                        m_chart_frame.init();
                        m_chart_frame.setVisible(true);
                    } else {
                        JOptionPane.showMessageDialog(m_main_frame, "Settings saved!\nTo open charts, please select a symbol from Portfolio tab.");
                    }
                }
            } else if (e.getActionCommand().equals("prev_day_button")) {
                // Going to the previous day has no lower bound here; each click moves one day
                // further back and forces a fresh screen.
                m_days_offset++;
                ISCharts.this.print_debug("prev day button called: " + m_days_offset);
                m_force_refresh = true;
                screen_worker = new ScreenWorker();
                screen_worker.execute();

            } else if (e.getActionCommand().equals("next_day_button")) {
                // m_days_offset counts days back from the newest data. At or before the newest
                // offset, nothing is decremented and no screen runs, so the offset never passes
                // that limit.
                if (m_days_offset <= get_newest_offset()) {
                    if (is_full_version()) {
                        JOptionPane.showMessageDialog(m_main_frame, "Most recent day data reached!");
                    } else {
                        String ob_texts[] = {"Continue", "Not Now"};
                        int n = JOptionPane.showOptionDialog(m_main_frame,
                                "You need screener package subscription to view the most recent screening results! " + m_days_offset + "\n"
                                + "Continue to licence activation?",
                                "Please Activate",
                                JOptionPane.DEFAULT_OPTION,
                                JOptionPane.WARNING_MESSAGE,
                                null,
                                ob_texts,
                                ob_texts[0]
                        );
                        if (n == 0) {
                            open_payment_page("");
                        }
                    }
                } else {
                    m_days_offset--;
                    m_force_refresh = true;

                    screen_worker = new ScreenWorker();
                    screen_worker.execute();

                }
            } else if (e.getActionCommand().equals("refresh_screener_button")) {
                m_force_refresh = true;
                screen_worker = new ScreenWorker();
                screen_worker.execute();
            } else if (e.getActionCommand().equals("cancel_button_screen")) {
                // cancel(true) asks the SwingWorker to interrupt its thread if it is running. The
                // spinner is closed here since the worker may not get to close it.
                screen_worker.cancel(true);
                close_spinner_dialog();
            } else if (e.getActionCommand().equals("cancel_button_screen_dates")) {
                screen_dates_worker.cancel(true);
                close_spinner_dialog();
            } else if (e.getActionCommand().equals("cancel_button_screen_chart")) {
                m_screen_chart_worker.cancel(true);
                close_spinner_dialog();
            } else if (e.getActionCommand().equals("cancel_button_intraday_scan")) {
                scan_worker.cancel(true);
                close_spinner_dialog();
            } else if (e.getActionCommand().equals("cancel_button_screen_results")) {
                screen_results_worker.cancel(true);
                close_spinner_dialog();
            } else if (e.getActionCommand().equals("cancel_button_screen_data")) {
                screen_data_worker.cancel(true);
                close_spinner_dialog();
            } else if (e.getActionCommand().equals("cancel_button_run_filter")) {
                run_filter_worker.cancel(true);
                close_spinner_dialog();
            } else if (e.getActionCommand().equals("cancel_button_combine_filters")) {
                combine_filters_worker.cancel(true);
                close_spinner_dialog();
            } else if (e.getActionCommand().equals("cancel_button_symbol")) {
                quote_worker.cancel(true);
                // The Go button is re-enabled because a symbol lookup that is cancelled cannot
                // enable it again itself.
                go_button.setEnabled(true);
                symbol_field.requestFocus();
                close_spinner_dialog();
            } else if (e.getActionCommand().equals("cancel_button_list")) {
                list_quote_worker.cancel(true);
                symbol_field.requestFocus();
                close_spinner_dialog();

            } else if (e.getActionCommand().equals("cancel_button_top_trending")) {
                top_trending_worker.cancel(true);
                symbol_field.requestFocus();
                close_spinner_dialog();
            } else if (e.getActionCommand().equals("Remove")) {
                // Deletes every selected row, then rebuilds the table so it reflects the shortened
                // list.
                int[] indices = quote_table.getSelectedRows();
                delete_rows(indices);
                update_quote_table();
            } else if (e.getActionCommand().equals("Buy")) {
                if (has_valid_tradier_access_token()) {
                    // Requires m_current_index to be a valid row of stock_info_list; -1 would make
                    // get throw.
                    StockInfo stock_info = stock_info_list.get(m_current_index);
                    if (is_US_symbol(stock_info.m_symbol)) {
                        // Opens a 100-share market order for the day. The order itself is placed
                        // in the browser, not here.
                        String url_str = "https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=" + stock_info.m_symbol + "&quantity=100&side=buy&type=market&duration=day";
                        open_browser(url_str);
                    } else {
                        JOptionPane.showMessageDialog(m_main_frame, "You can only trade a US stock or options!");
                    }
                } else {
                    inform_about_tradier();
                }
            } else if (e.getActionCommand().equals("Sell")) {
                if (has_valid_tradier_access_token()) {
                    StockInfo stock_info = stock_info_list.get(m_current_index);
                    if (is_US_symbol(stock_info.m_symbol)) {
                        String url_str = "https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=" + stock_info.m_symbol + "&quantity=100&side=sell&type=market&duration=day";
                        open_browser(url_str);
                    } else {
                        JOptionPane.showMessageDialog(m_main_frame, "You can only trade a US stock or options!");
                    }
                } else {
                    inform_about_tradier();
                }
            } else if (e.getActionCommand().equals("Option chains")) {
                // without Tradier access, option chains are limited by activation level and usage count
                if (has_valid_tradier_access_token() || (m_activated_flags >= 2 && m_options_usage_count < 4)) {
                    StockInfo stock_info = stock_info_list.get(m_current_index);
                    if (is_US_symbol(stock_info.m_symbol)) {
                        if (is_option_symbol(stock_info.m_symbol)) {
                            JOptionPane.showMessageDialog(m_main_frame, stock_info.m_symbol + " is already an option!");
                        } else {
                            m_options_usage_count++;
                            m_options_frame.setVisible(true);
                            m_options_frame.populate_expiration_dates(tradierify(stock_info.m_symbol));
                        }
                    } else {
                        JOptionPane.showMessageDialog(m_main_frame, "Only US stocks are supported");
                    }
                } else {
                    inform_about_tradier();
                }
            } else if (e.getActionCommand().equals("Remove Filter")) {
                // A one-element array lets the single selected filter row go through the same
                // deletion routine as multiple rows.
                int[] indices = new int[1];
                indices[0] = m_current_custom_screener_index;
                delete_custom_screener_rows(indices);
            } else if (e.getActionCommand().equals("View Qualifiers")) {
                open_custom_screen(m_current_custom_screener_index);
            } else if (e.getActionCommand().equals("view_results_button")) {
                open_custom_screen(-1);
            } else if (e.getActionCommand().equals("Open Chart")) {
                check_market_data_source();
                refresh_chart();
            } else if (e.getActionCommand().equals("Fundamentals Data")) {
                StockInfo stock_info = stock_info_list.get(m_current_index);
                open_fundamentals(stock_info.m_symbol);
            } else if (e.getActionCommand().equals("Set Alert")) {
                if (m_current_index < 0) {
                    JOptionPane.showMessageDialog(m_main_frame, "Internal error: No symbol selected for alert setting!" + m_current_index);
                } else {
                    StockInfo stock_info = stock_info_list.get(m_current_index);
                    m_set_alert_frame.setVisible(true, stock_info);
                }
            } else if (e.getActionCommand().equals("screen_date_combo")) {
                // Combo events fired while m_loading is true come from code filling the controls,
                // not from the user, and are ignored so they don't start screen updates.
                if (m_loading == false) {
                    update_custom_screener_data();
                }
            } else if (e.getActionCommand().equals("market_combo")) {
                if (m_loading == false) {
                    JComboBox cb = (JComboBox) e.getSource();

                    // the last entry is the watch list
                    if (cb.getSelectedIndex() == 19) {
                        JOptionPane.showMessageDialog(m_main_frame, "Watchlist filtering is only supported in Custom Screener!");
                    } else {
                        // The market index changes only for real markets. Choosing the watch list
                        // entry leaves the previous index in place.
                        m_market_index = cb.getSelectedIndex();
                        String the_date = "";
                        File file = new File(ISCharts.m_current_screen_data_path);
                        if (file != null && file.isFile()) {
                            // The date label is the file name up to its first dot, so "abc.dat"
                            // shows "abc". When the path is not an existing file, the label is set
                            // to an empty string.
                            String[] tokens = file.getName().split("\\.");
                            the_date = tokens[0];
                        }
                        screener_date_label.setText(the_date);
                        update_screen_table();
                    }
                    show_market_index();
                }
            } else if (e.getActionCommand().equals("custom_refresh_button")) {
                m_force_refresh = true;
                update_custom_screener_dates();
            } else if (e.getActionCommand().equals("custom_save_button")) {
                filebrowser.setFileFilter(new CSCFilter());
                filebrowser.setDialogTitle("Save Custom Filter As...");
                filebrowser.setApproveButtonText("Save");
                filebrowser.setCurrentDirectory(new File(m_external_storage_dir));
                int returnVal = filebrowser.showSaveDialog(m_main_frame);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File selected_file = filebrowser.getSelectedFile();
                    if (selected_file != null) {
                        String filepath = selected_file.getAbsolutePath();
                        // The extension check is case-sensitive: "name" becomes "name.csc", and a
                        // name already ending in ".csc" is kept as is.
                        if (!filepath.endsWith(".csc")) {
                            filepath += ".csc";
                        }
                        File file = new File(filepath);
                        saveCSC(file);
                        JOptionPane.showMessageDialog(m_main_frame, "Screener Saved!");
                    }
                }
            } else if (e.getActionCommand().equals("custom_open_button")) {
                filebrowser.setFileFilter(new CSCFilter());
                filebrowser.setDialogTitle("Open Custom Screener");
                filebrowser.setApproveButtonText("Open");
                filebrowser.setCurrentDirectory(new File(m_external_storage_dir));
                int returnVal = filebrowser.showOpenDialog(m_main_frame);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File selected_file = filebrowser.getSelectedFile();
                    if (selected_file != null) {
                        loadCSC(selected_file);
                        // Filters run only when the loaded file produced at least one. Batch mode
                        // reruns the whole list from scratch.
                        if (custom_filter_list.size() > 0) {
                            m_current_filters = new FilterInfo[custom_filter_list.size()];
                            custom_filter_list.toArray(m_current_filters);
                            m_custom_batch_mode = true;
                            run_filter_worker = new RunFilterWorker();
                            run_filter_worker.execute();
                        }
                    }
                }

            } else if (e.getActionCommand().equals("custom_clear_button")) {
                String ob_texts[] = {"Yes", "No"};
                int n = JOptionPane.showOptionDialog(m_main_frame,
                        "Are you sure you want to delete all filters?",
                        "Clear All",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        ob_texts,
                        ob_texts[1]);
                if (n == 0) {
                    // The list is emptied before the combine worker starts, so it recombines with
                    // no filters.
                    custom_filter_list.clear();
                    combine_filters_worker = new CombineFiltersWorker();
                    combine_filters_worker.execute();
                }
            } else if (e.getActionCommand().equals("custom_add_button")) {
                int filter_combo_index = custom_filter_combo.getSelectedIndex();
                CustomFilter custom_filter = (CustomFilter) custom_screener_map.get(filter_combo_index);
                if (custom_filter != null) {
                    int comp_index = operator_combo.getSelectedIndex();
                    FilterInfo filter_info = new FilterInfo(filter_combo_index, comp_index, filter_value_field.getText());

                    custom_filter_list.add(filter_info);

                    // Incremental mode: only the newly added filter is passed to the worker, while
                    // the full list still keeps every filter.
                    m_custom_batch_mode = false;
                    m_current_filters = new FilterInfo[1];
                    m_current_filters[0] = filter_info;
                    run_filter_worker = new RunFilterWorker();
                    run_filter_worker.execute();
                }
            } else if (e.getActionCommand().equals("custom_filter_combo")) {
                if (m_loading == false) {
                    JComboBox cb = (JComboBox) e.getSource();
                    int index = cb.getSelectedIndex();
                    CustomFilter filter_info = (CustomFilter) custom_screener_map.get(index);
                    if (filter_info != null) {
                        // The default operator and value are loaded before the controls are
                        // enabled, so a new filter always starts from the filter's defaults.
                        operator_combo.setSelectedIndex(filter_info.m_default_op);
                        // 999 marks a filter whose operator can be chosen freely
                        if (filter_info.m_allowed_op == 999) {
                            operator_combo.setEnabled(true);
                        } else {
                            operator_combo.setEnabled(false);
                        }
                        filter_value_field.setText(filter_info.m_default_value);
                        filter_value_field.setEnabled(filter_info.m_allowed_op >= 0);
                        custom_add_button.setEnabled(true);
                    } else {
                        custom_add_button.setEnabled(false);
                        operator_combo.setEnabled(false);
                        filter_value_field.setEnabled(false);
                    }
                }
            } else if (e.getActionCommand().equals("market_combo2")) {
                if (m_loading == false) {
                    JComboBox cb = (JComboBox) e.getSource();
                    m_market_index = cb.getSelectedIndex();
                    show_market_index();
                    // Changing the market reruns every current filter in batch mode against the
                    // new market index. An empty list gives an empty array.
                    m_current_filters = new FilterInfo[custom_filter_list.size()];
                    custom_filter_list.toArray(m_current_filters);
                    m_custom_batch_mode = true;
                    run_filter_worker = new RunFilterWorker();
                    run_filter_worker.execute();
                }
            } else if (e.getActionCommand().equals("indicator_MA_combo1")) {
                int index = ((JComboBox) e.getSource()).getSelectedIndex();
                String params = get_default_indicator_MA_params(index);
                indicator_MA_params_field1.setText(params);
            } else if (e.getActionCommand().equals("indicator_MA_combo2")) {
                int index = ((JComboBox) e.getSource()).getSelectedIndex();
                String params = get_default_indicator_MA_params(index);
                indicator_MA_params_field2.setText(params);
            } else if (e.getActionCommand().equals("overlay_combo_1")) {
                int index = ((JComboBox) e.getSource()).getSelectedIndex();
                String params = get_default_overlay_params(index);
                overlay_params_field_array[0].setText(params);
                update_overlay_info_label(index);
            } else if (e.getActionCommand().equals("overlay_combo_2")) {
                int index = ((JComboBox) e.getSource()).getSelectedIndex();
                String params = get_default_overlay_params(index);
                overlay_params_field_array[1].setText(params);
                update_overlay_info_label(index);
            } else if (e.getActionCommand().equals("overlay_combo_3")) {
                int index = ((JComboBox) e.getSource()).getSelectedIndex();
                String params = get_default_overlay_params(index);
                overlay_params_field_array[2].setText(params);
                update_overlay_info_label(index);
            } else if (e.getActionCommand().equals("indicator_combo2")) {
                int index = ((JComboBox) e.getSource()).getSelectedIndex();
                String params = get_default_indicator_params(index);
                indicator_params_field2.setText(params);
                update_indicator_info_label(index);
            } else if (e.getActionCommand().equals("indicator_combo")) {
                int index = ((JComboBox) e.getSource()).getSelectedIndex();
                // An indicator without MA overlay support resets both MA combos to their first
                // entry.
                if (!indicator_supports_MA_overlay(index)) {
                    indicator_MA_combo1.setSelectedIndex(0);
                    indicator_MA_combo2.setSelectedIndex(0);
                }
                String params = get_default_indicator_params(index);
                indicator_params_field.setText(params);
                update_indicator_info_label(index);
            }

        }
	}


	    /**
	     * Same rule as PTFFilter, for ".csc" files.
	     */
    public class CSCFilter extends FileFilter {


        @Override
        public boolean accept(File f) {
            // Directories are accepted so the user can still browse folders in the chooser.
            return (f.getName().toLowerCase().endsWith(".csc") || f.isDirectory());
        }


        @Override
        public String getDescription() {
            return "Custom screener files (*.csc)";
        }
    }



   /**
    * Sets the overlay description for an id. An id that matches no branch leaves the label's
    * previous text in place, because there is no fallback here.
    */
   public void update_overlay_info_label( int id) {

	   // The literal ids 1 and 2 are tested before the predicates, so if a predicate also accepted
	   // one of them, the literal branch would win.
	   if (id==1) {
       	indicator_info_label.setText("A simple moving average is formed by computing the average price of a security over a specific number of periods. Most moving averages are based on closing prices. A 5-day simple moving average is the five day sum of closing prices divided by five. As its name implies, a moving average is an average that moves. Old data is dropped as new data comes available. This causes the average to move along the time scale. Below is an example of a 5-day moving average evolving over three days.");
			   
	   } else if (id==2) {
	       	indicator_info_label.setText("Exponential moving averages reduce the lag by applying more weight to recent prices. The weighting applied to the most recent price depends on the number of periods in the moving average. ");
			   
	   } else if (is_donchian_channel( id )) {
	       	indicator_info_label.setText("Created by and named after Richard Donchian, the Donchian Channel is a prominent moving average indicator that tracks a security's highest highs and lowest lows over a set period of time. The price channel is established with two outer bands that are plotted equal to the highest high and lowest low over a set time interval. The first parameter is time period for upper band, and second parameter is period for lower band.");
			   
	   } else if (is_SuperTrend( id )) {
	       	indicator_info_label.setText("The SuperTrend Indicator is an excellent way to identify the existing marketplace trend. The indicator displays an obvious distinction between uptrends and downtrends. When the indicator is usually smooth and flipping from above to below it demonstrates there is absolutely no trend currently. The SuperTrend indicator is calculated utilizing the ATR to offset the indicator from the common price. When the price touches the SuperTrend collection it turns to the other direction. One of the advantages of the SuperTrend is definitely that it just moves in direction of the trend. The first parameter is ATR period, and second parameter is multiplier.");
			   
	   } else if (is_bollinger_band( id )) {
	       	indicator_info_label.setText("Developed by John Bollinger, Bollinger Bands are volatility bands placed above and below a moving average. Volatility is based on the standard deviation, which changes as volatility increases and decreases. The bands automatically widen when volatility increases and narrow when volatility decreases. This dynamic nature of Bollinger Bands also means they can be used on different securities with the standard settings.");

	   } else if (is_keltner_band( id )) {
	       	indicator_info_label.setText("Keltner Channels are volatility-based envelopes set above and below an exponential moving average. This indicator is similar to Bollinger Bands, which use the standard deviation to set the bands. Instead of using the standard deviation, Keltner Channels use the Average True Range (ATR) to set channel distance. Parameters are (EMA period, multiplier usually 2, ATR period)");
			   
	   } else if (is_parabolic_SAR( id )) {
	       	indicator_info_label.setText("Developed by Welles Wilder, the Parabolic SAR refers to a price-and-time-based trading system. Wilder called this the “Parabolic Time/Price System.” SAR stands for “stop and reverse,” which is the actual indicator used in the system. SAR trails price as the trend extends over time. The indicator is below prices when prices are rising and above prices when prices are falling. In this regard, the indicator stops and reverses when the price trend reverses and breaks above or below the indicator.");
			   
	   } else if (is_McGinley_Dynamic( id )) {
	       	indicator_info_label.setText("A little known technical indicator developed by John McGinley in 1990. The indicator attempts to solve a problem inherent in moving averages which use fixed time lengths (ie. a 10 or 21 period moving averages), a problem that causes those moving averages to be outrun in fast markets.");
			   
	   } else if (is_ichimoku_cloud( id ) || is_full_ichimoku( id )) {
	       	indicator_info_label.setText("The Ichimoku Cloud, also known as Ichimoku Kinko Hyo, is a versatile indicator that defines support and resistance, identifies trend direction, gauges momentum and provides trading signals. Ichimoku Kinko Hyo translates into “one look equilibrium chart”. With one look, chartists can identify the trend and look for potential signals within that trend. The indicator was developed by Goichi Hosoda, a journalist, and published in his 1969 book. Even though the Ichimoku Cloud may seem complicated when viewed on the price chart, it is really a straight forward indicator that is very usable. The parameters are (Tenkan-sen period, Kijun-sen period / forward shift, Senkou Span B)");
			   
	   }  
   }

   
   /**
    * Branches are tried in order and the first matching predicate sets the text. Any id no
    * predicate accepts gets the fallback message.
    */
   public void update_indicator_info_label(int id) {
	   
	   if (is_RSI_indicator( id )) {
	       	indicator_info_label.setText("A technical momentum indicator that compares the magnitude of recent gains to recent losses in an attempt to determine overbought and oversold conditions. Three parameters are (lookback,oversold,overbought). Typical lookback period is 14, and 30 is the oversold line, and 70 is the overbought line.");
			   
	   } else if (is_breakout_indicator( id )) {
	       	indicator_info_label.setText("Breakout ratio is the ratio of number of stocks breaking out its resistance trendline vs breaching support trendlines. This historical data is gathered since 2009 with Chartova's patent pending chart pattern engine. Since it is a broad measure of underlying market strength, it has been observed that breakout ratio can be an early indicator of overall market direction change.");
			   
	   } else if (is_MACD_indicator( id )) {
	       	indicator_info_label.setText("A trend-following momentum indicator that shows the relationship between two moving averages of prices. The MACD is calculated by subtracting the 26-day exponential moving average (EMA) from the 12-day EMA. A nine-day EMA of the MACD, called the \"signal line\", is then plotted on top of the MACD, functioning as a trigger for buy and sell signals.");
			   
	   } else if (is_Aroon_indicator( id )) {
	       	indicator_info_label.setText("The Aroon indicators measure the number of periods since price recorded an x-day high or low. There are two separate indicators: Aroon-Up and Aroon-Down. A 25-day Aroon-Up measures the number of days since a 25-day high. A 25-day Aroon-Down measures the number of days since a 25-day low. It is desgined to determine whether a stock is trending or not and how strong the trend is.");
			   
	   } else if (is_ADX_indicator( id )) {
	       	indicator_info_label.setText("The Average Directional Index (ADX), Minus Directional Indicator (-DI) and Plus Directional Indicator (+DI) represent a group of directional movement indicators that form a trading system developed by Welles Wilder. ADX is designed to measure the trend strength without regard to trend direction.");
			   
	   } else if (is_full_stochastic_indicator( id )) {
	       	indicator_info_label.setText("The Stochastic Oscillator is a momentum indicator that shows the location of the close relative to the high-low range over a set number of periods. %K (fast %K) line is defined over the first parameter lookback period, as (Current Close - Lowest Low)/(Highest High - Lowest Low) * 100. Second parameter is the SMA of %K, which smoothed %K, used in Full Stochastic. %D uses the 3rd parameter to calculate the SMA of smoothed %K. Signals can be triggered as %D crosses %K. Traditional settings use 80 as the overbought threshold and 20 as the oversold threshold. These levels can be adjusted to suit analytical needs and security characteristics. Readings above 80 for the 20-day Stochastic Oscillator would indicate that the underlying security was trading near the top of its 20-day high-low range. Readings below 20 occur when a security is trading at the low end of its high-low range.  Parameters are (lookback period for %K, smoothing factor for %K, SMA period for %D). Slow Stochastic is a specialized version with the second parameter set to 3.");
			   
	   } else if (is_slow_stochastic_indicator( id )) {
	       	indicator_info_label.setText("The Slow Stochastic is a specialized version of Full Stochastic with the second parameter set to 3.");
			   
	   } else if (is_fast_stochastic_indicator( id )) {
	       	indicator_info_label.setText("The Fast Stochastic is a unsmoothed version of Full Stochastic with %K appears rather choppy.");
			   
	   } else if (is_sentiment_indicator( id )) {
	       	indicator_info_label.setText("The news sentiment indicator displays a line for daily news sentiment, together with a moving average (default 5) bar chart. When the sentiment trend is positive the moving average moves above zero and the bar turns green, red for negative.");
			   
	   } else if (is_macro_sentiment_indicator( id )) {
	       	indicator_info_label.setText("Similar to news sentiment, but applies to broad market. When viewed with individual stocks, it can be used to show correlation or lack of to the overall market.");
			   
	   } else if (is_demark_indicator( id )) {
	       	indicator_info_label.setText("Derived from DeMark (TD Sequential Indicator), Trend reversal indicator predicts when a trend is over-extended and correction or reversal is about to happen. It uses exhaustion points by sequentially counting number of trending days to pinpoint market tops and bottoms. Also known as 9, 13 count indicator, it is famed for its reliability and exclusivity.");
			   
	   } else if (is_ATR_indicator( id )) {
	       	indicator_info_label.setText("Average True Range (ATR) is an indicator that measures volatility. Traditional volatility formula based only on the high-low range would fail to capture volatility from gap or limit moves. ATR captures this missing volatility. ATR = 14 day SMA of TR. Where TR is the maximum of Current High less the current Low or Current High less the previous Close or Current Low less the previous Close.");
			   
	   } else if (is_OBV_indicator( id )) {
	       	indicator_info_label.setText("On Balance Volume (OBV) measures buying and selling pressure as a cumulative indicator that adds volume on up days and subtracts volume on down days. OBV line is simply a running total of positive and negative volume. A period's volume is positive when the close is above the prior close. A period's volume is negative when the close is below the prior close.  Chartists can look for divergences between OBV and price to predict price movements or use OBV to confirm price trends.");
			   
	   } else if (is_ADL_indicator( id )) {
	       	indicator_info_label.setText("Developed by Marc Chaikin, the Accumulation Distribution Line is a volume-based indicator designed to measure the cumulative flow of money into and out of a security. Accumulation Distribution Line is a running total of each period's Money Flow Volume. First, a multiplier is calculated based on the relationship of the close to the high-low range. Second, the Money Flow Multiplier is multiplied by the period's volume to come up with a Money Flow Volume. A running total of the Money Flow Volume forms the Accumulation Distribution Line. Chartists can use this indicator to affirm a security's underlying trend or anticipate reversals when the indicator diverges from the security price.");
			   
	   } else if (is_MFI_indicator( id )) {
	       	indicator_info_label.setText("Also known as volume-weighted RSI, The Money Flow Index (MFI) is an oscillator that uses both price and volume to measure buying and selling pressure. MFI starts with the typical price for each period. Money flow is positive when the typical price rises (buying pressure) and negative when the typical price declines (selling pressure). A ratio of positive and negative money flow is then plugged into an RSI formula to create an oscillator that moves between zero and one hundred. As a momentum oscillator tied to volume, the Money Flow Index (MFI) is best suited to identify reversals and price extremes with a variety of signals.");
			   
	   } else if (is_Ultimate_indicator( id )) {
	       	indicator_info_label.setText("The Ultimate Oscillator is a momentum oscillator designed to capture momentum across three different time frames. The multiple time frame objective seeks to avoid the pitfalls of other oscillators. Many momentum oscillators surge at the beginning of a strong advance and then form bearish divergence as the advance continues. This is because they are stuck with one time frame. The Ultimate Oscillator attempts to correct this fault by incorporating longer time frames into the basic formula. Williams identified a buy signal a based on a bullish divergence and a sell signal based on a bearish divergence.");
			   
	   } else if (is_Chaikin_indicator( id )) {
	       	indicator_info_label.setText("The Chaikin Oscillator measures the momentum of the Accumulation Distribution Line using the MACD formula. This makes it an indicator of an indicator. The Chaikin Oscillator is the difference between the 3-day EMA of the Accumulation Distribution Line and the 10-day EMA of the Accumulation Distribution Line. Like other momentum indicators, this indicator is designed to anticipate directional changes in the Accumulation Distribution Line by measuring the momentum behind the movements. A momentum change is the first step to a trend change. Anticipating trend changes in the Accumulation Distribution Line can help chartists anticipate trend changes in the underlying security. The Chaikin Oscillator generates signals with crosses above/below the zero line or with bullish/bearish divergences.");
			   
	   } else if (is_CCI_indicator( id )) {
	       	indicator_info_label.setText("The Commodity Channel Index (CCI) is a versatile indicator that can be used to identify a new trend or warn of extreme conditions. CCI measures the current price level relative to an average price level over a given period of time. CCI is relatively high when prices are far above their average. CCI is relatively low when prices are far below their average. In this manner, CCI can be used to identify overbought and oversold levels.");
			   
	   } else if (is_Price_Relative_indicator( id )) {
	       	indicator_info_label.setText("The Price Relative, or sometimes called Relative Strength indicator (not to be confused with RSI) compares the performance of one security to another with a ratio chart. Often, the Price Relative indicator is used to compare the performance of a stock against a benchmark index, such as the SP500 (^GSPC). The parameter is the stock symbol you want to compare your current stock symbol to.");
			   
	   } else if (is_MACD_Histogram_indicator( id )) {
	       	indicator_info_label.setText("Same as MACD, but with signal lines removed. Histogram takes the full scale of the indicator window.");
			   
	   } else if (is_WilliamR_indicator( id )) {
	       	indicator_info_label.setText("Developed by Larry Williams, Williams %R is a momentum indicator that is the inverse of the Fast Stochastic Oscillator. Also referred to as %R, Williams %R reflects the level of the close relative to the highest high for the look-back period. In contrast, the Stochastic Oscillator reflects the level of the close relative to the lowest low. %R corrects for the inversion by multiplying the raw value by -100. As a result, the Fast Stochastic Oscillator and Williams %R produce the exact same lines, only the scaling is different. Williams %R oscillates from 0 to -100. Readings from 0 to -20 are considered overbought. Readings from -80 to -100 are considered oversold. Unsurprisingly, signals derived from the Stochastic Oscillator are also applicable to Williams %R.");
			   
	   } else if (is_PPO_indicator( id )) {
	       	indicator_info_label.setText("The Percentage Price Oscillator (PPO) is a momentum oscillator that measures the difference between two moving averages as a percentage of the larger moving average. As with its cousin, MACD, the Percentage Price Oscillator is shown with a signal line, a histogram and a centerline. Signals are generated with signal line crossovers, centerline crossovers and divergences. Because these signals are no different than those associated with MACD, this article will focus on a few differences between the two.");
			   
	   } else if (is_Bollinger_Bandwidth_indicator( id )) {
	       	indicator_info_label.setText("Bollinger BandWidth measures the percentage difference between the upper band and the lower band. BandWidth decreases as Bollinger Bands narrow and increases as Bollinger Bands widen. Because Bollinger Bands are based on the standard deviation, falling BandWidth reflects decreasing volatility and rising BandWidth reflects increasing volatility. The first parameter is moving average period of middle band, and 2nd parameter is the number of standard deviations for upper and lower bands.");
			   
	   } else {
	       	indicator_info_label.setText("Explanation not avilable");
	   }
	   
   } 


   /**
    * Shows the Tradier sign-in offer. Only "Yes" and "Learn More" act; "No" or closing the dialog
    * leaves every field unchanged.
    */
   public void inform_about_tradier() {
	   String message=s_tradier_enable_msg;
       String[] options = {"Yes", "No", "Learn More"};

       // With DEFAULT_OPTION and a custom options array, the return value is the index of the
       // chosen button: 0 for "Yes", 1 for "No", 2 for "Learn More", and CLOSED_OPTION (-1) if the
       // window is closed.
       int ret = JOptionPane.showOptionDialog(
       		m_main_frame, 
       		message, 
       		"Enable Tradier?", 
       		JOptionPane.DEFAULT_OPTION, 
    		JOptionPane.INFORMATION_MESSAGE, 
    		null, 
    		options, 
    		options[0]);

       // YES_OPTION equals 0, so this matches the first entry in options. Reordering the array
       // changes which button triggers authorization.
       if (ret==JOptionPane.YES_OPTION) {
    	   
           //redirect to tradier authorization screen
           m_tradier_access_token_pending_update = true;
    	   // The computer id goes in the state parameter, and the client id is the stored key
    	   // after it passes through decode_string.
    	   open_browser("https://production-api.tradier.com/v1/oauth/authorize?client_id=" 
    			   				+ decode_string(m_tradier_consumer_key_x) + "&scope=read,market,trade&state="+ m_computer_id);
       } else if (ret==JOptionPane.CANCEL_OPTION) {
    	   open_browser(s_about_tradier_url);
       }
   }


   /**
    * Builds the dialog on the first call and reuses it afterwards. Later calls only replace the
    * message text, so the title from the first call stays; the Cancel command follows each call's id.
    */
   public void show_spinner_dialog(String frmTitle, String dialog_msg, String chartwin_id) {
   	   if (spinner_dlg==null) {
    	   // The dialog is modal, so the setVisible(true) at the end blocks the caller until the
    	   // dialog is hidden, for example by close_spinner_dialog or the Cancel handler.
    	   spinner_dlg = new JDialog(m_main_frame, frmTitle, true);
    	   
    	   JButton cancel_button = new JButton("Cancel");
    	   spinner_cancel_button = cancel_button;
    	   // The file name is resolved against the working directory. If the file is missing, no
    	   // exception is thrown and the label shows only text.
    	   ImageIcon icon = new ImageIcon("ajax-loader.gif");

    	   // Lay out the labels in a panel.
    	   JPanel labelPane = new JPanel();
    	   labelPane.setLayout(new BoxLayout(labelPane, BoxLayout.Y_AXIS));
    	   spinner_msg_label = new JLabel(dialog_msg, icon, JLabel.CENTER);
    	   spinner_msg_label.setAlignmentX(Component.CENTER_ALIGNMENT);
    	   labelPane.add(spinner_msg_label);
    	   // Leaves a fixed 10-pixel vertical gap between the message and the button.
    	   labelPane.add(Box.createRigidArea(new Dimension(5,10)));
    	   cancel_button.setAlignmentX(Component.CENTER_ALIGNMENT);
    	   labelPane.add(cancel_button);

           cancel_button.addActionListener(new MyActionListener());

    	   spinner_dlg.add(labelPane);
    	   // With the X button disabled, the dialog can only go away through the Cancel button or
    	   // by being hidden in code.
    	   spinner_dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE); // to disable X button
       } else {
           spinner_msg_label.setText(dialog_msg);
       }
       // The job id is appended to the command, for example "cancel_button_list", so the listener
       // cancels the worker whose spinner is showing.
       spinner_cancel_button.setActionCommand("cancel_button_"+chartwin_id);
       // Packs again on every call so the dialog resizes to fit a longer or shorter message.
       spinner_dlg.pack();	   spinner_dlg.setLocationRelativeTo(m_main_frame);
	   // Logged before setVisible, because on a modal dialog that call does not return until the
	   // dialog is hidden.
	   print_debug("Setting spinner visible");
	   spinner_dlg.setVisible(true); 
   }


   /**
    * Unlike show_spinner_dialog, this also replaces the title when the dialog already exists.
    */
   public void update_spinner_dialog(String frmTitle, String dialog_msg, String chartwin_id) {
	   if (spinner_dlg==null || spinner_msg_label==null) {
		   show_spinner_dialog(frmTitle,dialog_msg, chartwin_id);
		   return;
	   } else {
		   spinner_dlg.setTitle(frmTitle);
		   spinner_msg_label.setText(dialog_msg);
		   spinner_cancel_button.setActionCommand("cancel_button_"+chartwin_id);
	   }
	   spinner_dlg.pack();	   spinner_dlg.setLocationRelativeTo(m_main_frame);
	   spinner_dlg.setVisible(true);
   }


   /**
    * Hides the dialog without disposing it, so the next show or update reuses the same dialog and
    * label.
    */
   public void close_spinner_dialog() {
	   if (spinner_dlg!=null) {
		   spinner_dlg.setVisible(false);
	   }
   }

   
   /**
	* @brief Returns the double value from a combo box index.
	*/
   public double get_val_from_combo_index(ActionEvent event, double[] val_arr) {
       // val_arr must be ordered like the combo items. An index of -1 (nothing selected) or one
       // past the array's end throws ArrayIndexOutOfBoundsException.
       double val = 0;
	   // The event source must be a JComboBox, or the cast throws ClassCastException.
	   @SuppressWarnings("unchecked")
	   JComboBox<String> cb_inner = (JComboBox<String>)event.getSource();
       int val_idx = cb_inner.getSelectedIndex();
       val = val_arr[val_idx];
       return val;
   }


   /**
	* @brief Returns the string of the list at the combo box's selected index.
	*/
   public String get_str_val_from_combo(JComboBox<?> cb, String[] val_list) {
       // No bounds check: a selected index of -1 or one beyond val_list throws
       // ArrayIndexOutOfBoundsException.
       int val_idx = cb.getSelectedIndex();
       String item_str = "";
       
       item_str = val_list[val_idx];
       
       return item_str;
   }


   
   /**
	* @brief Returns the string value from a combo box index.
	*/
   public String get_str_val_from_combo_index(ActionEvent event, String[] val_list) {
       int val_idx;
       String item_str = "";
	   @SuppressWarnings("unchecked")
	   JComboBox<String> cb_inner = (JComboBox<String>)event.getSource();
       val_idx = cb_inner.getSelectedIndex();
       // An out-of-range index returns "" and makes the box editable. An index of -1 from typed
       // text is one case; with a 3-entry list, index 3 is another. A valid index locks the box
       // back to list choices.
       if (val_idx < val_list.length && val_idx >= 0) {
    	   cb_inner.setEditable(false);
           item_str = val_list[val_idx];
       } else {
    	   cb_inner.setEditable(true);
       }
       
       return item_str;
   }


	/**
	 * Uses Java's double syntax, so "NaN", "Infinity", "1e3", "2d" and values with surrounding
	 * spaces count as numbers. A null argument throws NullPointerException, which is not caught
	 * here.
	 */
	public boolean isANumber(String strValue) {
		try {
			new Double(strValue);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}


	/**
	 * Any unparseable text yields 0, which callers cannot tell apart from a real "0". Null throws
	 * NullPointerException rather than returning 0.
	 */
	public double myParseDouble(String strval) {
		double output_val = 0;
		try {
			output_val = new Double(strval).doubleValue();
		} catch (NumberFormatException e) {
			output_val = 0;
		}
		return output_val;
	}


	/**
	 * Null, text with spaces, decimals such as "1.5", and values outside the int range such as
	 * "3000000000" all yield 0. A leading "+" is accepted.
	 */
	public int myParseInt(String strval) {
		int output_val = 0;
		try {
			output_val = new Integer(strval).intValue();
		} catch (NumberFormatException e) {
			output_val = 0;
		}
		return output_val;
	}

	  
	    /**
	     * Directories are always accepted so the chooser can still navigate into folders. The
	     * extension match ignores case, so "A.PTF" is listed.
	     */
	    public class PTFFilter extends FileFilter {

		@Override
		public boolean accept(File file)
		{
			// Directories are accepted so the chooser can still navigate into folders.
			return file.getName().toLowerCase().endsWith(".ptf") || file.isDirectory();
		}


		@Override
		public String getDescription()
		{
			return "Portfolio files (*.ptf)";
		}
	    }


	    /**
	     * Same rule as PTFFilter, for ".cvs" files.
	     */
	    public class CVSFilter extends FileFilter {
	        public boolean accept(File f) {
	        	return f.getName().toLowerCase().endsWith(".cvs") || f.isDirectory();
	        }
	        public String getDescription() {
	        	return ("CVS files (*.cvs)");
	        }
	    }

	
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////	
	private void createGUI()
	{
	    JFrame.setDefaultLookAndFeelDecorated(false);

		// Zero width and height are replaced when pack() sizes the frame to its content.
		m_main_frame.setBounds(10, 10, 0, 0);

	    // Closing is left to the frame's own WindowListener registered below; without that
	    // listener the close button does nothing.
	    m_main_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	    
		m_main_frame.setJMenuBar(menuBar);		

		menuBar.add(fileMenu);
		fileMenu.setMnemonic(KeyEvent.VK_F);
		
		fileMenu.add(newMenuItem);
		newMenuItem.setMnemonic(KeyEvent.VK_N);
		
		fileMenu.add(openMenuItem);
		openMenuItem.setMnemonic(KeyEvent.VK_O);
		
		fileMenu.add(importMenuItem);
		importMenuItem.setMnemonic(KeyEvent.VK_I);

		fileMenu.add(saveMenuItem);
		saveMenuItem.setMnemonic(KeyEvent.VK_S);
		
		fileMenu.add(saveAsMenuItem);
		saveAsMenuItem.setMnemonic(KeyEvent.VK_A);
		
		fileMenu.addSeparator();
		
		fileMenu.add(restoreMenuItem);
		restoreMenuItem.setMnemonic(KeyEvent.VK_R);
		
		fileMenu.addSeparator();

		fileMenu.add(logoutMenuItem);
		logoutMenuItem.setMnemonic(KeyEvent.VK_L);

		fileMenu.add(exitMenuItem);
		exitMenuItem.setMnemonic(KeyEvent.VK_X);

		//////////////////////////////////////////////////
		if(m_app_id == 1)
		{
			menuBar.add(toolsMenu);
			toolsMenu.setMnemonic(KeyEvent.VK_T);

			toolsMenu.add(clearCacheMenuItem);
			clearCacheMenuItem.setMnemonic(KeyEvent.VK_C);
		} 		
		
		//////////////////////////////////////////////////
		menuBar.add(helpMenu);
		helpMenu.setMnemonic(KeyEvent.VK_H);

		helpMenu.add(instructionsMenuItem);
		instructionsMenuItem.setMnemonic(KeyEvent.VK_I);

		helpMenu.add(paymentMenuItem);
		paymentMenuItem.setMnemonic(KeyEvent.VK_P);

		helpMenu.addSeparator();
		helpMenu.add(aboutMenuItem);
		aboutMenuItem.setMnemonic(KeyEvent.VK_A);
			
		///////////////////////////////////////////
		m_popup_menu.add(removeMenuItem);
		m_popup_menu.add(fundamentalsMenuItem);
		m_popup_menu.add(chartMenuItem);
		m_popup_menu.add(setAlertMenuItem);
		m_popup_menu.add(buyMenuItem);
		m_popup_menu.add(sellMenuItem);
		m_popup_menu.add(optionsMenuItem);
		
		buyMenuItem.addActionListener(new MyActionListener());
		sellMenuItem.addActionListener(new MyActionListener());
		optionsMenuItem.addActionListener(new MyActionListener());
		
		removeMenuItem.addActionListener(new MyActionListener());
		chartMenuItem.addActionListener(new MyActionListener());
		fundamentalsMenuItem.addActionListener(new MyActionListener());
		setAlertMenuItem.addActionListener(new MyActionListener());
		
		///////////////////////////////////////////
		m_custom_popup_menu.add(removeFilterMenuItem);
		m_custom_popup_menu.add(viewQualifiersMenuItem);
		
		removeFilterMenuItem.addActionListener(new MyActionListener());
		viewQualifiersMenuItem.addActionListener(new MyActionListener());
		
		//////////////////
		factory_reset(false);
		
		loadCache();
		
		start_timer();
		
		//////////////////
		Font default_font = UIManager.getFont("Label.font");

		// Sizes are taken from m_system_font_size as it stands after loadCache; with 12 the fonts
		// are 12, 16 and 11 points.
		m_system_font = default_font.deriveFont(default_font.getStyle(), m_system_font_size);
		
		m_larger_font = default_font.deriveFont(default_font.getStyle(), m_system_font_size + 4);

		m_smaller_font = default_font.deriveFont(default_font.getStyle(), m_system_font_size - 1);

		// The Windows text field UI exists only on Windows JDKs; elsewhere the entry would break every text field.
		try {
			Class.forName("com.sun.java.swing.plaf.windows.WindowsTextFieldUI");
			javax.swing.UIManager.put("TextFieldUI", "com.sun.java.swing.plaf.windows.WindowsTextFieldUI");
		} catch (ClassNotFoundException e) {
			// Keep the look and feel's own text field UI
		}
 		
		// UIManager defaults only reach components whose UI is installed afterwards, which is why
		// this runs before the init_*_tab calls.
		UIManager.put("Label.font", m_system_font);

		UIManager.put("Panel.font", m_system_font);		
		UIManager.put("TextArea.font", m_system_font);
		UIManager.put("ComboBox.font", m_system_font);
		UIManager.put("TextField.font", m_system_font);
		UIManager.put("TabbedPane.font", m_system_font);
		UIManager.put("TitledBorder.font", m_system_font);
		UIManager.put("CheckBox.font", m_system_font);
		UIManager.put("Menu.font", m_system_font);
			
		///////////////////////////////////////////
		if(m_proxy_host.length() > 0)
		{
			System.setProperty("http.proxyHost", m_proxy_host);
			System.setProperty("http.proxyPort", "" + m_proxy_port);
		}
		
		///////////////////////////////////////////
		m_CTRL_FRAME_TITLE = m_app_name + " by " + m_author_name;
		
		init_portfolio_tab();
		
		init_screeners_tab();
		
		init_custom_screeners_tab();
		
		init_settings_tab();
		
		m_main_frame.addWindowListener(m_main_frame);		
		
		m_tabbedPane.addTab("Portfolio", ISCharts.m_tab_portfolio);
		m_tabbedPane.addTab("Screeners", ISCharts.m_tab_screeners);		
		m_tabbedPane.addTab("Custom Screeners", ISCharts.m_tab_custom_screeners);
		
		m_tabbedPane.addTab("Settings", ISCharts.m_tab_settings);
		
		m_tabbedPane.addChangeListener(new ChangeListener()
		{			
			public void stateChanged(ChangeEvent event)
			{
				// These indexes follow the addTab order above (0 Portfolio, 1 Screeners, 2 Custom
				// Screeners, 3 Settings); reordering the tabs changes which update runs. Settings
				// triggers nothing.
				if(m_tabbedPane.getSelectedIndex() == 1)
				{
					update_screeners();
				}
				else if(m_tabbedPane.getSelectedIndex() == 2)
				{
					m_force_refresh = false;
				
					update_custom_screener_dates();
				}
				else if(m_tabbedPane.getSelectedIndex() == 0)
				{
					update_quotes();
				}
			}
		});
		
		m_tabbedPane.setFont(m_smaller_font);
		
		m_main_frame.setContentPane(m_tabbedPane);
		
		if(m_usage_count < 4000)
		{
		}
		
		load_settings_fields();
		
		print_debug("activation_flags: " + m_activated_flags);
		
		// The icon is looked up next to this class; if it is not found, getResource returns null
		// and building the icon fails here.
		m_main_frame.setIconImage(new ImageIcon(this.getClass().getResource(m_icon_name)).getImage());
		
		m_main_frame.pack();
		
		// The frame is shown before the activation check and the welcome dialog so they have a
		// visible parent.
		m_main_frame.setVisible(true);
		
		checkActivation();		
		
		symbol_field.requestFocus();
				
		// An empty portfolio offers to load top trending stocks or a sample portfolio
		if(stock_info_list.size() > 0)
		{
			update_quotes();
		}
		else
		{
			String welcome_msg = "Your portfolio is empty.\nWould you like to load top trending stocks, sample portfolio or create your own?";
			String[] options = new String[3];
			
			options[0] = "Top Trending";
			options[1] = "Sample Portfolio";
			options[2] = "Create New";
			
			int response = JOptionPane.showOptionDialog(m_main_frame, 
		                    welcome_msg,
							"Welcome!",
		                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
		                    null, options, options[0]);
			
			// Closing the dialog returns -1 and, like Create New, loads nothing. The worker
			// argument matches the chosen option index.
			switch (response)
			{
				case 0:				
					m_force_refresh = false;
					
					top_trending_worker = new RetrieveTopTrendingWorker(0);
	
					top_trending_worker.execute();						
				
					break;
				case 1:
					m_force_refresh = false;
				
					top_trending_worker = new RetrieveTopTrendingWorker(1);
	
					top_trending_worker.execute();						
			
					break;
				case 2:					
				default:
					break;		
			}
		}
	}

	
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	private void checkActivation()
	{
	}

	
	protected void update_quotes()
	{
		long td = System.currentTimeMillis() - m_quote_timestamp;
		print_debug("time diff: " + td);
		
		// Quotes are refreshed at most every ten minutes
		if(td > 600000)
		{
			m_force_refresh = false;

			list_quote_worker = new ListQuoteWorker();

			list_quote_worker.execute();									
		}
									
		// Fired on every call so the table redraws from cached rows even when no fetch starts.
		quote_table_model.fireTableDataChanged();			
	}

	
	protected void update_screeners()
	{
		// 3600000 ms is one hour. Inside that window the saved screen file is reused instead of
		// fetching.
		if((System.currentTimeMillis() - m_screener_timestamp) > 3600000)
		{
			m_force_refresh = false;

			screen_worker = new ScreenWorker();

			screen_worker.execute();									
		}
		else
		{
			File current_file = new File(m_current_screen_data_path);
			
			if(current_file.exists())
			{
				load_screen_file(m_current_screen_data_path);

				String message = "";
			
				String filename = current_file.getName();

				// The label shows the file name up to its first dot, e.g. "name.dat" gives "name".
				String date_str = filename.split("\\.")[0];
			
				screener_date_label.setText(date_str);

				update_screen_table();
			}
			else
			{
				// With no saved file, a fetch is forced for the newest offset even inside the
				// hour.
				m_force_refresh = true;
				
				m_days_offset = get_newest_offset();

				screen_worker = new ScreenWorker();

				screen_worker.execute();									
			}		
		}		
	}

	
	protected void update_custom_screener_data()
	{
		// && binds tighter than ||, so the gate reads (test_activated_flag(16) fails and the app
		// id is not 2) or (app id 2 and m_activated_flags below 4). App id 2 compares the whole
		// flags value, not flag 16.
		if(test_activated_flag(16) == false && m_app_id != 2 || (m_app_id == 2 && m_activated_flags < 4))
		{
			String err_message = "You need Screeners Package subscription to use this feature! Please support!";
			
			if(m_app_id == 2)
			{
				err_message = "You need pro-version subscription. Please support!";
			}

			open_payment_page(err_message);
		
			return;
		}
		
		screen_data_worker = new ScreenDataWorker();

		screen_data_worker.execute();									
	}

	
	/**
	 * Uses the same gate and messages as update_custom_screener_data; change both together so data
	 * and dates never disagree on access.
	 */
	protected void update_custom_screener_dates()
	{
		if(test_activated_flag(16) == false && m_app_id != 2 || (m_app_id == 2 && m_activated_flags < 4))
		{
			String err_message = "You need Screeners Package subscription to use this feature! Please support!";
			
			if(m_app_id == 2)
			{
				err_message = "You need pro-version subscription. Please support!";
			}

			open_payment_page(err_message);
		
			return;
		}
		
		screen_dates_worker = new ScreenDatesWorker();

		screen_dates_worker.execute();									
	}

	
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	public String getMacAddress()
	{
		String MAC_address = "CN-";

		try
		{
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			
			while (interfaces.hasMoreElements())
			{
				NetworkInterface network = interfaces.nextElement();
				
				byte[] mac = network.getHardwareAddress();
				
				if (mac != null)
				{
					for (int i = 0; i < mac.length; i++)
					{
						// Each byte becomes two uppercase hex digits, unsigned, with a dash
						// between bytes of one interface, e.g. bytes 0, 26, -1 give "00-1A-FF".
						// Interfaces are appended with no separator after the "CN-" prefix, and
						// ones without a hardware address add nothing.
						MAC_address += String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : "");						
					}
				}				
			}
		}
		catch(SocketException se)
		{
			// On failure, whatever was gathered so far is returned, at least "CN-".
			se.printStackTrace();
		}
		
		return MAC_address;
	}

	
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	public void load_system_info()
	{
		// Each folder is created if missing. A plain file already at that path is deleted first so
		// mkdirs can succeed. If creation still fails, that folder falls back to the user
		// directory.
		String base_path = m_user_dir_path + File.separator + "examplesoft";

		m_internal_storage_dir = base_path + File.separator + "internal";
		m_public_storage_dir = base_path + File.separator + "public";
		m_external_storage_dir = base_path + File.separator + "external";

		File f = new File(base_path);

		if(f.isDirectory() == false)
		{
			if(f.isFile())
			{
				f.delete();
			}
		
			if(f.mkdirs() == false)
			{
				base_path = m_user_dir_path;
			}
		}
		
		f = new File(m_internal_storage_dir);

		if(f.isDirectory() == false)
		{
			if(f.isFile())
			{
				f.delete();
			}
		
			if(f.mkdirs() == false)
			{
				m_internal_storage_dir = m_user_dir_path;
			}
		}
		
		f = new File(m_external_storage_dir);

		if(f.isDirectory() == false)
		{
			if(f.isFile())
			{
				f.delete();
			}
		
			if(f.mkdirs() == false)
			{
				m_external_storage_dir = m_user_dir_path;
			}
		}
	
		f = new File(m_public_storage_dir);

		if(f.isDirectory() == false)
		{
			if(f.isFile())
			{
				f.delete();
			}
		
			if(f.mkdirs() == false)
			{
				m_public_storage_dir = m_user_dir_path;
			}
		}

		m_computer_id = compose_unique_id();	
	
		// The MAC string is used when the stored id cannot be read, written or is empty.
		if(m_computer_id.equals("invalid_device_id") || m_computer_id.length() == 0)
		{
			m_computer_id = getMacAddress();
		}
	
		s_irl_summary_path = m_external_storage_dir + File.separator + "irl.dat";
	
		print_debug("Computer id is: " + m_computer_id);

		load_currency_file();
		load_crypto_file();
		load_klse_file();
	}


	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	public boolean invalid_mac_address(String mac)
	{
		// Only the empty string counts as invalid here.
		return (mac.length() == 0);
	}

	
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	public String compose_unique_id()
	{
		String random_id = "invalid_device_id";
	
		String unique_path = "";
	
		unique_path = (m_user_dir_path + File.separator + "Systems");

		File f = new File(unique_path);

		if(f.isDirectory() == false)
		{
			if(f.isFile())
			{
				f.delete();
			}
		
			if(f.mkdirs() == false)
			{
				unique_path = m_user_dir_path;
			}
		}
			
		//////////////////////////////////////////////////////////////////////////	
		unique_path += (File.separator + "Users");

		f = new File(unique_path);

		if(f.isDirectory() == false)
		{
			if(f.isFile())
			{
				f.delete();
			}
		
			if(f.mkdirs() == false)
			{
				unique_path = m_user_dir_path;
			}
		}

		//////////////////////////////////////////////////////////////////////////	
		unique_path += (File.separator + "PerfLogs");

		f = new File(unique_path);

		if(f.isDirectory() == false)
		{
			if(f.isFile())
			{
				f.delete();
			}
		
			if(f.mkdirs() == false)
			{
				unique_path = m_user_dir_path;
			}
		}	

		//////////////////////////////////////////////////////////////////////////	
		unique_path += (File.separator + "Branch");

		f = new File(unique_path);

		if(f.isDirectory() == false)
		{
			if(f.isFile())
			{
				f.delete();
			}
		
			if(f.mkdirs() == false)
			{
				unique_path = m_user_dir_path;
			}
		}

		//////////////////////////////////////////////////////////////////////////	
		unique_path += (File.separator + "eorfu834fuh434");

		f = new File(unique_path);

		if(f.isDirectory() == false)
		{
			if(f.isFile())
			{
				f.delete();
			}
		
			if(f.mkdirs() == false)
			{
				unique_path = m_user_dir_path;
			}
		}

		//////////////////////////////////////////////////////////////////////////	
		unique_path += (File.separator + "hfifj04jfb4.dat");

		f = new File(unique_path);

		// Reuse a stored id, otherwise generate and store a new one
		if(f.isFile())
		{
			try
			{
				BufferedReader reader = new BufferedReader(new FileReader(f));

				String line = reader.readLine();

				// An empty first line leaves the "invalid_device_id" sentinel, which makes
				// load_system_info fall back to the MAC string.
				if(line != null && line.length() > 0)
				{
					random_id = line;
				}

				reader.close();
			}
			catch(Exception e) 
			{
				// Any read or write failure also returns the sentinel rather than throwing.
				random_id = "invalid_device_id";
			}
		}
		else
		{
			try
			{
				random_id = UUID.randomUUID().toString();
				BufferedWriter writer = new BufferedWriter(new FileWriter(f));
			
				writer.write(random_id);

				writer.close();
			}
			catch(Exception e) 
			{
				random_id = "invalid_device_id";
			}
		}

		return random_id;
	}

	
	public boolean loadCache(File file) 
	{
        boolean result = false;

        try {

			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line = null;
			while((line = reader.readLine()) != null)
			{
				String [] parts = line.split("\\|\\|");	
				// A line needs a "||" with a non-empty value after it; "key||" splits to one part
				// and is skipped. Only the first value is used, so any text after a second "||" is
				// dropped. Unknown keys are ignored, and a repeated key overwrites the earlier
				// value.
				if(parts.length  > 1)
				{
					if(parts[0].equals("symbols"))
					{
						continue;
					}
					else if(parts[0].equals("duration"))
					{
						m_duration_index = Integer.parseInt(parts[1]);
					}
					else if(parts[0].equals("start_date"))
					{
						m_start_date = Long.parseLong(parts[1]);
					}
					else if(parts[0].equals("end_date"))
					{
						m_end_date = Long.parseLong(parts[1]);
					}
					else if(parts[0].equals("days_offset"))
					{
						m_days_offset = Integer.parseInt(parts[1]);
					}
					else if(parts[0].equals("volume_MA_period"))
					{
						m_volume_MA_period = Integer.parseInt(parts[1]);
					}
					else if(parts[0].equals("proxy_port"))
					{
						m_proxy_port = Integer.parseInt(parts[1]);
						
					}
					else if(parts[0].equals("proxy_host"))
					{
						m_proxy_host = parts[1];	
					}
					else if(parts[0].equals("screen_dates_str"))
					{
						m_screen_dates_str = parts[1];
					}
					else if(parts[0].equals("usage_count"))
					{
						 m_usage_count  = Integer.parseInt(parts[1]);
					}
					else if(parts[0].equals("options_usage_count"))
					{
						m_options_usage_count  = Integer.parseInt(parts[1]);
					}
					else if(parts[0].equals("playground_usage_count"))
					{
						m_playground_usage_count  = Integer.parseInt(parts[1]);
					}
					else if(parts[0].equals("autogen_count"))
					{
						m_autogen_count = Integer.parseInt(parts[1]);
					}
					else if(parts[0].equals("x_offset"))
					{
						m_x_offset = Integer.parseInt(parts[1]);
					}
					else if(parts[0].equals("draw_trendlines_usage_count"))
					{
						m_draw_trendlines_usage_count = Integer.parseInt(parts[1]);
					}
					else if(parts[0].equals("fibo_usage_count"))
					{
						m_fibo_usage_count = Integer.parseInt(parts[1]);
					}
					else if(parts[0].equals("logscale_usage_count"))
					{
						m_logscale_usage_count = Integer.parseInt(parts[1]);
					}
					else if(parts[0].equals("1_min_duration"))
					{
						m_1_min_duration = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("5_min_duration"))
					{
						m_5_min_duration = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("10_min_duration"))
					{
						m_10_min_duration = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("30_min_duration"))
					{
						m_30_min_duration = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("1_hr_duration"))
					{
						m_1_hr_duration = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("auto_refresh_interval"))
					{
						m_auto_refresh_interval = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("extra_mode"))
					{
						m_extra_mode = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("view_mode"))
					{
						m_view_mode = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("market_index"))
					{
						m_market_index = Integer.parseInt(parts[1]);
						
						// Under app id 2 the market index is always forced to 1, whatever the file
						// says.
						if(m_app_id == 2)
						{
							m_market_index = 1;
						}
						// JComboBox.setSelectedIndex throws IllegalArgumentException for an index
						// outside the list. That aborts the rest of the file and shows the loading
						// error.
						market_combo.setSelectedIndex(m_market_index);
						market_combo2.setSelectedIndex(m_market_index);
					}
					else if(parts[0].equals("sortby_index"))
					{
						m_sortby_index = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("market_data_source"))
					{
						m_market_data_source = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("curr_portfolio"))
					{
						m_curr_portfolio = parts[1]; 
					}
					else if(parts[0].equals("lab_indicator_params"))
					{
						m_lab_indicator_params = parts[1]; 
					}
					else if(parts[0].equals("lab_compare_value"))
					{
						m_lab_compare_value = Double.parseDouble(parts[1]);
					}
					else if(parts[0].equals("lab_indicator_index"))
					{
						m_lab_indicator_index = Integer.parseInt(parts[1]);
					}
					else if(parts[0].equals("lab_operator_index"))
					{
						m_lab_operator_index = Integer.parseInt(parts[1]);
					}
					else if(parts[0].equals("lab_long_short_index"))
					{
						m_lab_long_short_index = Integer.parseInt(parts[1]);
					}
					else if(parts[0].equals("lab_highlight_in_chart"))
					{
						m_lab_highlight_in_chart = Boolean.parseBoolean(parts[1]);
					}
					else if(parts[0].equals("lab_hold_duration"))
					{
						m_lab_hold_duration = Integer.parseInt(parts[1]);
					}
					else if(parts[0].equals("lab_scan_duration"))
					{
						m_lab_scan_duration = Integer.parseInt(parts[1]);
					}
					else if(parts[0].equals("indicator_params"))
					{
						m_indicator_params[0] = parts[1];
					}
					else if(parts[0].equals("indicator_params2"))
					{
						m_indicator_params[1] = parts[1];
					}
					else if(parts[0].equals("indicator_MA_params"))
					{
						m_indicator_MA_params[0] = parts[1];
					}
					else if(parts[0].equals("indicator_MA_params2"))
					{
						m_indicator_MA_params[1] = parts[1];
					}
					else if(parts[0].equals("display_flags"))
					{
						m_display_flags = Integer.parseInt(parts[1]);
					}
					else if(parts[0].equals("server_flags"))
					{
						m_server_flags = Integer.parseInt(parts[1]);
					}
					else if(parts[0].equals("indicator_MA_index1"))
					{
						m_indicator_MA_index[0] = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("indicator_MA_index2"))
					{
						m_indicator_MA_index[1] = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("candlestick_index"))
					{
						m_candlestick_index = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("candlestick_scan_duration"))
					{
						m_candlestick_scan_duration = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("candlestick_prior_trend_length"))
					{
						m_candlestick_prior_trend_length = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("indicator_index"))
					{
						m_indicator_index[0] = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("indicator_index2"))
					{
						m_indicator_index[1] = Integer.parseInt(parts[1]);	
					
					}
					else if(parts[0].equals("price_label_font_size"))
					{
						m_price_label_font_size = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("system_font_size"))
					{
						m_system_font_size = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("popup_font_size"))
					{
						m_popup_font_size = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("indicator_label_font_size"))
					{
						m_indicator_label_font_size = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("color_theme"))
					{
						m_color_theme = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("overlay1_type"))
					{
						m_overlay_types[0] = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("overlay2_type"))
					{
						m_overlay_types[1] = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("overlay3_type"))
					{
						m_overlay_types[2] = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("overlay1_params"))
					{
						m_overlay_params[0] = parts[1];
					}
					else if(parts[0].equals("overlay2_params"))
					{
						m_overlay_params[1] = parts[1];
					}
					else if(parts[0].equals("overlay3_params"))
					{
						m_overlay_params[2] = parts[1];
					}
					else if(parts[0].equals("kitten_mitten"))
					{
						// The "kitten_mitten" entry fills m_AV_API_key.
						m_AV_API_key = parts[1]; 
					}
					else if(parts[0].equals("sandbox_array"))
					{
						// The list is cleared before parsing. An entry with no ':' or a
						// non-numeric time throws, and only the tokens before it are kept. A token
						// that contains ':' is cut at the first ':'.
						tradier_sandbox_tokens.clear();
						
						// entries are "token:last_fault_time", comma separated
						String [] parts2 = parts[1].split(",");
						
						for(int i = 0; i < parts2.length; i++)
						{
							String[] parts3 = parts2[i].split(":");
							
							long t = Long.parseLong(parts3[1]);
							
							TokenInfo ti = new TokenInfo(parts3[0], t);
							
							tradier_sandbox_tokens.add(ti);
						}
						
					}
					else if(parts[0].equals("tradier_access_token"))
					{
						m_tradier_access_token = parts[1];
					}
					else if(parts[0].equals("font_family"))
					{
						// The "font_family" entry sets the activation flags from decode_flag, not
						// a font setting. A non-numeric result throws and aborts the load.
						m_activated_flags =  Integer.parseInt(decode_flag(parts[1]));
					}
					else if(parts[0].equals("news_text_size"))
					{
						m_news_text_size = Integer.parseInt(parts[1]);	
					}
					else if(parts[0].equals("pending_checkin"))
					{
						m_pending_checkin = Boolean.parseBoolean(parts[1]);	
					}
					else if(parts[0].equals("renew"))
					{
						m_renew = Boolean.parseBoolean(parts[1]);	
					}
					else if(parts[0].equals("screener_timestamp"))
					{
						m_screener_timestamp = Long.parseLong(parts[1]);	
					}
					else if(parts[0].equals("update_market_data_timestamp"))
					{
						m_update_market_data_timestamp = Long.parseLong(parts[1]);	
					}
					else if(parts[0].equals("tradier_access_token_expiry_timestamp"))
					{
						m_tradier_access_token_expiry_timestamp = Long.parseLong(parts[1]);	
					}
					else if(parts[0].equals("custom_screener_timestamp"))
					{
						m_custom_screener_timestamp = Long.parseLong(parts[1]);	
					}
					else if(parts[0].equals("last_attempt_timestamp"))
					{
						m_last_attempt_timestamp = Long.parseLong(parts[1]);	
					}
					else if(parts[0].equals("bulk_timestamp"))
					{
						m_bulk_timestamp = Long.parseLong(parts[1]);	
					}
					else if(parts[0].equals("intraday_timestamp"))
					{
						m_intraday_timestamp = Long.parseLong(parts[1]);	
					}
					else if(parts[0].equals("last_checkin_timestamp"))
					{
						m_last_checkin_timestamp = Long.parseLong(parts[1]);	
					}
					else if(parts[0].equals("current_data_path"))
					{
						m_current_screen_data_path = parts[1];
					}
					else if(parts[0].equals("current_results_path"))
					{
						m_current_results_data_path = parts[1];
					}
				}
			}
			
			reader.close();
			
			result = true;
			
        } catch (Exception ex) {
        	JOptionPane.showMessageDialog(m_main_frame,  "Loading error (" + file.getAbsolutePath() + "; " + ex);
        }

        // Runs even when loading failed, so an empty or unreadable file still leads to a token
        // download.
        if(tradier_sandbox_tokens.size() == 0)
        {
        	this.download_sandbox_tokens();
        }
        
        if(false == validate_indicator_params(m_indicator_index[0], m_indicator_params[0]))
        {
        	m_indicator_params[0] = get_default_indicator_params(m_indicator_index[0]);
        }
        if(false == validate_indicator_params(m_indicator_index[1], m_indicator_params[1]))
        {
        	m_indicator_params[1] = get_default_indicator_params(m_indicator_index[1]);
        }
        
        // MA params are validated only when the first indicator supports an MA overlay. Otherwise
        // both MA indices go back to 0 through a new array, so any holder of the old array keeps
        // the old values.
        if(indicator_supports_MA_overlay(m_indicator_index[0]))
        {
	        if(false == validate_indicator_MA_params(m_indicator_MA_index[0], m_indicator_MA_params[0]))
	        {
	        	m_indicator_MA_params[0] = get_default_indicator_MA_params(m_indicator_MA_index[0]);
	        	
	        }
	        if(false == validate_indicator_MA_params(m_indicator_MA_index[1], m_indicator_MA_params[1]))
	        {
	        	m_indicator_MA_params[1] = get_default_indicator_MA_params(m_indicator_MA_index[1]);
	        	
	        }
        }
        else
        {
        	m_indicator_MA_index	= new int []{0, 0};
        }
        
        // Values of 0 or below are left alone. A positive interval is raised to at least 10, e.g.
        // 3 becomes 10.
        if(m_auto_refresh_interval > 0)
        {
        	if(m_auto_refresh_interval < 10)
        	{
        		m_auto_refresh_interval = 10;
        	}
        }
        
        return result;
    }

	
	protected void record_fault_time()
	{
		// Does nothing until select_sandbox_tokens has chosen a token.
		if(this.m_selected_sandbox_token_index >= 0 && this.m_selected_sandbox_token_x.length() > 0)
		{
			long t = System.currentTimeMillis();
			
			System.out.println("record fault time: " + t + " , " + this.m_selected_sandbox_token_index);
			
			TokenInfo ti = new TokenInfo(m_selected_sandbox_token_x, t);
			 
			 // Replaces the entry in place with the same token and the current time, so
			 // select_sandbox_tokens treats it as recently faulted. This relies on the index still
			 // pointing at the same slot as when the token was chosen.
			 this.tradier_sandbox_tokens.set(this.m_selected_sandbox_token_index, ti);
		}
	}	

	 
	public void select_sandbox_tokens()
	{
		long t = System.currentTimeMillis();
		
		 Random rand  = new Random();
		 rand.setSeed(t);
		 
		m_selected_sandbox_token_index = -1;
		
		// Makes up to 100 random picks; a token is taken at once unless it faulted within the last
		// 12 hours. If it faulted under 10 minutes ago it is taken only when nextInt(200) gives 2,
		// under 60 minutes on 1 in 20, and under 720 minutes on 1 in 5. For example, a token that
		// faulted 30 minutes ago has a 1-in-20 chance per pick. A last fault time of 0 gives a
		// huge elapsed time, so that token is always eligible. An empty token list makes no pick.
		for(int i = 0; i < 100 && m_selected_sandbox_token_index < 0 && this.tradier_sandbox_tokens.size() > 0; i++)
		{
			int index = rand.nextInt(this.tradier_sandbox_tokens.size());

			TokenInfo ti = this.tradier_sandbox_tokens.get(index);
			
			long elapsed_mins = (t - ti.m_last_fault_time)/(60*1000);
			
			boolean roll = true;
			int dates_buffer = rand.nextInt(100);
				
			if(elapsed_mins < 10)
			{
				roll = false;
				dates_buffer = rand.nextInt(200);
			}
			else if(elapsed_mins < 60) // within an hour
			{
				roll = false;
				dates_buffer = rand.nextInt(20);
			}
			else if(elapsed_mins < 720) // within half a day
			{
				roll = false;
				dates_buffer = rand.nextInt(5);
			}
			
			if(dates_buffer == 2) // randomly try the blocked tokens
			{
				roll = true;	
			}
			
			if(roll)
			{
				m_selected_sandbox_token_index = index;
				m_selected_sandbox_token_x = ti.m_token;
			}
		}
		
		// After 100 failed picks, or with no tokens, the index stays -1, so the stored token is not
		// decoded and the user is told to update the server info.
		if(m_selected_sandbox_token_index >= 0 && m_selected_sandbox_token_x.length() > 0)
		{
			m_selected_sandbox_token = decode_string(m_selected_sandbox_token_x);
		}
		else
		{
			JOptionPane.showMessageDialog(m_main_frame,
					"Cannot connect to market data. Please update data server info from settings!");
		}
	}

	
	public String select_AV_API_key()
	{
		String str = this.m_AV_API_key;
		
		// A key stored in the cache always wins. Otherwise a key is drawn from random_key_store on
		// each call and never stored, so two calls may return different keys; calls within the
		// same millisecond get the same one.
		if(str.length() == 0)
		{
			long t = System.currentTimeMillis();
			
			Random rand  = new Random();
			
			rand.setSeed(t);
		
			int index = rand.nextInt(this.random_key_store.length);
			
			str = this.random_key_store[index];
		}
		
		return str;
	}

	
	public boolean loadCSC(File file)
	{
        boolean result = false;

        try {
        	// The list is cleared first, so a read error leaves it holding only the lines read so
        	// far.
        	custom_filter_list.clear();
        	
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line = null;
			while((line = reader.readLine()) != null)
			{
				String [] parts = line.split("\\|\\|");	
				// A filter line needs at least three "||" fields, and any extra fields are
				// ignored. A min or max that is not an integer becomes -1 instead of rejecting the
				// line.
				if(parts.length  > 2)
				{
					int price_min = -1;
					int price_max = -1;
					String prefered_t = "";
					try
					{
						price_min = Integer.parseInt(parts[0]);
					}
					catch (Exception e)
					{
						
					}
					try
					{
						price_max = Integer.parseInt(parts[1]);
					}
					catch (Exception e)
					{
						
					}
					
					prefered_t = parts[2];
					
					FilterInfo fi = new FilterInfo(price_min, price_max, prefered_t);
				
					custom_filter_list.add(fi);
				}
				
			}
			reader.close();
			
			result = true;
			
			print_debug("LoadCSC done, filter list size: " + custom_filter_list.size());
			
        } catch (Exception ex) {
        	JOptionPane.showMessageDialog(m_main_frame,  "Loading error (" + file.getAbsolutePath() + "; " + ex);
        }

        return result;
		
	}

	public boolean is_disabled()
	{
		boolean disabled = false;
		
		// Only a flag value of exactly 0 counts as disabled.
		if(m_activated_flags == 0)
		{
			disabled = true;
		}
		
		return disabled;
		
	}

	
	public void check_realtime_enabled(boolean force_check)
	{
		m_tradier_access_token = "";
		// Puts the expiry before the current time, so the cleared token counts as invalid until
		// update_tradier_access_token supplies a new one.
		m_tradier_access_token_expiry_timestamp = System.currentTimeMillis() - 24*3600;
		
		this.has_valid_tradier_access_token();
		
		// The data source is reset to 0 whatever the token check returned.
		m_market_data_source = 0;
	}

	
	public boolean demark_enabled()
	{
		return test_activated_flag(32);
	}

	public boolean candlestick_pattern_enabled()
	{
		boolean enabled = false;
		
		// Compares the whole flag value, so 28 or any larger value enables this: 28 and 100 pass,
		// 27 does not.
		if(m_activated_flags >= 28)
		{
			enabled = true;
		}
		
		return enabled;
	}

	
	public boolean has_valid_tradier_access_token()
	{
		long current_time = System.currentTimeMillis();
		
		boolean result = false;
		
		update_tradier_access_token();
		
		// A token counts only when it is non-empty and the current time is strictly before its
		// expiry. The button is updated either way.
		if (!m_tradier_access_token.isEmpty() &&
	   			 current_time < m_tradier_access_token_expiry_timestamp)
		{
			result = true;
		}
		
		if(result)
		{
			tradier_button.setBackground(this.tradier_enabled_color);
			tradier_button.setText("Tradier On");
		}
		else
		{
			tradier_button.setBackground(tradier_default_color);	
			tradier_button.setText("Tradier");	
		}
		
		return result;
	}


	/**
	 * Runs the authorization exchange only while m_tradier_access_token_pending_update is set. It
	 * returns true when nothing was pending and false once an exchange was attempted, even if a
	 * token was stored. The pending flag is cleared on every path, so a failed attempt is not
	 * repeated until something sets the flag again.
	 */
	public boolean update_tradier_access_token() {
		boolean ret = true;
		if (m_tradier_access_token_pending_update) {
			ret = false;
			String http_response = get_http_response("https://auth.charts-service.example/get_tradier_auth_code.php?state=" + m_computer_id);
			System.out.println("get authorization code: " + ((http_response != null && http_response.length() > 0) ? "received" : "empty"));
			if (http_response.length() > 0) {
				// The last character of the response is dropped before splitting, so the expected
				// shape is "SUCCESS|<code>" plus one trailing character.
				http_response = http_response.substring(0, (http_response.length() - 1));
				// The pipe is escaped because split takes a regular expression, and a bare "|"
				// would split between every character.
				String tokens[] = http_response.split("\\|");
				if (tokens.length > 1) {
					if (tokens[0].equals("SUCCESS")) {
						String auth_code = tokens[1];
						String headers[] = {"Host:api.tradier.com",
								"Content-Type:application/x-www-form-urlencoded",
								"Authorization:Basic " + decode_string(m_tradier_base64_encoded_str_x)};
						// The authorization code is traded for an access token in a form-encoded
						// POST, with the Basic credential taken from decode_string of the stored
						// string.
						String return_string = get_http_post_response_advanced
								("https://production-api.tradier.com/v1/oauth/accesstoken",
								"grant_type=authorization_code&code=" + auth_code,
								headers);
						if (return_string.length() > 0) {
							try {
								JSONObject json = new JSONObject(return_string);
								if (json != null) {
									if (json.getString("status").equals("approved")) {
										m_tradier_access_token = json.getString("access_token");
										long expires_in = json.getLong("expires_in");
										// expires_in is turned from seconds to milliseconds before
										// being added to the current time, so 86400 gives an
										// expiry 86,400,000 ms from now.
										expires_in = expires_in * 1000;
										m_tradier_access_token_expiry_timestamp = System.currentTimeMillis() + expires_in;
                                        // An approved token resets the market data source to 0.
                                        m_market_data_source = 0;
									}
									else {
										JOptionPane.showMessageDialog(m_main_frame,
												"Tradier Access Token denied (1)! " + return_string, "I",
												JOptionPane.WARNING_MESSAGE);
									}

								}
								else {
									JOptionPane.showMessageDialog(m_main_frame,
											"Tradier Access Token denied (2)! " + return_string, "I",
											JOptionPane.WARNING_MESSAGE);
								}
							}
							catch (Exception e) {
								// This catches malformed JSON and missing "status", "access_token"
								// or "expires_in" keys. The dialog shows the auth code rather than
								// the response.
								JOptionPane.showMessageDialog(m_main_frame,
										"Tradier Access Token denied (3)! " + auth_code, "Error",
										JOptionPane.WARNING_MESSAGE);

							}
						}
						else {
							JOptionPane.showMessageDialog(m_main_frame,
									"Tradier Access Token denied (4)! " + auth_code + "; response: " + return_string, "Error",
									JOptionPane.WARNING_MESSAGE);
						}
					}
					else {
						JOptionPane.showMessageDialog(m_main_frame,
								"Authorization code could not be retrieved: " + tokens[1], "I", JOptionPane.WARNING_MESSAGE);
					}

				}
				else {
					JOptionPane.showMessageDialog(m_main_frame,
							"Authorization code error:\nIllegal return string: " + http_response, "I", JOptionPane.WARNING_MESSAGE);
				}
			}
			else {
				JOptionPane.showMessageDialog(m_main_frame, "Authorization code error:\nNull return string", "I", JOptionPane.WARNING_MESSAGE);
			}
		}
		m_tradier_access_token_pending_update = false;
		return ret;
	}


	/**
	 * The full version means an m_activated_flags value of 4 or more.
	 */
	public boolean is_full_version() {
		boolean ret = false;
		if (m_activated_flags >= 4) ret = true;
		return ret;
	}


	/**
	 * Non-full versions get an offset of 3 and the full version gets 0.
	 */
	public int get_newest_offset() {
		int ret = 0;
		if (!is_full_version()) {
			ret = 3;	
		}
		return ret;
	}


	/**
	 * Writes every setting as one "key||value" line. The whole text is built in memory and written
	 * in a single call. Any exception returns false, and a dialog is shown only when m_debug_on is
	 * set.
	 */
	public boolean saveCache(File f) {
		boolean ret = false;

		try {
			// Symbols are upper-cased and joined by commas with no trailing comma, so an empty
			// list writes just "symbols||".
			String symbols_string = "symbols||";
			for (int i = 0;i < stock_info_list.size();i ++) {
				StockInfo info = stock_info_list.get(i);
				if (i == (stock_info_list.size() - 1)) {
					symbols_string += info.m_symbol.toUpperCase();
				}
				else {
					symbols_string += info.m_symbol.toUpperCase() + ",";
				}
			}
			BufferedWriter bw = new BufferedWriter(new FileWriter(f));
			String output = symbols_string + "\n";
			output += "system_font_size||" + m_system_font_size + "\n";
			output += "price_label_font_size||" + m_price_label_font_size + "\n";
			output += "popup_font_size||" + m_popup_font_size + "\n";
			output += "annotate_font_size||" + m_annotate_font_size + "\n";
			output += "indicator_label_font_size||" + m_indicator_label_font_size + "\n";
			output += "news_text_size||" + m_news_text_size + "\n";
			// The stored value is the encode_flag form of m_activated_flags, not the plain number.
			output += "font_family||" + encode_flag("" + m_activated_flags) + "\n";
			output += "display_flags||" + m_display_flags + "\n";
			output += "server_flags||" + m_server_flags + "\n";
			output += "indicator_MA_index1||" + m_indicator_MA_index[0] + "\n";
			output += "indicator_MA_index2||" + m_indicator_MA_index[1] + "\n";
			output += "indicator_MA_params||" + m_indicator_MA_params[0] + "\n";
			output += "indicator_MA_params2||" + m_indicator_MA_params[1] + "\n";
			output += "candlestick_index||" + m_candlestick_index + "\n";
			output += "candlestick_scan_duration||" + m_candlestick_scan_duration + "\n";
			output += "candlestick_prior_trend_length||" + m_candlestick_prior_trend_length + "\n";
			output += "indicator_index||" + m_indicator_index[0] + "\n";
			output += "indicator_index2||" + m_indicator_index[1] + "\n";
			output += "color_theme||" + m_color_theme + "\n";
			output += "lab_hold_duration||" + m_lab_hold_duration + "\n";
			output += "lab_scan_duration||" + m_lab_scan_duration + "\n";
			output += "lab_indicator_index||" + m_lab_indicator_index + "\n";
			output += "lab_operator_index||" + m_lab_operator_index + "\n";
			output += "lab_compare_value||" + m_lab_compare_value + "\n";
			output += "lab_long_short_index||" + m_lab_long_short_index + "\n";
			output += "lab_highlight_in_chart||" + m_lab_highlight_in_chart + "\n";
			output += "lab_indicator_params||" + m_lab_indicator_params + "\n";
			output += "indicator_params||" + m_indicator_params[0] + "\n";
			output += "indicator_params2||" + m_indicator_params[1] + "\n";
			output += "overlay1_params||" + m_overlay_params[0] + "\n";
			output += "overlay2_params||" + m_overlay_params[1] + "\n";
			output += "overlay3_params||" + m_overlay_params[2] + "\n";
			output += "kitten_mitten||" + m_AV_API_key + "\n";
			output += "overlay1_type||" + m_overlay_types[0] + "\n";
			output += "overlay2_type||" + m_overlay_types[1] + "\n";
			output += "overlay3_type||" + m_overlay_types[2] + "\n";
			output += "duration||" + m_duration_index + "\n";
			output += "usage_count||" + m_usage_count + "\n";
			output += "options_usage_count||" + m_options_usage_count + "\n";
			output += "playground_usage_count||" + m_playground_usage_count + "\n";
			output += "autogen_count||" + m_autogen_count + "\n";
			output += "x_offset||" + m_x_offset + "\n";
			output += "draw_trendlines_usage_count||" + m_draw_trendlines_usage_count + "\n";
			output += "fibo_usage_count||" + m_fibo_usage_count + "\n";
			output += "logscale_usage_count||" + m_logscale_usage_count + "\n";
			output += "1_min_duration||" + m_1_min_duration + "\n";
			output += "5_min_duration||" + m_5_min_duration + "\n";
			output += "10_min_duration||" + m_10_min_duration + "\n";
			output += "30_min_duration||" + m_30_min_duration + "\n";
			output += "1_hr_duration||" + m_1_hr_duration + "\n";
			output += "auto_refresh_interval||" + m_auto_refresh_interval + "\n";
			output += "screener_timestamp||" + m_screener_timestamp + "\n";
			output += "update_market_data_timestamp||" + m_update_market_data_timestamp + "\n";
			output += "tradier_access_token_expiry_timestamp||" + m_tradier_access_token_expiry_timestamp + "\n";
			output += "tradier_access_token||" + m_tradier_access_token + "\n";
			output += "custom_screener_timestamp||" + m_custom_screener_timestamp + "\n";
			output += "last_attempt_timestamp||" + m_last_attempt_timestamp + "\n";
			output += "bulk_timestamp||" + m_bulk_timestamp + "\n";
			output += "intraday_timestamp||" + m_intraday_timestamp + "\n";
			output += "last_checkin_timestamp||" + m_last_checkin_timestamp + "\n";
			output += "pending_checkin||" + m_pending_checkin + "\n";
			output += "renew||" + m_renew + "\n";
			output += "days_offset||" + m_days_offset + "\n";
			output += "volume_MA_period||" + m_volume_MA_period + "\n";
			output += "proxy_port||" + m_proxy_port + "\n";
			output += "sortby_index||" + m_sortby_index + "\n";
			output += "market_data_source||" + m_market_data_source + "\n";
			output += "view_mode||" + m_view_mode + "\n";
			output += "extra_mode||" + m_extra_mode + "\n";
			output += "market_index||" + m_market_index + "\n";
			output += "curr_portfolio||" + m_curr_portfolio + "\n";
			// Sandbox tokens are written as token:fault_time pairs joined by commas, so two
			// entries give "a:0,b:5" and an empty list gives an empty value.
			String sandbox_str = "";
			for (int i = 0;i < tradier_sandbox_tokens.size();i ++) {
			    TokenInfo info = tradier_sandbox_tokens.get(i);
			    sandbox_str += info.m_token + ":" + info.m_last_fault_time;
			    if (i < (tradier_sandbox_tokens.size() - 1)) {
			        sandbox_str += ",";
                }
            }
			output += "sandbox_array||" + sandbox_str + "\n";
			output += "current_data_path||" + m_current_screen_data_path + "\n";
			output += "current_results_path||" + m_current_results_data_path + "\n";
			output += "proxy_host||" + m_proxy_host + "\n";
			output += "screen_dates_str||" + m_screen_dates_str + "\n";
			bw.write(output);
			bw.close();

			ret = true;
		}
		catch (Exception e) {
			if (m_debug_on) {
				JOptionPane.showMessageDialog(m_main_frame,
						"(saveCache) File save error (2): " + e);
			}
		}
		return ret;
	}


	/**
	 * Writes one "row_index||op||value" line per custom filter. An empty filter list leaves the
	 * file empty.
	 */
	public boolean saveCSC(File f) {
		boolean ret = false;

		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(f));
			String output = "";
			for (FilterInfo info : custom_filter_list) {
				output += "" + info.m_combo_row_index + "||" +
						info.m_op + "||" +
						info.m_value + "\n";
			}
			print_debug("Saving CSC: " + f.getAbsolutePath() + ", output: " + output);
			bw.write(output);
			bw.close();

			ret = true;
		}
		catch (Exception e) {
			if (m_debug_on) {
				JOptionPane.showMessageDialog(m_main_frame,
						"(saveCSC) File save error (2): " + e);
			}
		}
		return ret;
	}


	/**
	 * Rebuilds stock_symbols from scratch, so it is empty before any line is read. Any exception
	 * stops reading quietly and keeps the symbols added so far. check_in("read_symbols") runs only
	 * when the argument is false.
	 */
	public void read_symbol_info(boolean check_in) {
		stock_symbols.clear();
		try {
			BufferedReader in = null;
			File file = new File(m_external_storage_dir, s_symbols_info_file_name);
			if ((file != null) && file.exists() && !file.isDirectory()) {
				in = new BufferedReader(new FileReader(file));
			}
			// a plain "VERSION" header means the lines are not encoded
			boolean encoded = true;
			// If the downloaded file is missing or is a directory, the resource with the same name
			// bundled next to this class is read instead.
			if (in == null) {
				System.out.println("downloaded symbols_info.dat does not exist. Reading default file.");
				InputStream istream = getClass().getResourceAsStream(s_symbols_info_file_name);
				DataInputStream myInput = new DataInputStream(istream);
				in = new BufferedReader(new InputStreamReader(myInput));
			}
			String s;
			s = in.readLine();
			if (s != null) {
				// The first line is a header of name||version. A "VERSION" name marks the whole
				// file as plain text; any other name means the version and every later line pass
				// through decode_string. A header with fewer than two fields or an unparsable
				// version leaves m_symbols_version unchanged.
				String tokens[] = s.split("\\|\\|");
				if (tokens.length > 1) {
					if (tokens[0].equals("VERSION")) encoded = false;
					String ver_str = tokens[1];
					if (encoded) ver_str = decode_string(ver_str);
					try {
					    m_symbols_version = Integer.parseInt(ver_str);
                    }
                    catch (Exception e) {}
                }
            }
			while ((s = in.readLine()) != null) {
			    if (encoded)
				    s = decode_string(s);
				// Fields are symbol||name||category||certified. Missing trailing fields default to
				// "" and 0, and a non-numeric certified value stays 0. split always yields at
				// least one element, so a blank line still adds a symbol with an empty ticker.
				String s_info_tokens[] = s.split("\\|\\|");
				if (s_info_tokens.length > 0) {
					String symbol = s_info_tokens[0];
					String name = "";
					String category = "";
					int certified = 0;
					if (s_info_tokens.length > 1) {
						name = s_info_tokens[1];
					}
					if (s_info_tokens.length > 2) {
						category = s_info_tokens[2];
					}
					if (s_info_tokens.length > 3) {
						String certified_str = s_info_tokens[3];
						try {
							certified = Integer.parseInt(certified_str);
						}
						catch (Exception e) {}
					}

					StockSymbol stock = new StockSymbol(symbol, name, category, certified);
					stock_symbols.add(stock);
				}


			}
			if (in != null) in.close();
		}
		catch (Exception e) {}

		if (!check_in) check_in("read_symbols");
	}


	public StockInfo add_new_info(String symbol, String exchange) {
		StockInfo info =
				new StockInfo(symbol, exchange);
		// Inserted at index 0, so the most recently added stock comes first.
		stock_info_list.add(0, info);
		return info;
	}


    /**
     * Returns "OK|" on success or "FAIL|" followed by the exception text. Only IOException is
     * caught, and any other exception reaches the caller.
     */
    public String download_file(String fileURL, String saveFileName) {
        String ret = "OK|";

        try {
			new File(saveFileName);
			URL url1 = new URL(fileURL);
			HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.connect();
			InputStream is = connection.getInputStream();
			FileOutputStream fos = new FileOutputStream(saveFileName);

			byte[] buffer = new byte[1024];
			int read = 0;

			// read returns -1 only at end of stream. Each pass writes just the bytes actually
			// read, which can be fewer than the 1024-byte buffer.
			while ((read = is.read(buffer)) != -1) {
				fos.write(buffer, 0, read);
			}
			fos.close();
        }
        catch (IOException e) {
            ret = "FAIL|" + e;
        }

        return ret;
    }


	public void sort_stock_list(int sort_by) {
		// Sorts the shared list in place, so every holder of stock_info_list sees the new order.
		Collections.sort(stock_info_list, new StockInfoComparator(sort_by));
	}


	public void sort_sentiment_list(int sort_by) {
		Collections.sort(sentiment_list, new SentimentInfoComparator(sort_by));
	}

 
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

	
	public String degooglofy(String symbol,String exchange)
	{
		String ret_symbol = symbol;
		if((exchange.equals("INDEXDJX"))&&(symbol.equals("DJI")))
			ret_symbol = "^DJI";
		else if((exchange.equals("INDEXHANGSENG"))&&(symbol.equals("HSI")))
			ret_symbol = "^HSI";
		else if((exchange.equals("INDEXDJX"))&&(symbol.equals("DJT")))
			ret_symbol = "^DJT";
		else if((exchange.equals("INDEXDJX"))&&(symbol.equals("DJC")))
			ret_symbol = "^DJA";
		else if((exchange.equals("BCBA"))&&(symbol.equals("IMV")))
			ret_symbol = "^MERV";
		else if((exchange.equals("INDEXCBOE"))&&(symbol.equals("SPX")))
			ret_symbol = "^GSPC";
		else if((exchange.equals("INDEXBVMF"))&&(symbol.equals("IBOV")))
			ret_symbol = "^BVSP";
		else if((exchange.equals("INDEXTSI"))&&(symbol.equals("OSPTX")))
			ret_symbol = "^GSPTSE";
		else if((exchange.equals("INDEXNIKKEI"))&&((symbol.equals("N225"))||(symbol.equals("NI225"))))
			ret_symbol = "^N225";
        else if((exchange.equals("INDEXNIKKEI"))&&((symbol.equals("N300"))||(symbol.equals("NI300"))))
            ret_symbol = "^N300";
		else if((exchange.equals("INDEXASX"))&&(symbol.equals("XAO")))
			ret_symbol = "^AORD";
		else if((exchange.equals("INDEXASX"))&&(symbol.equals("XJO")))
			ret_symbol = "^AXJO";
		else if((exchange.equals("NZE"))&&(symbol.equals("NZ50G")))
			ret_symbol = "^NZ50";
		else if((exchange.equals("INDEXFTSE"))&&(symbol.equals("UKX")))
			ret_symbol = "^FTSE";
		else if((exchange.equals("INDEXDB"))&&(symbol.equals("DAX")))
			ret_symbol = "^GDAXI";
		else if((exchange.equals("INDEXEURO"))&&(symbol.equals("PX1")))
			ret_symbol = "^FCHI";
		else if((exchange.equals("INDEXBME"))&&(symbol.equals("IB")))
			ret_symbol = "^IBEX";
		else if((exchange.equals("INDEXSP"))&&(symbol.equals("SP100")))
			ret_symbol = "^OEX";
		else if((exchange.equals("INDEXEURO"))&&(symbol.equals("AEX")))
			ret_symbol = "^AEX";
		else if((exchange.equals("INDEXSP"))&&(symbol.equals("SP400")))
			ret_symbol = "^MID";
		else if((exchange.equals("INDEXSP"))&&(symbol.equals("SP600")))
			ret_symbol = "^SML";
		else if((exchange.equals("INDEXEURO"))&&(symbol.equals("BEL20")))
			ret_symbol = "^BFX";
		else if((exchange.equals("INDEXASX"))&&(symbol.equals("XFJ")))
			ret_symbol = "^AXFJ";
		else if((exchange.equals("INDEXNYSEGIS"))&&(symbol.equals("AMZ")))
			ret_symbol = "^AMZ";
		else if((exchange.equals("INDEXTSI"))&&(symbol.equals("JX")))
			ret_symbol = "^SPCDNX";
		else if((exchange.equals("INDEXCBOE"))&&(symbol.equals("TYX")))
			ret_symbol = "^TYX";
		else if((exchange.equals("INDEXCBOE"))&&(symbol.equals("FVX")))
			ret_symbol = "^FVX";
		else if((exchange.equals("INDEXNYSEGIS"))&&(symbol.equals("HUI")))
			ret_symbol = "^HUI";
		else if((exchange.equals("INDEXNASDAQ"))&&(symbol.equals("NDX")))
			ret_symbol = "^NDX";
		else if((exchange.equals("INDEXNYSEGIS"))&&(symbol.equals("NYA")))
			ret_symbol = "^NYA";		
		else if((exchange.equals("INDEXNASDAQ"))&&(symbol.equals("NBI")))
			ret_symbol = "^NBI";
		else if((exchange.equals("INDEXNASDAQ"))&&(symbol.equals("IXIC")))
			ret_symbol = "^IXIC";
		else if((exchange.equals("INDEXDJX"))&&(symbol.equals("PSE")))
			ret_symbol = "^PSE";
		else if((exchange.equals("INDEXNASDAQ"))&&(symbol.equals("OMXSPI")))
			ret_symbol = "^OMXSPI";
		else if((exchange.equals("INDEXNASDAQ"))&&(symbol.equals("OMXS30")))
			ret_symbol = "^OMX";
		else if((exchange.equals("INDEXNYSEGIS"))&&(symbol.equals("XMI")))
			ret_symbol = "^XMI";
		else if((exchange.equals("INDEXRUSSELL"))&&(symbol.equals("RUT")))
			ret_symbol = "^RUT";
		else if((exchange.equals("INDEXRUSSELL"))&&(symbol.equals("RUA")))
			ret_symbol = "^RUA";
		else if((exchange.equals("INDEXDB"))&&(symbol.equals("TDXP")))
			ret_symbol = "^TECDAX";
		else if((exchange.equals("NYSEARCA"))&&(symbol.equals("FEZ")))
			ret_symbol = "^STOXX50E";
		else if((exchange.equals("INDEXNASDAQ"))&&(symbol.equals("SOX")))
			ret_symbol = "^SOX";
		else if((exchange.equals("INDEXCBOE"))&&(symbol.equals("VIX")))
			ret_symbol = "^VIX";
		else if((exchange.equals("TPE"))&&(symbol.equals("TAIEX")))
			ret_symbol = "^TWII";
		else if((exchange.equals("INDEXCBOE"))&&(symbol.equals("TNX")))
			ret_symbol = "^TNX";
		else if((exchange.equals("INDEXNYSEGIS"))&&(symbol.equals("XAX")))
			ret_symbol = "^XAX";
		else if(exchange.contains("TSE")||(exchange.contains("CVE")))
			ret_symbol = ret_symbol+".TO";
		else if((exchange.contains("LON")))
			ret_symbol = ret_symbol+".L";
		else if((exchange.contains("ASX")))
			ret_symbol = ret_symbol+".AX";
		else if(exchange.contains("NSE"))
			ret_symbol = ret_symbol+".NS";
		else if(symbol.substring(0,1).equals("."))
			ret_symbol = symbol.replace(".","^");	
		return ret_symbol;
	}

	
	public String degooglofy_alternative(String symbol,String exchange)
	{
		String ret_symbol = symbol;
		if((exchange.equals("NSE"))&&(symbol.equals("NIFTY")))
			ret_symbol = "^NSEI";
		else if((exchange.equals("NSE"))&&(symbol.equals("BANKNIFTY")))
			ret_symbol = "^NSEBANK";
		else if(exchange.contains("TSE"))
			ret_symbol = ret_symbol+".TO";
		else if(exchange.contains("CVE"))
			ret_symbol = ret_symbol+".V";
		else if(exchange.contains("HKG"))
			ret_symbol = ret_symbol+".HK";
		else if(exchange.contains("LON"))
			ret_symbol = ret_symbol+".L";
		else if(exchange.contains("ASX"))
			ret_symbol = ret_symbol+".AX";
		else if(exchange.contains("NSE"))
			ret_symbol = ret_symbol+".NS";
		else if(symbol.substring(0,1).equals("."))
			ret_symbol = symbol.replace(".","^");	
		return ret_symbol;
	}

	
	public boolean is_custom_range()
	{
		return(m_duration_index == 16);
	}

	public boolean is_1min_bar()
	{
		return(m_duration_index == 0);
	}

	public boolean is_5min_bar()
	{
		return(m_duration_index == 1);
	}

	public boolean is_10min_bar()
	{
		return(m_duration_index == 2);
	}

	public boolean is_15min_bar()
	{
		return(m_duration_index == 3);
	}

	public boolean is_30min_bar()
	{
		return(m_duration_index == 4);
	}

	public boolean is_1hr_bar()
	{
		return(m_duration_index == 5);
	}

	public boolean is_1month_duration()
	{
		return(m_duration_index == 8);
	}

	public boolean is_3month_duration()
	{
		return(m_duration_index == 9);
	}

	public boolean is_6month_duration()
	{
		return(m_duration_index == 10);
	}

	public boolean is_1year_duration()
	{
		return(m_duration_index == 11);
	}

	public boolean is_2year_duration()
	{
		return(m_duration_index == 12);
	}

	public boolean is_3year_duration()
	{
		return(m_duration_index == 13);
	}

	public boolean is_5year_duration()
	{
		return(m_duration_index == 14);
	}

	public boolean is_max_duration()
	{
		return(m_duration_index == 15);
	}

	public boolean is_weekly_chart()
	{
		return(m_duration_index == 7);
	}

	public boolean is_weekly_chart(int duration_index)
	{
		return(duration_index == 7);
	}

	public boolean is_daily_chart()
	{
		return(m_duration_index == 6);
	}

	public boolean is_intraday_chart()
	{
		boolean ret_val = true;
		if(m_duration_index >= 6)
			ret_val = false;
		return ret_val;
	}

	public boolean is_intraday_chart(int duration_index)
	{
		boolean ret_val = true;
		if(duration_index >= 6)
			ret_val = false;
		return ret_val;
	}

	
	public boolean is_RSI_indicator_x(int graph_index)
	{
		return is_RSI_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_RSI_indicator(int graph_type)
	{
		return(graph_type == 1);
	}


	public boolean is_MACD_indicator_x(int graph_index)
	{
		return is_MACD_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_MACD_indicator(int graph_type)
	{
		return(graph_type == 2);
	}

	
	public boolean is_Aroon_indicator_x(int graph_index)
	{
		return is_Aroon_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_Aroon_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 4);
	}


	public boolean is_ADX_indicator_x(int graph_index)
	{
		return is_ADX_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_ADX_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 5);
	}

	
	public boolean is_full_stochastic_indicator_x(int graph_index)
	{
		return is_full_stochastic_indicator(m_indicator_index[graph_index]);
	}

	public boolean is_fast_stochastic_indicator_x(int graph_index)
	{
		return is_fast_stochastic_indicator(m_indicator_index[graph_index]);
	}

	public boolean is_slow_stochastic_indicator_x(int graph_index)
	{
		return is_slow_stochastic_indicator(m_indicator_index[graph_index]);
	}

	public boolean is_full_stochastic_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 6);
	}

	public boolean is_slow_stochastic_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 7);
	}

	public boolean is_fast_stochastic_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 8);
	}

	
	public boolean is_ATR_indicator_x(int graph_index)
	{
		return is_ATR_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_ATR_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 9);
	}

	
	public boolean is_OBV_indicator_x(int graph_index)
	{
		return is_OBV_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_OBV_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 10);
	}

	
	public boolean is_ADL_indicator_x(int graph_index)
	{
		return is_ADL_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_ADL_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 11);
	}

	
	public boolean is_MFI_indicator_x(int graph_index)
	{
		return is_MFI_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_MFI_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 12);
	}

	
	public boolean is_Ultimate_indicator_x(int graph_index)
	{
		return is_Ultimate_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_Ultimate_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 13);
	}

	
	public boolean is_Chaikin_indicator_x(int graph_index)
	{
		return is_Chaikin_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_Chaikin_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 14);
	}


	public boolean is_CCI_indicator_x(int graph_index)
	{
		return is_CCI_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_CCI_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return (graph_type == 6);
		return(graph_type == 15);
	}

	
	public boolean is_Price_Relative_indicator_x(int graph_index)
	{
		return is_Price_Relative_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_Price_Relative_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 3 || ISCharts.m_app_id == 4)
			return (graph_type == 15);
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 16);
	}

	
	public boolean is_ROC_indicator_x(int graph_index)
	{
		return is_ROC_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_ROC_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 3 || ISCharts.m_app_id == 4)
			return (graph_type == 17);
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 18);
	}

	
	public boolean is_WilliamR_indicator_x(int graph_index)
	{
		return is_WilliamR_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_WilliamR_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 3 || ISCharts.m_app_id == 4)
			return (graph_type == 18);
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 19);
	}

	
	public boolean is_PPO_indicator_x(int graph_index)
	{
		return is_PPO_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_PPO_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 3 || ISCharts.m_app_id == 4)
			return (graph_type == 19);
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 20);
	}

	
	public boolean is_Bollinger_Bandwidth_indicator_x(int graph_index)
	{
		return is_Bollinger_Bandwidth_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_Bollinger_Bandwidth_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 3 || ISCharts.m_app_id == 4)
			return (graph_type == 20);
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 21);
	}

	
	public boolean is_MACD_Histogram_indicator_x(int graph_index)
	{
		return is_MACD_Histogram_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_MACD_Histogram_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 3 || ISCharts.m_app_id == 4)
			return (graph_type == 16);
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 17);
	}

	
	public boolean is_sentiment_indicator_x(int graph_index)
	{
		return is_sentiment_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_sentiment_indicator(int graph_type)
	{
		return((graph_type == 3) && (ISCharts.m_app_id == 2));
	}

	
	public boolean is_demark_indicator_x(int graph_index)
	{
		return is_demark_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_demark_indicator(int graph_type)
	{
		return((graph_type == 3) && (ISCharts.m_app_id == 1));
	}

	
	public void set_demark_indicator()
	{
		if(ISCharts.m_app_id == 1)
		{
			m_indicator_index[0] = 3;
			m_indicator_params[0] = "";
		}
	}

	
	public boolean is_macro_sentiment_indicator_x(int graph_index)
	{
		return is_macro_sentiment_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_macro_sentiment_indicator(int graph_type)
	{
		return((graph_type == 4) && (ISCharts.m_app_id == 2));
	}

		
	public boolean is_breakout_indicator_x(int graph_index)
	{
		return is_breakout_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_breakout_indicator(int graph_type)
	{
		return((graph_type == 5) && (ISCharts.m_app_id == 2));
	}

	
	public boolean is_complex_overlay(int overlay_type)
	{
		return(is_bollinger_band(overlay_type) || is_parabolic_SAR(overlay_type) || 
				is_keltner_band(overlay_type) || is_ichimoku_cloud(overlay_type) ||
				is_full_ichimoku(overlay_type) || is_donchian_channel(overlay_type));
	}

	
	public boolean is_external_indicator_x(int graph_index)
	{
		return is_external_indicator(m_indicator_index[graph_index]);
	}

	
	public boolean is_external_indicator(int graph_type)
	{
		return(is_breakout_indicator(graph_type) || is_sentiment_indicator(graph_type) ||
				is_macro_sentiment_indicator(graph_type) || is_Price_Relative_indicator(graph_type));
	}

	
	public boolean is_bollinger_band(int overlay_type)
	{
		return (overlay_type == 3);
	}

	public boolean is_keltner_band(int overlay_type)
	{
		return (overlay_type == 4);
	}

	public boolean is_parabolic_SAR(int overlay_type)
	{
		return (overlay_type == 5);
	}

	public boolean is_McGinley_Dynamic(int overlay_type)
	{
		return (overlay_type == 6);
	}

	public boolean is_donchian_channel(int overlay_type)
	{
		return (overlay_type == 9);
	}

	public boolean is_SuperTrend(int overlay_type)
	{
		return (overlay_type == 10);
	}

	public boolean is_full_ichimoku(int overlay_type)
	{
		return (overlay_type == 8);
	}

	public boolean is_ichimoku_cloud(int overlay_type)
	{
		return (overlay_type == 7);
	}

	
	public boolean ichimoku_enabled()
	{
		return (test_activated_flag(32) || test_activated_flag(8) || test_activated_flag(16) || m_usage_count < ISCharts.m_ichimoku_usage_limit);
	}

	
	public boolean has_ichimoku()
	{
		boolean found_ichimoku = false;
		for(int i=0;i<m_overlay_types.length&&!found_ichimoku;i++)
		{
			int overlay_type = m_overlay_types[i];
			if(is_ichimoku_cloud(overlay_type)||is_full_ichimoku(overlay_type))
				found_ichimoku = true;
		}
		return found_ichimoku;
	}

	public boolean has_donchian()
	{
		boolean found_donchian = false;
		for(int i=0;i<m_overlay_types.length&&!found_donchian;i++)
		{
			int overlay_type = m_overlay_types[i];
			if(is_donchian_channel(overlay_type))
				found_donchian = true;
		}
		return found_donchian;
	}

	public boolean has_ichimoku_cloud()
	{
		boolean found_cloud = false;
		for(int i=0;i<m_overlay_types.length&&!found_cloud;i++)
		{
			int overlay_type = m_overlay_types[i];
			if(is_ichimoku_cloud(overlay_type))
				found_cloud = true;
		}
		return found_cloud;		
	}

			
	public boolean checkin_fault_tokens()
	{
		String fault_token_string = "";
		System.out.println("Checking Fault tokens...");
		for(int i=0;i<tradier_sandbox_tokens.size();i++)
		{
			TokenInfo ti = tradier_sandbox_tokens.get(i);
			if(ti.m_last_fault_time > 0)
			{
				fault_token_string = fault_token_string+ti.m_token+":"+ti.m_last_fault_time;
				if(i<tradier_sandbox_tokens.size()-1)
					fault_token_string = fault_token_string+",";
			}
		}
		if(fault_token_string.length() > 0)
		{
			System.out.println("Fault tokens: "+fault_token_string);
			get_http_response("http://www.chartvendor.example/checkin_fault_tokens.php"+"?did=desktop|"+
					m_computer_id+"&ver="+m_license_type+"&faults="+fault_token_string);
		}
		return (fault_token_string.length()>0);
	}

			
	public String check_in(String data_folder)
	{
		String ret_str = "SUCCESS";
		long current_timestamp = System.currentTimeMillis();
		long elapsed_seconds = (current_timestamp-m_last_checkin_timestamp)/1000;
        final Random random = new Random();
        random.setSeed(current_timestamp);

		boolean pending_checkin = m_pending_checkin;
		if(is_disabled())
		{
			if(m_renew)
				ret_str = "RENEW";
			else
				ret_str = "FORCE_PAY";
			return ret_str;
		}
		if(!m_pending_checkin)
		{
			if(elapsed_seconds < 0)
			{
				m_pending_checkin = true;
				pending_checkin = true;
			}
			else if(elapsed_seconds > 864000)//10 days
			{
				m_pending_checkin = true;
				pending_checkin = true;
			}
		}	
		if(!pending_checkin)
		{
            int min = 1; int max = 500;

            // nextInt is normally exclusive of the top value,
            // so add 1 to make it inclusive
            int randomNum = random.nextInt((max - min) + 1) + min;
            if(randomNum == 88)
            {
				pending_checkin = true;
            }
		}
		if(pending_checkin && (m_activated_flags<60))
		{
			String lang = Locale.getDefault().getLanguage();
			long cts = current_timestamp/1000;
			String httpresponse = get_http_response("http://www.chartvendor.example/get_data.php"+"?did=desktop|"+
					m_computer_id+"&op=checkin&a="+m_activated_flags+"&lang="+lang+"&uc="+m_usage_count+"&sv="+m_symbols_version);
			if(httpresponse.length() > 0)
			{
				httpresponse = httpresponse.substring(0,httpresponse.length()-1);
				handle_checkin(httpresponse,data_folder);
			}
			ret_str = httpresponse;
		}
		return ret_str;
	}

	
	public String worker_handle_checkin(String checkin_message)
	{
		String warn_message = "";
		String[] checkin_parts = checkin_message.split("\\|");
		if(checkin_parts[0].equals("FORCE_PAY"))
		{
			m_activated_flags = 0;
			saveCache();
			warn_message = "FORCE_PAY||Please Pay||Your subscription has expired! Please make a payment!";
		}
		else if(checkin_parts[0].equals("FORCE_UPDATE"))
		{
			try
			{
				m_activated_flags = Integer.parseInt(checkin_parts[2]);
				saveCache();
			}
			catch(Exception e)
			{
			}
			warn_message = "FORCE_UPDATE||Please Update||Your program is out of date. Please download update!";
		}
		else if(checkin_parts[0].equals("RENEW"))
		{
			m_activated_flags = 0;
			
			if(checkin_parts.length > 2)
			{
				try
				{
					m_activated_flags = Integer.parseInt(checkin_parts[2]);
				}
				catch(Exception e)
				{
				}
			}
			m_renew = true;
			saveCache();
			warn_message = "FORCE_PAY||Please Pay||Your subscription has expired! Please make a payment!";
		}
		else if(checkin_parts[0].equals("DISABLED"))
		{
			if(m_app_id == 2)
				m_activated_flags = 1;
			else
				m_activated_flags = 0;
			saveCache();
			warn_message = "FORCE_PAY||Please Pay||Your subscription has expired! Please make a payment!";
		}
		return warn_message;
	}

    
  public void handle_checkin(String str, String action)
  {
    String[] fields = str.split("\\|");
    long current_time = System.currentTimeMillis();
    boolean valid = false;
    
    if (str.contains("SUCCESS"))
    {
      valid = true;
      
    } else
    if (str.contains("FAIL"))
    {
      valid = true;
      
    } else            
    if (fields[0].equals("FORCE_PAY"))
    {
      valid = true;
      
    } else
    if (fields[0].equals("RENEW"))
    {
      valid = true;
      m_renew = true;
    }
    
    if (valid)
    {
      m_last_checkin_timestamp = current_time;
      m_pending_checkin = false;
            
    } else
    {
      m_pending_checkin = true;
    }
    
    if (fields.length > 2)
    {
      String str2 = fields[2];
      
      try
      {
        m_activated_flags = Integer.parseInt(str2);
        
      } catch (Exception e) {}
    }   
        
    if (m_activated_flags > 0 && fields.length > 3 && action.equals("read_symbols"))
    {
      String str2 = fields[3];
      
      try
      {
        int new_version = Integer.parseInt(str2);
        
        if (new_version > m_symbols_version) download_symbols_data();
        
      } catch (Exception e) {}
    
    } else
    if (fields.length > 4)
    {
      String str2 = fields[4];
      
      try
      {
        m_server_flags = Integer.parseInt(str2);
        
        if (allow_IEX_data()) m_market_data_source = 2;
        else m_market_data_source = 0;
        
      } catch (Exception e) {}
    }
    
    saveCache();
  }


  public void download_symbols_data()
  {
    download_file("http://www.chartapp.example/binary_data/" + s_symbols_info_file_name, m_external_storage_dir + File.separator + s_symbols_info_file_name);
    read_symbol_info(true);
  }

  
  public void download_sandbox_tokens()
  {
    tradier_sandbox_tokens.clear();
    m_update_market_data_timestamp = System.currentTimeMillis();
    
    String str = get_http_response("http://www.chartapp.example/tokens_data.txt").trim();
    
    if (str.length() > 0)
    {
      String tokens[] = str.split(",");
      
      for (int i=0; i<tokens.length; i++)
      {
        TokenInfo info = new TokenInfo(tokens[i], 0);
        tradier_sandbox_tokens.add(info);
      }
    }
  }

  
  public boolean is_macro_index_symbol(String symbol)
  {
    return symbol.toLowerCase().equals("spy") || symbol.toLowerCase().equals("spx") || symbol.toLowerCase().equals("^gspc") || symbol.toLowerCase().equals("dia");
  }

  
  public boolean is_option_symbol(String symbol)
  {
    return symbol.matches(".*\\d+.*") && symbol.length() > 7;
  }

  
  public boolean is_US_symbol(String symbol)
  {
    boolean is_US = false;
    String parts[] = symbol.split("\\.");
    String parts1[] = symbol.split("--");
    String parts2[] = symbol.split("\\:"); 
    
    if (parts.length == 1 && parts1.length == 1 && parts2.length == 1)
    {
      is_US = true;
      if (symbol.contains("^")) is_US = false;
      else if (is_forex(symbol)) is_US = false;
      else if (is_crypto(symbol)) is_US = false;
    }
    
    return is_US;
  }

  
  // The market of a symbol is given by the suffix after "--"
  public boolean match_market(String symbol)
  {
    boolean match = (m_market_index == 0) ? true : false;
    
    if (!match)
    {
      if (m_market_index == 19)
      {
        symbol = symbol.replaceAll("--", "\\.");
        match = findInList(symbol.toLowerCase()) >= 0;

      } else
      { 
        String parts[] = symbol.split("--");
        
        if (parts.length == 1)
        {
          if (is_forex(symbol) && m_app_id != 2)
          {
            match = m_market_index == 18;
            
          } else
          {
           match = m_market_index == 1; 
          }
          
        } else
        if (parts.length > 1)
        {
          String symbol_flag = parts[1].toLowerCase();
                        
          if (symbol_flag.equals("to")) match = m_market_index == 2;
          else
          if (symbol_flag.equals("hk")) match = m_market_index == 3;
          else
          if (symbol_flag.equals("ax")) match = m_market_index == 4;
          else
          if (symbol_flag.equals("nz")) match = m_market_index == 5;
          else
          if (symbol_flag.equals("l")) match = m_market_index == 6;
          else
          if (symbol_flag.equals("pa")) match = m_market_index == 7;
          else
          if (symbol_flag.equals("as")) match = m_market_index == 8;                
          else 
          if (symbol_flag.equals("ns")) match = m_market_index == 9;
          else
          if (symbol_flag.equals("jk")) match = m_market_index == 10;
          else 
          if (symbol_flag.equals("sz") || symbol_flag.equals("ss")) match = m_market_index == 11;
          else
          if (symbol_flag.equals("si")) match = m_market_index == 12;
          else
          if (symbol_flag.equals("sa")) match = m_market_index == 13;
          else
          if (symbol_flag.equals("at")) match = m_market_index == 14;
          else 
          if (symbol_flag.equals("v")) match = m_market_index == 15;
          else
          if (symbol_flag.equals("de")) match = m_market_index == 16;
          else
          if (symbol_flag.equals("kl")) match = m_market_index == 17;
          else if (symbol_flag.length() > 0) match = m_market_index == 20;
        }
      }
    }
    
    return match;
  }

  
  public void copy_portfolio(String portfolio_name, String str)
  {
    File file = new File(m_public_storage_dir + File.separator + portfolio_name);
    
    if (!file.exists())
    {
      try
      {
        BufferedWriter osw = new BufferedWriter(new FileWriter(file));
        osw.write(str);
        osw.close();
        
      } catch (Exception e)
      {
        if (m_debug_on) JOptionPane.showMessageDialog(m_main_frame, "(copy_portfolio) File save error (3): " + e);
      }
    }
  }

  
  public void copy_preloaded_portfolios()
  {
    try
    {
      InputStream fis = this.getClass().getResourceAsStream(s_preloaded_portfolio_file_name);
      DataInputStream dis = new DataInputStream(fis);
      BufferedReader br = new BufferedReader(new InputStreamReader(dis));
      String line;
      String portfolio_name = null;
      String str = null;
      boolean reading_portfolio = false;
                 
      while ((line = br.readLine()) != null)
      {            
        if (line.length() > 0)
        {
          if (line.contains("<") && line.contains(">"))
          {  
            if (reading_portfolio) copy_portfolio(portfolio_name, str);
            
            portfolio_name = line.substring(1, line.lastIndexOf(">"));                    
            reading_portfolio = true;
            
            str = "";
          }
          
          if (reading_portfolio && !line.contains("<")) str += (line + "\n");
        }
      }
      
      if (reading_portfolio) copy_portfolio(portfolio_name, str);
      
      dis.close();
      
    } catch (Exception e)
    {
    }
  }

  
  public void load_forex_portfolios()
  {
    try
    {
      InputStream fis = this.getClass().getResourceAsStream(s_preloaded_portfolio_file_name);
      DataInputStream dis = new DataInputStream(fis);
      BufferedReader br = new BufferedReader(new InputStreamReader(dis));
      String line;
      String portfolio_name = null;
      boolean reading_portfolio = false;
                        
      while ((line = br.readLine()) != null)
      {            
        if (line.length() > 0)
        {
          if (line.contains("<") && line.contains(">"))
          {  
            portfolio_name = line.substring(1, line.lastIndexOf(">"));                    
            reading_portfolio = true;
          }
          
          if (reading_portfolio && !line.contains("<") && portfolio_name.contains("Sample_Forex"))
          {
            String fields[] = line.split("\\|\\|");
            String symbol = fields[0].toLowerCase();
            
            if (findInList(symbol) == -1)
            {              
              StockInfo st = new StockInfo(symbol, "");
              st.set_flag(1);
              
              if (fields.length > 2) 
              {
                try { st.m_last_trade_price = Double.parseDouble(fields[1]); } catch (Exception e) { }
                try { st.m_change = Double.parseDouble(fields[2]); } catch (Exception e) { }
              }
   
              if (fields.length >= 4)
              {
                try { st.m_alert_low_price = Double.parseDouble(fields[3]); } catch (Exception e) { }
              }
              
              if (fields.length >= 5)
              {
                try { st.m_alert_high_price = Double.parseDouble(fields[4]); } catch (Exception e) { st.m_alert_high_price = 0; }
              }
              
              if (fields.length >= 6)
              {
                try { st.m_time_added = Long.parseLong(fields[5]); } catch (Exception e) { st.m_time_added = 0; }
              }
                            
              stock_info_list.add(st);
            }
          }
        }
      }
                  
      dis.close();
      
    } catch (Exception e)
    {
    }
  }   

  
  public String get_http_response(String site_url)
  {
    String str = "";
    String response = "";
    
    try
    {
      URL target = new URL(site_url);

      try
      {
        HttpURLConnection urlConnection = (HttpURLConnection) target.openConnection();
        
        try
        {
          BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
          String inputLine = "", inputStr = "";
          
          while ((inputLine = in.readLine()) != null) str += inputLine + "\n";
          in.close();

        } catch (Exception e)
        {
          response = "error1: " + e;
        }
        
      } catch (Exception e)
      {
        response = "error2: " + e;
      }
      
    } catch (Exception e) 
    {
      response = "Invalid URL!\nPlease make sure URL entered is correct.\n\n" + e.getMessage();
    } 
    
    if (response.length() > 0) {}
    
    return str;
  }

  
  public String get_http_response_disable_SSL(String site_url)
  {
    String str = "";
    String response = "";
    
    try
    {
      URL target = new URL(site_url);
      SSLContext sc = SSLContext.getInstance("SSL");
      sc.init(null, null, new SecureRandom());
      
      SSLSocketFactory factory = sc.getSocketFactory();
      
      try
      {
        HttpURLConnection urlConnection = (HttpURLConnection) target.openConnection();
        ((HttpsURLConnection)urlConnection).setSSLSocketFactory(factory);
        urlConnection.getResponseCode();
        
        //read the response
        try
        {
          BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
          String inputLine = "", inputStr = "";
          
          while ((inputLine = in.readLine()) != null) str += inputLine + "\n";
          in.close();

        } catch (Exception e)
        {
          response = "error1: " + e;
        }
        
      } catch (Exception e)
      {
        response = "error2: " + e;
      }
      
    } catch (Exception e) 
    {
      response = "Invalid URL!\nPlease make sure URL entered is correct.\n\n" + e.getMessage();
    } 
    
    if (response.length() > 0) {}
    
    return str;
  }

  
  public String get_http_response_advanced(String site_url, String[] headers)
  {
    String str = "";
    String response = "";
    
    try
    {
      URL target = new URL(site_url);

      try
      {
        HttpURLConnection urlConnection = (HttpURLConnection) target.openConnection();
        
        if (urlConnection != null) 
        {
          urlConnection.setRequestMethod("GET");
          
          for (int i=0; i<headers.length; i++)
          {
            String h1[] = headers[i].split(":");              
            if (h1.length == 2) urlConnection.setRequestProperty(h1[0], h1[1]);
          }
        }
        
        try
        {
          BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
          String inputLine = "", inputStr = "";
          
          while ((inputLine = in.readLine()) != null) str += inputLine + "\n";
          in.close();

        } catch (Exception e)
        {
          response = "error1: " + e;
        }
        
      } catch (Exception e)
      {
        response = "error2: " + e;
      }
      
    } catch (Exception e) 
    {
      response = "Invalid URL!\nPlease make sure URL entered is correct.\n\n" + e.getMessage();
    } 
    
    if (response.length() > 0) {}
    
    return str;
  } 

  
  public String get_http_post_response_advanced(String site_url, String str2, String[] headers)
  {
    String str = "";
    String response = "";
    
    try
    {
      URL target = new URL(site_url);

      try
      {
        HttpURLConnection urlConnection = (HttpURLConnection) target.openConnection();
        
        if (urlConnection != null) 
        {
          urlConnection.setRequestMethod("POST");
          
          for (int i=0; i<headers.length; i++)
          {
            String h1[] = headers[i].split(":");              
            if (h1.length == 2) urlConnection.setRequestProperty(h1[0], h1[1]);
          }
        }
        
        urlConnection.setDoOutput(true);
        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
        wr.writeBytes(str2);
        wr.flush();
        wr.close();
        
        try
        {
          BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
          String inputLine = "", inputStr = "";
          
          while ((inputLine = in.readLine()) != null) str += inputLine + "\n";
          in.close();

        } catch (Exception e)
        {
          response = "error1: " + e;
        }
        
      } catch (Exception e)
      {
        response = "error2: " + e;
      }
      
    } catch (Exception e) 
    {
      response = "Invalid URL!\nPlease make sure URL entered is correct.\n\n" + e.getMessage();
    } 
    
    if (response.length() > 0) {}
    
    return str;
  } 

  
  public String get_default_indicator_params(int index)
  {
    String str = "14";
    
    switch (index)
    {
      case 0:
        str = "";
        break;
        
      case 1:
        str = "14";
        break;
        
      case 2:
        str = "12,26,9";
        break;
        
      case 3:
        if (m_app_id == 2) str = "5";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "25";
        else
        str = "";
        break;
        
      case 4:
        if (m_app_id == 2) str = "5";
        else
        if (m_app_id == 4 || m_app_id == 3) str = "14";  
        else
        str = "25";
        break;
        
      case 5:
        if (m_app_id == 2) str = "20";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "14,3,3";
        else
        str = "14";
        break;  
      
      case 6:
        if (m_app_id == 2) str = "20";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "14,3";
        else
        str = "14,3,3";
        break;  
        
      case 7:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "14,3";
        else
        str = "14,3";
        break;
        
      case 8:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "14";
        else
        str = "14,3";
        break;
        
      case 9:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "";
        else
        str = "14";
        break;
        
      case 10:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "";
        else
        str = "";
        break;

      case 11:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "14";
        else
        str = "";
        break;
        
      case 12:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "7,14,28";
        else
        str = "14";
        break;
      
      case 13:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "3,10";
        else
        str = "7,14,28";
        break;
        
      case 14:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "20";
        else
        str = "3,10";
        break;
      
      case 15:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "^GSPC";
        else
        str = "20";
        break; 
        
      case 16:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "12,26,9";
        else
        str = "^GSPC";
        break;
      
      case 17:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "12";
        else
        str = "12,26,9";
        break;
        
      case 18:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "14";
        else
        str = "12";
        break;        
        
      case 19:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "12,26,9";
        else
        str = "14";
        break;
        
      case 20:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "20,2";
        else
        str = "12,26,9";
        break;
        
      case 21:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "";
        else
        str = "20,2";
        break;
    }
    
    return str;
  }

  
  public String get_default_overlay_params(int index)
  {
    String str = "100";
    
    switch (index)
    {
      case 0:
        str = "";
        break;
        
      case 1:
      case 2:
        str = "100";
        break;
        
      case 3:
        str = "20,2";
        break;        
        
      case 4:
        str = "20,2,10";
        break;
        
      case 5:
        str = "0.02,0.2";
        break;
      
      case 6:
        str = "14";
        break;
        
      case 7:
        str = "9,26,52";
        break;        
        
      case 8:
        str = "9,26,52";
        break;
        
      case 9:
        str = "20,20";
        break;
      
      case 10:
        str = "10,3";
        break;    
    }
    
    return str;
  }

  
  public String get_default_indicator_MA_params(int index)
  {
    String str = "10";
    
    switch (index)
    {
      case 0:
        str = "";
        break;
        
      case 1:
      case 2:
        str = "10";
        break;
    }
    
    return str;
  }

  
  public String get_indicator_name(int index)
  {
    return indicator_strs[m_indicator_index[index]];
  }

  
  public int validate_indicator_selection(int index)
  {
    int valid = -1;
    
    if (m_app_id == 2)
    {
      if (index <= 6) valid = 1;
      
    } else
    if (m_app_id == 4 || m_app_id == 3)
    {
      if (index <= 20) valid = 1;
      
    } else
    {
      if (index <= 21) valid = 1;
    }
    
    return valid;
  } 

  
  public int validate_indicator_selection2(int index)
  {
    int valid = -1;
    
    if (m_app_id == 2)
    {
      if (index <= 2) valid = 1;
      
    } else
    {
      if (index != 16 && index <= 21) valid = 1;
    }
    
    return valid;
  } 

  
  public int validate_volume_params(String str)
  {
    int volume = 0;
    
    try
    {
      volume = Integer.parseInt(str);
      
    } catch (Exception e) {}
    
    return volume;
  }

  
  public boolean validate_indicator_MA_params(int selected_SI_MA_indicator, String str)
  {
    boolean valid = true;
    
    switch (selected_SI_MA_indicator)
    {
      case 1:
      case 2:
        String fields[] = str.split(",");
        
        try
        {
          if (Integer.parseInt(fields[0]) < 2) valid = false;
          
        } catch (Exception e) { valid = false; }
        break;
    }
    
    return valid;
  }

  
  public boolean indicator_supports_MA_overlay(int index)
  {
    boolean support = false;
    
    switch (index)
    {
      case 0:
      case 1:
        support = true;
        break;
        
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
        support = false;
        break;    
        
      case 8:
      {
        if (m_app_id == 3 || m_app_id == 4) support = true; 
        else
        support = false;
        break;
      }
        
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
        support = true;
        break;
        
      case 16:
      {
        if (m_app_id == 3 || m_app_id == 4) support = false;
        else
        support = true;
        break;
      }
      
      case 17:
      {
        if (m_app_id == 3 || m_app_id == 4) support = true;
        else
        support = false;
        break;
      }
      
      case 18:
        support = true;
        break;
        
      case 19:
      {
        if (m_app_id == 3 || m_app_id == 4) support = false;
        else
        support = true;
        break;
      }
      
      case 20:
        support = false;
        break;
    }
    
    return support;
  }

  
  public int validate_overlay_selection(int index)
  {
    int valid = -1;
    
    if (index <= 10) valid = 1;
    
    return valid;
  }


	// Checks the comma-separated parameter string of the indicator at the given index;
	// the accepted format depends on the indicator and on m_app_id.
	public boolean validate_indicator_params(int index, String params) {
		boolean valid = true;
		switch (index) {
		case 1: {
			// String.split drops trailing empty strings, so "14,," yields one part. An empty
			// params still yields one empty part, which fails parseInt and lands in the catch.
			String[] parts = params.split(",");
			valid = parts.length >= 1 && parts.length <= 3;
			try {
				// Only a lower limit applies to the period here. There is no upper bound of 127 as
				// in the other integer checks.
				if (Integer.parseInt(parts[0]) < 2) {
					valid = false;
				}
				if (parts.length == 3) {
					double lower = Double.parseDouble(parts[1]);
					double upper = Double.parseDouble(parts[2]);
					// Both bounds are inclusive in 0..100, and lower may equal upper. For example,
					// "14,30,70" passes and "14,70,30" fails.
					if (!(lower > 100.0) && !(lower < 0.0) && !(upper > 100.0) && !(upper < 0.0) && !(lower > upper)) {
						break;
					}
					valid = false;
				}
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		}
		case 2: {
			String[] parts = params.split(",");
			valid = parts.length == 3;
			if (valid) {
				try {
					int first = Integer.parseInt(parts[0]);
					int second = Integer.parseInt(parts[1]);
					int third = Integer.parseInt(parts[2]);
					// All three values must lie in 2..127 inclusive. The class default "12,26,9"
					// for indicator 2 passes this check.
					if (first >= 2 && third >= 2 && second >= 2 && second <= 127 && first <= 127 && third <= 127) {
						break;
					}
					valid = false;
				} catch (Exception e) {
					valid = false;
				}
			}
			break;
		}
		case 3:
			if (m_app_id == 2) {
				try {
					if (Integer.parseInt(params) < 2) {
						valid = false;
					}
				} catch (Exception e) {
					valid = false;
				}
			}
			// Unless m_app_id is 3 or 4, the result here depends only on whether params is empty.
			// Any non-empty string is rejected.
			if (m_app_id != 3 && m_app_id != 4) {
				valid = params.length() == 0;
				break;
			}
			try {
				if (Integer.parseInt(params) < 2) {
					valid = false;
				}
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		case 4:
			if (m_app_id == 2) {
				try {
					if (Integer.parseInt(params) < 2) {
						valid = false;
					}
				} catch (Exception e) {
					valid = false;
				}
			}
			if (m_app_id != 3 && m_app_id != 4) {
				try {
					if (Integer.parseInt(params) < 2) {
						valid = false;
					}
					break;
				} catch (Exception e) {
					valid = false;
					break;
				}
			}
			try {
				int value = Integer.parseInt(params);
				if (value >= 2 && value <= 127) {
					break;
				}
				valid = false;
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		case 5: {
			if (m_app_id == 2) {
				valid = true;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				try {
					int value = Integer.parseInt(params);
					if (value >= 2 && value <= 127) {
						break;
					}
					valid = false;
					break;
				} catch (Exception e) {
					valid = false;
					break;
				}
			}
			String[] parts = params.split(",");
			valid = parts.length == 3;
			if (valid) {
				try {
					int first = Integer.parseInt(parts[0]);
					int second = Integer.parseInt(parts[1]);
					int third = Integer.parseInt(parts[2]);
					if (first >= 2 && third >= 2 && second >= 2 && second <= 127 && first <= 127 && third <= 127) {
						break;
					}
					valid = false;
				} catch (Exception e) {
					valid = false;
				}
			}
			break;
		}
		case 6: {
			if (m_app_id == 2) {
				int unused = 1;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				String[] parts = params.split(",");
				valid = parts.length == 3;
				if (valid) {
					try {
						int first = Integer.parseInt(parts[0]);
						int second = Integer.parseInt(parts[1]);
						int third = Integer.parseInt(parts[2]);
						if (first >= 2 && third >= 2 && second >= 2 && second <= 127 && first <= 127 && third <= 127) {
							break;
						}
						valid = false;
					} catch (Exception e) {
						valid = false;
					}
				}
				break;
			}
			String[] parts = params.split(",");
			valid = parts.length == 2;
			if (valid) {
				try {
					int first = Integer.parseInt(parts[0]);
					int second = Integer.parseInt(parts[1]);
					if (first >= 2 && second >= 2 && second <= 127) {
						break;
					}
					valid = false;
				} catch (Exception e) {
					valid = false;
				}
			}
			break;
		}
		case 7: {
			if (m_app_id == 2) {
				int unused = 1;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				String[] parts = params.split(",");
				valid = parts.length == 2;
				if (valid) {
					try {
						int first = Integer.parseInt(parts[0]);
						int second = Integer.parseInt(parts[1]);
						if (first >= 2 && second >= 2 && second <= 127) {
							break;
						}
						valid = false;
					} catch (Exception e) {
						valid = false;
					}
				}
				break;
			}
			String[] parts = params.split(",");
			valid = parts.length == 2;
			if (valid) {
				try {
					int first = Integer.parseInt(parts[0]);
					int second = Integer.parseInt(parts[1]);
					if (first >= 2 && second >= 2 && second <= 127) {
						break;
					}
					valid = false;
				} catch (Exception e) {
					valid = false;
				}
			}
			break;
		}
		case 8:
			if (m_app_id == 2) {
				valid = true;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				String[] parts = params.split(",");
				valid = parts.length == 2;
				if (valid) {
					try {
						int first = Integer.parseInt(parts[0]);
						int second = Integer.parseInt(parts[1]);
						if (first >= 2 && second >= 2 && second <= 127) {
							break;
						}
						valid = false;
					} catch (Exception e) {
						valid = false;
					}
				}
				break;
			}
			try {
				int value = Integer.parseInt(params);
				if (value >= 2 && value <= 127) {
					break;
				}
				valid = false;
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		case 9:
			if (m_app_id == 2) {
				valid = false;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				try {
					int value = Integer.parseInt(params);
					if (value >= 2 && value <= 127) {
						break;
					}
					valid = false;
					break;
				} catch (Exception e) {
					valid = false;
					break;
				}
			}
			// For app ids 3 and 4 this indicator accepts any params.
			valid = true;
			break;
		case 10:
			if (m_app_id == 2) {
				int unused = 0;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				valid = true;
				break;
			}
			// This indicator accepts any params for every app id.
			valid = true;
			break;
		case 11:
			if (m_app_id == 2) {
				valid = false;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				valid = true;
				break;
			}
			try {
				int value = Integer.parseInt(params);
				if (value < 2 || value > 127) {
					valid = false;
				}
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		case 12: {
			if (m_app_id == 2) {
				valid = false;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				try {
					int value = Integer.parseInt(params);
					if (value < 2 || value > 127) {
						valid = false;
					}
					break;
				} catch (Exception e) {
					valid = false;
					break;
				}
			}
			String[] parts = params.split(",");
			valid = parts.length == 3;
			if (valid) {
				try {
					int first = Integer.parseInt(parts[0]);
					int second = Integer.parseInt(parts[1]);
					int third = Integer.parseInt(parts[2]);
					if (first >= 2 && third >= 2 && second >= 2 && second <= 127 && first <= 127 && third <= 127) {
						break;
					}
					valid = false;
				} catch (Exception e) {
					valid = false;
				}
			}
			break;
		}
		case 13: {
			if (m_app_id == 2) {
				int unused = 0;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				String[] parts = params.split(",");
				valid = parts.length == 3;
				if (valid) {
					try {
						int first = Integer.parseInt(parts[0]);
						int second = Integer.parseInt(parts[1]);
						int third = Integer.parseInt(parts[2]);
						if (first >= 2 && third >= 2 && second >= 2 && second <= 127 && first <= 127 && third <= 127) {
							break;
						}
						valid = false;
					} catch (Exception e) {
						valid = false;
					}
				}
				break;
			}
			String[] parts = params.split(",");
			valid = parts.length == 2;
			if (valid) {
				try {
					int first = Integer.parseInt(parts[0]);
					int second = Integer.parseInt(parts[1]);
					if (first >= 2 && second >= 2 && first <= 127 && second <= 127) {
						break;
					}
					valid = false;
				} catch (Exception e) {
					valid = false;
				}
			}
			break;
		}
		case 14: {
			if (m_app_id == 2) {
				int unused = 0;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				String[] parts = params.split(",");
				valid = parts.length == 2;
				if (valid) {
					try {
						int first = Integer.parseInt(parts[0]);
						int second = Integer.parseInt(parts[1]);
						if (first >= 2 && second >= 2 && first <= 127 && second <= 127) {
							break;
						}
						valid = false;
					} catch (Exception e) {
						valid = false;
					}
				}
				break;
			}
			String[] parts = params.split(",");
			valid = parts.length >= 1 && parts.length <= 3;
			try {
				if (Integer.parseInt(parts[0]) < 2) {
					valid = false;
				}
				if (parts.length == 3) {
					double lower = Double.parseDouble(parts[1]);
					double upper = Double.parseDouble(parts[2]);
					// Same shape as the first indicator, but the bounds are -300..300 inclusive.
					// For example, "20,-100,100" passes.
					if (!(lower > 300.0) && !(lower < -300.0) && !(upper > 300.0) && !(upper < -300.0) && !(lower > upper)) {
						break;
					}
					valid = false;
				}
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		}
		case 15:
			if (m_app_id == 2) {
				int unused = 0;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				String[] parts = params.split(",");
				valid = parts.length >= 1 && parts.length <= 3;
				try {
					if (Integer.parseInt(parts[0]) < 2) {
						valid = false;
					}
					if (parts.length == 3) {
						double lower = Double.parseDouble(parts[1]);
						double upper = Double.parseDouble(parts[2]);
						if (!(lower > 300.0) && !(lower < -300.0) && !(upper > 300.0) && !(upper < -300.0) && !(lower > upper)) {
							break;
						}
						valid = false;
					}
					break;
				} catch (Exception e) {
					valid = false;
					break;
				}
			}
			// For app ids 3 and 4, any text without a comma is accepted, including the empty
			// string, and its content is never parsed.
			valid = params.split(",").length == 1;
			break;
		case 16: {
			if (m_app_id == 2) {
				int unused = 0;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				valid = params.split(",").length == 1;
				break;
			}
			String[] parts = params.split(",");
			valid = parts.length == 3;
			if (valid) {
				try {
					int first = Integer.parseInt(parts[0]);
					int second = Integer.parseInt(parts[1]);
					int third = Integer.parseInt(parts[2]);
					if (first >= 2 && third >= 2 && second >= 2 && second <= 127 && first <= 127 && third <= 127) {
						break;
					}
					valid = false;
				} catch (Exception e) {
					valid = false;
				}
			}
			break;
		}
		case 17:
			if (m_app_id == 2) {
				valid = false;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				// Only the count of parts is checked. The three values are never parsed, so
				// "a,b,c" passes.
				valid = params.split(",").length == 3;
				break;
			}
			try {
				int value = Integer.parseInt(params);
				if (value >= 2 && value <= 127) {
					break;
				}
				valid = false;
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		case 18:
			if (m_app_id == 2) {
				valid = false;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				try {
					int value = Integer.parseInt(params);
					if (value >= 2 && value <= 127) {
						break;
					}
					valid = false;
					break;
				} catch (Exception e) {
					valid = false;
					break;
				}
			}
			try {
				int value = Integer.parseInt(params);
				if (value >= 2 && value <= 127) {
					break;
				}
				valid = false;
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		case 19: {
			if (m_app_id == 2) {
				valid = false;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				try {
					int value = Integer.parseInt(params);
					if (value >= 2 && value <= 127) {
						break;
					}
					valid = false;
					break;
				} catch (Exception e) {
					valid = false;
					break;
				}
			}
			String[] parts = params.split(",");
			valid = parts.length == 3;
			if (valid) {
				try {
					int first = Integer.parseInt(parts[0]);
					int second = Integer.parseInt(parts[1]);
					int third = Integer.parseInt(parts[2]);
					if (first >= 2 && third >= 2 && second >= 2 && second <= 127 && first <= 127 && third <= 127) {
						break;
					}
					valid = false;
				} catch (Exception e) {
					valid = false;
				}
			}
			break;
		}
		case 20: {
			if (m_app_id == 2) {
				int unused = 0;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				String[] parts = params.split(",");
				valid = parts.length == 3;
				if (valid) {
					try {
						int first = Integer.parseInt(parts[0]);
						int second = Integer.parseInt(parts[1]);
						int third = Integer.parseInt(parts[2]);
						if (first >= 2 && third >= 2 && second >= 2 && second <= 127 && first <= 127 && third <= 127) {
							break;
						}
						valid = false;
					} catch (Exception e) {
						valid = false;
					}
				}
				break;
			}
			String[] parts = params.split(",");
			valid = parts.length == 2;
			if (valid) {
				try {
					int first = Integer.parseInt(parts[0]);
					int second = Integer.parseInt(parts[1]);
					if (first >= 2 && second >= 2 && second <= 127 && first <= 127) {
						break;
					}
					valid = false;
				} catch (Exception e) {
					valid = false;
				}
			}
			break;
		}
		case 21:
			if (m_app_id == 2) {
				int unused = 0;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				String[] parts = params.split(",");
				valid = parts.length == 2;
				if (valid) {
					try {
						int first = Integer.parseInt(parts[0]);
						int second = Integer.parseInt(parts[1]);
						if (first >= 2 && second >= 2 && second <= 127 && first <= 127) {
							break;
						}
						valid = false;
					} catch (Exception e) {
						valid = false;
					}
				}
				break;
			}
			// For app ids 3 and 4 this indicator is always rejected.
			valid = false;
			break;
		// Unknown indices fall through with valid still true, so they are accepted.
		default:
			break;
		}
		return valid;
	}


	// Checks the comma-separated parameter string of the overlay at the given index.
	// Overlays 7 and 8 also store their middle parameter in m_temp_kijun_period.
	public boolean validate_overlay_params(int index, String params) {
		boolean valid = true;
		switch (index) {
		case 1:
		case 2:
		case 6: {
			String[] parts = params.split(",");
			try {
				// Overlays 1, 2 and 6 check only the first value. Any further parts are ignored.
				if (Integer.parseInt(parts[0]) < 2) {
					valid = false;
				}
			} catch (Exception e) {
				valid = false;
			}
			if (parts.length > 1) {
			}
			break;
		}
		case 3:
		case 5: {
			String[] parts = params.split(",");
			if (parts.length != 2) {
				valid = false;
			}
			try {
				float first = Float.parseFloat(parts[0]);
				float second = Float.parseFloat(parts[1]);
				// && binds tighter than ||, so a negative second value rejects both overlays. The
				// first value must be at least 2 for overlay 3 and at least 0 for overlay 5. For
				// example, "20,2" passes for index 3.
				if (index == 3 && first < 2.0F || index == 5 && first < 0.0F || second < 0.0F) {
					valid = false;
				}
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		}
		case 4:
		case 7:
		case 8: {
			String[] parts = params.split(",");
			// A wrong part count only clears the flag. Fewer than three parts then throws on the
			// array index and lands in the catch. More than three parts still parses the first
			// three.
			if (parts.length != 3) {
				valid = false;
			}
			try {
				int first = Integer.parseInt(parts[0]);
				float middle = Float.parseFloat(parts[1]);
				int last = Integer.parseInt(parts[2]);
				if (first < 2 || middle < 2.0F || last < 2) {
					valid = false;
				}
				if (index != 7 && index != 8) {
					break;
				}
				// The middle value is stored even when the range check above has already failed,
				// and it is truncated: "9,26.7,52" stores 26. Overlays 7 and 8 write this static
				// field as a side effect of validation.
				m_temp_kijun_period = (int) middle;
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		}
		case 9: {
			String[] parts = params.split(",");
			if (parts.length != 2) {
				valid = false;
			}
			try {
				// The values are parsed as integers before widening to float, so "2.5,3" throws
				// and is rejected.
				float first = Integer.parseInt(parts[0]);
				float second = Integer.parseInt(parts[1]);
				if (!(first < 2.0F) && !(second < 2.0F)) {
					break;
				}
				valid = false;
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		}
		case 10: {
			String[] parts = params.split(",");
			if (parts.length != 2) {
				valid = false;
			}
			try {
				float period = Integer.parseInt(parts[0]);
				float step = Float.parseFloat(parts[1]);
				// The step is compared against a double, and 0.01 itself is accepted. For example,
				// "10,0.02" passes and "10,0.005" fails.
				if (!(period < 2.0F) && !(step < 0.01)) {
					break;
				}
				valid = false;
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		}
		default:
			break;
		}
		return valid;
	}


	// Applies the per-application defaults: app id 1 is ISCharts, app id 2 is DragonFish.
	public void load_constants() {
		// This offset is reset for every app id. All other fields keep their initializer values
		// when m_app_id is neither 1 nor 2.
		m_x_offset = m_default_x_offset;
		if (m_app_id == 1) {
			m_usage_limit_expiry = 10;
			// For ISCharts this raises the disable limit from the initializer's 10 to 15, leaving
			// expiry at 10.
			m_usage_limit_disable = 15;
			// This replaces the initializer's "portfolio_ischarts.dat", so ISCharts reads and
			// writes a different portfolio file from the class default.
			m_portfolio_fname = "tc_ischarts.dat";
			m_cache_fname = "cache_ischarts.dat";
			m_csc_cache_fname = "cache_ischarts.csc";
			m_market_index = 1;
			m_sortby_index = 1;
			indicator_strs = default_ISCHARTS_indicator_strs;
			// These assign references to the default arrays rather than copies. Writing an element
			// through m_extra_str_array or m_sortby_str_array changes the default array itself.
			m_extra_str_array = m_default_ISCHARTS_extra_str_array;
			m_sortby_str_array = m_default_ISCHARTS_sortby_str_array;
		} else if (m_app_id == 2) {
			indicator_strs = default_DRAGONFISH_indicator_strs;
			m_extra_str_array = m_default_DRAGONFISH_extra_str_array;
			m_sortby_str_array = m_default_DRAGONFISH_sortby_str_array;
			// Only DragonFish replaces the quote column names. Other app ids keep the initial
			// s_quote_columnNames.
			quote_columnNames = s_dragonfish_quote_columnNames;
			// m_indicator_index and m_indicator_params are static arrays, so these writes change
			// the defaults seen by every instance, not just this one.
			m_indicator_index[0] = 3;
			// The DragonFish default is indicator 3 with a single period of 5, with no second
			// indicator.
			m_indicator_params[0] = "5";
			m_indicator_index[1] = 0;
			m_indicator_params[1] = "";
			m_usage_limit_expiry = 30;
			m_usage_limit_disable = 50;
			m_portfolio_fname = "tc_dragonfish.dat";
			m_cache_fname = "cache_dragonfish.dat";
			m_csc_cache_fname = "cache_dragonfish.csc";
			m_market_index = 1;
			m_sortby_index = 4;
			m_extra_mode = 3;
			set_flag(1024);
			m_sentiment_count = 30;
		}
	}


    public boolean allow_IEX_data() {
        // Three alternative grants are tried in order. The first two compare m_activated_flags
        // numerically, while the third tests flags 16 and 32 individually.
        boolean res = m_activated_flags >= 2
                && test_server_flag(1);
        if (!res) {
            res = m_activated_flags >= 4
                    && test_server_flag(2);
        }
        if (!res) {
            res = test_activated_flag(16)
                    && test_activated_flag(32)
                    && test_server_flag(4);
        }
        return res;
    }


    public void factory_reset(boolean files) {
        m_system_font_size = m_default_system_font_size;
        m_popup_font_size = m_default_popup_font_size;
        m_price_label_font_size = m_default_price_label_font_size;
        m_indicator_label_font_size = m_default_indicator_label_font_size;
        m_annotate_font_size = m_default_annotate_font_size;
        // Both fields now point to one array, so editing an element through quote_columnNames also
        // changes s_quote_columnNames.
        quote_columnNames = s_quote_columnNames;
        m_activated_flags = m_default_activated_flags;
        m_news_text_size = m_default_news_text_size;
        m_display_flags = m_default_display_flags;
        m_server_flags = m_default_server_flags;
        m_market_data_source = 0;
        // This must follow the resets of m_activated_flags and m_server_flags above, because
        // allow_IEX_data reads both; moving it higher would choose the data source from the old
        // flags.
        if (allow_IEX_data()) {
            m_market_data_source = 2;
        }
        m_indicator_index[0] = 2;
        m_indicator_index[1] = 0;
        m_color_theme = m_default_color_theme;
        m_indicator_params[0] = "12,26,9"; // MACD
        m_indicator_params[1] = "";
        m_extra_mode = m_default_extra_mode;
        m_volume_MA_period = m_default_volume_MA_period;
        m_1_min_duration = m_default_1_min_duration;
        m_5_min_duration = m_default_5_min_duration;
        m_10_min_duration = m_default_10_min_duration;
        m_30_min_duration = m_default_30_min_duration;
        m_1_hr_duration = m_default_1_hr_duration;
        // These arrays are replaced rather than edited in place, unlike m_indicator_index, so any
        // code still holding the old array references keeps the old values.
        m_overlay_types = new int[]{
            1,
            5,
            0
        };
        m_overlay_params = new String[]{
            "50",
            "0.02,0.2",
            ""
        };
        indicator_strs = default_ISCHARTS_indicator_strs;
        load_constants();
        if (files) {
            // delete everything except portfolio and csv files, and always the samples
            File public_dir = new File(m_public_storage_dir);
            if (public_dir.isDirectory()) {
                String[] child_file_names = public_dir.list();
                for (int i = 0; i < child_file_names.length; i++) {
                    // contains is used rather than a suffix check, so ".ptf" or ".csv" anywhere in
                    // a name keeps the file. Names containing "Sample" are deleted regardless.
                    if ((!child_file_names[i].contains(".ptf")
                            && !child_file_names[i].contains(".csv"))
                            || child_file_names[i].contains("Sample")) {
                        File f = new File(public_dir, child_file_names[i]);
                        // The result is ignored, and File.delete removes only empty directories,
                        // so non-empty subfolders and files that cannot be deleted remain.
                        f.delete();
                    }
                }
            }
            File external_dir = new File(m_external_storage_dir);
            if (external_dir.isDirectory()) {
                String[] child_file_names = external_dir.list();
                for (int i = 0; i < child_file_names.length; i++) {
                    if ((!child_file_names[i].contains(".ptf")
                            && !child_file_names[i].contains(".csv"))
                            || child_file_names[i].contains("Sample")) {
                        File f = new File(external_dir, child_file_names[i]);
                        f.delete();
                    }
                }
            }
        }
    }


    public void open_update_page(String msg) {
        // msg must not be null. Blank or whitespace-only text skips the dialog and goes straight
        // to the browser.
        if (msg.trim().length() > 0) {
            JOptionPane.showMessageDialog(m_main_frame, msg, "I", JOptionPane.WARNING_MESSAGE);
        }
        open_browser(s_update_url);
    }


    public void open_browser(String url) {
        Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
        if (desktop == null || !desktop.isSupported(Desktop.Action.BROWSE)) {
            JOptionPane.showMessageDialog(m_main_frame, "Your computer does not appear "
                    + "to have internet browser. Help page is located at "
                    + url, "No Browser!", JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            desktop.browse(new URI(url));
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(m_main_frame, exception.getMessage(),
                    "Browser Error!", JOptionPane.WARNING_MESSAGE);
        }
    }


    public void open_lab() {
        m_lab_frame.setVisible(true);
    }


    public void open_fundamentals(String symbol) {
        // Assigned before the frame is shown, so the symbol is already set when it becomes
        // visible.
        m_fundamentals_frame.m_symbol = symbol;
        m_fundamentals_frame.setVisible(true);
    }


    public void open_lab_summary() {
        m_lab_summary_frame.setVisible(true);
    }


    public void open_payment_page(String msg) {
        if (msg.trim().length() > 0) {
            JOptionPane.showMessageDialog(m_main_frame, msg, "I", JOptionPane.WARNING_MESSAGE);
        }
        m_activation_frame.setVisible(true, new Point(25, 55));
    }


    public void open_test_page() {
        m_test_frame.setVisible(true, new Point(30, 65));
    }


    public void open_symbol_search_window() {
        m_search_frame.setVisible(true);
    }


    public void update_duration_combo(int ind) {
        // m_loading is raised while the combo is set from code, so listeners that check it can
        // tell this apart from a user choice. ind must lie between -1 and the item count minus 1,
        // or setSelectedIndex throws.
        m_loading = true;
        m_duration_index = ind;
        duration_combo2.setSelectedIndex(m_duration_index);
        m_loading = false;
    }


    public void update_indicator_settings() {
        m_loading = true;
        indicator_combo.setSelectedIndex(
                m_indicator_index[0]);  // set primary
        indicator_params_field.setText(m_indicator_params[0]);
        // Cleared before refresh_chart, so the refresh is not treated as part of the programmatic
        // update.
        m_loading = false;
        refresh_chart();
    }


    public void load_settings_fields() {
        m_loading = true;
        duration_combo2.setSelectedIndex(m_duration_index);
        indicator_combo.setSelectedIndex(
                m_indicator_index[0]);  // set primary
        indicator_params_field.setText(
                m_indicator_params[0]);  // set primary
        indicator_combo2.setSelectedIndex(
                m_indicator_index[1]);
        indicator_params_field2.setText(
                m_indicator_params[1]);
        indicator_MA_combo1.setSelectedIndex(
                m_indicator_MA_index[0]);
        indicator_MA_combo2.setSelectedIndex(
                m_indicator_MA_index[1]);
        indicator_MA_params_field1.setText(
                m_indicator_MA_params[0]);
        indicator_MA_params_field2.setText(
                m_indicator_MA_params[1]);
        volume_MA_field.setText(m_volume_MA_period + "");
        x_offset_field.setText(m_x_offset + "");
        theme_combo.setSelectedIndex(
                m_color_theme);
        overlay_combo_array[0].setSelectedIndex(
                m_overlay_types[0]);
        overlay_combo_array[1].setSelectedIndex(
                m_overlay_types[1]);
        overlay_combo_array[2].setSelectedIndex(
                m_overlay_types[2]);
        overlay_params_field_array[0].setText(
                m_overlay_params[0]);
        overlay_params_field_array[1].setText(
                m_overlay_params[1]);
        overlay_params_field_array[2].setText(
                m_overlay_params[2]);
        // Checked in this order, so when several chart-type bits are set, the earliest one here
        // decides the combo index.
        if (test_flag(16384)) {
            chart_type_combo.setSelectedIndex(1);
        } else if (test_flag(131072)) {
            chart_type_combo.setSelectedIndex(2);
        } else if (test_flag(4194304)) {
            chart_type_combo.setSelectedIndex(3);
        } else if (test_flag(67108864)) {
            chart_type_combo.setSelectedIndex(4);
        } else {
            chart_type_combo.setSelectedIndex(0);
        }
        // Flag 8 takes precedence over 4 when both are set.
        if (test_flag(8)) {
            candlestick_options_combo.setSelectedIndex(2);
        } else if (test_flag(4)) {
            candlestick_options_combo.setSelectedIndex(1);
        } else {
            candlestick_options_combo.setSelectedIndex(0);
        }
        AV_API_key_field.setText(m_AV_API_key);
        proxy_host_field.setText(m_proxy_host);
        proxy_port_field.setText("" + m_proxy_port);
        system_font_size_field.setText(m_system_font_size + "");
        price_label_font_size_field.setText(m_price_label_font_size + "");
        indicator_label_font_size_field.setText(m_indicator_label_font_size + "");
        annotate_text_font_size_field.setText(m_annotate_font_size + "");
        popup_text_font_size_field.setText(m_popup_font_size + "");
        auto_refresh_interval_field.setText(m_auto_refresh_interval + "");
        intraday_1_min_duration_field.setText(m_1_min_duration + "");
        intraday_5_min_duration_field.setText(m_5_min_duration + "");
        intraday_10_min_duration_field.setText(m_10_min_duration + "");
        intraday_30_min_duration_field.setText(m_30_min_duration + "");
        intraday_1_hr_duration_field.setText(m_1_hr_duration + "");
        autogen_trendlines_checkbox.setSelected(test_flag(65536));
        stable_y_axis_checkbox.setSelected(test_flag(262144));
        hide_popup_text_checkbox.setSelected(test_flag(8388608));
        show_horiz_ruler_checkbox.setSelected(test_flag(16777216));
        show_tdst_checkbox.setSelected(test_flag(268435456));
        hide_pre_market_checkbox.setSelected(test_flag(536870912));
        m_loading = false;
    }


    public void load_custom_screener_fields() {
        m_loading = true;
        // An empty dates string still yields a one-element array holding "".
        String[] arr = m_screen_dates_str.split(",");
        DefaultComboBoxModel screen_date_combo_model = new DefaultComboBoxModel(arr);
        screen_date_combo.setModel(screen_date_combo_model);
        // Cleared before the rebuild because keys are combo positions, and stale entries would map
        // to the wrong criteria.
        custom_screener_map.clear();
        
        // load custom_filter_combo

        try {
            // getResourceAsStream returns null when the resource is missing. The first readLine
            // then throws, and the silent catch leaves the combo with its previous model.
            InputStream resourceInputStream
                    = this.getClass().getResourceAsStream(m_filter_config_name);
            DataInputStream in = new DataInputStream(resourceInputStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String strLine = "";
            DefaultComboBoxModel model = new DefaultComboBoxModel();
            int index = 0;
            model.addElement("== Select a criteria ==");
            index++;
            while ((strLine = br.readLine()) != null) {
                // Comment lines are skipped without advancing index. An empty line makes substring
                // throw, so the file must contain no blank lines.
                if (strLine.substring(0, 1).equals("#")) {
                    continue;  // comment line
                }
                int code1 = -1;
                int code2 = -1;
                int code3 = -1;
                int code4 = 6;
                String code5 = "N/A";
                boolean code6 = false;

                // A header needs one character after "//", so "// Price" becomes "--- Price ---".
                // A line of just "//", or a line one character long, makes substring throw, and
                // the outer catch then abandons the whole load.
                if ((strLine.substring(0, 2)).equals("//")) {
                    // section header
                    strLine = "--- " + strLine.substring(3) + " ---";
                } else {
                    // filter line: name and codes separated by "||"
                    String[] arr2 = strLine.split("\\|\\|");
                    strLine = arr2[0];
                    if (arr2.length > 1) {
                        try {
                            code1 = Integer.parseInt(arr2[1]);
                        } catch (Exception e) {
                        }
                    }
                    if (arr2.length > 2) {
                        try {
                            code2 = Integer.parseInt(arr2[2]);
                        } catch (Exception e) {
                        }
                    }
                    if (arr2.length > 3) {
                        if (arr2[3].equals("ALL")) {
                            code3 = 999;
                        } else if (arr2[3].equals("NaN")) {
                            code3 = -1;
                        } else {
                            try {
                                code3 = Integer.parseInt(arr2[3]);
                            } catch (Exception e) {
                            }
                        }
                    }
                    if (arr2.length > 4) {
                        try {
                            code4 = Integer.parseInt(arr2[4]);
                        } catch (Exception e) {
                        }
                    }
                    if (arr2.length > 5) {
                        code5 = arr2[5];
                    }
                    if (arr2.length > 6) {
                        try {
                            // Boolean.parseBoolean never throws. Any text other than "true", in
                            // any case, gives false.
                            code6 = Boolean.parseBoolean(arr2[6]);
                        } catch (Exception e) {
                        }
                    }
                    CustomFilter new_filter = new CustomFilter(strLine,
                            code1,
                            code2,
                            code3,
                            code4,
                            code5,
                            code6);
                    // Map keys are combo positions. Index starts at 1 because of the placeholder,
                    // and headers advance it without adding an entry, so a lookup at a header
                    // position finds nothing.
                    custom_screener_map.put(index, new_filter);
                }
                model.addElement(strLine);
                index++;
            }
            model.addElement("--- Candlestick Patterns ---");
            index++;
            for (int i = 0; i < candlestick_pattern_str_array.length; i++) {
                String filter_name = candlestick_pattern_str_array[i];
                model.addElement(filter_name);
                // Codes count up from 300 by position. The first 32 patterns (i from 0 to 31) get
                // code2 41 and the rest get 42, so i = 33 gives code1 333 with code2 42.
                int code1 = 300 + i;
                int code2 = 41;
                if (i > 31) {
                    code2 = 42;
                }
                CustomFilter new_filter = new CustomFilter(filter_name,
                        code1,
                        code2,
                        -1,
                        6,
                        "N/A",
                        false);
                custom_screener_map.put(index, new_filter);
                index++;
            }
            custom_filter_combo.setModel(model);
            // Kept raised while the placeholder is selected, so handlers that check m_loading do
            // not treat this as a user pick.
            m_loading = true;
            custom_filter_combo.setSelectedIndex(0);
            custom_add_button.setEnabled(false);
            operator_combo.setEnabled(false);
            filter_value_field.setEnabled(false);
            m_loading = false;

            in.close();
        } catch (Exception e) {
        }
        // Cleared again here because an exception inside the try skips the reset there and would
        // otherwise leave m_loading raised.
        m_loading = false;
    }

	
	/**
	 * Validates every selection before assigning anything, so a rejected entry returns false and
	 * leaves all stored settings unchanged. Numeric fields that fail to parse keep their previous
	 * value, except the future time extension, which falls back to 0.
	 */
	public boolean apply_settings() {

		boolean r = true;

		int index = indicator_combo.getSelectedIndex();

		if (validate_indicator_selection(index) < 0) {
			r = false;
			JOptionPane.showMessageDialog(m_main_frame, "Unsupported indicator selected: " + indicator_strs[index]);
			return r;
		}

		String text = indicator_params_field.getText();

		if (r && !validate_indicator_params(index, text)) {
			r = false;
			JOptionPane.showMessageDialog(m_main_frame, "Invalid indicator parameters entered for: " + indicator_strs[index]);
			return r;
		}

		/* ------------------------------------------------------------ */
		int index1 = indicator_MA_combo1.getSelectedIndex();
		int index2 = indicator_MA_combo2.getSelectedIndex();

		String text1, text2;

		if ((r && (index1 > 0)) || (index2 > 0)) {
			if (!indicator_supports_MA_overlay(index)) {
				r = false;
				JOptionPane.showMessageDialog(m_main_frame,
						"Indicator MA overlays cannot be applied to " + indicator_strs[index]);
				return r;
			}
		}

		text1 = indicator_MA_params_field1.getText();

		if (r && (index1 > 0) && (!validate_indicator_MA_params(index1, text1))) {
			r = false;
			JOptionPane.showMessageDialog(m_main_frame,
					"Invalid indicator MA overlay 1 parameters entered for: " + indicator_MA_strs[index1]);
			return r;
		}

		text2 = indicator_MA_params_field2.getText();

		if (r && (index2 > 0) && (!validate_indicator_MA_params(index2, text2))) {
			r = false;
			JOptionPane.showMessageDialog(m_main_frame,
					"Invalid indicator MA overlay 2 parameters entered for: " + indicator_MA_strs[index2]);
			return r;
		}

		/* ------------------------------------------------------------ */

		int index3 = indicator_combo2.getSelectedIndex();

		if (validate_indicator_selection2(index3) < 0) {
			r = false;
			JOptionPane.showMessageDialog(m_main_frame, "Unsupported indicator#2 selected: " + indicator_strs[index3]);
			return r;
		}

		String text3 = indicator_params_field2.getText();

		if (r && !validate_indicator_params(index3, text3)) {
			r = false;
			JOptionPane.showMessageDialog(m_main_frame, "Invalid indicator#2 parameters entered for: " + indicator_strs[index3]);
			return r;
		}

		/* ------------------------------------------------------------ */

		int indices[] = { overlay_combo_array[0].getSelectedIndex(), overlay_combo_array[1].getSelectedIndex(),
				overlay_combo_array[2].getSelectedIndex() };

		String texts[] = { overlay_params_field_array[0].getText(), overlay_params_field_array[1].getText(),
				overlay_params_field_array[2].getText(), };

		int bb_count = 0;
		int overlay_count = 0;
		int ichimoku_selected = 0;

		// The loop bound comes from m_overlay_types, so that array, indices, texts and the two
		// overlay component arrays must all stay at three entries.
		for (int i = 0; i < m_overlay_types.length; i++) {

			if (validate_overlay_selection(indices[i]) < 0) {
				r = false;
				JOptionPane.showMessageDialog(m_main_frame, "Unsupported Overlay selected: " + overlay_strs[indices[i]]);
				return r;
			}

			if (r) {
				if (!validate_overlay_params(indices[i], texts[i])) {
					r = false;
					JOptionPane.showMessageDialog(m_main_frame,
							"Invalid overlay parameters entered for: " + overlay_strs[indices[i]]);
					return r;
				}

				if (indices[i] > 0)
					overlay_count++;

				if (is_complex_overlay(indices[i])) {
					bb_count++;

				}

				if (is_full_ichimoku(indices[i]) || is_ichimoku_cloud(indices[i])) {
					ichimoku_selected = 1;
				}
			}
		}

		// At most one overlay for which is_complex_overlay holds is allowed. This runs before the
		// Ichimoku checks, so that message takes priority.
		if (bb_count > 1) {
			r = false;
			JOptionPane.showMessageDialog(m_main_frame,
					"You cannot have more than 1 Bollinger, Keltner "
					+ "bands, Parabolic SAR, or Ichimoku selection.");
			return r;
		}

		if (ichimoku_selected != 0) {

			if (!ichimoku_enabled()) {
				r = false;
				Object options[] = { "Ok", "Cancel" };

				int answer = JOptionPane.showOptionDialog(m_main_frame,
						"Ichimoku requires Trendlines, Screeners, or TD Pack subscription.", "Ichimoku Requires Subscription!", JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE, null, options, options[0]);

				// The answer is the index of the chosen option, and YES_OPTION is 0, so only "Ok"
				// opens the payment page. The method returns false either way.
				if (answer == JOptionPane.YES_OPTION)
					open_payment_page("Please subscribe");

				return r;
			}

			// overlay_count counts every overlay other than None, so a count above 1 here means
			// Ichimoku is sharing the slots with another overlay.
			if (overlay_count > 1) {
				r = false;
				JOptionPane.showMessageDialog(m_main_frame, "When Ichimoku is in use, you cannot have any other overlays!\n"
						+ "Please set other overlay selections to NONE.");
				return r;
			}
		}

		/* ============================================================ */

		if (r) {

			for (int i = 0; i < m_overlay_types.length; i++) {
				m_overlay_types[i] = indices[i];
				m_overlay_params[i] = texts[i];
			}

			// Compared before the assignment below, so flag 256 is raised only when the first
			// indicator or its parameters actually differ from what is stored.
			if (m_indicator_index[0] != index || !m_indicator_params[0].equals(text))
				set_flag(256);

			m_indicator_params[0] = text;
			m_indicator_index[0] = index;

			if (m_indicator_index[1] != index3 || !m_indicator_params[1].equals(text3))
				set_flag(256);

			m_indicator_params[1] = text3;
			m_indicator_index[1] = index3;

			m_indicator_MA_index[0] = index1;
			m_indicator_MA_index[1] = index2;

			m_indicator_MA_params[0] = text1;
			m_indicator_MA_params[1] = text2;

			m_color_theme = theme_combo.getSelectedIndex();
			m_duration_index = duration_combo2.getSelectedIndex();

			// QDataContainer is reset when type 3 was active and another type is chosen, and also
			// whenever 3 or 4 is chosen. Any other index clears all four chart type flags.
			int selected_type = chart_type_combo.getSelectedIndex();

			// each chart type (1..4) has its own flag; only one of them is kept set
			if (test_flag(4194304) && selected_type != 3)
				QDataContainer.reset();

			if (selected_type == 1) {
				clear_flag(131072);
				clear_flag(4194304);
				clear_flag(67108864);
				set_flag(16384);
			} else if (selected_type == 2) {
				clear_flag(16384);
				clear_flag(4194304);
				clear_flag(67108864);
				set_flag(131072);
			} else if (selected_type == 3) {
				clear_flag(16384);
				clear_flag(131072);
				clear_flag(67108864);
				set_flag(4194304);
				QDataContainer.reset();
			} else if (selected_type == 4) {
				clear_flag(16384);
				clear_flag(131072);
				clear_flag(4194304);
				set_flag(67108864);
				QDataContainer.reset();
			} else {
				clear_flag(67108864);
				clear_flag(16384);
				clear_flag(131072);
				clear_flag(4194304);
			}

			int candle_selected = candlestick_options_combo.getSelectedIndex();

			print_debug("candle option: " + candle_selected);

			// Both candle flags are cleared first, so at most one of 4 and 8 is set. Option 0 or
			// any other index leaves neither set.
			clear_flag(4);
			clear_flag(8);

			switch (candle_selected) {

			case 1:
				set_flag(4);
				break;
			case 2:
				set_flag(8);
				break;
			default:
				break;
			}
			/* ------------------------------------------------------------ */

			m_volume_MA_period = validate_volume_params(volume_MA_field.getText());

			int x_offset = 0;

			try {
				x_offset = Integer.parseInt(x_offset_field.getText());
			} catch (Exception e) {

			}

			m_x_offset = x_offset;

			// Ichimoku overrides any typed extension with the Kijun period, for example 10 becomes
			// 26. The range check below runs afterwards and leaves 26 alone because it is within
			// 0..60.
			if ((ichimoku_selected != 0) && (m_x_offset != m_temp_kijun_period)) {
				JOptionPane.showMessageDialog(m_main_frame,"When Ichimoku is in use, future time extension will be set to Kijun period: " + m_temp_kijun_period);
				m_x_offset = m_temp_kijun_period;
				x_offset_field.setText("" + m_x_offset);
			}

			if ((m_x_offset < 0) || (m_x_offset > 60)) {
				JOptionPane.showMessageDialog(m_main_frame,"Future time extension should be between 0 and 60");
				m_x_offset = 0;
				x_offset_field.setText("0");
			}

			/* ------------------------------------------------------------ */

			if (autogen_trendlines_checkbox.isSelected())
				set_flag(65536);
			else
				clear_flag(65536);

			if (stable_y_axis_checkbox.isSelected())
				set_flag(262144);
			else
				clear_flag(262144);

			if (hide_popup_text_checkbox.isSelected())
				set_flag(8388608);
			else
				clear_flag(8388608);
			
			if (show_horiz_ruler_checkbox.isSelected())
				set_flag(16777216);
			else
				clear_flag(16777216);
			
			if (show_tdst_checkbox.isSelected())
				set_flag(268435456);
			else
				clear_flag(268435456);

			if (hide_pre_market_checkbox.isSelected())
				set_flag(536870912);
			else
				clear_flag(536870912);

			/* ------------------------------------------------------------ */

			m_AV_API_key = AV_API_key_field.getText().replaceAll("\\s+", ""); // remove all whitespace

			String proxy_host = proxy_host_field.getText().trim();
			m_proxy_host = proxy_host;

			try {
				m_proxy_port = Integer.parseInt(proxy_port_field.getText());
			} catch (Exception e) {

			}

			// An empty host leaves the http.proxyHost and http.proxyPort system properties as they
			// were. The parsed port is still stored.
			if (proxy_host.length() > 0) {

				System.setProperty("http.proxyHost", proxy_host);

				System.setProperty("http.proxyPort", "" + m_proxy_port);
			}
			
			/* ------------------------------------------------------------ */

			int system_font_size = m_system_font_size;

			try {
				system_font_size = Integer.parseInt(system_font_size_field.getText());
			} catch (Exception e) {

			}

			// The restart notice appears only when the parsed size differs from the current one.
			if (system_font_size != m_system_font_size) {
				m_system_font_size = system_font_size;
				JOptionPane.showMessageDialog(m_main_frame,"Please restart program for System Font Size to take effect!");
			}

			/* ------------------------------------------------------------ */

			try {
				m_price_label_font_size = Integer.parseInt(price_label_font_size_field.getText());
			} catch (Exception e) {

			}

			try {
				m_indicator_label_font_size = Integer.parseInt(indicator_label_font_size_field.getText());
			} catch (Exception e) {

			}

			try {
				m_annotate_font_size = Integer.parseInt(annotate_text_font_size_field.getText());
			} catch (Exception e) {

			}

			try {
				m_popup_font_size = Integer.parseInt(popup_text_font_size_field.getText());
			} catch (Exception e) {

			}

			try {
				m_auto_refresh_interval = Integer.parseInt(auto_refresh_interval_field.getText());

				// Values 1 to 9 are raised to 10. Zero and negative values are kept as entered.
				if ((m_auto_refresh_interval > 0) && (m_auto_refresh_interval < 10)) {
					m_auto_refresh_interval = 10; // minimum
					auto_refresh_interval_field.setText("10");
				}

			} catch (Exception e) {

			}

			/* ------------------------------------------------------------ */

			try {
				m_1_min_duration = Integer.parseInt(intraday_1_min_duration_field.getText());
			} catch (Exception e) {

			}

			try {
				m_5_min_duration = Integer.parseInt(intraday_5_min_duration_field.getText());
			} catch (Exception e) {

			}

			try {
				m_10_min_duration = Integer.parseInt(intraday_10_min_duration_field.getText());
			} catch (Exception e) {

			}

			try {
				m_30_min_duration = Integer.parseInt(intraday_30_min_duration_field.getText());
			} catch (Exception e) {

			}

			try {
				m_1_hr_duration = Integer.parseInt(intraday_1_hr_duration_field.getText());
			} catch (Exception e) {

			}

			/* ------------------------------------------------------------ */
		}

		return r;
	}



	public void check_market_data_source() {

		
	}


	public void refresh_chart() {

		// -1 means no symbol is selected.
		if (m_current_index < 0) {
			print_debug("Current_index: " + m_current_index);
			JOptionPane.showMessageDialog(m_main_frame, "Internal error: No symbol selected for opening chart" + m_current_index);
			return;
		}

		StockInfo stock_info = stock_info_list.get(m_current_index);
		refresh_chart(stock_info);
	}


	public void refresh_chart(StockInfo stock_info) {

		// Trendlines for the outgoing symbol are saved before the reset below discards the data.
		// They are saved only for a non-intraday chart with end-of-day data initialized, and the
		// working list is pointed at the price list first.
		if (!(stock_info.m_symbol).equals(m_current_symbol)) {
			
			if (!is_intraday_chart())

				if (QDataContainer.s_eod_initialized) {

					QDataContainer.s_working_list = QDataContainer.s_price_list;
					QLinesContainer.save_file();
					print_debug("Save trendlines");

				}

			print_debug("reset QDataContainer");

			m_current_symbol = stock_info.m_symbol;
			QDataContainer.reset();
			QDataContainer.s_raw_indicator_list = null;
			m_intraday_timestamp = 0;
			QLinesContainer.reset("refresh_chart()");
			m_chart_frame.stop_streaming();
			m_chart_frame.clear_trendlines();

		} else {

			print_debug("symbols : " + m_current_symbol + ", " + stock_info.m_symbol);
		}

		// Reached for both a new and an unchanged symbol. The same symbol only reloads fields
		// without resetting data or trendlines.
		m_chart_frame.loadFields(stock_info);

		m_chart_frame.setVisible(true);
	}


	
	public boolean load_currency_file() {

		boolean r = false;

		try {
			InputStream input_stream_bridge = this.getClass().getResourceAsStream(s_currency_file_name);

			DataInputStream in = new DataInputStream(input_stream_bridge);

			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			String strLine;

			// The map is cleared before reading, so a failure partway leaves it partly filled.
			// Each trimmed line is stored as both key and value.
			currency_map.clear();

			while ((strLine = br.readLine()) != null) {

				strLine = strLine.trim();
				currency_map.put(strLine, strLine);
			}

			in.close();

			r = true;

		} catch (Exception e) {

			if (m_debug_on)
				JOptionPane.showMessageDialog(m_main_frame, "File loading error: " + s_currency_file_name + "; " + e);
		}

		return r;
	}

	
	public boolean load_crypto_file() {

		boolean r = false;

		try {
			InputStream input_stream_bridge = this.getClass().getResourceAsStream(s_crypto_file_name);
			DataInputStream in = new DataInputStream(input_stream_bridge);

			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			String strLine;

			crypto_map.clear();

			while ((strLine = br.readLine()) != null) {

				strLine = strLine.trim();

				// split on commas outside double quotes
				String[] tokens = strLine.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");

				// Lines with fewer than two fields are skipped. Quotes are not stripped, so A,"B,
				// C" maps A to "B, C" with its quotes.
				if (tokens.length > 1) {
					crypto_map.put(tokens[0], tokens[1]);
				}
			}

			in.close();

			r = true;

		} catch (Exception e) {

			if (m_debug_on)
				JOptionPane.showMessageDialog(m_main_frame, "File loading error: " + s_crypto_file_name + "; " + e);
		}

		return r;
	}

	
	public boolean load_klse_file() {

		boolean r = false;

		try {
			InputStream input_stream_bridge = this.getClass().getResourceAsStream(s_klse_file_name);
			DataInputStream in = new DataInputStream(input_stream_bridge);

			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			String strLine;

			klse_map.clear();

			while ((strLine = br.readLine()) != null) {

				strLine = strLine.trim();

				// Splits on the literal two-character "||". For example, X||Y maps X to Y, and any
				// fields after the second are ignored.
				String[] tokens = strLine.split("\\|\\|");

				if (tokens.length > 1) {
					klse_map.put(tokens[0], tokens[1]);
				}
			}

			in.close();

			r = true;

		} catch (Exception e) {

			if (m_debug_on)
				JOptionPane.showMessageDialog(m_main_frame, "File loading error: " + s_klse_file_name + "; " + e);
		}

		return r;
	}


	boolean is_crypto(String symbol) {

		boolean r = false;

		// The last three characters are the quote currency and the rest is the crypto code. For
		// example, ABCDEFG splits into ABCD and EFG. Input is upper-cased, so map keys must be
		// upper case to match.
		if (symbol.length() >= 6) {

			symbol = symbol.toUpperCase();
			int index = symbol.length() - 3;

			String code1 = symbol.substring(0, index);
			String code2 = symbol.substring(index);

			if (currency_map.containsKey(code2) && crypto_map.containsKey(code1)) {
				r = true;
			}
		}

		return r;
	}

	
	boolean is_forex(String symbol) {

		symbol = symbol.toUpperCase();

		boolean r = false;

		// Only six-character symbols qualify, and both three-character halves must be in
		// currency_map. For example, ABCDEF splits into ABC and DEF.
		if (symbol.length() == 6) {

			String code1 = symbol.substring(0, 3); // first three chars
			String code2 = symbol.substring(3);

			if (currency_map.containsKey(code2) && currency_map.containsKey(code1)) {
				r = true;
			}
		}

		return r;
	}


	void increment_autogen_count() {

		m_autogen_count++;

		// From the fourth auto-generation on, while usage is below 45, flag 65536 (the one the
		// auto-generate trendlines checkbox sets) is cleared.
		if ((m_autogen_count > 3) && (m_usage_count < 45)) {
			clear_flag(65536);
		}
	}


	void increment_usage() {

		m_usage_count++;

		// Values of 4 and above are never changed here. The disable limit is tested second, so it
		// wins when both limits are exceeded.
		if (m_activated_flags < 4) {

			int oldflags = m_activated_flags;

			if (m_usage_count > m_usage_limit_expiry)
				m_activated_flags = 1;
			if (m_usage_count > m_usage_limit_disable)
				m_activated_flags = 0;

			// The cache is written only when the value actually changed.
			if (oldflags != m_activated_flags)

				saveCache();
		}
	}

		
	private void init_portfolio_tab()
	{
		GridBagLayout gridbag = new GridBagLayout();
		m_tab_portfolio.setLayout( gridbag );
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1.0;
		c.weighty = 1.d;
		
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(1,1,1,1);
						
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 10;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;
		
		JLabel lbl = new JLabel( "To add a stock, please enter stock symbol or name below.");
		lbl.setFont( m_system_font );
		gridbag.setConstraints( lbl, c );
		m_tab_portfolio.add( lbl );

		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.LINE_START;
				
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 10;
		c.gridheight = 1;
		JMultilineLabel multiline_lbl = new JMultilineLabel( "Index tickers start with ^\nFor non-US stocks, NSE stocks end with .NS eg. 3MINDIA.NS. Crypto currency symbols eg. BTCUSD");
		gridbag.setConstraints( multiline_lbl, c );
		m_tab_portfolio.add( multiline_lbl );
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.LINE_END;
		c.insets = new Insets(1,1,1,1); 
		
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 2;
		c.gridheight = 1;
		symbol_field.setFont( m_system_font );
		// GridBagLayout falls back to minimum size when space is short, and this keeps the field
		// from shrinking to a sliver.
		symbol_field.setMinimumSize(symbol_field.getPreferredSize());
		symbol_field.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				// Selecting the text on focus lets a new symbol replace the previous one as it is
				// typed.
				symbol_field.selectAll();
			}

			public void focusLost(FocusEvent e) {				
			}} );
		symbol_field.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {
				// Enter in the symbol field does the same as the Go button.
				if( e.getKeyCode() == KeyEvent.VK_ENTER )
					process_go_button();
			}

			@Override
			public void keyReleased(KeyEvent e) {
				
			}

			@Override
			public void keyTyped(KeyEvent e) {
				
			}} );
		
		gridbag.setConstraints( symbol_field, c );
		m_tab_portfolio.add( symbol_field );
		
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
				
		c.gridx = 2;
		c.gridy = 3;
		c.gridwidth = 1;
		c.gridheight = 1;
		go_button.setFont( m_system_font );
		gridbag.setConstraints(go_button, c);
		m_tab_portfolio.add(go_button);
		go_button.setActionCommand("go_button");
		go_button.addActionListener(new MyActionListener());
		
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
				
		c.gridx = 3;
		c.gridy = 3;
		c.gridwidth = 1;
		c.gridheight = 1;
		symbol_search_button.setFont( m_system_font );
		gridbag.setConstraints(symbol_search_button, c);
		m_tab_portfolio.add(symbol_search_button);
		symbol_search_button.setActionCommand("symbol_search");
		symbol_search_button.addActionListener(new MyActionListener());
		
				
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		
		c.gridx = 0;
		c.gridy = 4;
		c.gridwidth = 2;
		c.gridheight = 1;
		JLabel label = new JLabel( "(Double click on the table row below to open chart)");
		label.setFont( m_system_font );
		gridbag.setConstraints(label, c);
		m_tab_portfolio.add(label);
		
		
		Image refresh_button_img = new ImageIcon(this.getClass().getResource("refresh_light.png")).getImage();
		// The icon is scaled to 20 by 20 so the refresh button stays about the height of the text
		// buttons beside it.
		Image resized_refresh = refresh_button_img.getScaledInstance(20, 20,  java.awt.Image.SCALE_SMOOTH);
		ImageIcon refresh_icon = new ImageIcon(resized_refresh);
		refresh_button = new JButton(refresh_icon);
		
		c.anchor = GridBagConstraints.LINE_START;
		
		c.gridx = 2;
		c.gridy = 4;
		c.gridwidth = 1;
		c.gridheight = 1;		
		refresh_button.setFont( m_system_font );
		gridbag.setConstraints(refresh_button, c);
		m_tab_portfolio.add(refresh_button);
		refresh_button.setActionCommand("refresh_button");
		refresh_button.addActionListener(new MyActionListener());
		
		c.anchor = GridBagConstraints.LINE_START;
		
		c.gridx = 3;
		c.gridy = 4;
		c.gridwidth = 2;
		c.gridheight = 1;				
		tradier_button.setFont( m_system_font );
		gridbag.setConstraints(tradier_button, c);
		m_tab_portfolio.add(tradier_button);
		tradier_button.setActionCommand("tradier_button");
		tradier_button.addActionListener(new MyActionListener());
		
		// Called only after the button has been created and added.
		update_tradier_button_color();
		
		quote_table = new JTable( quote_table_model );
		quote_table.setFont( m_system_font );

		quote_scrollPane = new JScrollPane( quote_table );
		quote_scrollPane.setPreferredSize( new Dimension(300,400) );

		quote_table.setPreferredScrollableViewportSize(quote_table.getPreferredSize());

		// The table stretches over the empty viewport, so clicks below the rows still reach this
		// table's mouse listener.
		quote_table.setFillsViewportHeight(true);
		quote_table.setAutoCreateRowSorter(true);
		
		// Stocks held at start gave the model its columns before this table existed; otherwise
		// update_quote_table installs the renderers when it adds the columns.
		if( ISCharts.stock_info_list.size() > 0 )
		{
			install_quote_renderers();
		}
		
		//add keyboard event
        InputMap input = quote_table.getInputMap(JComponent.WHEN_FOCUSED);
        ActionMap actionMap = quote_table.getActionMap();
				
        // Delete removes every selected row at once, then the table is rebuilt.
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "DeleteRow");        
        actionMap.put("DeleteRow", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int[]  selected_rows = quote_table.getSelectedRows();				
				delete_rows( selected_rows );
				update_quote_table();
			}
		});
		
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "OpenChart");        
        actionMap.put("OpenChart", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// m_current_index stores a model index, not a view index, so it keeps pointing at
				// the same stock after the table is re-sorted.
				if ( quote_table.getSelectedRow() < 0 ) {
					return;
				}
				m_current_index = quote_table.convertRowIndexToModel( quote_table.getSelectedRow() );
				refresh_chart();
			}
		});

		quote_table.addMouseListener(new MouseAdapter() {
			
			public void mouseReleased(MouseEvent e) {
				
				// Right-clicking first selects the row under the pointer, so the popup acts on
				// that row and not an older selection.
				int row = quote_table.rowAtPoint( e.getPoint() );
				if(row >= 0 && row < quote_table.getRowCount() ) {
					quote_table.setRowSelectionInterval(row, row);
				} else {
					quote_table.clearSelection();
				}
				
				int rowindex = quote_table.getSelectedRow();
				if (rowindex < 0)
					return;
				
				// Some platforms report the popup trigger on press and others on release, so a
				// plain right button is also accepted here.
				if( e.isPopupTrigger() || (e.getButton() == MouseEvent.BUTTON3) ) {					
			        if ( e.getComponent() instanceof JTable ) {
			        	m_current_index = quote_table.convertRowIndexToModel( rowindex );
			        	m_popup_menu.show(e.getComponent(), e.getX(), e.getY());   
			        }
				}
			}

			@Override
		    public void mousePressed(MouseEvent e) {
				JTable table =(JTable) e.getSource();
		        Point p = e.getPoint();
		        int row = table.rowAtPoint( p );
		        if (row < 0)
		        	return;
		        
		        if (e.getClickCount() == 2) {
		        	m_current_index = quote_table.convertRowIndexToModel( row );
		            refresh_chart();
		        }

		    }
		 });
		
		
		// The quote table is the only cell that fills in both directions, so it takes up the spare
		// room in the tab.
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		
		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 10;
		c.gridheight = 1;
		gridbag.setConstraints(quote_scrollPane, c);
		m_tab_portfolio.add( quote_scrollPane );

		
	}


	/**
	 * Builds the custom screener tab on one GridBagLayout. A single GridBagConstraints is reused
	 * for every component, so each value set stays in force for later components until it is set
	 * again.
	 */
	private void init_custom_screeners_tab () {		
		GridBagLayout gbag = new GridBagLayout();
		m_tab_custom_screeners.setLayout(gbag);
		GridBagConstraints gbc = new GridBagConstraints();
		// Both weights stay 1.0 for every component until the table sets weighty to 20.
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets =  new Insets(1,1,1,1);
		gbc.gridx = 0;
		gbc.gridy = 0;
		// The intro label spans columns 0 to 9 so the wrapped text runs across the tab.
		gbc.gridwidth = 10;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;	 
		JMultilineLabel label = new JMultilineLabel(
				"Combine multiple screeners to create your own customized screener. Screener results are generated after 10:30AM EST. If you accidentally ran the screeners too early, you will see empty results. Please do Tools - Clear Cache after 10:30 EST and re-run the screeners!"
				);
		gbag.setConstraints(label, gbc);
		m_tab_custom_screeners.add(label);

		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =  new Insets(1,1,1,1);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;	
		JLabel market_combo_label = new JLabel("Market filter: ");
		market_combo_label.setFont(m_system_font);
		gbag.setConstraints(market_combo_label, gbc);
		m_tab_custom_screeners.add(market_combo_label);
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;	
		market_combo2.setFont(m_system_font);
		market_combo2.setActionCommand("market_combo2");
		market_combo2.addActionListener(new MyActionListener());
		gbag.setConstraints(market_combo2, gbc);
		m_tab_custom_screeners.add(market_combo2);
	
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =  new Insets(1,1,1,1);
		gbc.gridx = 5;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;	
		JLabel screen_date_label = new JLabel("Date: ");
		screen_date_label.setFont(m_system_font);
		gbag.setConstraints(screen_date_label, gbc);
		m_tab_custom_screeners.add(screen_date_label);
		// Replaces the combo made by the field initializer; the listener below is attached to this
		// new instance.
		screen_date_combo = new JComboBox();
		gbc.gridx = 6;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;	
		screen_date_combo.setFont(m_system_font);
		screen_date_combo.setActionCommand("screen_date_combo");
		screen_date_combo.addActionListener(new MyActionListener());
		gbag.setConstraints(screen_date_combo, gbc);
		m_tab_custom_screeners.add(screen_date_combo);

		// The image is looked up relative to this class's package.
		Image forced_refresh_img = new ImageIcon(this.getClass().getResource("forced_refresh.png")).getImage();
		// Scaled to 20x20 so the icon button fits the height of the combo row.
		Image icon_img = forced_refresh_img.getScaledInstance(20, 20, Image.SCALE_SMOOTH);
		ImageIcon icon_img2 = new ImageIcon(icon_img);
		custom_refresh_button = new JButton(icon_img2);
		custom_refresh_button.setToolTipText("Force Refresh");

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 8;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		custom_refresh_button.setActionCommand("custom_refresh_button");
		custom_refresh_button.addActionListener(new MyActionListener());
		gbag.setConstraints(custom_refresh_button, gbc);
		m_tab_custom_screeners.add(custom_refresh_button);

		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =  new Insets(1,1,1,1);
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 4;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;	
		JLabel label2 = new JLabel("Filter criteria: ");
		label2.setFont(m_system_font);
		gbag.setConstraints(label2, gbc);
		m_tab_custom_screeners.add(label2);

		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =  new Insets(1,1,1,1);
		gbc.gridx = 4;
		gbc.gridy = 3;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;	
		JLabel label3 = new JLabel("Comparison operator: ");
		label3.setFont(m_system_font);
		gbag.setConstraints(label3, gbc);
		m_tab_custom_screeners.add(label3);

		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =  new Insets(1,1,1,1);
		gbc.gridx = 6;
		gbc.gridy = 3;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;	
		JLabel label4 = new JLabel("Value: ");
		label4.setFont(m_system_font);
		gbag.setConstraints(label4, gbc);
		m_tab_custom_screeners.add(label4);
	
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = 4;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		custom_filter_combo.setFont(m_system_font);
		custom_filter_combo.setActionCommand("custom_filter_combo");
		custom_filter_combo.addActionListener(new MyActionListener());
		gbag.setConstraints(custom_filter_combo, gbc);
		m_tab_custom_screeners.add(custom_filter_combo);
		// Created here rather than at declaration, and must exist before setFont and the
		// constraints below.
		operator_combo = new JComboBox(operator_strs);
		gbc.gridx = 4;
		gbc.gridy = 4;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		operator_combo.setFont(m_system_font);
		gbag.setConstraints(operator_combo, gbc);
		m_tab_custom_screeners.add(operator_combo);
		gbc.gridx = 6;
		gbc.gridy = 4;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		filter_value_field.setFont(m_system_font);
		gbag.setConstraints(filter_value_field, gbc);
		m_tab_custom_screeners.add(filter_value_field);		
		gbc.gridx = 8;
		gbc.gridy = 4;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		custom_add_button.setFont(m_system_font);
		custom_add_button.setActionCommand("custom_add_button");
		custom_add_button.addActionListener(new MyActionListener());
		gbag.setConstraints(custom_add_button, gbc);
		m_tab_custom_screeners.add(custom_add_button);

		custom_screener_table = new JTable(custom_screen_table_model);
		custom_screener_scrollPane = new JScrollPane(custom_screener_table);
		custom_screener_scrollPane.setPreferredSize(new Dimension(300,400));
		// The viewport size is taken from the table's preferred size at this moment, that is, from
		// the rows the model holds now.
		custom_screener_table.setPreferredScrollableViewportSize(custom_screener_table.getPreferredSize());
		// The table fills the viewport, so clicks in the empty area below the rows still reach the
		// table's mouse listener, where rowAtPoint returns -1.
		custom_screener_table.setFillsViewportHeight(true);	
		// With a row sorter, the selected and clicked indices below are view indices and change
		// when the user sorts.
		custom_screener_table.setAutoCreateRowSorter(true);
		// These keys act only while the table itself has focus.
		InputMap input_map = custom_screener_table.getInputMap(JComponent.WHEN_FOCUSED);
		ActionMap action_map = custom_screener_table.getActionMap();
		input_map.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "DeleteRow");
		action_map.put("DeleteRow", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				int[] selection = custom_screener_table.getSelectedRows();
				delete_custom_screener_rows(selection);
			}
		});
		// Binding Enter in the WHEN_FOCUSED map takes precedence over JTable's default Enter
		// action of moving to the next row.
		input_map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ViewResults");
		action_map.put("ViewResults", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				int[] selection = custom_screener_table.getSelectedRows();
				// Only the first selected row is opened when several are selected.
				if (selection != null && selection.length > 0) {
					int index = selection[0];
					open_custom_screen(index);
				}
			}
		});
				
		custom_screener_table.setFont(m_system_font);
		custom_screener_table.addMouseListener(new java.awt.event.MouseAdapter(){
			@Override
			public void mousePressed(java.awt.event.MouseEvent ev) {
				JTable source = (JTable) ev.getSource();
				int row = source.rowAtPoint(ev.getPoint());
				// A click below the last row gives -1 and is ignored.
				if (row < 0) return;
				if (ev.getClickCount() == 2) {
					open_custom_screen(row);
				}
			}
			public void mouseReleased(MouseEvent evt) {
				int row = custom_screener_table.rowAtPoint(evt.getPoint());
				// The clicked row is selected, so a right-click acts on the row under the mouse.
				if (row >= 0 && row < custom_screener_table.getRowCount()) {
					custom_screener_table.setRowSelectionInterval(row, row);
				} else {
					custom_screener_table.clearSelection();
				}
				// The popup is shown only when a row is selected, and that index is published
				// through m_current_custom_screener_index.
				int index = custom_screener_table.getSelectedRow();
				if (index < 0)
					return;
				// Which mouse event is the popup trigger depends on the platform (press on some,
				// release on others). This check runs only on release, so the BUTTON3 branch below
				// still opens the menu where the trigger came on press.
				if (evt.isPopupTrigger()){
					if (evt.getComponent() instanceof JTable ) {
			    		m_current_custom_screener_index = index;
						m_custom_popup_menu.show(evt.getComponent(), evt.getX(), evt.getY());		
					}
				}
				else if (evt.getButton() == MouseEvent.BUTTON3) { //right click
			    	if (evt.getComponent() instanceof JTable ) {
			    		m_current_custom_screener_index = index;
						m_custom_popup_menu.show(evt.getComponent(), evt.getX(), evt.getY());		
					}
				}
			} // mouseReleased
		}); 
		
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.gridx = 0;
		gbc.gridy = 5;
		// A weight of 20 against 1 for the other rows gives the table most of the extra vertical
		// space.
		gbc.weighty=20;
		gbc.gridwidth = 12;
		gbc.gridheight = 1;
		gbag.setConstraints(custom_screener_scrollPane, gbc);		
		m_tab_custom_screeners.add(custom_screener_scrollPane);

		// Reset because the shared constraints still carry the table's weight of 20.
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =  new Insets(1,1,1,1);
		gbc.gridx = 0;
		gbc.gridy = 6;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;	
		JLabel combined_label = new JLabel("Combined: ");
		combined_label.setFont(m_system_font);
		gbag.setConstraints(combined_label, gbc);
		m_tab_custom_screeners.add(combined_label);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets =  new Insets(1,1,1,1);
		gbc.gridx = 1;
		gbc.gridy = 6;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;	
		combined_count_label.setFont(m_system_font);
		combined_count_label.setBackground(Color.blue);
		combined_count_label.setForeground(Color.white);
		combined_count_label.setOpaque(true);
		gbag.setConstraints(combined_count_label, gbc);
		m_tab_custom_screeners.add(combined_count_label);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 3;
		gbc.gridy = 6;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		view_results_button.setFont(m_system_font);
		view_results_button.setActionCommand("view_results_button");
		view_results_button.addActionListener(new MyActionListener());
		gbag.setConstraints(view_results_button, gbc);
		m_tab_custom_screeners.add(view_results_button);


		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 7;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		custom_save_button.setFont(m_system_font);
		custom_save_button.setActionCommand("custom_save_button");
		custom_save_button.addActionListener(new MyActionListener());
		gbag.setConstraints(custom_save_button, gbc);
		m_tab_custom_screeners.add(custom_save_button);
				
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 2;
		gbc.gridy = 7;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		custom_open_button.setFont(m_system_font);
		custom_open_button.setActionCommand("custom_open_button");
		custom_open_button.addActionListener(new MyActionListener());
		gbag.setConstraints(custom_open_button, gbc);
		m_tab_custom_screeners.add(custom_open_button);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 4;
		gbc.gridy = 7;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		custom_clear_button.setFont(m_system_font);
		custom_clear_button.setActionCommand("custom_clear_button");
		custom_clear_button.addActionListener(new MyActionListener());
		gbag.setConstraints(custom_clear_button, gbc);
		m_tab_custom_screeners.add(custom_clear_button);
	

		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		// Row 50 only places the glue below every real row; GridBagLayout gives no height to the
		// empty rows in between.
		gbc.gridy = 50;
		gbc.weightx = 1.0;
		// The glue takes extra height at the bottom so the controls stay packed toward the top.
		gbc.weighty = 20;
		gbc.gridwidth = 20;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		Component box_filler = Box.createGlue();
		gbag.setConstraints(box_filler, gbc);
		m_tab_custom_screeners.add(box_filler);
	}

	
	private void init_screeners_tab() {
		int gridy = 0;
		
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		m_tab_screeners.setLayout(gridbag);
		
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(1, 1, 1, 1);
		
		c.gridx = 0;
		c.gridy = gridy;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;
		
		JLabel main_instruct_label = new JLabel("Current screeners on ");
		main_instruct_label.setFont(m_system_font);

		gridbag.setConstraints(main_instruct_label, c);
		m_tab_screeners.add(main_instruct_label);

		c.gridx = 2;
		c.gridy = gridy;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;
		screener_date_label.setFont(m_system_font);
		screener_date_label.setForeground(Color.blue);

		gridbag.setConstraints(screener_date_label, c);
		m_tab_screeners.add(screener_date_label);

		// The resource is looked up relative to this class's package and scaled to 20x20 pixels to
		// match the other buttons.
		Image img_minus_50 = new ImageIcon(getClass()
				.getResource("minus_button_small.png")).getImage()
				.getScaledInstance(20, 20, Image.SCALE_SMOOTH);
		ImageIcon minus_50_icon = new ImageIcon(img_minus_50);
		prev_day_button = new JButton(minus_50_icon);

		Image img_plus_50 = new ImageIcon(getClass()
				.getResource("plus_button_small.png")).getImage()
				.getScaledInstance(20, 20, Image.SCALE_SMOOTH);
		ImageIcon plus_50_icon = new ImageIcon(img_plus_50);
		next_day_button = new JButton(plus_50_icon);
		
		
		c.gridx = 4;
		c.gridy = gridy;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;
		gridbag.setConstraints(prev_day_button, c);
		m_tab_screeners.add(prev_day_button);
		prev_day_button.setFont(m_system_font);
		// The command string is how the shared listener type tells this button apart.
		prev_day_button.setActionCommand("prev_day_button");
		prev_day_button.addActionListener(new MyActionListener());

		c.gridx = 5;
		c.gridy = gridy;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;
		gridbag.setConstraints(next_day_button, c);
		m_tab_screeners.add(next_day_button);
		next_day_button.setFont(m_system_font);
		next_day_button.setActionCommand("next_day_button");
		next_day_button.addActionListener(new MyActionListener());
		
		Image img_refresh = new ImageIcon(getClass()
				.getResource("refresh_light.png")).getImage()
				.getScaledInstance(20, 20, Image.SCALE_SMOOTH);
		ImageIcon refresh_button_icon = new ImageIcon(img_refresh);
		refresh_screener_button = new JButton(refresh_button_icon);
		
		c.gridx = 6;
		c.gridy = gridy;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;
		gridbag.setConstraints(refresh_screener_button, c);
		m_tab_screeners.add(refresh_screener_button);
		refresh_screener_button.setActionCommand("refresh_screener_button");
		refresh_screener_button.addActionListener(new MyActionListener());
		
		// This glue has the largest weightx, so it takes the spare width and keeps the date label
		// and buttons packed to the left.
		c.fill = GridBagConstraints.BOTH;

		c.gridx = 9;
		c.gridy = gridy;
		// The constraints object is reused, so this weightx of 10 carries into every later cell
		// until the final glue resets it.
		c.weightx = 10;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.CENTER;
		Component my_glue16 = Box.createGlue();
		gridbag.setConstraints(my_glue16, c);
		m_tab_screeners.add(my_glue16);
		
		//next row
		gridy++;
		
		// Horizontal fill gives the wrapping text area the full 10-column width to wrap within.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(1, 1, 1, 1);
		
		c.gridx = 0;
		c.gridy = gridy;
		c.gridwidth = 10;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;
		
		JMultilineLabel screener_notes = new JMultilineLabel(
				"Screener results are generated after 10:30AM EST. " + 
				"If you accidentally ran the screeners too early, you will see no results. " +
				"Please do Tools - Clear Cache after 10:30 EST and re-run the screeners!");
		gridbag.setConstraints(screener_notes, c);
		m_tab_custom_screeners.add(screener_notes);
		m_tab_screeners.add(screener_notes);
		
		//next row
		gridy++;
		
		// Fill is set back to NONE so the label and combo keep their natural size.
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(1, 1, 1, 1);
		
		c.gridx = 0;
		c.gridy = gridy;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;

		JLabel market_label = new JLabel("Market filter: ");
		market_label.setFont(m_system_font);
		gridbag.setConstraints(market_label, c);
		m_tab_screeners.add(market_label);
		
		c.gridx = 2;
		c.gridy = gridy;
		c.gridwidth = 12;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;
		
		market_combo.setFont(m_system_font);
		market_combo.setActionCommand("market_combo");
		market_combo.addActionListener(new MyActionListener());
		
		gridbag.setConstraints(market_combo, c);
		m_tab_screeners.add(market_combo);
		
		//next row
		gridy++;
		
		screener_table = new JTable(screen_table_model);
		screener_table.setFont(m_system_font);
		screener_scrollPane = new JScrollPane(screener_table);
		screener_scrollPane.setPreferredSize(new Dimension(300,400));
		
		screener_table.setPreferredScrollableViewportSize(screener_table.getPreferredSize());
		
		screener_table.setFillsViewportHeight(true);
		// With the row sorter on, view rows stop matching model rows after a sort, so every lookup
		// below goes through convertRowIndexToModel.
		screener_table.setAutoCreateRowSorter(true);
		
		// The WHEN_FOCUSED map is consulted before the ancestor map that holds JTable's default
		// Enter action, so Enter opens results instead of moving the selection.
		InputMap inputMap = screener_table.getInputMap(JComponent.WHEN_FOCUSED);   
		ActionMap actionMap = screener_table.getActionMap();   

		// VK_ENTER is the code for ENTER key.    
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ViewResults");

		actionMap.put("ViewResults", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				int selected_row = screener_table.getSelectedRow();
				if (selected_row < 0) {
					JOptionPane.showMessageDialog(m_main_frame, "No screener selected!");
					return;
				}
				int row = screener_table.convertRowIndexToModel(selected_row);
				// The map is keyed by Integer model row index, so the int row is autoboxed and
				// must match a key of that type for get to find anything.
				m_current_screener = (ScreenInfo) screener_map.get(row);
				if (null != m_current_screener) {
					check_screen_results();
				}
				else {
					// The table row exists but no ScreenInfo is stored under that model index.
					JOptionPane.showMessageDialog(m_main_frame, "No screener selected!");
				}
			}
		});
		
		screener_table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent mouseEvent) {
				JTable table = (JTable) mouseEvent.getSource();
				int row = table.rowAtPoint(mouseEvent.getPoint());
				// rowAtPoint gives -1 for clicks in the empty area below the last row, which
				// fillsViewportHeight makes clickable.
				if (row < 0) {
					return;
				}

				// Only a double-click opens results; a single click just selects the row.
				if (mouseEvent.getClickCount() == 2) {
					m_current_screener = (ScreenInfo) screener_map.get(screener_table.convertRowIndexToModel(row));
					if (null != m_current_screener) {
						check_screen_results();
					} else {
						JOptionPane.showMessageDialog(m_main_frame, "No screener selected!");
					}
				}
			}
		});
		
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		
		c.gridx = 0;
		c.gridy = gridy;
		c.gridwidth = 30;
		c.gridheight = 1;

		gridbag.setConstraints(screener_scrollPane, c);
		m_tab_screeners.add(screener_scrollPane);
		
		c.fill = GridBagConstraints.BOTH;

		c.gridx = 0;
		// Row 30 sits well below the used rows, and GridBag gives empty rows no height. A weighty
		// of 100 takes the vertical slack and pushes the content to the top.
		c.gridy = 30;
		c.weightx = 1;
		c.weighty = 100;
		c.gridwidth = 20;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.CENTER;
		Component my_glue12 = Box.createGlue();
		gridbag.setConstraints(my_glue12, c);
		m_tab_screeners.add(my_glue12);
	}

    
	private void init_settings_tab(){
		// setup layout
		GridBagLayout layout = new GridBagLayout();
		// m_tab_settings is static and shared by all instances. Each call of this method adds
		// another scroll pane and button row to it at the same grid cells, so it has to run only
		// once for that panel.
		ISCharts.m_tab_settings.setLayout(layout);
		GridBagConstraints c = new GridBagConstraints();
		// c places the two parts of the tab, the scroll pane and the button row. cc is used for
		// every component inside the settings panel and is then reused for the buttons.
		GridBagConstraints cc = new GridBagConstraints();
		
		// setup settings panel
		JPanel settings_panel = new JPanel();
		// The scroll pane takes its scroll range from this fixed preferred size, not from the
		// height the GridBagLayout works out for the rows. Rows added later must still fit inside
		// 1850 pixels, or they cannot be scrolled into view. Any height left over is shared out by
		// the row weights and mostly ends up in the glue at the bottom.
		settings_panel.setPreferredSize(new Dimension(300, 1850));
		JScrollPane settings_scroll_pane = new JScrollPane(settings_panel);
		settings_scroll_pane.setViewportView(settings_panel);
		// This is only a starting size. The cell has weight 1 in both directions and BOTH fill, so
		// the scroll pane grows with the tab and scrolls the taller panel inside it.
		settings_scroll_pane.setPreferredSize(new Dimension(300, 400));
		
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0,0,0,0);
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		ISCharts.m_tab_settings.add(settings_scroll_pane, c);
		

		// layout settings panel
		JPanel settings_frame = settings_panel;
		settings_panel.setLayout(new GridBagLayout());
		
		JLabel overlays_label = new JLabel("Indicator and Overlays: ");
		// m_system_font starts as null. If it is still null when this runs, each setFont call here
		// and below gets null, and the component then takes its font from its container.
		overlays_label.setFont(m_system_font);
		
		
		// cc is one object reused for every add on this panel. GridBagLayout keeps its own copy of
		// the constraints at each add, so changing cc afterwards does not move earlier components.
		// Any field that is not reset, though, carries over to the next component. The weightx and
		// weighty set here stay at 1.0 for every row until the glue cell.
		cc.weightx = 1.0;
		cc.weighty = 1.0;
		cc.fill = GridBagConstraints.NONE;
		// Section headers use a 7-pixel left inset and 2 elsewhere, which sets them apart from the
		// 1-pixel insets of ordinary rows.
		cc.insets = new Insets(2,7,2,2);
		cc.gridx = 0;
		cc.gridy = 1;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		// JLabel is not opaque by default, so the black background would not be painted without
		// setOpaque(true). Each section header repeats these three calls.
		overlays_label.setBackground(Color.black);
		overlays_label.setForeground(Color.white);
		overlays_label.setOpaque(true);
		cc.anchor = GridBagConstraints.FIRST_LINE_START;
		settings_frame.add(overlays_label, cc);
		
		
		// The help text spans all five columns with HORIZONTAL fill, and that fill is what gives
		// the wrapping area its width.
		JMultilineLabel indicator_select_instruction = new JMultilineLabel("Please select technical indicators and overlays to display. Select 'none' to hide. Use comma to separate parameters. For example, Bollinger band (20,2) would indicate 20 SMA and 2 standard deviation multiplier.");
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(2,1,1,1);
		cc.gridx = 0;
		cc.gridy = 2;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.FIRST_LINE_START;
		settings_frame.add(indicator_select_instruction, cc);

		JLabel overlay_combo_label = new JLabel("Overlay 1: ");
		overlay_combo_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 3;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		// The grid has five columns: a caption in column 0, a combo across columns 1 to 3, and a
		// parameters field in column 4. LINE_END pushes the caption against the combo in a
		// left-to-right layout. Headers and help text span all five columns with gridwidth 5.
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(overlay_combo_label, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 3;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		overlay_combo_array[0].setFont(m_system_font);
		// Each combo gets its own action command, which lets listeners of one type tell the three
		// overlay slots apart. The array index, the caption number and the command suffix go
		// together: element 0 is "Overlay 1" and "overlay_combo_1".
		overlay_combo_array[0].setActionCommand("overlay_combo_1");
		overlay_combo_array[0].addActionListener(new MyActionListener());
		settings_frame.add(overlay_combo_array[0], cc);
		
		// fill is not reset here, so the parameter field keeps HORIZONTAL from the combo above and
		// stretches across column 4. The same carry-over applies to every parameter field in the
		// rows below.
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 4;
		cc.gridy = 3;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		overlay_params_field_array[0].setFont(m_system_font);
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(overlay_params_field_array[0], cc);
		
		JLabel overlay_combo_label2 = new JLabel("Overlay 2: ");
		overlay_combo_label2.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 4;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(overlay_combo_label2, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 4;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		overlay_combo_array[1].setFont(m_system_font);
		overlay_combo_array[1].setActionCommand("overlay_combo_2");
		overlay_combo_array[1].addActionListener(new MyActionListener());
		settings_frame.add(overlay_combo_array[1], cc);
		
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 4;
		cc.gridy = 4;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		overlay_params_field_array[1].setFont(m_system_font);
		settings_frame.add(overlay_params_field_array[1], cc);
		
		JLabel overlay_combo_label3 = new JLabel("Overlay 3: ");
		overlay_combo_label3.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 5;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(overlay_combo_label3, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 5;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		overlay_combo_array[2].setFont(m_system_font);
		overlay_combo_array[2].setActionCommand("overlay_combo_3");
		overlay_combo_array[2].addActionListener(new MyActionListener());
		settings_frame.add(overlay_combo_array[2], cc);

		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 4;
		cc.gridy = 5;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		overlay_params_field_array[2].setFont(m_system_font);
		settings_frame.add(overlay_params_field_array[2], cc);

		JLabel indicator_label = new JLabel("Indicator: ");
		indicator_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 6;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(indicator_label, cc);
		
		// The static combo is rebuilt from indicator_strs on each call, replacing any earlier
		// instance.
		indicator_combo = new JComboBox(indicator_strs);
		indicator_combo.setFont(m_system_font);
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 6;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		indicator_combo.setFont(m_system_font);
		indicator_combo.setActionCommand("indicator_combo");
		indicator_combo.addActionListener(new MyActionListener());
		settings_frame.add(indicator_combo, cc);
		
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 4;
		cc.gridy = 6;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		indicator_params_field.setFont(m_system_font);
		settings_frame.add(indicator_params_field, cc);
		
		JLabel indicator_MA_2_label = new JLabel("Indicator MA overlay 1: ");
		indicator_MA_2_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 7;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(indicator_MA_2_label, cc);
		
		indicator_MA_combo1 = new JComboBox(indicator_MA_strs);
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 7;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		indicator_MA_combo1.setFont(m_system_font);
		indicator_MA_combo1.setActionCommand("indicator_MA_combo1");
		indicator_MA_combo1.addActionListener(new MyActionListener());
		settings_frame.add(indicator_MA_combo1, cc);
		
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 4;
		cc.gridy = 7;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.indicator_MA_params_field1.setFont(m_system_font);
		settings_frame.add(ISCharts.this.indicator_MA_params_field1, cc);		
		
		JLabel indicator_MA_label = new JLabel("Indicator MA overlay 2: ");
		indicator_MA_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 8;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(indicator_MA_label, cc);
		
		indicator_MA_combo2 = new JComboBox(indicator_MA_strs);
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 8;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		indicator_MA_combo2.setFont(m_system_font);
		indicator_MA_combo2.setActionCommand("indicator_MA_combo2");
		indicator_MA_combo2.addActionListener(new MyActionListener());
		settings_frame.add(indicator_MA_combo2, cc);


		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 4;
		cc.gridy = 8;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.indicator_MA_params_field2.setFont(m_system_font);
		settings_frame.add(ISCharts.this.indicator_MA_params_field2, cc);

		JLabel indicator_label2 = new JLabel("Indicator #2: ");
		indicator_label2.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 9;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(indicator_label2, cc);
		
		indicator_combo2 = new JComboBox(indicator_strs);
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 9;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		indicator_combo2.setFont(m_system_font);
		indicator_combo2.setActionCommand("indicator_combo2");
		indicator_combo2.addActionListener(new MyActionListener());
		settings_frame.add(indicator_combo2, cc);


		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 4;
		cc.gridy = 9;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		indicator_params_field2.setFont(m_system_font);
		settings_frame.add(indicator_params_field2, cc);

		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 10;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		// The field is reassigned to a new label here, so it points at the component actually
		// placed on the panel. The instance built by the field initializer is never added to any
		// container.
		indicator_info_label = new JMultilineLabel("No explanation given.");
		settings_frame.add(indicator_info_label, cc);
		
		
		
		JMultilineLabel indicator_disclaimer_label = new JMultilineLabel("If you do not see the indicator you want in the above list, please send a request to: support@vendor.example");
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 11;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.FIRST_LINE_START;
		settings_frame.add(indicator_disclaimer_label, cc);

		
		JLabel volume_MA_label = new JLabel("Volume MA line: ");
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 12;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		volume_MA_label.setFont(m_system_font);
		settings_frame.add(volume_MA_label, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 12;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(ISCharts.this.volume_MA_field, cc);
		
		JMultilineLabel x_offset_label = new JMultilineLabel("Put 0 or empty for volume MA period to hide the volume moving averages.");
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 13;
		cc.gridwidth = 10;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(x_offset_label, cc);
		
		JLabel x_offset_label2 = new JLabel("Future time extension: ");
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 14;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(x_offset_label2, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 14;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.x_offset_field.setFont(m_system_font);
		settings_frame.add(ISCharts.this.x_offset_field, cc);
		
		JMultilineLabel x_offset_label3 = new JMultilineLabel("The amount of space (in bar count) to extend to the right side of the chart. It is useful for future trendline projections and Ichimoku overlays.");
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 15;
		cc.gridwidth = 10;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(x_offset_label3, cc);

		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 16;
		cc.gridwidth = 9;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.autogen_trendlines_checkbox.setFont(m_system_font);
		settings_frame.add(ISCharts.this.autogen_trendlines_checkbox, cc);
		
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 17;
		cc.gridwidth = 9;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.stable_y_axis_checkbox.setFont(m_system_font);
		settings_frame.add(ISCharts.this.stable_y_axis_checkbox, cc);

		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 18;
		cc.gridwidth = 9;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.hide_popup_text_checkbox.setFont(m_system_font);
		settings_frame.add(ISCharts.this.hide_popup_text_checkbox, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 19;
		cc.gridwidth = 9;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.show_horiz_ruler_checkbox.setFont(m_system_font);
		settings_frame.add(ISCharts.this.show_horiz_ruler_checkbox, cc);

		
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 20;
		cc.gridwidth = 9;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.show_tdst_checkbox.setFont(m_system_font);
		settings_frame.add(ISCharts.this.show_tdst_checkbox, cc);

		
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 21;
		cc.gridwidth = 9;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.hide_pre_market_checkbox.setFont(m_system_font);
		settings_frame.add(ISCharts.this.hide_pre_market_checkbox, cc);

		
		JLabel appearance_label = new JLabel("Appearance: ");
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(2,7,2,2);
		cc.gridx = 0;
		cc.gridy = 25;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		appearance_label.setBackground(Color.black);
		appearance_label.setForeground(Color.white);
		appearance_label.setOpaque(true);
		cc.anchor = GridBagConstraints.LINE_START;
		appearance_label.setFont(m_system_font);
		settings_frame.add(appearance_label, cc);
		
		
		JLabel theme_label = new JLabel("Color Theme: ");
		theme_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 26;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(theme_label, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 26;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.theme_combo.setFont(m_system_font);
		settings_frame.add(ISCharts.this.theme_combo, cc);
		
		
		JLabel chart_type_label = new JLabel("Chart Type: ");
		chart_type_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 27;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(chart_type_label, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 27;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.chart_type_combo.setFont(m_system_font);
		settings_frame.add(ISCharts.this.chart_type_combo, cc);
		

		JLabel candlestick_options_label = new JLabel("Candlestick Coloring Options: ");
		candlestick_options_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(2,7,2,2);
		cc.gridx = 0;
		cc.gridy = 28;
		cc.gridwidth = 2;
		cc.gridheight = 1;
		candlestick_options_label.setBackground(Color.black);
		candlestick_options_label.setForeground(Color.white);
		candlestick_options_label.setOpaque(true);
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(candlestick_options_label, cc);
		
		JMultilineLabel candlestick_options_instruction = new JMultilineLabel("By default, uptick candlestick is usually 'hollow' black or white depending on background colors, and downtick is colored in red. Oxymoronic candlesticks are upticks with closing price less than previous day closing, and downticks closing price greater than previous day. 'Oxymoronic coloring' paints solid black or white for uptick candlestick, and hollow red for downtick candlestick. Solid green uptick option ignores oxymoron days, and paints all downtick red, and uptick green.");
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 29;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.FIRST_LINE_START;
		settings_frame.add(candlestick_options_instruction, cc);

		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 30;
		cc.gridwidth = 4;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		candlestick_options_combo.setFont(m_system_font);
		settings_frame.add(candlestick_options_combo, cc);
		
		JLabel font_label = new JLabel("Font sizes: ");
		font_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(2,7,2,2);
		cc.gridx = 0;
		cc.gridy = 31;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		font_label.setBackground(Color.black);
		font_label.setForeground(Color.white);
		font_label.setOpaque(true);
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(font_label, cc);
		
		JLabel system_font_size_label = new JLabel("System font size: ");
		system_font_size_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 32;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(system_font_size_label, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 32;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.system_font_size_field.setFont(m_system_font);
		settings_frame.add(ISCharts.this.system_font_size_field, cc);
		

		JLabel price_label_font_size_label = new JLabel("Price label font size: ");
		price_label_font_size_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 33;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(price_label_font_size_label, cc);
		

		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 33;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.price_label_font_size_field.setFont(m_system_font);
		settings_frame.add(ISCharts.this.price_label_font_size_field, cc);

		
		JLabel indicator_label_font_size_label = new JLabel("Indicator label font size: ");
		indicator_label_font_size_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 34;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(indicator_label_font_size_label, cc);
		

		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 34;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.indicator_label_font_size_field.setFont(m_system_font);
		settings_frame.add(ISCharts.this.indicator_label_font_size_field, cc);
		
		

		JLabel popup_text_font_size_label = new JLabel("Popup text font size: ");
		popup_text_font_size_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 35;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(popup_text_font_size_label, cc);

		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 35;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.popup_text_font_size_field.setFont(m_system_font);
		settings_frame.add(ISCharts.this.popup_text_font_size_field, cc);


		JLabel annotate_text_font_size_label = new JLabel("Annotate text font size: ");
		annotate_text_font_size_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 36;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(annotate_text_font_size_label, cc);

		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 36;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.annotate_text_font_size_field.setFont(m_system_font);
		settings_frame.add(ISCharts.this.annotate_text_font_size_field, cc);
		
		
		
		JLabel intraday_label = new JLabel("Intraday options (Advanced): ");
		intraday_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(2,7,2,2);
		cc.gridx = 0;
		cc.gridy = 37;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		intraday_label.setBackground(Color.black);
		intraday_label.setForeground(Color.white);
		intraday_label.setOpaque(true);
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(intraday_label, cc);
		
		JMultilineLabel intraday_option_instruction = new JMultilineLabel("Tradier market data supports only the US stocks. You need to have an account with Tradier Brokerage to get real time data (The default is 15 min delayed) and intraday charts. \nAlternatively, you can use IEX market data that comes with Master Trader package. Is real time and supports US and Canadian markets.");
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 38;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.FIRST_LINE_START;
		settings_frame.add(intraday_option_instruction, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 39;
		cc.gridwidth = 10;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.update_market_data_button.setActionCommand("update_market_data_button");
		ISCharts.this.update_market_data_button.addActionListener(new MyActionListener());
		ISCharts.this.update_market_data_button.setFont(m_system_font);
		settings_frame.add(ISCharts.this.update_market_data_button, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 40;
		cc.gridwidth = 10;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.IEX_data_button.setBackground(IEX_default_color);
		ISCharts.this.IEX_data_button.setActionCommand("IEX_data_button");
		ISCharts.this.IEX_data_button.addActionListener(new MyActionListener());
		ISCharts.this.IEX_data_button.setFont(m_system_font);
		// This runs after the grey default background is set, so any colour it applies takes
		// precedence over IEX_default_color.
		ISCharts.this.update_IEX_button_color();
		settings_frame.add(ISCharts.this.IEX_data_button, cc);
		
		
		JMultilineLabel AV_api_key_instruction = new JMultilineLabel("For non-US stocks, please enter your AlphaVantage premium API key below for speedy chart lookup.");
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 41;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.FIRST_LINE_START;
		settings_frame.add(AV_api_key_instruction, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		// This row starts at column 1 and leaves column 0 blank. The key field then lines up under
		// the combos and fields of the rows above rather than under the captions.
		cc.gridy = 42;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		AV_API_key_field.setFont(m_system_font);
		settings_frame.add(AV_API_key_field, cc);
		
		
		
		JMultilineLabel duration_instruction = new JMultilineLabel("Please enter duration in number of days (whole numbers only). Longer duration may cause longer update time. Duration longer than 10 days may not work for 1 and 5 minute bars in Google finance mode.");
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 50;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.FIRST_LINE_START;
		settings_frame.add(duration_instruction, cc);
		
		JLabel duration_label2 = new JLabel("Chart Time-frame: ");
		duration_label2.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 51;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(duration_label2, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 51;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(duration_combo2, cc);
		
		JLabel intraday_1_min_duration_label = new JLabel("1 min. bar duration: (days) ");
		intraday_1_min_duration_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 52;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(intraday_1_min_duration_label, cc);
		
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 52;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		ISCharts.this.intraday_1_min_duration_field.setFont(m_system_font);
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(ISCharts.this.intraday_1_min_duration_field, cc);

		
		JLabel intraday_5_min_duration_label = new JLabel("5 min. bar duration: (days) ");
		intraday_5_min_duration_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 53;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(intraday_5_min_duration_label, cc);
		
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 53;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.intraday_5_min_duration_field.setFont(m_system_font);
		settings_frame.add(ISCharts.this.intraday_5_min_duration_field, cc);
		

		JLabel intraday_10_min_duration_label = new JLabel("10/15 min. bar duration: ");
		intraday_10_min_duration_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 54;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(intraday_10_min_duration_label, cc);
		
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 54;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(ISCharts.this.intraday_10_min_duration_field, cc);
		
		
		JLabel intraday_30_min_duration_label = new JLabel("30 min. bar duration: ");
		intraday_30_min_duration_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 55;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(intraday_30_min_duration_label, cc);
		
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 55;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(ISCharts.this.intraday_30_min_duration_field, cc);



		JLabel intraday_1_hr_duration_label = new JLabel("1 hour bar duration: ");
		intraday_1_hr_duration_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 56;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(intraday_1_hr_duration_label, cc);
		
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 56;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(ISCharts.this.intraday_1_hr_duration_field, cc);

		// Setting the font after the fields are on the panel still takes effect, because a
		// JComponent revalidates when its font changes.
		ISCharts.this.intraday_10_min_duration_field.setFont(m_system_font);
		ISCharts.this.intraday_30_min_duration_field.setFont(m_system_font);
		ISCharts.this.intraday_1_hr_duration_field.setFont(m_system_font);

		JMultilineLabel auto_refresh_instruction = new JMultilineLabel("Enter -1 if you want system to automatically determine auto-refresh interval for the given timeframe. Please use at least 10 seconds as minimum refresh interval!");
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 57;
		cc.gridwidth = 10;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(auto_refresh_instruction, cc);
		
		JLabel auto_refresh_label = new JLabel("Auto-refresh interval (sec): ");
		auto_refresh_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 58;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(auto_refresh_label, cc);
		
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 58;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(ISCharts.this.auto_refresh_interval_field, cc);
		
		// Set after the add, which works for the same reason: changing the font triggers a
		// revalidate.
		ISCharts.this.auto_refresh_interval_field.setFont(m_system_font);

		
		

		
		JLabel proxy_label = new JLabel("Network Proxy Settings: ");
		proxy_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(2,7,2,2);
		cc.gridx = 0;
		cc.gridy = 59;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		proxy_label.setBackground(Color.black);
		proxy_label.setForeground(Color.white);
		proxy_label.setOpaque(true);
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(proxy_label, cc);
		
		JLabel host_label = new JLabel("Host: ");
		host_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 60;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(host_label, cc);
		

		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 60;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.proxy_host_field.setFont(m_system_font);
		settings_frame.add(ISCharts.this.proxy_host_field, cc);

		
		JLabel port_label = new JLabel("Port: ");
		port_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 61;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(port_label, cc);
		
		

		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 61;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.proxy_port_field.setFont(m_system_font);
		settings_frame.add(ISCharts.this.proxy_port_field, cc);

		
		
		
		// glue so that any extra space will be taken on the Y-axis instead of X
		cc.fill = GridBagConstraints.BOTH;
		cc.gridx = 0;
		// Row 200 keeps the glue below every real row. GridBagLayout gives empty row numbers no
		// height, so the gaps in gridy (21 to 25, 42 to 50, 61 to 200) only leave room to insert
		// rows. New rows must stay below 200 to remain above the glue.
		cc.gridy = 200;
		cc.weightx = 1.0;
		// Every row above still carries weighty 1.0, left over from the first header's settings. A
		// row's weight is the largest weighty in it, so the 51 filled rows add up to about 51
		// shares against this cell's 1000. The glue therefore takes roughly 1000/1051, about 95
		// percent, of any spare height, and the real rows stay packed near the top of the panel.
		cc.weighty = 1000;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.CENTER;
		// An invisible filler component whose only job is to absorb spare height.
		settings_frame.add(Box.createGlue(), cc);
		
		
		
		
		
		// Setup settings button panel
		JPanel bottom_panel = new JPanel();
		// c is reused from the scroll pane's cell. weighty 0 keeps the button row at its preferred
		// height, so all spare vertical space in the tab goes to the scroll pane above, whose cell
		// has weighty 1.
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0,0,0,0);
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.CENTER;
		// The button row is row 1 of the tab, directly below the scroll pane in row 0.
		ISCharts.m_tab_settings.add(bottom_panel, c);
		
		GridBagLayout layout3 = new GridBagLayout();
		bottom_panel.setLayout(layout3);
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 0;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.CENTER;
		
		ISCharts.this.reset_button.setActionCommand("reset_button");
		ISCharts.this.reset_button.addActionListener(new MyActionListener());
		// setConstraints stores a copy of cc for the button. The add below passes no constraints,
		// so that stored copy is what the layout uses.
		layout3.setConstraints(ISCharts.this.reset_button, cc);
		bottom_panel.add(ISCharts.this.reset_button);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		// Column 1 holds nothing, and GridBagLayout gives empty columns no width. Reset and apply
		// therefore sit side by side, separated only by their 1-pixel insets.
		cc.gridx = 2;
		cc.gridy = 0;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.CENTER;
		
		ISCharts.this.apply_button.setActionCommand("apply_button");
		ISCharts.this.apply_button.addActionListener(new MyActionListener());
		layout3.setConstraints(ISCharts.this.apply_button, cc);
		bottom_panel.add(ISCharts.this.apply_button);
	}

	
	class FileAction extends AbstractAction
	{
		FileAction(String name)
		{
			super(name);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// Dispatch compares this action's name with each action's NAME in turn, so two actions
			// sharing a name would both run the first matching branch.
			String name = (String)this.getValue(Action.NAME);
			
			if(name.equals(exitAction.getValue(Action.NAME)))
			{
				closeWindow();
			}
			else if(name.equals(logoutAction.getValue(Action.NAME)))
			{
				// Signs out of Tradier, the program's only sign-in, as "Exit Tradier?" does.
				check_realtime_enabled(false);
			}
			else if(name.equals(paymentAction.getValue(Action.NAME)))
			{
				open_payment_page("");
			}
			else if(name.equals(instructionsAction.getValue(Action.NAME)))
			{
				JOptionPane.showMessageDialog(m_main_frame, "Opening the link to online documentation\n");  
				open_browser(s_help_url);
			}
			else if(name.equals(checkUpdatesAction.getValue(Action.NAME)))
			{
				String url = "http://www.chart-vendor.example/get_data.php?op=check_updates&ver=" + m_license_type;
				String ret = get_http_response(url);
				
				if(!ret.isEmpty())
				{
					StringTokenizer st = new StringTokenizer(ret, "||");
				}
			}
			else if(name.equals(aboutAction.getValue(Action.NAME)))
			{
				JOptionPane.showMessageDialog(m_main_frame, m_app_name + " " + m_version_num + "\nCopyright (C) 2021\n");
			}
			else if(name.equals(clearCacheAction.getValue(Action.NAME)))
			{
				File file = new File(m_external_storage_dir);
				
				if(file.isDirectory())
				{
				   // Only names directly inside the storage directory are checked. Any name
				   // containing .zip, .scr or .dat is deleted, and subdirectories are not entered.
				   String[] children = file.list();
				   for(int i=0; i<children.length; i++)
				   {
				      // Get filename of file or directory
				      if(children[i].contains(".zip") || children[i].contains(".scr") || children[i].contains(".dat"))
				      {
				    	  File f = new File(file, children[i]);
				          f.delete();
				      }
				   }
				}
			}
			else if(name.equals(streamingQuotesAction.getValue(Action.NAME)))
			{
				// This toggles streaming. The second press cancels the worker with interruption
				// and clears it, so the next press starts a new one.
				if(streaming_worker == null)
				{
					streaming_worker = new StreamingWorker();
					streaming_worker.execute();
					JOptionPane.showMessageDialog(m_main_frame, "Data Streaming Started. Run for 30min before timeout!");
				}
				else
				{
					streaming_worker.cancel(true);
					streaming_worker = null;
					JOptionPane.showMessageDialog(m_main_frame, "Data Streaming Stopped");
				}
			}
			else
			{
				if(name.equals(newAction.getValue(Action.NAME)))
				{
					// "No" is the default button. Choosing "Yes" returns index 0, which equals
					// YES_OPTION. Closing the dialog returns CLOSED_OPTION and leaves the
					// portfolio untouched.
					String[] options = new String[2];
					options[0] = "Yes";
					options[1] = "No";
					int response = JOptionPane.showOptionDialog( m_main_frame
		                    , "This will clear the contents of this portfolio. Are you sure?" /* Message */
		                    , "Delete All" /* Title of the dialog */
		                    , JOptionPane.DEFAULT_OPTION
		                    , JOptionPane.WARNING_MESSAGE
		                    , null /* Icon */
		                    , options /* Button text as above */
		                    , options[1]);
					
					if(response == JOptionPane.YES_OPTION)
					{
						stock_info_list.clear();
						scan_map.clear();
						update_quote_table();
					}
				}
				else if(name.equals(openAction.getValue(Action.NAME)))
				{
					openPortfolio();
					JOptionPane.showMessageDialog(m_main_frame, "Portfolio Opened!");  
					// Quotes are refreshed in the background for the portfolio just opened.
					list_quote_worker = new ListQuoteWorker(); list_quote_worker.execute();
				}
				else if(name.equals(restoreAction.getValue(Action.NAME)))
				{
					copy_preloaded_portfolios();
				}
				else if(name.equals(importAction.getValue(Action.NAME)))
				{
					filebrowser.setFileFilter(null);
					filebrowser.setDialogTitle("Import CSV");
					filebrowser.setApproveButtonText("Open");
					filebrowser.setCurrentDirectory(new File(m_public_storage_dir));
					int returnval = filebrowser.showOpenDialog(m_main_frame);
					if(returnval == filebrowser.APPROVE_OPTION)
					{
						m_file = filebrowser.getSelectedFile();
						if(m_file != null)
						{
							// The list is cleared first, so an import replaces the portfolio
							// instead of adding to it.
							stock_info_list.clear();
							importCSV(m_file, false);
							update_quote_table();
						}
					}
				}
				else if(name.equals(saveAction.getValue(Action.NAME)))
				{
					// The first Save asks for a file. After that, m_file is kept and later saves
					// write to it without a dialog.
					if(m_file == null )
					{
						filebrowser.setFileFilter(new PTFFilter());
						filebrowser.setDialogTitle("Save");
						filebrowser.setCurrentDirectory(new File(m_public_storage_dir));
						int returnval = filebrowser.showSaveDialog(m_main_frame);
						if(returnval == filebrowser.APPROVE_OPTION)
						{
							m_file = filebrowser.getSelectedFile();
							if(m_file != null )
							{
								String fname = m_file.getAbsolutePath();
								// ".ptf" is appended when missing, e.g. "stocks" becomes
								// "stocks.ptf".
								if(fname.endsWith(".ptf") == false )
								{
									fname += ".ptf";
								}
								m_file = new File(fname);
								savePortfolio(m_file);
								JOptionPane.showMessageDialog(m_main_frame, "Portfolio Saved!");  
							}
						}
					}
					else
					{
						savePortfolio(m_file);
						JOptionPane.showMessageDialog(m_main_frame, "Portfolio Saved!");  
					}
				}
				else if(name.equals(saveAsAction.getValue(Action.NAME)))
				{
					filebrowser.setFileFilter(new PTFFilter());
					filebrowser.setDialogTitle("Save As...");
					filebrowser.setApproveButtonText("Save");
					filebrowser.setCurrentDirectory(new File(m_public_storage_dir));
					int returnval = filebrowser.showSaveDialog(m_main_frame);
					if(returnval == filebrowser.APPROVE_OPTION)
					{
						m_file = filebrowser.getSelectedFile();
						if(m_file != null )
						{
							String fname = m_file.getAbsolutePath();
							if(fname.endsWith(".ptf") == false )
							{
								fname += ".ptf";
							}
							m_file = new File(fname);
							savePortfolio(m_file);
							JOptionPane.showMessageDialog(m_main_frame, "Portfolio Saved!");  
						}
					}
				}
			}
		}
	}

	
	public void closeWindow()
	{
		// The cache is saved before anything else. Line data is written only for a non-intraday
		// chart whose EOD data is initialized, and s_working_list is pointed at s_price_list
		// before that save.
		saveCache();
		if(is_intraday_chart() == false && QDataContainer.s_eod_initialized)
		{
			QDataContainer.s_working_list = QDataContainer.s_price_list;
			QLinesContainer.save_file();
		}
		System.exit(0);
	}

	
	public void delete_rows(int [] rows)
	{
		String[] options = new String[2];
		options[0] = "Yes";
		options[1] = "No";
		int response = JOptionPane.showOptionDialog( m_main_frame
                , "Are you sure you want to delete the selected stock symbols from portfolio?" /* Message */
                , "Delete Stock" /* Title of the dialog */
                , JOptionPane.DEFAULT_OPTION
                , JOptionPane.WARNING_MESSAGE
                , null /* Icon */
                , options /* Button text as above */
                , options[1]);
		
		if(response == JOptionPane.YES_OPTION)
		{
			// Rows arrive as view indices and are mapped to model indices, because the table may
			// be sorted or filtered. Each matching symbol is dropped from scan_map while the list
			// is still intact, so the model index still finds the right StockInfo.
			Set temp = new HashSet(rows.length);
			for(int i = 0; i < rows.length; i++)
			{
				int row = quote_table.convertRowIndexToModel(rows[i]);
				temp.add(row);
				StockInfo rem = stock_info_list.get(row);
				if(rem != null )
				{
					scan_map.remove(rem.m_symbol);
				}
			}
			
			// The list is rebuilt from a copy rather than removed from in place. Removing in place
			// would shift later indices after each removal and delete the wrong rows.
			ArrayList<StockInfo> stock_info_list_copy = new ArrayList<StockInfo>(stock_info_list);
			
			stock_info_list.clear();
			for(int i = 0; i < stock_info_list_copy.size(); i++)
			{
				// The cast boxes i to Integer so contains() matches the Integer values auto-boxed
				// from the row indices above.
				if(temp.contains((Integer) i) == false )
				{
					StockInfo sinfo = (StockInfo)stock_info_list_copy.get(i);
					stock_info_list.add(sinfo);
				}
			}
		}	
	}	

	
	public void delete_custom_screener_rows(int [] rows)
	{
		String[] options = new String[2];
		options[0] = "Yes";
		options[1] = "No";
		int response = JOptionPane.showOptionDialog( m_main_frame
                , "Are you sure you want to delete the selected filters from custom screener?" /* Message */
                , "Delete filter" /* Title of the dialog */
                , JOptionPane.DEFAULT_OPTION
                , JOptionPane.WARNING_MESSAGE
                , null /* Icon */
                , options /* Button text as above */
                , options[1]);
		
		if(response == JOptionPane.YES_OPTION)
		{
			// Selected view rows are converted to model indices, then the filter list is rebuilt
			// from a copy without them, as in delete_rows.
			Set temp = new HashSet(rows.length);
			
			for(int i = 0; i < rows.length; i++)
			{
				int row = custom_screener_table.convertRowIndexToModel(rows[i]);
				temp.add(row);
			}
			
			ArrayList<FilterInfo> custom_filter_list_copy = new ArrayList<FilterInfo>(custom_filter_list);
			
			custom_filter_list.clear();
			for(int i = 0; i < custom_filter_list_copy.size(); i++)
			{
				if(temp.contains((Integer) i) == false )
				{
					FilterInfo finfo = (FilterInfo)custom_filter_list_copy.get(i);
					custom_filter_list.add(finfo);
				}
			}
			
			// The combined result depends on every remaining filter, so it is recomputed after any
			// deletion.
			combine_filters_worker = new CombineFiltersWorker();
			combine_filters_worker.execute();
		}	
	}	


	private void install_quote_renderers()
	{
		QuoteTableRenderer  renderer =  new QuoteTableRenderer();
		quote_table.getColumnModel().getColumn( 2 ).setCellRenderer( renderer );
		quote_table.getColumnModel().getColumn( 3 ).setCellRenderer( renderer );
							
		QuoteTableScanRenderer  scan_renderer =  new QuoteTableScanRenderer();
		quote_table.getColumnModel().getColumn( 0 ).setCellRenderer( scan_renderer );
	}


	void update_quote_table()
	{
		// All rows are rebuilt on every call. Columns are added only on the first call, when the
		// model has none.
		quote_table_model.setRowCount(0);
		
		if(quote_table_model.getColumnCount() == 0)
		{
			for(int i = 0; i < quote_columnNames.length; i++)
			{
				quote_table_model.addColumn(quote_columnNames[i]);
			}
			if(quote_table != null) install_quote_renderers();
		}

		for(int i = 0; i < stock_info_list.size(); i++)
		{
			StockInfo sinfo = stock_info_list.get(i);

			// Rows must follow the column order of quote_columnNames: 8 values when m_app_id is 2
			// and 6 otherwise.
			if(m_app_id == 2)
			{
				String sent_val = "N/A";
				String zscore_val = "N/A";
				String buzz_flow = "N/A";
				String ma5 = "N/A";
				NewsSentimentInfo sentiment_info = get_sentiment_info(sinfo.m_symbol);
				
				if(sentiment_info != null)
				{
					sent_val = format_number(sentiment_info.m_sentiment, 5, false);
					zscore_val = format_number(sentiment_info.m_zscore, 5, false);
					buzz_flow = DF0.format(sentiment_info.m_flow);
					ma5 = format_number(sentiment_info.m_sent_ma5, 5, false);
				}

				Object quote_param[] = {
						sinfo.m_symbol,
						(Double)new Double(sinfo.m_last_trade_price),
						(Double)new Double(format_number(sinfo.m_change, 5, false)),
						(Double)new Double(sinfo.m_change/sinfo.m_last_trade_price * 100.0),
						sent_val,
						zscore_val,
						buzz_flow,
						ma5
				      };
				quote_table_model.addRow(quote_param);
			}
			else
			{
				Object quote_param[] = {
					sinfo.m_symbol,
					(Double)new Double(sinfo.m_last_trade_price),
					(Double)new Double(sinfo.m_change),
					(Double)new Double(sinfo.m_change/sinfo.m_last_trade_price * 100.0),
					sinfo.m_volume,
					sinfo.m_days_range,
				};
				quote_table_model.addRow(quote_param);
			}
		}
		
		quote_table_model.fireTableDataChanged();
		quote_table.repaint();
	}

	
	private void update_screen_table()
	{
		screen_table_model.setRowCount(0);
		
		if(screen_table_model.getColumnCount() == 0)
		{
			for(int i = 0; i < s_screen_columnNames.length; i++)
			{
				screen_table_model.addColumn(s_screen_columnNames[i]);
			}
		}

		int last_category_id = -1;
		int row_count = 0;
		screener_map.clear();
		
		for(ScreenInfo sinfo : screen_list)
		{
			// A category header row is inserted whenever the category id changes, so screen_list
			// is expected to be grouped by category. A category that appears again later gets a
			// second header.
			if(last_category_id != sinfo.m_cat_id)
			{
				String [] quote_param = {
						"=== " + sinfo.m_category + " ===",
						""
				};
				screen_table_model.addRow(quote_param);
				row_count++;
			}
			
			String [] quote_param = {
					sinfo.m_title,
					"" + sinfo.m_counts[m_market_index],
			};
			
			screen_table_model.addRow(quote_param);
			// Keys are table row numbers, and header rows have no entry. For categories A with two
			// screens and B with one, rows 0 and 3 are headers and the keys are 1, 2 and 4.
			screener_map.put(row_count, sinfo);
			row_count++;

			last_category_id = sinfo.m_cat_id;
		}

		screen_table_model.fireTableDataChanged();
	}

	
	private void update_custom_screener_table()
	{
		custom_screen_table_model.setRowCount(0);
		
		if(custom_screen_table_model.getColumnCount() == 0)
		{
			custom_screen_table_model.addColumn("Filter description");
			custom_screen_table_model.addColumn("Qualifier count");
			
			// The width is set only once, when the columns are first created.
			custom_screener_table.getColumnModel().getColumn(0).setPreferredWidth(400);
		}

		for(FilterInfo finfo : custom_filter_list)
		{
			
			String [] quote_param = {
					finfo.getDescription(),
					"" + finfo.getQualifierCount(),
			};
			
			print_debug("custom screen table row added: " + quote_param[0]);
			custom_screen_table_model.addRow(quote_param);
		}
		
		// View Results needs a non-empty combined set. Save and Clear need at least one filter.
		view_results_button.setEnabled(combined_qualifiers != null && combined_qualifiers.size() > 0);
		custom_save_button.setEnabled(custom_filter_list.size() > 0);
		custom_clear_button.setEnabled(custom_filter_list.size() > 0);
		combined_count_label.setText("" + combined_qualifiers.size());

		custom_screen_table_model.fireTableDataChanged();
	}	

	

	public boolean update_forex_quote_from_google(String symbol)
	{	
		return false;
	}


	public boolean update_quote_from_google_new_method(String tick)
	{	
		return false;
	}

	
	public boolean update_quote_AlphaVantage(String symbol, boolean fill_in_QData)
	{	
		boolean ret = false;
		// Symbols are stored lower-cased, and an entry is created when none exists yet.
		StockInfo sinfo = get_stock_info(symbol.toLowerCase());
		
		if(sinfo == null)
		{
			sinfo = add_new_info(symbol.toLowerCase(), "");
		}
		
		if(is_forex(symbol))
			sinfo.set_flag(1); /* forex */
		else if(is_crypto(symbol))
			sinfo.set_flag(2); /* crypto */

		String token = select_AV_API_key();
		String fy_friendly_symbol = AV_fy(symbol);
		String url = "https://www.alphavantage.co/query?function=TIME_SERIES_DAILY&symbol=" + fy_friendly_symbol + "&apikey=" + token + "&datatype=csv";
		
		if(sinfo.test_flag(1))
		{
			// The first three characters are the from-currency and the rest the to-currency, e.g.
			// "EURUSD" gives EUR and USD.
			String from = fy_friendly_symbol.substring(0, 3);
			String to = fy_friendly_symbol.substring(3);
			url = "https://www.alphavantage.co/query?function=FX_DAILY&from_symbol=" + from + "&to_symbol=" + to + "&apikey=" + token + "&datatype=csv";
		}
		else if(sinfo.test_flag(2))
		{
			// The last three characters are the market, e.g. "BTCUSD" gives BTC and USD.
			int index = fy_friendly_symbol.length() - 3;
			String from = fy_friendly_symbol.substring(0, index);
			String to = fy_friendly_symbol.substring(index);
			url = "https://www.alphavantage.co/query?function=DIGITAL_CURRENCY_DAILY&symbol=" + from + "&market=" + to + "&apikey=" + token + "&datatype=csv";
		}
		
		String ret_av = get_http_response(url);
		// The reply is CSV. pieces[0] is the header, pieces[1] the latest day and pieces[2] the
		// day before. Columns read here are 1 open, 2 high, 3 low, 4 close and 5 volume, with
		// crypto volume at column 9.
		String [] pieces = ret_av.split("\\n");
		if(pieces != null && pieces.length > 1)
		{
			double prev_close = 0;
			
			if(pieces.length > 2)
			{
				/* split on commas outside of quoted fields */
				String [] subpieces = pieces[2].split(",(?=([^\"]*\"[^\"]*\")*[^\"]*" + "$)" );
				if(subpieces != null && subpieces.length > 4  )
				{
					// The previous day's close, column 4, is the base for the change figures
					// below.
					prev_close = Double.parseDouble(subpieces[4]);
				}
			}
			
			String [] subpieces = pieces[1].split(",(?=([^\"]*\"[^\"]*\")*[^\"]*" + "$)" );
			if(subpieces != null && subpieces.length > 4  )
			{
				sinfo.m_last_trade_price = Double.parseDouble(subpieces[4]);
				
				// Flag 4 is set, and true returned, only for a positive last price.
				if(sinfo.m_last_trade_price > 0)
				{
					sinfo.set_flag(4);
					ret = true;
				}
				
				sinfo.m_days_high = sinfo.m_days_low = sinfo.m_last_trade_price;
				sinfo.m_time_added = System.currentTimeMillis();
				sinfo.m_days_high = Double.parseDouble(subpieces[2]);
				sinfo.m_days_low = Double.parseDouble(subpieces[3]);

				sinfo.m_days_range = DF2.format(sinfo.m_days_low) + "-" + DF2.format(sinfo.m_days_high);
				
				// Forex rows leave the volume unchanged.
				if(sinfo.test_flag(1))
				{
				}
				else if(sinfo.test_flag(2) && subpieces.length > 9)
				{
					sinfo.m_volume = DF0.format(Double.parseDouble(subpieces[9]));
				}
				else if(subpieces.length > 5)
				{
					sinfo.m_volume = DF0.format(Double.parseDouble(subpieces[5]));
				}
				
				// Change is computed only when a previous close was parsed. Last 102 and previous
				// 100 give change 2 and "1.96%".
				if(prev_close > 0)
				{
					sinfo.m_change = sinfo.m_last_trade_price - prev_close;
					sinfo.m_perc_change = DF2.format((sinfo.m_change * 100.0)/sinfo.m_last_trade_price) + "%";
				}
								
				if(fill_in_QData)
				{
					QDataContainer.s_day_current = sinfo.m_last_trade_price; /* last trade price */
					QDataContainer.s_day_open = Double.parseDouble(subpieces[1]);

					QDataContainer.s_day_low = sinfo.m_days_low;
					QDataContainer.s_day_high = sinfo.m_days_high;

					if(sinfo.test_flag(1))
					{
					}
					else if(sinfo.test_flag(2) && subpieces.length > 9)
					{
						QDataContainer.s_day_volume = Double.parseDouble(subpieces[9]);
					}
					else if(subpieces.length > 5)
					{
						QDataContainer.s_day_volume = Double.parseDouble(subpieces[5]);
					}
					
					QDataContainer.s_day_time = System.currentTimeMillis();
				}
			}
		}
		
		return ret;
	}	


	public boolean update_quote_IEX(String symbol, boolean update_current)
	{
		boolean result = false;
		StockInfo info = get_stock_info(symbol.toLowerCase());
		if (info == null)
		{
			info = add_new_info(symbol.toLowerCase(), "");
		}
		// Flag 1 marks forex and flag 2 marks crypto; forex is tested first, so a symbol matching
		// both gets only flag 1.
		if (is_forex(symbol))
		{
			info.set_flag(1);
		}
		else if (is_crypto(symbol))
		{
			info.set_flag(2);
		}
		String token = decode_string(m_IEX_encoded_str1);
		String iex_symbol = IEX_fy(symbol);
		String url = "https://cloud.iexapis.com/stable/stock/" + iex_symbol + "/quote?token=" + token;
		if (info.test_flag(1) || info.test_flag(2)) {}
		String response = get_http_response(url);
		try
		{
			JSONObject json = new JSONObject(response);
			if (update_current)
			{
				// The latest price seeds open, high and low, and any of those fields present in
				// the response then override it.
				if (!json.isNull("latestPrice"))
				{
					result = true;
					info.set_flag(4);
					QDataContainer.s_day_current = json.getDouble("latestPrice");
					double day_current = QDataContainer.s_day_current;
					QDataContainer.s_day_high = day_current;
					QDataContainer.s_day_open = day_current;
					QDataContainer.s_day_low = day_current;
				}
				if (!json.isNull("latestUpdate"))
				{
					QDataContainer.s_day_time = json.getLong("latestUpdate");
				}
				if (!json.isNull("low"))
				{
					QDataContainer.s_day_low = json.getDouble("low");
				}
				if (!json.isNull("open"))
				{
					QDataContainer.s_day_open = json.getDouble("open");
				}
				if (!json.isNull("high"))
				{
					QDataContainer.s_day_high = json.getDouble("high");
				}
				if (!json.isNull("volume"))
				{
					QDataContainer.s_day_volume = json.getDouble("volume");
				}
			}
			// result becomes true only when latestPrice is present; flag 4 marks the entry as
			// quoted.
			if (!json.isNull("latestPrice"))
			{
				result = true;
				info.set_flag(4);
				info.m_last_trade_price = json.getDouble("latestPrice");
			}
			// When latestPrice is missing, the range is seeded from the previously stored price.
			info.m_days_high = info.m_days_low = info.m_last_trade_price;
			if (!json.isNull("high"))
			{
				info.m_days_high = json.getDouble("high");
			}
			if (!json.isNull("low"))
			{
				info.m_days_low = json.getDouble("low");
			}
			info.m_days_range = DF2.format(info.m_days_low) + "-" + DF2.format(info.m_days_high);
			if (!json.isNull("change"))
			{
				info.m_change = json.getDouble("change");
			}
			if (!json.isNull("changePercent"))
			{
				info.m_perc_change = DF2.format(json.getDouble("changePercent") * 100.0) + "%";
			}
			if (!json.isNull("volume"))
			{
				info.m_volume = DF0.format(json.getDouble("volume"));
			}
			if (!json.isNull("companyName"))
			{
				info.m_company_name = json.getString("companyName");
			}
			if (!json.isNull("latestUpdate"))
			{
				info.m_trade_time = new Date(json.getLong("latestUpdate")).toString();
			}
			info.m_time_added = System.currentTimeMillis();
		}
		catch (Exception e)
		{
			result = false;
			System.out.println("JSON parsing error5: " + e + "\n\n" + response);
			record_fault_time();
		}
		return result;
	}


	public boolean update_tradier_quote(String symbol, boolean update_current)
	{
		boolean result = true;
		// Without a valid access token the sandbox endpoint and the selected sandbox token are
		// used.
		boolean use_sandbox = !has_valid_tradier_access_token();
		String tradier_symbol = tradierify(symbol);
		String response;
		if (use_sandbox)
		{
			String[] headers = {"Accept:application/json", "Authorization:Bearer " + m_selected_sandbox_token};
			response = get_http_response_advanced("https://production-sandbox.tradier.com/v1/markets/quotes?symbols=" + tradier_symbol,
					headers);
		}
		else
		{
			String[] headers = {"Accept:application/json", "Authorization:Bearer " + m_tradier_access_token};
			response = get_http_response_advanced("https://production-api.tradier.com/v1/markets/quotes?symbols=" + tradier_symbol, headers);
		}
		try
		{
			JSONObject quotes = new JSONObject(response).getJSONObject("quotes");
			if (!quotes.isNull("quote"))
			{
				JSONObject quote = quotes.getJSONObject("quote");
				if (quote != null)
				{
					StockInfo info = get_stock_info(symbol.toLowerCase());
					if (info == null)
					{
						info = add_new_info(symbol.toLowerCase(), "");
					}
					if (update_current && !quote.isNull("last"))
					{
						info.set_flag(4);
						QDataContainer.s_day_current = quote.getDouble("last");
						double day_current = QDataContainer.s_day_current;
						QDataContainer.s_day_high = day_current;
						QDataContainer.s_day_low = day_current;
						QDataContainer.s_day_open = day_current;
						if (!quote.isNull("open"))
						{
							QDataContainer.s_day_open = quote.getDouble("open");
						}
						if (!quote.isNull("low"))
						{
							QDataContainer.s_day_low = quote.getDouble("low");
						}
						if (!quote.isNull("high"))
						{
							QDataContainer.s_day_high = quote.getDouble("high");
						}
						if (!quote.isNull("volume"))
						{
							QDataContainer.s_day_volume = quote.getDouble("volume");
						}
						if (!quote.isNull("trade_date"))
						{
							QDataContainer.s_day_time = quote.getLong("trade_date");
						}
					}
					// trade_date is read without a null check; if it is absent, the catch below
					// returns false, and any fields set above stay set.
					info.m_trade_time = new Date(quote.getLong("trade_date")).toString();
					if (!quote.isNull("last"))
					{
						info.m_last_trade_price = quote.getDouble("last");
					}
					// Flag 4 also stays set when "last" is absent but an earlier price is above
					// zero.
					if (info.m_last_trade_price > 0.0)
					{
						info.set_flag(4);
					}
					info.m_days_high = info.m_days_low = info.m_last_trade_price;
					if (!quote.isNull("high"))
					{
						info.m_days_high = quote.getDouble("high");
					}
					if (!quote.isNull("low"))
					{
						info.m_days_low = quote.getDouble("low");
					}
					info.m_days_range = DF2.format(info.m_days_low) + "-" + DF2.format(info.m_days_high);
					if (!quote.isNull("change"))
					{
						info.m_change = quote.getDouble("change");
					}
					if (!quote.isNull("change_percentage"))
					{
						info.m_perc_change = DF2.format(quote.getDouble("change_percentage")) + "%";
					}
					if (!quote.isNull("volume"))
					{
						info.m_volume = DF0.format(quote.getDouble("volume"));
					}
					if (!quote.isNull("description"))
					{
						info.m_company_name = quote.getString("description");
					}
					info.m_time_added = System.currentTimeMillis();
				}
				else
				{
					result = false;
				}
			}
			else
			{
				result = false;
			}
		}
		catch (Exception e)
		{
			result = false;
			System.out.println("JSON parsing error6: " + e + "\n\n" + response);
			record_fault_time();
		}
		return result;
	}


	protected void openPortfolio()
	{
		filebrowser.setFileFilter(new PTFFilter());
		filebrowser.setDialogTitle("Open");
		filebrowser.setApproveButtonText("Open");
		// A relative directory, resolved against the working directory.
		filebrowser.setCurrentDirectory(new File(m_public_storage_dir));
		if (filebrowser.showOpenDialog(m_main_frame) == JFileChooser.APPROVE_OPTION)
		{
			m_file = filebrowser.getSelectedFile();
			if (m_file != null)
			{
				// The list is cleared first, so the loaded portfolio replaces the current one
				// instead of merging with it.
				stock_info_list.clear();
				loadPortfolio(m_file, false);
			}
		}
	}


	protected boolean update_sina_quote(String response, String symbol)
	{
		int position = findInList(symbol);
		StockInfo info;
		// A symbol not yet in the list still gets a fresh entry, so the quote is never dropped.
		if (position == -1)
		{
			print_debug("calculateService: update_quote:impossible position: " + symbol);
			info = add_new_info(symbol, "");
		}
		else
		{
			info = stock_info_list.get(position);
		}
		if (response.length() > 0)
		{
			String trimmed = response.substring(0, response.length() - 1);
			// split the quoted payload on commas that are not inside quotes
			String[] fields = trimmed.substring(trimmed.indexOf('"') + 1, trimmed.lastIndexOf('"')).split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
			// Responses with ten or fewer fields leave the entry untouched, but the method still
			// returns true.
			if (fields.length > 10)
			{
				info.m_company_name = fields[0].replaceAll("^\"|\"$", "");
				try
				{
					info.set_flag(4);
					info.m_last_trade_price = Double.parseDouble(fields[3]);
				}
				catch (Exception e) {}
				if (fields.length > 30)
				{
					info.m_trade_time = fields[30] + " " + fields[31];
				}
				double prev_close = 0.0;
				double high = 0.0;
				double low = 0.0;
				try
				{
					// The three parses share one try, so if the high fails to parse, the low also
					// stays 0.0.
					prev_close = Double.parseDouble(fields[2]);
					high = Double.parseDouble(fields[4]);
					low = Double.parseDouble(fields[5]);
				}
				catch (Exception e) {}
				info.m_days_range = low + " - " + high;
				// For example, a previous close of 10 and a last price of 10.5 give a change of
				// 0.5 and "5%"; a previous close of zero shows "N/A" instead.
				info.m_change = info.m_last_trade_price - prev_close;
				if (prev_close == 0.0)
				{
					info.m_perc_change = "N/A";
				}
				else
				{
					info.m_perc_change = DF2.format(100.0 * info.m_change / prev_close) + "%";
				}
				// Field 12 is divided by 100 and shown with no decimals, so 123456 becomes "1235",
				// prefixed by field 13 and "@".
				String volume_str = DF0.format(Double.parseDouble(fields[12]) / 100.0);
				info.m_volume = fields[13] + "@" + volume_str;
				info.m_time_added = System.currentTimeMillis();
			}
		}
		return true;
	}


	protected void separate_list()
	{
		m_symbol_list = "";
		m_us_symbol_list = "";
		m_IEX_symbol_list = "";
		m_zh_symbol_list = "";
		m_zh_sina_symbol_list = "";
		m_forex_list.clear();
		m_other_list.clear();
		for (int i = 0; i < stock_info_list.size(); i++)
		{
			StockInfo info = stock_info_list.get(i);
			// Flag 4 is cleared here, so after the next quote pass only entries that received a
			// price carry it.
			info.clear_flag(4);
			String symbol = info.m_symbol.toLowerCase();
			// The tests run in order, so a symbol goes to the first category it matches. Forex
			// pairs go into the general list with an "=X" suffix.
			if (is_forex(symbol))
			{
				m_forex_list.add(symbol.toUpperCase());
				m_symbol_list = m_symbol_list + symbol.toUpperCase() + "=X,";
			}
			else if (is_US_symbol(symbol))
			{
				m_us_symbol_list = m_us_symbol_list + symbol + ",";
				m_IEX_symbol_list = m_IEX_symbol_list + IEX_fy(symbol) + ",";
			}
			else if (is_Canadian_symbol(symbol))
			{
				// Canadian symbols go only into the IEX list, not the US list.
				m_IEX_symbol_list = m_IEX_symbol_list + IEX_fy(symbol) + ",";
			}
			else if (is_chinese_symbol(symbol))
			{
				m_zh_symbol_list = m_zh_symbol_list + symbol + ",";
				m_zh_sina_symbol_list = m_zh_sina_symbol_list + to_sina_symbol(symbol) + ",";
			}
			else
			{
				m_other_list.add(symbol);
				m_symbol_list = m_symbol_list + symbol + ",";
			}
		}
		// The trailing comma is trimmed from every list except the IEX one.
		if (m_symbol_list.length() > 0 && m_symbol_list.charAt(m_symbol_list.length() - 1) == ',')
		{
			m_symbol_list = m_symbol_list.substring(0, m_symbol_list.length() - 1);
		}
		if (m_us_symbol_list.length() > 0 && m_us_symbol_list.charAt(m_us_symbol_list.length() - 1) == ',')
		{
			m_us_symbol_list = m_us_symbol_list.substring(0, m_us_symbol_list.length() - 1);
		}
		if (m_zh_symbol_list.length() > 0 && m_zh_symbol_list.charAt(m_zh_symbol_list.length() - 1) == ',')
		{
			m_zh_symbol_list = m_zh_symbol_list.substring(0, m_zh_symbol_list.length() - 1);
		}
		if (m_zh_sina_symbol_list.length() > 0
				&& m_zh_sina_symbol_list.charAt(m_zh_sina_symbol_list.length() - 1) == ',')
		{
			m_zh_sina_symbol_list = m_zh_sina_symbol_list.substring(0, m_zh_sina_symbol_list.length() - 1);
		}
	}


	public void close_activation_window()
	{
		m_activation_frame.setVisible(false);
	}


	public void close_test_window()
	{
		m_test_frame.setVisible(false);
	}


	public void close_lab()
	{
		m_lab_frame.setVisible(false);
	}


	public void close_fundamentals()
	{
		m_fundamentals_frame.setVisible(false);
	}


	public void close_lab_summary()
	{
		m_lab_summary_frame.setVisible(false);
	}


	public void close_search_window()
	{
		m_search_frame.setVisible(false);
	}


	public void setFocusOnSettingsTab()
	{
		m_main_frame.setVisible(true);
		// Index 3 must remain the settings tab for this method to match its name.
		m_tabbedPane.setSelectedIndex(3);
	}


	public void check_screen_results()
	{
		boolean allowed = true;
		switch (m_current_screener.m_cat_id)
		{
			case 2:
				// && binds tighter than ||. When m_app_id is not 2, the Trendlines flag 8 is
				// required. When m_app_id is 2, m_activated_flags must be at least 4.
				if (!test_activated_flag(8) && m_app_id != 2 || m_app_id == 2 && m_activated_flags < 4)
				{
					allowed = false;
					String message = "You need Trendlines Package subscription to use this feature! Please support!";
					if (m_app_id == 2)
					{
						message = "You need pro-version subscription. Please support!";
					}
					open_payment_page(message);
				}
				break;
			case 3:
				if (!demark_enabled() && m_app_id != 2 || m_app_id == 2 && m_activated_flags < 4)
				{
					allowed = false;
					String message = "You need TR / TD Sequential Indicator Package subscription to use this feature! Please support!";
					if (m_app_id == 2)
					{
						message = "You need pro-version subscription. Please support!";
					}
					open_payment_page(message);
				}
				break;
			default:
				// Either flag 16 or flag 32 unlocks the other categories; when m_app_id is 2,
				// category 0 is free.
				if (!test_activated_flag(16) && !test_activated_flag(32) && m_app_id != 2
						|| m_app_id == 2 && m_current_screener.m_cat_id != 0 && m_activated_flags < 4)
				{
					allowed = false;
					String message = "You need Screeners Package subscription to use this feature! Please support!";
					if (m_app_id == 2)
					{
						message = "You need pro-version subscription. Please support!";
					}
					open_payment_page(message);
				}
				break;
		}
		if (allowed)
		{
			String base_name = "";
			File file = new File(m_current_screen_data_path);
			if (file != null && file.isFile())
			{
				// The base name stops at the first dot, so "a.b.csv" gives "a".
				base_name = file.getName().split("\\.")[0];
			}
			// For example, a data file "data.csv" and title id 12 give "data_12.scr" in the external
			// storage folder, where ScreenResultsWorker saves the results.
			String results_path = m_external_storage_dir + File.separator + base_name + "_" + m_current_screener.m_title_id + ".scr";
			long last_modified = 0L;
			// The file age is checked only when this path matches the current results path;
			// otherwise last_modified stays 0 and a refresh is forced.
			if (results_path.equals(m_current_results_data_path))
			{
				File results_file = new File(m_current_results_data_path);
				if (results_file != null && results_file.isFile())
				{
					last_modified = results_file.lastModified();
				}
			}
			// results older than 4 hours are refreshed
			if (System.currentTimeMillis() - last_modified > 14400000L)
			{
				update_screen_results(true);
			}
			else if (file != null && file.isFile())
			{
				load_results_file(m_current_results_data_path);
				ScreenResultsFrame.m_custom_mode = false;
				m_screen_results_frame.setVisible(true);
			}
			else
			{
				update_screen_results(false);
			}
		}
	}


	protected void update_screen_results(boolean m_force_refresh)
	{
		// The parameter shadows the static field of the same name, so the class prefix is needed
		// for the assignment.
		ISCharts.m_force_refresh = m_force_refresh;
		// Title ids 290 to 299 start no worker, but the timestamp is still updated.
		if (m_current_screener.m_title_id < 290 || m_current_screener.m_title_id >= 300)
		{
			screen_results_worker = new ScreenResultsWorker();
			screen_results_worker.execute();
		}
		m_screener_timestamp = System.currentTimeMillis();
	}


	public void open_screen_chart(String m_screen_symbol)
	{
		ISCharts.m_screen_symbol = m_screen_symbol;
		File file = new File(m_current_screen_data_path);
		// No chart is produced unless the screen data file exists; the name follows the pattern
		// base_titleid_symbol.png.
		if (file != null && file.isFile())
		{
			String base_name = file.getName().split("\\.")[0];
			m_screen_chart_name = base_name + "_" + m_current_screener.m_title_id + "_" + ISCharts.m_screen_symbol + ".png";
			m_screen_chart_path = m_external_storage_dir + File.separator + m_screen_chart_name;
			m_screen_chart_worker = new ScreenChartWorker();
			m_screen_chart_worker.execute();
		}
	}


    public void run_filter(FilterInfo f, int filter_index)
    {
        CustomFilter c_f = (CustomFilter)custom_screener_map.get(f.m_combo_row_index);
        if (c_f != null)
        {
            String qualifiers = "";
            // Ids below 200 with no operator use the precomputed screen list as is. m_op and
            // m_value are ignored; only the market check applies. Ids 200-299 reach the next
            // branch whatever m_allowed_op is.
            if (c_f.m_allowed_op < 0 && c_f.m_id < 200)
            {
                ScreenCache cache = (ScreenCache)screen_cache_map.get(c_f.m_id);
                if (cache != null && cache.m_qualifiers != null)
                {
                    for (int i = 0; i < cache.m_qualifiers.length; ++i)
                    {
                        String symbol = cache.m_qualifiers[i];
                        if (match_market(symbol) == true)
                        {
                            qualifiers += symbol + ",";
                        }
                    }
                }
                else
                {
                    print_debug("run_filter: screen_cache null: " + c_f.m_id + ", " + c_f.m_title);
                }
            }
            else if (c_f.m_id >= 200 && c_f.m_id < 300)
            {
                Iterator it = null;
                // The summary map is reloaded through load_irl_summary before every scan of it.
                load_irl_summary(false);
                for (it = irl_summary_map.keySet().iterator(); it.hasNext();)
                {
                    String symbol = (String)it.next();
                    IRLSummaryInfo summary = (IRLSummaryInfo)irl_summary_map.get(symbol);
                    // m_data_column selects a strategy slot in the summary arrays; out-of-range
                    // columns skip the symbol.
                    if (c_f.m_data_column >= 0 && c_f.m_data_column < summary.profit_factor_array.length)
                    {
                        float value = summary.profit_factor_array[c_f.m_data_column];
                        // replaceAll takes a regex, so "\\." matches a literal dot. The market
                        // check and the result get the "--" form that the data cache uses.
                        if (match_market(symbol.replaceAll("\\.", "--")) == true)
                        {  
                            if (do_compare(value, f, c_f.m_id) == true)
                                qualifiers += symbol.replaceAll("\\.", "--") + ",";
                        }
                    }
                }
                            
            }
            // otherwise, check data cache
            else
            {
                Iterator it = null;
                for (it = data_cache_map.keySet().iterator(); it.hasNext();)
                {
                    String symbol = (String)it.next();
                    DataCache cache = (DataCache)data_cache_map.get(symbol);
                    // A non-negative m_data_column compares that cache column directly. A negative
                    // one selects a derived test by m_id below.
                    if (c_f.m_data_column >= 0)
                    {
                        if (c_f.m_data_column < cache.m_data.length)
                        {
                            double value = (double)cache.m_data[c_f.m_data_column];
                            if (match_market(symbol) == true)
                            {
                                if (do_compare(value, f, c_f.m_id) == true)
                                    qualifiers += symbol + ",";
                            }
                        }                        
                    }
                    // crossing filters: the value passed the filter level since the previous data cache
                    else if (c_f.m_id == 18)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        // Crossing tests need the symbol in both caches, with the column present
                        // in each. They ignore m_op, and an unparseable level becomes 0.0.
                        if (cache.m_data.length > 6 && yesterday_cache != null && yesterday_cache.m_data.length > 6)
                        {
                            today = cache.m_data[6];
                            yesterday = yesterday_cache.m_data[6];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            // The crossing must be strict, and a negative value on either day
                            // excludes the symbol. With level 50, yesterday 48 and today 52 the
                            // symbol qualifies; with yesterday exactly 50 it does not. Id 18 tests
                            // an upward cross of column 6 and id 19 the downward one. The pairs
                            // 20/21, 54/55, 56/57, 58/59 and 60/61 do the same on columns 7, 34,
                            // 35, 32 and 33.
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today > filter_val && yesterday < filter_val))
                            {
                                print_debug("today, yesterday: " + today + ", " + yesterday + "; filter val: " + filter_val);
                                qualifiers += symbol + ",";
                            }
                        }
                    }  
                    else if (c_f.m_id == 19)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 6 && yesterday_cache != null && yesterday_cache.m_data.length > 6)
                        {
                            today = cache.m_data[6];
                            yesterday = yesterday_cache.m_data[6];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today < filter_val && yesterday > filter_val))
                            {
                                print_debug("today, yesterday: " + today + ", " + yesterday + "; filter val: " + filter_val);
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 20)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 7 && yesterday_cache != null && yesterday_cache.m_data.length > 7)
                        {
                            today = cache.m_data[7];
                            yesterday = yesterday_cache.m_data[7];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            print_debug("today, yesterday: " + today + ", " + yesterday);
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today > filter_val && yesterday < filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }  
                    else if (c_f.m_id == 21)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 7 && yesterday_cache != null && yesterday_cache.m_data.length > 7)
                        {
                            today = cache.m_data[7];
                            yesterday = yesterday_cache.m_data[7];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            print_debug("today, yesterday: " + today + ", " + yesterday);
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today < filter_val && yesterday > filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 54)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 34 && yesterday_cache != null && yesterday_cache.m_data.length > 34)
                        {
                            today = cache.m_data[34];
                            yesterday = yesterday_cache.m_data[34];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            print_debug("today, yesterday: " + today + ", " + yesterday);
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today > filter_val && yesterday < filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 55)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 34 && yesterday_cache != null && yesterday_cache.m_data.length > 34)
                        {
                            today = cache.m_data[34];
                            yesterday = yesterday_cache.m_data[34];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            print_debug("today, yesterday: " + today + ", " + yesterday);
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today < filter_val && yesterday > filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 56)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 35 && yesterday_cache != null && yesterday_cache.m_data.length > 35)
                        {
                            today = cache.m_data[35];
                            yesterday = yesterday_cache.m_data[35];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            print_debug("today, yesterday: " + today + ", " + yesterday);
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today > filter_val && yesterday < filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 57)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 35 && yesterday_cache != null && yesterday_cache.m_data.length > 35)
                        {
                            today = cache.m_data[35];
                            yesterday = yesterday_cache.m_data[35];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            print_debug("today, yesterday: " + today + ", " + yesterday);
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today < filter_val && yesterday > filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 58)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 32 && yesterday_cache != null && yesterday_cache.m_data.length > 32)
                        {
                            today = cache.m_data[32];
                            yesterday = yesterday_cache.m_data[32];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            print_debug("today, yesterday: " + today + ", " + yesterday);
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today > filter_val && yesterday < filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 59)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 32 && yesterday_cache != null && yesterday_cache.m_data.length > 32)
                        {
                            today = cache.m_data[32];
                            yesterday = yesterday_cache.m_data[32];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            print_debug("today, yesterday: " + today + ", " + yesterday);
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today < filter_val && yesterday > filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 60)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 33 && yesterday_cache != null && yesterday_cache.m_data.length > 33)
                        {
                            today = cache.m_data[33];
                            yesterday = yesterday_cache.m_data[33];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            print_debug("today, yesterday: " + today + ", " + yesterday);
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today > filter_val && yesterday < filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 61)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 33 && yesterday_cache != null && yesterday_cache.m_data.length > 33)
                        {
                            today = cache.m_data[33];
                            yesterday = yesterday_cache.m_data[33];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            print_debug("today, yesterday: " + today + ", " + yesterday);
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today < filter_val && yesterday > filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    // ratio filters: compare a ratio of two data cache columns
                    else if (c_f.m_id == 105)
                    {   
                        if (cache.m_data.length > 18)
                        {
                            double value = (double)cache.m_data[18];
                            // Ids 105, 106, 107 and 118 compare column 5 divided by columns 18,
                            // 19, 20 and 21 respectively. Id 108 compares column 18 divided by
                            // column 20.
                            double future_val = cache.m_data[5] / value;
                            if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                qualifiers += symbol + ",";
                        }
                    }
                    else if (c_f.m_id == 106)
                    {   
                        if (cache.m_data.length > 19)
                        {
                            double value = (double)cache.m_data[19];
                            double future_val = cache.m_data[5] / value;
                            if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                qualifiers += symbol + ",";
                        }
                    }
                    else if (c_f.m_id == 107)
                    {   
                        if (cache.m_data.length > 20)
                        {
                            double value = (double)cache.m_data[20];
                            double future_val = cache.m_data[5] / value;
                            if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                qualifiers += symbol + ",";
                        }
                    }
                    else if (c_f.m_id == 108)
                    {   
                        if (cache.m_data.length > 20)
                        {
                            double future_val = cache.m_data[18] / cache.m_data[20];
                            if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                qualifiers += symbol + ",";
                        }
                    }
                    // percentage distance filters
                    else if (c_f.m_id == 111)
                    {   
                        if (cache.m_data.length > 21)
                        {
                            double value = (double)cache.m_data[21];
                            // The percentage by which column 1 exceeds column 21. For example, 110
                            // against 100 gives 100 * 10 / 110 = 9.09.
                            double future_val = (100.0 * (cache.m_data[1] - value)) / cache.m_data[1];
                            if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                qualifiers += symbol + ",";
                        }
                    }
                    else if (c_f.m_id == 112)
                    {   
                        if (cache.m_data.length > 22)
                        {
                            double value = (double)cache.m_data[22];
                            // The percentage by which column 22 exceeds column 1. For example, 120
                            // against 100 gives 100 * 20 / 120 = 16.67. Id 117 does the same with
                            // column 36.
                            double future_val = (100.0 * (value - cache.m_data[1])) / value;
                            if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                qualifiers += symbol + ",";
                        }
                    }
                    else if (c_f.m_id == 113)
                    {   
                        if (cache.m_data.length > 25)
                        {
                            double day_val = (double)cache.m_data[24];
                            double week_val = (double)cache.m_data[25];
                            // Ids 113, 115, 116 and 119 skip the symbol when the denominator is
                            // not positive.
                            if (week_val > 0)
                            {
                                double future_val = day_val / week_val;
                                if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                    qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 114)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 26 && yesterday_cache != null && yesterday_cache.m_data.length > 26)
                        {
                            today = cache.m_data[26];
                            yesterday = yesterday_cache.m_data[26];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            // Id 114 only tests the upward cross, on column 26.
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today > filter_val && yesterday < filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 115)
                    {   
                        if (cache.m_data.length > 28)
                        {
                            double day_val = (double)cache.m_data[25];
                            double week_val = (double)cache.m_data[28];
                            if (week_val > 0)
                            {
                                double future_val = day_val / week_val;
                                if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                    qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 116)
                    {   
                        if (cache.m_data.length > 29)
                        {
                            double day_val = (double)cache.m_data[26];
                            double week_val = (double)cache.m_data[29];
                            if (week_val > 0)
                            {
                                double future_val = day_val / week_val;
                                if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                    qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 117)
                    {   
                        if (cache.m_data.length > 36)
                        {
                            double value = (double)cache.m_data[36];
                            double future_val = (100.0 * (value - cache.m_data[1])) / value;
                            if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                qualifiers += symbol + ",";
                        }
                    }
                    else if (c_f.m_id == 118)
                    {   
                        if (cache.m_data.length > 21)
                        {
                            double value = (double)cache.m_data[21];
                            double future_val = cache.m_data[5] / value;
                            if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                qualifiers += symbol + ",";
                        }
                    }
                    else if (c_f.m_id == 119)
                    {   
                        if (cache.m_data.length > 38)
                        {
                            double value = (double)cache.m_data[37];
                            double other_val = cache.m_data[38];
                            if (other_val > 0.0)
                            {
                                double future_val = value / other_val;
                                if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                    qualifiers += symbol + ",";
                            }
                        }
                    }
                    
                } // end: iterating data_cache_map
            } // data_cache check
            
            // clean up
            if (qualifiers.length() > 0 && qualifiers.charAt(qualifiers.length() - 1) == ',')
                qualifiers = qualifiers.substring(0, qualifiers.length() - 1);
            // With no matches the filter is left with no qualifiers.
            f.m_qualifiers = (qualifiers.trim().length() > 0) ? qualifiers.split(",") : new String[0];
            
        } // end: if c_f != null
        
        // In batch mode only filter_index 0 starts a fresh set and every later filter intersects
        // with it. Outside batch mode every call intersects whenever the list holds more than one
        // filter, including the first call, so combined_qualifiers must already hold the set to
        // narrow.
        int merge_filters = 0;
        if (m_custom_batch_mode == true)
            merge_filters = (filter_index != 0) ? 1 : 0;
        else
            merge_filters = (custom_filter_list.size() > 1) ? 1 : 0;
        
        if (merge_filters == 0)
        {
            if (f.m_qualifiers != null)
            {
                print_debug("Adding qualifiers for: " + c_f.m_title);
                for (int i = 0; i < f.m_qualifiers.length; ++i)
                {
                    String symbol = f.m_qualifiers[i];
                    String row_id = "" + f.m_combo_row_index;
                    // In batch mode RunFilterWorker has emptied the map before the first filter.
                    combined_qualifiers.put(symbol, row_id);
                }
            }
        }
        else
        {
            // keep only symbols that also qualified for the earlier filters
            TreeMap previous_combined_qualifiers = new TreeMap(combined_qualifiers);
            // The copy above must be taken before this clear, since the clear empties the same map
            // in place. Symbols absent from this filter's result are dropped. If f.m_qualifiers is
            // null, the combined set ends up empty.
            combined_qualifiers.clear();
            if (f.m_qualifiers != null)
            {
                print_debug("Merging qualifiers for: " + c_f.m_title);
                for (int i = 0; i < f.m_qualifiers.length; ++i)
                {
                    String symbol = f.m_qualifiers[i];
                    String prev_row_str = (String)previous_combined_qualifiers.get(symbol);
                    if (prev_row_str != null)
                    {
                        // The stored value accumulates the row indices a symbol passed, e.g. "3"
                        // after the first filter becomes "3,7" after row 7.
                        String new_row_str = prev_row_str + "," + f.m_combo_row_index;
                        combined_qualifiers.put(symbol, new_row_str);
                    }
                }
            }
        } // end: else

    } // end: run_filter()



    public boolean do_compare(double cmp_val, FilterInfo f, int filter_id)
    {
        boolean retval = false;
        double trigger_val = 0;
        try
        {
            String new_value = f.m_value;
            // A trailing '%' is dropped, so "5%" compares as 5.0. An empty, null or unparseable
            // value throws inside the try and becomes 0.0.
            if (new_value.length() > 0 && new_value.charAt(new_value.length() - 1) == '%')
                new_value = new_value.substring(0, new_value.length() - 1);
            trigger_val = (double)Double.parseDouble(new_value);
        }
        catch (Exception e)
        {
            trigger_val = 0.0;
        }
        // ids from 300 on test a single bit of the value
        if (filter_id >= 300)
        {
            int bit_pos = filter_id - 300;
            // Ids from 300 on test bit (id - 300) of the value truncated to int, ignoring m_op and
            // m_value. For example, id 303 with value 9.0 gives 9 = 0b1001; bit 3 is set, so it
            // matches. Java takes the shift distance mod 32, so id 332 tests the same bit as id
            // 300.
            retval = (((int)cmp_val & (1 << bit_pos)) != 0);
        }
        else
        {
            // ids 65-72 compare a single byte of the packed value; byte 6 holds validity flags
            if (filter_id >= 65 && filter_id <= 72)
            {
                byte[] buf = new byte[8];
                // ByteBuffer writes big-endian by default, so buf[0] is the most significant byte
                // of the IEEE 754 bits. Bytes are signed, so the compared value lies in -128..127.
                // For example, 1.0 is 0x3FF0000000000000: b0 = 63 and b1 = 0xF0 = -16.
                ByteBuffer.wrap(buf).putDouble(cmp_val);
                byte b0 = buf[0];
                byte b1 = buf[1];
                byte b2 = buf[2];
                byte b3 = buf[3];
                byte b4 = buf[4];
                byte b5 = buf[5];
                byte b6 = buf[6];

                switch (filter_id)
                {
                    case 65: cmp_val = b0; break;
                    case 66: cmp_val = b1; break;
                    case 67: cmp_val = b2; break;
                    case 68: cmp_val = b3; break;
                    // For ids 69-72 a clear flag bit in b6 rejects the symbol before m_op is
                    // consulted. Ids 65-68 compare their byte with no flag check.
                    case 69: if ((b6 & 0x01) == 0) return false; else cmp_val = b0; break;
                    case 70: if ((b6 & 0x02) == 0) return false; else cmp_val = b1; break;
                    case 71: if ((b6 & 0x04) == 0) return false; else cmp_val = b2; break;
                    case 72: if ((b6 & 0x08) == 0) return false; else cmp_val = b3; break;
                    default: break;
                }
            }
            // Any op outside 0-5, such as the default 6, leaves the result false.
            switch (f.m_op)
            {
            case 0: retval = (cmp_val == trigger_val);
                break;
            case 1: retval = (cmp_val < trigger_val);
                break;
            case 2: retval = (cmp_val <= trigger_val);
                break;
            case 3: retval = (cmp_val > trigger_val);
                break;
            case 4: retval = (cmp_val >= trigger_val);
                break;
            // Only != has a tolerance: values within 0.0001 of the trigger count as equal. The
            // other ops compare exactly.
            case 5: // != is special-case due to accuracy...
                retval = (Math.abs(cmp_val - trigger_val) > 0.0001);
                break;
            }
        }
        return retval;
    } // end: do_compare()


     public String[] get_symbols_array()
     {
         // Symbols come out in the order of stock_info_list.
         String[] symbols = new String[stock_info_list.size()];
         for (int i = 0; i < stock_info_list.size(); ++i)
         {
             StockInfo info = (StockInfo)stock_info_list.get(i);
             symbols[i] = info.m_symbol;
         }
         return symbols;
     }

     
     public String get_custom_date_str()
     {
         String str = "";
         int index = screen_date_combo.getSelectedIndex();
         // With no selection the first date is used. The combo order must match the order in
         // m_screen_dates_str.
         if (index < 0) index = 0;
         String[] dates = m_screen_dates_str.split(",");
         // An index past the end of the date list yields an empty string.
         if (dates.length > index)
             str = dates[index];
         return str;
     }     

  
  public void open_custom_screen(int index) {
    boolean sentiment_flag = false;
    print_debug("openning custom screen: " + index);
    if (index < 0) {
      m_selected_custom_screener_title = "Combined custom qualifiers";
      // generate qualifier array from map
      m_selected_custom_screener_qualifiers = new String[combined_qualifiers.size()];
      Set set = combined_qualifiers.keySet();
      Iterator iter = set.iterator();
      int i = 0;
      while (iter.hasNext()) {
        String sym = (String) (iter.next());
        m_selected_custom_screener_qualifiers[i++] = sym;
      }
      sentiment_flag = (m_app_id == 2);
    } else {
      FilterInfo finfo = custom_filter_list.get(custom_screener_table.convertRowIndexToModel(index));
      CustomFilter cfil = (CustomFilter) custom_screener_map.get(finfo.m_combo_row_index);
      if (cfil != null) {
        sentiment_flag = false;
        m_selected_custom_screener_title = finfo.getDescription();
        m_selected_custom_screener_qualifiers = finfo.m_qualifiers;
      }
    }
    
    m_screen_results_frame.m_sentiment_mode = sentiment_flag;
    m_screen_results_frame.m_custom_mode = true;
    
    m_screen_results_frame.setVisible(true);
  }

  
  public static String encode_flag(String input) {
    String rval = "z";
    int ival = 0;
    try {
      ival = Integer.parseInt(input);
    } catch (Exception ignore) {
    }
    
    if (ival < 0) {
      rval = "j";
    } else {
      if (ival >= 0 && ival < 10) {
        rval = "" + s_encoder_str.charAt(ival);
      } else if (ival >= 10 && ival < 100) {
        int base10 = ival / 10;
        rval = "" + s_encoder_str.charAt(base10) + s_encoder_str.charAt(ival - base10 * 10);
      } else if (ival >= 100 && ival < 1000) {
        int base100 = ival / 100;
        int base10 = (ival - base100 * 100) / 10;
        rval = "" + s_encoder_str.charAt(base100) + s_encoder_str.charAt(base10)
            + s_encoder_str.charAt(ival - base100 * 100 - base10 * 10);
      }
    }
    return rval;
  }

  
  public static String decode_flag(String input) {
    String rval = "";
    
    for (int i = 0; i < input.length(); i++) {
      char ch = input.charAt(i);
      int index = 0;
      boolean found = false;
      
      while (index < s_encoder_str.length() && found == false) {
        if (ch == s_encoder_str.charAt(index)) {
          if (index == 10) {
            rval = "-1";
          } else {
            rval += index;
          }
          found = true;
        }
        index++;
      }
      
      if (found == false) {
        rval = "-1";
        break;
      }
    }
    return rval;
  }

  
  public void save_scan_file() {
    save_scan_file(new java.io.File(m_external_storage_dir, m_scan_fname));
  }

  
  public boolean save_scan_file(File scan_file) {
    boolean rval = false;
    try {
      String output_content = "";
      Set scan_list_set = scan_map.keySet();
      for (Object s : scan_list_set) {
        ScanInfo sinfo = (ScanInfo) scan_map.get(s);
        String str = s + "||" + sinfo.m_tick_duration + "||" + sinfo.m_criteria + "||0||0||"
            + sinfo.m_alert + "||0\n";
        output_content += str;
      }
      
      BufferedWriter fw = new BufferedWriter(new FileWriter(scan_file));
      fw.write(output_content);
      fw.close();
      rval = true;
    } catch (Exception ignore) {
    }
    
    return rval;
  }

  
  public void save_force_update_file() {
    save_force_update_file(new java.io.File(m_external_storage_dir, m_force_update_fname));
  }

  
  public boolean save_force_update_file(File force_update_file) {
    boolean rval = false;
    try {
      long current_time = System.currentTimeMillis();
      String output_content = "";
      Set scan_list_set = ISCharts.force_update_map.keySet();
      for (Object s : scan_list_set) {
        long tval = (Long) ISCharts.force_update_map.get(s);
        if (current_time - tval < ISCharts.s_force_update_threshold) {
          String str = s + "||" + tval + "\n";
          output_content += str;
        }
      }
      
      BufferedWriter fw = new BufferedWriter(new FileWriter(force_update_file));
      fw.write(output_content);
      fw.close();
      rval = true;
    } catch (Exception ignore) {
      
    }
    return rval;
  }

  
  public ScanInfo add_scan_info(String symbol, int tick_duration, int criteria) {
    ScanInfo sinfo = new ScanInfo(symbol, tick_duration, criteria);
    scan_map.put(symbol, sinfo);
    return sinfo;
  }

  
  public int load_irl_summary(boolean b_force) {
    int rval = 0;
    
    File summary_file = new File(s_irl_summary_path);
    if (irl_summary_map.size() != 0 && b_force == false) {
      rval = 1;
    } else {
      // check time stamp and refresh when needed
      long delta = 0;
      long file_stamp = 0;
      if (summary_file.isFile()) {
        file_stamp = summary_file.lastModified();
      }
      
      delta = System.currentTimeMillis() - file_stamp;
      // roughly 10 days old
      if (delta > 889032704L) {
        download_file("http://www.stockview.example/data/irl.dat", s_irl_summary_path);
        // new data downloaded
      } else if (delta < 24 * 60 * 60 * 1000L) {
        rval = 2;
      }
    }
    
    summary_file = new File(s_irl_summary_path);
    
    // load into memory
    if (rval != 1 && summary_file.isFile()) {
      LittleEndianDataInputStream data_in = null;
      try {
        data_in = new LittleEndianDataInputStream(new BufferedInputStream(new FileInputStream(
            summary_file)));
        
        String sym = "";
        while (data_in.available() > 0) {
          int length = data_in.readByte();
          byte[] byte_ary = new byte[length];
          data_in.readFully(byte_ary);
          sym = new String(byte_ary);
          
          IRLSummaryInfo summary_info = new IRLSummaryInfo();
          for (int i = 0; i < strategy_names.length; i++) {
            int a1 = data_in.readByte();
            summary_info.best_hold_durations[i] = a1;
            summary_info.profit_factor_array[i] = data_in.readFloat();
            summary_info.avg_return_array[i] = data_in.readFloat();
            byte b1 = data_in.readByte();
            summary_info.win_count[i] = b1;
            b1 = data_in.readByte();
            summary_info.lose_count[i] = b1;
          }
          sym = sym.replaceAll("--", "\\.");
          sym = sym.toLowerCase();
          irl_summary_map.put(sym, summary_info);
        }
        
        if (rval != 2) {
          rval = 1;
        }
        
      } catch (Exception e) {
        System.out.println("Cannot read binary file " + summary_file.getName()
            + "\nError: " + e);
      } finally {
        try {
          if (data_in != null) {
            data_in.close();
          }
        } catch (IOException io_e) {
          io_e.printStackTrace();
        }
      }
    } // end of reading into memory
    
    return rval;
  }

  
  public boolean load_scan_file(File scan_file) {
    boolean rval = false;
    try {
      BufferedReader in_file = new BufferedReader(new FileReader(scan_file));
      String input_str = null;
      String tokens[] = null;
      
      // clear currently loaded scan flags
      scan_map.clear();
      
      tokens = null;
      while ((input_str = in_file.readLine()) != null) {
        tokens = input_str.split("\\|\\|");
        if (tokens.length > 2) {
          String symbol = tokens[0].toUpperCase();
          int dur = Integer.parseInt(tokens[1]);
          int criteria = Integer.parseInt(tokens[2]);
          ScanInfo sinfo = new ScanInfo(symbol, dur, criteria);
          
          if (tokens.length > 4) {
            double fval = Double.parseDouble(tokens[2]);
            fval = Double.parseDouble(tokens[3]);
          }
          
          if (tokens.length > 6) {
            try {
              int alert_val = Integer.parseInt(tokens[5]);
              sinfo.m_alert = alert_val;
            } catch (Exception ignore) {
            }
          }
          
          scan_map.put(symbol, sinfo);
        }
      }
      
      in_file.close();
      rval = true;
    } catch (Exception ignore) {
      
    }
    
    return rval;
  }

  
  public boolean update_force_update_map(String symbol, long time) {
    boolean rval = false;
    if (force_update_map.put(symbol, time) != null) {
      rval = true;
    }
    return rval;
  }

  
  public boolean need_force_update(String symbol) {
    boolean rval = false;
    Long lng = (Long) force_update_map.get(symbol);
    long delta = System.currentTimeMillis();
    if (lng == null) {
      rval = true;
    } else {
      delta -= (long) lng;
      if (delta > s_force_update_threshold) {
        rval = true;
      }
    }
    
    return rval;
  }

  
  public boolean load_force_update_file(File force_update_file) {
    boolean rval = false;
    try {
      BufferedReader in_file = new BufferedReader(new FileReader(force_update_file));
      String input_str = null;
      String tokens[] = null;
      
      // clear currently loaded force update times
      force_update_map.clear();
      
      tokens = null;
      while ((input_str = in_file.readLine()) != null) {
        tokens = input_str.split("\\|\\|");
        if (tokens.length > 1) {
          String symbol = tokens[0].toUpperCase();
          long lastupdated = Long.parseLong(tokens[1]);
          force_update_map.put(symbol, lastupdated);
        }
      }
      
      in_file.close();
      rval = true;
    } catch (Exception e) {
      System.out.println("Error loading: " + e);
    }
    return rval;
  }

  
  public String decode_string(String input) {
    String rval = "";
    for (int i = 0; i < input.length(); i++) {
      char ch = input.charAt(i);
      if (ch >= 'a' && ch <= 'z') {
        int value = 'a';
        value += (ch - 'a' + 15) % 26;
        rval += "" + (char) value;
      } else if (ch >= 'A' && ch <= 'Z') {
        int value = 'A';
        value += (ch - 'A' + 19) % 26;
        rval += "" + (char) (value);
      } else {
        rval += ch;
      }
    }
    return rval;
  }

  
  public String encode_string(String input) {
    String rval = "";
    for (int i = 0; i < input.length(); i++) {
      char ch = input.charAt(i);
      if (ch >= 'a' && ch <= 'z') {
        int value = 'a';
        value += (ch - 'a' + 11) % 26;
        rval += "" + (char) value;
      } else if (ch >= 'A' && ch <= 'Z') {
        int value = 'A';
        value += (ch - 'A' + 7) % 26;
        rval += "" + (char) (value);
      } else {
        rval += ch;
      }
    }
    return rval;
  }

  
  public String encode_string2(String input) {
    String rval = "";
    for (int i = 0; i < input.length(); i++) {
      char ch = input.charAt(i);
      if (ch >= 'a' && ch <= 'z') {
        int value = 'a';
        value += (ch - 'a' + 8) % 26;
        rval += "" + (char) value;
      } else if (ch >= 'A' && ch <= 'Z') {
        int value = 'A';
        value += (ch - 'A' + 8) % 26;
        rval += "" + (char) (value);
      } else {
        rval += ch;
      }
    }
    return rval;
  }

  
  public String decode_string2(String input) {
    String rval = "";
    for (int i = 0; i < input.length(); i++) {
      char ch = input.charAt(i);
      if (ch >= 'a' && ch <= 'z') {
        int value = 'a';
        value += (ch - 'a' + 18) % 26;
        rval += "" + (char) value;
      } else if (ch >= 'A' && ch <= 'Z') {
        int value = 'A';
        value += (ch - 'A' + 18) % 26;
        rval += "" + (char) (value);
      } else {
        rval += ch;
      }
    }
    return rval;
  }

  
  // /************ Tradier related ************
  
  public void update_tradier_button_color() {
    if (has_valid_tradier_access_token()) {
      tradier_button.setBackground(tradier_enabled_color);
      tradier_button.setText("Tradier On");
    } else {
      tradier_button.setBackground(tradier_default_color);
      tradier_button.setText("Tradier");
    }
  }

  
  public void update_IEX_button_color() {
    if (m_market_data_source == 2) {
      if (allow_IEX_data()) {
        IEX_data_button.setBackground(IEX_enabled_color);
        IEX_data_button.setText("IEX data enabled");
      } else {
        m_market_data_source = 0;
        IEX_data_button.setBackground(IEX_default_color);
        IEX_data_button.setText("Enable IEX data");
      }
    } else {
      IEX_data_button.setBackground(IEX_default_color);
      IEX_data_button.setText("Enable IEX data");
    }
  }

  
  public void process_go_button() {
    String sym_str = symbol_field.getText();
    
    print_debug("go_button called: " + sym_str);
    
    if (sym_str.trim().length() == 0) {
      JOptionPane.showMessageDialog(m_main_frame, "Empty stock symbol entered!");
    } else {
      sym_str = sym_str.trim();
      
      if (sym_str.equals("stockview is great!")) {
        m_back_test_frame.setVisible(true);
        
      } else if (sym_str.equals("stockview is 888!")) {
        open_test_page();
        
      } else if (sym_str.equals("force market data source update!")) {
        // check_existing_tokens
        checkin_fault_tokens();
        // get new sandbox
        download_sandbox_tokens();
        
      } else if (sym_str.equals("stockview is wonderful!")) {
        symbol_field.setText("");
        check_realtime_enabled(true);
        
      } else if (sym_str.equals("stockview is wonderful!!")) {
        symbol_field.setText("");
        check_realtime_enabled(false);
        
      } else if (sym_str.equals("intraday scan!")) {
        run_intraday_scan();
      } else if (sym_str.toLowerCase().equals("bitcoin") || sym_str.toLowerCase().equals("btc")) {
        JOptionPane.showMessageDialog(m_main_frame, "Changed to BTCUSD");
        add_symbol("btcusd");
      }
      // /////// special handling of NSE and index symbols
      else if (sym_str.toLowerCase().equals("nifty")) {
        JOptionPane.showMessageDialog(m_main_frame,
            "Changed to ^NSEI. All NSE symbols must be followed by .NS");
        add_symbol("^nsei");
      } else if (sym_str.toLowerCase().equals("sbin")) {
        JOptionPane.showMessageDialog(m_main_frame,
            "Changed to SBIN.NS. All NSE symbols must be followed by .NS");
        add_symbol("sbin.ns");
      } else if (sym_str.toLowerCase().equals("zeel")) {
        JOptionPane.showMessageDialog(m_main_frame,
            "Changed to ZEEL.NS. All NSE symbols must be followed by .NS");
        add_symbol("zeel.ns");
      } else if (sym_str.toLowerCase().equals("banknifty")) {
        JOptionPane.showMessageDialog(m_main_frame, "Changed to ^NSEBANK.");
        add_symbol("^nsebank");
      } else if (sym_str.toLowerCase().equals("dji")) {
        JOptionPane.showMessageDialog(m_main_frame, "Changed to ^DJI. ");
        add_symbol("^DJI");
      } else if (sym_str.matches("[0-9]+") && sym_str.length() > 2) {
        JOptionPane
            .showMessageDialog(
                m_main_frame,
                "For Chinese stock symbols, please append .HK for HongKong, .SS for Shanghai, .SZ for Shenzhen market.");
        return;
      } else {
        add_symbol(sym_str);
      } // end of valid symbol
    } // end of valid symbol string
  }

  
  public void add_symbol(String symbol) {
    m_current_symbol = symbol.toLowerCase();
    quote_worker = new QuoteWorker();
    quote_worker.execute();
  }

  
  public void run_intraday_scan() {
    if (m_app_id == 1 && test_activated_flag(32)) {
      String[] options = {"Yes", "No"};
      int n =
          JOptionPane.showOptionDialog(m_main_frame,
              "Do you want to restrict scanning to follow trend?", "Restrict?",
              JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
      if (n == 0) {
        m_follow_trend = true;
      } else {
        m_follow_trend = false;
      }
      m_current_scan_set = new ArrayList<String>(scan_map.keySet());
      m_current_scan_index = 0;
      scan_worker = new IntradayScanWorker();
      scan_worker.execute();
    } else {
      String[] options = {"Continue", "Not Now"};
      int n =
          JOptionPane.showOptionDialog(m_main_frame,
              "You need TR/TD package subscription to perform intraday scan! \n"
                  + "Continue to licence activation?", "Please Activate", JOptionPane.DEFAULT_OPTION,
              JOptionPane.WARNING_MESSAGE, null, options, options[0]);
      if (n == 0) {
        open_payment_page("");
      }
    }
  }

  
  public NewsSentimentInfo get_sentiment_info(String sym) {
    if (is_forex(sym)) {
      sym = sym.toLowerCase();
      String left = sym.substring(0, 3);
      String right = sym.substring(3);
      
      if (left.equals("usd")) {
        sym = "a" + right;
      } else if (right.equals("usd")) {
        sym = "a" + left;
      } // end of USD/ forex
      print_debug("forex found: " + sym + ", " + left + ", " + right);
    }
    // fix for usd
    else if (sym.equals("usd")) {
      sym = "ausd";
    }
    String upper_sym = sym.toUpperCase();
    NewsSentimentInfo sinfo = (NewsSentimentInfo) sentiment_map.get(upper_sym);
    return sinfo; // map data
  }

  
  public void print_debug(String debug_msg) {
    if (m_debug_on) {
      System.out.println(debug_msg);
    }
  }

    /**
     * The instance is built at the end of static initialization, after every static field above
     * it is assigned, so the frames its initializers build read set values.
     */
    private static final ISCharts instance = new ISCharts();
}
