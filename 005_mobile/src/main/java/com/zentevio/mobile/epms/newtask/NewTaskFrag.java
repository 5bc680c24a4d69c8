/*
 * Provides the form for creating or editing a project task or sub-task: name, participants, copied
 * members, start and deadline, priority, progress, milestone, rich-text remarks and attachments.
 * onCreateView decides which Task the form edits, wires every view and starts the asynchronous
 * loads. All replies come back through onFetch, keyed by PostType. onClick dispatches on view id
 * to action sheets, date dialogs and picker processes, whose JsonFunc callbacks write straight
 * into mTask. saveTask copies the form into mTask and sends it; the SAVE_TASK reply then posts the
 * attachment list and the deletions, and the page closes once fireSync has all three posts marked.
 */
package com.zentevio.mobile.epms.newtask;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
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
import com.zentevio.mobile.epms.ParticipantLayout;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.SyncSymbal;
import com.zentevio.mobile.epms.domain.Attachment;
import com.zentevio.mobile.epms.domain.AttachmentVo;
import com.zentevio.mobile.epms.domain.Milestone;
import com.zentevio.mobile.epms.domain.Task;
import com.zentevio.mobile.epms.domain.UserProjectRelation;
import com.zentevio.mobile.epms.member.ListMember;
import com.zentevio.mobile.epms.member.MemberModel;
import com.zentevio.mobile.epms.milestone.MileStoneSelActivity;
import com.zentevio.mobile.epms.task.ListAttachment;
import com.zentevio.mobile.epms.task.LoadTask;
import com.zentevio.mobile.epms.task.TaskDetailActivity;
import com.zentevio.mobile.epms.task.TaskModel;
import com.zentevio.mobile.library.component.DateTimeScroller;
import com.zentevio.mobile.library.component.DateTimeScrollerDialog;
import com.zentevio.mobile.library.component.URLImageParser;
import com.zentevio.mobile.library.component.UploadDlg;
import com.zentevio.mobile.library.component.UploadDlg.GcdFile;
import com.zentevio.mobile.library.component.UploadDlg.LocalFile;
import com.zentevio.mobile.library.component.UploadDlg.UploadGcdCb;
import com.zentevio.mobile.library.component.UploadDlg.UploadLocalCb;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.mobileapp.framework.IGcontext.GlobalEvtListener;
import com.zentevio.mobileapp.framework.IGcontext.JsonFunc;
import com.zentevio.mobileapp.framework.IGcontext.ProcParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the fetch listener for each model request it makes and as the click listener for the
 * form rows, the add button and the attachment row buttons. onClick tells these apart only by view
 * id, so views sharing an id land in the same branch.
 */
public class NewTaskFrag extends BaseFragment implements OnFetchListener, OnClickListener, OnLongClickListener {

	/**
	 * Holds the fragment itself so it can be passed as the fetch callback from inside the
	 * anonymous global-event listener.
	 */
	private NewTaskFrag _this;

	/**
	 * Set only when the host activity implements ITask; it supplies the project, the task being
	 * edited or the parent task, and whether this is an edit.
	 */
	private ITask itask;
	private boolean isSubTask;

	private LayoutInflater inflater;
	
	private TextView starttime;
	private TextView deadline;
	private TextView priority;
	private TextView milestone;
	private EditText content;
	private EditText address;
	private LinearLayout mParticipantLinearLayout;
	private LinearLayout copyman;
	private TableRow milestonewrapper;
	private TableRow taskNameRow;
	private TableRow copymanWrapper;
	private ParticipantLayout mCopymanLayout;
	private TableRow participantsWrapper;
	private ParticipantLayout mParticipantLayout;
	private TextView mProgressView;

	
	
	/**
	 * Back the two date dialogs. They start at the time the view was created, or at the task's
	 * stored time. Each listener writes the chosen fields into its calendar before copying the
	 * result into mTask.
	 */
	private GregorianCalendar stCalendar;
	private GregorianCalendar dlCalendar;

	private EditText mTaskNameEdit;
	private ScrollView mScrollView;
	/**
	 * Marked as load replies arrive; the member pickers check LOAD_PROJECT_MEMBER on it before
	 * reading listMember.
	 */
	private SyncSymbal sync;

	private List<Milestone> milestones;
	private ListMember listMember;
	
	private Button mAddAttBtn;
	private TableLayout mAttachsTable;

	private IGcontext.ProcParam fireProcParam;
	/**
	 * Gates closing the page after a save: the close code runs only where fireSync.check() passes
	 * after the save, list-upload and deletion replies are marked.
	 */
	private SyncSymbal fireSync;

	/**
	 * The task the form edits; it is replaced by the server copy on LOAD_TASK and SAVE_TASK
	 * replies.
	 */
	private Task mTask;

	/**
	 * Attachments shown in the table, newest first; the upload, delete and load branches edit it
	 * and drawAttachments redraws from it.
	 */
	private List<Attachment> attachments;
	private AttLayoutAdapter attLayout;
	private Map<String, AttachmentVo> attsvoSucc;
	private boolean inited = false;
	/**
	 * Becomes true only after the user confirms editing the remarks. Until then buildTask leaves
	 * the stored HTML remarks untouched, so their images and styles survive a save.
	 */
	private boolean contentEdit = false;

	private DateTimeScrollerDialog.OnDateTimeSetListener stDateSetLsn;
	private DateTimeScrollerDialog.OnDateTimeSetListener dlDateSetLsn;

