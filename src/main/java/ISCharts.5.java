import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import org.json.JSONArray;
import org.json.JSONObject;

public class ISCharts {

final public DecimalFormat DF0 = new DecimalFormat("#");
final public DecimalFormat DF2 = new DecimalFormat("#.##");

public static ArrayList<StockInfo> stock_info_list = new ArrayList<StockInfo>();
public static String m_tradier_access_token = "";
public static String m_selected_sandbox_token = "";

public static String m_IEX_encoded_str1 = "av_6n5315l3p6m04ol4m73ln7148353n492";

public static long m_quote_timestamp = 0;
public static String m_external_storage_dir = "";
public static ScreenInfo m_current_screener = null;

public static String m_screen_chart_path = "", m_screen_chart_name = "", m_screen_symbol = "";
public ScreenChartWorker m_screen_chart_worker = null;

public String m_us_symbol_list = "", m_IEX_symbol_list = "", m_zh_symbol_list = "", m_zh_sina_symbol_list = "";
public ArrayList<String> m_forex_list = new ArrayList<String>(), m_other_list = new ArrayList<String>();

public static MainFrame m_main_frame = new MainFrame(ISCharts.m_CTRL_FRAME_TITLE);
private ScreenChartFrame m_screen_chart_frame = new ScreenChartFrame("Screen snapshot chart");

private JTextField symbol_field = new JTextField(16);
private JButton go_button = new JButton("Go");

public static int m_market_data_source = 0;

class StreamingWorker extends SwingWorker<Boolean, String> {
 
    @Override
    protected Boolean doInBackground() throws Exception {
	
	Boolean ret_val = true;
	String error_message = "";
   
    	publish("STREAMING_QUOTES||<NONE>||Streaming Quote...");
    
	try {
	    URL url = null;
	    url = new URL("https://cloud-sse.iexapis.com/stable/stocksUSNoUTP5Second?symbols=baba,tsla,bce&token=YOUR_IEX_TOKEN");
			
	    try {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		try {
		    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			
		    String inputline = "";			
			
		    // Lines are echoed until the server closes the stream or the worker is cancelled.
		    // Cancellation is only seen after the next line arrives.
		    while ((inputline = reader.readLine()) != null && !isCancelled()) {
			System.out.println("inputline: " + inputline);
		    }
			
		    reader.close();
			
		    connection.disconnect();
		} catch(Exception e) {
		    // Nested handlers tell read failures apart from connection failures and bad URLs.
		    error_message = "error1: " + e;
		}
	    } catch(Exception e) {
		error_message = "error2: " + e;
	    }
	} catch(Exception e) {
	    error_message = "Invalid URL!\nPlease make sure URL entered is correct.\n\n" + e.getMessage();
	}
                   
	if (error_message.length() > 0) {
	}
	
	return ret_val;
    }

    @Override
    protected void process(List<String> results) {
    
    	// Only the last message of the chunk is acted on, as in the other workers.
    	String msg_str = results.get(results.size() - 1);
			
    	String[] split_msgs = msg_str.split("\\|\\|");
			
    	if (split_msgs.length > 2) {
	    String msg_type = split_msgs[0];
	    String msg_title = split_msgs[1];
	    String msg_message = split_msgs[2];
		
	    if (msg_type.equals("GETTING_QUOTE")) {
	    	go_button.setEnabled(false);
		show_spinner_dialog(msg_title, msg_message, "symbol");
	    } else
	    if (msg_type.equals("IN_PROGRESS")) {
	    } else
	    if (msg_type.equals("FAIL")) {
	    	print_debug("FAIL called");
		go_button.setEnabled(true);
		symbol_field.requestFocus();
		JOptionPane.showMessageDialog(m_main_frame, msg_message);
			
		update_quote_table();
	    } else
	    if (msg_type.equals("TIMEOUT")) {
	    	print_debug("TIMEOUT called");
	    	go_button.setEnabled(true);
		symbol_field.requestFocus();
		update_quote_table();
	    }
        }
    }
}

StreamingWorker streaming_worker = null;

class ListQuoteWorker extends SwingWorker<Boolean, String> { 

