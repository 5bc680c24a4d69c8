/*
 * Holds group records together with their project-to-group relations.
 */
package com.zentevio.mobile.epms.project;

import com.zentevio.mobile.epms.domain.GroupInfo;
import com.zentevio.mobile.epms.domain.ProjectGroupRelation;

import java.util.List;

public class ListGroup {
	public List<GroupInfo> root;
	public List<ProjectGroupRelation> detail;
}
