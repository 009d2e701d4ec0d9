import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.DefaultTableModel;

//*****************************************************
//Main application implementation 


public class ISCharts
{

  public class ScanInfo {
    public String m_symbol = "";
    public int m_tick_duration = 1;
    public int m_criteria = 0;
    public int m_alert = 0;

    ScanInfo(String symbol, int tick_duration, int criteria) {
      // Symbols are stored uppercased. A null symbol throws NullPointerException here.
      m_symbol = symbol.toUpperCase();
      m_tick_duration = tick_duration;
      m_criteria = criteria;
    }
  } //ScanInfo

  public static ArrayList<StockInfo> stock_info_list = new ArrayList<StockInfo>();
  public static TreeMap scan_map = new TreeMap();
  public static ArrayList<String> m_current_scan_set = null;
  /**
   * -1 until a scan begins. It is advanced only by the finishing scan worker.
   */
  public static int m_current_scan_index = -1;
  public static boolean m_follow_trend = false;

  /**
   * The overlay combos are built from this array, so a selected index follows this order.
   * Reordering the entries changes what each stored index means.
   */
  public final String[] overlay_strs = { "None", "SMA", "EMA", "Bollinger Bands", "Keltner Bands",
                                  "Parabolic SAR", "McGinley Dynamic", "Ichimoku Cloud", "Full Ichimoku",
                                  "Donchian Channel", "SuperTrend"};
  public final String[] color_themes_strs = { "Scientific High Contrast", "Paper White", "Old Books" };

  public static String m_current_symbol = "";


  static class QuoteTableModel extends DefaultTableModel {
    @Override
    public boolean isCellEditable(int row, int column) {
      return false;
    }
  }

  static class QuoteTableModel2 extends DefaultTableModel {
    @Override
    public boolean isCellEditable(int row, int column) {
      return false;
    }

    @Override
    public Class getColumnClass(int column) {
      switch (column) {
        case 0:
          return String.class;
        case 1:
          return Double.class;
        case 2:
          return Double.class;
        case 3:
          return Double.class;
        default:
          return String.class;
      }
    }
  }

  public static MainFrame m_main_frame = new MainFrame(m_CTRL_FRAME_TITLE);


  private FileAction openAction     = new FileAction("Open Portfolio");
  /**
   * A read-only, non-focusable text area made to look like a label so long text wraps at word
   * boundaries.
   */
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
  private FileAction newAction      = new FileAction("New Portfolio");
  private FileAction importAction   = new FileAction("Import Symbols List");
  private FileAction restoreAction  = new FileAction("Restore Sample Portfolios");
  private FileAction exitAction     = new FileAction("Exit");
  private FileAction saveAction     = new FileAction("Save");
  private FileAction saveAsAction   = new FileAction("Save as...");
  private FileAction logoutAction   = new FileAction("Logout");
  private FileAction aboutAction    = new FileAction("About");
  private FileAction instructionsAction = new FileAction("Instructions");
  private FileAction checkUpdatesAction = new FileAction("Check Updates");
  private FileAction paymentAction      = new FileAction("Activate Licence");
  private FileAction streamingQuotesAction  = new FileAction("Streaming Quotes");
  private FileAction clearCacheAction  = new FileAction("Clear Cache");

  private JMenuBar menuBar          = new JMenuBar();
  private JMenu fileMenu            = new JMenu("File");
  private JMenuItem newMenuItem     = new JMenuItem(newAction);
  private JMenuItem openMenuItem    = new JMenuItem(openAction);
  private JMenuItem importMenuItem  = new JMenuItem(importAction);
  private JMenuItem restoreMenuItem = new JMenuItem(restoreAction);
  private JMenuItem exitMenuItem    = new JMenuItem(exitAction);
  private JMenuItem logoutMenuItem  = new JMenuItem(logoutAction);
  private JMenuItem saveMenuItem    = new JMenuItem(saveAction);
  private JMenuItem saveAsMenuItem  = new JMenuItem(saveAsAction);

  private JMenu helpMenu                = new JMenu("Help");
  private JMenuItem aboutMenuItem       = new JMenuItem(aboutAction);
  private JMenuItem instructionsMenuItem = new JMenuItem(instructionsAction);
  private JMenuItem checkUpdatesMenuItem  = new JMenuItem(checkUpdatesAction);
  private JMenuItem paymentMenuItem       = new JMenuItem(paymentAction);

