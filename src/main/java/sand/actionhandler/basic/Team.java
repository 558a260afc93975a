/*
 * Loads one team by id and reads its re_team_user rows filtered by state, using the connection of
 * the thread's ActionHandler session. The constructor throws ControllableException for an unknown
 * id, so every other method can rely on _team being set.
 */
package sand.actionhandler.basic;

import java.sql.SQLException;
import java.util.List;

import sand.actionhandler.system.ActionHandler;
import sand.depot.tool.system.ControllableException;

import tool.dao.BizObject;
import tool.dao.QueryFactory;

/**
 * 团队（读取走当前事务的连接，看得到本次请求刚写入的数据）：团队记录与其成员关系 re_team_user（state 0 申请中，1 成员，2 邀请中，-1 被拒绝）
 */
public class Team {
	private BizObject _team;

	public Team(String teamid) throws SQLException {
		_team = new QueryFactory("team").getByID(teamid, ActionHandler.currentSession().getCon());
		if (_team == null)
			throw new ControllableException("找不到团队：" + teamid);
	}

	public BizObject getTeamBiz() {
		return _team;
	}

	/** 成员（state 1）的 re_team_user 记录 */
	public List<BizObject> getTeamMembers() throws SQLException {
		return getByState(1);
	}

	/** 申请加入（state 0）的 re_team_user 记录 */
	public List<BizObject> getTeamApplyMembers() throws SQLException {
		return getByState(0);
	}

	/** 用户在成员中的位置，不是成员时为 -1 */
	public int hasTeamMember(String userid) throws SQLException {
		// Re-queries on every call, and the index is a position in that query's order; e.g.
		// members [u1, u2] and userid u2 give 1.
		List<BizObject> members = getTeamMembers();
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).getString("userid").equals(userid))
				return i;
		}
		return -1;
	}

	private List<BizObject> getByState(int state) throws SQLException {
		// The example object carries teamid and state, so the query returns only rows matching
		// both.
		BizObject re = new BizObject("re_team_user");
		re.set("teamid", _team.getId());
		re.set("state", Integer.valueOf(state));
		return re.getQF().query(re, ActionHandler.currentSession().getCon());
	}
}
