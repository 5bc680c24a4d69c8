/*
 * Builds the bottom tab bar: each tab button gets a click handler that asks OsMainActivity to show
 * the matching fragment, and the first tab starts checked. Three global event listeners, added
 * once the view is inflated and removed in onDestroyView, hide the bar, show it, or switch to the
 * disk share view.
 */
package com.zentevio.mobile.home.activity.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.contact.componenets.ContactMainFrag;
import com.zentevio.mobile.gcd2.components.GcdMainFrag;
import com.zentevio.mobile.msgcenter.activity.local.MsgCenterMainFrag;
import com.zentevio.mobile.wb2.list.WbDataListFrag;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONObject;

/**
 * The main screen's tab bar: each tab shows its content fragment in OsMainActivity. It hides and shows
 * itself on the top-page footer events, and turns to the disk tab's share view when a disk share is opened.
 */
public class OsMainFooterFrag extends BaseFragment {
	/**
	 * Paired by index with FRAGS: the button at TABS[i] opens FRAGS[i], so the two arrays must
	 * keep the same length and order.
	 */
	private static final int[] TABS = { R.id.osFooterMsgCenter, R.id.osFooterContact, R.id.osFooterGcd,
			R.id.osFooterWb, R.id.osFooterMoreApp };
	private static final Class<?>[] FRAGS = { MsgCenterMainFrag.class, ContactMainFrag.class, GcdMainFrag.class,
			WbDataListFrag.class, OsMoreAppFrag.class };

	private View root;

	/**
	 * Kept in fields so that onDestroyView removes the very same listener objects it added.
	 */
	private final IGcontext.GlobalEvtListener hideListener = new IGcontext.GlobalEvtListener() {
		@Override
		public void exe(String eventId, JSONObject messageBody) {
			// Uses the root view set in onCreateView, so the event must only arrive while the view
			// exists, that is, between registering and removing.
			root.setVisibility(View.GONE);
		}
	};

	private final IGcontext.GlobalEvtListener showListener = new IGcontext.GlobalEvtListener() {
		@Override
		public void exe(String eventId, JSONObject messageBody) {
			root.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Checks the disk button in code and then calls goToGcdShare itself, because setChecked does
	 * not fire the button's click handler.
	 */
	private final IGcontext.GlobalEvtListener shareTabListener = new IGcontext.GlobalEvtListener() {
		@Override
		public void exe(String eventId, JSONObject messageBody) {
			((RadioButton) root.findViewById(R.id.osFooterGcd)).setChecked(true);
			((OsMainActivity) getActivity()).goToGcdShare();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.l_os_main_footer, container, false);
		for (int i = 0; i < TABS.length; i++) {
			// Copied into a final local so that each anonymous handler keeps its own fragment
			// class.
			final Class<?> frag = FRAGS[i];
			root.findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((OsMainActivity) getActivity()).goToFlag(frag);
				}
			});
		}
		((RadioButton) root.findViewById(TABS[0])).setChecked(true);
		// Registered only after root is inflated, since the listeners change root.
		getLocalActivity().gapiAddGlobalEvtListener(GlobalEvtConstants.TopPageFooterNav.UI_TOP_PAGE_FOOTER_HIDE, hideListener);
		getLocalActivity().gapiAddGlobalEvtListener(GlobalEvtConstants.TopPageFooterNav.UI_TOP_PAGE_FOOTER_SHOW, showListener);
		getLocalActivity().gapiAddGlobalEvtListener(GlobalEvtConstants.OsMain.TOPIC_OPEN_SHARETAB, shareTabListener);
		return root;
	}

	@Override
	public void onDestroyView() {
		// Removed before super.onDestroyView so no event can reach a view that is going away.
		getLocalActivity().gapiDelGlobalEvtListener(GlobalEvtConstants.TopPageFooterNav.UI_TOP_PAGE_FOOTER_HIDE, hideListener);
		getLocalActivity().gapiDelGlobalEvtListener(GlobalEvtConstants.TopPageFooterNav.UI_TOP_PAGE_FOOTER_SHOW, showListener);
		getLocalActivity().gapiDelGlobalEvtListener(GlobalEvtConstants.OsMain.TOPIC_OPEN_SHARETAB, shareTabListener);
		super.onDestroyView();
	}
}