  private JMenu toolsMenu                  = new JMenu("Tools");
  private JMenuItem streamingQuotesMenuItem= new JMenuItem(streamingQuotesAction);
  private JMenuItem clearCacheMenuItem= new JMenuItem(clearCacheAction);

  private JMenuItem removeMenuItem      = new JMenuItem("Remove");
  private JMenuItem chartMenuItem      = new JMenuItem("Open Chart");
  private JMenuItem fundamentalsMenuItem = new JMenuItem("Fundamentals Data");
  private JMenuItem setAlertMenuItem      = new JMenuItem("Set Alert");
  private JMenuItem buyMenuItem         = new JMenuItem("Buy");
  private JMenuItem sellMenuItem        = new JMenuItem("Sell");
  private JMenuItem optionsMenuItem     = new JMenuItem("Option chains");
  private JPopupMenu m_popup_menu = new JPopupMenu();

  private JMenuItem removeFilterMenuItem  = new JMenuItem("Remove Filter");
  private JMenuItem viewQualifiersMenuItem= new JMenuItem("View Qualifiers");
  private JPopupMenu m_custom_popup_menu = new JPopupMenu();
  public static boolean m_custom_batch_mode = true;


  public static JTabbedPane m_tabbedPane = new JTabbedPane(JTabbedPane.TOP , JTabbedPane.WRAP_TAB_LAYOUT );
  public static JPanel m_tab_portfolio = new JPanel();
  public static JPanel m_tab_screeners = new JPanel();
  public static JPanel m_tab_custom_screeners = new JPanel();
  public static JPanel m_tab_settings  = new JPanel();

  private JTextField AV_API_key_field    = new JTextField(26);
  private JTextField proxy_host_field     = new JTextField(16);
  private JTextField proxy_port_field     = new JTextField(16);
  private JTextField system_font_size_field      = new JTextField(16);
  private JTextField price_label_font_size_field = new JTextField(16);
  private JTextField indicator_label_font_size_field = new JTextField(16);
  private JTextField popup_text_font_size_field  = new JTextField(16);
  private JTextField annotate_text_font_size_field  = new JTextField(16);
  private JTextField intraday_1_min_duration_field = new JTextField(16);
  private JTextField intraday_5_min_duration_field = new JTextField(16);
  private JTextField intraday_10_min_duration_field = new JTextField(16);
  private JTextField intraday_30_min_duration_field = new JTextField(16);
  private JTextField intraday_1_hr_duration_field   = new JTextField(16);
  private JTextField auto_refresh_interval_field  = new JTextField(16);

  private JCheckBox autogen_trendlines_checkbox = new JCheckBox("Auto-generate trendlines on chart open");
  private JCheckBox stable_y_axis_checkbox = new JCheckBox("Do not auto-adjust min, max prices in y-axis while scrolling");
  private JCheckBox hide_popup_text_checkbox = new JCheckBox("Hide popup/HUD text on mouse over.");
  private JCheckBox show_horiz_ruler_checkbox = new JCheckBox("Show horizontal crosshair ruler.");
  private JCheckBox show_tdst_checkbox = new JCheckBox("Show TDST lines by default.");
  private JCheckBox hide_pre_market_checkbox = new JCheckBox("Hide Pre/After market data.");

  private JTextField symbol_field  = new JTextField(16);
  private JButton go_button = new JButton("Go");
  private JButton tradier_button = new JButton("Tradier");
  private JButton symbol_search_button = new JButton("Symbol Search");
  public JDialog spinner_dlg   = null;
  private JLabel  spinner_msg_label = null;
  private JLabel  screener_date_label = new JLabel("Screener date");
  private JButton refresh_button  = null;
  public static JTable     quote_table = null;
  public static QuoteTableModel2 quote_table_model = new QuoteTableModel2();

  private JTable     custom_screener_table = null;
  private QuoteTableModel custom_screen_table_model = new QuoteTableModel();

  private JTable     screener_table = null;
  private QuoteTableModel screen_table_model = new QuoteTableModel();

