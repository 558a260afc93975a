// Stand-in for the JDK's removed com.sun.image.codec.jpeg, over javax.imageio: writes a JPEG.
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

	public void encode(BufferedImage image) throws IOException {
		if (!ImageIO.write(image, "jpg", out))
			throw new IOException("no JPEG writer for image type " + image.getType());
	}
}
