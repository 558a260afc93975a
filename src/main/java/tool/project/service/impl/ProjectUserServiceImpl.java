/*
 * Keeps the project membership rows in re_project_user_pj. It adds rows after a duplicate check,
 * deletes them by id, by user and project, or by project, and lists them by project, by user or
 * for a manager's approval queue. Each caller value goes through escapeSql and is placed into SQL
 * filters or statements run by QueryFactory, while record writes go through the current
 * ActionHandler session. addOrUpdatePUser relies on validateIsExist, getProjectUsersByProjectId
 * builds on queryUsersListByProjectId, and queryPendingApproval takes its project status list from
 * projectService.
 */
package tool.project.service.impl;

import java.sql.SQLException;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;

import sand.actionhandler.system.ActionHandler;
import sand.depot.tool.system.ControllableException;
import sand.depot.tool.system.ErrorException;

import tool.basic.PublicUtils;
import tool.dao.BizObject;
import tool.dao.QueryFactory;
import tool.project.service.ProjectService;
import tool.project.service.ProjectUserService;

public class ProjectUserServiceImpl implements ProjectUserService {

	@Resource(name = "projectService")
	private ProjectService projectService;

	@Override
	public void addOrUpdatePUser(String userId, String deptId, String projectId)
			throws SQLException {
		// Defaults the status to "2", the only status that queryUsersListByProjectId returns.
		addOrUpdatePUser(userId, deptId, projectId, "2");
	}

	@Override
	public void addOrUpdatePUser(String userId, String deptId,
			String projectId, String status) throws SQLException {

		// A blank project id fails before any query runs.
		if (StringUtils.isBlank(projectId)) {
			throw new ControllableException("\u6dfb\u52a0\u8d44\u6e90\u65f6\uff0c\u9879\u76ee\u4e0d\u5b58\u5728\u6216\u8005\u5df2\u5220\u9664\uff01");
		}

		// With status "1", any existing "1" or "2" row raises ErrorException. With other statuses,
		// only an existing "2" row counts, and the call returns without writing, so adding an
		// existing member is a no-op.
		if (this.validateIsExist(projectId, userId, status)) {
			if (status.equals("1")) {
				throw new ErrorException("\u60a8\u5df2\u7533\u8bf7\u8fc7\u52a0\u5165\u6216\u8005\u5df2\u7ecf\u5728\u5f53\u524d\u9879\u76ee\u4e2d,\u4e0d\u80fd\u91cd\u590d\u7533\u8bf7!");
			}
			return;
		}
		BizObject p_user = new BizObject("re_project_user_pj");
		p_user.set("user_id", userId);
		p_user.set("dept_id", deptId);
		p_user.set("status", status);

		if (StringUtils.isBlank(p_user.getString("project_id"))) {
			p_user.set("project_id", projectId);
		}
		// Writes a new row whose id is unset, built from the three fields above and the project
		// id.
		ActionHandler.currentSession().addOrUpdate(p_user);
	}

	@Override
	public void delPUser(String p_userId) throws SQLException {
		BizObject biz = new BizObject("re_project_user_pj");
		// Only the id is set, so the row is matched by primary key.
		biz.setID(p_userId);
		ActionHandler.currentSession().delete(biz);
	}

	@Override
	public void delPUser(String userId, String projectId) throws SQLException {
		BizObject biz = new BizObject("re_project_user_pj");
		// No id is set here, so which rows match depends on how the session's delete treats a
		// record keyed only by these two fields.
		biz.set("user_id", userId);
		biz.set("project_id", projectId);
		ActionHandler.currentSession().delete(biz);
	}

	@Override
	public void delPUserByProjectId(String projectId) throws SQLException {

		// Removes every row of the project, whatever its status.
		StringBuilder sql = new StringBuilder("delete from ");
		sql.append("project.re_project_user_pj").append(
				" where project_id='");
		sql.append(escapeSql(projectId)).append("'");
		QueryFactory.executeUpdateSQL(sql.toString());

	}

