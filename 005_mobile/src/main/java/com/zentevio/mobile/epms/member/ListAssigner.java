/*
 * Carries the users of an assigner response in the public root field.
 */
package com.zentevio.mobile.epms.member;

import com.zentevio.mobile.epms.domain.User;

import java.util.List;

public class ListAssigner {
	public List<User> root;
}
