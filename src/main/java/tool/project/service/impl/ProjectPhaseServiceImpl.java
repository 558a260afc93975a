/*
 * Manages project phases in phase_pj: creating a default phase, saving and deleting phases, and
 * querying top-level, child or all phases. It also pushes plan dates and hours up the parent chain
 * and renders the phase hierarchy as a tree string or a nested HTML list. addOrUpdatePhase checks
 * the project through ProjectService and, when a principal is set, registers that principal
 * through ProjectUserService. cascadeUpdatePhaseDate combines task dates from TaskTa with the
 * aggregate of a phase's child phases, writes the result to the phase and then repeats for its
 * parent.
 */
package tool.project.service.impl;

import java.sql.SQLException;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;

import sand.actionhandler.system.ActionHandler;
import sand.actionhandler.taskta.tool.TaskTa;
import sand.depot.tool.system.ControllableException;

import tool.dao.BizObject;
import tool.dao.QueryFactory;
import tool.project.service.ProjectPhaseService;
import tool.project.service.ProjectService;
import tool.project.service.ProjectUserService;

/**
 * 项目阶段服务实现类
 */
public class ProjectPhaseServiceImpl implements ProjectPhaseService {

	@Resource(name = "projectService")
	private ProjectService projectService;

	@Resource(name = "projectUserService")
	private ProjectUserService projectUserService;
	
