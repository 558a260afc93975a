/*
 * Handles administrative web actions for the system module. A typical action reads request
 * parameters and does one job, such as running SQL typed by the user, switching log4j levels,
 * inspecting the DBPool connection pool, clearing caches or managing notices. It then either sets
 * _nextUrl to the JSP that renders its request attributes or throws SuccessException with a
 * message. Permission keys come from @CandoCheck or, in delNotice, from an explicit validateCanDo
 * call. issueSee builds a dashboard of missions, project codes and progress, using getDate for
 * today's yyyy-MM-dd string and dataCal for day counts that skip Sundays and Mondays.
 */
package sand.actionhandler.system;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import sand.annotation.CandoCheck;
import sand.basic.Global;
import sand.depot.tool.system.ControllableException;
import sand.depot.tool.system.SuccessException;
import sand.depot.tool.system.SystemKit;

import tool.cache.SandCacheFlue;
import tool.dao.BizObject;
import tool.dao.DBPool;
import tool.dao.QueryFactory;
import tool.util.tree.AbstractFolderTree;

public class AdminAH extends ActionHandler {
	static Logger logger = Logger.getLogger(AdminAH.class);

	/**
	 * Fixes the object type and module id that the base handler uses for this handler's actions.
	 */
	public AdminAH(HttpServletRequest req, HttpServletResponse res) {
		super(req, res);
		_objType = "employee";
		_moduleId = "system";
	}

	/**
	 * 执行sql查询操作
	 * 
	 * @throws SQLException
	 */
	@CandoCheck("doquery")
	public void exeQuery() throws SQLException {
		String sql = getParameter("sql");

		// An empty parameter skips the query and leaves objList unset, but the result page is
		// still shown.
		if (!sql.equals("")) {
			// preparePageVar supplies the paging settings, so the result list may hold one page
			// rather than every matching row.
			List v = QueryFactory.executeQuerySQL(sql, preparePageVar());
			setAttribute("objList", v);
		}
		_nextUrl = "/template/basic/queryResult.jsp";
	}

	/**
	 * 执行sql更新操作
	 * 
	 * @throws SQLException
	 */
	@CandoCheck("doupdate")
	public void exeUpdate() throws SQLException {
		String tipinfo = "";
		String sql = getParameter("sql");

		if (!sql.equals("")) {
			int i = QueryFactory.executeUpdateSQL(sql);
			// Echoes the statement together with the affected-row count from executeUpdateSQL, for
			// example "... 操作影响到的记录:3".
			tipinfo = sql + " 操作影响到的记录:" + i + "";
		} else {
			tipinfo = "请输入sql";
		}

		setAttribute("tipInfo", tipinfo);
		_nextUrl = "/template/basic/updateResult.jsp";
	}

	/**
	 * Logs once at each level before and after the change, so the log output shows which levels
	 * now pass the threshold.
	 */
	@CandoCheck("debug")
	public void debugOn() {
		logger.debug("debug");
		logger.info("info");
		logger.warn("warn");
		logger.error("error");
		logger.fatal("fatal");

		// Lowers the root logger and five named loggers to DEBUG; loggers not named here follow
		// the root only if they have no level of their own.
		LogManager.getRootLogger().setLevel(Level.DEBUG);
		LogManager.getLogger("DAO").setLevel(Level.DEBUG);
		LogManager.getLogger("CACHE").setLevel(Level.DEBUG);
		LogManager.getLogger("DBPOOL").setLevel(Level.DEBUG);
		LogManager.getLogger("AJAX").setLevel(Level.DEBUG);
		LogManager.getLogger("ERROR").setLevel(Level.DEBUG);

		logger.debug("  ");
		logger.debug(" on debug ");
		logger.debug("  ");

		logger.debug("debug");
		logger.info("info");
		logger.warn("warn");
		logger.error("error");
		logger.fatal("fatal");

		// Ends the action by throwing SuccessException with the message instead of setting
		// _nextUrl.
		throw new SuccessException("开启成功");

	}

	@CandoCheck("debug")
	public void debugOff() {
		logger.debug("debug");
		logger.info("info");
		logger.warn("warn");
		logger.error("error");
		logger.fatal("fatal");

		// Mirrors debugOn but raises the same six loggers to ERROR, so the info lines that follow
		// are suppressed once it runs.
		LogManager.getRootLogger().setLevel(Level.ERROR);
		LogManager.getLogger("DAO").setLevel(Level.ERROR);
		LogManager.getLogger("CACHE").setLevel(Level.ERROR);
		LogManager.getLogger("DBPOOL").setLevel(Level.ERROR);
		LogManager.getLogger("AJAX").setLevel(Level.ERROR);
		LogManager.getLogger("ERROR").setLevel(Level.ERROR);

		logger.info("  ");
		logger.info(" off debug ");
		logger.info("  ");

		logger.debug("debug");
		logger.info("info");
		logger.warn("warn");
		logger.error("error");
		logger.fatal("fatal");
		throw new SuccessException("关闭成功");
	}

