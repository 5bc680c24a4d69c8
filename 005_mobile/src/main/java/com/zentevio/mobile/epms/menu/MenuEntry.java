/*
 * Wires the EPMS drawer menu at construction. It loads the menu layout into the MenuDrawer,
 * inflates the header button into its container, and makes this object the click listener for the
 * button and the three rows. onClick toggles the drawer for the button; for a row it marks the row
 * selected, switches fragments or asks EpmsActivity to pick its recent tab, and then closes the
 * drawer.
 */
package com.zentevio.mobile.epms.menu;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.running.EpmsActivity;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * Side menu of the EPMS main screen: the header button opens a drawer whose rows switch between
 * the running tasks (today / this week), the message list and the project list.
 */
public class MenuEntry implements View.OnClickListener {
	private FragmentActivity mActivity;
	private FragmentManager mFragmentManager;
	private MenuDrawer mDrawer;
	private View mTaskItem;
	private View mMsgItem;
	private View mProjectItem;

	public MenuEntry(FragmentActivity activity) {
		this.mActivity = activity;
		this.mFragmentManager = activity.getSupportFragmentManager();
		// init looks up views by id, so the activity's content view must be set before this
		// constructor runs.
		init();
	}

	private void init() {
		mDrawer = (MenuDrawer) mActivity.findViewById(R.id.drawer);
		mDrawer.setDropShadowSize(0);
		mDrawer.setMenuView(R.layout.l_epms_menu);
		ViewGroup btnContainer = (ViewGroup) mActivity.findViewById(R.id.menuBtnContainer);
		mActivity.getLayoutInflater().inflate(R.layout.l_epms_menu_btn, btnContainer, true);
		btnContainer.findViewById(R.id.menuBtn).setOnClickListener(this);

		View menu = mDrawer.getMenuView();
		mTaskItem = menu.findViewById(R.id.menuTask);
		mMsgItem = menu.findViewById(R.id.menuMsg);
		mProjectItem = menu.findViewById(R.id.menuProject);
		mTaskItem.setOnClickListener(this);
		mMsgItem.setOnClickListener(this);
		mProjectItem.setOnClickListener(this);
		// Starts with the task row marked, without showing or hiding any fragment.
		select(mTaskItem);
	}

	@Override
	public void onClick(View v) {
		// The header button is matched by id because it is not kept in a field; row clicks fall
		// through to the identity checks below.
		if (v.getId() == R.id.menuBtn) {
			mDrawer.toggleMenu();
			return;
		}
		if (v == mTaskItem) {
			// The task row leaves fragment switching to the activity, so the host must be an
			// EpmsActivity or the cast throws.
			select(mTaskItem);
			((EpmsActivity) mActivity).triggerRecentRBtn();
		} else if (v == mMsgItem) {
			show(R.id.msgLstFrag);
			setMsgState();
		} else if (v == mProjectItem) {
			show(R.id.projectLstFrag);
			setTitle(mProjectItem, R.string.project);
		}
		mDrawer.closeMenu();
	}

	/**
	 * Marks the message row as the current one and shows its title in the header.
	 */
	public void setMsgState() {
		setTitle(mMsgItem, R.string.message);
	}

	private void setTitle(View item, int title) {
		select(item);
		// The message and project pages replace the header radios with a text title.
		mActivity.findViewById(R.id.radios).setVisibility(View.GONE);
		TextView tv = (TextView) mActivity.findViewById(R.id.title);
		tv.setText(title);
		tv.setVisibility(View.VISIBLE);
	}

	private void select(View item) {
		// At most one row is selected; passing any other view clears all three.
		mTaskItem.setSelected(item == mTaskItem);
		mMsgItem.setSelected(item == mMsgItem);
		mProjectItem.setSelected(item == mProjectItem);
	}

	private void show(int fragId) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// All four fragments are looked up on each call. Only fragId is shown, and the rest are
		// hidden in the same transaction.
		for (int id : new int[] { R.id.dayFrag, R.id.weekFrag, R.id.msgLstFrag, R.id.projectLstFrag }) {
			Fragment f = mFragmentManager.findFragmentById(id);
			if (id == fragId) {
				ft.show(f);
			} else {
				ft.hide(f);
			}
		}
		// Commits even after the activity state is saved, accepting that this change may be lost
		// on restore.
		ft.commitAllowingStateLoss();
	}
}
