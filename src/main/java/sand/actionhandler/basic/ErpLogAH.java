/*
 * Serves pages over the erplog table: list() pages through records in a request-chosen sort order,
 * viewErpLog() shows one record with the login history of its clientid, and statErpLog() groups
 * records by method and class to count calls and average usetime. Each action stores its results
 * as request attributes and sets _nextUrl to the JSP that renders them. setLocale and getLocale
 * are Ajax actions that read and replace the JVM-wide default Locale.
 */
package sand.actionhandler.basic;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import sand.actionhandler.system.ActionHandler;
import sand.annotation.AccessControl;
import sand.annotation.Ajax;
import sand.annotation.CandoCheck;
import sand.annotation.Log2DB;
import sand.depot.business.system.Employee;

import tool.dao.BizObject;
import tool.dao.QueryFactory;
import tool.ip.IpSeeker;

@AccessControl("erplog")
public class ErpLogAH extends ActionHandler {
	static Logger logger = Logger.getLogger(ErpLogAH.class);
	public ErpLogAH(HttpServletRequest req, HttpServletResponse res) {
		super(req, res);
		_objType = "erplog";
		_moduleId = "system";
	}

	public void list() throws ServletException, SQLException {
		BizObject erplog = getBizObjectFromMap("erplog");
		// Falls back to an empty erplog object when the request map yields none, so the query
		// below still has an object to run on.
		if (erplog == null)
			erplog = new BizObject("erplog");
		// Defaults to newest usertime first; a non-empty orderBy parameter replaces it, and the
		// chosen order is also stored as the orderBy attribute for the list page.
		String orderby = "usertime desc";
		if (!getParameter("orderBy").equals("")) {
			orderby = getParameter("orderBy");
		}
		logger.info("order by is " + orderby);
		erplog.setOrderBy(orderby);
		setAttribute("orderBy", orderby);
		setQueryParam(erplog);

		QueryFactory qf = erplog.getQF();
		// Runs the query with the paging variables from preparePageVar, and the returned rows
		// become objList.
		List v = qf.mquery(erplog, preparePageVar());
		setAttribute("objList", v);
		_nextUrl = "/template/basic/erplog/erpLogList.jsp";
	}

	@Ajax
	public String setLocale() {
		String country = getParameter("c");
		String language = getParameter("l");
		Locale locale = Locale.getDefault();
		logger.info("locale is " + locale);
		// The previous default is only logged; the new Locale is built from l and c, so l=en and
		// c=US gives en_US, which becomes the default for the whole JVM and is returned as text.
		locale = new Locale(language, country);
		Locale.setDefault(locale);
		return "" + locale;
	}

	@Ajax
	public String getLocale() {
		Locale locale = Locale.getDefault();
		return "" + locale;
	}

	public void viewErpLog() throws ServletException, SQLException {
		String objId = _request.getParameter("objId");
		BizObject erplog = new BizObject("ERPLOG");
		QueryFactory detailQF = new QueryFactory(erplog);
		// Loads the log record by objId, then queries the loginlog rows that share its clientid,
		// newest createdate first.
		BizObject obj = detailQF.getByID(objId);
		// 查询IP登陆地址
		BizObject loginlog = new BizObject("loginlog");
		loginlog.set("clientid", obj.getString("clientid"));
		loginlog.setOrderBy("createdate desc");
		List<BizObject> v = loginlog.getQF().query(loginlog, preparePageVar());
		// ipSeeker stays null if the data file under the web root cannot be loaded; the error is
		// logged and the rows are still shown, only without login_address.
		IpSeeker ipSeeker = null;
		try {
			String path = ActionHandler._context.getRealPath("/") + "/qqwry.dat";
			ipSeeker = IpSeeker.getInstance(path);
		} catch (Exception e) {
			logger.error("error when get ip address", e);
			e.printStackTrace();
		}
		for (BizObject b : v) {
			// Each login row gets a display username from the employee referenced by userid and,
			// when the seeker loaded, a login_address looked up from login_Ip.
			b.setFk("userid", "employee");
			b.set("username", Employee.getShowName(b.getBizObj("userid")));
			if (ipSeeker != null) { // 调用ip
				b.set("login_address", ipSeeker.getAddress(b.getString("login_Ip")));
			}
		}
		_request.setAttribute("obj", obj);
		_request.setAttribute("objList", v);
		_nextUrl = "/template/basic/erplog/erpLogView.jsp";
	}

	@Log2DB("false")
	@CandoCheck("erplog")
	public void statErpLog() throws ServletException, SQLException {
		String usemethod = _request.getParameter("usemethod");
		QueryFactory qf = null;
		// A non-empty usemethod narrows both the row query and the count query to methods
		// containing it, e.g. save matches saveOrder; doubling quotes turns o'x into o''x so it
		// stays inside the literal.
		if (!"".equals(usemethod) && usemethod != null) {
			// 转义单引号，防止SQL注入
			String escaped = usemethod.replace("'", "''");
			qf = new QueryFactory(
					"select erplog.usemethod as method,erplog.useclass as class,count(erplog.usemethod) as totalnum,avg(erplog.usetime) as avgtime from basic.erplog erplog "
							+ "where erplog.usemethod like '%" + escaped + "%'",
					"select count(usemethod) from (select distinct erplog.usemethod, erplog.useclass from basic.erplog erplog where erplog.usemethod like '%" + escaped
							+ "%') where 1=1", "erplog.usemethod,erplog.useclass", "avgtime");
		} else {
			qf = new QueryFactory(
					"select erplog.usemethod as method,erplog.useclass as class,count(erplog.usemethod) as totalnum,avg(erplog.usetime) as avgtime from basic.erplog erplog",
					"select count(usemethod) from (select distinct erplog.usemethod, erplog.useclass from basic.erplog erplog)", "erplog.usemethod,erplog.useclass",
					"avgtime");
		}
		// listObjWithQueryFactory leaves the result page in the objList request attribute, which
		// is read back here.
		super.listObjWithQueryFactory(qf);
		@SuppressWarnings("unchecked")
		List<BizObject> objList = (List<BizObject>) _request.getAttribute("objList");
		if (objList != null) {
			Iterator it = objList.iterator();
			while (it.hasNext()) {
				BizObject biz = (BizObject) it.next();
				// avg can return fractions, and the int cast truncates them, so 12.8 is shown as
				// 12.
				double avgtime = biz.getDouble("avgtime");
				Integer avgtime1 = (int) avgtime;
				biz.set("avgtime", avgtime1);
			}
		}
		_request.setAttribute("objList", objList);
		_nextUrl = "/template/basic/erplog/erpLogStat.jsp";
	}
}
