/*
 * Hosts the opportunity result list for the search condition passed in the "condition" extra,
 * shows the condition's name as the header title and closes with RESULT_CANCELED when the back
 * button is tapped. It gives the condition to the fragment through getCondition, and its fetch and
 * error callbacks do nothing.
 */
package com.zentevio.mobile.crm.criteria;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.SearchCondition;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;

import java.io.Serializable;

import org.json.JSONObject;

public class CriteriaOppActivity extends BaseActivity implements View.OnClickListener, OnFetchListener, ICondition {

	ImageButton headerLeftBtn;
	TextView title;
	
	SearchCondition condition;
	CriteriaOppListFrag criteriaListFrag;
	
	boolean isGranted = false;
	RadioButton memberBtn;
	RadioButton milestoneBtn;
	RadioButton taskBtn;
	
	Client client;
	
	
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		// Read before setContentView, so the condition is already set if the fragment declared in
		// the layout asks for it while it is being created.
		Serializable scondition = this.getIntent().getSerializableExtra("condition");
		condition = (SearchCondition) scondition;

		setContentView(R.layout.l_crmm_criteria_opp);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment comes from the layout; the transaction only shows it, and
		// commitAllowingStateLoss does not throw if the state has already been saved.
		criteriaListFrag = (CriteriaOppListFrag) getSupportFragmentManager().findFragmentById(R.id.criteriaListFrag);
		ft.show(criteriaListFrag);
		ft.commitAllowingStateLoss();
		
		title = (TextView) findViewById(R.id.headerTitle);
		title.setText(condition.getName());
		title.setOnClickListener(this);
		
		headerLeftBtn = (ImageButton) this.findViewById(R.id.headerLeftBtn);
		headerLeftBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is handled; the title also uses this listener, but its clicks do
		// nothing.
		if (v.getId() == R.id.headerLeftBtn) {
			setResult(Activity.RESULT_CANCELED);
			gapiProcClose();
		}
	}
	

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType.valueOf(posttypeOrdinal);
		
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		
	}

	@Override
	public SearchCondition getCondition() {
		return condition;
	}
}
