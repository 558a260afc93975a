/*
 * Declares bill-role records keyed by bill id, bill type and role id. It covers get by id,
 * add-or-update with or without a duty, and deletion by id or by bill. Queries return role id
 * arrays, BizObject lists, or one role for a bill type and role name, and further queries list
 * general roles and the ReRoles variants by bill or BRole. Every method throws SQLException.
 */
package tool.basic.service;

import java.sql.SQLException;
import java.util.List;
import tool.dao.BizObject;

public interface BRoleService {
	BizObject getById(String id) throws SQLException;

	void addOrUpdateBillRole(String id, String billId, String billType, String roleId, String duty) throws SQLException;

	void addOrUpdateBillRole(String id, String billId, String billType, String roleId) throws SQLException;

	void deleteBillRoleById(String id) throws SQLException;

	void deleteBillRolsByBillId(String billId) throws SQLException;

	String[] queryRoleIdsByBillId(String billId) throws SQLException;

	List<BizObject> queryRolesByBillId(String billId) throws SQLException;

	List<BizObject> queryAllGeneralReRoles() throws SQLException;

	List<BizObject> queryReRolesByBillId(String billId) throws SQLException;

	String queryRoleByBillTypeAndRoleName(String billId, String billType, String roleName) throws SQLException;

	List<BizObject> queryGeneralRolesByBillType(String billType) throws SQLException;

	List<BizObject> queryReRolesByBRoleIdAndBillId(String billId, String b_role_id) throws SQLException;
}
