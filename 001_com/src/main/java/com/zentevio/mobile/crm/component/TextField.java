/*
 * An input row that edits one custom field as free text. setTag binds a CustomField, showing its
 * name with a required star or a placeholder icon. construct(CustomFieldInfo) loads the stored
 * txtValue, gather copies the edited text back, and isValid refuses empty text for required
 * fields. The child views are looked up lazily by the private construct(), so each method that
 * reaches a child view through setTag, setEditable, showArrow, getValueView or
 * construct(CustomFieldInfo) calls it first. Every text change notifies an ISave host while the
 * row is editable.
 */
package com.zentevio.mobile.crm.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TextField extends TableLayout implements Component, TextWatcher {
    protected boolean first = true;
    protected TextField _this = this;
    protected ModeType mode;
    protected ImageView arrow;
    protected TextView mNameView;
    protected EditText mValueEditText;
    protected Context mContext;
    /**
     * Set once the child views are found, so the lookup and the text watcher are registered only
     * once.
     */
    private boolean constructed;
    /**
     * Read by afterTextChanged, so save notifications only happen while the row is editable.
     */
    protected boolean editable;
    /**
     * Set by setTag and read by isValid, so setTag must run before validation.
     */
    private CustomField field;

    public TextField(Context context) {
        super(context);
        this.mContext = context;
    }


    public TextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.Crm);
        // Index 1 of the Crm styleable is read as a string; ModeType.valueOf throws if the
        // attribute is missing or names no constant.
        mode = ModeType.valueOf(mTypedArray.getString(1));
        // The TypedArray is recycled only after the read, since it cannot be used afterwards.
        mTypedArray.recycle();
    }


    @Override
    public void setTag(Object tag) {
        // The tag is stored before getTag is read below, so the cast sees the new value.
        super.setTag(tag);
        construct();
        // Throws ClassCastException unless the tag is a CustomField.
        field = (CustomField) getTag();
        mNameView.setText(field.getName());
        Drawable compulsory;
        // The flag is compared with a boxed byte 1; any other value gets the placeholder icon.
        if (field.getIsRequseted().equals((byte)1)) {
            // The context is cast to Activity, so this view must be created from an Activity.
            compulsory = ((Activity) mContext).getResources().getDrawable(R.drawable.crm_ico_star);
            compulsory.setBounds(compulsory.getBounds());
        } else {
            compulsory = ((Activity) mContext).getResources().getDrawable(R.drawable.crm_ico_star_holder);
            compulsory.setBounds(compulsory.getBounds());
        }
        mNameView.setCompoundDrawablesWithIntrinsicBounds(compulsory, null, null, null);
    }


    @Override
    public void setEditable(boolean editable) {
        construct();
        this.editable = editable;
        // A non-focusable field cannot be typed into; text set from code still reaches the
        // watcher, which checks editable.
        mValueEditText.setFocusable(editable);
    }

    
    public void showArrow(boolean show) {
    	construct();
    	if (show) {
    		arrow.setVisibility(View.VISIBLE);
    	} else {
    		// INVISIBLE keeps the arrow's space in the layout, unlike GONE.
    		arrow.setVisibility(View.INVISIBLE);
    	}
    }

    /**
     * The children with ids name, value and style_arrow must already be inflated inside this
     * layout; otherwise findViewById returns null and the calls below throw.
     */
    private void construct() {
        if (!constructed) {
            mNameView = (TextView) findViewById(R.id.name);
            mValueEditText = (EditText) findViewById(R.id.value);
            mValueEditText.addTextChangedListener(this);
            arrow = (ImageView) findViewById(R.id.style_arrow);
            arrow.setVisibility(View.INVISIBLE);
            constructed = true;
        }
    }

    public EditText getValueView() {
        construct();
        return mValueEditText;
    }

    @Override
    public void onClick(View v) {
    }

    public void construct(final CustomFieldInfo customFieldInfo) {
        construct();
        // setText fires afterTextChanged, so if the row is already editable inside an ISave host,
        // loading a value also calls beforeSave.
        mValueEditText.setText(customFieldInfo.getTxtValue());
    }

    /**
     * obj is ignored; this relies on construct having run earlier, because mValueEditText is read
     * directly.
     */
    @Override
    public void gather(Object obj, final CustomFieldInfo fieldInfo) {
        String val = mValueEditText.getText().toString();
        fieldInfo.setTxtValue(val);
    }

    @Override
    public boolean isValid() {
        if (field.getIsRequseted().equals((byte)1)) {
            final String val = mValueEditText.getText().toString();
            // StringUtils.isEmpty is true only for null or "", so a required field holding "  "
            // passes.
            if (StringUtils.isEmpty(val)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A plain text field adds no extra-info rows, so both lists come back empty and immutable.
     */
    @Override
    public boolean isExtra() {
        return false;
    }

    @Override
    public List<ClientExtraInfo> contents() {
        return Collections.emptyList();
    }

    @Override
    public List<Long> deleteExIds() {
        return Collections.emptyList();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    /**
     * Runs once per edit; typing "abc" calls beforeSave three times.
     */
    @Override
    public void afterTextChanged(Editable edit) {
        if (editable && mContext instanceof ISave) {
            ISave isave = (ISave) mContext;
            isave.beforeSave();
        }
    }
    
    
}
