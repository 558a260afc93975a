/*
 * Declares flow notification settings: listing the notified users of a flow by notify type,
 * listing a flow's records, saving a user list or one record under a notify type, and deleting
 * one, several or all of a flow's records.
 */
package tool.workflow.service;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import tool.dao.BizObject;

public interface FlowNotifyService {
	List<BizObject> getNotifyUsersListByFlowId(String flowId,String notifyType) throws SQLException;

	List<BizObject> queryNotifysByFlowId(String flowId) throws SQLException;

	void addOrUpdateNotifys(String flowId, List usersList, String notify_type) throws SQLException;

	<T extends Serializable> void addOrUpdateNotify(T notify, String notify_type) throws SQLException;

	void delete(String id) throws SQLException;

	<T extends Serializable> void deletes(List<T> notifys) throws SQLException;

	void deletes(String flowId) throws SQLException;
}
