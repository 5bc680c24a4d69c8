/*
 * Hosts a single message list: doOnCreate sets the layout, then replaces the ui_content container
 * with a new MsgListFrag tagged with that fragment's log tag.
 */
package com.zentevio.mobile.epms.msg;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zentevio.mobile.epms.BaseActivity;
import com.zentevio.mobile.epms.R;

import org.json.JSONObject;

@Deprecated
public class MsgActivity extends BaseActivity {

	private MsgListFrag msgLstFrag;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String svcFrom, JSONObject obj) {
		setContentView(R.layout.l_epmss_project_list);
		msgLstFrag = new MsgListFrag();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.ui_content, msgLstFrag, msgLstFrag.getLogTag());
		ft.commit();
	}

}
