/*
 * TCP front service. It accepts terminal messages on port, logs and counts them, and, when
 * enableTransfer is set, relays each one to transferTarget and writes the framed answer back.
 * start binds a ServerSocket and runs a daemon accept thread that spawns one daemon thread per
 * connection. Each connection thread runs serve, which reads one length-prefixed message and calls
 * relay. relay strips or swaps the TPDU and uses frame for both the outgoing request and the
 * reply. All state is static and shared: configuration fields are read at call time, counters
 * change under the class lock, and stop closes the socket, which ends the accept loop.
 */
package sand.front.socket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.apache.log4j.Logger;

import sand.depot.tool.system.InfoException;
import tool.socket.SysLog;
import tool.socket.TcpSocket;

/**
 * 前置服务：在 port 上接收终端报文(2 字节长度头 + 数据，每个连接一笔)，计数并记收发 log；
 * enableTransfer 时转发给应用程序(transferTarget 主机:端口)，把应答送回终端。
 * haveTpdu 时数据前有 5 字节 TPDU(60 + 目的 NII + 源 NII)：转发时去掉，应答时加上并交换两个 NII。
 */
public class FrontGlobal {
	static Logger logger = Logger.getLogger(FrontGlobal.class);

	public static int port = 9001;
	/**
	 * Updated only through count, which is synchronized on the class; nothing here resets them.
	 */
	public static int received = 0;
	public static int sent = 0;
	public static boolean haveTpdu = false;
	public static boolean enableTransfer = false;
	/**
	 * Set by start after a successful bind and cleared by stop. Only start reads it, to ignore a
	 * second call while a server is open.
	 */
	public static volatile boolean running = false;
	public static String clientNII = "0000";
	static String transferTarget = "";
	static ServerSocket server;

	public static String getTransferTarget() {
		return transferTarget;
	}

	public static void setTransferTarget(String target) {
		// null becomes "" so that start's host:port check and relay's split always get a string.
		transferTarget = target == null ? "" : target.trim();
	}

	public static synchronized void start() {
		if (running)
			return;
		if (enableTransfer && !transferTarget.matches("[^:]+:\\d+"))
			throw new InfoException("转发目标应为 主机:端口，现为：" + transferTarget);
		try {
			server = new ServerSocket(port);
		} catch (IOException e) {
			throw new InfoException("端口 " + port + " 无法监听：" + e.getMessage());
		}
		// Set only after the port is bound, so a failed bind leaves the service stopped and start
		// can be called again.
		running = true;
		// The accept thread keeps its own socket in a local. After restart, the old thread sees
		// its closed socket and exits, while the new thread serves the new socket.
		final ServerSocket ss = server;
		Thread t = new Thread("front-" + port) {
			public void run() {
				while (!ss.isClosed()) {
					try {
						final Socket s = ss.accept();
						Thread c = new Thread() {
							public void run() {
								serve(s);
							}
						};
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						// After stop, accept throws because its socket was closed. That case is
						// expected and not logged, and the loop then ends on the isClosed check.
						if (!ss.isClosed())
							logger.error("accept: " + e);
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		logger.info("front started on " + port);
	}

	public static synchronized void stop() {
		running = false;
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
			logger.error(e);
		}
		// Clearing server lets a later start bind again. Connections already accepted keep running
		// on their own threads.
		server = null;
	}

	public static void restart() {
		stop();
		start();
	}

	/**
	 * Synchronized because many connection threads update the same two static counters.
	 */
	static synchronized void count(boolean in) {
		if (in)
			received++;
		else
			sent++;
	}

	static void serve(Socket s) {
		// Accept time in milliseconds, used to tie this connection's receive and send log entries
		// together. Two connections in the same millisecond get the same number.
		long socketNo = System.currentTimeMillis();
		String ip = s.getInetAddress().getHostAddress();
		SysLog sysLog = new SysLog();
		try {
			// A peer silent for 90 seconds during a read raises SocketTimeoutException, an
			// IOException, so the error is logged and the socket closed.
			s.setSoTimeout(90000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			// The 2-byte big-endian unsigned header gives the body length, from 0 to 65535. A
			// header of 00 0A makes readFully wait for 10 bytes, and it throws EOFException if the
			// peer sends fewer.
			byte[] msg = new byte[in.readUnsignedShort()];
			in.readFully(msg);
			// Counted only after the whole body has arrived, so truncated messages never reach the
			// counter or the log.
			count(true);
			sysLog.log(new String(msg, "ISO-8859-1"), "receive", ip, s.getPort(), socketNo);
			// Without transfer the terminal gets no reply; the finally block still closes the
			// socket.
			if (!enableTransfer)
				return;
			byte[] answer = relay(msg);
			if (answer == null)
				return;
			OutputStream out = s.getOutputStream();
			out.write(answer);
			out.flush();
			count(false);
			sysLog.log(new String(answer, "ISO-8859-1"), "send", ip, s.getPort(), socketNo);
		} catch (IOException e) {
			logger.error("front " + ip + ": " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** 转发一笔报文，返回给终端的应答帧；报文不全或目标没有完整应答时为 null */
	static byte[] relay(byte[] msg) {
		byte[] tpdu = null;
		byte[] body = msg;
		if (haveTpdu) {
			if (msg.length < 5)
				return null;
			// A TPDU 60 A1 A2 B1 B2 becomes 60 B1 B2 A1 A2. The first byte stays and the two
			// 2-byte NIIs swap places, so the reply is addressed back to the sender.
			tpdu = new byte[] { msg[0], msg[3], msg[4], msg[1], msg[2] };
			body = Arrays.copyOfRange(msg, 5, msg.length);
		}
		String[] t = transferTarget.split(":");
		byte[] ans = new TcpSocket().run(frame(null, body), t[0], Integer.parseInt(t[1]));
		// The answer must be one complete frame: its first two bytes, read big-endian, must equal
		// the remaining length. For example, 00 05 followed by 5 bytes passes, while an empty or
		// short answer fails and nothing is sent back.
		if (ans.length < 2 || ((ans[0] & 0xFF) << 8 | (ans[1] & 0xFF)) != ans.length - 2) {
			logger.error("no answer from " + transferTarget + ": " + new String(ans));
			return null;
		}
		// The target's own length header is dropped, and frame builds a new one that covers the
		// swapped TPDU plus the body.
		return frame(tpdu, Arrays.copyOfRange(ans, 2, ans.length));
	}

	/** 2 字节长度头 + head + data */
	static byte[] frame(byte[] head, byte[] data) {
		int hl = head == null ? 0 : head.length;
		byte[] f = new byte[2 + hl + data.length];
		// High byte of head plus data length. A 5-byte head with 300 data bytes gives 305 =
		// 0x0131, so f[0]=0x01 and f[1]=0x31. Lengths above 65535 lose their upper bits in the
		// byte casts.
		f[0] = (byte) ((hl + data.length) >> 8);
		f[1] = (byte) (hl + data.length);
		if (head != null)
			System.arraycopy(head, 0, f, 2, hl);
		System.arraycopy(data, 0, f, 2 + hl, data.length);
		return f;
	}
}
