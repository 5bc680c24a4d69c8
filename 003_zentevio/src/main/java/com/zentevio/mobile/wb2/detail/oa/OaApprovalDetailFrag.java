/*
 * Shows the detail page of an OA approval record. loadData fetches the approval info and then,
 * inside that request's success callback, the user's status for the same record. Once both arrive,
 * init stores them and embeds an OaApprovalInfoView child fragment, handing the data over through
 * a serialized Options bundle. The wbRecord field is set by init and replaced by
 * notifyWbRecordChange. endOa and copyOa read it, so they assume loading has finished. endOa
 * confirms through a dialog and picks a success handler by record type. copyOa sends a copied
 * approval to the edit screen.
 */
package com.zentevio.mobile.wb2.detail.oa;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.library.component.ConfirmDlg;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobile.wb2.detail.DetailFragListener;
import com.zentevio.mobile.wb2.detail.WbDetailActivity;
import com.zentevio.mobile.wb2.detail.WbDetailHeader;
import com.zentevio.mobile.wb2.detail.WbDetailRootOaFragment;
import com.zentevio.mobile.wb2.domain.WbConstants;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.domain.oa.OaApproval;
import com.zentevio.mobile.wb2.domain.oa.OaApprovalInfo;
import com.zentevio.mobile.wb2.domain.oa.OaApprovalStatus;
import com.zentevio.mobile.wb2.edit.oa.OaApprovalEditActivity;
import com.zentevio.mobile.wb2.model.oa.WbOaModel;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.JsonElement;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * oa审批详情页面
 * 
 */
