/*
 * Shows a paged, pull-to-refresh list of deals whose order, stage and owning users are chosen
 * through three picker fragments and kept in a DealFilterHandler. Setup is driven by global
 * events: views are built when ET_APP_VAR_READY arrives, the first page loads on the deal-option
 * event, and a refresh event or a change of order, stage or owners clears the list and reloads
 * from offset zero. Each request to DealModel carries a sequence number, so only the newest reply
 * updates mDeals, the total and the summary line. Scrolling to the end fetches further pages until
 * mDeals holds mTotal entries. In RADIO mode a tap selects one deal instead of opening it.
 */
package com.zentevio.mobile.crm.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.CommonFunc;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.IModeType;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.deal.DealActivity;
import com.zentevio.mobile.crm.deal.DealAddActivity;
import com.zentevio.mobile.crm.deal.DealFilterHandler;
import com.zentevio.mobile.crm.deal.DealFilterStatusListFrag;
import com.zentevio.mobile.crm.deal.DealModel;
import com.zentevio.mobile.crm.deal.DealOrderByListFrag;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.fragments.BelongUsersFrag;
import com.zentevio.mobile.crm.interfaces.FilterSelectedListener;
import com.zentevio.mobile.crm.menu.MenuActivity;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * One instance serves as the click handler for the header and filter-bar views and as the
 * pull-to-refresh listener.
 */
