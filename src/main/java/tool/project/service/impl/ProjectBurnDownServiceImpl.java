/*
 * Records burn-down entries for projects in project_burndown_pj and turns them into chart data.
 * burnDownSource and burnDown each add one row whose remain_hours is a running total: the newest
 * row's remain_hours for the project plus or minus the given hours. Each row is stamped with the
 * year, month, week and day of the current date. viewBurnDown resolves the projects and builds
 * x-axis buckets by month, week or day. For each project and bucket it takes remain_hours from the
 * newest row in that bucket, falling back to getRecentlyRemainHours when the bucket has no rows.
 */
package tool.project.service.impl;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;

import sand.actionhandler.system.ActionHandler;

import tool.basic.DateUtils;
import tool.dao.BizObject;
import tool.dao.QueryFactory;
import tool.project.service.ProjectBurnDownService;
import tool.project.service.ProjectService;

/**
 * 项目燃尽图
 * 
 **/
public class ProjectBurnDownServiceImpl implements ProjectBurnDownService {

	@Resource(name = "projectService")
	private ProjectService projectService;

	@Override
	public void burnDownSource(String projectId, String taskId, String executantId, String bill_type, Double hours) throws SQLException {
		BizObject biz = new BizObject("project_burndown_pj");
		biz.set("project_id", projectId);
		// The stored hours are the given hours minus the sum of all type "1" rows for the project,
		// e.g. 10 given with a prior type-1 sum of 4 stores 6.
		biz.set("hours", new BigDecimal(hours).subtract(getTypeHours(projectId, "1")));
		// Adding hours raises the running total, e.g. a newest remain_hours of 20 plus 10 stores
		// 30.
		biz.set("remain_hours", getRemainHours(projectId).add(new BigDecimal(hours)));
		biz.set("task_id", taskId);
		biz.set("executant_id", executantId);
		biz.set("bill_type", bill_type);
		// Type "0" marks rows written here; getTypeHours is only ever asked for type "1" in this
		// class, so these rows never enter that deduction.
		biz.set("type", "0");
		// These stamps are what the per-bucket queries in the get*BurnDownByProjectId methods
		// match on.
		biz.set("operator_week", DateUtils.getWeekOfYear(new Date()));
		biz.set("operator_year", DateUtils.formatDate(new Date(), DateUtils.PATTERN_YYYY));
		biz.set("operator_month", DateUtils.formatDate(new Date(), DateUtils.PATTERN_MM));
		biz.set("operator_day", DateUtils.formatDate(new Date(), DateUtils.PATTERN_DD));
		// backup_hours keeps the raw given hours, positive here and negated in burnDown.
		biz.set("backup_hours", hours);
		ActionHandler.currentSession().add(biz);
	}

	/**
	 * Same as burnDownSource but the hours are consumed: with a newest remain_hours of 30 and 8
	 * hours, the row stores 22 and backup_hours -8, and the bill id is recorded.
	 */
	@Override
	public void burnDown(String projectId, String taskId, String executantId, String billId, String bill_type, Double hours) throws SQLException {
		BizObject biz = new BizObject("project_burndown_pj");
		biz.set("project_id", projectId);
		biz.set("hours", new BigDecimal(hours).subtract(getTypeHours(projectId, "1")));
		biz.set("remain_hours", getRemainHours(projectId).subtract(new BigDecimal(hours)));
		biz.set("task_id", taskId);
		biz.set("executant_id", executantId);
		biz.set("bill_id", billId);
		biz.set("bill_type", bill_type);
		biz.set("type", "1");
		biz.set("operator_week", DateUtils.getWeekOfYear(new Date()));
		biz.set("operator_year", DateUtils.formatDate(new Date(), DateUtils.PATTERN_YYYY));
		biz.set("operator_month", DateUtils.formatDate(new Date(), DateUtils.PATTERN_MM));
		biz.set("operator_day", DateUtils.formatDate(new Date(), DateUtils.PATTERN_DD));
		biz.set("backup_hours", -hours);
		ActionHandler.currentSession().add(biz);// 新增
	}

