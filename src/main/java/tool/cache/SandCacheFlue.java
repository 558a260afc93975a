/*
 * Caches database business objects and query results through two static cache clients chosen by
 * init: bizCache holds single objects under "table:id", and qryCache holds query results as arrays
 * of ids, with the PageVariable under the same key plus ".PAGE". Reads look in the cache first,
 * fall back to QueryFactory raw queries, and store what they load unless the current session is in
 * a transaction. A cached list is rebuilt by fetching each id through getObj, so a list hit still
 * needs every object from bizCache or the database. init must run before any instance is used, and
 * per-table hit and miss counts collect in a static map.
 */
package tool.cache;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import sand.actionhandler.system.ActionHandler;
import sand.basic.Global;

import tool.dao.BizCache;
import tool.dao.BizObject;
import tool.dao.DBPool;
import tool.dao.JDO;
import tool.dao.PageVariable;
import tool.dao.QueryFactory;

public class SandCacheFlue implements BizCache {
  /**
   * Picks the client type in init: "MEM", "XMEM", "SPYMEM" or "JCS"; any other value leaves both
   * caches null.
   */
  public static String CACHE_PROVIDER = "MEM";
  public static String mem_ip = "172.16.250.2:11211";
  /**
   * When a table name equals this, ignoring case, getObj and removeObj(BizObject) log the cache
   * key, and getObj also logs the current stack.
   */
  public static String PRINT_TABLENAME = "";
  private static Map<String, CacheStatics> cacheStaticMap = new HashMap<String, CacheStatics>();

  public final static String[] IGNORE_TABLENAME = {"erplog","Birthverifyannal"};

  /**
   * Counts consecutive single-element list hits across all instances; see getlistFromCache.
   */
  static volatile int printflag = 0;
  private static Logger logger = Logger.getLogger("CACHE");
  private static Logger errorlogger = Logger.getLogger(SandCacheFlue.class);
  private static Logger a5Logger = Logger.getLogger("A5");
  private QueryFactory _qf;
  private String _tablenamePrefix;
  private String _tablename;

  protected static CacheClient bizCache;
  protected static CacheClient qryCache;

  public QueryFactory getQF() {
    return this._qf;
  }

  public void setQF(QueryFactory _qf) {
    this._qf = _qf;
  }

  /**
   * Only caches that are still null are created, so repeated calls keep the existing clients; with
   * "MEM" both clients get the same address and so share one key space.
   */
  public static void init() {

    String ip = "";
    ip = mem_ip;
    if (CACHE_PROVIDER.equals("MEM")) {
      if (bizCache == null) {
        bizCache = new DMemCacheClient(ip);
      }
      if (qryCache == null) {
        qryCache = new DMemCacheClient(ip);
      }
    }
    if (CACHE_PROVIDER.equals("XMEM")) {
      if (bizCache == null) {
        bizCache = new XMemCacheClient(ip);
      }
      if (qryCache == null) {
        qryCache = new XMemCacheClient(ip);
      }
    } else if (CACHE_PROVIDER.equals("SPYMEM")) {
      if (bizCache == null) {
        bizCache = new SpyMemCacheClient(ip);
      }
      if (qryCache == null) {
        qryCache = new SpyMemCacheClient(ip);
      }
    } else if (CACHE_PROVIDER.equals("JCS")) {
      if (bizCache == null) {
        bizCache = new JcsCacheClient("bizCache");
      }
      if (qryCache == null) {
        qryCache = new JcsCacheClient("qryCache");
      }
    }
  }

  /**
   * The name is not used.
   */
  public SandCacheFlue(String name) {
    super();
  }

  public SandCacheFlue() {
  }

