/*
 * Drives the administrator action handlers through the dispatching servlet as signed-in or
 * anonymous users, and checks the page each call forwards to, the request attributes it sets and
 * the database rows it leaves behind. Every test builds its request with call, which runs it
 * through TestEnv and stores the forwarded URL on the returned request so that url can read it
 * back. Rows the tests insert into the four soft tables carry IDs starting with "aht-", and start
 * and cleanUp delete them before and after the class runs. cleanUp also resets the shared public
 * banner text. Where both handlers should behave alike, a test loops over HANDLERS and prefixes
 * each method name with the handler's reqType path.
 */
package sand.actionhandler.system;

import static org.junit.Assert.*;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import sand.TestEnv;
import sand.actionhandler.basic.AdministratorActionHandler;
import tool.dao.BizObject;
import tool.dao.QueryFactory;

/** The admin console of system.AdminAH and its twin basic.AdministratorActionHandler (J6-J8, J10) */
public class AdminAHTest {
	/**
	 * Both reqType prefixes receive the same calls, because the two handler classes must give the
	 * same answers everywhere except the working-day count in workingDays.
	 */
	static final String[] HANDLERS = { "system.AdminAH", "basic.AdministratorActionHandler" };

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
		// cleanUp also runs before the first test, so rows left by an aborted earlier run cannot
		// skew counts such as notices("ID='aht-r'").
		cleanUp();
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		// Only IDs matching 'aht-%' are deleted, so no row these tests did not create is touched.
		for (String t : new String[] { "SOFT_REPORT", "SOFT_PCODE", "SOFT_MISSIONLIST", "SOFT_NOTICE" })
			QueryFactory.executeUpdateSQL("delete from soft." + t + " where ID like 'aht-%'");
		// The banner text is held statically by ActionHandler, so what issue sets here would
		// otherwise show up in later classes' noticeSee results.
		ActionHandler.setPublicINFO("");
	}

	/** one request through GeneralHandleSvt as user (null: anonymous), params as name/value pairs */
	public static MockHttpServletRequest call(String reqType, String user, String... kv) throws Exception {
		// TestEnv.call returns only the response, so the request it built is read from
		// TestEnv.lastRequest straight afterwards; a second call in between would replace it.
		MockHttpServletResponse res = TestEnv.call(user, reqType, kv);
		MockHttpServletRequest req = TestEnv.lastRequest;
		// The forwarded URL is copied onto the request so each test can keep one object that holds
		// both the attributes and the destination.
		req.setAttribute("forwardedUrl", res.getForwardedUrl());
		return req;
	}

	static String url(MockHttpServletRequest req) {
		return (String) req.getAttribute("forwardedUrl");
	}

	static void sql(String s) throws Exception {
		QueryFactory.executeUpdateSQL(s);
	}

	static int notices(String where) throws Exception {
		// Returns the number of matching notice rows; the where clause is pasted into the SQL
		// exactly as given.
		return QueryFactory.rawExecuteQuerySQL("select * from soft.SOFT_NOTICE where " + where, null).size();
	}

	@Test
	public void sqlConsoleSelectsAndUpdates() throws Exception {
		sql("insert into soft.SOFT_NOTICE (ID, TITLE) values ('aht-q', 'console')");
		MockHttpServletRequest req = call("system.AdminAH.exeQuery", "admin", "sql", "select * from soft.SOFT_NOTICE where ID='aht-q'");
		assertEquals("/template/basic/queryResult.jsp", url(req));
		List v = (List) req.getAttribute("objList");
		// The query result arrives in objList as BizObjects; with a single 'aht-q' row, the first
		// element is that row.
		assertEquals("console", ((BizObject) v.get(0)).getString("TITLE"));

		req = call("system.AdminAH.exeUpdate", "admin", "sql", "update soft.SOFT_NOTICE set TITLE='x' where ID='aht-q'");
		assertEquals("/template/basic/updateResult.jsp", url(req));
		// An update's tip ends with the affected-row count, which is 1 here because exactly one
		// 'aht-q' row exists.
		assertTrue(req.getAttribute("tipInfo").toString().endsWith("操作影响到的记录:1"));
		// Without a sql parameter the handler runs nothing and only returns the prompt text as
		// tipInfo.
		assertEquals("请输入sql", call("system.AdminAH.exeUpdate", "admin").getAttribute("tipInfo"));
	}

	@Test
	public void sqlConsoleShowsTheDatabaseError() throws Exception {
		MockHttpServletRequest req = call("system.AdminAH.exeQuery", "admin", "sql", "selec * from employee");
		// A bad statement is not thrown back to the test; the database message is appended to the
		// message page URL as tipInfo, so the test searches the URL itself.
		assertTrue(url(req), url(req).startsWith("/template/basic/msg.jsp?tipInfo="));
		assertTrue(url(req).contains("SQL syntax"));
		req = call("system.AdminAH.exeUpdate", "admin", "sql", "update no_such_table set a=1");
		assertTrue(url(req), url(req).contains("no_such_table"));
	}

	@Test
	public void refusedWithoutTheFunctionOrLogin() throws Exception {
		sql("insert into soft.SOFT_NOTICE (ID, TITLE) values ('aht-r', 'stays')");
		for (String h : HANDLERS) {
			// User duty lacks the admin functions, so each of these methods forwards to the bare
			// message page with a refusal tip, and the assertion message names the method that
			// failed.
			for (String m : new String[] { "systemGc", "viewConn", "statCache", "clearBizCache", "unLock", "issue" }) {
				MockHttpServletRequest req = call(h + "." + m, "duty");
				assertEquals("/template/basic/msg.jsp", url(req));
				assertTrue(m, req.getAttribute("tipInfo").toString().startsWith("您没有权限"));
			}
			// An anonymous request is stopped before any permission check and gets the login
			// prompt instead.
			assertEquals("请先登录！", call(h + ".systemGc", null).getAttribute("tipInfo"));
			// The refusal tip for delNotice ends with the name of the function it required.
			assertTrue(call(h + ".delNotice", "duty", "id", "aht-r").getAttribute("tipInfo").toString().endsWith("delNotice"));
		}
		// The SQL console requires the doquery and doupdate functions; because the unconditional
		// delete is refused, the 'aht-r' row is still there for the count that follows.
		assertTrue(call("system.AdminAH.exeQuery", "duty", "sql", "select 1").getAttribute("tipInfo").toString().endsWith("doquery"));
		assertTrue(call("system.AdminAH.exeUpdate", "duty", "sql", "delete from soft.SOFT_NOTICE").getAttribute("tipInfo").toString().endsWith("doupdate"));
		assertEquals(1, notices("ID='aht-r'"));
	}

	@Test
	public void serverControls() throws Exception {
		// The root log level is saved because debugOn and debugOff change it globally; the finally
		// block puts it back for the tests that run later.
		Level root = LogManager.getRootLogger().getLevel();
		try {
			for (String h : HANDLERS) {
				assertEquals("开启成功", call(h + ".debugOn", "admin").getAttribute("tipInfo"));
				assertEquals(Level.DEBUG, LogManager.getRootLogger().getLevel());
				assertEquals("关闭成功", call(h + ".debugOff", "admin").getAttribute("tipInfo"));
				// After debugOff the level only has to be INFO or above, not one exact value.
				assertTrue(LogManager.getRootLogger().getLevel().isGreaterOrEqual(Level.INFO));
				assertEquals("GC 指令运行成功！", call(h + ".systemGc", "admin").getAttribute("tipInfo"));
				assertEquals("解锁成功！", call(h + ".unLock", "admin").getAttribute("tipInfo"));
				for (String m : new String[] { "viewConn", "viewSnapConn" }) {
					// viewConn and viewSnapConn both fill the same three connection attributes for
					// the session view page.
					MockHttpServletRequest req = call(h + "." + m, "admin");
					assertTrue(url(req).endsWith("basic/opensessionView.jsp"));
					assertTrue((Integer) req.getAttribute("maxopen") >= 1);
					assertNotNull(req.getAttribute("cons"));
					assertNotNull(req.getAttribute("idlenum"));
				}
			}
		} finally {
			LogManager.getRootLogger().setLevel(root);
		}
	}

	@Test
	public void noticesBannerListAndDelete() throws Exception {
		// Two notices one day apart; their TME values decide their order in noticeSee's list.
		sql("insert into soft.SOFT_NOTICE (ID, TITLE, TME) values ('aht-n1', 'old', '2001-01-01'), ('aht-n2', 'new', '2001-01-02')");
		try {
			for (String h : HANDLERS) {
				// Each handler overwrites the one shared banner, and a different user reading it
				// through noticeSee sees the text the latest issue set, so the banner is not kept
				// per session.
				MockHttpServletRequest req = call(h + ".issue", "admin", "content", "banner " + h);
				assertEquals("banner " + h, req.getAttribute("content"));
				assertTrue(url(req).endsWith("basic/issueInfo.jsp"));
				req = call(h + ".noticeSee", "duty");
				assertEquals("banner " + h, req.getAttribute("publicINFO"));
				assertEquals("basic/issueInfo.jsp", url(call(h + ".issueInfo", "duty")));
			}
			// A page size of 1000 keeps both test rows on one page, however many other notices
			// exist.
			List v = (List) call("system.AdminAH.noticeSee", "duty", "pagesize", "1000").getAttribute("objList");
			int i1 = -1, i2 = -1;
			for (int i = 0; i < v.size(); i++) {
				String id = ((BizObject) v.get(i)).getString("ID");
				if (id.equals("aht-n1"))
					i1 = i;
				if (id.equals("aht-n2"))
					i2 = i;
			}
			// aht-n2, the later notice, must come before aht-n1, so the list runs from newest to
			// oldest.
			assertTrue(i2 >= 0 && i1 > i2);

			// The basic handler's delNotice forwards to /basic/issueShow.jsp and deletes only the
			// given ID, which the two counts that follow confirm.
			MockHttpServletRequest req = call("basic.AdministratorActionHandler.delNotice", "admin", "id", "aht-n2");
			assertEquals("/basic/issueShow.jsp", url(req));
			assertEquals(0, notices("ID='aht-n2'"));
			assertEquals(1, notices("ID='aht-n1'"));
			call("system.AdminAH.delNotice", "admin", "id", "aht-n1");
			assertEquals(0, notices("ID like 'aht-n%'"));
		} finally {
			ActionHandler.setPublicINFO("");
		}
	}

	/**
	 * Linear search by ID that returns null when the ID is absent; the dashboard test relies on
	 * this null to show that a row was left out.
	 */
	static BizObject find(List v, String id) {
		for (Object o : v)
			if (((BizObject) o).getString("ID").equals(id))
				return (BizObject) o;
		return null;
	}

	@Test
	public void dashboardForTheLoggedInUser() throws Exception {
		// aht-m0 is expected in newMis and aht-m1 and aht-m2 in waiting; aht-m2 has no
		// DATE_ASK_BEGIN, so its needtime shows "-".
		sql("insert into soft.SOFT_MISSIONLIST (ID, TITLE, NUM_PRO, ADT, DATE_ASK_BEGIN, DATE_BEGIN) values"
				+ " ('aht-m0', 'new', 'AHT-P0', '0', '2001-01-01', null),"
				+ " ('aht-m1', 'waits', 'AHT-P1', '1', '2001-01-01', '2001-01-01'),"
				+ " ('aht-m2', 'waits', 'AHT-NONE', '1', null, null)");
		// Projects are matched to missions by NUM_PRO: aht-p1 to aht-m1, aht-p3 to aht-m0, while
		// aht-p2's value matches no mission and its DESB lies far in the future.
		sql("insert into soft.SOFT_PCODE (ID, NUM_PRO, NAME_PRO, PROGER, FINDAY, PENCENT, DESB, DAYTIME_ASK) values"
				+ " ('aht-p1', 'AHT-P1', 'p1', '管理员', '开发中', 50, '2001-01-01', 10),"
				+ " ('aht-p2', '暂无', 'p2', '管理员', '开发中', 0, '2999-01-01', 5),"
				+ " ('aht-p3', 'AHT-P0', 'p3', '值班员', '开发完成,等待入库', 100, null, 1)");
		// These two report rows on aht-p1 are what workRate counts as its doDay of "2".
		sql("insert into soft.SOFT_REPORT (ID, PROCODE, REPORTER) values ('aht-r1', 'aht-p1', 'admin'), ('aht-r2', 'aht-p1', 'admin')");
		for (String h : HANDLERS) {
			MockHttpServletRequest req = call(h + ".issueSee", "admin");
			assertEquals(h, "softDepart_manage/welcome.jsp", url(req));
			List newMis = (List) req.getAttribute("newMis");
			// newMis_size is a list whose first element is the count, and it must equal the size
			// of newMis.
			assertEquals(newMis.size(), ((List) req.getAttribute("newMis_size")).get(0));
			assertFalse(find(newMis, "aht-m0").getString("needtime").equals("-"));
			List waiting = (List) req.getAttribute("waiting");
			assertEquals("可以委派", find(waiting, "aht-m1").getString("tag"));
			assertEquals("-", find(waiting, "aht-m2").getString("needtime"));
			// The pcode entry for aht-p3 carries the ID of the mission that shares its project
			// number, aht-m0.
			assertEquals("aht-m0", find((List) req.getAttribute("pcode"), "aht-p3").getString("misId"));
			List report = (List) req.getAttribute("report");
			assertNotNull(find(report, "aht-p1"));
			assertNull(find(report, "aht-p3"));
			// aht-p1's total_day is counted from its early DESB value, so it comes to well over
			// 1000.
			assertTrue(Integer.parseInt(find(report, "aht-p1").getString("total_day")) > 1000);
			List rate = (List) req.getAttribute("workRate");
			BizObject p1 = find(rate, "aht-p1");
			assertEquals("2", p1.getString("doDay"));
			assertEquals(4.0, Double.parseDouble(p1.getString("finPec")), 0.001);
			// aht-p2's DESB has not been reached yet, so its begin_day is the not-started text.
			assertEquals("尚未开始", find(rate, "aht-p2").getString("begin_day"));
		}
	}

	/** working days between two dates: AdminAH leaves out Sundays and Mondays, its twin Saturdays and Sundays */
	@Test
	public void workingDays() {
		MockHttpServletRequest req = new MockHttpServletRequest();
		MockHttpServletResponse res = new MockHttpServletResponse();
		// dataCal is called directly on handlers built over bare mocks, without going through
		// dispatch.
		AdminAH a = new AdminAH(req, res);
		AdministratorActionHandler b = new AdministratorActionHandler(req, res);
		// 2026-12-07 is a Monday
		assertEquals("3", b.dataCal("2026-12-07", "2026-12-11"));
		// For the twin, the Saturday and Sunday after Friday add nothing, so the count stays at 3;
		// the following Monday makes it 4.
		assertEquals("3", b.dataCal("2026-12-07", "2026-12-13"));
		assertEquals("4", b.dataCal("2026-12-07", "2026-12-14"));
		assertEquals("4", a.dataCal("2026-12-07", "2026-12-12"));
		// AdminAH gives 4 from Monday to Saturday and still 4 at the next Monday, because it skips
		// Sunday and Monday; the Tuesday after raises it to 5.
		assertEquals("4", a.dataCal("2026-12-07", "2026-12-14"));
		assertEquals("5", a.dataCal("2026-12-07", "2026-12-15"));
		// With the two dates swapped the result is negative rather than an error.
		assertTrue(Integer.parseInt(a.dataCal("2026-12-14", "2026-12-07")) < 0);
		// getDate returns a ten-character date string.
		assertEquals(10, b.getDate().length());
	}
}
