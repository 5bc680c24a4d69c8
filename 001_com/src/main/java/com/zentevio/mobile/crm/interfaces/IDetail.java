/*
 * Implemented by DetailHeaderFrag's host activity to supply the title, open-menu id and type, and
 * the right-button action.
 */
package com.zentevio.mobile.crm.interfaces;

public interface IDetail {
	String getTitleName();
	Long getOpenId();
	String getOpenType();
	void onClickRightBtn();
}
