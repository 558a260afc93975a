/*
 * Stamps pictures with text or a watermark image and saves the result as JPEG, to a file or to an
 * OutputStream. Each stamping method follows the same path. It reads the source, first re-encoding
 * it through toReduce when the extension is not jpg, copies it onto a new RGB canvas, draws the
 * text or the logo with SRC_ATOP at the given alpha, and encodes the canvas with JPEGCodec. The
 * static logo is shared by every watermark overload, and the fixed file tmp holds intermediates
 * for the path-to-stream methods. Most methods catch their exceptions internally, so callers get
 * no failure signal.
 */
package sand.image;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import sand.depot.business.document.Document;

public class ImageOperation {
	
	private static Logger logger = Logger.getLogger(ImageOperation.class);

	/**
	 * Loaded once at class load. If that fails it stays null until an overload taking syoldfile
	 * reads that file, and from then on every call reuses that first image, whatever syoldfile it
	 * passes.
	 */
	static Image logo = null;

	static {
		try {
			logo = ImageIO.read(new File(Document.WATERMARK_PATH));
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("error",e);
		}

	}

	// 将 source 以 JPG 质量 100 转存为 dest
	public static void toReduce(String source, String dest) {

		// Jimi re-encodes source into a writer for dest's path at JPG quality 100. A JimiException
		// is only printed, so callers go on to read whatever dest holds.
		try {
			JPGOptions options = new JPGOptions();
			options.setQuality(100);
			ImageProducer image = Jimi.getImageProducer(source);
			JimiWriter writer = Jimi.createJimiWriter(dest);
			writer.setSource(image);
			writer.setOptions(options);
			writer.putImage(dest);
		} catch (JimiException je) {
			System.err.println("Error: " + je);
		}
	}

