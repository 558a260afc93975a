/*
 * Writes a breadcrumb span: a home link to the configured homepage_url, then one link for each
 * entry of the current ActionHandler's location stack, in stack order.
 */
package tool.taglib.html;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Logger;

import sand.actionhandler.system.ActionHandler;

import tool.basic.Utility;

/**
 * 输出当前页面位置导航：首页加上 ActionHandler 的位置栈
 */
@SuppressWarnings("serial")
public class LocationTag extends BasicHTMLTag
{
    static Logger logger = Logger.getLogger(LocationTag.class);// log

    public int doStartTag() throws JspException
    {
        String locationstr = "<span class='location'>您的位置：<a target='main' href='" + Utility.config("homepage_url") + "'>首页</a>";
        List<String[]> v = ActionHandler.currentActionHandler().getLocationStack();
        if (v != null)
        {
            int i = 0;
            // Each entry is read as {label, url, target} and needs at least three elements. A null
            // target opens in the main frame, a non-empty one opens in that frame, and an empty
            // one gets no target attribute.
            for (String[] l : v)
            {
                i++;
                if (l[2] == null)
                {
                    locationstr += " > <a  target='main' href='" + l[1] + "'>" + l[0] + "</a>";
                }
                else
                    if (!l[2].equals(""))
                    {
                        locationstr += " > <a  target='" + l[2] + "' href='" + l[1] + "'>" + l[0] + "</a>";
                    }
                    else
                    {
                        locationstr += " > <a  href='" + l[1] + "'>" + l[0] + "</a>";
                    }
            }
        }
        locationstr += "</span>";
        try
        {
            pageContext.getOut().write(locationstr);
        }
        catch (IOException e)
        {
            // A write failure is only printed; the tag still includes its body.
            e.printStackTrace();
        }
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
        return EVAL_PAGE;
    }
}
