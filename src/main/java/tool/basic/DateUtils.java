/*
 * Formats and parses dates with a new SimpleDateFormat on every call, so no formatter is shared
 * between threads. The String and Date forms of formatDate and parse call each other to normalize
 * a text date or cut a Date down to a pattern's precision.
 */
package tool.basic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 日期的格式化与解析 */
public class DateUtils {
	public static final String PATTERN_YYYY = "yyyy";
	public static final String PATTERN_MM = "MM";
	public static final String PATTERN_DD = "dd";
	public static final String PATTERN_YYYYMM = "yyyy-MM";
	public static final String PATTERN_YYYYMMDD = "yyyy-MM-dd";

	/** 按格式输出日期，日期为空时返回空串 */
	public static String formatDate(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/** 把字符串日期按同一格式规整，如 2026-1-5 得 2026-01-05 */
	public static String formatDate(String date, String pattern) throws ParseException {
		return formatDate(parse(date, pattern), pattern);
	}

	public static Date parse(String date, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(date.trim());
	}

	/** 截到格式的精度，如按 yyyy-MM 得当月一日零点 */
	public static Date parse(Date date, String pattern) throws ParseException {
		// 2026-03-17 10:30 formatted with yyyy-MM gives 2026-03, which parses back as 2026-03-01
		// 00:00 in the default time zone. A null date becomes "", and parsing "" throws
		// ParseException.
		return parse(formatDate(date, pattern), pattern);
	}

	public static int getWeekOfYear(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// The week number follows the default locale's first day of week and minimal days in the
		// first week.
		return c.get(Calendar.WEEK_OF_YEAR);
	}
}
