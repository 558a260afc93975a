/*
 * Node of a display tree holding a value, a URL, display text, a folder flag and a mutable list of
 * child nodes; children can be added whatever the folder flag says.
 */
package tool.util.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录树的节点：值(如组织号)、链接、显示文字，目录节点带子节点
 */
public class TreeItem {
	private String value;
	private String url;
	private String text;
	private boolean folder;
	/**
	 * Raw list; every entry must be a TreeItem, because clean casts each one.
	 */
	private List subItems = new ArrayList();

	public TreeItem(String value, String url) {
		this(value, url, false);
	}

	public TreeItem(String value, String url, boolean folder) {
		this.value = value;
		this.url = url;
		this.folder = folder;
		// The display text starts as the value until setText replaces it.
		this.text = value;
	}

	public String getStringValue() {
		return value;
	}

	public String getUrl() {
		return url;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isFolder() {
		return folder;
	}

	public void setToFolder() {
		folder = true;
	}

	public void setToNode() {
		folder = false;
	}

	public void addSubItem(TreeItem item) {
		subItems.add(item);
	}

	public List getSubItems() {
		// Returns the live list, so a caller's changes alter this node's children.
		return subItems;
	}

	/** 释放整棵子树 */
	public void clean() {
		// Depth-first: each descendant's list is emptied before this node's own list is cleared.
		for (int i = 0; i < subItems.size(); i++)
			((TreeItem) subItems.get(i)).clean();
		subItems.clear();
	}

	/** 树上显示的文字 */
	public String toString() {
		return text;
	}
}
