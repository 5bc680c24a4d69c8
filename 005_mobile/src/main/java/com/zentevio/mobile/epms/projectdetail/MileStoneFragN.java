/*
 * Shows a project's header (name, responsible leaders, icon) above a scrollable tree of
 * milestones, their tasks and subtasks, and loads the tasks in batches as the user scrolls near
 * the bottom. Each batch is a transaction with its own UUID: batchLoad pages through the
 * milestones in list order and then the project-level tasks, batchLoadSubTask fetches subtasks,
 * batchLoadAtt checks attachments, and batchLoadSucc commits the counts and redraws the tree.
 * Every model reply arrives in onFetch, which drops replies whose UUID is not the current
 * transaction's and moves the chain one step on. Global task and milestone events patch or rebuild
 * the same tree container, guarded by the updateScrolling flag.
 */
package com.zentevio.mobile.epms.projectdetail;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.epms.BaseFragment;
import com.zentevio.mobile.epms.BusinessLevelException;
import com.zentevio.mobile.epms.EpmsConstants;
import com.zentevio.mobile.epms.EpmsModel;
import com.zentevio.mobile.epms.IProject;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.SyncSymbal;
import com.zentevio.mobile.epms.domain.Attachment;
import com.zentevio.mobile.epms.domain.Milestone;
import com.zentevio.mobile.epms.domain.Task;
import com.zentevio.mobile.epms.domain.User;
import com.zentevio.mobile.epms.member.ListLeader;
import com.zentevio.mobile.epms.member.MemberModel;
import com.zentevio.mobile.epms.milestone.MileStoneModel;
import com.zentevio.mobile.epms.scrolltree.ScrollTree;
import com.zentevio.mobile.epms.task.CheckTaskAttachment;
import com.zentevio.mobile.epms.task.ListIcoAttachment;
import com.zentevio.mobile.epms.task.TaskModel;
import com.zentevio.mobile.epms.tree.TreeNodeContainer;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Acts as the OnFetchListener for its own model calls, so each request's reply or error returns to
 * onFetch, ohterErr or statusCodeErr and is told apart by its post type ordinal.
 */
public class MileStoneFragN extends BaseFragment implements OnFetchListener {

	private TextView project;
	private TextView principal;
	private SyncSymbal sync;
	/**
	 * Gates the subtask step: locked before each subtask request and checked when its reply
	 * arrives.
	 */
	private SyncSymbal subsync;
	/**
	 * Locked once for each attachment check sent, one per creator uid, and checked as replies
	 * arrive before the batch is committed.
	 */
	private SyncSymbal attsync;
	private ImageView projectImg;
	private IProject iproject;
	private IGcontext.GlobalEvtListener mlistener;
	private IGcontext.GlobalEvtListener glistener;
	private IGcontext.GlobalEvtListener dlistener;

	/**
	 * Every top-level task received by any batch; the task-change listener searches it to find a
	 * task's previous milestone.
	 */
	private List<Task> mTaskLst;
	private List<Task> mStaskLst;
	private List<Milestone> mMilestoneList;
	/**
	 * Per batch, maps a creator uid to the set of tAttRandom values to check, so one attachment
	 * request goes out per creator.
	 */
	private Map<Long, Set<Long>> attachMark;
	private LinearLayout mLayout;
	private ScrollTree scrollTree = null;
	/**
	 * Holds milestones, tasks and subtasks as tree nodes; the scroll tree is built from its roots
	 * and redrawn after each change.
	 */
	private TreeNodeContainer ctn = new MilestoneNodeContainer();
	private ScrollView scroll;
	private LinearLayout scrollInner;
	private ScrollView scrollWrapper;
	/**
	 * Content height of the list and visible height of the scroll view, compared on each drag to
	 * detect that the bottom is near.
	 */
	private Integer scrollInnerLength;
	private Integer scrollWrapperLength;
	/**
	 * True from the start of a batch until it commits or fails; blocks new batches and stops the
	 * subtask and attachment steps when false.
	 */
	private boolean batchLoading = false;
	/**
	 * Index into mMilestoneList where the next batch resumes, updated only when a batch commits.
	 */
	private int currentLoadingMsIndex = 0;
	private SyncSymbal transactionBatchLoadSync;
	private int transactionLoadingMsIndex = 0;
	/**
	 * Identifies the running batch; replies and errors carrying another UUID are ignored.
	 */
	private String transactionUUID = null;
	/**
	 * Working copy of loadedMs for the running batch, so a failed batch leaves the committed
	 * counts unchanged.
	 */
	private Map<Long, Long> transactionLoadedMs;
	private List<Task> transactionTaskList;
	private List<Task> transactionSubTaskList;
	/**
	 * Committed tasks loaded per milestone id; totalMs holds each milestone's total count, with -1
	 * meaning not yet known.
	 */
	private Map<Long, Long> loadedMs;
	private Map<Long, Long> totalMs;
	/**
	 * Tasks gathered in the running batch; batchLoad keeps requesting until this reaches 30.
	 */
	private int batchLoadedSize;
	private LinkedHashMap<Long, SyncSymbal> batchSyncMap;
	/**
	 * Set once the last page of project-level tasks is requested, after which scrolling starts no
	 * more batches.
	 */
	private boolean batchLoadFinished = false;
	private boolean scrollViewInited = false;

