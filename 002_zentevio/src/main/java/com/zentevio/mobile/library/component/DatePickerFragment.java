/*
 * Dialog fragment showing a DatePicker, optionally bounded and with spinners hidden, that reports
 * the confirmed date to a listener. onCreateDialog starts from today or the "defaultDate"
 * argument, reads bounds and flags from the arguments and builds the dialog. onDateChanged keeps
 * the last accepted date in the year, month and day fields and snaps the picker back to it when a
 * change leaves the bounds. The positive button sends the picker's current values through
 * onDateSet to the listener.
 */
package com.zentevio.mobile.library.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment implements DatePicker.OnDateChangedListener {
    /**
     * Boolean argument keys, each defaulting to true; false hides that spinner.
     */
    public static final String BUNDLE_KEY_SHOW_YEAR="showYear";
    public static final String BUNDLE_KEY_SHOW_MONTH="showMonth";
    public static final String BUNDLE_KEY_SHOW_DAY="showDay";
    
    public interface DatePickerListener {
        void onDateSelected(DatePicker view, int year, int month, int day);
    }

    private DatePickerListener datePickerListener;


    /**
     * Read from the "minCalendar" and "maxCalendar" arguments; null leaves that side unbounded.
     */
    private Calendar minCalendar;
    private Calendar maxCalendar;
    
    /**
     * Last accepted date, month zero-based as in Calendar; the snap-back target.
     */
    private int year=0;
    private int month=0;
    private int day=0;
    private String defaultDate=null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        year=c.get(Calendar.YEAR);
        month=c.get(Calendar.MONTH);
        day=c.get(Calendar.DAY_OF_MONTH);

        String title="";
        Bundle bundle=getArguments();
        if(bundle!=null){
        	minCalendar=(Calendar) bundle.getSerializable("minCalendar");
            maxCalendar=(Calendar) bundle.getSerializable("maxCalendar");
        	title= bundle.getString("title", "");
            defaultDate=bundle.getString("defaultDate");
            if( defaultDate!=null){
                // Expects yyyy-MM-dd; an unparsable value is ignored and today remains.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
                try {
                    Date dDate=sdf.parse(defaultDate);
                    c.setTime(dDate);
                    year=c.get(Calendar.YEAR);
                    month=c.get(Calendar.MONTH);
                    day=c.get(Calendar.DAY_OF_MONTH);
                } catch (ParseException e) {
                }
            }
        }

        AlertDialog.Builder datePickerDialog= new AlertDialog.Builder(getActivity());

        if(!title.equals("")){
            datePickerDialog.setTitle(title);
        }
        final DatePicker datePicker=new DatePicker(getActivity());
        datePicker.init(year,month,day,this);
        datePickerDialog.setView(datePicker);
        datePickerDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePickerFragment.this.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            }
        });
        // A null listener, so this button only closes the dialog.
        datePickerDialog.setNegativeButton("取消",null);
        if(bundle!=null&&!bundle.getBoolean(BUNDLE_KEY_SHOW_YEAR,true)){
            hideSubPicker(datePicker,"mYearSpinner","mYearPicker");
        }
        if(bundle!=null&&!bundle.getBoolean(BUNDLE_KEY_SHOW_MONTH,true)){
            hideSubPicker(datePicker,"mMonthSpinner","mMonthPicker");
        }
        if(bundle!=null&& !bundle.getBoolean(BUNDLE_KEY_SHOW_DAY,true)){
            hideSubPicker(datePicker,"mDaySpinner","mDayPicker");
            // Runs after init, so the picker keeps its day; day 1 only becomes the snap-back
            // target.
            day=1;
        }


        return datePickerDialog.show();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

        final Calendar c = Calendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (minCalendar != null) {
            // Tests the next midnight, so the minimum's own day passes: with a minimum at 14:00 on
            // day D, D gives the next midnight, after 14:00, and passes; D-1 gives midnight of D
            // and is rejected.
            final Calendar nextDay = (Calendar) c.clone();
            nextDay.add(Calendar.DAY_OF_MONTH, 1);
            if (!nextDay.after(minCalendar)) {
                view.updateDate(this.year, this.month, this.day);
                return;
            }
        }
        if (maxCalendar != null) {
            // The date is at midnight, so the maximum's own day passes and any later day is
            // rejected.
            if (c.after(maxCalendar)) {
                view.updateDate(this.year, this.month, this.day);
                return;
            }
        }
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;
    }


    /**
     * Does nothing until setDatePickerListener has supplied a listener.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (datePickerListener != null) {
            datePickerListener.onDateSelected(view, year, month, day);
        }
    }
    // Hides one of the picker's internal spinners, looked up by field name via reflection
    private void hideSubPicker(DatePicker picker,String fieldName,String oldFieldName ){
        try{
            // Searches only the runtime class's own declared fields, matching either name; the
            // first match is hidden and the loop stops. With no match nothing changes; reflection
            // failures are printed and ignored.
            Field[] f = picker.getClass().getDeclaredFields();
            for(Field field : f){
                if(field.getName().equals(fieldName)||field.getName().equals(oldFieldName)){
                    field.setAccessible(true);
                    new Object();
                    Object yearPicker = field.get(picker);
                    ((View)yearPicker).setVisibility(View.GONE);
                    break;
                }
            }
        }catch(SecurityException e){
            System.out.println(e);
        }catch(IllegalArgumentException e){
            System.out.println(e);
        } catch (IllegalAccessException e) {
            System.out.println(e);
        }

    }
    public void setDatePickerListener(DatePickerListener datePickerListener) {
        this.datePickerListener = datePickerListener;
    }
}
