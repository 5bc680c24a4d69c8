/*
 * A table-row component that shows and edits the users linked to a Client, Opportunity or Deal
 * record through a custom field whose name id ends in "share_uid_wrap" (several users) or
 * "belong_uid_wrap" (one user). A construct overload binds the child views, applies the field,
 * loads ids from the record into userIds and shows the contacts' names. When the row is editable,
 * tapping the value sends a selection request to a contact list activity, and the callback
 * replaces userIds and the shown text. gather writes userIds back into a record, and isValid
 * checks a required field against the same list.
 */
package com.zentevio.mobile.crm.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.domain.UserInfo;
import com.zentevio.mobile.crm.model.UserModel;
import com.zentevio.mobile.crm.util.StringUtil;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.NullArgumentException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersAttr extends  TableLayout implements Component,View.OnClickListener{

	protected Context mContext;
	protected TextView name;
	protected TextView value;
	protected ImageView arrow;
	
	/**
	 * Guards construct() so the child views are looked up and the click listener is set only once.
	 */
	private boolean constructed = false;
	
	/**
	 * Its name id picks share or belong mode everywhere below; it stays null until setCustomField
	 * runs, and isValid treats null as valid.
	 */
	protected CustomField field;
	
	/**
	 * Ids are kept in load or picker order; in belong mode only element 0 is written back.
	 */
	private List<Long> userIds = new ArrayList<Long>();
	
	/**
	 * Gates onClick and whether a picker result triggers the host's beforeSave.
	 */
	private boolean editable = false;
	
	public UsersAttr(Context context) {
		super(context);
		this.mContext = context;
	}

	public UsersAttr(Context context, AttributeSet attr) {
		super(context,attr);
		this.mContext = context;
	}
	/**
	 * Needs the child views, so construct() runs first; the field is stored as the view tag and
	 * read back from it.
	 */
	private void setCustomField(CustomField tag) {
			construct();
			setTag(tag);
			field = (CustomField) getTag();
			name.setText(field.getName());

			Drawable compulsory;
			// A required flag of byte 1 gets the star icon; otherwise a holder drawable is set, so
			// the name always has a leading icon.
			if (field.getIsRequseted().equals((byte) 1)) { // 需要显示红色星号
				compulsory = mContext.getResources().getDrawable(R.drawable.crm_ico_star);
				if (compulsory != null) {
					compulsory.setBounds(compulsory.getBounds());
				}
			} else {
				compulsory = mContext.getResources().getDrawable(R.drawable.crm_ico_star_holder);
				if (compulsory != null) {
					compulsory.setBounds(compulsory.getBounds());
				}
			}
			name.setCompoundDrawablesWithIntrinsicBounds(compulsory, null, null, null);
	}
	@Override
	public void gather(Object obj, CustomFieldInfo fieldInfo) {
		// An empty list leaves obj untouched, so an empty picker result keeps the record's
		// previous value.
		if(userIds == null || userIds.size()== 0 ) //无须更新
			return ;
			
		// Ids are joined with commas, e.g. [5, 12] gives "5,12"; objects of any other type are
		// ignored.
		if (field.getNameId().endsWith("share_uid_wrap")) {
			if (obj instanceof Client) {
				Client client = (Client) obj;
				StringBuilder valueBuilder = new StringBuilder("");
				for (int i = 0; i < userIds.size(); i++) {
					if (i != 0) valueBuilder.append(",");
					valueBuilder.append(String.valueOf(userIds.get(i)));
				}
				client.setShareUid(valueBuilder.toString());
			} else if(obj instanceof Opportunity){
				Opportunity opp = (Opportunity) obj;
				StringBuilder valueBuilder = new  StringBuilder("");
				for(int i=0;i<userIds.size();i++){
					if(i!=0) valueBuilder.append(",");
					valueBuilder.append(String.valueOf(userIds.get(i)));
				}
				opp.setShareUid(valueBuilder.toString());
			}
			else if(obj instanceof Deal){
				Deal deal = (Deal)obj;
				StringBuilder valueBuilder = new StringBuilder("");
				for(int i =0;i<userIds.size();i++){
					if(i!=0) valueBuilder.append(",");
					valueBuilder.append(String.valueOf(userIds.get(i)));
				}
				deal.setShareUid(valueBuilder.toString());
			}
		} else if (field.getNameId().endsWith("belong_uid_wrap")) {
			if (obj instanceof Client) {
				Client client = (Client) obj;
				client.setBelongUid(userIds.get(0));
			} else if(obj instanceof Opportunity){
				Opportunity opp = (Opportunity) obj;
				opp.setBelongUid(userIds.get(0));
			}
			else if(obj instanceof Deal){
				Deal deal = (Deal)obj;
				deal.setBelongUid(userIds.get(0));
			}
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
	public boolean isValid() {
		// Valid when there is no field, the field is not required, or at least one id is held.
		return field == null	|| !field.getIsRequseted().equals((byte) 1) || (userIds != null && userIds.size() >0);
	}

	@Override
	public void setEditable(boolean able) {
		this.editable = able;
		// Must follow construct, because value and arrow are null before it.
		value.setFocusable(able);
		if (able) {
			arrow.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the arrow's space, so the layout does not shift.
			arrow.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Reacts only to clicks on the value view, while editable, inside a BaseActivity host.
		if(v.getId() == R.id.value && editable && getContext() instanceof BaseActivity){
			BaseActivity activity = (BaseActivity)getContext();
			activity.gapiLockAndChkBtn(v);
			JSONObject messageBody = new JSONObject();
			try {
				// Share mode offers multi-select over the keys of the available contacts map;
				// belong mode offers single select over the belong users set.
				if(field.getNameId().endsWith("share_uid_wrap")){
					messageBody.put("title","选择次归属人");
					messageBody.put("mode","select");
					messageBody.put("type","ScopeFilter");
					Map<Long,UserInfo> colleagueMap = CrmModel.getInstance().getAvalibleContacts();
					Iterator<Long> itr = colleagueMap.keySet().iterator();
					JSONArray scope = new JSONArray();
					while(itr.hasNext()){
						Long id = itr.next();
						scope.put(id);
					}
					messageBody.put("scope",scope);
					messageBody.put("isRequiredOne",true);
				}
				else{
					messageBody.put("title","选择归属人");
					messageBody.put("mode","singleselect");
					messageBody.put("type","ScopeFilter");
					Set<Long> belongUsers = UserModel.getInstance().getBelongUsers();
					Iterator<Long> itr = belongUsers.iterator();
					JSONArray scope = new JSONArray();
					while(itr.hasNext()){
						Long id = itr.next();
						scope.put(id);
					}
					messageBody.put("scope",scope);
					messageBody.put("isRequiredOne",true);
				}
				// The current ids are sent under "select" so that the picker can start from them.
				if(userIds != null && userIds.size()>0){
					JSONArray selected = new JSONArray();
					for(Long id:userIds){
						selected.put(id);
					}
					messageBody.put("select",selected);
				}
		    	activity.gapiSetFuncToJson(messageBody,"select",new IGcontext.JsonFunc(){
					@Override
					public void exe(JSONObject param) {
						// Reads parallel arrays, so the name at index i is shown for the id at
						// index i, joined by spaces.
						JSONArray ja =param.optJSONArray("userIds");
						JSONArray jn = param.optJSONArray("userNames");
						// Clearing first makes each result replace the selection rather than add
						// to it.
						userIds.clear();
						StringBuilder valueBuilder = new StringBuilder("");
						for(int i=0;i<ja.length();i++){
							if(i!=0) valueBuilder.append(" ");
							valueBuilder.append(jn.optString(i));
							userIds.add(ja.optLong(i));
						}
						value.setText(valueBuilder.toString());
						value.clearFocus();
						// Runs only when the host implements ISave.
						if(editable && mContext instanceof ISave){
							ISave isave = (ISave)mContext;
							isave.beforeSave();
						}
					}		    		
		    	});
			} catch (JSONException e) {
				// On a JSON error the trace is printed and the message below is still sent with
				// whatever fields were already put.
				e.printStackTrace();
			}
			// The request targets the contact list activity by class name and goes out through the
			// activity's gapi call.
			IGcontext.ProcParam p = new IGcontext.ProcParam("com.zentevio.mobile.contact.activity.local.ContactListActivity",
					"", messageBody, null,null);
			activity.gapiSendMsgToProcFall(p);
		}
	}
	/**
	 * Looks up the child views by id; every method that touches name, value or arrow depends on
	 * this having run.
	 */
	private void construct() {
		if (!constructed) {
			name = (TextView) findViewById(R.id.name);
			value = (TextView) findViewById(R.id.value);
			arrow = (ImageView)findViewById(R.id.style_arrow);
			value.setOnClickListener(this);
			constructed = true;
		}
	}
	/**
	 * Null arguments are rejected; ids are appended to userIds, so a second call adds to the ids
	 * already held.
	 */
	public void construct(Deal deal, CustomField field) {
		if (deal == null || field == null) {
			throw new NullArgumentException(
					"Param deal or field cannot be null");
		}
		construct();
		setCustomField(field);
		if (field.getNameId().endsWith("share_uid_wrap")) {
			if(deal.getShareUid() != null){
				// Empty pieces are skipped, e.g. "5,,12" yields [5, 12]; a non-numeric piece makes
				// Long.valueOf throw NumberFormatException.
				String[] strIds = deal.getShareUid().split(",");
				for(String str:strIds){
					if(!StringUtil.isEmpty(str)){
					userIds.add(Long.valueOf(str));}
				}
			}
		}else if(field.getNameId().endsWith("belong_uid_wrap")){
			if(deal.getBelongUid() != null){
				userIds.add(deal.getBelongUid());
			}
		}
		if(userIds != null && userIds.size() >0 ){
			StringBuilder valueBuilder = new StringBuilder("");
			for(int i =0; i < userIds.size();i++ ){
				// Each name comes from CrmModel's contact lookup, in id order.
				UserInfo userInfo = CrmModel.getInstance().getContact(userIds.get(i));
				if(i!=0) valueBuilder.append(" ");
				valueBuilder.append(userInfo.getName());
			}
			value.setText(valueBuilder.toString());
		}
	}

	/**
	 * Same flow as the Deal overload, but an empty shareUid string is skipped before splitting.
	 */
	public void construct(Client client, CustomField field) {
		if (client == null || field == null) {
			throw new NullArgumentException(
					"Param deal or field cannot be null");
		}
		construct();
		setCustomField(field);
		if (field.getNameId().endsWith("share_uid_wrap")) {
			if(client.getShareUid() != null && !client.getShareUid().equals("")){
				String[] strIds = client.getShareUid().split(",");
				for(String str:strIds){
					if(!StringUtil.isEmpty(str)){
					userIds.add(Long.valueOf(str));}
				}
			}
		}else if(field.getNameId().endsWith("belong_uid_wrap")){
			if(client.getBelongUid()!= null){
				userIds.add(client.getBelongUid());
			}
		}
		if(userIds != null && userIds.size() >0 ){
			StringBuilder valueBuilder = new StringBuilder("");
			for(int i =0; i < userIds.size();i++ ){
				UserInfo userInfo = CrmModel.getInstance().getContact(userIds.get(i));
				if(i!=0) valueBuilder.append(" ");
				valueBuilder.append(userInfo.getName());
			}
			value.setText(valueBuilder.toString());
		}
		
	}

	/**
	 * Same flow as the Deal overload, applied to an Opportunity.
	 */
	public void construct(Opportunity opp, CustomField field) {
		if (opp == null || field == null) {
			throw new NullArgumentException(
					"Param deal or field cannot be null");
		}
		construct();
		setCustomField(field);
		if (field.getNameId().endsWith("share_uid_wrap")) {
			if(opp.getShareUid() != null){
				String[] strIds = opp.getShareUid().split(",");
				for(String str:strIds){
					if(!StringUtil.isEmpty(str)){
					userIds.add(Long.valueOf(str));}
				}
			}
		}else if(field.getNameId().endsWith("belong_uid_wrap")){
			if(opp.getBelongUid() != null){
				userIds.add(opp.getBelongUid());
			}
		}
		
		if(userIds != null && userIds.size() >0 ){
			StringBuilder valueBuilder = new StringBuilder("");
			for(int i =0; i < userIds.size();i++ ){
				UserInfo userInfo = CrmModel.getInstance().getContact(userIds.get(i));
				if(i!=0) valueBuilder.append(" ");
				valueBuilder.append(userInfo.getName());
			}
			value.setText(valueBuilder.toString());
		}
		
		
	}


}
