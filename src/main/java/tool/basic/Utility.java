/*
 * Static helpers that turn comma-separated strings into HTML fragments (select lists, radio
 * groups, buttons, empty-table rows, colored words), look up configuration text and dictionary
 * items through QueryFactory on the item and dictionary tables, format dates and check the shape
 * of IDs. The HTML builders split their input on commas and concatenate markup, and
 * make_select_or_radio picks one of the two form builders by item count. state_color reads its
 * word lists through config, so it runs a database query on every call.
 */
package tool.basic;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import tool.dao.BizObject;
import tool.dao.QueryFactory;

/**
 * 功能：系统相关功能的工具类
 * 
 */
public class Utility {

	/**
	 * Removes one trailing occurrence of cutstr, e.g. ("a,b,", ",") gives "a,b"; str must be at
	 * least as long as cutstr, or substring throws StringIndexOutOfBoundsException.
	 */
	public static String cut_end_str(String str, String cutstr) {
		if (str.substring(str.length() - cutstr.length()).equals(cutstr))
			str = str.substring(0, str.length() - cutstr.length());
		return str;
	}

	public static String cut_end_str(String str) {
		return cut_end_str(str, ",");
	}

	/**
	 * 根据所写的字段信息以及默认值动态的生成下拉列表框
	 * 
	 * @param arr
	 * @param other
	 * @param defvalue
	 * @return
	 */
	public static String make_select(String arr, String other, String defvalue) {
		String arrs[] = arr.split(",");
		String select = "<select " + other + ">";
		// Each item becomes an option whose text is also its submitted value, and only the item
		// equal to defvalue is selected, e.g. ("A,B", other, "B") selects B.
		for (String rs : arrs)
			select += rs.equals(defvalue) ? "<option selected=\"selected\">" + rs + "</option>" : "<option>" + rs
					+ "</option>";
		return select + "</select>";
	}

	/**
	 * 根据所写的字段信息以及默认值，动态的生成单选框
	 * 
	 * @param arr
	 * @param other
	 * @param defvalue
	 * @return
	 */
	public static String make_radio(String arr, String other, String defvalue) {
		String[] arrs = arr.split(",");
		String radio = "";
		// key is true only for the first item, so the first radio is always checked, either by
		// matching defvalue or through key; e.g. ("A,B,C", other, "B") marks both A and B, and an
		// unmatched defvalue marks only A.
		boolean key = true;
		for (String rs : arrs) {
			radio += rs.equals(defvalue) ? "<label><input type='radio' " + other + " value=\"" + rs + "\" checked=\"checked\" />" + rs + "</label>" : "<label><input "
					+ (key ? "checked='checked'" : "") + " type='radio' " + other + " value=\"" + rs + "\" />" + rs + "</label> ";
			key = false;
		}
		return radio;
	}

	/**
	 * Lists with more than max items become radio buttons, otherwise a select, e.g. max 3 with
	 * "a,b,c,d" gives radios.
	 */
	public static String make_select_or_radio(String arr, String other, String defvalue, int max) {
		String[] arrs = arr.split(",");
		if (arrs.length > max)
			return make_radio(arr, other, defvalue);
		else
			return make_select(arr, other, defvalue);
	}

	/**
	 * More than four items give a select and four or fewer give radios, e.g. "a,b,c" gives radios.
	 */
	public static String make_select_or_radio(String arr, String other, String defvalue) {
		String[] arrs = arr.split(",");
		if (arrs.length > 4)
			return make_select(arr, other, defvalue);
		else
			return make_radio(arr, other, defvalue);
	}

	public static String make_buttons(String arr) {
		String[] arrs = arr.split(",");
		String result = "";
		for (String rs : arrs) {
			// 每项格式为 "按钮文字|跳转地址"
			String button[] = rs.split("\\|");
			// An item without a '|' has no button[1] and throws ArrayIndexOutOfBoundsException;
			// the part after the bar is assigned to location.href on click.
			result += "<input type='button' value='" + button[0] + "' class='post_bt' onclick='location.href=\"" + button[1] + "\"' /> &nbsp; ";
		}
		return result;
	}