	/**
	 * 查询剩余工时
	 * 
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public BigDecimal getRemainHours(String projectId) throws SQLException {
		// The newest row by createdate holds the current running total. With no rows for the
		// project the total starts from 0.
		QueryFactory qf = new QueryFactory("project_burndown_pj");
		qf.setHardcoreFilter("project_id" + "='" + projectId + "'");
		qf.setOrderBy("createdate desc");
		List<BizObject> list = qf.query();
		if (list != null && list.size() > 0) {
			return list.get(0).getBigDecimal("remain_hours", 0.0);
		}
		return new BigDecimal(0);
	}

	/**
	 * 查询累计工时
	 * 
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public BigDecimal getTypeHours(String projectId, String type) throws SQLException {
		// Sums the hours column over the project's rows of the given type, returning 0 when the
		// query returns no row.
		StringBuilder sql = new StringBuilder("select sum(hours) s_hours from ");
		sql.append("project.project_burndown_pj").append(" where ");
		sql.append("project_id").append("='").append(projectId).append("' and ");
		sql.append("type").append("='").append(type).append("'");
		List<BizObject> list = QueryFactory.rawExecuteQuerySQL(sql.toString(), null);
		if (list != null && list.size() > 0) {
			return list.get(0).getBigDecimal("s_hours", 0.0);
		}
		return new BigDecimal("0");
	}

	/**
	 * Returns a map with "projects" and "xscales"; each project gets a "list" of points in the
	 * same order as xscales, plus plan_start_date2 as a formatted start date. When getProjects
	 * finds nothing the map comes back with neither key. An x_scale other than month, week or day
	 * leaves xscales empty and the projects without "list".
	 */
	@Override
	public Map<String, List> viewBurnDown(String[] project_Ids, String x_scale, String startDate, String endDate) throws SQLException, ParseException {
		Map<String, List> map = new HashMap<String, List>();
		List<BizObject> xscales = new ArrayList<BizObject>();
		List<BizObject> projects = getProjects(project_Ids);

		if (projects == null) {
			return map;
		}
		if (x_scale.equals("month")) {
			xscales = getMonthXscales(startDate, endDate);
			for (BizObject project : projects) {
				project.set("plan_start_date2", DateUtils.formatDate(project.getDate("plan_start_date"), DateUtils.PATTERN_YYYYMMDD));
				project.set("list", getMonthBurnDownByProjectId(project.getId(), xscales));
			}

		} else if (x_scale.equals("week")) {
			xscales = getWeekXscales(startDate, endDate);
			for (BizObject project : projects) {
				project.set("plan_start_date2", DateUtils.formatDate(project.getDate("plan_start_date"), DateUtils.PATTERN_YYYYMMDD));
				project.set("list", getWeekBurnDownByProjectId(project.getId(), xscales));
			}
		} else if (x_scale.equals("day")) {
			xscales = getDayXscales(startDate, endDate);
			for (BizObject project : projects) {
				project.set("plan_start_date2", DateUtils.formatDate(project.getDate("plan_start_date"), DateUtils.PATTERN_YYYYMMDD));
				project.set("list", getDayBurnDownByProjectId(project.getId(), xscales));
			}
		}
		map.put("projects", projects);
		map.put("xscales", xscales);
		return map;
	}

