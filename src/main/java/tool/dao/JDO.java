/*
 * Gives data access for one table at a time: a JDO holds a pooled JDBC connection and takes its
 * table name, columns and ID column from a BizObject. From those columns it builds insert and
 * update SQL with one placeholder per non-null value. Writes bind values through prepared
 * statements in column order. After a write, the affected object and list entries are evicted from
 * the cache returned by getDefaultMemCache. Transactions use the single held connection:
 * beginTrans turns auto-commit off, commit or commitAll commit and turn it back on, and rollback
 * undoes pending work. Many methods call initial or resetObjType, which overwrite the shared table
 * state, so later calls act on the last type set; close returns the connections to the pool.
 */
package tool.dao;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

import sand.actionhandler.system.ActionHandler;
import sand.basic.Global;
import sand.depot.tool.system.ControllableException;

import tool.cache.SandCacheFlue;
import tool.dao.util.SQLTypeMapping;

public class JDO {
	/**
	 * Instance flag written by setBIZCACHEABLE; the cache helpers in this class read
	 * QueryFactory.BIZCACHEABLE and QueryFactory.QRYCACHEABLE instead.
	 */
	boolean BIZCACHEABLE = true;
	/**
	 * Static, so every JDO shares one value; setInsertParam writes it only when the configured
	 * database type is mysql.
	 */
	static String insert_param = "";

	public static String getInsertParam() {
		return insert_param;
	}

	public static void setInsertParam(String insert_param) {
	    // The comparison ignores case, and for any other database type the call leaves the
	    // previous value unchanged.
	    if (SingletonStructure.getDB_TYPE().equalsIgnoreCase("mysql")) {
            JDO.insert_param = insert_param;
        }
    }

	/**
	 * The "DAO" logger traces blob binding in update; errorlogger records failures.
	 */
	static Logger logger = Logger.getLogger("DAO");
	static Logger errorlogger = Logger.getLogger(JDO.class);
	/**
	 * Holds the text of the last statement this instance prepared, so getSql and the error logs
	 * can report it.
	 */
	String sql = "";
	protected Connection con;
	/**
	 * Secondary connection, opened on first use by getCon2 and force-released by close.
	 */
	public Connection con2;
	/**
	 * Filled by initial from a BizObject; TABLECOLUMN is the comma-joined list of the columns
	 * whose values were non-null.
	 */
	protected String TABLENAME, NAME, TABLECOLUMN, IDCOLUMN, PREFIX, ORDERBY;
	protected String[] columns;
	/**
	 * Built by initial from the non-null columns of the last object passed to it, so the
	 * statements match that object's shape only.
	 */
	protected String INSERTSQL, UPDATESQL;
	protected String hardcoreFilter;
	private String lastinsertedid;
	/**
	 * Created on first call to getSavepoints.
	 */
	List<Savepoint> savepoints;

	public JDO(String objType) {
		this(new BizObject(objType));

	}

	/**
	 * A failure to get a pooled connection becomes a RuntimeException. Table state is set up only
	 * for editable objects; otherwise the fields stay null until resetObjType or a method that
	 * calls initial.
	 */
	public JDO(BizObject p_aso) {
		try {
			this.con = DBPool.getInstance().getConnection();
		}
		catch (Exception e) {
			errorlogger.error("", e);
			e.printStackTrace();
			throw new RuntimeException("Create JDO failed: can't get connection " + e.getMessage());
		}
		if (p_aso.isEditable()) {
			initial(p_aso);
		}
	}

	public String getSql() {
		return this.sql;
	}

	public String getParams() {
		return null;
	}

	/**
	 * Refuses to work on a closed connection and on non-editable types, then rebuilds all table
	 * state from a fresh object of the named type.
	 */
	public void resetObjType(String objtype) {
		if (isClosed()) {
			throw new RuntimeException("jdo is closed");
		}
		BizObject aso = new BizObject(objtype);
		if (!aso.isEditable()) {
			throw new EditException(" can't edit AbstractSysObj " + aso.getTableName() + "  it's status is diseditable");
		}
		else {
			initial(aso);
		}
	}

	/**
	 * Checks only for a null object or an empty table name; unlike the String overload it does not
	 * test editability or whether the connection is closed.
	 */
	public void resetObjType(BizObject p_aso) {
		if (p_aso == null) throw new RuntimeException("the object you want to operate is null");
		else if (p_aso.getTableName() == null || p_aso.getTableName().equals(""))
			throw new RuntimeException("UnKnow BizObject Type !!!");
		else initial(p_aso);
	}

	/**
	 * Uses the caller's connection and skips initial, so table fields stay null until a method
	 * that calls initial or resetObjType runs.
	 */
	public JDO(Connection pCon, BizObject pAso) {
		this.con = pCon;
	}

