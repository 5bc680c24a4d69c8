/*
 * Returns the tree's top-level nodes: each node in the inherited departments map whose level is 0,
 * meaning it has no parent, followed by the company node when one is set.
 */
package com.zentevio.mobile.contact.tree;

import java.util.ArrayList;
import java.util.List;

public class DeptTreeNodeContainer extends TreeNodeContainer {
    @Override
    public List<TreeNode> listRoots() {
        List<TreeNode> nodes = new ArrayList<TreeNode>();
        for (TreeNode n : departments.values()) {
            if (n.getLevel() == 0){
                nodes.add(n);
            }
        }
        if (company != null){
            nodes.add(company);
        }
        return nodes;
    }
}
