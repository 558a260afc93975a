/*
 * Singleton reached through getInstance; getSequenceId returns a fresh random UUID and does not
 * use the sequence name it is given.
 */
package tool.dao;

import java.sql.SQLException;

/**
 * 主键生成(JDO.main 测试用)：新主键均为 UUID
 */
public class IdDBGenerator {
	private static IdDBGenerator instance = new IdDBGenerator();

	public static IdDBGenerator getInstance() {
		return instance;
	}

	public String getSequenceId(String name) throws SQLException {
		return UidGenerator.getUUId();
	}
}
