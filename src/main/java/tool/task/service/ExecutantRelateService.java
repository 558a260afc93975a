/*
 * Declares links between test bills and task executants: listing the executants a project can
 * relate, adding and removing a link, setting an assign flag, and listing the links of an
 * executant.
 */
package tool.task.service;

import java.sql.SQLException;
import java.util.List;

import tool.dao.BizObject;

/**
 * 测试单据与任务执行人的关联服务
 */
public interface ExecutantRelateService {
	List queryCanRelateExecutant(String projectId, String queryFlag) throws SQLException;

	void addTestRelateExecutant(String executantId, String billid) throws SQLException;

	void delTestRelateExecutant(String detailId) throws SQLException;

	void updateAssignFlag(String executantId, String assignflag) throws SQLException;

	List<BizObject> queryRelateByExecutantId(String executantId) throws SQLException;
}
