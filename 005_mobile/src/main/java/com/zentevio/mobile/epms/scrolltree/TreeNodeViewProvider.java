/*
 * Contract for creating tree row views from nodes, finding them by id, refreshing all of them, and
 * exposing an assigned user id.
 */
package com.zentevio.mobile.epms.scrolltree;

import android.view.ViewGroup;

import com.zentevio.mobile.epms.tree.TreeNode;

public interface TreeNodeViewProvider {
    /**
     * 添加节点
     * 
     * @param node
     *            节点信息
     * @param root
     *            要添加到的父节点
     */
    public TreeNodeView createView(TreeNode node, ViewGroup root);

    public TreeNodeView getView(int id);

    public void refresh();
    
    public Long getAssignedUid();
}
