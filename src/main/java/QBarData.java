/**
 * Holds one price bar: start and end times, open, close, low, high and volume. Other bars or
 * single prices are folded into it with merge, it is copied field by field with copy, and it is
 * written out as text with the date from QDateParser.
 */
class QBarData 
{
	protected long m_time_val = 0;
	protected long m_time_val2 = 0;
	protected double m_open = 0;
	protected double m_close = 0;
	protected double m_high = 0;
	/**
	 * Starting low at 1000000 and high at 0 lets the first price passed to merge(double) replace
	 * both.
	 */
	protected double m_low = 1000000;
	public double m_volume = 0;
	
	QBarData(long time_val, long time_val2, double open, double close, double low, double high, double volume)
	{
		m_time_val = time_val;
		m_time_val2 = time_val2;
		m_open = open;
		m_close = close;
		m_low = low;
		m_high = high;
		m_volume = volume;
	}

	QBarData()
	{
		reset();
	}
	
	/**
	 * Open and close must both lie between low and high. A bar still at its default values fails,
	 * because its low of 1000000 is above its high of 0.
	 */
	public boolean validate_self()
	{
		if ( m_low <= m_high && m_high >= m_open && m_high >= m_close && 
				m_low <= m_close && m_low <= m_open ) 
		{
			return true;
		}
		return false;
	}

	public long get_time_val ()
    {
		return m_time_val;
	}
	
	public long get_time_val2 ()
    {
        return m_time_val2;
    }
	
	public double get_open () 
    {
		return m_open;
	}
	
	public double get_close ()
    {
		return m_close;
	}
	
	public double get_high ()
    {
		return m_high;
	}
	
	public double get_low()
	{
		return m_low;
	}
	
	public double get_midpoint()
	{
		return ( m_low + m_high ) / 2;
	}

	public double get_volume()
	{
		return m_volume;
	}

	private void reset()
	{
        m_time_val = 0L;
        m_open = 0;
        m_close = 0;
        m_low = 1000000.0;
        m_high = 0;
	    m_volume = 0;
	}
	
	// merge this data with new data into one. Dates need not be
	// continuous
	public void merge(QBarData data)
	{
		// A close of zero marks an empty bar, so the incoming bar is copied whole. Otherwise low
		// and high widen, the time span stretches to cover both bars, volumes add, the incoming
		// close wins and the open stays. Example: low 10, high 12 merged with low 9, high 11,
		// close 10.5 gives low 9, high 12, close 10.5.
		if ( m_close == 0 ) {
			copy(data);
		} else {
			if ( m_low > data.get_low() ) m_low = data.get_low();
			if ( m_high < data.get_high() ) m_high = data.get_high();
			m_time_val = Math.min(m_time_val, data.get_time_val());
			m_time_val2 = Math.max(m_time_val2, data.get_time_val2());
			m_volume += data.get_volume();
			m_close = data.m_close;
		}
	}

	/**
	 * Widens low and high to include the single price and makes it the close; open, volume and
	 * times are unchanged.
	 */
	public void merge(double data)
	{
		if ( m_low > data ) m_low = data;
		if ( m_high < data ) m_high = data;
		m_close = data;
	}

	public void copy(QBarData data)
    {
        m_time_val = data.get_time_val();
        m_time_val2 = data.get_time_val2();
        m_open = data.get_open();
        m_close = data.get_close();
        m_low = data.get_low();
        m_high = data.get_high();
        m_volume = data.get_volume();
	}

	public String toString()
    {
		String return_val = QDateParser.date_to_string(m_time_val, "-");
		return_val += ", " + m_open + ", " + m_close + ", " + m_low + ", " + m_high + ", " + m_volume;
		return return_val;
	}

	public void print()
    {
        System.out.println("QBar (" + m_time_val + ", " + m_open + ", " + m_close + ", " + m_low + ", " + m_high + ", " + m_volume + ")");
    }

	public void set_all(double val)
	{
		m_close = m_open = m_high = m_low = val;
	}

	public String get_format_string()
	{
		String return_val = QDateParser.date_to_string(m_time_val, "-");
		return_val += "||" + m_open + "||" + m_close + "||" + m_low + 
			"||" + m_high + "||" + m_volume;
		return return_val;
	}
}
// QBarData
