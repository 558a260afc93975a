/*
 * Tests the FrontAH relay end to end over real sockets. A daemon thread runs a loopback echo
 * server: it reads one frame with a two-byte big-endian length, stores it in echoed, writes it
 * back and closes. Each test starts a relay on a free port aimed at that server, sends frames as a
 * plain TCP client, and checks the status page, the reply bytes and the FrontGlobal counters.
 * stopFront runs after every test so that no relay outlives it.
 */
package sand.actionhandler.basic;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.servlet.ServletContextEvent;

import org.apache.log4j.PropertyConfigurator;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import sand.TestEnv;
import sand.depot.servlet.system.FrontContextListener;
import sand.front.socket.FrontGlobal;
import tool.dao.BizObject;

/** 前置转发到本地回显端(原样回一笔报文后断开)，终端为普通 TCP 客户端 */
public class FrontAHTest {
	static ServerSocket echo;
	/**
	 * The echo thread writes it and test threads read it, hence volatile. It holds the frame
	 * together with its length prefix.
	 */
	static volatile byte[] echoed;

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
		echo = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread() {
			public void run() {
				while (true)
					try (Socket s = echo.accept()) {
						DataInputStream in = new DataInputStream(s.getInputStream());
						// For example, a prefix of 00 05 gives a 7-byte array, with the body read
						// into offsets 2 to 6.
						byte[] b = new byte[in.readUnsignedShort() + 2];
						in.readFully(b, 2, b.length - 2);
						// The prefix is rebuilt from the body length, so the echo equals the
						// received frame.
						b[0] = (byte) ((b.length - 2) >> 8);
						b[1] = (byte) (b.length - 2);
						echoed = b;
						s.getOutputStream().write(b);
					} catch (Exception e) {
						if (echo.isClosed())
							return;
					}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	@AfterClass
	public static void end() throws Exception {
		echo.close();
	}

	@After
	public void stopFront() {
		FrontGlobal.stop();
	}

	static MockHttpServletRequest req;

	static MockHttpServletResponse call(String method, String... params) throws Exception {
		MockHttpServletResponse res = TestEnv.call(null, "basic.FrontAH." + method, params);
		req = TestEnv.lastRequest;
		return res;
	}

	static String status() {
		return ((BizObject) req.getAttribute("obj")).getString("status");
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static String startRelay(String tpdu) throws Exception {
		String port = String.valueOf(freePort());
		call("start", "port", port, "haveTpdu", tpdu, "target", "127.0.0.1:" + echo.getLocalPort(), "enableTransfer", "1");
		assertEquals("运行中", status());
		return port;
	}

	/** 普通 TCP 客户端：发一帧，读到对方断开 */
	static byte[] send(int port, byte[] data) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			// A relay that never closes fails the read after ten seconds instead of hanging the
			// test.
			s.setSoTimeout(10000);
			s.getOutputStream().write(new byte[] { (byte) (data.length >> 8), (byte) data.length });
			s.getOutputStream().write(data);
			InputStream in = s.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads until the peer closes, so an empty result means the relay closed without
			// answering.
			for (int b; (b = in.read()) >= 0;)
				out.write(b);
			return out.toByteArray();
		}
	}

	static String hex(byte[] b) {
		return tool.socket.SocketDataUtils.bytes2Hex(b).trim();
	}

	@Test
	public void statusStartRelayStopAndRestart() throws Exception {
		FrontGlobal.stop();
		assertEquals("/front/serverStatus.jsp", call("showStatus").getForwardedUrl());
		assertEquals("停止", status());

		int port = Integer.parseInt(startRelay("0"));
		int received = FrontGlobal.received, sent = FrontGlobal.sent;
		// With TPDU off, the echo comes back whole, 00 05 being the length of hello, and each
		// counter rises by one.
		assertEquals("00 05 68 65 6c 6c 6f", hex(send(port, "hello".getBytes())));
		assertEquals(received + 1, FrontGlobal.received);
		assertEquals(sent + 1, FrontGlobal.sent);

		call("stop");
		assertEquals("停止", status());
		try {
			new Socket("127.0.0.1", port).close();
			fail("still listening");
		} catch (java.net.ConnectException e) {
		}
		call("restart");
		assertEquals("运行中", status());
		assertEquals(port, ((BizObject) req.getAttribute("obj")).getInt("port", 0));
		assertEquals("00 02 6f 6b", hex(send(port, "ok".getBytes())));
	}

	@Test
	public void sendTestCarriesTheClientNiiThroughTheRelay() throws Exception {
		startRelay("1");
		int sent = FrontGlobal.sent;
		call("sendTest", "nii", "0003");
		// Nine bytes in all: a five-byte header with 00 03 right after 60, then the four bytes of
		// test.
		assertEquals("00 09 60 00 03 00 00 74 65 73 74", hex(echoed));
		assertEquals(sent + 1, FrontGlobal.sent);
		assertFalse(FrontGlobal.haveTpdu);

		assertEquals("/template/basic/msg.jsp", call("sendTest", "nii", "3").getForwardedUrl());
		assertEquals("NII 应为 4 位数字：3", req.getAttribute("tipInfo"));
	}

	@Test
	public void tpduIsStrippedToTheTargetAndAnsweredWithSwappedNii() throws Exception {
		int port = Integer.parseInt(startRelay("1"));
		byte[] msg = { 0x60, 0x00, 0x03, 0x00, 0x01, 'p', 'i', 'n', 'g' };
		// The target gets only ping. The client's reply puts the header back with its two NII
		// fields swapped, so 00 01 now comes before 00 03.
		assertEquals("00 09 60 00 01 00 03 70 69 6e 67", hex(send(port, msg)));
		assertEquals("00 04 70 69 6e 67", hex(echoed));
	}

	@Test
	public void refusedStartsAndAMissingTarget() throws Exception {
		String port = startRelay("0");
		// With running cleared, the next start is not treated as already running. It then fails to
		// listen on the port that the first relay still holds.
		FrontGlobal.running = false;
		call("start", "port", port, "target", "127.0.0.1:1", "enableTransfer", "1");
		assertTrue((String) req.getAttribute("tipInfo"), ((String) req.getAttribute("tipInfo")).startsWith("端口 " + port + " 无法监听"));
		assertFalse(FrontGlobal.running);
		FrontGlobal.stop();

		call("start", "port", port, "target", "nohost", "enableTransfer", "1");
		assertEquals("转发目标应为 主机:端口，现为：nohost", req.getAttribute("tipInfo"));

		// Nothing listens on this target, so the message counts as received but not as sent, and
		// the client gets no bytes.
		call("start", "port", port, "target", "127.0.0.1:" + freePort(), "enableTransfer", "1");
		int received = FrontGlobal.received, sent = FrontGlobal.sent;
		assertEquals(0, send(Integer.parseInt(port), "lost".getBytes()).length);
		assertEquals(received + 1, FrontGlobal.received);
		assertEquals(sent, FrontGlobal.sent);
	}

	@Test
	public void withoutTransferMessagesAreOnlyCounted() throws Exception {
		int port = freePort();
		// Without enableTransfer, the relay only counts what arrives and answers nothing.
		call("start", "port", String.valueOf(port));
		int received = FrontGlobal.received;
		assertEquals(0, send(port, "quiet".getBytes()).length);
		assertEquals(received + 1, FrontGlobal.received);
	}

	@Test
	public void theListenerStopsTheServerWhenTheProgramStops() throws Exception {
		startRelay("0");
		FrontContextListener l = new FrontContextListener();
		ServletContextEvent e = new ServletContextEvent(TestEnv.context);
		l.contextInitialized(e);
		l.contextDestroyed(e);
		// Reloads the test log4j settings after contextDestroyed, before later tests log.
		PropertyConfigurator.configure(getClass().getResource("/log4j.properties"));
		assertFalse(FrontGlobal.running);
	}
}
