/*
 * Shows a client's e-mail addresses as table rows below a placeholder row, one row for each
 * ClientExtraInfo passed to add. The row added while first is still set gets an add icon, which
 * appends a blank work address. Later rows get a delete icon, which removes the row and records
 * the entry's id in exIds. setEditable switches focus and icons across the rows, and isValid
 * checks each address format. Text edits and added rows notify an ISave host through beforeSave.
 */
package com.zentevio.mobile.crm.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;

import org.apache.commons.lang.StringUtils;

public class Mail extends ExtraInfoLayout implements TextWatcher
{
	/**
	 * Placeholder row with id empty. Any added row hides it, and the row loops skip it by its id.
	 */
	private View				empty;

	public Mail(Context context)
	{
		super(context);
	}

	public Mail(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void construct() {
		// Looks up the placeholder among this layout's own children. add calls this before it
		// touches empty, so the placeholder must already be inside the layout.
		if (!constructed) {
			empty     = _this.findViewById(R.id.empty);
		}
	}

	@Override
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		// flag marks the first address row met in child order, and only that row keeps the add
		// icon while editing. For example, with three rows, row one shows add and rows two and
		// three show delete.
		boolean flag = true;
		for(int i=0; i<_this.getChildCount(); i++) {
			View v = _this.getChildAt(i);
			if ( v instanceof TableRow && v.getId()!=R.id.empty ) {
				final TableRow row = (TableRow) v;
				EditText value = (EditText) row.findViewById(R.id.value);
				// Focus is switched off in read-only mode so the field takes no typing, but it
				// still gets clicks, which the value handler turns into a mail action.
				value.setFocusable(editable);
				value.setFocusableInTouchMode(editable);
				ImageView addIcon = (ImageView) row.findViewById(R.id.add);
				ImageView deleteIcon = (ImageView) row.findViewById(R.id.delete);

				if ( editable ) {
					if ( flag ) { //the 1st row
						flag=false;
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

		// The placeholder only stands in for an empty list, so adding any row hides it.
		empty.setVisibility(View.GONE);

			// The row is inflated with this as parent so it gets layout params, but it is not
			// attached yet. The listeners below are wired first, then addView appends the row
			// after the existing children.
			final TableRow row = (TableRow) LayoutInflater.from(mContext).inflate(R.layout.l_crmm_attr_mail, this, false);
			// The tag ties the row to its ClientExtraInfo entry.
			row.setTag(extInfo);
			final TextView name = (TextView) row.findViewById(R.id.name);
			final EditText value = (EditText) row.findViewById(R.id.value);
			ImageView addIcon = (ImageView) row.findViewById(R.id.add);
			ImageView deleteIcon = (ImageView) row.findViewById(R.id.delete);

			// The label is the entry's trimmed name followed by the mail suffix string; a null
			// name gives just the suffix.
			name.setText(StringUtils.trimToEmpty(extInfo.getName()) + mContext.getString(R.string.MAIL));
			value.setText(StringUtils.trimToEmpty(extInfo.getContent()));
			// The initial text is set before the watcher is registered, so loading a row does not
			// notify the host. Later edits reach afterTextChanged.
			value.addTextChangedListener(this);


			// Only the row added while first is still set gets the add action; every later row
			// gets the delete action instead.
			if ( first ) {
				first = false;
				addIcon.setVisibility(View.VISIBLE);
				deleteIcon.setVisibility(View.INVISIBLE);
				addIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if ( editable ) {
							// New entries are type 0, carry the work name and have no id, so
							// deleting one adds nothing to exIds.
							ClientExtraInfo newEx = new ClientExtraInfo();
							newEx.setType(0);
							newEx.setName(mContext.getString(R.string.WORK));
							add(0, newEx);
							if( mContext instanceof ISave) {
								((ISave)mContext).beforeSave();
	 						}
						}
					}
				});
			} else {
				addIcon.setVisibility(View.INVISIBLE);
				deleteIcon.setVisibility(View.VISIBLE);
				deleteIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if ( editable ) {
						// The row is removed at once. An entry that already has an id is kept in
						// exIds, so the deletion is still known after the row is gone.
						_this.removeView(row);
						if ( extInfo.getId() != null ) {
							exIds.add(extInfo.getId());
						}
						}
					}
				});
			}
			value.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// In read-only mode, tapping a non-empty address hands it to
					// CrmConstants.mail. The host must be a BaseActivity for this cast.
					if ( !editable && !StringUtils.isEmpty(value.getText().toString()) ) {
						CrmConstants.mail((BaseActivity) mContext, value.getText().toString());
					}
				}
			});
			name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(editable){
						// Preselects the dialog item that matches the current label: work is 0,
						// personal is 1, other is 2. A label that matches none, such as an entry
						// name plus the suffix, falls back to 0.
						int index = 0;
						if (name.getText().toString().equals(mContext.getString(R.string.workmail))) {
							index = 0;
						} else if (name.getText().toString().equals(mContext.getString(R.string.PERSONMAIL))) {
							index = 1;
						}
						if (name.getText().toString().equals(mContext.getString(R.string.OTHERMAIL))) {
							index = 2;
						}
						new AlertDialog.Builder(mContext)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setSingleChoiceItems(R.array.mailPopup, index, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Choosing an item changes only the label text; the row's
										// ClientExtraInfo is not touched here.
										switch (which){
											case 0:
												name.setText(mContext.getString(R.string.workmail));
												break;
											case 1:
												name.setText(mContext.getString(R.string.PERSONMAIL));
												break;
											case 2:
													name.setText(mContext.getString(R.string.OTHERMAIL));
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
		// Checks rows in child order and stops at the first bad one, showing its tip. Rows after
		// it keep whatever tip state they had before.
		for(int i=0; i<_this.getChildCount(); i++) {
			View v = _this.getChildAt(i);
			if ( v instanceof TableRow && v.getId()!=R.id.empty ) {

				TableRow row = (TableRow) v;
				EditText value = (EditText) row.findViewById(R.id.value);
				ViewGroup tipWrap = (ViewGroup) row.findViewById(R.id.tipWrap);

				String content = value.getText().toString();
				// An empty address counts as valid, so only non-empty text must pass
				// CrmConstants.isMail.
				if ( !(StringUtils.isEmpty(content) || CrmConstants.isMail(content)) ) {
					String tip = mContext.getString(R.string.PHONEFORMATERROR) + mContext.getString(R.string.COLON) + content;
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
