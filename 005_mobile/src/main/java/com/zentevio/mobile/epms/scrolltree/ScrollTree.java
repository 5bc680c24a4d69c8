/*
 * Builds a scrollable tree inside the LinearLayout with id list in the given ScrollView. The
 * constructor stores the roots, a depth and a provider. init then clears the layout, sets each
 * node's expanded flag from its depth and asks the provider to create one view per root, which
 * builds all descendants recursively. refresh forwards to the provider.
 */
package com.zentevio.mobile.epms.scrolltree;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zentevio.mobile.epms.EpmsModel;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.tree.TreeNode;

import java.util.List;

public class ScrollTree {
    protected ScrollView scroll;
    protected Context context;
    protected List<? extends TreeNode> roots;
    protected TreeNodeViewProvider provider;
    protected int level;

    public ScrollTree(Context context, ScrollView scroll,
            List<? extends TreeNode> roots, int level) {
        this.context = context;
        this.scroll = scroll;
        this.roots = roots;
        // 默认提供ScrollTreeNodeViewProvider
        provider = new ScrollTreeNodeViewProvider(context, EpmsModel
                .getInstance().getUid());
        this.level = level;
        // init runs last, so roots, level and provider are all set before any view is built.
        init();
    }

    public ScrollTree(Context context, ScrollView scroll,
            List<? extends TreeNode> roots, int level,
            TreeNodeViewProvider provider) {
        this.context = context;
        this.scroll = scroll;
        this.roots = roots;
        this.provider = provider;
        this.level = level;
        init();
    }

    protected void init() {
        LinearLayout linear = (LinearLayout) scroll.findViewById(R.id.list);
        // Clearing first means a later call to init replaces the rows instead of adding a second
        // copy.
        linear.removeAllViews();
        for (TreeNode node : roots) {
            // Flags must be set before createView, because each child group takes its visibility
            // from its parent's flag when it is built.
            initExpandLevel(node);
            provider.createView(node, linear);
        }
    }

    private void initExpandLevel(TreeNode node) {
        // With level 1, a node at level 1 starts expanded and a node at level 2 starts collapsed;
        // the whole subtree is visited.
        if (node.getLevel() > level) {
            node.setExpanded(false);
        } else {
            node.setExpanded(true);
        }

        for (TreeNode child : node.getChildren()) {
            initExpandLevel(child);
        }
    }

    public void refresh() {
        provider.refresh();
    }

}
