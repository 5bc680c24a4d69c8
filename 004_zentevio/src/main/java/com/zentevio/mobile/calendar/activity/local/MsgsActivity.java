/*
 * Shows the calendar message list as rows inflated into a LinearLayout, and showMsgs rebuilds it
 * whole each time requestMsgs succeeds. mCheckboxes maps each row's checkbox to its message id and
 * is the only link between rows and ids: setEditing uses it to show or hide the boxes, and
 * deleteChecked uses it to collect ticked ids. Share invitations without a known status get accept
 * and refuse buttons, and every other message type is drawn as a reminder that opens
 * ScheduleActivity. Accept, refuse and delete each post a request and reload the list on success,
 * as does a returned result that carries refresh.
 */
package com.zentevio.mobile.calendar.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentevio.mobile.calendar.CalendarConstants;
import com.zentevio.mobile.calendar.R;
import com.zentevio.mobile.calendar.domain.Message;
import com.zentevio.mobile.calendar.interfaces.ITab;
import com.zentevio.mobile.calendar.model.MsgModel;
import com.zentevio.mobile.calendar.vo.MessageItem;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息：日历共享邀请（接受/拒绝）和日程提醒。编辑状态下可勾选删除。
 */
public class MsgsActivity extends GActivity implements ITab {
	private LinearLayout mRowsLayout;
	private View mNoDataView;
	private View mEditFooter;
	private Button mEditBtn;
	private boolean mIsEditing = false;
	private Map<CheckBox, Long> mCheckboxes = new HashMap<CheckBox, Long>();

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		setContentView(R.layout.l_calendar_msgs);
		// The centerMsgBody of the start message is only logged.
		JSONObject messageBody = gapiGetInitMessageBody();
		if (messageBody != null && messageBody.optJSONObject("centerMsgBody") != null) {
			Log.i(getLogTag(), "centerMsgBody:" + messageBody.optJSONObject("centerMsgBody"));
		}
		mRowsLayout = (LinearLayout) findViewById(R.id.rowsLayout);
		mNoDataView = findViewById(R.id.noData);
		mEditFooter = findViewById(R.id.msgEditFooterLayout);
		findViewById(R.id.msgBackBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mEditBtn = (Button) findViewById(R.id.msgEditBtn);
		mEditBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditing(!mIsEditing);
			}
		});
		findViewById(R.id.msgDeleteBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteChecked();
			}
		});
		// Opening the list counts every message as seen.
		MsgModel.getInstance().resetMsg();
		requestMsgs();
	}

	/**
	 * Clears every tick both when entering and when leaving edit mode, so a delete covers only
	 * boxes ticked during the current edit session.
	 */
	private void setEditing(boolean editing) {
		mIsEditing = editing;
		mEditBtn.setText(getString(editing ? R.string.cancel : R.string.edit));
		mEditFooter.setVisibility(editing ? View.VISIBLE : View.GONE);
		for (CheckBox checkBox : mCheckboxes.keySet()) {
			checkBox.setChecked(false);
			checkBox.setVisibility(editing ? View.VISIBLE : View.GONE);
		}
	}

	private void requestMsgs() {
		// Posts an empty parameter map. Only ok is overridden here, so the rows change only when a
		// list arrives.
		HcFactory.getGlobalHc().postAsyn(CalendarConstants.URL_MSG_LIST, new HashMap<String, Object>(),
				new TypeToken<ZentevioRestapiRes<List<MessageItem>>>() {
				}, new HcAsyncTaskPostExe<List<MessageItem>>() {
					@Override
					protected void ok(List<MessageItem> data) {
						showMsgs(data);
					}
				});
	}

	private void showMsgs(List<MessageItem> items) {
		// Clearing the rows and the map first keeps reloads from stacking rows or keeping
		// checkboxes of rows that are gone.
		mRowsLayout.removeAllViews();
		mCheckboxes.clear();
		// items must not be null; an empty list leaves no rows and shows the no-data view.
		for (final MessageItem item : items) {
			final Message message = item.getMessage();
			View row = getLayoutInflater().inflate(R.layout.l_calendar_msgs_item, mRowsLayout, false);
			CheckBox checkBox = (CheckBox) row.findViewById(R.id.msgCheckbox);
			// Follows the current mode, so a reload during editing still shows the boxes,
			// unticked.
			checkBox.setVisibility(mIsEditing ? View.VISIBLE : View.GONE);
			mCheckboxes.put(checkBox, message.getId());
			TextView title = (TextView) row.findViewById(R.id.msgItemTitle);
			TextView calendarName = (TextView) row.findViewById(R.id.msgCalendarName);
			TextView summary = (TextView) row.findViewById(R.id.msgScheduleSummary);
			TextView status = (TextView) row.findViewById(R.id.msgStatus);
			((TextView) row.findViewById(R.id.msgTime)).setText(message.getCreateTime());
			// Any type other than the share type is drawn as a reminder.
			if (message.getType() == CalendarConstants.MSG_TYPE_CALENDAR_SHARE) {
				// A missing sender leaves the title empty, while the calendar must be present.
				title.setText(item.getSender() == null ? "" : item.getSender().getName());
				calendarName.setText(getString(R.string._calendar) + item.getCalendar().getName());
				summary.setVisibility(View.GONE);
				// null means the status value has no name in MsgStatusEnum.
				String statusName = CalendarConstants.MsgStatusEnum.getNameByVal(message.getStatus());
				if (statusName == null) {
					// Not handled yet: the invitation can be accepted or refused.
					status.setVisibility(View.GONE);
					View acceptBtn = row.findViewById(R.id.msgAcceptBtn);
					View refuseBtn = row.findViewById(R.id.msgRefuseBtn);
					acceptBtn.setVisibility(View.VISIBLE);
					refuseBtn.setVisibility(View.VISIBLE);
					acceptBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handleShare(CalendarConstants.URL_CALENDAR_SHARE_ACCEPT, message.getId());
						}
					});
					refuseBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handleShare(CalendarConstants.URL_CALENDAR_SHARE_REFUSE, message.getId());
						}
					});
				} else {
					status.setText(statusName);
				}
			} else {
				title.setText(getString(R.string.remind));
				calendarName.setVisibility(View.GONE);
				status.setVisibility(View.GONE);
				if (item.getScheduleVo() != null) {
					// Joins the summary and the start time with one space. Without a scheduleVo,
					// the row keeps the layout's summary text and takes no clicks.
					summary.setText(item.getScheduleVo().getSchedule().getSummary() + " " + item.getScheduleVo().getStartTime());
					row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("scheduleVO", item.getScheduleVo());
							// Sends the reminder's schedule under the extra scheduleVO with
							// requestCode 3.
							IGcontext.ProcParam procParam = new IGcontext.ProcParam(ScheduleActivity.class.getName(), intent, null, null);
							procParam.requestCode = 3;
							gapiSendMsgToProc(procParam);
						}
					});
				}
			}
			mRowsLayout.addView(row);
		}
		mNoDataView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Posts only the message id. On success the whole list reloads, so the row is redrawn from the
	 * server's state.
	 */
	private void handleShare(String url, Long messageId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", messageId);
		HcFactory.getGlobalHc().postAsyn(url, param, new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
		}, new HcAsyncTaskPostExe<Map<String, Object>>() {
			@Override
			protected void ok(Map<String, Object> data) {
				requestMsgs();
			}
		});
	}

	private void deleteChecked() {
		// Joins the ticked ids with commas, so 7 and 12 give "7,12". The order follows HashMap
		// iteration, not row order.
		StringBuilder ids = new StringBuilder();
		for (Map.Entry<CheckBox, Long> entry : mCheckboxes.entrySet()) {
			if (entry.getKey().isChecked()) {
				ids.append(ids.length() == 0 ? "" : ",").append(entry.getValue());
			}
		}
		// With nothing ticked, no request is sent.
		if (ids.length() == 0) {
			return;
		}
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("ids", ids.toString());
		HcFactory.getGlobalHc().postAsyn(CalendarConstants.URL_MSG_DELETE, param,
				new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
				}, new HcAsyncTaskPostExe<Map<String, Object>>() {
					@Override
					protected void ok(Map<String, Object> data) {
						// Leaving edit mode before reloading hides the footer, so the new rows
						// draw without boxes.
						setEditing(false);
						requestMsgs();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any OK result whose data sets refresh to true reloads the
		// list.
		if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("refresh", false)) {
			requestMsgs();
		}
	}

	@Override
	public int getTabId() {
		return R.id.footerTabMsg;
	}
}
