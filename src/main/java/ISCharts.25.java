import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileFilter;
import org.json.JSONObject;

//------------------------------------------------------------------------------------
//ISCharts
//------------------------------------------------------------------------------------
public class ISCharts
{
	/**
	 * DF0 formats with no decimals; DF2 formats with up to two.
	 */
	public final DecimalFormat DF0 = new DecimalFormat("#");
	public final DecimalFormat DF2 = new DecimalFormat("#.##");

	public static ArrayList<StockInfo> stock_info_list = new ArrayList<>();
	public static String m_tradier_access_token = "";
	public static String m_selected_sandbox_token = "";
	public static String m_IEX_encoded_str1 = "av_6n5315l3p6m04ol4m73ln7148353n492";
	public static long m_screener_timestamp = 0L;
	public static String m_external_storage_dir = "";
	public static String m_public_storage_dir = "screenulator";
	public static String m_current_screen_data_path = "";
	public static String m_current_results_data_path = "";
	public static ScreenInfo m_current_screener = null;
	public static String m_screen_chart_path = "";
	public static String m_screen_chart_name = "";
	public static String m_screen_symbol = "";
	public static boolean m_force_refresh = false;
	public String m_symbol_list = "";
	public String m_us_symbol_list = "";
	public String m_IEX_symbol_list = "";
	public String m_zh_symbol_list = "";
	public String m_zh_sina_symbol_list = "";
	public ArrayList<String> m_forex_list = new ArrayList<>();
	public ArrayList<String> m_other_list = new ArrayList<>();
	public static int m_activated_flags = ISCharts.m_default_activated_flags;
	public static int m_app_id = 1;
	public File m_file = null;
	public static MainFrame m_main_frame = new MainFrame(ISCharts.m_CTRL_FRAME_TITLE);
	public ActivationFrame m_activation_frame = new ActivationFrame("License Activation");
	public TestFrame m_test_frame = new TestFrame("Testing 1 2 3...");
	public ScreenResultsFrame m_screen_results_frame = new ScreenResultsFrame("Screener results");
	public SearchFrame m_search_frame = new SearchFrame("Symbol Search");
	public LabFrame m_lab_frame = new LabFrame("Indicator Reliability Lab");
	public FundamentalsFrame m_fundamentals_frame = new FundamentalsFrame("Fundamentals Data");
	public LabSummaryFrame m_lab_summary_frame = new LabSummaryFrame("IRL EOD Summary");
	public static JTabbedPane m_tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
	private JFileChooser filebrowser = new JFileChooser();

	public ScreenChartWorker m_screen_chart_worker = null;

	public ScreenResultsWorker screen_results_worker = null;

	public class PTFFilter extends FileFilter
	{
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
				info.m_perc_change = DF2.format(json.getDouble("changePercent")) + "%";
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
			// For example, a data file "data.csv" and title id 12 give "screenulator/data_12.scr".
			String results_path = m_public_storage_dir + File.separator + base_name + "_" + m_current_screener.m_title_id + ".scr";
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
}
