/*
 * Builds and runs SQL over JDBC for the tables described by BizObject, turning each result row
 * into a BizObject. An instance is set up in one of three ways: from one BizObject (a select of
 * its columns from its table), from two BizObjects joined on a foreign key, or from SQL the caller
 * supplies. That setup fills QUERYSQL, QUERYCOUNTSQL, hardcoreFilter, ORDERBY and the column
 * lists. A query takes a BizObject whose set values become where-clause terms with matching bind
 * parameters, either exact "=" or fuzzy "like %v%". It writes the text into _sql, passes it
 * through createPagePst for optional paging, and maps the rows with HelpFunc or StaticHelpFunc.
 * When QRYCACHEABLE or BIZCACHEABLE is on and no transaction is open, reads go through a
 * SandCacheFlue cache. Update helpers clear the list cache of the table named in the statement.
 * Instances can be shared through QF_CACHE, and every query overwrites the instance fields _sql
 * and _csql.
 */
package tool.dao;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.log4j.Logger;

import sand.actionhandler.system.ActionHandler;
import sand.depot.tool.system.ControllableException;

import tool.cache.SandCacheFlue;
import tool.dao.util.ObjectProperty;

public class QueryFactory  {
   
   /**
    * Mode flags handed to the cache's getlist: MISTY asks for fuzzy matching, ACCURATE for exact
    * matching.
    */
   private static final String MISTY="m";//模糊查询 
   private static final String ACCURATE="a";
   /**
    * Created lazily by getInstance and keyed by BizObject name, so callers with the same name
    * share one instance and its mutable fields.
    */
   private static Map QF_CACHE = null;
   /**
    * Filled lazily by getByID the first time BIZCACHEABLE is on outside a transaction, then reused
    * for later id lookups on this instance.
    */
   BizCache BIZ_CACHE = null;
   int nestlayer = 0;
   /**
    * When false, getInstance builds a fresh instance on each call instead of reading or filling
    * QF_CACHE.
    */
   private static boolean CACHEABLE = true;
   private static int opensession = 0;
   /**
    * Fetch-size hint set on statements built by the constructPreStat variants; the single-object
    * path overrides it for MySQL.
    */
   private static int FETCH_SIZE = 15;

   /**
    * The two type constants are compared with DATABASE_TYPE, which picks the paging dialect in
    * createPagePst and the day-based date filter in constructPreStatForMySql.
    */
   public static final String DATABASE_TYPE_MYSQL = "MYSQL";
   public static final String DATABASE_TYPE_ORACLE = "ORACLE";

   //数据库类型
   protected static String DATABASE_TYPE = DATABASE_TYPE_ORACLE;

   /**
    * Maps column name to ObjectProperty for the template object; HelpFunc falls back to the row
    * object's own map when this is null.
    */
   private Map colsInfo;
   
   //true 为开启查询缓存
   public static boolean QRYCACHEABLE = false;
   /**
    * BIZCACHEABLE routes getByID through the cache, just as QRYCACHEABLE routes list queries; both
    * are bypassed while ActionHandler reports an open transaction.
    */
   public static boolean BIZCACHEABLE = false;
   private static Logger logger = Logger.getLogger("DAO");
   private static Logger errorlogger = Logger.getLogger(QueryFactory.class);

   //queryfacotry所对应的表
   protected String TABLENAME = "";
   /**
    * Filled only by initial() for two-table queries, one entry per table in join order.
    */
   protected List<String> TABLENAMES;
   protected String NAME = "";
   protected String TABLECOLUMN = "";
   /**
    * Key column used by getByID to build "where IDCOLUMN = ?".
    */
   protected String IDCOLUMN = "";
   protected String PREFIX ;
   protected String ORDERBY = "";
   protected String GROUPBY = "";
   /**
    * In single-table mode these are the bare column names. After initial() they are
    * table-qualified and cover both tables, e.g. "t1.id", "t2.name".
    */
   protected String[] columns;

   //queryfactory固有的查询过滤条件
   protected String hardcoreFilter = " (1=1) ";
   /**
    * Template row: execPreStat clones it once per result row. Some query overloads also clear and
    * refill it as their parameter holder, so a shared instance carries that state between calls.
    */
   protected BizObject g_aso;
   /**
    * The two objects of a join; set by the array constructor and again by each array-based
    * constructPreStat call.
    */
   protected BizObject[] asos;
   
   /**
    * Base select without conditions. In SQL mode it already contains a where with the hardcore
    * filter, which is why later builders look for "where" in it.
    */
   public String QUERYSQL;
   /**
    * Set by setHardcoreFilter so that initial() keeps a caller-supplied filter instead of
    * resetting it to " 1=1 ".
    */
   boolean hardcoreFilter_set = false;
   protected String QUERYCOUNTSQL;
   /**
    * Text of the last built select and count statements; overwritten on every query and read back
    * by getSql and the error logs.
    */
   protected String _sql ;
   protected String _csql ;
   protected int rowcount = 0;
   public final String INITIALTYPE_ASO = "ASO";
   public final String INITIALTYPE_SQL = "SQL";
   /**
    * Holds the raw sql, count sql and order-by passed to the SQL constructors; the group-by is not
    * stored here.
    */
   private String[] initialSqlParam = new String[3];  
   /**
    * Connective placed before every condition term after the first; the first term always gets "
    * and " so it can follow the filter.
    */
   protected String JOINTERM = " and ";
   /**
    * INITIALTYPE_SQL makes HelpFunc read values by column label instead of by position against the
    * template's columns.
    */
   public String initialType = INITIALTYPE_ASO;
   /**
    * The two values also index the pair returned by constructParams: 0 picks the exact parameter
    * list, 1 the fuzzy one.
    */
   public static final int QUERY_TYPE_M = 1; //模糊查询
   public static final int QUERY_TYPE_E = 0; //精确查询
   /**
    * Set by setOrderBy so that initial() keeps a caller-supplied order instead of clearing it.
    */
   boolean ORDERBY_set = false;

   public String getTableName(){
	   return TABLENAME;
   }

	//直接使用SQL进行查询，而不是通过构造BizObject进行
	public QueryFactory(String sql,String csql,String orderby){

		// Same as the four-argument SQL constructor with an empty group-by.
		initialType = INITIALTYPE_SQL;
		this.ORDERBY_set = false;
		this.hardInitial(sql,csql,"",orderby);

	}

   public QueryFactory(String sql,String csql,String groupby,String orderby){

		initialType = INITIALTYPE_SQL;
		this.ORDERBY_set = false;
		this.hardInitial(sql,csql,groupby,orderby);
	}


	/**
	 * Sets up SQL mode. If parseTableName finds a single table, a template BizObject is built and
	 * basicInitial copies its metadata. The filter is then attached to both statements: with "
	 * and" when the lowercased text contains "where" anywhere, otherwise with " where". For
	 * example, "select * from t where a=1" becomes "select * from t where a=1 and ( (1=1) ) ".
	 */
	private void hardInitial(String sql,String csql,String groupby,String orderby){



		initialType = INITIALTYPE_SQL;
		initialSqlParam[0] = sql;
		initialSqlParam[1] = csql;
		initialSqlParam[2] = orderby;

	   //前面可以带数据库名
				TABLENAME = this.parseTableName(sql);
				// parseTableName returns "" for joins, multiple tables or aliases it cannot read;
				// those stay without a template, so rows are mapped by column label alone.
				if(!TABLENAME.equals("")){
					g_aso = new BizObject(TABLENAME);
					this.basicInitial();
				}

		if(sql.toLowerCase().indexOf("where")>=0){
			QUERYSQL =sql+" and ("+hardcoreFilter+") ";
		}else{
			QUERYSQL =sql+" where ("+hardcoreFilter+") ";
		}

		if(csql.toLowerCase().indexOf("where")>=0){
			QUERYCOUNTSQL =csql+" and ("+hardcoreFilter+") ";
		}else{
			QUERYCOUNTSQL =csql+" where ("+hardcoreFilter+") ";
		}
		
		

		// Assigned last because basicInitial overwrites ORDERBY with the template's own order.
		this.GROUPBY = groupby;
		this.ORDERBY = orderby;

	}

   /**
    * Builds the metadata-driven factory for the object type named objType.
    */
   public QueryFactory(String objType) {
	   this(new BizObject(objType));
   }

	/**
	 * Caches by name only, so condition values set on bo are not carried into the returned
	 * factory.
	 */
	public static QueryFactory getInstance(BizObject bo){
		return QueryFactory.getInstance(bo.getName());
	}

   /**
	* 获取QueryFactory的实例
	* @param name
	* @return QueryFactory
	*/
	public static QueryFactory getInstance(String name){
		// With caching on, the first call for a name builds the factory and later calls return
		// that same instance, including any filter, order or join term set on it since.
		if(CACHEABLE){
			if(QF_CACHE == null){
				QF_CACHE = new ConcurrentHashMap();
			}

			if(QF_CACHE.get(name)==null){
				QueryFactory qf = new QueryFactory(name);
				QF_CACHE.put(name,qf);
				return qf;
			}else{
				QueryFactory qf = (QueryFactory)QF_CACHE.get(name);
				return qf;
			}
		}else{
		   return new QueryFactory(name);
		}
	}
	

   /**
    * Keeps a duplicate of aso as the template and builds single-table SQL from it. An object whose
    * isQuerable() is false raises EditException; a null one raises RuntimeException.
    */
   public QueryFactory(BizObject aso) {
		this.ORDERBY_set = false;

	   if(aso ==null) throw new RuntimeException("find null bizObject when construct queryfactory");
	   if (aso.isQuerable()) {
		   g_aso = aso.duplicate();
		   this.simpleinitial();
	   } else {
		   throw new EditException(" can't query AbstractSysObj ---" +
								   aso.getTableName() +
								   "---  " + "it's status is disquerable");
	   }

   }

   /**
    * Join constructor. The array needs at least two elements because getFkRelation reads asos[1],
    * and initial() rejects more than two.
    */
   public QueryFactory(BizObject[] asos) {
	   this.ORDERBY_set = false;
	   g_aso = asos[0];
	   this.asos = asos;
	   this.initial();
   }

	/**
	 * Copies table, name, prefix, id column, default order and column list from the template, and
	 * loads column metadata from SingletonStructure under the template's name.
	 */
	private void basicInitial()
	{
		colsInfo = SingletonStructure.getInstance().getDBInfo(g_aso.getName());
		TABLENAME = g_aso.getTableName();
		NAME = g_aso.getName();
		PREFIX = g_aso.getPrefix();
		IDCOLUMN = g_aso.getIDColumn();
		ORDERBY = g_aso.getOrderBy();
		columns = g_aso.getColumns();
	}

   /**
    * For columns {id, name} of table t this yields "select id,name from t" and "select count(*)
    * from t". An empty column array fails at columns[0].
    */
   private void simpleinitial() {

		this.basicInitial();

	   int len = columns.length;
	   TABLECOLUMN = columns[0];
	   for (int i = 1; i < len; i++) {
		   TABLECOLUMN += "," + columns[i];
	   }

	   QUERYSQL = "select " + TABLECOLUMN + " from " + TABLENAME;
		
	   QUERYCOUNTSQL = "select count(*) from " + TABLENAME;
	   _sql = QUERYSQL;

   }

   /**
    * True when the first object has a non-virtual foreign-key column pointing at the second
    * object's name. Then each main row joins at most one row of the second table, so initial()
    * needs no distinct.
    */
   private boolean isMain(){
	   BizObject b = asos[0];
	   for ( int j = 0; j < b.columns.length; j++) {

		   ObjectProperty op = (ObjectProperty) b.colsInfo.get(b.columns[j]);
		   if(!op.isVirtual()){
			   if (op.isFk() && op.getFkTable().equalsIgnoreCase(asos[1].getName())) {
				   return true;
			   }
		   }
	   }
	   return false;
   }

   /**
    * First looks for a key in asos[0] pointing at asos[1], which gives a plain equality such as
    * "order.customerid=customer.id ". Otherwise it looks for a key in asos[1] pointing at asos[0]
    * and marks the child side with Oracle's "(+)" outer-join syntax, so main rows without children
    * still appear. If neither exists it throws.
    */
   private String getFkRelation() {
	   BizObject b = asos[0];
	   for ( int j = 0; j < b.columns.length; j++) {

		   ObjectProperty op = (ObjectProperty) b.colsInfo.get(b.columns[j]);
		   if(!op.isVirtual()){
			   if (op.isFk() && op.getFkTable().equalsIgnoreCase(asos[1].getName())) {
				   return asos[0].getTableName() + "." + op.getFieldname() + "=" + asos[1].getTableName() +"." + asos[1].getIDColumn() + " ";
			   }
		   }

	   }
	   b = asos[1];
	   for ( int j = 0; j < b.columns.length; j++) {

		   ObjectProperty op = (ObjectProperty) b.colsInfo.get(b.columns[j]);
		   if(!op.isVirtual()){
			   if (op.isFk() && op.getFkTable().equalsIgnoreCase(asos[0].getName())) {
				   return asos[1].getTableName() + "." + op.getFieldname() + "(+)=" + asos[0].getTableName() + "."+asos[0].getIDColumn();
			   }

		   }

	   }
	   throw new ControllableException("多表查询 "+asos[0].getTableName()+"  "+asos[1].getTableName()+"  两表之间没有猪娃间关系");
   }

