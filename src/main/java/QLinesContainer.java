/*
 * Keeps one shared, static set of trendlines (m_lines_vector) and chart annotations (m_annotates)
 * for the current symbol, plus tracker statistics derived from them. generate_lines replays the
 * working bar list up to a given index: it feeds each bar to a bottom and a top UTIL_TRENDLINE3
 * scanner, adds the lines they find, and reclassifies every stored line through
 * update_standby_lines by changing its style code. update_stats_variables then picks a tracker
 * line and fills the top and bottom stats fields. read_file and write_file store lines and flagged
 * annotations in a per-symbol .ovl text file of '||'-separated fields, shifting bar indices
 * through a 'today_bar' date record. The bar-based methods read QDataContainer.s_working_list, so
 * that list must be filled before they run.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * All data except m_updated is static, so every instance and caller shares one line list and one
 * annotation list. The instance getters and setters only forward to those statics.
 */
class QLinesContainer {
    
    /**
     * Breakout filter settings. set_filter_criteria writes them and reset puts back these
     * defaults; no method in this class reads them.
     */
    static public boolean m_filter_breakout = false;
    static public int m_breakout_min_days = 0;
    static public int m_breakout_max_days = 30;
    static public double m_breakout_perc = 10;
    
    /**
     * Cleared while the line list is rebuilt or loaded and set again when the work is done.
     * read_file sets it again only when at least one line ended up in the list.
     */
    static public boolean m_initialized = false;
    
    /**
     * Written only by set_filter_criteria; reset does not restore these two.
     */
    static public boolean m_filter_line_touch = false;
    static public int m_filter_direction = 2;


	/**
	 * Default multiplier for the exit envelope before time-out; reset copies it back into
	 * m_envolope1_ratio.
	 */
	static private double s_default_envolope1_ratio = 0.23;
    static private double m_envolope1_ratio = s_default_envolope1_ratio;
    static private int m_waiting_days = 5;
    /**
     * Fraction of the penetration bar's open that calc_tracker_buy_limit adds to or subtracts from
     * the projected line price. For example, an open of 50 gives 0.13 × 50 = 6.5.
     */
    static private double m_forced_entry_percentage = 0.13;
    
    /**
     * In get_envolope1_width a tracker counts as timed out once it has been separated for at least
     * this many bars. It also times out once its percent height reaches m_potential_timeout_perc.
     * That height comes from get_max_perc_height, which is scaled by 100, so 0.3 means 0.3 percent
     * of the penetration bar's open.
     */
    static private int m_potential_timeout_duration = 9; 
    static private double m_potential_timeout_perc = 0.3;
    /**
     * Multiplier on the max height that sets the exit envelope once the tracker has timed out;
     * m_envolope1_ratio is used before that.
     */
    static private double m_envolope2_ratio = 0.33;
    
	//tracker stats
    static int m_last_seperation_index_top = -1;
    /**
     * Largest distance a bar reached past the tracker line since its penetration, stored by
     * calc_tracker_max_height. Like the other _top/_bottom stats, it is -1 when no tracker line
     * was found.
     */
    static double m_max_height_top = -1;
    /**
     * max height × 100 / penetration bar open, stored by calc_tracker_max_height_perc.
     */
    static double m_max_perc_height_top = -1;
    /**
     * Entry price at the next bar, stored by calc_tracker_buy_limit.
     */
    static double m_buy_limit_top = -1;
    /**
     * Exit price at the next bar, stored by calc_tracker_exit_limit. It depends on the separation
     * index and height fields, so those must be computed first.
     */
    static double m_exit_limit_top = -1;    
    static int m_last_seperation_index_bottom = -1;
    static double m_max_height_bottom = -1;
    static double m_max_perc_height_bottom = -1;
	static double m_buy_limit_bottom = -1;
    static double m_exit_limit_bottom = -1;
    /**
     * Set by calc_close_line_exists_status to whether any line currently carries style code 13.
     */
    static boolean m_top_close_line_exists = false;
    static boolean m_bottom_close_line_exists = false;
    
    //tolerance envelope around a trendline
    static private double m_envolope8_factor = 0.1;
    /**
     * The envelope 8 width for a bar is m_envolope8_factor × the line's average amplitude, clamped
     * between these two ratios of the bar's open. For example, open 100 and amplitude 30 give
     * max(2, 3) = 3, then min(30, 3) = 3.
     */
    static private double m_min_envolope8_ratio = 0.02;
    static private double m_max_envolope8_ratio = 0.3;

    //cluster envolope
    static private double m_envolope9_factor = 0.05;
    /**
     * Same scheme as envelope 8, but narrower. For example, open 100 and amplitude 30 give max(1,
     * 1.5) = 1.5, then min(5, 1.5) = 1.5.
     */
    static private double m_min_envolope9_ratio = 0.01;
    static private double m_max_envolope9_ratio = 0.05;
    
    /**
     * When true, update_standby_lines prints a message to standard output for each line it drops
     * because of style 9, 6 or 5.
     */
    static boolean s_print_debug = false;
	
	/**
	 * This is the only per-instance field; set_update and get_update_status are its only
	 * accessors.
	 */
	public boolean m_updated = false; //a flag for calling clients to lines data has been updated before telling them about a current index
	
	/**
	 * Bar index that generate_lines last ran up to. The closest-line and tracker methods project
	 * lines at this index or at the next one. It stays -1 until generate_lines runs.
	 */
	static public int m_curr_index = -1;
    /**
     * Annotations in list order; index 0 is where add_unique_annotate puts user objects. Every
     * method here that adds or filters entries also keeps m_have_candlestick_pattern_objects in
     * step with the list.
     */
    static public ArrayList<AnnotateView> m_annotates = new ArrayList<AnnotateView>();
    /**
     * Raw Vector whose entries are cast to QLineData wherever they are read.
     */
    static public Vector m_lines_vector = new Vector();
	
	/**
	 * Last pivot index reported by each scanner in generate_lines. A scanner's line vector is
	 * copied into the list only when its reported index differs from the stored one.
	 */
	static private int m_last_bottom_index = -1;
	static private int m_last_top_index = -1;
    /**
     * Running maximum of bar highs, raised bar by bar in update_standby_lines and zeroed by reset.
     */
    static private double m_historic_high = 0;
	/**
	 * Running average of the per-bar range measure computed in update_standby_lines. It is a
	 * cumulative mean up to bar 100 and a 100-bar rolling mean after that.
	 */
	static private double m_volatility = 0;
	
	/**
	 * Bar at m_curr_index. calc_closest_line and get_furthest_tracker compare line prices against
	 * it.
	 */
	static public QBarData m_today_bar = null;
	
    /**
     * The annotation that currently carries flag 8. The shift methods move the flag and this
     * reference together.
     */
    static public AnnotateView m_selected_highlight_object = null;
    
    //performance improvement
    static public boolean m_have_candlestick_pattern_objects = false;
	
	/**
	 * Moves the highlight to the first type 8 or 9 annotation after the current one in list order,
	 * or from the start of the list when nothing is selected. It returns the new selection, or
	 * null with the old selection kept when no later candidate exists.
	 */
	static public AnnotateView shift_previous_highlight_object() {
	    
	    AnnotateView ret_view = null;
	    
	    int annotate_index = 0;
	    if(m_selected_highlight_object != null) {
	        // indexOf gives -1 when the selected object is no longer in the list, so the scan then
	        // starts at 0.
	        annotate_index = m_annotates.indexOf(m_selected_highlight_object) + 1;
	    }
	    
	    boolean have_top_view = false;
	    // The have_top_view test stops the loop at the first match.
	    for(int i = annotate_index; i < m_annotates.size() && !have_top_view; i++) {
	            
	        AnnotateView view = m_annotates.get(i);
	        
	        //types 8 and 9 are candlestick patterns
	        if(view.m_type == 8 || view.m_type == 9) {
	            
	            if(m_selected_highlight_object != null) {
	                // Only one annotation holds flag 8 at a time: the old selection loses it
	                // before the new one gains it.
	                m_selected_highlight_object.clear_flag(8);
	            }
	            
	            m_selected_highlight_object = view;
	            m_selected_highlight_object.set_flag(8);
	            
	            have_top_view = true;
	            ret_view = m_selected_highlight_object;
	        }
	    }
	    
	    return ret_view;
	}
	
