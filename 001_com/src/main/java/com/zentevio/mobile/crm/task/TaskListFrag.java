/*
 * Runs the task list screen: a header, a publish button, three filter bars (assignee, status,
 * deadline) and four child fragments. Setup waits for the global ET_APP_VAR_READY event, when
 * initView links the TaskPager from CrmActivity to a new TaskFilterHandler, labels the bars from
 * that handler and places the record list and three hidden filter pickers in their holders. Each
 * picker's listener writes its choice into the shared handler, refreshes the RecordListFrag,
 * relabels its bar and hides the picker. Tapping a bar toggles its picker and hides the other two,
 * and the header and publish buttons send launch messages or close the process.
 */
package com.zentevio.mobile.crm.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.CommonFunc;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.client.ClientAddActivity;
import com.zentevio.mobile.crm.list.CrmActivity;
import com.zentevio.mobile.crm.list.IOption;
import com.zentevio.mobile.crm.list.OptionType;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.record.RecordListFrag;
import com.zentevio.mobile.crm.record.RecordModActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONObject;

public class TaskListFrag extends BaseFragment implements View.OnClickListener {

	private ViewGroup mMainLayout;
	private IOption ioption;
	private ImageButton mHeaderLeftBtn;
	private Button mPublishBtn;
	/**
	 * Created in initView and refreshed by each picker listener and by the ET_RECORDLIST_REFRESH
	 * event.
	 */
	private RecordListFrag mListFrag;

	private FragmentManager mFragmentManager;

	/**
	 * The three pickers are created in initView and are the only fragments the bar clicks show or
	 * hide.
	 */
	private TaskFilterAssignListFrag mAssignListFrag;
	private TaskFilterStatusListFrag mStatusListFrag;
	private TaskFilterDeadlineListFrag mDeadlineListFrag;
	private TaskPager mTaskPager;
	/**
	 * The same instance is handed to mTaskPager, so a picker's choice changes the pager's URL and
	 * request parameters.
	 */
	private TaskFilterHandler mFilterHandler;
	private TextView mAssignView;
	private TextView mStatusView;
	private TextView mDeadlineView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The host activity must implement IOption; otherwise this cast throws ClassCastException.
		this.ioption = (IOption) getBaseActivity();

