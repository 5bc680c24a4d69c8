/*
 * A fragment that shows a list of records from the filter result passed in its arguments. It also
 * has a search bar that opens the search screen, and a footer operation bar that starts hidden.
 * onActivityCreated reads the arguments, wires the search controls, builds the footer and then the
 * list. The adapter's callbacks are forwarded to the parent fragment. The scroll listener toggles
 * the search pane and fetches more records in pages of 20, starting at the adapter's current
 * count. The shared isLoading and isScorllEnd flags stop requests from overlapping, or from
 * running once a short page has arrived.
 */
package com.zentevio.mobile.wb2.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.wb2.BaseWbFragment;
import com.zentevio.mobile.wb2.WbOnScrollListener;
import com.zentevio.mobile.wb2.domain.WbFolderList;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.domain.WbUser;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.search.WbSearchActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.Serializable;
import java.util.List;

public class WbDataListBodyFrag extends BaseWbFragment {
	/**
	 * Serializable so it can travel in the fragment's argument bundle under the "options" key,
	 * where onActivityCreated reads it.
	 */
	static class Options implements Serializable {
		private static final long serialVersionUID = 1L;
		WbDataModel.DataFilterRet dataFilterRet;
		WbUser curWbUser;

		public Options(WbDataModel.DataFilterRet dataFilterRet, WbUser curWbUser) {
			this.dataFilterRet = dataFilterRet;
			this.curWbUser = curWbUser;
		}
	}

	/**
	 * The parent fragment must implement this, because the adapter callback casts
	 * getParentFragment() to it when a record is marked read.
	 */
	public interface ListBodyEvent {
		void listBodyAskRefreshHeader(WbFolderList parent);
	}

	static class ViewHolder {
		ListView list;
		EditText searchBtn;
		ViewGroup searchPane;
		BodyFragFooter bodyFragFooter;
	}

	private Options options = null;
	private ViewHolder vh = new ViewHolder();

	private WbDataListAdapter wbDataListAdapter;
	/** 判断是否已经滑动到最后 */
	private boolean isScorllEnd = false;
	/**
	 * Set before a page request and cleared in its success callback, so repeated scroll events at
	 * the bottom start only one request at a time.
	 */
	private boolean isLoading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.l_wb_data_list_body_frag,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initList reads options, so the arguments must hold an Options under "options" before the
		// list is built.
		options = (Options) getArguments().getSerializable("options");

