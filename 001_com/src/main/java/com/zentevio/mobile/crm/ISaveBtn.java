/*
 * Lets callers turn an implementer's save button off and on.
 */
package com.zentevio.mobile.crm;

public interface ISaveBtn {
	public void disableSaveBtn();
	public void enableSaveBtn();
}
