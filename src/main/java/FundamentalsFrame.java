/*
 * Shows fundamental figures such as P/E and EPS for m_symbol in a table. setVisible(true) starts
 * an UpdateWorker, which queries the data service off the event thread and copies any values into
 * the m_*_str fields. It then publishes status messages of the form TYPE||title||text. Its process
 * method, on the event thread, opens a modal spinner, reports a failure, or closes the spinner and
 * rebuilds the table through update_summary_table. The spinner's Cancel button cancels whichever
 * worker update_worker holds.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URLEncoder;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Window showing one symbol's fundamentals as a two-column table. Every setVisible(true) call fetches
 * fresh data on a SwingWorker. Each m_*_str field keeps "N/A" until a response supplies another
 * value.
 */
@SuppressWarnings("serial")
public class FundamentalsFrame extends JFrame 
{
	/**
	 * These are filled by UpdateWorker from response fields 3 to 15. A rejected response leaves
	 * whatever values they held before.
	 */
	public String m_PEG_str         = "N/A";
	public String m_market_cap_str  = "N/A";
	public String m_Price_Book_str  = "N/A";
	public String m_Price_Sales_str = "N/A";
	public String m_EBITDA_str      = "N/A";
	public String m_short_str       = "N/A";
	public String m_dividend_str    = "N/A";
	public String m_div_yield_str   = "N/A";
	public String m_Book_str        = "N/A";
	public String m_PE_str          = "N/A";
	public String m_EPS_str         = "N/A";
	public String m_avg_volume_str  = "N/A";
	public String m_52wk_range_str  = "N/A";
	/**
	 * The worker reads this for the request and the heading shows it upper-cased, so set it before
	 * setVisible(true) to fetch another symbol.
	 */
	public String m_symbol          = "msft";

	/**
	 * A read-only, non-focusable text area styled like a label, which wraps long text at word
	 * boundaries.
	 */
	public class JMultilineLabel extends JTextArea {
		private static final long serialVersionUID = 1L;

		public JMultilineLabel(String msg) {
			super(msg);
			setEditable(false);
			setBackground(ISCharts.default_window_background_color);
			setCursor(null);
			setOpaque(true);
			setFocusable(false);
			setFont(UIManager.getFont("Label.font"));
			setWrapStyleWord(true);
			setLineWrap(true);	
		}
	}
	
