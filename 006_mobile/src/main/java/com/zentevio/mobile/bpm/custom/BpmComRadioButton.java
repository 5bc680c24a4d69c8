/*
 * A single-choice form field that adds one RadioButton per newline-separated option, giving them
 * ids 1, 2, 3… and mapping each id to its option text in idToTag. The selected button is marked by
 * swapping its left drawable between a checked image and a normal image. selectedIndex and
 * previousCheckedId record the current and the previously marked button, and onCheckedChanged,
 * setValue and setSelectedIndex all update them in the same way. collectValue returns the selected
 * option's text. changeSelf either greys the buttons out or wires up focus-clearing clicks and the
 * required colour.
 */
package com.zentevio.mobile.bpm.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.domain.Component;
import com.zentevio.mobile.bpm.util.DebugUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 *
 *<b>功能：</b> 组件 原RadioGroup添加了默认选中和编辑模式/显示模式的功能<br/>
 */
public class BpmComRadioButton extends LinearLayout implements BpmCom, RadioGroup.OnCheckedChangeListener {
	/**
	 * Kept as a field because addRadioButton inflates each button with it after construction.
	 */
	private LayoutInflater inflater = null;
	private TextView title = null;
	private RadioGroup group = null;
	/**
	 * 控制自新增RadioButton的id
	 */
	private int idKeeper = 1;
	/**
	 * 当前选中的RadioButton的id，0表示未选中
	 */
	private int selectedIndex = 0;

	/**
	 * RadioButton的id与选项文字的对应关系
	 */
	private HashMap<Integer, String> idToTag = null;
	/**
	 * 先前被选中的ID
	 */
	private Integer previousCheckedId = null;
	private Component component = null;
	/**
	 * RadioButton加载时的文字颜色，重新启用时还原
	 */
	private ColorStateList defaultTextColors = null;

	public BpmComRadioButton(Context ctx) {
		super(ctx);
	}

	@SuppressLint("UseSparseArrays")
	public BpmComRadioButton(Context ctx, Component component) {
		super(ctx);

		this.component = component;

		setOrientation(LinearLayout.VERTICAL);
		// Must exist before the option loop, because addRadioButton writes into it.
		idToTag = new HashMap<Integer, String>();
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout parentLayout = (LinearLayout) inflater.inflate(R.layout.l_bpm_tmpl_com_radio_group, this, false);
		title = (TextView) parentLayout.findViewById(R.id.bpmComTitle);
		group = (RadioGroup) parentLayout.findViewById(R.id.bpmComRadioGroup);
		// The listener is attached before any buttons are added, so user taps always go through
		// onCheckedChanged.
		group.setOnCheckedChangeListener(this);

		title.setText(component.getName());

		String optionsStr = component.getOptions();
		if(optionsStr == null){
			optionsStr = "";
		}
		// Options are separated by newlines. A null or empty string adds no button.
		String[] optionsArray = optionsStr.split("\\n");

		// The length check is needed because "".split returns one empty element; for example,
		// "A\nB" yields ids 1 and 2, while "" yields nothing.
		for (int i = 0, s = optionsStr.length() == 0 ? 0 : optionsArray.length; i < s; i++) {
			addRadioButton(optionsArray[i]);
		}
		setTag(component.getIdx());

		addView(parentLayout);
	}

	/**
	* @see BpmCom#tagSelfDefault(Object)
	*/
	@Override
    public void tagSelfDefault(Object data){
		setTag(data);
	}

	/**
	* @see BpmCom#tagSelf(View, Object)
	*/
	@Override
	public void tagSelf(View view, Object data){
		view.setTag(data);
	}

	/**
	* @see BpmCom#tagSelf(View, int, Object)
	*/
	@Override
	public void tagSelf(View view, int key, Object data){
		view.setTag(key, data);
	}

