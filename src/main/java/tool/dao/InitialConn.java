/*
 * Builds a Tomcat JDBC pool DataSource for one of several fixed database setups, registers it with
 * DBPool.init, and then asks SingletonStructure to load table or schema structure. Many variants
 * also set a main schema. Most public entry points are convenience overloads that fill in a fixed
 * host or table list and delegate to initial(List, String) or initial(List, List, String, String).
 * Every variant registers the pool before calling SingletonStructure, and some start SandCacheFlue
 * after that. main runs the default setup and then writes 250 inbound bills through JDO, reading
 * back the matching STORAGE row each time.
 */
package tool.dao;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.tomcat.jdbc.pool.DataSource;

import sand.depot.tool.system.BillNoGenerator;

import tool.cache.SandCacheFlue;

/**
 * 为数据库连接池进行初始化
 */
public class InitialConn {
	public InitialConn() {
	}

	public static void initial() {
		// Delegates to initial(List) with a null table list, which connects to a fixed host and
		// loads the DEPOT and BASIC schemas.
		InitialConn.initial(null);
	}

	public static void initialBasic() {
		List tableNames = new ArrayList();
		tableNames.add("BASIC");
		InitialConn.initial(tableNames, "172.16.250.2");
	}

	public static void initialTrue() {
		InitialConn.initial(null, "172.16.250.1");
	}

