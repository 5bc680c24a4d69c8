/*
 * Project node for the day-grouped running-task tree; it accepts only a WeekDayNode as its parent
 * and otherwise behaves as a ProjectNode.
 */
package com.zentevio.mobile.epms.running;

import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.project.ProjectNode;
import com.zentevio.mobile.epms.tree.TreeNode;

public class DayProjectNode extends ProjectNode{
	public DayProjectNode(String text, String value, Project t) {
		super(text, value, t);
	}

	@Override
	public Project getCore() {
		return super.getCore();
	}

	@Override
	public boolean isChildOf(TreeNode parent) {
		return (parent instanceof WeekDayNode);
	}
}
