/*
 * Test screen for GEditText: the editor starts with an empty paragraph, "addat" inserts an
 * @-mention link with a random uid and a random name, and both buttons copy the editor's current
 * HTML into the text view.
 */
package com.zentevio.mobile.crm.list;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.library.component.gedittext.GEditText;

import java.util.UUID;

import org.json.JSONObject;

public class TestActivity extends BaseActivity {

	private GEditText	gedit;
	private TextView	text;
	private Button		addat;
	private Button		log;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		setContentView(R.layout.l_crmm_test);
		gedit = (GEditText) findViewById(R.id.gedit);
		text = (TextView) findViewById(R.id.text);
		addat = (Button) findViewById(R.id.addat);
		log = (Button) findViewById(R.id.log);

		gedit.gapiInitContent("<p></p>");
		addat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// %1$s fills the uid attribute; %2$s fills both the uname attribute and the
				// visible "@name" text.
				String at = "<a href=\"javascript:;\" contenteditable=\"false\" uid=\"%1$s\" uname=\"%2$s\" data_ue_src=\"javascript:;\">@%2$s</a>";
				at = String.format(at, Math.abs(UUID.randomUUID().getLeastSignificantBits()), Name.getRandomName());
				gedit.gapiInsertAt(at);
				text.setText(gedit.gapiGetContentHtml());
			}
		});

		log.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				text.setText(gedit.gapiGetContentHtml());

			}
		});
	}

}
