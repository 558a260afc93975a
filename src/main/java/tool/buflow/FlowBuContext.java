/*
 * Bill type to next-bill-type table, filled once at class load; testtask_qa maps to an empty
 * array, so nothing may follow it.
 */
package tool.buflow;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务流程常量：单据类型（表名）可以连到的下级单据类型
 */
public class FlowBuContext {
	public static final Map<String, String[]> nextBillMap = new HashMap<String, String[]>();
	static {
		nextBillMap.put("project_pj", new String[] { "task_ta", "testtask_qa" });
		nextBillMap.put("task_ta", new String[] { "testtask_qa" });
		nextBillMap.put("testtask_qa", new String[] {});
	}
}
