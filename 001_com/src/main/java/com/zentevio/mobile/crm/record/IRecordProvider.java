/*
 * Per-tab queries: each method takes a tab index and returns that tab's pager or a flag.
 */
package com.zentevio.mobile.crm.record;

public interface IRecordProvider {

	IRecordPager getRecordPager(int tab);

	boolean showClient(int tab);

	boolean showDeal(int tab);

	boolean showOpp(int tab);

	boolean showExpire(int tab);
	
	boolean showFrom(int tab);
	
	boolean isDelay(int tab);
}
