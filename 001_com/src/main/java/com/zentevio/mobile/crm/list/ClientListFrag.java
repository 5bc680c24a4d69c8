/*
 * Shows the user's clients as a list grouped by initial letter, where each letter starts as one
 * placeholder row and its clients are fetched page by page. Global events start the work:
 * ET_APP_VAR_READY runs initData, which builds mFilterHandler, and the first ET_OPTION_CLIENT asks
 * that handler for per-letter counts. So the ready event must arrive before the other handlers
 * run. onFetch turns the counts into placeholder segments and then pages letters in one at a time.
 * The queue mBatchLoadingAlphas and mBatchLoadingSize, the in-flight letter mLoadingAlpha, the
 * uuid request tag and the pagerLoading flag carry state between requests. Scrolling, taps on the
 * letter index and taps on placeholder rows refill that queue through autoLoading or
 * loadClientList, and each response pulls the next queued letter.
 */
package com.zentevio.mobile.crm.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.CommonFunc;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.IModeType;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.client.ClientActivity;
import com.zentevio.mobile.crm.client.ClientAddActivity;
import com.zentevio.mobile.crm.client.ClientFilterCreateDateListFrag;
import com.zentevio.mobile.crm.client.ClientFilterCreateDateListFrag.DateSelectedListener;
import com.zentevio.mobile.crm.client.ClientFilterHandler;
import com.zentevio.mobile.crm.client.ClientFilterUpdateDateListFrag;
import com.zentevio.mobile.crm.client.ClientFilterUpdateDateListFrag.UpdateDateSelectedListener;
import com.zentevio.mobile.crm.client.ClientModel;
import com.zentevio.mobile.crm.component.alphalist.CrmSimpleAlphaView;
import com.zentevio.mobile.crm.component.alphalist.CrmSimpleAlphaViewHelper;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.fragments.BelongUsersFrag;
import com.zentevio.mobile.crm.fragments.BelongUsersFrag.BelongUserSelectedListener;
import com.zentevio.mobile.crm.menu.MenuActivity;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.model.UserModel;
import com.zentevio.mobile.library.component.alphalist.Alpha;
import com.zentevio.mobile.library.component.alphalist.SimpleAlphaView.OnSimpleAlphaChangedListener;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.mobileapp.framework.IGcontext.GlobalEvtListener;
import com.zentevio.mobileapp.framework.IGcontext.ProcParam;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The host activity must implement IModeType and IOption, because onCreateView casts
 * getBaseActivity() to both and would throw ClassCastException otherwise.
 */
