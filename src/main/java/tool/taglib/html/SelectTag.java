/*
 * Renders an HTML select element and its options. doStartTag resolves the current value from a
 * literal or an "object.property" page object. It starts the options with a placeholder built from
 * defaultValue and defaultText unless required is "true". It then appends options from a source
 * chosen by type: "Obj.prop" records, a page List named by listValue, a SystemKit pick list, or
 * the table attribute when type is null or empty. doStartTag writes only the opening select and
 * its options, and doEndTag writes the closing tag, so any tag body lands after the last option.
 */
package tool.taglib.html;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Logger;

import sand.depot.tool.system.SystemKit;

import tool.dao.BizObject;
import tool.dao.JDO;
import tool.dao.QueryFactory;

public class SelectTag extends BasicHTMLTag
{
	static Logger logger = Logger.getLogger(SelectTag.class);
	String table;
	BizObject bizobj;
	String id;
	private String type;

	private String cascade;
	private String showtype;

	public String getCascade()
	{
		return cascade;
	}

	public void setCascade(String cascade)
	{
		this.cascade = cascade;
	}
	/**
	 * Only the exact string "false" bypasses the pick-list cache in listOptions.
	 */
	private String cacheable = "true";

	/**
	 * Text and value of the leading placeholder option; required "true" removes that option.
	 */
	private String defaultText = "...";
	private String defaultValue = "";

	private String required;

	private String listValue;

	public String getTable()
	{
		return this.table;
	}

	public void setDefaultText(String text)
	{
		this.defaultText = text;
	}

	public String getDefaultText()
	{
		return this.defaultText;
	}

	public void setDefaultValue(String value)
	{
		this.defaultValue = value;
	}

	public String getDefaultValue()
	{
		return this.defaultValue;
	}

	public void setTable(String table)
	{
		this.table = table;
	}

	/**
	 * Same "Object.property" query as the radio tag, but a null table returns a fixed prompt text,
	 * which then appears inside the select in place of options. Rows are matched with getId()
	 * here, not getString("id").
	 */
	private String getOptionsForTable(String tableName, String value)
	{
		String table = tableName;
		String result = "";
		if (table == null)
		{
			return "请填写select tag的type";
		}
		StringTokenizer token = new StringTokenizer(table, ".");
		if (token.countTokens() == 2)
		{
			String objName = token.nextToken();
			String objProperty = token.nextToken().toLowerCase();

			BizObject dic = new BizObject(objName);
			QueryFactory dicQF = new QueryFactory(dic);
			List v = new ArrayList();
			try
			{
				v = dicQF.query();
			}
			catch (Exception e)
			{
			}
			String select = "";
			for (int i = 0; i < v.size(); i++)
			{
				dic = (BizObject) v.get(i);
				// There is no default or forced selection here; with no match, the browser shows
				// the first option, normally the placeholder.
				if (value.equals(dic.getId()))
				{
					select = "selected";
				}
				else
				{
					select = "";
				}
				result += "<option " + select + " value='" + dic.getId() + "'>" + dic.getString(objProperty) + "</option>";
			}
		}
		return result;
	}

	private String getOptionsForTable(String value)
	{
		this.table = getTable();
		return getOptionsForTable(this.table, value);
	}

	public String getSelectName()
	{
		return getName();
	}

	public String getScriptAddOn()
	{
		return "";
	}

