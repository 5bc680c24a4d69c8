/*
 * Shows one task's detail page: its header fields, parent or subtask links, attachments and
 * activity log, plus the upload, delete and progress actions on them. The fragment starts with the
 * task held by the host activity and loads nothing until the login-success callback arrives. That
 * callback checks permissions and then calls initData. Every asynchronous reply comes back through
 * onFetch, which switches on a PostType ordinal. Logs and attachments arrive in pages of ten. They
 * are collected until the reported total is reached, sorted newest first, and then passed again to
 * onFetch under the matching LOAD_ALL type, which redraws them.
 */
package com.zentevio.mobile.epms.task;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.epms.AttLayoutAdapter;
import com.zentevio.mobile.epms.BaseActivity;
import com.zentevio.mobile.epms.BaseFragment;
import com.zentevio.mobile.epms.EpmsConstants;
import com.zentevio.mobile.epms.EpmsModel;
import com.zentevio.mobile.epms.ITask;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.UserInfo;
import com.zentevio.mobile.epms.domain.Attachment;
import com.zentevio.mobile.epms.domain.NewsLog;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.domain.Task;
import com.zentevio.mobile.epms.msg.NewsDetailActivity;
import com.zentevio.mobile.epms.newtask.NewTaskActivity;
import com.zentevio.mobile.epms.project.ProjectModel;
import com.zentevio.mobile.epms.projectdetail.ListSubTask;
import com.zentevio.mobile.epms.projectdetail.ProjectDetailActivity;
import com.zentevio.mobile.epms.projectdetail.ProjectDetailModel;
import com.zentevio.mobile.epms.running.DayTaskListFragN;
import com.zentevio.mobile.library.base.widget.roundprogressbar.RoundProgressBar;
import com.zentevio.mobile.library.component.URLImageParser;
import com.zentevio.mobile.library.component.UploadDlg;
import com.zentevio.mobile.library.component.UploadDlg.GcdFile;
import com.zentevio.mobile.library.component.UploadDlg.LocalFile;
import com.zentevio.mobile.library.component.UploadDlg.UploadGcdCb;
import com.zentevio.mobile.library.component.UploadDlg.UploadLocalCb;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobile.util.image.PicShowUtil;
import com.zentevio.mobile.util.image.PicShowUtil.PicPathCb;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.IGcontext.GlobalEvtListener;
import com.zentevio.mobileapp.framework.IGcontext.ProcParam;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment acts as the fetch listener for its TaskModel, ProjectDetailModel and EpmsModel
 * requests, and as the click listener for most rows it inflates, so both result handling and taps
 * arrive at onFetch and onClick.
 */
public class TaskFrag extends BaseFragment implements OnFetchListener, OnClickListener, OnLongClickListener {
	private LinearLayout mLogLayout;

	private RoundProgressBar mProgress;
	private TextView taskname;
	private TextView participant;
	private TextView creator;
	private TextView priority;
	private TextView milestone;
	private TextView starttime;
	private TextView deadline;
	private TextView address;
	private WebView webview;
	private ScrollView layout;
	/**
	 * Total reported by the first log page; LOAD_LOGS treats the log list as complete once
	 * mNewslog holds at least this many entries.
	 */
	private Long mLogTotal = 0L;
	/**
	 * Set only when the first attachment page reports more items than it returned, so when one
	 * page holds everything this stays 0 and the completeness check passes at once.
	 */
	private Long mAttTotal = 0L;
	private Task mTask;
	/**
	 * Ids of the attachments currently present; log taps use it to decide whether an attachment
	 * can still be opened, and refreshLogForAtt uses it to mark files as deleted.
	 */
	private Set<Long> mAttIds = new HashSet<Long>();
	/**
	 * Accumulates log pages; callers clear it before asking for page 1 because an empty list is
	 * how LOAD_LOGS recognises the first page.
	 */
	private List<NewsLog> mNewslog;
	private Button mAddAttBtn;
	private TableLayout mAttLayout;
	/**
	 * A TreeMap keyed by attachment id, so a page delivered twice or overlapping pages do not
	 * produce duplicate attachments.
	 */
	private Map<Long, Attachment> mAttMap;
	/**
	 * The list drawAttachments renders; fresh uploads are inserted at index 0 so they appear first
	 * without a re-sort.
	 */
	private List<Attachment> mAttachments;
	private ITask itask;
	private TableRow milestoneFrag;
	/**
	 * Set from the "edit" entry of judgePermission, where 1 means editable; it shows delete
	 * buttons on all attachments and lets any log be deleted from the detail screen.
	 */
	private boolean mIsEditable = false;
	private LayoutInflater mInflater;
	private AttLayoutAdapter mAttLayoutAdapter;
	/**
	 * Filled by LOAD_TASK; null means a top-level task, which is the case that loads and shows
	 * subtasks.
	 */
	private Task mParentTask;
	private LinearLayout mParentTaskLayout;
	private LinearLayout mParentLayout;
	private TextView copyman;
	
	private LinearLayout mSubTasksLayout;
	private TextView mSubTaskLabel;

	/**
	 * One listener instance registered under three event ids; it branches on the id it receives.
	 */
	private GlobalEvtListener glistener;
	/**
	 * Number of upload requests not yet answered; it is incremented per request and decremented on
	 * UPLOAD_ATT or on a JSON failure, and a full redraw waits until it reaches 0.
	 */
	private int mUploadingAttachmentCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mInflater = inflater;
		// Inflated with attachToRoot false because the view is returned to the framework at the
		// end of this method.
		layout = (ScrollView) inflater.inflate(R.layout.l_epms_task, container, false);

		mLogLayout = (LinearLayout) layout.findViewById(R.id.logs);

		mAddAttBtn = (Button) layout.findViewById(R.id.btnAddAtt);
		mAttLayout = (TableLayout) layout.findViewById(R.id.atts);
		mParentLayout=(LinearLayout)layout.findViewById(R.id.parentLayout);
		mParentTaskLayout = (LinearLayout) layout.findViewById(R.id.parentTaskLayout);
		mSubTaskLabel = (TextView) layout.findViewById(R.id.subTaskLabel);
		mSubTasksLayout = (LinearLayout) layout.findViewById(R.id.subTasksLayout);

		mAddAttBtn.setOnClickListener(this);

		mNewslog = new ArrayList<NewsLog>();
		mAttMap = new TreeMap<Long, Attachment>();
		mAttachments = new ArrayList<Attachment>();

		// The host activity must implement ITask; the cast throws ClassCastException otherwise,
		// and the task it supplies is shown until LOAD_TASK delivers a fresh copy.
		itask = (ITask) getBaseActivity();
		mTask = itask.getTask();
		
		// The adapter gets the same attachment table and this fragment; the upload branches in
		// onClick send their requests through its request and gcdRequest methods.
		mAttLayoutAdapter = new AttLayoutAdapter(getBaseActivity(), mTask, mAttLayout, this);
		mAttLayoutAdapter.setTask(mTask);

		taskname = getBaseActivity().gapiFindTextView(R.id.taskname, layout);
		taskname.setText(mTask.gettName());

		mProgress = (RoundProgressBar) layout.findViewById(R.id.progress);

