/*
 * Generates bill and batch numbers from a prefix, a date string taken from the local clock and a
 * zero-padded serial. Two schemes are used. The pattern scanners query the target table for the
 * highest existing number that matches the current pattern and add one to its serial slice. The
 * counter methods keep a row in the billNo table, keyed by billType plus a date or batch string,
 * which they read, advance and write back through the current session. Most generators are static
 * synchronized, so within one JVM they serialize on the class lock; getManuYearMonthDateNoString2
 * and getBomNo are not.
 */
package sand.depot.tool.system;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import sand.actionhandler.system.ActionHandler;
import sand.depot.job.BaseJob;

import tool.dao.BizObject;
import tool.dao.JDO;
import tool.dao.QueryFactory;

/**
 * All members are static and the class holds no state besides the logger and string constants, so
 * every counter lives in the database.
 */
public class BillNoGenerator
{
	private static Logger				logger	= Logger.getLogger(BillNoGenerator.class);
	/**
	 * Format selectors accepted by the three pattern-scanning generators; any other string makes
	 * them throw ControllableException.
	 */
	public static final String	Format_YearMonthDate = "YYMMDD";			//格式为年月日
	public static final String	Format_YearMonth = "YYMM";					//格式为年月

	/**
	 * 得到当前日期的字符串 yymmdd
	 */
	private static String getCurDateString()
	{
		// Builds YYMMDD from the local clock: the four-digit year loses its first two characters,
		// and month (Calendar.MONTH is zero-based, hence the +1) and day are left-padded to two
		// digits.
		String currYear = "" + Calendar.getInstance().get(Calendar.YEAR);
		currYear = currYear.substring(2);
		String currMonth = "" + (Calendar.getInstance().get(Calendar.MONTH) + 1);
		if (currMonth.length() < 2)
		{
			currMonth = "0" + currMonth;
		}
		String currDay = "" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		if (currDay.length() < 2)
		{
			currDay = "0" + currDay;
		}
		return currYear + currMonth + currDay;
	}
	/**
	 * 得到年 yy
	 * 
	 * @return
	 */
	private static String getCurYearString()
	{
		// Only the last two digits of the year, used as the date part by getYearFourBillNoByMySQL.
		String currYear = "" + Calendar.getInstance().get(Calendar.YEAR);
		currYear = currYear.substring(2);
		return currYear;
	}
	/**
	 * 得到当前年月 yymm
	 * 
	 * @return
	 */
	private static String getCurYearMonthString()
	{
		// Same as getCurDateString without the day, giving YYMM.
		String currYear = "" + Calendar.getInstance().get(Calendar.YEAR);
		currYear = currYear.substring(2);
		String currMonth = "" + (Calendar.getInstance().get(Calendar.MONTH) + 1);
		if (currMonth.length() < 2)
		{
			currMonth = "0" + currMonth;
		}
		return currYear + currMonth;
	}
	
