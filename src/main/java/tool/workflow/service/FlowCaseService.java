/*
 * Declares flow-case operations keyed by case, bill or flow id: starting a case for a bill at a
 * point with an importance, ending it with a status, moving it to a point, saving a whole case
 * object, checking a bill's audit state, counting its cases, looking up its case id or object, and
 * checking whether a flow has cases.
 */
package tool.workflow.service;

import java.io.Serializable;
import java.sql.SQLException;
import tool.dao.BizObject;

public interface FlowCaseService {
	String addFlowCase(String name, String billId, String billType, String flowId,String userId,String deptId,String pointId,String importance) throws SQLException;

	void endFlowCase(String id,String status) throws SQLException;

	void updateFlowCase(String id,String pointId) throws SQLException;

	<T extends Serializable> void updateFlowCase(T flowCase) throws SQLException;

	boolean isAllAuditedByBillId(String billId) throws SQLException;

	int getFlowCaseCntByBillId(String billId) throws SQLException;

	String queryFlowCaseIdByBillIdForNew(String billId) throws SQLException;

	BizObject queryFlowCaseByBillIdForNew(String billId) throws SQLException;

	boolean validateExsitFlowCaseByFlowId(String flowId) throws SQLException;
}
