/*
 * Hosts the contact edit screen: it reads the client from the launching intent and shows the
 * ContactModFrag declared in its layout. The header's right button saves through the fragment and
 * the left button closes the screen. As IClient it supplies only the client, with empty lists for
 * the rest, and menu selection results are passed on to the fragment.
 */
package com.zentevio.mobile.crm.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.menu.MenuType;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ContactModActivity extends BaseActivity implements View.OnClickListener,IClient,ISave {
	private Client client;
	
	private Button headerRightBtn;
	private Button headerLeftBtn;
	private ContactModFrag contactModFrag;

	@Override
	protected void doOnCreate(Bundle savedInstanceState,String eventId, JSONObject messageBody) {
		// Makes the window resize when the soft keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// Read before setContentView, so the client is already set if the fragment inflated from
		// the layout asks for getClient().
		client = (Client) getIntent().getSerializableExtra("client");
		
		// confirm and back button
		this.setContentView(R.layout.l_crmm_contact_mod);
		this.headerRightBtn = (Button) this.findViewById(R.id.headerRightBtn);
		this.headerRightBtn.setOnClickListener(this);
		this.headerLeftBtn = (Button) this.findViewById(R.id.headerLeftBtn);
		this.headerLeftBtn.setOnClickListener(this);
		// fragment
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		// The fragment comes from the layout, so this transaction only makes sure it is shown;
		// commitAllowingStateLoss avoids an exception if state has already been saved.
		contactModFrag = (ContactModFrag) this.getSupportFragmentManager().findFragmentById(R.id.contactModFrag);
		ft.show(contactModFrag);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.headerRightBtn) {
			this.save();
		} else if(v.getId() == R.id.headerLeftBtn) {
			this.gapiProcClose();
		}
	}

	@Override
	public void save() {
		// The fragment saves only when its checks pass.
		if(this.beforeSave()){
			contactModFrag.save();
		}
	}

	@Override
	public boolean beforeSave() {
		// The header's right button stays enabled only while the fragment's checks pass.
		boolean result = contactModFrag.beforeSave();
		if(result) {
			headerRightBtn.setEnabled(true);
		} else {
			headerRightBtn.setEnabled(false);
		}
		return result;
	}

	@Override
	public Client getClient() {
		return client;
	}

	@Override
	public List<CustomField> getCustomFieldList() {
		// Empty immutable lists; adding to them throws UnsupportedOperationException.
		return Collections.emptyList();
	}

	@Override
	public List<ClientExtraInfo> getExInfoList() {
		return Collections.emptyList();
	}

	@Override
	public List<CustomFieldValue> getValueList() {
		return Collections.emptyList();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from a COMPONENT request that ended with RESULT_OK are forwarded; cancelled
		// picks are ignored.
		if(requestCode == MenuType.COMPONENT.ordinal() && resultCode == RESULT_OK){
			//有MENU选择之后的返回 回调
			contactModFrag.callback(data);
		}
	}
}
