package calrivo;

import JSci.maths.statistics.NormalDistribution;

import java.util.ArrayList;

/**
 * A transformation used in QQ plots: transforms the result column of each item
 * to N^{-1}(p_i), where p_i is the plotting position of the item and N^{-1} is
 * the inverse cumulative normal distribution function for the mean and variance
 * calculated from the data column values.
 */
public class NormalDistributionBuilder implements DistributionBuilder {
	
	/**
	 * Assumes a first line with headings.
	 * Transforms the value on each line of the result column of each item to e.g. N^{-1}(p_i) with 
	 * p_i = (i-0.3175)/(n+0.365), where N^{-1} is inverse normal cumulative function estimated
	 * from data column values.
	 */
	public boolean getTransformation(ArrayList theArrayList, int intDataColumn, int intResultColumn) {
		return getTransformation(theArrayList, intDataColumn, intResultColumn, true);
	}

	/**
	 * Transforms the value on each line of the result column of each item to e.g. N^{-1}(p_i) with 
	 * p_i = (i-0.3175)/(n+0.365), where N^{-1} is inverse normal cumulative function estimated
	 * from data column values. The first and the last element use 1-0.5^(1/n) and 0.5^(1/n).
	 * 
	 * @param theArrayList the list of Object[] rows to be transformed
	 * @param intDataColumn the index of the column holding the data values
	 * @param intResultColumn the index of the column receiving the result
	 * @param blnSkipFirstLine whether the first line of the list is skipped
	 * @return false if an exception occurred, otherwise true
	 */
	public boolean getTransformation(ArrayList theArrayList, int intDataColumn, int intResultColumn, boolean blnSkipFirstLine) {
		// 'nFirstArrayElement' is the element handled as the first sample,
		// 'nIndexOffSet' is where the loop over the middle elements starts.
		
		boolean blnResult = true;
		Object theObjectArray[] = null;
		
		int nArrayListSize = theArrayList.size();
		int nSampleCount = nArrayListSize;
		int nFirstArrayElement = 0;
		int nIndexOffSet = nFirstArrayElement + 1;
		
		int i = nIndexOffSet;
		int j = 0;
		// Moves the rank and row offsets past the headings, so that the mean and variance below
		// are taken over the data rows only.
		if(blnSkipFirstLine) {
			nFirstArrayElement = 1;
			nIndexOffSet = nFirstArrayElement + 1;
			nSampleCount = nArrayListSize - 1;
		} 
		double dblAverage = getMean(theArrayList, intDataColumn, nFirstArrayElement);
		double dblVariance = getVariance(theArrayList, intDataColumn, dblAverage, nFirstArrayElement);
		
		// The distribution uses the list's mean and population variance, so the result is in data
		// units, not standard scores.
		NormalDistribution theDistribution = new NormalDistribution(dblAverage, dblVariance);
		double dblValue = 0;
		// Any row that is not an Object[], or any data cell that is not a Double, ends the whole
		// method with false. Rows written before that point keep their new result values.
		try {
			// j is the rank within the sample, so ranks 2 to n-1 fill the middle rows, and the
			// final row is left for the special case below. For n = 10, rank 2 gives
			// (2-0.3175)/10.365 ≈ 0.162.
			for(i = nIndexOffSet, j = 2; i < nArrayListSize - 1; i++, j++) {
				theObjectArray = (Object[])theArrayList.get(i);				
				dblValue = ((Double)theObjectArray[intDataColumn]).doubleValue();
				
				dblValue = (j - 0.3175) / (nSampleCount + 0.365);
				
				dblValue = theDistribution.inverse(dblValue);
				theObjectArray[intResultColumn] = new Double(dblValue);
			}
			// handle the last element of the list
			theObjectArray = (Object[])theArrayList.get(nArrayListSize - 1);
			dblValue = ((Double)theObjectArray[intDataColumn]).doubleValue();
			double dblExponent = 1.0 / nSampleCount; 
			// The top position is 0.5^(1/n). For n = 10 this is about 0.933, and the bottom row
			// then gets 1 - 0.933 = 0.067.
			dblValue = Math.pow(0.5, dblExponent);
			
			double dblCorrectMax = dblValue;
			dblValue = theDistribution.inverse(dblValue);
			theObjectArray[intResultColumn] = new Double(dblValue);
			
			// handle also the first element of the list: 1 - 0.5^(1/n)
			theObjectArray = (Object[])theArrayList.get(nFirstArrayElement);
			dblValue = 1 - dblCorrectMax;
			dblValue = theDistribution.inverse(dblValue);
			theObjectArray[intResultColumn] = new Double(dblValue);			

		} 
		catch(Exception e) {
			System.out.println("Exception in QQDistributionBuilder.getTransformation(): " + e.getClass() + " " + e.getMessage());
			blnResult = false;
		}
		
		return blnResult;
	}
	
