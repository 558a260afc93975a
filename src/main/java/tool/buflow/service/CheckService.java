/*
 * Declares flow validation: a link check, a point search from a previous point into a list, join
 * and next-bill link checks, and a bill start check.
 */
package tool.buflow.service;

import java.sql.SQLException;
import java.util.List;

import tool.dao.BizObject;

/**
 * 业务流程校验服务
 */
public interface CheckService {
	boolean checkFlowLink(String flowId) throws SQLException;

	List<BizObject> findPoint(String prePointid, List newList) throws SQLException;

	String checkJoinLink(String prePointId) throws SQLException;

	boolean checkNextBillLink(String prePointId) throws SQLException;

	void checkBillStart(String flowId) throws SQLException;
}
