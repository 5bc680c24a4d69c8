/*
 * Lets the user switch between two message record lists with two radio buttons. The lists are
 * child fragments found by id in the fragment manager. onCreateView inflates the layout, shows the
 * toRecordListFrag list and hides expireRecordListFrag, then may switch at once to the second
 * list. Each onClick call looks both fragments up again and shows one while hiding the other in a
 * single transaction. It also restyles both buttons: the selected one gets blue text, a pressed
 * icon and a visible arrow, and the other gets c333 text, a normal icon and a hidden arrow.
 */
package com.zentevio.mobile.crm.msg;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.R;

public class MsgRecordModeFrag extends BaseFragment implements View.OnClickListener {

	private MsgRecordListFrag toRecordListFrag;
	private MsgRecordListFrag expireRecordListFrag;
	private RadioButton fRadio;
	private RadioButton sRadio;
	private ImageView fRadioFrag;
	private ImageView sRadioFrag;
	private LayoutInflater inflater;
	private ViewGroup layout;
	private MsgRecordModeFrag _this;
	private int msgtype;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		_this = this;
		this.inflater = inflater;
		
		// The default of Integer.MAX_VALUE stands for "no extra given", so the msgtype branch
		// below is skipped when the intent carries no msgtype.
		msgtype = getBaseActivity().getIntent().getIntExtra("msgtype",Integer.MAX_VALUE);
		
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_msg_record_mode,
				null);
		
		fRadio = (RadioButton) layout.findViewById(R.id.recordRadio);
		sRadio = (RadioButton) layout.findViewById(R.id.sRadio);
		fRadio.setOnClickListener(this);
		sRadio.setOnClickListener(this);
		fRadioFrag = (ImageView) layout.findViewById(R.id.recordRadioArrow);
		sRadioFrag = (ImageView) layout.findViewById(R.id.produceRadioArrow);

		// Sets the starting state, with the first list visible and the second hidden, before any
		// click can happen.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		toRecordListFrag = (MsgRecordListFrag) getFragmentManager()
				.findFragmentById(R.id.msgToRecordListFrag);
		expireRecordListFrag = (MsgRecordListFrag) getFragmentManager()
				.findFragmentById(R.id.msgExpireRecordListFrag);
		ft.show(toRecordListFrag);
		ft.hide(expireRecordListFrag);
		ft.commitAllowingStateLoss();
		
		// setting check click
		if (CrmModel.getInstance().getLocatorType() == 0
				||CrmModel.getInstance().getLocatorType() == 1) {
			onClick(sRadio);
		}else if(msgtype == 0 || msgtype == 1){
			onClick(sRadio);
		}
		
		return layout;
	}

	@Override
	public void onClick(View view) {
		// Handles only the two radio ids. A click from any other view changes nothing.
		if (view.getId() == R.id.recordRadio) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// The fragments are fetched again on each click instead of relying on the fields set
			// in onCreateView, so the transaction always targets the instances the manager
			// currently holds.
			toRecordListFrag = (MsgRecordListFrag) getFragmentManager()
					.findFragmentById(R.id.msgToRecordListFrag);
			expireRecordListFrag = (MsgRecordListFrag) getFragmentManager()
					.findFragmentById(R.id.msgExpireRecordListFrag);

			ft.show(toRecordListFrag);
			ft.hide(expireRecordListFrag);

			fRadio.setTextColor(getResources().getColor(R.color.blue));
			Drawable ficon = getResources().getDrawable(
					R.drawable.crm_ico_task_pressed);
			ficon.setBounds(ficon.getBounds());
			fRadio.setCompoundDrawablesWithIntrinsicBounds(ficon, null, null,
					null);
			fRadioFrag.setVisibility(View.VISIBLE);

			sRadio.setTextColor(getResources().getColor(R.color.c333));
			Drawable sicon = getResources().getDrawable(
					R.drawable.crm_ico_bell_normal);
			sicon.setBounds(sicon.getBounds());
			sRadio.setCompoundDrawablesWithIntrinsicBounds(sicon, null, null,
					null);
			sRadioFrag.setVisibility(View.INVISIBLE);
			// Committed last, after the button restyling. commitAllowingStateLoss does not throw
			// if the state was already saved, but then the show/hide change may be lost when the
			// fragment is restored.
			ft.commitAllowingStateLoss();
		} else if (view.getId() == R.id.sRadio) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			toRecordListFrag = (MsgRecordListFrag) getFragmentManager()
					.findFragmentById(R.id.msgToRecordListFrag);
			expireRecordListFrag = (MsgRecordListFrag) getFragmentManager()
					.findFragmentById(R.id.msgExpireRecordListFrag);
			ft.show(expireRecordListFrag);
			ft.hide(toRecordListFrag);

			sRadio.setTextColor(getResources().getColor(R.color.blue));
			Drawable sicon = getResources().getDrawable(
					R.drawable.crm_ico_bell_pressed);
			sicon.setBounds(sicon.getBounds());
			sRadio.setCompoundDrawablesWithIntrinsicBounds(sicon, null, null,
					null);
			sRadioFrag.setVisibility(View.VISIBLE);

			fRadio.setTextColor(getResources().getColor(R.color.c333));
			Drawable ficon = getResources().getDrawable(
					R.drawable.crm_ico_task_normal);
			ficon.setBounds(ficon.getBounds());
			fRadio.setCompoundDrawablesWithIntrinsicBounds(ficon, null, null,
					null);
			fRadioFrag.setVisibility(View.INVISIBLE);

			ft.commitAllowingStateLoss();
		}
	}
}
