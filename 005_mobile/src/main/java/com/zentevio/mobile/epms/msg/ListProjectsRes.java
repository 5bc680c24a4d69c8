/*
 * Public-field holder for a project-list response: projects and groups, per-key task totals and
 * finished counts, a filing flag, project admins and relation maps. It has no logic.
 */
package com.zentevio.mobile.epms.msg;

import com.zentevio.mobile.epms.domain.GroupInfo;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.domain.ProjectAdmin;
import com.zentevio.mobile.epms.domain.UserProjectRelation;

import java.util.List;
import java.util.Map;

public class ListProjectsRes {
	
	public List<Project> projectList;

	public List<GroupInfo> groupList;
	
	public Map<Long, Integer> totalTaskMap;

	public Map<Long, Integer> finishTaskMap;
	
	public Integer canFiledProject;
	
	public List<ProjectAdmin> pAdminList;
	
	public Map<String, List<UserProjectRelation>> allProjectUprMap;
	
	public Map<Long, List<Long>> giPidListMap;
}
