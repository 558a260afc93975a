/*
 * Declares operations on flow links between points: finding next or previous points, optionally
 * for a bill, listing links by point or flow, saving a link from fields or from an object,
 * deleting by id or point, settling a flow's prepared rows, and validating a point's links. The
 * generic methods accept any Serializable link object and leave its concrete type to the
 * implementation.
 */
package tool.workflow.service;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import tool.dao.BizObject;

public interface FlowLinkService {
	List<BizObject> getUseNextPoint(String prePointId, String billId) throws SQLException;

	List<BizObject> getPrePoints(String pointId) throws SQLException;

	List<BizObject> getUsePrePoints(String pointId,String billId) throws SQLException;

	<T extends Serializable> List<String> getNextAllPointsWithPrepare(String prePointId,List<T> linksList) throws SQLException;

	List<BizObject> getCurFlowLinkByPrePointId(String pointId) throws SQLException;

	List<BizObject> getPrePointsByNextPointId(String pointId) throws SQLException;

	List<BizObject> getAllFlowLinksByFlowId(String flowId) throws SQLException;

	String addOrUpdate(String id,String link_name, String flow_Id, String pre_point_id, String next_point_id) throws SQLException;

	<T extends Serializable> String addOrUpdate(T links) throws SQLException;

	void delete(String id,String flowId) throws SQLException;

	void deleteByPointId(String pointId, String enable ,String prepare) throws SQLException;

	void disposePrepare(String flowId) throws SQLException;

	boolean validateLink(String pointId, String flowId) throws SQLException;
}
