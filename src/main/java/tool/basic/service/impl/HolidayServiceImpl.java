/*
 * Answers calendar questions from the holiday table: whether one date is a holiday, and which rows
 * lie in a date range. Both methods format their dates with DateUtils.PATTERN_YYYYMMDD, build a
 * filter on the dates column from them and run it through a new QueryFactory.
 */
package tool.basic.service.impl;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import tool.basic.BasicContext;
import tool.basic.DateUtils;
import tool.basic.service.HolidayService;
import tool.dao.BizObject;
import tool.dao.QueryFactory;

public class HolidayServiceImpl implements HolidayService {
	@Override
	public boolean isHoliday(Date date) throws SQLException {
		QueryFactory qf = new QueryFactory("holiday");
		qf.setHardcoreFilter("dates='" + DateUtils.formatDate(date, DateUtils.PATTERN_YYYYMMDD) + "'");
		List<BizObject> list = qf.query();
		// A date is a holiday unless some matching row marks it HOLIDAY_IS_HOLIDAY_NO, so a date
		// with no row at all returns true.
		for (BizObject biz : list) {
			if (biz.getString("is_holiday").equals(BasicContext.HOLIDAY_IS_HOLIDAY_NO)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public List<BizObject> getDates(String start_date, String end_date) throws SQLException, ParseException {
		QueryFactory qf = new QueryFactory("holiday");
		// Both bounds are inclusive, and rows come back ordered by dates.
		qf.setHardcoreFilter(new StringBuilder().append("dates>='").append(DateUtils.formatDate(start_date, DateUtils.PATTERN_YYYYMMDD)).append("' and ").append("dates<='").append(DateUtils.formatDate(end_date, DateUtils.PATTERN_YYYYMMDD)).append("'").toString());
		qf.setOrderBy("dates");
		return qf.query();
	}
}
