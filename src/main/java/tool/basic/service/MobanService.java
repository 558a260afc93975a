/*
 * Declares table metadata helpers: fk table info added to a BizObject or built for one column, a
 * field's data type, and the fields of tables by name.
 */
package tool.basic.service;

import java.sql.SQLException;
import java.util.List;
import tool.dao.BizObject;

public interface MobanService {
	void addFkTableInfo(BizObject biz, String tablename);

	BizObject addFkTableInfo(String column,String tablename);

	String getDataType(String tablename, String field);

	List<BizObject> queryFieldsByTableName(String table_names) throws SQLException;
}
