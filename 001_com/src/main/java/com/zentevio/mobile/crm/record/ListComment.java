/*
 * Holds a list of comments together with a count.
 */
package com.zentevio.mobile.crm.record;

import com.zentevio.mobile.crm.domain.Comment;

import java.util.List;

public class ListComment {

	public List<Comment> list;
	public int count;
}
