package com.zentevio.mobile.attendance.commons.domain;

import java.util.List;

/**
 * One page of a paged query: the rows of this page and the total count over all pages.
 */
public class PagerResult<T> {
	private List<T> rows;
	private int count;

	public List<T> getRows() {
		return rows;
	}

	public int getCount() {
		return count;
	}
}
