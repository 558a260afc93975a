/*
 * A lighter startup listener. It sets ActionHandler's server name and OS type, starts a daemon
 * Timer on start, and on stop stops FrontGlobal, cancels the timer and shuts down log4j.
 */
package sand.depot.servlet.system;

import java.util.Date;
import java.util.Timer;

import javax.naming.InitialContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

import sand.actionhandler.system.ActionHandler;
import sand.front.socket.FrontGlobal;

public class FrontContextListener implements ServletContextListener {

	/**
	 * Static, so contextDestroyed can cancel the timer created in contextInitialized.
	 */
	private static java.util.Timer timer = null;
	static Logger logger = Logger.getLogger(FrontContextListener.class);

	DataSource ds = null;

	public void init(ServletContextEvent event) {
		try {
			new InitialContext();

			// The server name is not read from JNDI here; it is always this literal.
			String servername = "dog";
			System.out.println("server " + servername);
			logger.info("server name is " + servername);
			if (servername != null)
				ActionHandler.SERVERNAME = servername;
			else
				ActionHandler.SERVERNAME = "default";

			System.out.println("os name is " + System.getProperty("os.name"));
			if (System.getProperty("os.name").toLowerCase().indexOf("windows") == 0)
				ActionHandler.OS_TYPE = "windows";
			else
				ActionHandler.OS_TYPE = "linux";

		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Initialization finished " + new Date());
		logger.info("Initialization finished " + new Date());
	}

	public void contextInitialized(ServletContextEvent event) {
		System.currentTimeMillis();
		init(event);

		// A daemon timer does not keep the JVM alive, and no task is scheduled on it in this
		// class.
		FrontContextListener.timer = new java.util.Timer(true);
		event.getServletContext().log("定时器已启动");
		System.out.println("定时器已启动");

		event.getServletContext().log("已经添加任务调度表");

		if (ActionHandler.SERVERNAME.equals("erp")){
		}

	}

	public void contextDestroyed(ServletContextEvent event) {
		// FrontGlobal is stopped before the timer is cancelled and purged.
		FrontGlobal.stop();
		System.out.println("begin destroy...");
		FrontContextListener.timer.cancel();
		FrontContextListener.timer.purge();

		event.getServletContext().log("定时器销毁");
		System.out.println("定时器销毁");

		Logger.shutdown();
		Logger.getRoot();
		Category.shutdown();
		System.out.println("Logger 销毁");

	}
}
