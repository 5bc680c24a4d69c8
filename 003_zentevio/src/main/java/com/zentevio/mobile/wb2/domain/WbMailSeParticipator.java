/*
 * The same address and display-name pair as WbMailPersonBase, but a separate type with no shared
 * parent, so the two are not interchangeable.
 */
package com.zentevio.mobile.wb2.domain;

import java.io.Serializable;

/**
 * A participant of a mail conversation.
 */
public class WbMailSeParticipator implements Serializable {
	private static final long serialVersionUID = 1L;

	private String addr;
	private String person;

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}
}
