/*
 * Lets the user pick departments and returns the chosen ids as the activity result. It seeds
 * selectedDepts from the "selected" intent extra and shares that same set with a DeptListFrag,
 * which updates it. On confirm it puts the set in the result intent before closing. Tapping the
 * title, the arrow or slideupLayout closes the page without setting a result.
 */
package com.zentevio.mobile.contact.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.util.Util;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

import org.json.JSONObject;

public class DeptListActivity extends BaseLocalActivity implements View.OnClickListener{


	private TextView headerTitle;
	/**
	 * Shared by reference with the fragment, so the fragment's changes are exactly what the
	 * confirm button returns.
	 */
	public Set<Long> selectedDepts = new HashSet<Long>();
	private DeptListFrag deptFrag;
	private Button contact_select_confirm;
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String logicRequestCode, JSONObject messageBody) {
		setContentView(R.layout.l_contact_dept_list);
		
		// The "selected" extra is cast to List<Long> without a check.
		Serializable sselected = getIntent().getSerializableExtra("selected");
		selectedDepts.addAll((List<Long>)sselected);
		
		String mode = "";
		try{
			mode = getIntent().getStringExtra("mode");
		} catch (Exception e){
			Log.i(getLogTag(), "no mode");
		}
		// Only select mode is accepted; any other mode, null included, fails the assertion.
		Assert.assertTrue("select".equals(mode));

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		Bundle bundle = new Bundle();
		
		if (!Util.isEmpty(mode)) {
			bundle.putString("mode", mode);
		}
		deptFrag = new DeptListFrag();
		deptFrag.selectedDepts = selectedDepts;
		ft.replace(R.id.ui_content, deptFrag);
		ft.commitAllowingStateLoss();
		
		ImageView header = (ImageView) findViewById(R.id.ui_title_arrow);
		header.setImageResource(R.drawable.ui_ico_arrow_south_title);
		header.setVisibility(View.VISIBLE);
		header.setOnClickListener(this);

		headerTitle = (TextView) findViewById(R.id.compomentHeaderTitle);
		headerTitle.setOnClickListener(this);
		headerTitle.setText(getString(R.string.DEPT_SEL));
		
        View leftBtn = findViewById(R.id.compomentHeaderLeftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View checkV) {
				Log.i(getLogTag(),"close btn");
				gapiProcClose();
			}
		});
        
        contact_select_confirm = (Button) findViewById(R.id.contact_select_confirm);
        contact_select_confirm.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		// The title, the arrow and slideupLayout all close the page without calling setResult.
		if (view.getId() == R.id.compomentHeaderTitle
				|| view.getId() == R.id.ui_title_arrow
				|| view.getId() == R.id.slideupLayout) {
			gapiProcClose();
		} else if (view.getId() == R.id.contact_select_confirm){
			Intent data = new Intent();
			// The HashSet itself is Serializable, so it is placed directly in the result extra.
			data.putExtra("selected",(Serializable)selectedDepts);
			setResult(RESULT_OK, data);
			gapiProcClose();
		}
	}
}
