/*
 * Static helpers turn date strings in several field orders into a normalized year-month-day string
 * or a java.util.Date, compare dates by their calendar fields, and format dates or epoch
 * milliseconds back into text. The shared s_months table of three-letter month names serves both
 * ways: parsing turns a match into a month number, and formatting uses Calendar's zero-based month
 * to pick the name. Every method except the intraday parser works in the default time zone through
 * Calendar.getInstance.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

class QDateParser
{
	public static final String s_months[] = { "Jan", "Feb", "Mar", "Apr", 
			"May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	//==============================================================================================
	// Converts a date string separated by "/" or "-" into year-month-day form
	public static String format_date_string(String date_str)
    {
		StringTokenizer st = null;
		String month = null;
		String year = null;
		String day = null;
		String return_str = date_str;
		boolean good_format = false;
		
		// With slashes, the three tokens are read as month, day, year, unless the first exceeds
		// 1000, in which case the order is kept. For example, 03/15/2021 becomes 2021-3-15, since
		// parseInt drops leading zeros.
		st = new StringTokenizer(date_str, "/");
		if ( st.countTokens() > 2 ) {
			month = day = year = null;
			// This is set before parsing, so a slash string that fails returns its BAD_INPUT code
			// instead of being retried with dashes.
			good_format = true;

			month = st.nextToken();
			day = st.nextToken();
			year = st.nextToken();

			try {
				int month_val = Integer.parseInt(month);
				int day_val = Integer.parseInt(day);
				int year_val = Integer.parseInt(year);

				if ( month_val > 1000 ) {
					return_str = month_val + "-" + day_val + "-" + year_val;
				} else if ( year_val > 1000 ) {
					return_str = year_val + "-" + month_val + "-" + day_val;
				} else {
					return_str = "BAD_INPUT1";
				}
			} catch (Exception e) {
				return_str = "BAD_INPUT2";
			}
		}

		if ( good_format == false ) {
			st = new StringTokenizer(date_str, "-");
			if ( st.countTokens() > 2 ) {
				good_format = true;
				
				month = null;
				day = null;
				year = null;
				month = st.nextToken();
				day = st.nextToken();
				year = st.nextToken();
				
				try {
					int day_val = 0;
					int month_val = 0;
					int year_val = 0;
					// A first field above 1900 means year-month-day; otherwise the order is
					// day-month-year, as in 15-Mar-2021 or 15-3-2021.
					if ( Integer.parseInt(month) > 1900 ) {
						day_val = Integer.parseInt(year);
						year_val = Integer.parseInt(month);
						month_val = 0;
						if ( day.matches("[0-9]+") && day.length() > 0 ) {
							month_val = Integer.parseInt(day);
						} else {
							// month name: position in s_months counted from 1
							boolean found = false;
							// month_val is incremented once more after the matching entry, so the
							// result counts from 1: Mar matches at position 2 and leaves 3.
							for ( ; ( month_val < s_months.length ) && !found; month_val++) {
								found = day.equals(s_months[month_val]);
							}
                            if (!found) {
                                return "BAD_INPUT4";
                            }
						}
					} else {
						day_val = Integer.parseInt(month);
						month_val = 0;
						if ( day.matches("[0-9]+") && day.length() > 0 ) {
							month_val = Integer.parseInt(day);
						} else {
							// month name: position in s_months counted from 1
							boolean found = false;
							for ( ; ( month_val < s_months.length ) && !found; month_val++) {
								found = day.equals(s_months[month_val]);
							}
                            if (!found) {
                                return "BAD_INPUT4";
                            }
						}
						year_val = Integer.parseInt(year);
					}
					// Years 0 to 9 go to the 2000s and 10 to 99 to the 1900s, so 07 gives 2007 and
					// 15 gives 1915.
					if ( year_val < 10 ) year_val += 2000;
					else if ( year_val < 100 ) year_val += 1900;
					return_str = year_val + "-" + month_val + "-" + day_val;
				} catch (Exception e) {
					return_str = "BAD_INPUT3";
				}
			}
		}
		if ( good_format == false ) {
			return_str = "BAD_INPUT5";
		}
		
		return return_str;
    }

	/**
	 * The Calendar starts at the current time, so fewer than three tokens, or a numeric form that
	 * fails to parse, yields the current moment. A month number outside 1 to 12 prints a message
	 * and ends the process with System.exit(1). A bad number in the month-name form throws
	 * NumberFormatException.
	 */
	public static Date get_date_from_string(String date_str, String delimiter)
	{
		int month_index = -1;
		int date_val = 0;
		int year_val = 0;

		Calendar calendar = Calendar.getInstance();
		StringTokenizer st = new StringTokenizer(date_str, delimiter);
		if ( st.countTokens() < 3 ) {
			System.out.println("Cannot parse date string: " + date_str);
		} else {
			// parse date
			String arg1 = st.nextToken();
			String arg2 = st.nextToken();
			String arg3 = st.nextToken();
			int date_format_code = -1; // 0 for alphabetic month, 1 for yyyy/mm/dd, 2 for mm/dd/yyyy
			// parse month
			boolean found_month_string = false;
			int counter = 0;
			for ( ; counter < s_months.length && found_month_string == false; counter++ ) {
				found_month_string = arg2.equals(s_months[counter]);
			}
			// The loop stops one past the matching entry, so counter is the month counted from 1
			// and is decremented below. With no match it ends at 12.
			month_index = counter;
			// Without a month name, a four-character last field means month/day/year; anything
			// else is read as year/month/day.
			if ( found_month_string == true ) {
				date_format_code = 0;
			} else {
				// arg2 must be month in integer, either arg1 or arg3 must be
				// fully expanded year
				if ( arg3.length() == 4 ) date_format_code = 2;
				else date_format_code = 1;
			}

			if ( date_format_code == 0 ) {
				date_val = Integer.parseInt(arg1);
				month_index--; // finally convert to array starts at 0 form.
				year_val = Integer.parseInt(arg3);
				// Two-digit years below 20 go to the 2000s and the rest to the 1900s, so 5-Mar-07
				// is 5 March 2007 and 5-Mar-98 is 5 March 1998.
				if ( year_val < 100 ) {
					if ( year_val < 20 )
						year_val += 2000;
					else
						year_val += 1900;
				}
				calendar.set(year_val, month_index, date_val, 0, 0, 0);
			} else if ( date_format_code == 1 ) {
				// yyyy/mm/dd
				try {
					date_val = Integer.parseInt(arg1);
					month_index = Integer.parseInt(arg2)-1;
					if ( month_index < 0 || month_index > 11 ) {
						System.out.println("Cannot parse month string2: " + arg2);
						System.exit(1);
					}
					year_val = Integer.parseInt(arg3);
					// Here date_val holds the year from the first field and year_val the day from
					// the third, so 2021/03/15 sets 15 March 2021.
					calendar.set(date_val, month_index, year_val, 0, 0, 0);
				} catch (Exception e) {
					// discard
				}
			} else if ( date_format_code == 2 ) {
				// mm/dd/yyyy
				try {
					date_val = Integer.parseInt(arg3);
					month_index = Integer.parseInt(arg1)-1;
					if ( month_index < 0 || month_index > 11 ) {
						System.out.println("Cannot parse month string2: " + arg2);
						System.exit(1);
					}
					year_val = Integer.parseInt(arg2);
					// Here date_val is the four-digit year from the third field and year_val the
					// day from the second, so 03/15/2021 sets 15 March 2021.
					calendar.set(date_val, month_index, year_val, 0, 0, 0);
				} catch (Exception e) {
					// discard
				}
			}
		}
		return calendar.getTime();
	}

	// get time stamp of format: yyyy-mm-dd hh:mm:ss
	public static Date get_intraday_timestamp_from_string(String date_str, String time_zone_id)
	{
		// Parses yyyy-mm-dd hh:mm:ss as wall time in the named zone. If the space-separated parts,
		// the date or the time lacks enough fields, the current time is returned. An unrecognized
		// zone id falls back to GMT, as TimeZone.getTimeZone does.
		TimeZone time_zone = TimeZone.getTimeZone(time_zone_id);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(time_zone);

		int date_val = 0;
		int year_val = 0;
		int month_val = 0;
		int hour = 0;
		int minute = 0;
		int second = 0;

		// Parse date string
		String[] arg = date_str.split(" ");
		if ( arg.length > 1 ) {
			String date_string = arg[0];
			String time_string = arg[1];
			arg = date_string.split("-");
			if ( arg.length > 2 ) {
				year_val = Integer.parseInt(arg[0]);
				month_val = Integer.parseInt(arg[1])-1;
				date_val = Integer.parseInt(arg[2]);
				arg = time_string.split(":");
				if ( arg.length > 2 ) {
					hour = Integer.parseInt(arg[0]);
					minute = Integer.parseInt(arg[1]);
					second = Integer.parseInt(arg[2]);
					calendar.set(year_val, month_val, date_val, hour, minute, second);
				}
			}
		}
		return calendar.getTime();
	}

	// return 0 for same, positive for first later than 2nd, 
	// negative for first earlier than 2nd
	public static int date_difference(Date date, Date date2)
	{
		int return_val = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(date2);
		// Years are weighted by 372 and months by 31, so the result is a day-like count, not an
		// exact number of days. 5 Mar against 2 Jan of the same year gives 2*31 + 3 = 65.
		return_val = (calendar.get(Calendar.YEAR)*372 +
				calendar.get(Calendar.MONTH)*31 +
				calendar.get(Calendar.DATE) -
				calendar2.get(Calendar.YEAR)*372 -
				calendar2.get(Calendar.MONTH)*31 -
				calendar2.get(Calendar.DATE));
		return return_val;
	}

	// return 0 for same, positive for first later than 2nd, 
	// negative for first earlier than 2nd
	public static int date_compare(Date date, Date date2)
	{
		int return_val = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(date2);
		// Only year, month and day of month are compared, so two times on the same day give 0, and
		// the result is always -1, 0 or 1.
		if ( calendar.get(Calendar.YEAR) > calendar2.get(Calendar.YEAR) )
			return_val = 1;
		else if ( calendar.get(Calendar.YEAR) < calendar2.get(Calendar.YEAR) )
			return_val = -1;
		else if ( calendar.get(Calendar.MONTH) > calendar2.get(Calendar.MONTH) )
			return_val = 1;
		else if ( calendar.get(Calendar.MONTH) < calendar2.get(Calendar.MONTH) )
			return_val = -1;
		else if ( calendar.get(Calendar.DATE) > calendar2.get(Calendar.DATE) )
			return_val = 1;
		else if ( calendar.get(Calendar.DATE) < calendar2.get(Calendar.DATE) )
			return_val = -1;
		return return_val;
	}

	public static String date_to_string(Date date, String delimiter)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Gives day, month name and year, e.g. 15-Mar-2021 with a dash.
		return (calendar.get(Calendar.DATE) + delimiter + s_months[calendar.get(Calendar.MONTH)] +
				delimiter + calendar.get(Calendar.YEAR));
	}

	// yyyy-mm-dd
	public static String date_to_format_string(Date date, String delimiter)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar months run from 0, hence the +1. Fields are not zero-padded, e.g. 2021-3-5.
		return (calendar.get(Calendar.YEAR) + delimiter) + (calendar.get(Calendar.MONTH)+1) +
				(delimiter  + calendar.get(Calendar.DATE));
	}

	public static String date_to_string(long date_val, String delimiter)
	{
		// date_val is milliseconds since the epoch, as Date.setTime expects.
		Date date = new Date();
		date.setTime(date_val);
		return date_to_string(date, delimiter);
	}

	// yyyy-mm-dd
	public static String date_to_format_string(long date_val, String delimiter)
	{
		Date date = new Date();
		date.setTime(date_val);
		return date_to_format_string(date, delimiter);
	}

}
//QDateParser
