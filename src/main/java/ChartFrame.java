import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileFilter;

/**
 * Most chart state here is static: theme colors, fonts, margins, screen and logical geometry, and
 * index ranges. Every ChartFrame shares these values, so setting one from any frame changes it for
 * all of them.
 */
public class ChartFrame extends JFrame {

    /**
     * Inner (non-static) class, so an instance can only be created through an enclosing
     * ChartFrame.
     */
    public class PNGFilter extends FileFilter {

        //Accept all directories and all png files.
        public boolean accept(File f) {
            // Lower-casing first makes ".PNG" and ".Png" match as well. Directories are always
            // accepted so the chooser can still open folders while the filter is active.
            return f.getName().toLowerCase().endsWith(".png") || f.isDirectory();
        }

        //The description of this filter
        public String getDescription() {
            return "PNG files (*.png)";
        }
    }

    public boolean m_generate_tdst_default = false; // by default, do not generate TD lines

    private AnnotateView m_price_cursor = new AnnotateView(10, 2);
    private AnnotateView m_indicator_cursor = new AnnotateView(11, 2);
    private int m_cursor_dragged = 0;
    /**
     * The indicator cursor starts with a range of -1e6 to +1e6 on each side.
     */
    private double m_indicator_cursor_max = 1E06;
    private double m_indicator_cursor_min = -1E06;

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
    JComboBox duration_combo = new JComboBox<>(duration_combo_str_array);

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
    public static Color bollinger_color = new Color(245, 155, 5);
    public static Color indicator_color_green = new Color(0, 204, 0);

    /**
     * Miter limit 0.0f is accepted only because the join is JOIN_BEVEL. BasicStroke rejects a
     * miter limit below 1 with JOIN_MITER, so changing the join means raising that argument. The
     * {5, 5} dash repeats every 10 pixels, starting with a painted run at phase 0.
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

    public static Font axis_label_font = new Font(Font.SANS_SERIF, Font.PLAIN, 14);
    public static Font indicator_label_font = new Font(Font.SANS_SERIF, Font.PLAIN, 14);

    public static Font warning_label_font = new Font(Font.SANS_SERIF,  Font.PLAIN, 16);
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
    public static int m_drag_start_x = -1;
    public static int m_drag_start_y = -1;
    public static int m_start_index_0 = -1;
    public static int m_end_index_0 = -1;
    public static ISCharts.StockInfo m_stock_info = null;

    private boolean m_warning_closed = true;

    /**
     * One slot per indicator pane, at index 0 and 1, null until an engine is assigned. The other
     * two-element indicator arrays (ticks, origins, extents, labels, RSI lines) use the same index
     * for the same pane.
     */
    private static Indicator_Engine[] indicator_engine = new Indicator_Engine[]{null, null};

    protected static int m_drawing_curr_x = 0;
    protected static int m_drawing_curr_y = 0;

    // for text annotate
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
    public static int[] m_indicator_screen_extends_height = {-400, -400};
    public static int[] m_indicator_screen_origin_y = {-1, -1}; // -1 is special marker
    /**
     * Line counts per indicator pane. The first pane starts with one line and the second with
     * none.
     */
    public static int[] m_num_indicator_lines = {1, 0};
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
    public BubbleView m_streaming_popup = new BubbleView(1);

    /**
     * -1 means no bar is current.
     */
    public int m_current_index = -1;
    public int m_current_y = 0;

    public int m_last_index = 0;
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
    
    public static int m_start_index = -1;
    public static int m_indicator_start_index = -1; // where the bars actually started
    public static int m_end_index = -1;
    /**
     * 1 means each candle shows one bar. With a ratio of 3, three bars are merged into one candle.
     */
    public static int m_compression_ratio = 1; // how many bars are compressed into one

    /**
     * Starting values for a running min/max: max begins at 0.0 and min at 100000000.0, so the
     * first real price or volume in 0..1e8 replaces both.
     */
    public double m_max_price = 0.0;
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
    public float[] m_rsi_oversold_line = {30.0f, 30.0f};
    public float[] m_rsi_overbought_line = {70.0f, 70.0f};
    public float[] m_rsi_oversold_y = {0.0f, 0.0f};
    public float[] m_rsi_overbought_y = {0.0f, 0.0f};

    class ChartPanel extends JPanel {

        ChartPanel() {
            // m_width and m_height are read once, when the panel is built. Changing them later
            // does not resize a panel that already exists.
            setPreferredSize(new Dimension(m_width, m_height));
        }
    }
}
