/*
 * Stores who is notified for a flow as rows of flow_notify_fl, each holding flow_id, notify_type
 * and notify_user_id. Lookups filter by flow and optionally by type. The add and update methods
 * stamp the type, and in the list form also the flow, onto caller-supplied objects before saving.
 * Deletes run one row at a time, for a given list, or for a whole flow.
 */
package tool.workflow.service.impl;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

import sand.actionhandler.system.ActionHandler;

import tool.dao.BizObject;
import tool.dao.QueryFactory;
import tool.workflow.service.FlowNotifyService;

public class FlowNotifyServiceImpl implements FlowNotifyService {

	@Override
	public List<BizObject> getNotifyUsersListByFlowId(String flowId,String notifyType)
			throws SQLException {
		StringBuilder sql = new StringBuilder("flow_id='");
		sql.append(StringEscapeUtils.escapeSql(flowId)).append("' and notify_type='").append(StringEscapeUtils.escapeSql(notifyType)).append("'");
		QueryFactory qf = new QueryFactory("flow_notify_fl");
		qf.setHardcoreFilter(sql.toString());
		List<BizObject> notifys = qf.query();
		List<BizObject> users = new ArrayList<BizObject>();
		for (BizObject biz : notifys) {
			// Each row is mapped to the user object its notify_user_id refers to, so the result
			// lists users, not notify rows.
			users.add(biz.getBizObj("notify_user_id"));
		}
		return users;
	}

	@Override
	public List<BizObject> queryNotifysByFlowId(String flowId)
			throws SQLException {
		QueryFactory qf = new QueryFactory("flow_notify_fl");
		qf.setHardcoreFilter("flow_id='"+StringEscapeUtils.escapeSql(flowId)+"'");
		return qf.query();
	}
	
	@Override
	public void addOrUpdateNotifys(String flowId, List usersList, String notify_type) throws SQLException { 
		// The raw list is treated as BizObjects, and each one is stamped with the flow and the
		// type before being saved.
		List<BizObject> notifys = usersList;
		for (BizObject biz : notifys) {
			biz.set("flow_id", flowId);
			biz.set("notify_type", notify_type);
			ActionHandler.currentSession().addOrUpdate(biz);
		}
	}
	
	@Override
	public <T extends Serializable> void addOrUpdateNotify(T notify, String notify_type)
			throws SQLException { 
		BizObject biz = (BizObject) notify;
		// Unlike addOrUpdateNotifys, this method does not set flow_id, so the object must already
		// carry it.
		biz.set("notify_type", notify_type);
		ActionHandler.currentSession().addOrUpdate(biz);
	}

	
	@Override
	public void delete(String id) throws SQLException {
		BizObject biz = new BizObject("flow_notify_fl");
		biz.setID(id);
		ActionHandler.currentSession().delete(biz);
	}

	@Override
	public <T extends Serializable> void deletes(List<T> notifys)
			throws SQLException { 
		List<BizObject> list = (List<BizObject>) (List) notifys;
		for (BizObject biz : list) {
			ActionHandler.currentSession().delete(biz);
		}
	}

	@Override
	public void deletes(String flowId) throws SQLException {
		// The session is switched to flow_notify_fl first because the field-based delete names
		// only a column and a value.
		ActionHandler.currentSession().resetObjType("flow_notify_fl");
		ActionHandler.currentSession().delete("flow_id", flowId);
	}
}
