package JSci.util;

import JSci.maths.Complex;
import JSci.maths.ComplexMapping;
import JSci.maths.Mapping;

/**
* A linear map of double or Complex to a uniformly distributed random value.
*/
public final class RandomMap implements Mapping, ComplexMapping
{
    /**
     * Bounds of the variate. map() returns (max-min)*Math.random()+min, so results lie in [min,
     * max) and the argument is ignored. If min > max, the range is not checked and the values fall
     * in (max, min].
     */
    private final double min,max;

    /**
    * A RandomMap on the unit interval (0,1).
    */
    public static final RandomMap MAP = new RandomMap();

    /**
    * Constructs a RandomMap on the unit interval (0,1).
    */
    public RandomMap() {this(0,1);}

    /**
    * Constructs a particular RandomMap.
    * @param min the lower limit of the variate.
    * @param max the upper limit of the variate.
    */
    public RandomMap(double min, double max) {
	this.min = min;
	this.max = max;
    }

    /**
    * Returns a random value.
    */
    public double map(double value) {return (max-min)*Math.random() + min;}

    /**
    * Returns a random value.
    */
    public Complex map(Complex value) {return new Complex(map(value.real()),map(value.imag()));}

    /**
    * Returns a random value.
    */
    public Complex map(double real, double imag) {return new Complex(map(real),map(imag));}
}
