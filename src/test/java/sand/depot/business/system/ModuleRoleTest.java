/*
 * Saves, reloads and deletes a module with its functions and a role with its function links, then
 * checks the tables directly. All IDs start with h17; cleanUp removes them from the four tables,
 * linked rows first, before the class runs and after each test. Each test opens its own JDO and
 * closes it in finally.
 */
package sand.depot.business.system;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import sand.TestEnv;
import tool.dao.BizObject;
import tool.dao.JDO;
import tool.dao.QueryFactory;

public class ModuleRoleTest {

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
		cleanUp();
	}

	@After
	public void cleanUp0() throws Exception {
		cleanUp();
	}

	static void cleanUp() throws Exception {
		// Deletes role links before roles and functions before modules, so dependent rows go
		// first.
		QueryFactory.executeUpdateSQL("delete from re_fun_role where roleid like 'h17%'");
		QueryFactory.executeUpdateSQL("delete from role where roleid like 'h17%'");
		QueryFactory.executeUpdateSQL("delete from function where moduleid like 'h17%'");
		QueryFactory.executeUpdateSQL("delete from module where moduleid like 'h17%'");
	}

	/**
	 * Builds an unsaved function row with an ID and a name.
	 */
	static BizObject fun(String id, String name) {
		BizObject f = new BizObject("function");
		f.set("functionid", id);
		f.set("functionname", name);
		return f;
	}

	static int count(String sql) throws Exception {
		return QueryFactory.executeQuerySQL(sql).size();
	}

	@Test
	public void moduleWithItsFunctions() throws Exception {
		JDO jdo = new JDO("module");
		try {
			// The JDO passed in supplies the database access for save, refreshById and delete.
			Module m = new Module(null, jdo);
			BizObject mod = new BizObject("module");
			mod.set("moduleid", "h17mod");
			mod.set("modulename", "h17");
			m.setModule(mod);
			List<BizObject> funs = new ArrayList<BizObject>();
			funs.add(fun("h17f1", "一"));
			funs.add(fun("", "no id: skipped"));
			m.setFunctions(funs);
			m.save();

			Module loaded = new Module(null, jdo);
			loaded.refreshById("h17mod");
			assertEquals("h17", loaded.getModule().getString("modulename"));
			List<String> ids = new ArrayList<String>();
			for (Object f : loaded.getFunctions())
				ids.add(((BizObject) f).getId());
			// The two IDs are h17f1 and a default function that takes the module's own ID; the
			// entry with an empty ID is not stored.
			assertEquals(2, ids.size());
			assertTrue(ids.contains("h17f1"));
			assertTrue("the module's default function", loaded.haveFunction("h17mod"));

			loaded.delete();
			// delete removes the module together with its functions.
			assertEquals(0, count("select * from module where moduleid = 'h17mod'"));
			assertEquals(0, count("select * from function where moduleid = 'h17mod'"));
		} finally {
			jdo.close();
		}
	}

	@Test
	public void roleWithItsFunctions() throws Exception {
		JDO jdo = new JDO("role");
		try {
			// Role links need existing functions, so a module and three functions are inserted
			// directly.
			QueryFactory.executeUpdateSQL("insert into module (moduleid, modulename) values ('h17m2', 'h17')");
			QueryFactory.executeUpdateSQL("insert into function (functionid, functionname, moduleid) values "
					+ "('h17a', 'a', 'h17m2'), ('h17b', 'b', 'h17m2'), ('h17c', 'c', 'h17m2')");
			Role r = new Role(null, jdo);
			BizObject role = new BizObject("role");
			role.set("roleid", "h17role");
			role.set("rolename", "h17");
			r.setRole(role);
			List<BizObject> funs = new ArrayList<BizObject>();
			funs.add(fun("h17a", "a"));
			funs.add(fun("h17b", "b"));
			r.setFunctions(funs);
			r.save();

			// saving again replaces the role's functions
			Role loaded = new Role(null, jdo);
			loaded.refreshById("h17role");
			String names = "";
			for (Object f : loaded.getFunctions())
				names += ((BizObject) f).getString("functionname");
			// The order of the loaded functions is not fixed, so both orders are accepted.
			assertTrue(names, names.equals("ab") || names.equals("ba"));
			funs = new ArrayList<BizObject>();
			funs.add(fun("h17c", "c"));
			loaded.setFunctions(funs);
			loaded.save();
			loaded.refreshById("h17role");
			// The second save replaces the role's links, so only c is left.
			assertEquals(1, loaded.getFunctions().size());
			assertEquals("c", ((BizObject) loaded.getFunctions().get(0)).getString("functionname"));

			loaded.delete();
			assertEquals(0, count("select * from role where roleid = 'h17role'"));
			// delete removes the role and its link rows.
			assertEquals(0, count("select * from re_fun_role where roleid = 'h17role'"));
		} finally {
			jdo.close();
		}
	}
}
