package com.zentevio.mobile.wb2.coms.cardselector;

import com.zentevio.mobile.contact.domain.Card4Email;

/**
 * A recipient card that also carries the one address it was picked by.
 */
public class Card4EmailEx extends Card4Email {
	private static final long serialVersionUID = 1L;
	private String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