	@Resource(name="taskTa")
	private TaskTa taskTa;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * tool.project.service.ProjectPhaseService#addDefaultPhase(java.lang.String
	 * )
	 */
	@Override
	public void addDefaultPhase(String projectId) throws SQLException {
		// A default phase is added only when the project has no phases at any level; otherwise
		// nothing changes.
		List<BizObject> list = queryAllPhasesByProjectIdNoLayer(projectId);
		if (null != list && list.size() > 0) {
			return;
		}
		BizObject phase = new BizObject("phase_pj");
		phase.set("project_id", projectId);
		phase.set("name", "默认阶段");
		phase.set("description", "默认阶段");
		phase.set("is_default", "0");
		ActionHandler.currentSession().add(phase);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * tool.project.service.ProjectPhaseService#addOrUpdatePhase(tool.dao.BizObject
	 * , java.lang.String)
	 */
	@Override
	public void addOrUpdatePhase(BizObject phase, String projectId) throws SQLException {
		// A blank id and a failed validateProject check both raise the same ControllableException,
		// so nothing is saved for a missing project.
		if (StringUtils.isBlank(projectId)) {
			throw new ControllableException("添加项目阶段时，项目不存在或者已删除！");
		}
		if (!projectService.validateProject(projectId)) {
			throw new ControllableException("添加项目阶段时，项目不存在或者已删除！");
		}
		// A project_id already on the phase is kept; only a blank one is filled in.
		if (StringUtils.isBlank(phase.getString("project_id"))) {
			phase.set("project_id", projectId);
		}
		ActionHandler.currentSession().addOrUpdate(phase);
        // After saving, the principal is registered as a project user, using the deptId taken from
        // the object getBizObj returns for principal.
        if(StringUtils.isNotBlank(phase.getString("principal"))) {
            projectUserService.addOrUpdatePUser(phase.getString("principal"), phase.getBizObj("principal")
                                                                                   .getString("deptId"), projectId);
        }
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * tool.project.service.ProjectPhaseService#addOrUpdatePhases(java.util.List
	 * , java.lang.String)
	 */
	@Override
	public void addOrUpdatePhases(List<BizObject> phases, String projectId) throws SQLException {
		// Phases are saved in list order; an exception from one stops the loop, and phases before
		// it have already been passed to the session.
		for (BizObject phase : phases) {
            addOrUpdatePhase(phase, projectId);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see tool.project.service.ProjectPhaseService#deletePhase(java.lang.String)
	 */
	@Override
	public void deletePhase(String phaseId) throws SQLException {
		// Only the id is set, which is all the session delete receives.
		BizObject biz = new BizObject("phase_pj");
		biz.setID(phaseId);
		ActionHandler.currentSession().delete(biz);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * tool.project.service.ProjectPhaseService#deletePhaseByProjectId(java.
	 * lang.String)
	 */
	@Override
	public void deletePhaseByProjectId(String projectId) throws SQLException {
		// Removes every phase of the project at all levels in one statement through
		// QueryFactory.executeUpdateSQL rather than the session.
		StringBuilder sql = new StringBuilder("delete from ");
		sql.append("project.phase_pj").append(" where ");
		sql.append("project_id").append("='");
		sql.append(projectId).append("'");
		QueryFactory.executeUpdateSQL(sql.toString());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * tool.project.service.ProjectPhaseService#queryPhasesByProjectId(java.lang
	 * .String)
	 */
	@Override
	public List<BizObject> queryPhasesByProjectId(String projectId) throws SQLException {
		QueryFactory qf = new QueryFactory("phase_pj");
		// Top-level phases only (parent_id is null), oldest first.
		qf.setHardcoreFilter("parent_id" + " is null and " + "project_id" + "='" + projectId + "'");
		qf.setOrderBy("createdate");
		return qf.query();
	}

	/**
	 * 查询项目下的所有阶段，不分层级
	 * 
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<BizObject> queryAllPhasesByProjectIdNoLayer(String projectId) throws SQLException {
		QueryFactory qf = new QueryFactory("phase_pj");
		// Every phase of the project regardless of level, with no ordering.
		return qf.query("project_id", projectId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * tool.project.service.ProjectPhaseService#queryPhasesByParentId(java.lang
	 * .String)
	 */
	@Override
	public List<BizObject> queryPhasesByParentId(String parentId) throws SQLException {
		QueryFactory qf = new QueryFactory("phase_pj");
		// Direct children of the given phase, oldest first.
		qf.setHardcoreFilter("parent_id" + " ='" + parentId + "'");
		qf.setOrderBy("createdate");
		return qf.query();
	}

	/**
	 * 级联更新阶段时间
	 */
	@Override
	public void cascadeUpdatePhaseDate(String phase_id) throws SQLException {
		// The result keeps the earlier start, the later end and the larger plan_hour of the two
		// sources. For example, tasks starting on day 5 and child phases on day 3 give day 3. The
		// task's plan_start_date and plan_end_date must be non-null, since compareTo is called on
		// them.
		BizObject task = taskTa.queryTaskDateByPhase(phase_id);//取阶段下面任务的最大最小时间
		BizObject phase = queryPhaseDateByParentId(phase_id);//取当前阶段的最大最小时间
		BizObject parent = new BizObject("phase_pj");
		parent.setID(phase_id);
		// Loading the stored row provides parent_id, which decides whether the update climbs
		// further.
		parent.refresh();
		// With no child phases the aggregate's dates are null, so the task dates fill them and
		// each comparison has two values.
		if(phase.getDate("plan_start_date") ==null){
			phase.set("plan_start_date", task.getDate("plan_start_date"));
		}
		if(phase.getDate("plan_end_date") ==null){
			phase.set("plan_end_date", task.getDate("plan_end_date"));
		}
		//任务开始时间比父阶段和子任务小还是大
		if(task.getDate("plan_start_date").compareTo(phase.getDate("plan_start_date"))<0){
			parent.set("plan_start_date", task.getDate("plan_start_date"));
		}else{
			parent.set("plan_start_date", phase.getDate("plan_start_date"));
		}
		
		
		// Keeps the later end date: the child phases' end when the task end is earlier, otherwise
		// the task end.
		if(task.getDate("plan_end_date").compareTo(phase.getDate("plan_end_date"))<0){
			parent.set("plan_end_date", phase.getDate("plan_end_date"));
		}else{
			parent.set("plan_end_date", task.getDate("plan_end_date"));
		}
		
		if(task.getDouble("plan_hour",0.0)>phase.getDouble("plan_hour",0.0)){
			parent.set("plan_hour", task.getDouble("plan_hour"));
		}else{
			parent.set("plan_hour", phase.getDouble("plan_hour"));
		}
		ActionHandler.currentSession().update(parent);
		// Recursion stops at a phase whose parent_id is blank.
		if(StringUtils.isNotBlank(parent.getString("parent_id"))){
			cascadeUpdatePhaseDate(parent.getString("parent_id"));
		}
	}

	/**
	 *  查询指定阶段的最大最小时间
	 * @param parent_id
	 * @return
	 * @throws SQLException
	 */
	private BizObject queryPhaseDateByParentId(String parent_id) throws SQLException {
		// Aggregates over the direct children of the given phase; without children the row's
		// values come back null.
		StringBuilder sql = new StringBuilder("select ");
		sql.append("min(p.").append("plan_start_date").append(") plan_start_date,");
		sql.append("max(p.").append("plan_end_date").append(") plan_end_date,");
		sql.append("max(").append("plan_hour").append(") plan_hour");
		sql.append(" from ").append("project.phase_pj").append(" p");
		sql.append(" where ").append("p.").append("parent_id").append("='");
		sql.append(parent_id).append("'");
		List<BizObject> list = QueryFactory.executeQuerySQL(sql.toString());
		if (list.size() > 0) {
			return list.get(0);
		}
		return new BizObject();
	}

	/**
	 * 获取级联阶段树
	 */
	@Override
	public String getCascadePhaseTree(String projectId) throws SQLException {
		// The root is a transient phase holding only project_id, so the root's data field is
		// filled from its unset name.
		BizObject phase = new BizObject("phase_pj");
		phase.set("project_id", projectId);
		return getSubPhasesTree(phase, "0");
	}

	/**
	 * Type "0" queries the project's top-level phases; any other type reads children from
	 * p.getList("phase_pj"). Two top-level leaves A and B give {id : 'root' , data:
	 * '…',children:[{id : 'A' …,isLeaf:true},{id : 'B' …,isLeaf:true}]}. An empty child level
	 * returns "", which makes the caller mark that node isLeaf.
	 */
	public static String getSubPhasesTree(BizObject p, String type) throws SQLException {
		String ret = "";
		if (p == null)
			return "";
		List<BizObject> v = null;
		if (type.equals("0")) {
			QueryFactory qf = new QueryFactory("phase_pj");
			qf.setHardcoreFilter("project_id" + "='" + p.getString("project_id") + "' and " + "parent_id" + " is null ");
			v = qf.query();
		} else {
			v = p.getList("phase_pj");
		}

		if (v.size() > 0) {
			if (type.equals("0")) {
				ret = "{id : 'root' , data: '" + p.getString("name") + "',children:[";
			} else {
				ret = "children:[";
			}
		}
		// The counter puts a comma between siblings but not after the last one.
		int i = 0;
		for (BizObject b : v) {
			i++;
			String subtree = getSubPhasesTree(b, "1");

			if (!subtree.equals("")) {
				ret += "{id : '" + b.getId() + "' , data: '" + b.getString("name") + "'," + subtree + "}";
			} else {
				ret += "{id : '" + b.getId() + "' , data: '" + b.getString("name") + "',isLeaf:true}";
			}
			if (i < v.size())
				ret += ",";

		}
		// ret is non-empty only when something was opened above, so brackets are closed only then.
		if (!ret.equals("")) {
			if (type.equals("0")) {
				ret = ret + "]}";
			} else {
				ret = ret + "]";
			}
		}

		return ret;
	}
	
	/**
	 * 获取项目阶段的级联下拉框
	 */
	@Override
	public String getCascadePhase(String project_id) throws SQLException {
		BizObject phase = new BizObject("phase_pj");
		phase.set("project_id", project_id);
		return getSubPhases(phase, "0");
	}

	/**
	 * 获取阶段级联树
	 * 
	 * @param p
	 * @param type
	 * @return
	 * @throws SQLException
	 */
	public String getSubPhases(BizObject p, String type) throws SQLException {
		// Builds nested ul/li markup. The outer list gets id phase_data and class mcdropdown_menu,
		// and each li carries the phase id in rel. A phase A with child B gives <ul id=phase_data
		// class=mcdropdown_menu><li rel='A'> A<ul><li rel='B'> B</li></ul></li></ul>.
		String ret = "";
		if (p == null)
			return "";
		List<BizObject> v = null;
		if (type.equals("0")) {
			QueryFactory qf = new QueryFactory("phase_pj");
			qf.setHardcoreFilter("project_id" + "='" + p.getString("project_id") + "' and " + "parent_id" + " is null ");
			v = qf.query();
		} else {
			v = p.getList("phase_pj");
		}
		if (v.size() > 0) {
			if (type.equals("0")) {
				ret = "<ul id=phase_data class=mcdropdown_menu>";
			} else {
				ret = "<ul>";
			}
		}
		for (BizObject b : v) {
			ret = ret + "<li rel='" + b.getId() + "'> " + b.getString("name") + getSubPhases(b, "1") + "</li>";
		}

		if (!ret.equals("")) {
			ret += "</ul>";
		}

		return ret;
	}

	@Override
	public String getDefaultPhaseId(String project_id) throws SQLException {
		// Returns the id of the first phase the query yields, at any level and without an order or
		// an is_default filter. Returns an empty string when the project has no phases.
		QueryFactory qf = new QueryFactory("phase_pj");
		qf.setHardcoreFilter("project_id" + "='" + project_id + "'");
		List<BizObject> list = qf.query();
		if (list.size() > 0) {
			return list.get(0).getId();
		}
		return "";
	}

}
