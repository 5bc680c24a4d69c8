/*
 * Abstract fragment that shows a paged list with a collapsible search dropdown above it.
 * Subclasses supply the IAsyncTask that fetches each page and the dropdown fragment that holds the
 * list pane and the date pane. Paging state lives in fields shared by the scroll listener, the
 * dropdown submit callbacks and the task: page number, last-page and loading flags, filter type
 * and date range. onActivityCreated requests page 1, reaching the end of the scroll view requests
 * the next page, and each dropdown submit clears the rows and restarts at page 1. The IDataLoading
 * methods expose the loading flag and show or remove the loading indicator.
 */
package com.zentevio.mobile.attendance.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentevio.mobile.attendance.KqConstants;
import com.zentevio.mobile.attendance.R;
import com.zentevio.mobile.attendance.activity.local.AttendanceBaseActivity;
import com.zentevio.mobile.attendance.common.CommonFunc;
import com.zentevio.mobile.attendance.custom.CustomScrollView;
import com.zentevio.mobile.attendance.interfaces.IAsyncTask;
import com.zentevio.mobile.attendance.interfaces.IDataLoading;

public abstract class AttendanceBodyFragment extends Fragment implements IDataLoading {
    protected AttendanceBaseActivity mActivity;
    protected FragmentManager mFragmentManger;
    protected IAsyncTask mQueryListTask;
    protected TextView mLeftConditionTextView;
    protected TextView mNoDataView;
    protected ImageView mLeftConditionImageView;
    protected ImageView mRightConditionImageView;
    protected LinearLayout mContentLayout;
    protected LinearLayout mRowsLayout;
    protected LinearLayout mLoadingLayout;
    protected AttendanceSearchDropdownFragment mDropdownFragment;
    protected FrameLayout mDrapdownFragmentContainer;
    protected CustomScrollView mScrollView;
    /**
     * Stops loadNextPage once set through setLastPage; every dropdown submit resets it to false so
     * paging can resume for the new query.
     */
    protected boolean mIsLastPage = false;
    /**
     * Only changed through setLoading; while true, loadNextPage does nothing, so scroll-end events
     * during a fetch don't post another page request.
     */
    protected boolean mIsLoading = false;
    /**
     * Page last requested; starting at 0 makes the first loadNextPage increment it to 1, while new
     * queries set it back to 1 directly.
     */
    protected int mPage = 0;
    protected int mFilterType = KqConstants.ATTENDANCE_FILTERTYPE_ALL;
    /**
     * Empty means no range chosen yet; loadNextPage and replaceDataByDates replace an empty value
     * with the defaults from CommonFunc.getBeginEndDates.
     */
    protected String mBeginDate = "";
    protected String mEndDate = "";
    /**
     * Every scroll callback except onMouseUp clears this, so the stored item only receives the
     * saved event when the gesture did not scroll.
     */
    protected boolean mIsClickedItem = false;
    protected View mClickedItem;
    protected MotionEvent mEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myAttFragmentView = inflater.inflate(R.layout.l_attendance_list_body, container, false);
        mActivity = (AttendanceBaseActivity)getActivity();
        mQueryListTask = createAsyncTask();
        mFragmentManger = mActivity.getSupportFragmentManager();

        //查询条件
        mLeftConditionTextView = (TextView)myAttFragmentView.findViewById(R.id.attLeftCondition_textView);
        mLeftConditionImageView = (ImageView)myAttFragmentView.findViewById(R.id.attLeftCondition_imageView);
        mRightConditionImageView = (ImageView)myAttFragmentView.findViewById(R.id.attRightCondition_imageView);

        //内容--主页内容
        mContentLayout = (LinearLayout) myAttFragmentView.findViewById(R.id.attContent_linearLayout);
        mScrollView = (CustomScrollView) myAttFragmentView.findViewById(R.id.attMyAttScrollView);
        mRowsLayout = (LinearLayout) myAttFragmentView.findViewById(R.id.attMyAttRows_linearLayout);

        // 默认数据无内容提示
        mNoDataView = (TextView) inflater.inflate(R.layout.l_attendance_no_data, null);
        mLoadingLayout = (LinearLayout) inflater.inflate(R.layout.l_attendance_loading, null);

        //下拉内容选择视图
        mDropdownFragment = createDropdownFragment();
        mDrapdownFragmentContainer = (FrameLayout) myAttFragmentView.findViewById(R.id.attSearchDropdownFragmentContainer);
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Adding and hiding in one transaction makes the dropdown start hidden; showDropdown and
        // hideDropdown toggle it afterwards.
        ft.replace(R.id.attSearchDropdownFragmentContainer, mDropdownFragment);

        ft.hide(mDropdownFragment);
        ft.commit();

