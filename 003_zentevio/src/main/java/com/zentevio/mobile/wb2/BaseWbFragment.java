/*
 * Fragment base that gives subclasses their host activity with its type and a loading alert keyed
 * by the detail screen's tag.
 */
package com.zentevio.mobile.wb2;

import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.wb2.detail.WbDetailActivity;

public class BaseWbFragment extends BaseFragment {
	protected final OsMainActivity getWbDataListActivity() {
		// Throws ClassCastException if the fragment is hosted by any other activity type.
		return (OsMainActivity)getActivity();
	}
	
	protected final void wbShowLoading() {
		// Runs hide and then show with the same tag; wbHideLoading uses that tag to dismiss it.
		getLocalActivity().gapiHideLoadingAlert(WbDetailActivity.TAG_LOAD);
		getLocalActivity().gapiShowLoadingAlert(WbDetailActivity.TAG_LOAD);
	}
	protected final void wbHideLoading() {
		getLocalActivity().gapiHideLoadingAlert(WbDetailActivity.TAG_LOAD);
	}
}
