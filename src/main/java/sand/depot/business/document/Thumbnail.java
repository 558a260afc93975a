/*
 * Makes scaled JPEG copies of an image file. The constructor reads the source size once. resizeFix
 * works out the largest size that fits a box, and resize writes that copy beside the original,
 * watermarking it unless switched off.
 */
package sand.depot.business.document;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import com.sun.jimi.core.JimiException;

import sand.image.ImageOperation;

/**
 * 缩略图：按固定框等比缩小原图，第 n 张存为同目录下的 原名_n.jpg，可加水印（Document.WATERMARK_PATH）
 */
public class Thumbnail {
	private static Logger logger = Logger.getLogger(Thumbnail.class);

	private File file;
	private int width;
	private int height;
	private boolean watermark = true;

	public Thumbnail(File f) throws IOException {
		Image img = ImageIO.read(f);
		// ImageIO.read returns null for formats it cannot decode, which is reported as not a
		// picture.
		if (img == null)
			throw new IOException("不是图片：" + f.getName());
		file = f;
		width = img.getWidth(null);
		height = img.getHeight(null);
	}

	public static boolean isPicture(String filename) {
		String suffix = Document.getFileSuffix(filename);
		return suffix.equals(".jpg") || suffix.equals(".jpeg") || suffix.equals(".png") || suffix.equals(".gif")
				|| suffix.equals(".bmp");
	}

	public void setWatermark(boolean watermark) {
		this.watermark = watermark;
	}

	public int getSrcWidth() {
		return width;
	}

	/** 缩进 w×h 的框内（保持宽高比），存为第 n 张缩略图 */
	public void resizeFix(int w, int h, int n) throws IOException {
		// Comparing aspect ratios picks the limiting side; e.g. 800x600 into 200x200 gives
		// 200x150, and 600x800 gives 150x200. Math.max keeps very thin images at least 1 pixel
		// wide.
		if ((double) width / height > (double) w / h)
			resize(w, Math.max(1, height * w / width), n);
		else
			resize(Math.max(1, width * h / height), h, n);
	}

	private void resize(int w, int h, int n) throws IOException {
		// n keeps several sizes of the same image apart in one directory.
		String dest = file.getParent() + File.separator + Document.getFileBody(file.getName()) + "_" + n + ".jpg";
		logger.info("thumbnail " + dest + " " + w + "x" + h);
		try {
			new ImageOperation().changDimension(file.getPath(), dest, w, h);
		} catch (JimiException e) {
			// Only the message of the JimiException is kept.
			throw new IOException(e.getMessage());
		}
		// The watermark goes onto the scaled copy, not the original; it is on by default.
		if (watermark)
			ImageOperation.Imagese(new File(dest), dest, Document.WATERMARK_PATH, 0.5f);
	}
}
