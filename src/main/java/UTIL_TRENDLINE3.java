import java.util.Iterator;
import java.util.Vector;

/*
	Searches all bottom left points for possible trendline points

	Goes through all previous existing trendline points and test to see if it is linear

	Process:

	a. collect the bottom (or top) points found by the hump engine.

	b. scan back for trend points from the latest bottom point
	c. discard out of lines immediately, make a new pair.
*/

class UTIL_TRENDLINE3 {

	final int s_duration = 14;
	PATTERN_TOP2 m_hump_engine = null; // finds the bottom (or top) points

	double m_trend_slope;
	double m_trend_intercept;
	// if not set, this is computed automatically
	double m_distance_threshold;
	double m_amplitude_distance_ratio;
	public double m_average_amplitude;

	// whether low/high filters are used
	public boolean m_disregard_direction;

	// for best fit type
	boolean m_search_bottom;
	int m_search_type;

	// properties
	double m_seperation_deviation = -1.0;
	double m_interval_centroid_deviation = -1.0;
	double m_amplitude_deviation = -1.0;

	int m_tail_wall_distance_ratio = 8;
	private double m_min_slope = -1.0;

	// hysterisis
	int m_min_duration = 0;
	// divides the distance between two points to get the minimum separation
	int m_close_distance_ratio = 15;
	int m_min_seperation = 0;

	int m_last_scan_index = -1;

	public Vector m_bottom_vector;
	public Vector m_trend_line_vector;
	public Vector m_trend_index_vector;
	public Vector m_total_index_vector;
	public Vector m_amplitude_vector;

	/**
	 * The vectors and the hump engine are created once here; reset and my_reset clear them rather
	 * than replace them.
	 */
	UTIL_TRENDLINE3(boolean bottom)
	{
		// search_type is used by UTIL_BEST_FIT_SLOPE

		m_trend_slope = 0.0;
		m_trend_intercept = 0.0;
		m_distance_threshold = 0.50;
		m_amplitude_distance_ratio = 8.0;
		m_average_amplitude = (double) 0.0;
		// by default, strict direction is observed
		m_disregard_direction = false;

		// Passing true makes this search highs, and search type 0 means bottoms.
		m_search_bottom = !bottom; // receives the input then inverts, message is non-obvious
		m_bottom_vector = new Vector(3);
		m_trend_index_vector = new Vector(3);
		m_amplitude_vector = new Vector(5);

		m_trend_line_vector = new Vector(); // unknown size
		m_total_index_vector = new Vector(3); 

		m_hump_engine = new PATTERN_TOP2(s_duration, 3.0, m_search_bottom);

		if (m_search_bottom)
			m_search_type = 0;
		else
			m_search_type = 1;

	}

