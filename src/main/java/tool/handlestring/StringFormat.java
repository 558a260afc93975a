/*
 * Converts between byte strings (one char per byte) and uppercase hex text, and checks integer
 * strings against a range.
 */
package tool.handlestring;

/**
 * 字符串格式转换
 */
public class StringFormat {
	private static final String HEX = "0123456789ABCDEF";

	/** 每个字节(ISO-8859-1 字符)转成两位十六进制字符 */
	public static String BCD2ASC(String bcd) {
		StringBuilder sb = new StringBuilder(bcd.length() * 2);
		for (int i = 0; i < bcd.length(); i++) {
			// The mask keeps only the low byte, so a char above 0xFF loses its high bits; e.g. 'A'
			// (0x41) becomes "41".
			int b = bcd.charAt(i) & 0xFF;
			sb.append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0x0F));
		}
		return sb.toString();
	}

	/** 两位十六进制字符还原成一个字节(ISO-8859-1 字符) */
	public static String ASC2BCD(String asc) {
		if (asc.length() % 2 != 0)
			throw new IllegalArgumentException("十六进制串长度须为偶数：" + asc);
		StringBuilder sb = new StringBuilder(asc.length() / 2);
		for (int i = 0; i < asc.length(); i += 2)
			sb.append((char) Integer.parseInt(asc.substring(i, i + 2), 16));
		return sb.toString();
	}

	/** s 是 min 到 max 之间的整数 */
	public static boolean isValidInteger(String s, int min, int max) {
		try {
			// trim lets surrounding spaces pass, and both bounds are inclusive.
			int i = Integer.parseInt(s.trim());
			return i >= min && i <= max;
		} catch (RuntimeException e) {
			return false;
		}
	}
}
