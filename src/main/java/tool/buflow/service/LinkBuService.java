/*
 * Declares queries and deletes for links between flow points. It gives the next, next-inner and
 * previous points of a point, and the next points by bill type or attribute type. It also gives
 * link rows by their previous or next point, all links of a flow, and the link between two point
 * ids. It deletes one link or all links of a point, and answers isSingleLine for a link. All
 * methods throw SQLException.
 */
package tool.buflow.service;

import java.sql.SQLException;
import java.util.List;

import tool.dao.BizObject;

/**
 * 业务流程链路服务
 */
public interface LinkBuService {
	BizObject getById(String id) throws SQLException;

	List<BizObject> getNextPoints(String prePointId) throws SQLException;

	List<BizObject> getNextBillAttributePoint(String billtype, String prePointId, String type) throws SQLException;

	List<BizObject> getNextInnerPoints(String prePointId) throws SQLException;

	List<BizObject> getPrePoints(String nextPointId) throws SQLException;

	List<BizObject> getFlowLinksByPrePointId(String prePointId) throws SQLException;

	List<BizObject> getFlowLinksByNextPointId(String nextPointId) throws SQLException;

	void deleteLink(String LinkId) throws SQLException;

	void deletePointLink(String pointId) throws SQLException;

	List getAllFlowLink(String flowId) throws SQLException;

	boolean isSingleLine(String LinkId) throws SQLException;

	List<BizObject> getNextBillPoint(String billtype, String prePointId) throws SQLException;

	BizObject getLink(String preId, String nextId) throws SQLException;
}
