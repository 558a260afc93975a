/*
 * Administrative web actions for the system module: switching the root log level, requesting
 * garbage collection, publishing, listing and deleting notices, showing connection-pool and cache
 * statistics, clearing caches, unlocking the handler's connection, and building the home-page
 * dashboard. Most actions put values in request attributes and set _nextUrl, often with a _tipInfo
 * message, for a JSP to render. The two debug toggles instead end by throwing InfoException. The
 * dashboard in issueSee chains queries over the mission-list, project-code and report tables and
 * adds derived fields to each returned BizObject, using getDate for today's yyyy-MM-dd string and
 * dataCal to count weekdays between two such strings.
 */
package sand.actionhandler.basic;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.jcs.access.exception.CacheException;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import sand.actionhandler.system.ActionHandler;
import sand.annotation.CandoCheck;
import sand.basic.Global;
import sand.depot.tool.system.ControllableException;
import sand.depot.tool.system.InfoException;
import sand.depot.tool.system.SystemKit;

import tool.cache.SandCacheFlue;
import tool.dao.BizObject;
import tool.dao.DBPool;
import tool.dao.QueryFactory;
import tool.util.tree.AbstractFolderTree;

public class AdministratorActionHandler extends ActionHandler {

	static Logger logger = Logger.getLogger(AdministratorActionHandler.class);

	public AdministratorActionHandler(HttpServletRequest req,
			HttpServletResponse res) {
		super(req, res);
		_objType = "employee";
		_moduleId = "system";
	}

	/**
	 * Writes one message at every level, raises the root logger to DEBUG, then writes them again,
	 * so the log shows which levels pass before and after the switch.
	 */
	@CandoCheck("debug")
	public void debugOn() {
		logger.debug("debug");
		logger.info("info");
		logger.warn("warn");
		logger.error("error");
		logger.fatal("fatal");

		// Only the root logger's level changes; a logger that sets its own level keeps it.
		LogManager.getRootLogger().setLevel(Level.DEBUG);

		logger.debug("  ");
		logger.debug(" on debug ");
		logger.debug("  ");
		logger.debug("debug");
		logger.info("info");
		logger.warn("warn");
		logger.error("error");
		logger.fatal("fatal");

		// The action ends by throwing InfoException with the success text; no _nextUrl is set.
		throw new InfoException("开启成功");
	}

	@CandoCheck("debug")
	public void debugOff() {
		logger.debug("debug");
		logger.info("info");
		logger.warn("warn");
		logger.error("error");
		logger.fatal("fatal");

		LogManager.getRootLogger().setLevel(Level.INFO);

		// These markers are logged at info rather than debug so they still appear once the root
		// level is INFO.
		logger.info("  ");
		logger.info(" off debug ");
		logger.info("  ");

		logger.debug("debug");
		logger.info("info");
		logger.warn("warn");
		logger.error("error");
		logger.fatal("fatal");

		throw new InfoException("关闭成功");

	}

	@CandoCheck("gc")
	public void systemGc() {
		// Only a request to the JVM; the tip is shown whether or not memory is reclaimed.
		System.gc();
		_tipInfo = "GC 指令运行成功！";

		_nextUrl = "/template/basic/msg.jsp";
	}

	@CandoCheck("issue")
	public void issue() throws ServletException, SQLException {
		String content = _request.getParameter("content");

		// Hands the text, which is null when the parameter is absent, to the static
		// ActionHandler.setPublicINFO, then echoes it to the page.
		ActionHandler.setPublicINFO(content);

		setAttribute("content", content);
		_nextUrl = "/basic/issueInfo.jsp";
	}

	/**
	 * 当前内容
	 */
	public void issueInfo() {
		_nextUrl = "basic/issueInfo.jsp";
	}

	@CandoCheck("viewconn")
	public void viewConn() throws ServletException, SQLException {
		// viewConn and viewSnapConn fill the same attribute names so opensessionView.jsp can
		// render either one; here Opensession is the live open-session count.
		int i = DBPool.getOpensession();
		_request.setAttribute("maxopen", DBPool.getInstance().getMaxopen());
		_request.setAttribute("Opensession", i);
		_request.setAttribute("cons", DBPool.getInstance().getConlist());
		_request.setAttribute("activenum", DBPool.getInstance().getNumActive());
		_request.setAttribute("idlenum", DBPool.getInstance().getNumIdle());
		_request.setAttribute("evictionnum", DBPool.getInstance()
				.getNumTestsPerEvictionRun());
		_nextUrl = "/basic/opensessionView.jsp";
	}