	/**
	 * 当某一RadioButton 选中时，更新 总体信息<br/>
	 * 
	 * @see RadioGroup.OnCheckedChangeListener#onCheckedChanged(RadioGroup, int)
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The checked id equals the option's 1-based position, because ids are assigned in option
		// order.
		selectedIndex = checkedId;
		DebugUtil.logDebug("BpmComRadioWithTextView", "index: "+selectedIndex);
		RadioButton rb = ((RadioButton) group.findViewById(checkedId));
		rb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_radio_checked, 0, 0, 0); // 将RadioButton的checked和
																							// normal效果封装在
																							// 两个图片下
		if (previousCheckedId != null && previousCheckedId != checkedId) {
			rb = ((RadioButton) group.findViewById(previousCheckedId));
			rb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_radio_normal, 0, 0, 0);
		}
		previousCheckedId = checkedId;
	}

	/**
	* @see android.view.View#setEnabled(boolean)
	*/
	@Override
	public void setEnabled(boolean enabled){
		// Disabling greys the text and sets the left drawable to half alpha. mutate() keeps that
		// alpha from spreading to other users of the same drawable.
		if (!enabled) {
			View v;
			for (int i = 0, s = group.getChildCount(); i < s; i++) {
				v = group.getChildAt(i);
				v.setEnabled(false);
				((RadioButton) v).setTextColor(getResources().getColor(R.color.grey));
				Drawable drawableLeft = ((RadioButton) v).getCompoundDrawables()[0]; // 0:left, 2:right
				if (drawableLeft != null) {
					drawableLeft.mutate().setAlpha(127); // alpha取值0--255，127约为50%透明度，让灰色效果更明显
				}
			}
		} else {
			View v;
			for (int i = 0, s = group.getChildCount(); i < s; i++) {
				v = group.getChildAt(i);
				v.setEnabled(true);
				// Restores the colours captured from the first inflated button; if no button was
				// ever added, there is nothing to restore.
				if (defaultTextColors != null) {
					((RadioButton) v).setTextColor(defaultTextColors);
				}
				Drawable drawableLeft = ((RadioButton) v).getCompoundDrawables()[0];
				if (drawableLeft != null) {
					// Enabling brings the left drawable back to full opacity.
					drawableLeft.mutate().setAlpha(255);
				}
			}
		}
	}

	/**
	* @see BpmCom#setName(String)
	*/
	@Override
	public void setName(String name) {
		title.setText(name==null?"":name);
	}