   /**
    * Rebuilds all join SQL from asos: a combined filter and order, "t1 as n1,t2 as n2" as
    * TABLENAME, qualified columns for both tables, and a select list of only the first table's
    * columns.
    */
   private void initial() {
	   TABLECOLUMN = "";
	   TABLENAME = "";

	   // A caller-set order survives; otherwise the order is rebuilt from the objects' own orders
	   // below.
	   if(!ORDERBY_set){
		   ORDERBY = "";
	   }
	   if(!hardcoreFilter_set){
		   hardcoreFilter = " 1=1 ";
	   }

	   if (hardcoreFilter == null) {
		   hardcoreFilter = " 1=1 ";
	   }
	   int clen = 0;
	   if (asos.length > 2) {
		   throw new ControllableException(
				   "QuertyFactory Constructor Param: too many bizObject ");
	   }
	   // getFkRelation either returns a join condition or throws, so the join term is always
	   // appended to the filter.
	   if (!getFkRelation().equals("")) {
		   hardcoreFilter = hardcoreFilter + " and " + getFkRelation();
	   }
	   for (int i = 0; i < asos.length; i++) {
		   clen += asos[i].getColumns().length;
	   }
	   columns = new String[clen];
	   int j = 0;
	   this.TABLENAMES = new ArrayList();
	   for (int i = 0; i < asos.length; i++) {
		   this.TABLENAMES.add(asos[i].getTableName());
		   if (i == 0) {
			   // Each table is aliased with its BizObject name, which constructPreStat also uses
			   // to qualify an object's own order-by.
			   TABLENAME += asos[i].getTableName() + " as " + asos[i].getName();
			   if(asos[i].hardcoreFilter != null && !asos[i].hardcoreFilter.equals("")){
				   hardcoreFilter = hardcoreFilter + " and " + asos[i].hardcoreFilter;
			   }
			   if(asos[i].ORDERBY != null && !asos[i].ORDERBY.equals("")){
				   // Each object's default order is qualified with its table name; the second
				   // object's order is joined with " , " when the first already gave one.
				   ORDERBY = ORDERBY + asos[i].TABLENAME + "." + asos[i].ORDERBY;
			   }
		   }
		   else {
			   TABLENAME += "," + asos[i].getTableName() + " as " + asos[i].getName();
			   if(asos[i].hardcoreFilter != null && !asos[i].hardcoreFilter.equals("") && !asos[i].hardcoreFilter.equals("")){
				   hardcoreFilter = hardcoreFilter + " and " + asos[i].hardcoreFilter;
			   }
			   if(asos[i].ORDERBY != null && !asos[i].ORDERBY.equals("")){
				   if(ORDERBY.equals("")){
					   ORDERBY = ORDERBY + asos[i].TABLENAME + "." + asos[i].ORDERBY;
				   }else{
					   ORDERBY = ORDERBY + " , " + asos[i].TABLENAME + "." + asos[i].ORDERBY;
				   }
			   }
		   }
		   String[] incolumns = asos[i].getColumns();
		   String tablename = asos[i].getTableName();
		   for (int ii = 0; ii < incolumns.length; ii++) {
			   columns[j] = tablename + "." + incolumns[ii];
			   j++;
			   // Only the first table's columns enter the select list, so rows hold the main
			   // object's fields and the second table only filters.
			   if ( (i == 0) && (ii == 0)) {
				   TABLECOLUMN += tablename + "." + incolumns[ii];
			   }
			   else if (i == 0) {
				   TABLECOLUMN += "," + tablename + "." + incolumns[ii];
			   }
		   }
	   }
	   //可能会查出来多行，distinct是在多表时使用的
	   if (!isMain()) {
		   // When the second table may match several rows per main row, distinct removes the
		   // repeated main rows.
		   TABLECOLUMN = " distinct " + TABLECOLUMN;
	   }
	   QUERYSQL = "select " + TABLECOLUMN + " from " + TABLENAME;
	   String ctablecolumn = "*";
	   if (!isMain()) {
		   // Counting distinct rows needs one expression, so the column list is joined with the
		   // string operator "||". For example, " distinct t.a,t.b" becomes "count( distinct
		   // t.a||t.b)".
		   ctablecolumn = TABLECOLUMN.replaceAll(",", "||");
	   }
	   QUERYCOUNTSQL = "select count(" + ctablecolumn + ") from " + TABLENAME;
   }

   /**
    * Resets to the neutral " (1=1) " filter but still marks it as set, so initial() will not
    * overwrite it.
    */
   public void clearHardcoreFilter() {
	   this.setHardcoreFilter(" (1=1) ");
   }

	/**
	 * Takes effect only for SQL built after the call; in SQL mode the filter was already copied
	 * into QUERYSQL by the constructor.
	 */
	public void setHardcoreFilter( String filter){
		this.hardcoreFilter = filter;
		this.hardcoreFilter_set = true;
	}

   /**
    * Clears the shared template, sets a single column and runs an exact query on the caller's
    * connection, which is left open.
    */
   public List query(String colName, String colValue, Connection con) throws SQLException {
	   g_aso.clear();
	   g_aso.set(colName, colValue);

	   return query(g_aso, con);
   }

   public List<BizObject> query(String colName, String colValue) throws SQLException {
	   g_aso.clear();
	   // A null value is turned into "" before it is set as the condition.
	   if (colValue == null) {
		   colValue = "";
	   }
	   g_aso.set(colName, colValue);
	   return query(g_aso);
   }
   /**
    * Fuzzy variant: clears the shared template, sets one column and goes through mquery, which may
    * use the cache.
    */
   public List mquery(String colName,String colValue) throws SQLException{
	   g_aso.clear();
	   g_aso.set(colName,colValue);
	   return mquery(g_aso);
   }

   /**
    * The whereClause text is appended raw right after the hardcore filter, so it must start with
    * its own connective, e.g. " and a=1". The pooled connection is released in finally even when
    * the query fails.
    */
   public List query(String whereClause) throws SQLException {
	   Connection con = null;
	   QueryParams qpss = null;
	   try {
		   con = DBPool.getInstance().getConnection();
		   
		   qpss = constructPreStat(whereClause, con);
		   PreparedStatement pst = qpss.getPreStat();
		   List r = this.execPreStat(pst);

		   return r;
	   }
	   catch (SQLException e) {
		   errorlogger.error(e);
		   throw e;
	   }
	   finally {
		   if (qpss != null) {
			   qpss.closeAll();
		   }
		   DBPool.getInstance().releaseConnection(con);
	   }
   }

   /**
    * Clearing the template leaves no condition, so every row passing the hardcore filter is
    * returned. Factories without a template fall back to the raw-SQL path.
    */
   public List query() throws SQLException {
	   if (g_aso != null) {
		   g_aso.clear();
		   return query(g_aso);
	   } else {
		   return query("");
	   }

   }



   /**
    * Runs the unconditioned query on a connection the caller owns; only the statements are closed
    * here.
    */
   public List query(Connection con) throws SQLException {
	   QueryParams qpss = null;
	   try {
		   qpss = constructPreStat("", con);
		   PreparedStatement pst = qpss.getPreStat();
		   List r = this.execPreStat(pst);

		   return r;
	   }
	   catch (SQLException e) {
		   errorlogger.error("sql is " + _sql);
		   errorlogger.error(e);
		   throw e;
	   }
	   finally {
		   if (qpss != null) {
			   qpss.closeAll();
		   }
	   }

   }
	/**
	 * Returns the statement text of the most recent query on this instance, or null if none has
	 * been built.
	 */
	public String getSql(){
		return this._sql;
	}

	public String getParams(){

		return null;

	}

	public String getMParams(){

	return null;
	}

   /**
    * Exact match without paging on the caller's connection. execPreStat already closes the
    * statement, so attemptClose afterwards has nothing left to do.
    */
   public List query(BizObject aso, Connection con) throws SQLException {
	   try {
		   PreparedStatement pst = null;
		   pst = constructEPreStat(aso, con,null);
		   List r = this.execPreStat(pst);
		   attemptClose(pst);
		   return r;
	   }
	   catch (SQLException e) {
		   errorlogger.error("ERROR:" + this.getSql());
		   throw e;
	   }
   }

   /**
    * Runs the full unpaged query and keeps only its first row; null when nothing matches.
    */
   public BizObject getOne(BizObject aso,Connection con) throws SQLException{
	   List v = this.rawQuery(aso,con);
	   if(v.size() > 0){
		   return (BizObject)v.get(0);
	   }else{
		   return null;
	   }
   }

	/**
	 * Both branches ask for page one. The database branch also sets a page size of 1, so the
	 * dialect's limit fetches at most one row.
	 */
	public BizObject getOne(BizObject aso) throws SQLException{

		if (QRYCACHEABLE && !ActionHandler.isInTransaction()) {
			List v = this.getDefaultMemCache().getlist(aso,new PageVariable(1) ,this.ACCURATE);
			if(v.size() > 0){
				return (BizObject)v.get(0);
			}else{
				return null;
			}
		}else{
			PageVariable pv = new PageVariable(1);
			pv.setPagesize(1);
			pv.type = "simple";//只用hasNextPage，不做count
			List v = this.rawQuery(aso,pv);
			if(v.size() > 0){
				return (BizObject)v.get(0);
			}else{
				return null;
			}
		}
   }

	/**
	 * Inside a transaction the cache is skipped and the database is read directly.
	 */
	public List query(BizObject aso) throws SQLException {

		if (QRYCACHEABLE && !ActionHandler.isInTransaction()) {
			return this.getDefaultMemCache().getlist(aso,null ,this.ACCURATE);
		}else{
			return this.rawQuery(aso);
		}
	}

   /**
    * On SQLException this logs and returns the immutable empty list instead of throwing, so
    * callers cannot tell a failure from no rows.
    */
   public List rawQuery(BizObject aso) throws SQLException {

	   Connection con = DBPool.getInstance().getConnection();
	   List result = Collections.EMPTY_LIST;

	   try {
		   result
				   = this.query(aso, con);
	   }
	   catch (SQLException e) {
		   errorlogger.info("sql is :   " + _sql);
		   e.printStackTrace();
		   return result;
	   }
	   finally {
		   DBPool.getInstance().releaseConnection(con);
	   }
	   return result;
   }

	public List rawQuery(BizObject aso,Connection con) throws SQLException {
		List result = this.query(aso, con);
		return result;
	}

   /**
    * Runs arbitrary SQL; with caching on, SandCacheFlue looks the result up by the SQL text.
    */
   public static List<BizObject> executeQuerySQL(String p_sql) throws SQLException {
	   if (QRYCACHEABLE && !ActionHandler.isInTransaction()) {
		   return new SandCacheFlue().getlist(p_sql,null);
	   }else{
		   return QueryFactory.rawExecuteQuerySQL(p_sql, null);
	   }
   }

   /**
    * Finds the target table of an update or delete so its list cache can be cleared. Keyword
    * search is case-sensitive, so only lowercase "update" or "delete" is recognised; anything else
    * returns "". The first word is skipped, and if "from" occurs in the rest, one more word is
    * skipped. The next word, lowercased, is the table. For example, "delete from depot.bbb where
    * c=5" gives "depot.bbb".
    */
   public static String parseUpdateTableName(String sql) {
	   int start = sql.indexOf("update");
	   int start2 = sql.indexOf("delete");
	   if (start < 0 && start2 < 0) {
		   return "";
	   }
	   int first = sql.indexOf(" ");
	   String sql2 = sql.substring(first + 1);
	   sql2 = sql2.trim();
	   //支持delete from 表名 的sql语句
	   int from = sql2.indexOf("from");
	   if (from >= 0) {
		   first = sql2.indexOf(" ");
		   sql2 = sql2.substring(first + 1);
		   sql2 = sql2.trim();
	   }
	   String tname = sql2;
	   int second = sql2.indexOf(" ");
	   if (second >= 0) {
		   tname = sql2.substring(0, second).toLowerCase();
	   }
	   // A "schema.table" name loses its schema only when the schema exactly equals
	   // SingletonStructure.getMAIN_SCHEMA().
	   StringTokenizer token = new StringTokenizer(tname, ".");
	   if (token.countTokens() == 2) {
		   String schema = token.nextToken();
		   if (schema.equals(SingletonStructure.getMAIN_SCHEMA())) {
			   tname = token.nextToken();
		   }
	   }

	   return tname;
   }

