package tool.util;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Mail goes to a local GreenMail SMTP server named by the mail.smtp.host/port settings. GreenMail runs in its own
 * class loader, as a separate server would: it opens the JVM's default mail session without an authenticator,
 * MailSend opens it with MyAuthenticator, and javax.mail lets only one of them have it.
 */
public class MailSendTest {
	static Object smtp;

	@BeforeClass
	public static void start() throws Exception {
		List<URL> urls = new ArrayList<URL>();
		for (String p : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator))
			urls.add(new File(p).toURI().toURL());
		ClassLoader cl = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent());
		Object setup = cl.loadClass("com.icegreen.greenmail.util.ServerSetupTest").getField("SMTP").get(null);
		smtp = cl.loadClass("com.icegreen.greenmail.util.GreenMail").getConstructor(setup.getClass()).newInstance(setup);
		call(smtp, "start");
		call(smtp, "setUser", "sender@mail.example", "sender@mail.example", "YOUR_MAIL_PASSWORD"); // MyAuthenticator's
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", call(setup, "getPort").toString());
	}

	@AfterClass
	public static void stop() throws Exception {
		call(smtp, "stop");
	}

	static Object call(Object o, String name, Object... args) throws Exception {
		for (Method m : o.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return m.invoke(o, args);
		throw new NoSuchMethodException(name);
	}

	@Test
	public void sendBoth() throws Exception {
		MailSend.SndMsg("boss@depot.test", "库存报警");
		MailSend3.SndMsg("boss3@depot.test", "第三封");
		Object[] m = (Object[]) call(smtp, "getReceivedMessages");
		ClassLoader own = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(smtp.getClass().getClassLoader()); // GreenMail's mail handlers
		assertEquals(2, m.length);
		assertEquals("boss@depot.test", ((Object[]) call(m[0], "getAllRecipients"))[0].toString());
		assertEquals("sender@mail.example", ((Object[]) call(m[0], "getFrom"))[0].toString());
		assertTrue(call(m[0], "getSubject").toString().length() > 0);
		assertTrue(call(m[0], "getContent").toString().trim().endsWith("--库存报警"));
		assertTrue(call(m[1], "getContent").toString().trim().endsWith("--第三封"));
		Thread.currentThread().setContextClassLoader(own);
	}
}
