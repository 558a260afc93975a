/*
 * Loads dictionary rows from the v_dictionary view as lists of BizObjects or id-to-name maps,
 * caches them in two static maps keyed by the trimmed type string, and turns cached lists into
 * HTML option tags. Other helpers run ad-hoc parameter queries and slice an in-memory list into
 * one page while filling a PageVariable. They also build BizObjects, or beans from a Spring
 * ApplicationContext, out of request parameters named name$column or name$table$column. Caches
 * fill lazily on the first lookup of a type and are invalidated through removePickListCache,
 * removePickMapCache or removeCache, while the getNoCache methods run a query on every call. Many
 * query helpers catch every Throwable and return what they had built so far, so callers see an
 * empty, partial or null result instead of an exception.
 */
package sand.depot.tool.system;

import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.springframework.context.ApplicationContext;

import sand.actionhandler.system.ActionHandler;

import tool.dao.BizObject;
import tool.dao.InitialConn;
import tool.dao.JDO;
import tool.dao.NoSuchTableException;
import tool.dao.PageVariable;
import tool.dao.QueryFactory;

public class SystemKit {
	/**
	 * Named "CACHE"; it logs cache hits ("<" for lists, ">" for maps) and the per-field set or
	 * skip decisions of the multipart buildBizObject.
	 */
	static Logger logger = Logger.getLogger("CACHE");
	private static Logger errorlogger = Logger.getLogger(SystemKit.class);

	/**
	 * Maps a trimmed type spec to the List of dictionary BizObjects from getNoCachePickList;
	 * created on first use by getCachePickList, and a null value counts as a miss.
	 */
	public static Map cacheListMap;

	/**
	 * Maps a trimmed type to the id-to-name Map from getNoCachePickMap; created on first use by
	 * getCachePickMap, with null values treated as misses.
	 */
	public static Map cacheMap;

	/**
	 * Filled once by getKeyWords; clearing the pick-list cache does not reset it, so it keeps the
	 * words loaded on first use.
	 */
	public static List<String> keywords;

	public static void removePickListCache() {
		clearMap(cacheListMap);
	}

	/**
	 * Keys are copied into a separate list before any removal so the key-set iterator is never
	 * walked while the map changes. Keys containing "metalist", such as "liem_metalist", are kept.
	 * The method is synchronized on the SystemKit class.
	 */
	protected synchronized static void clearMap(Map map) {
		if (map == null)
			return;
		Set<String> set = map.keySet();
		Iterator it = set.iterator();
		List<String> v = new ArrayList<String>();
		while (it.hasNext()) {
			v.add(it.next().toString());
		}
		for (String s : v) {
			if (map.containsKey(s)) {
				// 字典类缓存不清除 如：liem_metalist
				if (s.indexOf("metalist") < 0) {
					map.remove(s);
				}
			}
		}
	}

	public static void removePickMapCache() {
		clearMap(cacheMap);
	}

	/**
	 * Stores null instead of removing the key; getCachePickMap treats null as a miss, so the next
	 * lookup reloads only this type.
	 */
	public static void removePickMapCache(String type) {
		if (cacheMap != null)
			cacheMap.put(type, null);

	}

	/**
	 * Marks the key as a miss in both caches, so the list form and the map form of a type are
	 * reloaded on their next lookups.
	 */
	public static void removeCache(String key) {
		if (cacheListMap != null) {
			cacheListMap.put(key, null);
		}
		if (cacheMap != null)
			cacheMap.put(key, null);
	}

	/**
	 * Parses a spec of the form type[:mode[:max]]. "department:m:5" gives type "department", mode
	 * "m" and at most 5 rows; plain "department" gives mode "c" and max -1, meaning no limit. Any
	 * other number of parts keeps the whole string as the type, and a non-numeric third part
	 * throws NumberFormatException.
	 */
	public static List getNoCachePickList(String type) throws SQLException {
		int max = -1;
		String type1 = type;
		String qryType = "c";
		String[] args = type1.split(":");
		if (args.length == 3) {
			max = Integer.parseInt(args[2]);
			qryType = args[1];
			type1 = args[0];

		}
		if (args.length == 2) {
			qryType = args[1];
			type1 = args[0];
		}

		return SystemKit.getNoCachePickList(type1, qryType, max);
	}

