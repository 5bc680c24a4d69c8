/*
 * Creates the TreeNodeView subclass that matches each node's runtime type and records every
 * created view in a map keyed by the view's id. Views call back into this provider to create their
 * own children, so the map holds rows from every level of the tree. Views can be found again with
 * getView and refreshed together with refresh. The assigned user id is only stored and returned.
 */
package com.zentevio.mobile.epms.scrolltree;

import android.content.Context;
import android.view.ViewGroup;

import com.zentevio.mobile.epms.project.ProjectNode;
import com.zentevio.mobile.epms.projectdetail.MilestoneNode;
import com.zentevio.mobile.epms.running.ProjectNodeView;
import com.zentevio.mobile.epms.running.TaskNode;
import com.zentevio.mobile.epms.running.WeekDayNode;
import com.zentevio.mobile.epms.running.WeekDayNodeView;
import com.zentevio.mobile.epms.tree.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScrollTreeNodeViewProvider implements TreeNodeViewProvider {
    private Context context;
    private Long assignedUid;
    /**
     * Entries are added in createView and this class never removes them.
     */
    private Map<Integer, TreeNodeView> views;

    public ScrollTreeNodeViewProvider(Context context, Long assignedUid) {
        this.context = context;
        this.assignedUid = assignedUid;
        views = new HashMap<Integer, TreeNodeView>();
    }

    @Override
    public TreeNodeView createView(TreeNode node, ViewGroup root) {
        TreeNodeView view = null;
        // Types are checked in order WeekDay, Project, Milestone, Task, and the first match
        // decides the view class.
        if (node instanceof WeekDayNode) {
            view = new WeekDayNodeView(context, node, this, root);
        } else if (node instanceof ProjectNode) {
            view = new ProjectNodeView(context, node, this, root);
        } else if (node instanceof MilestoneNode) {
            view = new MilestoneNodeView(context, node, this, root);
        } else if (node instanceof TaskNode) {
            view = new TaskNodeView(context, node, this, root);
        }
        // Stored under the id the view was given at construction, the same id later set on its
        // group.
        views.put(view.getId(), view);
        return view;
    }

    @Override
    public TreeNodeView getView(int id) {
        return views.get(id);
    }

    /**
     * Iterates over a copy of the map's values, because a view's refresh can create new child
     * views through createView, which adds entries to the map during the loop.
     */
    @Override
    public void refresh() {
        // Every view registered when the refresh begins is refreshed here. Because each view's refresh also recurses into
        // its own children, nested views are refreshed more than once.
        for (TreeNodeView view : new ArrayList<TreeNodeView>(views.values())) {
            view.refresh();
        }
    }

    @Override
    public Long getAssignedUid() {
        return assignedUid;
    }
}
