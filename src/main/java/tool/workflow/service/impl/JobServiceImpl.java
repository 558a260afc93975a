/*
 * Keeps the workflow task rows in job_fl. Tasks are created pending (job_status "0") for each user
 * of a point case. They are finished (job_status "1") by processJob or cancelJob, or voided
 * (is_valid "0") once a non-joint task is answered. They are read back as to-do and done lists,
 * where connectSql widens the user filter to users who delegated to the viewer through
 * impowerService. processJob chains verifyPresentUser, isJointly and disableJobByPointCaseId.
 * Every write goes through ActionHandler.currentSession(), and several steps read the current
 * user, so calls need a live request context.
 */
package tool.workflow.service.impl;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;

import sand.actionhandler.system.ActionHandler;

import tool.basic.PublicUtils;
import tool.dao.BizObject;
import tool.dao.PageVariable;
import tool.dao.QueryFactory;
import tool.workflow.FlowBillContext;
import tool.workflow.service.ImpowerService;
import tool.workflow.service.JobService;

/**
 * 任务管理处理层
 * 
 */
public class JobServiceImpl implements JobService {

	/**
	 * Used only by connectSql, to find the users whose tasks the viewer may also see.
	 */
	@Resource(name = "impowerService")
	private ImpowerService impowerService;

	@Override
	public BizObject getById(String id) throws SQLException {
		return QueryFactory.getInstance("job_fl").getByID(id);
	}

	@Override
	public boolean isAllAuditedByPointCaseId(String pointCaseId) throws SQLException {
		// The result is true only when no pending, valid task of type 0, 1 or 5 is left for the
		// point case. A null is_valid counts as valid, so tasks never voided still block.
		StringBuilder sql = new StringBuilder();
		sql.append("select * from ").append("workflow").append(".").append("job_fl")
				.append(" where job_type in ('");
		sql.append("1").append("','").append("0").append("','").append("5");
		sql.append("') and job_status='").append("0").append("' and point_case_id='").append(pointCaseId).append("' and (is_valid ='").append("1").append("' or is_valid is null)");
		List<BizObject> list = QueryFactory.executeQuerySQL(sql.toString());

		// This second query uses the same filter through QueryFactory. Its size only picks which
		// console line is printed, and the answer comes from the first list.
		QueryFactory qf = new QueryFactory("job_fl");
		sql = new StringBuilder();
		sql.append(" job_type in ('").append("1").append("','").append("0").append("','").append("5");
		sql.append("') and job_status='").append("0").append("' and point_case_id='").append(pointCaseId).append("' and (is_valid ='").append("1").append("' or is_valid is null)");
		qf.setHardcoreFilter(sql.toString());
		List<BizObject> list2 = qf.query();

		if (list.size() == list2.size()) {
			System.out.println("JobserviceImpl正确的sql");
		} else {
			System.out.println("JobserviceImpl错误的sql");
		}

		if (list != null && list.size() > 0) {
			return false;
		} else {

			return true;
		}

	}

	@Override
	public boolean isAuditedByJobId(String id) throws SQLException {
		BizObject job = getById(id);
		if (job.getString("job_status").equals("1"))
			return true;
		return false;
	}

	@Override
	public BizObject processJob(String id, String agreeStatus, String idea) throws SQLException {

		// The update is built from the id and the changed fields alone, so point_case_id is not on
		// this object until refresh reloads the row below.
		BizObject job = new BizObject("job_fl");
		job.setID(id);
		job.set("agree_status", agreeStatus);
		job.set("idea", idea);
		job.set("end_date", new Date());
		job.set("job_status", "1");
		// When the acting employee is not the assigned user, that employee is stored as
		// authorized_user_id. getAllIdeas later shows this person in place of the assignee.
		if (!verifyPresentUser(id)) {
			job.set("authorized_user_id", ActionHandler.currentUser().getEmployee().getId());
		}
		ActionHandler.currentSession().update(job);
		job.refresh();
		// A non-joint task ends its step at the first answer: every other pending, non-notify task
		// of the same point case is voided. isJointly reads jointly "1" or "" as joint, so notify
		// tasks, which are stored with "", never void siblings.
		if (!isJointly(id)) {
			disableJobByPointCaseId(job.getString("point_case_id"));
		}
		return job;

	}

