/*
 * Checks that Utility.config reads an item row by its ikey and gives null when none exists. Also
 * checks that is_id accepts a generated UUID but refuses a plain name and a 36-character string of
 * digits and dashes.
 */
package tool.basic;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import sand.TestEnv;
import tool.dao.QueryFactory;
import tool.dao.UidGenerator;

public class UtilityTest {

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
	}

	@Test
	public void configFromItem() throws Exception {
		// The row is removed in finally so a failed assertion does not leave it behind.
		QueryFactory.executeUpdateSQL("insert into item (id, dicid, ikey, name) values ('h17-cfg', null, 'h17_key', 'h17 value')");
		try {
			assertEquals("h17 value", Utility.config("h17_key"));
			assertNull(Utility.config("h17_none"));
		} finally {
			QueryFactory.executeUpdateSQL("delete from item where id = 'h17-cfg'");
		}
	}

	@Test
	public void isId() {
		assertTrue(Utility.is_id(UidGenerator.getUUId()));
		assertFalse(Utility.is_id("admin"));
		// This string has a UUID's length but not its layout, so length alone does not pass.
		assertFalse(Utility.is_id("123456789-123456789-123456789-123456"));
	}
}
