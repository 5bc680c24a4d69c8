/*
 * Shows a user's name, position or department as read-only text, chosen by the component type,
 * while the user id itself is kept in a keyed view tag that collectValue returns. setValue looks
 * up a numeric id in BpmModel's user map. An empty value falls back to the current user only when
 * setEditMode(true) has been called and the step given to setCurrentStep is editable, so both
 * setters must run before setValue.
 */
package com.zentevio.mobile.bpm.custom;

import android.content.Context;
import android.text.TextUtils;

import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.domain.Component;
import com.zentevio.mobile.bpm.domain.UserInfo;
import com.zentevio.mobile.bpm.model.BpmModel;

public class BpmComOperatorInfo extends BpmComPlainText {

	/**
	 * Replaced by the component's type when that is non-empty; a type other than USER, PSTN or
	 * DEPT makes getOperatorInfo show a single space.
	 */
	private String type = "USER";
	private boolean isEditMode = false;
	private int currentStep = 0;

	public BpmComOperatorInfo(Context ctx) {
		super(ctx);
	}

	public BpmComOperatorInfo(Context ctx, Component component) {
		super(ctx, component);

		setName(component.getName());
		tagSelfDefault(component.getIdx());
		// Sets the id tag to "" up front so collectValue returns "" rather than "null" when no
		// value ever arrives.
		tagSelf(this, R.id.bpmOperatorId, "");

		if (!TextUtils.isEmpty(component.getType())) {
			type = component.getType();
		}
	}

	/**
	 * 给组建赋予默认值
	 */
	@Override
	public void setValue(String uid){
		if(!TextUtils.isEmpty(uid)){
			// A digit-only string such as "42" is treated as a user id and shown as that user's
			// name, position or department. Any other text is shown unchanged but is still stored
			// as the id tag.
			if (TextUtils.isDigitsOnly(uid)) {
				super.setValue(getOperatorInfo(Long.valueOf(uid)));
			} else {
				super.setValue(uid);
			}
			tagSelf(this, R.id.bpmOperatorId, uid);
		}
		else{
			if(Component.isEditable(getComponent().getFlowsets(), currentStep) && isEditMode){
				super.setValue(getOperatorInfo(BpmModel.getInstance().getUid()));
				tagSelf(this, R.id.bpmOperatorId, BpmModel.getInstance().getUid());
			}
		}
	}

	@Override
	public String collectValue(){
		return String.valueOf(getTag(R.id.bpmOperatorId));
	}
	
	/**
	 * 是否为编辑模式。（填写模式、审批模式）
	 * 只有是填写模式才显示运营商信息
	 * @param editMode
	 */
	public void setEditMode(boolean editMode){
		this.isEditMode = editMode;
	}
	
	public void setCurrentStep(int currentStep){
		this.currentStep = currentStep;
	}
	
	private String getOperatorInfo(Long uid){
		// A single space is returned for a null or zero id, an unknown user, or an unmatched type.
		String result = " ";

		if (uid == null || uid == 0){
			return result;
		}

		UserInfo selectedInfo = BpmModel.getInstance().getUsers().get(uid);
		if (selectedInfo != null){
			if("USER".equals(type)){
				result = selectedInfo.getName();
			}else if("PSTN".equals(type)){
				result = selectedInfo.getPosition() != null ? selectedInfo.getPosition() : " ";
			}else if("DEPT".equals(type)){
				// A missing department, or the one fixed department name in this literal, is shown
				// as blank.
				result = selectedInfo.getDepartmentName() != null && !selectedInfo.getDepartmentName().equals("\u672a\u5206\u7c7b\u6210\u5458") ? selectedInfo.getDepartmentName() : " ";
			}
		}

		return result;
	}
}