  private JButton refresh_screener_button  = null;
  private JButton prev_day_button  = null;
  private JButton next_day_button  = null;
  private JScrollPane quote_scrollPane     = null;
  private JScrollPane screener_scrollPane  = null;
  private JScrollPane custom_screener_scrollPane  = null;

  public static int m_market_data_source = 0;

  private static JComboBox indicator_combo  = null;
  private static JComboBox indicator_combo2 = null;
  private JComboBox indicator_MA_combo1 = null;
  private JComboBox indicator_MA_combo2 = null;
  private JComboBox overlay_combo_array[] = new JComboBox[] { new JComboBox(overlay_strs),
                                  new JComboBox(overlay_strs), new JComboBox(overlay_strs) };
  private JTextField overlay_params_field_array[] = new JTextField[] { new JTextField(16),
                                  new JTextField(16), new JTextField(16) };

  private static JTextField indicator_params_field = new JTextField(16);
  private static JTextField indicator_params_field2 = new JTextField(16);
  private JTextField indicator_MA_params_field1 = new JTextField(16);
  private JTextField indicator_MA_params_field2 = new JTextField(16);
  private JTextField volume_MA_field = new JTextField(16);
  private JTextField x_offset_field = new JTextField(16);
  private JComboBox theme_combo = new JComboBox(color_themes_strs);
  private JComboBox chart_type_combo       = new JComboBox(new String[] { "Candlestick", "Bar", "O'Neil Bar",
                                                                          "Heikin-Ashi Candle", "Line Chart" });
  private JComboBox candlestick_options_combo = new JComboBox(new String[] { "Default Coloring", "Oxymoron Coloring",
                                                                             "Solid Green Uptick" });
  private JMultilineLabel indicator_info_label = new JMultilineLabel("");
  private JButton apply_button   = new JButton("Apply");
  private JButton reset_button  = new JButton("Factory Reset");
  private JButton update_market_data_button  = new JButton("Refresh Tradier Tokens");
  private JButton IEX_data_button  = new JButton("Enable IEX Market Data");

  private JFileChooser filebrowser = new JFileChooser();
  private FileSystemView m_fsv = filebrowser.getFileSystemView();
  public String m_user_dir_path = m_fsv.getDefaultDirectory().getAbsolutePath();

  class IntradayScanWorker extends SwingWorker<Boolean, String> {

