/*
 * Loads, reshapes and stores market price data in static fields shared by the whole program.
 * Parsers for delimited text, line-based feeds, JSON and little-endian binary records fill
 * s_price_list with daily bars or s_intraday_list with intraday bars, and set the shared counts,
 * time span and price range. The indicator readers then align file values to s_price_list by date,
 * so they must run after the daily bars are loaded. Query helpers scan inclusive index ranges of
 * these lists, and write_binary_data saves the daily bars, optionally stitched with intraday bars
 * and the day bar that the intraday parsers accumulate.
 */
import com.google.common.io.LittleEndianDataInputStream;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so each parser overwrites the same shared lists and totals that the
 * query helpers and the writer later read; a second load replaces the first rather than keeping
 * both.
 */
class QDataContainer 
{
	// main price series for charting, could be column, line, candlestick etc data
	public static QBarData[] s_price_list = null;
	/**
	 * Raw Vector of Float values taken from statistics records in a binary price file, six per
	 * record; read_binary_data clears and refills it, write_binary_data writes it back ahead of
	 * the bars, and reset clears it.
	 */
	public static Vector s_indicator_stats = new Vector();
	
	// intraday price series
	public static QBarData[] s_intraday_list = null;
	
	// daily bars built from forex intraday data
	public static QBarData[] s_forex_patch_list = null;
	
	// compressed set of bars
	public static QBarData[] s_compressed_list = null;

	// indicator data lists and raw indicator values read from file
	public static QIndicatorData[][] s_indicator_lists = { null, null };
	/**
	 * Holds one QIndicatorData per bar of s_price_list at the same index; the three file readers
	 * below allocate it at the price list's length and put an empty QIndicatorData where no file
	 * record matches a bar's date.
	 */
	public static QIndicatorData[] s_raw_indicator_list = null;
	/**
	 * Scanned by the two working-index searches, which read it directly, so a caller must assign
	 * it before using them.
	 */
	public static QBarData[] s_working_list = null;
	
	// stuff to store today's bar
	public static double s_day_open 			= 0.0;
	public static double s_day_current 			= 0.0;
	/**
	 * Starts high so the first real low replaces it; the intraday parsers set it back to 999999
	 * before accumulating a day bar, and reset restores it.
	 */
	public static double s_day_low 				= 999999;
	public static double s_day_high 			= 0.0;
	/**
	 * Summed across every row or bar folded into the day bar rather than taken from a single row.
	 */
	public static double s_day_volume 			= 0;
	/**
	 * Milliseconds since the epoch of the latest row or bar folded into the day bar;
	 * write_binary_data compares its day against the stored bars to decide between appending and
	 * replacing.
	 */
	public static long s_day_time 				= 0;
	
	public static final int FORMAT_SERIES 		= 0x0;
	public static final int FORMAT_DISTRIBUTION	= 0x1;
	
	// indicator data input / output value format
	public static int s_data_format = FORMAT_SERIES;
	
	public static int s_num_result_lists;
	/**
	 * Indexed as [list][bar]; the query helpers take a res_idx of 1 to mean row 0 of this array.
	 */
	public static double [][] s_result_list;
	public static String[] s_result_names;
	/**
	 * s_num_entries is the count of daily bars loaded into s_price_list, which get_date_index uses
	 * as its scan limit.
	 */
	public static int s_num_entries, s_num_results, s_num_trades;
	/**
	 * Both are milliseconds since the epoch, for the first and last daily bar read.
	 */
	public static long s_start_time, s_end_time;
	/**
	 * Highest high and lowest low seen while loading daily bars; loaders seed them with -1 and a
	 * large value so the first bar sets both.
	 */
	public static double s_max_price, s_min_price;
	public static boolean s_dump_warnings = false;		// dump warnings to stdout?
	
	/**
	 * The intraday and daily flags record whether the last load of that kind produced bars;
	 * read_price_data sets the daily flag even when nothing parsed.
	 */
	public static boolean s_intraday_initialized = false;
	public static boolean s_eod_initialized = false;
	public static boolean s_indicators_initialized = false;
	
	// period of intraday bars in seconds
	public static int s_interval = 60 * 5;
	
	// current symbol
	public static String s_symbol = "";
	
	// standard stuff for getting the index of a date, return -1 for failure
	public static int get_date_index (Date curr_date)
	{
		// Stays -1 when the date is before the first bar or no bar matches.
		int idx = -1;
		QBarData bar;
		// Reads index 0 unconditionally, so s_price_list must hold at least one bar before this is
		// called.
		Date start_date = new Date (s_price_list[0].get_time_val());
		
		// just a quick shortcut to make sure date is within range
		if (QDateParser.date_compare (curr_date, start_date) >= 0)
		{
			// The loop does not stop at a match, so if several bars compare equal to the date the
			// last one's index is returned.
			for (int i = 0; i < s_num_entries; i++)
			{
				bar = s_price_list[i];
				if (QDateParser.date_compare (curr_date, new Date (bar.get_time_val())) == 0)
					idx = i;
			}
		}
		
		return idx;
	}
	
	// quick volume average
	public static double get_avg_volume (int idx, int window)
	{
		// Stays 0.0 when idx is smaller than window, since there are not enough earlier bars to
		// fill the window.
		double vol = 0.0;
		
		if (idx >= window)
		{
			// Averages the window bars before idx, excluding idx itself: idx 10 with window 5 sums
			// bars 5 through 9 and divides by 5.
			for (int i = idx - window; i < idx; i++)
				vol += s_price_list[i].get_volume ();
			
			vol /= window;
		}
	
		return vol;
	}
	
	// get index of maximum value in input list over range start to end
	public static int get_max_working_index (int start, int end)
	{
		// Values at or below -1000 never replace this seed, and the comparison is strict, so ties
		// keep the earliest index.
		double max = -1000.0;
		// Returned unchanged only when no bar in the range beats the seed, for example when start
		// is greater than end: start 8 and end 4 skip the loop and return 6.
		int idx = (start + end) / 2;
		
		QBarData bar;
		
		// The range includes both start and end, and s_working_list must cover every index in it.
		for (int i = start; i <= end; i++)
		{
			bar = s_working_list[i];
			if (max < bar.get_high())
			{
				idx = i;
				max = bar.get_high();
			}
		}
	
		return idx;
	}
	
	// check if the last value is close to the highest value
	public static boolean is_close_to_top (int offset, int wsize, double max_range)
	{
		boolean close = false;
		
		int end = offset;
		// The window runs from wsize bars before offset through offset itself, clamped at bar 0,
		// so an offset of 3 with wsize 10 scans bars 0 to 3.
		int start = Math.max (0, offset - wsize);
		int min_idx = get_min_index (start, end, 0);
		int max_idx = get_max_index (start, end, 0);
		QBarData min = null;
		QBarData max = null;
		QBarData last = null;
		
		if (max_idx >= 0)
			max = s_price_list[max_idx];
		if (min_idx >= 0)
			min = s_price_list[min_idx];
		last = s_price_list[offset];
		
		if (min != null && max != null && last != null)
		{
			double min_val = min.get_low();
			double max_val = max.get_high();
			double last_val = last.get_close();
			double diff_top = max_val - last_val;
			double range = max_val - min_val;
			
			// Compares how far the last close sits below the window high with the whole window
			// range: high 110, low 90 and close 108 give 2 / 20 = 0.1, which passes for a
			// max_range of 0.15 but not 0.05.
			if (diff_top / range < max_range)
				close = true;
		}
		
		return close;
	}
	
	// get maximum value of input list over range start to end
	public static double get_max_val (int start, int end, int res_idx)
	{
		// Stays 0.0 for any res_idx other than 0, 1 or 2.
		double v = 0.0;
		
		// Finds the index with get_max_index on the same source, then reads the value back below:
		// the bar high for price or compressed bars and the raw number for the result list.
		int max_idx = get_max_index (start, end, res_idx);
		QBarData bar = null;
		
		switch (res_idx)
		{
			case 0:
				bar = s_price_list[max_idx];
				if (bar != null)
					v = bar.get_high();
				break;
				
			case 1:
				// res_idx is 1 in this case, so this reads row 0 of s_result_list.
				v = s_result_list[res_idx - 1][max_idx];
				break;
				
			case 2:
				bar = s_compressed_list[max_idx];
				if (bar != null)
					v = bar.get_high();
				break;
		}
		
		return v;
	}
	 
	// get min value over range start to end
	public static double get_min_val (int start, int end, int res_idx)
	{
		double v = 0.0;
		
		// Mirrors get_max_val but reads bar lows, with res_idx picking the same three sources.
		int min_idx = get_min_index (start, end, res_idx);
		QBarData bar = null;
		
		switch (res_idx)
		{
			case 0:
				bar = s_price_list[min_idx];
				if (bar != null)
					v = bar.get_low();
				break;
				
			case 1:
				v = s_result_list[res_idx - 1][min_idx];
				break;
				
			case 2:
				bar = s_compressed_list[min_idx];
				if (bar != null)
					v = bar.get_low();
				break;
		}
		
		return v;
	}
	 
	// get index of maximum value in input list over range start to end
	public static int get_max_index (int start, int end, int res_idx)
	{
		// Seed for the search; for the result list, whose values may be any number, a range whose
		// values all sit at or below -1000 returns the midpoint instead of a real maximum.
		double max = -1000.0;
		// Fallback index when nothing beats the seed or res_idx is not 0, 1 or 2.
		int idx = (start + end) / 2;
		
		QBarData bar = null;
		
		if (res_idx == 0)
		{
			// Price and compressed bars are compared by their high, result values by the number
			// itself; each branch keeps the first index of the maximum because the comparison is
			// strict.
			for (int i = start; i <= end; i++)
			{
				bar = s_price_list[i];
				if (max < bar.get_high())
				{
					idx = i;
					max = bar.get_high();
				}
			}
		}
		else if (res_idx == 1)
		{
			double val = 0.0;
			
			for (int i = start; i <= end; i++)
			{
				val = s_result_list[res_idx - 1][i];
				if (max < val)
				{
					idx = i;
					max = val;
				}
			}
		}
		else if (res_idx == 2)
		{
			for (int i = start; i <= end; i++)
			{
				bar = s_compressed_list[i];
				if (max < bar.get_high())
				{
					idx = i;
					max = bar.get_high();
				}
			}
		}
		
		return idx;
	}
	
