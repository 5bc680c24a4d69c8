/*
 * Text-entry form control built from a Component, passing 1 to the base constructor. A numeric
 * component gets a number keyboard that also accepts a decimal point, unlike the text area, which
 * allows whole numbers only.
 */
package com.zentevio.mobile.bpm.custom;

import android.content.Context;
import android.text.InputType;

import com.zentevio.mobile.bpm.domain.Component;

public class BpmComTextField extends BpmComEditText {

    public BpmComTextField(Context context) {
        super(context);
    }

    public BpmComTextField(Context context, Component component) {
        super(context, component, 1);
        setName(component.getName());
        if (component.getIsNumber()) {
            getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        tagSelfDefault(component.getIdx());
    }
}
