/*
 * A Swing window that backtests a one-indicator entry rule over the most recent bars of the loaded
 * price data and shows the trades and summary statistics. The constructor lays out the controls
 * and gives each one its own MyActionListener; setVisible calls loadFields, which copies the saved
 * lab settings from ISCharts statics into the fields. The run button validates the fields back
 * into those statics and can sync the chart's primary indicator. It then calls do_backtest, which
 * feeds bars to an Indicator_Engine one at a time and calls backtest_helper for each scanned bar;
 * matching bars go through calculate_stats into static totals and m_trades. Results land in the
 * orange labels and the trade table, and choosing a table row marks that trade on the chart
 * through QLinesContainer.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

//-----------------------------------------------------------------------------
public class LabFrame extends JFrame {

	/**
	 * Positions here are the operator indexes do_compare switches on; index 6, "N/A", has no case
	 * there, so it never matches.
	 */
	public String[]		operator_strs = {"==", "<", "<=", ">", ">=", "!=", "N/A"};
	/**
	 * The position of each name is the index that every get_default_* switch, is_operator_enabled,
	 * get_indicator_id and backtest_helper switch on, so the order must stay in step with those
	 * switches.
	 */
	public final static String[] indicator_strs = {"TR Buy Reversal Count", "TR Sell Reversal Count", "RSI", "RSI Cross Over", "RSI Cross Down", "MFI", "MFI Cross Over", "MFI Cross Down", "CCI", "CCI Cross Over", "CCI Cross Down"};
	// GUI stuff
	private JButton summary_button = new JButton("View Predefined EOD Summary");
	private JButton run_button = new JButton("                   BackTest                  ");
	private JButton help_button = null;
	private JCheckBox highlight_checkbox = new JCheckBox("Highlight trades in chart");
	private JComboBox operator_combo = null;
	private JComboBox indicator_combo = null;
	private JComboBox long_short_combo = null;
	private JTextField indicator_params_field = new JTextField(16);
	private JTextField hold_duration_field = new JTextField(6);
	private JTextField scan_duration_field = new JTextField(6);
	/**
	 * Placeholder text only; loadFields and refresh_counts replace it with the range computed by
	 * get_max_duration.
	 */
	private JLabel duration_range_label = new JLabel("(200 - 3459)");
	private JTextField indicator_value_field = new JTextField(6);
	private JLabel profit_factor_label = new JLabel("0");
	private JLabel probability_label = new JLabel("0");
	private JLabel avg_return_label = new JLabel("0");
	private JLabel winning_trades_label = new JLabel("0");
	private JLabel losing_trades_label = new JLabel("0");
	/**
	 * Rows are rebuilt from m_trades by update_trade_table; loadFields also resets the columns.
	 */
	private ISCharts.QuoteTableModel table_model = new ISCharts.QuoteTableModel();
	private JTable trade_table = null;
	private JScrollPane scrollPane = null;
//-----------------------------------------------------------------------------
	public int get_indicator_id(int index) {
		int indicator_id = 1;

		switch (index) {
			case 0:
			case 1:
				indicator_id = 3;
				break;
			case 2:
			case 3:
			case 4:
				indicator_id = 1;
				break;
			case 5:
			case 6:
			case 7:
				indicator_id = 12;
				break;
			case 8:
			case 9:
			case 10:
				indicator_id = 15;
				break;
		}

		return indicator_id;
	}
//-----------------------------------------------------------------------------
	public String get_default_indicator_params(int index) {
		String def_params = "14";

		switch (index) {
			case 0:
			case 1:
				def_params = "";
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				def_params = "14";
				break;
			case 8:
			case 9:
			case 10:
				def_params = "20";
				break;
		}

		return def_params;
	}
//-----------------------------------------------------------------------------
	public boolean is_operator_enabled(int index) {
		boolean ret_val = false;

		switch (index) {
			case 0:
			case 1:
			case 2:
			case 5:
			case 8:
				ret_val = true;
				break;
			case 3:
			case 4:
			case 6:
			case 7:
			case 9:
			case 10:
				ret_val = false;
				break;
		}

		return ret_val;
	}
//-----------------------------------------------------------------------------
	public double get_default_compare_value(int index) {
		double def_val = 0.0;

		switch (index) {
			case 0:
			case 1:
				def_val = 10.0;
				break;
			case 2:
			case 3:
				def_val = 30.0;
				break;
			case 4:
				def_val = 70.0;
				break;
			case 5:
			case 6:
				def_val = 20.0;
				break;
			case 7:
				def_val = 80.0;
				break;
			case 8:
			case 9:
				def_val = -200.0;
				break;
			case 10:
				def_val = 200.0;
				break;
		}

		return def_val;
	}
//-----------------------------------------------------------------------------
	public int get_default_operator_index(int index) {
		int op_index = 0;

		switch (index) {
			case 0:
			case 1:
				op_index = 4;
				break;
			case 2:
				op_index = 2;
				break;
			case 3:
				op_index = 0;
				break;
			case 4:
				op_index = 0;
				break;
			case 5:
				op_index = 2;
				break;
			case 6:
				op_index = 0;
				break;
			case 7:
				op_index = 0;
				break;
			case 8:
				op_index = 2;
				break;
			case 9:
				op_index = 0;
				break;
			case 10:
				op_index = 0;
				break;
		}

		return op_index;
	}
//-----------------------------------------------------------------------------
	// Returns 0 for long, 1 for short
	public int get_default_long_short_index(int index) {
		int ls_index = 0;

		switch (index) {
			case 0:
				ls_index = 0;
				break;
			case 1:
				ls_index = 1;
				break;
			case 2:
				ls_index = 0;
				break;
			case 3:
				ls_index = 0;
				break;
			case 4:
				ls_index = 1;
				break;
			case 5:
				ls_index = 0;
				break;
			case 6:
				ls_index = 0;
				break;
			case 7:
				ls_index = 1;
				break;
			case 8:
				ls_index = 0;
				break;
			case 9:
				ls_index = 0;
				break;
			case 10:
				ls_index = 1;
				break;
		}

		return ls_index;
	}
