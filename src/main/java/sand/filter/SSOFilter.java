/*
 * Servlet filter that lets a request through only when the session already holds curuser, or when
 * a cookieid parameter is accepted by the SSO service. A valid cookie becomes a session login
 * through writeSession, which loads or builds the employee record. The user's id is then mapped to
 * the cookie in Global.SSoCenter before the chain runs. The login page itself always passes
 * through, and any other request is redirected to the SSO login page with the requested URL as
 * gotoUrl.
 */
package sand.filter;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sand.actionhandler.basic.LoginAH;
import sand.basic.Global;
import sand.rop.client.SSOServiceClient;
import sand.rop.response.SSOResponse;

import tool.dao.BizObject;
import tool.dao.JDO;

public class SSOFilter implements Filter {

	private FilterConfig filterConfig = null;
	/**
	 * These defaults survive only when init gets a null FilterConfig; with a config, an absent
	 * init parameter makes the field null.
	 */
	private String SSOServiceURL = "http://203.0.113.10:9876/router";
	private String SSOLoginPage = "http://203.0.113.10:9876/ssologin.jsp";

	public void init(FilterConfig filterConfig) {

		this.filterConfig = filterConfig;
		if (filterConfig != null) {
			SSOServiceURL = filterConfig.getInitParameter("SSOServiceURL");
			SSOLoginPage = filterConfig.getInitParameter("SSOLoginPage");
		}

	}

	public void destroy() {

	}

	private void writeSession(HttpServletRequest request,
			SSOResponse  loginuser) {
		// Looks up the employee by loginname. If the query throws, user keeps this probe object
		// holding only loginname. If it finds no row, the fallback below builds a new one that
		// also carries the SSO name as username.
		BizObject user = new BizObject("employee");
		user.set("loginname", loginuser.getLoginname());

		try {
			user = user.getQF().getOne(user);
		} catch (SQLException e1) {
			e1.printStackTrace();
		} 
		
		if(user == null){
			user = new BizObject("employee");
			user.set("loginname", loginuser.getLoginname());
			user.set("username", loginuser.getName());
		}

        System.out.println("sso user is "+user);
		
		// The JDO is closed in finally, whether or not the session write fails.
		JDO jdo = new JDO(user);
		try {
			LoginAH.writeSession(request, user, jdo);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			jdo.close();
		}
	}

	/**
	 * Redirects to the message page showing the error.
	 * 
	 * @param t
	 *            Throwable of the error
	 * @param res
	 *            Current response
	 * @throws java.io.IOException
	 */
	private void sendProcessingError(Throwable t, HttpServletResponse res)
			throws IOException {
		// sendRedirect resolves a leading slash against the server root, not the context path.
		String nextUrl = "/template/basic/msg.jsp?tipInfo=" + t.getMessage();
		res.sendRedirect(nextUrl);
	}

	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {

		System.out.println("SSOFilter:doFilter()");
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		
		String result = "nobody";
		String url = request.getRequestURL().toString();
		
		// Matches anywhere in the full URL, so the login page is never redirected to itself.
		if (url.indexOf("ssologin.jsp") >= 0) {
			chain.doFilter(req, res);
			return;
		}

		
		Object userObj = null;
		// getSession(false) avoids creating a session for a visitor who is not yet logged in.
		if (request.getSession(false) != null) {
			userObj = request.getSession(false).getAttribute("curuser");
		}

		if (userObj != null) {
			chain.doFilter(req, res);
			return;
		}
		

		String qstring = request.getQueryString();
		if (qstring == null)
			qstring = "";

		String cookieid = request.getParameter("cookieid");
		System.out.println("cookieid is ------------------------"+(cookieid == null ? null : "[present]"));
		if (cookieid != null && !cookieid.equals("")) {
			SSOResponse ssoresponse = SSOService(cookieid);
			result = ssoresponse.getLoginname();
			System.out.println("result is "+result);
			// The service signals a failed check with loginname nobody. getRequestURL omits the
			// query string, so gotoUrl carries only the path.
			if (result.equals("nobody")) {
				response.sendRedirect(SSOLoginPage + "?gotoUrl=" + url);
			} else {
				writeSession(request, ssoresponse);
				// Reads back the curuser attribute that LoginAH.writeSession is expected to have
				// stored; the cast and getId need it to be present.
				Global.SSoCenter.put(((BizObject) request.getSession().getAttribute("curuser")).getId(), cookieid);
				 // Unlike the earlier pass-through calls, failures from the chain are caught and
				 // printed here, then sorted by type.
				 Throwable problem = null;
				 try {
				 chain.doFilter(req, res);
				 } catch (Throwable t) {
				 problem = t;
				 t.printStackTrace();
				 }
				 // rethrow servlet and IO problems, report any other
				 if (problem != null) {
				 if (problem instanceof ServletException) {
				 throw (ServletException) problem;
				 }
				 if (problem instanceof IOException) {
				 throw (IOException) problem;
				 }
				 sendProcessingError(problem, response);
				 }
			}
			return;
		} else {
			response.sendRedirect(SSOLoginPage + "?gotoUrl=" + url);
			return;
		}

	}

	/**
	 * Builds a new client per call against SSOServiceURL and returns its auth result unchanged.
	 */
	private SSOResponse  SSOService(String cookievalue) throws IOException {

		SSOServiceClient ssoc = new SSOServiceClient(SSOServiceURL);
		SSOResponse   result = ssoc.auth(cookievalue);

		return result;

	}

	/**
	 * Sends a logout for the given cookie value to the same service URL.
	 */
	private void logoutService(String cookievalue) throws IOException {

		SSOServiceClient ssoc = new SSOServiceClient(SSOServiceURL);
		ssoc.logout(cookievalue);

	}
}
