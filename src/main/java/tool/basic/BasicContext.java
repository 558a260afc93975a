package tool.basic;

/** 基础数据的常量 */
public class BasicContext {
	/** holiday.is_holiday：工作日 */
	public static final String HOLIDAY_IS_HOLIDAY_NO = "0";
}
