/*
 * Wraps a single Record in the public field task.
 */
package com.zentevio.mobile.crm.record;

import com.zentevio.mobile.crm.domain.Record;

public class LoadRecord {
	public Record task;
}
