class Candlestick_Engine {

	// Used for honing in on specific candlestick patterns
	public static QBarData[] s_candlestick_list = null;

	// Used for determining technical indicators
	public static class IndicatorData {
		public void IndicatorData() {}
		public		double		m_ATR = 0.0;	// ATR
	}
	public static IndicatorData [] s_indicator_list = null;

	private int m_curr_index = -1;

	// *********************************************************************************************
	public static	int		m_ATR_period = 14;
	public static	int     m_prior_trend_length = 5; //minimal trend length before any signal is valid
	public static	int		s_hammer_ratio       = 8;

	Candlestick_Engine(int prior_trend_len) {
		reset();
		// m_prior_trend_length is static, so this value applies to every engine instance. The
		// reset above also clears the lists shared by all instances.
		m_prior_trend_length = prior_trend_len;
	}

	public void reset()
	{
		// Both lists are shared static state. After a reset, s_candlestick_list must be set again
		// and calculate_indicators run before any pattern check.
		s_candlestick_list = null;
		s_indicator_list   = null;
	}
	
	public static void calculate_indicators() {
		int i;
		QBarData	bar_data;
		QBarData	prev_bar_data;
		double		dH_Hp;
		double		dLp_L;
		double		dTR;
		// Smoothing weights for the ATR once enough bars exist. With a period of 14, alpha is 1/14
		// and beta is 13/14, so they sum to 1 and each new true range moves the average a
		// fourteenth of the way from the old value.
		double		alpha = 1.0 / m_ATR_period;
		double		beta = (double)(m_ATR_period-1) / (double)m_ATR_period;

		// Rebuilt from scratch on every call, with one entry per bar. This must run after
		// s_candlestick_list is set and before any pattern check, since the checks read the ATR at
		// the same index as the bar.
		s_indicator_list = new IndicatorData[s_candlestick_list.length];
		double[] tr = new double[s_candlestick_list.length];

		for (i = 0; i < s_candlestick_list.length; i++) {

			bar_data = s_candlestick_list[i];
			// A null bar leaves a null indicator entry at the same index.
			if (bar_data == null) continue;

			if (i == 0 || s_candlestick_list[i-1] == null) {
				s_indicator_list[i] = new IndicatorData();
				// The first bar, or one after a null bar, has no prior close, so its ATR is just
				// its own high minus low.
				s_indicator_list[i].m_ATR = bar_data.get_high() - bar_data.get_low();
				tr[i] = s_indicator_list[i].m_ATR;

			} else {

				prev_bar_data = s_candlestick_list[i-1];
				dH_Hp = bar_data.get_high() - prev_bar_data.get_high();
				dLp_L = prev_bar_data.get_low() - bar_data.get_low();
				// True range is the largest of the bar's own range and the distances from the
				// previous close to this high and to this low, so a gap between bars counts toward
				// it. Example: previous close 10, high 13 and low 11 give max(2, 3, 1) = 3.
				dTR = Math.max(bar_data.get_high() - bar_data.get_low(), Math.abs(bar_data.get_high() - prev_bar_data.get_close()));
				dTR = Math.max(dTR, Math.abs(bar_data.get_low() - prev_bar_data.get_close()));
				tr[i] = dTR;

				double atr;
				if (i >= m_ATR_period)
				{
					// Example: previous ATR 2.8 and true range 4.2 give 4.2/14 + 2.8*13/14 = 0.3 +
					// 2.6 = 2.9.
					atr = alpha * dTR + beta * s_indicator_list[i-1].m_ATR;
				} else {
					// not enough bars yet: plain average of the true ranges so far
					double total = dTR;
					int count = 1;
					for (int j=0; j<i; j++)
					{
						if (s_indicator_list[j] != null) {
							total += tr[j];
							count++;
						}
					}
					atr = total / count;
				}

				s_indicator_list[i] = new IndicatorData();
				s_indicator_list[i].m_ATR = atr;
			}
		}
	}

	// *********************************************************************************************
	// Purpose:		Number of bars a pattern spans
	// Arguments:	pattern  -  pattern id as used by match_pattern
	// Return Code: the number of bars of the pattern
	// *********************************************************************************************
	public static int getPatternSize(int pattern) {
		// Ids must stay in step with the cases in match_pattern; an unknown id reports two bars.
		final int ret;
		switch (pattern) {
			//1
			case 0:		// doji
			case 1:		// dragonfly doji
			case 2:		// dragonfly doji, long upper shadow
			case 3:		// rising marubozu
			case 4:		// falling marubozu
			case 6:		// bullish hammer
			case 16:	// bullish belt hold
			case 21:	// bearish hanging man
			case 23:	// bearish belt hold
				ret = 1;
				break;
			//2
			case 5:		// bullish engulfing
			case 7:		// inverted hammer
			case 8:		// bullish harami
			case 9:		// bullish doji star
			case 12:	// above the stomach
			case 13:	// bullish kicker
			case 14:	// bullish meeting line
			case 15:	// bullish piercing line
			case 17:	// last engulfing top
			case 20:	// bullish harami, inside bars
			case 22:	// bearish engulfing
			case 24:	// bearish harami
			case 25:	// shooting star
			case 26:	// dark cloud cover
			case 27:	// bearish doji star
			case 28:	// bearish kicker
			case 29:	// bearish meeting line
				ret = 2;
				break;
			//3
			case 10:	// morning star
			case 11:	// three outside up
			case 18:	// three white soldiers
			case 19:	// morning star, piercing
			case 30:	// evening star
			case 31:	// evening star, piercing
				ret = 3;
				break;
			default:
				ret = 2;
		}
		return ret;
	}
	
	// *********************************************************************************************
	// Purpose:		See if a signature has appeared
	// Notes:		None yet
	// Arguments:	pattern  -  pattern id to check for
	//				index    -  bar index to check at
	// Return Code: true if the pattern has appeared, false otherwise
	// *********************************************************************************************
	public boolean match_pattern(int pattern, int index) {

		// The pattern methods without an index argument read this field, so their results refer to
		// the bar index last stored here by match_pattern.
		m_curr_index = index;
		
		// The index must be within s_candlestick_list; ids outside 0 to 31 return false.
		QBarData			curr_bar = s_candlestick_list[index];
		
		switch (pattern)
		{
		case 0:
				return (is_doji(index, 13));
		case 1:
				return (is_dragonfly_doji(curr_bar, false));
		case 2:
				return (is_dragonfly_doji(curr_bar, true));
		case 3:
				return (is_marubozu(index, 2, 15, false));
		case 4:
				return (is_marubozu(index, 2, 15, true));
		case 5:
				return (is_bullish_engulfing(index));
		case 6:
				return (is_bullish_hammer());
		case 7:
				return (is_inverted_hammer());
		case 8:
				return (is_bullish_harami(false));
		case 9:
				return (is_bullish_doji_star());
		case 10:
				return (is_morning_star(false));
		case 11:
				return (three_outside_up());
		case 12:
				return (above_the_stomach());
		case 13:
				return (bullish_kicker());
		case 14:
				return (bullish_meeting_line());
		case 15:
				return (bullish_piercing_line());
		case 16:
				return (bullish_belt_hold());
		case 17:
				return (last_engulfing_top(index));
		case 18:
				return (three_white_soldier());
		case 19:
				return (is_morning_star(true));
		case 20:
				return (is_bullish_harami(true));
		case 21:
				return (is_bearish_hanging_man());
		case 22:
				return (is_bearish_engulfing(index));
		case 23:
				return (bearish_belt_hold());
		case 24:
				return (is_bearish_harami());
		case 25:
				return (shooting_star());
		case 26:
				return (dark_cloud_cover());
		case 27:
				return (bearish_doji_star());
		case 28:
				return (bearish_kicker());
		case 29:
				return (bearish_meeting_line());
		case 30:
				return (is_evening_star(false));
		case 31:
				return (is_evening_star(true));
		default:
				break;
		}
		
		return (false);
	}

