/*
 * Sums up one phase's rows in task.task_ta with a single SQL query: earliest planned start, latest
 * planned end and total planned hours.
 */
package sand.actionhandler.taskta.tool;

import java.sql.SQLException;
import java.util.List;

import tool.dao.BizObject;
import tool.dao.QueryFactory;

public class TaskTaImpl implements TaskTa {

	@Override
	public BizObject queryTaskDateByPhase(String phaseId) throws SQLException {
		String sql = "select min(plan_start_date) plan_start_date, max(plan_end_date) plan_end_date, sum(plan_hour) plan_hour"
				+ " from task.task_ta where phase_id='" + String.valueOf(phaseId).replace("'", "''") + "'";
		List<BizObject> list = QueryFactory.rawExecuteQuerySQL(sql, null);
		// An aggregate query yields one row even when no task matches, its values then null; the
		// empty BizObject covers an empty list.
		return list.size() > 0 ? list.get(0) : new BizObject();
	}
}
