/*
 * Lets the user pick one product from a list grouped by initial letter, then returns it to the
 * caller. On create, a per-letter count is requested. The COUNT_PRODUCE reply fills mSegList with
 * one placeholder row (id 0) per letter and queues letters for loading. Each LIST_PRODUCE reply
 * appends rows to mLoadingAlpha's segment and starts the next queued letter, so only one load runs
 * at a time while mPageLoading is true. Scrolling, the letter index and taps on placeholders queue
 * more loads, and the confirm button returns the chosen item as the "produce" extra.
 */
package com.zentevio.mobile.crm.produce;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.component.alphalist.CrmSimpleAlphaView;
import com.zentevio.mobile.crm.component.alphalist.CrmSimpleAlphaViewHelper;
import com.zentevio.mobile.crm.domain.Produce;
import com.zentevio.mobile.crm.list.Count;
import com.zentevio.mobile.crm.list.SegList;
import com.zentevio.mobile.library.component.alphalist.Alpha;
import com.zentevio.mobile.library.component.alphalist.SimpleAlphaView;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ProduceSelectListActivity extends BaseActivity implements View.OnClickListener, SimpleAlphaView.OnSimpleAlphaChangedListener, OnFetchListener, PullToRefreshBase.OnRefreshListener<ListView>{

	private ProduceSelectListActivity _this;


	/**
	 * Start offset for each queued letter, removed together with the letter when its load begins;
	 * the count reply always stores 0.
	 */
	private Map<Alpha, Integer> mBatchLoadingSize;
	/**
	 * Queue of letters still to load; the head is taken and loaded, and each list reply takes the
	 * next, until the queue is empty.
	 */
	private List<Alpha> mBatchLoadingAlphas;
	/**
	 * Segment that the next LIST_PRODUCE reply is appended to; search uses an empty-letter
	 * segment.
	 */
	private Alpha mLoadingAlpha;
	
	/**
	 * True from loadProduceList until the queue drains or an error arrives; while set, scroll,
	 * letter-index and row-tap loads are ignored.
	 */
	private boolean mPageLoading = false;

	private EditText mSearchEdit;
	private Button mComfirmBtn;

	/**
	 * Rows grouped per letter; unloaded remainders show as a row whose id is 0.
	 */
	private SegList<Produce> mSegList;
	private Count mCount;

	protected CrmSimpleAlphaView mAlphaView;
	protected CrmSimpleAlphaViewHelper mAlphaViewHelper;
	protected CrmSimpleAlphaViewHelper mAlphaViewHelperR;
	

	private ProduceListAdapter mListAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private ViewGroup mLoadingLayout;
	private ViewGroup mNoresult;

	private TextView mOverlay;
	/**
	 * onStart can run many times, so this keeps initOverlay to a single window addition.
	 */
	private boolean mOverlayInited = false;
	protected WindowManager mWindowManager;
	protected OverlayThread mOverlayThread;


	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,JSONObject messageBody) {
		setContentView(R.layout.l_crmm_produce_selectlist);
		_this = this;

		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		mPullRefreshListView.setOnRefreshListener(this);

		mListView = mPullRefreshListView.getRefreshableView();

		mNoresult = (ViewGroup) findViewById(R.id.noresult);
		mLoadingLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.l_crmm_loading, null);

		mAlphaView = (CrmSimpleAlphaView)findViewById(R.id.alphaView);
		mAlphaViewHelper = (CrmSimpleAlphaViewHelper)findViewById(R.id.alphaViewHelper);
		mAlphaViewHelperR = (CrmSimpleAlphaViewHelper)findViewById(R.id.alphaViewHelperR);
		mAlphaViewHelper.setAlphaView(mAlphaView);
		mAlphaViewHelperR.setAlphaView(mAlphaView);
		
		ImageButton backBtn = (ImageButton)findViewById(R.id.headerLeftBtn);
		backBtn.setOnClickListener(this);

		mComfirmBtn = (Button) findViewById(R.id.select_confirm);
		mComfirmBtn.setEnabled(false);
		mComfirmBtn.setOnClickListener(this);


		LinearLayout searchBar = (LinearLayout) findViewById(R.id.searchBar);
		mSearchEdit = (EditText)searchBar.findViewById(R.id.search_edit);
		mSearchEdit.setHint(getString(R.string.searchHint));
		mSearchEdit.setEnabled(true);
		mSearchEdit.setFocusable(true);
		mSearchEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mSearchKey = s.toString();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
			}

		});
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (actionId== EditorInfo.IME_ACTION_SEARCH){
					search();
				}
	            return false;
			}
       });


		ImageButton search = (ImageButton) searchBar.findViewById(R.id.search);
		search.setOnClickListener(this);

		mSegList = new SegList<Produce>();
		mListAdapter = new ProduceListAdapter(mSegList);
		mListView.setAdapter(mListAdapter);

		mBatchLoadingAlphas = new ArrayList<Alpha>();
		mBatchLoadingSize = new HashMap<Alpha, Integer>();

		//覆盖提示
		mOverlayThread = new OverlayThread();

		// onScroll also fires on layout and setSelection, so autoloading is limited to touch
		// scrolls and flings by checking the state kept from onScrollStateChanged.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view,int scrollState) {
				ProduceSelectListActivity.this.SCROLL_STATE = scrollState;
			}

			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				if (mPageLoading) return;
				if (ProduceSelectListActivity.this.SCROLL_STATE == SCROLL_STATE_TOUCH_SCROLL|| ProduceSelectListActivity.this.SCROLL_STATE == SCROLL_STATE_FLING) {
					autoLoading(firstVisibleItem, firstVisibleItem + visibleItemCount);
				}
			}
		});

		// Initial count with an empty key; pull-to-refresh stays disabled until the reply or an
		// error turns it back on.
		ProduceModel.getInstance().countProduceByChar(mSearchKey, this);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		gapiShowNonblockLoading(mLoadingLayout);
	}
	/**
	 * 0 means nothing selected; placeholders also have id 0, so getView never checks them and
	 * confirm needs a positive id.
	 */
	private Long mSelectedId = 0L;

	private final class ViewHolder {
		TextView tag;
		TextView name;
		TextView number;
		RadioButton radio;

		public ViewHolder(View v) {
			this.tag = (TextView) v.findViewById(R.id.tag);
			this.name = (TextView) v.findViewById(R.id.name);
			this.number = (TextView) v.findViewById(R.id.number);
			this.radio = (RadioButton)v.findViewById(R.id.radio);
		}
	}

	

	private int SCROLL_STATE;
	/**
	 * Updated on each keystroke, but a search only runs on the IME search action or the search
	 * button.
	 */
	private String mSearchKey = "";

	/**
	 * Shows the chosen letter in the overlay for one second, jumps to that letter's first row and
	 * loads the rows that fit on screen from there. The listener is registered only in the count
	 * reply, after onStart has created the overlay.
	 */
	public void OnSimpleAlphaChanged(String alpha) {
		if (alpha != null && alpha.trim().length() > 0) {
			mOverlay.setText(alpha);
			mOverlay.setVisibility(View.VISIBLE);
			// Dropping the pending hide before reposting keeps the overlay up a full second after
			// the last letter change.
			handler.removeCallbacks(mOverlayThread);
			//延迟一秒后执行，让overlay为不可见
			handler.postDelayed(mOverlayThread, 1000);
			if (mSegList.getIndex(alpha) != null) {
				int position = mSegList.getIndex(alpha);
				mListView.setSelection(position);
				if (!mPageLoading) {
					// Visible span, e.g. first visible 10 and last 19 gives 9, so rows position to
					// position+9 are scanned.
					int total = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition();
					autoLoading(position, position + total);
				}
			}
		}
	}
	private Handler handler = new Handler(); 
	private String mUuid;

	/**
	 * Adapter over the same SegList as mSegList, so appends from onFetch appear after
	 * notifyDataSetChanged.
	 */
	public class ProduceListAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private SegList<Produce> segs;

		public ProduceListAdapter(SegList<Produce> segs) {
			this.segs = segs;
		}

		public int getCount() {
			return segs.getCount();
		}
		public Object getItem(int position) {
			return segs.get(position);
		}

		public long getItemId(int position) {
			return segs.get(position).getId();
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// id 为 0 的条目是尚未加载的字母分组占位
			boolean isNeedLoad = false;
			if(inflater==null){
				inflater = LayoutInflater.from(_this);
			}
			Produce produce = mSegList.get(position);
			isNeedLoad = produce.getId().equals(0L);
			
			ViewHolder holder = null;
			if(convertView==null){
				convertView = inflater.inflate(R.layout.l_crmm_produce_selectlist_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();

			}
			if (isNeedLoad){
				holder.name.setText("");
				holder.number.setText("点击加载更多...");
			}else{
				holder.name.setText(segs.get(position).getName()
						+ "("+segs.get(position).getStatus()
						+ ")");
				holder.number.setText(getString(R.string.number_,segs.get(position).getNumber()));
			}

			// Letter header only on the first row of a segment and only without a search key,
			// because search results are not grouped.
			if (StringUtils.isBlank(mSearchKey)&&segs.isTopOfSeg(position)) {
				holder.tag.setText(segs.get(position).alpha());
				holder.tag.setVisibility(View.VISIBLE);
			} else {
				holder.tag.setVisibility(View.GONE);
			}
			// Tag lets the click handler find the previously checked radio with findViewWithTag;
			// recycled views are retagged here on every bind.
			holder.radio.setTag(produce.getId()+"_radio");
			if(!isNeedLoad && mSelectedId.equals(produce.getId())){
				holder.radio.setChecked(true);
			} else {
				holder.radio.setChecked(false);
			}
			final boolean isNeedLoadF = isNeedLoad;
			final RadioButton radioF = holder.radio;
			// A placeholder tap loads that letter's remainder, using the segment's current size as
			// the offset. A tap on a loaded row moves the single selection to it and enables
			// confirm.
			convertView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					if(!mPageLoading){
						Produce produce = segs.get(position);
						if(isNeedLoadF){
							int offset = segs.getSize(produce.alpha());
							mUuid = UUID.randomUUID().toString();
							String alpha = produce.alpha();
							loadProduceList(alpha, offset);
							// Set so the list reply is appended to the tapped letter's segment.
							mLoadingAlpha = new Alpha(produce.alpha(), null);
						}else{
							if(!radioF.isChecked()){
								// Only finds the old radio if its row is on screen; rows off
								// screen are unchecked by getView, which compares against
								// mSelectedId.
								RadioButton rb = (RadioButton)mListView.findViewWithTag(mSelectedId+"_radio");
								if(rb!=null)
									rb.setChecked(false);
								mSelectedId = produce.getId();
								radioF.setChecked(true);
								mComfirmBtn.setEnabled(true);
							}
						}
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * 隐藏覆盖提示
	 *
	 */
	private class OverlayThread implements Runnable {
		/**
		 * Posted on the main-thread handler, not run on its own thread, so it may touch the view.
		 */
		public void run() {
			mOverlay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!mOverlayInited) {
			initOverlay();
			mOverlayInited = true;
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// The overlay was added straight to the WindowManager, so it must be removed here or its
		// window outlives the activity.
		mWindowManager.removeView(mOverlay);
	}
	/**
	 * 初始化覆盖提示
	 */
	private void initOverlay() {
		mOverlay = (TextView) LayoutInflater.from(this).inflate(R.layout.sav_alpha_overlay, null);
		mOverlay.setVisibility(View.INVISIBLE);
		int w = WindowManager.LayoutParams.WRAP_CONTENT;
		int h = WindowManager.LayoutParams.WRAP_CONTENT;
		int type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// Not focusable and not touchable, so touches pass through the overlay to the list.
		int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		int format = PixelFormat.TRANSLUCENT;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(w, h, type, flags, format);
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mWindowManager.addView(mOverlay, lp);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.search) {
			search();
		} else if (v.getId() == R.id.headerLeftBtn) {
			onBackPressed();
		} else if (v.getId() == R.id.select_confirm) {
			// Linear scan of all rows for the selected id; the match goes back to the caller as
			// the "produce" extra with RESULT_OK.
			if(mSelectedId>0){
				Produce selectedProduce = null;
				for(int i = 0 ; i < mSegList.getCount() ; i++){
					Produce m = mSegList.get(i);
					if(m.getId().equals(mSelectedId)){
						selectedProduce = m;
						break;
					}
				}
				Intent i = new Intent();
				i.putExtra("produce", selectedProduce);
			    this.setResult(RESULT_OK, i);  
				onBackPressed();
			}
		}
	}

	public void onFetch(int posttypeOrdinal, Object result) {
		// Replies arrive as an ordinal and are turned back into a PostType to pick the branch.
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.COUNT_PRODUCE) {
			int count = 0;
			reset();
			mCount = (Count) result;
			// 为每个字母建立分组占位，并预先排入前 50 条左右的加载
			for (String alpha : mCount.result.keySet()) {
				int total = mCount.result.get(alpha).intValue();
				Alpha af = new Alpha(alpha, null);
				Produce empty = new Produce();
				empty.setId(0L);
				empty.setName(alpha);
				empty.setAlpha(alpha);
				empty.setNumber("");
				mSegList.add(af, total, empty);
				// The running total is checked before adding, so letters are queued until it
				// reaches 50, e.g. counts A=30, B=30, C=5 queue A (30) and B (60) but not C.
				if(count < 50 && total>0){
					mBatchLoadingAlphas.add(af);
					mBatchLoadingSize.put(af, 0);
					count+=total;
				}
			}

			mListAdapter.notifyDataSetChanged();
			mAlphaView.setAlphaso(new ArrayList<Alpha>(mSegList.keySet()));
			mAlphaView.setOnSimpleAlphaChangedListener(this);

			// The first queued letter starts at offset 0 and its entries leave the queue; later
			// letters start from later replies.
			if (mBatchLoadingAlphas.size() > 0) {
				mLoadingAlpha = mBatchLoadingAlphas.get(0);
				mBatchLoadingAlphas.remove(mLoadingAlpha);
				mBatchLoadingSize.remove(mLoadingAlpha);
				if (mLoadingAlpha != null) {
					String alpha = mLoadingAlpha.alpha;
					loadProduceList(alpha, 0);
				}
			} else {
				mListAdapter.notifyDataSetChanged();
				if(mPullRefreshListView.isRefreshing()){
					mPullRefreshListView.onRefreshComplete();
				}
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mPageLoading = false;
				this.gapiHideNonblockLoading();
			}
			// The empty view only shows once loading has ended, so a list still being fetched is
			// not reported as empty.
			if (mSegList.getCount() > 0) {
				mNoresult.setVisibility(View.INVISIBLE);
				mAlphaView.setVisibility(View.VISIBLE);
				mAlphaViewHelper.setVisibility(View.VISIBLE);
				mAlphaViewHelperR.setVisibility(View.VISIBLE);
			} else if (!mPageLoading) {
				mNoresult.setVisibility(View.VISIBLE);
				mAlphaView.setVisibility(View.INVISIBLE);
				mAlphaViewHelper.setVisibility(View.INVISIBLE);
				mAlphaViewHelperR.setVisibility(View.INVISIBLE);
			}
		} else if (posttype == PostType.LIST_PRODUCE) {
			// A null list adds nothing, but the chain still goes on to the next queued letter.
			ListProduceRes listProduceRes = (ListProduceRes)result;
			if (mLoadingAlpha != null) {
				if(listProduceRes.list!=null)
					mSegList.add(mLoadingAlpha, listProduceRes.list);
				mListAdapter.notifyDataSetChanged();
			}
			if (mBatchLoadingAlphas.size() > 0) {
				mLoadingAlpha = mBatchLoadingAlphas.get(0);
				int offset = mBatchLoadingSize.get(mLoadingAlpha);
				mBatchLoadingAlphas.remove(mLoadingAlpha);
				mBatchLoadingSize.remove(mLoadingAlpha);
				if (mLoadingAlpha != null) {
					String alpha = mLoadingAlpha.alpha;
					loadProduceList(alpha, offset);
				}
			} else {
				mListAdapter.notifyDataSetChanged();
				if(mPullRefreshListView.isRefreshing()){
					mPullRefreshListView.onRefreshComplete();
				}
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mPageLoading = false;
				this.gapiHideNonblockLoading();
			}
			if (mSegList.getCount() > 0) {
				mNoresult.setVisibility(View.INVISIBLE);
				// Letter index is shown again only when no search key is set.
				if(StringUtils.isBlank(mSearchKey)){
					mAlphaView.setVisibility(View.VISIBLE);
					mAlphaViewHelper.setVisibility(View.VISIBLE);
					mAlphaViewHelperR.setVisibility(View.VISIBLE);
				}
			} else if (!mPageLoading) {
				mNoresult.setVisibility(View.VISIBLE);
				mAlphaView.setVisibility(View.INVISIBLE);
				mAlphaViewHelper.setVisibility(View.INVISIBLE);
				mAlphaViewHelperR.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 清空列表数据，并按搜索关键字显示或隐藏字母索引
	 */
	public void reset() {
		// mCount is null before the first count reply.
		if(mCount!=null&&mCount.result!=null)
			mCount.result.clear();
		mSegList.clear();
		mListAdapter.notifyDataSetChanged();
		mBatchLoadingAlphas.clear();
		mBatchLoadingSize.clear();
		mAlphaView.setAlphas(Collections.<String>emptyList());
		if(!StringUtils.isBlank(mSearchKey)){
			mAlphaView.setVisibility(View.GONE);
			mAlphaViewHelper.setVisibility(View.GONE);
			mAlphaViewHelperR.setVisibility(View.GONE);
		} else {
			mAlphaView.setVisibility(View.VISIBLE);
			mAlphaViewHelper.setVisibility(View.VISIBLE);
			mAlphaViewHelperR.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Error handling ends the loading state; letters still queued stay there until the next reset
	 * or autoLoading clears them.
	 */
	public void ohterErr(int httpCode, Exception ex) {
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPageLoading = false;
		this.gapiHideNonblockLoading();
		if(mPullRefreshListView.isRefreshing()){
			mPullRefreshListView.onRefreshComplete();
		}
	}

	public void statusCodeErr(ZentevioRestapiRes ret) {
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPageLoading = false;
		this.gapiHideNonblockLoading();
		if(mPullRefreshListView.isRefreshing()){
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	/**
	 * 收集 fpos 到 lpos 范围内尚未加载完的字母分组，待加载总数达到 50 后停止收集，
	 * 然后开始加载第一个分组，其余分组在返回后依次加载
	 * @param fpos
	 * @param lpos
	 */
	private void autoLoading(int fpos, int lpos) {
		// Any earlier queue is dropped, so only the range scanned now is loaded.
		mBatchLoadingAlphas.clear();
		mBatchLoadingSize.clear();
		int total = 0;
		for (int i = fpos ; i < lpos ; i++) {
			if (i < mSegList.getCount()) {
				Produce m = mSegList.get(i);
				if(m.getId().equals(0L)){
					// Offset is the segment's current size, and the rows to load are the letter's
					// count minus it, e.g. count 40 with 10 loaded adds 30 to the total.
					int offset = mSegList.getSize(m.alpha());
					mUuid = UUID.randomUUID().toString();
					String alpha = m.alpha();
					Alpha af = new Alpha(alpha, null);
					int c = mCount.result.get(alpha).intValue();
					int x = c - offset;
					total += x;
					mBatchLoadingAlphas.add(af);
					mBatchLoadingSize.put(af, offset);
					if("#".equals(alpha)){
					}
					if (total >= 50)
						break;
				}
			}
		}
				
			
		if (mBatchLoadingAlphas.size() > 0) {
			mLoadingAlpha = mBatchLoadingAlphas.get(0);
			int offset = mBatchLoadingSize.get(mLoadingAlpha);
			mBatchLoadingAlphas.remove(mLoadingAlpha);
			mBatchLoadingSize.remove(mLoadingAlpha);
			if (mLoadingAlpha != null) {
				String alpha = mLoadingAlpha.alpha;
				loadProduceList(alpha, offset);
			}
		}
	}

	/**
	 * mPageLoading is set before the request so that scroll, index and tap handlers cannot start a
	 * parallel load.
	 */
	private void loadProduceList(String alpha, int offset) {
		mPageLoading = true;
		// Letter loads pass an empty key and filter by letter; search does the reverse.
		ProduceModel.getInstance().searchProduce("", offset, alpha, this);
	}

	private void search() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
		reset();
		// Search results are appended to a segment with an empty letter in one request, and the
		// reply takes the LIST_PRODUCE path with an empty queue.
		mLoadingAlpha = new Alpha("", null);
		ProduceModel.getInstance().searchProduce(mSearchKey, 0, "", this);
	}

	/**
	 * Counts again, or searches again when a key is set. Pulling stays disabled until a reply or an error turns it
	 * back on.
	 */
	public void onRefresh(PullToRefreshBase refreshView) {
		Date now =new Date(System.currentTimeMillis());
		String label = CrmConstants.formatDate(now) ;
		// The last-updated label shows the time this refresh started.
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		this.gapiShowNonblockLoading(mLoadingLayout);
		if (StringUtils.isBlank(mSearchKey)) {
			ProduceModel.getInstance().countProduceByChar(mSearchKey, this);
		} else {
			search();
		}
	}

}
