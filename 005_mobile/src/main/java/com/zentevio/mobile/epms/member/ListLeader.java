/*
 * Carries a leader response: its users in root, plus a project field.
 */
package com.zentevio.mobile.epms.member;

import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.domain.User;

import java.util.List;

public class ListLeader {
	public List<User> root;
	public Project project;
}