	private JMultilineLabel info_label = new JMultilineLabel("");
	/**
	 * Reacts only to the command that show_spinner_dialog builds from type summary_data, which is
	 * the type process passes.
	 */
	class MyActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if(e.getActionCommand().equals("cancel_button_summary_data")){
				// cancel(true) asks for the worker thread to be interrupted. The spinner is hidden
				// here directly because its close box does nothing.
				update_worker.cancel(true);
				close_spinner_dialog();
			}
		}
	}
	public JDialog spinner_dlg = null;
	private JLabel spinner_msg_label = null;
	private ISCharts.QuoteTableModel table_model = new ISCharts.QuoteTableModel();
	private JTable summary_table = null;
	private JScrollPane scrollPane = null;

	/**
	 * Called from process on the event thread after a DONE message. Rows are rebuilt from scratch
	 * each time, so repeat fetches do not pile up rows.
	 */
	private void update_summary_table() {
                table_model.setRowCount(0);
                // The two untitled columns are added only on the first call; later calls reuse
                // them.
                if(table_model.getColumnCount()==0) {
                        table_model.addColumn("");
                        table_model.addColumn("");
                }

		ISCharts.getInstance();
		info_label.setText("Fundamentals data for "+m_symbol.toUpperCase());
		FundamentalsFrame.this.info_label.repaint();

                Object row_data[] = new Object[2];
                row_data[0] = "P/E";
                row_data[1] = m_PE_str;
                table_model.addRow(row_data);

                Object row_data_0[] = new Object[2];
                row_data_0[0] = "EPS";
                row_data_0[1] = m_EPS_str;
                table_model.addRow(row_data_0);
                
                Object row_data_1[] = new Object[2];
                row_data_1[0] = "Market Cap.";
                row_data_1[1] = m_market_cap_str;
                table_model.addRow(row_data_1);

                Object row_data_2[] = new Object[2];
                row_data_2[0] = "Dividend";
                row_data_2[1] = m_dividend_str;
                table_model.addRow(row_data_2);
                
                Object row_data_3[] = new Object[2];
                row_data_3[0] = "Yield";
                row_data_3[1] = m_div_yield_str;
                table_model.addRow(row_data_3);
                
                Object row_data_4[] = new Object[2];
                row_data_4[0] = "Book Value";
                row_data_4[1] = m_Book_str;
                table_model.addRow(row_data_4);
                
                Object row_data_5[] = new Object[2];
                row_data_5[0] = "Price to Sales";
                row_data_5[1] = m_Price_Sales_str;
                table_model.addRow(row_data_5);
                
                Object row_data_6[] = new Object[2];
                row_data_6[0] = "Price to Book";
                row_data_6[1] = m_Price_Book_str;
                table_model.addRow(row_data_6);
                
                Object row_data_7[] = new Object[2];
                row_data_7[0] = "PEG";
                row_data_7[1] = m_PEG_str;
                table_model.addRow(row_data_7);
                
                Object row_data_8[] = new Object[2];
                row_data_8[0] = "EBITDA";
                row_data_8[1] = m_EBITDA_str;
                table_model.addRow(row_data_8);
                
                Object row_data_9[] = new Object[2];
                row_data_9[0] = "Short Ratio";
                row_data_9[1] = m_short_str;
                table_model.addRow(row_data_9);

                Object row_data_10[] = new Object[2];
                row_data_10[0] = "52wk Range";
                row_data_10[1] = m_52wk_range_str;
                table_model.addRow(row_data_10);
                
                Object row_data_11[] = new Object[2];
                row_data_11[0] = "Average Volume";
                row_data_11[1] = m_avg_volume_str;
                table_model.addRow(row_data_11);
                
		pack();
                table_model.fireTableDataChanged();
		summary_table.repaint();
	}

	FundamentalsFrame(String title) {
		super(title);

		GridBagLayout gridbag = new GridBagLayout();
		this.setLayout(gridbag);

                //
                // New layout using the GridBagConstraints
                //
		GridBagConstraints  c = new GridBagConstraints();
		// Row 0 holds the heading, row 12 the table and row 50 a glue filler. GridBagLayout gives
		// empty rows no height, so the gaps in gridy only fix the order.
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(1,1,1,1);

		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 6;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;
		gridbag.setConstraints(info_label, c);
                this.add(info_label);

		// Each rendered cell can widen its column's preferred width to the cell's width plus the
		// intercell spacing. Widths only grow, so a column keeps fitting the widest value seen so
		// far.
		summary_table = new JTable(table_model) {
			public Component prepareRenderer(TableCellRenderer r, int row, int column) {
				Component c = super.prepareRenderer(r, row, column);
				int    rw = c.getPreferredSize().width;
				TableColumn tc = getColumnModel().getColumn(column);
				tc.setPreferredWidth(Math.max(rw+getIntercellSpacing().width, tc.getPreferredWidth()));
				return c;
			}
		};
		summary_table.setFont(ISCharts.m_system_font);

		scrollPane = new JScrollPane(summary_table);
		scrollPane.setPreferredSize(new Dimension(600, 400));
		// The table asks for the same 600 by 400 viewport as the scroll pane, and
		// setFillsViewportHeight paints the table background over any unused part.
		summary_table.setPreferredScrollableViewportSize(scrollPane.getPreferredSize());
		summary_table.setFillsViewportHeight(true);
		summary_table.setAutoCreateRowSorter(true);
		c.fill = GridBagConstraints.BOTH;
                c.anchor = GridBagConstraints.LINE_START;
		c.gridx = 0;
		c.gridy = 12;
		c.gridwidth = 10;
		c.gridheight = 1;
		gridbag.setConstraints(scrollPane, c);
		this.add(scrollPane, c);

                c.fill = GridBagConstraints.BOTH;
                c.gridx = 0;
                c.gridy = 50; // move it down to the end
                c.weightx = 1.0;
                c.weighty = 20.0;  // super large to squeeze the rest of the space
                c.gridwidth = 20;
                c.gridheight = 1;
                c.anchor = GridBagConstraints.CENTER;
                Component szr = Box.createGlue();
                gridbag.setConstraints(szr, c);
                this.add(szr);
	}

	/**
	 * Each one runs a single fetch, so a new instance is made for every show, since a SwingWorker
	 * executes only once.
	 */
	class UpdateWorker extends SwingWorker <Boolean, String> {
		protected Boolean doInBackground() throws Exception {
			// This stays true unless a SUCCESS reply with 16 fields has at least one field from
			// index 3 on that is not N/A. An empty or malformed reply therefore ends in the FAIL
			// message.
			boolean fail_flag = true;
			String fail_message = "FAIL||Failed!||Could not retrieve fundamental data!";
			ISCharts main_app = ISCharts.getInstance();

			// Published messages separate type, title and text with ||, and process needs all
			// three parts.
			publish("CONNECTING||Please Wait||Initializing Fundamentals Data\nThe first time can take a while to download data!");

			// The symbol is URL-encoded as UTF-8 so spaces or characters such as & cannot break
			// the query; the other values come from the app instance.
			String cmd_url = "http://www.chartdata.example/get_data.php?ver=" + main_app.m_license_type
				+ "&did=desktop|" + main_app.m_computer_id
				+ "&op=fundamentals"
				+ "&s="+ URLEncoder.encode(m_symbol, "UTF-8")
				+ "&a="+ main_app.m_activated_flags
				+ "&lang=en"
				+ "&uc="+ main_app.m_usage_count;

			String server_response = main_app.get_http_response(cmd_url);

			if(server_response.length()>0) {
				// This drops the response's final character before parsing. An empty response is
				// left as it is, splits into one empty part and fails the check below.
				server_response = server_response.substring(0, server_response.length()-1);
			}

			// expected: SUCCESS|=|field||field||... with 16 fields
			String message_parts[] = server_response.split("\\|\\=\\|");
			// Only the text between the first and second |=| is parsed as fields.
			if(message_parts.length > 1 && message_parts[0].equals("SUCCESS")) {
				String fundamental_parts[] = message_parts[1].split("\\|\\|");
				if(fundamental_parts.length == 16) {
					// Each field is taken as sent, so one reported as "N/A" shows N/A; any other counts as data.
					for (int k = 3; k < 16; k++) if(!fundamental_parts[k].equals("N/A")) fail_flag = false;
					// Indices 0 to 2 are not read here.
					m_avg_volume_str = fundamental_parts[3];
					m_PE_str = fundamental_parts[4];
                                        m_EPS_str = fundamental_parts[5];
                                        m_dividend_str = fundamental_parts[6];
                                        m_div_yield_str = fundamental_parts[7];
                                        m_market_cap_str = fundamental_parts[8];
                                        // Strips one double quote at the start and one at the end
                                        // if present; for example, "1 - 2" becomes 1 - 2.
                                        m_52wk_range_str = fundamental_parts[9].replaceAll("^\"|\"$", "");
                                        m_Book_str = fundamental_parts[10];
                                        m_EBITDA_str = fundamental_parts[11];
                                        m_Price_Sales_str = fundamental_parts[12];
                                        m_Price_Book_str = fundamental_parts[13];
                                        m_PEG_str = fundamental_parts[14];
                                        m_short_str = fundamental_parts[15];
				}
			}
			if(fail_flag) publish(fail_message);
			else {
				publish("DONE||Done||Done!");
			}
			// The return value is the same on success and failure, so the outcome reaches the
			// window only through the published messages.
			return true;
		}

		protected void process(List<String> chunks) {
			// SwingWorker may deliver several published messages in one batch, and only the last
			// is acted on. When CONNECTING and DONE arrive together, the spinner is never shown
			// and the table is rebuilt at once.
			String last_message = chunks.get(chunks.size()-1);
			String data_parts[] = last_message.split("\\|\\|");

			// Messages with fewer than three parts are ignored.
			if(data_parts.length <= 2) return;

			String event_type = data_parts[0];
			String message_title = data_parts[1];
			String message = data_parts[2];

			if(event_type.equals("CONNECTING")) {
				FundamentalsFrame.this.print_debug("Connecting (IRL_summary) called: " + message);
				// The spinner is modal, so this call blocks until the dialog is hidden. Later
				// process calls still run in the dialog's own event loop, and DONE or FAIL hide
				// it.
				FundamentalsFrame.this.show_spinner_dialog(message_title, message, "summary_data");
			} else if(event_type.equals("FAIL")) {
				FundamentalsFrame.this.close_spinner_dialog();
				JOptionPane.showMessageDialog(FundamentalsFrame.this, message);
			} else if(event_type.equals("WARNING")) {
				JOptionPane.showMessageDialog(FundamentalsFrame.this, message);
			} else if(event_type.equals("DONE")) {
				FundamentalsFrame.this.print_debug("Screen Data DONE called");
				FundamentalsFrame.this.close_spinner_dialog();
				FundamentalsFrame.this.update_summary_table();
			}
		}
	}

	/**
	 * Replaced on each setVisible(true); Cancel acts on whichever worker is held here at that
	 * moment.
	 */
	public UpdateWorker update_worker = null;

	/**
	 * The dialog is built once and kept. On later calls only the message text changes, and the
	 * title from the first call stays.
	 */
	public void show_spinner_dialog(String title, String msg, String type) {
		if(spinner_dlg==null) {
			spinner_dlg = new JDialog(this, title, true);
			JButton cancel_button = new JButton("Cancel");
			ImageIcon loading_icon = new ImageIcon("ajax-loader.gif");
			JPanel dlg_panel = new JPanel();
			dlg_panel.setLayout(new BoxLayout(dlg_panel, BoxLayout.Y_AXIS));
			spinner_msg_label = new JLabel(msg, loading_icon, JLabel.CENTER );
			spinner_msg_label.setAlignmentX(Component.CENTER_ALIGNMENT);
			dlg_panel.add(spinner_msg_label);
			dlg_panel.add(Box.createRigidArea(new Dimension(5,10)));
			cancel_button.setAlignmentX(Component.CENTER_ALIGNMENT);
			dlg_panel.add(cancel_button);
			// The type becomes part of the action command that MyActionListener matches.
			cancel_button.setActionCommand("cancel_button_"+type);
			cancel_button.addActionListener(new MyActionListener());
			spinner_dlg.add(dlg_panel);
			// The close box does nothing, so the dialog hides only through close_spinner_dialog,
			// called on Cancel or on a DONE or FAIL message.
			spinner_dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		} else {
			spinner_msg_label.setText(msg);
		}

		spinner_dlg.pack();
		spinner_dlg.setLocationRelativeTo(this);
		print_debug("Setting spinner visible");
		spinner_dlg.setVisible(true);
	}

	/**
	 * When the dialog exists, this updates the title as well as the text; otherwise it builds the
	 * dialog through show_spinner_dialog.
	 */
	public void update_spinner_dialog(String title, String msg, String type) {
		if(spinner_dlg==null || spinner_msg_label==null) {
			show_spinner_dialog(title, msg, type);
			return;
		} else {
			spinner_dlg.setTitle(title);
			spinner_msg_label.setText(msg);
		}

		spinner_dlg.pack();
		spinner_dlg.setLocationRelativeTo(this);
		spinner_dlg.setVisible(true);
	}

	/**
	 * Hides the dialog but keeps it, so show_spinner_dialog can reuse it.
	 */
	public void close_spinner_dialog() {
		if(spinner_dlg != null) spinner_dlg.setVisible(false);
	}
	
        public void print_debug(String /*@ non_nullable @*/msg) {
                ISCharts main_app = ISCharts.getInstance();
                if(main_app.m_debug_on) System.out.println(msg);
        }
        
	public void setVisible(boolean is_visible) {
		// Runs on every call, including setVisible(false); each call that shows the frame starts a new fetch.
		this.setBounds(370, 90, 1150, 750);
		// The icon is looked up as a resource relative to this class's package.
		this.setIconImage(new ImageIcon(getClass().getResource("lab_230.png")).getImage());

		if(is_visible) {
			update_worker = new UpdateWorker();
			update_worker.execute();
		}
                pack();
                super.setVisible(is_visible);
	}
}
