/*
 * Shows a weekday node as a label plus a no-task hint, and shows or hides its child node views
 * when toggled.
 */
package com.zentevio.mobile.epms.running;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.scrolltree.TreeNodeView;
import com.zentevio.mobile.epms.scrolltree.TreeNodeViewProvider;
import com.zentevio.mobile.epms.tree.TreeNode;

public class WeekDayNodeView extends TreeNodeView {
	private TextView weekday;
	private TextView notask;
	private boolean assignedImg = false;

	public WeekDayNodeView(Context context, TreeNode node,
			TreeNodeViewProvider nodeViewProvider, ViewGroup parent) {
		super(context, node, nodeViewProvider, parent);

		weekday = (TextView) this.getViewGroup().findViewById(R.id.weekday);
		weekday.setText(node.getText());
		notask = (TextView) this.getViewGroup().findViewById(R.id.notask);

		// The hint is decided once, from the node's children at construction, and this class does
		// not recompute it.
		if (node.getChildren().size() > 0) {
			notask.setVisibility(View.GONE);
		} else {
			notask.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void expandOrCollapse() {
		// Branches on the node's expanded flag, which this class does not change, so the caller
		// must keep that flag current for toggling to alternate.
		if (node.isExpanded()) {
			collapse();
		} else {
			expand();
		}
	}

	@Override
	public void expand() {
		for (final TreeNodeView nodeView : children) {
			nodeView.getViewGroup().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void collapse() {
		for (TreeNodeView nodeView : children) {
			nodeView.getViewGroup().setVisibility(View.GONE);
		}
	}

	@Override
	protected int getViewGroupId() {
		return R.layout.l_epms_project_tree_weekday;
	}

}
