import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import javax.swing.JOptionPane;
import org.json.JSONObject;

public class ISCharts
{
	public class TokenInfo {
	    public String m_token = "";
	    public long m_last_fault_time = 0L;
	    TokenInfo(String _token, long _fault_time) {
	        m_token = _token;
	        m_last_fault_time = _fault_time;
	    }
    }

	public static int m_symbols_version = 0;
	public static ArrayList<TokenInfo> tradier_sandbox_tokens = new ArrayList<TokenInfo>();
	public static ArrayList<StockSymbol> stock_symbols = new ArrayList<StockSymbol>();
	public static ArrayList<FilterInfo> custom_filter_list = new ArrayList<FilterInfo>();
	public static ArrayList<StockInfo> stock_info_list = new ArrayList<StockInfo>();

	public String m_AV_API_key = "";

	public static String m_tradier_base64_encoded_str_x = "B0YGFDMkAKsGYCMWoEIJluoFm2d3F1r1U0QBFvCOT1v6DN1OnwTiZ0MOl21On01PnH==";

	public static boolean m_tradier_access_token_pending_update = false;
	public static long m_tradier_access_token_expiry_timestamp = 0;
	public static String m_tradier_access_token = "";

	public static int m_x_offset = m_default_x_offset;
	public static long m_screener_timestamp = 0;
	public static long m_custom_screener_timestamp = 0;
	public static long m_last_attempt_timestamp = 0;
	public static long m_intraday_timestamp = 0;
	public long m_bulk_timestamp = 0;

	public static String m_computer_id = "";
	public static String m_external_storage_dir = "";
	public String m_curr_portfolio = "my_portfolio1";

	public static int m_system_font_size = m_default_system_font_size;
	public static int m_duration_index = 10;
	public static int m_news_text_size = m_default_news_text_size;
	public static int m_popup_font_size = m_default_popup_font_size;
	public static int m_price_label_font_size = m_default_price_label_font_size;
	public static int m_indicator_label_font_size = m_default_indicator_label_font_size;
	public static int m_annotate_font_size = m_default_annotate_font_size;

	public static int m_display_flags = m_default_display_flags;
	public static int m_server_flags = m_default_server_flags;
	public static int m_candlestick_index = 0;
	public static int m_candlestick_scan_duration = 300;
	public static int m_candlestick_prior_trend_length = 5;

	public static int[] m_indicator_index = {2, 0};
	public static int[] m_indicator_MA_index = {0, 0};
	public static int m_color_theme = m_default_color_theme;
	public static String[] m_indicator_params = {"12,26,9", ""};
	public static String[] m_indicator_MA_params = {"10", "10"};

	public static int m_lab_long_short_index = 0;
	public static int m_lab_indicator_index = 0;
	public static int m_lab_operator_index = 0;
	public static double m_lab_compare_value = 0;
	public static String m_lab_indicator_params = "N/A";
	public static int m_lab_hold_duration = 3;
	public static int m_lab_scan_duration = 400;
	public static boolean m_lab_highlight_in_chart = true;

	public static int[] m_overlay_types = {1, 5, 0};
	public static String[] m_overlay_params = {"50", "0.02,0.2", ""};
	public int m_extra_mode = m_default_extra_mode;

	public static int m_market_index = 0;

	public static String m_screen_dates_str = "";
	public static String m_current_screen_data_path = "";
	public static String m_current_results_data_path = "";
	public static int m_auto_refresh_interval = -1;
	public static int m_1_min_duration = m_default_1_min_duration;
	public static int m_5_min_duration = m_default_5_min_duration;
	public static int m_10_min_duration = m_default_10_min_duration;
	public static int m_30_min_duration = m_default_30_min_duration;
	public static int m_1_hr_duration = m_default_1_hr_duration;
	public static int m_volume_MA_period = m_default_volume_MA_period;

	public static String m_proxy_host = "";
	public static int m_proxy_port = 80;

	public boolean m_pending_checkin = true;
	public long m_last_checkin_timestamp = 0;
	public long m_update_market_data_timestamp = 0;

	public static boolean m_renew = false;
	public static int m_activated_flags = m_default_activated_flags;

	public static boolean m_debug_on = false;
	public static String s_symbols_info_file_name = "symbols_info.dat";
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
	public static MainFrame m_main_frame = new MainFrame(ISCharts.m_CTRL_FRAME_TITLE);

	public static int m_market_data_source = 0;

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

}
