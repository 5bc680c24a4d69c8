/*
 * Shows a plain about screen. It inflates its layout, then sets up the shared header: a visible
 * back button that closes this screen and a visible title. No data is loaded and the passed-in
 * parameters are not read.
 */
package com.zentevio.mobile.home.activity.local;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;

import org.json.JSONObject;

public class OsSettingAboutActivity extends BaseLocalActivity {

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String activityProcName, JSONObject param) {
        setContentView(R.layout.l_os_setting_about);
        // The header views belong to the inflated layout, so this has to run after setContentView
        // or the lookups would find nothing.
        initHeader();
    }

    private void initHeader() {
        final ImageButton compomentHeaderLeftBtn = gapiFindImageButton(R.id.compomentHeaderLeftBtn, null);
        final TextView compomentHeaderTitle = gapiFindTextView(R.id.compomentHeaderTitle, null);

        compomentHeaderLeftBtn.setVisibility(View.VISIBLE);
        compomentHeaderLeftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gapiProcClose();
            }
        });
        compomentHeaderTitle.setVisibility(View.VISIBLE);
        compomentHeaderTitle.setText(R.string.os_aboutZentevio);
    }

}
