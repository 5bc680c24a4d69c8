/*
 * Lists deals that match the host activity's search condition and loads them one page at a time.
 * On creation it asks DealModel for the first page at offset 0, using the condition id. Each
 * LIST_DEAL result that reaches onFetch is appended to seglist, stores the total in count,
 * refreshes the adapter and switches the no-result view. While the user drags or flings,
 * autoLoading asks for the next page at the current size, and pagerLoading keeps a second request
 * from starting until a result or error clears it. Tapping a row sends that Deal to DealActivity.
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
import com.zentevio.mobile.crm.deal.DealActivity;
import com.zentevio.mobile.crm.deal.DealModel;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.list.ListDeal;
import com.zentevio.mobile.crm.list.SegList;
import com.zentevio.mobile.library.component.alphalist.Alpha;
import com.zentevio.mobile.library.component.alphalist.AlphaUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

public class CriteriaDealListFrag extends BaseFragment implements View.OnClickListener,OnFetchListener{
	
	private LayoutInflater inflater;
	private ViewGroup layout;
	private ListView listView;
	protected TextView overlay;
	protected ViewGroup noresult;
	private DealListAdapter adapter;
	/**
	 * The total number of matching deals as the last response reported it. It is compared with the
	 * number loaded so far to decide whether another page exists.
	 */
	private long count;
	private ViewGroup loadingLayout;
	private ICondition icondition;
	/**
	 * The fragment itself, passed as the fetch listener and used inside the anonymous row listener
	 * to reach seglist.
	 */
	private CriteriaDealListFrag _this;
	private SegList<Deal> seglist;
	/**
	 * The last scroll state. It lets onScroll tell user-driven scrolling apart from idle layout
	 * passes.
	 */
	private int SCROLL_STATE;
	/**
	 * True while a page request is pending. During that time further page requests and row taps
	 * are ignored.
	 */
	private boolean pagerLoading = false;
	
	private Alpha alphaLoading = null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		_this = CriteriaDealListFrag.this;
		this.inflater = inflater;
		layout = (ViewGroup)inflater.inflate(R.layout.l_crmm_criteria_deal_list, null);
		listView = (ListView)layout.findViewById(R.id.listView);
		noresult = (ViewGroup)layout.findViewById(R.id.noresult);
		loadingLayout = (ViewGroup)inflater.inflate(R.layout.l_crmm_loading, null);
		seglist = new SegList<Deal>();
		adapter = new DealListAdapter();
		listView.setAdapter(adapter);
		// The host activity must implement ICondition, otherwise this cast throws
		// ClassCastException.
		icondition = (ICondition) getBaseActivity();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				SCROLL_STATE = scrollState;
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loading starts only while the user is touch-scrolling or flinging, so scroll
				// callbacks fired in the idle state never trigger a request.
				if(!pagerLoading &&
						(SCROLL_STATE == AbsListView.OnScrollListener.SCROLL_STATE_FLING || SCROLL_STATE == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) ) {
					autoLoading(firstVisibleItem, firstVisibleItem+visibleItemCount);
				}
			}
		});
		
		// The first page starts at offset 0, and its result arrives through onFetch.
		DealModel.getInstance().searchByDeal(_this, 0,icondition.getCondition().getId());
		
		return layout;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		
		if(posttype == PostType.LIST_DEAL){
			ListDeal listDeal = (ListDeal)obj;
			// count is overwritten with each page's reported total.
			count  = listDeal.count;
			if(listDeal.list != null){
				// A page with a null list adds nothing, but the pending flag is still cleared
				// below.
				seglist.add(AlphaUtil.EMPTY_ALPHA, listDeal.list);
			}
			pagerLoading = false;
			adapter.notifyDataSetChanged();
			
			getBaseActivity().gapiHideNonblockLoading();
			// INVISIBLE keeps the no-result view's space in the layout, unlike GONE.
			if(seglist.getCount()>0) noresult.setVisibility(View.INVISIBLE);
			else noresult.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		// A business error clears the pending flag only when tagged LIST_DEAL. A non-business
		// error clears it too, so scrolling can request the page again.
		if(e instanceof BusinessLevelException){
			BusinessLevelException be = (BusinessLevelException) e;
			if(be.getPosttype() == PostType.LIST_DEAL){
				pagerLoading = false;
				getBaseActivity().gapiHideNonblockLoading();
			}
		}else{
			pagerLoading = false;
			getBaseActivity().gapiHideNonblockLoading();
		}
	}
	@Override
	public void statusCodeErr(ZentevioRestapiRes ret){
		
	}
	/**
	 * Holds a row's child views so that recycled rows skip the findViewById lookups.
	 */
	private final class ViewHolder{
		ViewGroup tagWrap;
		TextView tag;
		TextView deal;
		
		public ViewHolder(View v){
			tagWrap = (ViewGroup)v.findViewById(R.id.tagWrap);
			tag = (TextView)v.findViewById(R.id.tag);
			deal = (TextView)v.findViewById(R.id.deal);
		}
	}
	
	public class DealListAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		
		@Override
		public int getCount() {
			return seglist.getCount();
		}

		@Override
		public Object getItem(int position) {
			return seglist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return seglist.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (inflater == null) {
				// The inflater is created lazily from the host activity on the first bind.
				inflater = LayoutInflater.from(getBaseActivity());
			}
			Deal deal = seglist.get(position);
			ViewHolder holder;
			if(convertView==null){
				convertView = inflater.inflate(R.layout.l_crmm_deal_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.deal.setText(seglist.get(position).getName());
			// The tag area is hidden on every bind, including rows that are reused.
			holder.tagWrap.setVisibility(View.GONE);
			
			// A new listener is set on each bind so that it captures this row's current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap while a page is loading is ignored, because seglist may change
					// underneath it.
					if(!pagerLoading){
						Intent intent = new Intent();
						Deal deal = _this.seglist.get(position);
						intent.putExtra("deal", deal);
						// The deal travels as an intent extra in a ProcParam naming DealActivity,
						// and gapiSendMsgToProc delivers it.
						IGcontext.ProcParam p = new IGcontext.ProcParam(DealActivity.class.getName(), intent, null, null);
						getBaseActivity().gapiSendMsgToProc(p);
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Requests the page that starts right after the loaded rows. For example, with count 45 and 20
	 * deals loaded, it asks for offset 20; once 45 are loaded, count > size is false and no more
	 * requests go out.
	 */
	private void autoLoading(int fpos,int lpos){
		if(!pagerLoading){
			int size = seglist.getCount();
			if(count > size){
				DealModel.getInstance().searchByDeal(_this, size,icondition.getCondition().getId());
				// The flag is set right after the request so that later scroll callbacks skip it
				// until the request ends.
				pagerLoading = true;
				// The loading view stays visible until onFetch, a LIST_DEAL business error or a
				// non-business error hides it.
				getBaseActivity().gapiShowNonblockLoading(loadingLayout);
			}
		}
	}
}
