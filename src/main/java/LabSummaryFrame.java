/*
 * Builds a window that shows, for the current symbol, a table of strategy reliability figures, and
 * loads those figures on a background worker. Showing the frame starts a SummaryDataWorker with
 * m_forced false, and the update button starts one with m_forced true. The worker publishes
 * strings of the form "COMMAND||title||message". Its process method runs on the event thread and
 * turns the newest of these into a spinner dialog, a message box, or, on DONE, a rebuild of the
 * table from ISCharts.irl_summary_map. The spinner's Cancel button cancels whichever worker
 * summary_data_worker currently points to.
 */
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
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
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class LabSummaryFrame extends JFrame {
	
	/**
	 * Read-only text area that wraps at word breaks and uses the label font, so the long help text
	 * above the table flows over several lines the way a JLabel would not.
	 */
	public class JMultilineLabel extends JTextArea {
		private static final long serialVersionUID = 1L;
		public JMultilineLabel(String text) {
        super(text);
        setEditable(false);
        setBackground(ISCharts.default_window_background_color);
        setCursor(null);
        setOpaque(true);
        setFocusable(false);
        setFont(UIManager.getFont("Label.font"));
        setWrapStyleWord(true);
        setLineWrap(true);
    }}
	
	private JMultilineLabel info_label = new JMultilineLabel("");
	
	/**
	 * Built on the first show_spinner_dialog call and reused after that; close_spinner_dialog only
	 * hides it.
	 */
	public JDialog spinner_dlg = null;
	private JLabel spinner_msg_label = null;
	
	private JButton update_button = new JButton("Update from Server");
	private JButton help_button = new JButton("View Help");
	
	private ISCharts.QuoteTableModel table_model = new ISCharts.QuoteTableModel();
	private JTable           summary_table = null;
	private JScrollPane   scrollPane = null;
	
	/**
	 * Each button gets its own instance, but the instances keep no state of their own and act only
	 * on the frame's fields, chosen by the action command string.
	 */
	class MyActionListener implements ActionListener {
		public MyActionListener(){
		}
		@Override
		public void actionPerformed(ActionEvent event) {
			// This command is "cancel_button_" plus the cmd "summary_data" that the worker passes
			// to show_spinner_dialog. The worker is cancelled with interruption before the spinner
			// is hidden.
			if(event.getActionCommand().equals("cancel_button_summary_data")){ 
				summary_data_worker.cancel(true); 
				close_spinner_dialog();
			}
			else if(event.getActionCommand().equals("update_button")){ 
				// The worker reads this flag when it runs. A forced load that returns 2 is
				// reported as "Nothing new" rather than as success.
				m_forced = true;
				summary_data_worker = new SummaryDataWorker();
				summary_data_worker.execute();
			}	
			else if(event.getActionCommand().equals("help_button")){ 
			  try {
					Desktop desktop = Desktop.getDesktop();
					desktop.browse(new URI(ISCharts.s_lab_help_url));
				} catch (Exception e) {
					// The exception text is the dialog body, and the help URL is shown in the
					// title bar.
					JOptionPane.showMessageDialog(LabSummaryFrame.this, e.getMessage(),  "Browser Error! Please go to " + ISCharts.s_lab_help_url + " to read online tutorial!", JOptionPane.WARNING_MESSAGE);
				}
			}	
			
		}
	}
	
	/**
	 * Clears every row and then adds one row per shown strategy. The six columns are added only
	 * while the model has none, so repeated refreshes do not add more headers.
	 */
	private void update_summary_table() {
		
		table_model.setRowCount(0);

		if(table_model.getColumnCount() == 0) {
			table_model.addColumn("Strategy:");
			table_model.addColumn("Probability:");
			table_model.addColumn("Average Return:");
			table_model.addColumn("Winning Trades:");
			table_model.addColumn("Losing Trades:");
			table_model.addColumn("Hold Duration:");
		}
		
		ISCharts isc = ISCharts.getInstance();
		String probability;
		String avg_return;
		String wins;
		String losses;
		String hold; 
		
		info_label.setText("EOD Indicator Reliability Summary for " + ISCharts.m_current_symbol + ": Based on past 1500 day simulation. Profit Probability is pf/(1+pf) where pf is profit factor defined as (total profit) / (total loss). To achieve reasonable degree of confidence, please make sure the total number of trades to be at least 7 or more. Once you identify the best indicator, you can optimize with different parameters in IRL window!");
		info_label.repaint();
		
		// The key is the lowercased symbol. When there is no entry, isi is null and every figure
		// in the loop stays "N/A".
		ISCharts.IRLSummaryInfo isi = (ISCharts.IRLSummaryInfo) ISCharts.irl_summary_map.get(ISCharts.m_current_symbol.toLowerCase());
		
		for(int i = 0; i<ISCharts.strategy_names.length;i++){
			probability = "N/A";
			avg_return = "N/A";
			wins = "N/A";
			losses = "N/A";
			hold = "N/A";
			if(isi != null) {
				float pf = isi.profit_factor_array[i];
				// Float.MAX_VALUE is treated as a separate case and shown as 99.999%. Other values
				// use pf/(1+pf)*100; for example, pf 3 gives 3/4*100 = 75 before DF2 formats it.
				if(pf == Float.MAX_VALUE) probability = "99.999%";
				else probability = isc.DF2.format(((pf/(1f + pf)) * 100f)) + "%";
				avg_return = isc.DF3.format(isi.avg_return_array[i]) + "%";
				wins = isi.win_count[i] + "";
				losses = isi.lose_count[i] + "";
				hold = isi.best_hold_durations[i] + "";
			}
			
			boolean add_strategy = true;
		  //without server flag 16, sell strategies other than index 1 are skipped
			if(!ISCharts.test_server_flag(16) && i != 1 && ISCharts.strategy_names[i].contains("Sell")) add_strategy = false;

			// Rows are added in strategy_names order, and skipped strategies leave no gap, so a
			// table row index can differ from the strategy index i.
			if(add_strategy) {
				Object[] row = {
						ISCharts.strategy_names[i],
						probability,
						avg_return,
						wins,
						losses,
						hold
				};
				table_model.addRow(row);
			}	
		}
		// The frame is packed to fit the new contents before the table is told its data changed
		// and is repainted.
		pack();
		table_model.fireTableDataChanged();
		summary_table.repaint();
		
	}
	
	LabSummaryFrame(String start_title) {
		super(start_title);

		GridBagLayout gridbag = new GridBagLayout();
		setLayout(gridbag);
		GridBagConstraints c = new GridBagConstraints();
		
		c.weightx = 1.0; c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new java.awt.Insets(1, 1, 1, 1);
		c.gridx = 0; c.gridy = 0; 
		c.gridwidth = 6;  c.gridheight = 1; //gridwidth is number of columns
		c.anchor = GridBagConstraints.LINE_START;
		gridbag.setConstraints(info_label, c);
		add(info_label);
		
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		c.gridx = 0; c.gridy = 2; 
		c.gridwidth = 2;  c.gridheight = 1; //gridwidth is number of columns
		gridbag.setConstraints(update_button, c);
		update_button.setActionCommand("update_button");
		update_button.addActionListener(new MyActionListener());
		add(update_button, c);
		
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		c.gridx = 2; c.gridy = 2; 
		c.gridwidth = 4;  c.gridheight = 1; //gridwidth is number of columns
		gridbag.setConstraints(help_button, c);
		help_button.setActionCommand("help_button");
		help_button.addActionListener(new MyActionListener());
		add(help_button, c);
		
		// Each time a cell is rendered, its column is widened to at least that cell's preferred
		// width plus the spacing between cells. Because the code takes the maximum with the
		// current width, columns only ever grow.
		summary_table = new JTable(table_model){
			@Override
      public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
        Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
        int rendererWidth = c.getPreferredSize().width;
        TableColumn tableColumn = getColumnModel().getColumn(vColIndex);
        tableColumn.setPreferredWidth(Math.max(rendererWidth + getIntercellSpacing().width, tableColumn.getPreferredWidth()));
        return c;
      }
		};
		
    summary_table.setFont(ISCharts.m_system_font);
		scrollPane = new JScrollPane(summary_table);
		scrollPane.setPreferredSize(new Dimension(600, 400));
		// The visible table area is given the scroll pane's preferred 600x400, and the table
		// stretches to fill the viewport's height even when there are few rows.
		summary_table.setPreferredScrollableViewportSize(scrollPane.getPreferredSize());
		summary_table.setFillsViewportHeight(true);
		// Clicking a header sorts only the view; the model keeps its rows in strategy order.
		summary_table.setAutoCreateRowSorter(true);
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		c.gridx = 0; c.gridy = 12; 
		c.gridwidth = 10;  c.gridheight = 1; //gridwidth is number of columns
		gridbag.setConstraints(scrollPane, c);
		add(scrollPane, c);
		
		//Have glue fill extra space
		c.fill = GridBagConstraints.BOTH;
		// Rows 0, 2, 12 and 50 are spaced apart, but GridBagLayout gives empty rows no height.
		// With weighty 20, the glue takes most of the extra vertical space, which keeps the other
		// rows near the top.
		c.gridx = 0; c.gridy = 50; 
		c.weightx = 1; c.weighty = 20; 
		c.gridwidth = 20;  c.gridheight = 1;
		c.anchor = GridBagConstraints.CENTER;
		Component rigidArea = Box.createGlue();
		gridbag.setConstraints(rigidArea, c);
		add(rigidArea);
			
	}
	
	/**
	 * doInBackground always returns true. The result reaches the UI only through the published
	 * strings handled in process.
	 */
	class SummaryDataWorker extends SwingWorker<Boolean, String> {
		@Override
		protected Boolean doInBackground() throws Exception {
			
			boolean has_failed = false;
			String fail_message = "FAIL||Failed!||Could not retrieve IRL Summary data!";
			ISCharts isc = ISCharts.getInstance();
			
			publish("CONNECTING||Please Wait||Initializing IRL Sumary...\nThe first time can take a while to download data!");
			// A result of 0 fails. A result of 2 fails only when the load was forced. Any other
			// value, or 2 when not forced, ends with DONE.
			int result = isc.load_irl_summary(m_forced);
			if(result == 0) has_failed = true;
			else if (result == 2 && m_forced) { //nothing new
				has_failed = true;
				fail_message="FAIL||Please be patient!||Nothing new!\nYour data is less than 1 day old. Please wait a little longer before updating. \nIf you believe there is an error in the data, please let developer know!";
			}
			
			//Common for all exits
			if(has_failed)
				publish(fail_message); //no additional errors
			else
				publish("DONE||Done||Done!"); //no additional data to pass
			return true;
		}
	
		@Override
		protected void process(List<String> chunks) {
			//Get the last chunk
			String data = chunks.get(chunks.size()-1);
			// The message is split on a literal "||". Messages with fewer than three parts are
			// ignored. Because Swing can merge several publish calls into one chunk list, only the
			// last one is handled; for example, CONNECTING and DONE in the same batch produce only
			// the table refresh.
			String[] tokens = data.split("\\|\\|");
			if(tokens.length > 2) {
				String command = tokens[0];
				String screen_title = tokens[1];
				String screen_msg = tokens[2];
				if(command.equals("CONNECTING")) {
					print_debug("Connecting (IRL_summary) called: " + screen_msg);
					// The spinner is modal, so this call stays inside setVisible until the dialog
					// is hidden. Swing keeps dispatching events meanwhile, so a later FAIL or DONE
					// can still close it.
					show_spinner_dialog(screen_title, screen_msg, "summary_data");
				}
	  		else if(command.equals("FAIL")) { 
	  			close_spinner_dialog();
  				JOptionPane.showMessageDialog(LabSummaryFrame.this, screen_msg);
	  		}
	  		else if(command.equals("WARNING")) { 
  				JOptionPane.showMessageDialog(LabSummaryFrame.this, screen_msg);
	  		}
	  		else if(command.equals("DONE")) {
	  			print_debug("Screen Data DONE called");
	  			close_spinner_dialog();
  		      update_summary_table();
	  		}				
			} //end if tokens.length > 2
		}
	}

	public SummaryDataWorker summary_data_worker = null;

	/**
	 * The title and the cancel command take effect only on the call that builds the dialog. Later
	 * calls change just the message text and then show the dialog again.
	 */
	public  void show_spinner_dialog(String cat_name, String msg, String cmd) {
		if(spinner_dlg  == null) {
			spinner_dlg = new JDialog(this, cat_name, true);
			JButton cancel_button = new JButton("Cancel"); 
			ImageIcon spinner_img  = new ImageIcon("ajax-loader.gif");
		  JPanel spinner_pane = new JPanel();
		  spinner_pane.setLayout(new BoxLayout(spinner_pane, BoxLayout.Y_AXIS));
		  spinner_msg_label = new JLabel(msg, spinner_img, SwingConstants.CENTER);         
		  spinner_msg_label.setAlignmentX(Component.CENTER_ALIGNMENT);
		  spinner_pane.add(spinner_msg_label);
		  spinner_pane.add(Box.createRigidArea(new Dimension(5,10)));
		  cancel_button.setAlignmentX(Component.CENTER_ALIGNMENT);
		  spinner_pane.add(cancel_button);
		  cancel_button.setActionCommand("cancel_button_" + cmd); //method name in cmd
		  cancel_button.addActionListener(new MyActionListener());
			spinner_dlg.add(spinner_pane);	
			// The window's close control does nothing, so the dialog is dismissed only by Cancel
			// or by the worker reaching FAIL or DONE.
			spinner_dlg.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);        
		}
		else spinner_msg_label.setText(msg);
    spinner_dlg.pack();
    spinner_dlg.setLocationRelativeTo(this);
    print_debug("Setting spinner visible");
    spinner_dlg.setVisible(true);
	} 
	
	/**
	 * When the dialog has not been built yet, this hands off to show_spinner_dialog. Otherwise it
	 * also replaces the title, which show_spinner_dialog does not.
	 */
	public void update_spinner_dialog(String cat_name, String msg, String cmd) {
	  if(spinner_dlg == null || spinner_msg_label == null) {
	  	show_spinner_dialog(cat_name, msg, cmd);
	  	return;
	  }
	  else {
	  	spinner_dlg.setTitle(cat_name);
	  	spinner_msg_label.setText(msg);
	  }
    spinner_dlg.pack();
    spinner_dlg.setLocationRelativeTo(this);
    spinner_dlg.setVisible(true);
	}
	
	/**
	 * Only hides the dialog and keeps it for reuse, so a later show keeps the first cancel
	 * command.
	 */
	public void close_spinner_dialog() {
		if(spinner_dlg != null) spinner_dlg.setVisible(false);
	}
	
	
	public void print_debug(String message) {
		ISCharts.getInstance();
	  if(ISCharts.m_debug_on) System.out.println(message);
	}

	/**
	 * Reset on every setVisible call, so opening the window always starts a load that is not
	 * forced.
	 */
	private boolean m_forced = false;
	@Override
	public void setVisible(boolean value) {
		// Bounds and the icon are set on every call, including hiding. The pack below then
		// replaces the 1150x750 size with the preferred size and keeps the position.
		setBounds(350,80,1150,750);
		setIconImage(new ImageIcon(getClass().getResource("lab_230.png")).getImage());

		m_forced = false;

		// Each show starts a fresh worker and replaces summary_data_worker. Hiding the window does
		// not cancel a worker that is running.
		if(value) {
			summary_data_worker = new SummaryDataWorker();
			summary_data_worker.execute();
		}
		pack();
		super.setVisible(value);
	}
	
}
