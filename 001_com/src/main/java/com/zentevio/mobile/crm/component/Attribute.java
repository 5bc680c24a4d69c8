/*
 * Displays one built-in text field, such as a name, position or staff count, bound to a
 * CustomField that arrives through setTag. setTag resolves the child views once through construct
 * and sets the label with a required or placeholder icon. construct(Object) then copies the
 * matching property of a Client, Opportunity or Deal into the text box, and gather writes the
 * edited text back to the same kind of object. The suffix of the field's nameId decides which
 * property is used. Text edits made while editable call beforeSave on an ISave context.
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
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.Opportunity;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 基本内容控件
 * 
 */
public class Attribute extends TableLayout implements Component, View.OnClickListener, TextWatcher {

	protected boolean first = true;
	protected boolean editable;
	protected Attribute _this = this;
	protected Context mContext;
	/**
	 * Read from the layout's Crm attributes; the one-argument constructor leaves it null.
	 */
	protected ModeType mode;
	protected boolean constructed = false;
	protected Long company;
	protected Long buid = 0L;

	protected TextView name;
	protected ImageView arrow;
	protected EditText value;

	// 字段对象
	protected CustomField field;
	protected String valueStr = "";

	// 构造方法

	public Attribute(Context context) {
		super(context);
		mContext = context;

		init();
	}

	public Attribute(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.Crm);
		// Index 1 of the Crm styleable must hold the exact name of a ModeType constant, because
		// ModeType.valueOf throws if the value is missing or unknown.
		mode = ModeType.valueOf(mTypedArray.getString(1));
		mTypedArray.recycle();

		init();
	}

	@Override
	public void setTag(Object tag) {
		// Views are resolved before the tag is read, because name is used just below. mContext
		// must be an Activity for the resource lookups that follow.
		this.construct();
		super.setTag(tag);
		field = (CustomField) this.getTag();
		name.setText(field.getName());
		Drawable compulsory = null;
		if (field.getIsRequseted().equals((byte) 1)) {
			compulsory = ((Activity) mContext).getResources().getDrawable(R.drawable.crm_ico_star);
			compulsory.setBounds(compulsory.getBounds());
		} else {
			compulsory = ((Activity) mContext).getResources().getDrawable(R.drawable.crm_ico_star_holder);
			compulsory.setBounds(compulsory.getBounds());
		}
		name.setCompoundDrawablesWithIntrinsicBounds(compulsory, null, null, null);
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
		// value is only assigned in construct, so setTag or construct must run before this method.
		value.setFocusable(this.editable);
	}

	protected void construct() {
		if (!constructed) {
			name = (TextView) this.findViewById(R.id.name);
			value = (EditText) this.findViewById(R.id.value);
			// The constructed flag ensures this listener is added only once, however many times
			// construct is called.
			value.addTextChangedListener(this);
			arrow = (ImageView) this.findViewById(R.id.style_arrow);
			arrow.setVisibility(View.INVISIBLE);

			constructed = true;
		}
	}

	public void construct(Object obj) {
		construct();
		// Any nameId ending in _name_wrap matches here, so it shows the name of whichever of the
		// three object types is passed. Writing the text fires afterTextChanged, so beforeSave
		// runs if the component is already editable.
		if (field != null && field.getNameId() != null && field.getNameId().endsWith("_name_wrap")) {
			if (obj instanceof Client) {
				Client client = (Client) obj;
				value.setText(client.getName());
			} else if (obj instanceof Opportunity) {
				Opportunity opp = (Opportunity) obj;
				value.setText(opp.getName());
			} else if (obj instanceof Deal) {
				Deal deal = (Deal) obj;
				value.setText(deal.getName());
			}
		} else if (field != null && field.getNameId() != null && field.getNameId().endsWith("_position_wrap")) {
			if (obj instanceof Client) {
				Client client = (Client) obj;
				value.setText(client.getPosition());
			}
		} else if (field != null && field.getNameId() != null && field.getNameId().endsWith("_staff_num_wrap")) {
			if (obj instanceof Client) {
				Client client = (Client) obj;
				// A null staff number leaves the current text untouched rather than clearing it.
				if (client.getStaffNumber() != null) {
					value.setText(String.valueOf(client.getStaffNumber()));
				}
			}
		}
	}

	protected void init() {
	}

	@Override
	public void gather(Object obj, CustomFieldInfo customFieldInfo) {
		// Unlike construct(Object), the letter before _name_wrap picks the target type. A nameId
		// of o_name_wrap fails the p_ test, matches o_name_wrap, and sets the name only when obj
		// is an Opportunity.
		if (field != null && field.getNameId() != null && field.getNameId().endsWith("p_name_wrap")) {
			if (obj instanceof Client) {
				Client client = (Client) obj;
				client.setName(value.getText().toString());
			}
		} else if (field != null && field.getNameId() != null && field.getNameId().endsWith("o_name_wrap")) {
			if (obj instanceof Opportunity) {
				Opportunity opp = (Opportunity) obj;
				opp.setName(value.getText().toString());
			}
		} else if (field != null && field.getNameId() != null && field.getNameId().endsWith("d_name_wrap")) {
			if (obj instanceof Deal) {
				Deal deal = (Deal) obj;
				deal.setName(value.getText().toString());
			}
		} else if (field != null && field.getNameId() != null && field.getNameId().endsWith("_position_wrap")) {
			if (obj instanceof Client) {
				Client client = (Client) obj;
				client.setPosition(value.getText().toString());
			}
		} else if (field != null && field.getNameId() != null && field.getNameId().endsWith("_staff_num_wrap")) {
			if (StringUtils.isEmpty(value.getText().toString())) {
				if (obj instanceof Client) {
					Client client = (Client) obj;
					client.setStaffNumber(null);
				}
			} else {
				if (obj instanceof Client) {
					Client client = (Client) obj;
					// Text that Long.valueOf rejects, for example 12a, stores null instead of
					// making gather fail.
					try {
						client.setStaffNumber(Long.valueOf(value.getText().toString()));
					} catch (Exception e) {
						client.setStaffNumber(null);
					}
				}
			}
		}
	}

	@Override
	public boolean isValid() {
		// A name needs at least one character, and a position is always accepted. A staff number
		// must be empty or parse as an Integer, so 3000000000 fails here even though gather would
		// store it as a Long. Any other nameId is invalid.
		if (field != null && field.getNameId() != null && field.getNameId().endsWith("_name_wrap")) {
			if (value.getText().toString().length() > 0) {
				return true;
			}
		} else if (field.getNameId().endsWith("_position_wrap")) {
			return true;
		} else if (field != null && field.getNameId() != null && field.getNameId().endsWith("_staff_num_wrap")) {
			if (StringUtils.isEmpty(value.getText().toString())) {
				return true;
			} else {
				try {
					Integer.valueOf(value.getText().toString());
					return true;
				} catch (NumberFormatException e) {
					return false;
				}
			}
		}
		return false;
	}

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
	public void onClick(View v) {
	}

	@Override
	public void afterTextChanged(Editable edit) {
		if (editable) {
			if (mContext instanceof ISave) {
				ISave isave = (ISave) mContext;
				isave.beforeSave();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence cs, int start, int before, int count) {
	}
}
