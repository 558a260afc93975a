/*
 * Declares resource-load steps: turning a plugin BizObject into a list of rows, grouping a list
 * into a two-level map for a type, and reading a per-day hour figure for a type and department.
 */
package tool.project.service;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

import tool.dao.BizObject;

/**
 * 资源负载服务：按人或部门统计每天的计划工时及占比
 */
public interface SLService {
	List<BizObject> encapsulationData(BizObject plugin) throws SQLException, ParseException;

	Map<String, Map<String, BizObject>> computeAvgHours(List<BizObject> objList, String type) throws SQLException;

	Double getdayHours(String type, String dept_id) throws NumberFormatException, SQLException;
}
