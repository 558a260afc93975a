/*
 * Reads table, view and column metadata through JDBC once and keeps it in static maps keyed by
 * lowercased table name: column properties, owning schema and primary key column. One of the
 * initialData or initialSchemaData methods must run first; it creates the single instance and
 * calls fillDBInfo for each schema. fillDBInfo lists the schema's tables and views and calls
 * getPropertys on each to build an ObjectProperty per column. Along the way BizObject lists are
 * published into SystemKit.cacheListMap under "<schema>__metalist", "<table>___metalist" and, for
 * the list-based initializers, "root_metalist". Until an initializer has run, getInstance throws.
 */
package tool.dao;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import sand.depot.tool.system.SystemKit;

import tool.dao.util.ObjectProperty;

/**
 * 数据库结构的单例类，第一次使用前应手工调用initialData()完成初始化
 */
public class SingletonStructure
{
    private static Logger logger = Logger.getLogger(SingletonStructure.class);
    /**
     * The single instance, created by the first initializer call; once it is non-null every later
     * initializer call does nothing, even if the first one threw.
     */
    private static SingletonStructure ss;
    /**
     * Lowercased table name to a map of lowercased column name to ObjectProperty; all schemas
     * share it, so a table name read again from a later schema replaces the earlier entry.
     */
    private static HashMap dbinfo;
    private static String MAIN_SCHEMA;
    private static String MEMCACHED_SERVER = "172.16.250.5:11211";

    public static String getMEMCACHED_SERVER()
    {
        return MEMCACHED_SERVER;
    }

    public static void setMEMCACHED_SERVER(String memcache_server)
    {
        MEMCACHED_SERVER = memcache_server;
    }

    /**
     * Lowercased table name to the schema name it was read from, uppercased when the product name
     * is oracle.
     */
    private static HashMap schemainfo;
    /**
     * Table name to primary key column as the driver spelled it; views get no entry, and a table
     * without a key gets the empty string.
     */
    private static HashMap primaryKeys;

    /**
     * Set from the driver's product name in fillDBInfo; getPropertys compares it with
     * equalsIgnoreCase, so it must be filled before that runs.
     */
    private static String DB_TYPE = null;

    public static String getDB_TYPE()
    {
        return DB_TYPE;
    }

    /**
     * Becomes true only after every requested schema has loaded without a SQLException.
     */
    public boolean initialed = false;

