/*
 * Multi-line text-entry form control built from a Component, passing 2 to the base constructor
 * where the text field passes 1. A numeric component gets a whole-number keyboard with no decimal
 * flag. changeSelf lets the base class apply its state first, then adjusts the line count.
 */
package com.zentevio.mobile.bpm.custom;

import android.content.Context;
import android.text.InputType;

import com.zentevio.mobile.bpm.domain.Component;

public class BpmComTextArea extends BpmComEditText {

    public BpmComTextArea(Context context) {
        super(context);
    }

    public BpmComTextArea(Context context, Component component) {
        super(context, component, 2);
        setName(component.getName());
        if (component.getIsNumber()) {
            getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        tagSelfDefault(component.getIdx());
    }

    @Override
    public void changeSelf(boolean showArrow, boolean isEdtAble, boolean isRequire) {
        super.changeSelf(showArrow, isEdtAble, isRequire);
        // An editable control is pinned to exactly four lines, while a read-only control is
        // collapsed to one line only when an arrow is shown.
        if (isEdtAble) {
            getEditText().setLines(4);
            getEditText().setMaxLines(4);
        } else {
            // A read-only control without an arrow keeps whatever line settings the base class
            // left.
            if (showArrow) {
                getEditText().setMaxLines(1);
                getEditText().setMinLines(1);
                getEditText().setSingleLine(true);
            }
        }
    }
}
