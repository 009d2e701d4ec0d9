import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import javax.swing.JFrame;
import javax.swing.SwingWorker;

public class ChartFrame extends JFrame {

	private int m_cursor_dragged = 0;
	public boolean m_turn_online = false;
	static boolean m_initialized = false;

	static boolean m_chart_work_done = false;

	public static ISCharts.StockInfo m_stock_info = null;


	class ChartWorker extends SwingWorker<Boolean, String> {
		private boolean is_plain_file_name(String fname) {
			return fname.length() > 0 && !fname.equals(".") && !fname.equals("..") && new File(fname).getName().equals(fname);
		}

		@Override
		protected Boolean doInBackground() throws Exception {

			publish("UPDATING_CHART||Please Wait||Updating Chart...");

			m_chart_work_done = false;

			boolean failed = false;
			ISCharts charts = ISCharts.getInstance();
			m_cursor_dragged = 0;
			boolean force_update = ISCharts.m_force_refresh || charts.need_force_update(m_stock_info.m_symbol);

			int max_age = 7;
			if (is_forex_symbol()) {
				max_age = 15;
			}

			if (ISCharts.m_save_trendlines) {
				print_debug("Saving EOD trendlines");
				publish("IN_PROGRESS||Saving EOD trendlines and annotates...");
				QLinesContainer.save_file();
				ISCharts.m_save_trendlines = false;
				publish("DONE_SAVE_TRENDLINES||Done saving trendlines");
			}

			boolean is_valid_intraday = false;
			boolean eod_rolled = false;
			String message = "", status_message = "";
			String language = Locale.getDefault().getLanguage();

			if (ISCharts.m_activated_flags < 1) {
				publish("FORCE_PAY||Please Pay||Your subscription has expired! Please make a payment!");
			}
			else {
				String sym = charts.get_internal_symbol(m_stock_info.m_symbol);
				if (sym.equals("usdusd")) {
					m_stock_info.m_symbol = sym = "uup";
				}
				if (sym.equals("banknifty--ns")) {
					sym = "^nsebank";
				}
				String av_sym = charts.AV_fy(m_stock_info.m_symbol);
				charts.googlofy2(m_stock_info.m_symbol);
				String bdf_fname = "";
				String bdf_path = "";
				QBarData cur_bar_info = new QBarData();

				if (charts.is_forex(m_stock_info.m_symbol)) {
					m_stock_info.set_flag(1);
				}
				else if (charts.is_crypto(m_stock_info.m_symbol)) {
					m_stock_info.set_flag(2);
				}

				if (ISCharts.test_flag(2)) {
					if (charts.is_intraday_chart()) {
						m_turn_online = true;
						message = "Cannot update intraday chart in Offline Mode! Do you want to change to Online Mode?";
						status_message = "FAIL||Offline mode||" + message;
						failed = true;
					}
					else {
						if (!QDataContainer.s_eod_initialized) {
							File storage_dir = new File(ISCharts.m_public_storage_dir);
							File[] bdf_files = storage_dir.listFiles(new FilenameFilter() {
								public boolean accept(File dir, String filename) {
									return filename.toLowerCase().endsWith(".bdf");
								}
							});
							Arrays.sort(bdf_files, new Comparator() {
								public int compare(Object o1, Object o2) {
									if (((File)o1).lastModified() > ((File)o2).lastModified()) {
										return -1;
									} else if (((File)o1).lastModified() < ((File)o2).lastModified()) {
										return 1;
									} else {
										return 0;
									}
								}
							});
							for (int b = 0; b < bdf_files.length && bdf_fname.length() == 0; b++) {
								String fname = bdf_files[b].getName();
								String[] file_info = fname.split("\\.");
								if (file_info.length > 2 && sym.equals(file_info[0])) {
									bdf_fname = fname;
									bdf_path = ISCharts.m_public_storage_dir + File.separator + bdf_fname;
								}
							}

							if (bdf_path.length() > 0) {
								File bdf_file = new File(bdf_path);

								if (bdf_file.exists()) {
									publish("IN_PROGRESS||Please wait||Processing EOD data...");
									QDataContainer.read_binary_data(bdf_file);
								}
								else {
									message = "EOD data file \"" + bdf_path + "\" Cannot be read. Please make sure you have read/write access to that directory!";
									status_message = "FAIL||Check SD Chart||" + message;
									failed = true;
								}
							}
							else {
								message = "No EOD data for \"" + m_stock_info.m_symbol + "\" is cached on hard-drive. Please enable online mode!";
								status_message = "FAIL||No EOD data||" + message;
								m_turn_online = true;
								failed = true;
							}
						}
					}
				}
				else {
					if (charts.is_intraday_chart()) {
						if (ISCharts.m_activated_flags < 4) {
							charts.increment_usage();
						}
						charts.check_in("intraday_chart");
						publish("IN_PROGRESS||Please wait||Retrieving intraday data...");

						failed = true;

						if (ISCharts.m_market_data_source == 2) { //IEX

							String token = charts.decode_string(ISCharts.m_IEX_encoded_str1);
							String iex_sym = charts.IEX_fy(m_stock_info.m_symbol);
							double prev_close = m_stock_info.m_last_trade_price - m_stock_info.m_change;
							String iex_url = "https://cloud.iexapis.com/stable/stock/" + iex_sym + "/intraday-prices?token=" + token;

							String output_str = charts.get_http_response(iex_url);
							if (output_str.length() > 0) {
								failed = !QDataContainer.parse_IEX_intraday_data(output_str, prev_close, m_stock_info.m_last_trade_price);
							}
						}
						else if (charts.is_US_symbol(m_stock_info.m_symbol)) {
							int duration = 2, interval_seconds = 5 * 60;
							String interval = "1min";
							String start_date = "2015-7-2";
							if (charts.is_1min_bar()) {
								interval = "1min";
								interval_seconds = 60;
							} else if (charts.is_5min_bar()) {
								interval_seconds = 300;
								interval = "5min";
								duration = ISCharts.m_5_min_duration;
							} else if (charts.is_10min_bar()) {
								interval_seconds = 300;
								interval = "5min";
								duration = ISCharts.m_10_min_duration;
							} else if (charts.is_15min_bar()) {
								interval_seconds = 900;
								interval = "15min";
								duration = ISCharts.m_10_min_duration;
							} else if (charts.is_30min_bar()) {
								interval_seconds = 900;
								interval = "15min";
								duration = ISCharts.m_30_min_duration;
							} else if (charts.is_1hr_bar()) {
								interval_seconds = 900;
								interval = "15min";
								duration = ISCharts.m_1_hr_duration;
							}
							Calendar cal = Calendar.getInstance();
							long current_ts = System.currentTimeMillis();
							Date req_date = new Date(current_ts - 24L * 60 * 60 * 1000 * duration);
							cal.setTime(req_date);
							cal.setTime(req_date);
							int year = cal.get(Calendar.YEAR);
							int month = cal.get(Calendar.MONTH) + 1;
							int day = cal.get(Calendar.DAY_OF_MONTH);
							start_date = "" + year + "-" + month + "-" + day;

							String output_str = "";
							String tradier_sym = charts.tradierify(m_stock_info.m_symbol);
							if (!charts.has_valid_tradier_access_token() && ISCharts.m_selected_sandbox_token.length() > 0) {
								String[] headerKeys = {"Accept:application/json", "Authorization:Bearer " + ISCharts.m_selected_sandbox_token};
								output_str = charts.get_http_response_advanced("https://production-sandbox.tradier.com/v1/markets/timesales?symbol=" + tradier_sym + "&interval=" + interval + "&start=" + start_date, headerKeys);
							}
							else {
								String[] headerKeys = {"Accept:application/json", "Authorization:Bearer " + ISCharts.m_tradier_access_token};
								output_str = charts.get_http_response_advanced("https://production-api.tradier.com/v1/markets/timesales?symbol=" + tradier_sym + "&interval=" + interval + "&start=" + start_date, headerKeys);
								System.out.println("duration: " + duration + "; start_date: " + start_date + "\noutput_str: " + output_str);
							}

							if (output_str.length() > 0) {
								failed = !QDataContainer.parse_tradier_intraday_data(output_str, sym, interval_seconds);
							}
						}
						else {
							int interval_seconds = 5 * 60;
							String interval = "1min";
							if (charts.is_1min_bar()) {
								interval = "1min";
								interval_seconds = 60;
							}
							else if (charts.is_5min_bar()) {
								interval = "5min";
								interval_seconds = 5 * 60;
							}
							else if (charts.is_10min_bar()) {
								interval = "5min";
								interval_seconds = 5 * 60;
							}
							else if (charts.is_15min_bar()) {
								interval = "15min";
								interval_seconds = 15 * 60;
							}
							else if (charts.is_30min_bar()) {
								interval = "30min";
								interval_seconds = 30 * 60;
							}
							else if (charts.is_1hr_bar()) {
								interval = "60min";
								interval_seconds = 60 * 60;
							}
							String av_key = charts.select_AV_API_key();
							String intraday_url = "", query_sym = av_sym;
							if (is_forex_symbol()) {
								String from_sym = query_sym.substring(0, 3);
								String to_sym = query_sym.substring(3);

								intraday_url = "https://www.alphavantage.co/query?function=FX_INTRADAY&from_symbol=" + from_sym + "&to_symbol=" + to_sym + "&interval=" + interval + "&apikey=" + av_key + "&outputsize=full&datatype=csv";
								String output_str = charts.get_http_response(intraday_url);
								failed = !QDataContainer.parse_AV_intraday_data(output_str, sym, interval_seconds, 0);
							}
							else if (is_crypto_symbol()){
								int from_sym_pos = av_sym.length() - 3;
								String from_sym = av_sym.substring(0, from_sym_pos);
								String to_sym = av_sym.substring(from_sym_pos);

								intraday_url = "https://www.alphavantage.co/query?function=DIGITAL_CURRENCY_INTRADAY&symbol=" + from_sym + "&market=" + to_sym + "&apikey=" + av_key + "&datatype=csv";
								String output_str = charts.get_http_response(intraday_url);
								failed = !QDataContainer.parse_AV_intraday_data(output_str, sym, interval_seconds, 1);
							}
						}

						if (failed) {
							message = "Non-US stocks has 5 lookups per minute rate limit.\nMake sure you entered correct AlphaVantage API key in Settings.\nPlease make sure you have internet connection.";
							status_message = "FAIL||Failed to get data||" + message;
						}
					}
					else {
						long elapsed = System.currentTimeMillis();

						elapsed -= ISCharts.m_intraday_timestamp;

						// forex and crypto daily data comes from AlphaVantage instead of the chart server
						boolean use_av_daily = false;

						if (elapsed > (5 * 60000) || force_update) {
							if (charts.is_chinese_symbol(m_stock_info.m_symbol)) {
								String sina_sym = charts.to_sina_symbol(m_stock_info.m_symbol);
								String http_out = charts.get_http_response("http://hq.sinajs.cn/list=" + sina_sym);
								is_valid_intraday = charts.update_sina_quote(http_out, m_stock_info.m_symbol);
								QDataContainer.s_day_time = System.currentTimeMillis();
								double temp = charts.get_stock_info(m_stock_info.m_symbol).m_last_trade_price;
								cur_bar_info.m_open = cur_bar_info.m_low = cur_bar_info.m_close = cur_bar_info.m_high = temp;
							}
							else if (charts.is_US_symbol(m_stock_info.m_symbol)) {
								if (ISCharts.m_market_data_source == 2) { //IEX
									String iex_sym = charts.IEX_fy(m_stock_info.m_symbol);
									is_valid_intraday = charts.update_quote_IEX(iex_sym, true);
								}
								else {
									is_valid_intraday = charts.update_tradier_quote(m_stock_info.m_symbol, true);
								}
							}
							else if (is_forex_symbol() || is_crypto_symbol()) {
								use_av_daily = true;
							}
							else {
								is_valid_intraday = charts.update_quote_AlphaVantage(m_stock_info.m_symbol, true);
							}
							if (is_valid_intraday && QDataContainer.s_day_time > 0) {
								cur_bar_info = new QBarData(QDataContainer.s_day_time, QDataContainer.s_day_time + 1, QDataContainer.s_day_open, QDataContainer.s_day_current, QDataContainer.s_day_low, QDataContainer.s_day_high, QDataContainer.s_day_volume);
							}
						}

						if (QDataContainer.s_eod_initialized && QDataContainer.s_price_list.length > 0 && !force_update) {
							if (is_valid_intraday && QDataContainer.s_day_time > 0) {
								QBarData last_bar = QDataContainer.s_price_list[QDataContainer.s_price_list.length - 1];
								if (last_bar != null && last_bar.get_volume() > 0.0) {
									cur_bar_info.m_volume = last_bar.get_volume();
								}
								QDataContainer.s_price_list[QDataContainer.s_price_list.length - 1] = cur_bar_info;
							}
						}
						else {
							File storage_dir = new File(ISCharts.m_public_storage_dir);
							File[] bdf_files = storage_dir.listFiles(new FilenameFilter() {
								public boolean accept(File dir, String filename) {
									return filename.toLowerCase().endsWith(".bdf");
								}
							});

							Arrays.sort(bdf_files, new Comparator() {
								public int compare(Object o1, Object o2) {

									if (((File)o1).lastModified() > ((File)o2).lastModified()) {
										return -1;
									} else if (((File)o1).lastModified() < ((File)o2).lastModified()) {
										return 1;
									} else {
										return 0;
									}
								}
							});

							for (int b = 0; b < bdf_files.length && bdf_fname.length() == 0; b++) {
								String fname = bdf_files[b].getName();
								String[] file_info = fname.split("\\.");
								if (file_info.length > 2 && sym.equals(file_info[0])) {
									bdf_fname = fname;
									bdf_path = ISCharts.m_public_storage_dir + File.separator + bdf_fname;
								}
							}

							if (bdf_fname.length() > 0 && !force_update && !use_av_daily) {
								String bdf_date_str = "";
								String[] file_bits = bdf_fname.split("\\.");
								if (file_bits.length > 2) {
									bdf_date_str = file_bits[1];
									Date bdf_date = QDateParser.get_date_from_string(bdf_date_str, "-");
									int date_diff = QDateParser.date_difference(new Date(QDataContainer.s_day_time), bdf_date);
									// 7 days for stocks and 15 days for forex
									if (date_diff > max_age) {
										File bdf_file = new File(bdf_path);
										if (bdf_file != null && bdf_file.isFile() && !bdf_file.delete()) {
											publish("WARNING||Check SD Chart||Could not access your SD storage. Please make sure it is attached and not write-protected!");
										}
										bdf_fname = "";
										bdf_path = "";
									}
								}
								else {
									bdf_fname = "";
									bdf_path = "";
									File bdf_file = new File(bdf_path);
									if (bdf_file != null && bdf_file.isFile() && !bdf_file.delete()) {
										publish("WARNING||Check SD Chart||Could not access your SD storage. Please make sure it is attached and not write-protected!");
									}
								}
							}

							String response_str = "";

							if (bdf_fname.length() == 0 || force_update) {
								publish("IN_PROGRESS||Please wait||Downloading EOD data....");

								charts.increment_usage();

								if (use_av_daily) {
									if (!QDataContainer.s_eod_initialized || QDataContainer.s_price_list == null) {
										String av_key = charts.select_AV_API_key();
										String av_url = "";
										if (is_forex_symbol()) {
											String from_sym = av_sym.substring(0, 3);
											String to_sym = av_sym.substring(3);
											av_url = "https://www.alphavantage.co/query?function=FX_DAILY&from_symbol=" + from_sym + "&to_symbol=" + to_sym + "&apikey=" + av_key + "&datatype=csv&outputsize=full";
										}
										else if (is_crypto_symbol()) {
											int from_sym_pos = av_sym.length() - 3;
											String from_sym = av_sym.substring(0, from_sym_pos);
											String to_sym = av_sym.substring(from_sym_pos);
											av_url = "https://www.alphavantage.co/query?function=DIGITAL_CURRENCY_DAILY&symbol=" + from_sym + "&market=" + to_sym + "&apikey=" + av_key + "&datatype=csv&outputsize=full";
										}
										String output_str = charts.get_http_response(av_url);
										QDataContainer.parse_AV_daily(output_str);
										System.out.println("initialized: " + QDataContainer.s_eod_initialized);
										charts.update_force_update_map(m_stock_info.m_symbol, System.currentTimeMillis());
									}
								}
								else {
									String last_bar_str = QDateParser.date_to_format_string(QDataContainer.s_day_time, "-") + "|" + QDataContainer.s_day_open + "|" + QDataContainer.s_day_current + "|" + QDataContainer.s_day_low + "|" + QDataContainer.s_day_high + "|" + QDataContainer.s_day_volume;
									String chart_url = "http://www.datavale.example/get_data.php?ver=" + ISCharts.m_license_type + "&did=desktop|" + ISCharts.m_computer_id + "&op=eod_data&s=" + sym + "&a=" + ISCharts.m_activated_flags + "&lang=" + language + "&uc=" + ISCharts.m_usage_count + "&av_key=" + charts.m_AV_API_key + "&cd=" + last_bar_str;

									if (ISCharts.test_server_flag(32) && ISCharts.m_force_refresh) {
										chart_url += "&afr=" + "FORCE_REFRESH_KEY";
										System.out.println("Force get historical called. flag value: " + ISCharts.m_activated_flags);
									}

									response_str = charts.get_http_response(chart_url);
									if (response_str.length() > 0) {
										response_str = response_str.substring(0, response_str.length() - 1);
									}

									String resp_bits[] = response_str.split("\\|");
									if (resp_bits.length > 2) {

										if (resp_bits[0].equals("SUCCESS")) {
											String new_fname = resp_bits[1];
											try {
												ISCharts.m_activated_flags = Integer.parseInt(resp_bits[2]);
											}
											catch (Exception e) {

											}

											if (!is_plain_file_name(new_fname)) {
												message = "Failed to get valid response from Datavale server!";
												status_message = "FAIL||Failed!||" + message;
												bdf_fname = "";
											}
											else {
												bdf_path = ISCharts.m_public_storage_dir + File.separator + new_fname;
												String bdf_status = charts.download_file("http://www.datavale.example/binary_data/updated/" + new_fname, bdf_path);
												charts.increment_usage();

												String[] down_bdf_resp = bdf_status.split("\\|");
												if (down_bdf_resp[0].equals("FAIL")) {
													message = "Failed to download data from the server!\nPlease make sure you have internet connection.";
													status_message = "FAIL||Failed!||" + message;
													bdf_fname = "";
												}
												else {
													// remove the superseded local file after a forced refresh
													if (bdf_fname.length() > 0 && !bdf_fname.equals(new_fname) && force_update) {
														File bdf_f = new File(ISCharts.m_public_storage_dir + File.separator + bdf_fname);
														if (bdf_f.isFile() && !bdf_f.delete()) {
															publish("WARNING||Check SD Chart||Could not access your SD storage. Please make sure it is attached and not write-protected!");
														}
													}
													bdf_fname = new_fname;
													charts.update_force_update_map(m_stock_info.m_symbol, System.currentTimeMillis());
												}
											}
										}
										else if (resp_bits[0].equals("FAIL")) {
											if (resp_bits.length > 1) {
												message = resp_bits[1];
											}
											else {
												message = "Failed to get valid response from Datavale server!";
											}
											message += "\nFor non-US stocks, please be sure to append market. \n.NS for NSE stocks, and .TO for TSX stocks.";
											if (resp_bits.length > 2) {
												try {
													ISCharts.m_activated_flags =  Integer.parseInt(resp_bits[2]);
												}
												catch(Exception e) {
												}
											}
											bdf_fname = "";
											status_message = "FAIL||Failed!||" + message;
											failed = true;
										}
										else {
											failed = true;
											bdf_fname = "";
											status_message = charts.worker_handle_checkin(response_str);
										}
									}
									else {
										if (resp_bits.length > 1) {
											message = resp_bits[1];
										}
										else {
											message = "Failed to get valid response from Datavale server!";
										}
										if (resp_bits.length > 2) {
											try {
												ISCharts.m_activated_flags = Integer.parseInt(resp_bits[2]);
											}
											catch(Exception e) {
											}
										}
										bdf_fname = "";
										failed = true;
										status_message = "FAIL||Failed!||" + message;
									}
								}
							}

							if (!use_av_daily && bdf_path.length() > 0) {
								File bdf_file = new File(bdf_path);

								if (bdf_file.exists()) {
									publish("IN_PROGRESS||Please wait||Processing EOD data...");
									QDataContainer.read_binary_data(bdf_file);
									if (QDataContainer.s_eod_initialized && QDataContainer.s_price_list.length > 0) {
										QBarData last_bar = QDataContainer.s_price_list[QDataContainer.s_price_list.length - 1];
										int diff = QDateParser.date_difference(new Date(QDataContainer.s_day_time), new Date(last_bar.get_time_val()));
										Calendar c = Calendar.getInstance();
										int wkday = c.get(c.DAY_OF_WEEK);
										if (wkday == 1) { // Sunday
											diff--;
										}
										if (wkday == 2) { // Monday
											diff -= 2;
										}
										if (diff == 1) {
											eod_rolled = true;

											if (!bdf_file.delete()) {
												publish("WARNING||Check SD Chart||Could not access your SD storage. Please make sure it is attached and not write-protected!");
											}
										}


										if (eod_rolled) {
											File fp = new File(ISCharts.m_public_storage_dir + File.separator + sym + "." + QDateParser.date_to_format_string(QDataContainer.s_day_time, "-") + ".bdf");
											publish("IN_PROGRESS||Please wait||Updating local EOD data...");
											QDataContainer.write_binary_data(fp, false, eod_rolled);
											QDataContainer.reset();
											QDataContainer.read_binary_data(fp);
										}
										else if (QDataContainer.s_eod_initialized && QDataContainer.s_price_list.length > 0 && QDataContainer.s_day_time > 0) {
											QBarData latest_bar = QDataContainer.s_price_list[QDataContainer.s_price_list.length - 1];
											if (latest_bar != null && latest_bar.get_volume() > 0.0) {
												cur_bar_info.m_volume = latest_bar.get_volume();
											}
											QDataContainer.s_price_list[QDataContainer.s_price_list.length - 1] = cur_bar_info;
										}
									}
									else {
										message = "EOD data file \"" + bdf_path + "\" Cannot be read. Please make sure your hard drive is properly mounted!";
										status_message = "FAIL||Offline mode!||" + message;
										failed = true;
									}
								}
								else if (status_message.length() == 0){
									status_message = "FAIL||Offline mode||" + message + "\nNo EOD data to display.";
									failed = true;
								}
							}
						}
					}
				}

				if (!QLinesContainer.m_initialized && !charts.is_intraday_chart()) {
					QLinesContainer.load_file();
				}

				if ((charts.is_external_indicator_x(0) && QDataContainer.s_price_list != null && QDataContainer.s_price_list.length > 0 && (QDataContainer.s_raw_indicator_list == null || QDataContainer.s_raw_indicator_list.length == 0))) {

					String base_sym = "^gspc", progress_msg = "Processing News Sentiment data...";
					long counts_stale_threshold = (long)(4 * 60 * 60000), file_elapsed = 0, file_ts = 0, current_ts = System.currentTimeMillis();
					File eod_file = null;
					String senti_sym = sym;
					String senti_bdf_fname = "";
					String senti_bdf_path = "";

					if (is_forex_symbol()) {
						String parent_sym = sym.substring(0, 3);
						String sub_sym = sym.substring(3);
						if (parent_sym.equals("usd")) {
							senti_sym = sub_sym + "usd";
						}
						else if (sub_sym.equals("usd")) {
							senti_sym = parent_sym + "usd";
						}
					}
					else if (sym.equals("uup")) {
						senti_sym = "usdusd";
					}

					print_debug("sent symbol: " + senti_sym + ", for: " + sym);

					if (charts.is_macro_sentiment_indicator_x(0)) {
						String macro_sym = "spy";
					}
					if (charts.is_breakout_indicator_x(0)) {
						progress_msg = "Initializing Breakout Ratio EOD data...";
					}
					else if (charts.is_sentiment_indicator_x(0)) {
						progress_msg = "Initializing News Sentiment EOD data...";
					}
					else if (charts.is_Price_Relative_indicator_x(0)) {
						counts_stale_threshold = 60 * 60000;
						progress_msg = "Initializing Price Relative EOD data...";
					}
					publish("IN_PROGRESS||Please wait||" + progress_msg);

					senti_bdf_fname = "";
					senti_bdf_path = "";

					if (charts.is_breakout_indicator_x(0)) {
						senti_bdf_fname = "breakout_counts.bdf";

						senti_bdf_path = ISCharts.m_public_storage_dir + File.separator + senti_bdf_fname;
					}
					else if (charts.is_Price_Relative_indicator_x(0)) {
						File storage_dir = new File(ISCharts.m_public_storage_dir);
						base_sym = ISCharts.m_indicator_params[0].replaceAll("\\s+","");
						base_sym = base_sym.toLowerCase();

						File[] bdf_files = storage_dir.listFiles(new FilenameFilter() {
							public boolean accept(File dir, String filename) {
								return filename.toLowerCase().endsWith(".bdf");
							}
						});

						Arrays.sort(bdf_files, new Comparator() {
							public int compare(Object o1, Object o2) {

								if (((File)o1).lastModified() > ((File)o2).lastModified()) {
									return -1;
								} else if (((File)o1).lastModified() < ((File)o2).lastModified()) {
									return 1;
								} else {
									return 0;
								}
							}
						});

						for (int b = 0; b < bdf_files.length && senti_bdf_fname.length() == 0; b++) {
							String fname = bdf_files[b].getName();
							String[] file_info = fname.split("\\.");
							if (file_info.length > 2 && base_sym.equals(file_info[0])) {
								senti_bdf_fname = fname;
								senti_bdf_path = ISCharts.m_public_storage_dir + File.separator + senti_bdf_fname;
							}
						}
					}
					else {
						File storage_dir = new File(ISCharts.m_public_storage_dir);
						File[] nsf_files = storage_dir.listFiles(new FilenameFilter() {
							public boolean accept(File dir, String filename) {
								return filename.toLowerCase().endsWith(".nsf");
							}
						});

						Arrays.sort(nsf_files, new Comparator() {
							public int compare(Object o1, Object o2) {

								if (((File)o1).lastModified() > ((File)o2).lastModified()) {
									return -1;
								} else if (((File)o1).lastModified() < ((File)o2).lastModified()) {
									return 1;
								} else {
									return 0;
								}
							}
						});

						String search_sym = senti_sym;
						if (charts.is_macro_index_symbol(senti_sym)) {
							search_sym = "spy";
						}

						for (int n = 0; n < nsf_files.length && senti_bdf_fname.length() == 0; n++) {
							String fname = nsf_files[n].getName();
							String[] file_info = fname.split("\\.");
							if (file_info.length > 2 && search_sym.equals(file_info[0])) {
								senti_bdf_fname = fname;
								senti_bdf_path = ISCharts.m_public_storage_dir + File.separator + senti_bdf_fname;
							}
						}
					}

					boolean init_from_cache = false;
					if (senti_bdf_fname.length() > 0) {
						eod_file = new File(senti_bdf_path);
						if (eod_file != null && eod_file.isFile()) {
							file_ts = eod_file.lastModified();
						}
					}

					file_elapsed = current_ts - file_ts;

					if (ISCharts.test_flag(2)) {

						if (senti_bdf_fname.length() > 0) {
							progress_msg = "Processing News Sentiment data...";
							if (charts.is_breakout_indicator_x(0)) {
								progress_msg = "Processing Breakout counts data...";
							}
							else if (charts.is_Price_Relative_indicator_x(0)) {
								progress_msg = "Processing Base Symbol \"" + base_sym + "\" EOD data...";
							}
							if (file_elapsed > counts_stale_threshold) {
								if (charts.is_breakout_indicator_x(0)) {
									progress_msg = "Breakout counts data could be out of date. But we are in Offline Mode, locally cached data is used.\n" + progress_msg;
								}
								else if (charts.is_Price_Relative_indicator_x(0)) {
									progress_msg = "Base symbol data could be out of date. But we are in Offline Mode, locally cached data is used.\n" + progress_msg;
								}
								else {
									progress_msg = "Sentiment data could be out of date. But we are in Offline Mode, locally cached sentiment EOD data is used.\n" + progress_msg;
								}
							}
							publish("IN_PROGRESS||Please wait||" + progress_msg);
							if (charts.is_breakout_indicator_x(0)) {
								if (QDataContainer.read_breakout_bdf_data(eod_file) == false) {
									publish("WARNING||Check SD Chart||Failed to read breakout EOD data \"" + senti_bdf_fname + "\"! File could be corrupt!");
								}
							}
							else if (charts.is_Price_Relative_indicator_x(0)) {
								if (QDataContainer.read_base_bdf_data(eod_file, null) == false) {
									publish("WARNING||Check SD Chart||Failed to Base Symbol \"" + base_sym + "\" EOD data \"" + senti_bdf_fname + "\"! File could be corrupt!");
								}
							}
							else if (QDataContainer.read_nsf_data(eod_file) == false) {
								publish("WARNING||Check SD Chart||Failed to read sentiment EOD data \"" + senti_bdf_fname + "\"! File could be corrupt!");
							}
						}
						else {
							if (charts.is_breakout_indicator_x(0)) {
								message = "No Breakout counts EOD data cached on hard drive. Please enable online mode!";
							}
							else if (charts.is_Price_Relative_indicator_x(0)) {
								message = "Base symbol \"" + base_sym + "\" EOD data not cached on hard drive. Please enable online mode!";
							}
							else {
								message = "No Sentiment EOD data for \"" + m_stock_info.m_symbol + "\" is cached on hard drive. Please enable online mode!";
							}
							status_message = "FAIL||Offline mode||" + message;
							failed = true;
						}

					}
					else {

						QBarData last_bar = null;
						String response_str = "";

						if (charts.is_Price_Relative_indicator_x(0)) {
							last_bar = new QBarData();
							progress_msg = "Getting current quote of \"" +  base_sym.toUpperCase() + "\"for Price Relative Indicator";
							publish("IN_PROGRESS||Please wait||" + progress_msg);
							String http_out =  charts.get_http_response("https://download.finance.yahoo.com/d/quotes.csv?s=" + base_sym + "&f=l1m0o0p2v0d1t1np");

							// split on commas outside double quotes
							String[] rt_data = http_out.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");

							if (rt_data.length > 1) {
								try {
									last_bar.m_close = Double.parseDouble(rt_data[0]);
									String[] range = rt_data[1].replaceAll("^\"|\"$", "").split("[- ]+");
									double price = QDataContainer.s_day_current;
									last_bar.m_open = last_bar.m_low = last_bar.m_high  = price;
									if (range.length > 1) {
										try {
											last_bar.m_low = Double.parseDouble(range[0]);
										}
										catch(Exception e) {
										}
										try {
											last_bar.m_high = Double.parseDouble(range[1]);
										}
										catch(Exception e) {
										}
									}
								}
								catch(Exception e) {
								}

								if (rt_data.length > 2) {
									String open_str = rt_data[2].replaceAll("^\"|\"$", "");
									try {
										last_bar.m_open = Double.parseDouble(open_str);
									}
									catch(Exception e) {
									}
								}


								if (QDataContainer.s_day_current > 0.01) {
									if (rt_data.length > 5) {
										String date_str = rt_data[5].replaceAll("^\"|\"$", "");
										last_bar.m_time_val = QDateParser.get_date_from_string(date_str, "/").getTime();
									}
									else {
										last_bar.m_time_val = System.currentTimeMillis();
									}
								}
							}
						}

						if (senti_bdf_fname.length() > 0 && file_elapsed < counts_stale_threshold) {
							progress_msg = "Processing News Sentiment data...";
							if (charts.is_breakout_indicator_x(0)) {
								progress_msg = "Processing Breakout counts data...";
							}
							else if (charts.is_Price_Relative_indicator_x(0)) {
								progress_msg = "Processing Base Symbol \"" +  base_sym.toUpperCase() + "\" EOD data...";
							}
							publish("IN_PROGRESS||Please wait||" + progress_msg);

							if (charts.is_breakout_indicator_x(0)) {
								init_from_cache = QDataContainer.read_breakout_bdf_data(eod_file);
							}
							else if (charts.is_Price_Relative_indicator_x(0)) {
								init_from_cache = QDataContainer.read_base_bdf_data(eod_file, last_bar);
							}
							else {
								init_from_cache = QDataContainer.read_nsf_data(eod_file);
							}
						}

						if (init_from_cache == false) {
							if (senti_bdf_fname.length() > 0) {
								if (!eod_file.delete()) {
									publish("WARNING||Check SD Chart||Could not access your SD storage. Please make sure it is attached and not write-protected!");
								}
							}

							senti_bdf_fname = "";
							senti_bdf_path = "";

							if (charts.is_breakout_indicator_x(0)) {
								senti_bdf_fname = "breakout_counts.bdf";
								senti_bdf_path = ISCharts.m_public_storage_dir + File.separator + senti_bdf_fname;
								String dl_url = "http://www.datavale.example/binary_data/news_sentiment/" + senti_bdf_fname;

								String bdf_status = charts.download_file(dl_url, senti_bdf_path);
								charts.increment_usage();

								String[] down_bdf_resp = bdf_status.split("\\|");
								if (down_bdf_resp[0].equals("FAIL")) {
									publish("WARNING||Check SD Chart||Failed to download brekout counts EOD data from the server!\nPlease make sure you have internet connection.");
								}
							}
							else if (charts.is_Price_Relative_indicator_x(0)) {
								charts.increment_usage();
								response_str = charts.get_http_response("http://www.datavale.example/get_data.php?ver="+ISCharts.m_license_type+"&did=android|"+ISCharts.m_computer_id+"&op=eod_data&s=" + base_sym + "&a="+ISCharts.m_activated_flags+"&lang="+language+"&uc="+ISCharts.m_usage_count);

								if (response_str.length() > 0) {
									response_str = response_str.substring(0, response_str.length() - 1);
								}

								senti_bdf_fname = "";
								senti_bdf_path = "";
								String[] resp_bits = response_str.split("\\|");

								if (resp_bits.length > 2) {

									if (resp_bits[0].equals("SUCCESS")) {
										String new_fname = resp_bits[1];
										try {
											ISCharts.m_activated_flags = Integer.parseInt(resp_bits[2]);
										}
										catch (Exception e) {

										}
										if (is_plain_file_name(new_fname)) {
											String new_path = ISCharts.m_public_storage_dir + File.separator + new_fname;

											String bdf_status = charts.download_file("http://www.datavale.example/binary_data/updated/"+ new_fname, new_path);
											charts.increment_usage();

											String[] down_bdf_resp = bdf_status.split("\\|");
											if (down_bdf_resp[0].equals("FAIL")) {
												message = "Failed to download data from the server!\nPlease make sure you have internet connection.";
												status_message = "FAIL||Failed!||" + message;
											}
											else {
												senti_bdf_fname = new_fname;
												senti_bdf_path = new_path;
											}
										}
										else {
											publish("WARNING||Check SD Chart||Failed to obtain EOD data from datavale server for \"" +  base_sym + "\"");
										}
									}
									else if (resp_bits[0].equals("FAIL")) {
										if (resp_bits.length > 1) {
											message = resp_bits[1];
										}
										else {
											message = "Failed to get valid response from Datavale server!";
										}
										if (resp_bits.length > 2) {
											try {
												ISCharts.m_activated_flags  = Integer.parseInt(resp_bits[2]);
											}
											catch(Exception e) {
											}
										}
										senti_bdf_fname = "";
										publish("WARNING||Check SD Chart||Failed to obtain EOD data from datavale server for \"" +  base_sym + "\"");
									}
									else {
										failed = true;
										senti_bdf_fname = "";
										status_message = charts.worker_handle_checkin(response_str);
									}
								}
								else {
									if (resp_bits.length > 1) {
										message = resp_bits[1];
									}
									else {
										message = "Failed to get valid response from Datavale server!";
									}
									if (resp_bits.length > 2) {
										ISCharts.m_activated_flags = Integer.parseInt(resp_bits[2]);
									}
									senti_bdf_fname = "";
									publish("WARNING||Warning||" + message);
								}
							}
							else {
								charts.increment_usage();
								response_str = charts.get_http_response("http://www.datavale.example/get_data.php?ver="+ISCharts.m_license_type+"&did=android|"+ISCharts.m_computer_id+"&op=sent&s="+ senti_sym + "&a="+ISCharts.m_activated_flags+"&uc="+ISCharts.m_usage_count);

								if (response_str.length() > 0) {
									response_str = response_str.substring(0, response_str.length() - 1);
								}

								String[] resp_bits = response_str.split("\\|");

								if (resp_bits.length > 2) {

									if (resp_bits[0].equals("SUCCESS")) {
										ISCharts.m_activated_flags  = Integer.parseInt(resp_bits[2]);
										if (is_plain_file_name(resp_bits[1])) {
											senti_bdf_fname = resp_bits[1];
											senti_bdf_path = ISCharts.m_public_storage_dir + File.separator + senti_bdf_fname;

											String bdf_status = charts.download_file("http://www.datavale.example/binary_data/news_sentiment/"+senti_bdf_fname, senti_bdf_path);
											charts.increment_usage();

											String[] down_bdf_resp = bdf_status.split("\\|");
											if (down_bdf_resp[0].equals("FAIL")) {
												publish("WARNING||Warning||Failed to download news sentiment EOD data from the server!\nPlease make sure you have internet connection.");
											}
										}
										else {
											publish("WARNING||Warning||Failed to download news sentiment EOD data from the server!\nPlease make sure you have internet connection.");
										}
									}
									else if (resp_bits[0].equals("FAIL")) {
										if (resp_bits.length > 1) {
											message = resp_bits[1];
										}
										else {
											message = "Failed to get valid response from Datavale server!";
										}
										if (resp_bits.length > 2) {
											ISCharts.m_activated_flags  = Integer.parseInt(resp_bits[2]);
											charts.saveCache();
										}
										publish("WARNING||Warning||" + message);
									}
								}
								else {
									if (resp_bits.length > 1) {
										message = resp_bits[1];
									}
									else {
										message = "Failed to get valid response from Datavale server!";
									}
									if (resp_bits.length > 2) {
										ISCharts.m_activated_flags  = Integer.parseInt(resp_bits[2]);
										charts.saveCache();
									}
									publish("WARNING||Warning||" + message);
								}
							}
						}
						if (senti_bdf_path.length() > 0 && init_from_cache == false) {
							eod_file = new File(senti_bdf_path);
							if (eod_file != null && eod_file.isFile()) {
								if (charts.is_breakout_indicator_x(0)) {
									progress_msg = "Processing Breakout Counts data...";
									publish("IN_PROGRESS||Please wait||" + progress_msg);
									if (QDataContainer.read_breakout_bdf_data(eod_file) ==false) {
										publish("WARNING||Warning!||Failed to read Breakout Counts EOD data \"" + senti_bdf_fname + "\"! File could be corrupt!");
									}
								}
								else if (charts.is_Price_Relative_indicator_x(0)) {
									progress_msg = "Processing Base symbol \"" +  base_sym.toUpperCase() + "\" EOD data...";
									publish("IN_PROGRESS||Please wait||" + progress_msg);
									if (QDataContainer.read_base_bdf_data(eod_file, last_bar) ==false) {
										publish("WARNING||Warning!||Failed to read base symbol EOD data \"" + senti_bdf_fname + "\"! File could be corrupt!");
									}
								}
								else {
									progress_msg = "Processing News Sentiment data...";
									publish("IN_PROGRESS||Please wait||" + progress_msg);
									if (QDataContainer.read_nsf_data(eod_file) ==false) {
										publish("WARNING||Warning!||Failed to read base symbol EOD data \"" + senti_bdf_fname + "\"! File could be corrupt!");
									}
								}
							}
						}
					}
				}

				if (failed == false) {
					publish("DONE||Done||Done!");
				}
				else {
					if (status_message.length() > 0) {
						publish(status_message);
					}
					else {
						publish("FAIL||Fail message||" + message);
					}
				}
			}

			m_chart_work_done = true;

			return true;

		}
	}

}
