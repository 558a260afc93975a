package tool.workflow.service;

import java.sql.SQLException;

/** 线路条件（link_condition_fl） */
public interface ConditionService {
	/** 单据满足线路的全部条件（没有条件也算满足） */
	boolean validateConditionsByFlowLinkId(String flowLinkId, String billId) throws SQLException;

	/** 发布流程时定下线路条件的草稿：prepare 2 的作废，其余生效 */
	void disposePrepare(String flowLinkId) throws SQLException;
}
