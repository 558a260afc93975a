/*
 * Stand-in for the client of the single sign-on service (sand.rop.client.SSOServiceClient), whose server
 * cannot be had here; only the members SSOFilter calls. The service URL is kept but not called:
 * auth(cookieid) answers from the local file named by the system property sso.users, lines
 * "cookieid=loginname,name"; an unknown cookie (or no file) answers the login name "nobody".
 */
package sand.rop.client;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import sand.rop.response.SSOResponse;

public class SSOServiceClient {
	private String serviceUrl;

	public SSOServiceClient(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public SSOResponse auth(String cookieid) throws IOException {
		Properties users = new Properties();
		String file = System.getProperty("sso.users");
		if (file != null && new java.io.File(file).isFile()) {
			try (Reader r = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
				users.load(r);
			}
		}
		String[] v = users.getProperty(cookieid, "nobody").split(",", 2);
		return new SSOResponse(v[0].trim(), v.length > 1 ? v[1].trim() : v[0].trim());
	}

	public void logout(String cookieid) {
	}
}
