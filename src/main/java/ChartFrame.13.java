import java.util.Arrays;
import java.util.Date;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ChartFrame extends JFrame {
	public static int m_width = 1000;
	public static ISCharts.StockInfo m_stock_info = null;

    public static int axis_right_margin = 50;
    private float[][] m_indicator_logical_ticks = {null, null}; // used for indicator chart
    public static int m_screen_extends_width = 1000;
	/**
	 * Negative because screen y grows downward. Adding height * fraction to the bottom origin
	 * moves higher values up the screen.
	 */
	public static int m_screen_extends_height = -400;
	public static int m_screen_origin_y = -1;    // this is the y-coordinate of the bottom of the chart
	private int        m_num_vol_ticks = 7;
	public static double m_logical_origin_y = 0.0;
	public static double m_logical_vol_origin_y = 0.0;
	public static double m_logical_extends_h = 0.0;
	public static double m_logical_log_extends_h = 0.0;
	public static double m_logical_vol_extends_h = 0.0; 
	public static double m_logical_vol_tick_spacing = 0.0;
	public static int[] m_indicator_screen_extends_height = {-400, -400};
	public static int[] m_indicator_screen_origin_y = {-1, -1};
	public static double []m_logical_indicator_origin_y = {0.0, 0.0};
	public static double []m_logical_indicator_extends_h = {0.0, 0.0}; // calculated by init_indicator_ticks
	private double m_logical_indicator_origin_y2 = 0.0;
	private double m_logical_indicator_extends_h2 = 0.0;

	public int m_last_index = 0;
	public static int    m_min_bar_width  = 5;
	public static int    m_max_bar_width  = 30;
	public static int    m_bar_spacing    = 1; // width of each candle is m_bar_width + m_bar_spacing
	public static int    m_max_bar_spacing= 8;
	public static int    m_bar_width      = ChartFrame.m_normal_bar_width;
	public static int    m_start_index    = -1;
	public static int    m_indicator_start_index  = -1;
	public static int    m_end_index      = -1;
	public static int    m_compression_ratio = 1;
	
	public double    m_max_price = 0;
	/**
	 * The large start value lets the first low seen replace it.
	 */
	public double    m_min_price = 100000000;
	public double    m_max_volume = 0; // actual values of max and min volumes
	public double    m_min_volume = 100000000;
	
	public int       m_logical_begin_index = -1;
	public int       m_logical_end_index = -1;

	public float []  m_rsi_oversold_line = {30, 30}; 
	public float []  m_rsi_overbought_line = {70, 70};
	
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
}
