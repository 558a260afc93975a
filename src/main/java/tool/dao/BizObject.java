/*
 * BizObject represents one database row tied to a table. Its constructor looks up the table's
 * schema, column properties and primary key in SingletonStructure, lists the non-virtual columns
 * and sets up the value map. set turns strings into date and time values according to each
 * column's JDBC type. get turns foreign-key values into the referenced BizObject on each read by
 * querying through QueryFactory. The getList methods find child rows of other tables whose foreign
 * key points back at this object's id. getInstance keeps one prototype per name and hands out
 * copies that share its metadata but start with an empty map.
 */
package tool.dao;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.bson.BSONObject;

import sand.depot.tool.system.ControllableException;
import sand.depot.tool.system.ErrorException;

import tool.dao.util.ObjectProperty;
import tool.dao.util.SQLTypeMapping;

public class BizObject extends AbstractSysObj
{
	private boolean nestenable = true;
	public boolean isNestenable() {
		return nestenable;
	}

	public void setNestenable(boolean nestenable) {
		this.nestenable = nestenable;
	}

	static Logger logger = Logger.getLogger (BizObject.class);
    static Logger secondaryLogger = Logger.getLogger("A5");

    /**
     * Maps each column name to its ObjectProperty. It is null when the table has no metadata, and
     * then columns stays unset.
     */
    public Map colsInfo;
    /**
     * Starts as the number of entries in colsInfo and is cut down to the count of non-virtual
     * columns when virtual ones exist.
     */
    private int len;

	public QueryFactory getQF() {
		return QueryFactory.getInstance(this);
	}


    /**
     * A table-less shell: it is neither editable nor queryable and holds an empty map.
     */
    public BizObject()
    {
        Editable = false;
        Querable = false;
        map = new HashMap();
    }

    /*
     * 重新到数据库中查询本对象，并更新自身
     * */
    public void refresh() throws SQLException
    {
		// Reloads the row by the current id and takes over the fetched map. If the row no longer
		// exists, every value is cleared instead.
		BizObject b = (new QueryFactory(this)).getByID(getId());
		if(b != null)
			this.map = b.map;
		else
			this.map.clear();
    }

    public List<BizObject> getList(String tname) throws SQLException
    {
        return getList(tname, null);
    }
	/**
	 * This overload does not use the order argument. It queries table tname for rows where colname
	 * equals this object's id.
	 */
	public List<BizObject> getList(String tname,String colname, String order) throws SQLException {
		if (getId().equals("")) {
			logger.error("BizObject must have ID before invoke getList");
			return new ArrayList<BizObject>();
		}
		List<BizObject> v = new ArrayList<BizObject>();
		BizObject b = new BizObject(tname);
		v = b.getQF().query(colname, getId());		
		return v;
	}

    /**
     * Scans tname's columns for the first foreign key whose table equals this object's name. It
     * puts this id into that column as the filter and queries. Without an order, rows are sorted
     * by tname's ID column, descending. If no column matches, the list comes back empty.
     */
    public List<BizObject> getList(String tname,String order) throws SQLException
    {
    	if (getId().equals("")) {
			logger.error("BizObject must have ID before invoke getList");
    		return new ArrayList<BizObject>();
		}
    	List<BizObject> v = new ArrayList<BizObject>();
        BizObject b = new BizObject(tname);
        // columns is null only when tname has no metadata, so an unknown table fails here with an
        // ErrorException.
        if(b.columns==null)//如果外键关联没有这个表，防止异常
        	throw new ErrorException("外键关联没有这个表："+tname);
        for (int i=0;i<b.columns.length;i++)
        {
            ObjectProperty op = (ObjectProperty)b.colsInfo.get(b.columns[i]);
            if (op.isFk())
            {
                if (op.getFkTable().equals(getName()))
                {
                    b.set(op.getFieldname(),getId());
                    if(order==null)
                        b. setOrderBy(b.getIDColumn()+" desc");
                    else
                        b. setOrderBy(order);

                    v = QueryFactory.getInstance(b).query(b);
                    break;
                }
            }
        }
        return v;
    }

