/*
 * Shows the current client list as rows grouped under letter headers and lets the user jump to a
 * letter from the side index. onCreateView binds the views and then calls the overridable init,
 * which builds the segmented list, its adapter and a global event listener. The first option
 * event, or a pull-to-refresh, asks the shared message model for the current list, and onFetch
 * rebuilds the same list object from the reply. The pagerLoading flag is set before each request
 * and cleared by the fetch and both error callbacks, so loads never overlap. A letter overlay is
 * added to the window once in onStart and removed in onDestroy.
 */
package com.zentevio.mobile.crm.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.client.ClientActivity;
import com.zentevio.mobile.crm.client.ClientAddActivity;
import com.zentevio.mobile.crm.component.alphalist.CrmSimpleAlphaView;
import com.zentevio.mobile.crm.component.alphalist.CrmSimpleAlphaViewHelper;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.msg.ListCurrent;
import com.zentevio.mobile.crm.msg.MsgModel;
import com.zentevio.mobile.library.component.alphalist.Alpha;
import com.zentevio.mobile.library.component.alphalist.SimpleAlphaView;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import it.sephiroth.demo.slider.widget.MultiDirectionSlidingDrawer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class LastClientListFrag extends BaseFragment implements OnClickListener, OnFetchListener, SimpleAlphaView.OnSimpleAlphaChangedListener, PullToRefreshBase.OnRefreshListener<ListView>{

	/**
	 * Holds the same object as this, so it can be passed as the refresh and letter-change
	 * listener.
	 */
	protected LastClientListFrag self;
	/**
	 * The host activity, cast in onCreateView; the drawer and header actions call it to switch the
	 * list or open options.
	 */
	protected IOption ioption;
	protected ViewGroup layout;
	private ImageButton clientAdd;
	protected BaseAdapter adapter;
	protected SegList<Client> seglist;
	protected LayoutInflater inflater;
	protected ViewGroup sheader;
	protected TextView title;
	protected ViewGroup lastWrap;
	protected ViewGroup optionWrap;
	/**
	 * Set to a fresh random value each time a placeholder row is tapped; ohterErr compares it with
	 * the message of a LIST_CLIENT business error.
	 */
	protected String uuid = "";
	/**
	 * Set true just before each list request and cleared in onFetch, ohterErr and statusCodeErr;
	 * while true, row taps are ignored and a new pull ends at once.
	 */
	protected boolean pagerLoading = false;//分页加载状态
	protected Alpha alphaLoading = null;//加载更多按钮，获取列表时需要
	protected ViewGroup headerLeftBtn;
	protected PullToRefreshListView mPullRefreshListView;
	protected ListView listView;
	protected ViewGroup noresult;
	protected IGcontext.GlobalEvtListener glistener;
	protected ViewGroup allWrap;
	private ImageView headerTitleArrow;
	
	protected MultiDirectionSlidingDrawer mDrawer;
	protected ImageView handle;
	//letters on the right of the view
	protected CrmSimpleAlphaView alphaView = null;
	protected CrmSimpleAlphaViewHelper alphaViewHelper = null;
	/**
	 * A second helper bound to the same alphaView as alphaViewHelper, shown and hidden together
	 * with it.
	 */
	protected CrmSimpleAlphaViewHelper alphaViewHelperR = null;;
	protected WindowManager windowManager;
	protected TextView overlay;
	/**
	 * Posted through handler to hide the overlay, not started as a thread.
	 */
	protected OverlayThread overlayThread = null;
	protected Map<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	/**
	 * Keeps initOverlay to one call, because onStart runs again each time the fragment restarts.
	 */
	protected boolean overlayInited = false;
	
	/**
	 * Limits the global option event to triggering the first load only; later reloads come from
	 * pull-to-refresh.
	 */
	protected boolean inited = false;
	
	/**
	 * Created with the fragment, so overlayThread runs on the looper of the thread that built it.
	 */
	private Handler handler = new Handler();
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		self = this;
		this.inflater = inflater;
		// The host activity must implement IOption, or this cast throws ClassCastException.
		ioption = (IOption)getBaseActivity(); 
		// The layout id comes from getContentView so a subclass can supply its own layout, as long
		// as it keeps the view ids looked up below.
		layout = (ViewGroup)inflater.inflate(getContentView(), null);
		//list view style
		mPullRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		mPullRefreshListView.setOnRefreshListener(self);
		listView = mPullRefreshListView.getRefreshableView();
		//no result page
		noresult = (ViewGroup) layout.findViewById(R.id.noresult);
		
		/*slide down menu*/
		mDrawer = (MultiDirectionSlidingDrawer) layout.findViewById(R.id.drawer);
		handle = (ImageView) layout.findViewById(R.id.handle);
		// The handle starts transparent; the drawer listeners below swap in the up arrow on open
		// and restore transparency on close.
		handle.setImageDrawable(getResources().getDrawable(R.color.transparent));
		allWrap = (ViewGroup) layout.findViewById(R.id.allWrap);
		lastWrap = (ViewGroup) layout.findViewById(R.id.lastWrap);
		optionWrap = (ViewGroup) layout.findViewById(R.id.optionWrap);
		
		mDrawer.setOnDrawerCloseListener( new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				handle.setImageDrawable(getResources().getDrawable(R.color.transparent));
			}
		});
		
		mDrawer.setOnDrawerOpenListener( new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				handle.setImageDrawable(getResources().getDrawable(R.drawable.crm_slider_up));
			}
		});
		
		// All three drawer entries route to onClick, which closes the drawer and, for allWrap,
		// asks the host to switch lists.
		allWrap.setOnClickListener(self);
		lastWrap.setOnClickListener(self);
		optionWrap.setOnClickListener(self);
		
		title = (TextView) layout.findViewById(R.id.headerTitle);
		headerTitleArrow = (ImageView)layout.findViewById(R.id.headerTitleArrow);
		title.setOnClickListener(this);
		headerTitleArrow.setOnClickListener(this);
		headerLeftBtn = (ViewGroup) layout.findViewById(R.id.headerLeftBtn);
		headerLeftBtn.setOnClickListener(this);
		alphaView = (CrmSimpleAlphaView) layout.findViewById(R.id.alphaView);
		alphaViewHelper = (CrmSimpleAlphaViewHelper) layout.findViewById(R.id.alphaViewHelper);
		alphaViewHelperR = (CrmSimpleAlphaViewHelper) layout.findViewById(R.id.alphaViewHelperR);
		// Both helpers drive the one alphaView, so either edge of the list can pick a letter.
		alphaViewHelper.setAlphaView(alphaView);
		alphaViewHelperR.setAlphaView(alphaView);
		
		overlayThread = new OverlayThread();
		
		// Called last because init uses title and listView found above; a subclass override
		// replaces it entirely.
		init();
		return layout;
	}
	
	/**
	 * Overridden by subclasses to reuse this fragment's logic with another layout.
	 */
	protected int getContentView() {
		return R.layout.l_crmm_client_list;
	}
	
	@SuppressWarnings("unchecked")
	protected void init() {
		// sheader is only hidden when some code has set it.
		if(this.sheader != null) this.sheader.setVisibility(View.GONE);
		this.title.setText(getString(R.string.LAST_CLIENT));
		// The adapter keeps this same list object, so onFetch can refill it in place and just
		// notify the adapter.
		seglist = new SegList<Client>();
		adapter = new ClientListAdapter(seglist);
		listView.setAdapter(adapter);
		
		// Registered under ET_OPTION_CLIENT_LAST only; other event ids are ignored by the check
		// inside.
		glistener = new IGcontext.GlobalEvtListener() {
			@Override
			public void exe(String eventId, JSONObject messageBody) {
				if(CrmConstants.ET_OPTION_CLIENT_LAST.equals(eventId)){
					if(!inited){
						inited = true;
						// Marked loading before the request so a pull-to-refresh started meanwhile
						// does not send a second one.
						pagerLoading = true;
						MsgModel.getInstance().listCurrentItem(LastClientListFrag.this);
					}
				}
			}
		};
		this.getBaseActivity().gapiAddGlobalEvtListener(CrmConstants.ET_OPTION_CLIENT_LAST, glistener);
	}
	
	@Override
	@SuppressLint("InflateParams")
	public void onStart() {
		super.onStart();
		// Adding the same view twice to WindowManager throws, so the flag keeps this to the first
		// start.
		if(!overlayInited){
			initOverlay();
			overlayInited = true;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with addView in initOverlay so the overlay window does not outlive the fragment.
		windowManager.removeView(overlay);
	}

	@Override
	public void onClick(View v) {
		// Every branch but the last three only moves the drawer; allWrap also asks the host for
		// the full client list.
		if(v.getId() == R.id.headerTitle || v.getId() == R.id.headerTitleArrow){
			//slide down menu
			mDrawer.animateOpen();
		}else if(v.getId() == R.id.allWrap){
			//slide down menu
			mDrawer.animateClose();
			ioption.option(OptionType.CLIENT_ALL);
		}else if(v.getId() == R.id.lastWrap){
			//slide down menu
			mDrawer.animateClose();
		}else if(v.getId() == R.id.optionWrap){
			//slide down menu
			mDrawer.animateClose();
		}else if(v.getId() == R.id.contact_add){
			IGcontext.ProcParam procParam = new IGcontext.ProcParam(ClientAddActivity.class.getName(), new Intent(), null, null);
			// The request code is the CONTACT_ADD ordinal, the same value onActivityResult
			// compares against.
			procParam.requestCode = MenuType.CONTACT_ADD.ordinal();
			this.getBaseActivity().gapiSendMsgToProcFall(procParam);
		}else if(v.getId() == R.id.headerLeftBtn){
			this.getBaseActivity().gapiProcClose();
		}else if(v.getId() == R.id.headerRightWrap){
			ioption.option(OptionType.OPTION);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are MenuType ordinals, and the chosen menu arrives as the "menu" int
		// extra, defaulting to 0.
		if(requestCode == MenuType.CONTACT.ordinal()){
			if(resultCode == Activity.RESULT_OK){
				if(data.getIntExtra("menu", 0) == MenuType.ALL_CONTACT.ordinal()){
					
				}else if(data.getIntExtra("menu", 0) == MenuType.LAST_CONTACT.ordinal()){
					
				}
			}
		}else if(requestCode == MenuType.CONTACT_ADD.ordinal()){
			if(resultCode == Activity.RESULT_OK){
				
			}
		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		// Only LIST_CURRENT replies are handled; any other post type leaves the list as it was.
		PostType posttype = PostType.valueOf(posttypeOrdinal);

		if(posttype == PostType.LIST_CURRENT){
			// The list is refilled from scratch on each reply, so repeated refreshes never stack
			// duplicate rows.
			seglist.clear();
			pagerLoading = false;
			ListCurrent listCount = (ListCurrent)obj;
			// Clients are bucketed by letter; two share a bucket only when Alpha's equals and
			// hashCode match instances built from the same letter. For example, Adam, Anna and Bob
			// give A to [Adam, Anna] and B to [Bob].
			Map<Alpha, List<Client>> clientMap = new HashMap<Alpha, List<Client>>();
			for(Client client : listCount.clientCompanyList){
				Alpha af = new Alpha(client.alpha(), null);
				List<Client> cs = clientMap.get(af);
				if(cs == null){
					cs = new ArrayList<Client>();
					clientMap.put(af, cs);
				}
				cs.add(client);
			}
			// For each letter, a placeholder client with id 0 and the letter as its name is added
			// with the group's size, then the group itself. This loop follows HashMap key order
			// and sorts nothing itself.
			for(Alpha af : clientMap.keySet()){
				List<Client> cs = clientMap.get(af);
				//加载更多，第一行
				Client c = new Client();
				c.setId(0l);
				c.setName(af.alpha);
				seglist.add(af, cs.size(), c);
				seglist.add(af, cs);
			}
			
			// The side index is rebuilt from the list's letters on every reply, and the listener
			// is re-attached with it.
			alphaView.setAlphaso(new ArrayList<Alpha>(seglist.keySet()));
			alphaView.setOnSimpleAlphaChangedListener(self);
			mPullRefreshListView.onRefreshComplete();
			adapter.notifyDataSetChanged();
			// An empty reply shows the no-result view and hides the letter index and both helpers.
			if(seglist.getCount() > 0){
				noresult.setVisibility(View.INVISIBLE);
				alphaView.setVisibility(View.VISIBLE);
				alphaViewHelper.setVisibility(View.VISIBLE);
				alphaViewHelperR.setVisibility(View.VISIBLE);
			}else{
				noresult.setVisibility(View.VISIBLE);
				alphaView.setVisibility(View.INVISIBLE);
				alphaViewHelper.setVisibility(View.INVISIBLE);
				alphaViewHelperR.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		// The current-item request sends no uuid, so its failure arrives unwrapped and ends the
		// load here.
		pagerLoading = false;
		// Stopping the refresh spinner here lets the user pull again after a failure.
		mPullRefreshListView.onRefreshComplete();
		if(e instanceof BusinessLevelException){
			BusinessLevelException be = (BusinessLevelException)e;
			if(be.getPosttype() == PostType.LIST_CLIENT && be.getMessage().equals(uuid)){
				pagerLoading = false;
			}
		}
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		// A bad status code also ends the load, clearing the flag and spinner so a new pull can
		// start.
		pagerLoading = false;
		mPullRefreshListView.onRefreshComplete();
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The last-updated label is set on every pull, even one that ends at once because a load
		// is running.
		Date date = new Date(System.currentTimeMillis());
		String label = CrmConstants.formatDate(date);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// While a load is in flight the gesture is completed at once instead of sending a second
		// request.
		if(pagerLoading){
			mPullRefreshListView.onRefreshComplete();
		}else{
			pagerLoading = true;
			MsgModel.getInstance().listCurrentItem(this);
		}
	}
	
	@SuppressLint("InflateParams")
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.sav_alpha_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// The overlay window is neither touchable nor focusable, so touches and keys pass through
		// to the list beneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT, 
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}
	
	@Override
	public void OnSimpleAlphaChanged(String alpha) {
		// Null or whitespace-only letters are ignored entirely.
		if(alpha != null && alpha.trim().length() > 0){
			overlay.setText(alpha);
			overlay.setVisibility(View.VISIBLE);
			// Cancelling the pending hide first keeps the overlay up until one second after the
			// last letter change.
			handler.removeCallbacks(overlayThread);
			handler.postDelayed(overlayThread, 1000);
			// getIndex is checked for null before unboxing, so a letter with no rows leaves the
			// list position unchanged.
			if(seglist.getIndex(alpha) != null){
				int position = seglist.getIndex(alpha);
				listView.setSelection(position);
			}
		}
	}
	
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Caches the three child views of a row and is stored as its tag, so recycled rows skip the
	 * lookups.
	 */
	class ViewHolder{
		ViewGroup tagWrap;
		TextView tag;
		TextView contact;
		
		public ViewHolder(View convertView){
			tagWrap = (ViewGroup) convertView.findViewById(R.id.tagWrap);
			tag = (TextView) convertView.findViewById(R.id.tag);
			contact = (TextView) convertView.findViewById(R.id.contact);
		}
	}
	
	/**
	 * 一条有分组的列表
	 */
	public class ClientListAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private SegList<Client> segs;
		
		public ClientListAdapter(SegList<Client> segs){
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The inflater is created lazily on first use, from the base activity.
			if(this.inflater == null) this.inflater = LayoutInflater.from(LastClientListFrag.this.getBaseActivity());
			// A row whose client id is 0 is a letter placeholder built in onFetch and shows the
			// load-more label instead of a name.
			boolean isBlank = LastClientListFrag.this.seglist.get(position).getId().equals(0L)?true:false;
			ViewHolder viewHelper = null;
			if(convertView == null){
				convertView = this.inflater.inflate(R.layout.l_crmm_contact_list_item, null);
				viewHelper = new ViewHolder(convertView);
				convertView.setTag(viewHelper);
			}else{
				viewHelper = (ViewHolder)convertView.getTag();
			}
			if(isBlank){
				viewHelper.contact.setText("点击加载更多...");
			}else{
				viewHelper.contact.setText(segs.get(position).getName());
			}
			// Recycled rows may carry an old header, so tagWrap visibility is set on both
			// branches.
			if(segs.isTopOfSeg(position)){
				viewHelper.tag.setText(segs.get(position).alpha());
				viewHelper.tagWrap.setVisibility(View.VISIBLE);
			}else{
				viewHelper.tagWrap.setVisibility(View.GONE);
			}
			final boolean fisBlank = isBlank;
			// The listener is replaced on every bind so it captures this row's position and
			// placeholder state.
			convertView.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					// Taps do nothing while a load is running.
					if(!LastClientListFrag.this.pagerLoading){
						if(fisBlank){
							Client prv = segs.get(position);
							segs.getSize(prv.alpha());
							// A placeholder tap records a new uuid, marks loading and remembers
							// which letter is being loaded.
							uuid = UUID.randomUUID().toString();
							pagerLoading = true;
							alphaLoading = new Alpha(prv.alpha(), null);
						}else{
							Intent intent = new Intent();
							try {
								Client cs = segs.get(position);
								// Only the id and name are copied into a new Client for the extra;
								// putExtra accepts it only as Serializable or Parcelable.
								Client client = new Client();
								client.setId(cs.getId());
								client.setName(cs.getName());
								intent.putExtra("client", client);
							} catch (Exception e) {
								Log.e(LastClientListFrag.this.getLogTag(), e.getMessage());
							}
							// Opens the client screen through the framework instead of
							// startActivity.
							IGcontext.ProcParam procParam = new IGcontext.ProcParam(ClientActivity.class.getName(), intent, null, null);
							LastClientListFrag.this.getBaseActivity().gapiSendMsgToProc(procParam);
						}
					}
				}
			});
			return convertView;
		}
	}
}
