/*
 * Declares role records: add-or-update from id, name, type and isvalid returning a String, general
 * roles created for a bill type, deleting one or many ids, queries by ids or type, and get by id.
 */
package tool.basic.service;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import tool.dao.BizObject;

public interface RoleService {
	String addOrUpdateRole(String id, String name, String type, String isvalid) throws SQLException;

	List<BizObject> addGeneralRoleByBillType(String billType) throws SQLException;

	void deleteRole(String id);

	void deleteRole(String[] ids);

	<T extends Serializable> List<T> queryRolesByRoleIds(String[] roleIds) throws SQLException;

	<T extends Serializable> List<T> queryRolesByType(String type) throws SQLException;

	BizObject getById(String id) throws SQLException;
}
