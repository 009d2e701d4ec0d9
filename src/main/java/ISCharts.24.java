import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class ISCharts
{
	/**
	 * Rounds to a whole number with no grouping, e.g. 1234.6 gives "1235".
	 */
	public final DecimalFormat DF0 = new DecimalFormat("#"); /* for formatting volume number */
	/**
	 * Up to two decimals with trailing zeros dropped, e.g. 1.5 gives "1.5" and 1.236 gives "1.24".
	 */
	public final DecimalFormat DF2 = new DecimalFormat("#.##"); /* for formatting prices */
	public class NewsSentimentInfo
	{
		public String m_symbol;
		public float m_sentiment;
		public float m_zscore;
		public int m_flow;
		/**
		 * Not set by the constructor, so it stays 0 unless assigned later.
		 */
		public float m_sent_ma5 = 0;
		
		NewsSentimentInfo(String ticker, float sent, float zscore, int flow)
		{
			m_symbol = ticker;
			m_sentiment = sent;
			m_zscore = zscore;
			m_flow = flow;
		}
	};
	public static ArrayList<FilterInfo> custom_filter_list = new ArrayList<FilterInfo>();
	public static ArrayList<StockInfo> stock_info_list = new ArrayList<StockInfo>();
	public static ArrayList<ScreenInfo> screen_list = new ArrayList<ScreenInfo>();
	public static TreeMap screener_map = new TreeMap();
	public static TreeMap combined_qualifiers = new TreeMap();
	public static TreeMap scan_map = new TreeMap();

	public static String m_external_storage_dir = "";
	public static String m_public_storage_dir = "screenulator";
		
	public final String [] s_screen_columnNames = {
		"Screener",
		"Count" };
	
	public static int m_market_index = 0;

	public class ScreenInfo
	{
		public int m_cat_id = -1;
		public String m_category = "";
		public int m_title_id = -1;
		public String m_title = "";
		public String m_header = "";
		public int [] m_counts = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0}; /* screener results for each market category */
		
		ScreenInfo(int cat_id, String category, int title_id, String title, String header)
		{
			m_cat_id = cat_id;
			m_category = category;
			m_title_id = title_id;
			m_title = title;
			m_header = header;
		}
	};
	public class FilterInfo
	{
		public int m_combo_row_index = -1; /* index from the combo box */
		public int m_op = 6;
		public String m_value = "";
		public String [] m_qualifiers = null;
		FilterInfo(int combo_row_index, int operator, String value)
		{
			m_combo_row_index = combo_row_index;
			m_op = operator;
			m_value = value;
		}
		public int getQualifierCount()
		{
			int ret = 0;
			// A filter with no qualifiers array counts as 0.
			if(m_qualifiers != null)
			{
				ret = m_qualifiers.length;
			}
			return ret;
		}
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
	};

	public String [] quote_columnNames = s_quote_columnNames;

	private JButton view_results_button = new JButton("View Results");
	private JButton custom_save_button = new JButton("Save");
	private JButton custom_clear_button = new JButton("Clear");
	private JLabel combined_count_label = new JLabel("0");
	
	public static int m_app_id = 1; /* 2 shows news sentiment columns in the quote table */
	public static String m_app_name = "Interactive Stock Charts \u00A9";
	public static String m_version_num = "v.2.11";
	public static String m_license_type = "ischarts,DESKTOP,2.11";
	public static String s_help_url = "http://www.chart-vendor.example/ischarts_faq.html";
	public File m_file = null;
	public static MainFrame m_main_frame = new MainFrame(m_CTRL_FRAME_TITLE);

	private FileAction openAction = new FileAction("Open Portfolio");		
	private FileAction newAction = new FileAction("New Portfolio");				
	private FileAction importAction = new FileAction("Import Symbols List");							
	private FileAction restoreAction = new FileAction("Restore Sample Portfolios");							
	private FileAction exitAction = new FileAction("Exit");					
	
	private FileAction saveAction =  new FileAction("Save");					
	private FileAction saveAsAction =  new FileAction("Save as...");		
	private FileAction aboutAction =  new FileAction("About");		
	private FileAction instructionsAction =  new FileAction("Instructions");		
	private FileAction checkUpdatesAction =  new FileAction("Check Updates");	
	private FileAction paymentAction = new FileAction("Activate Licence");	
	
	private FileAction streamingQuotesAction = new FileAction("Streaming Quotes");	

	private FileAction clearCacheAction =  new FileAction("Clear Cache");	
	
	public static JTable quote_table = null;
	public static QuoteTableModel2 quote_table_model = new QuoteTableModel2();
	private JTable custom_screener_table = null;
	private QuoteTableModel custom_screen_table_model = new QuoteTableModel();
	private QuoteTableModel screen_table_model = new QuoteTableModel();
	private JFileChooser filebrowser = new JFileChooser();
	
	StreamingWorker streaming_worker = null;

	ListQuoteWorker list_quote_worker = null;

	public CombineFiltersWorker combine_filters_worker = null;
	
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
			else if(name.equals(paymentAction.getValue(Action.NAME)))
			{
				open_payment_page("");
			}
			else if(name.equals(instructionsAction.getValue(Action.NAME)))
			{
				JOptionPane.showMessageDialog(m_main_frame, "Opening the link to online documentation\n");  

				  Desktop desktop = Desktop.getDesktop();
				   
				  if(!desktop.isSupported(Desktop.Action.BROWSE))
				  {
					  JOptionPane.showMessageDialog(m_main_frame, 
						"Your computer does not appear to have internet browser. Help page is located at " + s_help_url,
						"No Browser!",
						JOptionPane.WARNING_MESSAGE);
				  }

				  else
				  {
				      try
				      {
				    	  // Any failure from URI parsing or browsing is shown to the user instead
				    	  // of being thrown.
				    	  desktop.browse(new URI(s_help_url));
				      } 
				      catch (Exception ex) 
				      {
				    	  JOptionPane.showMessageDialog(m_main_frame, ex.getMessage(), "Browser Error!", JOptionPane.WARNING_MESSAGE);
				      }
				  }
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

	private void update_quote_table()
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
				if(subpieces != null && subpieces.length > 5  )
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
};
