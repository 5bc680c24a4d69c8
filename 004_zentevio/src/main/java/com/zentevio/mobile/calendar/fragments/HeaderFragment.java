package com.zentevio.mobile.calendar.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.calendar.CalendarConstants;
import com.zentevio.mobile.calendar.CommonFunc;
import com.zentevio.mobile.calendar.R;
import com.zentevio.mobile.calendar.activity.local.ScheduleModifyActivity;
import com.zentevio.mobile.calendar.listener.HeaderListener;
import com.zentevio.mobile.calendar.vo.CalendarItem;
import com.zentevio.mobile.calendar.vo.CalendarShareItem;
import com.zentevio.mobile.calendar.vo.CalendarsBox;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeaderFragment extends Fragment {

    private GActivity mActivity;

    private LayoutInflater mInflater;

    private RelativeLayout mBackBtn;

    private LinearLayout mTitleLayout;

    private TextView mTitleView;

    private ImageView mArrowView;

    private ImageButton mAddBtn;

    private FrameLayout mDropdownLayout;

    private LinearLayout mCalendarsLayout;

    private RelativeLayout mTailLayout;

    private CalendarsBox mCalendarBox;

    private HeaderListener headerListener;

    private CalendarItem mSelectedCalendarItem;

    private long mInitCalendarId = 0;

    private boolean mIsSelectedCalendarEditable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.l_calendar_header, null);
        mInflater = inflater;
        mActivity = (GActivity) getActivity();
        mInitCalendarId = getArguments().getLong("selectedCalendarId");
        mBackBtn = (RelativeLayout) root.findViewById(R.id.headerBackBtn);
        mTitleLayout = (LinearLayout) root.findViewById(R.id.headerTitleLayout);
        mTitleView = (TextView) root.findViewById(R.id.headerTitle);
        mArrowView = (ImageView) root.findViewById(R.id.headerArrow);
        mAddBtn = (ImageButton) root.findViewById(R.id.headerRightBtn);
        mDropdownLayout = (FrameLayout) root.findViewById(R.id.headerDropdownLayout);
        mCalendarsLayout = (LinearLayout) root.findViewById(R.id.headerCalendarsLayout);
        mTailLayout = (RelativeLayout) root.findViewById(R.id.headerTailLayout);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerListener != null)
                    headerListener.onClickBack();
            }
        });
        mTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDropdown();
                if (headerListener != null)
                    headerListener.onClickTitle();
            }
        });
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent selectIntent = new Intent(mActivity, ScheduleModifyActivity.class);
                CalendarItem selectedCalendarItem;
                if (!mIsSelectedCalendarEditable) {
                    // A non-editable calendar is selected, so the new schedule goes into the first own calendar
                    if (mCalendarBox == null || mCalendarBox.getMyList() == null || mCalendarBox.getMyList().isEmpty()) {
                        return;
                    } else {
                        selectedCalendarItem = mCalendarBox.getMyList().get(0);
                        selectIntent.putExtra("calendarId", selectedCalendarItem.getId());
                        selectIntent.putExtra("calendarName", selectedCalendarItem.getName());
                    }
                } else {
                    if (mSelectedCalendarItem == null) {
                        return;
                    }
                    selectedCalendarItem = mSelectedCalendarItem;
                    selectIntent.putExtra("calendarId", selectedCalendarItem.getId());
                    selectIntent.putExtra("calendarName", selectedCalendarItem.getName());
                }
                IGcontext.ProcParam proc = new IGcontext.ProcParam(
                        ScheduleModifyActivity.class.getName(),
                        selectIntent, null, null);
                proc.requestCode = 9;
                mActivity.gapiSendMsgToProc(proc);
            }
        });
        mTailLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    toggleDropdown();
                    if (headerListener != null)
                        headerListener.onClickCalendarItem(0L);
                }
                return true;
            }
        });
        hideDropdown();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestCalendars();
    }

    private void requestCalendars() {
        Map<String, Object> param = new HashMap<String, Object>();
        HcFactory.getGlobalHc().postAsyn(CalendarConstants.URL_CALENDAR_LIST, param,
                new TypeToken<ZentevioRestapiRes<CalendarsBox>>() {
                }, new HcAsyncTaskPostExe<CalendarsBox>() {
            @Override
            public void ok(final CalendarsBox data) {
                if (!isAdded()) {
                    return;
                }
                mCalendarBox = data;
                List<CalendarItem> myList = mCalendarBox.getMyList();
                List<CalendarShareItem> shareList = mCalendarBox.getShareList();
                CalendarItem calendarItem;
                CalendarShareItem calendarShareItem;
                for (int i = 0; i < myList.size(); i++) {
                    calendarItem = myList.get(i);
                    addCalendarItem(calendarItem, true, "");
                    if (mInitCalendarId == calendarItem.getId()) {
                        mSelectedCalendarItem = calendarItem;
                        mTitleView.setText(calendarItem.getName());
                    }
                }
                TextView shareTitleItem = (TextView) mInflater.inflate(R.layout.l_calendar_header_dropdown_title_item, null);
                shareTitleItem.setText(getString(R.string.calendar_other));
                mCalendarsLayout.addView(shareTitleItem);
                for (int i = 0; i < shareList.size(); i++) {
                    calendarShareItem = shareList.get(i);
                    calendarItem = calendarShareItem.getCalendar();
                    if (calendarShareItem.getUser() == null) {
                        addCalendarItem(calendarItem, calendarShareItem.getEditable(), "", true);
                    } else {
                        addCalendarItem(calendarItem, calendarShareItem.getEditable(), calendarShareItem.getUser().getName(), true);
                    }
                    if (mInitCalendarId == calendarItem.getId()) {
                        mSelectedCalendarItem = calendarItem;
                        mIsSelectedCalendarEditable = calendarShareItem.getEditable();
                        mTitleView.setText(calendarItem.getName());
                    }
                }
                if (mInitCalendarId == 0) {
                    if (!myList.isEmpty()) {
                        mSelectedCalendarItem = myList.get(0);
                        mTitleView.setText(myList.get(0).getName());
                    }
                }
                if (headerListener != null) {
                    headerListener.obtainedCalendars(data);
                }
            }
        });
    }

    public void addCalendarItem(final CalendarItem calendarItem, final boolean editable, String userName) {
        addCalendarItem(calendarItem, editable, userName, true);
    }

    public void addCalendarItem(final CalendarItem calendarItem, final boolean editable, String userName, boolean clickable) {
        LinearLayout itemLayout = (LinearLayout) mInflater.inflate(R.layout.l_calendar_header_dropdown_item, null);
        TextView calendarNameView = (TextView) itemLayout.findViewById(R.id.itemCalendarName);
        calendarNameView.setText(calendarItem.getName());
        if (!userName.equals("")) {
            TextView userNameView = (TextView) itemLayout.findViewById(R.id.itemUserName);
            userNameView.setText("(" + userName + ")");
        }
        mCalendarsLayout.addView(itemLayout);
        if (clickable) {
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleDropdown();
                    mSelectedCalendarItem = calendarItem;
                    mIsSelectedCalendarEditable = editable;
                    mTitleView.setText(calendarItem.getName());
                    if (headerListener != null)
                        headerListener.onClickCalendarItem(calendarItem.getId());
                }
            });
        }
    }

    public void showDropdown() {
        mBackBtn.setVisibility(View.GONE);
        mAddBtn.setVisibility(View.GONE);
        mDropdownLayout.setVisibility(View.VISIBLE);
        mTailLayout.setVisibility(View.VISIBLE);
    }

    public void hideDropdown() {
        mBackBtn.setVisibility(View.VISIBLE);
        mAddBtn.setVisibility(View.VISIBLE);
        mDropdownLayout.setVisibility(View.GONE);
        mTailLayout.setVisibility(View.GONE);
    }

    public void toggleDropdown() {
        if (mDropdownLayout.isShown()) {
            CommonFunc.rotateDown(mArrowView, getActivity());
            hideDropdown();
        } else {
            CommonFunc.rotateUp(mArrowView, getActivity());
            showDropdown();
        }
    }

    public CalendarsBox getCalendarsBox() {
        return mCalendarBox;
    }

    public void setHeaderListener(HeaderListener headerListener) {
        this.headerListener = headerListener;
    }
}
