/*
 * Shows the deals that match one saved search condition. It reads a SearchCondition from the
 * "condition" extra of the launching intent, puts a CriteriaDealListFrag from the layout in place
 * and shows it, and titles the header with the condition's name. The fragment gets the condition
 * back through getCondition. The header's left button closes the screen with a cancelled result.
 */
package com.zentevio.mobile.crm.criteria;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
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

public class CriteriaDealActivity extends BaseActivity implements View.OnClickListener,OnFetchListener,ICondition{

	ImageButton headerLeftBtn;
	TextView title;
	
	Client client;
	CriteriaDealListFrag criteriaListFrag;
	SearchCondition condition;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
		
		Serializable scondition = getIntent().getSerializableExtra("condition");
		// The condition is assigned before the layout and its fragment are set up, because
		// CriteriaDealListFrag reads it through getCondition in onCreateView.
		condition = (SearchCondition) scondition;
		
		setContentView(R.layout.l_crmm_criteria_deal);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		criteriaListFrag = (CriteriaDealListFrag)getSupportFragmentManager().findFragmentById(R.id.criteriaListFrag);
		ft.show(criteriaListFrag);
		// This commit goes through even after the state is saved, where a plain commit would throw
		// IllegalStateException.
		ft.commitAllowingStateLoss();
		
		title = (TextView)findViewById(R.id.headerTitle);
		title.setText(condition.getName());
		title.setOnClickListener(this);
		
		headerLeftBtn = (ImageButton)findViewById(R.id.headerLeftBtn);
		headerLeftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.headerLeftBtn:
			// The result is set before closing so that the caller receives RESULT_CANCELED.
			setResult(Activity.RESULT_CANCELED);
			gapiProcClose();
			break;
			
		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
	}
	
	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
	}

	boolean isGranted = false;

	@Override
	public SearchCondition getCondition() {
		return condition;
	}
}