//-----------------------------------------------------------------------------
	class MyActionListener implements ActionListener {
		public MyActionListener() {

		}

		public void actionPerformed(ActionEvent e) {
			ISCharts chart = ISCharts.getInstance();
			boolean is_ok = true;

			if (e.getActionCommand().equals("run_button")) {
				// Combo selections are saved into ISCharts before validation, so they persist even
				// when the run is refused below.
				ISCharts.m_lab_indicator_index = indicator_combo.getSelectedIndex();
				ISCharts.m_lab_long_short_index = long_short_combo.getSelectedIndex();
				ISCharts.m_lab_operator_index = operator_combo.getSelectedIndex();
				boolean range_ok = false;
				int new_dur = -1;
				try {
					int max_count = get_max_duration();
					// The lower bound is 200 unless fewer bars exist; with max_count 150 the only
					// accepted value is 150.
					int min_count = Math.min(200, max_count);

					// A non-numeric entry jumps to the catch with range_ok still false, so it also
					// triggers the out-of-range dialog.
					new_dur = Integer.parseInt(scan_duration_field.getText());
					if (new_dur < min_count  ||  new_dur > max_count) {
						new_dur = -1;
					} else {
						range_ok = true;
					}
				} catch (Exception ex) {
					is_ok = false;
				}
				if (range_ok) {
					ISCharts.m_lab_scan_duration = new_dur;
				} else {
					is_ok = false;
					JOptionPane.showMessageDialog(LabFrame.this, "Illegal input in Scan duration out of range!");
					scan_duration_field.requestFocus();
				}

				// Parameter text is stored as typed; it is only parsed later by
				// get_indicator_start_offset and do_backtest, and only after it reaches the
				// chart's primary indicator.
				ISCharts.m_lab_indicator_params = indicator_params_field.getText();

				try {
					// A bad compare value blocks the run without showing any message.
					ISCharts.m_lab_compare_value = Double.parseDouble(indicator_value_field.getText());
				} catch (Exception ex) {
					is_ok = false;
				}

				try {
					ISCharts.m_lab_hold_duration = Integer.parseInt(hold_duration_field.getText());
				} catch (Exception ex) {
					is_ok = false;
					JOptionPane.showMessageDialog(LabFrame.this, "Illegal input in Hold duration!");
					hold_duration_field.requestFocus();
				}
				// Read into a static because calculate_stats and do_backtest consult
				// ISCharts.m_lab_highlight_in_chart rather than the checkbox.
				ISCharts.m_lab_highlight_in_chart = highlight_checkbox.isSelected();

				// Because && binds tighter than ||, this is true when the indicator ids differ, or
				// when the chart has non-empty parameters that differ from the lab's; empty chart
				// parameters alone never prompt.
				if (ISCharts.m_indicator_index[0] != get_indicator_id(ISCharts.m_lab_indicator_index) ||
							(!ISCharts.m_indicator_params[0].isEmpty()) && !ISCharts.m_indicator_params[0].equals(ISCharts.m_lab_indicator_params)) {
					Object[] options = {"Yes", "No"};
					// The default choice is "No"; n is 0 only for "Yes", so closing the dialog
					// (-1) or choosing "No" cancels the run.
					int n = JOptionPane.showOptionDialog(LabFrame.this, "Primary indicator in chart view should be set to the backtest indicator. Do you want to auto-set now?", "Change chart indicator?",
																							 JOptionPane.DEFAULT_OPTION,
																							 JOptionPane.WARNING_MESSAGE,
																							 null, options, options[1]);
					if (n == 0) {
						// The backtest reads its period from m_indicator_params[0], not from the
						// lab field, so the chart slot must be updated before do_backtest.
						ISCharts.m_indicator_index[0] = get_indicator_id(ISCharts.m_lab_indicator_index);
						ISCharts.m_indicator_params[0] = ISCharts.m_lab_indicator_params;
						chart.update_indicator_settings();
					} else {
						is_ok = false;
					}
				}
				if (is_ok) {
					// Runs only when the activation level is at least 60; otherwise the payment
					// page opens instead.
					if (ISCharts.m_activated_flags >= 60) {
						do_backtest();
					} else {
						chart.open_payment_page("You need Master Trader Package subscription! Please support!");
					}
				}
			} else if (e.getActionCommand().equals("indicator_combo")) {
				// loadFields sets the indicator combo programmatically, which fires this event;
				// the m_loading guard stops the defaults below from overwriting the saved
				// parameters and compare value.
				if (!m_loading) {
					int index = ((JComboBox)e.getSource()).getSelectedIndex();

					indicator_params_field.setText(get_default_indicator_params(index));
					indicator_value_field.setText(""+get_default_compare_value(index));

					long_short_combo.setSelectedIndex(get_default_long_short_index(index));
					if (is_operator_enabled(index)) {
						operator_combo.setEnabled(true);
						operator_combo.setSelectedIndex(get_default_operator_index(index));
					} else {
						// The default operator is still selected while disabled, so the index
						// saved on the next run matches the default for that indicator.
						operator_combo.setSelectedIndex(get_default_operator_index(index));
						operator_combo.setEnabled(false);
					}
				}
			} else if (e.getActionCommand().equals("summary_button")) {
				if (ISCharts.m_activated_flags >= 60) {
					chart.open_lab_summary();
				} else {
					chart.open_payment_page("You need Master Trader Package subscription! Please support!");
				}
			} else if (e.getActionCommand().equals("help_button")) {
				try {
					Desktop desktop = Desktop.getDesktop();
					// Opens the lab help address in the system browser; any failure (no desktop
					// support, bad URI) shows a dialog naming the address instead.
					desktop.browse(new URI(ISCharts.s_lab_help_url));
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(LabFrame.this, ex.getMessage(), "Browser Error! Please go to "+ISCharts.s_lab_help_url+" to read online tutorial!", JOptionPane.WARNING_MESSAGE);
				}
			}
		}
	}