	// get index of minimum value in input list over range start to end
	public static int get_min_working_index (int start, int end)
	{
		// Values at or above 9999999 never replace this seed, so a range where every low is that
		// large returns the midpoint.
		double min = 9999999.0;
		int idx = (start + end) / 2;
		
		QBarData bar;
		
		for (int i = start; i <= end; i++)
		{
			// Compares lows, not closes, so the returned index is the bar with the deepest low;
			// ties keep the earliest bar.
			bar = s_working_list[i];
			if (min > bar.get_low())
			{
				idx = i;
				min = bar.get_low();
			}
		}
	
		return idx;
	}
	
	// get index of minimum value in input list over range start to end
	public static int get_min_index (int start, int end, int res_idx)
	{
		// Mirror of get_max_index: lows for price and compressed bars, raw values for row 0 of
		// s_result_list, and the midpoint when nothing falls below the seed or res_idx is unknown.
		double min = 9999999.0;
		int idx = (start + end) / 2;
		
		QBarData bar;
		
		if (res_idx == 0)
		{
			for (int i = start; i <= end; i++)
			{
				bar = s_price_list[i];
				if (min > bar.get_low())
				{
					idx = i;
					min = bar.get_low();
				}
			}
		}
		else if (res_idx == 1)
		{
			double val;
			
			for (int i = start; i <= end; i++)
			{
				val = s_result_list[res_idx - 1][i];
				if (min > val)
				{
					idx = i;
					min = val;
				}
			}
		}
		else if (res_idx == 2)
		{
			for (int i = start; i <= end; i++)
			{
				bar = s_compressed_list[i];
				if (min > bar.get_low())
				{
					idx = i;
					min = bar.get_low();
				}
			}
		}
		
		return idx;
	}
	
	/**
	 * Merges up to interval consecutive entries into one bar, starting at start and never past
	 * last: start 10, interval 5 and last 12 merge entries 10, 11 and 12. An int_type of 0 reads
	 * s_price_list; any other value reads row int_type - 1 of s_result_list.
	 */
	public static QBarData get_compressed_bar (int int_type, int start, int interval, int last)
	{
		// Stays a default QBarData when the price bar at start is null, and null bars later in the
		// span are skipped.
		QBarData cmb = new QBarData();
		
		if (int_type == 0)
		{
			if (s_price_list[start] != null)
				cmb.copy (s_price_list[start]);
			
			for (int i = start + 1; i < (start + interval) && i <= last; i++)
			{
				if (s_price_list[i] != null)
					cmb.merge (s_price_list[i]);
			}
		}
		else
		{
			// copy datapoint from indicator result list and merge the following ones
			cmb.set_all (s_result_list[int_type - 1][start]);
			// Result values are plain numbers, so set_all seeds the bar from one value and merge
			// folds each later value into it.
			for (int i = start + 1; i < (start + interval) && i <= last; i++)
				cmb.merge (s_result_list[int_type - 1][i]);
		}
			
		return cmb;
	}
	
	/**
	 * Works like the price branch of get_compressed_bar but on s_intraday_list, skipping null
	 * entries and stopping at last.
	 */
	public static QBarData get_compressed_bar_intraday (int int_type, int start, int interval, int last)
	{
		QBarData cmb = new QBarData();
		
		// copy first intraday bar and merge the following ones
		if (s_intraday_list[start] != null)
			cmb.copy (s_intraday_list[start]);
		for (int i = start + 1; i < (start + interval) && i <= last; i++)
			if (s_intraday_list[i] != null)
				cmb.merge (s_intraday_list[i]);
			
		return cmb;
	}
	
	/**
	 * Returns a new array of the same length built from new QBarData objects, leaving price_list
	 * untouched; every entry must be non-null since each one is read.
	 */
	public static QBarData [] heikin_ashi_transform (QBarData [] price_list)
	{
		QBarData[] ha_list = new QBarData[price_list.length];
		
		QBarData ha_bar = null;
		QBarData last_ha_bar = null;
		
		double open, close, high, low;
		
		for (int i = 0; i < price_list.length; i++)
		{
			QBarData bar = price_list[i];
			
			// transformed closing price is average of open, high, low, close
			close = (bar.get_close() + bar.get_low() + bar.get_open() + bar.get_high()) / 4.0;
			// Only the first bar keeps this own-bar midpoint; every later bar replaces it with the
			// midpoint of the previous transformed bar.
			open = (bar.get_open() + bar.get_close()) / 2.0;
			
			if (last_ha_bar != null)
				open = (last_ha_bar.get_open() + last_ha_bar.get_close()) / 2.0;
			
			// High and low are widened to cover the transformed open and close. For a first bar
			// with open 10, high 12, low 9 and close 11, the close becomes 10.5, the open 10.5,
			// the high 12 and the low 9, and the next bar opens at 10.5.
			high = Math.max (Math.max (open, close), bar.get_high());
			low = Math.min (Math.min (open, close), bar.get_low());
			
			// The QBarData constructor takes start time, end time, open, close, low, high and
			// volume in that order, the same order every parser here uses.
			ha_bar = new QBarData (bar.get_time_val(), bar.get_time_val2(), open, close, low, high, bar.get_volume());
			ha_list[i] = ha_bar;
			
			last_ha_bar = ha_bar;
		}
		
		return ha_list;
	}
	
	public static void read_price_data (File infile)
	{		
		BufferedReader reader = null;
		String temp;
		Date date = null;
		QBarData bar;
		double o, c, l, h, v;
		boolean first = true;
		
		// Resets the count and seeds the price range so the first parsed bar sets both min and
		// max.
		s_num_entries = 0;
		s_min_price = 10000.0;
		s_max_price = -1.0;
		// The symbol is the file name up to its first dot.
		s_symbol = new StringTokenizer (infile.getName(), ".").nextToken();
	
    	try
    	{
    		reader = new BufferedReader (new FileReader (infile));
			
			// First pass only counts lines with at least six tokens so the array can be sized
			// exactly; the second pass uses the same test, so the indexes stay inside the array as
			// long as the file does not change between passes.
			while ((temp = reader.readLine()) != null)
			{
				// StringTokenizer treats each character of the delimiter string as a separator, so
				// the pipe pair acts like a single pipe and empty fields between pipes are skipped
				// rather than counted.
				StringTokenizer st = new StringTokenizer (temp, "||");
				if (st.countTokens() >= 6)
					s_num_entries++;
			}
			
			reader.close();
			reader = new BufferedReader (new FileReader (infile));
			
			// allocate arrays of appropriate size
			s_price_list = new QBarData[s_num_entries];
			s_num_entries = 0;					
				
			while ((temp = reader.readLine()) != null)
			{
				StringTokenizer st = new StringTokenizer (temp, "||");
				if (st.countTokens() >= 6)
				{
					// Tokens are taken in the order date, open, close, low, high, volume; any
					// tokens after the sixth are ignored.
					String token = st.nextToken();
					String open = st.nextToken();
					o = 0.0;
					try
					{
						// A value that fails to parse leaves the field at 0.0 instead of dropping
						// the line; parsing goes through float, so values carry only float
						// precision.
						o = Float.parseFloat (open);
					}
					catch (Exception e)
					{
					}
					
					String close = st.nextToken();
					c = 0.0;
					try
					{
						c = Float.parseFloat (close);
					}
					catch (Exception e)
					{
					}
					
					String low = st.nextToken();
					l = 0.0;
					try
					{
						l = Float.parseFloat (low);
					}
					catch (Exception e)
					{
					}

					String high = st.nextToken();
					h = 0.0;
					try
					{
						h = Float.parseFloat (high);
					}
					catch (Exception e)
					{
					}
					
					String vol = st.nextToken();
					v = 0.0;
					try
					{
						v = Float.parseFloat (vol);
					}
					catch (Exception e)
					{
					}
					
					if (s_max_price < h)
						s_max_price = h;
		    		if (s_min_price > l)
		    			s_min_price = l;
		    					    		
		    		// The date token is parsed with a dash separator; its millisecond value
		    		// becomes the bar start time, with an end time of 0.
		    		date = QDateParser.get_date_from_string (token, "-");
		    		
		    		// now add data to price list
		    		bar = new QBarData (date.getTime(), 0, o, c, l, h, v);
		    				    		
		    		s_price_list [s_num_entries] = bar;
		    		s_num_entries++;
		    		
		    		// Records the first parsed bar's time as the series start; the end time is set
		    		// from the last parsed date once reading finishes.
		    		if (first)
		    		{
		    			s_start_time = date.getTime();
		    			first = false;
		    		}
				}
				else
				{
					if (s_dump_warnings)
						System.out.println ("Unrecognizable line skipped:\n" + "\"" + temp + "\"");
				}
			}
    	}
    	catch (FileNotFoundException e)
    	{
    		e.printStackTrace();
    	}
    	catch (IOException e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
    		try
    		{
    			if (reader != null)
    				reader.close();
    		}
    		catch (IOException e)
    		{
    			e.printStackTrace();
    		}
    		
    		// Runs even after a read error, so s_end_time reflects the last line parsed before the
    		// failure.
    		if (date != null)
    			s_end_time = date.getTime();
    		
    		// The daily data is flagged as loaded whether or not any line parsed or the file
    		// opened.
    		s_eod_initialized = true;
    	}
		
		return;
	}
	