	/**
	 * 根据现有的选中值，选中response中相应的值
	 * @see BpmCom#setValue(String)
	 */
	@Override
	public void setValue(String selectedValue) {
		// The value is matched against the option texts and only the drawables and the two ids are
		// updated; group.check is not called. A null or unmatched value changes nothing. If
		// several options have the same text, each match runs the update, and the last one
		// iterated stays marked.
		if(selectedValue != null){
			Set<Map.Entry<Integer, String>> entrySet = idToTag.entrySet();
			for(Map.Entry<Integer, String> entry : entrySet){
				if(selectedValue.equals(entry.getValue())){
					selectedIndex = entry.getKey();
					RadioButton rb = ((RadioButton) group.findViewById(selectedIndex));
					rb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_radio_checked, 0, 0, 0); // 将RadioButton的checked和
																										// normal
																										// 效果封装在 两个图片下
					if (previousCheckedId != null && previousCheckedId != selectedIndex) {
						rb = ((RadioButton) group.findViewById(previousCheckedId));
						rb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_radio_normal, 0, 0, 0);
					}
					previousCheckedId = selectedIndex;
				}
			}
		}
	}

	/**
	 * 存储组件选项值时，用选项文字来存储（而不用选项对应的index）。
	 * @see BpmCom#collectValue()
	 */
	@Override
	public String collectValue(){
		return getSelectedValue();
	}

	/**
	* @see BpmCom#changeSelf(boolean, boolean, boolean)
	*/
	@Override
	public void changeSelf(boolean isInPublish, boolean isEditable, boolean isCompulsory){
		// A read-only field is disabled. An editable one gets click listeners, and also the blue
		// title if it is compulsory; an editable, optional field keeps its current title colour.
		if(!isEditable){
			setEnabled(false);
		}else{
			setRadioTouch();
			if(isCompulsory){
				setToRequired(true);
			}
		}
	}

	/**
	* @see BpmCom#isEmpty()
	*/
	@Override
	public boolean isEmpty(){
		// 0 means no selection, because button ids start at 1.
		return selectedIndex == 0;
	}

	/**
	* @see BpmCom#getComponent()
	*/
	@Override
	public Component getComponent(){
		return component;
	}

	/** 从确定的组件布局 内添加 RadioBtn 对象 */
	public void addRadioButton(String value) {
		// The button is inflated against the group for layout parameters but not attached, and is
		// added below with its assigned id.
		RadioButton rb = (RadioButton) inflater.inflate(R.layout.l_bpm_tmpl_com_radio_btn_normal, group, false);
		// The text colours are captured once, from the first button, for setEnabled(true) to
		// restore.
		if (defaultTextColors == null) {
			defaultTextColors = rb.getTextColors();
		}
		if(value != null){
			rb.setText(value);
		}
		// Post-increment: the first option gets id 1 and leaves idKeeper at 2.
		rb.setId(idKeeper++);
		group.addView(rb);
		// A null option is stored as null and the button keeps its layout text.
		idToTag.put(rb.getId(), value);
	}

	/**
	 * @return 选中项的在Seq中的序号，即该选中值的tag值
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**返回选中项的文字*/
	public String getSelectedValue() {
		String result = "";

		// With no selection, selectedIndex is 0, which no button uses, so the result stays "".
		RadioButton rb = (RadioButton) group.findViewById(selectedIndex);
		if (rb != null){
			if(rb.getText() != null){
				result = rb.getText().toString();
			}
		}
		return result;
	}

	/**
	 * 设置选中项
	 * @param index
	 */
	public void setSelectedIndex(int index) {
		// Valid indexes run from 0 to the option count, matching ids 1..n; for example, with 3
		// options, 4 throws. Index 0 changes nothing.
		if(index < 0 || index > idToTag.size()){
			throw new IllegalStateException("index is wrong");
		}else if(index == 0){
			// 0 表示不选中任何项
		}else{
			selectedIndex = index;
			RadioButton rb = ((RadioButton) group.findViewById(selectedIndex));
			rb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_radio_checked, 0, 0, 0); // 将RadioButton的checked和
																								// normal
																								// 效果封装在 两个图片下
			if (previousCheckedId != null && previousCheckedId != selectedIndex) {
				rb = ((RadioButton) group.findViewById(previousCheckedId));
				rb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_radio_normal, 0, 0, 0);
			}
			previousCheckedId = selectedIndex;
		}
	}

	/**
	 * 设置为取消 必填（true 时为蓝色。）
	 * 
	 * @param toRequired
	 */
	public void setToRequired(boolean toRequired) {
		if (title == null)
			return;
		if (toRequired == true) {
			title.setTextColor(getResources().getColor(R.color.blue));
		} else {
			title.setTextColor(getResources().getColor(R.color.grey));
		}
	}

	/**
	 * 为所有RadioButton设置点击监听，点击时取消其他输入框的焦点
	 * 
	 */
	public void setRadioTouch() {
		// Only the buttons present at call time get the listener.
		View v;
		for (int i = 0, s = group.getChildCount(); i < s; i++) {
			v = group.getChildAt(i);
			v.setOnClickListener(radioClickListener);
		}
	}

	/**** 点击Radio时，取消其他输入框的焦点 ****/
	private OnClickListener radioClickListener = new OnClickListener() {
		// getContext() is cast to Activity, so this view must be created with an Activity context.
		@Override
		public void onClick(View v) {
			// 取消其他可被填写的组件的填写焦点
			View currentFocusedView = ((Activity) getContext()).getCurrentFocus(); // 只能获取当前屏幕的焦点View
			// Only an EditText that holds focus loses it; the clicked button itself is never
			// cleared.
			if (currentFocusedView != null && currentFocusedView instanceof EditText && currentFocusedView != v) {
				currentFocusedView.clearFocus();
			}
		}
	};
}
