import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class ISCharts
{
	public class TokenInfo
	{
		public String m_token = "";
		public long m_last_fault_time = 0;
		
		TokenInfo(String token,long last_fault_time)
		{
			m_token = token;
			m_last_fault_time = last_fault_time;
		}
	}
	
	public static int m_symbols_version = 0;
	public static ArrayList<TokenInfo> tradier_sandbox_tokens = new ArrayList<TokenInfo>();
	public static String m_computer_id = "";
	
	public String degooglofy(String symbol,String exchange)
	{
		String ret_symbol = symbol;
		if((exchange.equals("INDEXDJX"))&&(symbol.equals("DJI")))
			ret_symbol = "^DJI";
		else if((exchange.equals("INDEXHANGSENG"))&&(symbol.equals("HSI")))
			ret_symbol = "^HSI";
		else if((exchange.equals("INDEXDJX"))&&(symbol.equals("DJT")))
			ret_symbol = "^DJT";
		else if((exchange.equals("INDEXDJX"))&&(symbol.equals("DJC")))
			ret_symbol = "^DJA";
		else if((exchange.equals("BCBA"))&&(symbol.equals("IMV")))
			ret_symbol = "^MERV";
		else if((exchange.equals("INDEXCBOE"))&&(symbol.equals("SPX")))
			ret_symbol = "^GSPC";
		else if((exchange.equals("INDEXBVMF"))&&(symbol.equals("IBOV")))
			ret_symbol = "^BVSP";
		else if((exchange.equals("INDEXTSI"))&&(symbol.equals("OSPTX")))
			ret_symbol = "^GSPTSE";
		else if((exchange.equals("INDEXNIKKEI"))&&((symbol.equals("N225"))||(symbol.equals("NI225"))))
			ret_symbol = "^N225";
        else if((exchange.equals("INDEXNIKKEI"))&&((symbol.equals("N300"))||(symbol.equals("NI300"))))
            ret_symbol = "^N300";
		else if((exchange.equals("INDEXASX"))&&(symbol.equals("XAO")))
			ret_symbol = "^AORD";
		else if((exchange.equals("INDEXASX"))&&(symbol.equals("XJO")))
			ret_symbol = "^AXJO";
		else if((exchange.equals("NZE"))&&(symbol.equals("NZ50G")))
			ret_symbol = "^NZ50";
		else if((exchange.equals("INDEXFTSE"))&&(symbol.equals("UKX")))
			ret_symbol = "^FTSE";
		else if((exchange.equals("INDEXDB"))&&(symbol.equals("DAX")))
			ret_symbol = "^GDAXI";
		else if((exchange.equals("INDEXEURO"))&&(symbol.equals("PX1")))
			ret_symbol = "^FCHI";
		else if((exchange.equals("INDEXBME"))&&(symbol.equals("IB")))
			ret_symbol = "^IBEX";
		else if((exchange.equals("INDEXSP"))&&(symbol.equals("SP100")))
			ret_symbol = "^OEX";
		else if((exchange.equals("INDEXEURO"))&&(symbol.equals("AEX")))
			ret_symbol = "^AEX";
		else if((exchange.equals("INDEXSP"))&&(symbol.equals("SP400")))
			ret_symbol = "^MID";
		else if((exchange.equals("INDEXSP"))&&(symbol.equals("SP600")))
			ret_symbol = "^SML";
		else if((exchange.equals("INDEXEURO"))&&(symbol.equals("BEL20")))
			ret_symbol = "^BFX";
		else if((exchange.equals("INDEXASX"))&&(symbol.equals("XFJ")))
			ret_symbol = "^AXFJ";
		else if((exchange.equals("INDEXNYSEGIS"))&&(symbol.equals("AMZ")))
			ret_symbol = "^AMZ";
		else if((exchange.equals("INDEXTSI"))&&(symbol.equals("JX")))
			ret_symbol = "^SPCDNX";
		else if((exchange.equals("INDEXCBOE"))&&(symbol.equals("TYX")))
			ret_symbol = "^TYX";
		else if((exchange.equals("INDEXCBOE"))&&(symbol.equals("FVX")))
			ret_symbol = "^FVX";
		else if((exchange.equals("INDEXNYSEGIS"))&&(symbol.equals("HUI")))
			ret_symbol = "^HUI";
		else if((exchange.equals("INDEXNASDAQ"))&&(symbol.equals("NDX")))
			ret_symbol = "^NDX";
		else if((exchange.equals("INDEXNYSEGIS"))&&(symbol.equals("NYA")))
			ret_symbol = "^NYA";		
		else if((exchange.equals("INDEXNASDAQ"))&&(symbol.equals("NBI")))
			ret_symbol = "^NBI";
		else if((exchange.equals("INDEXNASDAQ"))&&(symbol.equals("IXIC")))
			ret_symbol = "^IXIC";
		else if((exchange.equals("INDEXDJX"))&&(symbol.equals("PSE")))
			ret_symbol = "^PSE";
		else if((exchange.equals("INDEXNASDAQ"))&&(symbol.equals("OMXSPI")))
			ret_symbol = "^OMXSPI";
		else if((exchange.equals("INDEXNASDAQ"))&&(symbol.equals("OMXS30")))
			ret_symbol = "^OMX";
		else if((exchange.equals("INDEXNYSEGIS"))&&(symbol.equals("XMI")))
			ret_symbol = "^XMI";
		else if((exchange.equals("INDEXRUSSELL"))&&(symbol.equals("RUT")))
			ret_symbol = "^RUT";
		else if((exchange.equals("INDEXRUSSELL"))&&(symbol.equals("RUA")))
			ret_symbol = "^RUA";
		else if((exchange.equals("INDEXDB"))&&(symbol.equals("TDXP")))
			ret_symbol = "^TECDAX";
		else if((exchange.equals("NYSEARCA"))&&(symbol.equals("FEZ")))
			ret_symbol = "^STOXX50E";
		else if((exchange.equals("INDEXNASDAQ"))&&(symbol.equals("SOX")))
			ret_symbol = "^SOX";
		else if((exchange.equals("INDEXCBOE"))&&(symbol.equals("VIX")))
			ret_symbol = "^VIX";
		else if((exchange.equals("TPE"))&&(symbol.equals("TAIEX")))
			ret_symbol = "^TWII";
		else if((exchange.equals("INDEXCBOE"))&&(symbol.equals("TNX")))
			ret_symbol = "^TNX";
		else if((exchange.equals("INDEXNYSEGIS"))&&(symbol.equals("XAX")))
			ret_symbol = "^XAX";
		else if(exchange.contains("TSE")||(exchange.contains("CVE")))
			ret_symbol = ret_symbol+".TO";
		else if((exchange.contains("LON")))
			ret_symbol = ret_symbol+".L";
		else if((exchange.contains("ASX")))
			ret_symbol = ret_symbol+".AX";
		else if(exchange.contains("NSE"))
			ret_symbol = ret_symbol+".NS";
		else if(symbol.substring(0,1).equals("."))
			ret_symbol = symbol.replace(".","^");	
		return ret_symbol;
	}
	
	public String degooglofy_alternative(String symbol,String exchange)
	{
		String ret_symbol = symbol;
		if((exchange.equals("NSE"))&&(symbol.equals("NIFTY")))
			ret_symbol = "^NSEI";
		else if((exchange.equals("NSE"))&&(symbol.equals("BANKNIFTY")))
			ret_symbol = "^NSEBANK";
		else if(exchange.contains("TSE"))
			ret_symbol = ret_symbol+".TO";
		else if(exchange.contains("CVE"))
			ret_symbol = ret_symbol+".V";
		else if(exchange.contains("HKG"))
			ret_symbol = ret_symbol+".HK";
		else if(exchange.contains("LON"))
			ret_symbol = ret_symbol+".L";
		else if(exchange.contains("ASX"))
			ret_symbol = ret_symbol+".AX";
		else if(exchange.contains("NSE"))
			ret_symbol = ret_symbol+".NS";
		else if(symbol.substring(0,1).equals("."))
			ret_symbol = symbol.replace(".","^");	
		return ret_symbol;
	}
	public static int m_duration_index = 10;
	
	public boolean is_custom_range()
	{
		return(m_duration_index == 16);
	}
	public boolean is_1min_bar()
	{
		return(m_duration_index == 0);
	}
	public boolean is_5min_bar()
	{
		return(m_duration_index == 1);
	}
	public boolean is_10min_bar()
	{
		return(m_duration_index == 2);
	}
	public boolean is_15min_bar()
	{
		return(m_duration_index == 3);
	}
	public boolean is_30min_bar()
	{
		return(m_duration_index == 4);
	}
	public boolean is_1hr_bar()
	{
		return(m_duration_index == 5);
	}
	public boolean is_1month_duration()
	{
		return(m_duration_index == 8);
	}
	public boolean is_3month_duration()
	{
		return(m_duration_index == 9);
	}
	public boolean is_6month_duration()
	{
		return(m_duration_index == 10);
	}
	public boolean is_1year_duration()
	{
		return(m_duration_index == 11);
	}
	public boolean is_2year_duration()
	{
		return(m_duration_index == 12);
	}
	public boolean is_3year_duration()
	{
		return(m_duration_index == 13);
	}
	public boolean is_5year_duration()
	{
		return(m_duration_index == 14);
	}
	public boolean is_max_duration()
	{
		return(m_duration_index == 15);
	}
	public boolean is_weekly_chart()
	{
		return(m_duration_index == 7);
	}
	public boolean is_weekly_chart(int duration_index)
	{
		return(duration_index == 7);
	}
	public boolean is_daily_chart()
	{
		return(m_duration_index == 6);
	}
	public boolean is_intraday_chart()
	{
		boolean ret_val = true;
		if(m_duration_index >= 6)
			ret_val = false;
		return ret_val;
	}
	public boolean is_intraday_chart(int duration_index)
	{
		boolean ret_val = true;
		if(duration_index >= 6)
			ret_val = false;
		return ret_val;
	}
	
	public static int[] m_indicator_index = {2,0};
	public static String[] m_indicator_params = {"12,26,9",""};
	public static int[] m_overlay_types = {1,5,0};
	
	public boolean is_RSI_indicator_x(int graph_index)
	{
		return is_RSI_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_RSI_indicator(int graph_type)
	{
		return(graph_type == 1);
	}

	public boolean is_MACD_indicator_x(int graph_index)
	{
		return is_MACD_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_MACD_indicator(int graph_type)
	{
		return(graph_type == 2);
	}
	
	public boolean is_Aroon_indicator_x(int graph_index)
	{
		return is_Aroon_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_Aroon_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 4);
	}

	public boolean is_ADX_indicator_x(int graph_index)
	{
		return is_ADX_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_ADX_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 5);
	}
	
	public boolean is_full_stochastic_indicator_x(int graph_index)
	{
		return is_full_stochastic_indicator(m_indicator_index[graph_index]);
	}
	public boolean is_fast_stochastic_indicator_x(int graph_index)
	{
		return is_fast_stochastic_indicator(m_indicator_index[graph_index]);
	}
	public boolean is_slow_stochastic_indicator_x(int graph_index)
	{
		return is_slow_stochastic_indicator(m_indicator_index[graph_index]);
	}
	public boolean is_full_stochastic_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 6);
	}
	public boolean is_slow_stochastic_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 7);
	}
	public boolean is_fast_stochastic_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 8);
	}
	
	public boolean is_ATR_indicator_x(int graph_index)
	{
		return is_ATR_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_ATR_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 9);
	}
	
	public boolean is_OBV_indicator_x(int graph_index)
	{
		return is_OBV_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_OBV_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 10);
	}
	
	public boolean is_ADL_indicator_x(int graph_index)
	{
		return is_ADL_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_ADL_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 11);
	}
	
	public boolean is_MFI_indicator_x(int graph_index)
	{
		return is_MFI_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_MFI_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 12);
	}
	
	public boolean is_Ultimate_indicator_x(int graph_index)
	{
		return is_Ultimate_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_Ultimate_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 13);
	}
	
	public boolean is_Chaikin_indicator_x(int graph_index)
	{
		return is_Chaikin_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_Chaikin_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 14);
	}

	public boolean is_CCI_indicator_x(int graph_index)
	{
		return is_CCI_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_CCI_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 2)
			return (graph_type == 6);
		return(graph_type == 15);
	}
	
	public boolean is_Price_Relative_indicator_x(int graph_index)
	{
		return is_Price_Relative_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_Price_Relative_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 3 || ISCharts.m_app_id == 4)
			return (graph_type == 15);
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 16);
	}
	
	public boolean is_ROC_indicator_x(int graph_index)
	{
		return is_ROC_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_ROC_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 3 || ISCharts.m_app_id == 4)
			return (graph_type == 17);
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 18);
	}
	
	public boolean is_WilliamR_indicator_x(int graph_index)
	{
		return is_WilliamR_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_WilliamR_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 3 || ISCharts.m_app_id == 4)
			return (graph_type == 18);
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 19);
	}
	
	public boolean is_PPO_indicator_x(int graph_index)
	{
		return is_PPO_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_PPO_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 3 || ISCharts.m_app_id == 4)
			return (graph_type == 19);
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 20);
	}
	
	public boolean is_Bollinger_Bandwidth_indicator_x(int graph_index)
	{
		return is_Bollinger_Bandwidth_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_Bollinger_Bandwidth_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 3 || ISCharts.m_app_id == 4)
			return (graph_type == 20);
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 21);
	}
	
	public boolean is_MACD_Histogram_indicator_x(int graph_index)
	{
		return is_MACD_Histogram_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_MACD_Histogram_indicator(int graph_type)
	{
		if(ISCharts.m_app_id == 3 || ISCharts.m_app_id == 4)
			return (graph_type == 16);
		if(ISCharts.m_app_id == 2)
			return false;
		return(graph_type == 17);
	}
	
	public boolean is_sentiment_indicator_x(int graph_index)
	{
		return is_sentiment_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_sentiment_indicator(int graph_type)
	{
		return((graph_type == 3) && (ISCharts.m_app_id == 2));
	}
	
	public boolean is_demark_indicator_x(int graph_index)
	{
		return is_demark_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_demark_indicator(int graph_type)
	{
		return((graph_type == 3) && (ISCharts.m_app_id == 1));
	}
	
	public void set_demark_indicator()
	{
		if(ISCharts.m_app_id == 1)
		{
			m_indicator_index[0] = 3;
			m_indicator_params[0] = "";
		}
	}
	
	public boolean is_macro_sentiment_indicator_x(int graph_index)
	{
		return is_macro_sentiment_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_macro_sentiment_indicator(int graph_type)
	{
		return((graph_type == 4) && (ISCharts.m_app_id == 2));
	}
		
	public boolean is_breakout_indicator_x(int graph_index)
	{
		return is_breakout_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_breakout_indicator(int graph_type)
	{
		return((graph_type == 5) && (ISCharts.m_app_id == 2));
	}
	
	public boolean is_complex_overlay(int overlay_type)
	{
		return(is_bollinger_band(overlay_type) || is_parabolic_SAR(overlay_type) || 
				is_keltner_band(overlay_type) || is_ichimoku_cloud(overlay_type) ||
				is_full_ichimoku(overlay_type) || is_donchian_channel(overlay_type));
	}
	
	public boolean is_external_indicator_x(int graph_index)
	{
		return is_external_indicator(m_indicator_index[graph_index]);
	}
	
	public boolean is_external_indicator(int graph_type)
	{
		return(is_breakout_indicator(graph_type) || is_sentiment_indicator(graph_type) ||
				is_macro_sentiment_indicator(graph_type) || is_Price_Relative_indicator(graph_type));
	}
	
	public boolean is_bollinger_band(int overlay_type)
	{
		return (overlay_type == 3);
	}
	public boolean is_keltner_band(int overlay_type)
	{
		return (overlay_type == 4);
	}
	public boolean is_parabolic_SAR(int overlay_type)
	{
		return (overlay_type == 5);
	}
	public boolean is_McGinley_Dynamic(int overlay_type)
	{
		return (overlay_type == 6);
	}
	public boolean is_donchian_channel(int overlay_type)
	{
		return (overlay_type == 9);
	}
	public boolean is_SuperTrend(int overlay_type)
	{
		return (overlay_type == 10);
	}
	public boolean is_full_ichimoku(int overlay_type)
	{
		return (overlay_type == 8);
	}
	public boolean is_ichimoku_cloud(int overlay_type)
	{
		return (overlay_type == 7);
	}
	
	public boolean ichimoku_enabled()
	{
		return (test_activated_flag(32) || test_activated_flag(8) || test_activated_flag(16) || m_usage_count < ISCharts.m_ichimoku_usage_limit);
	}
	
	public boolean has_ichimoku()
	{
		boolean found_ichimoku = false;
		for(int i=0;i<m_overlay_types.length&&!found_ichimoku;i++)
		{
			int overlay_type = m_overlay_types[i];
			if(is_ichimoku_cloud(overlay_type)||is_full_ichimoku(overlay_type))
				found_ichimoku = true;
		}
		return found_ichimoku;
	}
	public boolean has_donchian()
	{
		boolean found_donchian = false;
		for(int i=0;i<m_overlay_types.length&&!found_donchian;i++)
		{
			int overlay_type = m_overlay_types[i];
			if(is_donchian_channel(overlay_type))
				found_donchian = true;
		}
		return found_donchian;
	}
	public boolean has_ichimoku_cloud()
	{
		boolean found_cloud = false;
		for(int i=0;i<m_overlay_types.length&&!found_cloud;i++)
		{
			int overlay_type = m_overlay_types[i];
			if(is_ichimoku_cloud(overlay_type))
				found_cloud = true;
		}
		return found_cloud;		
	}
	
	public boolean m_pending_checkin = true;
	public long m_last_checkin_timestamp = 0;
	public static boolean m_renew = false;
	public static int m_ichimoku_usage_limit = 30;
	public static int m_activated_flags = ISCharts.m_default_activated_flags;
	public static int m_app_id = 1;
	public static String m_license_type = "ischarts,DESKTOP,2.11";
	public static int m_usage_count = 0;
			
	public boolean checkin_fault_tokens()
	{
		String fault_token_string = "";
		System.out.println("Checking Fault tokens...");
		for(int i=0;i<tradier_sandbox_tokens.size();i++)
		{
			TokenInfo ti = tradier_sandbox_tokens.get(i);
			if(ti.m_last_fault_time > 0)
			{
				fault_token_string = fault_token_string+ti.m_token+":"+ti.m_last_fault_time;
				if(i<tradier_sandbox_tokens.size()-1)
					fault_token_string = fault_token_string+",";
			}
		}
		if(fault_token_string.length() > 0)
		{
			System.out.println("Fault tokens: "+fault_token_string);
			get_http_response("http://www.chartvendor.example/checkin_fault_tokens.php"+"?did=desktop|"+
					m_computer_id+"&ver="+m_license_type+"&faults="+fault_token_string);
		}
		return (fault_token_string.length()>0);
	}
			
	public String check_in(String data_folder)
	{
		String ret_str = "SUCCESS";
		long current_timestamp = System.currentTimeMillis();
		long elapsed_seconds = (current_timestamp-m_last_checkin_timestamp)/1000;
        final Random random = new Random();
        random.setSeed(current_timestamp);

		boolean pending_checkin = m_pending_checkin;
		if(is_disabled())
		{
			if(m_renew)
				ret_str = "RENEW";
			else
				ret_str = "FORCE_PAY";
			return ret_str;
		}
		if(!m_pending_checkin)
		{
			if(elapsed_seconds < 0)
			{
				m_pending_checkin = true;
				pending_checkin = true;
			}
			else if(elapsed_seconds > 864000)//10 days
			{
				m_pending_checkin = true;
				pending_checkin = true;
			}
		}	
		if(!pending_checkin)
		{
            int min = 1; int max = 500;

            // nextInt is normally exclusive of the top value,
            // so add 1 to make it inclusive
            int randomNum = random.nextInt((max - min) + 1) + min;
            if(randomNum == 88)
            {
				pending_checkin = true;
            }
		}
		if(pending_checkin && (m_activated_flags<60))
		{
			String lang = Locale.getDefault().getLanguage();
			long cts = current_timestamp/1000;
			String httpresponse = get_http_response("http://www.chartvendor.example/get_data.php"+"?did=desktop|"+
					m_computer_id+"&op=checkin&a="+m_activated_flags+"&lang="+lang+"&uc="+m_usage_count+"&sv="+m_symbols_version);
			if(httpresponse.length() > 0)
			{
				httpresponse = httpresponse.substring(0,httpresponse.length()-1);
				handle_checkin(httpresponse,data_folder);
			}
			ret_str = httpresponse;
		}
		return ret_str;
	}
	
	public String worker_handle_checkin(String checkin_message)
	{
		String warn_message = "";
		String[] checkin_parts = checkin_message.split("\\|");
		if(checkin_parts[0].equals("FORCE_PAY"))
		{
			m_activated_flags = 0;
			saveCache();
			warn_message = "FORCE_PAY||Please Pay||Your subscription has expired! Please make a payment!";
		}
		else if(checkin_parts[0].equals("FORCE_UPDATE"))
		{
			try
			{
				m_activated_flags = Integer.parseInt(checkin_parts[2]);
				saveCache();
			}
			catch(Exception e)
			{
			}
			warn_message = "FORCE_UPDATE||Please Update||Your program is out of date. Please download update!";
		}
		else if(checkin_parts[0].equals("RENEW"))
		{
			m_activated_flags = 0;
			
			if(checkin_parts.length > 2)
			{
				try
				{
					m_activated_flags = Integer.parseInt(checkin_parts[2]);
				}
				catch(Exception e)
				{
				}
			}
			m_renew = true;
			saveCache();
			warn_message = "FORCE_PAY||Please Pay||Your subscription has expired! Please make a payment!";
		}
		else if(checkin_parts[0].equals("DISABLED"))
		{
			if(m_app_id == 2)
				m_activated_flags = 1;
			else
				m_activated_flags = 0;
			saveCache();
			warn_message = "FORCE_PAY||Please Pay||Your subscription has expired! Please make a payment!";
		}
		return warn_message;
	}
}
