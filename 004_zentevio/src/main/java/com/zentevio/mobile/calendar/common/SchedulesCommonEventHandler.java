package com.zentevio.mobile.calendar.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.calendar.CalendarConstants;
import com.zentevio.mobile.calendar.CommonFunc;
import com.zentevio.mobile.calendar.R;
import com.zentevio.mobile.library.component.DateTimeScroller;
import com.zentevio.mobile.library.component.DateTimeScrollerDialog;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class SchedulesCommonEventHandler {
    private Activity mActivity;
    private Button mTodayBtn;
    private TextView mDateView;
    private ImageView mDateArrow;
    private SchedulesCommonEventLister schedulesCommonEventLister;
    private AlertDialog mDatePicker;
    private boolean isDialogShowing = false;
    private DateTimeScrollerDialog.OnDateTimeSetListener mDatetimeSetListener;
    private DialogInterface.OnDismissListener mDismissListener;

    public SchedulesCommonEventHandler(Activity activity, Button todayBtn, TextView dateView, ImageView dateArrow){
        this.mActivity = activity;
        this.mDateView = dateView;
        this.mTodayBtn = todayBtn;
        this.mDateArrow = dateArrow;
        attachEvent();
    }

    private void attachEvent(){
        mTodayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(schedulesCommonEventLister != null){
                    schedulesCommonEventLister.onClickTodayBtn();
                }
            }
        });
        mDatetimeSetListener = new DateTimeScrollerDialog.OnDateTimeSetListener(){
            @Override
            public void onDateTimeSet(DateTimeScroller view, int year, int monthOfYear,
                                      int dayOfMonth, int hourOfDay, int minutes) {
                if(schedulesCommonEventLister != null){
                    schedulesCommonEventLister.onDateSelected(year, monthOfYear, dayOfMonth);
                }
            }
        };
        mDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isDialogShowing = false;
            }
        };
        mDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTitle();
            }
        });
        mDateArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTitle();
            }
        });
    }

    private void clickTitle() {
        if (!isDialogShowing) {
            try {
                isDialogShowing = true;
                if(!mDateView.getText().toString().equals("")) {
                    Date d = CalendarConstants.FORMAT_NY.parse(mDateView.getText().toString());
                    Calendar defaultCal = Calendar.getInstance();
                    defaultCal.setTime(d);
                    mDatePicker = new DateTimeScrollerDialog(mActivity, mDatetimeSetListener,
                            3, defaultCal, null,
                            null, CalendarConstants.getString(R.string.time_begin));
                    mDatePicker.setOnDismissListener(mDismissListener);
                    mDatePicker.show();
                } else {
                    isDialogShowing = false;
                }
            } catch (ParseException e) {
                isDialogShowing = false;
                CommonFunc.showToast(mActivity, CalendarConstants.getString(R.string.date_parse_error));
            }
        }
    }

    public void setSchedulesCommonEventLister(SchedulesCommonEventLister schedulesCommonEventLister){
        this.schedulesCommonEventLister = schedulesCommonEventLister;
    }

    public interface SchedulesCommonEventLister{
        void onDateSelected(int year, int month, int day);
        void onClickTodayBtn();
    }
}
