/*
 * Serves team pages and membership actions: listing a user's teams, showing, creating and editing
 * a team, searching teams, inviting users, and the apply, accept and refuse flow. Membership is
 * kept in re_team_user rows keyed by teamid and userid, whose state this code sets to 0 on an
 * application, 2 on an invitation, 1 for the creator or an accepted member and -1 on refusal. Most
 * actions first check leadership or membership against the request's teamid, then render through
 * showOne, which loads the team, its members and the task-class tree into request attributes.
 * Changes are logged through Whatyoudo as activity entries linking back to showOne.
 */
package sand.actionhandler.basic;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import sand.actionhandler.oa.DocumentAH;
import sand.actionhandler.system.ActionHandler;
import sand.annotation.AccessControl;
import sand.annotation.CandoCheck;
import sand.depot.business.document.Document;
import sand.depot.tool.system.ControllableException;
import sand.depot.tool.system.ExpiredException;
import sand.depot.tool.system.SystemKit;

import tool.dao.BizObject;

@AccessControl("no")
public class TeamAH extends ActionHandler {

	public TeamAH(HttpServletRequest req, HttpServletResponse res) {
		// The handler serves one request/response pair; _objType and _moduleId tell the base class
		// which module it belongs to.
		super(req, res);
		_objType = "MODULE";
		_moduleId = "utility";
	}

	static Logger logger = Logger.getLogger(TeamAH.class);

	@CandoCheck("session")
	public void showTeam() throws SQLException {

		// Only userid is set on the template, so every relation row of the current user is
		// returned whatever its state: pending, invited, member or refused.
		BizObject rete = new BizObject("re_team_user");
		rete.set("userid", _curuser.getId());
		List<BizObject> teamusers = rete.getQF().query(rete);
		this.setAttribute("users", teamusers);
		_nextUrl = "/team/team_index.jsp";
	}

	@CandoCheck("session")
	public void createTeam() throws SQLException {
		// No "obj" attribute is set on this request yet, so the returned tree has every child
		// unchecked.
		List<BizObject> taskClasses = this.getMyTaskClass();
		logger.info("显示数量为：" + taskClasses.size());
		_request.setAttribute("classes", taskClasses);
		_nextUrl = "/team/team_reg.jsp";

	}

	public void showOne() throws SQLException {
		this.showOne(this.getParameter("teamid"));

	}

	/**
	 * 判断当前用户是否是团队的leader
	 * 
	 * @throws SQLException
	 */
	private void canModifyTeam() throws SQLException {
		String teamid = this.getParameter("teamid");
		BizObject team = new BizObject("team");
		team = team.getQF().getByID(teamid);
		// The login check runs only after the team lookup. The method returns quietly when teamid
		// matches no team, as for a brand-new team in saveTeam, or when the current user is the
		// leader. It throws only when a different leader resolves to a user.
		if (_curuser == null) {
			throw new ExpiredException("请先登录！");
		} else if (team == null || team.getString("leader").equals(_curuser.getId())) {

		} else if (team != null && team.getBizObj("leader") != null) {
			logger.info("team leader is " + team.getString("leader"));
			throw new ControllableException("只有团长" + team.getBizObj("leader").getString("username") + "才有这个权利");
		}

	}

	/**
	 * 判断用户是否是团队成员
	 * 
	 * @throws SQLException
	 */
	private void isTeamMember(String userid) throws SQLException {
		String teamid = this.getParameter("teamid");
		Team team = new Team(teamid);

		// hasTeamMember returns -1 for a non-member, and any other value counts as membership.
		if (team.hasTeamMember(userid) == -1) {
			throw new ControllableException("你不是团队成员");
		}
	}

	@CandoCheck("session")
	public void editOne() throws SQLException {
		// The leadership check runs before anything is loaded. showOne sets its own _nextUrl, so
		// the assignment below must come after it to pick the edit page.
		canModifyTeam();
		showOne();
		_nextUrl = "/team/team_benmodify.jsp";
	}