	/**
	 * 根据所查询到的对象判断是否有数据
	 * 
	 * @param objList
	 * @param rows
	 * @param msg
	 * @return
	 */
	public static String print_norow(BizObject objList, String rows, String msg) {
		// rows is written as the colspan of one cell that holds msg, and any non-empty objList
		// yields an empty string.
		if (objList.size() == 0)
			return "<tr><td colspan='" + rows + "'>" + msg + "</td></tr>";
		return "";
	}

	public static String print_norow(BizObject objList, String rows) {
		return print_norow(objList, rows, "暂时无任何记录");
	}

	/**
	 * 查询静态 ikey 对应文本值
	 * 
	 * @param ikey
	 * @return
	 */
	public static String config(String ikey) {
		QueryFactory qf = new QueryFactory("item");
		// ikey is placed in a LIKE pattern, so % or _ in it match as wildcards; the name of the
		// first matching row is returned, and null when none matches.
		qf.setHardcoreFilter(" ikey LIKE '" + ikey + "' ");
		try {
			List<BizObject> result = qf.query();
			if (result.size() == 0)
				return null;
			else
				return result.get(0).getString("name");
		} catch (SQLException e) {
			// A query failure prints the trace and falls through to return an empty string, not
			// null.
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 查询字典 id 对应的字典数据列表
	 * 
	 * @param category
	 * @return
	 * @throws SQLException
	 */
	public static List<BizObject> get_configs(String category) throws SQLException {
		QueryFactory qf = new QueryFactory("dictionary");
		qf.setHardcoreFilter(" id LIKE '" + category + "' ");
		List<BizObject> result = qf.query();
		// Two lookups: the dictionary row whose id matches category, then the item rows whose
		// dicid matches that row's id; with no dictionary match the empty first list is returned.
		if (result.size() == 0)
			return result;

		qf = new QueryFactory("item");
		qf.setHardcoreFilter(" dicid LIKE '" + result.get(0).getId() + "' ");
		return qf.query();
	}

	public static String getFormatedDate(Date date) {
		String formatstring = "";
		SimpleDateFormat sdf = new SimpleDateFormat();
		// formatstring is always empty here, so the pattern is always yyyy-MM-dd HH:mm; a null
		// date gives an empty string.
		if (formatstring.equals("")) {
			formatstring = "yyyy-MM-dd HH:mm";
		}
		sdf.applyPattern(formatstring);
		if (date != null)
			return sdf.format(date);
		return "";
	}

	public static String state_color(String str) throws SQLException {
		// The configured list is wrapped in commas and searched for str plus a comma, e.g.
		// "done,ok" becomes ",done,ok," and "ok" is found. Green is checked first, so a word in
		// both lists is shown green.
		String word_color_green = "," + config("word_color_green") + ",";
		if (word_color_green.indexOf(str + ",") > -1)
			return "<span style='color:#090'>" + str + "</span>";
		String word_color_red = "," + config("word_color_red") + ",";
		if (word_color_red.indexOf(str + ",") > -1)
			return "<span style='color:#ff0000'>" + str + "</span>";
		return str;
	}

	/**
	 * Prints the names of all methods declared on Utility, then finds the public no-argument bb
	 * and the public no-argument constructor and invokes bb on a new instance; any reflection
	 * failure is printed and the fixed message is still returned.
	 */
	public String aa() {
		try {
			Class cls = Class.forName("tool.basic.Utility");
			Class partypes[] = new Class[0];
			Method[] methods = cls.getDeclaredMethods();
			for (Method m : methods)
				System.out.println("方法名:" + m.getName());
			Method meth = cls.getMethod("bb", partypes);
			Class par[] = null;
			Constructor ct = cls.getConstructor(par);
			Object arglist[] = new Object[0];
			meth.invoke(ct.newInstance(null), arglist);
		}
		catch (Exception e) {
			e.printStackTrace();
			System.err.println(e);
		}
		return "已调用了 aa";
	}

	public void bb() {
		System.out.println("打印");
	}

	public static void main(String[] args) {
		// 通过反射生成对象，并调用对象中的方法
		Utility u = new Utility();
		System.out.println(u.aa());
	}

	/**
	 * 判断是否主键ID
	 * @param str
	 * @return
	 */
	public static Boolean is_id(String str) {
		// Only the shape is tested: length 36 with the first hyphen at index 8, as in the
		// hyphenated UUID text form; the other characters are not checked.
		if (str.length() == 36 && str.indexOf("-") == 8)
			return true;
		return false;
	}
}
