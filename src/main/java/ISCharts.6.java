import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class ISCharts {

	public static long m_screener_timestamp = 0;
	public static long m_custom_screener_timestamp = 0;
	public static String m_computer_id = "";
	public static String m_external_storage_dir = "";
	public static String m_screen_dates_str = "";
	public static String m_current_screen_data_path = "";
	public static ScreenInfo m_current_screener = null;
	public static boolean m_force_refresh = false;
	public static int m_activated_flags = m_default_activated_flags;
	public static String m_license_type = "ischarts,DESKTOP,2.11"; 
	public static int m_days_offset = 0;
	public static int m_usage_count = 0;
	public static MainFrame m_main_frame = new MainFrame(m_CTRL_FRAME_TITLE);
	public ScreenResultsFrame m_screen_results_frame = new ScreenResultsFrame("Screener results");
	private JLabel screener_date_label = new JLabel("Screener date");
	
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
					ISCharts.this.show_spinner_dialog(message, result_str, "screen");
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
			
}
