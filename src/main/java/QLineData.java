/*
 * Describes a straight line over bar indices, where price = index * slope + intercept. It carries
 * the indices of its points, a drawing style code and flag bits. Points keep insertion order, and
 * the first and last entries bound the span used by getLength and getAverageVolume. Those two,
 * like getPercSlope, read bars from the shared QDataContainer.s_working_list. offset_index shifts
 * the indices while keeping the line's prices at them unchanged.
 */
import java.util.Iterator;
import java.util.Vector;

class QLineData
{
	public static final int STYLE_LINE_PLAIN_BLACK = 0;
	public static final int STYLE_LINE_PLAIN_WHITE = 1;
	public static final int STYLE_LINE_DASH_WHITE  = 2;
	public static final int STYLE_LINE_DOT_WHITE   = 3;
	public static final int STYLE_LINE_THICK_BLACK = 4;
	public static final int STYLE_LINE_PLAIN_BLUE   = 5;
	public static final int STYLE_LINE_PLAIN_RED   = 6;
	public static final int STYLE_LINE_PLAIN_GREEN = 7;
	public static final int STYLE_LINE_PLAIN_YELLOW = 8;
	public static final int STYLE_LINE_PLAIN_PURPLE = 9;
	public static final int STYLE_LINE_PLAIN_GRAY  = 10;
	public static final int STYLE_LINE_PLAIN_ORANGE  = 11;
	public static final int STYLE_LINE_PLAIN_CYAN  = 12;
	public static final int STYLE_LINE_PLAIN_ORANGE2 = 13;
	public static final int STYLE_LINE_PLAIN_ORANGE3 = 14;
	public static final int STYLE_LINE_THICK_BLUE   = 15;

	public static final int STYLE_FIBONACCI   = 101;
		

	// flag bits for m_flags
	public static final int TOP_BASED = 0x1;
	public static final int INTRADAY_LINE = 0x2;
	public static final int SELECTED = 0x4;

	//Vector of integers storing ALL index points
	public Vector m_point_vec;
    public double m_slope = 0;
	public double m_intercept = 0;
	public int m_style_code = 0;
	public double m_average_amplitude;
	public int m_flags = 0;
	public int m_penetrate_index = -1; // first point after penetrating through the line
	public double m_tail_length = 0;
	public double m_head_length = 0;
	public double m_tail_amp = 0;
	public double m_head_amp = 0;


	// class functions to control m_flags
	public void set_flag(int new_flag)
	{
		m_flags |= new_flag;
	}

	public void clear_flag(int flag)
	{
		m_flags &= ~flag;
	}

	public boolean test_flag(int flag)
	{
		// Every bit of the mask must be set: with TOP_BASED | SELECTED (5), a line carrying only
		// TOP_BASED gives false.
		if ( (m_flags & flag) == flag ) return true;
		return false;
	}

    QLineData()
	{
	}

    QLineData(double slope, double intercept, double amplitude, int style_code, int flags)
    {
		m_average_amplitude = amplitude;
		m_slope = slope;
		m_intercept = intercept;
		m_style_code = style_code;
		m_flags = flags;
		m_point_vec = new Vector();
	}

	QLineData(double slope, double intercept, double amplitude, int style_code, boolean top_based)
	{
		this(slope, intercept, amplitude, style_code, top_based?TOP_BASED:0);
	}

	/**
	 * Overloads rather than overrides Object.equals, so collections do not use it. Slope and
	 * intercept must match exactly.
	 */
	public boolean equals(QLineData line)
	{
		if ( m_slope == line.getSlope() && m_intercept == line.getIntercept() ) {
			return true;
		}
		return false;
	}

	public void addPoint ( int point )
	{
		Integer index = new Integer(point);
        m_point_vec.add(index);
    }

	public boolean hitTest(int index, float price, float precision_threshold)
    {
		boolean return_val = false;
		// The line is evaluated in float, and the distance must be strictly below the threshold.
		// Slope 0.5, intercept 10 and index 4 give 12, so price 12.3 with threshold 0.5 hits.
		float line_eq_price = (float)(index*m_slope + m_intercept);
		if ( Math.abs(price-line_eq_price) < precision_threshold ) {
			return_val = true;
		}
		return return_val;
    }

	public double getSlope()
    {
		return m_slope;
	}
	
	public double getIntercept()
    {
		return m_intercept;
	}

	public double getAverageAmplitude()
    {
		return m_average_amplitude;
	}

