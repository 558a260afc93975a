/*
 * Reads employee rows: a single employee by id, userid and username pairs for a list of ids, a
 * headcount per department and the ids of employees with given grade_rate_id values. Queries go
 * through QueryFactory filters or through raw SQL on basic.employee.
 */
package tool.basic.service.impl;

import java.sql.SQLException;
import java.util.List;

import tool.basic.PublicUtils;
import tool.basic.service.UserService;
import tool.dao.BizObject;
import tool.dao.QueryFactory;

public class UserServiceImpl implements UserService {

	@Override
	public BizObject getById(String id) throws SQLException {
		return QueryFactory.getInstance("employee").getByID(id);
	}

	@Override
	public List<BizObject> queryUsersByIds(String[] userids) throws SQLException {
		// Only userid and username are selected, and each row's table name is blanked before
		// return. Null or empty input gives null.
		if (userids != null && userids.length > 0) {
			StringBuilder sql = new StringBuilder("select userid,username from ");
			sql.append("basic.employee").append(" where userid in ").append(PublicUtils.AssembleInConditions(userids));
			List<BizObject> list = QueryFactory.executeQuerySQL(sql.toString());
			for (BizObject biz : list) {
				biz.setTableName("");
			}
			return list;
		} else {
			return null;
		}
	}

	@Override
	public int countUsersByDeptId(String dept_id) throws SQLException {
		QueryFactory qf = new QueryFactory("employee");
		// Employees with SCRAP equal to '0' are left out, while a null SCRAP counts. The total is
		// the size of the fetched list.
		qf.setHardcoreFilter("(SCRAP <> '0' or isnull(SCRAP)) and deptid='" + dept_id + "'");
		return qf.query().size();
	}

	@Override
	public String[] queryUserIdsByGradeRateId(String grade_rate_id) throws SQLException {
		QueryFactory qf = new QueryFactory("employee");
		qf.setHardcoreFilter("grade_rate_id='" + grade_rate_id + "'");
		List<BizObject> list = qf.query();
		String[] ids = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ids[i] = list.get(i).getId();
		}
		return ids;
	}

	@Override
	public String[] queryUserIdsByGradeRateIds(String[] grade_rate_ids) throws SQLException {
		// Null or empty input gives an empty array, unlike queryUsersByIds, which returns null.
		if (grade_rate_ids != null && grade_rate_ids.length > 0) {
			QueryFactory qf = new QueryFactory("employee");
			qf.setHardcoreFilter("grade_rate_id in " + PublicUtils.AssembleInConditions(grade_rate_ids) + "");
			List<BizObject> list = qf.query();
			String[] ids = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				ids[i] = list.get(i).getId();
			}
			return ids;
		} else {
			return new String[] {};
		}
	}
}
