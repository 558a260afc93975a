/*
 * Declares phase management for projects: creating a default phase, saving one or many phase
 * BizObjects, deleting by phase or by project, listing phases by project or parent, and producing
 * string forms of the phase tree.
 */
package tool.project.service;

import java.sql.SQLException;
import java.util.List;

import tool.dao.BizObject;

/**
 * 项目阶段服务
 */
public interface ProjectPhaseService {
	void addDefaultPhase(String projectId) throws SQLException;

	/**
	 * The owning project id is passed separately from the phase object.
	 */
	void addOrUpdatePhase(BizObject phase, String projectId) throws SQLException;

	void addOrUpdatePhases(List<BizObject> phases, String projectId) throws SQLException;

	void deletePhase(String phaseId) throws SQLException;

	void deletePhaseByProjectId(String projectId) throws SQLException;

	List<BizObject> queryPhasesByProjectId(String projectId) throws SQLException;

	List<BizObject> queryAllPhasesByProjectIdNoLayer(String projectId) throws SQLException;

	List<BizObject> queryPhasesByParentId(String parentId) throws SQLException;

	void cascadeUpdatePhaseDate(String phase_id) throws SQLException;

	String getCascadePhaseTree(String projectId) throws SQLException;

	String getCascadePhase(String project_id) throws SQLException;

	String getSubPhases(BizObject p, String type) throws SQLException;

	String getDefaultPhaseId(String project_id) throws SQLException;
}
