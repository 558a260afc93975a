/*
 * Tests task scheduling: turning task rows into cron expressions, scheduling and removing jobs,
 * and running EchoJob with the bookkeeping it leaves in the task and tasklog tables. It also
 * covers start-up loading of task rows and handing another server's tasks on over Hessian. task
 * builds rows whose IDs start with "qmt-", and clean unschedules and deletes them after every
 * test. rows and sql run single-argument prepared statements on a pooled connection, and rows
 * returns each result row as a map with lower-cased column names. addTask copies how a handler
 * calls QuartzManager, and waitRun polls until a job has finished.
 */
package sand.depot.job;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.CronExpression;
import org.quartz.CronTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.server.HessianSkeleton;
import com.sun.net.httpserver.HttpServer;

import sand.TestEnv;
import sand.actionhandler.basic.PoiAH;
import sand.depot.business.system.Employee;
import sand.depot.hessian.IQuartz;
import sand.depot.hessian.QuartzService;
import tool.dao.BizObject;
import tool.dao.DBPool;
import tool.dao.JDO;

public class QuartzManagerTest {
	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
	}

	@After
	public void clean() throws Exception {
		for (Map<String, Object> t : rows("select taskid from task where taskid like ?", "qmt-%"))
			QuartzService.getInstance().removeJob((String) t.get("taskid"));
		sql("delete from tasklog where taskid like ?", "qmt-%");
		sql("delete from task where taskid like ?", "qmt-%");
	}

	/**
	 * Builds an active EchoJob task for server dog, which runs in this process, unlike the erp
	 * task in the Hessian test.
	 */
	static BizObject task(String id, String cycle, String tasktime) {
		BizObject t = new BizObject("task");
		t.setID("qmt-" + id);
		t.set("taskname", id);
		t.set("taskclass", "EchoJob");
		t.set("servername", "dog");
		t.set("taskcycle", cycle);
		t.set("tasktime", tasktime);
		t.set("active", "1");
		return t;
	}

	static Map<String, Object> row(String id) throws Exception {
		return rows("select * from task where taskid = ?", "qmt-" + id).get(0);
	}

	static List<Map<String, Object>> logs(String id) throws Exception {
		return rows("select * from tasklog where taskid = ? order by remark", "qmt-" + id);
	}

	static List<Map<String, Object>> rows(String sql, String arg) throws Exception {
		Connection c = DBPool.getInstance().getConnection();
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			ps.setString(1, arg);
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (ResultSet rs = ps.executeQuery(); rs.next();) {
				Map<String, Object> m = new HashMap<String, Object>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					m.put(rs.getMetaData().getColumnLabel(i).toLowerCase(), rs.getObject(i));
				l.add(m);
			}
			return l;
		} finally {
			// The connection goes back to the pool even when the query throws.
			DBPool.getInstance().releaseConnection(c);
		}
	}

	static void sql(String sql, String arg) throws Exception {
		Connection c = DBPool.getInstance().getConnection();
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			ps.setString(1, arg);
			ps.executeUpdate();
		} finally {
			DBPool.getInstance().releaseConnection(c);
		}
	}

	/** addTask as a handler calls it: on a request thread of the signed-in admin */
	static void addTask(final BizObject t, final Map param) throws Exception {
		// On a new thread, an admin employee is put in a fresh session and a PoiAH is built over
		// that request, so QuartzManager runs with the admin as the current user; the thread's
		// ActionHandler session is closed afterwards.
		FutureTask<Void> f = new FutureTask<Void>(() -> {
			MockHttpServletRequest req = new MockHttpServletRequest();
			Employee admin = new Employee(null, null);
			admin.refreshById("admin");
			req.getSession().setAttribute("employee", admin);
			new PoiAH(req, new MockHttpServletResponse());
			try {
				QuartzManager.addTask(t, param);
			} finally {
				sand.actionhandler.system.ActionHandler.currentSession().close();
			}
			return null;
		});
		new Thread(f).start();
		// get waits for the thread and rethrows any failure, wrapped in an ExecutionException.
		f.get();
	}

	/** waits for BaseJob's own tasklog row (the one with a result) */
	static List<Map<String, Object>> waitRun(String id) throws Exception {
		// 100 tries 100 ms apart give the job about ten seconds to finish.
		for (int i = 0; i < 100; i++) {
			for (Map<String, Object> l : logs(id))
				if (l.get("result") != null && "0".equals(row(id).get("runstatus")))
					return logs(id);
			Thread.sleep(100);
		}
		fail("task " + id + " did not run");
		return null;
	}

	@Test
	public void cronOfEachCycle() throws Exception {
		// Cycles 0 to 4 at 10:20:30 with week 2 and date 15 give: every minute at second 30, every
		// hour at minute 20, daily, weekly on day 2 and monthly on the 15th.
		String[] expect = { "30 * * * * ?", "30 20 * * * ?", "30 20 10 * * ?", "30 20 10 ? * 2", "30 20 10 15 * ?" };
		for (int c = 0; c < expect.length; c++) {
			BizObject t = task("c", "" + c, "10:20:30");
			t.set("taskweek", "2");
			t.set("taskdate", "15");
			assertEquals(expect[c], QuartzManager.getInvoketime(t));
		}
		// Cycle 4 with an empty tasktime uses taskhour and must still yield a valid expression, as
		// must cycle 3 with a one-digit hour.
		BizObject t = task("c", "4", "");
		t.set("taskhour", "8");
		assertTrue(CronExpression.isValidExpression(QuartzManager.getInvoketime(t)));
		assertTrue(CronExpression.isValidExpression(QuartzManager.getInvoketime(task("c", "3", "8:00:00"))));
	}

	/** run once: the next time of day that comes, and never again */
	@Test
	public void runOnceFiresOnce() throws Exception {
		SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
		long now = System.currentTimeMillis();
		// A time two minutes ahead should fire in 120000 ms; a time one hour back should fire on
		// the next day, (-3600000 + 86400000) % 86400000 = 82800000 ms away, within one second
		// because the seconds are cut.
		for (long ahead : new long[] { 120000, -3600000 }) {
			CronExpression e = new CronExpression(QuartzManager.getInvoketime(task("o", "5", hms.format(new Date(now + ahead)))));
			Date first = e.getNextValidTimeAfter(new Date(now));
			assertNotNull(first);
			assertEquals((ahead + 86400000) % 86400000, first.getTime() - now, 1000);
			// A run-once expression has no time after its first.
			assertNull(e.getNextValidTimeAfter(first));
		}
	}

	@Test
	public void modifyJobTime() throws Exception {
		QuartzService.getInstance().addJob("qmt-m", EchoJob.class, "0 0 3 * * ?", null);
		QuartzService.getInstance().modifyJobTime("qmt-m", "0 0 4 * * ?");
		Trigger t = new StdSchedulerFactory().getScheduler().getTrigger("qmt-m", "trigger1");
		// The trigger is stored under the job name in group trigger1, and it now carries the new
		// expression.
		assertEquals("0 0 4 * * ?", ((CronTrigger) t).getCronExpression());
	}

	/** an every-minute task is scheduled and removed; a task to run now runs once with its bookkeeping */
	@Test
	public void runAndBookkeeping() throws Exception {
		BizObject minute = task("min", "0", "0:0:5");
		addTask(minute, new HashMap());
		// Cycle 0 runs every minute; the job is NORMAL once added and NONE once removed.
		assertEquals(Trigger.STATE_NORMAL, QuartzManager.getJobState(minute));
		QuartzManager.removeJob(minute);
		assertEquals(Trigger.STATE_NONE, QuartzManager.getJobState(minute));

		// Cycle 6 runs at once, and the mode parameter becomes EchoJob's answer.
		addTask(task("now", "6", ""), Collections.singletonMap("mode", "OK done"));
		List<Map<String, Object>> l = waitRun("now");
		// The rows are ordered by remark: EchoJob's own "by job" row comes first, then the run's
		// row with result 1 and a usetime.
		assertEquals(2, l.size());
		assertEquals("by job", l.get(0).get("remark"));
		assertEquals("1", l.get(1).get("result"));
		assertNotNull(l.get(1).get("usetime"));
		Map<String, Object> t = row("now");
		// After the run the task has runstatus 0, result 1, active 0 and percent 50, the value
		// EchoJob passed to updatePercent.
		assertEquals(Arrays.asList("0", "1", "0", 50), Arrays.asList(t.get("runstatus"), t.get("result"), t.get("active"), t.get("percent")));
		assertNotNull(t.get("rundate"));
		assertNotNull(t.get("consumtime"));
		assertTrue(t.get("memo").toString().contains("OK done"));
		// modifier is the admin signed in on addTask's thread.
		assertEquals("admin", t.get("modifier"));
	}

	/** a job that throws: its writes are rolled back, the task is marked failed and stopped; an answer without OK is a failure */
	@Test
	public void errorsRollBackAndMarkTheTask() throws Exception {
		addTask(task("bad", "6", ""), Collections.singletonMap("mode", "fail"));
		List<Map<String, Object>> l = waitRun("bad");
		// The exception rolls back EchoJob's own row, leaving only the failure row with the
		// exception message.
		assertEquals(1, l.size());
		assertEquals("0", l.get(0).get("result"));
		assertTrue(l.get(0).get("remark").toString().contains("asked to fail"));
		Map<String, Object> t = row("bad");
		// The failed task has runstatus 0, result 0, is made inactive and keeps the exception
		// message in memo.
		assertEquals(Arrays.asList("0", "0", "0", "asked to fail"), Arrays.asList(t.get("runstatus"), t.get("result"), t.get("active"), t.get("memo")));

		addTask(task("no", "6", ""), Collections.singletonMap("mode", "nothing to do"));
		// An answer without OK marks the run as failed even though nothing was thrown.
		assertEquals("0", waitRun("no").get(1).get("result"));
		assertEquals("0", row("no").get("result"));
	}

	/** at start-up a row whose class does not exist is marked failed and the others are still scheduled */
	@Test
	public void missingClassMarkedFailed() throws Exception {
		BizObject bad = task("nocls", "2", "3:00:00");
		bad.set("taskclass", "NoSuchJob");
		BizObject good = task("good", "2", "3:00:00");
		// The rows are saved first so that loading can mark the bad one as failed.
		JDO j = new JDO("task");
		j.add(bad);
		j.add(good);
		j.close();
		QuartzManager.addLocalJobs(Arrays.asList(bad, good));
		// The missing class does not stop loading; the good task is still scheduled.
		assertEquals(Trigger.STATE_NORMAL, QuartzManager.getJobState(good));
		Map<String, Object> t = row("nocls");
		assertEquals(Arrays.asList("0", "0"), Arrays.asList(t.get("active"), t.get("result")));
	}

	/** IQuartz served over Hessian; QuartzManager sends another server's tasks to the /quartz its setting names */
	@Test
	public void remoteOverHessian() throws Exception {
		final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		// Records each call that has a task argument as the method name plus taskname, then passes
		// it on to the real QuartzService.
		IQuartz recording = (IQuartz) java.lang.reflect.Proxy.newProxyInstance(IQuartz.class.getClassLoader(),
				new Class[] { IQuartz.class }, (p, m, a) -> {
					if (a != null)
						seen.add(m.getName() + " " + ((BizObject) a[0]).getString("taskname"));
					return m.invoke(QuartzService.getInstance(), a);
				});
		final HessianSkeleton skeleton = new HessianSkeleton(recording, IQuartz.class);
		// Port 0 lets the system choose a free port, which is read back for the URL.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/quartz", ex -> {
			// Sending the headers with length 0 gives a chunked body, and the headers must be sent
			// before the skeleton writes its reply.
			ex.sendResponseHeaders(200, 0);
			try {
				skeleton.invoke(ex.getRequestBody(), ex.getResponseBody());
			} catch (Exception e) {
				throw new java.io.IOException(e);
			}
			ex.close();
		});
		http.start();
		String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/quartz";
		// quartz.url.erp tells QuartzManager where the erp server's scheduler can be reached.
		System.setProperty("quartz.url.erp", url);
		try {
			IQuartz client = (IQuartz) new HessianProxyFactory().create(IQuartz.class, url);
			BizObject local = task("hes", "1", "0:10:0");
			client.addJob(local, Collections.singletonMap("mode", "OK"));
			assertEquals(Trigger.STATE_NORMAL, client.getJobSate(local));
			client.removeJob(local);
			// A job added and removed through the Hessian client ends in the NONE state in the
			// local scheduler.
			assertEquals(Trigger.STATE_NONE, QuartzManager.getJobState(local));

			BizObject erp = task("erp", "2", "1:00:00");
			erp.set("servername", "erp");
			seen.clear();
			addTask(erp, new HashMap());
			// addTask on an erp task sends removeJob and then addJob over Hessian, and the row
			// keeps its servername.
			assertEquals(Arrays.asList("removeJob erp", "addJob erp"), seen);
			assertEquals("erp", row("erp").get("servername"));
		} finally {
			// The property is cleared and the server stopped even when an assertion fails.
			System.clearProperty("quartz.url.erp");
			http.stop(0);
		}
	}
}
