/*
 * Hosts the search dropdown: a left list-filter pane built by the subclass and a right date-range
 * pane, both added hidden as child fragments, plus a backdrop that closes the dropdown. Each
 * pane's callback is relayed unchanged to the one SubmitListener set through SetSubmitListener.
 * Events that arrive while no listener is set are dropped. Showing the panes is left to callers,
 * who reach them through getLeftFragment and getRightFragment once onCreateView has run.
 */
package com.zentevio.mobile.attendance.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentevio.mobile.attendance.R;
import com.zentevio.mobile.attendance.activity.local.AttendanceBaseActivity;

/**
 * 考勤-顶部筛选条件下拉Fragment
 * 
 */
public abstract class AttendanceSearchDropdownFragment extends Fragment
{
  /**
   * Child fragment manager, so both panes are nested inside this fragment's own view.
   */
  private FragmentManager mFragmentManager;
  protected SubmitListener submitListener;
  protected LinearLayout mGlueLayout;
  protected AttendanceListConditionFragment mLeftConditionFragment;
  protected AttendanceDatesConditionFragment mRightConditionFragment;
  protected Activity mActivity;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    mFragmentManager = getChildFragmentManager();
    // The cast requires the host activity to be an AttendanceBaseActivity; any other host throws
    // ClassCastException.
    mActivity = (AttendanceBaseActivity)getActivity();

    View root = inflater.inflate(R.layout.l_attendance_search_dropdown, container, false);

    mGlueLayout = (LinearLayout)root.findViewById(R.id.attConditionsGlue);
    // A tap on the glue area outside the panes asks the listener to close the dropdown.
    mGlueLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // 关闭下拉选择栏
        if (submitListener != null)
        {
          submitListener.onColseDropdown();
        }
      }
    });

    // Made by the subclass hook; the selection listener is set right after commit, which runs
    // asynchronously, so the object exists even if its view does not yet.
    mLeftConditionFragment = createLeftFragment();
    FragmentTransaction transaction = mFragmentManager.beginTransaction();
    transaction.replace(R.id.attLeftConditionContainer, mLeftConditionFragment);
    transaction.hide(mLeftConditionFragment);
    transaction.commit();

    mLeftConditionFragment.SetListViewSelectedListener(new AttendanceListConditionFragment.ListViewSelectedListener()
    {
      @Override
      public void onListViewItem(int selectedItem, String itemText)
      {
        if (submitListener != null)
        {
          submitListener.onListViewItem(selectedItem, itemText);
        }
      }
    });

    mRightConditionFragment = new AttendanceDatesConditionFragment();
    FragmentTransaction rightTransaction = mFragmentManager.beginTransaction();
    rightTransaction.replace(R.id.attRightConditionContainer, mRightConditionFragment);
    rightTransaction.hide(mRightConditionFragment);
    rightTransaction.commit();
    mRightConditionFragment.SetDatesSelectedListener(new AttendanceDatesConditionFragment.DatesSelectedListener()
    {
      @Override
      public void onUnlimitDates()
      {
        if (submitListener != null)
        {
          submitListener.onUnlimitDates();
        }
      }

      @Override
      public void onLimitDates(String beginDate, String endDate)
      {
        if (submitListener != null)
        {
          submitListener.onLimitDates(beginDate, endDate);
        }
      }
    });

    return root;
  }

  /**
   * Subclass hook that returns a new left pane; called once on each onCreateView.
   */
  protected abstract AttendanceListConditionFragment createLeftFragment();

  /**
   * Null until onCreateView has run.
   */
  public Fragment getLeftFragment()
  {
    return mLeftConditionFragment;
  }

  public Fragment getRightFragment()
  {
    return mRightConditionFragment;
  }

  public void SetSubmitListener(SubmitListener searchSubmitListener)
  {
    this.submitListener = searchSubmitListener;
  }

  /**
   * Receives the relayed events: a list filter code with its name, no date limit, a begin and end
   * date range, or a request to close the dropdown.
   */
  public interface SubmitListener
  {
    public void onListViewItem(int selectedItem, String itemText);

    public void onUnlimitDates();

    public void onLimitDates(String beginDate, String endDate);

    public void onColseDropdown();
  }
}
