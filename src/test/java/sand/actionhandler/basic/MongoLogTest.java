/*
 * Starts TestEnv with servername 1card250 so that a MongoDB stub is bound. It lists log entries
 * through ErpLogActionHandler filtered by method and views one by its _id, both as DBObjects. An
 * anonymous list call is answered with the message page.
 */
package sand.actionhandler.basic;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.mongodb.DBObject;

import sand.TestEnv;
import sand.actionhandler.system.ActionHandler;

/** J12: on server 1card250 the operation log also goes to MongoDB's logs (own JVM: servername is static). */
public class MongoLogTest {

	@BeforeClass
	public static void start() throws Exception {
		// Must be set before TestEnv.start, which reads it when deciding whether to start the
		// stub.
		System.setProperty("servername", "1card250");
		TestEnv.start();
	}

	@Test
	public void listAndViewTheMongoLog() throws Exception {
		TestEnv.call("admin", "basic.ErpLogAH.getLocale");
		// Only the getLocale call above matches getLoc.
		MockHttpServletResponse res = TestEnv.call("admin", "basic.ErpLogActionHandler.listErpLog", "erplog$usemethod", "getLoc");
		assertEquals("/erplog/erpLogList.jsp", res.getForwardedUrl());
		List<DBObject> v = (List<DBObject>) TestEnv.lastRequest.getAttribute("objList");
		assertEquals(1, v.size());
		assertEquals("admin", v.get(0).get("userid"));

		TestEnv.call("admin", "basic.ErpLogActionHandler.viewErpLog", "objId", v.get(0).get("_id").toString());
		assertEquals("getLocale", ((DBObject) TestEnv.lastRequest.getAttribute("obj")).get("usemethod"));
	}

	@Test
	public void anonymousIsRefused() throws Exception {
		assertEquals(ActionHandler.MSG_PAGE, TestEnv.call(null, "basic.ErpLogActionHandler.listErpLog").getForwardedUrl());
	}
}
