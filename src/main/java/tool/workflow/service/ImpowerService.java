/*
 * Declares delegation records: adding and revoking them, fetching one by id, and listing the users
 * tied to an authorized user for a bill type, either as objects or as ids.
 */
package tool.workflow.service;

import java.sql.SQLException;
import java.util.List;
import tool.dao.BizObject;

public interface ImpowerService {
	void addImpower(BizObject impower) throws SQLException;

	void revokeImpower(String impowerId) throws SQLException;

	BizObject getById(String id) throws SQLException;

	List<BizObject> queryImpowerUsersByAuthorizedUserId( String authorizedUserId,String bill_type) throws SQLException;

	String[] queryImpowerUseridsByAuthorizedUserId(String authorizedUserId,String bill_type) throws SQLException;
}
