/*
 * Implements CacheClient on one xmemcached client. Every call catches and logs its own exceptions,
 * so cache failures become null results, empty stats or no-ops instead of errors. List entries
 * carry a per-table version prefix read from the key "table:". removeList increments that counter,
 * so older list keys are simply never read again.
 */
package tool.cache;

import java.util.HashMap;
import java.util.Map;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.utils.AddrUtil;

import org.apache.log4j.Logger;

/**
 * xmemcached 客户端
 */
public class XMemCacheClient implements CacheClient {
	private static Logger errorlogger = Logger.getLogger(XMemCacheClient.class);
	MemcachedClient client;

	public XMemCacheClient(String ip) {
		try {
			// Commas become spaces for AddrUtil, so "h1:11211,h2:11211" yields two server
			// addresses.
			client = new XMemcachedClientBuilder(AddrUtil.getAddresses(ip.replace(',', ' '))).build();
		} catch (Exception e) {
			// On failure only the error is logged. client stays null, and each later call then
			// fails inside its own try and is logged as well.
			errorlogger.error("xmemcached " + ip, e);
		}
	}

	@Override
	public Object get(String key) {
		try {
			return client.get(key);
		} catch (Exception e) {
			errorlogger.error("get " + key, e);
			return null;
		}
	}

	@Override
	public void put(String key, Object value) {
		try {
			// Expiry 0, so entries stay until removed, flushed or evicted.
			client.set(key, 0, value);
		} catch (Exception e) {
			errorlogger.error("put " + key, e);
		}
	}

	@Override
	public void shutdown() {
		try {
			client.shutdown();
		} catch (Exception e) {
			errorlogger.error("shutdown", e);
		}
	}

	@Override
	public void remove(String key) {
		try {
			client.delete(key);
		} catch (Exception e) {
			errorlogger.error("remove " + key, e);
		}
	}

	@Override
	public void clear() {
		try {
			client.flushAll();
		} catch (Exception e) {
			errorlogger.error("clear", e);
		}
	}

	@Override
	public Map getStats() {
		try {
			return client.getStats();
		} catch (Exception e) {
			errorlogger.error("stats", e);
			return new HashMap();
		}
	}

	@Override
	public String getStatusString() {
		return String.valueOf(getStats());
	}

	/** 列表缓存的键前加表的版本号，removeList 使版本号加一 */
	@Override
	public Object getList(String key) {
		return get(version(key) + key);
	}

	@Override
	public void putList(String key, Object value) {
		put(version(key) + key, value);
	}

	/**
	 * The table name is the text before the first ':', or the whole key when there is none or it
	 * starts the key. For "user:list:1" the version is get("user:"); before any removeList that is
	 * null, so the stored key is "nulluser:list:1".
	 */
	private String version(String key) {
		String tname = key.indexOf(':') > 0 ? key.substring(0, key.indexOf(':')) : key;
		return String.valueOf(get(tname + ":"));
	}

	@Override
	public void removeList(String tname) {
		try {
			// Adds 1 to "tname:", creating it with 1 when absent. The version prefix changes and
			// earlier list entries become unreachable.
			client.incr(tname + ":", 1, 1);
		} catch (Exception e) {
			errorlogger.error("removeList " + tname, e);
		}
	}
}
