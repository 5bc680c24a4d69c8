/*
 * Contract between a menu screen and its host, covering entries, preselected entries, title, mode,
 * uuid, and a select callback for chosen entries.
 */
package com.zentevio.mobile.crm.menu;

import com.zentevio.mobile.crm.ModeType;

import java.io.Serializable;
import java.util.List;

public interface IMenu<T extends Serializable> extends Serializable {
	
	List<T> list();
	List<T> getselected();
	void select(List<T> list);
	String title();
	ModeType getModeType();
	String uuid();
	
}
