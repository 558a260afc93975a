// Stand-in for Sun's Jimi image library (gone from Java): only what sand.image.ImageOperation calls.
package com.sun.jimi.core;

public class JimiException extends Exception {
	public JimiException(String message) {
		super(message);
	}
}