	/**
	 * 年月日格式的编号生成 在表中查找包含当前日期字符串的编号，取流水部分最大者加1
	 * 最终返回 日期字符串 + 流水号
	 * 
	 * @param commonaCommenBillName 表名
	 * @param locleBillNo 编号字段名
	 * @param serialcolumn 流水号在编号中的起始位置（从1开始）
	 * @param edge 流水号在编号中的结束位置
	 * @param Format Format_YearMonthDate ：表示年月日格式 Format_YearMonth：表示年月格式
	 */
	public synchronized static String getYearMonthDateNoString(String commonaCommenBillName,
			String locleBillNo, int serialcolumn, int edge, String Format) throws SQLException
	{
				
		// Only the two Format constants are accepted; the date string chosen here is both the
		// search pattern and the head of the returned number.
		String YMStr = "";
		if (Format.equals(Format_YearMonth))
			YMStr = getCurYearMonthString();
		else if (Format.equals(Format_YearMonthDate))
			YMStr =  getCurDateString();//由程序指定YMStr
		else
			throw new ControllableException("格式字段只可以传入"+Format_YearMonthDate+"（年月日） ，"+Format_YearMonth+"（年月） 两种格式");


		String serialNo = "";//编号

		QueryFactory queryFactory = new QueryFactory(commonaCommenBillName);
		// Matches any stored number containing the date string anywhere and orders by the serial
		// slice descending, so the first row is taken as the highest serial so far.
		queryFactory.setHardcoreFilter(locleBillNo + " like '%" + YMStr + "%' and " + locleBillNo
				+ " is not null");
		String orderby = "substr(" + locleBillNo + "," + serialcolumn + "," + edge + ") desc";
		queryFactory.setOrderBy(orderby);
		List results = queryFactory.query();

		//查询结果大于0，表示已经已经有类似的编码生成，那么最近生成的编码必然是结果中的一个
		if (results.size() > 0)
		{
			// The serial is cut with Java substring(serialcolumn - 1, edge), so serialcolumn is
			// 1-based and edge is an inclusive end. Example: stored YYMMDD007 with serialcolumn 7
			// and edge 9 gives "007", then 8, padded to width 3 as "008", so YYMMDD008 is
			// returned. An empty stored value leaves serialNo empty and the Integer parse throws
			// NumberFormatException.
			BizObject bizObject = (BizObject) results.get(0);
			if (!bizObject.getString(locleBillNo).equals(""))
				serialNo = bizObject.getString(locleBillNo).substring(serialcolumn - 1, edge);
			serialNo = new Integer(serialNo).intValue() + 1 + "";
			serialNo = checkFormat(serialNo, edge - serialcolumn + 1);
		}
		else
		{ //若查询结果不大于0,则说明表中没有此类编码生成 于是序列回到1
			// No match for the current period: the serial restarts at 1, padded to edge -
			// serialcolumn + 1 digits.
			serialNo = "1";
			serialNo = checkFormat(serialNo, edge - serialcolumn + 1);
		}
		
		// Nothing is stored here; a later call sees this number only after the caller saves it in
		// the table.
		return YMStr + serialNo;
	}
	
	/**
	 * 年月日格式的编号生成，排除以XP、TS、QT开头的编号
	 * 最终返回 日期字符串 + 流水号
	 * 
	 * @param commonaCommenBillName 表名
	 * @param locleBillNo 编号字段名
	 * @param serialcolumn 流水号在编号中的起始位置（从1开始）
	 * @param edge 流水号在编号中的结束位置
	 * @param Format Format_YearMonthDate ：表示年月日格式 Format_YearMonth：表示年月格式
	 */
	public synchronized static String getManuYearMonthDateNoString(String commonaCommenBillName,
			String locleBillNo, int serialcolumn, int edge, String Format) throws SQLException
	{
				
		String YMStr = "";
		if (Format.equals(Format_YearMonth))
			YMStr = getCurYearMonthString();
		else if (Format.equals(Format_YearMonthDate))
			YMStr =  getCurDateString();//由程序指定YMStr
		else
			throw new ControllableException("格式字段只可以传入"+Format_YearMonthDate+"（年月日） ，"+Format_YearMonth+"（年月） 两种格式");


		String serialNo = "";//编号

		QueryFactory qf = new QueryFactory(commonaCommenBillName);
		// Same scan as getYearMonthDateNoString, except that rows whose number starts with
		// manufacture_burn, manufacture_outsource or manufacture_qt are left out, so those
		// prefixed series do not raise this serial.
		qf.setHardcoreFilter(
			locleBillNo + " like '%" + YMStr + "%' and " 
			+ locleBillNo + " is not null and "
			+ locleBillNo + " not like '" + manufacture_burn + "%' and "
			+ locleBillNo + " not like '" + manufacture_outsource + "%' and "
			+ locleBillNo + " not like '" + manufacture_qt + "%'"
		);
		String orderby = "substr(" + locleBillNo + "," + serialcolumn + "," + edge + ") desc";
		qf.setOrderBy(orderby);
		List results = qf.query();

		//查询结果大于0，表示已经已经有类似的编码生成，那么最近生成的编码必然是结果中的一个
		if (results.size() > 0)
		{
			BizObject bizObject = (BizObject) results.get(0);
			if (!bizObject.getString(locleBillNo).equals(""))
				serialNo = bizObject.getString(locleBillNo).substring(serialcolumn - 1, edge);
			serialNo = new Integer(serialNo).intValue() + 1 + "";
			serialNo = checkFormat(serialNo, edge - serialcolumn + 1);
		}
		else
		{ //若查询结果不大于0,则说明表中没有此类编码生成 于是序列回到1
			serialNo = "1";
			serialNo = checkFormat(serialNo, edge - serialcolumn + 1);
		}
		
		return YMStr + serialNo;
	}
	
