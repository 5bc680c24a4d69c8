/*
 * Check-box group for a form component. The component's options, one per line, become check boxes
 * numbered from 1 by their view tags. A set of the checked numbers is kept in step by the
 * checked-change listener. `collectValue` turns that set into a comma-joined string of option
 * texts. `setValue` reads such a string back by checking the boxes whose text matches.
 * `changeSelf` either greys the group out or wires focus clearing on click and, for compulsory
 * fields, colours the title blue.
 */
package com.zentevio.mobile.bpm.custom;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.domain.Component;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * a check box group component.<br/>
 * header title<br/>
 * container - layout<br/>
 *      -> checkbox1<br/>
 *      -> checkbox2<br/>
 *      -> ....
 */
public class BpmComCheckBox extends LinearLayout implements BpmCom, CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Kept after construction because `addCheckBox` inflates every box with it; the one-argument
	 * constructor leaves it null.
	 */
	private LayoutInflater inflater = null;
	
	private TextView titleView = null;
	
	private LinearLayout itemContainer = null;
	
	// inner assist variable, it is used to assist the idx generating.
	private int idKeeper = 1;
	
	// the set that containes the index(idx) that is collected of the checked check box in each round.
	// it is used to collect the value for submit.
	private Set<Integer> collectedIndexSet = null;
	
	/**
	 * The domain component this view was built from, returned by `getComponent`.
	 */
	private Component com = null;

	// the text colours of a check box as inflated, restored when the group is enabled again.
	private ColorStateList defaultTextColors = null;

	public BpmComCheckBox(Context context) {
		super(context);
	}
	
	/**
	 * Only this constructor builds the title, the container and the boxes.
	 */
	public BpmComCheckBox(Context context, Component com){
		super(context);
		
		this.com = com;
		
		setOrientation(VERTICAL);
		
		this.collectedIndexSet = new HashSet<Integer>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot false, then added as the single child at the end of the
		// constructor.
		LinearLayout parentLayout = (LinearLayout)inflater.inflate(R.layout.l_bpm_tmpl_com_wrapper_1, this, false);
		this.titleView = (TextView) parentLayout.findViewById(R.id.bpmComTitle);
		this.itemContainer = (LinearLayout)parentLayout.findViewById(R.id.bpmComContainer);
		setName(com.getName());
		String optionsStr = com.getOptions();
		if(optionsStr == null) optionsStr = "";
		// Splitting an empty string still yields one element, [""]. So the count is forced to 0
		// there, and no blank box is made. For example, "Red\nBlue" gives boxes tagged 1 and 2.
		String[] optionsArray = optionsStr.split("\\n");
		int s = optionsStr.length() == 0 ? 0 : optionsArray.length;
		for(int i=0; i<s; i++){
			this.addCheckBox(optionsArray[i]);
		}
		// The whole group is tagged with the component idx, while the boxes carry 1-based numbers.
		setTag(com.getIdx());
		addView(parentLayout);
	}

	
	@Override
	public void tagSelfDefault(Object idx) {
		setTag(idx);
	}

	@Override
	public void tagSelf(View who, Object idx) {
		who.setTag(idx);
	}

	@Override
	public void tagSelf(View who, int key, Object tag) {
		who.setTag(key, tag);
	}

	@Override
	public void setName(String name) {
		titleView.setText(name);
	}

	/**
	 * Each non-empty comma-separated piece checks every box whose text equals it exactly. Pieces
	 * that match no box are ignored, and boxes checked earlier stay checked.
	 */
	@Override
	public void setValue(String value) {
		// a kind of deserialization
		if(value != null){
			String [] vals = value.split(",");
			for(String s :vals){
				if(TextUtils.isEmpty(s)){
					continue;
				}
				this.setCheckedByValue(s);
			}
		}
	}

	@Override
	public String collectValue() {
		return this.getSelectedValue();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag set in `addCheckBox` is an Integer, so the set holds box numbers. The left
		// drawable is swapped to show the state.
		if(isChecked){
			collectedIndexSet.add((Integer) buttonView.getTag());
			buttonView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_checkbox2_checked, 0, 0, 0);
		}else{
			collectedIndexSet.remove(buttonView.getTag());
			buttonView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_checkbox2_normal, 0, 0, 0);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Only the child boxes are changed; `super.setEnabled` is not called. Disabled boxes get
		// grey text and their left drawable at alpha 127, about half of 255.
		if(!enabled){
			int s = itemContainer.getChildCount();
			for(int i=0; i<s; i++){
				View v = itemContainer.getChildAt(i);
				v.setEnabled(false);
				((CheckBox)v).setTextColor(getResources().getColor(R.color.grey));
				Drawable drawableLeft = ((CheckBox)v).getCompoundDrawables()[0];
				if(drawableLeft != null){
					// `mutate` gives this box its own drawable state, so the alpha change does not
					// carry over to other drawables loaded from the same resource.
					drawableLeft.mutate().setAlpha(127);
				}
			}
		}else{
			int s = itemContainer.getChildCount();
			for(int i=0; i<s; i++){
				View v = itemContainer.getChildAt(i);
				v.setEnabled(true);
				// Restores the text colours captured from the first inflated box; with no boxes
				// ever added there is nothing to restore.
				if(defaultTextColors != null){
					((CheckBox)v).setTextColor(defaultTextColors);
				}
				Drawable drawableLeft = ((CheckBox)v).getCompoundDrawables()[0];
				if(drawableLeft != null){
					drawableLeft.mutate().setAlpha(255);
				}
			}
		}
	}

	@Override
	public void changeSelf(boolean isInPublish, boolean isEditable, boolean isCompulsory) {
		// A non-editable group is only disabled; the required colouring is applied only when it is
		// editable.
		if(!isEditable){
			setEnabled(false);
		}else{
			setCheckBoxTouch();
			if(isCompulsory){
				this.setToRequired(true);
			}
		}
	}

	@Override
	public boolean isEmpty() {
		// Empty means no box is currently checked, whatever the options are.
		return this.collectedIndexSet.size() == 0;
	}

	@Override
	public Component getComponent() {
		return this.com;
	}
	
	public void addCheckBox(String name){
		CheckBox cb = (CheckBox) inflater.inflate(R.layout.l_bpm_tmpl_com_check_box, itemContainer, false);
		// Only the first box's colours are captured; all boxes come from the same layout.
		if(defaultTextColors == null){
			defaultTextColors = cb.getTextColors();
		}
		if(name != null){
			cb.setText(name);
		}
		// Numbers follow insertion order starting at 1, which is what `setSelectedIndex` and
		// `getSelectedValue` look up.
		cb.setTag(idKeeper++);
		cb.setOnCheckedChangeListener(this);
		itemContainer.addView(cb);
	}

	public Set<Integer> getSelectedIndex(){
		// Read-only view over the live set, so it reflects later checks and unchecks.
		return Collections.unmodifiableSet(this.collectedIndexSet);
	}
	
	/**
	 * Joins the texts of the checked boxes with commas and drops the trailing one. With "Red" and
	 * "Blue" checked, the result is "Red,Blue" or "Blue,Red", because a HashSet keeps no order.
	 * With nothing checked, the result is "".
	 */
	public String getSelectedValue(){
		StringBuilder result = new StringBuilder("");
		for(int index : collectedIndexSet){
			CheckBox cb = (CheckBox) itemContainer.findViewWithTag(index);
			if(cb == null || cb.getText() == null) continue;
			result.append(cb.getText()).append(",");
		}
		return result.length() > 0 ? result.substring(0, result.length()-1) : "";
	}
	
	public void setSelectedIndex(int index){
		// Valid numbers are 1 to the child count, because tags start at 1. A value of 0 is
		// accepted and changes nothing.
		if(index < 0 || index > itemContainer.getChildCount()){
			throw new IllegalStateException("index is wrong");
		}else if(index == 0){
			// set nothing
		}else{
			CheckBox cb = (CheckBox) itemContainer.findViewWithTag(index);
			// Checking fires `onCheckedChanged`, which records the number and swaps the drawable.
			cb.setChecked(true);
		}
	}
	
	public void setCheckedByValue(String value){
		if(value != null){
			int childCount = itemContainer.getChildCount();
			for(int i = 0 ; i < childCount ; i++ ){
				CheckBox cb = (CheckBox)itemContainer.getChildAt(i);
				if(cb == null || cb.getText() == null) continue;
				String text = cb.getText().toString();
				if(value.equals(text)){
					// No break, so duplicate option texts are all checked.
					cb.setChecked(true);
				}
			}
		}
	}
	
	public void setComName(String name){
		// Unlike `setName`, a null name is rejected with an exception.
		if(name == null) throw new RuntimeException("name is null");
		titleView.setText(name);
	}
	
	public void setToRequired(boolean required){
		if(titleView != null){
			if(required){
				// Blue marks a compulsory field; false sets the title grey.
				titleView.setTextColor(getResources().getColor(R.color.blue));
			}else{
				titleView.setTextColor(getResources().getColor(R.color.grey));
			}
		}
	}
	
	public void setCheckBoxTouch(){
		int childCount = itemContainer.getChildCount();
		for(int i = 0 ; i < childCount ; i++){
			View cb = itemContainer.getChildAt(i);
			// Clicks keep their normal check toggling; the listener only adds the focus handling
			// below.
			cb.setOnClickListener(checkBoxClickListener);
		}
	}
	
	private OnClickListener checkBoxClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cast needs the view to have been created with an Activity context.
			Activity activity = (Activity)getContext();
			View currentFocusedView = activity.getCurrentFocus();
			// Clears focus from another text field, ending its editing when a box is tapped.
			if(null != currentFocusedView && (currentFocusedView instanceof EditText) && currentFocusedView != v){
				currentFocusedView.clearFocus();
			}
		}
	};
}
