/*
 * Static helpers for year-month strings: one gives the first day of a month and of the next, the
 * other packs year and month into digits.
 */
package sand.depot.business.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class DateFormat {
    /**
     * 获得给定日期对应的月份第一天和下月第一天（日期的间隔）
     * @param dateString 给定日期
     */
    public static List getDateDispersion(String dateString) {
    	List list=new ArrayList();
    	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM");
    	Date date=null;
    	try {
			date=sdf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	// The start keeps the caller's own month text, padded or not.
    	String startdate=dateString+"-1";
    	list.add(startdate);
    	Calendar cl = Calendar.getInstance();
        cl.setTime(date);
        cl.add(Calendar.MONTH, 1);
        int year = cl.get(Calendar.YEAR);
        // Calendar months are zero-based, hence the +1; month 12 rolls into month 1 of the next
        // year, written unpadded as year-1-1.
        int month = cl.get(Calendar.MONTH)+1;
        String enddate=year+"-"+month+"-1";
    	list.add(enddate);
        return list;
    }
    /**
     * 把"年-月"形式的日期转成年份后接两位月份的字符串.
     */
    public static String getDateString(String dateString)
    {
    	StringTokenizer st=new StringTokenizer(dateString,"-");
    	String yearmonth=st.nextToken();
    	String datemonth=st.nextToken();
    	// Only the first two tokens are read; a one-digit month such as 3 becomes 03.
    	if(datemonth.length()==1)
    	{
    		datemonth="0"+datemonth;
    	}
    	return yearmonth+datemonth;
    }
}
