/*
 * An immutable holder for one popup navigation entry: an app name that gates visibility, where
 * null means always shown, plus an icon resource, a label and a click listener, all fixed at
 * construction.
 */
package com.zentevio.mobile.msgcenter.components;

import android.view.View.OnClickListener;

public class PopupNavigationItem {
	private String request_appName;
	private int iconId;
	private String text;
	private OnClickListener listener;

	public PopupNavigationItem(String request_appName,int iconId,String text,OnClickListener listener){
		this.request_appName = request_appName;
		this.iconId = iconId;
		this.text = text;
		this.listener = listener;
	}

	public String getRequest_appName() {
		return request_appName;
	}

	public int getIconId() {
		return iconId;
	}

	public String getText() {
		return text;
	}

	public OnClickListener getListener() {
		return listener;
	}
}