	public static boolean parse_intraday_data (String s, String symbol, boolean store_day_bar)
	{
		// The text holds header lines followed by comma-separated rows; the header ends at the
		// TIMEZONE_OFFSET line, so an INTERVAL line must come before it to be read.
		String[] tokens = s.split ("\\n");
		
		boolean header_ended = false;
		int tzo = 0;
		long timestamp = 0;
		
		double o, c, l, h, v;
		
		ArrayList list = new ArrayList();
		
		// In day-bar mode the rows are folded into the s_day_ fields instead of building bars, so
		// those fields are reset first.
		if (store_day_bar)
		{
			s_day_low = 999999.0;
	 		s_day_high = 0.0;
	 		s_day_open = 0.0;
	 		s_day_current = 0.0;
	 		s_day_time = 0;
	 		s_day_volume = 0;
		}
		
		s_symbol = symbol;
		// Defaults to 300-second bars until a header INTERVAL line overrides it; the value is kept
		// in s_interval for every later user.
		s_interval = 300;
		for (int i = 0; i < tokens.length; i++)
		{
			String line = tokens[i];
			
			if (header_ended == false)
			{
				if (line.indexOf ("TIMEZONE_OFFSET") != -1)
				{
					// Skips the first 16 characters, the key name plus one separator, and parses
					// the rest as the offset added unchanged to every absolute timestamp.
					String tzo_string = line.substring (16);
					tzo = Integer.parseInt (tzo_string);
					header_ended = true;
				}
				
				// also extract interval
				if (line.indexOf ("INTERVAL") != -1)
				{
					// Likewise skips the key name plus one separator before the number of seconds
					// per bar.
					String interval = line.substring (9);
					s_interval = Integer.parseInt (interval);
				}
			}
			else
			{
				String [] values = line.split(",");				
				if (values.length > 5)
				{
					String t = values [0];
					long secs = 0;
					
					// A first field starting with "a" carries absolute seconds and resets the
					// base; any other first field is a bar count from that base. With base a1000,
					// tzo 0 and a 300-second interval, a row of 3 lands at 1000 + 3 * 300 = 1900
					// seconds.
					if (t.substring(0, 1).equals ("a"))
					 	timestamp = tzo + Long.parseLong (t.substring (1));
					
					if (t.substring(0, 1).equals ("a"))
			    		secs = timestamp;
			    	else
			    		secs = (Integer.parseInt (t) * s_interval) + timestamp;
					
					String s_o, s_h, s_l, s_c, s_v;
					
		    		// Rows list close, high, low, open and volume in that order, which differs
		    		// from the constructor's order.
		    		s_c = values [1];
		    		s_h = values [2];
		    		s_l = values [3];
		    		s_o = values [4];
		    		s_v = values [5];
		    		
		    		o = Double.parseDouble (s_o);
		    		c = Double.parseDouble (s_c);
		    		l = Double.parseDouble (s_l);
		    		h = Double.parseDouble (s_h);
		    		v = Double.parseDouble (s_v);
		    		
		    		// fix if open missing, or mirror if low or high missing
		    		if (c > 0)
		    		{
		    			// Rows with a non-positive close are dropped entirely; missing open, low
		    			// or high values fall back to the close.
		    			if (o < 0.0001)
		    				o = c;
		    			if (l < 0.0001)
		    				l = c;
		    			if (h < 0.0001)
		    				h = c;
		    			
		    			// correct values that look off by a factor of ten
		    			if (c > o * 8)
		    				o *= 10;
		    			// The checks run in order on values already changed by earlier ones: for
		    			// close 12.3 and open 1.23 the check above lifts the open to 12.3, and
		    			// with low and high near 12.3 none of the following checks fire.
		    			if (o > c * 8)
		    				c *= 10;
		    			if (h > c * 8)
		    				c *= 10;
		    			if (l > c * 8)
		    				c *= 10;
		    			if (o > l * 8)
		    				l *= 10;
		    			if (o > h * 8)
		    				h *= 10;
		    			if (l > h * 8)
		    				h *= 10;
		    			if (l > h * 8)
		    				h *= 10;
		    			if (c > h * 8)
		    				h *= 10;
		    			if (c > l * 8)
		    				l *= 10;
		    			
		    			// Bars span one interval: start at secs and end at secs plus s_interval,
		    			// both in milliseconds.
		    			if (store_day_bar == false)
		    				list.add (new QBarData (secs * 1000, (secs + s_interval) * 1000, o, c, l, h, v));
		    			else
		    			{
		    				// An open of 0.0 marks that no row has been folded yet, so the first
		    				// row sets the day open and each later row updates close, range, time
		    				// and volume.
		    				if (s_day_open == 0.0)
		    					s_day_open = o;
		    				if (s_day_low > l)
		    					s_day_low = l;
		    				if (s_day_high < h)
		    					s_day_high = h;
		    				s_day_current = c;
		    				s_day_time = secs * 1000;
		    				s_day_volume += v;
		    			}
		    		}
				}
 	    	}
		}
    
    	// now build final array of price data from list
    	int num_entries = list.size();
    
    	// In day-bar mode s_intraday_list is left untouched, and the return value is whatever
    	// s_intraday_initialized already held.
    	if (store_day_bar == false)
    	{
    		// put data from list into primary or compressed data array
    		s_intraday_list = new QBarData[num_entries];
    		
    		for (int k = 0; k < num_entries; k++)
    			s_intraday_list[k] = (QBarData) list.get (k);
    		
    		s_intraday_initialized = (num_entries > 0);
    		
    		// call heikin-ashi transform routine if using this type of display
    		if (ISCharts.test_flag (4194304))
    			s_intraday_list = heikin_ashi_transform (s_intraday_list);
    	}
		
		return (s_intraday_initialized);
	}
	
