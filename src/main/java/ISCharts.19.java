import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ISCharts {

	public static ArrayList<StockInfo> stock_info_list = new ArrayList<StockInfo>();
	public String m_AV_API_key = "";

	public static int m_x_offset = m_default_x_offset;
	public static int m_temp_kijun_period = 26; // future time extension used with Ichimoku

	public static int m_system_font_size = m_default_system_font_size;
	public static int m_duration_index = 10;
	public static int m_popup_font_size = m_default_popup_font_size;
	public static int m_price_label_font_size = m_default_price_label_font_size;
	public static int m_indicator_label_font_size = m_default_indicator_label_font_size;
	public static int m_annotate_font_size = m_default_annotate_font_size;
	public static int[] m_indicator_index = new int[] { 2, 0 };
	public static int[] m_indicator_MA_index = new int[] { 0, 0 };
	public static int m_color_theme = m_default_color_theme;

	/**
	 * Parallel to m_indicator_index. Entry 0 belongs to the first indicator and entry 1 to the
	 * second.
	 */
	public static String[] m_indicator_params = new String[] { "12,26,9", "" };
	public static String[] m_indicator_MA_params = new String[] { "10", "10" };

	/**
	 * These are positions in overlay_strs, so the defaults are SMA with "50", Parabolic SAR with
	 * "0.02,0.2", and None.
	 */
	public static int[] m_overlay_types = new int[] { 1, 5, 0 };
	public static String[] m_overlay_params = new String[] { "50", "0.02,0.2", "" };
	
	public static JComboBox duration_combo2 = new JComboBox(duration_combo_str_array);
	public static String[] indicator_strs = default_ISCHARTS_indicator_strs;

	public static String[] indicator_MA_strs = new String[] { "None", "SMA", "EMA" };
	
	/**
	 * Selections are stored as positions in this array, and the defaults in m_overlay_types depend
	 * on that order.
	 */
	public final String[] overlay_strs = new String[] { "None", "SMA", "EMA", "Bollinger Bands",
			"Keltner Bands",
			"Parabolic SAR", "McGinley Dynamic", "Ichimoku Cloud", "Full Ichimoku", 
			"Donchian Channel", "SuperTrend" };

	public static int m_current_index = -1;

	public static int m_auto_refresh_interval = -1;
	public static int m_1_min_duration = m_default_1_min_duration;
	public static int m_5_min_duration = m_default_5_min_duration;
	public static int m_10_min_duration = m_default_10_min_duration;
	public static int m_30_min_duration = m_default_30_min_duration;
	public static int m_1_hr_duration = m_default_1_hr_duration;
	public static int m_volume_MA_period = m_default_volume_MA_period;

	public static String m_proxy_host = "";
	public static int m_proxy_port = 80;

	public static MainFrame m_main_frame = new MainFrame(m_CTRL_FRAME_TITLE);
	private JTextField AV_API_key_field = new JTextField(26);

	private JTextField proxy_host_field = new JTextField(16), proxy_port_field = new JTextField(16);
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
	private JTextField auto_refresh_interval_field = new JTextField(16);


	private JCheckBox autogen_trendlines_checkbox = new JCheckBox("Auto-generate trendlines on chart open");
	private JCheckBox stable_y_axis_checkbox = new JCheckBox(
			"Do not auto-adjust min, max prices in y-axis while scrolling");
	private JCheckBox hide_popup_text_checkbox = new JCheckBox("Hide popup/HUD text on mouse over.");
	private JCheckBox show_horiz_ruler_checkbox = new JCheckBox("Show horizontal crosshair ruler.");
	private JCheckBox show_tdst_checkbox = new JCheckBox("Show TDST lines by default.");
	private JCheckBox hide_pre_market_checkbox = new JCheckBox("Hide Pre/After market data.");

	private static JComboBox indicator_combo = null;
	private static JComboBox indicator_combo2 = null;
	private JComboBox indicator_MA_combo1 = null;
	private JComboBox indicator_MA_combo2 = null;
	private JComboBox[] overlay_combo_array = { new JComboBox(overlay_strs), new JComboBox(overlay_strs),
			new JComboBox(overlay_strs) };
	private JTextField[] overlay_params_field_array = { new JTextField(16), new JTextField(16), new JTextField(16) };

	private static JTextField indicator_params_field = new JTextField(16);
	private static JTextField indicator_params_field2 = new JTextField(16);

	private JTextField indicator_MA_params_field1 = new JTextField(16);
	private JTextField indicator_MA_params_field2 = new JTextField(16);
	private JTextField volume_MA_field = new JTextField(16);
	private JTextField x_offset_field = new JTextField(16);
	private JComboBox theme_combo = new JComboBox(color_themes_strs);
	
	/**
	 * Validates every selection before assigning anything, so a rejected entry returns false and
	 * leaves all stored settings unchanged. Numeric fields that fail to parse keep their previous
	 * value, except the future time extension, which falls back to 0.
	 */
	public boolean apply_settings() {

		boolean r = true;

		int index = indicator_combo.getSelectedIndex();

		if (validate_indicator_selection(index) < 0) {
			r = false;
			JOptionPane.showMessageDialog(m_main_frame, "Unsupported indicator selected: " + indicator_strs[index]);
			return r;
		}

		String text = indicator_params_field.getText();

		if (r && !validate_indicator_params(index, text)) {
			r = false;
			JOptionPane.showMessageDialog(m_main_frame, "Invalid indicator parameters entered for: " + indicator_strs[index]);
			return r;
		}

		/* ------------------------------------------------------------ */
		int index1 = indicator_MA_combo1.getSelectedIndex();
		int index2 = indicator_MA_combo2.getSelectedIndex();

		String text1, text2;

		if ((r && (index1 > 0)) || (index2 > 0)) {
			if (!indicator_supports_MA_overlay(index)) {
				r = false;
				JOptionPane.showMessageDialog(m_main_frame,
						"Indicator MA overlays cannot be applied to " + indicator_strs[index]);
				return r;
			}
		}

		text1 = indicator_MA_params_field1.getText();

		if (r && (index1 > 0) && (!validate_indicator_MA_params(index1, text1))) {
			r = false;
			JOptionPane.showMessageDialog(m_main_frame,
					"Invalid indicator MA overlay 1 parameters entered for: " + indicator_MA_strs[index1]);
			return r;
		}

		text2 = indicator_MA_params_field2.getText();

		if (r && (index2 > 0) && (!validate_indicator_MA_params(index2, text2))) {
			r = false;
			JOptionPane.showMessageDialog(m_main_frame,
					"Invalid indicator MA overlay 2 parameters entered for: " + indicator_MA_strs[index2]);
			return r;
		}

		/* ------------------------------------------------------------ */

		int index3 = indicator_combo2.getSelectedIndex();

		if (validate_indicator_selection2(index3) < 0) {
			r = false;
			JOptionPane.showMessageDialog(m_main_frame, "Unsupported indicator#2 selected: " + indicator_strs[index3]);
			return r;
		}

		String text3 = indicator_params_field2.getText();

		if (r && !validate_indicator_params(index3, text3)) {
			r = false;
			JOptionPane.showMessageDialog(m_main_frame, "Invalid indicator#2 parameters entered for: " + indicator_strs[index3]);
			return r;
		}

		/* ------------------------------------------------------------ */

		int indices[] = { overlay_combo_array[0].getSelectedIndex(), overlay_combo_array[1].getSelectedIndex(),
				overlay_combo_array[2].getSelectedIndex() };

		String texts[] = { overlay_params_field_array[0].getText(), overlay_params_field_array[1].getText(),
				overlay_params_field_array[2].getText(), };

		int bb_count = 0;
		int overlay_count = 0;
		int ichimoku_selected = 0;

		// The loop bound comes from m_overlay_types, so that array, indices, texts and the two
		// overlay component arrays must all stay at three entries.
		for (int i = 0; i < m_overlay_types.length; i++) {

			if (validate_overlay_selection(indices[i]) < 0) {
				r = false;
				JOptionPane.showMessageDialog(m_main_frame, "Unsupported Overlay selected: " + overlay_strs[indices[i]]);
				return r;
			}

			if (r) {
				if (!validate_overlay_params(indices[i], texts[i])) {
					r = false;
					JOptionPane.showMessageDialog(m_main_frame,
							"Invalid overlay parameters entered for: " + overlay_strs[indices[i]]);
					return r;
				}

				if (indices[i] > 0)
					overlay_count++;

				if (is_complex_overlay(indices[i])) {
					bb_count++;

				}

				if (is_full_ichimoku(indices[i]) || is_ichimoku_cloud(indices[i])) {
					ichimoku_selected = 1;
				}
			}
		}

		// At most one overlay for which is_complex_overlay holds is allowed. This runs before the
		// Ichimoku checks, so that message takes priority.
		if (bb_count > 1) {
			r = false;
			JOptionPane.showMessageDialog(m_main_frame,
					"You cannot have more than 1 Bollinger, Keltner "
					+ "bands, Parabolic SAR, or Ichimoku selection.");
			return r;
		}

		if (ichimoku_selected != 0) {

			if (!ichimoku_enabled()) {
				r = false;
				Object options[] = { "Ok", "Cancel" };

				int answer = JOptionPane.showOptionDialog(m_main_frame,
						"Ichimoku requires Trendlines, Screeners, or TD Pack subscription.", "Ichimoku Requires Subscription!", JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE, null, options, options[0]);

				// The answer is the index of the chosen option, and YES_OPTION is 0, so only "Ok"
				// opens the payment page. The method returns false either way.
				if (answer == JOptionPane.YES_OPTION)
					open_payment_page("Please subscribe");

				return r;
			}

			// overlay_count counts every overlay other than None, so a count above 1 here means
			// Ichimoku is sharing the slots with another overlay.
			if (overlay_count > 1) {
				r = false;
				JOptionPane.showMessageDialog(m_main_frame, "When Ichimoku is in use, you cannot have any other overlays!\n"
						+ "Please set other overlay selections to NONE.");
				return r;
			}
		}

		/* ============================================================ */

		if (r) {

			for (int i = 0; i < m_overlay_types.length; i++) {
				m_overlay_types[i] = indices[i];
				m_overlay_params[i] = texts[i];
			}

			// Compared before the assignment below, so flag 256 is raised only when the first
			// indicator or its parameters actually differ from what is stored.
			if (m_indicator_index[0] != index || !m_indicator_params[0].equals(text))
				set_flag(256);

			m_indicator_params[0] = text;
			m_indicator_index[0] = index;

			if (m_indicator_index[1] != index3 || !m_indicator_params[1].equals(text3))
				set_flag(256);

			m_indicator_params[1] = text3;
			m_indicator_index[1] = index3;

			m_indicator_MA_index[0] = index1;
			m_indicator_MA_index[1] = index2;

			m_indicator_MA_params[0] = text1;
			m_indicator_MA_params[1] = text2;

			m_color_theme = theme_combo.getSelectedIndex();
			m_duration_index = duration_combo2.getSelectedIndex();

			// QDataContainer is reset when type 3 was active and another type is chosen, and also
			// whenever 3 or 4 is chosen. Any other index clears all four chart type flags.
			int selected_type = chart_type_combo.getSelectedIndex();

			// each chart type (1..4) has its own flag; only one of them is kept set
			if (test_flag(4194304) && selected_type != 3)
				QDataContainer.reset();

			if (selected_type == 1) {
				clear_flag(131072);
				clear_flag(4194304);
				clear_flag(67108864);
				set_flag(16384);
			} else if (selected_type == 2) {
				clear_flag(16384);
				clear_flag(4194304);
				clear_flag(67108864);
				set_flag(131072);
			} else if (selected_type == 3) {
				clear_flag(16384);
				clear_flag(131072);
				clear_flag(67108864);
				set_flag(4194304);
				QDataContainer.reset();
			} else if (selected_type == 4) {
				clear_flag(16384);
				clear_flag(131072);
				clear_flag(4194304);
				set_flag(67108864);
				QDataContainer.reset();
			} else {
				clear_flag(67108864);
				clear_flag(16384);
				clear_flag(131072);
				clear_flag(4194304);
			}

			int candle_selected = candlestick_options_combo.getSelectedIndex();

			print_debug("candle option: " + candle_selected);

			// Both candle flags are cleared first, so at most one of 4 and 8 is set. Option 0 or
			// any other index leaves neither set.
			clear_flag(4);
			clear_flag(8);

			switch (candle_selected) {

			case 1:
				set_flag(4);
				break;
			case 2:
				set_flag(8);
				break;
			default:
				break;
			}
			/* ------------------------------------------------------------ */

			m_volume_MA_period = validate_volume_params(volume_MA_field.getText());

			int x_offset = 0;

			try {
				x_offset = Integer.parseInt(x_offset_field.getText());
			} catch (Exception e) {

			}

			m_x_offset = x_offset;

			// Ichimoku overrides any typed extension with the Kijun period, for example 10 becomes
			// 26. The range check below runs afterwards and leaves 26 alone because it is within
			// 0..60.
			if ((ichimoku_selected != 0) && (m_x_offset != m_temp_kijun_period)) {
				JOptionPane.showMessageDialog(m_main_frame,"When Ichimoku is in use, future time extension will be set to Kijun period: " + m_temp_kijun_period);
				m_x_offset = m_temp_kijun_period;
				x_offset_field.setText("" + m_x_offset);
			}

			if ((m_x_offset < 0) || (m_x_offset > 60)) {
				JOptionPane.showMessageDialog(m_main_frame,"Future time extension should be between 0 and 60");
				m_x_offset = 0;
				x_offset_field.setText("0");
			}

			/* ------------------------------------------------------------ */

			if (autogen_trendlines_checkbox.isSelected())
				set_flag(65536);
			else
				clear_flag(65536);

			if (stable_y_axis_checkbox.isSelected())
				set_flag(262144);
			else
				clear_flag(262144);

			if (hide_popup_text_checkbox.isSelected())
				set_flag(8388608);
			else
				clear_flag(8388608);
			
			if (show_horiz_ruler_checkbox.isSelected())
				set_flag(16777216);
			else
				clear_flag(16777216);
			
			if (show_tdst_checkbox.isSelected())
				set_flag(268435456);
			else
				clear_flag(268435456);

			if (hide_pre_market_checkbox.isSelected())
				set_flag(536870912);
			else
				clear_flag(536870912);

			/* ------------------------------------------------------------ */

			m_AV_API_key = AV_API_key_field.getText().replaceAll("\\s+", ""); // remove all whitespace

			String proxy_host = proxy_host_field.getText().trim();
			m_proxy_host = proxy_host;

			try {
				m_proxy_port = Integer.parseInt(proxy_port_field.getText());
			} catch (Exception e) {

			}

			// An empty host leaves the http.proxyHost and http.proxyPort system properties as they
			// were. The parsed port is still stored.
			if (proxy_host.length() > 0) {

				System.setProperty("http.proxyHost", proxy_host);

				System.setProperty("http.proxyPort", "" + m_proxy_port);
			}
			
			/* ------------------------------------------------------------ */

			int system_font_size = m_system_font_size;

			try {
				system_font_size = Integer.parseInt(system_font_size_field.getText());
			} catch (Exception e) {

			}

			// The restart notice appears only when the parsed size differs from the current one.
			if (system_font_size != m_system_font_size) {
				m_system_font_size = system_font_size;
				JOptionPane.showMessageDialog(m_main_frame,"Please restart program for System Font Size to take effect!");
			}

			/* ------------------------------------------------------------ */

			try {
				m_price_label_font_size = Integer.parseInt(price_label_font_size_field.getText());
			} catch (Exception e) {

			}

			try {
				m_indicator_label_font_size = Integer.parseInt(indicator_label_font_size_field.getText());
			} catch (Exception e) {

			}

			try {
				m_annotate_font_size = Integer.parseInt(annotate_text_font_size_field.getText());
			} catch (Exception e) {

			}

			try {
				m_popup_font_size = Integer.parseInt(popup_text_font_size_field.getText());
			} catch (Exception e) {

			}

			try {
				m_auto_refresh_interval = Integer.parseInt(auto_refresh_interval_field.getText());

				// Values 1 to 9 are raised to 10. Zero and negative values are kept as entered.
				if ((m_auto_refresh_interval > 0) && (m_auto_refresh_interval < 10)) {
					m_auto_refresh_interval = 10; // minimum
					auto_refresh_interval_field.setText("10");
				}

			} catch (Exception e) {

			}

			/* ------------------------------------------------------------ */

			try {
				m_1_min_duration = Integer.parseInt(intraday_1_min_duration_field.getText());
			} catch (Exception e) {

			}

			try {
				m_5_min_duration = Integer.parseInt(intraday_5_min_duration_field.getText());
			} catch (Exception e) {

			}

			try {
				m_10_min_duration = Integer.parseInt(intraday_10_min_duration_field.getText());
			} catch (Exception e) {

			}

			try {
				m_30_min_duration = Integer.parseInt(intraday_30_min_duration_field.getText());
			} catch (Exception e) {

			}

			try {
				m_1_hr_duration = Integer.parseInt(intraday_1_hr_duration_field.getText());
			} catch (Exception e) {

			}

			/* ------------------------------------------------------------ */
		}

		return r;
	}


	public void check_market_data_source() {

		
	}

	public void refresh_chart() {

		// -1 means no symbol is selected.
		if (m_current_index < 0) {
			print_debug("Current_index: " + m_current_index);
			JOptionPane.showMessageDialog(m_main_frame, "Internal error: No symbol selected for opening chart" + m_current_index);
			return;
		}

		StockInfo stock_info = stock_info_list.get(m_current_index);
		refresh_chart(stock_info);
	}

	public void refresh_chart(StockInfo stock_info) {

		// Trendlines for the outgoing symbol are saved before the reset below discards the data.
		// They are saved only for a non-intraday chart with end-of-day data initialized, and the
		// working list is pointed at the price list first.
		if (!(stock_info.m_symbol).equals(m_current_symbol)) {
			
			if (!is_intraday_chart())

				if (QDataContainer.s_eod_initialized) {

					QDataContainer.s_working_list = QDataContainer.s_price_list;
					QLinesContainer.save_file();
					print_debug("Save trendlines");

				}

			print_debug("reset QDataContainer");

			m_current_symbol = stock_info.m_symbol;
			QDataContainer.reset();
			QDataContainer.s_raw_indicator_list = null;
			m_intraday_timestamp = 0;
			QLinesContainer.reset("refresh_chart()");
			m_chart_frame.stop_streaming();
			m_chart_frame.clear_trendlines();

		} else {

			print_debug("symbols : " + m_current_symbol + ", " + stock_info.m_symbol);
		}

		// Reached for both a new and an unchanged symbol. The same symbol only reloads fields
		// without resetting data or trendlines.
		m_chart_frame.loadFields(stock_info);

		m_chart_frame.setVisible(true);
	}

	
	public boolean load_currency_file() {

		boolean r = false;

		try {
			InputStream input_stream_bridge = this.getClass().getResourceAsStream(s_currency_file_name);

			DataInputStream in = new DataInputStream(input_stream_bridge);

			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			String strLine;

			// The map is cleared before reading, so a failure partway leaves it partly filled.
			// Each trimmed line is stored as both key and value.
			currency_map.clear();

			while ((strLine = br.readLine()) != null) {

				strLine = strLine.trim();
				currency_map.put(strLine, strLine);
			}

			in.close();

			r = true;

		} catch (Exception e) {

			if (m_debug_on)
				JOptionPane.showMessageDialog(m_main_frame, "File loading error: " + s_currency_file_name + "; " + e);
		}

		return r;
	}
	
	public boolean load_crypto_file() {

		boolean r = false;

		try {
			InputStream input_stream_bridge = this.getClass().getResourceAsStream(s_crypto_file_name);
			DataInputStream in = new DataInputStream(input_stream_bridge);

			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			String strLine;

			crypto_map.clear();

			while ((strLine = br.readLine()) != null) {

				strLine = strLine.trim();

				// split on commas outside double quotes
				String[] tokens = strLine.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");

				// Lines with fewer than two fields are skipped. Quotes are not stripped, so A,"B,
				// C" maps A to "B, C" with its quotes.
				if (tokens.length > 1) {
					crypto_map.put(tokens[0], tokens[1]);
				}
			}

			in.close();

			r = true;

		} catch (Exception e) {

			if (m_debug_on)
				JOptionPane.showMessageDialog(m_main_frame, "File loading error: " + s_crypto_file_name + "; " + e);
		}

		return r;
	}
	
	public boolean load_klse_file() {

		boolean r = false;

		try {
			InputStream input_stream_bridge = this.getClass().getResourceAsStream(s_klse_file_name);
			DataInputStream in = new DataInputStream(input_stream_bridge);

			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			String strLine;

			klse_map.clear();

			while ((strLine = br.readLine()) != null) {

				strLine = strLine.trim();

				// Splits on the literal two-character "||". For example, X||Y maps X to Y, and any
				// fields after the second are ignored.
				String[] tokens = strLine.split("\\|\\|");

				if (tokens.length > 1) {
					klse_map.put(tokens[0], tokens[1]);
				}
			}

			in.close();

			r = true;

		} catch (Exception e) {

			if (m_debug_on)
				JOptionPane.showMessageDialog(m_main_frame, "File loading error: " + s_klse_file_name + "; " + e);
		}

		return r;
	}

	boolean is_crypto(String symbol) {

		boolean r = false;

		// The last three characters are the quote currency and the rest is the crypto code. For
		// example, ABCDEFG splits into ABCD and EFG. Input is upper-cased, so map keys must be
		// upper case to match.
		if (symbol.length() >= 6) {

			symbol = symbol.toUpperCase();
			int index = symbol.length() - 3;

			String code1 = symbol.substring(0, index);
			String code2 = symbol.substring(index);

			if (currency_map.containsKey(code2) && crypto_map.containsKey(code1)) {
				r = true;
			}
		}

		return r;
	}
	
	boolean is_forex(String symbol) {

		symbol = symbol.toUpperCase();

		boolean r = false;

		// Only six-character symbols qualify, and both three-character halves must be in
		// currency_map. For example, ABCDEF splits into ABC and DEF.
		if (symbol.length() == 6) {

			String code1 = symbol.substring(0, 3); // first three chars
			String code2 = symbol.substring(3);

			if (currency_map.containsKey(code2) && currency_map.containsKey(code1)) {
				r = true;
			}
		}

		return r;
	}

	void increment_autogen_count() {

		m_autogen_count++;

		// From the fourth auto-generation on, while usage is below 45, flag 65536 (the one the
		// auto-generate trendlines checkbox sets) is cleared.
		if ((m_autogen_count > 3) && (m_usage_count < 45)) {
			clear_flag(65536);
		}
	}

	void increment_usage() {

		m_usage_count++;

		// Values of 4 and above are never changed here. The disable limit is tested second, so it
		// wins when both limits are exceeded.
		if (m_activated_flags < 4) {

			int oldflags = m_activated_flags;

			if (m_usage_count > m_usage_limit_expiry)
				m_activated_flags = 1;
			if (m_usage_count > m_usage_limit_disable)
				m_activated_flags = 0;

			// The cache is written only when the value actually changed.
			if (oldflags != m_activated_flags)

				saveCache();
		}
	}
}