    /**
     * Mirror of shift_previous_highlight_object: it scans backwards from the entry before the
     * current selection and takes the first type 8 or 9 annotation. It returns null, leaving the
     * selection unchanged, when none is found.
     */
    static public AnnotateView shift_next_highlight_object() {
	    
        AnnotateView ret_view = null;
        
        int annotate_index = 0;
        if(m_selected_highlight_object != null) {
            // If the selection is at index 0 or no longer in the list, this index is negative and
            // the loop does not run. With no selection the scan starts at 0, so only the first
            // entry is checked.
            annotate_index = m_annotates.indexOf(m_selected_highlight_object) - 1;
        }
        
        boolean have_top_view = false;
        for(int i = annotate_index; i >= 0 && !have_top_view; i--) {
                
            AnnotateView view = m_annotates.get(i);
            
            if(view.m_type == 8 || view.m_type == 9) {

                if(m_selected_highlight_object != null) {
                    m_selected_highlight_object.clear_flag(8);
                }
                
                m_selected_highlight_object = view;
                m_selected_highlight_object.set_flag(8);

                have_top_view = true;
                ret_view = m_selected_highlight_object;
            }
        }
        
        return ret_view;
    }
	
	/**
	 * Appends without checking for duplicates. It only raises the candlestick flag; it never
	 * lowers it.
	 */
	static public void add_annotate(AnnotateView annotate) {
	    
	    if(annotate.m_type == 8 || 
	       annotate.m_type == 9) {
	        m_have_candlestick_pattern_objects = true;
	    }
	    
        m_annotates.add(annotate);
    }
    
	/**
	 * Returns true when the annotation was added and false when an equal one already exists. The
	 * candlestick flag is raised before the duplicate check, so it is also raised for a rejected
	 * annotation.
	 */
	static public boolean add_unique_annotate(AnnotateView annotate, boolean add_to_top) {
	    
	    boolean found = false;
	    
	    if(annotate.m_type == 8 || 
	       annotate.m_type == 9) {
	        m_have_candlestick_pattern_objects = true;
	    }
	    
	    for(int i = 0; i < m_annotates.size() && !found; i++) {
	        // Duplicates are found by AnnotateView.equals in a linear scan, so the cost grows with
	        // the list size.
	        if(annotate.equals(m_annotates.get(i))) {
	            found = true;
	        }
	    }
	    
	    if(!found) {
	        if(add_to_top)
	            m_annotates.add(0, annotate);//make sure user objects appear on top
	        else{
	            m_annotates.add(annotate);
	        }
	        
	            
	    }
	    
	    return !found;
	}
	
	/**
	 * Asks every annotation to recompute its extents.
	 */
	static public void recalculate_annotate_extends() {
	    
	    for(int i = 0;i < m_annotates.size(); i++) {
	        m_annotates.get(i).recalculate_extends();
	    }	    
	}
	
	/**
	 * Rebuilds the list from a copy, keeping only annotations whose type differs from the given
	 * one.
	 */
	static public void clear_annotates_by_type(int type) {

        ArrayList<AnnotateView> temp_holder = new ArrayList<AnnotateView>(m_annotates);
        m_annotates.clear();

        // For type 8 or 9 the flag is lowered here and raised again for each kept candlestick
        // annotation, so it ends true only if one remains. For any other type the flag keeps its
        // old value and can only be raised.
        if(type == 8 || type == 9) {
            m_have_candlestick_pattern_objects = false;
        }
        
        for(int i = 0; i < temp_holder.size(); i++) {
            AnnotateView view = temp_holder.get(i);
            if(view.m_type != type) {
                if(view.m_type == 8 || view.m_type == 9) {
                    m_have_candlestick_pattern_objects = true;
                }
                m_annotates.add(view);
            }
        }
	}
	
	/**
	 * Removes every annotation that has the given flag set. The candlestick flag is recomputed
	 * from scratch over the annotations that remain.
	 */
	static public void clear_annotates(int flag) {

	    ArrayList<AnnotateView> temp_holder = new ArrayList<AnnotateView>(m_annotates);
	    m_annotates.clear();
	    
	    m_have_candlestick_pattern_objects = false;
	    
	    for(int i = 0; i < temp_holder.size(); i++) {
	        AnnotateView view = temp_holder.get(i);
	        if(!view.test_flag(flag)) {

	            if(view.m_type == 8 || view.m_type == 9) {
	                m_have_candlestick_pattern_objects = true;
	            }
	            
	            m_annotates.add(view);
	        }
	    }
	}
    
    /**
     * Opposite of clear_annotates: keeps only annotations that have the flag set, recomputing the
     * candlestick flag the same way.
     */
    static public void clear_annotates_except(int flag) {

        ArrayList<AnnotateView> temp_holder = new ArrayList<AnnotateView>(m_annotates);
        m_annotates.clear();
        
        m_have_candlestick_pattern_objects = false;

        for(int i = 0; i < temp_holder.size(); i++) {
            AnnotateView view = temp_holder.get(i);
            if(view.test_flag(flag)) {
            
                if(view.m_type == 8 || view.m_type == 9) {
                    m_have_candlestick_pattern_objects = true;
                }
                
                m_annotates.add(view);
            }
        }
    }
	
	/**
	 * Appends a line. When unique is true it first scans the whole list with QLineData.equals and
	 * skips the line if an equal one is already stored.
	 */
	static public void add_standby_line(QLineData line,boolean unique,String caller) {

        boolean is_duplicate = false;
        
        if(unique) {
            
            Iterator iterator = m_lines_vector.iterator();

            while(iterator.hasNext() && !is_duplicate) {

                QLineData next_line = (QLineData)iterator.next();

                if(next_line.equals(line)) {
                    is_duplicate = true;
                }
            }            
        }

        if(!is_duplicate)
        {
        	m_lines_vector.add(line);
        }
	}
	
	
	 /**
	  * Puts the generated state, tracker stats and envelope settings back to their starting values
	  * and empties both lists. m_filter_line_touch, m_filter_direction and
	  * m_selected_highlight_object are left as they are. A selection kept here is no longer in the
	  * list, so the shift methods treat it through indexOf returning -1.
	  */
	 static public void reset(String caller) {
	     
	     //generated data
	     m_have_candlestick_pattern_objects = false;
	     
         m_initialized = false;

         m_filter_breakout = false;
         m_breakout_min_days = 0;
         m_breakout_max_days = 30;
         m_breakout_perc = 10;
         
         m_historic_high = 0;
         m_volatility = 0;

         m_today_bar = null;

         m_curr_index = -1;

         m_last_bottom_index = -1;
         m_last_top_index = -1;
         
         m_lines_vector.clear();
         m_annotates.clear();

         m_envolope1_ratio = s_default_envolope1_ratio;
         m_waiting_days = 5;
         m_forced_entry_percentage = 0.13;
         
         m_potential_timeout_duration = 9; 
         m_potential_timeout_perc = 0.3;
         m_envolope2_ratio = 0.33;
         
         //tracker stats
         m_last_seperation_index_top = -1;
         m_max_height_top = -1;
         m_max_perc_height_top = -1;
         m_buy_limit_top = -1;
         m_exit_limit_top = -1;    
         m_last_seperation_index_bottom = -1;
         m_max_height_bottom = -1;
         m_max_perc_height_bottom = -1;
         m_buy_limit_bottom = -1;
         m_exit_limit_bottom = -1;
         m_top_close_line_exists = false;
         m_bottom_close_line_exists = false;
	}
	
	/**
	 * Rebuilds the line list without the lines that have flag 4 set. Null entries are dropped as
	 * well.
	 */
	static public void remove_selected_lines() {
	    
		m_initialized = false;
		
		// The list is copied first so it can be cleared and refilled while the copy is iterated.
		Vector line_clone = (Vector)m_lines_vector.clone();
        
        m_lines_vector.clear();

        for (Iterator it = line_clone.iterator(); it.hasNext(); ) {
            QLineData line = (QLineData)it.next();

            if(line != null) {
            	if(!line.test_flag(4)) {
            		m_lines_vector.add(line);
            	}
            }
        }
        
		m_initialized = true;
	}
	
