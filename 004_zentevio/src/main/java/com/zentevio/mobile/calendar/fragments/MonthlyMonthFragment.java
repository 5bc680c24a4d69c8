/*
 * Shows one month as rows of seven day cells and keeps the selected day in the static selectedDay,
 * which other screens also write. Header date picks and the today button go through showDay, which
 * either reuses the loaded month or asks ScheduleTask for it. Results arrive in
 * obtainedSchedulesByMonth, the ScheduleListener callback registered in onCreateView. Each redraw
 * rebuilds every cell from mItems, and each selection is passed on to the MonthListener.
 */
package com.zentevio.mobile.calendar.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentevio.mobile.calendar.CalendarConstants;
import com.zentevio.mobile.calendar.R;
import com.zentevio.mobile.calendar.common.SchedulesCommonEventHandler;
import com.zentevio.mobile.calendar.listener.MonthListener;
import com.zentevio.mobile.calendar.listener.ScheduleListener;
import com.zentevio.mobile.calendar.task.ScheduleTask;
import com.zentevio.mobile.calendar.vo.ScheduleItem;
import com.zentevio.mobile.calendar.vo.SchedulesRespVO;

import java.util.Calendar;
import java.util.List;

/**
 * 月视图：6 行 7 列的日期表格（星期天开始），点击某天通知 MonthListener。
 * 再次点击已选中的一天时只显示那一周（显示状态 1），showMonthView 恢复整月。
 */
public class MonthlyMonthFragment extends Fragment implements ScheduleListener {
    /** 当前选中的日期 yyyyMMdd，未选中为 "" */
    public static String selectedDay = "";

    /**
     * Display states: 0 draws every week row, 1 draws only the row holding selectedDay.
     * getDisplayState exposes them as these ints.
     */
    private static final int DISPLAY_MONTH = 0;
    private static final int DISPLAY_WEEK = 1;

    private ScheduleTask mScheduleTask = new ScheduleTask();
    private MonthListener calendarMonthListener;
    private LayoutInflater mInflater;
    private LinearLayout mWeeksBox;
    private TextView mDateView;
    private List<ScheduleItem> mItems;
    /**
     * The yyyyMM prefix of the loaded month; yyyyMMdd strings are tested against it with
     * startsWith.
     */
    private String mShownMonth = "";
    private int mDisplayState = DISPLAY_MONTH;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View root = inflater.inflate(R.layout.l_calendar_monthly_month, container, false);
        mDateView = (TextView) root.findViewById(R.id.monthlyDate);
        mWeeksBox = (LinearLayout) root.findViewById(R.id.monthlyWeeksBox);
        mScheduleTask.setScheduleListener(this);

        SchedulesCommonEventHandler eventHandler = new SchedulesCommonEventHandler(getActivity(),
                (Button) root.findViewById(R.id.monthlyTodyBtn), mDateView,
                (ImageView) root.findViewById(R.id.monthlyDateArrow));
        eventHandler.setSchedulesCommonEventLister(new SchedulesCommonEventHandler.SchedulesCommonEventLister() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                Calendar date = Calendar.getInstance();
                date.set(year, month, day);
                showDay(date);
            }

            @Override
            public void onClickTodayBtn() {
                showDay(Calendar.getInstance());
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that a month result arriving after the view is gone is dropped by the null
        // check in obtainedSchedulesByMonth.
        mWeeksBox = null;
        super.onDestroyView();
    }

    /**
     * Selects the day; its month is loaded unless it is the one shown.
     */
    private void showDay(Calendar date) {
        selectedDay = CalendarConstants.FORMAT_YMD.format(date.getTime());
        // mItems being null means no month has loaded yet. A day inside the shown month only
        // resets to month state and redraws, with no request.
        if (mItems != null && selectedDay.startsWith(mShownMonth)) {
            mDisplayState = DISPLAY_MONTH;
            selectDay(findItem(selectedDay));
        } else {
            // Other months are fetched. selectedDay is already set, so obtainedSchedulesByMonth
            // keeps it when the loaded month contains it.
            mScheduleTask.requestSchedules(date);
        }
    }

    @Override
    public void obtainedSchedulesByMonth(SchedulesRespVO schedulesRespVO, Calendar date) {
        if (mWeeksBox == null) {
            return;
        }
        mItems = schedulesRespVO.getItems();
        // FORMAT_YMD gives yyyyMMdd, so substring(0, 6) keeps the yyyyMM part as the month prefix.
        mShownMonth = CalendarConstants.FORMAT_YMD.format(date.getTime()).substring(0, 6);
        mDateView.setText(CalendarConstants.FORMAT_NY.format(date.getTime()));
        mDisplayState = DISPLAY_MONTH;
        // The selection stays when it lies in the loaded month, else today, else the 1st.
        if (!selectedDay.startsWith(mShownMonth)) {
            String today = CalendarConstants.FORMAT_YMD.format(Calendar.getInstance().getTime());
            selectedDay = today.startsWith(mShownMonth) ? today : CalendarConstants.FORMAT_YMD.format(date.getTime());
        }
        // findItem returns null when no cell has the day, and that null is passed on to the
        // listener.
        selectDay(findItem(selectedDay));
    }

