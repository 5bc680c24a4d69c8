/*
 * Shows the user's draft reports in a pull-to-refresh list that loads 30 rows at a time.
 * repOnActivityCreated binds the views, registers a broadcast receiver and starts the first load.
 * When that load succeeds, init builds the adapter, sets up the pull-from-end loader and shows the
 * list. Pulling up requests the next page, using the current row count as the offset, and appends
 * it; each matching broadcast reloads the first 30 rows and replaces the list. All three paths
 * share the adapter field, and onDestroy unregisters the receiver.
 */
package com.zentevio.mobile.report.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zentevio.mobile.report.R;
import com.zentevio.mobile.report.model.RepModel;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobileapp.framework.BaseRunnalble;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;

public class MyDraftListFrag extends BaseListFrag{

	/**
	 * Holds views that are looked up once in repOnActivityCreated; its fields stay null until
	 * then.
	 */
	private ViewHolder vh = new ViewHolder();
	/**
	 * Created only in init after the first load succeeds; the broadcast receiver and the pager
	 * both read it.
	 */
	private MyDraftListAdapter listAdapter=null;
	/**
	 * Kept so that onDestroy can unregister the same instance that regListener registered.
	 */
	private BroadcastReceiver doRefreshListenter =  null;

	public static class Options implements Serializable {
		private static final long serialVersionUID = 7978662424447456440L;
	}
	
	@Override
	public View repOnCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.l_rep_home_ct_mydraftlist_frag, container, false);
	}

	@Override
	public void repOnActivityCreated(Bundle savedInstanceState) {
		// getViewCache holds the view inflated in repOnCreateView; the adapter is set on the inner
		// ListView, not on the pull-to-refresh wrapper.
		vh.pullToRefresh = (PullToRefreshListView) getViewCache().findViewById(R.id.repListFragList);
		vh.listView = vh.pullToRefresh.getRefreshableView();
		vh.listVg=(ViewGroup)getViewCache().findViewById(R.id.repListFragListVg);
		regListener();
		loadData();
	}

	private void regListener() {

		IntentFilter filter = new IntentFilter("com.zentevio.mobile.report.edit.BC_FIRE_EDIT_OR_SEND");
		doRefreshListenter = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Reloads from offset 0 with a page of 30, so after a broadcast only the first
				// page is shown, even if more pages had been appended by pulling.
				RepModel.getInstance().loadDraftReport(0L,30, new HcAsyncTaskPostExe<RepModel.LoadDraftReportRet>(){

					@Override
					protected void ok(final RepModel.LoadDraftReportRet data) {
						// The rows are changed on the foreground thread through the activity.
						getGActivityCached().gapiRunInForeground(new BaseRunnalble() {
							@Override
							public void doRun() {
								// A null first page leaves the current rows in place; an empty
								// one clears them.
								if (data.reports != null) {
									listAdapter.getReports().clear();
									listAdapter.getReports().addAll(data.reports);
									listAdapter.notifyDataSetChanged();
								}
							}
						});
					}

				});

			}
		};
		getGActivityCached().gapiRegisterReceiverInner(doRefreshListenter, filter);
	}

	public void loadData() {
		RepModel.getInstance().loadDraftReport(0L,30, new HcAsyncTaskPostExe<RepModel.LoadDraftReportRet>(){

			@Override
			protected void ok(final RepModel.LoadDraftReportRet loadDraftReportRet) {
				init(loadDraftReportRet);
			}
			
		});

	}

	private void init(RepModel.LoadDraftReportRet loadDraftReportRet) {
		// templeNames comes from the first result only; later pages do not update the adapter's
		// copy of it.
		listAdapter = new MyDraftListAdapter(getGActivityCached(),loadDraftReportRet.templeNames);
		if (loadDraftReportRet.reports != null) {
			listAdapter.getReports().addAll(loadDraftReportRet.reports);
		}
		vh.listView.setAdapter(listAdapter);

		// Only pulling from the end is enabled, so the gesture loads more rows instead of
		// reloading the top.
		vh.pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		vh.pullToRefresh.getLoadingLayoutProxy().setPullLabel(Html.fromHtml("<font color=\"#838383\">"
				+getResources().getString(R.string.rep_lblPullLoadMore)+"</font>"));
		vh.pullToRefresh.getLoadingLayoutProxy().setRefreshingLabel(Html.fromHtml("<font color=\"#838383\">"
				+getResources().getString(R.string.rep_lblLoading)+"</font>"));
		vh.pullToRefresh.getLoadingLayoutProxy().setReleaseLabel(Html.fromHtml("<font color=\"#838383\">"
				+getResources().getString(R.string.rep_lblReleaseToRefresh)+"</font>"));
		vh.pullToRefresh.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.rotate_loading));
		vh.pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The offset is the current row count: with 30 rows shown, the next call asks for
				// 30 more starting at offset 30.
				RepModel.getInstance().loadDraftReport(listAdapter.getReports().size(),30, new HcAsyncTaskPostExe<RepModel.LoadDraftReportRet>(){

					@Override
					protected void ok(RepModel.LoadDraftReportRet data) {
						if (data.reports != null) {
							listAdapter.getReports().addAll(data.reports);
							listAdapter.notifyDataSetChanged();
						}
						// Runs on every successful call, even when the page is null, so the
						// loading indicator stops in either case.
						vh.pullToRefresh.onRefreshComplete();
					}
					
				});
			}
		});
		// The list container becomes visible only after the adapter has been set.
		vh.listVg.setVisibility(View.VISIBLE);

	}

	
	static class ViewHolder {
		PullToRefreshListView pullToRefresh;
		ListView listView;
		ViewGroup listVg;
	}
	
	@Override
	public void onDestroy() {
		// Null if regListener never ran, for example when the fragment is destroyed before
		// repOnActivityCreated.
		if (doRefreshListenter != null) {
			getGActivityCached().unregisterReceiver(doRefreshListenter);
		}
		super.onDestroy();
	}

}
