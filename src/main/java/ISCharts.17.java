public class ISCharts {

	public static int m_default_x_offset = 1;
	public static int m_x_offset = ISCharts.m_default_x_offset;
	public static int m_temp_kijun_period = 26;

	/**
	 * The first slot defaults to indicator 2 with the three-part params "12,26,9". The second slot
	 * is indicator 0 with empty params.
	 */
	public static int[] m_indicator_index = { 2, 0 };

	public static String[] m_indicator_params = { "12,26,9", "" };

	public int m_extra_mode = m_default_extra_mode;
	public static final String[] default_DRAGONFISH_indicator_strs = { "None", "RSI", "MACD", "News Sentiment", "Macro Economic Sentiment", "Breakout Ratio", "CCI" };
	public final String[] m_default_DRAGONFISH_extra_str_array = { "Day's % change", "Day's range", "Volume", "News sentiment", "Z-score", "Z-score - sentiment", "Sentiment 5-MA" };
	public final String[] m_default_DRAGONFISH_sortby_str_array = { "Time added", "Alphabetical", "Daily change %", "Daily change in $", "News sentiment", "Z-score", "Z-score - sentiment", "Sentiment 5-MA" };
	public final String[] m_default_ISCHARTS_extra_str_array = { "Day's % change", "Day's range", "Volume" };
	public final String[] m_default_ISCHARTS_sortby_str_array = { "Time added", "Alphabetical", "Daily change %", "Daily change $" };
	/**
	 * This static list is replaced by load_constants depending on m_app_id, so every instance sees
	 * the last app chosen.
	 */
	public static String[] indicator_strs = ISCharts.default_ISCHARTS_indicator_strs;
	public final String[] s_dragonfish_quote_columnNames = { "Symbol", "Last trade", "Change", "%Change", "Sentiment", "Z-score", "Flow", "Sentiment 5-MA" };
	public static int m_market_index = 0;
	public String[] quote_columnNames = s_quote_columnNames;

	public static int m_usage_limit_disable = 10, m_usage_limit_expiry = 10, m_app_id = 1;
	public static String m_portfolio_fname = "portfolio_ischarts.dat";
	public static String m_cache_fname = "cache_ischarts.dat";
	public static String m_csc_cache_fname = "cache_ischarts.csc";
	public static int m_sentiment_count = 30;
	public int m_sortby_index = 1;
	/**
	 * These start as the ISCharts lists. load_constants swaps in the DragonFish lists when
	 * m_app_id is 2.
	 */
	public String[] m_extra_str_array = m_default_ISCHARTS_extra_str_array;
	public String[] m_sortby_str_array = m_default_ISCHARTS_sortby_str_array;

	// Checks the comma-separated parameter string of the indicator at the given index;
	// the accepted format depends on the indicator and on m_app_id.
	public boolean validate_indicator_params(int index, String params) {
		boolean valid = true;
		switch (index) {
		case 1: {
			// String.split drops trailing empty strings, so "14,," yields one part. An empty
			// params still yields one empty part, which fails parseInt and lands in the catch.
			String[] parts = params.split(",");
			valid = parts.length >= 1 && parts.length <= 3;
			try {
				// Only a lower limit applies to the period here. There is no upper bound of 127 as
				// in the other integer checks.
				if (Integer.parseInt(parts[0]) < 2) {
					valid = false;
				}
				if (parts.length == 3) {
					double lower = Double.parseDouble(parts[1]);
					double upper = Double.parseDouble(parts[2]);
					// Both bounds are inclusive in 0..100, and lower may equal upper. For example,
					// "14,30,70" passes and "14,70,30" fails.
					if (!(lower > 100.0) && !(lower < 0.0) && !(upper > 100.0) && !(upper < 0.0) && !(lower > upper)) {
						break;
					}
					valid = false;
				}
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		}
		case 2: {
			String[] parts = params.split(",");
			valid = parts.length == 3;
			if (valid) {
				try {
					int first = Integer.parseInt(parts[0]);
					int second = Integer.parseInt(parts[1]);
					int third = Integer.parseInt(parts[2]);
					// All three values must lie in 2..127 inclusive. The class default "12,26,9"
					// for indicator 2 passes this check.
					if (first >= 2 && third >= 2 && second >= 2 && second <= 127 && first <= 127 && third <= 127) {
						break;
					}
					valid = false;
				} catch (Exception e) {
					valid = false;
				}
			}
			break;
		}
		case 3:
			if (m_app_id == 2) {
				try {
					if (Integer.parseInt(params) < 2) {
						valid = false;
					}
				} catch (Exception e) {
					valid = false;
				}
			}
			// Unless m_app_id is 3 or 4, the result here depends only on whether params is empty.
			// Any non-empty string is rejected.
			if (m_app_id != 3 && m_app_id != 4) {
				valid = params.length() == 0;
				break;
			}
			try {
				if (Integer.parseInt(params) < 2) {
					valid = false;
				}
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		case 4:
			if (m_app_id == 2) {
				try {
					if (Integer.parseInt(params) < 2) {
						valid = false;
					}
				} catch (Exception e) {
					valid = false;
				}
			}
			if (m_app_id != 3 && m_app_id != 4) {
				try {
					if (Integer.parseInt(params) < 2) {
						valid = false;
					}
					break;
				} catch (Exception e) {
					valid = false;
					break;
				}
			}
			try {
				int value = Integer.parseInt(params);
				if (value >= 2 && value <= 127) {
					break;
				}
				valid = false;
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		case 5: {
			if (m_app_id == 2) {
				valid = true;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				try {
					int value = Integer.parseInt(params);
					if (value >= 2 && value <= 127) {
						break;
					}
					valid = false;
					break;
				} catch (Exception e) {
					valid = false;
					break;
				}
			}
			String[] parts = params.split(",");
			valid = parts.length == 3;
			if (valid) {
				try {
					int first = Integer.parseInt(parts[0]);
					int second = Integer.parseInt(parts[1]);
					int third = Integer.parseInt(parts[2]);
					if (first >= 2 && third >= 2 && second >= 2 && second <= 127 && first <= 127 && third <= 127) {
						break;
					}
					valid = false;
				} catch (Exception e) {
					valid = false;
				}
			}
			break;
		}
		case 6: {
			if (m_app_id == 2) {
				int unused = 1;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				String[] parts = params.split(",");
				valid = parts.length == 3;
				if (valid) {
					try {
						int first = Integer.parseInt(parts[0]);
						int second = Integer.parseInt(parts[1]);
						int third = Integer.parseInt(parts[2]);
						if (first >= 2 && third >= 2 && second >= 2 && second <= 127 && first <= 127 && third <= 127) {
							break;
						}
						valid = false;
					} catch (Exception e) {
						valid = false;
					}
				}
				break;
			}
			String[] parts = params.split(",");
			valid = parts.length == 2;
			if (valid) {
				try {
					int first = Integer.parseInt(parts[0]);
					int second = Integer.parseInt(parts[1]);
					if (first >= 2 && second >= 2 && second <= 127) {
						break;
					}
					valid = false;
				} catch (Exception e) {
					valid = false;
				}
			}
			break;
		}
		case 7: {
			if (m_app_id == 2) {
				int unused = 1;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				String[] parts = params.split(",");
				valid = parts.length == 2;
				if (valid) {
					try {
						int first = Integer.parseInt(parts[0]);
						int second = Integer.parseInt(parts[1]);
						if (first >= 2 && second >= 2 && second <= 127) {
							break;
						}
						valid = false;
					} catch (Exception e) {
						valid = false;
					}
				}
				break;
			}
			String[] parts = params.split(",");
			valid = parts.length == 2;
			if (valid) {
				try {
					int first = Integer.parseInt(parts[0]);
					int second = Integer.parseInt(parts[1]);
					if (first >= 2 && second >= 2 && second <= 127) {
						break;
					}
					valid = false;
				} catch (Exception e) {
					valid = false;
				}
			}
			break;
		}
		case 8:
			if (m_app_id == 2) {
				valid = true;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				String[] parts = params.split(",");
				valid = parts.length == 2;
				if (valid) {
					try {
						int first = Integer.parseInt(parts[0]);
						int second = Integer.parseInt(parts[1]);
						if (first >= 2 && second >= 2 && second <= 127) {
							break;
						}
						valid = false;
					} catch (Exception e) {
						valid = false;
					}
				}
				break;
			}
			try {
				int value = Integer.parseInt(params);
				if (value >= 2 && value <= 127) {
					break;
				}
				valid = false;
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		case 9:
			if (m_app_id == 2) {
				valid = false;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				try {
					int value = Integer.parseInt(params);
					if (value >= 2 && value <= 127) {
						break;
					}
					valid = false;
					break;
				} catch (Exception e) {
					valid = false;
					break;
				}
			}
			// For app ids 3 and 4 this indicator accepts any params.
			valid = true;
			break;
		case 10:
			if (m_app_id == 2) {
				int unused = 0;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				valid = true;
				break;
			}
			// This indicator accepts any params for every app id.
			valid = true;
			break;
		case 11:
			if (m_app_id == 2) {
				valid = false;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				valid = true;
				break;
			}
			try {
				int value = Integer.parseInt(params);
				if (value < 2 || value > 127) {
					valid = false;
				}
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		case 12: {
			if (m_app_id == 2) {
				valid = false;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				try {
					int value = Integer.parseInt(params);
					if (value < 2 || value > 127) {
						valid = false;
					}
					break;
				} catch (Exception e) {
					valid = false;
					break;
				}
			}
			String[] parts = params.split(",");
			valid = parts.length == 3;
			if (valid) {
				try {
					int first = Integer.parseInt(parts[0]);
					int second = Integer.parseInt(parts[1]);
					int third = Integer.parseInt(parts[2]);
					if (first >= 2 && third >= 2 && second >= 2 && second <= 127 && first <= 127 && third <= 127) {
						break;
					}
					valid = false;
				} catch (Exception e) {
					valid = false;
				}
			}
			break;
		}
		case 13: {
			if (m_app_id == 2) {
				int unused = 0;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				String[] parts = params.split(",");
				valid = parts.length == 3;
				if (valid) {
					try {
						int first = Integer.parseInt(parts[0]);
						int second = Integer.parseInt(parts[1]);
						int third = Integer.parseInt(parts[2]);
						if (first >= 2 && third >= 2 && second >= 2 && second <= 127 && first <= 127 && third <= 127) {
							break;
						}
						valid = false;
					} catch (Exception e) {
						valid = false;
					}
				}
				break;
			}
			String[] parts = params.split(",");
			valid = parts.length == 2;
			if (valid) {
				try {
					int first = Integer.parseInt(parts[0]);
					int second = Integer.parseInt(parts[1]);
					if (first >= 2 && second >= 2 && first <= 127 && second <= 127) {
						break;
					}
					valid = false;
				} catch (Exception e) {
					valid = false;
				}
			}
			break;
		}
		case 14: {
			if (m_app_id == 2) {
				int unused = 0;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				String[] parts = params.split(",");
				valid = parts.length == 2;
				if (valid) {
					try {
						int first = Integer.parseInt(parts[0]);
						int second = Integer.parseInt(parts[1]);
						if (first >= 2 && second >= 2 && first <= 127 && second <= 127) {
							break;
						}
						valid = false;
					} catch (Exception e) {
						valid = false;
					}
				}
				break;
			}
			String[] parts = params.split(",");
			valid = parts.length >= 1 && parts.length <= 3;
			try {
				if (Integer.parseInt(parts[0]) < 2) {
					valid = false;
				}
				if (parts.length == 3) {
					double lower = Double.parseDouble(parts[1]);
					double upper = Double.parseDouble(parts[2]);
					// Same shape as the first indicator, but the bounds are -300..300 inclusive.
					// For example, "20,-100,100" passes.
					if (!(lower > 300.0) && !(lower < -300.0) && !(upper > 300.0) && !(upper < -300.0) && !(lower > upper)) {
						break;
					}
					valid = false;
				}
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		}
		case 15:
			if (m_app_id == 2) {
				int unused = 0;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				String[] parts = params.split(",");
				valid = parts.length >= 1 && parts.length <= 3;
				try {
					if (Integer.parseInt(parts[0]) < 2) {
						valid = false;
					}
					if (parts.length == 3) {
						double lower = Double.parseDouble(parts[1]);
						double upper = Double.parseDouble(parts[2]);
						if (!(lower > 300.0) && !(lower < -300.0) && !(upper > 300.0) && !(upper < -300.0) && !(lower > upper)) {
							break;
						}
						valid = false;
					}
					break;
				} catch (Exception e) {
					valid = false;
					break;
				}
			}
			// For app ids 3 and 4, any text without a comma is accepted, including the empty
			// string, and its content is never parsed.
			valid = params.split(",").length == 1;
			break;
		case 16: {
			if (m_app_id == 2) {
				int unused = 0;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				valid = params.split(",").length == 1;
				break;
			}
			String[] parts = params.split(",");
			valid = parts.length == 3;
			if (valid) {
				try {
					int first = Integer.parseInt(parts[0]);
					int second = Integer.parseInt(parts[1]);
					int third = Integer.parseInt(parts[2]);
					if (first >= 2 && third >= 2 && second >= 2 && second <= 127 && first <= 127 && third <= 127) {
						break;
					}
					valid = false;
				} catch (Exception e) {
					valid = false;
				}
			}
			break;
		}
		case 17:
			if (m_app_id == 2) {
				valid = false;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				// Only the count of parts is checked. The three values are never parsed, so
				// "a,b,c" passes.
				valid = params.split(",").length == 3;
				break;
			}
			try {
				int value = Integer.parseInt(params);
				if (value >= 2 && value <= 127) {
					break;
				}
				valid = false;
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		case 18:
			if (m_app_id == 2) {
				valid = false;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				try {
					int value = Integer.parseInt(params);
					if (value >= 2 && value <= 127) {
						break;
					}
					valid = false;
					break;
				} catch (Exception e) {
					valid = false;
					break;
				}
			}
			try {
				int value = Integer.parseInt(params);
				if (value >= 2 && value <= 127) {
					break;
				}
				valid = false;
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		case 19: {
			if (m_app_id == 2) {
				valid = false;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				try {
					int value = Integer.parseInt(params);
					if (value >= 2 && value <= 127) {
						break;
					}
					valid = false;
					break;
				} catch (Exception e) {
					valid = false;
					break;
				}
			}
			String[] parts = params.split(",");
			valid = parts.length == 3;
			if (valid) {
				try {
					int first = Integer.parseInt(parts[0]);
					int second = Integer.parseInt(parts[1]);
					int third = Integer.parseInt(parts[2]);
					if (first >= 2 && third >= 2 && second >= 2 && second <= 127 && first <= 127 && third <= 127) {
						break;
					}
					valid = false;
				} catch (Exception e) {
					valid = false;
				}
			}
			break;
		}
		case 20: {
			if (m_app_id == 2) {
				int unused = 0;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				String[] parts = params.split(",");
				valid = parts.length == 3;
				if (valid) {
					try {
						int first = Integer.parseInt(parts[0]);
						int second = Integer.parseInt(parts[1]);
						int third = Integer.parseInt(parts[2]);
						if (first >= 2 && third >= 2 && second >= 2 && second <= 127 && first <= 127 && third <= 127) {
							break;
						}
						valid = false;
					} catch (Exception e) {
						valid = false;
					}
				}
				break;
			}
			String[] parts = params.split(",");
			valid = parts.length == 2;
			if (valid) {
				try {
					int first = Integer.parseInt(parts[0]);
					int second = Integer.parseInt(parts[1]);
					if (first >= 2 && second >= 2 && second <= 127 && first <= 127) {
						break;
					}
					valid = false;
				} catch (Exception e) {
					valid = false;
				}
			}
			break;
		}
		case 21:
			if (m_app_id == 2) {
				int unused = 0;
			}
			if (m_app_id != 3 && m_app_id != 4) {
				String[] parts = params.split(",");
				valid = parts.length == 2;
				if (valid) {
					try {
						int first = Integer.parseInt(parts[0]);
						int second = Integer.parseInt(parts[1]);
						if (first >= 2 && second >= 2 && second <= 127 && first <= 127) {
							break;
						}
						valid = false;
					} catch (Exception e) {
						valid = false;
					}
				}
				break;
			}
			// For app ids 3 and 4 this indicator is always rejected.
			valid = false;
			break;
		// Unknown indices fall through with valid still true, so they are accepted.
		default:
			break;
		}
		return valid;
	}

	// Checks the comma-separated parameter string of the overlay at the given index.
	// Overlays 7 and 8 also store their middle parameter in m_temp_kijun_period.
	public boolean validate_overlay_params(int index, String params) {
		boolean valid = true;
		switch (index) {
		case 1:
		case 2:
		case 6: {
			String[] parts = params.split(",");
			try {
				// Overlays 1, 2 and 6 check only the first value. Any further parts are ignored.
				if (Integer.parseInt(parts[0]) < 2) {
					valid = false;
				}
			} catch (Exception e) {
				valid = false;
			}
			if (parts.length > 1) {
			}
			break;
		}
		case 3:
		case 5: {
			String[] parts = params.split(",");
			if (parts.length != 2) {
				valid = false;
			}
			try {
				float first = Float.parseFloat(parts[0]);
				float second = Float.parseFloat(parts[1]);
				// && binds tighter than ||, so a negative second value rejects both overlays. The
				// first value must be at least 2 for overlay 3 and at least 0 for overlay 5. For
				// example, "20,2" passes for index 3.
				if (index == 3 && first < 2.0F || index == 5 && first < 0.0F || second < 0.0F) {
					valid = false;
				}
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		}
		case 4:
		case 7:
		case 8: {
			String[] parts = params.split(",");
			// A wrong part count only clears the flag. Fewer than three parts then throws on the
			// array index and lands in the catch. More than three parts still parses the first
			// three.
			if (parts.length != 3) {
				valid = false;
			}
			try {
				int first = Integer.parseInt(parts[0]);
				float middle = Float.parseFloat(parts[1]);
				int last = Integer.parseInt(parts[2]);
				if (first < 2 || middle < 2.0F || last < 2) {
					valid = false;
				}
				if (index != 7 && index != 8) {
					break;
				}
				// The middle value is stored even when the range check above has already failed,
				// and it is truncated: "9,26.7,52" stores 26. Overlays 7 and 8 write this static
				// field as a side effect of validation.
				m_temp_kijun_period = (int) middle;
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		}
		case 9: {
			String[] parts = params.split(",");
			if (parts.length != 2) {
				valid = false;
			}
			try {
				// The values are parsed as integers before widening to float, so "2.5,3" throws
				// and is rejected.
				float first = Integer.parseInt(parts[0]);
				float second = Integer.parseInt(parts[1]);
				if (!(first < 2.0F) && !(second < 2.0F)) {
					break;
				}
				valid = false;
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		}
		case 10: {
			String[] parts = params.split(",");
			if (parts.length != 2) {
				valid = false;
			}
			try {
				float period = Integer.parseInt(parts[0]);
				float step = Float.parseFloat(parts[1]);
				// The step is compared against a double, and 0.01 itself is accepted. For example,
				// "10,0.02" passes and "10,0.005" fails.
				if (!(period < 2.0F) && !(step < 0.01)) {
					break;
				}
				valid = false;
				break;
			} catch (Exception e) {
				valid = false;
				break;
			}
		}
		default:
			break;
		}
		return valid;
	}

	// Applies the per-application defaults: app id 1 is ISCharts, app id 2 is DragonFish.
	public void load_constants() {
		// This offset is reset for every app id. All other fields keep their initializer values
		// when m_app_id is neither 1 nor 2.
		m_x_offset = m_default_x_offset;
		if (m_app_id == 1) {
			m_usage_limit_expiry = 10;
			// For ISCharts this raises the disable limit from the initializer's 10 to 15, leaving
			// expiry at 10.
			m_usage_limit_disable = 15;
			// This replaces the initializer's "portfolio_ischarts.dat", so ISCharts reads and
			// writes a different portfolio file from the class default.
			m_portfolio_fname = "tc_ischarts.dat";
			m_cache_fname = "cache_ischarts.dat";
			m_csc_cache_fname = "cache_ischarts.csc";
			m_market_index = 1;
			m_sortby_index = 1;
			indicator_strs = default_ISCHARTS_indicator_strs;
			// These assign references to the default arrays rather than copies. Writing an element
			// through m_extra_str_array or m_sortby_str_array changes the default array itself.
			m_extra_str_array = m_default_ISCHARTS_extra_str_array;
			m_sortby_str_array = m_default_ISCHARTS_sortby_str_array;
		} else if (m_app_id == 2) {
			indicator_strs = default_DRAGONFISH_indicator_strs;
			m_extra_str_array = m_default_DRAGONFISH_extra_str_array;
			m_sortby_str_array = m_default_DRAGONFISH_sortby_str_array;
			// Only DragonFish replaces the quote column names. Other app ids keep the initial
			// s_quote_columnNames.
			quote_columnNames = s_dragonfish_quote_columnNames;
			// m_indicator_index and m_indicator_params are static arrays, so these writes change
			// the defaults seen by every instance, not just this one.
			m_indicator_index[0] = 3;
			// The DragonFish default is indicator 3 with a single period of 5, with no second
			// indicator.
			m_indicator_params[0] = "5";
			m_indicator_index[1] = 0;
			m_indicator_params[1] = "";
			m_usage_limit_expiry = 30;
			m_usage_limit_disable = 50;
			m_portfolio_fname = "tc_dragonfish.dat";
			m_cache_fname = "cache_dragonfish.dat";
			m_csc_cache_fname = "cache_dragonfish.csc";
			m_market_index = 1;
			m_sortby_index = 4;
			m_extra_mode = 3;
			set_flag(1024);
			m_sentiment_count = 30;
		}
	}

}
