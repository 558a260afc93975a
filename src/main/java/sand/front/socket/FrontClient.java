/*
 * Acts as a terminal. It sends one framed test message to host:port, with a TPDU built from
 * FrontGlobal.clientNII, and returns the raw reply bytes.
 */
package sand.front.socket;

import sand.depot.tool.system.InfoException;
import tool.handlestring.StringFormat;
import tool.socket.TcpSocket;

/** 模拟终端：向前置发一笔测试报文 */
public class FrontClient {

	/** 报文为 TPDU(60 + clientNII + 0000) + "test"，返回前置的应答(失败时 "0009") */
	public static byte[] sendTest(String host, int port) {
		// Checked first because the NII must fill exactly four digits of the ten-digit TPDU
		// string.
		if (!FrontGlobal.clientNII.matches("\\d{4}"))
			throw new InfoException("NII 应为 4 位数字：" + FrontGlobal.clientNII);
		// For NII 1234 the string 6012340000 goes through ASC2BCD and "test" is appended.
		// ISO-8859-1 then turns each char of the result into one byte.
		byte[] msg = (StringFormat.ASC2BCD("60" + FrontGlobal.clientNII + "0000") + "test").getBytes(
				java.nio.charset.StandardCharsets.ISO_8859_1);
		// frame adds only the 2-byte length header (no head), and the socket's answer is returned
		// unparsed.
		return new TcpSocket().run(FrontGlobal.frame(null, msg), host, port);
	}
}
