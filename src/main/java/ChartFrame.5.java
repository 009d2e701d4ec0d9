import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.RenderedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class ChartFrame extends JFrame {
	private int m_cursor_dragged = 0;
	private JButton delete_button = null;			// delete annotates and trendlines	
	/**
	 * Selection changes arrive with the "duration_combo" command and reload the chart.
	 */
	JComboBox<String> duration_combo = new JComboBox<>(duration_combo_str_array);	// daily, weekly, monthly, intraday,...
	public boolean m_loading = false;	
	
	static boolean m_initialized = false;	
	/**
	 * This holds the start index from before the last scroll, or -1 before any scroll.
	 */
	public static int m_start_index_0 = -1;			// previous m_start_index / initial value 
	public static int m_end_index_0 = -1;			// previous m_end_index / initial value
	public static ISCharts.StockInfo m_stock_info = null;	// symbol / info
	/**
	 * These are shared by all frames. Slot 0 is the engine queried for Playground future values.
	 */
	private static Indicator_Engine indicator_engine[] = new Indicator_Engine[2];


	public int m_current_y = 0;						// current mouse y-cursor position
	/**
	 * Playground feeds this bar's close to the indicator engine.
	 */
	public QBarData m_last_bar = null;				// last bar showing up on chart
	public ArrayList<QLineData> m_trendlines = new ArrayList<QLineData>();


	/**
	 * These are static, so every ChartFrame sees the same visible range.
	 */
	public static int m_start_index = -1;	// starting visible index of chart
	public static int m_end_index = -1;		// ending visible index of chart
	public static int m_compression_ratio = 1;

	
	public class PNGFilter extends FileFilter 
	{
		@Override 
		public boolean accept(File file)
		{
			// Matching is case-insensitive. Directories are accepted so the chooser can still
			// navigate into folders.
			String filename = file.getName().toLowerCase();
			return filename.endsWith(".png") || file.isDirectory();
		}
	
		@Override 
		public String getDescription()
	    {
			return "PNG files (*.png)";
		}
	}
	
	public JPanel m_chart_panel = new ChartPanel();
	
	//
	// async worker threads / stream worker / chart worker / generate worker / scan candlestick worker 
	//
	StreamingWorker streaming_worker = null;
	
	ChartWorker chart_worker = null;

	GenerateWorker generate_worker = null;
	
	ScanCandlestickWorker scan_candlestick_worker = null;
	
	//
	// action listener for the chart container / button click / combo selection
	//
	class MyActionListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals("refresh_button"))
			{
				// A plain refresh reloads using existing data. force_refresh_button sets this flag
				// to true instead.
				ISCharts.m_force_refresh = false;
				chart_worker = new ChartWorker();
				chart_worker.execute();
			}
			else if (e.getActionCommand().equals("buy_button"))
			{
				ISCharts isc = ISCharts.getInstance();
				if (isc.has_valid_tradier_access_token())
				{
					// Orders open in the browser only for US symbols, with a fixed quantity of
					// 100.
					if (isc.is_US_symbol(m_stock_info.m_symbol))
						isc.open_browser("https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=" + 
								m_stock_info.m_symbol + "&quantity=100&side=buy&type=market&duration=day");
					else
						JOptionPane.showMessageDialog(ChartFrame.this, "You can only trade a US stock or options!");
				}
				else isc.inform_about_tradier();
			}
			else if (e.getActionCommand().equals("sell_button"))
			{
				ISCharts isc = ISCharts.getInstance();				
				if (isc.has_valid_tradier_access_token())
				{
					if (isc.is_US_symbol(m_stock_info.m_symbol))
						isc.open_browser("https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=" +
								m_stock_info.m_symbol + "&quantity=100&side=sell&type=market&duration=day");
					else
						JOptionPane.showMessageDialog(ChartFrame.this, "You can only trade a US stock or options!");
				}
				else isc.inform_about_tradier();
			}
			else if (e.getActionCommand().equals("play_button"))
			{
				ISCharts isc = ISCharts.getInstance();
				if (isc.is_intraday_chart())
				{					
					if (isc.allow_IEX_data())
					{	
						// Only one streaming worker runs at a time. Pressing play again while
						// streaming does nothing.
						if (streaming_worker == null)
						{
							streaming_worker = new StreamingWorker();
							streaming_worker.execute();
							JOptionPane.showMessageDialog(ChartFrame.this, "Data Streaming Started");
						}
					}
					else
						JOptionPane.showMessageDialog(ChartFrame.this, "You need Master Trader subscription for data streaming!");
				}
				else
					JOptionPane.showMessageDialog(ChartFrame.this, "Data Streaming can only be applied to intraday timeframe!");
			}
			else if (e.getActionCommand().equals("stop_button"))
			{
				// The connection is disconnected before cancel(true). Setting the field to null
				// afterwards lets play_button start a new worker, since it only starts one while
				// the field is null.
				if (streaming_worker != null)
				{
					streaming_worker.m_url_conn.disconnect();
					streaming_worker.cancel(true);
					streaming_worker = null;
					JOptionPane.showMessageDialog(ChartFrame.this, "Data Streaming Stopped");
				}
			}
			else if (e.getActionCommand().equals("Remove"))
			{
				// "Remove" acts only while delete_button is enabled.
				if (delete_button.isEnabled())
				{
					m_trendlines.clear();
					QLinesContainer.remove_selected_lines();
					QLinesContainer.clear_annotates(1);
					// The overlay trendlines are rebuilt after the removal, before the repaint.
					init_overlay_trendlines();
					m_chart_panel.repaint();
				}
			}
			else if (e.getActionCommand().equals("TR S/R Lines"))
			{  
				generate_TDST_levels(0);
				generate_TDST_levels(1);
			}
			else if (e.getActionCommand().equals("Buy"))
			{
				ISCharts isc = ISCharts.getInstance();
				if (isc.has_valid_tradier_access_token())
				{
					if (isc.is_US_symbol(m_stock_info.m_symbol))
					{						
						// The limit price is the chart value under the last mouse y position.
						float limit_price = ChartFrame.screen_to_logical_y(m_current_y);
						isc.open_browser(
								"https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=" +
									m_stock_info.m_symbol + "&quantity=100&side=buy&type=limit&price=" + limit_price +
									"&duration=gtc");
					}
					else
						JOptionPane.showMessageDialog(ChartFrame.this, "You can only trade a US stock or options!");					
				}
				else isc.inform_about_tradier();
			}
			else if (e.getActionCommand().equals("Sell"))
			{
				ISCharts isc = ISCharts.getInstance();				
				if (isc.has_valid_tradier_access_token())
				{
					if (isc.is_US_symbol(m_stock_info.m_symbol))
					{
						float limit_price = ChartFrame.screen_to_logical_y(m_current_y);
						isc.open_browser(
								"https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=" +
									m_stock_info.m_symbol + "&quantity=100&side=sell&type=limit&price=" + limit_price +
									"&duration=gtc");		
					}
					else					
						JOptionPane.showMessageDialog(ChartFrame.this, "You can only trade a US stock or options!");					
				}
				else isc.inform_about_tradier();
			}
			else if (e.getActionCommand().equals("settings_button"))
			{
				ISCharts isc = ISCharts.getInstance();
				isc.setFocusOnSettingsTab();
			}
			else if (e.getActionCommand().equals("previous_button"))
			{
				// While candlestick scan results exist, previous/next step through the results
				// instead of scrolling the chart.
				if (QLinesContainer.m_have_candlestick_pattern_objects)
				{
					AnnotateView anv = QLinesContainer.shift_previous_highlight_object();
					if (anv != null)
					{
						// The zoom centres on the middle x of the highlighted result.
						zoom_chart(anv.get_mid_x());
					}
					else
						JOptionPane.showMessageDialog(ChartFrame.this, "Result end reached!");	
				}
				else
				{
					// The current visible range is saved as the previous range before scrolling.
					// Previous scrolls by +m_compression_ratio, next by -m_compression_ratio.
					m_start_index_0 = m_start_index;
					m_end_index_0 = m_end_index;					
					scroll_chart(m_compression_ratio);
				}
			}
			else if (e.getActionCommand().equals("next_button"))
			{
				if (QLinesContainer.m_have_candlestick_pattern_objects)
				{
					AnnotateView anv = QLinesContainer.shift_next_highlight_object();
					if (anv != null)
					{
						zoom_chart(anv.get_mid_x());
					}
					else
						JOptionPane.showMessageDialog(ChartFrame.this, "Results end reached!");	
				}
				else
				{
					m_start_index_0 = m_start_index;						
					m_end_index_0 = m_end_index;
					scroll_chart(-m_compression_ratio);
				}
			}
			else if (e.getActionCommand().equals("broom_button"))
			{
				String[] options = {"All", "Generated", "User-defined", "None"};  
				int sel = JOptionPane.showOptionDialog(
					ChartFrame.this,
					"Which set of trendlines / annotates do you want to remove?",
					"Clear all trendlines and annotates!", 
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					options,
					options[1]);
				
				// Option indices follow the options array. "None" (3) and closing the dialog
				// (CLOSED_OPTION, -1) leave everything in place.
				if (sel == 0)	// clear everything
				{
					m_trendlines.clear();
					// A full clear also resets the container's initialized state and disables
					// delete_button, so "Remove" becomes a no-op until it is enabled again.
					QLinesContainer.m_initialized = false;
					QLinesContainer.m_lines_vector.clear();
					QLinesContainer.clear_annotates(4);
					m_chart_panel.repaint();
					delete_button.setEnabled(false);
					// The cleared state is written to disk right away, in each branch.
					QLinesContainer.save_file();
				}
				else if (sel == 1)	// clear all generated
				{
					m_trendlines.clear();
					QLinesContainer.remove_generated_lines();
					init_overlay_trendlines();
					m_chart_panel.repaint();
					QLinesContainer.save_file();
				}
				else if (sel == 2)	// clear all user-defined
				{
					m_trendlines.clear();
					QLinesContainer.remove_user_lines();
					QLinesContainer.clear_annotates(4);	
					init_overlay_trendlines();
					m_chart_panel.repaint();
					QLinesContainer.save_file();
				}
			}
			else if (e.getActionCommand().equals("force_refresh_button"))
			{
				String[] options = {"Yes", "No"};  
				int sel = JOptionPane.showOptionDialog(ChartFrame.this,
					"Force Refresh downloads historical EOD data from chartservice server to replace your locally cached historical data. This operation can take a minute or two.\nAre you sure you want to force refresh?",
					"", JOptionPane.DEFAULT_OPTION, 
					JOptionPane.WARNING_MESSAGE,
					null,options,options[1]);
				
				// Only "Yes" refreshes. "No" or closing the dialog does nothing.
				if (sel == 0)	// refresh
				{
					ISCharts.m_force_refresh = true;
					chart_worker = new ChartWorker();
					chart_worker.execute();						
				}			
			}
			else if (e.getActionCommand().equals("generate_lines_button"))
			{
				ISCharts isc = ISCharts.getInstance();				
				String[] options = {"Trendlines", "TR S/R lines"};  
				int sel = JOptionPane.showOptionDialog(ChartFrame.this,
					"Which lines do you want to generate?",
					"Generate trendlines", 
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,	// do not use a custom Icon
					options,	// the titles of buttons
					options[0]);	// default button title
	
				if (sel == 0)	// trendlines
				{
					// && binds tighter than ||. The check passes if flag 2 or 8 is active and the
					// app id is not 2, or if flag 4 is active and the app id is 2.
					if ((ISCharts.test_activated_flag(2) || ISCharts.test_activated_flag(8)) && ISCharts.m_app_id != 2 ||
						ISCharts.test_activated_flag(4) && ISCharts.m_app_id == 2)
					{
						generate_worker = new GenerateWorker();
						generate_worker.execute();
					}
					else
						isc.open_payment_page("You need Trendlines or Master Trader Package subscription to use this feature! Please support!");
				}
				else if (sel == 1) // TR S/R lines
				{
					// When the app id is 2, choosing TR S/R lines does nothing and shows no
					// message.
					if (ISCharts.m_app_id != 2)
					{
						if (ISCharts.test_activated_flag(32) &&
							(isc.is_demark_indicator_x(0) || isc.is_demark_indicator_x(1)) &&
							ISCharts.test_flag(256))
						{
							generate_TDST_levels(0);
							generate_TDST_levels(1);
						}
						else
							isc.open_payment_page("You need TD / TR or Master Trader Package and set the indicator to Reversal and Exhaustion in order to use this feature!");
					}
				}
			}
			else if (e.getActionCommand().equals("lab_button"))
			{
				ISCharts isc = ISCharts.getInstance();
				isc.open_lab();
			}			
			else if (e.getActionCommand().equals("fundamentals_button"))
			{
				ISCharts isc = ISCharts.getInstance();
				isc.open_fundamentals(ISCharts.m_current_symbol);
			}
			else if (e.getActionCommand().equals("playground_button"))
			{
				if (ISCharts.test_flag(134217728))
				{
					JOptionPane.showMessageDialog(ChartFrame.this, "Exiting Playground Mode...");
					ISCharts.clear_flag(134217728);		
					m_chart_panel.repaint();
				}
				else
				{
					ISCharts isc = ISCharts.getInstance();
					// A future value of -99999.0 marks an indicator that Playground cannot handle,
					// so Playground is not entered.
					if (indicator_engine[0].indicator_future_val(m_last_bar.get_close()) == -99999.0)
					{
						JOptionPane.showMessageDialog(ChartFrame.this, "Playground does not support this indicator! Only single line indicators are supported in daily charts.\nThe following indicators are supported:\nRSI, CCI, ROC, William% R...");
					}
					else if (ISCharts.test_activated_flag(4) || ISCharts.m_playground_usage_count < 5)
					{
						String[] options = {"Yes", "No"};  
						int sel = JOptionPane.showOptionDialog(ChartFrame.this,
							"Indicator Playground allows you to change future price and/or the primary indicator value to see the changes in the counter part.\nFuture time extension will be automatically added to chart.\n",
							"Indicator Playground", 
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.WARNING_MESSAGE,
							null,	// do not use a custom Icon
							options,	// the titles of buttons
							options[0]);	// default button title			
			
						if (sel == 0)	// begin Playground
						{					
							ISCharts.set_flag(134217728);
							ISCharts.clear_flag(12800);
				
							// Playground needs at least 3 future bars. m_initialized stays false
							// while init_data rebuilds with the new offset and is set back
							// afterwards.
							if (ISCharts.m_x_offset < 3)
							{
								JOptionPane.showMessageDialog(ChartFrame.this, "Future time extension needs to be minimum 3. Updated.");
								ISCharts.m_x_offset = 3;
								m_initialized = false;
								init_data();
								m_initialized = true;
								m_chart_panel.repaint();
							}
				
							// switch to daily timeframe
							if (!isc.is_intraday_chart() && m_compression_ratio > 1)
							{
								JOptionPane.showMessageDialog(ChartFrame.this, "Playground only works on daily chart timeframe!");
								ISCharts.m_duration_index = 6;
								isc.update_duration_combo(ISCharts.m_duration_index);
								duration_combo.setSelectedIndex(ISCharts.m_duration_index);
								ISCharts.m_force_refresh = false; // use existing data 
								chart_worker = new ChartWorker();
								chart_worker.execute();
							}
				
							// Playground cursors are set up after any offset or timeframe change
							// above.
							init_playground_cursors();
						}
					}
					else isc.open_payment_page("Your trial has expired. Please make subscription to continue using Indicator Playground");
				}
			}
			else if (e.getActionCommand().equals("candlestick_button"))
			{	
				ISCharts isc = ISCharts.getInstance();				
				
				JTextField tf_1 = new JTextField(5);
				JTextField tf_2 = new JTextField(5);
				JComboBox<String> combo = new JComboBox<String>(ISCharts.candlestick_pattern_str_array);
				
				combo.setSelectedIndex(ISCharts.m_candlestick_index);
				
				JPanel myPanel = new JPanel();
				myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.Y_AXIS));
				myPanel.add(new JLabel("Candlestick Pattern:"));
				myPanel.add(combo);												
				
				// This bounds the candlestick scan length. For example, if
				// logical_to_screen_index(0) gives 500, the ATR period is 14 and m_x_offset is 3,
				// then 500 - 14 - 1 - 3 = 482. The cap of 20000 only applies to longer data.
				int max_allowed = Math.min(20000, logical_to_screen_index(0) - Candlestick_Engine.m_ATR_period	- 1 - ISCharts.m_x_offset);
				// The stored duration is clamped before the dialog opens, so the field never
				// starts above the current maximum.
				ISCharts.m_candlestick_scan_duration = Math.min(max_allowed, ISCharts.m_candlestick_scan_duration);				

				myPanel.add(new JLabel("Scan Duration: (200 - " + max_allowed + ")"));
				myPanel.add(tf_1);
				tf_1.setText("" + ISCharts.m_candlestick_scan_duration);
				
				myPanel.add(new JLabel("Prior trend length: (5 - 20)"));
				myPanel.add(tf_2);
				tf_2.setText("" + ISCharts.m_candlestick_prior_trend_length);
					
		       int result = JOptionPane.showConfirmDialog(ChartFrame.this, myPanel, 
		               "Please select candlestick patterns", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
				
		       if (result == JOptionPane.OK_OPTION) 
		       {		
		    	   try {
		    		   // The typed value is raised to 200 first and then lowered to max_allowed.
		    		   // If max_allowed is below 200, the result ends up below 200. Text that is
		    		   // not a number leaves the previous duration.
		    		   ISCharts.m_candlestick_scan_duration = Math.max(200, Integer.parseInt(tf_1.getText()));
		    		   ISCharts.m_candlestick_scan_duration = Math.min(max_allowed, ISCharts.m_candlestick_scan_duration);
		    	   } catch (Exception e1) {}
		    	   
		    	   try {
		    		   // Text that is not a number leaves the previous prior trend length.
		    		   ISCharts.m_candlestick_prior_trend_length = Integer.parseInt(tf_2.getText()); 
		    	   }
		    	   catch (Exception e1) {}
					
					if (isc.candlestick_pattern_enabled())
					{
						ISCharts.m_candlestick_index = combo.getSelectedIndex();
						scan_candlestick_worker = new ScanCandlestickWorker();
						scan_candlestick_worker.execute();						
					}
					else
						isc.open_payment_page("You are not subscribed to Candlestick Pattern Package! Please support!");				
		       }					
			}
			else if (e.getActionCommand().equals("draw_line_button"))	// drawing trend line on the chart
			{
				ISCharts isc = ISCharts.getInstance();				
				if (ISCharts.m_activated_flags >= 2)
				{
					if (ISCharts.test_flag(512))
					{
						ISCharts.clear_flag(512);		
					}
					else	// start drawing trendline
					{	
						// This is a post-increment, so the hint is shown while the count goes from
						// 0 to 9 and the count keeps rising on every start.
						if (ISCharts.m_draw_trendlines_usage_count++ < 10)
							JOptionPane.showMessageDialog(ChartFrame.this, "Use mouse pointer to drag from start to finish of line");
						ISCharts.set_flag(513);				
						ISCharts.clear_flag(134230016);
						m_cursor_dragged = 0;
					}
				}
				else
					isc.open_payment_page("You are not subscribed to Pro-Charts Package to use this feature! Please support!");
			}
			else if (e.getActionCommand().equals("fibo_button"))	// add Fibonacci to the chart
			{
				ISCharts isc = ISCharts.getInstance();				
				if (ISCharts.m_activated_flags >= 2)
				{
					if (ISCharts.test_flag(4096))
					{
						ISCharts.clear_flag(4096);		
					}
					else	// start fibonacci
					{
						if (ISCharts.m_fibo_usage_count++ < 10)
							JOptionPane.showMessageDialog(ChartFrame.this, "Use mouse pointer to drag from min to max / max to min points.");
						ISCharts.set_flag(4096);				
						ISCharts.clear_flag(134226432);
						m_cursor_dragged = 0;
					}
				}
				else
					isc.open_payment_page("You are not subscribed to Pro-Charts Package to use this feature! Please support!");			
				
			}
			else if (e.getActionCommand().equals("earnings_button"))	// add Earnings Calendar to the chart
			{
				ISCharts isc = ISCharts.getInstance();					
				if (ISCharts.m_activated_flags >= 60)
				{
					// Earnings need daily price data with at least 10 bars.
					if (isc.is_intraday_chart() || QDataContainer.s_price_list == null || QDataContainer.s_price_list.length < 10)
					{
						JOptionPane.showMessageDialog(ChartFrame.this, "Error: Earnings Calendar must be show in daily timeframe!");							
					}
					else
					{
						// Annotates are cleared before the request is sent, so they stay cleared
						// even when the response is not SUCCESS.
						QLinesContainer.clear_annotates(4);
	
						String lang = Locale.getDefault().getLanguage();						
						String symbol = isc.get_internal_symbol(m_stock_info.m_symbol);
						String url_str = "http://www.chartservice.example/get_data.php?ver=" + ISCharts.m_license_type + 
								"&did=desktop|" + ISCharts.m_computer_id + "&op=earnings_calendar&s=" + symbol + 
								"&a=" + ISCharts.m_activated_flags + "&lang=" + lang + "&uc=" + ISCharts.m_usage_count;
						String response_str = isc.get_http_response(url_str);
						
						// One trailing character is dropped before splitting. For example,
						// "SUCCESS|x" plus one extra character becomes tokens {"SUCCESS", "x"}. An
						// empty response splits to a single empty token, so no annotate is added.
						if (response_str.length() > 0)
							response_str = response_str.substring(0, response_str.length() - 1); // drop the trailing character
	
						String[] tokens = response_str.split("\\|");	// split by '|'
						
						if (tokens.length > 1 && tokens[0].equals("SUCCESS"))
						{
							String earnings_line = tokens[1];
							add_earnings_annotate(earnings_line);					
						}
					}
				}
				else
					isc.open_payment_page("You need Trendlines or Master Trader Package subscription to use Earnings Canlendar! Please support!");			
				
			}
			else if (e.getActionCommand().equals("annotate_button"))	// text annotate on the chart
			{
				ISCharts isc = ISCharts.getInstance();				
				if (ISCharts.m_activated_flags >= 2)
				{
					if (ISCharts.test_flag(8192))
					{
						ISCharts.clear_flag(8192);		
					}
					else	// start adding annotate
					{	
						// The shared trendline counter is advanced here too, which uses up the
						// trendline hint count.
						if (ISCharts.m_draw_trendlines_usage_count++ < 10)
						{
						}
						ISCharts.set_flag(8192);				
						ISCharts.clear_flag(134222336);
						m_cursor_dragged = 0;
					}
				}
				else
					isc.open_payment_page("You are not subscribed to Pro-Charts Package to use this feature! Please support!");			
				
			}
			else if (e.getActionCommand().equals("share_button"))	// share chart as screenshot
			{
				ISCharts isc = ISCharts.getInstance();
				JFileChooser chooser = new JFileChooser();
				chooser.setFileFilter(new PNGFilter());

				chooser.setDialogTitle("Save");
				chooser.setCurrentDirectory(new File(isc.m_user_dir_path));				
				int returnVal = chooser.showSaveDialog(ChartFrame.this);

				if (returnVal == JFileChooser.APPROVE_OPTION)
				{
					File file = chooser.getSelectedFile();

					if (file != null)
					{
						String output_file_name = file.getAbsolutePath();		
						// The extension check is case-sensitive, so "chart.PNG" is saved as
						// "chart.PNG.png".
						if (!output_file_name.endsWith(".png"))
							output_file_name += ".png";
						file = new File(output_file_name);							
						if (file != null)
						{
							RenderedImage rendered_img = paint_chartframe_to_buffer();
							try {
								ImageIO.write(rendered_img, "png", file);
								JOptionPane.showMessageDialog(ChartFrame.this, "Chart screenshot saved to " + output_file_name);
							} catch (Exception e1) {
								JOptionPane.showMessageDialog(ChartFrame.this, "Failed to save chart screenshot with error: " + e1);
							}
						}
						else
							JOptionPane.showMessageDialog(ChartFrame.this, "Failed to save chart screenshot to disk");
					}
				}
			}
			else if (e.getActionCommand().equals("duration_combo"))
			{				
				// Combo events that arrive while m_loading is true are ignored, so no chart reload
				// or trendline reset is triggered.
				if (!m_loading)
				{
					ISCharts isc = ISCharts.getInstance();				
					int sel_index = ((JComboBox<?>)e.getSource()).getSelectedIndex();
					
					// switching from intraday to EOD chart resets the trendlines
					if (isc.is_intraday_chart(sel_index))
					{
						if (!isc.is_intraday_chart())
						{
							// Entering intraday from an EOD chart points the working list at the
							// price list and marks trendlines to be saved.
							QDataContainer.s_working_list = QDataContainer.s_price_list;
							ISCharts.m_save_trendlines = true;
						}							
					}
					else if (!isc.is_intraday_chart(sel_index) && isc.is_intraday_chart())
					{
						// Leaving intraday for an EOD chart drops the in-memory trendlines and
						// resets the line container.
						if (m_trendlines != null)
							m_trendlines.clear();					
						QLinesContainer.reset("Going into EOD Chart");
					}					
					
					// Sentiment indicator is not supported in intraday and weekly chart
					if (isc.is_sentiment_indicator_x(0) && 
						(isc.is_intraday_chart(sel_index) || isc.is_weekly_chart(sel_index)))					
						JOptionPane.showMessageDialog(ChartFrame.this, isc.get_indicator_name(0) + " indicator is not supported in intraday or weekly charts");
							
					// m_duration_index changes only here, so the is_intraday_chart() calls above
					// still see the old timeframe and can tell which way the switch goes. From
					// here on, is_intraday_chart() reports the new selection.
					ISCharts.m_duration_index = sel_index;
					isc.update_duration_combo(ISCharts.m_duration_index);
					
					// intraday chart cannot be updated in offline mode
					if (isc.is_intraday_chart() && ISCharts.test_flag(2))
					{
						String[] options = {"Yes", "No"};  
						int sel = JOptionPane.showOptionDialog(ChartFrame.this,
							"Cannot update intraday chart in Offline Mode!\nDo you want to switch to Online Mode? Be sure to have internet connection first!",
							"Offline!", 
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.WARNING_MESSAGE,
							null,	// do not use a custom Icon
							options,	// the titles of buttons
							options[0]);	// default button title			
			
						if (sel == 0)	// toggle offline mode
							toggle_offline_mode();
					}
					else
					{	
						ISCharts.m_force_refresh = false; // use existing data 
						chart_worker = new ChartWorker();
						chart_worker.execute();	
					}
				}	// end not loading
			}
			else if (e.getActionCommand().equals("toggle_offline_mode"))
			{
				toggle_offline_mode();
			}
			else if (e.getActionCommand().equals("toggle_indicator_button"))
			{
				if (ISCharts.test_flag(256)) 
					ISCharts.clear_flag(256);
				else
					ISCharts.set_flag(256);				
				// The toolbar is updated and the frame re-initialised before the repaint, so the
				// toggled flag is used in the new layout.
				update_toolbar();
				init();
				repaint();
			}
			else if (e.getActionCommand().equals("toggle_crosshair"))
			{
				if (ISCharts.test_flag(16777216)) 
					ISCharts.clear_flag(16777216);
				else
					ISCharts.set_flag(16777216);
				update_toolbar();
			}
			else if (e.getActionCommand().equals("show_grid_button"))
			{
				// If either grid flag is on, both are cleared. Only when both are off are both
				// set.
				if (ISCharts.test_flag(32) || ISCharts.test_flag(16)) 
				{
					ISCharts.clear_flag(32);
					ISCharts.clear_flag(16);
				}
				else
				{
					ISCharts.set_flag(32);
					ISCharts.set_flag(16);			
				}
				update_toolbar();
				init();
				repaint();				
			}
			else if (e.getActionCommand().equals("logscale_button"))
			{
				if (ISCharts.test_flag(33554432)) 
					ISCharts.clear_flag(33554432);
				else
				{
					if (ISCharts.m_logscale_usage_count++ < 6)
						JOptionPane.showMessageDialog(ChartFrame.this, "Automated trendlines in log-scale charts will be skewed!!");
					ISCharts.set_flag(33554432);
				}
				update_toolbar();
				init();
				repaint();
			}
			else if (e.getActionCommand().equals("cancel_button_chart"))
			{
				chart_worker.cancel(true);
				close_spinner_dialog();
			}
		}	
	}	
}
