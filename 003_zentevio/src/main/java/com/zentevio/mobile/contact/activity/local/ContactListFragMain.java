/*
 * Shows a contact list loaded in the background and offers browsing, multi-select or single-select
 * depending on the "mode" argument. A one-thread executor calls ContactModel, and the results come
 * back through onFetch. onFetch filters each batch and merges it into the shared cards list, then
 * records a completion flag per request in dataready. Once the required flags are set, and any
 * users in scope but missing have been fetched, a ListAdapter is built on the UI thread. The
 * adapter sorts rows, fills alphaIndexer for the letter side bar, and reads and writes selection
 * sets owned by the host activity or ContactMainFrag.
 */
package com.zentevio.mobile.contact.activity.local;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.cloudim.model.CloudImPresence;
import com.zentevio.mobile.contact.componenets.ContactMainFrag;
import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.contact.domain.Staff;
import com.zentevio.mobile.contact.domain.gson.Cards;
import com.zentevio.mobile.contact.domain.gson.UserInfos;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.library.component.alphalist.AlphaUtil;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.im.model.PresenceModel;
import com.zentevio.mobile.im.model.PresenceUtil;
import com.zentevio.mobile.library.component.alphalist.SimpleAlphaView;
import com.zentevio.mobile.library.component.alphalist.SimpleAlphaViewHelper;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 联系人列表
 */
