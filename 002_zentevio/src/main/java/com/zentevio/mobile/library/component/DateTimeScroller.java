package com.zentevio.mobile.library.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zentevio.mobile.library.base.R;
import com.zentevio.mobile.library.base.widget.wheel.NumericWheelAdapter;
import com.zentevio.mobile.library.base.widget.wheel.OnWheelChangedListener;
import com.zentevio.mobile.library.base.widget.wheel.WheelView;

import java.util.Calendar;
import java.util.Locale;

/**
 * The DateTime Scroller supporting the From year to year
 * Example:<br/>
 * <code class="html"> &lt;com.zentevio.mobile.library.component.DateTimeScroller
 * android:id="@+id/datetimeScroller" android:layout_width="fill_parent"
 *                 android:layout_height="wrap_content" /&gt; </code>
 */
public class DateTimeScroller extends ViewFlipper {
    /**
     * The five wheels live in mView, which is inflated from l_datetimescroller and added as this
     * flipper's child. They are hidden with GONE when their flag is missing from
     * mDatetimeVisibleFlipper.
     */
    private WheelView mYearView;
    private WheelView mMonthView;
    private WheelView mDayView;
    private WheelView mHourView;
    private WheelView mMinuteView;
    private Context mContext;
    private Locale mCurrentLocale;
    /**
     * DATETIME_VISIBLE_ALL will display all Date/Time/Year scrollers
     */
    public static final int DATETIME_VISIBLE_ALL = 0x0000001f; // can use
    /**
     * The year scroller
     */
    public static final int DATETIME_VISIBLE_YEAR = 0x00000001; // can use
    /**
     * The month scroller
     */
    public static final int DATETIME_VISIBLE_MONTH = 0x00000002; // can use
    /**
     * The day scroller
     */
    public static final int DATETIME_VISIBLE_DAY = 0x00000004; // can use
    /**
     * The hour scroller
     */
    public static final int DATETIME_VISIBLE_HOUR = 0x00000008; // can use
    /**
     * The minute scroller
     */
    public static final int DATETIME_VISIBLE_MINUTE = 0x00000010; // can use
    /**
     * Bit mask of DATETIME_VISIBLE_* flags. ALL (0x1f) is the OR of the five single-wheel flags
     * 0x01, 0x02, 0x04, 0x08 and 0x10.
     */
    private int mDatetimeVisibleFlipper = DATETIME_VISIBLE_ALL; // show all wheels

    /**
     * mMinYear is the year at index 0 of the year wheel, so year = index + mMinYear. The cached
     * min/max fields are filled by the four-argument init and the limit setters; the update methods
     * compare against them.
     */
    private int mMinYear = 0;
    private int mMinCalendarYear = 0;
    private int mMinCalendarMonth = 0;
    private int mMinCalendarDay = 0;
    private int mMinCalendarHour = 0;
    private int mMinCalendarMinute = 0;
    private int mMaxYear = 0;
    private int mMaxCalendarYear = 0;
    private int mMaxCalendarMonth = 0;
    private int mMaxCalendarDay = 0;
    private int mMaxCalendarHour = 0;
    private int mMaxCalendarMinute = 0;

    private Calendar mDefaultCalendar;
    private Calendar mMinCalendar;
    private Calendar mMaxCalendar;

    private View mView;