	public boolean scanRight(int index) {
		boolean bottom_found = false;
		int bottom_index = -1;
		int trend_size = 0;
		int size = m_bottom_vector.size();
		boolean do_not_rescan = false;
		// When more than two indices have passed since the last call, the hump engine is replayed
		// over every skipped index so no bottom is lost. The loop includes index itself, and
		// the newest find becomes the anchor.
		if (index - m_last_scan_index > 2) {
			for (int ii = m_last_scan_index + 1; ii <= index; ii++) {
				if (m_hump_engine.scanRight(ii)) {
					bottom_index = m_hump_engine.get_top_index();
					if (bottom_index != -1) {
						Integer iBoxed = new Integer(bottom_index);
						m_bottom_vector.add(iBoxed);
					}
				}
			}
			// Bottoms from the replay are already in m_bottom_vector, so this flag keeps the
			// anchor from being added a second time further down.
			do_not_rescan = true;
			if (size < m_bottom_vector.size()) {
				bottom_found = true;
				Integer iBoxed = (Integer) m_bottom_vector.get(m_bottom_vector.size() - 1);
				bottom_index = iBoxed;
			}

		} else {
			bottom_found = m_hump_engine.scanRight(index);
			bottom_index = m_hump_engine.get_top_index();
		}

		// Lines are rebuilt from scratch on every call, so the return value and
		// m_trend_line_vector describe this call only.
		m_trend_index_vector.clear();
		m_trend_line_vector.clear();
		m_total_index_vector.clear();

		double trend_deviation;
		int prev_index = 0;

		if (bottom_found && bottom_index != -1) {
			Integer iBoxed = new Integer(bottom_index);
			m_trend_index_vector.add(iBoxed);
			m_total_index_vector.add(iBoxed);
			if (!do_not_rescan)
				m_bottom_vector.add(iBoxed);
			trend_size = m_trend_index_vector.size();

			int dim = m_bottom_vector.size();
			boolean point_not_valid = false;
			// walk back through the earlier bottom points
			for (int ii = dim - 2; ii >= 0; ii--) {
				if (point_not_valid)
					break;
				int bottom_to_check = (int) m_bottom_vector.get(ii);
				double trend_to_check = 0.0;
				if (m_search_bottom)
					trend_to_check = QDataContainer.s_working_list[bottom_to_check].get_low();
				else
					trend_to_check = QDataContainer.s_working_list[bottom_to_check].get_high();

				prev_index = (int) m_trend_index_vector.get(trend_size - 1);
				double trend_value = 0.0;
				if (m_search_bottom)
					trend_value = QDataContainer.s_working_list[prev_index].get_low();
				else
					trend_value = QDataContainer.s_working_list[prev_index].get_high();
				trend_deviation = 0.0;

				// Required gap grows with distance from the anchor, floored at 5: 150 bars back
				// gives 150 / 15 = 10, and 60 bars back gives 4, raised to 5.
				m_min_seperation = Math.max(5, (bottom_index - bottom_to_check) / m_close_distance_ratio);

				boolean direction_ok = false;
				if (m_disregard_direction)
					direction_ok = true;
				else {
					if (m_search_bottom && trend_to_check < trend_value)
						direction_ok = true;
					else if (!m_search_bottom && trend_to_check > trend_value) // search
																		// high
						direction_ok = true;
				}

				// With only the anchor, a pair needs just direction and spacing. A candidate in
				// the right direction that is too close to the anchor ends the whole scan.
				if (trend_size == 1) {
					if (direction_ok) {
						if (prev_index - bottom_to_check >= m_min_seperation) {
							iBoxed = new Integer(bottom_to_check);
							m_trend_index_vector.add(iBoxed);
							m_total_index_vector.add(iBoxed);
							// use least square
							m_trend_slope = UTIL_BEST_FIT_SLOPE.get_slope(m_trend_index_vector, m_search_type);
							m_trend_intercept = UTIL_BEST_FIT_SLOPE.get_intercept(m_trend_index_vector, m_search_type, m_trend_slope);
						} else // left side can't be reached
							point_not_valid = true;

					}
				} else if (trend_size > 1) {
					// Despite its name, this is the line's fitted value at the candidate bar, not
					// a deviation.
					trend_deviation = m_trend_slope * bottom_to_check + m_trend_intercept;

					update_average_amplitude();

					// Tolerance scales with the swing size: an average amplitude of 4.0 with a
					// ratio of 8 allows points within 0.5 of the line.
					m_distance_threshold = m_average_amplitude / m_amplitude_distance_ratio;

					boolean outside_range = false;

					if (m_search_bottom && trend_to_check < trend_deviation)
						outside_range = true;
					else if (!m_search_bottom && trend_to_check > trend_deviation) // search
																			// high
						outside_range = true;

					if (Math.abs(trend_to_check - trend_deviation) <= m_distance_threshold && prev_index - bottom_to_check >= m_min_seperation
							&& direction_ok) {
						iBoxed = new Integer(bottom_to_check);
						m_trend_index_vector.add(iBoxed);
						m_total_index_vector.add(iBoxed);

						// use least square
						m_trend_slope = UTIL_BEST_FIT_SLOPE.get_slope(m_trend_index_vector, m_search_type);
						m_trend_intercept = UTIL_BEST_FIT_SLOPE.get_intercept(m_trend_index_vector, m_search_type, m_trend_slope);

						print_trend_vector();
					}
					// point lies beyond the line: save the current line and start a new one
					else if (direction_ok && outside_range)
					{

						update_average_amplitude();

						m_distance_threshold = m_average_amplitude / m_amplitude_distance_ratio;

						if (trend_size >= 3) {
							QLineData line2borrow = new QLineData(m_trend_slope, m_trend_intercept, m_average_amplitude, 0, !m_search_bottom);

							Iterator int_itr = m_trend_index_vector.iterator();
							while (int_itr.hasNext()) {
								iBoxed = (Integer) int_itr.next();
								line2borrow.addPoint(iBoxed);
							}

							boolean passed_tests = apply_filters(line2borrow);
							if (passed_tests)
							{
								m_trend_line_vector.add(line2borrow);
							}
						}

						// Keeps index 0, the anchor, and drops every later point.
						m_trend_index_vector.subList(1, trend_size).clear();
						// generate 2 initial points for slope
						Vector test_vec = new Vector(2);
						test_vec.add(new Integer(bottom_index));
						test_vec.add(new Integer(bottom_to_check));
						m_trend_slope = UTIL_BEST_FIT_SLOPE.get_slope(test_vec, m_search_type);
						m_trend_intercept = UTIL_BEST_FIT_SLOPE.get_intercept(test_vec, m_search_type, m_trend_slope);

						// principle is this, only bouncing points are repeatedly added,
						// if you need to add out of wingspan point, to create new slope,
						// use this a springboard
						rebalance(bottom_to_check, bottom_index);

						// add correct point back in after rebalancing

						iBoxed = new Integer(bottom_to_check);
						m_trend_index_vector.add(iBoxed);
						m_total_index_vector.add(iBoxed);
						// use least square
						m_trend_slope = UTIL_BEST_FIT_SLOPE.get_slope(m_trend_index_vector, m_search_type);
						m_trend_intercept = UTIL_BEST_FIT_SLOPE.get_intercept(m_trend_index_vector, m_search_type, m_trend_slope);

						print_trend_vector();
					}

				} else {
					System.out.println("Why am I here?");
					System.exit(0);
				}

				trend_size = m_trend_index_vector.size();
				// Scanning stops once the line projects below zero at a candidate bar. While only
				// the anchor is held the value stays 0.0, so this never triggers.
				if (!point_not_valid)
					point_not_valid = trend_deviation < 0;

			} // end scanning through bottom candidates

		}

		// The final line is re-collected from the anchor. With prev_index as the oldest point
		// kept, the start passed here admits points from prev_index - 1 onward, e.g. prev_index 40
		// and separation 5 give a start of 34.
		if (trend_size >= 3) {
			update_average_amplitude();
			m_distance_threshold = m_average_amplitude / m_amplitude_distance_ratio;
			m_trend_index_vector.subList(1, trend_size).clear();
			m_min_seperation = Math.max(5, (bottom_index - prev_index + 1) / m_close_distance_ratio);
			rebalance(prev_index - m_min_seperation - 1, bottom_index);
		}

		if (m_trend_index_vector.size() >= 3)
		{
			QLineData line2borrow = new QLineData(m_trend_slope, m_trend_intercept, m_average_amplitude, 0, !m_search_bottom);

			Iterator int_itr = m_trend_index_vector.iterator();
			while (int_itr.hasNext()) {
				Integer iBoxed = (Integer) int_itr.next();
				line2borrow.addPoint(iBoxed);
			}

			boolean passed_tests = apply_filters(line2borrow);
			if (passed_tests)
			{
				m_trend_line_vector.add(line2borrow);
			}
		}

		m_last_scan_index = index;
		return m_trend_line_vector.size() > 0;

	}