    /**
     * Keeps only lines with style code 15 and drops null entries.
     */
    static public void remove_generated_lines() {
        
        m_initialized = false;
        
        Vector line_clone = (Vector)m_lines_vector.clone();
        
        m_lines_vector.clear();

        for (Iterator it = line_clone.iterator(); it.hasNext(); ) {
            QLineData line = (QLineData)it.next();

            if(line != null) {
                //style code 15 marks user generated lines
                if(line.m_style_code == 15) {
                    m_lines_vector.add(line);
                }
            }
        }
        
        m_initialized = true;
    }
	
    /**
     * Complement of remove_generated_lines: drops lines with style code 15 and null entries,
     * keeping everything else.
     */
    static public void remove_user_lines() {
        
        m_initialized = false;
        
        Vector line_clone = (Vector)m_lines_vector.clone();
        
        m_lines_vector.clear();

        for (Iterator it = line_clone.iterator(); it.hasNext(); ) {
            QLineData line = (QLineData)it.next();

            if(line != null) {
                if(line.m_style_code != 15) {
                    m_lines_vector.add(line);
                }
            }
        }
        
        m_initialized = true;
    }
	
	/**
	 * Parses an .ovl file and appends its lines and annotations to the current lists. It returns
	 * false when the header names another symbol, and true in every other case, including intraday
	 * mode and read errors. Parsing needs end-of-day data to be initialized.
	 */
	static public boolean read_file(File file) {
	     
	     m_initialized = false;
	     
	     ISCharts icharts = ISCharts.getInstance();
	     
	     // Builds the symbol key: dots become '--' and letters are lowercased, so AB.C becomes
	     // ab--c. save_file and load_file build file names the same way.
	     String symbol = ISCharts.m_current_symbol.replaceAll("\\.", "--").toLowerCase();
	     
	     boolean status = true;
	     
	     int format_version = 0;
	     BufferedReader reader = null;
	     
	     if(!QDataContainer.s_eod_initialized) {
                 icharts.print_debug("Invalid position reached. Cannot read stored trendlines in intraday mode!");
         } else {
	     
	         // Stored indices refer to the end-of-day price list, so it becomes the working list
	         // before parsing starts.
	         QDataContainer.s_working_list = QDataContainer.s_price_list;
	         
	         try {
	         	
	         	reader = new BufferedReader(new FileReader(file));
	         	String line;
	         	int line_counter = 0;
	         	String [] fields;
	         	
	         	String [] filename_parts;
	         	
	         	//offset of stored indices relative to the 'today_bar' anchor
	         	int data_offset = 0;
	         	
	         	// The loop stops as soon as status turns false. That can only happen on the header
	         	// line, so a file for another symbol adds nothing.
	         	while((line = reader.readLine()) != null && status) {
	         	    
	         	    // Fields are separated by a literal '||'.
	         	    fields = line.split("\\|\\|");
	         	    
	         	    // A line with no '||' gives one field and is skipped, but it still advances
	         	    // line_counter. A leading blank line therefore means the header check never
	         	    // runs and the next line is treated as data.
	         	    if(fields.length > 1) {
	         	        
	         	        if(line_counter == 0) { //check symbol or today_bar offset match
	         	            
	         	            // There are two header forms. Files written by write_file start with
	         	            // 'today_bar' (format 0), and the symbol is taken from the file name
	         	            // before its first dot. In the other form the first field is the
	         	            // symbol itself (format 1).
	         	            if(fields[0].equals("today_bar")) {
	         	                
	         	                format_version = 0;
	         	                
	         	                filename_parts = file.getName().split("\\.");
	         	                
	                            if(filename_parts.length > 1) {
    	         	                status = symbol.equals(filename_parts[0]);
	                            } else {
	                                status = false;
	                            }
	         	            } else {
	         	                status = fields[0].equals(symbol);
	         	                
	         	                format_version = 1;
	         	            } 
	         	            
	         	            // The anchor needs an index and a date. For example, a header
	         	            // 'today_bar||250||<date>' whose date is found at index 260 of the
	         	            // current list gives data_offset 260 − 250 = 10, and every stored
	         	            // index is shifted by 10. If the date is not found, the offset stays
	         	            // 0.
	         	            if(status && fields.length > 2) {
	         	                
	         	                int today_bar_offset = Integer.parseInt(fields[1]);
	         	                Date today_bar_date = QDateParser.get_date_from_string(fields[2], "-");
	         	                
	         	                int today_bar_match_index = 0;
	         	                boolean match_found = false;
	         	                
	         	                // The search runs from the newest bar backwards, and the first bar
	         	                // whose date difference is 0 wins.
	         	                for(int i = QDataContainer.s_working_list.length - 1; i >= 0 && !match_found; i--) {
	         	                    QBarData bar = QDataContainer.s_working_list[i];
	         	                    Date cached_today_bar_date = new Date(bar.get_time_val());
	         	                    
	         	                    if(QDateParser.date_difference(cached_today_bar_date, today_bar_date) == 0)  {
	         	                        today_bar_match_index = i;
	         	                        match_found = true;
	         	                    }
	         	                        
	         	                }
	         	                
	         	                if(match_found) {
	         	                    data_offset = today_bar_match_index - today_bar_offset;
	         	                }
	         	            }
	         	            
	         	            
	         	        } else {

	         	            // Line record: three numbers for the QLineData constructor, then
	         	            // user-generated, expanded and penetrate index, followed by any number
	         	            // of point indices.
	         	            if(fields[0].equals("ll")) {
	         	            
	         	                if(fields.length >= 7) {
	             	                double val1 = Double.parseDouble(fields[1]);
	             	                double val2 = Double.parseDouble(fields[2]);
	             	                double val3 = Double.parseDouble(fields[3]);
	             	                
	             	                int user_generated = 0;
	             	                int expanded;
	             	                int penetrate_index;
	             	                
	             	                // Format 0 keeps the user-generated field as written. Format 1
	             	                // turns any value other than 1 into 0.
	             	                if(format_version == 0) {
	    	         	                user_generated = Integer.parseInt(fields[4]);
	             	                    
	    	         	                expanded       = Integer.parseInt(fields[5]);
	    	         	                penetrate_index = Integer.parseInt(fields[6]);
	             	                } else {
	             	                    
	                                    int usr_generated_field = Integer.parseInt(fields[4]);
	                                    if(usr_generated_field == 1)
	                                        user_generated = 1;  
	             	                    
	                                    expanded = Integer.parseInt(fields[5]);
	                                    
	                                    penetrate_index = Integer.parseInt(fields[6]);
	             	                }
	             	                
	             	                QLineData line_data = new QLineData(val1,val2,val3,expanded,user_generated);
	             	                
	             	                //set the penetration index
	             	                line_data.set_penetrate_index(penetrate_index);

	                                // Each field after the seventh must parse as an int; a
	                                // non-numeric one throws and ends parsing.
	                                if(fields.length > 7) {
	                                    
	                                    for(int i = 7; i < fields.length; i++) {
	                                        line_data.addPoint(Integer.parseInt(fields[i]));
	                                    }
	                                    
	                                }
	 
	                                // Shifts the line's stored indices by the offset found from
	                                // the header.
	                                line_data.offset_index(data_offset);
	                                
	                				// unique is false, so nothing is removed as a duplicate.
	                				// load_file empties both lists before reading so a reload does
	                				// not double the entries.
	                				add_standby_line(line_data,false,"");
	             	                
	                            } else {
	                                icharts.print_debug("Invalid line: "+line);
	                            }
	         	            } else if(fields[0].equals("annotate")) {
	         	                
                                // Annotation record: type, sub-type, left and right bar index, low
                                // and high price, and optional text. Only the two indices are
                                // shifted by data_offset.
                                if(fields.length >= 7) {
                                    int type = Integer.parseInt(fields[1]);
                                    int sub_type = Integer.parseInt(fields[2]);
                                    
                                    int left_index = Integer.parseInt(fields[3]);
                                    int right_index = Integer.parseInt(fields[4]);
                                    
                                    double low_price = Double.parseDouble(fields[5]);
                                    double high_price = Double.parseDouble(fields[6]);
                                    
                                    AnnotateView user_annotate = new AnnotateView(type, sub_type);
                                    
                                    user_annotate.m_left_index = left_index + data_offset;
                                    user_annotate.m_right_index = right_index + data_offset;
                                    
                                    // Prices are narrowed to float to match AnnotateView's fields.
                                    user_annotate.m_low_price  = (float)low_price;
                                    user_annotate.m_high_price = (float)high_price;
                                    
                                    if(fields.length >= 8) {
                                        // Only the eighth field becomes the text; any later fields
                                        // are ignored.
                                        user_annotate.m_text = fields[7];
                                    }
                                    
                                    if(user_annotate.m_type == 8 ||
                                       user_annotate.m_type == 9) {
                                        m_have_candlestick_pattern_objects = true;
                                    } 
                                    
                                    // Appended directly, without the duplicate check of
                                    // add_unique_annotate.
                                    m_annotates.add(user_annotate);
                                } else {
                                    icharts.print_debug("Invalid line: "+line);
                                }
	         	            } else {
	         	                icharts.print_debug("Unparsable line: "+line);
	         	            }
	         	        }
	         	    }
	         	    
	         	    line_counter++;
	         	}
	         	
             } catch (Exception e) {
                 // An exception ends parsing at the failing line but keeps whatever was already
                 // added. status is not changed here, so the method can still return true.
                 icharts.print_debug("File loading error: "+e);
             } finally {
                 if(reader != null) {
                     try {
                         reader.close();
                     } catch (IOException e) {
                         icharts.print_debug("File loading error: "+e);
                     }
                 }
             }
	     }
	     
	     // Annotations alone do not set m_initialized; at least one line must be present.
	     if(m_lines_vector.size() > 0)
	    	 m_initialized = true;
	     
	     return status;
	}
	
