/*
 * Reads and edits flow_bu records through the current session, with the enable column driving each
 * flow's lifecycle. New flows get "2", deletion sets "1" and keeps the row, and canDoFlow allows
 * changes only while enable is "2".
 */
package tool.buflow.service.impl;

import java.sql.SQLException;

import sand.actionhandler.system.ActionHandler;
import sand.depot.tool.system.ControllableException;

import tool.buflow.service.FlowBuService;
import tool.dao.BizObject;
import tool.dao.QueryFactory;

public class FlowBuImpl implements FlowBuService {

	@Override
	public BizObject getById(String id) throws SQLException {
		return QueryFactory.getInstance("flow_bu").getByID(id);
	}

	@Override
	public BizObject addFlow(String name) throws SQLException {
		BizObject biz = new BizObject("flow_bu");
		biz.set("name", name);
		biz.set("enable", "2");
		ActionHandler.currentSession().addOrUpdate(biz);
		return biz;
	}

	@Override
	public void deleteFlow(String id) throws SQLException {
		BizObject biz = new BizObject("flow_bu");
		biz.setID(id);
		biz.set("enable", "1");
		ActionHandler.currentSession().update(biz);
	}

	@Override
	public BizObject updateFlow(String id, String name) throws SQLException {
		BizObject biz = new BizObject("flow_bu");
		biz.setID(id);
		biz.set("name", name);
		ActionHandler.currentSession().update(biz);
		return biz;
	}
	
	/**
	 * 校验流程是否可以进行修改。
	 * @param flowId 被校验流程id
	 * @throws SQLException
	 */
	@Override
	public void canDoFlow(String flowId)throws SQLException{
		// Any enable value other than "2" throws, so a flow marked deleted with "1" is refused as
		// well.
		BizObject flow=getById(flowId);
		String enable=flow.getString("enable");
		if(enable.equals("2")){
			return;
		}else{
			throw new ControllableException("生效的流程不可更改");
		}
	}

}
