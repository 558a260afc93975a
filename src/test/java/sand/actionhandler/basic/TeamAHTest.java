/*
 * Tests basic.TeamAH through GeneralHandleSvt with four users it inserts into employee first.
 * Afterwards it deletes them along with their teams, memberships, uploads and log rows. run sends
 * form calls through TestEnv, while saveTeam builds a multipart post by hand with an optional PNG
 * photo, and service sends whatever req holds under a fresh login. state reads a membership from
 * re_team_user: 1 for member, 0 for applied, -1 for refused, 2 for invited, and -99 when no row
 * exists. Teams are looked up by name, so each test creates its own.
 */
package sand.actionhandler.basic;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import sand.TestEnv;
import sand.actionhandler.system.ActionHandler;

import tool.dao.BizObject;
import tool.dao.DBPool;
import tool.dao.QueryFactory;

/** basic.TeamAH through GeneralHandleSvt with users tm_lead, tm_a, tm_b, tm_c of this test */
public class TeamAHTest {
	static final String[] USERS = { "tm_lead", "tm_a", "tm_b", "tm_c" };
	static MockHttpServletRequest req;

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
		// Runs cleanUp first so that rows left by an aborted earlier run do not collide with the
		// inserts.
		cleanUp();
		// Each user's name is the id plus 名, which the leader-only message later quotes.
		for (String u : USERS)
			sql("INSERT INTO employee (userid, username, password) VALUES ('" + u + "', '" + u + "名', 'pw')");
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		String in = "('tm_lead','tm_a','tm_b','tm_c')";
		// A subquery selecting every team led by a test user. Rows pointing to those teams are
		// deleted before the teams, and the teams before the employees.
		String teams = "(SELECT id FROM team WHERE leader IN " + in + ")";
		sql("DELETE FROM whatyoudo WHERE userid IN " + in + " OR teamid IN " + teams + " OR creator IN " + in);
		sql("DELETE FROM concern WHERE teamid IN " + teams);
		sql("DELETE FROM re_team_user WHERE userid IN " + in + " OR teamid IN " + teams);
		sql("DELETE FROM team WHERE leader IN " + in);
		sql("DELETE FROM annex WHERE creator IN " + in);
		sql("DELETE FROM erplog WHERE userid IN " + in);
		sql("DELETE FROM employee WHERE userid IN " + in);
		// Photo names are tm followed by digits, as saveTeam writes them.
		for (File f : new File(".").listFiles()) // refused uploads stay where MultipartRequest put them
			if (f.getName().matches("tm\\d+\\.png"))
				f.delete();
	}

	static void sql(String s) throws Exception {
		Connection con = DBPool.getInstance().getConnection();
		try {
			Statement st = con.createStatement();
			st.executeUpdate(s);
			st.close();
		} finally {
			DBPool.getInstance().releaseConnection(con);
		}
	}

	/** runs reqType basic.TeamAH.method as user (null: anonymous) with name/value pairs */
	static MockHttpServletResponse run(String user, String method, String... params) throws Exception {
		MockHttpServletResponse res = TestEnv.call(user, "basic.TeamAH." + method, params);
		req = TestEnv.lastRequest;
		return res;
	}

	static MockHttpServletResponse service(String user) throws Exception {
		// With a null user, req is sent as it is and keeps any session it already has.
		if (user != null)
			req.setSession(TestEnv.login(user));
		MockHttpServletResponse res = new MockHttpServletResponse();
		TestEnv.servlet.service(req, res);
		return res;
	}

	/** saveTeam as a multipart post with a photo of the given size in pixels (none when w is 0) */
	static MockHttpServletResponse saveTeam(String user, String teamid, String name, int w, int h, byte[] raw)
			throws Exception {
		String b = "----tmboundary";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The id is sent both as teamid and as team$id. An empty id makes saveTeam create a team,
		// which newTeam relies on.
		String[][] fields = { { "reqType", "basic.TeamAH.saveTeam" }, { "teamid", teamid }, { "team$id", teamid },
				{ "team$teamname", name }, { "team$purpose", "宗旨" + name }, { "concern$taskclassid", "tc_java" } };
		for (String[] f : fields)
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n")
					.getBytes("UTF-8"));
		// Raw bytes take priority over generated pixels; with w at 0 and raw null, no photo part
		// is sent.
		if (w > 0 || raw != null) {
			if (raw == null) {
				ByteArrayOutputStream img = new ByteArrayOutputStream();
				// A blank RGB image of w by h pixels, encoded as PNG.
				ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", img);
				raw = img.toByteArray();
			}
			// nanoTime keeps upload names distinct across calls.
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"tm" + System.nanoTime()
					+ ".png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			out.write(raw);
			out.write("\r\n".getBytes());
		}
		out.write(("--" + b + "--\r\n").getBytes());
		req = new MockHttpServletRequest("POST", "/GeneralHandleSvt");
		req.setContentType("multipart/form-data; charset=UTF-8; boundary=" + b);
		req.setContent(out.toByteArray());
		return service(user);
	}

	static String tip() {
		// valueOf turns a missing tip into the text null, so assertion messages never hold a null.
		return String.valueOf(req.getAttribute("tipInfo"));
	}

	static BizObject team(String name) throws Exception {
		return new QueryFactory("team").getOne(teamExample(name));
	}

	static BizObject teamExample(String name) {
		BizObject t = new BizObject("team");
		t.set("teamname", name);
		return t;
	}

	static int state(String teamid, String userid) throws Exception {
		BizObject re = new BizObject("re_team_user");
		re.set("teamid", teamid);
		re.set("userid", userid);
		BizObject r = re.getQF().getOne(re);
		// -99 marks a missing row, a value that none of the real states takes.
		return r == null ? -99 : Integer.parseInt(r.getString("state"));
	}

	static String newTeam(String name) throws Exception {
		saveTeam("tm_lead", "", name, 0, 0, null);
		return team(name).getId();
	}

	@Test
	public void createTeamWithPhotoThenShowItAndItsPicture() throws Exception {
		MockHttpServletResponse res = run("tm_lead", "createTeam");
		assertEquals("/team/team_reg.jsp", res.getForwardedUrl());
		List<BizObject> classes = (List<BizObject>) req.getAttribute("classes");
		// tc_dev is the first class and has two children.
		assertEquals("tc_dev", classes.get(0).getId());
		assertEquals(2, ((List) classes.get(0).get("children")).size());

		res = saveTeam("tm_lead", "", "tm队一", 400, 300, null);
		assertEquals(tip(), "/team/team_bencandy.jsp", res.getForwardedUrl());
		BizObject t = team("tm队一");
		assertEquals("tm_lead", t.getString("leader"));
		// The leader alone counts as the first member, with state 1. The team also gets one
		// concern row from concern$taskclassid.
		assertEquals("1", t.getString("teamusersum"));
		assertEquals(1, t.getList("concern").size());
		assertEquals(1, state(t.getId(), "tm_lead"));
		BizObject annex = t.getBizObj("photoid");
		// The annex url is relative to the web root.
		File photo = new File(ActionHandler._context.getRealPath("/"), annex.getString("url"));
		assertTrue(photo.isFile());
		String thumb = photo.getPath().replace(".png", "_1.jpg");
		// The upload also produces two JPEG thumbnails beside the photo, _1 and _2, which are
		// checked by their height.
		assertEquals(150, ImageIO.read(new File(thumb)).getHeight());
		assertEquals(127, ImageIO.read(new File(thumb.replace("_1.jpg", "_2.jpg"))).getHeight());

		res = run(null, "showOne", "teamid", t.getId());
		assertEquals("/team/team_bencandy.jsp", res.getForwardedUrl());
		assertEquals("tm队一", ((BizObject) req.getAttribute("obj")).getString("teamname"));
		List<BizObject> members = (List<BizObject>) req.getAttribute("memberList");
		assertEquals("tm_lead", members.get(0).getString("userid"));

		res = run(null, "showTeamPic", "photoid", annex.getId());
		assertEquals("image/png", res.getContentType());
		assertEquals(photo.length(), res.getContentAsByteArray().length);
		// An unknown annex id is answered with 404.
		assertEquals(404, run(null, "showTeamPic", "photoid", "no-such-annex").getStatus());

		res = run("tm_lead", "showTeam");
		assertEquals("/team/team_index.jsp", res.getForwardedUrl());
		boolean listed = false;
		for (BizObject u : (List<BizObject>) req.getAttribute("users"))
			listed |= u.getString("teamid").equals(t.getId());
		assertTrue(listed);
	}

	@Test
	public void joinAcceptRefuseInvite() throws Exception {
		String id = newTeam("tm队二");
		run("tm_a", "joinTeam", "re_team_user$teamid", id);
		// A second join by the same user still leaves just one row, in state 0.
		MockHttpServletResponse res = run("tm_a", "joinTeam", "re_team_user$teamid", id);
		assertEquals("/team/team_search.jsp", res.getForwardedUrl());
		assertEquals(0, state(id, "tm_a"));
		assertEquals(1, new QueryFactory("re_team_user").query("userid", "tm_a").size());
		run("tm_b", "joinTeam", "re_team_user$teamid", id);

		res = run("tm_lead", "listTeamApplys", "teamid", id);
		assertEquals("/team/team_join_audit.jsp", res.getForwardedUrl());
		assertEquals(2, ((List) req.getAttribute("applyList")).size());

		res = run("tm_lead", "acceptUser", "teamid", id, "userid", "tm_a");
		assertEquals(tip(), "/team/team_join_audit.jsp", res.getForwardedUrl());
		assertEquals(1, state(id, "tm_a"));
		assertEquals("2", team("tm队二").getString("teamusersum"));
		run("tm_lead", "refuseUser", "teamid", id, "userid", "tm_b");
		// Refusal sets the state to -1 and empties the leader's applicant list.
		assertEquals(-1, state(id, "tm_b"));
		assertEquals(0, ((List) req.getAttribute("applyList")).size());

		res = run("tm_a", "invite", "teamid", id, "re_team_user$userid", "tm_c");
		assertEquals(tip(), "/team/team_search_invite.jsp", res.getForwardedUrl());
		// Any member may invite, and the invitee ends up in state 2.
		assertEquals(2, state(id, "tm_c"));
		List<BizObject> found = (List<BizObject>) req.getAttribute("objList");
		assertEquals("tm_c", found.get(0).getId());
		// An invited user is still not joined and is marked -1.
		assertEquals(-1, found.get(0).get("joined"));

		run("tm_lead", "searchInvite", "teamid", id, "employee$userid", "tm_a");
		// tm_a, an accepted member, shows a joined value other than -1.
		assertNotEquals(-1, ((List<BizObject>) req.getAttribute("objList")).get(0).get("joined"));

		res = run("tm_b", "search", "team$teamname", "tm队二");
		assertEquals("/team/team_search.jsp", res.getForwardedUrl());
		found = (List<BizObject>) req.getAttribute("objList");
		assertEquals(1, found.size());
		assertEquals(-1, found.get(0).get("joined"));
		// tm_b was refused and shows as not joined, while member tm_a shows as joined.
		run("tm_a", "search", "team$teamname", "tm队二");
		assertNotEquals(-1, ((List<BizObject>) req.getAttribute("objList")).get(0).get("joined"));
	}

	@Test
	public void onlyTheLeaderEditsAndOnlyMembersInvite() throws Exception {
		String id = newTeam("tm队三");
		assertEquals("/team/team_benmodify.jsp", run("tm_lead", "editOne", "teamid", id).getForwardedUrl());
		run("tm_a", "editOne", "teamid", id);
		// A non-leader gets a message that names the leader.
		assertTrue(tip(), tip().startsWith("只有团长tm_lead名"));
		saveTeam("tm_a", id, "tm队三改", 0, 0, null);
		assertTrue(tip(), tip().startsWith("只有团长"));
		// The refused edit leaves the old name in place.
		assertNotNull(team("tm队三"));
		run("tm_a", "joinTeam", "re_team_user$teamid", id);
		run("tm_a", "acceptUser", "teamid", id, "userid", "tm_a");
		assertTrue(tip(), tip().startsWith("只有团长"));
		// Even on their own application, acceptance by a non-leader leaves the state at 0.
		assertEquals(0, state(id, "tm_a"));
		run("tm_a", "invite", "teamid", id, "re_team_user$userid", "tm_c");
		assertEquals("你不是团队成员", tip());
		// An applicant is not yet a member, so the invite writes no row.
		assertEquals(-99, state(id, "tm_c"));

		saveTeam("tm_lead", id, "tm队三改", 0, 0, null);
		assertEquals(id, team("tm队三改").getId());
	}

	@Test
	public void eachNewTeamGetsItsOwnPhoto() throws Exception {
		saveTeam("tm_lead", "", "tm队四", 40, 30, null);
		saveTeam("tm_lead", "", "tm队五", 40, 30, null);
		String p4 = team("tm队四").getString("photoid"), p5 = team("tm队五").getString("photoid");
		assertNotEquals(p4, p5);
		// The annex with this fixed id must keep its url after the two uploads.
		assertEquals("images/orange/team.png", new QueryFactory("annex").getByID("ANNE14514412").getString("url"));
	}

	@Test
	public void anonymousIsRefused() throws Exception {
		// All four methods must refuse an anonymous user with the login message.
		for (String m : new String[] { "createTeam", "showTeam", "joinTeam", "listTeamApplys" }) {
			MockHttpServletResponse res = run(null, m, "teamid", "x");
			assertEquals(m, "/template/basic/msg.jsp", res.getForwardedUrl());
			assertEquals(m, "请先登录！", tip());
		}
	}

	@Test
	public void overSizePhotoIsRefused() throws Exception {
		// One byte over 1 MiB, just past the limit.
		byte[] big = new byte[1024 * 1024 + 1];
		saveTeam("tm_lead", "", "tm队大", 0, 0, big);
		assertEquals("你上传的文件超过了1M的限制", tip());
		// A refused upload also means no team is saved.
		assertNull(team("tm队大"));
	}
}
