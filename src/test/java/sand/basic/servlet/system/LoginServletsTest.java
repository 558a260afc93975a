/*
 * Logs in through three database-backed login servlets with good and bad credentials, then checks
 * where each one forwards or redirects, the error it reports and what it leaves in the session.
 * post initialises the servlet, posts userId and userPasswd, and returns the request so the test
 * can look at its session. The TMS case then reuses that session for a dispatch call, showing that
 * the handlers see the employee who logged in.
 */
package sand.basic.servlet.system;

import static org.junit.Assert.*;

import javax.servlet.http.HttpServlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import sand.TestEnv;
import sand.depot.business.system.Employee;

/** J3: the database logins, and the handlers seeing the user they log in. */
public class LoginServletsTest {

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
	}

	/**
	 * The caller passes in the response so it can read the forward or redirect afterwards.
	 */
	static MockHttpServletRequest post(HttpServlet svt, String user, String pw, MockHttpServletResponse res) throws Exception {
		svt.init(new MockServletConfig(TestEnv.context));
		MockHttpServletRequest req = new MockHttpServletRequest(TestEnv.context, "POST", "/x");
		req.addParameter("userId", user);
		req.addParameter("userPasswd", pw);
		svt.service(req, res);
		return req;
	}

	@Test
	public void tmsChecksTheDesPassword() throws Exception {
		MockHttpServletResponse bad = new MockHttpServletResponse();
		MockHttpServletRequest req = post(new TmsLoginSvt(), "admin", "wrong", bad);
		assertEquals("index.jsp", bad.getForwardedUrl());
		// A wrong password goes back to index.jsp with errMsg set as a request attribute.
		assertEquals("wrong user", req.getAttribute("errMsg"));

		MockHttpServletResponse good = new MockHttpServletResponse();
		req = post(new TmsLoginSvt(), "admin", "admin", good);
		assertEquals("menu.jsp", good.getForwardedUrl());
		Employee e = (Employee) req.getSession().getAttribute("employee");
		// The session employee has the erplog function, which the dispatch call below needs.
		assertTrue(e.canDo("erplog"));

		MockHttpServletRequest next = new MockHttpServletRequest(TestEnv.context, "GET", "/GeneralHandleSvt");
		// The new request shares the login session, so ErpLogAH.list runs without logging in
		// again.
		next.setSession(req.getSession());
		next.addParameter("reqType", "basic.ErpLogAH.list");
		MockHttpServletResponse res = new MockHttpServletResponse();
		TestEnv.servlet.service(next, res);
		assertEquals("/template/basic/erplog/erpLogList.jsp", res.getForwardedUrl());
	}

	@Test
	public void waterChecksThePlainPassword() throws Exception {
		MockHttpServletResponse bad = new MockHttpServletResponse();
		post(new WaterLoginSvt(), "duty", "nope", bad);
		// WaterLoginSvt puts the error into the query string of the forward instead of into an
		// attribute.
		assertTrue(bad.getForwardedUrl().startsWith("index.jsp?errMsg="));

		MockHttpServletResponse good = new MockHttpServletResponse();
		MockHttpServletRequest req = post(new WaterLoginSvt(), "duty", "duty", good);
		assertEquals("menu.htm", good.getForwardedUrl());
		// A successful login leaves a list of exactly one employee in the session.
		assertEquals(1, ((java.util.List) req.getSession().getAttribute("employees")).size());
	}

	@Test
	public void xdRedirects() throws Exception {
		MockHttpServletResponse bad = new MockHttpServletResponse();
		post(new XDLoginSvt(), "duty", "duty", bad);
		// XDLoginSvt turns duty away with a redirect that carries errMsg in the query string.
		assertTrue(bad.getRedirectedUrl().startsWith("index.jsp?errMsg="));

		MockHttpServletResponse good = new MockHttpServletResponse();
		// sampleuser is accepted with an empty password and redirected to the consume page with an
		// employee in the session.
		MockHttpServletRequest req = post(new XDLoginSvt(), "sampleuser", "", good);
		assertEquals("xiduo/consume4.jsp", good.getRedirectedUrl());
		assertNotNull(req.getSession().getAttribute("employee"));
	}
}
