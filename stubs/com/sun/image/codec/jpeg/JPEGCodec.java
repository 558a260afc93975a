// Stand-in for the JDK's removed com.sun.image.codec.jpeg, over javax.imageio: only what
// sand.image.ImageOperation calls.
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
	public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
		return new JPEGImageEncoder(dest);
	}
}