	/**
	 * Each entry must be a BizObject carrying roleId and deptid values. Each entry gives one
	 * pending task, and an empty list adds nothing.
	 */
	private void addJobs(String job_name, String pointCaseId, List usersList, String billId, String billType, String jointly, String jobType, String importance) throws SQLException {
		for (int i = 0; i < usersList.size(); i++) {
			BizObject job = new BizObject("job_fl");
			BizObject user = (BizObject) usersList.get(i);
			job.set("job_name", job_name);
			job.set("point_case_id", pointCaseId);
			job.set("role_id", user.getString("roleId"));
			job.set("user_id", user.getId());
			job.set("dept_id", user.getString("deptid"));
			job.set("start_date", new Date());
			job.set("bill_id", billId);
			job.set("bill_type", billType);
			job.set("job_status", "0");
			job.set("job_type", jobType);
			job.set("jointly", jointly);
			job.set("importance", importance);
			ActionHandler.currentSession().addOrUpdate(job);

		}

	}

	/**
	 * Stores one pending task with the given role, department and type. Unlike the list form, the
	 * caller gives these fields directly.
	 */
	@Override
	public void addJob(String job_name, String pointCaseId, String userId, String roleId, String deptId, String billId, String billType, String jointly, String jobType,
			String importance) throws SQLException {
		BizObject job = new BizObject("job_fl");
		job.set("job_name", job_name);
		job.set("point_case_id", pointCaseId);
		job.set("role_id", roleId);
		job.set("user_id", userId);
		job.set("dept_id", deptId);
		job.set("start_date", new Date());
		job.set("bill_id", billId);
		job.set("bill_type", billType);
		job.set("job_status", "0");
		job.set("job_type", jobType);
		job.set("jointly", jointly);
		job.set("importance", importance);
		ActionHandler.currentSession().addOrUpdate(job);

	}

	@Override
	public void addJobs(String job_name, String pointCaseId, List usersList, String billId, String billType, String jointly, String importance) throws SQLException {
		// Ordinary approval tasks are written with job_type "0".
		addJobs(job_name, pointCaseId, usersList, billId, billType, jointly, "0", importance);

	}

	@Override
	public void addNotifysJob(String job_name, String pointCaseId, List usersList, String billId, String billType, String importance) throws SQLException {
		// Notify tasks get job_type "3" and an empty jointly, which the pending queries below
		// exclude.
		addJobs(job_name, pointCaseId, usersList, billId, billType, "", "3", importance);

	}

	@Override
	public void addSystemNotifysJob(String job_name, String pointCaseId, List usersList, String billId, String billType, String importance) throws SQLException {
		// System notify tasks get job_type "4". Like type 3, they are left out of the pending and
		// done approval queries.
		addJobs(job_name, pointCaseId, usersList, billId, billType, "", "4", importance);
	}

	@Override
	public void addSystemNotifyJob(String job_name, String pointCaseId, String userId, String deptId, String billId, String billType, String importance) throws SQLException {
		addJob(job_name, pointCaseId, userId, "", deptId, billId, billType, "", "4", importance);
	}

	@Override
	public <T extends Serializable> void addSystemNotifyJob(T job) throws SQLException {
		BizObject jobs = (BizObject) job;
		jobs.set("job_status", "0");
		jobs.set("job_type", "4");
		jobs.set("jointly", "");
		ActionHandler.currentSession().add(jobs);

	}

	@Override
	public List<BizObject> getJobsByPointCaseId(String pointCaseId) throws SQLException {
		QueryFactory qf = new QueryFactory("job_fl");
		// Returns every task of the point case, including voided and finished ones.
		qf.setHardcoreFilter("point_case_id='" + pointCaseId + "'");
		return qf.query();
	}

	@Override
	public List<BizObject> getJobsByPointCaseIdWithEnable(String pointCaseId) throws SQLException {
		QueryFactory qf = new QueryFactory("job_fl");
		// Here "valid" means is_valid is "1", empty or null, so only rows voided with "0" are
		// dropped.
		qf.setHardcoreFilter("point_case_id='" + pointCaseId + "' and (is_valid in ('" + "1" + "','" + "" + "') or is_valid is null)");
		return qf.query();
	}

	@Override
	public BizObject cancelJob(String jobId, String idea) throws SQLException {
		BizObject job = getById(jobId);
		job.set("job_status", "1");
		job.set("agree_status", "0");
		job.set("idea", idea);
		job.set("end_date", new Date());
		ActionHandler.currentSession().update(job);
		return job;
	}

	@Override
	public List<BizObject> queryNoProcessJobsByBillId(String billId) throws SQLException {
		QueryFactory qf = new QueryFactory("job_fl");
		// Pending tasks of the bill, leaving out notify types 3 and 4.
		qf.setHardcoreFilter("job_status ='" + "0" + "' and job_type not in ('" + "3" + "','" + "4"
				+ "') and bill_id='" + billId + "'");
		return qf.query();
	}

