/*
 * Shows the clients matching the hosting activity's search condition as a letter-grouped list that
 * is loaded in batches. A count request first fills the list with one placeholder client (id 0)
 * per letter. Letters are then fetched one request at a time: each reply handled in onFetch
 * appends a batch to alphaLoading and starts the next queued letter until batchLoadingAlpha is
 * empty. Scrolling, jumping through the letter slider and tapping a placeholder all start more
 * fetches, and pagerLoading stops a second request from starting while one is pending.
 */
package com.zentevio.mobile.crm.criteria;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.client.ClientActivity;
import com.zentevio.mobile.crm.client.ClientModel;
import com.zentevio.mobile.crm.component.alphalist.CrmSimpleAlphaView;
import com.zentevio.mobile.crm.component.alphalist.CrmSimpleAlphaViewHelper;
import com.zentevio.mobile.crm.contact.ContactActivity;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.list.Count;
import com.zentevio.mobile.crm.list.ListClient;
import com.zentevio.mobile.crm.list.SegList;
import com.zentevio.mobile.crm.opp.OppModel;
import com.zentevio.mobile.library.component.alphalist.Alpha;
import com.zentevio.mobile.library.component.alphalist.SimpleAlphaView;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Lists the clients matching a search condition, grouped by initial letter and loaded in batches.
 * Selecting a client opens its contact or client page.
 */
