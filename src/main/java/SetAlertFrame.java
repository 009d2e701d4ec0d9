/*
 * Builds a Swing window for setting price alerts on one stock and, in some app modes, for adding
 * or removing that stock from an intraday scan list. A caller passes a stock record to
 * setVisible(boolean, StockInfo), which stores it in the static m_stock_info through loadFields,
 * fills the header labels and presets the scan combos from ISCharts.scan_map. Pressing Set makes
 * MyActionListener parse both price fields. Only if they parse does saveFieldValues write the
 * prices into that same stock record and update scan_map, after which the window hides. Cancel
 * only hides the window.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class SetAlertFrame extends JFrame
{
  /**
   * Handles both buttons by their action command strings, which must match the values set in the
   * constructor. Each button gets its own instance, but the listener holds no state and works on
   * the enclosing frame's fields.
   */
  class MyActionListener implements ActionListener
  {
    public MyActionListener()
    {
    }

    public void actionPerformed(ActionEvent e)
    {
      if (e.getActionCommand().equals("set_button") ) {
		  // valid_flag ends true only when every non-empty field parses. An empty high field sets
		  // it true, a high field that fails leaves it false, and a low field that fails forces it
		  // false. For example, high "12.5" with low "" is accepted as high 12.5 and low 0, while
		  // high "abc" is rejected.
		  boolean valid_flag = false;
		  // Reset before parsing so that an empty field stores 0 rather than a value left over
		  // from an earlier Set.
		  high_price = 0;
		  low_price = 0;
		  String high_price_str = m_high_price_field.getText().trim();
		  String low_price_str = m_low_price_field.getText().trim();
		  if (high_price_str.length()>0) {
			  try {
				  high_price = Double.parseDouble(high_price_str);
				  valid_flag = true;
			  } catch (Exception exp) {
			  }
		  } else {
			  valid_flag = true;
		  }
		  if (low_price_str.length()>0) {
			  try {
				  low_price = Double.parseDouble(low_price_str);
			  } catch (Exception exp) {
				  valid_flag = false;
			  }
		  }
		  if (valid_flag) {
			  // Prices are written only after validation succeeds, so a rejected entry leaves the
			  // stock record and scan map unchanged and keeps the window open for correction.
			  saveFieldValues();
              // JOptionPane renders text that starts with <html> as HTML, which gives the colored
              // bold message.
              JOptionPane.showMessageDialog(m_set_button.getParent(),
                   "<html><font color=green><b>Alert set!</b></font>" );
			  // Calls the inherited one-argument setVisible, so hiding does not reload the fields
			  // or the scan state.
			  setVisible(false);
		  } else {
              JOptionPane.showMessageDialog(m_set_button.getParent(),
                   "<html><font color=red><b>Invalid prices entered!</b></font>" );
		  }
	  } else if (e.getActionCommand().equals("cancel_button") ) {
			  setVisible(false);
	  } 
    }
  }

  /**
   * Read-only, unfocusable JTextArea styled to look like a label but wrap long text at word
   * boundaries; it holds the scan explanation paragraph.
   */
  public class JMultilineLabel extends JTextArea 
  { 
    private static final long serialVersionUID = 1L;

	public JMultilineLabel(String text) 
    { 
        super(text); 
        setEditable(false); 
        setBackground(ISCharts.default_window_background_color); 
        // A null cursor makes the area use its parent's cursor instead of the text I-beam.
        setCursor(null); 
        setOpaque(true); 
        setFocusable(false); 
        setFont(UIManager.getFont("Label.font")); 
        setWrapStyleWord(true); 
        setLineWrap(true); 
    } 
  }

  private JTextField m_high_price_field = new JTextField(16);
  private JTextField m_low_price_field = new JTextField(16);
  /**
   * Parsed alert prices, held between validation in the listener and saveFieldValues; 0 means the
   * field was left empty.
   */
  private double high_price = 0;
  double low_price = 0;

  /**
   * Each combo's selected index, not its text, is what gets stored in scan info, so reordering
   * these arrays changes the meaning of saved entries. Criteria index 0, "None", means remove the
   * stock from the scan list.
   */
  String scan_duration_strs[] = {"1min Bar", "5min Bar", "10min Bar", "15min bar", 
		                                  "30min Bar", "1hour Bar" };
  String scan_criteria_strs[] = {"None", "Buy Reversal Complete", "Sell Reversal Complete", 
		                                   "Buy Exhaustion Complete", "Sell Exhaustion Complete"  };
  private JComboBox scan_criteria_combo = new JComboBox(scan_criteria_strs);
  private JComboBox scan_duration_combo = new JComboBox(scan_duration_strs);

  private JLabel m_symbol_label = new JLabel("Symbol"); 
  private JLabel m_company_name_label = new JLabel("Company name"); 
  private JLabel m_last_trade_label = new JLabel("last trade price"); 
  private JLabel m_criteria_label = new JLabel("Criteria: "); 
  private JLabel m_duration_label = new JLabel("Duration: "); 
  private JLabel intraday_scan_title_label = new JLabel("Reversal and Exhaustion Intraday Scan"); 
  private JMultilineLabel intraday_scan_exp_label = new JMultilineLabel("You can add up to 20 stocks for TR intraday scans. "
                 + "Please select intraday tick duration and TR criteria for scans. "
                 + "If the select criteria is reached within the last 6 bars / ticks, background "
                 + "shading will change to red or green in the symbol row in portfolio view. "
                 + "Select \"None\" if you want to remove this stock from scan list.\n"
                 + "\nTo start intraday scan, simply type \"intraday scan!\" in portfolio symbols text box"
                 + " then press \"Go\""); 

  private JButton m_set_button = new JButton("Set");
  private JButton m_cancel_button= new JButton("Cancel");

  /**
   * Static, so every SetAlertFrame shares it. loadFields sets it, and saveFieldValues writes the
   * alert prices back into this same object.
   */
  public static ISCharts.StockInfo m_stock_info = null;

  /**
   * Lays the components out on one GridBagLayout grid: header labels on row 0, the two price rows
   * on rows 2 and 3, a 20x20 spacer on row 4, the scan section on rows 5 to 8 and the buttons on
   * row 10.
   */
  SetAlertFrame(String title)
  {
    super(title);
    GridBagLayout gridBag = new GridBagLayout();
    setLayout(gridBag);
    // One constraints object is reused for every component. setConstraints stores a copy, so any
    // field a block does not reset carries over; for example, the insets set for the high price
    // field also apply to every later component.
    GridBagConstraints labelConstraints = new GridBagConstraints();

    labelConstraints.fill = GridBagConstraints.NONE;
    labelConstraints.gridx = 0;
    labelConstraints.gridy = 0;
    labelConstraints.gridwidth = 1;
    labelConstraints.anchor  = GridBagConstraints.FIRST_LINE_START;
    m_symbol_label.setHorizontalAlignment(SwingConstants.LEFT);
    gridBag.setConstraints(m_symbol_label,labelConstraints);
    add(m_symbol_label);

    labelConstraints.fill = GridBagConstraints.NONE;
    labelConstraints.gridx = 2;
    labelConstraints.gridy = 0;
    labelConstraints.gridwidth = 5;
    labelConstraints.anchor  = GridBagConstraints.LINE_START;
    m_company_name_label.setHorizontalAlignment(SwingConstants.LEFT);
    gridBag.setConstraints(m_company_name_label,labelConstraints);
    add(m_company_name_label);

    labelConstraints.fill = GridBagConstraints.NONE;
    labelConstraints.gridx = 8;
    labelConstraints.gridy = 0;
    labelConstraints.gridwidth = 2;
    labelConstraints.anchor  = GridBagConstraints.LINE_START;
    m_last_trade_label.setHorizontalAlignment(SwingConstants.LEFT);
    gridBag.setConstraints(m_last_trade_label,labelConstraints);
    add(m_last_trade_label);

    labelConstraints.fill = GridBagConstraints.NONE;
    labelConstraints.gridx = 0;
    labelConstraints.gridy = 2;
    labelConstraints.gridwidth = 3;
    labelConstraints.anchor  = GridBagConstraints.FIRST_LINE_START;
    JLabel high_price_label = new JLabel("Alert if price > (greater than): ");
    high_price_label.setHorizontalAlignment(SwingConstants.LEFT);
    gridBag.setConstraints(high_price_label,labelConstraints);
    add(high_price_label);

    labelConstraints.fill = GridBagConstraints.NONE;
    labelConstraints.gridx = 3;
    labelConstraints.gridy = 2;
    labelConstraints.gridwidth = 2;
    labelConstraints.anchor  = GridBagConstraints.FIRST_LINE_START;
    labelConstraints.insets  = new Insets(1,1,0,0);
    gridBag.setConstraints(m_high_price_field,labelConstraints);
    add(m_high_price_field);

    labelConstraints.fill = GridBagConstraints.NONE;
    labelConstraints.gridx = 0;
    labelConstraints.gridy = 3;
    labelConstraints.gridwidth = 3;
    labelConstraints.anchor  = GridBagConstraints.FIRST_LINE_START;
    JLabel low_price_label = new JLabel("Alert if price < (less than): ");
    low_price_label.setHorizontalAlignment(SwingConstants.LEFT);
    gridBag.setConstraints(low_price_label,labelConstraints);
    add(low_price_label);

    labelConstraints.fill = GridBagConstraints.NONE;
    labelConstraints.gridx = 3;
    labelConstraints.gridy = 3;
    labelConstraints.gridwidth = 2;
    labelConstraints.anchor  = GridBagConstraints.FIRST_LINE_START;
    labelConstraints.insets  = new Insets(1,1,0,0);
    gridBag.setConstraints(m_low_price_field,labelConstraints);
    add(m_low_price_field);

    labelConstraints.fill = GridBagConstraints.NONE;
    labelConstraints.gridx = 1;
    labelConstraints.gridy = 4;
    labelConstraints.gridwidth = 1;
    // Rigid spacer that opens a gap between the price rows and the scan section.
    Component space = Box.createRigidArea(new Dimension(20, 20));
    gridBag.setConstraints(space,labelConstraints);
    add(space);

    labelConstraints.fill = GridBagConstraints.NONE;
    labelConstraints.gridx = 0;
    labelConstraints.gridy = 5;
    labelConstraints.gridwidth = 10;
    labelConstraints.anchor  = GridBagConstraints.FIRST_LINE_START;
    intraday_scan_title_label.setHorizontalAlignment(SwingConstants.CENTER);
    gridBag.setConstraints(intraday_scan_title_label,labelConstraints);
    add(intraday_scan_title_label);

    labelConstraints.fill = GridBagConstraints.HORIZONTAL;
    labelConstraints.gridx = 0;
    labelConstraints.gridy = 6;
    labelConstraints.gridwidth = 10;
    labelConstraints.anchor  = GridBagConstraints.FIRST_LINE_START;
    gridBag.setConstraints(intraday_scan_exp_label,labelConstraints);
    add(intraday_scan_exp_label);

    labelConstraints.fill = GridBagConstraints.NONE;
    labelConstraints.gridx = 0;
    labelConstraints.gridy = 7;
    labelConstraints.gridwidth = 2;
    labelConstraints.anchor  = GridBagConstraints.FIRST_LINE_START;
    m_criteria_label.setHorizontalAlignment(SwingConstants.LEFT);
    gridBag.setConstraints(m_criteria_label,labelConstraints);
    add(m_criteria_label);

    labelConstraints.fill = GridBagConstraints.NONE;
    labelConstraints.gridx = 0;
    labelConstraints.gridy = 8;
    labelConstraints.gridwidth = 2;
    labelConstraints.anchor  = GridBagConstraints.FIRST_LINE_START;
    m_duration_label.setHorizontalAlignment(SwingConstants.LEFT);
    gridBag.setConstraints(m_duration_label,labelConstraints);
    add(m_duration_label);

    labelConstraints.fill = GridBagConstraints.NONE;
    labelConstraints.gridx = 2;
    labelConstraints.gridy = 7;
    labelConstraints.gridwidth = 5;
    labelConstraints.anchor  = GridBagConstraints.FIRST_LINE_START;
    gridBag.setConstraints(scan_criteria_combo,labelConstraints);
    add(scan_criteria_combo);

    labelConstraints.fill = GridBagConstraints.NONE;
    labelConstraints.gridx = 2;
    labelConstraints.gridy = 8;
    labelConstraints.gridwidth = 5;
    labelConstraints.anchor  = GridBagConstraints.FIRST_LINE_START;
    gridBag.setConstraints(scan_duration_combo,labelConstraints);
    add(scan_duration_combo);

    labelConstraints.fill = GridBagConstraints.HORIZONTAL;
    labelConstraints.gridx = 0;
    labelConstraints.gridy = 10;
    labelConstraints.gridwidth = 4;
    labelConstraints.anchor = GridBagConstraints.CENTER;
    m_cancel_button.setActionCommand("cancel_button");
    m_cancel_button.addActionListener(new MyActionListener());
    gridBag.setConstraints(m_cancel_button,labelConstraints);
    add(m_cancel_button);

    labelConstraints.fill = GridBagConstraints.HORIZONTAL;
    labelConstraints.gridx = 4;
    labelConstraints.gridy = 10;
    labelConstraints.gridwidth = 5;
    labelConstraints.anchor = GridBagConstraints.CENTER;
    m_set_button.setActionCommand("set_button");
    m_set_button.addActionListener(new MyActionListener());
    gridBag.setConstraints(m_set_button,labelConstraints);
    add(m_set_button);

    // Sizes the frame to its components' preferred sizes before it is first shown.
    pack();
  }

  /**
   * Use this instead of plain setVisible(true) to show the frame, because it loads the stock
   * record that saveFieldValues later writes into. A null record skips field loading and places
   * the window at 50,50.
   */
  public void setVisible(boolean b, ISCharts.StockInfo stock_info) {
    //set ourself on the screen
    loadFields(stock_info);
	  
    if (stock_info == null ) {
      setBounds(50,50,640,590);
    }
    setIconImage((new ImageIcon(getClass().getResource(ISCharts.m_icon_name))).getImage());
    // Re-fits the frame after loadFields has changed label text and possibly hidden the scan
    // section.
    pack();
    super.setVisible(b);
  }

  /**
   * Copies the parsed prices into the shared stock record. Then, only when m_app_id is 1 and
   * feature flag 32 is active, it syncs the scan map: a criteria index above 0 adds a new entry or
   * overwrites duration and criteria on an existing one, and index 0 removes any entry for the
   * symbol.
   */
  protected void saveFieldValues() {
	  ISCharts chart_instance = ISCharts.getInstance();

	  if (m_stock_info != null) {
          m_stock_info.m_alert_high_price = high_price;
          m_stock_info.m_alert_low_price = low_price;
	  }

	  if (ISCharts.m_app_id == 1) {
		  if (ISCharts.test_activated_flag(32) ) {
			  ISCharts.ScanInfo scan_info = (ISCharts.ScanInfo) ISCharts.scan_map.get(m_stock_info.m_symbol);
			  // The duration index maps into scan_duration_strs; for example, 1 is "5min Bar".
			  int tick_duration = scan_duration_combo.getSelectedIndex();
			  int criteria = scan_criteria_combo.getSelectedIndex();
			  if (criteria > 0) { // add to scan
				  if (scan_info == null) {
					  // New entries go through the chart instance's add_scan_info rather than
					  // straight into scan_map.
					  chart_instance.add_scan_info(m_stock_info.m_symbol, tick_duration, criteria);
				  } else {
					  scan_info.m_tick_duration = tick_duration;
					  scan_info.m_criteria = criteria;
				  }
			  } else {  // remove from scan_info
				  if (scan_info != null) {
					  ISCharts.scan_map.remove(m_stock_info.m_symbol);
				  }
			  }
		  }
	  }
  }

  /**
   * Loads the header labels and scan controls from a stock record. A null record returns at once,
   * leaving whatever the labels showed before.
   */
  public void loadFields(ISCharts.StockInfo stock_info) {
	  ISCharts chart_instance = ISCharts.getInstance();
	  SetAlertFrame.m_stock_info = stock_info;
	  if (m_stock_info == null) {
		  return;
	  }
      m_symbol_label.setText(m_stock_info.m_symbol);
      m_company_name_label.setText(m_stock_info.m_company_name);
      // The last trade price is formatted through ISCharts.format_number with arguments 5 and
      // false.
      m_last_trade_label.setText(chart_instance.format_number(m_stock_info.m_last_trade_price, 5,false) );
      // The background shows the day's change: zero or above uses the up color, and below zero
      // uses the down color. setOpaque is needed because a JLabel otherwise paints no background.
      if (m_stock_info.m_change >=0) {
          m_last_trade_label.setBackground(ChartFrame.dark_scientific_up_volume_color );
      } else {
          m_last_trade_label.setBackground(ChartFrame.paper_white_down_volume_color );
      }
      m_last_trade_label.setOpaque(true);

      // App id 2 hides the whole scan section. Any other id shows it, disabled with a subscription
      // message when flag 32 is not active, or preset from the stock's scan entry when it is.
      if (ISCharts.m_app_id != 2) {
    	  if (!ISCharts.test_activated_flag(32))  {
        	  // not activated
    		  scan_criteria_combo.setEnabled(false);
    		  scan_duration_combo.setEnabled(false);
    	      intraday_scan_exp_label.setText("You have to subscribed to TR/TD package to use this feature!");
    	  } else {
        	  // activated
    		  ISCharts.ScanInfo scan_info = (ISCharts.ScanInfo)ISCharts.scan_map.get(m_stock_info.m_symbol);
    		  if (scan_info != null) {
    			  // Stored indices are applied directly, so they must lie within each combo's item
    			  // range or setSelectedIndex throws.
    			  scan_criteria_combo.setSelectedIndex(scan_info.m_criteria);
    			  scan_duration_combo.setSelectedIndex(scan_info.m_tick_duration);
    		  } else {
    			  // With no existing entry, the criteria defaults to "None" and the duration to
    			  // index 1, "5min Bar".
    			  scan_criteria_combo.setSelectedIndex(0);
    			  scan_duration_combo.setSelectedIndex(1);
    		  }
		  }
      } else {
    	  scan_criteria_combo.setVisible(false);
		  scan_duration_combo.setVisible(false);
		  intraday_scan_title_label.setVisible(false);
		  intraday_scan_exp_label.setVisible(false);
		  m_duration_label.setVisible(false);
		  m_criteria_label.setVisible(false);
      }
  }
}
