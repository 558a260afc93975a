/*
 * Splits a delimited string into tokens, sorts them in natural String order, and joins them again
 * with the same delimiter. Any failure prints the exception and yields null.
 */
package tool.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 数组排序及数据操作
 * 
 */
public class Sort {

	/**
	 * Has a return type, so this is an ordinary method named Sort, not a constructor.
	 */
	public void Sort() {

	}

	/**
	 * 数据排序
	 * 
	 * @param p_SortDataStr
	 *            拆分的数据内容
	 * @param p_Delimiter
	 *            定义数据中的分隔符
	 * @return String 排序后的数据
	 */
	public static String sortData(String p_SortDataStr, String p_Delimiter) {
		String result = null;
		List sortDataArray = new ArrayList();
		String temp = "";
		try {
			// Null input gives null. StringTokenizer treats each character of the delimiter as a
			// separator and drops empty tokens, so "b,,a" with "," gives "a,b".
			if (p_SortDataStr != null && p_Delimiter != null) {
				// 拆分数据
				StringTokenizer sortDataToken = new StringTokenizer(
						p_SortDataStr, p_Delimiter);
				while (sortDataToken.hasMoreTokens()) {
					sortDataArray.add(sortDataToken.nextToken());
				}

				// 排序
				Collections.sort(sortDataArray);
				// 合并数据成字符串
				for (int i = 0; i < sortDataArray.size(); i++) {
					// String order compares UTF-16 code units, so "200b02" sorts before "200b中2".
					if (i == 0)
						temp = (String) sortDataArray.get(i);
					else
						temp = temp + p_Delimiter
								+ (String) sortDataArray.get(i);
				}
				result = temp;
			}
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		} finally {
			return result;
		}
	}

	public static void main(String args[]) {
		try {
			String sortDataStr = "101c01,200b01,200b中2,100b01,200b02";
			Sort so = new Sort();
			String result = so.sortData(sortDataStr, ",");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
