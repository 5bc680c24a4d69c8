/*
 * Shows the consult reports of one Temple, one ViewPager page per period. The latest report is
 * loaded first; when it arrives, init builds the pager and wires the header arrows. It also
 * registers a broadcast receiver. The pager holds the loaded periods, with only the newest filled,
 * plus 20 extra periods, and opens on the newest loaded one. The header shows the current page's
 * period and disables the arrow that would leave the range. A matching edit-or-send broadcast
 * reloads the data and refreshes the current page, and onDestroy unregisters the receiver.
 */
package com.zentevio.mobile.report.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.report.R;
import com.zentevio.mobile.report.RepUtil;
import com.zentevio.mobile.report.domain.Temple;
import com.zentevio.mobile.report.model.RepModel;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyAuthFrag extends BaseListFrag {

	/**
	 * Derived from the temple once the options are read; its calendarField sets how the header
	 * period is formatted.
	 */
	private RepUtil.IntrinsicPeroidDesc intrinsicPeroidDesc;
	private ViewHolder vh = new ViewHolder();
	private MyAuthListPagerAdapter pagerAdapter = null;
	private Temple temple = null;
	/**
	 * Stays null until the first load reaches init, and onDestroy checks this before
	 * unregistering.
	 */
	private BroadcastReceiver doRefreshListenter = null;

	static class ViewHolder {
		PullToRefreshListView pullToRefresh;
		ListView listView;
		ViewPager pager;
		ImageButton headerAdd;
		ImageButton headerPrev;
		ImageButton headerNext;
		TextView headerTitle;
		TextView headerPeriod;

	}

	public static class Options implements Serializable {
		private static final long serialVersionUID = 7978662424447456440L;
		public Temple temple;
	}

	@Override
	public View repOnCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.l_rep_home_ct_myauth_frag,
				container, false);
	}

	@Override
	public void repOnActivityCreated(Bundle savedInstanceState) {
		Options options = (Options) getArguments().getSerializable("options");
		temple = options.temple;

		intrinsicPeroidDesc = RepUtil.getIntrinsicPeroidDesc(temple);
		vh.headerTitle = (TextView) getViewCache().findViewById(
				R.id.repHeaderTitle);
		vh.headerAdd = (ImageButton) getViewCache().findViewById(
				R.id.repHeaderAdd);
		vh.headerPeriod = (TextView) getViewCache().findViewById(
				R.id.repHeaderPeriod);
		vh.headerPrev = (ImageButton) getViewCache().findViewById(
				R.id.repMyAuthPrev);
		vh.headerNext = (ImageButton) getViewCache().findViewById(
				R.id.repMyAuthNext);
		vh.pager = (ViewPager) getViewCache().findViewById(R.id.repMyAuthPv);
		// Runs last because its callback writes through the view holder filled above.
		this.loadData();
	}

	private void loadData() {
		// Fetches the temple's report data; on success the ok callback passes the result to init.
		RepModel.getInstance().loadTheConsultReport(temple.getId(), null, 0l,
				Integer.MAX_VALUE,
				new HcAsyncTaskPostExe<RepModel.TheConsultReportRet>() {
					@Override
					protected void ok(RepModel.TheConsultReportRet data) {
						init(data);
					}
				});
	}

	private void init(RepModel.TheConsultReportRet theConsultReportRet) {
		initPager(theConsultReportRet);
		vh.headerTitle.setText(temple.getName());
		// The header is first drawn for the page initPager selected, the newest loaded period.
		refreshHeaderPeriodPrevNext(vh.pager.getCurrentItem());
		vh.headerPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prev and next move one page with animation; refreshHeaderPeriodPrevNext disables
				// each arrow at its end of the range.
				vh.pager.setCurrentItem(vh.pager.getCurrentItem() - 1, true);
			}
		});
		vh.headerNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vh.pager.setCurrentItem(vh.pager.getCurrentItem() + 1, true);
			}
		});

		IntentFilter filter = new IntentFilter(
				"com.zentevio.mobile.report.edit.BC_FIRE_EDIT_OR_SEND");
		doRefreshListenter = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only broadcasts whose tid extra equals this temple's id trigger a reload; a
				// broadcast without tid reads as 0.
				Long tid = intent.getLongExtra("tid", 0L);
				if (tid.equals(temple.getId())) {
					RepModel.getInstance().loadTheConsultReport(
							temple.getId(),
							null,
							0l,
							Integer.MAX_VALUE,
							new HcAsyncTaskPostExe<RepModel.TheConsultReportRet>() {

								@Override
								protected void ok(
										RepModel.TheConsultReportRet data) {
									// After the reload succeeds, the adapter is asked to refresh
									// the pull view of the page at the pager's current position.
									MyAuthListPagerAdapter vpAdapter = ((MyAuthListPagerAdapter) vh.pager
											.getAdapter());
									vpAdapter.refreshPullView(vh.pager,
											vh.pager.getCurrentItem());
								}
							});
				}
			}
		};
		getGActivityCached().gapiRegisterReceiverInner(doRefreshListenter,
				filter);
	}

	private void initPager(RepModel.TheConsultReportRet theConsultReportRet) {
		// Builds one slot per period up to the result's last period; only the final slot holds the
		// loaded data. With 5 periods the list is four nulls then the data, and curPox is 4.
		List<Date[]> intrinsicPeriods = RepUtil.getAllIntrinsicPeriod(
				theConsultReportRet.theLastPeriod, temple);

		List<RepModel.TheConsultReportRet> consultReportRets = new ArrayList<RepModel.TheConsultReportRet>();
		for (int i = 0; i < intrinsicPeriods.size(); i++) {
			if (i == intrinsicPeriods.size() - 1) {
				consultReportRets.add(theConsultReportRet);
			} else {
				consultReportRets.add(null);
			}
		}
		int curPox = intrinsicPeriods.size() - 1;

		// 追加。。。
		int extFetchCount = 20;
		// Extra periods are added to intrinsicPeriods and 20 nulls to the results, so with 5 base
		// periods both lists hold 25 entries; the check below throws if the helper added a
		// different count.
		RepUtil.addExtraIntrinsicPeriod(temple, intrinsicPeriods, extFetchCount);
		for (int i = 0; i < extFetchCount; i++) {
			consultReportRets.add(null);
		}

		if (consultReportRets.size() != intrinsicPeriods.size()) {
			throw new RuntimeException(" consultReportRets.size() != intrinsicPeriods.size() ");
		}

		pagerAdapter = new MyAuthListPagerAdapter(getGActivityCached(), this,
				temple, intrinsicPeriods, consultReportRets);
		// Keeps one page on each side of the current one alive, and the pager opens on curPox
		// without animation.
		vh.pager.setOffscreenPageLimit(1);
		vh.pager.setAdapter(pagerAdapter);
		vh.pager.setCurrentItem(curPox, false);
		vh.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				refreshHeaderPeriodPrevNext(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	private void refreshHeaderPeriodPrevNext(int position) {
		// Positions run from 0 to count minus 1. With 25 pages, position 0 disables prev, 24
		// disables next, and any other position enables both.
		Date[] ip = pagerAdapter.getIntrinsicPeriods().get(position);
		vh.headerPeriod
				.setText(RepUtil.formatPeriodShow(ip,
						intrinsicPeroidDesc.calendarField));
		if (vh.headerPrev.getVisibility() != View.VISIBLE)
			vh.headerPrev.setVisibility(View.VISIBLE);
		if (vh.headerNext.getVisibility() != View.VISIBLE)
			vh.headerNext.setVisibility(View.VISIBLE);
		if (position == 0) {
			vh.headerPrev.setEnabled(false);
		} else {
			vh.headerPrev.setEnabled(true);
		}
		if (position == vh.pager.getAdapter().getCount() - 1) {
			vh.headerNext.setEnabled(false);
		} else {
			vh.headerNext.setEnabled(true);
		}
	}

	@Override
	public void onDestroy() {
		// The receiver exists only if init ran, so a fragment destroyed before its data arrived
		// skips unregistering.
		if (doRefreshListenter != null)
			getGActivityCached().unregisterReceiver(doRefreshListenter);
		super.onDestroy();
	}

}