//-----------------------------------------------------------------------------
	private boolean m_loading = false;
	/**
	 * Added to trade indexes when annotations are drawn in calculate_stats; do_backtest sets it to
	 * 0 before each run.
	 */
	private int m_highlight_index_offset = 0;

	/**
	 * Earliest bar index at which the next trade may open; calculate_stats sets it to the entry
	 * index plus min_trade_separation, so entries are at least 10 bars apart.
	 */
	public static int next_available_index = 0;
	public static double total_perc_gain = 0.0;
	public static double total_perc_loss = 0.0;
	public static double total_perc_return = 0.0;
	public static double avg_perc_return = 0.0;
	public static double profit_factor = 0.0;
	public static double profit_probability = 0.0;
	public static int winning_trades = 0;
	public static int losing_trades = 0;
	/**
	 * Double.MIN_VALUE is the smallest positive double, used here as a "no previous bar" marker,
	 * so the cross tests skip the first scanned bar.
	 */
	public static double prev_val = Double.MIN_VALUE;
	/**
	 * Rebuilt at the start of every do_backtest and read by backtest_helper for the current bar's
	 * value.
	 */
	public static Indicator_Engine indicator_engine = null;

	public static int min_trade_separation = 10;

	/**
	 * Called by do_backtest before the scan so totals, counts and the crossing state do not carry
	 * over from a previous run.
	 */
	public static void reset_results() {
		total_perc_gain = 0.0;
		total_perc_loss = 0.0;
		total_perc_return = 0.0;
		avg_perc_return = 0.0;
		profit_factor = 0.0;
		winning_trades = 0;
		losing_trades = 0;
		next_available_index = 0;
		prev_val = Double.MIN_VALUE;
	}