	/**
	 * Selects v_dictionary rows whose dicId equals type, ordered by odb; mode "m" uses mquery and
	 * any other mode uses query. With num > 0 the row at index num is removed until only num
	 * remain, e.g. 8 rows and num 5 drops three rows; num of zero or less keeps them all.
	 */
	public static List getNoCachePickList(String type, String qrytype, int num) throws SQLException {
		QueryFactory dicQF = new QueryFactory("v_dictionary");
		BizObject dic = new BizObject("v_dictionary");
		dic.setIDColumn("id");
		dic.setOrderBy("odb");
		dicQF.setOrderBy("odb");
		dic.set("dicId", type);
		List v = null;
		if (qrytype.equals("m")) {
			v = dicQF.mquery(dic);
		} else {
			v = dicQF.query(dic);
		}
		if (num > 0) {
			while (v.size() > num) {
				v.remove(num);
			}
		}
		return v;
	}

	/**
	 * Same filter as the plain query mode, collapsed into a HashMap of id to name; the odb order
	 * is not kept, and a repeated id keeps the last name read.
	 */
	public static Map getNoCachePickMap(String type) throws SQLException {
		QueryFactory dicQF = new QueryFactory("v_dictionary");
		BizObject dic = new BizObject("v_dictionary");
		dic.setIDColumn("id");
		dicQF.setOrderBy("odb");
		dic.set("dicId", type);
		List<BizObject> v = dicQF.query(dic);
		Map map = new HashMap();
		for (BizObject bo : v) {
			map.put(bo.getString("id"), bo.getString("name"));
		}
		return map;

	}

	/**
	 * Reverse lookup through the cached list: returns the id of the first row whose name equals
	 * name exactly, or "" when none matches.
	 */
	public static String getCacheParam(String type, String name) throws SQLException {
		List<BizObject> objList = SystemKit.getCachePickList(type);
		for (BizObject biz : objList) {
			if (biz.getString("name").equals(name))
				return biz.getId();
		}
		return "";
	}

