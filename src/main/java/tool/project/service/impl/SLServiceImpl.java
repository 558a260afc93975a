/*
 * Builds a daily workload table per user or per department over a date range. encapsulationData
 * fills defaults into plugin and fetches the overlapping task executant rows through
 * getTaskDetails. computeAvgHours and encapsulationMap then spread each task's planned hours
 * evenly over its non-holiday days, and the sums are laid out against the calendar dates from
 * holidayService.getDates. Each day's percent compares its summed hours with getdayHours: the
 * cached workhour/dayhour value, multiplied by department headcount in department view. Selected
 * users or departments with no matching tasks still get a row of zeroed days.
 */
package tool.project.service.impl;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;

import sand.depot.tool.system.SystemKit;

import tool.basic.DateUtils;
import tool.basic.MathUtils;
import tool.basic.PublicUtils;
import tool.basic.service.HolidayService;
import tool.basic.service.UserService;
import tool.dao.BizObject;
import tool.dao.QueryFactory;
import tool.project.service.SLService;

public class SLServiceImpl implements SLService {

	@Resource(name = "holidayService")
	private HolidayService holidayService;
	@Resource(name = "userService")
	private UserService userService;

	/**
	 * 设置plugin默认值<br/>
	 * 
	 * 
	 * @param plugin
	 * @throws SQLException
	 */
	private BizObject setDefaultPlguIn(BizObject plugin) throws SQLException {

		// Any viewstate other than "dept_id" is handled as the per-user view throughout this
		// class.
		if (StringUtils.isBlank(plugin.getString("viewstate"))) {
			plugin.set("viewstate", "user_id");
		}
		if (StringUtils.isBlank(plugin.getString("startdate"))) {
			plugin.set("startdate",
					DateUtils.formatDate(new Date(), DateUtils.PATTERN_YYYYMMDD));
		}
		// The default range ends fifteen days after today.
		if (StringUtils.isBlank(plugin.getString("enddate"))) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_YEAR, 15);
			plugin.set("enddate",
					DateUtils.formatDate(c.getTime(), DateUtils.PATTERN_YYYYMMDD));
		}
		return plugin;

	}

	@Override
	public List<BizObject> encapsulationData(BizObject plugin)
			throws SQLException, ParseException {
		plugin = setDefaultPlguIn(plugin);
		List<BizObject> objList = getTaskDetails(plugin);

		List<BizObject> list = new ArrayList<BizObject>();
		Map<String, Map<String, BizObject>> map = computeAvgHours(objList,
				plugin.getString("viewstate"));
		List<BizObject> dates = holidayService.getDates(
				plugin.getString("startdate"), plugin.getString("enddate"));
		// The same bb instance fills every empty day of every row, so changing one of these
		// entries changes them all.
		BizObject bb = new BizObject();
		bb.set("sum_hours", 0);
		bb.set("percent", 0.0);
		Set set = map.keySet();
		Iterator iter = set.iterator();
		List<String> x_views = new ArrayList<String>();
		while (iter.hasNext()) {
			BizObject t_type = null;
			if (plugin.getString("viewstate").equals("dept_id")) {
				t_type = new BizObject("department");
			} else {
				t_type = new BizObject("employee");
			}

			t_type.setID((String) iter.next());
			// refresh loads the department or employee record for the id, and that record is
			// returned with a "list" of day details in the same order as dates.
			t_type.refresh();
			Map<String, BizObject> map_copy = map.get(t_type.getId());
			x_views.add(t_type.getId());
			List<BizObject> type_data = new ArrayList<BizObject>();
			for (BizObject biz : dates) {
				String dd = DateUtils.formatDate(biz.getDate("dates"),
						DateUtils.PATTERN_YYYYMMDD);
				// A day with no accumulated detail gets the zero placeholder.
				if (map_copy == null || map_copy.get(dd) == null) {
					type_data.add(bb);
				} else {
					type_data.add(map.get(t_type.getId()).get(dd));
				}
			}
			t_type.set("list", type_data);
			list.add(t_type);
		}

		String[] x_plugin = null;
		if (plugin.getString("viewstate").equals("dept_id")) {
			x_plugin = (String[]) plugin.get("depts");
		} else {
			x_plugin = (String[]) plugin.get("users");
		}

		// Adds rows for selected ids that no task matched, so every requested user or department
		// appears once.
		if (x_plugin != null) {
			for (String s : x_plugin) {
				if (!x_views.contains(s)) {
					BizObject t_type = null;
					if (plugin.getString("viewstate").equals("dept_id")) {
						t_type = new BizObject("department");
					} else {
						t_type = new BizObject("employee");
					}
					t_type.setID(s);
					t_type.refresh();
					List<BizObject> type_data = new ArrayList<BizObject>();
					for (BizObject biz : dates) {
						type_data.add(bb);
					}
					t_type.set("list", type_data);
					list.add(t_type);
				}
			}

		}
		return list;

	}

	/**
	 * 查询时间范围内的任务执行明细，按plugin数据的viewstate排序<br/>
	 * 
	 * <br/>
	 * 
	 * @param plugin
	 * @return
	 * @throws SQLException
	 */
	private List<BizObject> getTaskDetails(BizObject plugin) throws SQLException {

		// The inner query counts two things over each task's plan span in basic.holiday: rows with
		// is_holiday=0 (hh) and all rows (days). avgs is plan_hour/hh, or 0 when hh is 0.
		StringBuilder sql = new StringBuilder("select aa.*,");
		sql.append("(case when aa.hh=0 then 0 else ");
		sql.append("aa.plan_hour/aa.hh end) avgs from (");
		sql.append("select t.*,");
		sql.append("(select count(*) from basic.holiday h ");
		sql.append("where DATE_FORMAT(h.dates,'%Y-%m-%d')>=t.plan_start_date ");
		sql.append("and DATE_FORMAT(h.dates,'%Y-%m-%d')<=t.plan_end_date ");
		sql.append("and h.is_holiday=0) hh,");
		sql.append("(select count(*) from basic.holiday h ");
		sql.append("where DATE_FORMAT(h.dates,'%Y-%m-%d')>=t.plan_start_date ");
		sql.append("and DATE_FORMAT(h.dates,'%Y-%m-%d')<=t.plan_end_date) days");
		sql.append(" from task.re_task_executant_ta t ");
		// Overlap test: the task starts on or before enddate and ends on or after startdate. For
		// example, a task over days 10–20 matches a range of days 15–30.
		sql.append(" where DATE_FORMAT(t.plan_start_date,'%Y-%m-%d')<='")
				.append(escapeSql(plugin.getString("enddate")));
		sql.append("' and DATE_FORMAT(t.plan_end_date,'%Y-%m-%d')>='")
				.append(escapeSql(plugin.getString("startdate"))).append("'");
		// The id filter applies only when the matching selection is non-blank. Otherwise tasks of
		// everyone in the range are returned.
		if (plugin.getString("viewstate").equals("dept_id")
				&& StringUtils.isNotBlank(plugin.getString("depts"))) {
			sql.append(" and t.dept_id in ");
			sql.append(PublicUtils.AssembleInConditions((String[]) plugin
					.get("depts")));
		} else if (plugin.getString("viewstate").equals("user_id")
				&& StringUtils.isNotBlank(plugin.getString("users"))) {
			sql.append(" and t.user_id in ");
			sql.append(PublicUtils.AssembleInConditions((String[]) plugin
					.get("users")));
		}
		sql.append(") aa order by aa.").append(
				plugin.getString("viewstate").equals("dept_id") ? "dept_id"
						: "user_id");
		return QueryFactory.rawExecuteQuerySQL(sql.toString(), null);

	}

	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * 根据任务执行明细计算每天的平均工时，
	 * 返回按type（user_id或dept_id）分组、按日期索引的明细map <br/>
	 * 
	 * @param objList
	 * @param type
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Map<String, Map<String, BizObject>> computeAvgHours(
			List<BizObject> objList, String type) throws SQLException {
		Map<String, Map<String, BizObject>> map = new HashMap<String, Map<String, BizObject>>();
		for (BizObject biz : objList) {
			// hh of 0 gives avg_hour 0 instead of dividing by zero. Otherwise the average keeps
			// two places with HALF_EVEN rounding, so plan_hour 10 over hh 3 gives 3.33.
			if (biz.getInt("hh", 0) == 0) {
				biz.set("avg_hour", 0);
			} else {
				// 某人某任务的平均时间
				biz.set("avg_hour", biz.getBigDecimal("plan_hour", 0.0)
						.divide(biz.getBigDecimal("hh", 0.0), 2,
								BigDecimal.ROUND_HALF_EVEN));
			}

			// The same map is passed for every row, so hours from several tasks collect under one
			// id and day.
			encapsulationMap(biz, map, type);
		}
		return map;
	}

	/**
	 * 按天累加平均工时并计算占比，把得到的数据封装到map中<br/>
	 * 
	 * <br/>
	 * map的key为user_id或dept_id，value是按日期索引的每天明细<br/>
	 * 
	 * @param biz
	 * @param map
	 * @throws SQLException
	 */
	private void encapsulationMap(BizObject biz,
			Map<String, Map<String, BizObject>> map, String type)
			throws SQLException {
		// 子map,其中key是日期,value是当天的明细
		Map<String, BizObject> dmap = new HashMap<String, BizObject>();

		Calendar start = Calendar.getInstance();
		start.setTime(biz.getDate("plan_start_date"));
		Calendar end = Calendar.getInstance();
		end.setTime(biz.getDate("plan_end_date"));

		// 判断生成数据
		for (int i = 0; i < biz.getInt("days", 0); i++) {
			if (holidayService.isHoliday(start.getTime())) {
				start.add(Calendar.DAY_OF_YEAR, 1);
				continue;
			}
			// 如果id存在，并且当天时间key存在，则累加该id的value sum_hours,percent
			if (map.get(biz.getString(type)) != null
					&& map.get(biz.getString(type))
							.get(DateUtils.formatDate(start.getTime(),
									DateUtils.PATTERN_YYYYMMDD)) != null) {
				BizObject detail = map.get(biz.getString(type)).get(
						DateUtils.formatDate(start.getTime(),
								DateUtils.PATTERN_YYYYMMDD));
				detail.set("sum_hours",
						detail.getDouble("sum_hours", 0.0)
								+ biz.getDouble("avg_hour", 0.0));
				detail.set(
						"percent",
						MathUtils
								.divide(detail.getDouble("sum_hours", 0.0),
										getdayHours(type,
												biz.getString("dept_id")), 4)
								.multiply(new BigDecimal(100)));
				// 如果id或当天时间key不存在
			} else {
				if (map.get(biz.getString(type)) == null) {
					// 向大map添加此id的子map
					map.put(biz.getString(type), dmap);
				}
				dmap = map.get(biz.getString(type));
				// The first task on a day supplies a copy of its row as that day's detail, so
				// fields other than sum_hours and percent come from that task.
				BizObject detail = biz.duplicate();
				detail.set("sum_hours", biz.getDouble("avg_hour", 0.0));
				detail.set(
						"percent",
						MathUtils
								.divide(detail.getDouble("sum_hours", 0.0),
										getdayHours(type,
												detail.getString("dept_id")), 4)
								.multiply(new BigDecimal(100)));
				// 向子map里添加当天对应的明细
				dmap.put(
						DateUtils.formatDate(start.getTime(),
								DateUtils.PATTERN_YYYYMMDD), detail);
				// 向大map里添加子map
				map.put(biz.getString(type), dmap);
			}
			// 下一天的判断
			start.add(Calendar.DAY_OF_YEAR, 1);
		}
	}

	/**
	 * 查询每天工作小时数 <br/>
	 * 
	 * <b>功能：</b>查询每天工作小时数<br/>
	 * 
	 * <b>参数：</b> type 状态 user_id 按人显示 dept_id 按部门显示, dept_id
	 * 用户所在部门id，按部门显示时，用来统计部门时间
	 * 
	 * <b>返回：</b>该状态下的小时数<br/>
	 * 
	 * @return Double 小时数
	 * @throws SQLException
	 */
	public Double getdayHours(String type, String dept_id)
			throws NumberFormatException, SQLException {
		// The parameter must parse as an integer. In department view it is multiplied by the
		// department's user count, so 8 hours for 5 users gives 40.
		double dayhour = Integer.parseInt(SystemKit.getCacheParamById(
				"workhour", "dayhour"));
		if (type.equals("dept_id")) {
			dayhour = dayhour * userService.countUsersByDeptId(dept_id);
		}
		return dayhour;
	}

}