		mProgress.setProgressAdapter(new TaskProgressAdapter(getBaseActivity(), 200));
		mProgress.setProgress(mTask.gettProgress());
		mProgress.getProgressAdapter().setStatus(mTask.gettStatus());
		mProgress.setOnClickListener(this);

		participant = getBaseActivity().gapiFindTextView(R.id.participant, layout);
		// Joins the comma-separated assigner names with ", " and skips empty pieces, so "a,,b"
		// becomes "a, b"; if the source string is empty the view keeps its layout text.
		if (!StringUtils.isEmpty(mTask.gettAssignerName())) {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (String s : mTask.gettAssignerName().split(",")) {
				if (StringUtils.isEmpty(s)) {
					continue;
				}

				if (!first) {
					sb.append(", ");
				}
				sb.append(s);
				first = false;
			}

			participant.setText(getString(R.string.staff_assigner_) + sb.toString());
		}

		copyman = getBaseActivity().gapiFindTextView(R.id.copyman, layout);
		// Same join for copy-to names, but the view is hidden when nothing is left after skipping
		// empty pieces, for example for ",,".
		if (!StringUtils.isEmpty(mTask.gettCopyUname())) {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (String s : mTask.gettCopyUname().split(",")) {
				if (StringUtils.isEmpty(s)) {
					continue;
				}

				if (!first) {
					sb.append(", ");
				}
				sb.append(s);
				first = false;
			}

			if (sb.length() > 0) {
				copyman.setText(getString(R.string.staff_copyto_) + sb.toString());
			} else {
				copyman.setVisibility(View.GONE);
			}

		} else {
			copyman.setVisibility(View.GONE);
		}

		creator = getBaseActivity().gapiFindTextView(R.id.creator, layout);
		creator.setText(getString(R.string.staff_creator_) + mTask.gettCreatorName());

		// The milestone row is revealed and its field assigned only for tasks without a parent id;
		// LOAD_TASK tests the same condition before touching milestone, which stays null
		// otherwise.
		if (mTask.gettParentId() == null) {
			milestoneFrag = (TableRow) layout.findViewById(R.id.milestoneFrag);
			milestoneFrag.setVisibility(View.VISIBLE);
			milestone = getBaseActivity().gapiFindTextView(R.id.milestone, layout);
			milestone.setText(mTask.gettMilestoneName());
		}

		priority = getBaseActivity().gapiFindTextView(R.id.priority, layout);
		// Priority 1, 2 and 3 map to high, middle and low, and null clears the text; any other
		// value leaves the layout's text as it is.
		if (mTask.gettPriovity() == null) {
			priority.setText("");
		} else if (mTask.gettPriovity() == 1) {
			priority.setText(getString(R.string.high));
		} else if (mTask.gettPriovity() == 2) {
			priority.setText(getString(R.string.middle));
		} else if (mTask.gettPriovity() == 3) {
			priority.setText(getString(R.string.low));
		}

		// Start time, deadline and address are only looked up here; LOAD_TASK fills them once the
		// full task has loaded.
		starttime = getBaseActivity().gapiFindTextView(R.id.starttime, layout);

		deadline = getBaseActivity().gapiFindTextView(R.id.deadline, layout);

		address = getBaseActivity().gapiFindTextView(R.id.address, layout);

		webview = (WebView) layout.findViewById(R.id.webview);

		// Data loading is driven by this subscription: the LOGIN branch of onFetch checks
		// permissions and only then calls initData.
		EpmsModel.getInstance().listenOnLoginSuccess(this);
		glistener = new GlobalEvtListener() {
			@Override
			public void exe(String eventId, JSONObject messageBody) {
				if ("EPMS_ET_UPDATE_TASK".equals(eventId)) {
					// A task update elsewhere clears the log and attachment state and reloads
					// everything through reset.
					reset();
				} else if ("EPMS_ET_DELETE_LOG".equals(eventId)) {
					// A log deleted from the detail screen is removed here by reusing the
					// DELETE_LOG branch; optLong gives 0 when the body has no "id", which matches
					// no log.
					onFetch(PostType.DELETE_LOG.ordinal(), messageBody.optLong("id"));
				} else if("EPMS_ET_CHGPROC_TASK".equals(eventId)&&mParentTask==null){
					mParentTaskLayout.setVisibility(View.GONE);
					List<Long> tids =new ArrayList<Long>();
					tids.add(mTask.getId());
					ProjectDetailModel.getInstance().listSubTask("UUID", tids, mTask.getpId(), mTask.getpCreatorUid(), TaskFrag.this);
				}
			}
		};

		getBaseActivity().gapiAddGlobalEvtListener("EPMS_ET_UPDATE_TASK", glistener);
		getBaseActivity().gapiAddGlobalEvtListener("EPMS_ET_DELETE_LOG", glistener);
		getBaseActivity().gapiAddGlobalEvtListener("EPMS_ET_CHGPROC_TASK", glistener);

