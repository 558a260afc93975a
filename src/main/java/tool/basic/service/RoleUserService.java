/*
 * Declares links between role ids and user ids. Links are added or updated from ids (returning a
 * String) or from a generic object, and deleted by link id, role id or role ids. Role-user rows or
 * users can be listed for one role, a role array or a role list. It also filters role ids to those
 * a user holds and checks whether a role and user pair exists. Every method throws SQLException.
 */
package tool.basic.service;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import tool.dao.BizObject;

public interface RoleUserService {
	String addOrUpdateRoleUser(String id, String roleId, String userId) throws SQLException;

	<T extends Serializable> void addOrUpdateRoleUser(T re_b_role_user) throws SQLException;

	List<BizObject> getRoleUsersByRoleId(String roleId) throws SQLException;

	List<BizObject> getRoleUsersListByRoleId(String roleId) throws SQLException;

	List<BizObject> getUsersListByRoleLists(List roleList) throws SQLException;

	List<BizObject> getUsersByRoles(String[] roles) throws SQLException;

	List<BizObject> getUsersByRoleLists(List roleList) throws SQLException;

	List<BizObject> getRoleUsersByRoles(String[] roles) throws SQLException;

	void deleteRoleUsersById(String id) throws SQLException;

	void deleteRoleUsersByRoleId(String roleId) throws SQLException;

	void deleteRoleUsersByRoles(String[] rolesId) throws SQLException;

	String[] queryRolesByRoleIdsWithUserId(String[] role_ids, String user_id) throws SQLException;

	boolean validateIsExist(String roleId, String userId) throws SQLException;
}