    @Override 
    protected Boolean doInBackground() throws Exception {
    	
	int i;
	Boolean ret_val = true;
	
    	publish("GETTING_QUOTE||Please Wait||Updating Quote...");
	
	print_debug("listquote_debug (1): ");
	
	String[] usq_array;
	
	// separate the forex and indices from the stocklist
	separate_list();
	
	check_in("list_quotes");
	
	// A data source value of 2 selects IEX. Any other value uses Tradier.
	if (m_market_data_source == 2) {
		
		String token = decode_string(m_IEX_encoded_str1);
    	
    		if (m_IEX_symbol_list.length() > 0) {
			
		    String[] US_array = m_IEX_symbol_list.split(",");
		
		    // number of symbols per batch request
		    int size = 95;
		
		    // 95 symbols per batch. For 230 symbols: divide 2, remainder 40, so batches cover
		    // 0-94, 95-189 and 190-229. For exactly 190 symbols, remainder is 0, so the last batch
		    // is an empty string and the length check below skips it.
		    int divide = US_array.length / size;
		    int remainder = US_array.length % size;
		
		    usq_array = new String[divide+1];
		
		    for (i=0;i<divide+1;i++) {
		        String batch_str = "";
			
		        int start = i * size;
		        int end = start + size;
		
		        // Only the final batch is cut down to the remainder. Every earlier batch is always
		        // full.
		        if (i == divide) {
		        	end = start + remainder;
		        }
		
		        for (int j=start;j<end;j++) {
		            if (j == end-1) {
		                batch_str += US_array[j];
		            } else {
		               batch_str += US_array[j] + ",";
		            }
		        }
		
		        usq_array[i] = batch_str;
		    }
			
		    for (i=0;i<usq_array.length;i++) {
			String batch_str = usq_array[i];
			
			if (batch_str.length() > 0) {
			
			    String response_str = "";
			
			    String get_url = "https://cloud.iexapis.com/stable/stock/market/batch?symbols="+batch_str+"&types=quote&token="+token;
			    
			    response_str = get_http_response(get_url);
			    
			    if (response_str.length() > 1) {
				try {
			    	    JSONObject json_obj = new JSONObject(response_str);
			    	    Iterator<?> keys = json_obj.keys();
			    	
			    	    while( keys.hasNext() ) {
				        String curnt_key = (String)keys.next();
				        
				        // Response keys are lowercased to match how symbols are looked up in
				        // stock_info_list. If the deIEX_fy form is not found, the to2v form is
				        // tried. Only after both lookups fail is a new entry added.
				        String company_symbol = curnt_key.toLowerCase();
				        company_symbol = deIEX_fy(company_symbol);
				        StockInfo curnt_equity = get_stock_info(company_symbol);
				        
				        if (curnt_equity == null) {
				        	company_symbol = to2v(company_symbol);
				        	curnt_equity = get_stock_info(company_symbol);
				        }
				        
				        if (curnt_equity == null) {
				        	curnt_equity = add_new_info(company_symbol, "");
				        }
				        	
				        JSONObject company_data = json_obj.getJSONObject(curnt_key);
				        
				        if (company_data != null) {
					    if (!company_data.isNull("quote")) {
					    	JSONObject key_value = company_data.getJSONObject("quote");
				        
				        	    	if (!key_value.isNull("latestUpdate")) {
						    	    long latest_update = key_value.getLong("latestUpdate");
			
						    	    Date companyTime = new Date(latest_update);
			
					                    curnt_equity.m_trade_time = companyTime.toString();
				        	    	}
				        
				        	    	if (!key_value.isNull("latestPrice")) {
		    			    	    // A present latestPrice sets flag 4 even when the price is
		    			    	    // zero. The check below sets it again for any positive price.
		    			    	    curnt_equity.set_flag(4);
		    			            
		    			            curnt_equity.m_last_trade_price = key_value.getDouble("latestPrice");
		    			    	}
    				
		    			    	if (curnt_equity.m_last_trade_price > 0.0) {
		    			    	    curnt_equity.set_flag(4);
		    			    	}
    				
		    			    	// Start high and low at the last price so the range is still
		    			    	// filled when the quote has no "high" or "low". For example, a
		    			    	// last price of 10.5 with neither field gives "10.5-10.5".
		    			    	curnt_equity.m_days_high = curnt_equity.m_days_low = curnt_equity.m_last_trade_price;
		    				
		    			    	if (!key_value.isNull("high")) {
		    			    	    curnt_equity.m_days_high = key_value.getDouble("high");
		    				}
		    			
		    			    	if (!key_value.isNull("low")) {
		    			    	    curnt_equity.m_days_low = key_value.getDouble("low");
		    				}
		    			
		    				// DF2 prints at most two decimals and drops trailing zeros. For
		    				// example, low 10.5 and high 11.0 give "10.5-11".
		    				curnt_equity.m_days_range = DF2.format(curnt_equity.m_days_low)+"-"+DF2.format(curnt_equity.m_days_high);
		    			
		    				if (!key_value.isNull("change")) {
		    			    	    curnt_equity.m_change = key_value.getDouble("change");
		    				}
		    			
		    				if (!key_value.isNull("changePercent")) {
		    			    	    curnt_equity.m_perc_change = DF2.format(key_value.getDouble("changePercent"))+"%";
		    				}
		    			
		    				if (!key_value.isNull("volume")) {
		    			    	    // DF0 has no fraction digits and no grouping, so volume
		    			    	    // 1234567.0 is stored as "1234567".
		    			    	    curnt_equity.m_volume = DF0.format(key_value.getDouble("volume"));
		    				}
		    			
		    				if (!key_value.isNull("companyName")) {
		    			    	    curnt_equity.m_company_name = key_value.getString("companyName");
		    				}
				 		
		    				curnt_equity.m_time_added = System.currentTimeMillis();
					    }
				        }
			            }
			        } catch(Exception e) {
			    	    record_fault_time();
			    	    ret_val = false;
				
			    	    System.out.println("JSON parsing error3: "+e+"\n\n"+response_str);
				}
			    }
			}
		    }
		}
	} else {
	    // get stock price from tradier.com
	    if (m_us_symbol_list.length() > 0) {
    	    
		// without a valid access token a sandbox token is used
		boolean sandbox_test = false;
		
		// Without a valid access token, sandbox tokens are selected and used. If no sandbox token
		// ends up selected, requests go to the production URL with m_tradier_access_token instead.
		if (!has_valid_tradier_access_token()) {
		    sandbox_test = true;
		}
		
		if (sandbox_test) {
		    select_sandbox_tokens();
		}
		
		String[] US_array = m_us_symbol_list.split(",");
		
		// number of symbols per batch request
		int size = 100;
		
		// Same split as the IEX path but with 100 per batch. An exact multiple again leaves a
		// trailing empty batch, which is skipped when requests are sent.
		int divide = US_array.length / size;
		int remainder = US_array.length % size;
	    	
		usq_array = new String[divide+1];
		
		for (i=0;i<divide+1;i++) {
		    String batch_str = "";
			
		    int start = i * size;
		    int end = start + size;
		
		    if (i == divide) {
		        end = start + remainder;
		    }
		
		    for (int j=start;j<end;j++) {
		        if (j == end-1) {
		            batch_str += tradierify(US_array[j]);
		        } else {
		        	batch_str += tradierify(US_array[j]) + ",";
		        }
		    }
		
		    usq_array[i] = batch_str;
		}
				
		for (i=0;i<usq_array.length;i++) {
		    String batch_str = usq_array[i];
			
	    	    if (batch_str.length() > 0) {
			
			String response_str = "";
			
			if (sandbox_test && m_selected_sandbox_token.length() > 0) {
			    String[] headers = { "Accept:application/json", "Authorization:Bearer " + m_selected_sandbox_token };
			    
			    response_str = get_http_response_advanced("https://production-sandbox.tradier.com/v1/markets/quotes?symbols=" + batch_str, headers);                    
		    	} else {
			    String[] headers = { "Accept:application/json", "Authorization:Bearer " + m_tradier_access_token };
			    
			    response_str = get_http_response_advanced("https://production-api.tradier.com/v1/markets/quotes?symbols=" + batch_str, headers);                    
		    	} 
			    
			try {
			    JSONObject json_object = new JSONObject(response_str);
						
			    JSONObject quotes_array = json_object.getJSONObject("quotes");
			    
			    JSONArray quote_array = quotes_array.getJSONArray("quote");
				
			    if (quote_array != null) {
				for (int j = 0;j < quote_array.length();j++) {
				    JSONObject curnt_object = quote_array.getJSONObject(j);
						    
				    if (curnt_object != null) {
					String symbol = curnt_object.getString("symbol");
					    
					StockInfo curnt_equity = get_stock_info(symbol.toLowerCase());
					    
					if (curnt_equity == null) {
					    curnt_equity = add_new_info(symbol.toLowerCase(), "");
					}
						
					if (!curnt_object.isNull("trade_date")) {
					    // trade_date is read as epoch milliseconds, which is what Date(long)
					    // expects.
					    long touch_time = curnt_object.getLong("trade_date");
			
					    Date companyTime = new Date(touch_time);
			
				            curnt_equity.m_trade_time = companyTime.toString();
					}
					
					if (!curnt_object.isNull("last")) {
					    curnt_equity.m_last_trade_price = curnt_object.getDouble("last");
					}
    			
					if (curnt_equity.m_last_trade_price > 0.0) {
					    curnt_equity.set_flag(4);
					}
    			
					curnt_equity.m_days_high = curnt_equity.m_days_low = curnt_equity.m_last_trade_price;
    				
					if (!curnt_object.isNull("high")) {
					    curnt_equity.m_days_high = curnt_object.getDouble("high");
					}
			
					if (!curnt_object.isNull("low")) {
					    curnt_equity.m_days_low = curnt_object.getDouble("low");
					}
			
					curnt_equity.m_days_range = DF2.format(curnt_equity.m_days_low)+"-"+DF2.format(curnt_equity.m_days_high);
			
					if (!curnt_object.isNull("change")) {
					    curnt_equity.m_change = curnt_object.getDouble("change");
					}
			
					if (!curnt_object.isNull("change_percentage")) {
					    curnt_equity.m_perc_change = DF2.format(curnt_object.getDouble("change_percentage"))+"%";
					}
			
					if (!curnt_object.isNull("volume")) {
					    curnt_equity.m_volume = DF0.format(curnt_object.getDouble("volume"));
					}
			
					if (!curnt_object.isNull("description")) {
					    curnt_equity.m_company_name = curnt_object.getString("description");
					}
					
					curnt_equity.m_time_added = System.currentTimeMillis();
				    } else {
					System.out.println("JSON parsing error1: Null object? At index: "+j);
					record_fault_time();
				    }
				}
			    } else {
				record_fault_time();
				
			    	System.out.println("JSON parsing error2: Null array? ");
			    }
			} catch(Exception e) {
			    record_fault_time();
			    ret_val = false;
				
			    System.out.println("JSON parsing error3: "+e+"\n\n"+response_str);
			}
		    }
		}
		
		
		// This DONE is published before the other lists are handled. The final DONE at the end is
		// published as well.
		if (ret_val && usq_array.length > 0) {
		    publish("DONE||Done||Done!");
		    print_debug("listquote_debug (2): ");
		}
	    }
	}
	
	if (m_other_list.size() > 0) {
	}
	
	if (m_zh_symbol_list.length() > 0) {

		String[] zh_array = m_zh_symbol_list.split(",");

		String response_str = get_http_response("http://hq.sinajs.cn/list="+m_zh_sina_symbol_list);
		
		if (response_str.length() > 0) {
			
			// Response lines are matched to zh_array by position. Line i is applied to the i-th
			// symbol in m_zh_symbol_list, so both lists must keep the same order.
			String[] response_array = response_str.split("\\n");
			
			// If an earlier request already set ret_val to false, the loop below applies no Sina
			// lines.
			if (ret_val && response_array.length > 0) {
	    		ret_val = true;
	    	} else {
	    		ret_val = false;
	    	}
			
			for (i=0;i<response_array.length && ret_val;i++) {
				 
				String curnt_data_str = response_array[i];
				
				String company_symbol = zh_array[i];
					    
				update_sina_quote(curnt_data_str, company_symbol);        
			}
		}				
	}
	
	if (m_forex_list.size() > 0) {
	}
	
	if (ret_val == false) {
	    publish("WARNING||Warning!||Could not get quotes for some symbols..");
	}
		
	// The timestamp is refreshed even when some quotes failed, and the final DONE always closes
	// the spinner.
	m_quote_timestamp = System.currentTimeMillis();
	publish("DONE||Done||Done!");
    
        for (i=0;i<stock_info_list.size();i++) {
	    if (!stock_info_list.get(i).test_flag(4)) {
	    }
	}
		
	return true;
    }
 