	/**
	 * True while the tree is being changed, so doBeforeBatchLoad starts no batch in the middle of
	 * an update.
	 */
	private Boolean updateScrolling = false;
	private TaskTreeNodeViewProvider provider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
		super.onCreateView(inflater, parent, savedInstanceState);
		mLayout = (LinearLayout) inflater.inflate(R.layout.l_epms_project, null);
		scroll = (ScrollView) mLayout.findViewById(R.id.scroll);

		scrollInner = (LinearLayout) scroll.findViewById(R.id.list);
		// Read before layout, these are zero; the touch listener re-reads both on every drag.
		scrollInnerLength = scrollInner.getMeasuredHeight();
		scrollWrapper = scroll;
		scrollWrapperLength = scrollWrapper.getBottom() - scrollWrapper.getTop();
		initScroll();
		// The sync objects and lists must exist before the first model call below, whose reply is
		// handled in onFetch.
		sync = new SyncSymbal();
		subsync = new SyncSymbal();
		attsync = new SyncSymbal();
		transactionBatchLoadSync = new SyncSymbal();
		mTaskLst = new ArrayList<Task>();
		mStaskLst = new ArrayList<Task>();
		mMilestoneList = new ArrayList<Milestone>();
		transactionTaskList = new ArrayList<Task>();
		transactionSubTaskList = new ArrayList<Task>();
		attachMark = new HashMap<Long, Set<Long>>();
		// The hosting activity must implement IProject, or this cast throws.
		iproject = (IProject) getBaseActivity();
		// Starts the chain: the milestone reply builds the per-milestone maps and begins the first
		// batch.
		MileStoneModel.getInstance().listMileStone(iproject.getProject().getId(), iproject.getProject().getpCreatorUid(), this);
		mlistener = new IGcontext.GlobalEvtListener() {
			public void exe(final String eventId, final JSONObject eventBody) {
				if ("EPMS_ET_SAVE_MILESTONE".equals(eventId)) {

					// Saving a milestone resets the lists, the tree and the paging and re-requests
					// milestones. The LOAD_MILESTONE branch then rebuilds the per-milestone maps.
					mTaskLst = new ArrayList<Task>();
					mStaskLst = new ArrayList<Task>();
					mMilestoneList = new ArrayList<Milestone>();
					ctn = new MilestoneNodeContainer();
					// With this false, the next updateScroll adds the milestones again and builds
					// a new scroll tree over the fresh container.
					scrollViewInited = false;
					batchLoadFinished = false;
					currentLoadingMsIndex = 0;
					sync.clear();
					subsync.clear();
					// 整棵树得reload
					subsync.lock(PostType.LOAD_SUB_TASK);
					MileStoneModel.getInstance().listMileStone(iproject.getProject().getId(), iproject.getProject().getpCreatorUid(), MileStoneFragN.this);
				}
			}
		};

