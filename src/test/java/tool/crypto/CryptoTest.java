package tool.crypto;

import static org.junit.Assert.*;

import java.util.Base64;

import org.junit.Test;

public class CryptoTest {
	/** des gives the hex form stored in employee.password/fieldpasswd (seed admin) and deDes reads it back */
	@Test
	public void desRoundTrip() {
		Crypto c = new Crypto();
		assertEquals("572160B90A1ACA59", c.des("admin"));
		assertEquals("admin", c.deDes("572160B90A1ACA59"));
		String s = "仓库-Depot 2026!";
		assertEquals(s, c.deDes(c.des(s)));
		assertNotEquals(c.des("admin"), c.des("admin2"));
	}

	/** the CBC form with a caller's key travels as Base64 */
	@Test
	public void cbcRoundTrip() throws Exception {
		byte[] e = Crypto.Encrypt("领料单 42", "12345678");
		assertArrayEquals(e, Crypto.desEncrypt("领料单 42", "12345678"));
		assertEquals("领料单 42", new String(Crypto.Decrypt(Base64.getEncoder().encodeToString(e), "12345678"), "UTF-8"));
		assertNull(Crypto.Decrypt(Base64.getEncoder().encodeToString(e), "87654321"));
	}

	@Test(expected = RuntimeException.class)
	public void deDesRejectsWhatDesDidNotMake() {
		new Crypto().deDes("572160B90A1ACA");
	}
}