    /**
     * Returns the first column of ztname that is a foreign key to ptname. It returns "" when
     * ztname is unknown or no column matches.
     */
    public String getFKColumn(String ptname,String ztname) throws SQLException
    {
        BizObject b = new BizObject(ztname);
        if(b.columns==null)
            return "";
        for (int i=0;i<b.columns.length;i++)
        {
            ObjectProperty op = (ObjectProperty) b.colsInfo.get(b.columns[i]);
            if (op.isFk())
            {
                if (op.getFkTable().equals(ptname))
                return (String) b.columns[i];
            }
        }
        return "";
    }

    /**
     * Returns the first column flagged as a primary key in the columns array, or "" if there is
     * none.
     */
    public String getPKColumn(String ptname)
    {
    	BizObject b = new BizObject(ptname);
    	if(b.columns==null)
    		return "";
    	for (int i=0;i<b.columns.length;i++) {
    		ObjectProperty op = (ObjectProperty)b.colsInfo.get(b.columns[i]);
    		if (op.isPk())
    			return (String) b.columns[i];
    	}
    	return "";
    }


	/*
	 * 产生cacheId，cacheId可以用来区分不同的查询，具有唯一性，用于数据缓存
	 * */
	public String getCacheId() {
		// Returns null when no values and no min or max bounds are set. Keys follow colsInfo's
		// iteration order. A column with no bounds adds ".key:value", but only when its value is
		// not empty. A column with bounds adds ".min.key:x" and/or ".max.key:y" in place of its
		// value. Example: name=Jack with a minimum age of 18 yields ".name:Jack" and ".min.age:18"
		// joined in that iteration order.
		if ((this == null) || (map == null || map.isEmpty()) && (minVmap == null || minVmap.isEmpty()) && (maxVmap == null || maxVmap.isEmpty())) return null;
		String returnStr = "";
		Iterator it = colsInfo.keySet().iterator();
		while(it.hasNext()) {
			Object obj = it.next();
			if (obj != null) {
				String key = obj.toString();
				if(getMinValue(key) == null && getMaxValue(key) == null){
					if(!getString(key).equals(""))
						returnStr +=  "."+key+":" + this.getString(key);
				}else{
					if(getMinValue(key) != null)
						returnStr += ".min." + key +":"+getMinValue(key);
					if(getMaxValue(key) != null)
						returnStr += ".max." + key+":"+getMaxValue(key);
				}
			}
		}
		return returnStr;
	}

	/**
	 * Writes every entry of the map as a child element, then nests each object in v, indented by
	 * five spaces, before the closing tag.
	 */
	public String toXml(List<BizObject> v) { //返回某个业务对象，形如<cust><id>1</id><name>Jack</name></cust>。
		if ((this == null) || (map == null)) return "";
		String returnStr = "";
		returnStr += "<" + NAME + ">\r\n";
		Iterator it = map.keySet().iterator();
		int i = 0;
		while(it.hasNext()) {
			Object obj = it.next();
			if (obj != null) {
				String key = obj.toString();
				returnStr += "     <" + key + ">";
				returnStr += this.getString(key) + "</" + key + ">\r\n";
			}
			i++;
		}
		for(BizObject aso : v ){
			returnStr += "\r\n"+aso.toXml("     ");
		}
		returnStr += "</" + NAME + ">\r\n";
		return returnStr;
	}

    /**
     * Same element layout as above, with prefix put before every line so the output can nest
     * inside a parent element.
     */
    public String toXml(String prefix) { //返回某个业务对象，形如<cust><id>1</id><name>Jack</name></cust>。
		if ((this == null) || (map == null)) return "";
		String returnStr = "";
		returnStr += prefix+"<" + NAME + ">\r\n";
		Iterator it = map.keySet().iterator();
		int i = 0;
		while(it.hasNext()) {
			Object obj = it.next();
			if (obj != null) {
				String key = obj.toString();
				returnStr += prefix+"     <" + key + ">";
				returnStr += this.getString(key) + "</" + key + ">\r\n";
			}
			i++;
		}
		returnStr += prefix+"</" + NAME + ">\r\n";
		return returnStr;
	}


