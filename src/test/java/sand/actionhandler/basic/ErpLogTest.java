/*
 * Checks the operation log kept in the database. A login written into a fresh session, followed by
 * one handled request, lets viewErpLog show that log row with its single login and resolved
 * address. statErpLog groups rows by method using a substring filter. setLocale and getLocale
 * share the JVM default locale, and IpSeeker resolves addresses from the data file under the web
 * root.
 */
package sand.actionhandler.basic;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import sand.TestEnv;
import tool.dao.BizObject;
import tool.dao.JDO;
import tool.dao.QueryFactory;
import tool.ip.IpSeeker;

/** J11: the operation log in MariaDB, with the login addresses. */
public class ErpLogTest {

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
	}

	@Test
	public void viewShowsTheLoginsOfTheClient() throws Exception {
		MockHttpServletRequest login = new MockHttpServletRequest(TestEnv.context);
		// The random session id serves as the client id, so the erplog lookup below finds only
		// rows from this run.
		login.setSession(new MockHttpSession(TestEnv.context, java.util.UUID.randomUUID().toString()));
		JDO jdo = new JDO("loginlog");
		try {
			// Records admin's login for this session through the JDO, which is closed even if the
			// write throws.
			LoginAH.writeSession(login, new QueryFactory("employee").getByID("admin"), jdo);
		} finally {
			jdo.close();
		}
		MockHttpServletRequest req = new MockHttpServletRequest(TestEnv.context, "GET", "/GeneralHandleSvt");
		req.setSession(login.getSession());
		req.addParameter("reqType", "basic.ErpLogAH.getLocale");
		// This request is expected to log one erplog row with the session id as its clientid,
		// which is fetched next by example.
		TestEnv.servlet.service(req, new MockHttpServletResponse());
		BizObject log = new BizObject("erplog");
		log.set("clientid", login.getSession().getId());
		String id = ((BizObject) new QueryFactory("erplog").query(log).get(0)).getId();

		TestEnv.call("admin", "basic.ErpLogAH.viewErpLog", "objId", id);
		assertEquals(id, ((BizObject) TestEnv.lastRequest.getAttribute("obj")).getId());
		List<BizObject> logins = (List<BizObject>) TestEnv.lastRequest.getAttribute("objList");
		assertEquals(1, logins.size());
		assertEquals("管理员", logins.get(0).getString("username"));
		assertEquals("本机地址", logins.get(0).getString("login_address"));
	}

	@Test
	public void statCountsPerMethod() throws Exception {
		TestEnv.call("admin", "basic.ErpLogAH.list");
		// The filter lis is a substring match, so every returned method must contain it. The list
		// call above supplies the ErpLogAH row.
		TestEnv.call("admin", "basic.ErpLogAH.statErpLog", "usemethod", "lis");
		List<BizObject> v = (List<BizObject>) TestEnv.lastRequest.getAttribute("objList");
		BizObject mine = null;
		for (BizObject b : v) {
			assertTrue(b.getString("method").contains("lis"));
			if (b.getString("class").equals(ErpLogAH.class.getName()))
				mine = b;
		}
		assertEquals("list", mine.getString("method"));
		assertTrue(mine.getInt("totalnum", 0) >= 1);
	}

	@Test
	public void setLocale() throws Exception {
		Locale old = Locale.getDefault();
		try {
			MockHttpServletResponse res = TestEnv.call("admin", "basic.ErpLogAH.setLocale", "c", "CN", "l", "zh");
			assertEquals("zh_CN", res.getContentAsString());
			assertEquals("zh_CN", TestEnv.call("admin", "basic.ErpLogAH.getLocale").getContentAsString());
		} finally {
			// Restores the JVM default locale that setLocale changed, so later tests see the
			// original one.
			Locale.setDefault(old);
		}
	}

	@Test
	public void ipSeeker() throws Exception {
		IpSeeker s = IpSeeker.getInstance("src/main/webapp/qqwry.dat");
		assertEquals("局域网 内部网", s.getAddress("192.168.3.4"));
		assertEquals("IANA 文档示例地址", s.getAddress("203.0.113.10"));
		assertEquals("未知地区", s.getAddress("8.8.8.8"));
		assertEquals("未知地区", s.getAddress("300.1.1.1"));
	}
}
