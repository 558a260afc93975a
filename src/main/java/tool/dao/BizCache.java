/*
 * Declares the business object cache: get by id, remove one or all for an object, and paged list
 * lookup and list removal keyed by a BizObject.
 */
package tool.dao;

import java.util.List;

/**
 * 业务对象缓存 (SandCacheFlue 实现)
 */
public interface BizCache {
	BizObject getObj(String id);

	void removeObj(BizObject bizo);

	void removeAllObj(BizObject bizo);

	List getlist(BizObject bizO, PageVariable page, String type);

	void removeList(BizObject aso);
}