        //scrollview监听器
        mScrollView.setOnScrollViewListener(new CustomScrollView.ScrollViewListener() {

            @Override
            public void onScrollEnded() {
                loadNextPage();
            }

            @Override
            public void onScreenScrollUp(float eventY, float oldEventY) {
                // An upward move of more than 10 units between events hides header and footer,
                // e.g. eventY 285 after 300 gives -15; smaller moves only clear the click flag.
                if (eventY - oldEventY < -10.0F)
                    mActivity.hideHeaderAndFooter();
                mIsClickedItem = false;
            }

            @Override
            public void onScreenScrollDown(float eventY, float oldEventY) {
                if (eventY - oldEventY > 10.0F)
                    mActivity.showHeaderAndFooter();
                mIsClickedItem = false;
            }

            @Override
            public void onMouseUp(MotionEvent event, MotionEvent oldEvent) {
                // Replays the saved touch event on the item only if no scroll callback has cleared
                // the flag since it was set.
                if (mIsClickedItem && mClickedItem != null) {
                    mClickedItem.dispatchTouchEvent(mEvent);
                }
            }

            @Override
            public void onScreenScrollLeft(float eventX, float oldEventX) {
                mIsClickedItem = false;
            }

            @Override
            public void onScreenScrollRight(float eventX, float oldEventX) {
                mIsClickedItem = false;
            }
        });

        mDropdownFragment.SetSubmitListener(new AttendanceSearchDropdownFragment.SubmitListener() {
            @Override
            public void onUnlimitDates() {
                hideDropdown();
                // Resetting the last-page flag lets paging continue for the new query;
                // replaceDataByDates turns the empty strings into the default range.
                mIsLastPage = false;
                replaceDataByDates("", "");
            }

            @Override
            public void onLimitDates(String beginDate, String endDate) {
                hideDropdown();
                mIsLastPage = false;
                replaceDataByDates(beginDate, endDate);
            }

            @Override
            public void onListViewItem(int selectedItem, String selectedCondition) {
                hideDropdown();
                mIsLastPage = false;
                // Keeps the current date range, clears the rows and starts the new filter at page
                // 1 by posting directly rather than through loadNextPage.
                mLeftConditionTextView.setText(selectedCondition);
                mRowsLayout.removeAllViews();
                mPage = 1;
                mFilterType = selectedItem;
                mQueryListTask.postAsync(mPage, mFilterType, mBeginDate, mEndDate);
            }


            @Override
            public void onColseDropdown() {
                hideDropdown();
            }
        });