public class DealListFrag extends BaseFragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView mPullRefreshListView;
	private DealFilterHandler mFilterHandler;
	private ImageButton mDealAdd;
	private ImageButton mSearchBtn;
	private ImageButton mCriteriaBtn;
	private TextView mTitleView;
	private TextView mSummaryView;
	private TextView mOrderByView;
	private TextView mFilterStatusView;
	private ViewGroup mMainLayout;
	private ViewGroup mHeaderLeftBtn;
	private RelativeLayout mOrderByLayout;
	private RelativeLayout mStageLayout;
	private FragmentManager mFragmentManager;
	private DealOrderByListFrag mOrderByListFrag;
	private DealFilterStatusListFrag mFilterStatusListFrag;
	private BelongUsersFrag mBelongUsersFrag;
	/**
	 * Lets the anonymous listeners below reach this fragment, because inside them "this" means the
	 * listener.
	 */
	private DealListFrag _this;
	private DealListAdapter adapter;
	private List<Deal> mDeals;
	/**
	 * True while a search request is outstanding. Scroll-triggered loads and row taps are ignored
	 * until a reply or an error clears it.
	 */
	private boolean pagerLoading = false;
	/**
	 * Increased once per request. A reply whose captured number no longer matches this value is
	 * dropped.
	 */
	private int mRequestSeq = 0;
	/**
	 * Holds the last scroll state reported by the list, so onScroll can load only while the user
	 * is scrolling.
	 */
	private int SCROLL_STATE;
	private ListView mListView;
	/**
	 * Read from the host activity by this fragment's id. It picks the row layout and what a row
	 * tap does.
	 */
	public ModeType mode = ModeType.NORMAL;
	private IModeType imodetype;
	/**
	 * Set by the first deal-option event. Refresh events do nothing until it is set, and later
	 * option events don't start another first load.
	 */
	private boolean inited = false;
	private ViewGroup noresult;
	protected ImageView handle;
	protected IGcontext.GlobalEvtListener glistener;
	/**
	 * Total count reported by the server. A value of -1 means unknown, and then loading() fetches
	 * no matter how many deals are held.
	 */
	int mTotal = -1;
	/**
	 * Holds the ids of the chosen deal in RADIO mode. A row tap leaves exactly one id in it.
	 */
	public Set<Long> selectedDeals;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		_this = this;
		// The host activity must implement IModeType, or this cast throws.
		imodetype = (IModeType) getBaseActivity();
		mode = imodetype.getModeType(this.getId());

		mMainLayout = (ViewGroup) inflater.inflate(R.layout.l_crmm_deal_list, null);
		mSummaryView = (TextView) mMainLayout.findViewById(R.id.summary);
		
		IGcontext.GlobalEvtListener glistener = new IGcontext.GlobalEvtListener() {

			@Override
			public void exe(String eventId, JSONObject messageBody) {
				if ("ET_APP_VAR_READY".equals(eventId)) {
					initView();
				}
			}
		};
		// initView() creates mDeals and mFilterHandler, which loading() uses, so this event has to
		// arrive before the deal-option or refresh events.
		this.getBaseActivity().gapiAddGlobalEvtListener("ET_APP_VAR_READY", glistener);
	
		IGcontext.GlobalEvtListener glistener1 = new IGcontext.GlobalEvtListener() {

			@Override
			public void exe(String eventId, JSONObject messageBody) {
				// Only the first deal-option event starts a load.
				if (CrmConstants.ET_OPTION_DEAL.equals(eventId) && !inited) {
					inited = true;
					loading();
				}
			}
		};
		this.getBaseActivity().gapiAddGlobalEvtListener(CrmConstants.ET_OPTION_DEAL, glistener1);
		
		refreshEvtListener = new IGcontext.GlobalEvtListener() {
			
			@Override
			public void exe(String eventId, JSONObject messageBody) {
				// Drops the total and the held deals, so loading() starts again at offset 0.
				if(inited && "ET_DEALLIST_REFRESH:".equals(eventId)) {
					mTotal = -1;
					reset();
					loading();
				}
			}
		};
		this.getBaseActivity().gapiAddGlobalEvtListener("ET_DEALLIST_REFRESH:", refreshEvtListener);

		return mMainLayout;
	}
	IGcontext.GlobalEvtListener refreshEvtListener;

	protected void initView() {
		// Holds the current order, stage and owner filter. Its values fill the filter-bar labels
		// and go into every search request.
		mFilterHandler = new DealFilterHandler(getActivity());

		mPullRefreshListView = (PullToRefreshListView) mMainLayout.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		mPullRefreshListView.setOnRefreshListener(_this);
		mListView = mPullRefreshListView.getRefreshableView();
		noresult = (ViewGroup) mMainLayout.findViewById(R.id.noresult);
		handle = (ImageView) mMainLayout.findViewById(R.id.handle);
		handle.setImageDrawable(getResources().getDrawable(R.color.transparent));

		mFragmentManager = getFragmentManager();
		// The order and stage pickers are fragments already in the layout, found by id rather than
		// created here.
		mOrderByListFrag = (DealOrderByListFrag) mFragmentManager.findFragmentById(R.id.dealOrderByListFrag);
		mOrderByListFrag.setOrderBySelectedListener(new FilterSelectedListener() {

			@Override
			public void selected(String orderBy, String orderByText) {
				// Picking an order stores it, shows its text on the bar, closes the picker and
				// reloads from the first page.
				mTotal = -1;
				mFilterHandler.setOrderBy(orderBy, orderByText);
				mOrderByView.setText(orderByText);
				CommonFunc.hideFragment(mFragmentManager, mOrderByListFrag);
				_this.onRefresh(null);
			}
		});

		mFilterStatusListFrag = (DealFilterStatusListFrag) mFragmentManager.findFragmentById(R.id.dealStatusListFrag);
		mFilterStatusListFrag.setFilterSelectedListener(new FilterSelectedListener() {

			@Override
			public void selected(String stage, String stageText) {
				// Works the same way as the order picker, but for the stage filter.
				mTotal = -1;
				mFilterHandler.setStatus(stage, stageText);
				mFilterStatusView.setText(stageText);
				CommonFunc.hideFragment(mFragmentManager, mFilterStatusListFrag);
				_this.onRefresh(null);
			}
		});

		// The owner picker is created here and placed into the holder view. Tapping it closes the
		// other two pickers.
		mBelongUsersFrag = new BelongUsersFrag();
		mBelongUsersFrag.setBelongUserSelectedListener(new BelongUsersFrag.BelongUserSelectedListener() {

			@Override
			public void onClick() {
				CommonFunc.hideFragment(mFragmentManager, mOrderByListFrag);
				CommonFunc.hideFragment(mFragmentManager, mFilterStatusListFrag);
			}

			@Override
			public void onChanged(Set<Long> oldUserIds, Set<Long> newUserIds) {
				// A new owner set is stored and triggers a full reload. A text-only change below
				// is just remembered, for passing back as belong_users_text.
				mTotal = -1;
				mFilterHandler.setBelongUsers(newUserIds);
				_this.onRefresh(null);
			}

			@Override
			public void onTextChanged(String oldText, String newText) {
				mFilterHandler.setBelongUsersText(newText);
			}
		});
		View belongUsersHoder = mMainLayout.findViewById(R.id.belongUsersFragHolder);
		// The holder gets a fixed id before the replace, so the transaction targets that id.
		belongUsersHoder.setId(R.id.deal_belong_users_holder);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(R.id.deal_belong_users_holder, mBelongUsersFrag);
		// Both pickers start hidden in the same transaction that adds the owner picker.
		ft.hide(mOrderByListFrag);
		ft.hide(mFilterStatusListFrag);
		ft.commit();

		mDeals = new ArrayList<Deal>();
		adapter = new DealListAdapter();
		mTitleView = (TextView) mMainLayout.findViewById(R.id.headerTitle);
		mTitleView.setText(getString(R.string.ALL_DEAL));
		mHeaderLeftBtn = (ViewGroup) mMainLayout.findViewById(R.id.headerLeftBtn);
		mListView.setAdapter(adapter);
		mDealAdd = (ImageButton) mMainLayout.findViewById(R.id.addBtn);
		mSearchBtn = (ImageButton) mMainLayout.findViewById(R.id.searchBtn);
		mOrderByLayout = (RelativeLayout) mMainLayout.findViewById(R.id.firstFilterBar);
		mStageLayout = (RelativeLayout) mMainLayout.findViewById(R.id.secondFilterBar);

		TextView orderByLabel = (TextView) mOrderByLayout.findViewById(R.id.firstFilterLabel);
		orderByLabel.setText(getString(R.string.order_by));
		mOrderByView = (TextView) mOrderByLayout.findViewById(R.id.firstFilterValue);
		mOrderByView.setText(mFilterHandler.getOrderByText());

		TextView stageLabel = (TextView) mStageLayout.findViewById(R.id.secondFilterLabel);
		stageLabel.setText(getString(R.string.state));
		mFilterStatusView = (TextView) mStageLayout.findViewById(R.id.secondFilterValue);
		mFilterStatusView.setText(mFilterHandler.getStatusText());

		// If owners were already chosen, they are handed to the owner picker as a comma-joined id
		// string plus their label. With none chosen, it gets no arguments.
		if (mFilterHandler.getBelongUsers().size() > 0) {
			Bundle bd = new Bundle();
			bd.putString("belong_users", CommonFunc.setToString(mFilterHandler.getBelongUsers(), ","));
			bd.putString("belong_users_text", mFilterHandler.getBelongUsersText());
			mBelongUsersFrag.setArguments(bd);
		}

		mCriteriaBtn = (ImageButton) mMainLayout.findViewById(R.id.criteria);

		mTitleView.setOnClickListener(this);
		mHeaderLeftBtn.setOnClickListener(this);
		mDealAdd.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		mOrderByLayout.setOnClickListener(this);
		mStageLayout.setOnClickListener(this);
		mCriteriaBtn.setOnClickListener(this);

		// Loads the next page only during touch scrolling or a fling, and only when no page is
		// loading. Layout passes while the list is idle fetch nothing.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				SCROLL_STATE = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (pagerLoading == false) {
					if (SCROLL_STATE == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
							|| SCROLL_STATE == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						// The second argument is one past the last visible row. For example, with
						// rows 10 to 19 visible it is 20.
						autoLoading(firstVisibleItem, firstVisibleItem + visibleItemCount);
					}
				}
			}
		});
	}

	public void init() {
		reset();
	}

	/**
	 * Clears only the held deals. Each caller sets mTotal to -1 itself before reloading.
	 */
	public void reset() {
		mDeals.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.addBtn) {
			Intent data = new Intent();
			// The add screen opens with the DEAL_ADD ordinal as request code, so its result can be
			// matched.
			IGcontext.ProcParam p = new IGcontext.ProcParam(DealAddActivity.class.getName(), data, null, null);
			p.requestCode = MenuType.DEAL_ADD.ordinal();
			this.getBaseActivity().gapiSendMsgToProcFall(p);
		} else if (view.getId() == R.id.searchBtn) {
			Intent intent = new Intent();
			try {
				// Search starts with no selected deals, an empty key and this list's mode as text.
				intent.putExtra("selected", (Serializable) Collections.EMPTY_LIST);
				intent.putExtra("key", "");
				intent.putExtra("mode", String.valueOf(mode));
			} catch (Exception e) {
				Log.e(this.getLogTag(), e.getMessage());
			}
			IGcontext.ProcParam p = new IGcontext.ProcParam(SrhDealActivity.class.getName(), intent, null, null);
			p.requestCode = MenuType.SRH_DEAL.ordinal();
			this.gapiSendMsgToProc(p);
		} else if (view.getId() == R.id.firstFilterBar) {
			// Each filter bar toggles its own picker and closes the other one, so opening one
			// never leaves both shown.
			if (mOrderByListFrag.isVisible()) {
				CommonFunc.hideFragment(mFragmentManager, mOrderByListFrag);
			} else {
				CommonFunc.hideFragment(mFragmentManager, mFilterStatusListFrag);
				CommonFunc.showFragment(mFragmentManager, mOrderByListFrag);
			}
		} else if (view.getId() == R.id.secondFilterBar) {
			if (mFilterStatusListFrag.isVisible()) {
				CommonFunc.hideFragment(mFragmentManager, mFilterStatusListFrag);
			} else {
				CommonFunc.hideFragment(mFragmentManager, mOrderByListFrag);
				CommonFunc.showFragment(mFragmentManager, mFilterStatusListFrag);
			}
		} else if (view.getId() == R.id.criteria) {
			Intent data = new Intent();
			// Criteria search always opens in NORMAL mode, whatever this list's mode is.
			data.putExtra("criteria", true);
			data.putExtra("search_type", 1);
			data.putExtra("title", getString(R.string.criteria));
			data.putExtra("mode", String.valueOf(ModeType.NORMAL));
			IGcontext.ProcParam p = new IGcontext.ProcParam(MenuActivity.class.getName(), data, null, null);
			p.requestCode = MenuType.CRITERIA.ordinal();
			this.getBaseActivity().gapiSendMsgToProcFall(p);
		} else if (view.getId() == R.id.headerLeftBtn) {
			this.getBaseActivity().gapiProcClose();
		}
	}

	/**
	 * Builds the reply handler for one search. The sequence number captured here makes replies to
	 * older requests do nothing. For example, if a refresh arrives while request 3 is running,
	 * mRequestSeq becomes 4 and the late reply to 3 returns at once.
	 */
	private OnFetchListener myListDealListener() {
		final int seq = ++mRequestSeq;
		return new OnFetchListener() {

			@Override
			public void onFetch(int posttypeOrdinal, Object obj) {
				if (seq != mRequestSeq) {
					return;
				}
				// Clearing the flag opens scroll loading and row taps again.
				pagerLoading = false;
				final PostType posttype = PostType.valueOf(posttypeOrdinal);
				if (posttype == PostType.LIST_DEAL) {
					ListDeal listDeal = (ListDeal) obj;
					List<Deal> rs = listDeal.list;
					// A null list leaves the held deals and the total unchanged, but the summary
					// and empty view are still refreshed.
					if (rs != null) {
						// The count is the total across all pages, while the list holds only this
						// page, so it is appended to the deals already held.
						mTotal = listDeal.count;
						mDeals.addAll(rs);
					}
					adapter.notifyDataSetChanged();
					mSummaryView.setText(getString(R.string.total_and_price_, mTotal, listDeal.totalPrice));
					// The empty-result view is shown only when no deal is held after this reply.
					if (mDeals.size() > 0) {
						noresult.setVisibility(View.INVISIBLE);
					} else {
						noresult.setVisibility(View.VISIBLE);
					}
				}
				// This ends the pull-to-refresh spinner.
				if (mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
				// An error only clears the loading flag and stops the spinner. Held deals stay as
				// they are.
				if (seq != mRequestSeq) {
					return;
				}
				pagerLoading = false;
				if (mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void ohterErr(int httpStatusCode, Exception e) {
				if (seq != mRequestSeq) {
					return;
				}
				pagerLoading = false;
				if (mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.onRefreshComplete();
				}
			}
		};
	}

	/**
	 * Requests the next page starting at offset mDeals.size() while the total is unknown or not
	 * yet reached. For example, with 20 held of 45 it asks from offset 20, and with 45 of 45
	 * nothing is sent.
	 */
	private void loading() {
		if (mDeals.size() < mTotal || mTotal < 0) {
			pagerLoading = true;
			DealModel.getInstance().searchDeal(mFilterHandler.getOrderBy(), mFilterHandler.getStatus(),
					mFilterHandler.getBelongUsers(), myListDealListener(), mDeals.size(), "");
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The filter pickers also call this, passing null. It always restarts from an empty list
		// with an unknown total.
		mTotal = -1;
		reset();
		loading();
	}

	private void autoLoading(int fpos, int lpos) {
		// Fetches only when the visible end reaches the held count and more remain. For example,
		// with 20 held, an end of 20 and a total of 45 it loads; with a total of 20 it doesn't.
		if (lpos >= mDeals.size()) {
			if (mDeals.size() < mTotal) {
				loading();
			}
		}
	}

	/**
	 * Rows come straight from mDeals, so notifyDataSetChanged has to follow every change to that
	 * list.
	 */
	public class DealListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		@Override
		public int getCount() {
			return mDeals.size();
		}

		@Override
		public Object getItem(int position) {
			return mDeals.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mDeals.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (inflater == null) {
				inflater = LayoutInflater.from(getBaseActivity());
			}

			final Deal deal = mDeals.get(position);
			// an id of 0 marks an empty entry
			boolean empty = deal.getId().equals(0L);
			final ViewHolder holder;
			if (convertView == null) {
				// Empty entries use the plain layout even in RADIO mode.
				if (empty) {
					convertView = inflater.inflate(R.layout.l_crmm_deal_list_item, null);
				} else if (mode == ModeType.RADIO) {
					convertView = inflater.inflate(R.layout.l_crmm_deal_list_item_radio, null);
				} else if (mode == ModeType.NORMAL) {
					convertView = inflater.inflate(R.layout.l_crmm_deal_list_item, null);
				}
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.deal.setText(mDeals.get(position).getName());
			holder.tagWrap.setVisibility(View.GONE);
			// Views are reused, so the radio state is set again on every bind from selectedDeals.
			if (mode == ModeType.RADIO) {
				if (selectedDeals.contains(deal.getId())) {
					holder.radio.setChecked(true);
				} else {
					holder.radio.setChecked(false);
				}
			}

			// A new listener is attached on every bind, so it always refers to the row's current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps are ignored while a page is loading.
					if (pagerLoading == false) {
						if (mode == ModeType.NORMAL) {
							Intent intent = new Intent();
							try {
								Deal deal = mDeals.get(position);
								// If adding the deal extra throws, the error is logged and the
								// detail screen still opens without it.
								intent.putExtra("deal", deal);
							} catch (Exception e) {
								Log.e(getLogTag(), e.getMessage());
							}
							IGcontext.ProcParam p = new IGcontext.ProcParam(DealActivity.class.getName(), intent, null, null);
							getBaseActivity().gapiSendMsgToProc(p);
						} else if (mode == ModeType.RADIO) {
							// In RADIO mode a tap replaces the selection with this id and rebinds
							// all rows, so the previously checked radio clears.
							holder.radio.setChecked(true);
							selectedDeals.clear();
							selectedDeals.add(deal.getId());
							adapter.notifyDataSetChanged();
						}
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches a row's subviews. The radio field is only used in RADIO mode.
	 */
	private final class ViewHolder {

		ViewGroup tagWrap;
		TextView tag;
		RadioButton radio;
		TextView deal;

		public ViewHolder(View v) {
			tagWrap = (ViewGroup) v.findViewById(R.id.tagWrap);
			tag = (TextView) v.findViewById(R.id.tag);
			radio = (RadioButton) v.findViewById(R.id.radio);
			deal = (TextView) v.findViewById(R.id.deal);
		}
	}
}
