/*
 * Builds node views for the project tree: ProjectNodeView for projects and GroupNodeView for
 * groups. Every created view is registered under its id, so getView can find it and refresh can
 * redraw all of them. It also holds the user id given at construction and hands it back to node
 * views on request.
 */
package com.zentevio.mobile.epms.project;

import android.content.Context;
import android.view.ViewGroup;

import com.zentevio.mobile.epms.scrolltree.TreeNodeView;
import com.zentevio.mobile.epms.scrolltree.TreeNodeViewProvider;
import com.zentevio.mobile.epms.tree.TreeNode;

import java.util.HashMap;
import java.util.Map;

public class ProjectTreeNodeViewProvider implements TreeNodeViewProvider{
	
	private Context context;
	private Map<Integer, TreeNodeView> views;
	private Long assignedUid;
	
	public ProjectTreeNodeViewProvider(Context context, Long assignedUid){
		this.context = context;
		this.assignedUid = assignedUid;
		views = new HashMap<Integer, TreeNodeView>();
	}

	@Override
	public TreeNodeView createView(TreeNode node, ViewGroup root) {
		TreeNodeView view = null;
		if(node instanceof ProjectNode){
			view = new ProjectNodeView(context, node, this, root);
		}else if(node instanceof GroupNode){
			view = new GroupNodeView(context, node, this, root);
		}
		// Registers the view under its own id; a later view with the same id replaces the earlier
		// entry.
		views.put(view.getId(), view);
		return view;
	}

	@Override
	public TreeNodeView getView(int id) {
		return views.get(id);
	}

	@Override
	public void refresh() {
		for(TreeNodeView view : views.values()){
			view.refresh();
		}
	}

	@Override
	public Long getAssignedUid() {
		return assignedUid;
	}

}
