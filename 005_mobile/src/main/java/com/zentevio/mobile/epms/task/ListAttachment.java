/*
 * Plain holder for a total count, Attachment list and Long-to-Boolean map.
 */
package com.zentevio.mobile.epms.task;

import com.zentevio.mobile.epms.domain.Attachment;

public class ListAttachment {
	
	public long total;
	
	public java.util.List<Attachment> root;

	public java.util.Map<Long,Boolean> resultMap;
}
