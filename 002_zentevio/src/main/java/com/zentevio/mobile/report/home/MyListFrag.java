/*
 * Shows the current user's reports for one temple passed in the fragment arguments, or an empty
 * state when no temple is given. With a temple, loadData fetches the first 30 reports. A non-empty
 * result goes to refresh, which builds the adapter, sets up pull-from-end paging and wires the
 * header add button; a null or empty result goes to initNoReports. The header and empty-state
 * buttons share one add listener, which opens RepEditActivity for a result. A broadcast receiver
 * reloads the first page whenever the matching action arrives, and it shares the adapter field
 * created in refresh with the pager.
 */
package com.zentevio.mobile.report.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.report.R;
import com.zentevio.mobile.report.domain.Temple;
import com.zentevio.mobile.report.edit.RepEditActivity;
import com.zentevio.mobile.report.model.RepModel;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobileapp.framework.BaseRunnalble;
import com.zentevio.mobileapp.framework.IGcontext;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;

public class MyListFrag extends BaseListFrag {

	public static class Options implements Serializable {
		private static final long serialVersionUID = 7978662424447456440L;
		/**
		 * May be null; repOnActivityCreated then shows the no-temple state instead of loading.
		 */
		public Temple temple;
	}
	
	/**
	 * Request code attached to the edit request that repAddListener sends.
	 */
	private static final int requestCodeEdit = 1;
	private ViewHolder vh = new ViewHolder();
	private MyListAdapter homeRepAdapter = null;
	/**
	 * Read by the adapter's provider, the receiver and every loader call; it stays null in the
	 * no-temple state.
	 */
	Temple temple = null;
	private BroadcastReceiver doRefreshListenter =  null;
	
