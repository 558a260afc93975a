/*
 * Builds whatyoudo rows for a user or a team and adds them to the thread's ActionHandler session,
 * so they commit or roll back together with the running action.
 */
package sand.actionhandler.basic;

import java.sql.SQLException;

import sand.actionhandler.system.ActionHandler;

import tool.dao.BizObject;

/**
 * 动态：用户或团队的一条消息（type myself 给本人看，team 为团队动态），随当前事务写入 whatyoudo
 */
public class Whatyoudo {

	public static void addUserWyd(String userid, String content, String type) throws SQLException {
		add("userid", userid, content, type);
	}

	public static void addTeamWyd(String teamid, String content, String type) throws SQLException {
		add("teamid", teamid, content, type);
	}

	private static void add(String col, String id, String content, String type) throws SQLException {
		BizObject wyd = new BizObject("whatyoudo");
		// The caller's choice of method decides the column, so a row carries either userid or
		// teamid, not both.
		wyd.set(col, id);
		wyd.set("content", content);
		wyd.set("type", type);
		ActionHandler.currentSession().add(wyd);
	}
}