	public static boolean parse_google_historical_data (String data, String symbol)
	{
		String[] lines = null;
		boolean header_ended = false;
		long timestamp = 0;
		
		double o, c, l, h, v;
		
		ArrayList list = new ArrayList();
		
		lines = data.split("\\n");
		s_price_list = null;
		// Clears the daily list and flag up front, so a feed with no usable rows leaves
		// s_price_list null and returns false.
		s_eod_initialized = false;
		s_num_entries = 0;
		s_symbol = symbol;
		// Defaults to one day per bar, overridden by an INTERVAL header line that precedes
		// TIMEZONE_OFFSET.
		s_interval = 86400;
		
		String dstr = "";
		long secs = 0;
		
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i];
			if (header_ended == false)
			{
				// The timezone offset line only ends the header here; its value is not added to
				// the timestamps.
				if (line.indexOf ("TIMEZONE_OFFSET") != -1)
					header_ended = true;
				
				// also extract interval
				if (line.indexOf ("INTERVAL") != -1)
				{
					String interval = line.substring (9);
					s_interval = Integer.parseInt (interval);
				}
			}
			else
			{
				String [] values = line.split(",");				
				if (values.length > 5)
				{
					// extract field info
					String t, s_o, s_h, s_l, s_c, s_v;
			    		
					t = values [0];
		    		s_c = values [1];
		    		s_h = values [2];
		    		s_l = values [3];
		    		s_o = values [4];
		    		s_v = values [5];
		    		
		    		// An "a" field sets the absolute base in seconds and also becomes
		    		// s_start_time, even when that row's volume is not numeric.
		    		if (t.substring(0, 1).equals ("a"))
		    		{
		    			timestamp = Long.parseLong (t.substring (1));
		    			secs = timestamp;
		    			s_start_time = secs * 1000;
		    			
		    			dstr = QDateParser.date_to_format_string (s_start_time, "-");
		    		}
		    		else
		    		{
		    			// Rows whose volume field holds no digit are skipped and do not advance
		    			// secs; counted rows land at base plus count times the interval, so with a
		    			// one-day interval a count of 2 adds 172800 seconds.
		    			if (s_v.matches (".*\\d+.*"))
		    			{
		    				secs = (Integer.parseInt (t) * s_interval) + timestamp;
		    				
		    				dstr = QDateParser.date_to_format_string (secs * 1000, "-");
		    			}
		    		}
		    		
		    		if (s_v.matches (".*\\d+.*"))
		    		{
		    			o = Double.parseDouble (s_o);
		    			c = Double.parseDouble (s_c);
		    			l = Double.parseDouble (s_l);
		    			h = Double.parseDouble (s_h);
		    			v = Double.parseDouble (s_v);
		    			
		    			// fix if open missing, or mirror if low or high missing
		    			if (c > 0)
		    			{
		    				if (o < 0.0001)
		    					o = c;
		    				if (l < 0.0001)
		    					l = c;
		    				if (h < 0.0001)
		    					h = c;
		    				
		    				// Daily bars use the same millisecond value for start and end time.
		    				list.add (new QBarData (secs * 1000, secs * 1000, o, c, l, h, v));
		    			}
		    		}
				}
 	    	}
		}
		
		// Taken from the last value of secs, which the volume check holds at the last counted row
		// or absolute base.
		s_end_time = secs * 1000;
		
    	// now build final array of price data from list
    	s_num_entries = list.size();
    	if (s_num_entries > 0)
		{
    		// put data from list into primary or compressed data array
    		s_price_list = new QBarData[s_num_entries];
    		
    		for (int k = 0; k < s_num_entries; k++)
    			s_price_list[k] = (QBarData) list.get (k);
    		
    		s_eod_initialized = (s_price_list.length > 0);
    		
    		// call heikin-ashi transform routine if using this type of display
    		if (ISCharts.test_flag (4194304))
    			s_price_list = heikin_ashi_transform (s_price_list);
		}
		
    	return s_eod_initialized;
	}
	
	public static boolean parse_IEX_intraday_data (String s, double last_close, double close_before_last)
	{
		boolean success 				= true;
		double o, c, l, h, v, previous_close;
		
		Calendar c1 			= Calendar.getInstance();
		c1.setTimeZone (TimeZone.getTimeZone ("America/New_York"));
		
		// Starts at the caller's last close and then tracks each parsed bar's close, so it is the
		// substitute for an empty bar away from the end of the array.
		previous_close = last_close;
		
		try
		{
			JSONArray result = new JSONArray (s);
														
			if (result != null)
			{
				QBarData bar;
				ArrayList list = new ArrayList();
				JSONObject obj;
				
				for (int i = 0; i < result.length(); i++)
				{
					obj = result.getJSONObject (i);
					
					if (obj != null)
					{
						o = 0; c = 0; l = 0; h = 0; v = 0;
						
						// The close falls back from close to marketClose; if neither gives a
						// non-zero value the substitution below applies.
						if (obj.isNull ("close") == false)
							c = obj.getDouble ("close");
						else if (obj.isNull ("marketClose") == false)
							c = obj.getDouble ("marketClose");
						
						// detect when last bar was empty and close is bad
						if (c == 0)
						{
							// Within the last four entries the caller's close_before_last is used
							// instead: with 10 entries, indexes 6 to 9 satisfy i > 5.
							if (i > (result.length() - 5))
								c = close_before_last;
							else
								c = previous_close;
						}
						
						// Open, high and low default to the close so a bar with only a close is
						// drawn flat.
						o = h = l = c;
						
						if (obj.isNull ("open") == false)
							o = obj.getDouble ("open");
						else if (obj.isNull ("marketOpen") == false)
							o = obj.getDouble ("marketOpen");
						
						if (obj.isNull ("low") == false)
							l = obj.getDouble ("low");
						else if (obj.isNull ("marketLow") == false)
							l = obj.getDouble ("marketLow");
						
						// Volume has no market fallback and stays 0 when absent.
						if (obj.isNull ("volume") == false)
							v = obj.getDouble ("volume");
						
						if (obj.isNull ("high") == false)
							h = obj.getDouble ("high");
						else if (obj.isNull ("marketHigh") == false)
							h = obj.getDouble ("marketHigh");
					
						String date_string = "";
						String time_string = "";
						
						if (obj.isNull ("date") == false)
							date_string = obj.getString ("date");
						if (obj.isNull ("minute") == false)
							time_string = obj.getString ("minute");
						
						// Date and minute fields are joined with a zero seconds suffix and read as
						// New York local time; missing fields leave empty strings in the joined
						// text.
						Date date = QDateParser.get_intraday_timestamp_from_string (date_string + " " + time_string + ":0", "America/New_York");
						long date_millis = date.getTime();
						
						// Each bar covers the minute ending at the row's time, so its start is
						// 60000 ms earlier.
						bar = new QBarData ((date_millis - 60 * 1000), date_millis, o, c, l, h, v);
							
						list.add (bar);
						
						previous_close = c;
					}
				}
				
				int num_entries = list.size();
				
				// put data from list into primary or compressed data array
				s_intraday_list = new QBarData[num_entries];
				for (int k = 0; k < num_entries; k++)
					s_intraday_list[k] = (QBarData) list.get (k);
				
				s_intraday_initialized = (num_entries > 0);
				
				// call heikin-ashi transform routine if using this type of display
				if (ISCharts.test_flag (4194304))
					s_intraday_list = heikin_ashi_transform (s_intraday_list);
			}
			else
			{
				success = false;
				System.out.println ("JSON parsing error: " + s);
			}
		}
		catch (Exception e)
		{
			// Any parse error, including one malformed element, abandons the whole array, so
			// s_intraday_list keeps its previous contents and false is returned.
			success = false;
			System.out.println ("JSON parsing error: " + e + "\n\n" + s);
		}
				
		return success;
	}
	
	public static boolean parse_tradier_intraday_data (String s, String symbol, int interval)
	{
		boolean success = true;
		double o, c, l, h, v;
		boolean use_bar;
		
		// The symbol is stored before parsing, so it changes even when parsing fails.
		s_symbol = symbol;
		
		Calendar c1 			= Calendar.getInstance();
		c1.setTimeZone (TimeZone.getTimeZone ("America/New_York"));
		
		try
		{
			JSONObject top = new JSONObject (s);
			// The bars come from the data array inside the series object; org.json throws when
			// either key is absent, which lands in the catch below.
			JSONObject series = top.getJSONObject ("series");
			
			if (series != null)
			{
				JSONArray result = series.getJSONArray ("data");
								
				long timestamp = 0;
								
				if (result != null)
				{
					ArrayList list = new ArrayList();
					JSONObject obj;
					
					int curr_minute;
					
					for (int i = 0; i < result.length(); i++)
					{
						obj = result.getJSONObject (i);
						
						if (obj != null)
						{
							timestamp = 0;
							use_bar = true;
							o = 0; c = 0; l = 0; h = 0; v = 0;
							
							// The price field is the close; open, high and low default to it
							// before their own fields are read.
							if (obj.isNull ("price") == false)
								c = obj.getDouble ("price");
							o = h = l = c;
							
							if (obj.isNull ("low") == false)
								l = obj.getDouble ("low");
							
							if (obj.isNull ("high") == false)
								h = obj.getDouble ("high");

							if (obj.isNull ("open") == false)
								o = obj.getDouble ("open");
							
							if (obj.isNull ("volume") == false)
								v = obj.getDouble ("volume");
							
							if (obj.isNull ("timestamp") == false)
								timestamp = obj.getLong ("timestamp");
							
							// Rows need a positive price and a timestamp above 10000 seconds to
							// count; others are dropped.
							if (c > 0 && timestamp > 10000)
							{
								if (o < 0.0001)
									o = c;
								if (l < 0.0001)
									l = c;
								if (h < 0.0001)
									h = c;
								
								// keep only bars between 9:30 and 16:00 when regular hours display is set
								if (ISCharts.test_flag (536870912))
								{
									c1.setTime (new Date (timestamp * 1000));
									// Minute of the day in New York time: 9:30 is 570 and 16:00 is
									// 960, both kept, while 16:01 at 961 is dropped.
									curr_minute = c1.get (Calendar.MINUTE) + (c1.get (Calendar.HOUR_OF_DAY) * 60);
									use_bar = (curr_minute >= 570 && curr_minute <= 960);
								}								
								
								// interval is in seconds here: a bar stamped at timestamp starts
								// interval seconds earlier, both converted to milliseconds.
								if (use_bar)
									list.add (new QBarData ((timestamp - interval) * 1000, timestamp * 1000, o, c, l, h, v));
							}
						}
					}
					
					int num_entries = list.size();
					
					// put data from list into primary or compressed data array
					s_intraday_list = new QBarData[num_entries];
					for (int k = 0; k < num_entries; k++)
						s_intraday_list[k] = (QBarData) list.get (k);
					
					s_intraday_initialized = (num_entries > 0);
					
					// call heikin-ashi transform routine if using this type of display
					if (ISCharts.test_flag (4194304))
						s_intraday_list = heikin_ashi_transform (s_intraday_list);
				}
				else
				{
					success = false;
					System.out.println ("JSON parsing error: " + s);
				}
			}
			else
			{
				success = false;
				System.out.println ("JSON parsing error: " + s);
			}
		}
		catch (Exception e)
		{
			success = false;
			System.out.println ("JSON parsing error: " + e + "\n\n" + s);
		}
					
		return success;
	}
	
	public static void parse_AV_daily (String s)
	{
		String[] quotes, values;
	
		// The first line is a header; each later line is one day, newest first.
		quotes = s.split ("\\n");
		ArrayList list = new ArrayList();
		
		double o, c, l, h, v;
		QBarData bar;
		Date date = null;
		
		if (quotes.length > 1)
		{
			// fill price arrays, skipping first line
			s_num_entries =  quotes.length - 1;
			s_price_list = new QBarData[s_num_entries];
			
			s_min_price = 10000.0;
			s_max_price = -1.0;
			
			for (int i = 1; i < quotes.length; i++)
			{				
				// Splits on commas that are followed by an even number of double quotes, so commas
				// inside quoted fields stay part of the field.
				values = quotes[i].split (",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
				
				if (values.length > 4)
				{
					// Column 4 is the close; open, high and low in columns 1 to 3 replace it only
					// when positive, and volume comes from column 9 when a row has that many
					// fields.
					o = c = l = h = Double.parseDouble (values[4]);
					v = 0.0;
					
					double val = Double.parseDouble (values[1]);
					if (val > 0)
						o = val;
					val = Double.parseDouble (values[2]);
					if (val > 0)
						h = val;
					val = Double.parseDouble (values[3]);
					if (val > 0)
						l = val;
					if (values.length > 9)
					{
						val = Double.parseDouble (values[9]);
						if (val > 0)
							v = val;
					}
		    		
					date = QDateParser.get_date_from_string (values[0], "-");
		    		
					bar = new QBarData (date.getTime(), date.getTime(), o, c, l, h, v);
		    		// Counts down while filling so the array ends up oldest first: with three data
		    		// rows, the first row goes to index 2 and the last to index 0.
		    		s_price_list[-- s_num_entries] = bar;
		    		
		    		// The first data row is the newest, so it gives s_end_time, while the last row
		    		// processed gives s_start_time below.
		    		if (i == 1)
		    			s_end_time = date.getTime();
				}
			}
			
			if (date != null)
				s_start_time = date.getTime();
			
			// Restores the count to the full array length after the countdown.
			s_num_entries = s_price_list.length;
			
    		s_eod_initialized = (s_price_list.length > 0);
    		
    		// call heikin-ashi transform routine if using this type of display
    		if (ISCharts.test_flag (4194304))
    			s_price_list = heikin_ashi_transform (s_price_list);
		}
	}
	
	public static boolean parse_AV_intraday_data (String s, String symbol, int interval, int data_type)
	{
		Calendar c1 			= Calendar.getInstance();
		c1.setTimeZone (TimeZone.getTimeZone ("America/New_York"));
		
		String[] quotes, values;
		ArrayList list = new ArrayList();
		int n = 0;
		double o, c, l, h, v;
		QBarData bar = null;
		
		quotes = s.split ("\\n");
		for (int i = 0; i < quotes.length; i++)
		{
			// Same quote-aware comma split as parse_AV_daily; the first line is a header and is
			// skipped by the i > 0 test.
			values = quotes[i].split (",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
			
			String t = values[0];
			
			if (values.length > 4 && i > 0)
			{
				// stock / etf fetch format
				if (data_type == 0)
				{
					// Type 0 rows carry time, open, high, low, close and optional volume; a
					// non-positive open, high or low falls back to the close and a non-positive
					// volume stays zero.
					o = c = l = h = Double.parseDouble (values[4]);
					v = 0.0;
					
					double val = Double.parseDouble (values[1]);
					if (val > 0)
						o = val;
					val = Double.parseDouble (values[2]);
					if (val > 0)
						h = val;
					val = Double.parseDouble (values[3]);
					if (val > 0)
						l = val;
					if (values.length > 5)
					{
						val = Double.parseDouble (values[5]);
						if (val > 0)
							v = val;
					}
					
					// Times are read as GMT and the bar ends interval seconds after its start.
					Date date = QDateParser.get_intraday_timestamp_from_string (t, "GMT");
					bar = new QBarData (date.getTime(), date.getTime() + interval * 1000, o, c, l, h, v);
				}
				else
				{
					// Other data types carry a single price in column 1 and volume in column 3, so
					// the bar is flat at that price.
					c = Double.parseDouble (values[1]);
					o = h = l = c;
					v = 0.0;
					if (values.length > 3)
					{
						double val = Double.parseDouble (values[3]);
						if (val > 0)
							v = val;
					}
					
					Date date = QDateParser.get_intraday_timestamp_from_string (t, "GMT");
					bar = new QBarData (date.getTime(), date.getTime() + interval * 1000, o, c, l, h, v);
					
				}
				
				list.add (bar);
				n++;
			}
		}
		
		int num_entries = list.size();
		
		// put data from list into primary or compressed data array
		s_intraday_list = new QBarData[num_entries];
		// Rows arrive newest first, so copying in reverse leaves s_intraday_list oldest first:
		// with three rows, row 0 lands at index 2.
		for (int k = 0; k < num_entries; k++)
			s_intraday_list[num_entries - k - 1] = (QBarData) list.get (k);
		
		s_intraday_initialized = (num_entries > 0);
		
		// call heikin-ashi transform routine if using this type of display
		if (ISCharts.test_flag (4194304))
			s_intraday_list = heikin_ashi_transform (s_intraday_list);
		
		return (num_entries > 0);
	}
	
	public static boolean parse_yahoo_intraday_data (String data, String symbol, int interval, boolean store_day_bar)
	{
		String[] lines = null;
		int tzo = 0;
		// Timestamps are int seconds here; multiplying by 1000L keeps the millisecond values in
		// long arithmetic, which int seconds times 1000 would overflow.
		int timestamp = 0;
		
		// These are not reset per row, so a field that fails to parse keeps the previous row's
		// value.
		double o = 0.0, c = 0.0, l = 0.0, h = 0.0, v = 0.0;
		
		ArrayList list = new ArrayList();
		
		// Holds the text after "range:" for each gap line as strings, split again for each row
		// that follows a started bar.
		ArrayList ranges = new ArrayList();
		
		lines = data.split ("\\n");
		Calendar cal = Calendar.getInstance();
		
		s_symbol = symbol;
		s_interval = interval;
		
		// Start time in seconds of the bar being built; 0 means none has started yet.
		int bar_start = 0;
		double bar_o = 0.0, bar_h = 0.0, bar_l = 0.0, bar_c = 0.0, bar_v = 0.0;
		
		if (store_day_bar)
		{
			s_day_low = 999999.0;
	 		s_day_high = 0.0;
	 		s_day_open = 0.0;
	 		s_day_current = 0.0;
	 		s_day_time = 0;
	 		s_day_volume = 0;
		}
		
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i];
			String[] values = line.split (",");			
			int read_ok = 0;
			
			timestamp = 0;
			if (values.length > 5)
			{
				String s = values[0];
				
    			try
    			{
    				// the date
	    			timestamp = Integer.parseInt (s) + tzo;
	    			cal.setTime (new Date (timestamp * 1000L));
	    			// A row counts only if its first field parses as seconds that fall in a year
	    			// after 2000; other lines go to the metadata checks below.
	    			read_ok = (cal.get (Calendar.YEAR) > 2000) ? 1 : 0;
    			}
    			catch (Exception e)
    			{
    			}
			}
							
			if (read_ok == 1)
			{
				// get data values after reading timestamp ok
				try
    			{
    				// the close
	    			c = Double.parseDouble (values[1]);
    			}
    			catch (Exception e)
    			{
    			}
	    		
	    		try
    			{
    				// the high
	    			h = Double.parseDouble (values[2]);
    			}
    			catch (Exception e)
    			{
    			}
	    		
	    		try
    			{
    				// the low
	    			l = Double.parseDouble (values[3]);
    			}
    			catch (Exception e)
    			{
    			}
	    		
	    		try
    			{
    				// the open
	    			o = Double.parseDouble (values[4]);
    			}
    			catch (Exception e)
    			{
    			}
	    		
	    		try
    			{
    				// the volume
	    			v = Double.parseDouble (values[5]);
    			}
    			catch (Exception e)
    			{
    			}
				
				// a bar start time of zero means no bar has been started yet
				if (bar_start != 0)
				{
						// check values to override any gap parameters
						Iterator itr = ranges.iterator();
						// Stays 0 unless the current bar started inside a listed range and this
						// row lies past that range's end; then it holds the range end in seconds.
						int bar_end = 0;
						
						while (itr.hasNext())
						{
							String line2 = (String) itr.next();
							String[] values2 = line2.split (",");			
							
							if (values2.length > 2)
							{
								try
				    			{
				    				// get start and end times as timestamps
									int range_start = Integer.parseInt (values2[1]) + tzo;
									int range_end = Integer.parseInt (values2[2]) + tzo;
									
									if (bar_start >= range_start && bar_start <= range_end)
										if (timestamp > range_end)
											bar_end = range_end;
				    			}
				    			catch (Exception e)
				    			{
				    			}
							}
						}
					
					// Seconds from the current bar's start to this row decide whether the row
					// extends the bar, closes it, or closes it and fills a gap.
					int delta = timestamp - bar_start;
					
					// Within one interval the row is merged: the close is replaced, volume added,
					// and the low and high widened.
					if (delta < interval)
					{
						bar_c = c;
						bar_v = bar_v + v;
						
						bar_l = Math.min (bar_l, l);
						bar_h = Math.max (bar_h, h);
					}
					else if (delta >= interval && delta < (interval * 2))
					{						
						// The row falls in the next interval, so the current bar is emitted, or
						// folded into the day fields in day-bar mode, before a new bar begins.
						if (store_day_bar == false)
							list.add (new QBarData (bar_start * 1000L, (bar_start + interval) * 1000L, bar_o, bar_c, bar_l, bar_h, bar_v));
						else
						{
		    				if (s_day_open == 0.0)
		    					s_day_open = bar_o;
		    				if (s_day_low > bar_l)
		    					s_day_low = bar_l;
		    				if (s_day_high < bar_h)
		    					s_day_high = bar_h;
		    				s_day_current = bar_c;
		    				s_day_time = bar_start * 1000L;
		    				s_day_volume += bar_v;
						}
						
						// reinit bar start time to start of next bar
						if (bar_end != 0)
							bar_start = timestamp;
						else
							bar_start += interval;
					
						// The next bar, already moved to bar_start plus one interval or to this
						// row's time when a range ended in between, is seeded with this row's
						// values.
						bar_o  = o;
						bar_h = h;
						bar_l = l;
						bar_c = c;
						bar_v = v;
					}
					else if (delta >= (interval * 2))
					{						
						// A gap of two or more intervals: the current bar is emitted, then flat
						// filler bars at its close with zero volume cover the skipped intervals.
						if (store_day_bar == false)
							list.add (new QBarData (bar_start * 1000L, (bar_start + interval) * 1000L, bar_o, bar_c, bar_l, bar_h, bar_v));
						else
						{
		    				if (s_day_open == 0.0)
		    					s_day_open = bar_o;
		    				if (s_day_low > bar_l)
		    					s_day_low = bar_l;
		    				if (s_day_high < bar_h)
		    					s_day_high = bar_h;
		    				s_day_current = bar_c;
		    				s_day_time = bar_start * 1000L;
		    				s_day_volume += bar_v;
						}
						
						// check for explicit end to transmission gap
						if (bar_end != 0)
							delta = bar_end - bar_start;
						
						// With a 300-second interval, a bar at 1000 and a row at 1900, delta is
						// 900, so 900 / 300 - 1 = 2 fillers at 1300 and 1600 and the next bar
						// starts at 1900. If a range ended at 1600 and the row is at 5000, delta
						// becomes 600, one filler at 1300 is added and the next bar starts at
						// 5000.
						int missing = (delta / interval) - 1;
						
						for (int m = 1; m <= missing; m++)
						{
							if (store_day_bar == false)
								list.add (new QBarData ((bar_start + m * interval) * 1000L, (bar_start + (m + 1) * interval) * 1000L, bar_c, bar_c, bar_c, bar_c, 0.0));
							else
							{
			    				if (s_day_open == 0.0)
			    					s_day_open = bar_o;
			    				if (s_day_low > bar_l)
			    					s_day_low = bar_l;
			    				if (s_day_high < bar_h)
			    					s_day_high = bar_h;
			    				s_day_current = bar_c;
			    				s_day_time = bar_start * 1000L;
							}
						}
						
						// reinit bar start time to start of next bar
						if (bar_end != 0)
							bar_start = timestamp;
						else
							bar_start += (interval * (missing + 1));
						
						// After a gap the next bar is seeded flat at this row's close with zero
						// volume, not with the row's open, high, low or volume.
						bar_o = c;
						bar_h = c;
						bar_l = c;
						bar_c = c;
						bar_v = 0.0;
					}
				}
				else
				{
					// initialize this bar
					bar_start = timestamp;
					
					// The first valid row anchors the bar grid at its own timestamp.
					bar_o  = o;
					bar_h = h;
					bar_l = l;
					bar_c = c;
					bar_v = v;
				}
			}
			else
			{
				// check for gap info
				String[] parts = line.split (":");
	    		// Lines that are not rows are split on colons and checked for metadata keys.
	    		if (parts[0].equals ("gmtoffset") && parts.length > 1)
	    		{
	    			// the timezone offset is read but not applied
	    			try
	    			{
		    			Integer.parseInt (parts[1]);
		    			tzo = 0;
	    			}
	    			catch (Exception e)
	    			{
	    			}
	    		}
	    		
	    		// A range line must come before the rows it should affect, since the stored ranges
	    		// are only checked as rows are processed.
	    		if (parts[0].equals ("range") && parts.length > 1)
	    		{
	    			// store this string for later check when processing bars
	    			ranges.add (parts[1]);
	    		}
			}
    	}
		
    	// As in parse_intraday_data, day-bar mode leaves s_intraday_list alone and returns the
    	// earlier flag.
    	if (store_day_bar == false)
		{
        	// now build final array of price data from list
        	int num_entries = list.size();
        	
    		// put data from list into primary or compressed data array
    		s_intraday_list = new QBarData[num_entries];
    		for (int k = 0; k < num_entries; k++)
    			s_intraday_list[k] = (QBarData) list.get (k);
    		
    		s_intraday_initialized = (num_entries > 0);
    		
    		// call heikin-ashi transform routine if using this type of display
    		if (ISCharts.test_flag (4194304))
    			s_intraday_list = heikin_ashi_transform (s_intraday_list);
		}
		
		return (s_intraday_initialized);
	}
	
	public static int parse_forex_intraday (String s)
	{
		String[] lines = null;
		boolean header_ended = false;
		int tzo = 0;
		long timestamp = 0;
		
		ArrayList list = new ArrayList();
		
		lines = s.split ("\\n");
		// The epoch start serves as the starting day, so the first row always counts as a new day.
		Date last_date = new Date (0);
		Date this_date = new Date (0);
		
		long secs = 0;
		int day_counter = 0;
		// Running open, low, high, close and volume for the current day; low starts high and open
		// at 0.0 so the first row sets them.
		double ho = 0.0, hl = 999999.0, hh = 0.0, hc = 0.0, hv = 0.0;
						
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i];
			if (header_ended == false)
			{
				if (line.indexOf ("TIMEZONE_OFFSET") != -1)
				{
					tzo = Integer.parseInt (line.substring (16));
					header_ended = true;
				}
				
				// also extract interval
				if (line.indexOf ("INTERVAL") != -1)
					s_interval = Integer.parseInt (line.substring (9));
			}
			else
			{
				String [] values = line.split(",");				
				if (values.length > 5)
				{
		    		// Timestamps follow the same absolute-base and bar-count scheme as
		    		// parse_intraday_data, using s_interval from the header.
		    		if (values[0].substring (0, 1).equals ("a"))
		    			timestamp = tzo + Long.parseLong (values[0].substring (1));
		    		
		    		if (values[0].substring (0, 1).equals ("a"))
		    			secs = timestamp;
		    		else
		    			secs = (Integer.parseInt (values[0]) * s_interval) + timestamp;
		    		
		    		this_date = new Date (secs * 1000);

		    		// A change of calendar day flushes the previous day. When the second day
		    		// begins, the first day is dropped because day_counter is still 1; later days
		    		// are stored if their close is positive.
		    		if (QDateParser.date_difference (this_date, last_date) != 0)
		    		{
		    			if (day_counter > 1 && hc > 0)
		    				list.add (new QBarData (last_date.getTime(), last_date.getTime() + 1000, ho, hc, hl, hh, hv));
		    			
		    			ho = 0;
		    			hl = 999999;
		    			hh = 0;
		    			hc = 0;
		    			hv = 0;
		    			
		    			last_date = this_date;
		    			
		    			// first bar of new day
		    			String date_string = QDateParser.date_to_format_string (this_date, "-");
		    			
		    			day_counter++;
		    		}
		    			
		    		// extract field info
		    		String s_o, s_h, s_l, s_c, s_v;
		    		
		    		s_c = values[1];
		    		s_h = values[2];
		    		s_l = values[3];
		    		s_o = values[4];
		    		s_v = values[5];
		    		
		    		double o1 = Double.parseDouble (s_o);
		    		double c1 = Double.parseDouble (s_c);
		    		double l1 = Double.parseDouble (s_l);
		    		double h1 = Double.parseDouble (s_h);
		    		double v1 = Double.parseDouble (s_v);
		    		
		    		// Open comes from the day's first row, close from its latest row, and volume
		    		// is summed.
		    		if (ho == 0.0)
		    			ho = o1;
		    		hc = c1;
		    		hv += v1;
		    	
		    		if (hl > l1)
		    			hl = l1;
		    		if (hh < h1)
		    			hh = h1;
				}
 	    	}
		}
		
		// Flushes the last day, which no later date change would store; with a single day in the
		// feed this is the only bar stored.
		if (hc > 0)
			list.add (new QBarData (last_date.getTime(), last_date.getTime() + 1000, ho, hc, hl, hh, hv));
		
		// copy data from list into forex patch list
		int num_entries = list.size();
		// When no day qualifies, s_forex_patch_list keeps its previous value and 0 is returned.
		if (num_entries > 0)
		{
			s_forex_patch_list = new QBarData[num_entries];
			for (int k = 0; k < num_entries; k++)
				s_forex_patch_list[k] = (QBarData) list.get (k);
		}
		
		return (num_entries);
	}
	
	public static boolean read_nsf_data (File indicator_file)
	{		
		s_symbol = new StringTokenizer (indicator_file.getName(), ".").nextToken();
		
		// Each record is 16 bytes: three unsigned shorts for year, month and day, two floats for
		// value and close, and an unsigned short for volume.
		int n = (int) (indicator_file.length() / 16);
		// Needs daily bars already loaded, since records are aligned to s_price_list by date.
		if (s_price_list != null && s_price_list.length > 0 && n > 0)
		{
			String[] data = new String[n];
			
			// now read binary data file and store result to array
			s_raw_indicator_list = new QIndicatorData[s_price_list.length];
		
			LittleEndianDataInputStream inputStream = null;
		
			int year, month, day, vol;
			int idx = 0, date_diff, matched;
			float val, close;
			
			try
			{
				inputStream = new LittleEndianDataInputStream (new BufferedInputStream (new FileInputStream (indicator_file)));
				// Records are first turned into comma-joined strings, one per record, then parsed
				// again during alignment.
				while (inputStream.available() > 0) 
				{
					year = inputStream.readUnsignedShort ();
					month = inputStream.readUnsignedShort ();
					day = inputStream.readUnsignedShort ();
					
					val = inputStream.readFloat();
					close = inputStream.readFloat();
					vol = inputStream.readUnsignedShort();
					
					data[idx++] = year + "," + month + "," + day + "," + val + "," + close + "," + vol;
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				 try
				 {
					 if (inputStream != null)
						 inputStream.close();
				 }
				 catch (IOException e)
				 {
					 e.printStackTrace();
				 }
			}
			
			if (data.length > 0)
			{
				// put raw data from file into compressed data array
				Calendar cal = Calendar.getInstance();		
				QIndicatorData ind;
				idx = 0;
				int i = 0;
	
				for (QBarData bar : s_price_list)
				{
					if (idx >= n)
					{
						// we've used up all the data in the file
						ind = new QIndicatorData();
						s_raw_indicator_list[i] = ind;
					}
					else
					{
						String[] d = data[idx].split (",");						
						// Calendar months are zero-based, hence month - 1; each record date is set
						// to 9:30 on its day for the comparison.
						cal.set (Integer.parseInt (d[0]), Integer.parseInt (d[1]) - 1, Integer.parseInt (d[2]), 9, 30);
						Date temp_date = cal.getTime();
						
						// Bars and records are walked forward in date order: an equal date takes
						// the record, a later bar skips forward through records, and an earlier
						// bar gets an empty QIndicatorData while the record waits.
						date_diff = QDateParser.date_difference (new Date (bar.get_time_val()), temp_date);
													
						ind = new QIndicatorData();
						if (date_diff == 0)
						{
							// Slot 0 receives the value, slot 3 the close and slot 2 the volume.
							ind.indicators[0] = Float.parseFloat (d[3]);
							ind.indicators[3] = Float.parseFloat (d[4]);
							ind.indicators[2] = Integer.parseInt (d[5]);
							idx++;
						}
						else if (date_diff > 0)
						{
							// skip file entries until one is not older than this bar
							matched = 0;
							// Each skipped record is consumed; the loop stops at the first record
							// that is not older than the bar, filling the slots only if it falls
							// on the same day.
							while (matched == 0 && idx < n)
							{
								d = data[idx++].split (",");
								
								cal.set (Integer.parseInt (d[0]), Integer.parseInt (d[1]) - 1, Integer.parseInt (d[2]), 9, 30);
								temp_date = cal.getTime();
								
								date_diff = QDateParser.date_difference (new Date (bar.get_time_val()), temp_date);
								if (date_diff == 0)
								{
									ind.indicators[0] = Float.parseFloat (d[3]);
									ind.indicators[3] = Float.parseFloat (d[4]);
									ind.indicators[2] = Integer.parseInt (d[5]);
								}
								matched = (date_diff <= 0) ? 1 : 0;
							}
						}
						
						s_raw_indicator_list[i] = ind;
					}
					
					i++;
				}
			}
		}
		
		return (s_raw_indicator_list != null && s_raw_indicator_list.length > 0);
	}
	
	public static boolean read_base_bdf_data (File indicator_file, QBarData last_bar)
	{		
		LittleEndianDataInputStream inputStream = null;
		Date date = null;
	
		int year, month, day, vol, date_diff, matched;
		float o, c, l, h;
		
		int n = (int) (indicator_file.length() / 26);		// 3 shorts + 4 floats + 1 int per record
		// Two spare slots leave room to append last_bar after the file records.
		QBarData[] temp = new QBarData[n + 2];
		QIndicatorData ind;
		int idx = 0;
		
	   	try
	   	{
	   		inputStream = new LittleEndianDataInputStream (new BufferedInputStream (new FileInputStream (indicator_file)));
	   		Calendar cal = Calendar.getInstance();
		   	while (inputStream.available() > 0) 
		   	{
		   		year = inputStream.readUnsignedShort ();
				month = inputStream.readUnsignedShort ();
				day = inputStream.readUnsignedShort ();
				
				// Records use the same 26-byte layout as the price file; date keeps the last
				// record's date after the loop, which the last_bar check below relies on.
				cal.set (year, month - 1, day, 9, 30);
				date = cal.getTime();
				
		   		o = inputStream.readFloat();
		   		c = inputStream.readFloat();
		   		l = inputStream.readFloat();
		   		h = inputStream.readFloat();
		   		vol = inputStream.readInt();
		   		QBarData dp = new QBarData (date.getTime(), date.getTime() + 1, o, c, l, h, vol);
		   		
		   		// store datapoint to array of temp storage
		   		temp[idx++] = dp;
		   	}
	   	}
	   	catch (Exception e)
	   	{
	   	}
	   	finally
	   	{
	   		 try
			 {
				 if (inputStream != null)
					 inputStream.close();
			 }
			 catch (IOException e)
			 {
			 }
	   	}
	   	
	   	if (idx > 0)
	   	{
		   	// now put raw data from file into result array
		   	if (last_bar != null)
		   	{
		   		// last_bar replaces the final record when it falls on the same day and is appended
		   		// when it is newer; an older last_bar is ignored.
		   		date_diff = QDateParser.date_difference (new Date (last_bar.get_time_val()), date);
			   	if (date_diff == 0)		   		
			   		temp[idx - 1] = last_bar;
			   	else if (date_diff > 0)
			   	{
			   		temp[idx] = last_bar;
			   		idx++;
			   	}
		   	}
		   	
		   	// build indicator values as ratio of price close to file close
		   	s_raw_indicator_list = new QIndicatorData[s_price_list.length];
			
			n = idx;
			idx = 0;
			int date_bar = 0;
			float last_close = 0.0f;
			for (QBarData bar : s_price_list)
			{
				if (date_bar >= n)
				{
					// we've used up all the data in the file
					ind = new QIndicatorData();
					// Bars past the last record, or earlier than the next record, repeat the
					// latest ratio; it starts at 0.0.
					ind.indicators[0] = last_close;
				}
				else
				{
					QBarData dp = temp[date_bar];
										
					date_diff = QDateParser.date_difference (new Date (bar.get_time_val()), new Date (dp.get_time_val()));
									
					ind = new QIndicatorData();
					if (date_diff == 0)
					{
						// A zero file close would divide by zero, so the previous ratio is carried
						// instead.
						if (dp.get_close() == 0)
							ind.indicators[0] = last_close;
						else
						{
							// The indicator is the bar's close divided by the file's close in
							// float arithmetic: a close of 50 against 25 gives 2.0.
							last_close = (float) bar.get_close() / (float) dp.get_close();
							ind.indicators[0] = last_close;
						}
						
						date_bar++;
					}
					else if (date_diff < 0)
						ind.indicators[0] = last_close;
					else if (date_diff > 0)
					{
						// skip file entries until one is not older than this bar
						matched = 0;
						// Advances to the first record not older than the bar and computes the
						// ratio against it, whether it is the same day or later.
						while (matched == 0 && date_bar < n)
						{
							dp = temp[date_bar++];
							matched = (QDateParser.date_difference (new Date (bar.get_time_val()), new Date (dp.get_time_val())) <= 0) ? 1 : 0;
						}
						
						if (dp.get_close() == 0)
							ind.indicators[0] = last_close;
						else
						{
							last_close = (float) bar.get_close() / (float) dp.get_close();
							ind.indicators[0] = last_close;
						}
					}
				}
				
				s_raw_indicator_list[idx] = ind;
				idx++;
			}
	   	}
	   	
	   	return (s_raw_indicator_list != null && s_raw_indicator_list.length > 0);
	}
	
	public static boolean read_breakout_bdf_data (File indicator_file)
	{		
		// Each record is 10 bytes: five unsigned shorts for year, month, day, bullish count and
		// bearish count.
		int n = (int) (indicator_file.length() / 10);
		if (s_price_list != null && s_price_list.length > 0 && n > 0)
		{
			String[] data = new String[n];
			
			// now read binary data file and store result to array
			s_raw_indicator_list = new QIndicatorData[s_price_list.length];
		
			LittleEndianDataInputStream inputStream = null;
		
			int year, month, day;
			int idx = 0, bull_cnt, bear_cnt;
			int date_diff, matched;
			
			try
			{
				inputStream = new LittleEndianDataInputStream (new BufferedInputStream (new FileInputStream (indicator_file)));
				while (inputStream.available() > 0) 
				{
					year = inputStream.readUnsignedShort ();
					month = inputStream.readUnsignedShort ();
					day = inputStream.readUnsignedShort ();
					
					bull_cnt = inputStream.readUnsignedShort();
					bear_cnt = inputStream.readUnsignedShort();
										
					data[idx++] = year + "," + month + "," + day + "," + bull_cnt + "," + bear_cnt;
				}
			}
			catch (Exception e)
			{
				System.out.println ("Cannot read binary file " + indicator_file.getName() + "\nError: " + e);
			}
			finally
			{
				 try
				 {
					 if (inputStream != null)
						 inputStream.close();
				 }
				 catch (IOException e)
				 {
					 e.printStackTrace();
				 }
			}
			
			if (data.length > 0)
			{
				// put raw data from file into compressed data array
				Calendar cal = Calendar.getInstance();		
				QIndicatorData ind;
				idx = 0;
				int i = 0;
	
				for (QBarData bar : s_price_list)
				{
					if (idx >= n)
					{
						// we've used up all the data in the file
						ind = new QIndicatorData();
						s_raw_indicator_list[i] = ind;
					}
					else
					{
						String[] d = data[idx].split (",");						
						cal.set (Integer.parseInt (d[0]), Integer.parseInt (d[1]) - 1, Integer.parseInt (d[2]), 9, 30);
						Date temp_date = cal.getTime();
						
						date_diff = QDateParser.date_difference (new Date (bar.get_time_val()), temp_date);
													
						ind = new QIndicatorData();
						if (date_diff == 0)
						{
							// The bullish count goes to slot 0 and the bearish count to slot 1
							// negated, so a count of 7 is stored as -7.
							ind.indicators[0] = Integer.parseInt (d[3]);
							ind.indicators[1] = -Integer.parseInt (d[4]);
							idx++;
						}
						else if (date_diff > 0)
						{
							matched = 0;
							int year2, month2, day2, bull_cnt2, bear_cnt2;
							
							// Every record read while skipping writes its counts, so the bar ends
							// with the counts of the first record not older than it, even when
							// that record is a later day.
							while (matched == 0 && idx < n)
							{
								d = data[idx++].split (",");
								
								year2 = Integer.parseInt (d[0]);
								month2 = Integer.parseInt (d[1]);
								day2 = Integer.parseInt (d[2]);
								
								bull_cnt2 = Integer.parseInt (d[3]);
								bear_cnt2 = Integer.parseInt (d[4]);
									
								ind.indicators[0] = bull_cnt2;
								ind.indicators[1] = -bear_cnt2;
									
								cal.set (year2, month2 - 1, day2, 9, 30);
								temp_date = cal.getTime();
								
								matched = (QDateParser.date_difference (new Date (bar.get_time_val()), temp_date) <= 0) ? 1 : 0;
							}
						}
						
						s_raw_indicator_list[i] = ind;
					}
					
					i++;
				}
			}
		}
		
		return (s_raw_indicator_list != null && s_raw_indicator_list.length > 0);
	}
	
	// read in binary file and parse data to arrays
	public static void read_binary_data (File price_file)
	{		
		// load data from file into string
		Date date = null;
		
		// Seeds the price range so the first bar sets both ends.
		s_min_price = 100000.0;
		s_max_price = -1.0;
		s_symbol = new StringTokenizer (price_file.getName(), ".").nextToken();
		s_price_list = null;
		// Statistics from an earlier file are dropped before this file's records are read.
		s_indicator_stats.clear ();
		
		double val;
		
		// read binary data file
		s_num_entries = (int) (price_file.length() / 26);		// 3 shorts + 4 floats + 1 int per record
		// s_num_entries starts as the file length over 26 and drops by one for each statistics
		// record, which also takes 26 bytes: a 2-byte marker and six 4-byte floats.
		LittleEndianDataInputStream inputStream = null;
		QBarData bar = null;
		int year, month, day, vol;
		float o, c, h, l;
		int idx = 0;
		
		try
		{
			inputStream = new LittleEndianDataInputStream (new BufferedInputStream (new FileInputStream (price_file)));			
			
			Calendar cal = Calendar.getInstance();
			Calendar last_cal = Calendar.getInstance();
			boolean init_bar = true;
			
			while (inputStream.available() > 0)
			{
				// read year as two bytes
		   		year = inputStream.readUnsignedShort ();
		   		
		   		// The first short of each record decides its kind.
		   		if (year == 717)
		   		{
		   			// statistics record of six floats
		   			s_num_entries--;
		   			for (int i = 0; i < 6; i++)
		   			{
		   				val = inputStream.readFloat();
		   				Float f = new Float (val);
		   				s_indicator_stats.add (f);
		   			}
		   		}
		   		else
		   		{
		   			// The array is sized at the first bar record, so statistics records must all
		   			// come before the bars, as write_binary_data writes them; a later one would
		   			// leave null slots at the end.
		   			if (s_price_list == null)
		   				s_price_list = new QBarData[s_num_entries];
		   			
		   			// assume normal data point
		   			month = inputStream.readUnsignedShort ();
					day = inputStream.readUnsignedShort ();
					
					cal.set (year, month - 1, day, 9, 30);
					date = cal.getTime();
					
			   		o = inputStream.readFloat();
			   		c = inputStream.readFloat();
			   		l = inputStream.readFloat();
			   		h = inputStream.readFloat();
			   		
			   		// Zero or missing open, low and high fall back to the close.
			   		if (o < 0.0001) 
			   			o = c;
			   		if (l < 0.0001) 
			   			l = c;
			   		if (h < 0.0001) 
			   			h = c;
			   		
			   		vol = inputStream.readInt();
			   		
			   		if (s_max_price < h)
		    			s_max_price = h;
		    		if (s_min_price > l)
		    			s_min_price = l;
		   		
			   		// Bars end one millisecond after their start; write_binary_data stores only
			   		// the date, so the time of day is rebuilt as 9:30 on reading.
			   		bar = new QBarData (date.getTime(), date.getTime() + 1, o, c, l, h, vol);
			   		
			   		s_price_list[idx++] = bar;
			   		
			   		if (init_bar)
			   		{
			   			s_start_time = date.getTime();
			   			init_bar = false;
			   		}
		   		}
		   	}
		}
		catch (Exception e)
		{
			System.out.println ("Cannot read binary file " + price_file.getName() + "\nError: " + e);
		}
		finally
		{
			 try
			 {
				 if (inputStream != null)
					 inputStream.close();
			 }
			 catch (IOException e)
			 {
				 e.printStackTrace();
			 }
			 
			 if (date != null)
	    	    s_end_time = date.getTime();
			 
			 // Set in finally, so after a read error the bars read so far are kept and flagged as
			 // loaded if the array exists.
			 s_eod_initialized = (s_price_list != null && s_price_list.length > 0);
			 
			// call heikin-ashi transform routine if using this type of display
			if (s_price_list != null && ISCharts.test_flag (4194304))
				s_price_list = heikin_ashi_transform (s_price_list);
		}
	}
	
	public static boolean write_binary_data (File price_file, boolean stitch_intraday, boolean append_day_data)
	{
		boolean write_succeeded = true;
		QBarData[] tail_list = null;
		int num_ptail = 0;
		int num_tail = 0;
				
		if (s_price_list != null && s_price_list.length > 0)
		{
			// write binary data file
			int start_idx = s_price_list.length;
			int ntotal_list1 = s_price_list.length;
			boolean add_day_bar = false;
			
			if (stitch_intraday && s_intraday_list != null && s_intraday_list.length > 0)
			{
				// work out which portions of the two arrays to write to disk
				Date start_date = new Date (s_intraday_list[0].get_time_val());
				// Only the last few bars can overlap the intraday list, so the search begins six
				// bars before where the intraday span would start: 100 stored bars and 5 intraday
				// bars search from index 89.
				int max_compare = Math.max (0, ntotal_list1 - s_intraday_list.length - 6);
				
				for (int i = max_compare; i < ntotal_list1; i++)
				{
					QBarData bar = s_price_list[i];
					// The first stored bar on or after the first intraday bar's day marks where
					// intraday data takes over.
					if (QDateParser.date_difference (new Date (bar.get_time_val()), start_date) >= 0)
					{
						start_idx = i;
						break;
					}
				}
				
				// intraday bars beyond the end of the EOD list are appended as tail
				num_ptail = ntotal_list1 - start_idx;
				// With 100 stored bars and start_idx 98, two stored bars are overwritten and the
				// other three of 5 intraday bars are appended as tail; with no match, start_idx
				// stays 100 and all 5 are appended.
				num_tail = Math.max (0, s_intraday_list.length - num_ptail);
				
				QBarData bar = s_intraday_list[s_intraday_list.length - 1];
				// A day bar on a later day than the last intraday bar takes one more tail slot.
				if (QDateParser.date_difference (new Date (s_day_time), new Date (bar.get_time_val())) > 0)
				{
					num_tail++;
					add_day_bar = true;
				}

				// just copy data to eod storage arrays starting from start_idx
				int id2 = 0;
				for (int i = start_idx; i < s_price_list.length; i++)
				{
					if (id2 >= s_intraday_list.length)
						break;
					// copy overwrites the stored bar objects in place, so s_price_list in memory
					// also changes.
					s_price_list[i].copy (s_intraday_list[id2++]);
				}
				
				// now check if we have more data in intraday list to append as daily data
				if (num_tail > 0)
				{
					tail_list = new QBarData[num_tail];
					
					int id3 = 0;
					while (id2 < s_intraday_list.length)
						tail_list[id3++] = s_intraday_list[id2++];
					
					// add day bar to tail array if required
					if (add_day_bar)
						tail_list[id3] = new QBarData (s_day_time, s_day_time + 1, s_day_open, s_day_current, s_day_low, s_day_high, s_day_volume);
				}
			}
			else if (append_day_data)
			{
				// append day bar if newer than the last stored bar, otherwise replace the last bar
				QBarData bar = s_price_list[s_price_list.length - 1];
				if (QDateParser.date_difference (new Date (s_day_time), new Date (bar.get_time_val())) > 0)
				{
					num_tail++;
					tail_list = new QBarData[num_tail];
					// A day on a later date is appended after the stored bars.
					tail_list[0] = new QBarData (s_day_time, s_day_time + 1, s_day_open, s_day_current, s_day_low, s_day_high, s_day_volume);
				}
				else
				{
					// replace last bar with day bar
					bar = new QBarData(s_day_time, s_day_time + 1, s_day_open, s_day_current, s_day_low, s_day_high, s_day_volume);
					// Otherwise the last stored bar is replaced, both in memory and in the written
					// file.
					s_price_list[s_price_list.length - 1] = bar;
				}
			}
			
			// fill raw byte array with data
			ByteBuffer contents = ByteBuffer.allocate ((ntotal_list1 + num_tail + s_indicator_stats.size() / 6) * 26);
			// The buffer holds 26 bytes for each statistics record, stored bar and tail bar, in
			// little-endian order to match the readers.
			contents.order (ByteOrder.LITTLE_ENDIAN);
			int i = 0;
			
			// add any statistics
			if (s_indicator_stats.size() > 0)
			{
				Iterator itr = s_indicator_stats.iterator();
				float stat;
				while (itr.hasNext())
				{
					// Writes the 717 marker before every sixth float, matching the layout
					// read_binary_data expects.
					if (i % 6 == 0)
						contents.putShort ((short) 717);
					Float f = (Float) itr.next();
					stat = f.floatValue();
					contents.putFloat (stat);
					i++;
				}
				
				System.out.print ("\n");
			}
						
	    	for (i = 0; i < s_price_list.length; i++)
	    	{
	    		QBarData bar = s_price_list[i];
	    		if (bar != null)
	    		{
					String date_string = QDateParser.date_to_format_string (bar.get_time_val(), "-");
					// The date text is split on dashes and read as year, month and day in that
					// order; a string with fewer than three parts stops the write and returns
					// false.
					String[] date_parts = date_string.split ("-");
					if (date_parts.length > 2)
					{
						int year = Integer.parseInt (date_parts[0]);
						int month = Integer.parseInt (date_parts[1]);
						int day = Integer.parseInt (date_parts[2]);
						
						contents.putShort ((short) (year & 0xFFFF));
						contents.putShort ((short) (month & 0xFFFF));
						contents.putShort ((short) (day & 0xFFFF));
						contents.putFloat ((float) bar.get_open());
						contents.putFloat ((float) bar.get_close());
						contents.putFloat ((float) bar.get_low());
						contents.putFloat ((float) bar.get_high());
						// Volume is truncated to int; null bars are skipped, leaving unused room
						// at the end of the buffer.
						contents.putInt ((int) bar.get_volume());
					}
					else
					{
						write_succeeded = false;
						break;
					}
				}
	    	}
	    	
	    	if (tail_list != null && tail_list.length > 0)
	    	{
	    		for (i = 0; i < tail_list.length; i++)
		    	{
		    		QBarData bar = tail_list[i];
		    		if (bar != null)
		    		{
						String date_string = QDateParser.date_to_format_string (bar.get_time_val(), "-");
						String[] date_parts = date_string.split ("-");
						if (date_parts.length > 2)
						{
							int year = Integer.parseInt (date_parts[0]);
							int month = Integer.parseInt (date_parts[1]);
							int day = Integer.parseInt (date_parts[2]);
							
							contents.putShort ((short) (year & 0xFFFF));
							contents.putShort ((short) (month & 0xFFFF));
							contents.putShort ((short) (day & 0xFFFF));
							contents.putFloat ((float) bar.get_open());
							contents.putFloat ((float) bar.get_close());
							contents.putFloat ((float) bar.get_low());
							contents.putFloat ((float) bar.get_high());
							contents.putInt ((int) bar.get_volume());
						}
						else
						{
							write_succeeded = false;
							break;
						}
					}
		    	}
	    	}
	    	
	    	if (write_succeeded)
	    	{
		    	try
				{
	    			// Opens the file for overwrite, replacing any earlier contents.
	    			FileChannel fc = (new FileOutputStream (price_file, false)).getChannel();
	    			// flip sets the limit to the bytes actually put, so unused capacity left by
	    			// skipped bars is not written.
	    			contents.flip();
	    			fc.write (contents);
	    			fc.close();   			
				}
	    		catch (IOException e)
				{
					write_succeeded = false;
				}
	    	}
		}
		
    	// Returns true without writing anything when no daily bars are loaded.
    	return write_succeeded;
	}
	
	public static void get_window_indexes (int start_bar_idx, int end_bar_idx, int window_size, int[] start_end_idx)
	{
		int start_idx = -1, end_idx = -1;
		
		// A short range, fewer than window_size minus 20 bars, is centered in a window_size
		// window: start 50, end 60 and window 100 give mid 55 and indexes 5 to 105, then each end
		// is clamped to the list.
		if (end_bar_idx - start_bar_idx + 20 < window_size)
		{
			// display window_size bars centered on the range if possible
			int mid_idx = (start_bar_idx + end_bar_idx) / 2;
			start_idx = mid_idx - window_size / 2;
			end_idx = mid_idx + window_size / 2;
			
			if (start_idx < 0)
			{
				start_idx = 0;
				end_idx = start_idx + window_size;
			}
			if (end_idx >= s_price_list.length)
			{
				end_idx = s_price_list.length - 1;
				start_idx = end_idx - window_size;
			}
		}
		else
		{
			// show 10 bars before the range
			start_idx = start_bar_idx - 10;
			// Longer ranges get 10 bars of margin on each side, clamped to the first and last bar.
			if (start_idx < 0)
				start_idx = 0;
			
			// show 10 bars after the range
			end_idx = end_bar_idx + 10;
			if (end_idx >= s_price_list.length)
				end_idx = s_price_list.length - 1;
		}
		
		// Results go into the caller's array, which needs at least two slots.
		start_end_idx[0] = start_idx;
		start_end_idx[1] = end_idx;
	}
	
	public static void reset()
	{
		// stuff to store today's bar
		s_day_open 			= 0.0;
		s_day_current 		= 0.0;
		s_day_low 			= 999999;
		s_day_high 			= 0.0;
		s_day_time 			= 0;
		s_day_volume 		= 0.0;
		
		s_num_trades		= 0;
		s_num_results 	= 0;
		s_num_result_lists = 0;
		s_num_entries 	= 0;
			
		s_end_time 		= 0;
		s_start_time 		= 0;
		s_min_price 		= 10000.0;
		s_max_price 		= -1.0;

		// Restores the same 300-second default the field starts with.
		s_interval 		= 60 * 5;
		
		// s_forex_patch_list, s_raw_indicator_list, s_working_list, s_indicators_initialized,
		// s_data_format and s_dump_warnings are not touched here.
		s_price_list 		= null;
		s_indicator_stats.clear ();
		
		s_compressed_list 	= null;
		s_intraday_list 	= null;
		// Replaced with a fresh two-slot array of nulls rather than cleared in place.
		s_indicator_lists	= new QIndicatorData[2][];
		s_result_names	= null;
			
		s_result_list 	= null;
		s_intraday_initialized = false;
		s_eod_initialized = false;
		
		s_symbol 			= "";
	}
}
