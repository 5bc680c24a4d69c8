/*
 * Turns a shared contact-tree row into a row for a branch node. It shows the node text, an
 * online/total person count and a right arrow. A tap passes the node to the tree fragment's parent
 * container as the new last node.
 */
package com.zentevio.mobile.contact.componenets;

import android.view.View;

import com.zentevio.mobile.contact.tree.TreeNode;

public class NotLeafNodeItemBuildBehavior extends TreeNodeItemBuildBehavior {
	public NotLeafNodeItemBuildBehavior(View itemView, TreeNode node, ContactTreeFrag contactTreeFrag) {
		super(itemView, node, contactTreeFrag);
	}

	protected void buildTitle() {
		holder.title.setVisibility(View.VISIBLE);
		holder.title.setText(node.getText());
	}

	protected void buildNumOnline() {
		holder.numOnline.setVisibility(View.VISIBLE);
		// Prints online over total, so 3 of 12 people online reads "3/12".
		holder.numOnline.setText(node.getOnlinePersonsNum() + "/" + node.getPersonsNum());
	}

	protected void buildEastArrow() {
		holder.eastArrow.setVisibility(View.VISIBLE);
	}

	protected void buildOnClickListenerOnItemView() {
		itemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				contactTreeFrag.parentContainer.lastTreeNodeChange(node);

			}
		});
	}
}
