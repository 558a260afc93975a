/*
 * Holds one role row and the functions granted to it through the re_fun_role link table, loaded by
 * refreshById and written back with the constructor's JDO and user. save and delete both clear
 * every link row for the role first, so after save the stored links match _functions exactly.
 */
package sand.depot.business.system;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import tool.dao.BizObject;
import tool.dao.JDO;
import tool.dao.QueryFactory;

public class Role {
	private BizObject _role;
	private Logger logger = Logger.getLogger(Role.class);
	private List _functions;
	public static final String DEFAULT_ID = "moren";
	private JDO _jdo;
	private BizObject _user;

	public List getFunctions() {
		return _functions;
	}

	public void refreshById(String id) throws SQLException {
		QueryFactory qf = new QueryFactory("role");
		_role = qf.getByID(id);
		qf = new QueryFactory("re_fun_role");
		List reFuncRoles = qf.query("roleid", id);
		List funcs = new ArrayList();
		// Each link row's functionid field holds the referenced function object itself, and those
		// objects form _functions.
		for (int i = 0; i < reFuncRoles.size(); i++) {
			//关联到表 function
			funcs.add((BizObject) ((BizObject) reFuncRoles.get(i)).get("functionid"));
		}
		_functions = funcs;
	}

	public Role(BizObject user, JDO jdo) {
		_user = user;
		_jdo = jdo;
	}

	public BizObject getRole() {
		return _role;
	}

	public void setRole(BizObject role) {
		this._role = role;
	}

	public void setFunctions(List functions) {
		_functions = functions;
	}

	/**
	 * Save added or modified role. For modified role, the previous function
	 * mapping should be deleted first.
	 */
	public void save() throws SQLException {

		_jdo.addOrUpdate(_role, _user);

		_jdo.resetObjType("re_fun_role");
		// Old links are dropped after the role is written and before the new ones are added, so a
		// re-save neither keeps removed functions nor doubles existing ones.
		_jdo.delete("roleid", _role.getID());

		for (int i = 0; i < _functions.size(); i++) {
			logger.info("add fun " + _functions.get(i));
			addFunction((BizObject) _functions.get(i));
		}

	}

	/**
	 * 把新的function赋给当前role. <br>
	 * <b>注意</b>: 新function为已经在function库中存在的function (function code/id).
	 */
	public void addFunction(BizObject function) throws SQLException {
		BizObject reRoleFunction = new BizObject("re_fun_role");
		// Relies on _role being set; within save it has just been written.
		reRoleFunction.set("roleid", _role.getID());
		reRoleFunction.set("functionid", function.getID());
		_jdo.addOrUpdate(reRoleFunction, _user);

	}

	public void delete() throws SQLException {
		//先从子表删除
		_jdo.resetObjType("re_fun_role");
		_jdo.delete("roleid", _role.getID());
		//再删除主表
		_jdo.delete(_role);
	}
}
