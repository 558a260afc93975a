/*
 * Renders one HTML checkbox input and marks it checked when the configured checkValue equals the
 * tag's value as a string. doStartTag writes the opening input with escaped name and value plus
 * the base-class field, style and event fragments. doEndTag writes a closing input tag. A write
 * failure in either method is logged and rendering goes on.
 */
package tool.taglib.html;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Logger;

import tool.dao.BizObject;
import tool.dao.JDO;

public class CheckBoxTag extends BasicHTMLTag
{
	static Logger logger = Logger.getLogger(CheckBoxTag.class);
	String checkValue;// 被选中的值
	BizObject bizobj;
	String id;
	private String type;
	private String required;// 必填特征

	public String getCheckValue()
	{
		return checkValue;
	}

	public void setCheckValue(String checkValue)
	{
		this.checkValue = checkValue;
	}

	public int doStartTag() throws JspException
	{
		try
		{
			String value = "";
			if (getValue() != null)
			{
				value = getValue().toString();
			}
			String checked = "";
			// A null value is compared as the empty string, so a checkValue of "" checks it. The
			// value attribute below still renders String.valueOf(null), which is the text null.
			if (getCheckValue() != null && getCheckValue().equals(value))
			{
				checked = " checked ";
			}
			String output = "<input type=\"checkbox\" name=\"" + escapeHtml(String.valueOf(getName())) + "\" value=\""
					+ escapeHtml(String.valueOf(getValue())) + "\"" + checked
					+ prepareInputField() + prepareStyles() + " " + prepareEventHandlers() + " " + otherhtml + " >";
			pageContext.getOut().write(output);
		} catch (Exception e)
		{
			logger.error(JDO.getStackTrace(e));
			e.printStackTrace();
		}
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Replaces the five HTML-special characters with entities and passes all other characters
	 * through, e.g. a<b"c becomes a&lt;b&quot;c.
	 */
	private static String escapeHtml(String s)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public int doEndTag() throws JspException
	{
		try
		{
			String endTag = "</input>";
			pageContext.getOut().write(endTag);
		} catch (Exception e)
		{
			e.printStackTrace();
			logger.error(JDO.getStackTrace(e));
		}
		return EVAL_PAGE;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * @return the required
	 */
	public String getRequired()
	{
		return required;
	}

	/**
	 * @param required
	 *            the required to set
	 */
	public void setRequired(String required)
	{
		this.required = required;
	}
}
