/*
 * Declares grade rate storage: list by status, add-or-update returning a String, delete, and a
 * Double value by id.
 */
package tool.basic.service;

import java.sql.SQLException;
import java.util.List;
import tool.dao.BizObject;

public interface GradeRateService {
	List<BizObject> queryGradeRateByStatus(String status) throws SQLException;

	String addOrUpdateGradeRate(BizObject gradeRate) throws SQLException;

	void deleteGradeRate(String id) throws SQLException;

	Double getGradeRateById(String id) throws SQLException;
}
