/*
 * Declares job operations within a flow. These create approval jobs and notification jobs for one
 * user or for a list, process or cancel a job with an agree status and an idea, and query jobs by
 * point case, bill or user. Status checks report whether one job, or all jobs of a point case,
 * have been audited, and whether a job is jointly handled. The to-do and done lists take a
 * PageVariable and are paired with per-type count queries for the same user and sort.
 */
package tool.workflow.service;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import tool.dao.BizObject;
import tool.dao.PageVariable;

public interface JobService {
	BizObject getById(String id) throws SQLException;

	boolean isAllAuditedByPointCaseId(String pointCaseId) throws SQLException;

	boolean isAuditedByJobId(String id) throws SQLException;

	/**
	 * Returns a BizObject rather than void, unlike the creating methods below.
	 */
	BizObject processJob(String id, String agreeStatus, String idea) throws SQLException;

	void addJob(String job_name, String pointCaseId, String userId, String roleId, String deptId, String billId, String billType, String jointly, String jobType, String importance) throws SQLException;

	/**
	 * Takes a raw usersList where the single-user addJob takes userId, roleId and deptId.
	 */
	void addJobs(String job_name, String pointCaseId, List usersList, String billId, String billType, String jointly, String importance) throws SQLException;

	void addNotifysJob(String job_name, String pointCaseId, List usersList, String billId, String billType, String importance) throws SQLException;

	void addSystemNotifysJob(String job_name, String pointCaseId, List usersList, String billId, String billType, String importance) throws SQLException;

	void addSystemNotifyJob(String job_name, String pointCaseId, String userId, String deptId, String billId, String billType, String importance) throws SQLException;

	<T extends Serializable> void addSystemNotifyJob(T job) throws SQLException;

	List<BizObject> getJobsByPointCaseId(String pointCaseId) throws SQLException;

	List<BizObject> getJobsByPointCaseIdWithEnable(String pointCaseId) throws SQLException;

	BizObject cancelJob(String jobId, String idea) throws SQLException;

	List<BizObject> queryNoProcessJobsByBillId(String billId) throws SQLException;

	<T extends Serializable> List<T> queryNoProcessJobsByPointCaseId(String pointCaseId) throws SQLException;

	/**
	 * The array-based queries cover several point cases in one call.
	 */
	List<BizObject> queryNoProcessJobsByPointCaseIds(String[] pointCaseIds) throws SQLException;

	List<BizObject> queryProcessJobsByPointCaseIds(String[] pointCaseIds) throws SQLException;

	boolean isJointly(String jobId) throws SQLException;

	void disableJobByPointCaseId(String pointCaseId) throws SQLException;

	List<BizObject> getToDoJobLists(String sort, String bill_type, String user_id, PageVariable page) throws SQLException;

	List<BizObject> getToDoDomCountWithType(String sort, String user_id) throws SQLException;

	List<BizObject> getDoJobLists(String sort, String bill_type, String user_id, PageVariable page) throws SQLException;

	List<BizObject> getDoDomCountWithType(String sort, String user_id) throws SQLException;

	String showJob(String job_id) throws SQLException;

	/**
	 * Collects ideas across several point cases at once.
	 */
	List<BizObject> getAllIdeas(String[] pointCaseIds) throws SQLException;
}
