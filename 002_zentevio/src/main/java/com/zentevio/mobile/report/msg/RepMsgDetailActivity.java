/*
 * Shows one report message: the sender's name, its formatted creation time and its HTML body in a
 * zoomable WebView driven by DetailView. The Message arrives inside the Options object passed as
 * the "options" intent extra, so that extra and its message must be set before launch. Tapping an
 * image in the body hands the image's src URL to the picture download process. The header's left
 * button closes this process.
 */
package com.zentevio.mobile.report.msg;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zentevio.mobile.library.component.detailview.DetailView;
import com.zentevio.mobile.library.component.detailview.WebViewCb;
import com.zentevio.mobile.report.R;
import com.zentevio.mobile.report.RepBaseActivity;
import com.zentevio.mobile.report.RepUtil;
import com.zentevio.mobile.report.domain.Message;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class RepMsgDetailActivity extends RepBaseActivity {

	@Override
	protected void rptOnCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.l_rep_msg_detail);
		ImageButton retBtn = (ImageButton) this.findViewById(R.id.compomentHeaderLeftBtn);
		WebView wv = (WebView) this.findViewById(R.id.repDetailReplyWv);
		
		// A missing extra or a null message throws NullPointerException at the first getMessage
		// call below.
		final Options inputOpts = (Options) this.getIntent().getSerializableExtra("options");
		
		DetailView.Options dvOpts = new DetailView.Options();
		dvOpts.activity = this;
		dvOpts.bodyMarginBottom = 0;
		dvOpts.bodyMarginTop = 0;
		dvOpts.initHtml = inputOpts.message.getMessage();
		dvOpts.webView = wv;
		dvOpts.zoom = true;
		dvOpts.webViewCb = new WebViewCb() {
			
			@Override
			public void ready(DetailView dv) {
			}
			
			// Wraps the clicked image's "src" value as {"file":{"name":"","size":0,"url":src}} and
			// sends it to the picture download process. A JSON failure is only logged, so the tap
			// then does nothing.
			@Override
			public void imgClick(DetailView dv, Map<String,String> data) {
				try {
					JSONObject jo = new JSONObject();
					JSONObject file = new JSONObject();
					jo.put("file", file);
					file.put("name", "");
					file.put("size", 0);
					file.put("url", data.get("src"));
					gapiSendMsgToProcFade(new IGcontext.ProcParam("com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity", null, jo, null, null));
				} catch (Exception e) {
					Log.e(RepMsgDetailActivity.this.getLogTag(), "", e);
				}
			}

			@Override
			public void doRefresh() {
				
			}
		};
		new DetailView(dvOpts);

		//返回键
		retBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gapiProcClose();
			}
		});
		
		//详细信息
		TextView name = (TextView) this.findViewById(R.id.repDetailReplyName);
		TextView time = (TextView) this.findViewById(R.id.repDetailReplyTime);

		name.setText(inputOpts.message.getSenderName());
		time.setText(RepUtil.formatRepTimeShow(inputOpts.message.getCreateTime()));
	}

	public static class Options implements Serializable {
		private static final long serialVersionUID = -5963259954317220000L;
		
		public Message message;
	}
}
