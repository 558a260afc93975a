/*
 * Runs statCache and clearBizCache of two admin handlers under each of four cache providers. For
 * each provider it swaps SandCacheFlue's static provider and rebuilds the caches with init().
 * Before each handler call it stores a key in bizCache and in Global.mcc. It then expects the
 * cache view with status1 as a Map and status2 set, and expects clearing to remove both keys. The
 * original provider and clients are saved first and restored in finally, so later tests in the JVM
 * get them back.
 */
package tool.cache;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import sand.TestEnv;
import sand.actionhandler.system.AdminAHTest;
import sand.basic.Global;

/** statCache and clearBizCache of both admin handlers in each cache mode (J9) */
public class CacheModesTest {
	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
	}

	@Test
	public void statAndClearInEachMode() throws Exception {
		String mode = SandCacheFlue.CACHE_PROVIDER;
		CacheClient biz = SandCacheFlue.bizCache, qry = SandCacheFlue.qryCache;
		try {
			for (String m : new String[] { "MEM", "XMEM", "SPYMEM", "JCS" }) {
				SandCacheFlue.CACHE_PROVIDER = m;
				SandCacheFlue.bizCache = null;
				SandCacheFlue.qryCache = null;
				SandCacheFlue.init();
				for (String h : new String[] { "system.AdminAH", "basic.AdministratorActionHandler" }) {
					SandCacheFlue.bizCache.put("cmtest:1", "v");
					// clearBizCache is expected to empty Global.mcc as well as bizCache.
					Global.mcc.set("cmtest", "v");
					assertEquals(m, "v", SandCacheFlue.bizCache.get("cmtest:1"));
					// The handler name and method are joined with a dot and called as admin.
					MockHttpServletRequest req = AdminAHTest.call(h + ".statCache", "admin");
					assertTrue(req.getAttribute("forwardedUrl").toString().endsWith("basic/cacheView.jsp"));
					assertTrue(m, req.getAttribute("status1") instanceof Map);
					assertNotNull(m, req.getAttribute("status2"));
					assertEquals("清除 BizObject 缓存成功！", AdminAHTest.call(h + ".clearBizCache", "admin").getAttribute("tipInfo"));
					assertNull(m, SandCacheFlue.bizCache.get("cmtest:1"));
					assertNull(m, Global.mcc.get("cmtest"));
				}
			}
		} finally {
			// The restore runs even when an assertion fails part way through the loop.
			SandCacheFlue.CACHE_PROVIDER = mode;
			SandCacheFlue.bizCache = biz;
			SandCacheFlue.qryCache = qry;
		}
	}
}
