/*
 * Boots the web program in the test JVM. A pooled MariaDB data source and configuration values go
 * into a mock JNDI context, ContextListener runs on a mock servlet context over src/main/webapp,
 * and then GeneralHandleSvt is initialised on that context. start must run before call and login,
 * because both use servlet. The started flag makes any later start return at once. call keeps each
 * request in lastRequest so tests can check it.
 */
package sand;

import javax.servlet.ServletContextEvent;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import sand.depot.business.system.Employee;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

import sand.depot.servlet.system.ContextListener;
import sand.depot.servlet.system.GeneralHandleSvt;

/** Starts the program once per test run as Tomcat does: JNDI names bound, then ContextListener. */
public class TestEnv {
	/**
	 * Set only at the end of start, so a start that throws leaves it false and the next start runs
	 * everything again.
	 */
	static boolean started;
	public static MockServletContext context = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
	public static GeneralHandleSvt servlet;

	public static synchronized void start() throws Exception {
		if (started)
			return;
		DataSource ds = new DataSource();
		ds.setDriverClassName("org.mariadb.jdbc.Driver");
		ds.setUrl("jdbc:mariadb://127.0.0.1:" + System.getProperty("db.port", "3306")
				+ "/basic?useMysqlMetadata=true&tinyInt1isBit=false");
		ds.setUsername("depot");
		ds.setPassword("depot");
		SimpleNamingContextBuilder b = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		b.bind("java:comp/env/jdbc/depot", ds);
		b.bind("java:comp/env/servername", System.getProperty("servername", "dog"));
		b.bind("java:comp/env/cachemode", System.getProperty("cachemode", "MEM"));
		b.bind("java:comp/env/memip", "127.0.0.1:11211");
		// The MongoDB stub starts only when servername is 1card250. The raw property is read here,
		// so the default dog never starts it.
		if ("1card250".equals(System.getProperty("servername")))
			b.bind("java:comp/env/mongoip", "127.0.0.1:" + stubs.MongoStub.start().getPort());
		b.bind("java:comp/env/schema", "soft,business,workflow,project,task,test,basic");
		new ContextListener().contextInitialized(new ServletContextEvent(context));
		servlet = new GeneralHandleSvt();
		servlet.init(new MockServletConfig(context));
		started = true;
	}

	/** A GET or POST through GeneralHandleSvt, as the given user (null: anonymous). */
	public static MockHttpServletResponse call(String user, String reqType, String... params) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest(context, "POST", "/GeneralHandleSvt");
		req.addParameter("reqType", reqType);
		// Params are read as name, value pairs, and an odd trailing name is dropped: for example
		// (a, 1, b) adds only a=1.
		for (int i = 0; i + 1 < params.length; i += 2)
			req.addParameter(params[i], params[i + 1]);
		if (user != null)
			req.setSession(login(user));
		MockHttpServletResponse res = new MockHttpServletResponse();
		servlet.service(req, res);
		// Static and overwritten by every call, so read it before making the next call.
		lastRequest = req;
		return res;
	}

	public static MockHttpServletRequest lastRequest;

	/** A session holding the employee, as the login servlets leave it. */
	public static MockHttpSession login(String userid) throws Exception {
		Employee e = new Employee(null, null);
		e.refreshById(userid);
		MockHttpSession s = new MockHttpSession(context);
		s.setAttribute("employee", e);
		s.setAttribute("user", e.getEmployee());
		return s;
	}
}
