/*
 * Deprecated screen that shows one deal payment in a fragment declared in its layout and offers a
 * header button to edit it. doOnCreate reads the client, deal and payment from intent extras
 * before it inflates the layout, so they are set before the fragment is shown. getDealPayment
 * hands that payment to any code holding the activity as an IPayment. The right header button
 * starts PayModActivity with the deal and payment, and the left one closes the screen.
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

@Deprecated
public class PayActivity extends BaseActivity implements View.OnClickListener,
		IPayment {

	private Button headerRightBtn;
	private Button headerLeftBtn;
	private PayFrag planFrag;
	private Client client;
	private Deal deal;
	private DealPayment payment;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String procId,
			JSONObject startupParams) {
		// Resizes the window when the soft keyboard opens, instead of letting the keyboard cover
		// it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		client = (Client) getIntent().getSerializableExtra("client");
		deal = (Deal) getIntent().getSerializableExtra("deal");
		payment = (DealPayment) getIntent().getSerializableExtra("payment");

		setContentView(R.layout.l_crmm_pay);

		headerRightBtn = (Button) findViewById(R.id.headerRightBtn);
		headerRightBtn.setOnClickListener(this);
		headerLeftBtn = (Button) findViewById(R.id.headerLeftBtn);
		headerLeftBtn.setOnClickListener(this);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment comes from the layout by id, so setContentView must run first; the
		// transaction only shows it and may commit even after state is saved.
		planFrag = (PayFrag) getSupportFragmentManager().findFragmentById(
				R.id.planFrag);
		ft.show(planFrag);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.headerRightBtn) {
			Intent data = new Intent();
			data.putExtra("deal", deal);
			data.putExtra("payment", payment);

			IGcontext.ProcParam param = new IGcontext.ProcParam(
					PayModActivity.class.getName(), data, null, null);
			// The PAYMENT_MOD ordinal marks this request as an edit of an existing payment.
			param.requestCode = MenuType.PAYMENT_MOD.ordinal();
			gapiSendMsgToProcFall(param);
		} else if (v.getId() == R.id.headerLeftBtn) {
			gapiProcClose();
		}
	}

	@Override
	public Deal getDeal() {
		return null;
	}

	@Override
	public DealPayment getDealPayment() {
		// Returns the payment read from the intent in doOnCreate, or null if none was passed.
		return payment;
	}

}
