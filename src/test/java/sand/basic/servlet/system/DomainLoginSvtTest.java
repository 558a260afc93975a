/*
 * Tests three domain-authentication login servlets against a domain controller on the local
 * machine, using one account that has an employee row bound to it and one that has none. start
 * makes sure the bound employee row exists and that something answers on the SMB port, running the
 * CI script to start the controller otherwise. controllers points both controller address
 * properties back at the local controller after each test. login makes a fresh servlet and request
 * for every attempt and keeps the request in req so that its attributes and session can be
 * checked.
 */
package sand.basic.servlet.system;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.net.Socket;

import javax.servlet.http.HttpServlet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import sand.TestEnv;
import tool.crypto.Crypto;
import tool.dao.BizObject;
import tool.dao.QueryFactory;

/** The three domain logins against the local Samba of .ci/samba (users depotdom, bound, and depotfree, not). */
public class DomainLoginSvtTest {
	/**
	 * The password both domain accounts share in this setup.
	 */
	static final String PW = "depot-dom1";
	/**
	 * The request made by the latest login call; each call overwrites it.
	 */
	MockHttpServletRequest req;

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
		// the employee bound to depotdom, as 40-login.sql seeds it (the shared schema may have been reloaded since)
		QueryFactory.executeUpdateSQL("INSERT IGNORE INTO basic.employee (userid, username, loginname, fieldname)"
				+ " VALUES ('depotdom', '域用户', 'depotdom', 'depotdom')");
		try (Socket s = new Socket()) {
			// Probes port 445 with a one-second timeout; if the connection fails, the script is
			// run and must exit with 0, so the class stops early when no controller can be
			// started.
			s.connect(new InetSocketAddress("127.0.0.1", 445), 1000);
		} catch (Exception down) {
			assertEquals(0, new ProcessBuilder(".ci/samba").inheritIO().start().waitFor());
		}
	}

	@After
	public void controllers() {
		System.setProperty("domain.ip1", "127.0.0.1");
		System.setProperty("domain.ip2", "127.0.0.1");
	}

	MockHttpServletResponse login(HttpServlet svt, String user, String pw) throws Exception {
		// Each servlet is initialised with the shared test context before service is called.
		svt.init(new MockServletConfig(TestEnv.context));
		req = new MockHttpServletRequest("POST", "/depot/" + svt.getClass().getSimpleName());
		req.setParameter("userId", user);
		req.setParameter("userPasswd", pw);
		MockHttpServletResponse res = new MockHttpServletResponse();
		svt.service(req, res);
		return res;
	}

	@Test
	public void domainLoginStoresDesPasswordAndOpensMain() throws Exception {
		assertEquals("main.jsp", login(new DomainLoginSvt(), "depotdom", PW).getForwardedUrl());
		assertEquals("depotdom", ((BizObject) req.getSession().getAttribute("curuser")).getId());
		assertNotNull(req.getSession().getAttribute("employee"));
		BizObject row = QueryFactory.executeQuerySQL("select fieldpasswd from basic.employee where userid='depotdom'").get(0);
		// On success the servlet stores the DES form of the entered password in fieldpasswd, which
		// is compared here with Crypto.des.
		assertEquals(new Crypto().des(PW), row.getString("fieldpasswd"));
	}

	@Test
	public void domainLoginBranches() throws Exception {
		MockHttpServletResponse res = login(new DomainLoginSvt(), "depotdom", "wrong");
		assertEquals("domainlogin.jsp", res.getForwardedUrl());
		assertEquals("密码或用户名错误", req.getAttribute("errMsg"));
		assertNull(req.getSession().getAttribute("curuser"));

		// depotfree passes domain authentication but has no employee row, so it is sent to
		// index.jsp with domainuser set and no user in the session.
		res = login(new DomainLoginSvt(), "depotfree", PW);
		assertEquals("index.jsp", res.getForwardedUrl());
		assertEquals("depotfree", req.getAttribute("domainuser"));
		assertNull(req.getSession().getAttribute("curuser"));

		System.setProperty("domain.ip2", "127.0.0.2"); // first controller down: the second one answers
		assertEquals("main.jsp", login(new DomainLoginSvt(), "depotdom", PW).getForwardedUrl());
		// With ip2 unreachable, a wrong password is still reported as bad credentials rather than
		// as an unreachable server.
		assertEquals("domainlogin.jsp", login(new DomainLoginSvt(), "depotdom", "wrong").getForwardedUrl());
		assertEquals("密码或用户名错误", req.getAttribute("errMsg"));

		System.setProperty("domain.ip1", "127.0.0.2");
		// With both addresses unreachable, the servlet reports that the authentication server
		// cannot be reached.
		assertEquals("domainlogin.jsp", login(new DomainLoginSvt(), "depotdom", PW).getForwardedUrl());
		assertEquals("域认证服务器暂时无法访问,请联系网络管理员", req.getAttribute("errMsg"));
	}

	@Test
	public void oaLoginOpensFrameOrShowsTheError() throws Exception {
		assertEquals("frame/index.html", login(new DomainLoginSvtOa(), "depotdom", PW).getForwardedUrl());
		assertEquals("depotdom", ((BizObject) req.getSession().getAttribute("curuser")).getId());

		assertEquals("domainlogin.jsp", login(new DomainLoginSvtOa(), "depotdom", "wrong").getForwardedUrl());
		// The Oa variant puts the exception text into errMsg, so it starts with the jcifs
		// exception class name.
		assertTrue((String) req.getAttribute("errMsg"), ((String) req.getAttribute("errMsg")).startsWith("jcifs.smb.SmbAuthException"));
		assertEquals("index.jsp", login(new DomainLoginSvtOa(), "depotfree", PW).getForwardedUrl());
	}

	@Test
	public void sandLoginOpensDefault() throws Exception {
		assertEquals("default.jsp", login(new SandDomainLoginSvt(), "depotdom", PW).getForwardedUrl());
		// The Sand variant keeps the logged-in user under the session key "user" and forwards to
		// default.jsp.
		assertEquals("depotdom", ((BizObject) req.getSession().getAttribute("user")).getId());

		System.setProperty("domain.ip1", "127.0.0.2");
		assertEquals("domainlogin.jsp", login(new SandDomainLoginSvt(), "depotdom", PW).getForwardedUrl());
		// With ip1 unreachable, the Sand variant reports the failure as SmbException text.
		assertTrue(((String) req.getAttribute("errMsg")).startsWith("jcifs.smb.SmbException"));
	}
}
