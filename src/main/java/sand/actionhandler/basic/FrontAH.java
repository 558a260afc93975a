/*
 * Controls the front socket service from the web: each action reads or changes the static settings
 * in FrontGlobal, acts on the service, and then calls showStatus to render the current state.
 * start writes the request's port, TPDU, target and transfer settings into FrontGlobal before
 * calling FrontGlobal.start.
 */
package sand.actionhandler.basic;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import sand.actionhandler.system.ActionHandler;
import sand.annotation.AccessControl;
import sand.front.socket.FrontClient;
import sand.front.socket.FrontGlobal;

import tool.dao.BizObject;

@AccessControl("no")
public class FrontAH extends ActionHandler {
	private Logger logger = Logger.getLogger("wyc.logger");
	public FrontAH(HttpServletRequest req, HttpServletResponse res) {
		super(req, res);
		_objType = "front";
		_moduleId = "front";
	}

	public void showStatus() {
		// Copies the shared settings and the received and sent counters into one object for
		// serverStatus.jsp, choosing the status text from the running flag.
		BizObject b = new BizObject("front");
		b.set("target", FrontGlobal.getTransferTarget());
		b.set("haveTpdu", FrontGlobal.haveTpdu);
		b.set("enableTransfer", FrontGlobal.enableTransfer);
		b.set("port", FrontGlobal.port);
		b.set("received", FrontGlobal.received);
		b.set("sent", FrontGlobal.sent);

		if (FrontGlobal.running)
			b.set("status", "运行中");
		else
			b.set("status", "停止");
		setAttribute("obj", b);

		_nextUrl = "/front/serverStatus.jsp";
	}

	public void start() {
		logger.info("port is " + getParameter("port"));
		// An empty port keeps the current FrontGlobal.port; a non-numeric one makes parseInt throw
		// before any other setting is changed.
		if (!getParameter("port").equals("")) {
			FrontGlobal.port = Integer.parseInt(getParameter("port"));
			logger.info("set port is " + FrontGlobal.port);
		}
		// Only the value 1 enables the flag; any other value, including an empty one, disables it.
		if (getParameter("haveTpdu").equals("1"))
			FrontGlobal.haveTpdu = true;
		else
			FrontGlobal.haveTpdu = false;
		// 应用程序的地址和端口
		String target = getParameter("target");
		FrontGlobal.setTransferTarget(target);
		if (getParameter("enableTransfer").equals("1"))
			FrontGlobal.enableTransfer = true;
		else
			FrontGlobal.enableTransfer = false;
		FrontGlobal.start();

		showStatus();
	}

	public void stop() {
		FrontGlobal.stop();
		showStatus();
	}

	public void restart() {
		FrontGlobal.restart();
		showStatus();
	}

	public void sendTest() {
		String nii = getParameter("nii");
		logger.info("nii is " + nii);
		// Sets the client NII, turns TPDU off and transfer on, then calls sendTest against
		// localhost on the configured port.
		FrontGlobal.clientNII = nii;
		FrontGlobal.haveTpdu = false;
		FrontGlobal.enableTransfer = true;
		FrontClient.sendTest("localhost", FrontGlobal.port);

		showStatus();
	}
}
