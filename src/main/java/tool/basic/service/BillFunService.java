/*
 * Declares links between a bill id and a fun id with a bill type: add, delete, existence check,
 * and listing bill ids for a fun.
 */
package tool.basic.service;

import java.sql.SQLException;

public interface BillFunService {
	void addBillFun(String bill_id, String fun_id, String bill_type) throws SQLException;

	void deleteBillFun(String bill_id, String fun_id) throws SQLException;

	boolean validateExsit(String bill_id, String fun_id) throws SQLException;

	String[] queryBillIdsByFunId(String fun_id, String bill_type) throws SQLException;
}