	public void showOne(String teamid) throws SQLException {

		// The team is put in "obj" before getMyTaskClass runs, because that method reads the
		// team's concerns from this attribute to decide which classes are checked.
		Team team = new Team(teamid);
		List members = team.getTeamMembers();
		setAttribute("memberList", members);
		BizObject teamBiz = team.getTeamBiz();
		this.pushLocation(teamBiz.getString("teamname"), "/basic.TeamAH.showOne?teamid=" + teamBiz.getId());
		this.setAttribute("obj", teamBiz);
		List<BizObject> taskClasses = this.getMyTaskClass();
		// A blank photoid or signature is filled in only on the displayed object, giving the page
		// a default picture and text.
		if (teamBiz.getString("photoid").equals("")) {
			teamBiz.set("photoid", "ANNE14514412");
		}
		if (teamBiz.getString("signature").equals("")) {
			teamBiz.set("signature", "还没写...");
		}
		logger.info("显示数量为：" + taskClasses.size());
		_request.setAttribute("classes", taskClasses);
		// essayflg=1 comes back after a message has been posted, and it adds a confirmation line.
		if (this.getParameter("essayflg").equals("1")) {
			this.setAttribute("essaymsg", "给[" + teamBiz.getString("teamname") + "]团队留言成功");
		}
		_nextUrl = "/team/team_bencandy.jsp";
	}

	public void showTeamPic() throws SQLException {

		String pid = this.getParameter("photoid");
		this.showTeamPic(pid);
	}

	// 按图片id下载团队图片，未指定时使用默认图片
	public void showTeamPic(String pid) throws SQLException {
		// This action writes the file straight to the response and sets no _nextUrl.
		_dispatched = true;
		logger.info("pid" + pid);
		if (pid == null || pid.equals("")) {
			pid = "ANNE14514412";
		}
		DocumentAH.download(pid, this._response);

	}

	public void search() throws SQLException {
		// joinTeam sets a team-id filter with setQueryParam before calling this. For an anonymous
		// user no "joined" value is set, and each listed team costs one Team load.
		List<BizObject> teams = super.listObj("team");
		if (_curuser != null) {
			for (BizObject b : teams) {
				Team t = new Team(b.getId());
				b.set("joined", t.hasTeamMember(_curuser.getId()));
			}
		}
		_nextUrl = "/team/team_search.jsp";

	}

	@CandoCheck("session")
	public void invite() throws SQLException {
		// Only a member of teamid may invite. The invitee comes from the posted re_team_user
		// fields.
		isTeamMember(_curuser.getId());
		BizObject re = this.getBizObjectFromMap("re_team_user");
		re.set("teamid", this.getParameter("teamid"));
		BizObject team = re.getBizObj("teamid");
		// A row with state 2 is created, with a notice to the invitee, only when no row exists for
		// this user and team. An existing pending, member or refused row is left unchanged.
		if (re.getQF().query(re).size() == 0) {
			re.set("state", 2);

			this.getJdo().addOrUpdate(re);
			Whatyoudo.addUserWyd(
					re.getBizObj("userid").getId(),
					"<a href=/basic.TeamAH.showOne?teamid=" + team.getId() + ">" + " " + team.getString("teamname")
							+ "</a> 团队邀请你加入", "myself");
		}
		// The employee search is narrowed to the invitee, so the page shows that user's current
		// "joined" value.
		BizObject fparam = new BizObject("employee");
		fparam.set("userid", re.getBizObj("userid").getId());
		super.setQueryParam(fparam);
		this.searchInvite();

	}

	public void searchInvite() throws SQLException {
		// showOne runs first so the team attributes exist. Each listed employee then gets joined,
		// which is -1 when not a member.
		this.showOne();
		BizObject employee = this.getBizObjectFromMap("employee");
		logger.info("search friend param " + employee);
		Team team =new Team(this.getParameter("teamid"));
		List<BizObject> employees = super.listObj("employee");
		for(BizObject b:employees){
			b.set("joined", team.hasTeamMember(b.getId()));
		}
		_nextUrl = "/team/team_search_invite.jsp";

	}

