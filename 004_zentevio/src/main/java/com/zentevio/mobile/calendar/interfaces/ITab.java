package com.zentevio.mobile.calendar.interfaces;

/**
 * 代表了某个tab的abstraction.
 */
public interface ITab {
	public int getTabId();
}
