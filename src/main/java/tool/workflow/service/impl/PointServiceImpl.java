/*
 * Reads and maintains workflow nodes in the point_fl table, each tied to a flow by flow_id and
 * typed by symbol (0 start, 1 end, 2 both). Edits to a flow that is already enabled are staged:
 * saved nodes get prepare '1' and deleted nodes get prepare '2'. Most queries here only see rows
 * whose prepare is empty or '1', so pending deletions are hidden. disposePrepare later commits the
 * staging by disabling prepare '2' rows and clearing every marker. Flow validation combines node
 * counts with the reachability data returned by the link service.
 */
package tool.workflow.service.impl;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;

import sand.actionhandler.system.ActionHandler;
import sand.depot.tool.system.ControllableException;

import tool.dao.BizObject;
import tool.dao.QueryFactory;
import tool.workflow.service.FlowLinkService;
import tool.workflow.service.FlowService;
import tool.workflow.service.PointRoleService;
import tool.workflow.service.PointService;
import tool.workflow.service.PointUserService;

public class PointServiceImpl implements PointService {

	/**
	 * Collaborating services are injected by bean name: links supply predecessors and
	 * reachability, the flow service the parent flow's enable state, and the user and role
	 * services the node assignees.
	 */
	@Resource(name = "flowLinkService")
	private FlowLinkService flowLinkService;
	
	@Resource(name = "flowService")
	private FlowService flowService;
	
	@Resource(name = "pointUserService")
	private PointUserService pointUserService;
	
	@Resource(name = "pointRoleService")
	private PointRoleService pointRoleService;
	
	@Override
	public BizObject getById(String id) throws SQLException {
		// No enable or prepare filter applies here, so disabled or pending-deleted nodes are still
		// returned.
		return QueryFactory.getInstance("point_fl").getByID(id);
	}

	@Override
	public BizObject getStartPointByFlowId(String flowId) throws SQLException {
		QueryFactory qf = new QueryFactory("point_fl");
		// Start nodes are symbol 0 or 2 among enabled rows that are live or staged additions; zero
		// or several matches mean the flow is misconfigured.
		qf.setHardcoreFilter("flow_id='" + escapeSql(flowId) + "' and symbol in ('"
				+ "0" + "','" + "2" + "') "
				+ " and enable='" + "1" + "' and (prepare is null or prepare='' or prepare='" + "1" + "')");
		List<BizObject> list = qf.query();
		// Anything but exactly one row raises a ControllableException, so callers never receive
		// null.
		if (list == null || list.size() > 1 || list.size() < 1) {
			throw new ControllableException("流程节点设置不正确，流程节点必须要有且只能有一个开始节点");
		}
		return list.get(0);
	}
	
	@Override
	public BizObject getStartPointWithPrepareByFlowId(String flowId) throws SQLException {
		QueryFactory qf = new QueryFactory("point_fl");
		// Uses the same filter and single-start check as getStartPointByFlowId.
		qf.setHardcoreFilter("flow_id='" + escapeSql(flowId) + "' and symbol in ('"
				+ "0" + "','" + "2" + "') "
				+ " and enable='" + "1" + "' and (prepare is null or prepare='' or prepare='" + "1" + "')");
		List<BizObject> list = qf.query();
		if (list == null || list.size() > 1 || list.size() < 1) {
			throw new ControllableException("流程节点设置不正确，流程节点必须要有且只能有一个开始节点");
		}
		return list.get(0);
	}

	@Override
	public List<BizObject> queryPointsByFlowId(String flowId) throws SQLException {
		QueryFactory qf = new QueryFactory("point_fl");
		qf.setHardcoreFilter("flow_id='" + escapeSql(flowId) + "' and enable='"
				+ "1" + "' "
				+ "and (prepare is null or prepare='' or prepare='" + "1" + "')");
		// Newest nodes come first.
		qf.setOrderBy("createdate desc");
		List<BizObject> list = qf.query();
		return list;
	}

	/**
	 * symbol 0或2 为开始节点 返回true
	 */
	@Override
	public boolean isStartPoint(String pointId) throws SQLException {
		BizObject point = getById(pointId);
		// Symbol 2 counts as both start and end, so a one-node flow passes this check and
		// isEndPoint alike.
		if (!point.getString("symbol").equals("0") && !point.getString("symbol").equals("2")) {
			return false;
		}
		return true;
	}