	/**
	 * One query per month bucket; qf is reused, with its filter replaced on each pass. A bucket
	 * with no rows is flagged with view_a = 0 and filled from getRecentlyRemainHours. When that
	 * also finds nothing, the point is 0.
	 */
	private List<BizObject> getMonthBurnDownByProjectId(String projectId, List<BizObject> xscales) throws SQLException {
		List<BizObject> list = new ArrayList<BizObject>();
		QueryFactory qf = new QueryFactory("project_burndown_pj");
		List<BizObject> xlist = new ArrayList<BizObject>();
		BizObject biz = null;
		for (BizObject x : xscales) {
			qf.setHardcoreFilter("project_id" + "='" + projectId + "' and " + "operator_year" + "=" + x.getInt("operator_year", 0) + " and "
					+ "operator_month" + "=" + x.getInt("operator_month", 0));
			qf.setOrderBy("createdate desc");
			xlist = qf.query();
			biz = new BizObject();
			if (xlist != null && xlist.size() > 0) {
				biz.set("remain_hours", xlist.get(0).getDouble("remain_hours", 0.0));
			} else {
				biz.set("view_a", 0);
				// Only the month number is passed, so the fallback compares months without regard
				// to the bucket's year.
				xlist = getRecentlyRemainHours(projectId, "operator_month", x.getInt("operator_month", 0));
				if (xlist != null && xlist.size() > 0) {
					biz.set("remain_hours", xlist.get(0).getDouble("remain_hours", 0.0));
				} else {
					biz.set("remain_hours", 0);
				}
			}
			biz.set("operator_month", x.getInt("operator_month", 0));
			biz.set("operator_year", x.getInt("operator_year", 0));
			list.add(biz);
		}
		return list;
	}

	/**
	 * Same as the month version, keyed on operator_year and operator_week.
	 */
	private List<BizObject> getWeekBurnDownByProjectId(String projectId, List<BizObject> xscales) throws SQLException {
		List<BizObject> list = new ArrayList<BizObject>();
		QueryFactory qf = new QueryFactory("project_burndown_pj");
		List<BizObject> xlist = new ArrayList<BizObject>();
		BizObject biz = null;
		for (BizObject x : xscales) {
			qf.setHardcoreFilter("project_id" + "='" + projectId + "' and " + "operator_year" + "=" + x.getInt("operator_year", 0) + " and "
					+ "operator_week" + "=" + x.getInt("operator_week", 0));
			qf.setOrderBy("createdate desc");
			xlist = qf.query();
			biz = new BizObject();
			if (xlist != null && xlist.size() > 0) {
				biz.set("remain_hours", xlist.get(0).getDouble("remain_hours", 0.0));
			} else {
				biz.set("view_a", 0);
				xlist = getRecentlyRemainHours(projectId, "operator_week", x.getInt("operator_week", 0));
				if (xlist != null && xlist.size() > 0) {
					biz.set("remain_hours", xlist.get(0).getDouble("remain_hours", 0.0));
				} else {
					biz.set("remain_hours", 0);
				}
			}
			biz.set("operator_week", x.getInt("operator_week", 0));
			biz.set("operator_year", x.getInt("operator_year", 0));
			list.add(biz);
		}
		return list;
	}

	/**
	 * Same as the month version, matching year, month and day. The fallback receives only the
	 * day-of-month number.
	 */
	private List<BizObject> getDayBurnDownByProjectId(String projectId, List<BizObject> xscales) throws SQLException {
		List<BizObject> list = new ArrayList<BizObject>();
		QueryFactory qf = new QueryFactory("project_burndown_pj");
		List<BizObject> xlist = new ArrayList<BizObject>();
		BizObject biz = null;
		for (BizObject x : xscales) {
			qf.setHardcoreFilter("project_id" + "='" + projectId + "' and " + "operator_year" + "=" + x.getInt("operator_year", 0) + " and "
					+ "operator_month" + "=" + x.getInt("operator_month", 0) + " and " + "operator_day" + "=" + x.getInt("operator_day", 0));
			qf.setOrderBy("createdate desc");
			xlist = qf.query();
			biz = new BizObject();
			if (xlist != null && xlist.size() > 0) {
				biz.set("remain_hours", xlist.get(0).getDouble("remain_hours", 0.0));
			} else {
				// 统计区间没有数据，考虑取离统计区间最近的数据
				biz.set("view_a", 0);
				xlist = getRecentlyRemainHours(projectId, "operator_day", x.getInt("operator_day", 0));
				if (xlist != null && xlist.size() > 0) {
					biz.set("remain_hours", xlist.get(0).getDouble("remain_hours", 0.0));
				} else {
					biz.set("remain_hours", 0);
				}
			}
			biz.set("operator_day", x.getInt("operator_day", 0));
			biz.set("operator_year", x.getInt("operator_year", 0));
			biz.set("operator_month", x.getInt("operator_month", 0));
			list.add(biz);
		}
		return list;
	}

