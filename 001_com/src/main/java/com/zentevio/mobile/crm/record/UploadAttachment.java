/*
 * Mutable holder that carries one RecordAttachment reference.
 */
package com.zentevio.mobile.crm.record;

import com.zentevio.mobile.crm.domain.RecordAttachment;

public class UploadAttachment {
	public RecordAttachment attachment;
}