//-----------------------------------------------------------------------------
	void do_backtest() {
		// Removes the type-9 annotations that calculate_stats and highlight_trade add, so the
		// chart shows only this run's trades.
		QLinesContainer.clear_annotates_by_type(9);
		ISCharts chart = ISCharts.getInstance();

		// Calculate scan start and end index
		int max_count = get_max_duration();
		// Caps the saved scan duration at what the data allows, in bars of the chart's own period
		// (compressed bars for intraday and weekly).
		int scan_duration = Math.min(max_count, ISCharts.m_lab_scan_duration);
		int indicator_start_offset = get_indicator_start_offset();
		// Length of the compressed bar list: the scanned bars plus the indicator warm-up bars that
		// precede them.
		int compressed_list_scan_limit = scan_duration + indicator_start_offset;

		int price_list_length = 0;
		if (chart.is_intraday_chart()  &&  QDataContainer.s_intraday_list != null) {
			// price_list_length is the last valid index, not the count.
			price_list_length = QDataContainer.s_intraday_list.length - 1;
		} else {
			if (QDataContainer.s_price_list != null) {
				price_list_length = QDataContainer.s_price_list.length - 1;
			}
		}
		int price_list_scan_end = 0;
		if (chart.is_intraday_chart()  ||  chart.is_weekly_chart()) {
			// With 2001 raw bars (last index 2000), a scan of 200 and a compression ratio of 5,
			// the scan ends 1000 raw bars back at index 1000.
			price_list_scan_end = price_list_length - scan_duration * chart.m_chart_frame.m_compression_ratio;
		} else {
			price_list_scan_end = price_list_length - scan_duration;
		}
		if (price_list_scan_end < 0) {
			// A negative end exits the whole process rather than only aborting the run.
			System.out.println("Error! How can scan_start_index be less than 0? "+price_list_scan_end);
			System.exit(1);
		}

		// Continuing the example with a warm-up offset of 28: start = 1000 - 140 + 1 = 861, and
		// the record limit = 861 - 5 + 1 = 857.
		int price_list_scan_start = price_list_scan_end - indicator_start_offset * chart.m_chart_frame.m_compression_ratio + 1;
		int price_list_record_limit = price_list_scan_start - chart.m_chart_frame.m_compression_ratio + 1;

		m_trades.clear();
		update_trade_table();

		reset_results();

		m_highlight_index_offset = 0;

		if (chart.is_intraday_chart()  ||  chart.is_weekly_chart()) {
			// A fresh array each run; slot 0 will hold the oldest bar and the last slot the
			// newest.
			QDataContainer.s_compressed_list = new QBarData[compressed_list_scan_limit];
			int compressed_list_index = 0;
			// Build compressed bars backwards from the latest bar
			for (int i=price_list_length-chart.m_chart_frame.m_compression_ratio+1; i>=price_list_record_limit; i-=chart.m_chart_frame.m_compression_ratio) {
				QBarData bar_data = null;
				int offset_steps = 0;

				// Last bar is partial: clamp it to the scan start
				if (i < price_list_scan_start) {
					offset_steps = price_list_scan_start - i;
					i = price_list_scan_start;
				}
				if (chart.is_intraday_chart()  &&  QDataContainer.s_intraday_list != null  &&  QDataContainer.s_intraday_list.length > i) {
	        // Builds one compressed bar starting at raw index i and spanning the ratio minus any
	        // clamped steps.
	        bar_data = QDataContainer.get_compressed_bar_intraday(0, i, chart.m_chart_frame.m_compression_ratio-offset_steps, QDataContainer.s_intraday_list.length-1);
				} else {
					if (QDataContainer.s_price_list != null) {
	        	bar_data = QDataContainer.get_compressed_bar(0, i, chart.m_chart_frame.m_compression_ratio-offset_steps, QDataContainer.s_price_list.length-1);
					}
				}

				// Fills from the end backwards so the newest bar lands in the last slot. In the
				// example, i runs 1996, 1991, … down to 861, giving 228 bars, which matches 200 +
				// 28.
				QDataContainer.s_compressed_list[compressed_list_scan_limit - compressed_list_index - 1] = bar_data;
				compressed_list_index++;
			}
		}

		// Slot 0 is the chart's primary indicator, which the run button synced to the lab choice;
		// the engine takes its parameters from that slot.
		int indicator_id = 0;
		indicator_engine = new Indicator_Engine(indicator_id);

		if (chart.is_RSI_indicator_x(indicator_id)  ||  chart.is_ATR_indicator_x(indicator_id)  ||  chart.is_CCI_indicator_x(indicator_id)
		    ||  chart.is_MFI_indicator_x(indicator_id)  ||  chart.is_ROC_indicator_x(indicator_id)) {
			int period = 14;
			String[] parts = ISCharts.m_indicator_params[indicator_id].split(",");
			try {
				// The period is capped at 127; unparsable text leaves the default of 14.
				period = Math.min(127, Integer.parseInt(parts[0]));
			} catch (Exception ex) {
			}
			indicator_engine.m_indicator_period = period;
		} else if (chart.is_Ultimate_indicator_x(indicator_id)) {
			String[] parts = ISCharts.m_indicator_params[indicator_id].split(",");
			if (parts.length != 3) {
				// The message is informational only; execution continues, and a parse failure
				// below is swallowed, leaving the engine defaults.
				JOptionPane.showMessageDialog(this, "Error! Invalid Ultimate parameters: "+ISCharts.m_indicator_params[indicator_id]);
			}
			try {
				indicator_engine.m_indicator_period = Integer.parseInt(parts[2]);
				// The casts keep only the low 8 bits of each parsed value.
				indicator_engine.m_buy_setup_count = (byte)Integer.parseInt(parts[0]);
				indicator_engine.m_buy_countdown_count = (byte)Integer.parseInt(parts[1]);
			} catch (Exception ex) {

			}
		} else if (chart.is_MACD_indicator_x(indicator_id)  ||  chart.is_MACD_Histogram_indicator_x(indicator_id)  ||  chart.is_PPO_indicator_x(indicator_id)) {
			String[] parts = ISCharts.m_indicator_params[indicator_id].split(",");
			if (parts.length != 3) {
				JOptionPane.showMessageDialog(this, "Error! Invalid MACD parameters: "+ISCharts.m_indicator_params[indicator_id]);
			} else {
				try {
					// The first two MACD parameters become overlay periods 3 and 4, each with its
					// previous EMA reset to 0, and the third becomes the indicator period.
					indicator_engine.m_overlay_periods[3] = Integer.parseInt(parts[0]);
					indicator_engine.m_prev_ema_array[3] = 0.0;
					indicator_engine.m_overlay_periods[4] = Integer.parseInt(parts[1]);
					indicator_engine.m_prev_ema_array[4] = 0.0;
					indicator_engine.m_indicator_period = Integer.parseInt(parts[2]);
				} catch (Exception ex) {

				}
			}
		}

		// Must follow the parameter setup above, since the arrays are built from those periods.
		indicator_engine.init_arrays();

		// Every compressed bar is fed to the engine to warm it up, but trades are tested only from
		// the warm-up offset on; with a limit of 228 and an offset of 28, bars 28-227 (200 bars)
		// are tested.
		if ((chart.is_intraday_chart()  ||  chart.is_weekly_chart())  &&  QDataContainer.s_compressed_list != null) {
			for (int i=0; i<compressed_list_scan_limit; i++) {
				indicator_engine.scanRight(i, true);
				if (i >= indicator_start_offset) {
					backtest_helper(i);
				}
			}
		} else {
			if (QDataContainer.s_price_list != null) {
				// Daily data is scanned in place: the engine starts at the warm-up start, and
				// trades are tested from the scan end through the last bar.
				for (int i=price_list_scan_start; i<=price_list_length; i++) {
					indicator_engine.scanRight(i, false);
					if (i >= price_list_scan_end) {
						backtest_helper(i);
					}
				}
			}
		}

		update_trade_table();

		// The 0.000001 threshold treats tiny sums as zero. With no gains and no losses the result
		// is 50% with a factor of 1; with gains only it is 100%, and the factor is
		// Float.MAX_VALUE, shown below as "Infinite".
		if (total_perc_loss < 0.000001) {
			if (total_perc_gain < 0.000001) {
				profit_probability = 50.0;
				profit_factor = 1.0;
			} else {
				profit_probability = 100.0;
				profit_factor = Float.MAX_VALUE;
			}
		} else {
			// Example: gains 0.3 and losses 0.1 give a probability of 75% and a profit factor of
			// 3.
			profit_probability = 100.0 * total_perc_gain / (total_perc_gain + total_perc_loss);
			profit_factor = total_perc_gain / total_perc_loss;
		}

		String def_val_txt = chart.DF4.format(profit_factor);
		if (profit_factor == Float.MAX_VALUE) {
			def_val_txt = "Infinite";
		}

		profit_factor_label.setText(def_val_txt);

		probability_label.setText(chart.DF3.format(profit_probability)+"%");
		winning_trades_label.setText(""+winning_trades);
		losing_trades_label.setText(""+losing_trades);

		avg_perc_return = 0.0;
		int total = winning_trades + losing_trades;
		if (total > 0) {
			// Returns are stored as fractions, so 0.2 summed over 4 trades shows as 5.0 (percent
			// per trade).
			avg_perc_return = 100.0 * total_perc_return / total;
		}

		avg_return_label.setText(chart.DF3.format(avg_perc_return));

		// Re-packs so the new label widths fit.
		pack();
		if (ISCharts.m_lab_highlight_in_chart) {
			// Redraws the chart so the type-9 trade annotations added during the scan appear.
			chart.m_chart_frame.repaint();
			chart.m_chart_frame.setVisible(true);
		}
	}
//-----------------------------------------------------------------------------
	private void update_trade_table() {
		table_model.setRowCount(0);
		// Columns are added only if the model has none; loadFields resets them when the window
		// opens.
		if (table_model.getColumnCount() == 0) {
			table_model.addColumn("%Return");
			table_model.addColumn("Time");
			table_model.addColumn("Indicator Value");
		}
		ISCharts chart = ISCharts.getInstance();

		for (int i=0; i<m_trades.size(); i++) {
			TradeInfo ti = m_trades.get(i);
			String format_str = "yyyy/MM/dd";
			if (chart.is_intraday_chart()) {
				format_str = "MM/dd HH:mm";
			}
			QBarData qbar = null;
			if ((chart.is_intraday_chart()  ||  chart.is_weekly_chart())  &&  QDataContainer.s_compressed_list != null) {
				// buy_index lives in the same index space the scan used: the compressed list for
				// intraday and weekly charts, the raw price list otherwise.
				if (ti.buy_index < QDataContainer.s_compressed_list.length) {
					qbar = QDataContainer.s_compressed_list[ti.buy_index];
				}
			} else {
				if (QDataContainer.s_price_list != null  &&  ti.buy_index < QDataContainer.s_price_list.length) {
					qbar = QDataContainer.s_price_list[ti.buy_index];
				}
			}
			// Falls back to showing the bare bar index when no bar is found.
			String date_text = ""+ti.buy_index;
			if (qbar != null) {
				Calendar date = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat(format_str);
				date_text = sdf.format(qbar.get_time_val());
			}
			// perc_return is a fraction, so 0.04 is shown as 4 in the %Return column.
			Object[] objs = {chart.DF3.format(100.0*ti.perc_return), date_text, ti.indicator_value};
			table_model.addRow(objs);
		}

		table_model.fireTableDataChanged();
		trade_table.repaint();
	}
