/*
 * Fill-in time component whose setValue, when given an empty value, uses the current date or
 * date-time instead, chosen by the configured type.
 */
package com.zentevio.mobile.bpm.custom;

import android.content.Context;
import android.text.TextUtils;

import com.zentevio.mobile.bpm.domain.Component;
import com.zentevio.util.DateUtil;

/**
 * 
 * 填写时间 bpm表单 填写时间组件
 */
public class BpmComOperationTime extends BpmComPlainText {
	/**
	 * Kept as NOWDATE when the component config gives no type.
	 */
	private String type = "NOWDATE";

	public BpmComOperationTime(Context context) {
		super(context);
	}

	public BpmComOperationTime(Context context, Component comConf) {
		super(context, comConf);

		setName(comConf.getName());

		tagSelfDefault(comConf.getIdx());

		if (!TextUtils.isEmpty(comConf.getType())) {
			type = comConf.getType();
		}
	}

	@Override
	public void setValue(String value) {
		if (!TextUtils.isEmpty(value)) {
			super.setValue(value);
		} else if ("NOWDATE".equals(type)) {
			super.setValue(DateUtil.getCurrentDateTime("yyyy/MM/dd"));
		} else if ("NOWDATETIME".equals(type)) {
			super.setValue(DateUtil.getCurrentDateTime("yyyy/MM/dd HH:mm"));
		}
	}
}
