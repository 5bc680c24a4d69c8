package com.zentevio.mobile.epms.tree;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.epms.BaseFragment;
import com.zentevio.mobile.epms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over a tree: shows the roots and the children of every expanded node, in
 * depth-first order. Subclasses draw their own rows; the default row shows the node text with an
 * expand arrow whose clicks go to the fragment.
 */
public class TreeAdapter extends BaseAdapter {
	protected BaseFragment bfrag;
	protected LayoutInflater lif;
	private List<? extends TreeNode> rootNodes;
	private List<TreeNode> visibleNodes = new ArrayList<TreeNode>();

	public TreeAdapter(BaseFragment bfrag, List<? extends TreeNode> rootNodes) {
		this.bfrag = bfrag;
		this.lif = LayoutInflater.from(bfrag.getActivity());
		this.rootNodes = rootNodes;
		refreshVisible();
	}

	private void refreshVisible() {
		visibleNodes.clear();
		for (TreeNode root : rootNodes) {
			addVisible(root);
		}
	}

	private void addVisible(TreeNode node) {
		visibleNodes.add(node);
		if (node.isExpanded()) {
			for (TreeNode child : node.getChildren()) {
				addVisible(child);
			}
		}
	}

	private void expandTo(TreeNode node, int level) {
		node.setExpanded(node.getLevel() < level);
		for (TreeNode child : node.getChildren()) {
			expandTo(child, level);
		}
	}

	/**
	 * Nodes above the given level are expanded, the others collapsed; 1 shows roots and their
	 * children.
	 */
	public void setExpandLevel(int level) {
		for (TreeNode root : rootNodes) {
			expandTo(root, level);
		}
		refreshVisible();
		notifyDataSetChanged();
	}

	/**
	 * Toggles the node at the given row; a leaf does nothing.
	 */
	public void ExpandOrCollapse(int position) {
		TreeNode node = getItem(position);
		if (node != null && !node.isLeaf()) {
			node.setExpanded(!node.isExpanded());
			refreshVisible();
			notifyDataSetChanged();
		}
	}

	public int getExpandedIcon() {
		return R.drawable.ui_ico_arrow_south_black;
	}

	public int getCollapsedIcon() {
		return R.drawable.ui_ico_arrow_east_grey;
	}

	@Override
	public int getCount() {
		return visibleNodes.size();
	}

	@Override
	public TreeNode getItem(int position) {
		return position < visibleNodes.size() ? visibleNodes.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		TreeNode node = getItem(position);
		view = lif.inflate(R.layout.l_epms_project_tree_item, null);
		view.findViewById(R.id.weekday).setVisibility(View.GONE);
		TextView text = (TextView) view.findViewById(R.id.project);
		text.setText(node.getText());
		text.setPadding(node.getLevel() * 40, 0, 0, 0);
		ImageView ivExEc = (ImageView) view.findViewById(R.id.ivExEc);
		if (node.isLeaf()) {
			ivExEc.setVisibility(View.GONE);
		} else {
			ivExEc.setImageResource(node.isExpanded() ? getExpandedIcon() : getCollapsedIcon());
			ivExEc.setOnClickListener((View.OnClickListener) bfrag);
		}
		return view;
	}
}
