/*
 * Declares user lookups: one or several by id, a count for a dept_id, and user id arrays for one
 * or several grade rate ids.
 */
package tool.basic.service;

import java.sql.SQLException;
import java.util.List;
import tool.dao.BizObject;

public interface UserService {
	BizObject getById(String id) throws SQLException;

	List<BizObject> queryUsersByIds(String[] userids) throws SQLException;

	int countUsersByDeptId(String dept_id) throws SQLException;

	String[] queryUserIdsByGradeRateId(String grade_rate_id) throws SQLException;

	String[] queryUserIdsByGradeRateIds(String[] grade_rate_ids) throws SQLException;
}
