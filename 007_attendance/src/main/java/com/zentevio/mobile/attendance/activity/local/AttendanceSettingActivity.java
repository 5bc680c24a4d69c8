/*
 * Settings screen with one switch for location posting. The choice is stored as "on" or "off"
 * under "attendance.postlocation" in the "attendance" preferences, defaulting to "on". Each change
 * sends the host app an os event that matches the new state. The screen has no body view.
 */
package com.zentevio.mobile.attendance.activity.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.widget.CompoundButton;

import com.zentevio.mobile.attendance.R;
import com.zentevio.mobile.library.component.switchbtn.SwitchButton;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONObject;

/**
 * localPage
 */
public class AttendanceSettingActivity extends AttendanceBaseActivity {

    private SharedPreferences mSettings;
    /**
     * One editor is kept and reused for every write on this screen.
     */
    private Editor mEditor;

    @Override
    protected void init() {
        setContentView(R.layout.l_attendance_setting);
        final SwitchButton postLocationButton = (SwitchButton) findViewById(R.id.settingPostLocationNotify);
        mSettings = getSharedPreferences("attendance", Context.MODE_PRIVATE);
        mEditor = mSettings.edit();
        // Registered before the stored value is applied below, so any change callback from that
        // initial setChecked also lands here and sends an event.
        postLocationButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String eventId;
                if (isChecked) {
                    eventId = "os.attendance.postLocation.on";
                    mEditor.putString("attendance.postlocation", "on");
                } else {
                    eventId = "os.attendance.postLocation.off";
                    mEditor.putString("attendance.postlocation", "off");
                }
                // The value is committed before the event is sent, so storage already matches what
                // the host app is told.
                mEditor.commit();
                gapiSendMsgToApp(new IGcontext.AppParam(IGcontext.AppParam.NAME_OS, eventId, new JSONObject()));
            }
        });
        // An unset key defaults to "on" and is written back, so the key exists after the first
        // visit.
        String locationSettings = mSettings.getString("attendance.postlocation", "on");
        mEditor.putString("attendance.postlocation", locationSettings);
        mEditor.commit();
        // Any stored value other than "on" shows the switch unchecked.
        if (locationSettings.equals("on")) {
            postLocationButton.setChecked(true);
        } else {
            postLocationButton.setChecked(false);
        }
    }

    @Override
    protected String setTitle() {
        return getString(R.string.setting);
    }

    @Override
    protected String setRightBtnText() {
        return "";
    }

    @Override
    public View getBodyView() {
        // This screen has no body view to toggle.
        return null;
    }

}
