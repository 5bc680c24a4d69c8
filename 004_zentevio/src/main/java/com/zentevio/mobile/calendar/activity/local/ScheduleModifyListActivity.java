/*
 * Base screen for the schedule edit pickers. It inflates a titled list, and each subclass fills it
 * in createListView with rows built by createItemLayout, storing one ScheduleModifyVO per row in
 * itemDataMap. doOnCreate reads requestCode and the incoming modifyVO from the launching intent,
 * and it builds the list only when requestCode is present. Tapping a row looks up that row's value
 * object, returns it as the "modifyVO" extra with RESULT_OK and closes the screen, so the caller
 * receives the chosen option.
 */
package com.zentevio.mobile.calendar.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.calendar.R;
import com.zentevio.mobile.calendar.vo.ScheduleModifyVO;
import com.zentevio.mobileapp.framework.GActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 日程--修改页面list类activity(提醒/重复/重复截止日期)的基类
 */
public abstract class ScheduleModifyListActivity extends GActivity {
    //ATTR
    protected TextView titleView;
    protected LinearLayout innerLayout;
    protected Button rightBtn;
    protected LayoutInflater layoutInflater;
    protected GActivity activity;
    protected int requestCode = -1;
    protected ScheduleModifyVO modifyVO;
    /**
     * Maps each row view to the value it returns when tapped. Rows are looked up by view identity
     * at click time, so subclasses may add the entry after creating the row.
     */
    protected Map<View, ScheduleModifyVO> itemDataMap = new HashMap<View, ScheduleModifyVO>();

    //METHOD
    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        setContentView(R.layout.l_calendar_modify_schedule_list);
        activity = this;
        titleView = (TextView) findViewById(R.id.titleView);
        rightBtn = (Button) findViewById(R.id.saveBtn);
        innerLayout = (LinearLayout) findViewById(R.id.modifyInnerList);
        layoutInflater = this.getLayoutInflater();

        Button backBtn = (Button) findViewById(R.id.scheduleBackBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleModifyListActivity.this.onBackPressed();
            }
        });

        // With no requestCode extra the default -1 is kept, so the toast is shown and
        // createListView is never called; the list stays empty and modifyVO stays null.
        requestCode = getIntent().getIntExtra("requestCode", -1);
        if (requestCode == -1) {
            Toast.makeText(activity, getString(R.string.requestCode_cannotFind), Toast.LENGTH_LONG).show();
        }
        else {
            modifyVO = (ScheduleModifyVO) getIntent().getSerializableExtra("modifyVO");
            createListView();
        }
    }

    protected View createItemLayout(String itemText, String checkDesc, boolean isChecked) {
        final View itemLayout = layoutInflater.inflate(R.layout.l_calendar_modify_schedule_list_item, null);
        TextView itemView = (TextView) itemLayout.findViewById(R.id.itemText);
        itemView.setText(itemText);
        
        // A null or empty description leaves the description view untouched, which is how the
        // two-argument overload leaves it out.
        if (checkDesc != null && !checkDesc.equals("")) {
            TextView tickDesc = (TextView) itemLayout.findViewById(R.id.tickDesc);
            tickDesc.setVisibility(View.VISIBLE);
            tickDesc.setText(checkDesc);
        }
        
        if (isChecked) {
            View tickView = itemLayout.findViewById(R.id.itemTick);
            tickView.setVisibility(View.VISIBLE);
        }

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // This local holds the tapped row's value, not the incoming modifyVO field that it
                // shadows.
                ScheduleModifyVO modifyVO = itemDataMap.get(itemLayout);
                Bundle bundle = new Bundle();
                bundle.putSerializable("modifyVO", modifyVO);
                intent.putExtras(bundle);
                // setResult must run before onBackPressed finishes the activity, or the caller
                // would not receive the choice.
                ScheduleModifyListActivity.this.setResult(RESULT_OK, intent);
                ScheduleModifyListActivity.this.onBackPressed();
            }
        });
        return itemLayout;
    }

    protected View createItemLayout(String itemText, boolean isChecked) {
        return createItemLayout(itemText, null, isChecked);
    }

    /**
     * Ticks only the first row and does nothing on an empty list; it does not clear ticks on any
     * other row.
     */
    protected void setFirstDefaultChecked() {
        if (innerLayout.getChildCount() > 0) {
            View itemTick = innerLayout.getChildAt(0).findViewById(R.id.itemTick);
            itemTick.setVisibility(View.VISIBLE);
        }
    }

    protected abstract void createListView();
}
