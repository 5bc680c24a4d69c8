/*
 * Builds the view for each node of the task tree and keeps every view it builds, keyed by view id,
 * so views can be looked up or refreshed together. Milestone nodes get a MilestoneNodeView and
 * task nodes a TaskNodeView. Each view receives this provider, through which it can reach other
 * views and the assigned user id.
 */
package com.zentevio.mobile.epms.projectdetail;

import android.content.Context;
import android.view.ViewGroup;

import com.zentevio.mobile.epms.running.TaskNode;
import com.zentevio.mobile.epms.scrolltree.MilestoneNodeView;
import com.zentevio.mobile.epms.scrolltree.TaskNodeView;
import com.zentevio.mobile.epms.scrolltree.TreeNodeView;
import com.zentevio.mobile.epms.scrolltree.TreeNodeViewProvider;
import com.zentevio.mobile.epms.tree.TreeNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaskTreeNodeViewProvider implements TreeNodeViewProvider {
	private Context context;
	
	private Long assignedUid;
	
	/**
	 * Concurrent map, so lookups and refreshes can run while views are being added. A view whose
	 * id is already present replaces the earlier one.
	 */
	private Map<Integer, TreeNodeView> views;
	
	public TaskTreeNodeViewProvider(Context context, Long assignedUid) {
		this.context = context;
		this.assignedUid = assignedUid;
		this.views = new ConcurrentHashMap<Integer, TreeNodeView>();
	}
	
	@Override
	public TreeNodeView createView(TreeNode node, ViewGroup root) {
		TreeNodeView view = null;
		if (node instanceof MilestoneNode){
			view = new MilestoneNodeView(this.context, node, this, root);
		} else if (node instanceof TaskNode){
			view = new TaskNodeView(this.context, node, this, root);
		}
		this.views.put(view.getId(), view);
		return view;
	}

	@Override
	public TreeNodeView getView(int id) {
		return this.views.get(id);
	}

	@Override
	public void refresh() {
		// Refreshes each view built so far, in the map's iteration order.
		for(TreeNodeView view : this.views.values()){
			view.refresh();
		}
	}
	
	@Override
	public Long getAssignedUid(){
		return this.assignedUid;
	}

}
