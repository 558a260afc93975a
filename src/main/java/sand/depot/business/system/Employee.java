/*
 * Represents a logged-in user. It wraps the employee row and, after refreshById, the function ids
 * and modules granted through the user's roles. ActionHandler checks permissions with canDo. The
 * static check methods compare a login's password with the stored one and answer "1" or "0".
 */
package sand.depot.business.system;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import tool.crypto.Crypto;
import tool.dao.BizObject;
import tool.dao.JDO;
import tool.dao.QueryFactory;

/**
 * 登录用户：员工记录及其角色所授的功能和模块，存于 session 的 employee
 */
public class Employee {
	static Logger logger = Logger.getLogger(Employee.class);

	private BizObject _employee;
	private JDO _jdo;
	/** 用户可用的功能号 */
	private List<String> _functions = new ArrayList<String>();
	/** 用户可用的模块 */
	private List<BizObject> _module = new ArrayList<BizObject>();
	private String token_key;
	private HttpSession session;

	public Employee(BizObject employee, JDO jdo) {
		_employee = employee;
		_jdo = jdo;
	}

	public BizObject getEmployee() {
		return _employee;
	}

	/** 读员工记录，经 re_role_user、re_fun_role 读其功能，再读功能所属模块 */
	public void refreshById(String id) throws SQLException {
		// _employee is replaced first; a missing row leaves it null, which LoginAH.writeSession
		// checks for.
		_employee = new QueryFactory("employee").getByID(id);
		List<String> funs = new ArrayList<String>();
		List<BizObject> modules = new ArrayList<BizObject>();
		List<String> moduleIds = new ArrayList<String>();
		List roles = new QueryFactory("re_role_user").query("userid", id);
		for (Object r : roles) {
			// Every role of the user adds its functions; a function reached through several roles
			// is added once.
			List refs = new QueryFactory("re_fun_role").query("roleid", ((BizObject) r).getString("roleid"));
			for (Object f : refs) {
				BizObject fun = new QueryFactory("function").getByID(((BizObject) f).getString("functionid"));
				// Missing function rows are skipped.
				if (fun == null || funs.contains(fun.getId()))
					continue;
				funs.add(fun.getId());
				String moduleid = fun.getString("moduleid");
				// Functions without a moduleid add no module, and each module is read and added
				// once; e.g. two functions in module M yield one entry.
				if (!moduleid.equals("") && !moduleIds.contains(moduleid)) {
					BizObject module = new QueryFactory("module").getByID(moduleid);
					if (module != null) {
						moduleIds.add(moduleid);
						modules.add(module);
					}
				}
			}
		}
		// The lists are swapped in only after every query succeeded, so a failure keeps the
		// previous permissions.
		_functions = funs;
		_module = modules;
	}

	public boolean canDo(String fun) {
		// Exact, case-sensitive match against the function ids.
		return _functions.contains(fun);
	}

	/** 用户信息 key (如 myteams) 变了：Employee 不缓存这些信息，每次都从表里读，无需刷新 */
	public void refreshUserInfo(String key) {
	}

	public List<BizObject> get_module() {
		return _module;
	}

	public void releaseConnection() {
		if (_jdo != null)
			_jdo.close();
	}

	public String getToken_key() {
		return token_key;
	}

	public void setToken_key(String token_key) {
		this.token_key = token_key;
	}

	public HttpSession getSession() {
		return session;
	}

	public void setSession(HttpSession session) {
		this.session = session;
	}

	/** 明文密码校验，"1" 为通过 */
	public static String isValidUser(BizObject user) throws SQLException {
		return check(user, user.getString("password"));
	}

	/** 以 Crypto 的 DES 形式校验密码，"1" 为通过 */
	public static String isValidUserDes(BizObject user) throws SQLException {
		// The entered password is passed through Crypto.des before comparing, so stored passwords
		// must be in that form for this check.
		return check(user, new Crypto().des(user.getString("password")));
	}

	private static String check(BizObject user, String password) throws SQLException {
		String userid = user.getString("userid");
		// An empty userid fails without querying.
		if (userid.equals(""))
			return "0";
		BizObject emp = new QueryFactory("employee").getByID(userid);
		// An unknown user and a wrong password both give "0".
		if (emp == null || !emp.getString("password").equals(password))
			return "0";
		return "1";
	}

	public static String getShowName(BizObject user) {
		if (user == null)
			return "";
		String name = user.getString("username");
		// Falls back to userid when username is empty.
		return name.equals("") ? user.getString("userid") : name;
	}
}
