/*
 * Mail recipient built on WbMailPersonBase, adding a recipient type string and an optional card
 * id.
 */
package com.zentevio.mobile.wb2.domain;

import java.io.Serializable;

public class WbMailRecipient extends WbMailPersonBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private String recipientType;
	private Long cardId;

	/**
	 * These are upper case ("TO", "CC", "BCC"), while WbConstants uses lower case "cc" and "bcc".
	 * An equals check between the two sets fails unless case is ignored.
	 */
	public static String RECIPIENT_TYPE_TO = "TO";
	public static String RECIPIENT_TYPE_CC = "CC";
	public static String RECIPIENT_TYPE_BCC = "BCC";

	public WbMailRecipient() {
	}

	public String getRecipientType() {
		return recipientType;
	}

	/**
	 * Stores any string; it is not checked against the three constants.
	 */
	public void setRecipientType(String recipientType) {
		this.recipientType = recipientType;
	}

	public void handleUnknown(String key, Object value) {
	}

	public Long getCardId() {
		return cardId;
	}

	public void setCardId(Long cardId) {
		this.cardId = cardId;
	}

}
