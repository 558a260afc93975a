package tool.basic;

/**
 * 公共工具
 */
public class PublicUtils {
	/** 拼成 SQL 的 in 条件，如 ('a','b')；空时为 ('') */
	public static String AssembleInConditions(String[] values) {
		StringBuilder sb = new StringBuilder("(");
		if (values == null || values.length == 0)
			sb.append("''");
		for (int i = 0; values != null && i < values.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append("'").append(String.valueOf(values[i]).replace("\\", "\\\\").replace("'", "''")).append("'");
		}
		return sb.append(")").toString();
	}
}
