package sand.mail;

/**
 * 邮件发送 server：MailSend/MailSend3 经 Transport.send 同步发送，每封信自开自关连接，
 * 没有后台线程或常驻连接，停止时无事可做
 */
public class MailServer {
	public static void shutdown() {
	}
}
