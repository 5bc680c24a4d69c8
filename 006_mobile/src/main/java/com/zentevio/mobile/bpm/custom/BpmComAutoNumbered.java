package com.zentevio.mobile.bpm.custom;

import android.content.Context;

import com.zentevio.mobile.bpm.domain.Component;

/**
 * a component used in publish page, shows auto number field
 */
public class BpmComAutoNumbered extends BpmComPlainText{

	public BpmComAutoNumbered(Context context) {
		super(context);
	}
	
	/**
	 * Name and idx tag are set here, after the plain-text parent constructor has run.
	 */
	public BpmComAutoNumbered(Context context, Component com){
		super(context, com);
		setName(com.getName());
		tagSelfDefault(com.getIdx());
	}
}