   /**
	* 由sql解析得到表名
	* 要求sql的书写必须有 select xxx(列名) from tablename ...
	* @param sql
	* @return
	*/
   public static String parseTableName(String sql) {
	   // Derives the single table name of a select, or "" when there is none, when the from list
	   // holds several tables, or when the from part has more than two words.
	   sql = sql.toLowerCase();
	   int fromstart = sql.indexOf("from");
	   int selectnum = 0;//记住select出现的次数
	   int selectstart = 0;
	   // Counts the selects that start before the first "from"; each extra one is a nested
	   // subquery whose own "from" must be skipped.
	   while (selectstart >= 0 && selectstart < fromstart) {
		   selectstart = selectstart + 6;
		   selectstart = sql.indexOf("select", selectstart);
		   selectnum++;
	   }
	   // For "select *,(select b from c) from basic.employee", two selects come before the first
	   // from, so one "from" is skipped and the outer one is used.
	   for (int i = 1; i < selectnum; i++) {
		   fromstart = fromstart + 4;
		   fromstart = sql.indexOf("from", fromstart);
	   }
	   // The from part ends at the next "where", else at the next "order by", else at the end of
	   // the string.
	   int end = sql.indexOf("where", fromstart);
	   if (end < 0) {
		   end = sql.indexOf("order by", fromstart);
	   }
	   if (end < 0) {
		   end = sql.length();
	   }

	   String body = "";
	   String tablename = "";
	   if ( (fromstart != -1) && (end != -1) && end > (fromstart + 4)) {
		   body = sql.substring(fromstart + 4, end);
	   }
	   else if (fromstart != -1) {
		   body = body = sql.substring(fromstart + 4);
	   }
	   //目前只支持一个表，from部分有多个表时返回空串
	   StringTokenizer token = new StringTokenizer(body,",");
	   // A comma means several tables, so there is no single name to return.
	   if(token.countTokens()>1){
		   return "";
	   }
	   // "table alias" (two words) yields the first word. More words yield "". One word is used as
	   // is. For example, " depot.bomreplace r " gives "depot.bomreplace".
	   token = new StringTokenizer(body, " ");
	   if (token.countTokens() == 2) {
		   tablename = token.nextToken();
	   }
	   else if (token.countTokens() > 2) {
		   return "";
	   }
	   else if (token.countTokens() == 1) {
		   tablename = body;
	   }
	   tablename = tablename.trim();
	   if (tablename.equals("")) {
		   tablename = body.trim();
	   }
	   tablename = tablename.toLowerCase();
	   token = new StringTokenizer(tablename,".");
	   if(token.countTokens()==2){
		   String schema = token.nextToken();
		   if(schema.equals(SingletonStructure.getMAIN_SCHEMA())){
			   tablename = token.nextToken();
		   }
	   }

	   return tablename;

   }
   /**
    * Runs caller SQL on the caller's connection, with optional paging and bind parameters. Each
    * row becomes a BizObject named after the parsed table, or an unnamed one, and is filled by
    * column label.
    */
   public static List executeQuerySQL(String p_sql, List<Object> params, PageVariable pv, Connection con) throws SQLException {
	   logger.debug("~");
	   PreparedStatement pst = null;
	   ResultSet set = null;
	   try {

		   if(con == null){
		   		throw new RuntimeException("QueryFactory.excuteQuery : con is null");
		   }
		   pst = createPagePst(p_sql, params, pv, con);
		   String tablename = parseTableName(p_sql);
		   set = pst.executeQuery();
		   List v = new ArrayList();
		   BizObject aso;
		   // Result set and statement are closed and nulled on the success path so the finally
		   // block does not close them again; on failure the finally block closes them.
		   while (set != null && set.next()) {
			   if (!tablename.equals("")) {
				   aso = new BizObject(tablename);
			   }
			   else {
				   aso = new BizObject("");
			   }
			   StaticHelpFunc(set, aso);
			   v.add(aso);
		   }
		   set.close();
		   set = null;

		   pst.close();
		   pst = null;
		   return v;

	   } catch (SQLException e) {
		   errorlogger.error(e);
		   throw e;
	   } finally {
		   if (set != null) {
			   set.close();
			   set = null;
		   }
		   if (pst != null) {
			   pst.close();
			   pst = null;
		   }
	   }
   }

   public static List executeQuerySQL(String p_sql, PageVariable pv, Connection con) throws SQLException {
	   return executeQuerySQL(p_sql, null, pv, con);
   }

   /**
    * Passes a null page, so the statement runs without count or limit.
    */
   public static List executeQuerySQL(String p_sql, Connection con) throws SQLException {
		return executeQuerySQL(p_sql, null, con);
   }

   /**
    * With caching on outside a transaction, the cache looks the result up by SQL text and page;
    * otherwise the database is read directly.
    */
   public static List executeQuerySQL(String p_sql,PageVariable p_Pv) throws SQLException {
   
	   if (QRYCACHEABLE && !ActionHandler.isInTransaction()) {
		   return new SandCacheFlue().getlist(p_sql,p_Pv);
	   }else{

		   return QueryFactory.rawExecuteQuerySQL(p_sql, p_Pv);
	   }
   }
   /**
	* 构造查询语句，有分页对象时先用count语句计算分页，再按数据库方言生成分页语句
	* @param p_sql
	* @param params
	* @param p_Pv
	* @param con
	* @return
	* @throws SQLException
	*/
	private static PreparedStatement createPagePst(String p_sql, List<Object> params, PageVariable p_Pv, Connection con) throws SQLException {
		// Builds the statement to run. With a page object it first prepares a count over the query
		// as a derived table, lets PageDialect fill the page from it, and rewrites the query with
		// the dialect's limit syntax. Without one, it prepares the query as given.
		PreparedStatement pst = null;
		PreparedStatement cpst=null;
		// A null list becomes an empty one so the dialect can append paging values and the binding
		// loops need no null case.
		if(params==null) params=new ArrayList<Object>();
		   if (p_Pv != null) {
			   String countSql = "";
			   // Wrapping keeps the count correct for queries with group by or distinct; the alias
			   // "c" names the derived table.
			   countSql = "select count(*) from (" + p_sql + " ) c";
			   cpst = con.prepareStatement(countSql);
			   if(params!=null&&params.size()>0){
				   for(int i=0;i<params.size();i++) cpst.setObject(i+1,params.get(i));
			   }
			   if (PageDialect.supportsLimit(DATABASE_TYPE)) {
				   String limitSql = PageDialect.getLimitString(p_sql,DATABASE_TYPE);
				   // PageDialect.processPage gets the prepared count statement and the page object
				   // and returns an index, which addPageParam appends with the page size as extra
				   // parameters.
				   int index =PageDialect.processPage(cpst, p_Pv);
				   pst = con.prepareStatement(limitSql);
					// The same list object is extended in place before binding, so a list passed
					// in by the caller ends up with the paging values as well.
					PageDialect.addPageParam(params, DATABASE_TYPE,index,p_Pv.getPagesize());
				   if(params!=null&&params.size()>0){
					   for(int i=0;i<params.size();i++) pst.setObject(i+1,params.get(i));
				   }
			   }
		   } else {
			   // Without paging, the parameters are bound in list order to placeholders 1..n.
			   pst = con.prepareStatement(p_sql);
			   if(params!=null&&params.size()>0){
				   for(int i=0;i<params.size();i++) pst.setObject(i+1,params.get(i));
			   }
		   }
		   // The count statement is closed here whether or not it was created; attemptClose
		   // ignores null.
		   attemptClose(cpst);
		   return pst;
   }
   
   /**
    * Instance form of the raw SQL runner: rows are mapped through execPreStat with this factory's
    * template, and the pooled connection is released in finally.
    */
   private List rawExecuteQuerySQL(String p_sql,List<Object> params,PageVariable p_Pv) throws SQLException {
	   Connection con = null;
	   PreparedStatement pst = null;
	   try {
		  con = DBPool.getInstance().getConnection();
		  pst = createPagePst(p_sql,params, p_Pv,con);
		  String tablename = parseTableName(p_sql);
		  String bizName="";
		  if(tablename.equals("")){
			 int hashCode = new HashCodeBuilder(-167198555, -754611037).append(String.valueOf(p_sql)).toHashCode();
			 bizName=hashCode + "";
		  }else{
			 bizName=tablename;
		  }
		  List r = this.execPreStat(pst);
		  return r;
	   } catch (SQLException e) {
		  errorlogger.error("ERROR:" + p_sql);
		  errorlogger.error(e);
		  throw e;
	   } finally {
		  attemptClose(pst);
		  DBPool.getInstance().releaseConnection(con);
	   }
   }  

   /**
    * Static raw SQL runner used when the cache is off. It maps rows with staticExecPreStat, naming
    * each row after the parsed table or a hash of the SQL text.
    */
   public static List rawExecuteQuerySQL(String p_sql,PageVariable p_Pv) throws SQLException {
	   Connection con = null;
	   PreparedStatement pst = null;
	   try {
		   con = DBPool.getInstance().getConnection();
		   pst = createPagePst(p_sql,null,p_Pv,con);
		   String tablename = parseTableName(p_sql);
			 String bizName="";
			 if(tablename.equals("")){
				// HashCodeBuilder over the SQL text gives the same name every time the same
				// statement is run.
				int hashCode = new HashCodeBuilder(-167198555, -754611037).append(String.valueOf(p_sql)).toHashCode();
			 	bizName=hashCode + "";
			 }else{
			 	bizName=tablename;
			 }
		   List r = staticExecPreStat(pst,bizName);
		   // With a "simple" page the total is not counted, so a short page marks the end. For
		   // example, page size 20 and 7 rows returned sets hasNextPage to false.
		   if(p_Pv != null && p_Pv.type.equals("simple")&&r.size() < p_Pv.getPagesize() ){
			   //用hasNextPage字段表示是否还有结果
			   p_Pv.hasNextPage = false;
		   }
		   return r;
	   } catch (SQLException e) {
		   errorlogger.error("ERROR:" + p_sql);
		   errorlogger.error("", e);
		   throw e;
	   } finally {

		   attemptClose(pst);

		   DBPool.getInstance().releaseConnection(con);
	   }
   }

   /**
    * Runs an update with bound parameters. The table is parsed before execution, and its list
    * cache is cleared only after executeUpdate succeeds.
    */
   public static int executeUpdateSQL(String p_sql,List<Object> params) throws SQLException {
	   Connection con = null;
	   PreparedStatement pst = null;
	   try {
		   con = DBPool.getInstance().getConnection();
		   //for removing cache
		   String tname = parseUpdateTableName(p_sql);

		   pst = con.prepareStatement(p_sql);
		   if(params!=null&&params.size()>0){
			   for(int i=0;i<params.size();i++) pst.setObject(i+1,params.get(i));
		   }
		   int i = pst.executeUpdate();
		   // Statements that are not a lowercase update or delete give "" and leave every cache
		   // untouched.
		   if (!tname.equals("")) {
			   JDO.removeListCache(new BizObject(tname));
		   }

		   return i;
	   } catch (SQLException e) {

		   errorlogger.error(e);
		   throw e;
	   } finally {
		   attemptClose(pst);
		   DBPool.getInstance().releaseConnection(con);
	   }

   }

	/**
	 * Same as the parameterised form but without parameters; the pooled connection is released in
	 * finally.
	 */
	public static int executeUpdateSQL(String p_sql) throws SQLException {
		Connection con = null;
		PreparedStatement pst = null;
		try {
			con = DBPool.getInstance().getConnection();
			//for removing cache
			String tname = parseUpdateTableName(p_sql);

			pst = con.prepareStatement(p_sql);
			int i = pst.executeUpdate();
			if (!tname.equals("")) {
				JDO.removeListCache(new BizObject(tname));
			}

			return i;
		} catch (SQLException e) {

			errorlogger.error(e);
			throw e;
		} finally {
			attemptClose(pst);
			DBPool.getInstance().releaseConnection(con);
		}

	}


   /**
    * Runs on the caller's connection, which stays open; only the statement is closed.
    */
   public static int executeUpdateSQL(String p_sql, Connection con) throws SQLException {
	   PreparedStatement pst = null;
	   try {
		   //for removing cache
		   String tname = parseUpdateTableName(p_sql);

		   pst = con.prepareStatement(p_sql);
		   int i = pst.executeUpdate();
		   if (!tname.equals("")) {
			   JDO.removeListCache(new BizObject(tname));
		   }

		   return i;
	   } catch (SQLException e) {

		   errorlogger.error(e);
		   throw e;
	   } finally {
		   attemptClose(pst);
	   }

   }