		/*
		 * 监听，然后进行载入子任务，附件，最后刷新进行界面 有可能在滚动得时候， 或者在加载数据得时候，触发这个刷新list tree请求，和滚动得列表有不兼容的问题
		 * 解决方式是 停止滚动得状态 冻结这里的代码执行，这样就不会冲突了。
		 */
		glistener = new IGcontext.GlobalEvtListener() {
			public void exe(final String eventId, final JSONObject eventBody) {
				if ("EPMS_ET_SAVE_TASK".equals(eventId) || "EPMS_ET_UPDATE_TASK".equals(eventId) || "EPMS_ET_CHGPROC_TASK".equals(eventId)) {
					AsyncTask<Object, Object, Object> at = new AsyncTask<Object, Object, Object>() {
						@Override
						protected Object doInBackground(Object... obj) {
							try {
								// Waits five seconds on the background thread before reading the
								// event and requesting anything.
								Thread.sleep(5000);
								String taskJson = eventBody.optString("taskJson");
								final Task ntask = MobileJsonUtil.getGson().fromJson(taskJson, Task.class);
								final List<Task> sntasks = new ArrayList<Task>();
								// Checks the single changed task's attachment by its tAttRandom
								// before loading its subtasks.
								TaskModel.getInstance().checkTaskAttachment(UUID.randomUUID().toString(), String.valueOf(ntask.gettAttRandom()), ntask.getpCreatorUid(), new OnFetchListener() {
									public void onFetch(final int posttypeOrdinal, final Object obj) {
										CheckTaskAttachment checkatt = (CheckTaskAttachment) obj;
										// A missing key or a false value both leave hasAttach
										// false.
										if (checkatt.root.get(ntask.gettAttRandom()) != null && checkatt.root.get(ntask.gettAttRandom()) == true) {
											ntask.setHasAttach(true);
										} else {
											ntask.setHasAttach(false);
										}
										// 这里载入任务的拥有的子任务
										List<Long> stIds = new ArrayList<Long>();
										// A one-element id list, so the subtask reply holds only
										// this task's subtasks.
										stIds.add(ntask.getId());
										ProjectDetailModel.getInstance().listSubTask(UUID.randomUUID().toString(), stIds, ntask.getpId(), ntask.getpCreatorUid(), new OnFetchListener() {
											public void onFetch(final int posttypeOrdinal, final Object obj) {
												ListSubTask listSubTask = (ListSubTask) obj;
												// 可能包含好多子任务
												for (List<Task> stasks : listSubTask.subMap.values()) {
													if (stasks != null) {
														sntasks.addAll(stasks);
													}
												}
												// While updateScrolling is true, doBeforeBatchLoad
												// will not start a batch against the tree being
												// changed.
												synchronized (updateScrolling) {
													String uuid = UUID.randomUUID().toString();
													getBaseActivity().gapiShowLoadingAlert(uuid);
													updateScrolling = true;
													boolean milestoneChanged = false;
													Task otask = null;
													// Finds the already-loaded copy of the task to
													// compare its milestone with the new one.
													for (Task etask : mTaskLst) {
														if (etask.equals(ntask)) {
															// Any difference counts: null to 5, 5 to 7 and 5 to
															// null all mark a change, while null to null does
															// not.
															if ((etask.gettMilestoneId() == null && ntask.gettMilestoneId() != null)
																	|| (etask.gettMilestoneId() != null && !etask.gettMilestoneId().equals(ntask.gettMilestoneId()))) {
																// 里程碑有所变化
																milestoneChanged = true;
																otask = etask;
															}
															break;
														}
													}
													if (milestoneChanged) {
														/*
														 * 里程碑有所变化,需要先从树中移除旧节点
														 */
														ctn.remove(otask);
													}
													// The new task and each of its subtasks are added
													// whether or not the milestone changed.
													ctn.add(ntask);
													for (Task stask : sntasks) {
														ctn.add(stask);
													}
													scrollTree.refresh();
													// Measuring with a zero spec lets the views report
													// their new heights, so the bottom check in the
													// touch listener sees the added rows.
													scrollInner.measure(0, 0);
													scrollWrapper.measure(0, 0);
													updateScrolling = false;
													getBaseActivity().gapiHideLoadingAlert(uuid);
												}
											}

											public void statusCodeErr(ZentevioRestapiRes ret) {
											}

											public void ohterErr(int httpCode, Exception e) {
											};
										});
									}

									public void statusCodeErr(ZentevioRestapiRes ret) {
									}

									public void ohterErr(int httpCode, Exception e) {
									};
								});

							} catch (InterruptedException ie) {
								// 线程睡眠被中断时记录日志
								Log.i(getLogTag(), ie.toString());
							}
							return null;
						}

						protected void onProgressUpdate(Object unused) {
							;
						}

						@Override
						protected void onPostExecute(Object result) {
							;
						}
					};
					// The whole fetch chain above runs from this background task's doInBackground.
					at.execute(null, null, null);
				}
			}
		};

