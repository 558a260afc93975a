/*
 * Stand-in for the answer of the single sign-on service (sand.rop.response.SSOResponse): the signed-in
 * user's login name ("nobody" when the cookie is unknown) and name. See SSOServiceClient.
 */
package sand.rop.response;

public class SSOResponse {
	private String loginname;
	private String name;

	public SSOResponse(String loginname, String name) {
		this.loginname = loginname;
		this.name = name;
	}

	public String getLoginname() {
		return loginname;
	}

	public String getName() {
		return name;
	}
}
