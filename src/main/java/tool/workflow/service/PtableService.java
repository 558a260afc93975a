/*
 * Declares operations on ptable records and their RePtableStable links: listing all ptables and
 * the links of one, saving either from a Serializable object, deleting one ptable's links, and
 * querying table names by ptname.
 */
package tool.workflow.service;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import tool.dao.BizObject;

public interface PtableService {
	List queryAllPtables() throws SQLException;

	List queryAllRePtableStables(String ptableId) throws SQLException;

	<T extends Serializable> String addOrUpdatePtable(T t) throws SQLException;

	<T extends Serializable> T addRePtableStable(T t) throws SQLException;

	void deleteRe(String ptableId) throws SQLException;

	List<BizObject> queryTableNames(String ptname) throws SQLException;
}
