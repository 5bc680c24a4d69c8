/*
 * Runs an in-app keyword search over records and shows the results in a paged list. On create it
 * sets the layout and asks for cached configuration; only when that arrives does init bind the
 * views, build the adapter with the configuration's user, wire the listeners and mark the
 * concurrent init helper ready. A keyboard search stores the keyword and fetches from offset 0,
 * and scrolling to the bottom reuses that keyword to append the next page. The isLoading and
 * isScorllEnd flags are shared by both paths to gate scroll paging.
 */
package com.zentevio.mobile.wb2.search;

import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobile.wb2.WbOnEditorActionListener;
import com.zentevio.mobile.wb2.WbOnScrollListener;
import com.zentevio.mobile.wb2.WbTextWatcher;
import com.zentevio.mobile.wb2.domain.WbConstants;
import com.zentevio.mobile.wb2.domain.WbFolderList;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.list.WbDataListAdapter;
import com.zentevio.mobile.wb2.list.WbDataListAdapter.WbDataListAdapterCb;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbDataModel.AdvancedQuery;
import com.zentevio.mobile.wb2.model.WbDataModel.CfgsGetRet;
import com.zentevio.mobile.wb2.model.WbDataModel.DataFilterRet;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 站内搜索
 */
public class WbSearchActivity extends BaseLocalActivity  {
	
	/**
	 * Page size for every dataFilter request; a shorter page marks the end. Example: pages of 20
	 * and then 7 are fetched at offsets 0 and 20, and the 7 sets isScorllEnd.
	 */
	static final int pageSize= 20; //分页数量
	
	static class ViewHolder { //视图

		private EditText edit; //搜索文本框
		private ViewGroup searchPane;
		private ViewGroup listPane;
		private View clear;
		private View close;
		private ListView list;
		
	}
	
	private ViewHolder vh = new ViewHolder();
	
	private WbDataListAdapter wbDataListAdapter=null;

