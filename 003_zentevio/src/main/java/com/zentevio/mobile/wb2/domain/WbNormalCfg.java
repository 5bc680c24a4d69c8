/*
 * A serializable pair of a signature flag and the signature's html.
 */
package com.zentevio.mobile.wb2.domain;

import java.io.Serializable;

/**
 * Workbench settings: whether the signature is appended, and its html.
 */
public class WbNormalCfg implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Boolean, so it can be null; unboxing a null value throws NullPointerException.
	 */
	private Boolean isSign;
	private String signContent;

	public Boolean getIsSign() {
		return isSign;
	}

	public void setIsSign(Boolean isSign) {
		this.isSign = isSign;
	}

	public String getSignContent() {
		return signContent;
	}

	public void setSignContent(String signContent) {
		this.signContent = signContent;
	}
}
