/*
 * Base class for one tree row. It holds the model node, the parent ViewGroup it is added to, and
 * its child row views. getViewGroup builds the group lazily: createViewGroup inflates the subclass
 * layout, adds it to the parent and creates one child view per child node through the provider. A
 * random int id is set on the group and is used for equality and for the provider's lookup.
 */
package com.zentevio.mobile.epms.scrolltree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentevio.mobile.epms.tree.TreeNode;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public abstract class TreeNodeView {
    protected TreeNode node;
    protected ViewGroup group;
    protected Context context;
    protected LayoutInflater inflater;
    protected TreeNodeViewProvider provider;
    protected List<TreeNodeView> children;
    protected ViewGroup root; // 直接父节点
    /**
     * The low 64 bits of a random UUID cast to int; this value becomes the group's Android view id
     * in getViewGroup.
     */
    private int id = (int) UUID.randomUUID().getLeastSignificantBits();

    public TreeNodeView(Context context, TreeNode node,
            TreeNodeViewProvider provider, ViewGroup root) {
        this.node = node;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.provider = provider;
        this.children = new LinkedList<TreeNodeView>();
        this.root = root;
    }

    /**
     * Reads the current flag without changing it, so callers that need a real toggle must update
     * the node themselves.
     */
    protected void expandOrCollapse() {
        if (node.isExpanded())
            collapse();
        else
            expand();
    }

    protected abstract int getViewGroupId();

    public void refresh() {
        // Recurses into the current children; subclasses call this before reconciling their own
        // child list.
        for (TreeNodeView child : children) {
            child.refresh();
        }
    }

    public abstract void expand();

    public abstract void collapse();

    public TreeNode getTreeNode() {
        return node;
    }

    public ViewGroup getViewGroup() {
        // Inflation happens only on the first call, and later calls return the same group.
        if (group == null) {
            group = createViewGroup();
            group.setId(id);
        }
        return group;
    }

    protected ViewGroup createViewGroup() {
        children.clear();
        // Inflated without attaching and then added once to root; child views are created
        // afterwards with this group as their root.
        group = (ViewGroup) inflater.inflate(getViewGroupId(), root, false);
        root.addView(group);
        for (TreeNode child : node.getChildren()) {
            TreeNodeView nodeView = provider.createView(child, group);
            children.add(nodeView);
            ViewGroup sgroup = nodeView.getViewGroup();
            // Each child group's visibility follows this node's expanded flag at the time it is
            // built.
            if (node.isExpanded()) {
                sgroup.setVisibility(View.VISIBLE);
            } else {
                sgroup.setVisibility(View.GONE);
            }
        }
        return group;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TreeNodeView) {
            TreeNodeView other = (TreeNodeView) obj;
            if (getId() == other.getId())
                return true;
        }
        return false;
    }
}
