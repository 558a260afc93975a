/*
 * Declares flow records: get, add by name, delete, rename, and canDoFlow for a flow id, which
 * returns nothing.
 */
package tool.buflow.service;

import java.sql.SQLException;

import tool.dao.BizObject;

/**
 * 业务流程（单据链）服务
 */
public interface FlowBuService {
	BizObject getById(String id) throws SQLException;

	BizObject addFlow(String name) throws SQLException;

	void deleteFlow(String id) throws SQLException;

	BizObject updateFlow(String id, String name) throws SQLException;

	void canDoFlow(String flowId) throws SQLException;
}
