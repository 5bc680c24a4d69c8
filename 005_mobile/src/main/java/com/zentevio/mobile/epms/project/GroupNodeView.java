/*
 * Renders a group row in the scroll tree by inflating the group layout and building each child's
 * row view inside it through the provider. Tapping the row or its arrow, or the end of an
 * animation it listens to, toggles the group. Expansion state lives on the shared TreeNode:
 * expandOrCollapse flips it, then expand or collapse sets every child view's visibility and swaps
 * the arrow between the minus and plus icons.
 */
package com.zentevio.mobile.epms.project;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.scrolltree.TreeNodeView;
import com.zentevio.mobile.epms.scrolltree.TreeNodeViewProvider;
import com.zentevio.mobile.epms.tree.TreeNode;

public class GroupNodeView extends TreeNodeView implements View.OnClickListener, Animation.AnimationListener {
	private ImageView icon;
	private TextView mGroupNameView;
	private ImageView mExpandView;
	private GroupNode mGroupNode;

	@Override
	public void onAnimationEnd(Animation animation) {
		expandOrCollapse();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			expandOrCollapse();
		}
	};

	public GroupNodeView(Context context, TreeNode node,
			TreeNodeViewProvider provider, ViewGroup root) {
		super(context, node, provider, root);

		// The provider must hand this view a GroupNode; any other node type fails this cast.
		mGroupNode = (GroupNode) super.node;
		TextView topDivider = (TextView) getViewGroup().findViewById(
				R.id.top_divider);

		// The first group (order 0) has no divider above it, and neither does a group when the
		// model has no groups. INVISIBLE keeps the row's space.
		if (mGroupNode.getCore().getOrder().intValue() == 0
				|| ProjectModel.getInstance().getGroups().isEmpty()) {
			topDivider.setVisibility(View.INVISIBLE);
		}

		this.mGroupNameView = (TextView) getViewGroup().findViewById(R.id.group);
		mGroupNameView.setText(node.getText());
		this.mExpandView = (ImageView) getViewGroup().findViewById(R.id.arrow);
		// The arrow is shown only for groups with children; INVISIBLE keeps its space in the row.
		if (mExpandView != null) {
			this.mExpandView.setOnClickListener(listener);
			if (node.getChildren().size() > 0) {
				this.mExpandView.setVisibility(View.VISIBLE);
			} else {
				this.mExpandView.setVisibility(View.INVISIBLE);
			}
		}
		icon = (ImageView) getViewGroup().findViewById(R.id.icon);
		icon.setPadding(0, 12, 0, 12);
	}

	@Override
	public void expandOrCollapse() {
		if (node.isExpanded()) {
			node.setExpanded(false);
			collapse();
		} else {
			node.setExpanded(true);
			expand();
		}
	}

	@Override
	public void expand() {
		// Expanding only makes the already built child views visible; nothing is inflated here.
		for (TreeNodeView nodeView : children) {
			nodeView.getViewGroup().setVisibility(View.VISIBLE);
		}
		mExpandView.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_minus));
	}

	@Override
	public void collapse() {
		// GONE removes collapsed children from layout entirely, unlike the INVISIBLE used for the
		// arrow and divider.
		for (TreeNodeView nodeView : children) {
			nodeView.getViewGroup().setVisibility(View.GONE);
		}
		mExpandView.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_plus));
	}

	protected int getViewGroupId() {
		return R.layout.l_epms_project_tree_group;
	}

	@Override
	protected ViewGroup createViewGroup() {
		// Clearing first means a rebuild replaces the child view list instead of appending to it;
		// each child's starting visibility follows the node's current expanded flag.
		children.clear();
		group = (ViewGroup) inflater.inflate(getViewGroupId(), root, false);
		root.addView(group);
		for (TreeNode child : node.getChildren()) {
			TreeNodeView nodeView = provider.createView(child, group);
			children.add(nodeView);
			ViewGroup sgroup = nodeView.getViewGroup();
			if (node.isExpanded()) {
				sgroup.setVisibility(View.VISIBLE);
			} else {
				sgroup.setVisibility(View.GONE);
			}
		}
		// A tap anywhere on the row toggles the group, just like the arrow.
		group.setOnClickListener(listener);
		return group;
	}

	@Override
	public void onClick(View v) {

	}
}
