/*
 * Declares run-time queries over a business flow. It finds a bill type's start point, and the
 * points after a given point overall, by bill type or by attribute type. It also tests for an
 * attribute, reads a point's attribute type, lists points of given types, checks whether two bills
 * with their tables and points share one flow, and calls getDailyPoint. All methods throw
 * SQLException.
 */
package tool.buflow.service;

import java.sql.SQLException;
import java.util.List;

import tool.dao.BizObject;

/**
 * 业务流程运行时查询服务
 */
public interface BuFlowEngineService {
	BizObject getBillStartPoint(String flowId, String billtype) throws SQLException;

	List getNextPoints(String prePointBuId) throws SQLException;

	List getNextBillAttributePoint(String billtype, String prePointBuId, String type) throws SQLException;

	List getNextBillPoint(String billtype, String prePointBuId) throws SQLException;

	boolean isHaveAttribute(String billtype, String flowId, String type) throws SQLException;

	String getPointAttributeType(String pointId) throws SQLException;

	List<BizObject> getAttributeTypePoint(String billtype, String type[]) throws SQLException;

	boolean isUnifiedFlow(String id1, String id2, String table1, String table2, String point1, String point2) throws SQLException;

	String getDailyPoint(String pointId, String type) throws SQLException;
}
