/*
 * Declares acct_subject storage: a generic add-or-update returning a String, delete by id, listing
 * all or by type, and a BizObject lookup by id. Every method may throw SQLException.
 */
package tool.basic.service;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import tool.dao.BizObject;

public interface AcctSubjectService {
	<T extends Serializable> String addOrUpdate(T acct_subject) throws SQLException;

	void delete(String id) throws SQLException;

	<T extends Serializable> List<T> queryAll() throws SQLException;

	<T extends Serializable> List<T> queryByType(String type) throws SQLException;

	BizObject getById(String id) throws SQLException;
}