	/**
	 * GC 指令
	 */
	@CandoCheck("gc")
	public void systemGc() {
		// Only asks the JVM to collect garbage; the success message is set regardless of what the
		// collector does.
		System.gc();
		_tipInfo = "GC 指令运行成功！";
		_nextUrl = "/template/basic/msg.jsp";
	}

	@CandoCheck("issue")
	public void issue() throws ServletException, SQLException {
		// Reads the raw request parameter directly rather than through getParameter.
		String content = _request.getParameter("content");
		// Publishes the text through a static setter on ActionHandler, so it is not tied to this
		// handler instance.
		ActionHandler.setPublicINFO(content);
		setAttribute("content", content);

		_nextUrl = "/template/basic/issueInfo.jsp";
	}

	public void issueInfo() {
		_nextUrl = "basic/issueInfo.jsp";
	}

	public void kickOut() {

	}

	public void viewLog() {
		String filename = getParameter("filename");
		String filepath = "/root/MBC/branches/mbc_netpay/";

		filepath = filepath + filename;
	}

	@CandoCheck("viewconn")
	public void viewConn() throws ServletException, SQLException {
		// Reads the open-session count once and reuses it for both the attribute and the log line,
		// so the two always agree.
		int i = DBPool.getOpensession();

		_request.setAttribute("maxopen", DBPool.getInstance().getMaxopen());

		_request.setAttribute("Opensession", i);
		_request.setAttribute("cons", DBPool.getInstance().getConlist());
		_request.setAttribute("activenum", DBPool.getInstance().getNumActive());

		logger.info("maxopen: " + DBPool.getInstance().getMaxopen());
		logger.info("Opensession: " + i);
		logger.info("cons: " + DBPool.getInstance().getConlist());
		logger.info("activenum: " + DBPool.getInstance().getNumActive());

		_request.setAttribute("idlenum", DBPool.getInstance().getNumIdle());
		_request.setAttribute("evictionnum", DBPool.getInstance()
				.getNumTestsPerEvictionRun());

		_nextUrl = "/template/basic/opensessionView.jsp";
	}

	/**
	 * Fills the same view as viewConn but lists getSnapConlist, and sets Opensession from
	 * getMaxopen instead of a live count.
	 */
	@CandoCheck("viewconn")
	public void viewSnapConn() throws ServletException, SQLException {
		_request.setAttribute("maxopen", DBPool.getInstance().getMaxopen());
		_request.setAttribute("Opensession", DBPool.getInstance().getMaxopen());
		_request.setAttribute("cons", DBPool.getInstance().getSnapConlist());
		_request.setAttribute("activenum", DBPool.getInstance().getNumActive());
		_request.setAttribute("idlenum", DBPool.getInstance().getNumIdle());
		_request.setAttribute("evictionnum", DBPool.getInstance()
				.getNumTestsPerEvictionRun());
		_nextUrl = "/template/basic/opensessionView.jsp";
	}

	@CandoCheck("clearcache")
	public void statCache() throws ServletException, SQLException {
		logger.info(" " + SandCacheFlue.statBiz() + " "
				+ SandCacheFlue.statQry());
		setAttribute("status1", SandCacheFlue.statBiz());
		setAttribute("status11", SandCacheFlue.statBizStr());
		setAttribute("status2", SandCacheFlue.statQry());
		setAttribute("status22", SandCacheFlue.statQryStr());
		setAttribute("status5", SandCacheFlue.statCacheStr());

		// Each map is null-checked, so status3 and status4 are absent from the page while that
		// cache has not been created.
		if (SystemKit.cacheListMap != null) {
			setAttribute("status3", SystemKit.cacheListMap.size());
		}

		if (SystemKit.cacheMap != null) {
			setAttribute("status4", SystemKit.cacheMap.size());
		}

		_tipInfo = "查看 缓存状态 成功！";
		_nextUrl = "/template/basic/cacheView.jsp";

	}

	/**
	 * 清空PickList 缓存
	 * 
	 * @throws ServletException
	 * @throws SQLException
	 */
	@CandoCheck("clearcache")
	public void clearCache() throws ServletException, SQLException {

		SystemKit.removePickListCache();
		SystemKit.removePickMapCache();

		// Also empties the folder-tree static content, so trees are rebuilt on their next use as
		// well as pick lists and maps.
		AbstractFolderTree.staticContent.clear();

		_tipInfo = "清除 picklist 缓存成功！";
		_nextUrl = "/template/basic/msg.jsp";

	}

