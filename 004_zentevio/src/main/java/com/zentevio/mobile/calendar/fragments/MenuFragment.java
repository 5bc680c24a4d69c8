/*
 * Builds the calendar's side menu from a layout and wires its three rows to the month view, the
 * schedule list and the messages screen. onCreateView records the host activity's class name.
 * initItem compares each row's target class name with it: the row for the current screen is only
 * recolored, and every other row gets a click listener that asks the host GActivity to open its
 * target.
 */
package com.zentevio.mobile.calendar.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentevio.mobile.calendar.R;
import com.zentevio.mobile.calendar.activity.local.MonthlyActivity;
import com.zentevio.mobile.calendar.activity.local.MsgsActivity;
import com.zentevio.mobile.calendar.activity.local.SchedulesActivity;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.IGcontext;

/**
 * 侧边菜单：月视图、日程列表、消息
 */
public class MenuFragment extends Fragment {
    private GActivity mActivity;
    private String mClassName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be a GActivity. Its class name is kept so each row can
        // tell whether it points at the current screen.
        mActivity = (GActivity) getActivity();
        mClassName = mActivity.getClass().getName();
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.l_calendar_menu, container, false);
        LinearLayout list = (LinearLayout) root.findViewById(R.id.calMenuList);
        initItem((TextView) list.findViewById(R.id.calMenuItemMonthlyCalendar), MonthlyActivity.class.getName());
        initItem((TextView) list.findViewById(R.id.calMenuItemSchedule), SchedulesActivity.class.getName());
        initItem((TextView) list.findViewById(R.id.calMenuItemMsgs), MsgsActivity.class.getName());
        return root;
    }

    /**
     * The item of the current screen is highlighted and does nothing. The month and list views
     * replace each other; the messages screen opens on top, so back returns here.
     */
    private void initItem(TextView itemView, final String itemClassName) {
        if (mClassName.equals(itemClassName)) {
            itemView.setTextColor(getResources().getColor(R.color.menu_selected_item_text_color));
            return;
        }
        itemView.setTextColor(getResources().getColor(R.color.menu_normal_item_text_color));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClassName.equals(SchedulesActivity.class.getName())) {
                    // Opening the list clears the month view's static selection. On its next month
                    // load the month view then falls back to today, or to the loaded date when
                    // today is outside that month.
                    MonthlyMonthFragment.selectedDay = "";
                }
                if (itemClassName.equals(MsgsActivity.class.getName())) {
                    mActivity.gapiSendMsgToProc(new IGcontext.ProcParam(itemClassName, null, null, null, null));
                    return;
                }
                // The target is requested without animation first, and only then does
                // gapiProcClose close the current screen.
                mActivity.gapiSendMsgToProcNotAnim(new IGcontext.ProcParam(itemClassName, null, null, null, null));
                mActivity.gapiProcClose();
            }
        });
    }
}
