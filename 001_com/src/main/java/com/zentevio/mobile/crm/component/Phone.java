/*
 * Shows a client's phone numbers as table rows below a placeholder row, one row for each
 * ClientExtraInfo given to add. Each row has a label picker, a number field, add and delete icons,
 * and its own bottom action-sheet dialog built when the row is added. setEditable decides which
 * icon shows. In read-only mode, tapping a number opens the sheet to dial or text it. isValid
 * checks the number formats. Edits notify an ISave host, and removed rows that have ids are
 * recorded in exIds.
 */
package com.zentevio.mobile.crm.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;

import org.apache.commons.lang.StringUtils;

public class Phone extends ExtraInfoLayout implements TextWatcher {
	private View empty;

	public Phone(Context context) {
		super(context);
		_this = this;
		mContext = context;
		init();
	}

	public Phone(Context context, AttributeSet attrs) {
        super(context, attrs);
        _this = this;
        mContext = context;
		/*
		 * 获取自定义的属性 mode
		 */
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.Crm);
        // Index 1 of the Crm styleable names the mode. valueOf throws if the attribute is absent
        // or is not a constant name.
        mode = ModeType.valueOf(mTypedArray.getString(1));
        mTypedArray.recycle();
        init();
    }

	@Override
	protected void construct() {
		if (!constructed) {
			empty       = _this.findViewById(R.id.empty);
		}
	}

	@Override
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		// flag finds the first number row in child order, and only that row shows add while
		// editing. For example, rows one, two and three show add, delete and delete.
		boolean flag = true;
		for (int i = 0; i < _this.getChildCount(); i++) {
			View v = _this.getChildAt(i);
			if (v instanceof TableRow && v.getId() != R.id.empty) {
				final TableRow row = (TableRow) v;
				EditText value = (EditText) row.findViewById(R.id.value);
				// Turning focus off keeps read-only rows from taking input, while their click
				// still opens the action sheet.
				value.setFocusable(editable);
				ImageView addIcon = (ImageView) row.findViewById(R.id.add);
				ImageView deleteIcon = (ImageView) row.findViewById(R.id.delete);

				if (editable) {
					if (flag) { // the 1st row
						flag = false;
						addIcon.setVisibility(View.VISIBLE);
						deleteIcon.setVisibility(View.INVISIBLE);
					} else {
						addIcon.setVisibility(View.INVISIBLE);
						deleteIcon.setVisibility(View.VISIBLE);
					}
				} else {
					addIcon.setVisibility(View.INVISIBLE);
					deleteIcon.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void add(int i, final ClientExtraInfo extInfo) {
		construct();

		// Any added row hides the placeholder.
		empty.setVisibility(View.GONE);

        // The row is inflated with this as parent so it gets layout params, but it stays
        // unattached until addView at the end appends it below the existing rows.
        final TableRow row = (TableRow) LayoutInflater.from(mContext).inflate(R.layout.l_crmm_attr_phone, this, false);
        row.setTag(extInfo);
        final TextView name = (TextView) row.findViewById(R.id.name);
        final EditText value = (EditText) row.findViewById(R.id.value);
        ImageView addIcon = (ImageView) row.findViewById(R.id.add);
        ImageView deleteIcon = (ImageView) row.findViewById(R.id.delete);

        // The label is the trimmed entry name plus the phone suffix; a null name gives just the
        // suffix.
        name.setText(StringUtils.trimToEmpty(extInfo.getName()) + mContext.getString(R.string.PHONE));
        value.setText(StringUtils.trimToEmpty(extInfo.getContent()));
        // The initial text is set before the watcher is registered, so loading a row does not
        // notify the host.
        value.addTextChangedListener(this);


        // The first row shows the add icon and later rows show the delete icon. Both listeners are
        // set on every row, and setEditable later recomputes which icon is visible.
        if (first) {
            first = false;
            addIcon.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.INVISIBLE);
        } else {
            addIcon.setVisibility(View.INVISIBLE);
            deleteIcon.setVisibility(View.VISIBLE);
        }


        addIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editable) {
                    ClientExtraInfo newEx = new ClientExtraInfo();
                    // A new entry is type 1, carries the work name and has no id, and it appears
                    // as a fresh row at the bottom.
                    newEx.setType(1);
                    newEx.setName(mContext.getString(R.string.WORK));
                    add(0, newEx);
                }
            }
        });

		deleteIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(editable) {
					// An entry with an id is remembered in exIds after its row is removed. New
					// entries without an id leave no record.
					_this.removeView(row);
					if ( extInfo.getId() != null ) {
						exIds.add(extInfo.getId());
					}
				}
			}
		});


        // Each row builds its own dialog up front. The host must be a BaseActivity, both for this
        // cast and for the inflater below.
        final Dialog dialog = new Dialog((BaseActivity)mContext);
        Window dialog_win = dialog.getWindow();
        dialog_win.setBackgroundDrawableResource(android.R.color.transparent);
        // The window is transparent, pinned to the bottom with the action-sheet animation, and
        // later stretched to full width with a height that wraps its content.
        dialog_win.setGravity(Gravity.BOTTOM);
        dialog_win.setWindowAnimations(R.style.actionsheetAnimation);
        final RelativeLayout actionsheet = (RelativeLayout)((BaseActivity)mContext).getLayoutInflater().inflate(R.layout.l_crmm_attr_phone_dial,null);   
        dialog.setContentView(actionsheet);
        dialog_win.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		value.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The sheet opens only in read-only mode and only for a non-empty number.
				if(!editable) {
					if (!StringUtils.isEmpty(value.getText().toString())) {
						dialog.show();
					}
				}
			}
		});



	    View dial = actionsheet.findViewById(R.id.dial);
		dial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is read when the button is tapped, so edits made after the row was
				// built are used.
				String number = value.getText().toString();
				CrmConstants.dial((Activity) mContext, number);
				dialog.cancel();
			}
		});

		View message = actionsheet.findViewById(R.id.message);
		message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String number = value.getText().toString();
				CrmConstants.sms((Activity) mContext, number);
				dialog.cancel();
			}
		});

		View cancel = actionsheet.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(editable){
					// Preselects the picker item for the current label: work is 0, personal is 1,
					// other is 2. A label that matches none, such as an entry name plus the
					// suffix, falls back to 0.
					int index = 0;
					if (name.getText().toString().equals(mContext.getString(R.string.WORKPHONE))) {
						index = 0;
					} else if (name.getText().toString().equals(mContext.getString(R.string.PERSONPHONE))) {
						index = 1;
					}
					if (name.getText().toString().equals(mContext.getString(R.string.OTHERPHONE))) {
						index = 2;
					}
					new AlertDialog.Builder(mContext)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setSingleChoiceItems(R.array.phonePopup, index, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Only the label text changes; the row's ClientExtraInfo stays
									// as it was.
									switch (which){
										case 0:
											name.setText(mContext.getString(R.string.WORKPHONE));
											break;
										case 1:
											name.setText(mContext.getString(R.string.PERSONPHONE));
											break;
										case 2:
											name.setText(mContext.getString(R.string.OTHERPHONE));
											break;
									}
									dialog.dismiss();
								}
							}).show();
				}
			}
		});


        addView(row);
	}

    @Override
	public void gather(Object obj, CustomFieldInfo field) {

	}

	@Override
	public boolean isValid() {
		// Walks the number rows in child order and stops at the first one whose non-empty text
		// fails CrmConstants.isPhone, showing its tip. Later rows keep their previous tip state.
		for (int i = 0; i < _this.getChildCount(); i++) {
			View v = _this.getChildAt(i);
			if (v instanceof TableRow && v.getId() != R.id.empty) {

				TableRow row = (TableRow) v;
				EditText value = (EditText) row.findViewById(R.id.value);
				ViewGroup tipWrap = (ViewGroup) row.findViewById(R.id.tipWrap);

				String content = value.getText().toString();
				// Empty numbers count as valid.
				if (!(StringUtils.isEmpty(content) || CrmConstants.isPhone(content))) {
					String tip = mContext.getString(R.string.MAILFORMATERROR) + mContext.getString(R.string.COLON) + content;
					tipWrap.setVisibility(View.VISIBLE);
					return false;
				} else {
					tipWrap.setVisibility(View.GONE);
				}
			}
		}
		return true;
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void afterTextChanged(Editable edit) {
		// The host is notified only in edit mode, and only when the context implements ISave.
		if(editable)
			if( mContext instanceof ISave) {
				((ISave)mContext).beforeSave();
			}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
}
