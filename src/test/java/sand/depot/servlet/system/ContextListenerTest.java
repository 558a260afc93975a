/*
 * Checks start-up and shut-down of the application. After TestEnv.start, the schema structure, the
 * memcached pool and the shared client must all be live. Then contextDestroyed must stop the pool,
 * leave no database session open and empty the online-user map.
 */
package sand.depot.servlet.system;

import static org.junit.Assert.*;

import javax.servlet.ServletContextEvent;

import org.junit.Test;

import com.whalin.MemCached.SockIOPool;

import sand.TestEnv;
import sand.basic.Global;
import tool.dao.DBPool;
import tool.dao.SingletonStructure;

/** J1: start-up as Tomcat does it, then shut-down releases what it started. */
public class ContextListenerTest {

	@Test
	public void startAndStop() throws Exception {
		TestEnv.start();
		assertTrue(SingletonStructure.isInitialed());
		assertEquals("basic", SingletonStructure.getMAIN_SCHEMA());
		assertTrue(SockIOPool.getInstance().isInitialized());
		// This round trip through Global.mcc proves the pool serves requests and does not merely
		// report itself initialized.
		Global.mcc.set("ContextListenerTest", "x");
		assertEquals("x", Global.mcc.get("ContextListenerTest"));

		// Only the shutdown hook runs here; start-up already came from TestEnv.
		new ContextListener().contextDestroyed(new ServletContextEvent(TestEnv.context));
		assertFalse(SockIOPool.getInstance().isInitialized());
		assertEquals(0, DBPool.getOpensession());
		assertTrue(Global.onlineMap.isEmpty());
	}
}
