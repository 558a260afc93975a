package sand.actionhandler.taskta.tool;

import java.sql.SQLException;

import tool.dao.BizObject;

/**
 * 任务工具（项目阶段用到的部分）
 */
public interface TaskTa {
	/** 阶段下任务的最早计划开始、最晚计划结束日期（plan_start_date, plan_end_date）与计划工时合计（plan_hour） */
	BizObject queryTaskDateByPhase(String phaseId) throws SQLException;
}
