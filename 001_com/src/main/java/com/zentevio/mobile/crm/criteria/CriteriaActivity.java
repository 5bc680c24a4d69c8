/*
 * Shows one saved search condition. It reads a SearchCondition from the "condition" extra of the
 * launching intent, puts a layout-declared list fragment in place and shows it, and writes the
 * condition's name in the header. The condition is then handed out through getCondition. The
 * header's left button closes the screen with a cancelled result, and the fetch and error
 * callbacks do nothing here.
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

public class CriteriaActivity extends BaseActivity implements View.OnClickListener,OnFetchListener,ICondition{

	ImageButton headerLeftBtn;
	TextView title;
	RadioButton taskBtn;
	RadioButton milestoneBtn;
	RadioButton memberBtn;
	
	Client client;
	CriteriaListFrag criteriaListFrag;
	SearchCondition condition;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
		
		// The "condition" extra must be present, since condition.getName() below is called without
		// a null check.
		Serializable scondition = getIntent().getSerializableExtra("condition");
		condition = (SearchCondition) scondition;
		
		setContentView(R.layout.l_crmm_criteria);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment is declared in the layout, so it can only be found after setContentView has
		// run.
		criteriaListFrag = (CriteriaListFrag)getSupportFragmentManager().findFragmentById(R.id.criteriaListFrag);
		ft.show(criteriaListFrag);
		// commitAllowingStateLoss lets the commit go through even if the activity state was
		// already saved, instead of throwing IllegalStateException.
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
