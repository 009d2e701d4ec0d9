import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The visible index window, bar width and logical y range are static, so all frames share them.
 */
public class ChartFrame extends JFrame {
    private JButton show_indicator_button = null;
    private JButton offline_button = null;
    private JButton draw_line_button = null;
    private JButton generate_lines_button = null;
    private JButton candlestick_button = null;
    private JButton broom_button = null;
    private JButton fibo_button = null;
    private JButton annotate_button = null;
    private JButton show_grid_button = null;
    private JButton crosshair_button = null;
    private JButton logscale_button = null;
    
    public JDialog spinner_dlg = null;
    private JLabel spinner_msg_label = null;

    public static Color line_purple_color = new Color(0xAB,0x27,0x4F);//#AB274F
    public static Color line_blue_color = new Color(0,0,255);
    public static Color line_dark_blue_color = new Color(0,33,153);
    public static Color line_red_color = new Color(221,0,48);//dd0030
    public static Color line_green_color = new Color(3,192,60);//03C03C
    public static Color line_orange_color = new Color(0xE9,105,0x2c);//e9692c
    public static Color line_pink_color = new Color(255,0x33,0x5e);//ff335e
    public static Color pivot_color = new Color(0xff,0,0);//ff0000
    public static Color fibo_color = new Color(0,0,255,119);

    public static Color line_dark_color = ChartFrame.dark_scientific_line_dark_color;
    public static Color line_light_color = ChartFrame.dark_scientific_line_gray_color;

    public static Color line_yellow_color = ChartFrame.dark_scientific_line_yellow_color;

	static boolean m_initialized = false;
	static boolean m_chart_work_done = false;
	    
    public static double m_logical_origin_y = 0.0;
    public static double m_logical_extends_h = 0.0;
    
	public int m_last_index = 0;

    public static int m_bar_width = ChartFrame.m_normal_bar_width;   
    
	public ArrayList<QLineData> m_trendlines = new ArrayList<QLineData>();

    // used to parametrize how many bars we show for every set going from 1 to 3 to 6 to 1 year to max
	public static int m_start_index = -1;
	public static int m_end_index = -1;
    // used to parametrize when we compress how to map a range into a pixel
    public static int m_compression_ratio = 1;	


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
        // The dialog is built once. Later calls only replace the message, so the title and the
        // cancel command's tab code stay as they were on the first call.
        if( spinner_dlg == null )
        {
            // The dialog is modal, so setVisible(true) below blocks the caller until the dialog is
            // hidden.
            spinner_dlg = new JDialog( this, dialog_title, true );
            JButton cancel_button = new JButton( "Cancel" );
    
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
    
            cancel_button.setActionCommand( "cancel_button_" + tab_code );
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
                show_spinner_dialog( dialog_title, text_message, tab_code );
            }
            else
            {   
                spinner_dlg.setTitle( dialog_title );
                spinner_msg_label.setText( text_message );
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

    StreamingWorker streaming_worker = null;
    public void stop_streaming( )
    {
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
}
