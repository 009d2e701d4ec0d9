import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Holds the screener, filter and chart state in statics shared by the frames and background
 * workers. A single action listener drives all of it.
 */
public class ISCharts {

    /**
     * One filter the user has added: a row of custom_screener_map with the chosen operator and
     * value, plus the qualifiers it matched.
     */
    public class FilterInfo {

        public int m_combo_row_index = -1; //combo row index in custom_screener_map
        public int m_op = 6; //operator index into operator_strs
        public String m_value = ""; //current value
        public String[] m_qualifiers = null; //qualifiers matched by this filter

        FilterInfo(int row_index, int op, String value) {
            m_combo_row_index = row_index;
            m_op = op;
            m_value = value;
        }

        /**
         * Qualifiers stay null until the filter has been run, and the count is 0 until then.
         */
        public int getQualifierCount() {
            int count = 0;
            if (m_qualifiers != null) {
                count = m_qualifiers.length;
            }
            return count;
        }

        public String getDescription() {
            String desc = "Invalid Filter!";
            // The map is keyed by combo row index, so the int is boxed to an Integer key. An index
            // with no entry gives null and leaves the "Invalid Filter!" text.
            CustomFilter filter = (CustomFilter) custom_screener_map.get(m_combo_row_index);
            if (filter != null) {
                desc = filter.m_title;
                // The operator part is added only when the filter takes an operator (non-negative
                // m_allowed_op) and this filter has one. m_op must then be a valid index into
                // operator_strs.
                if ((filter.m_allowed_op >= 0) && (m_op >= 0)) {
                    desc += (" " + operator_strs[m_op] + " " + m_value);
                }
            }
            return desc;
        }
    }

    /**
     * Describes one selectable filter type: its data column, its operator rule and the defaults
     * loaded into the controls when it is picked.
     */
    public class CustomFilter {

        public String m_title = "";

        public int m_id = -1;
        public int m_data_column = -1;
        /**
         * 999 means any operator may be chosen; any other non-negative value fixes the operator to
         * m_default_op.
         */
        public int m_allowed_op = -1; //negative: no operator!
        /**
         * 6 is the same default operator index that FilterInfo.m_op starts with.
         */
        public int m_default_op = 6;
        public String m_default_value = "N/A";
        public boolean m_require_prev = false;

        CustomFilter(String title, int arg_id, int data_column, int allowed_op, int default_op, String default_value, boolean require_prev) {
            m_title = title;
            m_id = arg_id;
            m_data_column = data_column;
            m_allowed_op = allowed_op;
            m_require_prev = require_prev;
            m_default_op = default_op;
            m_default_value = default_value;
        }
    }

    public static ArrayList<FilterInfo> custom_filter_list = new ArrayList<FilterInfo>();
    public static ArrayList<StockInfo> stock_info_list = new ArrayList<StockInfo>();
    public static TreeMap custom_screener_map = new TreeMap();

    public static String m_external_storage_dir = "";

    private static Color IEX_default_color = new Color(133, 133, 133);
    private static Color IEX_enabled_color = new Color(0, 233, 0);

    public static int m_market_index = 0;
    private JComboBox custom_filter_combo = new JComboBox();
    private JComboBox operator_combo = null;
    private JTextField filter_value_field = new JTextField(16);
    private JButton custom_add_button = new JButton("Add");

    public static String m_current_screen_data_path = "";
    public static int m_current_index = -1;
    public static int m_current_custom_screener_index = -1;
    public static FilterInfo[] m_current_filters = null;
    public static boolean m_force_refresh = false;
    public long m_update_market_data_timestamp = 0;

    /**
     * Option chains without Tradier need this value to be at least 2.
     */
    public static int m_activated_flags = m_default_activated_flags;

    public boolean m_loading = false;

    public static int m_days_offset = 0;
    public static int m_options_usage_count = 0;

    public static MainFrame m_main_frame = new MainFrame(m_CTRL_FRAME_TITLE);
    public OptionsFrame m_options_frame = new OptionsFrame("Options");
    public ChartFrame m_chart_frame = new ChartFrame(m_CTRL_FRAME_TITLE);
    public SetAlertFrame m_set_alert_frame = new SetAlertFrame("Set Alerts");
    /**
     * Batch mode runs every filter in m_current_filters, and incremental mode runs only the newly
     * added one.
     */
    public static boolean m_custom_batch_mode = true; //true: run all filters, false: incremental
    private JTextField symbol_field = new JTextField(16);
    private JButton go_button = new JButton("Go");
    private JLabel screener_date_label = new JLabel("Screener date");

