/*
 * Wires a side menu into an activity as soon as it is constructed. It looks up the MenuDrawer
 * view, puts a button fragment and a menu fragment into their containers in one transaction, and
 * then links the two both ways. Pressing the button toggles the drawer, and when the drawer
 * finishes opening or closing it calls the button fragment to update its state. The activity's
 * layout must already be set, because setup calls findViewById.
 */
package com.zentevio.mobile.attendance.common;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zentevio.mobile.attendance.R;
import com.zentevio.mobile.attendance.fragments.AttendanceMenuBtnFragment;
import com.zentevio.mobile.attendance.fragments.AttendanceMenuFragment;

import net.simonvt.menudrawer.MenuDrawer;

public class MenuEntry {

	private FragmentActivity mActivity;

	private FragmentManager mFragmentManager;

	private AttendanceMenuFragment mMenuFragment;

	private AttendanceMenuBtnFragment mMenuBtnFragment;

	/**
	 * Kept as a field so both listeners below can reach the drawer after init returns.
	 */
	private MenuDrawer mDrawer;

	/**
	 * init runs here, so the layout must contain R.id.drawer and kqMenuBtnFragmentPlaceholder; a
	 * missing drawer leaves mDrawer null and setDropShadowSize throws.
	 */
	public MenuEntry(FragmentActivity activity) {
		mActivity = activity;
		mFragmentManager = mActivity.getSupportFragmentManager();
		mMenuFragment = new AttendanceMenuFragment();
		mMenuBtnFragment = new AttendanceMenuBtnFragment();
		init();
	}

	private void init() {
		mDrawer = (MenuDrawer) mActivity.findViewById(R.id.drawer);
		mDrawer.setDropShadowSize(0);

		FragmentTransaction trans = mFragmentManager.beginTransaction();
		trans.replace(R.id.kqMenuBtnFragmentPlaceholder, mMenuBtnFragment);
		trans.replace(mDrawer.getMenuContainer().getId(), mMenuFragment);
		trans.replace(mDrawer.getMenuContainer().getId(), mMenuFragment);
		// commit only schedules the transaction; the fragments attach later on the main thread.
		trans.commit();
		
		mMenuBtnFragment.setMenuDisplayListener(new AttendanceMenuBtnFragment.MenuDisplayListener() {
			
			@Override
			public void toggle() {
				mDrawer.toggleMenu();
			}
		});
		
		mDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
			
			@Override
			public void onDrawerStateChange(int oldState, int newState) {
				// Only the settled open and closed states update the button; any other state
				// leaves it unchanged.
				if(newState == MenuDrawer.STATE_OPEN){
					mMenuBtnFragment.setOpenState();
				}else if(newState == MenuDrawer.STATE_CLOSED){
					mMenuBtnFragment.setCloseState();
				}
			}

			// Slide progress is not used.
			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels) {
			}
		});

	}
}
