import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class ISCharts {
	public static Font m_system_font = null;

	/**
	 * These strings fill operator_combo in this order, so the order here is the order in the
	 * dropdown.
	 */
	public String[] operator_strs = {"==","<","<=",">",">=","!=","N/A"};

	private JComboBox market_combo2 = new JComboBox(m_market_str_array);
	private JComboBox screen_date_combo = new JComboBox();
	private JComboBox custom_filter_combo = new JComboBox();
	private JComboBox operator_combo = null;
	private JTextField filter_value_field = new JTextField(16);
	private JButton custom_add_button = new JButton("Add");
	private JButton view_results_button = new JButton("View Results");
	private JButton custom_save_button = new JButton("Save");
	private JButton custom_refresh_button = null;
	private JButton custom_open_button = new JButton("Open File");
	private JButton custom_clear_button = new JButton("Clear");
	private JLabel combined_count_label = new JLabel("0");
	/**
	 * -1 means no row has been chosen; it is set to the selected view row just before the popup
	 * menu is shown.
	 */
	public static int m_current_custom_screener_index = -1;

	private JPopupMenu m_custom_popup_menu = new JPopupMenu();

	public static JPanel m_tab_custom_screeners = new JPanel();
	public static JTable quote_table = null;
	private JTable custom_screener_table = null;
	private QuoteTableModel custom_screen_table_model = new QuoteTableModel();
	private JScrollPane custom_screener_scrollPane = null;

	// Read-only, word-wrapping text area that looks like a label
	public class JMultilineLabel extends JTextArea {
		private static final long serialVersionUID = 1L;

		public JMultilineLabel(String s) {
			super(s);
			setEditable(false);
			setBackground(default_window_background_color);
			// A null cursor makes the area use its parent's cursor instead of the text caret
			// cursor.
			setCursor(null);
			setOpaque(true);
			// Not focusable, so tabbing skips it like a normal label.
			setFocusable(false);
			setFont(UIManager.getFont("Label.font"));
			setWrapStyleWord(true);
			setLineWrap(true);
		}
	}

	/**
	 * Builds the custom screener tab on one GridBagLayout. A single GridBagConstraints is reused
	 * for every component, so each value set stays in force for later components until it is set
	 * again.
	 */
	private void init_custom_screeners_tab () {		
		GridBagLayout gbag = new GridBagLayout();
		m_tab_custom_screeners.setLayout(gbag);
		GridBagConstraints gbc = new GridBagConstraints();
		// Both weights stay 1.0 for every component until the table sets weighty to 20.
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets =  new Insets(1,1,1,1);
		gbc.gridx = 0;
		gbc.gridy = 0;
		// The intro label spans columns 0 to 9 so the wrapped text runs across the tab.
		gbc.gridwidth = 10;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;	 
		JMultilineLabel label = new JMultilineLabel(
				"Combine multiple screeners to create your own customized screener. Screener results are generated after 10:30AM EST. If you accidentally ran the screeners too early, you will see empty results. Please do Tools - Clear Cache after 10:30 EST and re-run the screeners!"
				);
		gbag.setConstraints(label, gbc);
		m_tab_custom_screeners.add(label);

		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =  new Insets(1,1,1,1);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;	
		JLabel market_combo_label = new JLabel("Market filter: ");
		market_combo_label.setFont(m_system_font);
		gbag.setConstraints(market_combo_label, gbc);
		m_tab_custom_screeners.add(market_combo_label);
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;	
		market_combo2.setFont(m_system_font);
		market_combo2.setActionCommand("market_combo2");
		market_combo2.addActionListener(new MyActionListener());
		gbag.setConstraints(market_combo2, gbc);
		m_tab_custom_screeners.add(market_combo2);
	
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =  new Insets(1,1,1,1);
		gbc.gridx = 5;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;	
		JLabel screen_date_label = new JLabel("Date: ");
		screen_date_label.setFont(m_system_font);
		gbag.setConstraints(screen_date_label, gbc);
		m_tab_custom_screeners.add(screen_date_label);
		// Replaces the combo made by the field initializer; the listener below is attached to this
		// new instance.
		screen_date_combo = new JComboBox();
		gbc.gridx = 6;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;	
		screen_date_combo.setFont(m_system_font);
		screen_date_combo.setActionCommand("screen_date_combo");
		screen_date_combo.addActionListener(new MyActionListener());
		gbag.setConstraints(screen_date_combo, gbc);
		m_tab_custom_screeners.add(screen_date_combo);

		// The image is looked up relative to this class's package.
		Image forced_refresh_img = new ImageIcon(this.getClass().getResource("forced_refresh.png")).getImage();
		// Scaled to 20x20 so the icon button fits the height of the combo row.
		Image icon_img = forced_refresh_img.getScaledInstance(20, 20, Image.SCALE_SMOOTH);
		ImageIcon icon_img2 = new ImageIcon(icon_img);
		custom_refresh_button = new JButton(icon_img2);
		custom_refresh_button.setToolTipText("Force Refresh");

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 8;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		custom_refresh_button.setActionCommand("custom_refresh_button");
		custom_refresh_button.addActionListener(new MyActionListener());
		gbag.setConstraints(custom_refresh_button, gbc);
		m_tab_custom_screeners.add(custom_refresh_button);

		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =  new Insets(1,1,1,1);
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 4;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;	
		JLabel label2 = new JLabel("Filter criteria: ");
		label2.setFont(m_system_font);
		gbag.setConstraints(label2, gbc);
		m_tab_custom_screeners.add(label2);

		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =  new Insets(1,1,1,1);
		gbc.gridx = 4;
		gbc.gridy = 3;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;	
		JLabel label3 = new JLabel("Comparison operator: ");
		label3.setFont(m_system_font);
		gbag.setConstraints(label3, gbc);
		m_tab_custom_screeners.add(label3);

		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =  new Insets(1,1,1,1);
		gbc.gridx = 6;
		gbc.gridy = 3;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;	
		JLabel label4 = new JLabel("Value: ");
		label4.setFont(m_system_font);
		gbag.setConstraints(label4, gbc);
		m_tab_custom_screeners.add(label4);
	
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = 4;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		custom_filter_combo.setFont(m_system_font);
		custom_filter_combo.setActionCommand("custom_filter_combo");
		custom_filter_combo.addActionListener(new MyActionListener());
		gbag.setConstraints(custom_filter_combo, gbc);
		m_tab_custom_screeners.add(custom_filter_combo);
		// Created here rather than at declaration, and must exist before setFont and the
		// constraints below.
		operator_combo = new JComboBox(operator_strs);
		gbc.gridx = 4;
		gbc.gridy = 4;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		operator_combo.setFont(m_system_font);
		gbag.setConstraints(operator_combo, gbc);
		m_tab_custom_screeners.add(operator_combo);
		gbc.gridx = 6;
		gbc.gridy = 4;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		filter_value_field.setFont(m_system_font);
		gbag.setConstraints(filter_value_field, gbc);
		m_tab_custom_screeners.add(filter_value_field);		
		gbc.gridx = 8;
		gbc.gridy = 4;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		custom_add_button.setFont(m_system_font);
		custom_add_button.setActionCommand("custom_add_button");
		custom_add_button.addActionListener(new MyActionListener());
		gbag.setConstraints(custom_add_button, gbc);
		m_tab_custom_screeners.add(custom_add_button);

		custom_screener_table = new JTable(custom_screen_table_model);
		custom_screener_scrollPane = new JScrollPane(custom_screener_table);
		custom_screener_scrollPane.setPreferredSize(new Dimension(300,400));
		// The viewport size is taken from the table's preferred size at this moment, that is, from
		// the rows the model holds now.
		custom_screener_table.setPreferredScrollableViewportSize(custom_screener_table.getPreferredSize());
		// The table fills the viewport, so clicks in the empty area below the rows still reach the
		// table's mouse listener, where rowAtPoint returns -1.
		custom_screener_table.setFillsViewportHeight(true);	
		// With a row sorter, the selected and clicked indices below are view indices and change
		// when the user sorts.
		custom_screener_table.setAutoCreateRowSorter(true);
		// These keys act only while the table itself has focus.
		InputMap input_map = custom_screener_table.getInputMap(JComponent.WHEN_FOCUSED);
		ActionMap action_map = custom_screener_table.getActionMap();
		input_map.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "DeleteRow");
		action_map.put("DeleteRow", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				int[] selection = custom_screener_table.getSelectedRows();
				delete_custom_screener_rows(selection);
			}
		});
		// Binding Enter in the WHEN_FOCUSED map takes precedence over JTable's default Enter
		// action of moving to the next row.
		input_map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ViewResults");
		action_map.put("ViewResults", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				int[] selection = custom_screener_table.getSelectedRows();
				// Only the first selected row is opened when several are selected.
				if (selection != null && selection.length > 0) {
					int index = selection[0];
					open_custom_screen(index);
				}
			}
		});
				
		custom_screener_table.setFont(m_system_font);
		custom_screener_table.addMouseListener(new java.awt.event.MouseAdapter(){
			@Override
			public void mousePressed(java.awt.event.MouseEvent ev) {
				JTable source = (JTable) ev.getSource();
				int row = source.rowAtPoint(ev.getPoint());
				// A click below the last row gives -1 and is ignored.
				if (row < 0) return;
				if (ev.getClickCount() == 2) {
					open_custom_screen(row);
				}
			}
			public void mouseReleased(MouseEvent evt) {
				int row = custom_screener_table.rowAtPoint(evt.getPoint());
				// The row is taken from custom_screener_table but applied to quote_table, so it is
				// checked against quote_table's own row count before selecting.
				if (row >= 0 && row < quote_table.getRowCount()) {
					quote_table.setRowSelectionInterval(row, row);
				} else {
					quote_table.clearSelection();
				}
				// The popup is shown only when a row is selected, and that index is published
				// through m_current_custom_screener_index.
				int index = custom_screener_table.getSelectedRow();
				if (index < 0)
					return;
				// Which mouse event is the popup trigger depends on the platform (press on some,
				// release on others). This check runs only on release, so the BUTTON3 branch below
				// still opens the menu where the trigger came on press.
				if (evt.isPopupTrigger()){
					if (evt.getComponent() instanceof JTable ) {
			    		m_current_custom_screener_index = index;
						m_custom_popup_menu.show(evt.getComponent(), evt.getX(), evt.getY());		
					}
				}
				else if (evt.getButton() == MouseEvent.BUTTON3) { //right click
			    	if (evt.getComponent() instanceof JTable ) {
			    		m_current_custom_screener_index = index;
						m_custom_popup_menu.show(evt.getComponent(), evt.getX(), evt.getY());		
					}
				}
			} // mouseReleased
		}); 
		
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.gridx = 0;
		gbc.gridy = 5;
		// A weight of 20 against 1 for the other rows gives the table most of the extra vertical
		// space.
		gbc.weighty=20;
		gbc.gridwidth = 12;
		gbc.gridheight = 1;
		gbag.setConstraints(custom_screener_scrollPane, gbc);		
		m_tab_custom_screeners.add(custom_screener_scrollPane);

		// Reset because the shared constraints still carry the table's weight of 20.
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =  new Insets(1,1,1,1);
		gbc.gridx = 0;
		gbc.gridy = 6;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;	
		JLabel combined_label = new JLabel("Combined: ");
		combined_label.setFont(m_system_font);
		gbag.setConstraints(combined_label, gbc);
		m_tab_custom_screeners.add(combined_label);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets =  new Insets(1,1,1,1);
		gbc.gridx = 1;
		gbc.gridy = 6;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;	
		combined_count_label.setFont(m_system_font);
		combined_count_label.setBackground(Color.blue);
		combined_count_label.setForeground(Color.white);
		combined_count_label.setOpaque(true);
		gbag.setConstraints(combined_count_label, gbc);
		m_tab_custom_screeners.add(combined_count_label);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 3;
		gbc.gridy = 6;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		view_results_button.setFont(m_system_font);
		view_results_button.setActionCommand("view_results_button");
		view_results_button.addActionListener(new MyActionListener());
		gbag.setConstraints(view_results_button, gbc);
		m_tab_custom_screeners.add(view_results_button);


		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 7;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		custom_save_button.setFont(m_system_font);
		custom_save_button.setActionCommand("custom_save_button");
		custom_save_button.addActionListener(new MyActionListener());
		gbag.setConstraints(custom_save_button, gbc);
		m_tab_custom_screeners.add(custom_save_button);
				
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 2;
		gbc.gridy = 7;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		custom_open_button.setFont(m_system_font);
		custom_open_button.setActionCommand("custom_open_button");
		custom_open_button.addActionListener(new MyActionListener());
		gbag.setConstraints(custom_open_button, gbc);
		m_tab_custom_screeners.add(custom_open_button);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 4;
		gbc.gridy = 7;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		custom_clear_button.setFont(m_system_font);
		custom_clear_button.setActionCommand("custom_clear_button");
		custom_clear_button.addActionListener(new MyActionListener());
		gbag.setConstraints(custom_clear_button, gbc);
		m_tab_custom_screeners.add(custom_clear_button);
	

		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		// Row 50 only places the glue below every real row; GridBagLayout gives no height to the
		// empty rows in between.
		gbc.gridy = 50;
		gbc.weightx = 1.0;
		// The glue takes extra height at the bottom so the controls stay packed toward the top.
		gbc.weighty = 20;
		gbc.gridwidth = 20;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		Component box_filler = Box.createGlue();
		gbag.setConstraints(box_filler, gbc);
		m_tab_custom_screeners.add(box_filler);
	}

}
