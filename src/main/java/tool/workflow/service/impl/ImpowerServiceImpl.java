/*
 * Manages delegations in impower_fl, where user_id grants authority to authorized_user_id,
 * optionally limited to one bill_type. Revoking sets status '0' instead of deleting the row. The
 * queries treat every other status, including null, as active.
 */
package tool.workflow.service.impl;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

import sand.actionhandler.system.ActionHandler;
import sand.depot.tool.system.ControllableException;

import tool.dao.BizObject;
import tool.dao.QueryFactory;
import tool.workflow.service.ImpowerService;

public class ImpowerServiceImpl implements ImpowerService {

	@Override
	public void addImpower(BizObject impower) throws SQLException {
		// Both parties are required, and a blank one stops the save with a ControllableException.
		if(StringUtils.isBlank(impower.getString("user_id"))) throw new ControllableException("授权人不能为空！");
		if(StringUtils.isBlank(impower.getString("authorized_user_id"))) throw new ControllableException("被授权人不能为空！");
		ActionHandler.currentSession().addOrUpdate(impower);
	}

	@Override
	public void revokeImpower(String impowerId) throws SQLException {
		BizObject impower = new BizObject("impower_fl");
		impower.setID(impowerId);
		impower.set("status", "0");
		ActionHandler.currentSession().update(impower);
	}

	@Override
	public BizObject getById(String id) throws SQLException {
		if(StringUtils.isBlank(id)) throw new ControllableException("查询的id为空！");
		QueryFactory qf = new QueryFactory("impower_fl");
		return qf.getByID(id);
	}

	@Override
	public List<BizObject> queryImpowerUsersByAuthorizedUserId(
			String authorizedUserId,String bill_type) throws SQLException {
		QueryFactory qf = new QueryFactory("impower_fl");
		// With a bill type given, rows with a null bill_type also match, so a delegation with no
		// type counts for every type. Without a bill type, all active delegations to the user are
		// returned.
		if(StringUtils.isBlank(bill_type)) qf.setHardcoreFilter("(status is null or status!='0') and authorized_user_id='"+StringEscapeUtils.escapeSql(authorizedUserId)+"'");
		else qf.setHardcoreFilter("(status is null or status!='0') and authorized_user_id='"+StringEscapeUtils.escapeSql(authorizedUserId)+"' and (bill_type='"+StringEscapeUtils.escapeSql(bill_type)+"' or bill_type is null)");
		return qf.query();
	}

	@Override
	public String[] queryImpowerUseridsByAuthorizedUserId(String authorizedUserId,String bill_type) throws SQLException {
		List<BizObject> list = queryImpowerUsersByAuthorizedUserId(authorizedUserId,bill_type);
		// Returns the granting users' ids in query order, or an empty array when none are active.
		String[] str = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			str[i] = list.get(i).getString("user_id");
		}
		return str;
	}

}
