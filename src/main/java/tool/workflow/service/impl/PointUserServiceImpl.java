/*
 * Reads the enabled user assignments of a workflow node from re_point_user_fl;
 * getAllUsersByPointId resolves each assignment row through its user_id reference to the user
 * object itself.
 */
package tool.workflow.service.impl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import tool.dao.BizObject;
import tool.dao.QueryFactory;
import tool.workflow.service.PointUserService;

public class PointUserServiceImpl implements PointUserService {
	
	@Override
	public List<BizObject> getAllUsersByPointId(String pointId) throws SQLException {
		List<BizObject> pointUserList = getAllPointUsersByPointId(pointId);
		List<BizObject> userList = new ArrayList<BizObject>();
		for(BizObject biz : pointUserList){
			// One user per assignment row, in row order, repeats included.
			userList.add(biz.getBizObj("user_id"));
		}
		return userList;
	}

	@Override
	public List<BizObject> getAllPointUsersByPointId(String pointId) throws SQLException {
		QueryFactory qf = new QueryFactory("re_point_user_fl");
		qf.setHardcoreFilter("point_id = '" + escapeSql(pointId) + "' and enable ='" + "1" +"'");
		return qf.query();
	}

	// 转义单引号，防止拼接到过滤条件中的值破坏SQL
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