	/**
	 * Attachment total taken from the first LOAD_ATTACHMENT reply that needed more pages. It stays
	 * 0 when one reply holds everything, which lets the completeness check pass at once.
	 */
	private Long attTotal = 0l;
	/**
	 * Attachments gathered from all pages, keyed by id, so a repeated id replaces an entry instead
	 * of adding one.
	 */
	private Map<Long, Attachment> attMap = new HashMap<Long, Attachment>();
	/**
	 * Stored attachments the user removed, keyed by id; they are deleted on the server only after
	 * the task is saved.
	 */
	private Map<Long, Attachment> attDelCache = new HashMap<Long, Attachment>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Kept for drawAttachments, which inflates a row per attachment long after this method
		// returns.
		this.inflater = inflater;
		_this = this;
		mScrollView  = (ScrollView) inflater.inflate(R.layout.l_epms_newtask, null);		
		attachments = new ArrayList<Attachment>();
		mAttachsTable = (TableLayout)mScrollView.findViewById(R.id.atts);
		attsvoSucc = new HashMap<String, AttachmentVo>(); 
		if (getBaseActivity() instanceof ITask) {
			itask = (ITask) getBaseActivity();

			// In edit mode the form works on the activity's own Task object, and a task with a
			// parent id counts as a sub-task.
			if (itask.isModify()) {
				mTask = itask.getTask();
				if (mTask.gettParentId() == null) {
					isSubTask = false;
				} else {
					isSubTask = true;
				}
			} else {
				// A new task copies project id, creator and name from the project and gets a
				// random attachment key from 0 to 1000000000, later passed to loadAttachment. When
				// the activity also holds a task, that task becomes the parent and its name
				// pre-fills the name field.
				mTask = new Task();
				mTask.setpId(itask.getProject().getId());
				mTask.setpCreatorUid(itask.getProject().getpCreatorUid());
				mTask.setpCreatorUname(itask.getProject().getpCreatoruname());
				mTask.setpName(itask.getProject().getpName());
				mTask.settAttRandom(Math.abs(Math.round(Math.random()*1000000000)));
				if (itask.getTask() != null) {
					isSubTask = true;
					mTask.settParentId(itask.getTask().getId());
					mTask.settName(itask.getTask().gettName());
				} else {
					isSubTask = true;
				}
			}
		}
		