	public int doStartTag() throws JspException
	{
		super.ch = "'";
		try
		{
			String bizInfo;
			if (getValue() == null)
			{
				bizInfo = "";
			}
			else
			{
				bizInfo = getValue().toString();
			}
			StringTokenizer token = new StringTokenizer(bizInfo, ".");

			String required = getRequired();

			// Placed first so an empty current value leaves the placeholder shown;
			// equalsIgnoreCase below means "TRUE" also drops it.
			String options = "<option value='" + this.defaultValue + "'>" + this.defaultText + "</option>";
			if ((required != null) && (required.equalsIgnoreCase("true")))
			{
				options = "";
			}

			String value = "";
			// Example: "emp.deptId" reads column "deptid" of page object "emp". A missing object,
			// or text with zero or several dots, is used literally.
			if (token.countTokens() == 2)
			{
				String objName = token.nextToken();
				String objProperty = token.nextToken().toLowerCase();
				BizObject bizObj = (BizObject) findObj(objName);
				if (bizObj != null)
				{
					value = bizObj.getString(objProperty);
				}
				else
				{
					value = bizInfo;
				}
			}
			else
			{
				value = bizInfo;
			}
			this.type = getType();
			if ((this.type != null) && (!this.type.equals("")) && (!this.type.equals("list")))
			{
				StringTokenizer tok = new StringTokenizer(this.type, ".");
				// Exactly one dot means an "Object.property" query; any other non-list type is a
				// pick-list id.
				if (tok.countTokens() == 2)
				{
					options = options + getOptionsForTable(this.type, value);
				}
				else
				{
					options = options + listOptions(this.type, value);
				}
			}
			else if ((this.type != null) && (this.type.equals("list")))
			{
				List v = (List)findObj(this.listValue);
				String select = "";
				if (v != null)
				{
					for (int i = 0; i < v.size(); i++)
					{
						BizObject dic = (BizObject)v.get(i);
						if (value.equals(dic.getString("id")))
						{
							select = "selected";
						}
						else
						{
							select = "";
						}
						this.showtype = getShowtype();
						// Unlike the radio tag, a non-empty showtype is itself the column name
						// used for the label; otherwise the "name" column is shown.
						if ((this.showtype != null) && (!this.showtype.equals(""))) {
							options = options + "<option " + select + " value='" + dic.getString("id") + "'>" + dic.getString(showtype) + "</option>";
						} else {
							options = options + "<option " + select + " value='" + dic.getString("id") + "'>" + dic.getString("name") + "</option>";
						}						
					}
				}
			}
			else
			{
				options = options + getOptionsForTable(value);
			}

			// The opening tag is built after the options, so a failure while building writes
			// neither.
			String outputText1 = "<select name='" + getSelectName() + "' " + prepareInputField() + prepareStyles() + " " + prepareEventHandlers() + " " + this.otherhtml + " >";
			outputText1 += options;
			pageContext.getOut().write(outputText1);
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
		try
		{
			// Runs whether or not doStartTag managed to write the opening tag.
			String outputText2 = "</select>";
			pageContext.getOut().write(outputText2);
			pageContext.getOut().write(getScriptAddOn());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logger.error(JDO.getStackTrace(e));
		}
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

	public String getRequired()
	{
		return this.required;
	}

	
	/**
	 * Pick-list options for a select. Cascade "true" recurses on each entry's id and groups
	 * non-empty children in an optgroup labelled by the entry's name. Entries without children
	 * become plain options. A null type throws, and a null value is treated as "".
	 */
	public String listOptions(String type, String value)
	{
		String _result = "";
		if (type == null)
		{
			throw new RuntimeException("the type you want to picklist is null");
		}

		if (value == null)
		{
			value = "";
		}

		List v = new ArrayList();
		try
		{
			if (this.cacheable.equals("false"))
			{
				v = SystemKit.getNoCachePickList(type);
			}
			else
			{
				v = SystemKit.getCachePickList(type);
			}

			BizObject dic = null;
			String select = "";
			for (int i = 0; i < v.size(); i++)
			{
				dic = (BizObject) v.get(i);

				// A self-referencing entry returns an error text in place of the options built so
				// far. Inside a cascade, that text is wrapped as a child group.
				if (type.equals(dic.getString("id")))
				{
					logger.error("find dead loop " + type + "  " + dic.getId());
					return "find dead loop " + type + "  " + dic.getId();
				}

				if ((getCascade() != null) && (getCascade().equals("true")))
				{
					String cas = listOptions(dic.getId(), value);
					if (!cas.trim().equals(""))
					{
						_result = _result + "<optgroup label='" + dic.getString("name") + "'>";
						_result = _result + cas;
						_result = _result + "</optgroup>";
					}
					else
					{
						if (value.equals(dic.getString("id")))
						{
							select = "selected";
						}
						else
						{
							select = "";
						}
						_result = _result + "<option " + select + " value='" + dic.getString("id") + "'>" + dic.getString("name") + "</option>";
					}
				}
								
				else
				{
					if (value.equals(dic.getString("id")))
					{
						select = "selected";
					}
					else
					{
						select = "";
					}
					_result = _result + "<option " + select + " value='" + dic.getString("id") + "'>" + dic.getString("name") + "</option>";
				}
			}

			return _result;
		}
		catch (Exception e)
		{
			// Logs at info level and returns the options built before the failure.
			logger.info(JDO.getStackTrace(e));
			e.printStackTrace();
		}
		return _result;
	}

	public void setRequired(String required)
	{
		this.required = required;
	}

	public String getCacheable()
	{
		return this.cacheable;
	}

	public void setCacheable(String cacheable)
	{
		this.cacheable = cacheable;
	}

	public String getListValue()
	{
		return this.listValue;
	}

	public void setListValue(String listValue)
	{
		this.listValue = listValue;
	}

	public String getShowtype() {
		return showtype;
	}

	public void setShowtype(String showtype) {
		this.showtype = showtype;
	}
}
