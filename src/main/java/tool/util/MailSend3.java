/*
 * Builds and sends one plain-text mail to the given address over SMTP with authentication and
 * STARTTLS, using JavaMail. The sender and login are fixed. The host is read from mail.smtp.host
 * with a fixed fallback. main exercises it with a short test body.
 */
package tool.util;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import sand.mail.MyAuthenticator;

public class MailSend3 {

	public MailSend3() {

	}

	public static void SndMsg(String mail, String msg)
			throws AddressException, MessagingException {
		// 发送邮件的主机地址
		String host = System.getProperty("mail.smtp.host", "172.16.1.1");
		// 源邮件地址
		String from = "sender@mail.example";
		String to = mail;
		// Puts on this object alter the JVM's system properties for all code.
		Properties props = System.getProperties();

		props.put("mail.smtp.host", host);
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");

		MyAuthenticator myauth = new MyAuthenticator("sender@mail.example", "YOUR_MAIL_PASSWORD");
		// The default session is created once per JVM and then reused, so settings passed on later
		// calls do not replace the first ones.
		Session session = Session.getDefaultInstance(props, myauth);

		// Create a default MimeMessage object.
		MimeMessage message = new MimeMessage(session);
		// Set From: header field of the header.
		message.setFrom(new InternetAddress(from));
		// // Set To: header field of the header.
		message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
		// // Set Subject: header field
		message.setSubject("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03f5\u0373-\ufffd\ufffd\u03e2\ufffd\ufffd\u02be");
		// Set the message text
		message.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd--" + msg);
		// Send message
		Transport.send(message);

	}

	public static void main(String arg[]) {
		MailSend3 m = new MailSend3();
		String name = "sender";
		String mail = "sender@mail.example";

		String mssg = "aaa";
		try {
			// A static call made through an instance. Both checked mail exceptions are only
			// printed.
			m.SndMsg(mail, mssg);
		} catch (AddressException e) {
			e.printStackTrace();
		} catch (MessagingException e) {
			e.printStackTrace();
		}

	}
}
