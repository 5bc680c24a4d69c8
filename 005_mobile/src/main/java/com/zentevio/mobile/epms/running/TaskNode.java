/*
 * Tree node wrapping a Task that decides its parent by comparing ids: a parent task id, a project
 * id or a milestone id.
 */
package com.zentevio.mobile.epms.running;

import com.zentevio.mobile.epms.domain.Task;
import com.zentevio.mobile.epms.project.ProjectNode;
import com.zentevio.mobile.epms.projectdetail.MilestoneNode;
import com.zentevio.mobile.epms.tree.TreeNode;

public class TaskNode extends TreeNode {

	public TaskNode(String text, String value, Task task) {
		super(text, value, task);
	}

	@Override
	public Task getCore() {
		return (Task) super.getCore();
	}

	@Override
	public boolean isChildOf(TreeNode node) {
		if (node instanceof TaskNode) {
			TaskNode p = (TaskNode) node;
			if (getCore().gettParentId() != null
					&& getCore().gettParentId().equals(p.getCore().getId())) {
				return true;
			}
		} else if (node instanceof ProjectNode) {
			ProjectNode p = (ProjectNode) node;
			// Matches the project only while this task has not yet been attached to a parent node.
			if (getCore().getpId() != null  //任务的所在项目id
					&& getCore().getpId().equals(p.getCore().getId())
					&& getParent() == null) {
				return true;
			}
		} else if (node instanceof MilestoneNode) {
			MilestoneNode m = (MilestoneNode) node;
			// && binds before ||, so a top-level task with no milestone belongs to the milestone
			// with id 0, and a top-level task with milestone 7 belongs to milestone 7.
			if (getCore().gettParentId() == null
					&& getCore().gettMilestoneId() == null
					&& m.getCore().getId().equals(0L)
					|| getCore().gettParentId() == null
					&& getCore().gettMilestoneId() != null
					&& getCore().gettMilestoneId().equals(m.getCore().getId())) {
				return true;
			}
		}

		return false;
	}
}
