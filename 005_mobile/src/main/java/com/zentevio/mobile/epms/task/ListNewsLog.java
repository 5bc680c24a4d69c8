/*
 * Plain holder for a total count and a NewsLog list.
 */
package com.zentevio.mobile.epms.task;

import com.zentevio.mobile.epms.domain.NewsLog;

public class ListNewsLog {

	public long total;
	public java.util.List<NewsLog> root;
}