	/**
	 * Builds a fresh factory on each call, not the shared one. It returns "" when the id is
	 * missing or the lookup throws SQLException, otherwise the p_Desc field as a string.
	 */
	public static String getDescById(String p_TableName, String p_Desc, String p_Id) {
		try {
			BizObject bizO = new BizObject(p_TableName);
			QueryFactory qryFact = new QueryFactory(bizO);
			bizO = qryFact.getByID(p_Id);
			if (bizO == null)
				return "";
			return bizO.getString(p_Desc);
		} catch (SQLException e) {
			errorlogger.error(e);
			e.printStackTrace();
			return "";
		}
	}

    /**
     * Looks up one row by primary key, through BIZ_CACHE when BIZCACHEABLE is on outside a
     * transaction, otherwise from the database.
     */
    public BizObject getByID(String id) throws SQLException {

		if (BIZCACHEABLE && !ActionHandler.isInTransaction()) {
			if(BIZ_CACHE==null){
				BIZ_CACHE = getDefaultMemCache();
			}

			return BIZ_CACHE.getObj(id);
			
		}else{
			return this.rawGetByID(id);
		}
   }

	/**
	 * Each call creates a new cache object bound to this factory; only getByID keeps one in a
	 * field.
	 */
	public BizCache getDefaultMemCache(){
		return new SandCacheFlue(this);
	}

    /**
     * Selects the template's columns where IDCOLUMN equals id, binding id as a string. It returns
     * a clone of the template filled from the first row, or null when no row matches. _sql is
     * overwritten as a side effect.
     */
    public BizObject getByID(String id,Connection con) throws SQLException {

	   logger.debug("*");
	   PreparedStatement pst = null;
	   ResultSet set = null;
	   try {
		   _sql = "select " + TABLECOLUMN + " from " + TABLENAME +
		   " where " + IDCOLUMN + " = ?";
		   pst = con.prepareStatement(_sql);
		   pst.setString(1, id);
		   set = pst.executeQuery();
		   BizObject n;
		   n = (BizObject) g_aso.cloneNewObj();
		   if (set == null) { //不可能为空
				attemptClose(pst);
				n = null;			
		   }
		   if (set.next()) {
			   HelpFunc(set, n);
		   }
		   else {
			   n = null;
		   }
		   return n;
	   }
	   catch (SQLException e) {
		   errorlogger.error(e);
		   errorlogger.error("error sql is : " + _sql);
		   System.err.println("error sql is : " + _sql);
		   e.printStackTrace();
		   throw e;
	   }
	   finally {
		   attemptClose(set);
		   attemptClose(pst);
	   }
   }

   /**
    * Wraps getByID with a pooled connection released in finally; errors are logged and rethrown.
    */
   public BizObject rawGetByID(String id) throws SQLException {
	   Connection con = DBPool.getInstance().getConnection();;
	   try {
		   return  getByID(id,con);
	   }
	   catch (SQLException e) {
		   errorlogger.error(e);
		   e.printStackTrace();
		   throw e;
	   }
	   finally {
		   DBPool.getInstance().releaseConnection(con);
	   }
   }

   /**
    * Fuzzy query: string and decimal columns match with like "%v%", other types with "=".
    */
   public List mquery(BizObject aso) throws SQLException {

		if (QRYCACHEABLE && !ActionHandler.isInTransaction()) {
			return this.getDefaultMemCache().getlist(aso,null,this.MISTY);
		}else{
			return this.rawMQuery(aso);
		}

   }
   /**
    * Fuzzy query without paging, using a pooled connection released in finally.
    */
   public List rawMQuery(BizObject aso) throws SQLException {
		   Connection con = null;
		try {
			con = DBPool.getInstance().getConnection();
			PreparedStatement pst = constructMPreStat(aso, con,null);
			List r = execPreStat(pst);
			attemptClose(pst);
			return r;
		} finally {

		   DBPool.getInstance().releaseConnection(con);
		}
   }


   /**
    * Exact query for one page, or for all rows when page is null.
    */
   public List query(BizObject aso, PageVariable page) throws SQLException {

		if (QRYCACHEABLE && !ActionHandler.isInTransaction()) {
			return this.getDefaultMemCache().getlist(aso,page,this.ACCURATE);
		}else{
			return this.rawQuery(aso,page);
		}


   }

	/**
	 * The cache branch passes a fresh BizObject of this type and the database branch an empty
	 * clone of the template; neither carries conditions.
	 */
	public List query(PageVariable page) throws SQLException {

		if (QRYCACHEABLE && !ActionHandler.isInTransaction()) {
			return this.getDefaultMemCache().getlist(new BizObject(NAME),page,this.ACCURATE);
		}else{
			return this.rawQuery(g_aso.cloneNewObj(),page);
		}

	}

	/**
	 * Like query(aso, page), but on the database path execPreStatPage2 computes the page from the
	 * whole result set.
	 */
	public List query2(BizObject aso, PageVariable page) throws SQLException {

		if (QRYCACHEABLE && !ActionHandler.isInTransaction()) {
			return  this.getDefaultMemCache().getlist(aso,page,this.ACCURATE);
		}else{
			return this.rawQuery2(aso,page);
		}

   }


   /**
    * Paging is done in SQL by createPagePst, so execPreStatPage just maps the rows it gets back.
    */
   public List rawQuery(BizObject aso, PageVariable page) throws SQLException {
		   Connection con = null;
		try {
		   con = DBPool.getInstance().getConnection();
			PreparedStatement pst = constructEPreStat(aso, con,page);
			List r = execPreStatPage(pst);
			attemptClose(pst);
			return r;
		} catch (SQLException e) {
			errorlogger.info("ERROR:" + _sql);
			errorlogger.error(e);
			throw e;
		} finally {
		   DBPool.getInstance().releaseConnection(con);
		}
   }

   /**
    * Page totals come from the result itself: execPreStatPage2 moves to the last row to count,
    * then positions on the requested page.
    */
   public List rawQuery2(BizObject aso, PageVariable page) throws SQLException {
	   Connection con = null;
	   QueryParams qpss = null;
	   try {
		   con = DBPool.getInstance().getConnection();;
		   PreparedStatement pst = constructEPreStat( aso,con, page);
		   List r = execPreStatPage2(pst,page);

		   return r;
	   } catch (SQLException e) {
		   errorlogger.error(e);
		   throw e;
	   } finally {
		   if (qpss != null) {
			   qpss.closeAll();
		   }
		   DBPool.getInstance().releaseConnection(con);
	   }
   }

   //校验日期字符串格式：年-月-日，可带时:分[:秒]
   private boolean isValidDate(String dateStr){

		// Accepts four digits, a "-" or "/" separator, then one or two digit month and day,
		// optionally followed by whitespace, hours:minutes and optional seconds. Pattern.matches
		// must cover the whole string, so surrounding spaces fail. Only digit counts are checked,
		// not value ranges.
		String pattern = "\\d{4}[-/]\\d{1,2}[-/]\\d{1,2}(\\s+\\d{1,2}:\\d{1,2}(:\\d{1,2})?)?";
		 boolean isMatching = Pattern.matches(pattern, dateStr);
	   return isMatching;

   }

   /**
    * A one-element array goes to the single-object overload. Non-empty date strings must pass
    * isValidDate or a RuntimeException is thrown. An empty string parses to null later and adds no
    * bound.
    */
   public List query(BizObject[] aso, String dateField, String startDate,
					  String endDate, PageVariable page) throws SQLException {
	   if (aso.length == 1) {
		   return query(aso[0], dateField, startDate, endDate, page);
	   }

	   if(startDate !=null&&!startDate.equals("")){
			if(!isValidDate(startDate)){
				throw new RuntimeException("Date Param have invalid format "+startDate+"  ");
			}
	   }
	   if(endDate != null && !endDate.equals("")){
		   if(!isValidDate(endDate)){
			   throw new RuntimeException("Date Param have invalid format   "+ endDate);
		   }
	   }

	   // The statement is closed after mapping and the pooled connection is released in finally.
	   Connection con = null;
	   try {
		   con = DBPool.getInstance().getConnection();
		   PreparedStatement pst = constructEPreStat(aso, dateField, startDate,endDate, con,page);
		   List r = execPreStatPage(pst);
		   attemptClose(pst);
		   return r;
	   } catch (SQLException e) {
		   errorlogger.error(e);
		   throw e;
	   } finally {
		   DBPool.getInstance().releaseConnection(con);
	   }
   }

   /**
    * Fuzzy counterpart of the dated multi-object query, with the same date checks and one-element
    * shortcut.
    */
   public List  mquery(BizObject[] aso, String dateField, String startDate, String endDate,PageVariable page) throws SQLException {
	   if(aso.length==1){
		   return mquery(aso[0],dateField,startDate,endDate,page);
	   }
	   if(startDate !=null&&!startDate.equals("")){
		   if(!isValidDate(startDate)){
			   throw new RuntimeException("Date Param have invalid format "+startDate+"  ");
		   }
	   }
	   if(endDate != null && !endDate.equals("")){
		   if(!isValidDate(endDate)){
			   throw new RuntimeException("Date Param have invalid format   "+ endDate);
		   }
	   }
	   Connection con=null;
	   try {
			con = DBPool.getInstance().getConnection();
		   PreparedStatement pst = constructMPreStat(aso, dateField, startDate, endDate, con,page);
		   List r = execPreStatPage(pst);
		   attemptClose(pst);
		   return r;
	   } catch (SQLException e) {
		   errorlogger.error(e);
		   throw e;
	   } finally {
		   DBPool.getInstance().releaseConnection(con);
	   }

   }

   /**
    * Fuzzy dated single-object query; both date bounds are validated before a connection is taken.
    */
   public List mquery(BizObject aso, String dateField, String startDate,
					   String endDate, PageVariable page) throws SQLException {
	   if((startDate !=null&&!startDate.equals(""))){
		   if(!isValidDate(startDate)){
			   throw new RuntimeException("Date Param have invalid format "+startDate+"  ");
		   }
	   }

	   if(endDate !=null&&!endDate.equals("")){
		   if(!isValidDate(endDate)){
			   throw new RuntimeException("Date Param have invalid format   "+endDate);
		   }
	   }
	   Connection con=null;
	   try {
			con = DBPool.getInstance().getConnection();	
		   PreparedStatement mpst = constructMPreStat(aso, dateField, startDate, endDate, con,page);
		   List r = execPreStatPage(mpst);
		   attemptClose(mpst);
		   return r;
	   } catch (SQLException e) {
		   errorlogger.error(e);
		   throw e;
	   } finally {
		   DBPool.getInstance().releaseConnection(con);
	   }
   }

   /**
    * Exact dated single-object query. The date column is compared inclusively, and the bound
    * values come from parseStartDateString and parseEndDateString.
    */
   public List query(BizObject aso, String dateField, String startDate,
					  String endDate, PageVariable page) throws SQLException {
	   if(startDate != null && !startDate.equals("")){
			if(!isValidDate(startDate)){
				throw new RuntimeException("Date Param have invalid format "+startDate+"  ");
			}
	   }

	   if(endDate !=null&& !endDate.equals("")){
		   if(!isValidDate(endDate)){
			   throw new RuntimeException("Date Param have invalid format   "+endDate);
		   }
	   }

	   Connection con = null;
	   QueryParams qpss = null;
	   try {

			con = DBPool.getInstance().getConnection();

		   PreparedStatement pst = constructEPreStat(aso, dateField, startDate,endDate, con,page);

		   List r = execPreStatPage(pst);

		   return r;
	   } catch (SQLException e) {
		   errorlogger.error(e);
		   throw e;
	   } finally {
		   if (qpss != null) {
			   qpss.closeAll();
		   }
		   DBPool.getInstance().releaseConnection(con);
	   }
   }

   /**
    * Runs the two-table join with a PageVariable constructed from -1.
    */
   public List query(BizObject[] aso) throws SQLException {
	   return query(aso, new PageVariable(-1));
   }

   /**
    * One element falls back to the single-object query. Two elements build the join through
    * constructEPreStat, which rebuilds the join SQL on this instance.
    */
   public List query(BizObject[] aso, PageVariable page) throws SQLException {
	   if (aso.length == 1) {
		   return query(aso[0], page);
	   }
	   Connection con = null;
	   try {
		   con = DBPool.getInstance().getConnection();

		   PreparedStatement pst = constructEPreStat(aso, con,page);
		   List r = execPreStatPage(pst);
		   attemptClose(pst);
		   return r;
	   } catch (SQLException e) {
		   errorlogger.error(e);
		   throw e;
	   } finally {
		   DBPool.getInstance().releaseConnection(con);
	   }
   }



