/*
 * Top action bar of the local file selector, holding back and cancel controls, storage radio
 * buttons and a select-all / cancel-all pair. The "selType" argument decides what extra content is
 * shown: "all" shows the storage radio group with internal storage checked, and "doc" shows the
 * title box. Back and cancel both pop the fragment back stack and close the selector process when
 * there is nothing to pop. The host activity routes its back key through doBack, uses refreshRtn
 * to switch between back and cancel, and calls refresh(num, totalNum) to keep the select buttons
 * in step with the selection.
 */
package com.zentevio.mobile.gcd2.components.localSelector;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;

/**
 * 本地文件选择器顶部操作条
 *
 */
public class LocalSelectorHeaderFrag extends BaseFragment {

	public static final String TAG 					= LocalSelectorHeaderFrag.class.getSimpleName();

	/**
	 * Argument key. Only "all" and "doc" are acted on; any other value, or no value, changes
	 * neither the radio group nor the title box.
	 */
	public static final String ARG_SEL_TYPE			= "selType";

	private Bundle 					param			= null;

	private String 					selType 		= null;

	protected onLocalSelectorHeaderOptSelectedListener parentActivity 	= null;

	private FrameLayout layout 						= null;

	/**
	 * rtnView and cancelView take turns: refreshRtn shows one and hides the other.
	 */
	private View rtnView 							= null;

	private View cancelView							= null;

	private RadioButton sdCardBtn 					= null;

	private RadioButton sdCardExtBtn 				= null;

	private Button 	selectAllBtn 					= null;

	private Button 	cancelAllBtn 					= null;

	private View 	titleBox 						= null;

	private View 	radioGroup 						= null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			parentActivity = (onLocalSelectorHeaderOptSelectedListener) activity;
		} catch (ClassCastException e) {
			Log.e(getLogTag(), activity.toString() + " must implement onLocalSelectorHeaderOptSelectedListener");
			throw new ClassCastException(activity.toString()
					+ " must implement onLocalSelectorHeaderOptSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = initComponents(inflater);
		configEvent();
		return v;
	}

	/**
	 * With num 0 and total 0, select-all is shown but disabled. With num 5 and total 5, cancel-all
	 * replaces it. With num 2 and total 5, select-all is shown and enabled again. Any other pair,
	 * such as num greater than total, leaves both buttons as they were.
	 */
	public void refresh(int num,int totalNum) {
		if (num <=0 && totalNum<= 0) {
			selectAllBtn.setVisibility(View.VISIBLE);
			cancelAllBtn.setVisibility(View.GONE);
			selectAllBtn.setEnabled(false);
		}
		else if (totalNum>0 && num==totalNum) {
			selectAllBtn.setVisibility(View.GONE);
			cancelAllBtn.setVisibility(View.VISIBLE);
		}
		else if(totalNum>0 && num<totalNum){
			selectAllBtn.setVisibility(View.VISIBLE);
			selectAllBtn.setEnabled(true);
			cancelAllBtn.setVisibility(View.GONE);
		}
	}

	public void doBack(){
		// Fires whichever control is visible, so a hardware back press behaves like a tap on it;
		// if neither is shown, nothing happens.
		if(rtnView.isShown()){
			rtnView.performClick();
		}else if(cancelView.isShown()){
			cancelView.performClick();
		}

	}

	public void refreshRtn(boolean isShow){
		if(isShow){
			rtnView.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.GONE);
		}else{
			rtnView.setVisibility(View.GONE);
			cancelView.setVisibility(View.VISIBLE);
		}
	}

	private View initComponents(LayoutInflater inflater) {
		layout = (FrameLayout) inflater.inflate(R.layout.l_gcd2_local_selector_header, null);
		rtnView 	= layout.findViewById(R.id.gcd2LocalSelectorHeaderRtn);
		cancelView  = layout.findViewById(R.id.gcd2LocalSelectorHeaderCancel);
		sdCardBtn 	= (RadioButton) layout.findViewById(R.id.gcd2LocalSelectorHeaderRBSdCard);
		sdCardExtBtn = (RadioButton) layout.findViewById(R.id.gcd2LocalSelectorHeaderRBSdCardExt);
		selectAllBtn = (Button) layout.findViewById(R.id.gcd2LocalSelectorHeaderBtnSelectAll);
		cancelAllBtn = (Button) layout.findViewById(R.id.gcd2LocalSelectorHeaderBtnCancelAll);
		titleBox 	 = layout.findViewById(R.id.gcd2LocalSelectorHeaderTitleBox);
		radioGroup	 = layout.findViewById(R.id.gcd2LocalSelectorHeaderRG);
		if (this.getArguments() != null) {
			param = this.getArguments();
			if(param.getString(ARG_SEL_TYPE) != null) {
				selType = param.getString(ARG_SEL_TYPE);
			}
		}
		if (selType != null) {
			if ("all".equals(selType)) {
				radioGroup.setVisibility(View.VISIBLE);
				sdCardBtn.setChecked(true);
			}
			else if("doc".equals(selType)) {
				titleBox.setVisibility(View.VISIBLE);
			}
		}
		// Starts with select-all disabled until the host reports counts through refresh.
		refresh(0,0);
		return layout;
	}


	private void configEvent() {
		rtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// popping the last back stack entry returns to the root, which shows cancel instead of back
				boolean isFromSelectFragment = false;
				if(getFragmentManager().getBackStackEntryCount()==1){
					refreshRtn(isFromSelectFragment);
				}

				// popBackStackImmediate returns false when there is no entry to pop, and in that
				// case back closes the whole selector process.
				boolean backTo = getFragmentManager().popBackStackImmediate();
				if(!backTo){
					getLocalActivity().gapiProcClose();
				}
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Behaves the same as back, but does not switch the button to cancel first.
				boolean backTo = getFragmentManager().popBackStackImmediate();
				if(!backTo){
					getLocalActivity().gapiProcClose();
				}
			}
		});
		sdCardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				parentActivity.doShowSdCardDir();
			}
		});
		sdCardExtBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				parentActivity.doShowSdCardExtDir();
			}
		});
		selectAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The buttons are toggled right away rather than waiting for the host to call
				// refresh.
				parentActivity.doSelectAll();
				selectAllBtn.setVisibility(View.GONE);
				cancelAllBtn.setVisibility(View.VISIBLE);
			}
		});
		cancelAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				parentActivity.doCancelAll();
				selectAllBtn.setVisibility(View.VISIBLE);
				cancelAllBtn.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Contract the host activity implements for select-all, cancel-all and the two storage roots.
	 * getNumOfFile is not called in this file.
	 */
	public interface onLocalSelectorHeaderOptSelectedListener {
		public void doSelectAll();
		public void doCancelAll();
		public void doShowSdCardDir();
		public void doShowSdCardExtDir();
		public int getNumOfFile();
	}
}