	/*
	 * 按表名缓存BizObject，之后返回缓存对象的空副本
	 * */
	private static Map BIZ_CACHE = null;
	private static boolean CACHEABLE = true;
	/**
	 * The first call for a name caches the new object and returns that same instance. Later calls
	 * return a cloneNewObj copy with an empty map. Field changes made on the first instance, such
	 * as the sort order, are therefore carried into every later copy.
	 */
	public static BizObject getInstance(String name) {
		if (CACHEABLE) {

			if (BIZ_CACHE == null) BIZ_CACHE = new ConcurrentHashMap();

			if (BIZ_CACHE.get(name) == null) {
				BizObject bo = new BizObject(name);
				BIZ_CACHE.put(name,bo);
				return bo;
			} else {
			    return((BizObject)BIZ_CACHE.get(name)).cloneNewObj();
			}
		} else {
			return new BizObject(name);
		}
	}

	/*
	 * clone一个全新的BizObject，它的map变量没有指向父BizObject的map，而是复制了一个
	 * */
	@Override
	public BizObject duplicate() {
		// super.clone shares the map with the original, so the map is replaced by a copy. Changing
		// a value then leaves the original untouched, but the stored value objects themselves are
		// still shared. map must be a HashMap for this cast to work.
		BizObject aso = null;
		if (this != null) {
			aso = (BizObject) this.clone();
			aso.map = (HashMap) this.map.clone();
		}
		return aso;
	}

	/**
	 * 浅复制当前BizObject
	 */
	@Override
	public Object clone() {
		try {
			// A shallow copy, so map and colsInfo are the same objects as in the source until a
			// caller replaces them.
			BizObject result = (BizObject) super.clone();
			return result;
		} catch(CloneNotSupportedException e) {//理论上不会出现这个例外，逃生机制里加个无名obj
			// Fallback path: with no table name it returns a shell, otherwise a fresh object for
			// the same name that keeps only ORDERBY.
			if ((this.getTableName() == null) || (this.getTableName().equals(""))) {
				return new BizObject();
			}
			BizObject aso = new BizObject(this.getName());
			aso.ORDERBY = this.ORDERBY;
			return aso;
		}
	}

    @Override
	public BizObject cloneNewObj() {
		// Metadata fields are shared with the source, but values start empty, so sets on the copy
		// do not reach the source.
		BizObject a = (BizObject) this.clone();
		a.map = new HashMap();
		return a;
    }

    /*
     * 变更当前AbstractSysObject的BO对象类型
     *
     *    */
    public void resetObjType(String objType)
    {
    	// Copies all table metadata from a freshly built object of the new type. The current
    	// values in map are kept as they are. The editable and queryable flags are then recomputed
    	// against the new metadata.
    	BizObject target = new BizObject(objType);
    	setName(target.getName());
    	setTableName(target.getTableName());
    	PREFIX = target.PREFIX;
    	ORDERBY = target.ORDERBY;
    	setColumns(target.getColumns());
    	IDCOLUMN = target.IDCOLUMN;

		colsInfo = target.colsInfo;

		setEditable();
		setQuerable();
    }