public class ClientListFrag extends BaseFragment implements OnClickListener,OnFetchListener,
	OnSimpleAlphaChangedListener,OnRefreshListener<ListView> {
	
	protected ViewGroup optionWrap;
	private TextView mTitleView;
	private ViewGroup mHeaderLeftBtn;
	private ClientListFrag _this;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private ClientListAdapter mClientListAdapter;
	/**
	 * Rows whose client id is 0 are placeholders that onFetch adds, one per letter, with the
	 * letter as their name; every other row is a real client.
	 */
	private SegList<Client> mSegList;
	/**
	 * Letters still waiting to be paged in the current batch; the next one is taken from index 0
	 * after each response.
	 */
	private List<Alpha> mBatchLoadingAlphas;
	/**
	 * Start offset for each queued letter, meaning how many of its clients are already loaded;
	 * entries are removed together with their letter.
	 */
	private Map<Alpha,Integer> mBatchLoadingSize;
	/**
	 * Letter whose page request is in flight; onFetch adds the returned LIST_CLIENT page under
	 * this letter.
	 */
	private Alpha mLoadingAlpha = null;
	private TextView mSummaryView;
	/**
	 * Per-letter totals from the last COUNT_CLIENT response; autoLoading reads it to work out how
	 * many clients remain, so it must be set before a scroll can load.
	 */
	private Count mCount;
	private ViewGroup mNoresult;
	private ViewGroup mMainLayout;
	private ViewGroup mLoadingLayout;
	private ImageButton mClientAdd;
	private ImageButton mSearchBtn;
	private IOption ioption;
	private ImageButton mCriteriaBtn;
	
	private ClientFilterHandler mFilterHandler;
	private ClientFilterCreateDateListFrag mCreateDateListFrag;
	private ClientFilterUpdateDateListFrag mUpdateDateListFrag;
	private BelongUsersFrag mBelongUsersFrag;
	private TextView mCreateDateView;
	private TextView mUpdateDateView;
	private FragmentManager mFragmentManager;
	
	//字母列表的提示框
	protected WindowManager windowManager;
	protected TextView overlay;
	protected OverlayThread overlayThread;
	protected CrmSimpleAlphaView alphaView = null;
	protected CrmSimpleAlphaViewHelper alphaViewHelper = null;
	protected CrmSimpleAlphaViewHelper alphaViewHelperR = null;
	protected Map<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	/**
	 * Read and written only in RADIO mode and never created in this class, so it must be assigned
	 * from outside before radio rows are drawn or tapped.
	 */
	public Set<Long> mSelectedClients;
	private IModeType imodetype;
	/**
	 * Comes from the host for this fragment's id; it picks the row layout and what a row tap does.
	 */
	public ModeType mode = ModeType.NORMAL;
	/**
	 * Tag sent with every list request; ohterErr compares a LIST_CLIENT error message with it, so
	 * only failures of the latest batch reset the loading state.
	 */
	private String uuid = "";
	/**
	 * True from loadClientList until a batch ends or fails; while set, scroll loading, alpha-jump
	 * loading and row taps do nothing.
	 */
	private boolean pagerLoading = false;
	
	/**
	 * Last scroll state seen by the listener, so onScroll loads only while the user drags or
	 * flings.
	 */
	private int SCROLL_STATE;
	protected GlobalEvtListener glistener;
	protected ImageView handle;
	protected boolean overlayInited = false;
	/**
	 * Set once the first ET_OPTION_CLIENT load starts; refresh events are ignored before that, and
	 * later option events do not reload.
	 */
	private boolean inited = false;
	
	/**
	 * Delays the hiding of the letter overlay.
	 */
	private Handler handler = new Handler();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		_this = this;
		// Both casts fail at once if the host does not implement the interfaces.
		imodetype = (IModeType)getBaseActivity();
		ioption = (IOption)getBaseActivity();
		mode = imodetype.getModeType(getId());
		mBatchLoadingAlphas = new ArrayList<Alpha>();
		mBatchLoadingSize = new HashMap<Alpha,Integer>();
		mMainLayout = (ViewGroup)inflater.inflate(R.layout.l_crmm_client_list, null);
		mSummaryView = (TextView)mMainLayout.findViewById(R.id.summary);
		// Shown as a non-blocking loading view whenever a count or page request starts.
		mLoadingLayout = (ViewGroup)inflater.inflate(R.layout.l_crmm_loading, null);
		mFragmentManager = this.getFragmentManager();
		//下拉刷新
		mPullRefreshListView = (PullToRefreshListView) mMainLayout.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		mPullRefreshListView.setOnRefreshListener(_this);
		mListView = mPullRefreshListView.getRefreshableView();
		mNoresult = (ViewGroup)mMainLayout.findViewById(R.id.noresult);
		handle = (ImageView) mMainLayout.findViewById(R.id.handle);
		handle.setImageDrawable(getResources().getDrawable(R.color.transparent));
		optionWrap = (ViewGroup)mMainLayout.findViewById(R.id.optionWrap);
		optionWrap.setOnClickListener(_this);
		// The adapter shares the model's cache object, so rows already cached appear at once and
		// rows that onFetch adds appear after notifyDataSetChanged.
		mSegList = ClientModel.getInstance().getCache();
		mClientListAdapter = new ClientListAdapter(mSegList);
		mListView.setAdapter(mClientListAdapter);
		mTitleView = (TextView)mMainLayout.findViewById(R.id.headerTitle);
		mTitleView.setText(getString(R.string.ALL_CLIENT));
		mHeaderLeftBtn = (ViewGroup)mMainLayout.findViewById(R.id.headerLeftBtn);
		mClientAdd = (ImageButton)mMainLayout.findViewById(R.id.addBtn);
		mSearchBtn = (ImageButton)mMainLayout.findViewById(R.id.searchBtn);
		RelativeLayout createDateLayout = (RelativeLayout)mMainLayout.findViewById(R.id.firstFilterBar);
		RelativeLayout uppdateDateLayout = (RelativeLayout)mMainLayout.findViewById(R.id.secondFilterBar);
		mCreateDateView = (TextView)createDateLayout.findViewById(R.id.firstFilterValue);
		mUpdateDateView = (TextView)uppdateDateLayout.findViewById(R.id.secondFilterValue);
		mCriteriaBtn = (ImageButton)mMainLayout.findViewById(R.id.criteria);
		mTitleView.setOnClickListener(this);
		mHeaderLeftBtn.setOnClickListener(this);
		mClientAdd.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		createDateLayout.setOnClickListener(this);
		uppdateDateLayout.setOnClickListener(this);
		mCriteriaBtn.setOnClickListener(this);
		alphaView = (CrmSimpleAlphaView)mMainLayout.findViewById(R.id.alphaView);
		alphaViewHelper = (CrmSimpleAlphaViewHelper)mMainLayout.findViewById(R.id.alphaViewHelper);
		alphaViewHelperR = (CrmSimpleAlphaViewHelper)mMainLayout.findViewById(R.id.alphaViewHelperR);
		alphaViewHelper.setAlphaView(alphaView);
		alphaViewHelperR.setAlphaView(alphaView);
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				SCROLL_STATE = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// A request is running; starting autoLoading now would clear and replace the queue
				// that the running chain is still consuming.
				if (pagerLoading) return;
				if (SCROLL_STATE == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || SCROLL_STATE == OnScrollListener.SCROLL_STATE_FLING) {
					// The visible range has an exclusive end: firstVisibleItem 10 with 8 visible
					// rows checks rows 10 to 17.
					autoLoading(firstVisibleItem,firstVisibleItem+visibleItemCount);
				}
			}
			
		});
		
		//全局事件
		glistener = new GlobalEvtListener() {

			@Override
			public void exe(String eventId, JSONObject messageBody) {
				if("ET_APP_VAR_READY".equals(eventId)) {
					// initData creates mFilterHandler, which the option and refresh handlers below
					// use, so this event must fire before either of them.
					initData();
				}
			}
			
		};
		getBaseActivity().gapiAddGlobalEvtListener("ET_APP_VAR_READY", glistener);
		overlayThread = new OverlayThread();
		
		glistener = new GlobalEvtListener() {

			@Override
			public void exe(String eventId, JSONObject messageBody) {
				// The first option event starts the count load at page 1 and disables
				// pull-to-refresh until the batch ends or fails.
				if(CrmConstants.ET_OPTION_CLIENT.equals(eventId) && !inited) {
					mFilterHandler.loadByChar(1, _this);
					mPullRefreshListView.setMode(Mode.DISABLED);
					getBaseActivity().gapiShowNonblockLoading(mLoadingLayout);
					inited = true;
				}
			}
			
		};
		getBaseActivity().gapiAddGlobalEvtListener(CrmConstants.ET_OPTION_CLIENT, glistener);
		refreshEvtListener = new GlobalEvtListener() {

			@Override
			public void exe(String eventId, JSONObject messageBody) {
				// Same path as onRefresh: if the belong uids are not cached they are fetched
				// first, and their LIST_BELONG_UID response starts the count load in onFetch.
				if(inited && "ET_CLIENTLIST_REFRESH:".equals(eventId)) {
					mPullRefreshListView.setMode(Mode.DISABLED);
					getBaseActivity().gapiShowNonblockLoading(mLoadingLayout);
					if(UserModel.getInstance().getBelongUids() == null){
						UserModel.getInstance().listBelongUid(ClientListFrag.this);
					}else{
						mFilterHandler.loadByChar(1, _this);
					}
				}
			}
		};
		getBaseActivity().gapiAddGlobalEvtListener("ET_CLIENTLIST_REFRESH:", refreshEvtListener);
		return mMainLayout;
	}
	GlobalEvtListener refreshEvtListener;
	/**
	 * Builds the filter handler and the three filter fragments. Each selection stores the new
	 * filter and then reloads counts from page 1, and saved filter values are put back into the
	 * labels and arguments.
	 */
	protected void initData() {
		
		mFilterHandler = new ClientFilterHandler(this.getActivity(),"client_filter");
		mCreateDateListFrag = new ClientFilterCreateDateListFrag();
		mCreateDateListFrag.setDateSelectedListener(new DateSelectedListener() {
			@Override
			public void selected(String dateType, String start, String end,String text) {
				// The filter is stored before loadByChar so the reload uses the new range; the
				// picker closes afterwards.
				mFilterHandler.setCreateDateFilter(dateType,start,end,text);
				mCreateDateView.setText(text);
				mFilterHandler.loadByChar(1,_this);
				CommonFunc.hideFragment(mFragmentManager, mCreateDateListFrag);
			}
		});
		mUpdateDateListFrag = new ClientFilterUpdateDateListFrag();
		mUpdateDateListFrag.setDateSelectedListener(new UpdateDateSelectedListener() {
					
					@Override
					public void selected(String dateType, String start, String end,
							boolean updateDateNull,String text) {
						mFilterHandler.setUpdateDateFilter(dateType,start,end,updateDateNull,text);
						mUpdateDateView.setText(text);
						mFilterHandler.loadByChar(1,_this);
						CommonFunc.hideFragment(mFragmentManager, mUpdateDateListFrag);
					}
				});
		
		mBelongUsersFrag = new BelongUsersFrag();
        mBelongUsersFrag.setBelongUserSelectedListener(new BelongUserSelectedListener() {
					
					@Override
					public void onClick() {
						// Tapping the belong-users panel closes both date pickers so that only one
						// panel is open.
						CommonFunc.hideFragment(mFragmentManager, mCreateDateListFrag);
	    		    	CommonFunc.hideFragment(mFragmentManager, mUpdateDateListFrag);
					}

					@Override
					public void onChanged(Set<Long> oldUsers, Set<Long> userIds) {
						mFilterHandler.setBelongUsers(userIds);
						mFilterHandler.loadByChar(1,_this);
					}

					@Override
					public void onTextChanged(String oldText, String text) {
						mFilterHandler.setBelongUsersText(text);
					}
                    
                });
        View belongUsersHoder = mMainLayout.findViewById(R.id.belongUsersFragHolder);
        // The holder gets a new id before the transaction because the replace below targets that
        // new id.
        belongUsersHoder.setId(R.id.client_belong_users_holder);
    	FragmentTransaction ft = mFragmentManager.beginTransaction();
    	ft.replace(R.id.client_belong_users_holder, mBelongUsersFrag);
    	ft.replace(R.id.createDateListHolder, mCreateDateListFrag);
    	ft.replace(R.id.updateDateListHolder, mUpdateDateListFrag);
    	// Belong users stays visible; the date lists start hidden and are toggled by the filter
    	// bars in onClick.
    	ft.show(mBelongUsersFrag);
    	ft.hide(mCreateDateListFrag);
    	ft.hide(mUpdateDateListFrag);
    	ft.commit();
    	
    	// Passes the saved belong users to the fragment as one comma-joined string together with
    	// their label.
    	if (mFilterHandler.getFilterBelongUsers().size() > 0) {
    		Bundle bd = new Bundle();
    		bd.putString("belong_users", CommonFunc.setToString(mFilterHandler.getFilterBelongUsers(), ","));
    		bd.putString("belong_users_text", mFilterHandler.getBelongUsersText());
    		mBelongUsersFrag.setArguments(bd);
    	}
    	
    	// Labels are overwritten only when saved text exists; with empty text the layout's default
    	// text stays.
    	if (!mFilterHandler.getCreateDateText().equals("")) {
    		mCreateDateView.setText(mFilterHandler.getCreateDateText());
    	}
    	if (!mFilterHandler.getUpdateDateText().equals("")) {
    		mUpdateDateView.setText(mFilterHandler.getUpdateDateText());
    	}
	}
	
	/**
	 * Called at the start of each COUNT_CLIENT result, so new counts rebuild every segment and the
	 * index from nothing.
	 */
	public void reset() {
		mSegList.clear();
		mBatchLoadingAlphas.clear();
		mBatchLoadingSize.clear();
		alphaView.setAlphaso(Collections.<Alpha>emptyList());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs again after every stop, so the flag keeps the overlay from being added to
		// the window twice.
		if (!overlayInited) {
			initOverlay();
			overlayInited = true;
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the overlay window view that initOverlay added.
		windowManager.removeView(overlay);
	}

	/**
	 * Caches a row's subviews in the view tag; radio is read only in RADIO mode, for real client
	 * rows.
	 */
	final private class ViewHolder {
		public ViewHolder(View v) {
			tag =  (TextView)v.findViewById(R.id.tag);
			tagWrap = (ViewGroup)v.findViewById(R.id.tagWrap);
			contact = (TextView)v.findViewById(R.id.contact);
			radio  = (RadioButton)v.findViewById(R.id.radio);
		}
		TextView tag;
		ViewGroup tagWrap;
		TextView contact;
		RadioButton radio;
	}
	
	public class ClientListAdapter extends BaseAdapter {
		private SegList<Client> segs;
		private LayoutInflater inflater;
		public ClientListAdapter(SegList<Client> segs) {
			this.segs = segs;
		}
		@Override
		public int getCount() {
			return segs.getCount();
		}

		@Override
		public Object getItem(int position) {
			return segs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return segs.get(position).getId();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Placeholders get type 1 and clients get type 0, so a recycled view from one kind is
			// not reused for the other when the layouts differ.
			return segs.get(position).getId().equals(0L) ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (inflater == null) {
				inflater = LayoutInflater.from(getBaseActivity());
			}
			final boolean empty;
			// mSegList and segs are the same object, the one passed to the constructor.
			Client client = mSegList.get(position);
			if (client.getId().equals(0L)) {
				empty = true;
			}
			else 
				empty = false;
			ViewHolder holder;
			if (convertView == null) {
				// Placeholders always use the plain layout; client rows use the radio layout only
				// in RADIO mode.
				if (empty) {
					convertView = inflater.inflate(R.layout.l_crmm_contact_list_item, null);
				}
				else if (mode == ModeType.RADIO) {
        			convertView = inflater.inflate(R.layout.l_crmm_contact_list_item_radio, null);
				}
				else if (mode == ModeType.NORMAL) {
					convertView = inflater.inflate(R.layout.l_crmm_contact_list_item, null);
				}
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Placeholder rows show a fixed load-more label instead of a client name.
			if (empty) {
				holder.contact.setText("点击加载更多...");
			}
			else {
				holder.contact.setText(segs.get(position).getName());
			}
			
			
			// The letter header shows only on the first row of a segment; other rows hide it so
			// recycled views do not keep an old header.
			if (segs.isTopOfSeg(position)){
				holder.tag.setText(segs.get(position).alpha());
				holder.tagWrap.setVisibility(View.VISIBLE);
			} else{
				holder.tagWrap.setVisibility(View.GONE);
			}
			
			// Recycled views keep their old checked state, so it is set again from
			// mSelectedClients every time.
			if (mode == ModeType.RADIO && !empty) {
				if (mSelectedClients.contains(client.getId())) {
					holder.radio.setChecked(true);
				}
				else {
					holder.radio.setChecked(false);
				}
			}
			
			final ViewHolder holder1 = holder;
			final int position1 = position;
			final Client client1 = client;
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Taps are ignored while a page request is running.
					if (!pagerLoading) {
						if (empty) {
							
							Client c = segs.get(position1);
							// The offset is the number of this letter's clients already loaded:
							// with 20 loaded, the next page starts at 20.
							int offset = segs.getSize(c.alpha());
							uuid = UUID.randomUUID().toString();
							String queryStr = c.alpha();
							loadClientList(queryStr,offset);
							// Records the letter so the LIST_CLIENT result is added under it.
							mLoadingAlpha = new Alpha(c.alpha(),null);
						}
						else  {
							if (mode == ModeType.NORMAL) {
								Intent intent = new Intent();
								// If building the extra fails, the error is logged and the client
								// screen still opens.
								try {
									Client client = segs.get(position1);
									intent.putExtra("client",client);
								} catch (Exception e) {
									Log.e(getLogTag(),e.getMessage());
								}
			                	IGcontext.ProcParam p = new IGcontext.ProcParam(ClientActivity.class.getName(), intent, null, null);
			                	getBaseActivity().gapiSendMsgToProc(p);
							}
							else if (mode == ModeType.RADIO) {
								// Single choice: the set is cleared so it holds only this id, and
								// notifyDataSetChanged redraws the other rows as unchecked.
								holder1.radio.setChecked(true);
								mSelectedClients.clear();
								mSelectedClients.add(client1.getId());
								mClientListAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			});
			return convertView;
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.addBtn) {
			Intent data = new Intent();
			ProcParam p = new ProcParam(ClientAddActivity.class.getName(),data,null,null);
			// The menu-type ordinal is the request code, so the result can be matched to the add
			// screen.
			p.requestCode = MenuType.ALL_CLIENT.ordinal();
			getBaseActivity().gapiSendMsgToProcFall(p);
		}
		else if (view.getId() == R.id.searchBtn) {
			Intent intent = new Intent();
	        try {
	        	// The search screen opens with no preselected clients, an empty key and this
	        	// fragment's mode.
	        	intent.putExtra("selected", (Serializable) Collections.EMPTY_LIST);
				intent.putExtra("key", "");
				intent.putExtra("mode", String.valueOf(mode));
	        } catch (Exception e) {
	        	Log.e(getLogTag(),e.getMessage());
	        }
	    	IGcontext.ProcParam p = new IGcontext.ProcParam(SrhClientActivity.class.getName(), intent, null, null);
	    	p.requestCode = MenuType.SRH_CLIENT.ordinal();
	    	gapiSendMsgToProc(p);
		}
		else if (view.getId() == R.id.firstFilterBar) {
	   		// Each filter bar toggles its own date list, and opening one list first hides the
	   		// other.
	   		if (mCreateDateListFrag.isVisible())
	   			CommonFunc.hideFragment(mFragmentManager, mCreateDateListFrag);
	   		else {
	   			CommonFunc.hideFragment(mFragmentManager, mUpdateDateListFrag);
	   			CommonFunc.showFragment(mFragmentManager, mCreateDateListFrag);
	   		}
	   	}
	   	else if (view.getId() == R.id.secondFilterBar) {
	   		if (mUpdateDateListFrag.isVisible()) 
	   			CommonFunc.hideFragment(mFragmentManager, mUpdateDateListFrag);
	   		else
	   			{
	   			CommonFunc.hideFragment(mFragmentManager, mCreateDateListFrag);
	   			CommonFunc.showFragment(mFragmentManager, mUpdateDateListFrag);
	   		}
	   	}
		else if (view.getId() == R.id.criteria) {
			Intent data = new Intent();
			// Opens the menu screen as a criteria search, always in NORMAL mode.
			data.putExtra("criteria", true);
			data.putExtra("search_type",2);
			data.putExtra("title", getString(R.string.criteria));
			data.putExtra("mode", String.valueOf(ModeType.NORMAL));
			ProcParam p = new ProcParam(MenuActivity.class.getName(),data,null,null);
			p.requestCode = MenuType.CRITERIA.ordinal();
			getBaseActivity().gapiSendMsgToProcFall(p);
		}
		else if (view.getId() == R.id.headerLeftBtn) {
			getBaseActivity().gapiProcClose();
		}
		else if (view.getId() == R.id.headerRightWrap || view.getId() == R.id.optionWrap) {
			// Option taps are passed to the host through IOption.
			ioption.option(OptionType.OPTION);
		}
	}
	
	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		// COUNT_CLIENT rebuilds all segments from the per-letter totals. LIST_CLIENT appends one
		// page and pulls the next queued letter. LIST_BELONG_UID, asked for by a refresh, reloads
		// the count.
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		// No return here; the branches below compare other post types, so a belong-uid response
		// only triggers the count load.
		if (posttype == PostType.LIST_BELONG_UID) {
			mFilterHandler.loadByChar(1, _this);
		}
		if (posttype == PostType.COUNT_CLIENT) {
			reset();
			int initTotal = 0;
			mCount = (Count)obj;
			// Each letter, in key-set order, gets a placeholder holding its total. Letters join
			// the first batch while the running total is under 50: with A=30, B=25 and C=10, A
			// gives 30 and B gives 55, so C is left out.
			for (String alpha : mCount.result.keySet()) {
				int total = mCount.result.get(alpha);
				Alpha af = new Alpha(alpha,null);
				Client empty = new Client();
				empty.setId(0L);
				empty.setName(alpha);
				mSegList.add(af, total, empty);
				if (initTotal < 50 && total > 0) {
					mBatchLoadingAlphas.add(af);
					mBatchLoadingSize.put(af,0);
					initTotal += total;
				}
			}
			// The summary shows the list's overall total.
			mSummaryView.setText(getString(R.string.total_, mSegList.getTotal()));
			alphaView.setAlphaso(new ArrayList<Alpha>(mSegList.keySet()));
			alphaView.setOnSimpleAlphaChangedListener(_this);
			//如果还有数据需要加载,则继续加载
			if (mBatchLoadingAlphas.size() > 0) {
				mLoadingAlpha = mBatchLoadingAlphas.get(0);
				mBatchLoadingAlphas.remove(mLoadingAlpha);
				mBatchLoadingSize.remove(mLoadingAlpha);
				if (mLoadingAlpha != null) {
					loadClientList(mLoadingAlpha.alpha,0);
				}
			}
			else {
				// Nothing to page in: the rows are redrawn, pull-to-refresh comes back, and the
				// loading view is hidden.
				mClientListAdapter.notifyDataSetChanged();
				if (mPullRefreshListView.isRefreshing()) 
					mPullRefreshListView.onRefreshComplete();
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
				pagerLoading = false;
				getBaseActivity().gapiHideNonblockLoading();
			}
			if (mSegList.getCount() > 0) {
				mNoresult.setVisibility(View.INVISIBLE);
				alphaView.setVisibility(View.VISIBLE);
				alphaViewHelper.setVisibility(View.VISIBLE);
				alphaViewHelperR.setVisibility(View.VISIBLE);
			}
			else {
				// The no-result view appears only when the list is empty and no page request is
				// pending.
				if (!pagerLoading) {
					mNoresult.setVisibility(View.VISIBLE);
					alphaView.setVisibility(View.INVISIBLE);
					alphaViewHelper.setVisibility(View.INVISIBLE);
					alphaViewHelperR.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		if (posttype == PostType.LIST_CLIENT) {
			ListClient listClient =  (ListClient)obj;
			// A null page adds nothing but still moves the chain on to the next letter.
			if (listClient.list != null)
				mSegList.add(mLoadingAlpha,listClient.list);
			//如果还有数据需要加载,则继续加载
			if (mBatchLoadingAlphas.size() > 0) {
				mLoadingAlpha = mBatchLoadingAlphas.get(0);
				// Each later letter starts from the offset stored when it was queued.
				int offset = mBatchLoadingSize.get(mLoadingAlpha);
				mBatchLoadingAlphas.remove(mLoadingAlpha);
				mBatchLoadingSize.remove(mLoadingAlpha);
				if (mLoadingAlpha != null) {
					loadClientList(mLoadingAlpha.alpha,offset);
				}
			}
			else {
				mClientListAdapter.notifyDataSetChanged();
				if (mPullRefreshListView.isRefreshing()) 
					mPullRefreshListView.onRefreshComplete();
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
				pagerLoading = false;
				getBaseActivity().gapiHideNonblockLoading();
			}
			if (mSegList.getCount() > 0) {
				mNoresult.setVisibility(View.INVISIBLE);
				alphaView.setVisibility(View.VISIBLE);
				alphaViewHelper.setVisibility(View.VISIBLE);
				alphaViewHelperR.setVisibility(View.VISIBLE);
			}
			else {
				if (!pagerLoading) {
					mNoresult.setVisibility(View.VISIBLE);
					alphaView.setVisibility(View.INVISIBLE);
					alphaViewHelper.setVisibility(View.INVISIBLE);
					alphaViewHelperR.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		// Any status error ends the batch: the queue is dropped and pull-to-refresh and the
		// loading view are restored.
		pagerLoading = false;
		mBatchLoadingAlphas.clear();
		mBatchLoadingSize.clear();
		if (mPullRefreshListView.isRefreshing()) 
			mPullRefreshListView.onRefreshComplete();
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		getBaseActivity().gapiHideNonblockLoading();

	}
	
	@Override
	public void ohterErr(int httpCode,Exception e) {
		if (e instanceof BusinessLevelException) {
			BusinessLevelException be = (BusinessLevelException)e;
			if (be.getPosttype() == PostType.LIST_CLIENT) {
				// Only a failure whose message matches the current uuid resets the state; errors
				// from older batches are ignored.
				if (be.getMessage().equals(uuid)) {
					pagerLoading = false;
					mBatchLoadingAlphas.clear();
					mBatchLoadingSize.clear();
					getBaseActivity().gapiHideNonblockLoading();
				}
			}
			// A failed count restores pull-to-refresh and hides the loading view.
			if (be.getPosttype() == PostType.COUNT_CLIENT) {
				if (mPullRefreshListView.isRefreshing()) 
					mPullRefreshListView.onRefreshComplete();
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
				getBaseActivity().gapiHideNonblockLoading();
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Date now = new Date(System.currentTimeMillis());
		String label = CrmConstants.formatDate(now);
		// Stamps the pull header with the time of this refresh.
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		mPullRefreshListView.setMode(Mode.DISABLED);
		getBaseActivity().gapiShowNonblockLoading(mLoadingLayout);
		// Belong uids are fetched first if not cached; their response in onFetch then reloads the
		// counts.
		if(UserModel.getInstance().getBelongUids() == null){
			UserModel.getInstance().listBelongUid(this);
		}else{
			mFilterHandler.loadByChar(1, _this);
		}
	}
	
	
	
	//初始化字母列表提示框
	private void initOverlay() {
		// The overlay is added as its own window that cannot be touched or focused, so it never
		// blocks touches on the list; it stays invisible until a letter is chosen.
		overlay = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.sav_alpha_overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
	}
		
	@Override
	public void OnSimpleAlphaChanged(String s) {
		// Blank or null letters are ignored.
		if (s != null && s.trim().length() > 0) {
			overlay.setText(s);
            overlay.setVisibility(View.VISIBLE);
            
            // Cancels the pending hide, so the overlay stays up for a full second after the last
            // letter change.
            handler.removeCallbacks(overlayThread);
            //延迟取消提示
            handler.postDelayed(overlayThread, 1000);
			if (mSegList.getIndex(s) != null) {
				
				// Jumps to the first row of the letter's segment.
				int position = mSegList.getIndex(s);
				mListView.setSelection(position);
				if (!pagerLoading) {
					// Uses the visible span as the range: first row 5 and last row 14 give 9, so
					// rows position to position+8 are checked.
					int total = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition();
					autoLoading(position,position+total);
				}
			}
		}
	}	
	
	/**
	 * Clears the queue and scans rows from fpos up to but not including lpos. Each placeholder
	 * queues its letter with its loaded size as the offset, until the remaining counts reach 50.
	 * Then the first queued letter starts loading.
	 */
	private void autoLoading(int fpos,int lpos) {
		mBatchLoadingAlphas.clear();
		mBatchLoadingSize.clear();
		int batchTotal = 0;
		for (int i = fpos;i < lpos;i++) {
			// lpos can pass the end of the list, so rows beyond the count are skipped.
			if (i < mSegList.getCount()) {
				Client client = mSegList.get(i);
				if (client.getId().equals(0L)) {
					int size = mSegList.getSize(client.alpha());
					// Refreshed for each placeholder found, so the last value tags every request
					// in this batch.
					uuid = UUID.randomUUID().toString();
					String alpha = client.alpha();
					Alpha af = new Alpha(alpha,null);
					// Remaining clients equal the total minus those loaded: with B total 40 and 10
					// loaded, 30 remain; adding C with 35 makes 65, which stops the scan.
					int total = mCount.result.get(alpha);
					int left = total - size;
					batchTotal += left;
					mBatchLoadingAlphas.add(af);
					mBatchLoadingSize.put(af,size);
					if ("#".equals(alpha)) {
					}
					if (batchTotal >= 50) {
						break;
					}
				}
			}
		}
		if (mBatchLoadingAlphas.size() > 0) {
			mLoadingAlpha = mBatchLoadingAlphas.get(0);
			int offset = mBatchLoadingSize.get(mLoadingAlpha);
			mBatchLoadingAlphas.remove(mLoadingAlpha);
			mBatchLoadingSize.remove(mLoadingAlpha);
			if (mLoadingAlpha != null) {
				String queryStr = mLoadingAlpha.alpha;
				loadClientList(queryStr,offset);
			}
		}
		
	}
	/**
	 * Sends the list request for the letter from offset, tagged with uuid, then blocks further
	 * loads and shows the loading view until onFetch or an error handler ends the batch.
	 */
	private void loadClientList(String queryStr,int offset) {
		mFilterHandler.loadList(uuid,queryStr,offset,1,this);
		pagerLoading = true;
		getBaseActivity().gapiShowNonblockLoading(mLoadingLayout);
	}
	/**
	 * A Runnable posted through handler one second after a letter change, which hides the overlay.
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
}
