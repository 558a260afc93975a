/*
 * Serves flow-definition lookups by delegating to the point and link services, or by querying the
 * point_bu, attribute_bu and flow_bu tables directly. Navigation usually starts from the single
 * start point of a bill type. It then follows outgoing links to the next points, which can be
 * narrowed to one bill type or attribute type. Every value placed into hand-built SQL first passes
 * through escape. The three services are injected by name and must be wired before any method
 * runs.
 */
package tool.buflow.service.impl;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

import sand.depot.tool.system.ControllableException;

import tool.buflow.service.BuFlowEngineService;
import tool.buflow.service.FlowBuService;
import tool.buflow.service.LinkBuService;
import tool.buflow.service.PointBuService;
import tool.dao.BizObject;
import tool.dao.QueryFactory;

public class BuFlowEngineImpl implements BuFlowEngineService {
	@Resource(name = "flowBuService")
	private FlowBuService flowBuService;
	
	@Resource(name = "pointBuService")
	private PointBuService pointBuService;
	
	@Resource(name = "linkBuService")
	private LinkBuService linkBuService;
	
	private Map<String,String> billMapps;
	
	@Override
	public BizObject getBillStartPoint(String flowId,String billtype)throws SQLException{
		BizObject startPoint=pointBuService.getBillStartPoints(flowId, billtype);
		return startPoint;
	}
	@Override
	public List getNextPoints(String prePointBuId) throws SQLException {
		BizObject prePoint = pointBuService.getById(prePointBuId);
		Validate.notNull(prePoint, "节点id不存在");
		List<BizObject> list = linkBuService.getNextPoints(prePoint.getID());
		return list;
	}

	/**
	 * 
	 * @param prePointBuId是开始节点
	 * @param type是属性类型
	 */
	@Override
	public List getNextBillAttributePoint(String billtype,String prePointBuId,String  type) throws SQLException{
		List<BizObject> list=linkBuService.getNextBillAttributePoint(billtype,prePointBuId,type);
		return list;
	}
	/**
	 * 
	 * @param billtype下级的单据类型
	 * @param prePointBuId是开始节点
	 */
	@Override
	public List getNextBillPoint(String billtype,String prePointBuId) throws SQLException{
		return linkBuService.getNextBillPoint(billtype, prePointBuId);
		
	}
	@Override
	public boolean isHaveAttribute(String billtype,String flowId,String type)throws SQLException{
		// Rejects the call only when all three arguments are blank; if any one of them is filled,
		// the query runs.
		if(StringUtils.isBlank(billtype)&&StringUtils.isBlank(flowId)&&StringUtils.isBlank(type))
			throw new ControllableException("参数不能为空");
		return pointBuService.isHaveAttribute(billtype, flowId, type);
	}
	@Override
	public String getPointAttributeType(String pointId) throws SQLException {
		// Follows the point's attributeid reference and reads type from that attribute_bu record.
		BizObject point = pointBuService.getById(pointId);
		Validate.notNull(point, "没有找到对应节点");
		String type = point.getBizObj("attributeid").getString("type");
		return type;
	}
	
	@Override
	public List<BizObject> getAttributeTypePoint(String billtype,String type[])throws SQLException{
		new QueryFactory("attribute_bu");
		String str="";
		// Joins the escaped types into a quoted, comma-separated SQL list; for {"a","b"} the loop
		// yields 'a','b', with no comma after the last item.
		for(int i=0;i<type.length;i++){
			if(i==type.length-1)
				str+="'"+escape(type[i])+"'";
			else
				str+="'"+escape(type[i])+"',";
		}
		// Returns only points of the given bill type that belong to flows whose enable is '0'.
		String sql=" select * from  business.point_bu"
				+" where billtype='"+escape(billtype)+"'"
				+" and  attributeid in "
				+" (select id from business.attribute_bu where type in"
				+" ("+str+"))"
				+" and flow_bu_id in (select id from  business.flow_bu where enable='0')";
		List<BizObject> list=QueryFactory.executeQuerySQL(sql);
		return list;
	}

	/**
	 * Doubles backslashes and single quotes so the value stays inside its quoted SQL literal; a
	 * null argument becomes the text "null".
	 */
	private static String escape(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}
	/**
	 * 
	 * 参数id1 、id2表名分别是table1、table2中的记录id
	 * 如果两个表中的记录id的业务流程是一样的话返回true,否则返回false
	 */
	@Override
	public boolean isUnifiedFlow(String id1,String id2,String table1,String table2,String point1,String point2)throws SQLException{
		try{
			QueryFactory qf1=new QueryFactory(table1);
			QueryFactory qf2=new QueryFactory(table2);
			BizObject biz1=qf1.getByID(id1);
			BizObject biz2=qf2.getByID(id2);
			// point1 and point2 are column names that hold point references, so the comparison is
			// between the flows of the two referenced points.
			String str1=biz1.getBizObj(point1).getString("flow_bu_id");
			String str2=biz2.getBizObj(point2).getString("flow_bu_id");
			if(!str1.equals(str2))
				return false;
			return true;
		}catch(Exception e){
			e.printStackTrace();
			throw new ControllableException("根据参数找不到对应的业务流程");
		}
	}
	
	/**
	 * 
	 * 根据节点id，得到计划日志切入点
	 * @param pointId
	 * @param type =0，得到计划日志进行时切入点，=1得到计划日志完成时切入点
	 */
	@Override
	public String getDailyPoint(String pointId,String type)throws SQLException{
		BizObject point= new QueryFactory("point_bu").getByID(pointId);
		if(point!=null){
			// An unknown point, or a type other than "0" or "1", yields an empty string rather
			// than null.
			if(type.equals("0")){
				return point.getString("ingpoint");
			}else if(type.equals("1")){
				return point.getString("completepoint");
			}else
			return "";
		}else{
			return "";
		}
	}
	
}
