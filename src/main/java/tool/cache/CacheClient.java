/*
 * Declares a key-value cache with get, put, remove, clear, statistics and shutdown. List entries
 * are kept separately, and removeList invalidates them by table name.
 */
package tool.cache;

import java.util.Map;

/**
 * 缓存客户端
 */
public interface CacheClient {
	Object get(String key);

	void put(String key, Object value);

	void shutdown();

	void remove(String key);

	void clear();

	Map getStats();

	String getStatusString();

	Object getList(String key);

	void putList(String key, Object value);

	void removeList(String tablename);
}
