/*
 * Stand-in for the old com.sun JPEG codec, which the JDK no longer has: only the member that
 * BasicGraph.produceBitMap calls. The encoding itself is done by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

	private JPEGCodec() {}

	/**
	 * Returns an encoder that writes JPEG images to dest.
	 */
	public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
		return new JPEGImageEncoder(dest);
	}
}
