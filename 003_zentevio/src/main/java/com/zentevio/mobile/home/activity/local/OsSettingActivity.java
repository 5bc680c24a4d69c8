/*
 * Builds the settings screen and ties each row to an action. doOnCreate inflates the layout, then
 * sets up the header (back button and title) and then the body. The three notification switches
 * read their start state from the OsModel singleton and write each toggle back to it. The about,
 * intro and complaint rows open their own local screens through gapiSendMsgToProc. The update row
 * starts a version check and download through VersionManager. The logout row asks for confirmation
 * before it calls LoginManager.
 */
package com.zentevio.mobile.home.activity.local;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.home.model.OsModel;
import com.zentevio.mobile.library.component.ConfirmDlg;
import com.zentevio.mobile.library.component.switchbtn.SwitchButton;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobile.util.VersionManager;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.IGcontext.ProcParam;
import com.zentevio.mobileapp.framework.PrivateOrderUtil;

import org.json.JSONObject;

public class OsSettingActivity extends BaseLocalActivity {

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String activityProcName, JSONObject param) {
        setContentView(R.layout.l_os_setting);
        initHeader();
        initOthers();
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
        compomentHeaderTitle.setText(R.string.os_setting);
    }

    private void initOthers() {
        // Every view below is looked up once from the inflated layout and captured as final, so
        // the listener classes can use it.
        final ViewGroup osSettingZentevioPane = (ViewGroup) findViewById(R.id.osSettingZentevioPane);
        final SwitchButton osSettingSysNotify = (SwitchButton) findViewById(R.id.osSettingSysNotify);
        final SwitchButton osSettingSysNotifySound = (SwitchButton) findViewById(R.id.osSettingSysNotifySound);
        final SwitchButton osSettingSysNotifyVibrate = (SwitchButton) findViewById(R.id.osSettingSysNotifyVibrate);
        final View osSettingAbout = findViewById(R.id.osSettingAbout);
        final View osSettingIntro = findViewById(R.id.osSettingIntro);
        final View osSettingUpdate = findViewById(R.id.osSettingUpdate);
        final TextView osSettingUpdateText = gapiFindTextView(R.id.osSettingUpdateText, null);
        final View osSettingLogout = findViewById(R.id.osSettingLogout);
        final View osSettingComplain = findViewById(R.id.osSettingComplain);

        // Private-order builds hide the whole Zentevio pane. The views inside it still get their
        // listeners below; they are just not shown.
        if (PrivateOrderUtil.isPrivateOrder(this)) {
            osSettingZentevioPane.setVisibility(View.GONE);
        }

        try {
            // Passing 0 as the flags asks for the basic package info, which includes versionName.
            // The name fills the placeholder in os_currentVersion.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            osSettingUpdateText.setText(getResources().getString(R.string.os_currentVersion, version));
        } catch (NameNotFoundException e) {
            // If the package cannot be found, the text stays at its layout default and the screen
            // still opens.
            Log.e(getLogTag(), "", e);
        }

        // The start states are applied before any listener is attached, so these setChecked calls
        // cannot write the same values straight back into OsModel.
        osSettingSysNotify.setChecked(OsModel.getInstance().isSysNotify());
        osSettingSysNotifySound.setChecked(OsModel.getInstance().isSysNotifySound());
        osSettingSysNotifyVibrate.setChecked(OsModel.getInstance().isSysNotifyVibrate());

        // Each switch writes only its own flag, on every toggle, with no batching and no
        // confirmation.
        osSettingSysNotify.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                OsModel.getInstance().setSysNotify(isChecked);
            }
        });
        osSettingSysNotifySound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                OsModel.getInstance().setSysNotifySound(isChecked);
            }
        });
        osSettingSysNotifyVibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                OsModel.getInstance().setSysNotifyVibrate(isChecked);
            }
        });
        osSettingAbout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the target class name goes into ProcParam; the other four arguments are
                // null because the about screen takes no input.
                gapiSendMsgToProc(new ProcParam(OsSettingAboutActivity.class.getName(), null, null, null, null));
            }
        });
        osSettingIntro.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gapiSendMsgToProc(new ProcParam(OsSettingIntroActivity.class.getName(), null, null, null, null));
            }
        });
        osSettingUpdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check and download run only when gapiLockAndChkBtn returns true for this
                // row; otherwise the tap is ignored.
                if (gapiLockAndChkBtn(osSettingUpdate)) {
                    // Three URLs are passed: a version manifest and a whats-new page on the asset
                    // host, and the APK on the download host. Math.random() appends a fresh v
                    // value to the last two, so each request uses a distinct URL. The activity is
                    // passed as context, along with a flag and the app's package name.
                    VersionManager.getInstance().checkAndDownload(BaseApplication.httpAssetHost() + "/platform/softwares/zentevioAndroid/version.json",
                            BaseApplication.httpDownloadHost() + "/asset/platform/softwares/zentevioAndroid/zentevio.apk?v="+Math.random(),
                            BaseApplication.httpAssetHost() + "/platform/softwares/zentevioAndroid/whatisnew.html?v="+Math.random(),
                            OsSettingActivity.this, true,"com.zentevio.mobile");
                }
            }
        });
        osSettingLogout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gapiLockAndChkBtn(v)) {
                    // The dialog is built on every accepted tap. Cancel only dismisses it, and OK
                    // logs out and then dismisses it.
                    final ConfirmDlg dlg = ConfirmDlg.create(OsSettingActivity.this);
                    dlg.setCancelText(getResources().getString(R.string.common_btns_cancel)).setCancelListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                        }
                    }).setOkText(getResources().getString(R.string.common_btns_confirm)).setOkListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any exception from logout is caught and logged, so a failure cannot
                            // skip the dismiss below.
                            try {
                                LoginManager.getInstance().logout(OsSettingActivity.this, true, true);
                            } catch (Exception e) {
                                Log.e(getLogTag(), "", e);
                            }
                            // Dismiss runs whether logout succeeded or threw, so the dialog is
                            // never left open.
                            dlg.dismiss();
                        }
                    }).setContent(getResources().getString(R.string.os_confirmLogout)).show();
                }
            }
        });
        osSettingComplain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the complaint screen, which handles its own input and sending.
                gapiSendMsgToProc(new ProcParam(OsSettingComplainActivity.class.getName(), null, null, null, null));
            }
        });
    }

}
