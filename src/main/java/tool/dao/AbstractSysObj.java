package tool.dao;

import com.mongodb.DBObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * 一般性的数据结构.
 * 此类可以用来表示表, 查询结果, 符合结果Bean等
 *
 */
public abstract class AbstractSysObj implements Map,Serializable,Cloneable,DBObject{

	static Logger logger = Logger.getLogger(AbstractSysObj.class);
	protected boolean Editable = true;
	protected boolean Querable = true;

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	private boolean expired = false;

	public boolean isEditable() {
		return Editable;
	}

	public void setEditable() {
		Editable = true;
	}
	public void setQuerable() {
		Querable = true;
	}
	/**
	 * 生成一个相同定义的新的对象,主要应用上级的逻辑描述性对象
	 * 以防在编辑的滞后影响到原来的
	 * @return AbstractSysObj
	 */
    public abstract AbstractSysObj duplicate();

	public boolean isQuerable() {
		return Querable;
	}

    /**
     * 获取Schema名称.
     * @return Schema名称
     */
	public String getSchemaName() {
		return SCHEMANAME;
	}

    /**
     * 设置Schema名称.
     * @param schemaname Schema名称
     */
	public void setSchemaName(String schemaname) {
		SCHEMANAME = schemaname;
	}

    /**
     * 设置Map.
     * @param map Map
     */
	public void setMap(HashMap map){
		this.map = map;
	}

	/**
	 * 复制一个新的没有数据的对象
	 */

	public abstract AbstractSysObj cloneNewObj();

	//判断是否在系统定义中找到这个字段
	public abstract int getJdbcType(String name);

	public abstract String getJavaType(String name) ;

	/**
	 * 如果有一定得语项要设置
	 */
	protected String hardcoreFilter=" 1=1 ";
	/**
	 * TABLE NAME
	 */
	protected String TABLENAME;
	/**
	 * SCHEMA NAME
	 */
	protected String SCHEMANAME;
	/**
	 * Table NAME chinese
	 */
	protected String NAME;
	/**
	 * PREFIX===TABLENAME's prefix code
	 */
	protected String PREFIX;
	/**
	 * IDCOLUMN
	 */
	protected String IDCOLUMN;

	protected HashMap map;
	/**
	 * teh orderby sql
	 */
	protected String ORDERBY;
	/**
	 * if the db access ,the columns is necessary for the list's elements
	 */
	protected String[] columns;
	Map minVmap;
	Map maxVmap;

	/**
	 * 设置表名.
	 * @param tn Table Name
	 */
	public void setTableName(String tn){
		this.TABLENAME = tn;
	}
	/**
	 * 获取表名
	 */
	public String getTableName(){
		return TABLENAME;
	}
	/**
     * 获取前缀名.
     * @return prefix
	 */
		public String getPrefix(){
			return PREFIX;
		}
    /**
     * 获取名称.
     * @return name
     */
           public String getName(){
   		return NAME;
   	}
    /**
     * 设置名称.
     * @param name name
     */
	public void setName(String name){
			this.NAME = name;
	}
	/**
	 * 获取表主键. ID列
	 */
	public String getIDColumn(){
		return IDCOLUMN;
	}
	/**
	 * 获取表的 ORDER BY 语句
	 */
	public String getOrderBy(){
		return ORDERBY;
	}
	/**
	 * 获取表的所有列名的数组
	 */
	public String[] getColumns(){
		return columns;
	}
	/**
	 * 获取Map中所有Key的数组.
	 * @return Key数组
	 */
	public String[] getKeys(){
		Object[] b = this.keySet().toArray();
		String[] a = new String[b.length];

		for(int i=0;i<b.length;i++){
			a[i] = (String)b[i];
		}
		return a;
	}
	/**
	 * 设置所有列名的数组
	 */
	public void setColumns(String[] cols){
		 columns = cols;
	}
	/**
	 * 获取 数据库的备 列段的字段
	 * @return HashMap
	 */
	public HashMap getMap(){
		return map;
	}
	
	/**
	 * 获取查询过滤语句.
	 * @return String
	 */
	public String getHardcoreFilter() {
		return hardcoreFilter;
	}
	/**
	 * 获取 数据库的备 列段的字段 的大小
	 */
	public int size() {
		return map.size();
	}