	/**
	 * Filters run in order and stop at the first failure. Negative settings disable the separation
	 * and centroid checks, and a non-positive slope or tail ratio disables those checks.
	 */
	protected boolean apply_filters(QLineData line) {
		boolean passed_tests = true;

		// filter -1, no hysterisis
		if (line.getLength() < m_min_duration)
			passed_tests = false;

		// get rid of out of whack slopes
		if (passed_tests)
			if (m_min_slope > 0.0) {
				passed_tests = (line.is_top_based() && line.getSlope() < 0.0) || (!line.is_top_based() && line.getSlope() > 0.0);
				if (passed_tests) {
					double v = QDataContainer.s_working_list[line.get_last_index()].get_low();
					// Slope is taken relative to the low at the last index: a slope of 0.5 at a
					// low of 100 gives 0.005.
					passed_tests = Math.abs(line.getSlope()) / v > m_min_slope;
				}

			}

		if (passed_tests)
			passed_tests = filter_big_head(line);

		// filter -1a, no hysterisis
		if (passed_tests)
			if (m_tail_wall_distance_ratio > 0) {
				// The last point must be the extreme of the bars just before it, over a window of
				// length / 8 bars: a length of 40 checks 5 bars. Windows under two bars are not
				// checked.
				int tail_wall_distance = line.getLength() / m_tail_wall_distance_ratio;
				int end_index = line.get_last_index() - 1;
				int start_index = Math.max(0, end_index - tail_wall_distance + 1);
				int max_low_index = -1;
				int min_high_index = -1;
				double point_to_test = 0.0;
				if (!m_search_bottom)
					point_to_test = QDataContainer.s_working_list[line.get_last_index()].get_high();
				else
					point_to_test = QDataContainer.s_working_list[line.get_last_index()].get_low();

				if (end_index > start_index)
					if (!m_search_bottom) // search high
					{
						max_low_index = QDataContainer.get_max_working_index(start_index, end_index);
						passed_tests = point_to_test >= QDataContainer.s_working_list[max_low_index].get_high();
					} else {
						min_high_index = QDataContainer.get_min_working_index(start_index, end_index);
						passed_tests = point_to_test <= QDataContainer.s_working_list[min_high_index].get_low();
					}
			}

		// check for excess point separation for the line
		if (passed_tests)
			if (m_seperation_deviation >= 0.0) {
				// Average relative gap error must stay under the limit. For length 30 with 4
				// points the ideal gap is 10, and gaps of 11, 9 and 10 average about 0.067.
				double ideal_seperation = (double) line.getLength() / (double) (line.m_point_vec.size() - 1);
				double deviation = 0.0;
				Iterator int_itr = line.m_point_vec.iterator();
				int prev_index = -1;
				while (int_itr.hasNext()) {
					int index = (int) int_itr.next();
					if (prev_index != -1) {
						// Points are expected in descending index order; an ascending pair ends
						// the process.
						int diff = prev_index - index + 1;
						if (diff < 0) {
							System.out.println("Error! How can length be less than 0?");
							System.exit(0);
						}
						deviation += (Math.abs((double) diff - ideal_seperation)) / ideal_seperation;
					}
					prev_index = index;
				}

				passed_tests = (deviation / (double) (line.m_point_vec.size() - 1)) < m_seperation_deviation;

			}

		if (passed_tests)
			if (m_interval_centroid_deviation >= 0.0) {
				// compute centroid
				double pindex_mean = line.get_first_index() + line.get_last_index();
				pindex_mean /= 2;
				int point_index = 0;
				int count = 0;
				Iterator int_itr = line.m_point_vec.iterator();
				while (int_itr.hasNext()) {
					point_index = (int) int_itr.next();
					count += point_index;
				}
				double real_mean = (double) count / (double) line.m_point_vec.size();
				double deviation = Math.abs(real_mean - pindex_mean);

				double convert2ratio = deviation / line.getLength();

				passed_tests = convert2ratio < m_interval_centroid_deviation;
			}

		return passed_tests;

	}

