import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Frame that hosts the chart panel and builds the hover popup for the bar, indicator and overlays
 * under the mouse.
 */
public class ChartFrame extends JFrame {
	
	private JButton delete_button = null;
	private JMenuItem removeMenuItem = new JMenuItem("Remove");
	private JMenuItem TDSTMenuItem = new JMenuItem("TR S/R Lines");
	
	public BubbleView m_popup = new BubbleView(0);
	public int m_current_index = -1;		// index of the bar under the mouse
	public int m_current_y = 0;
	
	public int m_last_index = 0;
	
	public static int m_bar_width = m_normal_bar_width;				
	public ArrayList<QLineData> m_trendlines = new ArrayList<QLineData>();
	
	public static int m_start_index = -1;				// start and end indices for price data
	public static int m_indicator_start_index = -1;		// start index for indicator data
	public static int m_end_index = -1;

	/**
	 * Number of raw data bars merged into one displayed bar; 1 means no compression.
	 */
	public static int m_compression_ratio = 1;			

	public JPanel m_chart_panel = new ChartPanel ();
	
	/**
	 * Rebuilds the popup text and position for the mouse point. When update_menu_items is false,
	 * trendlines and annotations are not hit-tested, so Delete and Remove end up disabled, and the
	 * popup is shown even when the mouse is off the bar.
	 */
	public void update_popup_bubble (Point pt, boolean update_menu_items) {
		final int LEFT_MARGIN = 10;
		
		int x = (int)Math.round (pt.getX()); 
		int y = (int)Math.round (pt.getY());
		int bar_index;
		int unused_index;
		double val; 
		StringBuilder msg;
		String tmpstr;
		int popup_width;
		int popup_height;
		int min_y;
		int max_y;
		int k, j;
		int shift=0;
		Graphics g;
		FontMetrics fm;
		QBarData bar=null;
		QIndicatorData indicator=null;
		double first_deviation;
		boolean found_hit;
		int move_y;
		int bar_top;
		int bar_bottom;
		int bar_middle;
		int total_bars;
		int mouse_x;
		float mouse_y;

		// Recorded before the early returns, so the last mouse y is kept even when no popup is
		// built.
		m_current_y = y;
		if (!m_initialized) {
			return;
		}
		if (ISCharts.test_flag (8388608)) {
			return;
		}

		ISCharts charts = ISCharts.getInstance();
		found_hit = false;
		// Centres the hit test on a compressed bar. With a ratio of 5, the logical end index is
		// moved back by 2.
		mouse_x = screen_x_to_logical_end_index(x) - m_compression_ratio/2;
		mouse_y = screen_to_logical_y(y);
		// The tolerance is one twentieth of the logical height. An extent of 100 gives 5 price
		// units.
		float TOUCH_Y_THRESHOLD = (float) m_logical_extends_h/20.0f;
		
		if (m_trendlines.size() > 0 && ISCharts.test_flag (1) && update_menu_items) {
			for (QLineData trendline : m_trendlines) {
				if (trendline != null) {
					// Cleared first so that only lines under the current mouse point stay flagged.
					// Several lines can be flagged at once.
					trendline.clear_flag (4);
					if (trendline.hitTest(mouse_x, mouse_y, TOUCH_Y_THRESHOLD)) {
						trendline.set_flag (4);
						found_hit = true;
					} 
				}
			}
		}

		if (QLinesContainer.m_annotates.size() > 0 && update_menu_items) {
			for (AnnotateView view : QLinesContainer.m_annotates) {				
				// Only annotations with flag 2 are tested. They use screen coordinates with a 4
				// pixel tolerance, while trendlines use logical coordinates.
				if (view != null && view.test_flag(2)) {
					view.clear_flag (1);
					if (view.hitTest(x, y, 4)) {
						view.set_flag (1);	
						found_hit = true;
					} 
				}
			}
		}

		if (found_hit) {
			delete_button.setEnabled(true);
			removeMenuItem.setEnabled(true);
		} else {
			delete_button.setEnabled(false);
			removeMenuItem.setEnabled(false);
		}

		TDSTMenuItem.setEnabled(charts.is_demark_indicator_x(0));		// enable this menu if we have demarks indicator
		
		// Rounds up because a partial group still draws a bar. For example, start 10, end 24 and
		// ratio 4 give ceil(15/4) = 4 bars.
		total_bars = (int)Math.ceil((double)(m_end_index - m_start_index + 1)/m_compression_ratio);	// count of displayed bars
		if (total_bars > 1) {			
			m_current_index = screen_x_to_screen_index(x);		// bar index corresponding to current mouse
			m_current_index = Math.max (0, m_current_index);

			 // if m_current_index exceeds number of bars available, then choose the last bar
			m_current_index = Math.min (total_bars - 1, m_current_index);
		} else {
			// With fewer than two bars nothing is built and no repaint happens.
			return;
		}
		
		unused_index = screen_index_to_logical_end_index (m_current_index);
		// First raw index of the hovered compressed bar. An end index of 23 with ratio 4 gives 20.
		bar_index = unused_index - m_compression_ratio + 1;
		shift = 0;
		
		// The leftmost group can be partial. With start 10, bar_index 8 and ratio 4, shift is 2,
		// so only 2 raw bars are merged.
		if (bar_index < m_start_index) {
			shift = m_start_index - bar_index;
			bar_index = m_start_index;
		}
		
		if (charts.is_intraday_chart()) {
			// The length check keeps bar null past the loaded data, which sends the flow to the
			// future-date branch.
			if (QDataContainer.s_intraday_list != null && QDataContainer.s_intraday_list.length > bar_index) {
				bar = QDataContainer.get_compressed_bar_intraday (0, bar_index,  m_compression_ratio - shift, m_last_index);	
			}
		} else {
			if (QDataContainer.s_price_list != null && QDataContainer.s_price_list.length > bar_index) {
				bar = QDataContainer.get_compressed_bar (0,  bar_index, m_compression_ratio - shift, m_last_index);	
			}
		}
		if (charts.has_ichimoku() && charts.ichimoku_enabled()) {
			if (QDataContainer.s_indicator_lists[0] != null)  {
				int ichimoku_index;
				// Intraday and weekly indicator lists are indexed from their end by screen bar.
				// Daily lists are indexed by logical index minus m_indicator_start_index.
				if (charts.is_intraday_chart() || charts.is_weekly_chart()) {
					/* index counted back from the end of the indicator list */
					ichimoku_index = QDataContainer.s_indicator_lists[0].length - m_current_index - 1;	
					if (ichimoku_index < QDataContainer.s_indicator_lists[0].length) {
						indicator = QDataContainer.s_indicator_lists[0][ichimoku_index];
					}
				} else {
					ichimoku_index = unused_index - m_indicator_start_index;
					if (ichimoku_index < QDataContainer.s_indicator_lists[0].length) {
						indicator = QDataContainer.s_indicator_lists[0][ichimoku_index];
					}
				}
			}
		}
		if (bar != null) {
			/* determine whether the mouse is within the bar */
			bar_top = logical_to_screen_y ((float)bar.m_high);			
			bar_bottom = logical_to_screen_y ((float)bar.m_low);	
			bar_middle = (bar_bottom + bar_top)/2;
			
			// Bars shorter than 1% of the height are widened so they can still be hovered. A
			// height of 500 gives a band of ±5 pixels around the middle, clamped to 0..m_height.
			move_y = m_height/100;  // move in screen pixels 
			if (bar_bottom - bar_top < move_y) {
				bar_bottom = Math.min (m_height, bar_middle + move_y);
				bar_top = Math.max (0, bar_middle - move_y);
			}
			
			int senkou_a_y = 0;
			int senkou_b_y = 0;
			if (indicator != null) {
				senkou_a_y = logical_to_screen_y ((float)indicator.overlays[3]);
				senkou_b_y = logical_to_screen_y ((float)indicator.overlays[4]);
			}
			min_y = Math.min (senkou_a_y, senkou_b_y);
			max_y = Math.max (senkou_a_y, senkou_b_y);
			
			/* mouse inside the Ichimoku cloud or inside the actual bar */
			
			if ( (indicator != null && y >= min_y && y <= max_y) || (y >= bar_top && y <= bar_bottom) 
						|| y >= m_screen_origin_y + 35 || !update_menu_items) {
				msg = new StringBuilder(); 

				String date_str = "";
				// Calendar.MONTH is zero-based, hence the +1. Minutes are zero-padded, giving for
				// example "3/7 9:05" in the default time zone.
				if (charts.is_intraday_chart()) {
					Calendar calendar = Calendar.getInstance();				
				    calendar.setTime (new Date (bar.get_time_val()));
				    int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
				    int month = calendar.get(Calendar.MONTH);
				    int min = calendar.get (Calendar.MINUTE);
				    int hour = calendar.get (Calendar.HOUR_OF_DAY);
				    String xmin = "" + min;
				    if (xmin.length() == 1) {
				    	xmin = "0" + xmin;
				    }
				    date_str = (month+1) + "/" + day_of_month + " " + hour + ":" + xmin; 
				} else if (m_compression_ratio == 1) {
					date_str = QDateParser.date_to_string (new Date(bar.get_time_val()), "/");
				} else {
					date_str = QDateParser.date_to_string (new Date(bar.get_time_val()), "/") + " - " + 
							QDateParser.date_to_string (new Date(bar.get_time_val2()), "/");
				}
				tmpstr = "Time: " + date_str + "\n";
				msg.append (tmpstr);
	
				if (is_forex_symbol()) {
					tmpstr = "Open: " + charts.DF4.format (bar.get_open()) + "\n";
					msg.append (tmpstr);
					tmpstr = "High: " + charts.DF4.format(bar.get_high()) + "\n";
					msg.append (tmpstr);
					tmpstr = "Low: " + charts.DF4.format(bar.get_low()) + "\n";
					msg.append (tmpstr);
					tmpstr = "Close: " + charts.DF4.format(bar.get_close()) + "\n";
					msg.append (tmpstr);			
				} else {				
					tmpstr = "Open: " + charts.format_number2(bar.get_open(), 4, false) + "\n";
					msg.append (tmpstr);
					tmpstr = "High: " + charts.format_number2(bar.get_high(), 4, false) + "\n";
					msg.append (tmpstr);
					tmpstr = "Low: " + charts.format_number2(bar.get_low(), 4, false) + "\n";
					msg.append (tmpstr);
					tmpstr = "Close: " + charts.format_number2(bar.get_close(), 4, false) + "\n";
					msg.append (tmpstr);
				
					if (ISCharts.m_volume_MA_period > 0) {
						double volume_MA;
						volume_MA = 0;
						// Intraday and weekly charts read a single entry. Otherwise the per-bar
						// values are added over bar_index..unused_index.
						if (charts.is_intraday_chart() || charts.is_weekly_chart()) {
							volume_MA = QDataContainer.s_indicator_lists[0][QDataContainer.s_indicator_lists[0].length - m_current_index - 1].overlays[5];
						} else {
							for (j=bar_index; j<=unused_index; ++j) {
								volume_MA += QDataContainer.s_indicator_lists[0][j - m_indicator_start_index].overlays[5];
							}
						}
						tmpstr = "Volume: " + charts.format_number(bar.get_volume(), 4, false) + 
								"; MA (" + ISCharts.m_volume_MA_period + ")=" + charts.format_number(volume_MA, 4, false) + "\n";
						msg.append (tmpstr);
					} else {
						tmpstr = "Volume: " + charts.format_number(bar.get_volume(), 4, false) + "\n";
						msg.append (tmpstr);
					}
				}

				if (ISCharts.m_indicator_index[0] > 0 && ISCharts.test_flag(256)) {					
					double[] values = {0, 0, 0, 0};
					QIndicatorData single_ichi;
					if (charts.is_intraday_chart() || charts.is_weekly_chart()) {
						single_ichi = QDataContainer.s_indicator_lists[0][QDataContainer.s_indicator_lists[0].length - m_current_index - 1];
						for (j=0; j<4; ++j) {
							values[j] = single_ichi.indicators[j];
						}
					} else {
						// Values are averaged over the raw bars actually merged. For bar_index 20
						// and unused_index 23, the divisor is 4.
						double[] sum = {0, 0, 0, 0};
						for (j=bar_index; j<=unused_index; ++j) {
							single_ichi = QDataContainer.s_indicator_lists[0][j - m_indicator_start_index];
							for (k=0; k<4; ++k) {
								sum[k] += single_ichi.indicators[k];
							}
						}
						for (j=0; j<4; ++j) {
							values[j] = (double)sum[j]/(unused_index -  bar_index + 1);
						}
					}
					if (m_num_indicator_lines[0] == 1) {	
						tmpstr = charts.get_indicator_name(0)  + " (" + ISCharts.m_indicator_params[0] + ") " + 
									charts.format_number(values[0], 5, false) + "\n";
						msg.append(tmpstr);		
					} else if (charts.is_demark_indicator_x(0) && charts.demark_enabled()) {	// need to show DeMarks counts
						// Only uncompressed values are unpacked. An average over several bars
						// would not keep the packed bytes intact.
						if (charts.is_intraday_chart() || charts.is_weekly_chart() || m_compression_ratio <= 1) {
							double double_val;
							byte byte0, byte1, byte2, byte3, byte4, byte5, byte6;
							double_val = values[0];
							
							// the counts are packed into the bytes of the indicator value
							byte[] b = new byte[8];
							// ByteBuffer is big-endian by default, so b[0] is the most significant
							// byte. Java bytes are signed, so a byte above 127 reads negative and
							// fails the > 0 tests.
							ByteBuffer.wrap(b).putDouble(double_val);
							byte0 = b[0];
							byte1 = b[1];
							byte2 = b[2];
							byte3 = b[3];
							byte4 = b[4];
							byte5 = b[5];
							byte6 = b[6];
							
							if (byte0 > 0) {
								tmpstr = "Reversal Buy Count: " + byte0 + "\n";
								msg.append(tmpstr);				
							}
							if (byte1 > 0) {
								tmpstr = "Reversal Sell Count: " + byte1 + "\n";
								msg.append(tmpstr);								
							}
							
							// Exhaustion counts are shown only when their companion byte, 4 or 5,
							// is also positive.
							if (byte2 > 0 && byte4 > 0) {
								tmpstr = "Exhaustion Buy Count: " + byte2 + "\n";
								msg.append(tmpstr);	
							}
							if (byte3 > 0 && byte5 > 0) {
								tmpstr = "Exhaustion Sell Count: " + byte3 + "\n";
								msg.append(tmpstr);								
							}
							// A count above 8 adds a stop loss: low minus values[2] for buys, high
							// plus values[2] for sells. Buy is checked first.
							if (byte0 > 8) {
								double b_stop_loss = bar.get_low() - values[2];
								tmpstr = "Stoploss: " + charts.format_number (b_stop_loss, 6, true) + "\n";
								msg.append(tmpstr);	
							} else if (byte1 > 8) {
								double b_stop_loss = bar.get_high() + values[2];
								tmpstr = "Stoploss: " + charts.format_number (b_stop_loss, 6, true) + "\n";
								msg.append(tmpstr);	
							}
						}
					} else {
						String tmpstr2 = "";
						for (j=0; j<m_num_indicator_lines[0]; ++j) {
							tmpstr2 += charts.format_number (values[j], 5, false) + ",";
						}
						// Drops the trailing comma. This needs at least one line; with zero,
						// substring(0, -1) throws.
						tmpstr = tmpstr2.substring (0, tmpstr2.length()-1);
						msg.append(charts.get_indicator_name(0) + " (" + ISCharts.m_indicator_params[0] 
								+ ") " + tmpstr + "\n");	
						
						/* display z-score */
						if (charts.is_sentiment_indicator_x(0) || charts.is_macro_sentiment_indicator_x(0)) {
							double tmp_forward_cg_level = values[2]*m_compression_ratio;
							double z_score = values[3];
							
							msg.append("Z-score: " + charts.DF3.format(z_score) + "\n");
						}
						
					}
				}

				if (indicator != null) {
					tmpstr = "Tenkan-sen: " + charts.format_number2(indicator.overlays[0], 5, false) + "\n";
					msg.append (tmpstr);
					tmpstr = "Kijun-sen: " + charts.format_number2(indicator.overlays[1], 5, false) + "\n";
					msg.append (tmpstr);
					tmpstr = "Chikou-sen: " + charts.format_number2(indicator.overlays[2], 5, false) + "\n";
					msg.append (tmpstr);

					tmpstr = "Senkou-A: " + charts.format_number2(indicator.overlays[3], 5, false) + "\n";
					msg.append (tmpstr);
					tmpstr = "Senkou-B: " + charts.format_number2(indicator.overlays[4], 5, false) + "\n";
					msg.append (tmpstr);	
					
				} else {
					// Runs only without an Ichimoku entry. This loop reuses the indicator
					// variable, so it does not affect the checks above.
					for (j=0; j<ISCharts.m_overlay_types.length; ++j) {
						val = 0;
						first_deviation = 0;
						if (ISCharts.m_overlay_types[j] > 0) {
							if (charts.is_intraday_chart() || charts.is_weekly_chart()) {
								k = QDataContainer.s_indicator_lists[0].length - m_current_index - 1;
								// Overlays drawn with an offset read the entry shifted back by
								// that offset. An offset of 0 makes shift equal k, so the plain
								// entry k is used.
								shift = k - indicator_engine[0].m_overlay_offsets[j];
								if (shift != k && shift >= 0 && shift < QDataContainer.s_indicator_lists[0].length)  {
									indicator = QDataContainer.s_indicator_lists[0][shift];
									val = indicator.overlays[j];
									first_deviation = indicator.overlays[3];									
								} else if (k < QDataContainer.s_indicator_lists[0].length) {
									indicator = QDataContainer.s_indicator_lists[0][k];				
									val = indicator.overlays[j];	
									first_deviation = indicator.overlays[3];	
								}
							} else {
								double sum = 0;
								double sum_dev = 0;
								for (k=bar_index; k<=unused_index; ++k) {
									int list_index = k - m_indicator_start_index;
									int offset_index = list_index - indicator_engine[0].m_overlay_offsets[j];
									if (offset_index != list_index && offset_index >= 0 && offset_index < QDataContainer.s_indicator_lists[0].length) {
										sum += QDataContainer.s_indicator_lists[0][offset_index].overlays[j];
									} else {
										indicator = QDataContainer.s_indicator_lists[0][list_index];
										sum += indicator.overlays[j];
										sum_dev += indicator.overlays[3];
									}
									
								}
								val = (double)sum/(double)(unused_index -  bar_index + 1);
								first_deviation = sum_dev/(double)(unused_index -  bar_index + 1);
							}
							// Bollinger and Keltner show val ± overlays[3]. Donchian instead shows
							// overlays[3] as the low and val as the high.
							if (charts.is_bollinger_band (ISCharts.m_overlay_types[j])) {
								tmpstr = charts.overlay_strs[ISCharts.m_overlay_types[j]] + " (" + ISCharts.m_overlay_params[j] + ") " + 
										charts.format_number (val - first_deviation, 5, false) + "-" + 
										charts.format_number (val + first_deviation, 5, false) + "\n";
								msg.append (tmpstr);
							} else if (charts.is_keltner_band (ISCharts.m_overlay_types[j])) {
								tmpstr = charts.overlay_strs[ISCharts.m_overlay_types[j]] + " (" + ISCharts.m_overlay_params[j] + ") " + 
										charts.format_number (val - first_deviation, 5, false) + "-" + 
										charts.format_number (val + first_deviation, 5, false) + "\n";
								msg.append (tmpstr);							
							} else if (charts.is_donchian_channel (ISCharts.m_overlay_types[j])) {
								tmpstr = charts.overlay_strs[ISCharts.m_overlay_types[j]] + " (" + ISCharts.m_overlay_params[j] + ") " + 
										charts.format_number (first_deviation, 5, false) + "-" + 
										charts.format_number (val, 5, false) + "\n";
								msg.append (tmpstr);
							} else {
								tmpstr = charts.overlay_strs[ISCharts.m_overlay_types[j]] + " (" + ISCharts.m_overlay_params[j] + ") " + 
											charts.format_number (val, 5, false) + "\n";
								msg.append (tmpstr);
							}
						}
					}
				}
				// String.split drops trailing empty strings, so the final newline adds no blank
				// label.
				m_popup.m_labels = msg.toString().split ("\\n");
				g = m_chart_panel.getGraphics();
				if (g == null) {
					JOptionPane.showMessageDialog(this, "Error! Graphics pointer is null! ");
				}
				fm = g.getFontMetrics(popup_text_font);

				m_popup.calculate_size (fm);
				// calculate_size sets the bounds; width and height are taken from them before the
				// box is moved next to the mouse.
				popup_width = m_popup.m_right - m_popup.m_left + 1;
				popup_height = m_popup.m_bottom - m_popup.m_top + 1;
				
				// The popup opens toward the wider side so it stays inside the window. It sits 9
				// pixels above the mouse, with its top clamped to 2.
				if (x > m_width/2) {
					m_popup.m_left = x - popup_width - LEFT_MARGIN;
				} else {
					m_popup.m_left = x + LEFT_MARGIN;
				}
				m_popup.m_top = y - popup_height - 9;				
				if (m_popup.m_top < 2) {
					m_popup.m_top = 2;
				}
				m_popup.m_right = m_popup.m_left + popup_width;
				m_popup.m_bottom = m_popup.m_top + popup_height;
				m_popup.m_touch_y = y;
				// Anchors the popup pointer at the horizontal centre of the hovered bar.
				m_popup.m_touch_x = screen_index_to_x_right(m_current_index) - m_bar_width/2;	

			} else if (ISCharts.test_flag (16777216)) {
				// show the date and the price at the mouse position
				msg = new StringBuilder(); 

				String date_str = "";
				if (charts.is_intraday_chart()) {
					Calendar calendar = Calendar.getInstance();				
				    calendar.setTime (new Date (bar.get_time_val()));
				    int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
				    int month = calendar.get(Calendar.MONTH);
				    int min = calendar.get (Calendar.MINUTE);
				    int hour = calendar.get (Calendar.HOUR_OF_DAY);
				    String xmin = "" + min;
				    if (xmin.length() == 1) {
				    	xmin = "0" + xmin;
				    }
				    date_str = (month+1) + "/" + day_of_month + " " + hour + ":" + xmin; 
				} else if (m_compression_ratio == 1) {
					date_str = QDateParser.date_to_string (new Date(bar.get_time_val()), "/");
				} else {
					date_str = QDateParser.date_to_string (new Date(bar.get_time_val()), "/") + " - " + 
							QDateParser.date_to_string (new Date(bar.get_time_val2()), "/");
				}
				tmpstr = date_str + "\n";
				msg.append (tmpstr);

				tmpstr = charts.format_number2(screen_to_logical_y(y), 4, false);
				msg.append (tmpstr);

				m_popup.m_labels = msg.toString().split ("\\n");
				g = m_chart_panel.getGraphics();
				if (g == null) {
					JOptionPane.showMessageDialog(this, "Error! Graphics pointer is null! ");
				}
				fm = g.getFontMetrics(popup_text_font);

				m_popup.calculate_size (fm);
				popup_width = m_popup.m_right - m_popup.m_left + 1;
				popup_height = m_popup.m_bottom - m_popup.m_top + 1;
				
				if (x > m_width/2) {
					m_popup.m_left = x - popup_width - LEFT_MARGIN;
				} else {
					m_popup.m_left = x + LEFT_MARGIN;
				}
				m_popup.m_top = y - popup_height - 9;				
				if (m_popup.m_top < 2) {
					m_popup.m_top = 2;
				}
				m_popup.m_right = m_popup.m_left + popup_width;
				m_popup.m_bottom = m_popup.m_top + popup_height;
				m_popup.m_touch_y = y;
				m_popup.m_touch_x = screen_index_to_x_right(m_current_index) - m_bar_width/2;	
			} else {
				// Nothing is hovered, so the index returns to -1, its initial value.
				m_current_index = -1;
			}
		} else {	// mouse beyond the last bar, show future date
			// The distance is in raw indices, not displayed bars. unused_index 105 with
			// m_last_index 100 shows "+5".
			shift = unused_index - m_last_index;
			
			msg = new StringBuilder(); 
			msg.append ("Future date +" + shift + "\n"); 
			tmpstr = charts.format_number2(screen_to_logical_y(y), 4, false) + "\n";
			msg.append(tmpstr);						

			int senkou_a_y = 0;
			int senkou_b_y = 0;
			if (indicator != null) {
				senkou_a_y = logical_to_screen_y ((float)indicator.overlays[3]);
				senkou_b_y = logical_to_screen_y ((float)indicator.overlays[4]);
			}
			min_y = Math.min (senkou_a_y, senkou_b_y);
			max_y = Math.max (senkou_a_y, senkou_b_y);

			if (indicator != null && (y >= min_y && y <= max_y)) {
				tmpstr = "Tenkan-sen: " + charts.format_number2(indicator.overlays[0], 5, false) + "\n";
				msg.append (tmpstr);
				tmpstr = "Kijun-sen: " + charts.format_number2(indicator.overlays[1], 5, false) + "\n";
				msg.append (tmpstr);
				tmpstr = "Chikou-sen: " + charts.format_number2(indicator.overlays[2], 5, false) + "\n";
				msg.append (tmpstr);

				tmpstr = "Senkou-A: " + charts.format_number2(indicator.overlays[3], 5, false) + "\n";
				msg.append (tmpstr);
				tmpstr = "Senkou-B: " + charts.format_number2(indicator.overlays[4], 5, false) + "\n";
				msg.append (tmpstr);						
			}
			
			m_popup.m_labels = msg.toString().split ("\\n");
			g = m_chart_panel.getGraphics();
			if (g == null) {
				JOptionPane.showMessageDialog(this, "Error! Graphics pointer is null! ");
			}
			fm = g.getFontMetrics(popup_text_font);

			m_popup.calculate_size (fm);
			popup_width = m_popup.m_right - m_popup.m_left + 1;
			popup_height = m_popup.m_bottom - m_popup.m_top + 1;
			
			if (x > m_width/2) {
				m_popup.m_left = x - popup_width - LEFT_MARGIN;
			} else {
				m_popup.m_left = x + LEFT_MARGIN;
			}
			m_popup.m_top = y - popup_height - 9;				
			if (m_popup.m_top < 2) {
				m_popup.m_top = 2;
			}
			m_popup.m_right = m_popup.m_left + popup_width;
			m_popup.m_bottom = m_popup.m_top + popup_height;
			m_popup.m_touch_y = y;
			m_popup.m_touch_x = screen_index_to_x_right(m_current_index) - m_bar_width/2;	
		}
		// Every path that reaches here repaints; the early returns above do not.
		m_chart_panel.repaint();
	}
	
	/**
	 * Font used to measure popup labels in calculate_size.
	 */
	public static Font popup_text_font = new Font ("Serif", Font.PLAIN, 13);

	public static int m_width = 1000;
	public static int m_height = 500;
	static boolean m_initialized = false;
	private static Indicator_Engine[] indicator_engine = {null, null}; 
	public static int m_screen_origin_y = -1;
	public static double m_logical_extends_h = 0;
	/**
	 * Line count per indicator pane; only index 0 is read here.
	 */
	public static int[] m_num_indicator_lines = {1, 0};	
}
