/*
 * Writes a value chosen by the trimmed tag body. A plain key is looked up with Utility.config, and
 * a body of the form dicid.itemid is looked up in the uncached pick map for dicid.
 */
package tool.taglib.html;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.log4j.Logger;

import sand.depot.tool.system.SystemKit;

import tool.basic.Utility;

// 输出配置项或参数表中的值：标签体为 key 时取配置，为 dicid.itemid 时取参数表
public class GlobalTag extends BodyTagSupport
{
    private Logger logger = Logger.getLogger(GlobalTag.class);

    public int doEndTag() throws JspException
    {
        String tag_body = bodyContent.getString();
        // A body containing ( writes nothing, and so does a body that splits into three or more
        // dot-separated parts.
        if (tag_body.indexOf("(") == -1)
        {
            try
            {
                String[] bodys = tag_body.trim().split("\\.");
                if (bodys.length == 1)
                {
                    pageContext.getOut().write(Utility.config(tag_body.trim()));
                }
                else
                    if (bodys.length == 2)
                    {
                        pageContext.getOut().write(getGlobalParam(bodys[0], bodys[1]));
                    }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                logger.error("", e);
            }
        }
        return EVAL_PAGE;
    }

    /**
     * Returns the map entry for itemid cast to String; an SQLException is logged and gives the
     * empty string.
     */
    public String getGlobalParam(String dicid, String itemid)
    {
        try
        {
            Map m = SystemKit.getNoCachePickMap(dicid);
            return (String) m.get(itemid);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            logger.error("", e);
            return "";
        }
    }
}
