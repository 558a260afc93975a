/*
 * Declares flow point operations: fetching by id, finding a flow's start point with or without
 * prepared rows, listing a flow's points, testing for start and end points, validating points and
 * their users or roles, walking back from a point to all earlier points for a bill, saving,
 * deleting, settling prepared rows, and checking manager points.
 */
package tool.workflow.service;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import tool.dao.BizObject;

public interface PointService {
	BizObject getById(String id) throws SQLException;

	BizObject getStartPointByFlowId(String flowId) throws SQLException;

	BizObject getStartPointWithPrepareByFlowId(String flowId) throws SQLException;

	List<BizObject> queryPointsByFlowId(String flowId) throws SQLException;

	boolean isStartPoint(String pointId) throws SQLException;

	boolean isEndPoint(String pointId) throws SQLException;

	boolean validatePoint(String flowId) throws SQLException;

	boolean validatePointUsersOrRoles(String flowId) throws SQLException;

	List<BizObject> getAllPrePointsListByNextPointId(String flowId, String pointId, String billId) throws SQLException;

	String[] getAllPrePointIdsByNextPointId(String flowId, String pointId, String billId) throws SQLException;

	<T extends Serializable> String addOrUpdate(T p) throws SQLException;

	/**
	 * Reports its outcome as a boolean, while deleteByFlowId returns nothing.
	 */
	boolean delete(String id, String flowId) throws SQLException;

	void deleteByFlowId(String flowId) throws SQLException;

	void disposePrepare(String flowId) throws SQLException;

	boolean validateManagerPoint(String pointId) throws SQLException;
}
