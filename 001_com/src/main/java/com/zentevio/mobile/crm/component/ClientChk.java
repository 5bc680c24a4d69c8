/*
 * Client name field that flags a name already used by another client instead of picking one. It
 * reuses the parent's delayed check but only searches, keeping the client passed to
 * construct(Client) and that client's own id in ocompany. A clash stores the other client's id in
 * mBelongCompanyId and shows the tip, and isValid then fails until the id again matches ocompany.
 * construct(Client) must run before check or isValid, which read the client.
 */
package com.zentevio.mobile.crm.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.contact.ContactModel;
import com.zentevio.mobile.crm.contact.SearchClient;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;
import com.zentevio.mobile.crm.domain.UserInfo;
import com.zentevio.mobile.crm.index.CrmDataIdx;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;

/**
 * Client name component that checks the name against existing clients.
 */
public class ClientChk extends ClientAttr implements Component,View.OnClickListener,View.OnFocusChangeListener,TextWatcher {

	private Client client;
	/**
	 * The edited client's own id, null for a new client; the value mBelongCompanyId returns to
	 * when no duplicate is found.
	 */
	private Long ocompany = null;
	
	public ClientChk(Context context) {
		super(context);
		_this = this;
		mContext = context;
		init();
	}

	public ClientChk(Context context, AttributeSet attrs) {
		super(context, attrs);
		_this = this;
		mContext = context;

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.Crm);
        mode = ModeType.valueOf(mTypedArray.getString(1));
        mTypedArray.recycle();

		init();
	}

	/**
	 * Same search as the parent, but a matching name marks a duplicate rather than a chosen
	 * client. Example: when editing client 7, a result with item id 7 and the same name is
	 * skipped, while one with id 9 sets mBelongCompanyId to 9, which differs from ocompany 7, so
	 * isValid fails.
	 */
	protected void check() {
		if(editable) {
			String val = mEditText.getText().toString();
			if(!mContent.equals(val) && val.length() > 0) {
				mContent = val;
                UserInfo info = CrmModel.getInstance().getContact(CrmModel.getInstance().getUid());
				ContactModel.getInstance().searchClientByName(mContent, info.getCompanyId(), new OnFetchListener() {
					@Override
					public void onFetch(int posttypeOrdinal, Object obj) {
						PostType posttype = PostType.valueOf(posttypeOrdinal);
						switch(posttype) {
						case SEARCH_CLIENT:
							SearchClient search = (SearchClient)obj;
		    				for(CrmDataIdx idx : search.list) {
		    					if(idx.getIsCaseLimit().equals(Byte.valueOf((byte) 3))) {
		    						// an existing client may keep its own name
		    						if(client.getId()!=null&&client.getId()>0){
		    							
		    							if( idx.getName().equals(mContent) 
		    									&&!client.getId().equals(idx.getItemId()	)){
		    								tipWrap.setVisibility(View.VISIBLE);
		    								mBelongCompanyId = idx.getItemId();
		    								if(editable&&mContext instanceof ISave){
		    									ISave isave = (ISave)mContext;
		    									isave.beforeSave();
		    								}
		    								return;
		    							}
		    						}else{
			    						// For a new client any same-name result with case-limit
			    						// byte 3 is a duplicate.
			    						if( idx.getName().equals(mContent)){
			    							tipWrap.setVisibility(View.VISIBLE);
			    							mBelongCompanyId = idx.getItemId();
			    							if(editable&&mContext instanceof ISave){
			    								ISave isave = (ISave)mContext;
			    								isave.beforeSave();
			    							}
			    							return;
			    						}
			    					}
		    					}
		    				}
		    				// With no duplicate, the id is the client's own again (null for a new one) and the tip is hidden.
		    				mBelongCompanyId = ocompany;
		    				if(editable&&mContext instanceof ISave){
			    				ISave isave = (ISave)mContext;
			    				isave.beforeSave();
		    				}
		    				tipWrap.setVisibility(View.GONE);
		    				return;
						default:
							break;
						}
					}

					// Errors only empty mContent so the name is searched again; the id keeps its
					// last value.
					@Override
					public void statusCodeErr(ZentevioRestapiRes ret) {
						mContent = "";
					}

					@Override
					public void ohterErr(int httpCode, Exception exp) {
						mContent = "";
					}
				});
			}
		}
	}
	/**
	 * The picker arrow stays hidden whatever the edit state.
	 */
	public void setEditable(boolean canEdit) {
		super.setEditable(canEdit);
		arrow.setVisibility(View.INVISIBLE);
	}
	/**
	 * Stores the client and sets both ocompany and mBelongCompanyId to its id, so an unchanged
	 * existing client starts out valid.
	 */
	public void construct(Client client){
		construct();
		this.client = client;
		mEditText.setText(client.getName());
		ocompany = client.getId();
		mBelongCompanyId = client.getId();
		
	}
	protected void construct() {
		if(!constructed) {
			super.construct();
		}
	}
	/**
	 * Writes the id and name only into a Client. ComponentUtil.build calls this only after isValid
	 * passes, so the id written is ocompany for an existing client and null for a new one.
	 */
	public void gather(Object form,CustomFieldInfo info) {
		if(form instanceof Client) {
			Client client = (Client)form;
			client.setId(mBelongCompanyId);
			client.setName(mEditText.getText().toString());
		} 
	}
	/**
	 * An existing client (positive id) is valid with non-empty text and the id still its own; a
	 * new client needs non-empty text and no duplicate id.
	 */
	@Override
	public boolean isValid() {
		if(client.getId()!=null&&client.getId()>-0)
			return (mEditText.getText().toString().length() > 0) 
					&&(mBelongCompanyId!=null)&&(mBelongCompanyId.equals(ocompany))
					;
		else return (mEditText.getText().toString().length() > 0 )
				&&(mBelongCompanyId==null	);
			
	}

	/**
	 * Arrow clicks do nothing here, replacing the parent's picker launch.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.style_arrow:
			break;
		default:
			break;
		}
	}
}