	/**
	 * symbol 1或2 为结束节点 返回true
	 */
	@Override
	public boolean isEndPoint(String pointId) throws SQLException {
		BizObject point = getById(pointId);
		if (!point.getString("symbol").equals("1") && !point.getString("symbol").equals("2")) {
			return false;
		}
		return true;
	}
	
	/**
	 * 流程必须有且只有一个开始节点和一个结束节点，且所有节点都能从开始节点到达
	 */
	@Override
	public boolean validatePoint(String flowId) throws SQLException {
		QueryFactory qf = new QueryFactory("point_fl");
		// The same QueryFactory is reused; replacing the hard filter before the second query turns
		// the start check into the end check.
		qf.setHardcoreFilter("(symbol='0' or symbol='2') and enable='1' and flow_id='"
				+ escapeSql(flowId) + "' and (prepare is null or prepare='' or prepare='" + "1" + "')");
		List<BizObject> list = qf.query();
		// Requiring exactly one start here also means validatePointCnt can call
		// getStartPointByFlowId, which uses the same filter, without it throwing.
		if (list.size() != 1) {
			return false;
		}
		qf.setHardcoreFilter("(symbol='1' or symbol='2') and enable='1' and flow_id='"
				+ escapeSql(flowId) + "' and (prepare is null or prepare='' or prepare='" + "1" + "')");
		list = qf.query();
		if (list.size() != 1) {
			return false;
		}
		if(!validatePointCnt(flowId)){
			return false;
		}
		return true;
	}

	@Override
	public boolean validatePointUsersOrRoles(String flowId) throws SQLException{
		//判断所有不是管理节点是否已经设置了执行人或角色
		List<BizObject> list = queryPointsByFlowId(flowId);
		List<BizObject> users = new ArrayList<BizObject>();
		List<BizObject> roles = new ArrayList<BizObject>();
		for(BizObject biz : list){
			// Manager nodes (manger_status '1') are exempt; any other node needs at least one
			// enabled user link or one role, and the first node with neither makes the result
			// false. A flow with no visible nodes returns true.
			if(!biz.getString("manger_status").equals("1")){
				users = pointUserService.getAllPointUsersByPointId(biz.getId());
				roles = pointRoleService.getAllPointRolesByPointId(biz.getId());
				if((users != null && users.size() > 0) || (roles != null && roles.size() > 0)){
					continue;
				}
				return false;
			}
		}
		return true;
	}
	
	@Override
	public List<BizObject> getAllPrePointsListByNextPointId(String flowId, String pointId, String billId)
			throws SQLException {
		BizObject point = getById(pointId);
		List<BizObject> curPoints = new ArrayList<BizObject>();				//当前循环节点
		curPoints.add(point);
		List<BizObject> list = new ArrayList<BizObject>();					//作为结果返回
		List<BizObject> list2 = new ArrayList<BizObject>();
		
		// Walks backwards round by round: each round asks the link service for the used
		// predecessors of the current frontier for this bill, appends them to the result and makes
		// them the next frontier, stopping when a round finds none.
		do {
			for(BizObject biz : curPoints){
				// Reaching a start node ends the scan of the rest of this frontier, so nodes after
				// it in the list are not expanded in this round.
				if(biz.getString("symbol").equals("0") || biz.getString("symbol").equals("2")){
					break;
				}
				list2.addAll(flowLinkService.getUsePrePoints(biz.getId(), billId));
			}
			list.addAll(list2);
			// Example: for links A to B to C with A a start node, asking at C yields B in round
			// one and A in round two; A then stops the scan, the frontier empties and the result
			// is [B, A].
			curPoints.removeAll(curPoints);
			curPoints.addAll(list2);
			list2.removeAll(list2);
		} while (curPoints.size() > 0);
		
		return list;
	}

	@Override
	public String[] getAllPrePointIdsByNextPointId(String flowId, String pointId, String billId)
			throws SQLException {
		List<BizObject> list = getAllPrePointsListByNextPointId(flowId, pointId, billId);
		// Ids keep the walk order, nearest predecessors first, and repeats are kept.
		String[] str = new String[list.size()];
		for(int i=0; i<list.size(); i++){
			str[i] = list.get(i).getId();
		}
		return str;
	}
	