	//前缀加年月日格式的编号生成
	public static String getManuYearMonthDateNoString2(String prefix, String commonaCommenBillName,
			String locleBillNo, int serialcolumn, int edge, String Format) throws SQLException
	{
		String YMStr = "";
		if (Format.equals(Format_YearMonth))
			YMStr = getCurYearMonthString();
		else if (Format.equals(Format_YearMonthDate))
			YMStr =  getCurDateString();//由程序指定YMStr
		else
			throw new ControllableException("格式字段只可以传入"+Format_YearMonthDate+"（年月日） ，"+Format_YearMonth+"（年月） 两种格式");


		String serialNo = "";//编号

		QueryFactory qf = new QueryFactory(commonaCommenBillName);
		// The prefix is searched together with the date string and passed through quoteLiteral,
		// yet the returned value is the date string plus serial, without the prefix.
		qf.setHardcoreFilter(locleBillNo + " like '%" + quoteLiteral(prefix + YMStr) + "%' and "
				+ locleBillNo + " is not null ");
		String orderby = "substr(" + locleBillNo + "," + serialcolumn + "," + edge + ") desc";
		qf.setOrderBy(orderby);
		List results = qf.query();

		logger.info("这个好像不正确呀" + qf.getSql());
		//查询结果大于0，表示已经已经有类似的编码生成，那么最近生成的编码必然是结果中的一个
		if (results.size() > 0)
		{
			BizObject bizObject = (BizObject) results.get(0);
			if (!bizObject.getString(locleBillNo).equals(""))
				serialNo = bizObject.getString(locleBillNo).substring(serialcolumn - 1, edge);
			serialNo = new Integer(serialNo).intValue() + 1 + "";
			serialNo = checkFormat(serialNo, edge - serialcolumn + 1);
		}
		else
		{ //若查询结果不大于0,则说明表中没有此类编码生成 于是序列回到1
			serialNo = "1";
			serialNo = checkFormat(serialNo, edge - serialcolumn + 1);
		}
		
		return YMStr + serialNo;
	}
	
