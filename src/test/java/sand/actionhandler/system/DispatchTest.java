/*
 * Checks request dispatch from end to end: reqType names a handler class and method, sent either
 * through GeneralHandleSvt via TestEnv or through the path-style filter. The tests cover the login
 * and function checks, ajax answers written straight to the body, parameters sent as multipart
 * bodies, unknown methods, and the erplog row written for each call. logs counts erplog rows for
 * one method name, so tests compare the count before and after a call instead of expecting
 * absolute numbers.
 */
package sand.actionhandler.system;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import sand.TestEnv;
import sand.filter.JRest4GuiceFilter;
import tool.dao.QueryFactory;

/** J2: GeneralHandleSvt and the path-style filter, access rules, @Ajax, errors, erplog rows. */
public class DispatchTest {

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
	}

	static int logs(String method) throws Exception {
		// Filters erplog on its usemethod column and returns only the number of rows found.
		return new QueryFactory("erplog").query("usemethod", method).size();
	}

	@Test
	public void servletRunsTheMethodAndLogsIt() throws Exception {
		int before = logs("list");
		// erplog$usemethod is passed to list as a filter, and pagesize 5 keeps the page small;
		// because the method called is itself list, the call adds one log row under "list".
		MockHttpServletResponse res = TestEnv.call("admin", "basic.ErpLogAH.list", "erplog$usemethod", "list", "pagesize", "5");
		assertEquals("/template/basic/erplog/erpLogList.jsp", res.getForwardedUrl());
		assertNotNull(TestEnv.lastRequest.getAttribute("objList"));
		assertEquals(before + 1, logs("list"));
	}

	@Test
	public void pathStyleBothForms() throws Exception {
		// The dot form and the slash form of the same reqType after the context path must both
		// reach ErpLogAH.list.
		for (String uri : new String[] { "/depot/basic.ErpLogAH.list", "/depot/basic/ErpLogAH/list" }) {
			MockHttpServletRequest req = new MockHttpServletRequest(TestEnv.context, "GET", uri);
			req.setContextPath("/depot");
			req.setSession(TestEnv.login("admin"));
			MockHttpServletResponse res = new MockHttpServletResponse();
			MockFilterChain chain = new MockFilterChain();
			new JRest4GuiceFilter().doFilter(req, res, chain);
			// A null chain request means the filter handled the call itself and never passed it
			// on.
			assertNull(chain.getRequest());
			assertEquals("/template/basic/erplog/erpLogList.jsp", res.getForwardedUrl());
		}
		MockHttpServletRequest page = new MockHttpServletRequest(TestEnv.context, "GET", "/depot/template/basic/msg.jsp");
		page.setContextPath("/depot");
		MockFilterChain chain = new MockFilterChain();
		new JRest4GuiceFilter().doFilter(page, new MockHttpServletResponse(), chain);
		// A request for a JSP is not a handler call, so the filter passes that same request object
		// down the chain.
		assertSame(page, chain.getRequest());
	}

	@Test
	public void accessRules() throws Exception {
		MockHttpServletResponse res = TestEnv.call(null, "basic.ErpLogAH.list");
		// Without a session user, dispatch stops at the login prompt on MSG_PAGE.
		assertEquals(ActionHandler.MSG_PAGE, res.getForwardedUrl());
		assertEquals("请先登录！", TestEnv.lastRequest.getAttribute("tipInfo"));
		res = TestEnv.call("duty", "basic.ErpLogAH.list");
		assertEquals(ActionHandler.MSG_PAGE, res.getForwardedUrl());
		// duty is logged in but lacks the erplog function, and the refusal tip names that
		// function.
		assertTrue(TestEnv.lastRequest.getAttribute("tipInfo").toString().contains("erplog"));
	}

	@Test
	public void ajaxAnswerAndNoLogWhenLog2DBFalse() throws Exception {
		MockHttpServletResponse res = TestEnv.call("admin", "basic.ErpLogAH.getLocale");
		// getLocale writes its answer into the response body and does not forward anywhere.
		assertNull(res.getForwardedUrl());
		assertEquals(java.util.Locale.getDefault().toString(), res.getContentAsString());
		int before = logs("statErpLog");
		TestEnv.call("admin", "basic.ErpLogAH.statErpLog");
		// statErpLog leaves the erplog count unchanged, so calls to it are not logged to the
		// database.
		assertEquals(before, logs("statErpLog"));
	}

	@Test
	public void multipartParameters() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest(TestEnv.context, "POST", "/GeneralHandleSvt");
		String b = "XyZb";
		// reqType travels only inside the multipart body, so dispatch can find the handler only if
		// the body is parsed first.
		String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"reqType\"\r\n\r\nbasic.ErpLogAH.list\r\n"
				+ "--" + b + "\r\nContent-Disposition: form-data; name=\"orderBy\"\r\n\r\nusetime\r\n--" + b + "--\r\n";
		req.setContentType("multipart/form-data; charset=UTF-8; boundary=" + b); // the mock appends a charset after the boundary otherwise
		req.setContent(body.getBytes("UTF-8"));
		req.setSession(TestEnv.login("admin"));
		MockHttpServletResponse res = new MockHttpServletResponse();
		TestEnv.servlet.service(req, res);
		assertEquals("/template/basic/erplog/erpLogList.jsp", res.getForwardedUrl());
		// orderBy, read from the body, ends up as a request attribute that the list page can use.
		assertEquals("usetime", req.getAttribute("orderBy"));
	}

	@Test
	public void unknownMethodShowsTheError() throws Exception {
		MockHttpServletResponse res = TestEnv.call("admin", "basic.ErpLogAH.noSuchMethod");
		// An unknown method is reported on the message page with its name in the tipInfo part of
		// the URL, not thrown to the caller.
		assertTrue(res.getForwardedUrl().startsWith("/template/basic/msg.jsp?tipInfo="));
		assertTrue(res.getForwardedUrl().contains("noSuchMethod"));
	}
}
