// class PATTERN_TOP2 looks for a top (or a bottom when reversed) within the last
// m_duration bars, accepted only when the ratio between its two sides' swings
// does not exceed m_trigger_ratio.
class PATTERN_TOP2
{
	double m_trigger_ratio = 3;
	boolean m_reverse = false;
	int m_duration = -1; // total days included in count for determining pattern
	int m_top_index=-1, m_prev_top_index=-1; // found top index of array
	//==============================================================
	PATTERN_TOP2 (int duration, double trigger_ratio, boolean reverse)
    {
		m_trigger_ratio = trigger_ratio;
		m_reverse = reverse;
		m_duration = duration;
		m_top_index = m_prev_top_index = -1;
    }

	public void set_reverse(boolean reverse)
    {
		m_reverse = reverse;
    }
 
	public void reset()
    {
		m_prev_top_index = m_top_index = -1;
    }

	public int get_top_index()
    {
		return m_top_index;
    }

	// scanRight() would return true if top point is changed. Even 
	// if it is set to -1.
	public boolean scanRight(int i)
    {
		boolean changed = false;
		// Only bars with an index above m_duration are scanned. For earlier bars the index is left
		// as is, and only the change test below runs.
		if ( i > m_duration ) {
			// Scan for existence of top
			int max_index, min_index;
			// This is the first bar of the m_duration-bar window ending at i. With i 30 and
			// m_duration 10, the window is bars 21 to 30.
			int avail_start = i - m_duration + 1;
			boolean topChanged = false;
			// The previous index may still be inside the window and more extreme than bar i,
			// meaning a lower low when reversed or a higher high otherwise. Then it is kept and
			// the rescan below is skipped.
			if ( m_reverse == true ) {
				// check if previous top is still good
				if ( ( m_top_index != -1 ) && ( m_top_index < i ) && 
						( m_top_index >= avail_start ) ) {
					if ( QDataContainer.s_working_list[m_top_index].get_low() 
							< QDataContainer.s_working_list[i].get_low() ) {
						topChanged = true;
					}
				}
			} else {
				if ( ( m_top_index != -1 ) && ( m_top_index < i ) &&
						( m_top_index >= avail_start ) ) {
					if ( QDataContainer.s_working_list[m_top_index].get_high() 
							> QDataContainer.s_working_list[i].get_high() ) {
						topChanged = true;
					}
				}
			}
			
			if ( topChanged == false ) {
				// check if a peak is found. If it is, then update top index with 
				// new index and expect it to return true
				if ( m_reverse == true ) {
					min_index = QDataContainer.get_min_working_index(avail_start, i);
					// An extreme on either edge of the window has no bars on one side, so no
					// pattern is reported.
					if ( ( min_index == avail_start ) || (min_index == i) ) {
						m_top_index = -1;
					} else {
						int left_max_i = QDataContainer.get_max_working_index(avail_start, min_index);
						int right_max_i = QDataContainer.get_max_working_index(min_index, i);
						double left_max = 0, right_max = 0, min_low = 0;
						double max = 0, min = 0;
						
						left_max = QDataContainer.s_working_list[left_max_i].get_high();
						right_max = QDataContainer.s_working_list[right_max_i].get_high();
						min_low = QDataContainer.s_working_list[min_index].get_low();
						
						if ( left_max > right_max ) { 
							max = left_max; 
							min = right_max;
						} else {
							max = right_max; 
							min = left_max;
						}
						// This divides the larger rise from the low by the smaller one. With low
						// 10 and highs 16 and 12, the ratio is 6 / 2 = 3. If a side's high equals
						// the low, the division gives infinity or NaN, and both fail the test.
						if ( ( ( max - min_low ) / ( min - min_low) ) <= m_trigger_ratio) {
							m_top_index = min_index;
						} else {
							m_top_index = -1;
						}
					}
				} else {
					max_index = QDataContainer.get_max_working_index(avail_start, i);
					if ( ( max_index == avail_start ) || (max_index == i) ) {
						m_top_index = -1;
					} else {
						int left_min_i = QDataContainer.get_min_working_index(avail_start, max_index);
						int right_min_i = QDataContainer.get_min_working_index(max_index, i);
						double left_min = 0, right_min = 0, max_high = 0;
						double max = 0, min = 0;
						
						left_min = QDataContainer.s_working_list[left_min_i].get_low();
						right_min = QDataContainer.s_working_list[right_min_i].get_low();
						max_high = QDataContainer.s_working_list[max_index].get_high();
						
						// min is the lower low, and max is the smaller swing, measured from the
						// high down to the higher low. With high 20 and lows 10 and 14, the test
						// is 10 / 6, about 1.67.
						if ( left_min < right_min ) { 
							min = left_min; 
							max = max_high - right_min;
						} else {
							min = right_min; 
							max = max_high - left_min;
						}
						// ratio of the larger swing to the smaller swing
						if ( ( ( max_high - min ) / max ) <= m_trigger_ratio) {
							m_top_index = max_index;
						} else {
							m_top_index = -1;
						}
					}
				}
			}
		}

		// A change is reported against the last call, including a move to or from -1.
		if ( m_top_index != m_prev_top_index ) {
			changed = true;
		}
		m_prev_top_index = m_top_index;
		
		return changed;
    }
}
