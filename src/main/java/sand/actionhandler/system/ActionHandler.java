/*
 * Base for request actions: a subclass is built per request, and run(name) finds the public method
 * of that name, checks its access annotations, fills its parameters from request values and calls
 * it. Each thread keeps the running handler and one lazily created JDO in thread-locals. The JDO
 * is committed when the method returns, rolled back when it throws, and closed either way.
 * Afterwards an erplog row is written unless Log2DB says "false". Then the result is written as
 * the body for @Ajax, or the request is forwarded to _nextUrl.
 */
package sand.actionhandler.system;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import com.mongodb.BasicDBObject;
import com.oreilly.servlet.MultipartRequest;

import sand.annotation.AccessControl;
import sand.annotation.Ajax;
import sand.annotation.CandoCheck;
import sand.annotation.Log2DB;
import sand.depot.business.system.Employee;
import sand.depot.tool.system.ControllableException;
import sand.depot.tool.system.ExpiredException;
import sand.depot.tool.system.MultiRequest;
import sand.depot.tool.system.SystemKit;

import tool.dao.BizObject;
import tool.dao.DBPool;
import tool.dao.JDO;
import tool.dao.PageVariable;
import tool.dao.QueryFactory;
import tool.dao.mongodb.MongoDB;

/**
 * 所有页面动作的基类：GeneralHandleSvt 与 JRest4GuiceProcessor 按 reqType 构造子类并调用 run(方法名)
 */
public abstract class ActionHandler {
	static Logger logger = Logger.getLogger(ActionHandler.class);

	public static String SERVERNAME = "default";
	public static String OS_TYPE = "linux";
	public static ServletContext _context;
	public static ServletConfig _config;
	/** 公告，issue 设置后每个页面的 publicINFO 属性 */
	static String PUBLIC_INFO = "";

	public static final String MSG_PAGE = "/template/basic/msg.jsp";

	/**
	 * Both thread-locals are cleared in the finally blocks of run and invoke, so a pooled thread
	 * does not carry a handler or JDO into the next request.
	 */
	private static ThreadLocal<ActionHandler> current = new ThreadLocal<ActionHandler>();
	private static ThreadLocal<JDO> session = new ThreadLocal<JDO>();

	protected HttpServletRequest _request;
	protected HttpServletResponse _response;
	protected String _nextUrl;
	protected String _tipInfo;
	protected BizObject _curuser;
	protected Employee _employee;
	protected String _moduleId;
	protected String _objType;
	protected String _objId;
	/**
	 * Set by dispatch, so invoke does not forward a second time after an action dispatched itself.
	 */
	protected boolean _dispatched = false;

	String _postType = "STRING";
	/**
	 * Start time for usetime and usertime in erplog; taken at construction unless setMillinow
	 * overrides it.
	 */
	long _millinow = System.currentTimeMillis();
	String _submitType = "get";
	MultipartRequest _multiReq;
	Map _bizMap;
	BizObject _queryParam;
	List<String[]> _locationStack = new ArrayList<String[]>();

	public ActionHandler(HttpServletRequest req, HttpServletResponse res) {
		_request = req;
		_response = res;
		_objId = req.getParameter("id");
		// Set here as well as in run, so currentUser and currentActionHandler work before run is
		// called.
		current.set(this);
		HttpSession s = req.getSession(false);
		if (s != null) {
			// An Employee already in the session is reused. Otherwise a bare user record under
			// curuser or user is turned into one, reloaded with its functions and stored back, so
			// later requests skip the reload.
			Object emp = s.getAttribute("employee");
			Object user = s.getAttribute("curuser");
			if (user == null)
				user = s.getAttribute("user");
			if (emp instanceof Employee) {
				_employee = (Employee) emp;
			} else if (user instanceof BizObject) {
				_employee = new Employee((BizObject) user, null);
				try {
					// A failed reload is only logged, and the request goes on with whatever the
					// Employee holds.
					_employee.refreshById(((BizObject) user).getId());
				} catch (SQLException e) {
					logger.error("load user " + user, e);
				}
				s.setAttribute("employee", _employee);
			}
			if (_employee != null)
				_curuser = _employee.getEmployee();
		}
	}

	/** 当前线程的用户，匿名时为 null */
	public static Employee currentUser() {
		ActionHandler ah = current.get();
		return ah == null ? null : ah._employee;
	}

	/** 当前线程的 JDO，第一次用到时创建 */
	public static JDO currentSession() {
		JDO jdo = session.get();
		// A closed JDO left on the thread is replaced, so callers always get an open one.
		if (jdo == null || jdo.isClosed()) {
			jdo = new JDO(new BizObject());
			session.set(jdo);
		}
		return jdo;
	}

