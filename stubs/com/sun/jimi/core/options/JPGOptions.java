// Stand-in for Sun's Jimi image library (gone from Java): JPEG quality 0-100 for JimiWriter.
package com.sun.jimi.core.options;

public class JPGOptions {
	private int quality = 75;

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public int getQuality() {
		return quality;
	}
}
