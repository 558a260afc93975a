/*
 * Answers project queries through QueryFactory against the project_pj table, and derives
 * in-progress statuses from point_bu rows.
 */
package tool.project.service.impl;

import java.sql.SQLException;
import java.util.List;

import tool.basic.PublicUtils;
import tool.dao.BizObject;
import tool.dao.QueryFactory;
import tool.project.service.ProjectService;

/**
 * 项目服务实现类（阶段、成员、燃尽图用到的部分）
 */
public class ProjectServiceImpl implements ProjectService {

	@Override
	public boolean validateProject(String projectId) throws SQLException {
		// A null from getByID means there is no such row; any other result counts as existing.
		return QueryFactory.getInstance("project_pj").getByID(projectId) != null;
	}

	@Override
	public List<BizObject> queryProjectsByProjectIds(String[] projectIds) throws SQLException {
		QueryFactory qf = new QueryFactory("project_pj");
		// PublicUtils builds the in-list from the ids, and that list is placed into the filter
		// text; results are ordered by createdate.
		qf.setHardcoreFilter("id in " + PublicUtils.AssembleInConditions(projectIds));
		qf.setOrderBy("createdate");
		return qf.query();
	}

	@Override
	public String[] queryEnableProjectStatus() throws SQLException {
		QueryFactory qf = new QueryFactory("point_bu");
		// Selects points of the project_pj bill type whose symbol is not '1', within flows whose
		// enable is '0'.
		qf.setHardcoreFilter("billtype='project_pj' and symbol<>'1' and flow_bu_id in (select id from business.flow_bu where enable='0')");
		List<BizObject> list = qf.query();
		// The array length equals the number of matches, so an empty result yields an empty array
		// rather than null.
		String[] ids = new String[list.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = list.get(i).getId();
		return ids;
	}
}
