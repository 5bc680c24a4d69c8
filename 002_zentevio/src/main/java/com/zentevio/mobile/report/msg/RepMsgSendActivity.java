/*
 * Lets the user write a reply to one report and send it. Non-blank text shows a loading alert and
 * sends the message for the report id from the "options" extra. It then reloads that report's
 * detail and returns it to the caller as an ActivityRet with RESULT_OK before closing. The alert
 * stays up across both requests. It is hidden once the reload finishes, or after the default error
 * tip from super when either request fails.
 */
package com.zentevio.mobile.report.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentevio.mobile.report.R;
import com.zentevio.mobile.report.RepBaseActivity;
import com.zentevio.mobile.report.model.RepModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.google.gson.JsonElement;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class RepMsgSendActivity extends RepBaseActivity {
	@Override
	protected void rptOnCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.l_rep_msg_send);
		Button sendBtn = (Button) this.findViewById(R.id.repReplySend);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView text = (TextView) RepMsgSendActivity.this.findViewById(R.id.repReplyText);
				String sendmsg = text.getText().toString();
				// Blank or whitespace-only text is ignored with no feedback, so nothing is sent
				// and no alert appears.
				if (StringUtils.isNotBlank(sendmsg)) {
					RepMsgSendActivity.this.gapiShowLoadingAlert("TAG_ALERT");
					final Options options = (Options) RepMsgSendActivity.this.getIntent().getSerializableExtra("options");
					RepModel.getInstance().sendMessage(options.rid, sendmsg, new HcAsyncTaskPostExe<JsonElement>(){
						@Override
						protected void ok(JsonElement data) {
							renewAndClose(options.rid);
						}
						
						@Override
						protected void ohterErr(int httpCode, Exception e) {
							super.ohterErr(httpCode, e);
							RepMsgSendActivity.this.gapiHideLoadingAlert("TAG_ALERT");
						}
						
						@Override
						protected void statusCodeErr(ZentevioRestapiRes<JsonElement> ret) {
							super.statusCodeErr(ret);
							RepMsgSendActivity.this.gapiHideLoadingAlert("TAG_ALERT");
						}
					});
				}
			}
		});

		//延迟1s弹出输入法
		this.findViewById(R.id.repReplyText).postDelayed(new Runnable() {
			@Override
			public void run() {
				RepMsgSendActivity.this.showInputMethod(null);
			}
		}, 1000);
	}

	/**
	 * Runs only after a successful send. The detail it reloads, with Integer.MAX_VALUE and null
	 * arguments, becomes the result handed back to the caller.
	 */
	private void renewAndClose(Long rid) {
		RepModel.getInstance().loadReportDetail(rid, null, null, null, Integer.MAX_VALUE, new HcAsyncTaskPostExe<RepModel.LoadReportDetailRet>() {
			@Override
			protected void ok(RepModel.LoadReportDetailRet data) {
				RepMsgSendActivity.this.gapiHideLoadingAlert("TAG_ALERT");
				Intent ret = new Intent();
				ActivityRet activityRet = new ActivityRet();
				activityRet.loadReportDetailRet = data;
				ret.putExtra("activityRet", activityRet);
				RepMsgSendActivity.this.setResult(RESULT_OK, ret);
				RepMsgSendActivity.this.hideInputMethod(null);
				RepMsgSendActivity.this.gapiProcClose();
			}
			
			@Override
			protected void ohterErr(int httpCode, Exception e) {
				super.ohterErr(httpCode, e);
				RepMsgSendActivity.this.gapiHideLoadingAlert("TAG_ALERT");
			}
			
			@Override
			protected void statusCodeErr(ZentevioRestapiRes<RepModel.LoadReportDetailRet> ret) {
				super.statusCodeErr(ret);
				RepMsgSendActivity.this.gapiHideLoadingAlert("TAG_ALERT");
			}
		});
	}

	/**
	 * Serializable result carried in the "activityRet" extra. It holds the detail reloaded by
	 * renewAndClose.
	 */
	public static class ActivityRet implements Serializable {
		private static final long serialVersionUID = -6440636585422731926L;

		public RepModel.LoadReportDetailRet loadReportDetailRet;
	}



	/**
	 * Launch input read from the "options" extra on each tap. rid must be set, since it is sent
	 * with the message and used again for the reload.
	 */
	public static class Options implements Serializable {
		private static final long serialVersionUID = -5963259954317220000L;
		
		public Long rid;
	}
}
