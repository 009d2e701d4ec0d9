import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import javax.swing.JComboBox;

public class ISCharts
{
    public class IRLSummaryInfo
    {
        public int[] best_hold_durations = null;
        public float[] profit_factor_array = null;
        public float[] avg_return_array = null;
        public int[] win_count = null;
        public int[] lose_count = null;

        IRLSummaryInfo()
        {
            // Each array holds one slot per entry of strategy_names. That field must be set before
            // construction, and all arrays share its length.
            best_hold_durations = new int[strategy_names.length];
            profit_factor_array = new float[strategy_names.length];
            avg_return_array = new float[strategy_names.length];
            win_count = new int[strategy_names.length];
            lose_count = new int[strategy_names.length];
        }
    }
    // end: class IRLSummaryInfo
    
    public class ScreenCache
    {
        public int m_title_id = -1;
        /**
         * Null until filled; run_filter treats a null list like a missing entry and only logs it.
         */
        public String[] m_qualifiers = null;
        
        ScreenCache(int id)
        {
            m_title_id = id;
        }
    };
    
    public class DataCache
    {
        public String m_symbol = "";
        /**
         * Indexed by column number; run_filter checks the length before reading each column.
         */
        public double[] m_data = null;
    };
    
    public class CustomFilter
    {
        public String m_title = "";
        public int m_id = -1;
        public int m_data_column = -1;
        // allowed op:
        // 0 = "="
        // 1 = "<"
        // 2 = "<="
        // 3 = ">"
        // 4 = ">="
        // 5 = "!="
        // -- special case:
        // -1: n/a
        public int m_allowed_op = -1;
        /**
         * 6 is outside the ops 0-5, so do_compare never matches it.
         */
        public int m_default_op = 6;
        public String m_default_value = "N/A";
        
        public boolean m_require_prev = false;

        CustomFilter(String title, int id, int data_column, int allowed_op, int default_op, String default_value, boolean require_prev)
        {
            m_title = title;
            m_id = id;
            m_data_column = data_column;
            m_allowed_op = allowed_op;
            m_require_prev = require_prev;
            m_default_op = default_op;
            m_default_value = default_value;
        }
    };
    
    public class FilterInfo
    {
        public int m_combo_row_index = -1;
        // 0: "="
        // 1: "<"
        // 2: "<="
        // 3: ">"
        // 4: ">="
        // 5: "!="
        public int m_op = 6;
        public String m_value = "";
        public String[] m_qualifiers = null;
        
        FilterInfo(int id, int op, String value)
        {
            // The id parameter is the key into custom_screener_map, not CustomFilter.m_id.
            m_combo_row_index = id;
            m_op = op;
            m_value = value;
        }        
        
        public int getQualifierCount()
        {
            int val = 0;
            if (m_qualifiers != null)
                val = m_qualifiers.length;
            return val;
        }
        public String getDescription()
        {
            String desc_str = "Invalid Filter!";
            // custom_screener_map is keyed by Integer; get with an int autoboxes to Integer, and
            // TreeMap compares keys, so entries under another key type would not be found or would
            // throw.
            CustomFilter c_f = (CustomFilter)custom_screener_map.get(m_combo_row_index);
            if (c_f != null)
            {
                desc_str = c_f.m_title;
                // The operator and value are appended only when the filter takes an operator and
                // m_op is non-negative, e.g. "Title > 5". A missing filter yields "Invalid
                // Filter!".
                if (c_f.m_allowed_op >= 0 && m_op >= 0)
                    desc_str += " " + operator_strs[m_op] + " " + m_value;
            }
            return desc_str;
        }
    } // end: class FilterInfo
    
    /**
     * These static maps are shared by all ISCharts instances. The inner-class values still need an
     * enclosing ISCharts to be created.
     */
    public static TreeMap irl_summary_map = new TreeMap();
    