    public static JTable quote_table = null;
    public static int m_market_data_source = 0;

    private JComboBox indicator_MA_combo1 = null;
    private JComboBox indicator_MA_combo2 = null;
    private JTextField overlay_params_field_array[] = {new JTextField(16), new JTextField(16), new JTextField(16)};
    private static JTextField indicator_params_field = new JTextField(16); //this is synced with indicator_combo
    private static JTextField indicator_params_field2 = new JTextField(16);
    private JTextField indicator_MA_params_field1 = new JTextField(16);
    private JTextField indicator_MA_params_field2 = new JTextField(16);
    private JButton IEX_data_button = new JButton("Enable IEX Market Data");

    private JFileChooser filebrowser = new JFileChooser();

    IntradayScanWorker scan_worker = null;

    QuoteWorker quote_worker = null;

    ListQuoteWorker list_quote_worker = null;

    ScreenWorker screen_worker = null;
    public ScreenResultsWorker screen_results_worker = null;
    public ScreenDataWorker screen_data_worker = null;
    public RunFilterWorker run_filter_worker = null;
    public CombineFiltersWorker combine_filters_worker = null;

    public RetrieveTopTrendingWorker top_trending_worker = null;

    public class CSCFilter extends FileFilter {

        @Override
        public boolean accept(File f) {
            // Directories are accepted so the user can still browse folders in the chooser.
            return (f.getName().toLowerCase().endsWith(".csc") || f.isDirectory());
        }

        @Override
        public String getDescription() {
            return "Custom screener files (*.csc)";
        }
    }