	// 获取编号项目项目
	private List<BizObject> getProjects(String[] projectIds) throws SQLException {
		// Without explicit ids, the projects are those whose manager is the current user's
		// employee or whose project_dept_id equals that employee's deptid. With none found it
		// returns null, which viewBurnDown turns into an empty map.
		if (projectIds == null || projectIds.length <= 0) {
			StringBuilder sql = new StringBuilder("select p.id from project.project_pj p where (p.manager='");
			sql.append(ActionHandler.currentUser().getEmployee().getId()).append("' or p.project_dept_id='").append(ActionHandler.currentUser().getEmployee().getString("deptid")).append("')");
			List<BizObject> list = QueryFactory.rawExecuteQuerySQL(sql.toString(), null);
			if (list.size() > 0) {
				projectIds = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					projectIds[i] = list.get(i).getString("id");
				}
			} else {
				return null;
			}
		}
		return projectService.queryProjectsByProjectIds(projectIds);
	}

	/**
	 * 获取最近的剩余工时,以小日历（月、周）为单位，仅针对没有记录的日期来取离当天最近的剩余工时
	 * 
	 * @throws SQLException
	 */
	public List<BizObject> getRecentlyRemainHours(String projectId,String xscales,int xscales_value) throws SQLException {
		// The subquery collects every (operator_year, unit) pair with the unit column below the
		// given value, across all projects and years. The join keeps this project's rows in those
		// pairs. Ordering by year, month, unit and createdate descending puts the latest such row
		// first, which callers read. For unit operator_week and value 10, the first row is the
		// newest entry from a week numbered below 10, newest year first. xscales is placed into
		// the SQL as a column name.
		StringBuilder sql = new StringBuilder("select p.* from ");
		sql.append("project.project_burndown_pj p inner join ");
		sql.append("(select ").append("operator_year");
		sql.append(",").append(xscales);
		sql.append(" from ").append("project.project_burndown_pj").append(" where ");
		sql.append(xscales).append("<").append(xscales_value);
		sql.append(" group by ").append("operator_year").append(",");
		sql.append(xscales).append(")").append(" pp");
		sql.append(" on ").append("p.").append("operator_year");
		sql.append("=").append("pp.").append("operator_year");
		sql.append(" ").append("and").append(" ").append("p.").append(xscales);
		sql.append("=").append("pp.").append(xscales);
		sql.append(" where ").append("p.").append("project_id").append("='").append(projectId).append("'");
		sql.append(" order by ");
		sql.append("p.").append("project_id").append(",");
		sql.append("p.").append("operator_year").append(" ").append("desc,");
		sql.append("p.").append("operator_month").append(" ").append("desc,");
		sql.append("p.").append(xscales).append(" ").append("desc,");
		sql.append("p.").append("createdate").append(" ").append("desc");
		return QueryFactory.rawExecuteQuerySQL(sql.toString(), null);
	}

	/**
	 * Buckets run from start to end month inclusive, e.g. January to March yields months 1, 2 and
	 * 3. End defaults to now. A blank start becomes the current date run through DateUtils.parse
	 * with the month pattern and moved back 11 months, giving twelve buckets ending at the current
	 * month.
	 */
	private List<BizObject> getMonthXscales(String startDate, String endDate) throws ParseException {
		List<BizObject> mxscales = new ArrayList<BizObject>();
		Calendar s_date = Calendar.getInstance();
		Calendar e_date = Calendar.getInstance();
		if (StringUtils.isNotBlank(endDate)) {
			e_date.setTime(DateUtils.parse(endDate, DateUtils.PATTERN_YYYYMM));
		}
		if (StringUtils.isNotBlank(startDate)) {
			s_date.setTime(DateUtils.parse(startDate, DateUtils.PATTERN_YYYYMM));
		} else {
			s_date.setTime(DateUtils.parse(s_date.getTime(), DateUtils.PATTERN_YYYYMM));
			s_date.add(Calendar.MONTH, -11);
		}
		BizObject biz = null;
		while (!e_date.before(s_date)) {// 根据当前日期倒推前12个月
			biz = new BizObject();
			biz.set("operator_year", s_date.get(Calendar.YEAR));
			// Calendar.MONTH is zero-based, so 1 is added to store months as 1 to 12.
			biz.set("operator_month", s_date.get(Calendar.MONTH) + 1);
			mxscales.add(biz);
			s_date.add(Calendar.MONTH, 1);
		}
		return mxscales;
	}

	/**
	 * Day buckets inclusive of both ends; a blank start defaults to one month before today.
	 */
	private List<BizObject> getDayXscales(String startDate, String endDate) throws ParseException {
		List<BizObject> mxscales = new ArrayList<BizObject>();
		Calendar s_date = Calendar.getInstance();
		Calendar e_date = Calendar.getInstance();
		if (StringUtils.isNotBlank(endDate)) {
			e_date.setTime(DateUtils.parse(endDate, DateUtils.PATTERN_YYYYMMDD));
		}
		if (StringUtils.isNotBlank(startDate)) {
			s_date.setTime(DateUtils.parse(startDate, DateUtils.PATTERN_YYYYMMDD));
		} else {
			s_date.setTime(DateUtils.parse(s_date.getTime(), DateUtils.PATTERN_YYYYMMDD));
			s_date.add(Calendar.MONTH, -1);
		}
		BizObject biz = null;
		while (!e_date.before(s_date)) {
			biz = new BizObject();
			biz.set("operator_year", s_date.get(Calendar.YEAR));
			biz.set("operator_month", s_date.get(Calendar.MONTH) + 1);
			biz.set("operator_day", s_date.get(Calendar.DATE));
			mxscales.add(biz);
			// Adding to DAY_OF_YEAR lets Calendar roll over month and year ends, so a range across
			// a new year keeps going.
			s_date.add(Calendar.DAY_OF_YEAR, 1);
		}
		return mxscales;
	}

	/**
	 * Week buckets; a blank start defaults to 11 weeks back, giving twelve weeks through the
	 * current one. The week number comes from Calendar.WEEK_OF_YEAR under the default locale's
	 * week rules.
	 */
	private List<BizObject> getWeekXscales(String startDate, String endDate) throws ParseException {
		List<BizObject> mxscales = new ArrayList<BizObject>();
		Calendar s_date = Calendar.getInstance();
		Calendar e_date = Calendar.getInstance();
		if (StringUtils.isNotBlank(endDate)) {
			e_date.setTime(DateUtils.parse(endDate, DateUtils.PATTERN_YYYYMMDD));
		}
		if (StringUtils.isNotBlank(startDate)) {
			s_date.setTime(DateUtils.parse(startDate, DateUtils.PATTERN_YYYYMMDD));
		} else {
			s_date.setTime(DateUtils.parse(s_date.getTime(), DateUtils.PATTERN_YYYYMMDD));
			s_date.add(Calendar.WEEK_OF_YEAR, -11);
		}
		BizObject biz = null;
		while (!e_date.before(s_date)) {// 根据当前日期倒推前12周
			biz = new BizObject();
			biz.set("operator_year", s_date.get(Calendar.YEAR));
			biz.set("operator_week", s_date.get(Calendar.WEEK_OF_YEAR));
			mxscales.add(biz);
			s_date.add(Calendar.WEEK_OF_YEAR, 1);
		}
		return mxscales;
	}

	/**
	 * Prints the date twelve months before now and its week-of-year number to standard output;
	 * nothing in this class calls it.
	 */
	public static void main(String[] args) {
		java.util.Calendar s_date = java.util.Calendar.getInstance();
		s_date.add(Calendar.MONTH, -12);
		System.out.println(s_date.getTime());
		System.out.println(s_date.get(Calendar.WEEK_OF_YEAR));
	}

}
