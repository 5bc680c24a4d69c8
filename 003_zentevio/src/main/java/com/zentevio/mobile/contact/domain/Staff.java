/*
 * A Card subclass that adds its own card id and a toString that dumps its state. It is
 * serializable through Card, with its own serialVersionUID.
 */
package com.zentevio.mobile.contact.domain;

public class Staff extends Card {
	/**
	 * A fixed version id, so saved Staff objects stay readable while the class's fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -7594076398172752001L;
	/**
	 * Stored apart from anything in Card: getId() from Card and this cardId are separate values,
	 * and toString prints both.
	 */
	private Long cardId;

	public Long getCardId() {
		return cardId;
	}

	public void setCardId(Long cardId) {
		this.cardId = cardId;
	}

	@Override
	public String toString() {
		// Joins every inherited getter into one line. Null fields print as "null", and Card's own
		// toString output is nested in the middle. The string grows with every Card field, so it
		// suits logging, not parsing.
		return "Staff [cardId=" + cardId + ", getId()=" + getId() + ", getOwnerId()=" + getOwnerId()
				+ ", getUserId()=" + getUserId() + ", getUserAccount()=" + getUserAccount() + ", getUserType()="
				+ getUserType() + ", getConnected()=" + getConnected() + ", getName()=" + getName() + ", getPinyin()="
				+ getPinyin() + ", getGender()=" + getGender() + ", getBirthday()=" + getBirthday()
				+ ", getBirthdayType()=" + getBirthdayType() + ", getLocation()=" + getLocation()
				+ ", getZentevioEmail()=" + getZentevioEmail() + ", getDefaultEmail()=" + getDefaultEmail()
				+ ", getAvatarBig()=" + getAvatarBig() + ", getAvatarSmall()=" + getAvatarSmall() + ", getBgBig()="
				+ getBgBig() + ", getBgSmall()=" + getBgSmall() + ", getPosition()=" + getPosition()
				+ ", getDepartmentId()=" + getDepartmentId() + ", getDepartmentName()=" + getDepartmentName()
				+ ", getCompanyId()=" + getCompanyId() + ", getCompanyName()=" + getCompanyName()
				+ ", getAbbreviation()=" + getAbbreviation() + ", getIntroduction()=" + getIntroduction()
				+ ", getIndustry()=" + getIndustry() + ", getScale()=" + getScale() + ", getSync()=" + getSync()
				+ ", getSyncAvatar()=" + getSyncAvatar() + ", getSyncBg()=" + getSyncBg() + ", getColorWord()="
				+ getColorWord() + ", getStatus()=" + getStatus() + ", getReadTime()=" + getReadTime()
				+ ", getCreateTime()=" + getCreateTime() + ", getUpdateTime()=" + getUpdateTime() + ", toString()="
				+ super.toString() + ", getAlpha()=" + getAlpha() + "]";
	}

}