	/**
	 * Writes the symbol's .ovl file in the public storage directory. It writes when the file
	 * already exists or either list has content, so clearing every object rewrites an existing
	 * file with just the header. It returns false when no write was attempted or the write failed.
	 */
	static public boolean save_file() {

	    ISCharts.getInstance();
	    
	    boolean saved = false;

	    String symbol = ISCharts.m_current_symbol.replaceAll("\\.", "--").toLowerCase();

	    String filename = ISCharts.m_public_storage_dir+File.separator+symbol+".ovl";
		
		File file = new File(filename);
		
		if(file != null) { 

			if(file.exists() || 
			   (m_lines_vector != null && m_lines_vector.size() > 0) ||
			   (m_annotates != null && m_annotates.size() > 0)) {
				saved = write_file(file);
			}
			
		}
		
		return saved;
	}

	/**
	 * Reloads the symbol's file only when it exists as a regular file. Both lists are emptied
	 * first so the file's contents replace them. Without a file the lists are left untouched and
	 * false is returned.
	 */
	static public boolean load_file() {
		
	    ISCharts.getInstance();
	    
	    boolean loaded = false;
	    String symbol = ISCharts.m_current_symbol.replaceAll("\\.", "--").toLowerCase();

	    String filename = ISCharts.m_public_storage_dir+File.separator+symbol+".ovl";
        
        File file = new File(filename);
        
        if(file.isFile()) {

            m_annotates.clear();
            m_lines_vector.clear();
            loaded = read_file(file);   
        }
		
		return loaded;
	}
	
	/**
	 * Builds the whole file text in memory, then writes it in one go. It writes nothing and
	 * returns false when the working list is null or empty.
	 */
	static public boolean write_file(File file) {
		
		boolean status = false;
		
		if(QDataContainer.s_working_list != null) {
		    if(QDataContainer.s_working_list.length > 0) {

		        if(m_lines_vector != null || m_annotates != null) {

    		        int last_bar = QDataContainer.s_working_list.length - 1;
    		        
    		        //learn the offset for EOD bars
    	            QBarData bar_data = QDataContainer.s_working_list[last_bar];
    	            String today_bar_date = QDateParser.date_to_format_string(new Date(bar_data.get_time_val()), "-");
    		        
    		        // The header records the last bar's index and date. This lets read_file shift
    		        // indices when the bar list later starts or ends elsewhere.
    		        String file_data = "today_bar||"+last_bar+"||"+today_bar_date+"\n";
    		        
    		        if(m_lines_vector != null && m_lines_vector.size() > 0) {
    		            for (Iterator it = m_lines_vector.iterator(); it.hasNext(); ) {
    		                QLineData line = (QLineData)it.next();
    	
    		                if(line != null) {
    		                    // Every non-null line is written, whatever its flags or style
    		                    // code.
    		                    file_data += line.get_format_string()+"\n";
    		                }
    		            }
    		        }
    	            
    		        if(m_annotates != null && m_annotates.size() > 0) {
    		            for (Iterator it = m_annotates.iterator(); it.hasNext(); ) {
    		                AnnotateView annotate = (AnnotateView)it.next();
    	
    		                if(annotate != null) {
    		                    
    		                    // Only annotations with flag 4 set are written; all others exist
    		                    // only in memory.
    		                    if(annotate.test_flag(4)) {
                                    file_data += annotate.get_format_string()+"\n";
    		                    }
    		                }
    		            }
    		        }
    		        
    		        ISCharts icharts = ISCharts.getInstance();
    		        BufferedWriter out = null;
    		        try  
    		        {
    		            // FileWriter replaces any existing contents of the file.
    		            out = new BufferedWriter(new FileWriter(file));
    		            out.write(file_data);
    		            // status becomes true once the text is written. A failure when closing is
    		            // logged but does not reset it.
    		            status = true;
    		        } catch (Exception e) {
    		            icharts.print_debug("File save error (QLinesContainer): "+e);
    		        } finally {
    		            try {
    		                if (out != null) {
    		                    out.close();
    		                }
    		            } catch (IOException e) {
    		                icharts.print_debug("File save error (QLinesContainer): "+e);
    		            }
    		        }
                }
		    }
		}
		
		return status;
	}
	
	/**
	 * Replays bars 1 to last_index of the working list, which must hold at least last_index + 1
	 * bars. Lines already in m_lines_vector are kept and reclassified along with new ones.
	 * m_last_bottom_index and m_last_top_index are not cleared here, so a fresh run needs reset
	 * first.
	 */
	static public void generate_lines(int last_index) {
	     
	     m_initialized = false;
	     
	     m_curr_index = last_index;
	     m_today_bar = QDataContainer.s_working_list[m_curr_index];

	     // The two scanners differ only in the constructor flag; the next calls give both the same
	     // settings.
	     UTIL_TRENDLINE3 bottom_trend = new UTIL_TRENDLINE3(true);
	     UTIL_TRENDLINE3 top_trend    = new UTIL_TRENDLINE3(false);

	     
         bottom_trend.set_min_duration(50);
         top_trend.set_min_duration(50);
         
         bottom_trend.set_disregard_direction(true);
         top_trend.set_disregard_direction(true);
         
         
	     // Starts at 1 because update_standby_lines reads the bar before bar_index.
	     for(int i = 1;i <= last_index; i++) {
	    	 
             //update standby lines maintenance flags
             update_standby_lines(i);
	    	 
             int status = -1;
        
             Vector trendline_vector = new Vector();
             
                 if(bottom_trend.scanRight(i)) {
                     status = bottom_trend.get_last_bottom_index();
                     
                     // Lines are copied only when the scanner reports a new index. Because unique
                     // is false, a line still in the scanner's vector from an earlier copy is
                     // appended again.
                     if(status != -1 && status != m_last_bottom_index) {
                         
                         Iterator iterator = bottom_trend.m_trend_line_vector.iterator();
                         
                         while(iterator.hasNext()) {
                             
                             QLineData line = (QLineData)iterator.next();
                             
                             // New lines start at style code 0. update_standby_lines later gives
                             // them one of its codes.
                             line.set_style_code(0);
                             
                             add_standby_line(line,false,"new_line_adder");
 
                         }
                     }
                     
                     // Stored even when the scanner reports -1, so a later real index counts as
                     // new.
                     m_last_bottom_index = status;
                 }
                 
                 trendline_vector.clear();
                 if(top_trend.scanRight(i)) {
                 	// The top scanner also reports through get_last_bottom_index; its value is
                 	// compared with m_last_top_index.
                 	status = top_trend.get_last_bottom_index();
                 	
                 	if(status != -1 && status != m_last_top_index) {
                         
                         Iterator iterator = top_trend.m_trend_line_vector.iterator();
                         
                         while(iterator.hasNext()) {
                             
                             QLineData line = (QLineData)iterator.next();
                             
                             line.set_style_code(0);
                             
                             add_standby_line(line,false,"new_line_adder");
                             
                         }            
                 		
                 	}
                 	
                 	m_last_top_index = status;
                 }
                 
         }
         

	     // Stats are computed once, for the final m_curr_index, after all bars have been replayed.
	     update_stats_variables();
	     
	     m_initialized = true;
	     
	}
	