	// *********************************************************************************************
	// Purpose:		Occur when both engulfing and harami signals appear at the same time
	// Notes:		None yet
	// Arguments:	None
	// Return Code: true if the pattern has appeared, false otherwise
	// *********************************************************************************************
	public boolean three_outside_up() {
		boolean result = false;

		// Needs one more bar than the engulfing check, because that check runs at the previous
		// index and applies its own guard of trend length plus 2.
		if ( (m_curr_index >= m_prior_trend_length + 3) && (s_candlestick_list.length >= m_prior_trend_length + 3) ) {
	
			// Engulfing must end at the previous bar, and the current bar must then close higher
			// still.
			result = is_bullish_engulfing(m_curr_index-1);
	
			if (result) {
				QBarData		curr_bar_data = s_candlestick_list[m_curr_index];
				QBarData		prev_bar_data = s_candlestick_list[m_curr_index-1];
				result = (curr_bar_data.get_close() > prev_bar_data.get_close());
			}
		}
		return (result);
	}
	
	// *********************************************************************************************
	// Purpose:		Calculate if there is occurring an Ascending first day pattern
	// Notes:		None yet
	// Arguments:	index  -  starting bar index to calculate from
	// Return Code: true if there is a ascending pattern
	// *********************************************************************************************
	public boolean is_bullish_engulfing(int index)
	{
		boolean result = false;
		QBarData		curr_bar_data;
		QBarData		prev_bar_data;
		double			slope;
		int				start_index;
		int				end_index;

		// Keeps start_index non-negative. With trend length 5, index 7 is the first accepted, and
		// its trend window starts at bar 0.
		if ( (index >= m_prior_trend_length + 2) && (s_candlestick_list.length >= m_prior_trend_length + 2) ) {

			curr_bar_data = s_candlestick_list[index];
			prev_bar_data = s_candlestick_list[index-1];

			start_index		= index - 2 - m_prior_trend_length;
			end_index		= index - 1;
			// The trend window ends at the previous bar and spans trend length plus 2 bars.
			slope			= get_slope(start_index, end_index);

			if ( (slope < 0.0) && (prev_bar_data.get_close() < prev_bar_data.get_open()) ) {
				if (curr_bar_data.get_close() > curr_bar_data.get_open()) {
					// The current rising body must extend past both ends of the previous falling
					// body.
					if ( (curr_bar_data.get_close() > prev_bar_data.get_open()) && (curr_bar_data.get_open() < prev_bar_data.get_close()) )
						result = true;
				}
			}
		}
		return (result);
	}

	// *********************************************************************************************
	// Purpose:		Calculate if there is occurring a Descending first day pattern
	// Notes:		None yet
	// Arguments:	index  -  starting bar index to calculate from
	// Return Code: true if there is a descending first day pattern
	// *********************************************************************************************
	public boolean is_bearish_engulfing(int index)
	{
		boolean result = false;
		QBarData curr_bar_data;
		QBarData prev_bar_data;
		double   slope;
		int      start_index;
		int      end_index;

		if ( (index >= m_prior_trend_length + 2) && (s_candlestick_list.length >= m_prior_trend_length + 2) ) {

			curr_bar_data = s_candlestick_list[index];
			prev_bar_data = s_candlestick_list[index-1];

			start_index = index - 2 - m_prior_trend_length;
			end_index = index - 1;
			slope = get_slope(start_index, end_index);

			if ( (slope > 0.0) && (prev_bar_data.get_close() > prev_bar_data.get_open()) ) {
				if (curr_bar_data.get_close() < curr_bar_data.get_open()) {
					if ( (curr_bar_data.get_close() < prev_bar_data.get_open()) && (curr_bar_data.get_open() > prev_bar_data.get_close()) )
							result = true;
				}
			}
		}

		return (result);
	}	

	// *********************************************************************************************
	// Purpose:		Calculate if a last engulfing top pattern exists
	// Notes:		A rising bar engulfs a falling bar after an uptrend
	// Arguments:   index  -  bar index to calculate from
	// Return Code: true if there is a last engulfing top pattern
	// *********************************************************************************************
	public boolean last_engulfing_top(int index)
	{
		boolean result = false;
		QBarData curr_bar_data;
		QBarData prev_bar_data;
		double   slope;
		int      start_index;
		int      end_index;

		if ( (index >= m_prior_trend_length + 2) && (s_candlestick_list.length >= m_prior_trend_length + 2) ) {

			curr_bar_data = s_candlestick_list[index];
			prev_bar_data = s_candlestick_list[index-1];

			start_index = index - 2 - m_prior_trend_length;
			end_index = index - 1;
			slope = get_slope(start_index, end_index);

			// Same bar shape as the bullish engulfing (a falling bar, then a rising bar covering
			// its body), but it must follow a rising trend.
			if ( (slope > 0.0) && (prev_bar_data.get_close() < prev_bar_data.get_open()) ) {
				if (curr_bar_data.get_close() > curr_bar_data.get_open()) {
					if ( (curr_bar_data.get_close() > prev_bar_data.get_open()) && (curr_bar_data.get_open() < prev_bar_data.get_close()) )
							result = true;
				}
			}
		}

		return (result);
	}

	// *********************************************************************************************
	// Purpose:		Calculate if an ascending above the stomach exists in this bar data
	// Notes:		Reversal Line Occurs in a downtrend
	//				Second candlestick is bearish and marubozu
	//				Third candlestick is bullish and marubozu
	//				Third candlestick open is above the midway point of the second candlestick
	// Arguments:	None
	// Return Code: true if there is a ascending pattern
	// *********************************************************************************************
	public boolean above_the_stomach()
	{
		boolean result = false;
		QBarData		curr_bar_data;
		QBarData		prev_bar_data;
		double			slope;
		double			midway_point;
		int				start_index;
		int				end_index;
		int				min_index;

		if ( (m_curr_index >= m_prior_trend_length + 2) && (s_candlestick_list.length >= m_prior_trend_length + 2) ) {

			curr_bar_data = s_candlestick_list[m_curr_index];
			prev_bar_data = s_candlestick_list[m_curr_index-1];

			start_index		= m_curr_index - 2 - m_prior_trend_length;
			end_index		= m_curr_index - 1;
			slope			= get_slope(start_index, end_index);
			min_index		= get_min_index(start_index, end_index);

			// The previous bar must hold the earliest lowest low of the window, closing out the
			// downtrend.
			if ( (slope < 0.0) && (min_index == (m_curr_index-1)) ) {
				if ( (is_marubozu(m_curr_index-1, 2, 3, true)) && (is_marubozu(m_curr_index, 2, 3, false)) ){
					// Example: previous open 20 and close 16 put the midpoint at 18, so the
					// current open must be above 18.
					midway_point = (prev_bar_data.get_open() + prev_bar_data.get_close()) / 2.0;
					result = (curr_bar_data.get_open() > midway_point);
				}
			}
		}
		return (result);
	}

