/*
 * Wires a side drawer into a FragmentActivity. It places a MenuBtnFragment in the options
 * container and an OptionsFrag in the drawer's menu container, connects the button's toggle to the
 * drawer, and keeps the button icon in step with the drawer state. Build it only after the
 * activity's layout, which must contain the drawer view, has been set.
 */
package com.zentevio.mobile.crm.menu;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.list.OptionsFrag;

import net.simonvt.menudrawer.MenuDrawer;

/**
 *左侧菜单 
 *
 */
public class MenuEntry {
    private FragmentActivity mActivity;
    private FragmentManager mFragmentManager;

    private MenuDrawer mDrawer;
    private MenuBtnFragment mMenuBtnFragment;
    private OptionsFrag mMenuFragment;

    public MenuEntry(FragmentActivity activity) {
        mActivity = activity;
        mFragmentManager = activity.getSupportFragmentManager();
        mMenuFragment = new OptionsFrag();
        mMenuBtnFragment = new MenuBtnFragment();
        init();
    }

    private void init() {
        mDrawer = (MenuDrawer) mActivity.findViewById(R.id.drawer);
        mDrawer.setDropShadowSize(0);

        // commit runs later, so the button fragment may still lack its views when the state
        // methods are first called; MenuBtnFragment checks for that.
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        ft.replace(R.id.optionsFragContainer, mMenuBtnFragment);
        ft.replace(mDrawer.getMenuContainer().getId(), mMenuFragment);
        ft.commit();

        mMenuBtnFragment.setMenuDisplayListener(new MenuBtnFragment.MenuDisplayListener() {
            @Override
            public void toggle() {
                mDrawer.toggleMenu();
            }

        });

        mDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
            // Only the settled open and closed states update the button; intermediate drag states
            // are ignored.
            public void onDrawerStateChange(int oldState, int newState) {
                if (newState == MenuDrawer.STATE_OPEN) {
                    mMenuBtnFragment.setOpenState();
                } else if (newState == MenuDrawer.STATE_CLOSED) {
                    mMenuBtnFragment.setCloseState();
                }
            }

            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {
            }
        });
    }

    /**
     * Updates the button directly as well, without waiting for the state listener.
     */
    public void closeMenu() {
        mDrawer.closeMenu();
        mMenuBtnFragment.setCloseState();
    }

    public void openMenu() {
        mDrawer.openMenu();
        mMenuBtnFragment.setOpenState();
    }

}
