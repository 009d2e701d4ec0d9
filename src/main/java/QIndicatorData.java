// class used to save indicator data
class QIndicatorData 
{
	/**
	 * There are four indicator slots and six overlay slots, all starting at zero.
	 */
	public double[] indicators = { 0, 0, 0, 0 };
	public double[] overlays = { 0, 0, 0, 0, 0, 0 };
};