	public static List<String> getKeyWords() {
		if (keywords == null) {
			keywords = new ArrayList<String>();
			try {
				// Names from "politeforbidden" are added before those from "crabforbidden"; the
				// list is assigned to the field before either load runs.
				List v1 = SystemKit.getCachePickList("politeforbidden");
				for (int i = 0; i < v1.size(); i++) {
					BizObject dic = (BizObject) v1.get(i);
					keywords.add(dic.getString("name"));

				}
				List v2 = SystemKit.getCachePickList("crabforbidden");
				for (int i = 0; i < v2.size(); i++) {
					BizObject dic = (BizObject) v2.get(i);
					keywords.add(dic.getString("name"));

				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return keywords;
	}

	public static List getCachePickList(String type) throws SQLException {
		// Trimming first makes " dept" and "dept" share one entry; the key is the whole spec, so
		// "dept:m:5" and "dept" are cached separately.
		type = type.trim(); // 去掉空格
		if (cacheListMap == null) {
			cacheListMap = new HashMap();
		}
		if (cacheListMap.get(type) == null) {
			List v = getNoCachePickList(type);
			cacheListMap.put(type, v);
			return v;
		}
		logger.debug("<");
		// Callers receive the stored List object itself.
		return (List) cacheListMap.get(type);
	}

	public static Map getCachePickMap(String type) throws SQLException {
		if (cacheMap == null)
			cacheMap = new HashMap();
		// Unlike the list cache, no colon parsing happens here: the whole trimmed string is used
		// as dicId.
		type = type.trim(); // 去掉空格
		if (cacheMap.get(type) == null) {
			Map m = getNoCachePickMap(type);
			cacheMap.put(type, m);
			return m;
		}
		logger.debug(">");
		return (Map) cacheMap.get(type);

	}

	/*
	 * 此方法根据缓存来得到下拉框的内容，生成一组 <option> 标签
	 */
	public static String listOptions(String type, String value) throws SQLException {
		// A null type throws at once, and a null value becomes "". With rows (1, Sales) and (2,
		// HR) and value "1" the result is "<option selected value='1'>Sales</option><option
		// value='2'>HR</option>", with two spaces where nothing is selected.
		if (type == null) {
			throw new RuntimeException("the type you want to picklist is null");
		}
		if (value == null) {
			value = "";
		}
		String result = "";
		List v = getCachePickList(type);
		BizObject dic;
		String select = "";
		for (int i = 0; i < v.size(); i++) {
			dic = (BizObject) v.get(i);

			if ((value).equals(dic.getString("id"))) {
				select = "selected";
			} else {
				select = "";
			}
			result += "<option " + select + " value='" + dic.getString("id") + "'>" + dic.getString("name") + "</option>";
		}
		return result;
	}

	/**
	 * 按表名和Id取出一条记录。
	 * 
	 * @param p_TableName
	 * @param p_Id
	 * @return Map
	 */
	public static Map getMultiParam(String p_TableName, String p_Id) {
		// Starts from an unbound BizObject; null arguments throw inside the try and are caught, so
		// the caller gets that empty object. A failure in getByID returns the table-bound object
		// built before the lookup.
		BizObject bizO = new BizObject();
		try {
			if (p_TableName == null || p_Id == null) {
				throw new RuntimeException("Exception:  Param p_TableName or p_Id is null " + "p_Name: *" + p_TableName + "*,p_Id: *" + p_Id + "*");
			}
			bizO = new BizObject(p_TableName);
			QueryFactory qryFact = new QueryFactory(bizO);
			bizO = qryFact.getByID(p_Id);

		} catch (Exception e) {
			logger.info(JDO.getStackTrace(e));
			e.printStackTrace();
		} catch (Throwable e) {
			// 其他错误同样返回当前结果
		}
		return bizO;
	}

	/*
	 * 取出参数的功能。
	 * 
	 * @Param p_ParamName @return Map
	 */
	public static Map getParam(String p_ParamName) {
		// A null name throws before the try, so the caller sees that exception; query errors are
		// caught and return the map built so far. Each V_NORMAL_PARAM row maps Value to Desc, and
		// the LinkedHashMap keeps the order rows came back in.
		Map params = new LinkedHashMap();
		if (p_ParamName == null) {
			throw new RuntimeException("Exception:  Param p_ParamName is null！！！");
		}
		try {
			BizObject vnorParam = new BizObject("V_NORMAL_PARAM");
			QueryFactory qryFactory = new QueryFactory(vnorParam);
			vnorParam.set("Name", p_ParamName);
			vnorParam.setOrderBy("Desc");
			List arrLst = new ArrayList();
			arrLst = qryFactory.query(vnorParam);
			int size = arrLst.size();
			BizObject rsult;
			for (int i = 0; i < size; i++) {
				rsult = (BizObject) arrLst.get(i);
				params.put(rsult.getString("Value"), rsult.getString("Desc"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			// 其他错误同样返回当前结果
		}
		return params;
	}

	/**
	 * 跟据Id取得字典中的相应值
	 * 
	 * @param type
	 * @param p_Id
	 * @return value 取相应字典中项的值
	 * @throws SQLException
	 */
	public static String getCacheParamById(String type, String p_Id) throws SQLException {
		// Goes through the map cache; the id is trimmed before lookup, an unknown id yields null,
		// and a null id throws NullPointerException.
		Map m = getCachePickMap(type);
		return (String) m.get(p_Id.trim());
	}

	/**
	 * 跟据Id取得字典中的相应值
	 * 
	 * @param type
	 * @param p_Id
	 * @return value 取相应字典中项的值
	 * @throws SQLException
	 */
	public static String getParamById(String type, String p_Id) throws SQLException {
		// Method：取参数内容，返回字典中的内容叫。
		// 定义内部变量
		String returnValue = null;
		// Runs a query each call, bypassing both caches, and returns the name of the first row
		// matching dicid and id, or "" when there is none.
		if (type == null || p_Id == null) {
			throw new RuntimeException("Exception:  Param p_Name or p_Id is null " + "p_Name: *" + type + "*,p_Id: *" + p_Id + "*");
		}
		BizObject bizO = new BizObject("V_Dictionary");
		QueryFactory qryFact = new QueryFactory(bizO);
		BizObject paramBiz = new BizObject("V_Dictionary");
		paramBiz.set("dicid", type);
		paramBiz.set("id", p_Id);
		// 数据库CRUD
		List qryRult = qryFact.query(paramBiz);
		if (qryRult == null || qryRult.size() == 0)
			return "";
		bizO = (BizObject) qryRult.get(0);
		returnValue = bizO.getString("name");
		// 返回结果

		return returnValue;

	}

	/**
	 * 供查询（列表）页面组织查询条件的方法 传入request, 得到String[] reqManner, String[] reqValue; 并尝试得到tableName
	 * 如果tableName, reqManner和reqValue全不为空，且reqManner.length==reqValue.length的话,
	 * 说明页面传递的是重要性质的符合查询条件或参数, 构建bizObj并返回
	 * 
	 * @param req
	 * @return
	 */
	public static BizObject buildQueryBizObject(HttpServletRequest req) throws ServletException, IOException {
		// 定义内部变量
		BizObject returnValue = null;

		// reqManner[i] is a column name and reqValue[i] its value. reqManner [name, "", status]
		// with reqValue [a, b, 1] sets name=a and status=1, skipping the blank pair. Any failed
		// check or error is caught, and the method returns null.
		try {
			// 变量赋值
			String tableName = req.getParameter("tableName");
			String[] reqManner = req.getParameterValues("reqManner");
			String[] reqValue = req.getParameterValues("reqValue");
			BizObject bizObj = null;
			// 输入检查
			if (tableName == null || reqManner == null || reqValue == null || reqManner.length != reqValue.length) {
				throw new RuntimeException("Exception:  Param tableName or reqManner or reqValue null or reqManner.length!=reqValue.length " + "tableName: *" + tableName + "*,reqManner: *"
						+ reqManner + "*,reqValue: *" + reqValue + "*");
			}
			bizObj = new BizObject(tableName);
			for (int i = 0; i < reqManner.length; i++) {
				if (reqManner[i].equals("")) {
					continue;
				} else {
					bizObj.set(reqManner[i], reqValue[i]);
				}
			}
			// 返回结果
			returnValue = bizObj;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			// 其他错误同样返回当前结果
		}
		// 返回结果
		return returnValue;
	}

	public static Map getParam(String p_RtnId, String p_RtnDesc, String p_TblName, // 表名;
			Map p_ConMap) {

		Map params = new LinkedHashMap();
		try {
			if (p_TblName == null || p_RtnId == null || p_RtnDesc == null) {
				throw new RuntimeException("SystemKit.getParam(str,str,str):" + " " + "input param is null," + "p_TblName: *" + p_TblName + "*,p_RtnId: *" + p_RtnId + "*,p_RtnDesc: *" + p_RtnDesc + "*");
			}
			if (p_ConMap == null) {
				p_ConMap = new LinkedHashMap();
			}
			// "where 1=1" lets every condition be appended with the same " and col = 'value'"
			// form. Values have single quotes doubled, so O'Neil becomes 'O''Neil'; column names
			// are inserted as given.
			String whereClause = " where 1=1 ";

			Iterator iter = p_ConMap.keySet().iterator();
			while (iter.hasNext()) {
				String colName = iter.next().toString();
				// 单引号转义，防止条件值破坏sql
				whereClause += " and " + colName + " = '" + p_ConMap.get(colName).toString().replace("'", "''") + "' ";
			}
			// 拼写sql
			String sql = "select distinct " + p_RtnId + "," + p_TblName + "." + p_RtnDesc + " from " + p_TblName + whereClause + " order by " + p_TblName + "." + p_RtnDesc;

			List arrLst = new ArrayList();
			// With no conditions, getParam("id", "name", "dept", null) runs "select distinct
			// id,dept.name from dept where 1=1 order by dept.name".
			arrLst = QueryFactory.executeQuerySQL(sql);
			int size = arrLst.size();
			BizObject rsult;
			for (int i = 0; i < size; i++) {
				rsult = (BizObject) arrLst.get(i);
				// A repeated id keeps its last description; a null value in p_ConMap throws while
				// building the clause, is caught, and yields an empty map.
				params.put(rsult.getString(p_RtnId), rsult.getString(p_RtnDesc));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			// 其他错误同样返回当前结果
		}

		return params;
	}

	/**
	 * Same query building as the four-argument getParam, but without distinct or order by, so rows
	 * keep whatever order the database returns.
	 */
	public static Map getBlobParam(String p_RtnId, String p_RtnDesc, String p_TblName, // 表名;
			Map p_ConMap) {

		Map params = new LinkedHashMap();
		try {
			if (p_TblName == null || p_RtnId == null || p_RtnDesc == null) {
				throw new RuntimeException("SystemKit.getParam(str,str,str):" + " " + "input param is null," + "p_TblName: *" + p_TblName + "*,p_RtnId: *" + p_RtnId + "*,p_RtnDesc: *" + p_RtnDesc + "*");
			}
			if (p_ConMap == null) {
				p_ConMap = new LinkedHashMap();
			}
			String whereClause = " where 1=1 ";

			Iterator iter = p_ConMap.keySet().iterator();
			while (iter.hasNext()) {
				String colName = iter.next().toString();
				// 单引号转义，防止条件值破坏sql
				whereClause += " and " + colName + " = '" + p_ConMap.get(colName).toString().replace("'", "''") + "' ";
			}
			// 拼写sql
			String sql = "select " + p_RtnId + "," + p_TblName + "." + p_RtnDesc + " from " + p_TblName + whereClause;
			List arrLst = new ArrayList();
			arrLst = QueryFactory.executeQuerySQL(sql);
			int size = arrLst.size();
			BizObject rsult;
			for (int i = 0; i < size; i++) {
				rsult = (BizObject) arrLst.get(i);
				params.put(rsult.getString(p_RtnId), rsult.getString(p_RtnDesc));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			// 其他错误同样返回当前结果
		}

		return params;
	}

	/**
	 * @param mp
	 * @return
	 * 
	 * 供增加或更新动作的的方法
	 */
	@SuppressWarnings("rawtypes")
	public static Map buildBizObject(MultipartParser mp) throws ServletException, IOException {
		Map map = new LinkedHashMap();
		Part part = null;
		String value = null;

		// Parts are read in stream order, and value is reassigned only for parameter parts.
		while ((part = mp.readNextPart()) != null) {
			String name = part.getName();
			if (part.isParam()) {
				ParamPart paramPart = (ParamPart) part;

				value = paramPart.getStringValue();
			}

			// "order$Title" gives object ORDER bound to table ORDER, falling back to an unbound
			// BizObject when the table does not exist. "a$orders$Title" gives object A bound to
			// table ORDERS with property Title in its original case, and table NULL gives an
			// unbound object. Names with any other token count are ignored.
			StringTokenizer token = new StringTokenizer(name, "$");
			if (token.countTokens() == 2) {
				// 定义内部变量
				String objName = token.nextToken().toUpperCase();
				String objProperty = token.nextToken().toLowerCase();

				BizObject bizObj = null;

				if (map.get(objName) == null) {
					try {
						bizObj = new BizObject(objName);
					} catch (NoSuchTableException e) {
						bizObj = new BizObject();
					}
					map.put(objName, bizObj);
				} else {
					bizObj = (BizObject) map.get(objName);
				}


				// An empty value never overwrites a property that is already set, so a later blank
				// field with the same name keeps the earlier value.
				if (bizObj.get(objProperty) != null && value.equals(""))
					logger.info("not set" + objProperty + " : " + bizObj.get(objProperty));
				else {
					logger.info("set " + objProperty + " : " + bizObj.get(objProperty));
					bizObj.set(objProperty, value);
				}

			} else if (token.countTokens() == 3) {
				// 定义内部变量
				String objName = token.nextToken();
				String objType = token.nextToken().toUpperCase();
				String objProperty = token.nextToken();

				objName = objName.toUpperCase();

				BizObject bizObj = null;

				if (map.get(objName) == null) {
					if (objType.equals("NULL"))
						bizObj = new BizObject();
					else {
						bizObj = new BizObject(objType);
					}
					map.put(objName, bizObj);
				} else {
					bizObj = (BizObject) map.get(objName);
					// Reusing an object name with a different table throws; an unbound object,
					// whose name is null, accepts any table.
					if (bizObj.getName() != null && !bizObj.getName().equalsIgnoreCase(objType)) {
						throw new RuntimeException("相同对象名 :" + objName + " " + "却拥有不同 表名:" + objType + " " + bizObj.getName());
					}
				}


				if (bizObj.get(objProperty) != null && value.equals(""))
					continue;
				else
					bizObj.set(objProperty, value);
			}

		}

		return map;
	}

	/**
	 * Searches only fields declared on pojoClass itself, not its superclasses, by exact
	 * case-sensitive name; returns null when no field matches.
	 */
	public static Class getParamClass(Class pojoClass, String objProperty) {
		// 定义内部变量
		Field[] fields = pojoClass.getDeclaredFields();

		Class paramClass = null;
		for (int i = 0; i < fields.length; i++) {

			if (objProperty.equals(fields[i].getName())) {
				paramClass = fields[i].getType();
				break;
			}
		}
		return paramClass;
	}

	/**
	 * npage is zero-based. With 23 rows, psize 10 and npage 5: 23 <= 50, so npage becomes 22/10 =
	 * 2, rows 20 to 22 are copied, totalpage is (23+9)/10 = 3, startrecord 21, endrecord 23,
	 * hasPreviousPage true, hasNextPage false. A null list returns an empty list without touching
	 * page.
	 */
	public static List page(List originv, PageVariable page) {
		// 定义内部变量
		if (originv == null)
			return new ArrayList();
		page.rowcount = originv.size();
		List v = new ArrayList();
		// ##??需要加强，当npage随意输入时处理
		if (page.npage < 0) {
			page.npage = 0;
		}
		if (page.getPsize() < 0) {
			// A negative page size becomes 100000, which puts up to that many rows on a single
			// page.
			page.setPsize(100000);
		}
		// A page past the end is clamped to the last page; an empty list gives npage 0, totalpage
		// 0, startrecord 1 and endrecord 0.
		if (page.rowcount <= page.npage * page.getPsize()) {
			page.npage = Math.max(page.rowcount - 1, 0) / page.getPsize();
		}

		int index = page.npage * page.getPsize();
		for (int i = 0; i < page.getPsize() && index < originv.size(); index++, i++) {

			v.add(originv.get(index));
		}
		page.totalpage = ((page.rowcount + page.getPsize() - 1) / page.getPsize());
		page.startrecord = (page.getPsize() * page.npage + 1);
		page.endrecord = (page.getPsize() * page.npage + v.size());


		if ((page.npage > 0)) {
			page.hasPreviousPage = true;
		} else {
			page.hasPreviousPage = false;
		}
		if ((page.npage < (page.totalpage - 1))) {
			page.hasNextPage = true;
		} else {
			page.hasNextPage = false;
		}
		return v;
	}

	public static Map buildPojo(Request req,
			ApplicationContext factory) throws ServletException, IOException, ClassNotFoundException, InstantiationException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Map pojomap = new LinkedHashMap();
		Object pojo = null;
		Enumeration paramNames = req.getParameterNames();

		// For each parameter with two or three $-separated tokens, the bean named by the first
		// token is taken from the context, the property type is found from its declared field, and
		// its getter and setter are looked up. Beans are kept under the upper-cased object name;
		// names with fewer than two tokens are skipped.
		while (paramNames.hasMoreElements()) {
			String name = paramNames.nextElement().toString();

			String[] value = req.getParameterValues(name);

			StringTokenizer token = new StringTokenizer(name, "$");
			String objName = "";
			String objType = "";
			String objProperty = "";
			pojo = null;
			Class pojoClass = null;
			Class paramClass = "".getClass();
			Method set = null;
			Method get = null;

			if (token.countTokens() < 2) {
				continue;
			} else if (token.countTokens() == 2) {
				objName = token.nextToken();
				objProperty = token.nextToken().toLowerCase();

				pojo = factory.getBean(objName);
				pojoClass = pojo.getClass();

				Field fields[] = pojoClass.getDeclaredFields();

				paramClass = getParamClass(pojoClass, objProperty);

				// getMethodName("set", "title") gives "setTitle", and the setter must take exactly
				// the declared field type.
				set = pojoClass.getMethod(getMethodName("set", objProperty), paramClass);
				get = pojoClass.getMethod(getMethodName("get", objProperty));
			} else if (token.countTokens() == 3) {
				objName = token.nextToken();
				objType = token.nextToken().toUpperCase();
				objProperty = token.nextToken();
				pojo = factory.getBean(objName);
				pojoClass = pojo.getClass();

				Class param1[] = new Class[0];

				Field fields[] = pojoClass.getDeclaredFields();

				logger.info("*****************  " + fields.length);

				paramClass = getParamClass(pojoClass, objProperty);

				set = pojoClass.getMethod(getMethodName("set", objProperty), paramClass);
				get = pojoClass.getMethod(getMethodName("get", objProperty));

			}


			if (pojomap.get(objName.toUpperCase()) == null) {
				if (objType.equals("NULL"))
					;
				else {
					try {
						pojo = factory.getBean(objName);

					} catch (NoSuchTableException e) {
						logger.info("the Table " + objName + " is not exist!");
					}
				}

				pojomap.put(objName.toUpperCase(), pojo);
			} else {
				pojo = pojomap.get(objName.toUpperCase());
			}

			// A single value is converted by getObjectToSet, and a blank value is skipped when the
			// getter already returns non-null; several values are passed to the setter as the
			// String array.
			if (value.length == 1) {
				logger.info("value " + value[0]);
				Object o = getObjectToSet(paramClass, value);

				if (get.invoke(pojo, null) != null && value[0].equals(""))
					continue;
				else {

					set.invoke(pojo, o);
				}

			} else {
				set.invoke(pojo, value);
			}

		}

		return pojomap;
	}

	/**
	 * Integer targets are parsed and a non-number throws ControllableException, Date targets are
	 * parsed with a pattern chosen from the text, and any other type receives the first string
	 * unchanged.
	 */
	public static Object getObjectToSet(Class paramClass, String value[]) {
		Object o = null;
		if (paramClass.equals(Integer.class)) {

			try {
				o = Integer.parseInt(value[0]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				throw new ControllableException("字段解析错误, " + value[0] + " 应该为数字");
			}
		} else if (paramClass.equals(Date.class)) {

			String format = "yyyy-MM-dd";
			StringTokenizer token = new StringTokenizer(value[0], ":");
			StringTokenizer token1 = new StringTokenizer(value[0], " ");
			logger.info("new value is " + value[0]);
			// StringTokenizer counts pieces, so two colons give three tokens. A space with two
			// colons selects "yyyy-MM-dd HH:mm:ss", one colon and no space selects "HH:mm", and
			// text without a colon keeps "yyyy-MM-dd"; other shapes also keep "yyyy-MM-dd".
			if (value[0].indexOf(":") >= 0) {

				if (token.countTokens() == 2 && token1.countTokens() == 2) {
					format = "yyyy-MM-dd HH:mm";
				}
				if (token.countTokens() == 3 && token1.countTokens() == 2) {
					format = "yyyy-MM-dd HH:mm:ss";
				}
				if (token.countTokens() == 2 && token1.countTokens() == 1) {
					format = "HH:mm";
				}
				if (token.countTokens() == 3 && token1.countTokens() == 1) {
					format = "HH:mm:ss";
				}
			}
			try {
				logger.info("format " + format);
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				o = sdf.parse(value[0]);
			} catch (ParseException e) {

				System.out.println("$ERROR$: when parsing " + value[0] + " as date: " + e);

				throw new ControllableException("字段解析错误, " + value[0] + " 应该为日期");

			}

		} else {
			o = value[0];
		}
		return o;
	}

	/**
	 * @param req
	 * @return
	 * 
	 *         供增加或更新动作的的方法 传入请求,
	 *         按参数名的规范(tablename$columnname 或 objname$tablename$columnname）
	 *         为各对象初始化bizObject并填入参数值
	 */
	@SuppressWarnings("rawtypes")
	public static Map buildBizObject(Request req) throws ServletException, IOException {
		Map map = new LinkedHashMap();

		Enumeration paramNames = req.getParameterNames();
		while (paramNames.hasMoreElements()) {
			String name = paramNames.nextElement().toString();

			// Names come from req, but values come from ActionHandler.currentActionHandler(), so a
			// current handler must exist when this runs.
			String[] value = ActionHandler.currentActionHandler().getParameterValues(name);

			StringTokenizer token = new StringTokenizer(name, "$");
			if (token.countTokens() == 2) {

				// 定义内部变量
				String objName = token.nextToken().toUpperCase();
				String objProperty = token.nextToken().toLowerCase();

				BizObject bizObj = null;

				if (map.get(objName) == null) {
					try {
						bizObj = new BizObject(objName);
					} catch (NoSuchTableException e) {
						errorlogger.info("the Table " + objName + " is not exist!");
						bizObj = new BizObject();
					}
					map.put(objName, bizObj);
				} else {
					bizObj = (BizObject) map.get(objName);
				}

				// Same rules as the multipart version, except that several values for one name are
				// stored as the String array instead of a single string.
				if (value.length == 1) {

					if (bizObj.get(objProperty) != null && value[0].equals(""))
						continue;
					else
						bizObj.set(objProperty, value[0]);
				} else {
					bizObj.set(objProperty, value);
				}

			} else if (token.countTokens() == 3) {
				// 定义内部变量
				String objName = token.nextToken();
				String objType = token.nextToken().toUpperCase();
				String objProperty = token.nextToken();

				objName = objName.toUpperCase();

				BizObject bizObj = null;

				if (map.get(objName) == null) {
					if (objType.equals("NULL"))
						bizObj = new BizObject();
					else {
						bizObj = new BizObject(objType);
					}
					map.put(objName, bizObj);
				} else {
					bizObj = (BizObject) map.get(objName);
					if (bizObj.getName() != null && !bizObj.getName().equalsIgnoreCase(objType)) {
						throw new RuntimeException("相同对象名 :" + objName + " " + "却拥有不同 表名:" + objType + " " + bizObj.getName());
					}
				}

				if (value.length == 1) {

					if (bizObj.get(objProperty) != null && value[0].equals(""))
						continue;
					else
						bizObj.set(objProperty, value[0]);
				} else {
					bizObj.set(objProperty, value);
				}
			}

		}

		return map;
	}

	/**
	 * Upper-cases the first character and lower-cases the rest: ("get", "USERNAME") gives
	 * "getUsername". An empty column name throws StringIndexOutOfBoundsException.
	 */
	private static String getMethodName(String flag, String columName) {

		String pre = columName.substring(0, 1).toUpperCase();
		String next = columName.substring(1, columName.length()).toLowerCase();
		StringBuffer methodName = new StringBuffer();

		methodName.append(flag);
		methodName.append(pre);
		methodName.append(next);
		return new String(methodName);
	}

	/**
	 * Manual check: initializes the connection, configures log4j from log4jcf.xml, writes test
	 * lines to two named loggers, then prints the "department" options with id "1" selected.
	 */
	public static void main(String[] args) {
		InitialConn.initial();
		DOMConfigurator.configure("log4jcf.xml");

		System.out.println("aa");
		Logger logger = Logger.getLogger("dev1.logger");
		logger.info("fuck");
		logger.info("shit");
		System.out.println("bb");
		logger = Logger.getLogger("dev2.logger");

		logger.info("dev2");
		logger.info("shit");

		try {
			System.out.println(SystemKit.listOptions("department", "1"));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