	// *********************************************************************************************
	// Purpose:		Calculate if a Bullish Belt Hold pattern exists
	// Notes:		None yet
	// Arguments:	None
	// Return Code: true if there is a bullish belt hold
	// *********************************************************************************************
	public boolean bullish_belt_hold() {
		boolean result = false;
		QBarData		curr_bar_data;
		QBarData		prev_bar_data;
		double			open;
		double			close;
		double			upper_shadow;
		double			lower_shadow;
		double			body;
		double			slope;
		int				start_index;
		int				end_index;
		int				min_index;
		final int MAX_RANGE        = 3;
		final int MAX_BODY_RATIO   = 10;
		final int MAX_SHADOW_RATIO = 2;

		if ( (m_curr_index >= m_prior_trend_length + 1) && (s_candlestick_list.length >= m_prior_trend_length + 1) ) {

			curr_bar_data = s_candlestick_list[m_curr_index];
			prev_bar_data = s_candlestick_list[m_curr_index-1];

			start_index		= m_curr_index - 1 - m_prior_trend_length;
			end_index		= m_curr_index - 1;
			slope			= get_slope(start_index, end_index);
			// The minimum search includes the current bar, which must hold the lowest low of the
			// whole window.
			min_index		= get_min_index(start_index, m_curr_index);

			if ( (slope < 0.0) && (min_index == m_curr_index) ) {
				if ( (curr_bar_data.get_close() > curr_bar_data.get_open()) && (curr_bar_data.get_open() < prev_bar_data.get_low()) ) {
	
					body = Math.abs(curr_bar_data.get_open() - curr_bar_data.get_close());
					// The body must exceed ATR / 3; a zero body leaves result false.
					if (body > 0.0)
						result = ( (s_indicator_list[m_curr_index].m_ATR / body) < MAX_RANGE );
	
					if (result) {
						open  = curr_bar_data.get_open();
						close = curr_bar_data.get_close();
						// Always swapped here because the bar is rising, so close then holds the
						// lower end of the body and open the upper end.
						if (close > open) {
							close = curr_bar_data.get_open();
							open  = curr_bar_data.get_close();
						}
						lower_shadow = close - curr_bar_data.get_low();
						upper_shadow = curr_bar_data.get_high() - open;
						// A zero shadow gives an infinite ratio and passes. Example: body 2.0
						// needs an upper shadow under 1.0 and a lower shadow under 0.2.
						result = ((body/upper_shadow) > MAX_SHADOW_RATIO) && ((body/lower_shadow) > MAX_BODY_RATIO);
					}
				}
			}
		}

		return (result);
	}

	// *********************************************************************************************
	// Purpose:		Calculate if a Descending Bearish Belt Hold pattern exists
	// Notes:		None yet
	// Arguments:	None
	// Return Code: true if there is a bearish belt hold
	// *********************************************************************************************
	public boolean bearish_belt_hold() {
		boolean result = false;
		QBarData		curr_bar_data;
		QBarData		prev_bar_data;
		double			open;
		double			close;
		double			upper_shadow;
		double			lower_shadow;
		double			body;
		double			slope;
		int				start_index;
		int				end_index;
		int				max_index;
		final int MAX_RANGE        = 3;
		final int MAX_BODY_RATIO   = 10;
		final int MAX_SHADOW_RATIO = 2;

		if ( (m_curr_index >= m_prior_trend_length + 1) && (s_candlestick_list.length >= m_prior_trend_length + 1) ) {

			curr_bar_data = s_candlestick_list[m_curr_index];
			prev_bar_data = s_candlestick_list[m_curr_index-1];

			start_index		= m_curr_index - 1 - m_prior_trend_length;
			end_index		= m_curr_index - 1;
			slope			= get_slope(start_index, end_index);
			max_index		= get_max_index(start_index, m_curr_index);

			if ( (slope > 0.0) && (max_index == m_curr_index) ) {
				if ( (curr_bar_data.get_close() < curr_bar_data.get_open()) && (curr_bar_data.get_open() > prev_bar_data.get_high()) ) {
	
					body = Math.abs(curr_bar_data.get_open() - curr_bar_data.get_close());
					if (body > 0.0)
						result = ((s_indicator_list[m_curr_index].m_ATR / body) < MAX_RANGE);
	
					if (result) {
						open  = curr_bar_data.get_open();
						close = curr_bar_data.get_close();
						if (close > open) {
							close = curr_bar_data.get_open();
							open  = curr_bar_data.get_close();
						}
						lower_shadow = close - curr_bar_data.get_low();
						upper_shadow = curr_bar_data.get_high() - open;
						// The ratios mirror the bullish case: upper shadow under body / 10 and
						// lower shadow under body / 2.
						result = ((body/upper_shadow) > MAX_BODY_RATIO) && ((body/lower_shadow) > MAX_SHADOW_RATIO);
					}
				}
			}
		}

		return (result);
	}

	// *********************************************************************************************
	// Purpose:		Calculate if an bullish kicker pattern exists
	// Notes:		None yet
	// Arguments:	None
	// Return Code: true if there is a bullish kicker pattern
	// *********************************************************************************************
	public boolean bullish_kicker() {
		QBarData cur_bar_data;
		QBarData prev_bar_data;
		boolean  result = false;
		double   slope;
		int      start_index;
		int      end_index;
		int      min_index;

		if ( (this.m_curr_index >= m_prior_trend_length + 2) && (s_candlestick_list.length >= m_prior_trend_length + 2) ) {

			cur_bar_data  = s_candlestick_list[m_curr_index];
			prev_bar_data = s_candlestick_list[m_curr_index-1];

			start_index = m_curr_index - 2 - m_prior_trend_length;
			end_index   = m_curr_index - 1;
			slope       = get_slope(start_index, end_index);
			min_index   = get_min_index(start_index, end_index);
			if ( (slope < 0.0) && (min_index == (m_curr_index-1)) ) {
				if ( (is_marubozu(m_curr_index-1, 4, 7, true)) && (is_marubozu(m_curr_index, 4, 7, false)) ) {
					if (cur_bar_data.get_open() > prev_bar_data.get_high())
							result = true;
				}
			}
		}
		return (result);
	}

	// *********************************************************************************************
	// Purpose:		Calculate if a descending kicker pattern exists.
	// Notes:		None Yet
	// Arguments:	None
	// Return Code: true if there is a descending kicker pattern
	// *********************************************************************************************
	public boolean bearish_kicker() {
		boolean result = false;
		QBarData curr_bar_data;
		QBarData prev_bar_data;
		double   slope;
		int      start_index;
		int      end_index;
		int      max_index;

		if ( (m_curr_index >= m_prior_trend_length + 2) && (s_candlestick_list.length >= m_prior_trend_length + 2) ) {

			curr_bar_data = s_candlestick_list[m_curr_index];
			prev_bar_data = s_candlestick_list[m_curr_index-1];

			start_index = m_curr_index - 2 - m_prior_trend_length;
			end_index   = m_curr_index - 1;
			slope       = get_slope(start_index, end_index);
			max_index   = get_max_index(start_index, end_index);

			if ( (slope > 0.0) && (max_index == (m_curr_index-1)) ) {
				if ( (is_marubozu(m_curr_index-1, 4, 7, false)) && (is_marubozu(m_curr_index, 4, 7, true)) ) {
					if (curr_bar_data.get_open() < prev_bar_data.get_low()) result = true;
				}
			}
		}
		return (result);
	}

