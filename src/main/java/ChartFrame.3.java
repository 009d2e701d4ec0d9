import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Swing frame for one chart. Most layout and color state is static, so every instance shares one
 * axis geometry, palette and drag state. Per-chart data (candles, labels, popups) is held per
 * instance.
 */
public class ChartFrame extends JFrame {
    private AnnotateView m_price_cursor = new AnnotateView(10, 2);
    private AnnotateView m_indicator_cursor = new AnnotateView(11, 2);

    public static Color bollinger_color = new Color(245, 155, 5);
    public static Color warning_text_label_color = new Color(0xE9692C);
    public static Color fibo_color = new Color(0, 0, 255, 0x77);

    public static Color axis_color = dark_scientific_axis_color;
    public static Color up_candle_color = dark_scientific_up_candle_color;
    public static Color text_label_color = dark_scientific_text_label_color;

    public static Color dark_text_label_color = dark_scientific_dark_text_label_color;

    public static Color grid_color = dark_scientific_grid_color;

    public static Color[] overlay_colors = {
            dark_scientific_overlay1_color,
            dark_scientific_overlay2_color,
            dark_scientific_overlay3_color
    };

    public static Color vertical_ruler_color = dark_scientific_vertical_ruler_color;
    public static Color rubberband_color = dark_scientific_line_dark_color;

    public static Color Tenkan_color = dark_scientific_Tenkan_color;
    public static Color Kijun_color = dark_scientific_Kijun_color;
    public static Color Chikou_color = dark_scientific_Chikou_color;
    public static Color SenkouA_color = dark_scientific_SenkouA_color;
    public static Color SenkouB_color = dark_scientific_SenkouB_color;

    public static Font axis_label_font = new Font("SansSerif", Font.PLAIN, 14);
    public static Font indicator_label_font = new Font("SansSerif", Font.PLAIN, 14);
    public static Font warning_label_font = new Font("SansSerif", Font.PLAIN, 16);
    public static Font fibo_text_font = new Font("SansSerif", Font.PLAIN, 18);

    public static int m_width = 1000;

    static boolean m_initialized = false;
    static boolean m_paint_to_file = false;

    static String m_logo_str = "Property of Chartmaker.example \u00A9";
    public static int m_logo_str_width = 0;

    /**
     * Drag start coordinates. A value of -1 means no drag is in progress. The paint code treats
     * any value <= 0 as inactive.
     */
    public static int m_drag_start_x = -1;
    public static int m_drag_start_y = -1;

    protected static int m_drawing_curr_x = 0;
    protected static int m_drawing_curr_y = 0;

    public float[] m_demark_setup_top = {0, 0};
    public float[] m_demark_countdown_top = {0, 0};

    public static int axis_right_margin = 50;
    private float[][] m_indicator_logical_ticks = {null, null};

    /**
     * The extent is negative because panels grow upward from their origin y toward smaller screen
     * y. An origin of -1 means layout has not run yet.
     */
    public static int m_screen_extends_height = -400;
    public static int m_screen_origin_x = 5;
    public static int m_screen_origin_y = -1;

    public static int m_chartlabel_offset_y = 0;

    private int m_num_ticks = 7;
    private int m_num_vol_ticks = 7;

    public static double m_logical_shadow_origin_y = 0;
    public static double m_logical_origin_y = 0;
    public static double m_logical_vol_origin_y = 0;

    public static double m_logical_tick_spacing = 0;
    public static double m_logical_vol_tick_spacing = 0;

    /**
     * One slot per indicator panel (0 and 1), using the same upward-negative extent convention as
     * the price chart.
     */
    public static int[] m_indicator_screen_extends_height = {-400, -400};
    public static int[] m_indicator_screen_origin_y = {-1, -1};

    public String[] m_overlay_labels = {
            "", "", "", "", ""
    };

    public String[] m_indicator_label = {"", ""};
    public String[] m_indicator_warning_label = {"", ""};
    public String m_chart_warning_label = "";

    public String m_chart_label = "";

    public String m_debug_label = "";

    public BubbleView m_popup = new BubbleView(0);
    public BubbleView m_streaming_popup = new BubbleView(1);

    /**
     * A value of -1 means no bar is under the cursor, so the ruler, popups and horizontal line are
     * all skipped.
     */
    public int m_current_index = -1;
    public int m_current_y = 0;
    public int m_last_index = 0;

    public static int m_bar_width = m_normal_bar_width;

    public ArrayList<CandleView> m_candles = new ArrayList<CandleView>();
    public ArrayList<TimeLabel> m_time_labels = new ArrayList<TimeLabel>();
    public ArrayList<QLineData> m_trendlines = new ArrayList<>();

    public static int m_start_index = -1;

    StreamingWorker streaming_worker = null;

    /**
     * Paints layers in a fixed order, each over the previous: price grid and axes, time labels,
     * candles, annotations, volume scale, indicator panels, trendlines, text labels, ruler and
     * popups, drag overlay, cursors.
     */
    class ChartPanel extends JPanel {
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


}
