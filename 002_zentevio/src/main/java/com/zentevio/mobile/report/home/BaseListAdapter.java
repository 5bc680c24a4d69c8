/*
 * Base for list adapters that supplies a log tag per class, a period formatter that delegates to
 * RepUtil, and a holder for the name, period and time text views shared by row layouts.
 */
package com.zentevio.mobile.report.home;

import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentevio.mobile.report.RepUtil;
import com.zentevio.mobile.report.domain.BaseReport;

public abstract class BaseListAdapter extends BaseAdapter{
	/**
	 * A subclass named X logs under "zentevio:X".
	 */
	protected String getLogTag(){
		return "zentevio:" + getClass().getSimpleName();
	};

	protected final String formatPeriodShow(BaseReport r, int calendarField){
		return RepUtil.formatPeriodShow(r, calendarField);
	}
	
	static class ViewHolderItemBase{
		public TextView name;
		public TextView period;
		public TextView time;
	}
}
