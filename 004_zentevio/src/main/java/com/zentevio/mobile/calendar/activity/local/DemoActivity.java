/*
 * Plain activity that shows the demo_msg layout without the shared header or the service start.
 */
package com.zentevio.mobile.calendar.activity.local;

import android.app.Activity;
import android.os.Bundle;

import com.zentevio.mobile.calendar.R;

public class DemoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_msg);
	}
}
