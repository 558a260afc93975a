/*
 * Shows that BizObjManager and QryListManager keep serving cached results after the table changes
 * underneath them. Fresh rows appear only after removeBizObj or removeQryList. The tests also show
 * that JcsCacheClient drops lists by table prefix. Rows are written with plain SQL that skips the
 * managers and use ids starting "jcs-". cleanUp deletes those rows before the tests, for
 * leftovers, and again after them.
 */
package tool.jcs;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sand.TestEnv;
import tool.cache.JcsCacheClient;
import tool.dao.BizObject;
import tool.dao.QueryFactory;

/** JCS caches of objects and query lists, regions from cache.ccf (J34) */
public class JcsManagersTest {
	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
		cleanUp();
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		sql("delete from soft.SOFT_NOTICE where ID like 'jcs-%'");
	}

	static void sql(String s) throws Exception {
		QueryFactory.executeUpdateSQL(s);
	}

	@Test
	public void objectsStayCachedUntilRemoved() throws Exception {
		sql("insert into soft.SOFT_NOTICE (ID, TITLE) values ('jcs-1', 'a')");
		QueryFactory qf = new QueryFactory("SOFT_NOTICE");
		BizObjManager m = BizObjManager.getInstance();
		// The first read loads the row and caches it.
		BizObject o = m.getBizObj("jcs-1", qf);
		assertEquals("a", o.getString("TITLE"));
		sql("update soft.SOFT_NOTICE set TITLE='b' where ID='jcs-1'");
		// The update bypassed the manager, so the cached title "a" is still returned.
		assertEquals("a", m.getBizObj("jcs-1", qf).getString("TITLE"));
		m.removeBizObj(o);
		assertEquals("b", m.getBizObj("jcs-1", qf).getString("TITLE"));
		// An id with no row gives null.
		assertNull(m.getBizObj("jcs-none", qf));
	}

	@Test
	public void queryListsStayCachedUntilTheTableIsRemoved() throws Exception {
		sql("insert into soft.SOFT_NOTICE (ID, AUTHOR) values ('jcs-2', 'jcs-author')");
		QueryFactory qf = new QueryFactory("SOFT_NOTICE");
		BizObject ex = new BizObject("SOFT_NOTICE");
		ex.set("AUTHOR", "jcs-author");
		QryListManager q = QryListManager.getInstance();
		assertEquals(1, q.getQryList(ex, qf).size());
		assertEquals(1, q.getMQryList(ex, qf).size());
		sql("insert into soft.SOFT_NOTICE (ID, AUTHOR) values ('jcs-3', 'jcs-author')");
		assertEquals(1, q.getQryList(ex, qf).size());
		assertEquals(1, q.getMQryList(ex, qf).size());
		// Removing by the example clears both the plain and the paged list, and both then see two
		// rows.
		q.removeQryList(ex);
		assertEquals(2, q.getQryList(ex, qf).size());
		assertEquals(2, q.getMQryList(ex, qf).size());
	}

	@Test
	public void clientRemovesOneTablesLists() {
		JcsCacheClient c = new JcsCacheClient("qryCache");
		// Keys are the table name, a colon and the rest. removeList("jcst1") drops only keys under
		// jcst1.
		c.putList("jcst1:x", new String[] { "1" });
		c.putList("jcst2:x", new String[] { "2" });
		c.removeList("jcst1");
		assertNull(c.getList("jcst1:x"));
		assertArrayEquals(new String[] { "2" }, (String[]) c.getList("jcst2:x"));
		// clear() empties the whole region.
		c.clear();
		assertNull(c.getList("jcst2:x"));
	}
}