	public int get_style_code()
    {
		return m_style_code;
	}
		
	public void set_style_code ( int style_code )
    {
		m_style_code = style_code;
	}
		
	public int get_last_index()
    {
		// most recent trade date is a point
		int index = -1;
		// Returns the last point added, or -1 when there are none.
		if ( m_point_vec == null || m_point_vec.size() <= 0 ) index = -1;
		else {
			Integer last = (Integer)m_point_vec.get(m_point_vec.size()-1);
			index = last.intValue();
		}
		return index;
	}
	
	public int getSize()
    {
		return m_point_vec.size(); 
    }

	// index is not date, index is number of days from current trade date
    // first index is earliest and hence the largest index in the array
    public int get_first_index ()
    {
		int index = -1;
		if ( m_point_vec == null || m_point_vec.size() <= 0 ) index = -1;
	    else {
		    Integer last = (Integer)m_point_vec.get(0);
		    index = last.intValue();
	    }
	    return index;   
    }

	public int get_penetrate_index() { return m_penetrate_index; }
    public void set_penetrate_index(int penetrate_index) { m_penetrate_index = penetrate_index; }

	public int getLength() 
    { 
	    // Counts indices inclusively: first 20 and last 5 give 16; with no points both are -1 and
	    // the result is 1.
	    return get_first_index() - get_last_index() + 1;
	}
		
	// slope as a percentage of the close price at the last index
	public double getPercSlope()
    { 
		double return_val = 0;
		int last_index = get_last_index();
		// Slope 0.5 against a close of 25 gives 2. An index outside s_working_list, including -1
		// with no points, prints a warning and returns 0.
		if ( last_index >= 0 && last_index < QDataContainer.s_working_list.length ) {
			QBarData last_bar = QDataContainer.s_working_list[last_index];
			return_val = getSlope()*100/last_bar.get_close();
		} else {
			System.out.println("Error warning!!!!! last index out of range: " + last_index + "Symbol: " + QDataContainer.s_symbol);
		}
		return return_val;
	}
		
	public double getAverageVolume()
    {
		// Both end indices must lie within s_working_list; the volume sum over that inclusive
		// range is divided by getLength.
		double total_volume = 0;
		// get most recent date for this slope
        for (int i = get_last_index(); i <= get_first_index(); i++) {
            total_volume += QDataContainer.s_working_list[i].get_volume();
        }
        return total_volume/getLength();
	}

	public String toString()
    {
		String return_string = "QLineData " + String.valueOf(m_slope);
		return_string = return_string + "," + String.valueOf(m_intercept);
		return_string = return_string + "," + String.valueOf(m_average_amplitude);
		return_string = return_string + ", flags: " + m_flags;
		return return_string;
	}

	public boolean is_top_based()
	{
		return test_flag(TOP_BASED);
    }

	public String get_format_string()
	{
		// Format is ll||slope||intercept||amplitude||flags||style||penetrate index, followed by
		// one field per point in insertion order.
		String return_string = "ll||" + String.valueOf(m_slope);
		return_string = return_string + "||" + String.valueOf(m_intercept);
		return_string = return_string + "||" + String.valueOf(m_average_amplitude);
		return_string = return_string + "||" + m_flags;
		return_string = return_string + "||" + String.valueOf(m_style_code);
		return_string = return_string + "||" + String.valueOf(m_penetrate_index);
		if ( m_point_vec != null && m_point_vec.size() > 0 ) {
			Iterator index = m_point_vec.iterator(); 
			while ( index.hasNext() ) {
				Integer i = (Integer)index.next(); 
				return_string = return_string + "||" + String.valueOf(i.intValue());
			}
		}
		return return_string;
	}

	public void offset_index(int offset)
	{
		if ( m_point_vec != null && m_point_vec.size() > 0 ) {
			// addPoint appends to m_point_vec, so the old points are iterated from a clone taken
			// before clearing, which keeps their order.
			Vector new_point_vec = (Vector)m_point_vec.clone();
			m_point_vec.clear();
			Iterator index = new_point_vec.iterator(); 
			while ( index.hasNext() ) {
				Integer i = (Integer)index.next(); 
				addPoint(i.intValue() + offset);
			}
		}
		// Keeps the line's price at each shifted index. Slope 2, intercept 10 and offset 3 move
		// point 5 to 8 and the intercept to 4, and 8*2+4 equals 5*2+10. The intercept moves even
		// with no points.
		m_intercept -= m_slope*offset;
	}


}
// QLineData
