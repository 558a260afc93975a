/*
 * Builds a quoted SQL in-list with single quotes doubled. For example {"a","O'K"} gives
 * ('a','O''K'), null or empty input gives (''), and a null element becomes ''.
 */
package tool.basic;

/** 公共方法 */
public class PublicUtils {
	/** 拼出 SQL 的 in 条件：('a','b')；为空时 ('')，什么也不匹配 */
	public static String AssembleInConditions(String[] values) {
		StringBuilder sb = new StringBuilder("(");
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (i > 0)
					sb.append(",");
				sb.append("'").append(values[i] == null ? "" : values[i].replace("'", "''")).append("'");
			}
		}
		if (sb.length() == 1)
			sb.append("''");
		return sb.append(")").toString();
	}
}