    // Contructor
    public DateTimeScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Locale used for the snapshot calendar built in updateValues.
        mCurrentLocale = Locale.CHINA;
        // create view
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.l_datetimescroller, null);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        mYearView = (WheelView)mView.findViewById(R.id.year);
        mMonthView = (WheelView)mView.findViewById(R.id.month);
        mDayView = (WheelView)mView.findViewById(R.id.day);
        mHourView = (WheelView)mView.findViewById(R.id.hour);
        mMinuteView = (WheelView)mView.findViewById(R.id.minute);

        // Each wheel change rebuilds only the next finer wheel. A year change rebuilds months, a
        // month change rebuilds days, and so on. The month wheel shows 1-12, so one is subtracted
        // before passing a Calendar month.
        listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year = mYearView.getCurrentItem() + mMinYear;
                int monthValue = mMonthView.getViewAdapter() != null ? getSelectedValue(mMonthView)
                        : mDefaultCalendar.get(Calendar.MONTH) + 1;
                if (wheel == mYearView) {
                    updateMonthView(year, monthValue);
                    if (mDayView.isShown()) {
                        updateDayView(year, getSelectedValue(mMonthView) - 1, getSelectedValue(mDayView));
                    }
                } else if (wheel == mMonthView && mDayView.isShown()) {
                    updateDayView(year, monthValue - 1, getSelectedValue(mDayView));
                } else if (wheel == mDayView && mHourView.isShown()) {
                    updateHourView(year, monthValue - 1, getSelectedValue(mDayView), getSelectedValue(mHourView));
                } else if (wheel == mHourView && mMinuteView.isShown()) {
                    updateMinuteView(year, monthValue - 1, getSelectedValue(mDayView), getSelectedValue(mHourView), getSelectedValue(mMinuteView));
                }
                // Refresh the snapshot on every change so get() reports the current selection.
                updateValues();
            }
        };
        addView(mView);
        // Interval is in milliseconds: 6,000,000 ms is 100 minutes.
        setFlipInterval(6000000);
    }

    public DateTimeScroller(Context context) {
        this(context, null);
    }

    /**
     * Inits the onChanged listener and DateTimeScroller fields
     *
     * @param datetimeVisibleFlipper The visible DateTime blocks
     * @param defaultCalendar        The default Calendar to the DateTime view
     * @param minCalendar            If not null, it used for limit
     *                               the min time for scroller. If null,
     *                               the min year is default year - 100
     * @param maxCalendar            If not null, it used for limit
     *                               the max time for scroller. If null,
     *                               the max year is default year + 100
     */
    public void init(int datetimeVisibleFlipper, Calendar defaultCalendar, Calendar minCalendar, Calendar maxCalendar) {
        // The limit setters read the boundary fields. When a limit calendar is null, its cached fields
        // are skipped and every update method checks the calendar for null first.
        mDatetimeVisibleFlipper = datetimeVisibleFlipper;
        setMinCalendar(minCalendar);
        setMaxCalendar(maxCalendar);
        mDefaultCalendar = defaultCalendar;
        init(mDefaultCalendar);
    }

    /**
     * Month is 0-based, as for Calendar.MONTH. The stored default calendar is changed in place,
     * and one in Locale.CHINA is created if none exists yet.
     */
    public void init(int year, int month, int day, int hour, int minute) {
        if (mDefaultCalendar == null) {
            mDefaultCalendar = Calendar.getInstance(Locale.CHINA);
        }
        mDefaultCalendar.set(Calendar.YEAR, year);
        mDefaultCalendar.set(Calendar.MONTH, month);
        mDefaultCalendar.set(Calendar.DAY_OF_MONTH, day);
        mDefaultCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mDefaultCalendar.set(Calendar.MINUTE, minute);
        init(mDefaultCalendar);
    }

    /**
     * Without limit calendars the year range is centered on the default year. For year Y it runs
     * from Y-100 to Y+100, 201 entries. Wheels are built from the calendar's fields, not from each
     * other's selections.
     */
    private void init(Calendar calendar) {
        mDefaultCalendar = calendar;
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH);
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        int curMinute = calendar.get(Calendar.MINUTE);
        mMinYear = curYear - 100;
        mMaxYear = curYear + 100;
        if (mMinCalendar != null) {
            mMinYear = mMinCalendar.get(Calendar.YEAR);
        }
        if (mMaxCalendar != null) {
            mMaxYear = mMaxCalendar.get(Calendar.YEAR);
        }
        // Year
        if ((mDatetimeVisibleFlipper & DATETIME_VISIBLE_YEAR) == DATETIME_VISIBLE_YEAR) {
            creatAdapter(mYearView, mMinYear, mMaxYear, curYear);
            mYearView.addChangingListener(listener);
        } else {
            mYearView.setVisibility(View.GONE);
        }
        // Month
        if ((mDatetimeVisibleFlipper & DATETIME_VISIBLE_MONTH) == DATETIME_VISIBLE_MONTH) {
            // updateMonthView takes a 1-based month, while the other update methods take
            // Calendar's 0-based month.
            updateMonthView(curYear, curMonth + 1);
            mMonthView.addChangingListener(listener);
        } else {
            mMonthView.setVisibility(View.GONE);
        }
        // Day
        if ((mDatetimeVisibleFlipper & DATETIME_VISIBLE_DAY) == DATETIME_VISIBLE_DAY) {
            updateDayView(curYear, curMonth, curDay);
            mDayView.addChangingListener(listener);
        } else {
            mDayView.setVisibility(View.GONE);
        }
        // Hour
        if ((mDatetimeVisibleFlipper & DATETIME_VISIBLE_HOUR) == DATETIME_VISIBLE_HOUR) {
            updateHourView(curYear, curMonth, curDay, curHour);
            mHourView.addChangingListener(listener);
        } else {
            mHourView.setVisibility(View.GONE);
        }
        // Minute
        if ((mDatetimeVisibleFlipper & DATETIME_VISIBLE_MINUTE) == DATETIME_VISIBLE_MINUTE) {
            updateMinuteView(curYear, curMonth, curDay, curHour, curMinute);
            mMinuteView.addChangingListener(listener);
        } else {
            mMinuteView.setVisibility(View.GONE);
        }
        updateValues();
    }
    private Calendar tcalendar;

    /**
     * Starts from the current clock time and overwrites only fields whose wheel is VISIBLE. Fields
     * of hidden wheels, plus seconds and milliseconds, come from the moment of this call.
     */
    private void updateValues() {
        tcalendar = Calendar.getInstance(mCurrentLocale);
        if (mYearView.getVisibility() == View.VISIBLE) {
            tcalendar.set(Calendar.YEAR, mMinYear + mYearView.getCurrentItem());
        }
        if (mMonthView.getVisibility() == View.VISIBLE) {
            tcalendar.set(Calendar.MONTH, getSelectedValue(mMonthView) - 1);
        }
        if (mDayView.getVisibility() == View.VISIBLE) {
            tcalendar.set(Calendar.DAY_OF_MONTH, getSelectedValue(mDayView));
        }
        if (mHourView.getVisibility() == View.VISIBLE) {
            tcalendar.set(Calendar.HOUR_OF_DAY, getSelectedValue(mHourView));
        }
        if (mMinuteView.getVisibility() == View.VISIBLE) {
            tcalendar.set(Calendar.MINUTE, getSelectedValue(mMinuteView));
        }
    }

    /**
     * Offers 1-12, narrowed to the limit calendar's month only in the limit's own year. For
     * example, a min calendar with MONTH 2 in that year gives a range of 3-12.
     */
    private void updateMonthView(int year, int month) {
        int minValue = 1;
        int maxValue = 12;
        Calendar yCal = Calendar.getInstance();
        yCal.set(Calendar.YEAR, year);
        int maxMonth = yCal.getActualMaximum(Calendar.MONTH) + 1;
        if (maxMonth < month) {
            month = maxMonth; // adjust to be valid
        }
        if (mMinCalendar != null && year == mMinCalendarYear) {
            minValue = mMinCalendarMonth + 1;
        }
        if (mMaxCalendar != null && year == mMaxCalendarYear) {
            maxValue = mMaxCalendarMonth + 1;
        }
        creatAdapter(mMonthView, minValue, maxValue, month);
    }

    /**
     * Offers 1 to the month's length, narrowed to the limit day only when both year and month
     * match the limit. For example, February of a non-leap year gives a maximum of 28, and a
     * requested day of 30 becomes 28.
     */
    private void updateDayView(int year, int month, int day) {
        Calendar yCal = Calendar.getInstance();
        yCal.set(Calendar.DAY_OF_MONTH, 1);
        yCal.set(Calendar.YEAR, year);
        yCal.set(Calendar.MONTH, month);
        int maxDay = yCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (maxDay < day) {
            day = maxDay;// adjust to be valid
        }
        int minValue = 1;
        int maxValue = yCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (mMinCalendar != null && year == mMinCalendarYear && month == mMinCalendarMonth) {
            minValue = mMinCalendarDay;
        }
        if (mMaxCalendar != null && year == mMaxCalendarYear && month == mMaxCalendarMonth) {
            maxValue = mMaxCalendarDay;
        }
        creatAdapter(mDayView, minValue, maxValue, day);
    }

    /**
     * Hours run 0-23 and are narrowed only on the exact limit day.
     */
    private void updateHourView(int year, int month, int day, int hour) {
        Calendar yCal = Calendar.getInstance();
        yCal.set(Calendar.YEAR, year);
        yCal.set(Calendar.MONTH, month);
        yCal.set(Calendar.DAY_OF_MONTH, day);
        int maxHour = yCal.getActualMaximum(Calendar.HOUR_OF_DAY);
        if (maxHour < hour) {
            hour = maxHour;// adjust to be valid
        }
        int minValue = 0;
        int maxValue = 23;
        if (mMinCalendar != null && year == mMinCalendarYear && month == mMinCalendarMonth &&
                day == mMinCalendarDay) {
            minValue = mMinCalendarHour;
        }
        if (mMaxCalendar != null && year == mMaxCalendarYear && month == mMaxCalendarMonth &&
                day == mMaxCalendarDay) {
            maxValue = mMaxCalendarHour;
        }
        creatAdapter(mHourView, minValue, maxValue, hour);
    }

    /**
     * Minutes run 0-59 and are narrowed only in the exact limit hour.
     */
    private void updateMinuteView(int year, int month, int day, int hour, int minute) {
        Calendar yCal = Calendar.getInstance();
        yCal.set(Calendar.YEAR, year);
        yCal.set(Calendar.MONTH, month);
        yCal.set(Calendar.DAY_OF_MONTH, day);
        yCal.set(Calendar.HOUR_OF_DAY, hour);
        int maxMinute = yCal.getActualMaximum(Calendar.MINUTE);
        if (maxMinute < minute) {
            minute = maxMinute;// adjust to be valid
        }
        int minValue = 0;
        int maxValue = 59;
        if (mMinCalendar != null && year == mMinCalendarYear && month == mMinCalendarMonth &&
                day == mMinCalendarDay && hour == mMinCalendarHour) {
            minValue = mMinCalendarMinute;
        }
        if (mMaxCalendar != null && year == mMaxCalendarYear && month == mMaxCalendarMonth &&
                day == mMaxCalendarDay && hour == mMaxCalendarHour) {
            maxValue = mMaxCalendarMinute;
        }
        creatAdapter(mMinuteView, minValue, maxValue, minute);
    }

    /**
     * Create a numeric date adapter, set it on the wheel and select the current value
     *
     * @param wheel        Selects the used wheel
     * @param minValue     limit the min value to show
     * @param maxValue     limit the max value to show
     * @param currentValue Default focus value
     * @return The DateNumericAdapter instance
     */
    private DateNumericAdapter creatAdapter(WheelView wheel, int minValue, int maxValue, int currentValue) {
        // Clamp the wanted value into [minValue, maxValue] before locating it.
        if (currentValue < minValue) {
            currentValue = minValue;
        } else if (currentValue > maxValue) {
            currentValue = maxValue;
        }
        DateNumericAdapter adapter = new DateNumericAdapter(mContext, minValue, maxValue, currentValue);
        adapter.setTextType("");
        wheel.setViewAdapter(adapter);
        int currentIndex = 0;
        // The index is the offset from minValue. With min 3, max 12 and current 5, the index is 2.
        // If minValue exceeds maxValue the loop never runs and index 0 is selected.
        for (int i = minValue; i <= maxValue; i++) {
            if (i == currentValue) {
                break;
            }
            currentIndex++;
        }
        wheel.setCurrentItem(currentIndex);
        return adapter;
    }

    /**
     * Helper method: set the max date of scroller
     *
     * @param mMaxCalendar the maxCalendar of You want
     */
    public void setMaxCalendar(Calendar mMaxCalendar) {
        // Stores the reference and refreshes the cached limits; the year range is re-read on the
        // next init.
        this.mMaxCalendar = mMaxCalendar;
        if (mMaxCalendar != null) {
            mMaxCalendarYear = mMaxCalendar.get(Calendar.YEAR);
            mMaxCalendarMonth = mMaxCalendar.get(Calendar.MONTH);
            mMaxCalendarDay = mMaxCalendar.get(Calendar.DAY_OF_MONTH);
            mMaxCalendarHour = mMaxCalendar.get(Calendar.HOUR_OF_DAY);
            mMaxCalendarMinute = mMaxCalendar.get(Calendar.MINUTE);
        }
    }

    /**
     * Helper method: set the min date of scroller
     *
     * @param mMinCalendar the minCalendar of you want
     */
    public void setMinCalendar(Calendar mMinCalendar) {
        this.mMinCalendar = mMinCalendar;
        if (mMinCalendar != null) {
            mMinCalendarYear = mMinCalendar.get(Calendar.YEAR);
            mMinCalendarMonth = mMinCalendar.get(Calendar.MONTH);
            mMinCalendarDay = mMinCalendar.get(Calendar.DAY_OF_MONTH);
            mMinCalendarHour = mMinCalendar.get(Calendar.HOUR_OF_DAY);
            mMinCalendarMinute = mMinCalendar.get(Calendar.MINUTE);
        }
    }

    private OnWheelChangedListener listener;

    /**
     * Adapter for numeric wheels.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of last requested item
        int currentItem;
        // Current value
        int currentValue;

        /**
         * Constructor
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            // Text size 24 applies to every item this adapter renders.
            super(context, minValue, maxValue);
            this.currentValue = current;
            this.setTextSize(24);

        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public CharSequence getItemText(int index) {
            // Records the index most recently asked for text.
            currentItem = index;
            return super.getItemText(index);
        }
    }

    /**
     * Helper method: get the scroller value
     *
     * @param view the scroller of you want
     * @return the selected value of the scroller
     */
    public int getSelectedValue(WheelView view) {
        // The wheel must already hold a DateNumericAdapter from creatAdapter. The displayed text
        // is parsed back, so items must render as plain decimal digits, otherwise Integer.parseInt
        // throws NumberFormatException.
        DateNumericAdapter adapter = (DateNumericAdapter) view.getViewAdapter();
        return Integer.parseInt(adapter.getItemText(view.getCurrentItem()).toString());
    }

    /**
     * Helper method: get a field of the selected date
     *
     * @param field the Calendar field of you want
     * @return the field value of the selected date
     */
    public int get(int field) {
        // Reads the snapshot from the last updateValues, so init must have run first. MONTH is
        // 0-based here.
        return tcalendar.get(field);
    }
}
