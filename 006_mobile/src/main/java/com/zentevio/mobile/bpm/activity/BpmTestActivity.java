/*
 * Test screen that only sets the l_bpm_work_test layout and ignores the event id, message body and
 * saved state.
 */
package com.zentevio.mobile.bpm.activity;

import android.os.Bundle;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;

import org.json.JSONObject;

public class BpmTestActivity extends BaseActivity {

    @Override
    protected void doOnCreate(final Bundle savedInstanceState, final String eventId, final JSONObject messageBody) {
        this.setContentView(R.layout.l_bpm_work_test);
    }
}
