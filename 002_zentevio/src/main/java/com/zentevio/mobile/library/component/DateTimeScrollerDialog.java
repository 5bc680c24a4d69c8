package com.zentevio.mobile.library.component;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zentevio.mobile.library.base.R;

import java.util.Calendar;

/**
 * Dialog hosting a DateTimeScroller. Confirm reports the selection to the callback and then
 * closes; cancel only closes.
 */
public class DateTimeScrollerDialog extends AlertDialog implements View.OnClickListener{

    private final DateTimeScroller datetimeScroller;
    private TextView confirmOk;
    private TextView confirmCancel;
    private final OnDateTimeSetListener mCallBack;

    /**
     * The callback used to indicate the user is done filling in the date.
     */
    public interface OnDateTimeSetListener {
        /**
         * @param view              The view associated with this listener.
         * @param yearValue         The year that was set.
         * @param monthOfYearValue  The month that was set (0-11) for compatibility
         *                          with Calendar.
         * @param dayOfMonthValue   The day of the month that was set.
         * @param hourValue         The hour that was set.
         * @param minuteValue       The minute that was set.
         */
        void onDateTimeSet(DateTimeScroller view, int yearValue, int monthOfYearValue, int dayOfMonthValue, int hourValue, int minuteValue);
    }

    /**
     * Creates a new date time scroller dialog.
     * The given callback will be notified when the dialog is done (the user clicks the confirm button).
     *
     * @param context       The parent Context
     * @param callBack      How the parent is notified that the date is set.
     * @param visibleFlipper to decide which block named Year,Month... be shown.
     * @param defaultCalendar This Tells the DateTimeScroller what to be shown when start.
     * @param minCalendar   Set the min calendar to limit the range the user can choice.
     * @param maxCalendar   Set the max calendar to limit the range the user can choice.
     * @param title         The dialog title.
     */
    public DateTimeScrollerDialog(Context context, OnDateTimeSetListener callBack, int visibleFlipper, Calendar defaultCalendar, Calendar minCalendar, Calendar maxCalendar, String title) {
        super(context);
        mCallBack = callBack;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
             Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.l_datetime_scroller_dialog, null);
        // Zero spacing on all four sides around the custom view.
        setView(view, 0, 0, 0, 0);
        datetimeScroller = (DateTimeScroller) view.findViewById(R.id.datetimeScroller);
        // init must run before any get() on the scroller, because get() reads the snapshot that
        // init creates.
        datetimeScroller.init(visibleFlipper, defaultCalendar, minCalendar, maxCalendar);
        setTitle(title);
        confirmOk = (TextView) view.findViewById(R.id.confirmOk);
        confirmCancel = (TextView) view.findViewById(R.id.confirmCancel);
        confirmOk.setOnClickListener(this);
        confirmCancel.setOnClickListener(this);
    }


    /**
     * monthOfYear is 0-based. No title and no limits are set, and the scroller keeps its default
     * mask, so all wheels show.
     */
    public DateTimeScrollerDialog(Context context, OnDateTimeSetListener callBack, int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
        super(context);
        mCallBack = callBack;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.l_datetime_scroller_dialog, null);
        setView(view, 0, 0, 0, 0);
        datetimeScroller = (DateTimeScroller) view.findViewById(R.id.datetimeScroller);
        datetimeScroller.init(year, monthOfYear, dayOfMonth, hour, minute);
        confirmOk = (TextView) view.findViewById(R.id.confirmOk);
        confirmCancel = (TextView) view.findViewById(R.id.confirmCancel);
        confirmOk.setOnClickListener(this);
        confirmCancel.setOnClickListener(this);
    }

    /**
     * Same as the full constructor with every wheel visible.
     */
    public DateTimeScrollerDialog(Context context, OnDateTimeSetListener callBack, Calendar defaultCalendar, Calendar minCalendar, Calendar maxCalendar, String title){
           this(context, callBack, DateTimeScroller.DATETIME_VISIBLE_ALL, defaultCalendar, minCalendar, maxCalendar, title);
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, while the scroller still holds the selection.
        if (v.getId() == R.id.confirmOk) {
            tryNotifyDateSet();
            dismiss();
        } else if (v.getId() == R.id.confirmCancel) {
            dismiss();
        }
    }

    private void tryNotifyDateSet() {
        if (mCallBack != null) {
            datetimeScroller.clearFocus();
            // Values come from the scroller's last snapshot: month 0-11, hour 0-23. Fields of
            // hidden wheels carry the clock time of that snapshot.
            mCallBack.onDateTimeSet(datetimeScroller, datetimeScroller.get(Calendar.YEAR), datetimeScroller.get(Calendar.MONTH), datetimeScroller.get(Calendar.DAY_OF_MONTH), datetimeScroller.get(Calendar.HOUR_OF_DAY), datetimeScroller.get(Calendar.MINUTE));
        }
    }
}
