import java.nio.ByteBuffer;

class Indicator_Engine
{
	// Indicator overlays
	public int m_overlay_periods[] = { 0, 0, 0, 0, 0, 0, 0 };
	public int m_overlay_offsets[] = { 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Running sum per overlay slot of the last m_overlay_periods[k] closes (volumes for slot 5).
	 * scanRight adds the current value on every bar and subtracts the value period bars back once
	 * m_counter reaches the period. With period 3, after bars 0 to 3 it holds c1+c2+c3.
	 */
	public double m_totals[] = { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
	/**
	 * Previous EMA per overlay slot; -1 marks a slot as SMA-only. scanRight copies m_ema_val_array
	 * into it only when it is already non-negative, and nothing in this class turns a negative
	 * entry non-negative. A caller must therefore set it to 0 or more to get an EMA. getOverlayVal
	 * uses the same sign test to choose between SMA and EMA.
	 */
	public double m_prev_ema_array[] = { -1, -1, -1, -1, -1, -1, -1 };
	/**
	 * Current EMA per overlay slot, seeded with the SMA on the call where m_counter equals the
	 * period; the MACD and PPO branches read slots 3 and 4.
	 */
	public double m_ema_val_array[] = { -1, -1, -1, -1, -1, -1, -1 };


	// Raw indicators Overlays
	public int m_indicator_overlay_periods[] = { 0, 0 };
	public int m_indicator_overlay_offsets[] = { 0, 0 };
	/**
	 * Fill count of each indicator-overlay queue; it rises to the slot's period and then stays
	 * there while shiftQueue_indicator_overlay drops the oldest value.
	 */
	public int m_indicator_overlay_index[] = { 0, 0 };
	/**
	 * Sliding windows of raw indicator values, allocated by init_arrays only for slots whose
	 * period is positive at that moment.
	 */
	public double m_indicator_overlay_arrays[][] = { null, null };
	/**
	 * -99999.0 marks an indicator-overlay EMA that has not been seeded yet;
	 * calculate_indicator_overlay replaces it with the first full-window SMA.
	 */
	public double m_prev_indicator_ema_array[] = { -99999.0, -99999.0 };
	/**
	 * Latest EMA and SMA of the indicator values per slot, -1.0 until the window first fills;
	 * getIndicatorOverlayVal picks one of them through m_indicator_MA_index.
	 */
	public double m_indicator_ema_val_array[] = { -1.0, -1.0 };
	public double m_indicator_sma_val_array[] = { -1.0, -1.0 };

	/**
	 * Main lookback for the indicator branches, and the queue length for the DM, TR and DX arrays
	 * outside DeMark mode. reset leaves it unchanged, so set it before init_arrays sizes those
	 * arrays. The Bollinger bandwidth branch uses it as a multiplier instead.
	 */
	public int m_indicator_period = 14;
	/**
	 * Wilder-smoothed gain and loss for RSI. The DeMark code reuses them for the buy setup's
	 * highest high and the sell setup's lowest low, and Chaikin uses them for its two EMAs of the
	 * ADL.
	 */
	private double m_average_ups = 0.0;
	private double m_average_downs = 0.0;
	/**
	 * Averages from before the last RSI step, which RSI_future_val and RSI_future_price start
	 * from. DeMark reuses them as the running low (downs) and high (ups) of the active countdown,
	 * with 100000.0 and 0.0 as empty values.
	 */
	private double m_prev_average_ups = 0.0;
	private double m_prev_average_downs = 0.0;
	/**
	 * Shared result slot. Depending on the branch scanRight ran, it holds RSI, CCI, ROC, MFI,
	 * Ultimate, the Chaikin oscillator, stochastic %D, Bollinger bandwidth or the DeMark countdown
	 * stop. It is -1 until first computed.
	 */
	private double m_rsi_val = -1;
	/**
	 * Index given to the latest scanRight call; getSTDVal, the Aroon getters and
	 * getProjectionChange measure from it.
	 */
	private int m_curr_index = -1;
	/**
	 * Sum of high minus low over every bar since reset, not over a window; getVolatility divides
	 * it by m_indicator_period.
	 */
	public double m_total_range = 0.0;
	/**
	 * Number of scanRight calls since reset, incremented at the very end of each call, so during a
	 * call it equals the number of earlier bars. Warm-up tests compare it with periods while
	 * lookbacks use curr_index, so the two must move together.
	 */
	private int m_counter = 0;


	/**
	 * Length of the Keltner/SuperTrend ATR queue m_TR_array2 and of its smoothing. reset does not
	 * touch it, so change it before init_arrays.
	 */
	public int m_keltner_ATR_period = 10;

	// Ichimoku keys
	public int 		m_Tenkan_period = 9;
	/**
	 * reset restores 9, 26 and 52. The Senkou A delay queue is m_Kijun_period long, and Chikou
	 * reads the close m_Kijun_period bars ahead.
	 */
	public int 		m_Kijun_period = 26;
	public int 		m_SenkouB_period = 52;
	/**
	 * Window for the Donchian lower band; the upper band uses the overlay slot's own period.
	 */
	public int m_donchian_period2 = 20;
	/**
	 * -1.0 until the Donchian windows are first available; reset leaves the last values in place.
	 */
	public double m_donchian_upper = -1.0;
	public double m_donchian_lower = -1.0;
	public double	m_Tenkan_sen = 0.0;
	public double	m_Kijun_sen = 0.0;
	/**
	 * Close m_Kijun_period bars after the current one, or 0.0 when that bar lies past the end of
	 * the list.
	 */
	public double	m_Chikou_sen = 0.0;
	/**
	 * Fill counts of the two Senkou delay queues, capped at m_Kijun_period and m_SenkouB_period.
	 */
	public int		m_SenkouA_count = 0;
	public int		m_SenkouB_count = 0;
	/**
	 * FIFO delay queues for the two leading spans; once a queue is full, its head is what the
	 * getter returns.
	 */
	private double  m_SenkouA_array[] = null;
	private double  m_SenkouB_array[] = null;


	/**
	 * MACD or PPO line. In DeMark mode it holds three times the smoothed true range instead, which
	 * getStoplossRange reads.
	 */
	private double m_macd_line = 0.0;
	/**
	 * Sum of the first m_indicator_period MACD/PPO values, which seeds the signal line; the
	 * sentiment and breakout branches reuse it as a rolling window sum.
	 */
	private double m_macd_total = 0.0;
	/**
	 * Signal line for MACD/PPO. OBV, ADL and Chaikin reuse it as their running cumulative total.
	 */
	private double m_signal_line = 0.0;
	private double m_prev_signal_line = 0.0;

	// DeMark indicator values
	public byte m_buy_setup_count = 0;
	/**
	 * TD buy setup and countdown counters, bytes capped at 127. Other indicators reuse them. For
	 * CCI, MFI, ADX and ATR they are fill counts of the pDM and nDM queues. For stochastic,
	 * Williams %R, Ultimate and Chaikin they hold configured window lengths.
	 */
	public byte m_buy_countdown_count = 0;
	/**
	 * Sell setup and countdown counters. Outside DeMark mode they are fill counts of the TR and DX
	 * queues, or of the %K and %D queues for the stochastic family.
	 */
	private byte m_sell_setup_count = 0;
	private byte m_sell_countdown_count = 0;
	/**
	 * Equal to the countdown count on bars that qualify as countdown bars, and 0 on every other
	 * bar.
	 */
	private byte m_current_buy_countdown = 0;
	private byte m_current_sell_countdown = 0;
	/**
	 * Highest high of the last completed buy setup and lowest low of the last completed sell
	 * setup; a bar beyond them cancels the matching countdown.
	 */
	private double m_saved_setup_max = 0.0;
	private double m_saved_setup_min = 0.0;

	// Perfections
	// bit 0 - majorPerfectLow
	// bit 1 -  majorPerfectHigh
	// bit 2 - minorPerfect
	private byte m_perfections = 0;
	/**
	 * Index of the lowest-low bar in the buy countdown and of the highest-high bar in the sell
	 * countdown, used for the stop. The Aroon branch reuses them for the window's extreme indexes.
	 */
	private int m_countdown_min_index = -1;
	private int m_countdown_max_index = -1;

	// ADX & ATR arrays
	private int m_array_index = 0;
	/**
	 * Queue length and smoothing period of the DeMark ATR in m_TR_array; with 150, the smoothing
	 * factors are 1/150 and 149/150.
	 */
	private int m_ATR_lookback_period = 150;
	/**
	 * Smoothed +DM, -DM, TR and DX queues for ADX and ATR, each m_indicator_period long. Other
	 * indicators borrow them for typical prices, money flows, %K/%D values, ADL values, or true
	 * ranges and buying pressure.
	 */
	private double	m_pDM_array[] = null;
	private double 	m_nDM_array[] = null;
	private double	m_TR_array[] = null;	
	private double 	m_DX_array[] = null;

	// Keltner ATR data
	private double m_TR_array2[] = null;
	/**
	 * Fill count of m_TR_array2, capped at m_keltner_ATR_period.
	 */
	private int m_keltner_TR_index = 0;

	// parabolic SAR
	public float m_max_AF = 0.20f;
	/**
	 * Parabolic SAR acceleration step and cap. AF starts at m_inc_AF and grows by one step on each
	 * new extreme point up to m_max_AF: 0.02, 0.04 and so on, reaching 0.20 after nine increases.
	 */
	public float m_inc_AF = 0.02f;
	/**
	 * Current SuperTrend direction. It flips only when the close crosses a final band, and reset
	 * does not change it.
	 */
	public boolean supertrend_up = true;
	public boolean SAR_trend_up = true;
	public double m_SAR_AF = m_inc_AF;
	/**
	 * Extreme point of the current SAR trend: highest high in an uptrend, lowest low in a
	 * downtrend. -1.0 in m_prev_SAR means the SAR has not started.
	 */
	public double m_SAR_EP = -1.0;
	public double m_SAR = -1.0;
	public double m_prev_SAR = -1.0;
	/**
	 * -1.0 until the first bar seeds the McGinley line with its close.
	 */
	public double m_mcginley = -1.0;
	public double m_supertrend = -1.0;
	/**
	 * Final bands of the previous bar. A lower band above -1.0 shows that a previous bar has been
	 * processed.
	 */
	private double m_supertrend_upper = -1.0;
	private double m_supertrend_lower = -1.0;
	/**
	 * ATR multiple added to and subtracted from the bar midpoint to form the basic bands.
	 */
	public float m_supertrend_multiplier = 0.02f;

	/**
	 * Indicator id, tested through ISCharts predicates to choose which branch of scanRight runs
	 * and which arrays init_arrays allocates. calculate_indicator_overlay runs its body only when
	 * this is 0.
	 */
	public int m_indicator_id = 0;
	/**
	 * Set by the intraday scan: the TR/TD (DeMark) counts are computed whatever indicator the
	 * chart shows. Call init_arrays after setting it.
	 */
	public boolean m_tr_td_counts = false;

	/**
	 * Stores the id before calling reset, because reset's call to init_arrays reads m_indicator_id
	 * to choose the arrays.
	 */
	Indicator_Engine(int indicator_id)
	{
		m_indicator_id = indicator_id;
		reset();
	}
	
	/**
	 * Returns the running state to the start of a scan and reruns init_arrays. It also zeroes the
	 * overlay periods and the DeMark counters that other indicators use as window lengths, so a
	 * caller must set those again and call init_arrays before scanning. m_indicator_period,
	 * m_keltner_ATR_period and m_ATR_lookback_period keep their values.
	 */
	public void reset()
	{
		m_total_range = 0.0;
		m_average_ups = 0.0;
		m_average_downs = 0.0;
		m_rsi_val = -1;
		m_curr_index = -1;

		m_counter = 0;

		m_macd_line = 0.0;
		m_macd_total = 0.0;
		m_signal_line = 0.0;
		m_prev_signal_line = 0.0;

		// New arrays are created rather than cleared in place, so a reference a caller kept to an
		// old array no longer tracks this engine.
		m_overlay_offsets = new int[] { 0, 0, 0, 0, 0, 0, 0  };
			m_overlay_periods = new int[] { 0, 0, 0, 0, 0, 0, 0  };
		m_totals = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0  };
		m_prev_ema_array = new double[] { -1, -1, -1, -1, -1, -1, -1 };
		m_ema_val_array  = new double[] { -1, -1, -1, -1, -1, -1, -1 };

		m_indicator_overlay_offsets = new int[] { 0, 0  };
		m_indicator_overlay_periods = new int[] { 0, 0  };
		m_indicator_overlay_index = new int[] { 0, 0  };
		m_prev_indicator_ema_array = new double[] { -99999.0, -99999.0 };
		m_indicator_ema_val_array  = new double[] { -1.0, -1.0  };
		m_indicator_sma_val_array  = new double[] { -1.0, -1.0  };

		m_array_index = 0;

		m_buy_setup_count = 0;
		m_buy_countdown_count = 0;
		m_sell_setup_count = 0;
		m_sell_countdown_count = 0;
		m_current_sell_countdown = 0;
		m_current_buy_countdown = 0;
		m_saved_setup_max = 0.0;
		m_saved_setup_min = 0.0;
		m_perfections = 0;
		m_countdown_max_index = -1;
		m_countdown_min_index = -1;

		// SAR stuff
		m_max_AF = 0.20f;
		m_inc_AF = 0.02f;
		SAR_trend_up = true;

		m_SAR_AF = m_inc_AF;
		m_SAR_EP = -1.0;
		m_SAR = -1.0;
		m_prev_SAR = -1.0;
		m_supertrend = -1.0;
		m_supertrend_upper = -1.0;
		m_supertrend_lower = -1.0;
		m_supertrend_multiplier = 0.02f;

		m_mcginley = -1.0;

		m_keltner_TR_index = 0;

		// Ichimoku data
		m_Tenkan_period = 9;
		m_Kijun_period = 26;
		m_SenkouB_period = 52;
		m_Tenkan_sen = 0.0;
		m_Kijun_sen = 0.0;
		m_Chikou_sen = 0.0;
		m_SenkouA_count = 0;
		m_SenkouB_count = 0;

		// Must run last, because it sizes arrays from the periods and counters set just above.
		init_arrays();
	}
	
	/**
	 * Allocates zero-filled queues sized from the current configuration. The Ichimoku and Keltner
	 * queues are allocated when the chart's overlay types include those overlays. The
	 * indicator-overlay windows are allocated for slots with a positive period. One set of
	 * DM/TR/DX arrays is chosen by the indicator id or by m_tr_td_counts. Arrays that are not
	 * chosen keep whatever they held before.
	 */
	public void init_arrays()
	{
		int ichimoku_overlay_index = -1;
		int keltner_overlay_index = -1;
		int supertrend_overlay_index = -1;

		ISCharts pChart = ISCharts.getInstance();
		// Scans all seven slots but reads overlay types only for slots that exist in
		// pChart.m_overlay_types; if a type appears twice, the later slot wins.
		for(int k = 0; k < m_overlay_periods.length; ++k)
		{
			int overlay_type = -1;
			if(k < pChart.m_overlay_types.length)
			{
				overlay_type =  pChart.m_overlay_types[k];
				if(pChart.is_keltner_band(overlay_type))
					keltner_overlay_index = k;
				if(pChart.is_SuperTrend(overlay_type))
					supertrend_overlay_index = k;

				if(pChart.is_ichimoku_cloud(overlay_type) || pChart.is_full_ichimoku(overlay_type))
					ichimoku_overlay_index = k;
			}
		}
		if(ichimoku_overlay_index >= 0)
		{
			// The sizes match the full tests in shiftQueue_SenkouA and shiftQueue_SenkouB.
			m_SenkouA_array = new double[m_Kijun_period];
			m_SenkouB_array = new double[m_SenkouB_period];
			for(int k = 0; k < m_Kijun_period; ++k)
				m_SenkouA_array[k] = 0.0;
			for(int k = 0; k < m_SenkouB_period; ++k)
				m_SenkouB_array[k] = 0.0;
		}

		if(keltner_overlay_index >= 0 || supertrend_overlay_index >= 0)
		{
			// Shared by Keltner and SuperTrend, which both take their ATR from scanRight's Keltner
			// block.
			m_TR_array2 = new double[m_keltner_ATR_period];
			for(int k = 0; k < m_keltner_ATR_period; ++k)
				m_TR_array2 [k] = 0.0;
		}

		for(int j = 0; j < m_indicator_overlay_periods.length; ++j)
		{
			if(m_indicator_overlay_periods[j] > 0)
			{
				m_indicator_overlay_arrays[j] = new double[m_indicator_overlay_periods[j]];
				for(int k = 0; k < m_indicator_overlay_periods[j]; ++k)
					m_indicator_overlay_arrays[j][k] = 0.0;
			}
		}

		// ADX and ATR get four period-long queues unless the TR/TD counts are forced. In that case
		// the DeMark branch below is taken and m_TR_array is m_ATR_lookback_period long instead.
		if(!m_tr_td_counts && (pChart.is_ADX_indicator_x(m_indicator_id) || pChart.is_ATR_indicator_x(m_indicator_id)))
		{
			m_pDM_array = new double[m_indicator_period];
			for(int j = 0; j < m_indicator_period; ++j)
				m_pDM_array[j] = 0.0;
			m_nDM_array = new double[m_indicator_period];
			for(int j = 0; j < m_indicator_period; ++j)
				m_nDM_array[j] = 0.0;
			m_TR_array = new double[m_indicator_period];
			for(int j = 0; j < m_indicator_period; ++j)
				m_TR_array[j] = 0.0;
			m_DX_array = new double[m_indicator_period];
			for(int j = 0; j < m_indicator_period; ++j)
				m_DX_array[j] = 0.0;
		}
		else if(m_tr_td_counts || pChart.is_demark_indicator_x(m_indicator_id))
		{
			// DeMark keeps only a TR queue, which feeds its ATR-based stop range.
			m_TR_array = new double[m_ATR_lookback_period];
			for(int j = 0; j < m_ATR_lookback_period; ++j)
				m_TR_array[j] = 0.0;
		}
		else if(pChart.is_slow_stochastic_indicator_x(m_indicator_id) || pChart.is_fast_stochastic_indicator_x(m_indicator_id)|| pChart.is_full_stochastic_indicator_x(m_indicator_id) || pChart.is_WilliamR_indicator_x(m_indicator_id) || pChart.is_Chaikin_indicator_x(m_indicator_id))
		{
			// Fast stochastic has no %K smoothing queue. The %K length comes from
			// m_buy_setup_count and the %D length from m_buy_countdown_count, so both must be set
			// before this runs.
			if(!pChart.is_fast_stochastic_indicator_x(m_indicator_id)) // for FULL or SLOW
			{
				m_pDM_array = new double[m_buy_setup_count];
				for(int j = 0; j < m_buy_setup_count; ++j)
					m_pDM_array[j] = 0.0;
			}
			m_nDM_array = new double[m_buy_countdown_count];
			for(int j = 0; j < m_buy_countdown_count; ++j)
				m_nDM_array[j] = 0.0;
		}
		else if(pChart.is_Ultimate_indicator_x(m_indicator_id))
		{
			// The Ultimate Oscillator keeps true ranges in m_TR_array and buying pressure in
			// m_DX_array, both m_indicator_period long.
			m_TR_array = new double[m_indicator_period];
			for(int j = 0; j < m_indicator_period; ++j)
				m_TR_array[j] = 0.0;
			m_DX_array = new double[m_indicator_period];
			for(int j = 0; j < m_indicator_period; ++j)
				m_DX_array[j] = 0.0;
		}
		else if(pChart.is_MFI_indicator_x(m_indicator_id) || pChart.is_CCI_indicator_x(m_indicator_id))
		{
			m_pDM_array = new double[m_indicator_period]; // using pDM as general list for typical price
			for(int j = 0; j < m_indicator_period; ++j)
				m_pDM_array[j] = 0.0;
		}
	}

	// calculate non-price indicators : overlays
	public void calculate_indicator_overlay(double indicator_value)
	{
		// Feeds one new indicator value into each active overlay window. When a window is full,
		// the SMA is its plain mean. The EMA is seeded with that first SMA and then moves by
		// 2/(period+1) of the gap; for example, period 9, previous EMA 50 and new value 60 give
		// 52.
		if(m_indicator_id == 0) // only the raw indicator has moving averages
		{
			for(int k = 0; k < m_indicator_overlay_periods.length; ++k)
			{
				if(m_indicator_overlay_periods[k] > 0) // not "none"
				{
					// The value is queued before the full test, so the first averages appear on
					// the call that delivers the period-th value.
					shiftQueue_indicator_overlay(indicator_value, k);

					if(m_indicator_overlay_periods[k] == m_indicator_overlay_index[k]) // full
					{
						double sum = 0;
						for(int i = 0; i < m_indicator_overlay_periods[k]; ++i)
							sum += m_indicator_overlay_arrays[k][i];
						m_indicator_sma_val_array[k] = sum / m_indicator_overlay_periods[k];

						// EMA
						if(m_prev_indicator_ema_array[k] == -99999.0)
						{
							m_prev_indicator_ema_array[k] = m_indicator_sma_val_array[k];
							m_indicator_ema_val_array[k] = m_indicator_sma_val_array[k];
						}
						else
						{
							double multiplier = 2.0/(m_indicator_overlay_periods[k] + 1);
							double EMA = (indicator_value - m_prev_indicator_ema_array[k])*multiplier + m_prev_indicator_ema_array[k];
							m_prev_indicator_ema_array[k] = EMA;
							m_indicator_ema_val_array[k] = EMA;
						}
					}
				}
			}
		}
	}

	/**
	 * Processes one bar in place, and the order of its blocks matters. Overlay sums and EMAs
	 * update first, because MACD, PPO and Bollinger bandwidth later read m_ema_val_array and
	 * m_totals from the same call. m_counter is incremented only at the end, so every warm-up test
	 * sees the number of earlier bars. bSampleList picks s_compressed_list or s_price_list for
	 * every lookup, and the queues mix values across calls, so it has to stay the same for a whole
	 * scan.
	 */
	public void scanRight(int curr_index, boolean bSampleList) // bSampleList = use compressed list vs full price list
	{
		ISCharts pChart = ISCharts.getInstance();

		m_curr_index = curr_index;
		QBarData bar = null;
		QBarData prev_bar = null;
		QBarData bars[] = { null, null, null, null, null, null, null };
		// bar stays null when curr_index is past the chosen list. The overlay and indicator blocks
		// then skip, but m_counter still advances.
		if(bSampleList)
		{
			if(curr_index < QDataContainer.s_compressed_list.length)
			{
				bar = QDataContainer.s_compressed_list[curr_index];
				for(int k = 0; k < m_overlay_periods.length; ++k)
				{
					int period = m_overlay_periods[k];
					if(period > 0)
					{
						// bars[k] is the bar leaving slot k's window, period bars back. It is
						// fetched only once m_counter reaches the period, so with calls starting
						// at 0 the index is never negative.
						if(m_counter >= period)
							bars[k]  =  QDataContainer.s_compressed_list[curr_index - period];
					}
				}
			}
		}
		else
		{
			if(curr_index < QDataContainer.s_price_list.length)
			{
				bar = QDataContainer.s_price_list[curr_index];
				for(int k = 0; k < m_overlay_periods.length; ++k)
				{
					int period = m_overlay_periods[k];
					if(period > 0)
					{
						if(m_counter >= period)
							bars[k]  =  QDataContainer.s_price_list[curr_index - period];
					}
				}
			}
		}

		int donchian_overlay_index = -1;
		int sar_overlay_index = -1;
		int keltner_overlay_index = -1;
		int ichimoku_overlay_index = -1;
		int supertrend_overlay_index = -1;

		// calculate overlays here
		for(int k = 0; k < m_overlay_periods.length; ++k)
		{
			int overlay_type = -1;
			if(k < pChart.m_overlay_types.length)
			{
				overlay_type =  pChart.m_overlay_types[k];
				if(pChart.is_parabolic_SAR(overlay_type))
					sar_overlay_index = k;

				if(pChart.is_keltner_band(overlay_type))
					keltner_overlay_index = k;

				if(pChart.is_SuperTrend(overlay_type))
					supertrend_overlay_index = k;

				if(pChart.is_ichimoku_cloud(overlay_type) || pChart.is_full_ichimoku(overlay_type))
					ichimoku_overlay_index = k;

				if(pChart.is_donchian_channel(overlay_type))
					donchian_overlay_index = k;
			}

			int period = m_overlay_periods[k];
			if(period > 0 && bar != null)
			{
				// McGinley Dynamic is seeded with the first close, then updated as M += (C - M) /
				// (N * (C/M)^4). For example, M 100, close 102 and N 10 give ratio^4 of about
				// 1.0824 and a new M of about 100.185. The M > 0 test keeps the division defined.
				if(pChart.is_McGinley_Dynamic(overlay_type))
				{
					if(m_mcginley < 0.0)
						m_mcginley = bar.get_close();
					else
					{
						if(m_mcginley > 0.0)
						{
							double ratio = bar.get_close()/m_mcginley;
							m_mcginley = m_mcginley + (bar.get_close()-m_mcginley)/(period*(ratio*ratio*ratio*ratio));
						}
					}
				}
				else
				{
					// Slot 5 averages volume instead of close.
					double close1 = bar.get_close();
					if(k == 5)
						close1 = bar.get_volume();
					double offset_close = 0.0;
					if(m_counter >= period)
					{
						if(k == 5)
							offset_close = bars[k].get_volume();
						else
							offset_close = bars[k].get_close();
					}

					m_totals[k] += close1;

					if(m_counter >= period)
					{
						// calculate SMA
						if(m_prev_ema_array[k] >= 0.0 && m_ema_val_array[k] >= 0.0)
						{
							m_prev_ema_array[k] = m_ema_val_array[k];
						}

						m_totals[k] -= offset_close;
						double SMA = m_totals[k]/period;
						// On the first full window the EMA equals the SMA. After that it steps
						// toward the close by 2/(period+1); for example, period 9, previous 100
						// and close 105 give 101.
						if(m_counter == period)
						{
							m_ema_val_array[k] = SMA;
						}
						else
						{
							if(m_prev_ema_array[k] > 0.0)
							{
								double multiplier = 2.0/(1+period);
								m_ema_val_array[k] = (close1-m_prev_ema_array[k])*(multiplier) + m_prev_ema_array[k];
							}
						}
					}
				}
			}
		}

		// Calculate Parabolic SAR
		if(sar_overlay_index >= 0 && m_curr_index > 1)
		{
			QBarData bar2 = null;
			if(bSampleList)
			{
				if(m_curr_index < QDataContainer.s_compressed_list.length + 1)
				{
					prev_bar = QDataContainer.s_compressed_list[curr_index-1];
					bar2 = QDataContainer.s_compressed_list[curr_index-2];
				}
			}
			else
			{
				if(m_curr_index < QDataContainer.s_price_list.length + 1)
				{
					prev_bar = QDataContainer.s_price_list[curr_index-1];
					bar2 = QDataContainer.s_price_list[curr_index-2]; 
				}
			}
			if(bar != null && prev_bar != null && bar2 != null)
			{
				if(SAR_trend_up)
				{
					// The first run of an uptrend seeds the SAR at the previous bar's low and EP
					// at its high.
					if(m_prev_SAR < 0.0)
					{
						m_prev_SAR = prev_bar.get_low();
						m_SAR_EP = prev_bar.get_high();
						m_SAR_AF = m_inc_AF;
					}
					m_SAR = m_prev_SAR + m_SAR_AF*(m_SAR_EP-m_prev_SAR);
					m_SAR = Math.min(m_SAR, prev_bar.get_low());
					m_SAR = Math.min(m_SAR, bar2.get_low());
					// Penetration reverses the trend: the new SAR is the old extreme point, the
					// new EP is this bar's low, and AF restarts at the step.
					if(m_SAR > bar.get_low())
					{
						SAR_trend_up = false;
						m_SAR = m_SAR_EP;
						m_SAR_EP = bar.get_low();
						m_SAR_AF = m_inc_AF;
					}
					else
					{
						// A new high extends EP and raises AF by one step, capped at m_max_AF.
						if(bar.get_high() > m_SAR_EP)
						{
							m_SAR_EP = bar.get_high();
							m_SAR_AF += m_inc_AF;
							if(m_SAR_AF > m_max_AF)
								m_SAR_AF = m_max_AF;
						}
					}
				}
				else
				{
					// Downtrend mirror: seeded at the previous bar's high with EP at its low,
					// moving down toward EP and clamped above the last two highs.
					if(m_prev_SAR < 0.0)
					{
						m_prev_SAR = prev_bar.get_high();
						m_SAR_EP = prev_bar.get_low();
						m_SAR_AF = m_inc_AF;
					}
					m_SAR = m_prev_SAR - m_SAR_AF*(m_prev_SAR-m_SAR_EP);
					m_SAR = Math.max(m_SAR, prev_bar.get_high());
					m_SAR = Math.max(m_SAR, bar2.get_high());
					if(m_SAR < bar.get_high())
					{
						SAR_trend_up = true;
						m_SAR = m_SAR_EP;
						m_SAR_EP = bar.get_high();
						m_SAR_AF = m_inc_AF;
					}
					else
					{
						if(bar.get_low() < m_SAR_EP)
						{
							m_SAR_EP = bar.get_low();
							m_SAR_AF += m_inc_AF;
							if(m_SAR_AF > m_max_AF)
								m_SAR_AF = m_max_AF;
						}
					}
				}
				// Carries the final SAR, including a reversal value, into the next bar's formula.
				m_prev_SAR = m_SAR;
			}
		}

		// Donchian
		if(donchian_overlay_index >= 0 && m_curr_index >= Math.max(m_donchian_period2, m_overlay_periods[donchian_overlay_index]) && bar != null)
		{
			int bar_type = 0;
			if(bSampleList)  
				bar_type = 2;
			m_donchian_lower = QDataContainer.get_min_val(Math.max(0, m_curr_index - m_donchian_period2 + 1), m_curr_index, bar_type);
			m_donchian_upper = QDataContainer.get_max_val(Math.max(0, m_curr_index - m_overlay_periods[donchian_overlay_index] + 1), m_curr_index, bar_type);
		}

		// Ichimoku Cloud stuff - including Full Ichimoku
		if(ichimoku_overlay_index >= 0 && m_curr_index >= Math.max(Math.max(m_Kijun_period, m_SenkouB_period), m_Tenkan_period))
		{
			int bar_type = 0;
			QBarData future_bar = null;

			if(bSampleList)
			{
				// The bound keeps curr_index + m_Kijun_period inside the list; otherwise Chikou
				// stores 0.0.
				if(m_curr_index < QDataContainer.s_compressed_list.length - m_Kijun_period)
					future_bar = QDataContainer.s_compressed_list[curr_index + m_Kijun_period];
				bar_type = 2;
			}
			else
			{
				if(m_curr_index < QDataContainer.s_price_list.length - m_Kijun_period)
					future_bar = QDataContainer.s_price_list[curr_index + m_Kijun_period];
			}
			if(future_bar != null)
				m_Chikou_sen = future_bar.get_close();
			else
				m_Chikou_sen = 0.0;

			if(bar != null)
			{
				int index1 = Math.max(0, m_curr_index - m_Tenkan_period + 1);
				m_Tenkan_sen = (QDataContainer.get_min_val(index1, m_curr_index, bar_type) + QDataContainer.get_max_val(index1, m_curr_index, bar_type))/2.0;

				int index2 = Math.max(0, m_curr_index - m_Kijun_period + 1);
				m_Kijun_sen = (QDataContainer.get_min_val(index2, m_curr_index, bar_type) + QDataContainer.get_max_val(index2, m_curr_index, bar_type))/2.0;

				int index3 = Math.max(0, m_curr_index - m_SenkouB_period + 1);
				double senkoubvalue = (QDataContainer.get_min_val(index3, m_curr_index, bar_type) + QDataContainer.get_max_val(index3, m_curr_index, bar_type))/2.0;
				// Spans go into delay queues instead of being reported at once; getSenkouA and
				// getSenkouB return the queue heads, which are older values.
				shiftQueue_SenkouB(senkoubvalue);
			}
			else
			{
				m_Tenkan_sen = 0.0;
				m_Kijun_sen 	= 0.0;
				shiftQueue_SenkouB(0.0);
			}

			// Senkou A is queued even when bar is null, using the zeroed Tenkan and Kijun, so both
			// queues advance once per call here.
			double senkoua = (m_Tenkan_sen + m_Kijun_sen)/2.0;
			shiftQueue_SenkouA(senkoua);
		}

		// find ATR for keltner
		if((keltner_overlay_index >= 0 || supertrend_overlay_index >= 0) && m_curr_index > 1 && bar != null)
		{
			double close1 = 0.0;
			if(bSampleList)
				prev_bar = QDataContainer.s_compressed_list[m_curr_index-1];
			else
				prev_bar = QDataContainer.s_price_list[m_curr_index-1];

			double D1 = bar.get_high() - bar.get_low();
			double D2 = Math.abs((bar.get_high() - prev_bar.get_close()));
			double D3 = Math.abs(bar.get_low() - prev_bar.get_close());
			close1 = Math.max(Math.max(D1, D2), D3);

			double fPrev = 1.0/m_keltner_ATR_period;
			double fNew = (double)(m_keltner_ATR_period-1)/m_keltner_ATR_period;
			if(m_keltner_TR_index == m_keltner_ATR_period)
				close1 = fPrev*close1 + fNew*m_TR_array2[m_keltner_TR_index-1];
			else
			{
				double sum = close1;						
				for(int i = 0; i < m_keltner_TR_index; ++i)
					sum += m_TR_array2[i];
				close1 = sum/(m_keltner_TR_index+1);
			}

			// The smoothed value is what gets queued, so the last entry of m_TR_array2 is the
			// current ATR that getKeltnerATR and SuperTrend use.
			shiftQueue_TR2(close1);

			// Basic bands are the bar midpoint plus and minus m_supertrend_multiplier times ATR.
			// m_supertrend_upper carries the previous final upper band and m_supertrend_lower the
			// previous final lower band.
			if(supertrend_overlay_index >= 0)
			{
				// Example: high 104, low 96 and ATR 2 with a multiplier of 3 give a midpoint of
				// 100 and basic bands of 106 and 94.
				double temp1 = (bar.get_high()+bar.get_low())/2.0;
				double temp2 = m_supertrend_multiplier*close1;
				double basicUpperBand = temp1 + temp2;
				double basicLowerBand = temp1 - temp2;

				/*
					if basicUpperBand < final upper band of current stock price bar or basicLowerBand > final lower band of previous stock price bar
						final upper band equals basicUpperBand,
					else:
						final upper band equals previous bar's final upper band.

					if basicLowerBand > final lower band of current stock price bar or basicUpperBand < final upper band of previous stock price bar
						final lower band equals basicLowerBand,
					else:
						final lower band equals previous bar's final lower band.

					If the closing price is greater than the previous bar's final upper band
						Trend is uptrend.
					If the closing price is less than the previous bar's final lower band
						Trend is downtrend.

					If the trend is uptrend
						SuperTrend equals the current bar's final lower band.
					Otherwise
						SuperTrend equals the current bar's final upper band.
				*/

				double finalUpperBand = basicUpperBand;
				double finalLowerBand = basicLowerBand;

				// From the second bar on, the final upper band can fall freely, but rises only
				// when the previous close was at or above it; the lower band mirrors this.
				if(m_supertrend_lower > -1.0)
				{
					if(basicUpperBand < m_supertrend_upper)
						finalUpperBand = basicUpperBand;		
					else
					{
						if(prev_bar.get_close() < m_supertrend_upper)
							finalUpperBand = m_supertrend_upper;
					}

					if(basicLowerBand > m_supertrend_lower)
						finalLowerBand = basicLowerBand;
					else
					{
						if(prev_bar.get_close() > m_supertrend_lower)
							finalLowerBand = m_supertrend_lower;
					}

					// Direction changes only on a close beyond the new final band; a close between
					// the bands keeps the previous direction.
					if(bar.get_close() > finalUpperBand)
						supertrend_up = true;
					else
					{
						if(bar.get_close() < finalLowerBand)
							supertrend_up = false;
					}

					if(supertrend_up)
						m_supertrend = finalLowerBand;
					else
						m_supertrend = finalUpperBand;
				}
				else
					m_supertrend = basicLowerBand;

				m_supertrend_upper = finalUpperBand;
				m_supertrend_lower = finalLowerBand;
			}
		}

		// INDICATORS
		if(bar != null)
		{
			// Accumulated before the indicator branches, whatever indicator is active.
			m_total_range += (bar.get_high() - bar.get_low());
			// With m_tr_td_counts only the TR/TD branch at the end of this chain runs.
			if(m_tr_td_counts)
			{
			}
			else if(pChart.is_RSI_indicator_x(m_indicator_id))
			{
				// Wilder RSI. The first m_indicator_period moves are summed and divided on the
				// period-th call; each later bar updates avg = (avg*(n-1) + move)/n. For example,
				// average gain 1.0 and loss 0.5 give RS 2 and RSI 100 - 100/3 = 66.67.
				double curr_price = bar.get_close();
				double ups = 0;
				double downs = 0;
				// The first bar has no previous close, so it contributes no move, and curr_index-1
				// is read only after that bar.
				if(m_counter > 0)
				{
					QBarData prev_bar2 = null;
					if(bSampleList)
						prev_bar2 = QDataContainer.s_compressed_list[curr_index-1];
					else
						prev_bar2 = QDataContainer.s_price_list[curr_index-1];

					double prev_price = prev_bar2.get_close();
					if(curr_price > prev_price)
						ups = curr_price - prev_price;
					else
					{
						if(curr_price < prev_price)
							downs = prev_price - curr_price;
					}
					if(m_counter <= m_indicator_period)
					{
						m_average_ups += ups;
						m_average_downs += downs;					
					}
				}
				if(m_counter == m_indicator_period)
				{
					m_average_ups /= m_indicator_period;
					m_average_downs /= m_indicator_period;					
				}
				else
				{
					if(m_counter > m_indicator_period)
					{
						// Keeps the averages from before this bar, because the what-if methods
						// recompute the last bar with a different close.
						m_prev_average_ups = m_average_ups;
						m_prev_average_downs = m_average_downs;
						m_average_ups = (m_average_ups*(m_indicator_period-1)+ups)/m_indicator_period;
						m_average_downs = (m_average_downs*(m_indicator_period-1)+downs)/m_indicator_period;
					}
				}
				// No losses gives 100, or 50 when there were no moves at all; this avoids dividing
				// by zero.
				if(m_average_downs == 0.0)
				{
					if(m_average_ups == 0.0)
						m_rsi_val = 50.0;
					else
						m_rsi_val = 100.0;
				}
				else
				{
					double temp = m_average_ups/m_average_downs;
					m_rsi_val = 100.0 - (100.0/(1+ temp));
				}

				calculate_indicator_overlay(m_rsi_val);
			}
			else if(pChart.is_CCI_indicator_x(m_indicator_id))
			{
				if(bar != null)
				{
					// CCI: the typical price (H+L+C)/3 is queued. Once m_indicator_period bars
					// have been seen, CCI = (TP - SMA)/(0.015 * mean absolute deviation). For
					// example, TP 105, SMA 100 and deviation 2 give 5/0.03 = 166.7.
					double typical_val = (bar.get_close() + bar.get_low() + bar.get_high())/3.0;
					shiftQueue_pDM(typical_val);
					if(m_counter >= m_indicator_period)
					{
						//SMA calculation
						double sum = 0.0;
						for(int i = 0; i < m_indicator_period; ++i)
							sum += m_pDM_array[i];
						double SMA = sum/m_indicator_period;

						//MAD
						sum = 0;
						for(int i = 0; i < m_indicator_period; ++i)
							sum += Math.abs(SMA - m_pDM_array[i]);
						double MAD = sum/m_indicator_period;
						m_rsi_val = (typical_val - SMA)/(0.015*MAD);

						calculate_indicator_overlay(m_rsi_val);
					}
				}
			}
			else if(pChart.is_ROC_indicator_x(m_indicator_id))
			{
				if(bar != null)
				{
					// Compares with the close m_indicator_period bars back; for example, 110
					// against 100 gives 10. A non-positive old close leaves the previous value
					// unchanged.
					if(m_curr_index >= m_indicator_period )
					{
						QBarData prev_bar2 = null;
						if(bSampleList)
							prev_bar2 = QDataContainer.s_compressed_list[m_curr_index-m_indicator_period];
						else
							prev_bar2 = QDataContainer.s_price_list[m_curr_index-m_indicator_period];
						if(prev_bar2 != null && prev_bar2.get_close() > 0.0)
						{
							m_rsi_val = 100.0*(bar.get_close() - prev_bar2.get_close())/prev_bar2.get_close();
							calculate_indicator_overlay(m_rsi_val);
						}
					}
				}
			}
			else if(pChart.is_MFI_indicator_x(m_indicator_id))
			{
				// MFI: raw money flow is typical price times volume, stored negative when the
				// typical price fell, so one queue holds both signs. An unchanged typical price
				// counts as positive flow.
				if(m_curr_index > 0)
				{
					if(bSampleList)
						prev_bar = QDataContainer.s_compressed_list[m_curr_index-1];
					else
						prev_bar = QDataContainer.s_price_list[m_curr_index-1];
				}		
		
				if(prev_bar != null && bar != null)
				{
					double typical_val = (bar.get_close() + bar.get_low() + bar.get_high())/3.0;
					double prevtypical_val = (prev_bar.get_close() + prev_bar.get_low() + prev_bar.get_high())/3.0;
					double val = typical_val*bar.get_volume();
					if(typical_val < prevtypical_val)
						val = -val;
					shiftQueue_pDM(val);
				
					if (m_counter >= m_indicator_period)
					{
						double sum_pos = 0.0;
						double sum_neg = 0.0;
						for(int i = 0; i < m_indicator_period; ++i)
						{
							val = m_pDM_array[i];
							if(val > 0.0)
								sum_pos += val;
							else
								sum_neg -= val;
						}

						// Near-zero negative flow gives 100, or 50 when there is no flow at all;
						// otherwise the value is 100 - 100/(1 + positive/negative).
						if(sum_neg < 0.0001)
						{						
							if(sum_pos < 0.0001)
								m_rsi_val = 50.0;
							else
								m_rsi_val = 100.0;
						}
						else
						{
							double temp = sum_pos/sum_neg;
							m_rsi_val = 100.0 - (100.0/(1+ temp));							
						}

						calculate_indicator_overlay(m_rsi_val);				
					}
				}
			}
			else if(pChart.is_OBV_indicator_x(m_indicator_id))
			{
				if(m_curr_index > 0)
				{
					if(bSampleList)
						prev_bar = QDataContainer.s_compressed_list[m_curr_index-1];
					else
						prev_bar = QDataContainer.s_price_list[m_curr_index-1];
				}
				if(prev_bar != null && bar != null)
				{
					// OBV adds the volume on an up close, subtracts it on a down close, and leaves
					// the total unchanged when the closes are equal.
					if(bar.get_close() > prev_bar.get_close())
						m_signal_line += (double)bar.get_volume();
					else
					{
						if(bar.get_close() < prev_bar.get_close())
							m_signal_line -= (double)bar.get_volume();
					}
	
					calculate_indicator_overlay(m_signal_line);
				}
			}
			else if(pChart.is_ADL_indicator_x(m_indicator_id)||pChart.is_Chaikin_indicator_x(m_indicator_id))
			{
				if(bar != null)
				{

					// Money flow multiplier ((C-L)-(H-C))/(H-L); for example, H 110, L 100 and C
					// 108 give (8-2)/10 = 0.6. For a near-zero range it becomes +1 or -1 by the
					// sign of the numerator, or stays at that tiny numerator.
					double money_flow_multiplier = bar.get_close() - bar.get_low() - (bar.get_high() - bar.get_close());
					double D = bar.get_high() - bar.get_low();
					if(D < 0.0001)
					{
						if(money_flow_multiplier > 0.0001)
							money_flow_multiplier = 1.0;
						else if(money_flow_multiplier < -0.0001)
							money_flow_multiplier = -1.0;
					}
					else
						money_flow_multiplier /= D;
					// m_signal_line is the cumulative accumulation/distribution line shared by ADL
					// and Chaikin.
					m_signal_line += (money_flow_multiplier * bar.get_volume());
					if(pChart.is_ADL_indicator_x(m_indicator_id))
						calculate_indicator_overlay(m_signal_line);

					if(pChart.is_Chaikin_indicator_x(m_indicator_id))	
					{
						// Chaikin uses m_buy_setup_count and m_buy_countdown_count as the short
						// and long EMA periods of the ADL. During warm-up, ADL values fill both
						// queues so that each first SMA can seed its EMA. After that, each EMA
						// steps by 2/(period+1): 0.5 for 3 and about 0.18 for 10.
						if(m_counter <=  Math.max(m_buy_setup_count, m_buy_countdown_count))
						{
							shiftQueue_K(m_signal_line);
							shiftQueue_D(m_signal_line);
						}
	
						double sum_ups = 0.0;
						if(m_counter == m_buy_setup_count) // first SMA
						{
							for(int k = 0; k < m_buy_setup_count; ++k)
							{
								sum_ups += m_pDM_array[k];
								m_average_ups = sum_ups/m_buy_setup_count;
							}
						}
						double sum_downs = 0.0;
						if(m_counter == m_buy_countdown_count) // first SMA
						{
							for(int k = 0; k < m_buy_countdown_count; ++k)
							{
								sum_downs += m_nDM_array[k];
								m_average_downs = sum_downs/m_buy_countdown_count;
							}
						}
						if(m_counter > m_buy_setup_count)
						{
							double multiplier = 2.0/(m_buy_setup_count+1);
							m_average_ups = (m_signal_line-m_prev_average_ups)*multiplier + m_prev_average_ups;
						}
						if(m_counter > m_buy_countdown_count)
						{
							double multiplier = 2.0/(m_buy_countdown_count+1);
							m_average_downs = (m_signal_line-m_prev_average_downs)*multiplier + m_prev_average_downs;
						}
						// The oscillator is the short EMA minus the long EMA of the ADL.
						m_rsi_val = m_average_ups - m_average_downs;
						calculate_indicator_overlay(m_signal_line);
						// Saved for the next call's EMA step.
						m_prev_average_ups = m_average_ups;
						m_prev_average_downs = m_average_downs;
					}
				}
			}
			else if(pChart.is_MACD_indicator_x(m_indicator_id)||pChart.is_MACD_Histogram_indicator_x(m_indicator_id))
			{
				// this is for the exponential moving averages
				int period1 = m_overlay_periods[3]; // overlays 3 and 4 hold the two EMAs
				int period2 = m_overlay_periods[4];
				int period3 = Math.max(period1, period2);
				// The MACD line is the slot 3 EMA minus the slot 4 EMA, so both slots must be
				// EMA-enabled. With a longer period of 26 and m_indicator_period 9, counters 26 to
				// 34 add nine MACD values and counter 35 sets the signal to their mean. From 36
				// on, the signal is an EMA with multiplier 0.2.
				if(m_counter >= period3)
				{
					m_macd_line = m_ema_val_array[3] - m_ema_val_array[4];

					if(m_counter < (period3 + m_indicator_period))
						m_macd_total += m_macd_line;

					if(m_counter == period3+m_indicator_period) // first SMA for signal line
					{
						m_signal_line = m_macd_total/m_indicator_period;
					}
					else
					{
						if(m_counter > period3+m_indicator_period)
						{
							m_prev_signal_line = m_signal_line;
							double multiplier = 2.0/(m_indicator_period+1);
							m_signal_line = (m_macd_line-m_prev_signal_line)*multiplier + m_prev_signal_line;
						}
					}
				}
			}
			else if(pChart.is_PPO_indicator_x(m_indicator_id))
			{
				// this is for the exponential moving averages
				int period1 = m_overlay_periods[3]; // overlays 3 and 4 hold the two EMAs
				int period2 = m_overlay_periods[4];
				int period3 = Math.max(period1, period2);
				if(m_counter >= period3)
				{
					// PPO expresses the EMA gap as a percent of the slot 4 EMA; for example, 102
					// and 100 give 2.0. Bars where that EMA is not positive are skipped entirely,
					// including the signal update.
					if(m_ema_val_array[4] > 0.0) // percent oscillator
					{
						m_macd_line = 100*(m_ema_val_array[3] - m_ema_val_array[4]);
						m_macd_line /= m_ema_val_array[4];

						if(m_counter < (period3 + m_indicator_period))
							m_macd_total += m_macd_line;

						if(m_counter == period3+m_indicator_period) // first SMA for signal line
						{
							m_signal_line = m_macd_total/m_indicator_period;
						}
						else
						{
							if(m_counter > period3+m_indicator_period)
							{
								m_prev_signal_line = m_signal_line;
								double multiplier = 2.0/(m_indicator_period+1);
								m_signal_line = (m_macd_line-m_prev_signal_line)*multiplier + m_prev_signal_line;
							}
						}
					}
				}
			}
			else if(pChart.is_Bollinger_Bandwidth_indicator_x(m_indicator_id))
			{
				// Uses overlay slot 6's running sum, so slot 6 must have a period. The value is
				// 200 * m_indicator_period * std / sma; for example, 2, std 1.5 and SMA 100 give
				// 6.
				double D = m_totals[6];
				double sma = D/m_overlay_periods[6];
				double std = getSTDVal(6, bSampleList);

				m_rsi_val = 200*m_indicator_period*std/sma;
			}
			else if((pChart.is_sentiment_indicator_x(m_indicator_id) || pChart.is_macro_sentiment_indicator_x(m_indicator_id))&& QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0)
			{
				// Keeps a rolling sum of the first raw indicator value over m_indicator_period
				// bars. s_raw_indicator_list is indexed with the bar index, so it must line up
				// with the price list.
				if(!pChart.is_intraday_chart() && !pChart.is_weekly_chart()) // daily view only
				{
					QIndicatorData indicator = QDataContainer.s_raw_indicator_list[curr_index];
					double val = indicator.indicators[0];
					m_macd_total += val;
	
					if(m_counter >= m_indicator_period)
					{	
						indicator = QDataContainer.s_raw_indicator_list[curr_index-m_indicator_period];
						val = indicator.indicators[0];
						m_macd_total -= val;
					}
				}
			}
			else if(pChart.is_breakout_indicator_x(m_indicator_id) && QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0)
			{
				if(!pChart.is_intraday_chart() && !pChart.is_weekly_chart()) // daily view only
				{
					// The same rolling sum, of indicators[0] + indicators[1], read through
					// get_SMA_breakout_difference.
					QIndicatorData indicator = QDataContainer.s_raw_indicator_list[curr_index];
					double val = indicator.indicators[0] + indicator.indicators[1];
					m_macd_total += val;	
					if(m_counter >= m_indicator_period)
					{
						indicator = QDataContainer.s_raw_indicator_list[curr_index-m_indicator_period];
						val = indicator.indicators[0] + indicator.indicators[1];
						m_macd_total -= val;
					}
				}
			}
			else if(pChart.is_Aroon_indicator_x(m_indicator_id))
			{
				// Records the indexes of the window extremes over the last m_indicator_period
				// bars; getAroonUp and getAroonDown turn their age into a percentage.
				int bar_type = 0;
				if(bSampleList)
					bar_type = 2;
				int index1 = Math.max(0, m_curr_index - m_indicator_period + 1);
				m_countdown_min_index = QDataContainer.get_min_index(index1, m_curr_index, bar_type);
				m_countdown_max_index = QDataContainer.get_max_index(index1, m_curr_index, bar_type);
			}
			else if(pChart.is_fast_stochastic_indicator_x(m_indicator_id)||pChart.is_full_stochastic_indicator_x(m_indicator_id)||pChart.is_slow_stochastic_indicator_x(m_indicator_id)||pChart.is_WilliamR_indicator_x(m_indicator_id))
			{
				// Raw stochastic: the close's position between the lowest low and highest high of
				// the last m_indicator_period bars. For example, low 90, high 110 and close 105
				// give 0.75. A flat range gives 1.0, and negative values clip to 0.
				if(m_curr_index > 0 && bar != null)
				{
					int bar_type = 0;
					if(bSampleList)
						bar_type = 2;
					int index1 = Math.max(0, m_curr_index - m_indicator_period + 1);
					int min_index, max_index;
					min_index = QDataContainer.get_min_index(index1, m_curr_index, bar_type);
					max_index = QDataContainer.get_max_index(index1, m_curr_index, bar_type);
					QBarData bar1 = null;
					QBarData bar2 = null;
					if(bSampleList)
					{
						if(min_index >= 0)
							bar1 = QDataContainer.s_compressed_list[min_index];
						if(max_index  >= 0)
							bar2 = QDataContainer.s_compressed_list[max_index] ;
					}
					else
					{
						if(min_index >= 0)
							bar1 = QDataContainer.s_price_list[min_index];
						if(max_index  >= 0)
							bar2 = QDataContainer.s_price_list[max_index] ;
					}
					if(bar2 != null && bar1 != null)
					{
						double val = 0.0;
						double max_val = bar2.get_high();
						double min_val = bar1.get_low();

						val = 1.0;
						if(max_val - min_val > 0.0)
							val = (bar.get_close() - min_val)/(max_val - min_val);
						if(val < 0.0)
							val = 0.0;

						// Fast: the raw value goes straight into the %D queue, and m_rsi_val is
						// the queue's mean once it is full. m_sell_countdown_count is the fill
						// count and m_buy_countdown_count the length.
						if(pChart.is_fast_stochastic_indicator_x(m_indicator_id))
						{
							shiftQueue_D(val); // this becomes a %D using the %K SMA calculated 

							if(m_sell_countdown_count == m_buy_countdown_count) // full
							{
								double sum = 0.0; // assume %D is the sum of the last %K values above / buy_countdown
								for(int k = 0; k < m_buy_countdown_count; ++k)
									sum += m_nDM_array[k];

								m_rsi_val = sum/(double)m_buy_countdown_count; // the most updated %D
							}
						}
						else
						{
							// Full, slow and Williams %R first average the raw value over
							// m_buy_setup_count bars and queue that mean as %K. %D is the mean of
							// the %K queue once it too is full.
							shiftQueue_K(val);

							if(m_sell_setup_count == m_buy_setup_count) // full
							{
								// SMA for %K
								double sum = 0.0;
								for(int k = 0; k < m_buy_setup_count; ++k)
									sum += m_pDM_array[k];
								double mostRecent = sum/(double)(m_buy_setup_count);

								shiftQueue_D(mostRecent);

								if(m_sell_countdown_count == m_buy_countdown_count) // full
								{
									sum = 0.0;
									for(int k = 0; k < m_buy_countdown_count; ++k)
										sum += m_nDM_array[k];
									m_rsi_val = sum/(double)m_buy_countdown_count;
								}
							}
						}
					}
				}
			}
			else if(pChart.is_ADX_indicator_x(m_indicator_id)||pChart.is_ATR_indicator_x(m_indicator_id))
			{
				// ADX/ATR directional movement keeps only the larger of the up and down moves,
				// with both 0 when both moves are negative or equal. Here m_buy_setup_count,
				// m_buy_countdown_count, m_sell_setup_count and m_sell_countdown_count count the
				// pDM, nDM, TR and DX queues, which advance together.
				if(m_curr_index > 0 && bar != null)
				{
					if(bSampleList)
						prev_bar = QDataContainer.s_compressed_list[m_curr_index-1];
					else
						prev_bar = QDataContainer.s_price_list[m_curr_index-1];

					double DM_plus = 0.0;
					double DM_neg = 0.0;

					double UpMove = bar.get_high() - prev_bar.get_high();
					double DownMove = prev_bar.get_low() - bar.get_low();

					if( UpMove < 0.0 && DownMove < 0.0)
					{
						DM_plus = DM_neg =  0.0;
					}
					else
					{
						if(UpMove > DownMove)
						{
							DM_plus = UpMove;
							DM_neg =  0.0;
						}
						else
						{
							if(DownMove > UpMove)
							{
								DM_plus = 0.0;
								DM_neg =  DownMove;
							}
						}
					}

					double D1 = bar.get_high() - bar.get_low();
					double D2 = Math.abs((bar.get_high() - prev_bar.get_close()));
					double D3 = Math.abs(bar.get_low() - prev_bar.get_close());
					double curr_TR =Math.max(Math.max(D1, D2), D3);

					double curr_pDM = DM_plus;
					double curr_nDM = DM_neg;

					double fPrev = 1.0/m_indicator_period;
					double fNew = (double)(m_indicator_period-1)/m_indicator_period;
					// Once the queues are full, Wilder smoothing uses the last stored value: with
					// period 14, new = x/14 + 13/14 * previous. Before that, the new value is
					// averaged with the values already queued.
					if(m_buy_setup_count == m_indicator_period)
					{
						curr_pDM = fPrev*curr_pDM + fNew*m_pDM_array[m_buy_setup_count-1];
						curr_nDM = fPrev*curr_nDM + fNew*m_nDM_array[m_buy_countdown_count-1];
						curr_TR = fPrev*curr_TR + fNew*m_TR_array[m_sell_setup_count-1];
					}
					else
					{
						double sum_pos = curr_pDM;
						double sum_neg = curr_nDM;						
						double sum_TR = curr_TR;
						for(int i = 0; i < m_buy_setup_count; ++i)
						{
							sum_pos += m_pDM_array[i];
							sum_neg += m_nDM_array[i];
							sum_TR  += m_TR_array[i];
						}
						curr_pDM = sum_pos/(m_buy_setup_count+1);
						curr_nDM = sum_neg/(m_buy_countdown_count+1);
						curr_TR = sum_TR/(m_sell_setup_count+1);
					}
					shiftQueue_pDM(curr_pDM);
					shiftQueue_nDM(curr_nDM);
					shiftQueue_TR(curr_TR);

					double pDI = 0.0;
					double nDI = 0.0;
					// DI values stay ratios here. get_pDI and get_nDI scale them by 100, and
					// getADX multiplies the smoothed DX by 100.
					if(curr_TR > 0.00001)
					{
						pDI = curr_pDM/curr_TR;
						nDI = curr_nDM/curr_TR;
					}

					// DX = |+DI - -DI| / (+DI + -DI); for example, 0.3 and 0.1 give 0.5. The sum
					// test avoids dividing by zero.
					double val = Math.abs(pDI - nDI);
					if(Math.abs(pDI + nDI) > 0.00001)
						val /= (pDI + nDI);
					
					if(m_sell_countdown_count == m_indicator_period) // full
						val = fPrev*val + fNew*m_DX_array[m_sell_countdown_count-1];	
					else
					{
						double sum = val;						
						for(int i = 0; i < m_sell_countdown_count; ++i)
							sum += m_DX_array[i];
						val = sum/(m_sell_countdown_count+1);
					}

					shiftQueue_DX(val);
				}
			}
			else if(pChart.is_Ultimate_indicator_x(m_indicator_id))
			{
				if(m_curr_index > 0 && bar != null)
				{
					if(bSampleList)
						prev_bar = QDataContainer.s_compressed_list[m_curr_index-1];
					else
						prev_bar = QDataContainer.s_price_list[m_curr_index-1];

					if(prev_bar != null)
					{
						// Buying pressure is the close minus the lower of the low and the previous
						// close. The range is the higher of the close and the previous high, minus
						// that same lower value.
						double buying_pressure = bar.get_close() - Math.min(bar.get_low(), prev_bar.get_close());
						double true_range = Math.max(bar.get_close(), prev_bar.get_high()) - Math.min(bar.get_low(), prev_bar.get_close());
						shiftQueue_TR(true_range);
						shiftQueue_DX(buying_pressure);
						if(m_sell_setup_count == m_indicator_period) // full
						{
							// sums over the short, middle and full periods
							double sum_dx = 0.0;
							double sum_tr = 0.0;
							double sum_dx2 = 0.0;
							double sum_tr2 = 0.0;
							double sum_dx3 = 0.0;
							double sum_tr3 = 0.0;
							// m_buy_setup_count and m_buy_countdown_count are the short and middle
							// window lengths. With 7, 14 and a period of 28, first_iteration is
							// 21, so the short sums cover the newest 7 entries and the middle sums
							// the newest 14.
							int first_iteration = m_indicator_period - m_buy_setup_count;
							int second_iteration = m_indicator_period - m_buy_countdown_count;
							for(int i = 0; i < m_indicator_period; ++i)
							{
								if(i >= first_iteration)
								{
									sum_dx += m_TR_array[i];
									sum_tr += m_DX_array[i];
								}
								if(i >= second_iteration)
								{
									sum_dx2 += m_TR_array[i];
									sum_tr2 += m_DX_array[i];
								}
								sum_dx3 += m_TR_array[i];
								sum_tr3 += m_DX_array[i];
							}

							// weighted 4:2:1 average of the three pressure/range ratios
							double val1 = sum_dx/m_buy_setup_count; // shortest period, most recent values
							double val2 = sum_tr/m_buy_setup_count;							
							double val3 = sum_dx2/m_buy_countdown_count; // middle period
							double val4 = sum_tr2/m_buy_countdown_count;
							double val5 = sum_dx3/m_indicator_period; // full period
							double val6 = sum_tr3/m_indicator_period;
							// The sum_dx* totals hold ranges and the sum_tr* totals hold buying
							// pressure, so val2/val1 is pressure over range for the short window.
							// If a range average is near zero, the value falls back to 100 when
							// pressure exists and 50 otherwise.
							if(!(val1 < 0.00001) && !(val3 < 0.00001) && !(val5 < 0.0001))
								m_rsi_val = 100.0*(4*val2/val1 + 2*val4/val3 + val6/val5)/7;
							else if(!(val2 < 0.00001) && !(val6 < 0.00001))
								m_rsi_val = 100.0;
							else
								m_rsi_val = 50.0;

							calculate_indicator_overlay(m_rsi_val);				
						}
					}
				}
			}
			// DeMark counts and stop, run for DeMark or forced TR/TD mode. The index must be above
			// 5 so that bar4, four bars back, exists.
			if((m_tr_td_counts || pChart.is_demark_indicator_x(m_indicator_id)) && m_curr_index > 5 && bar != null)
			{
				if(bSampleList)
					prev_bar = QDataContainer.s_compressed_list[m_curr_index-1];
				else
					prev_bar = QDataContainer.s_price_list[m_curr_index-1];
			
				// find ATR

				double D1 = bar.get_high() - bar.get_low();
				double D2 = Math.abs((bar.get_high() - prev_bar.get_close()));
				double D3 = Math.abs(bar.get_low() - prev_bar.get_close());
				double curr_TR = Math.max(Math.max(D1, D2), D3);
				double fPrev = 1.0/m_ATR_lookback_period;
				double fNew = (double)(m_ATR_lookback_period-1)/m_ATR_lookback_period;

				// DeMark ATR: a running mean until the queue holds m_ATR_lookback_period values,
				// then Wilder smoothing with 1/150 and 149/150.
				if(m_array_index == m_ATR_lookback_period)
					curr_TR = fPrev*curr_TR + fNew*m_TR_array[m_array_index-1];
				else
				{
					double sum = curr_TR;						
					for(int i = 0; i < m_array_index; ++i)
						sum += m_TR_array[i];
					curr_TR = sum/(m_array_index+1);
				}
				shiftQueue_TR(curr_TR);

				m_macd_line = 3.0*curr_TR; // Stoploss is 3 times Average True Range stored in m_macd_line

				QBarData bar1 = null;
				QBarData bar2 = null;
				QBarData bar3 = null;
				QBarData bar4 = null;
				if(bSampleList)
				{
					bar4 = QDataContainer.s_compressed_list[m_curr_index-4];
					bar2 = QDataContainer.s_compressed_list[m_curr_index-2];
				}
				else
				{
					bar4 = QDataContainer.s_price_list[m_curr_index-4];
					bar2 = QDataContainer.s_price_list[m_curr_index-2];
				}
				// bar1 and bar3 are fetched only from index 9. A setup count of 9 needs nine
				// qualifying calls from index 6 onward, so when the perfection tests below read
				// them the index is at least 14.
				if(m_curr_index >= 9)
				{
					if(bSampleList)
					{
						bar1 = QDataContainer.s_compressed_list[m_curr_index-1];
						bar2 = QDataContainer.s_compressed_list[m_curr_index-2];
						bar3 = QDataContainer.s_compressed_list[m_curr_index-3];
					}
					else
					{
						bar1 = QDataContainer.s_price_list[m_curr_index-1];
						bar2 = QDataContainer.s_price_list[m_curr_index-2];
						bar3 = QDataContainer.s_price_list[m_curr_index-3];
					}
				}

				// Buy setup: each close below the close four bars back adds one and ends any sell
				// setup; the count is a byte, hence the cap at 127. During the first nine bars,
				// m_average_ups tracks the setup's highest high.
				if(bar.get_close() < bar4.get_close())
				{
					m_sell_setup_count = 0;
					m_perfections &= ~2;
					if(m_buy_setup_count < 127)
						++m_buy_setup_count;

					if(m_buy_setup_count == 1)
						m_average_ups = bar.get_high();
					else
					{
						if(m_buy_setup_count <= 9)
							m_average_ups = Math.max(m_average_ups, bar.get_high());
					}

					// Only the ninth bar does this, so a setup that runs past 9 keeps counting
					// without restarting the countdown. The restart clears the buy countdown, bit
					// 2 and the stop, sets the low tracker to its 100000.0 empty value, and saves
					// the setup high for the cancel test. Bit 0 is set when bar 8 or bar 9 has a
					// low below both bar 6 and bar 7.
					if(m_buy_setup_count == 9)
					{
						m_buy_countdown_count = 0;
						m_perfections &= ~4;
						m_prev_average_downs = 100000.0;
						m_countdown_min_index = -1;
						m_rsi_val = -1.0;
						m_saved_setup_max = m_average_ups;

						// find min for perfected bit (bit 0)
						double min_val = Math.min(bar3.get_low(), bar2.get_low());
						if(bar.get_low() < min_val || bar1.get_low() < min_val)
							m_perfections |= 1;
					}
				}
				else
				{						
					// Sell setup mirrors the buy setup, with closes above the close four bars
					// back; m_average_downs tracks the lowest low.
					if(bar.get_close() > bar4.get_close())
					{
						m_buy_setup_count = 0;
						m_perfections &= ~1;
						if(m_sell_setup_count < 127)
							++m_sell_setup_count;

						if(m_sell_setup_count == 1)
							m_average_downs = bar.get_low();
						else
						{
							if(m_buy_setup_count <= 9)
								m_average_downs = Math.min(m_average_downs, bar.get_low());
						}

						if(m_sell_setup_count == 9)
						{
							m_sell_countdown_count = 0;
							m_perfections &= ~4;
							m_prev_average_ups = 0.0;
							m_countdown_max_index = -1;
							m_rsi_val = -1.0;
							m_saved_setup_min = m_average_downs;

							// find max for perfected bit (bit 1)
							double max_val = Math.max(bar3.get_high(), bar2.get_high());
							if(bar.get_high() > max_val || bar1.get_high() > max_val)
								m_perfections |= 0x2;
						}
					}
					else
					{
						// A close equal to the close four bars back ends both setups and clears
						// both perfection bits.
						m_buy_setup_count = 0;
						m_sell_setup_count = 0;
						m_perfections &= ~3; // reset low/high bits
					}
				}


				// Buy countdown bar: a close below the low two bars back, counted once a setup has
				// reached 9 or while a countdown is running, so countdown bars need not be
				// consecutive. The lowest countdown low and its index feed the stop.
				if(bar.get_close() < bar2.get_low() && (m_buy_setup_count >= 9 || m_buy_countdown_count > 0))
				{
					if(m_buy_countdown_count < 127) 
						++m_buy_countdown_count;

					m_current_buy_countdown = m_buy_countdown_count;

					if(m_buy_countdown_count == 1)
					{
						m_countdown_min_index = m_curr_index;
						m_prev_average_downs = bar.get_low();
					}
					else
					{
						if(m_prev_average_downs > bar.get_low())
						{
							m_countdown_min_index = m_curr_index;
							m_prev_average_downs = bar.get_low();
						}
					}
				}
				else
					m_current_buy_countdown = 0;

				// Sell countdown bar mirrors this: a close above the high two bars back, with the
				// highest countdown high and its index kept for the stop.
				if(bar.get_close() > bar2.get_high() && (m_sell_setup_count >= 9 || m_sell_countdown_count > 0))
				{
					if(m_sell_countdown_count < 127) 
						++m_sell_countdown_count;

					m_current_sell_countdown = m_sell_countdown_count;

					if(m_sell_countdown_count == 1)
					{
						m_countdown_max_index = m_curr_index;
						m_prev_average_ups = bar.get_high();
					}
					else
					{
						if(m_prev_average_ups < bar.get_high())
						{
							m_countdown_max_index = m_curr_index;
							m_prev_average_ups = bar.get_high();
						}
					}
				}
				else
					m_current_sell_countdown = 0;

				// Cancel the buy countdown count if the price rises above the highest high of the buy setup.
				if(m_buy_countdown_count > 0 && bar.get_high() > m_saved_setup_max)
				{
					// Cancelling clears the count, bit 2 and the stop, so m_rsi_val reads -1.0
					// until a new countdown completes.
					m_buy_countdown_count = 0;
					m_perfections &= ~4;
					m_prev_average_downs = 100000.0;
					m_countdown_min_index = -1;
					m_rsi_val = -1.0;
				}

				// Cancel the sell countdown count if the price falls below the lowest low of the sell setup.
				if(m_sell_countdown_count > 0 && bar.get_low() < m_saved_setup_min)
				{
					m_sell_countdown_count = 0;
					m_perfections &= ~4;
					m_prev_average_ups = 0.0;
					m_countdown_max_index = -1;
					m_rsi_val = -1.0;
				}	

				if(m_buy_countdown_count  >= 13) // buy countdown complete: compute the stoploss
				{
					if(m_buy_countdown_count == 13 && bar1 != null) // Bit 2 is set if the low of bar l is less than or equal to the close of bar l-1
					{
						if(bar.get_low() <= bar1.get_close() )
							m_perfections |= 0x4;
					}
					// Resistance is the higher of the lowest bar's high and the close before it.
					// The stop sits as far below the low as the resistance is above it; for
					// example, low 100, high 103 and previous close 102 give 97.
					double resistance = 0.0;
					if(bSampleList)
					{
						QBarData min_bar = QDataContainer.s_compressed_list[m_countdown_min_index];
						resistance = min_bar.get_high();
						if(m_countdown_min_index > 0)
						{
							min_bar = QDataContainer.s_compressed_list[m_countdown_min_index-1];
							resistance = Math.max(resistance, min_bar.get_close());
						}
					}
					else
					{
						QBarData min_bar = QDataContainer.s_price_list[m_countdown_min_index];
						resistance = min_bar.get_high();
						if(m_countdown_min_index > 0)
						{
							min_bar = QDataContainer.s_price_list[m_countdown_min_index-1];
							resistance = Math.max(resistance, min_bar.get_close());
						}
					}
					m_rsi_val = m_prev_average_downs - (resistance - m_prev_average_downs);
				}


				if(m_sell_countdown_count >= 13) // sell countdown complete: compute the stoploss
				{
					if(m_sell_countdown_count == 13 && bar1 != null) // Bit 2 is set if the high of bar l is greater than or equal to the close of bar l-1
					{
						if(bar.get_high() >= bar1.get_close() )
							m_perfections |= 0x4;
					}
					double price = 100000.0;
					if(bSampleList)
					{
						QBarData max_bar = QDataContainer.s_compressed_list[m_countdown_max_index];
						price = max_bar.get_low();
						if(m_countdown_max_index > 0)
						{
							max_bar = QDataContainer.s_compressed_list[m_countdown_max_index-1];
							price = Math.min(price, max_bar.get_close());
						}
					}
					else
					{
						QBarData max_bar = QDataContainer.s_price_list[m_countdown_max_index];
						price = max_bar.get_low();
						if(m_countdown_max_index > 0)
						{
							max_bar = QDataContainer.s_price_list[m_countdown_max_index-1];
							price = Math.min(price, max_bar.get_close());
						}
					}
					// Sell stop mirrors the buy stop. Example: high 110, with 107 the smaller of
					// the low and the previous close, gives 113.
					m_rsi_val = m_prev_average_ups + (m_prev_average_ups - price);
				}
			}
		}

		// Advanced even when bar was null, so warm-up tests count every call.
		++m_counter;
	}

	// Getters
	public int get_buy_setup_count(){ return m_buy_setup_count; } // Buy Setup count
	/**
	 * Outside DeMark mode, these counts hold queue fill counts or window lengths instead of setups
	 * and countdowns.
	 */
	public int get_sell_setup_count(){ return m_sell_setup_count; } // Sell Setup count
	public int get_buy_countdown_count(){ return m_buy_countdown_count;	}// Buy countdown	
	public int get_sell_countdown_count(){ return m_sell_countdown_count; }// Sell countdown
	/**
	 * Non-zero only when the latest bar was itself a countdown bar.
	 */
	public int get_current_buy_countdown(){ return m_current_buy_countdown; }// current buy countdown	
	public int get_current_sell_countdown(){ return m_current_sell_countdown; }// current Sell countdown
	/**
	 * Packs six DeMark bytes and the perfection bits into eight bytes and reads them as one double
	 * in ByteBuffer's default big-endian order, so byte 0 (buy setup) is the most significant. A
	 * reader has to write the double back into a ByteBuffer and read the bytes in the same order.
	 * Byte 7 is always 0.
	 */
	public double packDeMarkInfo()
	{ 
		byte byte_array[] = new byte[8];

		byte_array[0] = m_buy_setup_count;
		byte_array[1] = m_sell_setup_count;
		byte_array[2] = m_buy_countdown_count;
		byte_array[3] = m_sell_countdown_count;
		byte_array[4] = m_current_buy_countdown;
		byte_array[5] = m_current_sell_countdown;
		byte_array[6] = m_perfections;
		byte_array[7] = 0;
		
		return ByteBuffer.wrap(byte_array).getDouble();
	}// all DeMark counts packed into one double
	/**
	 * The latest countdown stop, or -1.0 after a countdown restarts or is cancelled.
	 */
	public double getCountdownStoploss(){ return m_rsi_val; }// countdown stoploss
	/**
	 * Meaningful only in DeMark mode; the MACD and PPO branches write to the same field.
	 */
	public double getStoplossRange(){ return m_macd_line; }// 3 x ATR
	/**
	 * Same field as the other oscillators; meaningful only when the Bollinger bandwidth branch
	 * ran.
	 */
	public double getBollingerBandwidth(){ return m_rsi_val; }// Bollinger bandwidth

	/**
	 * Standard deviation, through UTIL_STATS.getSTD, of the closes in the slot's window ending at
	 * m_curr_index, with the end clamped to the last bar of the chosen list. Returns 0.0 when
	 * fewer than period bars exist. A bar that cannot be read leaves its slot at 0.0.
	 */
	public double getSTDVal(int overlay, boolean bSampleList) // bSampleList = use compressed list vs full price list
	{
		int period = m_overlay_periods[overlay];
		int end_index = m_curr_index;
		if(bSampleList)
		{
			if(end_index >= QDataContainer.s_compressed_list.length)
				end_index = QDataContainer.s_compressed_list.length-1;
		}
		else
		{
			if(end_index >= QDataContainer.s_price_list.length)
				end_index = QDataContainer.s_price_list.length-1;
		}

		double data_array[] = null;
		int start_index = end_index-period+1;
		double std_val = 0.0;
		if(start_index >= 0)
		{
			data_array = new double[period];
			int counter = 0;
			for(int i = start_index; i <= end_index; ++i)
			{
				QBarData bar = null;
				if(bSampleList)
				{
					if(QDataContainer.s_compressed_list != null && i < QDataContainer.s_compressed_list.length) 
						bar = QDataContainer.s_compressed_list[i];
				}
				else
				{
					if(QDataContainer.s_price_list != null && i < QDataContainer.s_price_list.length) 
						bar = QDataContainer.s_price_list[i];
				}

				if(bar != null)
					data_array[counter++] = bar.get_close();
			}
			std_val = UTIL_STATS.getSTD(data_array);
		}
		
		return std_val;
	}

	/**
	 * Divides the rolling sum by m_indicator_period; during the first period-1 bars the sum holds
	 * fewer values than that.
	 */
	public double get_SMA_sentiment()
	{
		return m_macd_total/m_indicator_period;
	}

	/**
	 * Same division for the breakout sum.
	 */
	public double get_SMA_breakout_difference()
	{
		return m_macd_total/m_indicator_period;
	}

	/**
	 * Returns the SMA when m_indicator_MA_index[overlay] is 1, the EMA when it is 2, and 0.0 for
	 * anything else.
	 */
	public double getIndicatorOverlayVal(int overlay)
	{
		double val = 0.0;

		ISCharts pChart = ISCharts.getInstance();
		if(pChart.m_indicator_MA_index[overlay]==1)
			val = m_indicator_sma_val_array[overlay];
		else
		{
			if(pChart.m_indicator_MA_index[overlay]==2)
				val = m_indicator_ema_val_array[overlay];
		}

		return val;
	}

	/**
	 * SAR, McGinley and SuperTrend slots return their own state. Any other slot returns its EMA
	 * when its previous-EMA entry is non-negative. Otherwise it returns the SMA from the running
	 * sum once m_curr_index reaches period-1. -0.1 means no value yet.
	 */
	public double getOverlayVal(int overlay)
	{
		double val = -0.1;

		ISCharts pChart = ISCharts.getInstance();
		int overlay_type = -1;
		boolean bIndicatorFound = false;
		if(overlay < pChart.m_overlay_types.length)
		{
			overlay_type =  pChart.m_overlay_types[overlay];
			if(pChart.is_parabolic_SAR(overlay_type))
			{
				val = m_SAR;
				bIndicatorFound = true;
			}
			else
			{
				if(pChart.is_McGinley_Dynamic(overlay_type))
				{
					val = m_mcginley;
					bIndicatorFound = true;
				}
				else
				{
					if(pChart.is_SuperTrend(overlay_type))
					{
						val = m_supertrend;
						bIndicatorFound = true;
					}
				}
			}
		}

		if(!bIndicatorFound)
		{
			if(m_prev_ema_array[overlay] < 0.0)
			{
				if(m_curr_index >= m_overlay_periods[overlay]-1)
				{
					if(m_overlay_periods[overlay] > 0)
						val = m_totals[overlay]/m_overlay_periods[overlay];
				}
			}
			else
				val = m_ema_val_array[overlay];
		}

		return val;
	}

	public double getMACDLine()
	{
		return m_macd_line;
	}
	
	public double getSignalLine()
	{
		return m_signal_line;
	}

	/**
	 * The histogram is the gap between the MACD line and its signal; for example, 1.5 and 1.2 give
	 * 0.3.
	 */
	public double getMACDHistogram()
	{
		return m_macd_line - m_signal_line;
	}

	/**
	 * This getter and those below through getROC all return m_rsi_val; which name is meaningful
	 * depends on the branch scanRight ran for this engine.
	 */
	public double getRSIVal()
	{
		return m_rsi_val;
	}

	public double getCCI()
	{
		return m_rsi_val;
	}

	public double getChaikin()
	{
		return m_rsi_val;
	}

	public double getUOVal()
	{
		return m_rsi_val;
	}

	public double getMFI()
	{
		return m_rsi_val;
	}

	public double getROC()
	{
		return m_rsi_val;
	}

	/**
	 * Aroon Up from the age of the highest bar: with period 14 and the maximum three bars back,
	 * 100*(14-3)/14 = 78.6. A maximum on the current bar gives 100.
	 */
	public double getAroonUp()
	{
		int diff = m_curr_index - m_countdown_max_index;
		return (100.0 * (m_indicator_period - diff))/m_indicator_period;
	}

	/**
	 * Aroon Down uses the age of the lowest bar in the same way.
	 */
	public double getAroonDown()
	{
		int diff = m_curr_index - m_countdown_min_index;
		return (100.0 * (m_indicator_period - diff))/m_indicator_period;
	}

	// indicator_future_val
	public double indicator_future_val(double close)
	{
		// What-if value for a hypothetical next close, on non-intraday charts only. -99999.0 means
		// unsupported or too little data. The last bar of the full price list is treated as the
		// previous bar, except by RSI, which puts the close in place of the last bar's.
		ISCharts pChart = ISCharts.getInstance();
		double	future_val = -99999.0;
		if(!pChart.is_intraday_chart())
		{
			if(pChart.is_RSI_indicator_x(m_indicator_id))
				future_val = RSI_future_val(close);
			else
				if(pChart.is_ROC_indicator_x(m_indicator_id))
					future_val = ROC_future_val(close);
				else
					if(pChart.is_CCI_indicator_x(m_indicator_id))
						future_val = CCI_future_val(close);
					else
						if(pChart.is_WilliamR_indicator_x(m_indicator_id))
							future_val = WilliamR_future_val(close);
		}

		return future_val;
	}

	// ROC_future_val
	public double ROC_future_val(double close)
	{
		// Change against the last bar's close; for example, 52 against 50 gives 4. Needs more than
		// two bars, otherwise -99999.0.
		int count = QDataContainer.s_price_list.length;
		double curr_val = -99999.0;
		if(count > 2)
		{
			QBarData prev_bar = QDataContainer.s_price_list[count-1];
			curr_val = 100.0*(close - prev_bar.get_close())/prev_bar.get_close();
		}

		return curr_val;
	}

	/**
	 * Adds close to the last m_indicator_period bars' range, widening it when close falls outside.
	 * It averages the resulting raw value with the newest m_buy_setup_count-1 entries of the
	 * smoothing queue, in place of the oldest, and maps 0..1 to -100..0. For example, if every
	 * value is 0.5 the result is -50.
	 */
	public double WilliamR_future_val(double close)
	{
		int count = QDataContainer.s_price_list.length;
		double curr_val = -99999.0;
		if(count > m_indicator_period)
		{
			int index1 = Math.max(0, count - m_indicator_period);
			int min_index = QDataContainer.get_min_index(index1, count-1, 0);
			int max_index = QDataContainer.get_max_index(index1, count-1, 0);
			QBarData bar1 = null;
			QBarData bar2 = null;
			if(min_index >= 0)
				bar1 = QDataContainer.s_price_list[min_index];
			if(max_index  >= 0)
				bar2 = QDataContainer.s_price_list[max_index] ;
			if(bar2 != null && bar1 != null)
			{
				double max_val = Math.max(close, bar2.get_high());
				double min_val = Math.min(close, bar1.get_low());
				double val = 1.0;
				if(max_val - min_val > 0.0)
					val = (close - min_val)/(max_val - min_val);
				if(val < 0.0)
					val = 0.0;			

				double sum = val;
				for(int k = 1; k < m_buy_setup_count; ++k)
					sum += m_pDM_array[k];
				double mostRecent = sum/(double)(m_buy_setup_count);
				curr_val = mostRecent*100.0-100.0; 
			}
		}

		return curr_val;
	}

	// CCI_future_val
	public double CCI_future_val(double close)
	{
		// TP = (High + Low + Close) / 3, SMA of TP over n periods, Mean Deviation = sum(|SMA - TP|) / n, CCI = (TP - SMA) / (0.015 x Mean Deviation)
		int count = QDataContainer.s_price_list.length;
		double curr_val = -99999.0;
		if(count > m_indicator_period)
		{
			// The close stands in for the next typical price and replaces the oldest queued value
			// (index 0) in both the SMA and the mean deviation.
			double typical_val = close;
			double sum = typical_val;

			for(int i = 1; i < m_indicator_period; ++i)
				sum += m_pDM_array[i];
			double SMA = sum/m_indicator_period;
			sum = Math.abs(SMA - typical_val);
			for(int i = 1; i < m_indicator_period; ++i)
				sum += Math.abs(SMA - m_pDM_array[i]);
			double MAD = sum/m_indicator_period;
			curr_val = (typical_val - SMA)/(0.015*MAD);
		}

		return curr_val;
	}

	// RSI_future_val
	public double RSI_future_val(double close)
	{
		// Applies one Wilder step from m_prev_average_*, which hold the averages from before the
		// last bar, comparing close with the close two bars from the end. Returns -1.0 unless
		// there are more than m_indicator_period bars.
		double curr_val = -1.0;
		double ups = 0;
		double downs = 0;

		int count = QDataContainer.s_price_list.length;
		if(count > m_indicator_period)
		{
			QBarData prev_bar2 = QDataContainer.s_price_list[count-2];
			double prev_price = prev_bar2.get_close();
			if(close > prev_price)
				ups = close - prev_price;
			else
			{
				if(close < prev_price)
					downs = prev_price - close;
			}

			double average_ups = (m_prev_average_ups*(m_indicator_period-1)+ups)/m_indicator_period;
			double average_downs = (m_prev_average_downs*(m_indicator_period-1)+downs)/m_indicator_period;
			if(average_downs == 0.0)
			{
				if(average_ups == 0.0)
					curr_val = 50.0;
				else
					curr_val = 100.0;
			}
			else
			{
				double temp = average_ups/average_downs;
				curr_val = 100.0 - (100.0/(1+ temp));
			}
		}

		return curr_val;
	}

	// indicator_future_price
	public double indicator_future_price(double future_indicator_val)
	{
		ISCharts pChart = ISCharts.getInstance();
		// Stays -99999.0 on intraday charts and for indicators without an inverse.
		double	future_val = -99999.0;
		if(!pChart.is_intraday_chart())
		{
			if(pChart.is_RSI_indicator_x(m_indicator_id))
				future_val = RSI_future_price(future_indicator_val);
			else
				if(pChart.is_ROC_indicator_x(m_indicator_id))
					future_val = ROC_future_price(future_indicator_val);
				else
					if(pChart.is_CCI_indicator_x(m_indicator_id))
						future_val = CCI_future_price(future_indicator_val);
					else
						if(pChart.is_WilliamR_indicator_x(m_indicator_id))
							future_val = WilliamR_future_price(future_indicator_val);
		}

		return future_val;
	}

	// Williams Percent R
	public double WilliamR_future_price(double future_indicator_val)
	{
		// Inverse of WilliamR_future_val. It turns the target into a smoothed 0..1 value, removes
		// the other queued values to get the raw value this bar needs, and maps that onto the
		// current low-high range. For example, target -50 with a queue of 3 keeping 0.4 and 0.6
		// gives 1.5 - 1.0 = 0.5, which is price 100 for a 90..110 range. A non-positive result
		// gives -1.0.
		int count = QDataContainer.s_price_list.length;
		double curr_val = -1.0;
		if(count > m_indicator_period)
		{
			int index1 = Math.max(0, count - m_indicator_period);
			int min_index = QDataContainer.get_min_index(index1, count-1, 0);
			int max_index = QDataContainer.get_max_index(index1, count-1, 0);
			QBarData bar1 = null;
			QBarData bar2 = null;
			if(min_index >= 0)
				bar1 = QDataContainer.s_price_list[min_index];
			if(max_index  >= 0)
				bar2 = QDataContainer.s_price_list[max_index] ;
			if(bar2 != null && bar1 != null)
			{
				double max_val = bar2.get_high();
				double min_val = bar1.get_low();
				double sum = (future_indicator_val+100.0)*m_buy_setup_count/100.0;
				for(int k = 1; k < m_buy_setup_count; ++k)
					sum -= m_pDM_array[k];
				double val = sum;

				if(val > 0.0)
					curr_val = val*(max_val - min_val) + min_val;
			}
		}

		return curr_val;
	}

	/**
	 * Uses the SMA and mean deviation of the queued typical prices as they stand and solves CCI =
	 * (P - SMA)/(0.015*MAD) for P. For example, SMA 100, MAD 2 and target 100 give 103. Unlike
	 * CCI_future_val, it keeps the oldest value in the window.
	 */
	public double CCI_future_price(double future_indicator_val)
	{
		// TP = (High + Low + Close) / 3, SMA of TP over n periods, Mean Deviation = sum(|SMA - TP|) / n, CCI = (TP - SMA) / (0.015 x Mean Deviation)
		int count = QDataContainer.s_price_list.length;
		double curr_val = -1.0;
		if(count > m_indicator_period)
		{
			//SMA calculation
			double sum = 0.0;
			for(int i = 0; i < m_indicator_period; ++i)
				sum += m_pDM_array[i];
			double SMA = sum/m_indicator_period;

			//MAD
			sum = 0;
			for(int i = 0; i < m_indicator_period; ++i)
				sum += Math.abs(SMA - m_pDM_array[i]);
			double MAD = sum/m_indicator_period;
			curr_val = SMA + future_indicator_val*(0.015*MAD);
		}

		return curr_val;
	}

	/**
	 * Inverse of ROC_future_val: last close 50 and target 4 give 50*4/100 + 50 = 52.
	 */
	public double ROC_future_price(double future_indicator_val)
	{
		int count = QDataContainer.s_price_list.length;
		double curr_val = -1.0;
		if(count > 2)
		{
			QBarData prev_bar = QDataContainer.s_price_list[count-1];
			curr_val = (future_indicator_val*prev_bar.get_close()/100.0) + prev_bar.get_close();
		}

		return curr_val;
	}

	/**
	 * Solves one Wilder step for the price that yields the target RSI, with the target turned into
	 * RS = 100/(100-target) - 1. A higher RS than now needs a gain of (n-1)(D*RS - U); a lower RS
	 * needs a loss of (n-1)(U - D*RS)/RS. For example, n 14, U 1, D 0.5 and target 70 give RS
	 * 2.333 and a gain of about 2.17 above the close two bars from the end.
	 */
	public double RSI_future_price(double future_indicator_val)
	{
		double curr_val = -1.0;
		int count = QDataContainer.s_price_list.length;
		if(count > m_indicator_period)
		{
			QBarData prev_bar2 = QDataContainer.s_price_list[count-2];
			double prev_price = prev_bar2.get_close();
			double ratio = 100.0/(100.0 - future_indicator_val) - 1.0;
			double prev_ratio = m_prev_average_ups/m_prev_average_downs;

			double adjust_val = 0.0;
			if(ratio > prev_ratio)
				adjust_val = (m_indicator_period-1)*(m_prev_average_downs*ratio - m_prev_average_ups);
			else
				if(ratio < prev_ratio)
					adjust_val = -(m_prev_average_ups*(m_indicator_period-1) - m_prev_average_downs*(m_indicator_period-1)*ratio)/ratio;

			curr_val = prev_price + adjust_val;
		}

		return curr_val;
	}

	/**
	 * The same inversion as RSI_future_price, but from the current averages, so it returns the
	 * move from the latest close rather than a price; an unchanged RS gives 0.
	 */
	public double getProjectionChange(double future_indicator_val)
	{
		double adjust_val = 0;
		QDataContainer.s_price_list[m_curr_index].get_close();
		double ratio = 100.0/(100.0 - future_indicator_val) - 1.0;
		double prev_ratio = m_average_ups/m_average_downs;

		if(ratio > prev_ratio)
			adjust_val = (m_indicator_period-1)*(m_average_downs*ratio - m_average_ups);
		else
			if(ratio < prev_ratio)
				adjust_val = -(m_average_ups*(m_indicator_period-1) - m_average_downs*(m_indicator_period-1)*ratio)/ratio;

		return adjust_val;
	}

	/**
	 * Newest smoothed DX times 100, or 0 before any ADX bar has been processed.
	 */
	public double getADX()
	{
		double val = 0.0;
		if(m_sell_countdown_count > 0)
			val = m_DX_array[m_sell_countdown_count-1] * 100.0;
		return val;
	}

	/**
	 * Reads m_TR_array at the ADX/ATR fill count m_sell_setup_count, i.e. the newest smoothed true
	 * range.
	 */
	public double getATR()
	{
		double val = 0.0;
		if(m_sell_setup_count > 0)
			val = m_TR_array[m_sell_setup_count-1];
		return val;
	}
	/**
	 * Newest smoothed Keltner true range, or 0 before the first Keltner bar.
	 */
	public double getKeltnerATR()
	{
		double val = 0.0;
		if(m_keltner_TR_index > 0)
			val = m_TR_array2[m_keltner_TR_index-1];
		return val;
	}
	
	public double getChikouSen()
	{
		return m_Chikou_sen;
	}

	public double getTenkanSen()
	{
		return m_Tenkan_sen;
	}

	public double getKijunSen()
	{
		return m_Kijun_sen;
	}

	/**
	 * Head of the Senkou A queue once it holds m_Kijun_period values, i.e. the value computed
	 * m_Kijun_period-1 calls earlier (25 with the default 26); 0.0 before that.
	 */
	public double getSenkouA()
	{
		double spanA = 0.0;
		if(m_SenkouA_count == m_Kijun_period)
			spanA = m_SenkouA_array[0];
		return spanA;
	}

	/**
	 * Head of the Senkou B queue, which is m_SenkouB_period long, so with 52 it returns the value
	 * from 51 calls earlier.
	 */
	public double getSenkouB()
	{
		double spanB = 0.0;
		if(m_SenkouB_count == m_SenkouB_period)
			spanB = m_SenkouB_array[0];
		return spanB;
	}

	/**
	 * OBV and ADL share m_signal_line; only the active branch's meaning holds.
	 */
	public double getOBV()
	{
		return m_signal_line;
	}

	public double getADL()
	{
		return m_signal_line;
	}

	/**
	 * +DI as a percent: newest smoothed +DM over newest smoothed TR; for example, 0.6 over 2.0
	 * gives 30.
	 */
	public double get_pDI()
	{
		double DI = 0.0;
		if(m_buy_setup_count > 0)
			DI = 100.0*(m_pDM_array[m_buy_setup_count-1]/m_TR_array[m_sell_setup_count-1]);
		return DI;
	}

	/**
	 * -DI the same way, from the newest smoothed -DM.
	 */
	public double get_nDI()
	{
		double DI = 0.0;
		if(m_buy_countdown_count > 0)
			DI = 100.0*(m_nDM_array[m_buy_countdown_count-1]/m_TR_array[m_sell_setup_count-1]);
		return DI;
	}

	//shiftQueue_SenkouA
	void shiftQueue_SenkouA(double senkoua)
	{
		if(m_SenkouA_count == m_Kijun_period) // full
		{
			for(int k = 1; k < m_SenkouA_count; ++k)
				m_SenkouA_array[k-1] = m_SenkouA_array[k];
			--m_SenkouA_count;
		}

		m_SenkouA_array[m_SenkouA_count++] = senkoua;
	}

	/**
	 * Fixed-length FIFO: when full, it shifts every entry down one, dropping index 0, then appends
	 * at the count. The Senkou A queue works the same way with m_Kijun_period.
	 */
	void shiftQueue_SenkouB(double senkoub)
	{
		if(m_SenkouB_count == m_SenkouB_period) // full
		{
			for(int k = 1; k < m_SenkouB_count; ++k)
				m_SenkouB_array[k-1] = m_SenkouB_array[k];
			--m_SenkouB_count;
		}

		m_SenkouB_array[m_SenkouB_count++] = senkoub;
	}

	//shiftQueue_K
	void shiftQueue_K(double K)
	{
		if(m_sell_setup_count == m_buy_setup_count) // full
		{
			for(int k = 1; k < m_sell_setup_count; ++k)
				m_pDM_array[k-1] = m_pDM_array[k];
			--m_sell_setup_count;
		}
		m_pDM_array[m_sell_setup_count++] = K;
	}

	//shiftQueue_D
	void shiftQueue_D(double D)
	{
		if(m_sell_countdown_count == m_buy_countdown_count) // full
		{
			for(int k = 1; k < m_sell_countdown_count; ++k)
				m_nDM_array[k-1] = m_nDM_array[k];
			--m_sell_countdown_count;
		}
		m_nDM_array[m_sell_countdown_count++] = D;
	}

	//shiftQueue_DX
	void shiftQueue_DX(double DX)
	{
		if(m_sell_countdown_count == m_indicator_period) // full
		{
			for(int k = 1; k < m_sell_countdown_count; ++k)
				m_DX_array[k-1] = m_DX_array[k];
			--m_sell_countdown_count;
		}
		m_DX_array[m_sell_countdown_count++] = DX;
	}

	/**
	 * FIFO of m_indicator_period entries counted by m_buy_setup_count. shiftQueue_K writes to the
	 * same array with m_sell_setup_count as the count and m_buy_setup_count as the length.
	 */
	void shiftQueue_pDM(double pDM)
	{
		if(m_buy_setup_count == m_indicator_period) // full
		{
			for(int k = 1; k < m_buy_setup_count; ++k)
				m_pDM_array[k-1] = m_pDM_array[k];
			--m_buy_setup_count;
		}
		m_pDM_array[m_buy_setup_count++] = pDM;
	}

	/**
	 * FIFO counted by m_buy_countdown_count. shiftQueue_D writes to the same array with
	 * m_sell_countdown_count as the count.
	 */
	void shiftQueue_nDM(double nDM)
	{
		if(m_buy_countdown_count == m_indicator_period) // full
		{
			for(int k = 1; k < m_buy_countdown_count; ++k)
				m_nDM_array[k-1] = m_nDM_array[k];
			--m_buy_countdown_count;
		}
		m_nDM_array[m_buy_countdown_count++] = nDM;
	}	

	/**
	 * One array, two modes. DeMark mode counts with m_array_index up to m_ATR_lookback_period;
	 * every other indicator counts with m_sell_setup_count up to m_indicator_period. The mode test
	 * must agree with the one init_arrays used, so that the count stays inside the array's length.
	 */
	void shiftQueue_TR(double TR)
	{
		ISCharts pChart = ISCharts.getInstance();
		if(m_tr_td_counts || pChart.is_demark_indicator_x(m_indicator_id))
		{
			if(m_array_index == m_ATR_lookback_period) // full
			{
				for(int k = 1; k < m_array_index; ++k)
					m_TR_array[k-1] = m_TR_array[k];
				--m_array_index;
			}

			m_TR_array[m_array_index++] = TR;
		}
		else
		{
			if(m_sell_setup_count == m_indicator_period) // full
			{
				for(int k = 1; k < m_sell_setup_count; ++k)
					m_TR_array[k-1] = m_TR_array[k];
				--m_sell_setup_count;
			}
			m_TR_array[m_sell_setup_count++] = TR;
		}
	}	

	/**
	 * Same shift-and-append FIFO for the Keltner/SuperTrend ATR values.
	 */
	void shiftQueue_TR2(double TR)
	{
		ISCharts.getInstance();

		if(m_keltner_TR_index == m_keltner_ATR_period) // full
		{
			for(int k = 1; k < m_keltner_TR_index; ++k)
				m_TR_array2[k-1] = m_TR_array2[k];
			--m_keltner_TR_index;
		}

		m_TR_array2[m_keltner_TR_index++] = TR;
	}	

	/**
	 * Same FIFO for each indicator-overlay slot; the slot's array must have been allocated by
	 * init_arrays with the slot's current period.
	 */
	void shiftQueue_indicator_overlay(double valin, int index)
	{
		ISCharts.getInstance();
		if(m_indicator_overlay_index[index] == m_indicator_overlay_periods[index]) // full
		{
			for(int k = 1; k < m_indicator_overlay_index[index]; ++k)
				m_indicator_overlay_arrays[index][k-1] = m_indicator_overlay_arrays[index][k];
			--m_indicator_overlay_index[index];
		}

		m_indicator_overlay_arrays[index][m_indicator_overlay_index[index]++] = valin;

	}

	/**
	 * 100 times the newest entry of the %D queue: the smoothed %K for full and slow, the raw value
	 * for fast.
	 */
	public double getfullK()
	{
		double val = 0.0;
		if(m_sell_countdown_count > 0)
			val = 100.0*m_nDM_array[m_sell_countdown_count-1];
		return val;
	}

	/**
	 * Stochastic %D scaled to 0..100.
	 */
	public double getfullD()
	{
		return 100.0*m_rsi_val;
	}

	/**
	 * Sum of all bar ranges since reset divided by m_indicator_period; for example, 20 bars
	 * summing 30 with period 14 give about 2.14.
	 */
	public double getVolatility() // average range
	{
		return m_total_range/m_indicator_period;
	}

	public double getSAR()
	{
		return m_SAR;
	}

	/**
	 * Both Donchian getters return -1.0 until the Donchian windows are available.
	 */
	public double getDonchianUpper()
	{
		return m_donchian_upper;
	}

	public double getDonchianLower()
	{
		return m_donchian_lower;
	}
}
