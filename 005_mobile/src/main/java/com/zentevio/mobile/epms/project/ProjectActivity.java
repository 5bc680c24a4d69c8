/*
 * Shows the project list by placing a ProjectListFrag into the ui_content container of its layout;
 * the incoming event id and message body are not used.
 */
package com.zentevio.mobile.epms.project;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zentevio.mobile.epms.BaseActivity;
import com.zentevio.mobile.epms.R;

import org.json.JSONObject;

public class ProjectActivity extends BaseActivity {
	private ProjectListFrag projectLstFrag;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		setContentView(R.layout.l_epmss_project_list);
		projectLstFrag = new ProjectListFrag();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.ui_content, projectLstFrag, projectLstFrag.getLogTag());
		ft.commit(); 		
	}

}
