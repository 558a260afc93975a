/*
 * Divides through BigDecimal.valueOf with HALF_UP rounding, e.g. divide(2, 3, 2) gives 0.67.
 */
package tool.basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** 数值计算 */
public class MathUtils {
	/** v1/v2，保留 scale 位小数（四舍五入），除数为 0 时得 0 */
	public static BigDecimal divide(double v1, double v2, int scale) {
		if (v2 == 0)
			return BigDecimal.ZERO;
		return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP);
	}
}
