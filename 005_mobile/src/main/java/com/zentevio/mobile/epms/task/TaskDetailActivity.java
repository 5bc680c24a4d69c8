/*
 * Shows one task's detail screen: it rebuilds the Project and Task from JSON in the launch data,
 * hosts a TaskFrag for the body, and wires the header buttons plus a comment box with @-mentions.
 * Rights are worked out in two stages, first from the task itself (creator, comma-separated
 * assigners) and then from project requests sent in loadProject, whose replies come back to
 * onFetch by post type. mSync records which replies have arrived, and onClick opens task editing
 * or the mention picker only once the matching reply is recorded. isEditable and isAssigned are
 * handed to the fragment when editing starts.
 */
package com.zentevio.mobile.epms.task;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.epms.BaseActivity;
import com.zentevio.mobile.epms.EpmsConstants;
import com.zentevio.mobile.epms.EpmsModel;
import com.zentevio.mobile.epms.ITask;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.SyncSymbal;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.domain.Task;
import com.zentevio.mobile.epms.domain.User;
import com.zentevio.mobile.epms.domain.UserProjectRelation;
import com.zentevio.mobile.epms.member.ListLeader;
import com.zentevio.mobile.epms.member.ListMember;
import com.zentevio.mobile.epms.member.MemberModel;
import com.zentevio.mobile.epms.project.LoadUserLeftMenuProject;
import com.zentevio.mobile.epms.project.ProjectModel;
import com.zentevio.mobile.library.component.gedittext.GEditText;
import com.zentevio.mobile.library.component.openmenu.OpenPopupMenu;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TaskDetailActivity extends BaseActivity implements ITask,
		View.OnClickListener, OnFetchListener {

	private TaskFrag mTaskFrag;

	/**
	 * Parsed from the taskJson launch extra; when parsing gives null the screen shows a toast and
	 * closes.
	 */
	private Task mTask;

	private Project mProject;

	/**
	 * Reference to the activity, passed as the fetch listener for the project requests.
	 */
	private TaskDetailActivity _this;

	private ImageButton mBtnat;

	private Button mBtnlog;

	private GEditText editlog;

	ImageButton mHeaderEditBtn;

	ImageButton mProgress;

	private ListMember mListMember;

	/**
	 * Records which post types have already come back in onFetch; onClick checks it before acting
	 * on that data.
	 */
	private SyncSymbal mSync;

	/**
	 * True when the current user created the task or the LOAD_PROJECT_UPR reply grants them;
	 * passed to TaskFrag.dealTask together with isAssigned.
	 */
	private boolean isEditable = false;
	/**
	 * True when the current user is one of the task's assigners or one of the project leaders.
	 */
	boolean isAssigned = false;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String evtType, JSONObject intentData) {
		this.setContentView(R.layout.l_epms_task_main);
		_this = this;
		mSync = new SyncSymbal();

		String projectJson = intentData.optString("projectJson");
		String taskJson = intentData.optString("taskJson");

		if (projectJson == null) {
			gapiProcClose();
		}
		mProject = MobileJsonUtil.getGson().fromJson(projectJson, Project.class);

		mTask = MobileJsonUtil.getGson().fromJson(taskJson, Task.class);
		if (mTask == null) {
			try {
				Toast t = Toast.makeText(BaseApplication.getApp(),
						this.getString(R.string.task_load_fail),
						Toast.LENGTH_LONG);
				t.show();
				gapiProcClose();
				return;
			} catch (Exception e) {
				Log.e(getLogTag(), e.toString());
			}
		}

		mTaskFrag = new TaskFrag();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.contentLayout, mTaskFrag, mTaskFrag.getLogTag());
		ft.commit();

		TextView title = gapiFindTextView(R.id.title, null);
		title.setText(getString(R.string.task_detail));

		mHeaderEditBtn = gapiFindImageButton(R.id.headerRightBtn, null);
		mHeaderEditBtn.setOnClickListener(this);

		ImageButton headerLeftBtn = gapiFindImageButton(R.id.headerLeftBtn,
				null);
		headerLeftBtn.setOnClickListener(this);

		mProgress = gapiFindImageButton(R.id.headerRightBtnProgress, null);
		mProgress.setOnClickListener(this);

		View openMenuLayout = findViewById(R.id.openMenuLayout);
		// The popup menu is keyed by the app id and this task's id, so mTask must be non-null by
		// this point.
		OpenPopupMenu openMenu = new OpenPopupMenu(this, openMenuLayout,
				EpmsConstants.appId, mTask.getId());
		openMenu.setOaParams("epmsTask");

		openMenu.setOff(10, 8);

		mBtnlog = gapiFindButton(R.id.btnlog, null);
		mBtnlog.setOnClickListener(this);

		mBtnat = (ImageButton) findViewById(R.id.btnat);
		mBtnat.setOnClickListener(this);
		editlog = (GEditText) this.findViewById(R.id.editlog);
		editlog.gapiInitContent("");
		// The send and @ buttons are shown only while the comment box has focus; losing focus
		// hides both.
		editlog.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean isfocused) {
				if (isfocused) {
					mBtnlog.setVisibility(View.VISIBLE);
					mBtnat.setVisibility(View.VISIBLE);
				} else {
					mBtnlog.setVisibility(View.GONE);
					mBtnat.setVisibility(View.GONE);
				}
			}
		});
		// A click also reveals them, covering a tap on a box that already has focus and so raises
		// no focus change.
		editlog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBtnlog.setVisibility(View.VISIBLE);
				mBtnat.setVisibility(View.VISIBLE);

			}
		});

		// Assigner ids are a comma-separated string compared as text with the current uid; e.g.
		// "12,,34" with uid 34 splits to "12", "", "34", skips the empty entry and matches the
		// third, showing both the edit and progress buttons.
		if (!StringUtils.isEmpty(mTask.gettAssignerId())) {
			String[] assigners = mTask.gettAssignerId().split(",");
			for (String assigner : assigners) {
				if (!StringUtils.isEmpty(assigner)
						&& assigner
								.equals(EpmsModel.getInstance().getUid().toString())) {
					isAssigned = true;
					mHeaderEditBtn.setVisibility(View.VISIBLE);
					mProgress.setVisibility(View.VISIBLE);
					break;
				}
			}
		}

		// The creator check makes the task editable but leaves the buttons hidden here; they are
		// shown once the LOAD_PROJECT_UPR reply arrives in onFetch.
		if (mTask != null
				&& EpmsModel.getInstance().getUid().equals(mTask.gettCreatorUid())) {
			isEditable = true;
		}

		// Project requests are sent only once the left menu is ready; otherwise loading waits for
		// the ET_LEFT_MENU_READY global event.
		if (EpmsModel.getInstance().isLeftMenuReady()) {
			loadProject();
		} else {
			this.gapiAddGlobalEvtListener(
					"ET_LEFT_MENU_READY", new IGcontext.GlobalEvtListener() {
						@Override
						public void exe(String evtType, JSONObject jobj) {
							loadProject();
						}
					});
		}
	}

	/**
	 * Sends three requests with this activity as listener: the user's project rights, the
	 * project's leaders, and the project members; each reply is handled in onFetch.
	 */
	private void loadProject() {
		ProjectModel.getInstance().listUpr(_this);
		MemberModel.getInstance().listLeadersProject(mProject.getId(), mProject.getpCreatorUid(), _this);
		// Members are listed for the id that EpmsConstants.getRootPid derives from the task's pId,
		// with the task's project creator uid.
		Long pid = EpmsConstants.getRootPid(mTask.getpId());
		MemberModel.getInstance().listSimpleMembersProject(pid, mTask.getpCreatorUid(), _this);
	}

	@Override
	public Task getTask() {
		return mTask;
	}

	@Override
	public Project getProject() {
		return mProject;
	}

	/**
	 * Always reports no unsaved changes for this screen.
	 */
	@Override
	public boolean isModify() {
		return false;
	}

	/**
	 * Dispatches by view id; each branch is tested independently, and only the one matching the
	 * clicked view runs.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.headerRightBtn) {
			// Editing opens only after the LOAD_PROJECT_UPR reply has been recorded, so isEditable
			// already reflects project rights; earlier taps are ignored without feedback.
			if (mSync.check(PostType.LOAD_PROJECT_UPR)) {
				mTaskFrag.dealTask(isEditable, isAssigned);
			}
		}
		if (v.getId() == R.id.headerLeftBtn) {
			this.onBackPressed();
		}
		if (v.getId() == R.id.headerRightBtnProgress) {
			mTaskFrag.changeProgressTask();
		}
		if (v.getId() == R.id.btnlog) {
			// Empty comment text is ignored; otherwise the HTML content and the mentioned uids
			// joined by commas go to the fragment, e.g. uids 5 and 9 become "5,9", and then the
			// keyboard and extra buttons are hidden.
			if (editlog.getText().toString().length() > 0) {
				String newslog = editlog.gapiGetContentHtml();
				mTaskFrag.addCommentNewsLog(newslog, StringUtils.join(
						editlog.gapiGetContentUids(), ","));
				editlog.clearFocus();
				hideInputMethod(editlog);
				mBtnlog.setVisibility(View.GONE);
				mBtnat.setVisibility(View.GONE);
			}
		}
		if (v.getId() == R.id.btnat) {
			// The mention picker needs the member list, so it opens only after LOAD_PROJECT_MEMBER
			// has been recorded; before that the staffs_loading toast is shown.
			if (mSync.check(PostType.LOAD_PROJECT_MEMBER)) {
				List<String> participants = new ArrayList<String>();
				for (UserProjectRelation userProject : mListMember.root) {
					participants.add(userProject.getUid().toString());
				}

				JSONObject messageBody = new JSONObject();
				// Callback for the picker's result: for each index i it pairs userIds[i] with
				// userNames[i] and inserts an @-mention anchor carrying that uid and name into the
				// editor.
				gapiSetFuncToJson(messageBody, "select",
						new IGcontext.JsonFunc() {
							@Override
							public void exe(JSONObject jobj) {
								JSONArray ja = jobj.optJSONArray("userIds");
								JSONArray jn = jobj.optJSONArray("userNames");
								for (int i = 0; i < ja.length(); i++) {
									long uid = ja.optLong(i);
									// Names are HTML-encoded before going into the anchor markup,
									// so characters such as < or & stay text.
									String name = TextUtils.htmlEncode(jn.optString(i));
									String mentionLink = String
											.format("<a href=\"javascript:;\" contenteditable=\"false\" uid=\"%1$s\" uname=\"%2$s\" data_ue_src=\"javascript:;\">@%2$s</a>",
													uid, name);
									editlog.gapiInsertAt(mentionLink);
								}
							}
						});
				// The request carries mode and type strings, the member uids as a scope array of
				// longs, and an empty select array; a JSON error is only logged and the picker is
				// still launched.
				try {
					messageBody.put("mode", "select");
					messageBody.put("type", "ScopeFilter");
					JSONArray ja = new JSONArray();
					for (String uid : participants) {
						ja.put(Long.valueOf(uid));
					}
					messageBody.put("scope", ja);
					JSONArray ja1 = new JSONArray();
					messageBody.put("select", ja1);
				} catch (Exception ex) {
					Log.e(this.getLogTag(), String.valueOf(ex.getMessage()));
				}

				IGcontext.ProcParam p = new IGcontext.ProcParam(
						"com.zentevio.mobile.contact.activity.local.ContactListActivity",
						"", messageBody, null, null);

				gapiSendMsgToProcFall(p);
			} else {
				Toast toast = Toast.makeText(BaseApplication.getApp(),
						this.getString(R.string.staffs_loading),
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	/**
	 * Handles replies to the requests sent in loadProject, keyed by the int post type converted
	 * back to PostType.
	 */
	@Override
	public void onFetch(int postType, Object content) {
		PostType pt = PostType.valueOf(postType);
		if (PostType.LOAD_PROJECT_UPR == pt) {
			mSync.add(PostType.LOAD_PROJECT_UPR);
			LoadUserLeftMenuProject umproject = (LoadUserLeftMenuProject) content;
			// A grant on the project makes the user editable and shows both header buttons;
			// without it, the buttons still appear if the creator check already set isEditable.
			if (umproject.isGranted(mProject.getId(), EpmsModel.getInstance()
					.getUid())) {
				this.isEditable = true;
				mHeaderEditBtn.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.VISIBLE);
			} else {
				if (this.isEditable) {
					mHeaderEditBtn.setVisibility(View.VISIBLE);
					mProgress.setVisibility(View.VISIBLE);
				}
			}
		}

		if (PostType.LOAD_PROJECT_ASSIGNER == pt) {

		}

		// A user found among the project leaders counts as assigned, which shows the edit button
		// but, unlike the assigner check, not the progress button.
		if (PostType.LOAD_PROJECT_LEADER == pt) {
			ListLeader leader = (ListLeader) content;
			if (leader.root != null) {
				for (User user : leader.root) {
					if (user.getId().equals(EpmsModel.getInstance().getUid())) {
						isAssigned = true;
						mHeaderEditBtn.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
		}

		if (PostType.LOAD_PROJECT_MEMBER == pt) {
			// Storing mListMember together with the mSync mark lets the @ button build the mention
			// scope on its next click.
			mSync.add(PostType.LOAD_PROJECT_MEMBER);
			mListMember = (ListMember) content;
		}

	}

	/**
	 * Lets the base class handle back first, then the fragment, then closes this process; the
	 * header back button routes here as well.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mTaskFrag.onBackPressed();
		gapiProcClose();
	}

	/**
	 * Left empty, so a failed request never marks its post type in mSync and the actions gated on
	 * it stay unavailable.
	 */
	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {

	}

	@Override
	public void ohterErr(int statusCode, Exception ex) {

	}

}
