/*
 * Holds one selectable recipient: ids, name, avatar, pinyin and an email, built from several
 * source types by package-private constructors. Every constructor ends with genExInfo, which trims
 * the email (null becomes "") and derives emailmatch, domain and isEmail from it, so those fields
 * always follow the email set at construction. Both boolean flags have package-private setters, so
 * only code in this package changes them.
 */
package com.zentevio.mobile.wb2.coms.cardselector;

import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.contact.domain.Card4Email;
import com.zentevio.mobile.contact.domain.Contact;
import com.zentevio.mobile.platform.UserInfo;

import org.apache.commons.lang.StringUtils;

public class SelectorCard {
	private String avatarSmall;
	private Long cardId;
	private Long userId;
	private String name;
	private String email;
	private String pinyin;
	private String emailmatch;
	private String domain;
	private boolean isEmail;
	
	/**
	 * 是否被选中
	 */
	private boolean crrentOper;
	
	void setCrrentOper(boolean crrentOper) {
		this.crrentOper = crrentOper;
	}

	public Long getCardId() {
		return cardId;
	}
	public Long getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getAvatarSmall() {
		return avatarSmall;
	}
	public String getEmail() {
		return email;
	}

	public String getEmailmatch() {
		return emailmatch;
	}
	public String getDomain() {
		return domain;
	}
	public String getPinyin() {
		return pinyin;
	}
	
	public boolean isEmail() {
		return isEmail;
	}
	
	/**
	 * 是否是非gleasy会员
	 */
	private boolean notZentevioMember;
	
	public boolean isNotZentevioMember() {
		return notZentevioMember;
	}

	void setNotZentevioMember(boolean notZentevioMember) {
		this.notZentevioMember = notZentevioMember;
	}


	/**
	 * 单纯的email构造方法
	 * @param name
	 * @param email
	 */
	SelectorCard(String name, String email) {
		this.email = email;
		this.name = name;
		genExInfo();
	}

	/**
	 * 用于autoComplete的组装
	 * @param acInput
	 */
	SelectorCard(CardSelector.SetCardInput acInput) {
		this.email = acInput.email;
		this.cardId = acInput.cardId;
		this.userId = acInput.userId;
		this.name = acInput.name;
		genExInfo();
	}

	/**
	 * 由Card构造
	 * @param card
	 */
	SelectorCard(Card card) {
		this.avatarSmall = card.getAvatarSmall();
		this.cardId = card.getId();
		this.email = card.getEmail();
		this.name = card.getName();
		this.pinyin = card.getPinyin();
		this.userId = card.getUserId();
		genExInfo();
	}

	/**
	 * 由Contact构造
	 * @param contact
	 * @param cardType
	 */
	SelectorCard(Contact contact, String cardType){
		this.avatarSmall = contact.getAvatarSmall();
		this.cardId = contact.getCardId();
		this.name = contact.getName();
		this.pinyin = contact.getPinyin();
		this.userId = contact.getUserId();
		// Only a cardType equal to "user", ignoring case, gets an email, taken from the first of
		// the two getters below that is not blank. Any other type leaves the email as "" after
		// genExInfo.
		if(StringUtils.equalsIgnoreCase(cardType, "user")){
			if(StringUtils.isNotBlank(contact.getZentevioEmail())){
				this.email = contact.getZentevioEmail();
			}else if(StringUtils.isNotBlank(contact.getUserAccount())){
				this.email = contact.getUserAccount();
			}
		}
		this.genExInfo();
	}
	
	/**
	 * 由UserInfo构造
	 * @param userInfo
	 */
	SelectorCard(UserInfo userInfo) {
		this.avatarSmall = userInfo.getAvatarSmall();
		this.name = userInfo.getName();
		this.pinyin = userInfo.getPinyin();
		this.userId = userInfo.getUserId();
		// Falls back to the account even when it is blank; genExInfo then turns a null into "".
		if (StringUtils.isNotBlank(userInfo.getZentevioEmail())) {
			this.email = userInfo.getZentevioEmail();
		} else {
			this.email = userInfo.getUserAccount();
		}
		this.genExInfo();
	}
	
	/**
	 * autoComplete接口
	 * @param card
	 */
	SelectorCard(Card4Email card) {
		// Reduces the pinyin to initials, so "li.xiao.long" gives "lxl". The email comes from the
		// two account getters below, not from the card's email list.
		String pinyin = "";
		if(StringUtils.isNotBlank(card.getPinyin())){
			// 取拼音各段的首字母
			String _pinyins[] = card.getPinyin().split("\\.");
			if(_pinyins != null){
				for (int i = 0; i < _pinyins.length; i++) {
					if(_pinyins[i].length() > 0){
						pinyin += _pinyins[i].charAt(0);
					}
				}
			}
		}
		this.cardId = card.getCardId();
		this.userId = card.getUserId();
		this.name = card.getName();
		this.avatarSmall = card.getAvatarSmall();
		// Uses the Zentevio email first, then the account, else "".
		if (StringUtils.isNotBlank(card.getZentevioEmail())) {
			this.email = card.getZentevioEmail();
		} else if (StringUtils.isNotBlank(card.getUserAccount())) {
			this.email = card.getUserAccount();
		} else {
			this.email = "";
		}
		this.pinyin = pinyin;
		this.genExInfo();
	}
	
	/**
	 * autoComplete接口
	 * @param card
	 */
	SelectorCard(Card4Email card, String email, String pinyin) {
		// Takes an address and initials that the caller has already chosen; CardSelectorUtil
		// passes one address that passed isEmail on each call.
		this.cardId = card.getCardId();
		this.userId = card.getUserId();
		this.name = card.getName();
		this.avatarSmall = card.getAvatarSmall();
		this.email = email;
		this.pinyin = pinyin;
		this.genExInfo();
	}
	
	private void genExInfo() {
		this.email = StringUtils.trimToEmpty(this.email);
		int index = this.email.indexOf("@");
		if(index >= 0){
			this.emailmatch = this.email.substring(0, index);
			this.domain = this.email.substring(index);
		}else{
			this.emailmatch = this.email;
			this.domain = "";
		}
		// Checks the trimmed field, so trailing spaces never break the pattern's end anchor.
		this.isEmail = CardSelectorUtil.isEmail(email);
	}
	
	public boolean isCrrentOper() {
		return crrentOper;
	}
}