	/**
	 * One amplitude per segment between consecutive trend points, measured from the line to the
	 * opposite extreme: the highest high for bottoms, the lowest low for tops. With fewer than two
	 * points the previous average is left unchanged.
	 */
	protected void update_average_amplitude() {
		Iterator int_itr = m_trend_index_vector.iterator();
		int prev_index = -1;
		double amplitude;
		double running_sum = 0.0;
		m_amplitude_vector.clear();
		while (int_itr.hasNext()) {
			Integer iBoxed = (Integer) int_itr.next();
			int index = iBoxed;
			if (prev_index != -1) {
				int high_index;
				double high_value;
				if (m_search_bottom) {
					high_index = QDataContainer.get_max_working_index(index, prev_index);
					high_value = QDataContainer.s_working_list[high_index].get_high();
					amplitude = high_value - (m_trend_slope * high_index + m_trend_intercept);
					Double aBoxed = amplitude;
					m_amplitude_vector.add(aBoxed);
					running_sum += amplitude;
				} else // search high
				{
					int low_index = QDataContainer.get_min_working_index(index, prev_index);
					double low_value = QDataContainer.s_working_list[low_index].get_low();
					amplitude = (m_trend_slope * low_index + m_trend_intercept) - low_value;
					Double aBoxed = amplitude;
					m_amplitude_vector.add(aBoxed);
					running_sum += amplitude;
				}
			}
			prev_index = index;
		}

		if (m_trend_index_vector.size() > 1)
			m_average_amplitude = (double) running_sum / (double) (m_trend_index_vector.size() - 1);

	}

