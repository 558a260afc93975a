/*
 * Exercises the socket helper classes against files and a loopback peer. conf() runs once before
 * any test and writes the host and system-description settings under the shared web path.
 * TcpSocket is checked in a full round trip and through the receive log it writes. logFile
 * rebuilds the dated path that log is expected at. Pack, SysLog, SocketDataUtils and StringFormat
 * are checked by plain input and output pairs.
 */
package tool.socket;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import tool.handlestring.StringFormat;

/** 文件夹取系统属性 socket.webpath(pom 设为 target/socket/) */
public class SocketLibTest {
	/**
	 * Settings and logs are both resolved under this folder, so the tests read the same tree that
	 * the code under test writes.
	 */
	static File dir = new File(SocketDataUtils.WEBPATH);

	@BeforeClass
	public static void conf() throws Exception {
		// Files.write does not create parent folders, so sysCfg must exist first.
		new File(dir, "sysCfg").mkdirs();
		// Three host cases: 01_pay has an IP and a port, 02_pay has a port above 65535 that
		// getPort is expected to turn into 0, and 03 is absent so getIP is expected to give its
		// unknown-IP text.
		Files.write(new File(dir, "sysCfg/hostInfo.conf").toPath(),
				"01_pay_IP=127.0.0.1\n01_pay_port=9107\n02_pay_port=99999\n".getBytes());
		// Code 01 maps to SALE, which appears in two columns of the business line built from "01",
		// "01" below.
		Files.write(new File(dir, "sysCfg/systemDesc.conf").toPath(), "01=SALE\n".getBytes());
	}

	/**
	 * Cuts the log timestamp into its first 4, next 2 and next 2 characters; a stamp starting
	 * 20250102 gives log/Y2025/M01/D02/<type>.log.
	 */
	static File logFile(String type) {
		String t = SocketDataUtils.getTimeForLog();
		return new File(dir, "log/Y" + t.substring(0, 4) + "/M" + t.substring(4, 6) + "/D" + t.substring(6, 8) + "/" + type + ".log");
	}