	@CandoCheck("clearcache")
	public void clearBizCache() throws ServletException, SQLException {

		// Flushes the external cache client and then the local SandCacheFlue cache, so neither
		// keeps BizObjects after this action.
		Global.mcc.flushAll();

		SandCacheFlue.clear();

		_tipInfo = "清除 BizObject 缓存成功！";
		_nextUrl = "/template/basic/msg.jsp";

	}

	/**
	 * 将当前session的资源解锁
	 * 
	 * @throws SQLException
	 */
	@CandoCheck("unlock")
	public void unLock() throws SQLException {
		// Unlocks the connection held by this handler's own data object, not other sessions'
		// connections.
		DBPool.unlock(getJdo().getCon());
		_tipInfo = "解锁成功！";
		_nextUrl = "/template/basic/msg.jsp";
	}

	// 查看公告列表
	public void noticeSee() throws ServletException, SQLException {
		// Lists every notice, newest first by TME.
		listObjWithSql("select * from soft.SOFT_NOTICE order by TME DESC");
		_nextUrl = "/template/basic/issueShow.jsp";
	}

	public void delNotice() throws SQLException, ServletException {
		// Checks permission before deleting, because this method has no @CandoCheck annotation.
		validateCanDo("delNotice");

		BizObject n = new BizObject("SOFT_NOTICE");
		n.set("ID", _objId);
		getJdo().delete(n);

		// Reuses noticeSee to reload the list and forward to the notice page after the delete.
		noticeSee();

	}

