/*
 * Wraps one or two JDBC DataSources and a MongoDB client in static state, and tracks every JDBC
 * connection it hands out. init must run before getConnection. Each borrowed connection is
 * recorded with its borrow time and call stack, and the peak count is kept with a snapshot of the
 * stacks at that peak. A connection leaves the map on releaseConnection or, if it was closed
 * directly, on the next prune. release force-releases all tracked connections, rolling back open
 * transactions, then closes a tomcat-jdbc pool and the Mongo client.
 */
package tool.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

import com.mongodb.DB;
import com.mongodb.MongoClient;

/**
 * 连接池门面：包装 JNDI 的 tomcat-jdbc DataSource，记录每个借出连接的调用栈
 */
public class DBPool {
	static Logger logger = Logger.getLogger(DBPool.class);

	private static DBPool instance = new DBPool();
	private static DataSource _ds;
	private static DataSource _ds2;
	private static MongoClient _mongo;
	/**
	 * Set by initMongoDB to the "logs" database; it stays null until then.
	 */
	public static DB _db;

	/** 借出未还的连接 -> 借出时的调用栈 */
	private static Map<Connection, String> opened = new ConcurrentHashMap<Connection, String>();
	/**
	 * Copy of the tracked stacks taken when the count last reached a new peak. It is replaced,
	 * never modified, by track.
	 */
	private static List<String> snap = new ArrayList<String>();
	private static int maxopen = 0;

	public static DBPool getInstance() {
		return instance;
	}

	public static void init(DataSource ds) {
		init(ds, null);
	}

	public static void init(DataSource ds, DataSource ds2) {
		_ds = ds;
		_ds2 = ds2;
	}

	public static void initMongoDB(String host) {
		_mongo = new MongoClient(host);
		_db = _mongo.getDB("logs");
		logger.info("mongodb " + host);
	}

	public Connection getConnection() throws SQLException {
		// _ds must already be set by init, otherwise this fails before any tracking.
		return track(_ds.getConnection());
	}

	/** 第二数据源 jdbc/depot2，没有则取第一个 */
	public Connection getConnection2() throws SQLException {
		return track(_ds2 == null ? _ds.getConnection() : _ds2.getConnection());
	}

	private static synchronized Connection track(Connection con) {
		// Pruning first drops directly closed connections, so the peak counts only live ones. With
		// 3 tracked and a new borrow, size 4 beats maxopen 3, and the snapshot records those 4
		// stacks.
		prune();
		opened.put(con, new Date() + "\n" + curStackTrace());
		if (opened.size() > maxopen) {
			maxopen = opened.size();
			snap = new ArrayList<String>(opened.values());
		}
		return con;
	}

	public void releaseConnection(Connection con) {
		if (con == null)
			return;
		// Removed before closing, so a failing close still leaves the connection untracked.
		opened.remove(con);
		try {
			if (!con.isClosed())
				con.close();
		} catch (SQLException e) {
			logger.error("release connection", e);
		}
	}

	public void forceReleaseConnection(Connection con) {
		if (con == null)
			return;
		try {
			// Rolls back only when a transaction may be open (auto-commit off), before the
			// connection goes back to the pool.
			if (!con.isClosed() && !con.getAutoCommit())
				con.rollback();
		} catch (SQLException e) {
			logger.error("rollback before release", e);
		}
		releaseConnection(con);
	}

	public static void release() {
		// Iterates over a copy because forceReleaseConnection removes entries from opened.
		for (Connection con : new ArrayList<Connection>(opened.keySet()))
			instance.forceReleaseConnection(con);
		if (_ds instanceof org.apache.tomcat.jdbc.pool.DataSource)
			((org.apache.tomcat.jdbc.pool.DataSource) _ds).close();
		if (_mongo != null)
			_mongo.close();
	}

	public static String curStackTrace() {
		StringBuilder sb = new StringBuilder();
		StackTraceElement[] st = Thread.currentThread().getStackTrace();
		// Starting at 2 skips the getStackTrace and curStackTrace frames, so the trace begins at
		// the caller.
		for (int i = 2; i < st.length; i++)
			sb.append(st[i]).append("\n");
		return sb.toString();
	}

	/** 不经 releaseConnection 而直接 close 的连接不再算借出 */
	private static void prune() {
		for (Connection con : new ArrayList<Connection>(opened.keySet())) {
			try {
				// A connection that cannot even report isClosed is also dropped from tracking.
				if (con.isClosed())
					opened.remove(con);
			} catch (SQLException e) {
				opened.remove(con);
			}
		}
	}

	public static int getOpensession() {
		prune();
		return opened.size();
	}

	/** 解开本连接持有的表锁 */
	public static void unlock(Connection con) throws SQLException {
		Statement st = con.createStatement();
		try {
			// MySQL-style statement that releases the table locks held by this connection's
			// session; the statement is closed even if it fails.
			st.execute("unlock tables");
		} finally {
			st.close();
		}
	}

	public int getMaxopen() {
		return maxopen;
	}

	public List<String> getConlist() {
		prune();
		return new ArrayList<String>(opened.values());
	}

	public List<String> getSnapConlist() {
		return snap;
	}

	private org.apache.tomcat.jdbc.pool.DataSource pool() {
		return _ds instanceof org.apache.tomcat.jdbc.pool.DataSource ? (org.apache.tomcat.jdbc.pool.DataSource) _ds : null;
	}

	public int getNumActive() {
		// Without a tomcat-jdbc pool, the tracked count stands in for active connections.
		return pool() == null ? opened.size() : pool().getNumActive();
	}

	public int getNumIdle() {
		return pool() == null ? 0 : pool().getNumIdle();
	}

	public int getNumTestsPerEvictionRun() {
		return pool() == null ? 0 : pool().getNumTestsPerEvictionRun();
	}
}
