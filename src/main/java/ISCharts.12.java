import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Random;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class ISCharts
{
	/**
	 * Inner, non-static class, so each instance needs an enclosing ISCharts object.
	 * m_last_fault_time is in milliseconds, as set from System.currentTimeMillis().
	 */
	public class TokenInfo
	{
		public String m_token 				= "";
		public long m_last_fault_time 		= 0;
		
		TokenInfo(String token, long t)
		{
			m_token	 			= token;
			m_last_fault_time 	= t;
		}
	}
	
	public static ArrayList<TokenInfo>	tradier_sandbox_tokens	= new ArrayList<TokenInfo>();
	public static ArrayList<FilterInfo> custom_filter_list 		= new ArrayList<FilterInfo>();
	
	public String  			m_AV_API_key		= "";
	public String  []  		random_key_store = {"AV_API_KEY_PLACEHOLDER_1", "AV_API_KEY_PLACEHOLDER_2", "AV_API_KEY_PLACEHOLDER_3", 
			                          "AV_API_KEY_PLACEHOLDER_4", "AV_API_KEY_PLACEHOLDER_5", "AV_API_KEY_PLACEHOLDER_6"};
	
	public static String		m_selected_sandbox_token_x			= "";
	/**
	 * -1 means no token is selected; record_fault_time and select_sandbox_tokens check for it.
	 */
	public static int 			m_selected_sandbox_token_index 		= -1;
	public static long   		m_tradier_access_token_expiry_timestamp = 0;
	public static String 		m_tradier_access_token				= "";
	public static String 		m_selected_sandbox_token			= "";
	
	public static int				m_x_offset				= m_default_x_offset;
	
	public static long				m_screener_timestamp 	= 0;
	public static long				m_custom_screener_timestamp	= 0;
	public static long				m_last_attempt_timestamp 	= 0;
	public static long				m_intraday_timestamp 	= 0;
	public 		  long 				m_bulk_timestamp 	= 0;
	public  String 					m_curr_portfolio		= "my_portfolio1";

	public 		  static int		m_system_font_size	= m_default_system_font_size;
	/**
	 * Three overlay slots, each paired with the same slot in m_overlay_params and filled from the
	 * overlay1..3 cache keys.
	 */
	public static int []			m_overlay_types = {1, 5, 0};
	public static String []			m_overlay_params = {"50", "0.02,0.2", ""};
	
	public static int 				m_duration_index = 10;
	public static long				m_start_date	= 0;
	public static long				m_end_date 		= 0;
	public static int				m_news_text_size = m_default_news_text_size;
	public static int				m_popup_font_size = m_default_popup_font_size;
	public static int				m_price_label_font_size = m_default_price_label_font_size;
	public static int				m_indicator_label_font_size = m_default_indicator_label_font_size;
	public static int				m_display_flags			= m_default_display_flags;
	public static int				m_server_flags			= m_default_server_flags;
	
	public static int				m_candlestick_index	= 0;
	public static int				m_candlestick_scan_duration = 300;
	public static int				m_candlestick_prior_trend_length = 5;
	
	/**
	 * Each slot pairs with the same slot in m_indicator_params, m_indicator_MA_index and
	 * m_indicator_MA_params. The cache keys without a suffix fill slot 0 and those ending in "2"
	 * fill slot 1.
	 */
	public static int   []			m_indicator_index		= {2, 0};
	public static int  []			m_indicator_MA_index				= {0, 0};
	public static int				m_color_theme		= m_default_color_theme;
	
	public static String[]			m_indicator_params 		= {"12,26,9", ""};
	
	public static String[]			m_indicator_MA_params 	= {"10", "10"};
	
	public static int		m_lab_long_short_index 	= 0;
	public static int		m_lab_indicator_index 	= 0;
	public static int		m_lab_operator_index 	= 0;
	public static double	m_lab_compare_value 	= 0;
	public static String	m_lab_indicator_params 	= "N/A";
	public static int 		m_lab_hold_duration		= 3;
	public static int 		m_lab_scan_duration		= 400;
	public static boolean 	m_lab_highlight_in_chart= true;
	
	public  int				m_extra_mode		 = m_default_extra_mode;
	public  static int				m_market_index		 = 0;
	private JComboBox market_combo = new JComboBox(m_market_str_array);
	private JComboBox market_combo2 = new JComboBox(m_market_str_array);
	public static String	m_screen_dates_str	 = "";
	
	public static String	m_current_screen_data_path = "";
	public static String	m_current_results_data_path = "";
	
	/**
	 * -1 or any value of 0 or below is kept as is by loadCache, while a positive value is raised
	 * to at least 10.
	 */
	public static int m_auto_refresh_interval		= -1;
	public static int m_1_min_duration				= m_default_1_min_duration;
	public static int m_5_min_duration				= m_default_5_min_duration;
	public static int m_10_min_duration				= m_default_10_min_duration;
	public static int m_30_min_duration				= m_default_30_min_duration;
	public static int m_1_hr_duration				= m_default_1_hr_duration;
	public   static int	m_volume_MA_period			= m_default_volume_MA_period;
	public   static String m_proxy_host 			= "";
	public static int 	m_proxy_port				= 80;
	
	public boolean			m_pending_checkin = true;
	public long 			m_last_checkin_timestamp = 0;
	public long				m_update_market_data_timestamp = 0;
	public static boolean 			m_renew = false;
	
	public static int				m_activated_flags = m_default_activated_flags;
	public static int				m_app_id = 1;
	
	public static int     m_days_offset	= 0;
	
	public static int				m_usage_count = 0;
	public static int				m_options_usage_count = 0;
	public static int				m_playground_usage_count = 0;
	public static int				m_autogen_count = 0;
	public static int				m_draw_trendlines_usage_count = 0;
	public static int				m_fibo_usage_count = 0;
	public static int				m_logscale_usage_count = 0;
	
	public int				m_view_mode = 1;
	public int				m_sortby_index = 1;
	
	public static MainFrame m_main_frame = new MainFrame(m_CTRL_FRAME_TITLE);
	private static Color tradier_default_color = new Color(255, 135, 15);
	
	
	public static int 		m_market_data_source 	= 0;
	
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
		// huge elapsed time, so that token is always eligible.
		for(int i = 0; i < 100 && m_selected_sandbox_token_index < 0; i++)
		{
			// The token list must be non-empty here, since Random.nextInt(0) throws
			// IllegalArgumentException.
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
		
		// After 100 failed picks the index stays -1, so the stored token is not decoded and the
		// user is told to update the server info.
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
	
}
