import java.awt.Color;
import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class ISCharts
{
    public class ScanInfo
    {
	public String  m_symbol        = "";
	public int     m_tick_duration = 1;
	public int     m_criteria      = 0;
	public int     m_alert         = 0;

	// Constructor
	//
	ScanInfo(String symbol, int tick_duration, int criteria)
	{
	    // The symbol is stored upper-cased; a null symbol throws here.
	    m_symbol        = symbol.toUpperCase();
	    m_tick_duration = tick_duration;
	    m_criteria      = criteria;
	}
    }

    public class NewsSentimentInfo
    {
	public String m_symbol; 
	public float  m_sentiment;
	public float  m_zscore;
	public int    m_flow;
	public float  m_sent_ma5;
	
	NewsSentimentInfo(String symbol, float sentiment, float zscore, int flow)
	{
	    m_sent_ma5 = 0.0F;
	    m_symbol = symbol;
	    m_sentiment = sentiment;
	    m_zscore = zscore;
	    m_flow = flow;
	}
    }
    
    public class ScreenCache
    {
	public int      m_title_id;
	public String[] m_qualifiers;
	
	ScreenCache(int id)
	{
	    m_title_id = id;
	    m_qualifiers = null;
	}
    }
    
    public class DataCache
    {
	public String   m_symbol;
	public double[] m_data;
	
	DataCache()
	{
	    m_symbol = "";
	    m_data = null;
	}
    }

    public class ScreenInfo
    {
	public int m_cat_id;
	public String m_category;
	public int m_title_id;
	public String m_title;
	public String m_header;
	public int[] m_counts;

	ScreenInfo(int cat_id, String category, int title_id, String title, String header)
	{
	    // Twenty counts, all zero until load_screen_file fills them.
	    m_counts = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; 
	    m_cat_id = cat_id;
	    m_category = category;
	    m_title_id = title_id;
	    m_title = title;
	    m_header = header;
	}
    }

    public class ScreenInfoComparator implements Comparator<ScreenInfo>
    {
	int m_sort_type;

        public ScreenInfoComparator(int sort_type)
        {
	    m_sort_type = sort_type;
	}
        
	@Override
        public int compare(ScreenInfo s0, ScreenInfo s1)
        {
	    // Default sorting method is by group_number
	    //
	    int cmp = s0.m_cat_id - s1.m_cat_id;
	    
	    if (cmp == 0)
	    {
		cmp = s0.m_title_id - s1.m_title_id;
	    }
	    
	    return cmp;
	}
    }
       
    public static ArrayList<StockInfo> stock_info_list = new ArrayList<StockInfo>(); 
    public static ArrayList<ScreenInfo> screen_list = new ArrayList<ScreenInfo>();
    public static ArrayList<String> results_list = new ArrayList<String>();
    public static TreeMap screen_cache_map = new TreeMap();
    public static TreeMap data_cache_map = new TreeMap();
    public static TreeMap prev_data_cache_map = new TreeMap();
    public static ArrayList<NewsSentimentInfo> sentiment_list = new ArrayList<NewsSentimentInfo>(); 
    public static TreeMap scan_map = new TreeMap();
    public static Color scan_background_color = new Color(243, 243, 99);
    public static Color up_alert_color = new Color(96, 184, 79);
    public static Color down_alert_color = new Color(250, 100, 100);
    public static String m_current_data_cache_fname = "";
    public static String m_current_prev_data_cache_fname = "";
    public static String m_current_screen_cache_fname = "";
    public static String m_current_screen_data_path = "";
    public static String m_current_results_data_path = "";
    public static ScreenInfo m_current_screener = null;
    public static int m_app_id = 1;
    public static String m_app_name = "Interactive Stock Charts \u00A9";
    public static String m_author_name = "Northwind Charting";	
    public static int m_sentiment_count = 30;
    
      /**
       * Expects header lines "<cat_id||category||title_id||title>header", each followed by
       * optional count lines "n,n,...". Returns false if the file cannot be read or a number fails
       * to parse. screen_list then keeps the screens read before the error, and the app 2 entries
       * and the sort below still run.
       */
      public boolean load_screen_file(String filename)
      {
	  boolean success = false;
	  m_current_screen_data_path = filename;
	  
	  try
	  {
	      File screen_file = new File(filename);
	      BufferedReader buf_reader = null;
	      buf_reader = new BufferedReader(new FileReader(screen_file));
	      ScreenInfo screen_info = null;
	      String line = null;
	      screen_list.clear();
	      
	      while ((line = buf_reader.readLine()) != null)
	      {
		  int cat_id_pos = line.indexOf("<");
		  int cat_id_end = line.indexOf(">");
		  
		  if (cat_id_pos != -1 && cat_id_end != -1)
		  {
		      String text = line.substring(cat_id_pos + 1, cat_id_end);
		      String header = line.substring(cat_id_end + 1, line.length());
		      String[] parts = text.split("\\|\\|");
		      
		      // A header without exactly four fields, or a disabled screen, sets screen_info to
		      // null. Its count lines are then dropped instead of landing on the previous screen.
		      if (parts.length == 4)
		      {
			  int cat_id =  Integer.parseInt(parts[0]);
			  String category = parts[1];
			  int title_id =  Integer.parseInt(parts[2]);
			  String title = parts[3];
			  boolean enabled = false;
			  
			  switch (m_app_id)
			  {
			    case 1 :
				enabled = true;
				break;
			    case 2 :
				enabled = (cat_id != 3);  // Category 3 is disabled for the news sentiment app
				break;
			    default : 
				break;
			  }
			  
			  if (enabled)
			  {
			      screen_info = new ScreenInfo(cat_id, category, title_id, title, header);
			      screen_list.add(screen_info);
			  }
			  else
			  {
			      screen_info = null;
			  }    
		      }
		      else
		      {
			  screen_info = null;
		      }
		  }
		  else if (screen_info != null)
		  {
		      // Load the counts of the current screen
		      //
		      String[] parts = line.split(",");
		      
		      // Only the first 20 counts are kept, matching the size of m_counts.
		      for (int index = 0; index < parts.length && index < 20; index++)
		      {
			  screen_info.m_counts[index] = Integer.parseInt(parts[index]); // "4,2,1" 
		      }
		  }
	      }
	      
	      buf_reader.close();
	      success = true;
	  }
	  catch (Exception ex)
	  {
	      // Do nothing...
	  }

	  // These entries are added after the file is read, so they appear even when the load fails.
	  // cat_id 0 sorts them ahead of any category with a higher id.
	  if (m_app_id == 2)
	  {  
	      // News Sentiment screener,
	      //
	      // Add Sentiment, Z-Score, Num. Stories and Sentiment 5-MA entries
	      //
	      ScreenInfo news_sent = new ScreenInfo(0, "News Sentiment", 201, "Top " + m_sentiment_count + " Sentiment", "symbol||sentiment||zscore||sentiment 5MA");  
	      // Counts 0 and 1 both equal m_sentiment_count, e.g. 30 and 30 with the default.
	      news_sent.m_counts[1] = news_sent.m_counts[0] = m_sentiment_count;
	      screen_list.add(news_sent);
	      news_sent = new ScreenInfo(0, "News Sentiment", 202, "Top " + m_sentiment_count + " Z-Score", "symbol||sentiment||zscore||sentiment 5MA");  
	      news_sent.m_counts[1] = news_sent.m_counts[0] = m_sentiment_count;
	      screen_list.add(news_sent);
	      news_sent = new ScreenInfo(0, "News Sentiment", 203, "Top " + m_sentiment_count + " Num. Stories", "symbol||sentiment||zscore||sentiment 5MA");  
	      news_sent.m_counts[1] = news_sent.m_counts[0] = m_sentiment_count;
	      screen_list.add(news_sent);
		news_sent = new ScreenInfo(0, "News Sentiment", 204, "Top " + m_sentiment_count + " Sentiment 5-MA", "symbol||sentiment||zscore||sentiment 5MA");  
		news_sent.m_counts[1] = news_sent.m_counts[0] = m_sentiment_count;
		screen_list.add(news_sent);
		news_sent = new ScreenInfo(0, "News Sentiment", 205, "Bottom " + m_sentiment_count + " Sentiment", "symbol||sentiment||zscore||sentiment 5MA");  
		news_sent.m_counts[1] = news_sent.m_counts[0] = m_sentiment_count;
		screen_list.add(news_sent);
		news_sent = new ScreenInfo(0, "News Sentiment", 206, "Bottom " + m_sentiment_count + " Z-Score", "symbol||sentiment||zscore||sentiment 5MA");  
		news_sent.m_counts[1] = news_sent.m_counts[0] = m_sentiment_count;
		screen_list.add(news_sent);
		news_sent = new ScreenInfo(0, "News Sentiment", 207, "Bottom " + m_sentiment_count + " Sentiment 5-MA", "symbol||sentiment||zscore||sentiment 5MA");  
		news_sent.m_counts[1] = news_sent.m_counts[0] = m_sentiment_count;
		screen_list.add(news_sent);
	  }
	  
	  // Ordered by cat_id, then by title_id.
	  Collections.sort(screen_list, new ScreenInfoComparator(0));
	  
	  return success;
      }

      public void load_screen_cache(File screen_file)
      {
	  // Only the file name is compared, so a file of the same name in another folder counts as
	  // already loaded. The name is set before reading, so a failed load is not retried for that
	  // name.
	  if (!m_current_screen_cache_fname.equals(screen_file.getName()))
	  {
	      m_current_screen_cache_fname = screen_file.getName();
	      
	      try
	      {
		  BufferedReader buf_reader = null;
		  buf_reader = new BufferedReader(new FileReader(screen_file));
		  String line = null;
		  String core_qual = "";
		  String conf_qual = "";
		  ScreenCache core_screen_cache = null;
		  ScreenCache conf_screen_cache = null;
		  screen_cache_map.clear();
		  
		  while ((line = buf_reader.readLine()) != null)
		  {
		      int cat_id_pos = line.indexOf("<");
		      int cat_id_end = line.indexOf(">");
		      
		      if (cat_id_pos != -1 && cat_id_end != -1)
		      {
			  // The previous screen's qualifiers are flushed when the next header line arrives.
			  // The trailing comma is stripped before splitting. A screen with no qualifier lines
			  // gets a one-element array holding "", because splitting "" yields [""].
			  if (core_qual.length() > 0 && core_qual.charAt(core_qual.length() - 1) == ',')
			  {
			      core_qual = core_qual.substring(0, core_qual.length() - 1);
			  }

			  if (core_screen_cache != null)
			  {
			      core_screen_cache.m_qualifiers = core_qual.split(",");
			  }

			  if (conf_qual.length() > 0 && conf_qual.charAt(conf_qual.length() - 1) == ',')
			  {
			      conf_qual = conf_qual.substring(0, conf_qual.length() - 1);
			  }

			  if (conf_screen_cache != null)
			  {
			      conf_screen_cache.m_qualifiers = conf_qual.split(",");
			  }
			  
			  core_qual = "";
			  conf_qual = "";
			  String text = line.substring(cat_id_pos + 1, cat_id_end);
			  String[] parts = text.split("\\|\\|");
			  
			  // A header needs at least three "||" fields; the third is the title id.
			  if (2 < parts.length)
			  {
			      try  // Expecting an int in part[2] (title id)
			      {
				  int title_id = Integer.parseInt(parts[2]);
				  core_screen_cache = new ScreenCache(title_id);
				  screen_cache_map.put(title_id, core_screen_cache);
				
				  if (title_id >= 65 && title_id <= 68)
				  {
				      // Title ids 65 - 68 also get a cache under title id + 4, which only holds
				      // the qualifiers whose Yes/No field (parts[2]) is "Yes"
				      //
				      conf_screen_cache = new ScreenCache(title_id + 4);  
				      screen_cache_map.put(title_id + 4, conf_screen_cache);
				  }
			      }
			      catch (Exception ex)
			      {
				  // Invalid title id, probably a header line, do nothing...
			      }
			  }
			  else
			  {
			      core_screen_cache = null;
			      conf_screen_cache = null;
			  }
		      }
		      else if (core_screen_cache != null)
		      {
			  // Only the first field of a qualifier line is kept. When a second cache is open, the
			  // line needs at least three fields. Otherwise the index throws and the outer catch
			  // ends the whole load.
			  String[] parts = line.split("\\|\\|");
			  String qual = parts[0];
			  
			  core_qual += qual + ","; 

			  if (conf_screen_cache != null)
			  {
			      // Only qualifiers with a "Yes" in the Yes/No field (parts[2]) go to conf_qual
			      //
			      if (parts[2].equals("Yes"))
			      {
				  conf_qual += qual + ",";
			      }
			  }
		      }
		  }

		  // The last screen has no following header, so it is flushed here after the loop.
		  if (core_qual.length() > 0 && core_qual.charAt(core_qual.length() - 1) == ',')
		  {
		      core_qual = core_qual.substring(0, core_qual.length() - 1);
		  }

		  if (core_screen_cache != null)
		  {
		      core_screen_cache.m_qualifiers = core_qual.split(",");
		  }

		  if (conf_qual.length() > 0 && conf_qual.charAt(conf_qual.length() - 1) == ',')
		  {
		      conf_qual = conf_qual.substring(0, conf_qual.length() - 1);
		  }
		  
		  if (conf_screen_cache != null)
		  {
		      conf_screen_cache.m_qualifiers = conf_qual.split(",");
		  }
		  
		  buf_reader.close();
	      }
	      catch (Exception ex)
	      {
		  // Do nothing...
	      }
	  }
      }
    
      public void load_data_cache(File data_file, boolean prev)
      {
	  boolean reload = false;
	  
	  if (prev)
	  {
	      reload = !m_current_prev_data_cache_fname.equals(data_file.getName());
	  }
	  else
	  {
	      reload = !m_current_data_cache_fname.equals(data_file.getName());
	  }
	  
	  // Only the file name is recorded, not the full path, and it is set before reading. If the
	  // read fails, the map keeps the records loaded before the error, and the same name is not
	  // reloaded on the next call.
	  if (reload)
	  {
	      if (prev)
	      {
		  prev_data_cache_map.clear();
		  m_current_prev_data_cache_fname = data_file.getName();
	      }
	      else
	      {
		  data_cache_map.clear();
		  m_current_data_cache_fname = data_file.getName();
	      }

	      LittleEndianDataInputStream in = null;

	      try
	      {
                  in = new LittleEndianDataInputStream(new BufferedInputStream(new FileInputStream(data_file)));

		  while (in.available() > 0)
		  {
		      // Each record starts with a one-byte symbol length, followed by that many symbol
		      // bytes. readByte is signed, so a length byte above 127 gives a negative array size.
		      // The allocation then throws, and the catch below ends the whole load.
		      int b_count = (int) in.readByte();
		      byte[] b_array = new byte[b_count];
		      in.readFully(b_array); 
		      // The symbol bytes are decoded with the platform default charset.
		      String symbol = new String(b_array); 
		      float previous_close = in.readFloat();
		      float dma200 = in.readFloat();
		      float dma100 = in.readFloat();
		      float dma50 = in.readFloat();
		      // The record has no field markers, so the reads below must keep exactly this order
		      // and width. One wrong read shifts every later value and every later record.
		      long volume = in.readInt();
		      float sma20 = in.readFloat();
		      float sma5 = in.readFloat();
		      float sma2 = in.readFloat();
		      float max20_sma5 = in.readFloat();
		      in.readFloat(); // Skipped, not stored in the cache
		      float max20_sma2 = in.readFloat();
		      float min20_sma2 = in.readFloat();
		      float max100_sma2 = in.readFloat();
		      float min100_sma2 = in.readFloat();
		      float high = in.readFloat();
		      float low = in.readFloat();
		      float day_max5avgVol = in.readFloat();
		      float day_min5avgVol = in.readFloat();
		      float atr_14 = in.readFloat();
		      float adr_14 = in.readFloat();
		      float hv_1day = in.readFloat();
		      float hv_1week  = in.readFloat();
		      float hv_2weeks  = in.readFloat();
		      float hv_3weeks = in.readFloat();
		      float hv_4weeks  = in.readFloat();
		      float bw_10day_avg  = in.readFloat();
		      float bw_25day_avg  = in.readFloat();
		      float bw_50day_avg = in.readFloat();
		      float bw_75day_avg  = in.readFloat();
		      int   b_hv_crit4  = in.readInt();
		      int  channel_break_direction = in.readInt();
		      float min2_high  = in.readFloat();
		      float min2_low  = in.readFloat();
		      float min3_high  = in.readFloat();
		      float min3_low  = in.readFloat();
		      float min5_high  = in.readFloat();
		      float min5_low  = in.readFloat();
		      float max2_low = in.readFloat();
		      int  break_1high  = in.readInt();
		      int  break_1low  = in.readInt(); 
		      double bwc_top = in.readDouble();
		      // bwc_bot and bwc_mid are 4-byte ints in the record and are widened to double here.
		      double bwc_bot  = in.readInt();
		      double bwc_mid = in.readInt();
		      
		      DataCache d_cache = new DataCache();
		      d_cache.m_symbol = symbol;
		      // Slot 0 is always 0, so previous_close is m_data[1], volume is m_data[5] and
		      // bwc_mid is m_data[42], for 43 slots in all. The skipped float has no slot, so
		      // max20_sma2 follows max20_sma5 directly at [10].
		      d_cache.m_data = new double[] {0, previous_close, dma200, dma100, dma50, volume, sma20, sma5, sma2, max20_sma5, max20_sma2, min20_sma2, max100_sma2, min100_sma2, high, low, day_max5avgVol, day_min5avgVol, atr_14, adr_14, hv_1day, hv_1week, hv_2weeks, hv_3weeks, hv_4weeks, bw_10day_avg, bw_25day_avg, bw_50day_avg, bw_75day_avg, b_hv_crit4, channel_break_direction, min2_high, min2_low, min3_high, min3_low, min5_high, min5_low, max2_low, break_1high, break_1low, bwc_top, bwc_bot, bwc_mid};
		      
		      if (prev)
		      {
			  // A later record with the same symbol replaces the earlier one.
			  prev_data_cache_map.put(d_cache.m_symbol, d_cache);
		      }
		      else
		      {
			  data_cache_map.put(d_cache.m_symbol, d_cache); 
		      }
		  }
	      }
	      catch (Exception ex)
	      {
		  System.out.println("Cannot read binary file " + data_file.getName() + "\nError: " + ex);
	      }
	      finally 
	      {
		  try
		  {
		      if (in != null)
		      {
			  in.close();
		      }
		  }
		  catch (IOException ex)
		  {
		      ex.printStackTrace();
		  }
	      }
	  }
      }

    /**
     * Builds results_list for the news sentiment screens 201-207 from sentiment_list.
     * m_current_screener must be non-null.
     */
    public void load_sentiment_results_list()
    {
	int title_id = m_current_screener.m_title_id;
	
	switch (title_id)
	{
	  case 201 :
	  case 205 :
	      sort_sentiment_list(0);
	      break;
	  case 202 :
	  case 206 :
	      sort_sentiment_list(1);
	      break;
	  case 203 :
	      sort_sentiment_list(2);
	      break;
	  case 204 :
	  case 207 :
	      sort_sentiment_list(3);
	      break;
	  default :
	      // Impossible position reached...
	      print_debug("Error!! Impossible position reached, unsupported screen id: " + m_current_screener.m_title_id);
	      break;
	}

	results_list.clear();
	int    count = 0;
	
	// Ids 201-204 take entries from the front of the sorted list, and 205 and above from the back.
	// Both stop after m_sentiment_count accepted entries. Entries with m_flow <= 0 and macro index
	// symbols are always skipped.
	if (title_id >= 201 && title_id <= 204)
	{
	    for (int index = 0; index < sentiment_list.size() && count < m_sentiment_count; index++) 
	    {
		NewsSentimentInfo next_sentiment_info = sentiment_list.get(index);
		boolean good_sentiment = !is_macro_index_symbol(next_sentiment_info.m_symbol) && (next_sentiment_info.m_flow > 0);
		
		if (good_sentiment && (title_id == 201 || title_id == 204))
		{
		    // && binds tighter than ||, so this reads (201 and sentiment > 0) or (204 and 5-MA >
		    // 0). A value of exactly 0 is excluded from both top and bottom lists. Since
		    // m_sent_ma5 starts at 0.0, screens 204 and 207 show only entries whose 5-MA was set.
		    good_sentiment = title_id == 201 && 0 < next_sentiment_info.m_sentiment || title_id == 204 && 0 < next_sentiment_info.m_sent_ma5;
		}
		
		if (good_sentiment)
		{
		    // The field order matches the header "symbol||sentiment||zscore||sentiment 5MA" given
		    // to these screens.
		    String sentiment_line = next_sentiment_info.m_symbol + "||" +  next_sentiment_info.m_sentiment + "||" + next_sentiment_info.m_zscore + "||" + next_sentiment_info.m_sent_ma5;
		    results_list.add(sentiment_line);
		    count++;
		}
	    }
	}
	else if (title_id >= 205)
	{
	    for (int index = sentiment_list.size() - 1; index >= 0 && count < m_sentiment_count; index--) 
	    {
		NewsSentimentInfo next_sentiment_info = sentiment_list.get(index);
		boolean good_sentiment = !is_macro_index_symbol(next_sentiment_info.m_symbol) && (next_sentiment_info.m_flow > 0);
		
		if (good_sentiment && (title_id == 205 || title_id == 207))
		{
		    good_sentiment = title_id == 205 && 0 > next_sentiment_info.m_sentiment || title_id == 207 && 0 > next_sentiment_info.m_sent_ma5;
		}
		
		if (good_sentiment)
		{
		    String sentiment_line = next_sentiment_info.m_symbol + "||" +  next_sentiment_info.m_sentiment + "||" + next_sentiment_info.m_zscore + "||" + next_sentiment_info.m_sent_ma5;
		    results_list.add(sentiment_line);
		    count++;
		}
	    }
	}
    }

      /**
       * Each line is kept verbatim. The list is cleared only after the file opens, so a file that
       * cannot be opened leaves the previous results in place.
       */
      public boolean load_results_file(String filename)
      {
	  boolean success = false;
	  m_current_results_data_path = filename;
	  
	  try
	  {
	      File results_file = new File(filename);
	      BufferedReader buf_reader = null;
	      buf_reader = new BufferedReader(new FileReader(results_file));
	      String line = null;
	      results_list.clear();

	      while ((line = buf_reader.readLine()) != null)
	      {
		  results_list.add(line);
	      }
	      
	      buf_reader.close();
	      success = true;
	  }
	  catch (Exception ex)
	  {
	      // Do nothing...
	  }
	  
	  return success;
      }

    /**
     * Reads the whole file in 1024-char chunks using the default charset.
     */
    public static String loadFileAsString(String filename) throws java.io.IOException 
    {
	final int BUFFER_SIZE = 1000;
	StringBuffer buf = new StringBuffer(BUFFER_SIZE); 

	BufferedReader in = new BufferedReader(new FileReader(filename));
	char[] a = new char[1024];
	int read;
	
	while ((read = in.read(a)) != -1) 
	{
	    buf.append(String.valueOf(a, 0, read));
	}
	
	in.close();
	
	return buf.toString();
    }

    public static void main(String[] args)
    {
	try 
	{
	    // Nimbus is used when installed; otherwise the default look and feel stays.
	    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) 
	    {
		if ("Nimbus".equals(info.getName())) 
		{
		    UIManager.setLookAndFeel(info.getClassName());
		    break;
		}
	    }
	}
	catch (Exception e)
	{
	    // Keep default look and feel, so do nothing...
	}
        
	// Start Charts
	//
	theApp = new ISCharts();
	SwingUtilities.invokeLater(new Runnable() 
	    {
		@Override
		public void run()
		{
		    // createGUI runs on the event dispatch thread, where Swing components must be built.
		    theApp.createGUI();
		}
	});
    }

    // This class is used in order to color differently in red/green negative/positive
    // changes in the quote_table
    //
    class QuoteTableRenderer extends DefaultTableCellRenderer
    {
        private Color fDarkGreen = Color.green.darker();
	
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // A null cell returns the renderer unchanged, so it keeps the text and colors of the
            // last cell painted.
            if (value == null)
            {
                return this;
            }
            
	    Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	    // The view row is mapped through quote_table, not the table argument, so the row index
	    // must belong to quote_table's view.
	    row = quote_table.convertRowIndexToModel(row);  // To map correctly to sorted & filtered table data 
	    StockInfo stock_info = stock_info_list.get(row);
	    
	    // A zero change counts as positive and shows dark green.
	    if (stock_info.m_change < 0)
	    {
		result.setForeground(Color.red);
	    }
	    else
	    {
		result.setForeground(fDarkGreen);
	    }
            
	    return this;
	}
    }

    class QuoteTableScanRenderer extends DefaultTableCellRenderer
   {
       private Color fDarkGreen = Color.green.darker();
	
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            if (value == null)
            {
                return this;
            }
            
	    Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	    row = quote_table.convertRowIndexToModel(row);  // To map correctly to sorted & filtered table data 
	    StockInfo stock_info = stock_info_list.get(row);
	    // One renderer paints many cells, so the colors are reset on every call. Without this, a
	    // cell would inherit the previous cell's alert color.
	    result.setBackground(Color.white);
	    result.setForeground(Color.black); // Reset foreground color to default in case of not matching the scan_map entry
	    ScanInfo scan_info = (ScanInfo) scan_map.get(stock_info.m_symbol);
	    
	    // A scan with criteria > 0 takes precedence over price alerts. The sign of m_alert picks
	    // the up, down or plain scan color.
	    if (scan_info != null && scan_info.m_criteria > 0)
	    {
		if (scan_info.m_alert > 0)
		{
		    result.setBackground(up_alert_color);
		}
		else if (scan_info.m_alert < 0)
		{
		    result.setBackground(down_alert_color);
		}
		else
		{
		    result.setBackground(scan_background_color);
		}
	    }
	    // Scan Info Defaults to Set Alerts if there is No user defined criteria
	    //
	    else if ((stock_info.m_alert_high_price  < stock_info.m_last_trade_price) // Alert High LessThan Last Price
		     && stock_info.m_alert_high_price >= 0.001
		     && stock_info.m_last_trade_price >= 0.001)
	    {
		 result.setBackground(up_alert_color);
	     }
	    else if ((stock_info.m_alert_low_price  >= 0.001) // AlertLow
		     && (stock_info.m_alert_low_price > stock_info.m_last_trade_price) // Alert Low GreaterThan Last Price
		     && stock_info.m_last_trade_price >= 0.001)   
	    {
		 result.setBackground(down_alert_color);
	     }
	    
	    return this;
	}
    }    
    
    // This class is used as an ad-hoc way to make the quote_table cells uneditable...
    //
    static class QuoteTableModel extends DefaultTableModel
    {
        @Override
	public boolean isCellEditable(int rowIndex, int mColIndex)
        {
            return false;
        }
    }

    static class QuoteTableModel2 extends DefaultTableModel
    {
        @Override
	public boolean isCellEditable(int rowIndex, int mColIndex)
        {
            return false;
        }

        /**
         * Declaring Double for columns 1-3 lets the table sort and render them as numbers. Other
         * columns sort as text.
         */
        @Override
        public Class getColumnClass(int index)
        {
	    switch (index)
	    {
	      case 0 :
		  return String.class;
	      case 1 :
		  return Double.class;
	      case 2 :
		  return Double.class;
	      case 3 :
		  return Double.class;
	      default :
		  return String.class;
	    }
        }
    }
    

    public static JTable quote_table = null; // Table with stock quotes
    /**
     * Static fields initialise in declaration order. m_app_name and m_author_name must stay
     * declared above this line, or the title reads "null by null".
     */
    private static String m_CTRL_FRAME_TITLE = m_app_name + " by " + m_author_name;
    public static MainFrame m_main_frame = new MainFrame(m_CTRL_FRAME_TITLE); // Main Charts Frame
    public ActivationFrame m_activation_frame = new ActivationFrame("License Activation");
    public TestFrame m_test_frame = new TestFrame("Testing 1 2 3...");
    public ScreenResultsFrame m_screen_results_frame = new ScreenResultsFrame("Screener results");
    public OptionsFrame m_options_frame = new OptionsFrame("Options");
    public SearchFrame m_search_frame = new SearchFrame("Symbol Search");
    public BackTestFrame m_back_test_frame = new BackTestFrame("Back Test");
    public LabFrame m_lab_frame = new LabFrame("Indicator Reliability Lab");
    public FundamentalsFrame m_fundamentals_frame = new FundamentalsFrame("Fundamentals Data");
    public LabSummaryFrame m_lab_summary_frame = new LabSummaryFrame("IRL EOD Summary");
    public ChartFrame m_chart_frame = new ChartFrame(m_CTRL_FRAME_TITLE);
    private ScreenChartFrame m_screen_chart_frame = new ScreenChartFrame("Screen snapshot chart");
    public SetAlertFrame m_set_alert_frame = new SetAlertFrame("Set Alerts");
   private FileAction openAction = new FileAction("Open Portfolio");

    private static ISCharts theApp;
}
