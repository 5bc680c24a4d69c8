/*
 * Tree node that wraps a Project and decides its parent when the tree is built. A WeekDayNode
 * always accepts it, and a ProjectNode does when its id equals this project's parent id. A
 * GroupNode accepts it when ProjectModel lists it in that group; the default group 0 also takes
 * every level-0 project.
 */
package com.zentevio.mobile.epms.project;

import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.running.WeekDayNode;
import com.zentevio.mobile.epms.tree.TreeNode;

public class ProjectNode extends TreeNode {

	public ProjectNode(String text, String value, Project project) {
		super(text, value, project);
	}
	
	@Override
	public Project getCore(){
		return (Project) super.getCore();
	}

	@Override
	public boolean isChildOf(TreeNode node) {
		if(node instanceof WeekDayNode)
			return true;
		if(node instanceof ProjectNode){
			ProjectNode other = (ProjectNode) node;
			if(getCore().getpParentId() != null
					&& getCore().getpParentId().equals(other.getCore().getId()))
				return true;
		}else if(node instanceof GroupNode){
			GroupNode group = (GroupNode) node;
			long groupId = group.getCore().getId();
			// Relies on ProjectModel's membership map, which only listProjects fills.
			boolean isChild = ProjectModel.getInstance().isChildOfGroup(groupId, getCore().getId());
			if(isChild)
				return true;
			else if(groupId == 0){
				if(getCore().getpLevel() == 0){
					return true;
				}
			}
		}
		return false;
	}
	

}