	// *********************************************************************************************
	// Purpose:		Calculate if an ascending meeting line exists in this bar data
	// Notes:		Second candlestick is bearish and marubozu
	//				Third candlestick is bullish and marubozu
	//				The close prices of both candlesticks differ by less than a tenth of the ATR
	// Arguments:	None
	// Return Code: true if there is an ascending meeting line - false otherwise
	// *********************************************************************************************
	public boolean bullish_meeting_line() {
		QBarData		curr_bar_data;
		QBarData		prev_bar_data;
		boolean			result = false;
		double			slope;
		int				start_index;
		int				end_index;
		int				min_index;

		if ( (m_curr_index >= m_prior_trend_length + 2) && (s_candlestick_list.length >= m_prior_trend_length + 2) ) {

			curr_bar_data = s_candlestick_list[m_curr_index];
			prev_bar_data = s_candlestick_list[m_curr_index-1];

			start_index		= m_curr_index - 2 - m_prior_trend_length;
			end_index		= m_curr_index;
			slope			= get_slope(start_index, end_index);
			min_index		= get_min_index(start_index, end_index);

			// Both the trend window and the minimum search include the current bar, which must
			// hold the lowest low.
			if ( (slope < 0.0) && (min_index == m_curr_index) ) {
	
				if ( (is_marubozu(m_curr_index-1, 3, 4, true)) && (is_marubozu(m_curr_index, 3, 4, false)) ) {

					// Example: an ATR of 2.0 means the two closes must be within 0.2.
					double current_price	= s_indicator_list[m_curr_index].m_ATR / 10;
					double range			= Math.abs(curr_bar_data.get_close() - prev_bar_data.get_close());
					result					= (range < current_price);
				}
			}
		}
		return (result);
	}
	
	// *********************************************************************************************
	// Purpose:		Calculate if a descending meeting line exists in this bar data
	// Notes:		None yet
	// Arguments:	None
	// Return Code: true if there is an descending meeting line - false otherwise
	// *********************************************************************************************
	public boolean bearish_meeting_line() {
		QBarData		curr_bar_data;
		QBarData		prev_bar_data;
		boolean			result = false;
		double			slope;
		int				start_index;
		int				end_index;
		int				max_index;

		if ( (m_curr_index >= m_prior_trend_length + 2) && (s_candlestick_list.length >= m_prior_trend_length + 2) ) {

			curr_bar_data = s_candlestick_list[m_curr_index];
			prev_bar_data = s_candlestick_list[m_curr_index-1];

			start_index		= m_curr_index - 2 - m_prior_trend_length;
			end_index		= m_curr_index;
			slope			= get_slope(start_index, end_index);
			max_index		= get_max_index(start_index, end_index);

			if ( (slope > 0.0) && (max_index == m_curr_index) ) {
	
				if ( (is_marubozu(m_curr_index-1, 3, 5, false)) && (is_marubozu(m_curr_index, 3, 5, true)) ) {

					double current_price = s_indicator_list[m_curr_index].m_ATR / 10;
					double range = Math.abs(curr_bar_data.get_close() - prev_bar_data.get_close());
					result = (range < current_price);
				}
			}
		}
		return (result);
	}

	// *********************************************************************************************
	// Purpose:		Calculate if an ascending piercing line exists in this bar data
	// Notes:		None
	// Arguments:	None
	// Return Code: true if there is an ascending piercing line - false otherwise
	// *********************************************************************************************
	public boolean bullish_piercing_line() {
		boolean		result = false;
		QBarData	curr_bar_data;
		QBarData	prev_bar_data;
		double		slope;
		int			start_index;
		int			end_index;
		int			min_index;

		if ( (m_curr_index >= m_prior_trend_length + 2) && (s_candlestick_list.length >= m_prior_trend_length + 2) ) {

			curr_bar_data = s_candlestick_list[m_curr_index];
			prev_bar_data = s_candlestick_list[m_curr_index-1];

			start_index		= m_curr_index - 2 - m_prior_trend_length;
			end_index		= m_curr_index - 1;
			slope			= get_slope(start_index, end_index);
			min_index		= get_min_index(start_index, end_index);

			if ( (slope < 0.0) && (min_index == (m_curr_index-1)) ) {
				if ( (is_marubozu(m_curr_index-1, 3, 4, true)) && (is_marubozu(m_curr_index, 3, 4, false)) ) {
					// The current bar opens below the previous low and closes above the previous
					// close.
					result = (curr_bar_data.get_open() < prev_bar_data.get_low()) && (curr_bar_data.get_close() > prev_bar_data.get_close());
				}
			}
		}
		return (result);
	}

	// *********************************************************************************************
	// Purpose:		Calculate if a descending dark cloud cover exists in this bar data
	// Notes:		None
	// Arguments:	None
	// Return Code: true if there is a dark cloud cover
	// *********************************************************************************************
	public boolean dark_cloud_cover() {

		boolean		result = false;
		QBarData	curr_bar_data;
		QBarData	prev_bar_data;
		double		slope;
		int			start_index;
		int			end_index;
		int			max_index;

		if ( (m_curr_index >= m_prior_trend_length + 2) && (s_candlestick_list.length >= m_prior_trend_length + 2) ) {
	
			curr_bar_data = s_candlestick_list[m_curr_index];
			prev_bar_data = s_candlestick_list[m_curr_index-1];

			start_index		= m_curr_index - 2 - m_prior_trend_length;
			end_index		= m_curr_index - 1;
			slope			= get_slope(start_index, end_index);
			max_index		= get_max_index(start_index, m_curr_index);

			if ( (slope > 0.0) && (max_index == m_curr_index) ) {

				if ( (is_marubozu(m_curr_index-1, 4, 4, false)) && (is_marubozu(m_curr_index, 4, 4, true)) ) {
					// Opens above the previous high and closes inside the previous rising body.
					result = (curr_bar_data.get_open() > prev_bar_data.get_high()) && (curr_bar_data.get_close() > prev_bar_data.get_open()) && (curr_bar_data.get_close() < prev_bar_data.get_close());
				}
			}
		}
		return (result);
	}