	/**
	 * Column order drives every placeholder. Example: columns [name, age, id] with age null gives
	 * TABLECOLUMN "name,id", INSERTSQL "insert  into T( name,id ) values ( ?,? )" and UPDATESQL
	 * "update T set name = ? where id = ?". When the last column has a value, it becomes the where
	 * predicate.
	 */
	private void initial(BizObject b) {
		this.NAME = b.getName();
		this.TABLENAME = b.getTableName();
		this.PREFIX = b.getPrefix();
		this.IDCOLUMN = b.getIDColumn();
		this.ORDERBY = b.getOrderBy();
		this.columns = b.getColumns();
		this.hardcoreFilter = b.getHardcoreFilter();
		// A null column list means the table name is not known, and the error reports it.
		if (columns == null) throw new ControllableException("不存在的表名：" + b.getTableName());
		int len = columns.length;
		TABLECOLUMN = "";
		INSERTSQL = "";
		UPDATESQL = "";
		for (int i = 0; i < len; i++) {
			// Null values are skipped here so the placeholder count matches HelpSetFunc, which
			// skips the same nulls in the same order.
			if (b.getObject(columns[i]) == null) continue;
			if (!TABLECOLUMN.equals("")) TABLECOLUMN += (i == 0 ? "" : ",") + columns[i];
			else TABLECOLUMN = columns[i];

			if (!INSERTSQL.equals("")) INSERTSQL += (i == 0 ? "" : ",") + "?";
			else INSERTSQL = "?";

			if (i == len - 1) UPDATESQL = UPDATESQL + " where " + columns[i] + " = ?";
			else if (!UPDATESQL.equals("")) UPDATESQL = UPDATESQL + "," + columns[i] + " = ?";
			else UPDATESQL = columns[i] + " = ?";
		}
		INSERTSQL = "insert  into " + TABLENAME + "( " + TABLECOLUMN + " ) values ( " + INSERTSQL + " )";
		UPDATESQL = "update " + TABLENAME + " set " + UPDATESQL;
	}

	/**
	 * Copies each known column of the current row into the object by column name.
	 */
	private void HelpFunc(java.sql.ResultSet set, BizObject aso) throws SQLException {
		for (int i = 0; i < columns.length; i++) {
			aso.set(columns[i], set.getObject(columns[i]));
		}
	}

	/**
	 * Uses the result-set labels, so SQL aliases become the map keys, and every selected column is
	 * copied.
	 */
	private static void HelpFunc(java.sql.ResultSet set, Map map) throws SQLException {
		java.sql.ResultSetMetaData rsm = set.getMetaData();
		int len = rsm.getColumnCount();
		for (int i = 1; i <= len; i++) {
			String colname = rsm.getColumnLabel(i);
			map.put(colname, set.getObject(colname));
		}
	}

	/**
	 * Binds the object's non-null values in column order. j moves forward only for bound values,
	 * so it tracks the placeholders built by initial. Example: [name, age, id] = ["", null, "X1"]
	 * gives setNull(1) for name, skips age and gives setString(2, "X1"). Empty String and Date
	 * values become SQL NULL with the column's JDBC type.
	 */
	private void HelpSetFunc(java.sql.PreparedStatement set, BizObject aso) throws SQLException {
		int j = 0;
		for (int i = 1; i <= columns.length; i++) {
			try {
				if (aso.getObject(columns[i - 1]) == null) continue;
				j++;
				if (aso.getJavaType(columns[i - 1]).equals("java.lang.String")) {
					if (aso.getString(columns[i - 1]).equals("")) set.setNull(j, aso.getJdbcType(columns[i - 1]));
					else {
						set.setString(j, aso.getString(columns[i - 1]));
					}
				}
				else if (aso.getJavaType(columns[i - 1]).equals("java.sql.Date")) {
					if (aso.getString(columns[i - 1]).equals("")) set.setNull(j, aso.getJdbcType(columns[i - 1]));
					else {
						set.setObject(j, aso.getObject(columns[i - 1]));
					}
				}
				else if (aso.getJavaType(columns[i - 1]).equals("java.io.InputStream")) {

					try {
						InputStream value = null;
						int size = 0;

						Object obj = aso.getObject(columns[i - 1]);
						// A File is streamed from disk with its length cast to int; a byte array
						// is wrapped in memory with its own length.
						if (File.class.isInstance(obj)) {
							File f = (File) obj;
							FileInputStream fileinp = new FileInputStream(f);
							value = fileinp;
							size = (int) (f.length());
						}

						else if (byte[].class.isInstance(obj)) {
							byte[] b = (byte[]) aso.getObject(columns[i - 1]);
							ByteArrayInputStream ins = new ByteArrayInputStream(b);
							value = ins;
							size = b.length;

						}

						set.setBinaryStream(j, value, size);
					}
					catch (Exception e) {
						// If opening or binding the stream throws, the placeholder gets NULL so
						// the rest of the statement can still run.
						errorlogger.error(e);
						errorlogger.error("set Null");
						set.setNull(j, aso.getJdbcType(columns[i - 1]));
					}
				}
				else set.setObject(j, aso.getObject(columns[i - 1]));
			}
			catch (SQLException e) {

				// A bind error on one column is logged, and that placeholder is filled with NULL
				// instead of aborting the whole bind.
				errorlogger.error(e.getMessage());
				System.out.println("error ocur when insert " + aso.getTableName() + "." + columns[i - 1]);
				// try each supported JDBC type until one accepts the null
				int[] AllJDBCType = SQLTypeMapping.getMaximumSupportedJDBCTypes();
				int k = 0;
				for (k = 0; k < AllJDBCType.length; k++)
					try {
						set.setNull(j, AllJDBCType[k]);
						break;
					}
					catch (Exception e2) {
					}
			}
			catch (Exception e) {
				// Other exceptions are logged and the loop moves on to the next column.
				errorlogger.error(getStackTrace(e));
				e.printStackTrace();
			}
		}
	}

