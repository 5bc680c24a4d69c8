/*
 * Tree container for the day view whose project entries are DayProjectNode objects built from each
 * project's name and declaration.
 */
package com.zentevio.mobile.epms.running;

import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.tree.TreeNodeContainer;

public class DayTreeNodeContainer extends TreeNodeContainer {
	@Override
	public void add(Project project) {
		DayProjectNode node = new DayProjectNode(project.getpName(),project.getpDeclaration(), project);
		add(node);
		
	}
}
