/*
 * Runs the mail list screen: a header with a compose button, the current folder name and its
 * count, a picker arrow and an Edit/Cancel button, above a child body fragment that shows the
 * first page of records for the selected folder. Startup chains async calls (cached config for the
 * user, then the folder list, then the header, then the body), and only after the first body is
 * attached does it mark the activity's init helper ready and subscribe to global events. Those
 * events (sent mail, detail view and delete, tag changes, drafts, manual refresh, IM pushes)
 * update single rows, rebuild the body or reload header counts. The current folder tag and folder
 * list are kept as view tags on the title TextView, so getCurTagSelect and getCurWbFolderList work
 * only after refreshHeader has run once. Edit mode is a Boolean tag on the edit button, toggled
 * through performEditClick, which also swaps the activity's main footer for the body's operate
 * bar.
 */
package com.zentevio.mobile.wb2.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.home.activity.local.IOsMainCtFrag;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.wb2.BaseWbFragment;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobile.wb2.domain.WbConstants;
import com.zentevio.mobile.wb2.domain.WbFolderList;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.domain.WbTag;
import com.zentevio.mobile.wb2.domain.WbUser;
import com.zentevio.mobile.wb2.group.GrpSelectFrag;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.util.MailUtil;
import com.zentevio.mobile.wb2.util.WbUtil;
import com.zentevio.mobileapp.framework.IGcontext;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WbDataListFrag extends BaseWbFragment implements GrpSelectFrag.TagSelect,WbDataListBodyFrag.ListBodyEvent,IOsMainCtFrag{
	
	/**
	 * Rows requested per load: every dataFilter call here asks for offset 0 and this many records,
	 * so all loads work on the first page of 20.
	 */
	static final int pageSize = 20;
	
	/**
	 * Holds the header views and current child fragments; header references are looked up by id
	 * again in refreshHeader, so they are null until that runs.
	 */
	private ViewHolder vh = new ViewHolder();
	
	/**
	 * Set when a refresh request arrives while a load is in flight; any number of such requests
	 * collapse into one follow-up load.
	 */
	private boolean isPendingUpdateNew = false ;
	/**
	 * True from the start of a loadNewAndAppend request until its reply is handled; keeps
	 * first-page loads from overlapping.
	 */
	private boolean isLoadingNew = false ;
	
	/**
	 * Filled by the first init callback from cached config and passed to every refreshHeader call
	 * and body Options.
	 */
	private WbUser curWbUser;
	/**
	 * Identity of the latest folder selection; tagSelect replies are applied only if their own
	 * token is still this object. Opening the picker resets it to null, which drops any selection
	 * still loading.
	 */
	private Object doTagSelectToken = null ;
	
	/**
	 * Plain reference holder; wbDataListBodyFrag is replaced on each body rebuild and
	 * grpSelectFrag on each picker open.
	 */
	@SuppressWarnings("ucd")
	static class ViewHolder {
		WbDataListBodyFrag wbDataListBodyFrag = null  ;
		GrpSelectFrag grpSelectFrag  = null  ;
		Button hWbWriteBtn=null;  // 写邮件
		TextView hBoxBtn=null;   // 邮箱
		TextView hNumBtn=null; // 数量
		ImageView hMiddleArrow=null;  // 中线
		Button hEditBtn=null;  // 编辑
	}
	

	

	/**
	 * Builds the same layout whether or not state was restored, only logging which case it is;
	 * data loading waits for onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if(savedInstanceState == null){
			Log.i(getLogTag(),"onSaveInstanceState!!! in WbDataListFrag onCreateView savedInstanceState == null");
		}else{
			Log.i(getLogTag(),"onSaveInstanceState!!! in WbDataListFrag onCreateView savedInstanceState != null");
		}
		
		return createContentView(inflater,container);
	}

	/**
	 * Inflates without attaching, hides the header's left button for now (refreshHeader later sets
	 * it GONE), and registers the child fragment manager with the activity; onDestroyView removes
	 * that registration.
	 */
	private View createContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.l_wb_data_list_frag, container, false);
		
		// 获取页面的头部
		view.findViewById(R.id.compomentHeaderLeftBtn).setVisibility(View.INVISIBLE);
		getLocalActivity().gapiAddChildFragmentManager(getChildFragmentManager());
		return view ;
	}
	
	/**
	 * Starts the initial load for the inbox tag.
	 */
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String tagSelect = WbConstants.TAG_INBOX;  // 默认为收件箱
		String wbDataType = null;  // 不进行typeFilter
		WbDataModel.AdvancedQuery advancedQuery = null;
		init(tagSelect,wbDataType,advancedQuery);
	}
	
	/**
	 * Each step runs inside the previous callback: cached config, folder list, header, body. The
	 * order matters: the header must exist before the body callback reads vh.hEditBtn and
	 * getCurTagSelect, and global listeners are registered only after the body fragment is
	 * attached because their handlers reach into vh.wbDataListBodyFrag.
	 */
	private void init(final String tagSelect,final String wbDataType,final WbDataModel.AdvancedQuery advancedQuery){
	    WbDataModel.getInstance().cfgsGetCache(new WbMailHcAsyncTaskPostExe<WbDataModel.CfgsGetRet>(){
	        @Override
	        protected void ok2(WbDataModel.CfgsGetRet cfgsGetRet) {
	           curWbUser = cfgsGetRet.getWbUser();
	           WbDataModel.getInstance().folderListGet(new HcAsyncTaskPostExe<WbFolderList>(){
	               @Override
	               protected void ok(WbFolderList wbFolderList) {
	                   // Set here because the else branch of refreshHeaderEditEnbale uses
	                   // vh.hEditBtn without looking it up; disabled until a loaded page proves
	                   // there is data.
	                   vh.hEditBtn = (Button) getView().findViewById(R.id.compomentHeaderRightBtn);
	                   vh.hEditBtn.setEnabled(false);
	                   refreshHeader(tagSelect,wbFolderList,curWbUser);
	                   loadAndRefreshListBody(tagSelect, new LoadAndRefreshListBodyDone(){
	                    @Override
	                    public void cb() {
	                        System.out.println(tagSelect);
	                        // The shared init helper is marked ready only once the first page is
	                        // on screen; global events are subscribed right after.
	                        getWbDataListActivity().gapiGetConcurrentInitHelper().setAllReady(true);
	                        initGlobalEvt();
	                    }
	                   });
	               }
	           });
	        }
	    });
	}
	
	/**
	 * Fetches the first page for tagSelect and swaps in a new body fragment carrying the result
	 * and user in its arguments. doneCb may be null: event handlers pass null and only init passes
	 * a callback.
	 */
	private void loadAndRefreshListBody(String tagSelect,final LoadAndRefreshListBodyDone doneCb){
	    dataFilter(tagSelect, new WbMailHcAsyncTaskPostExe<WbDataModel.DataFilterRet>(){
        @Override
        protected void ok2(WbDataModel.DataFilterRet dataFilterRet) {
            refreshHeaderEditEnbale(dataFilterRet);
            WbDataListBodyFrag.Options options = new WbDataListBodyFrag.Options(dataFilterRet, curWbUser);
            vh.wbDataListBodyFrag = new WbDataListBodyFrag();
            Bundle bundle = new Bundle() ;
            bundle.putSerializable("options",options);
            vh.wbDataListBodyFrag.setArguments(bundle);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.wbDataListBodyFrag, vh.wbDataListBodyFrag, "wbDataListBodyFrag");
            // commitAllowingStateLoss does not throw if the host state was already saved, which
            // can happen since this runs in an async callback; executePendingTransactions then
            // performs the replace synchronously instead of on a later loop pass.
            ft.commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
            // Runs right after the commit has been executed, once the new body fragment is attached.
            if(doneCb != null){
                doneCb.cb();
            }
        }
       });
	}
	
	/**
	 * Always the first page: offset 0 and pageSize rows.
	 */
	private void dataFilter(String tagSelect,WbMailHcAsyncTaskPostExe<WbDataModel.DataFilterRet> asyncCb) {
	    WbDataModel.getInstance().dataFilter(tagSelect, null, null, 0, pageSize, asyncCb);
    }

    /**
     * Enables Edit only when the reply holds at least one record; a null reply, null list or empty
     * list disables it. The else branch relies on vh.hEditBtn having been set by init or
     * refreshHeader.
     */
    private void refreshHeaderEditEnbale(WbDataModel.DataFilterRet dataFilterRet) {
	    // 如果有数据需要进行处理
        if(dataFilterRet !=null  && dataFilterRet.getWbRecords() != null && dataFilterRet.getWbRecords().size() > 0 ){
            vh.hEditBtn = (Button) getView().findViewById(R.id.compomentHeaderRightBtn);
            vh.hEditBtn.setEnabled(true);
        }else{
            vh.hEditBtn.setEnabled(false);
        }
	}


    /**
     * Invoked by loadAndRefreshListBody after the new body fragment is attached.
     */
    interface LoadAndRefreshListBodyDone{
	    void cb();
	}
	
	/**
	 * A null record in the reply removes that id from the adapter; otherwise the row is appended
	 * or replaced. The folder list is fetched after the row update and the header redrawn with the
	 * current tag so its count matches.
	 */
	private void loadAndRefreshOneRecAndHeader(final String wbDataId) {
	    WbDataModel.getInstance().wbRecordGet(wbDataId, new WbMailHcAsyncTaskPostExe<WbDataModel.WbRecordGetRet>(){
        @Override
        protected void ok2(WbDataModel.WbRecordGetRet data) {
            if(data.getWbRecord() == null){
                vh.wbDataListBodyFrag.getWbDataListAdapter().delItem(wbDataId);
            }else{
                vh.wbDataListBodyFrag.getWbDataListAdapter().appendOrReplaceItem(data.getWbRecord());
            }
            WbDataModel.getInstance().folderListGet(new HcAsyncTaskPostExe<WbFolderList>(){
                @Override
                protected void ok(WbFolderList data) {
                    refreshHeader(getCurTagSelect(),data,curWbUser);
                }
            });
        }
       });
    }
    
    /**
     * Upserts one row from the server copy without touching the header; the tag-change handler
     * calls it per record and refreshes the header once afterwards.
     */
    private void loadAndRefreshOneRec(String wbDataId) {
        WbDataModel.getInstance().wbRecordGet(wbDataId, new WbMailHcAsyncTaskPostExe<WbDataModel.WbRecordGetRet>(){
        @Override
        protected void ok2(WbDataModel.WbRecordGetRet data) {
            vh.wbDataListBodyFrag.getWbDataListAdapter().appendOrReplaceItem(data.getWbRecord());
        }
       });
    }
	
	
	// 加载最新数据，使用一个pending机制合并加载期间的刷新请求
	private void loadNewAndAppend(){
	    
	    // Example: an event starts load A; two more arrive while A runs and only set the pending
	    // flag. When A's reply is handled, one load B starts and the flag is cleared, so three
	    // events cost two loads.
	    if(isLoadingNew){
	        isPendingUpdateNew  = true ;
	    }else{
	        isLoadingNew = true ;
	        // The folder is read when the load starts. The reply is merged only if that folder is
	        // still showing when it arrives.
	        final String loadTagSelect = getCurTagSelect();
	        WbDataModel.getInstance().dataFilter(loadTagSelect, null, null, 0, pageSize, new WbMailHcAsyncTaskPostExe<WbDataModel.DataFilterRet>(){
            @Override
            protected void ok2(WbDataModel.DataFilterRet dataFilterRet) {
                // Rows go to the top of the adapter, replacing ones with the same id; a null list
                // leaves the adapter alone. isLoadingNew is cleared either way, so a reply for a
                // folder no longer shown still unblocks the next load.
                if(dataFilterRet.getWbRecords() != null && StringUtils.equals(loadTagSelect, getCurTagSelect())){
                    vh.wbDataListBodyFrag.getWbDataListAdapter().prependOrReplaceItem(dataFilterRet.getWbRecords());
                }
                isLoadingNew = false;
                // isLoadingNew is reset before this so the follow-up call starts a real load
                // instead of just setting the flag again; the flag is cleared after that call has
                // sent its request.
                if(isPendingUpdateNew){
                    loadNewAndAppend();
                    isPendingUpdateNew = false ;
                }
            }
           });
        }
	}
	
	/**
	 * Called from init's final callback. Each handler below reads getCurTagSelect or
	 * vh.wbDataListBodyFrag, which that order has already set.
	 */
	private void initGlobalEvt(){
	    // For IM pushes, only eventId "wb.refreshPageOne" reloads the first page, through the
	    // merge guard in loadNewAndAppend; other ids do nothing.
	    getLocalActivity().gapiRegAppImMsgHandler("一信", new BaseLocalActivity.AppImMsgHandler(){
        @Override
        public void notify(String eventId, JSONObject messageBody) {
            if(StringUtils.equals("wb.refreshPageOne", eventId)){
                loadNewAndAppend();
            }
        }
	  });
	  
	    
	    // 本组件收发邮件发送成功广播事件
	    getLocalActivity().gapiAddGlobalEvtListener(GlobalEvtConstants.Workbench.WriteMail.BC_SEND_MAIL_SUC, new IGcontext.GlobalEvtListener(){
            @Override
            public void exe(String eventId, JSONObject messageBody) {
            // 发送邮件成功就刷新folder，并刷新列表
            WbDataModel.getInstance().folderListGet(new HcAsyncTaskPostExe<WbFolderList>(){
                @Override
                protected void ok(WbFolderList data) {
                    refreshHeader(getCurTagSelect(),data,curWbUser);
                }
            });
            // The body rebuild runs alongside the folder fetch; the replies can arrive in either
            // order since each updates a different part of the screen.
            loadAndRefreshListBody(getCurTagSelect(), null);
        }
	    });
	    
	    // 本组件在邮件内容页点击查看后广播事件
	    getLocalActivity().gapiAddGlobalEvtListener(GlobalEvtConstants.Workbench.WbDetail.BC_REFRESH_ONE_WB, new IGcontext.GlobalEvtListener(){
            @Override
            public void exe(String eventId, JSONObject messageBody) {
            // The id is taken from a nested wbRecord object, unlike commonDetailDelWbEvt, which
            // first tries a top-level wbDataId.
            String wbDataId = messageBody.optJSONObject("wbRecord").optString("wbDataId");
            loadAndRefreshOneRecAndHeader(wbDataId);
        }
       });
	    
	    // The session screen's refresh is handled like the detail screen's: one row plus header
	    // counts.
	    getLocalActivity().gapiAddGlobalEvtListener(GlobalEvtConstants.Workbench.WbMailSession.BC_REFRESH_ONE_WB, new IGcontext.GlobalEvtListener(){
            @Override
            public void exe(String eventId, JSONObject messageBody) {
            String wbDataId = messageBody.optJSONObject("wbRecord").optString("wbDataId");
            loadAndRefreshOneRecAndHeader(wbDataId);
        }
       });
	    
	    
	    // Delete events from the session and detail screens share commonDetailDelWbEvt.
	    getLocalActivity().gapiAddGlobalEvtListener(GlobalEvtConstants.Workbench.WbMailSession.BC_DEL_ONE_WB, new IGcontext.GlobalEvtListener(){
            @Override
            public void exe(String eventId, JSONObject messageBody) {
            commonDetailDelWbEvt(messageBody);
        }
    });
    
    // 本组件在邮件内容页删除邮件后广播事件
    getLocalActivity().gapiAddGlobalEvtListener(GlobalEvtConstants.Workbench.WbDetail.BC_DEL_ONE_WB, new IGcontext.GlobalEvtListener(){
        @Override
        public void exe(String eventId, JSONObject messageBody) {
            commonDetailDelWbEvt(messageBody);
        }
    });
    
    // The new tag is parsed from newWbTag with Gson and added to the folder list object stored on
    // the title view, the same object the picker listener captured in the last refreshHeader.
    getLocalActivity().gapiAddGlobalEvtListener(GlobalEvtConstants.Workbench.GrpEditor.BC_NEW_SELF_TAG,new IGcontext.GlobalEvtListener(){
        @Override
        public void exe(String eventId, JSONObject messageBody) {
              JSONObject j = messageBody.optJSONObject("newWbTag");
              WbTag tag = MobileJsonUtil.getGson().fromJson(j.toString(), WbTag.class);
              getCurWbFolderList().addTag(tag);
        }
    });
    
    
    // 邮件标签变更广播事件
    getLocalActivity().gapiAddGlobalEvtListener(GlobalEvtConstants.Workbench.GrpEditor.BC_WB_TAGS_CHANGE, new IGcontext.GlobalEvtListener(){
            @Override
            public void exe(String eventId, JSONObject messageBody) {
                // For each changed record: if it is not listed, or it still carries the folder
                // being shown, it is fetched again and upserted; if it is listed but lost the
                // current tag, it is removed locally. Example: viewing the inbox, a record
                // retagged without inbox disappears at once with no server call.
                JSONArray jWbRecords = messageBody.optJSONArray("wbRecords");
                if(jWbRecords != null){
                    for(int i=0;i<jWbRecords.length();i++){
                        String wbDataId = jWbRecords.optJSONObject(i).optString("wbDataId");
                        WbRecord curWb = vh.wbDataListBodyFrag.getWbDataListAdapter().getItemByWbDataId(wbDataId);
                        if(curWb == null || curWb.getTags().contains(getCurTagSelect())){
                            loadAndRefreshOneRec(wbDataId);
                        }else{
                            vh.wbDataListBodyFrag.getWbDataListAdapter().delItem(wbDataId);
                        }
                    }
                    WbDataModel.getInstance().folderListGet(new HcAsyncTaskPostExe<WbFolderList>(){
                        @Override
                        protected void ok(WbFolderList data) {
                            refreshHeader(getCurTagSelect(),data,curWbUser);
                        }
                    });
                    // Leaves edit mode after a batch tag change, hiding checkboxes and bringing
                    // back the main footer.
                    performEditClick(true , null );
                }
                
           
            }
        });
	    
	 // 草稿更新的监听
        getLocalActivity().gapiAddGlobalEvtListener(GlobalEvtConstants.Workbench.WriteMail.BC_MAIL_DRAFT_UPDATE, new IGcontext.GlobalEvtListener(){
            @Override
            public void exe(String eventId, JSONObject messageBody) {
                // Draft changes matter only while the drafts folder is on screen; otherwise the
                // event is dropped and counts are not reloaded.
                if(StringUtils.equals(WbConstants.TAG_DRAFTS, getCurTagSelect())){
                    // 刷新正在显示的草稿列表
                    loadAndRefreshListBody(getCurTagSelect(), null);
                    WbDataModel.getInstance().folderListGet(new HcAsyncTaskPostExe<WbFolderList>(){
                        @Override
                        protected void ok(WbFolderList data) {
                            refreshHeader(getCurTagSelect(),data,curWbUser);
                        }
                    });
                }
            }
        });
        // 草稿更新的监听
        getLocalActivity().gapiAddGlobalEvtListener(GlobalEvtConstants.Workbench.WriteMail.BC_MAIL_DRAFT_UPDATE, new IGcontext.GlobalEvtListener(){
            @Override
            public void exe(String eventId, JSONObject messageBody) {
                if(StringUtils.equals(WbConstants.TAG_DRAFTS, getCurTagSelect())){
                    // 刷新正在显示的草稿列表
                    loadAndRefreshListBody(getCurTagSelect(),null);
                    WbDataModel.getInstance().folderListGet(new HcAsyncTaskPostExe<WbFolderList>(){
                        @Override
                        protected void ok(WbFolderList data) {
                            refreshHeader(getCurTagSelect(),data,curWbUser);
                        }
                    });
                }
            }
        });
        
        
        // 手动刷新列表
        getLocalActivity().gapiAddGlobalEvtListener(GlobalEvtConstants.Workbench.WbDataList.REFRESH_SELF, new IGcontext.GlobalEvtListener(){
            @Override
            public void exe(String eventId, JSONObject messageBody) {
              // Duration 0 is Toast.LENGTH_SHORT. The body rebuild and folder fetch then run side
              // by side, as in the send-success handler.
              Toast.makeText(getLocalActivity(),R.string.wb_listRefreshing,0).show();
              getCurTagSelect();
              loadAndRefreshListBody(getCurTagSelect(), null);
              WbDataModel.getInstance().folderListGet(new HcAsyncTaskPostExe<WbFolderList>(){
                  @Override
                  protected void ok(WbFolderList data) {
                      refreshHeader(getCurTagSelect(),data,curWbUser);
                  }
              });
            }
        });
	    
	    
	}
	
	/**
	 * Accepts either payload shape: a top-level wbDataId, or wbRecord.wbDataId when that is empty
	 * or absent. The row is removed locally first, then folder counts are reloaded.
	 */
	private void commonDetailDelWbEvt(JSONObject messageBody){
	    String wbDataId = messageBody.optString("wbDataId");
	    if(StringUtils.isEmpty(wbDataId)){
	        wbDataId = messageBody.optJSONObject("wbRecord").optString("wbDataId");
	    }
        vh.wbDataListBodyFrag.getWbDataListAdapter().delItem(wbDataId);
        WbDataModel.getInstance().folderListGet(new HcAsyncTaskPostExe<WbFolderList>(){
            @Override
            protected void ok(WbFolderList data) {
                refreshHeader(getCurTagSelect(),data,curWbUser);
            }
        });
    }

	 /**
	  * Undoes the child manager registration from createContentView before the view is torn down.
	  */
	 @Override
	 public void onDestroyView() {
	     getLocalActivity().gapiDelChildFragmentManager(getChildFragmentManager());
	     super.onDestroyView();
	 }
    
    // 刷新头部
    public void refreshHeader(String tagSelect,WbFolderList folderListData,WbUser curWbUser){
        // Redraws the whole header for tagSelect and binds every listener again; it also stores
        // tagSelect and the folder list as view tags, where getCurTagSelect and getCurWbFolderList
        // read them. Views are looked up each call, so vh always points into the current view.
        vh.hWbWriteBtn=(Button) getView().findViewById(R.id.compomentHeaderLeftBtnText);
        vh.hBoxBtn=(TextView) getView().findViewById(R.id.compomentHeaderTitle);
        vh.hNumBtn=(TextView) getView().findViewById(R.id.compomentHeaderTitleEx);
        vh.hMiddleArrow=(ImageView)getView().findViewById(R.id.ui_title_arrow);
        vh.hEditBtn = (Button) getView().findViewById(R.id.compomentHeaderRightBtn);
        
        vh.hWbWriteBtn.setVisibility(View.VISIBLE);
        vh.hBoxBtn.setVisibility(View.VISIBLE);
        vh.hNumBtn.setVisibility(View.VISIBLE);
        vh.hMiddleArrow.setVisibility(View.VISIBLE);
        vh.hEditBtn.setVisibility(View.VISIBLE);
        ((ViewGroup)vh.hMiddleArrow.getParent()).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.compomentHeaderLeftBtn).setVisibility(View.GONE);
        // A null list reuses the one stored by the previous call, as when the body asks for a
        // header refresh without new data.
        if(folderListData == null){
            folderListData = (WbFolderList) vh.hBoxBtn.getTag(R.id.folderListData);
        }
        
        
        // 设置headerWbWrite
        vh.hWbWriteBtn.setText(R.string.wb_btns_compose);
        // Compose leaves edit mode first so the list is back in normal state on return.
        vh.hWbWriteBtn.setOnClickListener(new WbOnClickListener(getWbDataListActivity().gapiGetConcurrentInitHelper()) {
            @Override
            public void doClick(View v) {
                WbDataListFrag.this.performEditClick(true , null);
                WbUtil.wbWriteClick(getLocalActivity());
            }
        });
        
        // 设置数量
        int numInHeader = MailUtil.getTagCount(tagSelect,folderListData);
        if(numInHeader > 0){
            vh.hNumBtn.setVisibility(View.VISIBLE);
            vh.hNumBtn.setText("(" + numInHeader +")");
        }else{
            vh.hNumBtn.setVisibility(View.GONE);
        }
        
        // 设置邮箱
        vh.hBoxBtn.setTag(R.id.data, tagSelect);
        vh.hBoxBtn.setTag(R.id.folderListData,folderListData);
        vh.hBoxBtn.setText(WbUtil.getTagName(tagSelect, folderListData));
        
        // On the first call the tag is still null and unboxing it in performEditClick would throw,
        // so the check skips it; on later calls any active edit mode is left properly, restoring
        // footer and checkboxes, before the button is reset.
        if(vh.hEditBtn.getTag(R.id.wbDataListTagShowingEdit) != null){
            performEditClick(true, null);
        }
        vh.hEditBtn.setText(R.string.wb_btns_edit);
        // Tag true means not in edit mode, with the button reading Edit. False means edit mode,
        // with the button reading Cancel. This call leaves edit mode and resets it to true.
        vh.hEditBtn.setTag(R.id.wbDataListTagShowingEdit, true);
        
        final WbFolderList folderListDataFinal = folderListData ; 
        // 标题、数量、箭头共同触发选择组件
        WbOnClickListener groupSelListener = new WbOnClickListener(getWbDataListActivity().gapiGetConcurrentInitHelper()) {
            @Override
            public void doClick(View v) {
                // Works as a toggle: if the picker is showing, popping the back stack reverses the
                // add-and-hide, removing the picker and showing the body again.
                if(vh.grpSelectFrag != null && vh.grpSelectFrag.isAdded()){
                    getChildFragmentManager().popBackStack();
                }else{
                    // Clearing the token discards replies from any tagSelect still in flight.
                    doTagSelectToken = null ;
                    vh.grpSelectFrag = new GrpSelectFrag();
                    GrpSelectFrag.Options options = new GrpSelectFrag.Options(folderListDataFinal);
                    Bundle args = new Bundle();
                    args.putSerializable("options", options);
                    vh.grpSelectFrag.setArguments(args);
                    // The picker is added over the body's container and the body hidden, not
                    // replaced, so the body keeps its state; the back stack entry lets Back or a
                    // second tap undo it. Only the enter and pop-exit animations are set; the
                    // other two are 0.
                    getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_up_to_down,0,0,R.anim.exit_down_to_up)
                    .add(R.id.wbDataListBodyFrag, vh.grpSelectFrag, "grpSelectFrag")
                    .hide(vh.wbDataListBodyFrag)
                    .addToBackStack("")
                    .commitAllowingStateLoss();
                }
            }
        };
        vh.hBoxBtn.setOnClickListener(groupSelListener);
        vh.hNumBtn.setOnClickListener(groupSelListener);
        vh.hMiddleArrow.setOnClickListener(groupSelListener);
        
        // 设置编辑
        vh.hEditBtn.setOnClickListener(new WbOnClickListener(getWbDataListActivity().gapiGetConcurrentInitHelper()) {
            @Override
            public void doClick(View v) {
                // The tag holds the current state, so passing its negation toggles: true (Edit
                // shown) enters edit mode, false leaves it.
                boolean showingEdit = (Boolean) vh.hEditBtn.getTag(R.id.wbDataListTagShowingEdit);
                performEditClick(!showingEdit, null );
            }
        });
        
    }
    
    /**
     * setFillAfter keeps the arrow at the end angle instead of springing back.
     */
    public void  arrowUp(){
        Animation rotate = AnimationUtils.loadAnimation(getLocalActivity(), R.anim.rotate_counterclockwise);
        rotate.setFillAfter(true);
        vh.hMiddleArrow.startAnimation(rotate);
    }
    
    public void arrowDown(){
        // Overriding the duration to 10 ms makes the reverse rotation a near-instant snap back.
        Animation reverse = AnimationUtils.loadAnimation(getLocalActivity(), R.anim.rotate_counterclockwise_reverse);
        reverse.setDuration(10);
        reverse.setFillAfter(true);
        vh.hMiddleArrow.startAnimation(reverse);
    }

    @Override
    public void tagSelect(final String tagSelect) {
       // Called by the picker with the chosen tag. Each call makes a fresh token, and both the
       // header and body replies apply only if no newer selection or picker reopen has replaced
       // it. Example: picking A then B quickly leaves B's token current, so A's late replies are
       // ignored.
       final Object tokenGen = new Object();
       doTagSelectToken = tokenGen ;
       WbDataModel.getInstance().folderListGet(new HcAsyncTaskPostExe<WbFolderList>(){
           @Override
           protected void ok(WbFolderList data) {
               if(tokenGen == doTagSelectToken){
                   refreshHeader(tagSelect,data,curWbUser);
               }
           }
       });
       
       dataFilter(tagSelect, new WbMailHcAsyncTaskPostExe<WbDataModel.DataFilterRet>(){
        @Override
        protected void ok2(WbDataModel.DataFilterRet dataFilterRet) {
            // Same body rebuild as loadAndRefreshListBody, but guarded by the token and with no
            // done callback.
            if(tokenGen == doTagSelectToken){
                refreshHeaderEditEnbale(dataFilterRet);
                WbDataListBodyFrag.Options options = new WbDataListBodyFrag.Options(dataFilterRet, curWbUser);
                vh.wbDataListBodyFrag = new WbDataListBodyFrag();
                Bundle bundle = new Bundle() ;
                bundle.putSerializable("options",options);
                vh.wbDataListBodyFrag.setArguments(bundle);
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.wbDataListBodyFrag, vh.wbDataListBodyFrag, "wbDataListBodyFrag");
                ft.commitAllowingStateLoss();
                getChildFragmentManager().executePendingTransactions();
            }
        }
    });
    }
    
    /**
     * Reads the tag stored by refreshHeader; calling it before the first refreshHeader throws
     * because vh.hBoxBtn is still null.
     */
    public String getCurTagSelect(){
        return (String)vh.hBoxBtn.getTag(R.id.data);
    }
    
    /**
     * Returns the list last passed to or reused by refreshHeader.
     */
    public WbFolderList getCurWbFolderList(){
        return (WbFolderList)vh.hBoxBtn.getTag(R.id.folderListData);
    }
    
    public WbUser getCurWbUser(){
        return curWbUser ;
    }

    /**
     * Lets the body fragment push a newer folder list while keeping the current tag.
     */
    @Override
    public void listBodyAskRefreshHeader(WbFolderList wbFolderList) {
        // 列表体请求刷新头部
        refreshHeader(getCurTagSelect(), wbFolderList, curWbUser);
    }
    
    /**
     * Consumes Back only to leave edit mode, returning true; otherwise returns false so the host
     * handles it. Before the header exists vh.hEditBtn is null and Back is never consumed.
     */
    @Override
    public boolean onBackPressed() {
        // 如果当前的编辑状态为编辑，则退出改为展示状态
        if(this.vh.hEditBtn!=null){
            boolean showingEdit = (Boolean) vh.hEditBtn.getTag(R.id.wbDataListTagShowingEdit);
            if(!showingEdit){
                performEditClick(true, null);
                return true;
            }
        }
        
       return false;
    }
    
    
    // 切换编辑状态，修改编辑按钮的属性
    public void performEditClick(boolean toShowingEdit,WbRecord selWbRecord){
        
        // true means normal mode, false edit mode. If the button already matches the request
        // nothing happens, so repeated calls with true are harmless. Entering edit mode shows
        // checkboxes, passing selWbRecord on, and swaps in the body's operate bar; leaving does
        // the reverse and makes compose visible again.
        boolean showingEdit = (Boolean) vh.hEditBtn.getTag(R.id.wbDataListTagShowingEdit);
        if(showingEdit != toShowingEdit){
            if(!toShowingEdit){
                vh.hEditBtn.setText(R.string.common_btns_cancel);
                vh.hEditBtn.setTag(R.id.wbDataListTagShowingEdit,false);
                // The checkbox change is skipped if the body or its adapter is not there yet; the
                // button and footer still switch.
                if(vh.wbDataListBodyFrag != null && vh.wbDataListBodyFrag.getWbDataListAdapter() != null){
                    vh.wbDataListBodyFrag.getWbDataListAdapter().setShowCheckbox(true,selWbRecord);
                }
                refreshBodyFragFooter(1);
            }else{
                vh.hEditBtn.setTag(R.id.wbDataListTagShowingEdit, true);
                vh.hEditBtn.setText(R.string.wb_btns_edit);
                vh.hWbWriteBtn.setVisibility(View.VISIBLE);
                if(vh.wbDataListBodyFrag != null && vh.wbDataListBodyFrag.getWbDataListAdapter() != null){
                    vh.wbDataListBodyFrag.getWbDataListAdapter().setShowCheckbox(false,selWbRecord);
                }
                refreshBodyFragFooter(0);
            }
        }
    }
    
    // 切换到编辑模式的话，切换底部main frag
    private void refreshBodyFragFooter(int which){
        // 0 means normal mode: main footer shown, body operate bar hidden. Any other value does
        // the opposite.
        if(which == 0){
            getWbDataListActivity().showMainFooter();
            if(vh.wbDataListBodyFrag != null){
                vh.wbDataListBodyFrag.hideOperate();
            }
        }else{
            getWbDataListActivity().hideMainFooter();
            if(vh.wbDataListBodyFrag != null){
                vh.wbDataListBodyFrag.showOperate();
            }
        }
    }

    /**
     * Required by IOsMainCtFrag; no intent is handled here.
     */
    @Override
    public void onSelfMsg(Intent intent) {
        
    }
    
    
    /**
     * INVISIBLE keeps the buttons' layout space so the header keeps its spacing; showWriteAndEdit
     * restores both.
     */
    public void hideWriteAndEdit(){
        vh.hEditBtn.setVisibility(View.INVISIBLE);
        vh.hWbWriteBtn.setVisibility(View.INVISIBLE);
    }
    
    public void showWriteAndEdit(){
        vh.hEditBtn.setVisibility(View.VISIBLE);
        vh.hWbWriteBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
}
