package com.zentevio.mobile.library.component.switchbtn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.zentevio.mobile.library.base.R;

/**
 * An on/off switch: a CheckBox drawn with the switch art (ui_switch_btn when on, ui_switch_frame
 * when off).
 */
public class SwitchButton extends CheckBox {

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(R.drawable.lib_switch_state);
	}
}
