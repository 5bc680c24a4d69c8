/*
 * Holds one Attachment in a mutable field that stays null until setAttachment is called.
 */
package com.zentevio.mobile.bpm.domain.rt;

import com.zentevio.mobile.bpm.domain.Attachment;

public class AttachmentRT {
	
	private Attachment attachment = null;

	public Attachment getAttachment() {
		return attachment;
	}

	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}
	
}