	// re-adds the earlier points that lie on or beyond the current trend line
	protected void rebalance(int prev_index, int last_anchor) {
		double anchor_value = -9999999.0;

		int anchor_index = last_anchor;
		if (m_search_bottom)
			anchor_value = QDataContainer.s_working_list[last_anchor].get_low();
		else
			anchor_value = QDataContainer.s_working_list[last_anchor].get_high();

		double deviation;
		boolean inside_wings;
		boolean last_anchor_custom;
		boolean proceed;
		boolean test_point_out_of_close_range;
		boolean point_out_of_scale;

		boolean direction_ok;

		Iterator<Integer> int_itr = m_total_index_vector.iterator();
		while (int_itr.hasNext()) {
			deviation = 0.0;
			Integer iBoxed = int_itr.next();
			int test_point = iBoxed;

			// Both anchors are skipped, as is any point less than m_min_seperation to the right of
			// prev_index. Points left of prev_index give a negative difference and are skipped
			// too.
			last_anchor_custom = test_point == prev_index || test_point == last_anchor;
			test_point_out_of_close_range = (test_point - prev_index) < m_min_seperation;

			// skip the anchors and the points too close to the start
			point_out_of_scale = last_anchor_custom || test_point_out_of_close_range;

			if (!point_out_of_scale) // test if point_is inside trend zone
			{
				deviation = m_trend_slope * test_point + m_trend_intercept;
				double test_value = 9999999.0;
				if (m_search_bottom)
					test_value = QDataContainer.s_working_list[test_point].get_low();
				else
					test_value = QDataContainer.s_working_list[test_point].get_high();

				if (m_search_bottom)
					inside_wings = test_value < deviation || test_value - deviation <= m_distance_threshold;
				else
					inside_wings = test_value > deviation || deviation - test_value <= m_distance_threshold;

				proceed = true;
				if (inside_wings) {
					// replace borrowed_index by test_point
					if (anchor_index - test_point < m_min_seperation) {
						// filter boxed_anchor_index if ok will leave boxed_anchor_index as highest one otherwise
						direction_ok = false;
						if (m_disregard_direction)
							direction_ok = true;
						else {
							if (m_search_bottom && test_value < anchor_value)
								direction_ok = true;
							else if (!m_search_bottom && test_value > anchor_value) // search
																				// high
								direction_ok = true;
						}

						if (direction_ok) {
							if (anchor_index != last_anchor) // always at least cannot lose these two
								m_trend_index_vector.remove((int) (m_trend_index_vector.size() - 1));
						} else
							proceed = false;
					}

					// always replace last index
					if (proceed) {
						m_trend_index_vector.add(iBoxed);
						anchor_value = test_value;
						anchor_index = test_point;
					}
				}

			}
		}
	}

	protected void print_trend_vector() {
	}

	/**
	 * Returns -1 when no bottom has been found yet.
	 */
	public int get_last_bottom_index() {
		int bottom_index = -1;
		if (m_bottom_vector.size() > 0) {
			Integer iBoxed = (Integer) m_bottom_vector.get(m_bottom_vector.size() - 1);
			bottom_index = iBoxed;
		}
		return bottom_index;

	}