public class OaApprovalDetailFrag extends WbDetailRootOaFragment implements DetailFragListener {
	private WbDetailHeader detailTop;
	private OaApprovalInfoView infoView;
	private ViewGroup fragView;
	/**
	 * Package-private so EndActivityTask can reach it through listener.frag.activity; it is
	 * assigned in init, not at creation.
	 */
	WbDetailActivity activity;
	/**
	 * Null until init runs; endOa and copyOa read it without a check.
	 */
	private WbRecord wbRecord;
	private OaApprovalInfo oaInfo;
	private OaApprovalStatus approvalStatus = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Clears whatever the container already holds before this layout is inflated; attachToRoot
		// is false because the framework attaches the returned view.
		if(container != null){
			container.removeAllViews();
		}
		fragView = (ViewGroup) inflater.inflate(R.layout.l_wb_detail_oa, container, false);
		return fragView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts only once the host activity exists, because init casts getLocalActivity
		// to WbDetailActivity.
		loadData();
	}
	

	private void loadData(){
		wbShowLoading();
		// The arguments must carry an Options under the key "options". The local wbRecord shadows
		// the field, which stays unset until init.
		final Options options = (Options)getArguments().getSerializable("options");
		final WbRecord wbRecord = options.wbRecord;
		WbOaModel.getInstance().oaInfoGet(wbRecord.getType(),
				wbRecord.getWbDataId(), 
				wbRecord.getObjId(), 
				
				new HcAsyncTaskPostExe<OaApprovalInfo>(){

					@Override
					protected void ok(final OaApprovalInfo info) {
						// The status request is issued only after the info request succeeds, so
						// the two run in sequence. Neither callback overrides an error method, so
						// a failure falls to HcAsyncTaskPostExe's defaults and wbHideLoading is
						// not reached here.
						WbOaModel.getInstance().oaStatusGet(wbRecord.getType(),
								wbRecord.getWbDataId(), 
								wbRecord.getObjId(), 
								
								new HcAsyncTaskPostExe<OaApprovalStatus>(){

									@Override
									protected void ok(OaApprovalStatus oaApprovalStatus) {
										wbHideLoading();
										init(options, wbRecord, info,oaApprovalStatus);
									}
								});
					}
				});
	}
	
	
	private void init(Options options, WbRecord wbRecord,OaApprovalInfo oaApprovalInfo,OaApprovalStatus oaApprovalStatus){
		
		this.activity = (WbDetailActivity) getLocalActivity();
		this.oaInfo = oaApprovalInfo;
		this.wbRecord = wbRecord;
		this.approvalStatus = oaApprovalStatus; 
		
		// Builds the base class's shared views inside the layout returned by onCreateView.
		this.initCommonViews(fragView, wbRecord);
		
		OaApprovalInfoView.Options ooptions = new OaApprovalInfoView.Options();
		ooptions.oaInfo = this.oaInfo;
		ooptions.oaUserStatus = oaApprovalStatus;
		ooptions.wbRecord = wbRecord;

		infoView = new OaApprovalInfoView();
		// The child reads this bundle in its onActivityCreated, so the key must stay "options" on
		// both sides.
		Bundle b = new Bundle();
		b.putSerializable("options", ooptions);
		infoView.setArguments(b);
		
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// replace swaps out any earlier info view in that pane, so a reload does not stack two
		// copies.
		ft.replace(R.id.wbDetailOaInfoPan, infoView).commit();
	}
	
	
	/**
     * 结束审批
     */
    @Override
    protected void endOa() {
        final ConfirmDlg dlg = ConfirmDlg.create(activity);
        // Built before the OK listener so the activity-type branch can hand it to EndActivityTask,
        // which reaches this fragment through it.
        final EndOaCancelListener cancelListener = new EndOaCancelListener(this,getConcurrentInitHelper() ,dlg);
        dlg.setCancelListener(cancelListener)
            .setCancelText(getResources().getString(R.string.common_btns_cancel))
            .setContent(getResources().getString(R.string.wb_oa_sureEndOa))
            .setTitle(getResources().getString(R.string.wb_oa_titleEndTip)).setOkListener(new WbOnClickListener(
                getConcurrentInitHelper()) {

                @Override
                public void doClick(View v) {
                    dlg.dismiss();
                    // Activity-type records end with EndActivityTask and its activity tip; every
                    // other type uses the inline handler with the approval-ended tip. Both paths
                    // refresh the page.
                    if (StringUtils.equals(wbRecord.getType(), WbConstants.WB_TYPE_ACTIVITY)) {
                        WbOaModel.getInstance().oaEnd(wbRecord.getType(), wbRecord.getWbDataId(), new EndActivityTask(cancelListener));
                        return;
                    }
					WbOaModel.getInstance().oaEnd(wbRecord.getType(), wbRecord.getWbDataId(), new HcAsyncTaskPostExe<JsonElement>(){

						@Override
						protected void ok(JsonElement data) {
							Toast.makeText(activity, getResources().getString(R.string.wb_oa_approvalEnded), Toast.LENGTH_SHORT).show();
							activity.wbDetailRefreshPage();
						}
					});
                }
            }).setOkText(getResources().getString(R.string.common_btns_confirm)).show();
    }


	/**
	 * 拷贝发起类审批
	 */
	@Override
	protected void copyOa() {
		WbOaModel.getInstance().oaApprovalCopy(wbRecord.getWbDataId(), new HcAsyncTaskPostExe<OaApproval>(){

			@Override
			protected void ok(OaApproval data) {
				try {
					// The copied approval is wrapped under the "approval" key and sent to the
					// process named by the edit activity's class name. A JSON or send failure is
					// only logged.
					JSONObject msgBody = new JSONObject();
					msgBody.put("approval", data.toJSONObject());
					activity.gapiSendMsgToProc(new IGcontext.ProcParam(OaApprovalEditActivity.class.getName(), 
							null, msgBody, null, null));
				} catch (Exception e) {
					Log.e(getLogTag(), "", e);
				}
			}
		});
	}


	/**
	 * Serializable so it can travel inside the fragment's argument Bundle.
	 */
	public static class Options implements Serializable {
		private static final long serialVersionUID = 1L;
		public WbRecord wbRecord;
	}

	@Override
	public void notifyWbRecordChange(WbRecord wbRecord, boolean needRefresh) {
        // Only the field is replaced: needRefresh is ignored and no view is redrawn.
        this.wbRecord = wbRecord;
	}

	@Override
	protected BaseDetailInfoView getInfoView() {
		// Returns null until init has created the child view.
		return infoView;
	}

}
