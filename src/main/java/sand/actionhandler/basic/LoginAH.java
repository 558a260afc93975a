/*
 * Puts a logged-in user into the HTTP session under curuser and employee, which is where
 * ActionHandler's constructor later reads them. For a user with a non-empty id it also registers
 * them in Global.onlineMap and adds a loginlog row through the given JDO.
 */
package sand.actionhandler.basic;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import sand.actionhandler.system.ActionHandler;
import sand.basic.Global;
import sand.depot.business.system.Employee;

import tool.dao.BizObject;
import tool.dao.JDO;

public class LoginAH extends ActionHandler {
	static Logger logger = Logger.getLogger(LoginAH.class);

	public LoginAH(HttpServletRequest req, HttpServletResponse res) {
		super(req, res);
	}

	/** 把登录用户写入 session (curuser、employee)，记入在线用户与 loginlog */
	public static void writeSession(HttpServletRequest request, BizObject user, JDO jdo) throws SQLException {
		HttpSession session = request.getSession();
		Employee employee = new Employee(user, jdo);
		// An empty id skips the database reload, so the session then holds the passed record with
		// no functions loaded.
		if (!user.getId().equals(""))
			employee.refreshById(user.getId());
		// When no employee row matches the id, fall back to the passed user so curuser is not left
		// null.
		if (employee.getEmployee() == null)
			employee = new Employee(user, jdo);
		session.setAttribute("curuser", employee.getEmployee());
		session.setAttribute("employee", employee);
		// Users with an empty id stop here: they are not counted online and no loginlog row is
		// written.
		if (user.getId().equals(""))
			return;
		Global.onlineMap.put(user.getId(), employee.getEmployee());
		BizObject loginlog = new BizObject("loginlog");
		loginlog.set("userid", user.getId());
		// clientid is the servlet session id, so a login row can be matched to erplog rows of the
		// same session.
		loginlog.set("clientid", session.getId());
		loginlog.set("login_ip", request.getRemoteAddr());
		jdo.resetObjType(loginlog);
		jdo.add(loginlog, user);
		logger.info("login " + user.getId() + " " + request.getRemoteAddr());
	}
}
