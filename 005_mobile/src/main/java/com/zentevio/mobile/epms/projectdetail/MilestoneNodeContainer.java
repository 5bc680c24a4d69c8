/*
 * Task insertion first looks for an existing node whose core equals the task and only updates that
 * core, so no duplicate is added. Otherwise the task is wrapped in a new TaskNode, with its name
 * as text and its remarks as value.
 */
package com.zentevio.mobile.epms.projectdetail;

import com.zentevio.mobile.epms.domain.Task;
import com.zentevio.mobile.epms.running.TaskNode;
import com.zentevio.mobile.epms.tree.TreeNode;
import com.zentevio.mobile.epms.tree.TreeNodeContainer;

public class MilestoneNodeContainer extends TreeNodeContainer {

	@Override
	public synchronized void add(Task task) {
		for (TreeNode olderNode : this.nodes) {
			if (task.equals(olderNode.getCore())) {
				olderNode.updateCore(task);
				return;
			}
		}
		TaskNode node = new TaskNode(task.gettName(), task.gettRemarks(), task);
		this.add(node);
	}
	
}
