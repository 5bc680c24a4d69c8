/*
 * Scroll-view tree that fills the list layout with views for the root nodes, setting each
 * subtree's expanded state before its view is created. A root task node without a milestone id is
 * collapsed, and a root task node with one keeps its current state. Every other node expands when
 * its level is at most this class's own level field, and collapses when deeper. refresh is
 * delegated to the view provider.
 */
package com.zentevio.mobile.epms.projectdetail;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.running.TaskNode;
import com.zentevio.mobile.epms.scrolltree.ScrollTree;
import com.zentevio.mobile.epms.scrolltree.TreeNodeViewProvider;
import com.zentevio.mobile.epms.tree.TreeNode;

import java.util.List;

public class MilestoneScrollTree extends ScrollTree {
	private int level;
	
	public MilestoneScrollTree(Context context, ScrollView scroll, List<? extends TreeNode> roots, int level){
		super(context, scroll, roots, level);
	}
	
	public MilestoneScrollTree(Context context, ScrollView scroll, List<? extends TreeNode> roots, int level, TreeNodeViewProvider provider){
		super(context, scroll, roots, level, provider);
	}
	
	@Override
	protected void init(){
		LinearLayout linear = (LinearLayout) this.scroll.findViewById(R.id.list);
		// Clearing first keeps a repeated init from stacking duplicate rows.
		linear.removeAllViews();
		for (TreeNode node : this.roots) {
			this.initExpandLevel(node);
			this.provider.createView(node, linear);
		}
	}
	
	private void initExpandLevel(TreeNode node) {
		if (node.getParent() == null && node instanceof TaskNode) {
			TaskNode taskNode = (TaskNode)node;
			if (taskNode.getCore().gettMilestoneId() == null) {
				node.setExpanded(false);
			}
		} else {
			if (node.getLevel() > this.level) {
				node.setExpanded(false);
			} else {
				node.setExpanded(true);
			}
		}
		// Recursion visits every descendant, so the whole subtree is set before createView runs.
		for (TreeNode child : node.getChildren()) {
			this.initExpandLevel(child);
		}
	}

	@Override
	public void refresh() {
		this.provider.refresh();
	}
}
