/*
 * Drives the workflow services of the Spring root context against the database. The tests run in
 * name order, a_ to f_, and share class-wide fields: the service beans, the flow id F, the new
 * role and the map of generated point and link ids, because each test relies on the flow the
 * earlier ones left. setUp clears leftovers, seeds four employees and two bills with rates 1.5 and
 * 0.5, creates a role holding f13-w3 and maps bill type f13bill to a show action. a_ designs and
 * publishes the flow, b_ runs the 1.5 bill to its end with a delegate, c_ to e_ check routing,
 * joint jobs and revoked delegation, and f_ checks flow-wide deletes on a scratch flow.
 */
package tool.workflow.service.impl;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.context.ApplicationContext;

import sand.actionhandler.system.ActionHandler;
import sand.depot.tool.system.ErrorException;
import tool.basic.service.RoleService;
import tool.basic.service.RoleUserService;
import tool.basic.service.impl.BasicServicesTest;
import tool.dao.BizObject;
import tool.dao.QueryFactory;
import tool.workflow.FlowBillContext;
import tool.workflow.service.*;

/**
 * J21 flow design and J22 run and inbox, through the beans of the root context. Flow f13-F, bills are rows of
 * re_grade_rate: S -> A1 -> A2 -> A3 -> E when rate >= 1, S -> B1 -> B2 -> B3 -> E when rate < 1.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorkflowServicesTest {
	static ApplicationContext ctx;
	static PointService points;
	static FlowLinkService links;
	static FlowCaseService flowCases;
	static PointCaseService pointCases;
	static JobService jobs;
	static ImpowerService impowers;
	/**
	 * role holds the id that addOrUpdateRole returns for the role it creates from an empty id.
	 */
	static String F = "f13-F", role;
	/** point and link ids by name: new points and links must get generated ids */
	static Map<String, String> id = new HashMap<String, String>();

	static void sql(String s) throws Exception {
		QueryFactory.executeUpdateSQL(s);
	}

	/**
	 * kv is read as name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException. a_
	 * relies on a row with an existing id being updated when it sets enable on flow F.
	 */
	static BizObject row(String table, String... kv) throws Exception {
		BizObject b = new BizObject(table);
		for (int i = 0; i < kv.length; i += 2)
			b.set(kv[i], kv[i + 1]);
		ActionHandler.currentSession().addOrUpdate(b);
		return b;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		ctx = BasicServicesTest.spring();
		// Run first so rows from a failed run don't clash with the inserts below.
		cleanUp();
		sql("insert into basic.employee (userid, username, deptid) values ('f13-w1','F13 starter','f13-wd'),"
				+ " ('f13-w2','F13 auditor','f13-wd'), ('f13-w3','F13 role member','f13-wd'), ('f13-wd','F13 delegate','f13-wd')");
		sql("insert into basic.re_grade_rate (id, grade, rate) values ('f13-hi','f13 bill',1.5), ('f13-lo','f13 bill',0.5)");
		BasicServicesTest.actAs("f13-w1");
		points = ctx.getBean("pointService", PointService.class);
		links = ctx.getBean("flowLinkService", FlowLinkService.class);
		flowCases = ctx.getBean("flowCaseService", FlowCaseService.class);
		pointCases = ctx.getBean("pointCaseService", PointCaseService.class);
		jobs = ctx.getBean("jobService", JobService.class);
		impowers = ctx.getBean("impowerService", ImpowerService.class);
		role = ctx.getBean("roleService", RoleService.class).addOrUpdateRole("", "f13 wf role", "1", "1");
		ctx.getBean("roleUserService", RoleUserService.class).addOrUpdateRoleUser("", role, "f13-w3");
		// This action is what the inbox shows for f13bill jobs, as checked in b_.
		FlowBillContext.actionMap.put("f13bill", "/GeneralHandleSvt?reqType=f13.Bill.show");
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		// Children are deleted before their parents; the case-id subquery is used while
		// flow_case_fl rows still exist.
		String cases = "(select id from workflow.flow_case_fl where flow_id like 'f13%')";
		sql("delete from workflow.job_fl where bill_type='f13bill'");
		sql("delete from workflow.point_case_fl where flow_case_id in " + cases);
		sql("delete from workflow.flow_case_fl where flow_id like 'f13%'");
		sql("delete from workflow.link_condition_fl where flow_link_id in (select id from workflow.flow_link_fl where flow_id like 'f13%')");
		sql("delete from workflow.flow_link_fl where flow_id like 'f13%'");
		sql("delete from workflow.re_point_user_fl where user_id like 'f13%'");
		sql("delete from workflow.re_point_role_fl where role_id in (select id from basic.b_role where name='f13 wf role')");
		sql("delete from workflow.flow_notify_fl where flow_id like 'f13%'");
		sql("delete from workflow.point_fl where flow_id like 'f13%'");
		sql("delete from workflow.flow_fl where id like 'f13%'");
		sql("delete from workflow.impower_fl where user_id like 'f13%'");
		// Child table links (parent_id set) go before the main rows with the same name prefix.
		sql("delete from workflow.re_ptable_stable_fl where parent_id is not null and tname like 'f13%'");
		sql("delete from workflow.re_ptable_stable_fl where tname like 'f13%'");
		sql("delete from basic.re_b_role_user where user_id like 'f13-w%'");
		sql("delete from basic.b_role where name='f13 wf role'");
		sql("delete from basic.re_grade_rate where id in ('f13-hi','f13-lo')");
		sql("delete from basic.employee where userid like 'f13-w%'");
	}

	/**
	 * As this class uses it, symbol "0" marks the start point, "1" the end and "3" any other
	 * point. The generated id is stored under the point's name. A non-null user is granted the
	 * point through an enabled re_point_user_fl row.
	 */
	static String point(String name, String symbol, String user) throws Exception {
		BizObject p = new BizObject("point_fl");
		p.set("flow_id", F);
		p.set("name", name);
		p.set("symbol", symbol);
		id.put(name, points.addOrUpdate(p));
		if (user != null)
			row("re_point_user_fl", "point_id", id.get(name), "user_id", user, "enable", "1");
		return id.get(name);
	}

	/**
	 * The link is named and keyed by the two point names joined, e.g. S and A1 give "SA1".
	 */
	static String link(String pre, String next) throws Exception {
		String l = links.addOrUpdate("", pre + next, F, id.get(pre), id.get(next));
		id.put(pre + next, l);
		return l;
	}

	@Test
	public void a_flowDrawnValidatedAndPublished() throws Exception {
		row("flow_fl", "id", F, "name", "f13 flow", "bill_type", "re_grade_rate");
		point("S", "0", "f13-w1");
		point("A1", "3", "f13-w2");
		row("re_point_role_fl", "point_id", id.get("A1"), "role_id", role, "enable", "1");
		for (String b : new String[] { "A2", "A3", "B1", "B2", "B3" })
			point(b, "3", "f13-w2");
		point("E", "1", "f13-w1");
		for (String l : new String[] { "S-A1", "A1-A2", "A2-A3", "A3-E", "S-B1", "B1-B2", "B2-B3", "B3-E" })
			link(l.split("-")[0], l.split("-")[1]);
		// A second S to A1 link must be refused with an ErrorException.
		try {
			link("S", "A1");
			fail("duplicate link");
		} catch (ErrorException e) {
		}
		// These conditions split the flow: rate >= 1 sends f13-hi (1.5) to A1, rate < 1 sends
		// f13-lo (0.5) to B1.
		row("link_condition_fl", "flow_link_id", id.get("SA1"), "field", "rate", "operator", ">=", "value", "1", "enable", "1");
		row("link_condition_fl", "flow_link_id", id.get("SB1"), "field", "rate", "operator", "<", "value", "1", "enable", "1");
		assertTrue(points.validatePoint(F));
		assertTrue(points.validatePointUsersOrRoles(F));
		assertTrue(links.validateLink(id.get("S"), F));

		// X has no links and no users, so it fails both checks until it is deleted.
		point("X", "3", null);
		assertFalse("unreachable point", points.validatePoint(F));
		assertFalse("point without users", points.validatePointUsersOrRoles(F));
		points.delete(id.get("X"), F);
		assertNull(points.getById(id.get("X")));
		// An E to S link is made and deleted at once, so that only the A3 to A1 link below closes
		// a loop (A1, A2, A3, A1).
		links.delete(link("E", "S"), F);
		link("A3", "A1");
		assertFalse("cycle", links.validateLink(id.get("S"), F));
		links.delete(id.get("A3A1"), F);
		assertTrue(links.validateLink(id.get("S"), F));

		// Drafts are published per flow for points and links; setting enable on the flow row then
		// makes it live.
		points.disposePrepare(F);
		links.disposePrepare(F);
		row("flow_fl", "id", F, "enable", "1");
		assertEquals("1", ctx.getBean("flowService", FlowService.class).getById(F).getString("enable"));

		// edits after publishing are drafts until the next publication
		point("Y", "3", "f13-w1");
		link("A1", "Y");
		row("link_condition_fl", "flow_link_id", id.get("SA1"), "field", "rate", "operator", ">", "value", "100", "enable", "1", "prepare", "2");
		assertEquals("1", points.getById(id.get("Y")).getString("prepare"));
		assertEquals(1, links.getCurFlowLinkByPrePointId(id.get("A1")).size());
		// A draft point deleted and then published stays as a row with enable "0" instead of being
		// removed.
		points.delete(id.get("Y"), F);
		points.disposePrepare(F);
		links.disposePrepare(F);
		assertEquals("0", points.getById(id.get("Y")).getString("enable"));
		assertEquals(1, links.getCurFlowLinkByPrePointId(id.get("A1")).size());
		assertTrue(points.validatePoint(F));
		assertEquals(1, links.getUseNextPoint(id.get("S"), "f13-hi").size());
	}

	@Test
	public void b_billGoesThroughWithTwoUsersAndADelegate() throws Exception {
		BasicServicesTest.actAs("f13-w1");
		assertEquals(id.get("S"), points.getStartPointByFlowId(F).getId());
		String fc = flowCases.addFlowCase("f13 case", "f13-hi", "f13bill", F, "f13-w1", "f13-wd", id.get("S"), "0");
		BizObject pcS = pointCases.addPointCase(fc, id.get("S"), "0");
		jobs.addJob("submit", pcS.getId(), "f13-w1", "", "f13-wd", "f13-hi", "f13bill", "1", "0", "0");
		// getToDoJobLists takes a job kind first; this class uses "0" for submit and audit jobs,
		// "1" for joint jobs and "3" for notices.
		List<BizObject> todo = jobs.getToDoJobLists("0", "f13bill", "f13-w1", null);
		assertEquals(1, todo.size());
		assertEquals("/GeneralHandleSvt?reqType=f13.Bill.show", todo.get(0).getString("action"));
		// "1" as the second argument agrees with the job.
		jobs.processJob(todo.get(0).getId(), "1", "please check");
		assertTrue(jobs.isAllAuditedByPointCaseId(pcS.getId()));
		pointCases.endPointCase(pcS.getId(), "1");

		List<BizObject> next = links.getUseNextPoint(id.get("S"), "f13-hi");
		assertEquals(1, next.size());
		assertEquals(id.get("A1"), next.get(0).getId());
		BizObject pcA = pointCases.getPointCaseByFlowCaseIdWithPointIdForOpen(fc, id.get("A1"), "0");
		flowCases.updateFlowCase(fc, id.get("A1"));
		PointUserService pointUsers = ctx.getBean("pointUserService", PointUserService.class);
		// A1's users are f13-w2, granted directly, plus f13-w3 through the role, so two audit jobs
		// are made.
		List<BizObject> users = new ArrayList<BizObject>(pointUsers.getAllUsersByPointId(id.get("A1")));
		users.addAll(ctx.getBean("roleUserService", RoleUserService.class).getUsersByRoles(
				ctx.getBean("pointRoleService", PointRoleService.class).getAllRolesIdByPointId(id.get("A1"))));
		jobs.addJobs("audit", pcA.getId(), users, "f13-hi", "f13bill", "0", "0");
		assertEquals(2, jobs.getJobsByPointCaseIdWithEnable(pcA.getId()).size());
		assertArrayEquals(new String[] { pcA.getId() }, pointCases.queryNoProcessPointCaseIdByBillId("f13-hi"));

		BizObject imp = new BizObject("impower_fl");
		imp.set("user_id", "f13-w3");
		imp.set("authorized_user_id", "f13-wd");
		imp.set("bill_type", "f13bill");
		// f13-w3 delegates f13bill jobs to f13-wd: f13-w2 still sees their own job, and f13-wd
		// sees f13-w3's job, still listed under user f13-w3.
		impowers.addImpower(imp);
		assertEquals(1, jobs.getToDoJobLists("0", "f13bill", "f13-w2", null).size());
		List<BizObject> delegated = jobs.getToDoJobLists("0", "f13bill", "f13-wd", null);
		assertEquals(1, delegated.size());
		assertEquals("f13-w3", delegated.get(0).getString("user_id"));
		assertEquals("1", count(jobs.getToDoDomCountWithType("0", "f13-wd")));

		BasicServicesTest.actAs("f13-wd");
		// After the delegate agrees, neither f13-w2 nor f13-wd has an open job and the point case
		// counts as fully audited, so at this audit point one agreement settles it. In d_, one
		// disagreement on joint jobs leaves the other job open.
		jobs.processJob(delegated.get(0).getId(), "1", "agreed for w3");
		assertEquals(0, jobs.getToDoJobLists("0", "f13bill", "f13-w2", null).size());
		assertEquals(0, jobs.getToDoJobLists("0", "f13bill", "f13-wd", null).size());
		assertEquals(1, jobs.getDoJobLists("0", "f13bill", "f13-wd", null).size());
		assertEquals("1", count(jobs.getDoDomCountWithType("0", "f13-wd")));
		assertTrue(jobs.isAllAuditedByPointCaseId(pcA.getId()));
		pointCases.endPointCase(pcA.getId(), "1");
		assertTrue(pointCases.isAllAgreeByPointCaseId(pcA.getId()));

		// A2 and A3 by their user, up to the end point
		String at = id.get("A1");
		BasicServicesTest.actAs("f13-w2");
		// The loop follows the A branch for f13-hi: A1 leads to A2, then A3, and it stops when the
		// next point is E, so at ends as A3. f13-w2 is the only user at each point and takes the
		// only open job.
		while (!points.isEndPoint((next = links.getUseNextPoint(at, "f13-hi")).get(0).getId())) {
			at = next.get(0).getId();
			BizObject pc = pointCases.getPointCaseByFlowCaseIdWithPointIdForOpen(fc, at, "0");
			jobs.addJobs("audit", pc.getId(), pointUsers.getAllUsersByPointId(at), "f13-hi", "f13bill", "0", "0");
			jobs.processJob(jobs.getToDoJobLists("0", "f13bill", "f13-w2", null).get(0).getId(), "1", "ok");
			pointCases.endPointCase(pc.getId(), "1");
		}
		assertEquals(id.get("A3"), at);
		flowCases.endFlowCase(fc, "1");
		assertTrue(flowCases.isAllAuditedByBillId("f13-hi"));
		assertEquals(0, pointCases.queryNoProcessPointCaseIdByBillId("f13-hi").length);

		List<BizObject> ideas = jobs.getAllIdeas(pointCases.queryPointCaseIdByFlowCaseId(fc));
		// Four ideas: the submit at S by f13-w1, A1 by f13-wd, and A2 and A3 by f13-w2 with "ok".
		// The ternary maps each idea text to the user who should have written it.
		assertEquals(4, ideas.size());
		for (BizObject i : ideas)
			assertEquals(i.getString("idea").equals("agreed for w3") ? "f13-wd" : i.getString("idea").equals("ok") ? "f13-w2" : "f13-w1",
					i.getString("user_id"));

		// a notice shown after the case ended counts as read
		BizObject w1 = new BizObject("employee");
		w1.setID("f13-w1");
		// A notice added after the case ended is listed as kind "3". showJob returns "1" for it,
		// and it then counts as audited.
		jobs.addNotifysJob("passed", pcA.getId(), Arrays.asList(w1), "f13-hi", "f13bill", "0");
		List<BizObject> notices = jobs.getToDoJobLists("3", "f13bill", "f13-w1", null);
		assertEquals(1, notices.size());
		assertEquals("1", jobs.showJob(notices.get(0).getId()));
		assertTrue(jobs.isAuditedByJobId(notices.get(0).getId()));
	}

	/**
	 * Picks the cnt of the f13bill row from the per-bill-type counts, and "0" when no such row
	 * exists.
	 */
	static String count(List<BizObject> counts) {
		for (BizObject c : counts)
			if (c.getString("bill_type").equals("f13bill"))
				return c.getString("cnt");
		return "0";
	}

	@Test
	public void c_routingFollowsTheBillAndEveryBranchIsAPredecessor() throws Exception {
		// The 0.5 bill matches only the rate < 1 condition, so S leads to B1 alone.
		assertEquals(id.get("B1"), links.getUseNextPoint(id.get("S"), "f13-lo").get(0).getId());
		assertEquals(1, links.getUseNextPoint(id.get("S"), "f13-lo").size());
		// E's predecessors for f13-lo include the A branch as well, though that bill never takes
		// it.
		List<String> all = Arrays.asList(points.getAllPrePointIdsByNextPointId(F, id.get("E"), "f13-lo"));
		for (String p : new String[] { "A1", "A2", "A3", "B1", "B2", "B3", "S" })
			assertTrue(p, all.contains(id.get(p)));
	}

	@Test
	public void d_jointJobsWaitForEveryoneAndReopenedPointsAreOpen() throws Exception {
		BasicServicesTest.actAs("f13-w2");
		// The last argument "1" is read back as the point case's importance.
		String fc = flowCases.addFlowCase("f13 joint", "f13-lo", "f13bill", F, "f13-w1", "", id.get("B1"), "1");
		BizObject pc = pointCases.addPointCase(fc, id.get("B1"), "1");
		assertEquals("1", pointCases.getById(pc.getId()).getString("importance"));
		// Two joint jobs at B1: f13-w2 disagrees with "0", and f13-w3's job stays open, so the
		// point case is not fully audited.
		jobs.addJob("joint", pc.getId(), "f13-w2", "", "", "f13-lo", "f13bill", "1", "0", "1");
		jobs.addJob("joint", pc.getId(), "f13-w3", "", "", "f13-lo", "f13bill", "1", "0", "1");
		String mine = jobs.getToDoJobLists("1", "f13bill", "f13-w2", null).get(0).getId();
		jobs.processJob(mine, "0", "not like this");
		assertFalse(jobs.isAllAuditedByPointCaseId(pc.getId()));
		assertEquals(1, jobs.getToDoJobLists("1", "f13bill", "f13-w3", null).size());
		pointCases.endPointCase(pc.getId(), "0");
		assertTrue(pointCases.isDisposeByPointCaseId(pc.getId()));
		// Ending with "0" marks the point case disposed. Opening B1 again returns that same point
		// case with status "1", not a new one.
		BizObject again = pointCases.getPointCaseByFlowCaseIdWithPointIdForOpen(fc, id.get("B1"), "1");
		assertEquals(pc.getId(), again.getId());
		assertEquals("1", again.getString("status"));
		assertTrue(pointCases.isOpenByPointId(id.get("B1")));
	}

	@Test
	public void e_revokedDelegationLeavesTheInbox() throws Exception {
		// This delegation has no bill_type, yet the f13bill query lists f13-w2 until it is
		// revoked.
		BizObject imp = new BizObject("impower_fl");
		imp.set("user_id", "f13-w2");
		imp.set("authorized_user_id", "f13-wd");
		impowers.addImpower(imp);
		assertTrue(Arrays.asList(impowers.queryImpowerUseridsByAuthorizedUserId("f13-wd", "f13bill")).contains("f13-w2"));
		impowers.revokeImpower(imp.getId());
		assertFalse(Arrays.asList(impowers.queryImpowerUseridsByAuthorizedUserId("f13-wd", "f13bill")).contains("f13-w2"));
		try {
			// A delegation with no user_id is refused with a ControllableException.
			impowers.addImpower(new BizObject("impower_fl"));
			fail("no delegator");
		} catch (sand.depot.tool.system.ControllableException e) {
		}
	}

	@Test
	public void f_flowWideDeletesRemoveEveryRow() throws Exception {
		// A scratch flow f13-G, so these deletes leave flow F alone.
		row("flow_fl", "id", "f13-G", "name", "f13 scratch");
		BizObject n1 = new BizObject("flow_notify_fl"), n2 = new BizObject("flow_notify_fl");
		n1.set("notify_user_id", "f13-w1");
		n2.set("notify_user_id", "f13-w2");
		FlowNotifyService notifies = ctx.getBean("flowNotifyService", FlowNotifyService.class);
		notifies.addOrUpdateNotifys("f13-G", Arrays.asList(n1, n2), "1");
		assertEquals(2, notifies.getNotifyUsersListByFlowId("f13-G", "1").size());
		notifies.deletes("f13-G");
		assertEquals(0, notifies.queryNotifysByFlowId("f13-G").size());

		row("point_fl", "flow_id", "f13-G", "symbol", "0", "enable", "1");
		row("point_fl", "flow_id", "f13-G", "symbol", "1", "enable", "1");
		points.deleteByFlowId("f13-G");
		assertEquals(0, QueryFactory.executeQuerySQL("select id from workflow.point_fl where flow_id='f13-G'").size());

		PtableService ptables = ctx.getBean("ptableService", PtableService.class);
		BizObject p = new BizObject("re_ptable_stable_fl");
		p.set("tname", "f13_main");
		String pid = ptables.addOrUpdatePtable(p);
		BizObject dup = new BizObject("re_ptable_stable_fl");
		dup.set("tname", "f13_main");
		// A second main row with the same tname is refused, and "" is returned instead of an id.
		assertEquals("", ptables.addOrUpdatePtable(dup));
		// f13_sub1 is added twice, yet only two child rows exist, and the name query gives three
		// names: the main table and its two children.
		for (String t : new String[] { "f13_sub1", "f13_sub2", "f13_sub1" }) {
			BizObject s = new BizObject("re_ptable_stable_fl");
			s.set("parent_id", pid);
			s.set("tname", t);
			ptables.addRePtableStable(s);
		}
		assertEquals(2, ptables.queryAllRePtableStables(pid).size());
		assertEquals(3, ptables.queryTableNames("f13_main").size());
		// deleteRe removes the child rows of the given parent.
		ptables.deleteRe(pid);
		assertEquals(0, ptables.queryAllRePtableStables(pid).size());
	}
}