	public static ActionHandler currentActionHandler() {
		return current.get();
	}

	public static boolean isInTransaction() {
		JDO jdo = session.get();
		return jdo != null && jdo.isInTransaction();
	}

	public static void setPublicINFO(String text) {
		PUBLIC_INFO = text == null ? "" : text;
	}

	public void setPostType(String postType) {
		_postType = postType;
	}

	public void setMillinow(long millinow) {
		_millinow = millinow;
	}

	public void setSubmitType(String submitType) {
		_submitType = submitType;
	}

	public void setMultipartRequest(MultipartRequest multiReq) {
		_multiReq = multiReq;
	}

	/** 调用方法前的准备，子类可覆盖 */
	protected void initial() {
	}

	public BizObject getCurUser() {
		return _curuser;
	}

	public JDO getJdo() {
		return currentSession();
	}

	public void run(String methodName) throws Exception {
		current.set(this);
		try {
			invoke(methodName);
		} finally {
			// Runs even when the action throws, so the thread-local does not outlive the request.
			current.remove();
		}
	}

	private void invoke(String methodName) throws Exception {
		Method method = null;
		String result = null;
		Throwable error = null;
		try {
			method = findMethod(methodName);
			// Access is checked before initial() and the action, so a denied call does no work.
			checkAccess(method);
			initial();
			Object ret = method.invoke(this, methodArgs(method));
			if (method.isAnnotationPresent(Ajax.class))
				result = ret == null ? "" : ret.toString();
			// Committed only after the action returned; a throwable from the action or from the
			// commit lands in the catch below.
			getJdo().commit();
		} catch (Throwable e) {
			if (e instanceof InvocationTargetException)
				e = ((InvocationTargetException) e).getTargetException();
			error = e;
			JDO jdo = session.get();
			// Read directly rather than through currentSession(), which would create a JDO just to
			// roll it back when the action did no database work.
			if (jdo != null)
				jdo.rollback();
		} finally {
			// Runs in finally, so failed and denied calls are logged too; method is null only when
			// no method of that name was found.
			if (method != null && log2DB(method))
				writeLog(methodName, error);
			// Runs after writeLog, so every request releases its JDO.
			closeSession();
		}
		// A ControllableException is not rethrown: its message becomes tipInfo and the request
		// goes on to its url or MSG_PAGE, and for @Ajax the message is the body. Other Exceptions
		// propagate, and Errors are wrapped in ServletException.
		if (error instanceof ControllableException) {
			ControllableException ce = (ControllableException) error;
			logger.info(ce.getMessage());
			_tipInfo = ce.getMessage();
			_nextUrl = ce.getUrl() == null ? MSG_PAGE : ce.getUrl();
			if (method != null && method.isAnnotationPresent(Ajax.class))
				result = ce.getMessage();
		} else if (error instanceof Exception) {
			throw (Exception) error;
		} else if (error != null) {
			throw new ServletException(error);
		}
		// A non-null result replaces forwarding; it is set only for methods marked @Ajax.
		if (result != null) {
			_response.setContentType("text/html;charset=UTF-8");
			_response.getWriter().write(result);
			return;
		}
		if (!_dispatched)
			dispatch(_nextUrl);
	}

	private Method findMethod(String name) throws NoSuchMethodException {
		Method found = null;
		// Among public methods of that name not declared in ActionHandler itself, the one with
		// fewest parameters wins; e.g. list() is chosen over list(String). An unknown name throws
		// NoSuchMethodException, which invoke rethrows.
		for (Method m : getClass().getMethods()) {
			if (m.getName().equals(name) && m.getDeclaringClass() != ActionHandler.class
					&& (found == null || m.getParameterCount() < found.getParameterCount()))
				found = m;
		}
		if (found == null)
			throw new NoSuchMethodException(getClass().getName() + "." + name);
		return found;
	}

	/** 带参数的方法按参数名取请求参数 */
	private Object[] methodArgs(Method m) {
		Parameter[] ps = m.getParameters();
		Object[] args = new Object[ps.length];
		for (int i = 0; i < ps.length; i++)
			args[i] = getParameter(ps[i].getName());
		return args;
	}

