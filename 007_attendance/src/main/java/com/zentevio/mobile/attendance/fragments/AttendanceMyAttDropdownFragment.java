/*
 * Supplies the My Attendance filter list as the left pane of the shared search dropdown.
 */
package com.zentevio.mobile.attendance.fragments;

/**
 * 考勤-我的考勤页面顶部筛选条件下拉Fragment
 * 
 */
public class AttendanceMyAttDropdownFragment extends AttendanceSearchDropdownFragment
{
  
  @Override
  protected AttendanceListConditionFragment createLeftFragment()
  {
    return new AttendanceMyAttListConditionFragment();
  }

}
