/*
 * Prints a read-only value without any input box, after an optional permission check. doStartTag
 * first resolves the raw value, either an obj.property reference read from a found BizObject or
 * the literal text. It translates that through type (a list lookup, an Obj.prop description query
 * or a parameter table), then optionally through nestType or nestTable. An empty result falls back
 * to defaultText, and the text is truncated to maxSize with the full text in a tooltip. Any
 * exception is logged and nothing further is written.
 */
package tool.taglib.html;

import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;

import org.apache.log4j.Logger;

import sand.actionhandler.system.ActionHandler;
import sand.depot.business.system.Employee;
import sand.depot.tool.system.SystemKit;

import tool.dao.BizObject;
import tool.dao.JDO;
import tool.dao.QueryFactory;

/**
 * @summary 此标签用于只读文本打印,不出现输入框,但包括与数据库|参数表的关联功能 type描述0,type指定数据字典类型,[参数表名]:与数据库列对应 type描述2 type=
 *          "list"<br>
 *          表示list哈希类型
 * 
 */
public class OutTag extends BasicHTMLTag
{
    static Logger logger = Logger.getLogger(OutTag.class);// log
    String table;// 与数据库对应
    /**
     * Null by default, so when this is left unset an empty result prints nothing.
     */
    private String defaultText = null;// 默认文本
    BizObject bizobj;// 数据对象
    private String cacheable = "true";// 是否读缓存的参数表
    String id;
    private String functionid;// 功能号控制,有此功能号表示不出现默认文本.
    private String type;// 二级或者参数表的值$OtherBillObject:$ParamID type="list": 列表取值
    private String nestTable;
    private String nestType;
    /**
     * Parsed with Integer.parseInt when non-empty; a non-numeric value throws, is logged by
     * doStartTag's catch, and nothing is written.
     */
    private String maxSize;//最大显示长度
    /**
     * Name passed to findObj to get the List of BizObjects searched when type is list.
     */
    private String listValue;
    

	public String getListValue()
    {
        return listValue;
    }


    public void setListValue(String listValue)
    {
        this.listValue = listValue;
    }


	public String getMaxSize() {
		return maxSize;
	}


	public void setMaxSize(String maxSize) {
		this.maxSize = maxSize;
	}


	/**
     * 此方法用于二级表的取值java obj.property
     */
    private String getContentForTable(String tableName, String value)
    {
        String table = tableName;
        String content = "";
        StringTokenizer token = new StringTokenizer(table, ".");
        // Only a two-part name such as Dept.NAME is queried, here as getDescById("Dept", "name",
        // value); any other form yields the empty string.
        if (token.countTokens() == 2)
        {
            String objName = token.nextToken();
            String objProperty = token.nextToken().toLowerCase();
            content = QueryFactory.getDescById(objName, objProperty, value);
        }
        return content;
    }
   
	private String getContentForTable(String value)
	{
		table = getTable();
		return getContentForTable(table, value);
	}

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
    
