/*
 * Dropdown variant without a left list condition: createLeftFragment returns null.
 */
package com.zentevio.mobile.attendance.fragments;

public class AttendanceDetailDropdownFragment extends AttendanceSearchDropdownFragment {
    // 无左侧列表条件
    @Override
    protected AttendanceListConditionFragment createLeftFragment() {
        return null;
    }

}