        // 条件标题点击事件
        RelativeLayout leftConditionTitle = (RelativeLayout) myAttFragmentView
                .findViewById(R.id.attLeftCondition_relativeLayout);
        leftConditionTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLeftCondition(v);
            }
        });
        RelativeLayout rightConditionTitle = (RelativeLayout) myAttFragmentView
                .findViewById(R.id.attRightCondition_relativeLayout);
        rightConditionTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRightCondition(v);
            }
        });

        return myAttFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load happens once the activity exists: mPage goes from 0 to 1 inside loadNextPage.
        loadNextPage();
    }

    protected abstract IAsyncTask createAsyncTask();

    protected abstract AttendanceSearchDropdownFragment createDropdownFragment();

    protected void loadNextPage() {
        // Nothing is requested after the last page or while a request is flagged as loading.
        if (!mIsLastPage) {
            if (!mIsLoading) {
                pageInc();
                //未设置日期范围时使用默认日期范围
                if (mBeginDate.equals("") || mEndDate.equals("")) {
                    String[] dates = CommonFunc.getBeginEndDates();
                    mBeginDate = dates[0];
                    mEndDate = dates[1];
                }
                mQueryListTask.postAsync(mPage, mFilterType, mBeginDate, mEndDate);
            }
        }
    }

    /**
     * Protected, so a subclass can change how the page number advances before each loadNextPage
     * query.
     */
    protected void pageInc() {
        ++mPage;
    }

    public void replaceDataByDates(String beginDate, String endDate){
        // Each empty argument is filled on its own, so a given begin date with an empty end date
        // keeps the begin date and takes only the default end date.
        String[] dates = CommonFunc.getBeginEndDates();
        if(beginDate.equals("")){
            beginDate = dates[0];
        }
        if(endDate.equals("")){
            endDate = dates[1];
        }
        this.mBeginDate = beginDate;
        this.mEndDate = endDate;
        // Old rows are cleared and paging restarts at page 1 before posting, so results for the
        // new range replace the list instead of extending it.
        mRowsLayout.removeAllViews();
        mPage = 1;
        mQueryListTask.postAsync(mPage, mFilterType, beginDate, endDate);
    }
    /**
     * 加载中
     */
    @Override
    public void showLoading(){
        // The no-data view is dropped first so it is never shown together with the loading
        // indicator.
        mContentLayout.removeView(mNoDataView);
        // On page 1 the loading view replaces the whole scroll view; on later pages it is appended
        // below the rows and the view scrolls to the bottom so it is visible.
        if(mPage == 1){
            mScrollView.setVisibility(View.GONE);
            mContentLayout.addView(mLoadingLayout);
        }
        else{
            mRowsLayout.addView(mLoadingLayout);
            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    @Override
    public void closeLoading(){
        // Removes from both parents because showLoading puts the view in either one depending on
        // the page; removing a view a parent does not hold has no effect.
        mContentLayout.removeView(mLoadingLayout);
        mRowsLayout.removeView(mLoadingLayout);
        mScrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isLoading() {
        return mIsLoading;
    }

    @Override
    public void setLoading(boolean isLoading) {
        this.mIsLoading = isLoading;
    }

    public boolean isLastPage() {
        return mIsLastPage;
    }

    public void setLastPage(boolean isLastPage) {
        this.mIsLastPage = isLastPage;
    }

    public TextView getNoDataView() {
        return mNoDataView;
    }

    public LinearLayout getLoadingLayout(){
        return mLoadingLayout;
    }
    /**
     * 左侧条件标题点击
     * @param v
     */
    public void clickLeftCondition(View v){
        //单据类型
        Fragment leftFragment = mDropdownFragment.getLeftFragment();
        //日期范围
        Fragment rightFragment = mDropdownFragment.getRightFragment();

        // Three cases: the date pane is open, so switch to the list pane; the list pane is open,
        // so close the dropdown; nothing is open, so open the dropdown on the list pane. The arrow
        // icons rotate to match.
        if(!rightFragment.isHidden()){
            CommonFunc.rotateDown(mRightConditionImageView, mActivity);
            CommonFunc.hideFragment(rightFragment);
            CommonFunc.slideShowFragment(leftFragment);
            CommonFunc.rotateUp(mLeftConditionImageView, mActivity);
        }
        else if(!leftFragment.isHidden()){
            hideDropdown();
        }
        else{
            showDropdown();
            CommonFunc.showFragment(leftFragment);
            CommonFunc.rotateUp(mLeftConditionImageView, mActivity);
        }
    }

    /**
     * 条件2的日期
     * @param v
     */
    public void clickRightCondition(View v){
        //单据类型
        Fragment leftFragment = mDropdownFragment.getLeftFragment();
        //日期范围
        Fragment rightFragment = mDropdownFragment.getRightFragment();
        // Mirror of clickLeftCondition with the panes swapped, except that the date pane opens
        // with the slide animation in both opening cases.
        if(!leftFragment.isHidden()){
            CommonFunc.rotateDown(mLeftConditionImageView, mActivity);
            CommonFunc.hideFragment(leftFragment);
            CommonFunc.rotateUp(mRightConditionImageView, mActivity);
            CommonFunc.slideShowFragment(rightFragment);

        }
        else if(!rightFragment.isHidden()){
            hideDropdown();
        }
        else{
            showDropdown();
            CommonFunc.rotateUp(mRightConditionImageView, mActivity);
            CommonFunc.slideShowFragment(rightFragment);
        }
    }

    public void hideDropdown(){
        //单据类型
        Fragment leftFragment = mDropdownFragment.getLeftFragment();
        //日期范围
        Fragment rightFragment = mDropdownFragment.getRightFragment();

        // Only visible panes are hidden and get their arrow rotated down, so closing an already
        // closed dropdown leaves the arrows as they are.
        if(!leftFragment.isHidden()){
            CommonFunc.rotateDown(mLeftConditionImageView, mActivity);
            CommonFunc.hideFragment(leftFragment);
        }

        if(!rightFragment.isHidden()){
            CommonFunc.rotateDown(mRightConditionImageView, mActivity);
            CommonFunc.hideFragment(rightFragment);
        }
        // Shows the list again and shrinks the container back to its content height before the
        // dropdown is hidden.
        mContentLayout.setVisibility(View.VISIBLE);
        mDrapdownFragmentContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        FragmentTransaction ft = mFragmentManger.beginTransaction();
        // Argument order is enter, exit, popEnter, popExit; hiding plays the exit slot here, while
        // showDropdown fills the enter slot.
        ft.setCustomAnimations(0, R.anim.exit_down_to_up, R.anim.enter_up_to_down, 0);
        ft.hide(mDropdownFragment);
        ft.commit();
    }

    public void showDropdown(){
        // Hides the list and stretches the container to full height so the open dropdown fills the
        // body area.
        mContentLayout.setVisibility(View.GONE);
        mDrapdownFragmentContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        FragmentTransaction ft = mFragmentManger.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_up_to_down, 0, 0, R.anim.exit_down_to_up);
        ft.show(mDropdownFragment);
        ft.commit();
    }

    public boolean isShowDropdown(){
        // True while the outer dropdown fragment is shown, whichever pane inside it is visible.
        return !mDropdownFragment.isHidden();
    }
}
