/*
 * Holds one Attachment in a public field, with no behaviour.
 */
package com.zentevio.mobile.epms.task;

import com.zentevio.mobile.epms.domain.Attachment;

public class UploadAttachment {
	public Attachment attachment;
}
