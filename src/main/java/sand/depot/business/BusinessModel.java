/*
 * Abstract base that pairs the acting user with the JDO used for persistence; subclasses implement
 * loading by id, saving and deleting.
 */
package sand.depot.business;

import java.sql.SQLException;

import tool.dao.BizObject;
import tool.dao.JDO;

/**
 * 业务模型：当前用户与其 JDO
 */
public abstract class BusinessModel {
	protected BizObject _user;
	protected JDO _jdo;

	public BusinessModel(BizObject user, JDO jdo) {
		_user = user;
		_jdo = jdo;
	}

	public abstract void delete() throws SQLException;

	public abstract void refreshById(String id) throws SQLException;

	public abstract void save() throws SQLException;
}
