/*
 * Lists the comments on an OA item inside the detail screen. After the activity exists, loadData
 * fetches the comments. init then clears the fragment view and inflates one row per comment with a
 * plain-text summary, sender and time. Unread comments are marked read. A separate attachment
 * request per row adds an attachment icon and a click handler. The handler opens
 * OaReplyDetailActivity with the record, the comment and the files as JSON. The fragment reports
 * itself initialised to the root fragment's ConcurrentInitHelper once the rows are added.
 */
package com.zentevio.mobile.wb2.detail.oa;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentevio.mobile.R;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.BaseWbFragment;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobile.wb2.detail.WbDetailActivity;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.domain.oa.OaAttachmentVo;
import com.zentevio.mobile.wb2.domain.oa.OaCommentInfo;
import com.zentevio.mobile.wb2.model.oa.WbOaModel;
import com.zentevio.mobile.wb2.util.MailUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.ConcurrentInitHelper;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class OaReplyListView extends BaseWbFragment {
	private Options options;

	private ViewGroup fragView;
	private WbDetailActivity activity;
	private ConcurrentInitHelper concurrentInitHelper;
	private String thumbnailUrlPrefix = BaseApplication.httpDownloadHost() + "/wb/task/downloadThumbnail.action";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Empties the container before inflating. The layout is inflated with attachToRoot false,
		// so the framework adds it.
		container.removeAllViews();
		fragView = (ViewGroup)inflater.inflate(R.layout.l_wb_detail_oa_reply, container, false);
		return fragView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Options arrive as a Serializable argument under the key "options".
		Options options = (Options)getArguments().getSerializable("options");
		refresh(options);
	}

	private void refresh(Options options) {
		loadData(options);
	}

	private void loadData(final Options options) {
		WbOaModel.getInstance().oaCommentGet(options.oaId, options.oaType, new HcAsyncTaskPostExe<List<OaCommentInfo>>() {
			@Override
			protected void ok(List<OaCommentInfo> data) {
				// Only a successful fetch reaches init, and with it the readiness notification at
				// its end.
				init(options, data);
			}
		});
	}

	private void init(final Options options, List<OaCommentInfo> data) {
		this.options = options;
		// The host must be a WbDetailActivity. Its current root fragment supplies the init helper
		// that the row click listeners use.
		activity = (WbDetailActivity)getLocalActivity();
		concurrentInitHelper = activity.getCurRootFrag().getConcurrentInitHelper();

		// Clears earlier rows so that calling init again does not duplicate them.
		fragView.removeAllViews();

		if (data != null && data.size() > 0) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			for (final OaCommentInfo item : data) {
				final ViewGroup itemView = (ViewGroup)inflater.inflate(R.layout.l_wb_detail_oa_reply_item, fragView, false);

				if (!item.isReaded()) {
					// Marks the comment read without a callback. The row is still drawn from the
					// item's own data.
					WbOaModel.getInstance().oaCommentRead(options.oaId, options.oaType, item.getId(), null);
				}

				// Wrapped in <html> so Jsoup parses the fragment. Elements with class signPan are
				// dropped before text() flattens the rest. For example, "<p>OK</p><div
				// class=\"signPan\">Sig</div>" gives "OK".
				Document bDoc = Jsoup.parse("<html>" + item.getContent() + "</html>");
				bDoc.getElementsByClass("signPan").remove();

				activity.gapiFindTextView(R.id.wbDetailOaBriefComment, itemView).setText(StringUtils.trimToEmpty(bDoc.text()));

				// 配置回复人名字显示
				String fromUserName = StringUtils.trimToEmpty(item.getFromUser().getName());
				// A blank name is trimmed to "", so the row shows only "(" + the wb_deleted text +
				// ")".
				if (StringUtils.isBlank(fromUserName))
					fromUserName += "(" + getResources().getString(R.string.wb_deleted) + ")";
				activity.gapiFindTextView(R.id.wbDetailOaCommentFromUser, itemView).setText(fromUserName);
				activity.gapiFindTextView(R.id.wbDetailOaCommentSendTime, itemView).setText(MailUtil.getDraftLastSaveTime(item.getSendTime()));

				fragView.addView(itemView);

				WbOaModel.getInstance().oaCommentAttachmentGet(options.oaId, options.oaType, item.getId(), new HcAsyncTaskPostExe<List<OaAttachmentVo>>() {
					@Override
					protected void ok(List<OaAttachmentVo> fileList) {
						// A null list becomes empty, so the row still gets a click handler, with
						// an empty files array.
						if (fileList == null)
							fileList = new ArrayList<>();

						if (fileList.size() > 0) {
							activity.gapiFindTextView(R.id.wbDetailOaCommentFromUser, itemView).setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(R.drawable.ui_ico_attachment), null);
						}

						// For oaId 7 and oaType "task", this gives prefix +
						// "?oaId=7&oaType=task&fileId=", and each thumbnail id is appended.
						String tbUrl = thumbnailUrlPrefix + "?oaId=" + options.oaId + "&oaType=" + options.oaType + "&fileId=";
						final JSONArray filesJ = new JSONArray();
						for (OaAttachmentVo file : fileList) {
							JSONObject f = new JSONObject();
							String fileIcon = "";
							// Files without a thumbnail id get an empty fileIcon.
							if (StringUtils.isNotBlank(file.getThumbnailId())) {
								fileIcon = tbUrl + file.getThumbnailId();
							}

							// On a JSON failure the error is logged. The partly filled object is
							// still added to filesJ.
							try {
								f.put("oaAttachmentVo", file.toJSONObject());
								f.put("fileIcon", fileIcon);
							} catch (Exception e) {
								Log.e(getLogTag(), "", e);
							}

							filesJ.put(f);
						}

						// The row becomes clickable only after its attachment request succeeds.
						itemView.setOnClickListener(new WbOnClickListener(concurrentInitHelper) {
							@Override
							public void doClick(View view) {
								try {
									JSONObject messageBody = new JSONObject();
									// options.wbRecord must be set. A null record throws inside
									// the try, which logs the error and opens nothing.
									messageBody.put("wbRecord", options.wbRecord.toJSONObject());
									messageBody.put("comment", item.toJSONObject());
									messageBody.put("files", filesJ);

									activity.gapiSendMsgToProc(new IGcontext.ProcParam(OaReplyDetailActivity.class.getName(), null, messageBody, null, null));
								} catch (Exception e) {
									Log.e(getLogTag(), "", e);
								}
							}
						});
					}
				});
			}
		}

		// Reached once the rows are added, even when the list is empty. The per-row attachment
		// requests may still be pending at this point.
		activity.getCurRootFrag().getConcurrentInitHelper().notifySomeCompomentInited(getClass().getName());
	}


	public static class Options implements Serializable {
		private static final long serialVersionUID = 1L;
		public Long oaId;
		public String oaType;
		/**
		 * Defaults to true when the Options object is built in Java.
		 */
		public boolean visiable = true;

		public WbRecord wbRecord;
	}
}
