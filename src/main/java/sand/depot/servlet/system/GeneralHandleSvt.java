/*
 * Acts as a front controller. Both GET and POST go to one method, which reads reqType of the form
 * Class.method, builds sand.actionhandler.<Class> by reflection with its (request, response)
 * constructor, and calls run(methodName). Multipart bodies are parsed first so that reqType can
 * come from form fields. Failures are logged and, once a handler exists, dispatched to the message
 * page.
 */
package sand.depot.servlet.system;

import com.oreilly.servlet.MultipartRequest;
import com.oreilly.servlet.multipart.DefaultFileRenamePolicy;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.WebApplicationContext;

import sand.actionhandler.system.ActionHandler;

import tool.dao.JDO;

public class GeneralHandleSvt extends HttpServlet {
	static Logger logger = Logger.getLogger(GeneralHandleSvt.class);

	public void destroy() {
		
	}

	/**
	 * Stores the servlet context and config in static ActionHandler fields for handlers to use.
	 */
	public final void init(ServletConfig config) throws ServletException {
		super.init(config);
		logger.info("initial GeneralHandleSvt .....");
		ActionHandler._context = config.getServletContext();
		ActionHandler._config = config;
	}

	private ApplicationContext getApplicationContext(ServletContext servletContext) {
		return (ApplicationContext) servletContext
				.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
	}


	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		String submittype = "get";

		doPost(req, res, submittype);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		String submittype = "post";

		doPost(req, res, submittype);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res, String submitType) throws ServletException,
			IOException {
		ActionHandler targetObj = null;
		try {
			req.setCharacterEncoding("UTF-8");
			long millinow = Calendar.getInstance().getTimeInMillis();
		
			
			String reqType = req.getParameter("reqType");
			String postType = "STRING";
			MultipartRequest multiReq = null;
			// The body is parsed only when reqType is missing from the query and the content type
			// is multipart.
			if (reqType == null&&req.getContentType()!=null&&req.getContentType().indexOf("multipart")>=0) {
				try{
				// Uploaded files are written to the working directory "." up to 20 MB, and
				// clashing names are renamed.
				multiReq = new MultipartRequest(req, ".", 20 * 1024 * 1024,
						"UTF-8", new DefaultFileRenamePolicy());
				}catch(Exception e){
					if(multiReq != null){
						for(Enumeration files = multiReq.getFileNames(); files.hasMoreElements();){ 
							String name = (String)files.nextElement();
							File f = multiReq.getFile(name);
							f.delete();
						}
					}
					e.printStackTrace();
					logger.error("",e);
				}
				reqType = multiReq.getParameter("reqType");

				// BINARY tells the handler that parameters come from the multipart request. If the
				// body has no reqType either, the parsed request is dropped.
				if (reqType != null){
					postType = "BINARY";
				}else{
					multiReq = null;
				}
			}

			String className = "", methodName = "";

			// "Foo.bar" loads sand.actionhandler.Foo and calls bar; "pkg.Foo.bar" loads
			// sand.actionhandler.pkg.Foo. With more than four parts className stays empty, so the
			// class lookup throws into the catch below.
			if (reqType != null && reqType.indexOf(".") >= 0) {
				StringTokenizer token = new StringTokenizer(reqType, ".");

				if (token.countTokens() == 2) {
					className = token.nextToken();
					methodName = token.nextToken();
				} else if (token.countTokens() == 3) {
					className = token.nextToken() + "." + token.nextToken();
					methodName = token.nextToken();
				} 
				else if (token.countTokens() == 4) {
					className = token.nextToken() + "." + token.nextToken()+"."+token.nextToken();
					methodName = token.nextToken();
				}
							
				Class[] reqClass = { HttpServletRequest.class,
						HttpServletResponse.class };

				Class targetClass = Class.forName("sand.actionhandler.".concat(className));

				Constructor cst = targetClass.getConstructor(reqClass);

				cst.setAccessible(true);
				Object[] initials = { req, res };
				targetObj = (ActionHandler) cst.newInstance(initials);
				// The post type, start time and submit type are set before run so that the handler
				// method can read them.
				targetObj.setPostType(postType);
				targetObj.setMillinow(millinow);
				targetObj.setSubmitType(submitType);
				if (multiReq != null){
					targetObj.setMultipartRequest(multiReq);
				}
				targetObj.run(methodName);
			} else {
				// An absent or dot-less reqType is only logged, and no response body is written.
				System.out.println("error uri is " + req.getRequestURI());
				System.out.println("parameter map is "+req.getParameterMap());
				logger.error("parameter map is "+req.getParameterMap());
				logger.error("error uri " + req.getRequestURI());
			}
			Calendar.getInstance().getTimeInMillis();
		} catch (Exception e) {
			e.printStackTrace();
			if(ActionHandler.currentUser()!=null){
				logger.error(ActionHandler.currentUser().getEmployee());
			}
			
			logger.error("error",e);
			logger.error("$ERROR$: when locating target object and method: "
					+ e);
			System.out.println("$ERROR$: when locating target object and method: "
                    + e );

			String stacktrace = JDO.getStackTrace(e);
			logger.error(stacktrace);
			
			String nextUrl = "/template/basic/msg.jsp?tipInfo=" + e.getMessage();
			// targetObj is still null if the failure happened before construction, and then
			// nothing is dispatched.
			if (targetObj != null) {
				targetObj.dispatch(nextUrl);
			}
		}
	}

}
