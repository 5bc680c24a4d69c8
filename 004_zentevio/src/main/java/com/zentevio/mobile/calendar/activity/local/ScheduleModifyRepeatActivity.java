/*
 * Repeat-type picker with one row per RepeatTypeEnum constant, in declaration order, each carrying
 * a value object with only that type's value set. The row whose type equals the incoming
 * modifyVO's type is ticked and the rest are hidden. Without an incoming value, the first row is
 * ticked. Tapping a row returns its value through the base class.
 */
package com.zentevio.mobile.calendar.activity.local;

import android.view.View;

import com.zentevio.mobile.calendar.CalendarConstants;
import com.zentevio.mobile.calendar.R;
import com.zentevio.mobile.calendar.vo.ScheduleModifyVO;

import java.util.Set;

/**
 * @description 日程--修改页面重复list界面
 */
public class ScheduleModifyRepeatActivity extends ScheduleModifyListActivity {

    //METHOD
    @Override
    protected void createListView() {
        titleView.setText(getString(R.string.repeat));
        CalendarConstants.RepeatTypeEnum[] repeatTypes = CalendarConstants.RepeatTypeEnum.values();
        for (int i = 0; i < repeatTypes.length; i++) {
            View itemView = createItemLayout(repeatTypes[i].getName(), false);
            innerLayout.addView(itemView);
            ScheduleModifyVO vo = new ScheduleModifyVO();
            vo.setRepeatType(repeatTypes[i].getVal());
            itemDataMap.put(itemView, vo);
        }

        //onclick事件在父类中处理
        //勾选当前的重复类型
        if (modifyVO != null) {
            Set<View> keys = itemDataMap.keySet();
            for (View view : keys) {
                ScheduleModifyVO val = itemDataMap.get(view);
                View tick = view.findViewById(R.id.itemTick);
                // Matching uses equals, so an incoming repeat type that no constant shares leaves
                // every row unticked.
                if (val.getRepeatType().equals(modifyVO.getRepeatType())) {
                    tick.setVisibility(View.VISIBLE);
                }
                else {
                    tick.setVisibility(View.GONE);
                }
            }
        }
        else {
            setFirstDefaultChecked();
        }
    }

}
