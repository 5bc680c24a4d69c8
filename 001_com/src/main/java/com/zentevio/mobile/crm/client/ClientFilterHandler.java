/*
 * Holds the client-list filter: creation-date range, update-date range, a never-updated flag,
 * owner user IDs and their display labels. It restores this filter from a SharedPreferences file
 * kept per filter type and per user, and turns it into the filter map sent with list and count
 * requests. Each set...Filter/setBelongUsers... method writes its values back at once with a
 * synchronous commit, while setFilterBelongUsers changes memory only. loadList and loadByChar read
 * the same fields but name the date bounds differently.
 */
package com.zentevio.mobile.crm.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentevio.mobile.crm.CommonFunc;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.model.UserModel;
import com.zentevio.mobile.util.OnFetchListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ClientFilterHandler {
	private Context mContext;
	private SharedPreferences mSharedPreferences;
	private String mFilterCreateDate;
	private String mFilterUpdateDate;
	private String mFilterCreateDateStart;
	private String mFilterCreateDateEnd;
	private String mFilterUpdateDateStart;
	private String mFilterUpdateDateEnd;
	/**
	 * Owner user IDs; an empty set means no owner key is sent. If this is null when a request is
	 * built, it is replaced by UserModel's belong users.
	 */
	private Set<Long> mFilterBelongUsers;
	/**
	 * True asks for records with no update date. It is sent with every request, whatever the date
	 * fields hold.
	 */
	private boolean mUpdateDateNull;
	/**
	 * Display labels for the active filters, stored alongside the values.
	 */
	private String mCreateDateText;
	private String mUpdateDateText;
	private String mBelongUsersText;
	public ClientFilterHandler(Context context,String filterType){
		mFilterCreateDate = "";
		mFilterUpdateDate = "";
		mFilterCreateDateStart = "";
		mFilterCreateDateEnd = "";
		mFilterUpdateDateStart = "";
		mFilterUpdateDateEnd = "";
		mFilterBelongUsers = new HashSet<Long>();
		mUpdateDateNull = false;
		mCreateDateText = "";
		mUpdateDateText = "";
		mBelongUsersText = "";
		mContext = context;
		// The file name joins filterType and the current user id, so each filter screen and each
		// signed-in user keeps separate saved filters; e.g. type "client" for uid 7 gives the file
		// "client_7".
		mSharedPreferences = mContext.getSharedPreferences(filterType+"_"+ CrmModel.getInstance().getUid(), Context.MODE_PRIVATE);
		mFilterCreateDate = mSharedPreferences.getString("create_date", "");
		mFilterUpdateDate = mSharedPreferences.getString("update_date", "");
		mFilterCreateDateStart = mSharedPreferences.getString("create_date_start", "");
		mFilterCreateDateEnd = mSharedPreferences.getString("create_date_end", "");
		mFilterUpdateDateStart = mSharedPreferences.getString("update_date_start", "");
		mFilterUpdateDateEnd = mSharedPreferences.getString("update_date_end", "");
		mUpdateDateNull = mSharedPreferences.getBoolean("update_date_null", false);
		String belongUsers = mSharedPreferences.getString("belong_users", "");
		mBelongUsersText = mSharedPreferences.getString("belong_users_text", "");
		// An empty stored string keeps the empty set created above instead of being parsed.
		if (!belongUsers.equals("")) {
			mFilterBelongUsers = CommonFunc.stringToSet(belongUsers, ",");
		}
		// Labels are restored only while their filter is active. A saved label for a cleared
		// filter stays in the file but is read back as empty.
		if(!mFilterCreateDate.equals("")){
			mCreateDateText = mSharedPreferences.getString("create_date_text", "");
		}
		// The update label also counts as active when only the flag is set, because the flag can
		// be on while the update date is empty.
		if(!mFilterUpdateDate.equals("") || mUpdateDateNull){
			mUpdateDateText = mSharedPreferences.getString("update_date_text", "");
		}
	}
	/**
	 * Replaces all four creation-date values together and persists them. Passing empty strings
	 * leaves no creation-date code or bounds for later requests or future restores.
	 */
	public void setCreateDateFilter(String createDate, String start, String end, String text){
		mFilterCreateDate = createDate;
		mFilterCreateDateStart = start;
		mFilterCreateDateEnd = end;
		mCreateDateText = text;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("create_date", mFilterCreateDate);
		editor.putString("create_date_start", mFilterCreateDateStart);
		editor.putString("create_date_end", mFilterCreateDateEnd);
		editor.putString("create_date_text", mCreateDateText);
		editor.commit();
	}
	/**
	 * Same pattern for the update-date filter, and it also saves the never-updated flag.
	 */
	public void setUpdateDateFilter(String udpateDate, String start, String end, boolean udpateDateNull, String text){
		mFilterUpdateDate = udpateDate;
		mFilterUpdateDateStart = start;
		mFilterUpdateDateEnd = end;
		mUpdateDateNull = udpateDateNull;
		mUpdateDateText = text;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("update_date", mFilterUpdateDate);
		editor.putString("update_date_start", mFilterUpdateDateStart);
		editor.putString("update_date_end", mFilterUpdateDateEnd);
		editor.putBoolean("update_date_null", mUpdateDateNull);
		editor.putString("update_date_text", mUpdateDateText);
		editor.commit();
	}
	/**
	 * Stores the IDs as one comma-joined string, using the same separator the constructor splits
	 * on. The IDs and the label are saved in a single commit.
	 */
	public void setBelongUsersFilter(Set<Long> users, String text){
		mFilterBelongUsers = users;
		mBelongUsersText = text;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("belong_users", CommonFunc.setToString(mFilterBelongUsers, ","));
		editor.putString("belong_users_text", text);
		editor.commit();
	}
	/**
	 * Persists only the IDs and leaves the stored label untouched; call setBelongUsersText too if
	 * the label should change.
	 */
	public void setBelongUsers(Set<Long> users){
		mFilterBelongUsers = users;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("belong_users", CommonFunc.setToString(mFilterBelongUsers, ","));
		editor.commit();
	}
	public void setBelongUsersText(String text){
		mBelongUsersText = text;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("belong_users_text", text);
		editor.commit();
	}
	/**
	 * Builds the filter map and asks ClientModel for clients under the index letter alpha,
	 * starting at offset. Results come back through onfetch.
	 */
	public void loadList(String uuid,String alpha,int offset,int clietnOrContact,OnFetchListener onfetch){
		// The "#" index entry is sent as the fixed literal below instead of "#".
		if ("#".equals(alpha)) {
	    	alpha = "其他";
	    }
		Map<String, Object> filter = new HashMap<String, Object>();
		// Both date type codes are always sent, even when empty. The start and end bounds below
		// are sent only when they are set.
		filter.put("createDate", mFilterCreateDate);
		filter.put("updateDate", mFilterUpdateDate);
		if(!mFilterCreateDateStart.equals("")){
			// Keys here are snake_case, while loadByChar sends the same bounds under camelCase
			// names, so keep each method's keys as they are when editing the other.
			filter.put("create_date_start", mFilterCreateDateStart);
		}
		if(!mFilterCreateDateEnd.equals("")){
			filter.put("create_date_end", mFilterCreateDateEnd);
		}
		if(!mFilterUpdateDateStart.equals("")){
			filter.put("update_date_start", mFilterUpdateDateStart);
		}
		if(!mFilterUpdateDateEnd.equals("")){
			filter.put("update_date_end", mFilterUpdateDateEnd);
		}
		// A null set, which setFilterBelongUsers(null) can leave, falls back to the user model's
		// set. That fallback is kept in memory but not persisted.
		if(mFilterBelongUsers == null){
			mFilterBelongUsers = UserModel.getInstance().getBelongUsers();
		}
		if(mFilterBelongUsers.size() > 0){
			filter.put("belongUsers", mFilterBelongUsers);
		}
		filter.put("updateDateNull", mUpdateDateNull);
		// A value of 1 adds clientType and type to the filter and passes 1, 1 to the list call.
		// Any other value passes 0, 0 and adds neither key.
		if(clietnOrContact==1){
			filter.put("clientType", 1);
			filter.put("type", 1);
			// The caller's uuid goes with the request, so its error can be matched to it.
			ClientModel.getInstance().listClientFromIdxAction(uuid, alpha,null, filter, offset, 1, 1, onfetch);
		}else{
			ClientModel.getInstance().listClientFromIdxAction(uuid, alpha,null, filter, offset, 0, 0, onfetch);
		}
	}
	/**
	 * Builds the same filter values as loadList and asks ClientModel for per-letter counts instead
	 * of a page; clietnOrContact is passed through unchanged.
	 */
	public void loadByChar(int clietnOrContact,OnFetchListener onfetch){
		Map<String, Object> filter = new HashMap<String, Object>();
		filter.put("createDate", mFilterCreateDate);
		filter.put("updateDate", mFilterUpdateDate);
		if(!mFilterCreateDateStart.equals("")){
			filter.put("createDateStart", mFilterCreateDateStart);
		}
		if(!mFilterCreateDateEnd.equals("")){
			filter.put("createDateEnd", mFilterCreateDateEnd);
		}
		if(!mFilterUpdateDateStart.equals("")){
			filter.put("updateDateStart", mFilterUpdateDateStart);
		}
		if(!mFilterUpdateDateEnd.equals("")){
			filter.put("updateDateEnd", mFilterUpdateDateEnd);
		}
		if(mFilterBelongUsers == null){
			mFilterBelongUsers = UserModel.getInstance().getBelongUsers();
		}
		if(mFilterBelongUsers.size() > 0){
			filter.put("belongUsers", mFilterBelongUsers);
		}
		filter.put("updateDateNull", mUpdateDateNull);
		ClientModel.getInstance().countClientByChart(clietnOrContact,filter, onfetch);
	}
	public String getmFilterCreateDate() {
		return mFilterCreateDate;
	}
	public String getmFilterUpdateDate() {
		return mFilterUpdateDate;
	}
	public String getmFilterCreateDateStart() {
		return mFilterCreateDateStart;
	}
	public String getmFilterCreateDateEnd() {
		return mFilterCreateDateEnd;
	}
	public String getmFilterUpdateDateStart() {
		return mFilterUpdateDateStart;
	}
	public String getmFilterUpdateDateEnd() {
		return mFilterUpdateDateEnd;
	}
	public Set<Long> getFilterBelongUsers() {
		return mFilterBelongUsers;
	}
	/**
	 * Changes memory only, unlike setBelongUsers, so the value is replaced by the saved IDs the
	 * next time a handler is constructed.
	 */
	public void setFilterBelongUsers(Set<Long> fiterBelongUsers) {
		this.mFilterBelongUsers = fiterBelongUsers;
	}
	public boolean isUpdateDateNull() {
		return mUpdateDateNull;
	}
	public String getCreateDateText() {
		return mCreateDateText;
	}
	public String getUpdateDateText() {
		return mUpdateDateText;
	}
	public String getBelongUsersText() {
		return mBelongUsersText;
	}
}
