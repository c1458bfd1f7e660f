/*
 * Fills the result column of a list of Object[] rows with theoretical chi-squared quantiles for a
 * QQ plot, where each quantile comes from the row's position and not from its raw value. The
 * two-argument form delegates with the header row skipped. The four-argument form first fills the
 * interior rows from position over n, then the last row, then the first data row from the last
 * row's probability. Any exception is printed and turns the result into false, leaving rows
 * already written in place.
 */
package calrivo;

import JSci.maths.statistics.ChiSqrDistribution;

import java.util.ArrayList;

/**
*  Class to build QQ array for theoretical ChiSquared distribution
*/
public class ChiSquaredDistributionBuilder implements DistributionBuilder{
	private ChiSqrDistribution chisq;
		
	public ChiSquaredDistributionBuilder(double dblDegreesOfFreedom) {	
		chisq = new ChiSqrDistribution(dblDegreesOfFreedom);
	}
	
	public boolean getTransformation(ArrayList arrayList, int rawColumnIndex, int resultColumnIndex){
		return getTransformation(arrayList,rawColumnIndex,resultColumnIndex, true);
	}
	
	public boolean getTransformation(ArrayList arrayList, int rawColumnIndex, int resultColumnIndex,boolean blnSkipFirstLine){
		boolean blnResult = true;
		
		// An empty list makes get(size - 1) throw, so the method returns false.
		int size = arrayList.size();
		int n = size;
		int intFirstArrayElement = 0;
		int intElementNo = 0;
		double dblProbability = 0d;
		
		if (blnSkipFirstLine) {
			intFirstArrayElement = 1;
			n--;
		}
			
		try {
			// iterate through array
			intElementNo = 1;
			// Only interior rows are filled here: with a header and size 5, n is 4, so rows 2 and
			// 3 get probabilities 1/4 and 2/4.
			for (int i = intFirstArrayElement + 1; i < size - 1; i++, intElementNo++) {
				Object[] objArray = (Object[]) arrayList.get(i);
				double x = ((Double) objArray[rawColumnIndex]).doubleValue();
				dblProbability = (double) intElementNo / n;
				// inverse of cumulative distribution at dblProbability gives the theoretical quantile
				double result = chisq.inverse(dblProbability);
				objArray[resultColumnIndex] = new Double(result);
			}
		   	// special treatment for final value 
		   	Object[] objArray = (Object[]) arrayList.get(size - 1);
			double inv = (1d / n);
			// The last row uses 0.5 raised to 1/n, e.g. about 0.841 for n 4; it must be computed
			// before the first row, which reuses it.
			dblProbability = Math.pow(0.5d, inv);
			double dblFinalProb = dblProbability;
			// inverse of cumulative distribution at dblProbability gives the theoretical quantile
			double result = chisq.inverse(dblProbability);
			objArray[resultColumnIndex] = new Double(result);
			
			// special treatment for first value
			objArray = (Object[]) arrayList.get(intFirstArrayElement);
			// Mirrors the last row, e.g. 1 - 0.841 = 0.159 for n 4.
			dblProbability = 1- dblFinalProb;
			result = chisq.inverse(dblProbability);
			objArray[resultColumnIndex] = new Double(result);
		}

		catch (Exception e) {
	        System.out.println("Exception in ChiSquaredDistributionBuilder.getTransformation(): "
 				+ e.getClass() + " " + e.getMessage());
                blnResult = false;
		}
	   
		return blnResult;
	}
}
