/*
 * Turns a select box into a type-ahead combo box by emitting client script next to it. parseName
 * splits the tag name TYPE$column once. getSelectName and getScriptAddOn both call it before using
 * the parts, so either can be called first. The script overlays a text box on the select and moves
 * the selection to the first option whose text contains what is entered. It also mirrors the
 * chosen option into the text box and a hidden field.
 */
package tool.taglib.html;

import java.util.StringTokenizer;

import sand.depot.tool.system.ControllableException;

/**
 * 快速选择框,在下拉框上叠加一个输入框,输入时自动定位下拉框的选项
 * 
 */
public class QuickSelectTag extends SelectTag
{
    /**
     * Cached results of parseName; empty means the name has not yet been parsed.
     */
    private String objType = "";
    private String objColumn = "";

    /**
     * Splits the name on $ into an upper-cased type and a lower-cased column, e.g. order$Status
     * gives ORDER and status. A null name, or one that does not split into exactly two tokens,
     * throws ControllableException. Parsing runs only while either part is still empty.
     */
    public void parseName()
    {
        if (getName() == null)
            throw new ControllableException("name is null");
        if (objType.equals("") || objColumn.equals(""))
        {
            StringTokenizer token = new StringTokenizer(getName(), "$");
            if (token.countTokens() != 2)
                throw new ControllableException("name " + getName() + "is illegal");

            objType = token.nextToken().toUpperCase();
            objColumn = token.nextToken().toLowerCase();
        }
    }
    
    /**
     * Returns only the column part of the name, e.g. status for order$Status.
     */
    @Override
    public String getSelectName()
    {
        this.parseName();
        return objColumn;
    }

    /**
     * Builds the combo script for the parsed name. init inserts, after the select, a text box
     * named type+column and a hidden field named type$column, e.g. ORDER$status, which carries the
     * selected option's value. It places the text box over the select and clips the select to its
     * rightmost 18 pixels so only the arrow shows.
     */
    @Override
    public String getScriptAddOn()
    {
        this.parseName();
        // getL and getT sum offsetLeft and offsetTop up the offsetParent chain to get page
        // coordinates. The second script block calls init after 500 ms, binding a combox held in
        // variable a to the select named by the column. find stops at the first matching option
        // and calls change, which also selects and focuses the text box.
        String script = "<script language=\"javascript\">\n"
                + "function combox(objs,select){\n"
                + "this.objs=objs\n"
                + "this.name=select;\n"
                + "this.select=document.getElementsByName(select)[0];\n"
                + "/*要转换的下拉框*/\n"
                + "}\n"
                + "/*初始化对象*/\n"
                + "combox.prototype.init=function(){\n"
                + "var inputbox=\"<input name='"
                + objType
                + "\"+this.name+\"' onchange='\"+this.objs+\".find()' \" "
                + "\n"
                + "inputbox+=\"style='position:absolute;width:\"+(this.select.offsetWidth-16)+\";height:\"+this.select.offsetHeight+\";left:\"+getL(this.select)+\";top:\"+getT(this.select)+\"'>\""
                + "\n"
                + "var inputboxvalue=\"<input name='"
                + objType
                + "$\"+this.name+\"' type='hidden' onchange='\"+this.objs+\".find()' >\""
                + "\n"
                + "this.select.insertAdjacentHTML(\"afterend\",inputboxvalue)"
                + "\n"
                + "this.select.insertAdjacentHTML(\"afterend\",inputbox)"
                + "\n"
                + "with(this.select.style){"
                + "\n"
                + "left=getL(this.select)"
                + "\n"
                + "top=getT(this.select)"
                + "\n"
                + "position=\"absolute\""
                + "\n"
                + "clip=\"rect(0 \"+(this.select.offsetWidth)+\" \"+this.select.offsetHeight+\" \"+(this.select.offsetWidth-18)+\")\""
                + "\n"
                + "/*切割下拉框*/"
                + "\n"
                + "}"
                + "\n"
                + "this.select.onchange=new Function(this.objs+\".change()\")"
                + "\n"
                + "this.change()"
                + "\n"
                + "}"
                + "\n"
                + "/*初始化结束*/"
                + "\n"
                + "/*对象事件定义*/"
                + "\n"
                + "combox.prototype.find=function(){"
                + "\n"
                + "/*当搜索到输入框的值时,下拉框自动定位*/"
                + "\n"
                + "var inputbox=document.getElementsByName(\"" + objType + "\"+this.name)[0]"
                + "\n"
                + "with(this.select){"
                + "\n"
                + "for(i=0;i<options.length;i++)"
                + "\n"
                + "if(options[i].text.indexOf(inputbox.value)>=0){"
                + "\n"
                + "selectedIndex=i"
                + "\n"
                + "this.change();"
                + "\n"
                + "break;"
                + "\n"
                + "}"
                + "\n"
                + "}"
                + "\n"
                + "}"
                + "\n"
                + "combox.prototype.change=function(){"
                + "\n"
                + "/*定义下拉框的onchange事件*/"
                + "\n"
                + "var inputbox=document.getElementsByName(\""
                + objType
                + "\"+this.name)[0]"
                + "\n"
                + "var inputboxvalue=document.getElementsByName(\""
                + objType
                + "$\"+this.name)[0]"
                + "\n"
                + "inputboxvalue.value=this.select.options[this.select.selectedIndex].value;"
                + "\n"
                + "inputbox.value=this.select.options[this.select.selectedIndex].text;"
                + "\n" + "\n" + "with(inputbox){select();focus()};" + "\n" + "}" + "\n" + "/*\t对象事件结束*/" + "\n"
                + "/*公用定位函数(获取控件绝对坐标)*/" + "\n" + "function getL(e){" + "\n" + "var l=e.offsetLeft;" + "\n"
                + "while(e=e.offsetParent)l+=e.offsetLeft;" + "\n" + "return l" + "\n" + "}" + "\n" + "function getT(e){" + "\n"
                + "var t=e.offsetTop;" + "\n" + "while(e=e.offsetParent)t+=e.offsetTop;" + "\n" + "return t" + "\n" + "}" + "\n"
                + "/*结束*/" + "\n" + "</script>" + "\n" + "<script language=\"javascript\">" + "\n"
                + "setTimeout(\"init()\",500);" + "\n" + "function init(){" + "\n" + "var a=new combox(\"a\",\"" + objColumn + "\")"
                + "\n" + "a.init()" + "\n" + "}" + "\n" + "/*作用方法：" + "\n" + "var objs=new combox(var1,var2)" + "\n"
                + "var1:新生成的combox变量(如:a)" + "\n" + "var2:原下拉框的name" + "\n" + "objs.init():对象初始化" + "\n"
                + "注意:后台取值时用combox_var2进行取值" + "\n" + "*/" + "\n" + "</script>";
        return script;
    }
}