	/**
	 * Closes the result set if it is present. Any exception is printed and swallowed, so cleanup
	 * code can call this without a close failure replacing an earlier error.
	 */
	static void attemptClose(ResultSet resultSet) {
		try {
			if (resultSet != null)
				resultSet.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same null-tolerant, exception-swallowing close as the ResultSet overload, applied to a
	 * statement.
	 */
	static void attemptClose(Statement statement) {
		try {
			if (statement != null)
				statement.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same null-tolerant, exception-swallowing close as the ResultSet overload, applied to a
	 * connection.
	 */
	static void attemptClose(Connection connection) {
		try {
			if (connection != null)
				connection.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对数据库连接池进行初始化．
	 */

	public static void initialTestInstance(List tableNames) {
		try {
			DataSource ds = new DataSource();

			ds.setDriverClassName("oracle.jdbc.driver.OracleDriver");
			ds.setUrl("jdbc:oracle:thin:@172.16.250.6:1521:orcl");
			// The pool is capped at 50 active connections with auto-commit on, so each statement
			// on a pooled connection commits by itself unless a caller turns that off.
			ds.setMaxActive(50);
			ds.setUsername("depot");
			ds.setPassword("CHANGE_ME");
			ds.setDefaultAutoCommit(true);

			// The pool is registered before any SingletonStructure or cache call, the same order
			// every variant in this class keeps.
			DBPool.init(ds);

			// 初始化缓存
			SandCacheFlue.init();

			List schemas = new ArrayList();
			schemas.add("BASIC");
			schemas.add("DEPOT");
			schemas.add("OA");

			// Loads structure for the given tables within these three schemas. Unlike the other
			// Oracle variants, no main schema is set here.
			SingletonStructure.initialData(tableNames, schemas);
		} catch (SQLException E) {
		}

		System.out.println("Initialization finished " + new java.util.Date());
	}

	public static void initialSand(List tableNames) {
		try {
			DataSource ds = new DataSource();

			ds.setDriverClassName("oracle.jdbc.driver.OracleDriver");
			ds.setUrl("jdbc:oracle:thin:@172.16.1.3:1521:orcl");
			// Allows up to 500 active connections and loads whole schemas through
			// initialSchemaData, then sets DEPOT as the main schema.
			ds.setMaxActive(500);
			ds.setUsername("depot");
			ds.setPassword("CHANGE_ME");
			ds.setDefaultAutoCommit(true);

			DBPool.init(ds);

			List schemas = new ArrayList();
			schemas.add("BASIC");
			schemas.add("SAND");
			schemas.add("MVN");
			schemas.add("OA");
			SingletonStructure.initialSchemaData(schemas);
			SingletonStructure.setMAIN_SCHEMA("DEPOT");
		} catch (SQLException E) {
			E.printStackTrace();
		}

		System.out.println("Initialization finished 1" + new java.util.Date());
	}

	public static void initial(List tableNames, List schemas) {
		InitialConn.initial(tableNames, schemas, "172.16.250.6", "ORCL");
	}

	public static void initial(List tableNames) {
		InitialConn.initial(tableNames, "172.16.250.2");
	}

	/**
	 * Builds a pool that is not registered anywhere, on port 1521 for the given host and instance.
	 * Because maxWait is -1, a borrower waits with no timeout when all 10 connections are in use.
	 */
	public static DataSource getDataSource(String ip, String instance, String user, String pwd) {
		DataSource ds = new DataSource();
		ds.setDriverClassName("oracle.jdbc.driver.OracleDriver");
		// For instance ORCL on host h, the URL becomes jdbc:oracle:thin:@h:1521:ORCL.
		ds.setUrl("jdbc:oracle:thin:@" + ip + ":1521:" + instance);
		System.out.println("connect to " + ip + " " + instance);
		ds.setMaxWait(-1);
		ds.setMaxActive(10);
		ds.setUsername(user);
		ds.setPassword(pwd);
		ds.setDefaultAutoCommit(true);
		return ds;
	}

	/**
	 * Registers two pools with DBPool and loads structure with a null table list for the schemas
	 * named in depot.schemas. It then makes MY the main schema; SQLException propagates to the
	 * caller.
	 */
	public static void initial(DataSource ds1, DataSource ds2) throws SQLException {
		DBPool.init(ds1, ds2);
		System.out.println("dbpool initialed !!!!!!!!!!");

		// Wrapping Arrays.asList in an ArrayList makes the list resizable. split does not trim, so
		// the value "BASE, MY" yields the entry " MY" with its leading space.
		List schemas = new ArrayList(Arrays.asList(System.getProperty("depot.schemas", "BASE,MY").split(",")));
		SingletonStructure.initialData(null, schemas);
		SingletonStructure.setMAIN_SCHEMA("MY");
	}

	/**
	 * Shared body for initial(List, List): a pool of 10 with unbounded wait, like getDataSource
	 * but with fixed credentials. It then loads table structure, sets DEPOT as the main schema and
	 * finally starts the cache.
	 */
	public static void initial(List tableNames, List schemas, String ip, String instance) {
		try {
			DataSource ds = new DataSource();
			ds.setDriverClassName("oracle.jdbc.driver.OracleDriver");
			ds.setUrl("jdbc:oracle:thin:@" + ip + ":1521:" + instance);
			System.out.println("connect to " + ip + " " + instance);
			ds.setMaxWait(-1);
			ds.setMaxActive(10);
			ds.setUsername("depot");
			ds.setPassword("CHANGE_ME");
			ds.setDefaultAutoCommit(true);
			DBPool.init(ds);
			System.out.println("dbpool initialed !!!!!!!!!!");
			SingletonStructure.initialData(tableNames, schemas);
			SingletonStructure.setMAIN_SCHEMA("DEPOT");

			// The cache starts only after the structure has loaded. If an earlier step throws
			// SQLException, the cache is skipped, but the finish message below still prints.
			SandCacheFlue.init();
		} catch (SQLException E) {
			E.printStackTrace();
		}
		System.out.println("Initialization finished 1" + new java.util.Date());
	}

	public static void initial(List tableNames, String ip) {
		try {
			DataSource ds = new DataSource();

			ds.setDriverClassName("oracle.jdbc.driver.OracleDriver");
			// Only the host varies here; the instance is fixed as orcl and the pool allows 500
			// active connections.
			ds.setUrl("jdbc:oracle:thin:@" + ip + ":1521:orcl");
			ds.setMaxActive(500);
			ds.setUsername("depot");
			ds.setPassword("CHANGE_ME");
			ds.setDefaultAutoCommit(true);
			DBPool.init(ds);

			List schemas = new ArrayList();
			schemas.add("DEPOT");
			schemas.add("BASIC");

			// Loads DEPOT and BASIC as whole schemas with initialSchemaData rather than loading
			// named tables.
			SingletonStructure.initialSchemaData(schemas);
			SingletonStructure.setMAIN_SCHEMA("DEPOT");

		} catch (SQLException E) {
			E.printStackTrace();
		}
		System.out.println("Initialization finished 1" + new java.util.Date());
	}

	/**
	 * 初始化ACCESS数据库；
	 */
	public static void initialAccess() {
		try {
			DataSource ds = new org.apache.tomcat.jdbc.pool.DataSource();

			ds.setDriverClassName("sun.jdbc.odbc.JdbcOdbcDriver");
			// Uses an ODBC bridge URL that points at a fixed .mdb file; no username or password is
			// set.
			ds.setUrl("jdbc:odbc:;DRIVER=Microsoft Access Driver (*.mdb);DBQ=e:\\java\\comm\\src\\comm\\sm.mdb");
			ds.setMaxActive(50);
			ds.setDefaultAutoCommit(true);

			DBPool.init(ds);
			// Structure is loaded through the single-String overload, with the name depot.
			SingletonStructure.initialData("depot");
		} catch (SQLException E) {
		}

		System.out.println("Initialization finished " + new java.util.Date());
	}

	/**
	 * 初始化MYSQL数据库
	 */

	public static void initialMySql() {
		try {
			DataSource ds = new org.apache.tomcat.jdbc.pool.DataSource();

			// Each connection setting can be overridden with a depot.jdbc.* system property and
			// otherwise falls back to a local default.
			ds.setDriverClassName(System.getProperty("depot.jdbc.driver", "org.gjt.mm.mysql.Driver"));
			ds.setUrl(System.getProperty("depot.jdbc.url", "jdbc:mysql://127.0.0.1/depot"));
			ds.setMaxActive(50);
			ds.setUsername(System.getProperty("depot.jdbc.user", "root"));
			ds.setPassword(System.getProperty("depot.jdbc.password", "CHANGE_ME"));
			ds.setDefaultAutoCommit(true);

			DBPool.init(ds);
			// Schemas come from depot.schemas as a comma-separated list, with four names by
			// default. They are loaded as whole schemas, and DEPOT becomes the main schema.
			List schemas = new ArrayList(Arrays.asList(System.getProperty("depot.schemas", "BASIC,DEPOT,jeecms2,OA").split(",")));

			SingletonStructure.initialSchemaData(schemas);
			SingletonStructure.setMAIN_SCHEMA("DEPOT");
		} catch (SQLException E) {
			E.printStackTrace();
		}
	}

	/**
	 * 初始化Informix数据库
	 */

	public static void initialInformix() {

		try {
			DataSource ds = new DataSource();

			ds.setDriverClassName("com.informix.jdbc.IfxDriver");
			ds.setUrl("jdbc:informix-sqli://172.16.100.10:8090/tms:informixserver=linuxserver");
			ds.setMaxActive(50);
			ds.setUsername("informix");
			ds.setPassword("CHANGE_ME");
			ds.setDefaultAutoCommit(true);

			DBPool.init(ds);
			// Uses the no-argument initialData; no schema list or main schema is set for this
			// database.
			SingletonStructure.initialData();
		} catch (SQLException E) {
			E.printStackTrace();
		}
	}

	/**
	 * 初始化sqlserver数据库
	 */
	public static void initialSQLServer() {

		Driver driver = null;
		String connectStr = null;
		try {
			// Loads the driver by reflection. If that fails, the method prints a classpath hint
			// and returns before any pool is built.
			driver = (Driver) Class.forName("com.jnetdirect.jsql.JSQLDriver").newInstance();
			connectStr = "jdbc:JSQLConnect://172.16.30.37/database=sample_db/user=sa/password=CHANGE_ME";
		} catch (Exception e) {
			e.printStackTrace();
			String lastErr = "Cannot load the driver, reason:" + e.toString()
					+ "Probably JSQLConnect.jar is not in the servlet engine classpath";
			System.out.println(lastErr);
			return;
		}
		Properties props = new Properties();
		try {
			// A direct connection probes the server first. A failure here is only logged, and
			// setup still goes on to build the pool.
			driver.connect(connectStr, props);
		} catch (SQLException e) {
			// 日志中隐藏密码
			String lastErr = "Cannot connect to " + connectStr.replaceAll("password=[^/]*", "password=***")
					+ ", reason:" + e.toString();
			System.out.println(lastErr);
		}

		try {

			DataSource ds = new DataSource();

			ds.setDriverClassName("com.jnetdirect.jsql.JSQLDriver");
			ds.setUrl("jdbc:JSQLConnect://172.16.30.37/database=sample_db");
			ds.setMaxActive(50);
			ds.setUsername("depot");
			ds.setPassword("CHANGE_ME");
			ds.setDefaultAutoCommit(true);

			DBPool.init(ds);
			SingletonStructure.initialData("depot");
		} catch (SQLException E) {
			E.printStackTrace();
		}

		System.out.println("Initialization finished " + new java.util.Date());
	}

	/**
	 * 参数只做有效性检查，连接配置固定
	 */
	public static void initial(String p_JdbcName, String p_JdbcURL, String p_User, String p_Password, int p_MinConn,
			int p_MaxConn) {

		try {
			// With all four strings non-null, min 5 and max 10 builds the pool. Min 10 with max
			// 10, or any null string, skips setup without an error, yet the finish message still
			// prints.
			if (p_JdbcName != null && p_JdbcURL != null && p_User != null && p_Password != null && p_MinConn > 0
					&& p_MaxConn > 0 && p_MinConn < p_MaxConn) {
				DataSource ds = new DataSource();
				ds.setMaxActive(50);
				ds.setUsername("depot");
				ds.setPassword("CHANGE_ME");
				ds.setDefaultAutoCommit(true);
				DBPool.init(ds);
				SingletonStructure.initialData("depot");
			}
		} catch (SQLException E) {
			E.printStackTrace();
		}
		System.out.println("Initialization finished " + new java.util.Date());
	}

	/**
	 * 测试函数
	 * 
	 * @param argv
	 * @throws SQLException
	 */

	public static void main(String[] argv) throws SQLException {
		// Setup runs first so the JDO writes and queries below have a registered pool to work
		// against.
		InitialConn.initial();
		List tableNames = new ArrayList();
		tableNames.add("productdetail");
		tableNames.add("parttype");

		System.out.println("第一次打印");
		JDO jdo = new JDO("inbill");
		int sum = 0;
		// AMOUNT runs from 0 to 249, so sum ends at 249*250/2 = 31125.
		for (int i = 0; i < 250; i++) {
			BizObject bill = new BizObject("InBill");
			System.out.println("进入循环");

			try {
				System.out.println("进入监控");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Each bill gets a new number from BillNoGenerator with the prefix RKD.
			bill.set("BILLNO", BillNoGenerator.getBillNo("RKD"));
			bill.set("PARTNERID", "PART048596");
			bill.set("STATUSID", 1);
			bill.set("MATERIALID", "MATE01861155");
			bill.set("STOREHOUSEID", "STOR002141");
			bill.set("AMOUNT", i);
			bill.set("MATERIALVERIFYID", null);
			bill.set("IFPART", 0);
			bill.set("CREATOR", "testuser");
			bill.set("CREATEDATE", "2008-05-05 09:30:10");
			bill.set("checker", "testuser");
			bill.set("checkdate", "2008-05-05 09:30:10");
			sum = sum + i;
			System.out.println("设置参数完毕");

			try {
				BizObject storage = new BizObject("STORAGE");
				BizObject storageDetail = new BizObject("STORAGEDETAIL");
				System.out.println("初始化两个参数");
				if (bill != null) {// 调用入库的服务
					// addOrUpdate writes the bill, and then the storage row for the same material
					// and storehouse is read back with getOne. Any exception is printed and the
					// loop moves on to the next bill.
					jdo.addOrUpdate(bill);
					System.out.println("调用方法");
				}

				QueryFactory qf = new QueryFactory(storage);
				storage.set("MATERIALID", bill.get("MATERIALID"));
				storage.set("STOREHOUSEID", bill.get("STOREHOUSEID"));

				storage = qf.getOne(storage);
				System.out.println("入库数量为:" + i);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		System.out.println("总数量为:" + sum);
	}
}
