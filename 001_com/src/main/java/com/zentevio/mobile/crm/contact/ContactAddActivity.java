/*
 * Hosts the new-contact form: it takes a Client from the Intent or starts an empty one, and
 * delegates validation, saving and component results to the ContactAddFrag declared in its layout.
 * The header's right button saves, and the left button closes the screen without saving.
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

import java.util.List;

import org.json.JSONObject;

public class ContactAddActivity extends BaseActivity implements View.OnClickListener, ISave, IClient {
	private Client client;
	private Button headerRightBtn;
	private Button headerLeftBtn;
	private ContactAddFrag contactAddFrag;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// instanceof also covers a missing extra, so client is never null: without a Client in the
		// Intent, a fresh empty one is used.
		if (getIntent().getSerializableExtra("client") instanceof Client) {
			client = (Client) getIntent().getSerializableExtra("client");
		} else {
			client = new Client();
		}
		setContentView(R.layout.l_crmm_contact_add);

		headerRightBtn = (Button) findViewById(R.id.headerRightBtn);
		headerRightBtn.setOnClickListener(this);
		headerLeftBtn = (Button) findViewById(R.id.headerLeftBtn);
		headerLeftBtn.setOnClickListener(this);
		

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The form fragment comes from the layout; it is only looked up and shown here.
		contactAddFrag = (ContactAddFrag) getSupportFragmentManager().findFragmentById(R.id.contactAddFrag);
		ft.show(contactAddFrag);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.headerRightBtn) {
			save();
		} else if (view.getId() == R.id.headerLeftBtn) {
			gapiProcClose();
		}
	}

	@Override
	public boolean beforeSave() {
		boolean result = contactAddFrag.beforeSave();
		if (result) {
			headerRightBtn.setEnabled(true);
		} else {
			headerRightBtn.setEnabled(false);
		}
		return result;
	}

	@Override
	public void save() {
		contactAddFrag.save();
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for COMPONENT requests that finished with RESULT_OK reach the fragment;
        // cancelled or other results are dropped.
        if (requestCode == MenuType.COMPONENT.ordinal()) {
            if (resultCode == RESULT_OK) {
                contactAddFrag.callback(data);
            }
        }
    }

	@Override
	public Client getClient() {
		return client;
	}

	/**
	 * Unlike ContactActivity, these three lists return null rather than empty lists.
	 */
	@Override
	public List<CustomField> getCustomFieldList() {
		return null;
	}

	@Override
	public List<ClientExtraInfo> getExInfoList() {
		return null;
	}

	@Override
	public List<CustomFieldValue> getValueList() {
		return null;
	}
}
