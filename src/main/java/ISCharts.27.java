import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ISCharts {
  
  /**
   * ******************* Nested classes *****************
   **/
  public class ScanInfo {
    public String m_symbol = "";
    public int m_tick_duration = 1;
    public int m_criteria = 0;
    public int m_alert = 0;
    
    ScanInfo(String symbol, int duration, int criteria) {
      m_symbol = symbol.toUpperCase();
      m_tick_duration = duration;
      m_criteria = criteria;
    }
  }
  
  public class FilterInfo {
    public int m_combo_row_index = -1;
    public int m_op = 6;
    public String m_value = "";
    public String[] m_qualifiers = null;
    
    FilterInfo(int combo_row_index, int op, String value) {
      m_combo_row_index = combo_row_index;
      m_op = op;
      m_value = value;
    }
    
    public int getQualifierCount() {
      int rval = 0;
      if (m_qualifiers != null) {
        rval = m_qualifiers.length;
      }
      return rval;
    }
    
    public String getDescription() {
      String rval = "Invalid Filter!";
      CustomFilter custom_filter =
          (CustomFilter) ISCharts.custom_screener_map.get(m_combo_row_index);
      if (custom_filter != null) {
        rval = custom_filter.m_title;
        if (custom_filter.m_allowed_op >= 0 && m_op >= 0) {
          rval += " " + operator_strs[m_op] + " " + m_value;
        }
      }
      return rval;
    }
  }
  
  public class CustomFilter {
    public String m_title = "";
    public int m_id = -1;
    public int m_data_column = -1;
    public int m_allowed_op = -1;
    public int m_default_op = 6;
    public String m_default_value = "N/A";
    public boolean m_require_prev = false;
    
    CustomFilter(String title, int id, int column, int allowed_op, int default_op,
        String default_val, boolean require_prev) {
      m_title = title;
      m_id = id;
      m_data_column = column;
      m_allowed_op = allowed_op;
      m_require_prev = require_prev;
      m_default_op = default_op;
      m_default_value = default_val;
    }
  }
  
  // per-strategy summary loaded from the IRL data file
  public class IRLSummaryInfo {
    public int best_hold_durations[] = null;
    public float profit_factor_array[] = null;
    public float avg_return_array[] = null;
    public int win_count[] = null;
    public int lose_count[] = null;
    
    IRLSummaryInfo() {
      best_hold_durations = new int[strategy_names.length];
      profit_factor_array = new float[strategy_names.length];
      avg_return_array = new float[strategy_names.length];
      win_count = new int[strategy_names.length];
      lose_count = new int[strategy_names.length];
    }
  }
  
  // for loading server summary
  public static TreeMap irl_summary_map = new TreeMap<>();
  
  // for encode and decode related flags
  private static String s_encoder_str = "zinsygrahkj";
  
  public static ArrayList<FilterInfo> custom_filter_list = new ArrayList<FilterInfo>();
  
  public static TreeMap sentiment_map = new TreeMap<>();
  
  public static TreeMap force_update_map = new TreeMap<>();
  
  public static TreeMap custom_screener_map = new TreeMap<>();
  
  public static TreeMap combined_qualifiers = new TreeMap<>();
  
  public static TreeMap scan_map = new TreeMap<>();
  public static ArrayList<String> m_current_scan_set = null;
  public static int m_current_scan_index = -1;
  
  public static String m_external_storage_dir = "";
  
  public void open_custom_screen(int index) {
    boolean sentiment_flag = false;
    print_debug("openning custom screen: " + index);
    if (index < 0) {
      m_selected_custom_screener_title = "Combined custom qualifiers";
      // generate qualifier array from map
      m_selected_custom_screener_qualifiers = new String[combined_qualifiers.size()];
      Set set = combined_qualifiers.keySet();
      Iterator iter = set.iterator();
      int i = 0;
      while (iter.hasNext()) {
        String sym = (String) (iter.next());
        m_selected_custom_screener_qualifiers[i++] = sym;
      }
      sentiment_flag = (m_app_id == 2);
    } else {
      FilterInfo finfo = custom_filter_list.get(index);
      CustomFilter cfil = (CustomFilter) custom_screener_map.get(finfo.m_combo_row_index);
      if (cfil != null) {
        sentiment_flag = false;
        m_selected_custom_screener_title = finfo.getDescription();
        m_selected_custom_screener_qualifiers = finfo.m_qualifiers;
      }
    }
    
    m_screen_results_frame.m_sentiment_mode = sentiment_flag;
    m_screen_results_frame.m_custom_mode = true;
    
    m_screen_results_frame.setVisible(true);
  }
  
  public static String encode_flag(String input) {
    String rval = "z";
    int ival = 0;
    try {
      ival = Integer.parseInt(input);
    } catch (Exception ignore) {
    }
    
    if (ival < 0) {
      rval = "j";
    } else {
      if (ival >= 0 && ival < 10) {
        rval = "" + s_encoder_str.charAt(ival);
      } else if (ival >= 10 && ival < 100) {
        int base10 = ival / 10;
        rval = "" + s_encoder_str.charAt(base10) + s_encoder_str.charAt(ival - base10 * 10);
      } else if (ival >= 100 && ival < 1000) {
        int base100 = ival / 100;
        int base10 = (ival - base100 * 100) / 10;
        rval = "" + s_encoder_str.charAt(base100) + s_encoder_str.charAt(base10)
            + s_encoder_str.charAt(ival - base100 * 100 - base10 * 10);
      }
    }
    return rval;
  }
  
  public static String decode_flag(String input) {
    String rval = "";
    
    for (int i = 0; i < input.length(); i++) {
      char ch = input.charAt(i);
      int index = 0;
      boolean found = false;
      
      while (index < s_encoder_str.length() && found == false) {
        if (ch == s_encoder_str.charAt(index)) {
          if (index == 10) {
            rval = "-1";
          } else {
            rval += index;
          }
          found = true;
        }
        index++;
      }
      
      if (found == false) {
        rval = "-1";
        break;
      }
    }
    return rval;
  }
  
  public void save_scan_file() {
    save_scan_file(new java.io.File(m_external_storage_dir, m_scan_fname));
  }
  
  public boolean save_scan_file(File scan_file) {
    boolean rval = false;
    try {
      String output_content = "";
      Set scan_list_set = scan_map.keySet();
      for (Object s : scan_list_set) {
        ScanInfo sinfo = (ScanInfo) scan_map.get(s);
        String str = s + "||" + sinfo.m_tick_duration + "||" + sinfo.m_criteria + "||0||0||"
            + sinfo.m_alert + "||0\n";
        output_content += str;
      }
      
      BufferedWriter fw = new BufferedWriter(new FileWriter(scan_file));
      fw.write(output_content);
      fw.close();
      rval = true;
    } catch (Exception ignore) {
    }
    
    return rval;
  }
  
  public void save_force_update_file() {
    save_force_update_file(new java.io.File(m_external_storage_dir, m_force_update_fname));
  }
  
  public boolean save_force_update_file(File force_update_file) {
    boolean rval = false;
    try {
      long current_time = System.currentTimeMillis();
      String output_content = "";
      Set scan_list_set = ISCharts.force_update_map.keySet();
      for (Object s : scan_list_set) {
        long tval = (Long) ISCharts.force_update_map.get(s);
        if (current_time - tval < ISCharts.s_force_update_threshold) {
          String str = s + "||" + tval + "\n";
          output_content += str;
        }
      }
      
      BufferedWriter fw = new BufferedWriter(new FileWriter(force_update_file));
      fw.write(output_content);
      fw.close();
      rval = true;
    } catch (Exception ignore) {
      
    }
    return rval;
  }
  
  public ScanInfo add_scan_info(String symbol, int tick_duration, int criteria) {
    ScanInfo sinfo = new ScanInfo(symbol, tick_duration, criteria);
    scan_map.put(symbol, sinfo);
    return sinfo;
  }
  
  public int load_irl_summary(boolean b_force) {
    int rval = 0;
    
    File summary_file = new File(s_irl_summary_path);
    if (irl_summary_map.size() != 0 && b_force == false) {
      rval = 1;
    } else {
      // check time stamp and refresh when needed
      long delta = 0;
      long file_stamp = 0;
      if (summary_file.isFile()) {
        file_stamp = summary_file.lastModified();
      }
      
      delta = System.currentTimeMillis() - file_stamp;
      // roughly 10 days old
      if (delta > 889032704L) {
        download_file("http://www.stockview.example/data/irl.dat", s_irl_summary_path);
        // new data downloaded
      } else if (delta < 24 * 60 * 60 * 1000L) {
        rval = 2;
      }
    }
    
    summary_file = new File(s_irl_summary_path);
    
    // load into memory
    if (rval != 1 && summary_file.isFile()) {
      LittleEndianDataInputStream data_in = null;
      try {
        data_in = new LittleEndianDataInputStream(new BufferedInputStream(new FileInputStream(
            summary_file)));
        
        String sym = "";
        while (data_in.available() > 0) {
          int length = data_in.readByte();
          byte[] byte_ary = new byte[length];
          data_in.readFully(byte_ary);
          sym = new String(byte_ary);
          
          IRLSummaryInfo summary_info = new IRLSummaryInfo();
          for (int i = 0; i < strategy_names.length; i++) {
            int a1 = data_in.readByte();
            summary_info.best_hold_durations[i] = a1;
            summary_info.profit_factor_array[i] = data_in.readFloat();
            summary_info.avg_return_array[i] = data_in.readFloat();
            byte b1 = data_in.readByte();
            summary_info.win_count[i] = b1;
            b1 = data_in.readByte();
            summary_info.lose_count[i] = b1;
          }
          sym = sym.replaceAll("--", "\\.");
          sym = sym.toLowerCase();
          irl_summary_map.put(sym, summary_info);
        }
        
        if (rval != 2) {
          rval = 1;
        }
        
      } catch (Exception e) {
        System.out.println("Cannot read binary file " + summary_file.getName()
            + "\nError: " + e);
      } finally {
        try {
          if (data_in != null) {
            data_in.close();
          }
        } catch (IOException io_e) {
          io_e.printStackTrace();
        }
      }
    } // end of reading into memory
    
    return rval;
  }
  
  public boolean load_scan_file(File scan_file) {
    boolean rval = false;
    try {
      BufferedReader in_file = new BufferedReader(new FileReader(scan_file));
      String input_str = null;
      String tokens[] = null;
      
      // clear currently loaded scan flags
      scan_map.clear();
      
      tokens = null;
      while ((input_str = in_file.readLine()) != null) {
        tokens = input_str.split("\\|\\|");
        if (tokens.length > 2) {
          String symbol = tokens[0].toUpperCase();
          int dur = Integer.parseInt(tokens[1]);
          int criteria = Integer.parseInt(tokens[2]);
          ScanInfo sinfo = new ScanInfo(symbol, dur, criteria);
          
          if (tokens.length > 4) {
            double fval = Double.parseDouble(tokens[2]);
            fval = Double.parseDouble(tokens[3]);
          }
          
          if (tokens.length > 6) {
            try {
              int alert_val = Integer.parseInt(tokens[5]);
              sinfo.m_alert = alert_val;
            } catch (Exception ignore) {
            }
          }
          
          scan_map.put(symbol, sinfo);
        }
      }
      
      in_file.close();
      rval = true;
    } catch (Exception ignore) {
      
    }
    
    return rval;
  }
  
  public boolean update_force_update_map(String symbol, long time) {
    boolean rval = false;
    if (force_update_map.put(symbol, time) != null) {
      rval = true;
    }
    return rval;
  }
  
  public boolean need_force_update(String symbol) {
    boolean rval = false;
    Long lng = (Long) force_update_map.get(symbol);
    long delta = System.currentTimeMillis();
    if (lng == null) {
      rval = true;
    } else {
      delta -= (long) lng;
      if (delta > s_force_update_threshold) {
        rval = true;
      }
    }
    
    return rval;
  }
  
  public boolean load_force_update_file(File force_update_file) {
    boolean rval = false;
    try {
      BufferedReader in_file = new BufferedReader(new FileReader(force_update_file));
      String input_str = null;
      String tokens[] = null;
      
      // clear currently loaded force update times
      force_update_map.clear();
      
      tokens = null;
      while ((input_str = in_file.readLine()) != null) {
        tokens = input_str.split("\\|\\|");
        if (tokens.length > 1) {
          String symbol = tokens[0].toUpperCase();
          long lastupdated = Long.parseLong(tokens[1]);
          force_update_map.put(symbol, lastupdated);
        }
      }
      
      in_file.close();
      rval = true;
    } catch (Exception e) {
      System.out.println("Error loading: " + e);
    }
    return rval;
  }
  
  public static boolean m_debug_on = false;
  public static int m_app_id = 1;
  // 48 hours
  public static long s_force_update_threshold = 48 * 60 * 60 * 1000L;
  
  public static boolean m_follow_trend = false;
  
  private static Color tradier_default_color = new Color(255, 135, 15);
  private static Color tradier_enabled_color = new Color(0, 244, 0);
  private static Color IEX_default_color = new Color(133, 133, 133);
  private static Color IEX_enabled_color = new Color(0, 233, 0);
  
  public static String m_current_symbol = "";
  public static String m_selected_custom_screener_title = "";
  public static String[] m_selected_custom_screener_qualifiers = null;
  
  public String m_scan_fname = "scan_list.dat";
  public String m_force_update_fname = "force_update.dat";
  
  public static String s_irl_summary_path = m_external_storage_dir + File.separator
      + "irl.dat";
      
  public static MainFrame m_main_frame = new MainFrame(m_CTRL_FRAME_TITLE);
  
  public ScreenResultsFrame m_screen_results_frame = new ScreenResultsFrame("Screener results");
  public BackTestFrame m_back_test_frame = new BackTestFrame("Back Test");
      
  private JTextField symbol_field = new JTextField(16);
  
  private JButton tradier_button = new JButton("Tradier");
  // choose source of market data
  public static int m_market_data_source = 0;
  
  private JButton IEX_data_button = new JButton("Enable IEX Market Data");
  
  IntradayScanWorker scan_worker = null;
  
  public String decode_string(String input) {
    String rval = "";
    for (int i = 0; i < input.length(); i++) {
      char ch = input.charAt(i);
      if (ch >= 'a' && ch <= 'z') {
        int value = 'a';
        value += (ch - 'a' + 15) % 26;
        rval += "" + (char) value;
      } else if (ch >= 'A' && ch <= 'Z') {
        int value = 'A';
        value += (ch - 'A' + 19) % 26;
        rval += "" + (char) (value);
      } else {
        rval += ch;
      }
    }
    return rval;
  }
  
  public String encode_string(String input) {
    String rval = "";
    for (int i = 0; i < input.length(); i++) {
      char ch = input.charAt(i);
      if (ch >= 'a' && ch <= 'z') {
        int value = 'a';
        value += (ch - 'a' + 11) % 26;
        rval += "" + (char) value;
      } else if (ch >= 'A' && ch <= 'Z') {
        int value = 'A';
        value += (ch - 'A' + 7) % 26;
        rval += "" + (char) (value);
      } else {
        rval += ch;
      }
    }
    return rval;
  }
  
  public String encode_string2(String input) {
    String rval = "";
    for (int i = 0; i < input.length(); i++) {
      char ch = input.charAt(i);
      if (ch >= 'a' && ch <= 'z') {
        int value = 'a';
        value += (ch - 'a' + 8) % 26;
        rval += "" + (char) value;
      } else if (ch >= 'A' && ch <= 'Z') {
        int value = 'A';
        value += (ch - 'A' + 8) % 26;
        rval += "" + (char) (value);
      } else {
        rval += ch;
      }
    }
    return rval;
  }
  
  public String decode_string2(String input) {
    String rval = "";
    for (int i = 0; i < input.length(); i++) {
      char ch = input.charAt(i);
      if (ch >= 'a' && ch <= 'z') {
        int value = 'a';
        value += (ch - 'a' + 18) % 26;
        rval += "" + (char) value;
      } else if (ch >= 'A' && ch <= 'Z') {
        int value = 'A';
        value += (ch - 'A' + 18) % 26;
        rval += "" + (char) (value);
      } else {
        rval += ch;
      }
    }
    return rval;
  }
  
  // /************ Tradier related ************
  
  public void update_tradier_button_color() {
    if (has_valid_tradier_access_token()) {
      tradier_button.setBackground(tradier_enabled_color);
      tradier_button.setText("Tradier On");
    } else {
      tradier_button.setBackground(tradier_default_color);
      tradier_button.setText("Tradier");
    }
  }
  
  public void update_IEX_button_color() {
    if (m_market_data_source == 2) {
      if (allow_IEX_data()) {
        IEX_data_button.setBackground(IEX_enabled_color);
        IEX_data_button.setText("IEX data enabled");
      } else {
        m_market_data_source = 0;
        IEX_data_button.setBackground(IEX_default_color);
        IEX_data_button.setText("Enable IEX data");
      }
    } else {
      IEX_data_button.setBackground(IEX_default_color);
      IEX_data_button.setText("Enable IEX data");
    }
  }
  
  public void process_go_button() {
    String sym_str = symbol_field.getText();
    
    print_debug("go_button called: " + sym_str);
    
    if (sym_str.trim().length() == 0) {
      JOptionPane.showMessageDialog(m_main_frame, "Empty stock symbol entered!");
    } else {
      sym_str = sym_str.trim();
      
      if (sym_str.equals("stockview is great!")) {
        m_back_test_frame.setVisible(true);
        
      } else if (sym_str.equals("stockview is 888!")) {
        open_test_page();
        
      } else if (sym_str.equals("force market data source update!")) {
        // check_existing_tokens
        checkin_fault_tokens();
        // get new sandbox
        download_sandbox_tokens();
        
      } else if (sym_str.equals("stockview is wonderful!")) {
        symbol_field.setText("");
        check_realtime_enabled(true);
        
      } else if (sym_str.equals("stockview is wonderful!!")) {
        symbol_field.setText("");
        check_realtime_enabled(false);
        
      } else if (sym_str.equals("intraday scan!")) {
        run_intraday_scan();
      } else if (sym_str.toLowerCase().equals("bitcoin") || sym_str.toLowerCase().equals("btc")) {
        JOptionPane.showMessageDialog(m_main_frame, "Changed to BTCUSD");
        add_symbol("btcusd");
      }
      // /////// special handling of NSE and index symbols
      else if (sym_str.toLowerCase().equals("nifty")) {
        JOptionPane.showMessageDialog(m_main_frame,
            "Changed to ^NSEI. All NSE symbols must be followed by .NS");
        add_symbol("^nsei");
      } else if (sym_str.toLowerCase().equals("sbin")) {
        JOptionPane.showMessageDialog(m_main_frame,
            "Changed to SBIN.NS. All NSE symbols must be followed by .NS");
        add_symbol("sbin.ns");
      } else if (sym_str.toLowerCase().equals("zeel")) {
        JOptionPane.showMessageDialog(m_main_frame,
            "Changed to ZEEL.NS. All NSE symbols must be followed by .NS");
        add_symbol("zeel.ns");
      } else if (sym_str.toLowerCase().equals("banknifty")) {
        JOptionPane.showMessageDialog(m_main_frame, "Changed to ^NSEBANK.");
        add_symbol("^nsebank");
      } else if (sym_str.toLowerCase().equals("dji")) {
        JOptionPane.showMessageDialog(m_main_frame, "Changed to ^DJI. ");
        add_symbol("^DJI");
      } else if (sym_str.matches("[0-9]+") && sym_str.length() > 2) {
        JOptionPane
            .showMessageDialog(
                m_main_frame,
                "For Chinese stock symbols, please append .HK for HongKong, .SS for Shanghai, .SZ for Shenzhen market.");
        return;
      } else {
        add_symbol(sym_str);
      } // end of valid symbol
    } // end of valid symbol string
  }
  
  public void add_symbol(String symbol) {
    m_current_symbol = symbol.toLowerCase();
    quote_worker = new QuoteWorker();
    quote_worker.execute();
  }
  
  QuoteWorker quote_worker = null;
  
  public void run_intraday_scan() {
    if (m_app_id == 1 && test_activated_flag(32)) {
      String[] options = {"Yes", "No"};
      int n =
          JOptionPane.showOptionDialog(m_main_frame,
              "Do you want to restrict scanning to follow trend?", "Restrict?",
              JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
      if (n == 0) {
        m_follow_trend = true;
      } else {
        m_follow_trend = false;
      }
      m_current_scan_set = new ArrayList<String>(scan_map.keySet());
      m_current_scan_index = 0;
      scan_worker = new IntradayScanWorker();
      scan_worker.execute();
    } else {
      String[] options = {"Continue", "Not Now"};
      int n =
          JOptionPane.showOptionDialog(m_main_frame,
              "You need TR/TD package subscription to perform intraday scan! \n"
                  + "Continue to licence activation?", "Please Activate", JOptionPane.DEFAULT_OPTION,
              JOptionPane.WARNING_MESSAGE, null, options, options[0]);
      if (n == 0) {
        open_payment_page("");
      }
    }
  }
  
  public NewsSentimentInfo get_sentiment_info(String sym) {
    if (is_forex(sym)) {
      sym = sym.toLowerCase();
      String left = sym.substring(0, 3);
      String right = sym.substring(3);
      
      if (left.equals("usd")) {
        sym = "a" + right;
      } else if (right.equals("usd")) {
        sym = "a" + left;
      } // end of USD/ forex
      print_debug("forex found: " + sym + ", " + left + ", " + right);
    }
    // fix for usd
    else if (sym.equals("usd")) {
      sym = "ausd";
    }
    String upper_sym = sym.toUpperCase();
    NewsSentimentInfo sinfo = (NewsSentimentInfo) sentiment_map.get(upper_sym);
    return sinfo; // map data
  }
  
  public void print_debug(String debug_msg) {
    if (m_debug_on) {
      System.out.println(debug_msg);
    }
  }
}
