/*
 * Builds, and optionally caches, a script block that describes a folder tree as a flat array of
 * "level+text|url" strings. Subclasses supply the tree through prepareRoot and prepareTree, and
 * getTreeContent calls them in that order. It then walks the result depth first through drawTree,
 * which appends to the shared treeContent field. The setters fill the script variables written
 * ahead of the array, and finished output goes into a static map keyed by rootid and url that
 * every instance shares. Two fixed script blocks, for styling, click toggling and cookie-kept fold
 * state, are returned separately by their getters.
 */
package tool.util.tree;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractFolderTree implements JspFolderTree{
	
	/**
	 * @return Returns the headScript.
	 */
	public String getHeadScript() {
		return headScript;
	}
	/**
	 * @return Returns the appendScript.
	 */
	public String getAppendScript() {
		return appendScript;
	}

	/**
	 * Shared by all instances and subclasses in the JVM. Nothing here removes entries, so once a
	 * key is stored its output is returned unchanged even after setters or the underlying data
	 * change.
	 */
	public static Map staticContent = new HashMap();
	/**
	 * When true, getTreeContent reads from and writes to staticContent; set it to false to rebuild
	 * on every call.
	 */
	boolean cacheable = true;
	String plusImgPath;
	String minusImgPath;
	String blankImgPath;
	String menuName = " ";
	String menuClass = "altmenustyle";
	/**
	 * Written into the script without quotes, so it must be a script expression such as a number.
	 */
	String menuIndent = "8";
	String target = "_self";
	/**
	 * @see tool.util.tree.JspFolderTree#setPlusImgPath(java.lang.String)
	 */
	public void setPlusImgPath(String imgPath) {
		plusImgPath = imgPath;
	}

	public void setMinusImgPath(String imgPath) {
		minusImgPath = imgPath;
	}

	public void setBlankImgPath(String imgPath) {
		blankImgPath = imgPath;
	}

	public void setMenuIndent(String mi){
		menuIndent = mi;
	}
	
	public void setMenuClass(String mi){
		menuClass = mi;
	}
	
	public void setMenuName(String newName) {
		menuName = newName;
	}

	public void setTarget(String t) {
		target = t;
	}
	/**
	 * @return Returns the target.
	 */
	public String getTarget() {
		return target;
	}
	public String getTreeContent() {
		// Key example: rootid "basic" and url "team.jsp" give "basic.team.jsp". Two trees with
		// both values equal share one cache entry even if their subclasses differ.
		String key = getRootid()+"."+getUrl();
		if (cacheable && staticContent.get(key)!=null){
			return staticContent.get(key).toString();
		}
		TreeItem root = prepareRoot();
		prepareTree(root);
		// The assignment restarts treeContent and drops any earlier build before drawTree appends
		// to it. Setter values are inserted as they are, without the escaping that node entries
		// get.
		treeContent=	"<script> \n" 
					+"manuname=\"" + menuName + "\"\n"
			 		+"menuclass=\"" + menuClass +"\"\n"
					+"menutarget=\""+target+"\"\n"
					+"menuindent="+menuIndent+"\n"
					+"menuplusimg=\"" + plusImgPath + "\" \n"
					+"menuminusimg=\"" + minusImgPath + "\" \n"
					+"menublankimg=\"" + blankImgPath + "\" \n"
					+"menuexpand=\"Expand\"\n"
					+"menucollapse=\"Collapse\"\n"
					+"menu=[ ";
		drawTree(root,0);
		root.clean();
		treeContent+="];\n"
					+" menuwrite(); \n"
					+" </script>";

		if (cacheable){
			staticContent.put(key,treeContent);
		}
		root.clean();

		return treeContent;
	}
	public abstract TreeItem prepareRoot();
	public abstract void prepareTree(TreeItem node);
	String treeContent = " ";
	/**
	 * Appends one quoted entry per node in preorder, so a parent precedes its children and an
	 * entry's level is its depth. Only the level-0 call omits the leading comma, which keeps the
	 * array literal valid. Example: root "All" with url "" and one child "Sales" with url
	 * "t.jsp?id=7" yield "0+All|" followed by ,"1+Sales|t.jsp?id=7". Children of a node not marked
	 * as a folder are not drawn.
	 */
	private void drawTree(TreeItem node, int level) {
		List subs = node.getSubItems();

		String entry = escapeScriptString(escapeHtml(String.valueOf(node)))
				+"|"+escapeScriptString(String.valueOf(node.getUrl()));
		if (level==0){
			treeContent+="\n"+"\""+level+"+"+entry+"\"";
		}else{
			treeContent+=",\n"+"\""+level+"+"+entry+"\"";
		}

		if (node.isFolder()){
			for (int i=0;i<subs.size();i++){
				TreeItem sub = (TreeItem) subs.get(i);
				int nextLevel = level+1;
				drawTree(sub , nextLevel);	
			}
		}
	}
	/**
	 * Replaces the five HTML-significant characters with entities and copies every other
	 * character.
	 */
	private static String escapeHtml(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i=0;i<s.length();i++){
			char c = s.charAt(i);
			switch (c){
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
	private static String escapeScriptString(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i=0;i<s.length();i++){
			char c = s.charAt(i);
			switch (c){
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default:
					if (c < 0x20 || c == '<' || c == '>' || c == '&'
							|| c == '\u2028' || c == '\u2029'){
						String hex = Integer.toHexString(c);
						sb.append("\\u");
						for (int j=hex.length();j<4;j++){
							sb.append('0');
						}
						sb.append(hex);
					}else{
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}
	/**
	 * Reopens the fold lists recorded in a cookie named after the page path, and on unload stores
	 * the indexes of open lists back into that cookie. It reads foldinglist as soon as it runs, so
	 * it depends on that list markup being present.
	 */
	private String appendScript = 

	"<script language=\"JavaScript1.2\"> \n"
	+"\t<!--  \n"
	+"\t/**\t\n"
	+"\t* Get cookie routine by Jane Doe \t\t\n"
	+"\t* (jane.doe@mail.example)\t\t\n"
	+"\t*/\t\t\n"
	+"\tfunction get_cookie(Name) {\t\t\n"
	+"\tvar search = Name + \"=\"\t\t\n"
	+"\tvar returnvalue = \"\";\t\t\n"
	+"\tif (document.cookie.length > 0) {\t\t\n"
	+"\toffset = document.cookie.indexOf(search)\t\t\n"
	+"\t// if cookie exists\t\t\n"
	+"\tif (offset != -1) { \t\t\n"
	+"\toffset += search.length\t\t\n"
	+"\t// set index of beginning of value\t\t\n"
	+"\tend = document.cookie.indexOf(\";\", offset);\t\t\n"
	+"\t// set index of end of cookie value\t\t\n"
	+"\tif (end == -1) end = document.cookie.length;\t\t\n"
	+"\treturnvalue=unescape(document.cookie.substring(offset, end))\t\t\n"
	+"\t}\t\t\n"
	+"\t}\t\t\n"
	+"\treturn returnvalue;\t\t\n"
	+"\t}\t\t\n"
	+"\t\t\n"
	+"\tif (get_cookie(window.location.pathname) != ''){\t\t\n"
	+"\tvar openresults=get_cookie(window.location.pathname).split(\" \")\t\t\n"
	+"\tfor (i=0 ; i < openresults.length ; i++){\t\t\n"
	+"\tfoldinglist[openresults[i]].style.display=''\t\t\n"
	+"\tdocument.all[foldinglist[openresults[i]].sourceIndex -\t\t\n"
	+"\t1].style.listStyleImage=\"url(open.gif)\"\t\t\n"
	+"\t}\t\t\n"
	+"\t}\t\t\n"
	+"\t\t\t\n"
	+"\tif (document.all){\t\t\n"
	+"\tvar nodelength=foldinglist.length-1\t\t\n"
	+"\tvar nodes=new Array(nodelength)\t\t\n"
	+"\tvar openones=''\t\t\n"
	+"\t}\t\t\n"
	+"\t\t\t\t\n"
	+"\tfunction check(){\t\t\n"
	+"\tfor (i=0 ; i <= nodelength ; i++){\t\t\n"
	+"\tif (foldinglist[i].style.display=='')\t\t\n"
	+"\topenones=openones + \" \" + i\t\t\n"
	+"\t}\t\t\n"
	+"\tdocument.cookie=window.location.pathname+\"=\"+openones\t\t\n"
	+"\t}\t\t\n"
	+"\t\t\n"
	+"\tif (document.all)\t\t\n"
	+"\tdocument.body.onunload=check\t\t\n"
	+"\t//-->\t\t\n"
	+"\t</script>\t\t\n"
	;

	/**
	 * Style rules for the foldheader and foldinglist ids, plus a document click handler. When a
	 * foldheader element is clicked, the handler shows or hides the element after it and swaps its
	 * bullet image.
	 */
	private String headScript =

	"<style>    \n"
	+"\t<!--    \n"
	+"\t#foldheader{cursor:hand ; font-weight:bold ;    \n"
	+"\tlist-style-image:     url(fold.gif)}    \n"
	+"\t#foldinglist{list-style-image:    url(list.gif)}    \n"
	+"\t//-->    \n"
	+"\t</style>    \n"
	+"\t<script language=\"JavaScript1.2\">    \n"
	+"\t<!--    \n"
	+"\t/**     \n"
	+"\t* Based on Folding Menu Tree     \n"
	+"\t* Dynamic Drive (www.dynamicdrive.com)    \n"
	+"\t* For full source code, installation instructions,    \n"
	+"\t* 100's more DHTML scripts, and Terms Of    \n"
	+"\t* Use, visit dynamicdrive.com    \n"
	+"\t*    \n"
	+"\t* Updated to support arbitrarily nested lists    \n"
	+"\t* by John Roe (john.roe@mail.example) November 2nd 1998    \n"
	+"\t*/    \n"
	+"    \n"
	+"\tvar head=\"display:''\"    \n"
	+"\timg1=new Image()    \n"
	+"\timg1.src=\"fold.gif\"    \n"
	+"\timg2=new Image()    \n"
	+"\timg2.src=\"open.gif\"    \n"
	+"    \n"
	+"\tfunction change(){    \n"
	+"\tif(!document.all)    \n"
	+"\treturn    \n"
	+"\tif (event.srcElement.id==\"foldheader\") {    \n"
	+"\tvar srcIndex = event.srcElement.sourceIndex    \n"
	+"\tvar nested = document.all[srcIndex+1]    \n"
	+"\tif (nested.style.display==\"none\") {    \n"
	+"\tnested.style.display=''    \n"
	+"\tevent.srcElement.style.listStyleImage=\"url(open.gif)\"    \n"
	+"\t}    \n"
	+"\telse {    \n"
	+"\tnested.style.display=\"none\"    \n"
	+"\tevent.srcElement.style.listStyleImage=\"url(fold.gif)\"    \n"
	+"\t}    \n"
	+"\t}    \n"
	+"\t}    \n"
	+"    \n"
	+"\tdocument.onclick=change    \n"
	+"    \n"
	+"\t//-->    \n"
	+"\t</script>    "
	;

	public boolean isCacheable() {
		return cacheable;
	}
	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}
	/**
	 * Returns the same result as getTreeContent, cache lookup included.
	 */
	public String getTreeContent2() {
		String result = this.getTreeContent();
		return result;
	}
	protected String url = "";
	/**
	 * Default first part of the cache key. With caching on, change it or url to keep different
	 * trees from sharing output.
	 */
	protected String rootid = "basic";
	public String getRootid() {
		return rootid;
	}
	public void setRootid(String rootid) {
		this.rootid = rootid;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
