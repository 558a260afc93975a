/*
 * Formats the current time as text and measures the gap between two yyyyMMddHHmmss timestamps in a
 * chosen unit. Each method catches any exception, prints it, and returns a fallback from its
 * finally block: null for formatting, -1 for subTime.
 */
package tool.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期相关操作
 * 
 */
public class DateTime {

	/**
	 * 得到当前的日期时间信息 格式为 yyyyMMdd HH:mm:ss
	 * 
	 * @return String 当前的日期时间信息 格式为 yyyyMMdd HH:mm:ss
	 */
	public static String getTime() {
		String returnValue = null;
		try {
			Date currentTime = new Date();
			java.text.SimpleDateFormat df = new java.text.SimpleDateFormat(
					"yyyyMMdd HH:mm:ss");
			returnValue = df.format(currentTime);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Returning from finally hands back whatever was assigned, so a failure yields null
			// instead of an exception.
			return returnValue;
		}
	}

	/**
	 * 得到当前的日期时间信息
	 * 
	 * @param p_DateTimeFmt
	 *            定义日期时间格式
	 * @return String 当前的日期时间信息
	 */
	public static String getTime(String p_DateTimeFmt) {
		String returnValue = null;
		try {
			// A null pattern gives null. An invalid pattern makes SimpleDateFormat throw, which is
			// caught, and null is returned.
			if (p_DateTimeFmt != null) {
				Date currentTime = new Date();
				java.text.SimpleDateFormat df = new java.text.SimpleDateFormat(
						p_DateTimeFmt);
				returnValue = df.format(currentTime);
			}
		} catch (Exception e) {
			returnValue = null;
			e.printStackTrace();
		} finally {
			return returnValue;
		}
	}

	/**
	 * 返回间隔时间，精确到秒
	 * 
	 * @param p_StartTime
	 *            开始时间
	 * @param p_EndTime
	 *            结束时间
	 * @param p_Unit
	 *            返回间隔的单位(取值为y,M,d,H,m,s)
	 * @return int 时间间隔
	 */
	public static int subTime(String p_StartTime, String p_EndTime,
			String p_Unit) {
		int returnValue = -1;
		try {
			// Both timestamps must be exactly 14 characters long and the unit must be found in
			// "yMdHms". Otherwise the result stays -1.
			if (p_StartTime != null && p_StartTime.length() == 14
					&& p_EndTime != null && p_EndTime.length() == 14
					&& p_Unit != null && "yMdHms".indexOf(p_Unit) != -1) {
				java.text.SimpleDateFormat df = new java.text.SimpleDateFormat(
						"yyyyMMddHHmmss");
				// SimpleDateFormat is lenient by default, so out-of-range fields such as month 13
				// roll over instead of failing.
				Date StartTime = df.parse(p_StartTime);
				Date EndTime = df.parse(p_EndTime);
				Calendar startCalendar = Calendar.getInstance();
				Calendar endCalendar = Calendar.getInstance();
				startCalendar.setTime(StartTime);
				endCalendar.setTime(EndTime);
				int CalendarUnit = Calendar.SECOND;
				if (p_Unit.equals("y"))
					CalendarUnit = Calendar.YEAR;
				else if (p_Unit.equals("M"))
					CalendarUnit = Calendar.MONTH;
				else if (p_Unit.equals("d"))
					CalendarUnit = Calendar.DAY_OF_MONTH;
				else if (p_Unit.equals("H"))
					CalendarUnit = Calendar.HOUR_OF_DAY;
				else if (p_Unit.equals("m"))
					CalendarUnit = Calendar.MINUTE;
				// Years and months are counted in whole calendar months. Example: a start on the
				// 15th at noon and an end on the 15th of the next month at midnight gives a raw
				// count of 1. Start plus one month then lands after the end, so the count is
				// lowered to 0.
				if (CalendarUnit == Calendar.YEAR || CalendarUnit == Calendar.MONTH) {
					// 整月数：不满一月的部分不计
					int months = (endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR)) * 12
							+ endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH);
					startCalendar.add(Calendar.MONTH, months);
					if (months > 0 && startCalendar.after(endCalendar))
						months--;
					if (months < 0 && startCalendar.before(endCalendar))
						months++;
					// Years are whole months divided by 12 with truncation, so 23 months gives 1
					// year.
					returnValue = CalendarUnit == Calendar.YEAR ? months / 12 : months;
				} else
					returnValue = (int) ((EndTime.getTime() - StartTime.getTime()) / new long[] { 1000L, 60000L, 3600000L, 86400000L }["smHd".indexOf(p_Unit)]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return returnValue;
		}
	}

}