	public void issueSee() throws SQLException, ServletException {
		// 新建任务单
		BizObject newM = new BizObject("SOFT_MISSIONLIST");
		// Query-by-example: only ADT is set, so every mission with ADT 0 is returned.
		newM.set("ADT", "0");// 1表示任务单已下达,正在审批中 0表示初次创建
		List objM = (new QueryFactory("SOFT_MISSIONLIST")).query(newM);
		BizObject oM = null;
		for (int i = 0; i < objM.size(); i++) {
			oM = (BizObject) objM.get(i);
			try {
				// needtime counts days from the requested start to today; an unparsable date makes
				// dataCal throw, and the catch stores "-".
				oM.set("needtime", dataCal(oM.getString("DATE_ASK_BEGIN"),
						getDate()));
			} catch (Exception e) {
				oM.set("needtime", "-");
			}
		}
		_request.setAttribute("newMis", objM);
		// Each size is wrapped in a one-element list before being stored as an attribute.
		List l1 = new ArrayList();
		l1.add(objM.size());
		_request.setAttribute("newMis_size", l1);

		// 等待审核的任务单
		BizObject waiting = new BizObject("SOFT_MISSIONLIST");
		waiting.set("ADT", "1");// 1表示任务单已下达,正在审批中 0表示初次创建
		List objW = (new QueryFactory("SOFT_MISSIONLIST")).query(waiting);
		BizObject oW = null;
		for (int i = 0; i < objW.size(); i++) {
			oW = (BizObject) objW.get(i);
			try {
				oW.set("needtime", dataCal(oW.getString("DATE_ASK_BEGIN"),
						getDate()));

				// 等待审核栏中是否可以进行委派操作
				BizObject pcode = new BizObject("SOFT_PCODE");
				// Matches project codes whose NUM_PRO contains this mission's NUM_PRO; if any
				// lookup throws, tag stays unset and needtime becomes "-".
				pcode.set("NUM_PRO", "%" + oW.getString("NUM_PRO") + "%");
				List l = (new QueryFactory("SOFT_PCODE")).mquery(pcode);
				if (l.size() == 0) {
					oW.set("tag", "缺少项目代码");
				} else {
					oW.set("tag", "可以委派");
				}

			} catch (Exception e) {
				oW.set("needtime", "-");
			}
		}
		_request.setAttribute("waiting", objW);
		List l2 = new ArrayList();
		l2.add(objW.size());
		_request.setAttribute("waiting_size", l2);

		// 等入库项目代码（已完成未入库） 完成度为100 状态为未入库
		BizObject pcode = new BizObject("SOFT_PCODE");
		// Finished codes waiting for storage: completion 100 and FINDAY containing the
		// waiting-for-storage text.
		pcode.set("PENCENT", "100");
		pcode.set("FINDAY", "%等待入库%");
		List po = (new QueryFactory("SOFT_PCODE")).mquery(pcode);
		BizObject c = null;
		for (int i = 0; i < po.size(); i++) {
			c = (BizObject) po.get(i);
			BizObject oid = new BizObject("SOFT_MISSIONLIST");
			oid.set("NUM_PRO", "%" + c.getString("NUM_PRO") + "%");
			List l = (new QueryFactory("SOFT_MISSIONLIST")).mquery(oid);
			if (l.size() == 0) {
				c.set("misId", "-");
			} else {
				// Links the code to the first mission whose NUM_PRO contains it, or "-" when none
				// matches.
				BizObject oidl = (BizObject) l.get(0);
				c.set("misId", oidl.getString("ID"));
			}
		}
		_request.setAttribute("pcode", po);
		List l3 = new ArrayList();
		l3.add(po.size());
		_request.setAttribute("pcode_size", l3);

		// 工作汇报
		// 已有项目代码的,总开发时间区起始日期到当天;尚未确定项目代码的,申请起始日期到当天
		BizObject obj = new BizObject("SOFT_PCODE");
		// Work report for the current user: codes whose PROGER contains the username and whose
		// FINDAY is in development.
		obj.set("PROGER", "%" + _curuser.getString("username") + "%");
		obj.set("FINDAY", "开发中");

		List report = (new QueryFactory("SOFT_PCODE")).mquery(obj);
		int length = report.size();
		BizObject objDate = null;
		String tag = "1";
		for (int i = 0; i < length; i++) {

			objDate = (BizObject) report.get(i);
			// Coded projects count from the mission's DATE_BEGIN; get(0) throws if no mission
			// matches the NUM_PRO.
			if (objDate.getString("finday").equals("开发中")
					&& !objDate.getString("NUM_PRO").equals("暂无")
					&& !objDate.getString("NUM_PRO").equals("无任务单")) {

				new QueryFactory("SOFT_MISSIONLIST");
				BizObject misLst = (BizObject) QueryFactory
						.executeQuerySQL(
								"select * from soft.SOFT_MISSIONLIST where NUM_PRO like '"
										+ objDate.getString("NUM_PRO") + "'")
						.get(0);

				objDate.set("total_day", dataCal(misLst.getString("DATE_BEGIN"),
						getDate()));
			}
			// Projects still coded "暂无" count from their planned start DESB, while "无任务单" rows get
			// no total_day.
			if (objDate.getString("finday").equals("开发中")
					&& objDate.getString("NUM_PRO").equals("暂无")) {
				objDate.set("total_day", dataCal(objDate.getString("DESB"),
						getDate()));
			}

		}
		setAttribute("report", report);

		// 工作进度：开发中且完成度不为100的项目, DESB为项目预开始开发日期
		BizObject all = new BizObject("SOFT_PCODE");
		// report_size counts all of the user's codes whatever their FINDAY, so it can exceed the
		// size of report.
		all.set("PROGER", "%" + _curuser.getString("username") + "%");
		List all_size = (new QueryFactory("SOFT_PCODE")).mquery(all);
		List l4 = new ArrayList();
		l4.add(all_size.size());
		_request.setAttribute("report_size", l4);

		new QueryFactory("SOFT_PCODE");
		// The progress list is not filtered by user: it holds every in-development code below 100
		// percent.
		List plst = QueryFactory
				.executeQuerySQL("select * from soft.SOFT_PCODE where FINDAY like '开发中' and PENCENT !=100");
		int lengths = plst.size();
		List dlst = null;
		BizObject objs = null;

		List lst = new ArrayList();
		for (int i = 0; i < lengths; i++) {
			objs = (BizObject) plst.get(i);
			new QueryFactory("SOFT_REPORT");
			dlst = QueryFactory
					.executeQuerySQL("select * from soft.SOFT_REPORT where PROCODE like '%"
							+ objs.getString("ID") + "%'");
			// 1.初次创建之后有委派的 2.还没有委派的
			if (objs.getString("NUM_PRO").equals("暂无")) {
				// doDay is the number of SOFT_REPORT rows whose PROCODE contains this code's ID.
				objs.set("doDay", dlst.size());
				String d = dataCal(objs.getString("DESB"), getDate());
				objs.set("total_day", d);

				// begin_day 当前日期与开始日期的比较
				if (Integer.parseInt(dataCal(objs.getString("DESB"), getDate())) < 0) {
					objs.set("begin_day", "尚未开始");
				} else {
					objs.set("begin_day", objs.getString("DESB"));
				}

			} else {
				new QueryFactory("SOFT_MISSIONLIST");
				BizObject misLst = (BizObject) QueryFactory
						.executeQuerySQL(
								"select * from soft.SOFT_MISSIONLIST where NUM_PRO like '"
										+ objs.getString("NUM_PRO") + "'")
						.get(0);
				// A mission without a start date gets zero progress and a full remaining bar of
				// 20.
				if (misLst.getString("DATE_BEGIN").equals(null)
						|| misLst.getString("DATE_BEGIN").equals("")) {

					objs.set("doDay", 0);
					objs.set("finPec", 0);
					objs.set("lefPec", 20);
					objs.set("begin_day", "尚未开始");
					objs.set("total_day", 0);
				} else {
					objs.set("doDay", dlst.size());
					float pec = 0;
					// Progress is reports divided by the requested days, scaled to a bar of 20.
					// For example, 5 reports against DAYTIME_ASK 10 give pec 0.5, finPec 10 and
					// lefPec 10.
					pec = (float) dlst.size()
							/ Float.valueOf(objs.getString("DAYTIME_ASK"));
					objs.set("finPec", pec * 20);
					objs.set("lefPec", 20 - pec * 20);
					objs.set("begin_day", misLst.getString("DATE_BEGIN"));

					objs.set("total_day",
							dataCal(misLst.getString("DATE_BEGIN"), getDate()));
				}
			}
			lst.add(objs);
		}
		setAttribute("workRate", lst);
		List l5 = new ArrayList();
		l5.add(lst.size());
		_request.setAttribute("workRate_size", l5);

		_nextUrl = "softDepart_manage/welcome.jsp";

	}