	@CandoCheck("session")
	public void saveTeam() throws ServletException, SQLException {
		// The same action creates and edits a team. For a new team the teamid parameter matches
		// nothing, so the leadership check passes.
		canModifyTeam();
		BizObject team = this.getBizObjectFromMap("team");
		List<File> files = this.getUploadFiles();
		File file = null;
		// Only the first uploaded file is used. It overwrites the first annex already bound to
		// this team, or a new annex, and that annex id becomes photoid.
		if (files.size() > 0) {
			BizObject annex = new BizObject("annex");
			List<BizObject> annexes = annex.getQF().query("bizid", team.getId());
			if (annexes.size() > 0) {
				annex = annexes.get(0);
			}
			file = files.get(0);
			annex.set("bizid", team.getId());
			annex.set("type", "teampic");
			Document.updateAnnex(annex, file, 1);
			team.set("photoid", annex.getId());
		}
		if (team.getString("photoid").equals("")) {
			team.set("photoid", "ANNE14514412");
		}
		if (team.getString("signature").equals("")) {
			team.set("signature", "还没写...");
		}
		// A blank leader makes the saving user the leader.
		if(team.getString("leader").equals("")){
			team.set("leader", _curuser.getId());
		}

		// The saver's own membership row, state 1, is written only after the team is saved, so
		// teamid is known, and only if no such row exists.
		BizObject re = new BizObject("re_team_user");
		re.set("userid", _curuser.getId());
		re.set("state", 1);
		// purpose and signature are compared with oldpurpose and oldsignature posted by the form,
		// and each change logs one team activity entry.
		if (!team.getString("purpose").equals(team.getString("oldpurpose"))) {
			Whatyoudo.addTeamWyd(
					team.getId(),
					" <a href=/basic.TeamAH.showOne?teamid=" + team.getId() + "> " + team.getString("teamname")
							+ "</a> 的团队宗旨改为" + team.getString("purpose"), "team");
		}
		if (!team.getString("signature").equals(team.getString("oldsignature"))) {
			Whatyoudo.addTeamWyd(
					team.getId(),
					" <a href=/basic.TeamAH.showOne?teamid=" + team.getId() + "> " + team.getString("teamname")
							+ "</a> 的团队描述改为" + team.getString("signature"), "team");
		}
		
		// A blank id marks a new team. Its counters start at zero, and the member count starts at
		// 1 for the leader.
		if(team.getId().equals("")){
			//新建的团队，初始化团队的表
			team.set("TEAMSCORE", Integer.valueOf(0));
			team.set("TOTALTASK", Integer.valueOf(0));
			team.set("SUCCESSTASK", Integer.valueOf(0));
			team.set("TOTALSUM", Integer.valueOf(0));
			team.set("TEAMUSERSUM", Integer.valueOf(1));
		}
		 
		this.getJdo().addOrUpdate(team);
		re.set("teamid", team.getId());
		if (re.getQF().getOne(re) == null) {
			this.getJdo().addOrUpdate(re);
		}
		List<BizObject> concerns = this.getBizObjectWithType("concern");
		// A null list leaves existing concerns untouched. Otherwise every concern row of the team
		// is deleted and the posted ones are inserted, so an empty list clears them all.
		// resetObjType points the DAO at the concern table before the delete by teamid.
		if (concerns != null) {
			this.getJdo().resetObjType("concern");
			int  i = this.getJdo().delete("teamid", team.getId());
			logger.info("delete " + i); 
			logger.info("v size is " + concerns.size());
			for (BizObject concern : concerns) {
				concern.set("teamid", team.getId());
				this.getJdo().addOrUpdate(concern);
			}
		}

		this.showOne(team.getId());
	}

	public List<BizObject> getMyTaskClass() throws SQLException {
		// Each parent's children come from the cached pick list keyed by that parent's id. A child
		// is marked checked with its own id when the team has a concern with that taskclassid, and
		// "" otherwise. For example, concerns A and B give child A checked=A and child C
		// checked="".
		List<BizObject> parents = SystemKit.getCachePickList("parenttclass");

		BizObject team = (BizObject) _request.getAttribute("obj");
		List<BizObject> concerns = new ArrayList<BizObject>();
		if (team != null) {
			concerns = team.getList("concern");
		}
		List strconcerns = new ArrayList();
		HashMap<String, String> h = new HashMap();

		for (BizObject concern : concerns) {
			strconcerns.add(concern.getString("taskclassid"));

		}
		logger.info("get my list concern " + strconcerns.size());
		for (BizObject b : parents) {
			List<BizObject> children = SystemKit.getCachePickList(b.getString("id"));
			for (BizObject child : children) {
				if (strconcerns.contains(child.getID())) {
					child.set("checked", child.getId());
					logger.info("set checked " + child.getId());
				} else {
					child.set("checked", "");
				}
			}
			b.set("children", children);
		}
		return parents;

	}