	/**
	 * These instance accessors read and write the shared static fields, so a change through one
	 * instance is seen through every other.
	 */
	public void set_last_bottom_index(int last_bottom_index) {
	    m_last_bottom_index = last_bottom_index;
	}
	
	public int get_last_bottom_index() {
	    return m_last_bottom_index;
	}
	
	public void set_last_top_index(int last_top_index) {
        m_last_top_index = last_top_index;
    }
	
    public int get_last_top_index() {
        return m_last_top_index;
    }
	
	public void set_volatility(double volatility_per) {
	    m_volatility = volatility_per;
	}
	
	public double get_volatility() {
	    return m_volatility;
	}
	
    public void set_historic_high(double high) {
        m_historic_high = high;
    }
    
    public double get_historic_high() {
        return m_historic_high;
    }
    
	/**
	 * First updates the running high and the volatility average with bar bar_index. It then
	 * rebuilds the line list: lines carrying code 9, 6 or 5 are dropped, and every other line is
	 * given a new style code from its relation to this bar. bar_index must be at least 1 because
	 * the previous bar is read.
	 */
	private static void update_standby_lines(int bar_index) {
	    
	    QBarData todays_bar = null;
	    QBarData yesterdays_bar = null;
	    
	    ISCharts.getInstance();
	    
	    todays_bar    = (QBarData)QDataContainer.s_working_list[bar_index];
	    yesterdays_bar = (QBarData)QDataContainer.s_working_list[bar_index - 1];
	    
	    if(todays_bar.get_high() > m_historic_high) {
	        m_historic_high = todays_bar.get_high();
	    }
	    
        if(bar_index == 0) {
            m_volatility = Math.abs(todays_bar.get_high() - todays_bar.get_low());
        } else {
            // Per-bar range measure: the larger of the close-to-close move and the high-low span.
            // For example, previous close 10, high 12, low 11 and close 11.5 give max(1.5, 1) =
            // 1.5.
            double tr = Math.max(Math.abs(todays_bar.get_close() - yesterdays_bar.get_close()), Math.abs(todays_bar.get_high() - todays_bar.get_low())); 
            double new_volatility_addition = 0;
            // Past bar 100 the average becomes a rolling 100-bar mean. It is scaled back to a sum,
            // the new bar's measure is added, the measure of bar bar_index − 100 is subtracted,
            // and the result is clamped at 0 before dividing. For example, average 2, new 3 and
            // dropped 1 give (200 + 3 − 1) / 100 = 2.02.
            if(bar_index > 100) {
                m_volatility = (m_volatility * 100 + tr);
                
                int dropped_bar_index = bar_index - 100;
                new_volatility_addition = Math.max(Math.abs(QDataContainer.s_working_list[dropped_bar_index].get_close() - QDataContainer.s_working_list[dropped_bar_index-1].get_close()), Math.abs(QDataContainer.s_working_list[dropped_bar_index].get_high() - QDataContainer.s_working_list[dropped_bar_index].get_low()));
            
                m_volatility = m_volatility - new_volatility_addition;
                
                if(m_volatility < 0) {
                    m_volatility = 0;
                }  

                m_volatility = (m_volatility)/100.0;
                
            } else if(bar_index <= 100){
                // Up to bar 100 this is a cumulative mean over bars 1 to bar_index. At bar 1 the
                // old value is multiplied by 0, so the average equals that bar's measure.
                m_volatility = (m_volatility * (bar_index -1) + tr)/bar_index;
            }
        }
	    
	    // The list is cleared and only lines passed back to add_standby_line survive. A continue
	    // without such a call drops the line.
	    Vector line_copy = (Vector)m_lines_vector.clone();
	    
	    m_lines_vector.clear();
	    
	    double index_depth = 1000000;
	    double min_index_depth = 0;
	    
	    for(Iterator it = line_copy.iterator(); it.hasNext(); ) {
	        
	    	QLineData sline = (QLineData)it.next();
	    	
	    	int pre_existing_style_code = sline.get_style_code();
	        
    		// The line's price projected to this bar, used by the price-at-or-below-zero test.
    		double price = sline.getSlope() * bar_index + sline.getIntercept();
    		
            // Codes 9, 6 and 5 are set further down when the price is at or below zero, the line
            // is more than 50 bars past penetration, or the line recovers. A line marked this way
            // is therefore removed on the next bar.
            if(pre_existing_style_code == 9 || pre_existing_style_code == 6 ||  pre_existing_style_code == 5) {
                
                if(s_print_debug)
                    System.out.println("Removed because style code is purple ("+bar_index+"): "+sline);
                
                continue;
            }
    		
    		int penetration_index = sline.get_penetrate_index();
    		
    		//has penetration index
			
			if(penetration_index != -1) {
			    // A penetrated line that the bar reaches again gets code 5 and is kept for this
			    // one bar.
			    if(recovery_condition_met(sline,bar_index)) {
                    sline.set_style_code(5);
                    add_standby_line(sline,false,"line recover, or double penetration");
			        
			        continue;
			    } 
			} else {
			    // An unpenetrated line broken on its outer side records this bar as its
			    // penetration index. That happens even when the line does not qualify, in which
			    // case it falls through to the checks below.
			    if(is_negative_insign(sline, bar_index)) {
			        
			        //add it as the next candidate for tracking
			        sline.set_penetrate_index(bar_index);
			        
			        if(qualify_for_tracking(sline, bar_index)) {
			            
			            // A qualifying line becomes a candidate with code 8, but a line already at
			            // code 7 keeps that code.
			            if(pre_existing_style_code != 7) {
                            sline.set_style_code(8);
                        }
			            
                        add_standby_line(sline, false, "updated_standby <0"); 
                        continue;
			        }
			    } else if(touching_noise_envolope(sline, bar_index)) {
			        
			        // A bar inside or beyond the noise envelope gives a qualifying line code 13. A
			        // line that does not qualify falls through to the checks below.
			        if(qualify_for_tracking(sline, bar_index)) {
			            sline.set_style_code(13);
			            add_standby_line(sline, false, "updated_standby <0"); 
			            continue;
			        }
			        
			    }
			}

    		// A projected price at or below zero gives code 9, so the line is dropped on the next
    		// bar.
    		if(price <= 0)
    		{    		
                sline.set_style_code(9);
    		    add_standby_line(sline,false,"updated_standby <0");
    		} else
    		{
        		//if trendline past penetration for > 50 days
        		if(sline.get_penetrate_index() != -1) {
        		    
        		    // More than 50 bars after penetration the line gets code 6. For example, a
        		    // line penetrated at bar 100 gets code 6 at bar 151, since 151 − 100 = 51.
        		    if((bar_index - sline.get_penetrate_index()) > 50) {
                        sline.set_style_code(6);
                        add_standby_line(sline,false,"updated_standby penetrated and time passed for 50 days");
        		        
        		        continue;
        		    }
        		    
        		}
    		    
                // Every other line gets code 10, except lines at 8 or 7, which keep their tracker
                // status. This also turns an earlier 13 or 14 back into 10.
                if(pre_existing_style_code != 8 && pre_existing_style_code != 7) {
                    sline.set_style_code(10);
                }
                
        		add_standby_line(sline,false,"updated_standby <0");
    		}
	    }
	}
	
	/**
	 * The order matters. calc_closest_line marks lines first, and the separation, height and
	 * percent steps store the fields that calc_tracker_exit_limit reads through
	 * get_envolope1_width. Each step runs once for the top side and once for the bottom side.
	 */
	public static void update_stats_variables() {
	    
	    calc_closest_line(true);
	    calc_closest_line(false);
	    
	    calc_close_line_exists_status(true);
	    calc_close_line_exists_status(false);
	    
	    calc_tracker_last_seperation_index(true);
	    calc_tracker_last_seperation_index(false);
	    
	    calc_tracker_max_height(true);
	    calc_tracker_max_height(false);

        calc_tracker_max_height_perc(true);
        calc_tracker_max_height_perc(false);

        calc_tracker_buy_limit(true);
        calc_tracker_buy_limit(false);
        
        calc_tracker_exit_limit(true);
        calc_tracker_exit_limit(false);
	}
	