	/**
	 * Builds today's date as yyyy-MM-dd from the Date getters, adding 1900 to the year and 1 to
	 * the zero-based month.
	 */
	public String getDate() {
		Date d = new Date();
		Integer Year = d.getYear() + 1900, Month = d.getMonth() + 1, Date = d
				.getDate();
		String y = Year.toString(), m = Month.toString(), dt = Date.toString();
		// Pads one-digit months and days with a zero, so month 3 becomes "03" and the string
		// matches the pattern dataCal parses.
		if (Month > 0 && Month < 10) {
			m = "0" + m;
		}
		if (Date > 0 && Date < 10) {
			dt = "0" + dt;
		}
		String dd = y + "-" + m + "-" + dt;
		return dd;
	}

	/*
	 * 两个日期(yyyy-MM-dd)之间的天数差, 不计周日和周一, 以字符串返回
	 */
	public String dataCal(String DATE_BEGIN, String DATE_FINISH) {
		Date b_date = new Date();
		Date f_date = new Date();

		// Both arguments must be yyyy-MM-dd; a parse failure is rethrown as ControllableException
		// with an empty message.
		SimpleDateFormat b_day = new SimpleDateFormat("yyyy-MM-dd");
		try {
			b_date = b_day.parse(DATE_BEGIN);
			f_date = b_day.parse(DATE_FINISH);
		} catch (Exception e) {
			throw new ControllableException("");
		}

		GregorianCalendar cd = new GregorianCalendar();

		cd.setTime(b_date);

		int x = 0;
		int temp = 0;
		Calendar fdate = Calendar.getInstance();
		fdate.setTime(f_date);
		// Steps forward one day at a time until the begin date reaches the finish date, counting
		// each day that is neither a Sunday nor a Monday. For example, from one Wednesday to the
		// next this counts Thu, Fri, Sat, Tue and Wed, so x is 5.
		while (cd.compareTo(fdate) < 0) {
			cd.add(GregorianCalendar.DATE, 1);
			temp = cd.get(cd.DAY_OF_WEEK) - 1;
			// 跳过周日(0)和周一(1)
			if (temp == 0 || temp == 1) {
			} else {
				x++;
			}
		}

		// Runs only when begin is after finish: fdate is advanced up to the begin date, and each
		// counted weekday is subtracted.
		while (cd.compareTo(fdate) > 0) {
			fdate.add(GregorianCalendar.DATE, 1);
			temp = fdate.get(fdate.DAY_OF_WEEK) - 1;
			// 跳过周日(0)和周一(1)
			if (temp == 0 || temp == 1) {
			} else {
				x--;
			}
		}

		// Both dates parse to midnight, so the loops leave the calendars equal and the else branch
		// applies. In the Wednesday example it gives 4, and equal dates give -1.
		if (cd.compareTo(fdate) < 0) {
			// 减去第一天第二天将多加1
			x++;
		} else {
			// 减去最后一天第二天将多减1
			x--;
		}

		// The count is returned as a string, and callers such as issueSee parse it back with
		// Integer.parseInt.
		String a = x + "";

		return a;
	}

}