   public List mquery(BizObject[] aso,
					   PageVariable page) throws SQLException {
	   // An empty array runs a fuzzy query with a new, empty BizObject, and one element runs the
	   // single-object fuzzy query.
	   if (aso.length == 0) {
		   return mquery(new BizObject(),page);
	   }
	   if (aso.length == 1) {
		   return mquery(aso[0], page);
	   }
	   Connection con = null;
	   QueryParams qpss = null;
	   try {
		   con = DBPool.getInstance().getConnection();;
		   PreparedStatement mpst = constructMPreStat(aso, con,page);
		   List r = execPreStatPage(mpst);
		   return r;
	   } catch (SQLException e) {
		   errorlogger.error("ERROR:" + _sql);
		   errorlogger.error(e);
		   throw e;
	   } finally {
		   if (qpss != null) {
			   qpss.closeAll();
		   }
		   DBPool.getInstance().releaseConnection(con);
	   }
   }

   public List mquery(BizObject aso, PageVariable page) throws SQLException {

		if (QRYCACHEABLE && !ActionHandler.isInTransaction()) {
			return  this.getDefaultMemCache().getlist(aso,page,this.MISTY);
		}else{
			return this.rawMQuery(aso,page);
		}

   }

   /**
    * Fuzzy query for one page; the statement is closed after mapping and the connection is
    * released in finally.
    */
   public List rawMQuery(BizObject aso, PageVariable page) throws SQLException {
		   Connection con = null;
		try {

			con = DBPool.getInstance().getConnection();

			PreparedStatement mpst = constructMPreStat(aso, con,page);
			List r = execPreStatPage(mpst);

			attemptClose(mpst);
			return r;
		} catch (SQLException e) {
			errorlogger.error("ERROR:" + _sql);
			throw e;
		} finally {
		   DBPool.getInstance().releaseConnection(con);
		}

   }

   /**
    * Executes a count statement and returns the first column of its first row. Both the result set
    * and the passed statement are closed, so ps cannot be reused. An empty result makes getInt
    * throw.
    */
   public static int getRowCountStatic(PreparedStatement ps) throws SQLException {
	   logger.debug("$");
	   ResultSet rs = null;
	   try {
		   rs = ps.executeQuery();
		   rs.next();
		   return rs.getInt(1);
	   }
	   catch (SQLException e) {
		   errorlogger.error(JDO.getStackTrace(e));
		   e.printStackTrace();
		   throw e;
	   }
	   finally {
		   if (rs != null) {
			   rs.close();
			   rs = null;
		   }
		   if (ps != null) {
			   ps.close();
			   ps = null;
		   }
	   }
   }

   /**
    * Adds the last count SQL to the error log before rethrowing.
    */
   private int getRowCount(PreparedStatement ps) throws SQLException {

	   try {

		   return getRowCountStatic(ps);

	   } catch (SQLException e) {
		   errorlogger.error("ERROR:" + _csql);
		   throw e;
	   }
   }

   /**
    * Fills paso from the current row. In SQL mode it reads by label. Otherwise it reads by
    * position: column i of paso.getColumns() is result column i+1, which holds because the select
    * list was built from the same column array in the same order.
    */
   private void HelpFunc(ResultSet set, BizObject paso) throws SQLException {
	   if (initialType.equals(INITIALTYPE_SQL)) { // 调用者自己的 SQL：按列名取值
		   StaticHelpFunc(set, paso);
		   return;
	   }
	   if (colsInfo == null) {
		   colsInfo = paso.colsInfo;
	   }
	   ResultSetMetaData md = set.getMetaData();
	   BizObject fobj = null;
	   QueryFactory fQF = null;
	   try {
		   String[] columns = paso.getColumns();
		   for (int i = 0; i < columns.length; i++) {
			   ObjectProperty op = (ObjectProperty) colsInfo.get(columns[i]);
			   // Virtual columns are skipped but still use up their position, so the index keeps
			   // matching the select list.
			   if (op.isVirtual()) {
				   continue;
			   }
			   Object o = null;
			   // DATE columns are read as Timestamp so any time part is kept.
			   if (md.getColumnType(i + 1) == Types.DATE) {
				   o = set.getTimestamp(i + 1);

			   }
			   else if (md.getColumnType(i + 1) == Types.CLOB) {
				   java.sql.Clob clob = set.getClob(i + 1);
				   if(clob!=null){
					   // A CLOB is read fully into a String; for example, a 5-character CLOB gives
					   // getSubString(1, 5). A null CLOB is stored as "".
					   o = clob.getSubString(1,(int)clob.length());
				   }else{
					   o = "";//空的话填上空字符串
				   }
			   }
			   else {

				   o = set.getObject(i + 1);

			   }

			   paso.put(columns[i], o);

		   }
	   }
	   catch (SQLException e) {
		   e.printStackTrace();
		   errorlogger.error(e);
		   throw e;
	   }
   }

   /**
    * Fills aso by column label, so it works for any select list. Values of type "text" are read as
    * String, DATE and TIMESTAMP as Timestamp, everything else with getObject.
    */
   private static void StaticHelpFunc(ResultSet set, BizObject aso) throws SQLException {

	   ResultSetMetaData rsm = set.getMetaData();
	   int len = rsm.getColumnCount();
	   String[] columns = new String[len];
	   for (int i = 1; i <= len; i++) {
		   String colname = rsm.getColumnLabel(i);
		   columns[i-1] = colname;
		   if(rsm.getColumnTypeName(i).equalsIgnoreCase("text")){
			   aso.put(colname, set.getString(colname));
		   }
		   else if ( (rsm.getColumnType(i) == Types.TIMESTAMP)||(rsm.getColumnType(i) == Types.DATE)) {
			   aso.put(colname, set.getTimestamp(colname));

		   }
		   else {
			   aso.put(colname, set.getObject(colname));
		   }

	   }
		// An object with no metadata is turned into a read-only ad hoc row: its columns become the
		// result labels, the first label serves as id, and it has no table and cannot be edited.
		if(aso.colsInfo == null){//做了一个构造的aso
			aso.columns = columns;
			aso.IDCOLUMN = columns[0];
			aso.TABLENAME = "";
			aso.Editable = false;
		}
   }

	/**
	 * Positional variant that stores result column i+1 under joincolumns[i]; unlike
	 * StaticHelpFunc, only DATE, not TIMESTAMP, is read as Timestamp.
	 */
	private static void HelpFunc(ResultSet set,String[] joincolumns,BizObject aso) throws SQLException{
		ResultSetMetaData rsm = set.getMetaData();

		for(int i=0;i<joincolumns.length;i++){
			if(rsm.getColumnTypeName(i+1).equalsIgnoreCase("text")){
				aso.put(joincolumns[i], set.getString(i+1));
			}else if(rsm.getColumnType(i+1)==Types.DATE){
				aso.put(joincolumns[i], set.getTimestamp(i+1));
			}else{
				aso.put(joincolumns[i], set.getObject(i+1));
			}

		}


	}


/**
 * Maps a table name to a new BizObject: "schema.table" keeps only the table part, a name without
 * dots is used as is, and "" gives an unnamed object. A name with two or more dots matches no
 * branch and returns null.
 */
private static BizObject getNewBizObject(String tableName){
	BizObject aso =null;
	if(!tableName.equals("")){
			StringTokenizer token = new StringTokenizer(tableName,".");
			if(token.countTokens()==2){
				token.nextToken();
				aso = new BizObject(token.nextToken());
			}
			else if (token.countTokens() < 2) {
				aso = new BizObject(tableName);
			}
		}
	else{
		aso = new BizObject();
	}
	return aso;
}

   /**
    * Maps every row by label into a BizObject named tablename, then closes the result set and the
    * statement passed in.
    */
   private static List staticExecPreStat(PreparedStatement pst,String tablename) throws SQLException {

	   logger.debug("@");
	   ResultSet set = pst.executeQuery();
	   List v = new ArrayList();

	   while (set.next()) {
		   BizObject map =getNewBizObject(tablename);
		   StaticHelpFunc(set, map);
		   v.add(map);
	   }

	   set.close();
	   set = null;

	   pst.close();
	   pst = null;

	   return v;
   }

   /**
    * Rows get a clone of the template mapped by HelpFunc when one exists, otherwise an unnamed
    * object mapped by label. The statement is closed here.
    */
   private List execPreStat(PreparedStatement pst) throws SQLException {

	   logger.debug("@");
	   ResultSet set = pst.executeQuery();
	   List v = new ArrayList();

	   BizObject map;
	   while (set.next()) {
		   if (g_aso != null) {
			   map = (BizObject) g_aso.cloneNewObj();
			   HelpFunc(set, map);
		   }
		   else {
			   map = new BizObject();
			   StaticHelpFunc(set, map);
		   }
		   v.add(map);
	   }

	   set.close();
	   set = null;

	   pst.close();
	   pst = null;

	   return v;
   }

   /**
    * Pages in memory: it counts, skips npage*psize rows and reads up to psize rows. A page past
    * the end is pulled back. For example, 45 rows, page size 20 and npage 5: since 45 < 100, npage
    * becomes 2, 40 rows are skipped and 5 are read, giving totalpage 3, records 41 to 45, a
    * previous page but no next one.
    */
   private static List staticExecPreStatPageOld(PreparedStatement pst,
			   PreparedStatement countpst, PageVariable npage,
		   String tableName) throws
		   SQLException {
   //没有page对象时构造一个
   PageVariable page = npage;
   if (page == null) {
	   page = new PageVariable();
		page.setPagesize(-1);
   }
   logger.debug("!");
   page.rowcount = getRowCountStatic(countpst);
   ResultSet set = pst.executeQuery();

   List v = new ArrayList();

   if (page.npage < 0) {
	   page.npage = 0;
   }
   // A negative page size means all rows and is replaced by 100000.
   if (page.getPsize() < 0) {
	   page.setPsize(100000);
   }

   if (page.rowcount < (page.npage * page.getPsize())) {
	   page.npage = page.rowcount / page.getPsize();
   }

   int index = 0;
   index = page.npage * page.getPsize();
   while ( (index--) > 0) {
	   if (!set.next()){
		   break;
	   }
   }

   for (index = 0; set.next() && index < page.getPsize(); index++) {
	   BizObject aso = null;
	   if (tableName.equals("")) {
		   aso = new BizObject();
	   }else {
		   StringTokenizer token = new StringTokenizer(tableName, ".");
		   if (token.countTokens() == 2) {
			   token.nextToken();
			   aso = new BizObject(token.nextToken());
		   }
		   else if (token.countTokens() < 2) {
			   aso = new BizObject(tableName);
		   }
	   }
	   StaticHelpFunc(set, aso);
	   v.add( (BizObject) aso);
   }

   page.totalpage = (page.rowcount + page.getPsize() - 1) / page.getPsize();
   page.startrecord = page.getPsize() * page.npage + 1;
   page.endrecord = page.getPsize() * page.npage + v.size();
   if (page.npage > 0) {
	   page.hasPreviousPage = true;
   }
   else {
	   page.hasPreviousPage = false;
   }
   if (page.npage < page.totalpage - 1) {
	   page.hasNextPage = true;
   }
   else {
	   page.hasNextPage = false;
   }
   set.close();
   set = null;


   pst.close();
   pst = null;
   return v;
}

   /**
    * Maps every row returned; the page limit was already applied in the SQL by createPagePst.
    */
   private List execPreStatPage(PreparedStatement pst) throws SQLException {

	   logger.debug("#");

	   ResultSet set = pst.executeQuery();

	   List v = new ArrayList();

	   BizObject aso;
	   while (set.next()) {
		   if (g_aso != null) {
			   aso = (BizObject) g_aso.cloneNewObj();
			   HelpFunc(set, aso);
		   }
		   else {
			   aso = new BizObject();
			   StaticHelpFunc(set, aso);
		   }

		   v.add(aso);
	   }
	   set.close();
	   pst.close();
	   set = null;


	   pst = null;
	   return v;
   }