    @Override
    protected Boolean doInBackground() throws Exception {
      int days_to_get = 2;
      int interval = 300; // seconds
      // m_current_scan_set must be non-null and m_current_scan_index a valid index into it before
      // this worker runs, or this line throws.
      String symbol = m_current_scan_set.get(m_current_scan_index);
      ScanInfo symbol_info = (ScanInfo)scan_map.get(symbol);
      publish("SCAN_START||Please Wait||Scanning "+ symbol +"...");
      int compression_factor = 1;

       //convert symbols to lower case
      String lower_symbol = symbol.replaceAll("\\.", "--").toLowerCase();
      String google_symbol = googlofy2(symbol);

      // Maps the tick duration code to the fetch window and bar grouping. With 300 s source bars,
      // factors 2, 3, 6 and 12 give 10, 15, 30 and 60 minute bars. Any other code keeps the
      // defaults of 2 days, 300 s and factor 1.
      if (symbol_info.m_tick_duration == 0)
      { days_to_get = 2;
        interval    = 60;
      }
      else if (symbol_info.m_tick_duration == 1)
      { days_to_get = 3;
        interval    = 300;
      }
      else if ((symbol_info.m_tick_duration == 2) || (symbol_info.m_tick_duration == 3))
      { days_to_get = 5;
        interval    = 300;
        if (symbol_info.m_tick_duration == 2) compression_factor = 2;
        else if (symbol_info.m_tick_duration == 3) compression_factor = 3;
      }
      else if (symbol_info.m_tick_duration == 4)
      { days_to_get = 10;
        interval    = 300;
        compression_factor = 6;
      }
      else if (symbol_info.m_tick_duration == 5)
      { days_to_get = 10;
        interval    = 300;
        compression_factor = 12;
      }

     //google finance url
      String finance_url =
          "https://finance.google.com/finance/getprices?i=" + interval + "&p=" + days_to_get +
                 "d&f=d,o,h,l,c,v&q=" + google_symbol;

      String feed_data = get_http_response(finance_url);

      int data_unavailable = 0;
      if (google_symbol.length() > 0 && feed_data.length() > 0) {
        if (!QDataContainer.parse_intraday_data(feed_data, lower_symbol, false)) {
          data_unavailable = 1;
        }
       }

       if (QDataContainer.s_intraday_list != null && QDataContainer.s_intraday_list.length > 0) {
         int bars_to_process = QDataContainer.s_intraday_list.length;
         int list_iterator = 0;
         // One slot per group of compression_factor bars, rounded up. For example, 12 bars with
         // factor 3 give 4 slots.
         int num_reserved_slots = (int)Math.ceil((double)QDataContainer.s_intraday_list.length / compression_factor);
         QDataContainer.s_compressed_list = new QBarData[num_reserved_slots];

         // Groups are cut from the newest end backward, each spanning compression_factor bars.
         // They fill s_compressed_list from its last slot toward its first. With 12 bars and
         // factor 3 there are 4 slots, and left_index takes 9, 6, 3 and 0 into slots 3, 2, 1 and
         // 0.
         int left_index = bars_to_process-compression_factor;
         while (left_index >= 0) {
           int right_index = 0;
           QBarData compressed_bar = null;
           int extra_bars = 0;

           if (left_index < 0) {
             extra_bars = left_index;
             left_index = 0;
             extra_bars = -extra_bars;
           }

           compressed_bar = QDataContainer.get_compressed_bar_intraday(right_index, left_index, compression_factor-extra_bars, QDataContainer.s_intraday_list.length-1);

           // Fills from the back so that index 0 ends up holding the oldest group.
           QDataContainer.s_compressed_list[num_reserved_slots-list_iterator-1] = compressed_bar;
           left_index -= compression_factor;

           list_iterator++;
         }

         Indicator_Engine iengine = new Indicator_Engine(0);
         int lookahead = 6;
         byte[] p1_buy_scan = new byte[lookahead];
         byte[] p1_sell_scan = new byte[lookahead];
         byte[] p2_buy_scan = new byte[lookahead];
         byte[] p2_sell_scan = new byte[lookahead];
         byte[] buy_sell1 = new byte[lookahead];
         byte[] buy_sell2 = new byte[lookahead];
         double[] closing_p = new double[lookahead];
         double[] closing_p2 = new double[lookahead];

         for (int l = 0; l < lookahead; l++) {
           p1_buy_scan[l] = 0;
           p1_sell_scan[l] = 0;
           p2_buy_scan[l] = 0;
           p2_sell_scan[l] = 0;
           buy_sell1[l] = 0;
           buy_sell2[l] = 0;
           closing_p[l] = 0.0;
           closing_p2[l] = 0.0;
         }

         int vb = 0;
         for (int i = 0; i < QDataContainer.s_compressed_list.length; i++) {
           // Slides every window one slot toward the older end before the current bar is written.
           // This keeps the arrays a rolling window of the most recent lookahead bars.
           for (vb = lookahead-1; vb > 0; vb--) {
             p1_buy_scan[vb] = p1_buy_scan[vb-1];
             p1_sell_scan[vb] = p1_sell_scan[vb-1];
             p2_buy_scan[vb] = p2_buy_scan[vb-1];
             p2_sell_scan[vb] = p2_sell_scan[vb-1];
             buy_sell1[vb] = buy_sell1[vb-1];
             buy_sell2[vb] = buy_sell2[vb-1];
             closing_p[vb] = closing_p[vb-1];
             closing_p2[vb] = closing_p2[vb-1];
           }
           iengine.scanRight(i, true);
           double packed_info = iengine.packDeMarkInfo();

           // The packed double is split back into bytes in big-endian order, the ByteBuffer
           // default. Bytes 0 to 5 are read as the six counts, so this order must match the one
           // packDeMarkInfo packs them in.
           byte[] dbl_bytes = new byte[8];
           ByteBuffer dbl_wrap = ByteBuffer.wrap(dbl_bytes);
           dbl_wrap.putDouble(packed_info);

           // After the shift loop vb is 0, so the newest bar's values land at index 0. Index 5
           // holds the bar five compressed bars older, and only the last six bars survive the
           // loop.
           p1_buy_scan[vb] = dbl_bytes[0];
           p1_sell_scan[vb] = dbl_bytes[1];
           p2_buy_scan[vb] = dbl_bytes[2];
           p2_sell_scan[vb] = dbl_bytes[3];
           buy_sell1[vb] = dbl_bytes[4];
           buy_sell2[vb] = dbl_bytes[5];
           closing_p[vb] = iengine.getOverlayVal(0);
           closing_p2[vb] = iengine.getOverlayVal(1);
         }

         // In follow-trend mode both flags start false. A buy alert then needs a bar with a count
         // of exactly 9 (or 13 for criteria 3) where overlay 1 is above overlay 0, found at that
         // bar or a newer one.
         boolean allow_9_plus_neg = true;
         boolean allow_13_plus_neg = true;
         if (m_follow_trend) {
           allow_9_plus_neg = false;
           allow_13_plus_neg = false;
         }
         // Reset before evaluation so a symbol rescanned with no hit does not keep an earlier
         // alert. 1 means a buy alert, -1 a sell alert, and 0 none. A criteria value outside 1 to
         // 4 always leaves 0.
         symbol_info.m_alert = 0;

         switch (symbol_info.m_criteria) {
           case 1:
           {
             int k = 0;
             // k runs from the newest bar to older ones and stops at the first alert. Once a
             // qualifying exact-9 bar re-enables allow_9_plus_neg, it stays enabled for all older
             // bars in this scan.
             while (k < lookahead && symbol_info.m_alert == 0) {
               if ((p1_buy_scan[k] == 9) && (closing_p2[k] > closing_p[k]))
                 allow_9_plus_neg = true;

               if (p1_buy_scan[k] >= 9 && allow_9_plus_neg) symbol_info.m_alert = 1;

               k++;
             }
             break;
           }

           case 2:
           {
             int k = 0;
             while (k < lookahead && symbol_info.m_alert == 0) {
               if ((p1_buy_scan[k] == 9) && (closing_p2[k] < closing_p[k])) {
                 boolean sell_setup_seen = true;
               }

               if (p1_sell_scan[k] >= 9 && allow_13_plus_neg) symbol_info.m_alert = -1;

               k++;
             }
             break;
           }

           case 3:
           {
             int k = 0;
             while (k < lookahead && symbol_info.m_alert == 0) {
               // Reuses allow_9_plus_neg for the 13-count buy criterion, so the same follow-trend
               // gating applies here.
               if ((p2_buy_scan[k] == 13) && (closing_p2[k] > closing_p[k]))
                 allow_9_plus_neg = true;

               if (p2_buy_scan[k] >= 13 && allow_9_plus_neg) symbol_info.m_alert = 1;

               k++;
             }
             break;
           }

           case 4:
           {
             int k = 0;
             while (k < lookahead && symbol_info.m_alert == 0) {
               if ((p2_buy_scan[k] == 13) && (closing_p2[k] < closing_p[k])) {
                 boolean sell_setup_seen = true;
               }

               if (p2_sell_scan[k] >= 13 && allow_13_plus_neg) symbol_info.m_alert = -1;

               k++;
             }
             break;
           }
         }

       }

      //end of work
       publish("SCAN_DONE||Done||Done!");
      return true;
    }