	@CandoCheck("viewconn")
	public void viewSnapConn() throws ServletException, SQLException {
		_request.setAttribute("maxopen", DBPool.getInstance().getMaxopen());
		// In the snapshot view Opensession holds the pool maximum, not a live count, and cons
		// comes from the snapshot list.
		_request.setAttribute("Opensession", DBPool.getInstance().getMaxopen());
		_request.setAttribute("cons", DBPool.getInstance().getSnapConlist());
		_request.setAttribute("activenum", DBPool.getInstance().getNumActive());
		_request.setAttribute("idlenum", DBPool.getInstance().getNumIdle());
		_request.setAttribute("evictionnum", DBPool.getInstance()
				.getNumTestsPerEvictionRun());
		_nextUrl = "/basic/opensessionView.jsp";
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
		// status3 and status4 are set only when their maps exist; otherwise the page gets no
		// attribute at all.
		if (SystemKit.cacheListMap != null) {
			setAttribute("status3", SystemKit.cacheListMap.size());
		}
		if (SystemKit.cacheMap != null) {
			setAttribute("status4", SystemKit.cacheMap.size());
		}

		_tipInfo = "查看 缓存状态 成功！";
		_nextUrl = "/basic/cacheView.jsp";
	}

	@CandoCheck("clearcache")
	public void clearCache() throws ServletException, SQLException {
		// Clears the picklist caches and the static folder-tree content but not the
		// business-object caches, which clearBizCache handles.
		SystemKit.removePickListCache();
		SystemKit.removePickMapCache();
		AbstractFolderTree.staticContent.clear();

		_tipInfo = "清除 picklist 缓存成功！";
		_nextUrl = "/template/basic/msg.jsp";
	}

	@CandoCheck("clearcache")
	public void clearBizCache() throws ServletException, SQLException,
			CacheException {
		Global.mcc.flushAll();
		SandCacheFlue.clear();
		_tipInfo = "清除 BizObject 缓存成功！";
		_nextUrl = "/template/basic/msg.jsp";
	}

	@CandoCheck("unlock")
	public void unLock() throws SQLException {
		DBPool.unlock(getJdo().getCon());
		_tipInfo = "解锁成功！";
		_nextUrl = "/template/basic/msg.jsp";
	}

	// 公告显示列表
	public void noticeSee() throws ServletException, SQLException {

		listObjWithSql("select * from soft.SOFT_NOTICE order by TME DESC");
		_nextUrl = "/basic/issueShow.jsp";
	}

	// Administrator/delNotice.aw?id=mxid
	public void delNotice() throws SQLException, ServletException {
		// The permission is checked inside the method, before the delete.
		validateCanDo("delNotice");
		BizObject n = new BizObject("SOFT_NOTICE");

		n.set("ID", _objId);
		getJdo().delete(n);
		// Reuses noticeSee after the delete, so the list and _nextUrl reflect the removal.
		noticeSee();
	}