	/**
	 * 根据项目id,查询项目成员 <br/>
	 * 
	 * <b>功能：</b>根据项目id,查询项目成员 <br/>
	 * 
	 * <b>用法：</b>存在类 ： ProjectUserService <br/>
	 * 
	 * <b>参数：</b>projectId 项目id <br/>
	 * 
	 * <b>返回：</b>项目成员列表 <br/>
	 * 
	 * @return projectUsers 项目成员
	 * @throws SQLException
	 */
	@Override
	public List<BizObject> queryUsersListByProjectId(String projectId)
			throws SQLException {
		QueryFactory qf = new QueryFactory("re_project_user_pj");
		qf.setHardcoreFilter("project_id='" + escapeSql(projectId) + "' and status='"
				+ "2" + "'");
		return qf.query();
	}

	/**
	 * 根据项目经理id查询待审批的项目成员申请<br/>
	 * 
	 * @throws SQLException
	 */
	@Override
	public List<BizObject> queryPendingApproval(String managerId)
			throws SQLException {
		QueryFactory qf = new QueryFactory("re_project_user_pj");
		// Keeps status "1" rows whose project in project.project_pj has membership '1', has this
		// manager, and has a point_bu_id in the list from queryEnableProjectStatus, formatted by
		// AssembleInConditions.
		qf.setHardcoreFilter("status='1' and project_id"
				+ " in (select id from project.project_pj"
				+ " p where membership='1' and p.manager='" + escapeSql(managerId)
				+ "' and p.point_bu_id in "
				+ PublicUtils.AssembleInConditions(projectService
						.queryEnableProjectStatus()) + " )");

		return qf.query();
	}

	/**
	 * 验证项目中的人员是否已存在<br/>
	 * 
	 * 
	 * @return
	 * @throws SQLException
	 */
	private boolean validateIsExist(String projectId, String userId,
			String status) throws SQLException {

		QueryFactory qf = new QueryFactory("re_project_user_pj");
		// Status "1" widens the match to both "1" and "2" rows, so a repeat application is caught
		// even while the first is still pending.
		if (status.equals("1")) {
			qf.setHardcoreFilter("project_id='"
					+ escapeSql(projectId) + "' and "
					+ "user_id='" + escapeSql(userId)
					+ "' and " + "status in ('"
					+ "2" + "','"
					+ "1" + "')");
		} else {
			qf.setHardcoreFilter("project_id='"
					+ escapeSql(projectId) + "' and "
					+ "user_id='" + escapeSql(userId)
					+ "' and status='"
					+ "2" + "'");
		}
		List<BizObject> list = qf.query();
		if (list.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 查询项目中已存在的人员记录，不存在时返回null<br/>
	 * 
	 * @throws SQLException
	 */
	private BizObject queryProjectUser(String projectId, String userId,
			String status) throws SQLException {
		QueryFactory qf = new QueryFactory("re_project_user_pj");
		if (status.equals("ProjectContext.PROJECT_USER_STATUS_APPROVAL")) {
			qf.setHardcoreFilter("project_id='"
					+ escapeSql(projectId) + "' and "
					+ "user_id='" + escapeSql(userId)
					+ "' and " + "status in ('"
					+ "2" + "','"
					+ "1" + "')");
		} else {
			qf.setHardcoreFilter("project_id='"
					+ escapeSql(projectId) + "' and "
					+ "user_id='" + escapeSql(userId)
					+ "' and status='"
					+ "2" + "'");
		}
		List<BizObject> list = qf.query();
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 根据人员id，搜索项目id <br/>
	 * 
	 * <b>功能：</b>根据人员id，搜索项目id<br/>
	 * 
	 * @throws SQLException
	 */
	@Override
	public List<BizObject> getProjectIdsByUserId(String user_id)
			throws SQLException {
		// Returns one row per membership of the user, of any status, so a project can appear more
		// than once.
		StringBuilder sql = new StringBuilder("select project_id from ");
		sql.append("project.re_project_user_pj").append(
				" where user_id='");
		sql.append(escapeSql(user_id)).append("'");
		return QueryFactory.executeQuerySQL(sql.toString());
	}

	/**
	 * Doubles backslashes and single quotes, so O'Brien becomes O''Brien. A null value stays null,
	 * and string concatenation then writes the text null into the SQL.
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	@Override
	public String getProjectUsersByProjectId(String project_id)
			throws SQLException {
		// Joins the user_id values of the status "2" rows with commas, for example "u1,u2". An
		// empty project gives "".
		List<BizObject> list = queryUsersListByProjectId(project_id);
		String str = "";
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				str += ",";
			}
			str += list.get(i).getString("user_id");
		}
		return str;

	}

}
