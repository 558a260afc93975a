/*
 * Declares burn-down operations for projects. They record hours against a project, task and
 * executant, read remaining or per-type hours as BigDecimal, and assemble chart data for several
 * projects over a date range and an x-axis scale.
 */
package tool.project.service;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

import tool.dao.BizObject;

/**
 * 项目燃尽图服务
 */
public interface ProjectBurnDownService {
	void burnDownSource(String projectId, String taskId, String executantId, String bill_type, Double hours) throws SQLException;

	/**
	 * Unlike burnDownSource, this takes the id of the bill the hours come from.
	 */
	void burnDown(String projectId, String taskId, String executantId, String billId, String bill_type, Double hours) throws SQLException;

	BigDecimal getRemainHours(String projectId) throws SQLException;

	BigDecimal getTypeHours(String projectId, String type) throws SQLException;

	Map<String, List> viewBurnDown(String[] project_Ids, String x_scale, String startDate, String endDate) throws SQLException, ParseException;

	List<BizObject> getRecentlyRemainHours(String projectId, String xscales, int xscales_value) throws SQLException;
}
