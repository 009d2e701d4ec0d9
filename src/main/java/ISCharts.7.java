import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class ISCharts {

    public class FilterInfo {
        public int m_combo_row_index = -1;
        public int m_op = 6;
        public String m_value = "";
        public String[] m_qualifiers = null;

        FilterInfo(int combo_row_index, int op, String value) {
            this.m_combo_row_index = combo_row_index;
            this.m_op = op;
            this.m_value = value;
        }

        public int getQualifierCount() {
            int qualifier_count = 0;
            if (m_qualifiers != null) {
                qualifier_count = m_qualifiers.length;
            }
            return qualifier_count;
        }

        public String getDescription() {
            String desc_str = "Invalid Filter!";
            CustomFilter filter = (CustomFilter) custom_screener_map.get(m_combo_row_index);
            if (filter != null) {
                desc_str = filter.m_title;
                if (filter.m_allowed_op >= 0 && m_op >= 0) {
                    desc_str = desc_str + " " + operator_strs[m_op] + " " + m_value;
                }
            }
            return desc_str;
        }
    }

    public static String m_external_storage_dir = "";

    public static boolean m_custom_batch_mode = true;

    public static ArrayList<FilterInfo> custom_filter_list = new ArrayList();
    public static ArrayList<StockInfo> stock_info_list = new ArrayList();
    public static TreeMap combined_qualifiers = new TreeMap();

    public static String m_license_type = "ischarts,DESKTOP,2.11";
    public static int m_toptrending_count = 50, m_usage_count = 0;
    public static MainFrame m_main_frame = new MainFrame(m_CTRL_FRAME_TITLE);

    ListQuoteWorker list_quote_worker = null;

    class ScreenDataWorker extends SwingWorker<Boolean, String> {
        public void initialize_custom_screen_for_date(String screen_date_str, boolean is_previous) {
            String scr_rel_path = screen_date_str + ".scr";
            String dat_rel_path = screen_date_str + ".dat";
            String zip_rel_path = screen_date_str + ".zip";
            String scr_fname = m_external_storage_dir + File.separator + scr_rel_path;
            String dat_fname = m_external_storage_dir + File.separator + dat_rel_path;
            String zip_fname = m_external_storage_dir + File.separator + zip_rel_path;
            boolean need_download = false, downloaded_ok = false;
            long current_time_millis = System.currentTimeMillis();
            long ELAPSE_TIME_LIMIT_MILLIS = 0;
            File scr_file = new File(scr_fname);
            File dat_file = new File(dat_fname);
            File zip_file = new File(zip_fname);
            if (m_force_refresh) {
                need_download = true;
                if (scr_file.isFile()) {
                    scr_file.delete();
                    System.out.println(scr_fname +" delete!");
                }
                if (dat_file.isFile()) {
                    dat_file.delete();
                    System.out.println(dat_fname +" delete!");
                }
                if (zip_file.isFile()) {
                    zip_file.delete();
                    System.out.println(zip_fname +" delete!");
                }
            } else {
                if (scr_file.isFile() && dat_file.isFile()) {
                    long elapsed = current_time_millis - scr_file.lastModified();
                } else {
                    if (zip_file.isFile()) {
                        long elapsed = current_time_millis - zip_file.lastModified();
                    } else {
                        need_download = true;
                    }
                }
            }
            if (m_force_refresh || need_download) {
                String lang = Locale.getDefault().getLanguage();
                String[] tokens;
                String response_str = get_http_response("http://data-server.example/get_data.php?did=desktop|" + m_computer_id + "&ver=" + m_license_type + "&op=screen_data&day=" + screen_date_str + "&a=" + m_activated_flags + "&lang=" + lang + "&uc=" + m_usage_count);
                increment_usage();
                if (response_str.length() > 0) {
                    response_str = response_str.substring(0, response_str.length() - 1);        //drop the trailing character
                }
                print_debug("screen_data (" + screen_date_str + ") response str: " + response_str);
                tokens = response_str.split("\\|");
                if (tokens.length >= 2) {
                    String op_str = tokens[0];
                    if (op_str.equals("SUCCESS")) {
                        int num_retry = 0;
                        print_debug("screen_data ("+screen_date_str+"): downloading...");
                        String data_url = "http://data-server.example/data/ischarts913/" + zip_rel_path;
                        response_str = download_file(data_url, zip_fname);
                        tokens = response_str.split("\\|");
                        if (tokens[0].equals("FAIL")) {
                        } else {        //success
                            downloaded_ok = true;
                        }

                    } else if (op_str.equals("FAIL")) {

                    }
                }
            }
            if (downloaded_ok || !(scr_file.isFile()) || !(dat_file.isFile())) {
                byte[] buffer = new byte[1024];
                try {
                    ZipInputStream zip_input_stream = new ZipInputStream(new FileInputStream(zip_fname));
                    ZipEntry ze = zip_input_stream.getNextEntry();
                    while (ze != null) {
                        String fileName = ze.getName();
                        if (!fileName.contains("..")) {     //skip entries that would land outside the storage folder
                            File newFile = new File(m_external_storage_dir + File.separator + fileName);
                            print_debug("file unzip : " + newFile.getAbsoluteFile());
                            new File(newFile.getParent()).mkdirs();
                            FileOutputStream fos = new FileOutputStream(newFile);
                            int len;
                            while ((len = zip_input_stream.read(buffer)) > 0) {
                                fos.write(buffer, 0, len);
                            }
                            fos.close();
                        }
                        ze = zip_input_stream.getNextEntry();
                    }
                    zip_input_stream.closeEntry();
                    zip_input_stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            scr_file = new File(scr_fname);
            dat_file = new File(dat_fname);

            if (scr_file.isFile() && !is_previous) {
                print_debug("screen_data debug: loading screen file");
                load_screen_cache(scr_file);
            }
            m_force_refresh = false;
            if (dat_file.isFile()) {
                if (is_previous) {
                    print_debug("screen_data debug: loading previous day data file");
                    load_data_cache(dat_file, true);
                } else {
                    print_debug("screen_data debug: loading data file");
                    load_data_cache(dat_file, false);
                }
            }
        }

        @Override
        protected Boolean doInBackground() throws Exception {
            String[] date_list;
            String status_title = "CONNECTING", status_message = "Please Wait", fail_msg = "FAIL||Failed!||Could not retrieve screen data!";
            boolean fail = false;
            int selected_index;
            publish(status_title + "||" + status_message + "||" + "Initializing custom screener..." + "\n" + "The first run of a new date can take a while.");
            //initialize screening data and get previous day's ohlcv data
            selected_index = screen_date_combo.getSelectedIndex();
            date_list = m_screen_dates_str.split(",");
            if (selected_index >= 0 && date_list.length > selected_index) {        //index valid?
                initialize_custom_screen_for_date(date_list[selected_index], false);
                if (date_list.length > (selected_index + 1)) {      //next entry valid?
                    initialize_custom_screen_for_date(date_list[selected_index + 1], true);
                }
            } else {
                fail = true;
                fail_msg = "FAIL||Failed!||No screen data available for date index: " + selected_index + "!";
            }

            if (fail) {
                publish(fail_msg);
            } else {
                publish("DONE||Done||Done!");
            }
            return true;
        }

        @Override
        protected void process(List<String> list) {
            String[] tokens;
            String op_str = "", title_str = "", message_str = "";
            int count = list.size();
            tokens = list.get(count - 1).split("\\|\\|");
            if (tokens.length > 2) {
                op_str = tokens[0];
                title_str = tokens[1];
                message_str = tokens[2];
                if (op_str.equals("CONNECTING")) {
                    print_debug("Connecting (screen results) called: " + message_str);
                    show_spinner_dialog(title_str, message_str, "screen_data");
                } else if (op_str.equals("FAIL")) {
                    close_spinner_dialog();
                    JOptionPane.showMessageDialog(m_main_frame, message_str);
                } else if (op_str.equals("WARNING")) {
                    JOptionPane.showMessageDialog(m_main_frame, message_str);
                } else if (op_str.equals("FORCE_UPDATE")) {
                    close_spinner_dialog();
                    open_update_page(message_str);
                } else if (op_str.equals("FORCE_PAY")) {
                    close_spinner_dialog();
                    open_payment_page(message_str);
                } else if (op_str.equals("DONE")) {
                    print_debug("Screen Data DONE called");
                    close_spinner_dialog();
                    //run filters in the list
                    m_current_filters = new FilterInfo[custom_filter_list.size()];
                    custom_filter_list.toArray(m_current_filters);
                    print_debug("Screen Data DONE called. filter list size:"+custom_filter_list.size());
                    m_custom_batch_mode = true;
                    run_filter_worker = new RunFilterWorker();
                    run_filter_worker.execute();

                }
            }
        }

    }
    public ScreenDataWorker screen_data_worker = null;

    class RunFilterWorker extends SwingWorker<Boolean, String> {
        @Override
        protected Boolean doInBackground() throws Exception {
            String message_str = "Processing filter...";
            String title_str = "Please Wait", op_str = "RUN_FILTER";
            publish(op_str+"||"+title_str+"||"+message_str);
            if (m_current_filters != null) {
                for (int i = 0; i < m_current_filters.length; i++) {
                    run_filter(m_current_filters[i], i);
                }
            }
            publish("DONE||Done||Done!");
            return true;
        }

        @Override
        protected void process(List<String> list) {
            String[] tokens;
            String op_str = "", title_str = "", message_str = "";
            int count = list.size();
            tokens = list.get(count - 1).split("\\|\\|");
            if (tokens.length > 2) {
                op_str = tokens[0];
                title_str = tokens[1];
                message_str = tokens[2];
                if(op_str.equals("RUN_FILTER"))
                {
                    show_spinner_dialog(title_str, message_str, "run_filter");
                }else if(op_str.equals("FAIL")){
                    close_spinner_dialog();
                    JOptionPane.showMessageDialog(m_main_frame, message_str);
                }else if(op_str.equals("WARNING")){
                    JOptionPane.showMessageDialog(m_main_frame, message_str);
                }else if(op_str.equals("FORCE_UPDATE")){
                    close_spinner_dialog();
                    open_update_page(message_str);
                }else if(op_str.equals("FORCE_PAY")){
                    close_spinner_dialog();
                    open_payment_page(message_str);
                }else if (op_str.equals("DONE")) {
                    print_debug("Run Filter DONE called");
                    close_spinner_dialog();
                    update_custom_screener_table();
                }
            }
        }
    }
    public RunFilterWorker run_filter_worker = null;

    public static String m_screen_dates_str = "";
    private JComboBox screen_date_combo = new JComboBox();
    public static boolean m_force_refresh = false;
    public static int m_activated_flags = m_default_activated_flags;
    public static boolean m_debug_on = false;
    public static String m_computer_id = "";
    public static FilterInfo[] m_current_filters = null;

    class CombineFiltersWorker extends SwingWorker<Boolean, String>
    {
        @Override
        protected Boolean doInBackground() throws Exception {
            String message_str = "Processing filter...";
            String title_str = "Please Wait", op_str = "COMBINE_FILTERS";
            publish(op_str+"||"+title_str+"||"+message_str);
            combined_qualifiers.clear();
            int run_count = 0;
            for(FilterInfo info : custom_filter_list)
            {
                run_count++;
                if(run_count==1)
                {
                    if(info.m_qualifiers!=null)
                        for(int i=0;i<info.m_qualifiers.length;i++)
                        {
                            String symbol = info.m_qualifiers[i];
                            String filter_indices_str = "" + info.m_combo_row_index;
                            combined_qualifiers.put(symbol, filter_indices_str);
                        }
                }else {
                    TreeMap prev_set = new TreeMap(combined_qualifiers);
                    combined_qualifiers.clear();
                    if (info.m_qualifiers != null) {
                        for (int i = 0; i < info.m_qualifiers.length; i++) {
                            String new_symbol = info.m_qualifiers[i];
                            String prev_fid_str = (String) prev_set.get(new_symbol);
                            if (prev_fid_str != null) {     //symbol repeated, carry over
                                String filter_indices_str = prev_fid_str + "," + info.m_combo_row_index;
                                combined_qualifiers.put(new_symbol, filter_indices_str);
                            }
                        }

                    }
                }
            }
            publish("DONE||Done||Done!");
            return true;
        }

        @Override
        protected void process(List<String> list) {
            String[] tokens;
            String op_str = "", title_str = "", message_str = "";
            int count = list.size();
            tokens = list.get(count - 1).split("\\|\\|");
            if (tokens.length > 2) {
                op_str = tokens[0];
                title_str = tokens[1];
                message_str = tokens[2];
                if(op_str.equals("COMBINE_FILTERS"))
                {
                    show_spinner_dialog(title_str, message_str, "combine_filters");
                }else if(op_str.equals("FAIL")){
                    close_spinner_dialog();
                    JOptionPane.showMessageDialog(m_main_frame, message_str);
                }else if(op_str.equals("WARNING")){
                    JOptionPane.showMessageDialog(m_main_frame, message_str);
                }else if(op_str.equals("FORCE_UPDATE")){
                    close_spinner_dialog();
                    open_update_page(message_str);
                }else if(op_str.equals("FORCE_PAY")){
                    close_spinner_dialog();
                    open_payment_page(message_str);
                }else if (op_str.equals("DONE")) {
                    print_debug("Combine Filters DONE called");
                    close_spinner_dialog();
                    update_custom_screener_table();
                }
            }
        }
    }
    public CombineFiltersWorker combine_filters_worker = null;


    class RetrieveTopTrendingWorker extends SwingWorker<Boolean, String> {
        public int m_type = 0;

        RetrieveTopTrendingWorker(int type) {
            m_type = type;
        }

        @Override
        protected Boolean doInBackground() throws Exception {
            String data_url, local_file;
            String status_title = "TOPTRENDING", status_message = "Please Wait", fail_msg = "FAIL||Failed!||Could not retrieve top trending data!";
            boolean fail = false;
            publish(status_title + "||" + status_message + "||" + "Getting Top Trending Stocks...");
            print_debug("IN_PROGRESS||Please wait||Retrieving top trending from server...");
            increment_usage();
            data_url = "http://data-server.example/binary_data/historical_map.dat";
            local_file = m_external_storage_dir + File.separator + "top_trending.dat";
            String[] tokens = download_file(data_url, local_file).split("\\|");
            if (tokens[0].equals("FAIL")) {
                String header = "Failed to get valid response from Stockmark server!";
                if (tokens.length > 1) {
                    header = tokens[1];
                }
                fail_msg = "FAIL||Failed!||" + header;
            }
            if (fail) {
                publish(fail_msg);
            } else {
                publish("DONE_TOPTRENDING" + "||Done||Done!");
            }
            return true;
        }

        @Override
        protected void process(List<String> list) {
            String[] tokens;
            String op_str = "", title_str = "", message_str = "";
            int count = list.size();
            tokens = list.get(count - 1).split("\\|\\|");
            if (tokens.length > 2) {
                op_str = tokens[0];
                title_str = tokens[1];
                message_str = tokens[2];
                if (op_str.equals("TOPTRENDING")) {
                    show_spinner_dialog(title_str, message_str, "top_trending");
                } else if (op_str.equals("IN_PROGRESS")) {
                    update_spinner_dialog(title_str, message_str, "top_trending");
                } else if (op_str.equals("FAIL")) {
                    close_spinner_dialog();
                    JOptionPane.showMessageDialog(m_main_frame, message_str);
                } else if (op_str.equals("DONE_TOPTRENDING")) {
                    print_debug("DONE_TOPTRENDING called: ");
                    close_spinner_dialog();
                    String[] tokens1;
                    if (stock_info_list.size() == 0) {    //only add if empty, add based on type
                        int num_count = 0;
                        //load symbols from file
                        String dat_filename = m_external_storage_dir + File.separator + "top_trending.dat";
                        File top_t_file;
                        BufferedReader br = null;
                        try {
                            top_t_file = new File(dat_filename);
                            br = new BufferedReader(new FileReader(top_t_file));
                            StockInfo new_info = null;
                            String line_in;
                            while ((line_in = br.readLine()) != null) {
                                tokens1 = line_in.split("\\|\\|");
                                if (tokens1.length < 2) {
                                    continue;
                                }
                                String new_symbol = tokens1[0];
                                int count_in = Integer.parseInt(tokens1[1]);
                                if (is_US_symbol(new_symbol) && num_count <= m_toptrending_count) {
                                    if ((m_type == 0 && count_in < 1000) || (m_type == 1 && count_in >= 1000)) {
                                        add_new_info(new_symbol, "");
                                        num_count++;
                                    }
                                    if (num_count > m_toptrending_count) {
                                        break;      //stop once the count limit is passed
                                    }
                                }
                            }
                            br.close();
                            br = null;
                        } catch (Exception e) {
                            if (m_debug_on) {
                                JOptionPane.showMessageDialog(m_main_frame, "File loading error (load sentiment: " + dat_filename + "); " + e);
                            }
                        }
                    }//done adding them
                    m_force_refresh = false;
                    //query quotes
                    list_quote_worker = new ListQuoteWorker();
                    list_quote_worker.execute();
                } else if (op_str.equals("FORCE_UPDATE")) {
                    close_spinner_dialog();
                    open_update_page(message_str);
                } else if (op_str.equals("FORCE_PAY")) {
                    close_spinner_dialog();
                    open_payment_page(message_str);
                }
            }
        }
    }
}
