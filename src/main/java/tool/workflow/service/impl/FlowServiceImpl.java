/*
 * Returns the business object with the given id, fetched through the query factory that
 * getInstance gives for flow_fl.
 */
package tool.workflow.service.impl;

import java.sql.SQLException;

import tool.dao.BizObject;
import tool.dao.QueryFactory;
import tool.workflow.service.FlowService;

public class FlowServiceImpl implements FlowService {

	@Override
	public BizObject getById(String id) throws SQLException {
		return QueryFactory.getInstance("flow_fl").getByID(id);
	}
}
