/*
 * Declares a single lookup of a flow definition by its id.
 */
package tool.workflow.service;

import java.sql.SQLException;

import tool.dao.BizObject;

/** 流程定义（flow_fl），enable 为 1 时已发布 */
public interface FlowService {
	BizObject getById(String id) throws SQLException;
}
