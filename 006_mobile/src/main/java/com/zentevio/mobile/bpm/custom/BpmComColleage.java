/*
 * Colleague field for a form. It shows colleague names in a non-typable text box and keeps their
 * user ids as a comma-separated view tag, which `collectValue` returns for submission. `setValue`
 * stores given ids and shows the matching names from the model's user map. When the field is
 * editable, lifting a touch opens a contact list process in select mode, limited to users with
 * status 1. A callback then writes the chosen names into the text and the chosen ids into the tag.
 */
package com.zentevio.mobile.bpm.custom;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.domain.Component;
import com.zentevio.mobile.bpm.domain.UserInfo;
import com.zentevio.mobile.bpm.model.BpmModel;
import com.zentevio.mobile.bpm.util.BpmUtil;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * represent for the colleage type in drawing/detail page. <br/>
 * when view in drawing page, a click will navigate to the contact list page for choosing the colleage.<br/>
 * each selection replaces the text with the names of the selected colleages.<br/>
 * while in detail page, it only displays the value but no effective when being clicked.
 */
public class BpmComColleage extends BpmComEditText{
	
	/**
	 * Must be a `BaseActivity`, because the touch listener casts it to focus the view, register
	 * the callback and send the message.
	 */
	private Context context = null;

	public BpmComColleage(Context context) {
		super(context);
		this.context = context;
	}
	
	public BpmComColleage(Context context, Component com){
		super(context, com);
		this.context = context;
		
		// With TYPE_NULL and no cursor, the text can only change through the chooser or
		// `setValue`, not by typing.
		getEditText().setInputType(InputType.TYPE_NULL);
		getEditText().setCursorVisible(false);
		setName(com.getName());
		
		tagSelfDefault(com.getIdx());
		// Marks the view as a colleague field and starts the id list as "", so `collectValue`
		// returns "" before any choice.
		tagSelf(this, R.bool.isColleage, true);
		tagSelf(this, R.id.bpmColleageIdList, "");
	}
	
	@Override
	public void setValue(String value) {
		// Null or empty values leave the current ids and text unchanged.
		if(!TextUtils.isEmpty(value)){
			// value will be ids string seperated by comma, like: 34,45,67,89
			tagSelf(this, R.id.bpmColleageIdList, value);
			String newValue = BpmUtil.extractNameByIds(value, BpmModel.getInstance().getUsers());
			getEditText().setText(newValue);
		}
	}

	@Override
	public String collectValue(){
		// Returns exactly what was last stored in the tag, either by `setValue` or by the chooser
		// callback.
		return (String) getTag(R.id.bpmColleageIdList);
	}
	
	@Override
	public void changeSelf(boolean isInPublish, boolean isEditable, boolean isCompulsory) {
		// The parent's handling runs first; this class then either attaches the chooser or marks
		// the text box disabled through a tag.
		super.changeSelf(isInPublish, isEditable, isCompulsory);
		if(isEditable){
			getEditText().setOnTouchListener(colleageChooseListener);
		}else{
			tagSelf(getEditText(), R.bool.isComDisabled, true);
		}
	}

	private View.OnTouchListener colleageChooseListener = new OnTouchListener() {
		
		// Both are built on the first lift and reused on later ones, so users added to the model
		// afterwards are not offered.
		private List<UserInfo> contactUserInfoList = null;
		private JSONObject messageBody = null;
		
		@Override
		public boolean onTouch(final View v, MotionEvent event) {
			// The disabled tag set in `changeSelf` makes the listener ignore every touch.
			if(v.getTag(R.bool.isComDisabled) != null){ // means not editable
				return false;
			}
			int action = event.getAction();
			switch(action&MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:
				// Consuming the down event ensures the matching up event is delivered here.
				return true;
			case MotionEvent.ACTION_UP:
				View currentFocusedView = ((BaseActivity)context).getCurrentFocus();
				if(null != currentFocusedView && (currentFocusedView instanceof EditText) && currentFocusedView != v){
					currentFocusedView.clearFocus();
				}
				if(contactUserInfoList == null){
					contactUserInfoList = new ArrayList<UserInfo>(BpmModel.getInstance().getUsers().values());
				}
				if (messageBody == null) {
					messageBody = new JSONObject();
					try {
						messageBody.put("mode", "select");
						messageBody.put("type", "ScopeFilter");
						JSONArray ja = new JSONArray();
						// The scope array lists the ids of selectable users, and the chooser is
						// limited to them.
						for(UserInfo contactUser : contactUserInfoList){
							// only users with status 1 can be selected
							if(contactUser.getUserStatus().byteValue() == 1) {
								ja.put(contactUser.getUserId());
							}
						}
						messageBody.put("scope", ja);
					} catch (JSONException e) {
						DebugUtil.logError("BpmComEditText", "messageBody putted error: " + e);
						return false;
					}
				}
				((BaseActivity)context).gapiSetFuncToJson(messageBody, "select", new IGcontext.JsonFunc() {
					@Override
					public void exe(JSONObject result) {
						JSONArray userIdsJA = result.optJSONArray("userIds");
						// If the result has no "userIds" array, the current names and ids stay as
						// they are.
						if(userIdsJA != null){
							Set<String> selectedColleageName = new LinkedHashSet<String>();
							Set<String> selectedColleageId = new LinkedHashSet<String>();
							int s = userIdsJA.length();
							for(int i = 0 ; i < s ; i++){
								Long uid = userIdsJA.optLong(i);
								// A probe carrying only the id is looked up with `contains` and
								// `indexOf`. So the match depends on how `UserInfo` defines
								// equality, and ids absent from the cached list are skipped.
								UserInfo objForSearch = new UserInfo();
								objForSearch.setUserId(uid);
								if(contactUserInfoList.contains(objForSearch)){
									UserInfo userInfo = contactUserInfoList.get(contactUserInfoList.indexOf(objForSearch));
									if(!selectedColleageName.contains(userInfo.getName())){
										selectedColleageName.add(userInfo.getName());
									}
									if(!selectedColleageId.contains(uid)){
										selectedColleageId.add(uid.toString());
									}
								}
							}
							// Brackets are cut from the set's `toString` form, so ["Ann", "Bob"]
							// becomes "Ann, Bob" and ids 34 and 45 become "34, 45". Names and ids
							// keep the order in which they were returned.
							String value = selectedColleageName.toString();
							((EditText) v).setText(value.substring(1, value.length()-1));
							value = selectedColleageId.toString();
							BpmComColleage.this.setTag(R.id.bpmColleageIdList, value.substring(1, value.length()-1));
						}
					}
				});
				// The contact list is addressed by its class name as a process name, with no event
				// id.
				final String pName = "com.zentevio.mobile.contact.activity.local.ContactListActivity";
				IGcontext.ProcParam p = new IGcontext.ProcParam(pName, null, messageBody, null, null);
				((BaseActivity)context).gapiSendMsgToProcPop(p);
			}
			// Down is consumed, but up and all other events return false, so the text box still
			// handles them itself.
			return false;
		}
	};
}
