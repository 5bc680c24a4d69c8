/*
 * Enumerates menu and screen kinds whose ordinals serve as int codes, such as MenuActivity's
 * request code MENU.ordinal(), so inserting or reordering constants changes those codes.
 */
package com.zentevio.mobile.crm.menu;

public enum MenuType {
	CONTACT, 
	MENU, 
	RECORD, 
	CASEBOX, 
	CLIENT, 
	OPP, 
	DEAL, 
	PAYMENT,
	/** 联系人相关     */
	ALL_CONTACT,ALL_CONTACT_SEL,LAST_CONTACT,SRH_CONTACT,SRH_CONTACT_SEL,

	ALL_CLIENT,ALL_CLIENT_SEL,LAST_CLIENT,SRH_CLIENT,SRH_CLIENT_SEL,

	/** 商机相关    */
	ALL_OPP,ALL_OPP_SEL,LAST_OPP,SRH_OPP,SRH_OPP_SEL,

	/** 交易相关      */
	ALL_DEAL,ALL_DEAL_SEL,LAST_DEAL,SRH_DEAL,SRH_DEAL_SEL,

	CASEBOX_SEL,

	CONTACT_ADD,

	CLIENT_ADD,

	OPP_ADD,

	DEAL_ADD,

	PAYMENT_ADD,
	CONTACT_MOD,
	CLIENT_MOD,
	OPP_MOD,
	DEAL_MOD,
	PAYMENT_MOD,

	CRITERIA,
	COMPONENT,
	PRODUCE_LIST,

	;

	/**
	 * Keeps only the top 16 bits of a string hash, so prefix + index never carries into them for
	 * an index below 65536.
	 */
	public static final int prefix = "CRM-MENU-PREFIX".hashCode() & 0xffff0000;

	/**
	 * Reverse of ordinal(). values() builds a new array on each call, and out-of-range input
	 * throws IndexOutOfBoundsException.
	 */
	public static MenuType valueOf(int ordinal) {
		if (ordinal < 0 || ordinal >= values().length) {
			throw new IndexOutOfBoundsException("Invalid ordinal");
		}
		return values()[ordinal];
	}
}
