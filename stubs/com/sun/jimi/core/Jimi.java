// Stand-in for Sun's Jimi image library (gone from Java), over javax.imageio: only what
// sand.image.ImageOperation calls.
package com.sun.jimi.core;

import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Jimi {
	/** the image of a file, null when it cannot be read */
	public static ImageProducer getImageProducer(String filename) {
		try {
			BufferedImage img = ImageIO.read(new File(filename));
			return img == null ? null : img.getSource();
		} catch (IOException e) {
			return null;
		}
	}

	/** a writer in the format of the file's extension (JPEG when it has none) */
	public static JimiWriter createJimiWriter(String filename) throws JimiException {
		return new JimiWriter(filename);
	}
}
