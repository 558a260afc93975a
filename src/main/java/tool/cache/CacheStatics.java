/*
 * Four public hit and miss counters, for biz and qry lookups.
 */
package tool.cache;

/**
 * 每张表的缓存命中统计
 */
public class CacheStatics {
	public long bizhit;
	public long bizmiss;
	public long qryhit;
	public long qrymiss;
}
