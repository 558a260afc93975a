package sand;

import javax.servlet.ServletContextEvent;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.springframework.mock.web.MockServletContext;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

import sand.depot.servlet.system.ContextListener;
import sand.depot.servlet.system.GeneralHandleSvt;

/** Starts the program once per test run as Tomcat does: JNDI names bound, then ContextListener. */
public class TestEnv {
	static boolean started;
	public static MockServletContext context = new MockServletContext();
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
		b.bind("java:comp/env/schema", "soft,business,workflow,project,task,test,basic");
		new ContextListener().contextInitialized(new ServletContextEvent(context));
		servlet = new GeneralHandleSvt();
		servlet.init(new MockServletConfig(context));
		started = true;
	}
}