//-----------------------------------------------------------------------------
	public boolean do_compare(double value) {
		ISCharts chart = ISCharts.getInstance();
		boolean ret_val = false;
		double compare_value = ISCharts.m_lab_compare_value;

		// Operator index follows operator_strs
		switch (ISCharts.m_lab_operator_index) {
			case 0:
				ret_val = (value == compare_value);
				break;
			case 1:
				ret_val = (value < compare_value);
				break;
			case 2:
				ret_val = (value <= compare_value);
				break;
			case 3:
				ret_val = (value > compare_value);
				break;
			case 4:
				ret_val = (value >= compare_value);
				break;
			case 5:
				// Unlike "==", which is exact, "!=" uses a 0.00001 tolerance, so 30.000001 against
				// 30 does not count as different.
				ret_val = (Math.abs(value - compare_value) > 0.00001);
				break;
		}

		return ret_val;
	}
//-----------------------------------------------------------------------------
	public void backtest_helper(int index) {
		ISCharts chart = ISCharts.getInstance();
		byte[] byte_array = null;

		// Indicator index follows indicator_strs
		switch (ISCharts.m_lab_indicator_index) {
			case 0:
				{
					// The engine packs its counts into a double; its bytes are read in
					// ByteBuffer's default big-endian order, and byte 0 is taken as the buy count.
					double packed_val = indicator_engine.packDeMarkInfo();
					byte_array = new byte[Double.BYTES];
					ByteBuffer buffer = ByteBuffer.wrap(byte_array);
					buffer.putDouble(packed_val);
					byte buy_setup_count = byte_array[0];

					if (next_available_index <= index) {
						if (do_compare((byte)buy_setup_count)) {
							calculate_stats(index, ""+buy_setup_count);
						}
					}
				}
				break;
			case 1:
				{
					double packed_val = indicator_engine.packDeMarkInfo();
					byte_array = new byte[Double.BYTES];
					ByteBuffer buffer = ByteBuffer.wrap(byte_array);
					buffer.putDouble(packed_val);
					// Byte 1 of the same packed value is taken as the sell count.
					byte sell_setup_count = byte_array[1];

					if (next_available_index <= index) {
						if (do_compare((byte)sell_setup_count)) {
							calculate_stats(index, ""+sell_setup_count);
						}
					}
				}
				break;
			case 2:
				{
					double indicator_val = indicator_engine.getRSIVal();

					if (next_available_index <= index) {
						if (do_compare(indicator_val)) {
							calculate_stats(index, chart.DF2.format(indicator_val));
						}
					}
				}
				break;
			case 3:
				{
					double indicator_val = indicator_engine.getRSIVal();

					if (next_available_index <= index) {
						// A cross over needs the previous bar below the compare value and this bar
						// at or above it; with 30, a move from 28.5 to 31.2 opens a trade.
						if (prev_val != Double.MIN_VALUE  &&  prev_val < ISCharts.m_lab_compare_value  &&  indicator_val >= ISCharts.m_lab_compare_value) {
							calculate_stats(index, chart.DF2.format(indicator_val));
						}
					}
					// Updated even when the spacing gate blocks a trade, so the next bar is always
					// compared with its immediate predecessor.
					prev_val = indicator_val;
				}
				break;
			case 4:
				{
					double indicator_val = indicator_engine.getRSIVal();

					if (next_available_index <= index) {
						// A cross down needs the previous bar above the compare value and this bar
						// at or below it.
						if (prev_val != Double.MIN_VALUE  &&  prev_val > ISCharts.m_lab_compare_value  &&  indicator_val <= ISCharts.m_lab_compare_value) {
							calculate_stats(index, chart.DF2.format(indicator_val));
						}
					}
					prev_val = indicator_val;
				}
				break;
			// The MFI and CCI entries share one branch and both read getMFI from the engine.
			case 5:
			case 8:
				{
					double indicator_val = indicator_engine.getMFI();

					if (next_available_index <= index) {
						if (do_compare(indicator_val)) {
							calculate_stats(index, chart.DF2.format(indicator_val));
						}
					}
				}
				break;
			case 6:
			case 9:
				{
					double indicator_val = indicator_engine.getMFI();

					if (next_available_index <= index) {
						if (prev_val != Double.MIN_VALUE  &&  prev_val < ISCharts.m_lab_compare_value  &&  indicator_val >= ISCharts.m_lab_compare_value) {
							calculate_stats(index, chart.DF2.format(indicator_val));
						}
					}
					prev_val = indicator_val;
				}
				break;
			case 7:
			case 10:
				{
					double indicator_val = indicator_engine.getMFI();

					if (next_available_index <= index) {
						if (prev_val != Double.MIN_VALUE  &&  prev_val > ISCharts.m_lab_compare_value  &&  indicator_val <= ISCharts.m_lab_compare_value) {
							calculate_stats(index, chart.DF2.format(indicator_val));
						}
					}
					prev_val = indicator_val;
				}
				break;
		}
	}
//-----------------------------------------------------------------------------
	public class TradeInfo {
    public int      buy_index = 0;
    public int      sell_index = 0;
    public double   perc_return = 0.0;
    public String   indicator_value = "";

		TradeInfo(int buy, int sell, double perc, String val) {
			buy_index = buy;
			sell_index = sell;
			perc_return = perc;
			indicator_value = val;
		}
	};

	/**
	 * Static list filled by calculate_stats and cleared at the start of each run; table model rows
	 * and highlight_trade index into it in insertion order.
	 */
	public static ArrayList<TradeInfo> m_trades = new ArrayList<TradeInfo>();
	public static ArrayList<AnnotateView> m_annotates_buffer = new ArrayList<AnnotateView>();
