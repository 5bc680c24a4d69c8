/*
 * Hosts the form that creates or edits a deal payment. The deal, client and payment arrive as
 * serializable intent extras. A missing payment switches to create mode with a new payment stamped
 * with the current user's uid; otherwise the mode is modify. Save clicks and component-picker
 * results are passed to the PayModFrag declared in the layout, and the activity gives the deal,
 * payment and mode to that fragment through IPayment and IModeType.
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

public class PayModActivity  extends BaseActivity implements View.OnClickListener,IPayment,ISave,IModeType{
	/**
	 * This default holds only until doOnCreate picks CREATE or MODITY.
	 */
	private ModeType mode=ModeType.NORMAL;
	private Client client;
	private Deal deal;
	private DealPayment payment;

	private PayModFrag planFrag;
	
	private Button headerLeftBtn;
	private Button headerRightBtn;
	private TextView title;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		// Resizes the window when the soft keyboard opens, so the form fields stay reachable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		client=(Client)getIntent().getSerializableExtra("client");
		deal=(Deal)getIntent().getSerializableExtra("deal");
		payment=(DealPayment)getIntent().getSerializableExtra("payment");
		if(payment==null){
			payment=new DealPayment();
			payment.setCreateUid(CrmModel.getInstance().getUid());
			mode=ModeType.CREATE;
		}else{
			mode=ModeType.MODITY;
		}
		
		super.setContentView(R.layout.l_crmm_pay_mod);
        
		headerRightBtn=(Button)findViewById(R.id.headerRightBtn);
		headerRightBtn.setOnClickListener(this);
		headerLeftBtn=(Button)findViewById(R.id.headerLeftBtn);
		headerLeftBtn.setOnClickListener(this);
		title=(TextView)findViewById(R.id.title);
		// The title is set only on create; in modify mode the layout's own text stays.
		if(mode==ModeType.CREATE){
			title.setText("添加回款记录");
		}
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment is declared in the layout, so it exists once setContentView has run; the
		// transaction only makes sure it is shown.
		planFrag=(PayModFrag)getSupportFragmentManager().findFragmentById(R.id.planFrag);
		ft.show(planFrag);
		ft.commitAllowingStateLoss();
		
		// Sets the save button's starting state, so it must follow the button lookup above.
		beforeSave();
	}

	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.headerRightBtn){
	        save();
		}else if(view.getId()==R.id.headerLeftBtn){
			gapiProcClose();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only component-request results that come back with RESULT_OK reach the fragment;
		// cancellations are dropped.
		if(requestCode==MenuType.COMPONENT.ordinal()&&resultCode==Activity.RESULT_OK){
			planFrag.callback(data);
		}
	}

	@Override
	public void save() {
		 planFrag.save();
	}
	
    @Override
    public boolean beforeSave(){
    	boolean result=false;
    	
    	// Returns false without touching the button when the fragment is absent; otherwise the
    	// button is enabled exactly when the fragment's check passes.
    	if(planFrag!=null){
    		result=planFrag.beforeSave();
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
