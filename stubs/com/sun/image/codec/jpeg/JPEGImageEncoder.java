/*
 * Stand-in for the old com.sun JPEG encoder, which the JDK no longer has: only the member that
 * BasicGraph.produceBitMap calls. The image is handed to javax.imageio as a real JPEG.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGImageEncoder {

	private OutputStream out;

	JPEGImageEncoder(OutputStream out) {
		this.out = out;
	}

	/**
	 * Writes image to the stream as a JPEG. Throws IOException if no JPEG writer takes it.
	 */
	public void encode(BufferedImage image) throws IOException {
		if (!ImageIO.write(image, "jpg", out)) {
			throw new IOException("No JPEG writer for this image");
		}
	}
}