	/** 类的 @AccessControl 与方法的 @CandoCheck */
	private void checkAccess(Method m) {
		AccessControl ac = getClass().getAnnotation(AccessControl.class);
		// "no" on the class skips the check; any other value needs both a login and that function.
		if (ac != null && !ac.value().equals("no"))
			validateCanDo(ac.value());
		CandoCheck cc = m.getAnnotation(CandoCheck.class);
		if (cc != null) {
			// "session" only demands a logged-in employee; any other value is checked as a
			// function number.
			if (cc.value().equals("session")) {
				if (_employee == null)
					throw new ExpiredException("请先登录！");
			} else
				validateCanDo(cc.value());
		}
	}

	public void validateCanDo(String fun) {
		// No login gives ExpiredException and a missing function gives ControllableException, so
		// the two cases stay distinguishable.
		if (_employee == null)
			throw new ExpiredException("请先登录！");
		if (!_employee.canDo(fun))
			throw new ControllableException("您没有权限执行此操作：" + fun);
	}

	private boolean log2DB(Method m) {
		Log2DB l = m.getAnnotation(Log2DB.class);
		if (l == null)
			l = getClass().getAnnotation(Log2DB.class);
		// The method's annotation wins over the class's, and with neither the call is logged. Only
		// the exact value "false" turns logging off.
		return l == null || !l.value().equals("false");
	}

	/** 每次调用记一条 erplog */
	private void writeLog(String methodName, Throwable error) {
		// Uses its own JDO instead of the thread session, so the row is written whether the action
		// committed or rolled back. Any failure is logged and swallowed, so it never replaces the
		// action's outcome.
		JDO jdo = null;
		try {
			BizObject log = new BizObject("erplog");
			log.set("userid", _curuser == null ? null : _curuser.getId());
			log.set("useclass", getClass().getName());
			log.set("usemethod", methodName);
			// Elapsed milliseconds since _millinow; e.g. start 1000 and now 1250 give 250.
			log.set("usetime", Long.valueOf(System.currentTimeMillis() - _millinow));
			log.set("usertime", new Timestamp(_millinow));
			HttpSession s = _request.getSession(false);
			log.set("clientid", s == null ? null : s.getId());
			log.set("ip", _request.getRemoteAddr());
			String q = _request.getQueryString();
			// Query strings longer than 1000 characters are cut to their first 1000.
			log.set("params", q == null ? null : q.length() > 1000 ? q.substring(0, 1000) : q);
			// String.valueOf turns an exception without a message into "null" instead of failing.
			log.set("result", error == null ? "ok" : String.valueOf(error.getMessage()));
			jdo = new JDO(log);
			jdo.add(log);
			if (DBPool._db != null) // 1card250 上的日志也写入 MongoDB 的 logs
				new MongoDB("logs").insert(new BasicDBObject(log.toMap()));
		} catch (Exception e) {
			logger.error("write erplog", e);
		} finally {
			if (jdo != null)
				jdo.close();
		}
	}

	private static void closeSession() {
		JDO jdo = session.get();
		if (jdo != null)
			jdo.close();
		// Removes the thread-local even when no JDO was ever created.
		session.remove();
	}

