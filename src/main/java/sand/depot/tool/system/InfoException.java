/*
 * ControllableException of type TYPE_INFO. The second constructor also records, through setUrl, a
 * page to go to after the message is shown.
 */
package sand.depot.tool.system;

public class InfoException extends ControllableException {
	public InfoException(String msg) {
		super(msg, TYPE_INFO);
	}

	/** url: 提示后转向的页面 */
	public InfoException(String msg, String url) {
		super(msg, TYPE_INFO);
		setUrl(url);
	}
}
