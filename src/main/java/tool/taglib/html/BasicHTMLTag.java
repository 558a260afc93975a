/*
 * Base for JSP tags that render HTML elements. It holds the name, value, style, event and state
 * attributes that the container sets, and builds attribute fragments that subclasses place in
 * their markup. Each prepare method returns a fragment whose attributes each begin with a space,
 * or an empty string when nothing is set, so results can be joined directly.
 */
package tool.taglib.html;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * 各 html 标签的基类：name/value 属性，页面对象查找，以及输入框、样式、事件属性的输出
 */
@SuppressWarnings("serial")
public class BasicHTMLTag extends TagSupport
{
	/** 输出属性值时用的引号 */
	protected String ch = "\"";
	/** 原样附加到元素上的其他 html */
	protected String otherhtml = "";
	private String name;
	private Object value;
	private String style;
	private String styleClass;
	private String onclick;
	private String onchange;
	private String readonly;
	private String disabled;

	/** 按名字在 page、request、session、application 中查找对象 */
	public Object findObj(String objName)
	{
		// PageContext.findAttribute throws NullPointerException on a null name, so null is
		// answered here first.
		if (objName == null)
			return null;
		return pageContext.findAttribute(objName);
	}

	private String attr(String attrName, String attrValue)
	{
		// A null or empty value drops the whole attribute, so an unset style emits nothing rather
		// than style="".
		if (attrValue == null || attrValue.equals(""))
			return "";
		// The value sits between ch quotes as given; e.g. attr("id", "f1") gives ' id="f1"'.
		return " " + attrName + "=" + ch + attrValue + ch;
	}

	/** id、只读、禁用 */
	protected String prepareInputField()
	{
		// getId is the tag's id attribute, which TagSupport holds.
		String s = attr("id", getId());
		// Only the text "true", in any case, turns on readonly or disabled; any other value, null
		// included, leaves them off.
		if ("true".equalsIgnoreCase(readonly))
			s += " readonly";
		if ("true".equalsIgnoreCase(disabled))
			s += " disabled";
		return s;
	}

	protected String prepareStyles()
	{
		return attr("style", style) + attr("class", styleClass);
	}

	protected String prepareEventHandlers()
	{
		return attr("onclick", onclick) + attr("onchange", onchange);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public void setOtherhtml(String otherhtml)
	{
		// Null becomes empty, so subclasses can append otherhtml without a null check.
		this.otherhtml = otherhtml == null ? "" : otherhtml;
	}

	public void setStyle(String style)
	{
		this.style = style;
	}

	public void setStyleClass(String styleClass)
	{
		this.styleClass = styleClass;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void setOnchange(String onchange)
	{
		this.onchange = onchange;
	}

	public void setReadonly(String readonly)
	{
		this.readonly = readonly;
	}

	public void setDisabled(String disabled)
	{
		this.disabled = disabled;
	}
}
