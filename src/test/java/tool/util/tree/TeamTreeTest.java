/*
 * Checks that TeamTree turns team rows in bow_team and their parent links in bow_teamrelation into
 * a menu script, reuses that script until a cache clear, and that the admin clearCache action
 * empties picklist caches. start seeds team A under TOP and team B under A. cleanUp runs before
 * the seed, to drop rows a failed run left, and again after the class, each time also emptying the
 * static AbstractFolderTree.staticContent map that both tests clear first.
 */
package tool.util.tree;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sand.TestEnv;
import sand.actionhandler.system.AdminAHTest;
import sand.depot.tool.system.SystemKit;
import tool.dao.QueryFactory;

/** TeamTree's menu script from bow_team / bow_teamrelation, its cache and clearCache (J33, J9) */
public class TeamTreeTest {
	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
		cleanUp();
		// The name holds &, <, quotes and > so the test can check that they are escaped inside the
		// script string.
		sql("insert into bow_team (teamid, teamname) values ('ttt-a', 'R&D <\"A\">'), ('ttt-b', 'B team')");
		sql("insert into bow_teamrelation (id, parentid, childid) values ('ttt-1', 'TOP', 'ttt-a'), ('ttt-2', 'ttt-a', 'ttt-b')");
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		sql("delete from bow_teamrelation where id like 'ttt-%'");
		sql("delete from bow_team where teamid like 'ttt-%'");
		AbstractFolderTree.staticContent.clear();
	}

	static void sql(String s) throws Exception {
		QueryFactory.executeUpdateSQL(s);
	}

	static TeamTree tree() {
		TeamTree t = new TeamTree();
		t.setUrl("team.jsp");
		t.setPlusImgPath("plus.gif");
		return t;
	}

	@Test
	public void menuScriptOfTheTeams() {
		// Cleared so the script is built from the current rows, not from one another test left in
		// the static map.
		AbstractFolderTree.staticContent.clear();
		String s = tree().getTreeContent();
		assertTrue(s.startsWith("<script>"));
		assertTrue(s.contains("menuplusimg=\"plus.gif\""));
		assertTrue(s.contains("\"0+\u6240\u6709\u7ec4\u7ec7|\""));
		// level, html-escaped name written safely into a script string, link with the team id
		assertTrue(s, s.contains("\"1+R\\u0026amp;D \\u0026lt;\\u0026quot;A\\u0026quot;\\u0026gt;|team.jsp?id=ttt-a\""));
		// B sits under A, so it comes at level 2 and after A in the script.
		assertTrue(s.indexOf("\"2+B team|team.jsp?id=ttt-b\"") > s.indexOf("ttt-a"));
		assertTrue(s.endsWith(" menuwrite(); \n </script>"));
	}

	@Test
	public void cachedUntilClearCache() throws Exception {
		AbstractFolderTree.staticContent.clear();
		String before = tree().getTreeContent();
		sql("insert into bow_team (teamid, teamname) values ('ttt-c', 'C team')");
		sql("insert into bow_teamrelation (id, parentid, childid) values ('ttt-3', 'ttt-b', 'ttt-c')");
		// The rows for C are new, but a cacheable tree still returns the old script; only a tree
		// with caching off reads C, at level 3 (TOP, A, B, C).
		assertEquals(before, tree().getTreeContent());
		TeamTree fresh = tree();
		fresh.setCacheable(false);
		assertTrue(fresh.getTreeContent().contains("\"3+C team|team.jsp?id=ttt-c\""));

		if (SystemKit.cacheListMap == null)
			SystemKit.cacheListMap = new HashMap();
		// clearCache as admin must drop the "ttt" list but keep "ttt_metalist"; the test removes
		// that entry itself afterwards.
		SystemKit.cacheListMap.put("ttt", new ArrayList());
		SystemKit.cacheListMap.put("ttt_metalist", new ArrayList());
		assertEquals("清除 picklist 缓存成功！", AdminAHTest.call("system.AdminAH.clearCache", "admin").getAttribute("tipInfo"));
		assertNull(SystemKit.cacheListMap.get("ttt"));
		assertNotNull(SystemKit.cacheListMap.remove("ttt_metalist"));
		// After the admin clearCache the cacheable tree shows C, so that action empties the tree
		// cache as well.
		assertTrue(tree().getTreeContent().contains("ttt-c"));
		// The same action under the user "duty" answers with a no-permission tip.
		assertTrue(AdminAHTest.call("basic.AdministratorActionHandler.clearCache", "duty").getAttribute("tipInfo").toString().startsWith("您没有权限"));
	}
}
