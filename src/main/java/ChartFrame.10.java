import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ChartFrame extends JFrame {
    private AnnotateView m_price_cursor = new AnnotateView( 10, 2 );
    private AnnotateView m_indicator_cursor = new AnnotateView( 11, 2 );
    JLabel symbol_label = new JLabel("TOT");
    JLabel quote_label = new JLabel("$50.55");
    JLabel change_label = new JLabel("(+1.4 / 5.4%)");
    JLabel company_name_label = new JLabel( "Total S.A." );
    JComboBox duration_combo = new JComboBox( duration_combo_str_array );

    public static int s_font_width = 110;
    public static int s_font_height = 35;
    public static Color dark_scientific_background_color = new Color( 0, 0, 0 );
    public static Color dark_scientific_axis_color = new Color( 51, 51, 255 );
    public static Color dark_scientific_down_candle_color = new Color( 221, 0, 48 );
    public static Color dark_scientific_up_candle_color = new Color( 205, 205, 205 );
    public static Color dark_scientific_down_volume_color = new Color( 144, 18, 128, 119 );
    public static Color dark_scientific_up_volume_color = new Color( 0, 89, 89, 119 );
    public static Color dark_scientific_text_label_color = new Color( 221, 221, 221 );
    public static Color dark_scientific_faint_text_label_color = new Color( 170, 170, 170, 102 );
    public static Color dark_scientific_dark_text_label_color = new Color( 255, 255, 255 );
    public static Color dark_scientific_grid_color = new Color( 119, 119, 119, 102 );
    public static Color dark_scientific_indicator_color1 = new Color( 255, 255, 255 );
    public static Color dark_scientific_indicator_color2 = new Color( 255, 0, 0 );
    public static Color dark_scientific_indicator_color3 = new Color( 0, 102, 255 );
    public static Color dark_scientific_cursor_text_color = new Color( 172, 250, 175 );
    public static Color dark_scientific_overlay1_color = new Color( 0, 0, 255, 221 );
    public static Color dark_scientific_overlay2_color = new Color( 255, 0, 0, 221 );
    public static Color dark_scientific_overlay3_color = new Color( 0, 255, 0, 221 );
    public static Color dark_scientific_vertical_ruler_color = new Color( 245, 236, 111 ); 
    public static Color dark_scientific_line_dark_color = new Color( 255, 255, 255); 
    public static Color dark_scientific_line_gray_color = new Color( 170, 170, 170); 
    public static Color dark_scientific_Tenkan_color = new Color( 0, 0, 238, 170 );
    public static Color dark_scientific_Kijun_color = new Color( 238, 0, 0, 170 );
    public static Color dark_scientific_Chikou_color = new Color( 0, 238, 51, 170 );
    public static Color dark_scientific_SenkouA_color = new Color( 22, 221, 59, 170 );
    public static Color dark_scientific_SenkouB_color = new Color( 230, 11, 196, 170 );   
    public static Color dark_scientific_ichimoku_green_cloud_color = new Color( 6, 189, 43, 100 );
    public static Color dark_scientific_ichimoku_red_cloud_color = new Color( 214, 11, 164, 100 );
    public static Color dark_scientific_line_yellow_color = new Color( 255, 211, 0 );
    public static Color cursor_text_background_color = new Color( 170, 0, 0, 255 );
    public static Color dark_scientific_cursor_text_background_color = new Color( 17, 17, 17, 187 );
    public static Color popup_background_color = new Color( 51, 51, 51, 136 );
    public static Color popup_border_color = new Color( 245, 236, 111, 221 );
    // Defaults restored when switching back to the dark theme
    public static Color dark_scientific_popup_background_color = new Color( 51, 51, 51, 136 );
    public static Color dark_scientific_popup_border_color = new Color( 245, 236, 111, 221 );
    public static Color dark_scientific_popup_text_color = new Color( 245, 252, 143 );
    /**
     * The popup starts with the dark theme's text color until init_colors() runs.
     */
    public static Color popup_text_color = dark_scientific_popup_text_color;
    public static Color paper_white_popup_border_color = new Color( 17, 204, 17, 221 );
    public static Color paper_white_popup_background_color = new Color( 0, 221, 204, 51 );
    public static Color paper_white_cursor_text_background_color = new Color( 204, 204, 204, 187 );
    public static Color paper_white_popup_text_color = new Color( 0, 0, 0, 221 );

    public static Color paper_white_axis_color = new Color( 25, 38, 89 );
    public static Color paper_white_down_candle_color = new Color( 221, 0, 48 );
    public static Color paper_white_up_candle_color = new Color( 0, 0, 0 );
    public static Color paper_white_down_volume_color = new Color( 216, 152, 160, 170 );
    public static Color paper_white_up_volume_color = new Color( 144, 144, 144, 119 );
    public static Color paper_white_text_label_color = new Color( 34, 34, 34 );
    public static Color paper_white_faint_text_label_color = new Color( 85, 85, 85, 136 );
    public static Color paper_white_dark_text_label_color = new Color( 0, 0, 0 );
    public static Color paper_white_grid_color = new Color( 102, 102, 102, 68 );

    public boolean m_loading = false;
    public static int m_width = 1000;
    public static int m_height = 500;
    static boolean m_initialized = false;
    public static ISCharts.StockInfo m_stock_info = null;
    private static Indicator_Engine indicator_engine[] = { null, null };
    public int m_last_index = 0;
    public  QBarData m_last_bar = null;
    public double m_max_price = 0;
    public double m_min_price = 100000000D;

    public JPanel m_chart_panel = new ChartPanel();
    ChartWorker chart_worker = null;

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
}
