/*
 * Logs a user in through LoginAH.writeSession and adds an SSO entry for them. It then fires
 * sessionDestroyed and checks the user has left both the online map and the SSO map. A session
 * that holds no user must pass through the listener without error.
 */
package sand.depot.tool.system;

import static org.junit.Assert.*;

import javax.servlet.http.HttpSessionEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import sand.TestEnv;
import sand.actionhandler.basic.LoginAH;
import sand.basic.Global;
import tool.dao.BizObject;
import tool.dao.JDO;
import tool.dao.QueryFactory;

public class OnlineListenerTest {

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
	}

	@Test
	public void endedSessionLeavesTheOnlineMaps() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest();
		BizObject duty = new QueryFactory("employee").getByID("duty");
		// Closed in finally, so the database session is released even when writeSession fails.
		JDO jdo = new JDO(duty);
		try {
			LoginAH.writeSession(req, duty, jdo);
		} finally {
			jdo.close();
		}
		// Added by hand so the listener's removal from the SSO map can be checked.
		Global.SSoCenter.put("duty", "duty-sso");
		MockHttpSession session = (MockHttpSession) req.getSession();
		assertTrue(Global.onlineMap.containsKey("duty"));

		new OnlineListener().sessionDestroyed(new HttpSessionEvent(session));
		assertFalse(Global.onlineMap.containsKey("duty"));
		assertFalse(Global.SSoCenter.containsKey("duty"));
		// Removes the login-log row written for this mock session's id.
		QueryFactory.executeUpdateSQL("delete from basic.loginlog where clientid='" + session.getId() + "'");

		new OnlineListener().sessionDestroyed(new HttpSessionEvent(new MockHttpSession())); // no user: nothing to do
	}
}
