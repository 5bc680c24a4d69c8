/*
 * Contract for form component views: each one shows a named field, takes a stored value string,
 * gives one back for submission, reports emptiness and changes itself for editable or compulsory
 * use.
 */
package com.zentevio.mobile.bpm.custom;

import android.view.View;

import com.zentevio.mobile.bpm.domain.Component;

public interface BpmCom {
	
	public void tagSelfDefault(Object idx);
	
	public void tagSelf(View who, Object idx);
	
	public void tagSelf(View who, int key, Object tag);
	
	public void setName(String name);
	
	public void setValue(String value);
	
	public String collectValue();
	
	public void changeSelf(boolean isInPublish, boolean isEditable, boolean isCompulsory);
	
	public boolean isEmpty();
	
	public Component getComponent();

}
