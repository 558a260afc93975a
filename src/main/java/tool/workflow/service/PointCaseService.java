/*
 * Declares operations on point cases that tie a flow case to a point: creating one, updating or
 * ending it with an agree status and importance, checking agreement and disposal for one id,
 * several ids or a set of points within a case, and listing point-case ids by bill or by flow
 * case.
 */
package tool.workflow.service;

import java.sql.SQLException;
import tool.dao.BizObject;

public interface PointCaseService {
	BizObject getById(String id) throws SQLException;

	BizObject addPointCase(String flowCaseId, String pointId, String importance) throws SQLException;

	BizObject updatePointCase(String id, String agreeStatus, String importance) throws SQLException;

	BizObject endPointCase(String id, String agreeStatus) throws SQLException;

	boolean isAllAgreeByPointCaseId(String pointCaseId) throws SQLException;

	boolean isAllDisposeByPointCaseIds(String[] pointCaseIds) throws SQLException;

	boolean isAllDisposeByPointIds(String[] pointIds, String flowCaseId) throws SQLException;

	boolean isDisposeByPointCaseId(String pointCaseId) throws SQLException;

	String[] queryNoProcessPointCaseIdByBillId(String billId) throws SQLException;

	String[] queryPointCaseIdByFlowCaseId(String flowCaseId) throws SQLException;

	/**
	 * The lookup takes an importance, as creation and update also do.
	 */
	BizObject getPointCaseByFlowCaseIdWithPointIdForOpen(String flowCaseId, String pointId, String importance) throws SQLException;

	boolean isOpenByPointId(String pointId) throws SQLException;
}
