/*
 * Tree node wrapping a GroupInfo; it reports level -1 and answers false to every isChildOf query.
 */
package com.zentevio.mobile.epms.project;

import com.zentevio.mobile.epms.domain.GroupInfo;
import com.zentevio.mobile.epms.tree.TreeNode;

public class GroupNode extends TreeNode {

	public GroupNode(String text, String value, GroupInfo group) {
		super(text, value, group);
	}

	public GroupInfo getCore() {
		return (GroupInfo) super.getCore();
	}

	@Override
	public int getLevel() {
		return -1;
	}

	@Override
	public boolean isChildOf(TreeNode parentNode) {
		return false;
	}

}
