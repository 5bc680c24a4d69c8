/*
 * Base fragment for OA detail screens that builds the shared parts: a title fragment, log and
 * reply list fragments, a DetailView over the content WebView, and an attachment list loaded
 * asynchronously. Readiness is tracked through the activity's ConcurrentInitHelper by subview
 * class name. The listener gathers these names and, once the title, reply, log and attachment
 * names are all present, starts WbWebView display. Subclasses call initCommonViews with the loaded
 * record and implement showStar and hideStar.
 */
package com.zentevio.mobile.wb2.detail.oa;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.webkit.WebView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity;
import com.zentevio.mobile.library.component.detailview.DetailView;
import com.zentevio.mobile.library.component.detailview.WebViewCb;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.BaseWbFragment;
import com.zentevio.mobile.wb2.detail.WbDetailActivity;
import com.zentevio.mobile.wb2.detail.mail.WbWebView;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.domain.oa.OaAttachmentVo;
import com.zentevio.mobile.wb2.domain.oa.OaInfo;
import com.zentevio.mobile.wb2.domain.oa.OaUserStatus;
import com.zentevio.mobile.wb2.domain.oa.OaVoteInfo;
import com.zentevio.mobile.wb2.domain.oa.OaVoteStatus;
import com.zentevio.mobile.wb2.model.oa.WbOaModel;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.ConcurrentInitHelper;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public abstract class BaseDetailInfoView extends BaseWbFragment {
	protected OaDetailTitleView titleView;
	protected OaLogListView oaLogListView;
	protected OaReplyListView replyView;
	protected DetailView detailView;
	protected OaAttachmentView oaAttachmentView;

	/**
	 * Class names of subviews reported ready; being a set, duplicate reports are harmless.
	 */
	private Set<String> subViewInitedSet = new HashSet<String>();
	/**
	 * Thumbnail endpoint; loadDataFiles results get oaId, oaType and fileId appended.
	 */
	private String thumbnailUrlPrefix = BaseApplication.httpUploadHost() + "/wb/task/downloadThumbnail.action";

	protected final void initCommonViews(OaInfo oaInfo, OaUserStatus oaUserStatus, WbRecord wbRecord) {
		// The host activity must be a WbDetailActivity, or this cast throws.
		final ConcurrentInitHelper concurrentInitHelper = ((WbDetailActivity)getLocalActivity()).getCurRootFrag().getConcurrentInitHelper();
		// Registered before any fragment is committed or any readiness is notified below, so no
		// report is missed.
		initConcurrentListener(concurrentInitHelper);
		
		//title
		OaDetailTitleView.Options titleOptions = new OaDetailTitleView.Options();
		titleOptions.oaInfo = oaInfo;
		titleOptions.oaUserStatus = oaUserStatus;
		titleOptions.wbRecord = wbRecord;
		titleView = new OaDetailTitleView();
		Bundle args = new Bundle();
		args.putSerializable("options", titleOptions);
		titleView.setArguments(args);
		FragmentTransaction tx = getFragmentManager().beginTransaction();
		// commit() is asynchronous; the fragment attaches later on the main thread.
		tx.replace(R.id.wbOaDetailTitlePan, titleView).commit();
	

		// For auto-send records no log or reply panels are built, but their names are still
		// notified so the readiness check can pass.
		if(!oaUserStatus.getAutoSend()) {
			//log
			// 投票未结束、未公开，且本人可投但未投时，openType为"1"
			String openType = "";
			// openType becomes "1" only for a vote that is not open and not ended, where the user
			// is a recipient who has not voted; otherwise it stays empty. The cast assumes vote
			// info comes with a vote status.
			if(oaInfo instanceof OaVoteInfo){
				OaVoteStatus voteStatus = (OaVoteStatus)oaUserStatus;
				if (!((OaVoteInfo) oaInfo).isOpen() && !StringUtils.equals(voteStatus.getOaStatus(), "投票结束")) {
					if(voteStatus.getTo() && !voteStatus.getPolled()){ //是否参与
						openType = "1";
					}
				}
			}

			OaLogListView.Options logOptions = new OaLogListView.Options();
			// The record's objId must parse as a long, or a NumberFormatException is thrown.
			logOptions.oaId = Long.parseLong(wbRecord.getObjId());
			logOptions.oaType = wbRecord.getType();
			logOptions.openType = openType;
			oaLogListView = new OaLogListView();
			Bundle logargs = new Bundle();
			logargs.putSerializable("options", logOptions);
			oaLogListView.setArguments(logargs);
			tx = getFragmentManager().beginTransaction();
			tx.replace(R.id.wbDetailOaLogPan, oaLogListView).commit();

			//reply
			OaReplyListView.Options replyOptions = new OaReplyListView.Options();
			replyOptions.oaId = Long.parseLong(wbRecord.getObjId());
			replyOptions.oaType = wbRecord.getType();
			replyOptions.wbRecord = wbRecord;
			Bundle replyArgs = new Bundle();
			replyArgs.putSerializable("options", replyOptions);
			replyView = new OaReplyListView();
			replyView.setArguments(replyArgs);
			tx = getFragmentManager().beginTransaction();
			tx.replace(R.id.wbDetailOaReplyListPan, replyView).commit();
		}else{
			concurrentInitHelper.notifySomeCompomentInited(OaLogListView.class.getName());
			concurrentInitHelper.notifySomeCompomentInited(OaReplyListView.class.getName());
		}
			
		//detail 
		final BaseLocalActivity activity = getLocalActivity();
		DetailView.Options detailViewOptions = new DetailView.Options();
		detailViewOptions.activity = activity;
		// Zero margins; the top and bottom space comes from WbWebView's padding instead.
		detailViewOptions.bodyMarginBottom = 0;
		detailViewOptions.bodyMarginTop = 0;
		detailViewOptions.initHtml = oaInfo.getContent();
		// This view must be a WbWebView, because the readiness listener casts it to one.
		detailViewOptions.webView = (WebView)activity.findViewById(R.id.wbDetailOaContent);
		detailViewOptions.webViewCb = new WebViewCb() {
			@Override
			public void ready(DetailView detailView) {
			}

			@Override
			public void doRefresh() {
			}

			@Override
			public void imgClick(DetailView detailView, Map<String, String> attrs) {
				//调用查看大图
				try{
					// Sends {"file":{"name":"","size":0,"url":src}} to the picture download
					// activity's process; any error is logged and the click is dropped.
					JSONObject messageBody = new JSONObject();
					JSONObject file = new JSONObject();
					file.put("name", "");
					file.put("size", 0);
					file.put("url", attrs.get("src"));
					messageBody.put("file", file);
					activity.gapiSendMsgToProc(new IGcontext.ProcParam(PicDownloadLocalActivity.class.getName()
							, null, messageBody, null, null));
				}catch (Exception e){
					Log.e(getLogTag(), "", e);
				}
			}
		};
		detailViewOptions.zoom = true;
		detailView = new DetailView(detailViewOptions);
		
		//loaddata
		loadDataFiles(wbRecord, concurrentInitHelper);
	}

	private void loadDataFiles(final WbRecord wbRecord, final ConcurrentInitHelper concurrentInitHelper) {
		//加载文件
		WbOaModel.getInstance().oaAttachmentGet(Long.parseLong(wbRecord.getObjId()), wbRecord.getType(), new HcAsyncTaskPostExe<List<OaAttachmentVo>>() {
			@Override
			protected void ok(List<OaAttachmentVo> data) {
				// A null or empty list builds no panel, but readiness is still notified, so a
				// record without files does not block the content.
				if(data!=null && data.size() != 0){
					initOaAttachmentView(wbRecord, data);
				}
				
				concurrentInitHelper.notifySomeCompomentInited(OaAttachmentView.class.getName());
			}
		});
	}

	private void initOaAttachmentView(WbRecord wbRecord, List<OaAttachmentVo> data){
		List<OaAttachmentView.ViewFile> viewFiles = new ArrayList<>();
		String fileIcon;
		// E.g. objId 42, type 3 and thumbnail id 7 give prefix?oaId=42&oaType=3&fileId=7. Files
		// with a blank thumbnail id get an empty icon.
		String tbUrl = thumbnailUrlPrefix
				+ "?oaId=" + wbRecord.getObjId()
				+ "&oaType=" + wbRecord.getType()
				+ "&fileId=";
		for(OaAttachmentVo file : data){
			if(StringUtils.isNotBlank(file.getThumbnailId())){
				fileIcon = tbUrl + file.getThumbnailId();
			}else{
				fileIcon = "";
			}
			viewFiles.add(new OaAttachmentView.ViewFile(fileIcon, file));
		}
		OaAttachmentView.Options options = new OaAttachmentView.Options();
		Bundle args = new Bundle();
		options.files = viewFiles;
		options.wbRecord = wbRecord;
		oaAttachmentView = new OaAttachmentView();
		args.putSerializable("options", options);
		oaAttachmentView.setArguments(args);
		FragmentTransaction tx = getFragmentManager().beginTransaction();
		tx.replace(R.id.wbDetailOaFileListPan, oaAttachmentView).commit();
	}
	
	private void initConcurrentListener(final ConcurrentInitHelper concurrentInitHelper){
		concurrentInitHelper.regSomeCompomentInitedListener(new ConcurrentInitHelper.SomeCompomentInitedListener() {
			@Override
			public void someCompomentInited(Object object) {
				// Null reports are ignored, and non-null ones are cast to String. Once all four
				// names are present, every later report runs the block again.
				if(object != null) subViewInitedSet.add((String) object);
				//各子视图都就绪后开始显示wv
				if (subViewInitedSet.contains(OaDetailTitleView.class.getName())
						&& subViewInitedSet.contains(OaReplyListView.class.getName())
						&& subViewInitedSet.contains(OaLogListView.class.getName())
						&& subViewInitedSet.contains(OaAttachmentView.class.getName())
						) {
					concurrentInitHelper.setAllReady(true);
					// Posted to the WebView's queue, so startShowWv runs on a later main-thread
					// turn, after this callback returns.
					detailView.getWebView().post(new Runnable() {
						@Override
						public void run() {
							((WbWebView)detailView.getWebView()).startShowWv();
							concurrentInitHelper.setAllReady(true);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Implemented by each concrete detail screen.
	 */
	abstract public void showStar();
	abstract public void hideStar();
}
