/*
 * Contract for objects that write a bitmap image to a given filename.
 */
package ixmelio;

public interface BitMapProducer {

	public void produceBitMap(String strFilename);

}