	@Override
	public View repOnCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.l_rep_home_ct_mylist_frag, container, false);
	}

	@Override
	public void repOnActivityCreated(Bundle savedInstanceState) {
		// Requires arguments that carry an Options under the key options; a missing bundle or
		// entry throws a NullPointerException here.
		Options options = (Options)getArguments().getSerializable("options");
		temple = options.temple;
		vh.headerVg = (ViewGroup)getViewCache().findViewById(R.id.repHeaderVg);
		vh.headerTitle = (TextView)getViewCache().findViewById(R.id.repHeaderTitle);
		vh.headerAdd = (ImageButton)getViewCache().findViewById(R.id.repHeaderAdd);
		vh.listVg=(ViewGroup)getViewCache().findViewById(R.id.repListFragListVg);
		vh.templeEmptyVg=(ViewGroup)getViewCache().findViewById(R.id.repListFragListTempleEmptyVg);
		vh.reportEmptyVg=(ViewGroup)getViewCache().findViewById(R.id.repListFragListReportEmptyVg);
		vh.emptyAdd = (Button)getViewCache().findViewById(R.id.repListFragEmptyAdd);
		vh.pullToRefresh = (PullToRefreshListView) getViewCache().findViewById(R.id.repListFragList);
		vh.listView = vh.pullToRefresh.getRefreshableView();
		// The receiver is registered even when there is no temple; in that case it returns early
		// on each broadcast.
		regListener();
		if(temple == null){
			initNoTemple();
		} else {
			loadData();
		}
	}

	public void loadData() {
		RepModel.getInstance().loadMyReport(0L,30,temple.getId(), new HcAsyncTaskPostExe<RepModel.LoadMyReportRet>(){

			@Override
			protected void ok(RepModel.LoadMyReportRet data) {
				// A list with at least one report builds the full list; a null list and an empty
				// list both lead to the empty-report view.
				if(data.reports != null && data.reports.size() > 0) {
					refresh(data);
				} else {
					initNoReports();
				}
			}
			
		});
	}

	private View.OnClickListener repAddListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The host activity must be a HomeActivity, or the cast throws. With no available
			// templates, a toast is shown and the editor does not open.
			if(((HomeActivity)getGActivityCached()).getAvaTemples().size() == 0){
				Toast.makeText(getGActivityCached(), R.string.rep_tipNoAvailableTemplateTemporarily, Toast.LENGTH_SHORT).show();
				return;
			}
			RepEditActivity.Options opts = new RepEditActivity.Options();
			// Preselects the current temple only when its status byte equals 1; otherwise the
			// editor opens with no temple chosen.
			if(temple != null && temple.getStatus().byteValue() == 1){
				opts.selectedTempleId = temple.getId();
			}
			Intent intent = new Intent();
			intent.putExtra("options", opts);
			IGcontext.ProcParam param = new IGcontext.ProcParam(RepEditActivity.class.getName(), intent, null, null);
			param.requestCode = requestCodeEdit;
			gapiSendMsgToProcPop(param);
			
		}
	};

	private void regListener() {

		IntentFilter filter = new IntentFilter("com.zentevio.mobile.report.edit.BC_FIRE_EDIT_OR_SEND");
		doRefreshListenter = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if(temple == null){
					return;
				}
				RepModel.getInstance().loadMyReport(0L,30, temple.getId(), new HcAsyncTaskPostExe<RepModel.LoadMyReportRet>(){

					@Override
					protected void ok(final RepModel.LoadMyReportRet data) {
						getGActivityCached().gapiRunInForeground(new BaseRunnalble() {
							@Override
							public void doRun() {
								// A null or empty first page leaves the shown rows and views
								// unchanged. If no adapter exists yet, as after the empty-report
								// view, refresh builds one and switches to the list; otherwise the
								// rows are replaced in place.
								if (data.reports != null && data.reports.size() > 0) {
									if(homeRepAdapter == null){
										refresh(data);
									} else {
										homeRepAdapter.getReports().clear();
										homeRepAdapter.getReports().addAll(data.reports);
										homeRepAdapter.notifyDataSetChanged();
									}
								}
							}
						});
					}
					
				});

			}
		};
		getGActivityCached().gapiRegisterReceiverInner(doRefreshListenter, filter);
	}

	private void refresh(RepModel.LoadMyReportRet loadMyReportRet) {
		vh.headerTitle.setText(temple.getName());
		// The provider returns the field itself, so the adapter reads whatever temple is current
		// at each getView call.
		homeRepAdapter = new MyListAdapter(getGActivityCached(), new MyListAdapter.DataProvider() {
			@Override
			public Temple getTemple() {
				return temple;
			}
		});
		if (loadMyReportRet.reports != null) {
			homeRepAdapter.getReports().addAll(loadMyReportRet.reports);
		}
		vh.listView.setAdapter(homeRepAdapter);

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
				// The offset is the row count, so with 45 rows loaded the next request starts at
				// 45 and asks for 30 more.
				RepModel.getInstance().loadMyReport((long) homeRepAdapter.getReports().size(),30, temple.getId(), new HcAsyncTaskPostExe<RepModel.LoadMyReportRet>(){

					@Override
					protected void ok(RepModel.LoadMyReportRet data) {
						if (data.reports != null) {
							homeRepAdapter.getReports().addAll(data.reports);
							homeRepAdapter.notifyDataSetChanged();
						}
						// Stops the loading indicator after every successful page, even a null
						// one.
						vh.pullToRefresh.onRefreshComplete();
					}
					
				});
			}
		});
		vh.headerAdd.setVisibility(View.VISIBLE);
		// widen the add button's touch area to the left
		Rect rect = new Rect();
		vh.headerAdd.getHitRect(rect);
		// Moves the left edge of the hit rectangle further left by the dimension, in pixels; the
		// delegate goes on the parent because a TouchDelegate forwards touches that land within
		// its owner's bounds.
		rect.left-=getResources().getDimensionPixelOffset(R.dimen.repDimenDelegate);
		TouchDelegate touchDelegate = new TouchDelegate(rect, vh.headerAdd);
		((View) vh.headerAdd.getParent()).setTouchDelegate(touchDelegate);
		vh.headerAdd.setOnClickListener(repAddListener);
		
		// Switches from either empty state to the list.
		vh.listVg.setVisibility(View.VISIBLE);
		vh.templeEmptyVg.setVisibility(View.GONE);
		vh.reportEmptyVg.setVisibility(View.GONE);
		
	}

	private void initNoTemple() {
		// The no-temple state still wires the header add button, so a report can be started from
		// it.
		vh.headerTitle.setText(R.string.rep_lblWorkReport);
		vh.listVg.setVisibility(View.GONE);
		vh.templeEmptyVg.setVisibility(View.VISIBLE);
		vh.headerAdd.setOnClickListener(repAddListener);
		
	}

	private void initNoReports() {
		vh.headerAdd.setVisibility(View.VISIBLE);
		vh.headerTitle.setText(temple.getName());
		vh.listVg.setVisibility(View.GONE);
		vh.reportEmptyVg.setVisibility(View.VISIBLE);
		// The empty-state button and the header button use the same listener to open the editor.
		vh.emptyAdd.setOnClickListener(repAddListener);
		Rect rect = new Rect();
		vh.headerAdd.getHitRect(rect);
		rect.left-=getResources().getDimensionPixelOffset(R.dimen.repDimenDelegate);
		TouchDelegate touchDelegate = new TouchDelegate(rect, vh.headerAdd);
		vh.headerAdd.setTouchDelegate(touchDelegate);
		vh.headerAdd.setOnClickListener(repAddListener);
		
	}
	
	static class ViewHolder {
		ViewGroup headerVg;
		PullToRefreshListView pullToRefresh;
		TextView headerTitle;
		ImageButton headerAdd;
		ListView listView;
		ViewGroup listVg;
		ViewGroup templeEmptyVg;
		ViewGroup reportEmptyVg;
		Button emptyAdd;
	}
	
	@Override
	public void onDestroy() {
		// Guards the case where the fragment is destroyed before the receiver was registered.
		if (doRefreshListenter != null) {
			getGActivityCached().unregisterReceiver(doRefreshListenter);
		}
		super.onDestroy();
	}

}
