/*
 * Builds the pages of a fragment pager, one BpmWorkBodyFragment per TabInfo, each created in
 * getItem with that tab's argument Bundle; TabInfo only wraps the Bundle, so the array order fixes
 * the page order.
 */
package com.zentevio.mobile.bpm.pageAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zentevio.mobile.bpm.fragment.BpmWorkBodyFragment;
import com.zentevio.mobile.bpm.util.DebugUtil;

public class WorkBodyPagerAdapter extends FragmentPagerAdapter {
	public static final String TAG = "WorkBodyPagerAdapter";
	
	private TabInfo[] tabInfos = null;
	
	public WorkBodyPagerAdapter(FragmentManager fm){
		super(fm);
	}
	
	public WorkBodyPagerAdapter(FragmentManager fm, TabInfo[] tabInfos){
		this(fm);
		this.tabInfos = tabInfos;
	}

	@Override
	public int getCount() {
		// The page count is the array length, so the adapter must be built with the two-argument
		// constructor before the pager asks for a count.
		return tabInfos.length;
	}

	@Override
	public Fragment getItem(int position) {
		DebugUtil.logDebug(TAG, "getItem() | position: " + position);
		BpmWorkBodyFragment workBodyFragment = new BpmWorkBodyFragment();
		workBodyFragment.setArguments(tabInfos[position].args);
		return workBodyFragment; 
	}
	
	public static final class TabInfo {
		private final Bundle args;
		
		/**
		 * @param args 传给BpmWorkBodyFragment的参数
		 */
		public TabInfo(Bundle args){
			this.args = args;
		}
	}
}
