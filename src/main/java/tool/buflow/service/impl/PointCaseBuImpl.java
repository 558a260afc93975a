/*
 * Tracks runtime cases of flow points in point_case_bu, keyed in lookups by point and bill id.
 * Creation records the start date; later calls set the status and, on ending, the end date. Each
 * write calls refresh on the record before returning it.
 */
package tool.buflow.service.impl;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import sand.actionhandler.system.ActionHandler;

import tool.buflow.service.PointCaseBuService;
import tool.dao.BizObject;
import tool.dao.QueryFactory;

public class PointCaseBuImpl implements PointCaseBuService{

	@Override
	public BizObject getById(String pointCaseBuId) throws SQLException {
		return QueryFactory.getInstance("point_case_bu").getByID(pointCaseBuId);
	}
	
	@Override
	public BizObject addPointCaseBu(String flowCaseBuId,String point_bu_id,String billid,String billtype)throws SQLException{
		BizObject pointCaseBu=new BizObject("point_case_bu");
		pointCaseBu.set("point_bu_id", point_bu_id);
		pointCaseBu.set("flow_case_Bu_id", flowCaseBuId);
		pointCaseBu.set("billid", billid);
		pointCaseBu.set("billtype", billtype);
		pointCaseBu.set("start_date", new Date());
		// Saved through currentActionHandler, whereas the update methods go through
		// currentSession.
		ActionHandler.currentActionHandler().addOrUpdate(pointCaseBu);
		pointCaseBu.refresh();
		return pointCaseBu;
	}
	@Override
	public BizObject updatePointCaseBu(String id,String status)throws SQLException{
		BizObject pointCaseBu=new BizObject("point_case_bu");
		pointCaseBu.setID(id);
		pointCaseBu.set("status", status);
		// Only status is set, on an object that carries the given ID, before addOrUpdate runs.
		ActionHandler.currentSession().addOrUpdate(pointCaseBu);
		pointCaseBu.refresh();
		return pointCaseBu;
	}
	@Override
	public BizObject endPointCaseBu(String id,String status)throws SQLException{
		BizObject pointCaseBu=new BizObject("point_case_bu");
		pointCaseBu.setID(id);
		pointCaseBu.set("status", status);
		// Ending stamps end_date as well as the status.
		pointCaseBu.set("end_date", new Date());
		ActionHandler.currentSession().addOrUpdate(pointCaseBu);
		pointCaseBu.refresh();
		return pointCaseBu;
	}
	
	@Override
	public BizObject getPointCaseBuForOpen(String flowCaseBuId,String pointBuId,String billid,String billtype) throws SQLException {
		QueryFactory qf = new QueryFactory("point_case_bu");
		// The lookup ignores flowCaseBuId, so an existing case for the point and bill is returned
		// whichever flow case it has. A new case is created with the given flow case id only when
		// none exists.
		qf.setHardcoreFilter("point_bu_id='"+escape(pointBuId)+"' and billid='"+escape(billid)+"'");
		List<BizObject> list = qf.query();
		if(list!=null&&list.size()>0){
			BizObject pointCase=list.get(0);
			return pointCase;
		}else{
			return addPointCaseBu(flowCaseBuId, pointBuId, billid, billtype);
		}
	}
	
	@Override
	public BizObject getPointCaseBu(String pointBuId,String billid) throws SQLException {
		QueryFactory qf = new QueryFactory("point_case_bu");
		qf.setHardcoreFilter("point_bu_id='"+escape(pointBuId)+"' and billid='"+escape(billid)+"'");
		List<BizObject> list = qf.query();
		if(list!=null&&list.size()>0){
			BizObject pointCase=list.get(0);
			return pointCase;
		}
		// Unlike getPointCaseBuForOpen, nothing is created when no case matches.
		return null;
	}

	private static String escape(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	
}
