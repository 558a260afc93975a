/*
 * Declares role lookups for a point, as role objects, role ids or point-role records.
 */
package tool.workflow.service;

import java.sql.SQLException;
import java.util.List;
import tool.dao.BizObject;

public interface PointRoleService {
	List<BizObject> getAllRolesByPointId(String pointId) throws SQLException;

	String[] getAllRolesIdByPointId(String pointId) throws SQLException;

	List<BizObject> getAllPointRolesByPointId(String pointId) throws SQLException;
}