   /**
    * Counts with the separate count statement, then jumps with absolute() instead of skipping rows
    * one by one; the page fields are set the same way as in the in-memory pager.
    */
   private List execPreStatPage2old(PreparedStatement pst,
	   PreparedStatement countpst, PageVariable page) throws SQLException {
		   logger.debug("old");

   page.rowcount = getRowCount(countpst);
   if (page.rowcount == -1) {
	   logger.debug("getRowCount error:");
	   logger.debug("sql is " + _sql);
	   logger.debug("csql is " + _csql);

   }
   ResultSet set = pst.executeQuery();
   List v = new ArrayList();
   if (page.npage < 0) {
	   page.npage = 0;
   }
   if (page.getPsize() < 0) {
	   page.setPsize(1000000);
   }
   if (page.rowcount < (page.npage * page.getPsize())) {
	   page.npage = page.rowcount / page.getPsize();
   }
   int index = 0;
   index = page.npage * page.getPsize();
   set.absolute(index + 1);
   for (index = 0; set.next() && index < page.getPsize(); index++) {
	   BizObject aso;
	   if (g_aso != null) {
		   aso = (BizObject) g_aso.cloneNewObj();
		   HelpFunc(set, aso);
	   }
	   else {
		   aso = new BizObject();
		   StaticHelpFunc(set, aso);
	   }
		v.add(aso);
   }
   page.totalpage = (page.rowcount + page.getPsize() - 1) / page.getPsize();
   page.startrecord = page.getPsize() * page.npage + 1;
   page.endrecord = page.getPsize() * page.npage + v.size();
   if (page.npage > 0) {
	   page.hasPreviousPage = true;
   }
   else {
	   page.hasPreviousPage = false;
   }
   if (page.npage < page.totalpage - 1) {
	   page.hasNextPage = true;
   }
   else {
	   page.hasNextPage = false;
   }
   set.close();
   pst.close();
   set = null;

   pst = null;
   return v;
}

   /**
    * Takes the total from the result itself: last() then getRow() gives the row count, so the
    * result set must be scrollable. An empty result gives getRow() 0.
    */
   private List execPreStatPage2(PreparedStatement pst,
		   PageVariable page) throws SQLException {
		   logger.debug("2");
   if (page.rowcount == -1) {
	   logger.debug("getRowCount error:");
	   logger.debug("sql is " + _sql);
	   logger.debug("csql is " + _csql);

   }
   ResultSet set = pst.executeQuery();

   set.last();
   page.rowcount=set.getRow();

   List v = new ArrayList();
   if (page.npage < 0) {
	   page.npage = 0;
   }
   if (page.getPsize() < 0) {
	   page.setPsize(1000000);
   }
   // A requested page beyond the data is pulled back to the last page that starts within it.
   if (page.rowcount < (page.npage * page.getPsize())) {
	   page.npage = page.rowcount / page.getPsize();
   }
   int index = 0;
   index = page.npage * page.getPsize();
   //定位到第index行，下面的next从index + 1 的行开始
   if (index > 0) {
	   // absolute(index) leaves the cursor on row index, so the next call to next() reads row
	   // index+1. For example, page size 20 and npage 1 give absolute(20), and rows 21 to 40 are
	   // read.
	   set.absolute(index);
   } else {
	   set.beforeFirst();
   }
   for (index = 0; set.next() && index < page.getPsize(); index++) {
	   BizObject aso;
	   if (g_aso != null) {
		   aso = (BizObject) g_aso.cloneNewObj();
		   HelpFunc(set, aso);
	   }
	   else {
		   aso = new BizObject();
		   StaticHelpFunc(set, aso);
	   }
		v.add(aso);
   }
   // Ceiling division: 45 rows at 20 per page gives (45+19)/20 = 3 pages, and npage 1 < 2 sets
   // hasNextPage.
   page.totalpage = (page.rowcount + page.getPsize() - 1) / page.getPsize();

   //显示行号
   page.startrecord = page.getPsize() * page.npage + 1;
   page.endrecord = page.getPsize() * page.npage + v.size();
   if (page.npage > 0) {
	   page.hasPreviousPage = true;
   }
   else {
	   page.hasPreviousPage = false;
   }
   if (page.npage < page.totalpage - 1) {
	   page.hasNextPage = true;
   }
   else {
	   page.hasNextPage = false;
   }
   set.close();
   pst.close();
   set = null;

   pst = null;
   return v;
}

   /**
    * Drops the template reference when the instance is finalized.
    */
   protected void finalize() throws Throwable {
	   if (g_aso != null) {
		   g_aso = null;
	   }
   }

   /**
    * Builds select and count statements from the hardcore filter plus a raw where text. With
    * whereClause given, GROUPBY is not applied; without it, the group-by goes into both
    * statements. Only the select gets the order-by.
    */
   private QueryParams constructPreStat(String whereClause, Connection con) throws SQLException {
	   _csql = "";
	   String whereh = " where (" + hardcoreFilter + ") ";
	   // The search is case-sensitive and for lowercase "where". A base query that already has
	   // one, as in SQL mode, gets the filter with " and"; otherwise a where is opened.
	   if (this.QUERYSQL.indexOf("where") > 0) {
		   whereh = " and (" + hardcoreFilter + ")";
	   }
	   if (whereClause != null && whereClause.length() > 0) {
		  _sql = QUERYSQL + whereh + whereClause;
		  if (ORDERBY != null && !ORDERBY.equals("")) {
			  _sql += " order by " + ORDERBY;
		  }
		   _csql = this.QUERYCOUNTSQL + whereh + whereClause;
	   }
	   else {
		   if (GROUPBY != null && !GROUPBY.equals("")) {
			   _sql = QUERYSQL + whereh + " group by " + GROUPBY;
			   _csql = this.QUERYCOUNTSQL + whereh + " group by " + GROUPBY;
		   } else {
			   _sql = QUERYSQL + whereh;
			   _csql = this.QUERYCOUNTSQL + whereh;
		   }

		   if (ORDERBY != null && !ORDERBY.equals("")) {
			   _sql += " order by " + ORDERBY;
		   }
	   }
	   PreparedStatement pst = con.prepareStatement(_sql);
	   // The count statement is prepared alongside the select and is closed with it when the
	   // caller calls closeAll on the returned QueryParams.
	   PreparedStatement cpst = con.prepareStatement(_csql);
		pst.setFetchSize(FETCH_SIZE);
	   QueryParams qpss = new QueryParams();
	   qpss.setPreStat(pst);
	   qpss.setCountPreStat(cpst);

	   return qpss;

   }

   /**
    * Returns {exact parameters, fuzzy parameters} in the same column order and under the same
    * null, min and max tests that constructWhereClauseNoWhere uses to place its "?" marks. The two
    * must stay in step or values bind to the wrong placeholders.
    */
   private Object[] constructParams(BizObject aso){
   // With no query values, both lists are empty and the where text is empty too.
   if (aso == null || aso.isQueryParamEmpty())  {
	   return new Object[]{new ArrayList(),new ArrayList()};
	}
    String[] cols = aso.getColumns();
    int len = cols.length;
	List paramsv=new ArrayList();
	List mparamsv=new ArrayList();
    int m = 1;
	for (int i = 0; i < len; i++) {
	 //模糊查询给定参数为null，不建立查询条件
       if ( (aso.getObject(cols[i]) != null)||(aso.getMinValue(cols[i]) != null)||(aso.getMaxValue(cols[i]) != null)) {
		   // A plain value, as opposed to a min/max range, is handled here.
		   if (aso.getMinValue(cols[i]) == null && aso.getMaxValue(cols[i]) == null) {
			   if(aso.getJavaType(cols[i]).equals("java.lang.String")||aso.getJavaType(cols[i]).equals("java.math.BigDecimal")){
				   // A String[] value adds one parameter per element, except "is null" and "is not
				   // null", which appear as literal SQL and need none.
				   if((aso.getObject(cols[i]).getClass().isInstance(new String[1]))){
					   String[] p = (String[])aso.getObject(cols[i]);
					   for(int k = 0 ;k<p.length;k++){
						   if(!p[k].equals("is null")&&!p[k].equals("is not null")){
							   paramsv.add(p[k]);
							   // An empty element stays "" in fuzzy mode instead of becoming "%%".
							   if(p[k].equals("")){
									mparamsv.add(p[k]);
							   }else{
									mparamsv.add("%"+p[k]+"%");
							   }
	                       m++;
						   }
					   }
				   }else{
							// A scalar string or decimal is trimmed; for example, " ab " gives
							// "ab" for exact matching and "%ab%" for fuzzy.
							if(!aso.getString(cols[i]).equals("is null")&&!aso.getString(cols[i]).equals("is not null")){
								paramsv.add(aso.getObject(cols[i]).toString().trim());
								mparamsv.add("%"+aso.getObject(cols[i]).toString().trim()+"%");

							}
				   }
			   }else{
				if(!aso.getString(cols[i]).equals("is null")&&!aso.getString(cols[i]).equals("is not null")){
					//数组参数只支持字符串类型的字段
					if((aso.getObject(cols[i]).getClass().isInstance(new String[1]))){
						// For other column types a String[] value is rejected with
						// ControllableException.
						throw new ControllableException("数组参数只支持字符串类型字段，请修改" + cols[i] + "字段的类型");
					}
					paramsv.add(aso.getObject(cols[i]));
					mparamsv.add(aso.getObject(cols[i]));
				}
			   }
		   }
		   else {
			   // Range bounds add the minimum first and then the maximum, identical in both lists,
			   // matching the ">" and "<" terms.
			   if (aso.getMinValue(cols[i]) != null) {
				paramsv.add(aso.getMinValue(cols[i]));
				mparamsv.add(aso.getMinValue(cols[i]));
			   }
			   if (aso.getMaxValue(cols[i]) != null) {
				paramsv.add(aso.getMaxValue(cols[i]));
				mparamsv.add(aso.getMaxValue(cols[i]));
			   }
		   }
		   m++;
       }
     }
	 Object[] result = new Object[2];
	 result[0]=paramsv;
	 result[1]=mparamsv;
	 return result;
	}


