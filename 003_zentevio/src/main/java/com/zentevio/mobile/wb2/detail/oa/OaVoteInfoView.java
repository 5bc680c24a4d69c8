/*
 * Draws the body of a vote: it fetches the per-option poll results, then fills the info fields and
 * builds one row per option, using the info and status handed in by the parent fragment. When
 * needPoll is set, each row gets a radio button or a check box and the vote button panel is shown;
 * otherwise rows show plain text with result bars. The button is enabled only while the number of
 * ticked rows is between one and the maximum. Voting sends the ticked option ids and reloads the
 * whole page through the activity.
 */
package com.zentevio.mobile.wb2.detail.oa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobile.wb2.detail.WbDetailActivity;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.domain.oa.OaVoteInfo;
import com.zentevio.mobile.wb2.domain.oa.OaVotePollInfo;
import com.zentevio.mobile.wb2.domain.oa.OaVoteStatus;
import com.zentevio.mobile.wb2.model.oa.WbOaModel;
import com.zentevio.mobile.wb2.util.MailUtil;
import com.zentevio.mobileapp.framework.ConcurrentInitHelper;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class OaVoteInfoView extends BaseDetailInfoView{
	/**
	 * Sent by the parent fragment under the "options" key; init reads all three fields.
	 */
	static class Options implements Serializable {
		private static final long serialVersionUID = 1L;
		OaVoteInfo oaInfo;
		OaVoteStatus voteStatus;
		WbRecord wbRecord;
	}
	/**
	 * Widget references looked up once in init from the inflated layout.
	 */
	class ViewHolder{
		TextView endTime;
		TextView priority;
		TextView addr;
		TextView secret;
		TextView maxVote;
		TextView selectedNum;
		RadioGroup itemsPan;
		ViewGroup voteBtnPan;
		Button voteBtn;
		TextView oaStatus;
	}
	private ViewHolder vh = new ViewHolder();
	
	private OaVoteInfo oaInfo;
	private OaVoteStatus voteStatus;
	private WbRecord wbRecord;
	private WbDetailActivity activity;
	private ViewGroup fragView;
	/**
	 * Set by initField and read by initEvent, so initField has to run first.
	 */
	private boolean needPoll = false;
	private ConcurrentInitHelper concurrentInitHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Clears the panel's earlier content before this layout is inflated into it.
		container.removeAllViews();
		fragView = (ViewGroup) inflater.inflate(R.layout.l_wb_detail_oa_vote_info, container, false);
		return fragView;
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Options options = (Options) getArguments().getSerializable("options");
		// Only the poll results are fetched here; info and status arrive ready-made in the
		// arguments.
		loadDataPollInfo(options);
	}



	private void loadDataPollInfo(final Options options) {
		WbOaModel.getInstance().oaVotePollInfoGet(options.wbRecord.getWbDataId(), options.wbRecord.getObjId(), 
				new HcAsyncTaskPostExe<List<OaVotePollInfo>>(){
					@Override
					protected void ok(List<OaVotePollInfo> votePollInfos){
						init(options, votePollInfos);
					}
		});

	}

	private void init(Options options, List<OaVotePollInfo>  votePollInfos) {
		activity = (WbDetailActivity) getLocalActivity();
		this.wbRecord = options.wbRecord;
		this.oaInfo = options.oaInfo;
		this.voteStatus = options.voteStatus;
		// The click guard for the listeners below is taken from the activity's current root
		// fragment.
		concurrentInitHelper = activity.getCurRootFrag().getConcurrentInitHelper();
		vh.endTime = activity.gapiFindTextView(R.id.wbDetailOaEndTime, fragView);
		vh.priority = activity.gapiFindTextView(R.id.wbDetailOaPriority, fragView);
		vh.addr = activity.gapiFindTextView(R.id.wbDetailOaAddr, fragView);
		vh.secret = activity.gapiFindTextView(R.id.wbDetailOaVoteSecret, fragView);
		vh.maxVote = activity.gapiFindTextView(R.id.wbDetailOaVoteMaxVote, fragView);
		vh.selectedNum = activity.gapiFindTextView(R.id.wbDetailOaVoteSelectedNum, fragView);
		vh.itemsPan = (RadioGroup) activity.gapiFindViewGroup(R.id.wbDetailOaVoteItemsPan, fragView);
		vh.voteBtnPan = activity.gapiFindViewGroup(R.id.wbDetailOaVoteBtnPan, fragView);
		vh.voteBtn = activity.gapiFindButton(R.id.wbDetailOaVoteBtn, fragView);
		vh.oaStatus = activity.gapiFindTextView(R.id.wbDetailOaStatus, fragView);
		
		// Order matters: initField builds the rows and decides needPoll, and initEvent then
		// attaches listeners to those rows.
		initField(votePollInfos);
		initEvent();
		initCommonViews(oaInfo, voteStatus, wbRecord);
	}
	
	/**
	 * True when the status text equals any of the three fixed closed-state strings;
	 * StringUtils.equals treats a null status as not ended.
	 */
	private boolean isVoteEnd(String status){
		return StringUtils.equals("已过期", status)
				|| StringUtils.equals("已中止", status)
				|| StringUtils.equals("投票结束", status);
	}
	
	private void initField(List<OaVotePollInfo> votePollInfos) {
		String pollType = "radio";
		if(!oaInfo.getRadio()){
			pollType = "checkbox";
		}
		// 显示投票按钮
		if(voteStatus.getTo()
				&& !voteStatus.getPolled()
				&& !voteStatus.getAutoSend()
				&& !isVoteEnd(voteStatus.getOaStatus())){
			needPoll = true;
		}

		if (oaInfo.getEndTime() != null) {
			vh.endTime.setText(MailUtil.getDraftLastSaveTime(oaInfo.getEndTime()));
		} else {
			vh.endTime.setText(R.string.wb_oa_none);
		}

		if (oaInfo.getSecret()) {
			vh.secret.setText(R.string.wb_oa_voteNotRecordName);
		} else {
			vh.secret.setText(R.string.wb_oa_voteRecordName);
		}

		// For multiple-choice votes the maximum is always shown; the live selection count is shown
		// only while voting is possible, and it starts at zero.
		if (!oaInfo.getRadio()) {// 投票人最多可选几项
			vh.maxVote.setVisibility(View.VISIBLE);
			vh.maxVote.setText(getResources().getString(R.string.wb_oa_voteAtMostSelectTmpl, oaInfo.getMaxVoteNum()));

			if(needPoll){
				vh.selectedNum.setVisibility(View.VISIBLE);
				vh.selectedNum.setText(R.string.wb_oa_vote0ItemSelected);
			}
		}
		if (needPoll) {
			for (OaVotePollInfo item : votePollInfos) {
				ViewGroup one = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.l_wb_detail_oa_vote_info_item, vh.itemsPan, false);
				// The option is stored on the row so getVoteOptions can map a ticked button back
				// to its id.
				one.setTag(R.id.wbDetailOaTagVoteItem, item);
				RadioButton radio = (RadioButton) one.findViewById(R.id.wbDetailOaVoteItemRadio);
				CheckBox check = (CheckBox) one.findViewById(R.id.wbDetailOaVoteItemCheck);
				TextView text = (TextView) one.findViewById(R.id.wbDetailOaVoteItemText);
				ViewGroup progressPan =  (ViewGroup) one.findViewById(R.id.wbDetailOaVoteItemProgressPan);
				ProgressBar progressBar = (ProgressBar) one.findViewById(R.id.wbDetailOaVoteItemProgressBar);
				TextView progressText = (TextView) one.findViewById(R.id.wbDetailOaVoteItemProgressBarText);
				String itemtext = item.getSeq() + " " + item.getOption();

				if (StringUtils.equals(pollType, "radio")) {
					radio.setVisibility(View.VISIBLE);
					check.setVisibility(View.GONE);
					text.setVisibility(View.GONE);
					radio.setText(itemtext);
					// Each RadioButton sits inside its own row layout rather than directly in the
					// RadioGroup, so the group's built-in single choice does not apply; this
					// listener unchecks every other row's radio when one becomes checked.
					radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								for (int i  = 0 ; i < vh.itemsPan.getChildCount(); i++) {
									RadioButton rb = (RadioButton)vh.itemsPan.getChildAt(i).findViewById(R.id.wbDetailOaVoteItemRadio);
									if (!(rb == buttonView)) {
										rb.setChecked(false);
									}
								}
							}
						}
					});

				} else {
					radio.setVisibility(View.GONE);
					check.setVisibility(View.VISIBLE);
					text.setVisibility(View.GONE);
					check.setText(itemtext);
				}

				// While voting is possible, result bars appear only if oaInfo.isOpen() is true; in
				// the read-only branch below they are always shown.
				if(oaInfo.isOpen()){
					progressPan.setVisibility(View.VISIBLE);
					progressBar.setMax(100);
					progressBar.setProgress(getPercentInt(item.getPercent()));
					progressText.setText(getResources().getString(R.string.wb_oa_voteInfoTmpl, item.getCount(),item.getPercent()));
				}else{
					progressPan.setVisibility(View.GONE);
				}

				vh.itemsPan.addView(one);
			}

			vh.voteBtnPan.setVisibility(View.VISIBLE);
		} else {
			// Rows built here carry no tag and no listeners; they only show the option text and
			// its result bar.
			for (OaVotePollInfo item : votePollInfos) {
				ViewGroup one = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.l_wb_detail_oa_vote_info_item, vh.itemsPan, false);
				RadioButton radio = (RadioButton) one.findViewById(R.id.wbDetailOaVoteItemRadio);
				CheckBox check = (CheckBox) one.findViewById(R.id.wbDetailOaVoteItemCheck);
				TextView text = (TextView) one.findViewById(R.id.wbDetailOaVoteItemText);
				ViewGroup progressPan =  (ViewGroup) one.findViewById(R.id.wbDetailOaVoteItemProgressPan);
				ProgressBar progressBar = (ProgressBar) one.findViewById(R.id.wbDetailOaVoteItemProgressBar);
				TextView progressText = (TextView) one.findViewById(R.id.wbDetailOaVoteItemProgressBarText);
				String itemtext = item.getSeq() + " " + item.getOption();
				
				radio.setVisibility(View.GONE);
				check.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
				text.setText(itemtext);

				progressPan.setVisibility(View.VISIBLE);
				progressBar.setMax(100);
				progressBar.setProgress(getPercentInt(item.getPercent()));
				progressText.setText(getResources().getString(R.string.wb_oa_voteInfoTmpl, item.getCount(),item.getPercent()));
				vh.itemsPan.addView(one);
			}
		}
		// Starts disabled in both branches; only the row click handlers in initEvent can enable
		// it.
		vh.voteBtn.setEnabled(false);
	}
	private int getPercentInt(String input){
		// Parses the percent text and truncates toward zero, so "66.7" gives 66 on the 0–100 bar;
		// a non-numeric string makes parseFloat throw.
		return (int)Float.parseFloat(input);
	}
	private void initEvent() {
		vh.voteBtn.setOnClickListener(new WbOnClickListener(concurrentInitHelper){
			@Override
			public void doClick(View v){
				votePoll();
			}
		});
		// For radio votes the check-change listener from initField runs during the toggle, before
		// this click handler, so the count below already sees the other rows unchecked.
		if(needPoll){
			for (int i = 0; i < vh.itemsPan.getChildCount(); i++) {
				ViewGroup vg = (ViewGroup) vh.itemsPan.getChildAt(i);
				CompoundButton button;
				if(oaInfo.getRadio()){
					button = (CompoundButton) vg.findViewById(R.id.wbDetailOaVoteItemRadio);
				}else{
					button = (CompoundButton) vg.findViewById(R.id.wbDetailOaVoteItemCheck);
				}
				button.setOnClickListener(new WbOnClickListener(concurrentInitHelper){
					@Override
					public void doClick(View v){
						List<String> options = getVoteOptions();
						vh.selectedNum.setText(getResources().getString(R.string.wb_oa_voteSelectedInfoTmpl,options.size()));
						// Example with a maximum of 3: ticking 2 rows enables the button, while
						// ticking 4 rows or clearing all of them disables it.
						if(options.size() >= 1 && options.size() <= oaInfo.getMaxVoteNum()){
							vh.voteBtn.setEnabled(true);
						}else{
							vh.voteBtn.setEnabled(false);
						}
					}
				});
			}
		}
	}
	private List<String> getVoteOptions(){
		List<String> options = new ArrayList<String>();
		// Uses the vote's button type to pick the radio or the check box in each row, and collects
		// the ids of ticked options in row order.
		for (int i = 0; i < vh.itemsPan.getChildCount(); i++) {
			ViewGroup vg = (ViewGroup) vh.itemsPan.getChildAt(i);
			OaVotePollInfo item = (OaVotePollInfo)vg.getTag(R.id.wbDetailOaTagVoteItem);
			CompoundButton button;
			if(oaInfo.getRadio()){
				button = (CompoundButton) vg.findViewById(R.id.wbDetailOaVoteItemRadio);
			}else{
				button = (CompoundButton) vg.findViewById(R.id.wbDetailOaVoteItemCheck);
			}
			if(button.isChecked()){
				options.add(item.getId());
			}
		}
		return options;
	}
	private void votePoll(){
		// Disabled before sending to stop repeat submissions; both error callbacks enable it again
		// after the base handling, and on success the page is reloaded instead.
		vh.voteBtn.setEnabled(false);
		// The object id is parsed as a long here, while the other requests pass it as a string.
		WbOaModel.getInstance().oaVotePoll(Long.parseLong(wbRecord.getObjId()), getVoteOptions(), new HcAsyncTaskPostExe<JsonElement>(){
			@Override
			protected void ok(JsonElement data){
				activity.wbDetailRefreshPage();
			}
			@Override
			protected void ohterErr(int httpCode, Exception e) {
				super.ohterErr(httpCode, e);
				vh.voteBtn.setEnabled(true);
			}
			@Override
	        protected void statusCodeErr(ZentevioRestapiRes<JsonElement> ret) {
				super.statusCodeErr(ret);
				vh.voteBtn.setEnabled(true);
			}
		});
	}

	@Override
	public void showStar() {
		// Both star methods pass the call on to the title view inherited from the base class.
		titleView.showStar();
	}

	@Override
	public void hideStar() {
		titleView.hideStar();
	}
}
