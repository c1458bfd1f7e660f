/*
 * Copies each row's raw Double into its result column, starting from row 1 when the header row is
 * skipped; the two-argument form always skips it. Unlike the chi-squared builder, every data row
 * is treated the same way. A raw cell that is null or not a Double, or an index out of range,
 * throws; the exception is printed and false returned, with earlier rows already copied.
 */
package calrivo;

import java.util.ArrayList;

/**
*  Identity transformation: copies the raw values into the result column
*/
public class InternalDistributionBuilder implements DistributionBuilder{
	
	public boolean getTransformation(ArrayList arrayList, int rawColumnIndex, int resultColumnIndex){
		return getTransformation(arrayList,rawColumnIndex,resultColumnIndex, true);
	}
	
	public boolean getTransformation(ArrayList arrayList, int rawColumnIndex, int resultColumnIndex,boolean blnSkipFirstLine){
		boolean blnResult = true;
		
		int size = arrayList.size();
		int n = size;
		int intFirstArrayElement = 0;
		
		if (blnSkipFirstLine) {
			intFirstArrayElement = 1;
			n--;
		}
			
		try {
			// iterate through array
			for (int i = intFirstArrayElement; i < size; i++) {
				Object[] objArray = (Object[]) arrayList.get(i);
				double result = ((Double) objArray[rawColumnIndex]).doubleValue();
				objArray[resultColumnIndex] = new Double(result);
			}
		}
		catch (Exception e) {
	        System.out.println("Exception in InternalDistributionBuilder.getTransformation(): "
 				+ e.getClass() + " " + e.getMessage());
                blnResult = false;
		}
		
		return blnResult;
	}
}