    /**
     * Dispatches purely on action command strings. Each button or combo must set the matching
     * command, or its events fall through unhandled.
     */
    class MyActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("go_button")) {
                process_go_button();
            } else if (e.getActionCommand().equals("refresh_button")) {
                m_force_refresh = true;

                list_quote_worker = new ListQuoteWorker();
                list_quote_worker.execute();

            } else if (e.getActionCommand().equals("symbol_search")) {
                open_symbol_search_window();
            } else if (e.getActionCommand().equals("tradier_button")) {
                if (has_valid_tradier_access_token()) {
                    String ob_texts[] = {"Yes", "No"};
                    int n = JOptionPane.showOptionDialog(m_main_frame,
                            "To place an order, right click on a symbol and select Buy, Sell, or Option chains. Or you can turn off Tradier Access! Do you want to exit Tradier?",
                            "Exit Tradier?",
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.WARNING_MESSAGE,
                            null,
                            ob_texts,
                            ob_texts[1]);
                    // Option 0 is "Yes". Closing the dialog returns -1 and counts as "No".
                    if (n == 0) {
                        ISCharts.this.check_realtime_enabled(false);
                    }
                } else {
                    inform_about_tradier();
                }
            } else if (e.getActionCommand().equals("reset_button")) {
                String ob_texts[] = {"Yes", "No"};
                int n = JOptionPane.showOptionDialog(m_main_frame,
                        "This action will factory reset all settings you have made to the app. Are you sure?",
                        "Reset All?",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        ob_texts,
                        ob_texts[1]);
                if (n == 0) {
                    // Reset first, then persist the defaults, then reload the settings fields so
                    // the UI matches what was saved.
                    factory_reset(true);
                    saveCache();
                    ISCharts.this.load_settings_fields();
                }
            } else if (e.getActionCommand().equals("IEX_data_button")) {
                if (allow_IEX_data()) {
                    IEX_data_button.setBackground(IEX_enabled_color);
                    IEX_data_button.setText("IEX data enabled");
                    m_market_data_source = 2;
                } else {
                    String ob_texts[] = {"Learn more", "Not now"};
                    int n = JOptionPane.showOptionDialog(m_main_frame,
                            "You need to upgrade to Master Trader package to enable this option!",
                            "Please Upgrade",
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.INFORMATION_MESSAGE,
                            null,
                            ob_texts,
                            ob_texts[0]
                    );
                    if (n == 0) {
                        open_browser("http://www.charts-vendor.example/apps.html#fees_table");
                    }
                }
            } else if (e.getActionCommand().equals("update_market_data_button")) {
                // The IEX button is reset to its default look before branching, so it shows as not
                // enabled whichever source ends up selected.
                IEX_data_button.setBackground(IEX_default_color);
                IEX_data_button.setText("Enable IEX data");
                // Source 0 is the default feed and 2 is IEX, which only the IEX button sets. With
                // source 2 this button only switches back to 0 and downloads nothing, so a second
                // click is needed for a real update.
                if (m_market_data_source == 0) {
                    // updates are limited to once per 24 hours
                    if (((System.currentTimeMillis() - m_update_market_data_timestamp) / (1000)) < 86400) {
                        JOptionPane.showMessageDialog(m_main_frame,
                                "You can only update market data source once every 24 hours. If you are not getting desired market data, please email administrator.");
                    } else if (checkin_fault_tokens()) {
                        download_sandbox_tokens();
                    }
                } else if (m_market_data_source == 2) {
                    m_market_data_source = 0;
                }
            } else if (e.getActionCommand().equals("apply_button")) {
                if (apply_settings()) {
                    saveCache();

                    // After saving, an open symbol is redrawn. Otherwise a chart already holding
                    // stock data is reinitialised and shown. Otherwise the user is told how to
                    // open one.
                    if (m_current_index >= 0) {
                        refresh_chart();
                    } else if (ChartFrame.m_stock_info != null) {
                        m_chart_frame.init();
                        m_chart_frame.setVisible(true);
                    } else {
                        JOptionPane.showMessageDialog(m_main_frame, "Settings saved!\nTo open charts, please select a symbol from Portfolio tab.");
                    }
                }
            } else if (e.getActionCommand().equals("prev_day_button")) {
                // Going to the previous day has no lower bound here; each click moves one day
                // further back and forces a fresh screen.
                m_days_offset++;
                ISCharts.this.print_debug("prev day button called: " + m_days_offset);
                m_force_refresh = true;
                screen_worker = new ScreenWorker();
                screen_worker.execute();

            } else if (e.getActionCommand().equals("next_day_button")) {
                // m_days_offset counts days back from the newest data. At or before the newest
                // offset, nothing is decremented and no screen runs, so the offset never passes
                // that limit.
                if (m_days_offset <= get_newest_offset()) {
                    if (is_full_version()) {
                        JOptionPane.showMessageDialog(m_main_frame, "Most recent day data reached!");
                    } else {
                        String ob_texts[] = {"Continue", "Not Now"};
                        int n = JOptionPane.showOptionDialog(m_main_frame,
                                "You need screener package subscription to view the most recent screening results! " + m_days_offset + "\n"
                                + "Continue to licence activation?",
                                "Please Activate",
                                JOptionPane.DEFAULT_OPTION,
                                JOptionPane.WARNING_MESSAGE,
                                null,
                                ob_texts,
                                ob_texts[0]
                        );
                        if (n == 0) {
                            open_payment_page("");
                        }
                    }
                } else {
                    m_days_offset--;
                    m_force_refresh = true;

                    screen_worker = new ScreenWorker();
                    screen_worker.execute();

                }
            } else if (e.getActionCommand().equals("refresh_screener_button")) {
                m_force_refresh = true;
                screen_worker = new ScreenWorker();
                screen_worker.execute();
            } else if (e.getActionCommand().equals("cancel_button_screen")) {
                // cancel(true) asks the SwingWorker to interrupt its thread if it is running. The
                // spinner is closed here since the worker may not get to close it.
                screen_worker.cancel(true);
                close_spinner_dialog();
            } else if (e.getActionCommand().equals("cancel_button_intraday_scan")) {
                scan_worker.cancel(true);
                close_spinner_dialog();
            } else if (e.getActionCommand().equals("cancel_button_screen_results")) {
                screen_results_worker.cancel(true);
                close_spinner_dialog();
            } else if (e.getActionCommand().equals("cancel_button_screen_data")) {
                screen_data_worker.cancel(true);
                close_spinner_dialog();
            } else if (e.getActionCommand().equals("cancel_button_run_filter")) {
                run_filter_worker.cancel(true);
                close_spinner_dialog();
            } else if (e.getActionCommand().equals("cancel_button_combine_filters")) {
                combine_filters_worker.cancel(true);
                close_spinner_dialog();
            } else if (e.getActionCommand().equals("cancel_button_symbol")) {
                quote_worker.cancel(true);
                // The Go button is re-enabled because a symbol lookup that is cancelled cannot
                // enable it again itself.
                go_button.setEnabled(true);
                symbol_field.requestFocus();
                close_spinner_dialog();
            } else if (e.getActionCommand().equals("cancel_button_list")) {
                list_quote_worker.cancel(true);
                symbol_field.requestFocus();
                close_spinner_dialog();

            } else if (e.getActionCommand().equals("cancel_button_top_trending")) {
                top_trending_worker.cancel(true);
                symbol_field.requestFocus();
                close_spinner_dialog();
            } else if (e.getActionCommand().equals("Remove")) {
                // Deletes every selected row, then rebuilds the table so it reflects the shortened
                // list.
                int[] indices = quote_table.getSelectedRows();
                delete_rows(indices);
                update_quote_table();
            } else if (e.getActionCommand().equals("Buy")) {
                if (has_valid_tradier_access_token()) {
                    // Requires m_current_index to be a valid row of stock_info_list; -1 would make
                    // get throw.
                    StockInfo stock_info = stock_info_list.get(m_current_index);
                    if (is_US_symbol(stock_info.m_symbol)) {
                        // Opens a 100-share market order for the day. The order itself is placed
                        // in the browser, not here.
                        String url_str = "https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=" + stock_info.m_symbol + "&quantity=100&side=buy&type=market&duration=day";
                        open_browser(url_str);
                    } else {
                        JOptionPane.showMessageDialog(m_main_frame, "You can only trade a US stock or options!");
                    }
                } else {
                    inform_about_tradier();
                }
            } else if (e.getActionCommand().equals("Sell")) {
                if (has_valid_tradier_access_token()) {
                    StockInfo stock_info = stock_info_list.get(m_current_index);
                    if (is_US_symbol(stock_info.m_symbol)) {
                        String url_str = "https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=" + stock_info.m_symbol + "&quantity=100&side=sell&type=market&duration=day";
                        open_browser(url_str);
                    } else {
                        JOptionPane.showMessageDialog(m_main_frame, "You can only trade a US stock or options!");
                    }
                } else {
                    inform_about_tradier();
                }
            } else if (e.getActionCommand().equals("Option chains")) {
                // without Tradier access, option chains are limited by activation level and usage count
                if (has_valid_tradier_access_token() || (m_activated_flags >= 2 && m_options_usage_count < 4)) {
                    StockInfo stock_info = stock_info_list.get(m_current_index);
                    if (is_US_symbol(stock_info.m_symbol)) {
                        if (is_option_symbol(stock_info.m_symbol)) {
                            JOptionPane.showMessageDialog(m_main_frame, stock_info.m_symbol + " is already an option!");
                        } else {
                            m_options_usage_count++;
                            m_options_frame.setVisible(true);
                            m_options_frame.populate_expiration_dates(tradierify(stock_info.m_symbol));
                        }
                    } else {
                        JOptionPane.showMessageDialog(m_main_frame, "Only US stocks are supported");
                    }
                } else {
                    inform_about_tradier();
                }
            } else if (e.getActionCommand().equals("Remove Filter")) {
                // A one-element array lets the single selected filter row go through the same
                // deletion routine as multiple rows.
                int[] indices = new int[1];
                indices[0] = m_current_custom_screener_index;
                delete_custom_screener_rows(indices);
            } else if (e.getActionCommand().equals("View Qualifiers")) {
                open_custom_screen(m_current_custom_screener_index);
            } else if (e.getActionCommand().equals("view_results_button")) {
                open_custom_screen(-1);
            } else if (e.getActionCommand().equals("Open Chart")) {
                check_market_data_source();
                refresh_chart();
            } else if (e.getActionCommand().equals("Fundamentals Data")) {
                StockInfo stock_info = stock_info_list.get(m_current_index);
                open_fundamentals(stock_info.m_symbol);
            } else if (e.getActionCommand().equals("Set Alert")) {
                if (m_current_index < 0) {
                    JOptionPane.showMessageDialog(m_main_frame, "Internal error: No symbol selected for alert setting!" + m_current_index);
                } else {
                    StockInfo stock_info = stock_info_list.get(m_current_index);
                    m_set_alert_frame.setVisible(true, stock_info);
                }
            } else if (e.getActionCommand().equals("screen_date_combo")) {
                // Combo events fired while m_loading is true come from code filling the controls,
                // not from the user, and are ignored so they don't start screen updates.
                if (m_loading == false) {
                    update_custom_screener_data();
                }
            } else if (e.getActionCommand().equals("market_combo")) {
                if (m_loading == false) {
                    JComboBox cb = (JComboBox) e.getSource();

                    // the last entry is the watch list
                    if (cb.getSelectedIndex() == 19) {
                        JOptionPane.showMessageDialog(m_main_frame, "Watchlist filtering is only supported in Custom Screener!");
                    } else {
                        // The market index changes only for real markets. Choosing the watch list
                        // entry leaves the previous index in place.
                        m_market_index = cb.getSelectedIndex();
                        String the_date = "";
                        File file = new File(ISCharts.m_current_screen_data_path);
                        if (file != null && file.isFile()) {
                            // The date label is the file name up to its first dot, so "abc.dat"
                            // shows "abc". When the path is not an existing file, the label is set
                            // to an empty string.
                            String[] tokens = file.getName().split("\\.");
                            the_date = tokens[0];
                        }
                        screener_date_label.setText(the_date);
                        update_screen_table();
                    }
                }
            } else if (e.getActionCommand().equals("custom_refresh_button")) {
                m_force_refresh = true;
                update_custom_screener_dates();
            } else if (e.getActionCommand().equals("custom_save_button")) {
                filebrowser.setFileFilter(new CSCFilter());
                filebrowser.setDialogTitle("Save Custom Filter As...");
                filebrowser.setApproveButtonText("Save");
                filebrowser.setCurrentDirectory(new File(m_external_storage_dir));
                int returnVal = filebrowser.showSaveDialog(m_main_frame);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File selected_file = filebrowser.getSelectedFile();
                    if (selected_file != null) {
                        String filepath = selected_file.getAbsolutePath();
                        // The extension check is case-sensitive: "name" becomes "name.csc", and a
                        // name already ending in ".csc" is kept as is.
                        if (!filepath.endsWith(".csc")) {
                            filepath += ".csc";
                        }
                        File file = new File(filepath);
                        saveCSC(file);
                        JOptionPane.showMessageDialog(m_main_frame, "Screener Saved!");
                    }
                }
            } else if (e.getActionCommand().equals("custom_open_button")) {
                filebrowser.setFileFilter(new CSCFilter());
                filebrowser.setDialogTitle("Open Custom Screener");
                filebrowser.setApproveButtonText("Open");
                filebrowser.setCurrentDirectory(new File(m_external_storage_dir));
                int returnVal = filebrowser.showOpenDialog(m_main_frame);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File selected_file = filebrowser.getSelectedFile();
                    if (selected_file != null) {
                        loadCSC(selected_file);
                        // Filters run only when the loaded file produced at least one. Batch mode
                        // reruns the whole list from scratch.
                        if (custom_filter_list.size() > 0) {
                            m_current_filters = new FilterInfo[custom_filter_list.size()];
                            custom_filter_list.toArray(m_current_filters);
                            m_custom_batch_mode = true;
                            run_filter_worker = new RunFilterWorker();
                            run_filter_worker.execute();
                        }
                    }
                }

            } else if (e.getActionCommand().equals("custom_clear_button")) {
                String ob_texts[] = {"Yes", "No"};
                int n = JOptionPane.showOptionDialog(m_main_frame,
                        "Are you sure you want to delete all filters?",
                        "Clear All",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        ob_texts,
                        ob_texts[1]);
                if (n == 0) {
                    // The list is emptied before the combine worker starts, so it recombines with
                    // no filters.
                    custom_filter_list.clear();
                    combine_filters_worker = new CombineFiltersWorker();
                    combine_filters_worker.execute();
                }
            } else if (e.getActionCommand().equals("custom_add_button")) {
                int filter_combo_index = custom_filter_combo.getSelectedIndex();
                CustomFilter custom_filter = (CustomFilter) custom_screener_map.get(filter_combo_index);
                if (custom_filter != null) {
                    int comp_index = operator_combo.getSelectedIndex();
                    FilterInfo filter_info = new FilterInfo(filter_combo_index, comp_index, filter_value_field.getText());

                    custom_filter_list.add(filter_info);

                    // Incremental mode: only the newly added filter is passed to the worker, while
                    // the full list still keeps every filter.
                    m_custom_batch_mode = false;
                    m_current_filters = new FilterInfo[1];
                    m_current_filters[0] = filter_info;
                    run_filter_worker = new RunFilterWorker();
                    run_filter_worker.execute();
                }
            } else if (e.getActionCommand().equals("custom_filter_combo")) {
                if (m_loading == false) {
                    JComboBox cb = (JComboBox) e.getSource();
                    int index = cb.getSelectedIndex();
                    CustomFilter filter_info = (CustomFilter) custom_screener_map.get(index);
                    if (filter_info != null) {
                        // The default operator and value are loaded before the controls are
                        // enabled, so a new filter always starts from the filter's defaults.
                        operator_combo.setSelectedIndex(filter_info.m_default_op);
                        // 999 marks a filter whose operator can be chosen freely
                        if (filter_info.m_allowed_op == 999) {
                            operator_combo.setEnabled(true);
                        } else {
                            operator_combo.setEnabled(false);
                        }
                        filter_value_field.setText(filter_info.m_default_value);
                        filter_value_field.setEnabled(filter_info.m_allowed_op >= 0);
                        custom_add_button.setEnabled(true);
                    } else {
                        custom_add_button.setEnabled(false);
                        operator_combo.setEnabled(false);
                        filter_value_field.setEnabled(false);
                    }
                }
            } else if (e.getActionCommand().equals("market_combo2")) {
                if (m_loading == false) {
                    JComboBox cb = (JComboBox) e.getSource();
                    m_market_index = cb.getSelectedIndex();
                    // Changing the market reruns every current filter in batch mode against the
                    // new market index. An empty list gives an empty array.
                    m_current_filters = new FilterInfo[custom_filter_list.size()];
                    custom_filter_list.toArray(m_current_filters);
                    m_custom_batch_mode = true;
                    run_filter_worker = new RunFilterWorker();
                    run_filter_worker.execute();
                }
            } else if (e.getActionCommand().equals("indicator_MA_combo1")) {
                int index = ((JComboBox) e.getSource()).getSelectedIndex();
                String params = get_default_indicator_MA_params(index);
                indicator_MA_params_field1.setText(params);
            } else if (e.getActionCommand().equals("indicator_MA_combo2")) {
                int index = ((JComboBox) e.getSource()).getSelectedIndex();
                String params = get_default_indicator_MA_params(index);
                indicator_MA_params_field2.setText(params);
            } else if (e.getActionCommand().equals("overlay_combo_1")) {
                int index = ((JComboBox) e.getSource()).getSelectedIndex();
                String params = get_default_overlay_params(index);
                overlay_params_field_array[0].setText(params);
                update_overlay_info_label(index);
            } else if (e.getActionCommand().equals("overlay_combo_2")) {
                int index = ((JComboBox) e.getSource()).getSelectedIndex();
                String params = get_default_overlay_params(index);
                overlay_params_field_array[1].setText(params);
                update_overlay_info_label(index);
            } else if (e.getActionCommand().equals("overlay_combo_3")) {
                int index = ((JComboBox) e.getSource()).getSelectedIndex();
                String params = get_default_overlay_params(index);
                overlay_params_field_array[2].setText(params);
                update_overlay_info_label(index);
            } else if (e.getActionCommand().equals("indicator_combo2")) {
                int index = ((JComboBox) e.getSource()).getSelectedIndex();
                String params = get_default_indicator_params(index);
                indicator_params_field2.setText(params);
                update_indicator_info_label(index);
            } else if (e.getActionCommand().equals("indicator_combo")) {
                int index = ((JComboBox) e.getSource()).getSelectedIndex();
                // An indicator without MA overlay support resets both MA combos to their first
                // entry.
                if (!indicator_supports_MA_overlay(index)) {
                    indicator_MA_combo1.setSelectedIndex(0);
                    indicator_MA_combo2.setSelectedIndex(0);
                }
                String params = get_default_indicator_params(index);
                indicator_params_field.setText(params);
                update_indicator_info_label(index);
            }

        }
    }
}
