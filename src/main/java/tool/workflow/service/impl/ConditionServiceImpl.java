/*
 * Checks a bill against a flow link's conditions and settles a link's draft conditions. Validation
 * loads the link's enabled conditions whose prepare column is empty, follows the link's flow_id to
 * find which table holds the bill, loads that bill row, and requires every condition to hold.
 * Drafts are enabled rows with prepare set; disposePrepare turns them into live conditions.
 */
package tool.workflow.service.impl;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

import sand.actionhandler.system.ActionHandler;

import tool.dao.BizObject;
import tool.dao.QueryFactory;
import tool.workflow.service.ConditionService;

/**
 * 线路条件：field operator value，在流程的单据表（flow_fl.bill_type）中该单据一行上判断
 */
public class ConditionServiceImpl implements ConditionService {
	static Logger logger = Logger.getLogger(ConditionServiceImpl.class);

	@Override
	public boolean validateConditionsByFlowLinkId(String flowLinkId, String billId) throws SQLException {
		QueryFactory qf = new QueryFactory("link_condition_fl");
		// escapeSql doubles any single quote in the id before it goes into the filter text.
		qf.setHardcoreFilter("flow_link_id='" + StringEscapeUtils.escapeSql(flowLinkId) + "' and enable='1' and (prepare is null or prepare='')");
		List<BizObject> conditions = qf.query();
		// With no live conditions the link passes, and the flow and bill are never loaded.
		if (conditions.isEmpty())
			return true;
		BizObject flow = QueryFactory.getInstance("flow_link_fl").getByID(flowLinkId).getBizObj("flow_id");
		BizObject bill = QueryFactory.getInstance(flow.getString("bill_type")).getByID(billId);
		// A missing bill row fails validation rather than throwing.
		if (bill == null)
			return false;
		for (BizObject c : conditions) {
			// The conditions are ANDed and checking stops at the first failure; e.g. "amount >
			// 1000" against an amount of 500 fails.
			if (!holds(bill.getString(c.getString("field")), c.getString("operator"), c.getString("value")))
				return false;
		}
		return true;
	}

	/** 两边都是数字按数值比，否则按字符串比 */
	private boolean holds(String left, String op, String right) {
		int cmp;
		try {
			// The numeric compare runs first, so "10" against "9.5" gives 1 by value, where a
			// string compare would give a negative result.
			cmp = new BigDecimal(left).compareTo(new BigDecimal(right));
		} catch (NumberFormatException e) {
			// Only NumberFormatException falls back to string order; a null operand raises
			// NullPointerException from BigDecimal.
			cmp = left.compareTo(right);
		}
		if (op.equals("=")) return cmp == 0;
		if (op.equals("!=") || op.equals("<>")) return cmp != 0;
		if (op.equals(">")) return cmp > 0;
		if (op.equals(">=")) return cmp >= 0;
		if (op.equals("<")) return cmp < 0;
		if (op.equals("<=")) return cmp <= 0;
		// An unknown operator is logged and counts as not holding, so the whole link fails.
		logger.error("unknown operator " + op);
		return false;
	}

	@Override
	public void disposePrepare(String flowLinkId) throws SQLException {
		QueryFactory qf = new QueryFactory("link_condition_fl");
		qf.setHardcoreFilter("flow_link_id='" + StringEscapeUtils.escapeSql(flowLinkId) + "' and enable='1' and prepare is not null and prepare!=''");
		for (BizObject biz : (List<BizObject>) qf.query()) {
			// A prepare value of "2" disables the row; every other draft stays enabled.
			if (biz.getString("prepare").equals("2")) {
				biz.set("enable", "0");
			}
			// Clearing prepare lets validation pick the row up, since its query requires an empty
			// prepare.
			biz.set("prepare", "");
			// Each row is written on its own through the current ActionHandler session.
			ActionHandler.currentSession().update(biz);
		}
	}
}