   //construct the where clause
   private String constructWhereClauseNoWhere(BizObject aso,int query_type) {

	   // Produces only condition terms, each starting with a connective, so the result can be
	   // appended after the filter. For example, name="x" plus age min 18 in exact mode gives "
	   // and  t.name  =  ? " followed by JOINTERM + " t.age> ? ".
	   String whereclause = "";
	   if (aso == null || aso.isQueryParamEmpty()) {
		   return whereclause;
	   }
	   String tablename = aso.getTableName();
	   String[] cols = aso.getColumns();
	   int len = cols.length;
	   int m = 0;
	   String joinTerm = JOINTERM;

		// The first term always uses " and " to attach to the filter; later terms use JOINTERM,
		// which setJoinTerm may change to " or ".
		int flag = 0; //用于标识whereClause是否是重头开始接连接词
		for (int i = 0; i < len; i++) {
			//模糊查询给定参数为null，不建立查询条件
			if (aso.getObject(cols[i]) != null || aso.getMinValue(cols[i]) != null ||
				aso.getMaxValue(cols[i]) != null) {
				if (flag == 0) {
					joinTerm = " and ";
					flag = 1;
				}
				else {
					joinTerm = JOINTERM;
				}
				String wildCard = " like ";
				// Exact mode compares with "="; fuzzy mode uses like, with the "%" wrapping added
				// in constructParams.
				if (query_type==this.QUERY_TYPE_E){//精确匹配
					wildCard = " = ";
				}
				String wildCard_s = wildCard;
				if (aso.getMinValue(cols[i]) == null &&
					aso.getMaxValue(cols[i]) == null) {
					if ( (aso.getJavaType(cols[i]).equals("java.lang.String")) ||
						(aso.getJavaType(cols[i]).equals("java.math.BigDecimal"))
						) {
						// A String[] becomes one parenthesised OR group; for example, {"a", "is
						// null"} gives " and  ( t.col = ? or t.col is null  ) ".
						if ( (aso.getObject(cols[i]).getClass().isInstance(new String[1]))) {
							wildCard_s = wildCard;
							/**
							 * 当使用字符串数组做参数的时候，条件句是通过or来连接的。
*/

							String[] p = (String[]) aso.getObject(cols[i]);
							for (int k = 0; k < p.length; k++) {
								if (k == 0) {
									if (p[0].equals("is null")) {
										whereclause += joinTerm + " ( " +  tablename + "." + cols[i] + " is null ";
									}
									else if (p[0].equals("is not null")) {
										whereclause += joinTerm + " ( " + tablename + "." + cols[i] + " is not null ";
									}
									else {
										whereclause += joinTerm + " ( " + tablename + "." + cols[i] + wildCard + " ? ";
										m++;
									}
								}
								else {
									if (p[k].equals("is null")) {
										whereclause += " or " + tablename + "." + cols[i] + " is null ";
									}
									else if (p[k].equals("is not null")) {
										whereclause += " or " + tablename + "." + cols[i] + " is not null ";
									}
									else {
										whereclause += " or " + tablename + "." + cols[i] + wildCard + " ? ";
										m++;
									}
								}
								if (k == p.length - 1) {
									whereclause += " ) ";
								}
							}
							continue;
						}
						else { //使用string 参数的时候。
							// The literal values "is null" and "is not null" become the operator
							// itself and get no placeholder.
							if (aso.getString(cols[i]).equals("is null")) {
								wildCard_s = "is null";
							}
							else if (aso.getString(cols[i]).equals("is not null")) {
								wildCard_s = "is not null";
							}
							else {
								wildCard_s = wildCard;
							}
						}
					}
					else {
						// Types other than String and BigDecimal always compare with "=", even in
						// fuzzy mode.
						wildCard_s = " = ";
					}
					if (!wildCard_s.equals("is null") && !wildCard_s.equals("is not null")) {
						whereclause += joinTerm + " " +  tablename + "." + cols[i] + " " + wildCard_s + " ? ";
						m++;
					}
					else {

						whereclause += joinTerm + " " +  tablename + "." + cols[i] + " " + wildCard_s + " ";
					}

				}
				else {
					// The bounds are exclusive: min adds "col> ?" and max adds "col< ?"; both may
					// be given for the same column.
					if (aso.getMinValue(cols[i]) != null) {
						whereclause += joinTerm + " " + tablename + "." +  cols[i] + ">" +" ? ";
						m++;
					}
					if (aso.getMaxValue(cols[i]) != null) {
						whereclause += joinTerm + " " +  tablename +"." + cols[i] + "<" + " ? ";
						m++;
					}

				}
			}
		}

	   return whereclause;
   }
   /**
	* 旧版where子句构成方法
	* @param aso BizObject
	* @return String
	*/
   private String constructWhereClauseOld(BizObject aso) {

	   // Older builder: it begins with the hardcore filter, adds the object's own filter, compares
	   // strings with like and other types with "=", and ignores the query type.
	   String whereclause = " where (" + hardcoreFilter + ")";
	   if (this.QUERYSQL.indexOf("where") > 0) {
		   whereclause = " and (" + hardcoreFilter + ")";
	   }

	   if (aso == null || aso.isQueryParamEmpty()) {
		   errorlogger.info("actual output ::  " + whereclause);
		   return whereclause;
	   }
	   if (aso.getHardcoreFilter() != null && !aso.getHardcoreFilter().equals("")) {
		   whereclause = whereclause + " and (" + aso.getHardcoreFilter() + ")";
	   }
	   String tablename = aso.getTableName();
	   String[] cols = aso.getColumns();
	   String value = "";
	   int len = cols.length;
	   int m = 0;
	   String joinTerm = JOINTERM;

		int flag = 0; //用于标识whereClause是否是重头开始接连接词
		for (int i = 0; i < len; i++) {
			//模糊查询给定参数为null，不建立查询条件
			if (aso.getObject(cols[i]) != null || aso.getMinValue(cols[i]) != null ||
				aso.getMaxValue(cols[i]) != null) {
				if (flag == 0) {
					joinTerm = " and ";
					flag = 1;
				}
				else {
					joinTerm = JOINTERM;
				}
				String wildCard = " = ";

				if (aso.getMinValue(cols[i]) == null &&
					aso.getMaxValue(cols[i]) == null) {
					if (aso.getJavaType(cols[i]).equals("java.lang.String")) {

						if (aso.getObject(cols[i]).getClass().isInstance(new String[1])) {

							/**
							 * 当使用字符串数组做参数的时候，条件句是通过or来连接的。
*/

							String[] p = (String[]) aso.getObject(cols[i]);
							for (int k = 0; k < p.length; k++) {
								if (k == 0) {
									if (p[0].equals("is null")) {
										whereclause += joinTerm + " ( " +  tablename + "." + cols[i] + " is null ";
									}
									else if (p[0].equals("is not null")) {
										whereclause += joinTerm + " ( " + tablename + "." + cols[i] + " is not null ";
									}
									else {
										whereclause += joinTerm + " ( " +  tablename + "." + cols[i] + " like " + " ? ";
										m++;
									}
								}
								else {
									if (p[k].equals("is null")) {
										whereclause += " or " + tablename + "." + cols[i] + " is null ";
									}
									else if (p[k].equals("is not null")) {
										whereclause += " or " + tablename + "." + cols[i] + " is not null ";
									}
									else {
										whereclause += " or " +  tablename + "." + cols[i] + " like " + " ? ";
										m++;
									}
								}
								if (k == p.length - 1) {
									whereclause += " ) ";
								}
							}
							continue;
						}
						else { //使用string 参数的时候。
							if (aso.getString(cols[i]).equals("is null")) {
								wildCard = "is null";
							}
							else if (aso.getString(cols[i]).equals("is not null")) {
								wildCard = "is not null";
							}
							else {
								wildCard = " like ";
							}
						}
					}
					else {
						wildCard = " = ";
					}
					if (!wildCard.equals("is null") && !wildCard.equals("is not null")) {
						whereclause += joinTerm + " " +  tablename + "." + cols[i] + " " + wildCard + " ? ";
						m++;
					}

					else {
						whereclause += joinTerm + " " +  tablename + "." + cols[i] + " " + wildCard + " ";
					}

				}
				else {
					if (aso.getMinValue(cols[i]) != null) {
						whereclause += joinTerm + " " + tablename + "." +  cols[i] + ">" +" ? ";
						m++;
					}
					if (aso.getMaxValue(cols[i]) != null) {
						whereclause += joinTerm + " " +  tablename +"." + cols[i] + "<" + " ? ";
						m++;
					}

				}
			}
		}

	   return whereclause;
   }

   /**
    * The " where (filter) " prefix is added only when QUERYSQL has no lowercase "where"; in SQL
    * mode the constructor already put the filter into QUERYSQL.
    */
   private String constructWhereClause(BizObject aso,int query_type){
	   String whereclause = constructWhereClauseNoWhere(aso, query_type);
	   if (this.QUERYSQL.indexOf("where") < 0) {
		   whereclause =" where (" + hardcoreFilter + ") "+whereclause;
	   }
	   return whereclause;
   }

   /**
    * Multi-object builder. It rebuilds the join through initial() from the passed array, then
    * appends each object's terms and parameters in array order. query_type picks the exact (0) or
    * fuzzy (1) parameter list. The count wraps the query, without its order-by, as a derived
    * table.
    */
   private PreparedStatement constructPreStat(BizObject[] aso, Connection con, int query_type,PageVariable pv) throws
		   SQLException {

	   if (aso == null) {
		   throw new RuntimeException(
				   "invalid param : need BizObject[]");
	   }
	   // More than two objects raise ControllableException before any state is changed.
	   if(aso.length > 2) throw new ControllableException("暂不支持大于2表的多表查询");
	   // Overwrites this instance's join objects, so a shared factory reflects the most recent
	   // call.
	   asos = aso;
	   this.initial();
	   String thisQuerySQL = "";
	   String whereclause = " where (" + hardcoreFilter + ")";
	   if (this.QUERYSQL.indexOf("where") > 0) {
		   whereclause = " and (" + hardcoreFilter + ")";
	   }
	   List params = new ArrayList();
	   for(int i=0;i<aso.length;i++){
			whereclause += constructWhereClauseNoWhere(aso[i], query_type);
		   params.addAll((List)constructParams(aso[i])[query_type]);
	   }

	   int m = params.size();
	   if(GROUPBY != null && !GROUPBY.equals("")){
		   _sql = this.QUERYSQL + whereclause + "  group by " + GROUPBY;
	   }else {
		   _sql = this.QUERYSQL + whereclause;
	   }
	   _csql = "select count(*) from " + "("+_sql +") c";
	   if (ORDERBY != null && !ORDERBY.equals("")) {
		   _sql += "  order by " + ORDERBY;
	   }
	   // Binding and optional paging are done by createPagePst; the fetch-size hint is set
	   // afterwards.
	   PreparedStatement pst = createPagePst(_sql, params, pv, con);

		pst.setFetchSize(FETCH_SIZE);


	   return pst;

   }

   /**
    * Exact-match entry point for the two-table builder.
    */
   private PreparedStatement constructEPreStat(BizObject[] aso,Connection con,PageVariable pv) throws
		   SQLException {
	   return constructPreStat(aso,con,0,pv);
   }

   private PreparedStatement constructMPreStat(BizObject[] aso,Connection con,PageVariable pv) throws
		   SQLException {

	   return constructPreStat(aso,con,1,pv);
   }

   /**
	* 清除空串的参数
	* @param p_BizO BizObject
	*/
   protected void clearEmptyParam(BizObject p_BizO){
	   // Turns "" values into null, which removes those columns from the conditions. In fuzzy mode
	   // a blank field would otherwise become like "%%". The caller's object is changed in place.
	   if (p_BizO == null) return;
	   String[] cols = p_BizO.getColumns();
	   if (cols == null){
		   errorlogger.info("!!!!!!!!!!!!!!!!!!!!!!!!  biz have no column ?? " + p_BizO);
		   return;
	   }
	   for(int i=0;i<cols.length;i++){
		   if (p_BizO.getString(cols[i]).equals("")) p_BizO.set(cols[i],null);
	   }
   }

   /**
    * Single-object builder: filter and conditions, optional group-by, then order-by, with an
    * order-by set on aso taking precedence over the factory's own. _csql holds the matching count
    * text without the order-by.
    */
   private PreparedStatement constructPreStat(BizObject aso, Connection con, int query_type,PageVariable pv) throws
		   SQLException {
	   // Only fuzzy queries drop blank values; an exact query keeps "" as a real condition.
	   if(query_type == QUERY_TYPE_M) clearEmptyParam(aso);
	   String whereclause = constructWhereClause(aso, query_type);
	   List params = new ArrayList();
	   params=(List)constructParams(aso)[query_type];
	   int m = params.size();
	   if(GROUPBY != null && !GROUPBY.equals("")){
		   _sql = this.QUERYSQL + whereclause + "  group by " + GROUPBY;
		   _csql = this.QUERYCOUNTSQL + whereclause;
	   }else {
		   _sql = this.QUERYSQL + whereclause;
		   _csql = this.QUERYCOUNTSQL + whereclause;
	   }
	   if (aso != null && aso.ORDERBY != null && !aso.ORDERBY.equals("")) {
		   _sql += "  order by " + aso.NAME +"."+ aso.ORDERBY;
	   }else if (ORDERBY != null && !ORDERBY.equals("")) {
		   _sql += "  order by " + ORDERBY;
	   }

	   PreparedStatement pst = createPagePst(_sql,params,pv,con);

		// With the MySQL driver, a fetch size of Integer.MIN_VALUE asks it to stream rows one at a
		// time rather than load the whole result.
		pst.setFetchSize(FETCH_SIZE);
		if(DATABASE_TYPE.equalsIgnoreCase( this.DATABASE_TYPE_MYSQL ) ) pst.setFetchSize(Integer.MIN_VALUE);

		
		// Rebinds the condition parameters 1..m, binding a java.util.Date that is not a Timestamp
		// with setDate as a java.sql.Date, so only its date part is sent. Paging values bound
		// after position m keep their binding.
		for(int i=0;i<m;i++){
			 if (params.get(i) instanceof Date && !(params.get(i) instanceof Timestamp)) {
				   pst.setDate(i+1, new java.sql.Date( ( (Date) params.get(i)).getTime()));
			   }else{
						pst.setObject(i+1, params.get(i));
				}
		}

	   return pst;

   }

   /**
    * Exact-match entry point for the single-object builder.
    */
   private PreparedStatement constructEPreStat(BizObject aso,Connection con,PageVariable pv) throws
		   SQLException {
	   return constructPreStat(aso,con,0,pv);
   }

   /**
    * Fuzzy entry point for the single-object builder.
    */
   private PreparedStatement constructMPreStat(BizObject aso,Connection con,PageVariable pv) throws
		   SQLException {

	   return constructPreStat(aso,con,1,pv);
   }