    /**
     * Builds one table's column map and marks primary key, single-column unique and foreign key
     * columns. Key and index metadata is read only for non-views. The mysql branch passes the
     * schema as the catalog argument, the oracle branch as the schema argument. A SQLException
     * inside the try is logged and swallowed, so the caller receives null if it happens before the
     * map is created. This includes the multi-column key error thrown below.
     */
    private Map getPropertys(String schemaName, String tableName, String tabletype, Connection con)
        throws SQLException
    {
        if (primaryKeys == null)
            primaryKeys = new HashMap();

        DatabaseMetaData dbMetaData = con.getMetaData();
        HashMap colInfoMap = null; //key is fieldname and value is ObjectProperty

        // Foreign key column to referenced table, both lowercased.
        HashMap fkMap = new HashMap();
        // Lowercased column name to the table name (result column 3) for columns that alone make
        // up a unique index.
        HashMap ikMap = new HashMap();
        ResultSet pks = null;
        ResultSet fks = null;
        ResultSet iks = null;

        ResultSet cols = null;
        if (DB_TYPE.equalsIgnoreCase("mysql"))
        {
            if (!"VIEW".equals(tabletype))
            {
                pks = dbMetaData.getPrimaryKeys(schemaName, null, tableName);
                fks = dbMetaData.getImportedKeys(schemaName, null, tableName);
                iks = dbMetaData.getIndexInfo(schemaName, null, tableName, true, true);
            }
        }
        else if (DB_TYPE.equalsIgnoreCase("oracle"))
        {
            if (!"VIEW".equals(tabletype))
            {
                pks = dbMetaData.getPrimaryKeys(null, schemaName, tableName);
                fks = dbMetaData.getImportedKeys(null, schemaName, tableName);
                iks = dbMetaData.getIndexInfo(null, schemaName, tableName, true, true);
            }

        }

        ResultSet pk = null;

        try
        {

            String pkfield = "";
            if (!"VIEW".equals(tabletype))
            {
                while (fks.next())
                {
                    /* foreign keys */
                    fkMap.put(fks.getString("FKCOLUMN_NAME").toLowerCase(), fks.getString("PKTABLE_NAME").toLowerCase());
                }

                /* unique keys */
                String ikname = "";
                String ikcol = "";
                // getIndexInfo columns used here are 6 (index name) and 9 (column name); rows with
                // a null column name are skipped. For unique index u1 on (a, b), row a stores a,
                // then row b has the same index name and removes a. A single-column index u2 on
                // (c) leaves c in the map.
                while (iks.next())
                {
                    if (ikname.equals(iks.getString(6)))
                    {
                        // 多列唯一索引的列不算单列唯一
                        ikMap.remove(ikcol);
                        continue;
                    }
                    if (iks.getString(9) != null)
                    {
                        ikname = iks.getString(6);
                        ikcol = iks.getString(9);
                        System.out.println("uni key " + iks.getString(9).toLowerCase());
                        ikMap.put(iks.getString(9).toLowerCase(), iks.getString(3));
                    }
                }

                /* primary keys */
                if (pks.next())
                    pkfield = pks.getString("COLUMN_NAME");
                // A second key row means a composite key; the exception is caught by this method's
                // own catch.
                if (pks.next())
                {
                    throw new SQLException("Table \"" + tableName
                        + "\" can not be imported as BizObjectType, multi-column primary key found");
                }

                pk = dbMetaData.getColumns(null, null, tableName, pkfield);
                if (pk.next())
                {
                    pk.getInt("DATA_TYPE");
                }
                // Recorded even when pkfield is still empty because the table has no primary key.
                primaryKeys.put(tableName.toLowerCase(), pkfield);
            }
            colInfoMap = new HashMap();
            if (DB_TYPE.equalsIgnoreCase("mysql"))
                cols = dbMetaData.getColumns(schemaName, null, tableName, null);
            else if (DB_TYPE.equalsIgnoreCase("oracle"))
            {
                cols = dbMetaData.getColumns(null, schemaName, tableName, null);
            }
            // One BizObject per column: id is the raw column name, and name appends "-remark" and
            // "-fkTable" when present. Column dept_id with remark Dept referencing dept gives
            // "dept_id-Dept-dept".
            List v = new ArrayList();
            while (cols.next())
            {
                BizObject b = new BizObject("table_fields");
                ObjectProperty op = new ObjectProperty();
                String columnName = cols.getString("COLUMN_NAME");
                if (cols.getString("REMARKS") != null && !cols.getString("REMARKS").equals(""))
                    op.setRemark(cols.getString("REMARKS"));

                String def = cols.getString("COLUMN_DEF");
                if (def != null)
                {
                    logger.info("default is " + def);
                }
                op.setDefaultValue(def);
                op.setIsNull(cols.getInt("NULLABLE"));
                // Set the fieldname to be lowercase to accommodate mysql
                // return result
                op.setFieldname(columnName.toLowerCase());
                op.setType(cols.getInt("DATA_TYPE"));
                op.setSize(cols.getInt("COLUMN_SIZE"));
                // Case-insensitive because the key name keeps the driver's case while fields are
                // stored lowercased.
                if (columnName.equalsIgnoreCase(pkfield))
                    op.setPk(true);
                else
                    op.setPk(false);
                if (ikMap.containsKey(columnName.toLowerCase()))
                {
                    op.setUni(true);
                }
                if (fkMap.containsKey(columnName.toLowerCase()))
                {
                    op.setFk(true);
                    op.setFkTable(fkMap.get(columnName.toLowerCase()).toString());
                }
                else
                    op.setFk(false);
                colInfoMap.put(columnName.toLowerCase(), op);
                String name = columnName;
                if (op.getRemark() != null)
                    name += "-" + op.getRemark();
                if (op.getFkTable() != null)
                    name += "-" + op.getFkTable();
                b.set("id", columnName);
                b.set("name", name);
                v.add(b);
            }
            // Three underscores here, two for the schema-level table list in fillDBInfo.
            putIntoMap(tableName + "___metalist", v);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            logger.error("", e);
            System.out.println("ignored ... ");
        }
        finally
        {
            // Runs on success and failure, closing every metadata result set that was opened.
            if (pks != null)
                pks.close();
            if (fks != null)
                fks.close();
            if (iks != null)
                iks.close();
            if (pk != null)
                pk.close();
            if (cols != null)
                cols.close();
        }

        return colInfoMap;
    }

