/*
 * Drives SSOFilter with mock requests. The filter is initialised once with a service URL and a
 * login page. Each get call builds a fresh request, with an optional cookieid parameter, and a
 * fresh chain. A non-null chain.getRequest() therefore means the filter let that request through.
 * A known cookie yields a session user, online and SSO entries and a login-log row. An unknown or
 * missing cookie redirects to the login page with the original URL, except for the login page
 * itself, and a session already holding a user passes.
 */
package sand.filter;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import sand.TestEnv;
import sand.basic.Global;
import tool.dao.BizObject;
import tool.dao.QueryFactory;

/** SSOFilter with the sign-in stand-in reading stubs/sso-users.properties (system property sso.users). */
public class SSOFilterTest {
	/**
	 * Shared by all tests; init runs once in start.
	 */
	static SSOFilter filter = new SSOFilter();
	/**
	 * Replaced on every get call and kept so tests can inspect the session the filter created.
	 */
	MockHttpServletRequest req;
	MockFilterChain chain;

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
		MockFilterConfig conf = new MockFilterConfig(TestEnv.context);
		conf.addInitParameter("SSOServiceURL", "http://127.0.0.1/depot/router");
		conf.addInitParameter("SSOLoginPage", "/depot/ssologin.jsp");
		filter.init(conf);
	}

	MockHttpServletResponse get(String uri, String cookieid) throws Exception {
		req = new MockHttpServletRequest("GET", uri);
		if (cookieid != null)
			req.setParameter("cookieid", cookieid);
		chain = new MockFilterChain();
		MockHttpServletResponse res = new MockHttpServletResponse();
		filter.doFilter(req, res, chain);
		return res;
	}

	@Test
	public void knownCookieSignsInAndGoesOn() throws Exception {
		get("/depot/menu.jsp", "admin-sso");
		assertNotNull(chain.getRequest());
		BizObject cur = (BizObject) req.getSession().getAttribute("curuser");
		assertEquals("admin", cur.getId());
		assertNotNull(req.getSession().getAttribute("employee"));
		assertTrue(Global.onlineMap.containsKey("admin"));
		assertEquals("admin-sso", Global.SSoCenter.get("admin"));
		String sid = req.getSession().getId();
		// Exactly one login-log row per sign-in, keyed by the session id; it is deleted at once so
		// reruns start clean.
		assertEquals(1, QueryFactory.executeQuerySQL("select * from basic.loginlog where clientid='" + sid + "'").size());
		QueryFactory.executeUpdateSQL("delete from basic.loginlog where clientid='" + sid + "'");

		// a user the SSO service knows but the employee table does not: signed in by name only
		get("/depot/menu.jsp", "ssoguest-sso");
		assertNotNull(chain.getRequest());
		assertEquals("访客", ((BizObject) req.getSession().getAttribute("curuser")).getString("username"));
	}

	@Test
	public void withoutSignInGoesToTheLoginPage() throws Exception {
		MockHttpServletResponse res = get("/depot/menu.jsp", "no-such-cookie");
		// gotoUrl is the full request URL as the mock builds it, with host localhost.
		assertEquals("/depot/ssologin.jsp?gotoUrl=http://localhost/depot/menu.jsp", res.getRedirectedUrl());
		assertNull(chain.getRequest());
		// A refused request leaves no session behind.
		assertNull(req.getSession(false));

		res = get("/depot/GeneralHandleSvt", null);
		assertEquals("/depot/ssologin.jsp?gotoUrl=http://localhost/depot/GeneralHandleSvt", res.getRedirectedUrl());
		assertNull(chain.getRequest());

		get("/depot/ssologin.jsp", null);
		// The login page itself passes without a cookie; otherwise the redirect would point back
		// at itself.
		assertNotNull(chain.getRequest());
	}

	@Test
	public void sessionUserPassesWithoutCookie() throws Exception {
		MockHttpServletRequest first = new MockHttpServletRequest("GET", "/depot/menu.jsp");
		// A curuser already in the session is enough; no cookieid parameter is set.
		first.getSession().setAttribute("curuser", new QueryFactory("employee").getByID("duty"));
		chain = new MockFilterChain();
		MockHttpServletResponse res = new MockHttpServletResponse();
		filter.doFilter(first, res, chain);
		assertNotNull(chain.getRequest());
		assertNull(res.getRedirectedUrl());
	}
}
