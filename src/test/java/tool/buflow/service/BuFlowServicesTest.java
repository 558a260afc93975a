/*
 * Tests flow design, checking and running through the services of the Spring application context,
 * against live tables. start() loads the context, binds a handler to the thread so that
 * ActionHandler.currentSession() gives a JDO, and adds three g15 attributes, with the first one
 * joined to the other two. Graphs are written as raw point_bu and link_bu rows through that
 * session, while flows themselves come from the service. newFlow records every flow id, so clean()
 * can delete each flow's dependent rows before the flow and its attributes.
 */
package tool.buflow.service;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import sand.TestEnv;
import sand.actionhandler.system.ActionHandler;
import sand.depot.tool.system.ControllableException;
import tool.dao.BizObject;
import tool.dao.JDO;

/** J23 through the beans of the program's application context. */
public class BuFlowServicesTest {
	static FileSystemXmlApplicationContext ctx;
	static FlowBuService flows;
	static CheckService check;
	static BuFlowEngineService engine;
	static PointCaseBuService cases;
	/**
	 * Only newFlow fills this list, so clean() never reaches a flow created by any other route.
	 */
	static List<String> flowIds = new ArrayList<String>();
	static String joinAttr, taskAttr, testAttr;

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		ctx = new FileSystemXmlApplicationContext("file:src/main/webapp/WEB-INF/applicationContext.xml");
		flows = ctx.getBean("flowBuService", FlowBuService.class);
		check = ctx.getBean("checkService", CheckService.class);
		engine = ctx.getBean("buFlowEngineService", BuFlowEngineService.class);
		cases = ctx.getBean("pointCaseBuService", PointCaseBuService.class);
		// services run inside a handler: the thread's handler and JDO
		new ActionHandler(new MockHttpServletRequest(), new MockHttpServletResponse()) {
		};
		// Every type starts with g15, which the like 'g15%' delete in clean() depends on.
		joinAttr = attr("G15 拆分", "g15join");
		taskAttr = attr("G15 任务", "g15task");
		testAttr = attr("G15 测试", "g15test");
		// drawFlow gives the split point joinAttr and its two next points taskAttr and testAttr,
		// which is the layout that checkJoinLink accepts with "".
		join(joinAttr, taskAttr);
		join(joinAttr, testAttr);
	}

	@AfterClass
	public static void clean() throws Exception {
		JDO jdo = ActionHandler.currentSession();
		// Rows that reference a flow's points go first: tasks, projects and cases. Links, points
		// and the flow row follow. If the points were deleted earlier, the point_bu subqueries
		// would match nothing and those rows would be left behind.
		for (String f : flowIds) {
			jdo.executeUpdateSQL("delete from task.task_ta where point_bu_id in (select id from business.point_bu where flow_bu_id='" + f + "')");
			jdo.executeUpdateSQL("delete from project.project_pj where point_bu_id in (select id from business.point_bu where flow_bu_id='" + f + "')");
			jdo.executeUpdateSQL("delete from business.point_case_bu where point_bu_id in (select id from business.point_bu where flow_bu_id='" + f + "')");
			jdo.executeUpdateSQL("delete from business.link_bu where flow_bu_id='" + f + "'");
			jdo.executeUpdateSQL("delete from business.point_bu where flow_bu_id='" + f + "'");
			jdo.executeUpdateSQL("delete from business.flow_bu where id='" + f + "'");
		}
		jdo.executeUpdateSQL("delete from business.attribute_join where parent_id='" + joinAttr + "'");
		// The pattern also removes g15 attributes left over from an earlier run that stopped
		// before cleaning.
		jdo.executeUpdateSQL("delete from business.attribute_bu where type like 'g15%'");
		jdo.close();
		ctx.close();
	}

	/**
	 * Callers read the id straight after the insert, so they depend on add setting it on the
	 * object.
	 */
	static String add(BizObject b) throws Exception {
		ActionHandler.currentSession().add(b);
		return b.getId();
	}

	static String attr(String name, String type) throws Exception {
		BizObject a = new BizObject("attribute_bu");
		a.set("name", name);
		a.set("type", type);
		return add(a);
	}

	static void join(String parent, String attr) throws Exception {
		BizObject j = new BizObject("attribute_join");
		j.set("parent_id", parent);
		j.set("attr_id", attr);
		add(j);
	}

	/**
	 * The tests treat symbol "0" as a bill type's start point. A second project_pj point with "0"
	 * makes checkBillStart throw.
	 */
	static String point(String flow, String name, String billtype, String symbol, String attr) throws Exception {
		BizObject p = new BizObject("point_bu");
		p.set("flow_bu_id", flow);
		p.set("name", name);
		p.set("billtype", billtype);
		p.set("symbol", symbol);
		// A null attr leaves attributeid unset, as it is for end points and the later extra
		// points.
		if (attr != null)
			p.set("attributeid", attr);
		return add(p);
	}

	static String link(String flow, String pre, String next) throws Exception {
		BizObject l = new BizObject("link_bu");
		l.set("flow_bu_id", flow);
		l.set("pre_point_id", pre);
		l.set("next_point_id", next);
		l.set("linetype", "0");
		return add(l);
	}

	/**
	 * The flow is created by the service so that its defaults apply. The first test reads enable
	 * "2" on a new flow.
	 */
	static String newFlow(String name) throws Exception {
		String f = flows.addFlow(name).getId();
		flowIds.add(f);
		return f;
	}

	/**
	 * This updates only planflag on the existing row. checkRules expects checkFlowLink to throw
	 * when such a point leads to more than one task.
	 */
	static void setPlanflag(String point) throws Exception {
		BizObject p = new BizObject("point_bu");
		p.setID(point);
		p.set("planflag", "1");
		ActionHandler.currentSession().update(p);
	}

	/** A project start point splitting into a task and a test, the task leading to the project end. */
	static String[] drawFlow(String f) throws Exception {
		// The graph is p1 to t1 to p2, plus p1 to q1. The returned order makes p[0] the start,
		// p[1] the end, p[2] the task and p[3] the test.
		String p1 = point(f, "立项", "project_pj", "0", joinAttr);
		String p2 = point(f, "结项", "project_pj", "1", null);
		String t1 = point(f, "任务", "task_ta", "0", taskAttr);
		String q1 = point(f, "测试", "testtask_qa", "2", testAttr);
		setPlanflag(p1);
		link(f, p1, t1);
		link(f, p1, q1);
		link(f, t1, p2);
		return new String[] { p1, p2, t1, q1 };
	}

	@Test
	public void drawCheckActivateRunAndCases() throws Exception {
		String f = newFlow("G15 三单流程");
		assertEquals("2", flows.getById(f).getString("enable"));
		String[] p = drawFlow(f);
		// p3 has no links yet, so checkFlowLink returns false until t1 to p3 to p2 is drawn.
		String p3 = point(f, "验收", "project_pj", "3", null);
		assertFalse("an unreachable point is refused", check.checkFlowLink(f));
		link(f, p[2], p3);
		link(f, p3, p[1]);
		assertTrue(check.checkFlowLink(f));
		assertEquals("", check.checkJoinLink(p[0]));
		assertTrue(check.checkNextBillLink(p[0]));
		// This passes without throwing because each bill type here has one start point.
		check.checkBillStart(f);

		// canDoFlow allows changes while enable is "2" and throws ControllableException once
		// enable is "0".
		flows.canDoFlow(f);
		BizObject active = new BizObject("flow_bu");
		active.setID(f);
		active.set("enable", "0");
		ActionHandler.currentSession().update(active);
		try {
			flows.canDoFlow(f);
			fail("an active flow may not be changed");
		} catch (ControllableException e) {
		}

		// t1 is the only task_ta point with symbol "0".
		assertEquals(p[2], engine.getBillStartPoint(f, "task_ta").getId());
		List<String> next = ids(engine.getNextPoints(p[0]));
		// Exactly two points follow p1: the task t1 and the test q1.
		assertTrue(next.contains(p[2]) && next.contains(p[3]) && next.size() == 2);
		assertEquals(p[3], ids(engine.getNextBillPoint("testtask_qa", p[0])).get(0));
		assertEquals(p[2], ids(engine.getNextBillAttributePoint("task_ta", p[0], "g15task")).get(0));
		assertTrue(engine.isHaveAttribute("task_ta", f, "g15task"));
		assertFalse(engine.isHaveAttribute("project_pj", f, "g15task"));
		assertEquals("g15test", engine.getPointAttributeType(p[3]));
		assertEquals(p[2], ids(engine.getAttributeTypePoint("task_ta", new String[] { "g15task" })).get(0));

		BizObject project = new BizObject("project_pj");
		project.set("name", "G15 项目");
		project.set("point_bu_id", p[0]);
		BizObject task = new BizObject("task_ta");
		task.set("name", "G15 任务");
		task.set("point_bu_id", p[2]);
		// The project's and the task's points both lie in flow f. After the task is moved to a
		// point in another flow, the same call returns false.
		assertTrue(engine.isUnifiedFlow(add(project), add(task), "project_pj", "task_ta", "point_bu_id", "point_bu_id"));
		task.set("point_bu_id", point(newFlow("G15 另一流程"), "任务", "task_ta", "0", null));
		ActionHandler.currentSession().update(task);
		assertFalse(engine.isUnifiedFlow(project.getId(), task.getId(), "project_pj", "task_ta", "point_bu_id", "point_bu_id"));

		BizObject daily = new BizObject("point_bu");
		daily.setID(p[2]);
		daily.set("ingpoint", p3);
		ActionHandler.currentSession().update(daily);
		// ingpoint on t1 is returned for kind "0", and "" is returned for kind "1".
		assertEquals(p3, engine.getDailyPoint(p[2], "0"));
		assertEquals("", engine.getDailyPoint(p[2], "1"));

		// point cases: the project's case first, so the task's is not the table's first row
		cases.getPointCaseBuForOpen(null, p[0], "G15-bill", "project_pj");
		// A second open for the same point and bill returns the same case rather than a new one.
		// getPointCaseBu finds that case, and gives null for q1, which has no case.
		BizObject opened = cases.getPointCaseBuForOpen(null, p[2], "G15-bill", "task_ta");
		assertEquals(p[2], opened.getString("point_bu_id"));
		assertEquals(opened.getId(), cases.getPointCaseBuForOpen(null, p[2], "G15-bill", "task_ta").getId());
		assertEquals(opened.getId(), cases.getPointCaseBu(p[2], "G15-bill").getId());
		assertNull(cases.getPointCaseBu(p[3], "G15-bill"));
		// Ending the case with status "2" stores that status and fills end_date.
		BizObject closed = cases.endPointCaseBu(opened.getId(), "2");
		assertEquals("2", closed.getString("status"));
		assertNotNull(closed.getDate("end_date"));
	}

	@Test
	public void checkRules() throws Exception {
		String f = newFlow("G15 规则");
		String[] p = drawFlow(f);
		assertTrue(check.checkFlowLink(f));
		// a second task after the split: same next bill twice and the join no longer matches its attributes
		String t2 = point(f, "任务二", "task_ta", "3", taskAttr);
		link(f, p[0], t2);
		assertFalse(check.checkNextBillLink(p[0]));
		// The join check no longer returns "". Its text names the point, so it contains p1's name.
		assertTrue(check.checkJoinLink(p[0]).contains("立项"));
		// With p1 a plan point that links to two tasks, checkFlowLink throws instead of returning
		// false.
		try {
			check.checkFlowLink(f);
			fail("a plan point needs exactly one link to a task");
		} catch (ControllableException e) {
		}
		// two start points of one bill type
		point(f, "立项二", "project_pj", "0", null);
		try {
			check.checkBillStart(f);
			fail("a bill type needs exactly one start point");
		} catch (ControllableException e) {
			// The message names the duplicated bill type.
			assertTrue(e.getMessage().contains("project_pj"));
		}
	}

	/**
	 * Ids are kept in list order. Any element that is not a BizObject causes a ClassCastException.
	 */
	static List<String> ids(List list) {
		List<String> ids = new ArrayList<String>();
		for (Object o : list)
			ids.add(((BizObject) o).getId());
		return ids;
	}
}
