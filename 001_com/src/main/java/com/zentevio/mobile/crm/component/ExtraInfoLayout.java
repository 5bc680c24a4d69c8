/*
 * Base for table layouts whose TableRow children each carry a ClientExtraInfo tag and an editable
 * value. Subclasses add rows through add and implement gather. contents compares each row with its
 * tag and returns only new or changed entries. The exIds list collects ids that deleteExIds hands
 * back for removal.
 */
package com.zentevio.mobile.crm.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;
import com.zentevio.mobile.util.MobileJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class ExtraInfoLayout extends TableLayout implements Component {

	protected boolean first = true;
	protected boolean constructed = false;
	protected Context mContext;
	protected ModeType mode;
	protected boolean editable;
	// 联系人待删除的额外信息编号
	protected List<Long> exIds;

	protected ExtraInfoLayout _this = this;

    public ExtraInfoLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ExtraInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.Crm);
        mode = ModeType.valueOf(mTypedArray.getString(1));
        mTypedArray.recycle();
        init();
    }
    
    /**
     * exIds is created only here, so an override that skips super.init leaves deleteExIds
     * returning null.
     */
    protected void init() {
    	exIds = new ArrayList<Long>();
    }
    
	protected void construct(){}

    @Override
    public void setEditable(boolean editing) {
        this.editable = editing;
    }

	@Override
	public boolean isExtra() {
		return true;
	}

	@Override
	public List<Long> deleteExIds() {
		return exIds;
	}
	
	@Override
	public boolean isValid() {
		return true;
	}

	public abstract void add(int type, final ClientExtraInfo extInfo);

	@Override
	public abstract void	gather(Object obj,CustomFieldInfo customFieldInfo);

	/**
	 * The row with id empty is skipped, as is any child that is not a TableRow.
	 */
	@Override
	public List<ClientExtraInfo> contents() {
		List<ClientExtraInfo> contents = new ArrayList<ClientExtraInfo>();
		for(int i=0; i<this.getChildCount(); i++){
			View child = this.getChildAt(i);
			if(child instanceof TableRow && child.getId() != R.id.empty){
				TableRow row = (TableRow) child;
				ClientExtraInfo extInfo = (ClientExtraInfo) row.getTag();
				// The Gson round trip makes a copy, so edits to nextInfo never touch the row's
				// tag.
				ClientExtraInfo nextInfo = MobileJsonUtil.getGson().fromJson(MobileJsonUtil.getGson().toJson(extInfo), ClientExtraInfo.class);
				// A row with no id is new and is kept only if its text is non-empty.
				if (nextInfo.getId() == null) {
					EditText value = (EditText)row.findViewById(R.id.value);
					nextInfo.setContent(value.getText().toString());
					if (!StringUtils.isEmpty(nextInfo.getContent())) {
						contents.add(nextInfo);
					}
				} else {
					EditText value = (EditText)row.findViewById(R.id.value);
					TextView name = (TextView)row.findViewById(R.id.name);
					
					String gname = genName(nextInfo);
					// A stored row counts as changed when its value differs from the stored
					// content or its label differs from genName of the stored info.
					if (!value.getText().toString().equals(nextInfo.getContent()) || !name.getText().toString().equals(gname)) {
						nextInfo.setContent(value.getText().toString());
						// 去掉类型
						int length = name.getText().toString().length();
						// Drops the last two characters of the label; for example, a 6-character
						// label becomes its first 4. A 1-character label is kept unchanged, and a
						// 2-character label becomes empty.
						if (length > 1) nextInfo.setName(name.getText().toString().substring(0, length - 2));
						nextInfo.setContent(value.getText().toString());
						contents.add(nextInfo);
					}
				}
			}
		}
		return contents;
	}

	/**
	 * Types 0, 1 and 2 append their matching string resource to the name; any other type returns
	 * the name unchanged.
	 */
	public String genName(final ClientExtraInfo extInfo) {
		String gname = extInfo.getName();
		if (extInfo.getType() == 0) gname += mContext.getString(R.string.MAIL);
		else if (extInfo.getType() == 1) gname += mContext.getString(R.string.PHONE);
		else if (extInfo.getType() == 2) gname += mContext.getString(R.string.ADDRESS);
		return gname;
	}

}
