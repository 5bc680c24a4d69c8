/*
 * Holds the task list's three filters (assignment, status and deadline) with their display labels,
 * backed by a SharedPreferences file per user. The constructor loads every value, so a new
 * instance restores the last choices. Each setter updates the fields and commits that filter's
 * keys at once. Without saved values the defaults are assign type 0, status unlimited with list
 * -1, and empty deadline bounds and labels.
 */
package com.zentevio.mobile.crm.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentevio.mobile.crm.CrmModel;

public class TaskFilterHandler {
	private int mAssignType = 0;
	private int mStatusList = -1;
	private boolean mStatusUnlimit = true;
	private String mDeadlineStart = "";
	private String mDeadlineEnd = "";
	private String mAssignText;
	private String mStatusText;
	private String mDeadlineText;
	private Context mContext;
	private SharedPreferences mSharedPreferences;
	
	public TaskFilterHandler(Context context){
		mContext = context;
		// The file name includes the uid read at construction, so each user keeps separate
		// filters, and a handler keeps using the file of whoever was logged in when it was built.
		// Mode 0 is Context.MODE_PRIVATE.
		mSharedPreferences = mContext.getSharedPreferences("task_filter_"+CrmModel.getInstance().getUid(), 0);
		mAssignType = mSharedPreferences.getInt("assign_type", 0);
		mAssignText = mSharedPreferences.getString("assign_text", "");
		mStatusUnlimit = mSharedPreferences.getBoolean("statusUnlimit", true);
		mStatusList = mSharedPreferences.getInt("statusList", -1);
		mStatusText = mSharedPreferences.getString("status_text", "");
		mDeadlineStart = mSharedPreferences.getString("deadline_date_start", "");
		mDeadlineEnd = mSharedPreferences.getString("deadline_date_end", "");
		mDeadlineText = mSharedPreferences.getString("deadline_text", "");
	}
	
	public void setAssignType (int assignType, String text){
		mAssignType = assignType;
		mAssignText = text;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt("assign_type", mAssignType);
		editor.putString("assign_text", text);
		// commit writes synchronously before returning, so the choice is on disk even if the app
		// is killed right after.
		editor.commit();
	}
	
	public int getAssignType (){
		return mAssignType;
	}
	
	public String getAssignText (){
		return mAssignText;
	}
	
	/**
	 * unlimit and list are stored side by side, and the list value is saved as given even when
	 * unlimit is true.
	 */
	public void setStatus (boolean unlimit, int list , String text){
		mStatusUnlimit = unlimit;
		mStatusList = list;
		mStatusText = text;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("statusUnlimit", mStatusUnlimit);
		editor.putInt("statusList", mStatusList);
		editor.putString("status_text", text);
		editor.commit();
	}
	
	public boolean getStatusUnlimit (){
		return mStatusUnlimit;
	}
	
	public int getStatusList (){
		return mStatusList;
	}

	public String getStatusText (){
		return mStatusText;
	}
	
	/**
	 * start and end are stored verbatim, in the form produced by TaskFilterDeadlineListFrag, with
	 * empty meaning no bound.
	 */
	public void setDeadline (String start, String end, String text){
		mDeadlineStart = start;
		mDeadlineEnd = end;
		mDeadlineText = text;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("deadline_date_start", mDeadlineStart);
		editor.putString("deadline_date_end", mDeadlineEnd);
		editor.putString("deadline_text", text);
		editor.commit();
	}
	
	public String getDeadlineStart (){
		return mDeadlineStart;
	}
	
	public String getDeadlineEnd (){
		return mDeadlineEnd;
	}
	
	public String getDeadlineText (){
		return mDeadlineText;
	}
	

}