	public void reset() {
		m_trend_line_vector.clear();
		m_trend_index_vector.clear();
		m_bottom_vector.clear();
		m_total_index_vector.clear();
		m_amplitude_vector.clear();

		m_hump_engine.reset();

		m_trend_slope = 0.0;
		m_trend_intercept = 0.0;
		m_distance_threshold = 0.50;
		m_amplitude_distance_ratio = 10.0;
		m_average_amplitude = 0.0;

		m_search_bottom = false;
		m_search_type = 1;

		m_close_distance_ratio = 15;
		m_min_seperation = 0;
		m_last_scan_index = -1;

		m_min_duration = 0;

		m_seperation_deviation = -1.0;
		m_amplitude_deviation = -1.0;

		m_tail_wall_distance_ratio = 8;

		m_min_slope = -1.0;

		m_disregard_direction = false;
	}

	/**
	 * Reverse true means highs are searched, as in the constructor.
	 */
	public void set_reverse(boolean reverse) {
		m_search_bottom = !reverse; // receives the input then inverts, message is non-obvious

		if (m_search_bottom)
			m_search_type = 0;
		else
			m_search_type = 1;
	}

	/**
	 * Clears scan state only. Filter settings, search direction and the threshold ratio are kept.
	 */
	public void my_reset() {
		m_trend_line_vector.clear();
		m_trend_index_vector.clear();
		m_bottom_vector.clear();
		m_total_index_vector.clear();
		m_hump_engine.reset();

		m_trend_slope = 0.0;
		m_trend_intercept = 0.0;

		m_average_amplitude = 0.0;
		m_min_seperation = 0;
		m_last_scan_index = -1;
	}

	// set to true to skip the direction checks
	public void set_disregard_direction(boolean m_disregard_direction) {
		this.m_disregard_direction = m_disregard_direction;
	}

	public void set_min_duration(int m_min_duration) {
		this.m_min_duration = m_min_duration;
	}

	// a negative value disables the point separation filter
	public void set_seperation_deviation(double m_seperation_deviation) {
		this.m_seperation_deviation = m_seperation_deviation;
	}

	// for a line of interval 10, halfway point should be 5, if a line's average index is 6, means
	// it leans toward right triangle, this filters that out
	// .05 is 1/2 off and .10 is 1 off for such a line
	public void set_interval_centroid_deviation(double m_interval_centroid_deviation) {
		this.m_interval_centroid_deviation = m_interval_centroid_deviation;
	}


	public double getTrendSlope() {
		return m_trend_slope;
	}

	public double getTrendIntercept() {
		return m_trend_intercept;
	}

	// minimum slope relative to the last low; a non-positive value disables the slope filter
	public void set_min_slope(double m_min_slope) {
		this.m_min_slope = m_min_slope;
	}

	/**
	 * Lines slanting against their side (rising tops, falling bottoms) are limited by the max
	 * ratio, all others by the min ratio. A volatility of 2.0 with a max ratio of 0.5 allows
	 * slopes below 1.0. A negative volatility ends the process.
	 */
	public static boolean filter_slope(QLineData line, double m_average_volatility_factor, double m_min_slope_ratio, double m_max_slope_ratio) {
		boolean passed_tests = true;
		double max_tolerable_slope = m_max_slope_ratio * m_average_volatility_factor;
		double min_tolerable_slope = m_min_slope_ratio * m_average_volatility_factor;
		if (m_average_volatility_factor < 0.0) {
			System.out.println("Error in filter_slope(): average volatitility not intialized");
			System.exit(0);
		}
		if (line.is_top_based() && line.m_slope > 0.0) // top based, positive slope
			passed_tests = Math.abs(line.m_slope) < max_tolerable_slope;
		else if (!line.is_top_based() && line.m_slope < 0.0) // bottom based, negative slope
			passed_tests = Math.abs(line.m_slope) < max_tolerable_slope;
		else
			passed_tests = Math.abs(line.m_slope) < min_tolerable_slope; // aligned inversely

		return passed_tests;
	}

