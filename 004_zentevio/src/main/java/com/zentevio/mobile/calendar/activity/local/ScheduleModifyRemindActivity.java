/*
 * Reminder picker that builds ten fixed rows, from no reminder up to seven days before, each
 * paired with a value object holding the remind flag, the amount and the unit. The first row is
 * created ticked. When the incoming modifyVO has reminders on, every row's tick is recomputed so
 * that only rows matching its amount and unit stay visible. Tapping a row returns its value object
 * through the base class.
 */
package com.zentevio.mobile.calendar.activity.local;

import android.view.View;

import com.zentevio.mobile.calendar.CalendarConstants;
import com.zentevio.mobile.calendar.R;
import com.zentevio.mobile.calendar.vo.ScheduleModifyVO;

import java.util.Set;

/**
 * @description 日程--修改界面提醒list
 */
public class ScheduleModifyRemindActivity extends ScheduleModifyListActivity {

    //METHOD
    @Override
    protected void createListView() {
        titleView.setText(getString(R.string.remind));
        View itemLayout0 = createItemLayout(getString(R.string.remind_donot), true);
        View itemLayout2 = createItemLayout(getString(R.string.remind_before_5m), false);
        View itemLayout3 = createItemLayout(getString(R.string.remind_before_15m), false);
        View itemLayout4 = createItemLayout(getString(R.string.remind_before_30m), false);
        View itemLayout5 = createItemLayout(getString(R.string.remind_before_1h), false);
        View itemLayout6 = createItemLayout(getString(R.string.remind_before_2h), false);
        View itemLayout7 = createItemLayout(getString(R.string.remind_before_3h), false);
        View itemLayout8 = createItemLayout(getString(R.string.remind_before_1d), false);
        View itemLayout9 = createItemLayout(getString(R.string.remind_before_2d), false);
        View itemLayout10 = createItemLayout(getString(R.string.remind_before_7d), false);

        innerLayout.addView(itemLayout0);
        innerLayout.addView(itemLayout2);
        innerLayout.addView(itemLayout3);
        innerLayout.addView(itemLayout4);
        innerLayout.addView(itemLayout5);
        innerLayout.addView(itemLayout6);
        innerLayout.addView(itemLayout7);
        innerLayout.addView(itemLayout8);
        innerLayout.addView(itemLayout9);
        innerLayout.addView(itemLayout10);

        int minuteUnit = CalendarConstants.TimeUnitEnum.MINUTE.getVal();
        int hourUnit = CalendarConstants.TimeUnitEnum.HOUR.getVal();
        int dayUnit = CalendarConstants.TimeUnitEnum.DAY.getVal();

        // The no-reminder row stores remind false with amount 0. Because the matching loop below
        // requires remind true, that loop never ticks this row and hides it whenever it runs.
        itemDataMap.put(itemLayout0, createItemData(false, 0, minuteUnit));
        itemDataMap.put(itemLayout2, createItemData(true, 5, minuteUnit));
        itemDataMap.put(itemLayout3, createItemData(true, 15, minuteUnit));
        itemDataMap.put(itemLayout4, createItemData(true, 30, minuteUnit));
        itemDataMap.put(itemLayout5, createItemData(true, 1, hourUnit));
        itemDataMap.put(itemLayout6, createItemData(true, 2, hourUnit));
        itemDataMap.put(itemLayout7, createItemData(true, 3, hourUnit));
        itemDataMap.put(itemLayout8, createItemData(true, 1, dayUnit));
        itemDataMap.put(itemLayout9, createItemData(true, 2, dayUnit));
        itemDataMap.put(itemLayout10, createItemData(true, 7, dayUnit));

        // When modifyVO is null or reminders are off, the loop is skipped and the first row keeps
        // the tick it was created with. Example: an incoming value of remind true, 1, hour ticks
        // only the before-1h row and hides the rest, including no reminder. A value that no row
        // matches, such as 10 minutes, leaves no row ticked.
        if (modifyVO != null && modifyVO.getRemind()) {
            Set<View> keys = itemDataMap.keySet();
            for (View itemLayout : keys) {
                View tick = itemLayout.findViewById(R.id.itemTick);
                ScheduleModifyVO val = itemDataMap.get(itemLayout);
                if (val.getRemind() 
                    &&
                    val.getRemindTime().intValue() == modifyVO.getRemindTime().intValue() 
                    && val.getRemindTimeUnit().intValue() == modifyVO.getRemindTimeUnit()
                        .intValue()) {
                    tick.setVisibility(View.VISIBLE);
                }
                else {
                    tick.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds a fresh value object for each row. Only the reminder fields are set, so the other
     * fields keep whatever the ScheduleModifyVO constructor gives them.
     */
    private ScheduleModifyVO createItemData(boolean remind, int remindTime, int remindUnit) {
        ScheduleModifyVO vo = new ScheduleModifyVO();
        vo.setRemind(remind);
        vo.setRemindTime(remindTime);
        vo.setRemindTimeUnit(remindUnit);
        return vo;
    }

}