public abstract class ContactListFragMain extends BaseFragment implements
		OnFetchListener,SimpleAlphaView.OnSimpleAlphaChangedListener {

    /**
     * Also used as the key when showing and hiding the loading alert, so show and hide calls must
     * pass the same value.
     */
    public static final String TAG = ContactListFragMain.class.getSimpleName();
    
    /**
     * Runs loadUserInfoList off the main thread. onDestroyView shuts it down and onStart replaces
     * it, because a shut-down executor rejects new tasks.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);
    
    /**
     * Ensures loading starts once per view lifetime; onDestroyView resets it so a recreated view
     * loads again.
     */
    private boolean dataloaded = false;
    
    /**
     * One map per record that passes the filter, with keys ItemTag, ItemTitle and ItemText,
     * appended by onFetch.
     */
    protected ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    
    protected ListView listView = null;
    
    /**
     * Search box that the scroll listener hides and shows.
     */
    protected View contact_search_fix_box = null;
    
    protected SimpleAlphaView alphaView = null;
    
    /**
     * Both helpers are bound to the same alphaView in initWidget.
     */
    protected SimpleAlphaViewHelper alphaViewHelper = null;
    protected SimpleAlphaViewHelper alphaViewHelperR = null;
    
    protected TextView emptyList = null;
    
    protected OverlayThread overlayThread = null;
    
    /**
     * Maps each letter to the index of the first row with that letter in the adapter's sorted
     * list. The ListAdapter constructor fills it; OnSimpleAlphaChanged reads it to jump, and its
     * key set becomes the side bar's letters.
     */
    protected Map<String, Integer> alphaIndexer = new HashMap<String, Integer>();
    
    /**
     * When set, it drops records from fetch results, preselects rows and marks rows whose checkbox
     * cannot be changed.
     */
    public CardFilter filter;
	
    protected IGcontext.GlobalEvtListener evtlsn;
    
    /**
     * The overlay is added to the window in onStart and removed in onStop; this flag stops onStart
     * from adding it twice.
     */
    protected boolean overlayInited = false;
    
    protected TextView overlay;
    
    protected WindowManager windowManager;
    
    /**
     * Records merged across all fetch responses; the adapter is built from this list.
     */
    protected List<Card> cards = new ArrayList<Card>();
    
    public static final String SELECT_MODE_NORMAL = "normal";
    
    public static final String SELECT_MODE_SELECT = "select";
    /**
     * 单选择
     */
    public static final String SELECT_MODE_SINGLE_SELECT = "singleselect";
    
    /**
     * Read from the "mode" argument. If there are no arguments it stays null, matches none of the
     * mode constants, and rows behave as in normal mode.
     */
    protected String mode;
    
    /**
     * Optional set of user ids that must all appear. When non-null, ids absent from cards are
     * requested separately before the list is shown.
     */
    protected Set<Long> scope = null;
    
    protected List<Long> usersNotExist = null;
    
    /**
     * Created on the thread that constructs the fragment; it posts the delayed hide of the letter
     * overlay.
     */
    private Handler handler = new Handler();
    
    /**
     * Default avatar URLs below are built from this host; getView picks one by user type and
     * gender.
     */
    private final String downloadPrefix = BaseApplication.httpDownloadHost();
	
    /**默认 头像 图片地址。背景图**************/
    private final String deftheme = downloadPrefix+ "/person/downloadAvatarAction.json?avatarType=bgSmall";
    private final String defPicMale = downloadPrefix+ "/person/downloadAvatarAction.json?avatarType=avatarBig&gender=1";
    private final String defPicFemale = downloadPrefix+ "/person/downloadAvatarAction.json?avatarType=avatarBig&gender=0";
    private final String defPicCom = downloadPrefix+ "/person/downloadAvatarAction.json?avatarType=avatarBig&userType=2";
    private final String defPicUnknow = downloadPrefix+ "/person/downloadAvatarAction.json?avatarType=avatarBig";
    
    /**
     * Completion flags keyed by the posttype of each response and by 13 for the missing-users
     * step. Created in gapiOnCreateView and cleared in onDestroyView, so onFetch needs the view to
     * have been created.
     */
    private Map<Integer,Boolean> dataready;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    
    @Override
	public View gapiOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Mode must be read before initWidget, because initWidget checks it to set up the
		// select-all button.
		Bundle bdl = getArguments();
        if(bdl != null){
        	mode = bdl.getString("mode");
        }
    	
		dataready = new HashMap<Integer,Boolean>();
		View v = initWidget();
		// Registered only when needInitData is true; onDestroy removes it with the same event id.
		evtlsn =  new IGcontext.GlobalEvtListener(){
			
			private UUID identifier = UUID.randomUUID();

			@Override
			public void exe(String eventId, JSONObject messageBody) {
				if(GlobalEvtConstants.ContactMain.BOXES_MAP_UPDATE.equals(eventId)){
				}
			}
		};
		if(needInitData()){
			getLocalActivity().gapiAddGlobalEvtListener(GlobalEvtConstants.ContactMain.BOXES_MAP_UPDATE,
					evtlsn);
		}
		
		// Shown under TAG and hidden once the list or the empty view is displayed, or when either
		// error callback runs.
		if(needInitData()){
			//开始待机动画
			getLocalActivity().gapiShowLoadingAlert(TAG);
		}
		
		// Each presence change redraws the visible rows so the online effect on avatars is
		// reapplied. Before an adapter is set, the instanceof test fails and nothing happens.
		getLocalActivity().gapiRegImPresenceHandler(new BaseLocalActivity.ImPresenceHandler() {
			
			@Override
			public void handle(CloudImPresence cloudImPresence) {
				if(listView.getAdapter() instanceof BaseAdapter){
		    		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		    	}
				
			}
		});
    	return v;
    }
	
	@Override
	public void onStart() {
		super.onStart();
		// Added here rather than in onCreateView because onStop removes it; after removal the flag
		// is false and the next onStart adds it again.
		if(!overlayInited){
			initOverlay();
			overlayInited = true;
		}
		if(!dataloaded){
			//加载数据
			if(executorService.isShutdown()){
			    executorService = Executors.newFixedThreadPool(1);
			}
			executorService.execute(new Runnable() {
				
				@Override
				public void run() {
				    
					// Checked again inside the task, so a subclass that returns false starts no
					// request.
					if(needInitData()){
						loadUserInfoList();
					}
				}
			});
			// Set when the task is submitted, not when it finishes, so a second onStart during
			// loading does not queue another load.
			dataloaded = true;
		}
	}
	
	@Override
	public void onStop() {
		try{
			// If removal throws, the exception is only printed and overlayInited stays true, so
			// the next onStart does not add the overlay again.
			windowManager.removeViewImmediate(overlay);
			overlayInited = false;
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    // Interrupts a pending load and clears the flags so the next view reloads. cards keeps its
	    // entries; a reload replaces or skips them by id or user id in onFetch.
	    executorService.shutdownNow();
	    dataloaded = false;
	    if(dataready != null){
	    	dataready.clear();
	    }
	}
    
    /**
     * Subclasses may supply another layout; it must contain every id that initWidget looks up, or
     * the casts and calls there fail.
     */
    protected int getContentView(){   
    	return R.layout.l_contact_contact;
    }
	@SuppressWarnings("deprecation")
	protected View initWidget(){
		LayoutInflater inflater = LayoutInflater.from(this.getActivity());
		final RelativeLayout rl = (RelativeLayout) inflater.inflate(getContentView(), null);
		listView = (ListView) rl
				.findViewById(R.id.ListView);
		contact_search_fix_box = rl.findViewById(R.id.contact_search_fix_box);
		alphaView = (SimpleAlphaView) rl.findViewById(R.id.alphaView);
		alphaViewHelper = (SimpleAlphaViewHelper) rl.findViewById(R.id.alphaViewHelper);
		alphaViewHelperR = (SimpleAlphaViewHelper) rl.findViewById(R.id.alphaViewHelperR);
		alphaViewHelper.setAlphaView(alphaView);
		alphaViewHelperR.setAlphaView(alphaView);
		overlayThread = new OverlayThread();
		emptyList = (TextView) rl.findViewById(R.id.emptyList);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Starts at 0, so the first onScroll at the top returns early and keeps the search box
			// as laid out.
			private int lastFirstVisibleItem = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The search box hides once past the second row and shows again at the top. At
				// position 1 it keeps its state, so small scrolls near the top do not make it
				// flicker. Each layout calls onScroll again, so it acts only when the first row changed.
				if (firstVisibleItem == lastFirstVisibleItem) {
					return;
				}
				lastFirstVisibleItem = firstVisibleItem;
				// Example: scrolling so row 3 is first hides the box; returning to row 0 shows it;
				// arriving at row 1 changes nothing.
				if (firstVisibleItem > 1 && listView.getAdapter().getCount() > 0) {
					if (contact_search_fix_box != null) {
						contact_search_fix_box.setVisibility(View.GONE);
						// The relayout is posted 10 ms later so the list re-measures with the
						// space the box freed or took.
						listView.postDelayed(new Runnable() {

							@Override
							public void run() {
								listView.requestLayout();
							}
						}, 10);
					}
				} else if (firstVisibleItem < 1) {
					if (contact_search_fix_box != null) {
						contact_search_fix_box.setVisibility(View.VISIBLE);
						listView.postDelayed(new Runnable() {

							@Override
							public void run() {
								listView.requestLayout();
							}
						}, 10);
					}

				}
			}
		});
		// Subclasses that return false hide the index bar; getView also hides the letter headers
		// in that case.
		if(!needAlpha()){
			alphaView.setVisibility(View.GONE);
		}
		
		// In select mode the header's right button toggles all rows. Its current label decides the
		// action, and refreshSelAllBtn keeps that label in step with the selection.
		if(SELECT_MODE_SELECT.equals(mode)){
			final Button selectAll = (Button) getGActivityCached().findViewById(R.id.compomentHeaderRightBtn);
			selectAll.setVisibility(View.VISIBLE);
			selectAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(selectAll.getText().equals(getResources().getString(R.string.contact_allSelect))){
						if(listView.getAdapter() != null){
							((ListAdapter) listView.getAdapter()).selectAll(true);
						}
					}else{
						if(listView.getAdapter() != null){
							((ListAdapter) listView.getAdapter()).selectAll(false);
						}
					}
				}
			});
		}
		return rl;
	}
	
	/**
	 * Shows the chosen letter in its own application window. The window is neither touchable nor
	 * focusable, so touches and key input still reach the list.
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(getActivity())
				.inflate(R.layout.sav_alpha_overlay, null);
		// Kept invisible until OnSimpleAlphaChanged sets a letter.
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this.getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}
	
	/**
	 * Hook for subclasses: when false, the index bar and the letter headers are not shown.
	 */
	protected boolean needAlpha(){
		return true;
	}
	
	/**
	 * Hook for subclasses: when false, no loading alert, event listener or data request is
	 * started.
	 */
	protected boolean needInitData(){
		return true;
	}
	
	/**
	 * Runs on the executor thread, and its results arrive through onFetch. With no scope, it marks
	 * step 13 done so the final check in onFetch does not look for missing users.
	 */
	protected void loadUserInfoList(){
		
		ContactModel.getInstance().loadUserInfoList(this,getLocalActivity().gapiGetLoginCtx());
		if(scope == null){
			dataready.put(13, true);
		}
	}
	
	/**
	 * Each case copies the batch, drops records the filter rejects, strips dots from the pinyin
	 * before formatting its letter, appends a row map and merges into cards. It then marks its
	 * posttype done. The list is built once flags 1 and 4 are both set, unless missing scope users
	 * still have to be fetched.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void onFetch(int posttype,Object obj) {
		
		switch(posttype){
		
		// Card batches replace an existing entry with the same non-null id. If the existing entry
		// has no id, they replace it when its user id matches, so later data wins.
		case ContactModel.CARD_INFO_LIST:
				List<Card> ccards = new ArrayList<Card>();
				ccards.addAll(((Cards) obj).getCards());
				if (filter != null) {
					 // 如果规则不通过，则删除。
					Iterator<Card> iterator = ccards.iterator();  
		            while(iterator.hasNext()){
		            	Card card = iterator.next();
		                 if(!filter.doFilter(card)){
		                     iterator.remove();
		                 }
		            }  
				}
				for(Card card:ccards){
					String pin = card.getPinyin();
		        	if (pin != null) {
		        		// Example: pinyin "zhang.san" becomes "zhangsan" before
		        		// AlphaUtil.formatAlpha derives the letter.
		        		pin = pin.replaceAll("\\.", "");
		        	}
		        	card.setAlpha(AlphaUtil.formatAlpha(pin));
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemTag", card.getAlpha());
					map.put("ItemTitle", card.getName());
					map.put("ItemText", card.getPosition());
					listItem.add(map);
					boolean exists = false;
					// Linear scan of cards for every incoming record, so a batch costs batch size
					// times current list size.
					for(int i = 0,size=cards.size();i < size;i++){
						Card ocard = cards.get(i);
						if(ocard.getId()==null){
							if(ocard.getUserId()!=null&&ocard.getUserId().equals(card.getUserId())){
								cards.set(i, card);
								exists = true;
								break;
							}
						}else if(ocard.getId().equals(card.getId())){
							cards.set(i, card);
							exists = true;
							break;
						}
					}
					if(!exists){
						cards.add(card);
					}
				}
				dataready.put(posttype, true);
		break;
		// Staff records are added only if no entry in cards already has the same non-null user id.
		// Existing entries are kept, not replaced, and a staff record without a user id is always
		// added.
		case ContactModel.STAFF_LIST:
				List<Staff> scards = new ArrayList<Staff>();
				scards.addAll(((UserInfos) obj).getUserInfos());
				if (filter != null) {
					 // 如果规则不通过，则删除。
					Iterator<Staff> iterator = scards.iterator();  
		            while(iterator.hasNext()){
		            	Staff card = iterator.next();
		                 if(!filter.doFilter(card)){
		                     iterator.remove();
		                 }
		            }  
				}
				for(Staff card:scards){
					String pin = card.getPinyin();
		        	if (pin != null) {
		        		pin = pin.replaceAll("\\.", "");
		        	}
		        	card.setAlpha(AlphaUtil.formatAlpha(pin));
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemTag", card.getAlpha());
					map.put("ItemTitle", card.getName());
					map.put("ItemText", card.getPosition());
					listItem.add(map);
					boolean exists = false;
					for(int i = 0,size=cards.size();i < size;i++){
						Card ocard = cards.get(i);
						if(card.getUserId() != null && ocard.getUserId() != null &&ocard.getUserId().equals(card.getUserId())){
							exists = true;
							break;
						}
					}
					if(!exists){
						cards.add(card);
					}
				}
				dataready.put(posttype, true);
		break;
		// Same merge rule as the staff batch: skip on a matching user id, otherwise append.
		case ContactModel.USER_INFOS:
				List<Staff> notExitCards = new ArrayList<Staff>();
				notExitCards.addAll(((UserInfos) obj).getUserInfos());
				if (filter != null) {
					 // 如果规则不通过，则删除。
					Iterator<Staff> iterator = notExitCards.iterator();  
		            while(iterator.hasNext()){
		            	Staff card = iterator.next();
		                 if(!filter.doFilter(card)){
		                     iterator.remove();
		                 }
		            }  
				}
				for(Staff card:notExitCards){
					String pin = card.getPinyin();
		        	if (pin != null) {
		        		pin = pin.replaceAll("\\.", "");
		        	}
		        	card.setAlpha(AlphaUtil.formatAlpha(pin));
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemTag", card.getAlpha());
					map.put("ItemTitle", card.getName());
					map.put("ItemText", card.getPosition());
					listItem.add(map);
					boolean exists = false;
					for(int i = 0,size=cards.size();i < size;i++){
						Card ocard = cards.get(i);
						if(card.getUserId() != null && ocard.getUserId() != null &&ocard.getUserId().equals(card.getUserId())){
							exists = true;
							break;
						}
					}
					if(!exists){
						cards.add(card);
					}
				}
				dataready.put(posttype, true);
		break;
		}
		
		// Each flag is null-checked before unboxing, because an absent key returns null.
		if((dataready.get(1)!=null&&dataready.get(1))&&(dataready.get(4)!=null&&dataready.get(4))){
			if(dataready.get(13) == null || !dataready.get(13)){
				// Example: scope {5,6,7} and cards holding user ids 5 and 7 give [6]. The request
				// goes out with id 13 and the method returns without building the list.
				if(scope != null){
					usersNotExist = getNotExitUsersId();
					if(usersNotExist.size() > 0){
						ContactModel.getInstance().loadUserInfosServer(this, getLocalActivity().gapiGetLoginCtx(), usersNotExist, 13);
						return;
					}
				}
			}
			// onFetch may run off the UI thread, so the adapter and views are touched only inside
			// runOnUiThread. Each response that arrives after both flags are set builds a fresh
			// adapter.
			getBaseActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// The empty view appears only when cards is empty. In select mode the adapter
					// may still drop rows without a user id.
					if(cards.size()>0){
						ListAdapter<Card> listAdapter = new ListAdapter<Card>(cards);
						listView.setAdapter(listAdapter);
						alphaView.setAlphas(new ArrayList<String>(alphaIndexer.keySet()));
						alphaView.setOnSimpleAlphaChangedListener(ContactListFragMain.this);
						getLocalActivity().gapiHideLoadingAlert(TAG);
					}else{
						listView.setVisibility(View.GONE);
						emptyList.setVisibility(View.VISIBLE);
						getLocalActivity().gapiHideLoadingAlert(TAG);
					}
				}
			});
		}
	}
	
	/**
	 * Errors only hide the alert; no flag is set, so the list is not built from this response.
	 */
	@Override
	public void ohterErr(int httpCode, Exception e) {
		getLocalActivity().gapiHideLoadingAlert(TAG);
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret){
		getLocalActivity().gapiHideLoadingAlert(TAG);
	}

	@Override
	public void onDestroy() {
		// Removes the listener added in gapiOnCreateView, passing the same event id and instance.
		getLocalActivity().gapiDelGlobalEvtListener(GlobalEvtConstants.ContactMain.BOXES_MAP_UPDATE,
				evtlsn);
		super.onDestroy();
	}

	private void checkChanged(){
	}

	/**
	 * Blank keys are ignored. Each letter resets the one-second hide timer, so the overlay stays
	 * up until a second after the last change. Example: alphaIndexer {"A":0,"B":3} and key "B"
	 * select row 3; a letter with no rows only shows the overlay.
	 */
	@Override
	public void OnSimpleAlphaChanged(String key){
		if (key != null && key.trim().length() > 0) {
			overlay.setText(key);
			overlay.setVisibility(View.VISIBLE);
			handler.removeCallbacks(overlayThread);
			handler.postDelayed(overlayThread, 1000);
			if (alphaIndexer.get(key) != null) {
				int position = alphaIndexer.get(key);
				listView.setSelection(position);
			}
		}
	};

	/**
	 * Not a thread: a Runnable that the handler runs to hide the letter overlay.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	/**
	 * Caches each row's child views in the row's tag. getView uses check and radio on every row,
	 * so both item layouts need both ids.
	 */
	private final class ViewHolder {
        TextView alpha;
        TextView title;
        TextView text;
        ImageView image;
        CheckBox check;
        RadioButton radio;
        
        public ViewHolder(View v){
        	alpha=(TextView) v.findViewById(R.id.ItemTag);
            title=(TextView) v.findViewById(R.id.ItemTitle);
            text=(TextView) v.findViewById(R.id.ItemText);
            image=(ImageView) v.findViewById(R.id.ItemImage);
            check=(CheckBox) v.findViewById(R.id.checkBox);
            radio=(RadioButton) v.findViewById(R.id.radio);
        }
    }
	
	/**
	 * The type parameter only lets the constructor accept a list, which is cast to List<Card>.
	 */
	protected class ListAdapter<T> extends BaseAdapter{

    	protected LayoutInflater inflater;
    	/**
    	 * Shadows the fragment's cards. In select mode it is a filtered copy; otherwise it is the
    	 * fragment's own list, which the constructor sorts in place.
    	 */
    	protected List<Card> cards;
    	/**
    	 * Selection state shared with the host. It is found by host type, and stays null for any
    	 * other host.
    	 */
    	protected Set<Long> selectUsers = null;
    	protected Map<Long, String> selectUsersName = null;
    	
    	@SuppressWarnings("unchecked")
		public ListAdapter(){
    		
    		BaseLocalActivity claBase = (BaseLocalActivity)getActivity();
    		if(claBase instanceof ContactListActivity){
    			selectUsers = ((ContactListActivity)claBase).selectUsers;
    			selectUsersName = ((ContactListActivity)claBase).selectUsersName;
    		}else if(claBase instanceof OsMainActivity){
    			// Under OsMainActivity the selection lives in the ContactMainFrag found by the tag
    			// ContactMainFrag.class.toString().
    			ContactMainFrag contactMainFrag = (ContactMainFrag)ContactListFragMain.this.getFragmentManager().findFragmentByTag(ContactMainFrag.class.toString());
    			selectUsers = contactMainFrag.selectUsers;
    			selectUsersName = contactMainFrag.selectUsersName;
    		}else if(claBase instanceof ContactSearchActivity){
    			selectUsers = ((ContactSearchActivity)claBase).selectUsers;
    			selectUsersName = ((ContactSearchActivity)claBase).selectUsersName;
    		}
    	}
    	
    	@SuppressWarnings("unchecked")
		public ListAdapter(List<T> cards){
    		this();
    		this.cards = (List<Card>) cards;
    		if (SELECT_MODE_SELECT.equals(mode)) {
    			List<Card> tList = new ArrayList<Card>();
				for(Card card : this.cards){
					if(!Util.isEmpty(card.getUserId())){
						tList.add(card);
					}
				}
				this.cards = tList;
    		}
    		for(Card card:this.cards){
    			String pin=card.getPinyin();
            	if (pin != null) {
            		pin = pin.replaceAll("\\.", "");
            	}
            	card.setAlpha(AlphaUtil.formatAlpha(pin));
            }
    		Collections.sort(this.cards);
    		
    		// Resolves the shared sets again in the same way as this().
    		BaseLocalActivity claBase = (BaseLocalActivity)getActivity();
    		
    		if(claBase instanceof ContactListActivity){
    			selectUsers = ((ContactListActivity)claBase).selectUsers;
    			selectUsersName = ((ContactListActivity)claBase).selectUsersName;
    		}else if(claBase instanceof OsMainActivity){
    			ContactMainFrag contactMainFrag = (ContactMainFrag)ContactListFragMain.this.getFragmentManager().findFragmentByTag(ContactMainFrag.class.toString());
    			selectUsers = contactMainFrag.selectUsers;
    			selectUsersName = contactMainFrag.selectUsersName;
    		}else if(claBase instanceof ContactSearchActivity){
    			selectUsers = ((ContactSearchActivity)claBase).selectUsers;
    			selectUsersName = ((ContactSearchActivity)claBase).selectUsersName;
    		}
            for (int i = 0; i < this.cards.size(); i++) {
            	String currentAlpha = this.cards.get(i).getAlpha();
            	String previousAlpha = (i - 1) >= 0 ? this.cards.get(i-1)
    					.getAlpha() : " ";

    			if (!previousAlpha.equals(currentAlpha)) {
    				String alpha = this.cards.get(i).getAlpha();
    				alphaIndexer.put(alpha, i);
    			}
    			
    			if(filter != null &&  filter.isSelected(this.cards.get(i))){
    				selectUsers.add(this.cards.get(i).getUserId());
    				selectUsersName.put(this.cards.get(i).getUserId(), this.cards.get(i).getName());
    			}
            }
            // Sets the confirm button label to the selection count, or to plain confirm when
            // nothing is selected. In single-select mode it is always plain confirm.
            if(getActivity() != null){
	            Button b = (Button )getActivity().findViewById(R.id.contact_select_confirm);
	        	if(selectUsers.size() == 0){
	        		b.setText(R.string.common_btns_confirm);
	        	}else{
	        		b.setText(getResources().getString(R.string.contact_aleardySelectContactsTmpl,selectUsers.size()));
	        	}
	        	if(SELECT_MODE_SINGLE_SELECT.equals(mode)){
	        		b.setText(R.string.common_btns_confirm);
	        	}
            }
            refreshSelAllBtn();
    	}
    	
    	/**
    	 * Selecting adds every row that has a user id. Clearing empties the shared sets, including
    	 * entries from other lists, then re-adds read-only rows so they stay selected.
    	 */
    	public void selectAll(boolean select){
    		if(select){
    			for(int i = 0; i < getCount(); i++){
    				if(!Util.isEmpty(cards.get(i).getUserId())){
    					selectUsers.add(cards.get(i).getUserId());
    					selectUsersName.put(cards.get(i).getUserId(), cards.get(i).getName());
    				}
    			}
    			Button b = (Button )getActivity().findViewById(R.id.contact_select_confirm);
        		b.setText(getResources().getString(R.string.contact_aleardySelectContactsTmpl,selectUsers.size()));
        		notifyDataSetChanged();
    		}else{
    			selectUsers.clear();
    			selectUsersName.clear();
    			for(int i = 0; i < getCount(); i++){
    				if(!Util.isEmpty(cards.get(i).getUserId()) && filter != null && filter.isReadOnly(cards.get(i))){
    					selectUsers.add(cards.get(i).getUserId());
    					selectUsersName.put(cards.get(i).getUserId(), cards.get(i).getName());
    				}
    			}
    			Button b = (Button )getActivity().findViewById(R.id.contact_select_confirm);
    			if(selectUsers.size() == 0){
	        		b.setText(R.string.common_btns_confirm);
	        	}else{
	        		b.setText(getResources().getString(R.string.contact_aleardySelectContactsTmpl,selectUsers.size()));
	        	}
    			notifyDataSetChanged();
    		}
    		refreshSelAllBtn();
    	}
    	
    	/**
    	 * Example: 3 rows with 3 selected ids show "clear"; 2 of 3 show "select all". The shared
    	 * set's size is compared with this list's row count.
    	 */
    	private void refreshSelAllBtn(){
    		if (SELECT_MODE_SELECT.equals(mode)) {
    			final Button selectAll = (Button) getGActivityCached().findViewById(R.id.compomentHeaderRightBtn);
    			if(selectUsers.size() == getCount()){
    				selectAll.setText(R.string.contact_clear);
					
    			}else{
    				selectAll.setText(R.string.contact_allSelect);
    			}
    		}
    	}
    	
    	@Override
    	public int getCount() {
    		return cards.size();
    	}

    	@Override
    	public Object getItem(int position) {
    		return cards.get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    		// The row position serves as the id, so ids are not stable across data changes.
    		return position;
    	}

    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
    		if(inflater == null){
    			inflater = LayoutInflater.from(getLocalActivity());
    		}
    		
    		ViewHolder holder;
    		
    		// The item layout is chosen only at inflation; mode does not change while the fragment
    		// lives, so recycled rows match.
    		if(convertView == null) {
    			if(SELECT_MODE_SINGLE_SELECT.equals(mode)){
    				convertView = inflater.inflate(R.layout.l_contact_list_item_radio, null);
    			}else{
    				convertView = inflater.inflate(R.layout.l_contact_list_item, null);
    			}
    			holder = new ViewHolder(convertView);
    			convertView.setTag(holder);
    			
    		}else{
    			holder = (ViewHolder)convertView.getTag();
    		}
    		
    		final Card card = cards.get(position);
    		holder.alpha.setText(card.getAlpha());
    		holder.title.setText(card.getName());
    		holder.text.setText(card.getPosition());
    		// Listeners are removed before setChecked so a recycled row's old listener cannot fire
    		// for the new card and alter the selection.
    		holder.check.setOnCheckedChangeListener(null);
    		holder.radio.setOnCheckedChangeListener(null);
    		if(selectUsers.contains(card.getUserId())){
    			holder.check.setChecked(true);
    			holder.radio.setChecked(true);
    		}else{
    			holder.check.setChecked(false);
    			holder.radio.setChecked(false);
    		}
    		// Read-only rows disable only the checkbox; the radio button stays enabled.
    		if(filter != null && filter.isReadOnly(card)){
    			holder.check.setEnabled(false);
    		}else{
    			holder.check.setEnabled(true);
    		}
    		String avatarUrl ;
    		// User type 2 picks the official-account image; otherwise gender 1, 0 or anything else
    		// picks the default. A non-empty avatarBig then overrides the choice, and auth
    		// parameters are added last.
    		if(new Byte((byte)2).equals(card.getUserType())){//官号
    			avatarUrl = defPicCom;
    		}else{
    			Byte gender = card.getGender();
    			if(new Byte((byte)1).equals(gender)){//男性
    				avatarUrl = defPicMale;
            	}else if(new Byte((byte)0).equals(gender)){//女性
            		avatarUrl = defPicFemale;
            	}else{
            		avatarUrl = defPicUnknow;
            	}
    		}
    		
    		if(!Util.isEmpty(card.getAvatarBig())){
    			avatarUrl = card.getAvatarBig();
    		}
    	
    		avatarUrl = HcFactory.getGlobalHc().
    			addAuthParam2Url(avatarUrl);
    		ThumbnailUtil.getInstance().loadImageByUrlGray(avatarUrl, holder.image, false);
    		PresenceUtil.doOnLineEffect(card.getUserId(), holder.image);
    		
    		if(card.getUserId() != null && PresenceModel.getInstance().get(card.getUserId()) ==null){
    			Log.i(getLogTag(),card.toString());
    		}
    		
    		// Shows the letter header only on the first row of each letter group, the same rule
    		// that builds alphaIndexer.
    		String currentAlpha = cards.get(position).getAlpha();
    		String previousAlpha = (position - 1) >= 0 ? cards.get(position-1)
					.getAlpha() : " ";
			if(!previousAlpha.equals(currentAlpha) && needAlpha()){
				holder.alpha.setVisibility(View.VISIBLE);
			}else{
				holder.alpha.setVisibility(View.GONE);
			}
			// The checkbox listener re-resolves the shared sets from the host, updates them and
			// the confirm label, then refreshes the select-all label. A row tap forwards to the
			// checkbox through performClick, which toggles it and fires the listener.
			if (SELECT_MODE_SELECT.equals(mode)) {
				holder.check.setVisibility(View.VISIBLE);
				final CheckBox cb = holder.check;
				holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Set<Long> selectUsers = null;
						Map<Long, String> selectUsersName = null;
						
						BaseLocalActivity claBase = (BaseLocalActivity)getActivity();
						if(claBase instanceof ContactListActivity){
							selectUsers = ((ContactListActivity)claBase).selectUsers;
							selectUsersName = ((ContactListActivity)claBase).selectUsersName;
			    		}else if(claBase instanceof OsMainActivity){
			    			ContactMainFrag contactMainFrag = (ContactMainFrag)ContactListFragMain.this.getFragmentManager().findFragmentByTag(ContactMainFrag.class.toString());
			    			selectUsers = contactMainFrag.selectUsers;
			    			selectUsersName = contactMainFrag.selectUsersName;
			    		}else if(claBase instanceof ContactSearchActivity){
			    			selectUsers = ((ContactSearchActivity)claBase).selectUsers;
			    			selectUsersName = ((ContactSearchActivity)claBase).selectUsersName;
			    		}
						if(isChecked){
							if(!Util.isEmpty(card.getUserId())){
								selectUsers.add(card.getUserId());
								selectUsersName.put(card.getUserId(), card.getName());
							}
						}else{
							if(!Util.isEmpty(card.getUserId())){
								selectUsers.remove(card.getUserId());
								selectUsersName.remove(card.getUserId());
							}
						}
						Button b = (Button)getActivity().findViewById(R.id.contact_select_confirm);
						if(selectUsers.size() == 0){
			        		b.setText(R.string.common_btns_confirm);
			        	}else{
			        		b.setText(getResources().getString(R.string.contact_aleardySelectContactsTmpl,selectUsers.size()));
			        	}
						refreshSelAllBtn();
					}
				});
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (cb != null) {
							cb.performClick();
						}
					}
				});
			}else if(SELECT_MODE_SINGLE_SELECT.equals(mode)){
				holder.radio.setVisibility(View.VISIBLE);
				final RadioButton rd = holder.radio;
				holder.radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// selectAll(false) clears the sets and re-adds read-only rows; the sets
						// are then cleared again, so only this card remains. notifyDataSetChanged
						// unchecks the radios in other rows.
						selectAll(false);
						
						Set<Long> selectUsers = null;
						Map<Long, String> selectUsersName = null;
						
						BaseLocalActivity claBase = (BaseLocalActivity)getActivity();
						if(claBase instanceof ContactListActivity){
							selectUsers = ((ContactListActivity)claBase).selectUsers;
							selectUsersName = ((ContactListActivity)claBase).selectUsersName;
			    		}else if(claBase instanceof OsMainActivity){
			    			ContactMainFrag contactMainFrag = (ContactMainFrag)ContactListFragMain.this.getFragmentManager().findFragmentByTag(ContactMainFrag.class.toString());
			    			selectUsers = contactMainFrag.selectUsers;
			    			selectUsersName = contactMainFrag.selectUsersName;
			    		}else if(claBase instanceof ContactSearchActivity){
			    			selectUsers = ((ContactSearchActivity)claBase).selectUsers;
			    			selectUsersName = ((ContactSearchActivity)claBase).selectUsersName;
			    		}
						
						
						Button b = (Button)getActivity().findViewById(R.id.contact_select_confirm);
						
						selectUsers.clear();
						selectUsersName.clear();
						if(isChecked){
							if(!Util.isEmpty(card.getUserId())){
								selectUsers.add(card.getUserId());
								selectUsersName.put(card.getUserId(), card.getName());
							}
						}
						if(selectUsers.size() == 0){
			        		b.setText(R.string.common_btns_confirm);
			        	}else{
			        		b.setText(R.string.common_btns_confirm);
			        	}
						notifyDataSetChanged();
					}
				});
				// A RadioButton does not uncheck itself on click, so tapping the selected row
				// keeps the selection.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (rd != null) {
							rd.performClick();
						}
					}
				});
			}else{
				holder.check.setVisibility(View.GONE);
				// In normal mode a row tap sends the card as JSON to CardInfoActivity through the
				// host; any exception while building or sending is ignored.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						try {
							JSONObject messageBody = new JSONObject();
							messageBody.put("card", card.toJSONObject());
							IGcontext.ProcParam p = new IGcontext.ProcParam(CardInfoActivity.class.getName(),"",messageBody,null,null);
							BaseLocalActivity cla = (BaseLocalActivity)getActivity();
							cla.gapiSendMsgToProc(p);
						} catch (Exception e) {
							
						}
					}
				});
			}
			
			return convertView;
		}
    }
	
	/**
	 * Collects the user ids in cards, null included, then returns scope ids not among them in
	 * scope's iteration order. Needs scope to be non-null.
	 */
	private List<Long> getNotExitUsersId(){
		Set<Long> existUserIds = new HashSet<Long>();
		for(Card card:cards){
			existUserIds.add(card.getUserId());
		}
		List<Long> result = new ArrayList<Long>();
		for(Long id:scope){
			if(!existUserIds.contains(id)){
				result.add(id);
			}
		}
		return result;
	}
}
