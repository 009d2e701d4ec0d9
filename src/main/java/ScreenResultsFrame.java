/*
 * Lists a stock screener's results in a sortable table and opens a chart for, or adds to the
 * portfolio, whichever row the user picks. loadFields rebuilds columns and rows from shared
 * ISCharts state in one of three layouts: a custom screener with sentiment, a custom screener
 * without it, or a regular screener whose rows come from ISCharts.results_list filtered by
 * match_market. Enter, a double-click, the popup menu and, when the checkbox is ticked, each
 * settled selection change all pass a model row index to open_result. add_to_portfolio takes the
 * same kind of index. Both map the index back to a symbol with the same rules loadFields used to
 * fill the rows, so they match the table only while that shared state is unchanged since the last
 * loadFields.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ScreenResultsFrame extends JFrame
{
	private JLabel screen_name_label = new JLabel("");
	private JLabel date_label = new JLabel("yyyy-mm-dd");
	private JButton export_button = new JButton("Export");
	/**
	 * When ticked, the selection listener opens the chart for every settled selection change.
	 */
	private JCheckBox open_chart_checkbox = new JCheckBox("Auto-update chart on selection change.");
	
	/**
	 * Holds the cells as strings; loadFields clears and refills it, columns included, on each
	 * call.
	 */
	private ISCharts.QuoteTableModel table_model = new ISCharts.QuoteTableModel();
	private JTable result_table = null;
        private JScrollPane screener_scrollPane = null;  
        
        /**
         * These are public and static, so every instance shares them, and loadFields, open_result
         * and add_to_portfolio read them afresh each time they run.
         */
        public  static boolean m_custom_mode = false;
        public  static boolean m_sentiment_mode = false;    
        /**
         * Model row index of the row a popup menu was last opened on, or -1 before the first
         * popup. The menu listener reads it, so it is set before the menu is shown.
         */
        public  static int m_current_index = -1;
        /**
         * Label font resized to ISCharts.m_system_font_size; it is set in the constructor and is
         * static like the mode flags.
         */
        public static Font m_system_font = null;
        
        
        private JMenuItem chartMenuItem = new JMenuItem("Open Chart");               
        private JMenuItem addMenuItem = new JMenuItem("Add to portfolio");                
        private JPopupMenu m_popup_menu = new JPopupMenu();

	class MyActionListener implements ActionListener {
		public MyActionListener()
		{
		}

		public void actionPerformed(ActionEvent ae) 
		{
			// A menu item's action command defaults to its text, so these strings must match the
			// item labels exactly.
			if (ae.getActionCommand().equals("Add to portfolio"))
			{	
				add_to_portfolio(m_current_index);
				JOptionPane.showMessageDialog(ScreenResultsFrame.this, "Added to portfolio!");
			}
			else if (ae.getActionCommand().equals("Open Chart"))
			{	
				open_result(m_current_index);
			}
		}
	}

	ScreenResultsFrame(String title)
	{
		super(title);
		
		m_popup_menu.add(chartMenuItem);
		m_popup_menu.add(addMenuItem);
		chartMenuItem.addActionListener(new MyActionListener());
		addMenuItem.addActionListener(new MyActionListener());
		
		Font system_font = UIManager.getFont("Label.font");
	        m_system_font = system_font.deriveFont(system_font.getStyle(), (float)ISCharts.m_system_font_size);
        	// bold_font keeps the label font's style and is two points larger; only the screener
        	// name uses it.
        	Font bold_font = system_font.deriveFont(system_font.getStyle(), (float)(ISCharts.m_system_font_size+2));
		screen_name_label.setFont(bold_font);
		
		GridBagLayout gb_layout = new GridBagLayout();
		setLayout(gb_layout);
		GridBagConstraints gb = new GridBagConstraints();

		gb.weightx = 1.0;
		gb.weighty = 1.0;
		gb.fill = GridBagConstraints.NONE;
		gb.insets = new Insets(1,1,1,1); // top,left,bottom,right
		gb.gridx = 0;
		gb.gridy = 0;
		gb.gridwidth = 10;
		gb.gridheight = 1;
		gb.anchor = GridBagConstraints.LINE_START;
		gb_layout.setConstraints(screen_name_label, gb);
		add(screen_name_label);

		gb.gridx = 0;
		gb.gridy = 1;
		gb.gridwidth = 3;
		gb.gridheight = 1;
		gb.anchor = GridBagConstraints.LINE_START;
		add(date_label, gb);

		gb.gridx = 4;
		gb.gridy = 1;
		gb.gridwidth = 3;
		gb.gridheight = 1;
		gb.anchor = GridBagConstraints.LINE_START;
		open_chart_checkbox.setFont(m_system_font);
		add(open_chart_checkbox, gb);

	        result_table = new JTable(table_model);
       		result_table.setFont(m_system_font);
        	screener_scrollPane = new JScrollPane(result_table);
      		screener_scrollPane.setPreferredSize(new Dimension(800,500));
		result_table.setPreferredScrollableViewportSize(result_table.getPreferredSize());
       	        result_table.setFillsViewportHeight(true);
		// Sorting makes view and model row order differ, so each handler below converts a view row
		// with convertRowIndexToModel before using it.
		result_table.setAutoCreateRowSorter(true);       		
       		InputMap input_map = result_table.getInputMap(JComponent.WHEN_FOCUSED);
		ActionMap action_map = result_table.getActionMap();
		// Enter is bound only while the table has focus, and the action does nothing when no row
		// is selected.
		input_map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "OpenChart");
		action_map.put("OpenChart", new AbstractAction()
      		{
			public void actionPerformed(ActionEvent ae)
			{
				if (result_table.getSelectedRow() < 0)
				{
					return;
				}
				int row = result_table.convertRowIndexToModel(result_table.getSelectedRow());          			
				open_result(row);				
                            }    
      		});	
		result_table.addMouseListener(new MouseAdapter(){
			public void mouseReleased(MouseEvent evt) {           	
				int row = result_table.rowAtPoint(evt.getPoint());
				// The row under the pointer is selected, so the popup acts on it. A release below
				// the last row clears the selection, so the check below returns.
				if (row < 0 || row >= result_table.getRowCount())
				{
					result_table.clearSelection();
				}
				else
				{
					result_table.setRowSelectionInterval(row, row);
				}
				int selected_row = result_table.getSelectedRow();
				if (selected_row < 0)
				{
					return;
				}
				// Some platforms report the popup trigger on press, so a plain right button counts too.
				if (evt.isPopupTrigger() || evt.getButton() == MouseEvent.BUTTON3)
				{
					if (evt.getComponent() instanceof JTable)
					{
						m_current_index = result_table.convertRowIndexToModel(selected_row);
						m_popup_menu.show(evt.getComponent(), evt.getX(), evt.getY());
					}
				}				
			}
			// A double-click opens the row under the pointer on the second press, not the selected
			// row. A press below the last row gives -1 and is ignored.
			public void mousePressed(MouseEvent evt) {           	
				JTable target = (JTable)evt.getSource();	
				int row = target.rowAtPoint(evt.getPoint());

				if (row < 0)
				{
					return;
				}
				if (evt.getClickCount() == 2)
				{
					int model_index = result_table.convertRowIndexToModel(row);
					open_result(model_index);
				}

			}        
        	});
		
		result_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent arg0) {
				// Skips the intermediate events of a drag or a multi-step change, so only the
				// final selection opens a chart. Nothing happens when the checkbox is clear or the
				// selection is empty.
				if (open_chart_checkbox.isSelected() && !arg0.getValueIsAdjusting() && result_table.getSelectedRow() >= 0)
				{
					open_result(result_table.convertRowIndexToModel(result_table.getSelectedRow()));
				}
			}    
		});	
        // The table sits in row 2 across ten columns; its weights are still 1.0, carried over from
        // the header rows.
        gb.fill = GridBagConstraints.BOTH;
	gb.anchor = GridBagConstraints.LINE_START;			
        gb.gridx = 0;
	gb.gridy = 2;
	gb.gridwidth = 10;
        gb.gridheight = 1;
        gb_layout.setConstraints(screener_scrollPane, gb);
        add(screener_scrollPane, gb);	
		
	// Glue in row 30 has weighty 100, so it takes most of any extra height, below the table.
	gb.fill = GridBagConstraints.BOTH;
	gb.gridx = 0;
	gb.gridy = 30;
	gb.weightx = 1;
	gb.weighty = 100;
	gb.gridwidth = 20;
	gb.gridheight = 1;
	gb.anchor = GridBagConstraints.CENTER;
	Component glue = Box.createGlue();
	gb_layout.setConstraints(glue, gb);
	add(glue);
	}

	/**
	 * In custom mode the index points straight into m_selected_custom_screener_qualifiers, and an
	 * index out of range does nothing. Otherwise the index counts only the results_list entries
	 * that pass match_market, the same ones loadFields shows.
	 */
	public void add_to_portfolio(int curr_index)
	{
		ISCharts charts = ISCharts.getInstance();
		if (m_custom_mode)
		{
			if (curr_index >= 0 && curr_index < ISCharts.m_selected_custom_screener_qualifiers.length)
			{
				String symbol = ISCharts.m_selected_custom_screener_qualifiers[curr_index].replaceAll("--", ".");
				charts.add_symbol(symbol);
			}
		}
		else
		{
			int count = 0;
			String symbol = "";
			// The loop stops at the first hit because symbol is no longer empty. For example, with
			// entries A (match), B (no match) and C (match), index 1 gives C.
			for (int i = 0; i < ISCharts.results_list.size() && symbol.length() == 0; i++)
			{
				String result_entry = ISCharts.results_list.get(i);
				String[] entry_data = result_entry.split("\\|\\|");
				String entry_symbol = entry_data[0];
				if (!charts.match_market(entry_symbol))
				{
					continue;
				}
				if (count == curr_index)
				{
					symbol = entry_symbol;
				}
				count++;
			}
			// add_symbol receives the dotted form, with "--" changed to ".".
			symbol = symbol.replaceAll("--", ".");
			charts.add_symbol(symbol);
		}			
	}
	/**
	 * Resolves the index to a symbol in the same way as add_to_portfolio, then shows that symbol's
	 * chart.
	 */
	public void open_result(int curr_index)
	{
		ISCharts charts = ISCharts.getInstance();
		if (m_custom_mode)
		{
			if (curr_index >= 0 && curr_index < ISCharts.m_selected_custom_screener_qualifiers.length)
			{
				String symbol = ISCharts.m_selected_custom_screener_qualifiers[curr_index].replaceAll("--", ".");
				ISCharts.StockInfo stock_info = charts.get_stock_info(symbol);
				if (stock_info == null)
				{
					stock_info = charts.add_new_info(symbol, "");
					charts.update_quote_table();
				}
				charts.refresh_chart(stock_info);	
			}
		}
		else
		{
			int count = 0;
			String symbol = "";
			for (int i = 0; i < ISCharts.results_list.size() && symbol.length() == 0; i++)
			{
				String result_entry = ISCharts.results_list.get(i);
				String[] entry_data = result_entry.split("\\|\\|");
				String entry_symbol = entry_data[0];
				if (!charts.match_market(entry_symbol))
				{
					continue;
				}
				if (count == curr_index)
				{
					symbol = entry_symbol;
				}
				count++;
			}
			// A screener with its own charts gets the raw symbol, still containing "--". Any other
			// screener's symbol is converted to dotted form and shown as a realtime chart; missing
			// stock info is created first and the quote table is updated.
			if (charts.screen_has_charts(ISCharts.m_current_screener.m_title_id) )
			{
				charts.open_screen_chart(symbol);				
			}
			else
			{
				symbol = symbol.replaceAll("--", ".");
				ISCharts.StockInfo stock_info = charts.get_stock_info(symbol);
				if (stock_info == null)
				{
					stock_info = charts.add_new_info(symbol, "");
					charts.update_quote_table();
				}
				charts.refresh_chart(stock_info);
			}
		}					
	}
	public void loadFields()
	{
		// Clearing the columns as well as the rows lets each mode set up its own headers.
		table_model.setRowCount(0);
		table_model.setColumnCount(0);
		ISCharts charts = ISCharts.getInstance();
	
		if (m_custom_mode)
		{
			screen_name_label.setText(ISCharts.m_selected_custom_screener_title);
		
			String date_str = charts.get_custom_date_str();
			date_label.setText(date_str);

			if (m_sentiment_mode)
			{
				String[] result_headers = {"Symbols", "Closing price", "Sentiment", "Z-score", "Flow", "Sent-5MA"};
				table_model.addColumn(result_headers[0]);
				table_model.addColumn(result_headers[1]);
				table_model.addColumn(result_headers[2]);
				table_model.addColumn(result_headers[3]);
				table_model.addColumn(result_headers[4]);
				table_model.addColumn(result_headers[5]);		

				for (int i = 0; i < ISCharts.m_selected_custom_screener_qualifiers.length; i++)
				{
					String symbol_entry = ISCharts.m_selected_custom_screener_qualifiers[i];
					String symbol = symbol_entry.replaceAll("--", ".").toUpperCase();
					String test_symbol = symbol.toUpperCase();
					// The data cache is keyed by the raw entry, but the sentiment map is keyed by
					// the upper-case dotted symbol. A missing entry in either map leaves its
					// values at zero.
					ISCharts.DataCache data_cache = (ISCharts.DataCache)ISCharts.data_cache_map.get(symbol_entry);
					ISCharts.NewsSentimentInfo sent_info = (ISCharts.NewsSentimentInfo)ISCharts.sentiment_map.get(test_symbol);
					double closing = 0.0, sentiment = 0, zscore = 0.0, sent_ma_5 = 0.0;
					int flow = 0;
					if (data_cache != null && data_cache.m_data != null)
					{
						closing = data_cache.m_data[1];
					}
					if (sent_info != null)
					{
						sentiment = sent_info.m_sentiment;
						zscore = sent_info.m_zscore;
						flow = sent_info.m_flow;
						sent_ma_5 = sent_info.m_sent_ma5;	
					}
					String [] result_data = {symbol, "" + closing, "" + sentiment, "" + zscore, "" + flow, "" + sent_ma_5};
					table_model.addRow(result_data);
				}
			}
			else
			{
				String[] result_headers = {"Symbols", "Closing price", "20 day avg. volume", "EMA (100)"};
				table_model.addColumn(result_headers[0]);
				table_model.addColumn(result_headers[1]);
				table_model.addColumn(result_headers[2]);
				table_model.addColumn(result_headers[3]);

				for (int i = 0; i < ISCharts.m_selected_custom_screener_qualifiers.length; i++)
				{
					String symbol_entry = ISCharts.m_selected_custom_screener_qualifiers[i];
					String symbol = symbol_entry.replaceAll("--", ".").toUpperCase();
					ISCharts.DataCache data_cache = (ISCharts.DataCache)ISCharts.data_cache_map.get(symbol_entry);
					double closing = 0.0, otc_mult_inc = 0.0, ema12 = 0.0;
					// A cached symbol fills its row from m_data positions 1, 20 and 28. A symbol
					// with no cache or no data shows N/A in all three value columns.
					if (data_cache != null && data_cache.m_data != null)
					{
						closing = data_cache.m_data[1];
						otc_mult_inc = data_cache.m_data[20];
						ema12 = data_cache.m_data[28];
						String [] result_data = {symbol, "" + closing,  "" + otc_mult_inc, "" + ema12};
						table_model.addRow(result_data);					
					}
					else
					{
						String [] result_data = {symbol, "N/A", "N/A", "N/A"};
						table_model.addRow(result_data);					
					}
				}
			}

		}
		else
		{
			screen_name_label.setText(ISCharts.m_current_screener.m_title);

			// The date label is the data file's name up to its first dot, e.g. "results.csv" gives
			// "results". If the file does not exist, the label keeps its previous text.
			File screener_data_file = new File(ISCharts.m_current_screen_data_path);
			String screen_date_str = "";
			if (screener_data_file.exists())
			{
                           screen_date_str = screener_data_file.getName();
                           String[] screen_date_entries = screen_date_str.split("\\.");
                           screen_date_str = screen_date_entries[0];
                           date_label.setText(screen_date_str);
                        }

			// Headers and result entries are split on the literal "||" separator. An entry's first
			// field is its symbol, which is shown in dotted form.
			String[] result_headers = ISCharts.m_current_screener.m_header.split("\\|\\|");
	
			for (int i = 0; i < result_headers.length; i++)	
			{
				table_model.addColumn(result_headers[i]);
			}
			for (int i = 0; i < ISCharts.results_list.size(); i++)
			{
				String result_entry = ISCharts.results_list.get(i);
				String[] entry_data = result_entry.split("\\|\\|");
				String symbol = entry_data[0];
				// Entries that fail match_market are skipped here, which is why open_result and
				// add_to_portfolio count only the matching entries.
				if (!charts.match_market(symbol))
				{
					continue;
				}
				entry_data[0] = symbol.replaceAll("--", ".");
				table_model.addRow(entry_data);
			}
			
		}
		table_model.fireTableDataChanged();


	}

	public void setVisible(boolean vis)
	{
		if (vis)
		{
			// An empty name label means loadFields has not filled it yet, so the default bounds
			// are set only then. pack below resizes the frame to its preferred size and keeps only
			// the location.
			if (screen_name_label.getText().length() == 0)
			{			
				this.setBounds(140,55,1000,690);
			}
		}
		// Runs on hide as well as show, so every setVisible call rebuilds the table from the
		// current shared state. It runs before pack, so pack sizes the frame to the new content.
		loadFields();
		setIconImage(new ImageIcon(getClass().getResource(ISCharts.m_icon_name)).getImage());

		pack();
		super.setVisible(vis);
	}

}
