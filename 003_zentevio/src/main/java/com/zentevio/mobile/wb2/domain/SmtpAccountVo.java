/*
 * A serializable bean holding an account id, its address and a default flag.
 */
package com.zentevio.mobile.wb2.domain;

import java.io.Serializable;

/**
 * A sending mail account; dft marks the default one.
 */
public class SmtpAccountVo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String mailAddr;
	/**
	 * Boolean, so it can be null; Boolean.TRUE.equals(getDft()) reads null as false, while
	 * unboxing a null throws.
	 */
	private Boolean dft;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMailAddr() {
		return mailAddr;
	}

	public void setMailAddr(String mailAddr) {
		this.mailAddr = mailAddr;
	}

	public Boolean getDft() {
		return dft;
	}

	public void setDft(Boolean dft) {
		this.dft = dft;
	}
}
