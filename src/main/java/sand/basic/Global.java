/*
 * Holds process-wide state: the memcached client and the server list of the shared SockIOPool,
 * maps of online and single-sign-on users, and the start time. reg and resetServers rebuild the
 * shared pool, and shutdownSession empties both user maps.
 */
package sand.basic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import tool.cache.SandCacheFlue;

import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;

/**
 * 全局对象：memcached 客户端、在线用户、启动时间
 */
public class Global {
	static Logger logger = Logger.getLogger(Global.class);

	public static MemCachedClient mcc = new MemCachedClient();
	/**
	 * Starts as the unsplit memip setting until reg replaces it with the split list.
	 */
	public static String[] servers = { SandCacheFlue.mem_ip };
	public static long startmili = System.currentTimeMillis();
	/** 在线用户 userid -> 用户 */
	public static Map onlineMap = new ConcurrentHashMap();
	/** 单点登录的用户 userid -> token */
	public static Map SSoCenter = new ConcurrentHashMap();

	/** 按 memip 设置(逗号或空格分隔)注册 memcached 服务器 */
	public static void reg() {
		// e.g. "a:11211, b:11211" splits into two servers; trim keeps leading blanks from
		// producing an empty first entry.
		servers = SandCacheFlue.mem_ip.trim().split("[,\\s]+");
		resetServers(servers);
	}

	public static void resetServer(String s) {
		resetServers(new String[] { s });
	}

	/**
	 * Synchronized so two resets cannot reconfigure the shared pool at once; an initialized pool
	 * is shut down before the new server list is set.
	 */
	public static synchronized void resetServers(String[] s) {
		servers = s;
		SockIOPool pool = SockIOPool.getInstance();
		if (pool.isInitialized())
			pool.shutDown();
		pool = SockIOPool.getInstance();
		pool.setServers(s);
		pool.setFailover(true);
		pool.setInitConn(1);
		pool.setMinConn(1);
		pool.setMaxConn(50);
		pool.setNagle(false);
		// Socket timeout in milliseconds.
		pool.setSocketTO(3000);
		pool.setAliveCheck(true);
		pool.initialize();
		logger.info("memcached servers " + String.join(",", s));
	}

	public static void shutdown() {
		SockIOPool pool = SockIOPool.getInstance();
		if (pool.isInitialized())
			pool.shutDown();
	}

	public static void shutdownSession() {
		onlineMap.clear();
		SSoCenter.clear();
	}
}
