/*
 * Shows a feature-intro image scaled to the screen width, under a header with a back button and a
 * title. The image height is computed from the drawable's own aspect ratio before the drawable is
 * set, so the tall image keeps its proportions.
 */
package com.zentevio.mobile.home.activity.local;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;

import org.json.JSONObject;

public class OsSettingIntroActivity extends BaseLocalActivity {

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String activityProcName, JSONObject param) {
        setContentView(R.layout.l_os_setting_intro);

        final Drawable drawable = getResources().getDrawable(R.drawable.about_g_new);
        final int imgWidth = drawable.getIntrinsicWidth();
        final int screenW = getResources().getDisplayMetrics().widthPixels;

        final ImageView introImg = (ImageView) findViewById(R.id.introImg);
        final LayoutParams lp = introImg.getLayoutParams();
        // Height is intrinsic height × screen width / intrinsic width, multiplying first to keep
        // integer precision. For a 750×1500 drawable on a 1080-pixel-wide screen: 1500 × 1080 /
        // 750 = 2160. The drawable must report a positive intrinsic width, because a width of zero
        // makes the division throw.
        lp.height = drawable.getIntrinsicHeight() * screenW / imgWidth;
        introImg.setLayoutParams(lp);
        introImg.setImageDrawable(drawable);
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
        compomentHeaderTitle.setText(R.string.os_functionIntro);
    }

}
