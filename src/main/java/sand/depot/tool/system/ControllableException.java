/*
 * Unchecked exception for expected failures. ActionHandler shows its message as tipInfo, or as the
 * body of an @Ajax call. It then forwards to url when one is set, otherwise to the message page.
 */
package sand.depot.tool.system;

/**
 * 可控异常：其信息显示在 /template/basic/msg.jsp
 */
public class ControllableException extends RuntimeException {
	public static final String TYPE_ERROR = "error";
	public static final String TYPE_INFO = "info";

	private String type = TYPE_ERROR;
	/**
	 * Only subclasses can set it, through setUrl.
	 */
	private String url;

	public ControllableException(String msg) {
		super(msg);
	}

	public ControllableException(String msg, String type) {
		super(msg);
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	protected void setUrl(String url) {
		this.url = url;
	}
}
