/*
 * Renders a milestone row in the scroll tree and shows the milestone's name. The constructor's
 * first getViewGroup call inflates the row and, through the provider, builds one child view per
 * child node. The row is hidden entirely while the milestone has no children. Expand and collapse
 * only change the visibility of the child views' groups. refresh brings the child view list in
 * line with the node's current children, adding views for new children and removing views whose
 * node core no longer appears.
 */
package com.zentevio.mobile.epms.scrolltree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.projectdetail.MilestoneNode;
import com.zentevio.mobile.epms.tree.TreeNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MilestoneNodeView extends TreeNodeView {

    private TextView milestone;

    public MilestoneNodeView(Context context, TreeNode treeNode,
            TreeNodeViewProvider provider, ViewGroup root) {
        super(context, treeNode, provider, root);
        // getViewGroup inflates the milestone layout on first call, so the row and its child views
        // exist before the name widget is looked up.
        milestone = (TextView) getViewGroup().findViewById(R.id.milestone);
        milestone.setText(((MilestoneNode) node).getCore().getMsName());
        // A milestone with zero children is set to GONE, so it takes no space in the list.
        if (node.getChildren().size() < 1) {
            getViewGroup().setVisibility(View.GONE);
        } else {
            getViewGroup().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void expandOrCollapse() {
        // Reads the node's expanded flag but does not change it.
        if (node.isExpanded())
            collapse();
        else
            expand();
    }

    @Override
    public void expand() {
        for (TreeNodeView nodeView : children) {
            nodeView.getViewGroup().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Maps each existing child view id to a keep flag; every view starts at false and stays
        // marked for removal unless a matching child is found below.
        Map<Integer, Boolean> childrenView = new HashMap<Integer, Boolean>();
        for (TreeNodeView child : children) {
            childrenView.put(child.getId(), false);
        }
        for (TreeNode child : node.getChildren()) {
            boolean exists = false;
            for (TreeNodeView olderChildView : children) {
                // Matching uses equality of the core objects, so a rebuilt child node whose core
                // equals the old one keeps its existing view.
                if (olderChildView.getTreeNode().getCore()
                        .equals(child.getCore())) {
                    exists = true;
                    // 标记view存在，保留
                    childrenView.put(olderChildView.getId(), true);
                    break;
                }
            }
            if (!exists) {
                // A view for a new child is attached to this row's group and takes its visibility
                // from this node's current expanded flag.
                TreeNodeView nodeView = provider.createView(child, group);
                children.add(nodeView);
                childrenView.put(nodeView.getId(), true);
                ViewGroup sgroup = nodeView.getViewGroup();
                if (node.isExpanded()) {
                    sgroup.setVisibility(View.VISIBLE);
                } else {
                    sgroup.setVisibility(View.GONE);
                }
            }
        }
        // group no view
        if (node.getChildren().size() < 1) {
            getViewGroup().setVisibility(View.GONE);
        } else {
            getViewGroup().setVisibility(View.VISIBLE);
        }
        // 把不再存在的view从list中移除
        Iterator<TreeNodeView> iview = children.iterator();
        while (iview.hasNext()) {
            TreeNodeView olderChildView = iview.next();
            // Every view in children has an entry, because old views were added as false and new
            // ones as true; only the false ones are detached and dropped.
            if (!childrenView.get(olderChildView.getId())) {
                group.removeView(olderChildView.group);
                iview.remove();
            }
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
        return R.layout.l_epms_project_tree_milestone;
    }

}
