/*
 * Tests project phases, members, burn-down, resource load and test-executant links through context
 * beans, all on one project made in start(). start() binds a handler to the thread so that
 * currentSession() gives a JDO. It re-adds seed rows with insert ignore and creates a flow, a
 * project_pj start point and a project managed by admin. clean() deletes rows by their G16 id
 * prefixes, then the project, its points and the flow, and only after that closes the session and
 * the context. The tests share the project, so phases, members and burn-down records are removed
 * at the end of their own tests.
 */
package tool.project.service;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import sand.TestEnv;
import sand.actionhandler.system.ActionHandler;
import sand.depot.tool.system.ControllableException;
import sand.depot.tool.system.ErrorException;
import tool.dao.BizObject;
import tool.dao.JDO;
import tool.dao.QueryFactory;
import tool.task.service.ExecutantRelateService;

/** J24 and J25 through the beans of the program's application context. */
public class ProjectServicesTest {
	static FileSystemXmlApplicationContext ctx;
	static String flow, project;

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
		ctx = new FileSystemXmlApplicationContext("file:src/main/webapp/WEB-INF/applicationContext.xml");
		new ActionHandler(new MockHttpServletRequest(), new MockHttpServletResponse()) {
		};
		// seed rows of the schema file that a reload of the base schema by a parallel run may have dropped
		sql("insert ignore into basic.dictionary (id, name) values ('workhour', '工时')");
		// The dayhour item gives an 8-hour day, which the load percentages assume: 6 of 8 hours is
		// 75.
		sql("insert ignore into basic.item (id, dicid, ikey, name, odb) values ('dayhour', 'workhour', 'dayhour', '8', 1)");
		sql("insert ignore into basic.department (deptid, deptname) values ('G16-dept', 'G16 部门')");
		sql("insert ignore into basic.employee (userid, username, deptid) values ('G16-u1', 'G16 甲', 'G16-dept'), ('G16-u2', 'G16 乙', 'G16-dept')");
		BizObject f = new BizObject("flow_bu");
		f.set("name", "G16 项目流程");
		f.set("enable", "0");
		flow = add(f);
		BizObject p = new BizObject("point_bu");
		p.set("flow_bu_id", flow);
		p.set("billtype", "project_pj");
		p.set("symbol", "0");
		BizObject pj = new BizObject("project_pj");
		pj.set("name", "G16 项目");
		pj.set("manager", "admin");
		pj.set("membership", "1");
		pj.set("point_bu_id", add(p));
		project = add(pj);
	}

	@AfterClass
	public static void clean() throws Exception {
		sql("delete from basic.executant_relate_test where billid like 'G16%'");
		sql("delete from task.re_task_executant_ta where id like 'G16%'");
		sql("delete from test.testtask_qa where id like 'G16%'");
		sql("delete from basic.holiday where id like 'G16%'");
		sql("delete from project.project_pj where id='" + project + "'");
		sql("delete from business.point_bu where flow_bu_id='" + flow + "'");
		sql("delete from business.flow_bu where id='" + flow + "'");
		sql("delete from basic.employee where userid like 'G16%'");
		sql("delete from basic.department where deptid='G16-dept'");
		ActionHandler.currentSession().close();
		ctx.close();
	}

	static void sql(String sql) throws Exception {
		ActionHandler.currentSession().executeUpdateSQL(sql);
	}

	static String add(BizObject b) throws Exception {
		ActionHandler.currentSession().add(b);
		return b.getId();
	}

	/**
	 * The date is parsed at midnight in the default time zone.
	 */
	static Date day(String d) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd").parse(d);
	}

	/**
	 * addOrUpdatePhase saves ph against the project and sets its id, which is then returned.
	 */
	static String phase(String name, String parent, String principal) throws Exception {
		BizObject ph = new BizObject("phase_pj");
		ph.set("name", name);
		if (parent != null)
			ph.set("parent_id", parent);
		if (principal != null)
			ph.set("principal", principal);
		ctx.getBean("projectPhaseService", ProjectPhaseService.class).addOrUpdatePhase(ph, project);
		return ph.getId();
	}

	/**
	 * Tasks are inserted directly with plan dates and hours. The phase cascade later reads them
	 * back.
	 */
	static void task(String phase, String start, String end, double hours) throws Exception {
		BizObject t = new BizObject("task_ta");
		t.set("project_id", project);
		t.set("phase_id", phase);
		t.set("plan_start_date", day(start));
		t.set("plan_end_date", day(end));
		t.set("plan_hour", hours);
		add(t);
	}

	@Test
	public void phasesCascadeDatesAndTrees() throws Exception {
		ProjectPhaseService phases = ctx.getBean("projectPhaseService", ProjectPhaseService.class);
		phases.addDefaultPhase(project);
		// The second call adds nothing, so only one phase exists.
		phases.addDefaultPhase(project);
		assertEquals(1, phases.queryAllPhasesByProjectIdNoLayer(project).size());
		String def = phases.getDefaultPhaseId(project);
		String a = phase("设计", null, "G16-u1");
		String a1 = phase("详细设计", a, null);
		assertEquals(a1, phases.queryPhasesByParentId(a).get(0).getId());
		// At this point the phases are def, a and a1. The count of 2 means only top-level phases
		// are listed here.
		assertEquals(2, phases.queryPhasesByProjectId(project).size());
		task(a1, "2030-03-02", "2030-03-10", 16);
		task(a1, "2030-03-05", "2030-03-20", 24);
		task(a, "2030-03-15", "2030-03-25", 8);

		// a1's tasks span 03-02 to 03-20 with 16 + 24 = 40 hours. Its parent widens to start on
		// 03-02 and ends on 03-25 with its own task. The parent's hours are still 40, so a's own
		// 8-hour task is not added.
		phases.cascadeUpdatePhaseDate(a1);
		BizObject child = new QueryFactory("phase_pj").getByID(a1);
		assertEquals("2030-03-02", child.getFormatedDate("plan_start_date"));
		assertEquals("2030-03-20", child.getFormatedDate("plan_end_date"));
		assertEquals(40, child.getDouble("plan_hour", 0), 0.001);
		BizObject top = new QueryFactory("phase_pj").getByID(a);
		assertEquals("the parent widens to its child's start", "2030-03-02", top.getFormatedDate("plan_start_date"));
		assertEquals("2030-03-25", top.getFormatedDate("plan_end_date"));
		assertEquals(40, top.getDouble("plan_hour", 0), 0.001);

		String tree = phases.getCascadePhaseTree(project);
		assertTrue(tree, tree.startsWith("{id : 'root'"));
		assertTrue(tree, tree.contains("{id : '" + a + "' , data: '设计',children:[{id : '" + a1 + "' , data: '详细设计',isLeaf:true}]}"));
		assertTrue(tree, tree.contains("{id : '" + def + "' , data: '默认阶段',isLeaf:true}"));
		String html = phases.getCascadePhase(project);
		assertTrue(html, html.startsWith("<ul id=phase_data class=mcdropdown_menu>"));
		assertTrue(html, html.contains("<li rel='" + a + "'> 设计<ul><li rel='" + a1 + "'> 详细设计</li></ul></li>"));

		// the principal became a member; a phase of a missing project is refused
		assertEquals("G16-u1", ctx.getBean("projectUserService", ProjectUserService.class).getProjectUsersByProjectId(project));
		BizObject lost = new BizObject("phase_pj");
		lost.set("name", "x");
		try {
			phases.addOrUpdatePhase(lost, "G16-none");
			fail("a phase needs a project");
		} catch (ControllableException e) {
		}
		// Deleting a also removes a1, leaving only the default phase.
		phases.deletePhase(a);
		assertEquals(1, phases.queryAllPhasesByProjectIdNoLayer(project).size());
		phases.deletePhaseByProjectId(project);
		// With no phases left, the default id is "".
		assertEquals("", phases.getDefaultPhaseId(project));
	}

	@Test
	public void membersAddApproveListRemove() throws Exception {
		ProjectUserService users = ctx.getBean("projectUserService", ProjectUserService.class);
		users.addOrUpdatePUser("G16-u1", "G16-dept", project);
		// A repeated add for the same user raises no error.
		users.addOrUpdatePUser("G16-u1", "G16-dept", project);
		// The "1" marks an application. A second application by the same user throws
		// ErrorException.
		users.addOrUpdatePUser("G16-u2", "G16-dept", project, "1");
		try {
			users.addOrUpdatePUser("G16-u2", "G16-dept", project, "1");
			fail("a second application is refused");
		} catch (ErrorException e) {
		}
		List<BizObject> pending = users.queryPendingApproval("admin");
		assertEquals(1, pending.size());
		assertEquals("G16-u2", pending.get(0).getString("user_id"));
		// The pending applicant G16-u2 is not yet counted among the project's users.
		assertEquals("G16-u1", users.getProjectUsersByProjectId(project));
		assertEquals(0, users.queryPendingApproval("duty").size());

		BizObject approve = pending.get(0);
		// The approval is done by writing status "2" directly on the pending row.
		approve.set("status", "2");
		ActionHandler.currentSession().update(approve);
		assertEquals(0, users.queryPendingApproval("admin").size());
		assertEquals(2, users.queryUsersListByProjectId(project).size());
		assertEquals(project, users.getProjectIdsByUserId("G16-u2").get(0).getString("project_id"));

		users.delPUser("G16-u1", project);
		assertEquals("G16-u2", users.getProjectUsersByProjectId(project));
		users.delPUserByProjectId(project);
		assertEquals(0, users.queryUsersListByProjectId(project).size());
	}

	/** Puts the last burn-down record of the project on the given day, as if written then. */
	static void writtenOn(String d) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(day(d));
		sql("update project.project_burndown_pj set createdate='" + d + " 12:00:00', operator_year=" + c.get(Calendar.YEAR)
				+ ", operator_month=" + (c.get(Calendar.MONTH) + 1) + ", operator_week=" + c.get(Calendar.WEEK_OF_YEAR)
				+ ", operator_day=" + c.get(Calendar.DATE) + " where project_id='" + project + "' and operator_year<>2030");
	}

	static double[] series(Map<String, List> view) {
		// Only the first project's list is read. A missing remain_hours reads as -1.
		List<BizObject> list = (List<BizObject>) ((BizObject) view.get("projects").get(0)).get("list");
		double[] s = new double[list.size()];
		for (int i = 0; i < s.length; i++)
			s[i] = list.get(i).getDouble("remain_hours", -1);
		return s;
	}

	@Test
	public void burnDownFallsByMonthWeekAndDay() throws Exception {
		ProjectBurnDownService bd = ctx.getBean("projectBurnDownService", ProjectBurnDownService.class);
		// Remaining hours go 40 on 03-04, 30 after 10 on 03-11, 15 after 15 on 03-18, and 10 after
		// 5 on 03-25.
		bd.burnDownSource(project, "G16-t", "G16-e", "task_ta", 40.0);
		writtenOn("2030-03-04");
		assertEquals(40, bd.getRemainHours(project).doubleValue(), 0.001);
		assertEquals(40, bd.getTypeHours(project, "0").doubleValue(), 0.001);
		bd.burnDown(project, "G16-t", "G16-e", "G16-b1", "task_ta", 10.0);
		writtenOn("2030-03-11");
		bd.burnDown(project, "G16-t", "G16-e", "G16-b2", "task_ta", 15.0);
		writtenOn("2030-03-18");
		bd.burnDown(project, "G16-t", "G16-e", "G16-b3", "task_ta", 5.0);
		writtenOn("2030-03-25");
		assertEquals(10, bd.getRemainHours(project).doubleValue(), 0.001);

		String[] ids = { project };
		// February has no record yet and shows 0. March ends at 10, and April carries 10 forward.
		assertArrayEquals(new double[] { 0, 10, 10 }, series(bd.viewBurnDown(ids, "month", "2030-02", "2030-04")), 0.001);
		double[] weeks = series(bd.viewBurnDown(ids, "week", "2030-03-04", "2030-04-07"));
		// The weeks from 03-04 show 40, 30, 15, 10 and 10.
		assertArrayEquals(new double[] { 40, 30, 15, 10, 10 }, weeks, 0.001);
		// Index 0 is 03-01. Index 3 is 03-04, the first record, at 40. Index 12 is 03-13, carrying
		// the 30 from 03-11. Index 19 is 03-20, showing the 15 from 03-18.
		double[] days = series(bd.viewBurnDown(ids, "day", "2030-03-01", "2030-03-20"));
		assertEquals(0, days[0], 0.001);
		assertEquals(40, days[3], 0.001);
		assertEquals("a day without a record shows the last remaining hours", 40, days[6], 0.001);
		assertEquals(30, days[12], 0.001);
		assertEquals(15, days[19], 0.001);
		sql("delete from project.project_burndown_pj where project_id='" + project + "'");
	}

	static void calendar(String d, String isHoliday) throws Exception {
		sql("insert into basic.holiday (id, dates, is_holiday) values ('G16-" + d + "', '" + d + "', '" + isHoliday + "')");
	}

	static void executant(String id, String task, String user, String start, String end, double hours) throws Exception {
		sql("insert into task.re_task_executant_ta (id, task_id, user_id, dept_id, plan_start_date, plan_end_date, plan_hour) values ('"
				+ id + "', '" + task + "', '" + user + "', 'G16-dept', '" + start + "', '" + end + "', " + hours + ")");
	}

	static BizObject row(List<BizObject> load, String id) {
		for (BizObject b : load)
			if (b.getId().equals(id))
				return b;
		return null;
	}

	static double[] hours(BizObject row, String col) {
		List<BizObject> list = (List<BizObject>) row.get("list");
		double[] h = new double[list.size()];
		for (int i = 0; i < h.length; i++)
			h[i] = list.get(i).getDouble(col, -1);
		return h;
	}

	@Test
	public void resourceLoadSkipsHolidaysAndKeepsOverlaps() throws Exception {
		// Days 1, 2, 5, 8 and 9 are holidays.
		for (int d = 1; d <= 10; d++) {
			String date = String.format("2031-03-%02d", d);
			calendar(date, d == 1 || d == 2 || d == 5 || d == 8 || d == 9 ? "1" : "0");
		}
		// From 03-03 to 03-07, day 5 is a holiday, leaving 4 working days. 24 hours over 4 days is
		// 6 per day.
		executant("G16-e1", "G16-t1", "G16-u1", "2031-03-03", "2031-03-07", 24);
		// Day 2 is a holiday, so the 8 hours fall on days 3 and 4 at 4 hours each.
		executant("G16-e2", "G16-t2", "G16-u2", "2031-03-02", "2031-03-04", 8);
		SLService sl = ctx.getBean("slService", SLService.class);
		BizObject plugin = new BizObject();
		plugin.set("startdate", "2031-03-03");
		plugin.set("enddate", "2031-03-07");
		plugin.set("users", new String[] { "G16-u1", "G16-u2" });
		List<BizObject> load = sl.encapsulationData(plugin);
		assertEquals(2, load.size());
		assertArrayEquals("24 hours over the 4 working days, none on the holiday", new double[] { 6, 6, 0, 6, 6 },
				hours(row(load, "G16-u1"), "sum_hours"), 0.001);
		assertArrayEquals(new double[] { 75, 75, 0, 75, 75 }, hours(row(load, "G16-u1"), "percent"), 0.001);
		assertArrayEquals("a task begun before the range still counts", new double[] { 4, 4, 0, 0, 0 },
				hours(row(load, "G16-u2"), "sum_hours"), 0.001);

		plugin = new BizObject();
		plugin.set("viewstate", "dept_id");
		plugin.set("startdate", "2031-03-03");
		plugin.set("enddate", "2031-03-07");
		plugin.set("depts", new String[] { "G16-dept" });
		load = sl.encapsulationData(plugin);
		// The department has 2 users at 8 hours, 16 per day. 03-03 holds 6 + 4 = 10, which is 62.5
		// percent. 03-06 holds 6, which is 37.5 percent.
		assertArrayEquals("10 of the department's 16 hours", new double[] { 62.5, 62.5, 0, 37.5, 37.5 },
				hours(row(load, "G16-dept"), "percent"), 0.001);
	}

	@Test
	public void testExecutantLinks() throws Exception {
		// q1 belongs to the project with type "0", q2 has no project, and q3 belongs to the
		// project with type "1".
		sql("insert into test.testtask_qa (id, name, project_id, task_type) values ('G16-q1', 'q1', '" + project
				+ "', '0'), ('G16-q2', 'q2', null, '0'), ('G16-q3', 'q3', '" + project + "', '1')");
		executant("G16-x1", "G16-q1", "G16-u1", "2031-04-01", "2031-04-02", 4);
		executant("G16-x2", "G16-q2", "G16-u2", "2031-04-01", "2031-04-02", 4);
		executant("G16-x3", "G16-q3", "G16-u2", "2031-04-01", "2031-04-02", 4);
		ExecutantRelateService rel = ctx.getBean("executantRelateService", ExecutantRelateService.class);
		// Kind "0" returns executants of the project's type-0 tests, and kind "1" returns those of
		// tests with no project. Kind "2" returns both but excludes q3's type-1 executant, and an
		// unknown kind gives null.
		assertEquals("[G16-x1]", ids(rel.queryCanRelateExecutant(project, "0")).toString());
		assertTrue(ids(rel.queryCanRelateExecutant(project, "1")).contains("G16-x2"));
		List<String> both = ids(rel.queryCanRelateExecutant(project, "2"));
		assertTrue(both.contains("G16-x1") && both.contains("G16-x2") && !both.contains("G16-x3"));
		assertNull(rel.queryCanRelateExecutant(project, "9"));

		rel.addTestRelateExecutant("G16-x1", "G16-bug1");
		rel.addTestRelateExecutant("G16-x1", "G16-bug2");
		// assignflag is "1" while the executant has links. It becomes "2" when one link is removed
		// and "0" when the last one goes.
		assertEquals("1", new QueryFactory("re_task_executant_ta").getByID("G16-x1").getString("assignflag"));
		List<BizObject> links = rel.queryRelateByExecutantId("G16-x1");
		assertEquals(2, links.size());
		rel.delTestRelateExecutant(links.get(0).getId());
		assertEquals("2", new QueryFactory("re_task_executant_ta").getByID("G16-x1").getString("assignflag"));
		rel.delTestRelateExecutant(links.get(1).getId());
		assertEquals("0", new QueryFactory("re_task_executant_ta").getByID("G16-x1").getString("assignflag"));
		try {
			// A blank executant id and an unknown link id each throw ControllableException.
			rel.addTestRelateExecutant("", "G16-bug3");
			fail("an executant is needed");
		} catch (ControllableException e) {
		}
		try {
			rel.delTestRelateExecutant("G16-none");
			fail("an unknown link");
		} catch (ControllableException e) {
		}
	}

	static List<String> ids(List list) {
		List<String> ids = new java.util.ArrayList<String>();
		for (Object o : list)
			ids.add(((BizObject) o).getId());
		return ids;
	}
}
