/*
 * Contract for writing a transformed column from a raw column of Object[] rows, reporting success.
 */
package calrivo;

import java.util.ArrayList;

public interface DistributionBuilder {
	public boolean getTransformation(ArrayList arrayList, int rawValueColumnIndex, int transformedColumnIndex);
	public boolean getTransformation(ArrayList arrayList, int rawValueColumnIndex, int transformedColumnIndex, boolean blnSkipFirstLine);
}
