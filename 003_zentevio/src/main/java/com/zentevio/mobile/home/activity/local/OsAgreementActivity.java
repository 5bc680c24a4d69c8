/*
 * Shows a terms screen: it loads an HTML text from a raw resource, renders it into a text view,
 * and closes when the header's left button is tapped.
 */
package com.zentevio.mobile.home.activity.local;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/***
 * 使用条款
 *
 */
public class OsAgreementActivity extends BaseLocalActivity {

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		this.setContentView(R.layout.l_os_agreement);
		TextView osAgreementTxt = this.gapiFindTextView(R.id.osAgreementTxt, null);
		InputStream in = this.getResources().openRawResource(R.raw.agreement);
		try {
			// The whole raw resource is read as UTF-8 and parsed as HTML; on a read failure the
			// error is only logged and the text view keeps what the layout gave it.
			String html = IOUtils.toString(in, "utf-8");
			osAgreementTxt.setText(Html.fromHtml(html));
		} catch (IOException e) {
			Log.e(this.getLogTag(), "", e);
		} finally {
			// Runs whether reading succeeded or not, so the stream is closed in both cases.
			IOUtils.closeQuietly(in);
		}

		this.findViewById(R.id.compomentHeaderLeftBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OsAgreementActivity.this.gapiProcClose();
			}
		});
		this.gapiFindTextView(R.id.compomentHeaderTitle, null).setText(R.string.os_regAgreement);
	}

	@Override
	protected boolean isNeedHeartBeat() {
		return false;
	}

}
