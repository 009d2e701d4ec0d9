import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class ChartFrame extends JFrame
{
	public static ISCharts.StockInfo m_stock_info = null;
	
	/**
	 * Reads a server-sent event stream for m_stock_info's symbol and publishes
	 * "type||channel||message" notices to the GUI thread; m_stock_info must be set before
	 * execution.
	 */
	class StreamingWorker extends SwingWorker<Boolean, String> {
	
		HttpURLConnection m_url_conn = null;
		String m_response_str = "";
		
		@Override
	    protected Boolean doInBackground() throws Exception {
			// Message format: notif-type||notif-channel||notif-message
			publish("STREAMING_QUOTES||<NONE>||Streaming Quote...");
			
			long start_time_ms = System.currentTimeMillis();
			String sym_fy = "";
			
    		String error_msg = "";
    		
    		ISCharts ic = ISCharts.getInstance();    		
    		try {
    			String token = ic.decode_string( ic.m_IEX_encoded_str1);
				sym_fy = ic.IEX_fy(m_stock_info.m_symbol);				
				URL google = new URL("https://cloud-sse.iexapis.com/stable/stocksUSNoUTP1Second?symbols=" + sym_fy + "&token=" + token);
    		
	    		try {
	    	        m_url_conn = (HttpURLConnection) google.openConnection();
	    	        // 30*60*1000 = 1,800,000 ms, matching the loop's wall-clock limit.
	    	        m_url_conn.setReadTimeout(30*60*1000); // 30 min
	    	        
			        try {
			        	BufferedReader in = new BufferedReader(
		    	                new InputStreamReader(m_url_conn.getInputStream()));
			        	String inputLine = "";
	
			            while ((inputLine = in.readLine()) != null) {
			            	long time_diff = System.currentTimeMillis() - start_time_ms;
			            	// Cancellation and the 30-minute limit are checked only when a line
			            	// arrives, so a silent stream holds the worker until the read timeout
			            	// fires.
			            	if (this.isCancelled() || time_diff > (30 * 60 * 1000) ) {
			            		System.out.println("loop breakout, time_diff: " + time_diff);
			            		break;
			            	}
			            	System.out.println("inputline: " + inputLine + ", time_diff: " + time_diff);
			            	// An empty line ends one streamed event
			            	if (inputLine.isEmpty() ) {
			            		publish("QUOTE_UPDATED||<NONE>||Streaming Quote...");
			            	}
			            	else {
			            		// Data lines collect here until the blank line that ends the
			            		// event.
			            		m_response_str = m_response_str + inputLine + "\n";
			            	}
			            }
			            System.out.println("Connection closed! ");
			            in.close();   
			            m_url_conn.disconnect();
			        }		        
			        catch (Exception e) {
			        	error_msg = "error1: " + e;
			        }
	    		} 
	    		catch (Exception e) {
	    			error_msg = "error2: " + e;
	    		}
			} catch (Exception e) {
	    		error_msg = "Invalid URL!\nPlease make sure URL entered is correct.\n\n" +  e.getMessage();
			}
    		
    		if (error_msg.length() > 0) {
    			
    		}
    		
	        return true;
		}
		
	    @Override
	    protected void process(List<String> chunks) { // process in the GUI thread
	    	String temp_str = ""; 
	    	String[] strArray = null;
	    	String notif_type = "";
	    	String notif_channel = "";
	    	String notif_msg = "";
	    	boolean gui_output = false;
	    	
	    	// Only process the last message from the list, which are the latest
	    	temp_str = chunks.get(chunks.size()-1); 
			// split takes a regex, so the pipes are escaped: "A||B||C" gives three fields.
			strArray = temp_str.split("\\|\\|");
			// Messages with fewer than three fields are ignored, leaving gui_output false.
			if (strArray.length >2) {				
				notif_type = strArray[0];
				notif_channel = strArray[1];
				notif_msg = strArray[2];
				
				if (notif_type.equals("QUOTE_UPDATED")) {
					gui_output = true;
				}
				else if (notif_type.equals("FAIL")) {
					print_debug("FAIL called");
					gui_output = false;
					JOptionPane.showMessageDialog(ChartFrame.this, notif_msg);					
				}
				else if (notif_type.equals("TIMEOUT")) {
					print_debug("TIMEOUT called");
					gui_output = false;
				}
			}
			
			if (gui_output == true) {
				update_streaming_popup(m_response_str);
				m_response_str = "";
			}
	    }
	}
	

	StreamingWorker streaming_worker = null;
}
