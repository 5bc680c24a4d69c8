/*
 * Carries the left-menu project data and answers permission questions by walking up each project's
 * parent chain. A user counts as granted on a project when that project's relations, or an
 * ancestor's, pair the user with a role id below 3. The three methods share this rule and differ
 * only in returning a flag, filling a set or returning a list.
 */
package com.zentevio.mobile.epms.project;

import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.domain.ProjectAdmin;
import com.zentevio.mobile.epms.domain.UserProjectRelation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoadUserLeftMenuProject {
	public List<Project> projectList;
	public long total;

	public List<UserProjectRelation> userProjectRelationList;
	public List<ProjectAdmin> pAdminList;
	public Map<Long, List<UserProjectRelation>> allProjectUprMap;
	public long loginUserId;
	public String loginuserUName;

	public boolean isGranted(long pid, long uid) {
		List<UserProjectRelation> uprs = allProjectUprMap.get(pid);
		for (UserProjectRelation upr : uprs) {
			if (upr.getUid().equals(uid) && upr.getRoleId() < 3 ) {
				return true;
			}
		}
		for (Project project : projectList) {
			if (project.getId().equals(pid)) {
				if (project.getpParentId() != null) {
					// Falls back to the parent: if project 7 has parent 2 and no qualifying
					// relation, project 2's relations are checked next.
					return isGranted(project.getpParentId(), uid);
				}
				break;
			}
		}

		return false;
	}

	public void collectGranted(long pid, Set<Long> grants) {
		List<UserProjectRelation> uprs = allProjectUprMap.get(pid);
		for (UserProjectRelation upr : uprs) {
			if (upr.getRoleId() < 3 ) {
				grants.add(upr.getUid());
			}
		}

		for (Project project : projectList) {
			if (project.getId().equals(pid)) {
				if (project.getpParentId() != null) {
					collectGranted(project.getpParentId(), grants);
				}
			}
		}
	}

	/**
	 * Unlike collectGranted, a user granted on several levels appears once per level in this list.
	 */
	public List<Long> getGranted(long pid) {
		List<Long> gusers = new ArrayList<Long>();

		List<UserProjectRelation> uprs = allProjectUprMap.get(pid);
		for (UserProjectRelation upr : uprs) {
			if (upr.getRoleId() < 3) {
				gusers.add(upr.getUid());
			}
		}

		for (Project project : projectList) {
			if (project.getId().equals(pid)) {
				if (project.getpParentId() != null) {
					gusers.addAll(getGranted(project.getpParentId()));
				}
				break;
			}
		}

		return gusers;
	}

}
