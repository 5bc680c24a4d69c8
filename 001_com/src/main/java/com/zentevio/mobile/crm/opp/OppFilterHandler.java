/*
 * Holds the opportunity list filter: the sort order, the stage and the owning users, each with a
 * display text. The values are stored in a SharedPreferences file per user id. The constructor
 * loads them with fallbacks, and each setter updates its field and commits right away, so later
 * instances see the latest choice.
 */
package com.zentevio.mobile.crm.opp;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentevio.mobile.crm.CommonFunc;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.model.UserModel;

import java.util.HashSet;
import java.util.Set;

public class OppFilterHandler {

	private String mOrderBy = "createDate"; // 排序
	private Set<Long> mBelongUsers = new HashSet<Long>(); // 已选有权限员工
	private String mStage = ""; // 阶段
	private String mOrderByText = "";
	private String mStageText = "";
	private String mBelongUsersText = "";

	private Context mContext;
	private SharedPreferences mSharedPreferences;

	public OppFilterHandler(Context context) {
		mContext = context;
		// The file name includes the current uid, so each user on the device keeps a separate
		// filter.
		mSharedPreferences = mContext.getSharedPreferences("opp_filter_"
				+ CrmModel.getInstance().getUid(), Context.MODE_PRIVATE);
		mOrderBy = mSharedPreferences.getString("order_by",
				"createDate");
		mOrderByText = mSharedPreferences.getString("order_by_text", "");
		// An empty stored label is replaced with a resource string. The stored value itself is
		// kept as is.
		if (mOrderByText.equals("")) {
			mOrderByText = context.getString(R.string.time_create);
		}

		mStage = mSharedPreferences.getString("stage", "");
		mStageText = mSharedPreferences.getString("stage_text", "");
		if (mStageText.equals("")) {
			mStageText = mContext.getString(R.string.unlimit);
		}

		String belongUsers = mSharedPreferences.getString("belong_users", "");
		// A stored comma-separated id list is parsed. When nothing is stored, the owning users
		// come from UserModel.
		if (!belongUsers.equals("")) {
			mBelongUsers = CommonFunc.stringToSet(belongUsers, ",");
		} else {
			mBelongUsers = UserModel.getInstance().getBelongUsers();
		}

		// Unlike the other labels, this one has no fallback and stays empty when unset.
		mBelongUsersText = mSharedPreferences.getString("belong_users_text", "");
	}

	public void setOrderBy(String val, String text) {
		mOrderBy = val;
		mOrderByText = text;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("order_by", mOrderBy);
		editor.putString("order_by_text", mOrderByText);
		// commit() writes to disk synchronously before returning.
		editor.commit();
	}

	public void setStage(String val, String text) {
		mStage = val;
		mStageText = text;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("stage", mStage);
		editor.putString("stage_text", mStageText);
		editor.commit();
	}

	public void setBelongUsers(Set<Long> users) {
		// The given set is kept as is. Its label is saved only by setBelongUsersText, so callers
		// set both to keep them matched.
		mBelongUsers = users;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("belong_users",
				CommonFunc.setToString(mBelongUsers, ","));
		editor.commit();
	}

	public void setBelongUsersText(String text) {
		mBelongUsersText = text;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("belong_users_text", mBelongUsersText);
		editor.commit();
	}

	public String getOrderBy() {
		return mOrderBy;
	}

	public String getStage() {
		return mStage;
	}

	public Set<Long> getBelongUsers() {
		return mBelongUsers;
	}

	public String getOrderByText() {
		return mOrderByText;
	}

	public String getStageText() {
		return mStageText;
	}

	public String getBelongUsersText() {
		return mBelongUsersText;
	}

}
