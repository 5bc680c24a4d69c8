/*
 * Shows the user's messages in a pull-to-refresh list that pages through the server 30 rows at a
 * time. reload resets the offset and page and clears the rows. loadData first fills the project
 * cache when it is empty, since rows show their project path from it, and the LOAD_PROJECT reply
 * then asks MsgModel for messages. Each LOAD_MSG reply for the current offset is appended,
 * replaces the marked-new ids, advances mStart and rebuilds the adapter. The adapter's extra last
 * row asks for the next page when drawn, and mLoadingMore keeps one page request in flight.
 */
package com.zentevio.mobile.epms.msg;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.epms.BaseActivity;
import com.zentevio.mobile.epms.BaseFragment;
import com.zentevio.mobile.epms.EpmsModel;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.SyncSymbal;
import com.zentevio.mobile.epms.domain.Message;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.domain.Task;
import com.zentevio.mobile.epms.project.ProjectModel;
import com.zentevio.mobile.epms.project.ProjectNodeView;
import com.zentevio.mobile.epms.projectdetail.ProjectDetailActivity;
import com.zentevio.mobile.epms.task.LoadTask;
import com.zentevio.mobile.epms.task.TaskDetailActivity;
import com.zentevio.mobile.epms.task.TaskModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class MsgListFrag extends BaseFragment implements OnFetchListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private PullToRefreshListView mPullRefreshListView = null;
	private ListView mListView = null;
	private MsgAdapter msgAdapter = null;
	/**
	 * Every row received since the last reload; the adapter copies it when built.
	 */
	private List<Message> mMessageList = null;
	/**
	 * Ids whose rows show the new badge. Each LOAD_MSG reply replaces it, and opening a task or
	 * project clears it.
	 */
	private List<Long> mMarkMsgIdList = null;

	/**
	 * Offset for the next request: the start of the last accepted reply plus the rows it held.
	 */
	private long mStart;
	private long mTotal;
	/**
	 * Page number sent with each request, reset to 1 by reload and raised by loadMore.
	 */
	private long mCurrentPage = 1;
	/**
	 * Footer position seen when the next page was requested, used to scroll back after the adapter
	 * is rebuilt.
	 */
	private int mCurrentSelection = 0;
	private Calendar mTodayCalendar;
	/**
	 * True while a page request is pending; loadMore does nothing until a reply or error clears
	 * it.
	 */
	private boolean mLoadingMore;
	/**
	 * Records that a LOAD_MSG reply arrived, which triggers the adapter rebuild at the end of
	 * onFetch.
	 */
	private SyncSymbal mSyncSymbal;
	private TextView mEmptyTextView;
	/**
	 * Message whose task was tapped, read when LOAD_TASK returns to find its project.
	 */
	private Message mCurMsg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.l_epms_msg_list, null);
		mEmptyTextView = (TextView) rl.findViewById(R.id.emptyList);

		mPullRefreshListView = (PullToRefreshListView) rl.findViewById(R.id.msgPullRefreshListView);
		mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_label));

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull is off while reloading so a second refresh cannot start. It is turned back
				// on when the LOAD_MSG reply or an error arrives.
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				reload();
				((BaseActivity) getActivity()).gapiFireGlobalEvt("epms_et_createUnreadMsgNum", null);
			}
		});

		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setScrollbarFadingEnabled(true);
		mSyncSymbal = new SyncSymbal();
		mTodayCalendar = Calendar.getInstance(Locale.CHINA);
		mMessageList = new ArrayList<Message>();
		mMarkMsgIdList = new ArrayList<Long>();
		// Page 0 and mLoadingMore true keep the footer from requesting pages before reload sets
		// the first page.
		mCurrentPage = 0;
		mLoadingMore = true;
		mStart = 0;
		return rl;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A LOGIN notification reaches onFetch, which calls reload.
		EpmsModel.getInstance().listenOnLoginSuccess(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// On resume the list reloads only when MsgModel asks for it.
		if (MsgModel.getInstance().isRequestReload()) {
			mLoadingMore = true;
			reload();
		}
	}

	public void reload() {
		mStart = 0;
		mCurrentPage = 1;
		// Replies are appended, so old rows must be dropped or the first page would show twice.
		mMessageList.clear();
		loadData();
	}

	private void loadData() {
		getBaseActivity().gapiShowLoadingAlert(getLogTag());
		List<Project> projects = ProjectModel.getInstance().getProjects();
		// Rows need ProjectModel's projects for their path. A null cache is loaded first, and its
		// LOAD_PROJECT reply sends the message request.
		if (projects == null) {
			ProjectModel.getInstance().loadProjects(this);
		} else {
			MsgModel.getInstance().listMsg(mStart, mCurrentPage, this);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.task) {
			mCurMsg = (Message) v.getTag();
			// Only messages with a task id load anything; the LOAD_TASK reply then opens the task.
			// Clearing the marks hides every new badge.
			if (mCurMsg.gettId() != null) {
				TaskModel.getInstance().loadTask(mCurMsg.gettId(), mCurMsg.getpCreatorUid(), this);
				mMarkMsgIdList.clear();
				msgAdapter.notifyDataSetChanged();
			}

		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (PostType.LOGIN == posttype) {
			reload();
		}
		// A reply for another offset, such as a page requested before a refresh, is dropped.
		if (PostType.LOAD_MSG == posttype && ((ListUserMessage) obj).start != mStart) {
			return;
		}
		if (PostType.LOAD_MSG == posttype) {
			getBaseActivity().gapiHideLoadingAlert(getLogTag());
			mSyncSymbal.add(PostType.LOAD_MSG);
			ListUserMessage listMsg = (ListUserMessage) obj;
			// The empty text shows only when the very first page has no rows.
			if (mStart == 0 && listMsg.root.size() == 0) {
				mEmptyTextView.setVisibility(View.VISIBLE);
			} else {
				mEmptyTextView.setVisibility(View.GONE);
			}
			mMessageList.addAll(listMsg.root);
			mMarkMsgIdList.clear();
			// Marks come from the latest reply only and are not merged with earlier pages.
			mMarkMsgIdList.addAll(listMsg.msgIdsList);
			if (mStart <= ((ListUserMessage) obj).start) {

				// Example: a reply with start 0 and 30 rows sets mStart to 30, and a next reply
				// with start 30 and 12 rows sets it to 42.
				mStart = ((ListUserMessage) obj).start + listMsg.root.size();
			}
			// Total row count on the server, used by hasMore.
			mTotal = ((ListUserMessage) obj).total;
			mLoadingMore = false;
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			// Turns pull-to-refresh back on after onRefresh disabled it.
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		if (PostType.LOAD_TASK == posttype) {
			mSyncSymbal.add(PostType.LOAD_TASK);
			LoadTask loadTask = (LoadTask) obj;
			Task task = loadTask.root;
			try {
				JSONObject messageBody = new JSONObject();

				// The project comes from the cache by the tapped message's project id. It and the
				// task go as JSON to TaskDetailActivity, and any exception is logged at info level
				// and swallowed.
				Project project = ProjectModel.getInstance().getProject(mCurMsg.getpId());
				String projectJson = MobileJsonUtil.getGson().toJson(project);
				messageBody.put("projectJson", projectJson);
				String taskJson = MobileJsonUtil.getGson().toJson(task);
				messageBody.put("taskJson", taskJson);

				IGcontext.ProcParam p = new IGcontext.ProcParam(TaskDetailActivity.class.getName(), "", messageBody, null, null);
				BaseActivity cla = getBaseActivity();
				cla.gapiSendMsgToProcFall(p);

			} catch (Exception e) {
				Log.i(ProjectNodeView.class.getSimpleName(), String.valueOf(e.getMessage()));
			}
		} else if (PostType.LOAD_PROJECT == posttype) {
			MsgModel.getInstance().listMsg(mStart, mCurrentPage, this);
		}
		// MsgAdapter copies the list when built, so a new adapter is needed to show appended rows.
		// The first page scrolls to the top and later pages return to the footer position.
		if (mSyncSymbal.check(PostType.LOAD_MSG)) {
			mSyncSymbal.clearSymbal();
			msgAdapter = new MsgAdapter(mMessageList);
			mListView.setAdapter(msgAdapter);
			if (mCurrentPage == 1) {
				mListView.setSelection(0);
			} else {
				mListView.setSelection(mCurrentSelection);
			}
		}

	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		// Both error paths clear the loading flag so the footer can request again, hide the alert,
		// end any refresh and re-enable pulling.
		mLoadingMore = false;
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
		if (mPullRefreshListView.isRefreshing()) {
			mPullRefreshListView.onRefreshComplete();
		}
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		mLoadingMore = false;
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
		if (mPullRefreshListView.isRefreshing()) {
			mPullRefreshListView.onRefreshComplete();
		}
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	// 30 messages per page
	private boolean hasMore() {
		int pageCount;
		// Ceiling of total over 30. Example: 65 rows gives 65 % 30 = 5, so 3 pages, and hasMore is
		// true on page 2 but false on page 3. 60 rows gives 2 pages, and 0 rows gives none.
		if (mTotal % 30L > 0) {
			pageCount = (int) (mTotal / 30L + 1);
		} else {
			pageCount = (int) (mTotal / 30L);
		}
		return pageCount > mCurrentPage;
	}

	private void loadMore() {
		// The page number is raised before the request, and mLoadingMore stops the footer, drawn
		// again and again, from sending duplicates.
		if (hasMore() && !mLoadingMore) {
			mLoadingMore = true;
			mCurrentPage++;
			MsgModel.getInstance().listMsg(mStart, mCurrentPage, this);
		}

	}

	/**
	 * Row views looked up once and kept as the row view's tag for recycling.
	 */
	private final class ViewHolder {
		LinearLayout projectTitleBar;
		TextView task;
		TextView time;
		TextView name;
		ImageView newFrag;

		View loadingLayout;

		public ViewHolder(View v) {
			projectTitleBar = (LinearLayout) v.findViewById(R.id.projectTitleBar);
			task = (TextView) v.findViewById(R.id.task);
			time = (TextView) v.findViewById(R.id.time);
			name = (TextView) v.findViewById(R.id.name);
			newFrag = (ImageView) v.findViewById(R.id.newFrag);
			loadingLayout = v.findViewById(R.id.loadingLayout);
		}
	}

	/**
	 * Lists a copy of the given messages plus one footer row at the end.
	 */
	public class MsgAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Message> list = new ArrayList<Message>();

		public MsgAdapter(List<Message> list) {
			this.list.addAll(list);
		}

		@Override
		public int getCount() {
			return list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The footer position has no message: it yields a null item and id 0.
			return position == list.size() ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position == list.size() ? 0 : list.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflater is created lazily from the host activity on the first row.
			if (inflater == null) {
				inflater = LayoutInflater.from(getBaseActivity());
			}
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.l_epms_list_item_msg, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
				// The click listener is set once per inflated row; the message tag is refreshed on
				// every bind.
				holder.task.setOnClickListener(MsgListFrag.this);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.projectTitleBar.setTag(getItem(position));
			// Recycled rows still hold the previous row's project path, so it is cleared before
			// rebuilding.
			holder.projectTitleBar.removeAllViews();
			holder.task.setTag(getItem(position));
			// The badge starts hidden and shows only for ids in mMarkMsgIdList.
			holder.newFrag.setVisibility(View.INVISIBLE);
			// Footer row: the message body is hidden and the spinner shows while pages remain.
			// Drawing this row records its position and asks for the next page.
			if (position == list.size()) {
				convertView.findViewById(R.id.message).setVisibility(View.GONE);
				if (hasMore()) {
					holder.loadingLayout.setVisibility(View.VISIBLE);
				} else {
					holder.loadingLayout.setVisibility(View.GONE);
				}
				mCurrentSelection = position;
				loadMore();
			} else {
				convertView.findViewById(R.id.message).setVisibility(View.VISIBLE);
				holder.loadingLayout.setVisibility(View.GONE);

				Project p = ProjectModel.getInstance().getProject(list.get(position).getpId());
				// Build the project path from the innermost project up to its root
				while (p != null) {
					// The id is captured so the click handler can look up the project again at
					// click time.
					final long projectId = p.getId();
					TextView projectTitleView = (TextView) getBaseActivity().getLayoutInflater().inflate(R.layout.l_epms_list_item_project_title, null);
					projectTitleView.setText(p.getpName());
					projectTitleView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								Project p = ProjectModel.getInstance().getProject(projectId);
								JSONObject messageBody = new JSONObject();
								String projectJson = MobileJsonUtil.getGson().toJson(p);
								messageBody.put("projectJson", projectJson);
								IGcontext.ProcParam proc = new IGcontext.ProcParam(ProjectDetailActivity.class.getName(), "", messageBody, null, null);
								BaseActivity cla = getBaseActivity();
								cla.gapiSendMsgToProcFall(proc);
								mMarkMsgIdList.clear();
								msgAdapter.notifyDataSetChanged();

							} catch (Exception e) {
								Log.i(ProjectNodeView.class.getSimpleName(), String.valueOf(e.getMessage()));
							}
						}
					});
					holder.projectTitleBar.addView(projectTitleView, 0);
					p = ProjectModel.getInstance().getProject(p.getpParentId());
					if (p != null) {
						projectTitleView.setText("/" + projectTitleView.getText().toString());
					}
				}

				holder.task.setText(list.get(position).gettName());
				Calendar createday = Calendar.getInstance(Locale.CHINA);
				createday.setTime(list.get(position).getCreateTime());
				// Same day and year as mTodayCalendar, which is set once when the view is created,
				// shows the time. Otherwise month/day shows, so a message from another day reads
				// like 03/14.
				if (createday.get(Calendar.DAY_OF_YEAR) == mTodayCalendar.get(Calendar.DAY_OF_YEAR) && createday.get(Calendar.YEAR) == mTodayCalendar.get(Calendar.YEAR)) {
					holder.time.setText(DateFormat.format("kk:mm", list.get(position).getCreateTime()));
				} else {
					holder.time.setText(DateFormat.format("MM/dd", list.get(position).getCreateTime()));
				}
				String fromUname = list.get(position).getFromUname();
				// The subject is HTML-unescaped, and the sender name plus a space goes first when
				// present.
				String subject = StringEscapeUtils.unescapeHtml(list.get(position).getSubject());
				holder.name.setText((StringUtils.isEmpty(fromUname) ? "" : (fromUname + " ")) + subject);
				if (mMarkMsgIdList.contains(list.get(position).getId())) {
					holder.newFrag.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}

	}
}
