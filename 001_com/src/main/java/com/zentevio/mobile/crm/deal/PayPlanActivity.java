/*
 * Shows a deal's payment plan in an embedded PayPlanFrag, with a header whose right button opens
 * the plan editor and whose left button closes the screen. Client, deal and payment come from the
 * starting intent's extras; as IPayment it hands the payment on to the fragment.
 */
package com.zentevio.mobile.crm.deal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.DealPayment;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONObject;

public class PayPlanActivity extends BaseActivity implements View.OnClickListener, IPayment{

	private Button headerRightBtn;
	private Button headerLeftBtn;
	
	private Client client;
	private Deal deal;
	private DealPayment payment;
	private PayPlanFrag planFrag;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventID, JSONObject msg) {
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		client = (Client) getIntent().getSerializableExtra("client");
		deal = (Deal) getIntent().getSerializableExtra("deal");
		payment = (DealPayment) getIntent().getSerializableExtra("payment");
		
		setContentView(R.layout.l_crmm_payplan);
		
		headerRightBtn = (Button) findViewById(R.id.headerRightBtn);
		headerRightBtn.setOnClickListener(this);
		headerLeftBtn = (Button) findViewById(R.id.headerLeftBtn);
		headerLeftBtn.setOnClickListener(this);
		
		// The fragment is declared in the layout and looked up by id. The state-loss-tolerant
		// commit avoids an exception if the state was already saved.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		planFrag = (PayPlanFrag) getSupportFragmentManager().findFragmentById(R.id.planFrag);
		ft.show(planFrag);
		ft.commitAllowingStateLoss();

	}

	@Override
	public void onClick(View v) {
		// Opens the editor with the deal and payment extras, using PAYMENT_MOD's ordinal as the
		// request code.
		if(v.getId() == R.id.headerRightBtn){
			Intent data = new Intent();
			data.putExtra("deal", deal);
			data.putExtra("payment", payment);
			IGcontext.ProcParam param = new IGcontext.ProcParam(PayPlanModActivity.class.getName(), data, null, null);
			param.requestCode = MenuType.PAYMENT_MOD.ordinal();
			gapiSendMsgToProcFall(param);
		}else if(v.getId() == R.id.headerLeftBtn){
			gapiProcClose();
		}
	}

	@Override
	public Deal getDeal() {
		return null;
	}

	/**
	 * Returns the payment exactly as it came from the intent extra, which is null if that extra
	 * was absent.
	 */
	@Override
	public DealPayment getDealPayment() {
		return payment;
	}

}
