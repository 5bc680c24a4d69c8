/*
 * Shows a contact list grouped by initial letter and loads its rows in batches from a filter
 * handler, so only part of the list is fetched at once. A count response first fills the list with
 * one placeholder row per letter, then queued letters are fetched one request at a time, each list
 * response starting the next. Scrolling, the letter bar and taps on placeholder rows queue further
 * letters. Global events drive setup: the app-ready event builds the filter handler and filter
 * fragments, the contact option event does the first load, and later refresh events reload. Shared
 * state such as pagerLoading, the batch queue and uuid ties the callbacks together.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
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
import com.zentevio.mobile.crm.client.ClientFilterCreateDateListFrag;
import com.zentevio.mobile.crm.client.ClientFilterHandler;
import com.zentevio.mobile.crm.client.ClientFilterUpdateDateListFrag;
import com.zentevio.mobile.crm.component.alphalist.CrmSimpleAlphaView;
import com.zentevio.mobile.crm.component.alphalist.CrmSimpleAlphaViewHelper;
import com.zentevio.mobile.crm.contact.ContactActivity;
import com.zentevio.mobile.crm.contact.ContactAddActivity;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.fragments.BelongUsersFrag;
import com.zentevio.mobile.crm.menu.MenuActivity;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.model.UserModel;
import com.zentevio.mobile.library.component.alphalist.Alpha;
import com.zentevio.mobile.library.component.alphalist.SimpleAlphaView;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Fragment that implements its own click, fetch, letter-bar and pull-to-refresh callbacks, so it
 * passes itself as the listener for each of them.
 */