		return layout;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.progress) {
			// 点击进度不做处理
		} else if (view.getId() == R.id.attchImg) {// 图片下载
			// Image and name views sit inside the row that drawAttachment tags with its
			// Attachment, so both read the attachment from the parent and open it the same way.
			ViewGroup vg = (ViewGroup) view.getParent();
			if (vg.getTag() instanceof Attachment) {
				Attachment attch = (Attachment) vg.getTag();
				openFile(attch.getpCreatorUid(), attch.getName(), attch.getFileSize(), attch.getId(), EpmsConstants.isImg(attch.getFileSuffix()));
			}
		} else if (view.getId() == R.id.attchName) {// 文件点击时下载
			ViewGroup vg = (ViewGroup) view.getParent();
			if (vg.getTag() instanceof Attachment) {
				Attachment attch = (Attachment) vg.getTag();
				openFile(attch.getpCreatorUid(), attch.getName(), attch.getFileSize(), attch.getId(), EpmsConstants.isImg(attch.getFileSuffix()));
			}
		} else if (view.getId() == R.id.log) {// 点击日志条目
			// Log rows are tagged with their NewsLog by drawLogs and by the DELETE_LOG rebuild.
			if (view.getTag() instanceof NewsLog) {
				NewsLog u = (NewsLog) view.getTag();
				try {
					boolean isEnableAttach = false;
					// A log of message type 7 holds the attachment as JSON in its description and
					// opens the file directly, but only while the attachment id is still in
					// mAttIds; otherwise the detail screen opens.
					if (u.getMsgType() != null && u.getMsgType().equals(7)) {
						// If the description is not valid JSON, the JSONException skips the
						// detail-screen branch as well, so the tap only logs the error.
						JSONObject jo = new JSONObject(u.getLogDescription());
						Long attchId = jo.optLong("id");
						if (mAttIds.contains(attchId)) {
							openFile(jo.optLong("creatorUid", 0L), jo.optString("name"), jo.optLong("fileSize"), attchId, EpmsConstants.isImg(jo
											.optString("fileSuffix")));
							isEnableAttach = true;
						}
					}

					if (!isEnableAttach) {
						JSONObject messageBody = new JSONObject();
						String newslogJson = MobileJsonUtil.getGson().toJson(u);
						messageBody.put("newslogJson", newslogJson);
						String attIdsJson = MobileJsonUtil.getGson().toJson(mAttIds);
						messageBody.put("attIdsJson", attIdsJson);
						// canDelete is 1 when the user may edit the task or wrote the log, else 0;
						// the log and the current attachment ids are passed as Gson JSON strings.
						messageBody.put("canDelete", (mIsEditable || u.getuId().equals(EpmsModel.getInstance().getUid())) ? 1 : 0);

						ProcParam procParam = new ProcParam(NewsDetailActivity.class.getName(), "", messageBody, null, null);

						getBaseActivity().gapiSendMsgToProc(procParam);
					}

				} catch (JSONException je) {
					Log.e(getLogTag(), je.getMessage());
				}

			}

		} else if (view.getId() == R.id.btnAddAtt) {
			// Local files, documents and pictures share uploadLocalCb, camera shots use a callback
			// that first runs the image through PicShowUtil, and GcdFile selections use their own
			// callback.
			UploadDlg uploadDlg = UploadDlg.create(getBaseActivity());
			UploadLocalCb uploadLocalCb = new UploadLocalCb() {
				public void select(List<LocalFile> localFiles) {
					for (LocalFile localFile : localFiles) {
						// Files larger than MAX_FILE are skipped with a
						// toast, and the rest of the selection still uploads.
						if (localFile.getSize() > EpmsConstants.MAX_FILE) {// 25M
							Toast.makeText(getBaseActivity(), "附件不能大于25M", Toast.LENGTH_SHORT).show();
							continue;
						}

						try {
							// The counter goes up before the request is made and down again if
							// building the JSON fails, so it counts only requests that were
							// actually sent.
							mUploadingAttachmentCount++;
							JSONObject j = new JSONObject();
							j.put("fullPath", localFile.fullPath);
							mAttLayoutAdapter.request(j);
						} catch (JSONException je) {
							mUploadingAttachmentCount--;
							Log.e(getLogTag(), je.getMessage());
						}
					}
				}
			};
			
			UploadLocalCb uploadCameraCb = new UploadLocalCb() {
				public void select(List<LocalFile> localFiles) {
					for (LocalFile f : localFiles) {
						// Each camera file is first processed by PicShowUtil.genPicPath with the
						// fixed arguments shown, and the new path is uploaded in progressFin, so a
						// photo is counted only once that callback runs.
						PicShowUtil.genPicPath(f.fullPath, 1024, 768, 50, 
								getActivity(), new PicPathCb() {
							public void progressFin(String newPath) {
								try {
									mUploadingAttachmentCount++;
									JSONObject j = new JSONObject();
									j.put("fullPath", newPath);
									mAttLayoutAdapter.request(j);
								} catch (JSONException je) {
									mUploadingAttachmentCount--;
									Log.e(getLogTag(), je.getMessage());
								}
							}
							// Progress reports from image processing are ignored.
							public void progress(long done, long total) {}
						});
					}
				}
			};
			
			uploadDlg.setUploadLocalCb(uploadLocalCb);
			uploadDlg.setUploadCameraCb(uploadCameraCb);
			uploadDlg.setUploadDocCb(uploadLocalCb);
			uploadDlg.setUploadPicCb(uploadLocalCb);

			UploadGcdCb uploadGcdCb = new UploadGcdCb() {
				@Override
				public void select(List<GcdFile> gcdFiles) {
					for (GcdFile gcdFile : gcdFiles) {
						// GcdFile selections get the same size limit; no JSON is built here, so
						// the counter is incremented with no rollback path.
						if (gcdFile.getSize() > EpmsConstants.MAX_FILE) {// 25M
							Toast.makeText(getBaseActivity(), "附件不能大于25M", Toast.LENGTH_SHORT).show();
							continue;
						}

						mUploadingAttachmentCount++;
						mAttLayoutAdapter.gcdRequest(gcdFile);
					}
				}
			};
			uploadDlg.setUploadGcdCb(uploadGcdCb);

			uploadDlg.show();
		} else if (view.getId() == R.id.attchDel) {
			// The delete button's parent row carries the Attachment. The row is removed from the
			// table right after the request is sent, without waiting for the DELETE_ATT reply.
			TableRow trow = (TableRow) view.getParent();
			if (trow.getTag() instanceof Attachment) {
				Attachment attch = (Attachment) trow.getTag();
				deleteAttachment(attch);
				TableLayout table = (TableLayout) trow.getParent();
				table.removeView(trow);
			}
		}

	}

	@Override
	public boolean onLongClick(View view) {
		// Returns false so long presses are not consumed.
		return false;
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		// Converts the ordinal back to a PostType; each branch then casts obj to the type that its
		// request delivers.
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (PostType.LOGIN == posttype) {
			// The permission map's "edit" value must be 1 to make the page editable; initData runs
			// only after this answer, so delete buttons are drawn with the right rights.
			EpmsModel.getInstance().judgePermission(mTask.getpId(), mTask.getId(), new HcAsyncTaskPostExe<Map<String, Integer>>() {
				@Override
				protected void ok(Map<String, Integer> data) {
					mIsEditable = data.get("edit") == 1 ? true : false;
					initData();
				}
			});

		} else if (PostType.LOAD_TASK == posttype) {
			LoadTask lt = (LoadTask) obj;
			// Replaces the activity-supplied task with the freshly loaded one; from here on mTask,
			// not itask.getTask(), backs the header.
			mTask = lt.root;
			mParentTask = lt.parentTask;

			// The project is looked up in ProjectModel and serialized here, so tapping the project
			// row sends the JSON captured now to ProjectDetailActivity.
			final Project p = ProjectModel.getInstance().getProject(mTask.getpId());

			final String projectJson = MobileJsonUtil.getGson().toJson(p);
			View projectLayout=mParentLayout.findViewById(R.id.projectLayout);
			TextView projectName = (TextView) projectLayout.findViewById(R.id.projectName);
			String pname = DayTaskListFragN.getPProjectName(p.getId());
			projectName.setText(pname);
			projectLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						JSONObject messageBody = new JSONObject();
						messageBody.put("projectJson", projectJson);
						ProcParam procParam = new ProcParam(ProjectDetailActivity.class.getName(), "", messageBody, null, null);
						BaseActivity baseActivity=getBaseActivity();
						baseActivity.gapiSendMsgToProcFall(procParam);
					} catch (Exception e) {
						Log.i(getLogTag(), String.valueOf(e.getMessage()));
					}
				}
			});
			if (mParentTask != null) {
				// A subtask shows a link to its parent and hides the subtask section; tapping the
				// parent name opens the parent task through TaskModel.goToTaskActivity.
				mParentTaskLayout.setVisibility(View.VISIBLE);
				mSubTaskLabel.setVisibility(View.GONE);
				mSubTasksLayout.setVisibility(View.GONE);
				mParentLayout.setOnClickListener(this);
				TextView parentTaskName = (TextView) mParentTaskLayout.findViewById(R.id.parentTaskName);
				parentTaskName.setText(mParentTask.gettName());
				mParentTaskLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TaskModel.goToTaskActivity(mParentTask, getBaseActivity());
					}
				});

			} else {
				mParentTaskLayout.setVisibility(View.GONE);
				// A top-level task asks for the subtasks of its own single id; the ListSubTask
				// reply is handled in the LOAD_SUB_TASK branch.
				List<Long> tids =new ArrayList<Long>();
				tids.add(mTask.getId());
				ProjectDetailModel.getInstance().listSubTask("UUID", tids, mTask.getpId(), mTask.getpCreatorUid(), TaskFrag.this);
			}
			
			taskname.setText(mTask.gettName());
			mProgress.setProgress(mTask.gettProgress());
			mProgress.getProgressAdapter().setStatus(mTask.gettStatus());
			// Same name join as in onCreateView; here an empty join still sets the copy-to prefix,
			// and a copy-to view hidden earlier stays hidden.
			if (!StringUtils.isEmpty(mTask.gettAssignerName())) {
				StringBuilder sb = new StringBuilder();
				boolean first = true;
				for (String s : mTask.gettAssignerName().split(",")) {
					if (StringUtils.isEmpty(s)) {
						continue;
					}

					if (!first) {
						sb.append(", ");
					}
					sb.append(s);
					first = false;
				}
				participant.setText(getString(R.string.staff_assigner_) + sb.toString());
			}

			if (!StringUtils.isEmpty(mTask.gettCopyUname())) {
				StringBuilder sb = new StringBuilder();
				boolean first = true;
				for (String s : mTask.gettCopyUname().split(",")) {
					if (StringUtils.isEmpty(s)) {
						continue;
					}

					if (!first) {
						sb.append(", ");
					}
					sb.append(s);
					first = false;
				}
				copyman.setText(getString(R.string.staff_copyto_) + sb.toString());
			}
			creator.setText(getString(R.string.staff_creator_) + mTask.gettCreatorName());

			starttime = getBaseActivity().gapiFindTextView(R.id.starttime, layout);
			starttime.setText(DateFormat.format("yyyy-MM-dd kk:mm", mTask.gettStartTime()));

			deadline = getBaseActivity().gapiFindTextView(R.id.deadline, layout);
			deadline.setText(DateFormat.format("yyyy-MM-dd kk:mm", mTask.gettDeadline()));
			// Guarded like onCreateView because milestone is only assigned for tasks without a
			// parent id.
			if (mTask.gettParentId() == null) {
				milestone.setText(mTask.gettMilestoneName());
			}
			address.setText(mTask.gettAddress());
			if (mTask.gettRemarks() != null) {
				// Remarks go through EpmsConstants.parseSrc before being shown in the WebView; if
				// they are null the WebView keeps its previous content.
				String authedHtml = EpmsConstants.parseSrc(mTask.gettRemarks());
				showWebView(authedHtml, webview);
			}
		} else if(PostType.LOAD_SUB_TASK==posttype){
			ListSubTask l = (ListSubTask) obj;
			// An empty map or a null list under the first key hides the whole subtask section.
			if (l.subMap.size() == 0) {
				mSubTaskLabel.setVisibility(View.GONE);
				mSubTasksLayout.setVisibility(View.GONE);
			} else {
				mSubTaskLabel.setVisibility(View.VISIBLE);
				mSubTasksLayout.setVisibility(View.VISIBLE);
				mSubTasksLayout.removeAllViews();
				if (l.subMap.size() > 0) {
					// Only the list under the first key is rendered; the request carries a single
					// task id.
					Iterator<Long> it = l.subMap.keySet().iterator();
					List<Task> subs = l.subMap.get(it.next());
					if(subs==null){
						mSubTaskLabel.setVisibility(View.GONE);
						mSubTasksLayout.setVisibility(View.GONE);
					}else{
						for (final Task t : subs) {
							// Each subtask row gets its own progress ring, a "me" marker when the
							// current user is among its assigners, the title, an attachment icon
							// when isHasAttach is true, and a tap that opens that subtask.
							RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.l_epms_task_simple_item, mSubTasksLayout, false);
							RoundProgressBar subTaskProgress = (RoundProgressBar) layout.findViewById(R.id.subTaskProgress);
							subTaskProgress.setProgressAdapter(new TaskProgressAdapter(getBaseActivity(), 100));
							subTaskProgress.setProgress(t.gettProgress());
							subTaskProgress.getProgressAdapter().setStatus(t.gettStatus());
							View iamin = layout.findViewById(R.id.me);
							Long userId = EpmsModel.getInstance().getUid();
							// Compares each comma-separated assigner id with the current user id.
							if (ArrayUtils.contains(StringUtils.split(t.gettAssignerId(), ", "), "" + userId)) {// 负责人包含我时显示"我在"
								iamin.setVisibility(View.VISIBLE);
							} else {
								iamin.setVisibility(View.GONE);
							}
	
							TextView title = (TextView) layout.findViewById(R.id.title);
							title.setText(t.gettName());
	
							if (t.isHasAttach()) {
								// The icon is only switched on here, so rows without attachments
								// keep the layout's default visibility.
								ImageView attachment = (ImageView) layout.findViewById(R.id.attachment);
								attachment.setVisibility(View.VISIBLE);
							}
	
							mSubTasksLayout.addView(layout);
							layout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									TaskModel.goToTaskActivity(t, getBaseActivity());
								}
							});
						}
					}
				}
			}
		} else if (PostType.LOAD_LOGS == posttype) {
			ListNewsLog nl = (ListNewsLog) obj;
			// The first page is recognised by an empty list, which is why every page-1 request is
			// preceded by mNewslog.clear().
			boolean isFirstPage = mNewslog.size() == 0;
			mNewslog.addAll(nl.root);
			if (isFirstPage) {
				mLogTotal = nl.total;
			}
			if (nl.total > mNewslog.size() && isFirstPage) {
				// mLogTotal is taken from every first page, so the check below always compares
				// against the latest total.
				int totalPage = (int) Math.ceil(mLogTotal / 10.0);
				for (int page = 1; page < totalPage; page++) {
					TaskModel.getInstance().loadLogs(mTask.getpId(), mTask.getId(), mTask.getpCreatorUid(), this, page, true, page * 10);
				}
			}

			// Completes once the collected count reaches the total; with no logs at all, 0 >= 0
			// completes right after the first reply with an empty list.
			if (mNewslog.size() >= mLogTotal) {
				Collections.sort(mNewslog, new Comparator<NewsLog>() {
					@Override
					public int compare(NewsLog lhs, NewsLog rhs) {
						// Sorts by descending id, so the newest log comes first; equal ids never
						// return 0.
						return lhs.getId() > rhs.getId() ? -1 : 1;
					}
				});

				onFetch(PostType.LOAD_ALL_LOGS.ordinal(), mNewslog);
			}
		} else if (PostType.LOAD_ALL_LOGS == posttype) {
			// drawLogs must run before the refresh calls, because refreshLog and refreshContact
			// work on the rows it has just added to mLogLayout.
			mNewslog = (List<NewsLog>) obj;
			drawLogs();
			refreshLog(posttype);
			refreshContact();

		} else if (PostType.ADD_LOG == posttype) {
			// After a comment is added, the editor is emptied and the log is reloaded from page 1,
			// so the new entry appears at the top.
			EditText editlog = getBaseActivity().gapiFindEditText(R.id.editlog, null);
			editlog.setText("");

			mNewslog.clear();
			TaskModel.getInstance().loadLogs(mTask.getpId(), mTask.getId(), mTask.getpCreatorUid(), this, 1l, false, 0l);
		} else if (PostType.DELETE_LOG == posttype) {
			Long id = (Long) obj;
			// Only the first log with the matching id is removed; an unknown id removes nothing
			// but the rows are still rebuilt.
			Iterator<NewsLog> logItr = mNewslog.iterator();
			while (logItr.hasNext()) {
				NewsLog l = logItr.next();
				if (l.getId().equals(id)) {
					logItr.remove();
					break;
				}
			}

			// These rows are rebuilt inline with plain Html.fromHtml for the description, without
			// the parseSrc, project-name prefix and image parser that drawLogs uses, and are then
			// refreshed as if all logs had loaded.
			mLogLayout.removeAllViews();
			boolean firstLog = true;
			for (final NewsLog log : mNewslog) {
				if (!firstLog) {
					TableRow separateLine = (TableRow) mInflater.inflate(R.layout.l_epms_task_log_separate, mLogLayout, false);
					mLogLayout.addView(separateLine);
				} else {
					firstLog = false;
				}

				TableRow rowLayout = (TableRow) mInflater.inflate(R.layout.l_epms_task_log, mLogLayout, false);
				EpmsConstants.parseLog(log);
				TextView time = getBaseActivity().gapiFindTextView(R.id.time, rowLayout);
				time.setText(DateFormat.format("MM/dd kk:mm", log.getLogDate()));

				TextView title = getBaseActivity().gapiFindTextView(R.id.action, rowLayout);
				title.setText(log.getuName() + " " + Html.fromHtml(log.getLogTittle()));
				TextView statement = getBaseActivity().gapiFindTextView(R.id.statement, rowLayout);
				if (log.getLogDescription() != null) {
					statement.setText(Html.fromHtml(log.getLogDescription()));
				}

				rowLayout.setTag(log);
				rowLayout.setOnClickListener(this);
				mLogLayout.addView(rowLayout);
			}
			refreshLog(PostType.LOAD_ALL_LOGS);
			refreshContact();
		} else if (PostType.CHANGE_PROGRESS == posttype) {
			// The old progress is read before mTask is replaced, so the event carries both the old
			// and new values, for example fromProgress 25 and toProgress 50.
			int fromProgress=mTask.gettProgress();
			mTask = (Task) obj;
			mProgress.setProgress(mTask.gettProgress());
			mProgress.getProgressAdapter().setStatus(mTask.gettStatus());

			JSONObject messageBody = new JSONObject();
			String taskJson = MobileJsonUtil.getGson().toJson(mTask);
			String projectJson = MobileJsonUtil.getGson().toJson(itask.getProject());
			try {
				messageBody.put("taskJson", taskJson);
				messageBody.put("projectJson", projectJson);
				messageBody.put("fromProgress", fromProgress);
				messageBody.put("toProgress", mTask.gettProgress());
			} catch (Exception e) {
				Log.e(getLogTag(), String.valueOf(e.getMessage()));
			}
			// This fragment's own glistener receives this event too, and re-fetches subtasks when
			// the task has no known parent.
			this.getBaseActivity().gapiFireGlobalEvt("EPMS_ET_CHGPROC_TASK", messageBody);

			mNewslog.clear();
			TaskModel.getInstance().loadLogs(mTask.getpId(), mTask.getId(), mTask.getpCreatorUid(), this, 1l, false, 0l);
		} else if (PostType.LOAD_ATTACHMENT == posttype) {
			ListAttachment l = (ListAttachment) obj;
			// Attachment paging works like the log paging, but deduplicates through mAttMap and
			// tolerates a null page list.
			boolean isFirstPage = mAttMap.size() == 0;
			if (l.root != null) {
				for (Attachment a : l.root) {
					mAttMap.put(a.getId(), a);
				}
			}

			// With 23 attachments and 10 on the first page, mAttTotal becomes 23, totalPage is 3,
			// and pages 1 and 2 are requested with 10 and 20; the list completes once the map
			// holds 23.
			if (l.total > mAttMap.size() && isFirstPage) {
				mAttTotal = l.total;
				int totalPage = (int) Math.ceil(mAttTotal / 10.0);
				for (int page = 1; page < totalPage; page++) {
					TaskModel m = TaskModel.getInstance();
					m.loadAttachment(mTask.getpId(), mTask.gettAttRandom(), mTask.getpCreatorUid(), page, page * 10, this);
				}
			}

			if (mAttMap.size() >= mAttTotal) {
				// The map values are appended to mAttachments, which only reset and
				// reloadAttachments empty, and the list is then sorted newest first by id.
				mAttachments.addAll(mAttMap.values());
				Collections.sort(mAttachments, new Comparator<Attachment>() {
					@Override
					public int compare(Attachment lhs, Attachment rhs) {
						return lhs.getId() > rhs.getId() ? -1 : 1;
					}
				});

				onFetch(PostType.LOAD_ALL_ATTACHMENT.ordinal(), mAttachments);
			}

		} else if (PostType.LOAD_ALL_ATTACHMENT == posttype) {
			// Reads the mAttachments field, not obj, to fill mAttIds before drawing, so refreshLog
			// then sees the current set of attachment ids.
			for (Attachment a : mAttachments) {
				mAttIds.add(a.getId());
			}

			drawAttachments();
			refreshLog(posttype);
		} else if (PostType.UPLOAD_ATT == posttype) {
			// Each finished upload lowers the pending count and is put first in the list; the
			// count is clamped at 0 in case replies outnumber counted requests.
			mUploadingAttachmentCount--;
			Attachment attachment = (Attachment) obj;
			mAttachments.add(0, attachment);
			mAttIds.add(attachment.getId());
			
			if (mUploadingAttachmentCount < 0) {// 计数不能为负
				mUploadingAttachmentCount = 0;
			}
			// Only the last finished upload triggers the full redraw, the log reload and the
			// refresh event; earlier ones just get their delete button re-enabled on the row whose
			// random value matches.
			if (mUploadingAttachmentCount == 0) {
				drawAttachments();
				reloadLogs();
				sendRefreshMsg();
			} else {// 还有图片再上传中,更新已经上传完毕的文件的删除事件
				rebindDelEvent(attachment);
			}
		} else if (PostType.DELETE_ATT == posttype) {
			Attachment attachment = (Attachment) obj;
			// The table is redrawn only when no uploads are pending, and the refresh event is sent
			// once the last attachment id is gone.
			mAttIds.remove(attachment.getId());
			if (mUploadingAttachmentCount == 0) {
				drawAttachments();
				reloadLogs();
			}
			
			if (mAttIds.size() == 0) {
				sendRefreshMsg();
			}
		} else if (PostType.DELETE_TASK == posttype) {
			// After a successful delete, other screens get EPMS_ET_DELETE_TASK with the task JSON,
			// and this screen is closed through gapiProcClose.
			Toast t = Toast.makeText(getBaseActivity(), getString(R.string.task_delete_success), Toast.LENGTH_LONG);
			t.show();
			JSONObject messageBody = new JSONObject();
			try {
				String taskJson = MobileJsonUtil.getGson().toJson(mTask);
				messageBody.put("taskJson", taskJson);
			} catch (JSONException je) {
				Log.e(getLogTag(), je.toString());
			}
			getBaseActivity().gapiFireGlobalEvt("EPMS_ET_DELETE_TASK", messageBody);
			getBaseActivity().gapiProcClose();

		}
	}

	/**
	 * 文件上传至服务器后相关log需要更新文件信息
	 */
	public void refreshLog(PostType posttype) {
		// Only TableRows with id R.id.log are processed, which skips separator rows; attachment
		// text is refreshed first and member text second.
		for (int i = 0; i < mLogLayout.getChildCount(); i++) {
			View view = mLogLayout.getChildAt(i);
			if (view.getId() == R.id.log && view instanceof TableRow) {
				NewsLog l = (NewsLog) view.getTag();

				refreshLogForAtt(l, view, posttype);
				refreshLogForMem(l, view, posttype);
			}
		}
	}

	public void refreshLogForAtt(NewsLog l, View view, PostType posttype) {
		// Applies only when all logs or all attachments have just loaded, and only to logs whose
		// title equals one of the two fixed texts; it replaces the statement text drawn by
		// drawLogs.
		if ((PostType.LOAD_ALL_ATTACHMENT == posttype || PostType.LOAD_ALL_LOGS == posttype)
				&& ("上传了附件".equals(l.getLogTittle()) || "删除了附件".equals(l.getLogTittle()))) {
			String desc = l.getLogDescription();

			// A description holding one JSON object is wrapped in brackets so Gson always parses a
			// list: {"id":5} becomes [{"id":5}].
			if (!desc.startsWith("[") || !desc.endsWith("]")) {
				desc = "[" + desc + "]";
			}

			TypeToken<List<Attachment>> mToken = new TypeToken<List<Attachment>>() {
			};
			List<Attachment> attchList = MobileJsonUtil.getGson().fromJson(desc, mToken.getType());
			StringBuilder statementBuilder = new StringBuilder();
			// Each attachment becomes one line, "name(size)"; attachments no longer in mAttIds get
			// the file_deleted label, and present ones in a type-7 log show the arrow icon.
			for (Attachment a : attchList) {
				if (statementBuilder.length() > 0) {
					statementBuilder.append("\n");
				}

				statementBuilder.append(a.getName());
				statementBuilder.append("(");
				statementBuilder.append(EpmsConstants.computeAttachmentSize(a.getFileSize()));
				statementBuilder.append(")");
				if (!mAttIds.contains(a.getId())) {
					statementBuilder.append("  ");
					statementBuilder.append(getString(R.string.file_deleted));
				} else if (l.getMsgType() != null && l.getMsgType().equals(7)) {
					ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
					arrow.setVisibility(View.VISIBLE);
				}
			}

			TextView statement = getBaseActivity().gapiFindTextView(R.id.statement, view);
			statement.setText(statementBuilder.toString());
		}
	}

	public void refreshLogForMem(NewsLog l, View view, PostType posttype) {
		// The description lists user ids separated by '|': "|12|34|" splits into "", "12" and
		// "34", the empty piece is skipped, and the names of known contacts are joined with "、".
		// Unknown ids are left out, and a non-numeric piece throws NumberFormatException.
		if (PostType.LOAD_ALL_LOGS == posttype && ("添加了成员".equals(l.getLogTittle()) || "删除了成员".equals(l.getLogTittle()))) {
			String[] uids = l.getLogDescription().split("\\|");
			StringBuilder statementBuilder = new StringBuilder();
			for (String uid : uids) {
				if (!StringUtils.isEmpty(uid)) {
					UserInfo u = EpmsModel.getInstance().getContact(Long.valueOf(uid));
					if (u != null) {
						if (statementBuilder.length() > 0) {
							statementBuilder.append("、");
						}
						statementBuilder.append(u.getName());
					}
				}
			}

			TextView statement = getBaseActivity().gapiFindTextView(R.id.statement, view);
			statement.setText(statementBuilder.toString());
		}
	}

	public void refreshContact() {
		for (int i = 0; i < mLogLayout.getChildCount(); i++) {
			View view = mLogLayout.getChildAt(i);
			// Separator rows are TableRows as well, but they carry no tag, which is why the log is
			// null-checked.
			if (view instanceof TableRow) {
				final NewsLog l = (NewsLog) view.getTag();

				if (l != null) {
					// When the author is a known contact, the avatar is loaded, tapping it opens
					// the contact, and the title is rewritten with the contact's name instead of
					// the name stored in the log.
					final UserInfo u = EpmsModel.getInstance().getContact(l.getuId());
					if (u != null) {
						ImageView manImg = getBaseActivity().gapiFindImageView(R.id.manImg, view);
						ThumbnailUtil.getInstance().loadImageByUrl(u.getAvatarSmall(), manImg);
						manImg.setOnClickListener(new OnClickListener() {
							public void onClick(View view) {
								getBaseActivity().openContact(u);
							}
						});

						TextView title = getBaseActivity().gapiFindTextView(R.id.action, view);
						title.setText(u.getName() + " " + Html.fromHtml(l.getLogTittle()));
					}
				}
			}
		}
	}

	/**
	 * 发送任务刷新事件
	 */
	public void sendRefreshMsg() {
		// Fires ET_REFRESH_TASK with the task id; it is called after the last pending upload
		// finishes and when the last attachment is deleted.
		try {
			JSONObject messageBody = new JSONObject();
			messageBody.put("taskId", mTask.getId());
			getBaseActivity().gapiFireGlobalEvt("ET_REFRESH_TASK", messageBody);
		} catch (JSONException e) {
			Log.e(getLogTag(), e.getMessage());
		}
	}

	/**
	 * 更改任务进度
	 */
	public void changeProgressTask() {
		// A bottom action sheet in which each percentage option closes the dialog and then sends a
		// progress change for the current task with this fragment as listener; the cancel option
		// returns before any request is made.
		final Dialog dialog = new Dialog(getBaseActivity());
		Window dialog_win = dialog.getWindow();
		dialog_win.setBackgroundDrawableResource(android.R.color.transparent);
		dialog_win.setGravity(Gravity.BOTTOM);
		dialog_win.setWindowAnimations(R.style.actionsheetAnimation);

		RelativeLayout actionsheet = (RelativeLayout) getBaseActivity().getLayoutInflater().inflate(R.layout.l_epms_action_progress, null);
		dialog.setContentView(actionsheet);
		dialog_win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		OnClickListener listener = new OnClickListener() {
			public void onClick(android.view.View view) {
				int progress = 0;
				int id = view.getId();
				switch (id) {
				case R.id.percent0:
					progress = 0;
					dialog.cancel();
					break;
				case R.id.percent10:
					progress = 10;
					dialog.cancel();
					break;
				case R.id.percent25:
					progress = 25;
					dialog.cancel();
					break;
				case R.id.percent50:
					progress = 50;
					dialog.cancel();
					break;
				case R.id.percent75:
					progress = 75;
					dialog.cancel();
					break;
				case R.id.percent100:
					progress = 100;
					dialog.cancel();
					break;
				case R.id.percent200:
					progress = 200;
					dialog.cancel();
					break;
				case R.id.cancel:
					dialog.cancel();
					return;
				default:
					break;
				}

				TaskModel.getInstance().changeProgressTask(mTask.getId(), mTask.getpCreatorUid(), progress, TaskFrag.this);
			}
		};

		actionsheet.findViewById(R.id.percent0).setOnClickListener(listener);
		actionsheet.findViewById(R.id.percent10).setOnClickListener(listener);
		actionsheet.findViewById(R.id.percent25).setOnClickListener(listener);
		actionsheet.findViewById(R.id.percent50).setOnClickListener(listener);
		actionsheet.findViewById(R.id.percent75).setOnClickListener(listener);
		actionsheet.findViewById(R.id.percent100).setOnClickListener(listener);
		actionsheet.findViewById(R.id.percent200).setOnClickListener(listener);
		actionsheet.findViewById(R.id.cancel).setOnClickListener(listener);
		dialog.show();
	}

	public void dealTask(boolean isGranted, boolean isAssigned) {
		// The modify option is shown only when isGranted. The subtask option is shown only for
		// top-level tasks. Delete is shown for a top-level task only when isGranted, and for a
		// subtask when isGranted or the current user created it.
		final Dialog dialog = new Dialog(getBaseActivity());
		Window dialog_win = dialog.getWindow();
		dialog_win.setBackgroundDrawableResource(android.R.color.transparent);
		dialog_win.setGravity(Gravity.BOTTOM);
		dialog_win.setWindowAnimations(R.style.actionsheetAnimation);

		RelativeLayout actionsheet = (RelativeLayout) getBaseActivity().getLayoutInflater().inflate(R.layout.l_epms_action_task, null);
		if (isGranted) {
			actionsheet.findViewById(R.id.modify).setVisibility(View.VISIBLE);
		} else {
			actionsheet.findViewById(R.id.modify).setVisibility(View.GONE);
		}
		dialog.setContentView(actionsheet);
		dialog_win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		OnClickListener listener = new OnClickListener() {
			public void onClick(android.view.View view) {
				int id = view.getId();
				switch (id) {
				case R.id.modify:
					// Modify and subtask both open NewTaskActivity through dealTask(boolean), with
					// modify true or false.
					dealTask(true);
					dialog.cancel();
					break;
				case R.id.subtask:
					dealTask(false);
					dialog.cancel();
					break;
				case R.id.delete:
					deleteTask();
					dialog.cancel();
					break;
				case R.id.cancel:
					dialog.cancel();
					break;
				default:
					break;
				}
			}
		};

		actionsheet.findViewById(R.id.modify).setOnClickListener(listener);
		actionsheet.findViewById(R.id.subtask).setOnClickListener(listener);
		if (mTask.gettParentId() == null) {
			actionsheet.findViewById(R.id.subtask).setVisibility(View.VISIBLE);
			if (isGranted) {
				actionsheet.findViewById(R.id.delete).setVisibility(View.VISIBLE);
			} else {
				actionsheet.findViewById(R.id.delete).setVisibility(View.GONE);
			}
		} else {
			actionsheet.findViewById(R.id.subtask).setVisibility(View.GONE);
			if (isGranted) {
				actionsheet.findViewById(R.id.delete).setVisibility(View.VISIBLE);
			} else if(mTask.gettCreatorUid().equals(EpmsModel.getInstance().getUid())) {
				actionsheet.findViewById(R.id.delete).setVisibility(View.VISIBLE);
			}else{
				actionsheet.findViewById(R.id.delete).setVisibility(View.GONE);
			}
		}
		actionsheet.findViewById(R.id.delete).setOnClickListener(listener);
		actionsheet.findViewById(R.id.cancel).setOnClickListener(listener);

		dialog.show();
	}

	public void dealTask(boolean modify) {
		// Sends the activity's project and task as JSON plus the modify flag to NewTaskActivity;
		// the task comes from itask.getTask(), not from mTask.
		JSONObject messageBody = new JSONObject();
		try {
			String projectJson = MobileJsonUtil.getGson().toJson(itask.getProject());
			messageBody.put("projectJson", projectJson);
			String taskJson = MobileJsonUtil.getGson().toJson(itask.getTask());
			messageBody.put("taskJson", taskJson);
			messageBody.put("modify", modify);

			ProcParam procParam = new ProcParam(NewTaskActivity.class.getName(), "", messageBody, null, null);

			getBaseActivity().gapiSendMsgToProcFall(procParam);
		} catch (Exception e) {
			Log.e(getLogTag(), String.valueOf(e.getMessage()));
		}
	}

	public void deleteTask() {
		// Asks for confirmation first; only the positive button sends the delete request, with
		// this fragment as listener, and the negative button does nothing.
		AlertDialog dialog = new AlertDialog.Builder(getBaseActivity()).setCancelable(true)
				.setTitle(EpmsConstants.getString(R.string.delete_confirm_warn, mTask.gettName()))
				.setPositiveButton(EpmsConstants.getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TaskModel.getInstance().deleteTask(mTask.getId(), mTask.getpId(), mTask.getpCreatorUid(), TaskFrag.this);
					}
				}).setNegativeButton(EpmsConstants.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.show();
	}

	public void deleteAttachment(final Attachment attachment) {
		// The attachment's own task id is used unless the current task has a positive id.
		long taskId = attachment.gettId();
		if (mTask.getId() != null && mTask.getId() > 0) {
			taskId = mTask.getId();
		}
		// The request is sent and the local state is changed at once: the file id is removed from
		// mAttIds, the attachment id from mAttMap, mAttTotal goes down by one, and the first list
		// entry with the same file id is dropped.
		TaskModel.getInstance().deleteAttachment(attachment.getpId(), taskId, attachment.getpCreatorUid(), attachment.getId(), this);
		mAttIds.remove(attachment.getFileId());
		mAttMap.remove(attachment.getId());
		mAttTotal--;
		mAttLayoutAdapter.removeSuccAttList(attachment);
		Iterator<Attachment> attItt = mAttachments.iterator();
		while (attItt.hasNext()) {
			Attachment attch = attItt.next();
			if (attch.getFileId().equals(attachment.getFileId())) {
				attItt.remove();
				break;
			}
		}
	}

	/**
	 * 重新绘制attachment 列表
	 */
	public synchronized void drawAttachments() {
		// The table is rebuilt from mAttachments in list order and hidden when the list is empty.
		mAttLayout.removeAllViews();

		if (mAttachments.size() > 0) {
			mAttLayout.setVisibility(View.VISIBLE);
		} else {
			mAttLayout.setVisibility(View.GONE);
		}

		for (Attachment a : mAttachments) {
			drawAttachment(a);
		}
	}

	private void drawAttachment(Attachment a) {
		TableRow rowLayout = (TableRow) mInflater.inflate(R.layout.l_epms_newtask_att, mAttLayout, false);

		TextView name = getBaseActivity().gapiFindTextView(R.id.attchName, rowLayout);
		name.setText(a.getName());
		name.setOnClickListener(this);

		TextView size = getBaseActivity().gapiFindTextView(R.id.attchSize, rowLayout);
		size.setText(EpmsConstants.computeAttachmentSize(a.getFileSize()));

		ImageButton attchDel = getBaseActivity().gapiFindImageButton(R.id.attchDel, rowLayout);

		// The delete button is shown when the user may edit the task or uploaded this file;
		// otherwise it is hidden and gets no listener.
		if (mIsEditable || a.getUploadUid().equals(EpmsModel.getInstance().getUid())) {
			attchDel.setVisibility(View.VISIBLE);
			attchDel.setOnClickListener(this);
		} else {
			attchDel.setVisibility(View.GONE);
		}

		// Non-images show an icon chosen by file suffix. Images load a thumbnail from a URL built
		// from project id and random, name and file id, then passed through addAuthParam2Url.
		if (!EpmsConstants.isImg(a.getFileSuffix())) {
			ImageView attchImg = getBaseActivity().gapiFindImageView(R.id.attchImg, rowLayout);
			attchImg.setImageDrawable(getBaseActivity().getResources().getDrawable(EpmsConstants.getImgIcon(a.getFileSuffix())));
			attchImg.setOnClickListener(this);
		} else {
			String url = EpmsConstants.genImgUrl(a.getpId() + "/" + a.getRandom(), a.getName(), a.getFileId());
			
			url = EpmsConstants.addAuthParam2Url(url);
			ImageView attchImg = getBaseActivity().gapiFindImageView(R.id.attchImg, rowLayout);
			ThumbnailUtil.getInstance().loadImageByUrl(url, attchImg);
			attchImg.setOnClickListener(this);
		}
		// The tag is set on the row because onClick reads the attachment from the parent of the
		// tapped view.
		rowLayout.setTag(a);
		mAttLayout.addView(rowLayout);
	}

	private void rebindDelEvent(Attachment a) {
		// Finds the first row whose attachment has the same random value as the uploaded one and
		// only reattaches its delete listener; the row's visibility and text are not changed.
		int childCount = mAttLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View tableRow = mAttLayout.getChildAt(i);
			if (tableRow instanceof TableRow) {
				TableRow trow = (TableRow) tableRow;
				if (trow.getTag() instanceof Attachment) {
					Attachment rowAttachment = (Attachment) trow.getTag();
					if (rowAttachment != null && rowAttachment.getRandom().equals(a.getRandom())) {
						View attchDel = trow.findViewById(R.id.attchDel);
						attchDel.setOnClickListener(this);
						break;
					}
				}
			}
		}
	}

	/**
	 * 重新绘制log列表
	 */
	public synchronized void drawLogs() {
		// A separator row goes before every log except the first, and each log passes through
		// EpmsConstants.parseLog before its fields are read.
		mLogLayout.removeAllViews();
		boolean firstLog = true;
		for (final NewsLog log : mNewslog) {
			if (!firstLog) {
				TableRow separateLine = (TableRow) mInflater.inflate(R.layout.l_epms_task_log_separate, mLogLayout, false);
				mLogLayout.addView(separateLine);
			} else {
				firstLog = false;
			}

			TableRow rowLayout = (TableRow) mInflater.inflate(R.layout.l_epms_task_log, mLogLayout, false);
			EpmsConstants.parseLog(log);
			TextView time = getBaseActivity().gapiFindTextView(R.id.time, rowLayout);
			time.setText(DateFormat.format("MM/dd kk:mm", log.getLogDate()));

			TextView title = getBaseActivity().gapiFindTextView(R.id.action, rowLayout);
			title.setText(log.getuName() + " " + Html.fromHtml(log.getLogTittle()));
			final TextView statement = getBaseActivity().gapiFindTextView(R.id.statement, rowLayout);
			if (log.getLogDescription() != null) {
				if (log.getLogDescription() != null) {
					// The description is passed through parseSrc and prefixed with the project
					// name on its own line when present; URLImageParser loads embedded images and
					// invalidates the statement view when one arrives so it redraws.
					String authedHtml = EpmsConstants.parseSrc(log.getLogDescription());

					if (log.getpName() != null) {
						authedHtml = log.getpName() + "<br/>" + authedHtml;
					}
					URLImageParser parser = new URLImageParser(getBaseActivity(), new AsyncTaskPostExe<BitmapDrawable>() {
						@Override
						protected void onPostExecute(BitmapDrawable t) {
							statement.invalidate();
						}
					});
					statement.setText(Html.fromHtml(authedHtml, parser, null));
				}
			}

			rowLayout.setTag(log);
			rowLayout.setOnClickListener(this);
			mLogLayout.addView(rowLayout);
		}
	}

	public void addCommentNewsLog(String comment, String atArr) {
		// Posts a comment together with the atArr string for the current task, with this fragment
		// as listener.
		TaskModel.getInstance().addCommentNewsLog(mTask.getpId(), mTask.getId(), mTask.getpCreatorUid(), comment, atArr, this);
	}

	private void reloadAttachments() {
		// Every piece of attachment state is cleared before page 1 is requested, so
		// LOAD_ATTACHMENT sees an empty map and treats the reply as the first page.
		mAttIds.clear();
		mAttTotal = 0l;
		mAttMap.clear();
		mAttLayout.removeAllViews();
		mAttachments.clear();

		TaskModel.getInstance().loadAttachment(mTask.getpId(), mTask.gettAttRandom(), mTask.getpCreatorUid(), 1l, 0l, this);
	}

	private void reloadLogs() {
		// Clearing the list first lets LOAD_LOGS recognise the reply as page 1 and read its total
		// again.
		mNewslog.clear();
		TaskModel.getInstance().loadLogs(mTask.getpId(), mTask.getId(), mTask.getpCreatorUid(), this, 1l, false, 0l);
	}

	private void reset() {
		// Clears the log and attachment collections and their views so the paging in onFetch
		// starts over, then reloads everything through initData.
		mAttMap.clear();
		mNewslog.clear();
		mAttachments.clear();
		mAttLayout.removeAllViews();
		mLogLayout.removeAllViews();
		mAttTotal = 0l;

		initData();
	}

	private void initData() {
		// Issues three separate requests, for the task, page 1 of its logs and page 1 of its
		// attachments, all using the ids of mTask at the time of the call.
		TaskModel.getInstance().loadTask(mTask.getId(), mTask.getpCreatorUid(), this);
		TaskModel.getInstance().loadLogs(mTask.getpId(), mTask.getId(), mTask.getpCreatorUid(), this, 1l, false, 0l);
		TaskModel.getInstance().loadAttachment(mTask.getpId(), mTask.gettAttRandom(), mTask.getpCreatorUid(), 1l, 0l, this);
	}

	@Override
	public void ohterErr(int httpCode, Exception ex) {
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes gsonRet) {
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
	}
	
	public void onBackPressed() {
		// When uploads are still pending, the task id is handed to the adapter's
		// setBackgroupUploading before the screen goes away.
		if (mUploadingAttachmentCount > 0) {
			mAttLayoutAdapter.setBackgroupUploading(mTask.getId());
		}
	}
}