	public java.sql.Connection getCon() {
		return this.con;
	}

	public java.sql.Connection getCon2() {
		// The second pooled connection is fetched only once; on SQLException the error is logged
		// and null is returned.
		if (this.con2 == null) {
			try {
				this.con2 = DBPool.getInstance().getConnection2();
			}
			catch (SQLException e) {
				errorlogger.info("", e);
				e.printStackTrace();
			}
		}
		return this.con2;
	}

	public void setCon(java.sql.Connection c) {
		this.con = c;
	}

	public void commitAll() throws SQLException {
		// Acts only when a transaction is open; it commits and then turns auto-commit back on,
		// ending what beginTrans started.
		if (!this.con.getAutoCommit()) {
			this.con.commit();
			this.con.setAutoCommit(true);
		}
	}

	/**
	 * Same as commitAll, except that an SQLException is logged before it is rethrown and any other
	 * exception is logged and swallowed.
	 */
	public void commit() throws SQLException {
		try {
			if (!this.con.getAutoCommit()) {
				this.con.commit();
				this.con.setAutoCommit(true);
			}
		}

		catch (java.sql.SQLException e) {
			errorlogger.error("ERROR when commit");
			System.out.println("ERROR when commit");
			throw e;
		}
		catch (Exception e) {
			errorlogger.error(e);
			e.printStackTrace();
		}
	}

	public void rollbackAll() {
		rollback();
	}

	public void rollback() {
		try {
			// Does nothing on a null or closed connection or in auto-commit mode. Auto-commit
			// stays off afterwards, so the connection remains in manual mode until commit.
			if (con != null && !this.con.isClosed() && !this.con.getAutoCommit()) {
				this.con.rollback();
				errorlogger.info("事物已经回滚~~~~~~~~~~~~~");
				System.out.println("事物已经回滚~~~~~~~~~~~~~");
			}
		}
		catch (java.sql.SQLException e) {
			errorlogger.error("", e);
			e.printStackTrace();
			System.out.println("ERROR when rollback");
		}
		catch (Exception e) {
			errorlogger.error(e);
		}
	}

	public List<Savepoint> getSavepoints() {
		if (savepoints == null) savepoints = new ArrayList<Savepoint>();
		return savepoints;
	}

	public void setSavepoints(List<Savepoint> savepoints) {
		this.savepoints = savepoints;
	}

	/**
	 * There is no nesting count: calling it again inside a transaction does nothing, and the first
	 * commit ends all the work.
	 */
	public void beginTrans() throws SQLException {
		try {
			if (this.con.getAutoCommit()) this.con.setAutoCommit(false);
		}
		catch (java.sql.SQLException e) {
			throw e;
		}
		catch (Exception e) {
			errorlogger.error(e);
			e.printStackTrace();
		}
	}

	/**
	 * True only for an open connection with auto-commit off; a failing check counts as not in a
	 * transaction.
	 */
	public boolean isInTransaction() {
		try {
			if(this.con == null || this.con.isClosed()){
				return false;
			}
			return !this.con.getAutoCommit();
		}
		catch (SQLException e) {
			e.printStackTrace();
			errorlogger.error(e);
			return false;
		}
	}

