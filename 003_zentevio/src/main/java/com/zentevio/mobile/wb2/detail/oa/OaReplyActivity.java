/*
 * Shows a form for writing a reply to an OA item, with attachments, and posts it. doOnCreate
 * parses the opening message into MessageBody; init wires the views, builds the upload URL and
 * sets up WbUpload. Each uploaded or deleted attachment is reported to WbOaModel under the
 * per-activity tmpId. send posts the text under that same tmpId. The saving flag blocks a second
 * send while one is in flight.
 */
package com.zentevio.mobile.wb2.detail.oa;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.ZentevioConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobile.wb2.coms.wbupload.WbUpload;
import com.zentevio.mobile.wb2.coms.wbupload.WbUploadFile;
import com.zentevio.mobile.wb2.model.oa.WbOaModel;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

/**
 * oa回复窗口
 */
public class OaReplyActivity extends BaseLocalActivity {
	public static final String TAG_LOAD = "loading";

	/**
	 * Holds the views looked up once in init and used again by send and the click handlers.
	 */
	private ViewHolder vh = new ViewHolder();
	private MessageBody options;
	/**
	 * Made once per activity instance as "re" plus a random UUID. Attachment upload, attachment
	 * removal and the comment send all pass this same value.
	 */
	private String tmpId;
	/**
	 * Set when a send starts. Cleared only by the two error callbacks; a successful send closes
	 * the activity with the flag still set.
	 */
	private boolean saving;
	private String uploadFileUrl;

	public OaReplyActivity() {
		super();
		tmpId = "re" + UUID.randomUUID().toString();
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String msgType, JSONObject msgBody) {
		setContentView(R.layout.l_wb_detail_oa_reply_write);
		// This local shadows the field. init copies it into the field, which the callbacks read
		// later.
		MessageBody options = MobileJsonUtil.getGson().fromJson(msgBody.toString(), MessageBody.class);
		init(options);
	}

	private void init(MessageBody options) {
		this.options = options;

		vh.fjPan = gapiFindViewGroup(R.id.wbDetailOaReplyFjPan, null);
		vh.replyText = gapiFindEditText(R.id.wbDetailOaReplyText, null);
		vh.sendBtn = gapiFindButton(R.id.compomentHeaderRightBtn, null);
		vh.title = gapiFindTextView(R.id.compomentHeaderTitle, null);
		vh.close = (Button)findViewById(R.id.compomentHeaderLeftBtnText);
		vh.close.setText(R.string.common_btns_cancel);

		// Hides the header's default left button and shows the text button in its place, labelled
		// cancel.
		findViewById(R.id.compomentHeaderLeftBtn).setVisibility(View.GONE);
		vh.close.setVisibility(View.VISIBLE);

		// Built from oaType. For example, oaType "task" gives UPLOAD_HOST +
		// "/wb/task/comment/uploadLocalFile.json".
		uploadFileUrl = ZentevioConstants.UPLOAD_HOST + "/wb/" + options.oaType + "/comment/uploadLocalFile.json";


		// 标题
		vh.sendBtn.setVisibility(View.VISIBLE);
		vh.sendBtn.setText(R.string.wb_btns_send);
		((View)vh.title.getParent()).setVisibility(View.VISIBLE);
		vh.title.setText(R.string.wb_btns_reAll);

		initWbUpload();
		initEvent();

		// Called after the upload component and the click listeners are set up.
		gapiGetConcurrentInitHelper().setAllReady(true);
	}

	private void initEvent() {
		// 关闭
		vh.close.setOnClickListener(new WbOnClickListener(gapiGetConcurrentInitHelper()) {
			@Override
			public void doClick(View view) {
				gapiProcClose();
			}
		});

		// 发送
		vh.sendBtn.setOnClickListener(new WbOnClickListener(gapiGetConcurrentInitHelper()) {
			@Override
			public void doClick(View view) {
				send();
			}
		});
	}

	private void send() {
		// Ignores taps while a send is pending or after one has succeeded.
		if (saving)
			return;
		saving = true;
		gapiShowLoadingAlert(TAG_LOAD);
		WbOaModel.getInstance().oaCommentSend(tmpId, options.wbDataId, options.oaId, options.oaType, vh.replyText.getText().toString(), new HcAsyncTaskPostExe<JsonElement>() {
			@Override
			protected void ok(JsonElement data) {
				gapiHideLoadingAlert(TAG_LOAD);
				Toast.makeText(OaReplyActivity.this, getResources().getString(R.string.wb_oa_sendSuc), Toast.LENGTH_SHORT).show();

				// Runs before gapiProcClose, so it executes while this activity is still open.
				gapiExeJsonFunc(gapiGetInitMessageBody(), "callback", null);
				gapiProcClose();
			}

			@Override
			protected void statusCodeErr(ZentevioRestapiRes<JsonElement> res) {
				// The superclass handles the error first. Clearing saving then lets the user tap
				// send again.
				super.statusCodeErr(res);
				gapiHideLoadingAlert(TAG_LOAD);
				saving = false;
			}

			@Override
			protected void ohterErr(int code, Exception e) {
				super.ohterErr(code, e);
				gapiHideLoadingAlert(TAG_LOAD);
				saving = false;
			}
		});
	}

	private void initWbUpload() {
		WbUpload.Options wbUploadOptions = new WbUpload.Options();

		wbUploadOptions.activity = this;
		wbUploadOptions.appendTo = vh.fjPan;
		wbUploadOptions.files = new ArrayList<>();
		wbUploadOptions.uploadedOneCb = new AsyncTaskPostExe<WbUpload.UploadedOneCbParam>() {
			@Override
			protected void onPostExecute(final WbUpload.UploadedOneCbParam param) {
				// Registers each finished local upload against tmpId. readyCb runs only when this
				// call succeeds.
				WbOaModel.getInstance().oaAttachmentUpload(uploadFileUrl, tmpId, param.file.id, param.file.name, options.oaId, options.oaType, new HcAsyncTaskPostExe<JsonElement>() {
					@Override
					protected void ok(JsonElement data) {
						param.readyCb.runExecute(null);
					}
				});
			}
		};
		// Asks the server to detach a removed file by its id, converted to a string. The result is
		// ignored.
		wbUploadOptions.delCb = new AsyncTaskPostExe<WbUploadFile>() {
			@Override
			protected void onPostExecute(WbUploadFile uploadedFile) {
				WbOaModel.getInstance().oaCommentAttachmentRemove(String.valueOf(uploadedFile.id), tmpId, options.oaId, options.oaType, new HcAsyncTaskPostExe<JsonElement>() {
					@Override
					protected void ok(JsonElement data) {}
				});
			}
		};

		// Constructed for its effect on the given options and panel; the reference is not kept.
		new WbUpload(wbUploadOptions);
	}

	static class ViewHolder {
		Button close;
		ViewGroup fjPan;
		EditText replyText;
		Button sendBtn;
		TextView title;
	}

	/**
	 * Filled by Gson from the opening message's JSON fields of the same names. A missing oaId
	 * stays null.
	 */
	static class MessageBody implements Serializable {
		private static final long serialVersionUID = 1L;

		Long oaId;
		String oaType;
		String wbDataId;
	}
}
