/*
 * Fits a least-squares line to bars taken from QDataContainer.s_working_list, addressed by bar
 * index, with the index itself as x. A caller first gets the slope, passes it to get_intercept
 * with the same index list and type, then passes both to get_chi to measure how closely the chosen
 * price per bar follows the line. The type constants pick that price: the low, the high, or the
 * average of high, low and close.
 */
import java.util.Iterator;
import java.util.Vector;

class UTIL_BEST_FIT_SLOPE
{
	final static public int TYPE_BOTTOM  = 0;
	final static public int TYPE_TOP  = 1;
	final static public int TYPE_MIDPOINT  = 2;
	final static public int TYPE_TRI_POINT  = 3;

	static public double get_slope(int start_pos, int end_pos)
    {
		double slope = 0;
		// Fewer than two bars cannot give a slope, so 0 is returned.
		if (end_pos - start_pos < 1) {
			return slope;
		}
	
		// each bar contributes two points at the same x: its low and its high
		double[] xs = new double[(end_pos-start_pos +1)*2];
		double[] ys = new double[(end_pos-start_pos +1)*2];
		int zs_index = 0;
		QBarData bar_obj = null;
		for (int i=start_pos;i<=end_pos;i++) {
			bar_obj = QDataContainer.s_working_list[i];
			xs[zs_index] = i;
			xs[zs_index+1] = i;
			ys[zs_index] = bar_obj.get_low();
			ys[zs_index+1] = bar_obj.get_high();
			zs_index+=2;
		}
		
		// least-squares slope: cov(x, y) / var(x)
		double var_val = UTIL_STATS.getVariance(xs);
		double cov_val  = UTIL_STATS.getCovariance(xs, ys);
		// Example: bars 0 and 1 with low/high 1/3 and 2/4 give xs 0,0,1,1 and ys 1,3,2,4. The
		// variance is 0.25 and the covariance is 0.25, so the slope is 1.
		slope = cov_val / var_val;

		return slope;
	}
	
	/**
	 * vec holds Integer bar indices. If there is only one index, or all indices are equal, the x
	 * variance is 0 and the division gives NaN or infinity.
	 */
	static public double get_slope(Vector vec, int type)
    {
		double slope = -1;

		double[] xs = new double[vec.size()];
		double[] ys = new double[vec.size()];
		int zs_index = 0;
		QBarData bar_obj = null;
		int pos;
		Iterator iter = vec.iterator( );
		while ( iter.hasNext( ) ) {
			pos = ((Integer) iter.next( )).intValue(); 
			bar_obj = QDataContainer.s_working_list[pos];
			xs[zs_index] = pos;
			if (type == UTIL_BEST_FIT_SLOPE.TYPE_BOTTOM) {
				ys[zs_index] = bar_obj.get_low();
			} else if (type == UTIL_BEST_FIT_SLOPE.TYPE_TOP) {
				ys[zs_index] = bar_obj.get_high();
			} else if (type == UTIL_BEST_FIT_SLOPE.TYPE_TRI_POINT) {
				ys[zs_index] = (bar_obj.get_high() + bar_obj.get_low() + bar_obj.get_close() )/3.0;
			}
			zs_index++;
		}
		
		double var_val = UTIL_STATS.getVariance(xs);
		double cov_val  = UTIL_STATS.getCovariance(xs, ys);
		slope = cov_val / var_val;

		return slope;
	}

	
	static public double get_intercept(Vector vec, int type, double slope)
    {
		double intercept = -1;

		double[] xs = new double[vec.size()];
		double[] ys = new double[vec.size()];
		int zs_index = 0;
		QBarData bar_obj = null;
		int pos;
		Iterator iter = vec.iterator( );
		while ( iter.hasNext( ) ) {
			pos = ((Integer) iter.next( )).intValue(); 
			bar_obj = QDataContainer.s_working_list[pos];
			xs[zs_index] = pos;
			if (type == UTIL_BEST_FIT_SLOPE.TYPE_BOTTOM) {
				ys[zs_index] = bar_obj.get_low();
			} else if (type == UTIL_BEST_FIT_SLOPE.TYPE_TOP) {
				ys[zs_index] = bar_obj.get_high();
			} else if (type == UTIL_BEST_FIT_SLOPE.TYPE_TRI_POINT) {
				ys[zs_index] = (bar_obj.get_high() + bar_obj.get_low() + bar_obj.get_close() )/3.0;
			}
			zs_index++;
		}
		
		double mean_y = UTIL_STATS.getMean(ys);
		double mean_x = UTIL_STATS.getMean(xs);
		
		// The fitted line passes through the mean point; for example, mean x 5, mean y 20 and
		// slope 2 give an intercept of 10.
		intercept = mean_y - mean_x * slope;

		return intercept;
	}

	/**
	 * Returns the root mean square of each bar's deviation relative to the fitted value at its
	 * index. An empty vec gives 0/0, which is NaN.
	 */
	static public double get_chi(Vector vec, int type, double slope, double intercept)
    {
		double cur_val = 0;

		int zs_index = 0;
		QBarData bar_obj = null;
		int pos;
		double sum = 0;
		double val = 0;
		Iterator iter = vec.iterator( );
		while ( iter.hasNext( ) ) {
			pos = ((Integer) iter.next( )).intValue(); 
			bar_obj = QDataContainer.s_working_list[pos];
			if (type == UTIL_BEST_FIT_SLOPE.TYPE_BOTTOM) {
				cur_val = bar_obj.get_low();
			} else if (type == UTIL_BEST_FIT_SLOPE.TYPE_TOP) {
				cur_val = bar_obj.get_high();
			} else if (type == UTIL_BEST_FIT_SLOPE.TYPE_TRI_POINT) {
				cur_val = (bar_obj.get_high() + bar_obj.get_low() + bar_obj.get_close() )/3.0;
			}
			// relative deviation of the bar value from the fitted line
			val = (double)pos * slope + intercept;
			// Example: a fitted value of 10 against an actual 9 adds (1/10) squared, 0.01, to the
			// sum.
			sum +=  ((val-cur_val)/val)*((val-cur_val)/val);
			zs_index++;
		}

		return Math.sqrt(sum/zs_index);
	}

}
