/*
 * Displays a title and one line of text for a Component, backing the BpmCom methods with two
 * TextViews from an inflated layout. setValue writes the content view, while collectValue and
 * isEmpty read it back. Tags go either on this view or on a view the caller passes in. Only the
 * two-argument constructor inflates the layout; after the one-argument constructor both views are
 * null.
 */
package com.zentevio.mobile.bpm.custom;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.domain.Component;

/**
 *
 *<br/>
 *<b>功能：</b>展示一行文字<br/>
 */
public class BpmComPlainText extends LinearLayout implements BpmCom {

	private TextView titleView = null;
	private TextView contentView = null;
	private Component component = null;	
	
	public BpmComPlainText(Context ctx) {
		super(ctx);
	}
	
	public BpmComPlainText(Context ctx, Component component) {
		super(ctx);

		this.component = component;
		LayoutInflater inflater = LayoutInflater.from(ctx);
		// The layout is inflated without attaching so that it is added exactly once, by the
		// addView below.
		LinearLayout parentLayout = (LinearLayout) inflater.inflate(R.layout.l_bpm_tmpl_com_plain_text, this, false);
		titleView = (TextView) parentLayout.findViewById(R.id.bpmComTitle);
		contentView = (TextView) parentLayout.findViewById(R.id.bpmComText);
		addView(parentLayout);
	}
	
	/**
	* @see BpmCom#tagSelfDefault(Object)
	*/
	@Override
    public void tagSelfDefault(Object data){
		setTag(data);
	}
	
	/**
	* @see BpmCom#tagSelf(View, Object)
	*/
	@Override
	public void tagSelf(View view, Object data){
		view.setTag(data);		
	}
	
	/**
	* @see BpmCom#tagSelf(View, int, Object)
	*/
	@Override
	public void tagSelf(View view, int key, Object data){
		view.setTag(key, data);
	}
	
	/**
	* @see BpmCom#setName(String)
	*/
	@Override
	public void setName(String name){
		// A null name is shown as an empty title.
		titleView.setText(name==null?"":name);
	}

	/**
	* @see BpmCom#setValue(String)
	*/
	@Override
	public void setValue(String data){
		contentView.setText(data==null?"":data);
	}

	/**
	* @see BpmCom#collectValue()
	*/
	@Override
	public String collectValue(){
		String result = "";

		// Empty content gives "", so collectValue never returns null.
		if (!TextUtils.isEmpty(contentView.getText().toString())){
			result = contentView.getText().toString();
		}
		return result;
	}

	/**
	* @see BpmCom#changeSelf(boolean, boolean, boolean)
	*/
	@Override
	public void changeSelf(boolean isInPublish, boolean isEditable, boolean isCompulsory){
		// The title turns blue only when the field is both editable and compulsory, and nothing
		// here resets the colour.
		if(isEditable && isCompulsory){
			titleView.setTextColor(getResources().getColor(R.color.blue));
		}
	}

	/**
	* @see BpmCom#isEmpty()
	*/
	@Override
	public boolean isEmpty(){
		return TextUtils.isEmpty(contentView.getText().toString());
	}
	
	/**
	* @see BpmCom#getComponent()
	*/
	@Override
	public Component getComponent(){
		return component;
	}

	public String getContent(){
		String result = "";
		// Unlike collectValue, this checks for a null view, so it returns "" even after the
		// one-argument constructor.
		if (contentView != null){
			if (contentView.getText() != null){
				result = contentView.getText().toString();
			}
		}
		return result;
	}

	public TextView getContentView(){
		return contentView;
	}
}
