/*
 * Creates a new deal, optionally converting from an opportunity or starting from a client passed
 * as the "opp" and "client" extras. The layout declares a DealAddFrag that does validation, saving
 * and component callbacks; this activity forwards header button clicks and results to it. The
 * right button saves and the left one closes the screen. As IDeal it gives the fragment the
 * opportunity and client; getDeal is null because the deal doesn't exist yet.
 */
package com.zentevio.mobile.crm.deal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.menu.MenuType;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class DealAddActivity extends BaseActivity implements View.OnClickListener ,ISave , IDeal{

    private Opportunity opp;
    private Client client;
    private Button headerRightBtn;
    private Button headerLeftBtn;
    private TextView title;

    private DealAddFrag dealAddFrag;

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
        // The window resizes when the soft keyboard opens, so the form is not hidden behind it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Serializable sopp = getIntent().getSerializableExtra("opp");
        Serializable sclient = getIntent().getSerializableExtra("client");

        // Either value is null when its extra is absent.
        opp = (Opportunity) sopp;
        client = (Client) sclient;

        setContentView(R.layout.l_crmm_deal_add);
        headerRightBtn = (Button) findViewById(R.id.headerRightBtn);
        headerRightBtn.setOnClickListener(this);
        headerLeftBtn = (Button) findViewById(R.id.headerLeftBtn);
        headerLeftBtn.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        // The title changes only when converting an opportunity; otherwise the layout's title
        // stays.
        if (opp != null) {
            title.setText(getString(R.string.deal_become));
        }
        FragmentTransaction ft =  this.getSupportFragmentManager().beginTransaction();
        // Found from the layout, so the lookup must come after setContentView.
        dealAddFrag = (DealAddFrag)this.getSupportFragmentManager().findFragmentById(R.id.dealAddFrag);
        ft.show(dealAddFrag);
        ft.commitAllowingStateLoss();
    }

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.headerRightBtn) {
            // The save goes straight to the fragment; beforeSave is not called on this path.
            save();
        } else if (view.getId() == R.id.headerLeftBtn) {
        	gapiProcClose();
        }
	}

	@Override
	public boolean beforeSave() {
		boolean result = dealAddFrag.beforeSave();
		if(result) {
		    headerRightBtn.setEnabled(true);
		}  else {
		    headerRightBtn.setEnabled(false);
		}
		
		return result;
	}

	@Override
	public void save() {
		dealAddFrag.save();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful COMPONENT results reach the fragment; all others are dropped.
        if (requestCode == MenuType.COMPONENT.ordinal()) {
        	if(resultCode == Activity.RESULT_OK) {
        		dealAddFrag.callback(data);
        	}
        }
    }

	public Deal getDeal() {
		return null;
	}

	public Opportunity getOpp() {
		return opp;
	}

	public Client getClient() {
		return client;
	}

	/**
	 * These lists return null rather than empty lists, so callers must check for null.
	 */
	public List<CustomField> getCustomFieldList() {
		return null;
	}

	public List<ClientExtraInfo> getExInfoList() {
		return null;
	}

	public List<CustomFieldValue> getValueList() {
		return null;
	}
}