    public static TreeMap custom_screener_map = new TreeMap();
    public static ArrayList<FilterInfo> custom_filter_list = new ArrayList<FilterInfo>();
    public static ArrayList<StockInfo> stock_info_list = new ArrayList<StockInfo>();
    public static TreeMap screen_cache_map = new TreeMap();
    /**
     * Keyed by symbol. Crossing filters look the same symbol up in prev_data_cache_map.
     */
    public static TreeMap data_cache_map = new TreeMap();
    public static TreeMap prev_data_cache_map = new TreeMap();
    /**
     * Maps each qualifying symbol to a comma-separated list of the filter row indices it passed.
     */
    public static TreeMap combined_qualifiers = new TreeMap();
            
    private JComboBox screen_date_combo = new JComboBox();
    public static String m_screen_dates_str = "";
    /**
     * Selects how run_filter decides between starting a fresh combined set and intersecting with
     * it.
     */
    public static boolean m_custom_batch_mode = true;

    public void run_filter(FilterInfo f, int filter_index)
    {
        CustomFilter c_f = (CustomFilter)custom_screener_map.get(f.m_combo_row_index);
        if (c_f != null)
        {
            String qualifiers = "";
            // Ids below 200 with no operator use the precomputed screen list as is. m_op and
            // m_value are ignored; only the market check applies. Ids 200-299 reach the next
            // branch whatever m_allowed_op is.
            if (c_f.m_allowed_op < 0 && c_f.m_id < 200)
            {
                ScreenCache cache = (ScreenCache)screen_cache_map.get(c_f.m_id);
                if (cache != null && cache.m_qualifiers != null)
                {
                    for (int i = 0; i < cache.m_qualifiers.length; ++i)
                    {
                        String symbol = cache.m_qualifiers[i];
                        if (match_market(symbol) == true)
                        {
                            qualifiers += symbol + ",";
                        }
                    }
                }
                else
                {
                    print_debug("run_filter: screen_cache null: " + c_f.m_id + ", " + c_f.m_title);
                }
            }
            else if (c_f.m_id >= 200 && c_f.m_id < 300)
            {
                Iterator it = null;
                // The summary map is reloaded through load_irl_summary before every scan of it.
                load_irl_summary(false);
                for (it = irl_summary_map.keySet().iterator(); it.hasNext();)
                {
                    String symbol = (String)it.next();
                    IRLSummaryInfo summary = (IRLSummaryInfo)irl_summary_map.get(symbol);
                    // m_data_column selects a strategy slot in the summary arrays; out-of-range
                    // columns skip the symbol.
                    if (c_f.m_data_column >= 0 && c_f.m_data_column < summary.profit_factor_array.length)
                    {
                        float value = summary.profit_factor_array[c_f.m_data_column];
                        // replaceAll takes a regex, so "\\." matches a literal dot. The market
                        // check gets the "--" form, but the map key with the dot is what is added
                        // to the result.
                        if (match_market(symbol.replaceAll("\\.", "--")) == true)
                        {  
                            if (do_compare(value, f, c_f.m_id) == true)
                                qualifiers += symbol + ",";
                        }
                    }
                }
                            
            }
            // otherwise, check data cache
            else
            {
                Iterator it = null;
                for (it = data_cache_map.keySet().iterator(); it.hasNext();)
                {
                    String symbol = (String)it.next();
                    DataCache cache = (DataCache)data_cache_map.get(symbol);
                    // A non-negative m_data_column compares that cache column directly. A negative
                    // one selects a derived test by m_id below.
                    if (c_f.m_data_column >= 0)
                    {
                        if (c_f.m_data_column < cache.m_data.length)
                        {
                            double value = (double)cache.m_data[c_f.m_data_column];
                            if (match_market(symbol) == true)
                            {
                                if (do_compare(value, f, c_f.m_id) == true)
                                    qualifiers += symbol + ",";
                            }
                        }                        
                    }
                    // crossing filters: the value passed the filter level since the previous data cache
                    else if (c_f.m_id == 18)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        // Crossing tests need the symbol in both caches, with the column present
                        // in each. They ignore m_op, and an unparseable level becomes 0.0.
                        if (cache.m_data.length > 6 && yesterday_cache != null && yesterday_cache.m_data.length > 6)
                        {
                            today = cache.m_data[6];
                            yesterday = yesterday_cache.m_data[6];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            // The crossing must be strict, and a negative value on either day
                            // excludes the symbol. With level 50, yesterday 48 and today 52 the
                            // symbol qualifies; with yesterday exactly 50 it does not. Id 18 tests
                            // an upward cross of column 6 and id 19 the downward one. The pairs
                            // 20/21, 54/55, 56/57, 58/59 and 60/61 do the same on columns 7, 34,
                            // 35, 32 and 33.
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today > filter_val && yesterday < filter_val))
                            {
                                print_debug("today, yesterday: " + today + ", " + yesterday + "; filter val: " + filter_val);
                                qualifiers += symbol + ",";
                            }
                        }
                    }  
                    else if (c_f.m_id == 19)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 6 && yesterday_cache != null && yesterday_cache.m_data.length > 6)
                        {
                            today = cache.m_data[6];
                            yesterday = yesterday_cache.m_data[6];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today < filter_val && yesterday > filter_val))
                            {
                                print_debug("today, yesterday: " + today + ", " + yesterday + "; filter val: " + filter_val);
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 20)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 7 && yesterday_cache != null && yesterday_cache.m_data.length > 7)
                        {
                            today = cache.m_data[7];
                            yesterday = yesterday_cache.m_data[7];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            print_debug("today, yesterday: " + today + ", " + yesterday);
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today > filter_val && yesterday < filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }  
                    else if (c_f.m_id == 21)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 7 && yesterday_cache != null && yesterday_cache.m_data.length > 7)
                        {
                            today = cache.m_data[7];
                            yesterday = yesterday_cache.m_data[7];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            print_debug("today, yesterday: " + today + ", " + yesterday);
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today < filter_val && yesterday > filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 54)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 34 && yesterday_cache != null && yesterday_cache.m_data.length > 34)
                        {
                            today = cache.m_data[34];
                            yesterday = yesterday_cache.m_data[34];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            print_debug("today, yesterday: " + today + ", " + yesterday);
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today > filter_val && yesterday < filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 55)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 34 && yesterday_cache != null && yesterday_cache.m_data.length > 34)
                        {
                            today = cache.m_data[34];
                            yesterday = yesterday_cache.m_data[34];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            print_debug("today, yesterday: " + today + ", " + yesterday);
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today < filter_val && yesterday > filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 56)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 35 && yesterday_cache != null && yesterday_cache.m_data.length > 35)
                        {
                            today = cache.m_data[35];
                            yesterday = yesterday_cache.m_data[35];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            print_debug("today, yesterday: " + today + ", " + yesterday);
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today > filter_val && yesterday < filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 57)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 35 && yesterday_cache != null && yesterday_cache.m_data.length > 35)
                        {
                            today = cache.m_data[35];
                            yesterday = yesterday_cache.m_data[35];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            print_debug("today, yesterday: " + today + ", " + yesterday);
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today < filter_val && yesterday > filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 58)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 32 && yesterday_cache != null && yesterday_cache.m_data.length > 32)
                        {
                            today = cache.m_data[32];
                            yesterday = yesterday_cache.m_data[32];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            print_debug("today, yesterday: " + today + ", " + yesterday);
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today > filter_val && yesterday < filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 59)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 32 && yesterday_cache != null && yesterday_cache.m_data.length > 32)
                        {
                            today = cache.m_data[32];
                            yesterday = yesterday_cache.m_data[32];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            print_debug("today, yesterday: " + today + ", " + yesterday);
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today < filter_val && yesterday > filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 60)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 33 && yesterday_cache != null && yesterday_cache.m_data.length > 33)
                        {
                            today = cache.m_data[33];
                            yesterday = yesterday_cache.m_data[33];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            print_debug("today, yesterday: " + today + ", " + yesterday);
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today > filter_val && yesterday < filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 61)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 33 && yesterday_cache != null && yesterday_cache.m_data.length > 33)
                        {
                            today = cache.m_data[33];
                            yesterday = yesterday_cache.m_data[33];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            print_debug("today, yesterday: " + today + ", " + yesterday);
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today < filter_val && yesterday > filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    // ratio filters: compare a ratio of two data cache columns
                    else if (c_f.m_id == 105)
                    {   
                        if (cache.m_data.length > 18)
                        {
                            double value = (double)cache.m_data[18];
                            // Ids 105, 106, 107 and 118 compare column 5 divided by columns 18,
                            // 19, 20 and 21 respectively. Id 108 compares column 18 divided by
                            // column 20.
                            double future_val = cache.m_data[5] / value;
                            if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                qualifiers += symbol + ",";
                        }
                    }
                    else if (c_f.m_id == 106)
                    {   
                        if (cache.m_data.length > 19)
                        {
                            double value = (double)cache.m_data[19];
                            double future_val = cache.m_data[5] / value;
                            if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                qualifiers += symbol + ",";
                        }
                    }
                    else if (c_f.m_id == 107)
                    {   
                        if (cache.m_data.length > 20)
                        {
                            double value = (double)cache.m_data[20];
                            double future_val = cache.m_data[5] / value;
                            if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                qualifiers += symbol + ",";
                        }
                    }
                    else if (c_f.m_id == 108)
                    {   
                        if (cache.m_data.length > 20)
                        {
                            double future_val = cache.m_data[18] / cache.m_data[20];
                            if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                qualifiers += symbol + ",";
                        }
                    }
                    // percentage distance filters
                    else if (c_f.m_id == 111)
                    {   
                        if (cache.m_data.length > 21)
                        {
                            double value = (double)cache.m_data[21];
                            // The percentage by which column 1 exceeds column 21. For example, 110
                            // against 100 gives 100 * 10 / 110 = 9.09.
                            double future_val = (100.0 * (cache.m_data[1] - value)) / cache.m_data[1];
                            if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                qualifiers += symbol + ",";
                        }
                    }
                    else if (c_f.m_id == 112)
                    {   
                        if (cache.m_data.length > 22)
                        {
                            double value = (double)cache.m_data[22];
                            // The percentage by which column 22 exceeds column 1. For example, 120
                            // against 100 gives 100 * 20 / 120 = 16.67. Id 117 does the same with
                            // column 36.
                            double future_val = (100.0 * (value - cache.m_data[1])) / value;
                            if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                qualifiers += symbol + ",";
                        }
                    }
                    else if (c_f.m_id == 113)
                    {   
                        if (cache.m_data.length > 25)
                        {
                            double day_val = (double)cache.m_data[24];
                            double week_val = (double)cache.m_data[25];
                            // Ids 113, 115, 116 and 119 skip the symbol when the denominator is
                            // not positive.
                            if (week_val > 0)
                            {
                                double future_val = day_val / week_val;
                                if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                    qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 114)
                    {   
                        double today = 0, yesterday = 0, filter_val = 0;
                        DataCache yesterday_cache = (DataCache)prev_data_cache_map.get(symbol);
                        if (cache.m_data.length > 26 && yesterday_cache != null && yesterday_cache.m_data.length > 26)
                        {
                            today = cache.m_data[26];
                            yesterday = yesterday_cache.m_data[26];
                            try
                            {
                                filter_val = (double)Double.parseDouble(f.m_value);
                            }
                            catch (Exception e)
                            {
                                filter_val = 0.0;
                            }
                            // Id 114 only tests the upward cross, on column 26.
                            if (match_market(symbol) == true && (today >= 0 && yesterday >= 0) && (today > filter_val && yesterday < filter_val))
                            {
                                qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 115)
                    {   
                        if (cache.m_data.length > 28)
                        {
                            double day_val = (double)cache.m_data[25];
                            double week_val = (double)cache.m_data[28];
                            if (week_val > 0)
                            {
                                double future_val = day_val / week_val;
                                if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                    qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 116)
                    {   
                        if (cache.m_data.length > 29)
                        {
                            double day_val = (double)cache.m_data[26];
                            double week_val = (double)cache.m_data[29];
                            if (week_val > 0)
                            {
                                double future_val = day_val / week_val;
                                if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                    qualifiers += symbol + ",";
                            }
                        }
                    }
                    else if (c_f.m_id == 117)
                    {   
                        if (cache.m_data.length > 36)
                        {
                            double value = (double)cache.m_data[36];
                            double future_val = (100.0 * (value - cache.m_data[1])) / value;
                            if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                qualifiers += symbol + ",";
                        }
                    }
                    else if (c_f.m_id == 118)
                    {   
                        if (cache.m_data.length > 21)
                        {
                            double value = (double)cache.m_data[21];
                            double future_val = cache.m_data[5] / value;
                            if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                qualifiers += symbol + ",";
                        }
                    }
                    else if (c_f.m_id == 119)
                    {   
                        if (cache.m_data.length > 38)
                        {
                            double value = (double)cache.m_data[37];
                            double other_val = cache.m_data[38];
                            if (other_val > 0.0)
                            {
                                double future_val = value / other_val;
                                if (match_market(symbol) == true && do_compare(future_val, f, c_f.m_id) == true)
                                    qualifiers += symbol + ",";
                            }
                        }
                    }
                    
                } // end: iterating data_cache_map
            } // data_cache check
            
            // clean up
            if (qualifiers.length() > 0 && qualifiers.charAt(qualifiers.length() - 1) == ',')
                qualifiers = qualifiers.substring(0, qualifiers.length() - 1);
            // f.m_qualifiers is only assigned when at least one symbol matched; with no matches
            // the field is left as it was.
            if (qualifiers.trim().length() > 0)
                f.m_qualifiers = qualifiers.split(",");
            
        } // end: if c_f != null
        
        // In batch mode only filter_index 0 starts a fresh set and every later filter intersects
        // with it. Outside batch mode every call intersects whenever the list holds more than one
        // filter, including the first call, so combined_qualifiers must already hold the set to
        // narrow.
        int merge_filters = 0;
        if (m_custom_batch_mode == true)
            merge_filters = (filter_index != 0) ? 1 : 0;
        else
            merge_filters = (custom_filter_list.size() > 1) ? 1 : 0;
        
        if (merge_filters == 0)
        {
            if (f.m_qualifiers != null)
            {
                print_debug("Adding qualifiers for: " + c_f.m_title);
                for (int i = 0; i < f.m_qualifiers.length; ++i)
                {
                    String symbol = f.m_qualifiers[i];
                    String row_id = "" + f.m_combo_row_index;
                    // Adding does not clear the map. A symbol already present has its row list
                    // replaced by this single row index.
                    combined_qualifiers.put(symbol, row_id);
                }
            }
        }
        else
        {
            // keep only symbols that also qualified for the earlier filters
            TreeMap previous_combined_qualifiers = new TreeMap(combined_qualifiers);
            // The copy above must be taken before this clear, since the clear empties the same map
            // in place. Symbols absent from this filter's result are dropped. If f.m_qualifiers is
            // null, the combined set ends up empty.
            combined_qualifiers.clear();
            if (f.m_qualifiers != null)
            {
                print_debug("Merging qualifiers for: " + c_f.m_title);
                for (int i = 0; i < f.m_qualifiers.length; ++i)
                {
                    String symbol = f.m_qualifiers[i];
                    String prev_row_str = (String)previous_combined_qualifiers.get(symbol);
                    if (prev_row_str != null)
                    {
                        // The stored value accumulates the row indices a symbol passed, e.g. "3"
                        // after the first filter becomes "3,7" after row 7.
                        String new_row_str = prev_row_str + "," + f.m_combo_row_index;
                        combined_qualifiers.put(symbol, new_row_str);
                    }
                }
            }
        } // end: else

    } // end: run_filter()


    public boolean do_compare(double cmp_val, FilterInfo f, int filter_id)
    {
        boolean retval = false;
        double trigger_val = 0;
        try
        {
            String new_value = f.m_value;
            // A trailing '%' is dropped, so "5%" compares as 5.0. An empty, null or unparseable
            // value throws inside the try and becomes 0.0.
            if (new_value.length() > 0 && new_value.charAt(new_value.length() - 1) == '%')
                new_value = new_value.substring(0, new_value.length() - 1);
            trigger_val = (double)Double.parseDouble(new_value);
        }
        catch (Exception e)
        {
            trigger_val = 0.0;
        }
        // ids from 300 on test a single bit of the value
        if (filter_id >= 300)
        {
            int bit_pos = filter_id - 300;
            // Ids from 300 on test bit (id - 300) of the value truncated to int, ignoring m_op and
            // m_value. For example, id 303 with value 9.0 gives 9 = 0b1001; bit 3 is set, so it
            // matches. Java takes the shift distance mod 32, so id 332 tests the same bit as id
            // 300.
            retval = (((int)cmp_val & (1 << bit_pos)) != 0);
        }
        else
        {
            // ids 65-72 compare a single byte of the packed value; byte 6 holds validity flags
            if (filter_id >= 65 && filter_id <= 72)
            {
                byte[] buf = new byte[8];
                // ByteBuffer writes big-endian by default, so buf[0] is the most significant byte
                // of the IEEE 754 bits. Bytes are signed, so the compared value lies in -128..127.
                // For example, 1.0 is 0x3FF0000000000000: b0 = 63 and b1 = 0xF0 = -16.
                ByteBuffer.wrap(buf).putDouble(cmp_val);
                byte b0 = buf[0];
                byte b1 = buf[1];
                byte b2 = buf[2];
                byte b3 = buf[3];
                byte b4 = buf[4];
                byte b5 = buf[5];
                byte b6 = buf[6];

                switch (filter_id)
                {
                    case 65: cmp_val = b0; break;
                    case 66: cmp_val = b1; break;
                    case 67: cmp_val = b2; break;
                    case 68: cmp_val = b3; break;
                    // For ids 69-72 a clear flag bit in b6 rejects the symbol before m_op is
                    // consulted. Ids 65-68 compare their byte with no flag check.
                    case 69: if ((b6 & 0x01) == 0) return false; else cmp_val = b0; break;
                    case 70: if ((b6 & 0x02) == 0) return false; else cmp_val = b1; break;
                    case 71: if ((b6 & 0x04) == 0) return false; else cmp_val = b2; break;
                    case 72: if ((b6 & 0x04) == 0) return false; else cmp_val = b3; break;
                    default: break;
                }
            }
            // Any op outside 0-5, such as the default 6, leaves the result false.
            switch (f.m_op)
            {
            case 0: retval = (cmp_val == trigger_val);
                break;
            case 1: retval = (cmp_val < trigger_val);
                break;
            case 2: retval = (cmp_val <= trigger_val);
                break;
            case 3: retval = (cmp_val > trigger_val);
                break;
            case 4: retval = (cmp_val >= trigger_val);
                break;
            // Only != has a tolerance: values within 0.0001 of the trigger count as equal. The
            // other ops compare exactly.
            case 5: // != is special-case due to accuracy...
                retval = (Math.abs(cmp_val - trigger_val) > 0.0001);
                break;
            }
        }
        return retval;
    } // end: do_compare()

     public String[] get_symbols_array()
     {
         // Symbols come out in the order of stock_info_list.
         String[] symbols = new String[stock_info_list.size()];
         for (int i = 0; i < stock_info_list.size(); ++i)
         {
             StockInfo info = (StockInfo)stock_info_list.get(i);
             symbols[i] = info.m_symbol;
         }
         return symbols;
     }
     
     public String get_custom_date_str()
     {
         String str = "";
         int index = screen_date_combo.getSelectedIndex();
         // With no selection the first date is used. The combo order must match the order in
         // m_screen_dates_str.
         if (index < 0) index = 0;
         String[] dates = m_screen_dates_str.split(",");
         // An index past the end of the date list yields an empty string.
         if (dates.length > index)
             str = dates[index];
         return str;
     }     
}
