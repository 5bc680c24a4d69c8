/*
 * Shows a drop-down navigation list built from the strings sign and attendance_myatt, and asks a
 * MenuListener to hide it. Tapping an entry whose activity differs from the host hands that
 * activity's class name to the host's gapiSendMsgToProc; tapping the host's own entry asks the
 * listener to hide the menu. The menu is also hidden by tapping the slide-up view or by a vertical
 * drag of more than 20 pixels on the slide-up box. Unlike the side menu, this fragment does not
 * close the host after sending.
 */
package com.zentevio.mobile.attendance.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zentevio.mobile.attendance.R;
import com.zentevio.mobile.attendance.activity.local.AttendanceBaseActivity;
import com.zentevio.mobile.attendance.activity.local.AttendanceDetailActivity;
import com.zentevio.mobile.attendance.activity.local.AttendanceMineActivity;
import com.zentevio.mobile.attendance.activity.local.AttendanceSignActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttendanceMenuDropdownFragment extends Fragment {

    private AttendanceBaseActivity baseActivity;

    // 处理菜单的触摸事件
    private float beginPosY = 0;
    /**
     * beginPosY holds the raw Y of the last ACTION_DOWN and endPosY that of ACTION_UP. Both live
     * in fields because they arrive in separate onTouch calls.
     */
    private float endPosY = 0;


    // 菜单下拉事件监听
    private MenuListener menuListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be an AttendanceBaseActivity, or this cast throws ClassCastException.
        baseActivity = (AttendanceBaseActivity) this.getActivity();
        View root = inflater.inflate(R.layout.l_attendance_menu_dropdown, container, false);
        ListView listView = (ListView) root.findViewById(R.id.attMenu_listView);
        TextView view = new TextView(baseActivity);
        view.setHeight(0);
        listView.addFooterView(view, null, true);
        // The adapter holds this list, so the entries added below before setAdapter are what the
        // list shows. The order of the adds fixes the click positions: 0 for sign and 1 for my
        // attendance.
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        SimpleAdapter adapter = new SimpleAdapter(baseActivity, list, R.layout.l_attendance_listview_item,
                new String[]{"menu"},
                new int[]{R.id.attListViewItem_textView});
        //签到
        HashMap<String, Object> itemMap = new HashMap<String, Object>();
        itemMap.put("menu", this.getString(R.string.sign));
        list.add(itemMap);
        //我的考勤
        itemMap = new HashMap<String, Object>();
        itemMap.put("menu", this.getString(R.string.attendance_myatt));
        list.add(itemMap);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Comparing the host's class name stops a tap on the current screen's entry from
                // opening that screen again; that case falls through to hiding the menu. For
                // example, with AttendanceMineActivity as host, position 1 hides the menu and
                // position 0 sends AttendanceSignActivity's name.
                String className = baseActivity.getClass().getName();
                if (position == 0 && !className.equals(AttendanceSignActivity.class.getName())) {
                    baseActivity.gapiSendMsgToProc(new IGcontext.ProcParam(AttendanceSignActivity.class.getName(), null, null, null,null));
                } else if (position == 1 && !className.equals(AttendanceMineActivity.class.getName())) {
                    baseActivity.gapiSendMsgToProc(new IGcontext.ProcParam(AttendanceMineActivity.class.getName(), null, null, null,null));
                } else if (position == 2 && !className.equals(AttendanceDetailActivity.class.getName())) {
                    baseActivity.gapiSendMsgToProc(new IGcontext.ProcParam(AttendanceDetailActivity.class.getName(), null, null, null,null));
                } else {
                    if (menuListener != null) {
                        menuListener.onHideMenuDropdown();
                    }
                }

            }

        });
        //隐藏菜单的触摸事件
        LinearLayout body = (LinearLayout) root.findViewById(R.id.attHeaderSlideUpBox);
        body.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) { // 点下
                    beginPosY = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) { // 抬起
                    endPosY = event.getRawY();
                    // The drag direction does not matter. A press at y=300 and a release at y=315
                    // gives 15 and keeps the menu open, while a release at y=330 or y=270 gives 30
                    // and hides it.
                    if (Math.abs(endPosY - beginPosY) > 20) {
                        if (menuListener != null) {
                            menuListener.onHideMenuDropdown();
                        }
                    }
                }
                // Returning true, including for ACTION_DOWN, keeps the rest of the gesture coming
                // to this listener, so ACTION_UP arrives here.
                return true;
            }
        });
        //隐藏菜单的单击事件
        View hideMenu = root.findViewById(R.id.attHeaderSlideUp);
        hideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    // This is the third way of hiding the menu, alongside the drag and the tap on
                    // the host's own entry, and all three call the same listener method.
                    menuListener.onHideMenuDropdown();
                }
            }

        });


        return root;
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * 状态改变监听
     */
    public static interface MenuListener {
        public void onHideMenuDropdown();
    }

}
