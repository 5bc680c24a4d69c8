package com.zentevio.mobile.contact.tree;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.contact.activity.local.CardFilter;
import com.zentevio.mobile.contact.activity.local.CardFilterUtil;
import com.zentevio.mobile.platform.LoginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list of box, department and company nodes (rows l_tree_item). Only the rows of
 * expanded parents are shown; cards and staff are never rows. The expand icon (ivExEc) is handed
 * to the fragment's click listener, which animates it and then calls ExpandOrCollapse. With a
 * selector, each row gets a check box and every change reports the checked ids to it.
 */
public class TreeAdapter extends BaseAdapter {

	private BaseFragment bfrag;
	private LoginManager.LoginCtx loginCtx;
	private List<TreeNode> rootNodes;
	private TreeSelector selector;
	/** rows now shown, in tree order */
	private List<TreeNode> shown = new ArrayList<TreeNode>();

	public TreeAdapter(BaseFragment bfrag, LoginManager.LoginCtx loginCtx, List<TreeNode> rootNodes) {
		this(bfrag, loginCtx, rootNodes, null);
	}

	public TreeAdapter(BaseFragment bfrag, LoginManager.LoginCtx loginCtx, List<TreeNode> rootNodes,
			TreeSelector selector) {
		this.bfrag = bfrag;
		this.loginCtx = loginCtx;
		this.rootNodes = rootNodes;
		this.selector = selector;
		refreshShown();
	}

	private void refreshShown() {
		shown.clear();
		for (TreeNode root : rootNodes) {
			addShown(root);
		}
	}

	private void addShown(TreeNode node) {
		shown.add(node);
		if (node.isExpanded()) {
			for (TreeNode child : node.getChildren()) {
				if (child.isBoxorDept()) {
					addShown(child);
				}
			}
		}
	}

	/**
	 * Opens a closed row or closes an open one.
	 */
	public void ExpandOrCollapse(int position) {
		TreeNode node = shown.get(position);
		if (!node.isLeaf()) {
			node.setExpanded(!node.isExpanded());
			refreshShown();
			notifyDataSetChanged();
		}
	}

	/**
	 * True for an open row (its icon turns back when tapped) and for a row with nothing to open.
	 */
	@Override
	public boolean isEnabled(int position) {
		TreeNode node = shown.get(position);
		return node.isExpanded() || node.isLeaf();
	}

	/**
	 * The contact filter of the row: box, department (with its sub-departments) or company.
	 */
	public CardFilter getFilter(int position) {
		return CardFilterUtil.genCardFilter(shown.get(position));
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public TreeNode getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(bfrag.getActivity()).inflate(R.layout.l_tree_item, parent, false);
		}
		final TreeNode node = shown.get(position);
		TextView padding = (TextView) convertView.findViewById(R.id.tvPadding);
		ImageView exEc = (ImageView) convertView.findViewById(R.id.ivExEc);
		ImageView icon = (ImageView) convertView.findViewById(R.id.ivIcon);
		TextView text = (TextView) convertView.findViewById(R.id.tvText);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.chbSelect);

		float density = convertView.getResources().getDisplayMetrics().density;
		padding.setWidth((int) (node.getLevel() * 20 * density));
		if (node.isLeaf()) {
			exEc.setVisibility(View.INVISIBLE);
			exEc.setOnClickListener(null);
		} else {
			exEc.setVisibility(View.VISIBLE);
			exEc.setRotation(node.isExpanded() ? 0 : -90);
			if (bfrag instanceof View.OnClickListener) {
				exEc.setOnClickListener((View.OnClickListener) bfrag);
			}
		}
		if (node.getIcon() != -1) {
			icon.setImageResource(node.getIcon());
		} else {
			icon.setImageDrawable(null);
		}
		text.setText(node.getText());

		check.setOnCheckedChangeListener(null);
		if (selector != null && node.hasCheckBox()) {
			check.setVisibility(View.VISIBLE);
			check.setChecked(node.isChecked());
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					node.setChecked(isChecked);
					selector.select(listChecked());
				}
			});
		} else {
			check.setVisibility(View.GONE);
		}
		return convertView;
	}

	private List<Long> listChecked() {
		List<Long> ids = new ArrayList<Long>();
		for (TreeNode root : rootNodes) {
			collectChecked(root, ids);
		}
		return ids;
	}

	private void collectChecked(TreeNode node, List<Long> ids) {
		if (node.isChecked() && !ids.contains(node.getId())) {
			ids.add(node.getId());
		}
		for (TreeNode child : node.getChildren()) {
			collectChecked(child, ids);
		}
	}
}
