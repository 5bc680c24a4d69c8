/*
 * Hosts the payment plan editor and picks its mode from the "payment" intent extra: no extra means
 * a new payment in CREATE mode, and an extra means MODITY. It hands the deal, payment and mode to
 * its fragment through IPayment and IModeType. It also forwards the save button and component
 * picker results to that fragment, and enables or disables the save button from the fragment's
 * validation.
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
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.IModeType;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.DealPayment;
import com.zentevio.mobile.crm.menu.MenuType;

import org.json.JSONObject;

public class PayPlanModActivity extends BaseActivity implements
		View.OnClickListener, IPayment,ISave,IModeType {

	private Button headerRightBtn;
	private Button headerLeftBtn;
	private TextView title;
	private Deal deal;
	private DealPayment payment;
	private Client client;
	private PayPlanModFrag planFrag;
	private ModeType mode = ModeType.NORMAL;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String tranId,
			JSONObject params) {
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		client = (Client) getIntent().getSerializableExtra("client");
		deal = (Deal) getIntent().getSerializableExtra("deal");
		payment = (DealPayment) getIntent().getSerializableExtra("payment");
		// A new payment starts with the current user as its creator, and the fragment shows that
		// uid as the default principal.
		if (payment == null) {
			payment = new DealPayment();
			payment.setCreateUid(CrmModel.getInstance().getUid());
			mode = ModeType.CREATE;
		}else{
			mode = ModeType.MODITY;
		}
		setContentView(R.layout.l_crmm_payplan_mod);
		headerRightBtn = (Button) findViewById(R.id.headerRightBtn);
		headerRightBtn.setOnClickListener(this);
		
		headerLeftBtn = (Button) findViewById(R.id.headerLeftBtn);
		headerLeftBtn.setOnClickListener(this);
		
		
		
		title = (TextView) findViewById(R.id.title);
		// In MODITY mode the title keeps whatever the layout sets.
		if (mode == ModeType.CREATE) {
			title.setText("添加回款计划");
		}
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment is declared in the layout, so it is looked up by id rather than created
		// here.
		planFrag = (PayPlanModFrag) getSupportFragmentManager().findFragmentById(R.id.planFrag);
		ft.show(planFrag);
		ft.commitAllowingStateLoss();
		// Sets the save button state right away; the fragment calls this again at the end of its
		// construct, once its fields hold their values.
		beforeSave();
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.headerRightBtn){
			save();
		}else if(view.getId()== R.id.headerLeftBtn){
			gapiProcClose();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results of component picker requests reach the fragment; any other
		// result is dropped.
		if (requestCode == MenuType.COMPONENT.ordinal()
				&& resultCode == Activity.RESULT_OK) {
			planFrag.callback(data);
		}

	}

	@Override
	public void save() {
		planFrag.save();
	}

	@Override
	public boolean beforeSave() {
		boolean result = false;
		// While the fragment is missing this returns false and leaves the button as it is.
		if(planFrag != null){
			result = planFrag.beforeSave();
			if(result){
				headerRightBtn.setEnabled(true);
			}else{
				headerRightBtn.setEnabled(false);
			}
		}
		return result;
	}

	@Override
	public Deal getDeal() {
		return this.deal;
	}

	@Override
	public DealPayment getDealPayment() {
		return this.payment;
	}

	@Override
	public ModeType getModeType(int id) {
		return mode;
	}

	
}