	// *********************************************************************************************
	// Purpose:		Calculate if a bearish hanging man candlestick exists at the current index of bar data
	// Notes:		None
	// Arguments:   None
	// Return Code: true if there is a hanging man - false otherwise
	// *********************************************************************************************
	public boolean is_bearish_hanging_man() {
		boolean		result = false;
		QBarData	curr_bar_data;
		double		slope;
		int			start_index;
		int			end_index;
		double      max_val;
		double		body;
		double		upper_shadow;
		double		lower_shadow;
		final int	MIN_BODY_RATIO   = 2;

		if ( (m_curr_index >= m_prior_trend_length + 1) && (s_candlestick_list.length >= m_prior_trend_length + 1) ) {
	
			curr_bar_data = s_candlestick_list[m_curr_index];

			start_index		= m_curr_index - 1 - m_prior_trend_length;
			end_index		= m_curr_index - 1;
			slope			= get_slope(start_index, end_index);
			max_val			= get_max_val(start_index, end_index);

			// The whole current bar sits at or above every high of the window before it.
			if ( (slope > 0.0) && (max_val <= curr_bar_data.get_low()) ) {

				body = Math.abs(curr_bar_data.get_open() - curr_bar_data.get_close());
				double max_price = curr_bar_data.get_open();
				double min_price = curr_bar_data.get_close();
				if (min_price > max_price){
					min_price = curr_bar_data.get_open();
					max_price = curr_bar_data.get_close();
				}
				lower_shadow = min_price - curr_bar_data.get_low();
				upper_shadow = curr_bar_data.get_high() - max_price;
	
				// Example: body 0.5, lower shadow 1.2 and upper shadow 0.1 pass with
				// s_hammer_ratio 8, since 1.2 > 1.0 and 1.2 > 0.8.
				result = (lower_shadow > (MIN_BODY_RATIO * body)) && (lower_shadow > (s_hammer_ratio * upper_shadow));
			}
		}
		return result;
	}

	// *********************************************************************************************
	// Purpose:		Calculate if a bullish hammer candlestick exists at the current bar of bar data
	// Notes:		None
	// Arguments:	None
	// Return Code:	true if there is a hammer - false otherwise
	// *********************************************************************************************
	public boolean is_bullish_hammer() {
		boolean			result = false;
		QBarData curr_bar_data;
		double slope;
		int start_index;
		int end_index;
		double min_val;
		double body;
		double upper_shadow;
		double lower_shadow;
		final int MIN_BODY_RATIO   = 2;

		if ( (m_curr_index >= m_prior_trend_length + 1) && (s_candlestick_list.length >= m_prior_trend_length + 1) ) {

			curr_bar_data = s_candlestick_list[m_curr_index];

			start_index		= m_curr_index - 1 - m_prior_trend_length;
			end_index		= m_curr_index - 1;
			slope			= get_slope(start_index, end_index);
			min_val			= get_min_val(start_index, end_index);

			// The whole current bar sits at or below the lowest low of the window before it.
			if ( (slope < 0.0) && (min_val >= curr_bar_data.get_high()) ) {

				body = Math.abs(curr_bar_data.get_open() - curr_bar_data.get_close());
				double max_price = curr_bar_data.get_open();
				double min_price = curr_bar_data.get_close();
				if (min_price > max_price) {
					min_price = curr_bar_data.get_open();
					max_price = curr_bar_data.get_close();
				}
				lower_shadow = min_price - curr_bar_data.get_low();
				upper_shadow = curr_bar_data.get_high() - max_price;
	
				result = (lower_shadow > (MIN_BODY_RATIO * body)) && (lower_shadow > (s_hammer_ratio * upper_shadow));
			}
		}
		return (result);
	}

	// *********************************************************************************************
	// Purpose:		Calculate if a bullish inverted hammer candlestick exists at the current index of the bar data
	// Notes:		None
	// Arguments:	None
	// Return Code:	true if there is an inverted hammer - false otherwise
	// *********************************************************************************************
	public boolean is_inverted_hammer() {
		QBarData		curr_bar_data;
		QBarData		prev_bar_data;
		boolean			result = false;
		double			slope;
		int				start_index;
		int				end_index;
		int				min_index;
		double			body;
		double			upper_shadow;
		double			lower_shadow;
		final int		MIN_BODY_RATIO   = 2;

		if ( (m_curr_index >= m_prior_trend_length + 2) && (s_candlestick_list.length >= m_prior_trend_length + 2) ) {

			curr_bar_data = s_candlestick_list[m_curr_index];
			prev_bar_data = s_candlestick_list[m_curr_index-1];

			start_index = m_curr_index - 2 - m_prior_trend_length;
			end_index   = m_curr_index;
			slope       = get_slope(start_index, end_index);
			min_index   = get_min_index(start_index, end_index);

			if ( (slope < 0.0) && (min_index == m_curr_index) ) {
				if (prev_bar_data.get_close() < prev_bar_data.get_open()) {
					body = Math.abs(curr_bar_data.get_open() - curr_bar_data.get_close());
					double max_price = curr_bar_data.get_open();
					double min_price = curr_bar_data.get_close();
					if (min_price > max_price){
						min_price = curr_bar_data.get_open();
						max_price = curr_bar_data.get_close();
					}
					lower_shadow = min_price - curr_bar_data.get_low();
					upper_shadow = curr_bar_data.get_high() - max_price;
	
					// Mirror of the hammer test: the upper shadow must exceed twice the body and
					// s_hammer_ratio times the lower shadow.
					result = (upper_shadow > (MIN_BODY_RATIO * body)) && (upper_shadow > (s_hammer_ratio * lower_shadow));
				}
			}
		}
		return (result);
	}


	// *********************************************************************************************
	// Purpose:		Calculate if a shooting star exists in this bar data
	// Notes:		None 
	// Arguments:	None
	// Return Code: true if there is a shooting star
	// *********************************************************************************************
	public boolean shooting_star() {
		boolean result = false;
		QBarData		curr_bar_data;
		QBarData		prev_bar_data;
		double			slope;
		int				start_index;
		int				end_index;
		int				max_index;
		double			body;
		double			upper_shadow;
		double			lower_shadow;
		final int		MIN_BODY_RATIO   = 2;

		if ( (m_curr_index >= m_prior_trend_length + 2) && (s_candlestick_list.length >= m_prior_trend_length + 2) ) {
	
			curr_bar_data = s_candlestick_list[m_curr_index];
			prev_bar_data = s_candlestick_list[m_curr_index-1];

			start_index		= m_curr_index - 2 - m_prior_trend_length;
			end_index		= m_curr_index;
			slope			= get_slope(start_index, end_index);
			max_index		= get_max_index(start_index, end_index);

			if ( (slope > 0.0) && (max_index == m_curr_index) ) {
				// The current bar gaps up, with its low at or above the high of a rising marubozu
				// just before it.
				if ( (curr_bar_data.get_low() >= prev_bar_data.get_high()) && (is_marubozu(m_curr_index-1, 4, 4, false)) ) {
					body = Math.abs(curr_bar_data.get_open() - curr_bar_data.get_close());
					double max_price = curr_bar_data.get_open();
					double min_price = curr_bar_data.get_close();
					if (min_price > max_price){
						min_price = curr_bar_data.get_open();
						max_price = curr_bar_data.get_close();
					}
					lower_shadow = min_price - curr_bar_data.get_low();
					upper_shadow = curr_bar_data.get_high() - max_price;
					result = (upper_shadow > (MIN_BODY_RATIO * body)) && (upper_shadow > (s_hammer_ratio * lower_shadow));
				}
			}
		}
		return (result);
	}

