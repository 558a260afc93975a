/*
 * Declares the project lookups that phase, member and burn-down code use: an existence check, a
 * batch fetch by ids, and the ids of in-progress statuses.
 */
package tool.project.service;

import java.sql.SQLException;
import java.util.List;

import tool.dao.BizObject;

/**
 * 项目服务（阶段、成员、燃尽图用到的部分）
 */
public interface ProjectService {
	/** 项目存在时为 true */
	boolean validateProject(String projectId) throws SQLException;

	List<BizObject> queryProjectsByProjectIds(String[] projectIds) throws SQLException;

	/** 项目处于进行中的状态：生效业务流程中项目单据的非结束节点 */
	String[] queryEnableProjectStatus() throws SQLException;
}
