/*
 * Relays a parent option's state to the registered dependent combo boxes, calling changeItems on
 * each one in the order it was added.
 */
package com.zentevio.mobile.bpm.util;

import android.text.TextUtils;

import com.zentevio.mobile.bpm.custom.BpmComComboBox;

import java.util.ArrayList;
import java.util.List;

public class AssociatedParentSubjectorHelper {
	
	private List<BpmComComboBox> observerList;
	
	public AssociatedParentSubjectorHelper() {
		observerList = new ArrayList<BpmComComboBox>();
	}
	
	public void addObserver(BpmComComboBox observer) {
		// Null is ignored; adding the same box twice makes it notified twice.
		if(observer != null) observerList.add(observer);
	}
	
	/**
	 * 通知观察者state变化~
	 * @param state
	 */
	public void notifyParentOptChange(String state) {
		if(!TextUtils.isEmpty(state)) {
			for(BpmComComboBox observer : observerList) {
				observer.changeItems(state);
			}
		}
	}
}
