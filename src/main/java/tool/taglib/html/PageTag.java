/*
 * Renders pagination controls for the PageVariable found under the name pageVariable, plus a
 * hidden page field and the script that drives them. The controls call pages(p), which points
 * form1 at getAction(), stores the zero-based page index in the hidden field and submits.
 * orderby(zd) toggles the orderBy field between zd and zd desc, clears the page field and
 * resubmits. The host page therefore needs a form named form1 and an element with id orderBy.
 */
package tool.taglib.html;

import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Logger;

import tool.dao.BizObject;
import tool.dao.JDO;
import tool.dao.PageVariable;
import tool.dao.QueryFactory;

/**
 * @summary 分页导航标签,根据 pageVariable 输出翻页链接和跳转输入框
 * 
 */
public class PageTag extends BasicHTMLTag
{
    static Logger logger = Logger.getLogger(PageTag.class);// log
    int size = 15;
    private String defaultText = "";// 默认文本
    BizObject bizobj;// 数据对象
    private String cacheable = "true";// 是否读缓存的参数表
    String id;
    private String functionid;
    private String type;// 为 simple 时只输出首页/上一页/下一页
    private String nestTable;
    private String action;

    /**
     * 此方法用于二级表的取值java obj.property
     */
    private String getContentForTable(String tableName, String value)
    {
        String table = tableName;
        String content = "";
        StringTokenizer token = new StringTokenizer(table, ".");
        if (token.countTokens() == 2)
        {
            String objName = token.nextToken();
            String objProperty = token.nextToken().toLowerCase();
            content = QueryFactory.getDescById(objName, objProperty, value);
        }
        return content;
    }

    public int doStartTag() throws JspException
    {
        try
        {

            // The value attribute only acts as a switch: when it is null, nothing is written and
            // the body is skipped.
            if (getValue() == null)
                return SKIP_BODY;
            String output = "";
            PageVariable pv = (PageVariable)super.findObj("pageVariable");
            // Without a PageVariable, a hint to call preparePageVariable is printed instead of the
            // controls.
            if (pv == null)
            {
                output = "请在分页方法中传入 this.preparePageVariable() 参数,谢谢";
                pageContext.getOut().write(output);
                return EVAL_BODY_INCLUDE;
            }
            // 可翻页重要地方
            output += "<div class='pages'>";
            // Simple mode shows first and previous only when hasPreviousPage is set, and next only
            // when hasNextPage is set.
            if (type != null && type.equals("simple"))
            {
                output += pv.hasPreviousPage ? " <a href='javascript:pages(0)' title='首页'>首页</a> " : "";
                output += pv.hasPreviousPage ? " <a href='javascript:pages(" + (pv.npage - 1) + ")' title='上一页'> 上一页 </a> "
                        : "";
                output += pv.hasNextPage ? " <a href='javascript:pages(" + (pv.npage + 1) + ")' title='下一页'> 下一页 </a> " : "";
            }
            else
            {
                output += (pv.npage != 0) ? " <a href='javascript:pages(0)' title='首页'>首页</a> " : "";
                output += (pv.npage > 0) ? " <a href='javascript:pages(" + (pv.npage - 1) + ")' title='上一页'><<</a> " : "";
                // Shows up to ten numbered links around the current page. Index i-5 runs from
                // npage-5 to npage+4, is clipped to 0..totalpage-1, and is labelled i-4 as a
                // one-based number. With npage 7 and totalpage 9, indexes 2 to 8 appear as 3 to 9,
                // and index 7 (label 8) gets class select with no link.
                for (int i = pv.npage; i < pv.npage + 10; i++)
                {
                    if (i - 5 >= 0 && i - 5 <= pv.totalpage - 1)
                    {
                        output += "<a title='第" + (i - 4) + "页' ";
                        output += (pv.npage == i - 5) ? (" class='select' ") : ("href=' javascript:pages(" + (i - 5) + ")' ");
                        output += ">" + (i - 4) + "</a> ";
                    }
                }
                // Next appears on every page before the last. Last appears when npage is not the
                // final index and there is at least one page.
                output += (pv.npage < pv.totalpage - 1) ? " <a href='javascript:pages(" + (pv.npage + 1)
                        + ")' title='下一页'>>></a> " : "";
                output += ((pv.npage != pv.totalpage - 1) && (pv.totalpage != 0)) ? " <a href='javascript:pages("
                        + (pv.totalpage - 1) + ")' title='尾页'>尾页</a> " : "";
                // The page-size box shows the current size, and the jump box is prefilled with the
                // one-based page. Both boxes strip non-digits as typed. The confirm link calls
                // pages(value-1), or pages(0) when the box is empty.
                output += "&nbsp; 共 " + pv.rowcount + " 条记录 / " + pv.totalpage
                        + " 页 &nbsp; 每页显示 <input size='3' name='pagesize' id='pagesize' value='" + pv.getPagesize()
                        + "' onkeyup='this.value=this.value.replace(/\\D/g,\"\")' onafterpaste='this.value=this.value.replace(/\\D/g,\"\")' type='text' /> 条记录 &nbsp; 到第 <input size='3' id='ttpages' value='"
                        + (pv.npage + 1) + "' "
                        + "onkeyup='this.value=this.value.replace(/\\D/g,\"\")' onafterpaste='this.value=this.value.replace(/\\D/g,\"\")' type='text' /> 页 &nbsp; <a href='javascript:if(document.getElementById(\"ttpages\").value==\"\"){pages(0);}"
                        + "else{pages(document.getElementById(\"ttpages\").value-1);}' />确定</a>";
            }
            String s = "function orderby(zd)"
                    + "{var orderbyid=document.getElementById('orderBy');"
                    + "var sddf=zd+' desc';" + "if(orderbyid.value==sddf){orderbyid.value=zd;}" + "else{orderbyid.value=zd+' desc';}"
                    + "document.getElementById('page').value='';document.form1.submit();}";
            // The hidden page field starts as the current zero-based npage.
            output += "<input type='hidden' id='page' name='page' value='"
                    + pv.npage
                    + "' /><script>"
                    + "function pages(p){document.form1.action='"
                    + this.getAction()
                    + "';"
                    + "document.getElementById('page').value=p;" + "document.form1.submit();" + "}" + s + "</script></div>";

            if (output.equals(""))
                output = this.defaultText;
            pageContext.getOut().write(output);
        }
        catch (Exception e)
        {
            // Any exception is logged; the output built so far is not written.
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

    public String getAction()
    {
        // Adds a leading slash when missing, e.g. list.do becomes /list.do, so the form action is
        // root-relative.
        if (this.action.indexOf("/") == 0)
        {
            return this.action;
        }
        else
            return "/" + this.action;
    }

    public void setAction(String nt)
    {
        this.action = nt;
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
     * @return the size
     */
    public int getSize()
    {
        return size;
    }

    /**
     * @param table
     *            the size to set
     */
    public void setSize(int table)
    {
        this.size = table;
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
