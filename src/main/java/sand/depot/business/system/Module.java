/*
 * Holds one module row and its function rows, loaded by refreshById and written back with the JDO
 * and user given to the constructor. save writes the module, appends a default function if needed,
 * then writes every listed function under this module's id. delete removes the module's functions
 * before the module. getFunctions and setFunctions share the list that save walks, so it must be
 * set before save.
 */
package sand.depot.business.system;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

import tool.dao.AbstractSysObj;
import tool.dao.BizObject;
import tool.dao.JDO;
import tool.dao.QueryFactory;

public class Module {

	private Logger logger = Logger.getLogger(Module.class);
	private BizObject _module;
	private List _functions;
	private JDO _jdo;
	private BizObject _user;

	public List getFunctions() {
		return _functions;
	}

	public void refreshById(String id) throws SQLException {
		QueryFactory qf = new QueryFactory("module");
		_module = qf.getByID(id);
		logger.info("id " + id);
		logger.info("module get sql is " + qf.getSql());
		logger.info("local module is " + _module);

		qf = new QueryFactory("function");
		qf.setOrderBy("createdate");
		// Functions are matched on moduleid and returned ordered by createdate.
		List funcs = qf.query("moduleid", id);
		_functions = funcs;
	}

	public Module(BizObject user, JDO jdo) {
		_user = user;
		_jdo = jdo;
	}

	public void delete() throws SQLException {
		// Child function rows go first, filtered by moduleid, so no function is left pointing at a
		// deleted module.
		_jdo.resetObjType("function");
		_jdo.delete("moduleid", _module.getID());
		_jdo.delete(_module);
	}

	public BizObject getModule() {
		return _module;
	}

	public void setModule(BizObject module) {
		this._module = module;
	}

	public void setFunctions(List functions) {
		_functions = functions;
	}

	public void save() throws SQLException {
		_jdo.addOrUpdate(_module, _user);

		// If no listed function has an id equal to the module id, one named 缺省 with that
		// functionid is appended. It is then saved with the rest.
		if (!haveFunction(_module.getId())) {
			BizObject fun = new BizObject("function");
			fun.set("functionid", _module.getId());
			fun.set("functionname", "缺省");
			fun.set("moduleid", _module.getId());
			fun.set("remark", "缺省");
			_functions.add(fun);
		}

		for (int i = 0; i < _functions.size(); i++) {
			addFunction((BizObject) _functions.get(i));
		}

	}

	public void addFunction(BizObject function) throws SQLException {
		// Entries with an empty ID are skipped silently, not written.
		if (function.getID().equals("")) {
			return;
		}
		// moduleid is overwritten here, so every saved function is tied to this module whatever it
		// held before.
		function.set("moduleid", getModule().getId());
		_jdo.addOrUpdate(function, _user);

	}

	public void removeFunction(BizObject function) throws SQLException {
		_jdo.delete(function);
	}

	/**
	 * 判断函数function是否属于本模块. <br>
	 * <b>注意</b>：function.id是功能的id号，而不是代码！
	 * 
	 */
	public boolean haveFunction(String funid) {
		for (int i = 0; i < _functions.size(); i++) {
			AbstractSysObj f = (BizObject) _functions.get(i);
			if (f.getId().equals(funid)) {
				return true;
			}
		}
		return false;
	}

}