	// *********************************************************************************************
	// Purpose:		Calculate if there exists a descending bearish doji star at the current index of bar data
	// Notes:		None
	// Arguments:	None
	// Return Code:	true if there is an bearish doji star pattern, false otherwise
	// *********************************************************************************************
	public boolean bearish_doji_star() {
		boolean result = false;
		QBarData		curr_bar_data;
		QBarData		prev_bar_data;
		double			slope;
		int				start_index;
		int				end_index;
		int				max_index;

		if ( (m_curr_index >= m_prior_trend_length + 2) && (s_candlestick_list.length >= m_prior_trend_length + 2) ) {

			curr_bar_data = s_candlestick_list[m_curr_index];
			prev_bar_data = s_candlestick_list[m_curr_index-1];

			start_index		= m_curr_index - 2 - m_prior_trend_length;
			end_index		= m_curr_index;
			slope			= get_slope(start_index, end_index);
			max_index		= get_max_index(start_index, end_index);

			if ( (slope > 0.0) && (max_index == m_curr_index) ) {
				if ( (curr_bar_data.get_low() >= prev_bar_data.get_high()) &&
						(is_marubozu(m_curr_index-1, 4, 4, false)) ) {

					result = is_doji(m_curr_index, 13);
				}
			}
		}
		return (result);
	}

	// *********************************************************************************************
	// Purpose:		Calculate if there exists a bullish harami pattern at the current index of bar data.
	// Notes:		None
	// Arguments:   inside_bars  -  Occurs when open and close are inside the high and low of the prior day
	// Return Code: true if there is a bullish harami, false otherwise
	// *********************************************************************************************
	public boolean is_bullish_harami(boolean inside_bars) {
		boolean result = false;
		QBarData		curr_bar_data;
		QBarData		prev_bar_data;
		double			slope;
		int				start_index;
		int				end_index;
		int				min_index;

		if ((m_curr_index >= m_prior_trend_length + 2) && (s_candlestick_list.length >= m_prior_trend_length + 2)) {

			curr_bar_data = s_candlestick_list[m_curr_index];
			prev_bar_data = s_candlestick_list[m_curr_index-1];

			start_index		= m_curr_index - 2 - m_prior_trend_length;
			end_index		= m_curr_index;
			slope			= get_slope(start_index, end_index);
			// The minimum search stops at the previous bar, which must hold the lowest low, while
			// the slope also covers the current bar.
			min_index		= get_min_index(start_index, end_index-1);

			if ( (slope < 0.0) && (min_index == (m_curr_index-1)) ) {
	
				if (prev_bar_data.get_close() < prev_bar_data.get_open()) {
					if (inside_bars) {
						// With inside_bars, the current bar must be falling, with its close above
						// the previous close and its open below the previous open.
						result = (curr_bar_data.get_close() > prev_bar_data.get_close()) && (curr_bar_data.get_open() < prev_bar_data.get_open()) && (curr_bar_data.get_close() < curr_bar_data.get_open());
					} else {
						result = (curr_bar_data.get_close() < prev_bar_data.get_open()) && (curr_bar_data.get_open() > prev_bar_data.get_close()) && (curr_bar_data.get_close() > curr_bar_data.get_open());
					}
				}
			}
		}
		return result;
	}

	// *********************************************************************************************
	// Purpose:		Calculate if a bearish harami pattern exists at the current bar data over the given time span
	// Notes:		None
	// Arguments:	None
	// Return Code: true if there is a bearish harami, false otherwise
	// *********************************************************************************************
	public boolean is_bearish_harami() {
		boolean result = false;
		QBarData		curr_bar_data;
		QBarData		prev_bar_data;
		double			slope;
		int				start_index;
		int				end_index;
		int				max_index;

		if ( (m_curr_index >= m_prior_trend_length + 2) && (s_candlestick_list.length >= m_prior_trend_length + 2) ) {

			curr_bar_data = s_candlestick_list[m_curr_index];
			prev_bar_data = s_candlestick_list[m_curr_index-1];

			start_index		= m_curr_index - 2 - m_prior_trend_length;
			end_index		= m_curr_index;
			slope			= get_slope(start_index, end_index);
			max_index		= get_max_index(start_index, end_index-1);

			if ( (slope > 0.0) && (max_index == (m_curr_index-1)) ) {
	
				if (prev_bar_data.get_close() > prev_bar_data.get_open()) {

					result = (curr_bar_data.get_close() > prev_bar_data.get_open()) && (curr_bar_data.get_open() < prev_bar_data.get_close()) &&
							(curr_bar_data.get_close() < curr_bar_data.get_open());
				}
			}
		}
		return result;
	}

	// *********************************************************************************************
	// Purpose:		Calculate if there exists a ascending doji star at the current index of bar data
	// Notes:		None
	// Arguments:	None
	// Return Code:	true if there is an ascending doji star pattern, false otherwise
	// *********************************************************************************************
	public boolean is_bullish_doji_star() {
		boolean result = false;
		QBarData		curr_bar_data;
		QBarData		prev_bar_data;
		double			slope;
		int				start_index;
		int				end_index;
		int				min_index;

		if ((m_curr_index >= m_prior_trend_length + 2) && (s_candlestick_list.length >= m_prior_trend_length + 2) ) {

			// The doji test runs first, so the trend window is only read for bars with a small
			// body.
			if (is_doji(m_curr_index, 13)) {
				
				curr_bar_data = s_candlestick_list[m_curr_index];
				prev_bar_data = s_candlestick_list[m_curr_index-1];

				start_index		= m_curr_index - 2 - m_prior_trend_length;
				end_index		= m_curr_index;
				slope			= get_slope(start_index, m_curr_index);
				min_index		= get_min_index(start_index, m_curr_index);

				if ( (slope < 0.0) && (min_index == m_curr_index) ) {

					if (curr_bar_data.get_open() < prev_bar_data.get_low()) {

						// The bar before the doji must be a falling marubozu.
						result = is_marubozu(m_curr_index-1, 2, 5, true);
					}
				}
			}
		}
		return result;
	}

	// *********************************************************************************************
	// Purpose:		Calculate is if a morning star exists in this bar data
	// Notes:		The middle day star has a small candle body
	//				When piercing, the star is below the wick of the first and third bar
	// Arguments:	as_piercing  -  true also requires the star to gap below both neighbours
	// Return Code: true if there is a morning star
	// *********************************************************************************************
	public boolean is_morning_star(boolean as_piercing) {
		boolean result = false;
		QBarData curr_bar_data;
		QBarData prev_bar_data;
		QBarData prev_prev_bar_data;
		double   slope;
		double   min_price;
		double   max_price;
		double   prev_bar_price;
		int      start_index;
		int      end_index;
		int      min_index;

		if ( (m_curr_index >= m_prior_trend_length + 3) && (s_candlestick_list.length >= m_prior_trend_length + 3) ) {
			// The middle bar only needs ATR / body above 5, looser than the 13 used for the other
			// doji checks.
			if (is_doji(m_curr_index-1, 5)) {

				curr_bar_data      = s_candlestick_list[m_curr_index];
				prev_bar_data      = s_candlestick_list[m_curr_index-1];
				prev_prev_bar_data = s_candlestick_list[m_curr_index-2];

				start_index    = m_curr_index - 3 - m_prior_trend_length;
				end_index      = m_curr_index - 1;
				slope          = get_slope(start_index, end_index);
				min_index      = get_min_index(start_index, end_index);
				max_price      = prev_prev_bar_data.get_open();
				min_price      = prev_bar_data.get_low();
				// Example: first bar open 50 and star low 40 give 45, so the third bar must close
				// above 45.
				prev_bar_price = (max_price + min_price) / 2;

				if ( (slope < 0.0) && (min_index == (m_curr_index-1)) ) {
					if ( (prev_bar_data.get_open() < prev_prev_bar_data.get_low()) &&
						 (curr_bar_data.get_close() > curr_bar_data.get_open()) && (curr_bar_data.get_close() > prev_bar_price) ) {

						// The first bar of the three must be a falling marubozu.
						result = is_marubozu(m_curr_index-2, 3, 4, true);

						if (result && as_piercing) {
							result = (prev_bar_data.get_high() < prev_prev_bar_data.get_low()) && (prev_bar_data.get_high() < curr_bar_data.get_low());
						}
					}
				}
			}
		}
		return result;
	}