    /**
     *判断 参数tablename是否存在于数据库中
     */
	public static boolean existTable(String tablename)
	{
		// Metadata is keyed by lower-case name. The table counts as existing whenever metadata is
		// found.
		tablename = tablename.toLowerCase();
		Map cols = SingletonStructure.getInstance().getDBInfo(tablename);
		if( cols == null )
		{
			return false;
		}

		return true;
	}
	/*
	 * 查找对象的外键，并用外键表中对应的对象替换外键字段的值
	 * */
	public void fillForeignKey() {
		// Replaces each non-empty foreign-key value with the referenced row fetched by that id,
		// which may be null if no row is found. A failure on one column is logged and the loop
		// moves on. get later returns a stored BizObject directly unless it has expired.
		for (int i = 0; i < columns.length; i++) {
			if (getString(columns[i]).equals("")) continue;
			try {
				ObjectProperty op = (ObjectProperty)(this.colsInfo.get(columns[i]));
				if (op.isFk()) {
					BizObject fobj = new BizObject(op.getFkTable());
					QueryFactory fQF = new QueryFactory(fobj);
					fobj = fQF.getByID(getString(columns[i]).toString());
					this.map.put(columns[i],fobj);
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.debug(JDO.getStackTrace(e));
			}
		}
	}

	/**
	 * 构造方法
	 * metadata 和primary key 也被加载
	 * schema name 也被加载
	 */
	public BizObject (String name)
	{
		// A null name is treated as "", which leads to the table-less shell below unless metadata
		// exists for "".
		if( name == null )
		{
			name = "";
		}

		// Lower-cased for the metadata lookups. The shell branches below restore the name as
		// given.
		NAME = name.toLowerCase();

		// Before SingletonStructure is initialised, colsInfo stays null and the object becomes a
		// non-editable shell.
		if( SingletonStructure.isInitialed() )
		{
			SCHEMANAME = SingletonStructure.getInstance().getSchemaName(NAME);
			colsInfo = SingletonStructure.getInstance().getDBInfo(NAME);
		}

		// The name is qualified unless the schema is null, empty or the very object returned by
		// getMAIN_SCHEMA(). Example: schema hr with name emp gives the table name hr.emp.
		if (SCHEMANAME == null || SCHEMANAME == SingletonStructure.getMAIN_SCHEMA() || SCHEMANAME.equals(""))
		{
			TABLENAME = NAME;
		}
		else
		{
			TABLENAME = SCHEMANAME + "." + NAME;
		}

		// No metadata for this table: a non-editable, non-queryable object with an empty map.
		if( colsInfo == null )
		{
			Editable = false;
			Querable = false;
			map = new HashMap();
			NAME = name;
			return ;
		}

		len = colsInfo.size();
		
		// Metadata that exists but has no entries is an error, not a shell.
		if( len == 0 )
		{
			throw new RuntimeException("---------------------------------------table " + name +" have no column");
		}

        // The array is sized for every entry. Non-virtual columns fill it from the front in
        // iteration order, and virtual ones are only counted.
        columns = new String[len];
		Iterator colIter = colsInfo.keySet().iterator();
		int i = 0;
		int virtualcols = 0;
		while(colIter.hasNext())
		{
			String col = (String)colIter.next();
			ObjectProperty op = (ObjectProperty) colsInfo.get(col);
			if( !op.isVirtual() )
			{
				columns[i] = col;
				i++;
			}else{
				virtualcols ++;
			}
		}
		
		// Trims the unused tail. Example: 5 entries with 2 virtual leave an array of length 3.
		if( virtualcols > 0 )
		{
			String[] cols = new String[len - virtualcols];
			for( int j = 0 ; j < cols.length ; j++ )
			{
				cols[j] = columns[j];
			}
			columns = cols;
			len = columns.length;
			
			// Every column is virtual, so nothing is left to persist.
			if( len == 0 ) //加个无名obj
			{
				logger.info("table " + name +" have no column");
				Editable = false;
				Querable = false;
				map = new HashMap();
				NAME = name;
				return ;
			}
		}
		IDCOLUMN = SingletonStructure.getInstance().getPrimaryKeyField(NAME);
		// NAME is already lower case, so this case-insensitive match is what makes the override
		// take effect.
		if(NAME.equalsIgnoreCase("V_DICTIONARY"))
			IDCOLUMN="ID";
		// A table without a primary key can still be queried but not edited.
		if ((IDCOLUMN==null) || (IDCOLUMN.equalsIgnoreCase("")))
			Editable = false;
        PREFIX = name.toLowerCase();
		initialMap(columns);

    }


	@Override
	public String getJavaType(String param) {
		// JDBC types with no Java mapping are treated as String. An unknown column makes
		// getJdbcType throw.
		String javaType = SQLTypeMapping.getJavaTypeByJDBCType(getJdbcType(param));
		if (javaType == null) javaType = "java.lang.String";
		return javaType;
	}

    /**
     * Get Column information for specified column name
     * @param param column name
     * @return column object which contains column metadata
     */
	public ObjectProperty getColInfo(String param)
	{
        // The name is lower-cased before the lookup, and null comes back for an unknown column.
        ObjectProperty b = (ObjectProperty) colsInfo.get(param.toLowerCase());
        return b;
    }

	@Override
	public int getJdbcType(String param) {
        // Unlike getColInfo, the name is not lower-cased here. An unknown name throws a
        // ControllableException that lists every known column.
        ObjectProperty op = (ObjectProperty) colsInfo.get(param);
        if(op==null)
        	throw new ControllableException( param + " is not a valid field name for "+NAME+"  ："+colsInfo);
        return op.getType();
	}
    /**
     * Calls get up to three times, and each call on an unresolved foreign key runs a new query. A
     * value that is not a BizObject raises a RuntimeException.
     */
    public BizObject getBizObj(String param)
    {
            if (get(param)!=null) 
                    if (BizObject.class.isInstance(get(param))) {
                            return (BizObject)get(param);
                    }
                    else {
                            throw(new RuntimeException(param + " value:" + get(param) + " is not foreign key for " + NAME ) );
                    }
            else {
                    return null;
            }
    }
	/** 
	 * 取消字段的外键标记
	 * */
    public void delFk(String colname)
    {
    	// The change is made on the ObjectProperty held in colsInfo, so it holds for as long as
    	// that map is used.
    	ObjectProperty op = (ObjectProperty)this.colsInfo.get(colname.toLowerCase());
    	if(op.isFk())
    		op.setFk(false);
    }
    
    public void setFk(String colname,String tablename)
    {
    	// With no metadata, a new map is created and registered for this name. Otherwise the map
    	// is read again from SingletonStructure.
    	if (colsInfo == null)
    	{
    		colsInfo = new HashMap();
    		SingletonStructure.getInstance().setDBInfo(NAME, colsInfo);
    	}
    	else
    	{
    		colsInfo = SingletonStructure.getInstance().getDBInfo(NAME);
    	}
		colname = colname.toLowerCase();
    	ObjectProperty op = (ObjectProperty)this.colsInfo.get(colname.toLowerCase());

    	// An unknown column becomes a virtual VARCHAR foreign key. The constructor leaves virtual
    	// columns out of columns for objects built later.
    	if( op == null )
    	{
    		op = new ObjectProperty();
    		op.setVirtual(true);//是个虚字段
    		op.setFieldname(colname);
    		op.setFkTable(tablename);
    		op.setType(java.sql.Types.VARCHAR);//认为外键都是varchar字段
    		op.setFk(true);
    		this.colsInfo.put(colname.toLowerCase(), op);//虚字段
    		logger.info(NAME + " put virtual column " + colname);
    	}
    	else if(!op.isFk())
    	{
    		op.setFieldname(colname);
    		op.setFkTable(tablename);
			op.setFk(true);
		}
		
		colsInfo.put(colname , op);		

    }

    /**
     * Keys are lower-cased and null is stored as null. Type conversion happens only when there is
     * metadata and a non-empty table name. An unknown column is treated as VARCHAR.
     */
    public void set(String param, String newvalue)
    {
		param = param.toLowerCase();
		ObjectProperty op = null;
		if (newvalue == null) {
			map.put(param,null);
			return;
		} else {
			newvalue = newvalue.trim();
		}
		if ((colsInfo != null) && (TABLENAME != null) && (!this.getTableName().equals(""))) {
			op = (ObjectProperty) colsInfo.get(param);
			int jdbctype = java.sql.Types.VARCHAR;
			if (op != null) {
				jdbctype = op.getType();
			}
			String javaType = SQLTypeMapping.getJavaTypeByJDBCType(jdbctype);
			if ( ( javaType != null ) && !javaType.equals("java.lang.String")) {
				if(javaType.indexOf("java.sql.") >= 0){
					if(newvalue.equals(""))
						map.put(param,"");
					else{
						String format = "yyyy-MM-dd";
						// Picks the format from the number of ':' and ' ' tokens. Example: a date,
						// a space and a time with two colons give 3 and 2 tokens, so the format is
						// yyyy-MM-dd HH:mm:ss. With no colon the default yyyy-MM-dd is used.
						StringTokenizer token = new StringTokenizer(newvalue, ":");
						StringTokenizer token1 = new StringTokenizer(newvalue, " ");
						if(newvalue.indexOf(":") >= 0 ){
							if (token.countTokens() == 2 && token1.countTokens() == 2)
								format = "yyyy-MM-dd HH:mm" ;
							if (token.countTokens() == 3 && token1.countTokens() == 2)
								format = "yyyy-MM-dd HH:mm:ss" ;
							if (token.countTokens() == 2 && token1.countTokens() == 1)
								format = "HH:mm";
							if (token.countTokens() == 3 && token1.countTokens() == 1)
								format = "HH:mm:ss";
						}
						try {
								SimpleDateFormat sdf = new SimpleDateFormat(format);
							Date newdate = sdf.parse(newvalue);
							long d = newdate.getTime();
							// java.sql.Date columns are stored as a Timestamp, which keeps the
							// time part. If parsing fails, the message is printed and the old
							// value stays in place.
							if (javaType.equals("java.sql.Date"))
								map.put(param,new Timestamp(d));
							else if (javaType.equals("java.sql.Time"))
								map.put(param,new Time(d));
							else if (javaType.equals("java.sql.Timestamp"))
								map.put(param,new Timestamp(d));
						} catch (ParseException e) {
							System.out.println("$ERROR$: when parsing "+ param+" as date: "+e);
						}
					}
				} else {
					try {
						// Other non-String types go to the superclass conversion. A failure is
						// logged at debug level and does not reach the caller.
						super.set(param,newvalue);
					} catch (Exception e) {
						logger.debug(JDO.getStackTrace(e));
						logger.debug("$ERROR$: when setting "+ param+" of "+TABLENAME+":"+e);
					}
				}
            } else {
				super.set(param, newvalue);
            }
		} else {
			super.set(param, newvalue);
		}
    }

    @Override
    public Object get(Object key)
    {
		// Keys are lower-cased. A byte array is returned as a String decoded with the platform
		// default charset.
		String keys = key.toString().toLowerCase();
		Object o= super.getObject(keys);
		if(o == null) return null;
		if(o.getClass()==byte[].class){
			System.out.println(" is a long blob ");
			return new String((byte[])(byte[])o);
		}
		ObjectProperty op = null;
		if (colsInfo != null) {
			op = (ObjectProperty)colsInfo.get(keys);
		}
		// A stored, unexpired BizObject is returned as it is. Otherwise the value is taken as the
		// referenced id and queried on every call, because the result is not written back to map.
		// A missing row logs an error and returns null. A SQLException becomes a RuntimeException.
		if ((op != null) && op.isFk()) {
			if ((o != null) && BizObject.class.isInstance(o) && !((BizObject)o).isExpired()) {
				return o;
			} else try {
				QueryFactory fQF = QueryFactory.getInstance(op.getFkTable());
				BizObject fobj = fQF.getByID(o.toString());
				if(fobj!=null){
					return fobj;
				}
				else {
					logger.error("外键字段的值" + o+"在外键表找不到对应的数据！！！！！！！！！！！！！！！！1");
					return null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new RuntimeException("erro when get fk Bizobj");
			}
		} else {
			return o;
		}
	}

	@Override
	public boolean containsField (String field) {
		// Checks only whether the column exists, not whether a value has been set.
		return (haveColumn(field));
	}

	public boolean containsKey(String key) {
		return (haveColumn(key));
	}

	@Override
	public Object get	(String key) {
		// The cast sends the call to get(Object), so foreign-key resolution applies here too.
		Object o = (Object) key;
		return get(o);
	}

	@Override
	public Object put(String key, Object value) {
		// The key is lower-cased, but the value is stored without the type conversion that set
		// applies.
		return super.map.put(key.toString().toLowerCase(), value);
	}

	public void putAll(BSONObject bson) {
		// Passes bson.toMap() to the superclass putAll.
		Map m = bson.toMap();
		super.putAll(m);
	}

	public boolean isPartialObject() {
		return false;
	}

	public void markAsPartialObject() {
	}

	public Object removeField(String field) {
		// The field name is passed unchanged, without the lower-casing that get and put apply.
		return super.remove(field);
	}

	public Map toMap() {
		// Returns the live map itself, so changes made through it change this object.
		return super.map;
	}

}
