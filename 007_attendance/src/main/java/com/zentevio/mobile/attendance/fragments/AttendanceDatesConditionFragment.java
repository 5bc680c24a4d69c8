/*
 * Lets the user pick a begin and end date for the attendance query and reports the choice to a
 * DatesSelectedListener. Each date field opens a scroller dialog bounded from six months back up
 * to the moment the fragment was constructed. A picked date is written to its field only if it
 * does not put the begin date after the end date. The confirm button passes both field texts to
 * onLimitDates, and the unlimited-dates text calls onUnlimitDates. Neither click has any effect
 * until SetDatesSelectedListener has been called.
 */
package com.zentevio.mobile.attendance.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.attendance.KqConstants;
import com.zentevio.mobile.attendance.R;
import com.zentevio.mobile.library.component.DateTimeScroller;
import com.zentevio.mobile.library.component.DateTimeScrollerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 考勤日期选择Fragment
 *
 */
public class AttendanceDatesConditionFragment extends Fragment {

    //Activity相关
    private Activity activity;
    private FragmentManager fragmentManager;

    //控件相关
    private EditText beginDateEditText;
    private EditText endDateEditText;
    private TextView unlimitDatesTextView;
    private Button confirmBtn;

    //日期相关
    private Bundle dateBundle;
    /**
     * Lower bound set in onCreateView to six months before the view was created; maxCalendar holds
     * the time the fragment object was constructed.
     */
    private Calendar minCalendar;
    private Calendar maxCalendar = Calendar.getInstance();
    /**
     * Used by strToCal when comparing picked dates; it also reads the unpadded months and days the
     * pickers write, such as -3-5.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);

    /**
     * 日期选择监听器
     */
    private DatesSelectedListener datesSelectedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View monthFragmentView = inflater.inflate(R.layout.l_attendance_dates_condition, container, false);
        activity = getActivity();
        fragmentManager = getFragmentManager();
        dateBundle = new Bundle();
        minCalendar = Calendar.getInstance();
        minCalendar.add(Calendar.MONTH, -6);
        // 开始日期
        beginDateEditText = (EditText)monthFragmentView.findViewById(R.id.attMyattBeginDate_editText);
        beginDateEditText.setWidth(beginDateEditText.getMeasuredWidth());
        // Returning true consumes every touch so the field never handles it itself; only
        // ACTION_DOWN opens the picker, giving one dialog per tap.
        beginDateEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    showBeginDatePicker();
                }
                return true;
            }
        });
        // 结束日期
        endDateEditText = (EditText)monthFragmentView.findViewById(R.id.attMyattEndDate_editText);
        endDateEditText.setWidth(endDateEditText.getMeasuredWidth());
        endDateEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    showEndDatePicker();
                }
                return true;
            }
        });
        // 不限日期
        unlimitDatesTextView = (TextView) monthFragmentView.findViewById(R.id.attMyattUnlimitDates_textView);
        unlimitDatesTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(datesSelectedListener != null){
                    datesSelectedListener.onUnlimitDates();
                }
            }
        });

        //确定日期范围按钮
        confirmBtn = (Button) monthFragmentView.findViewById(R.id.attMyattConfirmDate_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String beginDate = beginDateEditText.getText().toString();
                String endDate = endDateEditText.getText().toString();
                // Field texts are passed as they stand, so a field that was never set arrives as
                // an empty string; nothing is sent until a listener is registered.
                if(datesSelectedListener != null && ( beginDate != null || endDate != null)){
                    datesSelectedListener.onLimitDates(beginDate, endDate);
                }

            }
        });

        return monthFragmentView;
    }
    /** 打开日期选择器 **/
    private void showBeginDatePicker() {
        DateTimeScrollerDialog.OnDateTimeSetListener dtl = new DateTimeScrollerDialog.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(DateTimeScroller arg0, int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
                // monthOfYear is increased by 1 before writing, so 0 becomes month 1; months and
                // days are not zero-padded.
                String beginDateVal =  year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                String endDateVal = endDateEditText.getText().toString();
                // The date is accepted when the end field is still empty or when checkDatesValid
                // finds begin not after end; otherwise the field keeps its old value and a toast
                // is shown.
                if(beginDateVal.equals("") || endDateVal.equals("") || checkDatesValid(beginDateVal, endDateVal)){
                    beginDateEditText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    confirmBtn.setEnabled(true);
                }
            }
        };
        Calendar now = Calendar.getInstance();
        // Opens the dialog on the date already in the field; if KqConstants.DATE_FORMAT cannot
        // parse it, the error is logged and the dialog opens on the current date.
        if(!beginDateEditText.getText().toString().equals("")){
            dateBundle.putString("defaultDate", beginDateEditText.getText().toString());
            String defaultDate = beginDateEditText.getText().toString();
            try {
                Date dDate = KqConstants.DATE_FORMAT.parse(defaultDate);
                now.setTime(dDate);
            }
            catch (ParseException e) {
                Log.e("开始默认日期格式化：", e.toString());
            }
        }
        AlertDialog datePicker = new DateTimeScrollerDialog(activity, dtl, 7
            , now, minCalendar, maxCalendar, getString(R.string.date_begin));
        datePicker.show();
    }

    private void showEndDatePicker(){
        DateTimeScrollerDialog.OnDateTimeSetListener dtl = new DateTimeScrollerDialog.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(DateTimeScroller arg0, int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
                String beginDateVal = beginDateEditText.getText().toString();
                String endDateVal = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                // Same rule as for the begin date: an end date earlier than the begin date is
                // rejected with a toast and not written.
                if(beginDateVal.equals("") || endDateVal.equals("") || checkDatesValid(beginDateVal, endDateVal)){
                    endDateEditText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    confirmBtn.setEnabled(true);
                }
            }
        };
        Calendar now = Calendar.getInstance();
        if(!endDateEditText.getText().toString().equals("")){
            dateBundle.putString("defaultDate", endDateEditText.getText().toString());
            String defaultDate = endDateEditText.getText().toString();
            try {
                Date dDate = KqConstants.DATE_FORMAT.parse(defaultDate);
                now.setTime(dDate);
            }
            catch (ParseException e) {
                Log.e("结束默认日期格式化", e.toString());
            }
        }
        AlertDialog datePicker = new DateTimeScrollerDialog(activity, dtl, 7
                , now, minCalendar, maxCalendar, getString(R.string.date_end));
        datePicker.show();
    }

    public interface DatesSelectedListener {
        //选择日期
        public void onLimitDates(String beginDate, String endDate);
        //不限日期
        public void onUnlimitDates();
    }

    /**
     * Replaces any earlier listener; passing null turns off both the confirm and the
     * unlimited-dates callbacks.
     */
    public void SetDatesSelectedListener(DatesSelectedListener datesSelectedListener) {
        this.datesSelectedListener = datesSelectedListener;
    }

    private Calendar strToCal(String date){
        // Starts from the current time, so an unparsable string is compared as now instead of
        // failing; the exception is only printed.
        Calendar c = Calendar.getInstance();
        try {
            Date eDate = sdf.parse(date);
            c.setTime(eDate);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return c;

    }
    private boolean checkDatesValid(String beginDateVal, String endDateVal){
        boolean isValid = false;
        Calendar beginCal = strToCal(beginDateVal);
        Calendar endCal = strToCal(endDateVal);

        // Equal dates are valid; only a begin strictly after the end shows the search_queryScope
        // toast and returns false.
        if(beginCal.after(endCal)){
            Toast.makeText(activity, getString(R.string.search_queryScope), Toast.LENGTH_SHORT).show();
        }
        else{
            isValid = true;
        }

        return isValid;
    }
}
