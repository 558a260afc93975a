/*
 * Adapts the cache interface to one in-process JCS region; lists are stored as plain entries, and
 * CacheExceptions are printed and logged rather than thrown.
 */
package tool.cache;

import java.util.HashMap;
import java.util.Map;

import org.apache.jcs.JCS;
import org.apache.jcs.access.exception.CacheException;
import org.apache.jcs.engine.stats.behavior.ICacheStats;
import org.apache.jcs.engine.stats.behavior.IStatElement;
import org.apache.log4j.Logger;

public class JcsCacheClient implements CacheClient {
	JCS client = null;
	private static Logger errorlogger = Logger.getLogger(JcsCacheClient.class);

	/**
	 * If the region cannot be obtained, client stays null and every later call fails with
	 * NullPointerException.
	 */
	public JcsCacheClient(String region) {
		try {
			client = JCS.getInstance(region);
		} catch (CacheException e) {
			e.printStackTrace();
    	  	errorlogger.error("error",e);
    	  	
		}
	}

	@Override
	public Object get(String key) {
		Object ret = null;
		ret = client.get(key);
		return ret;
	}

	@Override
	public void put(String key, Object value) {
		try {
			client.put(key, value);
		} catch (CacheException e) {
			e.printStackTrace();
    	  	errorlogger.error("error",e);
		}
	}

	@Override
	public void shutdown() {
		try {
			// Up to 10000 memory elements are freed before the region is cleared, disposed and
			// destroyed; failures here are printed but not logged.
			client.freeMemoryElements(10000);
			client.clear();
			client.dispose();
			client.destroy();
		} catch (CacheException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void remove(String key) {

		try {
			client.remove(key);
		} catch (CacheException e) {
			e.printStackTrace();
    	  	errorlogger.error("error",e);
		}
	}

	@Override
	public void clear() {
		try {
			client.clear();
		} catch (CacheException e) {
			e.printStackTrace();
    	  	errorlogger.error("error",e);
		}
	}

	@Override
	public Map getStats() {
		Map map = new HashMap();
		ICacheStats ics = client.getStatistics();
		IStatElement[] is = ics.getStatElements();
		for (int i = 0; i < is.length; i++) {
			map.put(is[i].getName(), is[i].getData());
		}
		return map;
	}

	@Override
	public String getStatusString() {
		return client.getStats();
	}

	@Override
	public Object getList(String key) {
		return get(key);
	}

	@Override
	public void putList(String key, Object value) {
		put(key, value);
	}

	@Override
	public void removeList(String tablename) {
		remove(tablename+":");
	}
}
