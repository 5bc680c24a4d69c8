/*
 * Save contract: a boolean pre-check, beforeSave, next to the save action.
 */
package com.zentevio.mobile.crm;

public interface ISave {
	public boolean beforeSave();
	public void save();
}
