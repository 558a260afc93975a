/*
 * Supplies a fixed user name and password to JavaMail: whenever the mail session asks this
 * authenticator for credentials, it builds a new PasswordAuthentication from the pair given to the
 * constructor.
 */
package sand.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * @file 
 * MyAuthenticator.java
 * @component 
 * 邮件认证用户的用户名和密码
 */
public class MyAuthenticator extends Authenticator
{
	private String strUser;

	private String strPwd;

	public MyAuthenticator(String user, String password)
	{
		this.strUser = user;
		this.strPwd = password;
	}

	protected PasswordAuthentication getPasswordAuthentication()
	{
		return new PasswordAuthentication(strUser, strPwd);
	}

	public String toString()
	{
		return strUser + "," + strPwd;
	}
}
