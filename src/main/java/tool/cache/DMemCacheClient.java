/*
 * Adapts the cache interface to the shared memcached client in Global, hashing each key together
 * with cacheip and storing it as a decimal int string. Lists are versioned per table: the value
 * stored under "table:" prefixes each list key, and removeList bumps that value so older lists are
 * no longer reached.
 */
package tool.cache;

import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.log4j.Logger;

import sand.actionhandler.system.ActionHandler;
import sand.basic.Global;

public class DMemCacheClient implements CacheClient {
	private static Logger errorlogger = Logger.getLogger(DMemCacheClient.class);
	private static Logger logger = Logger.getLogger("A5");
	String cacheip;

	/**
	 * cacheip enters every key hash, so clients built with the same address share one key space.
	 */
	public DMemCacheClient(String region) {
		if (ActionHandler.SERVERNAME.equals("uda")) {
			this.cacheip = region;
			Global.resetServer(region);
		} else {
			Global.resetServers(Global.servers);
			cacheip = Global.servers[0];
		}
	}

	@Override
	public Object get(String key) {
		Object ret = null;
		key = encodeKey(key);
		ret = Global.mcc.get(key);
		return ret;
	}

	@Override
	public void put(String key, Object value) {
		Global.mcc.set(encodeKey(key), value);
	}

	@Override
	public void shutdown() {
		Global.shutdown();
	}

	@Override
	public void remove(String key) {
		Global.mcc.delete(encodeKey(key));
	}

	@Override
	public void clear() {
		Global.mcc.flushAll();
		Global.mcc.flushAll(Global.servers);
	}

	@Override
	public Map getStats() {
		Map map = Global.mcc.stats();
		return map;
	}

	@Override
	public String getStatusString() {
		return "";
	}

	private String encodeKey(Object key) {
		int hashCode = new HashCodeBuilder(-167198555, -754611037).append(
				String.valueOf(key)).append(cacheip).toHashCode();
		return String.valueOf(hashCode);
	}

	@Override
	public Object getList(String key) {
		String ver = getVersion(key);
		Object o = get(ver + key);
		return o;
	}

	@Override
	public void putList(String key, Object value) {
		String ver = getVersion(key);
		put(ver + key, value);
	}

	/**
	 * Example: for "user:a.x" with no "user:" entry, null + "" gives "null", so the list key
	 * becomes "nulluser:a.x".
	 */
	private String getVersion(String key) {
		String ver = "";
		StringTokenizer token = new StringTokenizer(key, ":");
		if (token.countTokens() > 0) {
			String tname = token.nextToken();
			Object v = get(tname + ":");
			String v_ = v + "";
			if (v_ != null) {
				ver = v_;
			}
		}
		return ver;
	}

	@Override
	public void removeList(String tname) {
		String key = encodeKey(tname + ":");
		long x = Global.mcc.incr(key, 1L);
		// A -1 result seeds the counter with "0", so the next lookup uses version "0" and misses
		// all older lists.
		if ((int) x == -1) {
			Global.mcc.set(key, "0");
		}
	}
}
