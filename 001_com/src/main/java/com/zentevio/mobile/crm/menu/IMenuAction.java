/*
 * Single-method callback type for running a menu action with no arguments.
 */
package com.zentevio.mobile.crm.menu;

public interface IMenuAction {
	void action();
}