	public boolean isEmpty(){
		return map.isEmpty();
	}

	public boolean isQueryParamEmpty(){
		return map.isEmpty() && this.minVmap==null && this.maxVmap==null;
	}

	/**
	 * 获取 备 列段的字段 是否含有某个 key
	 */
	public boolean containsKey(Object key) {
		boolean flag=false;
		String col=(String)key;

		for(int i=0;i<columns.length;i++){
			if(columns[i].equals(col.toLowerCase())){
				flag=true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 获取 备 列段的字段 是否含有某个 value
	 */
	public boolean containsValue(Object value) {
		return map.containsValue(value);
	}

	public Object put(Object key, Object value) {
		String param = key.toString().toLowerCase();
		return map.put(param, value);
	}

	public Object remove(Object key) {
		return map.remove(key);
	}

	/**
	 * 把 备用Map 的内容 放入 map 中,并为表其数据结果的修改
	 */
	public void putAll(Map t) {
		map.putAll(t);
	}
	/**
	 * 把 返回 Key 的 SET
	 */
	public Set keySet() {
		return map.keySet();
	}
	/**
	 * 把 返回 Value 的 Collection
	 */
	public Collection values() {
		return map.values();
	}
	/**
	 * 把 返回 entry 的 Set
	 */
	public Set entrySet() {
		return map.entrySet();
	}
	/**
	 * get a String  value for the specialized parameter
	 * if not exist that giving a default value
	 */
	public String getString(String param,String defaultvalue){
		if(getString(param).equals("")) return defaultvalue;
		return getString(param);
	}


	/**
	 * 获取指定键值的String值,
	 * 如果该值不存在, 就返回"";
	 * @param param String  参数名.
	 * @return String 返回对应值. as String
	 */
	public String getString(String param) {
		try{
			Object o = this.getObject(param);
			if(BizObject.class.isInstance(o)){
				AbstractSysObj a = (AbstractSysObj)o;
				if(a.IDCOLUMN==null || a.IDCOLUMN.equals("")) return "";
				return ((AbstractSysObj)o).getId();
			}
			if(o==null) return "";
			return (o.toString()).trim();
		}catch (NullPointerException e){
			e.printStackTrace();
			logger.error(e);
		    return "";
		}
	}

	/**
	 * 获取指定键值的对象值,
	 * 如果该值不存在, 就返回空;
	 * @param param String  参数名.
	 * @return Object 返回对应值.
	 */
	public Object getObject(String param){

		return map.get(param.toLowerCase());
	}

	/**
	 * 获取指定键值的整数值,
	 * 如果该值不存在, 就返回0;
	 * @param param String  参数名.
	 * @return int 返回对应值.
	 */
	public int getIntegerValue(String param) {
		 return getInt(param,0);
	}

	/**
	 * 获取指定键值的布尔值,
	 * @param param String  参数名.
	 * @return boolean 返回对应值.
	 */
	public boolean getBoolean(String param){
		Object o =getObject(param);
		return ((Boolean)o).booleanValue();
	}
	
	/**
	 * 获取指定键值数据流值,
	 * @param param String  参数名.
	 * @return InputStream 返回对应值.
	 */
	public InputStream getInputStream(String param) throws Exception {
		InputStream value=null;
		try{
			Object obj=getObject(param);
			if(File.class.isInstance(obj)){
				File f = (File)obj;
				FileInputStream fileinp = new FileInputStream(f);
				value = fileinp;

				logger.info(" f  size is "+f.length());
			}else if(byte[].class.isInstance(obj)){
				byte[] b = (byte[]) this.getObject(param);
				ByteArrayInputStream ins = new ByteArrayInputStream(b);
				value=ins;
			}
			return value;
		}catch(Exception e){
			throw e;
		}
	}
	
	/**
	 * 获取指定键值数据流值,
	 * @param param String  参数名.
	 * @return InputStream 返回对应值.
	 */
	public InputStream getBinaryStream(String param) throws Exception {
		InputStream value=null;
		try{
			value = (InputStream)getObject(param);
			return value;
		}catch(Exception e){
			throw e;
		}
	}
	/**
	 * 获取指定键值的文件值,
	 * @param param String  参数名.
	 * @return File 返回对应值.
	 */
	public File getFileObject(String param) throws Exception {

		try{
			return (File)getObject(param);
		}catch(Exception e){
			throw e;
		}
	}
	/**
	 * 获取指定键值的长整数值,
	 * 如果该值不是数字, 就抛出NumberFormatException;
	 * @param param String  参数名.
	 * @return long 返回对应值.
	 */
	public long getLongValue(String param) {
		return getLong(param);
	}

	/**
	 * 获取指定键值的长整数值,
	 * 如果该值不存在, 就返回i;
	 * @param param String  参数名.
	 * @return long 返回对应值.
	 */
	public long getLongValue(String param,long i) {
		try
		{
			return getLong(param);
		}
		catch (NumberFormatException e)
		{
			if (!"".equals(this.getString(param)))
				throw e;
				return i;
		}
	}
	/**
	 * 获取指定键值的整数值,
	 * 如果该值不存在, 就返回i;
	 * @param param String  参数名.
	 * @return int 返回对应值.
	 */
	public  int getInt(String param, int i  ) {

		return getIntegerValue(param, i);
	}
	/**
	 * 获取指定键值的整数值,
	 * 如果该值不存在, 就返回i;
	 * @param param String  参数名.
	 * @return int 返回对应值.
	 */
	public int getIntegerValue(String param, int i) throws NumberFormatException {

		try
		{
			return getInteger(param);
		}
		catch (NumberFormatException e)
		{
			if (!"".equals(this.getString(param)))
			{
				logger.error(e);
				throw e;
			}
			return i;
		}
	}
	/**
	 * 获取指定键值的Integer值
	 * 如果该值不是数字, 就抛出NumberFormatException;
	 * @param param String  参数名.
	 * @return Integer 返回对应值.
	 */
	public Integer getInteger(String param) {
		Integer result = null;
		try
		{
			result = new Integer(Integer.parseInt(getString(param)));
			return result;
		}
		catch (NumberFormatException e)
		{
			throw e;
		}
	}
	/**
	 * 获取指定键值的Long值
	 * 如果该值不是数字, 就抛出NumberFormatException;
	 * @param param String  参数名.
	 * @return Long 返回对应值.
	 */
	public Long getLong(String param) {
		Long result = null;
		try
		{
			result = new Long(Long.parseLong(getString(param)));
			return result;
		}
		catch (NumberFormatException e)
		{
			throw e;
		}
	}
	/**
	 * 获取指定键值的第一个字符
	 * @param param String  参数名.
	 * @return char 返回对应值.
	 */
	public char getChar(String param) {
		char result = 0;
		try
		{
			result = getString(param).charAt(0);
			return result;
		}
		catch (NumberFormatException e)
		{
			throw e;
		}
	}
	/**
	 * 获取指定键值的BigDecimal值
	 * 如果该值不存在, 就返回null;
	 * @param param String  参数名.
	 * @return BigDecimal 返回对应值
	 */
	public BigDecimal getBigDecimal(String param) {
		
		BigDecimal result = new BigDecimal("0.00");
		if (this.getString(param).equals(""))
			return null;
		try
		{
			result = new BigDecimal(this.getString(param));
			return result;
		}catch (NumberFormatException e){
			throw e;
		}
	}
	/**
	 * 获取指定键值的BigDecimal值
	 * 如果该值不存在, 就返回bd;
	 * @param param String  参数名.
	 * @param bd defaultValue
	 * @return BigDcimal 返回对应值.
	 */
	public BigDecimal getBigDecimal(String param, double bd) {
		BigDecimal result = new BigDecimal(0.0D);
		try
		{
			result = new BigDecimal(getString(param));
		}
		catch (NumberFormatException e)
		{
			result = new BigDecimal(bd + "");
		}

		return result;
	}
	/**
	 * 获取指定键值的double值
	 * 如果该值不存在, 就返回def;
	 * @param param String  参数名.
	 * @param def defaultValue
	 * @return double 返回对应值.
	 */
	public double getDouble(String param, double def) {
		double result = 0.0D;
		try
		{
			result = Double.parseDouble(getString(param));
		}
		catch (NumberFormatException e)
		{
			if (!"".equals(this.getString(param)))
				throw e;
				result = def;
		}
		return result;
	}
	/**
	 * 获取指定键值的Double值
	 * 如果该值不是数字, 就抛出NumberFormatException;
	 * @param param String  参数名.
	 * @return Double 返回对应值.
	 */
	public Double getDouble(String param) {
		Double result = null;
		try
		{
			result = new Double(Double.parseDouble(getString(param)));
			return result;
		}
		catch (NumberFormatException e)
		{
			throw e;
		}
	}

	/**
	 * 获取指定键值的TimeStap值
	 * 如果该值不存在, 返回null;
	 * @param param String  参数名.
	 * @return TimeStap 返回对应值.
	 */
	public Timestamp getTimestamp(String param) {
		param = param.toLowerCase();
		Object obj = getObject(param);
		if(obj!=null) return (Timestamp)obj;
		return null;
	}

	/**
	 * 通过反射调用值对象的 timestampValue() 获取Oracle时间戳,
	 * 失败时返回null;
	 */
	public Timestamp getOracleTimestamp(String param){
		try{
			Object value = getObject(param);
			Class clz = value.getClass();
			java.lang.reflect.Method method = clz.getMethod("timestampValue",null);	   
			return (Timestamp)method.invoke(value,null);
			}catch(Exception  e){
				return null;
			}
	}
	
	/**
	 * 获取指定键值的时间值
	 * 如果该值不存在, 返回null;
	 * @param param String  参数名.
	 * @return Time 返回对应值.
	 */
	public Time getTime(String param) {
		param = param.toLowerCase();
		Object obj = getObject(param);
		if(obj!=null) return (Time)obj;
		return null;
	}
	/**
	 * 获取指定键值的时间值
	 * 如果该值不存在, 返回null;
	 * @param param String  参数名.
	 * @return Calendar 返回对应值.
	 */
	public Calendar getCalendar(String param) {
		Calendar result = Calendar.getInstance();
		if (this.getDate(param) != null)
		{
			result.setTime(this.getDate(param));
		}
		else {
			result = null;
		}
		return result;
	}
	/**
	 * 获取指定键值的时间值
	 * 如果该值不存在, 返回null;
	 * @param param String  参数名.
	 * @return Date 返回对应值.
	 */
	public java.sql.Date getDate(String param) {

		param = param.toLowerCase();
		Object obj = getObject(param);
		if(obj==null) return null;
		if(Timestamp.class.isInstance(obj)){
			Timestamp timeS = this.getTimestamp(param);
			return new java.sql.Date(timeS.getTime());
		}
		if(java.sql.Date.class.isInstance(obj)){
			java.sql.Date time = (java.sql.Date)obj;
			return time;
		}
		if(java.util.Date.class.isInstance(obj)){
			java.util.Date date = (java.util.Date)obj;
			java.sql.Date time = new java.sql.Date(date.getTime());
			return time;
		}
		throw new RuntimeException("it is not a Date Object here "+obj.getClass()+"."+obj)	;
	}


	/**
	 * 获取指定键值的时间值 转化成一个特定的格式的String的表达式
	 * 如果该值不存在, 返回空;
	 * @param param String  参数名.
	 * @return String 返回对应值.
	 */
	public String getFormatedDate(String param,String formatstring) {

		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat();
		if(formatstring.equals("")) formatstring ="yyyy-MM-dd HH:mm";
		sdf.applyPattern(formatstring);

		java.sql.Date date = getDate(param);
		if(date!=null)
			return sdf.format(date);
		else
			return "";
	}
	public String getFormatedDate(String param) {

		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat();
		String formatstring = "yyyy-MM-dd";
		sdf.applyPattern(formatstring);

		java.sql.Date date = getDate(param);
		if(date!=null)
			return sdf.format(date);
		else
			return "";
	}


	/**
	 * 设置数据中某个key 的值. 若没有表名,
	 * 该字段不在列名中时就把它加入列名.
	 * @param param 字段名.
	 * @param o 值
	 */
	public void set(String param,Object o){
		param = param.toLowerCase();
		if(TABLENAME==null || getTableName().equals("")){
			if(columns!=null){
			  boolean exist= false;
			  //判断是否已经存在了，如果没有存在，把它插入到columns
			  for(int i=0;i<columns.length;i++){

					if(columns[i].equals(param)){
						exist= true;
						break;
					}
				}
			if(exist) {
				
			}else{
				String[] cols = new String[columns.length+1];
				for(int i=0;i<columns.length;i++){
					cols[i] = columns[i];
				}
				cols[columns.length] = param;
				columns = cols;
			}
			}else{//处理以前都没有值（只是以一个虚的角色来处理）
				columns = new String[] {param};
			}
		}
		if(java.util.Date.class.isInstance(o)) o = new Timestamp(((java.util.Date)o).getTime());
		map.put(param, o);
	}
	/**
	 * 设置ID列的值.
	 * @param o ID值
	 */
	public void setID(String o){
		map.put(IDCOLUMN, o);
	}
	/**
	 * associated method for getId();
	 */
	public String getID(){
		return this.getString(IDCOLUMN);
	}
	/**
	 * 获取一个这个Bean ID值,一般用来产生新的对象
	 */
	public String getId(){
		if(IDCOLUMN==null){
			throw new RuntimeException(TABLENAME+ "'s ID COLUMN not be initialed");
		}
		if(!Editable){
		}
		return getString(IDCOLUMN);
	}
	/**
	 * 删除map中所有的数据
	 */
	public void clear() {
		map.clear();
	}
	/**
	 * 把属性和字段名转为小写, 把ID列移到最后, 并新建空的HashMap
	 * @param columns  字段列表
	 */
	protected void initialMap(String[] columns) {
		// make all propertys in lower case
		PREFIX = PREFIX.toLowerCase();
		if(IDCOLUMN!=null) IDCOLUMN = IDCOLUMN.toLowerCase();
		if(ORDERBY!=null) ORDERBY = ORDERBY.toLowerCase();
		int len = columns.length;
		for (int j = 0; j < len; j++) {
			columns[j] = columns[j].toLowerCase();
		}
		//make the idColumn variable in the end of array
		if (len > 0 && (!columns[len - 1].equals(IDCOLUMN))) {

			for (int i = 0; i < len - 1; i++) {
				if (columns[i].equals(IDCOLUMN)) {
					columns[i] = columns[len - 1];
					columns[len - 1] = IDCOLUMN;
				}
			}
		}

		map = new HashMap();
	}

	/**
	 * 设置主键
	 * @param idcol 主键列名
	 */
	public void setIDColumn(String idcol){
		IDCOLUMN = idcol;
		initialMap(columns);
	}
	/**
	 * 设置Order By 语句
	 * @param ob Order By 语句
	 */
	public void setOrderBy(String ob){
		ORDERBY = ob;
	}
	
	/**
	 * 设置核心语句过滤.
	 * @param ob 表达式
	 */
	public void setHardcoreFilter(String ob){
		this.hardcoreFilter = ob;
	}
	
	/**
	 * 验证.
	 * @return 若通过验证，返回true；否则，返回false.
	 */
	public boolean validate(){
		return true;
	}
	/**
	 * 获取hashcode .
	 * @return hashcode
	 */
	public int hashCode() {
				return map.hashCode();
	}

	// Override from Object.
	/**
	 * 获取是否和另一个对象相等. 如果另一个对象是AbstractSysObj类的实例并且TABLENAME和Map都和这个对象相等才返回 true.
	 * @param obj 另一个对象.
	 * @return 若对象相等，返回true；否则返回false.
	 */

	public boolean equals(Object  obj) {
		try
		{
			if (!Class
				.forName("tool.dao.AbstractSysObj")
				.isInstance(obj))
				return false;
			AbstractSysObj ao = (AbstractSysObj) obj;
			if (getTableName() != null && !getTableName().equals(ao.getTableName()))
				return false;
			if (!getMap().equals(ao.getMap()))
			{
				return false;
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 判定是否有这个字段
	 */
	public boolean haveColumn(String field){
		if(this.columns==null) return true;
		for(int i=0;i<columns.length;i++){
			if(columns[i].equalsIgnoreCase(field)) return true;
		}
		return false;
	}

	/**
	 * 返回Object默认的toString结果
	 * @return sring
	 */
	public String toString2() {
		return super.toString();
	}

	public String toString(){
		if(this==null||map==null) return "map is empty  "+super.toString();

		String returnStr = "";

		//如果存在表名为它明明这个字段增 <table>.<filed>
		//or <tableobject>.<filed>
		if(TABLENAME!=null && !this.TABLENAME.equals("")){
			String s=this.TABLENAME;
			int i = TABLENAME.indexOf('.');
			if(i>=0){
				s = TABLENAME.substring(i+1);
			}
			returnStr = "{"+"\""+s+"\":{" ;
		}else{
			returnStr = "{";
	    }

		Iterator it = this.map.keySet().iterator();
		int i=0;
		while(it.hasNext()){
			Object obj = it.next();
			if(obj!=null) {
				String key = (String)obj.toString();
				if(getObject(key)==null) continue;

				if(i!=0) returnStr+=",";
				if(getObject(key)!=null && BizObject.class.isInstance(getObject(key))){
					returnStr  += "\"" +key + "\":"+"\""+((BizObject)getObject(key)).getName()+"."+getString(key)+"\"";
				}else{
					if(getObject(key)!=null){
						if(List.class.isInstance(getObject(key))){
							String ret = getObject(key).toString();
							returnStr +="\""+ key+ "\":"+ ret+"";
						}else{
							String ret=StringEscapeUtils.escapeHtml4(getObject(key).toString());
							returnStr +="\""+ key+ "\":\""+ ret +"\"";
						}
					}
				}
			}
			i++;
		}

		//如果存在表名为它明明这个字段增 <table>.<filed>
		if(this.TABLENAME!=null &&!this.TABLENAME.equals("")){
			returnStr =returnStr+ "}}";
		}else{
			returnStr = returnStr + "}";
		}

		return returnStr;
	}

	public String toStringXml(){
			if(this==null||map==null) return "map is empty  "+super.toString();

			String returnStr = "";
			returnStr = "\n\n TABLE.name("+TABLENAME+")";
			returnStr += " "+super.toString()+"\n{";

			Iterator it = this.map.keySet().iterator();
			while(it.hasNext()){
				Object obj = it.next();
				if(obj!=null) {
					String key = obj.toString();
					returnStr+= "\n   name["+key+"],";
					if(getObject(key)!=null && BizObject.class.isInstance(getObject(key))){
						returnStr  += "  value[BizObject("+((BizObject)getObject(key)).getName()+")."+getString(key)+"]";
					}else{
					returnStr +="  value["+getObject(key)+"]";
					}
				}
			}
			returnStr += "\n}";
			return returnStr;
		}
	public Object getMinValue(String key){
			if(minVmap!=null){
				return this.minVmap.get(key.toLowerCase());
			}
			return null;
		}
	public void setMinValue(String key,Object value){
			if(this.minVmap==null){
				minVmap = new HashMap();
			}
			minVmap.put(key.toLowerCase(),value);
		}

	public Object getMaxValue(String key){
		if(maxVmap!=null){
			return this.maxVmap.get(key.toLowerCase());
		}
		return null;
	}
	public void setMaxValue(String key,Object value){
		if(maxVmap==null){
			maxVmap = new HashMap();
		}
		maxVmap.put(key.toLowerCase(),value);
	}

	public void clearEmptyParam(){
		String[] cols = this.getColumns();
		for(int i=0;i<cols.length;i++){
			if(this.getString(cols[i]).equals("")) this.remove(cols[i]);
		}
	}
	public static void main(String[] args){
		BizObject m = new BizObject();
		m.set("a","a");
		m.set("b","b");
		BizObject m2 = new BizObject();
		m2.set("a","a");
		m2.set("b","b");
		m2.set("c",new java.util.Date());
		java.util.List v = new java.util.ArrayList();
	
		v.add(m2);
		v.add(m2);
		m.set("data",v);
		System.out.println(m);
	}
}