	/// <summary>
	/// Approximates the inverse of the standard normal cumulative
	/// distribution function with a rational approximation.
	/// </summary>
	/// <param name="p"> probability [0,1]</param>
	/// <returns> normal test statistic whose cumulative probability is p</returns>
	private static double ppnd(double p) {
		double q = 0.0;
		double r = 0.0;
		
		// Coefficients of rational approximation.
		double a0 = 2.50662823884;
		double a1 = -18.61500062529;
		double a2 = 41.39119773534;
		double a3 = -25.44106049637;
		double b1 = -8.47351093090;
		double b2 = 23.08336743743;
		double b3 = -21.06224101826;
		double b4 = 3.13082909833;
		double c0 = -2.78718931138;
		double c1 = -2.29796479134;
		double c2 = 4.85014127135;
		double c3 = 2.32121276858;
		double d1 = 3.54388924762;
		double d2 = 1.63706781897;
		double split = 0.42;
		double half = 0.5;
		
		double zero = 0;
		double one = 1;
		double dblResult = 0;
		boolean blnFinish = false;
		
		q = p - half;
		
		// The central band, 0.08 ≤ p ≤ 0.92, uses a rational function in q². For p = 0.5, q is 0
		// and the result is 0.
		if (Math.abs(q) <= split) {
			r = q * q;
			double dblR = (((((((a3 * r) + a2) * r) + a1) * r) + a0) / 
				((((((((b4 * r) + b3) * r) + b2) * r) + b1) * r) + one));		
			dblResult = q * dblR;			
		} 
		else {
			// Tails work on the smaller of p and 1-p, with r = sqrt(-ln r). The sign is restored
			// afterwards for p below one half.
			r = p;
			if (q > zero)
				r = one - p;
			if (r <= zero) {
				dblResult = zero;
				blnFinish = true;
			}
			if(!blnFinish) {
				r = Math.sqrt(-Math.log(r));
				dblResult = (((((((c3 * r) + c2) * r) + c1) * r) + c0) /	((((d2 * r) + d1) * r) + one));				
				if (q < zero)
					dblResult = -dblResult;
				blnFinish = true;
			}
		}
		return (dblResult);
	} 
	
	private static double getMean(ArrayList theArrayList, int intDataColumnIndex, int intFirstIndex) {
		double dblTotal = 0;
		int intArrayIndex = 0;
		int intTotalValues = theArrayList.size();
		Double dblValue = new Double(0);
		for(intArrayIndex=intFirstIndex; intArrayIndex<intTotalValues; intArrayIndex++) {
			dblValue = (Double)((Object[])theArrayList.get(intArrayIndex))[intDataColumnIndex];
			dblTotal += (dblValue).doubleValue();
		}
		// Double division, so an empty list yields NaN rather than an exception.
		return (dblTotal / (intTotalValues - intFirstIndex));	
	}

	/**
	 * Calculates the variance of data set.
	 *  
	 * @param theArrayList the list to be used in the calculation
	 * @param intDataColumnIndex the index of the data column
	 * @param dblMean the mean of the data column values
	 * @param intFirstIndex the index of the first data row
	 * @return the population variance of the data column values
	 */
	private static double getVariance(ArrayList theArrayList, int intDataColumnIndex, double dblMean, int intFirstIndex) {
		double dblTotal = 0;
		double dblDataValue = 0;
		int intArrayIndex = 0;
		int intTotalValues = theArrayList.size();		
		double dblDiff = 0;
		for(intArrayIndex=intFirstIndex; intArrayIndex<intTotalValues; intArrayIndex++) {
			dblDataValue = ((Double)((Object[])theArrayList.get(intArrayIndex))[intDataColumnIndex]).doubleValue();
			dblDiff = (dblDataValue - dblMean);
			dblDiff *= dblDiff;
			dblTotal += dblDiff; 
		}		
		// Divides by n, not n-1.
		return ( dblTotal/(intTotalValues - intFirstIndex) );
	}

}