    @Override
    protected void process(List<String> results) {
    
    	// Only the newest published message is handled. SwingWorker may merge several publish
    	// calls into one process call, so earlier ones in the same chunk are dropped. A message
    	// needs at least three "||"-separated parts or it is ignored.
    	String msg_str = results.get(results.size() - 1);
			
    	String[] split_msgs = msg_str.split("\\|\\|");
			
    	if (split_msgs.length > 2) {
	    String msg_type = split_msgs[0];
	    String msg_title = split_msgs[1];
	    String msg_message = split_msgs[2];
		
	    if (msg_type.equals("GETTING_QUOTE")) {
		print_debug("Getting quotes called");
			
		show_spinner_dialog(msg_title, msg_message, "list");
	    } else
	    if (msg_type.equals("IN_PROGRESS")) {
		update_spinner_dialog(msg_title, msg_message, "list");
	    } else
	    if (msg_type.equals("FAIL")) {
		print_debug("FAIL called");
		go_button.setEnabled(true);
		symbol_field.requestFocus();
			
		close_spinner_dialog();
			
		JOptionPane.showMessageDialog(m_main_frame, msg_message);
			
		update_quote_table();
	    } else
	    if (msg_type.equals("WARNING")) {
		    print_debug("listquoteworker: warning called: "+msg_message);
			JOptionPane.showMessageDialog(m_main_frame, msg_message);
		} else
	    if (msg_type.equals("DONE")) {
		symbol_field.requestFocus();
			
		close_spinner_dialog();
			
		update_quote_table();
	    }
        }
    }
}

ListQuoteWorker list_quote_worker = null;

class ScreenChartWorker extends SwingWorker<Boolean, String> {  
    
