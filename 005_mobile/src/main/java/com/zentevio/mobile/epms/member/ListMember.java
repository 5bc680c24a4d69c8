/*
 * Carries a member response: project relations in root and user records in total.
 */
package com.zentevio.mobile.epms.member;

import com.zentevio.mobile.epms.domain.User;
import com.zentevio.mobile.epms.domain.UserProjectRelation;

import java.util.List;

public class ListMember {
	public List<UserProjectRelation> root;
	public List<User> total;
}
