/*
 * Carries a single Comment in a public field, with no behaviour of its own.
 */
package com.zentevio.mobile.crm.record;

import com.zentevio.mobile.crm.domain.Comment;

public class AddComment {
	public Comment comment;
}
