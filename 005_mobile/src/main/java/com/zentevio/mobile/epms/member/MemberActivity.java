/*
 * Shows a MemberFrag full screen: on creation it sets the layout, then swaps a new fragment into
 * the ui_content container. The fragment's log tag is used as its transaction tag. The class is
 * marked deprecated.
 */
package com.zentevio.mobile.epms.member;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zentevio.mobile.epms.BaseActivity;
import com.zentevio.mobile.epms.R;

import org.json.JSONObject;

@Deprecated
public class MemberActivity extends BaseActivity {

	private MemberFrag memberFrag;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {				
		setContentView(R.layout.l_epmss_project_list);		
		memberFrag = new MemberFrag();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    ft.replace(R.id.ui_content, memberFrag, memberFrag.getLogTag());
	    ft.commit();			
	}
	
	
	
}