  public static void shutdown() {
    try {
      System.out.print("shutdown sand cache ");

      if (bizCache != null) {
        bizCache.shutdown();
      }
      if (qryCache != null) {
        qryCache.shutdown();
      }
      Global.shutdown();
      Global.shutdownSession();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Fixes the table prefix used for every key this instance builds; if the factory throws, the
   * error is logged and the prefix stays null.
   */
  public SandCacheFlue(QueryFactory qf) {
    try {
      this._qf = qf;
      this._tablename = _qf.getTableName();
      this._tablenamePrefix = _qf.getTableName() + ":";
    } catch (Exception e) {
      e.printStackTrace();
      errorlogger.error(e);
    }
  }

  /**
   * Each counter method creates the table's CacheStatics on first use; the map is static, so
   * counts add up across all instances.
   */
  private void incrBizHit(String tname) {
    CacheStatics cs = (CacheStatics) SandCacheFlue.cacheStaticMap.get(tname);
    if (cs == null) {
      cs = new CacheStatics();
      SandCacheFlue.cacheStaticMap.put(tname, cs);
    }
    cs.bizhit++;
  }

  private void incrBizMiss(String tname) {
    CacheStatics cs = (CacheStatics) SandCacheFlue.cacheStaticMap.get(tname);
    if (cs == null) {
      cs = new CacheStatics();
      SandCacheFlue.cacheStaticMap.put(tname, cs);
    }
    cs.bizmiss++;
  }

  private void incrQryHit(String tname) {
    CacheStatics cs = (CacheStatics) SandCacheFlue.cacheStaticMap.get(tname);
    if (cs == null) {
      cs = new CacheStatics();
      SandCacheFlue.cacheStaticMap.put(tname, cs);
    }
    cs.qryhit++;
  }

  private void incrQryMiss(String tname) {
    CacheStatics cs = (CacheStatics) SandCacheFlue.cacheStaticMap.get(tname);
    if (cs == null) {
      cs = new CacheStatics();
      SandCacheFlue.cacheStaticMap.put(tname, cs);
    }
    cs.qrymiss++;
  }

  /**
   * A null or empty id returns null without touching any cache. On a miss the object is loaded and
   * cached by loadObject, and a null result is logged with the key, the factory and the full call
   * stack.
   */
  public BizObject getObj(String id) {
    if (id == null || id.equals("")) {
      return null;
    }

    BizObject o = null;
    String mccid = _tablenamePrefix + id;

    o = (BizObject) bizCache.get(mccid);
    if (PRINT_TABLENAME.equalsIgnoreCase(this._tablename)) {
      errorlogger.info("mccid->" + mccid + "  ");
      String stack = DBPool.curStackTrace();
      errorlogger.info("cur " + stack);
    }
    if (o == null) {
      incrBizMiss(_tablename);
      o = loadObject(id);
    } else {
      incrBizHit(_tablename);
      logger.debug(".");
    }
    if (o != null) {
      // The JCS memory cache hands out the stored instance itself, so callers get a duplicate and
      // their edits stay out of the cache.
      if (CACHE_PROVIDER.equals("JCS")) {
        return o.duplicate();
      } else {
        return o;
      }
    } else {

      a5Logger.error("mccid is ---" + mccid + "---");
      a5Logger.error("qryFactory is " + this._qf);

      String stacktrace = "";

      Throwable t = new Throwable();
      for (int i = 0; i < t.getStackTrace().length; i++) {
        stacktrace += t.getStackTrace()[i].toString() + "\n";
      }
      a5Logger.error(stacktrace);
      return null;
    }
  }

  public void removeObj(String id) {
    try {
      // Marking the fetched instance expired reaches other holders only where the cache shares
      // references, as the in-process JCS region does.
      BizObject b = (BizObject) bizCache.get(_tablenamePrefix + id);
      if (b != null) {
        b.setExpired(true);
      }
      bizCache.remove(_tablenamePrefix + id);
    } catch (Exception e) {
      e.printStackTrace();
      errorlogger.error(e);
    }
  }

  public void removeObj(BizObject bizo) {
    try {
      BizObject b = (BizObject) bizCache.get(bizo.getTableName() + ":"
          + bizo.getId());
      if (b != null) {
        b.setExpired(true);
      }
      bizCache.remove(bizo.getTableName() + ":" + bizo.getId());
      if (PRINT_TABLENAME.equalsIgnoreCase(bizo.getTableName())) {
        errorlogger.info("remove ->" + bizo.getTableName() + ":" + bizo.getId());
      }
    } catch (Exception e) {
      errorlogger.error(JDO.getStackTrace(e));
      errorlogger.error("when remove obj:" + bizo);
      e.printStackTrace();
    } catch (Throwable e1) {
      e1.printStackTrace();
      errorlogger.error(JDO.getStackTrace(e1));
    }
  }

  public void removeAllObj(BizObject bizo) {
    try {
      // Under JCS the trailing ":" removes every cached object of the table by prefix.
      bizCache.remove(bizo.getTableName() + ":");
    } catch (Exception e) {
      e.printStackTrace();
      errorlogger.error(e);
    }
  }

  /**
   * Both clients must exist; if init has not run, the NullPointerException is caught and logged.
   */
  public static void clear() {
    try {
      qryCache.clear();
      bizCache.clear();
    } catch (Exception e) {
      e.printStackTrace();
      errorlogger.error(e);
    }
  }

  public BizObject loadObject(String id) {
    BizObject lo = null;

    try {
      // Bypasses the cache; any exception is logged and yields null, which getObj then reports.
      lo = _qf.rawGetByID(id);
      if (lo != null) {
        JDO s = ActionHandler.currentSession();
        // objects read inside a transaction are not cached
        if (s == null || !s.isInTransaction()) {
          bizCache.put(_tablenamePrefix + id, lo);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      errorlogger.error(e);
    }
    return lo;

  }

  /**
   * Every part that changes the result enters the key. Example: table "user", type "a", bizO cache
   * id "x", filter "f" and order bys "o1" and "o2" give "user:a.x.f.o1.o2." followed by the page's
   * string form; a null bizO puts "null" in its two slots.
   */
  private String getQryCacheId(BizObject bizO, PageVariable page, String type) {
    String cacheId = "";
    if (bizO != null) {
      cacheId = _tablenamePrefix + type + "." + bizO.getCacheId() + "."
          + _qf.getHardcoreFilter() + "." + bizO.getOrderBy() + "."
          + _qf.getOrderBy() + "." + page;
    } else {
      cacheId = _tablenamePrefix + type + ".null." + _qf.getHardcoreFilter()
          + ".null." + _qf.getOrderBy() + "." + page;
    }
    return cacheId;
  }

  /**
   * Keys raw SQL by table prefix, SQL text and page string, so the same SQL with another page is
   * cached separately.
   */
  private String getSqlCacheId(String sql, PageVariable page) {
    String cacheId = _tablenamePrefix + sql + "." + page;
    return cacheId;
  }

  public List loadList(String sql, PageVariable page) {
    String cacheId = getSqlCacheId(sql, page);
    List bzList = null;
    try {
      bzList = QueryFactory.rawExecuteQuerySQL(sql, page);
      if (bzList != null) {
        // Here the page is stored only after the id array was accepted; putList refuses lists with
        // an empty id.
        if (putList(bzList, cacheId)) {
          if (page != null) {
            qryCache.put(cacheId + ".PAGE", page);
          }
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
      errorlogger.error(JDO.getStackTrace(e));
    }
    return bzList;

  }

  public List getlist(String sql, PageVariable page) throws SQLException {
    String tableName = QueryFactory.parseTableName(sql);
    // Unnamed tables and dictionary views skip the cache entirely.
    if (tableName.trim().equals("") || tableName.indexOf("v_dictionary") >= 0) {
      return QueryFactory.rawExecuteQuerySQL(sql, page);
    } else {
      if (_qf == null) {
        // A "schema.table" name uses only the table part to pick the factory; a name with more
        // dots leaves _qf null.
        StringTokenizer token = new StringTokenizer(tableName, ".");
        if (token.countTokens() == 2) {
          token.nextToken();
          _qf = QueryFactory.getInstance(token.nextToken());
        } else if (token.countTokens() < 2) {
          _qf = QueryFactory.getInstance(tableName);
        }
      }
      // The prefix is reset from the parsed name, schema included, so both the cache key and the
      // per-table list version follow this SQL's table.
      this._tablenamePrefix = tableName + ":";
      List aList = null;
      String cacheId = getSqlCacheId(sql, page);
      String[] vList = (String[]) qryCache.getList(cacheId);
      if (vList != null) {
        incrQryHit(tableName);
        logger.debug("-" + vList.length);
        if (page != null) {
          PageVariable pv = (PageVariable) qryCache.get(cacheId + ".PAGE");
          if (pv != null) {
            page.copy(pv);
          }
        }
        // If any id can no longer be loaded, fillList throws and the RuntimeException leaves this
        // method.
        aList = fillList(vList); //else throw runtime exception
      } else {
        incrQryMiss(tableName);
        aList = loadList(sql, page);
      }
      return aList;
    }
  }

  /**
   * Returns null on a miss or when any listed object cannot be rebuilt, which makes getlist fall
   * back to the database.
   */
  public List getlistFromCache(BizObject bizO, PageVariable page, String type) {
    List aList = null;
    String cacheId = getQryCacheId(bizO, page, type);
    String[] vList = (String[]) qryCache.getList(cacheId);

    if (vList != null) {
      incrQryHit(_tablename);
      logger.info(vList.length);
      // After more than 400 consecutive single-element hits, each further hit logs the key and
      // stack; any longer list resets the count.
      if (vList.length == 1) {
        printflag++;
      } else {
        printflag = 0;
      }
      if (printflag > 400) {
        a5Logger.debug(cacheId);
        a5Logger.debug(DBPool.curStackTrace() + printflag);
      }
      if (page != null) {

        PageVariable pv = (PageVariable) qryCache.get(cacheId + ".PAGE");
        if (pv != null) {
          page.copy(pv);
        }
      }

      try {
        aList = fillList(vList);
      } catch (Exception e) {
        errorlogger.error(e);
        return null;
      }
    } else {
      incrQryMiss(_tablename);
    }
    return aList;
  }

  public List getlist(BizObject bizO, PageVariable page, String type) {
    String cacheId = "";
    List aList = null;
    try {

      // Only factories whose initialType is INITIALTYPE_ASO read lists from cache; a null from the
      // cache then loads from the database.
      if (_qf.getTableName().equals("")
          || _qf.getTableName().toUpperCase().indexOf("V_DICTIONARY") >= 0) {
        // dictionary views and unnamed tables are never read from cache
      } else if (_qf.initialType.equals(_qf.INITIALTYPE_ASO)) {
        aList = getlistFromCache(bizO, page, type);
      }
      if (aList == null) {
        aList = loadList(bizO, page, type);
      }
      return aList;
    } catch (RuntimeException re) {
      re.printStackTrace();
      errorlogger.debug(JDO.getStackTrace(re));
      throw re; // do not catch!
    }
  }


  /**
   * Rebuilds a list in array order by fetching each id through getObj, loading misses from the
   * database; an empty array gives an empty list, and one unloadable id aborts the whole list.
   */
  public List fillList(String[] v) {
    List ret = new ArrayList();
    for (int i = 0; i < v.length; i++) {
      BizObject cobj = getObj(v[i]);
      if (cobj == null) {
        errorlogger.error( "&&&&&&&&&&&&&&&&&&&&&&&&&&&&&can't get bizObject which id is  --" + v[i] + "-- , vlength is --" + v.length + "-- ");
        throw new RuntimeException("null cache obj getted");
      }
      ret.add(cobj);
    }
    return ret;
  }

  /*
   * 返回的就是可以放到aso.bizlist中的了，但是这只是原始一个list，有无ss,obj
   * initialType,还没有设置！！！
   */
  public List loadList(BizObject bizO, PageVariable page, String type) {
    String cacheId = "";

    cacheId = getQryCacheId(bizO, page, type);

    List bzList = null;

    try {
      // Type "a" runs rawQuery and every other type runs rawMQuery, each with or without paging.
      if (type.equals("a")) {
        if (page == null) {
          bzList = this._qf.rawQuery(bizO);
        } else {
          bzList = this._qf.rawQuery(bizO, page);
        }
      } else {
        if (page == null) {
          bzList = this._qf.rawMQuery(bizO);
        } else {
          bzList = this._qf.rawMQuery(bizO, page);
        }
      }

      // Unnamed tables and dictionary views are never stored; inside a transaction the id list is
      // skipped but the page is still stored.
      if ((bzList != null)
          && this._qf.getTableName().toUpperCase().indexOf("V_DICTIONARY") < 0
          && !this._qf.getTableName().equals("")) {
        JDO s = ActionHandler.currentSession();
        if (s == null || !s.isInTransaction()) {
          putList(bzList, cacheId);
        }
        if (page != null) {
          qryCache.put(cacheId + ".PAGE", page);
        }
      }
      return bzList;
    } catch (Exception e) {
      e.printStackTrace();
      errorlogger.error(JDO.getStackTrace(e));
      // Failures are logged and rethrown unchecked, so getlist sees them as RuntimeException and
      // passes them on.
      throw new RuntimeException(e);
    }
  }


  /**
   * Only ids are stored, so list entries point at objects kept in bizCache and rebuilt on read.
   * Any empty id returns false and stores nothing; under memcached, putList also prefixes the
   * table's current version.
   */
  public boolean putList(List v, String cacheid) {
    try {
      String[] av = new String[v.size()];
      for (int i = 0; i < v.size(); i++) {
        BizObject b = (BizObject) v.get(i);
        if (b.getId().equals("")) {
          return false;
        }
        av[i] = b.getId();
      }
      qryCache.putList(cacheid, av);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      errorlogger.error(JDO.getStackTrace(e));
      return false;
    }
  }

  public void removeList(BizObject aso) {
    try {
      if (aso != null) {
        // With memcached this bumps the table's list version, so all its cached lists are skipped;
        // with JCS it removes every key with the "table:" prefix.
        qryCache.removeList(aso.getTableName());
      } else {
        errorlogger.error("remove null qryList !!!");
      }
    } catch (Exception e) {
      e.printStackTrace();
      errorlogger.debug(JDO.getStackTrace(e));
    }
  }

  public static Map statBiz() {
    return bizCache.getStats();
  }

  public static String statBizStr() {
    return bizCache.getStatusString();
  }

  public static Map statQry() {
    return qryCache.getStats();
  }

  public static String statQryStr() {
    return qryCache.getStatusString();
  }

  public static String statCacheStr() {
    String result = "";
    Iterator it = cacheStaticMap.keySet().iterator();
    while (it.hasNext()) {
      Object o = (Object) it.next();
      CacheStatics cs = (CacheStatics) cacheStaticMap.get(o);
      // One line per table, as "table=bizhit:bizmiss,qryhit:qrymiss", for example "user=5:2,3:1".
      result += (o + "=" + cs.bizhit + ":" + cs.bizmiss + "," + cs.qryhit + ":" + cs.qrymiss + "\n");
    }
    return result;
  }

  /**
   * Exercises put, get and remove on bizCache directly, including removal by the "abc:" prefix,
   * then prints the stats.
   */
  public static void main(String[] args) {
    try {
      SandCacheFlue cf = new SandCacheFlue();
      BizObject obj = new BizObject();
      cf.bizCache.put("abc:aa", "aaa");
      cf.bizCache.put("abc:bb", obj);
      System.out.println("get abc:aa is " + cf.bizCache.get("abc:aa"));
      BizObject c = (BizObject) cf.bizCache.get("abc:bb");
      c.set("abc", "abc");
      System.out.println("after change get abc:bb is " + c);
      System.out.println("get abc:bb is " + cf.bizCache.get("abc:bb"));
      cf.bizCache.remove("abc:aa");
      System.out.println("after remove abc:aa" + cf.bizCache.get("abc:aa"));
      cf.bizCache.remove("abc:");
      System.out.println("after remove abc:    " + cf.bizCache.get("abc:bb"));

      System.out.println(cf.bizCache.getStats());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
