package com.zentevio.mobile.calendar.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.calendar.R;
import com.zentevio.mobile.calendar.activity.local.ScheduleActivity;
import com.zentevio.mobile.calendar.vo.BirthdayItem;
import com.zentevio.mobile.calendar.vo.FestItem;
import com.zentevio.mobile.calendar.vo.ScheduleItem;
import com.zentevio.mobile.calendar.vo.ScheduleVo;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.List;

public class MonthlySchedulesFragment extends Fragment {

    public interface OnSchedulesMoveListener{
        public void onMoveLeft();
        public void onMoveRight();
    }

    private ScrollView mRoot;
    private GActivity mActivity;
    private LinearLayout mSchedulesLayout;
    private OnSchedulesMoveListener onSchedulesMoveListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity =  (GActivity)this.getActivity();


        mRoot = (ScrollView) inflater.inflate(R.layout.l_calendar_monthly_schedules, null);
        mSchedulesLayout = (LinearLayout) mRoot.findViewById(R.id.monthlySchedules);
        return mRoot;
    }

    public void setSchedulesByDay(ScheduleItem scheduleItem){
        if(scheduleItem == null){
            Toast.makeText(mActivity, this.getString(R.string.schedule_loading_error), Toast.LENGTH_SHORT).show();
            return;
        }
        final List<ScheduleVo> schedules = scheduleItem.getScheduleList();
        List<BirthdayItem> birthdays = scheduleItem.getBirthdayList();
        FestItem festItem = scheduleItem.getFestival();
        FestItem holidayItem = scheduleItem.getHoliday();

        String summary;
        mSchedulesLayout.removeAllViews();

        for(int i=0; i<schedules.size(); i++){
            final ScheduleVo scheduleVO = schedules.get(i);
            summary = scheduleVO.getSchedule().getSummary();

            //设置每一行的布局
            RelativeLayout rowLayout = (RelativeLayout) getLayoutInflater(null).inflate(R.layout.l_calendar_monthly_schedules_row, null);
            rowLayout.setOnTouchListener(new View.OnTouchListener() {
                private float downX = 0;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        downX = event.getRawX();
                    }else if(event.getAction() == MotionEvent.ACTION_UP){
                        if((event.getRawX() - downX) > 20 && onSchedulesMoveListener != null ){
                            onSchedulesMoveListener.onMoveRight();
                        }else if((event.getRawX() - downX) < (-20) && onSchedulesMoveListener != null){
                            onSchedulesMoveListener.onMoveLeft();
                        }else{
                            Intent intent = new Intent();
                            intent.putExtra("scheduleVO", scheduleVO);
                            IGcontext.ProcParam procParam = new IGcontext.ProcParam(ScheduleActivity.class.getName(), intent, null, null);
                            procParam.requestCode = 3;
                            mActivity.gapiSendMsgToProc(procParam);
                        }
                    }
                    return false;
                }
            });

            TextView title = (TextView) rowLayout.getChildAt(0);
            title.setText(summary);
            rowLayout.getChildAt(1).setVisibility(View.VISIBLE);
            mSchedulesLayout.addView(rowLayout);
        }

        for(int i=0; i<birthdays.size(); i++){
            String name = birthdays.get(i).getName();

            RelativeLayout row = (RelativeLayout) getLayoutInflater(null).inflate(R.layout.l_calendar_monthly_schedules_row, null);
            TextView title = (TextView) row.getChildAt(0);
            title.setText(name + this.getString(R.string.birthday_whose));
            row.getChildAt(1).setVisibility(View.GONE);
            mSchedulesLayout.addView(row);
        }
        if(festItem != null){
            RelativeLayout row = (RelativeLayout) getLayoutInflater(null).inflate(R.layout.l_calendar_monthly_schedules_row, null);
            TextView title = (TextView) row.getChildAt(0);
            title.setText(festItem.getLabel());
            row.getChildAt(1).setVisibility(View.GONE);
            mSchedulesLayout.addView(row);
        }
        if(holidayItem != null){
            RelativeLayout row = (RelativeLayout) getLayoutInflater(null).inflate(R.layout.l_calendar_monthly_schedules_row, null);
            TextView title = (TextView) row.getChildAt(0);
            title.setText(holidayItem.getLabel());
            row.getChildAt(1).setVisibility(View.GONE);
            mSchedulesLayout.addView(row);
        }
    }

    public void setSchedulesMoveListener(OnSchedulesMoveListener onSchedulesMoveListener) {
        this.onSchedulesMoveListener = onSchedulesMoveListener;
    }
}
