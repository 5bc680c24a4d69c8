/*
 * Shows a paged, pull-to-refresh list of opportunities, filtered by order-by, stage and
 * belong-users choices kept in an OppFilterHandler. onCreateView only inflates the layout and
 * registers global event listeners. initView builds the rest of the UI when ET_APP_VAR_READY
 * fires, and the first fetch waits for the option event. Every fetch goes through loading, which
 * asks OppModel for the page that starts at the current list size. Replies reach a listener tied
 * to a request sequence number, so replies sent before a reset are dropped. In RADIO mode a row
 * tap selects one opportunity id in selectedOpps instead of opening that opportunity.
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
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.fragments.BelongUsersFrag;
import com.zentevio.mobile.crm.interfaces.FilterSelectedListener;
import com.zentevio.mobile.crm.menu.MenuActivity;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.opp.OppActivity;
import com.zentevio.mobile.crm.opp.OppAddActivity;
import com.zentevio.mobile.crm.opp.OppFilterHandler;
import com.zentevio.mobile.crm.opp.OppFilterStageListFrag;
import com.zentevio.mobile.crm.opp.OppModel;
import com.zentevio.mobile.crm.opp.OppOrderByListFrag;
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

public class OppListFrag extends BaseFragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView>{
	/**
	 * Handles ET_OPPLIST_REFRESH:, and only acts once the first load has happened (inited).
	 */
	IGcontext.GlobalEvtListener refreshEvtListener;
	
	private OppFilterHandler mFilterHandler;
	private IModeType imodetype;
	/**
	 * Taken from the activity for this fragment's id in onCreateView. It picks the row layout and
	 * what a row tap does.
	 */
	public ModeType mode = ModeType.NORMAL;
	/**
	 * Must be set from outside before the list is shown in RADIO mode, because getView and row
	 * taps read and change it.
	 */
	public Set<Long> selectedOpps;
	
	private ImageButton mOppAdd;
	private ImageButton mCriteriaBtn;
	private ImageButton mSearchBtn;
	private RelativeLayout mOrderByLayout;
	private RelativeLayout mStageLayout;
	private TextView mOrderByView;
	private TextView mFilterStageView;
	private PullToRefreshListView mPullRefreshListView;
    
	protected IGcontext.GlobalEvtListener glistener;
	private OppOrderByListFrag mOrderByListFrag;
	private OppFilterStageListFrag mFilterStageListFrag;
	private ListView mListView;
	private OppListAdapter adapter; 
	private List<Opportunity> mOpps;
	private ViewGroup mNoresult;
	private TextView mTitleView;
	private ViewGroup mMainLayout;
	private ViewGroup mHeaderLeftBtn;
    protected ImageView handle;
    private BelongUsersFrag mBelongUsersFrag;
    private FragmentManager mFragmentManager;
    private TextView mSummaryView;
    
    private OppListFrag _this;
    /**
     * True while a fetch is out. While set, it blocks scroll-triggered loads and row taps.
     */
    private boolean pagerLoading = false;
    /**
     * reset increments this value. Each fetch listener captures the value it had when created, and
     * ignores replies once the two differ.
     */
    private int mRequestSeq = 0;
    /**
     * Set on the first ET_OPTION_OPP event so the initial load runs only once. Refresh events are
     * ignored until then.
     */
    private boolean inited = false;
    /**
     * Server-side count from the last reply. -1 means unknown, which makes loading always fetch.
     */
    int mTotal = -1;
    /**
     * Last state reported by onScrollStateChanged, read by onScroll to tell user scrolling apart
     * from other calls.
     */
    private int SCROLL_STATE;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		_this = this;
		// The hosting activity must implement IModeType, otherwise this cast fails.
		imodetype = (IModeType)getBaseActivity();
		mode = imodetype.getModeType(getId());
		
		mMainLayout = (ViewGroup)inflater.inflate(R.layout.l_crmm_opp_list, null);
		mSummaryView = (TextView)mMainLayout.findViewById(R.id.summary);
		
		// initView runs only on this event, so mOpps, the adapter and the filter handler stay
		// unset until it arrives.
		IGcontext.GlobalEvtListener glistener = new IGcontext.GlobalEvtListener(){
			@Override
			public void exe(String eventId, JSONObject messageBody) {
				if ("ET_APP_VAR_READY".equals(eventId)) {
					initView();
				}
			}
		};
		getBaseActivity().gapiAddGlobalEvtListener("ET_APP_VAR_READY", glistener);
		
		// loading reads mOpps and mFilterHandler, which initView creates, so this event is
		// expected after ET_APP_VAR_READY.
		IGcontext.GlobalEvtListener glistener1 = new IGcontext.GlobalEvtListener(){
			@Override
			public void exe(String eventId, JSONObject messageBody) {
				if (CrmConstants.ET_OPTION_OPP.equals(eventId)) {
					if(!inited){
						inited = true;
						loading();
					}
				}
			}
		};
		getBaseActivity().gapiAddGlobalEvtListener(CrmConstants.ET_OPTION_OPP, glistener1);
		
		refreshEvtListener = new IGcontext.GlobalEvtListener(){
			@Override
			public void exe(String eventId, JSONObject messageBody) {
				if(inited){
					if("ET_OPPLIST_REFRESH:".equals(eventId)){
						// Clears the known total and the list, then fetches again from offset 0.
						mTotal = -1;
						reset();
						loading();
					}
				}
			}
		};
		getBaseActivity().gapiAddGlobalEvtListener("ET_OPPLIST_REFRESH:", refreshEvtListener);

		return mMainLayout;
	}
	
	protected void initView() {
		
		mFilterHandler = new OppFilterHandler(this.getActivity());
        
        mFragmentManager = getFragmentManager();
        // Both dropdown fragments are looked up by id, so they must already exist in this fragment
        // manager.
        mOrderByListFrag = (OppOrderByListFrag)mFragmentManager.findFragmentById(R.id.oppOrderByListFrag);
        mOrderByListFrag.setOrderBySelectedListener(new FilterSelectedListener(){
			
			@Override
			public void selected(String text1, String text2) {
				// text2 is the label shown in the bar. Both values go to the filter handler, then
				// onRefresh reloads from the first page.
				mTotal = -1;
				mFilterHandler.setOrderBy(text1, text2);
				mOrderByView.setText(text2);
				CommonFunc.hideFragment(mFragmentManager, mOrderByListFrag);
				_this.onRefresh(null);
			}
		});
        
        
        mFilterStageListFrag = (OppFilterStageListFrag)mFragmentManager.findFragmentById(R.id.oppStageListFrag);
        mFilterStageListFrag.setFilterSelectedListener(new FilterSelectedListener(){
			
			@Override
			public void selected(String text1, String text2) {
				mTotal = -1;
				mFilterHandler.setStage(text1, text2);
				mFilterStageView.setText(text2);
				CommonFunc.hideFragment(mFragmentManager, mFilterStageListFrag);
				_this.onRefresh(null);
			}
		});
        
        mBelongUsersFrag = new BelongUsersFrag();
        // A click on the belong-users area closes both dropdowns. A text change is only stored,
        // while a change to the user set reloads the list.
        mBelongUsersFrag.setBelongUserSelectedListener(new BelongUsersFrag.BelongUserSelectedListener(){

			@Override
			public void onClick() {
				CommonFunc.hideFragment(mFragmentManager, mOrderByListFrag);
				CommonFunc.hideFragment(mFragmentManager, mFilterStageListFrag);
			}
			
			@Override
			public void onTextChanged(String oldText, String text) {
				mFilterHandler.setBelongUsersText(text);
			}
        	
        	@Override
        	public void onChanged(Set<Long> oldUsers, Set<Long> users){
        		mTotal = -1;
        		mFilterHandler.setBelongUsers(users);
        		_this.onRefresh(null);
        	}
        });
        
        View belongUsersHoder = mMainLayout.findViewById(R.id.belongUsersFragHolder);
        // The holder gets its new id before the transaction below, so the replace targets this
        // view.
        belongUsersHoder.setId(R.id.opp_belong_users_holder);
        
        // One transaction puts the belong-users fragment in place and starts both dropdowns
        // hidden.
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(R.id.opp_belong_users_holder, mBelongUsersFrag);
        ft.hide(mOrderByListFrag);
        ft.hide(mFilterStageListFrag);        
    	ft.commit();
		
		mPullRefreshListView = (PullToRefreshListView)mMainLayout.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		mPullRefreshListView.setOnRefreshListener(_this);
		mListView = mPullRefreshListView.getRefreshableView();
		
		mNoresult = (ViewGroup)mMainLayout.findViewById(R.id.noresult);
        
        handle = (ImageView)mMainLayout.findViewById(R.id.handle);
        handle.setImageDrawable(getResources().getDrawable(R.color.transparent));
 		
		// Created here, which is why reset, loading and the adapter depend on initView having run.
		mOpps = new ArrayList<Opportunity>();
		adapter = new OppListAdapter();
		
		mTitleView = (TextView)mMainLayout.findViewById(R.id.headerTitle);
		mTitleView.setText(getString(R.string.ALL_OPPORTUNITY));
		
		mHeaderLeftBtn = (ViewGroup)mMainLayout.findViewById(R.id.headerLeftBtn);
		mHeaderLeftBtn.setOnClickListener(this);
		mListView.setAdapter(adapter);
		
		mOppAdd = (ImageButton)mMainLayout.findViewById(R.id.addBtn);
		mCriteriaBtn = (ImageButton)mMainLayout.findViewById(R.id.criteria);
        
		mSearchBtn = (ImageButton)mMainLayout.findViewById(R.id.searchBtn);
		
		mOrderByLayout = (RelativeLayout)mMainLayout.findViewById(R.id.firstFilterBar);
		mStageLayout = (RelativeLayout)mMainLayout.findViewById(R.id.secondFilterBar);
		
		TextView orderByLabel = (TextView)mOrderByLayout.findViewById(R.id.firstFilterLabel);
		orderByLabel.setText(getString(R.string.order_by));
		mOrderByView = (TextView)mOrderByLayout.findViewById(R.id.firstFilterValue);
		// Bar labels start from whatever order-by and stage the filter handler already holds.
		mOrderByView.setText(mFilterHandler.getOrderByText());
		
		TextView stageLabel = (TextView)mStageLayout.findViewById(R.id.secondFilterLabel);
		stageLabel.setText(getString(R.string.stage));
		mFilterStageView = (TextView)mStageLayout.findViewById(R.id.secondFilterValue);
		mFilterStageView.setText(mFilterHandler.getStageText());
		
		// Stored belong users, if any, are passed as comma-joined ids plus their text, so the
		// fragment can show the earlier selection.
		if(mFilterHandler.getBelongUsers().size() > 0){
			Bundle bd = new Bundle();
			bd.putString("belong_users", CommonFunc.setToString(mFilterHandler.getBelongUsers(), ","));
			bd.putString("belong_users_text", mFilterHandler.getBelongUsersText());
			
	        mBelongUsersFrag.setArguments(bd);
		}
		
		
		mTitleView.setOnClickListener(this);
		mHeaderLeftBtn.setOnClickListener(this);
		mOppAdd.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		mOrderByLayout.setOnClickListener(this);
		mStageLayout.setOnClickListener(this);
		mCriteriaBtn.setOnClickListener(this);

		// Loads the next page only during a touch scroll or fling, and only when no fetch is
		// already out.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                SCROLL_STATE = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	if(pagerLoading == false){
                    if(SCROLL_STATE == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || SCROLL_STATE == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
                		// Passes the visible index range. For example, first 15 and 6 visible
                		// gives the end index 21.
                		autoLoading(firstVisibleItem, firstVisibleItem + visibleItemCount);
                	}
            	}
            }
        });
	}
	
	public void init(){
		reset();
	}
	
	/**
	 * Bumping the sequence first makes in-flight replies stale before the list is emptied. mTotal
	 * is left alone, so callers set it to -1 themselves.
	 */
	public void reset(){
		mRequestSeq++;
		mOpps.clear();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		// Opens OppAddActivity with the ordinal of MenuType.OPP_ADD as request code.
		if(view.getId() == R.id.addBtn) {
			Intent data = new Intent();
			IGcontext.ProcParam p = new IGcontext.ProcParam(
					OppAddActivity.class.getName(), data, null, null);
			p.requestCode = MenuType.OPP_ADD.ordinal();
			this.getBaseActivity().gapiSendMsgToProcFall(p);
		} else if(view.getId()==R.id.searchBtn) {
			Intent intent = new Intent();
			try{
				intent.putExtra("selected", (Serializable)Collections.EMPTY_LIST);
				intent.putExtra("key", "");
				intent.putExtra("mode",String.valueOf(mode));
			} catch(Exception e) {
				Log.e(getLogTag(), e.getMessage());
			}
			
			IGcontext.ProcParam p = new IGcontext.ProcParam(SrhOppActivity.class.getName(), intent, null, null);
			p.requestCode = MenuType.SRH_OPP.ordinal();
			gapiSendMsgToProc(p);
		} else if(view.getId() == R.id.firstFilterBar){
			if(mOrderByListFrag.isVisible()){
				CommonFunc.hideFragment(mFragmentManager, mOrderByListFrag);
			}else{
				CommonFunc.hideFragment(mFragmentManager, mFilterStageListFrag);
				CommonFunc.showFragment(mFragmentManager, mOrderByListFrag);
			}
		}else if(view.getId() == R.id.secondFilterBar){
			if(mFilterStageListFrag.isVisible()){
				CommonFunc.hideFragment(mFragmentManager, mFilterStageListFrag);
			}else{
				CommonFunc.hideFragment(mFragmentManager, mOrderByListFrag);
				CommonFunc.showFragment(mFragmentManager, mFilterStageListFrag);
			}
		}else if(view.getId() == R.id.criteria){
			// Opens MenuActivity as a criteria search in NORMAL mode, with search_type 4.
			Intent data = new Intent();
			data.putExtra("criteria", true);
			data.putExtra("search_type", 4);
			data.putExtra("title", getString(R.string.criteria));
			data.putExtra("mode", String.valueOf(ModeType.NORMAL));
			IGcontext.ProcParam p = new IGcontext.ProcParam(MenuActivity.class.getName(), data, null, null);
			p.requestCode = MenuType.CRITERIA.ordinal();
			this.getBaseActivity().gapiSendMsgToProcFall(p);
		} else if(view.getId()==R.id.headerLeftBtn) {
			this.getBaseActivity().gapiProcClose();
		}
	}
	
    /**
     * Builds a fetch callback bound to the sequence number current at call time. Every outcome
     * clears pagerLoading and stops the pull-to-refresh spinner.
     */
    private OnFetchListener myListOppListener(){
    	final int seq = mRequestSeq;
    	return new OnFetchListener(){
			@Override
			public void onFetch(int posttypeOrdinal, Object obj) {
				// A reply to a request made before the last reset is dropped, leaving pagerLoading
				// as the newer request set it.
				if(seq != mRequestSeq) return;
				pagerLoading = false;
				PostType posttype = PostType.valueOf(posttypeOrdinal);
				if(posttype == PostType.LIST_OPP) {
					ListOpp listOpp = (ListOpp)obj;
					// A null list leaves mTotal and mOpps unchanged, but the summary still shows
					// the reply's count and total price.
					if (listOpp.list != null) {
						mTotal = listOpp.count;
						mOpps.addAll(listOpp.list);
					}
					adapter.notifyDataSetChanged();
					mSummaryView.setText(getString(R.string.total_and_profit_, listOpp.count, listOpp.totalPrice));
					// The no-result view is shown only when the accumulated list, not just this
					// page, is empty.
					if(mOpps.size() > 0){
						mNoresult.setVisibility(View.INVISIBLE);
					}else{
						mNoresult.setVisibility(View.VISIBLE);
					}
				}
				// Stops the spinner whichever post type came back.
				if(mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
				if(seq != mRequestSeq) return;
				pagerLoading = false;
				if(mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void ohterErr(int httpCode, Exception e) {
				if(seq != mRequestSeq) return;
				pagerLoading = false;
				if(mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.onRefreshComplete();
				}
			}
    	};
    }

    
    private void loading() {
		// Fetches when the total is unknown, or when fewer items are held than the total. With
		// mTotal 45 and 40 held, it requests offset 40. With 45 held, it does nothing.
		if(mOpps.size()<mTotal || mTotal<0) {
			pagerLoading = true;
			OppModel.getInstance().searchOpportunity(mFilterHandler.getOrderBy(), mFilterHandler.getStage(), mFilterHandler.getBelongUsers(), myListOppListener(), mOpps.size(), "");
		}
	}
	
	/**
	 * Also called directly with null by the filter listeners. It always restarts from an empty
	 * list.
	 */
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mTotal = -1;
		reset();
		loading();
	}
	
	/**
	 * Loads only when the visible end reaches the list size and more items remain. With 40 held,
	 * lpos 40 and mTotal 45, it fetches. While mTotal is -1 the size check fails, so scrolling
	 * never fetches before the first reply.
	 */
	private void autoLoading(int fpos, int lpos) {
		if(lpos>=mOpps.size()) {
			if(mOpps.size()<mTotal) {
				loading();
			}
		}
	}

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    private final class ViewHolder {
    	ViewGroup tagWrap;
    	TextView tag;
        RadioButton radio;
        TextView opp;
        
        public ViewHolder(View v){
        	tagWrap = (ViewGroup)v.findViewById(R.id.tagWrap);
			tag = (TextView)v.findViewById(R.id.tag);
			radio = (RadioButton)v.findViewById(R.id.radio);
			opp = (TextView)v.findViewById(R.id.opp);
        }
    }

	/**
	 * Reads mOpps directly, so changes to it show after notifyDataSetChanged.
	 */
	public class OppListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		@Override
		public int getCount() {
			return mOpps.size();
		}

		@Override
		public Object getItem(int position) {
			return mOpps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mOpps.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			if(inflater == null){
				inflater = LayoutInflater.from(getBaseActivity());
			}
			
			final Opportunity opp = mOpps.get(position);
			boolean empty = false;
			// An opportunity with id 0 is treated as an empty row and gets the plain layout even
			// in RADIO mode.
			if(opp.getId().equals(0L)){
				empty = true;
			}

			ViewHolder holder = null;
			if(convertView == null){
				if(empty){
					convertView = inflater.inflate(R.layout.l_crmm_opp_list_item, null);
				}else if(mode == ModeType.RADIO){
					convertView = inflater.inflate(R.layout.l_crmm_opp_list_item_radio, null);
				}else if(mode == ModeType.NORMAL){
					convertView = inflater.inflate(R.layout.l_crmm_opp_list_item, null);
				}
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
				
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.opp.setText(mOpps.get(position).getName());
			// The tag area is hidden on every bind.
			holder.tagWrap.setVisibility(View.GONE);
			
			// The checked state is set on every bind because recycled rows keep the previous row's
			// state.
			if(mode == ModeType.RADIO){
				if(selectedOpps.contains(opp.getId())){
					holder.radio.setChecked(true);
				}else{
					holder.radio.setChecked(false);
				}
			}
			
			final ViewHolder holder1 = holder;
			
			// A new listener is set on each bind so the captured position and opportunity match
			// the row currently shown.
			convertView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					// Taps are ignored while a page fetch is out.
					if(pagerLoading == false){
						if(mode == ModeType.NORMAL){
							Intent intent = new Intent();
							try{
								Opportunity opp = mOpps.get(position);
								intent.putExtra("opp", opp);
							} catch(Exception e) {
								Log.e(getLogTag(), e.getMessage());
							}
							
							IGcontext.ProcParam p = new IGcontext.ProcParam(OppActivity.class.getName(), intent, null, null);
							getBaseActivity().gapiSendMsgToProc(p);
						}else if(mode == ModeType.RADIO){
							// Single selection: the set is cleared before the new id is added, and
							// the redraw unchecks every other row.
							holder1.radio.setChecked(true);
							selectedOpps.clear();
							selectedOpps.add(opp.getId());
							adapter.notifyDataSetChanged();
						}
					}
				}
			});
			
			return convertView;
		}

	}

}