    /**
     * Loads every table and view of one schema into the static maps, optionally limited to
     * tableNames. The names in the caller's list are trimmed and lowercased in place. One pooled
     * connection serves the whole schema and is released in the finally block.
     */
    private void fillDBInfo(List tableNames, String schemaName)
        throws SQLException
    {
        System.out.println("begin fill ");
        if (tableNames != null)
        {
            for (int i = 0; i < tableNames.size(); i++)
            {
                System.out.println("to upper " + tableNames.get(i));
                tableNames.set(i, ((String) tableNames.get(i)).trim().toLowerCase());
            }
        }
        if (dbinfo == null)
            dbinfo = new HashMap();
        if (schemainfo == null)
            schemainfo = new HashMap();
        Connection con = DBPool.getInstance().getConnection();
        DatabaseMetaData dbMetaData = con.getMetaData();
        // Overwritten on every call, so the last loaded schema decides the type seen here and in
        // QueryFactory.
        DB_TYPE = dbMetaData.getDatabaseProductName();
        System.out.println("db type is " + DB_TYPE);
        QueryFactory.DATABASE_TYPE = DB_TYPE;
        String[] t = { "TABLE", "VIEW" };
        System.out.println("begin get tables from " + schemaName);
        ResultSet pks = null;
        if (DB_TYPE.equalsIgnoreCase("mysql"))
        {
            // catal must be database name, get info from database
            pks = dbMetaData.getTables(schemaName, null, null, t);
        }
        else if (DB_TYPE.equalsIgnoreCase("oracle"))
        {
            // The uppercased name is also what gets stored in schemainfo and used in the metalist
            // key.
            schemaName = schemaName.toUpperCase();
            pks = dbMetaData.getTables(null, schemaName, null, t);
        }
        logger.info("pks " + pks);
        try
        {
            List tablev = new ArrayList();
            while (pks.next())
            {
                String tablename = pks.getString("TABLE_NAME");

                String tabletype = pks.getString("TABLE_TYPE");
                if (tabletype.equals("SYSTEM TABLE"))
                {
                    System.out.println("System table ,continue");
                    continue;
                }
                if (tableNames != null && !tableNames.contains(tablename))
                    continue;
                // indexOf greater than zero skips names with "$" after the first character, but
                // not a name that starts with it.
                if (tablename.indexOf("$") > 0)
                    continue;

                BizObject b = new BizObject("table");
                b.set("name", tablename);
                b.set("id", tablename);
                tablev.add(b);
                System.out.println("BizObject: " + tablename);
                logger.info(tablev.size() + "  " + tablename);
                Map map;
                try
                {
                    map = getPropertys(schemaName, tablename, tabletype, con);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    continue;
                }
                // May store null when getPropertys swallowed an error for this table.
                dbinfo.put(tablename.toLowerCase(), map);

                schemainfo.put(tablename.toLowerCase(), schemaName);
            }
            putIntoMap(schemaName + "__metalist", tablev);
        }
        catch (Exception e)
        {
            logger.error("error", e);
            e.printStackTrace();
        }
        finally
        {
            pks.close();
            DBPool.getInstance().releaseConnection(con);
        }
    }

    private void fillDBInfo(String schema)
        throws SQLException
    {
        fillDBInfo(null, schema);
    }