    /**
     * These getters return the values cached by the last update_stats_variables call; -1 means no
     * tracker line was found.
     */
    public double get_tracker_max_height_perc(boolean top) {
        if(top) {
            return m_max_perc_height_top;
        } else {
            return m_max_perc_height_bottom;
        }
    }

    public int get_tracker_last_seperation_index(boolean top) {
        if(top) {
            return m_last_seperation_index_top;
        } else {
            return m_last_seperation_index_bottom;
        }
    }
    
    public double get_tracker_buy_limit(boolean top) {
        if(top)
            return m_buy_limit_top;
        else
            return m_buy_limit_bottom;
    }
    
    public double get_tracker_exit_limit(boolean top) {
        if(top) {
            return m_exit_limit_top;
        } else {
            return m_exit_limit_bottom;
        }
    }
	
	/**
	 * Takes the designated tracker and falls back to the furthest style-8 line. It stores and
	 * returns that line's max height, or -1 when there is neither.
	 */
	public static double calc_tracker_max_height(boolean top) {
	    
        double ret_val = -1;
	    
	    QLineData tracker_line = get_designated_tracker(top);
	    
        if(tracker_line == null) {
            tracker_line = get_furthest_tracker(top);
        }

	    if(tracker_line != null) {
	        ret_val = get_max_height(tracker_line);
	    } 
	    
	    if(top) {
	        m_max_height_top         = ret_val;
	    } else {
	        m_max_height_bottom      = ret_val;
	    }
	    
	    return ret_val;
	}

    /**
     * Setters that write the shared static flags directly, bypassing the calc_ methods.
     */
    public void set_top_close_line_exists(boolean m_top_close_line_exists) {
        QLinesContainer.m_top_close_line_exists = m_top_close_line_exists;
    }

    public void set_bottom_close_line_exists(boolean m_bottom_close_line_exists) {
        QLinesContainer.m_bottom_close_line_exists = m_bottom_close_line_exists;
    }
	
    public boolean top_close_line_exists() {
        return m_top_close_line_exists;
    }
    
    public boolean bottom_close_line_exists() {
        return m_bottom_close_line_exists;
    }

    public void set_tracker_max_height_perc_top(double m_max_perc_height_top) {
        QLinesContainer.m_max_perc_height_top = m_max_perc_height_top;
    }

    public void set_tracker_max_height_perc_bottom(double m_max_perc_height_bottom) {
        QLinesContainer.m_max_perc_height_bottom = m_max_perc_height_bottom;
    }
    
    /**
     * The flag becomes true when any line has style code 13. The scan is the same for both sides;
     * top only selects which flag receives the result.
     */
    public static void calc_close_line_exists_status(boolean top) {
        
        boolean close_line_exists = false;
        
        Iterator it = m_lines_vector.iterator();
        while(it.hasNext() && !close_line_exists) {
            QLineData line = (QLineData)it.next();
            
            if(line.get_style_code() == 13) {
                close_line_exists = true;
            }
        }
        
        if(top) {
            m_top_close_line_exists = close_line_exists;
        } else {
            m_bottom_close_line_exists = close_line_exists;
        }

    }
	
	/**
	 * Uses the same tracker choice as calc_tracker_max_height, then stores the height as a percent
	 * of the penetration bar's open.
	 */
	public static double calc_tracker_max_height_perc(boolean top) {

        double ret_val = -1;
        
        QLineData tracker_line = get_designated_tracker(top);
	    
        if(tracker_line == null) {
            tracker_line = get_furthest_tracker(top);
        }

        if(tracker_line != null) {
            ret_val = get_max_perc_height(tracker_line);
        } 
        
        if(top) {
            m_max_perc_height_top    = ret_val;
        } else {
            m_max_perc_height_bottom = ret_val;
        }
        
        return ret_val;
    }

    public void set_tracker_buy_limit_top(double m_buy_limit_top) {
        QLinesContainer.m_buy_limit_top = m_buy_limit_top;
    }

    public void set_tracker_buy_limit_bottom(double m_buy_limit_bottom) {
        QLinesContainer.m_buy_limit_bottom = m_buy_limit_bottom;
    }
    
    /**
     * The projected tracker price at the next bar (m_curr_index + 1), moved by
     * m_forced_entry_percentage × the penetration bar's open. For example, slope 0.1, intercept 20
     * and m_curr_index 100 give 30.1; with open 50 the move is 6.5, so the result is 36.6 for a
     * top-based line and 23.6 otherwise.
     */
    public static double calc_tracker_buy_limit(boolean top) {

        double ret_val = -1;
        
        QLineData tracker_line = get_designated_tracker(top);
        
        if(tracker_line == null) {
            tracker_line = get_furthest_tracker(top);
        }

        if(tracker_line != null) {
            double dollars_from_xline = 0;
            
            double xline_price = tracker_line.getSlope() * (m_curr_index + 1) + tracker_line.getIntercept();
            
            QBarData penetration_bar = null;
            ISCharts.getInstance();
            // The tracker must have a penetration index, because it is used as an array index
            // here.
            penetration_bar = QDataContainer.s_working_list[tracker_line.get_penetrate_index()];
            dollars_from_xline = m_forced_entry_percentage * penetration_bar.get_open();
            
            if(tracker_line.is_top_based()) {
                ret_val = xline_price + dollars_from_xline;
            } else {
                ret_val = xline_price - dollars_from_xline;
            }
        } 
        
        if(top) {
            m_buy_limit_top = ret_val;
        } else {
            m_buy_limit_bottom = ret_val;
        }
        
        return ret_val;
    }

    public void set_tracker_exit_limit_top(double m_exit_limit_top) {
        QLinesContainer.m_exit_limit_top = m_exit_limit_top;
    }

    public void set_tracker_exit_limit_bottom(double m_exit_limit_bottom) {
        QLinesContainer.m_exit_limit_bottom = m_exit_limit_bottom;
    }
	
	/**
	 * The projected tracker price at the next bar, moved outward by the envelope 1 width. That
	 * width reads the separation and height fields, so those must already hold this update's
	 * values.
	 */
	public static double calc_tracker_exit_limit(boolean top) {
	    
	    double ret_val = -1;
	    
	    QLineData tracker_line = get_designated_tracker(top);
        
        if(tracker_line == null) {
            tracker_line = get_furthest_tracker(top);
        }

	     if(tracker_line != null) {
	         
	         double xline_price = tracker_line.getSlope() * (m_curr_index + 1) + tracker_line.getIntercept();
	         
	         if(tracker_line.is_top_based()) {
        	     ret_val = xline_price + get_envolope1_width(tracker_line);
	         } else {
	             ret_val = xline_price - get_envolope1_width(tracker_line);
	         }
	     } 
	     
         if(top) {
             m_exit_limit_top         = ret_val;
         } else {
             m_exit_limit_bottom      = ret_val;
         }
	     
         return ret_val;
	}

    public void set_tracker_last_seperation_index_top(int m_last_seperation_index_top) {
        QLinesContainer.m_last_seperation_index_top = m_last_seperation_index_top;
    }

    public void set_tracker_last_seperation_index_bottom(int m_last_seperation_index_bottom) {
        QLinesContainer.m_last_seperation_index_bottom = m_last_seperation_index_bottom;
    }
	
	/**
	 * Uses the same tracker choice as the other calc_tracker_ methods and stores the start of its
	 * latest separated run, or -1.
	 */
	public static int calc_tracker_last_seperation_index(boolean top) {

	      int ret_val = -1;
	      
	      QLineData tracker_line = get_designated_tracker(top);
          
          if(tracker_line == null) {
              tracker_line = get_furthest_tracker(top);
          }

	      if(tracker_line != null) {
	          ret_val = get_last_seperation_index(tracker_line);
	      } 

          if(top) {
              m_last_seperation_index_top = ret_val;
          } else {
              m_last_seperation_index_bottom = ret_val;
          }
          
	      return ret_val;
	}
	
	
	/**
	 * Walks from the penetration bar to m_curr_index and records the first bar of each run of
	 * separated bars; a bar that is not separated ends the run. The result is the start of the
	 * latest run, even if that run has already ended. For example, runs at 105–107 and 110–112
	 * give 110. It is -1 with no penetration or no separated bar.
	 */
	public static int get_last_seperation_index(QLineData tracker_line) {
	    
	    int ret_val = -1;
	    
	    int penetration_index = tracker_line.get_penetrate_index();
	    
	    if(penetration_index != -1) {

	        int last_seperation_index = -1;

	        for(int i = penetration_index; i <= m_curr_index; i++) {
	            
	            if(last_seperation_index == -1 && is_seperated_from_tracker(tracker_line,i)) {
	                last_seperation_index = i;
	                ret_val = i;
	            } else if(last_seperation_index != -1 && !is_seperated_from_tracker(tracker_line,i)) {
	                last_seperation_index = -1;
	            }
	        }

	    }
	    
	    return ret_val;
	}
	
