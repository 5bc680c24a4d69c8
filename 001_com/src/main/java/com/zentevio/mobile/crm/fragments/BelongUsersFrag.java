/*
 * Fragment showing the chosen belong users as a label with a clear icon, and holding their ids in
 * mUserIds. Its arguments seed the ids and the label. Tapping the label passes the ids to
 * CommonFunc.openBelongUsers, whose callback returns a JSONObject with the new ids and names.
 * Tapping the icon resets to the unlimited state. After a change, the optional
 * BelongUserSelectedListener receives the old and new id sets and label texts.
 */
package com.zentevio.mobile.crm.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.CommonFunc;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.interfaces.ICallBack;
import com.zentevio.mobile.crm.model.UserModel;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BelongUsersFrag extends BaseFragment implements View.OnClickListener {
	/**
	 * Starts empty; in the unlimited case it is replaced wholesale by the set from
	 * UserModel.getBelongUsers().
	 */
	private Set<Long> mUserIds = new HashSet<Long>();
	private BelongUserSelectedListener belongUserSelectedListener;// 点击消息监听

	private ViewGroup mMainLayout;
	private TextView mBelongUserView;
	private ImageView mUnlimitView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mMainLayout = (ViewGroup) inflater.inflate(R.layout.l_crmm_belong_users, null);
		View belongUserLabel = mMainLayout.findViewById(R.id.belongUserLabel);
		mBelongUserView = (TextView) mMainLayout.findViewById(R.id.belongUser);
		mUnlimitView = (ImageView) mMainLayout.findViewById(R.id.unlimitImage);
		mUnlimitView.setVisibility(View.GONE);

		belongUserLabel.setOnClickListener(this);;
		mBelongUserView.setOnClickListener(this);;
		mUnlimitView.setOnClickListener(this);

		Bundle bd = getArguments();
		// The label argument is read with no null check, so it must be supplied whenever
		// belong_users is; an empty label falls back to the unlimited text.
		if (bd != null && bd.get("belong_users") != null) {
			String belongUsers = (String) bd.get("belong_users");
			String text = (String) bd.get("belong_users_text");
			if (text.equals("")) {
				text = getString(R.string.unlimit);
			}
			// Ids come as a string that CommonFunc.stringToSet splits on commas; the label is
			// applied only when that string is non-empty.
			if (belongUsers != null && !belongUsers.equals("")) {
				mUserIds = CommonFunc.stringToSet(belongUsers, ",");
				mBelongUserView.setText(text);
			}
			// The clear icon appears whenever the label differs from the unlimited text, meaning a
			// real selection is present.
			if (!text.equals(getString(R.string.unlimit))) {
				mUnlimitView.setVisibility(View.VISIBLE);

			}
		}

		return mMainLayout;
	}

	public void setBelongUserSelectedListener(BelongUserSelectedListener belongUserSelectedListener) {
		this.belongUserSelectedListener = belongUserSelectedListener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.belongUser || v.getId() == R.id.belongUserLabel) {
			CommonFunc.openBelongUsers(getBaseActivity(), mUserIds, false, new ICallBack() {
				@Override
				public void exe(Object obj) {
					// Snapshot the old ids and label before anything changes, so the listener
					// checks below can compare against them.
					Set<Long> oldUsers = new HashSet<Long>();
					String oldText = mBelongUserView.getText().toString();
					oldUsers.addAll(mUserIds);
					mUserIds.clear();
					JSONObject o = (JSONObject) obj;
					JSONArray ids = o.optJSONArray("userIds");
					JSONArray names = o.optJSONArray("userNames");
					try {
						// Example: three ids show the selected_people text formatted with 3, a
						// single id shows its own name, and zero ids revert to unlimited with the
						// clear icon hidden.
						if (ids.length() > 0) {
							mUnlimitView.setVisibility(View.VISIBLE);
							for (int i = 0; i < ids.length(); i++) {
								mUserIds.add(ids.getLong(i));
							}
							if (ids.length() > 1) {
								mBelongUserView.setText(getString(R.string.selected_people, ids.length()));
							} else {
								mBelongUserView.setText(names.getString(0));
							}
						} else {
							mUnlimitView.setVisibility(View.GONE);
							mBelongUserView.setText(getString(R.string.unlimit));
							// Unlimited means the ids become the user model's full belong-user set
							// rather than an empty set.
							mUserIds = UserModel.getInstance().getBelongUsers();
						}
					} catch (JSONException e) {
						Log.e(getLogTag(), "选择联系人出错");
					}

					// Each notification fires only on a real difference: onChanged when the id
					// sets differ, onTextChanged when the label differs.
					if (belongUserSelectedListener != null && !oldUsers.equals(mUserIds)) {
						belongUserSelectedListener.onChanged(oldUsers, mUserIds);
					}
					if (belongUserSelectedListener != null && !oldText.equals(mBelongUserView.getText().toString())) {
						belongUserSelectedListener.onTextChanged(oldText, mBelongUserView.getText().toString());
					}
				}
			});

		} else if (v.getId() == R.id.unlimitImage) {
			Set<Long> oldUsers = new HashSet<Long>();
			String oldText = mBelongUserView.getText().toString();
			oldUsers.addAll(mUserIds);
			mUnlimitView.setVisibility(View.GONE);
			mUserIds.clear();
			mBelongUserView.setText(getString(R.string.unlimit));
			mUserIds = UserModel.getInstance().getBelongUsers();
			// Unlike the picker path, both notifications fire here even when nothing actually
			// changed.
			if (belongUserSelectedListener != null) {
				belongUserSelectedListener.onChanged(oldUsers, mUserIds);
				belongUserSelectedListener.onTextChanged(oldText, mBelongUserView.getText().toString());
			}
		}
	}

	/**
	 * Receives the old and new id sets and label texts after a selection change.
	 */
	public static interface BelongUserSelectedListener {
		void onChanged(Set<Long> oldUsers, Set<Long> newUsers);

		void onTextChanged(String oldText, String newText);

		public void onClick();
	}

}
