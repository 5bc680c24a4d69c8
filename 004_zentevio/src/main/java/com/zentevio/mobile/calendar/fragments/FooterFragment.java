package com.zentevio.mobile.calendar.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zentevio.mobile.calendar.CalendarConstants;
import com.zentevio.mobile.calendar.R;
import com.zentevio.mobile.calendar.activity.local.MonthlyActivity;
import com.zentevio.mobile.calendar.activity.local.MsgsActivity;
import com.zentevio.mobile.calendar.activity.local.SchedulesActivity;
import com.zentevio.mobile.calendar.interfaces.ITab;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class FooterFragment extends Fragment {
    private View root;
    public static final String BUNDLE_KEY_CHECKID = "checkedId";
    private GActivity acitvity;
    private RadioGroup radioGroup;
    private TextView msgCountView;
    private boolean toActivity = true;
    private long selectedCalendarId = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.l_calendar_footer,null);
        acitvity = (GActivity)getActivity();
        msgCountView = (TextView)root.findViewById(R.id.footerMsgCount);
        radioGroup = (RadioGroup)root.findViewById(R.id.footerRadioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(toActivity) {
                    Intent sendIntent = new Intent();
                    if(checkedId == R.id.footerTabCalendar){
                        sendIntent.putExtra("selectedCalendarId", selectedCalendarId);
                        IGcontext.ProcParam proc = new IGcontext.ProcParam(
                            MonthlyActivity.class.getName(), sendIntent, null, null);
                        proc.requestCode = 0;
                        acitvity.gapiSendMsgToProcNotAnim(proc);
                    } else if (checkedId == R.id.footerTabSchedule) {
                        MonthlyMonthFragment.selectedDay = "";
                        sendIntent.putExtra("selectedCalendarId", selectedCalendarId);
                        IGcontext.ProcParam proc = new IGcontext.ProcParam(
                            SchedulesActivity.class.getName(), sendIntent, null, null);
                        proc.requestCode = 1;
                        acitvity.gapiSendMsgToProcNotAnim(proc);
                    } else if (checkedId == R.id.footerTabMsg){
                        IGcontext.ProcParam proc = new IGcontext.ProcParam(
                            MsgsActivity.class.getName(), null, null, null);
                        proc.requestCode = 2;
                        acitvity.gapiSendMsgToProcNotAnim(proc);
                    }
                    acitvity.gapiProcClose();
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        ITab iTab = (ITab)acitvity;
        setCheckStyle(iTab.getTabId());
        Map<String, Object> param = new HashMap<String, Object>();
        if(iTab.getTabId() == R.id.footerTabMsg){
            HcFactory.getGlobalHc().postAsyn(CalendarConstants.URL_MSG_UNREAD_RESET, param,
                    new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
                    }, new HcAsyncTaskPostExe<Map<String, Object>>(){
                @Override
                public void ok(Map<String, Object> data) {
                    msgCountView.setVisibility(View.GONE);
                }
            });
        } else {
            HcFactory.getGlobalHc().postAsyn(CalendarConstants.URL_MSG_UNREAD_COUNT, param,
                    new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
                    }, new HcAsyncTaskPostExe<Map<String, Object>>(){
                @Override
                public void ok(Map<String, Object> resp) {
                    Object count = resp.get("count");
                    if(count instanceof Double) {
                        Double unreadCount = (Double) count;
                        if(unreadCount.intValue() == 0){
                            msgCountView.setVisibility(View.GONE);
                        } else {
                            msgCountView.setVisibility(View.VISIBLE);
                            msgCountView.setText(String.valueOf(unreadCount.intValue()));
                        }
                    }
                }
            });
        }
    }

    public void setCheckStyle(int checkedId){
        for(int i = 0; i < radioGroup.getChildCount(); i++){
            RadioButton rb = (RadioButton)radioGroup.getChildAt(i);
            rb.setTextColor(getResources().getColor(R.color.c666));
        }
        RadioButton radioButton = (RadioButton)root.findViewById(checkedId);
        radioButton.setTextColor(getResources().getColor(R.color.white));
        // Check the tab without triggering navigation in the listener
        toActivity = false;
        radioGroup.check(checkedId);
        toActivity = true;
    }

    public void setSelectedCalendarId(long selectedCalendarId) {
        this.selectedCalendarId = selectedCalendarId;
    }
}
