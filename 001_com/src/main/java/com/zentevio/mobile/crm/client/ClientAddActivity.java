/*
 * Hosts the new-client form: it wires the two header buttons, keeps the save button's enabled
 * state in step with validation, and passes saving and returned results to the embedded
 * ClientAddFrag. The fragment calls back through ISaveBtn to turn the button on again after a
 * failed save.
 */
package com.zentevio.mobile.crm.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.ISaveBtn;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.menu.MenuType;

import org.json.JSONObject;

public class ClientAddActivity extends BaseActivity implements
		View.OnClickListener, ISave, ISaveBtn {

	private Button headerRightBtn;
	private Button headerLeftBtn;
	private ClientAddFrag clientAddFrag;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {

		// ADJUST_RESIZE shrinks the content area when the soft keyboard opens, so the form is not
		// left behind the keyboard.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setContentView(R.layout.l_crmm_client_add);

		headerRightBtn = (Button) findViewById(R.id.headerRightBtn);
		headerRightBtn.setOnClickListener(this);

		headerLeftBtn = (Button) findViewById(R.id.headerLeftBtn);
		headerLeftBtn.setOnClickListener(this);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// The fragment is looked up from the layout just set, so setContentView has to run before
		// this lookup.
		clientAddFrag = (ClientAddFrag) getSupportFragmentManager()
				.findFragmentById(R.id.clientAddFrag);
		ft.show(clientAddFrag);

		ft.commitAllowingStateLoss();

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.headerRightBtn) {
			// Disabled before saving so repeated taps do nothing; the fragment turns it on again
			// through enableSaveBtn when validation fails.
			headerRightBtn.setEnabled(false);
			this.save();
		} else if (view.getId() == R.id.headerLeftBtn) {
			this.gapiProcClose();
		}

	}

	@Override
	public boolean beforeSave() {
		// The button is enabled only when the form passes validation.
		boolean f = clientAddFrag.beforeSave();
		if (f)
			headerRightBtn.setEnabled(true);
		else
			headerRightBtn.setEnabled(false);
		return f;
	}

	@Override
	public void save() {
		clientAddFrag.save();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results carrying the COMPONENT ordinal as request code reach the
		// fragment; all others are dropped.
		if (requestCode == MenuType.COMPONENT.ordinal()
				&& resultCode == Activity.RESULT_OK)
			clientAddFrag.callback(data);
	}

	@Override
	public void enableSaveBtn() {
		headerRightBtn.setEnabled(true);
	}

	@Override
	public void disableSaveBtn() {
		headerRightBtn.setEnabled(false);
	}

}
