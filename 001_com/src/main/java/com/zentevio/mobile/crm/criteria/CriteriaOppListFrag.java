/*
 * Shows a paged list of the opportunities that match the search condition held by the host
 * activity, which must implement ICondition. onCreateView builds the list and asks OppModel for
 * the first page at offset 0. Replies come back through onFetch, which appends the page to
 * seglist, redraws the adapter and shows or hides the no-result view. While the user drags or
 * flings the list, autoLoading asks for the next page, using the loaded size as the offset, until
 * that size reaches the total the server reported. pagerLoading is set for each page request and
 * blocks both further requests and item taps until the reply or an error clears it.
 */
package com.zentevio.mobile.crm.criteria;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.list.ListOpp;
import com.zentevio.mobile.crm.list.SegList;
import com.zentevio.mobile.crm.opp.OppActivity;
import com.zentevio.mobile.crm.opp.OppModel;
import com.zentevio.mobile.library.component.alphalist.Alpha;
import com.zentevio.mobile.library.component.alphalist.AlphaUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

public class CriteriaOppListFrag extends BaseFragment implements
		View.OnClickListener, OnFetchListener {

	private CriteriaOppListFrag _this;

	/**
	 * Last state reported by the scroll listener: AbsListView uses 0 for idle, 1 for touch scroll
	 * and 2 for fling.
	 */
	private int SCROLL_STATE;
	private ViewGroup layout;

	private ListView listView;

	private OppListAdapter adapter;

	private ViewGroup loadingLayout;

	private SegList<Opportunity> seglist;

	/**
	 * Total number of matches from the latest LIST_OPP reply; it is compared with the loaded size
	 * to decide whether more pages exist.
	 */
	private long count;

	private LayoutInflater inflater;

	private ICondition icondition;
	/**
	 * True from the moment a page request is sent until onFetch or ohterErr clears it.
	 */
	private boolean pagerLoading = false;
	private Alpha alphaLoading = null;

	protected ViewGroup noresult;
	protected TextView overlay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		_this = this;

		this.inflater = inflater;

		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_criteria_opp_list,
				null);

		listView = (ListView) layout.findViewById(R.id.listView);
		// 没结果时做提示
		noresult = (ViewGroup) layout.findViewById(R.id.noresult);

		loadingLayout = (ViewGroup) inflater.inflate(R.layout.l_crmm_loading,
				null);

		seglist = new SegList<Opportunity>();

		adapter = new OppListAdapter();
		listView.setAdapter(adapter);

		// The host activity must implement ICondition, or this cast throws ClassCastException.
		icondition = (ICondition) getBaseActivity();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				SCROLL_STATE = scrollState;
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (!pagerLoading) {
					// onScroll also fires on layout while the list is at rest, so loading is
					// limited to real touch scrolls and flings.
					if (SCROLL_STATE == 1 || SCROLL_STATE == 2) {
						autoLoading(firstVisibleItem, firstVisibleItem
								+ visibleItemCount);
					}
				}
			}
		});

		// First page, offset 0; the result arrives asynchronously in onFetch.
		OppModel.getInstance().searchByOpportunity(_this, 0,
				icondition.getCondition().getId());

		return layout;
	}

	public void onClick(View v) {
	}

	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);

		if (posttype == PostType.LIST_OPP) {
			ListOpp listOpp = (ListOpp) obj;
			// The total is replaced by each reply, so the stop condition in autoLoading follows
			// the server's latest figure.
			count = listOpp.count;
			if (listOpp.list != null) {
				// Each page is appended under AlphaUtil.EMPTY_ALPHA; an empty or missing list adds
				// nothing but still ends the loading state below.
				seglist.add(AlphaUtil.EMPTY_ALPHA, listOpp.list);
			}
			// 刷新
			pagerLoading = false;
			// The flag is cleared before redrawing so that the next scroll can request another
			// page.
			adapter.notifyDataSetChanged();
			getBaseActivity().gapiHideNonblockLoading();

			// 没有结果的时候的提示
			if (seglist.getCount() > 0) {
				// INVISIBLE keeps the space of the no-result view, while VISIBLE is used when
				// nothing was loaded.
				noresult.setVisibility(View.INVISIBLE);
			} else {
				noresult.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * A LIST_OPP business error or any non-business error clears pagerLoading. The next scroll then
	 * requests the same offset again.
	 */
	public void ohterErr(int httpCode, Exception e) {
		// A business error for another post type leaves the flag and the loading indicator as they
		// were.
		if (e instanceof BusinessLevelException) {
			BusinessLevelException be = (BusinessLevelException) e;
			if (be.getPosttype() == PostType.LIST_OPP) {
				pagerLoading = false;
				getBaseActivity().gapiHideNonblockLoading();
			}
		} else {
			pagerLoading = false;
			getBaseActivity().gapiHideNonblockLoading();
		}

	}

	public void statusCodeErr(ZentevioRestapiRes ret) {
	}

	/**
	 * Works from counts alone: for example, with 20 loaded and count 45 it requests offset 20;
	 * after that reply size is 40 and the next scroll requests offset 40; once size reaches 45,
	 * count > size fails and requests stop.
	 */
	private void autoLoading(int fpos, int lpos) {
		if (!pagerLoading) {
			int size = seglist.getCount();

			if (count > size) {
				OppModel.getInstance().searchByOpportunity(_this, size,
						icondition.getCondition().getId());

				// The flag is set right after the request so that scroll events before the reply
				// don't send duplicates.
				pagerLoading = true;
				getBaseActivity().gapiShowNonblockLoading(loadingLayout);
			}
		}
	}

	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private final class ViewHolder {
		public ViewHolder(View v) {
			tagWrap = (ViewGroup) v.findViewById(R.id.tagWrap);
			tag = (TextView) v.findViewById(R.id.tag);
			opp = (TextView) v.findViewById(R.id.opp);
		}

		ViewGroup tagWrap;
		TextView opp;
		TextView tag;

	}

	/**
	 * Reads seglist directly, so it only shows new data after notifyDataSetChanged in onFetch.
	 */
	public class OppListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public OppListAdapter() {
		}

		public int getCount() {
			return seglist.getCount();
		}

		public Object getItem(int position) {
			return seglist.get(position);
		}

		public long getItemId(int position) {
			return seglist.get(position).getId();
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (inflater == null) {
				// The inflater is created on first use from the host activity.
				inflater = LayoutInflater.from(getBaseActivity());
			}

			final Opportunity opportunity = seglist.get(position);

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.l_crmm_opp_list_item,
						null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.opp.setText(seglist.get(position).getName());

			// The tag section is hidden on every bind, including recycled rows.
			holder.tagWrap.setVisibility(View.GONE);

			// A new listener is set on each bind; it captures this position and reads the item
			// from seglist when the tap happens.
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Taps are ignored while a page is loading.
					if (!pagerLoading) {
						Intent intent = new Intent();

						Opportunity opp = seglist.get(position);
						intent.putExtra("opp", opp);

						IGcontext.ProcParam p = new IGcontext.ProcParam(
								OppActivity.class.getName(), intent, null, null);

						getBaseActivity().gapiSendMsgToProc(p);
					}

				}
			});

			return convertView;
		}

	}

}
