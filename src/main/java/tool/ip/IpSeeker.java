/*
 * Finds the location text for a dotted IPv4 address in a binary IP database file. getInstance
 * keeps one seeker per path; each seeker loads the whole file into memory once and reads the first
 * and last index offsets from its header. getAddress binary-searches the 7-byte index entries for
 * the last start IP not above the address, then checks the record's end IP. It then follows mode
 * bytes to read the country and area strings.
 */
package tool.ip;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 按纯真 IP 库 (qqwry.dat) 查 IP 所在地。
 * 文件格式：头 8 字节为第一条、最后一条索引的偏移；索引每条 7 字节 (起始 IP 4 字节 + 记录偏移 3 字节，小端)；
 * 记录为结束 IP 4 字节，后接国家、地区。国家、地区可为 GBK 的 0 结尾串，或 0x01 (国家与地区都重定向)、
 * 0x02 (只重定向这一项) 加 3 字节偏移。
 */
public class IpSeeker {
	static Logger logger = Logger.getLogger(IpSeeker.class);
	/**
	 * Keyed by the path string exactly as passed, so two spellings of one file load it twice;
	 * access is guarded by the synchronized getInstance.
	 */
	private static Map<String, IpSeeker> instances = new HashMap<String, IpSeeker>();

	private byte[] data;
	private long firstIndex;
	private long lastIndex;

	private IpSeeker(String path) throws IOException {
		RandomAccessFile f = new RandomAccessFile(path, "r");
		try {
			// The int cast limits the data to files under 2 GB.
			data = new byte[(int) f.length()];
			f.readFully(data);
		} finally {
			f.close();
		}
		firstIndex = readLong(0, 4);
		lastIndex = readLong(4, 4);
	}

	public static synchronized IpSeeker getInstance(String path) throws IOException {
		IpSeeker s = instances.get(path);
		if (s == null) {
			s = new IpSeeker(path);
			instances.put(path, s);
		}
		return s;
	}

	/** ip 所在地 (国家 地区)，查不到或 ip 不合法时为 "未知地区" */
	public String getAddress(String ip) {
		long addr = parse(ip);
		if (addr < 0)
			return "未知地区";
		// hi is the index of the last entry: with offsets 100 and 121, (121-100)/7 = 3, which
		// gives entries 0 to 3.
		long lo = 0, hi = (lastIndex - firstIndex) / 7, found = -1;
		while (lo <= hi) {
			long mid = (lo + hi) / 2;
			long start = readLong(firstIndex + mid * 7, 4);
			// Keeps the rightmost entry whose start is at or below addr; found stays -1 when addr
			// lies below every start.
			if (start <= addr) {
				found = mid;
				lo = mid + 1;
			} else
				hi = mid - 1;
		}
		if (found < 0)
			return "未知地区";
		long record = readLong(firstIndex + found * 7 + 4, 3);
		// The record opens with the range's end IP, and an address past it falls in a gap between
		// ranges.
		if (addr > readLong(record, 4))
			return "未知地区";
		try {
			return readLocation(record + 4).trim();
		} catch (UnsupportedEncodingException e) {
			return "未知地区";
		}
	}

	private String readLocation(long pos) throws UnsupportedEncodingException {
		// Mode 0x01 redirects both fields, so the target is parsed again as a full location.
		int mode = data[(int) pos] & 0xFF;
		if (mode == 0x01)
			return readLocation(readLong(pos + 1, 3));
		String country;
		long areaPos;
		if (mode == 0x02) {
			country = readString(readLong(pos + 1, 3));
			// After a 0x02 country redirect, the area follows the mode byte and its 3-byte offset.
			areaPos = pos + 4;
		} else {
			country = readString(pos);
			// For an inline country, the area starts after the string and its zero terminator.
			areaPos = pos + stringLength(pos) + 1;
		}
		return country + " " + readArea(areaPos);
	}

	private String readArea(long pos) throws UnsupportedEncodingException {
		int mode = data[(int) pos] & 0xFF;
		if (mode == 0x01 || mode == 0x02) {
			long p = readLong(pos + 1, 3);
			// An offset of zero stands for no area and yields an empty string.
			return p == 0 ? "" : readString(p);
		}
		return readString(pos);
	}

	private int stringLength(long pos) {
		int n = 0;
		while (data[(int) pos + n] != 0)
			n++;
		return n;
	}

	private String readString(long pos) throws UnsupportedEncodingException {
		return new String(data, (int) pos, stringLength(pos), "GBK");
	}

	private long readLong(long pos, int len) {
		long v = 0;
		for (int i = 0; i < len; i++)
			v |= (long) (data[(int) pos + i] & 0xFF) << (8 * i);
		return v;
	}

	private static long parse(String ip) {
		if (ip == null)
			return -1;
		String[] p = ip.trim().split("\\.");
		if (p.length != 4)
			return -1;
		long v = 0;
		try {
			for (String s : p) {
				int b = Integer.parseInt(s);
				// Rejects parts such as "-1" or "256" that parseInt would accept.
				if (b < 0 || b > 255)
					return -1;
				v = v * 256 + b;
			}
		} catch (NumberFormatException e) {
			return -1;
		}
		return v;
	}
}
