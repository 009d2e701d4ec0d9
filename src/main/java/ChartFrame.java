import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.Vector;
import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most chart state here is static: theme colors, fonts, margins, screen and logical geometry, and
 * index ranges. Every ChartFrame shares these values, so setting one from any frame changes it for
 * all of them.
 */

/**
 * Swing frame for one chart. Most layout and color state is static, so every instance shares one
 * axis geometry, palette and drag state. Per-chart data (candles, labels, popups) is held per
 * instance.
 */

/**
 * Chart window with three rows: a header of symbol labels and buttons, a toolbar, and the chart
 * panel. Mouse handlers check ISCharts flags to choose between panning, drawing trendlines,
 * drawing Fibonacci levels, placing text annotations and dragging playground cursors. Most state
 * is static, so it is shared by every instance.
 */

/**
 * Frame holding the chart settings and the two indicator slots, 0 and 1, each with its own engine,
 * line count and labels.
 */

/**
 * The visible index window, bar width and logical y range are static, so all frames share them.
 */

/**
 * Frame that hosts the chart panel and builds the hover popup for the bar, indicator and overlays
 * under the mouse.
 */

/**
 * Most range and layout state is static, so it is shared by every instance.
 */
public class ChartFrame extends JFrame {


    /**
     * Inner (non-static) class, so an instance can only be created through an enclosing
     * ChartFrame.
     */
    public class PNGFilter extends FileFilter {


        //Accept all directories and all png files.
		@Override 
		public boolean accept(File file)
		{
			// Matching is case-insensitive. Directories are accepted so the chooser can still
			// navigate into folders.
			String filename = file.getName().toLowerCase();
			return filename.endsWith(".png") || file.isDirectory();
		}


        //The description of this filter
		@Override 
		public String getDescription()
	    {
			return "PNG files (*.png)";
		}
    }


    public boolean m_generate_tdst_default = false; // by default, do not generate TD lines

    //side cursors used in indicator playground mode

  // member variables
    private AnnotateView m_price_cursor = new AnnotateView(10, 2);

    /**
     * Both cursors are created here. The playground drag code reads and writes their m_low_price
     * and m_high_price without a null check.
     */
    private AnnotateView m_indicator_cursor = new AnnotateView(11, 2);

    //0: none, 1: price cursor dragged, 2: indicator cursor dragged
    private int m_cursor_dragged = 0;

    /**
     * The indicator cursor starts with a range of -1e6 to +1e6 on each side.
     */

    /**
     * Default cursor range is ±1,000,000.
     */
    private double m_indicator_cursor_max = 1E06;

    private double m_indicator_cursor_min = -1E06;

    /**
     * Screen y of the last drag event, used to tell up from down. It is updated at the end of
     * every mouseDragged, so the first event of a new drag compares against the previous gesture's
     * value.
     */
    private int m_prev_screen_y = 0;


    private JButton settings_button = null;

    private JButton share_button = null;

    private JButton force_refresh_button = null;

    private JButton refresh_button = null;

    private JButton show_indicator_button = null;

    private JButton offline_button = null;

    private JButton buy_button = null;

    private JButton sell_button = null;

    private JButton next_button = null;

    private JButton previous_button = null;

    private JButton delete_button = null;

    private JButton draw_line_button = null;

    private JButton generate_lines_button = null;

    private JButton candlestick_button = null;

    private JButton lab_button = null;

    private JButton playground_button = null;

    private JButton fundamentals_button = null;

    private JButton broom_button = null;

    private JButton fibo_button = null;

    private JButton annotate_button = null;

    private JButton earnings_button = null;

    private JButton show_grid_button = null;

    private JButton play_button = null;

    private JButton stop_button = null;

    private JButton crosshair_button = null;

    private JButton logscale_button = null;


    public JDialog spinner_dlg = null;

    private JLabel spinner_msg_label = null;

    private JButton spinner_cancel_button = null;


    private JPopupMenu m_popup_menu = new JPopupMenu();


    private JMenuItem removeMenuItem = new JMenuItem("Remove");

    private JMenuItem TDSTMenuItem = new JMenuItem("TR S/R Lines");

    private JMenuItem buyMenuItem = new JMenuItem("Buy");

    private JMenuItem sellMenuItem = new JMenuItem("Sell");


    JLabel symbol_label = new JLabel("TOT");

    JLabel quote_label = new JLabel("$50.55");

    JLabel change_label = new JLabel("(+1.4 / 5.4%)");

    JLabel company_name_label = new JLabel("Total S.A.");


    /**
     * The combo lists its entries in this array's order, so an index into the combo maps to the
     * label at the same position here. Reordering or inserting entries shifts every index after
     * the change.
     */
    public String[] duration_combo_str_array = { "1min Bar", "5min Bar", "10min Bar", "15min Bar", "30min Bar", "1hour Bar", "Daily", "Weekly",
        "1 Month", "3 Months", "6 Months", "1 Year", "2 Years", "3 Years", "5 Years", "Maximum"};

	/**
	 * Selection changes arrive with the "duration_combo" command and reload the chart.
	 */
    JComboBox duration_combo = new JComboBox<>(duration_combo_str_array);

  /**
   * These are used as the price cursor's text width and height.
   */
    public static int s_font_width = 110; // displays the Total SA 0.00 (+0.00 / +0.00%)

    public static int s_font_height = 35;


    public static Color dark_scientific_background_color = new Color(0, 0, 0);

    public static Color dark_scientific_axis_color = new Color(51, 51, 255);

    public static Color dark_scientific_down_candle_color = new Color(221, 0, 48);

    public static Color dark_scientific_up_candle_color = new Color(205, 205, 205);

    public static Color dark_scientific_down_volume_color = new Color(144, 18, 128, 119);

    public static Color dark_scientific_up_volume_color = new Color(0, 89, 89, 119);

    public static Color dark_scientific_text_label_color = new Color(221, 221, 221);

    public static Color dark_scientific_faint_text_label_color = new Color(170, 170, 170, 102);

    public static Color dark_scientific_dark_text_label_color = new Color(255, 255, 255);

    public static Color dark_scientific_grid_color = new Color(119, 119, 119, 102);

    public static Color dark_scientific_indicator_color1 = new Color(255, 255, 255);

    public static Color dark_scientific_indicator_color2 = new Color(255, 0, 0);

    public static Color dark_scientific_indicator_color3 = new Color(0, 102, 255);

    public static Color dark_scientific_cursor_text_color = new Color(172, 250, 175);

    public static Color dark_scientific_overlay1_color = new Color(0, 0, 255, 221);


    /**
     * Alpha 221 of 255 makes this color about 87% opaque.
     */
    public static Color dark_scientific_overlay2_color = new Color(255, 0, 0, 221);

    public static Color dark_scientific_overlay3_color = new Color(0, 255, 0, 221);


    public static Color dark_scientific_vertical_ruler_color = new Color(245, 236, 111); // darker yellow


    public static Color dark_scientific_line_dark_color = new Color(255, 255, 255);

    public static Color dark_scientific_line_gray_color = new Color(170, 170, 170);


    public static Color dark_scientific_Tenkan_color = new Color(0, 0, 238, 170);

    public static Color dark_scientific_Kijun_color = new Color(238, 0, 0, 170);

    public static Color dark_scientific_Chikou_color = new Color(0, 238, 51, 170);

    public static Color dark_scientific_SenkouA_color = new Color(22, 221, 59, 170);

    public static Color dark_scientific_SenkouB_color = new Color(230, 11, 196, 170);

    public static Color dark_scientific_ichimoku_green_cloud_color = new Color(6, 189, 43, 100);

    public static Color dark_scientific_ichimoku_red_cloud_color = new Color(214, 11, 164, 100);


    // Standard Color index for lines
    public static Color line_purple_color = new Color(171, 39, 79);

    public static Color line_blue_color = new Color(0, 0, 255);

    public static Color line_dark_blue_color = new Color(0, 33, 153);

    public static Color line_red_color = new Color(221, 0, 48);


    public static Color dark_scientific_line_yellow_color = new Color(255, 211, 0);


    public static Color line_green_color = new Color(3, 192, 60);

    public static Color line_orange_color = new Color(233, 105, 44);

    public static Color line_pink_color = new Color(255, 51, 94);


    public static Color line_selected = new Color(0, 85, 255); // highlight a line that was clicked and selected

    public static Color pivot_color = new Color(255, 0, 0);

    /**
     * These colours and strokes are static, so a change applies to every chart frame.
     */
    public static Color bollinger_color = new Color(245, 155, 5);

    public static Color indicator_color_green = new Color(0, 204, 0);


    /**
     * Miter limit 0.0f is accepted only because the join is JOIN_BEVEL. BasicStroke rejects a
     * miter limit below 1 with JOIN_MITER, so changing the join means raising that argument. The
     * {5, 5} dash repeats every 10 pixels, starting with a painted run at phase 0.
     */

    /**
     * A miter limit of 0 is accepted only because the join is bevel. BasicStroke rejects a limit
     * below 1 with JOIN_MITER. The dash array gives 5 pixels on and 5 off.
     */
    public static Stroke bollinger_dashed_pattern = new BasicStroke(1.0f,
            // End Cap Styles:
            // The values are: CAP_BUTT, CAP_ROUND and CAP_SQUARE. 
            BasicStroke.CAP_BUTT,
            // Line Join Styles:
            // The values are: JOIN_BEVEL, JOIN_MITER and JOIN_ROUND. 
            // A bevel join means that the outside corners of the two path segments are connected
            // by an extra triangle. The miter join is implemented by extending both path segments
            // outwards until they meet in a sharp corner. A round join is implemented by
            // adding an arc that has a diameter of the line width.
            BasicStroke.JOIN_BEVEL,
            // Dash Array
            // This parameter lets you define the sections on the path that will be painted and
            // the ones that will be skipped in between. An array with the values 5.0f, 5.0f tells 
            // Java2D that it should paint 5 pixels, skip 5 pixels, paint 5, etc.
            0.0f, new float[]{5.0f, 5.0f}, 0.0f);

    /**
     * One pixel wide and solid. The 0.0f miter limit depends on JOIN_BEVEL, as in
     * bollinger_dashed_pattern.
     */

    /**
     * A null dash array makes this a solid line.
     */
    public static Stroke default_stroke = new BasicStroke(1.0f,
            // End Cap Styles:
            // The values are: CAP_BUTT, CAP_ROUND and CAP_SQUARE. 
            BasicStroke.CAP_BUTT,
            // Line Join Styles:
            // The values are: JOIN_BEVEL, JOIN_MITER and JOIN_ROUND. 
            // A bevel join means that the outside corners of the two path segments are connected
            // by an extra triangle. The miter join is implemented by extending both path segments
            // outwards until they meet in a sharp corner. A round join is implemented by
            // adding an arc that has a diameter of the line width.
            BasicStroke.JOIN_BEVEL,
            // Dash Array: none, so the line is solid
            0.0f, null, 0.0f);

    /**
     * Same as default_stroke but 2 pixels wide, with the same JOIN_BEVEL dependency for the 0.0f
     * miter limit.
     */
    public static Stroke user_thick_stroke = new BasicStroke(2.0f,
            // End Cap Styles:
            // The values are: CAP_BUTT, CAP_ROUND and CAP_SQUARE. 
            BasicStroke.CAP_BUTT,
            // Line Join Styles:
            // The values are: JOIN_BEVEL, JOIN_MITER and JOIN_ROUND. 
            // A bevel join means that the outside corners of the two path segments are connected
            // by an extra triangle. The miter join is implemented by extending both path segments
            // outwards until they meet in a sharp corner. A round join is implemented by
            // adding an arc that has a diameter of the line width.
            BasicStroke.JOIN_BEVEL,
            // Dash Array: none, so the line is solid
            0.0f, null, 0.0f);


    /**
     * Alpha 255 makes this background fully opaque, unlike the dark scientific variant below at
     * 187 of 255.
     */
    public static Color cursor_text_background_color = new Color(170, 0, 0, 255);

    public static Color dark_scientific_cursor_text_background_color = new Color(17, 17, 17, 187);


    // Transparent, so we don't block out items beneath us
    public static Color popup_background_color = new Color(51, 51, 51, 136);

    /**
     * Alpha 136 of 255, about 53% opaque, so bars stay visible under the streaming popup.
     */
    public static Color streaming_popup_background_color = new Color(178, 178, 178, 136);

    public static Color popup_border_color = new Color(245, 236, 111, 221);

    public static Color dark_scientific_popup_text_color = new Color(245, 252, 143);

    /**
     * Starts as the dark scientific popup text color. Reassign it, rather than the dark scientific
     * field, to switch the active theme.
     */

    /**
     * The popup starts with the dark theme's text color until init_colors() runs.
     */
    public static Color popup_text_color = dark_scientific_popup_text_color;


    public static Color paper_white_popup_border_color = new Color(17, 204, 17, 221); // Green for white background

    public static Color paper_white_popup_background_color = new Color(0, 221, 204, 51); // Cyan for white background

    public static Color paper_white_cursor_text_background_color = new Color(204, 204, 204, 187);

    public static Color paper_white_popup_text_color = new Color(0, 0, 0, 221);

    public static Color paper_white_axis_color = new Color(25, 38, 89);

    public static Color paper_white_down_candle_color = new Color(221, 0, 48);

    public static Color paper_white_up_candle_color = new Color(0, 0, 0);

    public static Color paper_white_down_volume_color = new Color(216, 152, 160, 170);

    public static Color paper_white_up_volume_color = new Color(144, 144, 144, 119);

    public static Color paper_white_text_label_color = new Color(34, 34, 34);

    public static Color paper_white_faint_text_label_color = new Color(85, 85, 85, 136);

    public static Color paper_white_dark_text_label_color = new Color(0, 0, 0);

    public static Color paper_white_grid_color = new Color(102, 102, 102, 68);

    public static Color paper_white_indicator_color1 = new Color(0, 0, 0);

    public static Color paper_white_indicator_color2 = new Color(255, 0, 0);

    public static Color paper_white_indicator_color3 = new Color(0, 51, 170);

    public static Color paper_white_overlay1_color = new Color(0, 0, 255, 221);

    public static Color paper_white_overlay2_color = new Color(255, 0, 0, 221);

    public static Color paper_white_overlay3_color = new Color(0, 221, 48, 221);

    public static Color paper_white_vertical_ruler_color = new Color(2, 6, 54);

    public static Color paper_white_line_dark_color = new Color(0, 0, 0);

    public static Color paper_white_line_gray_color = new Color(136, 136, 136);

    public static Color paper_white_line_yellow_color = new Color(205, 163, 0);

    public static Color paper_white_Tenkan_color = new Color(0, 0, 238, 170);

    public static Color paper_white_Kijun_color = new Color(238, 0, 0, 170);

    public static Color paper_white_Chikou_color = new Color(0, 144, 4, 170);

    public static Color paper_white_SenkouA_color = new Color(0, 238, 67, 170);

    public static Color paper_white_SenkouB_color = new Color(255, 52, 213, 170);

    public static Color paper_white_ichimoku_green_cloud_color = new Color(0, 238, 51, 50);

    public static Color paper_white_ichimoku_red_cloud_color = new Color(255, 36, 197, 50);

    public static Color paper_white_cursor_text_color = new Color(0, 153, 5); // Green for white background


    public static Color old_book_background_color = new Color(255, 254, 212);

    public static Color old_book_axis_color = new Color(25, 38, 89);

    public static Color old_book_down_candle_color = new Color(221, 0, 48);

    public static Color old_book_up_candle_color = new Color(0, 0, 0);

    public static Color old_book_down_volume_color = new Color(216, 152, 160, 170);

    public static Color old_book_up_volume_color = new Color(144, 144, 144, 119);

    public static Color old_book_text_label_color = new Color(34, 34, 34);

    public static Color old_book_dark_text_label_color = new Color(0, 0, 0, 255);

    public static Color old_book_grid_color = new Color(85, 85, 85, 68);

    public static Color old_book_overlay1_color = new Color(0, 0, 255, 221);

    public static Color old_book_overlay2_color = new Color(255, 0, 0, 221);

    public static Color old_book_overlay3_color = new Color(0, 255, 0, 221);

    public static Color old_book_vertical_ruler_color = new Color(2, 6, 54);


    public static Color green_up_candle_color = new Color(6, 150, 2, 255); // greenish color

    public static Color demark_buy_begin_color = new Color(4, 115, 1); // greenish color

    public static Color demark_buy_end_color = new Color(0, 255, 0); // brighter green color

    public static Color demark_buy_complete_color = new Color(0, 255, 191);

    public static Color demark_sell_begin_color = new Color(128, 3, 9); // redish color

    public static Color demark_sell_end_color = new Color(255, 0, 0); // brighter red color

    public static Color demark_sell_complete_color = new Color(255, 0, 128);


    public static Color warning_text_label_color = new Color(233, 105, 44); // same as line_orange_color

    public static Color cursor_color = new Color(244, 173, 66, 221);

    public static Color grid_color2 = new Color(255, 131, 223);

    public static Color fibo_color = new Color(0, 0, 255, 119);

    public static Color tdst_resistance_color = new Color(255, 0, 128);

    public static Color tdst_support_color = new Color(0, 255, 191);


    public static Color breakout_oxymoron_color = new Color(0, 0, 255, 255);

    public static Color text_select_color = new Color(0, 0, 255, 255);

    
    /**
     * An alpha of 0x77 (119 of 255) makes the volume line roughly half transparent.
     */
    public static Color volume_MA_line_color = new Color(0, 0, 119, 119);


    public static Color paper_white_background_color = new Color(238, 238, 238);

    /**
     * The active theme fields below start as references to the dark scientific colors. They must
     * stay below the fields they copy, because a static initializer cannot read a field declared
     * after it. Reassigning an active field later switches only that reference and leaves the
     * named theme colors as they are.
     */
    public static Color background_color = dark_scientific_background_color;

    public static Color axis_color = dark_scientific_axis_color;

    public static Color up_candle_color = dark_scientific_up_candle_color;

    public static Color down_candle_color = dark_scientific_down_candle_color;

    public static Color up_volume_color = dark_scientific_up_volume_color;

    public static Color down_volume_color = dark_scientific_down_volume_color;

    public static Color text_label_color = dark_scientific_text_label_color;

    public static Color cursor_text_color = dark_scientific_cursor_text_color;

    public static Color faint_text_label_color = dark_scientific_faint_text_label_color;

    public static Color dark_text_label_color = dark_scientific_dark_text_label_color;

    public static Color grid_color = dark_scientific_grid_color;

    /**
     * The array holds the three color references present at class initialization. Reassigning
     * dark_scientific_indicator_color1..3 afterwards does not change the array; replace the
     * entries or the array itself.
     */


    /**
     * The entries refer to the shared color constants; the ADX branch replaces slots 1 and 2 at
     * run time.
     */
    public static Color indicator_colors[] = {dark_scientific_indicator_color1, dark_scientific_indicator_color2, dark_scientific_indicator_color3};

    /**
     * Same as indicator_colors: built once from the overlay colors as they were at class
     * initialization.
     */
    public static Color overlay_colors[] = {dark_scientific_overlay1_color, dark_scientific_overlay2_color, dark_scientific_overlay3_color};


    public static Color vertical_ruler_color = dark_scientific_vertical_ruler_color;

    public static Color line_dark_color = dark_scientific_line_dark_color;

    public static Color line_light_color = dark_scientific_line_gray_color;

    public static Color line_yellow_color = dark_scientific_line_yellow_color;

    public static Color rubberband_color = dark_scientific_line_dark_color;


    public static Color Tenkan_color = dark_scientific_Tenkan_color;

    public static Color Kijun_color = dark_scientific_Kijun_color;

    public static Color Chikou_color = dark_scientific_Chikou_color;

    public static Color SenkouA_color = dark_scientific_SenkouA_color;

    public static Color SenkouB_color = dark_scientific_SenkouB_color;

    public static Color ichimoku_red_cloud_color = dark_scientific_ichimoku_red_cloud_color;

    public static Color ichimoku_green_cloud_color = dark_scientific_ichimoku_green_cloud_color;


    /**
     * Alpha 60 of 255 is about 24% opaque. The selected variant uses 90, about 35%, so a selection
     * reads stronger than a plain highlight.
     */
    public static Color highlight_color = new Color(255, 255, 0, 60); // some transparency

    public static Color selected_highlight_color = new Color(0, 255, 255, 90); // some transparency

  // end of member variables
  // start of static variables
    public static Font axis_label_font = new Font(Font.SANS_SERIF, Font.PLAIN, 14);

    public static Font indicator_label_font = new Font(Font.SANS_SERIF, Font.PLAIN, 14);


    public static Font warning_label_font = new Font(Font.SANS_SERIF,  Font.PLAIN, 16);

	
	/**
	 * Font used to measure popup labels in calculate_size.
	 */
    public static Font popup_text_font = new Font(Font.SERIF, Font.PLAIN, 13);

    public static Font popup_streaming_text_font = new Font(Font.SERIF,  Font.BOLD, 16);

    public static Font annotate_text_font = new Font(Font.SANS_SERIF, Font.PLAIN, 16);

    public static Font cursor_text_font = new Font(Font.SERIF, Font.BOLD, 14);

    public static Font fibo_text_font = new Font(Font.SANS_SERIF, Font.PLAIN, 18);


    public boolean m_buy_setup_complete = false;

    public boolean m_sell_setup_complete = false;

    public boolean m_turn_online = false;


    public boolean m_loading = false;


    /**
     * Static default size shared by every ChartPanel created afterwards.
     */
    public static int m_width = 1000;

    public static int m_height = 500;


    static boolean m_initialized = false;


    static boolean m_chart_work_done = false;


    static boolean m_paint_to_file = false;


    static String m_logo_str = "Property of acmecharts.example \u00a9";

    static public int m_logo_str_width = 0; // the approprate value is determined by the font width


    /**
     * -1 marks a drag or index range that has not been set yet.
     */


    /**
     * Drag start coordinates. A value of -1 means no drag is in progress. The paint code treats
     * any value <= 0 as inactive.
     */
    public static int m_drag_start_x = -1;

    public static int m_drag_start_y = -1;

	/**
	 * This holds the start index from before the last scroll, or -1 before any scroll.
	 */

    /**
     * Copies of m_start_index and m_end_index taken in mousePressed, so the visible range at press
     * time stays available while a drag is under way.
     */

    /**
     * Snapshot of the range that scroll_chart offsets from; zoom_chart refreshes it.
     */
    public static int m_start_index_0 = -1;

    public static int m_end_index_0 = -1;

    public static ISCharts.StockInfo m_stock_info = null;


    private boolean m_warning_closed = true;


    /**
     * One slot per indicator pane, at index 0 and 1, null until an engine is assigned. The other
     * two-element indicator arrays (ticks, origins, extents, labels, RSI lines) use the same index
     * for the same pane.
     */

    /**
     * There is one slot per indicator frame, indexed by indicator_frame_index. Like the
     * two-element DeMark and RSI arrays, this means the frame index must be 0 or 1.
     */

	/**
	 * These are shared by all frames. Slot 0 is the engine queried for Playground future values.
	 */

    /**
     * Slot 0 feeds the playground cursors. It must be non-null before a cursor drag, because
     * mouseDragged calls it without a check.
     */


    /**
     * One engine per indicator slot, indexed by slot.
     */
    private static Indicator_Engine[] indicator_engine = new Indicator_Engine[]{null, null};


    protected static int m_drawing_curr_x = 0;

    protected static int m_drawing_curr_y = 0;


    // for text annotate

    /* this is to pass the right parameter to annotate dialog/function*/
    protected static int m_annotate_x = 0;

    protected static int m_annotate_y = 0;


    public static final int s_demark_separation = 3;

    public static final int s_demark_perfection_ball_height = 8;

    /**
     * Written as 8 + 4, which is 12.
     */
    public static final int s_demark_min_bar_height = 8 + 4;

    /**
     * Two entries each, all starting at 0.0f.
     */
    public float[] m_demark_bar_height = {0.0f, 0.0f};

    public float[] m_demark_setup_top = {0.0f, 0.0f};

    public float[] m_demark_setup_bottom = {0.0f, 0.0f};

    public float[] m_demark_countdown_top = {0.0f, 0.0f};

    public float[] m_demark_countdown_bottom = {0.0f, 0.0f};

    public static final int axis_left_margin = 5;


    /**
     * Not final, unlike the other margins, so the right margin can be changed at run time.
     */
    public static int axis_right_margin = 50;


    // we need this margin to show the price axis labels
    public static final int axis_bottom_margin = 35;

    public static final int axis_top_margin = 20;

    public static final int indicator_bottom_margin = 15;


    /**
     * One tick array per indicator pane, null until computed for that pane.
     */
    private float[][] m_indicator_logical_ticks = {null, null};


    public static int m_screen_extends_width = 1000;


    /**
     * Stored as a negative extent. m_screen_origin_y is derived from it rather than set directly.
     */


    /**
     * The extent is negative because panels grow upward from their origin y toward smaller screen
     * y. An origin of -1 means layout has not run yet.
     */

    /**
     * Negative, so the top of the plot is origin plus extends. For example, origin 600 and extends
     * -400 give a top at 200, which is above the bottom at 600 in screen pixels.
     */

	/**
	 * Negative because screen y grows downward. Adding height * fraction to the bottom origin
	 * moves higher values up the screen.
	 */
    public static int m_screen_extends_height = -400;

    public static int m_screen_origin_x = axis_left_margin;

    public static int m_screen_origin_y = -1; // auto computed based on m_screen_extends_height

    public static int m_timelabel_offset_x = 0; // Move left labels along with the last tick price

    public static int m_timelabel_offset_y = 0; // if we have to add container y offset

    public static int m_chartlabel_offset_x = 0; // if we have to add container x offset

    public static int m_chartlabel_offset_y = 0; // Move last price label along

    public static int m_fibo_offset_y = 0; // Add white spaces at end to accomodate overflow of fibo lines beyond current price


    private int m_max_ticks = 10;

    private int m_num_ticks = 7;

    private int m_num_vol_ticks = 7;


    public static double m_logical_shadow_origin_y = 0; // in logical coordinates

    public static double m_logical_origin_y = 0;

    public static double m_logical_vol_origin_y = 0;

    public static double m_logical_extends_h = 0;

    public static double m_logical_log_extends_h = 0;

    public static double m_logical_vol_extends_h = 0;

    public static double m_logical_tick_spacing = 0;

    public static double m_logical_vol_tick_spacing = 0;


    /**
     * Both panes start with the same -400 extent as m_screen_extends_height. Keep the sign when
     * changing any of them.
     */


    /**
     * One slot per indicator panel (0 and 1), using the same upward-negative extent convention as
     * the price chart.
     */
    public static int[] m_indicator_screen_extends_height = {-400, -400};

    public static int[] m_indicator_screen_origin_y = {-1, -1}; // -1 is special marker

    /**
     * Line counts per indicator pane. The first pane starts with one line and the second with
     * none.
     */

    /**
     * This is the line count per frame. It must stay at 3 or less, because the value, path-colour
     * and y arrays used when drawing hold three entries.
     */

    /**
     * Line counts per slot; each call to the method below recomputes its slot.
     */

	/**
	 * Line count per indicator pane; only index 0 is read here.
	 */
    public static int[] m_num_indicator_lines = {1, 0};

    /**
     * Per indicator pane, the logical bottom value and height. The pane top is origin + extends_h,
     * which the playground clamps against.
     */
    public static double[] m_logical_indicator_origin_y = {0, 0};

    public static double[] m_logical_indicator_extends_h = {0, 0};


    // Allocate space inside indicator for multiple lines
    private double m_logical_indicator_origin_y2 = 0;

    private double m_logical_indicator_extends_h2 = 0;

    private double[] m_logical_indicator_tick_spacing = {0, 0};


    /**
     * 0.05 is one twentieth.
     */
    private final double s_top_vol_ratio = 0.05;

    /**
     * 0.25 is one quarter. It is not final, unlike volume_height_ratio below, so it can be changed
     * at run time.
     */
    private double indicator_height_ratio = 0.25;


    /**
     * 0.2 is one fifth.
     */
    final double volume_height_ratio = 0.2;

    
    /**
     * Five slots: index 0 holds the overlay property string, and indices 1 to 4 are shared between
     * the two indicators.
     */
    public String[] m_overlay_labels = {"", "", "", "", ""}; // First one is for overlay property string, rest are for two indicators

    public String[] m_indicator_label = {"", ""};

    public String[] m_indicator_warning_label = {"", ""};

    public String m_chart_warning_label = "";

    public String m_chart_label = "";

    public String m_debug_label = "";


    public String m_overlay1_label = "";

    public String m_overlay2_label = "";

    public String m_overlay3_label = "";


    public BubbleView m_popup = new BubbleView(0);

  // streaming popup
    public BubbleView m_streaming_popup = new BubbleView(1);


    /**
     * -1 means no bar is current.
     */


    /**
     * A value of -1 means no bar is under the cursor, so the ruler, popups and horizontal line are
     * all skipped.
     */

    /**
     * Reset to -1 whenever the visible range changes.
     */
    public int m_current_index = -1;

    public int m_current_y = 0;

  // last valid bar index
    public int m_last_index = 0;

	/**
	 * Playground feeds this bar's close to the indicator engine.
	 */

  // last valid bar
    public QBarData m_last_bar = null;


    /**
     * Bar widths run from m_min_bar_width (5) to m_max_bar_width (30), and spacing from 1 up to
     * m_max_bar_spacing (8).
     */
    public static int m_min_bar_width = 5;

    public static int m_normal_bar_width = 6;

    public static int m_max_bar_width = 30;

    public static int m_bar_spacing = 1;

    public static int m_max_bar_spacing = 8;

    /**
     * Copied once at class initialization. A later change to m_normal_bar_width does not update
     * m_bar_width.
     */
    public static int m_bar_width = m_normal_bar_width;


    public ArrayList<CandleView> m_candles = new ArrayList<CandleView>();


    public ArrayList<TimeLabel> m_time_labels = new ArrayList<TimeLabel>();


    public ArrayList<Point2D> m_temp_points = new ArrayList<Point2D>();


    public ArrayList<GeneralPath> green_cloud_list = new ArrayList<GeneralPath>();

    public ArrayList<GeneralPath> red_cloud_list = new ArrayList<GeneralPath>();

    
    public ArrayList<GeneralPath> rsi_red_cloud_list = new ArrayList<GeneralPath>();

    public ArrayList<GeneralPath> rsi_green_cloud_list = new ArrayList<GeneralPath>();


    public ArrayList<QLineData> m_trendlines = new ArrayList<QLineData>();



	/**
	 * These are static, so every ChartFrame sees the same visible range.
	 */

  /**** calculated ranges *******/


    /**
     * All four are static and shared by every frame. The indexes stay at -1 until they are set.
     */


    // used to parametrize how many bars we show for every set going from 1 to 3 to 6 to 1 year to max
    public static int m_start_index = -1;

    public static int m_indicator_start_index = -1; // where the bars actually started

    public static int m_end_index = -1;

    /**
     * 1 means each candle shows one bar. With a ratio of 3, three bars are merged into one candle.
     */

    /**
     * 1 means one data point per candle.
     */

    // used to parametrize when we compress how to map a range into a pixel


	/**
	 * Number of raw data bars merged into one displayed bar; 1 means no compression.
	 */
    public static int m_compression_ratio = 1; // how many bars are compressed into one


    /**
     * Starting values for a running min/max: max begins at 0.0 and min at 100000000.0, so the
     * first real price or volume in 0..1e8 replaces both.
     */

    
    /**
     * With these starting values, no overlay or band value can pass the range checks. Nothing is
     * both at least 1e8 and at most 0.
     */

  // max price for whole view range
    public double m_max_price = 0.0;

  // min price for whole view range

    /**
     * Neither price bound is reset in this method, so the range only widens across calls. Any
     * positive price lowers the starting minimum of 100000000.
     */

	/**
	 * The large start value lets the first low seen replace it.
	 */
    public double m_min_price = 100000000.0;

    public double m_max_volume = 0.0;

    public double m_min_volume = 100000000.0;


    /**
     * -1 until a logical range has been computed.
     */
    public int m_logical_begin_index = -1;

    public int m_logical_end_index = -1;


    /**
     * Per indicator pane: oversold at 30 and overbought at 70. The matching screen positions below
     * stay 0 until they are computed.
     */


    /**
     * One threshold per indicator slot, defaulting to 30 and 70.
     */
    public float[] m_rsi_oversold_line = {30.0f, 30.0f};

    public float[] m_rsi_overbought_line = {70.0f, 70.0f};

    public float[] m_rsi_oversold_y = {0.0f, 0.0f};

    public float[] m_rsi_overbought_y = {0.0f, 0.0f};


    /**
     * Paints layers in a fixed order, each over the previous: price grid and axes, time labels,
     * candles, annotations, volume scale, indicator panels, trendlines, text labels, ruler and
     * popups, drag overlay, cursors.
     */
    class ChartPanel extends JPanel {


        ChartPanel() {
            // m_width and m_height are read once, when the panel is built. Changing them later
            // does not resize a panel that already exists.
            setPreferredSize(new Dimension(m_width, m_height));
        }

        /**
         * This draws one indicator frame. It fills the cloud and path lists for this pass, plots
         * indicator lines, bars and DeMark marks per screen bar, and in frame 0 also draws
         * overlays, bands, the Ichimoku cloud and the volume line. It clears the shared lists at
         * the start, so each call rebuilds them.
         */
        void draw_indicator(Graphics g, int indicator_frame_index)
        {
            // A partial group still gets its own screen bar. For example, start 0, end 99 and
            // ratio 3 give ceil(100 / 3) = 34 bars, and the last one covers a single row.
            int bar_counter, range_counter, num_bars_to_show = (int)Math.ceil((double)(m_end_index - m_start_index + 1)/(double)m_compression_ratio);
            float prev_x = -1.0f, x = 0.0f;
            
            // Screen positions of the oversold and overbought lines
            m_rsi_oversold_y[0] = logical_indicator_to_screen(0, m_rsi_oversold_line[0]);
            m_rsi_oversold_y[1] = logical_indicator_to_screen(1, m_rsi_oversold_line[1]);
            m_rsi_overbought_y[0] = logical_indicator_to_screen(0, m_rsi_overbought_line[0]);
            m_rsi_overbought_y[1] = logical_indicator_to_screen(1, m_rsi_overbought_line[1]);
            
            // -99999 marks that a line has no previous value yet. The RSI state machine relies on
            // it to recognise the first point.
            double []fprev_indicator_values = {-99999.0,-99999.0, -99999.0};
            float[] prev_y = {-1.0f, -1.0f, -1.0f}, prev_overlay_y = {-1.0f, -1.0f, -1.0f}, 
                    prev_senkou_y = {-1.0f, -1.0f};    
            float rsi_x = -1.0f;
            Point2D cloud_end_point = new Point(-1,-1);
            GeneralPath current_path = null;
            int current_trend = 1;// 0 while senkou_y[0] > senkou_y[1], otherwise 1

            red_cloud_list.clear();
            green_cloud_list.clear();
            m_temp_points.clear();         
            Point2D rsi_last_centerpoint = new Point(-1,-1);
            GeneralPath rsi_current_path = null;
            rsi_green_cloud_list.clear();
            rsi_red_cloud_list.clear();
            
            Graphics2D g2d = (Graphics2D) g;    
            ISCharts charts = ISCharts.getInstance();
            boolean has_ichimoku = charts.has_ichimoku();
                   
            // With zero lines the array stays null, which is safe because every loop over it runs
            // zero times.
            GeneralPath indicator_paths[] = null;
            if(ChartFrame.m_num_indicator_lines[indicator_frame_index] > 0)
                indicator_paths = new GeneralPath[ChartFrame.m_num_indicator_lines[indicator_frame_index]];
            for(int i = 0; i < ChartFrame.m_num_indicator_lines[indicator_frame_index]; i++)
                indicator_paths[i] = new GeneralPath();
            
            // There are always three overlay slots and two band or Senkou slots.
            // ISCharts.m_overlay_types must have at most three entries, because it indexes these
            // arrays, overlay_sums and indicator_values2. Slots 3 to 5 of each row's overlays are
            // read as fixed fields.
            GeneralPath overlay_paths[] = new GeneralPath[3];
            GeneralPath senkou_paths[] = new GeneralPath[2];
            GeneralPath volume_path = new GeneralPath(); // possible volume MA            

            for(int i = 0; i < 3; i++)
                overlay_paths[i] = new GeneralPath();
            for(int i = 0; i < 2; i++)
                senkou_paths[i] = new GeneralPath();
            
            double indicator_values[] = {0.0, 0.0, 0.0};

            /////////////////////////////////////////////////////////////
            // collect and draw indicator and overlay values per screen bar
            /////////////////////////////////////////////////////////////            
            for(bar_counter = 0; bar_counter < num_bars_to_show; bar_counter++)
            {
                // Values are reset each bar, so a bar with no data plots 0 rather than repeating
                // the previous bar.
                indicator_values[2] = indicator_values[1] = indicator_values[0] = 0.0;
                double indicator_values2[] = {0.0, 0.0, 0.0}, senkou_indicator_values[] = {0.0, 0.0};
                double smoothed_volume = 0.0;
                // x sits half a bar width left of the slot's right edge.
                x = ChartFrame.screen_index_to_x_right(bar_counter) - m_bar_width/2;
                int bar_index = 0;
                
                if(!charts.is_intraday_chart() && !charts.is_weekly_chart())
                {                        
                    // compressed view: combine the logical bars behind this screen bar
                    double indicator_sums[] = {0.0, 0.0, 0.0};
                    // Mins start at 6 and maxs at -6, not at the first value. A range whose values
                    // all lie above 6 reports a min of 6, and one whose values all lie below -6
                    // reports a max of -6. When the range is skipped, both keep these seeds.
                    double indicator_mins[] = {6.0, 6.0, 6.0};
                    double indicator_maxs[] = {-6.0, -6.0, -6.0};
                    double overlay_sums[] = {0.0, 0.0, 0.0};
                    double senkou_sums[] = {0.0, 0.0};
                    double smoothed_volume_sum = 0.0;
                    screen_index_to_logical_range(bar_counter);
                    // Both ends of the logical range must fall inside the indicator list. If
                    // either is outside, every sum stays 0 and this screen bar averages to 0.
                    int begin_offset = m_logical_begin_index - m_indicator_start_index;
                    int end_offset = m_logical_end_index - m_indicator_start_index;
                    if(begin_offset >= 0 && end_offset >= 0 && QDataContainer.s_indicator_lists[indicator_frame_index] != null
                            && begin_offset < QDataContainer.s_indicator_lists[indicator_frame_index].length
                            && end_offset < QDataContainer.s_indicator_lists[indicator_frame_index].length)
                    {
                        for(int j = m_logical_begin_index; j <= m_logical_end_index; j++)
                        {
                            if(QDataContainer.s_indicator_lists[indicator_frame_index] == null)
                                continue;
                            int data_index = j - m_indicator_start_index;
                            QIndicatorData indicator_data = QDataContainer.s_indicator_lists[indicator_frame_index][data_index];
                            // overlays[5] holds the smoothed volume in every mode.
                            smoothed_volume_sum += indicator_data.overlays[5];                                
                            for(range_counter = 0; range_counter < ChartFrame.m_num_indicator_lines[indicator_frame_index]; range_counter++)
                            {
                                indicator_sums[range_counter] += indicator_data.indicators[range_counter];
                                indicator_mins[range_counter] = Math.min(indicator_data.indicators[range_counter], indicator_mins[range_counter]);
                                indicator_maxs[range_counter] = Math.max(indicator_data.indicators[range_counter], indicator_maxs[range_counter]);
                            }
                            // In Ichimoku mode the fixed slots 0 to 2 are the three lines and
                            // slots 3 and 4 are Senkou A and B, whatever overlay types are set.
                            if(has_ichimoku)
                            {
                                overlay_sums[0] += indicator_data.overlays[0];
                                overlay_sums[1] += indicator_data.overlays[1];
                                overlay_sums[2] += indicator_data.overlays[2];
                                senkou_sums[0] += indicator_data.overlays[3];
                                senkou_sums[1] += indicator_data.overlays[4];
                            }
                            else
                            {                                
                                for(int overlay_index = 0; overlay_index < ISCharts.m_overlay_types.length; overlay_index++)
                                {
                                    int overlay_id = ISCharts.m_overlay_types[overlay_index];
                                    if(overlay_id > 0)
                                    {
                                        // An overlay can be shifted by its engine offset, so the
                                        // value comes from an earlier row. For example, data_index
                                        // 10 with offset 3 reads row 7. An offset of 0, or a
                                        // shifted row outside the list, falls back to the current
                                        // row.
                                        int n_parabolic_index = data_index - indicator_engine[indicator_frame_index].m_overlay_offsets[overlay_index];
                                        if(n_parabolic_index != data_index && n_parabolic_index >= 0 && n_parabolic_index < QDataContainer.s_indicator_lists[indicator_frame_index].length)                
                                        {
                                            QIndicatorData overlay_data = QDataContainer.s_indicator_lists[indicator_frame_index][n_parabolic_index];
                                            overlay_sums[overlay_index] += overlay_data.overlays[overlay_index];
                                        }
                                        else // no associated value, just use the original
                                            overlay_sums[overlay_index] += indicator_data.overlays[overlay_index];
                                        if(charts.is_bollinger_band(overlay_id) || charts.is_keltner_band(overlay_id))
                                        {
                                            // Bands are the overlay centre plus and minus the
                                            // width in overlays[3]. For example, centre 100 and
                                            // width 4 give 104 and 96.
                                            senkou_sums[0] += indicator_data.overlays[overlay_index] + indicator_data.overlays[3];
                                            senkou_sums[1] += indicator_data.overlays[overlay_index] - indicator_data.overlays[3];
                                        }
                                        else if(charts.is_donchian_channel(overlay_id))
                                        {
                                            // For a Donchian channel the first line is overlays[3]
                                            // and the second is the midpoint. For example, 110 and
                                            // 90 give 100.
                                            senkou_sums[0] += indicator_data.overlays[3];
                                            senkou_sums[1] += (indicator_data.overlays[3] + indicator_data.overlays[overlay_index])/2.0;
                                        }
                                    }
                                }
                            }                                
                        }
                    }
                    for(range_counter = 0; range_counter < ChartFrame.m_num_indicator_lines[indicator_frame_index]; range_counter++)
                    {
                        if(ChartFrame.m_compression_ratio > 1 && 
                                (charts.is_sentiment_indicator_x(indicator_frame_index)
                                || charts.is_macro_sentiment_indicator_x(indicator_frame_index)))
                        {                                                        
                            // sentiment values keep the extreme of the range instead of the average
                            if(indicator_maxs[range_counter] >= 0 && indicator_mins[range_counter] >= 0)
                                indicator_values[range_counter] = indicator_maxs[range_counter];
                            else if(indicator_maxs[range_counter] < 0 && indicator_mins[range_counter] < 0)
                                indicator_values[range_counter] = indicator_mins[range_counter];
                            else if(indicator_maxs[range_counter] >= 0 && indicator_mins[range_counter] < 0)
                            {
                                // For a range that straddles zero, the side with the larger
                                // magnitude wins. For example, max 5 and min -7 gives -7.
                                if(indicator_maxs[range_counter] >= Math.abs(indicator_mins[range_counter]))
                                    indicator_values[range_counter] = indicator_maxs[range_counter];
                                else
                                    indicator_values[range_counter] = indicator_mins[range_counter];
                            }
                            else
                                indicator_values[range_counter] = indicator_sums[range_counter]/(m_logical_end_index - m_logical_begin_index + 1);                                                                                
                        }
                        else
                            indicator_values[range_counter] = indicator_sums[range_counter]/(m_logical_end_index - m_logical_begin_index + 1);                                                                                
                    }
                    // Unlike the other values, the volume is the total over the range rather than
                    // its mean.
                    smoothed_volume = smoothed_volume_sum;
                    
                    for(int overlay_index = 0; overlay_index < ISCharts.m_overlay_types.length; overlay_index++)
                    {
                        int overlay_id = ISCharts.m_overlay_types[overlay_index];
                        if(overlay_id > 0 || has_ichimoku)
                        {
                            // && binds tighter than ||, so this reads (not SAR and not SuperTrend)
                            // or ratio <= 1. Parabolic SAR and SuperTrend are averaged only in an
                            // uncompressed view. Otherwise they get 0, and 0 fails the price-range
                            // check below whenever the minimum visible price is above zero.
                            if(!charts.is_parabolic_SAR(overlay_id) && !charts.is_SuperTrend(overlay_id)
                                    || ChartFrame.m_compression_ratio <= 1)
                            {
                                // The divisor is the number of rows behind this screen bar. For
                                // example, begin 30 and end 32 give 3.
                                indicator_values2[overlay_index] = overlay_sums[overlay_index]/(m_logical_end_index - m_logical_begin_index + 1);                                
                                if(charts.is_bollinger_band(overlay_id) || charts.is_keltner_band(overlay_id) || charts.is_donchian_channel(overlay_id) || has_ichimoku)
                                {
                                    senkou_indicator_values[0] = senkou_sums[0]/(m_logical_end_index - m_logical_begin_index + 1);
                                    senkou_indicator_values[1] = senkou_sums[1]/(m_logical_end_index - m_logical_begin_index + 1);
                                }
                            }
                            else // not for compressed view
                                indicator_values2[overlay_index] = 0.0;
                        }
                    }
                }
                else if(QDataContainer.s_indicator_lists[indicator_frame_index] != null)// no compression for intraday and weekly
                {                                        
                    // The newest row is at the end of the list, so screen bar 0 reads the last
                    // row. For example, with 200 rows, bar_counter 0 reads row 199 and bar_counter
                    // 5 reads row 194.
                    bar_index = QDataContainer.s_indicator_lists[indicator_frame_index].length - bar_counter - 1;
                    if(bar_index < QDataContainer.s_indicator_lists[indicator_frame_index].length)
                    {
                        QIndicatorData indicator_data = QDataContainer.s_indicator_lists[indicator_frame_index][bar_index];
                        smoothed_volume = indicator_data.overlays[5]; 
                        for(range_counter = 0; range_counter < ChartFrame.m_num_indicator_lines[indicator_frame_index]; range_counter++)
                            indicator_values[range_counter] = indicator_data.indicators[range_counter];                                                
                        
                        if(has_ichimoku)
                        {
                            indicator_values2[0] = indicator_data.overlays[0];
                            indicator_values2[1] = indicator_data.overlays[1];
                            indicator_values2[2] = indicator_data.overlays[2];
                            senkou_indicator_values[0] = indicator_data.overlays[3];
                            senkou_indicator_values[1] = indicator_data.overlays[4];
                        }
                        else
                        {
                            for(range_counter = 0; range_counter < ISCharts.m_overlay_types.length; range_counter++)
                            {
                                int overlay_id = ISCharts.m_overlay_types[range_counter];
                                if(overlay_id > 0)
                                {
                                    int n_parabolic_index = bar_index - indicator_engine[indicator_frame_index].m_overlay_offsets[range_counter];
                                    if(n_parabolic_index != bar_index && n_parabolic_index >= 0 && n_parabolic_index < QDataContainer.s_indicator_lists[indicator_frame_index].length)
                                        indicator_values2[range_counter] = QDataContainer.s_indicator_lists[indicator_frame_index][n_parabolic_index].overlays[range_counter];
                                    else // no associated value
                                        indicator_values2[range_counter] = indicator_data.overlays[range_counter];                                        
                                    if(charts.is_bollinger_band(overlay_id) || charts.is_keltner_band(overlay_id))
                                    {
                                        senkou_indicator_values[0] = indicator_data.overlays[range_counter] + indicator_data.overlays[3];
                                        senkou_indicator_values[1] = indicator_data.overlays[range_counter] - indicator_data.overlays[3];
                                    }
                                    else if(charts.is_donchian_channel(overlay_id))
                                    {
                                        senkou_indicator_values[0] = indicator_data.overlays[3];
                                        senkou_indicator_values[1] = (indicator_data.overlays[range_counter] + indicator_data.overlays[3])/2.0;
                                    }
                                }
                            }
                        }
                    }                        
                }
                /////////////////////////////////////////////////////////////
                // Draw Demark setup and countdown marks
                /////////////////////////////////////////////////////////////
                if(charts.is_demark_indicator_x(indicator_frame_index) && ISCharts.test_flag(256) && QDataContainer.s_indicator_lists[indicator_frame_index] != null)
                {
                    // The packed bytes survive only when a screen bar stands for a single data
                    // row. Intraday and weekly views read the row directly, and at ratio 1 the sum
                    // is divided by a range of one, which returns the same double bit for bit.
                    // Averaging several packed doubles would scramble the bytes, so compressed
                    // daily views draw no DeMark marks.
                    if((charts.is_intraday_chart() || charts.is_weekly_chart() || ChartFrame.m_compression_ratio <= 1) && charts.demark_enabled())
                    {
                        double demark_packed_value = indicator_values[0];
                        double demark_second_value = indicator_values[1];
                        // counts and flags are packed into the bytes of the first indicator value
                        final byte[] demark_data_bytes = new byte[8];
                        // The first indicator value is not a price but a double whose bytes carry
                        // the DeMark counts and flags. ByteBuffer writes big-endian by default, so
                        // byte 0 is the most significant byte of the double's bit pattern. Each
                        // byte is read as a signed Java byte, so a stored count above 127 comes
                        // out negative and fails every "> 0" test below. Byte 7 is never read.
                        ByteBuffer.wrap(demark_data_bytes).putDouble(demark_packed_value);
                        byte buy_setup_count = demark_data_bytes[0];
                        byte sell_setup_count = demark_data_bytes[1];
                        byte buy_countdown_count = demark_data_bytes[2];
                        byte sell_countdown_count = demark_data_bytes[3];
                        byte decline_7 = demark_data_bytes[4];
                        byte rise_7 = demark_data_bytes[5];
                        byte special_conditions = demark_data_bytes[6];
                        // The mark spans bar_width - 1 pixels ending at center_x. For example, x
                        // 100 and width 8 give center_x 104, left_x 97 and a fill width of 7.
                        float center_x = x + m_bar_width/2, left_x = center_x - m_bar_width + 1; 
                        float[] hsb_cmpt = new float[3];
                        
                        if(buy_setup_count > 0)
                        {
                            if(buy_setup_count >= 9)
                            {                            
                                GeneralPath triangle_path = new GeneralPath();
                                // The shape is an arrow: a head from left_x - 1 to center_x + 1
                                // that peaks just above the top of the setup band, and a stem down
                                // to the band bottom.
                                triangle_path.moveTo(left_x - 1, m_demark_setup_top[indicator_frame_index] + 5);
                                triangle_path.lineTo(x + 1, m_demark_setup_top[indicator_frame_index] - 1);                                
                                triangle_path.lineTo(center_x + 1, m_demark_setup_top[indicator_frame_index] + 5);                                
                                triangle_path.lineTo(center_x - 1, m_demark_setup_top[indicator_frame_index] + 5);
                                triangle_path.lineTo(center_x - 1, m_demark_setup_bottom[indicator_frame_index]);
                                triangle_path.lineTo(left_x + 1, m_demark_setup_bottom[indicator_frame_index]);
                                triangle_path.lineTo(left_x + 1, m_demark_setup_top[indicator_frame_index] + 5);
                                triangle_path.lineTo(left_x - 1, m_demark_setup_top[indicator_frame_index] + 5);
                                triangle_path.closePath();                                
                                g2d.setColor(demark_buy_complete_color);                                
                                g2d.fill(triangle_path);

                                // Flag bit 1 adds an 8-pixel dot centred at x, 3 pixels above the
                                // setup top.
                                if((special_conditions & 1) == 1)
                                    g2d.fill(new Ellipse2D.Double(x - 4, m_demark_setup_top[indicator_frame_index] - 4 - 3, 8, 8));
                            }
                            else
                            {
                Color.RGBtoHSB(demark_buy_end_color.getRed(), 
                        demark_buy_end_color.getGreen(), 
                        demark_buy_end_color.getBlue(), 
                        hsb_cmpt);
                final double preview_brightness = 0.2;
                // The brightness ramps from 0.2 toward 1.0 over a count of 8. Count 1 gives 0.3,
                // count 4 gives 0.6 and count 8 gives 1.0. Integer count over 8.0 is
                // floating-point division, and Math.min caps larger counts at full brightness.
                hsb_cmpt[2] = (float)Math.min(1.0, preview_brightness + (1.0 - preview_brightness)*(buy_setup_count/8.0));
                g2d.setColor(Color.getHSBColor(hsb_cmpt[0], hsb_cmpt[1], hsb_cmpt[2]));
                                g2d.fillRect(Math.round(left_x), Math.round(m_demark_setup_top[indicator_frame_index]), Math.round(center_x - left_x), Math.round(m_demark_setup_bottom[indicator_frame_index] - m_demark_setup_top[indicator_frame_index]));
                            }
                        }
                        if(sell_setup_count > 0)
                        {
                            if(sell_setup_count >= 9)
                            {
                                GeneralPath triangle_path = new GeneralPath();
                                // This is the sell version, flipped: the head points down past the
                                // bottom of the setup band and the stem rises to its top.
                                triangle_path.moveTo(left_x - 1, m_demark_setup_bottom[indicator_frame_index] - 5);
                                triangle_path.lineTo(x + 1, m_demark_setup_bottom[indicator_frame_index] + 1);                                
                                triangle_path.lineTo(center_x + 1, m_demark_setup_bottom[indicator_frame_index] - 5);                                
                                triangle_path.lineTo(center_x - 1, m_demark_setup_bottom[indicator_frame_index] - 5);
                                triangle_path.lineTo(center_x - 1, m_demark_setup_top[indicator_frame_index]);
                                triangle_path.lineTo(left_x + 1, m_demark_setup_top[indicator_frame_index]);
                                triangle_path.lineTo(left_x + 1, m_demark_setup_bottom[indicator_frame_index] - 5);
                                triangle_path.lineTo(left_x - 1, m_demark_setup_bottom[indicator_frame_index] - 5);
                                triangle_path.closePath();
                                g2d.setColor(demark_sell_complete_color);
                                g2d.fill(triangle_path);

                                if((special_conditions & 2) == 2)
                                    g2d.fill(new Ellipse2D.Double(x - 4, m_demark_setup_top[indicator_frame_index] - 4 - 3, 8, 8));
                            }
                            else
                            {
                Color.RGBtoHSB(255,0,0,
                        hsb_cmpt);
                final double preview_brightness = 0.2;
                hsb_cmpt[2] = (float)Math.min(1.0, preview_brightness + (1.0 - preview_brightness)*(sell_setup_count/8.0));
                g2d.setColor(Color.getHSBColor(hsb_cmpt[0], hsb_cmpt[1], hsb_cmpt[2]));
                                g2d.fillRect(Math.round(left_x), Math.round(m_demark_setup_top[indicator_frame_index]), Math.round(center_x - left_x), Math.round(m_demark_setup_bottom[indicator_frame_index] - m_demark_setup_top[indicator_frame_index]));
                            }
                        }
                        // Countdown marks also need the matching byte after the counts to be
                        // positive.
                        if(buy_countdown_count > 0 && decline_7 > 0)
                        {
                            if(buy_countdown_count >= 13)
                            {                                
                                GeneralPath triangle_path = new GeneralPath();
                                triangle_path.moveTo(left_x - 1, m_demark_countdown_top[indicator_frame_index] + 5);                                
                                triangle_path.lineTo(x + 1, m_demark_countdown_top[indicator_frame_index] - 1);
                                triangle_path.lineTo(center_x + 1, m_demark_countdown_top[indicator_frame_index] + 5);                                
                                triangle_path.lineTo(center_x - 1, m_demark_countdown_top[indicator_frame_index] + 5);
                                triangle_path.lineTo(center_x - 1, m_demark_countdown_bottom[indicator_frame_index]);
                                triangle_path.lineTo(left_x + 1, m_demark_countdown_bottom[indicator_frame_index]);
                                triangle_path.lineTo(left_x + 1, m_demark_countdown_top[indicator_frame_index] + 5);
                                triangle_path.lineTo(left_x - 1, m_demark_countdown_top[indicator_frame_index] + 5);
                                triangle_path.closePath();                             
                                
                                g2d.setColor(demark_buy_complete_color);
                                g2d.fill(triangle_path);

                                if((special_conditions & 4) == 4)
                                    g2d.fill(new Ellipse2D.Double(x - 4, m_demark_setup_top[indicator_frame_index] - 4 - 3, 8, 8));
                            }
                            else
                            {
                Color.RGBtoHSB(0,255,0,
                        hsb_cmpt);
                final double preview_brightness = 0.2;
                // Countdown counts up to 12 land here but still ramp over 8. Count 12 gives 0.2 +
                // 0.8 * 1.5 = 1.4, which is capped to 1.0, so counts 8 to 12 look the same.
                hsb_cmpt[2] = (float)Math.min(1.0, preview_brightness + (1.0 - preview_brightness)*(buy_countdown_count/8.0));
                g2d.setColor(Color.getHSBColor(hsb_cmpt[0], hsb_cmpt[1], hsb_cmpt[2]));
                                g2d.fillRect(Math.round(left_x), Math.round(m_demark_countdown_top[indicator_frame_index]), Math.round(center_x - left_x), Math.round(m_demark_countdown_bottom[indicator_frame_index] - m_demark_countdown_top[indicator_frame_index]));
                            }
                        }
                        if(sell_countdown_count > 0 && rise_7 > 0)
                        {
                            if(sell_countdown_count >= 13)
                            {
                                GeneralPath triangle_path = new GeneralPath();
                                triangle_path.moveTo(left_x - 1, m_demark_countdown_bottom[indicator_frame_index] - 5);
                                triangle_path.lineTo(x + 1, m_demark_countdown_bottom[indicator_frame_index] + 1);                                
                                triangle_path.lineTo(center_x + 1, m_demark_countdown_bottom[indicator_frame_index] - 5);                                
                                triangle_path.lineTo(center_x - 1, m_demark_countdown_bottom[indicator_frame_index] - 5);
                                triangle_path.lineTo(center_x - 1, m_demark_countdown_top[indicator_frame_index]);
                                triangle_path.lineTo(left_x + 1, m_demark_countdown_top[indicator_frame_index]);
                                triangle_path.lineTo(left_x + 1, m_demark_countdown_bottom[indicator_frame_index] - 5);
                                triangle_path.lineTo(left_x - 1, m_demark_countdown_bottom[indicator_frame_index] - 5);
                                triangle_path.closePath();

                                g2d.setColor(demark_sell_complete_color);
                                g2d.fill(triangle_path);
                                if((special_conditions & 4) == 4)
                                    g2d.fill(new Ellipse2D.Double(x - 4, m_demark_setup_top[indicator_frame_index] - 4 - 3, 8, 8));
                            }
                            else
                            {
                Color.RGBtoHSB(255,0,0,
                        hsb_cmpt);
                final double preview_brightness = 0.2;
                hsb_cmpt[2] = (float)Math.min(1.0, preview_brightness + (1.0 - preview_brightness)*(sell_countdown_count/8.0));
                g2d.setColor(Color.getHSBColor(hsb_cmpt[0], hsb_cmpt[1], hsb_cmpt[2]));
                                g2d.fillRect(Math.round(left_x), Math.round(m_demark_countdown_top[indicator_frame_index]), Math.round(center_x - left_x), Math.round(m_demark_countdown_bottom[indicator_frame_index] - m_demark_countdown_top[indicator_frame_index]));
                            }
                        }
                    }                
                }
                else if(ISCharts.m_indicator_index[indicator_frame_index] > 0 && ISCharts.test_flag(256) && QDataContainer.s_indicator_lists[indicator_frame_index] != null)// regular indicator
                {
                    float indicator_data_y[] = {-1.0f, -1.0f, -1.0f};
                    float logical_zero_level = logical_indicator_to_screen(indicator_frame_index, 0.0);

                    for(range_counter = 0; range_counter < ChartFrame.m_num_indicator_lines[indicator_frame_index]; range_counter++)
                    {
                        if(charts.is_breakout_indicator_x(0) && range_counter == 2)
                            indicator_data_y[range_counter] = logical_indicator_to_screen2(indicator_values[range_counter]);
                        else
                            indicator_data_y[range_counter] = logical_indicator_to_screen(indicator_frame_index, indicator_values[range_counter]);
                        
                        // A screen y of 0 or less is treated as no value. The point is skipped,
                        // and the previous value and y for this line keep their old state.
                        if(indicator_data_y[range_counter] > 0.0f)
                        {
                            if((charts.is_RSI_indicator_x(indicator_frame_index) || charts.is_CCI_indicator_x(indicator_frame_index))&& range_counter == 0)
                            {
                                // This builds RSI/CCI region clouds. A path opens on the threshold
                                // line, follows the curve while the value stays beyond the line,
                                // and closes back along the line to its start point. Overbought
                                // regions go to the red list and oversold regions to the green
                                // list.
                                if(indicator_values[range_counter] > m_rsi_overbought_line[indicator_frame_index])// overbought
                                {
                                    // -99999 means this line has no earlier point in this pass.
                                    // The cloud then starts at this bar on the threshold line
                                    // rather than at a crossing midpoint.
                                    if(fprev_indicator_values[range_counter] == -99999.0)// first time
                                    {
                                        rsi_last_centerpoint = new Point2D.Float(x, m_rsi_overbought_y[indicator_frame_index]);
                                        rsi_current_path = new GeneralPath();
                                        rsi_current_path.moveTo(x, m_rsi_overbought_y[indicator_frame_index]);
                                    }
                                    else if(fprev_indicator_values[range_counter] > m_rsi_overbought_line[indicator_frame_index])// still above
                                    {
                                        rsi_current_path.lineTo(x, indicator_data_y[range_counter]);
                                    }
                                    else if(fprev_indicator_values[range_counter] <= m_rsi_overbought_line[indicator_frame_index]) // just entered the overbought region
                                    {
                                        // A jump straight from oversold to overbought skips the
                                        // neutral band. The open green cloud is closed on the
                                        // oversold line at the previous bar, and a new overbought
                                        // cloud starts halfway between the two bars.
                                        if(fprev_indicator_values[range_counter] < m_rsi_oversold_line[indicator_frame_index])// coming straight from the oversold region
                                        {
                                            if(rsi_current_path == null)
                                            {
                                                System.out.println("current_path2 should not be null: " + range_counter);
                                                System.exit(100);
                                            }
                                            else
                                            {
                                                rsi_current_path.lineTo(prev_x, m_rsi_oversold_y[indicator_frame_index]);
                                                rsi_current_path.lineTo(rsi_last_centerpoint.getX(), rsi_last_centerpoint.getY());
                                                rsi_current_path.closePath();
                                                rsi_green_cloud_list.add(rsi_current_path);
                                                rsi_last_centerpoint = new Point2D.Float((x + prev_x)/2.0f, m_rsi_overbought_y[indicator_frame_index]); // create new overbought centerpoint
                                            }
                                        }
                                        else 
                                        {
                                            rsi_last_centerpoint = new Point2D.Float((x + prev_x)/2.0f, m_rsi_overbought_y[indicator_frame_index]); // create new overbought centerpoint
                                        }
                                        rsi_current_path = new GeneralPath();
                                        rsi_current_path.moveTo(rsi_last_centerpoint.getX(), rsi_last_centerpoint.getY());
                                    }
                                }
                                else if(indicator_values[range_counter] <= m_rsi_overbought_line[indicator_frame_index] && indicator_values[range_counter] >= m_rsi_oversold_line[indicator_frame_index])// between the lines
                                {
                                    // On leaving a region, the cloud is closed on its threshold
                                    // line halfway between the previous bar and this one. That
                                    // mirrors how it was opened.
                                    if(fprev_indicator_values[range_counter] > m_rsi_overbought_line[indicator_frame_index])// overbought region has ended
                                    {
                                        if(rsi_current_path == null)
                                        {
                                            System.out.println("current_path2 should not be null (2): " + range_counter);
                                            System.exit(100);
                                        }
                                        else
                                        {
                                            rsi_current_path.lineTo((x + prev_x)/2.0f, m_rsi_overbought_y[indicator_frame_index]);                            
                                            rsi_current_path.lineTo(rsi_last_centerpoint.getX(), rsi_last_centerpoint.getY());
                                            rsi_current_path.closePath();
                                            rsi_red_cloud_list.add(rsi_current_path);
                                        }
                                     }
                                    else if(fprev_indicator_values[range_counter] != -99999.0 && fprev_indicator_values[range_counter] < m_rsi_oversold_line[indicator_frame_index])// oversold region has ended
                                    {
                                        if(rsi_current_path == null)
                                        {
                                            System.out.println("current_path2 should not be null (3): " + fprev_indicator_values[range_counter]);
                                            System.exit(100);
                                        }
                                        else
                                        {
                                            rsi_current_path.lineTo((x + prev_x)/2.0f, m_rsi_oversold_y[indicator_frame_index]);
                                            rsi_current_path.lineTo(rsi_last_centerpoint.getX(), rsi_last_centerpoint.getY());
                                            rsi_current_path.closePath();
                                            rsi_green_cloud_list.add(rsi_current_path);
                                        }
                                     }
                                    // Between the lines no cloud is open, so the next entry into
                                    // either region starts a fresh path.
                                    rsi_current_path = null;
                                }
                                else if(indicator_values[range_counter] < m_rsi_oversold_line[indicator_frame_index])// oversold
                                {
                                    if(fprev_indicator_values[range_counter] == -99999.0)// first time
                                    {
                                        rsi_last_centerpoint = new Point2D.Float(x, m_rsi_oversold_y[indicator_frame_index]);
                                        rsi_current_path = new GeneralPath();
                                        rsi_current_path.moveTo(x, m_rsi_oversold_y[indicator_frame_index]);
                                    }
                                    else if(fprev_indicator_values[range_counter] < m_rsi_oversold_line[indicator_frame_index])// still in oversold region
                                    {
                                        rsi_current_path.lineTo(x, indicator_data_y[range_counter]);
                                    }
                                    else if(fprev_indicator_values[range_counter] >= m_rsi_oversold_line[indicator_frame_index]) // just entered the oversold region
                                    {
                                        // This mirrors the overbought case: the open red cloud is
                                        // closed at the previous bar on the overbought line.
                                        if(fprev_indicator_values[range_counter] > m_rsi_overbought_line[indicator_frame_index])// coming straight from the overbought region
                                        {
                                            if(rsi_current_path == null)
                                            {
                                                System.out.println("current_path2 should not be null (4): " + range_counter);
                                                System.exit(100);
                                            }
                                            else
                                            {
                                                rsi_current_path.lineTo(prev_x, m_rsi_overbought_y[indicator_frame_index]);
                                                rsi_current_path.lineTo(rsi_last_centerpoint.getX(), rsi_last_centerpoint.getY());
                                                rsi_current_path.closePath();
                                                rsi_red_cloud_list.add(rsi_current_path);
                                                rsi_last_centerpoint = new Point2D.Float((x + prev_x)/2.0f, m_rsi_oversold_y[indicator_frame_index]); // create new oversold centerpoint
                                            }
                                        }
                                        else 
                                        {
                                            rsi_last_centerpoint = new Point2D.Float((x + prev_x)/2.0f, m_rsi_oversold_y[indicator_frame_index]); // create new oversold centerpoint
                                        }
                                        rsi_current_path = new GeneralPath();
                                        rsi_current_path.moveTo(rsi_last_centerpoint.getX(), rsi_last_centerpoint.getY());
                                    }
                                }
                            }// end if RSI
                            
                            // prev_x is shared by all lines and is updated every bar, so "first
                            // bar" means the first screen bar, not the first drawn point of this
                            // line.
                            if(prev_x != -1.0f)// continue from the previous bar
                            {
                                // These lines are drawn as bars from the zero level instead of as
                                // path segments. They are lines 0 and 1 of the breakout indicator,
                                // line 2 of MACD, MACD histogram and PPO, and line 1 of the
                                // sentiment indicators.
                                if((charts.is_breakout_indicator_x(indicator_frame_index) && (range_counter == 0 || range_counter == 1)) ||
                                    ((charts.is_MACD_indicator_x(indicator_frame_index) || charts.is_MACD_Histogram_indicator_x(indicator_frame_index) || charts.is_PPO_indicator_x(indicator_frame_index)) && range_counter == 2) ||
                                    ((charts.is_sentiment_indicator_x(indicator_frame_index) || charts.is_macro_sentiment_indicator_x(indicator_frame_index)) && range_counter == 1))
                                {
                                    float right_wick_min_x = x + m_bar_width/2,
                                        left_wick_max_x = right_wick_min_x - m_bar_width + 1;
                                    // In Java2D, screen y grows downward. A point lower on screen
                                    // than the zero level gets the down colour and a bar from zero
                                    // down to it. Otherwise the bar runs from the point down to
                                    // zero, so the height stays positive in both cases.
                                    if(indicator_data_y[range_counter] > logical_zero_level)
                                    {
                                        g2d.setColor(down_candle_color);
                                        g2d.fillRect(Math.round(left_wick_max_x), Math.round(logical_zero_level), Math.round(right_wick_min_x - left_wick_max_x), Math.round(indicator_data_y[range_counter] - logical_zero_level));
                                    }
                                    else
                                    {
                                        g2d.setColor((green_up_candle_color));
                                        g2d.fillRect(Math.round(left_wick_max_x), Math.round(indicator_data_y[range_counter]), Math.round(right_wick_min_x - left_wick_max_x), Math.round(logical_zero_level - indicator_data_y[range_counter]));
                                    }
                                }
                                else if(!charts.is_MACD_Histogram_indicator_x(indicator_frame_index) || (range_counter != 0 && range_counter != 1))
                                indicator_paths[range_counter].lineTo(x, indicator_data_y[range_counter]);
                            }
                            else// first bar
                            {                                    
                                if(((charts.is_breakout_indicator_x(indicator_frame_index) && (range_counter == 0 || range_counter == 1)) ||
                                    ((charts.is_MACD_Histogram_indicator_x(indicator_frame_index) || charts.is_MACD_indicator_x(indicator_frame_index) || charts.is_PPO_indicator_x(indicator_frame_index)) && range_counter == 2) ||
                                    ((charts.is_sentiment_indicator_x(indicator_frame_index) || charts.is_macro_sentiment_indicator_x(indicator_frame_index)) && range_counter == 1))
                                    && indicator_data_y[range_counter] > 0.0f)
                                {
                                    float right_wick_min_x = x + m_bar_width/2,
                                            left_wick_max_x = right_wick_min_x - m_bar_width + 1;
                                    if(indicator_data_y[range_counter] > logical_zero_level)
                                    {
                                        g2d.setColor(down_candle_color);
                                        g2d.fillRect(Math.round(left_wick_max_x), Math.round(logical_zero_level), Math.round(right_wick_min_x - left_wick_max_x), Math.round(indicator_data_y[range_counter] - logical_zero_level));
                                    }
                                    else
                                    {
                                        g2d.setColor((green_up_candle_color));
                                        g2d.fillRect(Math.round(left_wick_max_x), Math.round(indicator_data_y[range_counter]), Math.round(right_wick_min_x - left_wick_max_x), Math.round(logical_zero_level - indicator_data_y[range_counter]));
                                    }
                                }
                                else if(!charts.is_MACD_Histogram_indicator_x(indicator_frame_index) || (range_counter != 0 && range_counter != 1))
                                indicator_paths[range_counter].moveTo(x, indicator_data_y[range_counter]);
                            }
                            prev_y[range_counter] = indicator_data_y[range_counter];
                            fprev_indicator_values[range_counter] = indicator_values[range_counter];
                        }                            
                    }                        
                }
                // volume MA line
                float volume_y = logical_vol_to_screen((float)smoothed_volume);
                if(volume_y < 0)// keep the line inside the frame
                    volume_y = 0;
                if(prev_x == -1)
                    volume_path.moveTo(x, volume_y);
                else
                    volume_path.lineTo(x, volume_y);
                
                float prev_volume_y = volume_y;
                float overlay_y[] = {-1.0f, -1.0f, -1.0f}, senkou_y[] = {-1.0f, -1.0f};
                        
                // Parabolic SAR dots, overlay lines and band lines
                for(int overlay_index = 0; overlay_index < ISCharts.m_overlay_types.length; overlay_index++)
                {
                    int current_overlay_type = ISCharts.m_overlay_types[overlay_index];
                    if(current_overlay_type > 0 || has_ichimoku)
                    {                                                    
                        // Overlay values outside the visible price range are not plotted. The path
                        // is not broken either, so the next in-range point joins the last one with
                        // a straight segment across the gap.
                        if(indicator_values2[overlay_index] >= m_min_price && 
                                indicator_values2[overlay_index] <= m_max_price)
                        {
                        overlay_y[overlay_index] = logical_to_screen_y((float)indicator_values2[overlay_index]);
                        if(charts.is_parabolic_SAR(current_overlay_type))
                        {
                            // The dot radius is half the bar width, clamped to 1..6, with integer
                            // halving. Width 5 gives 2, width 20 gives 6 and width 1 gives 1.
                            float radius = Math.max(Math.min(m_bar_width/2, 6.0f), 1.0f);
                            g2d.setColor(ChartFrame.bollinger_color);
                            g2d.fill(new Ellipse2D.Double(x - radius, overlay_y[overlay_index] - radius, radius*2, radius*2));
                        }
                        else
                        {
                            if(prev_overlay_y[overlay_index] == -1.0f)
                                overlay_paths[overlay_index].moveTo(x, overlay_y[overlay_index]);
                            else
                                overlay_paths[overlay_index].lineTo(x, overlay_y[overlay_index]);

                            prev_overlay_y[overlay_index] = overlay_y[overlay_index];                            
                        }
                        }
                        if((charts.is_bollinger_band(current_overlay_type) || charts.is_keltner_band(current_overlay_type)
                                || charts.is_donchian_channel(current_overlay_type) || has_ichimoku))
                        {
                            senkou_y[0] = logical_to_screen_y((float)senkou_indicator_values[0]);
                            senkou_y[1] = logical_to_screen_y((float)senkou_indicator_values[1]);
                            for(int j = 0; j < 2; j ++)
                            {
                                if(senkou_indicator_values[j] >= m_min_price && 
                                    senkou_indicator_values[j] <= m_max_price && senkou_y[j] > 0)                                    
                                {
                                    if(prev_senkou_y[j] == -1.0f)
                                        senkou_paths[j].moveTo(x, senkou_y[j]);
                                    else
                                        senkou_paths[j].lineTo(x, senkou_y[j]);
                                    prev_senkou_y[j] = senkou_y[j];
                                }
                            }
                        }
                    }                
                }
                
                // Ichimoku cloud between Senkou A and Senkou B
                if(has_ichimoku &&
                        senkou_indicator_values[0] >= m_min_price && 
                        senkou_indicator_values[0] <= m_max_price && 
                        senkou_y[0] > 0 &&
                        senkou_indicator_values[1] >= m_min_price && 
                        senkou_indicator_values[1] <= m_max_price && 
                        senkou_y[1] > 0)
                {
                    // The Ichimoku cloud is built as one polygon per stretch between crossings.
                    // The path runs forward along the line that has the larger screen y, and
                    // m_temp_points collects the other line. At a crossing the points are replayed
                    // in reverse and the path returns to its start, so the polygon encloses the
                    // gap between the lines.
                    if(current_path == null)
                    {
                        m_temp_points.clear();
                        current_path = new GeneralPath();
                        if(senkou_y[0] > senkou_y[1])
                        {
                            current_trend = 0;
                            // When the first point is added, only the starting line's point is
                            // recorded, and cloud_end_point marks where the polygon returns to.
                            current_path.moveTo(x, senkou_y[0]);
                            cloud_end_point = new Point2D.Float(x, senkou_y[0]);
                        }
                        else
                        {
                            current_trend = 1;
                            current_path.moveTo(x, senkou_y[1]);  
                            cloud_end_point = new Point2D.Float(x, senkou_y[1]);
                        }
                    }
                    else if(senkou_y[0] > senkou_y[1])
                    {
                        // A flip from trend 1 to trend 0 ends a trend-1 cloud. Trend-1 clouds go
                        // to the green list and trend-0 clouds to the red list, here and in the
                        // final close after the loop.
                        if(current_trend != 0)// lines crossed: close the current cloud
                        {
                            // The crossing x is taken halfway between the previous bar and this
                            // one rather than at the exact intersection.
                            Point2D cross_point = new Point2D.Float((x + prev_x)/2.0f, (prev_senkou_y[0] + senkou_y[0])/2.0f);
                            current_path.lineTo(cross_point.getX(), cross_point.getY());
                            for(int k = m_temp_points.size() - 1; k >= 0; k--)
                            {
                                Point2D p = m_temp_points.get(k);
                                current_path.lineTo(p.getX(), p.getY());                                                           
                            }
                            current_path.lineTo(cloud_end_point.getX(), cloud_end_point.getY());
                            current_path.closePath();
                            green_cloud_list.add(current_path);
                            
                            m_temp_points.clear();
                            // The next cloud starts at the crossing point, so adjacent clouds
                            // touch.
                            cloud_end_point = cross_point;
                            current_path = new GeneralPath();
                            current_path.moveTo(cloud_end_point.getX(), cloud_end_point.getY());
                            current_trend = 0;
                        }
                        else
                        {
                            current_path.lineTo(x, senkou_y[0]);
                            m_temp_points.add(new Point2D.Float(x, senkou_y[1]));
                        }
                    }
                    else if(current_trend != 0)
                    {
                        current_path.lineTo(x, senkou_y[1]);                        
                        m_temp_points.add(new Point2D.Float(x, senkou_y[0]));
                    }
                    else// lines crossed: close the current cloud
                    {                            
                        Point2D cross_point = new Point2D.Float((x + prev_x)/2.0f, (prev_senkou_y[0] + senkou_y[0])/2.0f);
                        current_path.lineTo(cross_point.getX(), cross_point.getY());
                        for(int k = m_temp_points.size() - 1; k >= 0; k--)
                        {
                            Point2D p = m_temp_points.get(k);
                            current_path.lineTo(p.getX(), p.getY());                                                           
                        }
                        current_path.lineTo(cloud_end_point.getX(), cloud_end_point.getY());                            
                        current_path.closePath();
                        red_cloud_list.add(current_path);
                        
                        m_temp_points.clear();
                        cloud_end_point = cross_point;
                        current_path = new GeneralPath();
                        current_path.moveTo(cloud_end_point.getX(), cloud_end_point.getY());
                        current_trend = 1;
                    }                        
                }
                prev_x = x;
            }// for bar_counter                    
            
            // Any cloud still open after the last bar is closed without a crossing point. Its
            // colour follows the trend it was built under.
            if(current_path != null)
            {
                for(int k = m_temp_points.size() - 1; k >= 0; k--)
                {
                    Point2D p = m_temp_points.get(k);
                    current_path.lineTo(p.getX(), p.getY());
                }
                current_path.lineTo(cloud_end_point.getX(), cloud_end_point.getY());   
                current_path.closePath();
                if(current_trend != 0)
                    green_cloud_list.add(current_path);
                else
                    red_cloud_list.add(current_path);
                
            }
            // A region still open after the last bar is closed at that bar. After the loop,
            // indicator_values holds the last bar's values, so they decide whether the region was
            // overbought or oversold.
            if(rsi_current_path != null)
            {
                if(indicator_values[0] > m_rsi_overbought_line[indicator_frame_index])
                {
                    rsi_current_path.lineTo(x, m_rsi_overbought_y[indicator_frame_index]);                            
                    rsi_current_path.lineTo(rsi_last_centerpoint.getX(), rsi_last_centerpoint.getY());
                    rsi_current_path.closePath();
                    rsi_red_cloud_list.add(rsi_current_path);
                }
                else if(indicator_values[0] < m_rsi_oversold_line[indicator_frame_index])
                {
                    rsi_current_path.lineTo(x, m_rsi_oversold_y[indicator_frame_index]);
                    rsi_current_path.lineTo(rsi_last_centerpoint.getX(), rsi_last_centerpoint.getY());
                    rsi_current_path.closePath();
                    rsi_green_cloud_list.add(rsi_current_path);
                }
            }
                                                        
            // zero line for the breakout indicator
            if(charts.is_breakout_indicator_x(indicator_frame_index) && 
                    !charts.is_intraday_chart() && ChartFrame.m_compression_ratio == 1)                
            {
                float zero_indicator_y = logical_indicator_to_screen2(0.0);
                               
                g2d.setColor(grid_color2);                                  
                g2d.drawLine(m_screen_origin_x, Math.round(zero_indicator_y), m_width - axis_right_margin + 1, Math.round(zero_indicator_y));
                g2d.drawString("0", m_screen_origin_x + 3, zero_indicator_y + 3.0f);
            }

            // Indicator lines are always drawn solid, whatever stroke the Graphics carries in.
            g2d.setStroke(ChartFrame.default_stroke);
            // stroke the indicator lines accordingly
            for(range_counter = 0; range_counter < ChartFrame.m_num_indicator_lines[indicator_frame_index]; range_counter++)
            {
                // The colours come from indicator_colors by line number, so a fourth line would
                // overrun the array.
                g2d.setColor(indicator_colors[range_counter]);                                      	                    
                g2d.draw(indicator_paths[range_counter]);
            }

            // Region clouds are filled after the lines are stroked, so they paint over the lines
            // where they overlap.
            if(charts.is_RSI_indicator_x(indicator_frame_index) || charts.is_CCI_indicator_x(indicator_frame_index))
            {
                g2d.setColor(ichimoku_green_cloud_color);
                for(int cloud_index = 0; cloud_index < rsi_green_cloud_list.size(); cloud_index++)
                {
                    GeneralPath path = rsi_green_cloud_list.get(cloud_index);
                    g2d.fill(path);
                }

                g2d.setColor(ichimoku_red_cloud_color);
                for(int cloud_index = 0; cloud_index < rsi_red_cloud_list.size(); cloud_index++)
                {
                    GeneralPath path = rsi_red_cloud_list.get(cloud_index);
                    g2d.fill(path);
                }                                                    
            }
            
           /////////////////////////////////////////////////////////////////////            
            // Draw overlay lines that show up on the main graph
           ////////////////////////////////////////////////////////////////////
            if(indicator_frame_index == 0)
            {
                if(!charts.has_ichimoku_cloud())// not ichimoku
                {
                    // Only Bollinger and Keltner overlays are dashed. The stroke is reset after
                    // each one so the next overlay starts solid.
                    for(int i = 0; i < 3; i++)
                    {
                    if(charts.is_bollinger_band(ISCharts.m_overlay_types[i]) || charts.is_keltner_band(ISCharts.m_overlay_types[i]))
                        g2d.setStroke(bollinger_dashed_pattern);                
                    g2d.setColor(overlay_colors[i]);
                    g2d.draw(overlay_paths[i]);
                    g2d.setStroke(ChartFrame.default_stroke);
                    }                    
                }
                // The Senkou lines are stroked before the clouds are filled, so the fills cover
                // them where they overlap.
                if(has_ichimoku && charts.ichimoku_enabled())// Draw SenkouA and SenkouB lines
                {
                    g2d.setColor(SenkouA_color);
                    g2d.draw(senkou_paths[0]);
                    g2d.setColor(SenkouB_color);
                    g2d.draw(senkou_paths[1]);

                    g2d.setColor(ichimoku_green_cloud_color);
                    for(int cloud_index = 0; cloud_index < green_cloud_list.size(); cloud_index++)
                    {
                        GeneralPath path = green_cloud_list.get(cloud_index);
                        g2d.fill(path);
                    }

                    g2d.setColor(ichimoku_red_cloud_color);
                    for(int cloud_index = 0; cloud_index < red_cloud_list.size(); cloud_index++)
                    {
                        GeneralPath path = red_cloud_list.get(cloud_index);
                        g2d.fill(path);
                    }                    
                }
                else // band lines
                {
                for(int i = 0; i < 2; i++)
                {
                    // For Donchian, the second line changes only the stroke. It keeps the colour
                    // set on the first pass.
                    if(i == 1 && charts.has_donchian())
                        g2d.setStroke(bollinger_dashed_pattern);                
                    else
                    {
                        g2d.setStroke(default_stroke);
                        g2d.setColor(bollinger_color);
                    }
                g2d.draw(senkou_paths[i]);
                    
                }                                 
                }
                // The volume average line is drawn only in frame 0 and only when a period is set.
                if(ISCharts.m_volume_MA_period > 0)// draw volume MA
                {
                    g2d.setColor(volume_MA_line_color);
                    g2d.draw(volume_path);
                }
                
            }            
        }                                

        @Override
        public void paintComponent (Graphics graphics) {
            super.paintComponent(graphics);
            // The negated >= test also rejects NaN, not just negative values, so an unset or
            // broken scale draws nothing.
            if ( !m_initialized || !(m_logical_origin_y >= 0) )
                return;

            Graphics2D g2 = (Graphics2D) graphics;
            ISCharts parent = ISCharts.getInstance();

            // chart prices axises
            for (int i = 0; i <= m_num_ticks; ++i){
                // Ticks step from the shadow origin. Tick 0 snaps to the real origin when the two
                // differ by more than 0.01, so the bottom label shows the true lowest value.
                float tick_logical_y = (float)( m_logical_tick_spacing * i + m_logical_shadow_origin_y);
                if ( i == 0 && Math.abs(m_logical_origin_y - m_logical_shadow_origin_y) > 0.01 ) {
                    tick_logical_y = (float)m_logical_origin_y;
                }
                int grid_y = logical_to_screen_y(tick_logical_y);

                // Flag 32 draws a full-width grid line. Without it, only a 7-pixel mark is drawn
                // outside the right axis.
                if (ISCharts.test_flag(32)){
                    g2.setColor(grid_color);
                    g2.drawLine(m_screen_origin_x, grid_y, m_width - axis_right_margin + 1, grid_y);
                }
                else {
                    g2.setColor(text_label_color);
                    g2.drawLine(m_width - axis_right_margin + 1, grid_y, m_width - axis_right_margin + 8, grid_y);
                }

                g2.setColor(text_label_color);
                g2.setFont(axis_label_font);
                g2.drawString(parent.format_number(tick_logical_y,5,false), m_width - axis_right_margin + 10 , grid_y + 3);
            }
            // axis enclosure
            g2.setColor(axis_color);
            g2.setFont(axis_label_font);

            g2.drawLine(5, 20,
                    5, m_screen_origin_y);
            g2.drawLine(m_width - axis_right_margin, 20,
                    m_width - axis_right_margin, m_screen_origin_y);

            // x-axis: horizontal line below charts
            g2.drawLine(5, m_screen_origin_y,
                    m_width - axis_right_margin, m_screen_origin_y);

            for (int i = 0; i < m_time_labels.size(); ++i){
                m_time_labels.get(i).draw(g2);
            }
            // With flag 67108864 the candles are also joined by a line through each body's center.
            // For example, left 10, right 16, top 40, bottom 60 gives the point (13, 50).
            GeneralPath poly = new GeneralPath();
            for (int i = 0; i < m_candles.size(); ++i){
                CandleView candle = m_candles.get(i);
                if ( ISCharts.test_flag(67108864) ) {
                    int mid_x = (candle.m_left + candle.m_right) / 2;
                    int mid_y = (candle.m_top + candle.m_bottom) / 2;
                    if ( i == 0 )
                        poly.moveTo(mid_x, mid_y);
                    else
                        poly.lineTo(mid_x, mid_y);
                }

                candle.draw(g2);
            }

            if ( ISCharts.test_flag(67108864) ) {
                // This stroke stays set while the annotations below are drawn and is reset after
                // them.
                g2.setStroke(new BasicStroke(2.0F));
                g2.setColor(up_candle_color);
                g2.draw(poly);
            }

            for (int i = 0; i < QLinesContainer.m_annotates.size(); ++i){
                AnnotateView ruler = QLinesContainer.m_annotates.get(i);
                // Annotations are drawn only if they overlap the visible bar range widened by two
                // bars on each side.
                if ( ruler.m_right_index >= m_start_index - 2 && ruler.m_left_index <= m_last_index + 2 )
                    ruler.draw(g2);
            }
            g2.setStroke(new BasicStroke(1.0F));
            // primary volume chart
            if ( m_num_vol_ticks > 0 ) {
                // Because the extent is negative, the step is negative and the volume ticks climb
                // from the x axis. With -400 and 7 ticks: (int)(-80) / 7 = -11 pixels, about the
                // bottom fifth of the chart.
                int tick_step = (int)(0.2 * m_screen_extends_height) / m_num_vol_ticks;
                g2.setColor(text_label_color);
                for (int tick_index = 0; tick_index <= m_num_vol_ticks; ++ tick_index){
                    g2.drawLine(0, m_screen_origin_y + tick_step * tick_index , 9, m_screen_origin_y + tick_step * tick_index);
                    double vol_value = m_logical_vol_origin_y + tick_index * m_logical_vol_tick_spacing;
                    String value_str = "";
                    // Forex symbols use the fixed DF4 format. Other symbols use the generic
                    // 4-digit formatter.
                    if (is_forex_symbol()) {
                        value_str = parent.DF4.format(vol_value);
                    }
                    else {
                        value_str = parent.format_number(vol_value, 4, false);
                    }
                    g2.setFont(axis_label_font);
                    g2.drawString(value_str, 10, m_screen_origin_y + tick_step * tick_index + 3);
                }
            }

            // Panel 1's frame and ticks are nested here, so they appear only when panel 0 also
            // passes these checks.
            if ( ISCharts.m_indicator_index[0] > 0 && ISCharts.test_flag(256)
                    && QDataContainer.s_indicator_lists[0] != null ) {
                if (parent.is_demark_indicator_x(0)) {
                    g2.setColor(dark_text_label_color);
                    g2.setFont(indicator_label_font);
                    g2.drawString("Reversal", 5, m_demark_setup_top[0] + 10);
                    g2.drawString("Exhaustion", 5, m_demark_countdown_top[0] + 10);
                }

                if ( m_indicator_logical_ticks[0] != null ) {
                    for (int i = 0; i < m_indicator_logical_ticks[0].length; ++i) {
                        float tick_value = m_indicator_logical_ticks[0][i];
                        float tick_y = logical_indicator_to_screen(0, tick_value);
                        g2.setColor(grid_color);
                        g2.drawLine(m_screen_origin_x, Math.round(tick_y)
                                , m_width - axis_right_margin + 1, Math.round(tick_y));
                        g2.setColor(text_label_color);
                        g2.drawString(parent.format_number(tick_value,4,false)
                                , m_width - axis_right_margin + 10, 3 + Math.round(tick_y));
                    }
                }
                g2.setColor(axis_color);
                // Origin plus the negative extent is the panel's top edge, so these lines close a
                // rectangle.
                g2.drawLine(5, m_indicator_screen_origin_y[0] + m_indicator_screen_extends_height[0],
                        5, m_indicator_screen_origin_y[0]);
                g2.drawLine(m_width - axis_right_margin, m_indicator_screen_origin_y[0] + m_indicator_screen_extends_height[0],
                        m_width - axis_right_margin, m_indicator_screen_origin_y[0]);

                g2.drawLine(5, m_indicator_screen_origin_y[0],
                        m_width - axis_right_margin, m_indicator_screen_origin_y[0]);
                g2.drawLine(5, m_indicator_screen_origin_y[0] + m_indicator_screen_extends_height[0],
                        m_width - axis_right_margin, m_indicator_screen_origin_y[0] + m_indicator_screen_extends_height[0]);

                if ( ISCharts.m_indicator_index[1] > 0 && QDataContainer.s_indicator_lists[1] != null ) {
                    g2.setColor(axis_color);
                    g2.drawLine(5, m_indicator_screen_origin_y[1] + m_indicator_screen_extends_height[1],
                            5, m_indicator_screen_origin_y[1]);
                    g2.drawLine(m_width - axis_right_margin, m_indicator_screen_origin_y[1] + m_indicator_screen_extends_height[1],
                            m_width - axis_right_margin, m_indicator_screen_origin_y[1]);

                    g2.drawLine(5, m_indicator_screen_origin_y[1],
                            m_width - axis_right_margin, m_indicator_screen_origin_y[1]);
                    g2.drawLine(5, m_indicator_screen_origin_y[1] + m_indicator_screen_extends_height[1],
                            m_width - axis_right_margin, m_indicator_screen_origin_y[1] + m_indicator_screen_extends_height[1]);

                    if (parent.is_demark_indicator_x(1)) {
                        g2.setColor(dark_text_label_color);
                        g2.setFont(indicator_label_font);
                        g2.drawString("Reversal", 5, m_demark_setup_top[1] + 10);
                        g2.drawString("Exhaustion", 5, m_demark_countdown_top[1] + 10);
                    }
                    if ( m_indicator_logical_ticks[1] != null ) {
                        for (int i = 0; i < m_indicator_logical_ticks[1].length; ++i) {
                            float tick_value = m_indicator_logical_ticks[1][i];
                            float tick_y = logical_indicator_to_screen(1, tick_value);
                            g2.setColor(grid_color);
                            g2.drawLine(m_screen_origin_x, Math.round(tick_y)
                                    , m_width - axis_right_margin + 1, Math.round(tick_y));
                            g2.setColor(text_label_color);
                            g2.drawString(parent.format_number(tick_value,4,false)
                                    , m_width - axis_right_margin + 10, 3 + Math.round(tick_y));
                        }
                    }
                }
            }

            // Indicator plots are drawn whether or not the panel frames above were shown.
            draw_indicator(graphics,0);
            draw_indicator(graphics,1);

            if ( ISCharts.test_flag(268435456) ) {
                generate_TDST_levels(0);
                generate_TDST_levels(1);
            }

            // Two passes so that lines carrying flag 4 end up on top of all the others.
            if (m_trendlines.size() > 0 && ISCharts.test_flag(1)) {
                // lines without flag 4 first
                for (QLineData line_data : m_trendlines) {
                    if (!line_data.test_flag(4)) {
                        draw_line(line_data, g2);
                    }
                }
                // lines with flag 4 drawn on top
                for (QLineData line_data : m_trendlines) {
                    if ( line_data.test_flag(4) ) {
                        draw_line(line_data, g2);
                    }
                }
            }

            // Chart label
            g2.setColor(dark_text_label_color);
            g2.setStroke(new BasicStroke(2.0F));

            g2.setFont(indicator_label_font);
            g2.drawString(m_chart_label + " " + m_debug_label, 7, m_chartlabel_offset_y + 1);

            if ( ISCharts.m_indicator_index[0] > 0 && ISCharts.test_flag(256) ) {
                // The label sits at the panel's top edge (origin plus negative extent), offset
                // like the main chart label.
                g2.drawString(m_indicator_label[0], 7, m_indicator_screen_origin_y[0] + m_indicator_screen_extends_height[0] + m_chartlabel_offset_y + 1);
                if ( m_indicator_warning_label[0].length() > 0 ) {
                    g2.setColor(warning_text_label_color);
                    // Origin plus half the negative extent is the vertical middle of the panel.
                    g2.drawString(m_indicator_warning_label[0], 45, m_indicator_screen_origin_y[0] + m_indicator_screen_extends_height[0]/2 + 1);
                }
            }
            if ( ISCharts.m_indicator_index[1] > 0 && ISCharts.test_flag(256) ) {
                g2.drawString(m_indicator_label[1], 7, m_indicator_screen_origin_y[1] + m_indicator_screen_extends_height[1] + m_chartlabel_offset_y + 1);
                if ( m_indicator_warning_label[1].length() > 0 ) {
                    g2.setColor(warning_text_label_color);
                    g2.drawString(m_indicator_warning_label[1], 45, m_indicator_screen_origin_y[1] + m_indicator_screen_extends_height[1]/2 + 1);
                }
            }

            if (m_chart_warning_label.length() > 0) {
                g2.setFont(indicator_label_font);
                g2.setColor(warning_text_label_color);
                // The price area starts at y = 20. With an extent of -400 this places the warning
                // at 20 + 200 + 1 = 221, mid-chart.
                g2.drawString(m_chart_warning_label, 85, 20 - m_screen_extends_height/2 + 1);
            }
            if (m_paint_to_file){
                g2.setFont(warning_label_font);
                g2.setColor(warning_text_label_color);
                // Right-aligned against the axis margin. With the defaults (width 1000, margin 50)
                // and a measured width of 0 it starts at x = 945.
                g2.drawString(m_logo_str, m_width - (int)(axis_right_margin + 5 + m_logo_str_width), 30);
            }

            if ( parent.has_ichimoku() ) {
                if ( parent.ichimoku_enabled() ) {
                    g2.setColor(Tenkan_color);
                    // Overlay labels stack in rows below the chart label at (offset + 1) * row +
                    // 1. For example, offset 15 gives rows at 33, 49, 65 and so on.
                    g2.drawString(m_overlay_labels[0], 7, (m_chartlabel_offset_y + 1) * 2 + 1);
                    g2.setColor(Kijun_color);
                    g2.drawString(m_overlay_labels[1], 7, (m_chartlabel_offset_y + 1) * 3 + 1);
                    g2.setColor(Chikou_color);
                    g2.drawString(m_overlay_labels[2], 7, (m_chartlabel_offset_y + 1) * 4 + 1);
                    g2.setColor(SenkouA_color);
                    g2.drawString(m_overlay_labels[3], 7, (m_chartlabel_offset_y + 1) * 5 + 1);
                    g2.setColor(SenkouB_color);
                    g2.drawString(m_overlay_labels[4], 7, (m_chartlabel_offset_y + 1) * 6 + 1);
                }
            }
            else {
                // Non-band overlays index overlay_colors, which has three entries, and every
                // overlay indexes m_overlay_labels (five entries). m_overlay_types must stay
                // within those lengths.
                for (int i = 0; i < ISCharts.m_overlay_types.length ; ++i) {
                    int overlay_type = ISCharts.m_overlay_types[i];
                    if ( overlay_type > 0 ) {
                        if ( parent.is_bollinger_band(overlay_type) || parent.is_keltner_band(overlay_type) ) {
                            g2.setColor(bollinger_color);
                            g2.drawString(m_overlay_labels[i], 7, (m_chartlabel_offset_y + 1) * (i+2) + 1);
                        }
                        else {
                            g2.setColor(overlay_colors[i]);
                            g2.drawString(m_overlay_labels[i], 7, (m_chartlabel_offset_y + 1) * (i+2) + 1);
                        }
                    }
                }
            }

            if (m_current_index >= 0 ) { // ruler
                g2.setColor(vertical_ruler_color);
                if ( ISCharts.test_flag(16777216) ) {
                    Stroke stroke = new BasicStroke(1.0F);
                    g2.setStroke(stroke);
                    g2.drawLine(5, m_current_y, m_width - axis_right_margin, m_current_y);
                }
                if ( m_popup.m_labels != null ) {
                    g2.setStroke(new BasicStroke(2.0F));
                    // Right edge minus half a bar (integer halving) puts the vertical ruler at the
                    // bar's center. It runs down to panel 0's origin.
                    int current_x = Math.round(screen_index_to_x_right(m_current_index) - m_bar_width / 2);
                    g2.drawLine(current_x, 0, current_x, m_indicator_screen_origin_y[0]);
                    m_popup.draw(g2);
                }
                if ( m_streaming_popup.m_labels != null ) {
                    m_streaming_popup.draw(g2);
                }
                g2.setStroke(new BasicStroke(1.0F));
            }

            if ( m_drag_start_x > 0 && m_drag_start_y > 0 ) {
                if (ISCharts.test_flag(512)) {
                    g2.setColor(rubberband_color);
                    g2.setStroke(new BasicStroke(2.0F));
                    g2.drawLine(m_drag_start_x,m_drag_start_y,m_drawing_curr_x,m_drawing_curr_y);
                }
                else if (ISCharts.test_flag(4096)) {
                    // The point under the cursor is 0% and the drag start is 100%. For example,
                    // start 100 and current 200 give 38.2% = 161.8, 50% = 150 and 61.8% = 138.2.
                    float logical_y2 = screen_to_logical_y(m_drawing_curr_y);
                    float logical_y1 = screen_to_logical_y(m_drag_start_y);

                    float logical_y3 = (logical_y2 + logical_y1) / 2;
                    float ifibo = 0.382f;
                    float fibo_382 = logical_y2 - 0.382f * (logical_y2 - logical_y1);
                    float fibo_618 = logical_y2 - (1-ifibo) * (logical_y2 - logical_y1);

                    // Ordering min/max makes the levels span the dragged width whichever way the
                    // mouse moved.
                    int start_x = Math.min(m_drawing_curr_x,m_drag_start_x);
                    int end_x = Math.max(m_drawing_curr_x,m_drag_start_x);

                    g2.setColor(fibo_color);
                    g2.setStroke(new BasicStroke(3.0F));
                    g2.setFont(fibo_text_font);

                    int screen_y2 = logical_to_screen_y(logical_y2);
                    g2.drawLine(start_x,screen_y2,end_x,screen_y2);
                    g2.drawString("0% " + parent.format_number(logical_y2,5,false),start_x,screen_y2-1);

                    int screen_y1 = logical_to_screen_y(logical_y1);
                    g2.drawLine(start_x,screen_y1,end_x,screen_y1);
                    g2.drawString("100% " + parent.format_number(logical_y1,5,false),start_x,screen_y1-1);

                    int screen_y3 = logical_to_screen_y(logical_y3);
                    g2.drawLine(start_x,screen_y3,end_x,screen_y3);
                    g2.drawString("50% " + parent.format_number(logical_y3,5,false),start_x,screen_y3-1);

                    int screen_y382 = logical_to_screen_y(fibo_382);
                    g2.drawLine(start_x,screen_y382,end_x,screen_y382);
                    g2.drawString("38.2% " + parent.format_number(fibo_382,5,false),start_x,screen_y382-1);

                    int screen_y618 = logical_to_screen_y(fibo_618);
                    g2.drawLine(start_x,screen_y618,end_x,screen_y618);
                    g2.drawString("61.8% " + parent.format_number(fibo_618,5,false),start_x,screen_y618-1);
                }
            }
            // Flag 134217728 shows both cursors. The price cursor is also drawn below whenever a
            // streaming worker exists.
            if ( ISCharts.test_flag(134217728) ) {
                m_price_cursor.draw(g2);
                m_indicator_cursor.draw(g2);
            }
            if ( streaming_worker != null ) {
                m_price_cursor.draw(g2);
            }

        }
    }

	
	//
	// async worker threads / stream worker / chart worker / generate worker / scan candlestick worker 
	//
    StreamingWorker streaming_worker = null;

	
    ChartWorker chart_worker = null;

    
	class RefreshChartTask extends TimerTask 
    {        
        @Override
        public void run() 
        {        	          
        	if (!isShowing()) return;
        	// Clearing the flag before the worker starts means a refresh requested while it runs
        	// stays set.
        	ISCharts.m_force_refresh = false;
        	// Each run replaces this reference without cancelling an earlier worker.
        	chart_worker = new ChartWorker();
        	chart_worker.execute();
        }
    }

	
	public JPanel m_chart_panel = new ChartPanel();

	
	//
	// action listener for the chart container / button click / combo selection
	//
	class MyActionListener implements ActionListener 
	{

		public MyActionListener()
		{			
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals("refresh_button"))
			{
				// A plain refresh reloads using existing data. force_refresh_button sets this flag
				// to true instead.
				ISCharts.m_force_refresh = false;
				chart_worker = new ChartWorker();
				chart_worker.execute();
			}
			else if (e.getActionCommand().equals("buy_button"))
			{
				ISCharts isc = ISCharts.getInstance();
				if (isc.has_valid_tradier_access_token())
				{
					// Orders open in the browser only for US symbols, with a fixed quantity of
					// 100.
					if (isc.is_US_symbol(m_stock_info.m_symbol))
						isc.open_browser("https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=" + 
								m_stock_info.m_symbol + "&quantity=100&side=buy&type=market&duration=day");
					else
						JOptionPane.showMessageDialog(ChartFrame.this, "You can only trade a US stock or options!");
				}
				else isc.inform_about_tradier();
			}
			else if (e.getActionCommand().equals("sell_button"))
			{
				ISCharts isc = ISCharts.getInstance();				
				if (isc.has_valid_tradier_access_token())
				{
					if (isc.is_US_symbol(m_stock_info.m_symbol))
						isc.open_browser("https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=" +
								m_stock_info.m_symbol + "&quantity=100&side=sell&type=market&duration=day");
					else
						JOptionPane.showMessageDialog(ChartFrame.this, "You can only trade a US stock or options!");
				}
				else isc.inform_about_tradier();
			}
			else if (e.getActionCommand().equals("play_button"))
			{
				ISCharts isc = ISCharts.getInstance();
				if (isc.is_intraday_chart())
				{					
					if (isc.allow_IEX_data())
					{	
						// Only one streaming worker runs at a time. Pressing play again while
						// streaming does nothing; once a stream has ended, play starts a new one.
						if (streaming_worker == null || streaming_worker.isDone())
						{
							streaming_worker = new StreamingWorker();
							streaming_worker.execute();
							JOptionPane.showMessageDialog(ChartFrame.this, "Data Streaming Started");
						}
					}
					else
						JOptionPane.showMessageDialog(ChartFrame.this, "You need Master Trader subscription for data streaming!");
				}
				else
					JOptionPane.showMessageDialog(ChartFrame.this, "Data Streaming can only be applied to intraday timeframe!");
			}
			else if (e.getActionCommand().equals("stop_button"))
			{
				// stop_streaming() also clears the quote bubble, and leaves the field null so that
				// play_button can start a new worker.
				if (streaming_worker != null)
				{
					stop_streaming();
					m_chart_panel.repaint();
					JOptionPane.showMessageDialog(ChartFrame.this, "Data Streaming Stopped");
				}
			}
			else if (e.getActionCommand().equals("Remove") || e.getActionCommand().equals("delete_button"))
			{
				// "Remove" and the toolbar's delete_button act only while delete_button is enabled.
				if (delete_button.isEnabled())
				{
					m_trendlines.clear();
					QLinesContainer.remove_selected_lines();
					QLinesContainer.clear_annotates(1);
					// The overlay trendlines are rebuilt after the removal, before the repaint.
					init_overlay_trendlines();
					m_chart_panel.repaint();
				}
			}
			else if (e.getActionCommand().equals("TR S/R Lines"))
			{  
				generate_TDST_levels(0);
				generate_TDST_levels(1);
			}
			else if (e.getActionCommand().equals("Buy"))
			{
				ISCharts isc = ISCharts.getInstance();
				if (isc.has_valid_tradier_access_token())
				{
					if (isc.is_US_symbol(m_stock_info.m_symbol))
					{						
						// The limit price is the chart value under the last mouse y position.
						float limit_price = ChartFrame.screen_to_logical_y(m_current_y);
						isc.open_browser(
								"https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=" +
									m_stock_info.m_symbol + "&quantity=100&side=buy&type=limit&price=" + limit_price +
									"&duration=gtc");
					}
					else
						JOptionPane.showMessageDialog(ChartFrame.this, "You can only trade a US stock or options!");					
				}
				else isc.inform_about_tradier();
			}
			else if (e.getActionCommand().equals("Sell"))
			{
				ISCharts isc = ISCharts.getInstance();				
				if (isc.has_valid_tradier_access_token())
				{
					if (isc.is_US_symbol(m_stock_info.m_symbol))
					{
						float limit_price = ChartFrame.screen_to_logical_y(m_current_y);
						isc.open_browser(
								"https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=" +
									m_stock_info.m_symbol + "&quantity=100&side=sell&type=limit&price=" + limit_price +
									"&duration=gtc");		
					}
					else					
						JOptionPane.showMessageDialog(ChartFrame.this, "You can only trade a US stock or options!");					
				}
				else isc.inform_about_tradier();
			}
			else if (e.getActionCommand().equals("settings_button"))
			{
				ISCharts isc = ISCharts.getInstance();
				isc.setFocusOnSettingsTab();
			}
			else if (e.getActionCommand().equals("previous_button"))
			{
				// While candlestick scan results exist, previous/next step through the results
				// instead of scrolling the chart.
				if (QLinesContainer.m_have_candlestick_pattern_objects)
				{
					AnnotateView anv = QLinesContainer.shift_previous_highlight_object();
					if (anv != null)
					{
						// The zoom centres on the middle x of the highlighted result.
						zoom_chart(anv.get_mid_x());
					}
					else
						JOptionPane.showMessageDialog(ChartFrame.this, "Result end reached!");	
				}
				else
				{
					// The current visible range is saved as the previous range before scrolling.
					// Previous scrolls by +m_compression_ratio, next by -m_compression_ratio.
					m_start_index_0 = m_start_index;
					m_end_index_0 = m_end_index;					
					scroll_chart(m_compression_ratio);
				}
			}
			else if (e.getActionCommand().equals("next_button"))
			{
				if (QLinesContainer.m_have_candlestick_pattern_objects)
				{
					AnnotateView anv = QLinesContainer.shift_next_highlight_object();
					if (anv != null)
					{
						zoom_chart(anv.get_mid_x());
					}
					else
						JOptionPane.showMessageDialog(ChartFrame.this, "Results end reached!");	
				}
				else
				{
					m_start_index_0 = m_start_index;						
					m_end_index_0 = m_end_index;
					scroll_chart(-m_compression_ratio);
				}
			}
			else if (e.getActionCommand().equals("broom_button"))
			{
				String[] options = {"All", "Generated", "User-defined", "None"};  
				int sel = JOptionPane.showOptionDialog(
					ChartFrame.this,
					"Which set of trendlines / annotates do you want to remove?",
					"Clear all trendlines and annotates!", 
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					options,
					options[1]);
				
				// Option indices follow the options array. "None" (3) and closing the dialog
				// (CLOSED_OPTION, -1) leave everything in place.
				if (sel == 0)	// clear everything
				{
					m_trendlines.clear();
					// A full clear also resets the container's initialized state and disables
					// delete_button, so "Remove" becomes a no-op until it is enabled again.
					QLinesContainer.m_initialized = false;
					QLinesContainer.m_lines_vector.clear();
					QLinesContainer.clear_annotates(4);
					m_chart_panel.repaint();
					delete_button.setEnabled(false);
					// The cleared state is written to disk right away, in each branch.
					QLinesContainer.save_file();
				}
				else if (sel == 1)	// clear all generated
				{
					m_trendlines.clear();
					QLinesContainer.remove_generated_lines();
					init_overlay_trendlines();
					m_chart_panel.repaint();
					QLinesContainer.save_file();
				}
				else if (sel == 2)	// clear all user-defined
				{
					m_trendlines.clear();
					QLinesContainer.remove_user_lines();
					QLinesContainer.clear_annotates(4);	
					init_overlay_trendlines();
					m_chart_panel.repaint();
					QLinesContainer.save_file();
				}
			}
			else if (e.getActionCommand().equals("force_refresh_button"))
			{
				String[] options = {"Yes", "No"};  
				int sel = JOptionPane.showOptionDialog(ChartFrame.this,
					"Force Refresh downloads historical EOD data from chartservice server to replace your locally cached historical data. This operation can take a minute or two.\nAre you sure you want to force refresh?",
					"", JOptionPane.DEFAULT_OPTION, 
					JOptionPane.WARNING_MESSAGE,
					null,options,options[1]);
				
				// Only "Yes" refreshes. "No" or closing the dialog does nothing.
				if (sel == 0)	// refresh
				{
					ISCharts.m_force_refresh = true;
					chart_worker = new ChartWorker();
					chart_worker.execute();						
				}			
			}
			else if (e.getActionCommand().equals("generate_lines_button"))
			{
				ISCharts isc = ISCharts.getInstance();				
				String[] options = {"Trendlines", "TR S/R lines"};  
				int sel = JOptionPane.showOptionDialog(ChartFrame.this,
					"Which lines do you want to generate?",
					"Generate trendlines", 
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,	// do not use a custom Icon
					options,	// the titles of buttons
					options[0]);	// default button title
	
				if (sel == 0)	// trendlines
				{
					// && binds tighter than ||. The check passes if flag 2 or 8 is active and the
					// app id is not 2, or if flag 4 is active and the app id is 2.
					if ((ISCharts.test_activated_flag(2) || ISCharts.test_activated_flag(8)) && ISCharts.m_app_id != 2 ||
						ISCharts.test_activated_flag(4) && ISCharts.m_app_id == 2)
					{
						generate_worker = new GenerateWorker();
						generate_worker.execute();
					}
					else
						isc.open_payment_page("You need Trendlines or Master Trader Package subscription to use this feature! Please support!");
				}
				else if (sel == 1) // TR S/R lines
				{
					// When the app id is 2, choosing TR S/R lines does nothing and shows no
					// message.
					if (ISCharts.m_app_id != 2)
					{
						if (ISCharts.test_activated_flag(32) &&
							(isc.is_demark_indicator_x(0) || isc.is_demark_indicator_x(1)) &&
							ISCharts.test_flag(256))
						{
							generate_TDST_levels(0);
							generate_TDST_levels(1);
						}
						else
							isc.open_payment_page("You need TD / TR or Master Trader Package and set the indicator to Reversal and Exhaustion in order to use this feature!");
					}
				}
			}
			else if (e.getActionCommand().equals("lab_button"))
			{
				ISCharts isc = ISCharts.getInstance();
				isc.open_lab();
			}			
			else if (e.getActionCommand().equals("fundamentals_button"))
			{
				ISCharts isc = ISCharts.getInstance();
				isc.open_fundamentals(ISCharts.m_current_symbol);
			}
			else if (e.getActionCommand().equals("playground_button"))
			{
				if (ISCharts.test_flag(134217728))
				{
					JOptionPane.showMessageDialog(ChartFrame.this, "Exiting Playground Mode...");
					ISCharts.clear_flag(134217728);		
					m_chart_panel.repaint();
				}
				else
				{
					ISCharts isc = ISCharts.getInstance();
					// A future value of -99999.0 marks an indicator that Playground cannot handle,
					// so Playground is not entered.
					if (indicator_engine[0].indicator_future_val(m_last_bar.get_close()) == -99999.0)
					{
						JOptionPane.showMessageDialog(ChartFrame.this, "Playground does not support this indicator! Only single line indicators are supported in daily charts.\nThe following indicators are supported:\nRSI, CCI, ROC, William% R...");
					}
					else if (ISCharts.test_activated_flag(4) || ISCharts.m_playground_usage_count < 5)
					{
						String[] options = {"Yes", "No"};  
						int sel = JOptionPane.showOptionDialog(ChartFrame.this,
							"Indicator Playground allows you to change future price and/or the primary indicator value to see the changes in the counter part.\nFuture time extension will be automatically added to chart.\n",
							"Indicator Playground", 
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.WARNING_MESSAGE,
							null,	// do not use a custom Icon
							options,	// the titles of buttons
							options[0]);	// default button title			
			
						if (sel == 0)	// begin Playground
						{					
							ISCharts.set_flag(134217728);
							ISCharts.clear_flag(12800);
				
							// Playground needs at least 3 future bars. m_initialized stays false
							// while init_data rebuilds with the new offset and is set back
							// afterwards.
							if (ISCharts.m_x_offset < 3)
							{
								JOptionPane.showMessageDialog(ChartFrame.this, "Future time extension needs to be minimum 3. Updated.");
								ISCharts.m_x_offset = 3;
								m_initialized = false;
								init_data();
								m_initialized = true;
								m_chart_panel.repaint();
							}
				
							// switch to daily timeframe
							if (!isc.is_intraday_chart() && m_compression_ratio > 1)
							{
								JOptionPane.showMessageDialog(ChartFrame.this, "Playground only works on daily chart timeframe!");
								ISCharts.m_duration_index = 6;
								isc.update_duration_combo(ISCharts.m_duration_index);
								duration_combo.setSelectedIndex(ISCharts.m_duration_index);
								ISCharts.m_force_refresh = false; // use existing data 
								chart_worker = new ChartWorker();
								chart_worker.execute();
							}
				
							// Playground cursors are set up after any offset or timeframe change
							// above.
							init_playground_cursors();
						}
					}
					else isc.open_payment_page("Your trial has expired. Please make subscription to continue using Indicator Playground");
				}
			}
			else if (e.getActionCommand().equals("candlestick_button"))
			{	
				ISCharts isc = ISCharts.getInstance();				
				
				JTextField tf_1 = new JTextField(5);
				JTextField tf_2 = new JTextField(5);
				JComboBox<String> combo = new JComboBox<String>(ISCharts.candlestick_pattern_str_array);
				
				combo.setSelectedIndex(ISCharts.m_candlestick_index);
				
				JPanel myPanel = new JPanel();
				myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.Y_AXIS));
				myPanel.add(new JLabel("Candlestick Pattern:"));
				myPanel.add(combo);												
				
				// This bounds the candlestick scan length. For example, if
				// logical_to_screen_index(0) gives 500, the ATR period is 14 and m_x_offset is 3,
				// then 500 - 14 - 1 - 3 = 482. The cap of 20000 only applies to longer data.
				int max_allowed = Math.min(20000, logical_to_screen_index(0) - Candlestick_Engine.m_ATR_period	- 1 - ISCharts.m_x_offset);
				// The stored duration is clamped before the dialog opens, so the field never
				// starts above the current maximum.
				ISCharts.m_candlestick_scan_duration = Math.min(max_allowed, ISCharts.m_candlestick_scan_duration);				

				myPanel.add(new JLabel("Scan Duration: (200 - " + max_allowed + ")"));
				myPanel.add(tf_1);
				tf_1.setText("" + ISCharts.m_candlestick_scan_duration);
				
				myPanel.add(new JLabel("Prior trend length: (5 - 20)"));
				myPanel.add(tf_2);
				tf_2.setText("" + ISCharts.m_candlestick_prior_trend_length);
					
		       int result = JOptionPane.showConfirmDialog(ChartFrame.this, myPanel, 
		               "Please select candlestick patterns", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
				
		       if (result == JOptionPane.OK_OPTION) 
		       {		
		    	   try {
		    		   // The typed value is raised to 200 first and then lowered to max_allowed.
		    		   // If max_allowed is below 200, the result ends up below 200. Text that is
		    		   // not a number leaves the previous duration.
		    		   ISCharts.m_candlestick_scan_duration = Math.max(200, Integer.parseInt(tf_1.getText()));
		    		   ISCharts.m_candlestick_scan_duration = Math.min(max_allowed, ISCharts.m_candlestick_scan_duration);
		    	   } catch (Exception e1) {}
		    	   
		    	   try {
		    		   // Text that is not a number leaves the previous prior trend length.
		    		   ISCharts.m_candlestick_prior_trend_length = Integer.parseInt(tf_2.getText()); 
		    	   }
		    	   catch (Exception e1) {}
					
					if (isc.candlestick_pattern_enabled())
					{
						ISCharts.m_candlestick_index = combo.getSelectedIndex();
						scan_candlestick_worker = new ScanCandlestickWorker();
						scan_candlestick_worker.execute();						
					}
					else
						isc.open_payment_page("You are not subscribed to Candlestick Pattern Package! Please support!");				
		       }					
			}
			else if (e.getActionCommand().equals("draw_line_button"))	// drawing trend line on the chart
			{
				ISCharts isc = ISCharts.getInstance();				
				if (ISCharts.m_activated_flags >= 2)
				{
					if (ISCharts.test_flag(512))
					{
						ISCharts.clear_flag(512);		
					}
					else	// start drawing trendline
					{	
						// This is a post-increment, so the hint is shown while the count goes from
						// 0 to 9 and the count keeps rising on every start.
						if (ISCharts.m_draw_trendlines_usage_count++ < 10)
							JOptionPane.showMessageDialog(ChartFrame.this, "Use mouse pointer to drag from start to finish of line");
						ISCharts.set_flag(513);				
						ISCharts.clear_flag(134230016);
						m_cursor_dragged = 0;
					}
				}
				else
					isc.open_payment_page("You are not subscribed to Pro-Charts Package to use this feature! Please support!");
			}
			else if (e.getActionCommand().equals("fibo_button"))	// add Fibonacci to the chart
			{
				ISCharts isc = ISCharts.getInstance();				
				if (ISCharts.m_activated_flags >= 2)
				{
					if (ISCharts.test_flag(4096))
					{
						ISCharts.clear_flag(4096);		
					}
					else	// start fibonacci
					{
						if (ISCharts.m_fibo_usage_count++ < 10)
							JOptionPane.showMessageDialog(ChartFrame.this, "Use mouse pointer to drag from min to max / max to min points.");
						ISCharts.set_flag(4096);				
						ISCharts.clear_flag(134226432);
						m_cursor_dragged = 0;
					}
				}
				else
					isc.open_payment_page("You are not subscribed to Pro-Charts Package to use this feature! Please support!");			
				
			}
			else if (e.getActionCommand().equals("earnings_button"))	// add Earnings Calendar to the chart
			{
				ISCharts isc = ISCharts.getInstance();					
				if (ISCharts.m_activated_flags >= 60)
				{
					// Earnings need daily price data with at least 10 bars.
					if (isc.is_intraday_chart() || QDataContainer.s_price_list == null || QDataContainer.s_price_list.length < 10)
					{
						JOptionPane.showMessageDialog(ChartFrame.this, "Error: Earnings Calendar must be show in daily timeframe!");							
					}
					else
					{
						// Annotates are cleared before the request is sent, so they stay cleared
						// even when the response is not SUCCESS.
						QLinesContainer.clear_annotates(4);
	
						String lang = Locale.getDefault().getLanguage();						
						String symbol = isc.get_internal_symbol(m_stock_info.m_symbol);
						String url_str = "http://www.chartservice.example/get_data.php?ver=" + ISCharts.m_license_type + 
								"&did=desktop|" + ISCharts.m_computer_id + "&op=earnings_calendar&s=" + symbol + 
								"&a=" + ISCharts.m_activated_flags + "&lang=" + lang + "&uc=" + ISCharts.m_usage_count;
						String response_str = isc.get_http_response(url_str);
						
						// One trailing character is dropped before splitting. For example,
						// "SUCCESS|x" plus one extra character becomes tokens {"SUCCESS", "x"}. An
						// empty response splits to a single empty token, so no annotate is added.
						if (response_str.length() > 0)
							response_str = response_str.substring(0, response_str.length() - 1); // drop the trailing character
	
						String[] tokens = response_str.split("\\|");	// split by '|'
						
						if (tokens.length > 1 && tokens[0].equals("SUCCESS"))
						{
							String earnings_line = tokens[1];
							add_earnings_annotate(earnings_line);					
						}
					}
				}
				else
					isc.open_payment_page("You need Trendlines or Master Trader Package subscription to use Earnings Canlendar! Please support!");			
				
			}
			else if (e.getActionCommand().equals("annotate_button"))	// text annotate on the chart
			{
				ISCharts isc = ISCharts.getInstance();				
				if (ISCharts.m_activated_flags >= 2)
				{
					if (ISCharts.test_flag(8192))
					{
						ISCharts.clear_flag(8192);		
					}
					else	// start adding annotate
					{	
						// The shared trendline counter is advanced here too, which uses up the
						// trendline hint count.
						if (ISCharts.m_draw_trendlines_usage_count++ < 10)
						{
						}
						ISCharts.set_flag(8192);				
						ISCharts.clear_flag(134222336);
						m_cursor_dragged = 0;
					}
				}
				else
					isc.open_payment_page("You are not subscribed to Pro-Charts Package to use this feature! Please support!");			
				
			}
			else if (e.getActionCommand().equals("share_button"))	// share chart as screenshot
			{
				ISCharts isc = ISCharts.getInstance();
				JFileChooser chooser = new JFileChooser();
				chooser.setFileFilter(new PNGFilter());

				chooser.setDialogTitle("Save");
				chooser.setCurrentDirectory(new File(isc.m_user_dir_path));				
				int returnVal = chooser.showSaveDialog(ChartFrame.this);

				if (returnVal == JFileChooser.APPROVE_OPTION)
				{
					File file = chooser.getSelectedFile();

					if (file != null)
					{
						String output_file_name = file.getAbsolutePath();		
						// The extension check is case-sensitive, so "chart.PNG" is saved as
						// "chart.PNG.png".
						if (!output_file_name.endsWith(".png"))
							output_file_name += ".png";
						file = new File(output_file_name);							
						if (file != null)
						{
							RenderedImage rendered_img = paint_chartframe_to_buffer();
							try {
								ImageIO.write(rendered_img, "png", file);
								JOptionPane.showMessageDialog(ChartFrame.this, "Chart screenshot saved to " + output_file_name);
							} catch (Exception e1) {
								JOptionPane.showMessageDialog(ChartFrame.this, "Failed to save chart screenshot with error: " + e1);
							}
						}
						else
							JOptionPane.showMessageDialog(ChartFrame.this, "Failed to save chart screenshot to disk");
					}
				}
			}
			else if (e.getActionCommand().equals("duration_combo"))
			{				
				// Combo events that arrive while m_loading is true are ignored, so no chart reload
				// or trendline reset is triggered.
				if (!m_loading)
				{
					ISCharts isc = ISCharts.getInstance();				
					int sel_index = ((JComboBox<?>)e.getSource()).getSelectedIndex();
					
					// switching from intraday to EOD chart resets the trendlines
					if (isc.is_intraday_chart(sel_index))
					{
						if (!isc.is_intraday_chart())
						{
							// Entering intraday from an EOD chart points the working list at the
							// price list and marks trendlines to be saved.
							QDataContainer.s_working_list = QDataContainer.s_price_list;
							ISCharts.m_save_trendlines = true;
						}							
					}
					else if (!isc.is_intraday_chart(sel_index) && isc.is_intraday_chart())
					{
						// Leaving intraday for an EOD chart drops the in-memory trendlines and
						// resets the line container.
						if (m_trendlines != null)
							m_trendlines.clear();					
						QLinesContainer.reset("Going into EOD Chart");
					}					
					
					// Sentiment indicator is not supported in intraday and weekly chart
					if (isc.is_sentiment_indicator_x(0) && 
						(isc.is_intraday_chart(sel_index) || isc.is_weekly_chart(sel_index)))					
						JOptionPane.showMessageDialog(ChartFrame.this, isc.get_indicator_name(0) + " indicator is not supported in intraday or weekly charts");
							
					// m_duration_index changes only here, so the is_intraday_chart() calls above
					// still see the old timeframe and can tell which way the switch goes. From
					// here on, is_intraday_chart() reports the new selection.
					ISCharts.m_duration_index = sel_index;
					isc.update_duration_combo(ISCharts.m_duration_index);
					
					// intraday chart cannot be updated in offline mode
					if (isc.is_intraday_chart() && ISCharts.test_flag(2))
					{
						String[] options = {"Yes", "No"};  
						int sel = JOptionPane.showOptionDialog(ChartFrame.this,
							"Cannot update intraday chart in Offline Mode!\nDo you want to switch to Online Mode? Be sure to have internet connection first!",
							"Offline!", 
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.WARNING_MESSAGE,
							null,	// do not use a custom Icon
							options,	// the titles of buttons
							options[0]);	// default button title			
			
						if (sel == 0)	// toggle offline mode
							toggle_offline_mode();
					}
					else
					{	
						ISCharts.m_force_refresh = false; // use existing data 
						chart_worker = new ChartWorker();
						chart_worker.execute();	
					}
				}	// end not loading
			}
			else if (e.getActionCommand().equals("toggle_offline_mode"))
			{
				toggle_offline_mode();
			}
			else if (e.getActionCommand().equals("toggle_indicator_button"))
			{
				if (ISCharts.test_flag(256)) 
					ISCharts.clear_flag(256);
				else
					ISCharts.set_flag(256);				
				// The toolbar is updated and the frame re-initialised before the repaint, so the
				// toggled flag is used in the new layout.
				update_toolbar();
				init();
				repaint();
			}
			else if (e.getActionCommand().equals("toggle_crosshair"))
			{
				if (ISCharts.test_flag(16777216)) 
					ISCharts.clear_flag(16777216);
				else
					ISCharts.set_flag(16777216);
				update_toolbar();
			}
			else if (e.getActionCommand().equals("show_grid_button"))
			{
				// If either grid flag is on, both are cleared. Only when both are off are both
				// set.
				if (ISCharts.test_flag(32) || ISCharts.test_flag(16)) 
				{
					ISCharts.clear_flag(32);
					ISCharts.clear_flag(16);
				}
				else
				{
					ISCharts.set_flag(32);
					ISCharts.set_flag(16);			
				}
				update_toolbar();
				init();
				repaint();				
			}
			else if (e.getActionCommand().equals("logscale_button"))
			{
				if (ISCharts.test_flag(33554432)) 
					ISCharts.clear_flag(33554432);
				else
				{
					if (ISCharts.m_logscale_usage_count++ < 6)
						JOptionPane.showMessageDialog(ChartFrame.this, "Automated trendlines in log-scale charts will be skewed!!");
					ISCharts.set_flag(33554432);
				}
				update_toolbar();
				init();
				repaint();
			}
			else if (e.getActionCommand().equals("cancel_button_chart"))
			{
				chart_worker.cancel(true);
				close_spinner_dialog();
			}
			else if (e.getActionCommand().equals("cancel_button_generate"))
			{
				generate_worker.cancel(true);
				close_spinner_dialog();
			}
			else if (e.getActionCommand().equals("cancel_button_scan_candlesticks"))
			{
				scan_candlestick_worker.cancel(true);
				close_spinner_dialog();
			}
		}
	}


	GenerateWorker generate_worker = null;

	
	ScanCandlestickWorker scan_candlestick_worker = null;

	
	/**
	 * Reads a server-sent event stream for m_stock_info's symbol and publishes
	 * "type||channel||message" notices to the GUI thread; m_stock_info must be set before
	 * execution.
	 */
	class StreamingWorker extends SwingWorker<Boolean, String> {
	
		HttpURLConnection m_url_conn = null;
		String m_response_str = "";
		
		@Override
	    protected Boolean doInBackground() throws Exception {
			// Message format: notif-type||notif-channel||notif-message
			publish("STREAMING_QUOTES||<NONE>||Streaming Quote...");
			
			long start_time_ms = System.currentTimeMillis();
			String sym_fy = "";
			
    		String error_msg = "";
    		
    		ISCharts ic = ISCharts.getInstance();    		
    		try {
    			String token = ic.decode_string( ic.m_IEX_encoded_str1);
				sym_fy = ic.IEX_fy(m_stock_info.m_symbol);				
				URL google = new URL("https://cloud-sse.iexapis.com/stable/stocksUSNoUTP1Second?symbols=" + sym_fy + "&token=" + token);
    		
	    		try {
	    	        m_url_conn = (HttpURLConnection) google.openConnection();
	    	        // 30*60*1000 = 1,800,000 ms, matching the loop's wall-clock limit.
	    	        m_url_conn.setReadTimeout(30*60*1000); // 30 min
	    	        
			        try {
			        	BufferedReader in = new BufferedReader(
		    	                new InputStreamReader(m_url_conn.getInputStream()));
			        	String inputLine = "";
	
			            while ((inputLine = in.readLine()) != null) {
			            	long time_diff = System.currentTimeMillis() - start_time_ms;
			            	// Cancellation and the 30-minute limit are checked only when a line
			            	// arrives, so a silent stream holds the worker until the read timeout
			            	// fires.
			            	if (this.isCancelled() || time_diff > (30 * 60 * 1000) ) {
			            		System.out.println("loop breakout, time_diff: " + time_diff);
			            		break;
			            	}
			            	System.out.println("inputline: " + inputLine + ", time_diff: " + time_diff);
			            	// An empty line ends one streamed event
			            	if (inputLine.isEmpty() ) {
			            		publish("QUOTE_UPDATED||<NONE>||Streaming Quote...");
			            	}
			            	else {
			            		// Data lines collect here until the blank line that ends the
			            		// event.
			            		m_response_str = m_response_str + inputLine + "\n";
			            	}
			            }
			            System.out.println("Connection closed! ");
			            in.close();   
			            m_url_conn.disconnect();
			        }		        
			        catch (Exception e) {
			        	error_msg = "error1: " + e;
			        }
	    		} 
	    		catch (Exception e) {
	    			error_msg = "error2: " + e;
	    		}
			} catch (Exception e) {
	    		error_msg = "Invalid URL!\nPlease make sure URL entered is correct.\n\n" +  e.getMessage();
			}
    		
    		if (error_msg.length() > 0) {
    			
    		}
    		
	        return true;
		}
		
	    @Override
	    protected void process(List<String> chunks) { // process in the GUI thread
	    	String temp_str = ""; 
	    	String[] strArray = null;
	    	String notif_type = "";
	    	String notif_channel = "";
	    	String notif_msg = "";
	    	boolean gui_output = false;
	    	
	    	// Only process the last message from the list, which are the latest
	    	temp_str = chunks.get(chunks.size()-1); 
			// split takes a regex, so the pipes are escaped: "A||B||C" gives three fields.
			strArray = temp_str.split("\\|\\|");
			// Messages with fewer than three fields are ignored, leaving gui_output false.
			if (strArray.length >2) {				
				notif_type = strArray[0];
				notif_channel = strArray[1];
				notif_msg = strArray[2];
				
				if (notif_type.equals("QUOTE_UPDATED")) {
					gui_output = true;
				}
				else if (notif_type.equals("FAIL")) {
					print_debug("FAIL called");
					gui_output = false;
					JOptionPane.showMessageDialog(ChartFrame.this, notif_msg);					
				}
				else if (notif_type.equals("TIMEOUT")) {
					print_debug("TIMEOUT called");
					gui_output = false;
				}
			}
			
			if (gui_output == true) {
				update_streaming_popup(m_response_str);
				m_response_str = "";
			}
	    }
	}



	class ChartWorker extends SwingWorker<Boolean, String> {

		private boolean is_plain_file_name(String fname) {
			return fname.length() > 0 && !fname.equals(".") && !fname.equals("..") && new File(fname).getName().equals(fname);
		}


		@Override
		protected Boolean doInBackground() throws Exception {

			publish("UPDATING_CHART||Please Wait||Updating Chart...");

			m_chart_work_done = false;

			boolean failed = false;
			ISCharts charts = ISCharts.getInstance();
			m_cursor_dragged = 0;
			boolean force_update = ISCharts.m_force_refresh || charts.need_force_update(m_stock_info.m_symbol);

			int max_age = 7;
			if (is_forex_symbol()) {
				max_age = 15;
			}

			if (ISCharts.m_save_trendlines) {
				print_debug("Saving EOD trendlines");
				publish("IN_PROGRESS||Please wait||Saving EOD trendlines and annotates...");
				QLinesContainer.save_file();
				ISCharts.m_save_trendlines = false;
				publish("DONE_SAVE_TRENDLINES||Done||Done saving trendlines");
			}

			boolean is_valid_intraday = false;
			boolean eod_rolled = false;
			String message = "", status_message = "";
			String language = Locale.getDefault().getLanguage();

			if (ISCharts.m_activated_flags < 1) {
				publish("FORCE_PAY||Please Pay||Your subscription has expired! Please make a payment!");
			}
			else {
				String sym = charts.get_internal_symbol(m_stock_info.m_symbol);
				if (sym.equals("usdusd")) {
					m_stock_info.m_symbol = sym = "uup";
				}
				if (sym.equals("banknifty--ns")) {
					sym = "^nsebank";
				}
				String av_sym = charts.AV_fy(m_stock_info.m_symbol);
				charts.googlofy2(m_stock_info.m_symbol);
				String bdf_fname = "";
				String bdf_path = "";
				QBarData cur_bar_info = new QBarData();

				if (charts.is_forex(m_stock_info.m_symbol)) {
					m_stock_info.set_flag(1);
				}
				else if (charts.is_crypto(m_stock_info.m_symbol)) {
					m_stock_info.set_flag(2);
				}

				if (ISCharts.test_flag(2)) {
					if (charts.is_intraday_chart()) {
						m_turn_online = true;
						message = "Cannot update intraday chart in Offline Mode! Do you want to change to Online Mode?";
						status_message = "FAIL||Offline mode||" + message;
						failed = true;
					}
					else {
						if (!QDataContainer.s_eod_initialized) {
							File storage_dir = new File(ISCharts.m_public_storage_dir);
							File[] bdf_files = storage_dir.listFiles(new FilenameFilter() {
								public boolean accept(File dir, String filename) {
									return filename.toLowerCase().endsWith(".bdf");
								}
							});
							Arrays.sort(bdf_files, new Comparator() {
								public int compare(Object o1, Object o2) {
									if (((File)o1).lastModified() > ((File)o2).lastModified()) {
										return -1;
									} else if (((File)o1).lastModified() < ((File)o2).lastModified()) {
										return 1;
									} else {
										return 0;
									}
								}
							});
							for (int b = 0; b < bdf_files.length && bdf_fname.length() == 0; b++) {
								String fname = bdf_files[b].getName();
								String[] file_info = fname.split("\\.");
								if (file_info.length > 2 && sym.equals(file_info[0])) {
									bdf_fname = fname;
									bdf_path = ISCharts.m_public_storage_dir + File.separator + bdf_fname;
								}
							}

							if (bdf_path.length() > 0) {
								File bdf_file = new File(bdf_path);

								if (bdf_file.exists()) {
									publish("IN_PROGRESS||Please wait||Processing EOD data...");
									QDataContainer.read_binary_data(bdf_file);
								}
								else {
									message = "EOD data file \"" + bdf_path + "\" Cannot be read. Please make sure you have read/write access to that directory!";
									status_message = "FAIL||Check SD Chart||" + message;
									failed = true;
								}
							}
							else {
								message = "No EOD data for \"" + m_stock_info.m_symbol + "\" is cached on hard-drive. Please enable online mode!";
								status_message = "FAIL||No EOD data||" + message;
								m_turn_online = true;
								failed = true;
							}
						}
					}
				}
				else {
					if (charts.is_intraday_chart()) {
						if (ISCharts.m_activated_flags < 4) {
							charts.increment_usage();
						}
						charts.check_in("intraday_chart");
						publish("IN_PROGRESS||Please wait||Retrieving intraday data...");

						failed = true;

						if (ISCharts.m_market_data_source == 2) { //IEX

							String token = charts.decode_string(ISCharts.m_IEX_encoded_str1);
							String iex_sym = charts.IEX_fy(m_stock_info.m_symbol);
							double prev_close = m_stock_info.m_last_trade_price - m_stock_info.m_change;
							String iex_url = "https://cloud.iexapis.com/stable/stock/" + iex_sym + "/intraday-prices?token=" + token;

							String output_str = charts.get_http_response(iex_url);
							if (output_str.length() > 0) {
								failed = !QDataContainer.parse_IEX_intraday_data(output_str, prev_close, m_stock_info.m_last_trade_price);
							}
						}
						else if (charts.is_US_symbol(m_stock_info.m_symbol)) {
							int duration = 2, interval_seconds = 5 * 60;
							String interval = "1min";
							String start_date = "2015-7-2";
							if (charts.is_1min_bar()) {
								interval = "1min";
								interval_seconds = 60;
							} else if (charts.is_5min_bar()) {
								interval_seconds = 300;
								interval = "5min";
								duration = ISCharts.m_5_min_duration;
							} else if (charts.is_10min_bar()) {
								interval_seconds = 300;
								interval = "5min";
								duration = ISCharts.m_10_min_duration;
							} else if (charts.is_15min_bar()) {
								interval_seconds = 300;
								interval = "5min";
								duration = ISCharts.m_10_min_duration;
							} else if (charts.is_30min_bar()) {
								interval_seconds = 300;
								interval = "5min";
								duration = ISCharts.m_30_min_duration;
							} else if (charts.is_1hr_bar()) {
								interval_seconds = 300;
								interval = "5min";
								duration = ISCharts.m_1_hr_duration;
							}
							Calendar cal = Calendar.getInstance();
							long current_ts = System.currentTimeMillis();
							Date req_date = new Date(current_ts - 24L * 60 * 60 * 1000 * duration);
							cal.setTime(req_date);
							cal.setTime(req_date);
							int year = cal.get(Calendar.YEAR);
							int month = cal.get(Calendar.MONTH) + 1;
							int day = cal.get(Calendar.DAY_OF_MONTH);
							start_date = "" + year + "-" + month + "-" + day;

							String output_str = "";
							String tradier_sym = charts.tradierify(m_stock_info.m_symbol);
							if (!charts.has_valid_tradier_access_token() && ISCharts.m_selected_sandbox_token.length() > 0) {
								String[] headerKeys = {"Accept:application/json", "Authorization:Bearer " + ISCharts.m_selected_sandbox_token};
								output_str = charts.get_http_response_advanced("https://production-sandbox.tradier.com/v1/markets/timesales?symbol=" + tradier_sym + "&interval=" + interval + "&start=" + start_date, headerKeys);
							}
							else {
								String[] headerKeys = {"Accept:application/json", "Authorization:Bearer " + ISCharts.m_tradier_access_token};
								output_str = charts.get_http_response_advanced("https://production-api.tradier.com/v1/markets/timesales?symbol=" + tradier_sym + "&interval=" + interval + "&start=" + start_date, headerKeys);
								System.out.println("duration: " + duration + "; start_date: " + start_date + "\noutput_str: " + output_str);
							}

							if (output_str.length() > 0) {
								failed = !QDataContainer.parse_tradier_intraday_data(output_str, sym, interval_seconds);
							}
						}
						else {
							int interval_seconds = 5 * 60;
							String interval = "1min";
							if (charts.is_1min_bar()) {
								interval = "1min";
								interval_seconds = 60;
							}
							else if (charts.is_5min_bar()) {
								interval = "5min";
								interval_seconds = 5 * 60;
							}
							else if (charts.is_10min_bar()) {
								interval = "5min";
								interval_seconds = 5 * 60;
							}
							else if (charts.is_15min_bar()) {
								interval = "5min";
								interval_seconds = 5 * 60;
							}
							else if (charts.is_30min_bar()) {
								interval = "5min";
								interval_seconds = 5 * 60;
							}
							else if (charts.is_1hr_bar()) {
								interval = "5min";
								interval_seconds = 5 * 60;
							}
							String av_key = charts.select_AV_API_key();
							String intraday_url = "", query_sym = av_sym;
							if (is_forex_symbol()) {
								String from_sym = query_sym.substring(0, 3);
								String to_sym = query_sym.substring(3);

								intraday_url = "https://www.alphavantage.co/query?function=FX_INTRADAY&from_symbol=" + from_sym + "&to_symbol=" + to_sym + "&interval=" + interval + "&apikey=" + av_key + "&outputsize=full&datatype=csv";
								String output_str = charts.get_http_response(intraday_url);
								failed = !QDataContainer.parse_AV_intraday_data(output_str, sym, interval_seconds, 0);
							}
							else if (is_crypto_symbol()){
								int from_sym_pos = av_sym.length() - 3;
								String from_sym = av_sym.substring(0, from_sym_pos);
								String to_sym = av_sym.substring(from_sym_pos);

								intraday_url = "https://www.alphavantage.co/query?function=DIGITAL_CURRENCY_INTRADAY&symbol=" + from_sym + "&market=" + to_sym + "&interval=" + interval + "&apikey=" + av_key + "&outputsize=full&datatype=csv";
								String output_str = charts.get_http_response(intraday_url);
								failed = !QDataContainer.parse_AV_intraday_data(output_str, sym, interval_seconds, 1);
							}
						}

						if (failed) {
							message = "Non-US stocks has 5 lookups per minute rate limit.\nMake sure you entered correct AlphaVantage API key in Settings.\nPlease make sure you have internet connection.";
							status_message = "FAIL||Failed to get data||" + message;
						}
					}
					else {
						long elapsed = System.currentTimeMillis();

						elapsed -= ISCharts.m_intraday_timestamp;

						// forex and crypto daily data comes from AlphaVantage instead of the chart server
						boolean use_av_daily = false;

						if (elapsed > (5 * 60000) || force_update) {
							if (charts.is_chinese_symbol(m_stock_info.m_symbol)) {
								String sina_sym = charts.to_sina_symbol(m_stock_info.m_symbol);
								String http_out = charts.get_http_response("http://hq.sinajs.cn/list=" + sina_sym);
								is_valid_intraday = charts.update_sina_quote(http_out, m_stock_info.m_symbol);
								QDataContainer.s_day_time = System.currentTimeMillis();
								double temp = charts.get_stock_info(m_stock_info.m_symbol).m_last_trade_price;
								QDataContainer.s_day_open = QDataContainer.s_day_low = QDataContainer.s_day_current = QDataContainer.s_day_high = temp;
							}
							else if (charts.is_US_symbol(m_stock_info.m_symbol)) {
								if (ISCharts.m_market_data_source == 2) { //IEX
									String iex_sym = charts.IEX_fy(m_stock_info.m_symbol);
									is_valid_intraday = charts.update_quote_IEX(iex_sym, true);
								}
								else {
									is_valid_intraday = charts.update_tradier_quote(m_stock_info.m_symbol, true);
								}
							}
							else if (is_forex_symbol() || is_crypto_symbol()) {
								use_av_daily = true;
							}
							else {
								is_valid_intraday = charts.update_quote_AlphaVantage(m_stock_info.m_symbol, true);
							}
							if (is_valid_intraday && QDataContainer.s_day_time > 0) {
								cur_bar_info = new QBarData(QDataContainer.s_day_time, QDataContainer.s_day_time + 1, QDataContainer.s_day_open, QDataContainer.s_day_current, QDataContainer.s_day_low, QDataContainer.s_day_high, QDataContainer.s_day_volume);
							}
						}

						if (QDataContainer.s_eod_initialized && QDataContainer.s_price_list.length > 0 && !force_update) {
							if (is_valid_intraday && QDataContainer.s_day_time > 0) {
								QBarData last_bar = QDataContainer.s_price_list[QDataContainer.s_price_list.length - 1];
								if (last_bar != null && last_bar.get_volume() > 0.0) {
									cur_bar_info.m_volume = last_bar.get_volume();
								}
								QDataContainer.s_price_list[QDataContainer.s_price_list.length - 1] = cur_bar_info;
							}
						}
						else {
							File storage_dir = new File(ISCharts.m_public_storage_dir);
							File[] bdf_files = storage_dir.listFiles(new FilenameFilter() {
								public boolean accept(File dir, String filename) {
									return filename.toLowerCase().endsWith(".bdf");
								}
							});

							Arrays.sort(bdf_files, new Comparator() {
								public int compare(Object o1, Object o2) {

									if (((File)o1).lastModified() > ((File)o2).lastModified()) {
										return -1;
									} else if (((File)o1).lastModified() < ((File)o2).lastModified()) {
										return 1;
									} else {
										return 0;
									}
								}
							});

							for (int b = 0; b < bdf_files.length && bdf_fname.length() == 0; b++) {
								String fname = bdf_files[b].getName();
								String[] file_info = fname.split("\\.");
								if (file_info.length > 2 && sym.equals(file_info[0])) {
									bdf_fname = fname;
									bdf_path = ISCharts.m_public_storage_dir + File.separator + bdf_fname;
								}
							}

							if (bdf_fname.length() > 0 && !force_update && !use_av_daily) {
								String bdf_date_str = "";
								String[] file_bits = bdf_fname.split("\\.");
								if (file_bits.length > 2) {
									bdf_date_str = file_bits[1];
									Date bdf_date = QDateParser.get_date_from_string(bdf_date_str, "-");
									int date_diff = QDateParser.date_difference(new Date(QDataContainer.s_day_time), bdf_date);
									// 7 days for stocks and 15 days for forex
									if (date_diff > max_age) {
										File bdf_file = new File(bdf_path);
										if (bdf_file != null && bdf_file.isFile() && !bdf_file.delete()) {
											publish("WARNING||Check SD Chart||Could not access your SD storage. Please make sure it is attached and not write-protected!");
										}
										bdf_fname = "";
										bdf_path = "";
									}
								}
								else {
									bdf_fname = "";
									bdf_path = "";
									File bdf_file = new File(bdf_path);
									if (bdf_file != null && bdf_file.isFile() && !bdf_file.delete()) {
										publish("WARNING||Check SD Chart||Could not access your SD storage. Please make sure it is attached and not write-protected!");
									}
								}
							}

							String response_str = "";

							if (bdf_fname.length() == 0 || force_update) {
								publish("IN_PROGRESS||Please wait||Downloading EOD data....");

								charts.increment_usage();

								if (use_av_daily) {
									if (!QDataContainer.s_eod_initialized || QDataContainer.s_price_list == null) {
										String av_key = charts.select_AV_API_key();
										String av_url = "";
										if (is_forex_symbol()) {
											String from_sym = av_sym.substring(0, 3);
											String to_sym = av_sym.substring(3);
											av_url = "https://www.alphavantage.co/query?function=FX_DAILY&from_symbol=" + from_sym + "&to_symbol=" + to_sym + "&apikey=" + av_key + "&datatype=csv&outputsize=full";
										}
										else if (is_crypto_symbol()) {
											int from_sym_pos = av_sym.length() - 3;
											String from_sym = av_sym.substring(0, from_sym_pos);
											String to_sym = av_sym.substring(from_sym_pos);
											av_url = "https://www.alphavantage.co/query?function=DIGITAL_CURRENCY_DAILY&symbol=" + from_sym + "&market=" + to_sym + "&apikey=" + av_key + "&datatype=csv&outputsize=full";
										}
										String output_str = charts.get_http_response(av_url);
										QDataContainer.parse_AV_daily(output_str);
										System.out.println("initialized: " + QDataContainer.s_eod_initialized);
										charts.update_force_update_map(m_stock_info.m_symbol, System.currentTimeMillis());
									}
								}
								else {
									String last_bar_str = QDateParser.date_to_format_string(QDataContainer.s_day_time, "-") + "|" + QDataContainer.s_day_open + "|" + QDataContainer.s_day_current + "|" + QDataContainer.s_day_low + "|" + QDataContainer.s_day_high + "|" + QDataContainer.s_day_volume;
									String chart_url = "http://www.datavale.example/get_data.php?ver=" + ISCharts.m_license_type + "&did=desktop|" + ISCharts.m_computer_id + "&op=eod_data&s=" + sym + "&a=" + ISCharts.m_activated_flags + "&lang=" + language + "&uc=" + ISCharts.m_usage_count + "&av_key=" + charts.m_AV_API_key + "&cd=" + last_bar_str;

									if (ISCharts.test_server_flag(32) && ISCharts.m_force_refresh) {
										chart_url += "&afr=" + "FORCE_REFRESH_KEY";
										System.out.println("Force get historical called. flag value: " + ISCharts.m_activated_flags);
									}

									response_str = charts.get_http_response(chart_url);
									if (response_str.length() > 0) {
										response_str = response_str.substring(0, response_str.length() - 1);
									}

									String resp_bits[] = response_str.split("\\|");
									if (resp_bits.length > 2) {

										if (resp_bits[0].equals("SUCCESS")) {
											String new_fname = resp_bits[1];
											try {
												ISCharts.m_activated_flags = Integer.parseInt(resp_bits[2]);
											}
											catch (Exception e) {

											}

											if (!is_plain_file_name(new_fname)) {
												message = "Failed to get valid response from Datavale server!";
												status_message = "FAIL||Failed!||" + message;
												bdf_fname = "";
											}
											else {
												bdf_path = ISCharts.m_public_storage_dir + File.separator + new_fname;
												String bdf_status = charts.download_file("http://www.datavale.example/binary_data/updated/" + new_fname, bdf_path);
												charts.increment_usage();

												String[] down_bdf_resp = bdf_status.split("\\|");
												if (down_bdf_resp[0].equals("FAIL")) {
													message = "Failed to download data from the server!\nPlease make sure you have internet connection.";
													status_message = "FAIL||Failed!||" + message;
													bdf_fname = "";
												}
												else {
													// remove the superseded local file after a forced refresh
													if (bdf_fname.length() > 0 && !bdf_fname.equals(new_fname) && force_update) {
														File bdf_f = new File(ISCharts.m_public_storage_dir + File.separator + bdf_fname);
														if (bdf_f.isFile() && !bdf_f.delete()) {
															publish("WARNING||Check SD Chart||Could not access your SD storage. Please make sure it is attached and not write-protected!");
														}
													}
													bdf_fname = new_fname;
													charts.update_force_update_map(m_stock_info.m_symbol, System.currentTimeMillis());
												}
											}
										}
										else if (resp_bits[0].equals("FAIL")) {
											if (resp_bits.length > 1) {
												message = resp_bits[1];
											}
											else {
												message = "Failed to get valid response from Datavale server!";
											}
											message += "\nFor non-US stocks, please be sure to append market. \n.NS for NSE stocks, and .TO for TSX stocks.";
											if (resp_bits.length > 2) {
												try {
													ISCharts.m_activated_flags =  Integer.parseInt(resp_bits[2]);
												}
												catch(Exception e) {
												}
											}
											bdf_fname = "";
											status_message = "FAIL||Failed!||" + message;
											failed = true;
										}
										else {
											failed = true;
											bdf_fname = "";
											status_message = charts.worker_handle_checkin(response_str);
										}
									}
									else {
										if (resp_bits.length > 1) {
											message = resp_bits[1];
										}
										else {
											message = "Failed to get valid response from Datavale server!";
										}
										if (resp_bits.length > 2) {
											try {
												ISCharts.m_activated_flags = Integer.parseInt(resp_bits[2]);
											}
											catch(Exception e) {
											}
										}
										bdf_fname = "";
										failed = true;
										status_message = "FAIL||Failed!||" + message;
									}
								}
							}

							if (!use_av_daily && bdf_path.length() > 0) {
								File bdf_file = new File(bdf_path);

								if (bdf_file.exists()) {
									publish("IN_PROGRESS||Please wait||Processing EOD data...");
									QDataContainer.read_binary_data(bdf_file);
									if (QDataContainer.s_eod_initialized && QDataContainer.s_price_list.length > 0) {
										QBarData last_bar = QDataContainer.s_price_list[QDataContainer.s_price_list.length - 1];
										int diff = QDateParser.date_difference(new Date(QDataContainer.s_day_time), new Date(last_bar.get_time_val()));
										Calendar c = Calendar.getInstance();
										int wkday = c.get(c.DAY_OF_WEEK);
										if (wkday == 1) { // Sunday
											diff--;
										}
										if (wkday == 2) { // Monday
											diff -= 2;
										}
										if (diff == 1) {
											eod_rolled = true;

											if (!bdf_file.delete()) {
												publish("WARNING||Check SD Chart||Could not access your SD storage. Please make sure it is attached and not write-protected!");
											}
										}


										if (eod_rolled) {
											File fp = new File(ISCharts.m_public_storage_dir + File.separator + sym + "." + QDateParser.date_to_format_string(QDataContainer.s_day_time, "-") + ".bdf");
											publish("IN_PROGRESS||Please wait||Updating local EOD data...");
											QDataContainer.write_binary_data(fp, false, eod_rolled);
											QDataContainer.reset();
											QDataContainer.read_binary_data(fp);
										}
										else if (QDataContainer.s_eod_initialized && QDataContainer.s_price_list.length > 0 && QDataContainer.s_day_time > 0) {
											QBarData latest_bar = QDataContainer.s_price_list[QDataContainer.s_price_list.length - 1];
											if (latest_bar != null && latest_bar.get_volume() > 0.0) {
												cur_bar_info.m_volume = latest_bar.get_volume();
											}
											QDataContainer.s_price_list[QDataContainer.s_price_list.length - 1] = cur_bar_info;
										}
									}
									else {
										message = "EOD data file \"" + bdf_path + "\" Cannot be read. Please make sure your hard drive is properly mounted!";
										status_message = "FAIL||Offline mode!||" + message;
										failed = true;
									}
								}
								else if (status_message.length() == 0){
									status_message = "FAIL||Offline mode||" + message + "\nNo EOD data to display.";
									failed = true;
								}
							}
						}
					}
				}

				if (!QLinesContainer.m_initialized && !charts.is_intraday_chart()) {
					QLinesContainer.load_file();
				}

				if ((charts.is_external_indicator_x(0) && QDataContainer.s_price_list != null && QDataContainer.s_price_list.length > 0 && (QDataContainer.s_raw_indicator_list == null || QDataContainer.s_raw_indicator_list.length == 0))) {

					String base_sym = "^gspc", progress_msg = "Processing News Sentiment data...";
					long counts_stale_threshold = (long)(4 * 60 * 60000), file_elapsed = 0, file_ts = 0, current_ts = System.currentTimeMillis();
					File eod_file = null;
					String senti_sym = sym;
					String senti_bdf_fname = "";
					String senti_bdf_path = "";

					if (is_forex_symbol()) {
						String parent_sym = sym.substring(0, 3);
						String sub_sym = sym.substring(3);
						if (parent_sym.equals("usd")) {
							senti_sym = sub_sym + "usd";
						}
						else if (sub_sym.equals("usd")) {
							senti_sym = parent_sym + "usd";
						}
					}
					else if (sym.equals("uup")) {
						senti_sym = "usdusd";
					}

					print_debug("sent symbol: " + senti_sym + ", for: " + sym);

					if (charts.is_macro_sentiment_indicator_x(0)) {
						String macro_sym = "spy";
					}
					if (charts.is_breakout_indicator_x(0)) {
						progress_msg = "Initializing Breakout Ratio EOD data...";
					}
					else if (charts.is_sentiment_indicator_x(0)) {
						progress_msg = "Initializing News Sentiment EOD data...";
					}
					else if (charts.is_Price_Relative_indicator_x(0)) {
						counts_stale_threshold = 60 * 60000;
						progress_msg = "Initializing Price Relative EOD data...";
					}
					publish("IN_PROGRESS||Please wait||" + progress_msg);

					senti_bdf_fname = "";
					senti_bdf_path = "";

					if (charts.is_breakout_indicator_x(0)) {
						senti_bdf_fname = "breakout_counts.bdf";

						senti_bdf_path = ISCharts.m_public_storage_dir + File.separator + senti_bdf_fname;
					}
					else if (charts.is_Price_Relative_indicator_x(0)) {
						File storage_dir = new File(ISCharts.m_public_storage_dir);
						base_sym = ISCharts.m_indicator_params[0].replaceAll("\\s+","");
						base_sym = base_sym.toLowerCase();

						File[] bdf_files = storage_dir.listFiles(new FilenameFilter() {
							public boolean accept(File dir, String filename) {
								return filename.toLowerCase().endsWith(".bdf");
							}
						});

						Arrays.sort(bdf_files, new Comparator() {
							public int compare(Object o1, Object o2) {

								if (((File)o1).lastModified() > ((File)o2).lastModified()) {
									return -1;
								} else if (((File)o1).lastModified() < ((File)o2).lastModified()) {
									return 1;
								} else {
									return 0;
								}
							}
						});

						for (int b = 0; b < bdf_files.length && senti_bdf_fname.length() == 0; b++) {
							String fname = bdf_files[b].getName();
							String[] file_info = fname.split("\\.");
							if (file_info.length > 2 && base_sym.equals(file_info[0])) {
								senti_bdf_fname = fname;
								senti_bdf_path = ISCharts.m_public_storage_dir + File.separator + senti_bdf_fname;
							}
						}
					}
					else {
						File storage_dir = new File(ISCharts.m_public_storage_dir);
						File[] nsf_files = storage_dir.listFiles(new FilenameFilter() {
							public boolean accept(File dir, String filename) {
								return filename.toLowerCase().endsWith(".nsf");
							}
						});

						Arrays.sort(nsf_files, new Comparator() {
							public int compare(Object o1, Object o2) {

								if (((File)o1).lastModified() > ((File)o2).lastModified()) {
									return -1;
								} else if (((File)o1).lastModified() < ((File)o2).lastModified()) {
									return 1;
								} else {
									return 0;
								}
							}
						});

						String search_sym = senti_sym;
						if (charts.is_macro_index_symbol(senti_sym)) {
							search_sym = "spy";
						}

						for (int n = 0; n < nsf_files.length && senti_bdf_fname.length() == 0; n++) {
							String fname = nsf_files[n].getName();
							String[] file_info = fname.split("\\.");
							if (file_info.length > 2 && search_sym.equals(file_info[0])) {
								senti_bdf_fname = fname;
								senti_bdf_path = ISCharts.m_public_storage_dir + File.separator + senti_bdf_fname;
							}
						}
					}

					boolean init_from_cache = false;
					if (senti_bdf_fname.length() > 0) {
						eod_file = new File(senti_bdf_path);
						if (eod_file != null && eod_file.isFile()) {
							file_ts = eod_file.lastModified();
						}
					}

					file_elapsed = current_ts - file_ts;

					if (ISCharts.test_flag(2)) {

						if (senti_bdf_fname.length() > 0) {
							progress_msg = "Processing News Sentiment data...";
							if (charts.is_breakout_indicator_x(0)) {
								progress_msg = "Processing Breakout counts data...";
							}
							else if (charts.is_Price_Relative_indicator_x(0)) {
								progress_msg = "Processing Base Symbol \"" + base_sym + "\" EOD data...";
							}
							if (file_elapsed > counts_stale_threshold) {
								if (charts.is_breakout_indicator_x(0)) {
									progress_msg = "Breakout counts data could be out of date. But we are in Offline Mode, locally cached data is used.\n" + progress_msg;
								}
								else if (charts.is_Price_Relative_indicator_x(0)) {
									progress_msg = "Base symbol data could be out of date. But we are in Offline Mode, locally cached data is used.\n" + progress_msg;
								}
								else {
									progress_msg = "Sentiment data could be out of date. But we are in Offline Mode, locally cached sentiment EOD data is used.\n" + progress_msg;
								}
							}
							publish("IN_PROGRESS||Please wait||" + progress_msg);
							if (charts.is_breakout_indicator_x(0)) {
								if (QDataContainer.read_breakout_bdf_data(eod_file) == false) {
									publish("WARNING||Check SD Chart||Failed to read breakout EOD data \"" + senti_bdf_fname + "\"! File could be corrupt!");
								}
							}
							else if (charts.is_Price_Relative_indicator_x(0)) {
								if (QDataContainer.read_base_bdf_data(eod_file, null) == false) {
									publish("WARNING||Check SD Chart||Failed to Base Symbol \"" + base_sym + "\" EOD data \"" + senti_bdf_fname + "\"! File could be corrupt!");
								}
							}
							else if (QDataContainer.read_nsf_data(eod_file) == false) {
								publish("WARNING||Check SD Chart||Failed to read sentiment EOD data \"" + senti_bdf_fname + "\"! File could be corrupt!");
							}
						}
						else {
							if (charts.is_breakout_indicator_x(0)) {
								message = "No Breakout counts EOD data cached on hard drive. Please enable online mode!";
							}
							else if (charts.is_Price_Relative_indicator_x(0)) {
								message = "Base symbol \"" + base_sym + "\" EOD data not cached on hard drive. Please enable online mode!";
							}
							else {
								message = "No Sentiment EOD data for \"" + m_stock_info.m_symbol + "\" is cached on hard drive. Please enable online mode!";
							}
							status_message = "FAIL||Offline mode||" + message;
							failed = true;
						}

					}
					else {

						QBarData last_bar = null;
						String response_str = "";

						if (charts.is_Price_Relative_indicator_x(0)) {
							last_bar = new QBarData();
							progress_msg = "Getting current quote of \"" +  base_sym.toUpperCase() + "\"for Price Relative Indicator";
							publish("IN_PROGRESS||Please wait||" + progress_msg);
							String http_out =  charts.get_http_response("https://download.finance.yahoo.com/d/quotes.csv?s=" + base_sym + "&f=l1m0o0p2v0d1t1np");

							// split on commas outside double quotes
							String[] rt_data = http_out.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");

							if (rt_data.length > 1) {
								try {
									last_bar.m_close = Double.parseDouble(rt_data[0]);
									String[] range = rt_data[1].replaceAll("^\"|\"$", "").split("[- ]+");
									double price = QDataContainer.s_day_current;
									last_bar.m_open = last_bar.m_low = last_bar.m_high  = price;
									if (range.length > 1) {
										try {
											last_bar.m_low = Double.parseDouble(range[0]);
										}
										catch(Exception e) {
										}
										try {
											last_bar.m_high = Double.parseDouble(range[1]);
										}
										catch(Exception e) {
										}
									}
								}
								catch(Exception e) {
								}

								if (rt_data.length > 2) {
									String open_str = rt_data[2].replaceAll("^\"|\"$", "");
									try {
										last_bar.m_open = Double.parseDouble(open_str);
									}
									catch(Exception e) {
									}
								}


								if (QDataContainer.s_day_current > 0.01) {
									if (rt_data.length > 5) {
										String date_str = rt_data[5].replaceAll("^\"|\"$", "");
										last_bar.m_time_val = QDateParser.get_date_from_string(date_str, "/").getTime();
									}
									else {
										last_bar.m_time_val = System.currentTimeMillis();
									}
								}
							}
						}

						if (senti_bdf_fname.length() > 0 && file_elapsed < counts_stale_threshold) {
							progress_msg = "Processing News Sentiment data...";
							if (charts.is_breakout_indicator_x(0)) {
								progress_msg = "Processing Breakout counts data...";
							}
							else if (charts.is_Price_Relative_indicator_x(0)) {
								progress_msg = "Processing Base Symbol \"" +  base_sym.toUpperCase() + "\" EOD data...";
							}
							publish("IN_PROGRESS||Please wait||" + progress_msg);

							if (charts.is_breakout_indicator_x(0)) {
								init_from_cache = QDataContainer.read_breakout_bdf_data(eod_file);
							}
							else if (charts.is_Price_Relative_indicator_x(0)) {
								init_from_cache = QDataContainer.read_base_bdf_data(eod_file, last_bar);
							}
							else {
								init_from_cache = QDataContainer.read_nsf_data(eod_file);
							}
						}

						if (init_from_cache == false) {
							if (senti_bdf_fname.length() > 0) {
								if (!eod_file.delete()) {
									publish("WARNING||Check SD Chart||Could not access your SD storage. Please make sure it is attached and not write-protected!");
								}
							}

							senti_bdf_fname = "";
							senti_bdf_path = "";

							if (charts.is_breakout_indicator_x(0)) {
								senti_bdf_fname = "breakout_counts.bdf";
								senti_bdf_path = ISCharts.m_public_storage_dir + File.separator + senti_bdf_fname;
								String dl_url = "http://www.datavale.example/binary_data/news_sentiment/" + senti_bdf_fname;

								String bdf_status = charts.download_file(dl_url, senti_bdf_path);
								charts.increment_usage();

								String[] down_bdf_resp = bdf_status.split("\\|");
								if (down_bdf_resp[0].equals("FAIL")) {
									publish("WARNING||Check SD Chart||Failed to download brekout counts EOD data from the server!\nPlease make sure you have internet connection.");
								}
							}
							else if (charts.is_Price_Relative_indicator_x(0)) {
								charts.increment_usage();
								response_str = charts.get_http_response("http://www.datavale.example/get_data.php?ver="+ISCharts.m_license_type+"&did=android|"+ISCharts.m_computer_id+"&op=eod_data&s=" + base_sym + "&a="+ISCharts.m_activated_flags+"&lang="+language+"&uc="+ISCharts.m_usage_count);

								if (response_str.length() > 0) {
									response_str = response_str.substring(0, response_str.length() - 1);
								}

								senti_bdf_fname = "";
								senti_bdf_path = "";
								String[] resp_bits = response_str.split("\\|");

								if (resp_bits.length > 2) {

									if (resp_bits[0].equals("SUCCESS")) {
										String new_fname = resp_bits[1];
										try {
											ISCharts.m_activated_flags = Integer.parseInt(resp_bits[2]);
										}
										catch (Exception e) {

										}
										if (is_plain_file_name(new_fname)) {
											String new_path = ISCharts.m_public_storage_dir + File.separator + new_fname;

											String bdf_status = charts.download_file("http://www.datavale.example/binary_data/updated/"+ new_fname, new_path);
											charts.increment_usage();

											String[] down_bdf_resp = bdf_status.split("\\|");
											if (down_bdf_resp[0].equals("FAIL")) {
												message = "Failed to download data from the server!\nPlease make sure you have internet connection.";
												status_message = "FAIL||Failed!||" + message;
											}
											else {
												senti_bdf_fname = new_fname;
												senti_bdf_path = new_path;
											}
										}
										else {
											publish("WARNING||Check SD Chart||Failed to obtain EOD data from datavale server for \"" +  base_sym + "\"");
										}
									}
									else if (resp_bits[0].equals("FAIL")) {
										if (resp_bits.length > 1) {
											message = resp_bits[1];
										}
										else {
											message = "Failed to get valid response from Datavale server!";
										}
										if (resp_bits.length > 2) {
											try {
												ISCharts.m_activated_flags  = Integer.parseInt(resp_bits[2]);
											}
											catch(Exception e) {
											}
										}
										senti_bdf_fname = "";
										publish("WARNING||Check SD Chart||Failed to obtain EOD data from datavale server for \"" +  base_sym + "\"");
									}
									else {
										failed = true;
										senti_bdf_fname = "";
										status_message = charts.worker_handle_checkin(response_str);
									}
								}
								else {
									if (resp_bits.length > 1) {
										message = resp_bits[1];
									}
									else {
										message = "Failed to get valid response from Datavale server!";
									}
									if (resp_bits.length > 2) {
										ISCharts.m_activated_flags = Integer.parseInt(resp_bits[2]);
									}
									senti_bdf_fname = "";
									publish("WARNING||Warning||" + message);
								}
							}
							else {
								charts.increment_usage();
								response_str = charts.get_http_response("http://www.datavale.example/get_data.php?ver="+ISCharts.m_license_type+"&did=android|"+ISCharts.m_computer_id+"&op=sent&s="+ senti_sym + "&a="+ISCharts.m_activated_flags+"&uc="+ISCharts.m_usage_count);

								if (response_str.length() > 0) {
									response_str = response_str.substring(0, response_str.length() - 1);
								}

								String[] resp_bits = response_str.split("\\|");

								if (resp_bits.length > 2) {

									if (resp_bits[0].equals("SUCCESS")) {
										ISCharts.m_activated_flags  = Integer.parseInt(resp_bits[2]);
										if (is_plain_file_name(resp_bits[1])) {
											senti_bdf_fname = resp_bits[1];
											senti_bdf_path = ISCharts.m_public_storage_dir + File.separator + senti_bdf_fname;

											String bdf_status = charts.download_file("http://www.datavale.example/binary_data/news_sentiment/"+senti_bdf_fname, senti_bdf_path);
											charts.increment_usage();

											String[] down_bdf_resp = bdf_status.split("\\|");
											if (down_bdf_resp[0].equals("FAIL")) {
												publish("WARNING||Warning||Failed to download news sentiment EOD data from the server!\nPlease make sure you have internet connection.");
											}
										}
										else {
											publish("WARNING||Warning||Failed to download news sentiment EOD data from the server!\nPlease make sure you have internet connection.");
										}
									}
									else if (resp_bits[0].equals("FAIL")) {
										if (resp_bits.length > 1) {
											message = resp_bits[1];
										}
										else {
											message = "Failed to get valid response from Datavale server!";
										}
										if (resp_bits.length > 2) {
											ISCharts.m_activated_flags  = Integer.parseInt(resp_bits[2]);
											charts.saveCache();
										}
										publish("WARNING||Warning||" + message);
									}
								}
								else {
									if (resp_bits.length > 1) {
										message = resp_bits[1];
									}
									else {
										message = "Failed to get valid response from Datavale server!";
									}
									if (resp_bits.length > 2) {
										ISCharts.m_activated_flags  = Integer.parseInt(resp_bits[2]);
										charts.saveCache();
									}
									publish("WARNING||Warning||" + message);
								}
							}
						}
						if (senti_bdf_path.length() > 0 && init_from_cache == false) {
							eod_file = new File(senti_bdf_path);
							if (eod_file != null && eod_file.isFile()) {
								if (charts.is_breakout_indicator_x(0)) {
									progress_msg = "Processing Breakout Counts data...";
									publish("IN_PROGRESS||Please wait||" + progress_msg);
									if (QDataContainer.read_breakout_bdf_data(eod_file) ==false) {
										publish("WARNING||Warning!||Failed to read Breakout Counts EOD data \"" + senti_bdf_fname + "\"! File could be corrupt!");
									}
								}
								else if (charts.is_Price_Relative_indicator_x(0)) {
									progress_msg = "Processing Base symbol \"" +  base_sym.toUpperCase() + "\" EOD data...";
									publish("IN_PROGRESS||Please wait||" + progress_msg);
									if (QDataContainer.read_base_bdf_data(eod_file, last_bar) ==false) {
										publish("WARNING||Warning!||Failed to read base symbol EOD data \"" + senti_bdf_fname + "\"! File could be corrupt!");
									}
								}
								else {
									progress_msg = "Processing News Sentiment data...";
									publish("IN_PROGRESS||Please wait||" + progress_msg);
									if (QDataContainer.read_nsf_data(eod_file) ==false) {
										publish("WARNING||Warning!||Failed to read base symbol EOD data \"" + senti_bdf_fname + "\"! File could be corrupt!");
									}
								}
							}
						}
					}
				}

				if (failed == false) {
					publish("DONE||Done||Done!");
				}
				else {
					if (status_message.length() > 0) {
						publish(status_message);
					}
					else {
						publish("FAIL||Fail message||" + message);
					}
				}
			}

			m_chart_work_done = true;

			return true;

		}


        @Override
        protected void process(List<String> list){
            String token, title, message;
            String s = list.get(list.size()-1);
            String s_arr[] = s.split("\\|\\|");
            ISCharts ob = ISCharts.getInstance();

            if(s_arr.length > 2){
                token = s_arr[0];
                title = s_arr[1];
                message = s_arr[2];

                if(token.equals("UPDATING_CHART")){
                    print_debug("UPDATING_CHART called");
                    show_spinner_dialog(title, message, "chart");
                }
                else if(token.equals("IN_PROGRESS")){
                    print_debug("Updating spinner: " + message + ", " + m_chart_work_done);
                    update_spinner_dialog2(title, message, "chart");
                }
                else if(token.equals("FAIL")){

                    close_spinner_dialog();
                    if(m_turn_online){
                        String options[] = {"Yes", "No"};
                        int userOption = JOptionPane.showOptionDialog(ChartFrame.this, message, "I",
                                JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);

                        if(userOption == JOptionPane.YES_OPTION){
                            ISCharts.clear_flag(2);
                            update_toolbar();
                            ISCharts.m_force_refresh = false;
                            chart_worker = new ChartWorker();
                            chart_worker.execute();
                        }
                    }
                    else{
                        JOptionPane.showMessageDialog(ChartFrame.this, message);
                    }
                    
                    repaint();
                }
                else if(token.equals("DONE_SAVE_TRENDLINES")){
                    print_debug("DONE_SAVE_TRENDLINES called!");
                    
                    if(m_trendlines != null)
                        m_trendlines.clear();
                    
                    QLinesContainer.reset("DONE_SAVE_TRENDLINES");
                }
                else if(token.equals("FORCE_PAY")){
                    close_spinner_dialog();
                    ob.open_payment_page(message);
                }
                else if(token.equals("FORCE_UPDATE")){
                    close_spinner_dialog();
                    ob.open_update_page(message);
                }
                else if(token.equals("DONE")){
                    
                    print_debug("chart DONE called");
                    close_spinner_dialog();

                    
                    if(ISCharts.m_app_id == 1 && ISCharts.test_flag(65536) &&
                    		ob.is_intraday_chart() == false && ISCharts.m_activated_flags >= 2 && m_trendlines.size() == 0) { 
                    	
                    	if(ISCharts.test_flag(65536))
                            ob.increment_autogen_count();

                        generate_worker = new GenerateWorker();
                        generate_worker.execute();
                    }
                    else{
                        init();
                        repaint();

                        ob.m_lab_frame.refresh_counts();
                    }

                    System.out.println("server flags: " + ISCharts.m_server_flags);

                    if(ob.is_intraday_chart() && ob.allow_IEX_data() && ISCharts.test_server_flag(8)){
                        streaming_worker = new StreamingWorker();
                        streaming_worker.execute();
                    }
                    else if(streaming_worker != null){
                        stop_streaming();
                    }
                }
            }
        }
	}

    class GenerateWorker extends SwingWorker<Boolean, String>{

        @Override
        protected Boolean doInBackground() throws Exception {

            publish("GENERATING_TRENDLINES||Please Wait||Generating trendlines...");

            boolean has_error = false;
            String error_msg = "Could not generate trendlines!";
            String return_val = "";

            print_debug("Generating lines...");
            m_chart_work_done = true;
            ISCharts ob = ISCharts.getInstance();
            ob.increment_usage();

            if(ob.is_intraday_chart()){
                ob.check_in("generate_trendlines");
                QDataContainer.s_working_list = QDataContainer.s_intraday_list;
                QLinesContainer.generate_lines(QDataContainer.s_working_list.length - 1);
            }
            else {
                QDataContainer.s_working_list = QDataContainer.s_price_list;

                String symbol = m_stock_info.m_symbol.replaceAll("\\.", "--");
                symbol = symbol.toLowerCase();
                if(symbol.equals("usdusd")){
                    symbol = "uup";
                    m_stock_info.m_symbol = "uup";
                }

                if(symbol.equals("banknifty--ns"))
                    symbol = "^nsebank";

                String language = Locale.getDefault().getLanguage();
                String url = "http://www.chartserver.example/get_data.php?ver="+ ISCharts.m_license_type +
                        "&did=desktop"+"|" + ISCharts.m_computer_id +
                        "&op=trendlines&s=" + symbol +
                        "&a=" + ISCharts.m_activated_flags +
                        "&lang=" + language +
                        "&uc=" + ISCharts.m_usage_count;

                String reply = ob.get_http_response(url);
                String token = "";
                String local_path = "";

                //Drop the trailing character of the reply
                if (reply.length() > 0)
                    reply = reply.substring(0, reply.length() - 1);

                String[] reply_ptr = reply.split("\\|");
                if (reply_ptr.length > 2) {
                    if (reply_ptr[0].equals("SUCCESS")) {
                        String filename = reply_ptr[1];

                        ISCharts.m_activated_flags = Integer.parseInt(reply_ptr[2]);

                        local_path = ISCharts.m_public_storage_dir + File.separator + "temp.ovl";
                        String data_url = "http://www.chartserver.example/binary_data/realtime/" + filename;

                        //Download trendlines data
                        String d = ob.download_file(data_url, local_path);

                        String[] ptr = d.split("\\|");
                        if (ptr[0].equals("FAIL")) {
                            has_error = true;
                            error_msg = "Failed to download trendlines data from the server!\nPlease make sure you have internet connection.";
                            return_val = "FAIL||Failed!||" + error_msg;
                        }
                    } else if (reply_ptr[0].equals("FAIL")) {

                        has_error = true;

                        if (reply_ptr.length > 1) {
                            //Read error message from server
                            error_msg = reply_ptr[1];
                        } else {
                            error_msg = "Failed to get valid response from ChartServer server!";
                        }

                        if (reply_ptr.length > 2) {
                            ISCharts.m_activated_flags = Integer.parseInt(reply_ptr[2]);
                        }

                        return_val = "FAIL||Failed!||" + error_msg;
                    } else {
                        has_error = true;
                        return_val = ob.worker_handle_checkin(reply);
                    }
                } else {
                    has_error = true;
                    error_msg = "Failed to get valid response from server!\n Please make sure you have internet connection.";
                    return_val = "FAIL||Failed!||" + error_msg;
                }

                if (local_path.length() > 0) {
                    File file = new File(local_path);
                    if (file.exists()) {
                        QLinesContainer.read_file(file);
                    }
                }
            }

            if(has_error == false)
                publish("DONE_TRENDLINES||Done||Done!");
            else {
                if(return_val.length() > 0)
                    publish(return_val);
                else
                    publish("FAIL||Fail message||" + error_msg);
            }

            return true;
        }

        @Override
        protected void process(List<String> list){
            String token, title, message;
            String s = list.get(list.size()-1);
            String s_arr[] = s.split("\\|\\|");
            ISCharts ob = ISCharts.getInstance();

            if(s_arr.length > 2){
                token = s_arr[0];
                title = s_arr[1];
                message = s_arr[2];

                if(token.equals("GENERATING_TRENDLINES")){
                    print_debug("GENERATING_TRENDLINES called");
                    show_spinner_dialog(title, message, "generate");
                }
                else if(token.equals("IN_PROGRESS")){
                    print_debug("In progress: " + message + ", " + m_chart_work_done);
                    update_spinner_dialog2(title, message, "generate");
                }
                else if(token.equals("FAIL")){
                    close_spinner_dialog();
                    JOptionPane.showMessageDialog(ChartFrame.this, message);
                }
                else if(token.equals("FORCE_PAY")){
                    close_spinner_dialog();
                    ob.open_payment_page(message);
                }
                else if(token.equals("DONE_TRENDLINES")){
                    print_debug("trendlines generation DONE called");
                    close_spinner_dialog();
                    init();
                    repaint();
                }
            }
        }
    }

    class ScanCandlestickWorker extends SwingWorker<Boolean, String>{

        @Override
        protected Boolean doInBackground() throws Exception {

            publish("SCANNING_CANDLESTICK_PATTERNS||Please Wait||Scanning candlesticks...");

            String return_val = "";
            boolean has_error = false;
            String error_msg = "Could not complete scanning!";
            int match_count = 0;

            print_debug("Scanning Candlesticks...");

            match_count = scan_candlestick_pattern();

            if(has_error == false) {
                if(match_count == 0)
                    publish("FAIL||None found!||No pattern match was found in the given duration!");
                else
                    publish("DONE_SCANNING||Done||Number of matches: " + match_count + "\nUse < and > button to navigate results.");
            }
            else {
                if(return_val.length() > 0)
                    publish(return_val);
                else
                    publish("FAIL||Fail message||" + error_msg);
            }

            return true;
        }

        @Override
        protected void process(List<String> list){
            String token, title, message;
            String s = list.get(list.size()-1);
            String s_arr[] = s.split("\\|\\|");
            ISCharts ob = ISCharts.getInstance();

            if(s_arr.length > 2){
                token = s_arr[0];
                title = s_arr[1];
                message = s_arr[2];

                if(token.equals("SCANNING_CANDLESTICK_PATTERNS")){
                    print_debug("SCANNING_CANDLESTICK_PATTERNS called");
                    show_spinner_dialog(title, message, "scan_candlesticks");
                }
                else if(token.equals("FAIL")){
                    close_spinner_dialog();
                    JOptionPane.showMessageDialog(ChartFrame.this, message);
                }
                else if(token.equals("DONE_SCANNING")){
                    print_debug("Scan Candlesticks DONE called");
                    close_spinner_dialog();
                    JOptionPane.showMessageDialog(ChartFrame.this, message);
                    init();

                    if(QLinesContainer.m_selected_highlight_object != null)
                        zoom_chart(QLinesContainer.m_selected_highlight_object.get_mid_x());

                    repaint();
                }
            }
        }
    }


  ChartFrame(String s)
  {
    super(s);

    // On every resize, init() runs before repaint() so the repaint uses geometry for the new size.
    addComponentListener(new ComponentAdapter()
        {
        @Override
        public void componentResized(ComponentEvent e)
            {
                init();
                repaint();
            }
        }
    );

    m_chart_panel.setBackground(background_color);

    m_chart_panel.addMouseListener(new MouseAdapter()
        {
        @Override
        public void mousePressed(MouseEvent e)
            {
                Point point = e.getPoint();
                // A start of -1 means no press is active. mouseReleased acts only when both are >=
                // 0 and puts them back to -1.
                m_drag_start_x = (int) Math.round( point.getX() );
                m_drag_start_y = (int) Math.round( point.getY() );
                //indicator playground mode
                if(ISCharts.test_flag(134217728))
                {
                    // A hit within 4 pixels of a cursor starts a cursor drag. Any other press in
                    // playground mode only shows a hint, and m_cursor_dragged stays 0.
                    if(m_price_cursor != null
                        && m_price_cursor.hitTest(m_drag_start_x, m_drag_start_y, 4))
                    {
                        m_cursor_dragged = 1;
                    }
                    else if(m_indicator_cursor != null
                        && m_indicator_cursor.hitTest(m_drag_start_x, m_drag_start_y, 4))
                    {
                        m_cursor_dragged = 2;
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(ChartFrame.this,
                            "You are in Indicator Playground MODE!\nPlease click and drag on the price or indicator cursor up/down on the right edge of chart!");
                    }
                }
                // Taken on every press, in every mode.
                m_start_index_0 = m_start_index;
                m_end_index_0 = m_end_index;
            }

        @Override
        public void mouseReleased(MouseEvent e)
            {
            Point point = e.getPoint();
            if(m_drag_start_x >= 0 && m_drag_start_y >= 0)
            {
                ISCharts mchart = ISCharts.getInstance();

                //indicator playground mode
                if(ISCharts.test_flag(134217728))
                {
                    // Ends a cursor drag. The playground flag stays set, so the mode continues.
                    m_cursor_dragged = 0;
                }
                //#draw trend line
                else if(ISCharts.test_flag(512))
                {
                    // The flag is cleared first, so each arming of the tool draws one line; the
                    // next drag pans again.
                    ISCharts.clear_flag(512);
                    // Slope and intercept are in screen pixels, through the press point and the
                    // last dragged point. Example: press (100,300), last (200,250) gives slope
                    // (300-250)/(100-200) = -0.5 and intercept 300 - (-0.5*100) = 350.
                    float slope = ((float) m_drag_start_y - m_drawing_curr_y)
                        / ((float) m_drag_start_x - m_drawing_curr_x);
                    float intercept = m_drag_start_y - slope * m_drag_start_x;
                    double top_y = m_screen_origin_y + m_screen_extends_height;
                    double bottom_y = m_screen_origin_y;
                    double right_x = m_width - axis_right_margin;
                    double top_x = (top_y - intercept) / slope;
                    double bottom_x = (bottom_y - intercept) / slope;
                    double right_y = intercept + slope * right_x;
                    // The y where the line meets x = 0. The point stored for it uses x = 5.
                    double left_y = intercept;
                    int x1 = -1;
                    int y1 = -1;
                    int x2 = -1;
                    int y2 = -1;
                    boolean has_first = false;

                    //clip the dragged line at the chart borders
                    if(left_y >= top_y && left_y <= bottom_y)
                    {
                        y1 = (int) left_y;
                        x1 = 5;
                        has_first = true;
                    }
                    if(right_y >= top_y && right_y <= bottom_y)
                    {
                        if(has_first)
                        {
                            y2 = (int) right_y;
                            x2 = (int) right_x;
                        }
                        else
                        {
                            y1 = (int) right_y;
                            x1 = (int) right_x;
                            has_first = true;
                        }
                    }
                    if(bottom_x >= 0.0 && bottom_x <= right_x)
                    {
                        if(has_first)
                        {
                            y2 = (int) bottom_y;
                            x2 = (int) bottom_x;
                        }
                        else
                        {
                            y1 = (int) bottom_y;
                            x1 = (int) bottom_x;
                            has_first = true;
                        }
                    }
                    if(top_x >= 0.0 && top_x <= right_x)
                    {
                        if(has_first)
                        {
                            y2 = (int) top_y;
                            x2 = (int) top_x;
                        }
                        else if(ISCharts.m_debug_on)
                        {
                            JOptionPane.showMessageDialog(ChartFrame.this,
                                "debug: " + left_y + ", " + right_y + ", " + top_x + ", " + bottom_x);
                        }
                    }

                    float start_price = screen_to_logical_y(y1);
                    float end_price = screen_to_logical_y(y2);
                    // Screen x becomes a bar index and is shifted back by half the compression
                    // ratio, using integer division. A ratio of 5 shifts by 2; a ratio of 1 does
                    // not shift.
                    int start_index = screen_x_to_logical_end_index(x1) - m_compression_ratio / 2;
                    int end_index = screen_x_to_logical_end_index(x2) - m_compression_ratio / 2;
                    // The line is stored as price = slope * index + intercept, so the intercept is
                    // the price at index 0. Example: index 10 at 50 and index 20 at 60 give slope
                    // 1 and intercept 40. The start index is clamped to 0 first.
                    int start = Math.max(0, start_index);
                    float line_slope = (end_price - start_price) / (Math.max(0, end_index) - start);
                    QLinesContainer.add_standby_line(new QLineData(line_slope, start_price - line_slope * start, 0.0, 15, 0),
                        true, "ChartView:ontouch()");
                    // The container is marked initialized before the overlay is rebuilt from it.
                    QLinesContainer.m_initialized = true;
                    init_overlay_trendlines();
                }
                //#draw Fibonacci
                else if (ISCharts.test_flag(4096))
                {
                    // One-shot, like the trendline tool.
                    ISCharts.clear_flag(4096);
                    int index = 1; //offset added to the left index of the texts

                    // The press point is the 100% level and the release point is the 0% level.
                    // Example: start 100, end 200 gives range 100, 50% at 150, the 38.2% level at
                    // 161.8 and the 61.8% level at 138.2, both measured back from the 0% end.
                    float start_y = screen_to_logical_y(m_drag_start_y);
                    float end_y = screen_to_logical_y(m_drawing_curr_y);
                    float mid_y = (end_y + start_y)/2;
                    float fraction = 0.382f;
                    float range = end_y - start_y;
                    float level_1 = end_y - range*fraction;
                    float level_2 = end_y - range*(1 - fraction);
                    // Ordering the x span lets the drag go either left or right.
                    int start_x = Math.min(m_drawing_curr_x, m_drag_start_x);
                    int end_x = Math.max(m_drawing_curr_x, m_drag_start_x);
                    //add drag line to annotate
                    AnnotateView annotate9 = new AnnotateView(5, 6);
                    // Moves back to the first bar of the compressed group and clamps at 0.
                    // Example: with ratio 5 and end index 49 this gives 45; with ratio 1 the index
                    // is unchanged.
                    annotate9.m_left_index =  Math.max(0, screen_x_to_logical_end_index(start_x) - m_compression_ratio + 1);
                    annotate9.m_right_index = screen_x_to_logical_end_index(end_x);
                    annotate9.m_low_price = end_y;
                    annotate9.m_high_price = end_y;
                    QLinesContainer.add_annotate(annotate9);

                    //add drag line to annotate
                    AnnotateView annotate7 = new AnnotateView(5, 6);
                    annotate7.m_left_index =  Math.max(0, screen_x_to_logical_end_index(start_x) - m_compression_ratio + 1);
                    annotate7.m_right_index = screen_x_to_logical_end_index(end_x);
                    annotate7.m_low_price = start_y;
                    annotate7.m_high_price = start_y;
                    QLinesContainer.add_annotate(annotate7);

                    //add fibo_mid line to annotate
                    AnnotateView annotate10 = new AnnotateView(5, 6);
                    annotate10.m_left_index =  Math.max(0, screen_x_to_logical_end_index(start_x) - m_compression_ratio + 1);
                    annotate10.m_right_index = screen_x_to_logical_end_index(end_x);
                    annotate10.m_low_price = mid_y;
                    annotate10.m_high_price = mid_y;
                    QLinesContainer.add_annotate(annotate10);

                    //add fibo_level1 line to annotate
                    AnnotateView annotate4 = new AnnotateView(5, 6);
                    annotate4.m_left_index =  Math.max(0, screen_x_to_logical_end_index(start_x)-m_compression_ratio+1);
                    annotate4.m_right_index = screen_x_to_logical_end_index(end_x);
                    annotate4.m_low_price = level_1;
                    annotate4.m_high_price = level_1;
                    QLinesContainer.add_annotate(annotate4);

                    //add fibo_level2 line to annotate
                    AnnotateView annotate5 = new AnnotateView(5, 6);
                    annotate5.m_left_index =  Math.max(0, screen_x_to_logical_end_index(start_x)-m_compression_ratio+1);
                    annotate5.m_right_index = screen_x_to_logical_end_index(end_x);
                    annotate5.m_low_price = level_2;
                    annotate5.m_high_price = level_2;
                    QLinesContainer.add_annotate(annotate5);

                   //add fibo 0 text to annotate
                    AnnotateView annotate1 = new AnnotateView(102, 6);
                    annotate1.m_left_index =  Math.max(0, screen_x_to_logical_end_index(start_x) - m_compression_ratio + index);
                    annotate1.m_high_price = screen_to_logical_y(logical_to_screen_y(end_y) - m_fibo_offset_y - 2);
                    annotate1.m_low_price = end_y;
                    annotate1.m_text = "0% " + mchart.format_number(end_y,5, false);
                    // The panel's Graphics is used only to measure label width in fibo_text_font.
                    Graphics axis_g = m_chart_panel.getGraphics();
                    FontMetrics fontMetrics = axis_g.getFontMetrics(ChartFrame.fibo_text_font);
                    // The right index sits one pixel past the measured text width from start_x, so
                    // the label's span covers its text.
                    annotate1.m_right_index =  Math.max(0, screen_x_to_logical_end_index(start_x + fontMetrics.stringWidth(annotate1.m_text) + 1));
                    QLinesContainer.add_annotate(annotate1);

                    //add fibo 100 text to annotate
                    AnnotateView annotate2 = new AnnotateView(102, 6);
                    annotate2.m_left_index =  Math.max(0, screen_x_to_logical_end_index(start_x) - m_compression_ratio + index);
                    annotate2.m_high_price = screen_to_logical_y(logical_to_screen_y(start_y) - m_fibo_offset_y - 2);
                    annotate2.m_low_price = start_y;
                    annotate2.m_text = "100% " + mchart.format_number(start_y, 5, false);
                    annotate2.m_right_index =  Math.max(0, screen_x_to_logical_end_index(start_x + fontMetrics.stringWidth(annotate2.m_text) + 1));
                    QLinesContainer.add_annotate(annotate2);

                    //add fibo mid text to annotate
                    AnnotateView annotate3 = new AnnotateView(102, 6);
                    annotate3.m_left_index =  Math.max(0, screen_x_to_logical_end_index(start_x) - m_compression_ratio + index);
                    annotate3.m_high_price = screen_to_logical_y(logical_to_screen_y(mid_y) - m_fibo_offset_y - 2);
                    annotate3.m_low_price = mid_y;
                    annotate3.m_text = "50% " + mchart.format_number(mid_y, 5, false);
                    annotate3.m_right_index =  Math.max(0, screen_x_to_logical_end_index(start_x + fontMetrics.stringWidth(annotate3.m_text) + 1));
                    QLinesContainer.add_annotate(annotate3);

                    //add fibo 38.2 text to annotate
                    AnnotateView annotate6 = new AnnotateView(102, 6);
                    annotate6.m_left_index =  Math.max(0, screen_x_to_logical_end_index(start_x) - m_compression_ratio + index);
                    annotate6.m_high_price = screen_to_logical_y(logical_to_screen_y(level_1) - m_fibo_offset_y - 2);
                    annotate6.m_low_price = level_1;
                    annotate6.m_text = "38.2% " + mchart.format_number(level_1, 5, false);
                    annotate6.m_right_index =  Math.max(0, screen_x_to_logical_end_index(start_x + fontMetrics.stringWidth(annotate6.m_text) + 1));
                    QLinesContainer.add_annotate(annotate6);


                    //add fibo 61.8 text to annotate
                    AnnotateView annotate8 = new AnnotateView(102, 6);
                    annotate8.m_left_index =  Math.max(0, screen_x_to_logical_end_index(start_x) - m_compression_ratio + index);
                    annotate8.m_high_price = screen_to_logical_y(logical_to_screen_y(level_2) - m_fibo_offset_y - 2);
                    annotate8.m_low_price = level_2;
                    annotate8.m_text = "61.8% " + mchart.format_number(level_2, 5, false);
                    annotate8.m_right_index =  Math.max(0, screen_x_to_logical_end_index(start_x + fontMetrics.stringWidth(annotate8.m_text) + 1));
                    QLinesContainer.add_annotate(annotate8);

                    QLinesContainer.m_initialized = true;
                }

                // Drag state is reset after every release, whatever the mode, so a release with no
                // press does nothing.
                m_drag_start_x = -1;
                m_drag_start_y = -1;
                m_current_index = -1;
                m_chart_panel.repaint();
            }




            // Handled outside the drag guard, at the release point. The flag is cleared before the
            // dialog, so a cancelled or empty entry means the tool must be armed again.
            if(ISCharts.test_flag(8192))
            {
                //handle annotate click
                m_annotate_x = (int) Math.round( point.getX() );
                m_annotate_y = (int) Math.round( point.getY() );
                ISCharts.clear_flag(8192);
                String str = (String)JOptionPane.showInputDialog(ChartFrame.this, "Please enter annotation text: ");
                // A null result means the dialog was cancelled, and nothing is added.
                // Whitespace-only text is rejected with a message.
                if(str != null)
                {
                    if(str.trim().length() == 0){
                        JOptionPane.showMessageDialog(ChartFrame.this, "Empty text entered!");
                    }
                    else{
                            add_annotate_text(str);
                            m_chart_panel.repaint();
                    }
                }
            }
        }
    }
    );



    m_chart_panel.addMouseMotionListener(new MouseMotionAdapter()
        {
        @Override
        public void mouseDragged(MouseEvent e)
            {
                Point point = e.getPoint();
                // While drawing, drags only record the current point. The line or Fibonacci set is
                // built on release from the last recorded point.
                if(ISCharts.test_flag(512)
                    || ISCharts.test_flag(4096)
                    ){
                    //handle drawing trend line
                    m_drawing_curr_x = (int) Math.round( point.getX() );
                    m_drawing_curr_y = (int) Math.round( point.getY() );
                    m_chart_panel.repaint();
                }
                else if(ISCharts.test_flag(134217728))
                {
                    //handle drag side cursor for playground
                    if(m_cursor_dragged == 1)
                    {
                        float old_low = m_price_cursor.m_low_price;
                        float new_low = screen_to_logical_y((int) Math.round( point.getY()));
                        // The price cursor is held within [m_min_price, m_max_price].
                        m_price_cursor.m_low_price = Math.max((float)m_min_price, Math.min((float)m_max_price, new_low));
                        m_price_cursor.m_high_price = m_price_cursor.m_low_price;

                        //whether cursor is going up
                        if(m_price_cursor.m_low_price > old_low
                            && m_prev_screen_y > point.getY()
                            && new_low > m_max_price)
                        {
                            // When the pointer moves up past the top, the price axis grows by 5%
                            // of its range. Example: min 40, max 60 gives a step of 1 and a new
                            // max of 61.
                            double step = (m_max_price - m_min_price)/20;
                            m_max_price += step;
                            init_data_rest();
                        }

                        //whether cursor is going down
                        else if(m_price_cursor.m_low_price < old_low
                            && m_prev_screen_y < point.getY()
                            && new_low < m_min_price )
                        {
                            double step = (m_max_price - m_min_price)/20;
                            // When the pointer moves down past the bottom, the axis lowers by the
                            // same step, never below 0.
                            m_min_price = Math.max(0.0, m_min_price - step);
                            init_data_rest();
                        }

                        double origin = m_logical_indicator_origin_y[0];
                        double max = m_logical_indicator_extends_h[0] + origin;
                        float old_indicator_y = m_indicator_cursor.m_low_price;
                        // The indicator cursor follows the price cursor and is clamped to the
                        // pane.
                        float new_indicator_y = (float)indicator_engine[0].indicator_future_val(m_price_cursor.m_low_price);
                        m_indicator_cursor.m_low_price = Math.max((float)origin, Math.min((float)max, new_indicator_y));
                        m_indicator_cursor.m_high_price = m_indicator_cursor.m_low_price;

                        if(m_indicator_cursor.m_low_price > old_indicator_y
                            && new_indicator_y >= max)
                        {
                            // When the indicator cursor is pinned at an edge, the pane widens by
                            // 1% of its height on that side. Example: origin 0, height 100 gives a
                            // new top of 101.
                            double step = (max - origin)/100;
                            init_indicator_ticks(0, origin, max + step);
                        }
                        else if(m_indicator_cursor.m_low_price <= old_indicator_y
                            && new_indicator_y <= origin )
                        {
                            double step = (max - origin)/100;
                            init_indicator_ticks(0, origin - step, max);
                        }

                        //moving price cursor
                        m_chart_panel.repaint();
                    }
                    else if(m_cursor_dragged == 2)
                    {
                        double origin = m_logical_indicator_origin_y[0];
                        double max = m_logical_indicator_extends_h[0] + origin;
                        float old_indicator_y = m_indicator_cursor.m_low_price;
                        float new_indicator_y = screen_to_logical_indicator(0, (int)Math.round( point.getY()));
                        m_indicator_cursor.m_low_price = Math.max((float)origin, Math.min((float)max, new_indicator_y));
                        m_indicator_cursor.m_high_price = m_indicator_cursor.m_low_price;

                        // Unlike the price-side checks that follow, these widening checks also
                        // require the pointer to be moving in the same screen direction.
                        if(m_indicator_cursor.m_low_price >= old_indicator_y
                            && m_prev_screen_y > point.getY()
                            && new_indicator_y >= max)
                        {
                            double step = (max - origin)/100;
                            init_indicator_ticks(0, origin, max + step);
                        }
                        else if(m_indicator_cursor.m_low_price <= old_indicator_y
                            && m_prev_screen_y < point.getY()
                            && new_indicator_y <= origin )
                        {
                            double step = (max - origin)/100;
                            init_indicator_ticks(0, origin - step, max);
                        }

                        //from indicator, calculate price
                        float old_y = m_price_cursor.m_low_price;
                        // The reverse of the price-cursor case: the price comes from the indicator
                        // value, then is clamped and the axis widened in the same way.
                        float new_y = (float)indicator_engine[0].indicator_future_price(m_indicator_cursor.m_low_price );
                        m_price_cursor.m_low_price = Math.max((float)m_min_price, Math.min((float)m_max_price, new_y));
                        m_price_cursor.m_high_price = m_price_cursor.m_low_price;

                        //whether cursor is going up
                        if(m_price_cursor.m_low_price > old_y
                            && new_y > m_max_price)
                        {
                            double step = (m_max_price - m_min_price)/20;
                            m_max_price += step;
                            init_data_rest();
                        }

                        //whether cursor is going down
                        else if(m_price_cursor.m_low_price < old_y
                            && new_y < m_min_price )
                        {
                            double step = (m_max_price - m_min_price)/20;
                            m_min_price = Math.max(0.0, m_min_price - step);
                            init_data_rest();
                        }


                        //moving indicator_cursor
                        m_chart_panel.repaint();
                    }
                }
                else{
                    //handle drag mouse cursor
                    int increment = (((int) Math.round( point.getX() )) - m_drag_start_x)*m_compression_ratio/m_bar_width;
                    scroll_chart(increment);
                }

                // Updated in every mode, after all direction checks have used the old value.
                m_prev_screen_y = (int) Math.round( point.getY() );
            }

                @Override
                public void mouseMoved(MouseEvent e)
                {
                    Point point = e.getPoint();
                    // Hovering updates the popup bubble without a button held.
                    update_popup_bubble(point, true);
                }
            }
    );// end of m_chart_panel.addMouseMotionListener

    //#Delete key removes the selected trendlines and objects
    InputMap inputMap = m_chart_panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW );
    ActionMap actionMap = m_chart_panel.getActionMap();
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "DeleteSelected");
    actionMap.put("DeleteSelected", new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
           // Delete does nothing while the delete button is disabled, so the key and the button
           // share that state.
           if(delete_button.isEnabled()){
             print_debug("Delete selected");
             // m_trendlines is cleared completely, while the container removes only the selected
             // lines. The overlay is then rebuilt and the button disabled.
             m_trendlines.clear();
             QLinesContainer.remove_selected_lines();
             QLinesContainer.clear_annotates(1);
             init_overlay_trendlines();
             m_chart_panel.repaint();
             delete_button.setEnabled(false);
           }
        }
    });

    m_popup_menu.add(removeMenuItem);
    m_popup_menu.add(TDSTMenuItem);
    m_popup_menu.add(buyMenuItem);
    m_popup_menu.add(sellMenuItem);

    // Each item gets its own listener instance.
    removeMenuItem.addActionListener(new MyActionListener());
    TDSTMenuItem.addActionListener(new MyActionListener());
    buyMenuItem.addActionListener(new MyActionListener());
    sellMenuItem.addActionListener(new MyActionListener());

    m_chart_panel.setComponentPopupMenu(m_popup_menu);

    /***create header panel ***/

    //create the tool bar

    JToolBar toolBar = new JToolBar();

    // Icons are loaded from resources next to this class and scaled to 20x20, or 22x22 or 23x23
    // for a few buttons.
    Image hide_draw_line_image = new ImageIcon(getClass().getResource("hide_indicator.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
    ImageIcon hide_draw_line_icon = new ImageIcon(hide_draw_line_image);
    show_indicator_button = new JButton(hide_draw_line_icon);
    show_indicator_button.setToolTipText("Hide indicator");
    show_indicator_button.setActionCommand("toggle_indicator_button");
    show_indicator_button.addActionListener(new MyActionListener());
    toolBar.add(show_indicator_button);

    Image show_grid_image = new ImageIcon(getClass().getResource("hide_grid_light.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
    ImageIcon show_grid_icon = new ImageIcon(show_grid_image);
    show_grid_button = new JButton(show_grid_icon);
    show_grid_button.setToolTipText("Hide grid");
    show_grid_button.setActionCommand("show_grid_button");
    show_grid_button.addActionListener(new MyActionListener());
    toolBar.add(show_grid_button);

    Image logscale_image = new ImageIcon(getClass().getResource("log2.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
    ImageIcon logscale_icon = new ImageIcon(logscale_image);
    logscale_button = new JButton(logscale_icon);
    logscale_button.setToolTipText("Logarithm Scale");
    logscale_button.setActionCommand("logscale_button");
    logscale_button.addActionListener(new MyActionListener());
    toolBar.add(logscale_button);

    Image offline_image = new ImageIcon(getClass().getResource("off_icon.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
    ImageIcon offline_icon = new ImageIcon(offline_image);
    offline_button = new JButton(offline_icon);
    offline_button.setToolTipText("Offline mode");
    offline_button.setActionCommand("toggle_offline_mode");
    offline_button.addActionListener(new MyActionListener());
    toolBar.add(offline_button);

    Image draw_line_image = new ImageIcon(getClass().getResource("draw_line_light.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
    ImageIcon draw_line_icon = new ImageIcon(draw_line_image);
    draw_line_button = new JButton(draw_line_icon);
    draw_line_button.setToolTipText("Draw trendlines");
    draw_line_button.setActionCommand("draw_line_button");
    draw_line_button.addActionListener(new MyActionListener());
    toolBar.add(draw_line_button);

    Image generate_lines_image = new ImageIcon(getClass().getResource("generate_trendlines_light.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
    ImageIcon generate_lines_button_icon = new ImageIcon(generate_lines_image);
    generate_lines_button = new JButton(generate_lines_button_icon);
    generate_lines_button.setToolTipText("Generate trendlines");
    generate_lines_button.setActionCommand("generate_lines_button");
    generate_lines_button.addActionListener(new MyActionListener());
    toolBar.add(generate_lines_button);

    Image candlestick_image = new ImageIcon(getClass().getResource("candlestick_icon4_100.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
    ImageIcon candlestick_icon = new ImageIcon(candlestick_image);
    candlestick_button = new JButton(candlestick_icon);
    candlestick_button.setToolTipText("Scan Candlestick Patterns");
    candlestick_button.setActionCommand("candlestick_button");
    candlestick_button.addActionListener(new MyActionListener());
    toolBar.add(candlestick_button);

    Image fibo_image = new ImageIcon(getClass().getResource("fibo_light.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
    ImageIcon fibo_icon = new ImageIcon(fibo_image);
    fibo_button = new JButton(fibo_icon);
    fibo_button.setToolTipText("Fibonacci Retracement");
    fibo_button.setActionCommand("fibo_button");
    fibo_button.addActionListener(new MyActionListener());
    toolBar.add(fibo_button);

    Image annotate_image = new ImageIcon(getClass().getResource("annotate_light.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
    ImageIcon annotate_icon = new ImageIcon(annotate_image);
    annotate_button = new JButton(annotate_icon);
    annotate_button.setToolTipText("Text annotate");
    annotate_button.setActionCommand("annotate_button");
    annotate_button.addActionListener(new MyActionListener());
    toolBar.add(annotate_button);

    Image earnings_image = new ImageIcon(getClass().getResource("earnings_icon2.png")).getImage().getScaledInstance(22, 22, java.awt.Image.SCALE_SMOOTH);
    ImageIcon earnings_icon = new ImageIcon(earnings_image);
    earnings_button = new JButton(earnings_icon);
    earnings_button.setToolTipText("Earnings Calendar");
    earnings_button.setActionCommand("earnings_button");
    earnings_button.addActionListener(new MyActionListener());
    toolBar.add(earnings_button);

    Image broom_image = new ImageIcon(getClass().getResource("clearall.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
    ImageIcon broom_icon = new ImageIcon(broom_image);
    broom_button = new JButton(broom_icon);
    broom_button.setToolTipText("Clear all trendlines and objects");
    broom_button.setActionCommand("broom_button");
    broom_button.addActionListener(new MyActionListener());
    toolBar.add(broom_button);

    Image delete_line_image = new ImageIcon(getClass().getResource("delete_light.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
    ImageIcon delete_line_icon = new ImageIcon(delete_line_image);
    delete_button = new JButton(delete_line_icon);
    delete_button.setToolTipText("Delete selected trendlines and objects");
    delete_button.setActionCommand("delete_button");
    // Starts disabled. The Delete key handler checks this same flag.
    delete_button.setEnabled(false);
    delete_button.addActionListener(new MyActionListener());
    toolBar.add(delete_button);

    Image previous_image = new ImageIcon(getClass().getResource("previous_button.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
    ImageIcon previous_icon = new ImageIcon(previous_image);
    previous_button = new JButton(previous_icon);
    previous_button.setToolTipText("Scroll Left");
    previous_button.setActionCommand("previous_button");
    previous_button.addActionListener(new MyActionListener());
    toolBar.add(previous_button);

    Image next_image = new ImageIcon(getClass().getResource("next_button.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
    ImageIcon next_icon = new ImageIcon(next_image);
    next_button = new JButton(next_icon);
    next_button.setToolTipText("Scroll Right");
    next_button.setActionCommand("next_button");
    next_button.addActionListener(new MyActionListener());
    toolBar.add(next_button);

    Image crosshair_image = new ImageIcon(getClass().getResource("no_crosshair_light.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
    ImageIcon crosshair_icon = new ImageIcon(crosshair_image);
    crosshair_button = new JButton(crosshair_icon);
    crosshair_button.setToolTipText("Hide horizontal crosshair ruler");
    crosshair_button.setActionCommand("toggle_crosshair");
    crosshair_button.addActionListener(new MyActionListener());
    toolBar.add(crosshair_button);

    Image play_image = new ImageIcon(getClass().getResource("play_button.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
    ImageIcon play_icon = new ImageIcon(play_image);
    play_button = new JButton(play_icon);
    play_button.setToolTipText("Start Data Streaming");
    play_button.setActionCommand("play_button");
    play_button.addActionListener(new MyActionListener());
    toolBar.add(play_button);

    Image stop_image = new ImageIcon(getClass().getResource("stop_button.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
    ImageIcon stop_icon = new ImageIcon(stop_image);
    stop_button = new JButton(stop_icon);
    stop_button.setToolTipText("Stop Auto Refresh");
    stop_button.setActionCommand("stop_button");
    stop_button.addActionListener(new MyActionListener());
    toolBar.add(stop_button);

    Image lab_image = new ImageIcon(getClass().getResource("lab_230.png")).getImage().getScaledInstance(23, 23, java.awt.Image.SCALE_SMOOTH);
    ImageIcon lab_icon = new ImageIcon(lab_image);
    lab_button = new JButton(lab_icon);
    lab_button.setToolTipText("Indicator Reliability Lab");
    lab_button.setActionCommand("lab_button");
    lab_button.addActionListener(new MyActionListener());
    toolBar.add(lab_button);

    Image playground_image = new ImageIcon(getClass().getResource("ruler.png")).getImage().getScaledInstance(23, 23, java.awt.Image.SCALE_SMOOTH);
    ImageIcon playground_icon = new ImageIcon(playground_image);
    playground_button = new JButton(playground_icon);
    playground_button.setToolTipText("Indicator Playground");
    playground_button.setActionCommand("playground_button");
    playground_button.addActionListener(new MyActionListener());
    toolBar.add(playground_button);

    Image ratio_image = new ImageIcon(getClass().getResource("ratio_255.png")).getImage().getScaledInstance(23, 23, java.awt.Image.SCALE_SMOOTH);
    ImageIcon ratio_icon = new ImageIcon(ratio_image);
    fundamentals_button = new JButton(ratio_icon);
    fundamentals_button.setToolTipText("Fundamentals");
    fundamentals_button.setActionCommand("fundamentals_button");
    fundamentals_button.addActionListener(new MyActionListener());
    toolBar.add(fundamentals_button);


    //#layout
    JPanel symbol_panel = new JPanel();
    // Header columns: 0 symbol, 1 quote, 2 change, 3 company name, 4 Buy, 5 Sell, 6 Refresh, 7
    // Force Refresh, 8 Share, 9 Settings, 10 duration combo. The column value sets the position,
    // not the order of the add calls.
    GridBagLayout gb = new GridBagLayout();
    symbol_panel.setLayout(gb);
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.anchor = GridBagConstraints.LINE_START;
    symbol_label.setHorizontalAlignment( JLabel.LEFT );
    // setConstraints and add(comp, gbc) keep their own copy of the constraints, which is why one
    // gbc can be reused and edited for every component.
    gb.setConstraints(symbol_label, gbc);
    symbol_panel.add(symbol_label);

    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(1, 5, 1, 1);
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.anchor = GridBagConstraints.LINE_START;
    quote_label.setHorizontalAlignment( JLabel.LEFT );
    gb.setConstraints(quote_label, gbc);
    symbol_panel.add(quote_label);

    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(1, 5, 1, 1);
    gbc.gridx = 2;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.anchor = GridBagConstraints.LINE_START;
    change_label.setHorizontalAlignment( JLabel.LEFT );
    gb.setConstraints(change_label, gbc);
    symbol_panel.add(change_label);

    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(1, 5, 1, 1);
    gbc.gridx = 3;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.anchor = GridBagConstraints.LINE_START;
    company_name_label.setHorizontalAlignment(JLabel.LEFT );
    gb.setConstraints(company_name_label, gbc);
    symbol_panel.add(company_name_label);

    Image settings_image = new ImageIcon(getClass().getResource("settings_icon_light.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
    ImageIcon settings_icon = new ImageIcon(settings_image);
    settings_button = new JButton(settings_icon);
    settings_button.setToolTipText("Settings");
    // No anchor is set here, so the buttons keep LINE_START from the labels; only the combo
    // switches to LINE_END.
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(1, 3, 1, 1);
    gbc.gridx = 9;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    settings_button.setActionCommand("settings_button");
    settings_button.addActionListener(new MyActionListener());
    symbol_panel.add(settings_button, gbc);

    Image share_image = new ImageIcon(getClass().getResource("share_light.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
    ImageIcon share_icon = new ImageIcon(share_image);
    share_button = new JButton(share_icon);
    share_button.setToolTipText("Export Chart");
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(1, 3, 1, 1);
    gbc.gridx = 8;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    share_button.setActionCommand("share_button");
    share_button.addActionListener(new MyActionListener());
    symbol_panel.add(share_button, gbc);

    Image force_refresh_image = new ImageIcon(getClass().getResource("forced_refresh.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
    ImageIcon force_refresh_icon = new ImageIcon(force_refresh_image);
    force_refresh_button = new JButton(force_refresh_icon);
    force_refresh_button.setToolTipText("Force Refresh");
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(1, 3, 1, 1);
    gbc.gridx = 7;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    force_refresh_button.setActionCommand("force_refresh_button");
    force_refresh_button.addActionListener(new MyActionListener());
    symbol_panel.add(force_refresh_button, gbc);

    Image refresh_image = new ImageIcon(getClass().getResource("refresh_light.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH);
    ImageIcon refresh_button_icon = new ImageIcon(refresh_image);
    refresh_button = new JButton(refresh_button_icon);
    refresh_button.setToolTipText("Refresh");
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(1, 3, 1, 1);
    gbc.gridx = 6;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    refresh_button.setActionCommand("refresh_button");
    refresh_button.addActionListener(new MyActionListener());
    symbol_panel.add(refresh_button, gbc);

    buy_button = new JButton("Buy");
    buy_button.setToolTipText("Buy");
    buy_button.setBackground(green_up_candle_color);
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(1, 3, 1, 1);
    gbc.gridx = 4;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    buy_button.setActionCommand("buy_button");
    buy_button.addActionListener(new MyActionListener());
    symbol_panel.add(buy_button, gbc);

    sell_button = new JButton("Sell");
    sell_button.setToolTipText("Sell");
    sell_button.setBackground(paper_white_down_candle_color);
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(1, 3, 1, 1);
    gbc.gridx = 5;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    sell_button.setActionCommand("sell_button");
    sell_button.addActionListener(new MyActionListener());
    symbol_panel.add(sell_button, gbc);

    gbc.fill = GridBagConstraints.NONE;
    // A left inset of 20 separates the combo from the Settings button.
    gbc.insets = new Insets(1, 20, 1, 1);
    gbc.gridx = 10;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.anchor = GridBagConstraints.LINE_END;
    gb.setConstraints(duration_combo, gbc);
    duration_combo.setFont(ISCharts.m_system_font);
    duration_combo.setActionCommand("duration_combo");
    duration_combo.addActionListener( new MyActionListener() );
    symbol_panel.add(duration_combo);

    GridBagLayout frame_layout = new GridBagLayout();
    GridBagConstraints frame_gbc = new GridBagConstraints();
    this.setLayout(frame_layout);

    // Frame rows: 0 header, 1 toolbar, 2 chart. weightx 1 lets each row use the full width.
    frame_gbc.weightx = 1.0;
    frame_gbc.weighty = 0;
    frame_gbc.fill = GridBagConstraints.NONE;
    frame_gbc.insets = new Insets(0, 0, 0, 0);
    frame_gbc.gridx = 0;
    frame_gbc.gridy = 0;
    frame_gbc.gridwidth = 1;
    frame_gbc.gridheight = 1;
    frame_gbc.anchor = GridBagConstraints.PAGE_START;
    this.add(symbol_panel, frame_gbc);

    //#Add Toolbar to layout
    frame_gbc.fill = GridBagConstraints.HORIZONTAL;
    frame_gbc.gridx = 0;
    frame_gbc.gridy = 1;
    frame_gbc.anchor = GridBagConstraints.LINE_START;
    this.add(toolBar, frame_gbc);


    //#Add Chart Panel
    frame_gbc.weighty = 10; //charts deserve much more space
    frame_gbc.fill = GridBagConstraints.BOTH;
    frame_gbc.gridx = 0;
    frame_gbc.gridy = 2;
    frame_gbc.anchor = GridBagConstraints.LINE_START;
    this.add(m_chart_panel, frame_gbc);

    // The toolbar cannot be dragged out of the frame. pack() then sizes the frame to its preferred
    // size.
    toolBar.setFloatable(false);
    this.pack();
  }

    // Defaults restored when switching back to the dark theme
    public static Color dark_scientific_popup_background_color = new Color( 51, 51, 51, 136 );

    public static Color dark_scientific_popup_border_color = new Color( 245, 236, 111, 221 );


    @Override
    public void setVisible( boolean b ) {
        if( b ) {
            m_chart_panel.setPreferredSize( new Dimension( m_width, m_height ) );
            setIconImage( new ImageIcon( this.getClass().getResource( ISCharts.m_icon_name)).getImage() );

            // The engines are static and shared by all frames, so they are created only once. The
            // size passed to setBounds is replaced by pack() below, which leaves only the
            // position.
            if( indicator_engine[0] == null ) {
                setBounds( 100, 50, 640, 490);
                indicator_engine[0] = new Indicator_Engine( 0 );
            }
            if( indicator_engine[1] == null ) {
                setBounds( 100, 50, 640, 490);
                indicator_engine[1] = new Indicator_Engine( 1 );
            }
            // The refresh flag is cleared before the worker starts. A new worker is started every
            // time the frame is shown.
            ISCharts.m_force_refresh = false;

            chart_worker = new ChartWorker();
            chart_worker.execute();
        }
        // pack() runs both when showing and when hiding the frame.
        pack();
        super.setVisible( b );
    }


    public void update_stock_info() {
        if( m_stock_info != null ) {
            ISCharts main_app = ISCharts.getInstance();

            // Requires m_last_bar to be refreshed first. With no bar, the stock info is left
            // untouched.
            set_last_index_and_bar();
            if( m_last_bar != null ) {
                // The difference between the last bar's close and the stored price is added to the
                // running change. Example: price 50.00, change +1.00, close 50.55 gives change
                // 1.55. The percent is 1.55 / 50.55 * 100, taken against the new price.
                double change = m_last_bar.get_close() - m_stock_info.m_last_trade_price;
                m_stock_info.m_change += change;
                m_stock_info.m_last_trade_price = m_last_bar.get_close();
                m_stock_info.m_perc_change = main_app.DF2.format( m_stock_info.m_change / m_stock_info.m_last_trade_price * 100.00) + "%";
                loadFields( m_stock_info );
            }
        }

        return;
    }


    public void loadFields(ISCharts.StockInfo stock_info) {
        // m_loading is true only until the end of this method. setSelectedIndex below fires combo
        // events while it is set.
        m_loading = true;
        ISCharts main_app = ISCharts.getInstance();

        m_stock_info = stock_info;
        symbol_label.setText( stock_info.m_symbol );
        quote_label.setText( main_app.get_currency_symbol( stock_info.m_symbol ) +
                             main_app.format_number( stock_info.m_last_trade_price, 5, false ) );
        // A zero change counts as up and gets the "+" sign. Negative values carry their own minus
        // sign from the formatter.
        if( stock_info.m_change >= 0.0 ) {
            change_label.setText( " +" + main_app.format_number( stock_info.m_change, 5, false ) + " / " +
                                  stock_info.m_perc_change );
            // The up and down backgrounds come from fixed theme constants whatever theme is
            // active.
            change_label.setBackground( dark_scientific_up_volume_color );
        }
        else {
            change_label.setText( main_app.format_number( stock_info.m_change, 5, false ) + " / " +
                                  stock_info.m_perc_change );
            change_label.setBackground( paper_white_down_volume_color );
        }
        // JLabel is not opaque by default, so without this the background color would not be
        // painted.
        change_label.setOpaque( true );
        change_label.setFont( ISCharts.m_larger_font );

        company_name_label.setText( stock_info.m_company_name );
        duration_combo.setSelectedIndex( ISCharts.m_duration_index );

        update_toolbar();

        m_loading = false;
        return;
    }


    public void init() {
        // m_width/m_height are static, so every frame shares the size of the panel that ran init()
        // last.
        Dimension size = m_chart_panel.getSize();
        m_width = size.width;
        m_height = size.height;
        // Stays false while the axes, ranges and data are rebuilt, and becomes true only after
        // they are done.
        m_initialized = false;
        m_max_price = 0;
        // The min starts far above any price and the max starts at 0, so the first real price
        // replaces both.
        m_min_price = 100000000D;
        m_stock_info = ISCharts.getInstance().get_stock_info( ISCharts.m_current_symbol );

        // Colors and fonts must come before init_axis(), which measures axis_label_font.
        init_colors();
        init_axis();
        // Ranges and data are built only after setVisible(true) has created both engines and at
        // least one price list exists.
        if( ( indicator_engine[0] != null ) && ( indicator_engine[1] != null ) &&
            ( ( QDataContainer.s_price_list != null ) || ( QDataContainer.s_intraday_list != null ) ) ) {
            init_ranges();
            init_data();
        }
        m_initialized = true;

        update_stock_info();
    }


    public void init_playground_cursors() {
        // -99999.0 is the engine's "no future value" result; Playground mode needs a real value.
        // m_last_bar must be non-null here.
        if( indicator_engine[0].indicator_future_val( m_last_bar.get_close() ) != -99999.0 ) {
            ISCharts.getInstance();
            ISCharts.m_playground_usage_count++;

            // Both cursors sit one and two bars past the last bar.
            m_price_cursor.m_left_index = m_last_index + 1;
            m_price_cursor.m_right_index = m_last_index + 2;
            m_price_cursor.m_cursor_text_width = s_font_width;
            m_price_cursor.m_cursor_text_height = s_font_height;
            double close = m_last_bar.get_close();
            // High and low are equal, so the cursor starts as a single level at the last close.
            m_price_cursor.m_high_price = m_price_cursor.m_low_price = (float)close;

            m_indicator_cursor.m_left_index = m_last_index + 1;
            m_indicator_cursor.m_right_index = m_last_index + 2;
            m_indicator_cursor.m_cursor_text_width = s_font_width;
            m_indicator_cursor.m_cursor_text_height = s_font_height;
            double future_val = indicator_engine[0].indicator_future_val( m_last_bar.get_close() );
            m_indicator_cursor.m_high_price = m_indicator_cursor.m_low_price = (float)future_val;
        }
        else {
            JOptionPane.showMessageDialog( this,
                    "Current timeframe / indicator settings does not allow Playground mode. Exiting..." );
            // On failure the cursors are left as they were, flag 134217728 is cleared and the
            // panel is repainted.
            ISCharts.clear_flag( 134217728 );
            m_chart_panel.repaint();
        }
    }


    public void init_colors() {
        ISCharts.getInstance();
        // Only themes 0, 1 and 2 are handled. Any other value keeps the previous colors but still
        // rebuilds the fonts below.
        if( ISCharts.m_color_theme == 0 ) {
            background_color = dark_scientific_background_color;
            axis_color = dark_scientific_axis_color;
            up_candle_color = dark_scientific_up_candle_color;
            down_candle_color = dark_scientific_down_candle_color;
            up_volume_color = dark_scientific_up_volume_color;
            down_volume_color = dark_scientific_down_volume_color;
            text_label_color = dark_scientific_text_label_color;
            cursor_text_color = dark_scientific_cursor_text_color;
            faint_text_label_color = dark_scientific_faint_text_label_color;
            dark_text_label_color = dark_scientific_dark_text_label_color;
            grid_color = dark_scientific_grid_color;
            indicator_colors = new Color[] { dark_scientific_indicator_color1, dark_scientific_indicator_color2,
                                             dark_scientific_indicator_color3 };
            overlay_colors = new Color[] { dark_scientific_overlay1_color, dark_scientific_overlay2_color,
                                           dark_scientific_overlay3_color };
            Tenkan_color = dark_scientific_Tenkan_color;
            Kijun_color = dark_scientific_Kijun_color;
            Chikou_color = dark_scientific_Chikou_color;
            SenkouA_color = dark_scientific_SenkouA_color;
            SenkouB_color = dark_scientific_SenkouB_color;
            ichimoku_red_cloud_color = dark_scientific_ichimoku_red_cloud_color;
            ichimoku_green_cloud_color = dark_scientific_ichimoku_green_cloud_color;
            vertical_ruler_color = dark_scientific_vertical_ruler_color;
            line_dark_color = dark_scientific_line_dark_color;
            line_light_color = dark_scientific_line_gray_color;
            line_yellow_color = dark_scientific_line_yellow_color;
            rubberband_color = dark_scientific_line_dark_color;
            popup_border_color = dark_scientific_popup_border_color;
            popup_background_color = dark_scientific_popup_background_color;
            cursor_text_background_color = dark_scientific_cursor_text_background_color;
            popup_text_color = dark_scientific_popup_text_color;
        }
        else if( ISCharts.m_color_theme == 1 ) {
            background_color = paper_white_background_color;
            axis_color = paper_white_axis_color;
            up_candle_color = paper_white_up_candle_color;
            down_candle_color = paper_white_down_candle_color;
            up_volume_color = paper_white_up_volume_color;
            down_volume_color = paper_white_down_volume_color;
            text_label_color = paper_white_text_label_color;
            faint_text_label_color = paper_white_faint_text_label_color;
            dark_text_label_color = paper_white_dark_text_label_color;
            grid_color = paper_white_grid_color;
            indicator_colors = new Color[] { paper_white_indicator_color1, paper_white_indicator_color2,
                                             paper_white_indicator_color3 };
            overlay_colors = new Color[] { paper_white_overlay1_color, paper_white_overlay2_color,
                                           paper_white_overlay3_color };
            cursor_text_color = paper_white_cursor_text_color;
            Tenkan_color = paper_white_Tenkan_color;
            Kijun_color = paper_white_Kijun_color;
            Chikou_color = paper_white_Chikou_color;
            SenkouA_color = paper_white_SenkouA_color;
            SenkouB_color = paper_white_SenkouB_color;
            ichimoku_red_cloud_color = paper_white_ichimoku_red_cloud_color;
            ichimoku_green_cloud_color = paper_white_ichimoku_green_cloud_color;
            vertical_ruler_color = paper_white_vertical_ruler_color;
            line_dark_color = paper_white_line_dark_color;
            line_light_color = paper_white_line_gray_color;
            line_yellow_color = paper_white_line_yellow_color;
            rubberband_color = paper_white_line_dark_color;
            popup_border_color = paper_white_popup_border_color;
            popup_background_color = paper_white_popup_background_color;
            cursor_text_background_color = paper_white_cursor_text_background_color;
            popup_text_color = paper_white_popup_text_color;
        }
        else if( ISCharts.m_color_theme == 2 ) {
            // Theme 2 borrows the paper-white indicator, Ichimoku, line and popup colors. It does
            // not set faint_text_label_color, which keeps the value from the previous theme.
            background_color = old_book_background_color;
            axis_color = old_book_axis_color;
            up_candle_color = old_book_up_candle_color;
            down_candle_color = old_book_down_candle_color;
            up_volume_color = old_book_up_volume_color;
            down_volume_color = old_book_down_volume_color;
            text_label_color = old_book_text_label_color;
            dark_text_label_color = old_book_dark_text_label_color;
            grid_color = old_book_grid_color;
            indicator_colors = new Color[] { paper_white_indicator_color1, paper_white_indicator_color2,
                                             paper_white_indicator_color3 };
            overlay_colors = new Color[] { old_book_overlay1_color, old_book_overlay2_color, old_book_overlay3_color };
            cursor_text_color = paper_white_cursor_text_color;
            Tenkan_color = paper_white_Tenkan_color;
            Kijun_color = paper_white_Kijun_color;
            Chikou_color = paper_white_Chikou_color;
            SenkouA_color = paper_white_SenkouA_color;
            SenkouB_color = paper_white_SenkouB_color;
            ichimoku_red_cloud_color = paper_white_ichimoku_red_cloud_color;
            ichimoku_green_cloud_color = paper_white_ichimoku_green_cloud_color;
            vertical_ruler_color = old_book_vertical_ruler_color;
            line_dark_color = paper_white_line_dark_color;
            line_light_color = paper_white_line_gray_color;
            line_yellow_color = paper_white_line_yellow_color;
            rubberband_color = paper_white_line_dark_color;
            popup_border_color = paper_white_popup_border_color;
            popup_background_color = paper_white_popup_background_color;
            popup_text_color = paper_white_popup_text_color;
            cursor_text_background_color = paper_white_cursor_text_background_color;
        }

        // Style 0 is Font.PLAIN and 1 is Font.BOLD. The streaming popup text is bold and 2 points
        // larger than the popup text.
        axis_label_font = new Font( "SansSerif", 0, ISCharts.m_price_label_font_size );
        indicator_label_font = new Font( "SansSerif", 0, ISCharts.m_indicator_label_font_size );
        popup_text_font = new Font( "Serif", 0, ISCharts.m_popup_font_size );
        popup_streaming_text_font = new Font( "Serif", 1, ISCharts.m_popup_font_size + 2 );
        annotate_text_font = new Font( "SansSerif", 0, 17 );
        m_chart_panel.setBackground( background_color );
    }


    public void init_axis() {
        ISCharts main_app = ISCharts.getInstance();
        // getGraphics() returns null while the panel is not displayable. In that case the margins
        // and origins keep their previous values.
        Graphics g = m_chart_panel.getGraphics();
        if( g == null ) {
            JOptionPane.showMessageDialog( this, "Error! Graphics pointer is null! " );
            return;
        }
        // axis_label_font is created in init_colors(), which must run before this method.
        FontMetrics metrics = g.getFontMetrics( axis_label_font );
        // A typical price label serves as the width sample. The margin is at least 50 px: with a
        // 40 px sample it is 50, so m_screen_extends_width = 1000 - 5 - 50 = 945.
        s_font_width = metrics.stringWidth( "192.54" );
        s_font_height = metrics.getHeight();
        axis_right_margin = Math.max( 50, s_font_width + 5 );
        m_screen_extends_width = m_width - 5 - axis_right_margin;
        m_screen_origin_x = 5;

        // The layout works upward from the bottom edge, so every "extends_height" is negative.
        // Below the plot there are 35 px for the time axis and 15 px under an indicator origin; 20
        // px are kept at the top. These indicator panels are used only when flag 256 is set and at
        // least one indicator index is positive. Otherwise the else branch gives the whole height
        // to the price chart.
        if( ISCharts.test_flag( 256 ) && ( ( ISCharts.m_indicator_index[0] > 0 ) || ( ISCharts.m_indicator_index[1] > 0 ) ) ) {
            if( ISCharts.m_indicator_index[0] > 0 ) {
                m_indicator_screen_origin_y[0] = m_height - 15;
                if( main_app.is_demark_indicator_x( 0 ) ) {
                    if( ISCharts.m_indicator_index[1] > 0 ) {
                        indicator_height_ratio = 0.1;
                    }
                    else {
                        indicator_height_ratio = 0.15;
                    }
                    // A DeMark panel is never shorter than 23 px. With m_height = 500 and ratio
                    // 0.15 it gets -(int)(430 * 0.15) = -64. The 23 px floor only matters for
                    // heights below about 223.
                    m_indicator_screen_extends_height[0] = Math.min( -23,
                            -(int)( ( m_height - 35 - 15 - 20 ) * indicator_height_ratio ) );
                    // This branch measures the price chart from the indicator origin (m_height -
                    // 15). The non-DeMark branch measures it from m_height.
                    m_screen_origin_y = m_indicator_screen_origin_y[0] - 35 + m_indicator_screen_extends_height[0];
                    m_screen_extends_height = -( m_screen_origin_y - 20 );
                    // The panel holds an 8 px top gap, a setup bar, a 3 px gap and a countdown
                    // bar. With 64 px: (64 - 8 - 3) / 2 = 26, so setup runs 429..455 and countdown
                    // runs 458..484 (origin 485).
                    m_demark_bar_height[0] = ( -m_indicator_screen_extends_height[0] - 8 - 3 ) / 2;
                    m_demark_setup_top[0] = m_indicator_screen_origin_y[0] + m_indicator_screen_extends_height[0] + 8;
                    m_demark_setup_bottom[0] = m_demark_setup_top[0] + m_demark_bar_height[0];
                    m_demark_countdown_top[0] = m_demark_setup_bottom[0] + 3.0f;
                    m_demark_countdown_bottom[0] = m_demark_countdown_top[0] + m_demark_bar_height[0];
                }
                else {
                    if( ISCharts.m_indicator_index[1] > 0 ) {
                        indicator_height_ratio = 0.15;
                    }
                    else {
                        // Worked example for m_height = 500 with one plain indicator: extends =
                        // -(int)(430 * 0.25) = -107, price origin = 500 - 35 - 107 = 358, price
                        // extends = -(358 - 20) = -338.
                        indicator_height_ratio = 0.25;
                    }
                    m_indicator_screen_extends_height[0] = -(int)( ( m_height - 35 - 15 - 20 ) * indicator_height_ratio );
                    m_screen_origin_y = m_height - 35 + m_indicator_screen_extends_height[0];
                    m_screen_extends_height = -( m_screen_origin_y - 20 );
                }

                if( ISCharts.m_indicator_index[1] > 0 ) {
                    // The second panel stacks directly above the first with a 5 px gap.
                    m_indicator_screen_origin_y[1] = m_indicator_screen_origin_y[0] - 5 +
                                                     m_indicator_screen_extends_height[0];
                    if( main_app.is_demark_indicator_x( 1 ) ) {
                        indicator_height_ratio = 0.1;
                        m_indicator_screen_extends_height[1] = Math.min( -23,
                                -(int)( ( m_height - 35 - 15 - 20 ) * indicator_height_ratio ) );
                        // This recomputes the price chart origin from panel 1, so the price chart
                        // sits above both panels. It overwrites the value set for panel 0, which
                        // is why panel 0 must be laid out first.
                        m_screen_origin_y = m_indicator_screen_origin_y[1] - 35 + m_indicator_screen_extends_height[1];
                        m_screen_extends_height = -( m_screen_origin_y - 20 );
                        m_demark_bar_height[1] = ( -m_indicator_screen_extends_height[1] - 8 - 3 ) / 2;
                        m_demark_setup_top[1] = m_indicator_screen_origin_y[1] + m_indicator_screen_extends_height[1] + 8;
                        m_demark_setup_bottom[1] = m_demark_setup_top[1] + m_demark_bar_height[1];
                        m_demark_countdown_top[1] = m_demark_setup_bottom[1] + 3.0f;
                        m_demark_countdown_bottom[1] = m_demark_countdown_top[1] + m_demark_bar_height[1];
                    }
                    else {
                        indicator_height_ratio = 0.15;
                        m_indicator_screen_extends_height[1] = -(int)( ( m_height - 35 - 15 - 20 ) * indicator_height_ratio );
                        m_screen_origin_y = m_indicator_screen_origin_y[1] - 35 + m_indicator_screen_extends_height[1];
                        m_screen_extends_height = -( m_screen_origin_y - 20 );
                    }
                }
            }
        }
        else {
            // Example for m_height = 500: origin 465, extends -430. Both indicator origins
            // collapse onto the price origin.
            m_screen_extends_height = -( m_height - 35 - 15 - 20 );
            m_screen_origin_y = m_height - 35;
            m_indicator_screen_origin_y[0] = m_indicator_screen_origin_y[1] = m_screen_origin_y;
        }
    }


  // end of member variables
  /*************************************************************
   *
   * Computes the visible index range, bar width, bar spacing
   * and compression ratio for the current chart type.
   *
   ************************************************************/
  public void init_ranges() {
    ISCharts instance = ISCharts.getInstance();

    if (instance.is_intraday_chart()) {
      if (QDataContainer.s_intraday_list != null) {
        // m_x_offset shifts the end index away from the last stored bar.
        m_end_index = QDataContainer.s_intraday_list.length - 1 + ISCharts.m_x_offset;
        m_compression_ratio = 1;
        if (ISCharts.m_market_data_source == 2) {
          if (instance.is_1min_bar())
            m_compression_ratio = 1;
          else if (instance.is_5min_bar())
            m_compression_ratio = 5;
          else if (instance.is_10min_bar())
            m_compression_ratio = 10;
          else if (instance.is_15min_bar())
            m_compression_ratio = 15;
          else if (instance.is_30min_bar())
            m_compression_ratio = 30;
          else if (instance.is_1hr_bar())
            m_compression_ratio = 60;
        } else {
          // For sources other than 2, ratios count stored bars rather than minutes: those send
          // 5-minute bars for every choice above 1 minute, so 10-minute is 2 bars and 1-hour is 12.
          // The 1- and 5-minute bars keep ratio 1.
          if (instance.is_10min_bar())
            m_compression_ratio = 2;
          else if (instance.is_15min_bar())
            m_compression_ratio = 3;
          else if (instance.is_30min_bar())
            m_compression_ratio = 6;
          else if (instance.is_1hr_bar())
            m_compression_ratio = 12;
        }

        m_bar_spacing = 1;
        m_bar_width = m_normal_bar_width;
        // Bars that fit across the width, minus a 3 px margin, counted in stored bars. At width
        // 1000, bar 6 and spacing 1, ratio 1 gives 997/7 = 142 bars, and the weekly ratio 5 gives
        // 712.
        int limit = (((m_screen_extends_width - 3) * m_compression_ratio) / (m_bar_width + m_bar_spacing));
        m_start_index = Math.max(0, (m_end_index - limit + 1));
        // This equals max(0, m_start_index - smaller offset). Indicators get the shorter of the
        // two warm-up offsets before the first visible bar, never below index 0.
        m_indicator_start_index = Math.max(Math.max(0, m_start_index - get_indicator_start_offset(0)),
            m_start_index - get_indicator_start_offset(1));

        int count = (m_end_index - m_start_index + 1);
        int est_length = (m_bar_width + m_bar_spacing) * count / m_compression_ratio;
        // Only when the data starts at index 0 and leaves more than 50 px unused are the bars
        // widened. For example, 100 bars give 700 px, so the width becomes 997/100 → 9 - 1 = 8 and
        // the limit becomes 110.
        if (est_length < (m_screen_extends_width - 50) && m_start_index == 0) {
          m_bar_width = ((int) ((m_screen_extends_width - 3) / (count / (double) m_compression_ratio)) - m_bar_spacing);
          limit = (((m_screen_extends_width - 3) * m_compression_ratio) / (m_bar_width + m_bar_spacing));
          m_start_index = Math.max(0, (m_end_index - limit + 1));
          m_indicator_start_index = Math.max(Math.max(0, m_start_index - get_indicator_start_offset(0)),
              m_start_index - get_indicator_start_offset(1));
        }
      } else if (ISCharts.m_debug_on) {
        JOptionPane.showMessageDialog(this, "Error: s_intraday_list not initialized!");
      }
    } else if (instance.is_weekly_chart() || instance.is_daily_chart()) {
      m_end_index = QDataContainer.s_price_list.length - 1 + ISCharts.m_x_offset;
      m_compression_ratio = 1;
      if (instance.is_weekly_chart())
        m_compression_ratio = 5;
      m_bar_spacing = 1;
      m_bar_width = m_normal_bar_width;
      int limit = (((m_screen_extends_width - 3) * m_compression_ratio) / (m_bar_width + m_bar_spacing));
      m_start_index = Math.max(0, (m_end_index - limit + 1));
      m_indicator_start_index = Math.max(Math.max(0, m_start_index - get_indicator_start_offset(0)),
          m_start_index - get_indicator_start_offset(1));
    } else {
      if (instance.is_custom_range())
        calculate_start_and_end_index(new Date(ISCharts.m_start_date), new Date(ISCharts.m_end_date));
      else
        calculate_start_and_end_index();

      m_indicator_start_index = Math.max(Math.max(0, m_start_index - get_indicator_start_offset(0)),
          m_start_index - get_indicator_start_offset(1));

      // calculate bar width and spacing for first last index range
      int current_range = m_end_index - m_start_index + 1;
      boolean range_set = false;

      m_bar_spacing = 1;
      m_compression_ratio = 1;
      // Each pass recomputes the width from the range, so the loop only stops once the width lies
      // between m_min_bar_width and m_max_bar_width, or the spacing passes m_max_bar_spacing. For
      // example, 500 bars on a width of 1000 give 997/500 → 1 - 1 = 0 at ratio 1, then 3 at ratio
      // 2, then 5 at ratio 3, which is accepted.
      while (range_set == false) {
        // An empty range would make the division below infinite, so it counts as one bar.
        if (current_range == 0)
          current_range = 1;
        m_bar_width = ((int) ((m_screen_extends_width - 3) / (current_range / (double) m_compression_ratio))
            - m_bar_spacing);

        if (m_bar_width < m_min_bar_width) {
          m_compression_ratio++;
          m_bar_spacing = 0;
        } else if (m_bar_width > m_max_bar_width) {
          m_bar_width = m_max_bar_width;
          // The next pass subtracts the larger spacing from the recomputed width. With 20 bars,
          // 997/20 → 49, so spacing climbs to 19 before the width drops to 30; it is then clamped
          // back to 8.
          m_bar_spacing++;
        } else if (m_bar_spacing > m_max_bar_spacing) {
          m_bar_spacing = m_max_bar_spacing;
          range_set = true;
        } else
          range_set = true;
      }
    }
  }// end init_ranges


  /*************************************************************
   *
   * init_data
   *
   * Recalculates vertical ranges, indicators, overlays and
   * the chart elements built from them.
   *
   ************************************************************/
  public void init_data() {
    // indicator calculations
    initialize_vertical_ranges();
    // Both indicator panes must be calculated after the vertical ranges and before init_data_rest,
    // which scales and labels from their results.
    calculate_indicators_and_overlays(0);
    calculate_indicators_and_overlays(1);
    init_data_rest();
    if (ISCharts.test_flag(134217728))
      init_playground_cursors();
  }// end init_data


  public void init_data_rest()
  {
    ISCharts instance = ISCharts.getInstance();

    // initialize x axis time range strings
    int vismax_range = m_end_index - m_start_index + 1;

    NiceScale nice = new NiceScale(m_min_price, m_max_price, m_max_ticks);
    m_logical_shadow_origin_y = m_logical_origin_y = nice.niceMin;
    // Log scaling needs a positive origin. An origin of about zero would make the log height below
    // infinite, so the minimum price is used instead.
    if (ISCharts.test_flag(33554432) && m_logical_origin_y < 0.01)
      m_logical_origin_y = m_min_price;
    m_logical_extends_h = nice.niceMax - m_logical_origin_y;
    m_logical_log_extends_h = Math.log(nice.niceMax) - Math.log(m_logical_origin_y);
    m_logical_tick_spacing = nice.tickSpacing;
    // Always at least two ticks. niceMin 10, niceMax 50 and spacing 10 give 4.
    m_num_ticks = Math.max(2, (int) Math.round((nice.niceMax - nice.niceMin) / m_logical_tick_spacing));

    // construct shade candles
    m_time_labels.clear();
    m_candles.clear();
    // clear annotates, keeping those of type 4
    QLinesContainer.clear_annotates_except(4);

    Calendar cal = Calendar.getInstance();
    // Day, hour and minute boundaries for the labels follow New York time, whatever the local zone
    // is.
    cal.setTimeZone(TimeZone.getTimeZone("America/New_York"));
    String[] month_strings = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

    // calculate time locations
    Graphics graphic = m_chart_panel.getGraphics();
    if (graphic == null) {
      JOptionPane.showMessageDialog(this, "Error! Graphics pointer is null! " + ISCharts.m_indicator_params[0]);
    }
    FontMetrics font_metrics = graphic.getFontMetrics(axis_label_font);
    // These offsets are measured from the panel's graphics, so the panel must already be
    // displayable.
    m_timelabel_offset_y = font_metrics.getHeight();
    m_timelabel_offset_x = font_metrics.stringWidth("2016") / 2 + 1;
    // calculate annotate offsets
    font_metrics = graphic.getFontMetrics(indicator_label_font);
    m_chartlabel_offset_y = font_metrics.getHeight();
    m_chartlabel_offset_x = font_metrics.stringWidth("0.54") / 2 + 1;
    font_metrics = graphic.getFontMetrics(fibo_text_font);
    m_fibo_offset_y = font_metrics.getHeight();
    font_metrics = graphic.getFontMetrics(warning_label_font);
    m_logo_str_width = font_metrics.stringWidth(m_logo_str);
    set_last_index_and_bar();

    QBarData ohlc_data1 = null;
    QBarData ohlc_data2 = null;
    // bar of the previous iteration
    QBarData prev_bar = null;
    // screen slot of the newest candle, counted from the right
    int start_index = (m_end_index - m_last_index) / m_compression_ratio;
    int year = -1;
    int day = -1;
    int month = -1;
    int minute = -1;
    int hour = -1;
    CandleView live_candle = null;
    int left_end_index = m_start_index - m_compression_ratio + 1;
    // walk from the newest bar to the oldest
    for (int i = m_last_index - m_compression_ratio + 1; i >= left_end_index; i = i - m_compression_ratio) {
      int offset1 = 0;
      int offset2 = 0;
      if (i < m_start_index) {
        offset1 = m_start_index - i;
        // Moving i up to m_start_index shortens that group by offset1. It also ends the loop after
        // this pass, since the next i falls below left_end_index.
        i = m_start_index;
      }
      int prev_index = i - m_compression_ratio;
      if (prev_index < m_start_index) {
        offset1 = m_start_index - prev_index;
        prev_index = m_start_index;
      }
      String time_str = null;
      if (instance.is_intraday_chart() && QDataContainer.s_intraday_list != null
          && QDataContainer.s_intraday_list.length > i) {
        ohlc_data1 = QDataContainer.get_compressed_bar_intraday(0, i, m_compression_ratio - offset1, m_last_index);
        ohlc_data2 = QDataContainer.get_compressed_bar_intraday(0, prev_index,
            m_compression_ratio - offset2, m_last_index);
      } else {
        ohlc_data1 = QDataContainer.get_compressed_bar(0, i, m_compression_ratio - offset1, m_last_index);
        ohlc_data2 = QDataContainer.get_compressed_bar(0, prev_index, m_compression_ratio - offset2,
            m_last_index);
      }
      int top_right = screen_index_to_x_right(start_index);
      int top_left = top_right - m_bar_width + 1;
      start_index++;

      float open = (float) ohlc_data1.get_open();
      float close = (float) ohlc_data1.get_close();
      float high = (float) ohlc_data1.get_high();
      float low = (float) ohlc_data1.get_low();

      CandleView shade_candle = new CandleView();
      shade_candle.m_left = top_left;
      shade_candle.m_top = logical_to_screen_y(open);
      shade_candle.m_right = top_right;
      shade_candle.m_bottom = logical_to_screen_y(close); // btm

      shade_candle.m_shadow_top = logical_to_screen_y(low);
      shade_candle.m_shadow_bottom = logical_to_screen_y(high);
      shade_candle.m_volume_top = logical_vol_to_screen(ohlc_data1.get_volume());
      shade_candle.m_state = 0;
      // determine candle property
      if (ohlc_data1.get_close() - ohlc_data1.get_open() > .001) {
        // bullish
        if (ISCharts.test_flag(4)) {
          // compared with the other bar's close
          if (ohlc_data2 != null) {
            // With flag 4, the state comes from comparing this close with the older group's close.
            // Equal closes leave the state at 0.
            if (ohlc_data2.get_close() - ohlc_data1.get_close() > 0.0001)
              shade_candle.m_state = 2;
            else if (ohlc_data1.get_close() - ohlc_data2.get_close() > 0.0001)
              shade_candle.m_state = 1;
          }
        } else if (ISCharts.test_flag(8)) {
          print_debug("green up candle state set");
          shade_candle.m_state = 3;
        } else
          // normal mode
          shade_candle.m_state = 1;
      }
      // bearish
      else if (ohlc_data1.get_open() - ohlc_data1.get_close() > .001) {
        if (ISCharts.test_flag(4)) {
          if (ohlc_data2 != null) {
            if (ohlc_data2.get_close() - ohlc_data1.get_close() > 0.0001)
              shade_candle.m_state = -1;
            else if (ohlc_data1.get_close() - ohlc_data2.get_close() > 0.0001)
              shade_candle.m_state = -2;
          }
        } else
          shade_candle.m_state = -1;
      }
      // The breakout marker is placed only on uncompressed daily bars, where i indexes
      // s_raw_indicator_list directly.
      if (m_compression_ratio == 1 && ISCharts.m_indicator_index[0] > 0
          && ISCharts.test_flag(256) && (QDataContainer.s_indicator_lists[0] != null)
          && (instance.is_breakout_indicator_x(0))) {
        if (!instance.is_intraday_chart() && !instance.is_weekly_chart()
            && i < QDataContainer.s_raw_indicator_list.length) {
          QIndicatorData indicator = QDataContainer.s_raw_indicator_list[i];
          double di1count = indicator.indicators[0];
          double di2point = -indicator.indicators[1];
          double macd = indicator.indicators[2];
          if (di2point > di1count && macd < 0) {
            // check if new highest
            int index1 = QDataContainer.get_max_index(Math.max(0, i - 20), i, 0);
            if (index1 == i) {
              AnnotateView annotate_part = new AnnotateView(4, 0); // mark down
              annotate_part.m_left_index = i;
              annotate_part.m_right_index = i;
              // Screen y grows downward, so the marker sits 5 px above the high and is one bar
              // width tall.
              annotate_part.m_low_price = screen_to_logical_y(shade_candle.m_shadow_bottom - 5);
              annotate_part.m_high_price = screen_to_logical_y(shade_candle.m_shadow_bottom - 5 - m_bar_width);
              QLinesContainer.m_annotates.add(annotate_part);
            }
          }
        }
      }
      m_candles.add(shade_candle);

      // calculate date time labels
      cal.setTime(new Date(ohlc_data1.get_time_val()));
      int day_now = cal.get(Calendar.DAY_OF_MONTH);
      int month_now = cal.get(Calendar.MONTH);
      int year_now = cal.get(Calendar.YEAR);
      int minute_now = cal.get(Calendar.MINUTE);
      int hour_now = cal.get(Calendar.HOUR_OF_DAY);
      // check D / month / year
      if (instance.is_intraday_chart()) {
        if (instance.is_1min_bar()) {
          // The walk runs from newest to oldest, so day, hour and month still hold the newer bar's
          // values. A label marks the first bar of the new period and uses that bar's values.
          if (day != -1 && day != day_now)
            time_str = (month + 1) + "/" + day;
          else if (hour != -1 && hour != hour_now)
            time_str = hour + ":00";
          else if (minute != -1 && minute == 30)
            time_str = hour + ":30";
        } else if (instance.is_5min_bar()) {
          if (day != -1 && day != day_now)
            time_str = (month + 1) + "/" + day;
          else if (hour != -1 && hour != hour_now)
            time_str = hour + ":00";
        } else if (instance.is_10min_bar() || instance.is_15min_bar()) {
          if (day != -1 && day != day_now)
            time_str = (month + 1) + "/" + day;
          else if (hour != -1 && hour != hour_now && hour % 2 == 0)
            time_str = hour + ":00";
        } else {
          if (day != -1 && day != day_now)
            time_str = (month + 1) + "/" + day;
          else if (hour != -1 && hour != hour_now && hour == 12)
            time_str = hour + ":00";
        }
      } else if (vismax_range < 40) {
        if (year != -1 && year != year_now)
          time_str = "" + year;
        else if (month != -1 && month != month_now)
          time_str = month_strings[month];
        else if (prev_bar != null)
          if (QDateParser.date_difference(new Date(prev_bar.get_time_val()), new Date(ohlc_data1.get_time_val())) > 2)
            time_str = (month + 1) + "/" + day;
      } // end extends
      else if (vismax_range >= 40 && vismax_range < 300) {
        if (year != -1 && year != year_now)
          time_str = "" + year;
        else if (month != -1 && month != month_now)
          time_str = month_strings[month];
      } // end extends
      else if (vismax_range >= 300 && vismax_range < 650) {
        // Odd month indexes are Feb, Apr, Jun, Aug, Oct and Dec.
        if (year != -1 && year != year_now)
          time_str = "" + year;
        else if (month != -1 && month != month_now)
          if (month % 2 == 1)
            time_str = month_strings[month];
      } // end extends
      else if (vismax_range >= 650 && vismax_range < 1000) {
        if (year != -1 && year != year_now)
          time_str = "" + year;
        else if (month != -1 && month != month_now)
          if (month == 5)
            time_str = month_strings[month];
      } // end extends
      else if (vismax_range >= 1000 && vismax_range < 5000) {
        if (year != -1 && year != year_now)
          time_str = "" + year;
      } else // show odd years only
      {
        if (year != -1 && year != year_now)
          if (year % 2 == 1)
            time_str = "" + year;
      }
      // time_str is only set once day, hour or year hold a value from an earlier pass. live_candle
      // is therefore never null here.
      if (time_str != null && time_str.length() > 0) {
        // label sits on the previous candle, where the period changed
        TimeLabel time_label = new TimeLabel((live_candle.m_left + live_candle.m_right) / 2, time_str);
        m_time_labels.add(time_label);
      }
      minute = minute_now;
      hour = hour_now;
      day = day_now;
      month = month_now;
      year = year_now;
      prev_bar = ohlc_data1;
      live_candle = shade_candle;
    }// end for

    // Uncompressed daily bars read "1d". A ratio of 3 reads "3d".
    String time_period_string = m_compression_ratio + "d";
    if (instance.is_intraday_chart()) {
      time_period_string = ISCharts.duration_value_strs[ISCharts.m_duration_index];
    } else if (instance.is_weekly_chart()) {
      time_period_string = "Weekly";
    }
    init_overlay_trendlines();
    QLinesContainer.recalculate_annotate_extends();
    if (m_last_bar != null) {
      String timebars = QDateParser.date_to_string(new Date(m_last_bar.get_time_val()), "/");
      double saved_last_price = m_last_bar.get_close();
      m_chart_label = (ISCharts.m_current_symbol.toUpperCase() + " (" + time_period_string + ") " + timebars + " $"
          + instance.format_number2(saved_last_price, 6, false) + " " + get_last_TR_indicator());
    }
  }// end init_data_rest


  public void update_streaming_popup(String optionData) {
    double latestPrice = 0.0;
    double iexBidPrice = 0.0;
    double iexAskPrice = 0.0;
    double iexBidSize = 0.0;
    double iexAskSize = 0.0;
    double latestVolume = 0.0;
    long latestUpdate = 0;
    if (!optionData.isEmpty()) {
      // the quote data starts at the first JSON array
      int offset = optionData.indexOf('[');
      String optionData2 = optionData.substring(offset);
      try {
        JSONArray arr = new JSONArray(optionData2);
        // Missing or null fields stay at 0. A parse failure leaves all of them at 0, so no popup
        // is drawn.
        if (arr != null && arr.length() > 0) {
          JSONObject jsonobject = arr.getJSONObject(0);
          if (!jsonobject.isNull("latestPrice")) {
            latestPrice = jsonobject.getDouble("latestPrice");
          }
          if (!jsonobject.isNull("latestVolume")) {
            latestVolume = jsonobject.getDouble("latestVolume");
          }
          if (!jsonobject.isNull("latestUpdate")) {
            latestUpdate = jsonobject.getLong("latestUpdate");
          }
          if (!jsonobject.isNull("iexBidPrice")) {
            iexBidPrice = jsonobject.getDouble("iexBidPrice");
          }
          if (!jsonobject.isNull("iexAskPrice")) {
            iexAskPrice = jsonobject.getDouble("iexAskPrice");
          }
          if (!jsonobject.isNull("iexBidSize")) {
            iexBidSize = jsonobject.getDouble("iexBidSize");
          }
          if (!jsonobject.isNull("iexAskSize")) {
            iexAskSize = jsonobject.getDouble("iexAskSize");
          }
        }
      } catch (Exception e) {
        System.out.println("Json Parse Error (Streaming charts): " + e + "\nresponse: " + optionData2);
      }
    }
    // The popup and the last bar change only when both the price and the timestamp are positive.
    if (latestPrice > 0 && latestUpdate > 0) {
      DateFormat formatter1;
      ISCharts.getInstance();
      formatter1 = new SimpleDateFormat("HH:mm:ss");
      // latestUpdate is epoch milliseconds, shown in the default time zone.
      String latestUpdateStr = formatter1.format(latestUpdate);
      String stock_info = "$" + latestPrice + " (" + latestUpdateStr + ")" + "\nBid: " + iexBidPrice + " ("
          + iexBidSize + ")" + "\nAsk: "
          + iexAskPrice + " ("
          + iexAskSize + ")";
      m_streaming_popup.m_labels = stock_info.split("\\n");
      Graphics graphic = m_chart_panel.getGraphics();
      if (graphic == null) {
        JOptionPane.showMessageDialog(this, "Error! Graphics pointer is null! ");
      }
      FontMetrics font_metrics2 = graphic.getFontMetrics(popup_streaming_text_font);

      m_streaming_popup.calculate_size(font_metrics2);
      // Width and height come from calculate_size, so they are taken before the box is moved.
      int w = m_streaming_popup.m_right - m_streaming_popup.m_left + 1;
      int h = m_streaming_popup.m_bottom - m_streaming_popup.m_top + 1;
      int boxmargin_x = 10;
      // place below the chart label
      m_streaming_popup.m_left = 7;
      m_streaming_popup.m_top = m_chartlabel_offset_y + 3;
      m_streaming_popup.m_right = m_streaming_popup.m_left + w;
      m_streaming_popup.m_bottom = m_streaming_popup.m_top + h;
      m_streaming_popup.m_touch_y = m_streaming_popup.m_top;
      m_streaming_popup.m_touch_x = m_streaming_popup.m_left;

      // The price cursor sits one and two slots right of the last bar.
      m_price_cursor.m_left_index = m_last_index + 1;
      m_price_cursor.m_right_index = m_last_index + 2;
      m_price_cursor.m_cursor_text_width = s_font_width;
      m_price_cursor.m_cursor_text_height = s_font_height;
      if (m_last_bar != null) {
        m_last_bar.m_close = latestPrice;
        if (latestPrice > m_last_bar.m_high)
          m_last_bar.m_high = latestPrice;
        if (latestPrice < m_last_bar.m_low)
          m_last_bar.m_low = latestPrice;
        // The live bar is written back at an index no later than the visible end or the last
        // stored intraday bar.
        m_last_index = Math.min(m_end_index, QDataContainer.s_intraday_list.length - 1);
        QDataContainer.s_intraday_list[m_last_index] = m_last_bar;
        // m_initialized stays false while init_data rebuilds from the updated bar.
        m_initialized = false;
        init_data();
        m_initialized = true;
      }
      m_price_cursor.m_high_price = m_price_cursor.m_low_price = (float) latestPrice;
    }
    m_chart_panel.repaint();
  }


  /*************************************************************
   *
   * init_overlay_trendlines
   *
   * Collects the trend lines that lie in the visible range.
   *
   ************************************************************/
  public void init_overlay_trendlines() {
    ISCharts.getInstance();
    // Without flag 1 or any lines, m_trendlines keeps whatever it held before.
    if (QLinesContainer.m_lines_vector.size() > 0 && ISCharts.test_flag(1)) {
      m_trendlines.clear();
      int max_lines = 0;
      for (QLineData line : (Vector<QLineData>) QLinesContainer.m_lines_vector) {
        if (line_in_view_rect(line)) {
          m_trendlines.add(line);
          ++max_lines;
        }
      }
    }
  } // end init overlay trendlines


    /**
     * Applies the parameters for indicator slot `indicator` to its engine. It then computes one
     * QIndicatorData per day (daily charts) or per bar (intraday and weekly), widens the price and
     * indicator ranges, and builds the labels and warnings.
     */
    public void calculate_indicators_and_overlays(int indicator)
    {
        final int i = indicator;
        ISCharts ISCharts_instance = ISCharts.getInstance();

        int raw_index_to_draw;

        float band_multiplier = 2.0F;

        // The engine is reset before any parameter is applied.
        indicator_engine[i].reset();

        // Types matched by no branch below keep 0 lines.
        m_num_indicator_lines[i] = 0;

        if(ISCharts_instance.indicator_supports_MA_overlay(ISCharts.m_indicator_index[i]))
        {
            for(int j = 0; j < indicator_engine[i].m_indicator_overlay_periods.length; ++j)
            {
                try
                {
                    // An unparsable MA parameter is skipped, and that slot keeps the period it
                    // already had.
                    indicator_engine[i].m_indicator_overlay_periods[j] = Integer.parseInt(ISCharts.m_indicator_MA_params[j]);
                }
                catch(Exception e)
                {
                    continue;
                }
            }
        }

        // Only RSI in slot 0 narrows the cursor range to 0..100. Other cases leave the current
        // range as it is.
        if(i == 0 && ISCharts_instance.is_RSI_indicator_x(i))
        {
            m_indicator_cursor_max = 100;
            m_indicator_cursor_min = 0;
         } // end RSI

        if(ISCharts_instance.is_RSI_indicator_x(i) || ISCharts_instance.is_ATR_indicator_x(i) || ISCharts_instance.is_CCI_indicator_x(i) || ISCharts_instance.is_MFI_indicator_x(i) || ISCharts_instance.is_ROC_indicator_x(i))
        {
            m_num_indicator_lines[i] = 1;

            if(ISCharts_instance.is_RSI_indicator_x(i))
            {
                // The arrays are rebuilt on every call, so thresholds from an earlier RSI or CCI
                // never carry over. ATR, MFI and ROC leave them untouched.
                m_rsi_overbought_line = new float[] { 70, 70};
                m_rsi_oversold_line = new float[] { 30, 30 };
            }
            else if(ISCharts_instance.is_CCI_indicator_x(i))
            {
                m_rsi_overbought_line = new float[] { 100, 100 };
                m_rsi_oversold_line = new float[] { -100, -100 };
            }

            // Parameters are comma-separated, for example "14,30,70" for RSI.
            String[] ids = ISCharts.m_indicator_params[i].split(",");

            int param = 0;

            try
            {
                // The period is capped at 127. Example: "200,30,70" uses period 127. If ids[0]
                // does not parse, the period stays 0.
                param = Math.min(127, Integer.parseInt(ids[0]));

                if(ISCharts_instance.is_RSI_indicator_x(i) || ISCharts_instance.is_CCI_indicator_x(i))
                {
                    // Oversold is the second value and overbought the third, stored in this slot's
                    // entry. Example: "14,20,80" gives 20 and 80. A parse failure here leaves the
                    // defaults just assigned above.
                    m_rsi_oversold_line[i] = Integer.parseInt(ids[1]);
                    m_rsi_overbought_line[i] = Integer.parseInt(ids[2]);
                }
            }
            catch(Exception e)
            {
            }
            indicator_engine[i].m_indicator_period = param;

        }
        else if(ISCharts_instance.is_Bollinger_Bandwidth_indicator_x(i))
        {
            m_num_indicator_lines[i] = 1;

            String[] ids = ISCharts.m_indicator_params[i].split(",");

            if(ids.length == 2)
            {
                try
                {
                    // The first value goes to overlay period slot 6 and the second to the
                    // indicator period. Any other value count keeps the earlier settings.
                    indicator_engine[i].m_overlay_periods[6] = Integer.parseInt(ids[0]);
                    indicator_engine[i].m_indicator_period = Integer.parseInt(ids[1]);
                }
                catch(Exception e)
                {
                }
            }
        }//end Bollinger Bandwidth
        else if(ISCharts_instance.is_OBV_indicator_x(i) || ISCharts_instance.is_ADL_indicator_x(i) || ISCharts_instance.is_Price_Relative_indicator_x(i))
        {
            m_num_indicator_lines[i] = 1;
        }
        else if(ISCharts_instance.is_Aroon_indicator_x(i))
        {
            m_num_indicator_lines[i] = 2;

            try
            {
                int param = Integer.parseInt(ISCharts.m_indicator_params[i]);
                indicator_engine[i].m_indicator_period = param;
            }
            catch(Exception e)
            {
            }
        }
        else if(ISCharts_instance.is_ADX_indicator_x(i))
        {
            m_num_indicator_lines[i] = 3;
            // indicator_colors is static, so choosing ADX changes slots 1 and 2 for every later
            // caller until something assigns them again.
            indicator_colors[2] = dark_scientific_overlay2_color;
            indicator_colors[1] = indicator_color_green;

            int param = Integer.parseInt(ISCharts.m_indicator_params[i]);
            indicator_engine[i].m_indicator_period = param;
        }
        else if(ISCharts_instance.is_full_stochastic_indicator_x(i))
        {
            m_num_indicator_lines[i] = 2;

            String[] ids = ISCharts.m_indicator_params[i].split(",");
            if(ids.length != 3)
            {
                JOptionPane.showMessageDialog(this, "Error! Invalid Stochastic parameters: " + ISCharts.m_indicator_params[i]);
            }
            else
            {
                try
                {
                    indicator_engine[i].m_indicator_period = Integer.parseInt(ids[0]);
                    // The narrowing cast keeps only the low 8 bits. Values above 127 wrap, for
                    // example 200 becomes -56.
                    indicator_engine[i].m_buy_setup_count = (byte)Integer.parseInt(ids[1]);
                    indicator_engine[i].m_buy_countdown_count = (byte)Integer.parseInt(ids[2]);
                }
                catch(Exception e)
                {
                }
            }
        }
        else if(ISCharts_instance.is_slow_stochastic_indicator_x(i))
        {
            m_num_indicator_lines[i] = 2;

            String[] ids = ISCharts.m_indicator_params[i].split(",");

            if(ids.length != 2)
            {
                JOptionPane.showMessageDialog(this, "Error! Invalid Stochastic parameters: " + ISCharts.m_indicator_params[i]);
            }
            else
            {
                try
                {
                    indicator_engine[i].m_indicator_period = Integer.parseInt(ids[0]);
                    // Slow stochastic always uses 3 for the setup count; the second value goes to
                    // the countdown count.
                    indicator_engine[i].m_buy_setup_count = 3;
                    indicator_engine[i].m_buy_countdown_count = (byte)Integer.parseInt(ids[1]);
                }
                catch(Exception e)
                {
                }
            }
        }
        else if(ISCharts_instance.is_fast_stochastic_indicator_x(i))
        {
            m_num_indicator_lines[i] = 2;

            String[] ids = ISCharts.m_indicator_params[i].split(",");
            if(ids.length != 2)
            {
                JOptionPane.showMessageDialog(this, "Error! Invalid Stochastic parameters: " + ISCharts.m_indicator_params[i]);
            }
            else
            {
                try
                {
                    indicator_engine[i].m_indicator_period = Integer.parseInt(ids[0]);
                    // Fast stochastic stores -1 as the setup count; the second value goes to the
                    // countdown count.
                    indicator_engine[i].m_buy_setup_count = -1;
                    indicator_engine[i].m_buy_countdown_count = (byte)Integer.parseInt(ids[1]);
                }
                catch(Exception e)
                {
                }
            }
        }
        else if(ISCharts_instance.is_WilliamR_indicator_x(i))
        {
            m_num_indicator_lines[i] = 1;

            try
            {
                int param = Math.min(127, Integer.parseInt(ISCharts.m_indicator_params[i]));
                indicator_engine[i].m_indicator_period = param;
            }
            catch(Exception e)
            {
            }

            indicator_engine[i].m_buy_setup_count = 3;
            indicator_engine[i].m_buy_countdown_count = 3;
        }
        else if(ISCharts_instance.is_Chaikin_indicator_x(i))
        {
            m_num_indicator_lines[i] = 1;

            String[] ids = ISCharts.m_indicator_params[i].split(",");

            if(ids.length != 2)
            {
                JOptionPane.showMessageDialog(this, "Error! Invalid Chaikin parameters: " + ISCharts.m_indicator_params[i]);
            }
            else
            {
                try
                {
                    indicator_engine[i].m_buy_setup_count = (byte)Integer.parseInt(ids[0]);
                    indicator_engine[i].m_buy_countdown_count = (byte)Integer.parseInt(ids[1]);
                }
                catch(Exception e)
                {
                }
            }
        }
        else if(ISCharts_instance.is_Ultimate_indicator_x(i))
        {
            m_num_indicator_lines[i] = 1;

            String[] ids = ISCharts.m_indicator_params[i].split(",");

            if(ids.length != 3)
            {
                JOptionPane.showMessageDialog(this, "Error! Invalid Ultimate parameters: " + ISCharts.m_indicator_params[i]);
            }

            try
            {
                // Unlike the other types, the third value is the period, and the first two go to
                // the setup and countdown counts.
                indicator_engine[i].m_indicator_period = Integer.parseInt(ids[2]);
                indicator_engine[i].m_buy_setup_count = (byte)Integer.parseInt(ids[0]);
                indicator_engine[i].m_buy_countdown_count = (byte)Integer.parseInt(ids[1]);
            }
            catch(Exception e)
            {
            }
        }
        else if(ISCharts_instance.is_MACD_indicator_x(i) || ISCharts_instance.is_MACD_Histogram_indicator_x(i) || ISCharts_instance.is_PPO_indicator_x(i))
        {
            m_num_indicator_lines[i] = 3;

            String[] ids = ISCharts.m_indicator_params[i].split(",");

            if (ids.length != 3)
            {
                JOptionPane.showMessageDialog(this, "Error! Invalid MACD parameters: " + ISCharts.m_indicator_params[i]);
            }
            else
            {
                try
                {
                    indicator_engine[i].m_overlay_periods[3] = Integer.parseInt(ids[0]);
                    // The stored EMA is zeroed so the average restarts from the newly parsed
                    // period. Slot 4 is zeroed the same way.
                    indicator_engine[i].m_prev_ema_array[3] = 0; // reset

                    indicator_engine[i].m_overlay_periods[4] = Integer.parseInt(ids[1]);
                    indicator_engine[i].m_prev_ema_array[4] = 0;   // reset

                    indicator_engine[i].m_indicator_period = Integer.parseInt(ids[2]);
                }
                catch(Exception e)
                {
                }
            }
        }
        else if(ISCharts_instance.is_sentiment_indicator_x(i) || ISCharts_instance.is_macro_sentiment_indicator_x(i))
        {
            // Without raw indicator data the line count stays 0, so nothing is drawn for this
            // type.
            if(QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0)
            {
                m_num_indicator_lines[i] = 2;

                try
                {
                    int param = Integer.parseInt(ISCharts.m_indicator_params[i]);
                    indicator_engine[i].m_indicator_period = param;
                }
                catch(Exception e)
                {
                }
            }
        }
        else if(ISCharts_instance.is_breakout_indicator_x(i))
        {
            if(QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0)
            {
                m_num_indicator_lines[i] = 3;

                try
                {
                    int param = Integer.parseInt(ISCharts.m_indicator_params[i]);
                    indicator_engine[i].m_indicator_period = param;
                }
                catch(Exception e)
                {
                }
            }
        }
        else if(ISCharts_instance.is_demark_indicator_x(i))
        {
            m_num_indicator_lines[i] = 2;
        }

        // Each active MA adds a line, but only for indicator slot 0. Slot 1 keeps the count set by
        // its type branch.
        for(int k = 0; k < ISCharts.m_indicator_MA_index.length; ++k)
        {
            if (ISCharts.m_indicator_MA_index[k] > 0 && i == 0)
                m_num_indicator_lines[i]++;
        }

        for (int k = 0; k < ISCharts.m_overlay_types.length; ++k)
        {
            String[] ids;

            switch (ISCharts.m_overlay_types[k])
            {
                // Types 1 and 6 share this parsing: a period, then an optional offset.
                case 1:
                case 6:
                    // period with an optional offset
                    ids = ISCharts.m_overlay_params[k].split(",");

                    try
                    {
                        int param = Integer.parseInt(ids[0]);
                        indicator_engine[i].m_overlay_periods[k] = param;
                    }
                    catch (Exception e)
                    {
                    }

                    if(ids.length > 1)
                    {
                        try
                        {
                            int param = Integer.parseInt(ids[1]);
                            indicator_engine[i].m_overlay_offsets[k] = param;
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    break;
                case 2:
                    // exponential average: period with an optional offset
                    ids = ISCharts.m_overlay_params[k].split(",");

                    // EMA overlays restart from zero whenever their parameters are reapplied.
                    indicator_engine[i].m_prev_ema_array[k] = 0;

                    try
                    {
                        int param = Integer.parseInt(ids[0]);
                        indicator_engine[i].m_overlay_periods[k] = param;
                    }
                    catch (Exception e)
                    {
                    }

                    indicator_engine[i].m_prev_ema_array[k] = 0;

                    if(ids.length > 1)
                    {
                        try
                        {
                            int param = Integer.parseInt(ids[1]);
                            indicator_engine[i].m_overlay_offsets[k] = param;
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    break;
                case 3: // Bollinger band
                    ids = ISCharts.m_overlay_params[k].split(",");

                    if (ids.length != 2)
                    {
                        JOptionPane.showMessageDialog(this, "Error! Invalid Bollinger band parameters: " + ISCharts.m_overlay_params[k] + ", index: " + k);
                    }
                    else
                    {
                        try
                        {
                            indicator_engine[i].m_overlay_periods[k] = Integer.parseInt(ids[0]);
                            // band_multiplier is one local shared by every band overlay. The last
                            // Bollinger or Keltner entry parsed sets the multiplier for all bands
                            // below. Example: "20,2.5" gives period 20 and multiplier 2.5. It
                            // stays 2.0 when no band parses.
                            band_multiplier = Float.parseFloat(ids[1]);
                       }
                        catch(Exception e)
                        {
                        }
                    }
                    break;
                case 4: // Keltner band
                    ids = ISCharts.m_overlay_params[k].split(",");

                    if (ids.length != 3)
                    {
                        JOptionPane.showMessageDialog(this, "Error! Invalid Keltner band parameters: " + ISCharts.m_overlay_params[k]);
                    }
                    else
                    {
                        try
                        {
                            indicator_engine[i].m_overlay_periods[k] = Integer.parseInt(ids[0]);
                            band_multiplier = Float.parseFloat(ids[1]);
                            // m_keltner_ATR_period is also written by SuperTrend. When both
                            // overlays are set, the one with the higher index k wins.
                            indicator_engine[i].m_keltner_ATR_period = Integer.parseInt(ids[2]);
                        }
                        catch(Exception e)
                        {
                        }
                    }
                    break;
                case 5: // Parabolic SAR
                    ids = ISCharts.m_overlay_params[k].split(",");

                    if (ids.length != 2)
                    {
                        JOptionPane.showMessageDialog(this, "Error! Invalid Parabolic SAR parameters: " + ISCharts.m_overlay_params[k]);
                    }
                    else
                    {
                        indicator_engine[i].m_inc_AF = Float.parseFloat(ids[0]);
                        indicator_engine[i].m_max_AF = Float.parseFloat(ids[1]);
                    }
                    break;
                case 9: // Donchian channel
                    ids = ISCharts.m_overlay_params[k].split(",");

                    if (ids.length != 2)
                    {
                        JOptionPane.showMessageDialog(this, "Error! Invalid Donchian band parameters: " + ISCharts.m_overlay_params[k] + ", index: " + k);
                    }
                    else
                    {
                        try
                        {
                            indicator_engine[i].m_overlay_periods[k] = Integer.parseInt(ids[0]);
                            indicator_engine[i].m_donchian_period2 = Integer.parseInt(ids[1]);
                        }
                        catch(Exception e)
                        {
                        }
                    }
                    break;
                case 7:
                case 8:
                    // Ichimoku
                    ids = ISCharts.m_overlay_params[k].split(",");

                    if (ids.length != 3)
                    {
                        JOptionPane.showMessageDialog(this, "Error! Invalid Ichimoku parameters: " + ISCharts.m_overlay_params[k]);
                    }
                    try
                    {
                        int param0 = Integer.parseInt(ids[0]);
                        int param1 = Integer.parseInt(ids[1]);
                        int param2 = Integer.parseInt(ids[2]);

                        // Any period below 2 is rejected, and the engine keeps its previous
                        // Ichimoku periods.
                        if(param0 < 2 || param1 < 2 || param2 < 2)
                        {
                            JOptionPane.showMessageDialog(this, "Error! Invalid Ichimoku parameters: " + ISCharts.m_overlay_params[k]);
                        }
                        else
                        {
                            indicator_engine[i].m_Tenkan_period = param0;
                            indicator_engine[i].m_Kijun_period = param1;
                            indicator_engine[i].m_SenkouB_period = param2;
                        }
                    }
                    catch(Exception e)
                    {
                        // Non-numeric input, or fewer than three values, lands here. With fewer
                        // than three values this dialog follows the one shown above.
                        JOptionPane.showMessageDialog(this, "Error! Invalid Ichimoku parameters (2): " + ISCharts.m_overlay_params[k]);
                    }
                    break;
                case 10: // SuperTrend
                    ids = ISCharts.m_overlay_params[k].split(",");

                    if (ids.length != 2)
                    {
                        JOptionPane.showMessageDialog(this, "Error! Invalid SuperTrend paramters (ATR period, multiplier): " + ISCharts.m_overlay_params[k]);
                    }
                    else
                    {
                        indicator_engine[i].m_keltner_ATR_period = Integer.parseInt(ids[0]);
                        indicator_engine[i].m_supertrend_multiplier = Float.parseFloat(ids[1]);
                    }
                    break;
                default:
                    break;
            }
        }

        // overlay_colors is static; with Ichimoku it is replaced by the three Ichimoku line colors
        // for all later use.
        if(ISCharts_instance.has_ichimoku())
            overlay_colors = new Color[]{Tenkan_color, Kijun_color, Chikou_color};

        // init_arrays runs after every period and offset above is set. Slot 5 then takes the
        // volume MA period, replacing whatever it held.
        indicator_engine[i].init_arrays();
        indicator_engine[i].m_overlay_periods[5] = ISCharts.m_volume_MA_period;

        // Sentinels: any value below 100000 lowers the minimum and any value above -100000 raises
        // the maximum. Types that never update them pass these sentinels on to
        // init_indicator_ticks unchanged.
        double indicator_min = 100000;
        double indicator_max = -100000;
        double logical_min = 100000;
        double logical_max = -100000;
        boolean first_point = true;

        if(!ISCharts_instance.is_intraday_chart() && !ISCharts_instance.is_weekly_chart())
        {
            // One entry per day from m_indicator_start_index through m_end_index, both inclusive.
            int num_daily_data_points = m_end_index - m_indicator_start_index + 1;
            QDataContainer.s_indicator_lists[i] = new QIndicatorData[num_daily_data_points];

            if(QDataContainer.s_price_list != null)
            {
                for(int j = m_indicator_start_index; j <= m_end_index; ++j)
                {
                    QIndicatorData indicator_data = new QIndicatorData();

                    // The daily path scans by day index (false); the compressed path scans by bar
                    // index (true).
                    indicator_engine[i].scanRight(j, false);

                    if(ISCharts_instance.is_RSI_indicator_x(i))
                    {
                        indicator_engine[i].getRSIVal();
                        indicator_data.indicators[0] = indicator_engine[i].getRSIVal();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);
                    }
                    else if(ISCharts_instance.is_MFI_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getMFI();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);
                    }
                    else if(ISCharts_instance.is_ROC_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getROC();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);

                        // Only points from m_start_index on set the visible scale.
                        if(j >= m_start_index)
                        {
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                        }
                    }
                    else if(ISCharts_instance.is_CCI_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getCCI();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);

                        if(j >= m_start_index)
                        {
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                        }
                    }
                    else if(ISCharts_instance.is_Ultimate_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getUOVal();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);
                    }
                    else if(ISCharts_instance.is_ATR_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getATR();

                        if(j >= m_start_index)
                        {
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[1]);
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[2]);

                            indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[1]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[2]);
                        }
                    }
                    else if(ISCharts_instance.is_OBV_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getOBV();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);

                        if(j >= m_start_index)
                        {
                            // The first visible value seeds both bounds, so cumulative series
                            // lying wholly outside ±100000 do not keep a sentinel as a bound.
                            if(first_point)
                            {
                                indicator_max = indicator_min = indicator_data.indicators[0];
                                first_point = false;
                            }
                            else
                            {
                                indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                                indicator_max = Math.max(indicator_max, indicator_data.indicators[1]);
                                indicator_max = Math.max(indicator_max, indicator_data.indicators[2]);

                                indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                                indicator_min = Math.min(indicator_min, indicator_data.indicators[1]);
                                indicator_min = Math.min(indicator_min, indicator_data.indicators[2]);
                            }
                        }
                    }
                    else if(ISCharts_instance.is_ADL_indicator_x(i) || ISCharts_instance.is_Chaikin_indicator_x(i) || ISCharts_instance.is_Bollinger_Bandwidth_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getADL();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);

                        if(ISCharts_instance.is_Chaikin_indicator_x(i))
                            indicator_data.indicators[0] = indicator_engine[i].getChaikin();
                        else if(ISCharts_instance.is_Bollinger_Bandwidth_indicator_x(i))
                        {
                            indicator_data.indicators[0] = indicator_engine[i].getBollingerBandwidth();
                        }

                        if(j >= m_start_index)
                        {
                            if(first_point)
                            {
                                indicator_max = indicator_min = indicator_data.indicators[0];
                                first_point = false;
                            }
                            else
                            {
                                indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                                indicator_max = Math.max(indicator_max, indicator_data.indicators[1]);
                                indicator_max = Math.max(indicator_max, indicator_data.indicators[2]);

                                indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                                indicator_min = Math.min(indicator_min, indicator_data.indicators[1]);
                                indicator_min = Math.min(indicator_min, indicator_data.indicators[2]);
                            }
                        }
                    }
                    else if(ISCharts_instance.is_Aroon_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getAroonUp();
                        indicator_data.indicators[1] = indicator_engine[i].getAroonDown();
                    }
                    else if(ISCharts_instance.is_ADX_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getADX();
                        indicator_data.indicators[1] = indicator_engine[i].get_pDI();
                        indicator_data.indicators[2] = indicator_engine[i].get_nDI();

                        if(j >= m_start_index)
                        {
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[1]);
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[2]);

                            indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[1]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[2]);
                        }
                    }
                    else if(ISCharts_instance.is_full_stochastic_indicator_x(i) || ISCharts_instance.is_slow_stochastic_indicator_x(i) || ISCharts_instance.is_fast_stochastic_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getfullK();
                        indicator_data.indicators[1] = indicator_engine[i].getfullD();

                        if(j >= m_start_index)
                        {
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[1]);

                            indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[1]);
                        }
                    }
                    else if(ISCharts_instance.is_WilliamR_indicator_x(i))
                    {
                        // Williams %R is fullK shifted down by 100, for example fullK 80 gives
                        // -20. Its scale is fixed at -100..0 on every point.
                        indicator_data.indicators[0] = indicator_engine[i].getfullK() - 100;

                        indicator_max = 0;
                        indicator_min = -100;
                    }
                    else if(ISCharts_instance.is_MACD_indicator_x(i) || ISCharts_instance.is_MACD_Histogram_indicator_x(i) || ISCharts_instance.is_PPO_indicator_x(i))
                    {
                        double macd = indicator_engine[i].getMACDLine();

                        double macd_sig = indicator_engine[i].getSignalLine();
                        // Example: MACD 1.2 and signal 0.9 give a histogram of 0.3. MACD Histogram
                        // scales to the histogram only, while MACD and PPO also include both
                        // lines.
                        double macd_hist = macd - macd_sig;

                        if(j >= m_start_index)
                        {
                            indicator_max = Math.max(indicator_max, macd_hist);
                            indicator_min = Math.min(indicator_min, macd_hist);

                            if(ISCharts_instance.is_MACD_indicator_x(i) || ISCharts_instance.is_PPO_indicator_x(i))
                            {
                                indicator_max = Math.max(indicator_max, macd);
                                indicator_min = Math.min(indicator_min, macd);
                                indicator_max = Math.max(indicator_max, macd_sig);
                                indicator_min = Math.min(indicator_min, macd_sig);
                            }
                        }

                        indicator_data.indicators[0] = macd;
                        indicator_data.indicators[1] = macd_sig;
                        indicator_data.indicators[2] = macd_hist;
                    }
                    else if(ISCharts_instance.is_Price_Relative_indicator_x(i))
                    {
                        if(QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0)
                        {
                            int range_offset = 0;
                            int raw_range_index = j + range_offset;

                            if(raw_range_index < QDataContainer.s_raw_indicator_list.length)
                            {
                                // The stored entry becomes the very object held in
                                // s_raw_indicator_list, not a copy. Later writes to indicators[1]
                                // (sentiment) or indicators[2] (breakout) therefore also change
                                // the raw list. When raw_range_index is past the end of the raw
                                // list, the fresh empty QIndicatorData stays in its place.
                                indicator_data = QDataContainer.s_raw_indicator_list[raw_range_index];
                                double price_relative = indicator_data.indicators[0];

                                if(j >= m_start_index)
                                {
                                    indicator_max = Math.max(indicator_max, price_relative);
                                    indicator_min = Math.min(indicator_min, price_relative);
                                }
                            }
                        }
                    }
                    else if(ISCharts_instance.is_sentiment_indicator_x(i) || ISCharts_instance.is_macro_sentiment_indicator_x(i))
                    {
                        if(QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0)
                        {
                            int range_offset = 0;

                            int raw_range_index = j + range_offset;

                            if(raw_range_index < QDataContainer.s_raw_indicator_list.length)
                            {
                                indicator_data = QDataContainer.s_raw_indicator_list[raw_range_index];
                                double sentiment_score = indicator_data.indicators[0];
                                double sentiment_avg = indicator_engine[i].get_SMA_sentiment();
                                indicator_data.indicators[1] = sentiment_avg;

                                if(j >= m_start_index)
                                {
                                    indicator_max = Math.max(indicator_max, sentiment_score);
                                    indicator_min = Math.min(indicator_min, sentiment_score);

                                    indicator_max = Math.max(indicator_max, sentiment_avg);
                                    indicator_min = Math.min(indicator_min, sentiment_avg);
                                }
                            }
                        }
                    }
                    else if(ISCharts_instance.is_breakout_indicator_x(i))
                    {
                        if(QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0)
                        {
                            int range_offset = 0;
                            int raw_range_index = j + range_offset;

                            if(raw_range_index < QDataContainer.s_raw_indicator_list.length)
                            {
                                indicator_data = QDataContainer.s_raw_indicator_list[raw_range_index];
                                double upper_count = indicator_data.indicators[0];
                                double lower_count = indicator_data.indicators[1];
                                double diff_count = indicator_engine[i].get_SMA_breakout_difference();
                                indicator_data.indicators[2] = diff_count;

                                // The logical range spans every computed point, warm-up included,
                                // unlike indicator_max/min, which only count j >= m_start_index.
                                // It later becomes the origin and height of the secondary scale.
                                logical_max = Math.max(logical_max, diff_count);
                                logical_min = Math.min(logical_min, diff_count);

                                if(j >= m_start_index)
                                {
                                    indicator_max = Math.max(indicator_max, upper_count);
                                    indicator_min = Math.min(indicator_min, upper_count);

                                    indicator_max = Math.max(indicator_max, lower_count);
                                    indicator_min = Math.min(indicator_min, lower_count);
                                }
                            }
                        } // sanity test
                    }
                    else if(ISCharts_instance.is_demark_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].packDeMarkInfo();
                        indicator_data.indicators[1] = indicator_engine[i].getCountdownStoploss();
                        indicator_data.indicators[2] = indicator_engine[i].getStoplossRange();
                    }

                    // Overlay slot 5 always carries the volume MA, whatever overlays are
                    // configured.
                    indicator_data.overlays[5] = indicator_engine[i].getOverlayVal(5);

                    if(ISCharts_instance.has_ichimoku())
                    {
                        indicator_data.overlays[0] = indicator_engine[i].getTenkanSen();
                        indicator_data.overlays[1] = indicator_engine[i].getKijunSen();
                        indicator_data.overlays[2] = indicator_engine[i].getChikouSen();
                        indicator_data.overlays[3] = indicator_engine[i].getSenkouA();
                        indicator_data.overlays[4] = indicator_engine[i].getSenkouB();

                        // A point counts toward the price range only when both the daily index and
                        // its compressed_index_to_begin_logical_index mapping reach m_start_index.
                        if(j >= m_start_index && compressed_index_to_begin_logical_index(j) >= m_start_index)
                        {
                            for(int k = 0; k <= 4; ++k)
                            {
                                double val = indicator_data.overlays[k];

                                if(val > m_max_price)
                                    m_max_price = val;

                                // Values of 0 or below never lower m_min_price; only positive
                                // values count.
                                if(val < m_min_price && val > 0)
                                    m_min_price = val;
                            }
                        }
                    }
                    else
                    {
                        for(int k = 0; k < ISCharts.m_overlay_types.length; ++k)
                        {
                            int overlay_type = ISCharts.m_overlay_types[k];

                            if(overlay_type <= 0)
                                continue;

                            double avg = indicator_engine[i].getOverlayVal(k);

                            if(j >= m_start_index)
                            {
                                if (avg > m_max_price)
                                    m_max_price = avg;

                                if (avg < m_min_price && avg > 0)
                                    m_min_price = avg;
                            }

                            indicator_data.overlays[k] = avg;

                            if (ISCharts_instance.is_bollinger_band(overlay_type))
                            {
                                double stdev = indicator_engine[i].getSTDVal(k, false);

                                double upper = avg + (stdev * band_multiplier);
                                double lower = avg - (stdev * band_multiplier);

                                // Slot 3 holds the band half-width, not a band line. The labels
                                // draw the band as avg minus and plus this value. Example: avg 50,
                                // stdev 2, multiplier 2 stores 4, and the label reads 46-54.
                                // Bollinger, Keltner and Donchian all write slot 3, so only the
                                // last band processed survives.
                                indicator_data.overlays[3] = stdev * band_multiplier;

                                if(j >= m_start_index)
                                {
                                    if (upper > m_max_price)
                                        m_max_price = upper;

                                    if (lower < m_min_price && lower > 0)
                                        m_min_price = lower;
                                }
                            }
                            else if(ISCharts_instance.is_donchian_channel(overlay_type))
                            {
                                double donchian_upper = indicator_engine[i].getDonchianUpper();
                                double donchian_lower = indicator_engine[i].getDonchianLower();
                                double donchian_avg = (donchian_upper + donchian_lower) / 2;

                                // Donchian stores the upper line in its own slot and the lower
                                // line itself (not a width) in slot 3. The label reads both
                                // directly.
                                indicator_data.overlays[k] = donchian_upper;
                                indicator_data.overlays[3] = donchian_lower;

                                if(j >= m_start_index)
                                {
                                    if (donchian_upper > m_max_price)
                                        m_max_price = donchian_upper;

                                    if (donchian_lower < m_min_price && donchian_lower > 0)
                                        m_min_price = donchian_lower;
                                }
                            }
                            else if (ISCharts_instance.is_keltner_band(overlay_type))
                            {
                                double ATR = indicator_engine[i].getKeltnerATR();

                                double upper = avg + (ATR * band_multiplier);
                                double lower = avg - (ATR * band_multiplier);

                                indicator_data.overlays[3] = ATR * band_multiplier;

                                if(j >= m_start_index)
                                {
                                    if (upper > m_max_price)
                                        m_max_price = upper;

                                    if (lower < m_min_price && lower > 0)
                                        m_min_price = lower;
                                }
                            }
                        }
                    }
                    // Slot 0 of the result holds day m_indicator_start_index. Example: indicator
                    // start 80, start 100, end 129 gives 50 entries; only entries 20..49 (j >=
                    // 100) feed the scale, and the earlier ones are warm-up.
                    QDataContainer.s_indicator_lists[i][j - m_indicator_start_index] = indicator_data;
                }
            }
            else
                JOptionPane.showMessageDialog(this, "Error: s_price_list not initialized. cannot calculate indicators!");
        }
        else
        {
            if(QDataContainer.s_compressed_list != null)
            {
                int num_daily_data_points = m_end_index - m_indicator_start_index + 1;
                // Each bar covers m_compression_ratio points, with a partial last bar rounded up.
                // Example: 10 points at ratio 3 gives ceil(3.33) = 4 bars, the last holding one
                // point.
                int num_bars_to_draw = (int)Math.ceil(num_daily_data_points / (double) m_compression_ratio);

                QDataContainer.s_indicator_lists[i] = new QIndicatorData[num_bars_to_draw];

                for(int j = 0; j < num_bars_to_draw; ++j)
                {
                    QIndicatorData indicator_data = new QIndicatorData();

                    indicator_engine[i].scanRight(j, true);

                    if(ISCharts_instance.is_RSI_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getRSIVal();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);
                    }
                    else if(ISCharts_instance.is_MFI_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getMFI();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);
                    }
                    else if(ISCharts_instance.is_ROC_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getROC();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);

                        // The compressed path has no m_start_index filter, so every bar, warm-up
                        // included, feeds the indicator scale.
                        indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                        indicator_max = Math.max(indicator_max, indicator_data.indicators[1]);
                        indicator_max = Math.max(indicator_max, indicator_data.indicators[2]);

                        indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                        indicator_min = Math.min(indicator_min, indicator_data.indicators[1]);
                        indicator_min = Math.min(indicator_min, indicator_data.indicators[2]);
                    }
                    else if(ISCharts_instance.is_CCI_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getCCI();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);
                    }
                    else if(ISCharts_instance.is_Ultimate_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getUOVal();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);
                    }
                    else if(ISCharts_instance.is_ATR_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getATR();

                        indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                        indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                    }
                    else if(ISCharts_instance.is_OBV_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getOBV();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);

                        if(first_point)
                        {
                            indicator_max = indicator_min = indicator_data.indicators[0];
                            first_point = false;
                        }
                        else
                        {
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[1]);
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[2]);

                            indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[1]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[2]);
                        }
                    }
                    else if(ISCharts_instance.is_ADL_indicator_x(i) || ISCharts_instance.is_Chaikin_indicator_x(i) || ISCharts_instance.is_Bollinger_Bandwidth_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getADL();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);

                        if (ISCharts_instance.is_Chaikin_indicator_x(i))
                            indicator_data.indicators[0] = indicator_engine[i].getChaikin();
                        else if(ISCharts_instance.is_Bollinger_Bandwidth_indicator_x(i))
                        {
                            indicator_data.indicators[0] = indicator_engine[i].getBollingerBandwidth();
                        }

                        if(first_point)
                        {
                            indicator_max = indicator_min = indicator_data.indicators[0];
                            first_point = false;
                        }
                        else
                        {
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[1]);
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[2]);

                            indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[1]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[2]);
                        }
                    }
                    else if(ISCharts_instance.is_Aroon_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getAroonUp();
                        indicator_data.indicators[1] = indicator_engine[i].getAroonDown();
                    }
                    else if(ISCharts_instance.is_ADX_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getADX();
                        indicator_data.indicators[1] = indicator_engine[i].get_pDI();
                        indicator_data.indicators[2] = indicator_engine[i].get_nDI();

                        indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                        indicator_max = Math.max(indicator_max, indicator_data.indicators[1]);
                        indicator_max = Math.max(indicator_max, indicator_data.indicators[2]);

                        indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                        indicator_min = Math.min(indicator_min, indicator_data.indicators[1]);
                        indicator_min = Math.min(indicator_min, indicator_data.indicators[2]);
                    }
                    else if(ISCharts_instance.is_full_stochastic_indicator_x(i) || ISCharts_instance.is_slow_stochastic_indicator_x(i) || ISCharts_instance.is_fast_stochastic_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getfullK();
                        indicator_data.indicators[1] = indicator_engine[i].getfullD();

                        indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                        indicator_max = Math.max(indicator_max, indicator_data.indicators[1]);

                        indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                        indicator_min = Math.min(indicator_min, indicator_data.indicators[1]);
                    }
                    else if(ISCharts_instance.is_WilliamR_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getfullK() - 100;

                        indicator_max = 0;
                        indicator_min = -100;
                    }
                    else if(ISCharts_instance.is_MACD_indicator_x(i) || ISCharts_instance.is_MACD_Histogram_indicator_x(i) || ISCharts_instance.is_PPO_indicator_x(i))
                    {
                        double macd = indicator_engine[i].getMACDLine();
                        double macd_sig = indicator_engine[i].getSignalLine();
                        double macd_hist = macd - macd_sig;

                        indicator_max = Math.max(indicator_max, macd_hist);
                        indicator_min = Math.min(indicator_min, macd_hist);

                        if(ISCharts_instance.is_MACD_indicator_x(i) || ISCharts_instance.is_PPO_indicator_x(i))
                        {
                            indicator_max = Math.max(indicator_max, macd);
                            indicator_min = Math.min(indicator_min, macd);

                            indicator_max = Math.max(indicator_max, macd_sig);
                            indicator_min = Math.min(indicator_min, macd_sig);
                        }

                        indicator_data.indicators[0] = macd;
                        indicator_data.indicators[1] = macd_sig;
                        indicator_data.indicators[2] = macd_hist;
                    }
                    else if(ISCharts_instance.is_demark_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].packDeMarkInfo();
                        indicator_data.indicators[1] = indicator_engine[i].getCountdownStoploss();
                        indicator_data.indicators[2] = indicator_engine[i].getStoplossRange();
                    }

                    indicator_data.overlays[5] = indicator_engine[i].getOverlayVal(5);

                    if(ISCharts_instance.has_ichimoku())
                    {
                        indicator_data.overlays[0] = indicator_engine[i].getTenkanSen();
                        indicator_data.overlays[1] = indicator_engine[i].getKijunSen();
                        indicator_data.overlays[2] = indicator_engine[i].getChikouSen();
                        indicator_data.overlays[3] = indicator_engine[i].getSenkouA();
                        indicator_data.overlays[4] = indicator_engine[i].getSenkouB();

                        // In compressed mode j is a bar index, so it is mapped through
                        // compressed_index_to_begin_logical_index before comparing with
                        // m_start_index.
                        if(compressed_index_to_begin_logical_index(j) >= m_start_index)
                        {
                            for (int k = 0; k <= 4; ++k)
                            {
                                double val = indicator_data.overlays[k];

                                if(val > m_max_price)
                                    m_max_price = val;

                                if(val < m_min_price && val > 0)
                                    m_min_price = val;
                            }
                        }
                    }
                    else
                    {
                        for(int k = 0; k < ISCharts.m_overlay_types.length; ++k)
                        {
                            int overlay_type = ISCharts.m_overlay_types[k];

                            if(overlay_type <= 0)
                                continue;

                            double avg = indicator_engine[i].getOverlayVal(k);

                            if (compressed_index_to_begin_logical_index(j) >= m_start_index)
                            {
                                if (avg > m_max_price)
                                    m_max_price = avg;

                                if (avg < m_min_price && avg > 0)
                                    m_min_price = avg;
                            }

                            indicator_data.overlays[k] = avg;

                            if(ISCharts_instance.is_bollinger_band(overlay_type))
                            {
                                double stdev = indicator_engine[i].getSTDVal(k, true);

                                double upper = avg + (stdev * band_multiplier);
                                double lower = avg - (stdev * band_multiplier);

                                indicator_data.overlays[3] = stdev * band_multiplier;

                                if(j >= m_start_index)
                                {
                                    if (upper > m_max_price)
                                        m_max_price = upper;

                                    if (lower < m_min_price && lower > 0)
                                        m_min_price = lower;
                                }
                            }
                            else if(ISCharts_instance.is_donchian_channel(overlay_type))
                            {
                                double donchian_upper = indicator_engine[i].getDonchianUpper();
                                double donchian_lower = indicator_engine[i].getDonchianLower();
                                double donchian_avg = (donchian_upper + donchian_lower) / 2;

                                indicator_data.overlays[k] = donchian_upper;
                                indicator_data.overlays[3] = donchian_lower;

                                if(j >= m_start_index)
                                {
                                    if (donchian_upper > m_max_price)
                                        m_max_price = donchian_upper;

                                    if (donchian_lower < m_min_price && donchian_lower > 0)
                                        m_min_price = donchian_lower;
                                }
                            }
                            else if(ISCharts_instance.is_keltner_band(overlay_type))
                            {
                                double ATR = indicator_engine[i].getKeltnerATR();

                                double upper = avg + (ATR * band_multiplier);
                                double lower = avg - (ATR * band_multiplier);

                                indicator_data.overlays[3] = ATR * band_multiplier;

                                if(j >= m_start_index)
                                {
                                    if (upper > m_max_price)
                                        m_max_price = upper;

                                    if (lower < m_min_price && lower > 0)
                                        m_min_price = lower;
                                }
                            }
                        }
                    }
                    // The compressed result is indexed by bar, starting at 0.
                    QDataContainer.s_indicator_lists[i][j] = indicator_data;
                }
            }
            else
                JOptionPane.showMessageDialog(this, "Error: s_compressed_list not initialized. cannot calculate indicators!");
        }

        // The ticks are built from this call's range. Breakout then sets its secondary scale
        // separately.
        init_indicator_ticks(i, indicator_min, indicator_max);

        if(ISCharts_instance.is_breakout_indicator_x(i))
        {
            // Example: logical range -3..5 gives origin -3 and extent 8.
            m_logical_indicator_origin_y2 = logical_min;
            m_logical_indicator_extends_h2 = logical_max - logical_min;
        }

        // With no entries the method returns before the labels are touched, so labels from the
        // previous call remain.
        if(QDataContainer.s_indicator_lists[i] == null || QDataContainer.s_indicator_lists[i].length <= 0)
            return;

        // Labels show the newest computed entry.
        raw_index_to_draw = QDataContainer.s_indicator_lists[i].length - 1;
        QIndicatorData draw_data = QDataContainer.s_indicator_lists[i][raw_index_to_draw];
        
        // The warning is cleared first so each type below sets its own, or none.
        m_indicator_warning_label[i] = "";
        
        if(ISCharts_instance.is_RSI_indicator_x(i) || ISCharts_instance.is_Ultimate_indicator_x(i) || ISCharts_instance.is_ATR_indicator_x(i) || ISCharts_instance.is_OBV_indicator_x(i) || 
                        ISCharts_instance.is_Chaikin_indicator_x(i) || ISCharts_instance.is_Bollinger_Bandwidth_indicator_x(i) || ISCharts_instance.is_ADL_indicator_x(i) || ISCharts_instance.is_CCI_indicator_x(i) || ISCharts_instance.is_ROC_indicator_x(i) || ISCharts_instance.is_WilliamR_indicator_x(i) || ISCharts_instance.is_MFI_indicator_x(i))
        {
            m_indicator_label[i] = ISCharts_instance.get_indicator_name(i) + " (" + ISCharts.m_indicator_params[i] + ") " + ISCharts_instance.format_number(draw_data.indicators[0], 5, false);
        }
        else if(ISCharts_instance.is_Aroon_indicator_x(i))
        {
            m_indicator_label[i] = ISCharts_instance.get_indicator_name(i) + " (" + ISCharts.m_indicator_params[i] + ") "
                            + "Up:" + ISCharts_instance.format_number(draw_data.indicators[0], 5, false)
                            + ", Down:" + ISCharts_instance.format_number(draw_data.indicators[1], 5, false);
        }
        else if(ISCharts_instance.is_ADX_indicator_x(i))
        {
            m_indicator_label[i] = ISCharts_instance.get_indicator_name(i) + " (" + ISCharts.m_indicator_params[i] + ") "
                     + ISCharts_instance.format_number(draw_data.indicators[0], 5, false)
                     + ", +DI:" + ISCharts_instance.format_number(draw_data.indicators[1], 5, false)
                     + ", -DI:" + ISCharts_instance.format_number(draw_data.indicators[2], 5, false);
        }
        else if(ISCharts_instance.is_full_stochastic_indicator_x(i) || ISCharts_instance.is_slow_stochastic_indicator_x(i) || ISCharts_instance.is_fast_stochastic_indicator_x(i))
        {
            m_indicator_label[i] = ISCharts_instance.get_indicator_name(i) + " (" + ISCharts.m_indicator_params[i] + ") "
                    + "%K=" + ISCharts_instance.format_number(draw_data.indicators[0], 5, false)
                    + ", %D=" + ISCharts_instance.format_number(draw_data.indicators[1], 5, false);
        }
        else if(ISCharts_instance.is_MACD_indicator_x(i) || ISCharts_instance.is_MACD_Histogram_indicator_x(i) || ISCharts_instance.is_PPO_indicator_x(i))
        {
            m_indicator_label[i] = ISCharts_instance.get_indicator_name(i) + " (" + ISCharts.m_indicator_params[i] + ") ="
                    + " (" + ISCharts_instance.format_number(draw_data.indicators[0], 5, false)
                    + ", " + ISCharts_instance.format_number(draw_data.indicators[1], 5, false)
                    + ", " + ISCharts_instance.format_number(draw_data.indicators[2], 5, false)
                    + ")";
        }
        else if(ISCharts_instance.is_sentiment_indicator_x(i) || ISCharts_instance.is_macro_sentiment_indicator_x(i))
        {
            m_indicator_label[i] = ISCharts_instance.get_indicator_name(i) + " (" + ISCharts.m_indicator_params[i] + ") =" +
                    " (" + ISCharts_instance.format_number(draw_data.indicators[0], 5, false) +
                    ", " + ISCharts_instance.format_number(draw_data.indicators[1], 5, false) + ")";
            
            // Sentiment gets a warning only on intraday or weekly charts.
            if(!ISCharts_instance.is_intraday_chart() && !ISCharts_instance.is_weekly_chart())
                m_indicator_warning_label[i] = "";
            else
                m_indicator_warning_label[i] = "News Sentiment Indicator is best displayed in daily chart!";
        }
        else if(ISCharts_instance.is_Price_Relative_indicator_x(i))
        {
            m_indicator_label[i] = ISCharts_instance.get_indicator_name(i) + " (" + ISCharts.m_indicator_params[i] + ") " + ISCharts_instance.format_number(draw_data.indicators[0], 5, false);
            
            if(!ISCharts_instance.is_intraday_chart() && !ISCharts_instance.is_weekly_chart())
                m_indicator_warning_label[i] = "";
            else
                m_indicator_warning_label[i] = "Price Relative Indicator can only be displayed in daily chart!";
        }
        else if(ISCharts_instance.is_breakout_indicator_x(i))
        {
            // Breakout counts are formatted with DF0 and the MA difference with DF2.
            m_indicator_label[i] = "Breakout: " + ISCharts_instance.DF0.format(draw_data.indicators[0]) + ", Breakdown: " + ISCharts_instance.DF0.format(draw_data.indicators[1]) + ", MA.Diff: " + ISCharts_instance.DF2.format(draw_data.indicators[2]);

            if(!ISCharts_instance.is_intraday_chart() && !ISCharts_instance.is_weekly_chart()) 
                m_indicator_warning_label[i] = "";
            else
                m_indicator_warning_label[i] = "Breakout Ratio Indicator is best displayed in daily chart!";
        }
        else if(ISCharts_instance.is_demark_indicator_x(i))
        {
            m_indicator_label[i] = "";
            
            if(ISCharts_instance.demark_enabled())
            {
                // The DeMark warning is set only on daily charts. Intraday and weekly charts keep
                // the empty warning from above.
                if (!ISCharts_instance.is_intraday_chart() && !ISCharts_instance.is_weekly_chart())
                {
                    if (m_compression_ratio > 1)
                        m_indicator_warning_label[i] = "DeMark Indicator can only be displayed in 1 candle per day on EOD charts. Pinch zoom to reduce time span.";
                    else
                        m_indicator_warning_label[i] = "";
                }
            }
            else
            {
                m_indicator_warning_label[i] = "DeMark Indicator requires TD Package subscription. Please see payment menu for details.";
            }
        }

        for(int k = 0; k < ISCharts.m_indicator_MA_index.length; ++k)
        {
            if(ISCharts.m_indicator_MA_index[k] > 0)
                m_indicator_label[i] += " o" + (k + 1) + ":" + ISCharts_instance.format_number(draw_data.indicators[k + 1], 5, false);
        }

        // -1 means the overlay is absent; the warnings below test for it.
        int sar_overlay = -1, supertrend_overlay = -1;

        if(ISCharts_instance.has_ichimoku())
        {
            if(ISCharts_instance.ichimoku_enabled())
            {
                int draw_index = QDataContainer.s_indicator_lists[i].length - 1;

                // Ichimoku labels read the entry before the last one, while every other label
                // reads the last entry.
                QIndicatorData indicator_data_prev = QDataContainer.s_indicator_lists[i][draw_index - 1];

                m_overlay_labels[0] = "Tenkan-sen: " + ISCharts_instance.format_number(indicator_data_prev.overlays[0], 5, false);
                m_overlay_labels[1] = "Kijun-sen: " + ISCharts_instance.format_number(indicator_data_prev.overlays[1], 5, false);
                m_overlay_labels[2] = "Chikou-sen: " + ISCharts_instance.format_number(indicator_data_prev.overlays[2], 5, false);
                m_overlay_labels[3] = "Senkou-A: " + ISCharts_instance.format_number(indicator_data_prev.overlays[3], 5, false);
                m_overlay_labels[4] = "Senkou-B: " + ISCharts_instance.format_number(indicator_data_prev.overlays[4], 5, false);
            }
            else
            {
                m_chart_warning_label = "Ichimoku requires TD pack subscription.";
            }
        }
        else
        {
            // The chart warning is cleared only on the non-Ichimoku path.
            m_chart_warning_label = "";

            for(int j = 0; j < ISCharts.m_overlay_types.length; ++j)
            {
                int overlay_type = ISCharts.m_overlay_types[j];

                if(overlay_type <= 0)
                    continue;

                if(ISCharts_instance.is_parabolic_SAR(overlay_type))
                {
                    sar_overlay = j;
                    
                    m_overlay_labels[j] = ISCharts_instance.overlay_strs[overlay_type] + " (" + ISCharts.m_overlay_params[j] + ") " + ISCharts_instance.format_number(draw_data.overlays[j],5, false);
                }
                else if(ISCharts_instance.is_SuperTrend(overlay_type))
                {
                    supertrend_overlay = j;

                    m_overlay_labels[j] = ISCharts_instance.overlay_strs[overlay_type] + " (" + ISCharts.m_overlay_params[j] + ") " + ISCharts_instance.format_number(draw_data.overlays[j],5, false);
                }
                else if(ISCharts_instance.is_bollinger_band(overlay_type))
                {
                    m_overlay_labels[j] = ISCharts_instance.overlay_strs[overlay_type] + " (" + ISCharts.m_overlay_params[j] + ") " + ISCharts_instance.format_number(draw_data.overlays[j] - draw_data.overlays[3], 5, false) + "-" + ISCharts_instance.format_number(draw_data.overlays[j]  + draw_data.overlays[3], 5, false);
                }
                else if(ISCharts_instance.is_keltner_band(overlay_type))
                {
                    m_overlay_labels[j] = ISCharts_instance.overlay_strs[overlay_type] + " (" + ISCharts.m_overlay_params[j] + ") " + ISCharts_instance.format_number(draw_data.overlays[j] - draw_data.overlays[3], 5, false) + "-" + ISCharts_instance.format_number(draw_data.overlays[j]  + draw_data.overlays[3], 5, false);
                }
                else if(ISCharts_instance.is_donchian_channel(overlay_type))
                {
                    m_overlay_labels[j] = ISCharts_instance.overlay_strs[overlay_type] + " (" + ISCharts.m_overlay_params[j] + ") upper: " + ISCharts_instance.format_number(draw_data.overlays[j], 5, false)
                                         + ", lower:" + ISCharts_instance.format_number(draw_data.overlays[3], 5, false);
                }
                else
                {
                    int offset = indicator_engine[i].m_overlay_offsets[j];
                    // Example: last entry 49 with offset 5 labels the value at entry 44. Offset 0,
                    // or a target outside the list, falls back to the last entry.
                    int offset_index = raw_index_to_draw - offset;

                    // Offset 0 takes the fallback branch, which reads the same last entry.
                    if(offset_index != raw_index_to_draw && offset_index >= 0 && offset_index < QDataContainer.s_indicator_lists[i].length)
                    {
                        QIndicatorData indicator_data_prev1 = QDataContainer.s_indicator_lists[i][offset_index];
                        m_overlay_labels[j] = ISCharts_instance.overlay_strs[overlay_type] + " (" + ISCharts.m_overlay_params[j] + ") " + ISCharts_instance.format_number(indicator_data_prev1.overlays[j], 5, false);
                    }
                    else
                        m_overlay_labels[j] = ISCharts_instance.overlay_strs[overlay_type] + " (" + ISCharts.m_overlay_params[j] + ") " + ISCharts_instance.format_number(draw_data.overlays[j], 5, false);
                }
            }
        }

        // The warning applies only to daily charts with more than one point per candle. It
        // overrides the empty label set before the overlay loop.
        if(sar_overlay >= 0 && m_compression_ratio > 1 && !ISCharts_instance.is_intraday_chart() && !ISCharts_instance.is_weekly_chart())
        {
            m_chart_warning_label = "Parabolic SAR can only be displayed in 1 candle / day chart. Please adjust time frame!";
        }

        // This check runs after the Parabolic SAR check, so when both overlays are present the
        // SuperTrend warning is the one kept.
        if(supertrend_overlay >= 0 && m_compression_ratio > 1 && !ISCharts_instance.is_intraday_chart() && !ISCharts_instance.is_weekly_chart())
        {
            m_chart_warning_label = "SuperTrend can only be displayed in 1 candle / day chart. Please adjust time frame!";
        }
    }

	
	/**
	 * indicator_index selects one of the two sub-windows and must be 0 or 1 to fit the per-window
	 * arrays.
	 */
	public void init_indicator_ticks(int indicator_index, double min_val, double max_val) {
		// This local holds the ISCharts instance and hides the class name, so ChartFrame.x in this
		// method means an ISCharts member.
		ISCharts ChartFrame = ISCharts.getInstance();
		m_logical_indicator_origin_y[indicator_index] = 0.0;
		if (ChartFrame.is_RSI_indicator_x(indicator_index)) {
			m_indicator_logical_ticks[indicator_index] = new float[5];
			m_indicator_logical_ticks[indicator_index][0] = 0;
			m_indicator_logical_ticks[indicator_index][1] = m_rsi_oversold_line[indicator_index];
			m_indicator_logical_ticks[indicator_index][2] = 50;
			m_indicator_logical_ticks[indicator_index][3] = m_rsi_overbought_line[indicator_index];
			m_indicator_logical_ticks[indicator_index][4] = 100;
			m_logical_indicator_extends_h[indicator_index] = 100;
		}
		else if (ChartFrame.is_full_stochastic_indicator_x(indicator_index) ||
				 ChartFrame.is_slow_stochastic_indicator_x(indicator_index)||
				 ChartFrame.is_fast_stochastic_indicator_x(indicator_index)||
				 ChartFrame.is_MFI_indicator_x(indicator_index)) {
			m_indicator_logical_ticks[indicator_index] = new float[5];
			m_indicator_logical_ticks[indicator_index][0] = 0;
			m_indicator_logical_ticks[indicator_index][1] = 20;
			m_indicator_logical_ticks[indicator_index][2] = 50;
			m_indicator_logical_ticks[indicator_index][3] = 80;
			m_indicator_logical_ticks[indicator_index][4] = 100;
			m_logical_indicator_extends_h[indicator_index] = 100;
		}
		else if (ChartFrame.is_WilliamR_indicator_x(indicator_index)) {
			m_indicator_logical_ticks[indicator_index] = new float[5];
			m_indicator_logical_ticks[indicator_index][4] = 0;
			m_indicator_logical_ticks[indicator_index][3] = -20;
			m_indicator_logical_ticks[indicator_index][2] = -50;
			m_indicator_logical_ticks[indicator_index][1] = -80;
			m_indicator_logical_ticks[indicator_index][0] = -100;
			
			// Williams %R runs from -100 to 0, so the origin moves down to -100.
			m_logical_indicator_origin_y[indicator_index] = -100;
			m_logical_indicator_extends_h[indicator_index] = 100;
		}
		else if (ChartFrame.is_Aroon_indicator_x(indicator_index) ||
                 ChartFrame.is_Ultimate_indicator_x(indicator_index)) {
			m_indicator_logical_ticks[indicator_index] = new float[7];
			m_indicator_logical_ticks[indicator_index][0] = 0;
			m_indicator_logical_ticks[indicator_index][1] = 10;
			m_indicator_logical_ticks[indicator_index][2] = 30;
			m_indicator_logical_ticks[indicator_index][3] = 50;
			m_indicator_logical_ticks[indicator_index][4] = 70;
			m_indicator_logical_ticks[indicator_index][5] = 90;
			m_indicator_logical_ticks[indicator_index][6] = 100;
			m_logical_indicator_extends_h[indicator_index] = 100;
		}
		else if (ChartFrame.is_Chaikin_indicator_x(indicator_index) || 
				ChartFrame.is_CCI_indicator_x(indicator_index) || 
				ChartFrame.is_ADL_indicator_x(indicator_index) || 
				ChartFrame.is_Bollinger_Bandwidth_indicator_x(indicator_index) || 
				ChartFrame.is_OBV_indicator_x(indicator_index) || 
				ChartFrame.is_ATR_indicator_x(indicator_index) || 
				ChartFrame.is_ADX_indicator_x(indicator_index) ||
				ChartFrame.is_MACD_Histogram_indicator_x(indicator_index) ||
				ChartFrame.is_PPO_indicator_x(indicator_index) ||
				ChartFrame.is_MACD_indicator_x(indicator_index) ||
				ChartFrame.is_ROC_indicator_x(indicator_index) ||
				ChartFrame.is_sentiment_indicator_x(indicator_index) ||
				ChartFrame.is_macro_sentiment_indicator_x(indicator_index) ||
				ChartFrame.is_breakout_indicator_x(indicator_index) ||
				ChartFrame.is_Price_Relative_indicator_x(indicator_index)) {
			m_logical_indicator_origin_y[indicator_index] = min_val;
			m_logical_indicator_extends_h[indicator_index] = max_val - min_val;
			
			NiceScale scale = new NiceScale(min_val, max_val, 5.0); 
			m_logical_indicator_origin_y[indicator_index] = scale.niceMin;
			m_logical_indicator_extends_h[indicator_index] = scale.niceMax - scale.niceMin;
			
			double tick_spacing = scale.tickSpacing;
			int num_ticks = (int)(m_logical_indicator_extends_h[indicator_index] / tick_spacing);
			m_indicator_logical_ticks[indicator_index] = new float[num_ticks + 1];
			// Slot 0 always holds 0, and slots 1..num_ticks hold niceMin + spacing*(slot-1).
			// Example: niceMin -4, spacing 2, extent 12 gives {0,-4,-2,0,2,4,6}.
			m_indicator_logical_ticks[indicator_index][0] = 0;
			for (int i = 0; i < num_ticks; ++i) {
				m_indicator_logical_ticks[indicator_index][i + 1] = (float)(m_logical_indicator_origin_y[indicator_index] + 
						(double)tick_spacing * i);
			}
		}
		else if (ChartFrame.is_demark_indicator_x(indicator_index)) {
			// Leaves no ticks for this indicator.
			m_indicator_logical_ticks[indicator_index] = null;
		}
	}


	public void initialize_vertical_ranges() {
		ISCharts ChartFrame = ISCharts.getInstance();
		// While this flag is set the price extremes are kept from the previous call, so the loop
		// below can only widen them.
		if (!ISCharts.test_flag(262144)) {
			m_max_price = 0;
			m_min_price = 100000000;
		}
		m_max_volume = 0;
		m_min_volume = 100000000;

		double[] volume_list = null;
		set_last_index_and_bar();  // calculate last index
		// This is at least 1, so volume_list is always allocated. Example: last 99, start 50,
		// ratio 4 gives ceil(50/4) = 13.
		int num_vols = Math.max(1, (int)Math.ceil((double)(m_last_index - m_start_index + 1)/m_compression_ratio));

		if (num_vols > 0) {
           volume_list = new double[num_vols];
		}

		int count = 0;
        int num_candles = (int)(Math.ceil((double)(m_last_index - m_indicator_start_index + 1)/m_compression_ratio));
		
        if (num_candles > 0) {
            if (ChartFrame.is_intraday_chart() || ChartFrame.is_weekly_chart()) {
            	QDataContainer.s_compressed_list = new QBarData[num_candles];
            }
        }

        // The walk goes right to left in steps of m_compression_ratio, and the bound reaches below
        // m_indicator_start_index so that a short group at the left edge is still visited.
        // Example: indicator start 3, last 12, ratio 4 gives groups starting at 9 and 5, then 1,
        // which is clamped to 3 with size 2.
        int end_index = m_indicator_start_index- m_compression_ratio + 1;
        for (int i = m_last_index - m_compression_ratio + 1; i >= end_index; i -= m_compression_ratio) {
        	QBarData QBarData = null;
        	int offset = 0;
        	if (i < m_indicator_start_index) {
        		offset = m_indicator_start_index - i;
        		// After this clamp the next step lands below end_index, so the clamped group is
        		// always the last one read.
        		i = m_indicator_start_index;
        	}
        	if (ChartFrame.is_intraday_chart() && QDataContainer.s_intraday_list != null &&
                QDataContainer.s_intraday_list.length > i) {
        		QBarData = QDataContainer.get_compressed_bar_intraday(0, i, 
        			m_compression_ratio - offset, m_last_index );
        	}
        	else {
        		QBarData = QDataContainer.get_compressed_bar(0, i, 
        			m_compression_ratio - offset, m_last_index );
        	}

        	// Bars left of m_start_index only feed the compressed list for indicator warm-up.
        	// Visible bars come first in this right-to-left walk, so count stays below num_vols
        	// while they are stored.
        	if (i >= m_start_index) {
        		if (m_min_price > QBarData.get_low())
        			m_min_price = QBarData.get_low();

        		if (m_max_price < QBarData.get_high())
        			m_max_price = QBarData.get_high();

	    	    volume_list[count] = QBarData.get_volume();
        	}

            if (ChartFrame.is_intraday_chart() || ChartFrame.is_weekly_chart()) {
            	// The list is filled from its end, so slot 0 holds the oldest candle.
            	QDataContainer.s_compressed_list[num_candles - count - 1] = QBarData;
            }
            ++count;
        }

        if (ChartFrame.is_intraday_chart() || ChartFrame.is_weekly_chart()) {
            if (ISCharts.test_flag(4194304) == true) {
            	// The transform runs after the price and volume ranges are taken, so those ranges
            	// come from the untransformed bars.
            	QDataContainer.s_compressed_list = QDataContainer.heikin_ashi_transform(QDataContainer.s_compressed_list);
            }
        }

        Arrays.sort(volume_list);
		
		// skip the few largest volumes so that spikes don't flatten the volume scale
		int volume_offset = Math.min(5, (int)(volume_list.length * 0.05));
		
		// Example: 60 sorted volumes give an offset of 3, so the maximum is volume_list[56]. With
		// fewer than 20 volumes the offset is 0 and the true maximum is used.
		double volume_list_max = volume_list[Math.max(0, volume_list.length - volume_offset - 1)];
	    double volume_list_min = volume_list[0];

	    m_max_volume = volume_list_max;
	    m_min_volume = volume_list_min;

	    NiceScale scale = new NiceScale(m_min_volume, m_max_volume, 4.0);

	    m_logical_vol_origin_y = scale.niceMin;
	    m_logical_vol_extends_h = scale.niceMax - scale.niceMin;

	    m_logical_vol_tick_spacing = scale.tickSpacing;
	    m_num_vol_ticks = Math.max(2, (int)(m_logical_vol_extends_h / m_logical_vol_tick_spacing));
	}



	// convert a compressed index to the first logical index it covers
	private int compressed_index_to_begin_logical_index(int i) {
		// Example: ratio 3, indicator start 10, compressed index 4 gives 22.
		return i * m_compression_ratio + m_indicator_start_index;
	}

	
	private void screen_index_to_logical_range(int screen_index) {// need offset by lowest index. begin_index >= 0
		// Screen index 0 is the rightmost candle. Example: end 100, ratio 3, index 2 covers
		// 92..94, with the begin clamped to m_start_index.
		m_logical_begin_index = m_end_index - m_compression_ratio * (screen_index + 1) + 1; 
		m_logical_begin_index = Math.max(m_start_index, m_logical_begin_index);
		m_logical_end_index = m_end_index - m_compression_ratio * screen_index; 
	}

	
	// convert a screen index to the x coordinate of the right side of its candle
	public static int screen_index_to_x_right(int screen_index) {
        // Candles are laid out leftward from just inside the right axis margin.
        return ChartFrame.m_width - axis_right_margin - 2 - screen_index * (m_bar_width + m_bar_spacing);
	}


	// convert an instrument index (atual index) to its screen index
	public static int logical_to_screen_index(int instrument_index) {
		// Integer division groups m_compression_ratio bars onto one screen index. Example: end
		// 100, ratio 3 maps 98..100 to 0 and 95..97 to 1.
		return Math.round((int)((m_end_index - instrument_index)/m_compression_ratio));
	}

	
	// this function calculate the x-coordinate of a given instrument index (logical index)
	// this is uesd to draw trendlines
	public static int logical_index_to_x_right(int instrument_index) { 
		return screen_index_to_x_right(
			logical_to_screen_index(instrument_index));
	}

	
	// convert a screen x_coordinate to a screen index
	public static int screen_x_to_screen_index(float x) {
		return Math.round((ChartFrame.m_width  - axis_right_margin - 2 - x)/(m_bar_width + m_bar_spacing));	
	}

	
	// this function handles translation from screen x to the instrument index that the price occupies
	public static int screen_index_to_logical_end_index(int screen_x_index) {// from right of screen to the left
	    return m_end_index - m_compression_ratio * screen_x_index;
	}

	
	// this function handles mouse xy events, translate x to a logical index
	public static int screen_x_to_logical_end_index(int x) {
		return screen_index_to_logical_end_index(screen_x_to_screen_index(x));
	}


	public static int logical_to_screen_y(float price) {
		int y = 0;
		if (ISCharts.test_flag(33554432)) {
	    	// Log scale needs price and m_logical_origin_y above 0. Otherwise Math.log yields NaN
	    	// or -Infinity, and the int cast of NaN is 0.
	    	y = (int) Math.round(m_screen_origin_y + m_screen_extends_height /
	    		m_logical_log_extends_h * (Math.log(price) - Math.log(m_logical_origin_y)));
		}
		else {
	    	y = (int) Math.round(m_screen_origin_y + m_screen_extends_height /
	    		m_logical_extends_h * (price - m_logical_origin_y));
		}

		return y;
	}


	// this function handles mouse xy events, translate y to price
	public static float screen_to_logical_y(int screen_y) {
		float tmp = 0;
		if (ISCharts.test_flag(33554432)) {
			// Inverse of logical_to_screen_y. Both must use the same flag and the same fields.
			tmp = (float)(Math.exp(Math.log(m_logical_origin_y) + 
	    		    m_logical_log_extends_h/ m_screen_extends_height * 
	    		    (screen_y - m_screen_origin_y)));
		}
		else {
		  tmp = (float)(m_logical_origin_y +  
			  m_logical_extends_h/ m_screen_extends_height * (screen_y - m_screen_origin_y));
		}
	  
	    return tmp;
	}


	// volume bars take the bottom fifth of the price chart
	private int logical_vol_to_screen(double vol) {
	    // The height is negative like the screen height. Example: -400 gives -80.
	    int height = (int) Math.round(0.2 * m_screen_extends_height);
	    int y = ChartFrame.m_screen_origin_y;
	    // For an extent of 1 or less every volume maps to the chart bottom instead of dividing by
	    // a tiny range.
	    if (m_logical_vol_extends_h > 1) {
	        double tmp_val = m_logical_vol_extends_h;
	        double diff = tmp_val;
	        y = (int)Math.round(ChartFrame.m_screen_origin_y + height/diff * (vol - m_logical_vol_origin_y));
	    }

	    return y;
	}


	// convert logical indicator_value to y-coordinate
	public static int logical_indicator_to_screen(int sub_window_index, double indicator_value) {
		return (int) Math.round(m_indicator_screen_origin_y[sub_window_index] + 
	            m_indicator_screen_extends_height[sub_window_index]/
	            m_logical_indicator_extends_h[sub_window_index] * 
	            (indicator_value - m_logical_indicator_origin_y[sub_window_index]));
	}



	// this is a VERTICAL conversion
	public float screen_to_logical_indicator(int sub_window_index, int screen_y) {  
		return (float) (m_logical_indicator_origin_y[sub_window_index] + 
	        	m_logical_indicator_extends_h[sub_window_index] / 
	        	m_indicator_screen_extends_height[sub_window_index] * (screen_y - 
	            m_indicator_screen_origin_y[sub_window_index]));
	}


	/**
	 * Draws in sub-window 0's screen space but with its own logical range.
	 */
	private int logical_indicator_to_screen2(double indicator_value) {
		return (int) Math.round(m_indicator_screen_origin_y[0] + 
	            m_indicator_screen_extends_height[0]/
	            m_logical_indicator_extends_h2 * 
	            (indicator_value - m_logical_indicator_origin_y2));
	}


	public boolean line_in_view_rect(QLineData QLineData) {
		double logical_bot, logical_top;
		int    vol_bar_height = 0;
        logical_top = m_logical_origin_y + m_logical_extends_h;
        logical_bot = m_logical_origin_y;

		// The line is visible if an end value lies in the price range, or if it crosses the top or
		// bottom within the index range.
		double y1 = QLineData.m_intercept + QLineData.m_slope * m_start_index;  
		double y2 = QLineData.m_intercept + QLineData.m_slope * m_end_index;  
		// For slope 0 these are infinite or NaN and fail every comparison, so flat lines rely on
		// y1 and y2 alone.
		double x_bot = (logical_bot - QLineData.m_intercept) / QLineData.m_slope;
		double x_top = (logical_top - QLineData.m_intercept) / QLineData.m_slope;

		return (y1 <= logical_top && y1 >= logical_bot) ||
			   (y2 <= logical_top && y2 >= logical_bot) ||
			   (x_bot <= m_end_index && x_bot >= m_start_index) ||
			   (x_top <= m_end_index && x_top >= m_start_index);
	}


	/**
	 * Returns how many bars before m_start_index to load so indicators can warm up. It is never
	 * below 200, and a parse failure leaves the value reached so far.
	 */
	public int get_indicator_start_offset(int sub_window_index) {
		int x = 200;
        String []strs;
        ISCharts ChartFrame = ISCharts.getInstance();
		int param1 = 0, param2 = 0, param3 = 0, param4 = 0;

        if (ChartFrame.is_RSI_indicator_x(sub_window_index)) {
    	    strs = ISCharts.m_indicator_params[sub_window_index].split(",");
    	    try {
                param1 = Integer.parseInt(strs[0]);
                x = Math.max(x, param1 * 3);
    	    }
    	    catch (Exception e) {}
        }
        else if (ChartFrame.is_Aroon_indicator_x(sub_window_index) || 
        		ChartFrame.is_CCI_indicator_x(sub_window_index)) {
    	    try {
                param1 = Integer.parseInt(ISCharts.m_indicator_params[sub_window_index]);
                x = Math.max(x, param1 + 2);
    	    }
    	    catch (Exception e) {}	
        }
        else if (ChartFrame.is_ADX_indicator_x(sub_window_index) || 
        		ChartFrame.is_ATR_indicator_x(sub_window_index) || 
        		ChartFrame.is_MFI_indicator_x(sub_window_index) || 
        		ChartFrame.is_WilliamR_indicator_x(sub_window_index) || 
        		ChartFrame.is_ROC_indicator_x(sub_window_index)) {
    	    try {
                param1 = Integer.parseInt(ISCharts.m_indicator_params[sub_window_index]);
                x = Math.max(x, param1 * 2);
    	    }
    	    catch (Exception e) {}
        }
        else if (ChartFrame.is_MACD_Histogram_indicator_x(sub_window_index) ||
        		ChartFrame.is_MACD_indicator_x(sub_window_index) ||
        		ChartFrame.is_PPO_indicator_x(sub_window_index) ||
        		ChartFrame.is_full_stochastic_indicator_x(sub_window_index) ||
        		ChartFrame.is_Ultimate_indicator_x(sub_window_index)) {
    	    strs = ISCharts.m_indicator_params[sub_window_index].split(",");	
    	    // A wrong parameter count replaces the stored params with defaults, so this call can
    	    // change ISCharts.m_indicator_params.
    	    if (strs.length != 3) {
    		    ISCharts.m_indicator_params[sub_window_index] = ChartFrame.get_default_indicator_params(ISCharts.m_indicator_index[0]);
    		    strs = ISCharts.m_indicator_params[sub_window_index].split(",");
    	    }
    	    try {
                param1 = Integer.parseInt(strs[0]);
                param2 = Integer.parseInt(strs[1]);
                param3 = Integer.parseInt(strs[2]);
                x = Math.max(x, Math.max(Math.max(param1, param2), param3) + 5);
    	    }
    	    catch (Exception e) {}
        }
        else if (ChartFrame.is_Chaikin_indicator_x(sub_window_index) ||
        		ChartFrame.is_slow_stochastic_indicator_x(sub_window_index) ||
        		ChartFrame.is_fast_stochastic_indicator_x(sub_window_index)) {
    	    strs = ISCharts.m_indicator_params[sub_window_index].split(",");
    	    if (strs.length != 2) {
    	        ISCharts.m_indicator_params[sub_window_index] = ChartFrame.get_default_indicator_params(ISCharts.m_indicator_index[0]);
    		    strs = ISCharts.m_indicator_params[sub_window_index].split(",");
    	    }

    	    try {
                param1 = Integer.parseInt(strs[0]);
                param2 = Integer.parseInt(strs[1]);
                x = Math.max(x, Math.max(param1, param2) + 20);
    	    }
    	    catch (Exception e) {}
        }

        // need to take into account any active main chart overlays
		for (int kk = 0; kk < ISCharts.m_overlay_types.length; ++kk) {
			switch (ISCharts.m_overlay_types[kk]) {
			case 1:
				strs = ISCharts.m_overlay_params[kk].split(",");
				param1 = 0;
				try {
					param1 = Integer.parseInt(strs[0]);
				}
				catch (Exception e) {}
				if (ChartFrame.is_weekly_chart()) {
					param1 *= 5;
				}
				x = Math.max(x, param1 + 2);
				break;
			case 2:
			case 6:
				strs = ISCharts.m_overlay_params[kk].split(",");
				param1 = 0;
				try {
					param1 = Integer.parseInt(strs[0]);
				}
				catch (Exception e) {}
				if (ChartFrame.is_weekly_chart()) {
					param1 = param1 * 5;
				}
				else {
					param1 = param1 * 2;
				}

				x = Math.max(x, param1 + 2);
				break;
			case 3:
				strs = ISCharts.m_overlay_params[kk].split(",");
				if (strs.length != 2) {
					// ChartFrame.this is this frame, used as the dialog parent.
					JOptionPane.showMessageDialog(ChartFrame.this, 
						"Error! Invalid Bollinger band parameters: " + ISCharts.m_overlay_params[kk]);
					break;
				}

				// This parse is outside a try, so a non-numeric period throws out of the method.
				x = Math.max(x, Integer.parseInt(strs[0]) + 2);
				break;
			case 4:
			case 7:
			case 8:
				strs = ISCharts.m_overlay_params[kk].split(",");
				if (strs.length == 3) {
					try {
						param1 = Integer.parseInt(strs[0]);
						param2 = Integer.parseInt(strs[1]);
						param3 = Integer.parseInt(strs[2]);
						param4 = Math.max(Math.max(param1, param2), param3);

						if (ChartFrame.is_weekly_chart()) {
							param4 = param4 * 5;
						}

						x = Math.max(x, param4 * 2);
					}
					catch (Exception e) {}
				}

				break;
			default:
				break;
			}
		}

    	return x;
	}


	public int get_max_indicator_duration() {
		set_last_index_and_bar();
		// Number of candles from index 0 through m_last_index. Example: last 9, ratio 4 gives 3.
		return (int)Math.ceil((double) (m_last_index + 1)/ m_compression_ratio);
	}


	public boolean recalculate_ranges() {
		ISCharts ChartFrame = ISCharts.getInstance();		
        if (!ChartFrame.is_intraday_chart() && !ChartFrame.is_weekly_chart()) {
            // The start goes back far enough for whichever sub-window needs more warm-up, but
            // never below 0.
            m_indicator_start_index = Math.max(0, m_start_index - this.get_indicator_start_offset(0));
            m_indicator_start_index = Math.max(m_indicator_start_index, m_start_index - this.get_indicator_start_offset(1));
            int x = m_end_index - m_start_index + 1;
            boolean done = false;
            m_bar_spacing = 1;
            m_compression_ratio = 1;
            while (!done) {
            	// Guards the division when start and end coincide.
            	if (x == 0) x = 1;
            	// Example: width 1000, 500 bars, spacing 1 gives 997/500 -> 1 - 1 = 0. That is too
            	// narrow, so the ratio goes to 2 (width 3) and then 3 (width 5), which fits.
            	m_bar_width = (int) ((m_screen_extends_width - 3) / (double)((double) x / m_compression_ratio)) - m_bar_spacing;
            	if (m_bar_width < m_min_bar_width) {
            		// candles too narrow: merge more bars into one candle
            		m_compression_ratio++;
            		m_bar_spacing = 0;
                }
                else if (m_bar_width > m_max_bar_width) {
                	m_bar_width = m_max_bar_width;
                	m_bar_spacing = m_bar_spacing + 1;
                }
                else if (m_bar_spacing  > m_max_bar_spacing) {
                	m_bar_spacing = m_max_bar_spacing;
                	done = true;
                }
                else {
                	done = true;
                }
            } 

            return true;
        }

        // Intraday and weekly charts keep the current m_compression_ratio. If the bars are too
        // narrow even with spacing 0, the call returns false.
        m_indicator_start_index = Math.max(0, m_start_index - this.get_indicator_start_offset(0));
        m_indicator_start_index = Math.max(m_indicator_start_index, m_start_index - this.get_indicator_start_offset(1));
        int x = m_end_index - m_start_index + 1;
        boolean done = false;

        m_bar_spacing = 1;

        while (!done) {
        	if (x == 0) x = 1;
        	m_bar_width = (int) ((m_screen_extends_width - 3) / (double)((double) x / m_compression_ratio)) - m_bar_spacing;
        	if (m_bar_width < m_min_bar_width) {
        		if (m_bar_spacing == 0) {
        			done = true;
        			return false;
        		}
        		m_bar_spacing = 0;
            }
            else if (m_bar_width > m_max_bar_width) {
            	m_bar_width = m_max_bar_width;
            	++m_bar_spacing;
            }
            else if (m_bar_spacing  > m_max_bar_spacing) {
            	m_bar_spacing = m_max_bar_spacing;
            	done = true;
            }
            else {
        	    done = true;
            }
        }
 	    return true;
	}


	boolean is_forex_symbol() {
		return (m_stock_info != null && m_stock_info.test_flag(1));
	}


	boolean is_crypto_symbol() {
		return (m_stock_info != null && m_stock_info.test_flag(2));
	}

	
	/**
	 * The scan stops once both indices are set. The start is the bar dated begin_date, or the one
	 * before the first later bar; the end is the first bar on or after end_date.
	 */
	public void calculate_start_and_end_index(Date begin_date, Date end_date) {
	    m_end_index = -1;
	    m_start_index = -1;
	    
	    Date aDate;
	    int i = 0;
	    while (i < QDataContainer.s_price_list.length && (m_start_index < 0 || m_end_index < 0)) {
	    	QBarData data = QDataContainer.s_price_list[i];
	    	aDate = new Date(data.get_time_val());
	    	int compare = QDateParser.date_compare(aDate, begin_date);
	    	if (compare == 0) {
	    		m_start_index = i;
	    	}
	    	else if (compare > 0){
	    		m_start_index = i-1;
	    	}
	    	
	    	compare = QDateParser.date_compare(aDate, end_date);
	    	if (compare == 0) {
	    		m_end_index = i;
	    	}
	    	else if (compare > 0) {
	    		m_end_index = i;
	    	}
	    	
	    	++i;
	    }
	    
	    // An end date past every bar leaves -1 here, which becomes 0. An empty price list ends
	    // with both indices at -1.
	    m_start_index = Math.max(0, m_start_index);
	    m_end_index = Math.max(0, m_end_index);

	    m_start_index = Math.min(m_start_index, QDataContainer.s_price_list.length-1);
	    m_end_index = Math.min(m_end_index, QDataContainer.s_price_list.length-1);
	}



    /**
     * Sets the static visible window m_start_index..m_end_index from the chosen duration, and sets
     * m_last_index to the last real bar in that window. Nothing happens until the chart and the
     * price list exist.
     */
    public void calculate_start_and_end_index( )
    {
        ISCharts chart_obj = ISCharts.getInstance( );
        if( chart_obj == null || QDataContainer.s_price_list == null )
        {
            return;
        }
        // calculate end index first: everyone want to see the latest data. So let's do this first
        m_end_index = QDataContainer.s_price_list.length - 1 + ISCharts.m_x_offset;

        if( chart_obj.is_max_duration( ) )
        {
            // The max view always starts at bar 0. The end index still follows the scroll offset.
            m_start_index = 0;
        }
        else
        {
            // handle situation is m_end_index is outside
            if( m_end_index >= 0 )
            {
                m_last_index = Math.min( m_end_index, QDataContainer.s_price_list.length-1 );
                QBarData bar_data = QDataContainer.s_price_list[ m_last_index ];
                if( bar_data == null )
                {
                    System.out.println("null pointer at m_last_index: " + m_last_index );
                }
                // find out m_start_index by looking at the date range
                Calendar today_cal = Calendar.getInstance( );
                today_cal.setTime( new Date( bar_data.get_time_val() ) );
                int month = today_cal.get( Calendar.MONTH );
                int day_of_month = today_cal.get( Calendar.DAY_OF_MONTH );
                int year = today_cal.get( Calendar.YEAR );
                int min_index = 0;
                if( chart_obj.is_1month_duration( ) )
                {
                    month = month - 1;
                    min_index = Math.max( 0, m_end_index - 30 );
                }
                else if( chart_obj.is_3month_duration( ) )
                {
                    month = month - 3;
                    min_index = Math.max( 0, m_end_index - 80 );
                }
                else if( chart_obj.is_6month_duration( ) )
                {
                    month = month - 6;
                    min_index = Math.max( 0, m_end_index - 150 );
                }
                else if( chart_obj.is_1year_duration( ) )
                {
                    year = year - 1;
                    min_index = Math.max( 0,m_end_index - 280 );
                }
                else if( chart_obj.is_2year_duration( ) )
                {
                    year = year - 2;
                    min_index = Math.max( 0,m_end_index - 510 );
                }
                else if( chart_obj.is_3year_duration( ) )
                {
                    year = year - 3;
                    min_index = Math.max( 0,m_end_index - (700) );
                }
                else if( chart_obj.is_5year_duration( ) )
                {
                    year = year - 5;
                    min_index = Math.max( 0,m_end_index - (1150) );
                }

                // Calendar is lenient by default, so a month below 0 rolls back into the previous
                // year: February (month 1) minus 3 gives -2, which becomes November of the year
                // before. An overflowing day also rolls forward, so 31 March minus one month is
                // read as 31 February and lands in early March. The hour fields from the bar time
                // are kept.
                today_cal.set( year, month, day_of_month );
                Date start_date = today_cal.getTime( );
                // Reset to -1 so the loop's break guard only fires once a bar on or after the
                // start date is found. If no bar qualifies it stays -1 and is clamped to 0 below.
                m_start_index = -1;
                // The scan begins at min_index rather than 0 to skip most of the list. With an end
                // index of 1000 on a 1 year view it starts at 720. If the bound is later than the
                // start date, the first bar it sees is already past that date, and the result is
                // min_index - 1.
                for ( int i = min_index; i < QDataContainer.s_price_list.length; ++i )
                {
                    // The break is tested at the top of the next pass, so the index set in the
                    // previous pass is kept.
                    if( m_start_index >= 0  )
                    {
                        break;
                    }
                    QBarData ms_in = QDataContainer.s_price_list[i];
                    Date each_date = new Date( ms_in.get_time_val( ) );
                    int comp = QDateParser.date_compare( each_date, start_date );
                    if( comp == 0 )
                    {
                        m_start_index = i;
                    }
                    else if( comp > 0 )
                    {
                        // we detect the moment when each_date has gone past the start_date
                        // that means, start date is somewhere between this date and the last date
                        m_start_index = i - 1;
                    }
                } // for
                // Clamp into 0..length-1.
                m_start_index = Math.max( 0, m_start_index );
                m_start_index = Math.min( m_start_index, (QDataContainer.s_price_list.length-1)  );
            } // end of if m_end_index >= 0
        }// end of if( chart_obj.is_max_duration( ) )
    }

    
    public void show_spinner_dialog( String dialog_title, String text_message, String tab_code )
    {
        // The dialog is built once. Later calls only replace the message, so the title stays as it
        // was on the first call; the cancel command follows each call's tab code.
        if( spinner_dlg == null )
        {
            // The dialog is modal, so setVisible(true) below blocks the caller until the dialog is
            // hidden.
            spinner_dlg = new JDialog( this, dialog_title, true );
            JButton cancel_button = new JButton( "Cancel" );
            spinner_cancel_button = cancel_button;
    
            // Loaded by file path relative to the working directory, unlike the toolbar icons,
            // which are loaded as class resources.
            ImageIcon indicator_button_icon = new ImageIcon("ajax-loader.gif" );
            JPanel ok_status_pane = new JPanel( );
            ok_status_pane.setLayout( new BoxLayout(ok_status_pane, BoxLayout.Y_AXIS) );
    
            spinner_msg_label = new JLabel( text_message, indicator_button_icon, JLabel.CENTER);
            spinner_msg_label.setAlignmentX(Component.CENTER_ALIGNMENT);
            ok_status_pane.add( spinner_msg_label );
    
            ok_status_pane.add( Box.createRigidArea(new Dimension( 5, 10 ) ) );
            cancel_button.setAlignmentX(Component.CENTER_ALIGNMENT);
            ok_status_pane.add( cancel_button );
    
            cancel_button.addActionListener(new MyActionListener());
    
            spinner_dlg.add(ok_status_pane);
            // The window's close button does nothing, so the dialog is only dismissed through
            // Cancel or close_spinner_dialog.
            spinner_dlg.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        }
        else
        {
            spinner_msg_label.setText( text_message );
        }
        spinner_cancel_button.setActionCommand( "cancel_button_" + tab_code );
        spinner_dlg.pack();
        spinner_dlg.setLocationRelativeTo( this );
        spinner_dlg.setVisible( true );
        
    }

    
    public void update_spinner_dialog2( String dialog_title, String text_message, String tab_code )
    {
        // m_chart_work_done is static and nothing in this class sets it back to false. Once any
        // frame closes its spinner, later updates are ignored in every frame.
        if( !m_chart_work_done )
        {
            if( spinner_dlg == null || spinner_msg_label == null  )
            {
                // show_spinner_dialog shows the modal dialog itself and returns once it is closed
                show_spinner_dialog( dialog_title, text_message, tab_code );
                return;
            }
            else
            {   
                spinner_dlg.setTitle( dialog_title );
                spinner_msg_label.setText( text_message );
                spinner_cancel_button.setActionCommand( "cancel_button_" + tab_code );
            }
   
            spinner_dlg.pack();
            spinner_dlg.setLocationRelativeTo( this );
            spinner_dlg.setVisible( true );
        }
    }    

    
    public void close_spinner_dialog( )
    {
        // The flag is set before hiding so a pending update cannot reopen the dialog.
        m_chart_work_done = true;

        if( spinner_dlg != null )
        {
            spinner_dlg.setVisible( false );
        }
    }


    public void draw_line( QLineData line_data , Graphics2D g)
    {
        ISCharts chart_obj = ISCharts.getInstance( );

        double y_bottom = m_logical_origin_y + m_logical_extends_h;
        double y_top = m_logical_origin_y;
        double start_y = line_data.m_intercept + line_data.m_slope * m_start_index;
        double end_y = line_data.m_intercept + line_data.m_slope * m_end_index;

        double bottom_x = 0;
        double top_x = 0;
        // These are the bar indexes where the line y = intercept + slope * index crosses the
        // bottom and top of the visible range.
        bottom_x = ( y_bottom - line_data.m_intercept )/line_data.m_slope;
        top_x = ( y_top - line_data.m_intercept )/line_data.m_slope;

        int start_point_x = -1;
        int start_point_y = -1;
        int end_point_x = -1;
        int end_point_y = -1;

        // Number of screen columns after compression. Indexes 100..399 with a ratio of 3 give
        // ceil(300/3) = 100 columns.
        int screen_field_count = (int)Math.ceil( (m_end_index-m_start_index+1)/(double) m_compression_ratio );
        boolean valid = false;
        // First check whether starting point is within the visible range
        if( start_y >= m_logical_origin_y && start_y <= y_bottom )
        {
            // swap y to make max y to be 0
            start_point_y = logical_to_screen_y( (float)start_y );
            // The start index maps to the highest screen column and the end index to column 0, so
            // screen columns run opposite to logical indexes. Subtracting half a bar width moves x
            // from the bar's right edge to its middle.
            start_point_x = screen_index_to_x_right( screen_field_count -1 ) - m_bar_width/2;
            valid = true;
        }
        // Check whether stop point is within the visible range
        if( end_y >= m_logical_origin_y && end_y <= y_bottom )
        {
            // Candidates are tried in a fixed order: start edge, end edge, bottom crossing, top
            // crossing. The first visible one becomes the start point, and each later one
            // overwrites the end point.
            if( valid )
            {
                end_point_y = logical_to_screen_y( (float)end_y );
                end_point_x = screen_index_to_x_right( 0 ) - m_bar_width/2;
            }
            else
            {
                start_point_y = logical_to_screen_y( (float)end_y );
                start_point_x = screen_index_to_x_right( 0 ) - m_bar_width/2;
                valid = true;
            }
        }
        // Check if the bottom index is within visible range
        if( bottom_x >= m_start_index && bottom_x <= m_end_index )
        {
            if( valid )
            {
                end_point_y = logical_to_screen_y( (float)y_bottom );
                end_point_x = logical_index_to_x_right( (int)bottom_x ) - m_bar_width/2;
            }
            else
            {
                start_point_y = logical_to_screen_y( (float)y_bottom );
                start_point_x = logical_index_to_x_right( (int)bottom_x ) - m_bar_width/2;
                valid = true;
            }
        }

        if( top_x >= m_start_index && top_x <= m_end_index )
        {
            if( valid )
            {
                end_point_y = logical_to_screen_y( (float)y_top );
                end_point_x = logical_index_to_x_right( (int)top_x ) - m_bar_width/2;
            }
            else
            {
                // In debug mode, this reports the raw values when only the top crossing is
                // visible.
                if( ISCharts.m_debug_on )
                {
                    String user_err_mesg = "debug: " + start_y + ", " + end_y + ", "+ top_x + ", "+ bottom_x;
                    JOptionPane.showMessageDialog(this, user_err_mesg);

                }
            }
        }

        // The stroke is reset on every call so the 2 px stroke of style 15 does not carry over to
        // the next line.
        g.setStroke( new BasicStroke( 1.0f ) );
        // Flag 4 overrides the style colour with blue, except style 101, which keeps the fibo
        // colour. Style codes not listed below keep whatever colour g already had.
        if( line_data.test_flag( 4 ) )
        {
            g.setColor( line_blue_color );
            if( line_data.m_style_code == 101 )
            {
                g.setColor( fibo_color );
            }
        }
        else
        {
            if( line_data.m_style_code == 0 || line_data.m_style_code == 1 ) {
                g.setColor( line_dark_color );
            }
            else if( line_data.m_style_code == 11 ) {
                g.setColor( line_orange_color );
            }
            else if( line_data.m_style_code == 13 ) {
                g.setColor( line_dark_color );
            }
            else if( line_data.m_style_code == 14 ) {
                g.setColor( line_pink_color );
            }
            else if( line_data.m_style_code == 6 ) {
                g.setColor( line_red_color );
            }
            else if( line_data.m_style_code == 10 ) {
                g.setColor( line_light_color );
            }
            else if( line_data.m_style_code == 7 ) {
                g.setColor( line_green_color );
            }
            else if( line_data.m_style_code == 8 ) {
                g.setColor( line_yellow_color );
            }
            else if( line_data.m_style_code == 9 ) {
                g.setColor( line_purple_color );
            }
            else if( line_data.m_style_code == 5 ) {
                g.setColor( line_blue_color );
            }
            else if( line_data.m_style_code == 15 ) {
                g.setColor( line_dark_blue_color );
                g.setStroke( new BasicStroke( 2.f ) );
            }
            else if( line_data.m_style_code == 101 ) {
                g.setColor( fibo_color );
            }
        }
        g.drawLine( start_point_x, start_point_y, end_point_x, end_point_y );

        // Now draw the pivot
        if( line_data.m_point_vec != null && line_data.m_point_vec.size( ) > 0 )
        {
            int previous_x = -1;
            int previous_y = -1;
            for (Integer i : (Vector<Integer>) line_data.m_point_vec) 
            {
                int index_x = i;
                int x = logical_index_to_x_right( index_x );
                int start_x = x - m_bar_width;
                int mid_x = (x + start_x)/2;                

                // find the related bar
                QBarData bar_data = null;
                double bar_value = 0;
                // Pivots are only drawn for indexes from m_start_index up to, but not including,
                // m_last_index. For intraday charts the index is looked up in the intraday list
                // instead.
                if( index_x >= m_start_index && index_x < m_last_index )
                {
                    if( chart_obj.is_intraday_chart( ) && QDataContainer.s_intraday_list != null )
                    {
                        if( index_x >= 0 && index_x < QDataContainer.s_intraday_list.length )
                            bar_data = QDataContainer.s_intraday_list[ index_x ];
                    }
                    else if( index_x >= 0 && QDataContainer.s_price_list != null &&
                                                index_x < QDataContainer.s_price_list.length
                        )
                    {
                        bar_data = QDataContainer.s_price_list[ index_x ];
                    }
                }
                if( bar_data != null )
                {//draw triangle pointing down right above the high
                    int pivot_start_y = 0;
                    int pivot_end_y = 0;
                    int ch_len = 10;
                    int offset = 2;
                    // Screen y grows downward. With flag 1 the triangle sits above the high and
                    // points down: a high at y = 200 gives a tip at 198 and a base at 188.
                    // Otherwise it sits below the low and points up.
                    if( line_data.test_flag( 1 ) ) {
                        pivot_end_y = logical_to_screen_y( (float)bar_data.get_high( ) );
                        pivot_end_y = pivot_end_y - offset;
                        //now calculate starting point which is higher
                        pivot_start_y = pivot_end_y - ch_len;
                    }
                    else {
                        // pivots of this one is going to be the low of the bar with gap in between
                        pivot_end_y = logical_to_screen_y( (float)bar_data.get_low( ) );
                        pivot_end_y = pivot_end_y + offset;
                        pivot_start_y = pivot_end_y + ch_len;
                    }
                    // The base runs from start_x to x and the tip sits at mid_x. With a bar width
                    // of 8 and x = 100, the base spans 92..100 and the tip is at 96.
                    GeneralPath p2 = new GeneralPath();
                    p2.moveTo(x, pivot_start_y);
                    p2.lineTo(start_x, pivot_start_y);
                    p2.lineTo(mid_x, pivot_end_y);
                    p2.lineTo(x, pivot_start_y);
                    p2.closePath();
                    // The colour is set after drawLine, so the line keeps its style colour. g is
                    // left red afterwards.
                    g.setColor( pivot_color );
                    g.fill( p2 );
                }
            }
        }
    }


    public void update_toolbar( )
    {
        // flag 2: offline mode
        if( ISCharts.test_flag( 2 ) )
        {
            Image img = new ImageIcon(this.getClass().getResource("on_icon.png")).getImage();
            Image newimg = img.getScaledInstance(20,20, java.awt.Image.SCALE_SMOOTH);
            ImageIcon icon = new ImageIcon(newimg);
            offline_button.setIcon( icon );
            offline_button.setToolTipText( "Online mode" );
        }
        else
        {
            Image img = new ImageIcon(this.getClass().getResource("off_icon.png")).getImage();
            Image newimg = img.getScaledInstance(20,20, java.awt.Image.SCALE_SMOOTH);
            ImageIcon icon = new ImageIcon(newimg);
            offline_button.setIcon( icon );
            offline_button.setToolTipText( "Offline mode" );
        }
        if( ISCharts.test_flag( 256 ) )
        {
            Image img = new ImageIcon(this.getClass().getResource("hide_indicator.png")).getImage();
            Image newimg = img.getScaledInstance(20,20, java.awt.Image.SCALE_SMOOTH);
            ImageIcon icon = new ImageIcon(newimg);
            show_indicator_button.setIcon( icon );
            show_indicator_button.setToolTipText( "Hide indicator" );
        }
        else
        {
            Image img = new ImageIcon(this.getClass().getResource("show_indicator.png")).getImage();
            Image newimg = img.getScaledInstance(20,20, java.awt.Image.SCALE_SMOOTH);
            ImageIcon icon = new ImageIcon(newimg);
            show_indicator_button.setIcon( icon );
            show_indicator_button.setToolTipText( "Show indicator" );
        }
        
        if( ISCharts.test_flag( 16777216 ) )
        {
            Image img = new ImageIcon(this.getClass().getResource("no_crosshair_light.png")).getImage();
            Image newimg = img.getScaledInstance(20,20, java.awt.Image.SCALE_SMOOTH);
            ImageIcon icon = new ImageIcon(newimg);
            crosshair_button.setIcon( icon );
            crosshair_button.setToolTipText( "Hide horizontal crosshair ruler" );
        }
        else
        {
            Image img = new ImageIcon(this.getClass().getResource("crosshair_light.png")).getImage();
            Image newimg = img.getScaledInstance(20,20, java.awt.Image.SCALE_SMOOTH);
            ImageIcon icon = new ImageIcon(newimg);
            crosshair_button.setIcon( icon );
            crosshair_button.setToolTipText( "Show horizontal crosshair ruler" );
        }

        // The grid counts as shown when either flag 16 or flag 32 is set.
        if( ISCharts.test_flag( 32 ) || ISCharts.test_flag( 16 ) )
        {
            Image img = new ImageIcon(this.getClass().getResource("hide_grid_light.png")).getImage();
            Image newimg = img.getScaledInstance(20,20, java.awt.Image.SCALE_SMOOTH);
            ImageIcon icon = new ImageIcon(newimg);
            show_grid_button.setIcon( icon );
            show_grid_button.setToolTipText( "Hide grid" );
        }
        else
        {
            Image img = new ImageIcon(this.getClass().getResource("show_grid_light.png")).getImage();
            Image newimg = img.getScaledInstance(20,20, java.awt.Image.SCALE_SMOOTH);
            ImageIcon icon = new ImageIcon(newimg);
            show_grid_button.setIcon( icon );
            show_grid_button.setToolTipText( "Show grid" );
        }
        if( ISCharts.test_flag( 33554432 ) )
        {
            Image img = new ImageIcon(this.getClass().getResource("linear_light.png")).getImage();
            Image newimg = img.getScaledInstance(20,20, java.awt.Image.SCALE_SMOOTH);
            ImageIcon icon = new ImageIcon(newimg);
            logscale_button.setIcon( icon );
            logscale_button.setToolTipText( "Linear Scale" );
        }
        else
        {
            Image img = new ImageIcon(this.getClass().getResource("log2.png")).getImage();
            Image newimg = img.getScaledInstance(20,20, java.awt.Image.SCALE_SMOOTH);
            ImageIcon icon = new ImageIcon(newimg);
            logscale_button.setIcon( icon );
            logscale_button.setToolTipText( "Logarithm Scale" );
        }

        // Drawing tools stay disabled until m_initialized is true.
        draw_line_button.setEnabled( m_initialized );
        generate_lines_button.setEnabled( m_initialized );
        candlestick_button.setEnabled( m_initialized );
        broom_button.setEnabled( m_initialized );
        fibo_button.setEnabled( m_initialized );
        annotate_button.setEnabled( m_initialized );
    }


    public void toggle_offline_mode( )
    {
        if( ISCharts.test_flag( 2 ) )
            ISCharts.clear_flag( 2 );
        else
            ISCharts.set_flag( 2 );

        // The toolbar is refreshed before the message, so the icon already shows the new mode
        // while the modal message is open.
        update_toolbar( );

        if( ISCharts.test_flag( 2 ) )
        {
            JOptionPane.showMessageDialog(this, " In offline mode, the last candlestick will not be updated with intraday quote.");
        }
    }

    public void stop_streaming( )
    {
        m_streaming_popup.m_labels = null;
        if( streaming_worker != null)
        {
            // The connection is closed before the worker is cancelled. Clearing the field makes a
            // second call do nothing.
            streaming_worker.m_url_conn.disconnect( );
            streaming_worker.cancel( true );
            streaming_worker = null;
        }
    }


    public void clear_trendlines( )
    {
        if( m_trendlines != null )
        {
            m_trendlines.clear( );
        }
    }

	
	/**
	 * Rebuilds the popup text and position for the mouse point. When update_menu_items is false,
	 * trendlines and annotations are not hit-tested, so Delete and Remove end up disabled, and the
	 * popup is shown even when the mouse is off the bar.
	 */
	public void update_popup_bubble (Point pt, boolean update_menu_items) {
		final int LEFT_MARGIN = 10;
		
		int x = (int)Math.round (pt.getX()); 
		int y = (int)Math.round (pt.getY());
		int bar_index;
		int unused_index;
		double val; 
		StringBuilder msg;
		String tmpstr;
		int popup_width;
		int popup_height;
		int min_y;
		int max_y;
		int k, j;
		int shift=0;
		Graphics g;
		FontMetrics fm;
		QBarData bar=null;
		QIndicatorData indicator=null;
		double first_deviation;
		boolean found_hit;
		int move_y;
		int bar_top;
		int bar_bottom;
		int bar_middle;
		int total_bars;
		int mouse_x;
		float mouse_y;

		// Recorded before the early returns, so the last mouse y is kept even when no popup is
		// built.
		m_current_y = y;
		if (!m_initialized) {
			return;
		}
		if (ISCharts.test_flag (8388608)) {
			return;
		}

		ISCharts charts = ISCharts.getInstance();
		found_hit = false;
		// Centres the hit test on a compressed bar. With a ratio of 5, the logical end index is
		// moved back by 2.
		mouse_x = screen_x_to_logical_end_index(x) - m_compression_ratio/2;
		mouse_y = screen_to_logical_y(y);
		// The tolerance is one twentieth of the logical height. An extent of 100 gives 5 price
		// units.
		float TOUCH_Y_THRESHOLD = (float) m_logical_extends_h/20.0f;
		
		if (m_trendlines.size() > 0 && ISCharts.test_flag (1) && update_menu_items) {
			for (QLineData trendline : m_trendlines) {
				if (trendline != null) {
					// Cleared first so that only lines under the current mouse point stay flagged.
					// Several lines can be flagged at once.
					trendline.clear_flag (4);
					if (trendline.hitTest(mouse_x, mouse_y, TOUCH_Y_THRESHOLD)) {
						trendline.set_flag (4);
						found_hit = true;
					} 
				}
			}
		}

		if (QLinesContainer.m_annotates.size() > 0 && update_menu_items) {
			for (AnnotateView view : QLinesContainer.m_annotates) {				
				// Only annotations with flag 2 are tested. They use screen coordinates with a 4
				// pixel tolerance, while trendlines use logical coordinates.
				if (view != null && view.test_flag(2)) {
					view.clear_flag (1);
					if (view.hitTest(x, y, 4)) {
						view.set_flag (1);	
						found_hit = true;
					} 
				}
			}
		}

		if (found_hit) {
			delete_button.setEnabled(true);
			removeMenuItem.setEnabled(true);
		} else {
			delete_button.setEnabled(false);
			removeMenuItem.setEnabled(false);
		}

		TDSTMenuItem.setEnabled(charts.is_demark_indicator_x(0));		// enable this menu if we have demarks indicator
		
		// Rounds up because a partial group still draws a bar. For example, start 10, end 24 and
		// ratio 4 give ceil(15/4) = 4 bars.
		total_bars = (int)Math.ceil((double)(m_end_index - m_start_index + 1)/m_compression_ratio);	// count of displayed bars
		if (total_bars > 1) {			
			m_current_index = screen_x_to_screen_index(x);		// bar index corresponding to current mouse
			m_current_index = Math.max (0, m_current_index);

			 // if m_current_index exceeds number of bars available, then choose the last bar
			m_current_index = Math.min (total_bars - 1, m_current_index);
		} else {
			// With fewer than two bars nothing is built and no repaint happens.
			return;
		}
		
		unused_index = screen_index_to_logical_end_index (m_current_index);
		// First raw index of the hovered compressed bar. An end index of 23 with ratio 4 gives 20.
		bar_index = unused_index - m_compression_ratio + 1;
		shift = 0;
		
		// The leftmost group can be partial. With start 10, bar_index 8 and ratio 4, shift is 2,
		// so only 2 raw bars are merged.
		if (bar_index < m_start_index) {
			shift = m_start_index - bar_index;
			bar_index = m_start_index;
		}
		
		if (charts.is_intraday_chart()) {
			// The length check keeps bar null past the loaded data, which sends the flow to the
			// future-date branch.
			if (QDataContainer.s_intraday_list != null && QDataContainer.s_intraday_list.length > bar_index) {
				bar = QDataContainer.get_compressed_bar_intraday (0, bar_index,  m_compression_ratio - shift, m_last_index);	
			}
		} else {
			if (QDataContainer.s_price_list != null && QDataContainer.s_price_list.length > bar_index) {
				bar = QDataContainer.get_compressed_bar (0,  bar_index, m_compression_ratio - shift, m_last_index);	
			}
		}
		if (charts.has_ichimoku() && charts.ichimoku_enabled()) {
			if (QDataContainer.s_indicator_lists[0] != null)  {
				int ichimoku_index;
				// Intraday and weekly indicator lists are indexed from their end by screen bar.
				// Daily lists are indexed by logical index minus m_indicator_start_index.
				if (charts.is_intraday_chart() || charts.is_weekly_chart()) {
					/* index counted back from the end of the indicator list */
					ichimoku_index = QDataContainer.s_indicator_lists[0].length - m_current_index - 1;	
					if (ichimoku_index < QDataContainer.s_indicator_lists[0].length) {
						indicator = QDataContainer.s_indicator_lists[0][ichimoku_index];
					}
				} else {
					ichimoku_index = unused_index - m_indicator_start_index;
					if (ichimoku_index < QDataContainer.s_indicator_lists[0].length) {
						indicator = QDataContainer.s_indicator_lists[0][ichimoku_index];
					}
				}
			}
		}
		if (bar != null) {
			/* determine whether the mouse is within the bar */
			bar_top = logical_to_screen_y ((float)bar.m_high);			
			bar_bottom = logical_to_screen_y ((float)bar.m_low);	
			bar_middle = (bar_bottom + bar_top)/2;
			
			// Bars shorter than 1% of the height are widened so they can still be hovered. A
			// height of 500 gives a band of ±5 pixels around the middle, clamped to 0..m_height.
			move_y = m_height/100;  // move in screen pixels 
			if (bar_bottom - bar_top < move_y) {
				bar_bottom = Math.min (m_height, bar_middle + move_y);
				bar_top = Math.max (0, bar_middle - move_y);
			}
			
			int senkou_a_y = 0;
			int senkou_b_y = 0;
			if (indicator != null) {
				senkou_a_y = logical_to_screen_y ((float)indicator.overlays[3]);
				senkou_b_y = logical_to_screen_y ((float)indicator.overlays[4]);
			}
			min_y = Math.min (senkou_a_y, senkou_b_y);
			max_y = Math.max (senkou_a_y, senkou_b_y);
			
			/* mouse inside the Ichimoku cloud or inside the actual bar */
			
			if ( (indicator != null && y >= min_y && y <= max_y) || (y >= bar_top && y <= bar_bottom) 
						|| y >= m_screen_origin_y + 35 || !update_menu_items) {
				msg = new StringBuilder(); 

				String date_str = "";
				// Calendar.MONTH is zero-based, hence the +1. Minutes are zero-padded, giving for
				// example "3/7 9:05" in the default time zone.
				if (charts.is_intraday_chart()) {
					Calendar calendar = Calendar.getInstance();				
				    calendar.setTime (new Date (bar.get_time_val()));
				    int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
				    int month = calendar.get(Calendar.MONTH);
				    int min = calendar.get (Calendar.MINUTE);
				    int hour = calendar.get (Calendar.HOUR_OF_DAY);
				    String xmin = "" + min;
				    if (xmin.length() == 1) {
				    	xmin = "0" + xmin;
				    }
				    date_str = (month+1) + "/" + day_of_month + " " + hour + ":" + xmin; 
				} else if (m_compression_ratio == 1) {
					date_str = QDateParser.date_to_string (new Date(bar.get_time_val()), "/");
				} else {
					date_str = QDateParser.date_to_string (new Date(bar.get_time_val()), "/") + " - " + 
							QDateParser.date_to_string (new Date(bar.get_time_val2()), "/");
				}
				tmpstr = "Time: " + date_str + "\n";
				msg.append (tmpstr);
	
				if (is_forex_symbol()) {
					tmpstr = "Open: " + charts.DF4.format (bar.get_open()) + "\n";
					msg.append (tmpstr);
					tmpstr = "High: " + charts.DF4.format(bar.get_high()) + "\n";
					msg.append (tmpstr);
					tmpstr = "Low: " + charts.DF4.format(bar.get_low()) + "\n";
					msg.append (tmpstr);
					tmpstr = "Close: " + charts.DF4.format(bar.get_close()) + "\n";
					msg.append (tmpstr);			
				} else {				
					tmpstr = "Open: " + charts.format_number2(bar.get_open(), 4, false) + "\n";
					msg.append (tmpstr);
					tmpstr = "High: " + charts.format_number2(bar.get_high(), 4, false) + "\n";
					msg.append (tmpstr);
					tmpstr = "Low: " + charts.format_number2(bar.get_low(), 4, false) + "\n";
					msg.append (tmpstr);
					tmpstr = "Close: " + charts.format_number2(bar.get_close(), 4, false) + "\n";
					msg.append (tmpstr);
				
					if (ISCharts.m_volume_MA_period > 0) {
						double volume_MA;
						volume_MA = 0;
						// Intraday and weekly charts read a single entry. Otherwise the per-bar
						// values are added over bar_index..unused_index.
						if (charts.is_intraday_chart() || charts.is_weekly_chart()) {
							volume_MA = QDataContainer.s_indicator_lists[0][QDataContainer.s_indicator_lists[0].length - m_current_index - 1].overlays[5];
						} else {
							for (j=bar_index; j<=unused_index; ++j) {
								volume_MA += QDataContainer.s_indicator_lists[0][j - m_indicator_start_index].overlays[5];
							}
						}
						tmpstr = "Volume: " + charts.format_number(bar.get_volume(), 4, false) + 
								"; MA (" + ISCharts.m_volume_MA_period + ")=" + charts.format_number(volume_MA, 4, false) + "\n";
						msg.append (tmpstr);
					} else {
						tmpstr = "Volume: " + charts.format_number(bar.get_volume(), 4, false) + "\n";
						msg.append (tmpstr);
					}
				}

				if (ISCharts.m_indicator_index[0] > 0 && ISCharts.test_flag(256)) {					
					double[] values = {0, 0, 0, 0};
					QIndicatorData single_ichi;
					if (charts.is_intraday_chart() || charts.is_weekly_chart()) {
						single_ichi = QDataContainer.s_indicator_lists[0][QDataContainer.s_indicator_lists[0].length - m_current_index - 1];
						for (j=0; j<4; ++j) {
							values[j] = single_ichi.indicators[j];
						}
					} else {
						// Values are averaged over the raw bars actually merged. For bar_index 20
						// and unused_index 23, the divisor is 4.
						double[] sum = {0, 0, 0, 0};
						for (j=bar_index; j<=unused_index; ++j) {
							single_ichi = QDataContainer.s_indicator_lists[0][j - m_indicator_start_index];
							for (k=0; k<4; ++k) {
								sum[k] += single_ichi.indicators[k];
							}
						}
						for (j=0; j<4; ++j) {
							values[j] = (double)sum[j]/(unused_index -  bar_index + 1);
						}
					}
					if (m_num_indicator_lines[0] == 1) {	
						tmpstr = charts.get_indicator_name(0)  + " (" + ISCharts.m_indicator_params[0] + ") " + 
									charts.format_number(values[0], 5, false) + "\n";
						msg.append(tmpstr);		
					} else if (charts.is_demark_indicator_x(0) && charts.demark_enabled()) {	// need to show DeMarks counts
						// Only uncompressed values are unpacked. An average over several bars
						// would not keep the packed bytes intact.
						if (charts.is_intraday_chart() || charts.is_weekly_chart() || m_compression_ratio <= 1) {
							double double_val;
							byte byte0, byte1, byte2, byte3, byte4, byte5, byte6;
							double_val = values[0];
							
							// the counts are packed into the bytes of the indicator value
							byte[] b = new byte[8];
							// ByteBuffer is big-endian by default, so b[0] is the most significant
							// byte. Java bytes are signed, so a byte above 127 reads negative and
							// fails the > 0 tests.
							ByteBuffer.wrap(b).putDouble(double_val);
							byte0 = b[0];
							byte1 = b[1];
							byte2 = b[2];
							byte3 = b[3];
							byte4 = b[4];
							byte5 = b[5];
							byte6 = b[6];
							
							if (byte0 > 0) {
								tmpstr = "Reversal Buy Count: " + byte0 + "\n";
								msg.append(tmpstr);				
							}
							if (byte1 > 0) {
								tmpstr = "Reversal Sell Count: " + byte1 + "\n";
								msg.append(tmpstr);								
							}
							
							// Exhaustion counts are shown only when their companion byte, 4 or 5,
							// is also positive.
							if (byte2 > 0 && byte4 > 0) {
								tmpstr = "Exhaustion Buy Count: " + byte2 + "\n";
								msg.append(tmpstr);	
							}
							if (byte3 > 0 && byte5 > 0) {
								tmpstr = "Exhaustion Sell Count: " + byte3 + "\n";
								msg.append(tmpstr);								
							}
							// A count above 8 adds a stop loss: low minus values[2] for buys, high
							// plus values[2] for sells. Buy is checked first.
							if (byte0 > 8) {
								double b_stop_loss = bar.get_low() - values[2];
								tmpstr = "Stoploss: " + charts.format_number (b_stop_loss, 6, true) + "\n";
								msg.append(tmpstr);	
							} else if (byte1 > 8) {
								double b_stop_loss = bar.get_high() + values[2];
								tmpstr = "Stoploss: " + charts.format_number (b_stop_loss, 6, true) + "\n";
								msg.append(tmpstr);	
							}
						}
					} else {
						String tmpstr2 = "";
						for (j=0; j<m_num_indicator_lines[0]; ++j) {
							tmpstr2 += charts.format_number (values[j], 5, false) + ",";
						}
						// Drops the trailing comma. This needs at least one line; with zero,
						// substring(0, -1) throws.
						tmpstr = tmpstr2.substring (0, tmpstr2.length()-1);
						msg.append(charts.get_indicator_name(0) + " (" + ISCharts.m_indicator_params[0] 
								+ ") " + tmpstr + "\n");	
						
						/* display z-score */
						if (charts.is_sentiment_indicator_x(0) || charts.is_macro_sentiment_indicator_x(0)) {
							double tmp_forward_cg_level = values[2]*m_compression_ratio;
							double z_score = values[3];
							
							msg.append("Z-score: " + charts.DF3.format(z_score) + "\n");
						}
						
					}
				}

				if (indicator != null) {
					tmpstr = "Tenkan-sen: " + charts.format_number2(indicator.overlays[0], 5, false) + "\n";
					msg.append (tmpstr);
					tmpstr = "Kijun-sen: " + charts.format_number2(indicator.overlays[1], 5, false) + "\n";
					msg.append (tmpstr);
					tmpstr = "Chikou-sen: " + charts.format_number2(indicator.overlays[2], 5, false) + "\n";
					msg.append (tmpstr);

					tmpstr = "Senkou-A: " + charts.format_number2(indicator.overlays[3], 5, false) + "\n";
					msg.append (tmpstr);
					tmpstr = "Senkou-B: " + charts.format_number2(indicator.overlays[4], 5, false) + "\n";
					msg.append (tmpstr);	
					
				} else {
					// Runs only without an Ichimoku entry. This loop reuses the indicator
					// variable, so it does not affect the checks above.
					for (j=0; j<ISCharts.m_overlay_types.length; ++j) {
						val = 0;
						first_deviation = 0;
						if (ISCharts.m_overlay_types[j] > 0) {
							if (charts.is_intraday_chart() || charts.is_weekly_chart()) {
								k = QDataContainer.s_indicator_lists[0].length - m_current_index - 1;
								// Overlays drawn with an offset read the entry shifted back by
								// that offset. An offset of 0 makes shift equal k, so the plain
								// entry k is used.
								shift = k - indicator_engine[0].m_overlay_offsets[j];
								if (shift != k && shift >= 0 && shift < QDataContainer.s_indicator_lists[0].length)  {
									indicator = QDataContainer.s_indicator_lists[0][shift];
									val = indicator.overlays[j];
									first_deviation = indicator.overlays[3];									
								} else if (k < QDataContainer.s_indicator_lists[0].length) {
									indicator = QDataContainer.s_indicator_lists[0][k];				
									val = indicator.overlays[j];	
									first_deviation = indicator.overlays[3];	
								}
							} else {
								double sum = 0;
								double sum_dev = 0;
								for (k=bar_index; k<=unused_index; ++k) {
									int list_index = k - m_indicator_start_index;
									int offset_index = list_index - indicator_engine[0].m_overlay_offsets[j];
									if (offset_index != list_index && offset_index >= 0 && offset_index < QDataContainer.s_indicator_lists[0].length) {
										sum += QDataContainer.s_indicator_lists[0][offset_index].overlays[j];
									} else {
										indicator = QDataContainer.s_indicator_lists[0][list_index];
										sum += indicator.overlays[j];
										sum_dev += indicator.overlays[3];
									}
									
								}
								val = (double)sum/(double)(unused_index -  bar_index + 1);
								first_deviation = sum_dev/(double)(unused_index -  bar_index + 1);
							}
							// Bollinger and Keltner show val ± overlays[3]. Donchian instead shows
							// overlays[3] as the low and val as the high.
							if (charts.is_bollinger_band (ISCharts.m_overlay_types[j])) {
								tmpstr = charts.overlay_strs[ISCharts.m_overlay_types[j]] + " (" + ISCharts.m_overlay_params[j] + ") " + 
										charts.format_number (val - first_deviation, 5, false) + "-" + 
										charts.format_number (val + first_deviation, 5, false) + "\n";
								msg.append (tmpstr);
							} else if (charts.is_keltner_band (ISCharts.m_overlay_types[j])) {
								tmpstr = charts.overlay_strs[ISCharts.m_overlay_types[j]] + " (" + ISCharts.m_overlay_params[j] + ") " + 
										charts.format_number (val - first_deviation, 5, false) + "-" + 
										charts.format_number (val + first_deviation, 5, false) + "\n";
								msg.append (tmpstr);							
							} else if (charts.is_donchian_channel (ISCharts.m_overlay_types[j])) {
								tmpstr = charts.overlay_strs[ISCharts.m_overlay_types[j]] + " (" + ISCharts.m_overlay_params[j] + ") " + 
										charts.format_number (first_deviation, 5, false) + "-" + 
										charts.format_number (val, 5, false) + "\n";
								msg.append (tmpstr);
							} else {
								tmpstr = charts.overlay_strs[ISCharts.m_overlay_types[j]] + " (" + ISCharts.m_overlay_params[j] + ") " + 
											charts.format_number (val, 5, false) + "\n";
								msg.append (tmpstr);
							}
						}
					}
				}
				// String.split drops trailing empty strings, so the final newline adds no blank
				// label.
				m_popup.m_labels = msg.toString().split ("\\n");
				g = m_chart_panel.getGraphics();
				if (g == null) {
					JOptionPane.showMessageDialog(this, "Error! Graphics pointer is null! ");
				}
				fm = g.getFontMetrics(popup_text_font);

				m_popup.calculate_size (fm);
				// calculate_size sets the bounds; width and height are taken from them before the
				// box is moved next to the mouse.
				popup_width = m_popup.m_right - m_popup.m_left + 1;
				popup_height = m_popup.m_bottom - m_popup.m_top + 1;
				
				// The popup opens toward the wider side so it stays inside the window. It sits 9
				// pixels above the mouse, with its top clamped to 2.
				if (x > m_width/2) {
					m_popup.m_left = x - popup_width - LEFT_MARGIN;
				} else {
					m_popup.m_left = x + LEFT_MARGIN;
				}
				m_popup.m_top = y - popup_height - 9;				
				if (m_popup.m_top < 2) {
					m_popup.m_top = 2;
				}
				m_popup.m_right = m_popup.m_left + popup_width;
				m_popup.m_bottom = m_popup.m_top + popup_height;
				m_popup.m_touch_y = y;
				// Anchors the popup pointer at the horizontal centre of the hovered bar.
				m_popup.m_touch_x = screen_index_to_x_right(m_current_index) - m_bar_width/2;	

			} else if (ISCharts.test_flag (16777216)) {
				// show the date and the price at the mouse position
				msg = new StringBuilder(); 

				String date_str = "";
				if (charts.is_intraday_chart()) {
					Calendar calendar = Calendar.getInstance();				
				    calendar.setTime (new Date (bar.get_time_val()));
				    int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
				    int month = calendar.get(Calendar.MONTH);
				    int min = calendar.get (Calendar.MINUTE);
				    int hour = calendar.get (Calendar.HOUR_OF_DAY);
				    String xmin = "" + min;
				    if (xmin.length() == 1) {
				    	xmin = "0" + xmin;
				    }
				    date_str = (month+1) + "/" + day_of_month + " " + hour + ":" + xmin; 
				} else if (m_compression_ratio == 1) {
					date_str = QDateParser.date_to_string (new Date(bar.get_time_val()), "/");
				} else {
					date_str = QDateParser.date_to_string (new Date(bar.get_time_val()), "/") + " - " + 
							QDateParser.date_to_string (new Date(bar.get_time_val2()), "/");
				}
				tmpstr = date_str + "\n";
				msg.append (tmpstr);

				tmpstr = charts.format_number2(screen_to_logical_y(y), 4, false);
				msg.append (tmpstr);

				m_popup.m_labels = msg.toString().split ("\\n");
				g = m_chart_panel.getGraphics();
				if (g == null) {
					JOptionPane.showMessageDialog(this, "Error! Graphics pointer is null! ");
				}
				fm = g.getFontMetrics(popup_text_font);

				m_popup.calculate_size (fm);
				popup_width = m_popup.m_right - m_popup.m_left + 1;
				popup_height = m_popup.m_bottom - m_popup.m_top + 1;
				
				if (x > m_width/2) {
					m_popup.m_left = x - popup_width - LEFT_MARGIN;
				} else {
					m_popup.m_left = x + LEFT_MARGIN;
				}
				m_popup.m_top = y - popup_height - 9;				
				if (m_popup.m_top < 2) {
					m_popup.m_top = 2;
				}
				m_popup.m_right = m_popup.m_left + popup_width;
				m_popup.m_bottom = m_popup.m_top + popup_height;
				m_popup.m_touch_y = y;
				m_popup.m_touch_x = screen_index_to_x_right(m_current_index) - m_bar_width/2;	
			} else {
				// Nothing is hovered, so the index returns to -1, its initial value.
				m_current_index = -1;
			}
		} else {	// mouse beyond the last bar, show future date
			// The distance is in raw indices, not displayed bars. unused_index 105 with
			// m_last_index 100 shows "+5".
			shift = unused_index - m_last_index;
			
			msg = new StringBuilder(); 
			msg.append ("Future date +" + shift + "\n"); 
			tmpstr = charts.format_number2(screen_to_logical_y(y), 4, false) + "\n";
			msg.append(tmpstr);						

			int senkou_a_y = 0;
			int senkou_b_y = 0;
			if (indicator != null) {
				senkou_a_y = logical_to_screen_y ((float)indicator.overlays[3]);
				senkou_b_y = logical_to_screen_y ((float)indicator.overlays[4]);
			}
			min_y = Math.min (senkou_a_y, senkou_b_y);
			max_y = Math.max (senkou_a_y, senkou_b_y);

			if (indicator != null && (y >= min_y && y <= max_y)) {
				tmpstr = "Tenkan-sen: " + charts.format_number2(indicator.overlays[0], 5, false) + "\n";
				msg.append (tmpstr);
				tmpstr = "Kijun-sen: " + charts.format_number2(indicator.overlays[1], 5, false) + "\n";
				msg.append (tmpstr);
				tmpstr = "Chikou-sen: " + charts.format_number2(indicator.overlays[2], 5, false) + "\n";
				msg.append (tmpstr);

				tmpstr = "Senkou-A: " + charts.format_number2(indicator.overlays[3], 5, false) + "\n";
				msg.append (tmpstr);
				tmpstr = "Senkou-B: " + charts.format_number2(indicator.overlays[4], 5, false) + "\n";
				msg.append (tmpstr);						
			}
			
			m_popup.m_labels = msg.toString().split ("\\n");
			g = m_chart_panel.getGraphics();
			if (g == null) {
				JOptionPane.showMessageDialog(this, "Error! Graphics pointer is null! ");
			}
			fm = g.getFontMetrics(popup_text_font);

			m_popup.calculate_size (fm);
			popup_width = m_popup.m_right - m_popup.m_left + 1;
			popup_height = m_popup.m_bottom - m_popup.m_top + 1;
			
			if (x > m_width/2) {
				m_popup.m_left = x - popup_width - LEFT_MARGIN;
			} else {
				m_popup.m_left = x + LEFT_MARGIN;
			}
			m_popup.m_top = y - popup_height - 9;				
			if (m_popup.m_top < 2) {
				m_popup.m_top = 2;
			}
			m_popup.m_right = m_popup.m_left + popup_width;
			m_popup.m_bottom = m_popup.m_top + popup_height;
			m_popup.m_touch_y = y;
			m_popup.m_touch_x = screen_index_to_x_right(m_current_index) - m_bar_width/2;	
		}
		// Every path that reaches here repaints; the early returns above do not.
		m_chart_panel.repaint();
	}



    public String get_last_TR_indicator()
    {
        String s = "";
        
        ISCharts isCharts = ISCharts.getInstance();
        if (isCharts.m_indicator_index[0] > 0 && ISCharts.test_flag(256))
        {
            int j;
            double [] indicators = { 0.0f, 0.0f, 0.0f, 0.0f };
            {
                QIndicatorData iData = null;
                double [] f  = { 0.0f, 0.0f, 0.0f, 0.0f };

                // Only daily charts read the indicator; on intraday or weekly charts the array
                // stays 0.0, so no TR label is produced.
                if (!isCharts.is_intraday_chart() && !isCharts.is_weekly_chart())
                {
                    // m_last_index must lie at or after m_indicator_start_index and inside the
                    // indicator list, or this index fails.
                    iData = QDataContainer.s_indicator_lists[0][m_last_index - m_indicator_start_index];
                    for (j = 0; j < 4; j++)
                    {
                        f [j] += iData.indicators [j];
                    }

                    for (j = 0; j < 4; j++)
                    {
                        indicators [j] = f [j];
                    }
                }
            }
            if (isCharts.is_demark_indicator_x(0) && isCharts.demark_enabled() && (isCharts.is_intraday_chart() || isCharts.is_weekly_chart() || m_compression_ratio <= 1))
            {
                double bvalue = indicators [0];
                double svalue = indicators [1];
                double dvalue = indicators [2];
                byte[] bvalue_b = new byte[8];
                // The packed double is split into its raw bytes, most significant first, so byte 0
                // holds the buy count and byte 1 the sell count; each is a signed byte, so only 1
                // to 127 passes the > 0 tests.
                ByteBuffer.wrap(bvalue_b).putDouble(bvalue);

                byte tweezer_top_price_avg = bvalue_b[0];
                byte tweezer_bottom_price_avg = bvalue_b[1];
                byte pop_top_price_avg        = bvalue_b[2];
                byte pop_high_price_avg       = bvalue_b[3];
                byte dual_black_avg           = bvalue_b[4];
                byte dual_white_avg           = bvalue_b[5];
                byte TR_price_avg             = bvalue_b[6];

                if (tweezer_top_price_avg > 0)
                {
                    s = "TR_Buy (" + tweezer_top_price_avg + ")";
                }
                // When both counts are set, the sell label wins because it is assigned last.
                if (tweezer_bottom_price_avg > 0)
                {
                    s = "TR_Sell (" + tweezer_bottom_price_avg + ")";
                }
            }
        }
        return s;
    }



    public RenderedImage paint_chartframe_to_buffer()
    {
        // Image size follows the static m_width and m_height, not the panel's current size.
        BufferedImage bi = new BufferedImage(m_width, m_height, BufferedImage.TYPE_INT_RGB);
        Graphics2D ig2 = bi.createGraphics();
 
        // The flag is static and stays set only for the duration of this paint call.
        m_paint_to_file = true;
        m_chart_panel.paint(ig2);
        m_paint_to_file = false;

        ig2.dispose();

        return bi;
    }


    void add_earnings_annotate(String s)
    {
        System.out.println("earnings dates: " + s);
        int j;
        String [] earnings_dates = null;
        Calendar calendar = Calendar.getInstance();

        int k = 0;
        earnings_dates = s.split(",");
        QBarData bar = null;
        int diff     = -1;
        for (j = 0; j < earnings_dates.length; j++)
        {
            Date target_date = QDateParser.get_date_from_string(earnings_dates[j], "-");

            diff     = -1;
            bar      = null;
            while (true)
            {
                // k carries over between dates, so dates must be in ascending order and none may
                // fall after the last bar: the scan has no end bound on k.
                if (diff >= 0) break;
                Date a_date;
                bar = QDataContainer.s_price_list[k++];
                a_date = new Date(bar.get_time_val());
                diff = QDateParser.date_difference(a_date, target_date);
            }
            if (diff == 0)
            {
                AnnotateView av  = new AnnotateView(103, 6);
                av.m_text = "E";
                Graphics g = m_chart_panel.getGraphics();
                FontMetrics fontMetrics = g.getFontMetrics(annotate_text_font);
                int w = fontMetrics.stringWidth(av.m_text);
                int h = fontMetrics.getHeight();

                av.m_left_index  = k - 1;
                av.m_right_index = k;
                // The marker sits 1.5% above the bar's high, e.g. high 100.0 gives 101.5.
                av.m_low_price   = (float)(bar.get_high() * 1.015);
                // The top is one text height above the bottom, less 3 pixels, measured on screen.
                av.m_high_price  = screen_to_logical_y(logical_to_screen_y(av.m_low_price) - h + 3);

                QLinesContainer.add_annotate(av);
            }
            else
            {
                // Step back so the bar that passed this date is checked again against the next
                // date.
                k--;
            }
        }
    }


    void add_annotate_text(String annotate_text)
    {
        // Zero in either coordinate means no annotate point has been set.
        if (m_annotate_x > 0 && m_annotate_y > 0)
        {
            AnnotateView av  = new AnnotateView(101, 6);
            av.m_text = annotate_text;
            Graphics g = m_chart_panel.getGraphics();
            FontMetrics fontMetrics = g.getFontMetrics(annotate_text_font);
            int w = fontMetrics.stringWidth(av.m_text);
            int h = fontMetrics.getHeight();

            // x is clamped to 5 pixels past the chart extent; the left edge is moved back by one
            // compressed bar.
            av.m_left_index  = screen_x_to_logical_end_index(Math.min(m_screen_extends_width + 5, m_annotate_x)) - m_compression_ratio;
            av.m_low_price   = screen_to_logical_y(m_annotate_y);
            // The text box top is one font height above the clicked y.
            av.m_high_price  = screen_to_logical_y(m_annotate_y - h);
            av.m_right_index = screen_x_to_logical_end_index(Math.min(m_screen_extends_width + 5, m_annotate_x + w));

            QLinesContainer.add_annotate(av);
        }
    }


    /*
     * check for candlestick pattern across data
     */
    public int scan_candlestick_pattern()
    {
        int i, j;
        QBarData bar = null;
        int num_samples = 0;

        // Old pattern marks are cleared first, so they vanish even when scanning is disabled.
        QLinesContainer.clear_annotates_by_type(8);

        ISCharts isCharts = ISCharts.getInstance();
        if ((isCharts.is_intraday_chart() || isCharts.is_weekly_chart() || m_compression_ratio <= 1) && isCharts.candlestick_pattern_enabled())
        {
            int begin    = 0;
            int init     = 1;
            int self_len = 0;
            boolean changed = false;

            self_len = begin + ISCharts.m_candlestick_scan_duration + Candlestick_Engine.m_ATR_period;

            Candlestick_Engine cEngine = new Candlestick_Engine(ISCharts.m_candlestick_prior_trend_length);
            // Slots beyond the scan duration give the engine ATR_period bars of lookback; e.g.
            // duration 50 and ATR period 14 give 64 slots.
            Candlestick_Engine.s_candlestick_list = new QBarData[self_len - begin];

            for (j = begin, i = 0; j < self_len; j++, i++)
            {
                int index = screen_index_to_logical_end_index(i);
                bar = null;
                if (isCharts.is_intraday_chart())
                {
                    if (QDataContainer.s_intraday_list != null && QDataContainer.s_intraday_list.length > index)
                    {
                        bar = QDataContainer.get_compressed_bar_intraday(0, index, 1, m_last_index);
                    }
                }
                else
                {
                    if (QDataContainer.s_price_list != null && QDataContainer.s_price_list.length > index)
                    {
                        bar = QDataContainer.get_compressed_bar(0, index, 1, m_last_index);
                    }
                }
                // Storage is reversed: screen index 0 lands in the last slot, e.g. slot 63 of 64.
                // Bars outside the data stay null.
                Candlestick_Engine.s_candlestick_list[self_len - i - 1] = bar;
            }

            {
                int max_len = 0;
                boolean ret;

                Candlestick_Engine.calculate_indicators();

                max_len = Candlestick_Engine.getPatternSize(ISCharts.m_candlestick_index);

                init = 1;
                // The upper bound keeps a pattern of max_len bars inside the scanned span.
                for (i = ISCharts.m_x_offset; i < ISCharts.m_candlestick_scan_duration - max_len + 1; i++)
                {
                    ret = cEngine.match_pattern(ISCharts.m_candlestick_index, self_len - i - 1);
                    if (ret)
                    {
                        AnnotateView av  = new AnnotateView(8, 4);
                        // Only the first match gets flag 8 and becomes the selected highlight.
                        if (init != 0)
                        {
                            init = 0;
                            av.set_flag(8);
                            QLinesContainer.m_selected_highlight_object = av;
                        }
                        av.m_right_index = screen_index_to_logical_end_index(i);
                        av.m_left_index  = av.m_right_index - Candlestick_Engine.getPatternSize(ISCharts.m_candlestick_index) + 1;

                        bar = Candlestick_Engine.s_candlestick_list[self_len - i - 1];
                        av.m_high_price = (float)Candlestick_Engine.get_max_val(self_len - i - 1 - Candlestick_Engine.getPatternSize(ISCharts.m_candlestick_index)     + 1, self_len - i - 1);
                        av.m_low_price  = (float)Candlestick_Engine.get_min_val(self_len - i - 1 - Candlestick_Engine.getPatternSize(ISCharts.m_candlestick_index) + 1, self_len - i - 1);

                        // The count includes matches that were already present and not re-added.
                        num_samples++;
                        
                        changed = (QLinesContainer.add_unique_annotate(av, false) == true) ? true : changed;
                    }
                }
            }

            if (changed)
            {
                m_chart_panel.repaint();
            }
        }
        return num_samples;
    }


    public void generate_TDST_levels(int indicator_index)
    {
        ISCharts isCharts = ISCharts.getInstance();
        if (isCharts.is_demark_indicator_x(indicator_index) && ISCharts.test_flag(256))
        {
            int i;
            QBarData bar = null;
            int num_samples = 0;
            boolean changed = false;

            if (QDataContainer.s_indicator_lists[indicator_index] != null && (isCharts.is_intraday_chart() || isCharts.is_weekly_chart() || m_compression_ratio <=1) && isCharts.demark_enabled())
            {
                // Visible bars divided by the compression ratio, rounded up; e.g. start 100, end
                // 199, ratio 3 gives 34 samples.
                num_samples = (int)Math.ceil((double)(m_end_index - m_start_index + 1) / (m_compression_ratio));
                /* reset buy setup */
                m_buy_setup_complete  = false;

                for (i = 0; i < num_samples; i++)
                {
                    int index = screen_index_to_logical_end_index(i);

                    bar = null;
                    if (isCharts.is_intraday_chart())
                    {
                        if (QDataContainer.s_intraday_list != null && QDataContainer.s_intraday_list.length > index)
                        {
                            bar = QDataContainer.get_compressed_bar_intraday(0, index, 1, m_last_index);
                        }
                    }
                    else
                    {
                        if (QDataContainer.s_price_list != null && QDataContainer.s_price_list.length > index)
                        {
                            bar = QDataContainer.get_compressed_bar(0, index, 1, m_last_index);
                        }
                    }

                    if (isCharts.is_intraday_chart() || isCharts.is_weekly_chart())
                    {
                        if (QDataContainer.s_indicator_lists[indicator_index] != null)
                        {
                            // Indicator data is read from its end, so screen index 0 maps to the
                            // last entry.
                            int data_offset = QDataContainer.s_indicator_lists[indicator_index].length - i - 1;
                            changed = (TDST_gen_helper(QDataContainer.s_indicator_lists[indicator_index][data_offset], bar, i)) ? true : changed;
                        }
                    }
                    else
                    {
                        this.screen_index_to_logical_range(i);
                        int local_start = m_logical_begin_index - m_indicator_start_index;
                        int local_end   = m_logical_end_index   - m_indicator_start_index;
                        if (local_start >= 0 && local_end >= 0 && QDataContainer.s_indicator_lists[indicator_index] != null)
                        {
                            if (local_start < QDataContainer.s_indicator_lists[indicator_index].length && local_end < QDataContainer.s_indicator_lists[indicator_index].length)
                            {
                                // Only a screen index that maps to exactly one logical bar is
                                // used, so compressed bars are skipped.
                                if (m_logical_begin_index == m_logical_end_index)
                                {
                                    /* sanity check */
                                    if (QDataContainer.s_indicator_lists[indicator_index] != null)
                                    {
                                        changed = (TDST_gen_helper(QDataContainer.s_indicator_lists[indicator_index][m_logical_begin_index - m_indicator_start_index], bar, i)) ? true : changed;
                                    }
                                } /* checking m_logical_begin compare m_logical_end */
                            } /* checking data bounds limit */
                        } /* checking negative bounds */
                    } /* handling historical data */
                }
            }
            if (changed)
            {
                m_chart_panel.repaint();
            }
        }
    }



    public boolean TDST_gen_helper(QIndicatorData iData, QBarData bar, int i)
    {
        double mValue = iData.indicators[0];
        byte [] mValue_b = new byte[8];
        // Same byte layout as get_last_TR_indicator: byte 0 is the buy count, byte 1 the sell
        // count.
        ByteBuffer.wrap(mValue_b).putDouble(mValue);

        byte tweezer_top_price_avg = mValue_b[0];
        byte tweezer_bottom_price_avg = mValue_b[1];
        byte pop_top_price_avg = mValue_b[2];
        byte pop_high_price_avg = mValue_b[3];
        byte dual_black_avg     = mValue_b[4];
        byte dual_white_avg      = mValue_b[5];
        byte TR_price_avg       = mValue_b[6];

        boolean changed = false;

        ISCharts isCharts = ISCharts.getInstance();

        /* handle TDST fibo */
        if (tweezer_top_price_avg > 0)
        {
            // A buy count of 9 or more arms the setup; a later count of exactly 1 draws the level,
            // so the order of calls over i matters.
            if (tweezer_top_price_avg >= 9)
            {
                m_buy_setup_complete = true;
            }
            else if (tweezer_top_price_avg == 1)
            {
                if (m_buy_setup_complete)
                {
                    // The armed state is cleared even when bar is null, so that setup draws no
                    // level.
                    m_buy_setup_complete = false;
                    if (bar != null)
                    {
                        AnnotateView av  = new AnnotateView(7, 6);
                        av.m_left_index  = screen_index_to_logical_end_index(i);
                        // The level line spans 9 logical bars starting at the bar where the count
                        // was 1.
                        av.m_right_index = av.m_left_index + 8;
                        av.m_high_price  = av.m_low_price   = (float)bar.get_high();
                        {
                            boolean ret = QLinesContainer.add_unique_annotate(av, false);
                            changed = (ret) ? true : changed;
                            // The price label is added only when the line itself was new, so
                            // repeated runs do not stack labels.
                            if (ret)
                            {
                            {
                                AnnotateView av2 = new AnnotateView(101, 6);
                                
                                av2.m_left_index = av.m_right_index + 1;
                                // Label top is half of m_fibo_offset_y plus 1 pixel above the
                                // line, in screen space where y grows downward.
                                av2.m_high_price = screen_to_logical_y(logical_to_screen_y(av.m_low_price) - m_fibo_offset_y / 2 + 1);
                                av2.m_low_price  = av.m_low_price;
                                av2.m_text       = "R:" + isCharts.format_number(av.m_low_price, 5, false);
                                {
                                    Graphics g = m_chart_panel.getGraphics();
                                    FontMetrics fontMetrics = g.getFontMetrics(annotate_text_font);
                                    int w = fontMetrics.stringWidth(av2.m_text) + 1;
                                    // Label width is the text width plus 1 pixel, converted back
                                    // to logical bars and never below 0.
                                    av2.m_right_index = Math.max(0, screen_x_to_logical_end_index(logical_index_to_x_right(av2.m_left_index) + w));
                                }

                                QLinesContainer.add_annotate(av2);
                            }
                            }
                        }
                    }
                }
            } /* handling buy side */
        }

        if (tweezer_bottom_price_avg > 0)
        {
            // Unlike the buy side, only a count of exactly 9 arms the sell setup.
            if (tweezer_bottom_price_avg == 9)
            {
                m_sell_setup_complete = true;
            }
            else if (tweezer_bottom_price_avg == 1)
            {
                if (m_sell_setup_complete)
                {
                    m_sell_setup_complete = false;
                    if (bar != null)
                    {
                        AnnotateView av  = new AnnotateView(6, 6);
                        av.m_left_index  = screen_index_to_logical_end_index(i);
                        av.m_right_index = av.m_left_index + 8;
                        // The support line sits at the bar's low; the label text repeats that
                        // price.
                        av.m_high_price  = av.m_low_price = (float)bar.get_low();
                        {
                            boolean ret = QLinesContainer.add_unique_annotate(av, false);
                            changed = (ret) ? true : changed;
                            if (ret)
                            {
                            {
                                AnnotateView av2 = new AnnotateView(101, 6);
                                
                                av2.m_left_index = av.m_right_index + 1;
                                av2.m_high_price = screen_to_logical_y(logical_to_screen_y(av.m_low_price) - m_fibo_offset_y / 2 + 1);
                                av2.m_low_price  = av.m_low_price;
                                av2.m_text       = "S:" + isCharts.format_number(av.m_low_price, 5, false);
                                {
                                    Graphics g = m_chart_panel.getGraphics();
                                    FontMetrics fontMetrics = g.getFontMetrics(annotate_text_font);
                                    int w = fontMetrics.stringWidth(av2.m_text) + 1;
                                    av2.m_right_index = Math.max(0, screen_x_to_logical_end_index(logical_index_to_x_right(av2.m_left_index) + w));
                                }

                                QLinesContainer.add_annotate(av2);
                            }
                            }
                        }
                    }
                } /* end check for m_sell_setup_complete */
            } /* handling sell side */
        }

        return changed;
    }


    public void scroll_chart(int direction)
    {
        if (m_initialized)
        {
            boolean need_repaint = false;
            ISCharts isCharts = ISCharts.getInstance();

            int max_len = (m_end_index - m_start_index + 1);

            if (direction > 0 && m_start_index > 0)
            {
                // The new range is offset from the snapshot in m_start_index_0, so direction is an
                // absolute offset, not a step; the width max_len is kept.
                m_start_index = Math.max(0, m_start_index_0 - direction);
                m_end_index   = Math.max(0, m_start_index + max_len - 1);
                // Indicator data starts before the visible start by the smaller of the two
                // indicator offsets, never below 0.
                m_indicator_start_index = Math.max(Math.max(0, m_start_index - get_indicator_start_offset(0)), m_start_index - get_indicator_start_offset(1));

                need_repaint = true;
            }
            else if (direction < 0)
            {
                if (isCharts.is_intraday_chart())
                {
                    // The end may run m_x_offset bars past the data to leave empty room on the
                    // right.
                    if (m_end_index < QDataContainer.s_intraday_list.length + ISCharts.m_x_offset)
                    {
                        m_end_index = Math.min(QDataContainer.s_intraday_list.length + ISCharts.m_x_offset - 1, m_end_index_0 - direction);
                        m_start_index = Math.max(0, m_end_index - max_len + 1);
                        m_indicator_start_index = Math.max(Math.max(0, m_start_index - get_indicator_start_offset(0)), m_start_index - get_indicator_start_offset(1));
                    }
                    // A repaint is requested even when the end is already at its limit.
                    need_repaint = true;
                }
                else
                {
                    if (m_end_index < QDataContainer.s_price_list.length + ISCharts.m_x_offset)
                    {
                        m_end_index = Math.min(QDataContainer.s_price_list.length + ISCharts.m_x_offset - 1, m_end_index_0 - direction);
                        m_start_index = Math.max(0, m_end_index - max_len + 1);
                        m_indicator_start_index = Math.max(Math.max(0, m_start_index - get_indicator_start_offset(0)), m_start_index - get_indicator_start_offset(1));
                    }
                    need_repaint = true;
                }
            }

            if (need_repaint)
            {
                m_current_index = -1;
                // m_initialized is false while init_data runs, so a nested scroll or zoom call in
                // that window does nothing.
                m_initialized = false;
                init_data();
                m_initialized = true;
                m_chart_panel.repaint();
            }
        }
    }


    public void zoom_chart(int range_offset)
    {
        if (m_initialized)
        {
            // Offset of the midpoint from range_offset; e.g. start 100, end 199 and range_offset
            // 140 give 9, moving the start to 91.
            int scroll_offset = (m_start_index + m_end_index) / 2 - range_offset;

            // Snapshot the current range as the base that scroll_chart offsets from.
            m_start_index_0 = m_start_index;
            m_end_index_0   = m_end_index;

            scroll_chart(scroll_offset);
        }
    }


    public void set_last_index_and_bar()
    {
        m_last_index = 0;
        m_last_bar = null;
        ISCharts isCharts = ISCharts.getInstance();

        if (isCharts.is_intraday_chart() && QDataContainer.s_intraday_list != null && QDataContainer.s_intraday_list.length > 0)
        {
            // m_end_index may run past the data, so the last index is clamped to the final bar.
            m_last_index = Math.min(m_end_index, QDataContainer.s_intraday_list.length - 1);
            m_last_bar = QDataContainer.s_intraday_list[m_last_index];
        }
        else if (QDataContainer.s_price_list != null && QDataContainer.s_price_list.length > 0)
        {
            m_last_index = Math.min(m_end_index, QDataContainer.s_price_list.length - 1);
            m_last_bar = QDataContainer.s_price_list[m_last_index];
        }
    }


    public void print_debug(String s)
    {
        ISCharts isCharts = ISCharts.getInstance();
        if (isCharts.m_debug_on)
        {
            System.out.println(s);
        }
        return;
    }
}