//-----------------------------------------------------------------------------
	public void calculate_stats(int index, String indicator_value) {
		// Set before the bounds check, so an entry whose exit lies beyond the data records nothing
		// but still blocks the next 10 bars.
		next_available_index = index + min_trade_separation;

		ISCharts chart = ISCharts.getInstance();
		// Example: an entry at 100 with a hold of 5 exits at 105.
		int last_index = index + ISCharts.m_lab_hold_duration;

		QBarData data1 = null;
		QBarData data2 = null;
		if ((chart.is_intraday_chart()  ||  chart.is_weekly_chart())  &&  QDataContainer.s_compressed_list != null) {
			data1 = QDataContainer.s_compressed_list[index];
			if (last_index < QDataContainer.s_compressed_list.length) {
				data2 = QDataContainer.s_compressed_list[last_index];
			}
		} else {
			if (QDataContainer.s_price_list != null) {
				data1 = QDataContainer.s_price_list[index];
				if (last_index < QDataContainer.s_price_list.length) {
					data2 = QDataContainer.s_price_list[last_index];
				}
			}
		}

		if (data2 != null) {
			// Example: a close going from 50 to 52 gives 0.04; for a short, it becomes -0.04.
			double perc_return = (data2.get_close() - data1.get_close()) / data1.get_close();
			// Short trades gain when the price falls
			if (ISCharts.m_lab_long_short_index == 1) {
				perc_return = -perc_return;
			}
			total_perc_return += perc_return;
			// A return of exactly zero falls into the else branch and counts as a losing trade.
			if (perc_return > 0.0) {
				total_perc_gain += perc_return;
				winning_trades++;
			} else {
				total_perc_loss += -perc_return;
				losing_trades++;
			}

			TradeInfo trade_info = new TradeInfo(index, last_index, perc_return, indicator_value);

			m_trades.add(trade_info);

			if (ISCharts.m_lab_highlight_in_chart) {
				// Type 9 is the type that do_backtest clears at the start of each run, so these
				// marks last only until the next run.
				AnnotateView aview = new AnnotateView(9, 4);
				aview.m_left_index = index + m_highlight_index_offset;
				aview.m_right_index = index + ISCharts.m_lab_hold_duration + m_highlight_index_offset;
				QLinesContainer.add_unique_annotate(aview, true);
			}
		}
	}
//-----------------------------------------------------------------------------
	public int get_indicator_start_offset() {
		int indicator_start_offset = 14;
		ISCharts chart = ISCharts.getInstance();
		int indicator_id = 0;

		if (chart.is_RSI_indicator_x(indicator_id)  ||  chart.is_ATR_indicator_x(indicator_id)  ||  chart.is_CCI_indicator_x(indicator_id)
		    ||  chart.is_MFI_indicator_x(indicator_id)  ||  chart.is_ROC_indicator_x(indicator_id)) {
			int period = 14;
			String[] parts = ISCharts.m_indicator_params[indicator_id].split(",");
			try {
				period = Math.min(127, Integer.parseInt(parts[0]));
			} catch (Exception ex) {
			}
			indicator_start_offset = period*2;
		} else if (chart.is_Ultimate_indicator_x(indicator_id)) {
			String[] parts = ISCharts.m_indicator_params[indicator_id].split(",");
			if (parts.length != 3) {
				// Any caller can raise this dialog, including loadFields and refresh_counts
				// through get_max_duration.
				JOptionPane.showMessageDialog(this, "Error! Invalid Ultimate parameters: "+ISCharts.m_indicator_params[indicator_id]);
			}
			try {
				// With too few parts the index error is caught and the offset stays at 14.
				indicator_start_offset = Integer.parseInt(parts[2])*2;
			} catch (Exception ex) {

			}
		} else if (chart.is_MACD_indicator_x(indicator_id)  ||  chart.is_MACD_Histogram_indicator_x(indicator_id)  ||  chart.is_PPO_indicator_x(indicator_id)) {
			String[] parts = ISCharts.m_indicator_params[indicator_id].split(",");
			if (parts.length != 3) {
				JOptionPane.showMessageDialog(this, "Error! Invalid MACD parameters: "+ISCharts.m_indicator_params[indicator_id]);
			} else {
				try {
					indicator_start_offset = Integer.parseInt(parts[0])*2;
				} catch (Exception ex) {

				}
			}
		}

		return indicator_start_offset;
	}
//-----------------------------------------------------------------------------
	public int get_max_duration() {
		ISCharts chart = ISCharts.getInstance();

		int max_count = 0;
		int indicator_start_offset = get_indicator_start_offset();
		// When the chart is intraday but no intraday list exists, the daily or weekly price list
		// is used instead.
		if (chart.is_intraday_chart()  &&  QDataContainer.s_intraday_list != null) {
			max_count = (QDataContainer.s_intraday_list.length / chart.m_chart_frame.m_compression_ratio) - indicator_start_offset;
		} else {
			if (QDataContainer.s_price_list != null) {
				if (chart.is_weekly_chart()) {
					max_count = (QDataContainer.s_price_list.length / chart.m_chart_frame.m_compression_ratio) - indicator_start_offset;
				} else {
					max_count = QDataContainer.s_price_list.length - indicator_start_offset;
				}
			}
		}
		max_count = Math.max(0, max_count);


		return max_count;
	}
