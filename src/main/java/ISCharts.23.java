import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class ISCharts{
	public static Font m_system_font = null;
	/**
	 * Starting background for IEX_data_button. init_settings_tab sets it before calling
	 * update_IEX_button_color.
	 */
	private static Color IEX_default_color = new Color(133, 133, 133);
	/**
	 * This is static, so one combo is shared by all instances. A Swing component can have only one
	 * parent, so it can appear on only one panel at a time.
	 */
	public static JComboBox duration_combo2 = new JComboBox(duration_combo_str_array);
	public static String[] indicator_strs = default_ISCHARTS_indicator_strs;
	public static String[] indicator_MA_strs = new String[]{"None", "SMA", "EMA"};
	public static JPanel m_tab_settings = new JPanel();
	/**
	 * Column counts are only preferred-width hints. Fields placed in HORIZONTAL cells are
	 * stretched to the cell width anyway.
	 */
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
	private JTextField auto_refresh_interval_field = new JTextField(16);

	private JCheckBox autogen_trendlines_checkbox = new JCheckBox("Auto-generate trendlines on chart open");
	private JCheckBox stable_y_axis_checkbox = new JCheckBox("Do not auto-adjust min, max prices in y-axis while scrolling");
	private JCheckBox hide_popup_text_checkbox = new JCheckBox("Hide popup/HUD text on mouse over.");
	private JCheckBox show_horiz_ruler_checkbox = new JCheckBox("Show horizontal crosshair ruler.");
	private JCheckBox show_tdst_checkbox = new JCheckBox("Show TDST lines by default.");
	private JCheckBox hide_pre_market_checkbox = new JCheckBox("Hide Pre/After market data.");
	
	/**
	 * These are static, like the two indicator parameter fields, so every ISCharts instance shares
	 * them. They stay null until init_settings_tab creates them.
	 */
	private static JComboBox indicator_combo = null;
	private static JComboBox indicator_combo2 = null;
	private JComboBox indicator_MA_combo1 = null;
	private JComboBox indicator_MA_combo2 = null;
	
	/**
	 * There are three overlay slots. overlay_params_field_array is indexed in parallel, so element
	 * i of each array belongs to the same row.
	 */
	private JComboBox[] overlay_combo_array = new JComboBox[]{new JComboBox(overlay_strs), new JComboBox(overlay_strs), new JComboBox(overlay_strs)};
	
	private JTextField[] overlay_params_field_array = new JTextField[]{new JTextField(16), new JTextField(16), new JTextField(16)};
	private static JTextField indicator_params_field = new JTextField(16);
	private static JTextField indicator_params_field2 = new JTextField(16);
	private JTextField indicator_MA_params_field1 = new JTextField(16);
	private JTextField indicator_MA_params_field2 = new JTextField(16);
	private JTextField volume_MA_field = new JTextField(16);
	private JTextField x_offset_field = new JTextField(16);
	private JComboBox theme_combo = new JComboBox(color_themes_strs);
	private JComboBox chart_type_combo = new JComboBox(new String[]{"Candlestick", "Bar", "O'Neil Bar", "Heikin-Ashi Candle", "Line Chart"});

	private JComboBox candlestick_options_combo =  new JComboBox(new String[]{"Default Coloring", "Oxymoron Coloring", "Solid Green Uptick"});
	private JMultilineLabel indicator_info_label = new JMultilineLabel("");
	private JButton apply_button = new JButton("Apply");
	private JButton reset_button = new JButton("Factory Reset");
	private JButton update_market_data_button = new JButton("Refresh Tradier Tokens");
	private JButton IEX_data_button = new JButton("Enable IEX Market Data");

    /**
     * A read-only JTextArea styled to look like a label, used for help text that must wrap over
     * several lines. It is an inner class, so it can only be created through an ISCharts instance.
     */
    public class JMultilineLabel extends JTextArea
    {
    	
		private static final long serialVersionUID = 1L;

		public JMultilineLabel(String text)
    	{
    		super(text);
    		setEditable(false);
    		setBackground(default_window_background_color);
    		// A null cursor makes the area show its parent's cursor, so the text I-beam does not
    		// appear over what should look like a plain label.
    		setCursor(null);
    		setOpaque(true);
    		// Keyboard focus traversal skips these areas, so tabbing moves straight between the
    		// real input controls.
    		setFocusable(false);
    		// The look-and-feel label font makes this text match ordinary JLabel text instead of
    		// the text-area font.
    		setFont(UIManager.getFont("Label.font"));
    		// Word wrapping lets the text follow the width of its grid cell. The cells holding
    		// these areas use HORIZONTAL fill, so the panel sets the width and the height grows
    		// with the number of wrapped lines.
    		setWrapStyleWord(true);
    		setLineWrap(true);
    	}
    	
    }
    
	private void init_settings_tab(){
		// setup layout
		GridBagLayout layout = new GridBagLayout();
		// m_tab_settings is static and shared by all instances. Each call of this method adds
		// another scroll pane and button row to it at the same grid cells, so it has to run only
		// once for that panel.
		ISCharts.m_tab_settings.setLayout(layout);
		GridBagConstraints c = new GridBagConstraints();
		// c places the two parts of the tab, the scroll pane and the button row. cc is used for
		// every component inside the settings panel and is then reused for the buttons.
		GridBagConstraints cc = new GridBagConstraints();
		
		// setup settings panel
		JPanel settings_panel = new JPanel();
		// The scroll pane takes its scroll range from this fixed preferred size, not from the
		// height the GridBagLayout works out for the rows. Rows added later must still fit inside
		// 1850 pixels, or they cannot be scrolled into view. Any height left over is shared out by
		// the row weights and mostly ends up in the glue at the bottom.
		settings_panel.setPreferredSize(new Dimension(300, 1850));
		JScrollPane settings_scroll_pane = new JScrollPane(settings_panel);
		settings_scroll_pane.setViewportView(settings_panel);
		// This is only a starting size. The cell has weight 1 in both directions and BOTH fill, so
		// the scroll pane grows with the tab and scrolls the taller panel inside it.
		settings_scroll_pane.setPreferredSize(new Dimension(300, 400));
		
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0,0,0,0);
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		ISCharts.m_tab_settings.add(settings_scroll_pane, c);
		

		// layout settings panel
		JPanel settings_frame = settings_panel;
		settings_panel.setLayout(new GridBagLayout());
		
		JLabel overlays_label = new JLabel("Indicator and Overlays: ");
		// m_system_font starts as null. If it is still null when this runs, each setFont call here
		// and below gets null, and the component then takes its font from its container.
		overlays_label.setFont(m_system_font);
		
		
		// cc is one object reused for every add on this panel. GridBagLayout keeps its own copy of
		// the constraints at each add, so changing cc afterwards does not move earlier components.
		// Any field that is not reset, though, carries over to the next component. The weightx and
		// weighty set here stay at 1.0 for every row until the glue cell.
		cc.weightx = 1.0;
		cc.weighty = 1.0;
		cc.fill = GridBagConstraints.NONE;
		// Section headers use a 7-pixel left inset and 2 elsewhere, which sets them apart from the
		// 1-pixel insets of ordinary rows.
		cc.insets = new Insets(2,7,2,2);
		cc.gridx = 0;
		cc.gridy = 1;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		// JLabel is not opaque by default, so the black background would not be painted without
		// setOpaque(true). Each section header repeats these three calls.
		overlays_label.setBackground(Color.black);
		overlays_label.setForeground(Color.white);
		overlays_label.setOpaque(true);
		cc.anchor = GridBagConstraints.FIRST_LINE_START;
		settings_frame.add(overlays_label, cc);
		
		
		// The help text spans all five columns with HORIZONTAL fill, and that fill is what gives
		// the wrapping area its width.
		JMultilineLabel indicator_select_instruction = new JMultilineLabel("Please select technical indicators and overlays to display. Select 'none' to hide. Use comma to separate parameters. For example, Bollinger band (20,2) would indicate 20 SMA and 2 standard deviation multiplier.");
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(2,1,1,1);
		cc.gridx = 0;
		cc.gridy = 2;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.FIRST_LINE_START;
		settings_frame.add(indicator_select_instruction, cc);

		JLabel overlay_combo_label = new JLabel("Overlay 1: ");
		overlay_combo_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 3;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		// The grid has five columns: a caption in column 0, a combo across columns 1 to 3, and a
		// parameters field in column 4. LINE_END pushes the caption against the combo in a
		// left-to-right layout. Headers and help text span all five columns with gridwidth 5.
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(overlay_combo_label, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 3;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		overlay_combo_array[0].setFont(m_system_font);
		// Each combo gets its own action command, which lets listeners of one type tell the three
		// overlay slots apart. The array index, the caption number and the command suffix go
		// together: element 0 is "Overlay 1" and "overlay_combo_1".
		overlay_combo_array[0].setActionCommand("overlay_combo_1");
		overlay_combo_array[0].addActionListener(new MyActionListener());
		settings_frame.add(overlay_combo_array[0], cc);
		
		// fill is not reset here, so the parameter field keeps HORIZONTAL from the combo above and
		// stretches across column 4. The same carry-over applies to every parameter field in the
		// rows below.
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 4;
		cc.gridy = 3;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		overlay_params_field_array[0].setFont(m_system_font);
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(overlay_params_field_array[0], cc);
		
		JLabel overlay_combo_label2 = new JLabel("Overlay 2: ");
		overlay_combo_label2.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 4;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(overlay_combo_label2, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 4;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		overlay_combo_array[1].setFont(m_system_font);
		overlay_combo_array[1].setActionCommand("overlay_combo_2");
		overlay_combo_array[1].addActionListener(new MyActionListener());
		settings_frame.add(overlay_combo_array[1], cc);
		
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 4;
		cc.gridy = 4;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		overlay_params_field_array[1].setFont(m_system_font);
		settings_frame.add(overlay_params_field_array[1], cc);
		
		JLabel overlay_combo_label3 = new JLabel("Overlay 3: ");
		overlay_combo_label3.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 5;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(overlay_combo_label3, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 5;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		overlay_combo_array[2].setFont(m_system_font);
		overlay_combo_array[2].setActionCommand("overlay_combo_3");
		overlay_combo_array[2].addActionListener(new MyActionListener());
		settings_frame.add(overlay_combo_array[2], cc);

		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 4;
		cc.gridy = 5;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		overlay_params_field_array[2].setFont(m_system_font);
		settings_frame.add(overlay_params_field_array[2], cc);

		JLabel indicator_label = new JLabel("Indicator: ");
		indicator_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 6;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(indicator_label, cc);
		
		// The static combo is rebuilt from indicator_strs on each call, replacing any earlier
		// instance.
		indicator_combo = new JComboBox(indicator_strs);
		indicator_combo.setFont(m_system_font);
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 6;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		indicator_combo.setFont(m_system_font);
		indicator_combo.setActionCommand("indicator_combo");
		indicator_combo.addActionListener(new MyActionListener());
		settings_frame.add(indicator_combo, cc);
		
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 4;
		cc.gridy = 6;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		indicator_params_field.setFont(m_system_font);
		settings_frame.add(indicator_params_field, cc);
		
		JLabel indicator_MA_2_label = new JLabel("Indicator MA overlay 1: ");
		indicator_MA_2_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 7;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(indicator_MA_2_label, cc);
		
		indicator_MA_combo1 = new JComboBox(indicator_MA_strs);
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 7;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		indicator_MA_combo1.setFont(m_system_font);
		indicator_MA_combo1.setActionCommand("indicator_MA_combo1");
		indicator_MA_combo1.addActionListener(new MyActionListener());
		settings_frame.add(indicator_MA_combo1, cc);
		
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 4;
		cc.gridy = 7;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.indicator_MA_params_field1.setFont(m_system_font);
		settings_frame.add(ISCharts.this.indicator_MA_params_field1, cc);		
		
		JLabel indicator_MA_label = new JLabel("Indicator MA overlay 2: ");
		indicator_MA_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 8;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(indicator_MA_label, cc);
		
		indicator_MA_combo2 = new JComboBox(indicator_MA_strs);
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 8;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		indicator_MA_combo2.setFont(m_system_font);
		indicator_MA_combo2.setActionCommand("indicator_MA_combo2");
		indicator_MA_combo2.addActionListener(new MyActionListener());
		settings_frame.add(indicator_MA_combo2, cc);


		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 4;
		cc.gridy = 8;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.indicator_MA_params_field2.setFont(m_system_font);
		settings_frame.add(ISCharts.this.indicator_MA_params_field2, cc);

		JLabel indicator_label2 = new JLabel("Indicator #2: ");
		indicator_label2.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 9;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(indicator_label2, cc);
		
		indicator_combo2 = new JComboBox(indicator_strs);
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 9;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		indicator_combo2.setFont(m_system_font);
		indicator_combo2.setActionCommand("indicator_combo2");
		indicator_combo2.addActionListener(new MyActionListener());
		settings_frame.add(indicator_combo2, cc);


		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 4;
		cc.gridy = 9;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		indicator_params_field2.setFont(m_system_font);
		settings_frame.add(indicator_params_field2, cc);

		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 10;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		// The field is reassigned to a new label here, so it points at the component actually
		// placed on the panel. The instance built by the field initializer is never added to any
		// container.
		indicator_info_label = new JMultilineLabel("No explanation given.");
		settings_frame.add(indicator_info_label, cc);
		
		
		
		JMultilineLabel indicator_disclaimer_label = new JMultilineLabel("If you do not see the indicator you want in the above list, please send a request to: support@vendor.example");
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 11;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.FIRST_LINE_START;
		settings_frame.add(indicator_disclaimer_label, cc);

		
		JLabel volume_MA_label = new JLabel("Volume MA line: ");
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 12;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		volume_MA_label.setFont(m_system_font);
		settings_frame.add(volume_MA_label, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 12;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(ISCharts.this.volume_MA_field, cc);
		
		JMultilineLabel x_offset_label = new JMultilineLabel("Put 0 or empty for volume MA period to hide the volume moving averages.");
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 13;
		cc.gridwidth = 10;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(x_offset_label, cc);
		
		JLabel x_offset_label2 = new JLabel("Future time extension: ");
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 14;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(x_offset_label2, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 14;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.x_offset_field.setFont(m_system_font);
		settings_frame.add(ISCharts.this.x_offset_field, cc);
		
		JMultilineLabel x_offset_label3 = new JMultilineLabel("The amount of space (in bar count) to extend to the right side of the chart. It is useful for future trendline projections and Ichimoku overlays.");
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 15;
		cc.gridwidth = 10;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(x_offset_label3, cc);

		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 16;
		cc.gridwidth = 9;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.autogen_trendlines_checkbox.setFont(m_system_font);
		settings_frame.add(ISCharts.this.autogen_trendlines_checkbox, cc);
		
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 17;
		cc.gridwidth = 9;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.stable_y_axis_checkbox.setFont(m_system_font);
		settings_frame.add(ISCharts.this.stable_y_axis_checkbox, cc);

		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 18;
		cc.gridwidth = 9;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.hide_popup_text_checkbox.setFont(m_system_font);
		settings_frame.add(ISCharts.this.hide_popup_text_checkbox, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 19;
		cc.gridwidth = 9;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.show_horiz_ruler_checkbox.setFont(m_system_font);
		settings_frame.add(ISCharts.this.show_horiz_ruler_checkbox, cc);

		
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 20;
		cc.gridwidth = 9;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.show_tdst_checkbox.setFont(m_system_font);
		settings_frame.add(ISCharts.this.show_tdst_checkbox, cc);

		
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 21;
		cc.gridwidth = 9;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.hide_pre_market_checkbox.setFont(m_system_font);
		settings_frame.add(ISCharts.this.hide_pre_market_checkbox, cc);

		
		JLabel appearance_label = new JLabel("Appearance: ");
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(2,7,2,2);
		cc.gridx = 0;
		cc.gridy = 25;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		appearance_label.setBackground(Color.black);
		appearance_label.setForeground(Color.white);
		appearance_label.setOpaque(true);
		cc.anchor = GridBagConstraints.LINE_START;
		appearance_label.setFont(m_system_font);
		settings_frame.add(appearance_label, cc);
		
		
		JLabel theme_label = new JLabel("Color Theme: ");
		theme_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 26;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(theme_label, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 26;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.theme_combo.setFont(m_system_font);
		settings_frame.add(ISCharts.this.theme_combo, cc);
		
		
		JLabel chart_type_label = new JLabel("Chart Type: ");
		chart_type_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 27;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(chart_type_label, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 27;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.chart_type_combo.setFont(m_system_font);
		settings_frame.add(ISCharts.this.chart_type_combo, cc);
		

		JLabel candlestick_options_label = new JLabel("Candlestick Coloring Options: ");
		candlestick_options_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(2,7,2,2);
		cc.gridx = 0;
		cc.gridy = 28;
		cc.gridwidth = 2;
		cc.gridheight = 1;
		candlestick_options_label.setBackground(Color.black);
		candlestick_options_label.setForeground(Color.white);
		candlestick_options_label.setOpaque(true);
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(candlestick_options_label, cc);
		
		JMultilineLabel candlestick_options_instruction = new JMultilineLabel("By default, uptick candlestick is usually 'hollow' black or white depending on background colors, and downtick is colored in red. Oxymoronic candlesticks are upticks with closing price less than previous day closing, and downticks closing price greater than previous day. 'Oxymoronic coloring' paints solid black or white for uptick candlestick, and hollow red for downtick candlestick. Solid green uptick option ignores oxymoron days, and paints all downtick red, and uptick green.");
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 29;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.FIRST_LINE_START;
		settings_frame.add(candlestick_options_instruction, cc);

		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 30;
		cc.gridwidth = 4;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		candlestick_options_combo.setFont(m_system_font);
		settings_frame.add(candlestick_options_combo, cc);
		
		JLabel font_label = new JLabel("Font sizes: ");
		font_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(2,7,2,2);
		cc.gridx = 0;
		cc.gridy = 31;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		font_label.setBackground(Color.black);
		font_label.setForeground(Color.white);
		font_label.setOpaque(true);
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(font_label, cc);
		
		JLabel system_font_size_label = new JLabel("System font size: ");
		system_font_size_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 32;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(system_font_size_label, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 32;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.system_font_size_field.setFont(m_system_font);
		settings_frame.add(ISCharts.this.system_font_size_field, cc);
		

		JLabel price_label_font_size_label = new JLabel("Price label font size: ");
		price_label_font_size_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 33;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(price_label_font_size_label, cc);
		

		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 33;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.price_label_font_size_field.setFont(m_system_font);
		settings_frame.add(ISCharts.this.price_label_font_size_field, cc);

		
		JLabel indicator_label_font_size_label = new JLabel("Indicator label font size: ");
		indicator_label_font_size_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 34;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(indicator_label_font_size_label, cc);
		

		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 34;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.indicator_label_font_size_field.setFont(m_system_font);
		settings_frame.add(ISCharts.this.indicator_label_font_size_field, cc);
		
		

		JLabel popup_text_font_size_label = new JLabel("Popup text font size: ");
		popup_text_font_size_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 35;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(popup_text_font_size_label, cc);

		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 35;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.popup_text_font_size_field.setFont(m_system_font);
		settings_frame.add(ISCharts.this.popup_text_font_size_field, cc);


		JLabel annotate_text_font_size_label = new JLabel("Annotate text font size: ");
		annotate_text_font_size_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 36;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(annotate_text_font_size_label, cc);

		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 36;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.annotate_text_font_size_field.setFont(m_system_font);
		settings_frame.add(ISCharts.this.annotate_text_font_size_field, cc);
		
		
		
		JLabel intraday_label = new JLabel("Intraday options (Advanced): ");
		intraday_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(2,7,2,2);
		cc.gridx = 0;
		cc.gridy = 37;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		intraday_label.setBackground(Color.black);
		intraday_label.setForeground(Color.white);
		intraday_label.setOpaque(true);
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(intraday_label, cc);
		
		JMultilineLabel intraday_option_instruction = new JMultilineLabel("Tradier market data supports only the US stocks. You need to have an account with Tradier Brokerage to get real time data (The default is 15 min delayed) and intraday charts. \nAlternatively, you can use IEX market data that comes with Master Trader package. Is real time and supports US and Canadian markets.");
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 38;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.FIRST_LINE_START;
		settings_frame.add(intraday_option_instruction, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 39;
		cc.gridwidth = 10;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.update_market_data_button.setActionCommand("update_market_data_button");
		ISCharts.this.update_market_data_button.addActionListener(new MyActionListener());
		ISCharts.this.update_market_data_button.setFont(m_system_font);
		settings_frame.add(ISCharts.this.update_market_data_button, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 40;
		cc.gridwidth = 10;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.IEX_data_button.setBackground(IEX_default_color);
		ISCharts.this.IEX_data_button.setActionCommand("IEX_data_button");
		ISCharts.this.IEX_data_button.addActionListener(new MyActionListener());
		ISCharts.this.IEX_data_button.setFont(m_system_font);
		// This runs after the grey default background is set, so any colour it applies takes
		// precedence over IEX_default_color.
		ISCharts.this.update_IEX_button_color();
		settings_frame.add(ISCharts.this.IEX_data_button, cc);
		
		
		JMultilineLabel AV_api_key_instruction = new JMultilineLabel("For non-US stocks, please enter your AlphaVantage premium API key below for speedy chart lookup.");
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 41;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.FIRST_LINE_START;
		settings_frame.add(AV_api_key_instruction, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		// This row starts at column 1 and leaves column 0 blank. The key field then lines up under
		// the combos and fields of the rows above rather than under the captions.
		cc.gridy = 42;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		AV_API_key_field.setFont(m_system_font);
		settings_frame.add(AV_API_key_field, cc);
		
		
		
		JMultilineLabel duration_instruction = new JMultilineLabel("Please enter duration in number of days (whole numbers only). Longer duration may cause longer update time. Duration longer than 10 days may not work for 1 and 5 minute bars in Google finance mode.");
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 50;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.FIRST_LINE_START;
		settings_frame.add(duration_instruction, cc);
		
		JLabel duration_label2 = new JLabel("Chart Time-frame: ");
		duration_label2.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 51;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(duration_label2, cc);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 51;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(duration_combo2, cc);
		
		JLabel intraday_1_min_duration_label = new JLabel("1 min. bar duration: (days) ");
		intraday_1_min_duration_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 52;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(intraday_1_min_duration_label, cc);
		
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 52;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		ISCharts.this.intraday_1_min_duration_field.setFont(m_system_font);
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(ISCharts.this.intraday_1_min_duration_field, cc);

		
		JLabel intraday_5_min_duration_label = new JLabel("5 min. bar duration: (days) ");
		intraday_5_min_duration_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 53;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(intraday_5_min_duration_label, cc);
		
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 53;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.intraday_5_min_duration_field.setFont(m_system_font);
		settings_frame.add(ISCharts.this.intraday_5_min_duration_field, cc);
		

		JLabel intraday_10_min_duration_label = new JLabel("10/15 min. bar duration: ");
		intraday_10_min_duration_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 54;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(intraday_10_min_duration_label, cc);
		
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 54;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(ISCharts.this.intraday_10_min_duration_field, cc);
		
		
		JLabel intraday_30_min_duration_label = new JLabel("30 min. bar duration: ");
		intraday_30_min_duration_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 55;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(intraday_30_min_duration_label, cc);
		
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 55;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(ISCharts.this.intraday_30_min_duration_field, cc);



		JLabel intraday_1_hr_duration_label = new JLabel("1 hour bar duration: ");
		intraday_1_hr_duration_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 56;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(intraday_1_hr_duration_label, cc);
		
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 56;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(ISCharts.this.intraday_1_hr_duration_field, cc);

		// Setting the font after the fields are on the panel still takes effect, because a
		// JComponent revalidates when its font changes.
		ISCharts.this.intraday_10_min_duration_field.setFont(m_system_font);
		ISCharts.this.intraday_30_min_duration_field.setFont(m_system_font);
		ISCharts.this.intraday_1_hr_duration_field.setFont(m_system_font);

		JMultilineLabel auto_refresh_instruction = new JMultilineLabel("Enter -1 if you want system to automatically determine auto-refresh interval for the given timeframe. Please use at least 10 seconds as minimum refresh interval!");
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 57;
		cc.gridwidth = 10;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(auto_refresh_instruction, cc);
		
		JLabel auto_refresh_label = new JLabel("Auto-refresh interval (sec): ");
		auto_refresh_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 58;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(auto_refresh_label, cc);
		
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 58;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(ISCharts.this.auto_refresh_interval_field, cc);
		
		// Set after the add, which works for the same reason: changing the font triggers a
		// revalidate.
		ISCharts.this.auto_refresh_interval_field.setFont(m_system_font);

		
		

		
		JLabel proxy_label = new JLabel("Network Proxy Settings: ");
		proxy_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(2,7,2,2);
		cc.gridx = 0;
		cc.gridy = 59;
		cc.gridwidth = 5;
		cc.gridheight = 1;
		proxy_label.setBackground(Color.black);
		proxy_label.setForeground(Color.white);
		proxy_label.setOpaque(true);
		cc.anchor = GridBagConstraints.LINE_START;
		settings_frame.add(proxy_label, cc);
		
		JLabel host_label = new JLabel("Host: ");
		host_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 60;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(host_label, cc);
		

		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 60;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.proxy_host_field.setFont(m_system_font);
		settings_frame.add(ISCharts.this.proxy_host_field, cc);

		
		JLabel port_label = new JLabel("Port: ");
		port_label.setFont(m_system_font);
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 61;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_END;
		settings_frame.add(port_label, cc);
		
		

		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 1;
		cc.gridy = 61;
		cc.gridwidth = 3;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		ISCharts.this.proxy_port_field.setFont(m_system_font);
		settings_frame.add(ISCharts.this.proxy_port_field, cc);

		
		
		
		// glue so that any extra space will be taken on the Y-axis instead of X
		cc.fill = GridBagConstraints.BOTH;
		cc.gridx = 0;
		// Row 200 keeps the glue below every real row. GridBagLayout gives empty row numbers no
		// height, so the gaps in gridy (21 to 25, 42 to 50, 61 to 200) only leave room to insert
		// rows. New rows must stay below 200 to remain above the glue.
		cc.gridy = 200;
		cc.weightx = 1.0;
		// Every row above still carries weighty 1.0, left over from the first header's settings. A
		// row's weight is the largest weighty in it, so the 51 filled rows add up to about 51
		// shares against this cell's 1000. The glue therefore takes roughly 1000/1051, about 95
		// percent, of any spare height, and the real rows stay packed near the top of the panel.
		cc.weighty = 1000;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.CENTER;
		// An invisible filler component whose only job is to absorb spare height.
		settings_frame.add(Box.createGlue(), cc);
		
		
		
		
		
		// Setup settings button panel
		JPanel bottom_panel = new JPanel();
		// c is reused from the scroll pane's cell. weighty 0 keeps the button row at its preferred
		// height, so all spare vertical space in the tab goes to the scroll pane above, whose cell
		// has weighty 1.
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0,0,0,0);
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.CENTER;
		// The button row is row 1 of the tab, directly below the scroll pane in row 0.
		ISCharts.m_tab_settings.add(bottom_panel, c);
		
		GridBagLayout layout3 = new GridBagLayout();
		bottom_panel.setLayout(layout3);
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		cc.gridx = 0;
		cc.gridy = 0;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.CENTER;
		
		ISCharts.this.reset_button.setActionCommand("reset_button");
		ISCharts.this.reset_button.addActionListener(new MyActionListener());
		// setConstraints stores a copy of cc for the button. The add below passes no constraints,
		// so that stored copy is what the layout uses.
		layout3.setConstraints(ISCharts.this.reset_button, cc);
		bottom_panel.add(ISCharts.this.reset_button);
		
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(1,1,1,1);
		// Column 1 holds nothing, and GridBagLayout gives empty columns no width. Reset and apply
		// therefore sit side by side, separated only by their 1-pixel insets.
		cc.gridx = 2;
		cc.gridy = 0;
		cc.gridwidth = 1;
		cc.gridheight = 1;
		cc.anchor = GridBagConstraints.CENTER;
		
		ISCharts.this.apply_button.setActionCommand("apply_button");
		ISCharts.this.apply_button.addActionListener(new MyActionListener());
		layout3.setConstraints(ISCharts.this.apply_button, cc);
		bottom_panel.add(ISCharts.this.apply_button);
	}
	
}
