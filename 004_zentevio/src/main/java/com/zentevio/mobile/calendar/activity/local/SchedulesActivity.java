/*
 * Shows one month of calendar entries as a scrolling list: a title row for each day that has
 * entries, followed by rows for that day's schedules, birthdays, festival and holiday.
 * ScheduleTask does the fetching and reports back through obtainedCalendars and
 * obtainedSchedulesByMonth. Every request is preceded by startLoading, which sets mIsLoading and
 * puts a loading view in the list; the month callback clears the flag again, and most handlers do
 * nothing while it is set. Horizontal swipes move between months, vertical scrolling hides or
 * shows the header, and taps on schedule rows are recognised by the scroll view and replayed to
 * the row, which then opens the detail screen.
 */
package com.zentevio.mobile.calendar.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.calendar.CalendarConstants;
import com.zentevio.mobile.calendar.CommonFunc;
import com.zentevio.mobile.calendar.R;
import com.zentevio.mobile.calendar.common.SchedulesCommonEventHandler;
import com.zentevio.mobile.calendar.interfaces.ITab;
import com.zentevio.mobile.calendar.listener.ScheduleListener;
import com.zentevio.mobile.calendar.task.ScheduleTask;
import com.zentevio.mobile.calendar.view.CustomLinearLayout;
import com.zentevio.mobile.calendar.vo.BirthdayItem;
import com.zentevio.mobile.calendar.vo.CalendarsBox;
import com.zentevio.mobile.calendar.vo.FestItem;
import com.zentevio.mobile.calendar.vo.ScheduleItem;
import com.zentevio.mobile.calendar.vo.ScheduleVo;
import com.zentevio.mobile.calendar.vo.SchedulesRespVO;
import com.zentevio.mobile.library.component.CustomScrollView;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.IGcontext;
import com.nineoldandroids.view.ViewHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SchedulesActivity extends BaseActivity implements ScheduleListener, ITab {

    /**
     * Sends the schedule requests and calls this activity back through its ScheduleListener
     * methods.
     */
    private ScheduleTask mScheduleTask;
    private TextView mDateTitleView;
    private GActivity mActivity;
    private CustomScrollView mScrollView;
    private LayoutInflater mInflater;
    private CustomLinearLayout mRowsLayout;
    /**
     * Set by onMouseUp just before it replays the stored down event, so the row's touch listener
     * treats that replayed ACTION_DOWN as a confirmed tap rather than a new press; the listener
     * resets it.
     */
    private boolean mIsItemClicked = false;
    /**
     * A copy made with MotionEvent.obtain, because the framework reuses the event object it passes
     * to touch listeners.
     */
    private MotionEvent mDownEvent;
    /**
     * The schedule row that got the last ACTION_DOWN; cleared after every mouse-up so a later tap
     * cannot replay an old row.
     */
    private View mDownView;
    /**
     * Marks a pending scroll to today's row, carried out by the layout listener once the requested
     * month is laid out.
     */
    private boolean mIsScrollToTodayItem = false;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {

        setContentView(R.layout.l_calendar_schedules);

        super.doOnCreate(savedInstanceState);

        mActivity = this;

        mInflater = getLayoutInflater();

        mScheduleTask = new ScheduleTask();
        mScheduleTask.setStartDayMode(1);
        mScheduleTask.setScheduleListener(this);

        mScrollView = (CustomScrollView)findViewById(R.id.scrollView);
        mRowsLayout = (CustomLinearLayout)findViewById(R.id.schedulesRows);
        mRowsLayout.setOnSizeChangedListener(new CustomLinearLayout.OnChangedListener() {

            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
            }

            @Override
            public void onLayoutChanged(boolean changed, int l, int t, int r, int b) {
                // The scroll waits for loading to finish and for a layout pass that changed
                // bounds, because scrollToTodayView reads the row's laid-out position.
                if (mIsScrollToTodayItem && !mIsLoading && changed) {
                    scrollToTodayView();
                }
            }

        });

        Button todayBtn = (Button)findViewById(R.id.schedulesTodayBtn);
        mDateTitleView = (TextView)findViewById(R.id.schedulesDateTitle);
        ImageView titleDateArrow = (ImageView)findViewById(R.id.schedulesDateTitleArrow);

        SchedulesCommonEventHandler commonEventHandler = new SchedulesCommonEventHandler(this, todayBtn, mDateTitleView, titleDateArrow);
        commonEventHandler.setSchedulesCommonEventLister(new SchedulesCommonEventHandler.SchedulesCommonEventLister() {

            @Override
            public void onClickTodayBtn() {
                if (mIsLoading) {
                    return;
                }

                Calendar date = Calendar.getInstance();
                // The month index and the shown year-month title are compared. When both match,
                // the rows already on screen are used and no request is sent.
                if (mScheduleTask.getSearchMonth() == date.get(Calendar.MONTH)
                        && CalendarConstants.FORMAT_NY.format(date.getTime()).equals(mDateTitleView.getText().toString())) {
                    scrollToTodayView();

                } else if (!mIsLoading) {
                    startLoading();
                    // Raised only on this path, so the month that arrives is scrolled to today's
                    // title row.
                    mIsScrollToTodayItem = true;
                    mScheduleTask.requestSchedules(date);
                }
            }

            @Override
            public void onDateSelected(int year, int month, int day) {
                if (mIsLoading) {
                    return;
                }

                // The month holding the picked day is requested; no scroll to today is queued
                // here.
                startLoading();
                mScheduleTask.requestSchedules(year, month, day);
            }
        });

        mScrollView.setOnScrollViewListener(new CustomScrollView.ScrollViewListener() {

            @Override
            public void onScreenScrollUp(float x, float oldx) {
                // Scrolling up hides the header; scrolling down shows it again.
                hideHeaderAndFooter();
            }

            @Override
            public void onScreenScrollLeft(float x, float oldx) {
                // The loading guard keeps a second month request from starting while one is still
                // running.
                if (!mIsLoading) {
                    startLoading();
                    mScheduleTask.requestNextMonth(); // Request Next Month
                }
            }

            @Override
            public void onScreenScrollRight(float x, float oldx) {
                if (!mIsLoading) {
                    startLoading();
                    mScheduleTask.requestLastMonth(); // Request Last Month
                }
            }

            @Override
            public void onScreenScrollDown(float x, float oldx) {
                showHeaderAndFooter();
            }

            @Override
            public void onScrollEnded() {
            }

            @Override
            public void onMouseUp(MotionEvent ev, MotionEvent downEv) {
                // A tap is a down and up within 5 raw pixels on both axes: down at (100,200) and
                // up at (103,204) counts, up at (106,200) does not. Only then is the stored down
                // event sent to the row, with mIsItemClicked raised.
                float downX = downEv.getRawX();
                float downY = downEv.getRawY();

                float upX = ev.getRawX();
                float upY = ev.getRawY();

                if (Math.abs(upX-downX) < 5 && Math.abs(upY-downY) < 5 && mDownView != null) {
                    mIsItemClicked = true;
                    mDownView.dispatchTouchEvent(mDownEvent);
                }
                mDownView = null;

            }
        });

        startLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results that carry an Intent are handled; a "refresh" extra of true reloads the
        // current selection.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        boolean refresh = data.getBooleanExtra("refresh", false);
        if (refresh) {
            startLoading();
            mScheduleTask.requestSchedules();
        }
    }

    @Override
    public void onBackPressed() {
        // While the body is hidden, Back toggles the header dropdown and calls show() instead of
        // leaving the activity.
        if (!mBodyLayout.isShown()) {
            mHeaderFragment.toggleDropdown();
            show();
        } else {
            super.onBackPressed();
        }
    }


    private void showHeaderAndFooter() {
        mHeaderLayout.setVisibility(View.VISIBLE);
    }

    private void hideHeaderAndFooter() {
        mHeaderLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClickCalendarItem(long calendarId) {

        // show() runs before the loading check, so it happens even when the click is otherwise
        // ignored; an id of 0 sends no request.
        show();
        if (mIsLoading) {
            return;
        }

        if (calendarId != 0) {
            startLoading();
            mScheduleTask.requestSchedules(calendarId);
        }
    }

    @Override
    public void obtainedCalendars(CalendarsBox calendarsBox) {
        // With no calendar chosen yet (id 0), the first entry of the user's own list is used; if
        // that list is empty the request still goes out with id 0. No startLoading is called here,
        // so the loading view added in doOnCreate stays until the month arrives.
        if (mSelectedCalendarId == 0 && calendarsBox.getMyList().size() > 0) {
            mSelectedCalendarId = calendarsBox.getMyList().get(0).getId();
        }

        mScheduleTask.requestSchedules(Calendar.getInstance(), mSelectedCalendarId);
    }

    @Override
    public void obtainedSchedulesByMonth(SchedulesRespVO data, Calendar firstDayOfMonth) {
        mDateTitleView.setText(CalendarConstants.FORMAT_NY.format(firstDayOfMonth.getTime()));
        // Removes the loading view as well as any old rows.
        mRowsLayout.removeAllViews();

        List<ScheduleItem> items = data.getItems();
        try {
            int len = items.size();
            for (int i = 0; i < len; i++) {
                ScheduleItem item = items.get(i);
                List<ScheduleVo> scheduleVOList = item.getScheduleList();
                List<BirthdayItem> birthdayList = item.getBirthdayList();
                FestItem festivalItem = item.getFestival();
                FestItem festivalItem_holiday = item.getHoliday();

                // Days with nothing to show get no title row, so only days with entries appear.
                if (scheduleVOList.size() + birthdayList.size() == 0 && festivalItem == null && festivalItem_holiday == null) {
                    continue;
                }

                RelativeLayout titleItem = (RelativeLayout) getLayoutInflater().inflate(R.layout.l_calendar_schedules_title_item, null);
                TextView titleItemText = (TextView) titleItem.findViewById(R.id.schedulesTitleItem);
                // A day string that fails to parse ends the whole loop: rows already added stay,
                // the rest of the month is dropped.
                Date scheduleDate = CalendarConstants.FORMAT_YMD.parse(item.getDay());
                Calendar c = Calendar.getInstance();
                c.setTime(scheduleDate);
                // Calendar.MONTH is zero-based, hence the +1: a March 5 entry is shown with 3 and
                // 5.
                String titleText = getString(R.string.format_MM_dd_week,
                        c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                        CommonFunc.getWeek(c.get(Calendar.DAY_OF_WEEK)));
                titleItemText.setText(titleText);
                // The tag keeps the zero-based month, e.g. "2-5" for March 5, to match the key
                // built in scrollToTodayView; schedule rows append the schedule id to it.
                String itemTag = c.get(Calendar.MONTH) + "-" + c.get(Calendar.DAY_OF_MONTH);
                titleItem.setTag(itemTag);
                mRowsLayout.addView(titleItem);

                for (final ScheduleVo scheduleVo : scheduleVOList) {
                    final RelativeLayout itemLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.l_calendar_schedules_item, null);
                    TextView itemText = (TextView) itemLayout.findViewById(R.id.schedulesItem);
                    TextView itemTime = (TextView) itemLayout.findViewById(R.id.schedulesItemTime);
                    itemText.setText(scheduleVo.getSchedule().getSummary());
                    if (scheduleVo.getSchedule().getWholeDay()) {
                        itemTime.setText(getString(R.string.whole_day));

                    } else {
                        itemTime.setText(scheduleVo.getHourMinute());
                    }

                    itemLayout.setTag(itemTag + "-" + scheduleVo.getSchedule().getId());
                    mRowsLayout.addView(itemLayout);

                    itemLayout.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            // A first press stores a copy of the event and the row and returns
                            // false, so the scroll view still gets the gesture and can judge it as
                            // scroll or tap.
                            if (event.getAction() == MotionEvent.ACTION_DOWN && !mIsItemClicked) {
                                mDownEvent = MotionEvent.obtain(event);
                                mDownView = itemLayout;
                            } else if (event.getAction() == MotionEvent.ACTION_DOWN && mIsItemClicked) {
                                // This ACTION_DOWN is the replay from onMouseUp; the flag is reset
                                // before the detail screen opens, and returning true consumes the
                                // event.
                                mIsItemClicked = false;

                                // move to detail activity
                                Intent intent = new Intent();
                                intent.putExtra("scheduleVO", scheduleVo);
                                IGcontext.ProcParam param = new IGcontext.ProcParam(ScheduleActivity.class.getName(), intent, null, null);
                                // onActivityResult does not check this code; any OK result with
                                // "refresh" true reloads.
                                param.requestCode = 3;
                                mActivity.gapiSendMsgToProc(param);

                                return true;
                            }

                            return false;
                        }
                    });

                }

                // Birthday, festival and holiday rows get no tag and no touch listener, so they
                // cannot be tapped and are never scroll targets; each is shown as all-day.
                for (int j = 0; j < birthdayList.size(); j++) {
                    BirthdayItem birthdayItem = birthdayList.get(j);

                    RelativeLayout itemLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.l_calendar_schedules_item, null);
                    TextView itemText = (TextView) itemLayout.findViewById(R.id.schedulesItem);
                    TextView itemTime = (TextView) itemLayout.findViewById(R.id.schedulesItemTime);
                    itemTime.setCompoundDrawables(null, null, null, null); // Remove the time view's icons.
                    itemText.setText(birthdayItem.getName() + getString(R.string.birthday_whose));
                    itemTime.setText(getString(R.string.whole_day));
                    mRowsLayout.addView(itemLayout);
                }

                if (festivalItem != null) {
                    RelativeLayout itemLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.l_calendar_schedules_item, null);
                    TextView itemText = (TextView) itemLayout.findViewById(R.id.schedulesItem);
                    TextView itemTime = (TextView) itemLayout.findViewById(R.id.schedulesItemTime);
                    itemTime.setCompoundDrawables(null, null, null, null); // Remove the time view's icons.
                    itemText.setText(festivalItem.getLabel());
                    itemTime.setText(getString(R.string.whole_day));
                    mRowsLayout.addView(itemLayout);
                }

                if (festivalItem_holiday != null) {
                    RelativeLayout itemLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.l_calendar_schedules_item, null);
                    TextView itemText = (TextView) itemLayout.findViewById(R.id.schedulesItem);
                    TextView itemTime = (TextView) itemLayout.findViewById(R.id.schedulesItemTime);
                    itemTime.setCompoundDrawables(null, null, null, null); // Remove the time view's icons.
                    itemText.setText(festivalItem_holiday.getLabel());
                    itemTime.setText(getString(R.string.whole_day));
                    mRowsLayout.addView(itemLayout);
                }

            }
        } catch (ParseException e) {
            Log.e(getLogTag(), e.getMessage());
        }

        // The list was emptied at the start of this method, so no children means no day had
        // entries or the first day failed to parse.
        if (mRowsLayout.getChildCount() == 0) {
            View noDataWrapper = getLayoutInflater().inflate(R.layout.l_calendar_no_data, null);
            mRowsLayout.addView(noDataWrapper);
        }

        // Clearing the flag unblocks swipes, the Today button, date picking and any pending scroll
        // to today.
        mIsLoading = false;
    }

    private void startLoading() {
        // Callers run this before each request; the flag stays set until obtainedSchedulesByMonth
        // clears it.
        mIsLoading = true;

        mRowsLayout.removeAllViews();

        View lloadingWrapper = mInflater.inflate(R.layout.l_calendar_loading, null);
        mRowsLayout.addView(lloadingWrapper);
    }

    private void scrollToTodayView() {
        // Scroll to today's schedules.
        Calendar date = Calendar.getInstance();
        int day = date.get(Calendar.DAY_OF_MONTH);
        // If today has no title row, because it has no entries or another month is shown, nothing
        // scrolls, yet the pending flag is still cleared below.
        View view = mRowsLayout.findViewWithTag(date.get(Calendar.MONTH) + "-" + day);
        if (view != null) {
            // ViewHelper gives the row's position inside mRowsLayout, including any translation.
            int toX = (int) ViewHelper.getX(view);
            int toY = (int) ViewHelper.getY(view);
            mScrollView.scrollTo(toX, toY);
        }

        mIsScrollToTodayItem = false;
    }

    @Override
    public int getTabId() {
        // Identifies the footer tab this screen belongs to.
        return R.id.footerTabSchedule;
    }

}