public class ContactListFrag extends BaseFragment implements View.OnClickListener,
      OnFetchListener, SimpleAlphaView.OnSimpleAlphaChangedListener,
      PullToRefreshBase.OnRefreshListener<ListView> {
   
   /**
    * Mode taken from the host activity in onCreateView; RADIO turns rows into a single-choice
    * picker, and NORMAL opens a contact when a row is tapped.
    */
   public ModeType mode = ModeType.NORMAL;
   private IModeType imodetype;
   /**
    * Reference to this fragment, kept so anonymous listeners can pass the fragment as the fetch
    * callback.
    */
   private ContactListFrag self; 
   private TextView mSummaryView;     
   private TextView mTitleView;
   private PullToRefreshListView mPullRefreshListView;
   private ListView mListView;
   private ContactListAdapter adapter;
   private ViewGroup mLoadingLayout;
   private ViewGroup mNoresult;
   private ViewGroup mMainLayout;
   private ViewGroup headerLeftBtn;
   private ImageButton mContactAdd;
   private ImageButton mSearchBtn;
   private ImageButton mCriteriaBtn;
   private TextView mCreateDateText;
   private TextView mUpdateDateText;
   private BelongUsersFrag mBelongUsersFrag;
   private ClientFilterHandler mFilterHandler;
   private ClientFilterCreateDateListFrag mCreateDateListFrag;
   private ClientFilterUpdateDateListFrag mUpdateDateListFrag;
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      
      // The host activity must implement both IModeType and IOption, or the casts below throw
      // ClassCastException.
      super.onCreateView(inflater, container, savedInstanceState);
      self = this;
      imodetype = (IModeType)getBaseActivity();
      ioption = (IOption)getBaseActivity();
      this.mode = imodetype.getModeType(getId());
      // The batch queue is created here, before any listener that can fill it is registered.
      batchLoadingAlpha = new ArrayList<Alpha>();
      batchLoadingSize = new HashMap<Alpha, Integer>();
      // The returned root view; every findViewById below searches inside it.
      mMainLayout = (ViewGroup) inflater.inflate(R.layout.l_crmm_contact_list, null);
      mSummaryView = (TextView) mMainLayout.findViewById(R.id.summary);
      mFragmentManager = getFragmentManager();
      mPullRefreshListView = (PullToRefreshListView) mMainLayout.findViewById(R.id.pull_refresh_list);     
      mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_label));
      mPullRefreshListView.setOnRefreshListener(self);
      mListView = mPullRefreshListView.getRefreshableView();
      mNoresult = (ViewGroup) mMainLayout.findViewById(R.id.noresult);
      // A separate loading view that the host activity shows while requests run.
      mLoadingLayout = (ViewGroup) inflater.inflate(R.layout.l_crmm_loading, null);
      handle = (ImageView) mMainLayout.findViewById(R.id.handle);
      handle.setImageDrawable(getResources().getDrawable(R.color.transparent));
      // The adapter wraps this same list, so adding to seglist and calling notifyDataSetChanged is
      // what updates the screen.
      seglist = new SegList<Client>();
      adapter = new ContactListAdapter(seglist);
      mListView.setAdapter(adapter);
      mTitleView = (TextView) mMainLayout.findViewById(R.id.headerTitle);
      String title = getString(R.string.contact_all);
      this.mTitleView.setText(title);
      headerLeftBtn = (ViewGroup) mMainLayout.findViewById(R.id.headerLeftBtn);
      mContactAdd = (ImageButton) mMainLayout.findViewById(R.id.addBtn);
      mSearchBtn = (ImageButton) mMainLayout.findViewById(R.id.searchBtn);
      RelativeLayout createDateLayout = (RelativeLayout) mMainLayout.findViewById(R.id.firstFilterBar);
      RelativeLayout uppdateDateLayout = (RelativeLayout) mMainLayout.findViewById(R.id.secondFilterBar);
      mCreateDateText = (TextView)createDateLayout.findViewById(R.id.firstFilterValue);
      mUpdateDateText = (TextView)uppdateDateLayout.findViewById(R.id.secondFilterValue);
      mCriteriaBtn = (ImageButton) mMainLayout.findViewById(R.id.criteria);
      mTitleView.setOnClickListener(this);
      headerLeftBtn.setOnClickListener(this);
      mContactAdd.setOnClickListener(this);
      mSearchBtn.setOnClickListener(this);
      createDateLayout.setOnClickListener(this);
      uppdateDateLayout.setOnClickListener(this);
      mCriteriaBtn.setOnClickListener(this);
      mAlphaView = (CrmSimpleAlphaView) mMainLayout.findViewById(R.id.alphaView);
      this.alphaViewHelper = (CrmSimpleAlphaViewHelper)mMainLayout.findViewById(R.id.alphaViewHelper);
      this.alphaViewHelperR = (CrmSimpleAlphaViewHelper)mMainLayout.findViewById(R.id.alphaViewHelperR);
      this.alphaViewHelper.setAlphaView(mAlphaView);
      this.alphaViewHelperR.setAlphaView(mAlphaView);
      this.overlayThread = new OverlayThread();
      // Loads more rows only while the user is dragging or flinging, and only when no request is
      // running, so rows brought into view by setSelection do not trigger a load from here.
      mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(AbsListView view, int scrollState) {
            SCROLL_STATE = scrollState;
         }
         @Override
         public void onScroll(AbsListView view, int firstVisibleItem,
               int visibleItemCount, int totalItemCount) {
            // The span from firstVisibleItem to firstVisibleItem + visibleItemCount (exclusive) is
            // checked for placeholder rows.
            if (!pagerLoading && (SCROLL_STATE == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || SCROLL_STATE == AbsListView.OnScrollListener.SCROLL_STATE_FLING)) {
               autoLoading(firstVisibleItem, firstVisibleItem+visibleItemCount);
            }
         }
      });
      // The filter handler and filter fragments are built only when the app-variables event
      // arrives; handlers that use mFilterHandler assume this event came first.
      glistener = new IGcontext.GlobalEvtListener() {
         
         @Override
         public void exe(String evtId, JSONObject evtBody) {
            if ("ET_APP_VAR_READY".equals(evtId)) {
               initData();
            }
         }
      };
      this.getBaseActivity().gapiAddGlobalEvtListener("ET_APP_VAR_READY", glistener);
      // glistener is assigned again, so the field holds only this second listener; the first one
      // stays registered with the activity.
      glistener = new IGcontext.GlobalEvtListener() {          
         @Override
         public void exe(String evtId, JSONObject evtBody) {
            if (CrmConstants.ET_OPTION_CONTACT.equals(evtId)) {
               // The inited flag limits the first load to a single run, even if the option event
               // is raised again.
               if (!inited) {
                  mFilterHandler.loadByChar(0, self);
                  mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                  getBaseActivity().gapiShowNonblockLoading(mLoadingLayout);
                  inited = true;
               }
            }
         }
      };
      this.getBaseActivity().gapiAddGlobalEvtListener(CrmConstants.ET_OPTION_CONTACT, glistener);
      // Refresh requests are ignored until the first load has run.
      refreshEvtListener = new IGcontext.GlobalEvtListener() {
         @Override
         public void exe(String evt, JSONObject data) {
            if (inited) {
                if ("ET_CONTACTLIST_REFRESH:".equals(evt)) {
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    getBaseActivity().gapiShowNonblockLoading(mLoadingLayout);
                    // When the belong user ids are not loaded yet, they are fetched first; the
                    // LIST_BELONG_UID answer in onFetch then starts the count load.
                    if(UserModel.getInstance().getBelongUids() == null)
                        UserModel.getInstance().listBelongUid(self);
                    else
                        mFilterHandler.loadByChar(0, self);
                }
            }

         }
      };
      this.getBaseActivity().gapiAddGlobalEvtListener("ET_CONTACTLIST_REFRESH:", refreshEvtListener);
      return mMainLayout;
   }
   
   protected void initData() {
      // The filter handler is created with a fixed key; its saved create date, update date and
      // belong users are read back at the end of this method.
      mFilterHandler = new ClientFilterHandler(getActivity(),"contact_filter");
      
      mCreateDateListFrag = new ClientFilterCreateDateListFrag();
      // When a create date is picked, the filter is updated, the label is set, counts are reloaded
      // from the start and the picker is hidden.
      mCreateDateListFrag.setDateSelectedListener(new ClientFilterCreateDateListFrag.DateSelectedListener(){
          public void selected(String dateType, String start,
                  String end, String dateText){
             mFilterHandler.setCreateDateFilter(dateType, start, end, dateText);
             mCreateDateText.setText(dateText);
             mFilterHandler.loadByChar(0, self);
             CommonFunc.hideFragment(mFragmentManager, mCreateDateListFrag);
          }
      });
      
      mUpdateDateListFrag = new ClientFilterUpdateDateListFrag();
      // The update date picker works the same way, with an added flag for records that have no
      // update date.
      mUpdateDateListFrag.setDateSelectedListener(new ClientFilterUpdateDateListFrag.UpdateDateSelectedListener(){
         public void selected(String dateType, String start,
                 String end, boolean updateDateNull, String dateText){
            mFilterHandler.setUpdateDateFilter(dateType, start, end, updateDateNull, dateText);
            mUpdateDateText.setText(dateText);
            mFilterHandler.loadByChar(0, self);
            CommonFunc.hideFragment(mFragmentManager, mUpdateDateListFrag);
         }
     });
      
      mBelongUsersFrag = new BelongUsersFrag();
      // Opening the belong users picker closes both date pickers, so at most one filter panel
      // shows at a time.
      mBelongUsersFrag.setBelongUserSelectedListener(new BelongUsersFrag.BelongUserSelectedListener() {
          
          @Override
          public void onClick() {
              CommonFunc.hideFragment(mFragmentManager, mCreateDateListFrag);
              CommonFunc.hideFragment(mFragmentManager, mUpdateDateListFrag);
              
          }

        @Override
        public void onChanged(Set<Long> oldUsers, Set<Long> belongUsers) {
             // A changed belong user set reloads the counts; a text change only stores the label
             // and does not reload.
             mFilterHandler.setBelongUsers(belongUsers); 
             mFilterHandler.loadByChar(0, self);
            
        }

        @Override
        public void onTextChanged(String oldBelongUsersText,
                String newBelongUsersText) {
            mFilterHandler.setBelongUsersText(newBelongUsersText);
            
        }
          
      });
      // The holder gets a fixed id before the transaction, because replace() looks the container
      // up by that id.
      View belongUserHoder = mMainLayout.findViewById(R.id.belongUsersFragHolder);
      belongUserHoder.setId(R.id.contact_belong_users_holder);
      FragmentTransaction ft = mFragmentManager.beginTransaction();
      ft.replace(R.id.contact_belong_users_holder, mBelongUsersFrag);
      ft.replace(R.id.contactCreateDateListHolder, mCreateDateListFrag);
      ft.replace(R.id.contactUpdateDateListHolder, mUpdateDateListFrag);
      // Both date pickers are attached hidden, so the filter bars can show them later without
      // another replace.
      ft.hide(mCreateDateListFrag);
      ft.hide(mUpdateDateListFrag);
      ft.commit();
      // Saved filter labels are shown only when they are not empty, so the layout's default text
      // stays otherwise.
      if(!mFilterHandler.getCreateDateText().equals("")){
          mCreateDateText.setText(mFilterHandler.getCreateDateText());
      }
      if(!mFilterHandler.getUpdateDateText().equals("")){
          mUpdateDateText.setText(mFilterHandler.getUpdateDateText());
      }
      // Saved belong users reach the picker as arguments: a comma-joined id string plus its label.
      if(mFilterHandler.getFilterBelongUsers().size()>0){
          Bundle bd = new Bundle();
          bd.putString("belong_users", CommonFunc.setToString(mFilterHandler.getFilterBelongUsers(), ","));
          bd.putString("belong_users_text", mFilterHandler.getBelongUsersText());
          mBelongUsersFrag.setArguments(bd);
      }
      
   }

   public void init() {
      reset();
   }

   /**
    * Clears the rows, the batch queue and the letter bar; seglist must already exist, so this only
    * works after onCreateView.
    */
   public void reset() {
      seglist.clear();
      batchLoadingAlpha.clear();
      batchLoadingSize.clear();
      mAlphaView.setAlphas(Collections.EMPTY_LIST);
   }

   @Override
   public void onStart() {
      super.onStart();
      // The overlay is added to the window only once per fragment instance and removed again in
      // onDestroy.
      if (!overlayInited) {
         this.initOverlay();
         overlayInited = true;
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Takes out the overlay added in initOverlay; this expects onStart to have run, or overlay
      // and windowManager are still null.
      windowManager.removeView(overlay);
   }

   @Override
   public void onClick(View view) {
      // The add and criteria buttons go through gapiSendMsgToProcFall, while search uses this
      // fragment's gapiSendMsgToProc.
      if (view.getId() == R.id.addBtn) {
         Intent data = new Intent();
         IGcontext.ProcParam p = new IGcontext.ProcParam(ContactAddActivity.class.getName(), data,
               null, null);
         p.requestCode = MenuType.CONTACT_ADD.ordinal();
         this.getBaseActivity().gapiSendMsgToProcFall(p);
      } else if (view.getId() == R.id.searchBtn) {
         Intent intent = new Intent();
         try {
            // Search opens with nothing selected, an empty key and the current mode as a string.
            intent.putExtra("selected", (Serializable) Collections.EMPTY_LIST);
            intent.putExtra("key", "");
            intent.putExtra("mode", String.valueOf(this.mode));
         } catch (Exception e) {
            Log.e(getLogTag(), e.getMessage());
         }
         IGcontext.ProcParam p = new IGcontext.ProcParam(SrhContactActivity.class.getName(), intent, null, null);
         p.requestCode = MenuType.SRH_CLIENT.ordinal();
         this.gapiSendMsgToProc(p);
      }else if(view.getId() == R.id.firstFilterBar) {
          if(mCreateDateListFrag.isVisible()){
             CommonFunc.hideFragment(mFragmentManager, mCreateDateListFrag);
          }else{
             CommonFunc.hideFragment(mFragmentManager, mUpdateDateListFrag);
             CommonFunc.showFragment(mFragmentManager, mCreateDateListFrag);
          }
    }else if(view.getId() == R.id.secondFilterBar) {
        if(mUpdateDateListFrag.isVisible()){
            CommonFunc.hideFragment(mFragmentManager, mUpdateDateListFrag);
         }else{
            CommonFunc.hideFragment(mFragmentManager, mCreateDateListFrag);
            CommonFunc.showFragment(mFragmentManager, mUpdateDateListFrag);
         }
    } else if(view.getId() == R.id.criteria) {
        Intent data = new Intent();
        data.putExtra("criteria", true);
        data.putExtra("search_type", 0);
        data.putExtra("title", getString(R.string.criteria));
        data.putExtra("mode", String.valueOf(ModeType.NORMAL));
        IGcontext.ProcParam p = new IGcontext.ProcParam(MenuActivity.class.getName(), data,
            null, null);
        p.requestCode = MenuType.CRITERIA.ordinal();
        this.getBaseActivity().gapiSendMsgToProcFall(p);
    }  else if(view.getId() == R.id.headerLeftBtn) {
        // The left header button closes the current process through the host activity.
        getBaseActivity().gapiProcClose();
    }else if (view.getId() == R.id.headerRightWrap) {
         ioption.option(OptionType.OPTION);
         return;
      }

   }

   @Override
   public void onFetch(int posttypeOrdinal, Object obj) {
      // A response can match several branches only if the types are equal; in practice one branch
      // runs for each call.
      PostType posttype = PostType.valueOf(posttypeOrdinal);
      // The belong uids a refresh asked for are in: the counts are reloaded.
      if (posttype == PostType.LIST_BELONG_UID) {
         mFilterHandler.loadByChar(0, self);
      }
      // A count response rebuilds the list: one placeholder row per letter carrying its total,
      // then a first batch of letters is queued.
      if (posttype == PostType.COUNT_CLIENT) {
         // Placeholders from an earlier load are cleared, so a reload does not add a second set of
         // rows.
         reset();
         int initTotal = 0;
         countClient = (Count) obj;
         // Letters are visited in the iteration order of the count map, which decides which
         // letters go into the first batch.
         Iterator<String> iterator = countClient.result.keySet().iterator();
         while (iterator.hasNext()) {
            int total = 0;
            String alpha = iterator.next();
            total = countClient.result.get(alpha).intValue();
            Alpha af = new Alpha(alpha, null);
            Client empty = new Client();
            empty.setId(0L);
            empty.setName(alpha);
            // Placeholder client: id 0 marks it as not yet loaded, and its name is the letter
            // itself.
            seglist.add(af, total, empty);
            // Letters are queued until at least 50 rows are covered; with counts A=30, B=25, C=10,
            // A is queued (0<50), then B (30<50) brings the total to 55, and C is skipped; empty
            // letters are never queued.
            if (initTotal < 50 && total > 0) {
               batchLoadingAlpha.add(af);
               batchLoadingSize.put(af, 0);
               initTotal = initTotal + total;
            }
         }
         mSummaryView.setText(getString(R.string.total_, seglist.getTotal()));
         // The letter bar gets every letter in seglist, including letters whose count is zero.
         mAlphaView.setAlphaso(new ArrayList<Alpha>(seglist.keySet()));
         mAlphaView.setOnSimpleAlphaChangedListener(self);
         // The first queued letter is taken off the queue before its request, so the LIST_CLIENT
         // branch continues with the next one; a letter queued here starts at offset 0.
         if (batchLoadingAlpha.size() > 0) {
            mAlphaLoading = batchLoadingAlpha.get(0);
            batchLoadingAlpha.remove(mAlphaLoading);
            batchLoadingSize.remove(mAlphaLoading);
            if (mAlphaLoading != null) {
               loadContactList(mAlphaLoading.alpha, 0);
            }
         } else {
            // With nothing to fetch, loading ends here: pull-to-refresh is back on and the loading
            // view is hidden.
            adapter.notifyDataSetChanged();
            if (mPullRefreshListView.isRefreshing())
               mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            pagerLoading = false;
            getBaseActivity().gapiHideNonblockLoading();
         }
         // The no-result view shows only when the list is empty and no request is still running.
         if (seglist.getCount() > 0) {
            mNoresult.setVisibility(View.INVISIBLE);
            mAlphaView.setVisibility(View.VISIBLE);
            alphaViewHelper.setVisibility(View.VISIBLE);
            alphaViewHelperR.setVisibility(View.VISIBLE);
         }else if (!pagerLoading){
            mNoresult.setVisibility(View.VISIBLE);
            mAlphaView.setVisibility(View.INVISIBLE);
            alphaViewHelper.setVisibility(View.INVISIBLE);
            alphaViewHelperR.setVisibility(View.INVISIBLE);
         }
      }
      
      // A list response adds the fetched clients to the letter in mAlphaLoading, then starts the
      // next queued letter if there is one.
      if (posttype == PostType.LIST_CLIENT) {
         ListClient listClient = (ListClient)obj;
         if (listClient.list != null) {
            // A null list adds nothing, but the queue still moves on.
            seglist.add(mAlphaLoading, listClient.list);
         }
         if (batchLoadingAlpha.size() > 0) {
            mAlphaLoading = batchLoadingAlpha.get(0);
            // The offset is how many rows that letter already held when it was queued, so the next
            // page carries on from there.
            int offset = batchLoadingSize.get(mAlphaLoading);
            batchLoadingAlpha.remove(mAlphaLoading);
            batchLoadingSize.remove(mAlphaLoading);
            if (mAlphaLoading != null) {
               loadContactList(mAlphaLoading.alpha, offset);
            }
         } else {
            adapter.notifyDataSetChanged();
            if (mPullRefreshListView.isRefreshing())
               mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            pagerLoading = false;
            getBaseActivity().gapiHideNonblockLoading();
         }
         if (seglist.getCount() > 0) {
            mNoresult.setVisibility(View.INVISIBLE);
            mAlphaView.setVisibility(View.VISIBLE);
            alphaViewHelper.setVisibility(View.VISIBLE);
            alphaViewHelperR.setVisibility(View.VISIBLE);
         }else if (!pagerLoading){
            mNoresult.setVisibility(View.VISIBLE);
            mAlphaView.setVisibility(View.INVISIBLE);
            alphaViewHelper.setVisibility(View.INVISIBLE);
            alphaViewHelperR.setVisibility(View.INVISIBLE);
         }
      }
   }
   
   /**
    * A business error on a list request resets paging only when its message matches the uuid of
    * the current batch, so errors from older requests do not cancel newer ones.
    */
   @Override
   public void ohterErr(int httpCode, Exception e) {
      if (e instanceof BusinessLevelException) {
         BusinessLevelException be = (BusinessLevelException)e;
         if (be.getPosttype() == PostType.LIST_CLIENT) {
            if (be.getMessage().equals(uuid)) {
               pagerLoading = false;
               batchLoadingAlpha.clear();
               batchLoadingSize.clear();
               getBaseActivity().gapiHideNonblockLoading();
            }
         }
         // A failed count keeps the current rows and batch queue; it only ends the refresh and
         // hides the loading view.
         if (be.getPosttype() == PostType.COUNT_CLIENT) {
            if (mPullRefreshListView.isRefreshing())
               mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            getBaseActivity().gapiHideNonblockLoading();
         }
      } else {
         // Any other error ends all loading.
         endLoading();
      }
   }

   @Override
   public void statusCodeErr(ZentevioRestapiRes ret) {
      endLoading();
   }

   /**
    * Ends all paging: empties the queue, clears the in-flight flag so scrolling and taps can load
    * again, and puts pull-to-refresh back.
    */
   private void endLoading() {
      pagerLoading = false;
      batchLoadingAlpha.clear();
      batchLoadingSize.clear();
      if (mPullRefreshListView.isRefreshing())
         mPullRefreshListView.onRefreshComplete();
      mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      getBaseActivity().gapiHideNonblockLoading();
   }

   //---------   业务数据 ------------------
   private Count countClient;
   /**
    * Ids of chosen contacts in RADIO mode; getView reads it, so it must be set before rows are
    * drawn in that mode.
    */
   public Set<Long> selectedContacts;
   /**
    * Offset for each queued letter, keyed by the same Alpha object stored in batchLoadingAlpha, so
    * each lookup finds its own entry.
    */
   private Map<Alpha, Integer> batchLoadingSize;
   /**
    * Segmented list of clients by letter; it holds placeholder rows (id 0) next to loaded clients,
    * and its positions are the adapter positions.
    */
   private SegList<Client> seglist;
   private IOption ioption;
   
   
   
   
   //----------   控制 -----------------------
   protected IGcontext.GlobalEvtListener glistener;
   /**
    * Listener for the contact list refresh event; that event id ends with a colon, and the string
    * must match exactly.
    */
   IGcontext.GlobalEvtListener refreshEvtListener;
   private FragmentManager mFragmentManager;
   /**
    * Last scroll state from the list, used to tell user scrolling from idle.
    */
   private int SCROLL_STATE;
   /**
    * True while a list page request is running; it blocks auto-loading, letter-bar loading and row
    * taps.
    */
   private boolean pagerLoading = false;
   /**
    * Letter whose page is being fetched; each list response is added under this letter.
    */
   private Alpha mAlphaLoading = null;
   /**
    * Letters still waiting to be fetched in this batch, in order; each response starts the first
    * one left.
    */
   private List<Alpha> batchLoadingAlpha;
   protected CrmSimpleAlphaView mAlphaView = null;
   protected CrmSimpleAlphaViewHelper alphaViewHelper = null;
   protected CrmSimpleAlphaViewHelper alphaViewHelperR = null;
   protected OverlayThread overlayThread = null;
   protected Map<String, Integer> alphaIndexer = new HashMap<String, Integer>();
   protected boolean overlayInited = false;
   protected WindowManager windowManager;
   protected TextView overlay;
   protected ImageView handle;
   private boolean inited = false;
   /**
    * Id of the current batch, sent with each list request and compared with business error
    * messages.
    */
   private String uuid = "";
   /**
    * Created when the fragment is created, so the overlay hiding runs on that thread.
    */
   private Handler handler = new Handler();

   /**
    * A text view added straight to the window, shown over the list while a letter is picked on the
    * bar.
    */
   private void initOverlay() {
      overlay = (TextView) LayoutInflater.from(getActivity()).inflate(
            R.layout.sav_alpha_overlay, null);
      overlay.setVisibility(View.INVISIBLE);
      // 此处为LayoutParams参数，使用TYPE_APPLICATION类型
      WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                  | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, // 不占用焦点，不接受触摸
            PixelFormat.TRANSLUCENT);
      // The view is added to the window manager and not to the fragment layout, which is why
      // onDestroy must remove it.
      windowManager = (WindowManager) getActivity().getSystemService(
            Context.WINDOW_SERVICE);
      windowManager.addView(overlay, lp);
   }

   /**
    * Picking a letter shows it in the overlay, moves the list to that letter's first row, and
    * loads placeholders now on screen.
    */
   @Override
   public void OnSimpleAlphaChanged(String alpha) {
      // Blank or null letters are ignored.
      if (alpha != null && alpha.trim().length() > 0) {
         overlay.setText(alpha);
         overlay.setVisibility(View.VISIBLE);
         // A pending hide is removed before posting again, so quick letter changes keep the
         // overlay up one second after the last change.
         handler.removeCallbacks(overlayThread);
         // 延迟一秒后执行，让overlay为不可见
         handler.postDelayed(overlayThread, 1000);
         // Letters with no index in seglist only update the overlay and do not move the list.
         if (this.seglist.getIndex(alpha) != null) {
            int position = this.seglist.getIndex(alpha);
            this.mListView.setSelection(position);
            if (!pagerLoading) {
               // The visible span is measured after setSelection; it may still show the old rows
               // if the list has not laid out again.
               int total = mListView.getLastVisiblePosition()
                     - mListView.getFirstVisiblePosition();
               autoLoading(position, position + total);
            }
         }
      }
   }

   /**
    * Queues placeholder letters from fpos up to lpos (exclusive) and starts the first request; any
    * earlier queue is dropped first.
    */
   private void autoLoading(int fpos, int lpos) {
      batchLoadingAlpha.clear();
      batchLoadingSize.clear();
      int batchTotal = 0;
      // Positions past the end of seglist are skipped, so lpos may exceed the list.
      for (int position = fpos; position < lpos; position++) {
         if (position < seglist.getCount()) {
            // Only placeholder rows (id 0) are queued; rows already loaded are passed over.
            if (seglist.get(position).getId().equals(0L)) {
               // size is how many rows the letter already holds; it becomes the offset of its next
               // page.
               int size = seglist.getSize(seglist.get(position).alpha());
               // Each queued letter makes a new uuid, so the batch is marked with the last one
               // made.
               uuid = UUID.randomUUID().toString();
               Client item =  seglist.get(position);
               String alpha = item.alpha();
               Alpha af = new Alpha(alpha, null);
               int total = 0;
               // Rows still to load for the letter are its count minus the rows held; for a count
               // of 45 with 20 loaded, 25 are left.
               total = countClient.result.get(alpha);
               int left = total - size;
               batchTotal = batchTotal + left;
               batchLoadingAlpha.add(af);
               batchLoadingSize.put(af, size);
               String alphaDesplay = "#".equals(alpha) ? getString(R.string.OTHER) : alpha;
               // Queuing stops once 50 or more rows are covered; with A leaving 25 and B leaving
               // 40, the total reaches 65 after B and the loop breaks.
               if (batchTotal >= 50) {
                  break;
               }
            }
         }
      }
      // Same start step as in onFetch: take the first queued letter and its offset, drop both from
      // the queue, then request.
      if (batchLoadingAlpha.size() > 0) {
         mAlphaLoading = batchLoadingAlpha.get(0);
         int offset = batchLoadingSize.get(mAlphaLoading);
         batchLoadingAlpha.remove(mAlphaLoading);
         batchLoadingSize.remove(mAlphaLoading);
         if (mAlphaLoading != null) {
            loadContactList(mAlphaLoading.alpha, offset);
         }
      }

   }

   /**
    * Runnable that hides the letter overlay; posted after a one-second delay by
    * OnSimpleAlphaChanged.
    */
   private class OverlayThread implements Runnable {
      @Override
      public void run() {
         overlay.setVisibility(View.GONE);
      }
   }

   /**
    * Holds the row's child views so they are looked up once per inflated row; tag and radio are
    * read only when present in the layout.
    */
   private final class ViewHolder {
      ViewGroup tagWrap;
      TextView tag;
      RadioButton radio;
      TextView contact;

      public ViewHolder(View v) {
         tagWrap = (ViewGroup) v.findViewById(R.id.tagWrap);
         tag = (TextView) v.findViewById(R.id.tag);
         radio = (RadioButton) v.findViewById(R.id.radio);
         contact = (TextView) v.findViewById(R.id.contact);
      }
   }

   /**
    * Adapter over the segmented list; placeholder rows and loaded clients are kept apart by view
    * type.
    */
   public class ContactListAdapter extends BaseAdapter {
      private LayoutInflater inflater;
      private SegList<Client> segs;

      public ContactListAdapter(SegList<Client> segs) {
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

      /**
       * Two view types keep placeholder and client rows from reusing each other's views.
       */
      @Override
      public int getViewTypeCount() {
         return 2;
      }

      /**
       * Type 1 marks a placeholder (id 0), and type 0 a loaded client.
       */
      @Override
      public int getItemViewType(int position) {
         return segs.get(position).getId().equals(0L) ? 1 : 0;
      }

      @SuppressWarnings("deprecation")
      public View getView(final int position, View convertView, ViewGroup parent) {
         final boolean empty;
         // The inflater is made on first use, when the activity is attached.
         if (inflater == null) {
            inflater = LayoutInflater.from(getBaseActivity());
         }
         final Client client = seglist.get(position);
         if (!client.getId().equals(0L)) {
            empty = false;
         } else {
            empty = true;
         }
         ViewHolder holder;
         // A new row is inflated only when there is no recycled view; its holder is stored in the
         // view's tag.
         if (convertView == null) {
            if (empty) {
               convertView = inflater.inflate(
                     R.layout.l_crmm_contact_list_item, null);
            } else {
               // The layout is chosen only when a row is first inflated. Recycled views come
               // from rows of the same view type.
               if (mode == ModeType.RADIO) {
                  convertView = inflater.inflate(
                        R.layout.l_crmm_contact_list_item_radio, null);
               } else if (mode == ModeType.NORMAL) {
                  convertView = inflater.inflate(
                        R.layout.l_crmm_contact_list_item, null);
               }
            }
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
         } else {
            holder = (ViewHolder) convertView.getTag();
         }
         // Placeholder rows show a load-more label instead of a name.
         if (empty) {
            holder.contact.setText("点击加载更多...");
         } else {
            holder.contact.setText(segs.get(position).getName());
         }
         // The letter header shows only on the first row of each letter's segment; the else branch
         // hides it on reused views.
         if (segs.isTopOfSeg(position)) {
            holder.tag.setText(segs.get(position).alpha());
            holder.tagWrap.setVisibility(View.VISIBLE);
         } else {
            holder.tagWrap.setVisibility(View.GONE);
         }
         // In RADIO mode the radio state is set on each bind, since a reused view may still show
         // the old row's state.
         if (mode == ModeType.RADIO && !empty) {
            if (selectedContacts.contains(client.getId())) {
               holder.radio.setChecked(true);
            } else {
               holder.radio.setChecked(false);
            }
         }
         final ViewHolder holderFinal = holder;
         convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               // Taps do nothing while a request is running.
               if (!pagerLoading) {
                  if (empty) {
                     Client item = segs.get(position);
                     // A placeholder tap asks for that letter's next page from the count already
                     // loaded, with a new uuid.
                     int size = segs.getSize(item.alpha());
                     uuid = UUID.randomUUID().toString();
                     String alpha = item.alpha();
                     loadContactList(alpha, size);
                     // mAlphaLoading is set so the list response is added under the tapped letter;
                     // the batch queue is not touched.
                     mAlphaLoading = new Alpha(item.alpha(), null);
                  } else {
                     // In NORMAL mode the tapped client is passed whole to the contact screen.
                     if (mode == ModeType.NORMAL) {
                        Intent intent = new Intent();
                        try {
                           Client item = segs.get(position);
                           intent.putExtra("client", item);
                        } catch (Exception e) {
                           Log.e(getLogTag(), e.getMessage());
                        }
                        IGcontext.ProcParam p = new IGcontext.ProcParam(
                              ContactActivity.class.getName(), intent, null,
                              null);
                        getBaseActivity().gapiSendMsgToProc(p);
                     } else if (mode == ModeType.RADIO) {
                        // RADIO mode allows only one pick: the set is cleared, the id added, and
                        // the list redrawn to uncheck other rows.
                        holderFinal.radio.setChecked(true);
                        selectedContacts.clear();
                        selectedContacts.add(client.getId());
                        adapter.notifyDataSetChanged();
                     }
                  }

               }
            }
         });
         return convertView;
      }
   }

   /**
    * Requests one page for a letter from the given offset under the current uuid; the answer comes
    * back as LIST_CLIENT or an error.
    */
   private void loadContactList(String alpha, int offset) {
      mFilterHandler.loadList(uuid, alpha, offset, 0, this);
      // Set right after the request, so scrolling and taps stop queuing until the response or
      // error clears it.
      pagerLoading = true;
      getBaseActivity().gapiShowNonblockLoading(mLoadingLayout);
   }
   /**
    * Pull-to-refresh stamps the time label, turns pulling off until loading ends, and reloads the
    * same way the refresh event does.
    */
   public void onRefresh(PullToRefreshBase<ListView> refreshView) {
      Date now = new Date(System.currentTimeMillis());
      String label = CrmConstants.formatDate(now);
      // Update the LastUpdatedLabel
      refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
      mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
      getBaseActivity().gapiShowNonblockLoading(mLoadingLayout);
      // Belong user ids are fetched first if not loaded yet; onFetch then starts the count load.
      if(UserModel.getInstance().getBelongUids() == null)
          UserModel.getInstance().listBelongUid(self);
      else
          mFilterHandler.loadByChar(0, self);
   }

}