	/**
	 * 检查编号是否规范
	 * 
	 * @param no
	 * @return
	 */
	private static String quoteLiteral(String value)
	{
		// Doubles backslashes and single quotes so the value can sit inside a quoted SQL literal;
		// for example O'K becomes O''K. A null argument returns null.
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Left-pads no with zeros to exactly k characters and throws RuntimeException when no is
	 * already longer; e.g. ("8", 3) gives "008" and ("1000", 3) throws.
	 */
	private static String checkFormat(String no, int k)
	{
		if (no.length() > k) // 编号长度超过长度
			throw new RuntimeException("serialNo size overflow : " + no +" > "+ k);
		String padding = ""; //用来格式化的字符串，例:000
		for (int i = 0; i <= k - no.length() - 1; i++)
		{
			padding = padding.concat("0");
		}
		no = padding + no;
		return no;
	}
	/**
	 * 批号与日期无关，只根据批号累积 e.g “SC071030001”
	 */
	public synchronized static String getFlowNo(String prefix,int len) throws SQLException{
		// Delegates without a check digit.
		return getFlowNo(prefix,len, false);
	}
	/**
	 * 批号与日期无关，只根据批号累积 e.g “SC071030001”
	 */
	public synchronized static String getFlowNo(String prefix,int len, boolean jiaoyan)
			throws SQLException
	{
			String billType = prefix;
			String serialNo = "";
			String newSerialNo = "";
			BizObject billNo = new BizObject("billNo");
			QueryFactory serialQF = new QueryFactory(billNo);
			// 批号与日期无关，用默认值代替
			billNo.set("billType", billType);
			// The counter row lives in billNo, keyed by billType and a fixed dateString of six
			// zeros, so this series never resets by date.
			billNo.set("dateString", "000000");

			List existing = new ArrayList();
			try
			{
				// query(billNo) uses the fields set above as the match condition; the first row
				// found is reused and later updated in place.
				existing = serialQF.query(billNo);
				if (existing.size() > 0)
				{
					 billNo = (BizObject) existing.get(0);
					// The stored serialNo is the number handed out by this call, and the stored
					// value is then advanced by one. First call with len 3: "001" is returned and
					// "002" stored; the next call returns "002" and stores "003".
					serialNo = billNo.getString("serialNo");
				}
				else
					 serialNo = checkFormat("1", len);
				newSerialNo = new Integer(serialNo).intValue() + 1 + "";
				// When the increment outgrows len digits, checkFormat throws RuntimeException
				// before anything is saved, and the SQLException handler does not catch it.
				newSerialNo = checkFormat(newSerialNo, len);
				billNo.set("serialNo", newSerialNo);
				if (existing.size() == 0)
				{
					// A new row is added on first use, otherwise the existing one is updated, both
					// through BaseJob's current session; getBillNo, getOrderNo and getTuikuBatch
					// use ActionHandler's session instead.
					BaseJob.currentSession().add(billNo);
				}
				else
				{
					BaseJob.currentSession().update(billNo);
				}

			}
			catch (SQLException e)
			{
				e.printStackTrace();
				logger.error(JDO.getStackTrace(e));
				throw e;
			}
			// With jiaoyan set, one check digit is appended. The serial digits are stored
			// reversed, so the rightmost digit gets weight 2. Example: "001" gives digits {1,0,0},
			// sum 2, check digit 8, result prefix + "0018".
			if(jiaoyan) {
				int length = serialNo.length() ;
				int[] digits = new int[length];
				//把当前的序列号倒序拿出来进行加权
				for (int i = 0 ; i < serialNo.length() ; i++) {
					String digit = serialNo.substring(i,i+1) ;//截取字符串
					digits[length -1 - i] = Integer.parseInt(digit) ;
				}
				int checkDigit = caljiaoyan(digits);
				return billType + serialNo + checkDigit;
			}

			return billType + serialNo;
	}
	/**
	 * 单号 = 前缀 + 当日日期 + 4位流水号，按日累积
	 */
	public synchronized static String getBillNo(String prefix) throws SQLException
	{
		String billType = prefix;
		String serialNo = "";
		String newSerialNo = "";
		BizObject billNo = new BizObject("billNo");
		QueryFactory serialQF = new QueryFactory(billNo);

		// 以下是将BizObject做为条件获取对象, 放到QueryFactory中，利用QueryFactory中的query()方法获取结果
		billNo.set("billType", billType); // 条件: billType
		// Counter row keyed by billType and today's YYMMDD, so each prefix restarts every day.
		billNo.set("dateString", getCurDateString()); // 条件: dateString
		List existing = new ArrayList();
		try
		{
			existing = serialQF.query(billNo);
			if (existing.size() > 0)
			{
				billNo = (BizObject) existing.get(0);
				serialNo = billNo.getString("serialNo");
			}
			else
				serialNo = "0001";
			newSerialNo = new Integer(serialNo).intValue() + 1 + "";
			serialNo = checkFormat(serialNo);
			// Width 4: once the stored value is 9999, the next value 10000 throws RuntimeException
			// here, before the row is saved.
			newSerialNo = checkFormat(newSerialNo);
			billNo.set("serialNo", newSerialNo);
			logger.info("billNo is " + billNo);
			if (existing.size() == 0)
			{
				ActionHandler.currentSession().add(billNo);
			}
			else
			{
				ActionHandler.currentSession().update(billNo);
			}

		}
		catch (SQLException e)
		{
			e.printStackTrace();
			logger.error(JDO.getStackTrace(e));
			throw e;
		}
		// Result is prefix + YYMMDD + four-digit serial.
		return billType + getCurDateString() + serialNo;
	}
	/**
	 * 生成年月批号 
	 * @param prefix 前缀字母如：A1J,A1,A2C
	 * @return 字符串 
	 */
	public synchronized static String getYearMonthBillNo(String prefix,String tableName,String param)
	{		
		String billType = prefix;
		String serialNo = "";
		BizObject billNo = new BizObject(tableName);
		// Rows whose param column starts with the prefix are read in descending order of that
		// column; the year-month is not part of the filter, only of the returned number. Both SQL
		// arguments are the same statement.
		QueryFactory serialQF = new QueryFactory(
				"select * from "+tableName+" where "+param+" like '"+quoteLiteral(prefix)+"%'",
				"select * from "+tableName+" where "+param+" like '"+quoteLiteral(prefix)+"%'",
				param+" desc");		
		List existing = new ArrayList();
		int num = 0;
		try
		{
			existing = serialQF.query();
			if (existing.size() > 0)
			{
				billNo = (BizObject) existing.get(0);
				// The last two characters of the highest matching value plus one become the
				// serial, e.g. ...05 gives 06; an empty value restarts at 01. A value ending in 99
				// gives 100, which checkTwoFormat rejects.
				if(!billNo.getString(param).equals(""))
					serialNo = Integer.parseInt(billNo.getString(param).substring(billNo.getString(param).length()-2,billNo.getString(param).length()))+1+"";
				else
					serialNo = "01";
			}
			else
				serialNo = "01";
			serialNo = checkTwoFormat(serialNo);
		}catch(Exception e)
		{
			e.printStackTrace();
			// Every failure, including parse errors and that overflow, is rethrown as
			// ControllableException carrying only the message.
			throw new ControllableException(e.getMessage());
		}
		return billType + getCurYearMonthString() + serialNo;		
	}
	public static String getYearMonthTwoBillNo(String prefix,String tableName,String param){
		// Runs the query without an explicit connection.
		return getYearMonthTwoBillNo(prefix,tableName,param,null);
	}
	/**
	 * 生成自动编号2：年月 + 2位流水号（98）
	 */
	public synchronized static String getYearMonthTwoBillNo(String prefix,String tableName,String param,Connection con){
			String billType = prefix;
			String serialNo = "";
			String dates = getCurYearMonthString();
			String str = prefix+dates;
			BizObject billNo = new BizObject(tableName);
			
			// Here the filter does include prefix + YYMM, so the two-digit serial restarts each
			// month; the caller's Connection is used when given, otherwise QueryFactory's default.
			String sql = "select * from "+tableName+" where "+param+" like '"+quoteLiteral(str)+"%' order by " +param + " desc";
			List results = Collections.EMPTY_LIST;
			int num = 0;
			try{
				if(con != null)
					results = QueryFactory.executeQuerySQL(sql,con);
				else
					results = QueryFactory.executeQuerySQL(sql);
				
				if(results.size()>0){
					billNo = (BizObject) results.get(0);
					if(!billNo.getString(param).equals(""))
						serialNo = Integer.parseInt(billNo.getString(param).substring(billNo.getString(param).length()-2,billNo.getString(param).length()))+1+"";
					else
						serialNo = "01";
				}else{
					serialNo = "01";
				}
				serialNo = checkTwoFormat(serialNo);
			}catch(Exception e){
				e.printStackTrace();
				throw new ControllableException(e.getMessage());
			}
			return billType + dates + serialNo;
	}
	
	public static String getYearMonthFourBillNo(String prefix,String tableName,String param){
		return getYearMonthFourBillNo(prefix,tableName,param,null);
	}
	/**
	 * 生成自动编号4：年月 + 4位流水号（98）
	 */
	public synchronized static String getYearMonthFourBillNo(String prefix,String tableName,String param,Connection con){
			String billType = prefix;
			String serialNo = "";
			String dates = getCurYearMonthString();
			String str = prefix+dates;
			BizObject billNo = new BizObject(tableName);
			
			// Each underscore matches exactly one character, so only prefix + YYMM followed by
			// exactly four characters counts; the last four characters plus one, padded to four
			// digits, form the serial, e.g. ...0041 gives 0042.
			String sql = "select * from "+tableName+" where "+param+" like '"+quoteLiteral(str)+"____' order by " +param + " desc";
			System.out.println("sql is "+sql)	;
			List results = Collections.EMPTY_LIST;
			int num = 0;
			try{
				if(con != null)
					results = QueryFactory.executeQuerySQL(sql,con);
				else
					results = QueryFactory.executeQuerySQL(sql);
				
				if(results.size()>0){
					billNo = (BizObject) results.get(0);
					if(!billNo.getString(param).equals(""))
						serialNo = Integer.parseInt(billNo.getString(param).substring(billNo.getString(param).length()-4,billNo.getString(param).length()))+1+"";
					else
						serialNo = "0001";
				}else{
					serialNo = "0001";
				}
				serialNo = checkFormat(serialNo);
			}catch(Exception e){
				e.printStackTrace();
				throw new ControllableException(e.getMessage());
			}
			return billType + dates + serialNo;
	}
	
	/**
	 * 生成自动编号：年 + 7位流水号
	 */
	public synchronized static String getYearFourBillNoByMySQL(String prefix,String tableName,String param,Connection con){
		String billType = prefix;
		String serialNo = "";
		String dates = getCurYearString();
		String str = prefix+dates;
		BizObject billNo = new BizObject(tableName);
		
		// Seven underscores restrict matches to prefix + YY plus seven characters, and only rows
		// whose createdate is on or after the fixed cutoff are considered; DATE_FORMAT is MySQL
		// syntax, so the query depends on that database.
		String sql = "select * from "+tableName+" where "+param+" like '"+quoteLiteral(str)+"_______' and DATE_FORMAT(createdate,'%Y-%m-%d')>='2010-06-01'" +
				" order by " +param + " desc";
		System.out.println("sql is "+sql)	;
		List results = Collections.EMPTY_LIST;
		int num = 0;
		try{
			if(con != null)
				results = QueryFactory.executeQuerySQL(sql,con);
			else
				results = QueryFactory.executeQuerySQL(sql);
			
			if(results.size()>0){
				billNo = (BizObject) results.get(0);
				if(!billNo.getString(param).equals(""))
					serialNo = Integer.parseInt(billNo.getString(param).substring(billNo.getString(param).length()-7,billNo.getString(param).length()))+1+"";
				else
					serialNo = "0000001";
			}else{
				serialNo = "0000001";
			}
			// checkNewFormat pads to seven digits and rejects an eighth.
			serialNo = checkNewFormat(serialNo);
		}catch(Exception e){
			e.printStackTrace();
			throw new ControllableException(e.getMessage());
		}
		return billType + dates + serialNo;
	}
	
	
	/**
	 * tableName may carry a schema, as in schema.table: the SQL uses the full name, while the
	 * BizObject is built from the second dot-separated part; a name without dots is used as is.
	 */
	public synchronized static String getDateBillNo(String prefix,String tableName,String param,Connection con){
		String billType = prefix;
		String serialNo = "";
		String dates = getCurDateString();
		String str = prefix+dates;
		StringTokenizer stk = new StringTokenizer(tableName,".");
		String realtableName = tableName;
		if(stk.countTokens()>1){
			stk.nextToken();//not interested
			realtableName = stk.nextToken();
		}
		BizObject billNo = new BizObject(realtableName);
		
		// Matches prefix + YYMMDD followed by anything and takes the last four characters of the
		// highest value plus one, so the series restarts daily; 9999 plus one overflows
		// checkFormat and surfaces as ControllableException.
		String sql = "select * from "+tableName+" where "+param+" like '"+quoteLiteral(str)+"%' order by " +param + " desc";
		List results = Collections.EMPTY_LIST;
		int num = 0;
		try{
			if(con != null)
				results = QueryFactory.executeQuerySQL(sql,con);
			else
				results = QueryFactory.executeQuerySQL(sql);
			
			if(results.size()>0){
				billNo = (BizObject) results.get(0);
				if(!billNo.getString(param).equals(""))
					serialNo = Integer.parseInt(billNo.getString(param).substring(billNo.getString(param).length()-4,billNo.getString(param).length()))+1+"";
				else
					serialNo = "0001";
			}else{
				serialNo = "0001";
			}
			serialNo = checkFormat(serialNo);
		}catch(Exception e){
			e.printStackTrace();
			throw new ControllableException(e.getMessage());
		}
		return billType + dates + serialNo;
	}
	
	public static String getDateBillNo(String prefix,String tableName,String param){
		return getDateBillNo(prefix,tableName,param,null);
	}
	/**
	 * 生成采购订单号
	 */
	public synchronized static String getOrderNo(String batchNo)
	{

		// Purchase-order numbers use the fixed billType qgd and are counted per batchNo rather
		// than per date.
		String billType = "qgd";
		String serialNo = "";
		String newSerialNo = "";
		if(batchNo == null)
			throw new RuntimeException("batchNo is null!!");
		BizObject billNo = new BizObject("billNo");
		QueryFactory serialQF = new QueryFactory(billNo);

		// 以下是将BizObject做为条件获取对象, 放到QueryFactory中，利用QueryFactory中的query()方法获取结果
		billNo.set("billType", billType); // 条件: billType
		// An empty batchNo is set as a null condition, and the returned number then has no batch
		// part.
		if (batchNo.equals(""))
			billNo.set("batchNo", null); // 条件: batchNo
		else
			billNo.set("batchNo", batchNo);
		List existing = new ArrayList();
		try
		{
			existing = serialQF.query(billNo);
			if (existing.size() > 0)
			{
				billNo = (BizObject) existing.get(0);
				serialNo = billNo.getString("serialNo");
			}
			else
				serialNo = "0001";
			newSerialNo = new Integer(serialNo).intValue() + 1 + "";
			// Same hand-out-then-advance scheme as getBillNo, with four digits.
			serialNo = checkFormat(serialNo);
			newSerialNo = checkFormat(newSerialNo);
			billNo.set("serialNo", newSerialNo);
			if (existing.size() == 0)
			{
				ActionHandler.currentSession().add(billNo);
			}
			else
			{
				ActionHandler.currentSession().update(billNo);
			}

		}
		catch (Exception e)
		{
			// Unlike getBillNo, any failure is only logged and not rethrown; a number is still
			// returned, built from whatever serialNo held at that point.
			e.printStackTrace();
			logger.error(JDO.getStackTrace(e));
		}
		return billType + batchNo + serialNo;
	}

	/**
	 * Left-pads to two digits, rejecting anything longer; "6" becomes "06".
	 */
	private static String checkTwoFormat(String no)
	{
		if (no.length() > 2) // 编号长度超过
			throw new RuntimeException("serialNo size overflow");
		int len = no.length();
		for (int i = len; i < 2; i++)
			no = "0" + no;
		return no;
	}

	/**
	 * Four-digit version of checkTwoFormat: "42" becomes "0042", "10000" throws.
	 */
	private static String checkFormat(String no)
	{
		if (no.length() > 4) // 编号长度超过4
			throw new RuntimeException("serialNo size overflow");
		int len = no.length();
		for (int i = len; i < 4; i++)
			no = "0" + no;
		return no;
	}
	
	/**
	 * Seven-digit version: "1" becomes "0000001".
	 */
	private static String checkNewFormat(String no)
	{
		if (no.length() > 7) // 编号长度超过7
			throw new RuntimeException("serialNo size overflow");
		int len = no.length();
		for (int i = len; i < 7; i++)
			no = "0" + no;
		return no;
	}

	/**
	 * 生成退库批号
	 */
	public synchronized static String getTuikuBatch(String prefix)
	{

		String billType = prefix;
		String serialNo = "";
		String newSerialNo = "";
		BizObject billNo = new BizObject("billNo");
		QueryFactory serialQF = new QueryFactory(billNo);

		// 以下是将BizObject做为条件获取对象, 放到QueryFactory中，利用QueryFactory中的query()方法获取结果
		billNo.set("billType", billType); // 条件: billType
		// The counter key is the prefix plus MMDD, so the same month and day in different years
		// share one counter row.
		billNo.set("dateString", getBatchCurDateString()); // 条件: dateString
		List existing = new ArrayList();
		try
		{
			existing = serialQF.query(billNo);
			if (existing.size() > 0)
			{
				billNo = (BizObject) existing.get(0);
				serialNo = billNo.getString("serialNo");
			}
			else
				serialNo = "0001";
			newSerialNo = new Integer(serialNo).intValue() + 1 + "";
			serialNo = checkFormat(serialNo);
			newSerialNo = checkFormat(newSerialNo);
			billNo.set("serialNo", newSerialNo);
			if (existing.size() == 0)
			{
				ActionHandler.currentSession().add(billNo);
			}
			else
			{
				ActionHandler.currentSession().update(billNo);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			logger.error(JDO.getStackTrace(e));
		}
		// Returned number is prefix + MMDD + four-digit serial.
		return billType + getBatchCurDateString() + serialNo;
	}

	/**
	 * 得到当前月日的字符串 mmdd
	 */
	private static String getBatchCurDateString()
	{
		// Returns month and day only, each padded to two digits, as MMDD.
		String currYear = "" + Calendar.getInstance().get(Calendar.YEAR);
		currYear = currYear.substring(2);
		String currMonth = "" + (Calendar.getInstance().get(Calendar.MONTH) + 1);
		if (currMonth.length() < 2)
		{
			currMonth = "0" + currMonth;
		}
		String currDay = "" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		if (currDay.length() < 2)
		{
			currDay = "0" + currDay;
		}
		return currMonth + currDay;
	}
	/**
	 * Demonstrates the schema splitting used by getDateBillNo; with no dot in the sample name the
	 * branch is skipped, and the last line shows that parseInt accepts a leading zero, printing 1.
	 */
	public static void main(String[] args){
		String tableName = "1111222333";
		StringTokenizer stk = new StringTokenizer(tableName,".");
		String realtableName = tableName;
		if(stk.countTokens()>1){
			stk.nextToken();//not interested
			System.out.println("tableName="+realtableName);
			realtableName = stk.nextToken();
			System.out.println("realtableName="+realtableName);
		}
		System.out.println(Integer.parseInt("01"));
	}
	/**
	 * 计算校验位：各位交替乘以2和1，乘积大于10时取其各位之和，
	 * 返回使总和补足到10的倍数所需的数字
	 */
	private static int caljiaoyan(int[] digits)
	{
		// Weights alternate 2, 1, 2, ... from the first array element; a product above 10 is
		// replaced by its digit sum. The result is the digit that brings the sum up to a multiple
		// of 10, or 0 when it already is one. Example: {7, 3}: 14 gives 5, 3 stays 3, sum 8, check
		// digit 2.
		int sum = 0;
		int weight = 2;
		for (int digit : digits) {
			if (digit * weight > 10) {
				sum = sum + 1 + digit * weight - 10;
			} else {
				sum += digit * weight;
			}
			if (weight == 2) {
				weight = 1;
			} else if (weight == 1) {
				weight = 2;
			}
		}
		int remainder = sum % 10;
		System.out.println(sum);
		System.out.println(remainder);
		if (remainder > 0) {
			return 10 - remainder;
		}
		return remainder;
	}
	/**
	 * 生成BOM自编号
	 * @param materialid 物料ID
	 * @throws SQLException
	 */
	public static String getBomNo(String materialid) throws SQLException {
		String bomno = "";
		logger.info("getBomNo materialid : "+materialid);
		// The BOM number is the material's coding, an underscore and a three-digit counter over
		// that material's BOMs whose enabled is '1' or null.
		BizObject m = new QueryFactory("material").getByID(materialid);
		String safeMaterialid = quoteLiteral(materialid);
		String sql = "select * from depot.bom b where (b.enabled='1' or b.enabled is null) and b.materialid='"+safeMaterialid+"'";
		List<BizObject> list = QueryFactory.executeQuerySQL(sql);
		// Example: existing bomno values M01_001 and M01_004 give max 4 and next 5, so coding_005
		// is returned; with no BOMs the result ends in _000.
		String no = getNo(list, 3);//3位编号
		bomno = m.getString("coding")+"_"+no;
		logger.info("==>> bomno : "+bomno);
		return bomno;		
	}
	/**
	 * 返回下一个编号，左补零并截取为site位
	 * @param list
	 * @param site
	 * @return
	 */
	private static String getNo(List<BizObject> list,int site) {
		// Prefixes twelve zeros and keeps the last site characters, so 5 with site 3 gives 005,
		// while 1000 would keep only 000.
		String no = "000000000000"+getMaxNum(list);
		return  no.substring(no.length()-site);
	}
	/**
	 * @param list 物料相关的BOM列表
	 * @return 最大的编号加1，列表为空时为0
	 */
	private static int getMaxNum(List<BizObject> list) {
		int m = 0;
		int site = 0;
		if(list == null || list.isEmpty()) {
			return m;
		} else {
			// Only bomno values with an underscore after position 0 count; the text after the
			// first underscore is parsed as base 10, and a non-numeric suffix throws
			// NumberFormatException. An empty or null list returns 0, otherwise max + 1, even when
			// no entry had an underscore.
			for(BizObject o : list) {
				String bomno = o.getString("bomno");
				if(bomno.indexOf("_") > 0) {
					site = bomno.indexOf("_")+1;
					int no = Integer.parseInt(bomno.substring(site),10);
					logger.info("==>> bomno :"+bomno+"  no : "+no);
					if(no > m) {
						m = no;
					}
				}
			}
			return m+1;
		}
	}
	
	/**
	 * Prefixes excluded from the scan in getManuYearMonthDateNoString.
	 */
	public static final String	manufacture_burn = "XP";			
	
	public static final String	manufacture_outsource = "TS";
	
	public static final String	manufacture_qt = "QT";
}