	/**
	 * max height × 100 / open of the penetration bar. For example, height 5 and open 50 give 10.
	 * It is -1 when the line has no penetration index.
	 */
	public static double get_max_perc_height(QLineData tracker_line) {

	    double ret_val = -1;
	    
	    int penetration_index = tracker_line.get_penetrate_index();
        
        if(penetration_index != -1) {
            
            double max_height = get_max_height(tracker_line);
            QBarData penetration_bar = null;
            ISCharts.getInstance();
            penetration_bar = QDataContainer.s_working_list[penetration_index];
            ret_val = (max_height * 100)/penetration_bar.get_open();
        }
        
        return ret_val;
	}
	
	/**
	 * Largest per-bar height from the penetration bar to m_curr_index. The running maximum starts
	 * at 0, so the result is never negative once the line is penetrated. Despite its name,
	 * highest_perc holds a price distance.
	 */
	public static double get_max_height(QLineData tracker_line) {
	    
	    double ret_val = -1;

        int penetration_index = tracker_line.get_penetrate_index();
        
        if(penetration_index != -1) {
            double highest_perc = 0;
            
            for(int i = penetration_index; i <= m_curr_index; i++) {
                double height = get_max_tracker_height(tracker_line, i);
                if(highest_perc < height) {
                    highest_perc = height;
                }
            }
            
            ret_val = highest_perc;
        }
        
        return ret_val;
	}
	
	/**
	 * Distance the bar reaches past the line on its outer side. It is negative when the bar stays
	 * on the inner side.
	 */
	private static double get_max_tracker_height(QLineData tracker_line, int index) {
	    
	     double height = 0;
	     
         QBarData bar = QDataContainer.s_working_list[index];
         
         double line_price = tracker_line.getSlope() * index + tracker_line.getIntercept();
         
         if(tracker_line.is_top_based()) {
             height = bar.get_high() - line_price;
         } else {
             height = line_price - bar.get_low();
         }

         return height;
	}
	
	/**
	 * Among unpenetrated lines, finds the one closest to today's bar and marks it with code 14.
	 * For top the distance is the line price minus today's high; otherwise it is today's low minus
	 * the line price. The smallest value wins, including negative ones, and distances of 100000 or
	 * more are never chosen. Earlier 14 marks are not cleared here.
	 */
	public static void calc_closest_line(boolean top) {
	    
	    double closest_distance = 100000;
	    QLineData closest_line = null;
	    
	    for(Iterator it = m_lines_vector.iterator(); it.hasNext(); ) {
	        
	        QLineData line = (QLineData)it.next();
	        
	        if(line.get_penetrate_index() == -1) {
	            double line_price = line.getSlope() * m_curr_index + line.getIntercept();
	            double distance = -1;
	            if(top) {
	                distance = line_price - m_today_bar.get_high();
	            } else {
	                distance = -(line_price - m_today_bar.get_low());
	            }
	            
	            if(distance < closest_distance) {
	                closest_distance = distance;
	                closest_line = line;
	            }
	        }
	    }
	    
	    if(closest_line != null) {
            closest_line.set_style_code(14);
	    }
	}
	
    /**
     * Returns the first line in list order with code 14, whatever the top argument.
     */
    public QLineData get_closest_line(boolean top) {
        
        QLineData ret_val = null;

        
        Iterator it = m_lines_vector.iterator();
        while(it.hasNext() && ret_val == null) {
            QLineData line = (QLineData)it.next();
            
            if(line.get_style_code() == 14) {
                ret_val = line;
            }
        }

        return ret_val;
    }
	
	/**
	 * The first line with code 7 in list order is the designated tracker. If there is none and
	 * exactly one code 8 line was seen, that line is promoted to 7, which changes it in place. The
	 * scan stops once a second code 8 line is met, so a code 7 line further down the list is not
	 * reached and null is returned.
	 */
	public static QLineData get_designated_tracker(boolean top) {

	    QLineData line_obj = null;
	    QLineData yellow_line_tracker = null;
	    
        int yellow_count = 0;
	    
        Iterator it = m_lines_vector.iterator();

        while(it.hasNext() && line_obj == null && yellow_count <= 1) {
            
            QLineData line = (QLineData)it.next();
            
            if(line.get_style_code() == 7) {
                line_obj = line;
            } else if (line.get_style_code() == 8) {
                yellow_line_tracker = line;
                yellow_count++;
            }
        }
        
        //no designated tracker found, promote the single candidate
        if(line_obj == null && yellow_count == 1) {
            line_obj = yellow_line_tracker;
            line_obj.set_style_code(7);
        }
        
	    
	    return line_obj;
	}
	
	/**
	 * Picks the code 8 line whose price at m_curr_index is farthest from today's close. The
	 * comparison is strict against a start of 0, so a line exactly at the close is never picked.
	 */
	public static QLineData get_furthest_tracker(boolean top) {

	    QLineData line_obj = null;
	    
	    double max_distance = 0;
	    
        Iterator it = m_lines_vector.iterator();

        while(it.hasNext()) {
            
            QLineData line = (QLineData)it.next();
            
            if(line.get_style_code() == 8) {
                double line_price = line.getSlope() * m_curr_index + line.getIntercept();
                double distance = Math.abs(line_price - m_today_bar.get_close());
                
                if(distance > max_distance) {
                    max_distance = distance;
                    line_obj = line;
                }
            }
        }
        
        
	    return line_obj;
	}
	
	/**
	 * envolope5 is 0, so this tests whether a top-based line is touched by the bar's low or a
	 * bottom-based line by the bar's high.
	 */
	private static boolean recovery_condition_met(QLineData line,int bar_index) {
	    
	     boolean okay = false;

         QBarData bar = QDataContainer.s_working_list[bar_index];
         double price = line.getSlope() * bar_index + line.getIntercept();
         
         double envolope5 = 0;
         
         if(line.is_top_based()) {
             if(bar.get_low() <= (price + envolope5))
                 okay = true;
         } else {
             if(bar.get_high() >= (price - envolope5))
                 okay = true;    
         }
	     
	     return okay;
	}
	
    /**
     * The stats are taken from the line's own side (is_top_based), as stored by the current
     * update. The width is 0 without a separation index. Otherwise it is max height × 0.33 once
     * timed out and × 0.23 before; for example, max height 4 gives 1.32 or 0.92. It stays 0 when
     * the max height is not positive.
     */
    private static double get_envolope1_width(QLineData line) {
        
        double ret_val = 0;
        
        int last_seperation_time = -1;
        double max_height = -1;
        double perc_height = -1;
        
        if(line.is_top_based()) {
            last_seperation_time = m_last_seperation_index_top;
            max_height = m_max_height_top;
            perc_height = m_max_perc_height_top;
        } else {
            last_seperation_time = m_last_seperation_index_bottom;
            max_height = m_max_height_bottom;
            perc_height = m_max_perc_height_bottom;
        }
        
        boolean high_percentage_met = perc_height >= m_potential_timeout_perc ? true : false;
        
        int time_gone_by = 0;
        // The elapsed time counts only while the bar at m_curr_index is separated; otherwise only
        // the percent test can cause a time-out.
        if(is_seperated_from_tracker(line,m_curr_index)) {
            time_gone_by = m_curr_index - last_seperation_time;
        }
        
        boolean timed_out = (time_gone_by >= m_potential_timeout_duration || high_percentage_met) ? true : false;
        
        if(last_seperation_time == -1) {
            ret_val = 0;
        } else {
            if(timed_out) {
                
                if(max_height > 0) {
                 
                    QBarData penetration_bar = null;
                    penetration_bar = QDataContainer.s_working_list[line.get_penetrate_index()];
                    
                    ret_val = max_height * m_envolope2_ratio;
                    
                } 
                
            } else {
            
                if(max_height > 0) {
                
                    ret_val = max_height * m_envolope1_ratio;
                } 
            }
        }

        return ret_val;
    }
    