	// *********************************************************************************************
	// Purpose:		Calculate is if a evening star exists in this bar data
	// Notes:		The middle day star has a small candle body
	//				When piercing, the star is above the wick of the first and third bar
	// Arguments:	as_piercing  -  true also requires the star to gap above both neighbours
	// Return Code: true if there is a evening star star
	// *********************************************************************************************
	public boolean is_evening_star(boolean as_piercing) {
		boolean result = false;
		double   slope;
		int      start_index;
		int      end_index;
		int      max_index;
		double   max_price;
		double   min_price;
		double   prev_bar_price;
		QBarData curr_bar_data;
		QBarData prev_bar_data;
		QBarData prev_prev_bar_data;

		if ( (m_curr_index >= m_prior_trend_length + 3) && (s_candlestick_list.length >= m_prior_trend_length + 3) ) {
			if (is_doji(m_curr_index-1, 5)) {

				curr_bar_data      = s_candlestick_list[m_curr_index];
				prev_bar_data      = s_candlestick_list[m_curr_index-1];
				prev_prev_bar_data = s_candlestick_list[m_curr_index-2];

				start_index    = m_curr_index - 3 - m_prior_trend_length;
				end_index      = m_curr_index - 1;
				slope          = get_slope(start_index, end_index);
				max_index      = get_max_index(start_index, end_index);
				max_price      = prev_bar_data.get_high();
				min_price      = prev_prev_bar_data.get_close();
				// Example: star high 60 and first bar close 52 give 56, so the third bar must
				// close below 56.
				prev_bar_price = (max_price + min_price) / 2;

				if ( (slope > 0.0) && (max_index == (m_curr_index-1)) ) {
					if ( (prev_bar_data.get_open() > prev_prev_bar_data.get_high()) &&
						 (curr_bar_data.get_close() < curr_bar_data.get_open()) && (curr_bar_data.get_close() < prev_bar_price) ) {

						result = is_marubozu(m_curr_index-2, 3, 4, false);

						if (result && as_piercing) {
							result = (prev_bar_data.get_low()>prev_prev_bar_data.get_high()) && (prev_bar_data.get_low()>curr_bar_data.get_high());
						}
					}
				}
			}
		}
		return result;
	}

	// *********************************************************************************************
	// Purpose:		Calculate if a 3 white soldier pattern exists at the current bar data
	// Notes:		None
	// Arguments:	None
	// Return Code:	true if there is a 3 white soldier pattern, false otherwise
	// *********************************************************************************************
	public boolean three_white_soldier() {
		boolean result = false;
		QBarData		curr_bar_data;
		QBarData		prev_bar_data;
		QBarData		prev_prev_bar_data;
		double			slope;
		int				start_index;

		if ( (m_curr_index >= m_prior_trend_length + 3) && (s_candlestick_list.length >= m_prior_trend_length + 3) ) {
	
			curr_bar_data      = s_candlestick_list[m_curr_index];
			prev_bar_data      = s_candlestick_list[m_curr_index-1];
			prev_prev_bar_data = s_candlestick_list[m_curr_index-2];
			start_index	= m_curr_index - 3 - m_prior_trend_length;
			// The trend window ends at index - 3, just before the three bars, so it measures the
			// decline leading into them.
			slope			= get_slope(start_index, m_curr_index-3);
	
			if (slope < 0.0) {
				if ( (is_marubozu(m_curr_index, 3, 4, false)) && (is_marubozu(m_curr_index-1, 3, 4, false)) && (is_marubozu(m_curr_index-2, 3, 4, false)) ) {
					// Closes must rise strictly across the three bars.
					result = (curr_bar_data.get_close() > prev_bar_data.get_close()) && (prev_bar_data.get_close() > prev_prev_bar_data.get_close());
				}
			}
		}
		return result;
	}

	// *********************************************************************************************
	// Purpose:		Calculate the slope of the current data range
	// Notes:		None yet
	// Arguments:	start_index  -  the index to begin calculating slope from
	//				end_index    -  the index to stop calculating the slope from
	// Return Code: the slope of the data
	// *********************************************************************************************
	public static double get_slope(int start_index, int end_index) {
		int i;
		int j;
		QBarData	bar_data;
		double			slope = 0.0;

		// With fewer than two bars the slope stays 0.0, which fails both the rising and the
		// falling test in every pattern.
		if ( (end_index - start_index) >= 1) {

			// Each bar contributes two points at the same x, its low and its high, so the fitted
			// line follows the whole bar rather than one price.
			double y[] = new double[(end_index - start_index + 1) * 2];
			double x[] = new double[(end_index - start_index + 1) * 2];

			for (i = start_index, j = 0; i <= end_index; i++, j += 2) {

				bar_data = s_candlestick_list[i];
				x[j] = i;
				x[j+1] = i;
				y[j] = bar_data.get_low();
				y[j+1] = bar_data.get_high();
			}

			double dVar = UTIL_STATS.getVariance(x);
			double dCov = UTIL_STATS.getCovariance(x, y);
			// Least-squares slope of price against bar index, valid as long as both statistics use
			// the same divisor. Example: lows 10 and 11 with highs 12 and 13 at indices 0 and 1
			// give x = 0,0,1,1 and y = 10,12,11,13, a slope of 1.0 per bar.
			slope = dCov / dVar;
		}

		return (slope);
	}

	// *********************************************************************************************
	// Purpose:		Calculate if a doji occurs
	// Notes:		None yet
	// Arguments:	doji_index  -  the index of the price bar we want to calculate doji wrt
	//				ratio       -  the ratio that defines if this is a doji
	// Return Code: true if there is a doji, false otherwise
	// *********************************************************************************************
	public boolean is_doji(int doji_index, int ratio) {
		QBarData	bar_data;
		boolean				result;

		bar_data = s_candlestick_list[doji_index];
		result = false;
		if ( (doji_index >= 0) && (doji_index < s_indicator_list.length) ) {
			// A zero ATR never reports a doji.
			if (s_indicator_list[doji_index].m_ATR > 0.0) {
				double bodyWidth = Math.abs(bar_data.get_open() - bar_data.get_close());
				// A zero body gives an infinite ratio, so any bar with open equal to close counts
				// as a doji. Example: ATR 2.6 with ratio 13 requires a body below 0.2.
				result = (s_indicator_list[doji_index].m_ATR / bodyWidth) > ratio;
			}
		}
		return (result);
	}

