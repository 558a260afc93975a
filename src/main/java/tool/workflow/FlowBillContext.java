/*
 * Global static registry; as a plain HashMap it gives no locking to concurrent writers.
 */
package tool.workflow;

import java.util.HashMap;
import java.util.Map;

/** 走流程的单据：单据类型 -> 待办里打开单据的处理地址，由各单据模块登记 */
public class FlowBillContext {
	public static final Map<String, String> actionMap = new HashMap<String, String>();
}
