/*
 * Plain holder wrapping a single Attachment in one public field.
 */
package com.zentevio.mobile.epms.task;

import com.zentevio.mobile.epms.domain.Attachment;

public class ListIcoAttachment {
	
	public Attachment attachment;

}