//-----------------------------------------------------------------------------
	LabFrame(String title) {
		super(title);
		GridBagLayout gbag = new GridBagLayout();
		setLayout(gbag);

		GridBagConstraints gc = new GridBagConstraints();

		gc.weightx = 1.0;
		gc.weighty = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = new Insets(1, 1, 1, 1);

		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 6;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		summary_button.setActionCommand("summary_button");
		summary_button.addActionListener(new MyActionListener());
		gbag.setConstraints(summary_button, gc);
		add(summary_button);

    // The help icon is loaded from a class resource and scaled to 26x26 pixels.
    Image img = new ImageIcon(this.getClass().getResource("help_122.png")).getImage().getScaledInstance(26, 26, java.awt.Image.SCALE_SMOOTH);
    ImageIcon icon = new ImageIcon(img);
		help_button = new JButton(icon);

		gc.gridx = 6;
		gc.gridy = 0;
		gc.gridwidth = 2;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;
		help_button.setActionCommand("help_button");
		help_button.addActionListener(new MyActionListener());
		gbag.setConstraints(help_button, gc);
		add(help_button);

		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridwidth = 2;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		JLabel label = new JLabel("Indicator:");
		gbag.setConstraints(label, gc);
		add(label);

		gc.gridx = 2;
		gc.gridy = 1;
		gc.gridwidth = 2;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		label = new JLabel("Parameter:");
		gbag.setConstraints(label, gc);
		add(label);

		gc.gridx = 5;
		gc.gridy = 1;
		gc.gridwidth = 10;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		label = new JLabel("Compare value:");
		gbag.setConstraints(label, gc);
		add(label);

		// The listener is added after the items are supplied, so filling the combo does not fire
		// the indicator handler.
		indicator_combo = new JComboBox(indicator_strs);

		gc.gridx = 0;
		gc.gridy = 2;
		gc.gridwidth = 2;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		indicator_combo.setFont(ISCharts.m_system_font);
		indicator_combo.setActionCommand("indicator_combo");
		indicator_combo.addActionListener(new MyActionListener());
		gbag.setConstraints(indicator_combo, gc);
		add(indicator_combo);

		gc.gridx = 2;
		gc.gridy = 2;
		gc.gridwidth = 2;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		indicator_params_field.setFont(ISCharts.m_system_font);
		gbag.setConstraints(indicator_params_field, gc);
		add(indicator_params_field);

		operator_combo = new JComboBox(operator_strs);
		gc.gridx = 4;
		gc.gridy = 2;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		operator_combo.setFont(ISCharts.m_system_font);
		operator_combo.setActionCommand("operator_combo");
		operator_combo.addActionListener(new MyActionListener());
		gbag.setConstraints(operator_combo, gc);
		add(operator_combo);

		gc.gridx = 5;
		gc.gridy = 2;
		gc.gridwidth = 2;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		indicator_value_field.setFont(ISCharts.m_system_font);
		gbag.setConstraints(indicator_value_field, gc);
		add(indicator_value_field);

		gc.gridx = 0;
		gc.gridy = 3;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		label = new JLabel("Trade:");
		gbag.setConstraints(label, gc);
		add(label);

		gc.gridx = 1;
		gc.gridy = 3;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		label = new JLabel("Hold duration:");
		gbag.setConstraints(label, gc);
		add(label);

		gc.gridx = 2;
		gc.gridy = 3;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		label = new JLabel("Scan duration:");
		gbag.setConstraints(label, gc);
		add(label);

		gc.gridx = 3;
		gc.gridy = 3;
		gc.gridwidth = 3;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		duration_range_label.setFont(ISCharts.m_system_font);
		gbag.setConstraints(duration_range_label, gc);
		add(duration_range_label);

		String[] long_short_strs = {"Long", "Short"};
		long_short_combo = new JComboBox(long_short_strs);

		gc.gridx = 0;
		gc.gridy = 4;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		long_short_combo.setFont(ISCharts.m_system_font);
		long_short_combo.setActionCommand("long_short_combo");
		long_short_combo.addActionListener(new MyActionListener());
		gbag.setConstraints(long_short_combo, gc);
		add(long_short_combo);

		gc.gridx = 1;
		gc.gridy = 4;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		hold_duration_field.setFont(ISCharts.m_system_font);
		gbag.setConstraints(hold_duration_field, gc);
		add(hold_duration_field);

		gc.gridx = 2;
		gc.gridy = 4;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		scan_duration_field.setFont(ISCharts.m_system_font);
		gbag.setConstraints(scan_duration_field, gc);
		add(scan_duration_field);

		gc.gridx = 3;
		gc.gridy = 4;
		gc.gridwidth = 3;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		run_button.setActionCommand("run_button");
		run_button.addActionListener(new MyActionListener());

		gbag.setConstraints(run_button, gc);
		add(run_button);

		gc.gridx = 0;
		gc.gridy = 6;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		label = new JLabel("Profit Factor:");
		gbag.setConstraints(label, gc);
		add(label);

		gc.gridx = 1;
		gc.gridy = 6;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		label = new JLabel("Probability:");
		gbag.setConstraints(label, gc);
		add(label);

		gc.gridx = 2;
		gc.gridy = 6;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		label = new JLabel("Avg. Return:");
		gbag.setConstraints(label, gc);
		add(label);

		gc.gridx = 3;
		gc.gridy = 6;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		label = new JLabel("Winning trades:");
		gbag.setConstraints(label, gc);
		add(label);

		gc.gridx = 4;
		gc.gridy = 6;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		label = new JLabel("Losing trades:");
		gbag.setConstraints(label, gc);
		add(label);

		gc.gridx = 0;
		gc.gridy = 7;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		profit_factor_label.setFont(ISCharts.m_larger_font);
		profit_factor_label.setBackground(Color.orange);
		profit_factor_label.setForeground(Color.black);
		profit_factor_label.setOpaque(true);
		gbag.setConstraints(profit_factor_label, gc);
		add(profit_factor_label);

		gc.gridx = 1;
		gc.gridy = 7;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		probability_label.setFont(ISCharts.m_larger_font);
		probability_label.setBackground(Color.orange);
		probability_label.setForeground(Color.black);
		probability_label.setOpaque(true);
		gbag.setConstraints(probability_label, gc);
		add(probability_label);

		gc.gridx = 2;
		gc.gridy = 7;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		avg_return_label.setFont(ISCharts.m_larger_font);
		avg_return_label.setBackground(Color.orange);
		avg_return_label.setForeground(Color.black);
		avg_return_label.setOpaque(true);
		gbag.setConstraints(avg_return_label, gc);
		add(avg_return_label);

		gc.gridx = 3;
		gc.gridy = 7;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		winning_trades_label.setFont(ISCharts.m_larger_font);
		winning_trades_label.setBackground(Color.orange);
		winning_trades_label.setForeground(Color.black);
		winning_trades_label.setOpaque(true);
		gbag.setConstraints(winning_trades_label, gc);
		add(winning_trades_label);

		gc.gridx = 4;
		gc.gridy = 7;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;

		losing_trades_label.setFont(ISCharts.m_larger_font);
		losing_trades_label.setBackground(Color.orange);
		losing_trades_label.setForeground(Color.black);
		losing_trades_label.setOpaque(true);
		gbag.setConstraints(losing_trades_label, gc);
		add(losing_trades_label);

		gc.gridx = 0;
		gc.gridy = 11;
		gc.gridwidth = 6;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.LINE_START;
		gbag.setConstraints(highlight_checkbox, gc);
		add(highlight_checkbox);

		trade_table = new JTable(table_model);
		trade_table.setFont(ISCharts.m_system_font);
		scrollPane = new JScrollPane(trade_table);
		scrollPane.setPreferredSize(new Dimension(600, 500));
		// Sizes the viewport to the table's preferred size; the scroll pane's own preferred size
		// is set just above.
		trade_table.setPreferredScrollableViewportSize(trade_table.getPreferredSize());
		trade_table.setFillsViewportHeight(true);
		// Sorting means view rows can differ from model rows, which is why both handlers below
		// convert with convertRowIndexToModel before indexing m_trades.
		trade_table.setAutoCreateRowSorter(true);

		InputMap inputMap = trade_table.getInputMap(JComponent.WHEN_FOCUSED);
		ActionMap actionMap = trade_table.getActionMap();
		String HIGHLIGHT_IN_CHART = "HighlightInChart";
		// Enter on a focused table highlights the selected trade; nothing happens when no row is
		// selected.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), HIGHLIGHT_IN_CHART);
		actionMap.put(HIGHLIGHT_IN_CHART, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int view_row = trade_table.getSelectedRow();
				if (view_row < 0) {
					return;
				}
				int model_row = trade_table.convertRowIndexToModel(view_row);
				highlight_trade(model_row);
			}
		});

		
		trade_table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				JTable table =(JTable) me.getSource();
				int view_row = table.rowAtPoint(me.getPoint());

				if (view_row >= 0) {
					// do nothing...
				} else {
					return;
				}

				// A double-click on a row highlights that trade; clicks outside any row return
				// early.
				if (me.getClickCount() == 2) {
					int model_row = trade_table.convertRowIndexToModel(view_row);
					highlight_trade(model_row);
				}
			}
		});

		// The trade table fills both directions so it takes the window's extra width and height.
		gc.fill = GridBagConstraints.BOTH;
		gc.anchor = GridBagConstraints.LINE_START;
		gc.gridx = 0;
		gc.gridy = 12;
		gc.gridwidth = 10;
		gc.gridheight = 1;
		gbag.setConstraints(scrollPane, gc);
		this.add(scrollPane,gc);

		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 0;
		gc.gridy = 50;
		gc.weightx = 1.0;
		// The glue's large vertical weight absorbs leftover height below the table.
		gc.weighty = 20.00;
		gc.gridwidth = 20;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.CENTER;
		Component c = Box.createGlue();
		gbag.setConstraints(c, gc);
		add(c);
	}
