package com.zentevio.mobile.compoment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobileapp.framework.IGcontext;

/**
 * The tab bar of the older one-screen top pages: every tab leads back to the main screen, which now
 * holds all the top pages as tabs.
 */
public class TopPageFooterNav extends BaseFragment {
	private static final int[] TABS = { R.id.osFooterMsgCenter, R.id.osFooterContact, R.id.osFooterGcd,
			R.id.osFooterWb, R.id.osFooterMoreApp };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.l_os_main_footer, container, false);
		for (int tab : TABS) {
			root.findViewById(tab).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getLocalActivity().gapiSendMsgToProc(
							new IGcontext.ProcParam(OsMainActivity.class.getName(), null, null, null, null));
				}
			});
		}
		return root;
	}
}
