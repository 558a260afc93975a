/*
 * Declares point queries within a flow: get by id, start, end, all and inner points, the bill
 * types used, and a bill type's start point. It also tests whether a point is a start, end or auto
 * point, or whether a flow has an attribute for a bill type, and provides deletePoint. All methods
 * throw SQLException.
 */
package tool.buflow.service;

import java.sql.SQLException;
import java.util.List;

import tool.dao.BizObject;

/**
 * 业务流程节点服务
 */
public interface PointBuService {
	BizObject getById(String id) throws SQLException;

	List<BizObject> getStartPointByFlowId(String flowId) throws SQLException;

	List<BizObject> getEndPointByFlowId(String flowId) throws SQLException;

	boolean isStartPoint(String pointId) throws SQLException;

	boolean isEndPoint(String pointId) throws SQLException;

	boolean isAutoPoint(String pointId) throws SQLException;

	List<BizObject> getAllFlowPoint(String flowId) throws SQLException;

	void deletePoint(String id) throws SQLException;

	List<BizObject> getFlowInnerPoint(String flowId) throws SQLException;

	boolean isHaveAttribute(String billtype, String flowId, String type) throws SQLException;

	List<String> getAllBilltypeByflowId(String flowId) throws SQLException;

	BizObject getBillStartPoints(String flowId, String billtype) throws SQLException;
}
