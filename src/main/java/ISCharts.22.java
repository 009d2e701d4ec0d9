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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.TreeMap;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class ISCharts {
	public static Font m_system_font = null;
	
	public static MainFrame m_main_frame = new MainFrame(ISCharts.m_CTRL_FRAME_TITLE);

	/**
	 * This is a non-static inner class, so constructing one needs an ISCharts instance.
	 */
	public class ScreenInfo {
		public int m_cat_id = -1;
		public String m_category = "";
		public int m_title_id = -1;
		public String m_title = "";
		
		public String m_header = "";
		
		/**
		 * There are twenty counters, all starting at zero.
		 */
		public int [] m_counts = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0, 0};
		
		ScreenInfo(int cat_id, String category, int title_id, String title, String header) {
			m_cat_id = cat_id;
			m_category = category;
			m_title_id = title_id;
			m_title = title;
			m_header = header;
		}
	}
	
	//map with screen info
	public static TreeMap screener_map = new TreeMap();

	private JComboBox market_combo = new JComboBox(m_market_str_array);
	
	public static ScreenInfo m_current_screener = null;
	
	public static JPanel m_tab_screeners = new JPanel();
	public static JPanel m_tab_custom_screeners = new JPanel();
	
	private JLabel screener_date_label = new JLabel("Screener date");
	private JTable screener_table = null;
	private QuoteTableModel screen_table_model = new QuoteTableModel();
	private JButton refresh_screener_button = null;
	private JButton prev_day_button = null;
	private JButton next_day_button = null;
	private JScrollPane screener_scrollPane = null;

	// read-only, wrapping text area used as a multi-line label
	public class JMultilineLabel extends JTextArea
	{
		private static final long serialVersionUID = 1L;

		public JMultilineLabel(String text)
		{
			super(text);
			setEditable(false);
			setBackground(ISCharts.default_window_background_color);
			// A null cursor makes the component use its parent's cursor instead of the text
			// I-beam.
			setCursor(null);
			setOpaque(true);
			// Not focusable, so Tab skips it.
			setFocusable(false);
			setFont(UIManager.getFont("Label.font"));
			setWrapStyleWord(true);
			setLineWrap(true);
		}
	}
	
	private void init_screeners_tab() {
		int gridy = 0;
		
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		m_tab_screeners.setLayout(gridbag);
		
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(1, 1, 1, 1);
		
		c.gridx = 0;
		c.gridy = gridy;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;
		
		JLabel main_instruct_label = new JLabel("Current screeners on ");
		main_instruct_label.setFont(m_system_font);

		gridbag.setConstraints(main_instruct_label, c);
		m_tab_screeners.add(main_instruct_label);

		c.gridx = 2;
		c.gridy = gridy;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;
		screener_date_label.setFont(m_system_font);
		screener_date_label.setForeground(Color.blue);

		gridbag.setConstraints(screener_date_label, c);
		m_tab_screeners.add(screener_date_label);

		// The resource is looked up relative to this class's package and scaled to 20x20 pixels to
		// match the other buttons.
		Image img_minus_50 = new ImageIcon(getClass()
				.getResource("minus_button_small.png")).getImage()
				.getScaledInstance(20, 20, Image.SCALE_SMOOTH);
		ImageIcon minus_50_icon = new ImageIcon(img_minus_50);
		prev_day_button = new JButton(minus_50_icon);

		Image img_plus_50 = new ImageIcon(getClass()
				.getResource("plus_button_small.png")).getImage()
				.getScaledInstance(20, 20, Image.SCALE_SMOOTH);
		ImageIcon plus_50_icon = new ImageIcon(img_plus_50);
		next_day_button = new JButton(plus_50_icon);
		
		
		c.gridx = 4;
		c.gridy = gridy;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;
		gridbag.setConstraints(prev_day_button, c);
		m_tab_screeners.add(prev_day_button);
		prev_day_button.setFont(m_system_font);
		// The command string is how the shared listener type tells this button apart.
		prev_day_button.setActionCommand("prev_day_button");
		prev_day_button.addActionListener(new MyActionListener());

		c.gridx = 5;
		c.gridy = gridy;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;
		gridbag.setConstraints(next_day_button, c);
		m_tab_screeners.add(next_day_button);
		next_day_button.setFont(m_system_font);
		next_day_button.setActionCommand("next_day_button");
		next_day_button.addActionListener(new MyActionListener());
		
		Image img_refresh = new ImageIcon(getClass()
				.getResource("refresh_light.png")).getImage()
				.getScaledInstance(20, 20, Image.SCALE_SMOOTH);
		ImageIcon refresh_button_icon = new ImageIcon(img_refresh);
		refresh_screener_button = new JButton(refresh_button_icon);
		
		c.gridx = 6;
		c.gridy = gridy;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;
		gridbag.setConstraints(refresh_screener_button, c);
		m_tab_screeners.add(refresh_screener_button);
		refresh_screener_button.setActionCommand("refresh_screener_button");
		refresh_screener_button.addActionListener(new MyActionListener());
		
		// This glue has the largest weightx, so it takes the spare width and keeps the date label
		// and buttons packed to the left.
		c.fill = GridBagConstraints.BOTH;

		c.gridx = 9;
		c.gridy = gridy;
		// The constraints object is reused, so this weightx of 10 carries into every later cell
		// until the final glue resets it.
		c.weightx = 10;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.CENTER;
		Component my_glue16 = Box.createGlue();
		gridbag.setConstraints(my_glue16, c);
		m_tab_screeners.add(my_glue16);
		
		//next row
		gridy++;
		
		// Horizontal fill gives the wrapping text area the full 10-column width to wrap within.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(1, 1, 1, 1);
		
		c.gridx = 0;
		c.gridy = gridy;
		c.gridwidth = 10;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;
		
		JMultilineLabel screener_notes = new JMultilineLabel(
				"Screener results are generated after 10:30AM EST. " + 
				"If you accidentally ran the screeners too early, you will see no results. " +
				"Please do Tools - Clear Cache after 10:30 EST and re-run the screeners!");
		gridbag.setConstraints(screener_notes, c);
		m_tab_custom_screeners.add(screener_notes);
		m_tab_screeners.add(screener_notes);
		
		//next row
		gridy++;
		
		// Fill is set back to NONE so the label and combo keep their natural size.
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(1, 1, 1, 1);
		
		c.gridx = 0;
		c.gridy = gridy;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;

		JLabel market_label = new JLabel("Market filter: ");
		market_label.setFont(m_system_font);
		gridbag.setConstraints(market_label, c);
		m_tab_screeners.add(market_label);
		
		c.gridx = 2;
		c.gridy = gridy;
		c.gridwidth = 12;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;
		
		market_combo.setFont(m_system_font);
		market_combo.setActionCommand("market_combo");
		market_combo.addActionListener(new MyActionListener());
		
		gridbag.setConstraints(market_combo, c);
		m_tab_screeners.add(market_combo);
		
		//next row
		gridy++;
		
		screener_table = new JTable(screen_table_model);
		screener_table.setFont(m_system_font);
		screener_scrollPane = new JScrollPane(screener_table);
		screener_scrollPane.setPreferredSize(new Dimension(300,400));
		
		screener_table.setPreferredScrollableViewportSize(screener_table.getPreferredSize());
		
		screener_table.setFillsViewportHeight(true);
		// With the row sorter on, view rows stop matching model rows after a sort, so every lookup
		// below goes through convertRowIndexToModel.
		screener_table.setAutoCreateRowSorter(true);
		
		// The WHEN_FOCUSED map is consulted before the ancestor map that holds JTable's default
		// Enter action, so Enter opens results instead of moving the selection.
		InputMap inputMap = screener_table.getInputMap(JComponent.WHEN_FOCUSED);   
		ActionMap actionMap = screener_table.getActionMap();   

		// VK_ENTER is the code for ENTER key.    
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ViewResults");

		actionMap.put("ViewResults", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				int selected_row = screener_table.getSelectedRow();
				if (selected_row < 0) {
					JOptionPane.showMessageDialog(m_main_frame, "No screener selected!");
					return;
				}
				int row = screener_table.convertRowIndexToModel(selected_row);
				// The map is keyed by Integer model row index, so the int row is autoboxed and
				// must match a key of that type for get to find anything.
				m_current_screener = (ScreenInfo) screener_map.get(row);
				if (null != m_current_screener) {
					check_screen_results();
				}
				else {
					// The table row exists but no ScreenInfo is stored under that model index.
					JOptionPane.showMessageDialog(m_main_frame, "No screener selected!");
				}
			}
		});
		
		screener_table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent mouseEvent) {
				JTable table = (JTable) mouseEvent.getSource();
				int row = table.rowAtPoint(mouseEvent.getPoint());
				// rowAtPoint gives -1 for clicks in the empty area below the last row, which
				// fillsViewportHeight makes clickable.
				if (row < 0) {
					return;
				}

				// Only a double-click opens results; a single click just selects the row.
				if (mouseEvent.getClickCount() == 2) {
					m_current_screener = (ScreenInfo) screener_map.get(screener_table.convertRowIndexToModel(row));
					if (null != m_current_screener) {
						check_screen_results();
					} else {
						JOptionPane.showMessageDialog(m_main_frame, "No screener selected!");
					}
				}
			}
		});
		
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		
		c.gridx = 0;
		c.gridy = gridy;
		c.gridwidth = 30;
		c.gridheight = 1;

		gridbag.setConstraints(screener_scrollPane, c);
		m_tab_screeners.add(screener_scrollPane);
		
		c.fill = GridBagConstraints.BOTH;

		c.gridx = 0;
		// Row 30 sits well below the used rows, and GridBag gives empty rows no height. A weighty
		// of 100 takes the vertical slack and pushes the content to the top.
		c.gridy = 30;
		c.weightx = 1;
		c.weighty = 100;
		c.gridwidth = 20;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.CENTER;
		Component my_glue12 = Box.createGlue();
		gridbag.setConstraints(my_glue12, c);
		m_tab_screeners.add(my_glue12);
	}
	
}