//-----------------------------------------------------------------------------
	public void loadFields() {
		m_loading = true;
		ISCharts chart = ISCharts.getInstance();

		long_short_combo.setSelectedIndex(ISCharts.m_lab_long_short_index);
		indicator_combo.setSelectedIndex(ISCharts.m_lab_indicator_index);
		operator_combo.setSelectedIndex(ISCharts.m_lab_operator_index);

		indicator_params_field.setText(ISCharts.m_lab_indicator_params);
		hold_duration_field.setText(""+ISCharts.m_lab_hold_duration);
		scan_duration_field.setText(""+ISCharts.m_lab_scan_duration);

		highlight_checkbox.setSelected(ISCharts.m_lab_highlight_in_chart);

		int max_count = get_max_duration();
		int min_count = Math.min(200, max_count);

		// Shows the accepted scan range, the same bounds that the run button enforces.
		duration_range_label.setText("("+min_count+" - "+max_count+")");

		indicator_value_field.setText(""+ISCharts.m_lab_compare_value);

		table_model.setRowCount(0);
		// Clearing the columns ensures the three headers are added exactly once whenever the
		// window opens.
		table_model.setColumnCount(0);
		table_model.addColumn("%Return");
		table_model.addColumn("Time");
		table_model.addColumn("Indicator Value");

		m_loading = false;
	}
//-----------------------------------------------------------------------------
	public void refresh_counts() {
		int max_count = get_max_duration();
		int min_count = Math.min(200, max_count);

		duration_range_label.setText("("+min_count+" - "+max_count+")");

		ISCharts chart = ISCharts.getInstance();
		if (ISCharts.m_lab_scan_duration > max_count) {
			ISCharts.m_lab_scan_duration = max_count;
			scan_duration_field.setText(""+ISCharts.m_lab_scan_duration);
		}
	}
//-----------------------------------------------------------------------------
  public void highlight_trade(int index) {
		TradeInfo ti = m_trades.get(index);
		ISCharts chart = ISCharts.getInstance();
		AnnotateView aview = new AnnotateView(9, 4);
		aview.m_left_index = ti.buy_index;
		aview.m_right_index = ti.sell_index;
		QLinesContainer.add_unique_annotate(aview, true);
		if (QLinesContainer.m_selected_highlight_object != null) {
			QLinesContainer.m_selected_highlight_object.clear_flag(8);
		}
		aview.set_flag(8);
		QLinesContainer.m_selected_highlight_object = aview;
		chart.refresh_chart();
	}
//-----------------------------------------------------------------------------
  public void print_debug(String msg) {
    ISCharts chart = ISCharts.getInstance();

    if (ISCharts.m_debug_on) {
      System.out.println(msg);
    }
  }
//-----------------------------------------------------------------------------
	@Override
  public void setVisible(boolean is_visible) {
    setBounds(200, 75, 1000, 690);
    setIconImage(new ImageIcon(this.getClass().getResource("lab_230.png")).getImage());

		loadFields();
		this.pack();
    super.setVisible(is_visible);
  }
}
//-----------------------------------------------------------------------------