    @Override
    protected Boolean doInBackground() throws Exception {

	String language = "";
	String download_link = "";
	
	Boolean error_flag = false;
	String error_title = "Failed!";
	String error_message = "Could not retrieve chart!";
		
	publish("CONNECTING||Please Wait||Downloading screen chart from server...");
	
	language = Locale.getDefault().getLanguage();
	
	download_link = "http://www.chartsite.example/images/"+m_screen_chart_name;
		
	// The chart is saved under m_external_storage_dir with the same file name it has on the
	// server.
	m_screen_chart_path = m_external_storage_dir+File.separator+m_screen_chart_name;

	String response_str = download_file(download_link, m_screen_chart_path); 

	// download_file reports its result as "|"-separated fields. A first field of "FAIL" marks the
	// download as failed.
	String[] split_array = response_str.split("\\|");
	
	// Usage is counted whether or not the download succeeded.
	increment_usage(); 
		
	print_debug("chart path: "+m_screen_chart_path+", response_str: "+response_str+", download link: "+download_link);    
	    
	if (split_array[0].equals("FAIL")) {
	    error_flag = true;
	    error_title = "Failed!";
	    error_message = "Could not retrieve chart: "+download_link;
	}    

	if (error_flag) {
	    // Failure and success messages use the "type||title||message" layout that process expects.
	    publish("FAIL||"+error_title+"||"+error_message);
	} else {
	    publish("DONE||Done||Done!");
	}
 
        return true;
    }
 
    @Override
    protected void process(List<String> results) {
			
    	String msg_str = results.get(results.size() - 1);
			
    	String[] split_msgs = msg_str.split("\\|\\|");
			
    	if (split_msgs.length > 2) {
	    String msg_type = split_msgs[0];
	    String msg_title = split_msgs[1];
	    String msg_message = split_msgs[2];
		
	    if (msg_type.equals("CONNECTING")) {
	    	print_debug("Connecting (screen results) called: "+msg_message);
			
		show_spinner_dialog(msg_title, msg_message, "screen_chart");
	    } else
	    if (msg_type.equals("FAIL")) {
		close_spinner_dialog();
			
		JOptionPane.showMessageDialog(m_main_frame, msg_message);
	    } else
	    if (msg_type.equals("DONE")) {
		print_debug("Screen Chart downloaded DONE called");
		close_spinner_dialog();
			
		// m_current_screener must be set before this worker runs, because its title is read here.
		m_screen_chart_frame.loadFields(m_screen_symbol, m_current_screener.m_title, m_screen_chart_path);
		m_screen_chart_frame.setVisible(true);
	    }
       }
    }
}

}