	private CfgsGetRet cfgs;
	private String searchCondText; //搜索文本
	/**
	 * Set just before each dataFilter call and cleared in its ok2 callback; scroll paging is
	 * skipped while it is true.
	 */
	private boolean isLoading; //加载中的done标识
	/**
	 * Becomes true when a page returns fewer than pageSize records; a new keyword search resets
	 * it, and while it is true scroll paging stops.
	 */
	private boolean isScorllEnd; //滚动到底部的done标识
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			final JSONObject messageBody) {
		//视图层
		setContentView(R.layout.l_wb_search);
		
		//逻辑层
		loadData(messageBody);
	}

	/**
	 * 加载数据
	 */
	private void loadData(final JSONObject messageBody) {
		// All view setup waits for this callback, because the adapter needs the user taken from
		// the configuration.
		WbDataModel.getInstance().cfgsGetCache(new WbMailHcAsyncTaskPostExe<CfgsGetRet> (){
			@Override
			protected void ok2(CfgsGetRet data) {
				init(messageBody, data);
			}
			
		});
	}

	/**
	 * 加载, 初始化数据
	 */
	private void init(JSONObject messageBody, CfgsGetRet data) {
		cfgs = data;
		vh.edit = (EditText) findViewById(R.id.wbSearchEdit);
		vh.list = (ListView )findViewById(R.id.wbSearchList);
		vh.searchPane = super.gapiFindViewGroup(R.id.wbSearchPane, null); //统一的搜索面板
		
		vh.clear = findViewById(R.id.wbSearchClear);
		vh.close = findViewById(R.id.wbSearchClose);
		vh.listPane = (ViewGroup)findViewById(R.id.wbSearchListPane);
		
		// The callbacks do nothing and getCurFolderListData returns null, so the adapter gets no
		// folder context on this screen.
		wbDataListAdapter = new WbDataListAdapter(null/*inflater*/, this, new WbDataListAdapterCb(){
			@Override
			public void onWbReaded(WbFolderList newWbFolderList) {
			}
			@Override
			public void onTurnToEdit(WbRecord selWbRecord) {
			}

			@Override
			public WbFolderList getCurFolderListData() {
				return null;
			}

		}, null, cfgs.getWbUser());
		
		vh.list.setChoiceMode(AbsListView.CHOICE_MODE_NONE); //设定为不交互
		// The ViewStub is shown in place of the list while the adapter has no items.
		ViewStub mViewStub = (ViewStub) findViewById(R.id.wbSearchListEmpty);
		vh.list.setEmptyView(mViewStub);
		vh.list.setAdapter(wbDataListAdapter);
		
		vh.list.setOnScrollListener(new WbOnScrollListener(gapiGetConcurrentInitHelper()) {
			@Override
			public void doOnScrollStateChanged(AbsListView view, int scrollState) {
				if(!isScorllEnd) { //如果数据未加载完, 则需分页式加载
					// Last visible position reaching count - 1 means the bottom row is on screen;
					// a stored keyword is also required, so nothing is fetched before the first
					// search.
					if ((view.getLastVisiblePosition() >= view.getCount() - 1) && !isLoading 
							&& StringUtils.isNotBlank(searchCondText)) { //下一页数据可拉取并且不在加载中
						Toast.makeText(WbSearchActivity.this, R.string.wb_listLoading, Toast.LENGTH_SHORT).show();
						AdvancedQuery advancedQuery = new AdvancedQuery();
						advancedQuery.setKeyword(searchCondText); //以搜索关键词到服务器端搜索
						List<String> tags = new ArrayList<String>();
						tags.add(WbConstants.WBDATA_FOLDER_DEFAUT); //明确只此搜索普通标签
						advancedQuery.setTags(tags);
						
						isLoading = true;
						// Offset is the adapter's current count, so the next page starts right
						// after the rows already shown.
						WbDataModel.getInstance().dataFilter(null/*WbDataType*/, null/*wbDataTpl*/, advancedQuery, wbDataListAdapter.getCount(), pageSize, new WbMailHcAsyncTaskPostExe<DataFilterRet> () {
							@Override
							protected void ok2(DataFilterRet dataFilterRet) {
								wbDataListAdapter.appendOrReplaceItems(dataFilterRet.getWbRecords());
								isLoading = false;
								// A null record list leaves isScorllEnd false, so paging is tried
								// again on the next scroll.
								if(dataFilterRet.getWbRecords() != null && dataFilterRet.getWbRecords().size() < pageSize) { //小于本页所加载的数量
									isScorllEnd = true;
								}
								Toast.makeText(WbSearchActivity.this, R.string.wb_listLoadingComplete, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}

			@Override
			public void doOnScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//正在滚动中
			}
			
		});
		
		vh.edit.addTextChangedListener(new WbTextWatcher(gapiGetConcurrentInitHelper()){
			@Override
			public void doBeforeTextChanged(CharSequence s, int start, int count, int after) {
				//无
			}
			@Override
			public void doOnTextChanged(CharSequence s, int start, int before, int count) {
				//无
			}

			@Override
			public void doAfterTextChanged(Editable s) {
				String text = s.toString();
				// Whitespace-only text counts as blank and hides the clear button.
				if(StringUtils.isNotBlank(text)) {
					vh.clear.setVisibility(View.VISIBLE);
				}else {
					vh.clear.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		vh.edit.setOnEditorActionListener(new WbOnEditorActionListener(gapiGetConcurrentInitHelper()) {
			@Override
			public boolean doOnEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				String text = v.getText().toString();
				// Accepts the IME search action or any key-down event, such as a hardware Enter;
				// other actions return false so the system handles them.
				if(actionId == EditorInfo.IME_ACTION_SEARCH 
						|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN)
						) {
					// Blank input only shows a toast, but the event is still reported as handled.
					if(StringUtils.isBlank(text)){ //如果为搜索出动作, 则需要为检查文本
						Toast.makeText(WbSearchActivity.this, R.string.wb_pleaseEnterKeyword, Toast.LENGTH_SHORT).show();
					}else {
						searchCondText = text; //搜索关键词
						AdvancedQuery advancedQuery = new AdvancedQuery();
						advancedQuery.setKeyword(searchCondText); //以搜索关键词到服务器端搜索
						List<String> tags = new ArrayList<String>();
						tags.add(WbConstants.WBDATA_FOLDER_DEFAUT); //明确只此搜索普通标签
						advancedQuery.setTags(tags);
						
						isLoading = true;
						// A new search always starts at offset 0, whatever the list currently
						// shows.
						WbDataModel.getInstance().dataFilter(null/*WbDataType*/, null/*wbDataTpl*/, advancedQuery, 0, pageSize, new WbMailHcAsyncTaskPostExe<DataFilterRet> () {
							@Override
							protected void ok2(DataFilterRet data) {
								// Clearing first makes the new results replace the old ones
								// instead of being appended after them.
								wbDataListAdapter.clear();
								wbDataListAdapter.appendOrReplaceItems(data.getWbRecords());
								
								vh.listPane.setVisibility(View.VISIBLE);
								isLoading = false;
								isScorllEnd = false; //新的搜索重新允许分页
								if(data.getWbRecords() != null && data.getWbRecords().size() < pageSize) { //小于本页所加载的数量
									isScorllEnd = true;
								}
							}
						});
						
						// The keyboard is hidden as soon as the request is sent, not when results
						// arrive.
						hideInputMethod(v);
						
					}
					handled = true;
				}
				
				return handled;
			}
		});
		
		vh.close.setOnClickListener(new WbOnClickListener(gapiGetConcurrentInitHelper()) { //关闭
			@Override
			public void doClick(View v) {
				gapiProcClose();
			}
			
		});
		
		// Empties only the text box; the list and the stored keyword stay, so scroll paging still
		// uses the previous search.
		vh.clear.setOnClickListener(new WbOnClickListener(gapiGetConcurrentInitHelper()) { //清空内容
			@Override
			public void doClick(View v) {
				vh.edit.setText("");
				v.setVisibility(View.INVISIBLE);
			}
			
		});
		
		// 设定好数据
		gapiGetConcurrentInitHelper().setAllReady(true);
	}
	
	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void onStop(){
		super.onStop();
	}
	
}
