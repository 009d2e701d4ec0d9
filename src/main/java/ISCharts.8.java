import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

public class ISCharts {

	public class NewsSentimentInfo {
		public String m_symbol;
		public float m_sentiment;
		public float m_zscore;
		public int m_flow;
		public float m_sent_ma5;
		
		NewsSentimentInfo(String symbol,float sentiment, float zscore, int flow)
		{
			m_sent_ma5 = 0;
			
			m_symbol = symbol;			
			m_sentiment = sentiment;
	        m_zscore = zscore;
			m_flow = flow;
		}
	};
	
	public static ArrayList<StockInfo> stock_info_list = new ArrayList<StockInfo>();
	public static ArrayList<NewsSentimentInfo> sentiment_list = new ArrayList<NewsSentimentInfo>();
	public static String m_computer_id = "";
	public static String m_external_storage_dir = "";
	public static boolean m_force_refresh = false;
	public static int m_sentiment_mode = 0;
	public static int m_activated_flags = m_default_activated_flags;
	public static int m_app_id = 1;
	public static String m_license_type = "ischarts,DESKTOP,2.11";
	public static int m_sentiment_count = 30;
	public static int m_usage_count = 0;
	
	public static MainFrame m_main_frame = new MainFrame(m_CTRL_FRAME_TITLE);
	public ScreenResultsFrame m_screen_results_frame = new ScreenResultsFrame("Screener results");
	
	ListQuoteWorker list_quote_worker = null;
	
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
	
	public RetrieveTopTrendingWorker top_trending_worker = null;
	public static final Color default_window_background_color = new Color(UIManager.getColor ("Panel.background").getRGB());
	
	public class JMultilineLabel extends JTextArea {

		private static final long serialVersionUID = 1L;

		public JMultilineLabel(String text) {
	        super(text);
	        setEditable(false);
	        setBackground(default_window_background_color);
	        setCursor(null);
	        setOpaque(true);
	        setFocusable(false);
	        setFont(UIManager.getFont("Label.font"));
	        setWrapStyleWord(true);
	        setLineWrap(true);
	    }
	}
	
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
	
	class MyActionListener implements ActionListener {
		
		public MyActionListener() {
			
		}

		public void actionPerformed(ActionEvent e) {
			
		}
	}
	

}
