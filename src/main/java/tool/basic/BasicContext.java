package tool.basic;

/**
 * 基础数据常量
 */
public class BasicContext {
	/** holiday.is_holiday：0 工作日，1 节假日 */
	public static final String HOLIDAY_IS_HOLIDAY_NO = "0";
}