	@Override
	public <T extends Serializable> List<T> queryNoProcessJobsByPointCaseId(String pointCaseId) throws SQLException {
		QueryFactory qf = new QueryFactory("job_fl");
		qf.setHardcoreFilter("job_status ='" + "0" + "' and job_type not in ('" + "3" + "','" + "4"
				+ "') and point_case_id='" + pointCaseId + "'");
		// The unchecked cast only holds if the caller asks for BizObject, since query() returns
		// those.
		return (List<T>) qf.query();
	}

	@Override
	public List<BizObject> queryNoProcessJobsByPointCaseIds(String[] pointCaseIds) throws SQLException {
		QueryFactory qf = new QueryFactory("job_fl");
		qf.setHardcoreFilter("job_status ='" + "0" + "' and job_type not in ('" + "3" + "','" + "4"
				+ "') and point_case_id in " + PublicUtils.AssembleInConditions(pointCaseIds));
		return qf.query();
	}

	@Override
	public List<BizObject> queryProcessJobsByPointCaseIds(String[] pointCaseIds) throws SQLException {
		QueryFactory qf = new QueryFactory("job_fl");
		// Same as the pending variant, but selects finished tasks (job_status "1").
		qf.setHardcoreFilter("job_status ='" + "1" + "' and job_type not in ('" + "3" + "','" + "4"
				+ "') and point_case_id in " + PublicUtils.AssembleInConditions(pointCaseIds));
		return qf.query();
	}

