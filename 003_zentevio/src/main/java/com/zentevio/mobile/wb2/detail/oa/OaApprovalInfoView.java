/*
 * Child fragment of the approval detail page that renders the approval's end time and status and
 * lets a pending approver agree or disagree. init reads the Options from the parent, takes the
 * concurrency helper from the current root fragment, looks up the views, and then runs initField
 * and initEvent. initField fills in the text, shows the agree panel only when a decision is due,
 * and builds a hidden next-approver card selector. The decision flow is: a radio choice enables
 * the button; a click resolves the selector's entries to user ids; approve submits once, guarded
 * by the approving flag. Success refreshes the page, and errors re-enable the button.
 */
package com.zentevio.mobile.wb2.detail.oa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobile.wb2.WbRgOnCheckedChangeListener;
import com.zentevio.mobile.wb2.coms.cardselector.CardSelector;
import com.zentevio.mobile.wb2.detail.WbDetailActivity;
import com.zentevio.mobile.wb2.domain.WbConstants;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.domain.oa.OaApprovalInfo;
import com.zentevio.mobile.wb2.domain.oa.OaApprovalStatus;
import com.zentevio.mobile.wb2.model.oa.WbOaModel;
import com.zentevio.mobile.wb2.util.MailUtil;
import com.zentevio.mobile.wb2.util.WbUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.ConcurrentInitHelper;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class OaApprovalInfoView extends BaseDetailInfoView {

	/**
	 * Taken from the current root fragment and passed to both listeners created in initEvent.
	 */
	private ConcurrentInitHelper concurrentInitHelper;
	private CardSelector nextApproverSelector;
	private WbDetailActivity activity;
	private OaApprovalInfo oaInfo;
	private OaApprovalStatus oaUserStatus;
	private WbRecord wbRecord;
	/**
	 * Copied from wbRecord.getObjId(); approve parses it with Long.parseLong, so it must hold
	 * numeric text or that call throws.
	 */
	private String approvalId;
	private ViewGroup fragView;
	private ViewHolder vh = new ViewHolder();
	/**
	 * True while an approval request is in flight; cleared on success and on both error paths.
	 */
	private boolean approving;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The container is dereferenced without a null check, unlike in the parent fragment.
		container.removeAllViews();
		fragView = (ViewGroup) inflater.inflate(R.layout.l_wb_detail_oa_approval_info, container, false);
		return fragView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		Options options = (Options)getArguments().getSerializable("options");
		init(options);
	}


	private void init(Options options){
		activity = (WbDetailActivity) getLocalActivity();
		this.wbRecord = options.wbRecord;
		this.oaInfo = options.oaInfo;
		this.oaUserStatus = options.oaUserStatus;
		this.approvalId = wbRecord.getObjId();
		// Requires the activity's current root fragment to be set already.
		this.concurrentInitHelper = activity.getCurRootFrag().getConcurrentInitHelper();
		this.vh.titlePan = activity.gapiFindViewGroup(R.id.wbMailDetailBccMsg, fragView);
		this.vh.endTime = activity.gapiFindTextView(R.id.wbDetailOaEndTime, fragView);
		this.vh.agreePan = (RadioGroup)activity.gapiFindViewGroup(R.id.wbDetailOaAgreePan, fragView);
		this.vh.oaStatus = activity.gapiFindTextView(R.id.wbDetailOaStatus, fragView);
		this.vh.approveBtn = activity.gapiFindButton(R.id.wbDetailOaApproveBtn, fragView);
		initField();
		initEvent();
		// Runs after initField and initEvent, with the same info, status and record.
		super.initCommonViews(oaInfo, oaUserStatus, wbRecord);
	}
	
	private void initField(){
		// A null end time shows the "none" resource text.
		if(oaInfo.getEndTime() != null){
			vh.endTime.setText(MailUtil.getDraftLastSaveTime(oaInfo.getEndTime()));
		}else{
			vh.endTime.setText(getResources().getString(R.string.wb_oa_none));
		}
		boolean needApprove = false;
		// The default text is the overall status. It is replaced by the user's own status when a
		// decision is due, collapsed to one fixed label for any end status, or emptied for the
		// in-progress value.
		String status = oaUserStatus.getOaStatus();
		// Approve or disagree controls appear only for an approval (not a task or an activity shown
		// here) that has not ended, when the user is a recipient, the user has not handled it yet,
		// and it is not auto-send. In that case the user's own status is shown.
		if(StringUtils.equals(wbRecord.getType(), WbConstants.WB_TYPE_APPROVAL) &&
				!isApprovalEnd(oaUserStatus.getOaStatus()) && 
				oaUserStatus.getTo() &&
				!oaUserStatus.getHandled() &&
				!oaUserStatus.getAutoSend()){
			needApprove = true;
			status = oaUserStatus.getUserStatus();
		}else if(isApprovalEnd(oaUserStatus.getOaStatus())){
			status = "审批结束";
		}else if(StringUtils.equals("审批中", oaUserStatus.getOaStatus())){
			status = "";
		}
		// This changes the last operator on the shared status object itself, so anything else
		// holding that object sees the new value.
		if(StringUtils.equals(oaUserStatus.getLastOperation(), "终止") && !oaUserStatus.getFrom()){
			oaUserStatus.setLastOperator("被发起人");
		}
		if(needApprove){
			vh.agreePan.setVisibility(View.VISIBLE);
		}else{
			vh.agreePan.setVisibility(View.GONE);
		}
		// For example, with status "S", operator "A" and operation "B" the text is "S(AB)"; with a
		// blank status it is just "AB".
		if(StringUtils.isNotBlank(status)){
			String txt = status + "("+oaUserStatus.getLastOperator()+oaUserStatus.getLastOperation()+")";
			vh.oaStatus.setText(txt);
		}else{
			String txt = oaUserStatus.getLastOperator()+oaUserStatus.getLastOperation();
			vh.oaStatus.setText(txt);
		}
		// Stays disabled until a radio choice is made in the listener set up by initEvent.
		vh.approveBtn.setEnabled(false);
		CardSelector.Options cOptions = new CardSelector.Options();
		cOptions.activity = activity;
		cOptions.appendTo = activity.gapiFindViewGroup(R.id.wbDetailOaCardSelectorPane, fragView);
		cOptions.contentLayout = (ViewGroup) activity.findViewById(R.id.wbDetailOaInfoPan);
		cOptions.contentScroll = fragView;
		cOptions.label = getResources().getString(R.string.wb_oa_nextApprover);
		// The selector overlays the parent fragment's root view, which must be a FrameLayout for
		// this cast to succeed.
		cOptions.root = (FrameLayout) getParentFragment().getView(); 
		// Starts empty and hidden; picking agree shows it.
		cOptions.cards = new ArrayList<>();
		this.nextApproverSelector = new CardSelector(cOptions);
		this.nextApproverSelector.hide();
	}
	
	/**
	 * Any other value, including null, counts as not ended, because StringUtils.equals is
	 * null-safe.
	 */
	private boolean isApprovalEnd(String status){
		return StringUtils.equals(status, "已终止") ||
				StringUtils.equals(status, "已过期") ||
				StringUtils.equals(status, "审批结束") ||
				StringUtils.equals(status, "审批通过") ||
				StringUtils.equals(status, "审批不通过");

	}
	
	private void initEvent(){

		vh.agreePan.setOnCheckedChangeListener(new WbRgOnCheckedChangeListener(concurrentInitHelper){

			@Override
			public void doOnCheckedChanged(RadioGroup group, int checkedId){
				// Agree shows the next-approver selector and disagree hides it; either choice
				// enables the button.
				if(checkedId == R.id.wbDetailOaRadioAgree){
					nextApproverSelector.show();
				}else if(checkedId == R.id.wbDetailOaRadioDisagree){
					nextApproverSelector.hide();
				}
				vh.approveBtn.setEnabled(true);
			}
		});

		vh.approveBtn.setOnClickListener(new WbOnClickListener(concurrentInitHelper){

			@Override
			public void doClick(View arg0){
				nextApproverValidateAndApprove();
			}
		});
	}

	private void nextApproverValidateAndApprove(){
		WbUtil.getUidsFromCb(nextApproverSelector, new WbUtil.GetUidsFromCbCallback(){

			@Override
			public void callback(List<Long> uids,List<String> notFound){
				// If any entry cannot be resolved, approval is blocked with a toast; approve runs
				// only when every entry resolved.
				if(notFound.size() > 0){
					Toast.makeText(activity, getResources().getString(R.string.wb_oa_someMailAddrWrong), Toast.LENGTH_SHORT).show();
				}else{
					approve(uids);
				}
			}
		});
	}

	private void approve(List<Long> nextApproveUids){
		// Further clicks are ignored while a request is pending, and the button is disabled to
		// match.
		if(!approving){
			approving = true;
			vh.approveBtn.setEnabled(false);
			// isAgree is true only when the agree radio is checked; the gathered uid list is sent
			// as-is whichever choice was made.
			boolean isAgree = vh.agreePan.getCheckedRadioButtonId() == R.id.wbDetailOaRadioAgree ? true : false;
			WbOaModel.getInstance().oaApproval(Long.parseLong(approvalId), nextApproveUids, isAgree, new HcAsyncTaskPostExe<JsonElement>(){

				@Override
				protected void ok(JsonElement data){
					approving = false;
					vh.approveBtn.setEnabled(true);
					activity.wbDetailRefreshPage();
				}
				
				@Override
				protected void statusCodeErr(ZentevioRestapiRes<JsonElement> ret){
					approving = false;
					vh.approveBtn.setEnabled(true);
					// Shows the server's description, trimmed and empty if null, using the
					// application context.
					Toast.makeText(BaseApplication.getApp(), StringUtils.trimToEmpty(ret.getDescription()), Toast.LENGTH_SHORT).show();
				}
				
				@Override
				protected void ohterErr(int httpCode, Exception ex){
					// Keeps the base class's handling, then resets the flag and the button.
					super.ohterErr(httpCode, ex);
					approving = false;
					vh.approveBtn.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Built by OaApprovalDetailFrag and delivered as a serialized argument under "options".
	 */
	static class Options implements Serializable {
		private static final long serialVersionUID = 1L;
		OaApprovalInfo oaInfo;
		OaApprovalStatus oaUserStatus;
		WbRecord wbRecord;
	}

	class ViewHolder {
		ViewGroup titlePan;

		TextView endTime;

		RadioGroup agreePan;
		TextView oaStatus;
		Button approveBtn;
	}

	@Override
	public void showStar() {
		// titleView is inherited from BaseDetailInfoView; both star methods simply delegate to it.
		this.titleView.showStar();
	}

	@Override
	public void hideStar() {
		this.titleView.hideStar();
	}
}
