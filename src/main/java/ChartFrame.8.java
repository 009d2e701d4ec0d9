import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class ChartFrame extends JFrame {
    public boolean m_turn_online = false;
    static boolean m_chart_work_done = false;
    public static ISCharts.StockInfo m_stock_info = null;

    public ArrayList<QLineData> m_trendlines = new ArrayList<>();


    StreamingWorker streaming_worker = null;
    
    ChartWorker chart_worker = null;
    class ChartWorker extends SwingWorker<Boolean, String>{

        @Override
        protected Boolean doInBackground() throws Exception {

            return true;
        }

        @Override
        protected void process(List<String> list){
            String token, title, message;
            String s = list.get(list.size()-1);
            String s_arr[] = s.split("\\|\\|");
            ISCharts ob = ISCharts.getInstance();

            if(s_arr.length > 2){
                token = s_arr[0];
                title = s_arr[1];
                message = s_arr[2];

                if(token.equals("UPDATING_CHART")){
                    print_debug("UPDATING_CHART called");
                    show_spinner_dialog(title, message, "chart");
                }
                else if(token.equals("IN_PROGRESS")){
                    print_debug("Updating spinner: " + message + ", " + m_chart_work_done);
                    update_spinner_dialog2(title, message, "chart");
                }
                else if(token.equals("FAIL")){

                    close_spinner_dialog();
                    if(m_turn_online){
                        String options[] = {"Yes", "No"};
                        int userOption = JOptionPane.showOptionDialog(ChartFrame.this, message, "I",
                                JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);

                        if(userOption == JOptionPane.YES_OPTION){
                            ISCharts.clear_flag(2);
                            update_toolbar();
                            ISCharts.m_force_refresh = false;
                            chart_worker = new ChartWorker();
                            chart_worker.execute();
                        }
                    }
                    else{
                        JOptionPane.showMessageDialog(ChartFrame.this, message);
                    }
                    
                    repaint();
                }
                else if(token.equals("DONE_SAVE_TRENDLINES")){
                    print_debug("DONE_SAVE_TRENDLINES called!");
                    
                    if(m_trendlines != null)
                        m_trendlines.clear();
                    
                    QLinesContainer.reset("DONE_SAVE_TRENDLINES");
                }
                else if(token.equals("FORCE_PAY")){
                    close_spinner_dialog();
                    ob.open_payment_page(message);
                }
                else if(token.equals("FORCE_UPDATE")){
                    close_spinner_dialog();
                    ob.open_update_page(message);
                }
                else if(token.equals("DONE")){
                    
                    print_debug("chart DONE called");
                    close_spinner_dialog();

                    
                    if(ISCharts.m_app_id == 1 && ISCharts.test_flag(65536) &&
                    		ob.is_intraday_chart() == false && ISCharts.m_activated_flags >= 2 && m_trendlines.size() == 0) { 
                    	
                    	if(ISCharts.test_flag(65536))
                            ob.increment_autogen_count();

                        generate_worker = new GenerateWorker();
                        generate_worker.execute();
                    }
                    else{
                        init();
                        repaint();

                        ob.m_lab_frame.refresh_counts();
                    }

                    System.out.println("server flags: " + ISCharts.m_server_flags);

                    if(ob.is_intraday_chart() && ob.allow_IEX_data() && ISCharts.test_server_flag(8)){
                        streaming_worker = new StreamingWorker();
                        streaming_worker.execute();
                    }
                    else if(streaming_worker != null){
                        stop_streaming();
                    }
                }
            }
        }
    }

    GenerateWorker generate_worker = null;
    class GenerateWorker extends SwingWorker<Boolean, String>{

        @Override
        protected Boolean doInBackground() throws Exception {

            publish("GENERATING_TRENDLINES||Please Wait||Generating trendlines...");

            boolean has_error = false;
            String error_msg = "Could not generate trendlines!";
            String return_val = "";

            print_debug("Generating lines...");
            m_chart_work_done = true;
            ISCharts ob = ISCharts.getInstance();
            ob.increment_usage();

            if(ob.is_intraday_chart()){
                ob.check_in("generate_trendlines");
                QDataContainer.s_working_list = QDataContainer.s_intraday_list;
                QLinesContainer.generate_lines(QDataContainer.s_working_list.length - 1);
            }
            else {
                QDataContainer.s_working_list = QDataContainer.s_price_list;

                String symbol = m_stock_info.m_symbol.replaceAll("\\.", "--");
                symbol = symbol.toLowerCase();
                if(symbol.equals("usdusd")){
                    symbol = "uup";
                    m_stock_info.m_symbol = "uup";
                }

                if(symbol.equals("banknifty--ns"))
                    symbol = "^nsebank";

                String language = Locale.getDefault().getLanguage();
                String url = "http://www.chartserver.example/get_data.php?ver="+ ISCharts.m_license_type +
                        "&did=desktop"+"|" + ISCharts.m_computer_id +
                        "&op=trendlines&s=" + symbol +
                        "&a=" + ISCharts.m_activated_flags +
                        "&lang=" + language +
                        "&uc=" + ISCharts.m_usage_count;

                String reply = ob.get_http_response(url);
                String token = "";
                String local_path = "";

                //Drop the trailing character of the reply
                if (reply.length() > 0)
                    reply = reply.substring(0, reply.length() - 1);

                String[] reply_ptr = reply.split("\\|");
                if (reply_ptr.length > 2) {
                    if (reply_ptr[0].equals("SUCCESS")) {
                        String filename = reply_ptr[1];

                        ISCharts.m_activated_flags = Integer.parseInt(reply_ptr[2]);

                        local_path = ISCharts.m_public_storage_dir + File.separator + "temp.ovl";
                        String data_url = "http://www.chartserver.example/binary_data/realtime/" + filename;

                        //Download trendlines data
                        String d = ob.download_file(data_url, local_path);

                        String[] ptr = d.split("\\|");
                        if (ptr[0].equals("FAIL")) {
                            has_error = true;
                            error_msg = "Failed to download trendlines data from the server!\nPlease make sure you have internet connection.";
                            return_val = "FAIL||Failed!||" + error_msg;
                        }
                    } else if (reply_ptr[0].equals("FAIL")) {

                        has_error = true;

                        if (reply_ptr.length > 1) {
                            //Read error message from server
                            error_msg = reply_ptr[1];
                        } else {
                            error_msg = "Failed to get valid response from ChartServer server!";
                        }

                        if (reply_ptr.length > 2) {
                            ISCharts.m_activated_flags = Integer.parseInt(reply_ptr[2]);
                        }

                        return_val = "FAIL||Failed!||" + error_msg;
                    } else {
                        has_error = true;
                        return_val = ob.worker_handle_checkin(reply);
                    }
                } else {
                    has_error = true;
                    error_msg = "Failed to get valid response from server!\n Please make sure you have internet connection.";
                    return_val = "FAIL||Failed!||" + error_msg;
                }

                if (local_path.length() > 0) {
                    File file = new File(local_path);
                    if (file.exists()) {
                        QLinesContainer.read_file(file);
                    }
                }
            }

            if(has_error == false)
                publish("DONE_TRENDLINES||Done||Done!");
            else {
                if(return_val.length() > 0)
                    publish(return_val);
                else
                    publish("FAIL||Fail message||" + error_msg);
            }

            return true;
        }

        @Override
        protected void process(List<String> list){
            String token, title, message;
            String s = list.get(list.size()-1);
            String s_arr[] = s.split("\\|\\|");
            ISCharts ob = ISCharts.getInstance();

            if(s_arr.length > 2){
                token = s_arr[0];
                title = s_arr[1];
                message = s_arr[2];

                if(token.equals("GENERATING_TRENDLINES")){
                    print_debug("GENERATING_TRENDLINES called");
                    show_spinner_dialog(title, message, "chart");
                }
                else if(token.equals("IN_PROGRESS")){
                    print_debug("In progress: " + message + ", " + m_chart_work_done);
                    update_spinner_dialog2(title, message, "chart");
                }
                else if(token.equals("FAIL")){
                    close_spinner_dialog();
                    JOptionPane.showMessageDialog(ChartFrame.this, message);
                }
                else if(token.equals("FORCE_PAY")){
                    close_spinner_dialog();
                    ob.open_payment_page(message);
                }
                else if(token.equals("DONE_TRENDLINES")){
                    print_debug("trendlines generation DONE called");
                    close_spinner_dialog();
                    init();
                    repaint();
                }
            }
        }
    }

    ScanCandlestickWorker scan_candlestick_worker = null;
    class ScanCandlestickWorker extends SwingWorker<Boolean, String>{

        @Override
        protected Boolean doInBackground() throws Exception {

            publish("SCANNING_CANDLESTICK_PATTERNS||Please Wait||Scanning candlesticks...");

            String return_val = "";
            boolean has_error = false;
            String error_msg = "Could not complete scanning!";
            int match_count = 0;

            print_debug("Scanning Candlesticks...");

            match_count = scan_candlestick_pattern();

            if(has_error == false) {
                if(match_count == 0)
                    publish("FAIL||None found!||No pattern match was found in the given duration!");
                else
                    publish("DONE_SCANNING||Done||Number of matches: " + match_count + "\nUse < and > button to navigate results.");
            }
            else {
                if(return_val.length() > 0)
                    publish(return_val);
                else
                    publish("FAIL||Fail message||" + error_msg);
            }

            return true;
        }

        @Override
        protected void process(List<String> list){
            String token, title, message;
            String s = list.get(list.size()-1);
            String s_arr[] = s.split("\\|\\|");
            ISCharts ob = ISCharts.getInstance();

            if(s_arr.length > 2){
                token = s_arr[0];
                title = s_arr[1];
                message = s_arr[2];

                if(token.equals("SCANNING_CANDLESTICK_PATTERNS")){
                    print_debug("SCANNING_CANDLESTICK_PATTERNS called");
                    show_spinner_dialog(title, message, "scan_candlesticks");
                }
                else if(token.equals("FAIL")){
                    close_spinner_dialog();
                    JOptionPane.showMessageDialog(ChartFrame.this, message);
                }
                else if(token.equals("DONE_SCANNING")){
                    print_debug("Scan Candlesticks DONE called");
                    close_spinner_dialog();
                    JOptionPane.showMessageDialog(ChartFrame.this, message);
                    init();

                    if(QLinesContainer.m_selected_highlight_object != null)
                        zoom_chart(QLinesContainer.m_selected_highlight_object.get_mid_x());

                    repaint();
                }
            }
        }
    }
}
