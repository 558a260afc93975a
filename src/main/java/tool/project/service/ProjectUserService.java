/*
 * Declares project membership operations: adding or updating a user in a project with a department
 * and optional status, removing by a single id, by user and project, or for a whole project, and
 * listing members, pending approvals and a user's projects.
 */
package tool.project.service;

import java.sql.SQLException;
import java.util.List;

import tool.dao.BizObject;

/**
 * 项目成员服务
 */
public interface ProjectUserService {
	void addOrUpdatePUser(String userId, String deptId, String projectId) throws SQLException;

	void addOrUpdatePUser(String userId, String deptId, String projectId, String status) throws SQLException;

	void delPUser(String p_userId) throws SQLException;

	void delPUser(String userId, String projectId) throws SQLException;

	void delPUserByProjectId(String projectId) throws SQLException;

	List<BizObject> queryUsersListByProjectId(String projectId) throws SQLException;

	List<BizObject> queryPendingApproval(String managerId) throws SQLException;

	List<BizObject> getProjectIdsByUserId(String user_id) throws SQLException;

	String getProjectUsersByProjectId(String project_id) throws SQLException;
}