	// 登陆到首页时显示任务单、项目代码及报表信息
	public void issueSee() throws SQLException, ServletException {
		// 登陆到 首页 之后显示未完成的任务单的数量,并显示在首页的任务单处
		// 任务单显示

		BizObject newM = new BizObject("SOFT_MISSIONLIST");
		newM.set("ADT", "0");// 待审核状态
		List objM = new QueryFactory("SOFT_MISSIONLIST").query(newM);

		BizObject oM = null;

		/* 添加到 oM 对象中 */
		for (int i = 0; i < objM.size(); i++) {

			oM = (BizObject) objM.get(i);

			// Any failure here, such as a DATE_ASK_BEGIN that does not parse as yyyy-MM-dd, leaves
			// needtime as "-" instead of aborting the page.
			try {
				oM.set("needtime", dataCal(oM.getString("DATE_ASK_BEGIN"),
						getDate()));
			} catch (Exception e) {
				oM.set("needtime", "-");
			}

		}

		_request.setAttribute("newMis", objM);// 结果集 提交给 页面处理
		List l1 = new ArrayList();// 要求的是 List 类型，所以得转换
		l1.add(objM.size());
		_request.setAttribute("newMis_size", l1);

		BizObject waiting = new BizObject("SOFT_MISSIONLIST");
		waiting.set("ADT", "1");// 审核成功状态 1*****
		List objW = new QueryFactory("SOFT_MISSIONLIST").query(waiting);// 等待显示对象列表

		BizObject oW = null;

		for (int i = 0; i < objW.size(); i++) {

			oW = (BizObject) objW.get(i);

			// needtime is set before the project-code lookup, so if the lookup throws, needtime
			// becomes "-" and tag stays unset.
			try {
				oW.set("needtime", dataCal(oW.getString("DATE_ASK_BEGIN"),
						getDate()));

				// 查询是否有匹配的项目代码，以确定是否可以委派
				// 在 SOFT_PCODE 表上查询

				BizObject pcode = new BizObject("SOFT_PCODE");
				// The project number is wrapped in % on both sides; a mission with no matching
				// SOFT_PCODE rows is tagged as missing a project code, otherwise as assignable.
				pcode.set("NUM_PRO", "%" + oW.getString("NUM_PRO") + "%");
				List l = new QueryFactory("SOFT_PCODE").mquery(pcode);
				if (l.size() == 0) {
					oW.set("tag", "缺少项目代码");
				} else {
					oW.set("tag", "可以委派");
				}

			} catch (Exception e) {
				oW.set("needtime", "-");
			}

		}

		_request.setAttribute("waiting", objW);// 提交给 页面控制
		List l2 = new ArrayList();// 要求的是 List 类型，所以得转换
		l2.add(objW.size());
		_request.setAttribute("waiting_size", l2);

		// 项目代码---- 报表 2*****
		// 项目结束了，但是项目代码未加入知识库
		BizObject pcode = new BizObject("SOFT_PCODE");
		// Finished projects whose FINDAY contains the waiting-for-storage text; each is linked to
		// the first matching mission's ID, or "-" when none matches.
		pcode.set("PENCENT", "100");
		pcode.set("FINDAY", "%等待入库%");

		List po = new QueryFactory("SOFT_PCODE").mquery(pcode);
		BizObject c = null;
		for (int i = 0; i < po.size(); i++) {

			c = (BizObject) po.get(i);

			BizObject oid = new BizObject("SOFT_MISSIONLIST");
			oid.set("NUM_PRO", "%" + c.getString("NUM_PRO") + "%");
			List l = new QueryFactory("SOFT_MISSIONLIST")
					.mquery(oid);
			if (l.size() == 0) {

				c.set("misId", "-");
			} else {
				BizObject oidl = (BizObject) l.get(0);
				c.set("misId", oidl.getString("ID"));
			}
		}

		_request.setAttribute("pcode", po);// 提交给 页面控制
		List l3 = new ArrayList();
		l3.add(po.size());
		_request.setAttribute("pcode_size", l3);

		// 显示报表-- 3******
		// 获取登陆用户，然后查询 SOFT_PCODE 表 ，查看项目状态为开发中的
		// 条件为 findday 为 开发中 且负责人为当前登陆用户

		BizObject obj = new BizObject("SOFT_PCODE");
		obj.set("PROGER", "%" + _curuser.getString("username") + "%");
		obj.set("FINDAY", "开发中");
		List report = new QueryFactory("SOFT_PCODE").mquery(obj);// 这里是经过过滤的

		int length = report.size();
		BizObject objDate = null;
		String tag = "1";
		for (int i = 0; i < length; i++) {
			objDate = (BizObject) report.get(i);// 取出第i个
			// Projects numbered "暂无" take total_day from their own DESB; "无任务单" projects get none;
			// all others take it from the first mission with that exact NUM_PRO.
			if (objDate.getString("finday").equals("开发中")
					&& !objDate.getString("NUM_PRO").equals("暂无")
					&& !objDate.getString("NUM_PRO").equals("无任务单")) {
				QueryFactory whqry = new QueryFactory(
						"SOFT_MISSIONLIST");
				BizObject misCond = new BizObject("SOFT_MISSIONLIST");
				misCond.set("NUM_PRO", objDate.getString("NUM_PRO"));
				BizObject misLst = (BizObject) whqry.query(misCond).get(0);

				objDate.set("total_day",
						dataCal(misLst.getString("DATE_BEGIN"), getDate()));
			}
			if (objDate.getString("finday").equals("开发中")
					&& objDate.getString("NUM_PRO").equals("暂无")) {

				objDate.set("total_day",
						dataCal(objDate.getString("DESB"), getDate()));
			}
		}

		setAttribute("report", report);

		BizObject all = new BizObject("SOFT_PCODE");
		all.set("PROGER", "%" + _curuser.getString("username") + "%");
		// report_size counts the user's projects without the FINDAY filter, so it can be larger
		// than the report list.
		List all_size = new QueryFactory("SOFT_PCODE").mquery(all);
		List l4 = new ArrayList();
		l4.add(all_size.size());
		_request.setAttribute("report_size", l4);

		// 查询项目完成度
		QueryFactory qry = new QueryFactory("SOFT_PCODE");
		List plst = QueryFactory
				.executeQuerySQL("select * from soft.SOFT_PCODE where FINDAY like '开发中' and PENCENT !=100");
		int lengths = plst.size();// 获取满足条件的项目代码个数

		List dlst = null;
		BizObject objs = null;
		List lst = new ArrayList();
		for (int i = 0; i < lengths; i++) {
			objs = (BizObject) plst.get(i);
			QueryFactory whqry = new QueryFactory("SOFT_REPORT");
			BizObject repCond = new BizObject("SOFT_REPORT");
			// doDay is the number of SOFT_REPORT rows whose PROCODE contains this project's ID.
			repCond.set("PROCODE", "%" + objs.getString("ID") + "%");
			dlst = whqry.mquery(repCond);
			if (objs.getString("NUM_PRO").equals("暂无")) {
				objs.set("doDay", dlst.size());// 已经完成的有效工日数
				String d = dataCal(objs.getString("DESB"), getDate());
				objs.set("total_day", d);
				// dataCal returns "-1" when DESB is today and a negative count when it is later,
				// so both show "尚未开始"; a past DESB is shown as the begin day.
				if (Integer.parseInt(dataCal(objs.getString("DESB"), getDate())) < 0) {
					objs.set("begin_day", "尚未开始");
				} else {
					objs.set("begin_day", objs.getString("DESB"));
				}
			} else {
				QueryFactory whqry1 = new QueryFactory("SOFT_MISSIONLIST");
				BizObject misCond = new BizObject("SOFT_MISSIONLIST");
				misCond.set("NUM_PRO", objs.getString("NUM_PRO"));
				BizObject misLst = (BizObject) whqry1.query(misCond).get(0);

				if ((misLst.getString("DATE_BEGIN").equals(null))
						|| (misLst.getString("DATE_BEGIN").equals(""))) {
					objs.set("doDay", 0);// 已经完成的有效工日数
					objs.set("finPec", 0);
					objs.set("lefPec", 20);
					objs.set("begin_day", "尚未开始");
					objs.set("total_day", 0);
				} else {
					// 刻度是20分
					objs.set("doDay", dlst.size());// 已经完成的有效工日数
					float pec = 0;
					// 完成度
					pec = dlst.size() / Float.valueOf(objs.getString("DAYTIME_ASK"));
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

	// 获取今天的日期
	public String getDate() {
		// The deprecated getters count years from 1900 and months from 0, hence the additions.
		java.util.Date d = new java.util.Date();// 获取当前日期 java.util.Date
		Integer Year = d.getYear() + 1900;
		Integer Month = d.getMonth() + 1;
		Integer Date1 = d.getDate();
		String y = Year.toString();
		String m = Month.toString();
		String dt = Date1.toString();

		// Zero-padding matches the yyyy-MM-dd pattern dataCal parses; month 3 and day 7 give
		// "-03-07".
		if (Month > 0 && Month < 10) {
			m = "0" + m;
		}
		if (Date1 > 0 && Date1 < 10) {
			dt = "0" + dt;
		}

		String dd = y + "-" + m + "-" + dt;

		return dd;

	}

	// 计算两个日期之间的工作日数,保存在任务单上
	public String dataCal(String DATE_BEGIN, String DATE_FINISH) {
		// 比较时间
		java.util.Date b_d = new java.util.Date();
		java.util.Date f_d = new java.util.Date();
		SimpleDateFormat b_day = new SimpleDateFormat("yyyy-MM-dd");// 确定格式

		try {
			b_d = b_day.parse(DATE_BEGIN);
			f_d = b_day.parse(DATE_FINISH);
		} catch (Exception e) {
			// Any parse failure, including null input, becomes a ControllableException with an
			// empty message, which issueSee's first two loops catch.
			throw new ControllableException("");
		}

		GregorianCalendar cd = new GregorianCalendar();// 创建日历
		cd.setTime(b_d);// 给日历赋值

		int x = 0;
		int temp = 0;

		Calendar fdate = Calendar.getInstance();
		fdate.setTime(f_d);// 赋值

		// 一列表示从第一天按顺序相加累计
		while (cd.compareTo(fdate) < 0)// 说明在第二个之前
		{
			// Walks the start forward a day at a time until it reaches the finish, counting each
			// day reached that is not a weekend; the start day itself is never counted.
			cd.add(Calendar.DATE, 1);// 增加并向后推
			// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so after subtracting one, 0 is
			// Sunday and 6 is Saturday.
			temp = cd.get(Calendar.DAY_OF_WEEK) - 1;// 判断是否是双休日等
			if (temp != 0 && temp != 6) {
				x++;// 工作日+1
			}

		}
		// 将时间往回算

		while (cd.compareTo(fdate) > 0)// 说明在第二个之后
		{
			// When the start is after the finish, the first loop does nothing and this one walks
			// the finish forward, subtracting each weekday, so the count comes out negative.
			fdate.add(Calendar.DATE, 1);// 增加并向后推
			temp = fdate.get(Calendar.DAY_OF_WEEK) - 1;// 判断是否是双休日等
			if (temp != 0 && temp != 6) {
				x--;// 工作日-1
			}

		}

		// Both loops stop once the calendars hold the same day, so the else branch subtracts one:
		// Monday to Friday of one week counts Tuesday to Friday as 4 and returns "3"; equal dates
		// return "-1".
		if (cd.compareTo(fdate) < 0) {
			x = x + 1;
		} else {
			x = x - 1;
		}

		String result = (x + "");

		return result;
	}

}
