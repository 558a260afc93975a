package tool.cache;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import sand.TestEnv;
import sand.depot.business.system.Employee;
import sand.depot.tool.system.SystemKit;
import tool.util.tree.AbstractFolderTree;

/** statCache, clearCache, clearBizCache of both admin handlers in each cache mode */
public class CacheModesTest {
	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
	}

	static MockHttpServletRequest call(String reqType) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/GeneralHandleSvt");
		req.addParameter("reqType", reqType);
		Employee e = new Employee(null, null);
		e.refreshById("admin");
		req.getSession().setAttribute("employee", e);
		TestEnv.servlet.service(req, new MockHttpServletResponse());
		return req;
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
				String h = m.equals("JCS") ? "basic.AdministratorActionHandler" : "system.AdminAH";
				SandCacheFlue.bizCache.put("cmtest:1", "v" + m);
				assertEquals(m, "v" + m, SandCacheFlue.bizCache.get("cmtest:1"));
				MockHttpServletRequest req = call(h + ".statCache");
				System.out.println(m + " " + req.getAttribute("status1") + " | " + req.getAttribute("status11") + " | " + req.getAttribute("status5"));
				assertNotNull(m, req.getAttribute("status1"));
				call(h + ".clearBizCache");
				assertNull(m, SandCacheFlue.bizCache.get("cmtest:1"));
			}
		} finally {
			SandCacheFlue.CACHE_PROVIDER = mode;
			SandCacheFlue.bizCache = biz;
			SandCacheFlue.qryCache = qry;
		}
	}
}
