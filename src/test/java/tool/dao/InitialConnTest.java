/*
 * Starts the DAO without a container from depot.* system properties, which must be set before
 * initialMySql. Once the structure is initialised, the seed employee admin can be read. initial()
 * then installs a pool on the soft catalogue, and a connection from getConnection2 is expected to
 * report that catalogue. The connection is released in finally.
 */
package tool.dao;

import static org.junit.Assert.*;

import java.sql.Connection;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.junit.Test;

/** J35: the DAO started without a container (own JVM: SingletonStructure loads once). */
public class InitialConnTest {
	/**
	 * The port comes from db.port, with 3306 as the default.
	 */
	static final String URL = "jdbc:mariadb://127.0.0.1:" + System.getProperty("db.port", "3306")
			+ "/basic?useMysqlMetadata=true&tinyInt1isBit=false";

	@Test
	public void initialMySqlThenTwoDataSources() throws Exception {
		System.setProperty("depot.jdbc.driver", "org.mariadb.jdbc.Driver");
		System.setProperty("depot.jdbc.url", URL);
		System.setProperty("depot.jdbc.user", "depot");
		System.setProperty("depot.jdbc.password", "depot");
		System.setProperty("depot.schemas", "basic");
		InitialConn.initialMySql();
		assertTrue(SingletonStructure.isInitialed());
		BizObject admin = new QueryFactory("employee").getByID("admin");
		assertEquals("admin", admin.getString("loginname"));

		DataSource second = new DataSource();
		second.setDriverClassName("org.mariadb.jdbc.Driver");
		// This is the same URL with the basic catalogue swapped for soft.
		second.setUrl(URL.replace("/basic?", "/soft?"));
		second.setUsername("depot");
		second.setPassword("depot");
		// One pool is passed for both arguments, so every connection it hands out is on soft.
		InitialConn.initial(second, second);
		Connection con = DBPool.getInstance().getConnection2();
		try {
			assertEquals("soft", con.getCatalog());
		} finally {
			DBPool.getInstance().releaseConnection(con);
		}
	}
}
