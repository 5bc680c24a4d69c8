/*
 * Holds one server reply for a project's milestones: the list in root and a total count.
 */
package com.zentevio.mobile.epms.milestone;

import com.zentevio.mobile.epms.domain.Milestone;

import java.util.List;

public class ListProjectAllMilestone {
    public Long total;
	public List<Milestone> root;
}
