/*
 * Checks SystemKit dictionary lookups, list paging and form-value conversion. A three-item
 * dictionary, inserted in c, a, b order with odb 3, 1, 2, is created for the class and removed
 * after it. The lookup test shows uncached calls seeing current rows while cached ones keep old
 * names until both caches are cleared. The paging test traces how out-of-range page indexes are
 * clamped and which record bounds follow. The conversion test covers the accepted date and number
 * forms and the error for bad text.
 */
package sand.depot.tool.system;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sand.TestEnv;
import tool.dao.BizObject;
import tool.dao.PageVariable;
import tool.dao.QueryFactory;

public class SystemKitTest {
	/**
	 * Dictionary id; each item id is this id, a dash and the item key.
	 */
	static final String DIC = "h17pick";

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
		// Runs the teardown first to remove rows left by an aborted run, so the inserts below do
		// not collide on ids.
		stop();
		QueryFactory.executeUpdateSQL("insert into dictionary (id, name) values ('" + DIC + "', 'h17')");
		QueryFactory.executeUpdateSQL("insert into item (id, dicid, ikey, name, odb) values ('" + DIC + "-c', '" + DIC
				+ "', 'c', '丙', 3), ('" + DIC + "-a', '" + DIC + "', 'a', '甲', 1), ('" + DIC + "-b', '" + DIC + "', 'b', '乙', 2)");
	}

	@AfterClass
	public static void stop() throws Exception {
		QueryFactory.executeUpdateSQL("delete from item where dicid = '" + DIC + "'");
		QueryFactory.executeUpdateSQL("delete from dictionary where id = '" + DIC + "'");
	}

	/**
	 * Joins each row's ikey in list order, so "abc" means the rows came back sorted by odb.
	 */
	static String ids(List v) {
		String s = "";
		for (Object o : v)
			s += ((BizObject) o).getString("ikey");
		return s;
	}

	@Test
	public void pickListsFromTheDictionaryView() throws Exception {
		// The rows come back as a, b, c by odb, not in insert order c, a, b.
		assertEquals("abc", ids(SystemKit.getNoCachePickList(DIC)));
		// With the :c:2 suffix only a and b come back.
		assertEquals("ab", ids(SystemKit.getNoCachePickList(DIC + ":c:2")));
		// The shortened id with a suffix still returns all three items, while the same shortened
		// id alone returns none.
		assertEquals("abc", ids(SystemKit.getNoCachePickList("h17pi:m")));
		assertEquals("", ids(SystemKit.getNoCachePickList("h17pi")));
		assertEquals("乙", SystemKit.getNoCachePickMap(DIC).get(DIC + "-b"));
		assertEquals("丙", SystemKit.getParamById(DIC, DIC + "-c"));
		// An unknown item id gives an empty string rather than null.
		assertEquals("", SystemKit.getParamById(DIC, "nothing"));
		assertEquals("<option  value='" + DIC + "-a'>甲</option><option selected value='" + DIC + "-b'>乙</option>"
				+ "<option  value='" + DIC + "-c'>丙</option>", SystemKit.listOptions(DIC, DIC + "-b"));

		// cached lists stay until the cache is cleared
		assertEquals("甲", SystemKit.getCacheParamById(DIC, " " + DIC + "-a "));
		// The reverse lookup maps a name back to its item id.
		assertEquals(DIC + "-a", SystemKit.getCacheParam(DIC, "甲"));
		// Renames an item in the database; the cached calls right after must still return the old
		// name.
		QueryFactory.executeUpdateSQL("update item set name = '甲2' where id = '" + DIC + "-a'");
		assertEquals("甲", SystemKit.getCacheParamById(DIC, DIC + "-a"));
		assertEquals("甲", ((BizObject) SystemKit.getCachePickList(DIC).get(0)).getString("name"));
		// Both the list cache and the map cache are cleared; after that each cached call reads the
		// new name.
		SystemKit.removePickListCache();
		SystemKit.removePickMapCache();
		assertEquals("甲2", SystemKit.getCacheParamById(DIC, DIC + "-a"));
		assertEquals("甲2", ((BizObject) SystemKit.getCachePickList(DIC).get(0)).getString("name"));
	}

	static List<Integer> rows(int n) {
		List<Integer> v = new ArrayList<Integer>();
		for (int i = 0; i < n; i++)
			v.add(i);
		return v;
	}

	/**
	 * Sets the zero-based page index, then pages the list 0..rows-1; the call writes the clamped
	 * index and the bounds back into pv.
	 */
	static List page(int rows, int npage, PageVariable pv) {
		pv.npage = npage;
		return SystemKit.page(rows(rows), pv);
	}

	@Test
	public void pagingClampsToTheLastPage() {
		// Ten rows per page.
		PageVariable pv = new PageVariable(10);
		// With 20 rows, index 1 is the last page, so there is a previous page but no next one.
		assertEquals(rows(20).subList(10, 20), page(20, 1, pv));
		assertFalse(pv.hasNextPage);
		assertTrue(pv.hasPreviousPage);
		// Index 2 does not exist for 20 rows, so both the result and npage are clamped back to 1.
		assertEquals(rows(20).subList(10, 20), page(20, 2, pv));
		assertEquals(1, pv.npage);
		assertEquals(rows(20).subList(10, 20), page(20, 7, pv));
		// Record bounds are one-based: index 1 covers records 11..20.
		assertEquals(11, pv.startrecord);
		assertEquals(20, pv.endrecord);
		// 21 rows need 3 pages; index 7 clamps to 2, which holds only row 20.
		assertEquals(rows(21).subList(20, 21), page(21, 7, pv));
		assertEquals(2, pv.npage);
		assertEquals(3, pv.totalpage);
		// A negative index clamps to the first page.
		assertEquals(rows(21).subList(0, 10), page(21, -3, pv));
		assertTrue(pv.hasNextPage);
		// With no rows the page is empty and npage becomes 0.
		assertEquals(0, page(0, 3, pv).size());
		assertEquals(0, pv.npage);
	}

	@Test
	public void formValuesAsDatesAndNumbers() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A date alone gives midnight; minutes and seconds may be added.
		assertEquals("2026-12-10 00:00:00", f.format((Date) SystemKit.getObjectToSet(Date.class, new String[] { "2026-12-10" })));
		assertEquals("2026-12-10 08:30:00", f.format((Date) SystemKit.getObjectToSet(Date.class, new String[] { "2026-12-10 08:30" })));
		assertEquals("2026-12-10 08:30:15", f.format((Date) SystemKit.getObjectToSet(Date.class, new String[] { "2026-12-10 08:30:15" })));
		// A time without a date is accepted too.
		assertEquals("08:30", new SimpleDateFormat("HH:mm").format((Date) SystemKit.getObjectToSet(Date.class, new String[] { "08:30" })));
		assertEquals(12, SystemKit.getObjectToSet(Integer.class, new String[] { "12" }));
		// Only the first of several submitted values is used.
		assertEquals("x", SystemKit.getObjectToSet(String.class, new String[] { "x", "y" }));
		// A slash-separated date and a fractional integer both fail with a ControllableException
		// whose message is the fixed prefix followed by the bad text.
		for (Object[] bad : new Object[][] { { Date.class, "10/12/2026" }, { Integer.class, "1.5" } }) {
			try {
				SystemKit.getObjectToSet((Class) bad[0], new String[] { (String) bad[1] });
				fail(bad[1].toString());
			} catch (ControllableException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("字段解析错误, " + bad[1]));
			}
		}
	}
}
