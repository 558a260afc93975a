/*
 * Declares links between BRole ids and fun ids: deleting them for one or several roles, adding
 * from an id array or a generic list, and querying them for one or several roles. It also covers
 * checking whether a fun exists for a set of roles and copying links from one role id to another.
 * All methods throw SQLException.
 */
package tool.basic.service;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import tool.dao.BizObject;

public interface BRoleFunService {
	void deleteBRoleFunByBRole(String b_role_id) throws SQLException;

	void deleteBRoleFunByBRoles(String[] b_role_ids) throws SQLException;

	<T extends Serializable> void addBRoleFun(String b_role_id, String[] funIds) throws SQLException;

	<T extends Serializable> void addBRoleFun(String b_role_id, List<T> funs) throws SQLException;

	List<BizObject> queryBRoleFunsByRoles(String[] b_roles) throws SQLException;

	List<BizObject> queryBRolefunsByRole(String b_role) throws SQLException;

	boolean validateExsitBRoleFun(String fun_id, String[] b_roles) throws SQLException;

	void copyBRoleFun(String old_b_role_id, String new_b_role_id) throws SQLException;
}
