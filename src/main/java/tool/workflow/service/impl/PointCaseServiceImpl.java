/*
 * Keeps node instances in point_case_fl, each tied to a flow case and a point.
 * getPointCaseByFlowCaseIdWithPointIdForOpen reuses the instance of a flow case and point,
 * reopening it to status "1", or creates one. endPointCase closes it with status "0" and an end
 * date. The isDispose and isOpen checks treat status "1" as still open. agree_status is
 * overwritten only while it is empty or "1", so a stored "0" survives later closes. Writes go
 * through ActionHandler.currentActionHandler().
 */
package tool.workflow.service.impl;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import sand.actionhandler.system.ActionHandler;

import tool.basic.PublicUtils;
import tool.dao.BizObject;
import tool.dao.QueryFactory;
import tool.workflow.service.PointCaseService;

/**
 * 节点实例实现类
 * 
 */
public class PointCaseServiceImpl implements PointCaseService {

	/**
	 * 通过id查询节点实例信息
	 * 
	 * @param id
	 *            节点实例Id
	 * @return PointCase 节点实例对象
	 */
	@Override
	public BizObject getById(String id) throws SQLException {

		return QueryFactory.getInstance("point_case_fl").getByID(id);
	}

	@Override
	public BizObject addPointCase(String flowCaseId, String pointId, String importance) throws SQLException {
		BizObject pointCase = new BizObject("point_case_fl");
		pointCase.set("point_id", pointId);// 节点id
		pointCase.set("flow_case_id", flowCaseId);
		pointCase.set("start_date", new Date());
		pointCase.set("status", "1");// 处理中
		pointCase.set("importance", importance);// 选人的时候，默认选中标注，批示中显示
		ActionHandler.currentActionHandler().addOrUpdate(pointCase);
		return pointCase;
	}

	@Override
	public BizObject updatePointCase(String id, String agreeStatus, String importance) throws SQLException {
		BizObject pointCase = getById(id);
		if (pointCase.getString("agree_status").equals("") || pointCase.getString("agree_status").equals("1") || StringUtils.isBlank(agreeStatus)) {
			pointCase.set("agree_status", agreeStatus);
		}
		pointCase.set("status", "1");// 重新打开流程,重新回到处理中
		pointCase.set("end_date", "");// 重新打开流程,清空任务的结束时间
		pointCase.set("importance", importance);// 选人的时候，默认选中标注，批示中显示
		ActionHandler.currentActionHandler().addOrUpdate(pointCase);
		// Reload so the caller gets the row as stored after the write.
		pointCase.refresh();
		return pointCase;
	}

	@Override
	public BizObject endPointCase(String id, String agreeStatus) throws SQLException {
		BizObject pointCase = getById(id);
		if (pointCase.getString("agree_status").equals("") || pointCase.getString("agree_status").equals("1")) {
			pointCase.set("agree_status", agreeStatus);
		}
		pointCase.set("status", "0");
		pointCase.set("end_date", new Date());
		ActionHandler.currentActionHandler().addOrUpdate(pointCase);
		return pointCase;
	}

	@Override
	public boolean isAllAgreeByPointCaseId(String pointCaseId) throws SQLException {
		BizObject pointCase = getById(pointCaseId);
		// The result is false only when agree_status is "0" and the point's signal_rule is not
		// "0". A point with signal_rule "0" counts as agreed even after a refusal.
		if (pointCase.getString("agree_status").equals("0") && !pointCase.getBizObj("point_id").getString("signal_rule").equals("0")) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean isAllDisposeByPointCaseIds(String[] pointCaseIds) throws SQLException {
		QueryFactory qf = new QueryFactory("point_case_fl");
		qf.setHardcoreFilter("id in " + PublicUtils.AssembleInConditions(pointCaseIds));
		List<BizObject> list = qf.query();
		boolean b = true;
		for (BizObject biz : list) {
			boolean bb = isDisposeByPointCaseId(biz.getId());
			if (!bb) {
				b = bb;
			}
		}
		return b;
	}

	@Override
	public boolean isAllDisposeByPointIds(String[] pointIds, String flowCaseId) throws SQLException {
		boolean b = true;
		// An empty array answers true without running a query.
		if (pointIds.length <= 0) {
			return b;
		}
		QueryFactory qf = new QueryFactory("point_case_fl");
		qf.setHardcoreFilter("point_id in " + PublicUtils.AssembleInConditions(pointIds) + " and flow_case_id='" + flowCaseId + "'");
		List<BizObject> list = qf.query();
		for (BizObject biz : list) {
			boolean bb = isDisposeByPointCaseId(biz);
			if (!bb) {
				b = bb;
			}
		}
		return b;
	}

	@Override
	public boolean isDisposeByPointCaseId(String pointCaseId) throws SQLException {
		BizObject pointCase = getById(pointCaseId);
		if (pointCase.getString("status").equals("1")) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Same test as the public overload, but on a row already loaded, so no extra query is made.
	 */
	private boolean isDisposeByPointCaseId(BizObject pointCase) throws SQLException {
		if (pointCase.getString("status").equals("1")) {
			return false;
		} else {
			return true;
		}

	}

	@Override
	public String[] queryNoProcessPointCaseIdByBillId(String billId) throws SQLException {
		QueryFactory qf = new QueryFactory("point_case_fl");
		// Ids of open instances in any flow case of the bill, with quotes in billId doubled inside
		// the literal.
		qf.setHardcoreFilter("status='1' and flow_case_id in (select id from workflow.flow_case_fl where bill_id='" + billId.replace("'", "''") + "')");
		List<BizObject> list = qf.query();
		String[] str = new String[list.size()];
		for (int i = 0; i < str.length; i++)
			str[i] = list.get(i).getId();
		return str;
	}
	
	/**
	 * 查询
	 */
	@Override
	public String[] queryPointCaseIdByFlowCaseId(String flowCaseId) throws SQLException {
		QueryFactory qf = new QueryFactory("point_case_fl");
		qf.setHardcoreFilter("flow_case_id='" + flowCaseId + "'");
		// Ids come back ordered by start_date, that is, in the order the nodes were entered.
		qf.setOrderBy("start_date");
		List<BizObject> objList = qf.query();
		String[] str = new String[objList.size()];
		for(int i=0;i<str.length;i++){
			str[i] =  objList.get(i).getId();
		}
		return str;
	}

	@Override
	public BizObject getPointCaseByFlowCaseIdWithPointIdForOpen(String flowCaseId, String pointId, String importance) throws SQLException {
		QueryFactory qf = new QueryFactory("point_case_fl");
		qf.setHardcoreFilter("flow_case_id='" + flowCaseId + "' and point_id='" + pointId + "'");
		List<BizObject> list = qf.query();
		if (list != null && list.size() > 0) {
			BizObject pointCase = list.get(0);
			return updatePointCase(pointCase.getId(), "", importance);
		} else {

			return addPointCase(flowCaseId, pointId, importance);
		}

	}

	@Override
	public boolean isOpenByPointId(String pointId) throws SQLException {
		QueryFactory qf = new QueryFactory("point_case_fl");
		// True if the point has an open instance in any flow case, since flow_case_id is not
		// filtered.
		qf.setHardcoreFilter(new StringBuilder().append("point_id='").append(pointId).append("' and status='").append("1").append("'").toString());
		List list = qf.query();
		if (list != null && list.size() > 0) {
			return true;
		}
		return false;
	}

}
