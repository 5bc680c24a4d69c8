/*
 * Screen for picking one or more case boxes from a CaseBoxListFrag and returning them to the
 * caller as an activity result. The left header button closes the screen, the right one selects
 * every entry, and confirm returns the fragment's selectedCaseBoxes. Through IMenu, select updates
 * the confirm label with the size of the list it is given, and IModeType reports selection mode
 * for the fragment.
 */
package com.zentevio.mobile.crm.casebox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.IModeType;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.CaseBox;
import com.zentevio.mobile.crm.list.CaseBoxListFrag;
import com.zentevio.mobile.crm.menu.IMenu;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class CaseBoxSelActivity extends BaseActivity implements View.OnClickListener, OnFetchListener,IModeType,IMenu<CaseBox> {
	
	Button headerLeftBtn,confirm;
	TextView title;
	CaseBoxListFrag caseboxListFrag;
	Button headerRightBtn;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		// The layout must be set first, because the list fragment and the buttons are looked up
		// from it.
		setContentView(R.layout.l_crmm_casebox_sel);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		caseboxListFrag = (CaseBoxListFrag) getSupportFragmentManager().findFragmentById(R.id.caseboxListFrag);
		ft.show(caseboxListFrag);
		// commitAllowingStateLoss lets the show go through even if the activity's state has
		// already been saved.
		ft.commitAllowingStateLoss();
		headerLeftBtn = (Button) findViewById(R.id.headerLeftBtn);
		headerLeftBtn.setOnClickListener(this);
		headerRightBtn=(Button) findViewById(R.id.headerRightBtn);
		headerRightBtn.setOnClickListener(this);
		confirm=(Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.headerLeftBtn){
			gapiProcClose();
		}else if(view.getId()==R.id.headerRightBtn){
			caseboxListFrag.selectAll();
		}else if(view.getId()==R.id.confirm){
			// An empty selection keeps the screen open and shows the case_select message instead
			// of returning a result.
			if(caseboxListFrag.selectedCaseBoxes.size()>0){	
				Intent data = new Intent();
		        // The selection list is cast to Serializable for the Intent extra, and the
		        // receiver reads it under the key selected.
		        data.putExtra("selected",(Serializable)caseboxListFrag.selectedCaseBoxes);	
		        setResult(RESULT_OK,data);
		        gapiProcClose();
			}else{
				Toast.makeText(this, getString(R.string.case_select),Toast.LENGTH_LONG).show();;
			}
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
	public ModeType getModeType(int id) {
		// Both branches give SELECT, so every fragment id gets selection mode.
		return (id == R.id.caseboxListFrag ? ModeType.SELECT : ModeType.SELECT);
	}

	@Override
	public void select(List<CaseBox> menu) {
		// Formats case_selected_confirm with the number of entries; for example, a three-item list
		// puts 3 into the label.
		confirm.setText(getString(R.string.case_selected_confirm,menu.size()));
	}

	@Override
	public List<CaseBox> list() {
		return Collections.emptyList();
	}

	@Override
	public List<CaseBox> getselected() {
		return Collections.emptyList();
	}

	@Override
	public String uuid() {
		// A new random UUID is generated on each call rather than stored.
		return UUID.randomUUID().toString();
	}

	@Override
	public String title() {
		return getString(R.string.case_box);
	}
	@Override
	public ModeType getModeType() {
		// The no-argument form reports NORMAL, unlike the per-id form above.
		return ModeType.NORMAL;
	}

}
