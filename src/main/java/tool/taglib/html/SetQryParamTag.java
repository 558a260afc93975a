/*
 * Writes hidden form inputs that carry query state into the next request. Four fixed page objects
 * (hardcoreFilter, dateColumn, startDate, endDate) each add one hidden input when found. Each
 * non-null column of the "qryParam" object or array then adds inputs named "prefix$column", with
 * one input per distinct non-empty element for String[] values. Everything is collected in one
 * string and written once. Values are placed inside the double-quoted value attribute as they are.
 */
package tool.taglib.html;

import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Logger;

import tool.dao.BizObject;
import tool.dao.JDO;

public class SetQryParamTag extends BasicHTMLTag
{
	static Logger logger = Logger.getLogger(SetQryParamTag.class);
	String table;
	BizObject bizobj;
	String id;
	private String type;

	public int doStartTag() throws JspException
	{
		try
		{
			String hardcoreFilter = "";
			String dateColumn = "";
			String startDate = "";
			String endDate = "";

			String content = "";

			Object o = findObj("hardcoreFilter");
			if (o != null)
			{
				hardcoreFilter = o.toString();
				content += "\n<input type=hidden name=\"hardcoreFilter\" value=\"" + hardcoreFilter + "\" />";
			}

			o = findObj("dateColumn");
			if (o != null)
			{
				dateColumn = o.toString();
				content += "\n<input type=hidden name=\"dateColumn\" value=\"" + dateColumn + "\" />";
			}

			o = findObj("startDate");
			if (o != null)
			{
				startDate = o.toString();
				content += "\n<input type=hidden name=\"startDate\" value=\"" + startDate + "\" />";
			}

			o = findObj("endDate");
			if (o != null)
			{
				endDate = o.toString();
				content += "\n<input type=hidden name=\"endDate\" value=\"" + endDate + "\" />";
			}

			Object qryParamObj = findObj("qryParam");
			BizObject[] params = null;

			// Returning here discards content, so without a qryParam object even the four fixed
			// inputs found above are not written.
			if (qryParamObj == null)
			{
				return 1;
			}

			// An array must be a BizObject[]; a single object is wrapped in a one-element array so
			// one loop serves both cases.
			if (qryParamObj.getClass().isArray())
			{
				params = (BizObject[]) qryParamObj;
			}
			else
			{
				params = new BizObject[1];
				params[0] = (BizObject) qryParamObj;
			}

			for (int i = 0; i < params.length; ++i)
			{
				BizObject param = params[i];

				String[] cols = param.getColumns();
				//当name为NULL时, 要放所有字段值到结果集中
				if ((param.getName() != null) && (!param.getName().equals("NULL")))
				{
					for (int j = 0; j < cols.length; ++j)
					{
						if (param.getObject(cols[j]) == null)
						{
							continue;
						}
						// String[] values take the multi-value branch; other values are written
						// once through getString.
						if (!param.getObject(cols[j]).getClass().isInstance(new String[1]))
						{
							content += "\n<input type=hidden name=\"" + param.getName() + "$" + param.getColumns()[j] + "\" value=\"" + param.getString(param.getColumns()[j]) + "\" />";
						}
						else
						{
							String[] values = (String[]) param.getObject(cols[j]);
							// Skips repeats and empty strings. Example: {"a", "", "a", "b"} yields
							// exactly two inputs, "a" and "b".
							HashMap cache = new HashMap();
							for (int k = 0; k < values.length; ++k)
							{
								if ((cache.containsKey(values[k])) || (values[k].equals("")))
								{
									continue;
								}								
								content += "\n<input type=hidden name=\"" + param.getName() + "$" + param.getColumns()[j] + "\" value=\"" + values[k] + "\" />";
								cache.put(values[k], "");
							}
						}
					}
				} else {
					// Columns come from the object's keys here, so their order follows the key
					// set's iteration order.
					Iterator colIter = param.keySet().iterator();
					while (colIter.hasNext()) {
						String col = (String)colIter.next();
						if (param.getObject(col) == null)
						{
							continue;
						}
						if (!param.getObject(col).getClass().isInstance(new String[1]))
						{
							content += "\n<input type=hidden name=\"" + "qryParam" + "$" + col + "\" value=\"" + param.getString(col) + "\" />";
						}
						else
						{
							String[] values = (String[])param.getObject(col);
							HashMap cache = new HashMap();
							for (int k = 0; k < values.length; ++k)
							{
								if ((cache.containsKey(values[k])) || (values[k].equals("")))
								{
									continue;
								}								
								content += "\n<input type=hidden name=\"" + "qryParam" + "$" + col + "\" value=\"" + values[k] + "\" />";
								cache.put(values[k], "");
							}
							
						}
						
					}
					
				}
			}
			// All inputs are written in a single call once every parameter is processed.
			pageContext.getOut().write(content);
		}
		catch (Exception e)
		{
			logger.error(JDO.getStackTrace(e));
			e.printStackTrace();
		}
		return 1;
	}

	public int doEndTag() throws JspException
	{
		return 6;
	}

	public String getType()
	{
		return this.type;
	}

	public void setType(String type)
	{
		this.type = type;
	}
}