	// *********************************************************************************************
	// Purpose:		Calculate if a dragonfly doji exists in this bar data based on category.
	// Notes:		First,  ATR / body greater than some ratio constant (says it's a doji)
	//				Second, one shadow is zero or much longer than the other
	// Arguments:	use_body_to_include  -  true checks for a long upper shadow, false for a long lower shadow
	// Return Code: true if there is a dragonfly doji - false otherwise.
	// *********************************************************************************************
	public boolean is_dragonfly_doji(QBarData bar_data, boolean use_body_to_include)
	{
		double max_shadow_ratio = 10;
		double body;
		double upper_shadow;
		double lower_shadow;
		double min_price;
		double max_price;
		int		min_body_ratio = 20;
		boolean result = false;

		if ( (m_curr_index >= 0) && (m_curr_index < s_indicator_list.length) ) {
			if (s_indicator_list[m_curr_index].m_ATR > 0.0) {
				body = Math.abs(bar_data.get_open() - bar_data.get_close());
				// The body must be under ATR / 20; a zero body gives an infinite ratio and passes.
				result = ( (s_indicator_list[m_curr_index].m_ATR / body) > min_body_ratio);

				if (result) {
					max_price = bar_data.get_open();
					min_price = bar_data.get_close();
					if (min_price > max_price){
						min_price = bar_data.get_open();
						max_price = bar_data.get_close();
					}
					lower_shadow = min_price - bar_data.get_low();
					upper_shadow = bar_data.get_high() - max_price;

					if (use_body_to_include) {
						// A zero lower shadow passes outright, which also avoids dividing by zero.
						if (lower_shadow == 0.0){
							result = true;
						}
						else {
							// Example: an upper shadow of 1.2 over a lower shadow of 0.1 gives 12,
							// above 10.
							result = (upper_shadow / lower_shadow) > max_shadow_ratio;
						}
					} else {
						if (upper_shadow == 0.0) {
							result = true;
						} else {
							result = (lower_shadow / upper_shadow) > max_shadow_ratio;
						}
					}
				}
			}
		}
		return (result);
	}

	// *********************************************************************************************
	// Purpose:		Calculate if a marubozu exists in this bar data
	// Notes:		First, ATR / body must be less than some ratio constant (says it's a marubozu)
	//				Second, the shadow must be less than the body by a ratio constant defined max_shadow_ratio
	// Arguments:	bullish  -  true requires a falling bar (open above close), false a rising bar
	// Return Code: true if there is a marubozu, false otherwise
	// *********************************************************************************************
	public boolean is_marubozu(int marubozu_index, int max_body_ratio, int max_shadow_ratio, boolean bullish) {
		QBarData	bar_data;
		double				body;
		double				upper_shadow;
		double				lower_shadow;
		double				min_price;
		double				max_price;
		boolean				result;

		bar_data = s_candlestick_list[marubozu_index];
		result = false;
		if ( (marubozu_index >= 0) && (marubozu_index < s_indicator_list.length) ) {

			if (s_indicator_list[marubozu_index].m_ATR > 0.0) {
				// bullish true selects a falling bar (open above close), false a rising bar.
				if ( (bullish && (bar_data.get_open() > bar_data.get_close())) || (!bullish && (bar_data.get_open() < bar_data.get_close())) ) {
	
					body = Math.abs(bar_data.get_open() - bar_data.get_close());
					// The body must exceed ATR / max_body_ratio. Example: ATR 3.0 with ratio 2
					// needs a body above 1.5. A zero body never matches because of this guard.
					if (body > 0.0)
						result = ((s_indicator_list[marubozu_index].m_ATR / body) < max_body_ratio);
	
					if (result) {
						max_price = bar_data.get_open();
						min_price = bar_data.get_close();
						if (min_price > max_price){
							min_price = bar_data.get_open();
							max_price = bar_data.get_close();
						}
						lower_shadow = min_price - bar_data.get_low();
						upper_shadow = bar_data.get_high() - max_price;

						// Each shadow must be zero or shorter than body / max_shadow_ratio.
						// Example: with body 2.0 and ratio 4, each shadow has to stay under 0.5.
						if (lower_shadow == 0.0)
							result = true;
						else
							result = (body / lower_shadow) > max_shadow_ratio;

						if (result) {
							if (upper_shadow == 0.0)
								result = true;
							else
								result = (body / upper_shadow) > max_shadow_ratio;
						}
					}
				}
			}
		}
		return (result);
	}

	// *********************************************************************************************
	// Purpose:		Get the maximum value recorded within the two given times
	// Notes:		None yet
	// Arguments:	start_index  -  starting index from which to start the max search
	//				end_index    -  end index to stop the max search from searching
	// Return Code: the maximum value between start and end index
	// *********************************************************************************************
	public static double get_max_val(int start_index, int end_index) {
		int			max_index;
		double      max_val = 0.0;
		QBarData	bar_data;

		max_index = get_max_index(start_index, end_index);
		bar_data  = s_candlestick_list[max_index];
		// A null bar yields 0.0.
		if (bar_data != null) max_val = bar_data.get_high();
		return (max_val);
	}

	// *********************************************************************************************
	// Purpose:		Get the minimum value recorded within the two given times
	// Notes:		None yet
	// Arguments:	start_index  -  starting index from which to start the min search
	//				end_index    -  end index to stop the min search from searching
	// Return Code: the minimum value between start and end index
	// *********************************************************************************************
	public static double get_min_val(int start_index, int end_index) {
		int			min_index;

		min_index = get_min_index(start_index, end_index);
		return (s_candlestick_list[min_index].get_low());
	}

	// *********************************************************************************************
	// Purpose:		Get the index of the highest value recorded within two given times
	// Notes:		None yet
	// Arguments:   start_index  -  the index to start the search from
	//				end_index    -  the end index to stop searching at
	// Return Code: the index of the hight value between start and end index
	// *********************************************************************************************
	public static int get_max_index(int start_index, int end_index) {
		// Highs at or below -1000 are never picked; if no high beats it, the midpoint index is
		// returned.
		double		max_val   = -1000;
		int			max_index = (start_index + end_index) / 2;
		QBarData	bar_data;

		for (int i = start_index; i <= end_index; i++) {
			bar_data = s_candlestick_list[i];
			// Strict comparison keeps the earliest bar when highs tie, so a later bar that only
			// equals the high is not reported as the maximum.
			if (max_val < bar_data.get_high()) {
				max_index = i;
				max_val   = (double)bar_data.get_high();
			}
		}
		return (max_index);
	}

	// *********************************************************************************************
	// Purpose:		Get the index of the minimum value recorded within the two given times
	// Notes:		None yet
	// Arguments:   start_index  -  the index to start the search from
	//				end_index    -  the end index to stop searching at
	// Return Code: the index of the minimum value between start and end index
	// *********************************************************************************************
	public static int get_min_index(int start_index, int end_index) {
		// Lows at or above 9999999.0 are never picked; if no low beats it, the midpoint index is
		// returned.
		double		min_val   = 9999999.0;
		int			min_index = (start_index + end_index) / 2;
		QBarData	bar_data;

		for (int i = start_index; i <= end_index; i++) {
			bar_data = s_candlestick_list[i];
			// Strict comparison keeps the earliest bar when lows tie, so a min_index check on the
			// current bar fails when that bar only matches an earlier low.
			if (min_val > bar_data.get_low()) {
				min_index = i;
				min_val   = (double)bar_data.get_low();
			}
		}
		return (min_index);
	}

}
