/*
 * Exercises the DAO directly against the database. It covers JDO inserts and batch inserts, and
 * QueryFactory lookups by example, by id, by raw SQL and by a caller's own select and count pair.
 * It also covers paging through PageVariable, min/max range filters and the JDBC-to-Java type map.
 * Rows are tagged with dltest names or methods and deleted in finally, so the next run starts
 * without them.
 */
package tool.dao;

import static org.junit.Assert.*;

import java.sql.Types;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import sand.TestEnv;
import tool.dao.util.SQLTypeMapping;

public class DataLayerTest {

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
	}

	@Test
	public void writeReadPageDelete() throws Exception {
		JDO jdo = new JDO("dictionary");
		try {
			// The three rows are named dltest0, dltest1 and dltest2.
			for (int i = 0; i < 3; i++) {
				BizObject d = new BizObject("dictionary");
				d.set("name", "dltest" + i);
				jdo.add(d);
			}
			BizObject example = new BizObject("dictionary");
			example.set("name", "dltest1");
			List<BizObject> found = new QueryFactory("dictionary").query(example);
			assertEquals(1, found.size());
			String id = found.get(0).getId();
			// The erplog test below expects the same id length on rows read back.
			assertEquals(36, id.length());
			assertEquals("dltest1", new QueryFactory("dictionary").getByID(id).getString("name"));

			BizObject like = new BizObject("dictionary");
			// mquery with "dltest" finds all three rows, because rowcount is 3, so it does not
			// require the whole name to match.
			like.set("name", "dltest");
			like.setOrderBy("name");
			// Two rows per page and npage 1, the second page. Three rows give totalpage 2, and the
			// last page holds only dltest2 under the name order.
			PageVariable pv = new PageVariable(2);
			pv.npage = 1;
			List<BizObject> page = new QueryFactory("dictionary").mquery(like, pv);
			assertEquals(3, pv.rowcount);
			assertEquals(2, pv.totalpage);
			assertEquals(1, page.size());
			assertEquals("dltest2", page.get(0).getString("name"));
			assertTrue(pv.hasPreviousPage);
			assertFalse(pv.hasNextPage);

			PageVariable sqlPage = new PageVariable(2);
			// Only the first page of two rows comes back, while rowcount still counts all three
			// matches.
			List v = QueryFactory.executeQuerySQL("select * from dictionary where name like 'dltest%' order by name", sqlPage);
			assertEquals(2, v.size());
			assertEquals(3, sqlPage.rowcount);
		} finally {
			jdo.resetObjType("dictionary");
			jdo.executeUpdateSQL("delete from dictionary where name like 'dltest%'");
			jdo.close();
		}
		// A fresh query after the delete and close finds nothing.
		assertEquals(0, new QueryFactory("dictionary").query("name", "dltest1").size());
	}

	@Test
	public void batchInsertTimeFilterAndOwnSql() throws Exception {
		JDO jdo = new JDO("erplog");
		try {
			List<BizObject> v = new java.util.ArrayList<BizObject>();
			for (String t : new String[] { "2020-01-02 10:00:00", "2020-01-02 15:00:00" }) {
				BizObject log = new BizObject("erplog");
				log.set("usemethod", "dltest");
				log.set("usertime", java.sql.Timestamp.valueOf(t));
				v.add(log);
			}
			jdo.insertBatch(v);
			BizObject afternoon = new BizObject("erplog");
			afternoon.set("usemethod", "dltest");
			// The 12:00 to 23:00 range keeps the 15:00 row and drops the 10:00 one.
			afternoon.setMinValue("usertime", java.sql.Timestamp.valueOf("2020-01-02 12:00:00"));
			afternoon.setMaxValue("usertime", java.sql.Timestamp.valueOf("2020-01-02 23:00:00"));
			List<BizObject> found = new QueryFactory("erplog").query(afternoon, new PageVariable(10));
			assertEquals(1, found.size());

			// The arguments are the row query, the count query and the key column. Rows come back
			// as BizObjects holding the selected columns.
			QueryFactory own = new QueryFactory("select usemethod, id from erplog where usemethod = 'dltest'",
					"select count(*) from erplog where usemethod = 'dltest'", "id");
			BizObject row = (BizObject) own.query(new PageVariable(10)).get(0);
			assertEquals("dltest", row.getString("usemethod"));
			assertEquals(36, row.getString("id").length());
		} finally {
			jdo.executeUpdateSQL("delete from erplog where usemethod = 'dltest'");
			jdo.close();
		}
	}

	@Test
	public void pageBeyondTheLastIsTheLast() throws Exception {
		PageVariable pv = new PageVariable(5);
		// With 5 rows per page, page 99 lies past the end and is pulled back to the last page,
		// totalpage - 1.
		pv.npage = 99;
		QueryFactory.executeQuerySQL("select * from employee", pv);
		assertEquals(pv.totalpage - 1, pv.npage);
		assertFalse(pv.hasNextPage);
	}

	@Test
	public void typeMapping() {
		assertEquals("java.lang.String", SQLTypeMapping.getJavaTypeByJDBCType(Types.VARCHAR));
		// INTEGER maps to BigDecimal, not Integer.
		assertEquals("java.math.BigDecimal", SQLTypeMapping.getJavaTypeByJDBCType(Types.INTEGER));
		assertEquals("java.sql.Timestamp", SQLTypeMapping.getJavaTypeByJDBCType(Types.TIMESTAMP));
		assertEquals("java.sql.Date", SQLTypeMapping.getJavaTypeByJDBCType(Types.DATE));
		assertEquals("java.io.InputStream", SQLTypeMapping.getJavaTypeByJDBCType(Types.BLOB));
	}
}
