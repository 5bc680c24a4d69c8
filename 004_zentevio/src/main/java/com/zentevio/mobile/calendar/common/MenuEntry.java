package com.zentevio.mobile.calendar.common;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zentevio.mobile.calendar.R;
import com.zentevio.mobile.calendar.fragments.MenuBtnFragment;
import com.zentevio.mobile.calendar.fragments.MenuFragment;

import net.simonvt.menudrawer.MenuDrawer;

public class MenuEntry {
    private MenuFragment mMenuFragment;
    private MenuBtnFragment mMenuBtnFragment;
    private FragmentActivity mActivity;
    private MenuDrawer mDrawer;
    private FragmentManager mFragmentManager;

    public MenuEntry(FragmentActivity activity) {
        this.mActivity = activity;
        this.mFragmentManager = activity.getSupportFragmentManager();
        this.mMenuFragment = new MenuFragment();
        this.mMenuBtnFragment = new MenuBtnFragment();
        init();
    }

    private void init() {
        mDrawer = (MenuDrawer) mActivity.findViewById(R.id.drawer);
        mDrawer.setDropShadowSize(0);
        FragmentTransaction trans = mFragmentManager.beginTransaction();
        trans.replace(R.id.calMenuBtnFragmentContainer, mMenuBtnFragment);
        trans.replace(mDrawer.getMenuContainer().getId(), mMenuFragment);
        trans.commit();
        mMenuBtnFragment.setMenuDisplayListener(new MenuBtnFragment.MenuDisplayListener() {
            @Override
            public void toggle() {
                mDrawer.toggleMenu();
            }
        });
        mDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                if(newState == 8){
                    mMenuBtnFragment.setOpenState();
                }else if(newState == 0){
                    mMenuBtnFragment.setCloseState();
                }
            }

            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {
            }
        });
    }
}
