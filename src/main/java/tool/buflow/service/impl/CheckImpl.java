/*
 * Validates a flow definition in four ways. It checks that every point can be reached from a start
 * point, and that a point's next links cover its join attributes. It also checks that each next
 * bill type is reached by at most one point, and that each bill type has exactly one start point.
 * Results come back as a boolean, a message string or a thrown ControllableException.
 */
package tool.buflow.service.impl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import sand.depot.tool.system.ControllableException;

import tool.buflow.FlowBuContext;
import tool.buflow.service.CheckService;
import tool.buflow.service.FlowBuService;
import tool.buflow.service.LinkBuService;
import tool.buflow.service.PointBuService;
import tool.dao.BizObject;
import tool.dao.QueryFactory;

public class CheckImpl implements CheckService{
	@Resource(name = "flowBuService")
	private FlowBuService flowBuService;
	
	@Resource(name = "pointBuService")
	private PointBuService pointBuService;
	
	@Resource(name = "linkBuService")
	private LinkBuService linkBuService;
	
	
	/**
	 * 检查流程中的所有节点是否都能从开始节点沿链路到达
	 */
	@Override
	public boolean checkFlowLink(String flowId)throws SQLException{
		List pList=pointBuService.getAllFlowPoint(flowId);
		List newList=new ArrayList();
		List<BizObject> sList=pointBuService.getStartPointByFlowId(flowId);
		for(BizObject biz:sList){
			newList.add(biz.getID());
		}
		// newList grows while it is being scanned, so the loop also visits points that findPoint
		// adds. Example: start A with links A→B→C; visiting A adds B, visiting B adds C, and 3
		// reached against 3 flow points gives true.
		for(int i=0;i<newList.size();i++){
			newList=findPoint((String)newList.get(i),newList);
		}
		if(pList.size()==newList.size())
			return true;
		return false;
	}
	/**
	 * Adds unseen next points of prePointid to newList in place and returns that same list. It
	 * recurses at once only into new points whose symbol is "3"; the caller's loop visits the
	 * others later.
	 */
	public List<BizObject> findPoint(String prePointid,List newList)throws SQLException{
		List<BizObject> findList=linkBuService.getNextPoints(prePointid);
		String planflag=pointBuService.getById(prePointid).getString("planflag");
		// A point with planflag "1" must have exactly one next point of bill type task_ta,
		// otherwise the whole check throws.
		if(planflag.equals("1")){
			List list=linkBuService.getNextBillPoint("task_ta",prePointid);
			if(list.size()!=1)
				throw new ControllableException("有可以计划标志位限制的节点的下级链路中有且只有一条到任务的链路");
		}
		for(int i=0;i<findList.size();i++){
			BizObject obj=findList.get(i);
			String pointId=obj.getId();
			obj.getString("name");
			if(!newList.contains(pointId)){
				newList.add(pointId);
				String symbol=obj.getString("symbol");
				if(symbol.equals("3")){
					findPoint(pointId,newList);
				}
			}
		}
		return newList;
	}

	@Override
	public String checkJoinLink(String prePointId)throws SQLException{
		List<BizObject> list=linkBuService.getNextPoints(prePointId);
		BizObject prePoint=pointBuService.getById(prePointId);
		String attributeid=prePoint.getString("attributeid");
		QueryFactory qf=new QueryFactory("attribute_join");
		qf.setHardcoreFilter("parent_id='"+escape(attributeid)+"'");
		List<BizObject> arrList=qf.query();
		String returnstr="";
		// An empty string means the point passes; with no join rows for its attribute, it passes
		// without any comparison.
		if(arrList.size()>0){
			List compareList=new ArrayList();
			for(int i=0;i<arrList.size();i++){
				BizObject attr=arrList.get(i).getBizObj("attr_id");
				String id=attr.getId();
				for(int j=0;j<list.size();j++){
					String str=list.get(j).getString("attributeid");		
					if(str.equals(id)){
						compareList.add(str);
						break;
					}
				}
				returnstr+=attr.getString("name")+" ";
			}
			// Passes only when every required attribute is found among the next points and their
			// count equals the number of next points. Required X and Y against next points X, X, Y
			// fails, since 2 differs from 3.
			if(compareList.size()==arrList.size()&&arrList.size()==list.size())
				returnstr="";
			else
				returnstr=prePoint.getString("name")+"   节点的下级链路节点必须包含 "+returnstr+" 属性，且每个属性只有一个节点";
		}
		return returnstr;
	}
	
	private static String escape(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * 节点能够连接多个节点,但下级单据不可以是相同的
	 */
	@Override
	public boolean checkNextBillLink(String prePointId)throws SQLException{
		BizObject prePoint=pointBuService.getById(prePointId);
		String billtype=prePoint.getString("billtype");
		// Looks up the allowed next bill types for the point's bill type, and fails as soon as one
		// of them is reached by more than one next point.
		String nexttype[]=FlowBuContext.nextBillMap.get(billtype);
		for(int i=0;i<nexttype.length;i++){
			List nlist=linkBuService.getNextBillPoint(nexttype[i], prePointId);
			if(nlist.size()>1)
				return false;
		}
		return true;
	}
	
	/**
	 * 每个类型的单据必须有且只有一个起始节点
	 */
	@Override
	public void checkBillStart(String flowId)throws SQLException{
		List<String> billtypes=pointBuService.getAllBilltypeByflowId(flowId);
		for(String billtype : billtypes){
			// The result is discarded; getBillStartPoints throws when a bill type has zero or
			// several start points, and that throw is the check.
			pointBuService.getBillStartPoints(flowId, billtype);
		}
	}
}
