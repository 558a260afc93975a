/*
 * Maintains the directed links between flow points in flow_link_fl and answers traversal questions
 * over them. A link is live when enable='1' and prepare is null or empty. Once a flow is enabled,
 * additions and edits are staged with prepare='1' and deletions with prepare='2', and
 * disposePrepare later publishes them. Runtime lookups read only live links and keep those whose
 * conditions pass in ConditionService, while the design checks validateExist and validateLink also
 * count staged additions. FlowService supplies the flow record whose enable field decides between
 * direct and staged changes.
 */
package tool.workflow.service.impl;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

import sand.actionhandler.system.ActionHandler;
import sand.depot.tool.system.ErrorException;

import tool.dao.BizObject;
import tool.dao.QueryFactory;
import tool.workflow.service.ConditionService;
import tool.workflow.service.FlowLinkService;
import tool.workflow.service.FlowService;

public class FlowLinkServiceImpl implements FlowLinkService {
	
	@Resource(name="flowService")
	private FlowService flowService;
	@Resource(name="conditionService")
	private ConditionService conditionService;
	
	@Override
	public List<BizObject> getUseNextPoint(String prePointId, String billId) throws SQLException {
		// getCurFlowLinkByPrePointId returns null rather than an empty list when nothing matches,
		// hence the guard. Each link for which validateConditionsByFlowLinkId returns true adds
		// its next point, so the result may hold several branches or none.
		List<BizObject> curFlowLinkList = getCurFlowLinkByPrePointId(prePointId);
		List<BizObject> list = new ArrayList<BizObject>();
		if (curFlowLinkList == null) return list;
		for (BizObject biz : curFlowLinkList) {
			if(conditionService.validateConditionsByFlowLinkId(biz.getId(), billId))
			list.add(biz.getBizObj("next_point_id"));
		}
		return list;
	}
	
	@Override
	public List<BizObject> getPrePoints(String pointId) throws SQLException {
		List<BizObject> curFlowLinkList = getFlowLinksByNextPointId(pointId);
		List<BizObject> list = new ArrayList<BizObject>();
		if (curFlowLinkList == null) return list;
		for (BizObject biz : curFlowLinkList) {
			list.add(biz.getBizObj("pre_point_id"));
		}
		return list;
	}
	
	@Override
	public List<BizObject> getUsePrePoints(String pointId,String billId)
			throws SQLException {
		List<BizObject> curFlowLinkList = getFlowLinksByNextPointId(pointId);
		List<BizObject> list = new ArrayList<BizObject>();
		if (curFlowLinkList == null) return list;
		for (BizObject biz : curFlowLinkList) {
			if(conditionService.validateConditionsByFlowLinkId(biz.getId(), billId))
			list.add(biz.getBizObj("pre_point_id"));
		}
		return list;
	}
	
	@Override	// 递归获取当前节点所有可用的下节点
	public <T extends Serializable> List<String> getNextAllPointsWithPrepare(String prePointId,List<T> linksList)
			throws SQLException {
		QueryFactory qf = new QueryFactory("flow_link_fl");
		// Staged additions (prepare='1') are followed as well as live links, so a link drawn after
		// enabling is checked before it is published.
		qf.setHardcoreFilter("pre_point_id='"+StringEscapeUtils.escapeSql(prePointId)+"' and enable='1' and (prepare is null or prepare='' or prepare='1')");
		List<BizObject> curFlowLinkList = qf.query();
		List<String> list = new ArrayList<String>();
		//循环遍历所有可用的下节点
		for (BizObject curFlowLink : curFlowLinkList) {
			// linksList is shared by the whole recursion and acts as a visited set. The first time
			// a link is met, its entry with the same id gets record=1; when the link is met again,
			// the current link is marked instead and skipped below. Example with links A→B and
			// B→A: starting from A, A→B is marked and B added; from B, B→A is marked and A added;
			// from A again, A→B is already marked, so the walk stops and returns [B, A].
			for (BizObject biz : (List<BizObject>)linksList) {
				if(biz.getId().equals(curFlowLink.getId())){
					if(biz.getString("record").equals("1")) curFlowLink.set("record", 1);
					else biz.set("record", 1);
				}
			}if(curFlowLink.getString("record").equals("1")) continue;
			// 如果没有重复的下节点id，放入list
			if(!list.contains(curFlowLink.getString("next_point_id")))
				list.add(curFlowLink.getString("next_point_id"));
			if (curFlowLink != null) {
				//递归
				List<String> strs = getNextAllPointsWithPrepare(curFlowLink.getString("next_point_id"), linksList);
				for (String s : strs) {
					if(!list.contains(s))
						list.add(s);
				}
			}
		}
		return list;
	}
	
