import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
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
import javax.swing.table.DefaultTableCellRenderer;

public class ISCharts {

	public static Font   m_system_font           = null;
	
	public static ArrayList<StockInfo>   stock_info_list = new ArrayList<StockInfo>();
	/**
	 * Starts at -1 until a row is picked; rows set it to a model index into stock_info_list.
	 */
	public static int   m_current_index   = -1;
	
	

	class QuoteTableRenderer extends DefaultTableCellRenderer 
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
		{
			if( value == null )
				return this;
						
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// The table has a row sorter, so the view row is mapped to the model row before
			// indexing stock_info_list; this assumes the model's rows follow the list's order.
			int model_row = quote_table.convertRowIndexToModel( row );
			
			// A negative change shows red; zero or a rise shows dark green.
			if(stock_info_list.get(model_row).m_change < 0)
			    setForeground(Color.red);
			else
				setForeground(fDarkGreen);
			
			return this;
			
		}
		
		private Color fDarkGreen = Color.green.darker();
	}
			
	private JPopupMenu  m_popup_menu       =  new JPopupMenu();	
	public static JPanel        m_tab_portfolio   =  new JPanel();
	private JTextField  symbol_field      =  new JTextField(16);
	private JButton     go_button         =  new JButton("Go");
	private JButton     tradier_button    =  new JButton("Tradier");
	private JButton     symbol_search_button = new JButton("Symbol Search");
	private JButton     refresh_button    =  null;
	public static JTable quote_table         =  null;
	public static QuoteTableModel2  quote_table_model =  new QuoteTableModel2();
	private JScrollPane quote_scrollPane   =  null;

	/**
	 * A read-only text area that looks like a label but wraps long text at word boundaries.
	 */
	public class JMultilineLabel extends JTextArea
	{
		private static final long serialVersionUID = 1L;

		public JMultilineLabel( String text )
		{
		    super( text );
		    setEditable( false );
		    setBackground( default_window_background_color );
		    setCursor( null );
		    setOpaque( true );
		    // Not focusable, so Tab skips over it.
		    setFocusable( false );
		    setFont( UIManager.getFont( "Label.font" ) );
		    setWrapStyleWord( true );
		    setLineWrap( true );
		}
	}
		
	private void init_portfolio_tab()
	{
		GridBagLayout gridbag = new GridBagLayout();
		m_tab_portfolio.setLayout( gridbag );
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1.0;
		c.weighty = 1.d;
		
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(1,1,1,1);
						
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 10;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;
		
		JLabel lbl = new JLabel( "To add a stock, please enter stock symbol or name below.");
		lbl.setFont( m_system_font );
		gridbag.setConstraints( lbl, c );
		m_tab_portfolio.add( lbl );

		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.LINE_START;
				
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 10;
		c.gridheight = 1;
		JMultilineLabel multiline_lbl = new JMultilineLabel( "Index tickers start with ^\nFor non-US stocks, NSE stocks end with .NS eg. 3MINDIA.NS. Crypto currency symbols eg. BTCUSD");
		gridbag.setConstraints( multiline_lbl, c );
		m_tab_portfolio.add( multiline_lbl );
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.LINE_END;
		c.insets = new Insets(1,1,1,1); 
		
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 2;
		c.gridheight = 1;
		symbol_field.setFont( m_system_font );
		// GridBagLayout falls back to minimum size when space is short, and this keeps the field
		// from shrinking to a sliver.
		symbol_field.setMinimumSize(symbol_field.getPreferredSize());
		symbol_field.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				// Selecting the text on focus lets a new symbol replace the previous one as it is
				// typed.
				symbol_field.selectAll();
			}

			public void focusLost(FocusEvent e) {				
			}} );
		symbol_field.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {
				// Enter in the symbol field does the same as the Go button.
				if( e.getKeyCode() == KeyEvent.VK_ENTER )
					process_go_button();
			}

			@Override
			public void keyReleased(KeyEvent e) {
				
			}

			@Override
			public void keyTyped(KeyEvent e) {
				
			}} );
		
		gridbag.setConstraints( symbol_field, c );
		m_tab_portfolio.add( symbol_field );
		
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
				
		c.gridx = 2;
		c.gridy = 3;
		c.gridwidth = 1;
		c.gridheight = 1;
		go_button.setFont( m_system_font );
		gridbag.setConstraints(go_button, c);
		m_tab_portfolio.add(go_button);
		go_button.setActionCommand("go_button");
		go_button.addActionListener(new MyActionListener());
		
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
				
		c.gridx = 3;
		c.gridy = 3;
		c.gridwidth = 1;
		c.gridheight = 1;
		symbol_search_button.setFont( m_system_font );
		gridbag.setConstraints(symbol_search_button, c);
		m_tab_portfolio.add(symbol_search_button);
		symbol_search_button.setActionCommand("symbol_search");
		symbol_search_button.addActionListener(new MyActionListener());
		
				
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		
		c.gridx = 0;
		c.gridy = 4;
		c.gridwidth = 2;
		c.gridheight = 1;
		JLabel label = new JLabel( "(Double click on the table row below to open chart)");
		label.setFont( m_system_font );
		gridbag.setConstraints(label, c);
		m_tab_portfolio.add(label);
		
		
		Image refresh_button_img = new ImageIcon(this.getClass().getResource("refresh_light.png")).getImage();
		// The icon is scaled to 20 by 20 so the refresh button stays about the height of the text
		// buttons beside it.
		Image resized_refresh = refresh_button_img.getScaledInstance(20, 20,  java.awt.Image.SCALE_SMOOTH);
		ImageIcon refresh_icon = new ImageIcon(resized_refresh);
		refresh_button = new JButton(refresh_icon);
		
		c.anchor = GridBagConstraints.LINE_START;
		
		c.gridx = 2;
		c.gridy = 4;
		c.gridwidth = 1;
		c.gridheight = 1;		
		refresh_button.setFont( m_system_font );
		gridbag.setConstraints(refresh_button, c);
		m_tab_portfolio.add(refresh_button);
		refresh_button.setActionCommand("refresh_button");
		refresh_button.addActionListener(new MyActionListener());
		
		c.anchor = GridBagConstraints.LINE_START;
		
		c.gridx = 3;
		c.gridy = 4;
		c.gridwidth = 2;
		c.gridheight = 1;				
		tradier_button.setFont( m_system_font );
		gridbag.setConstraints(tradier_button, c);
		m_tab_portfolio.add(tradier_button);
		tradier_button.setActionCommand("tradier_button");
		tradier_button.addActionListener(new MyActionListener());
		
		// Called only after the button has been created and added.
		update_tradier_button_color();
		
		quote_table = new JTable( quote_table_model );
		quote_table.setFont( m_system_font );

		quote_scrollPane = new JScrollPane( quote_table );
		quote_scrollPane.setPreferredSize( new Dimension(300,400) );

		quote_table.setPreferredScrollableViewportSize(quote_table.getPreferredSize());

		// The table stretches over the empty viewport, so clicks below the rows still reach this
		// table's mouse listener.
		quote_table.setFillsViewportHeight(true);
		quote_table.setAutoCreateRowSorter(true);
		
		// The custom renderers are installed only if the list already holds stocks when this tab
		// is built.
		if( ISCharts.stock_info_list.size() > 0 )
		{
			QuoteTableRenderer  renderer =  new QuoteTableRenderer();
			quote_table.getColumnModel().getColumn( 2 ).setCellRenderer( renderer );
			quote_table.getColumnModel().getColumn( 3 ).setCellRenderer( renderer );
								
			QuoteTableScanRenderer  scan_renderer =  new QuoteTableScanRenderer();
			quote_table.getColumnModel().getColumn( 0 ).setCellRenderer( scan_renderer );
		}
		
		//add keyboard event
        InputMap input = quote_table.getInputMap(JComponent.WHEN_FOCUSED);
        ActionMap actionMap = quote_table.getActionMap();
				
        // Delete removes every selected row at once, then the table is rebuilt.
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "DeleteRow");        
        actionMap.put("DeleteRow", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int[]  selected_rows = quote_table.getSelectedRows();				
				delete_rows( selected_rows );
				update_quote_table();
			}
		});
		
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "OpenChart");        
        actionMap.put("OpenChart", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// m_current_index stores a model index, not a view index, so it keeps pointing at
				// the same stock after the table is re-sorted.
				m_current_index = quote_table.convertRowIndexToModel( quote_table.getSelectedRow() );
				refresh_chart();
			}
		});

		quote_table.addMouseListener(new MouseAdapter() {
			
			public void mouseReleased(MouseEvent e) {
				
				// Right-clicking first selects the row under the pointer, so the popup acts on
				// that row and not an older selection.
				int row = quote_table.rowAtPoint( e.getPoint() );
				if(row >= 0 && row < quote_table.getRowCount() ) {
					quote_table.setRowSelectionInterval(row, row);
				} else {
					quote_table.clearSelection();
				}
				
				int rowindex = quote_table.getSelectedRow();
				if (rowindex < 0)
					return;
				
				// Some platforms report the popup trigger on press and others on release, so a
				// plain right button is also accepted here.
				if( e.isPopupTrigger() || (e.getButton() == MouseEvent.BUTTON3) ) {					
			        if ( e.getComponent() instanceof JTable ) {
			        	m_current_index = quote_table.convertRowIndexToModel( rowindex );
			        	m_popup_menu.show(e.getComponent(), e.getX(), e.getY());   
			        }
				}
			}

			@Override
		    public void mousePressed(MouseEvent e) {
				JTable table =(JTable) e.getSource();
		        Point p = e.getPoint();
		        int row = table.rowAtPoint( p );
		        if (row < 0)
		        	return;
		        
		        if (e.getClickCount() == 2) {
		        	m_current_index = quote_table.convertRowIndexToModel( row );
		            refresh_chart();
		        }

		    }
		 });
		
		
		// The quote table is the only cell that fills in both directions, so it takes up the spare
		// room in the tab.
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		
		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 10;
		c.gridheight = 1;
		gridbag.setConstraints(quote_scrollPane, c);
		m_tab_portfolio.add( quote_scrollPane );

		
	}

}
