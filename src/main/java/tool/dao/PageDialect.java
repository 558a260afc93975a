/*
 * Pages MySQL queries: processPage runs the count statement and returns the row offset, and
 * addPageParam appends that offset and the page size to fill the two placeholders that
 * getLimitString adds.
 */
package tool.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 分页方言：MySQL 用 limit ?, ?
 */
public class PageDialect {

	public static boolean supportsLimit(String dbType) {
		return QueryFactory.DATABASE_TYPE_MYSQL.equalsIgnoreCase(dbType);
	}

	public static String getLimitString(String sql, String dbType) {
		return sql + " limit ?, ?";
	}

	/** 执行计数语句，算好页数，返回本页第一条记录的偏移 */
	public static int processPage(PreparedStatement cpst, PageVariable pv) throws SQLException {
		ResultSet rs = cpst.executeQuery();
		pv.rowcount = rs.next() ? rs.getInt(1) : 0;
		rs.close();
		// A non-positive page size is replaced before the division below, which would otherwise
		// divide by zero.
		if (pv.getPsize() <= 0)
			pv.setPsize(100000);
		if (pv.npage < 0)
			pv.npage = 0;
		pv.totalpage = (pv.rowcount + pv.getPsize() - 1) / pv.getPsize();
		// E.g. 25 rows, size 10, npage 5: totalpage is 3, npage is clamped to 2, the offset is 20,
		// the records are 21 to 25, and there is no next page.
		if (pv.npage > 0 && pv.npage >= pv.totalpage)
			pv.npage = Math.max(pv.totalpage - 1, 0);
		int index = pv.npage * pv.getPsize();
		pv.startrecord = index + 1;
		pv.endrecord = Math.min(index + pv.getPsize(), pv.rowcount);
		pv.hasPreviousPage = pv.npage > 0;
		pv.hasNextPage = pv.npage < pv.totalpage - 1;
		return index;
	}

	public static void addPageParam(List<Object> params, String dbType, int index, int pagesize) {
		params.add(index);
		params.add(pagesize);
	}
}
