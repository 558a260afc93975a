/*
 * Builds a 300x200 solid red PNG in a temporary directory. It then checks three ImageOperation
 * paths: conversion to JPEG at the same width, resizing to 30x20, and stamping the watermark image
 * from the web app at strength 1f. JPEG output is recognised by its first two bytes, the FF D8
 * start-of-image marker.
 */
package sand.image;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import sand.TestEnv;

/** convert, resize and watermark through ImageOperation (Jimi and the JPEG codec are the stand-ins in stubs/) */
public class ImageOperationTest {
	static File dir;
	static File src;

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
		dir = Files.createTempDirectory("imgop").toFile();
		src = new File(dir, "red.png");
		BufferedImage red = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = red.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 300, 200);
		ImageIO.write(red, "png", src);
	}

	static boolean isJpeg(File f) throws Exception {
		// Reads only the first two bytes; a shorter file yields -1 and is reported as not JPEG.
		FileInputStream in = new FileInputStream(f);
		int a = in.read(), b = in.read();
		in.close();
		return a == 0xFF && b == 0xD8;
	}

	@Test
	public void convertResizeAndWatermark() throws Exception {
		File jpg = new File(dir, "red.jpg");
		// The output keeps the 300-pixel width; only the format changes.
		ImageOperation.toReduce(src.getPath(), jpg.getPath());
		assertTrue(isJpeg(jpg));
		assertEquals(300, ImageIO.read(jpg).getWidth());

		File small = new File(dir, "small.jpg");
		new ImageOperation().changDimension(src.getPath(), small.getPath(), 30, 20);
		BufferedImage s = ImageIO.read(small);
		assertEquals(30, s.getWidth());
		assertEquals(20, s.getHeight());

		File marked = new File(dir, "marked.jpg");
		ImageOperation.Imagese(src, marked.getPath(), "src/main/webapp/images/orange/watermarks.png", 1f);
		assertTrue(isJpeg(marked));
		// the 60x20 mark is centred: its orange frame at (121,91), the red picture at a corner
		Color frame = new Color(ImageIO.read(marked).getRGB(121, 91));
		Color corner = new Color(ImageIO.read(marked).getRGB(5, 5));
		// The colour checks leave room for JPEG loss: the frame pixel needs clear green, and the
		// corner must stay strongly red with little green.
		assertTrue(frame.toString(), frame.getGreen() > 80);
		assertTrue(corner.toString(), corner.getGreen() < 40 && corner.getRed() > 200);
	}
}