	public void changDimension(String oldfile, String newfile, int wideths,
			int heights) throws JimiException, IOException {

		String temp = newfile;

		File inputfile = null;
		// The source is first re-encoded into newfile, then read back as the image to scale.
		toReduce(oldfile, temp);
		inputfile = new File(temp);

		// 原图片指定oldfile,设定宽度是指定wideths,设定高度是指定heights
		Image src = ImageIO.read(inputfile);
		int iWideth = wideths;
		int iHeight = heights;
		BufferedImage tag = null;
		try {
			// Scales to exactly wideths by heights without keeping the aspect ratio, so a 1000×500
			// image sized 200×200 comes out square. A zero or negative size throws inside the try
			// and is only printed.
			tag = new BufferedImage(iWideth, iHeight, BufferedImage.TYPE_INT_RGB);
			tag.getGraphics().drawImage(src, 0, 0, iWideth, iHeight, null);
			// 一个jimi输出图象文件的接口式
			JimiWriter writer = Jimi.createJimiWriter(newfile);

			// The scaled image overwrites the intermediate copy at newfile.
			writer.setSource(tag);
			writer.putImage(newfile);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void Imagefont(String oldfile, OutputStream os, String text,
			float alpha) {

		// The extension is taken after the last dot and compared case-sensitively, so d.JPG or a
		// name with no dot goes through toReduce first.
		String filename = oldfile.substring(oldfile.lastIndexOf(".") + 1);
		// Fixed file in the working directory, also used by Imagese(String, OutputStream) for its
		// intermediate copy.
		String temp = "tmp";
		// filename 为扩展名，如 d.jpg 得到 jpg

		try {

			Image img;
			if (!filename.equals("jpg")) {

				toReduce(oldfile, temp);
				img = ImageIO.read(new File(temp));

			} else {
				img = ImageIO.read(new File(oldfile));

			}
			int width = img.getWidth(null);
			int height = img.getHeight(null);
			// The new TYPE_INT_RGB canvas is opaque, so SRC_ATOP with alpha blends the text over
			// the copied picture, and any transparency in the source is lost.
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.drawImage(img, 0, 0, width, height, null);
			g.setColor(Color.blue);
			g.setFont(new Font("Courier", Font.ITALIC, 30));
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP,
					alpha));
			// drawString places the text baseline, so for a 600×300 image the text starts at (100,
			// 100).
			g.drawString(text, width / 6, height / 3);
			g.dispose();
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);
			// The JPEG goes to os, which is left open for the caller. Any exception ends the
			// method silently, since getMessage's result is discarded.
			encoder.encode(image);

		} catch (Exception e) {
			e.getMessage();
		}

	}

	public void Imagefont(String oldfile, String newfile, String text,
			float alpha) {

		// Same steps as the stream version, with three differences. The non-jpg intermediate and
		// the final JPEG both go to newfile, and the larger green text starts at the centre. The
		// result replaces newfile.
		String filename = oldfile.substring(oldfile.lastIndexOf(".") + 1);
		String temp = newfile;
		// filename 为扩展名，如 d.jpg 得到 jpg

		try {

			Image img;
			if (!filename.equals("jpg")) {

				toReduce(oldfile, newfile);
				img = ImageIO.read(new File(temp));

			} else {
				img = ImageIO.read(new File(oldfile));

			}
			int width = img.getWidth(null);
			int height = img.getHeight(null);
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.drawImage(img, 0, 0, width, height, null);
			g.setColor(Color.green);
			g.setFont(new Font("Courier", Font.ITALIC, 80));
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP,
					alpha));
			// For 800×600 the baseline starts at (400, 300), so the text runs right of centre.
			g.drawString(text, width / 2, height / 2);
			g.dispose();
			FileOutputStream os = new FileOutputStream(temp);
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);
			encoder.encode(image);

		} catch (Exception e) {
			e.getMessage();
		}

	}

	/**
	 * Centres the static logo on img and writes the JPEG to newfile. It does not load the logo
	 * itself, so it relies on the class-load read having succeeded.
	 */
	public static void Imagese(Image img, String newfile, float to) {

		String temp = newfile;
		float alpha = to;
		// 图片透明度,此参数越大，透明度越低，参数在（0-1）范围内（只能是小数哦）
		FileOutputStream oss = null;
		try {

			int width = img.getWidth(null);
			int height = img.getHeight(null);
			int ws = width / 3;
			int hs = height / 3;

			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.drawImage(img, 0, 0, width, height, null);
			int lw = logo.getWidth(null);
			int lh = logo.getHeight(null);
			// An 800×600 picture with a 200×100 logo gets the logo at (300, 250). A logo larger
			// than the picture gets negative offsets and is clipped.
			int sw = (width - lw) / 2;
			int sh = (height - lh) / 2;

			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP,
					alpha));

			// 绘图图象水印

			// 固定中间

			g.drawImage(logo, sw, sh, lw, lh, null); // 生成图象

			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));

			g.dispose();
			oss = new FileOutputStream(temp);
			JPEGImageEncoder encoders = JPEGCodec.createJPEGEncoder(oss);
			encoders.encode(image);
			oss.close();

		} catch (Exception e) {
			logger.error(e);
			e.getMessage();
		}

		finally{
			// Runs on every path so the file is released even when encoding throws.
			if(oss!=null){
				try {
					oss.close();
				} catch (IOException e) {
					e.printStackTrace();
					logger.error(e);
				}
			}
		}

	}

	/**
	 * Reads the picture straight from the File with no extension check. It loads the logo from
	 * syoldfile only if the static one is null, and writes the centred result to newfile.
	 */
	public static void Imagese(File oldfile, String newfile, String syoldfile,
			float to) {

		String temp = newfile;
		float alpha = to;
		// 图片透明度,此参数越大，透明度越低，参数在（0-1）范围内（只能是小数哦）

		try {

			Image img = ImageIO.read(oldfile);

			int width = img.getWidth(null);
			int height = img.getHeight(null);
			int ws = width / 3;
			int hs = height / 3;

			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.drawImage(img, 0, 0, width, height, null);
			if (logo == null) {
				logo = ImageIO.read(new File(syoldfile));

			}
			int lw = logo.getWidth(null);
			int lh = logo.getHeight(null);
			int sw = (width - lw) / 2;
			int sh = (height - lh) / 2;

			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP,
					alpha));

			// 绘图图象水印

			// 固定中间

			g.drawImage(logo, sw, sh, lw, lh, null); // 生成图象

			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));

			g.dispose();
			FileOutputStream oss = new FileOutputStream(temp);
			JPEGImageEncoder encoders = JPEGCodec.createJPEGEncoder(oss);
			encoders.encode(image);

		} catch (Exception e) {
			e.getMessage();
		}

	}

	/**
	 * Non-jpg input is first re-encoded into newfile. The logo is then drawn once and drawn again
	 * in cell t, and the result overwrites newfile.
	 */
	public static void Imagese(String oldfile, String newfile,
			String syoldfile, int t, float to) {

		String filename = oldfile.substring(oldfile.lastIndexOf(".") + 1);
		String temp = newfile;
		// filename 为扩展名，如 d.jpg 得到 jpg
		float alpha = to;
		// 图片透明度,此参数越大，透明度越低，参数在（0-1）范围内（只能是小数哦）
		try {

			Image img;
			if (!filename.equals("jpg")) {

				toReduce(oldfile, newfile);
				img = ImageIO.read(new File(temp));

			} else {
				img = ImageIO.read(new File(oldfile));

			}
			int width = img.getWidth(null);
			int height = img.getHeight(null);
			// Cell sizes are whole pixels, so a 900×600 image gives ws 300 and hs 200.
			int ws = width / 3;
			int hs = height / 3;

			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.drawImage(img, 0, 0, width, height, null);
			if (logo == null) {
				logo = ImageIO.read(new File(syoldfile));

			}
			int lw = logo.getWidth(null);
			int lh = logo.getHeight(null);

			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP,
					alpha));

			// 绘图图象水印

			g.drawImage(logo, null, null); // 生成图象

			// 按 t 在九宫格中的位置再绘制一次水印
			switch (t) {

			// Cells count left to right, then top to bottom; with ws 300 and hs 200, t = 6 puts
			// the logo's corner at (600, 200). The logo is not scaled to the cell, and t outside 1
			// to 9 adds no second draw.
			case 1:
				g.drawImage(logo, 0, 0, lw, lh, null);

				break;

			case 2:
				g.drawImage(logo, ws, 0, lw, lh, null);
				break;

			case 3:
				g.drawImage(logo, 2 * ws, 0, lw, lh, null);

				break;

			case 4:
				g.drawImage(logo, 0, hs, lw, lh, null);

				break;

			case 5:
				g.drawImage(logo, ws, hs, lw, lh, null);

				break;

			case 6:
				g.drawImage(logo, 2 * ws, hs, lw, lh, null);

				break;

			case 7:
				g.drawImage(logo, 0, 2 * hs, lw, lh, null);
				break;

			case 8:
				g.drawImage(logo, ws, 2 * hs, lw, lh, null);
				break;
			case 9:
				g.drawImage(logo, 2 * ws, 2 * hs, lw, lh, null);
				break;
			default:
				break;

			}
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));

			g.dispose();
			FileOutputStream oss = new FileOutputStream(temp);
			JPEGImageEncoder encoders = JPEGCodec.createJPEGEncoder(oss);

			encoders.encode(image);

		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Writes nothing to os when the input cannot be decoded. It closes is on every path but only
	 * flushes os, and like the Image overload it uses the static logo without loading it.
	 */
	public static void Imagese(InputStream is, OutputStream os,
			String syoldfile2, float to) {

		String temp = "tmp";
		float alpha = to;
		// 图片透明度,此参数越大，透明度越低，参数在（0-1）范围内（只能是小数哦）
		try {

			Image img = ImageIO.read(is);
			// ImageIO.read 无法解码时返回 null
			if(img==null){
				return;
			}

			int width = img.getWidth(null);
			int height = img.getHeight(null);

			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.drawImage(img, 0, 0, width, height, null);
			int lw = logo.getWidth(null);
			int lh = logo.getHeight(null);
			int sw = (width - lw) / 2;
			int sh = (height - lh) / 2;
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP,
					alpha));
			// 绘图图象水印
			g.drawImage(logo, sw, sh, lw, lh, null); // 生成图象
			g.dispose();
			is.close();
			JPEGImageEncoder encoders = JPEGCodec.createJPEGEncoder(os);
			encoders.encode(image);
			os.flush();

		} catch (Exception e) {
			 e.printStackTrace();
			logger.error("error:",e);

		}finally{
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				logger.error("error:",e);
			}
		}

	}

	/**
	 * A missing jpg or an undecodable image returns with nothing written to os, and non-jpg input
	 * goes through the shared tmp file. The logo is loaded from syoldfile only when the static one
	 * is null, and failures are logged.
	 */
	public static void Imagese(String oldfile, OutputStream os,
			String syoldfile, float to) {


		String filename = oldfile.substring(oldfile.lastIndexOf(".") + 1);
		String temp = "tmp";
		float alpha = to;

		try {

			Image img;
			if (!filename.equals("jpg")) {

				toReduce(oldfile, temp);
				img = ImageIO.read(new File(temp));

			} else {
				File f=new File(oldfile);
				
				// Existence is checked only on the jpg path; other extensions go to toReduce
				// unchecked.
				if(!f.exists())
					return;
					
				img = ImageIO.read(new File(oldfile));

			}
			if(img==null)
				return;
			  
			int width = img.getWidth(null);
			int height = img.getHeight(null);
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.drawImage(img, 0, 0, width, height, null);

			logger.info("syoldfile is "+syoldfile);
			if (logo == null) {
				logo = ImageIO.read(new File(syoldfile));

			}

			int lw = logo.getWidth(null);
			int lh = logo.getHeight(null);

			int sw = (width - lw) / 2;
			int sh = (height - lh) / 2;

			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP,
					alpha));

			g.drawImage(logo, sw, sh, lw, lh, null); 
			g.dispose();
			JPEGImageEncoder encoders = JPEGCodec.createJPEGEncoder(os);
			encoders.encode(image);

		} catch (Exception e) {

			e.printStackTrace();
			e.getMessage();
			logger.error("error:",e);
		}

	}

	/**
	 * Sample run on fixed local paths, calling the instance Imagefont, the nine-cell overload and
	 * the File overload. The nine-cell call passes t = 50, which falls to the default case, so
	 * only the first draw is made.
	 */
	public static void main(String[] args) {

		ImageOperation io = new ImageOperation();

		io.Imagefont("e:/work/demo3/img/rmb.jpg",
				"e:/work/demo3/img/rmb3.jpg", "fuck", (float) 0.3);
		io.Imagese("e:/work/demo3/img/rmb.jpg",
				"e:/work/demo3/img/rmb2.jpg", "e:/work/demo3/img/mark.jpg", 50, (float) 0.1);

		File f = new File("d:/demo/Winter.jpg");
		ImageOperation.Imagese(f, "d:/demo/winter2.jpg", "d:/demo/watermark.png", (float) 0.3);

	}
				
}
