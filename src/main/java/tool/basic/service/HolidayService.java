/*
 * Declares a holiday test for one Date and a BizObject list for a date range given as text.
 */
package tool.basic.service;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import tool.dao.BizObject;

public interface HolidayService {
	boolean isHoliday(Date date) throws SQLException;

	List<BizObject> getDates(String start_date, String end_date) throws SQLException, ParseException;
}