	/**
	 * Builds an insert from the non-null columns of aso using the current TABLENAME and columns,
	 * without calling initial. parameters is indexed by column position, so null slots are skipped
	 * during binding. After success only the single-object cache entry is evicted.
	 */
	public void noIdInsertFEIQI(BizObject aso) throws java.sql.SQLException {
		PreparedStatement pst = null;
		try {
			int len = columns.length;
			String setSql = "";
			String valueSql = "";
			Object[] parameters = new Object[len];
			boolean insertFlag = true;
			for (int i = 0; i < len; i++) {
				if (aso.getObject(columns[i]) == null) parameters[i] = null;
				else {
					if (insertFlag) {
						setSql = columns[i];
						valueSql = "?";
						insertFlag = false;
					}
					else {
						setSql += "," + columns[i];
						valueSql += "," + "?";
					}
					if (aso.getJavaType(columns[i]).equals("java.lang.String")) {

						parameters[i] = aso.getString(columns[i]);
					}
					else parameters[i] = aso.getObject(columns[i]);
				}
			}

			String insertSql = "insert  into " + TABLENAME + "(" + setSql + ")" + " values (" + valueSql + ") ";
			if (setSql.trim().equalsIgnoreCase("")) {
				errorlogger.error("null Object can not construct a insert sql : " + insertSql);
			}
			sql = insertSql;
			pst = con.prepareStatement(insertSql);
			int j = 0;
			for (int i = 0; i < len; i++) {
				if (parameters[i] == null) continue;
				j++;

				// For java.sql.* typed columns, an empty-string value is sent as SQL NULL of the
				// column's JDBC type.
				if (aso.getJavaType(columns[i]).indexOf("java.sql.") >= 0 && parameters[i].equals("")) pst
				.setNull(j, aso.getJdbcType(columns[i]));
				else pst.setObject(j, parameters[i]);
			}
			pst.executeUpdate();
			pst.close();
			pst = null;
			removeCache(aso);
		}
		catch (java.sql.SQLException e) {
			// Vendor error code 1 is turned into a RuntimeException; any other SQL error is
			// rethrown unchanged.
			if (e.getErrorCode() == 1) {
				errorlogger.error("when insert obj : " + aso);
				errorlogger.error(e);
				throw new RuntimeException("can't add，record association is exists");
			}
			else {
				throw e;
			}
		}
		catch (Exception e) {
			errorlogger.error(getStackTrace(e));
			e.printStackTrace();

		}
		finally {
			if (pst != null) pst.close();
		}

	}

	public void insertIgnore(BizObject u) throws SQLException {
		try {
			// The generated ID is written to this JDO's current IDCOLUMN. SQL errors are rethrown;
			// other exceptions are logged and swallowed.
			String id = generateID();
			u.set(IDCOLUMN, id);
			noIdInsertIgnore(u);
		}
		catch (java.sql.SQLException e) {
			errorlogger.error(e);
			e.printStackTrace();
			throw e;
		}
		catch (Exception e) {
			errorlogger.error(e);
			e.printStackTrace();
		}
	}