	@Override	// 获取一个节点所有下面发出的线路
	public List<BizObject> getCurFlowLinkByPrePointId(String pointId) throws SQLException {
		QueryFactory qf = new QueryFactory("flow_link_fl");
		qf.setHardcoreFilter("pre_point_id='"+StringEscapeUtils.escapeSql(pointId)+"' and enable='1' and (prepare is null or prepare='')");
		List<BizObject> list = qf.query();
		if (list!=null && list.size()!=0) {
			return list;
		}else{
			return null;
		}
	}
	
	private List<BizObject> getFlowLinksByNextPointId(String pointId) throws SQLException {
		// 加上prepare后只查已发布的线路
		QueryFactory qf = new QueryFactory("flow_link_fl");
		qf.setHardcoreFilter("next_point_id='"+StringEscapeUtils.escapeSql(pointId)+"' and enable='1' and (prepare is null or prepare='')");
		List<BizObject> list = qf.query();
		if (list!=null && list.size()!=0) {
			return list;
		}else{
			return null;
		}
	}
	
	@Override	// 获取一个节点前面所有指向的其他节点line
	public List<BizObject> getPrePointsByNextPointId(String pointId) throws SQLException {
		List<BizObject> prePointsList = new ArrayList<BizObject>();
		QueryFactory qf = new QueryFactory("flow_link_fl");
		qf.setHardcoreFilter("next_point_id='"+StringEscapeUtils.escapeSql(pointId)+"' and enable='1'  and (prepare is null or prepare='')");
		List<BizObject> list = qf.query();
		for (BizObject biz : list) {
			prePointsList.add(biz.getBizObj("pre_point_id"));
		}
		return prePointsList;
	}
	
	@Override	// 获取所有可用的线路
	public List<BizObject> getAllFlowLinksByFlowId(String flowId)
			throws SQLException {
		QueryFactory qf = new QueryFactory("flow_link_fl");
		qf.setHardcoreFilter("flow_id='"+StringEscapeUtils.escapeSql(flowId)+"' and enable='1' and (prepare is null or prepare='' or prepare='1')");
		return qf.query();
	}
	
	@Override
	public String addOrUpdate(String id,String link_name, String flow_Id,
			String pre_point_id, String next_point_id) throws SQLException {
		BizObject link = new BizObject("flow_link_fl"); 
		link.setID(id);
		// A blank id means a new link. The same pre/next pair may not already exist among live or
		// staged links, and new links start enabled.
		if(StringUtils.isBlank(id)){
			if(validateExist(pre_point_id,next_point_id)){
				throw new ErrorException("当前链路已存在,不能重复添加!");
			}else link.set("enable", "1");
		}BizObject flow = flowService.getById(flow_Id);
		// For an enabled flow, the insert or edit is staged with prepare='1' until disposePrepare
		// publishes it.
		if(flow.getString("enable").equals("1")) link.set("prepare", "1");
		link.set("name", link_name);
		link.set("flow_id", flow_Id);
		link.set("pre_point_id", pre_point_id);
		link.set("next_point_id", next_point_id);
		
		ActionHandler.currentSession().addOrUpdate(link);
		return link.getId();
	}

	@Override
	public <T extends Serializable> String addOrUpdate(T links)
			throws SQLException {
		BizObject link = (BizObject) links;
		// Applies the same staging rule as the field-based overload to a caller-built object,
		// which must carry flow_id.
		if(StringUtils.isBlank(link.getId())) link.set("enable", "1");
		BizObject flow = flowService.getById(link.getString("flow_id"));
		if(flow.getString("enable").equals("1")) link.set("prepare", "1");
		ActionHandler.currentSession().addOrUpdate(link);
		return link.getId();
	}
	
