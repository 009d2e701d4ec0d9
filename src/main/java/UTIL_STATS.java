/**
 * Population statistics over double arrays: every average divides by the element count n, not n-1,
 * and an empty array gives NaN from 0/0.
 */
class UTIL_STATS
{
	public static double getMean(double[] arr)
	{
		double result = -1;
        int arr_size = arr.length;

		int i = 0;
		double sum_val = 0;
		for ( i = 0; i < arr_size; i++ ) {
			sum_val += arr[i];
		}
		double mean_val = sum_val / (double)arr_size;
		
		result = mean_val;
		
		return result;
	}
	
	// variance computed as mean of squares minus square of mean
	public static double getVariance(double[] arr)
	{
		double result = -1;
        int arr_size = arr.length;

		int i = 0;
		double mean_val = UTIL_STATS.getMean(arr);
		double sq_mean_val = 0;
		double sum_val = 0;

		for ( i = 0; i < arr_size; i++ ) {
			sum_val += arr[i]*arr[i];
		}
		sq_mean_val = sum_val/(double)arr_size;
		
		// Example: for 1, 2, 3 the mean square is 14/3 and the squared mean is 4, so the variance
		// is about 0.667.
		double variance = sq_mean_val - mean_val*mean_val;
		
		return variance;
	}
	
	
	/**
	 * Uses the same mean-of-products minus product-of-means form. When lengths differ, the product
	 * sum covers only the shorter length, while each mean still covers its full array.
	 */
	public static double getCovariance(double[] arr1, double[] arr2)
	{
		double result = -1;
		double mean_val1 = UTIL_STATS.getMean(arr1);
		double mean_val2 = UTIL_STATS.getMean(arr2);
        int arr_size = arr1.length;

        if (arr_size != arr2.length) {
        	arr_size = Math.min(arr_size, arr2.length);
        }

		int i = 0;
		double sum_val = 0;

		for ( i = 0; i < arr_size; i++ ) {
			sum_val += arr1[i]*arr2[i];
		}
		double sum_val_ave = sum_val/(double)arr_size;

		result = sum_val_ave - mean_val1*mean_val2;

		return result;
	}

	/**
	 * A two-pass square root of the mean squared deviation, so it matches the square root of
	 * getVariance up to rounding.
	 */
	public static double getSTD(double[] arr)
	{
		double result = -1;
		double mean_val = UTIL_STATS.getMean(arr);
        int arr_size = arr.length;

		int i = 0;
		double sum_val = 0;
				
		for ( i = 0; i < arr_size; i++ ) {
			sum_val += (arr[i]-mean_val)*(arr[i]-mean_val);
		}
		double sum_val_ave = sum_val/(double)arr_size;

		result = Math.sqrt(sum_val_ave);

		return result;
	}

}
