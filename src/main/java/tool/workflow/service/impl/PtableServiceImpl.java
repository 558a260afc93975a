/*
 * Manages re_ptable_stable_fl, which holds top-level entries (parent_id null) and child entries
 * pointing to them through parent_id, each named by tname. Inserts are guarded against a duplicate
 * name at the same level, while updates of existing rows skip that check. queryTableNames fetches
 * entries by name together with their children, and deleteRe removes all children of one parent.
 */
package tool.workflow.service.impl;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import sand.actionhandler.system.ActionHandler;

import tool.dao.BizObject;
import tool.dao.QueryFactory;
import tool.workflow.service.PtableService;

public class PtableServiceImpl implements PtableService {

	@Override
	public List queryAllPtables() throws SQLException {
		QueryFactory qf = new QueryFactory("re_ptable_stable_fl");
		qf.setHardcoreFilter("parent_id is null ");
		return qf.query();
	}

	@Override
	public List queryAllRePtableStables(String ptableId) throws SQLException {
		QueryFactory qf = new QueryFactory("re_ptable_stable_fl");
		qf.setHardcoreFilter("parent_id='"+escapeSql(ptableId)+"'");
		return qf.query();
	}

	@Override
	public <T extends Serializable> String addOrUpdatePtable(T t) throws SQLException {
		BizObject ptable = (BizObject) t;
		// Only a new entry (blank id) is checked; a taken name is reported by returning an empty
		// string instead of an id.
		if(StringUtils.isBlank(ptable.getId()) && validateExist(ptable.getString("tname"))){
			return "";
		}
		ActionHandler.currentSession().addOrUpdate(ptable);
		
		return ptable.getId();
	}
	
	@Override
	public <T extends Serializable> T addRePtableStable(T t) throws SQLException{
		BizObject biz = (BizObject)t;
		// A child name already used under the same parent makes this return null without saving.
		if(StringUtils.isBlank(biz.getId()) && validateExistRe(biz.getString("parent_id"), biz.getString("tname"))){
			return null;
		}
		ActionHandler.currentSession().addOrUpdate(biz);
		return (T)biz;
	}

	@Override
	public void deleteRe(String ptableId) throws SQLException {
		// Switching the session's object type first makes the parent_id delete act on this table;
		// the parent row itself has a null parent_id and is left in place.
		ActionHandler.currentSession().resetObjType("re_ptable_stable_fl");
		ActionHandler.currentSession().delete("parent_id", ptableId);
	}
	
	private boolean validateExist(String name) throws SQLException{
		QueryFactory qf = new QueryFactory("re_ptable_stable_fl");
		// The name is trimmed only for the comparison, so ' orders ' matches a stored 'orders';
		// name must not be null.
		qf.setHardcoreFilter("tname='" + escapeSql(name.trim()) + "' and parent_id is null");
		if(qf.query().size() > 0){
			return true;
		}
		return false;
	}
	
	private boolean validateExistRe(String ptable_id,String stable) throws SQLException{
		QueryFactory qf = new QueryFactory("re_ptable_stable_fl");
		// The child name is trimmed for comparison just as in validateExist, and must not be null.
		qf.setHardcoreFilter(" parent_id='" + escapeSql(ptable_id) + "' and tname='" + escapeSql(stable.trim()) + "'");
		if(qf.query().size() > 0){
			return true;
		}
		return false;
	}

	@Override
	public List<BizObject> queryTableNames(String ptname) throws SQLException {
		// UNION also drops duplicate rows, and ordering by parent_id groups children under their
		// parent.
		String str ="select * from workflow.re_ptable_stable_fl p where p.tname='"+escapeSql(ptname)+"' union "
				+ "select * from workflow.re_ptable_stable_fl where parent_id in (select id from workflow.re_ptable_stable_fl p where p.tname='"+escapeSql(ptname)+"') order by parent_id";
		return QueryFactory.rawExecuteQuerySQL(str,null);
	}
	
	// 转义单引号，防止拼接到SQL中的值破坏语句
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