	/**
	 * Always assigns a fresh ID, overwriting any ID already set. Vendor codes 1 and 2292 are
	 * rewrapped as SQLExceptions with their own messages, and other SQL errors are rethrown.
	 */
	public void insert(BizObject u) throws SQLException {

		try {
			String id = generateID();
			u.setID(id);
			noIdInsertIgnore(u);
		}
		catch (java.sql.SQLException e) {
			if (e.getErrorCode() == 1) {
				errorlogger.error("when insert obj : " + u);
				errorlogger.error(e);
				e.printStackTrace();
				throw new java.sql.SQLException("can't add ，record association is exists " + u + "  " + getStackTrace(e));

			}
			else if (e.getErrorCode() == 2292) {
				errorlogger.error("when insert obj : " + u);
				errorlogger.error(e);
				throw new java.sql.SQLException("can't insert，response record can't find");
			}
			else throw e;
		}
		catch (IdGeneratorException e) {
			errorlogger.error(getStackTrace(e));
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Renders the full stack trace as text for log lines and exception messages.
	 */
	public static String getStackTrace(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		String cause = sw.toString();
		return (cause);
	}

	/**
	 * Runs raw SQL text with no parameters and returns the affected row count; the statement is
	 * closed on both the success and the failure path.
	 */
	public int executeUpdateSQL(String p_sql) throws SQLException {
		PreparedStatement pst = null;
		try {
			pst = con.prepareStatement(p_sql);

			int i = pst.executeUpdate();
			pst.close();
			pst = null;
			return i;

		}
		catch (java.sql.SQLException e) {

			throw e;
		}
		finally {
			if (pst != null) pst.close();
		}

	}

	public void noIdInsertIgnore(BizObject aso) throws SQLException {
		// Rebuilding from aso makes INSERTSQL match this object's non-null columns, but it also
		// leaves this JDO's table state set to aso's type.
		initial(aso);
		PreparedStatement pst = null;
		try {
			sql = INSERTSQL;
			pst = con.prepareStatement(sql);

			HelpSetFunc(pst, aso);
			
			pst.executeUpdate();
			// The object's own ID is recorded for getLastInsertID; only the list cache is evicted
			// here.
			lastinsertedid = aso.getID();
			pst.close();
			pst = null;
			removeListCache(aso);

		}
		catch (java.sql.SQLException se) {
			errorlogger.error("ERROR SQL: " + this.sql, se);
			throw se;
		}
		catch (Exception e) {
			// Non-SQL exceptions are printed and swallowed, so the caller gets no error and
			// lastinsertedid keeps its old value.
			e.printStackTrace();

		}
		finally {
			if (pst != null) pst.close();
		}
	}

	/**
	 * Each object gets a fresh ID in its own ID column. Resetting to each object in turn leaves
	 * INSERTSQL built from the last one, and the whole batch is bound against that single
	 * statement. So all objects must have the same non-null columns. The original type is then
	 * restored by name, which requires that type to be editable.
	 */
	public void insertBatch(List<BizObject> asos) throws SQLException {
		String originType = this.getObjType();
		for (BizObject aso : asos) {
			aso.set(aso.getIDColumn(), generateID());
			this.resetObjType(aso);
		}
		this.insertBatchWithID(asos);
		this.resetObjType(originType);

	}

	public void insertBatchWithID(List<BizObject> asos) throws SQLException {
		PreparedStatement pst = null;
		try {
			// Uses whatever INSERTSQL initial last built and does not rebuild it, so every row
			// must match that shape.
			sql = INSERTSQL;
			pst = con.prepareStatement(sql);

			for (BizObject aso : asos) {
				HelpSetFunc(pst, aso);
				pst.addBatch();
			}
			pst.executeBatch();
			// Records the last element's ID. With an empty list this lookup throws, and the
			// generic catch below prints the error and swallows it.
			lastinsertedid = asos.get(asos.size() - 1).getID();

			pst.close();
			pst = null;

		}
		catch (java.sql.SQLException e) {
			throw e;

		}
		catch (Exception e) {
			e.printStackTrace();

		}
		finally {
			if (pst != null) pst.close();
		}
	}

	public String getLastInsertID() {
		return lastinsertedid;
	}

	public void addBatch(List<BizObject> list) throws SQLException {
		insertBatch(list);
	}

	public int update(BizObject aso) throws SQLException {
		this.initial(aso);
		// Stamps Modifier and ModifyDate when there is a current user with a non-empty userid and
		// the object has a "modifier" column.
		if (ActionHandler.currentUser() != null) {
			if (aso.haveColumn("modifier")) {
				if (!"".equals(ActionHandler.currentUser().getEmployee().getString("userid"))) {
					aso.set("Modifier", ActionHandler.currentUser().getEmployee().getString("userid"));
					aso.set("ModifyDate", new Timestamp(System.currentTimeMillis()));
				}
			}
		}
		int ret = 0;
		this.getObjType();
		if(aso.getID() == null || aso.getId().equals("")){
		    throw new RuntimeException("the Obj you want to update have null id " + aso);
        }
		PreparedStatement pst = null;

		try {
			// Example: columns [name, note, id] with name "A", note "" and id "X1" give "update T
			// set name = ?  , note = ? where <IDCOLUMN> = ?"; name is bound to "A", note becomes
			// setNull at 2 and "X1" goes to 3.
			int len = columns.length;
			String setSql = " set ";
			Object[] params = new Object[len];
			boolean updateFlag = true;
			for (int i = 0; i < len - 1; i++) {// the last column holds the id
				if (aso.getObject(columns[i]) == null) continue;
				if (updateFlag) {
					setSql += columns[i] + " = ? ";
					updateFlag = false;
				}
				else setSql += " , " + columns[i] + " = ? ";
				if (aso.getJavaType(columns[i]).equals("java.lang.String")) {

					params[i] = aso.getString(columns[i]);
				}
				else params[i] = aso.getObject(columns[i]);

			}

			String updateSql = "update " + TABLENAME + setSql + " where " + IDCOLUMN + " = ? ";
			// When no column besides the ID has a value, nothing runs and 0 is returned.
			if (setSql.trim().equalsIgnoreCase("set")) {
				errorlogger.error("null Object can not construct a update sql : " + updateSql);
				return 0;
			}
			sql = updateSql;
			pst = con.prepareStatement(updateSql);
			int j = 0;
			// The last column's slot in params is never filled, so it is skipped here, which
			// leaves the final placeholder for the ID.
			for (int i = 0; i < len; i++) {
				if (params[i] == null) continue;
				j++;

				if (columns[i].toLowerCase().equals("content")) ;
				// Any empty-string value becomes SQL NULL of the column's JDBC type, whatever its
				// Java type.
				if (params[i].equals("")) pst.setNull(j, aso.getJdbcType(columns[i]));

				else if (aso.getJavaType(columns[i]).equals("java.io.InputStream")) {
					try {
						InputStream value = null;
						int size = 0;
						logger.info(" column name is " + columns[i]);
						Object obj = aso.getObject(columns[i]);
						logger.info("obj is " + obj.getClass().getName());
						if (File.class.isInstance(obj)) {
							File f = (File) obj;
							FileInputStream fileinp = new FileInputStream(f);
							value = fileinp;
							size = (int) (f.length());
							logger.info(" f  size is " + f.length());
						}
						else if (byte[].class.isInstance(obj)) {
							byte[] b = (byte[]) obj;
							ByteArrayInputStream ins = new ByteArrayInputStream(b);
							value = ins;
							size = b.length;
							logger.info("is byte[] column , size is " + size);
						}

						pst.setBinaryStream(j, value, size);
					}
					catch (Exception e) {
						errorlogger.info("update sql is " + this.sql);
						errorlogger.error(getStackTrace(e));
						errorlogger.error("set Null");
						pst.setNull(j, aso.getJdbcType(columns[i]));
					}

				}

				else pst.setObject(j, params[i]);

			}
			// The ID is always bound as a string at the placeholder after the last SET value.
			pst.setString(j + 1, aso.getID());
			ret = pst.executeUpdate();
			pst.close();
			pst = null;
			updateCache(aso);
		}

		catch (java.sql.SQLException e) {
			errorlogger.info("sql is " + this.sql);
			errorlogger.error("when update obj : " + aso);
			System.out.println("when update obj : " + aso);
			// Vendor error code 1 is rewrapped with the object and trace in the message; other SQL
			// errors are rethrown.
			if (e.getErrorCode() == 1) {
				errorlogger.error(e);
				e.printStackTrace();
				System.out.println(aso);
				throw new java.sql.SQLException("can't modify，record association is exists " + aso + "  " + getStackTrace(e));
			}
			else {
				errorlogger.error("when update obj : " + aso);
				throw e;
			}
		}
		catch (Exception e) {
			// Non-SQL failures return 0, the same result as no row matched.
			errorlogger.error(getStackTrace(e));
			e.printStackTrace();
			return 0;
		}
		finally {
			if (pst != null) pst.close();

		}
		return ret;
	}

	void fillBizObject(BizObject bizo) {

	}

	public void updateIgnore(BizObject u) throws SQLException {
		PreparedStatement pst = null;
		try {
			// UPDATESQL comes from the last initial call and is not rebuilt. u must have the same
			// non-null columns as that object, and its last column fills the where clause.
			sql = UPDATESQL;
			pst = con.prepareStatement(sql);
			HelpSetFunc(pst, u);
			pst.executeUpdate();
			pst.close();
			pst = null;
			updateCache(u);
		}
		catch (java.sql.SQLException e) {
			errorlogger.error(e);
			e.printStackTrace();
			throw e;
		}
		catch (Exception e) {
			errorlogger.error(getStackTrace(e));
			e.printStackTrace();

		}
		finally {
			if (pst != null) pst.close();

		}
	}

	private void updateCache(BizObject u) throws SQLException {
		// Both evictions depend on QueryFactory.BIZCACHEABLE; removeListCache also checks
		// QRYCACHEABLE.
		if (QueryFactory.BIZCACHEABLE) {
			JDO.removeCache(u);
			JDO.removeListCache(u);
		}
	}

	/**
	 * Rebuilds the table state from aso, requires a non-null ID value, deletes by IDCOLUMN and
	 * evicts both caches. Returns the affected row count, or 0 if a non-SQL exception occurs.
	 */
	protected int del(BizObject aso) throws SQLException {
		initial(aso);
		int result = 0;
		if (aso.getObject(IDCOLUMN) == null) {
			throw new RuntimeException("the object you want to delete have null id " + aso);
		}
		PreparedStatement pst = null;
		try {

			sql = "delete from " + TABLENAME + " where " + IDCOLUMN + " = ?";
			pst = con.prepareStatement(sql);
			pst.setObject(1, aso.getObject(IDCOLUMN));
			result = pst.executeUpdate();
			pst.close();
			pst = null;
			removeCache(aso);
			removeListCache(aso);
		}
		catch (java.sql.SQLException e) {
			throw e;

		}
		catch (Exception e) {
			errorlogger.error(getStackTrace(e));
			e.printStackTrace();
		}
		finally {
			if (pst != null) pst.close();
		}
		return result;
	}

	public static void removeCache(BizObject aso) {
		if (QueryFactory.BIZCACHEABLE) {
			// Only the table named by SandCacheFlue.PRINT_TABLENAME gets a log line; eviction
			// happens for every table.
			if (aso.getTableName().equalsIgnoreCase(SandCacheFlue.PRINT_TABLENAME)) {
				errorlogger.info(".................................... cache removed " + aso);
			}
			JDO.getDefaultMemCache().removeObj(aso);
		}
	}

	public static void removeListCache(BizObject aso) {
		if (QueryFactory.QRYCACHEABLE) JDO.getDefaultMemCache().removeList(aso);

	}

	/**
	 * Evicts every cached object of b's type; used after pattern deletes, whose affected IDs are
	 * not known.
	 */
	private void removeAllCache(BizObject b) {
		if (QueryFactory.BIZCACHEABLE) JDO.getDefaultMemCache().removeAllObj(b);
	}

	/**
	 * Callers save this name before a temporary resetObjType and pass it back to restore the type.
	 */
	public String getObjType() {
		return this.NAME;
	}

	public void add(BizObject aso) throws SQLException {
		// With no current user, an empty BizObject is used, so the audit fields take its empty
		// userid.
		if (ActionHandler.currentUser() != null) add(aso, ActionHandler.currentUser().getEmployee());
		else add(aso, new BizObject());
	}

	/**
	 * Audit columns are filled only when they exist and are still empty. Without an ID, insert
	 * generates one. With an ID, an existing row with that ID makes the call throw; otherwise the
	 * row is inserted under the given ID.
	 */
	public void add(BizObject aso, BizObject user) throws SQLException {
		getObjType();
		BizObject bizObject = aso;
		if (user != null && bizObject.haveColumn("creator") && bizObject.getString("creator").equals("")) bizObject.set(
		"Creator", user.getString("userid"));
		if (bizObject.haveColumn("createdate") && bizObject.getString("createdate").equals("")) bizObject.set("CreateDate",
		new Timestamp(System.currentTimeMillis()));
		if (user != null) {
			if (bizObject.haveColumn("modifier") && bizObject.getString("modifier").equals("")) bizObject.set("modifier",
			user.getString("userid"));
		}
		if (bizObject.haveColumn("modifydate") && bizObject.getString("modifydate").equals("")) bizObject.set(
		"modifydate", new Timestamp(System.currentTimeMillis()));

		if (bizObject.getID() == null || bizObject.getID().equals("")) {
			insert(bizObject);

		}
		else {
			if (aso.getQF().getByID(bizObject.getID()) != null) {
				String tipInfo = "record id  " + bizObject.getID() + " is exists, can't add " + bizObject;
				throw new SQLException(tipInfo);
			}
			noIdInsertIgnore(bizObject);
		}
		removeListCache(bizObject);
	}

	/**
	 * Stamps using the given user; update(aso) may then restamp from the current request user.
	 */
	public void update(BizObject aso, BizObject user) throws SQLException {
		BizObject bizObject = aso;
		if (user != null) {
			if (bizObject.haveColumn("modifier")) {
				if (!"".equals(user.getString("userid"))) {
					bizObject.set("Modifier", user.getString("userid"));
					bizObject.set("ModifyDate", new Timestamp(System.currentTimeMillis()));
				}
			}
		}
		update(bizObject);
	}

	public int delete(BizObject aso) throws SQLException {
		int result = 0;
		try {
			getObjType();
			BizObject bizObject = aso;
			// An empty ID is resolved by looking up a matching row on this connection; when no row
			// matches, the method returns 0.
			if (bizObject.getId().equals("")) {
				bizObject = new QueryFactory(bizObject).getOne(bizObject, con);
			}
			if (bizObject == null) return 0;
			result = del(bizObject);
		}
		catch (java.sql.SQLException sqle) {
			throw sqle;
		}
		return result;
	}

	/**
	 * Switches to objType, removes every row through an ID LIKE '%' match, then switches back;
	 * both types must be editable.
	 */
	public void deleteAll(String objType) throws SQLException {
		String originType = this.getObjType();
		this.resetObjType(objType);
		this.delete("all", "");
		this.resetObjType(originType);
	}

	/**
	 * Builds an object of the current type with the given ID, deletes it, and restores the type by
	 * name.
	 */
	public void delete(String objId) throws SQLException {
		BizObject bizObject = new BizObject(this.NAME);
		bizObject.setID(objId);
		String originType = this.getObjType();
		this.resetObjType(bizObject);
		this.delete(bizObject);
		this.resetObjType(originType);
	}

	public void addOrUpdate(BizObject aso) throws SQLException {
		if (ActionHandler.currentUser() != null) addOrUpdate(aso, ActionHandler.currentUser().getEmployee());
		else addOrUpdate(aso, new BizObject());
	}

	public void addOrUpdate(BizObject aso, BizObject user) throws SQLException {
		getObjType();
		String id = aso.getId();
		// A non-blank ID whose row exists on this connection is updated; a missing row or a blank
		// ID is added, and add keeps the supplied ID.
		if (StringUtils.isNotBlank(id)) {
			BizObject bo = aso.getQF().getByID(id, con);
			if(bo != null){
				update(aso, user);
			}else{
				add(aso, user);
			}
		}
		else {
			add(aso, user);
		}
	}

	/**
	 * Deletes with LIKE, so wildcards in value apply. Example: ("name", "A%") runs "delete from T
	 * where name like ?" with "A%", and "all" maps to IDCOLUMN with "%". field goes into the SQL
	 * text, so it must be a column of TABLENAME; only value is bound. Returns -1 if a non-SQL
	 * exception occurs before the delete runs.
	 */
	public int delete(String field, String value) throws SQLException {
		int affectNum = -1;
		PreparedStatement pst = null;
		try {
			String mvalue = value;
			if (field.equals("all")) {
				field = IDCOLUMN;
				mvalue = "%";
			}
			sql = "delete from " + TABLENAME + " where " + field + " like ?";
			pst = con.prepareStatement(sql);
			pst.setObject(1, mvalue);
			affectNum = pst.executeUpdate();
			pst.close();
			// The deleted IDs are not known, so all cached objects and lists of this type are
			// evicted.
			BizObject b = new BizObject(this.NAME);
			removeAllCache(b);
			removeListCache(b);
		}
		catch (java.sql.SQLException e) {
			System.out.println("delete sql is " + this.getSql());
			throw e;
		}
		catch (Exception e) {
			errorlogger.error(e);
			e.printStackTrace();

		}
		finally {
			if (pst != null) pst.close();
		}
		return affectNum;
	}

	/**
	 * Protected so subclasses can supply their own ID scheme.
	 */
	protected String generateID() throws SQLException {
		return UidGenerator.getUUId();
	}

	/**
	 * Returns the first column of the first row, or -1 after a logged non-SQL error; the passed
	 * statement is closed as well.
	 */
	private int getRowCount_feiqi(PreparedStatement ps) throws SQLException {
		System.out.print("jc");
		ResultSet rs = null;

		try {
			rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
		catch (java.sql.SQLException e) {
			throw e;
		}
		catch (Exception e) {
			errorlogger.error(e);
			e.printStackTrace(System.out);
		}
		finally {
			rs.close();
			ps.close();
		}
		return -1;
	}

	/**
	 * A null connection, a closed one, or a failing check all count as closed.
	 */
	public boolean isClosed() {
		try {
			if (this.con == null) {
				return true;
			}
			else if (this.con.isClosed()) {
				return true;
			}

			return this.con.isClosed();
		}
		catch (Exception e) {
			errorlogger.error(e);
			errorlogger.error("ERROR occured when close connection");
			System.out.println("ERROR occured when close connection");
			e.printStackTrace();

			return true;
		}
	}

	public void close() {
		try {
			// Releases the main connection normally and force-releases the secondary one; failures
			// are logged and not thrown.
			DBPool.getInstance().releaseConnection(con);
			DBPool.getInstance().forceReleaseConnection(con2);
		}
		catch (Exception e) {
			errorlogger.error(e);
			errorlogger.error("ERROR occured when close connection");
			System.out.println("ERROR occured when close connection");
			e.printStackTrace();
		}

	}

	/**
	 * Finalization does nothing, so connections go back to the pool only through close.
	 */
	@Override
	protected void finalize() throws Throwable {
	}

	public void setBIZCACHEABLE(boolean bizcacheable) {
		BIZCACHEABLE = bizcacheable;
	}

	/**
	 * Test harness: it sets up a test instance for two tables and starts ten threads that each
	 * request 50 sequence IDs. It then times loops of lookups on one thread and prints the elapsed
	 * milliseconds.
	 */
	public static void main(String[] args) {
		List v = new ArrayList();
		v.add("erplog");
		v.add("seedhouse");
		InitialConn.initialTestInstance(v);
		for (int k = 0; k < 10; k++) {
			Thread th = new Thread() {
				public void run() {
					for (int i = 0; i < 50; i++) {
						System.out.println(this + "-------" + i);
						try {
							System.out.println("id is " + IdDBGenerator.getInstance().getSequenceId("shit"));
						}
						catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			};
			th.start();
		}

		BizObject role = new BizObject("erplog");
		JDO ro = new JDO(role);
		new QueryFactory(role);
		try {
			// This statement gives the try block a checked SQLException, which keeps the catch
			// clause below legal Java.
			if (false) throw new SQLException();

			Runnable openquery = new Runnable() {
				public void run() {
					BizObject role = new BizObject("erplog");
					JDO ro = new JDO(role);
					QueryFactory qf = new QueryFactory(role);
					try {
						try {
							Global.resetServer("172.16.10.24:11211");
							int ci = 2000;
							long l = System.currentTimeMillis();

							for (int i = 0; i < ci; i++) {
							}
							System.out.println();
							System.out.println("jdbc haoshi " + (System.currentTimeMillis() - l));
							l = System.currentTimeMillis();
							ro.beginTrans();

							for (int i = 0; i < ci; i++) {
							}
							System.out.println();
							System.out.println("Jdbc2 haoshi " + (System.currentTimeMillis() - l));
							ro.commit();

							l = System.currentTimeMillis();
							for (int i = 0; i < ci; i++) {
								// Times repeated getByID lookups of one ID, then direct Global.mcc
								// reads with the same key.
								qf.getByID("ERPL7024904");
							}
							System.out.println();
							System.out.println("cache jcs haoshi " + (System.currentTimeMillis() - l));
							l = System.currentTimeMillis();
							for (int i = 0; i < ci; i++) {
								Global.mcc.get("ERPL7024904");
							}
							System.out.println();
							System.out.println("cache mem haoshi " + (System.currentTimeMillis() - l));

						}
						catch (Exception e) {

						}

					}
					finally {

					}

				}
			};

			for (int x = 0; x < 1; x++) {
				Thread splashThread = new Thread(openquery, "SplashThread");

				splashThread.start();
			}

			return;
		}
		catch (SQLException e) {

			if (true) System.out.println("rollbacking !");

			ro.rollback();

			e.printStackTrace();
		}

	}

	/**
	 * Returns a new SandCacheFlue on every call; each eviction above goes through its own
	 * instance.
	 */
	private static BizCache getDefaultMemCache() {
		return new SandCacheFlue();
	}

}