	/** forward 到 url，完整的 http 地址则 redirect */
	public void dispatch(String url) {
		// Marked before forwarding, so invoke does not dispatch again even when the forward
		// throws.
		_dispatched = true;
		try {
			if (url == null || url.equals(""))
				url = MSG_PAGE;
			// Full http(s) addresses are redirected, and tipInfo and publicINFO are not carried
			// across a redirect.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				_response.sendRedirect(url);
				return;
			}
			if (_tipInfo != null)
				_request.setAttribute("tipInfo", _tipInfo);
			_request.setAttribute("publicINFO", PUBLIC_INFO);
			_request.getRequestDispatcher(url).forward(_request, _response);
		} catch (ServletException e) {
			logger.error("forward " + url, e);
			throw new RuntimeException(e);
		} catch (IOException e) {
			logger.error("forward " + url, e);
			throw new RuntimeException(e);
		}
	}

	/** 请求参数，没有时为 "" */
	public String getParameter(String name) {
		// Once a multipart request was set, every parameter is read from it instead of the plain
		// request.
		String v = _multiReq != null ? _multiReq.getParameter(name) : _request.getParameter(name);
		return v == null ? "" : v;
	}

	public String[] getParameterValues(String name) {
		// Null when the field is absent; getParameters turns that into an empty array.
		return _multiReq != null ? _multiReq.getParameterValues(name) : _request.getParameterValues(name);
	}

	public String[] getParameters(String name) {
		String[] v = getParameterValues(name);
		return v == null ? new String[0] : v;
	}

	public void setAttribute(String name, Object o) {
		_request.setAttribute(name, o);
	}

	/** 表单字段 table$column 组成的对象 */
	private Map bizMap() throws ServletException, IOException {
		// Built once per handler and cached; entries are looked up by the upper-cased table name.
		if (_bizMap == null)
			_bizMap = SystemKit.buildBizObject(_multiReq != null ? new MultiRequest(_multiReq) : new MultiRequest(_request));
		return _bizMap;
	}

	public BizObject getBizObjectFromMap(String table) {
		try {
			return (BizObject) bizMap().get(table.toUpperCase());
		} catch (Exception e) {
			// Form parsing errors surface as ControllableException, so the user gets the message
			// page.
			throw new ControllableException("参数错误：" + e.getMessage());
		}
	}

	/** 表单里 table$column 的多值字段，每个下标组成一个对象 */
	public List<BizObject> getBizObjectWithType(String table) {
		BizObject form = getBizObjectFromMap(table);
		if (form == null)
			return null;
		List<BizObject> v = new ArrayList<BizObject>();
		// Each column's i-th value goes into the i-th object; e.g. name=[a,b] and qty=[1,2] give
		// {name a, qty 1} and {name b, qty 2}. A single-valued column is set only on the first
		// object, and the list is as long as the longest column.
		for (Object k : form.keySet()) {
			String col = k.toString();
			Object o = form.getObject(col);
			String[] values = o instanceof String[] ? (String[]) o : new String[] { o == null ? null : o.toString() };
			for (int i = 0; i < values.length; i++) {
				if (v.size() <= i)
					v.add(new BizObject(table));
				v.get(i).set(col, values[i]);
			}
		}
		return v;
	}

	public File getUploadFile() {
		List<File> v = getUploadFiles();
		// Returns the first file in MultipartRequest's enumeration order, or null when none was
		// uploaded.
		return v.isEmpty() ? null : v.get(0);
	}

	public List<File> getUploadFiles() {
		List<File> v = new ArrayList<File>();
		if (_multiReq != null) {
			for (Enumeration e = _multiReq.getFileNames(); e.hasMoreElements();) {
				File f = _multiReq.getFile((String) e.nextElement());
				// Fields with no uploaded file give null from getFile and are skipped.
				if (f != null)
					v.add(f);
			}
		}
		return v;
	}

	/** 参数 page (从 0 开始) 与 pagesize 的分页对象，同时放入 pageVariable 属性 */
	public PageVariable preparePageVar() {
		PageVariable pv = new PageVariable();
		try {
			// An empty parameter keeps PageVariable's default, and a non-number ends in
			// ControllableException.
			if (!getParameter("pagesize").equals(""))
				pv.setPagesize(Integer.parseInt(getParameter("pagesize")));
			if (!getParameter("page").equals(""))
				pv.npage = Integer.parseInt(getParameter("page"));
		} catch (NumberFormatException e) {
			throw new ControllableException("页码错误：" + e.getMessage());
		}
		setAttribute("pageVariable", pv);
		return pv;
	}

	public void setQueryParam(BizObject aso) {
		_queryParam = aso;
		setAttribute("qryParam", aso);
	}

	/** 按查询参数(或表单 table$column)模糊查询一页，放入 objList */
	public List<BizObject> listObj(String table) throws SQLException {
		// A query param set earlier for the same table, compared case-insensitively, wins over
		// form fields. With neither, an empty example object is used.
		BizObject aso = _queryParam != null && table.equalsIgnoreCase(_queryParam.getName()) ? _queryParam
				: getBizObjectFromMap(table);
		if (aso == null)
			aso = new BizObject(table);
		if (!getParameter("orderBy").equals(""))
			aso.setOrderBy(getParameter("orderBy"));
		// Stored back as qryParam so the page can refill its search form.
		setQueryParam(aso);
		List<BizObject> v = aso.getQF().mquery(aso, preparePageVar());
		setAttribute("objList", v);
		return v;
	}

	public List listObjWithSql(String sql) throws SQLException {
		List v = QueryFactory.executeQuerySQL(sql, preparePageVar());
		setAttribute("objList", v);
		return v;
	}

	public List listObjWithQueryFactory(QueryFactory qf) throws SQLException {
		List v = qf.query(preparePageVar());
		setAttribute("objList", v);
		return v;
	}

	public void addOrUpdate(BizObject bizobj) throws SQLException {
		getJdo().addOrUpdate(bizobj);
	}

	public void pushLocation(String name, String url) {
		// The third slot starts null.
		_locationStack.add(new String[] { name, url, null });
	}

	public List<String[]> getLocationStack() {
		return _locationStack;
	}
}
