/*
 * Maps java.sql.Types codes to Java class names and lists the type codes that are treated as
 * supported.
 */
package tool.dao.util;

import java.sql.Types;

/**
 * JDBC 类型到 Java 类名的映射
 */
public class SQLTypeMapping {

	public static String getJavaTypeByJDBCType(int jdbcType) {
		switch (jdbcType) {
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.BIT:
		case Types.BOOLEAN:
			// All numeric kinds, BIT and BOOLEAN included, map to BigDecimal; any code not listed,
			// such as VARCHAR or CLOB, falls through to String.
			return "java.math.BigDecimal";
		case Types.DATE:
			return "java.sql.Date";
		case Types.TIME:
			return "java.sql.Time";
		case Types.TIMESTAMP:
			return "java.sql.Timestamp";
		case Types.BLOB:
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return "java.io.InputStream";
		default:
			return "java.lang.String";
		}
	}

	public static int[] getMaximumSupportedJDBCTypes() {
		// Builds a new array on each call, so a caller can change its copy; NULL and OTHER are
		// listed next to the concrete types.
		return new int[] { Types.VARCHAR, Types.NUMERIC, Types.TIMESTAMP, Types.DATE, Types.TIME, Types.BLOB,
				Types.CLOB, Types.INTEGER, Types.NULL, Types.OTHER };
	}
}
