/*
 * Turns the single-line text component into a department field. The stored value is a list of ids
 * kept in a view tag, while the field shows the matching names looked up in BpmModel's
 * departments. Keyboard input and the cursor are off, so the text can only be set through
 * setValue.
 */
package com.zentevio.mobile.bpm.custom;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.domain.Component;
import com.zentevio.mobile.bpm.model.BpmModel;
import com.zentevio.mobile.bpm.util.BpmUtil;

public class BpmComDepartment extends BpmComEditText {
	public BpmComDepartment(Context context) {
		super(context);
	}
	
	public BpmComDepartment(Context context, Component component) {
		super(context, component);
		EditText editText = this.getEditText();
		// disable the keyboard input
		editText.setInputType(InputType.TYPE_NULL);
		editText.setCursorVisible(false);
		
		this.setName(component.getName());
		
		this.tagSelfDefault(component.getIdx());
		this.tagSelf(this, R.bool.isDepartment, true);
		// Starts the id list as "", so collecting before any setValue returns "".
		this.tagSelf(this, R.id.bpmDepartmentIdList, "");
		this.tagSelf(editText, component.getIdx());
	}
	
	@Override
	public void setValue(String value) {
		// Empty values leave both the stored ids and the shown names unchanged.
		if(!TextUtils.isEmpty(value)) {
			// 设置要存储的id列表
			this.setTag(R.id.bpmDepartmentIdList, value);
			// 将显示id列表转换成名称列表
			String newValue = BpmUtil.extractNameByIds(value, BpmModel.getInstance().getDepartments());
			this.getEditText().setText(newValue);
		}
	}
	
	@Override
	public String collectValue() {
		// Returns the stored ids, not the displayed names.
		return (String)this.getTag(R.id.bpmDepartmentIdList);
	}
	
	@Override
	public void changeSelf(boolean isInPublish, boolean isEditable, boolean isCompulsory) {
		super.changeSelf(isInPublish, isEditable, isCompulsory);
		if(!isEditable) {
			// A non-editable field also has its EditText tagged isComDisabled, on top of the
			// parent's disabling.
			this.tagSelf(getEditText(), R.bool.isComDisabled, true);
		}
	}
}