    private void fillDBInfo()
        throws SQLException
    {
        // Loads the "depot" schema with no table filter.
        fillDBInfo(null, "depot");
    }

    public boolean existTable(String tablename)
    {
        return dbinfo.containsKey(tablename.toLowerCase());
    }

    public Map getDBInfo(String tablename)
    {
        return (Map) dbinfo.get(tablename.toLowerCase());
    }

    public void setDBInfo(String tablename, Map map)
    {
        logger.info("tablename " + tablename);
        dbinfo.put(tablename.toLowerCase(), map);
    }

    /**
     * The lookup uses the name as given, while keys are stored lowercased, so callers must pass a
     * lowercase name.
     */
    public String getSchemaName(String tablename)
    {
        return (String) schemainfo.get(tablename);
    }

    /**
     * Returns null for an unknown table; the catch returns "" only if the key map was never
     * created.
     */
    public String getPrimaryKeyField(String tableName)
    {
        try
        {
            String pk = (String) primaryKeys.get(tableName);
            return pk;
        }
        catch (Exception e)
        {
            System.out.println("&&Can't find primary key field for table " + tableName);
            return "";
        }
    }

    /**
     * Loads each schema in order, filtered by tableNames, and lists the schemas under
     * "root_metalist". If one schema throws, the rest are skipped and initialed stays false.
     */
    public static void initialData(List tableNames, List<String> schemas)
        throws SQLException
    {
        if (ss == null)
            try
            {
                ss = new SingletonStructure();
                List schemav = new ArrayList();
                for (String schema : schemas)
                {
                    ss.fillDBInfo(tableNames, schema);
                    BizObject b = new BizObject("schema");
                    b.set("id", schema);
                    b.set("name", schema);
                    schemav.add(b);
                }
                putIntoMap("root_metalist", schemav);
                ss.initialed = true;
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw (e);
            }
    }

    /**
     * Creates the shared cache map on first use; an existing key is replaced.
     */
    private static void putIntoMap(String key, Object b)
    {
        if (SystemKit.cacheListMap == null)
            SystemKit.cacheListMap = new HashMap<String, Object>();
        SystemKit.cacheListMap.put(key, b);
    }

    /**
     * Single-schema variant; unlike the list variants it publishes no "root_metalist" entry.
     */
    public static void initialData(List tableNames, String schema)
        throws SQLException
    {
        if (ss == null)
            try
            {
                ss = new SingletonStructure();

                ss.fillDBInfo(tableNames, schema);
                ss.initialed = true;
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw (e);
            }
    }

    public static void initialData()
        throws SQLException
    {
        // Delegates with no table filter and an empty schema name.
        initialData(null, "");
    }

    public static void initialData(String schema)
        throws SQLException
    {
        initialData(null, schema);
    }

    /**
     * Like the list form of initialData, but loads every table of each schema without a filter.
     */
    public static void initialSchemaData(List<String> schemas)
        throws SQLException
    {
        if (ss == null)
            try
            {
                ss = new SingletonStructure();
                List schemav = new ArrayList();
                for (String schema : schemas)
                {
                    ss.fillDBInfo(schema);
                    BizObject b = new BizObject("schema");
                    b.set("id", schema);
                    b.set("name", schema);
                    schemav.add(b);
                }
                putIntoMap("root_metalist", schemav);
                ss.initialed = true;
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw (e);
            }
    }

    /**
     * False both before any initializer ran and after one that threw part way.
     */
    public static boolean isInitialed()
    {
        if (ss == null)
            return false;
        else
            return ss.initialed;
    }

    /**
     * Throws IllegalStateException until an initializer has created the instance.
     */
    public static SingletonStructure getInstance()
    {
        if (ss == null)
            throw new IllegalStateException(
                "SingletonStructure not initialized, invoke initialData() method to initial it");
        else
            return ss;
    }

    public static String getMAIN_SCHEMA()
    {
        return MAIN_SCHEMA;
    }

    public static void setMAIN_SCHEMA(String main_schema)
    {
        MAIN_SCHEMA = main_schema;
    }
}