	@CandoCheck("session")
	public void joinTeam() throws SQLException {
		// The applicant is always the current user. A row with state 0 is created only when none
		// exists, and notices go to the applicant and, when the leader resolves, to the leader
		// with a link to listTeamApplys.
		BizObject re = this.getBizObjectFromMap("re_team_user");
		re.set("userid", _curuser.getId());
		BizObject team = re.getBizObj("teamid");
		if (re.getQF().query(re).size() == 0) {
			re.set("state", 0);
			this.getJdo().addOrUpdate(re);
			Whatyoudo.addUserWyd(
					_curuser.getId(),
					"申请加入团队" + " " + " <a href=/basic.TeamAH.showOne?teamid=" + team.getId() + "> "
							+ team.getString("teamname") + "</a>", "team");
			if (team.getBizObj("leader") != null) {
				Whatyoudo.addUserWyd(
						team.getBizObj("leader").getId(),
						_curuser.getString("username")
								+ "希望加入团队" + " " + " <a href=/basic.TeamAH.showOne?teamid=" + team.getId() + "> "
								+ team.getString("teamname") + "</a>" + " <a href=/basic.TeamAH.listTeamApplys?teamid="
								+ team.getId() + "&userid=" + _curuser.getId() + ">" + " 处理 " + "</a>  ", "myself");
			}
		}

		// The result is the team search narrowed to this one team.
		BizObject fparam = new BizObject("team");
		fparam.set("id", team.getId());
		super.setQueryParam(fparam);
		this.search();

	}

	public void checkIsLeader() {
		// This reads "obj", so showOne must have run earlier in the same request.
		BizObject team = (BizObject) _request.getAttribute("obj");
		if (!_curuser.getId().equals(team.getString("leader"))) {
			throw new ControllableException("只有团长才能审核");
		}
	}

	public void listTeamApplys() throws SQLException {
		canModifyTeam();
		this.showOne();
		String teamid = this.getParameter("teamid");

		// The pending applicants are listed after the leadership check and after showOne has
		// loaded the team view.
		List<BizObject> applys = new Team(teamid).getTeamApplyMembers();
		logger.info(" applys size " + applys.size() + "  ");

		this.setAttribute("applyList", applys);
		_nextUrl = "/team/team_join_audit.jsp";

	}

	@CandoCheck("session")
	public void acceptUser() throws SQLException {
		canModifyTeam();
		this.showOne();
		String teamid = this.getParameter("teamid");
		String userid = this.getParameter("userid");

		BizObject ref = new BizObject("re_team_user");
		ref.set("userid", userid);
		ref.set("teamid", teamid);
		// The row is matched by both userid and teamid; no row means no notices are sent.
		ref = ref.getQF().getOne(ref);
		logger.info("ref is " + ref);

		if (ref != null) {
			ref.set("state", Integer.valueOf(1));
			this.getJdo().update(ref);
			Whatyoudo.addUserWyd(
					userid,
					"<a href=/basic.TeamAH.showOne?teamid=" + teamid + ">" + " "
							+ ref.getBizObj("teamid").getString("teamname") + "</a> 同意接收你作为团队成员", "myself");
			Whatyoudo.addUserWyd(
					userid,
					"加入了" + " <a href=/basic.TeamAH.showOne?teamid=" + teamid + ">" + " "
							+ ref.getBizObj("teamid").getString("teamname") + "</a> 团队", "team");

		}
		// The member count is recomputed from the stored rows after the update, so it includes the
		// accepted user. It runs even when no row was found. The session's "myteams" cache is
		// refreshed afterwards.
		Team team = new Team(teamid);
		BizObject teamBiz = team.getTeamBiz();
		teamBiz.set("TEAMUSERSUM",team.getTeamMembers().size() ); 
		this.getJdo().update(teamBiz);
		logger.info("update team number "+teamBiz);
		_employee.refreshUserInfo("myteams");
		this.listTeamApplys();

	}

	@CandoCheck("session")
	public void refuseUser() throws SQLException {
		canModifyTeam();
		this.showOne();
		String userid = this.getParameter("userid");
		String teamid = this.getParameter("teamid");
		BizObject ref = new BizObject("re_team_user");
		ref.set("teamid", teamid);
		ref.set("userid", userid);
		ref = ref.getQF().getOne(ref);

		// A refused row is kept with state -1. Because joinTeam and invite only insert when no row
		// exists, that user cannot apply or be invited again through them.
		if (ref != null) {
			ref.set("state", -1);
			this.getJdo().update(ref);
			Whatyoudo.addUserWyd(
					userid,
					"<a href=/basic.TeamAH.showOne?teamid=" + teamid + ">" + " "
							+ ref.getBizObj("teamid").getString("teamname") + "</a> 拒绝了你的加入申请", "myself");
		}
		this.listTeamApplys();

	}


}
