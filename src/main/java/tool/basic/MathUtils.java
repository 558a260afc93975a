package tool.basic;

import java.math.BigDecimal;

/**
 * 数值工具
 */
public class MathUtils {
	/** a/b，保留 scale 位小数，b 为 0 时得 0 */
	public static BigDecimal divide(double a, double b, int scale) {
		if (b == 0)
			return BigDecimal.ZERO.setScale(scale);
		return new BigDecimal(String.valueOf(a)).divide(new BigDecimal(String.valueOf(b)), scale, BigDecimal.ROUND_HALF_UP);
	}
}
