/*
 * Reads and removes link_bu rows, each joining a pre_point_id to a next_point_id, and derives
 * neighbouring points from them. Next-point lookups all start from getFlowLinksByPrePointId. The
 * filtered variants then narrow that result in memory by attribute, bill type or innerpoint.
 * Filters are built as SQL text, with each value passed through escape.
 */
package tool.buflow.service.impl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import sand.actionhandler.system.ActionHandler;

import tool.buflow.service.LinkBuService;
import tool.dao.BizObject;
import tool.dao.QueryFactory;

public class LinkBuImpl implements LinkBuService{

	@Override
	public BizObject getById(String id) throws SQLException {
		return QueryFactory.getInstance("link_bu").getByID(id);
	}

	@Override
	public List<BizObject> getNextPoints(String prePointId) throws SQLException {
		List<BizObject> curFlowLinkList = getFlowLinksByPrePointId(prePointId);
		List<BizObject> list = new ArrayList<BizObject>();
		for(BizObject biz : curFlowLinkList){
			list.add(biz.getBizObj("next_point_id"));
		}
		return list;
	}
	
	
	
	@Override
	public List<BizObject> getNextBillAttributePoint(String billtype,String prePointId,String type) throws SQLException{
		List<BizObject> curFlowLinkList = getNextPoints(prePointId);
		List<BizObject> list = new ArrayList<BizObject>();
		new QueryFactory("attribute_bu");
		String sql = "select * from  business.attribute_bu where "
			+" type='"+escape(type)+"'";
		// Only the first attribute_bu row of the type is used; if none exists, the result is
		// empty.
		List<BizObject> alist=QueryFactory.executeQuerySQL(sql);
		if(alist.size()>0){
			String aid=alist.get(0).getID();
			for(BizObject biz : curFlowLinkList){
				String str=biz.getString("attributeid");
				String str2=biz.getString("billtype");
				// Keeps next points whose attribute is that row and whose bill type equals
				// billtype; points with no attribute are skipped.
				if(StringUtils.isNotBlank(str)&&str.equals(aid)&&str2.equals(billtype))
					list.add(biz);
			}
		}
		return list;
	}

	
	public List<BizObject> getNextInnerPoints(String prePointId)
			throws SQLException {
		List<BizObject> curFlowLinkList = getFlowLinksByPrePointId(prePointId);
		List<BizObject> list = new ArrayList<BizObject>();
		for(BizObject biz : curFlowLinkList){
			BizObject obj=biz.getBizObj("next_point_id");
			String str=obj.getString("innerpoint");
			// Keeps only next points whose innerpoint is "0".
			if(str.equals("0"))
				list.add(obj);
		}
		return list;
		
	}

	@Override
	public List<BizObject> getPrePoints(String nextPointId) throws SQLException {
		List<BizObject> curFlowLinkList = getFlowLinksByNextPointId(nextPointId);
		List<BizObject> list = new ArrayList<BizObject>();
		for(BizObject biz : curFlowLinkList){
			list.add(biz.getBizObj("pre_point_id"));
		}
		return list;
	}
	@Override
	public List<BizObject> getFlowLinksByPrePointId(String prePointId) throws SQLException {
		QueryFactory qf = new QueryFactory("link_bu");
		qf.setHardcoreFilter("pre_point_id='" + escape(prePointId)+"'");
		List<BizObject> list = qf.query();
		return list;
	}
	
	@Override
	public List<BizObject> getFlowLinksByNextPointId(String nextPointId) throws SQLException {
		QueryFactory qf = new QueryFactory("link_bu");
		qf.setHardcoreFilter("next_point_id='" + escape(nextPointId)+"'");
		List<BizObject> list = qf.query();
		return list;
	}

	@Override
	public void deleteLink(String LinkId) throws SQLException {
		BizObject biz = new  BizObject("link_bu");
		biz.setID(LinkId);
		ActionHandler.currentSession().delete(biz);
	}

	@Override
	public void deletePointLink(String pointId) throws SQLException {
		List<BizObject> preList = getFlowLinksByPrePointId(pointId);
		List<BizObject> nextList = getFlowLinksByNextPointId(pointId);
		if(preList!=null){
			for(int i=0;i<preList.size();i++)
				deleteLink(preList.get(i).getId());
		}
		if(nextList!=null){
			for(int i=0;i<nextList.size();i++)
				deleteLink(nextList.get(i).getId());
		}

	}

	
	@Override
	public List getAllFlowLink(String flowId) throws SQLException {
		String sql = "";
		 // The pname subquery adds the pre point's name, so links are ordered by that name and
		 // then by createdate.
		 sql = " select *," +
		 		"(select p.`name` from business.point_bu p where p.id=lu.pre_point_id) pname " +
		 		"from business.link_bu lu where " +
		 		" flow_bu_id='"+escape(flowId)+"'" +
		 		" order by pname, createdate";
		QueryFactory.getInstance("link_bu");
		List list = QueryFactory.executeQuerySQL(sql);
		return list;
	}
	@Override
	public boolean isSingleLine(String LinkId) throws SQLException{
		BizObject obj=getById(LinkId);
		// Only linetype "0" counts as single; any other value gives false.
		if(obj.getString("linetype").equals("0"))
			return true;
		return false;
	}
	
	@Override
	public List<BizObject> getNextBillPoint(String billtype,String prePointId) throws SQLException{
		List<BizObject> nextList=getNextPoints(prePointId);
		List list=new ArrayList();
		for(BizObject biz:nextList){
			String str2=biz.getString("billtype");
			// A blank billtype gives an empty list, because no point passes the check.
			if(StringUtils.isNotBlank(billtype)&&str2.equals(billtype))
					list.add(biz);
		}
		return list;
		
	}
	@Override
	public BizObject getLink(String preId,String nextId)throws SQLException{
		QueryFactory qf = new QueryFactory("link_bu");
		qf.setHardcoreFilter(" next_point_id='"+escape(nextId)+"' and pre_point_id='"+escape(preId)+"'");
		List<BizObject> list = qf.query();
		// Returns the first link between the two points, or null when there is none.
		if((list==null)||list.size()==0)
			return null;
		return list.get(0);
	}

	/**
	 * Doubles backslashes and single quotes so values stay inside quoted SQL literals; a null
	 * argument turns into the text "null".
	 */
	private static String escape(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}
}