    /**
     * True when the bar's high or low lies strictly inside price ± envelope 8, or when the bar
     * reaches past the envelope on the line's outer side. For example, price 50, envelope 1 and
     * high 50.5 give true.
     */
    private static boolean touching_noise_envolope(QLineData line,int index) {
        
        boolean okay = false;

        QBarData bar = QDataContainer.s_working_list[index];
        double price = line.getSlope() * index + line.getIntercept();
        
        double envolope8 = get_envolope8_width(bar, line);
        
        double long_trend_limit  = price + envolope8;
        double short_trend_limit = price - envolope8;
        
        okay = (bar.get_high() > short_trend_limit && bar.get_high() < long_trend_limit) ||
                (bar.get_low() > short_trend_limit && bar.get_low() < long_trend_limit);
        
        boolean top_based = line.is_top_based();
        
        if(top_based && bar.get_high() > (price + envolope8)) {
            okay = true;
        } else if(!top_based && bar.get_low() < (price - envolope8)) {
            okay = true;
        }
        
        return okay;
    }    
    

    /**
     * True when the bar breaks the envelope on the line's outer side. When it breaks both sides,
     * the outer side must also hold the close and the larger of the two distances. For example, a
     * top-based line at 50 with high 53, low 48 and close 51 gives 3 > 2 and 51 > 50, so the
     * result is true.
     */
    private static boolean is_negative_insign(QLineData line,int index) {
        
        boolean okay = false;
        
        okay = is_negative_outbound(line, index);
            
        //outbound on both sides: decide by close and the larger distance
        if(okay && is_positive_outbound(line, index)) {
            QBarData bar = QDataContainer.s_working_list[index];
            double price = line.getSlope() * index + line.getIntercept();
            
            double upper_distance = bar.get_high() - price;
            double lower_distance = price - bar.get_low();
            
            if(line.is_top_based()) {
                okay = bar.get_close() > price && upper_distance > lower_distance;
            } else {
                okay = bar.get_close() < price && lower_distance > upper_distance;
            }               
        }
        
        
        return okay;
    }
    
    /**
     * Mirror of is_negative_insign for the inner side. When the bar breaks both sides, the close
     * and the larger distance must lie on the inner side.
     */
    private boolean is_positive_insign(QLineData line,int index) {
        
        boolean okay = false;
        
        okay = is_positive_outbound(line, index);
            
        if(okay && is_negative_outbound(line, index)) {
            QBarData bar = QDataContainer.s_working_list[index];
            double price = line.getSlope() * index + line.getIntercept();
            
            double upper_distance = bar.get_high() - price;
            double lower_distance = price - bar.get_low();
            
            if(line.is_top_based()) {
                okay = bar.get_close() < price && lower_distance > upper_distance;
            } else {
                okay = bar.get_close() > price && upper_distance > lower_distance;
            }                
        }
        
        return okay;
    }
    
    /**
     * Outer-side break: above price + envelope 8 for a top-based line, below price − envelope 8
     * otherwise.
     */
    private static boolean is_negative_outbound(QLineData line,int index) {
        
        boolean okay = false;

        QBarData bar = QDataContainer.s_working_list[index];
        double price = line.getSlope() * index + line.getIntercept();
        
        double envolope8 = get_envolope8_width(bar, line);
        
        boolean top_based = line.is_top_based();
        
        if(top_based && bar.get_high() > (price + envolope8)) {
            okay = true;
        } else if(!top_based && bar.get_low() < (price - envolope8)) {
            okay = true;
        }
        
        return okay;
    }
    
    /**
     * Inner-side break: below price − envelope 8 for a top-based line, above price + envelope 8
     * otherwise.
     */
    private static boolean is_positive_outbound(QLineData line,int index) {
        
        boolean okay = false;

        QBarData bar = QDataContainer.s_working_list[index];
        double price = line.getSlope() * index + line.getIntercept();
        
        double envolope8 = get_envolope8_width(bar, line);
        
        boolean top_based = line.is_top_based();

        if(top_based && bar.get_low() < (price - envolope8)) {
            okay = true;
        } else if(!top_based && bar.get_high() > (price + envolope8)) {
            okay = true;
        }
        
        return okay;
    }
    
    /**
     * A line qualifies when its length exceeds 80, it does not rise if top-based or fall if
     * bottom-based, and the absolute value of getPercSlope is at most 0.6.
     */
    private static boolean qualify_for_tracking(QLineData line,int index) {
        
        boolean okay = true;

        QBarData bar = QDataContainer.s_working_list[index];

        if(okay)
            okay = line.getLength() > 80;
        
        if(okay) {
            
            if(line.is_top_based() &&
               line.getSlope() > 0) {
                okay = false;
            }
            
            if(!line.is_top_based() &&
                line.getSlope() < 0) {
                okay = false;
            }
            
            if(okay) {
                okay = Math.abs(line.getPercSlope()) <= 0.6 && Math.abs(line.getPercSlope()) >= 0;
            }
        }

        return okay;
    }
    
    
    /**
     * Separated means clear of the line on its inner side by more than envelope 9. For example, a
     * top-based line at 50 on a bar with open 100 and amplitude 30 gives width 1.5, so a low of
     * 51.6 counts.
     */
    private static boolean is_seperated_from_tracker(QLineData tracker_line, int index) {
        
        boolean seperated = false;

        QBarData bar = QDataContainer.s_working_list[index];
        
        double envolope9 = get_envolope9_width(bar, tracker_line);
        
        double tracker_price = tracker_line.getSlope() * index + tracker_line.getIntercept();
 
        boolean top_based = tracker_line.is_top_based();
        
        if(top_based && bar.get_low() > (tracker_price + envolope9)) {
            seperated = true;
        } else if(!top_based && bar.get_high() < (tracker_price - envolope9)) {
            seperated = true;
        }
        
        return seperated;
    }
    
    
    /**
     * Writes the static filter fields, so the values apply to every caller.
     */
    public void set_filter_criteria(boolean breakout,
    								int min_breakout_days,
    								int max_breakout_days,
    								double breakout_perc_diff,
    								boolean trendline_touch,
    								int xline_direction) {

    	m_filter_breakout     = breakout;
    	m_breakout_min_days   = min_breakout_days;
    	m_breakout_max_days   = max_breakout_days;
    	m_breakout_perc       = breakout_perc_diff;
    	
    	m_filter_line_touch   = trendline_touch;
    	m_filter_direction    = xline_direction;
    	
    }
    

    /**
     * For example, open 100 with amplitude 5 gives max(2, 0.5) = 2 and min(30, 2) = 2, so the
     * floor of 2% of the open applies.
     */
    private static double get_envolope8_width(QBarData bar, QLineData line) {

        double ret_val = 0;
        
        double min_envolope8 = bar.get_open() * m_min_envolope8_ratio;

        double max_envolope8 = bar.get_open() * m_max_envolope8_ratio;
        double mod_envolope8 = Math.max(min_envolope8, line.m_average_amplitude * m_envolope8_factor);
        
        ret_val = Math.min(max_envolope8, mod_envolope8);
        
        
        return ret_val;
    }
    
    /**
     * For example, open 100 with amplitude 200 gives max(1, 10) = 10 and min(5, 10) = 5, so the
     * cap of 5% of the open applies.
     */
    private static double get_envolope9_width(QBarData bar, QLineData line) {

        double ret_val = 0;
        
        double min_envolope = bar.get_open() * m_min_envolope9_ratio;

        double max_envolope = bar.get_open() * m_max_envolope9_ratio;
        double mod_envolope = Math.max(min_envolope, line.m_average_amplitude * m_envolope9_factor);
        
        ret_val = Math.min(max_envolope, mod_envolope);
        
        return ret_val;
    }
	
    public QBarData get_today_bar() {
        return m_today_bar;
    }

    /**
     * Writes the shared static, so it also changes the bar that the closest-line and
     * furthest-tracker checks compare against.
     */
    public void set_today_bar(QBarData m_today_bar) {
        QLinesContainer.m_today_bar = m_today_bar;
    }
    
    public int get_curr_index() {
    	return m_curr_index;
    }
    
    /**
     * Sets the per-instance update flag read by get_update_status.
     */
    public void set_update(boolean status) {
    	m_updated = status;
    }
    
    //This is used as a tool to have calling clients recognize that lines data has been either updated or not
    public boolean get_update_status() {
    	return m_updated;
    }
	
}
