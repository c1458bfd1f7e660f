package JSci.util;

import JSci.maths.vectors.AbstractComplexVector;
import JSci.maths.vectors.AbstractDoubleVector;
import JSci.maths.vectors.ComplexVector;
import JSci.maths.vectors.DoubleVector;

/**
* Convenience operations for manipulating vectors.
*/
public final class VectorToolkit
{
	private VectorToolkit() {}

    /**
    * Returns a Vector of random components on the unit interval (0,1).
    * @param size the number of components in the vector.
    */
    public static AbstractDoubleVector randomVector(int size) {
	// Every component is replaced through RandomMap.MAP, so the vector's starting values have no
	// effect on the result.
	return (new DoubleVector(size)).mapComponents(RandomMap.MAP);
    }

    /**
    * Returns a Vector of random components on the unit interval (0,1).
    * @param size the number of components in the vector.
    */
    public static AbstractComplexVector randomComplexVector(int size) {
	// Each component is produced by RandomMap.MAP, which draws the real and imaginary parts of a
	// Complex independently.
	return (new ComplexVector(size)).mapComponents(RandomMap.MAP);
    }

 /**
  * Component 0 is read before the loop runs, so v must have at least one component.
  */
 public static  double[] toArray(AbstractDoubleVector v) {
	double elements[] = new double[v.dimension()];
	elements[0] = v.getComponent(0);
	for(int i=1;i<elements.length;i++)
	    elements[i] = v.getComponent(i);
	return elements;
    }
}