		getBaseActivity().gapiAddGlobalEvtListener("EPMS_ET_SAVE_MILESTONE", mlistener);
		getBaseActivity().gapiAddGlobalEvtListener("EPMS_ET_SAVE_TASK", glistener);
		getBaseActivity().gapiAddGlobalEvtListener("EPMS_ET_UPDATE_TASK", glistener);
		getBaseActivity().gapiAddGlobalEvtListener("EPMS_ET_CHGPROC_TASK", glistener);

		dlistener = new IGcontext.GlobalEvtListener() {
			public void exe(final String eventId, final JSONObject eventBody) {
				if ("EPMS_ET_DELETE_TASK".equals(eventId)) {
					// 其实非常简单, 简单粗暴的remove
					String taskJson = eventBody.optString("taskJson");
					// Removes the deleted task's node from the tree and redraws, with no server
					// request.
					Task dtask = MobileJsonUtil.getGson().fromJson(taskJson, Task.class);
					synchronized (updateScrolling) {
						updateScrolling = true;
						ctn.remove(dtask);
						scrollTree.refresh();
						scrollInner.measure(0, 0);
						scrollWrapper.measure(0, 0);
						updateScrolling = false;
					}
				}
			}
		};
		getBaseActivity().gapiAddGlobalEvtListener("EPMS_ET_DELETE_TASK", dlistener);