public class CriteriaListFrag extends BaseFragment implements View.OnClickListener, OnFetchListener,
		SimpleAlphaView.OnSimpleAlphaChangedListener {
	protected ViewGroup layout;
	protected ListView listView;
	protected BaseAdapter adapter;
	protected ViewGroup noresult;
	protected ViewGroup loadingLayout; // Loading layout
	protected TextView overlay;// The letter shown on top when the
								// slider is touched
	protected WindowManager windowManager;// Display letters

	/**
	 * Clients grouped by letter and shared with the adapter; a client with id 0 is a placeholder
	 * for a letter whose rows are not loaded yet.
	 */
	private SegList<Client> seglist;
	/**
	 * Same object as this, for use inside anonymous listeners, where this means the listener.
	 */
	private CriteriaListFrag _this;
	protected LayoutInflater inflater;
	/**
	 * Queue of letters still to fetch, taken from the front one at a time; batchLoadingSize holds
	 * the offset for each, and both are always removed from together.
	 */
	protected List<Alpha> batchLoadingAlpha;
	protected Map<Alpha, Integer> batchLoadingSize;
	/**
	 * Tag of the latest list request; ohterErr clears the loading state for a LIST_CLIENT failure
	 * only when its message equals this value.
	 */
	protected String uuid = "";
	protected boolean pagerLoading = false;// Paging loading flag; no new
											// page is requested while set
	protected Alpha alphaLoading = null;

	protected CrmSimpleAlphaView alphaView = null;
	protected CrmSimpleAlphaViewHelper alphaViewHelper = null;
	protected CrmSimpleAlphaViewHelper alphaViewHelperR = null;
	/**
	 * Posted through handler to hide the letter overlay after a delay.
	 */
	protected OverlayThread overlayThread = null;
	protected Map<String, Integer> alphaIndexer = new HashMap<String, Integer>();// a
																					// map
																					// for
																					// indexing
	protected boolean overlayInited = false;

	/**
	 * Set from the condition in onCreateView: search type 0 stays 0, types 1 and 2 both become 1,
	 * and any other value leaves -1.
	 */
	protected int searchType = -1;

	protected Handler handler = new Handler();

	/**
	 * Per-letter totals from the COUNT_CLIENT reply; autoLoading reads them to work out how many
	 * rows of a letter are still missing.
	 */
	protected Count count;

	/**
	 * Last state from the scroll listener; onScroll loads more only while this is touch scroll or
	 * fling.
	 */
	protected int SCROLL_STATE;

	protected ICondition icondition;

	/**
	 * Builds the views, gives the shared seglist to the adapter, links both slider helpers to
	 * alphaView, and then asks for the per-letter counts. The list stays empty until onFetch gets
	 * the COUNT_CLIENT reply.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		_this = this;
		this.inflater = inflater;
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_criteria_list, null);
		listView = (ListView) layout.findViewById(R.id.listView);
		noresult = (ViewGroup) layout.findViewById(R.id.noresult);

		loadingLayout = (ViewGroup) inflater.inflate(R.layout.l_crmm_loading, null);

		seglist = new SegList<Client>();
		adapter = new ClientListAdapter(seglist);
		batchLoadingAlpha = new ArrayList<Alpha>();
		batchLoadingSize = new HashMap<Alpha, Integer>();

		listView.setAdapter(adapter);

		alphaView = (CrmSimpleAlphaView) layout.findViewById(R.id.alphaView);
		alphaViewHelper = (CrmSimpleAlphaViewHelper) layout.findViewById(R.id.alphaViewHelper);
		alphaViewHelperR = (CrmSimpleAlphaViewHelper) layout.findViewById(R.id.alphaViewHelperR);
		alphaViewHelper.setAlphaView(alphaView);
		alphaViewHelperR.setAlphaView(alphaView);

		overlayThread = new OverlayThread();

		// The hosting activity must implement ICondition, or this cast throws ClassCastException.
		icondition = (ICondition)this.getBaseActivity();
		if(icondition.getCondition().getSearchType().equals(new Byte((byte) 0))) {
			searchType = 0;
		} else if(icondition.getCondition().getSearchType().equals(new Byte((byte) 1))) {
			searchType = 1;
		} else if(icondition.getCondition().getSearchType().equals(new Byte((byte) 2))) {
			searchType = 1; 
		}
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				SCROLL_STATE = scrollState;

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only load more while the user is scrolling
				if (!pagerLoading && (SCROLL_STATE == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || SCROLL_STATE == AbsListView.OnScrollListener.SCROLL_STATE_FLING)) {
					// Passes the visible range as [first, first + visible), with the end excluded.
					CriteriaListFrag.this.autoLoading(firstVisibleItem, firstVisibleItem + visibleItemCount);
				}
			}
		});

		// The reply arrives in onFetch as COUNT_CLIENT, and errors arrive in statusCodeErr or
		// ohterErr.
		ClientModel.getInstance().countClientConditionByChart(icondition.getCondition().getId(), this);
		
		return layout;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Guards initOverlay so the overlay window is added only once, even when the fragment is
		// started again.
		if (!overlayInited) {
			initOverlay();
			overlayInited = true;
		}
	}

	/**
	 * Removes the overlay window added in initOverlay, so it expects onStart to have run and set
	 * windowManager.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		windowManager.removeView(overlay);
	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * Handles two kinds of reply: COUNT_CLIENT sets up the placeholders and starts the first
	 * batch, and LIST_CLIENT appends a batch and chains the next one.
	 */
	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);

		// Queues letters in key order until at least 50 rows are queued. For example, counts A=30,
		// B=25, C=10 queue A (initTotal 30) and B (55), then skip C. Letters with 0 rows still get
		// a placeholder but are never queued.
		if (posttype == PostType.COUNT_CLIENT) {
			int initTotal = 0;// Number of items queued for the initial load
			count = (Count) obj;
			for (String alpha : count.result.keySet()) { // One placeholder
															// entry per
															// letter
				int total = count.result.get(alpha).intValue();
				Alpha af = new Alpha(alpha, null);
				Client empty = new Client();
				// Id 0 marks the placeholder, and its name is the letter itself; the adapter and
				// autoLoading both check for id 0.
				empty.setId(0L);
				empty.setName(alpha);
				seglist.add(af, total, empty);
				if (initTotal < 50 && total > 0) {
					batchLoadingAlpha.add(af);
					// Offset 0, because nothing of this letter has been loaded yet.
					batchLoadingSize.put(af, 0);
					initTotal += total;
				}
			}

			alphaView.setAlphaso(new ArrayList<>(seglist.keySet()));
			alphaView.setOnSimpleAlphaChangedListener(_this);

			// Starts only the first queued letter; the rest are fetched one after another as
			// LIST_CLIENT replies come in.
			if (batchLoadingAlpha.size() > 0) {
				alphaLoading = batchLoadingAlpha.get(0);
				int offset = batchLoadingSize.get(alphaLoading);
				// Taken off the queue before the request, so the reply handler picks up the next
				// letter.
				batchLoadingAlpha.remove(alphaLoading);
				batchLoadingSize.remove(alphaLoading);
				if (alphaLoading != null) {
					String alpha = alphaLoading.alpha;
					// The "#" group is sent as the localized OTHER string instead.
					if ("#".equals(alpha)) {
						alpha = getString(R.string.OTHER);
					}
					
					uuid = UUID.randomUUID().toString();
					// Search type 0 asks with flags 0,0 and type 2 with 1,1, while type 4 goes
					// through OppModel with only the offset and condition id.
					if(icondition.getCondition().getSearchType().equals((byte)0)) {
						ClientModel.getInstance().listClientForConditionFromIdx(uuid, alpha, null, offset, 0, 0, icondition.getCondition().getId(), this);
					} else if(icondition.getCondition().getSearchType().equals((byte)2)) {
						ClientModel.getInstance().listClientForConditionFromIdx(uuid, alpha, null, offset, 1, 1, icondition.getCondition().getId(), this);
					} else if(icondition.getCondition().getSearchType().equals((byte)4)) {
						OppModel.getInstance().searchByOpportunity(this, offset, icondition.getCondition().getId());
					}
					
					pagerLoading = true;
					getBaseActivity().gapiShowNonblockLoading(loadingLayout);
				}
			} else {
				pagerLoading = false;
				getBaseActivity().gapiHideNonblockLoading();

				noresult.setVisibility(View.VISIBLE);
				alphaView.setVisibility(View.INVISIBLE);
				alphaViewHelper.setVisibility(View.INVISIBLE);
				alphaViewHelperR.setVisibility(View.INVISIBLE);
			}
		}

		// Appends the batch to the letter in alphaLoading, then either starts the next queued
		// letter or, once the queue is empty, refreshes the adapter once and toggles the no-result
		// view.
		if (posttype == PostType.LIST_CLIENT) {
			ListClient listClient = (ListClient) obj;
			if (listClient.list != null) {
				// A null list adds nothing, but the chain still goes on to the next queued letter.
				seglist.add(alphaLoading, listClient.list);
			}
			if (batchLoadingAlpha.size() > 0) {
				alphaLoading = batchLoadingAlpha.get(0);
				int offset = batchLoadingSize.get(alphaLoading);
				batchLoadingAlpha.remove(alphaLoading);
				batchLoadingSize.remove(alphaLoading);
				if (alphaLoading != null) {
					String alpha = alphaLoading.alpha;
					if ("#".equals(alpha)) {
						alpha = getString(R.string.OTHER);
					}
					
					uuid = UUID.randomUUID().toString();
					if(icondition.getCondition().getSearchType().equals((byte)0)) {
						ClientModel.getInstance().listClientForConditionFromIdx(uuid, alpha, null, offset, 0, 0, icondition.getCondition().getId(), this);
					} else if(icondition.getCondition().getSearchType().equals((byte)2)) {
						ClientModel.getInstance().listClientForConditionFromIdx(uuid, alpha, null, offset, 1, 1, icondition.getCondition().getId(), this);
					}

					pagerLoading = true;
					getBaseActivity().gapiShowNonblockLoading(loadingLayout);
				}
			} else {// All queued batches are loaded
				pagerLoading = false;
				// The adapter is refreshed only here, after the whole queue is loaded, not after
				// each batch.
				adapter.notifyDataSetChanged();
				getBaseActivity().gapiHideNonblockLoading();
				
				if(seglist.getCount() > 0) {
					noresult.setVisibility(View.INVISIBLE);
					alphaView.setVisibility(View.VISIBLE);
					alphaViewHelper.setVisibility(View.VISIBLE);
					alphaViewHelperR.setVisibility(View.VISIBLE);
				} else {
					noresult.setVisibility(View.VISIBLE);
					alphaView.setVisibility(View.INVISIBLE);
					alphaViewHelper.setVisibility(View.INVISIBLE);
					alphaViewHelperR.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		// Clears the flag so scrolling can start new requests; any letters still queued stay
		// queued until the next autoLoading clears them.
		pagerLoading = false;
		getBaseActivity().gapiHideNonblockLoading();
	}

	/**
	 * Only BusinessLevelException is handled. A LIST_CLIENT failure counts only if it belongs to
	 * the current request (its message equals uuid), so an older, replaced request cannot clear
	 * the loading state. A COUNT_CLIENT failure always clears it.
	 */
	@Override
	public void ohterErr(int httpCode, Exception e) {
		if (e instanceof BusinessLevelException) {
			BusinessLevelException be = (BusinessLevelException) e;
			if (be.getPosttype() == PostType.LIST_CLIENT) {
				if (be.getMessage().equals(uuid)) {
					pagerLoading = false;
					getBaseActivity().gapiHideNonblockLoading();
				}
			}
			if (be.getPosttype() == PostType.COUNT_CLIENT) {
				pagerLoading = false;
				getBaseActivity().gapiHideNonblockLoading();
			}
		}
	}

	/**
	 * Caches a row's subviews on the recycled row view through setTag, so findViewById runs only
	 * when a row is first inflated.
	 */
	private final class ViewHolder {
		ViewGroup tagWrap;
		TextView tag;
		TextView contact;

		public ViewHolder(View v) {
			tagWrap = (ViewGroup) v.findViewById(R.id.tagWrap);
			tag = (TextView) v.findViewById(R.id.tag);
			contact = (TextView) v.findViewById(R.id.contact);
		}
	}

	/**
	 * Reads the same SegList that the fragment fills, so new rows appear once notifyDataSetChanged
	 * is called.
	 */
	public class ClientListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private SegList<Client> segs;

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
			// Placeholder rows return id 0.
			return segs.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (inflater == null) {
				inflater = LayoutInflater.from(getBaseActivity());
			}

			// A row is a placeholder when its client id is 0.
			final boolean empty;
			final Client client = seglist.get(position);
			if (client.getId().equals(0L)) {
				empty = true;
			} else {
				empty = false;
			}

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.l_crmm_contact_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (empty) {
				// Placeholders show a prompt to tap and load, instead of a name.
				holder.contact.setText(getString(R.string.loading_click));
			} else {
				holder.contact.setText(segs.get(position).getName());
			}
			// The letter header is shown only on the first row of each letter group and is hidden
			// on recycled rows elsewhere.
			if (segs.isTopOfSeg(position)) {
				holder.tag.setText(segs.get(position).alpha());
				holder.tagWrap.setVisibility(View.VISIBLE);
			} else {
				holder.tagWrap.setVisibility(View.GONE);
			}

			// The listener is set again on each bind so that it captures this row's position and
			// placeholder flag.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored while a request is pending.
					if (!pagerLoading) {
						if (empty) {
							// Placeholder entry: load the rest of this letter
							Client client = segs.get(position);
							// Rows already loaded for this letter, used as the offset so the fetch
							// carries on after them.
							int size = segs.getSize(client.alpha());
							uuid = UUID.randomUUID().toString();
							String alpha = client.alpha();
							if ("#".equals(alpha)) {
								alpha = getString(R.string.OTHER);
							}
							
							if(icondition.getCondition().getSearchType().equals((byte)0)) {
								ClientModel.getInstance().listClientForConditionFromIdx(uuid, alpha, null, size, 0, 0, icondition.getCondition().getId(), _this);
							} else if(icondition.getCondition().getSearchType().equals((byte)2)) {
								ClientModel.getInstance().listClientForConditionFromIdx(uuid, alpha, null, size, 1, 1, icondition.getCondition().getId(), _this);
							}
							
							pagerLoading = true;
							// Set after the request is sent; the LIST_CLIENT reply is appended to
							// this letter.
							alphaLoading = new Alpha(client.alpha(), null);
						} else {
							Intent intent = new Intent();
							Client client = segs.get(position);
							intent.putExtra("client", client);
							// Client type 0 opens ContactActivity and any other type opens
							// ClientActivity, each with the client in the "client" extra.
							if(client.getType() == 0) {
								IGcontext.ProcParam p = new IGcontext.ProcParam(ContactActivity.class.getName(), intent, null, null);
								getBaseActivity().gapiSendMsgToProc(p);
							} else {
								IGcontext.ProcParam p = new IGcontext.ProcParam(ClientActivity.class.getName(), intent, null, null);
								getBaseActivity().gapiSendMsgToProc(p);
							}
							
						}
					}
				}

			});

			return convertView;
		}

	}

	/**
	 * The overlay window is translucent, not touchable and not focusable, so touches pass through
	 * to the list underneath.
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.sav_alpha_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// Show the letter overlay on top of the window
		windowManager.addView(overlay, lp);
	}

	protected class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the touched letter and restarts the one-second hide timer, so quick touches keep the
	 * overlay visible until one second after the last one. It then jumps the list to that letter
	 * and loads the placeholders in about one screen from there.
	 */
	@Override
	public void OnSimpleAlphaChanged(String s) {
		if (s != null && s.trim().length() > 0) {
			overlay.setText(s);
			overlay.setVisibility(View.VISIBLE);
			handler.removeCallbacks(overlayThread);
			// Delay one second , to execute the overlayThread
			handler.postDelayed(overlayThread, 1000);

			if (seglist.getIndex(s) != null) {
				int position = seglist.getIndex(s);
				listView.setSelection(position);
				if (!pagerLoading) {
					// The number of visible rows minus one. For example, first 10 and last 19 give
					// 9, so positions position to position+8 are scanned.
					int total = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
					this.autoLoading(position, position + total);
				}
			}
		}
	}

	/**
	 * Replaces any pending queue with the placeholders found in [fpos, lpos). Each is queued with
	 * its loaded count as the offset, and the remaining rows are summed until at least 50. For
	 * example, A (total 40, loaded 0) adds 40 and B (total 30, loaded 10) adds 20, giving 60, so
	 * the scan stops after B. Only the first letter is requested here; onFetch fetches the rest.
	 */
	protected void autoLoading(int fpos, int lpos) {
		batchLoadingAlpha.clear();
		batchLoadingSize.clear();

		int batchTotal = 0;
		for (int position = fpos; position < lpos; position++) {
			// Positions past the end of the list are skipped, so the range may go beyond the list.
			if (position < seglist.getCount()) {
				Client client = seglist.get(position);
				if (client.getId().equals(0L)) {
					int size = seglist.getSize(client.alpha());
					uuid = UUID.randomUUID().toString();
					String alpha = client.alpha();

					Alpha af = new Alpha(alpha, null);
					// Relies on count from the COUNT_CLIENT reply already being set.
					int total = count.result.get(alpha);

					int left = total - size;
					batchTotal += left;

					batchLoadingAlpha.add(af);
					batchLoadingSize.put(af, size);

					if ("#".equals(alpha)) {
						alpha = getString(R.string.OTHER);
					}

					if (batchTotal >= 50) {
						break;// Stop once at least 50 items are queued
					}
				}
			}
		}

		if (batchLoadingAlpha.size() > 0) {
			alphaLoading = batchLoadingAlpha.get(0);
			int offset = batchLoadingSize.get(alphaLoading);
			batchLoadingAlpha.remove(alphaLoading);
			batchLoadingSize.remove(alphaLoading);
			if (alphaLoading != null) {
				String alpha = alphaLoading.alpha;
				if ("#".equals(alpha)) {
					alpha = getString(R.string.OTHER);
				}
				
				if(icondition.getCondition().getSearchType().equals((byte)0)) {
					ClientModel.getInstance().listClientForConditionFromIdx(uuid, alpha, null, offset, 0, 0, icondition.getCondition().getId(), this);
				} else if(icondition.getCondition().getSearchType().equals((byte)2)) {
					ClientModel.getInstance().listClientForConditionFromIdx(uuid, alpha, null, offset, 1, 1, icondition.getCondition().getId(), this);
				}
				
				pagerLoading = true;
				getBaseActivity().gapiShowNonblockLoading(loadingLayout);
			}
		}
	}
}