    public int doStartTag() throws JspException
    {
        try
        {
            String functionid = this.getFunctionid();
            if (functionid != null && !functionid.equals(""))
            {
            	Employee employee=null;
            	//TagJsp有可能ajax使用，有session，有currentuser两处权限，
            	HttpSession session=pageContext.getSession();
            	// Without a session the user comes from ActionHandler.currentUser(). With a
            	// session, only its employee attribute is used. A missing user prints 请登录 instead
            	// of the value.
            	if(session==null)
            	{
            		employee = ActionHandler.currentUser();
            	}
            	else
            	{
            		employee = (Employee) session.getAttribute("employee");
            	}
                if (employee == null)
                {
                    pageContext.getOut().write("请登录");
                    return EVAL_BODY_INCLUDE;
                }
                // functionid is comma-separated, and holding any one id is enough, e.g. B02 in
                // A01,B02. Without access, defaultText is printed if set, else 无权限.
                String[] ids = functionid.split(",");
                boolean can = false;
                for (String id : ids)
                {
					if (employee.canDo(id))
						can = true;
				}
                if (!can)
                {
                    if (defaultText != null)
                    {
                        pageContext.getOut().write(defaultText);
                        return EVAL_BODY_INCLUDE;
                    }
                    else
                    {
                        pageContext.getOut().write("无权限");
                        return EVAL_BODY_INCLUDE;
                    }
                }
            }
            String content = "";
            // A null value skips the body and writes nothing.
            if (getValue() == null)
            {
                return SKIP_BODY;
            }
            String bizInfo = getValue().toString();
            StringTokenizer token = new StringTokenizer(bizInfo, ".");
            String value="";
            // Exactly one dot, as in order.Status, reads property status of the object found under
            // order. If no object is found, the untrimmed original text is kept; any other text is
            // used trimmed.
            if (token.countTokens() == 2)
            {
                String objName = token.nextToken();
                String objProperty = token.nextToken().toLowerCase();
                // The cast assumes findObj returns a BizObject for that name; another type throws,
                // is logged and nothing is written.
                BizObject bizObj = (BizObject) super.findObj(objName);
                if (bizObj != null)
                {
                    value = bizObj.getString(objProperty);
                }
                else
                    value = this.getValue().toString();
            }
            else
            {
                value = this.getValue().toString().trim();
            }
            // An unset type is treated as empty, which prints the resolved value itself.
            type = this.getType();
            
            if (type == null)
                type = "";
            if (type.equals(""))
            {
                //直接本表中属性的输出
                content = value;
            }
            else
                if (type.equals("list"))
                {
                    //集合输出
                    List v;
                    v = (List)super.findObj(listValue);
                    String select = "";
                    if (v != null)
                    {
                        for (int i = 0; i < v.size(); i++)
                        {
                            BizObject dic = (BizObject) v.get(i);
                            // There is no break, so the name of the last matching element wins. No
                            // match leaves content empty, which leads to the default text.
                            if (value.equals(dic.getString("id")))
                            {
                               content =  dic.getString("name");
                            }
                        }
                    }
                }
                else
                    if (!type.equals("list"))
                    {
                        // A type with exactly one dot is treated as Obj.prop for a description
                        // query; any other non-list type names a parameter table whose entry for
                        // the value is printed.
                        StringTokenizer tok = new StringTokenizer(type, ".");
                        if (tok.countTokens() == 2)
                        {
                            // 二级表
                            content = this.getContentForTable(type, value);
                        }
                        else
                        {// 参数表
                            // Only the exact string false bypasses the cached parameter table; any
                            // other cacheable value uses the cache.
                            if (this.cacheable.equals("false"))
                                content = SystemKit.getParamById(type, value);// $ITEMID
                            else
                                content = SystemKit.getCacheParamById(type, value);// $ITEMID
                        }
                    }
            // 判断是否有描述,放到type后
            nestTable = getNestTable();
            nestType = getNestType();
            // nestType takes precedence over nestTable and is applied to the already translated
            // content. The output of the type lookup therefore becomes the input of the nest
            // lookup.
            if (nestType != null && !nestType.equals(""))
            {
                StringTokenizer tok = new StringTokenizer(nestType, ".");
                if (tok.countTokens() == 2)
                {
                    // 二级表
                    content = this.getContentForTable(nestType, content);
                }
                else
                {// 参数表
                    if (this.cacheable.equals("false"))
                        content = SystemKit.getParamById(nestType, content);// $ITEMID
                    else
                        content = SystemKit.getCacheParamById(nestType, content);// $ITEMID
                }
            }
            else if (nestTable != null && !nestTable.equals(""))
            {
                // 二级表
                content = this.getContentForTable(nestTable, content);
            }
            // A null lookup result is treated as empty.
            if (content == null)
            {
                content = "";
            }
            // Recorded before defaultText is substituted. Looked-up content is HTML-escaped on
            // output, while defaultText is written as given.
            boolean plainText = !content.equals("");
            if (content.equals(""))
            {
                content = this.defaultText;
            }
            if (content == null)
            {
                content = "";
            }
            String display = plainText ? escapeHtml(content) : content;
            if(getMaxSize()!=null && !getMaxSize().equals(""))
            {
            	int maxlen = Integer.parseInt(getMaxSize());
            	// Length is measured on the unescaped text. With maxSize 5 and content abcdefgh,
            	// the output is abcde... in a span whose title holds the full text.
            	if(content.length()>maxlen)
            	{
            		String shown = content.substring(0, maxlen);
            		display = "<span title='"+(plainText ? escapeHtml(content) : content)+"'>"+(plainText ? escapeHtml(shown) : shown)+"...</span>";
            	}
            }
            pageContext.getOut().write(display);
        }
        catch (Exception e)
        {
            logger.error(JDO.getStackTrace(e));
            e.printStackTrace();
        }
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
        return EVAL_PAGE;
    }

    public String getNestTable()
    {
        return nestTable;
    }

    public void setNestTable(String nt)
    {
        this.nestTable = nt;
    }

    public String getNestType()
    {
        return nestType;
    }

    public void setNestType(String nt)
    {
        this.nestType = nt;
    }

    public String getType()
    {
        return this.type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * @return the table
     */
    public String getTable()
    {
        return table;
    }

    /**
     * @param table
     *            the table to set
     */
    public void setTable(String table)
    {
        this.table = table;
    }

    public void setDefaultText(String text)
    {
        this.defaultText = text;
    }

    public String getDefaultText()
    {
        return this.defaultText;
    }

    /**
     * @return the functionid
     */
    public String getFunctionid()
    {
        return functionid;
    }

    /**
     * @param functionid
     *            the functionid to set
     */
    public void setFunctionid(String functionid)
    {
        this.functionid = functionid;
    }

    public String getCacheable()
    {
        return cacheable;
    }

    public void setCacheable(String cacheable)
    {
        this.cacheable = cacheable;
    }

}
