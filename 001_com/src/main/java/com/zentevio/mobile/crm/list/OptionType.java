package com.zentevio.mobile.crm.list;

/**
 * CRM 首页的面板。The ordinal travels in the "optionOrdinal" extra and toString() names the
 * ET_OPTION_* events.
 */
public enum OptionType {
	CLIENT, CONTACT, OPP, DEAL, RECORD, CASEBOX, MSG, OPTION, NOTOPTION,
	CLIENT_LAST, CONTACT_LAST, OPP_LAST, DEAL_LAST,
	CLIENT_ALL, CONTACT_ALL, OPP_ALL, DEAL_ALL;

	/**
	 * Panel for an ordinal; an unknown ordinal gives CLIENT_ALL, the default panel.
	 */
	public static OptionType valueOf(int ordinal) {
		if (ordinal < 0 || ordinal >= values().length) {
			return CLIENT_ALL;
		}
		return values()[ordinal];
	}
}
