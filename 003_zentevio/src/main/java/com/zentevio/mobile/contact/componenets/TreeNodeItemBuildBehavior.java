/*
 * Base builder for one contact-tree row. The constructor takes the row's ContactItemViewHolder
 * from the view tag, then runs each build hook in fixed order. Base hooks hide every part and
 * attach no listeners; subclasses override only the parts their node type shows. Hooks run inside
 * this constructor, so a subclass field set in its own constructor is not yet set when its hooks
 * run.
 */
package com.zentevio.mobile.contact.componenets;

import android.view.View;

import com.zentevio.mobile.contact.tree.TreeNode;

public class TreeNodeItemBuildBehavior {

	public ContactItemViewHolder holder = null;
	public View itemView;
	public TreeNode node = null;
	public ContactTreeFrag contactTreeFrag = null;

	public TreeNodeItemBuildBehavior(View itemView, TreeNode node, ContactTreeFrag contactTreeFrag) {
		this.itemView = itemView;
		// The row's tag must already be a ContactItemViewHolder, or this cast throws.
		this.holder = (ContactItemViewHolder) itemView.getTag();
		this.node = node;
		this.contactTreeFrag = contactTreeFrag;
		buildItem();
	}

	/**
	 * Rows may be recycled, so every part is hidden or shown each time. Parts a node type does not
	 * override end up hidden, not left over from the row's last use.
	 */
	private void buildItem() {
		buildTitle();
		buildNumOnline();
		buildEastArrow();

		buildAvatar();
		buildName();
		buildPosition();

		buildOnClickListenerOnItemView();
		buildOnLongClickListenerOnItemView();
	}

	protected void buildTitle() {
		holder.title.setVisibility(View.GONE);
	}

	protected void buildNumOnline() {
		holder.numOnline.setVisibility(View.GONE);
	}

	protected void buildEastArrow() {
		holder.eastArrow.setVisibility(View.GONE);
	}

	protected void buildAvatar() {
		holder.avatar.setVisibility(View.GONE);
	}

	protected void buildName() {
		holder.name.setVisibility(View.GONE);
	}

	protected void buildPosition() {
		holder.position.setVisibility(View.GONE);
	}

	protected void buildOnClickListenerOnItemView() {
	}

	protected void buildOnLongClickListenerOnItemView() {
	}

}