    private ScheduleItem findItem(String day) {
        for (ScheduleItem item : mItems) {
            if (day.equals(item.getDay())) {
                return item;
            }
        }
        return null;
    }

    private void selectDay(ScheduleItem item) {
        // The redraw comes first so the highlight is current when the listener runs.
        drawDays();
        if (calendarMonthListener != null) {
            calendarMonthListener.onClickDay(item);
        }
    }

    private void drawDays() {
        mWeeksBox.removeAllViews();
        String today = CalendarConstants.FORMAT_YMD.format(Calendar.getInstance().getTime());
        // Rows are slices of seven cells, and a short final slice makes a shorter row. For
        // example, 42 cells give six rows and 35 give five.
        for (int row = 0; row * 7 < mItems.size(); row++) {
            List<ScheduleItem> week = mItems.subList(row * 7, Math.min(mItems.size(), row * 7 + 7));
            // In week state, only the row containing selectedDay is drawn. If no row contains it,
            // nothing is drawn.
            if (mDisplayState == DISPLAY_WEEK && !weekHas(week, selectedDay)) {
                continue;
            }
            LinearLayout weekView = (LinearLayout) mInflater.inflate(R.layout.l_calendar_monthly_week, mWeeksBox, false);
            for (final ScheduleItem item : week) {
                View dayView = mInflater.inflate(R.layout.l_calendar_monthly_day, weekView, false);
                TextView dayVal = (TextView) dayView.findViewById(R.id.calMonthlyDayVal);
                String day = item.getDay();
                // The characters after the first six of yyyyMMdd are the day, and parseInt drops a
                // leading zero, so 07 shows as 7.
                String text = String.valueOf(Integer.parseInt(day.substring(6)));
                // At most one second line: the festival label first, then the holiday label, else
                // a dot when the day has schedules or birthdays.
                if (item.getFestival() != null) {
                    text += "\n" + item.getFestival().getLabel();
                } else if (item.getHoliday() != null) {
                    text += "\n" + item.getHoliday().getLabel();
                } else if (!item.getScheduleList().isEmpty() || !item.getBirthdayList().isEmpty()) {
                    text += "\n\u2022";
                }
                dayVal.setText(text);
                int color = R.color.black;
                // Color precedence: selected (white on blue), then today, then grey for days
                // outside the shown month, else black.
                if (day.equals(selectedDay)) {
                    color = R.color.white;
                    dayView.setBackgroundResource(R.color.blue);
                } else if (day.equals(today)) {
                    color = R.color.fc7133;
                } else if (!day.startsWith(mShownMonth)) {
                    color = R.color.grey;
                }
                dayVal.setTextColor(getResources().getColor(color));
                dayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickDay(item);
                    }
                });
                weekView.addView(dayView);
            }
            mWeeksBox.addView(weekView);
        }
    }

    private boolean weekHas(List<ScheduleItem> week, String day) {
        for (ScheduleItem item : week) {
            if (item.getDay().equals(day)) {
                return true;
            }
        }
        return false;
    }

    private void onClickDay(ScheduleItem item) {
        // Tapping the selected day while the whole month shows collapses to its week without
        // notifying the listener. In week state, a tap selects that day and stays on the week,
        // because selectDay does not reset mDisplayState.
        if (item.getDay().equals(selectedDay) && mDisplayState == DISPLAY_MONTH) {
            mDisplayState = DISPLAY_WEEK;
            drawDays();
            return;
        }
        selectedDay = item.getDay();
        selectDay(item);
    }

    /**
     * onMoveLeft requests the next month and onMoveRight the previous one. Both results come back
     * through obtainedSchedulesByMonth.
     */
    public void onMoveLeft() {
        mScheduleTask.requestNextMonth();
    }

    public void onMoveRight() {
        mScheduleTask.requestLastMonth();
    }

    public int getDisplayState() {
        return mDisplayState;
    }

    /**
     * Leaves week state without reloading. drawDays reads mItems and mWeeksBox, so a month must
     * already be loaded and the view must still exist.
     */
    public void showMonthView() {
        mDisplayState = DISPLAY_MONTH;
        drawDays();
    }

    public ScheduleTask getScheduleTask() {
        return mScheduleTask;
    }

    public void setCalendarMonthListener(MonthListener calendarMonthListener) {
        this.calendarMonthListener = calendarMonthListener;
    }
}