		project = getBaseActivity().gapiFindTextView(R.id.project, mLayout);
		project.setText(iproject.getProject().getpName());
		principal = getBaseActivity().gapiFindTextView(R.id.principal, mLayout);
		projectImg = getBaseActivity().gapiFindImageView(R.id.projectImg, mLayout);
		// The leader and icon replies both return to onFetch and fill the header views.
		MemberModel.getInstance().listLeadersProject(iproject.getProject().getId(), iproject.getProject().getpCreatorUid(), this);
		Long attId = EpmsConstants.getRootProject(iproject.getProject().getId()).getpIconId();
		// The icon is requested only when the root project has an icon attachment id.
		if (attId != null) {
			TaskModel.getInstance().listIcoAttachment(iproject.getProject().getpCreatorUid(), attId, this);
		}
		return mLayout;
	}

	@Override
	public void onDestroyView() {
		// The listeners are added with each view in onCreateView, so they leave with it.
		getBaseActivity().gapiDelGlobalEvtListener("EPMS_ET_SAVE_MILESTONE", mlistener);
		getBaseActivity().gapiDelGlobalEvtListener("EPMS_ET_SAVE_TASK", glistener);
		getBaseActivity().gapiDelGlobalEvtListener("EPMS_ET_UPDATE_TASK", glistener);
		getBaseActivity().gapiDelGlobalEvtListener("EPMS_ET_CHGPROC_TASK", glistener);
		getBaseActivity().gapiDelGlobalEvtListener("EPMS_ET_DELETE_TASK", dlistener);
		super.onDestroyView();
	}

	public void onFetch(final int posttypeOrdinal, final Object obj) {

		// Maps the ordinal back to its post type to pick the branch below.
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (PostType.LOAD_MILESTONE == posttype) {
			sync.add(PostType.LOAD_MILESTONE);
			mMilestoneList.addAll(((List<Milestone>) obj));
			// Appends a milestone with id 0 as the last entry; batchLoad treats that last slot as
			// the project-level task request.
			Milestone emptyMs = new Milestone();
			emptyMs.setId(0L);
			mMilestoneList.add(emptyMs);
			batchSyncMap = new LinkedHashMap<Long, SyncSymbal>();
			totalMs = new LinkedHashMap<Long, Long>();
			loadedMs = new LinkedHashMap<Long, Long>();
			for (Milestone ms : mMilestoneList) {
				batchSyncMap.put(ms.getId(), new SyncSymbal());
				// Every milestone starts with an unknown total of -1 and 0 committed tasks.
				totalMs.put(ms.getId(), -1L);
				loadedMs.put(ms.getId(), 0L);
			}

			// 拉取可滚动部分
			doBeforeBatchLoad();

		} else if (PostType.LOAD_MILESTONE_TASK == posttype) {
			ListMilestoneTask listMsTask = (ListMilestoneTask) obj;

			// A reply from an earlier or failed batch has a different UUID and is dropped here.
			if (this.transactionUUID.equals(listMsTask.UUID)) {
				this.transactionBatchLoadSync.add(PostType.LOAD_MILESTONE_TASK);
				// The reply carries the milestone's full total, replacing -1 so later calls page
				// through it.
				totalMs.put(listMsTask.msid, listMsTask.total);
				if (listMsTask.root != null) {
					transactionTaskList.addAll(listMsTask.root);
					mTaskLst.addAll(listMsTask.root);
					batchLoadedSize = batchLoadedSize + listMsTask.root.size();
					// If 12 tasks were loaded for this milestone and the reply holds 30, the
					// working count becomes 42.
					transactionLoadedMs.put(listMsTask.msid, transactionLoadedMs.get(listMsTask.msid) + listMsTask.root.size());
				}

				// Continues the chain: request the next page or milestone, or move on to subtasks.
				batchLoad();

			}

		} else if (PostType.LOAD_SUB_TASK == posttype) {

			ListSubTask listSubTask = (ListSubTask) obj;

			if (this.transactionUUID.equals(listSubTask.UUID)) {
				// Records this subtask reply so the check below can tell whether the step is
				// complete.
				subsync.add(PostType.LOAD_SUB_TASK);
				ListSubTask lst = (ListSubTask) obj;
				for (List<Task> stasks : lst.subMap.values()) {
					if (stasks != null) {
						transactionSubTaskList.addAll(stasks);
						mStaskLst.addAll(stasks);
					}
				}

				// 状态判定。
				if (subsync.check()) {
					batchLoadSubTaskSucc();
				}
			}

		} else if (PostType.LOAD_PROJECT_TASK == posttype) {

			ListMilestoneTask listPrjTask = (ListMilestoneTask) obj;

			if (this.transactionUUID.equals(listPrjTask.UUID)) {
				this.transactionBatchLoadSync.add(PostType.LOAD_PROJECT_TASK);
				// Same handling as a milestone page, for the id 0 slot that stands for
				// project-level tasks.
				totalMs.put(listPrjTask.msid, listPrjTask.total);
				if (listPrjTask.root != null) {
					transactionTaskList.addAll(listPrjTask.root);
					mTaskLst.addAll(listPrjTask.root);
					batchLoadedSize = batchLoadedSize + listPrjTask.root.size();
					transactionLoadedMs.put(listPrjTask.msid, transactionLoadedMs.get(listPrjTask.msid) + listPrjTask.root.size());
				}

				batchLoad();

			}
		} else if (PostType.LOAD_PROJECT_LEADER == posttype) {
			ListLeader leader = (ListLeader) obj;
			StringBuilder names = new StringBuilder();
			if (leader.root != null) {
				for (User user : leader.root) {
					if (names.length() > 0) {
						names.append(",").append(user.getName());
					} else {
						names.append(user.getName());
					}
				}
			}
			// Leader names are joined by commas, so leaders A and B show as the label text
			// followed by "A,B".
			principal.setText(getString(R.string.staff_reponsible_) + names);
		} else if (PostType.CHECK_TASK_ATTACHMENT == posttype) {
			CheckTaskAttachment checkatt = (CheckTaskAttachment) obj;
			if (this.transactionUUID.equals(checkatt.UUID)) {
				attsync.add(PostType.CHECK_TASK_ATTACHMENT);
				for (Task task : transactionTaskList) {
					// Only tasks whose tAttRandom maps to true are changed; batchLoadAtt has
					// already set every task to false.
					if (checkatt.root.get(task.gettAttRandom()) != null && checkatt.root.get(task.gettAttRandom()) == true) {
						task.setHasAttach(true);
					}
				}

				for (Task task : transactionSubTaskList) {
					if (checkatt.root.get(task.gettAttRandom()) != null && checkatt.root.get(task.gettAttRandom()) == true) {
						task.setHasAttach(true);
					}
				}
				// When the check passes after this reply, the batch moves on to commit.
				if (attsync.check()) {
					batchLoadAttSucc();
				}
			}
		} else if (PostType.LIST_ICO_ATTACHMENT == posttype) {
			ListIcoAttachment icoAttachment = (ListIcoAttachment) obj;
			Attachment attachment = icoAttachment.attachment;
			// The image URL is built from the attachment's pId and random, name and file id, then
			// has the auth parameter added before loading.
			String http = EpmsConstants.genImgUrl(attachment.getpId() + "/" + attachment.getRandom(), attachment.getName(), attachment.getFileId());
			http = EpmsConstants.addAuthParam2Url(http);
			ThumbnailUtil.getInstance().loadImageByUrl(http, projectImg);
		}
	}

	private void initScroll() {
		scroll.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:

						// 批量加载中不再进行该操作。
						if (!batchLoading) {
							// Distance the content is scrolled down from its top.
							int top = scroll.getScrollY();

							// 接近底部时触发下一批加载
							scrollInnerLength = scrollInner.getMeasuredHeight();
							scrollWrapperLength = scrollWrapper.getBottom() - scrollWrapper.getTop();
							// With a content height of 1000 and a visible height of 600, a scroll
							// of 390 gives 600+390+20=1010, which is over 1000 and starts a batch.
							if (scrollWrapperLength + top + 20 > scrollInnerLength) {
								doBeforeBatchLoad();
							}
						}

						break;
					default:
						break;
				}
				// Returning false lets the ScrollView still handle the drag and scroll.
				return false; // 继续传递事件，不拦截
			}
		});
	}

	private void updateScroll() {
		Log.i(getLogTag(), "updateScroll");

		// Milestones are added only on the first build, so they become the tree's top nodes once.
		if (!scrollViewInited) {
			for (Milestone ms : mMilestoneList) {
				ctn.add(ms);
			}
		}

		// Only this batch's tasks are added; earlier batches are already in the container.
		for (Task task : transactionTaskList) {
			ctn.add(task);
		}
		for (Task stask : transactionSubTaskList) {
			ctn.add(stask);
		}

		if (!scrollViewInited) {
			provider = new TaskTreeNodeViewProvider(getBaseActivity(), EpmsModel.getInstance().getUid());
			// The tree is built from the container's roots once; later batches only refresh it.
			scrollTree = new MilestoneScrollTree(getBaseActivity(), scroll, ctn.listRoots(), -1, provider);
			scrollViewInited = true;
		} else {
			scrollTree.refresh();
		}
		// Remeasures so the touch listener's height check reflects the rows just added.
		scrollInner.measure(0, 0);
		scrollWrapper.measure(0, 0);

	}

	private void batchLoad() {
		// Keeps requesting while the batch holds fewer than 30 tasks or the
		// transactionBatchLoadSync check fails, unless loading is finished; otherwise the batch
		// goes on to subtasks.
		if (!this.batchLoadFinished && (this.batchLoadedSize < 30 || !transactionBatchLoadSync.check())) {
			Log.i("transactionLoadingMsIndex", String.valueOf(transactionLoadingMsIndex));
			// Every entry but the last is a real milestone; the last, with id 0, is handled in the
			// else branch.
			if (transactionLoadingMsIndex < mMilestoneList.size() - 1) {
				Milestone ms = mMilestoneList.get(transactionLoadingMsIndex);

				long msid = ms.getId();
				// Total still unknown: the first request for this milestone fetches its first
				// tasks and, in the reply, its total.
				if (totalMs.get(msid) < 0) {
					transactionBatchLoadSync.lock(PostType.LOAD_MILESTONE_TASK);
					ProjectDetailModel.getInstance().listMilestoneTask(transactionUUID, ms.getId(), ms.getpId(), iproject.getProject().getpCreatorUid(), 0L, 1L, this);
				} else if (totalMs.get(msid) > transactionLoadedMs.get(msid)) {
					long start = transactionLoadedMs.get(msid);
					// The page is the loaded count divided by 30, so 60 loaded tasks ask for page
					// 2 starting at 60.
					long currentPage = start / 30;

					transactionBatchLoadSync.lock(PostType.LOAD_MILESTONE_TASK);
					ProjectDetailModel.getInstance().listMilestoneTask(transactionUUID, ms.getId(), ms.getpId(), iproject.getProject().getpCreatorUid(), start, currentPage, this);
					// With 60 loaded and a total of 75, 60+30 exceeds 75, so this is the last page
					// and the index moves to the next milestone.
					if ((transactionLoadedMs.get(msid) + 30) > totalMs.get(msid)) {
						// 下一个
						transactionLoadingMsIndex++;
					}
				} else if (totalMs.get(msid).equals(transactionLoadedMs.get(msid))) {
					transactionLoadingMsIndex++;
					// Recursing skips each fully loaded milestone in turn until a request is sent
					// or the last slot is reached.
					batchLoad();
				}

			} else {
				// The id 0 slot: the project-level tasks are paged here in the same way as a
				// milestone.
				long msid = 0;
				if (totalMs.get(msid) < 0) {

					transactionBatchLoadSync.lock(PostType.LOAD_PROJECT_TASK);
					ProjectDetailModel.getInstance().listProjectTask(transactionUUID, iproject.getProject().getId(), iproject.getProject().getpCreatorUid(), 0L, 1L, this);
				} else if (totalMs.get(msid) > transactionLoadedMs.get(msid)) {
					long start = transactionLoadedMs.get(msid);
					long currentPage = start / 30;
					transactionBatchLoadSync.lock(PostType.LOAD_PROJECT_TASK);
					ProjectDetailModel.getInstance().listProjectTask(transactionUUID, iproject.getProject().getId(), iproject.getProject().getpCreatorUid(), start, currentPage, this);
					if ((transactionLoadedMs.get(msid) + 30) > totalMs.get(msid)) {
						// Once the last project page is requested, the whole load is marked
						// finished, so later scrolls never start another batch. Its reply goes on
						// to the subtasks through batchLoad.
						this.batchLoadFinished = true;
					}
				} else if (totalMs.get(msid).equals(transactionLoadedMs.get(msid))) {
					// Nothing is left to page, so the load is finished and the batch goes straight
					// to subtasks.
					this.batchLoadFinished = true;
					batchLoadSubTask();
				}
			}
		} else {
			// 批量加载子任务
			batchLoadSubTask();

		}

	}

	private void batchLoadSubTask() {
		// Does nothing if the batch has already failed and cleared batchLoading.
		if (batchLoading) {
			List<Long> tIds = new ArrayList<Long>();
			if (transactionTaskList.size() > 0) {
				for (Task task : transactionTaskList) {
					tIds.add(task.getId());
				}
				// 取第一个任务的项目id
				long pid = transactionTaskList.get(0).getpId();
				subsync.lock(PostType.LOAD_SUB_TASK);
				ProjectDetailModel.getInstance().listSubTask(transactionUUID, tIds, pid, iproject.getProject().getpCreatorUid(), this);
			} else {
				// With no tasks in this batch, the subtask step completes at once.
				batchLoadSubTaskSucc();
			}

		}
	}

	private void batchLoadSubTaskSucc() {
		batchLoadAtt();
	}

	private void batchLoadAtt() {
		if (batchLoading) {

			for (Task task : transactionTaskList) {
				// 按照pCreatorUid，和附件ID来进行拆分
				if (attachMark.get(task.getpCreatorUid()) == null) {
					Set<Long> mark = new HashSet<Long>();
					attachMark.put(task.getpCreatorUid(), mark);
				}
				Set<Long> mark = attachMark.get(task.getpCreatorUid());
				mark.add(task.gettAttRandom());
				// Every task starts without an attachment; the replies set it back to true where
				// the server reports one.
				task.setHasAttach(false);
			}

			for (Task stask : transactionSubTaskList) {
				// 按照pCreatorUid，和附件ID来进行拆分
				if (attachMark.get(stask.getpCreatorUid()) == null) {
					Set<Long> mark = new HashSet<Long>();
					attachMark.put(stask.getpCreatorUid(), mark);
				}
				Set<Long> mark = attachMark.get(stask.getpCreatorUid());
				mark.add(stask.gettAttRandom());
				stask.setHasAttach(false);
			}

			// With no tasks and no subtasks there is nothing to check, so the batch commits at
			// once.
			if (attachMark.keySet().size() > 0) {
				for (Long pCreatorUid : attachMark.keySet()) {
					Set<Long> mark = attachMark.get(pCreatorUid);
					StringBuilder sb = new StringBuilder();
					boolean comma = false;
					for (Long id : mark) {
						if (comma == true) {
							sb.append(",");
						}
						sb.append(id);
						comma = true;
					}
					String tIds = sb.toString();
					// One lock per request, so attsync's check waits for every creator's reply.
					attsync.lock(PostType.CHECK_TASK_ATTACHMENT);
					TaskModel.getInstance().checkTaskAttachment(transactionUUID, tIds, pCreatorUid, this);
				}
			} else {
				this.batchLoadAttSucc();
			}

		}
	}

	private void batchLoadAttSucc() {
		batchLoadSucc();
	}

	private void batchLoadSucc() {
		// Commits the batch's counts; only milestone ids already in loadedMs are copied.
		for (Long msid : loadedMs.keySet()) {
			loadedMs.put(msid, transactionLoadedMs.get(msid));
		}
		// The next batch resumes at the milestone this one reached.
		this.currentLoadingMsIndex = transactionLoadingMsIndex;
		synchronized (this.updateScrolling) {
			updateScrolling = true;
			updateScroll();
			updateScrolling = false;

		}
		// Hides the loading alert shown under this transaction's UUID.
		getBaseActivity().gapiHideLoadingAlert(transactionUUID);
		batchLoading = false;

	}

	private void batchLoadFail() {
		// Both flags are cleared so the next scroll near the bottom retries from the last
		// committed counts.
		batchLoading = false;
		batchLoadFinished = false;
		getBaseActivity().gapiHideLoadingAlert(transactionUUID);
		Toast t = Toast.makeText(this.getBaseActivity(), getString(R.string.network_recover), Toast.LENGTH_LONG);
		t.show();
	}

	private void doBeforeBatchLoad() {
		/* 是否允许进行本次批量加载 */
		if (!batchLoading && !batchLoadFinished && !updateScrolling) {

			batchLoading = true;
			// A fresh UUID makes any late reply from a previous batch fail the UUID checks in
			// onFetch.
			this.transactionUUID = UUID.randomUUID().toString();
			this.batchLoadedSize = 0;
			this.transactionBatchLoadSync.clear();
			this.subsync.clear();
			/* 复制一份已加载得里程碑信息进行事务处理 */
			this.transactionLoadedMs = new HashMap<Long, Long>();
			transactionLoadingMsIndex = currentLoadingMsIndex;
			this.attsync.clear();
			this.attachMark.clear();
			this.transactionTaskList.clear();
			this.transactionSubTaskList.clear();
			// The batch works on a copy of the committed counts, which batchLoadSucc copies back
			// on success.
			for (Long msid : loadedMs.keySet()) {
				transactionLoadedMs.put(msid, loadedMs.get(msid));
			}
			this.transactionLoadedMs.put(0L, loadedMs.get(0L));

			// 增加对话框。
			getBaseActivity().gapiShowLoadingAlert(transactionUUID);

			batchLoad();

		}
	}

	public void ohterErr(final int httpCode, final Exception e) {
		// A failure ends the batch only when the error's message is the current transaction UUID
		// and its post type is one of the four batch steps.
		if (e instanceof BusinessLevelException) {
			BusinessLevelException be = (BusinessLevelException) e;
			if (this.transactionUUID != null && this.transactionUUID.equals(be.getMessage())
					&& (be.getPosttype() == PostType.LOAD_MILESTONE_TASK.ordinal() || be.getPosttype() == PostType.LOAD_PROJECT_TASK.ordinal() || be.getPosttype() == PostType.LOAD_SUB_TASK
							.ordinal() || be.getPosttype() == PostType.CHECK_TASK_ATTACHMENT.ordinal())) {

				batchLoadFail();
			}

		}
		// Also hides an alert keyed by the log tag, whatever the error was.
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
	};

	public void statusCodeErr(final ZentevioRestapiRes ret) {
		// Hides only the alert keyed by the log tag; it does not end a running batch.
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
	}
}
