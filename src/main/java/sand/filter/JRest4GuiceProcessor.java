/*
 * Routes each HTTP request to an ActionHandler by reflection. process sets a default request
 * encoding, strips the context path and the configured prefix from the URI, and passes the rest to
 * processNormalCall. That method parses a multipart body when there is one, turns the path into a
 * class name under sand.actionhandler plus a method name, builds the handler from the request and
 * response, and calls run. An Exception raised while locating or running the target is logged and
 * forwarded to the message page.
 */
package sand.filter;

import com.oreilly.servlet.MultipartRequest;
import com.oreilly.servlet.multipart.DefaultFileRenamePolicy;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Calendar;
import java.util.Enumeration;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import sand.actionhandler.system.ActionHandler;

public class JRest4GuiceProcessor {
	/**
	 * Overwritten on every call to process, so it holds the encoding of the latest request.
	 */
	private String charset;
	private String urlPrefix;

	static Logger logger=Logger.getLogger(JRest4GuiceProcessor.class);

	public JRest4GuiceProcessor setUrlPrefix(String urlPrefix) {
		this.urlPrefix = urlPrefix;
		return this;
	}

	public void process(ServletRequest servletReqest,
			ServletResponse servletResponse) throws Throwable {

		HttpServletRequest request=(HttpServletRequest)servletReqest;
		HttpServletResponse response=(HttpServletResponse)servletResponse;

		//动作目标信息不可既不是对象名也不是方法名；应该指的是具体的逻辑单元，即对象名+方法名组合.

		charset = request.getCharacterEncoding();
		// The default is set before any parameter is read, so form fields decode as UTF-8; a
		// failure to set it is ignored.
		if (charset == null || charset.trim().equals("")) {
			charset = "UTF-8";
			try {
				request.setCharacterEncoding(charset);
			} catch (Exception ex) {
			}
		}

		String uri = request.getRequestURI();

		String original_url=uri;

		// make logical uri without context root
		String contextPath = request.getContextPath();
		// With the root context the path is empty, startsWith is true and substring(0) leaves the
		// URI unchanged.
		if (!contextPath.trim().equals("/") && uri.startsWith(contextPath)) {
			uri = uri.substring(contextPath.length());
		}

		// replace drops every occurrence of the prefix, not only a leading one: with prefix /api,
		// /api/a/b/c becomes /a/b/c.
		if (urlPrefix != null) {
			// logical uri without context root and prefix
			uri = uri.replace(urlPrefix, "");
		}

		String method = request.getMethod();

		try {

			processNormalCall(request,servletResponse,uri);

		} catch (Exception e) {
			e.printStackTrace();
			if(ActionHandler.currentUser()!=null)
			logger.error(ActionHandler.currentUser().getEmployee());
			logger.error("error", e);
			logger.error("$ERROR$: when locating target object and method: " + e);
			System.out.println("$ERROR$: when locating target object and method: " + e);

			// A forward path with a leading slash resolves under the context root, so the message
			// page is found inside the web application.
			String nextUrl = "/template/basic/msg.jsp?tipInfo=" + e.getMessage();
			
			request.getRequestDispatcher(nextUrl).forward(request, response);

			return;
		}

	}

	@SuppressWarnings("unchecked")
	private void processNormalCall(HttpServletRequest request,
			ServletResponse response, String uri) throws Throwable {

		// Taken before the body is parsed, so the handler's timestamp marks the start of
		// processing.
		long millinow = Calendar.getInstance().getTimeInMillis();

		MultipartRequest multiReq = null;
		if (request.getContentType() != null && request.getContentType().indexOf("multipart") >= 0) {
			logger.info("is multipart");
			// 20971520 is 20 × 1024 × 1024 bytes, and files land in the working directory, renamed
			// on a name clash. If parsing fails, the error is logged and the request continues as
			// an ordinary one with multiReq still null.
			try {
				// 20 MB upload limit
				multiReq = new MultipartRequest(request, ".",
						20971520, "UTF-8",
						new DefaultFileRenamePolicy());
			} catch (Exception e) {
				if (multiReq != null) {
					Enumeration files = multiReq.getFileNames();
					while (files.hasMoreElements()) {
						String name = (String) files.nextElement();
						File f = multiReq.getFile(name);
						f.delete();
					}
				}
				e.printStackTrace();
				logger.error("",e);
			}
		}

		// Assumes the URI still begins with a slash after the stripping in process.
		uri = uri.substring(1); // remove the first "/"

		// get following parts under uri, like [0]-employee, [1]-login, [2]-goLogin
		String[] routePath = uri.split("/");

		// a single segment is split by "." instead
		int len = routePath.length;
		// A path such as /employee.login.goLogin arrives as one segment and is split on dots,
		// giving the same three parts as /employee/login/goLogin.
		if (len == 1)
			routePath = uri.split("\\.");

		String className = "";
		String methodName = "";
		
			// Three parts give class employee.login and method goLogin, and four give a three-part
			// class. Any other count leaves className empty, so Class.forName fails and process
			// shows the error page.
			if (routePath.length == 3) {//省略种类后的action
				className = routePath[0] + "." + routePath[1];
				methodName = routePath[2];
			}
			// service.會計科目修改.gosubj5
			if (routePath.length == 4) {//业务类的action
				className = routePath[0] + "." + routePath[1] + "." + routePath[2];
				methodName = routePath[3];
			}

		// Cuts a trailing path parameter, so goLogin;x=1 becomes goLogin.
		int index2 = methodName.lastIndexOf(";");
		if (index2 != -1) {
			methodName = methodName.substring(0, index2);
			logger.info("methodName "+methodName);
		}

		Class[] reqClass = { HttpServletRequest.class,
				HttpServletResponse.class };
		Class targetClass = Class.forName("sand.actionhandler." + className);

		// getConstructor finds only a public (HttpServletRequest, HttpServletResponse)
		// constructor, and the new instance must be an ActionHandler or the cast fails.
		Constructor cst = targetClass.getConstructor(reqClass);
		cst.setAccessible(true);

		Object[] initials = { request, response };
		ActionHandler targetObj = (ActionHandler) cst.newInstance(initials);

		// State is set before run so the handler sees the timestamp and, for uploads, the parsed
		// body.
		targetObj.setMillinow(millinow);
		if (multiReq != null) {
			targetObj.setPostType("BINARY");
			targetObj.setMultipartRequest(multiReq);
		}
		targetObj.run(methodName);
	}

}
