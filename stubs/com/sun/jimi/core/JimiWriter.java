// Stand-in for Sun's Jimi image library (gone from Java), over javax.imageio: writes the source
// image in the format of the file's extension (JPEG when it has none or is unknown).
package com.sun.jimi.core;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import com.sun.jimi.core.options.JPGOptions;

public class JimiWriter {
	private String format;
	private BufferedImage image;
	private JPGOptions options;

	JimiWriter(String filename) {
		int dot = filename.lastIndexOf('.');
		format = dot < 0 ? "jpg" : filename.substring(dot + 1).toLowerCase();
		if (!ImageIO.getImageWritersBySuffix(format).hasNext() || format.equals("jpeg"))
			format = "jpg";
	}

	public void setSource(ImageProducer producer) throws JimiException {
		image = producer == null ? null : grab(new PixelGrabber(Toolkit.getDefaultToolkit().createImage(producer), 0, 0, -1, -1, true));
	}

	public void setSource(Image img) throws JimiException {
		image = img instanceof BufferedImage ? (BufferedImage) img : grab(new PixelGrabber(img, 0, 0, -1, -1, true));
	}

	public void setOptions(JPGOptions options) {
		this.options = options;
	}

	public void putImage(String filename) throws JimiException {
		if (image == null)
			throw new JimiException("no image to write to " + filename);
		BufferedImage out = image;
		if (format.equals("jpg") && image.getType() != BufferedImage.TYPE_INT_RGB) {
			out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			out.getGraphics().drawImage(image, 0, 0, null);
		}
		Iterator<ImageWriter> it = ImageIO.getImageWritersBySuffix(format);
		ImageWriter w = it.next();
		try {
			new File(filename).delete();
			ImageOutputStream ios = ImageIO.createImageOutputStream(new File(filename));
			try {
				w.setOutput(ios);
				ImageWriteParam p = w.getDefaultWriteParam();
				if (options != null && format.equals("jpg")) {
					p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					p.setCompressionQuality(options.getQuality() / 100f);
				}
				w.write(null, new IIOImage(out, null, null), p);
			} finally {
				ios.close();
				w.dispose();
			}
		} catch (IOException e) {
			throw new JimiException(e.toString());
		}
	}

	private static BufferedImage grab(PixelGrabber g) throws JimiException {
		try {
			g.grabPixels();
		} catch (InterruptedException e) {
			throw new JimiException(e.toString());
		}
		if (g.getWidth() < 0 || !(g.getPixels() instanceof int[]))
			throw new JimiException("cannot read the image");
		BufferedImage img = new BufferedImage(g.getWidth(), g.getHeight(), BufferedImage.TYPE_INT_ARGB);
		img.setRGB(0, 0, g.getWidth(), g.getHeight(), (int[]) g.getPixels(), 0, g.getWidth());
		return img;
	}
}
