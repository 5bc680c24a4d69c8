/*
 * Tree node wrapping a Milestone; isChildOf returns false for every candidate, so this node never
 * reports itself as another node's child.
 */
package com.zentevio.mobile.epms.projectdetail;

import com.zentevio.mobile.epms.domain.Milestone;
import com.zentevio.mobile.epms.tree.TreeNode;

public class MilestoneNode extends TreeNode {

	public MilestoneNode(String text, String value, Milestone core) {
		super(text, value, core);
	}
	
	@Override
	public Milestone getCore(){
		return (Milestone)super.getCore();
	}
	
	@Override
	public boolean isChildOf(TreeNode parentNode){
		return false;
	}

}
