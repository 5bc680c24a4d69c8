/*
 * Pairs a MailDetailVo with a checked flag so a mail item can carry selection state alongside it;
 * the flag starts false and the wrapped object is stored by reference, not copied.
 */
package com.zentevio.mobile.wb2.session;

import com.zentevio.mobile.wb2.domain.MailDetailVo;

import java.io.Serializable;

public class MailDetailVoEx implements Serializable {

	private static final long serialVersionUID = 1L;

	private MailDetailVo mailDetailVo;
	
	private boolean checked;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public MailDetailVoEx(MailDetailVo mailDetailVo) {
		super();
		this.mailDetailVo = mailDetailVo;
	}

	public MailDetailVo getMailDetailVo() {
		return mailDetailVo;
	}

	public void setMailDetailVo(MailDetailVo mailDetailVo) {
		this.mailDetailVo = mailDetailVo;
	}

}
