import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ChartFrame extends JFrame 
{
    /**
     * These colours and strokes are static, so a change applies to every chart frame.
     */
    public static Color bollinger_color = new Color( 245, 155, 5);
    /**
     * A miter limit of 0 is accepted only because the join is bevel. BasicStroke rejects a limit
     * below 1 with JOIN_MITER. The dash array gives 5 pixels on and 5 off.
     */
    public static Stroke bollinger_dashed_pattern = new BasicStroke(1, BasicStroke.CAP_BUTT, 
            BasicStroke.JOIN_BEVEL, 
            0, 
            new float[]{5,5}, 
            0);
    /**
     * A null dash array makes this a solid line.
     */
    public static Stroke default_stroke = new BasicStroke(1, BasicStroke.CAP_BUTT, 
            BasicStroke.JOIN_BEVEL, 
            0, 
            null, 
            0);
    public static Color green_up_candle_color = new Color(6, 150, 2, 255); 
    public static Color demark_buy_end_color = new Color(0,255, 0);
    public static Color demark_buy_complete_color = new Color(0,255,191);
    public static Color demark_sell_complete_color = new Color(255,0,128);
    public static Color grid_color2 = new Color(255,131,223);
    
    /**
     * An alpha of 0x77 (119 of 255) makes the volume line roughly half transparent.
     */
    public static Color volume_MA_line_color = new Color(0x00,0x00, 0x77, 0x77);
    
    public static Color down_candle_color = ChartFrame.dark_scientific_down_candle_color;    
    
    public static Color[] indicator_colors = {ChartFrame.dark_scientific_indicator_color1, 
            ChartFrame.dark_scientific_indicator_color2, ChartFrame.dark_scientific_indicator_color3};

    public static Color overlay_colors[] = {ChartFrame.dark_scientific_overlay1_color, 
            ChartFrame.dark_scientific_overlay2_color, ChartFrame.dark_scientific_overlay3_color};

    public static Color SenkouA_color = ChartFrame.dark_scientific_SenkouA_color;
    public static Color SenkouB_color = ChartFrame.dark_scientific_SenkouB_color;
    public static Color ichimoku_red_cloud_color = ChartFrame.dark_scientific_ichimoku_red_cloud_color;
    public static Color ichimoku_green_cloud_color = ChartFrame.dark_scientific_ichimoku_green_cloud_color;
    
    public static int m_width = 1000;
    /**
     * There is one slot per indicator frame, indexed by indicator_frame_index. Like the
     * two-element DeMark and RSI arrays, this means the frame index must be 0 or 1.
     */
    private static Indicator_Engine[] indicator_engine = {null, null};
    
    public float[]    m_demark_setup_top = {0.0f, 0.0f};
    public float[]    m_demark_setup_bottom = {0.0f, 0.0f};
    public float[]    m_demark_countdown_top = {0.0f, 0.0f};
    public float[]    m_demark_countdown_bottom = {0.0f, 0.0f};
       
    public static int axis_right_margin = 50;    
    public static int m_screen_origin_x = 5;
    /**
     * This is the line count per frame. It must stay at 3 or less, because the value, path-colour
     * and y arrays used when drawing hold three entries.
     */
    public static int[] m_num_indicator_lines = {1, 0};
    public static int m_bar_width = ChartFrame.m_normal_bar_width;

    public ArrayList<Point2D> m_temp_points = new ArrayList<Point2D>();
    public ArrayList<GeneralPath> green_cloud_list = new ArrayList<GeneralPath>();
    public ArrayList<GeneralPath> red_cloud_list = new ArrayList<GeneralPath>();      
    public ArrayList<GeneralPath> rsi_red_cloud_list = new ArrayList<GeneralPath>();
    public ArrayList<GeneralPath> rsi_green_cloud_list = new ArrayList<GeneralPath>();
    
    public static int m_start_index = -1;
    public static int m_indicator_start_index = -1;    
    public static int m_end_index = -1;
    public static int m_compression_ratio = 1;    
    
    /**
     * With these starting values, no overlay or band value can pass the range checks. Nothing is
     * both at least 1e8 and at most 0.
     */
    public double m_max_price = 0;
    public double m_min_price = 100000000.0;    
    public int m_logical_begin_index = -1;
    public int m_logical_end_index = -1;
    
    public float[] m_rsi_oversold_line = {30.0f, 30.0f};
    public float[] m_rsi_overbought_line = {70.0f, 70.0f};
    public float[] m_rsi_oversold_y = {0.0f, 0.0f};
    public float[] m_rsi_overbought_y = {0.0f, 0.0f};
    
   class ChartPanel extends JPanel
   {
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
    }
}
