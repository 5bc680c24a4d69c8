/*
 * Base screen for the attendance pages. doOnCreate counts the activity, lets the subclass build
 * its layout through init(), then builds a header fragment from the subclass's title, right-button
 * text and search flag and puts it into the header placeholder. Header clicks are routed back to
 * the overridable hooks onClickHeaderRightBtn and onclickHeaderSearchBtn. The show and hide
 * methods slide the header in and out and swap the subclass's body view with the header's menu
 * view. onDestroy undoes the count.
 */
package com.zentevio.mobile.attendance.activity.local;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.zentevio.mobile.attendance.ActivityCounter;
import com.zentevio.mobile.attendance.BaseActivity;
import com.zentevio.mobile.attendance.R;
import com.zentevio.mobile.attendance.common.CommonFunc;
import com.zentevio.mobile.attendance.common.MenuEntry;
import com.zentevio.mobile.attendance.fragments.AttendanceHeaderFragment;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AttendanceBaseActivity extends BaseActivity {

	private FragmentManager mFragmentManager;
	protected AttendanceHeaderFragment mHeaderFragment;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String cmd, JSONObject requestParam) {

		// Paired with acitivtyDestory in onDestroy, so each screen built on this class is counted
		// once and uncounted once.
		ActivityCounter.getInstance().activityAdded();
		// Runs before the header transaction because subclasses call setContentView here, and that
		// layout supplies the header placeholder.
		init();

		mFragmentManager = getSupportFragmentManager();
		mHeaderFragment = new AttendanceHeaderFragment();
		Bundle arg = new Bundle();
		// The subclass hooks are read once, at creation, into the fragment arguments. Later
		// changes to their return values do not reach the header.
		arg.putString("title", setTitle());
		arg.putString("rightBtnText", setRightBtnText());
		arg.putBoolean("search", enableSearch());
		mHeaderFragment.setArguments(arg);
		mHeaderFragment.setOnClickHeaderTitleListener(new AttendanceHeaderFragment.OnClickHeaderListener() {
			@Override
			public void onClickTitle() {
			}

			@Override
			public void onClickRightBtn() {
				onClickHeaderRightBtn();
			}
		});
		mHeaderFragment.setOnClickHeaderSearchListener(new AttendanceHeaderFragment.OnClickHeaderSearchListener() {
			@Override
			public void onclick() {
				onclickHeaderSearchBtn();
			}
		});
		FragmentTransaction action = mFragmentManager.beginTransaction();
		action.replace(R.id.attHeaderFragmentPlaceholder, mHeaderFragment);
		action.commit();

		MenuEntry menuEntry = new MenuEntry(this);
	}

	protected boolean enableSearch() {
		return false;
	}

	public void onClickHeaderRightBtn() {
	}

	public void onclickHeaderSearchBtn() {
	}

	/**
	 * The isHidden checks make repeated calls no-ops instead of replaying the slide animation.
	 */
	public void showHeaderAndFooter() {
		if (mHeaderFragment.isHidden()) {
			CommonFunc.slideShowFragment(mHeaderFragment);
		}
	}

	public void hideHeaderAndFooter() {
		if (!mHeaderFragment.isHidden()) {
			CommonFunc.slideHideFragment(mHeaderFragment);
		}
	}

	/**
	 * Showing the body switches the header to its body mode, and hiding the body switches it to
	 * its menu mode, so the two stay paired.
	 */
	public void showBodyView() {
		getBodyView().setVisibility(View.VISIBLE);
		mHeaderFragment.setBodyView();
	}

	public void hideBodyView() {
		getBodyView().setVisibility(View.GONE);
		mHeaderFragment.setMenuView();
	}

	/**
	 * Sends a user login check request to the host app.
	 */
	protected void sendLoginMsgToApp() {
		JSONObject params = new JSONObject();
		try {
			// The callback that logs the reply is attached to these same params under "cb" before
			// the message is sent.
			params.put("client_id", "YOUR_CLIENT_ID");

			IGcontext.AppParam param = new IGcontext.AppParam(IGcontext.AppParam.NAME_OS, "userLoginAppCheck", params);

			IGcontext.JsonFunc f = new IGcontext.JsonFunc() {

				@Override
				public void exe(JSONObject json) {
					Log.i(getLogTag(), json.toString());
				}
			};
			gapiSetFuncToJson(params, "cb", f);
			gapiSendMsgToApp(param);
		} catch (JSONException e) {
			// Only put can throw here. The failure is logged and nothing is sent.
			Log.e(getLogTag(), "", e);
		}
	}

	protected abstract String setTitle();

	protected abstract String setRightBtnText();

	protected abstract void init();

	public abstract View getBodyView();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCounter.getInstance().acitivtyDestory();
	}
}