	private boolean verifyPresentUser(String jobId) throws SQLException {
		BizObject job = getById(jobId);
		// Compares the task's assignee with the employee of the current request user.
		if (job.getString("user_id").equals(ActionHandler.currentUser().getEmployee().getId())) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isJointly(String jobId) throws SQLException {
		BizObject job = getById(jobId);
		// An empty jointly also counts as joint, so tasks added without a jointly value never end
		// their step early.
		if (job.getString("jointly").equals("1") || job.getString("jointly").equals("")) {
			return true;
		}
		return false;
	}

	@Override
	public void disableJobByPointCaseId(String pointCaseId) throws SQLException {
		// Only pending tasks of types other than 3 and 4 are voided. This is why a task already
		// marked "1" by processJob is left alone.
		List<BizObject> jobs = queryNoProcessJobsByPointCaseId(pointCaseId);
		for (BizObject job : jobs) {
			job.set("is_valid", "0"); // 作废
			ActionHandler.currentSession().update(job);
		}

	}

	@Override
	public List<BizObject> getToDoJobLists(String sort, String bill_type, String user_id, PageVariable page) throws SQLException {
		// The filter starts with the bill_type condition or "1=1", because connectSql returns a
		// fragment that begins with " and".
		QueryFactory qf = new QueryFactory("job_fl");
		StringBuilder sql = new StringBuilder();
		if (StringUtils.isNotBlank(bill_type)) {
			sql.append("bill_type='").append(bill_type).append("'");
		} else {
			sql.append(" 1=1 ");
		}
		sql.append(connectSql(sort, "0", bill_type, user_id));
		qf.setHardcoreFilter(sql.toString());
		// The newest assigned tasks come first. A null page returns the whole list unpaged.
		qf.setOrderBy("start_date desc");
		List<BizObject> list = new ArrayList<BizObject>();
		if (page != null) {
			list = qf.query(page);
		} else {
			list = qf.query();
		}

		for (BizObject biz : list) {
			// Each row gets an extra "action" value, looked up in FlowBillContext.actionMap by its
			// bill type.
			biz.set("action", FlowBillContext.actionMap.get(biz.getString("bill_type")));
		}
		return list;
	}

	@Override
	public List<BizObject> getToDoDomCountWithType(String sort, String user_id) throws SQLException {
		StringBuilder sql = new StringBuilder("");
		// Counts the viewer's pending tasks per bill type. Because connectSql is given an empty
		// bill type here, delegations are looked up without a bill type.
		sql.append("select bill_type,count(*) cnt from ").append("workflow").append(".").append("job_fl");
		sql.append(" where 1=1 ").append(connectSql(sort, "0", "", user_id));
		sql.append(" group by bill_type");
		List<BizObject> list = QueryFactory.executeQuerySQL(sql.toString());

		return list;
	}

	@Override
	public List<BizObject> getDoJobLists(String sort, String bill_type, String user_id, PageVariable page) throws SQLException {
		QueryFactory qf = new QueryFactory("job_fl");
		StringBuilder sql = new StringBuilder();
		if (StringUtils.isNotBlank(bill_type)) {
			sql.append("bill_type='").append(bill_type).append("'");
		} else {
			sql.append(" 1=1 ");
		}
		sql.append(connectSql(sort, "1", bill_type, user_id));
		qf.setHardcoreFilter(sql.toString());
		// Finished tasks are ordered by completion time, newest first.
		qf.setOrderBy("end_date desc");
		List<BizObject> list = new ArrayList<BizObject>();
		if (page != null) {
			list = qf.query(page);
		} else {
			list = qf.query();
		}

		for (BizObject biz : list) {
			biz.set("action", FlowBillContext.actionMap.get(biz.getString("bill_type")));
		}
		return list;
	}

	@Override
	public List<BizObject> getDoDomCountWithType(String sort, String user_id) throws SQLException {
		StringBuilder sql = new StringBuilder("");
		sql.append("select bill_type,count(*) cnt from ").append("workflow").append(".").append("job_fl");
		sql.append(" where 1=1 ").append(connectSql(sort, "1", "", user_id));
		sql.append(" group by bill_type");
		List<BizObject> list = QueryFactory.executeQuerySQL(sql.toString());

		return list;
	}

	/**
	 * Builds the shared " and ..." filter: rows must be valid, owned by user_id or a delegating
	 * user, and in the given status, with one extra term chosen by sort. sort "0" gives types 0,
	 * 1, 5 and 2 with importance "0" or null. sort "1" gives the same types with importance "1".
	 * sort "3" gives notify types 3 and 4. A blank sort excludes 3 and 4, and any other value adds
	 * no type term. sort must not be null, since equals is called on it.
	 */
	private String connectSql(String sort, String job_status, String bill_type, String user_id) throws SQLException {
		// With no delegating users, the filter falls back to user_id alone.
		String[] users = impowerService.queryImpowerUseridsByAuthorizedUserId(user_id, bill_type);
		StringBuilder sql = new StringBuilder("");
		sql.append(" and (is_valid='").append("1").append("' or is_valid is null ) ");
		if (users != null && users.length > 0) {
			sql.append(" and (user_id='").append(user_id).append("' or user_id in ").append(PublicUtils.AssembleInConditions(users)).append(")");
		} else {
			sql.append(" and user_id='").append(user_id).append("'");
		}
		sql.append(" and job_status='").append(job_status).append("'");

		if (sort.equals("0")) {
			sql.append(" and job_type in ('").append("0").append("','").append("1").append("','")
					.append("5").append("','").append("2").append("') and (importance='").append("0")
					.append("' or importance is null)");
		} else if (sort.equals("1")) {
			sql.append(" and job_type in ('").append("0").append("','").append("1").append("','")
					.append("5").append("','").append("2").append("') and importance='").append("1")
					.append("'");
		} else if (sort.equals("3")) {
			sql.append(" and job_type in ('").append("3").append("','").append("4").append("')");
		} else if (StringUtils.isBlank(sort)) {
			sql.append(" and job_type not in ('").append("3").append("','").append("4").append("')");
		}
		return sql.toString();
	}

	@Override
	public String showJob(String job_id) throws SQLException {
		BizObject job = getById(job_id);
		BizObject pointCase = job.getBizObj("point_case_id");
		BizObject flowCase = pointCase.getBizObj("flow_case_id");
		if (job.getString("job_type").equals("4")) {
			if (flowCase.getString("status").equals("1")) {
				processJob(job.getId(), "1", "");
			}
			return "1";// 弹窗
		}
		if (job.getString("job_type").equals("3")) {
			processJob(job.getId(), "1", "");
			return "1";// 弹窗
		}
		if (job.getString("job_type").equals("1") && !flowCase.getString("status").equals("1")) {
			return "0";// 不弹窗
		} else if (job.getString("job_type").equals("1") && flowCase.getString("status").equals("1")) {
			processJob(job.getId(), "0", "");
			return "1";// 弹窗
		} else {
			return "2";// 异常
		}
	}

	@Override
	public List<BizObject> getAllIdeas(String[] pointCaseIds) throws SQLException {
		QueryFactory qf = new QueryFactory("job_fl");
		StringBuilder sql = new StringBuilder();
		sql.append(" (is_valid='").append("1").append("' or is_valid is null) and job_type not in ('").append("3").append("','").append("4")
				.append("') and point_case_id in ")
				.append(PublicUtils.AssembleInConditions(pointCaseIds));
		qf.setOrderBy("end_date");
		qf.setHardcoreFilter(sql.toString());
		List<BizObject> jobIdeaList = qf.query();
		for (BizObject job : jobIdeaList) {
			if (!StringUtils.isBlank(job.getString("authorized_user_id"))) {
				job.set("user_id", job.getBizObj("authorized_user_id"));
			}
		}
		return jobIdeaList;
	}
}
