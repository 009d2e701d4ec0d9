import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ISCharts {

	public class ScreenInfo {
		public int m_cat_id;
		public String m_category;
		public int m_title_id;
		public String m_title;
		public String m_header;
		public int[] m_counts;

		ScreenInfo(int cat_id, String category, int title_id, String title, String header) {
			m_cat_id = -1;
			m_category = "";
			m_title_id = -1;
			m_title = "";
			m_header = "";
			// Twenty count slots, all starting at zero.
			m_counts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
			m_cat_id = cat_id;
			m_category = category;
			m_title_id = title_id;
			m_title = title;
			m_header = header;
		}

	}

	public class FilterInfo {
		public int m_combo_row_index;
		public int m_op;
		public String m_value;
		public String[] m_qualifiers;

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

		public int getQualifierCount() {
			int num = 0;
			if (m_qualifiers != null) {
				num = m_qualifiers.length;
			}
			return num;
		}

		/**
		 * Yields "Invalid Filter!" when the lookup returns null. The operator and value are
		 * appended only when both op codes are non-negative, and m_op must then be a valid index
		 * into operator_strs.
		 */
		public String getDescription() {
			String description = "Invalid Filter!";
			CustomFilter cf = (CustomFilter) custom_screener_map.get(m_combo_row_index);
			if (cf != null) {
				description = cf.m_title;
				if ((cf.m_allowed_op >= 0) && (m_op >= 0)) {
					description = description + " " + operator_strs[m_op] + " " + m_value;
				}
			}
			return description;
		}

	}

	public static ArrayList<ISCharts.StockInfo> stock_info_list = new ArrayList();
	public static ArrayList<ISCharts.ScreenInfo> screen_list = new ArrayList();

	public static String m_external_storage_dir = "";
	public static String m_internal_storage_dir = "";

	public static int m_display_flags = m_default_display_flags;
	public static int m_server_flags = m_default_server_flags;
	public final String[] m_default_ISCHARTS_extra_str_array = {"Day's % change", "Day's range", "Volume"};

	public final String[] m_default_ISCHARTS_sortby_str_array = {"Time added", "Alphabetical", "Daily change %", "Daily change $"};

	public static MainFrame m_main_frame = new MainFrame(m_CTRL_FRAME_TITLE);

	private JButton custom_clear_button = new JButton("Clear");
	private JLabel combined_count_label = new JLabel("0");

	public static String m_screen_dates_str = "";

	public static String m_current_data_cache_fname = "";
	public static String m_current_prev_data_cache_fname = "";
	public static String m_current_screen_cache_fname = "";
	public static String m_current_screen_data_path = "";
	public static String m_current_results_data_path = "";
	public static String m_current_symbol = "";
	public static int m_current_index = -1;
	public static int m_current_custom_screener_index = -1;
	public static String m_selected_custom_screener_title = "";
	public static String[] m_selected_custom_screener_qualifiers = null;
	public static ScreenInfo m_current_screener = null;
	public static FilterInfo[] m_current_filters = null;
	public static String m_screen_chart_path = "";
	public static String m_screen_chart_name = "";
	public static String m_screen_symbol = "";

	public static boolean m_force_refresh = false;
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

	public String[] m_extra_str_array = m_default_ISCHARTS_extra_str_array;
	public String[] m_sortby_str_array = m_default_ISCHARTS_sortby_str_array;

	public final DecimalFormat DF0 = new DecimalFormat("#");
	public final DecimalFormat DF1 = new DecimalFormat("#.#");
	public final DecimalFormat DF2 = new DecimalFormat("#.##");
	public final DecimalFormat DF3 = new DecimalFormat("#.###");
	public final DecimalFormat DF4 = new DecimalFormat("#.####");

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

}
