/*
 * Shows the produce relations of the host activity, which must implement IProduceLinker, as a
 * paged pull-to-refresh list. Pages are requested through mLinker.listProduces with a start
 * offset. Each SEARCH_PRODUCE result in onFetch appends relations to mList and merges their
 * produces into mProduceMap, which getView uses to show names. mCount holds the total the server
 * reported, and setting it to zero makes the next result start a fresh list. mPagerLoading stops
 * the scroll, pull, last-item and refresh handlers from issuing another request while one is
 * pending. Rows open ProduceAddActivity for editing or delete through ProduceModel, and both a
 * delete result and the ET_PRODUCELIST_REFRESH event reload the list from offset zero.
 */
package com.zentevio.mobile.crm.produce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.IRefresh;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.OpportunityProduceRelation;
import com.zentevio.mobile.crm.domain.Produce;
import com.zentevio.mobile.crm.interfaces.IProduceLinker;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProduceListFrag extends BaseFragment implements OnFetchListener, PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnPullEventListener<ListView>, IRefresh {

	protected boolean										mInited				= false;

	protected ViewGroup										mLayout;

	protected PullToRefreshListView							mPullRefreshListView;

	/**
	 * Shown as the last-updated label when a pull starts. It is set whenever a load from offset
	 * zero begins.
	 */
	protected Date											mLastRefreshTime;

	protected ListView										mListView;

	private List<OpportunityProduceRelation>				mList				= new ArrayList<OpportunityProduceRelation>();

	/**
	 * True while a page request is out. It is cleared by onFetch, refresh, reset and the error
	 * callbacks.
	 */
	protected boolean										mPagerLoading		= false;

	/**
	 * Total number of relations reported by the server. A value of 0 also means no first page has
	 * arrived since the last reset.
	 */
	protected int											mCount				= 0;

	protected ViewGroup										mNoResultView;

	private ProduceListAdapter								mAdapter;

	/**
	 * Last scroll state reported by the list. onScroll pages only while the user is
	 * touch-scrolling or flinging.
	 */
	private int												mScrollState		= 0;

	private TextView										mCountView;

	private IProduceLinker									mLinker;

	/**
	 * Maps produce id to produce. It is null until the first result, whose map object is then kept
	 * and extended.
	 */
	private Map<Long, Produce>								mProduceMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = (ViewGroup) inflater.inflate(R.layout.l_crmm_produce_list, null);
		mPullRefreshListView = (PullToRefreshListView) mLayout.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnPullEventListener(this);
		mPullRefreshListView.setOnLastItemVisibleListener(this);

		mListView = mPullRefreshListView.getRefreshableView();
		mAdapter = new ProduceListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// load the next page once the user scrolls past the loaded items
				if (!mPagerLoading) {
					if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						// Example: with 20 rows loaded and mCount 45, the next page is requested
						// from offset 20 once the first visible position reaches 20.
						if (firstVisibleItem >= mList.size() && mList.size() < mCount) {

							mLinker.listProduces(mList.size(), ProduceListFrag.this);
						}
					}
				}
			}

		});
		mNoResultView = (ViewGroup) mLayout.findViewById(R.id.noresult);

		TextView addView = (TextView) mLayout.findViewById(R.id.add);
		mCountView = (TextView) mLayout.findViewById(R.id.count);
		addView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new relation carries only the linker type and id; the user fills in the rest
				// in ProduceAddActivity.
				ProduceRelation pr = new ProduceRelation();
				pr.setLinkerType(mLinker.getLinkerType());
				pr.setLinkerId(mLinker.getLinkerId());
				Intent intent = new Intent();
				intent.putExtra("produceRelation", pr);
				IGcontext.ProcParam p = new IGcontext.ProcParam(ProduceAddActivity.class.getName(), intent, null, null);
				gapiSendMsgToProc(p);
			}

		});
		IGcontext.GlobalEvtListener glistener = new IGcontext.GlobalEvtListener() {
			@Override
			public void exe(String eventId, final JSONObject messageBody) {
				if ("ET_PRODUCELIST_REFRESH".equals(eventId)) {
					refresh();
				}
			}
		};
		// Registered on the host activity so that a save in ProduceAddActivity reloads this list.
		this.getBaseActivity().gapiAddGlobalEvtListener("ET_PRODUCELIST_REFRESH", glistener);
		init();
		return mLayout;
	}

	public void init() {
		// The host activity must implement IProduceLinker, or this cast throws ClassCastException.
		mLinker = (IProduceLinker) this.getBaseActivity();
		// A linker id of 0 means there is nothing to list. A toast saying no matching data was
		// found is shown and no request is made.
		if (mLinker.getLinkerId() == 0) {
			Toast.makeText(getActivity(), "没有找到相应的数据", Toast.LENGTH_LONG).show();
		} else {
			mLastRefreshTime = new Date(System.currentTimeMillis());
			mLinker.listProduces(0, this);
		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object result) {
		if (posttypeOrdinal == PostType.SEARCH_PRODUCE.ordinal()) {
			SearchProducesResult spr = (SearchProducesResult) result;
			// mCount 0 marks the first page of a load: old rows are cleared and the total is taken
			// from the response. Later pages keep mCount and only append. Example: a first page
			// with count 45 and 20 items gives mCount 45 and 20 rows, and the next page of 20
			// brings the rows to 40.
			if (mCount == 0) {
				reset();
				mCount = spr.count;
				// The label shows the total count, e.g. 45 gives 共45个.
				mCountView.setText("共" + mCount + "个");
			}
			// The response list is appended to mList, and its produces are merged into the map
			// so getView finds them.
			this.mList.addAll(spr.list);
			if (this.mProduceMap == null) {
				this.mProduceMap = spr.produceMap;
			} else {
				this.mProduceMap.putAll(spr.produceMap);
			}
			mAdapter.notifyDataSetChanged();
			mPagerLoading = false;
			mPullRefreshListView.onRefreshComplete();
			if (mCount > 0) {
				mNoResultView.setVisibility(View.INVISIBLE);
			} else if (mCount == 0) {
				reset();
				mAdapter.notifyDataSetChanged();
				mNoResultView.setVisibility(View.VISIBLE);
			}
		} else if (posttypeOrdinal == PostType.DELETE_PRODUCE.ordinal()) {
			// Reloads from offset zero so the deleted row disappears.
			refresh();
		}
	}

	@Override
	public void refresh() {
		System.out.println("ProduceListFrag----------refresh()");
		mLastRefreshTime = new Date(System.currentTimeMillis());
		// A pending load is not restarted; the spinner is stopped and the flag cleared.
		if (mPagerLoading) {
			mPullRefreshListView.onRefreshComplete();
			mPagerLoading = false;
		} else {
			// Zeroing mCount makes onFetch clear the old rows only when the new first page
			// arrives, so they stay visible until then.
			mCount = 0;
			mPagerLoading = true;
			mLinker.listProduces(0, this);
		}
	}

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
		System.out.println("ProduceListFrag----------onPullEvent():" + state);
		// Updates the last-updated label each time a pull begins.
		if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
			String label = CrmConstants.formatDate(mLastRefreshTime);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		}
	}

	@Override
	public void onLastItemVisible() {
		if (mPagerLoading) {
			mPullRefreshListView.onRefreshComplete();
		} else {
			// More rows are loaded only while fewer are held than the total, e.g. holding 40 of 45
			// requests from offset 40.
			if (mCount > mList.size()) {
				Toast.makeText(this.getBaseActivity(), getString(R.string.loadingmore), Toast.LENGTH_SHORT).show();
				mPagerLoading = true;
				int start = mList.size();
				mLinker.listProduces(start, this);
			}
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mLastRefreshTime = new Date(System.currentTimeMillis());
		System.out.println("ProduceListFrag----------onRefresh()");
		if (mPagerLoading) {
			mPullRefreshListView.onRefreshComplete();
		} else {
			// Unlike refresh, the rows are cleared at once, before the new page arrives.
			reset();
			mLinker.listProduces(0, this);
		}
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		// Clearing the flag lets the next pull or scroll retry. The toast says the operation
		// failed.
		mPagerLoading = false;
		mPullRefreshListView.onRefreshComplete();
		Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		mPagerLoading = false;
		mPullRefreshListView.onRefreshComplete();
		Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
	}

	class ProduceListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are relation ids, not produce ids.
			return mList.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final OpportunityProduceRelation opr = mList.get(position);
			// The produce is found by the relation's produce id in the map that onFetch merges.
			final Produce produce = mProduceMap.get(opr.getProduceId());
			if (convertView == null) {
				// Rows are recycled, so the listeners below are attached again on every bind and
				// act on this position's relation.
				convertView = (ViewGroup) LayoutInflater.from(getBaseActivity()).inflate(R.layout.l_crmm_produce_list_item, null);
			}
			TextView nameView = (TextView) convertView.findViewById(R.id.name);
			TextView editBtn = (TextView) convertView.findViewById(R.id.edit);
			TextView delBtn = (TextView) convertView.findViewById(R.id.del);
			nameView.setText(produce.getName());
			editBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Carries the relation id plus the current produce and amounts, so
					// ProduceAddActivity opens prefilled for editing.
					ProduceRelation pr = new ProduceRelation();
					pr.setId(opr.getId());
					pr.setLinkerType(mLinker.getLinkerType());
					pr.setLinkerId(mLinker.getLinkerId());
					pr.setProduceId(produce.getId());
					pr.setUnit(produce.getUnit());
					pr.setPrice(produce.getPrice());
					pr.setProduceName(produce.getName());
					pr.setQuantity(opr.getQuantity());
					pr.setTotalPrice(opr.getTotalPrice());
					Intent intent = new Intent();
					intent.putExtra("produceRelation", pr);
					IGcontext.ProcParam p = new IGcontext.ProcParam(ProduceAddActivity.class.getName(), intent, null, null);
					gapiSendMsgToProc(p);
				}

			});
			delBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A delete sends only the relation id and linker type. The DELETE_PRODUCE
					// result then reloads the list.
					ProduceRelation pr = new ProduceRelation();
					pr.setId(opr.getId());
					pr.setLinkerType(mLinker.getLinkerType());
					ProduceModel.getInstance().deleteProduce(pr, ProduceListFrag.this);
				}

			});
			return convertView;
		}

	}

	/**
	 * Clears the rows, empties the produce map in place and clears the loading flag. It also
	 * zeroes mCount, so the next result is treated as a first page.
	 */
	private void reset() {
		if (mList != null) {
			mList.clear();
		}
		if (mProduceMap != null) {
			mProduceMap.clear();
		}
		mPagerLoading = false;
		mCount = 0;
	}

}
