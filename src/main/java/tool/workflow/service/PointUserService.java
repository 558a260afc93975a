/*
 * Declares user lookups for a point, either as user objects or as point-user records.
 */
package tool.workflow.service;

import java.sql.SQLException;
import java.util.List;
import tool.dao.BizObject;

public interface PointUserService {
	List<BizObject> getAllUsersByPointId(String pointId) throws SQLException;

	List<BizObject> getAllPointUsersByPointId(String pointId) throws SQLException;
}
