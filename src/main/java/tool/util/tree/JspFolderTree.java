/*
 * Declares the icons, menu name and link target a page tree needs before getTreeContent renders
 * it.
 */
package tool.util.tree;

/**
 * 页面上的目录树菜单：getTreeContent() 输出调用 menuwrite() 的脚本
 */
public interface JspFolderTree {
	void setPlusImgPath(String imgPath);

	void setMinusImgPath(String imgPath);

	void setBlankImgPath(String imgPath);

	void setMenuName(String newName);

	void setTarget(String t);

	String getTreeContent();
}
