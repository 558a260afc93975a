/*
 * On web-app start this reads JNDI settings: data sources, server name, cache mode and address,
 * and the schema list. It writes them into static fields of ActionHandler, SandCacheFlue, DBPool
 * and SingletonStructure, then loads scheduled tasks if a "task" table exists. On stop it
 * unschedules every task, then shuts down Quartz, the connection pool, mail, the cache and log4j
 * in turn.
 */
package sand.depot.servlet.system;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.apache.tomcat.jdbc.pool.DataSource;

import sand.actionhandler.system.ActionHandler;
import sand.basic.Global;
import sand.depot.job.QuartzManager;
import sand.mail.MailServer;

import tool.cache.SandCacheFlue;
import tool.dao.DBPool;
import tool.dao.SingletonStructure;

public class ContextListener implements ServletContextListener {

	private java.util.Timer timer = null;

	char[] chars = { (char) 0x0012, (char) 0x22, (char) 0x98 };
	static Logger logger = Logger.getLogger(ContextListener.class);

	DataSource ds = null;
	DataSource ds2 = null;

	/**
	 * Cache settings are assigned before SandCacheFlue.init, and DBPool.init runs before schema
	 * data is loaded.
	 */
	public void init(ServletContextEvent event) {
		try {
			// This changes the default zone for the whole JVM, which is what the Calendar calls in
			// QuartzManager.getInvoketime use.
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
			DocumentBuilderFactory.newInstance();
			String servername = "dog";
			String cachemode = "MEM";
			String memip = "172.16.250.2:11211";
			String schema = "", sschemas[] = null;

			Context initContext = null;
			Context envContext = null;
			try {
				initContext = new InitialContext();
				envContext = (Context) initContext.lookup("java:comp/env");
				this.ds = (DataSource) envContext.lookup("jdbc/depot");
			} catch (NamingException e2) {
				e2.printStackTrace();
			}
			try {
				// The second data source is optional; if the lookup fails, ds2 stays null and no
				// trace is printed.
				this.ds2 = (DataSource) envContext.lookup("jdbc/depot2");
			} catch (NamingException e2) {
			}
			try {
				servername = (String) envContext.lookup("servername");
			} catch (NamingException e1) {
				e1.printStackTrace();
			}
			try {
				cachemode = (String) envContext.lookup("cachemode");
			} catch (NamingException e2) {
				e2.printStackTrace();
			}
			try {
				// memip and mongoip are optional; a failed lookup silently keeps the literal
				// default.
				memip = (String) envContext.lookup("memip");
			} catch (NamingException e2) {
			}
			String mongoip = "192.168.1.250";
			try {
				mongoip = (String) envContext.lookup("mongoip");
			} catch (NamingException e2) {
			}
			try {
				schema = (String) envContext.lookup("schema");
			} catch (NamingException e1) {
				e1.printStackTrace();
			}
			logger.info("schema " + schema);
			// A schema of "a,b" gives ["a","b"] and makes the last one, "b", the main schema. A
			// null or empty schema gives only "basic".
			if (schema == null || schema.equals("")) {
				sschemas = new String[1];
				sschemas[0] = "basic";
			} else {
				sschemas = schema.split(",");
			}
			logger.info("sschema " + sschemas.length);
			if (cachemode != null && !cachemode.equals("")) {
				SandCacheFlue.CACHE_PROVIDER = cachemode;
			}
			if (memip != null && !memip.equals("")) {
				SandCacheFlue.mem_ip = memip;
			}
			System.out.println("server " + servername);
			System.out.println("cachemode " + cachemode);
			logger.info("server name is " + servername);
			if (servername != null)
				ActionHandler.SERVERNAME = servername;
			else
				ActionHandler.SERVERNAME = "default";

			Global.reg();
			SandCacheFlue.init();

			System.out.println("os name is " + System.getProperty("os.name"));

			// The match is case-insensitive and needs os.name to start with "windows"; any other
			// OS counts as linux.
			if (System.getProperty("os.name").toLowerCase().indexOf("windows") == 0)
				ActionHandler.OS_TYPE = "windows";
			else
				ActionHandler.OS_TYPE = "linux";

			DBPool.init(ds, ds2);

			// 初始化 SingleStructure
			
			List schemas = new ArrayList();
			for(String s : sschemas){
				logger.info("load schema:" + s);
				schemas.add(s);
			}
			
			SingletonStructure.initialSchemaData(schemas);
			logger.info("main schema is " + sschemas[sschemas.length - 1]);
			SingletonStructure.setMAIN_SCHEMA(sschemas[sschemas.length - 1]);
			SingletonStructure.getInstance().initialed = true;
			
			// MongoDB is connected only for that one server name.
			if (ActionHandler.SERVERNAME.equals("1card250"))
				DBPool.initMongoDB(mongoip);
			
		} catch (SQLException e) {
			logger.info("", e);
			e.printStackTrace();
		}
		System.out.println("Initialization finished " + new Date());
		logger.info("Initialization finished " + new Date());
	}

	public void contextInitialized(ServletContextEvent event) {
		// The start time is recorded before init runs.
		Global.startmili = System.currentTimeMillis();
		init(event);
		
		// Without a "task" table, no jobs are loaded.
		if(SingletonStructure.getInstance().existTable("task"))
			QuartzManager.addAllLocalsJob();

	}

	public void contextDestroyed(ServletContextEvent event) {
		// 销毁所有调度
		QuartzManager.removeAllJob();

		System.out.println("begin destroy...");
		QuartzManager.shutdown();
		System.out.println("quartz 任务调度定时器销毁");
		DBPool.release();
		System.out.println("连接池 销毁");

		MailServer.shutdown();
		
		System.out.println("邮件发送 server 销毁");
		
		System.out.println("考勤后台 server 销毁");
		
		SandCacheFlue.shutdown();
		
		System.out.println("cache 销毁");

		// Closing log4j comes last, so the earlier steps can still log.
		Logger.shutdown();
		Logger.getRoot();
		Category.shutdown();
		
		System.out.println("Logger 销毁");

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