		taskNameRow = (TableRow)mScrollView.findViewById(R.id.taskNameRow);
		mTaskNameEdit = getBaseActivity().gapiFindEditText(R.id.taskname, mScrollView);
		mTaskNameEdit.setText(mTask.gettName());
		// Shows the error background on the name row while the field is empty; returning false
		// lets the key event still reach the EditText.
		mTaskNameEdit.setOnKeyListener(new OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (mTaskNameEdit.getText().toString().length() < 1 ){
					taskNameRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_error));
				}else {
					taskNameRow.setBackgroundDrawable(null);
				}
				return false;
			}			
		});
		
		mProgressView = getBaseActivity().gapiFindTextView(R.id.progress, mScrollView);
		mParticipantLinearLayout = (LinearLayout)mScrollView.findViewById(R.id.participants);
		mParticipantLinearLayout.setOnClickListener(this);
		// Participants and copied members each render names through a ParticipantLayout, and both
		// the inner layout and its wrapper row open the same picker.
		mParticipantLayout = new ParticipantLayout(getBaseActivity(), mParticipantLinearLayout);
		participantsWrapper = (TableRow) mScrollView.findViewById(R.id.participantswrapper);
		participantsWrapper.setOnClickListener(this);
		
		copyman = (LinearLayout) mScrollView.findViewById(R.id.copyman);
		copyman.setOnClickListener(this);
		mCopymanLayout = new ParticipantLayout(getBaseActivity(), copyman);
		copymanWrapper = (TableRow) mScrollView.findViewById(R.id.copymanwrapper);
		copymanWrapper.setOnClickListener(this);
		
		// Each listener fills its calendar and mTask together and shows the result, where kk is
		// the 00 to 23 hour. They are built before starttime and deadline are looked up, which
		// works because they only run after a dialog has been shown.
		stDateSetLsn = new DateTimeScrollerDialog.OnDateTimeSetListener() {
			public void onDateTimeSet(DateTimeScroller view, int year,
					int monthOfYear, int dayOfMonth, int hour, int minute) {
				stCalendar.set(Calendar.YEAR, year);
				stCalendar.set(Calendar.MONTH, monthOfYear);
				stCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				stCalendar.set(Calendar.HOUR_OF_DAY, hour);
				stCalendar.set(Calendar.MINUTE, minute);
				mTask.settStartTime(stCalendar.getTime());
				starttime.setText(DateFormat.format("yyyy-MM-dd kk:mm",
						stCalendar));
			}
		};
		dlDateSetLsn = new DateTimeScrollerDialog.OnDateTimeSetListener() {
			public void onDateTimeSet(DateTimeScroller view, int year,
					int monthOfYear, int dayOfMonth, int hour, int minute) {
				dlCalendar.set(Calendar.YEAR, year);
				dlCalendar.set(Calendar.MONTH, monthOfYear);
				dlCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				dlCalendar.set(Calendar.HOUR_OF_DAY, hour);
				dlCalendar.set(Calendar.MINUTE, minute);
				mTask.settDeadline(dlCalendar.getTime());
				deadline.setText(DateFormat.format("yyyy-MM-dd kk:mm",
						dlCalendar));
			}
		};
		
		starttime = getBaseActivity().gapiFindTextView(R.id.starttime, mScrollView);
		if (mTask.gettStartTime() != null) {
			starttime.setText(DateFormat.format("yyyy-MM-dd kk:mm",
					mTask.gettStartTime()));
		}
		starttime.setOnClickListener(this);
		// Without a stored start time the calendar keeps the view's creation time, so the dialog
		// opens there.
		stCalendar = new GregorianCalendar();
		if (mTask.gettStartTime() != null) {
			stCalendar.setTime(mTask.gettStartTime());
		}
		
		deadline = getBaseActivity().gapiFindTextView(R.id.terminatetime, mScrollView);
		if (mTask.gettDeadline() != null) {
			deadline.setText(DateFormat.format("yyyy-MM-dd kk:mm",
					mTask.gettDeadline()));
		}
		deadline.setOnClickListener(this);
		dlCalendar = new GregorianCalendar();
		if (mTask.gettDeadline() != null) {
			dlCalendar.setTime(mTask.gettDeadline());
		}

		priority = getBaseActivity().gapiFindTextView(R.id.priority, mScrollView);
		priority.setOnClickListener(this);
		
		milestone = getBaseActivity().gapiFindTextView(R.id.milestone, mScrollView);
		milestone.setOnClickListener(this);
		// For new tasks isSubTask is true on both branches above, so this copy only runs in edit
		// mode for a task with no parent.
		if (itask.getTask() != null && !isSubTask) {
			mTask.settMilestoneId(itask.getTask().gettMilestoneId());
			mTask.settMilestoneName(itask.getTask().gettMilestoneName());
		}
		milestonewrapper = (TableRow)mScrollView.findViewById(R.id.milestonewrapper);

		// Hides the milestone row when creating a sub-task under a given task and when editing a
		// task that has a parent, so only top-level tasks pick a milestone here.
		if (itask.getTask() != null && !itask.isModify()) {
			milestonewrapper.setVisibility(View.GONE);
		}

		if (itask.getTask() != null && itask.isModify()
				&& itask.getTask().gettParentId() != null) {
			milestonewrapper.setVisibility(View.GONE);
		}

		address = getBaseActivity().gapiFindEditText(R.id.address, mScrollView);
		content = getBaseActivity().gapiFindEditText(R.id.content, mScrollView);		
		// Tapping or focusing the remarks asks for confirmation while contentEdit is false.
		// Confirming sets contentEdit; cancelling clears focus so the prompt can show again next
		// time. Both listeners are needed because the first tap on an unfocused EditText only
		// gives it focus and does not deliver a click.
		content.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (!contentEdit) {
					new AlertDialog.Builder(getBaseActivity())
							.setTitle("提示")
							.setMessage("编辑正文将导致图片、文字样式丢失，是否编辑？")
							.setPositiveButton("编辑",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											contentEdit = true;
										}
									})
							.setNegativeButton("取消",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											content.clearFocus();
										}
									}).create().show();
				}
			}
			
		});
		
		content.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && !contentEdit) {
					new AlertDialog.Builder(getBaseActivity())
							.setTitle("提示")
							.setMessage("编辑正文将导致图片、文字样式丢失，是否编辑？")
							.setPositiveButton("编辑",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											contentEdit = true;
										}
									})
							.setNegativeButton("取消",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											content.clearFocus();
										}
									}).create().show();
				}
			}
		});

		mAddAttBtn = getBaseActivity().gapiFindButton(R.id.btnAddAtt, mScrollView);
		mAddAttBtn.setOnClickListener(this);
		// The adapter receives this fragment; its success list is read on save and trimmed on
		// delete.
		attLayout = new AttLayoutAdapter(getBaseActivity(), mTask, mAttachsTable, this);
		attLayout.setTask(mTask);
		
		sync = new SyncSymbal();
		fireSync = new SyncSymbal();
		// the page is closed only after the save, the attachment list upload and the deletions have all finished
		fireSync.lock(PostType.SAVE_TASK,PostType.UPLOAD_LIST_ATT,PostType.DELETE_ATT);
		
		
		// Members load under the root project id. If the left menu is not ready, the load waits
		// for the ET_LEFT_MENU_READY global event, and the pickers show a loading toast until the
		// reply marks sync.
		if (EpmsModel.getInstance().isLeftMenuReady()) {
			Long pid = EpmsConstants.getRootPid(mTask.getpId());
			MemberModel.getInstance().listSimpleMembersProject(pid, mTask.getpCreatorUid(),
					_this);
		} else {
			getBaseActivity()
					.gapiAddGlobalEvtListener(
							"ET_LEFT_MENU_READY",
							new GlobalEvtListener() {
								@Override
								public void exe(String evtId, JSONObject jo) {

									Long pid = EpmsConstants.getRootPid(mTask.getpId());
									MemberModel.getInstance()
											.listSimpleMembersProject(
													pid,
													mTask.getpCreatorUid(), _this);
								}
							});
		}
		// Only a stored task has an id here. It is reloaded from the server, which fills the form
		// in the LOAD_TASK branch, and its first attachment page is requested with 1 and 0;
		// LOAD_ATTACHMENT asks for any further pages.
		if (mTask.getId() != null) {
			TaskModel.getInstance().loadTask(mTask.getId(), mTask.getpCreatorUid(), _this);
			TaskModel.getInstance().loadAttachment(mTask.getpId(), mTask.gettAttRandom(), mTask.getpCreatorUid(), 1l, 0l , _this);
		}
		return mScrollView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		
		// Shows the progress action sheet docked at the bottom, with -1 (MATCH_PARENT) width and
		// -2 (WRAP_CONTENT) height on a transparent window.
		if (view.getId() == R.id.progress) {
			final Dialog dialog = new Dialog(getBaseActivity());
			Window dialog_win = dialog.getWindow();
			dialog_win.setBackgroundDrawableResource(android.R.color.transparent);
			dialog_win.setGravity(Gravity.BOTTOM);
			dialog_win.setWindowAnimations(R.style.actionsheetAnimation);
			RelativeLayout actionsheet = (RelativeLayout) getBaseActivity().getLayoutInflater().inflate(R.layout.l_epms_action_progress, null);
			dialog.setContentView(actionsheet);
			dialog_win.setLayout(-1, -2);

			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Maps each option to a stored progress value: 0 not started, 10 started, 25,
					// 50, 75, 100 done, 200 paused. Cancel returns before anything is written.
					int prgss = 0;
					switch (view.getId()) {
					case R.id.percent0:
						prgss = 0;
						dialog.cancel();
						break;
					case R.id.percent10:
						prgss = 10;
						dialog.cancel();
						break;
					case R.id.percent25:
						prgss = 25;
						dialog.cancel();
						break;
					case R.id.percent50:
						prgss = 50;
						dialog.cancel();
						break;
					case R.id.percent75:
						prgss = 75;
						dialog.cancel();
						break;
					case R.id.percent100:
						prgss = 100;
						dialog.cancel();
						break;
					case R.id.percent200:
						prgss = 200;
						dialog.cancel();
						break;
					case R.id.cancel:
						dialog.cancel();
						return;
					default:
						break;
					}
					if (prgss == 0) {
						mProgressView.setText("未启动");
						mTask.settProgress(prgss);
					} else if (prgss == 10) {
						mProgressView.setText("已启动");
						mTask.settProgress(prgss);
					} else if (prgss == 25) {
						mProgressView.setText("25%");
						mTask.settProgress(prgss);
					} else if (prgss == 50) {
						mProgressView.setText("50%");
						mTask.settProgress(prgss);
					} else if (prgss == 75) {
						mProgressView.setText("75%");
						mTask.settProgress(prgss);
					} else if (prgss == 100) {
						mProgressView.setText("已完成");
						mTask.settProgress(prgss);
					} else if (prgss == 200) {
						mProgressView.setText("暂停");
						mTask.settProgress(prgss);
					}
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

		} else if (view.getId() == R.id.participants || view.getId() == R.id.participantswrapper) {
			// The picker's scope is every project member uid, and its preselection is the current
			// assigner ids, with empty pieces of the comma string skipped.
			if (sync.check(PostType.LOAD_PROJECT_MEMBER)) {
				List<String> participants = new ArrayList<String>();
				for (UserProjectRelation pr : listMember.root) {
					participants.add(pr.getUid().toString());
				}

				List<String> lparticipants = new ArrayList<String>();
				if (mTask.gettAssignerId() != null) {
					lparticipants.addAll(Arrays.asList(mTask.gettAssignerId().split(",")));
				}

				JSONObject messageBody = new JSONObject();
				// Builds comma-terminated strings from the picker result. For userIds [3,7] and
				// userNames [A,B] it stores "3,7," and "A,B," and hands the split names to the
				// layout.
				getBaseActivity().gapiSetFuncToJson(messageBody, "select", new JsonFunc() {
							@Override
							public void exe(JSONObject o) {
								JSONArray ja = o.optJSONArray("userIds");
								JSONArray jn = o.optJSONArray("userNames");

								StringBuilder participantsStr = new StringBuilder();
								StringBuilder participantsId = new StringBuilder();
								for (int i = 0; i < ja.length(); i++) {
									participantsStr.append(jn.optString(i));
									participantsId.append(ja
											.optLong(i));
									participantsStr.append(",");
									participantsId.append(",");
								}

								mParticipantLayout.add(participantsStr.toString().split(","));
								mTask.settAssignerId(participantsId.toString());
								mTask.settAssignerName(participantsStr.toString());
							}
						});
				// A non-numeric id throws inside this block. The exception is only logged, and the
				// picker still opens with whatever keys were already put.
				try {
					messageBody.put("mode", "select");
					messageBody.put("type", "ScopeFilter");
					JSONArray ja = new JSONArray();
					for (String o : participants) {
						ja.put(Long.valueOf(o));
					}
					messageBody.put("scope", ja);
					ja = new JSONArray();
					for (String uid : lparticipants) {
						if (!StringUtils.isEmpty(uid))
							ja.put(Long.valueOf(uid));
					}
					messageBody.put("select", ja);
				} catch (Exception ignore) {
					Log.e(getLogTag(),ignore.getMessage());
				}

				ProcParam proc = new ProcParam(
						"com.zentevio.mobile.contact.activity.local.ContactListActivity", "",
						messageBody, null, null);
				getBaseActivity().gapiSendMsgToProcPop(proc);
			} else {
				Toast toast = Toast.makeText(BaseApplication.getApp(), "选人正在加载中...",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		} else if (view.getId() == R.id.copyman || view.getId() == R.id.copymanwrapper) {
			// Same flow as participants, but it reads and writes the copy uid and name fields
			// instead of the assigner ones.
			if (sync.check(PostType.LOAD_PROJECT_MEMBER)) {
				List<String> copymans = new ArrayList<String>();
				for (UserProjectRelation pr : listMember.root) {
					copymans.add(pr.getUid().toString());
				}

				List<String> lcopymans = new ArrayList<String>();
				if (mTask.gettCopyUid() != null) {
					lcopymans.addAll(Arrays.asList(mTask.gettCopyUid().split(",")));
				}

				JSONObject messageBody = new JSONObject();
				getBaseActivity().gapiSetFuncToJson(messageBody, "select", new JsonFunc() {
							@Override
							public void exe(JSONObject o) {
								JSONArray ja = o.optJSONArray("userIds");
								JSONArray jn = o.optJSONArray("userNames");

								StringBuilder copymanStr = new StringBuilder();
								StringBuilder copymanId = new StringBuilder();
								for (int i = 0; i < ja.length(); i++) {
									copymanStr.append(jn.optString(i));
									copymanId.append(ja.optLong(i));
									copymanStr.append(",");
									copymanId.append(",");
								}
								mCopymanLayout.add(copymanStr.toString().split(","));
								mTask.settCopyUid(copymanId.toString());
								mTask.settCopyUname(copymanStr.toString());
							}
						});
				try {
					messageBody.put("mode", "select");
					messageBody.put("type", "ScopeFilter");
					JSONArray ja = new JSONArray();
					for (String o : copymans) {
						ja.put(Long.valueOf(o));
					}
					messageBody.put("scope", ja);
					ja = new JSONArray();
					for (String uid : lcopymans) {
						if (!StringUtils.isEmpty(uid))
							ja.put(Long.valueOf(uid));
					}
					messageBody.put("select", ja);
				} catch (Exception ignore) {
					Log.e(getLogTag(), ignore.getMessage());
				}

				ProcParam proc = new ProcParam(
						"com.zentevio.mobile.contact.activity.local.ContactListActivity", "",
						messageBody, null, null);
				getBaseActivity().gapiSendMsgToProcPop(proc);
			} else {
				Toast toast = Toast.makeText(BaseApplication.getApp(), "选人正在加载中...",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		} else if (view.getId() == R.id.starttime) {
			// Opening the picker stores the current time as the start when none is set, even if
			// the dialog is then dismissed. The dialog itself starts from stCalendar.
			if (mTask.gettStartTime() == null) {
				mTask.settStartTime(new Date());
			}
			new DateTimeScrollerDialog(getBaseActivity(), stDateSetLsn,
					stCalendar.get(Calendar.YEAR),
					stCalendar.get(Calendar.MONTH),
					stCalendar.get(Calendar.DAY_OF_MONTH),
					stCalendar.get(Calendar.HOUR_OF_DAY),
					stCalendar.get(Calendar.MINUTE)).show();
		} else if (view.getId() == R.id.terminatetime) {
			// Same as the start time: a missing deadline becomes the current time before the
			// dialog opens from dlCalendar.
			if (mTask.gettDeadline() == null) {
				mTask.settDeadline(new Date());
			}
			new DateTimeScrollerDialog(getBaseActivity(), dlDateSetLsn,
					dlCalendar.get(Calendar.YEAR),
					dlCalendar.get(Calendar.MONTH),
					dlCalendar.get(Calendar.DAY_OF_MONTH),
					dlCalendar.get(Calendar.HOUR_OF_DAY),
					dlCalendar.get(Calendar.MINUTE)).show();
		} else if (view.getId() == R.id.priority) {
			// Priority sheet: none stores null, high 1, middle 2, low 3. Each choice writes and
			// then closes the sheet; cancel closes it without writing.
			final Dialog dialog = new Dialog(getBaseActivity());
			Window dialog_win = dialog.getWindow();
			dialog_win.setBackgroundDrawableResource(android.R.color.transparent);
			dialog_win.setGravity(Gravity.BOTTOM);
			dialog_win.setWindowAnimations(R.style.actionsheetAnimation);
			RelativeLayout actionsheet = (RelativeLayout) getBaseActivity().getLayoutInflater().inflate(R.layout.l_epms_action_priority, null);
			dialog.setContentView(actionsheet);
			dialog_win.setLayout(-1, -2);

			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.none:
						priority.setText("");
						mTask.settPriovity(null);
						break;
					case R.id.high:
						priority.setText("高");
						mTask.settPriovity(1);
						break;
					case R.id.middle:
						priority.setText("中");
						mTask.settPriovity(2);
						break;
					case R.id.low:
						priority.setText("低");
						mTask.settPriovity(3);
						break;
					case R.id.cancel:
						dialog.cancel();
						return;
					default:
						break;
					}
					dialog.cancel();
				}
			};
			actionsheet.findViewById(R.id.none).setOnClickListener(listener);
			actionsheet.findViewById(R.id.high).setOnClickListener(listener);
			actionsheet.findViewById(R.id.middle).setOnClickListener(listener);
			actionsheet.findViewById(R.id.low).setOnClickListener(listener);
			actionsheet.findViewById(R.id.cancel).setOnClickListener(listener);
			dialog.show();

		} else if (view.getId() == R.id.milestone) {
			// The milestone picker gets the current milestone id and the project as JSON. Its
			// callback decodes milestoneJson with Gson and copies id and name into mTask.
			try {
				JSONObject messageBody = new JSONObject();
				getBaseActivity().gapiSetFuncToJson(messageBody, "select", new JsonFunc() {
					@Override
					public void exe(JSONObject o) {
						String milestoneJson = o
								.optString("milestoneJson");
						Milestone ms = MobileJsonUtil.getGson().fromJson(
								milestoneJson, Milestone.class);
						milestone.setText(ms.getMsName());
						mTask.settMilestoneId(ms.getId());
						mTask.settMilestoneName(ms.getMsName());
					}
				});
				messageBody.put("msid", mTask.gettMilestoneId());

				String projectJson = MobileJsonUtil.getGson().toJson(
						itask.getProject());
				messageBody.put("projectJson", projectJson);
				ProcParam p = new ProcParam(
						MileStoneSelActivity.class.getName(),
						"", messageBody, null, null);
				getBaseActivity().gapiSendMsgToProcFall(p);
			} catch (Exception e) {
				Log.e(getLogTag(), "", e);
			}
		} else if (view.getId() == R.id.btnAddAtt) {
			// One local callback serves the local, camera, document and picture sources, sending
			// each file's full path to attLayout.request; files from the remaining source go to
			// gcdRequest.
			UploadDlg uploadDlg = UploadDlg.create(getBaseActivity());
			UploadLocalCb uploadLocalCb = new UploadLocalCb() {
				@Override
				public void select(List<LocalFile> files) {
					for (LocalFile file : files) {
						try {
							JSONObject j = new JSONObject();
							j.put("fullPath", file.fullPath);
							attLayout.request(j);
						} catch (JSONException e) {
							Log.e(NewTaskFrag.this.getLogTag(), e.getMessage());
						}
					}
				}
			};
			uploadDlg.setUploadLocalCb(uploadLocalCb);
			uploadDlg.setUploadCameraCb(uploadLocalCb);
			uploadDlg.setUploadDocCb(uploadLocalCb);
			uploadDlg.setUploadPicCb(uploadLocalCb);
			UploadGcdCb uploadGcdCb = new UploadGcdCb() {
				@Override
				public void select(List<GcdFile> files) {
					for (GcdFile file : files) {
						attLayout.gcdRequest(file);
					}
				}
			};
			uploadDlg.setUploadGcdCb(uploadGcdCb);
			uploadDlg.show();
		}

		// drawAttachments tags each row with its Attachment, so the image and delete buttons find
		// it through their parent. These checks sit outside the else-if chain.
		if (view.getId() == R.id.attchImg) {
			ViewGroup parent = (ViewGroup)view.getParent();
			if (parent.getTag() instanceof Attachment) {
				Attachment attachment = (Attachment)parent.getTag();
				openFile(attachment.getpCreatorUid(), 
						attachment.getName(), 
						attachment.getFileSize(), 
						attachment.getId(), 
						EpmsConstants.isImg(attachment.getFileSuffix()));
			}
		}

		// Attachments that have an id are queued for server deletion after the next save. Each
		// removed attachment is dropped from the adapter's success list, and only the first list
		// entry with the same file id is removed before redrawing.
		if (view.getId() == R.id.attchDel) {
			ViewGroup parent = (ViewGroup)view.getParent();
			if (parent.getTag() instanceof Attachment) {
				Attachment attachment = (Attachment)parent.getTag();
				if (attachment.getId() != null) {
					attDelCache.put(attachment.getId(), attachment);
				}
				attLayout.removeSuccAttList(attachment);
				Iterator<Attachment> attItt = attachments.iterator();
				while (attItt.hasNext()) {
					if (attItt.next().getFileId().equals(attachment.getFileId())) {
						attItt.remove();
						break;
					}
				}
				drawAttachments();
				return;
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		// The branches below are separate ifs. LOAD_ATTACHMENT calls this method again with
		// LOAD_ALL_ATTACHMENT once every page is in.
		PostType posttype = PostType.valueOf(posttypeOrdinal);

		if (PostType.LOAD_MILESTONE == posttype) {
			sync.add(PostType.LOAD_MILESTONE);
			milestones = (List<Milestone>) obj;
		}

		if (PostType.LOAD_PROJECT_MEMBER == posttype) {
			sync.add(PostType.LOAD_PROJECT_MEMBER);
			listMember = (ListMember) obj;
		}

		// The saved task replaces mTask, so the follow-up requests below use its id.
		if (PostType.SAVE_TASK == posttype) {
			sync.add(PostType.SAVE_TASK);
			fireSync.add(PostType.SAVE_TASK);
			Toast toast = Toast.makeText(BaseApplication.getApp(), "任务保存成功", Toast.LENGTH_SHORT);
			toast.show();
			mTask = (Task) obj;

			List<AttachmentVo> succAttvos = attLayout.getSuccAttList();
			// The adapter's successful uploads are sent as one JSON list. With none,
			// UPLOAD_LIST_ATT is marked at once so it cannot block the close.
			if (succAttvos.size() > 0) {
				String attachmentListJson = MobileJsonUtil.getGson().toJson(succAttvos);
				TaskModel.getInstance().uploadListSuccessAttachment(mTask.getId(), mTask.getpCreatorUid(), attachmentListJson, this);
			} else {
				fireSync.add(PostType.UPLOAD_LIST_ATT);
			}
			
			// The first deletion relies on the DELETE_ATT lock taken in onCreateView, and each
			// further deletion locks DELETE_ATT again. Every DELETE_ATT reply adds it back. With
			// nothing queued, DELETE_ATT is marked at once.
			if (attDelCache.size() > 0) {
				boolean first = true;
				for(Attachment attachment : attDelCache.values()) {
					if (!first) {
						fireSync.lock(PostType.DELETE_ATT);
					}
					first = false;
					TaskModel.getInstance().deleteAttachment(attachment.getpId(), 
							attachment.gettId(), 
							attachment.getpCreatorUid(), 
							attachment.getId(), this);
				}
			} else {
				fireSync.add(PostType.DELETE_ATT);
			}
			
			// Stored in fireProcParam because the UPLOAD_LIST_ATT and DELETE_ATT branches reuse
			// its message body when one of them finishes last.
			JSONObject messageBody = new JSONObject();
			String taskJson = MobileJsonUtil.getGson().toJson(mTask);
			String projectJson = MobileJsonUtil.getGson().toJson(itask.getProject());
			try {
				messageBody.put("taskJson", taskJson);
				messageBody.put("projectJson", projectJson);
			} catch (Exception e) {
				Log.e(getLogTag(), String.valueOf(e.getMessage()));
			}

			fireProcParam = new ProcParam(TaskDetailActivity.class.getName(), "",
					messageBody, null, null);

			// Runs the close here when nothing was left to upload or delete. An edit fires
			// EPMS_ET_UPDATE_TASK and closes; a new task fires EPMS_ET_SAVE_TASK, opens
			// TaskDetailActivity with the task and project JSON, and then closes.
			if (fireSync.check()) {
				if (itask.isModify()) {
					getBaseActivity().gapiFireGlobalEvt("EPMS_ET_UPDATE_TASK", fireProcParam.messageBody);
					getBaseActivity().gapiProcClose();
				} else {
					getBaseActivity().gapiFireGlobalEvt("EPMS_ET_SAVE_TASK", fireProcParam.messageBody);
					BaseActivity cla = getBaseActivity();
					cla.gapiSendMsgToProcFall(fireProcParam);
					getBaseActivity().gapiProcClose();
				}
			}
			
		}
		
		// Marks the list upload done and runs the same close as SAVE_TASK if the save and the
		// deletions are already marked.
		if (PostType.UPLOAD_LIST_ATT == posttype) {
			fireSync.add(PostType.UPLOAD_LIST_ATT);
			Toast toast = Toast.makeText(BaseApplication.getApp(), "附件列表保存成功", Toast.LENGTH_SHORT);
			toast.show();

			JSONObject messageBody = new JSONObject();
			if (fireSync.check()) {
				if (itask.isModify()) {
					getBaseActivity().gapiFireGlobalEvt("EPMS_ET_UPDATE_TASK", fireProcParam.messageBody);
					getBaseActivity().gapiProcClose();
				} else {
					getBaseActivity().gapiFireGlobalEvt("EPMS_ET_SAVE_TASK", fireProcParam.messageBody);
					BaseActivity cla = getBaseActivity();
					cla.gapiSendMsgToProcFall(fireProcParam);
					getBaseActivity().gapiProcClose();
				}
			}
		}
		
		if (PostType.LOAD_ATTACHMENT == posttype) {
			ListAttachment listAtt = (ListAttachment) obj;
			// first is true only for a reply that arrives while attMap is empty. For a total of 25
			// with 10 items in the first reply, attTotal becomes 25 and ceil(2.5) is 3, so pages 1
			// and 2 are requested with 10 and 20; later replies request nothing more.
			boolean first = (attMap.size() == 0);
			if (null != listAtt.root) {
				for (Attachment att : listAtt.root) {
					attMap.put(att.getId(), att);
				}
			}
			if (listAtt.total > attMap.size() && first) {
				attTotal = listAtt.total;
				for (int currentPage=1; currentPage < Math.ceil(attTotal/10.0); currentPage++) {
					TaskModel.getInstance().loadAttachment(mTask.getpId(), mTask.gettAttRandom(), 
							mTask.getpCreatorUid(), currentPage, currentPage*10, this);
				}
			}
			// When the first reply already held the whole total, attTotal is still 0 and this
			// passes at once. Otherwise it waits until attMap reaches attTotal.
			if (attMap.size() >= attTotal) {
				attachments.addAll(attMap.values());
				// Sorts by id, newest first. The comparator never returns 0.
				Collections.sort(attachments, new Comparator<Attachment>() {
					@Override
					public int compare(Attachment lhs, Attachment rhs) {
						return lhs.getId() > rhs.getId() ? -1 : 1;
					}
				});
				onFetch(PostType.LOAD_ALL_ATTACHMENT.ordinal(), attachments);
			}
		}
		
		if (PostType.LOAD_ALL_ATTACHMENT == posttype) {
			List<Attachment> listAtt = (List<Attachment>) obj;
			// Adopts the given list and redraws it.
			attachments = listAtt;
			mAttachsTable.removeAllViews();
			drawAttachments();
		}
		
		// A freshly uploaded attachment goes to the front to keep the newest-first order. In edit
		// mode EPMS_ET_UPDATE_TASK is fired with the current task and project JSON, but the page
		// stays open.
		if (PostType.UPLOAD_ATT == posttype) {
			mAttachsTable.setVisibility(View.VISIBLE);
			Attachment attachment = (Attachment)obj;
			attachments.add(0, attachment);
			
			JSONObject messageBody = new JSONObject();
			String taskJson = MobileJsonUtil.getGson().toJson(mTask);
			String projectJson = MobileJsonUtil.getGson().toJson(itask.getProject());
			try {
				messageBody.put("taskJson", taskJson);
				messageBody.put("projectJson", projectJson);
			} catch (Exception e) {
				Log.e(getLogTag(), String.valueOf(e.getMessage()));
			}
			if (itask.isModify()) {
				getBaseActivity().gapiFireGlobalEvt("EPMS_ET_UPDATE_TASK", messageBody);
			} 
			drawAttachments();
		}
		
		// Each deletion reply marks DELETE_ATT once, and the close follows the same rule as
		// SAVE_TASK.
		if (PostType.DELETE_ATT == posttype) {
			fireSync.add(PostType.DELETE_ATT);
			
			JSONObject messageBody = new JSONObject();
			if (fireSync.check()) {
				if (itask.isModify()) {
					getBaseActivity().gapiFireGlobalEvt("EPMS_ET_UPDATE_TASK", fireProcParam.messageBody);
					getBaseActivity().gapiProcClose();
				} else {
					getBaseActivity().gapiFireGlobalEvt("EPMS_ET_SAVE_TASK", fireProcParam.messageBody);
					BaseActivity cla = getBaseActivity();
					cla.gapiSendMsgToProcFall(fireProcParam);
					getBaseActivity().gapiProcClose();
				}
			}
		}
		
		if (PostType.LOAD_TASK == posttype) {
			LoadTask loadTask = (LoadTask)obj;
			// Fills the form from the server copy and clears any error background left by the name
			// check.
			mTask = loadTask.root;
			mTaskNameEdit.setText(mTask.gettName());
			taskNameRow.setBackgroundDrawable(null);
			
			// Progress values other than the seven known ones leave the label unchanged.
			switch(mTask.gettProgress()){
			case 0:
				mProgressView.setText("未启动");
				break;
			case 10:
				mProgressView.setText("已启动");
				break;
			case 25:
				mProgressView.setText("25%");
				break;
			case 50:
				mProgressView.setText("50%");
				break;
			case 75:
				mProgressView.setText("75%");
				break;
			case 100:
				mProgressView.setText("已完成");
				break;
			case 200:
				mProgressView.setText("暂停");
				break;
			default:
					break;
			}
			
			// Priorities other than null, 1, 2 and 3 leave the label unchanged.
			if(mTask.gettPriovity() == null){
				priority.setText("");
			}else if(mTask.gettPriovity() == 1){
				priority.setText("高");
			}else if(mTask.gettPriovity() == 2){
				priority.setText("中");
			}else if(mTask.gettPriovity() == 3){
				priority.setText("低");
			}
			
			// Names are split on commas, so the trailing comma from the picker adds no extra name.
			if(StringUtils.isNotEmpty(mTask.gettAssignerName())){
				mParticipantLayout.add(mTask.gettAssignerName().split(","));
			}
			
			if(StringUtils.isNotEmpty(mTask.gettCopyUname())){
				mCopymanLayout.add(mTask.gettCopyUname().split(","));
			}
			
			milestone.setText(mTask.gettMilestoneName());
			address.setText(mTask.gettAddress());
			
			// Remarks are HTML. They go through EpmsConstants.parseSrc before rendering,
			// URLImageParser loads inline images, and its callback invalidates the field so each
			// loaded image is drawn.
			if (mTask.gettRemarks() != null) {
				String authedHtml = EpmsConstants.parseSrc(mTask.gettRemarks());
				URLImageParser urlImageParser = new URLImageParser(getBaseActivity(), new AsyncTaskPostExe<BitmapDrawable>(){
					@Override
					protected void onPostExecute(BitmapDrawable t) {
						content.invalidate();
					}
				});
				content.setText(Html.fromHtml(authedHtml, urlImageParser, null));
			}
		}
	}

	/**
	 * Resets fireSync with clearSymbal, copies the form into mTask, and sends it only when the
	 * name has at least one character. It returns whether a request went out, and shows a toast
	 * otherwise; the reply arrives as SAVE_TASK.
	 */
	public boolean saveTask() {
		fireSync.clearSymbal();
		buildTask();
		if ( mTask.gettName() != null && mTask.gettName().length() >= 1){
			TaskModel.getInstance().saveOrUpdateTask(mTask, this);
			return true;
		} else {
			Toast toast = Toast.makeText(BaseApplication.getApp(), "任务名称不能为空", Toast.LENGTH_SHORT);
			toast.show();
			return false;
		}
	}

	/**
	 * Copies name and address, plus remarks only when contentEdit is true.
	 */
	public void buildTask() {
		mTask.settName(mTaskNameEdit.getText().toString());
		mTask.settAddress(address.getText().toString());
		if (contentEdit) {
			mTask.settRemarks(Html.toHtml(content.getText()));
		}

		// When assigner ids are present, drops empty entries from both comma lists and ends each
		// entry with a comma: ids ",3,,7" become "3,7,", and names are cleaned the same way.
		// Copied members are left as stored.
		String tassignerIds = mTask.gettAssignerId();
		String taasignerNames = mTask.gettAssignerName();
		if (!StringUtils.isEmpty(tassignerIds) && tassignerIds.length() > 0) {
			StringBuilder sb = new StringBuilder();
			StringBuilder sbn = new StringBuilder();
			String[] tassignerIdsArray = tassignerIds.split(",");
			String[] taasignerNamesArray = taasignerNames.split(",");
			for (String id : tassignerIdsArray) {
				if (!StringUtils.isEmpty(id)) {
					sb.append(id);
					sb.append(",");
				}
			}
			mTask.settAssignerId(sb.toString());
			for (String name : taasignerNamesArray) {
				if (!StringUtils.isEmpty(name)) {
					sbn.append(name);
					sbn.append(",");
				}
			}
			mTask.settAssignerName(sbn.toString());
		}
	}

	/**
	 * A failed request only hides the loading alert tagged with this fragment's log tag. Nothing
	 * is marked on fireSync, so the page stays open.
	 */
	@Override
	public void ohterErr(int httpCode, Exception e) {
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
	}

	/**
	 * Rebuilds every row from attachments and hides the table when the list is empty. Non-image
	 * files show an icon chosen by suffix. Images load a thumbnail from a URL built from the
	 * project id and attachment random, name and file id, with the auth parameter added. Delete
	 * and image buttons use this fragment's onClick.
	 */
	public void drawAttachments() {
		mAttachsTable.removeAllViews();
		
		if (attachments.size() > 0) {
			mAttachsTable.setVisibility(View.VISIBLE);
		} else {
			mAttachsTable.setVisibility(View.GONE);
		}
		
		for(Attachment attachment : attachments) {
			TableRow rowLayout = (TableRow)inflater.inflate(R.layout.l_epms_newtask_att, null);
			TextView name = getBaseActivity().gapiFindTextView(R.id.attchName, rowLayout);
			name.setText(attachment.getName());
			TextView size = getBaseActivity().gapiFindTextView(R.id.attchSize, rowLayout);
			size.setText(EpmsConstants.computeAttachmentSize(attachment.getFileSize()));
			ImageButton attchDel = getBaseActivity().gapiFindImageButton(R.id.attchDel, rowLayout);
			attchDel.setOnClickListener(this);
			
			if (!EpmsConstants.isImg(attachment.getFileSuffix())) {
				ImageView attchImg = getBaseActivity().gapiFindImageView(R.id.attchImg, rowLayout);
				attchImg.setImageDrawable(getBaseActivity().getResources().getDrawable(EpmsConstants
						.getImgIcon(attachment.getFileSuffix())));
				attchImg.setOnClickListener(this);
			} else {
				String url = EpmsConstants.genImgUrl(attachment.getpId()+"/"+attachment.getRandom(),
						attachment.getName(), attachment.getFileId());
				url = EpmsConstants.addAuthParam2Url(url);
				ImageView attchImg = getBaseActivity().gapiFindImageView(R.id.attchImg, rowLayout);
				ThumbnailUtil.getInstance().loadImageByUrl(url, attchImg);
				attchImg.setOnClickListener(this);
			}
			
			// onClick reads this tag from the button's parent, so both buttons must stay direct
			// children of the row.
			rowLayout.setTag(attachment);
			mAttachsTable.addView(rowLayout);
		}
		
	}
}
