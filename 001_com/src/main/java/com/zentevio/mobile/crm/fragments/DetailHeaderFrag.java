/*
 * Fragment that builds a detail screen's header from its host activity, which must implement
 * IDetail. The title comes from getTitleName, the left button goes back, and the right button
 * defers to onClickRightBtn. It also creates an OpenPopupMenu on openMenuLayout, keyed by
 * CrmConstants.appId and the detail's open id, with the open type passed through setOaParams.
 */
package com.zentevio.mobile.crm.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.interfaces.IDetail;
import com.zentevio.mobile.library.component.openmenu.OpenPopupMenu;

public class DetailHeaderFrag extends BaseFragment implements View.OnClickListener {

	private ImageButton headerLeftBtn;
	private Button headerRightBtn;
	private OpenPopupMenu mOpenMenu;
	private TextView title;
	private View mOpenMenuLayout;
	
	private IDetail mDetail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(R.layout.l_crmm_detail_header, null);
			// The cast throws ClassCastException unless the host activity implements IDetail, so
			// the fragment only works inside such activities.
			mDetail = (IDetail) getActivity();
			title = (TextView) root.findViewById(R.id.title);
			title.setText(mDetail.getTitleName());
			headerRightBtn = (Button) root.findViewById(R.id.headerRightBtn);
			headerRightBtn.setOnClickListener(this);
			headerLeftBtn = (ImageButton) root.findViewById(R.id.headerLeftBtn);
			headerLeftBtn.setOnClickListener(this);
			mOpenMenuLayout = root.findViewById(R.id.openMenuLayout);
			mOpenMenu = new OpenPopupMenu(this.getActivity(), mOpenMenuLayout, CrmConstants.appId, mDetail.getOpenId());
			mOpenMenu.setOaParams(mDetail.getOpenType());
			mOpenMenu.setOff(10, 8);
		return root;
	}

	@Override
	public void onClick(View v) {
		
		// Only the two header buttons register this listener, so no other view reaches this
		// method.
		if (v.getId() == R.id.headerLeftBtn) {
			getActivity().onBackPressed();
		} else if(v.getId() == R.id.headerRightBtn){
			mDetail.onClickRightBtn();
		} 
	}

}
