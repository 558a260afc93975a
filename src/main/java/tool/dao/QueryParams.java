/*
 * Holds a main query statement and its count statement as a pair, so they can be passed around and
 * closed together.
 */
package tool.dao;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 查询语句与计数语句
 */
public class QueryParams {
	private PreparedStatement preStat;
	private PreparedStatement countPreStat;

	public PreparedStatement getPreStat() {
		return preStat;
	}

	public void setPreStat(PreparedStatement preStat) {
		this.preStat = preStat;
	}

	public PreparedStatement getCountPreStat() {
		return countPreStat;
	}

	public void setCountPreStat(PreparedStatement countPreStat) {
		this.countPreStat = countPreStat;
	}

	/**
	 * Null statements are skipped; preStat is closed first, so an SQLException there leaves
	 * countPreStat unclosed.
	 */
	public void closeAll() throws SQLException {
		if (preStat != null)
			preStat.close();
		if (countPreStat != null)
			countPreStat.close();
	}
}