	/**
	 * Dated single-object builder; MySQL gets the day-based variant. The date column is bounded
	 * inclusively with >= start and <= end, and only the bounds that parse to a value are added.
	 * Parameters follow SQL order: object conditions first, then the date bounds.
	 */
	private PreparedStatement constructPreStat(BizObject aso,String dateField, String startDate, String endDate,
											   Connection con,int query_type,PageVariable pv) throws SQLException {
		if(this.DATABASE_TYPE.equals(this.DATABASE_TYPE_MYSQL)){
			return this.constructPreStatForMySql(aso,dateField,startDate,endDate,con,query_type,pv);
		}
		String whereclause = constructWhereClause(aso, query_type);
		Timestamp StartDate = parseStartDateString(startDate);
		Timestamp EndDate = parseEndDateString(endDate);
		Timestamp[] dateParams = new Timestamp[2];
		List params = new ArrayList();
		params.addAll((List)constructParams(aso)[query_type]);
		dateParams[0] = StartDate;
		dateParams[1] = EndDate;

		if((StartDate != null) && (EndDate != null)){
			 whereclause += " and " + dateField + " >= ? ";
			 params.add(StartDate);
			 whereclause += " and " + dateField + " <= ? ";
			 params.add(EndDate);
		}else if ((StartDate != null) && (EndDate == null)) {
			whereclause += " and " + dateField + " >= ? ";
			params.add(StartDate);
		}else if ((StartDate == null) && (EndDate != null)) {
				whereclause += " and " + dateField + " <= ? ";
				params.add(EndDate);
			}

		// An order-by set on aso takes precedence over the factory's own order.
		if (aso != null && aso.ORDERBY != null && !aso.ORDERBY.equals("")) {
			_sql = this.QUERYSQL + whereclause + "  order by " + aso.NAME +"."+ aso.ORDERBY;
		}else if (ORDERBY != null && !ORDERBY.equals("")) {
			_sql = this.QUERYSQL + whereclause + "  order by " + ORDERBY;
		}else{
			_sql = this.QUERYSQL + whereclause;
		}
		_csql = this.QUERYCOUNTSQL + whereclause;

		PreparedStatement pst = createPagePst(_sql,params,pv,con);

		return pst;
	}

	/**
	 * Exact-match entry point for the dated single-object builder.
	 */
	private PreparedStatement constructEPreStat(BizObject aso, String dateField, String startDate, String endDate,
												Connection con, PageVariable pv) throws SQLException {
		return constructPreStat(aso, dateField, startDate, endDate, con, 0, pv);
	}

	/**
	 * Fuzzy entry point for the dated single-object builder.
	 */
	private PreparedStatement constructMPreStat(BizObject aso,String dateField, String startDate, String endDate,
												Connection con, PageVariable pv) throws SQLException {
		return constructPreStat(aso, dateField, startDate, endDate, con, 1, pv);
	}
	//MySQL下按天比较日期范围
	private PreparedStatement constructPreStatForMySql(BizObject aso,String dateField, String startDate, String endDate, Connection con,int query_type,PageVariable pv) throws SQLException {
		// Compares dates by calendar day with MySQL TO_DAYS, so the time parts of both the column
		// and the bounds are ignored. The date terms come first, so their parameters are added
		// before the object's condition parameters, matching their order in the SQL.
		String whereclause = "";
		Timestamp StartDate = parseStartDateString(startDate);
		Timestamp EndDate = parseEndDateString(endDate);
		Timestamp[] dateParams = new Timestamp[2];
		List params = new ArrayList();
		dateParams[0] = StartDate;
		dateParams[1] = EndDate;

		if((StartDate != null) && (EndDate != null)){
			whereclause += " and (TO_DAYS("+ dateField	 +") -TO_DAYS(?)) >= 0 ";
			params.add(StartDate);
			whereclause += " and (TO_DAYS("+ dateField +") - TO_DAYS(?)) <= 0 ";
			params.add(EndDate);
		}else if ((StartDate != null) && (EndDate == null)) {
			whereclause += " and (TO_DAYS("+ dateField	 +") -TO_DAYS(?)) >= 0 ";
			params.add(StartDate);
		}else if ((StartDate == null) && (EndDate != null)) {
			whereclause += " and (TO_DAYS("+ dateField +") - TO_DAYS(?)) <= 0 ";
			params.add(EndDate);
		}
		whereclause  += constructWhereClause(aso, query_type);
		params.addAll((List)constructParams(aso)[query_type]);

		if (aso != null && aso.ORDERBY != null && !aso.ORDERBY.equals("")) {
			_sql = this.QUERYSQL + whereclause + "  order by " + aso.NAME +"."+ aso.ORDERBY;
		}else if (ORDERBY != null && !ORDERBY.equals("")) {
			_sql = this.QUERYSQL + whereclause + "  order by " + ORDERBY;
		}else{
			_sql = this.QUERYSQL + whereclause;
		}
		_csql = this.QUERYCOUNTSQL + whereclause;
		PreparedStatement pst = createPagePst(_sql,params,pv,con);
		return pst;
	}
	/**
	* 构造开始时间
	* @param datestr String
	* @return Timestamp
	*/
   public static Timestamp parseStartDateString(String datestr) {
	   // Parses a start bound; null input gives null.
	   Timestamp result = null;
	   if (datestr == null) {
		   return result;
	   }
	   // A date without a colon gets " 00:00", so a bare day starts at midnight.
	   if (datestr.indexOf(":") < 0) {
		   datestr = datestr.trim() + " 00:00";
	   }
	   String format = "yyyy-MM-dd";
	   StringTokenizer token = new StringTokenizer(datestr, ":");
	   if (datestr.indexOf(":") >= 0) {
		   // The number of colon-separated pieces picks the format: two pieces give HH:mm, three
		   // give HH:mm:ss.
		   if (token.countTokens() == 2) {
			   format = "yyyy-MM-dd HH:mm";
		   }
		   if (token.countTokens() == 3) {
			   format = "yyyy-MM-dd HH:mm:ss";
		   }
	   }
	   // A string that does not fit the format hits the ParseException, which is ignored, and the
	   // method returns null, meaning no bound.
	   SimpleDateFormat sdf = new SimpleDateFormat(format);
	   try {
		   Date sdate = (Date) sdf.parse(datestr);
		   long d = sdate.getTime();
		   result = new Timestamp(d);
	   }
	   catch (ParseException pe) {}
	   catch (Exception e) {
		   e.printStackTrace();
	   }
	   return result;
   }

   /**
    * A date without a time becomes 23:59 of that day, so the inclusive <= bound covers the day up
    * to that minute; the string is then parsed like a start date.
    */
   public static Timestamp parseEndDateString(String datestr) {
	   Timestamp result = null;
	   if (datestr == null) {
		   return result;
	   }
	   if (datestr.indexOf(":") < 0) {
		   datestr = datestr.trim() + " 23:59";
	   }
	   return parseStartDateString(datestr);
   }



   /**
    * Dated multi-object builder. It does not rebuild the join through initial() and relies on the
    * SQL already set up on this instance. Date bounds come first and then each object's terms,
    * with parameters added in the same order.
    */
   private PreparedStatement constructPreStat(BizObject[] aso,String dateField, String startDate, String endDate,
											   Connection con,int query_type,PageVariable pv) throws SQLException {
	   if(aso == null) {
		   throw new RuntimeException(
				"invalid param : need BizObject[]");
	   }
	   Timestamp StartDate = parseStartDateString(startDate);
	   Timestamp EndDate = parseEndDateString(endDate);
	   List params = new ArrayList();
	   String whereclause = " where (" + hardcoreFilter + ")";
	   if (this.QUERYSQL.indexOf("where") > 0) {
		   whereclause = " and (" + hardcoreFilter + ")";
	   }
	   if((StartDate != null) && (EndDate != null)){
		  whereclause += " and " + dateField + " >= ? ";
		   params.add(StartDate);
		  whereclause += " and " + dateField + " <= ? ";
		   params.add(EndDate);
	   }else if ((StartDate != null) && (EndDate == null)) {
		   whereclause += " and " + dateField + " >= ? ";
		   params.add(StartDate);
	   }else if ((StartDate == null) && (EndDate != null)) {
		   whereclause += " and " + dateField + " <= ? ";
		   params.add(EndDate);
	   }

	   for(int i=0;i<aso.length;i++){
	   		whereclause += constructWhereClause(aso[i], query_type);
		   params.addAll((List)constructParams(aso[i])[query_type]);
	   }
	   if (this.ORDERBY != null && !this.ORDERBY.equals("")) {
		   _sql = this.QUERYSQL + whereclause + "  order by " + ORDERBY;
	   }
	   else {
		   _sql = this.QUERYSQL + whereclause;
	   }
	   _csql = this.QUERYCOUNTSQL + whereclause;

	   PreparedStatement pst = createPagePst(_sql,params,pv,con);
	   return pst;
	}

	/**
	 * Exact and fuzzy entry points for the dated multi-object builder.
	 */
	private PreparedStatement constructEPreStat(BizObject[] aso,String dateField, String startDate, String endDate,
												Connection con,PageVariable pv) throws SQLException {
	   return constructPreStat(aso,dateField,startDate,endDate,con,0,pv);
	}
	private PreparedStatement constructMPreStat(BizObject[] aso,String dateField, String startDate, String endDate,
											    Connection con,PageVariable pv) throws SQLException {
	   return constructPreStat(aso,dateField,startDate,endDate,con,1,pv);
	}


   public String getOrderBy() {
	   return this.ORDERBY;
   }

   /**
    * The order is used by later queries, and the flag keeps it when initial() rebuilds a join.
    */
   public void setOrderBy(String orderby) {
	   this.ORDERBY = orderby;

	   this.ORDERBY_set = true;
   }

   public void setJoinTerm(String jointerm) {
	   // Null or empty values are ignored, so the connective stays at its previous value.
	   if (jointerm != null && !jointerm.equals("")) {
		   JOINTERM = jointerm;
	   }
   }

   public String getGroupBy() {
	   return this.GROUPBY;
   }

   /**
    * Used by the builders that support grouping; constructPreStat with a raw where text ignores it
    * when that text is non-empty.
    */
   public void setGroupBy(String groupby) {
	   this.GROUPBY = groupby;
   }

   public String getHardcoreFilter() {
	   return hardcoreFilter;
   }

   /**
	* 让oracle在查询时对大小写不敏感
	*/
   public void ignoreCase() throws SQLException{
	   // Each executeUpdateSQL call takes its own pooled connection and releases it, so these
	   // session settings apply to whichever connections served these two calls. Neither statement
	   // names a table, so no cache is cleared.
	   QueryFactory.executeUpdateSQL("alter session set NLS_SORT=BINARY_CI");
	   QueryFactory.executeUpdateSQL("alter session set NLS_COMP=LINGUISTIC");
   }
   /**
	* 让oracle恢复大小写敏感的排序
	*/
   public void recoverCase()  throws SQLException{
	   // Only NLS_SORT is reset; NLS_COMP keeps the value set by ignoreCase.
	   QueryFactory.executeUpdateSQL("alter session set NLS_SORT=BINARY");
   }

   /**
    * Closes quietly and logs a close failure; setting the parameter to null affects only the local
    * copy.
    */
   static void attemptClose(java.sql.ResultSet o) {
	   try {
		   if (o != null) {
			   o.close();
			   o = null;
		   }
	   }
	   catch (SQLException e) {
		   errorlogger.error(e);
	   }
   }

	/**
	 * Like the ResultSet variant, but a close failure is swallowed without logging.
	 */
	static void attemptClose(java.sql.Statement o) {
		try {
			if (o != null) {
				o.close();
				o = null;
			}
		}
		catch (SQLException e) {
		}
	}

   /**
    * Closes a connection directly instead of returning it through DBPool.releaseConnection.
    */
   static void attemptClose(java.sql.Connection o) {
	   try {
		   if (o != null) {
			   o.close();
			   o = null;
		   }
	   }
	   catch (SQLException e) {
		   errorlogger.error(e);
	   }
   }
   /**
    * Sets the main schema and prints what parseTableName and parseUpdateTableName return for
    * several sample statements, including nested selects and schema-qualified names.
    */
   public static void main(String[] args) throws SQLException{
	    SingletonStructure.setMAIN_SCHEMA("DEPOT");

	   System.out.println("aaaaaaaaaaaaaaaaaaaaaaaa");
	   String sql = "select  maintain.*,product.* from maintain ,product where maintain.productid = product.id(+) and ( (1=1) )  and (finish='0' and origintype='0')  order by maintain.modifydate desc";
		System.out.println("sql---"+parseTableName(sql)+"---");
	   String sql3 = "select * from basic.employee";
		System.out.println("sql3---"+parseTableName(sql3)+"---");
		String sql4 = "select *,(select b from c)    from     basic.employee";
		System.out.println("sql4---"+parseTableName(sql4)+"---");
	   String sql5 = "select      maintain.*,(select *,(select b from c) from basic.employee)product.* from basic.maintain where maintain.productid = product.id(+) and ( (1=1) )  and (finish='0' and origintype='0')  order by maintain.modifydate desc";
	   System.out.println(sql5);
		System.out.println("sql5---"+parseTableName(sql5)+"---");

		sql3 = "delete      depot.bbb set b=3 where c=5";
		System.out.println("---"+parseUpdateTableName(sql3)+"---");
		String sql6  = "select * from depot.bomreplace r where r.replace !='0' and r.bomdetailid=''";
		System.out.println("sql6---"+parseTableName(sql6)+"---");

   }

}