    @Override
    protected void process(List<String> chunks) {
      // publish calls may be merged into one process call, so only the newest message is acted on.
      // Messages have the form "STATE||title||message". Anything with fewer than three parts is
      // ignored.
      String last_item = chunks.get(chunks.size()-1);
      String msg_chunks[] = last_item.split("\\|\\|");

      if (msg_chunks.length > 2) {
        String state = msg_chunks[0];
        String title = msg_chunks[1];
        String message = msg_chunks[2];

        if (state.equals("SCAN_START")) {
          show_spinner_dialog(title, message, "intraday_scan");
        } else if (state.equals("SCAN_DONE")) {
          close_spinner_dialog();

          // Symbols are scanned one at a time. Each finished worker starts the next one, and the
          // quote table is refreshed only after the last symbol.
          if (m_current_scan_index + 1 < m_current_scan_set.size()) {
            m_current_scan_index++;
            scan_worker = new IntradayScanWorker();
            scan_worker.execute();
          }
          else {
            //scan complete
            update_quote_table();
          }
        }
      }
    } //process
  }

  /**
   * Replaced by a new worker for each scanned symbol, since a SwingWorker can run only once.
   */
  IntradayScanWorker scan_worker = null;

  class QuoteWorker extends SwingWorker<Boolean, String> {

