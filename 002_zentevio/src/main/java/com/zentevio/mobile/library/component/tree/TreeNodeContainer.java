/*
 * Collects tree nodes and links each newly added node to the stored nodes that are its parent or
 * children, so roots can be listed afterwards.
 */
package com.zentevio.mobile.library.component.tree;

import com.zentevio.mobile.epms.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class TreeNodeContainer {

    public List<TreeNode> nodes = new ArrayList<TreeNode>();

    public TreeNodeContainer() {
        super();
    }

    /**
     * The node is stored first, then every stored node, itself included, is tested both ways, so
     * adding a parent after its three children attaches all three.
     */
    public void add(TreeNode node) {
        nodes.add(node);
        for (TreeNode pnode : nodes) {
            if (pnode.isChildOf(node)) {
                node.getChildren().add(pnode);
                pnode.setParent(node);
            } else if (node.isChildOf(pnode)) {
                pnode.getChildren().add(node);
                node.setParent(pnode);
            }
        }
    }

    /**
     * Roots are nodes whose getLevel() is 0, in insertion order.
     */
    public List<TreeNode> listRoots() {
        List<TreeNode> roots = new ArrayList<TreeNode>();

        for (TreeNode pnode : nodes) {
            if (pnode.getLevel() == 0) {
                roots.add(pnode);
            }
        }

        return roots;
    }
}
