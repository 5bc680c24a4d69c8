/*
 * Callbacks AttLayout uses for one attachment: its type, init with the vo, progress as a number or
 * text, then success or fail.
 */
package com.zentevio.mobile.crm.record;

import com.zentevio.mobile.crm.domain.AttachmentVo;
import com.zentevio.mobile.crm.domain.RecordAttachment;

public interface IAttachment {

	public int getType();

	public void init(AttachmentVo vo);

	public void success(RecordAttachment attachment);

	public void update(float progress);

	public void update(String progress);

	public void fail();
	
	public void delete();
	
	public void cancel();
}
