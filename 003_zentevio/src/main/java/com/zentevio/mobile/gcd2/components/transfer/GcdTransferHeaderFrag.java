/*
 * Builds the header bar of the transfer screen and wires its clicks. It inflates a layout holding
 * a back view, upload and download radio buttons and a settings button. Upload and download each
 * check their radio button, then find the fragment tagged GcdTransferListFrag.TAG and switch its
 * list. Back closes the process through the host activity, and settings sends a process request
 * naming GcdTransferSettingActivity. onCreateView calls initComponents before configEvent because
 * the listeners attach to the fields that initComponents fills.
 */
package com.zentevio.mobile.gcd2.components.transfer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.gcd2.activity.GcdTransferSettingActivity;
import com.zentevio.mobileapp.framework.IGcontext;

public class GcdTransferHeaderFrag extends BaseFragment {
	public static final String	TAG	= GcdTransferHeaderFrag.class.getSimpleName();

	private FrameLayout			layout			= null;
	private View				rtnView			= null;
	private RadioButton			uploadBtn		= null;
	private RadioButton			downloadBtn		= null;
	private Button				settingBtn			= null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rtn = initComponents(inflater);
		configEvent();

		return rtn;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Needs onCreateView to have run, so that uploadBtn is set, and needs a GcdTransferListFrag
	 * registered under its TAG in this fragment manager; otherwise the cast call has no target.
	 */
	public void doShowUpload(){
		uploadBtn.setChecked(true);
		((GcdTransferListFrag)getFragmentManager().findFragmentByTag(GcdTransferListFrag.TAG)).showUpload();
	}
	
	/**
	 * Same preconditions as doShowUpload, with downloadBtn and the download list.
	 */
	public void doShowDownload(){
		downloadBtn.setChecked(true);
		((GcdTransferListFrag)getFragmentManager().findFragmentByTag(GcdTransferListFrag.TAG)).showDownload();
	}
	/**
	 * 组件初始化
	 * @param inflater
	 * @return
	 */
	private View initComponents(LayoutInflater inflater) {
		// Inflated with a null parent, so the root is not attached here; the fragment framework
		// attaches the returned view to the container.
		layout = (FrameLayout) inflater.inflate(R.layout.l_gcd2_transfer_header, null);
		rtnView = layout.findViewById(R.id.gcd2TransferHeaderRtn);
		uploadBtn = (RadioButton) layout.findViewById(R.id.gcd2TransferHeaderRBUpload);
		downloadBtn = (RadioButton) layout.findViewById(R.id.gcd2TransferHeaderRBDownload);
		settingBtn = (Button) layout.findViewById(R.id.gcd2TransferHeaderBtnSetting);
		return layout;
	}
	
	private void configEvent(){
		// Each listener is set only if the layout contains that id, so a header layout without a
		// given control still inflates and works.
		if(rtnView != null){
			rtnView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					getLocalActivity().gapiProcClose();
				}
			});
		}
		if(uploadBtn != null){
			uploadBtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					doShowUpload();
				}
			});
		}
		if(downloadBtn != null){
			downloadBtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					doShowDownload();
				}
			});
		}
		if(settingBtn != null){
			settingBtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Only the target activity's class name is given; the other four request
					// arguments stay null.
					IGcontext.ProcParam p = new IGcontext.ProcParam(GcdTransferSettingActivity.class.getName(), null, null, null, null);
					getLocalActivity().gapiSendMsgToProcPop(p);
				}
			});
		}
	}

}
