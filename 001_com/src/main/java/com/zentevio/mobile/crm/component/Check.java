/*
 * Provides a multi-choice field: option names are collected in menus, the chosen subset is kept in
 * selected, and the subset is shown comma-joined in the value text. add fills both lists from
 * stored data. A click while editable opens a selection menu through MenuUtil, and select receives
 * the new choice, redraws it and calls beforeSave on an ISave context. gather writes the selection
 * back to the CustomFieldInfo as a comma-separated string.
 */
package com.zentevio.mobile.crm.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.menu.IMenu;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.menu.MenuUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

/**
 * 多选框控件
 */
public class Check extends TableLayout implements Component, IMenu<String> {

	protected boolean first = true;
	protected boolean editable;
	protected Check _this = this;
	protected Context mContext;
	protected ModeType mode;
	/**
	 * Guards construct so the click listener and view lookups happen only once.
	 */
	private boolean constructed = false;

	private TextView name;
	private ImageView arrow;
	private TextView value;

	// 字段对象
	private CustomField field;

	private List<String> menus;
	private List<String> selected;
	/**
	 * Random per-instance id created in init and exposed through uuid().
	 */
	private String uuid;

	// 构造方法

	public Check(Context context) {
		super(context);
		mContext = context;

		init();
	}

	public Check(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.Crm);
		mode = ModeType.valueOf(mTypedArray.getString(1));
		mTypedArray.recycle();

		init();
	}

	@Override
	public void setTag(Object tag) {
		this.construct();
		super.setTag(tag);
		field = (CustomField) this.getTag();
		name = (TextView) this.findViewById(R.id.name);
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
		// arrow is resolved in construct, so setTag or add must come first.
		if (editable) {
			arrow.setVisibility(View.VISIBLE);
		} else {
			arrow.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Called once per option. Each call appends the option and re-scans the stored values, keeping
	 * only tokens already present in menus. With options A then B and stored text B,A, the first
	 * call selects A and the second adds B, giving A,B; selected never gets duplicates.
	 */
	public void add(CustomFieldValue value, CustomFieldInfo fieldInfo) {
		this.construct();
		// 装载所有的列表
		menus.add(value.getName());
		// 选中
		if (!StringUtils.isEmpty(fieldInfo.getFieldOptionValues())) {
			String[] selects = fieldInfo.getFieldOptionValues().split(",");
			for (String select : selects) {
				// The membership test uses the untrimmed token, so with stored text A, B the
				// second token keeps its leading space and does not match option B.
				if (!StringUtils.isEmpty(select) && menus.contains(select) && !selected.contains(select.trim())) {
					selected.add(select.trim());
				}
			}
		}
		StringBuilder nameSb = new StringBuilder();
		for (String select : selected) {
			if (nameSb.length() > 0) {
				nameSb.append(",");
			}
			nameSb.append(select);
		}
		this.value.setText(nameSb.toString());
	}

	public void construct() {
		if (!constructed) {
			// The whole table acts as the click target for opening the menu.
			this.setOnClickListener(this);
			constructed = true;
			name = (TextView) this.findViewById(R.id.name);
			value = (TextView) this.findViewById(R.id.value);
			arrow = (ImageView) this.findViewById(R.id.style_arrow);
		}
	}

	protected void init() {
		selected = new ArrayList<String>();
		menus = new ArrayList<String>();
		uuid = UUID.randomUUID().toString();
	}

	@Override
	public void gather(Object obj, CustomFieldInfo fieldInfo) {
		// obj is ignored. The result replaces the field's option values, and an empty selection
		// stores an empty string.
		String value = gatherCheck();
		fieldInfo.setFieldOptionValues(value);
	}

	private String gatherCheck() {
		String value = "";
		StringBuilder sb = new StringBuilder();
		for (String select : selected) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(select);
		}
		value = sb.toString();
		return value;
	}

	@Override
	public boolean isValid() {
		// Required fields need at least one selected option; optional fields are always valid.
		if (field.getIsRequseted().equals((byte) 1)) {
			String value = gatherCheck();
			if (value.length() > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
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
	public List<String> list() {
		return menus;
	}

	@Override
	public List<String> getselected() {
		return selected;
	}

	@Override
	public void select(List<String> menu) {
		// The given list replaces the previous choice entirely. Its values are copied without
		// being checked against menus.
		selected.clear();
		selected.addAll(menu);
		StringBuilder sb = new StringBuilder();
		for (String select : selected) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(select);
		}
		value.setText(sb.toString());
		if (editable) {
			if (mContext instanceof ISave) {
				ISave isave = (ISave) mContext;
				isave.beforeSave();
			}
		}
	}

	@Override
	public String uuid() {
		return uuid;
	}

	@Override
	public String title() {
		return field.getName();
	}

	@Override
	public ModeType getModeType() {
		return ModeType.SELECT;
	}

	@Override
	public void onClick(View v) {
		// The menu opens only when the component is editable and hosted by a BaseActivity. The
		// component is handed over as the IMenu it implements.
		if (mContext instanceof BaseActivity) {
			if (editable) {
				BaseActivity activity = (BaseActivity) mContext;
				MenuUtil.open(MenuType.COMPONENT.ordinal(), ModeType.SELECT, activity, this);
			}
		}
	}
}
