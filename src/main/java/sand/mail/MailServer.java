package sand.mail;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 邮件发送 server：后台发送邮件的线程
 */
public class MailServer {
	static ExecutorService pool = Executors.newSingleThreadExecutor();

	public static void shutdown() {
		pool.shutdown();
	}
}