	/**
	 * Tests inspect only the last lines, so anything written to the same day's log earlier does
	 * not affect them.
	 */
	static List<String> lines(String type) throws Exception {
		return Files.readAllLines(logFile(type).toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void tcpSocketRunSendsAndReadsTheAnswerUntilThePeerCloses() throws Exception {
		// Port 0 lets the system choose a free port, and a backlog of 1 is enough for the single
		// client.
		final ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// The peer reads the 4-byte request, answers in two writes 100 ms apart, and then closes.
		// run must keep reading until the close to get the whole answer.
		new Thread() {
			public void run() {
				try (Socket s = peer.accept()) {
					byte[] b = new byte[4];
					s.getInputStream().read(b);
					s.getOutputStream().write(("got " + new String(b)).getBytes());
					s.getOutputStream().flush();
					Thread.sleep(100);
					s.getOutputStream().write(" and more".getBytes());
				} catch (Exception e) {
				}
			}
		}.start();
		int port = peer.getLocalPort();
		assertEquals("got ping and more", new String(new TcpSocket().run("ping".getBytes(), "127.0.0.1", port)));
		// Once the listener is closed, the second run below cannot connect.
		peer.close();
		List<String> rcv = lines("receive");
		// Each receive entry is a title line followed by hex dump lines. The 17-byte answer takes
		// two dump lines, so the title is the third line from the end.
		String title = rcv.get(rcv.size() - 3);
		assertTrue(title, title.startsWith("> NO=") && title.contains(" 127.0.0.1:" + port + " receive from front:"));
		// Dump rows hold 12 bytes in groups of four, followed by the same bytes as text after
		// "->". The 5 remaining bytes are padded to the full row width.
		assertEquals("[67][6f][74][20] [70][69][6e][67] [20][61][6e][64]  -> got  ping  and ", rcv.get(rcv.size() - 2));
		assertEquals("[20][6d][6f][72] [65]                               ->  mor e", rcv.get(rcv.size() - 1));

		// With nothing listening, run is expected to return the text 0009 rather than throw.
		assertEquals("0009", new String(new TcpSocket().run("ping".getBytes(), "127.0.0.1", port)));
	}

	@Test
	public void packDataFixedWidthAndAFreshBufferAfterAnError() {
		Pack p = new Pack();
		// The expected output shows "12" zero-filled on the left to 5 characters, then XY, then
		// "ab" blank-filled on the right to 4 characters, then XY again.
		assertEquals("00012XY ab  XY", p.packData(new Vector(Arrays.asList("12", "ab")), "A005L0:SXYB:A004RB:SXY"));
		// Two fields are given only one value; the result is ignored. The next call shows that it
		// starts from an empty buffer.
		p.packData(new Vector(Arrays.asList("1")), "A003L0:A003L0");
		assertEquals("07", p.packData(new Vector(Arrays.asList("7")), "A002L0"));
	}

	@Test
	public void sysLogWritesFixedWidthBusinessLines() throws Exception {
		SysLog log = new SysLog();
		String r = log.makeTransResultData("T1", "01", "01", "000123", "6222", "0000", "20250102030405");
		// Each field is padded to a fixed column. The two "01" codes both show as SALE from
		// systemDesc.conf, and the line ends with the success text for result 0000.
		assertEquals("T1    SALE            SALE            000123  6222                  20250102030405  交易成功", r.trim());
		log.log(r, "business");
		List<String> b = lines("business");
		assertEquals(r.trim(), b.get(b.size() - 1).trim());
		// A null field is expected to give null instead of a line.
		assertNull(log.makeEquipErrorLog("T1", null, "x"));
	}

	@Test
	public void socketDataUtilsReadsHostInfoFromTheSetting() {
		assertEquals("127.0.0.1", SocketDataUtils.getIP("01", "pay"));
		assertEquals(9107, SocketDataUtils.getPort("01", "pay"));
		assertEquals(0, SocketDataUtils.getPort("02", "pay"));
		assertEquals("未知IP", SocketDataUtils.getIP("03", "pay"));
		// "12" is left-filled with "0" to 8 characters.
		assertEquals("00000012ab", SocketDataUtils.steadyLength("12", "0", 8, "L") + "ab");
		// The amount is in fen; 150 is divided by 100 and shown with two decimals.
		assertEquals("1.50", SocketDataUtils.fen2yuan("150"));
	}

	@Test
	public void chineseDatesTimesAndPeriods() {
		// The input is yyMMdd; 25 becomes year 2025.
		assertEquals("2025年01月02日", SocketDataUtils.getFormatDate("250102"));
		assertEquals("08时09分10秒", SocketDataUtils.getFormatTime("080910"));
		// Y02 is a two-year period, given as 24 months.
		assertEquals("24 个月", SocketDataUtils.getPeriodDesc("Y02"));
	}

	@Test
	public void subTimeIsTheIntervalInTheUnit() {
		// 23:50 to 00:10 the next day is 20 minutes, so no whole hour has passed.
		assertEquals(0, SocketDataUtils.subTime("20260101235000", "20260102001000", "H"));
		assertEquals(20, SocketDataUtils.subTime("20260101235000", "20260102001000", "m"));
		assertEquals(1, SocketDataUtils.subTime("20260131120000", "20260201120000", "d"));
		// 2025-01-01 to 2026-03-01 is 12 + 2 = 14 months.
		assertEquals(14, SocketDataUtils.subTime("20250101000000", "20260301000000", "M"));
		assertEquals(13, SocketDataUtils.subTime("20260101000000", "20260101130000", "H"));
		// A time shorter than 14 digits gives -1.
		assertEquals(-1, SocketDataUtils.subTime("2026", "20260101130000", "H"));
	}

	@Test
	public void stringFormatBcdAndIntegers() {
		// Two decimal digits are packed into each char, so six digits give 3 chars and "60"
		// becomes 0x60.
		String bcd = StringFormat.ASC2BCD("600003");
		assertEquals(3, bcd.length());
		assertEquals(0x60, bcd.charAt(0));
		assertEquals("600003", StringFormat.BCD2ASC(bcd));
		// A leading blank is accepted. 10000 is above the maximum and "x" is not a number.
		assertTrue(StringFormat.isValidInteger(" 9999", 0, 9999));
		assertFalse(StringFormat.isValidInteger("10000", 0, 9999));
		assertFalse(StringFormat.isValidInteger("x", 0, 9999));
	}
}