    @Override
    protected Boolean doInBackground() throws Exception {
      int progress = 0;
      publish("GETTING_QUOTE||Please Wait||Updating Quote...");

      //add this to the quotes list
      int index = findInList(m_current_symbol);
      // Unknown symbols are added. Known ones are moved to the front, so the list stays ordered by
      // most recent lookup.
      if (index == -1) {
        add_new_info(m_current_symbol, "");
      }
      else {
        //move this to the top
        StockInfo info = stock_info_list.remove(index);
        stock_info_list.add(0, info);
      }

      boolean quote_found = true;
      if (is_chinese_symbol(m_current_symbol)) { //sina chinese quotes
      //quotes from sina finance service
      String sina_symbol = to_sina_symbol(m_current_symbol);
      String  sina_feed = get_http_response("http://hq.sinajs.cn/list=" + sina_symbol);
      if (update_sina_quote(sina_feed, m_current_symbol)) quote_found = true;
      else quote_found = false;
      } else if (is_forex(m_current_symbol)) {
         quote_found = update_quote_AlphaVantage(m_current_symbol.toUpperCase(), false);
      } else if (is_crypto(m_current_symbol)) {
         quote_found = update_quote_AlphaVantage(m_current_symbol.toUpperCase(), false);
      } else if (is_US_symbol(m_current_symbol) || is_Canadian_symbol(m_current_symbol)) {
        // US and Canadian symbols use IEX only when the source is 2. Every other source value goes
        // to Tradier.
        if (m_market_data_source == 2)
          quote_found = update_quote_IEX(m_current_symbol, false);
        else
          quote_found = update_tradier_quote(m_current_symbol, false);
      } else { //other markets are quoted from AlphaVantage
        // Any symbol not matched above falls back to AlphaVantage with its case unchanged, unlike
        // the forex and crypto branches, which uppercase it.
        quote_found = update_quote_AlphaVantage(m_current_symbol, false);
      }

      if (progress == 0) {
        if (quote_found) publish("DONE||Done||Done!");
        else publish("NOT_FOUND||Done||Done!");
      }
      return true;
    }

    @Override
    protected void process(List<String> chunks) {
      String last_item = chunks.get(chunks.size()-1);
      String msg_chunks[] = last_item.split("\\|\\|");

      if (msg_chunks.length > 2) {
        String state = msg_chunks[0];
        String title = msg_chunks[1];
        String message = msg_chunks[2];

        if (state.equals("GETTING_QUOTE")) {
          // The Go button is disabled while a quote is fetched. Every terminal state below
          // re-enables it, and a new terminal state must do the same or the button stays disabled.
          go_button.setEnabled(false);
          show_spinner_dialog(title, message, "symbol");
        } else if (state.equals("IN_PROGRESS")) {
          update_spinner_dialog(title, message, "symbol");
        } else if (state.equals("FAIL")) {
          print_debug("FAIL called");
          go_button.setEnabled(true);
          symbol_field.requestFocus();
          close_spinner_dialog();
          JOptionPane.showMessageDialog(m_main_frame, message);
          // The table is refreshed even on failure because the symbol was already added or moved
          // to the front of the list.
          update_quote_table();
        } else if (state.equals("DONE")) {
          print_debug("DONE called");
          go_button.setEnabled(true);
          symbol_field.requestFocus();
          close_spinner_dialog();
          update_quote_table();
        } else if (state.equals("NOT_FOUND")) {
          print_debug("NOT_FOUND called");
          go_button.setEnabled(true);
          symbol_field.requestFocus();
          // The spinner is closed before the modal message is shown, so the dialog does not sit
          // behind a spinner.
          close_spinner_dialog();
          update_quote_table();
          JOptionPane.showMessageDialog(m_main_frame, "Could not get quote for this symbol. Please check your data source, API key and internet connection!");
        }
      }
    }
  }

  QuoteWorker quote_worker  = null;

}
