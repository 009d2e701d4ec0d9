import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Chart window with three rows: a header of symbol labels and buttons, a toolbar, and the chart
 * panel. Mouse handlers check ISCharts flags to choose between panning, drawing trendlines,
 * drawing Fibonacci levels, placing text annotations and dragging playground cursors. Most state
 * is static, so it is shared by every instance.
 */
public class ChartFrame extends JFrame {
    //side cursors used in indicator playground mode
    private AnnotateView m_price_cursor = new AnnotateView(10, 2);
    /**
     * Both cursors are created here. The playground drag code reads and writes their m_low_price
     * and m_high_price without a null check.
     */
    private AnnotateView m_indicator_cursor = new AnnotateView(11, 2);
    //0: none, 1: price cursor dragged, 2: indicator cursor dragged
    private int m_cursor_dragged = 0;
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
    private JPopupMenu m_popup_menu = new JPopupMenu();
    private JMenuItem removeMenuItem = new JMenuItem("Remove");
    private JMenuItem TDSTMenuItem = new JMenuItem("TR S/R Lines");
    private JMenuItem buyMenuItem = new JMenuItem("Buy");
    private JMenuItem sellMenuItem = new JMenuItem("Sell");
    JLabel symbol_label = new JLabel("TOT");
    JLabel quote_label = new JLabel("$50.55");
    JLabel change_label = new JLabel("(+1.4 / 5.4%)");
    JLabel company_name_label = new JLabel("Total S.A.");
    JComboBox duration_combo = new JComboBox<>(duration_combo_str_array);
    public static Color paper_white_down_candle_color = new Color(221, 0, 48);
    public static Color green_up_candle_color = new Color(6, 150, 2, 255);
    public static Color background_color = ChartFrame.dark_scientific_background_color;
    public static Font fibo_text_font = new Font("SansSerif", 0, 18);
    public static int m_width = 1000;
    static boolean m_initialized = false;
    public static int m_drag_start_x = -1;
    public static int m_drag_start_y = -1;
    /**
     * Copies of m_start_index and m_end_index taken in mousePressed, so the visible range at press
     * time stays available while a drag is under way.
     */
    public static int m_start_index_0 = -1;
    public static int m_end_index_0 = -1;
    /**
     * Slot 0 feeds the playground cursors. It must be non-null before a cursor drag, because
     * mouseDragged calls it without a check.
     */
    private static Indicator_Engine[] indicator_engine = {null, null};
    protected static int m_drawing_curr_x = 0;
    protected static int m_drawing_curr_y = 0;
    protected static int m_annotate_x = 0;
    protected static int m_annotate_y = 0;
    public static int axis_right_margin = 50;
    /**
     * Negative, so the top of the plot is origin plus extends. For example, origin 600 and extends
     * -400 give a top at 200, which is above the bottom at 600 in screen pixels.
     */
    public static int m_screen_extends_height = -400;
    public static int m_screen_origin_y = -1;
    public static int m_fibo_offset_y = 0;
    /**
     * Per indicator pane, the logical bottom value and height. The pane top is origin + extends_h,
     * which the playground clamps against.
     */
    public static double[] m_logical_indicator_origin_y = {0.0, 0.0};
    public static double[] m_logical_indicator_extends_h = {0.0, 0.0};
    public int m_current_index = -1;
    public static int m_bar_width = ChartFrame.m_normal_bar_width;
    public ArrayList<QLineData> m_trendlines = new ArrayList<>();
    public static int m_start_index = -1;
    public static int m_end_index = -1;
    public static int m_compression_ratio = 1;
    public double m_max_price = 0.0;
    public double m_min_price = 1E08;

    public JPanel m_chart_panel = new ChartPanel();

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


}
