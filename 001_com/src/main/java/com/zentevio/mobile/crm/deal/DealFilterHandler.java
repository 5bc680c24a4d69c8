/*
 * Holds the deal list's filter choices (sort key, status and belong users) together with their
 * display texts. Each choice is persisted in a SharedPreferences file keyed by the current user
 * id. The constructor loads the stored values and fills in default texts. Each setter updates its
 * field and commits at once, so the filter is restored the next time a handler is created.
 */
package com.zentevio.mobile.crm.deal;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentevio.mobile.crm.CommonFunc;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.model.UserModel;

import java.util.HashSet;
import java.util.Set;

public class DealFilterHandler
{

    // 排序方式
    private String mOrderBy = "createDate";
    // 状态
    private String mStatus = "";
    // 关联人
    private Set<Long> mBelongUsers = new HashSet<Long>();

    // 排序方式文本
    private String mOrderByText = "";
    // 状态文本
    private String mStatusText = "";
    // 关联人文本
    private String mBelongUsersText = "";

    private SharedPreferences mSharedPreferences;

    private Context mContext;

    public DealFilterHandler(Context context)
    {
        mContext = context;
        // Including the uid keeps each user's filters apart; mode 0 is private to the app.
        mSharedPreferences = mContext.getSharedPreferences("deal_filter_" + CrmModel.getInstance().getUid(), 0);
        mOrderBy = mSharedPreferences.getString("order_by", "createDate");
        mOrderByText = mSharedPreferences.getString("order_by_text", "");
        // An empty stored text is replaced by the localized label in memory only; the replacement
        // is not written back.
        if (mOrderByText.equals(""))
            mOrderByText = context.getString(R.string.time_create);

        mStatus = mSharedPreferences.getString("status", "");
        mStatusText = mSharedPreferences.getString("status_text", "");
        if (mStatusText.equals(""))
            mStatusText = mContext.getString(R.string.unlimit);

        String belongUsers = mSharedPreferences.getString("belong_users", "");

        // Stored as a comma-joined string. When none is stored, UserModel's belong users are used;
        // they are not saved until setBelongUsers runs.
        if (!belongUsers.equals(""))
        {
            mBelongUsers = CommonFunc.stringToSet(belongUsers, ",");
        }
        else
        {
            mBelongUsers = UserModel.getInstance().getBelongUsers();
        }
        // Unlike the other texts, this one has no default and may stay empty.
        mBelongUsersText = mSharedPreferences.getString("belong_users_text", "");
    }

    public void setOrderBy(String val, String text)
    {
        mOrderBy = val;
        mOrderByText = text;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("order_by", mOrderBy);
        editor.putString("order_by_text", mOrderByText);
        // commit() writes synchronously, so both keys are on disk before the method returns.
        editor.commit();
    }

    public void setStatus(String val, String text)
    {
        mStatus = val;
        mStatusText = text;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("status", mStatus);
        editor.putString("status_text", mStatusText);
        editor.commit();
    }

    /**
     * The caller's set is kept by reference, so later changes to it show through getBelongUsers
     * but reach the preferences only on the next call.
     */
    public void setBelongUsers(Set<Long> users)
    {
        mBelongUsers = users;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("belong_users", CommonFunc.setToString(mBelongUsers, ","));
        editor.commit();
    }

    /**
     * Kept apart from setBelongUsers, so callers update the set and its text with separate calls.
     */
    public void setBelongUsersText(String text)
    {
        mBelongUsersText = text;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("belong_users_text", mBelongUsersText);
        editor.commit();
    }

    public String getOrderBy()
    {
        return mOrderBy;
    }

    public String getStatus()
    {
        return mStatus;
    }

    public Set<Long> getBelongUsers()
    {
        return mBelongUsers;
    }

    public String getOrderByText()
    {
        return mOrderByText;
    }

    public String getStatusText()
    {
        return mStatusText;
    }

    public String getBelongUsersText()
    {
        return mBelongUsersText;
    }

}
