package com.zentevio.mobile.epms.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tree node
 * 
 */

public abstract class TreeNode {
	private TreeNode parent;
	/**
	 * getChildren hands out this list itself, so direct edits bypass the parent links set by add.
	 */
	private List<TreeNode> children = new ArrayList<TreeNode>();
	
	private String text;
	private String value;
	private int icon = -1;
	private boolean isChecked = false;
	private boolean isExpanded = false;
	private boolean hasCheckBox = true;
	private Object core;
	
	public TreeNode(String text, String value, Object core) {
		this.text = text;
		this.value = value;
		this.core = core;
	}

	public Object getCore(){
		return core;
	}
	
	public void updateCore(Object core){
		this.core = core;
	}
	
	public void setParent(TreeNode parent) {
		this.parent = parent;
	}

	public TreeNode getParent() {
		return parent;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public String getText() {
		return text;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
	
	public int getIcon() {
		return icon;
	}
	
	public boolean isRoot() {
		return parent == null;
	}
	
	public List<TreeNode> getChildren() {
		return children;
	}
	
	/**
	 * Duplicates are judged by equals, that is by core. A child with an equal core is ignored and
	 * its parent is left unchanged.
	 */
	public void add(TreeNode child) {
		if(!children.contains(child)) {
			children.add(child);
			child.setParent(this);
		}
	}

	public void clear() {
		children.clear();
	}
	
	/**
	 * The removed child keeps its parent reference, so it still reports a non-zero level.
	 */
	public void remove(TreeNode child) {
		if(children.contains(child)) {
			children.remove(child);
		}
	}

	public void remove(int location) {
		children.remove(location);
	}
	
	/**
	 * Get node level
	 * @return Level
	 */
	public int getLevel() {
		// Walks the parent chain: a root is 0 and its child is 1. A cycle in the parent links
		// would recurse without end.
		return parent == null ? 0 : parent.getLevel() + 1;
	}
	
	/**
	 * Set whether the node is checked
	 * @param isChecked Is checked
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	/**
	 * Whether the node is checked
	 * @return Checked
	 */
	public boolean isChecked() {
		return isChecked;
	}
	
	/**
	 * Whether set check box
	 * @param hasCheckBox Contain
	 */
	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}
	
	/**
	 * Whether there is a check box
	 * @return Contain
	 */
	public boolean hasCheckBox() {
		return hasCheckBox;
	}
	
	/**
	 * Whether the node has no children
	 */
	public boolean isLeaf() {
		// Counts the children; the result is true only for an empty list.
		int cnt = 0;
		Iterator<TreeNode> iterator = children.iterator();
		while(iterator.hasNext()) {
			cnt++;
			iterator.next();
		}
		return cnt < 1;
	}

	/**
	 * Whether the node is expanded
	 */
	public boolean isExpanded() {
		return isExpanded;
	}

	/**
	 * Set whether to expand
	 */
	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
	
	/**
	 * Whether parent nodes have been collapse
	 */
	public boolean isParentCollapsed() {
		// A root checks its own flag. Nodes below it check only their ancestors, never themselves.
		if(parent == null) {
			return isExpanded == false;
		} else {
			return parent.isExpanded() == false ? true : parent.isParentCollapsed();
		}
	}
	
	/**
	 * Determine whether this node is a child of the given node
	 * @param parent Will determine nodes
	 * @return Compare results
	 */
	public abstract boolean isChildOf(TreeNode parent);

	@Override
	public boolean equals(Object o) {
		if(o instanceof TreeNode) {
			TreeNode node = (TreeNode) o;
			// core must be non-null, or this throws NullPointerException.
			return this.core.equals(node.getCore());
		}

		return false;
	}
}