		mMainLayout = (ViewGroup) inflater.inflate(R.layout.l_crmm_task_list,
				null);
		mHeaderLeftBtn = (ImageButton) mMainLayout
				.findViewById(R.id.headerLeftBtn);
		mPublishBtn = (Button) mMainLayout.findViewById(R.id.publish);
		// The bars, pickers and list are not set up here; initView runs only once the activity
		// raises ET_APP_VAR_READY.
		IGcontext.GlobalEvtListener glistener = new IGcontext.GlobalEvtListener() {
			@Override
			public void exe(String eventId, JSONObject messageBody) {
				if ("ET_APP_VAR_READY".equals(eventId)) {
					initView();
				}
			}
		};
		this.getBaseActivity().gapiAddGlobalEvtListener("ET_APP_VAR_READY",
				glistener);
		// The registered id and the compared id both include the trailing colon, and equals needs
		// them to match exactly.
		this.getBaseActivity().gapiAddGlobalEvtListener(
				"ET_RECORDLIST_REFRESH:", new IGcontext.GlobalEvtListener() {
					@Override
					public void exe(String eventId, JSONObject messageBody) {
						if (eventId.equals("ET_RECORDLIST_REFRESH:")) {
							mListFrag.refresh();
						}
					}
				});
		return mMainLayout;
	}

	private void initView() {
		mTaskPager = (TaskPager) ((CrmActivity) getBaseActivity())
				.getRecordPager(R.id.taskListFragHolder);
		// The handler's assign, status and deadline values are read just below, right after
		// construction, to label the bars.
		mFilterHandler = new TaskFilterHandler(getActivity());
		mTaskPager.setFilterHandler(mFilterHandler);

		RelativeLayout assignLayout = (RelativeLayout) mMainLayout
				.findViewById(R.id.firstFilterBar);
		RelativeLayout statusLayout = (RelativeLayout) mMainLayout
				.findViewById(R.id.secondFilterBar);
		RelativeLayout deadlineLayout = (RelativeLayout) mMainLayout
				.findViewById(R.id.deadlineBar);
		mAssignView = (TextView) assignLayout
				.findViewById(R.id.firstFilterValue);
		mStatusView = (TextView) statusLayout
				.findViewById(R.id.secondFilterValue);
		mDeadlineView = (TextView) deadlineLayout
				.findViewById(R.id.deadlineValue);

		// The assign bar shows the handler's label only for TASK_ASSIGN_IASSIGN; any other type
		// keeps the layout's own text.
		if (mFilterHandler.getAssignType() == CrmConstants.TASK_ASSIGN_IASSIGN) { // 我发布的
			mAssignView.setText(mFilterHandler.getAssignText());
		}

		// The status label is set only when the status filter is limited, and the deadline label
		// only when its text is non-empty.
		if (!mFilterHandler.getStatusUnlimit()) {
			mStatusView.setText(mFilterHandler.getStatusText());
		}

		if (!mFilterHandler.getDeadlineText().equals("")) {
			mDeadlineView.setText(mFilterHandler.getDeadlineText());
		}

		// Listeners are attached here rather than in onCreateView, so these views ignore taps
		// until ET_APP_VAR_READY has arrived.
		mHeaderLeftBtn.setOnClickListener(this);
		mPublishBtn.setOnClickListener(this);
		assignLayout.setOnClickListener(this);
		statusLayout.setOnClickListener(this);
		deadlineLayout.setOnClickListener(this);
		mFragmentManager = getFragmentManager();
		mAssignListFrag = new TaskFilterAssignListFrag();
		mStatusListFrag = new TaskFilterStatusListFrag();
		mDeadlineListFrag = new TaskFilterDeadlineListFrag();
		// Each listener updates the filter handler before refreshing the list, so the refresh
		// already sees the new choice; the picker then hides itself.
		mAssignListFrag
				.setTaskAssignListener(new TaskFilterAssignListFrag.TaskAssignListener() {
					@Override
					public void selected(int assignType, String text) {
						mFilterHandler.setAssignType(assignType, text);
						mListFrag.refresh();
						mAssignView.setText(text);
						CommonFunc.hideFragment(mFragmentManager,
								mAssignListFrag);
					}
				});
		mStatusListFrag
				.setTaskStatusListener(new TaskFilterStatusListFrag.TaskStatusListener() {
					@Override
					public void selected(boolean unlimit, int statusList,
							String text) {
						mFilterHandler.setStatus(unlimit, statusList, text);
						mListFrag.refresh();
						mStatusView.setText(text);
						CommonFunc.hideFragment(mFragmentManager,
								mStatusListFrag);
					}
				});
		mDeadlineListFrag
				.setTaskDeadlineListener(new TaskFilterDeadlineListFrag.TaskDeadlineListener() {
					@Override
					public void selected(String deadlineStart,
							String deadlineEnd, String text) {
						mFilterHandler
								.setDeadline(deadlineStart, deadlineEnd, text);
						mListFrag.refresh();
						mDeadlineView.setText(text);
						CommonFunc.hideFragment(mFragmentManager,
								mDeadlineListFrag);
					}
				});

		// A single transaction fills all four holders and leaves only the record list showing.
		// Because initView runs from an event callback, commitAllowingStateLoss lets the commit go
		// through even after the activity has saved its state, where commit would throw
		// IllegalStateException.
		mListFrag = new RecordListFrag();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(R.id.taskListFragHolder, mListFrag);
		ft.replace(R.id.taskAssignListFragHolder, mAssignListFrag);
		ft.replace(R.id.taskStatusListFragHolder, mStatusListFrag);
		ft.replace(R.id.taskDeadlineListFragHolder, mDeadlineListFrag);
		ft.show(mListFrag);
		ft.hide(mAssignListFrag);
		ft.hide(mStatusListFrag);
		ft.hide(mDeadlineListFrag);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View view) {
		// The title, the title arrow and the publish button all open RecordModActivity, using the
		// CONTACT ordinal as the request code that onActivityResult matches on.
		if (view.getId() == R.id.headerTitle
				|| view.getId() == R.id.headerTitleArrow) {
			Intent intent = new Intent();
			IGcontext.ProcParam p = new IGcontext.ProcParam(RecordModActivity.class.getName(),
					intent, null, null);
			p.requestCode = MenuType.CONTACT.ordinal();
			getBaseActivity().gapiSendMsgToProcFall(p);
		}

		else if (view.getId() == R.id.headerRightWrap) {
			this.ioption.option(OptionType.OPTION);
		}

		else if (view.getId() == R.id.headerLeftBtn) {
			// The back button closes the hosting process instead of popping a fragment.
			getBaseActivity().gapiProcClose();
		}

		else if (view.getId() == R.id.publish) {
			Intent intent = new Intent();
			IGcontext.ProcParam p = new IGcontext.ProcParam(RecordModActivity.class.getName(),
					intent, null, null);
			p.requestCode = MenuType.CONTACT.ordinal();
			getBaseActivity().gapiSendMsgToProcFall(p);
		}

		else if (view.getId() == R.id.contact_add) {
			Intent intent = new Intent();
			IGcontext.ProcParam p = new IGcontext.ProcParam(ClientAddActivity.class.getName(),
					intent, null, null);
			p.requestCode = MenuType.CONTACT_ADD.ordinal();
			getBaseActivity().gapiSendMsgToProcFall(p);
		}

		else if (view.getId() == R.id.firstFilterBar) {
			// If a bar's picker is open, the tap closes it; otherwise that picker opens and the
			// other two close, so at most one picker is visible.
			if (mAssignListFrag.isVisible()) {
				CommonFunc.hideFragment(mFragmentManager, mAssignListFrag);
			} else {
				CommonFunc.showFragment(mFragmentManager, mAssignListFrag);
				CommonFunc.hideFragment(mFragmentManager, mStatusListFrag);
				CommonFunc.hideFragment(mFragmentManager, mDeadlineListFrag);
			}
		}

		else if (view.getId() == R.id.secondFilterBar) {
			if (mStatusListFrag.isVisible()) {
				CommonFunc.hideFragment(mFragmentManager, mStatusListFrag);
			} else {
				CommonFunc.hideFragment(mFragmentManager, mAssignListFrag);
				CommonFunc.showFragment(mFragmentManager, mStatusListFrag);
				CommonFunc.hideFragment(mFragmentManager, mDeadlineListFrag);
			}
		}

		else if (view.getId() == R.id.deadlineBar) {
			if (mDeadlineListFrag.isVisible()) {
				CommonFunc.hideFragment(mFragmentManager, mDeadlineListFrag);
			} else {
				CommonFunc.hideFragment(mFragmentManager, mAssignListFrag);
				CommonFunc.hideFragment(mFragmentManager, mStatusListFrag);
				CommonFunc.showFragment(mFragmentManager, mDeadlineListFrag);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are matched by the MenuType ordinals sent as request codes in onClick, and the
		// "menu" extra defaults to 0 when absent.
		if (requestCode == MenuType.CONTACT.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {
				if (data.getIntExtra("menu", 0) != MenuType.ALL_CONTACT
						.ordinal()) {
					if (data.getIntExtra("menu", 0) == MenuType.LAST_CONTACT
							.ordinal()) {

					}
				}
			}
		} else if (requestCode == MenuType.CONTACT_ADD.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {

			}
		}

	}
}