		vh.searchBtn = (EditText) getView().findViewById(
				R.id.wbDataListSearchBtn);
		vh.searchPane = (ViewGroup) getView().findViewById(
				R.id.wbDataListSearchPane);
		vh.searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getLocalActivity().gapiSendMsgToProc(
						new IGcontext.ProcParam(WbSearchActivity.class.getName(), null,
								null, null, null));
			}
		});
		vh.searchPane.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getLocalActivity().gapiSendMsgToProc(
						new IGcontext.ProcParam(WbSearchActivity.class.getName(), null,
								null, null, null));
			}
		});

		initFooter();

		initList();
	}

	private void initList() {
		vh.list = (ListView) getView().findViewById(R.id.wbDataListList);
		vh.list.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		ViewStub mViewStub = (ViewStub) getView().findViewById(
				R.id.wbDataListListEmpty);
		// The ListView shows this stub only while the adapter has no items.
		vh.list.setEmptyView(mViewStub);

		// Two callbacks cast the parent fragment to WbDataListFrag and one casts it to
		// ListBodyEvent, so any other parent throws ClassCastException.
		WbDataListAdapter.WbDataListAdapterCb wbDataListAdapterCb = new WbDataListAdapter.WbDataListAdapterCb() {
			@Override
			public void onWbReaded(WbFolderList readedWbFolderList) {
				((ListBodyEvent) getParentFragment())
						.listBodyAskRefreshHeader(readedWbFolderList);
			}

			@Override
			public WbFolderList getCurFolderListData() {
				return ((WbDataListFrag) getParentFragment())
						.getCurWbFolderList();
			}

			@Override
			public void onTurnToEdit(WbRecord selWbRecord) {
				((WbDataListFrag) getParentFragment()).performEditClick(false,
						selWbRecord);
			}
		};
		if (options.dataFilterRet != null) {
			wbDataListAdapter = new WbDataListAdapter(
					options.dataFilterRet.getWbRecords(), getLocalActivity(),
					wbDataListAdapterCb, options.dataFilterRet.getTagSelect(),
					options.curWbUser);
		} else {
			// With no filter result, the adapter starts with no records and no tag selection.
			wbDataListAdapter = new WbDataListAdapter(null,
					getLocalActivity(), wbDataListAdapterCb,
					null, options.curWbUser);
		}

		vh.list.setAdapter(wbDataListAdapter);
		// A first batch smaller than a page, such as 12 records, means nothing more is left to
		// load, so paging is turned off; a null list leaves paging on.
		if (options.dataFilterRet != null
				&& options.dataFilterRet.getWbRecords() != null
				&& options.dataFilterRet.getWbRecords().size() < 20) {
			isScorllEnd = true;
		}
		// due to when user scorll the list,the search button should appear or
		// disappear
		vh.list.setOnScrollListener(new WbOnScrollListener(this.getWbDataListActivity().gapiGetConcurrentInitHelper()) {		
			@Override
			public void doOnScrollStateChanged(AbsListView view, int scrollState) {
				// The search pane appears when the list settles at the top or is empty, and hides
				// when it settles scrolled down.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						&& ((view.getFirstVisiblePosition() == 0) || (view
								.getAdapter().getCount() == 0))
						&& vh.searchPane.getVisibility() == View.GONE) {
					vh.searchPane.setVisibility(View.VISIBLE);
				}
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						&& (view.getFirstVisiblePosition() > 0)
						&& vh.searchPane.getVisibility() == View.VISIBLE) {
					vh.searchPane.setVisibility(View.GONE);

				}
				// This check runs on every scroll-state change, not only when idle; with 20 items
				// it fires once the last visible position reaches 19.
				if ((!isScorllEnd)
						&& (view.getLastVisiblePosition() >= (view.getCount() - 1))
						&& (!isLoading)) {
					isLoading = true;
					Toast t = Toast.makeText(getActivity(),
							R.string.wb_listLoading, Toast.LENGTH_SHORT);
					t.show();

					// Requests the next 20 records, with the current adapter count as the offset
					// and the same tag selection and data type as the first filter.
					WbDataModel
							.getInstance()
							.dataFilter(
									options.dataFilterRet.getTagSelect(),
									options.dataFilterRet.getWbDataType(),
									null,
									wbDataListAdapter.getCount(),
									20,
									new WbMailHcAsyncTaskPostExe<WbDataModel.DataFilterRet>() {
										@Override
										protected void ok2(
												WbDataModel.DataFilterRet dataFilterRet) {
											wbDataListAdapter
													.appendOrReplaceItems(dataFilterRet
															.getWbRecords());
											isLoading = false;
											// If a page has exactly 20 records, paging stays on,
											// so a later request may return 0, which is below 20
											// and ends paging; a null list keeps paging on.
											if ((dataFilterRet.getWbRecords() != null)
													&& dataFilterRet
															.getWbRecords()
															.size() < 20) {
												isScorllEnd = true;
											}

											Toast t = Toast
													.makeText(
															getActivity(),
															R.string.wb_listLoadingComplete,
															Toast.LENGTH_SHORT);
											t.show();
										}
									});
				}
			}

			@Override
			public void doOnScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public WbDataListAdapter getWbDataListAdapter() {
		return wbDataListAdapter;
	}

	public void showOperate() {
		vh.bodyFragFooter.show();
	}

	public void hideOperate() {
		vh.bodyFragFooter.hide();
	}

	/**
	 * 获取当前检查的记录
	 */
	public List<WbRecord> getCheckedWbRecords() {
		// Reads the adapter from the ListView, which after initList is the same object as the
		// wbDataListAdapter field.
		WbDataListAdapter wbDataListAdapter = (WbDataListAdapter) vh.list
				.getAdapter();
		return wbDataListAdapter.getSelectedRecords();
	}

	/** 底部操作栏的一些响应事件 */
	private void initFooter() {
		ViewGroup footerPane = (ViewGroup) getView().findViewById(
				R.id.wbDataListFooterPane);
		// The footer is given this fragment, and showOperate and hideOperate switch it on and off.
		vh.bodyFragFooter = new BodyFragFooter(footerPane, this);

		// 默认隐藏掉
		vh.bodyFragFooter.hide();
	}
}
