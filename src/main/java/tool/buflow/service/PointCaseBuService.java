/*
 * Declares records of a bill at a flow point: get by id, create from a flow case, point, bill id
 * and bill type, update or end with a status, and lookups by those keys. Each returns a BizObject.
 */
package tool.buflow.service;

import java.sql.SQLException;

import tool.dao.BizObject;

/**
 * 单据在业务流程节点上的实例服务
 */
public interface PointCaseBuService {
	BizObject getById(String pointCaseBuId) throws SQLException;

	BizObject addPointCaseBu(String flowCaseBuId, String point_bu_id, String billid, String billtype) throws SQLException;

	BizObject updatePointCaseBu(String id, String status) throws SQLException;

	BizObject endPointCaseBu(String id, String status) throws SQLException;

	BizObject getPointCaseBuForOpen(String flowCaseBuId, String pointBuId, String billid, String billtype) throws SQLException;

	BizObject getPointCaseBu(String pointBuId, String billid) throws SQLException;
}