	/**
	 * The gap limit is a fraction of the line length: length 50 with 0.3 allows gaps under 15.
	 * Lines no longer than min_length always pass.
	 */
	public static boolean filter_big_gap(QLineData line, int min_length, double big_gap_size) {
		int size = line.getLength();
		boolean passed_tests = true;
		if (size > min_length) {
			Iterator int_itr = line.m_point_vec.iterator();
			int prev_index = -1;
			int point_index = 0;
			int diff;
			while (int_itr.hasNext() && passed_tests) {
				point_index = (int) int_itr.next();
				if (prev_index != -1) {
					diff = prev_index - point_index + 1;
					passed_tests = diff < (big_gap_size * size);
				}
				prev_index = point_index;
			}
		}

		return passed_tests;
	}

	// line has to be longer than big_gap_size to be tested
	public static boolean filter_big_gap2(QLineData line, int big_gap_size) {
		int size = line.getLength();
		boolean passed_tests = true;
		if (size > big_gap_size) {
			Iterator int_itr = line.m_point_vec.iterator();
			int prev_index = -1;
			int point_index = 0;
			int diff;
			while (int_itr.hasNext() && passed_tests) {
				point_index = (int) int_itr.next();
				if (prev_index != -1) {
					diff = prev_index - point_index + 1;
					passed_tests = diff < (big_gap_size);
				}
				prev_index = point_index;
			}
		}

		return passed_tests;
	}

	public static boolean filter_big_gap3(QLineData line, int big_gap_size) {
		// Checks only the first gap and needs at least two points, otherwise get(1) throws.
		return big_gap_size > line.get_first_index() - (int) line.m_point_vec.get(1);
	}

	public boolean filter_big_head(QLineData line) {

		boolean passed_tests = true;
		int min_length = 0;
		int size = line.getLength();

		boolean downward_skew_required = false;

		if (line.getSlope() < 0.0 && m_search_bottom || line.getSlope() > 0.0 && !m_search_bottom)
			downward_skew_required = true;

		if (size > min_length && downward_skew_required) {
			// compare the first and last halves of the segments, skipping the middle one when their count is odd
			int seg_len = line.getSize() / 2;
			int lower_range = seg_len;
			int upper_range = seg_len;
			if (line.getSize() % 2 == 0)
				lower_range--;

			int segment_index = 0;
			// Amplitudes come from m_amplitude_vector, which is filled from m_trend_index_vector.
			// It is recomputed only when it holds fewer entries than the line has segments.
			if (m_amplitude_vector.size() < line.getSize() - 1)
				this.update_average_amplitude();

			Iterator int_itr = line.m_point_vec.iterator();
			int prev_index = -1;
			int point_index = 0;
			int diff;
			double amplitude;
			int lower_duration = 0;
			int upper_duration = 0;
			double lower_amplitude = 0.0;
			double upper_amplitude = 0.0;
			while (int_itr.hasNext() && passed_tests) {
				point_index = (int) int_itr.next();
				if (prev_index != -1) {
					diff = prev_index - point_index + 1;
					amplitude = (double) m_amplitude_vector.get(segment_index - 1);

					if (segment_index <= lower_range) {
						lower_duration += diff;
						lower_amplitude += amplitude;
					} else if (segment_index > upper_range) {
						upper_duration += diff;
						upper_amplitude += amplitude;
					}
				}
				prev_index = point_index;
				segment_index++;
			}

			double lower_avg_duration = (double) lower_duration / lower_range;
			double upper_avg_duration = (double) upper_duration / lower_range;
			double lower_avg_amplitude = lower_amplitude / lower_range;
			double upper_avg_amplitude = upper_amplitude / lower_range;
			// Fails when either half's average amplitude is over 3 times the other's, or its
			// average duration is over 4 times the other's.
			if (lower_avg_amplitude / upper_avg_amplitude > 3.0 || upper_avg_amplitude / lower_avg_amplitude > 3.0
					|| lower_avg_duration / upper_avg_duration > 4.0 || upper_avg_duration / lower_avg_duration > 4.0)
				passed_tests = false;

		}

		return passed_tests;
	}

}
