/*
 * Shows one OA comment in full: sender name, avatar, send time, its HTML body in a WebView, and
 * any attachments. init reads the parsed MessageBody and fills the header views. When files are
 * present it places an OaAttachmentView fragment; otherwise it hides the bottom panel. It then
 * builds a DetailView over the layout's WebView. Tapping an image in the body opens
 * PicDownloadLocalActivity, and tapping the avatar opens CardInfoActivity. Tapping the sender's
 * name scrolls the body to its end.
 */
package com.zentevio.mobile.wb2.detail.oa;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity;
import com.zentevio.mobile.contact.activity.local.CardInfoActivity;
import com.zentevio.mobile.library.component.detailview.DetailView;
import com.zentevio.mobile.library.component.detailview.WebViewCb;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobile.wb2.detail.mail.WbWebView;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.domain.oa.OaCommentInfo;
import com.zentevio.mobile.wb2.util.MailUtil;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OaReplyDetailActivity extends BaseLocalActivity {
	private MessageBody options;
	private ViewHolder vh = new ViewHolder();

	private DetailView detailView;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String msgType, JSONObject msgBody) {
		setContentView(R.layout.l_wb_detail_oa_reply_simgle);
		// comment must be present in the message, because init dereferences it without a check.
		MessageBody options = MobileJsonUtil.getGson().fromJson(msgBody.toString(), MessageBody.class);
		init(options);
	}

	private void init(MessageBody options) {
		this.options = options;

		vh.fromUser = gapiFindTextView(R.id.wbDetailOaFromUser, null);
		vh.fromAvatar = gapiFindImageView(R.id.wbDetailOaUserAvatar, null);
		vh.sendTime = gapiFindTextView(R.id.wbDetailOaTitle, null);
		vh.bottomPan = findViewById(R.id.wbDetailOaReplyBottomPan);
		vh.close = findViewById(R.id.compomentHeaderLeftBtn);
		// INVISIBLE rather than GONE, so the hidden button still takes its place in the layout.
		findViewById(R.id.wbDetailOaDetailBtn).setVisibility(View.INVISIBLE);

		vh.fromUser.setText(options.comment.getFromUser().getName());
		ThumbnailUtil.getInstance().loadImageByUrl(options.comment.getFromUser().getAvatarBig(), vh.fromAvatar, true);
		vh.sendTime.setText(MailUtil.getDraftLastSaveTime(options.comment.getSendTime()));


		// With files null or empty, no attachment icon is shown next to the name and the bottom
		// panel is removed from the layout.
		if (options.files != null && options.files.size() > 0) {
			initOaAttachmentView(options.wbRecord, options.files);
			vh.fromUser.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ui_ico_attachment), null);
		}
		else {
			vh.fromUser.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			vh.bottomPan.setVisibility(View.GONE);
		}


		DetailView.Options opt = new DetailView.Options();
		opt.activity = this;
		// Both body margins are zero because the header and bottom panel are laid out around the
		// WebView.
		opt.bodyMarginBottom = 0;
		opt.bodyMarginTop = 0;
		opt.initHtml = options.comment.getContent();
		// Stored as a WebView but cast to WbWebView in ready and in the name click, so the layout
		// view must be a WbWebView.
		opt.webView = (WebView)findViewById(R.id.wbDetailOaContent);

		WebViewCb cb = new WebViewCb() {
			@Override
			public void imgClick(DetailView mailWbDetailView, Map<String, String> attr) {
				try {
					JSONObject body = new JSONObject();

					JSONObject file = new JSONObject();
					// Only the image's src attribute is known here, so name is empty and size is
					// 0.
					file.put("name", "");
					file.put("size", 0);
					file.put("url", attr.get("src"));

					body.put("file", file);

					// Opens the picture viewer with a body shaped as {"file": {name, size, url}}.
					gapiSendMsgToProc(new IGcontext.ProcParam(PicDownloadLocalActivity.class.getName(), null, body, null, null));
				} catch (Exception e) {
					Log.e(getLogTag(), "", e);
				}
			}

			@Override
			public void doRefresh() {}

			@Override
			public void ready(DetailView detailView) {
				((WbWebView)detailView.getWebView()).startShowWv();
			}
		};

		opt.webViewCb = cb;
		opt.zoom = true;
		// Uses every field set on opt above. ready later calls startShowWv on the same view.
		detailView = new DetailView(opt);

		// Marks the screen ready; the click listeners are attached right after.
		gapiGetConcurrentInitHelper().setAllReady(true);
		initEvent();
	}

	/**
	 * Receives the already-built ViewFile list from the opening message, so no attachment request
	 * is made here.
	 */
	private void initOaAttachmentView(WbRecord wbRecord, List<OaAttachmentView.ViewFile> viewFiles) {
		OaAttachmentView.Options options = new OaAttachmentView.Options();
		Bundle bd = new Bundle();
		options.files = viewFiles;
		options.wbRecord = wbRecord;

		OaAttachmentView v = new OaAttachmentView();
		// The options object is passed as a Serializable argument under the key "options".
		bd.putSerializable("options", options);
		v.setArguments(bd);
		// Replaces any fragment already in the file-list panel instead of adding a second one.
		getSupportFragmentManager().beginTransaction().replace(R.id.wbDetailOaFileListPan, v).commit();
	}

	private void initEvent() {
		vh.close.setOnClickListener(new WbOnClickListener(gapiGetConcurrentInitHelper()) {
			@Override
			public void doClick(View view) {
				gapiProcClose();
			}
		});

		vh.fromUser.setOnClickListener(new WbOnClickListener(gapiGetConcurrentInitHelper()) {
			@Override
			public void doClick(View view) {
				((WbWebView)detailView.getWebView()).scrollBottom();
			}
		});

		vh.fromAvatar.setOnClickListener(new WbOnClickListener(gapiGetConcurrentInitHelper()) {
			@Override
			public void doClick(View view) {
				JSONObject body = new JSONObject();

				try {
					// Sends the sender's uid as "userId". Any failure is only logged, and nothing
					// is opened.
					body.put("userId", options.comment.getFromUser().getUid());
					gapiSendMsgToProc(new IGcontext.ProcParam(CardInfoActivity.class.getName(), null, body, null, null));
				} catch (Exception e) {
					Log.e(getLogTag(), "", e);
				}
			}
		});
	}

	static class ViewHolder {
		View bottomPan;
		View close;
		ImageView fromAvatar;
		TextView fromUser;
		TextView sendTime;
	}

	/**
	 * Gson fills the public fields by name. OaReplyListView sends the keys "wbRecord", "comment"
	 * and "files".
	 */
	static class MessageBody implements Serializable {
		private static final long serialVersionUID = 1L;

		public WbRecord wbRecord;
		public OaCommentInfo comment;
		public List<OaAttachmentView.ViewFile> files;

		public WbRecord getWbRecord() {
			return wbRecord;
		}

		public void setWbRecord(WbRecord wbRecord) {
			this.wbRecord = wbRecord;
		}

		public OaCommentInfo getComment() {
			return comment;
		}

		public void setComment(OaCommentInfo comment) {
			this.comment = comment;
		}

		public List<OaAttachmentView.ViewFile> getFiles() {
			return files;
		}

		public void setFiles(List<OaAttachmentView.ViewFile> files) {
			this.files = files;
		}
	}
}