	public <T extends Serializable> List<T> getPreparePointsByFlowId(String flowId)
			throws SQLException {
		QueryFactory qf = new QueryFactory("point_fl");
		// Selects every node of the flow with any prepare marker, enabled or not, which is how
		// disposePrepare finds all staged rows.
		qf.setHardcoreFilter("flow_id='" + escapeSql(flowId) + "' and prepare is not null and prepare!=''");
		return qf.query();
	}

	@Override
	public <T extends Serializable> String addOrUpdate(T p) throws SQLException {
		BizObject point = (BizObject)p;
		// A blank id means a new node, which starts enabled.
		if(StringUtils.isBlank(point.getId())){
			point.set("enable", "1");
		}
		BizObject flow = flowService.getById(point.getString("flow_id"));
		// Marks the node as a staged edit while the flow is enabled, so disposePrepare can later
		// clear the marker.
		if(flow.getString("enable").equals("1")){  //如果该流程已为有效，即可再编辑
			point.set("prepare", "1");
		}
		ActionHandler.currentSession().addOrUpdate(point);
		return point.getId();
	}

	@Override
	public boolean delete(String id, String flowId) throws SQLException {
		BizObject flow = flowService.getById(flowId);     //获取到所属的流程
		BizObject point = new BizObject("point_fl");
		point.setID(id);
		// Otherwise the node is soft-deleted with prepare '2', which hides it from the node
		// queries until disposePrepare disables it.
		if(StringUtils.isBlank(flow.getString("enable"))){  //如果流程直接初(enable为空)，打开此流程后，直接编辑完后即有效
			ActionHandler.currentSession().delete(point);
		} else {
			point.set("prepare", "2");
			ActionHandler.currentSession().update(point);
			// refresh reloads the row so the stored enable value, never set on this bare object,
			// reaches the link deletion along with the new prepare value.
			point.refresh();
			flowLinkService.deleteByPointId(point.getId(), point.getString("enable"), point.getString("prepare"));
		}
		return true;
	}

	@Override
	public void deleteByFlowId(String flowId) throws SQLException{
		// Switching the session to point_fl first makes the flow_id delete target the node table.
		ActionHandler.currentSession().resetObjType("point_fl");
		ActionHandler.currentSession().delete("flow_id", flowId);
	}

	@Override
	public void disposePrepare(String flowId) throws SQLException {
		List<BizObject> list = getPreparePointsByFlowId(flowId);
		for(BizObject biz : list){
			// A pending deletion becomes a disabled row; each staged row then has its marker
			// cleared, so after one call no node of the flow keeps a prepare value.
			if(biz.getString("prepare").equals("2")){
				biz.set("enable", "0");
			}
			biz.set("prepare", "");
			ActionHandler.currentSession().update(biz);
		}
	}

	@Override
	public boolean validateManagerPoint(String pointId) throws SQLException {
		BizObject point = getById(pointId);
		// True only for manger_status exactly '1'.
		if(point.getString("manger_status").equals("1")){
			return true;
		}
		return false;
	}
	
	private int getAllPointWithPrepareCntByFlowId(String flowId) throws SQLException{
		QueryFactory qf = new QueryFactory("point_fl");
		// Counts the same visible, enabled set that the start and end checks use.
		qf.setHardcoreFilter("enable='1' and flow_id='"
				+ escapeSql(flowId) + "' and (prepare is null or prepare='' or prepare='" + "1" + "')");
		return qf.query().size();
	}
	
	private boolean validatePointCnt(String flowId) throws SQLException{
		// The visible node count must equal the reachable list plus one for the start node.
		// Example: five visible nodes with four reachable gives 5 == 4 + 1 and passes; a node no
		// link reaches leaves 5 against 3 + 1 and fails.
		List<String> strs = flowLinkService.getNextAllPointsWithPrepare(getStartPointByFlowId(flowId).getId(), flowLinkService.getAllFlowLinksByFlowId(flowId));
		int cnt = getAllPointWithPrepareCntByFlowId(flowId);
		if(cnt != strs.size()+1){
			return false;
		}
		return true;
	}
	
	// 转义单引号，防止拼接到过滤条件中的值破坏SQL
	private static String escapeSql(String value) {
		// Example: O'Brien becomes O''Brien; null passes through and is concatenated as the text
		// null.
		return value == null ? null : value.replace("'", "''");
	}
	
}