	@Override
	public void delete(String id,String flowId) throws SQLException {
		BizObject flow = flowService.getById(flowId);
		BizObject link = new BizObject("flow_link_fl");
		link.setID(id);
		// A flow with a blank enable value has not been published, so the row is removed.
		// Otherwise the row is only marked prepare='2', and disposePrepare disables it later.
		if (StringUtils.isBlank(flow.getString("enable"))) {// 发布前可直接删除
			ActionHandler.currentSession().delete(link);
		}else{// 发布后删除, 存在prepare位置
			link.set("prepare", "2");	ActionHandler.currentSession().update(link);
		}
	}
	
	@Override
	public void deleteByPointId(String pointId, String enable ,String prepare)
			throws SQLException {
		List<BizObject> list = getAllFlowLinksByPointId(pointId);
		for (BizObject biz : list) {
			biz.set("enable", enable);
			biz.set("prepare",prepare);
			ActionHandler.currentSession().update(biz);
		}
	}
	
	@Override
	public void disposePrepare(String flowId) throws SQLException{
		// 重要,重新修改状态
		List<BizObject> list = getPrepareFlowLinksByFlowId(flowId);
		for (BizObject biz : list) {
			// Staged deletions become disabled, while staged additions stay enabled. Clearing
			// prepare then makes both kinds ordinary rows.
			if(biz.getString("prepare").equals("2")){biz.set("enable", "0");}
			biz.set("prepare","");
			ActionHandler.currentSession().update(biz);
		}
		// 条件同步处理
		QueryFactory qf = new QueryFactory("flow_link_fl");
		// Conditions are settled for every link of the flow with no filter on enable, so links
		// just disabled above are included.
		qf.setHardcoreFilter("flow_id='"+StringEscapeUtils.escapeSql(flowId)+"'");
		list = qf.query();
		for (BizObject biz : list) {
			conditionService.disposePrepare(biz.getId());
		}
	}
	
	public List<BizObject> getPrepareFlowLinksByFlowId(String flowId)throws SQLException{
		QueryFactory qf = new QueryFactory("flow_link_fl");
		qf.setHardcoreFilter("flow_id='"+StringEscapeUtils.escapeSql(flowId)+"' and enable='1' and prepare is not null and prepare!=''");
		return qf.query();
	}
	
	public List<BizObject> getAllFlowLinksByPointId(String pointId)throws SQLException{
		QueryFactory qf = new QueryFactory("flow_link_fl");
		// Matches links on either side of the point, but only enabled ones, whatever their prepare
		// value.
		qf.setHardcoreFilter("(pre_point_id='"+StringEscapeUtils.escapeSql(pointId)+"' or next_point_id='"+StringEscapeUtils.escapeSql(pointId)+"') and enable='1' ");
		return qf.query();
	}
	
	public boolean validateExist(String pre_point_id,String next_point_id)throws SQLException{
		QueryFactory qf = new QueryFactory("flow_link_fl");
		qf.setHardcoreFilter("pre_point_id='"+StringEscapeUtils.escapeSql(pre_point_id)+"' and next_point_id='"+StringEscapeUtils.escapeSql(next_point_id)+"' "
				+ " and enable='1' and (prepare is null or prepare='' or prepare='1')");
		if(qf.query().size()>=1){return true;
		}else return false;
	}
	
	@Override//验证节点之间的关系是否有环存在 
	public boolean validateLink(String pointId, String flowId) throws SQLException {
		// A fresh link list is loaded on each call, so visited marks never carry over between
		// checks. The point lies on a cycle when it can reach itself. Each reachable point is then
		// checked the same way, so any cycle further downstream also yields false.
		List<String> list = getNextAllPointsWithPrepare(pointId,getAllFlowLinksByFlowId(flowId));
		if(list.contains(pointId))return false;
		boolean b = true;
		for (String s : list) {
			b = validateLink(s, flowId);
			if(!b) return b;
		}
		return true;
	}
}
