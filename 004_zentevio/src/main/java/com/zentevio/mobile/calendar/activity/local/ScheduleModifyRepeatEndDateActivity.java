/*
 * Repeat end-date picker with two rows: no limit, and set an end date. The no-limit row uses the
 * base click handling and returns a value object with the end date cleared. The end-date row's
 * listener is replaced so that a tap opens a date-time scroller dialog. The picked date is written
 * into that row's value object, which is returned with RESULT_OK before the screen closes.
 */
package com.zentevio.mobile.calendar.activity.local;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zentevio.mobile.calendar.CommonFunc;
import com.zentevio.mobile.calendar.R;
import com.zentevio.mobile.calendar.vo.ScheduleModifyVO;
import com.zentevio.mobile.library.component.DateTimeScroller;
import com.zentevio.mobile.library.component.DateTimeScrollerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * @description 日程--修改页面重复截止日期界面
 */
public class ScheduleModifyRepeatEndDateActivity extends ScheduleModifyListActivity {

    //METHOD
    @Override
    protected void createListView() {
        titleView.setText(getString(R.string.date_limit));
        boolean firstChecked = true;
        String defaultEndDate = "";
        // Expects modifyVO from the intent. A null flag is stored as false first, because the next
        // check unboxes it and the dialog code reads the same field later.
        if (modifyVO.getHasRepeatEndDate() == null) {
            modifyVO.setHasRepeatEndDate(false);
        }
        // When an end date exists, the second row is ticked and shows the formatted date as its
        // description. Otherwise the description is empty and stays hidden.
        if (modifyVO.getHasRepeatEndDate()) {
            firstChecked = false;
            defaultEndDate = CommonFunc.formatString(modifyVO.getRepeatEndDate());
        }

        final View itemView1 = createItemLayout(getString(R.string.date_unlimit), firstChecked);
        final View itemView2 = createItemLayout(getString(R.string.setEndDate), defaultEndDate, !firstChecked);

        innerLayout.addView(itemView1);
        innerLayout.addView(itemView2);

        ScheduleModifyVO vo1 = new ScheduleModifyVO();
        vo1.setRepeatEndDate(null);
        vo1.setHasRepeatEndDate(false);

        ScheduleModifyVO vo2 = new ScheduleModifyVO();
        vo2.setRepeatEndDate(modifyVO.getRepeatEndDate());
        vo2.setHasRepeatEndDate(true);

        itemDataMap.put(itemView1, vo1);
        itemDataMap.put(itemView2, vo2);

        //除了点击"不限制"，其他都自己处理
        itemView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimeScrollerDialog.OnDateTimeSetListener dtl = new DateTimeScrollerDialog.OnDateTimeSetListener() {
                    @Override
                    public void onDateTimeSet(DateTimeScroller arg0, int year, int monthOfYear,
                            int dayOfMonth, int hour, int minute) {
                        // This is the same vo2 object stored in itemDataMap, so it is changed in
                        // place.
                        ScheduleModifyVO vo = ScheduleModifyRepeatEndDateActivity.this.itemDataMap
                                .get(itemView2);

                        //月
                        String month = String.valueOf(monthOfYear + 1);
                        String day = String.valueOf(dayOfMonth);
                        if (monthOfYear + 1 < 10) {
                            month = "0" + month;
                        }
                        if (dayOfMonth < 10) {
                            day = "0" + day;
                        }
                        vo.setRepeatEndDate(year + "-" + month + "-" + day);
                        vo.setHasRepeatEndDate(true);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("modifyVO", vo);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        ScheduleModifyRepeatEndDateActivity.this.setResult(RESULT_OK, intent);
                        ScheduleModifyRepeatEndDateActivity.this.onBackPressed();
                    }
                };
                // Both calendars start at the current time. The default one is moved to the stored
                // end date when one exists; a parse failure is only logged, which leaves the
                // dialog on today.
                Calendar defaultCalendar = Calendar.getInstance();
                Calendar startCalendar = Calendar.getInstance();
                if (ScheduleModifyRepeatEndDateActivity.this.modifyVO.getHasRepeatEndDate()) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd", Locale.CHINESE);
                    try {
                        defaultCalendar.setTime(sdf.parse(ScheduleModifyRepeatEndDateActivity.this.modifyVO
                                .getRepeatEndDate()));
                    }
                    catch (ParseException e) {
                        Log.e(getLogTag(), "\u683c\u5f0f\u5316\u5f00\u59cb\u65e5\u671f\u51fa\u9519:" + e.getMessage());
                    }
                }
                AlertDialog dialog = new DateTimeScrollerDialog(
                        ScheduleModifyRepeatEndDateActivity.this, dtl, 7,
                        defaultCalendar, startCalendar, null, "\u622a\u6b62\u65f6\u95f4");
                dialog.show();
            }
        });
    }

}
