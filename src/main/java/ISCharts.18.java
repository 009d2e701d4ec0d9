import java.awt.Desktop;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ISCharts {

    public static int m_default_color_theme = 1;
    public String m_AV_API_key = "";
    public static int m_x_offset = ISCharts.m_default_x_offset;
    public static String m_external_storage_dir = "";
    public static String m_public_storage_dir = "screenulator";
    /**
     * Static fields initialize in textual order, so each default is declared above the current
     * value that copies it.
     */
    public static int m_default_system_font_size = 12;  // pts
    public static int m_system_font_size = m_default_system_font_size;
    public static int m_duration_index = 10;
    public static int m_default_popup_font_size = 13;  // pts
    public static int m_default_price_label_font_size = 14;  // pts
    public static int m_default_indicator_label_font_size = 14;  // pts
    public static int m_default_annotate_font_size = 16;  // pts
    public static int m_default_news_text_size = 16;  // pts
    public static int m_news_text_size = m_default_news_text_size;
    public static int m_popup_font_size = m_default_popup_font_size;
    public static int m_price_label_font_size = m_default_price_label_font_size;
    public static int m_indicator_label_font_size = m_default_indicator_label_font_size;
    public static int m_annotate_font_size = m_default_annotate_font_size;
    public static int m_default_display_flags = 16844085;
    public static int m_display_flags = m_default_display_flags;
    public static int m_default_server_flags = 31;
    public static int m_server_flags = m_default_server_flags;
    public static int[] m_indicator_index = {2, 0};   // primary, secondary
    public static int[] m_indicator_MA_index = {0, 0}; // 1st, 2nd
    public static int m_color_theme = m_default_color_theme;
    public static String[] m_indicator_params = {"12,26,9", ""};
    public static String[] m_indicator_MA_params = {"10", "10"};
    public int m_default_extra_mode = 0;
    public int m_extra_mode = m_default_extra_mode;
    /**
     * Three overlay slots. load_settings_fields reads indexes 0 to 2 of this array and of
     * m_overlay_params, so both need at least three entries.
     */
    public static int[] m_overlay_types
            = {
                1,
                5,
                0
            };
    public static String[] m_overlay_params
            = {
                "50",
                "0.02,0.2",
                ""
            };

    public static JComboBox duration_combo2 = new JComboBox(ISCharts.duration_combo_str_array);
    public static String[] indicator_strs = ISCharts.default_ISCHARTS_indicator_strs;
    public final String[] s_quote_columnNames = {
        "Symbol",
        "Last trade",
        "Change",
        "%Change",
        "Volume",
        "Range",};
    public String[] quote_columnNames = s_quote_columnNames;

    public static int m_default_1_min_duration = 2;
    public static int m_default_5_min_duration = 4;
    public static int m_default_10_min_duration = 5;
    public static int m_default_30_min_duration = 10;
    public static int m_default_1_hr_duration = 10;
    public static int m_auto_refresh_interval = -1; // turned off by default
    public static int m_1_min_duration = m_default_1_min_duration;
    public static int m_5_min_duration = m_default_5_min_duration;
    public static int m_10_min_duration = m_default_10_min_duration;
    public static int m_30_min_duration = m_default_30_min_duration;
    public static int m_1_hr_duration = m_default_1_hr_duration;

    public static int m_default_volume_MA_period = 50;
    public static int m_volume_MA_period = m_default_volume_MA_period;
    public static String m_proxy_host = "";
    public static int m_proxy_port = 80;
    public static int m_default_activated_flags = 2;
    public static int m_activated_flags = m_default_activated_flags;

    public static String s_update_url = "http://www.updates.example/ischarts_desktop.html";
    public boolean m_loading = false;
    public static MainFrame m_main_frame = new MainFrame(ISCharts.m_CTRL_FRAME_TITLE);
    public ActivationFrame m_activation_frame = new ActivationFrame("License Activation");
    public TestFrame m_test_frame = new TestFrame("Testing 1 2 3...");
    public SearchFrame m_search_frame = new SearchFrame("Symbol Search");
    public LabFrame m_lab_frame = new LabFrame("Indicator Reliability Lab");
    public FundamentalsFrame m_fundamentals_frame = new FundamentalsFrame("Fundamentals Data");
    public LabSummaryFrame m_lab_summary_frame = new LabSummaryFrame("IRL EOD Summary");

    private JTextField AV_API_key_field = new JTextField(26);
    private JTextField proxy_host_field = new JTextField(16);
    private JTextField proxy_port_field = new JTextField(16);
    private JTextField system_font_size_field = new JTextField(16);
    private JTextField price_label_font_size_field = new JTextField(16);
    private JTextField indicator_label_font_size_field = new JTextField(16);
    private JTextField popup_text_font_size_field = new JTextField(16);
    private JTextField annotate_text_font_size_field = new JTextField(16);
    private JTextField intraday_1_min_duration_field = new JTextField(16);
    private JTextField intraday_5_min_duration_field = new JTextField(16);
    private JTextField intraday_10_min_duration_field = new JTextField(16);
    private JTextField intraday_30_min_duration_field = new JTextField(16);
    private JTextField intraday_1_hr_duration_field = new JTextField(16);

    public static int m_market_data_source = 0;
    private static JComboBox indicator_combo = null;
    private static JTextField indicator_params_field = new JTextField(16);

    public boolean allow_IEX_data() {
        // Three alternative grants are tried in order. The first two compare m_activated_flags
        // numerically, while the third tests flags 16 and 32 individually.
        boolean res = m_activated_flags >= 2
                && test_server_flag(1);
        if (!res) {
            res = m_activated_flags >= 4
                    && test_server_flag(2);
        }
        if (!res) {
            res = test_activated_flag(16)
                    && test_activated_flag(32)
                    && test_server_flag(4);
        }
        return res;
    }

    public void factory_reset(boolean files) {
        m_system_font_size = m_default_system_font_size;
        m_popup_font_size = m_default_popup_font_size;
        m_price_label_font_size = m_default_price_label_font_size;
        m_indicator_label_font_size = m_default_indicator_label_font_size;
        m_annotate_font_size = m_default_annotate_font_size;
        // Both fields now point to one array, so editing an element through quote_columnNames also
        // changes s_quote_columnNames.
        quote_columnNames = s_quote_columnNames;
        m_activated_flags = m_default_activated_flags;
        m_news_text_size = m_default_news_text_size;
        m_display_flags = m_default_display_flags;
        m_server_flags = m_default_server_flags;
        m_market_data_source = 0;
        // This must follow the resets of m_activated_flags and m_server_flags above, because
        // allow_IEX_data reads both; moving it higher would choose the data source from the old
        // flags.
        if (allow_IEX_data()) {
            m_market_data_source = 2;
        }
        m_indicator_index[0] = 2;
        m_indicator_index[1] = 0;
        m_color_theme = m_default_color_theme;
        m_indicator_params[0] = "12,26,9"; // MACD
        m_indicator_params[1] = "";
        m_extra_mode = m_default_extra_mode;
        m_volume_MA_period = m_default_volume_MA_period;
        m_1_min_duration = m_default_1_min_duration;
        m_5_min_duration = m_default_5_min_duration;
        m_10_min_duration = m_default_10_min_duration;
        m_30_min_duration = m_default_30_min_duration;
        m_1_hr_duration = m_default_1_hr_duration;
        // These arrays are replaced rather than edited in place, unlike m_indicator_index, so any
        // code still holding the old array references keeps the old values.
        m_overlay_types = new int[]{
            1,
            5,
            0
        };
        m_overlay_params = new String[]{
            "50",
            "0.02,0.2",
            ""
        };
        indicator_strs = default_ISCHARTS_indicator_strs;
        load_constants();
        if (files) {
            // delete everything except portfolio and csv files, and always the samples
            File public_dir = new File(m_public_storage_dir);
            if (public_dir.isDirectory()) {
                String[] child_file_names = public_dir.list();
                for (int i = 0; i < child_file_names.length; i++) {
                    // contains is used rather than a suffix check, so ".ptf" or ".csv" anywhere in
                    // a name keeps the file. Names containing "Sample" are deleted regardless.
                    if ((!child_file_names[i].contains(".ptf")
                            && !child_file_names[i].contains(".csv"))
                            || child_file_names[i].contains("Sample")) {
                        File f = new File(public_dir, child_file_names[i]);
                        // The result is ignored, and File.delete removes only empty directories,
                        // so non-empty subfolders and files that cannot be deleted remain.
                        f.delete();
                    }
                }
            }
            File external_dir = new File(m_external_storage_dir);
            if (external_dir.isDirectory()) {
                String[] child_file_names = external_dir.list();
                for (int i = 0; i < child_file_names.length; i++) {
                    if ((!child_file_names[i].contains(".ptf")
                            && !child_file_names[i].contains(".csv"))
                            || child_file_names[i].contains("Sample")) {
                        File f = new File(external_dir, child_file_names[i]);
                        f.delete();
                    }
                }
            }
        }
    }

    public void open_update_page(String msg) {
        // msg must not be null. Blank or whitespace-only text skips the dialog and goes straight
        // to the browser.
        if (msg.trim().length() > 0) {
            JOptionPane.showMessageDialog(m_main_frame, msg, "I", JOptionPane.WARNING_MESSAGE);
        }
        Desktop desktop = Desktop.getDesktop();
        if (!desktop.isSupported(Desktop.Action.BROWSE)) {
            JOptionPane.showMessageDialog(m_main_frame, "Your computer does not appear "
                    + "to have internet browser. Help page is located at "
                    + s_update_url, "No Browser!", JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            desktop.browse(new URI(s_update_url));
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(m_main_frame, exception.getMessage(),
                    "Browser Error!", JOptionPane.WARNING_MESSAGE);
        }
    }

    public void open_browser(String url) {
        Desktop desktop = Desktop.getDesktop();
        if (!desktop.isSupported(Desktop.Action.BROWSE)) {
            JOptionPane.showMessageDialog(m_main_frame, "Your computer does not appear "
                    + "to have internet browser. Help page is located at "
                    + s_update_url, "No Browser!", JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            desktop.browse(new URI(url));
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(m_main_frame, exception.getMessage(),
                    "Browser Error!", JOptionPane.WARNING_MESSAGE);
        }
    }

    public void open_lab() {
        m_lab_frame.setVisible(true);
    }

    public void open_fundamentals(String symbol) {
        // Assigned before the frame is shown, so the symbol is already set when it becomes
        // visible.
        m_fundamentals_frame.m_symbol = symbol;
        m_fundamentals_frame.setVisible(true);
    }

    public void open_lab_summary() {
        m_lab_summary_frame.setVisible(true);
    }

    public void open_payment_page(String msg) {
        if (msg.trim().length() > 0) {
            JOptionPane.showMessageDialog(m_main_frame, msg, "I", JOptionPane.WARNING_MESSAGE);
        }
        m_activation_frame.setVisible(true, new Point(25, 55));
    }

    public void open_test_page() {
        m_test_frame.setVisible(true, new Point(30, 65));
    }

    public void open_symbol_search_window() {
        m_search_frame.setVisible(true);
    }

    public void update_duration_combo(int ind) {
        // m_loading is raised while the combo is set from code, so listeners that check it can
        // tell this apart from a user choice. ind must lie between -1 and the item count minus 1,
        // or setSelectedIndex throws.
        m_loading = true;
        m_duration_index = ind;
        duration_combo2.setSelectedIndex(m_duration_index);
        m_loading = false;
    }

    public void update_indicator_settings() {
        m_loading = true;
        indicator_combo.setSelectedIndex(
                m_indicator_index[0]);  // set primary
        indicator_params_field.setText(m_indicator_params[0]);
        // Cleared before refresh_chart, so the refresh is not treated as part of the programmatic
        // update.
        m_loading = false;
        refresh_chart();
    }

    public void load_settings_fields() {
        m_loading = true;
        duration_combo2.setSelectedIndex(m_duration_index);
        indicator_combo.setSelectedIndex(
                m_indicator_index[0]);  // set primary
        indicator_params_field.setText(
                m_indicator_params[0]);  // set primary
        indicator_combo2.setSelectedIndex(
                m_indicator_index[1]);
        indicator_params_field2.setText(
                m_indicator_params[1]);
        indicator_MA_combo1.setSelectedIndex(
                m_indicator_MA_index[0]);
        indicator_MA_combo2.setSelectedIndex(
                m_indicator_MA_index[1]);
        indicator_MA_params_field1.setText(
                m_indicator_MA_params[0]);
        indicator_MA_params_field2.setText(
                m_indicator_MA_params[1]);
        volume_MA_field.setText(m_volume_MA_period + "");
        x_offset_field.setText(m_x_offset + "");
        theme_combo.setSelectedIndex(
                m_color_theme);
        overlay_combo_array[0].setSelectedIndex(
                m_overlay_types[0]);
        overlay_combo_array[1].setSelectedIndex(
                m_overlay_types[1]);
        overlay_combo_array[2].setSelectedIndex(
                m_overlay_types[2]);
        overlay_params_field_array[0].setText(
                m_overlay_params[0]);
        overlay_params_field_array[1].setText(
                m_overlay_params[1]);
        overlay_params_field_array[2].setText(
                m_overlay_params[2]);
        // Checked in this order, so when several chart-type bits are set, the earliest one here
        // decides the combo index.
        if (test_flag(16384)) {
            chart_type_combo.setSelectedIndex(1);
        } else if (test_flag(131072)) {
            chart_type_combo.setSelectedIndex(2);
        } else if (test_flag(4194304)) {
            chart_type_combo.setSelectedIndex(3);
        } else if (test_flag(67108864)) {
            chart_type_combo.setSelectedIndex(4);
        } else {
            chart_type_combo.setSelectedIndex(0);
        }
        // Flag 8 takes precedence over 4 when both are set.
        if (test_flag(8)) {
            candlestick_options_combo.setSelectedIndex(2);
        } else if (test_flag(4)) {
            candlestick_options_combo.setSelectedIndex(1);
        } else {
            candlestick_options_combo.setSelectedIndex(0);
        }
        AV_API_key_field.setText(m_AV_API_key);
        proxy_host_field.setText(m_proxy_host);
        proxy_port_field.setText("" + m_proxy_port);
        system_font_size_field.setText(m_system_font_size + "");
        price_label_font_size_field.setText(m_price_label_font_size + "");
        indicator_label_font_size_field.setText(m_indicator_label_font_size + "");
        annotate_text_font_size_field.setText(m_annotate_font_size + "");
        popup_text_font_size_field.setText(m_popup_font_size + "");
        auto_refresh_interval_field.setText(m_auto_refresh_interval + "");
        intraday_1_min_duration_field.setText(m_1_min_duration + "");
        intraday_5_min_duration_field.setText(m_5_min_duration + "");
        intraday_10_min_duration_field.setText(m_10_min_duration + "");
        intraday_30_min_duration_field.setText(m_30_min_duration + "");
        intraday_1_hr_duration_field.setText(m_1_hr_duration + "");
        autogen_trendlines_checkbox.setSelected(test_flag(65536));
        stable_y_axis_checkbox.setSelected(test_flag(262144));
        hide_popup_text_checkbox.setSelected(test_flag(8388608));
        show_horiz_ruler_checkbox.setSelected(test_flag(16777216));
        show_tdst_checkbox.setSelected(test_flag(268435456));
        hide_pre_market_checkbox.setSelected(test_flag(536870912));
        m_loading = false;
    }

    public void load_custom_screener_fields() {
        m_loading = true;
        // An empty dates string still yields a one-element array holding "".
        String[] arr = m_screen_dates_str.split(",");
        DefaultComboBoxModel screen_date_combo_model = new DefaultComboBoxModel(arr);
        screen_date_combo.setModel(screen_date_combo_model);
        // Cleared before the rebuild because keys are combo positions, and stale entries would map
        // to the wrong criteria.
        custom_screener_map.clear();
        
        // load custom_filter_combo

        try {
            // getResourceAsStream returns null when the resource is missing. The first readLine
            // then throws, and the silent catch leaves the combo with its previous model.
            InputStream resourceInputStream
                    = this.getClass().getResourceAsStream(m_filter_config_name);
            DataInputStream in = new DataInputStream(resourceInputStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String strLine = "";
            DefaultComboBoxModel model = new DefaultComboBoxModel();
            int index = 0;
            model.addElement("== Select a criteria ==");
            index++;
            while ((strLine = br.readLine()) != null) {
                // Comment lines are skipped without advancing index. An empty line makes substring
                // throw, so the file must contain no blank lines.
                if (strLine.substring(0, 1).equals("#")) {
                    continue;  // comment line
                }
                int code1 = -1;
                int code2 = -1;
                int code3 = -1;
                int code4 = 6;
                String code5 = "N/A";
                boolean code6 = false;

                // A header needs one character after "//", so "// Price" becomes "--- Price ---".
                // A line of just "//", or a line one character long, makes substring throw, and
                // the outer catch then abandons the whole load.
                if ((strLine.substring(0, 2)).equals("//")) {
                    // section header
                    strLine = "--- " + strLine.substring(3) + " ---";
                } else {
                    // filter line: name and codes separated by "||"
                    String[] arr2 = strLine.split("\\|\\|");
                    strLine = arr2[0];
                    if (arr2.length > 1) {
                        try {
                            code1 = Integer.parseInt(arr2[1]);
                        } catch (Exception e) {
                        }
                    }
                    if (arr2.length > 2) {
                        try {
                            code2 = Integer.parseInt(arr2[2]);
                        } catch (Exception e) {
                        }
                    }
                    if (arr2.length > 3) {
                        if (arr2[3].equals("ALL")) {
                            code3 = 999;
                        } else if (arr2[3].equals("NaN")) {
                            code3 = -1;
                        } else {
                            try {
                                code3 = Integer.parseInt(arr2[3]);
                            } catch (Exception e) {
                            }
                        }
                    }
                    if (arr2.length > 4) {
                        try {
                            code4 = Integer.parseInt(arr2[4]);
                        } catch (Exception e) {
                        }
                    }
                    if (arr2.length > 5) {
                        code5 = arr2[5];
                    }
                    if (arr2.length > 6) {
                        try {
                            // Boolean.parseBoolean never throws. Any text other than "true", in
                            // any case, gives false.
                            code6 = Boolean.parseBoolean(arr2[6]);
                        } catch (Exception e) {
                        }
                    }
                    CustomFilter new_filter = new CustomFilter(strLine,
                            code1,
                            code2,
                            code3,
                            code4,
                            code5,
                            code6);
                    // Map keys are combo positions. Index starts at 1 because of the placeholder,
                    // and headers advance it without adding an entry, so a lookup at a header
                    // position finds nothing.
                    custom_screener_map.put(index, new_filter);
                }
                model.addElement(strLine);
                index++;
            }
            model.addElement("--- Candlestick Patterns ---");
            index++;
            for (int i = 0; i < candlestick_pattern_str_array.length; i++) {
                String filter_name = candlestick_pattern_str_array[i];
                model.addElement(filter_name);
                // Codes count up from 300 by position. The first 32 patterns (i from 0 to 31) get
                // code2 41 and the rest get 42, so i = 33 gives code1 333 with code2 42.
                int code1 = 300 + i;
                int code2 = 41;
                if (i > 31) {
                    code2 = 42;
                }
                CustomFilter new_filter = new CustomFilter(filter_name,
                        code1,
                        code2,
                        -1,
                        6,
                        "N/A",
                        false);
                custom_screener_map.put(index, new_filter);
                index++;
            }
            custom_filter_combo.setModel(model);
            // Kept raised while the placeholder is selected, so handlers that check m_loading do
            // not treat this as a user pick.
            m_loading = true;
            custom_filter_combo.setSelectedIndex(0);
            custom_add_button.setEnabled(false);
            operator_combo.setEnabled(false);
            filter_value_field.setEnabled(false);
            m_loading = false;

            in.close();
        } catch (Exception e) {
        }
        // Cleared again here because an exception inside the try skips the reset there and would
        // otherwise leave m_loading raised.
        m_loading = false;
    }
}
