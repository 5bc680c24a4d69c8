/*
 * Loads in three chained steps, each started from the previous step's success: the workbench
 * configs, then the group for the record's objId and wbDataId, then the mails whose ids that group
 * lists. Only the last step builds the adapter, and the adapter also needs the user from the
 * configs, so the order of the chain carries both data dependencies. The activity reads the
 * adapter back through getSessionAdapter, and the adapter calls back through onTurnToEdit.
 */
package com.zentevio.mobile.wb2.session;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.wb2.BaseWbFragment;
import com.zentevio.mobile.wb2.domain.MailDetailVo;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.model.WbMailModel;

/**
 * The mails of the conversation its WbMailSessionActivity shows: the session's mail ids
 * (ajaxgrpGet), then the mails themselves (ajaxMailsGet), in a SessionAdapter list. A long press on
 * a mail turns the page to edit mode with that mail ticked.
 */
public class WbMailSessionBodyFrag extends BaseWbFragment implements SessionAdapter.SessionAdapterCb {
	private ListView list;
	private SessionAdapter sessionAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.l_wb_mail_session_body, container, false);
		list = (ListView) view.findViewById(R.id.wbMailSessionList);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity set its wbRecord in doOnCreate before adding this fragment, so the record
		// is available here.
		final WbMailSessionActivity activity = (WbMailSessionActivity) getLocalActivity();
		final WbRecord wbRecord = activity.getWbRecord();
		// Each of the shown ends of the chain hides this loading view and sets the helper ready,
		// so a failed group or mails request still frees the page's buttons.
		wbShowLoading();
		WbDataModel.getInstance().cfgsGetCache(new WbMailHcAsyncTaskPostExe<WbDataModel.CfgsGetRet>() {
			@Override
			protected void ok2(final WbDataModel.CfgsGetRet cfgs) {
				WbMailModel.getInstance().grpGet(wbRecord.getObjId(), wbRecord.getWbDataId(),
						new WbMailHcAsyncTaskPostExe<WbMailModel.GrpGetRet>() {
							@Override
							protected void ok2(WbMailModel.GrpGetRet grp) {
								WbMailModel.getInstance().mailsGet(grp.getMailSession().getMails(), wbRecord.getObjId(),
										wbRecord.getWbDataId(), new WbMailHcAsyncTaskPostExe<WbMailModel.MailsGetRet>() {
											@Override
											protected void ok2(WbMailModel.MailsGetRet mails) {
												wbHideLoading();
												// The activity serves as the context and this
												// fragment as the SessionAdapterCb.
												sessionAdapter = new SessionAdapter(mails.getMailDetailVos(), activity,
														WbMailSessionBodyFrag.this, cfgs.getWbUser());
												list.setAdapter(sessionAdapter);
												// the page's buttons and rows take clicks from here on
												activity.gapiGetConcurrentInitHelper().setAllReady(true);
											}

											@Override
											protected void statusCodeErr2(WbMailModel.MailsGetRet ret) {
												wbHideLoading();
												activity.gapiGetConcurrentInitHelper().setAllReady(true);
											}
										});
							}

							@Override
							protected void statusCodeErr2(WbMailModel.GrpGetRet ret) {
								wbHideLoading();
								activity.gapiGetConcurrentInitHelper().setAllReady(true);
							}
						});
			}
		});
	}

	/**
	 * Null until the mails arrive, and stays null if a load step fails.
	 */
	public SessionAdapter getSessionAdapter() {
		return sessionAdapter;
	}

	/**
	 * Passes false, which means edit mode, together with the pressed mail to tick.
	 */
	@Override
	public void onTurnToEdit(MailDetailVo mailDetailVo) {
		((WbMailSessionActivity) getLocalActivity()).performEditClick(false, mailDetailVo);
	}
}
