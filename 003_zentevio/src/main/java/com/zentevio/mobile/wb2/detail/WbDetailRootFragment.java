package com.zentevio.mobile.wb2.detail;

import com.zentevio.mobile.wb2.BaseWbFragment;
import com.zentevio.mobileapp.framework.ConcurrentInitHelper;

/**
 * Base of the fragment a WbDetailActivity shows for one record. Its parts report to the
 * fragment's own init helper when they are ready.
 */
public class WbDetailRootFragment extends BaseWbFragment {
	private final ConcurrentInitHelper concurrentInitHelper = new ConcurrentInitHelper();

	public ConcurrentInitHelper getConcurrentInitHelper() {
		return concurrentInitHelper;
	}
}
