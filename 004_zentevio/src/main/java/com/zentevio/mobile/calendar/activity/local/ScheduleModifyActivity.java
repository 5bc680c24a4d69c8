/*
 * Lets the user create a new schedule, or edit an existing one that arrives as a serialized
 * ScheduleVo under "scheduleVO", and saves it through ScheduleModel. Form state lives in two
 * places. Summary, whole-day and times are read straight from the views and the two Calendar
 * fields. Calendar, remind and repeat choices are kept in mModifyVO, which goListActivity sends to
 * a picker screen and onActivityResult merges back from the picker's result. doOnCreate wires the
 * listeners and then fills the form, either from the passed schedule through initViewData or with
 * new-schedule defaults. The save button leads to requestModify, which builds the argument list
 * and calls edit, editSingle or editFuture depending on the mode and the chosen scope.
 */
package com.zentevio.mobile.calendar.activity.local;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.calendar.CalendarConstants;
import com.zentevio.mobile.calendar.CommonFunc;
import com.zentevio.mobile.calendar.R;
import com.zentevio.mobile.calendar.fragments.MonthlyMonthFragment;
import com.zentevio.mobile.calendar.interfaces.ICallBack;
import com.zentevio.mobile.calendar.model.ScheduleModel;
import com.zentevio.mobile.calendar.task.ScheduleTask;
import com.zentevio.mobile.calendar.vo.Schedule;
import com.zentevio.mobile.calendar.vo.ScheduleModifyVO;
import com.zentevio.mobile.calendar.vo.ScheduleVo;
import com.zentevio.mobile.library.component.DateTimeScroller;
import com.zentevio.mobile.library.component.DateTimeScrollerDialog;
import com.zentevio.mobile.library.component.DateTimeScrollerDialog.OnDateTimeSetListener;
import com.zentevio.mobile.library.component.OperateDlg;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.IGcontext.ProcParam;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class ScheduleModifyActivity extends GActivity {

	/**
	 * Scopes passed to requestModify: SAVE is used for a new schedule, SINGLE edits one occurrence
	 * through editSingle, FUTURE goes through editFuture.
	 */
	public final static int EDIT_TYPE_SAVE = 0; // 保存

	public final static int EDIT_TYPE_SINGLE = 1; // 只改当前

	public final static int EDIT_TYPE_FUTURE = 2; // 改将来

	/**
	 * Null when creating, which is why the repeat click handler and requestModify check it before
	 * use.
	 */
	private ScheduleVo mScheduleVO;

	/**
	 * Set once in doOnCreate from whether a scheduleVO extra arrived; it drives both the save
	 * button's scope logic and which model call requestModify makes.
	 */
	private boolean mIsNew = false;

	/**
	 * Working copy of the calendar, remind and repeat choices; the same object is put into each
	 * picker intent, and only the returned picker's own fields are copied back, so the other
	 * fields keep their values.
	 */
	private ScheduleModifyVO mModifyVO = new ScheduleModifyVO();

	private TextView mTitleView;

	private Button mSaveBtn;

	private EditText mSummaryEdit;

	private TextView mCalendarView;

	private TextView mStartTimeView; // 开始时间

	private TextView mEndTimeView; // 结束时间

	private TextView mRemindView; // 是否提醒

	private CheckBox mWholeDayCHB; // 是否全天 checked:全天

	private TextView mRepeatText;// 重复

	// 结束日期
	private RelativeLayout mRepeatEndDateLayout; // 结束日期布局

	private RelativeLayout mStartTimeLayout; // 开始时间布局

	private RelativeLayout mEndTimeLayout; // 结束时间布局

	private RelativeLayout mRepeatTextLayout;

	private TextView mRepeatEndDateText;

	private TextView mRepeatEndDateLabel;

	private GActivity mActivity;

	/**
	 * Defaults to now, is overwritten in doOnCreate or initViewData, and is then changed in place
	 * by the start picker.
	 */
	private Calendar mStartCalendar = Calendar.getInstance();

	/**
	 * Null means the schedule has no end time; requestModify derives hasEndTime from this null
	 * check.
	 */
	private Calendar mEndCalendar;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		setContentView(R.layout.l_calendar_modify_schedule);
		mActivity = this;
		mTitleView = (TextView) findViewById(R.id.titleView);
		mTitleView.setText(getString(R.string.add_schedule));
		Button backBtn = (Button) findViewById(R.id.scheduleBackBtn);
		mSaveBtn = (Button) findViewById(R.id.saveBtn);
		mSaveBtn.setVisibility(View.VISIBLE);

		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mSaveBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A new schedule saves directly. An existing one with a cover schedule id skips
				// the scope dialog and is edited as a single occurrence; any other existing
				// schedule first asks whether to change this occurrence or future ones.
				if (mIsNew) {
					requestModify(EDIT_TYPE_SAVE);
				} else {
					if (mScheduleVO.getSchedule().getCoverScheduleId() != null) {
						requestModify(EDIT_TYPE_SINGLE);
					} else {
						showEditScope();
					}
				}
			}
		});

		mSummaryEdit = (EditText) findViewById(R.id.summary);
		mCalendarView = (TextView) findViewById(R.id.calendar);
		mWholeDayCHB = (CheckBox) findViewById(R.id.wholeDay);
		mStartTimeLayout = (RelativeLayout) findViewById(R.id.startTimeLayout);
		mStartTimeView = (TextView) findViewById(R.id.startTime);
		mEndTimeLayout = (RelativeLayout) findViewById(R.id.endTimeLayout);
		mEndTimeView = (TextView) findViewById(R.id.endTime);
		mRemindView = (TextView) findViewById(R.id.remind);
		mRepeatTextLayout = (RelativeLayout) findViewById(R.id.repeatTextLayout);
		mRepeatText = (TextView) findViewById(R.id.repeat);
		mRepeatEndDateLayout = (RelativeLayout) findViewById(R.id.repeatEndDateLayout);
		mRepeatEndDateLabel = (TextView) findViewById(R.id.repeatEndDateLabel);
		mRepeatEndDateText = (TextView) findViewById(R.id.repeatEndDate);
		mSummaryEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty summary disables saving. Text past 300 characters is cut from the
				// Editable itself, which runs this watcher again with the shortened text, and a
				// toast explains the limit.
				if (mSummaryEdit.getText().toString().equals("")) {
					mSaveBtn.setEnabled(false);
				} else
					mSaveBtn.setEnabled(true);
				if (s.length() > 300) {
					s.delete(300, s.length());
					Toast.makeText(mActivity, CalendarConstants.getString(R.string.words_limit_300), Toast.LENGTH_SHORT).show();
				}
			}
		});
		mCalendarView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goListActivity(CalendarConstants.REQUEST_CODE_CALENDARS, ScheduleModifyCalendarActivity.class.getName());
			}
		});
		mWholeDayCHB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked means whole day: the start and end rows are hidden, and requestModify
				// then sends no start hour, start minute or end values.
				if (isChecked)
					hideWholdDay();
				else
					showWholeDay();
			}

		});

		mStartTimeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OnDateTimeSetListener dtl = new OnDateTimeSetListener() {
					@Override
					public void onDateTimeSet(DateTimeScroller arg0, int year, int monthOfYear, int dayOfMonth,
							int hour, int minute) {
						// Updates mStartCalendar in place, so requestModify later reads the picked
						// values straight from it.
						mStartCalendar.set(Calendar.YEAR, year);
						mStartCalendar.set(Calendar.MONTH, monthOfYear);
						mStartCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						mStartCalendar.set(Calendar.HOUR_OF_DAY, hour);
						mStartCalendar.set(Calendar.MINUTE, minute);
						mStartTimeView.setText(CalendarConstants.FORMAT_NYRSF
								.format(mStartCalendar.getTime()));
					}
				};
				AlertDialog datePicker = new DateTimeScrollerDialog(mActivity, dtl, mStartCalendar,
						null, null, "开始时间");
				datePicker.show();
			}
		});

		mEndTimeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OnDateTimeSetListener dtl = new OnDateTimeSetListener() {
					public void onDateTimeSet(DateTimeScroller arg0, int year, int monthOfYear,
							int dayOfMonth, int hour, int minute) {

						// The first end-time pick creates the Calendar; from then on the schedule
						// counts as having an end time.
						if (mEndCalendar == null) {
							mEndCalendar = Calendar.getInstance(Locale.CHINA);
						}

						mEndCalendar.set(Calendar.YEAR, year);
						mEndCalendar.set(Calendar.MONTH, monthOfYear);
						mEndCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						mEndCalendar.set(Calendar.HOUR_OF_DAY, hour);
						mEndCalendar.set(Calendar.MINUTE, minute);
						mEndTimeView.setText(CalendarConstants.FORMAT_NYRSF.format(mEndCalendar
								.getTime()));
					}
				};
				// Initial picker value: the existing end time, or otherwise now, moved up to the
				// start time when now is earlier. Example: start is 8:00 tomorrow and no end
				// exists yet, so the picker opens on the start time. The start calendar is also
				// passed to the dialog.
				Calendar defaultCalendar;
				if (mEndCalendar == null) {
					defaultCalendar = Calendar.getInstance();
					if (defaultCalendar.before(mStartCalendar))
						defaultCalendar = mStartCalendar;
				} else {
					defaultCalendar = mEndCalendar;
				}

				AlertDialog datePicker = new DateTimeScrollerDialog(mActivity, dtl, defaultCalendar, mStartCalendar,
						null, "结束时间");
				datePicker.show();
			}
		});

		mRemindView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goListActivity(CalendarConstants.REQUEST_CODE_REMIND, ScheduleModifyRemindActivity.class.getName());
			}
		});

		mRepeatText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Repeat can only be changed when the schedule has no cover schedule id;
				// initViewData also greys this row out in that case.
				if (mScheduleVO == null || mScheduleVO.getSchedule() == null
						|| mScheduleVO.getSchedule().getCoverScheduleId() == null)
					goListActivity(CalendarConstants.REQUEST_CODE_REPEAT, ScheduleModifyRepeatActivity.class.getName());
			}
		});

		mRepeatEndDateLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goListActivity(CalendarConstants.REQUEST_CODE_REPEAT_ENDDATE, ScheduleModifyRepeatEndDateActivity.class.getName());
			}
		});

		// The presence of this extra decides the mode: edit the passed schedule, otherwise create
		// a new one.
		Serializable ser = getIntent().getSerializableExtra("scheduleVO");

		if (ser != null) { // 有schedule传进来,是修改操作
			mIsNew = false;
			mScheduleVO = (ScheduleVo) ser;
			Schedule schedule = mScheduleVO.getSchedule();
			// Seeds the working copy from the stored schedule so that pickers open on its current
			// settings; a null repeat end date means no repeat end.
			mModifyVO.setCalendarId(schedule.getCalendarId());
			mModifyVO.setCalendarName(mScheduleVO.getCalendar().getName());
			mModifyVO.setRemind(schedule.getRemind());
			mModifyVO.setRemindTime(schedule.getRemindTime());
			mModifyVO.setRemindTimeUnit(schedule.getRemindTimeUnit());
			mModifyVO.setRepeatType(schedule.getRepeatType());
			mModifyVO.setHasRepeatEndDate(schedule.getRepeatEndDate() != null);
			mModifyVO.setRepeatEndDate(schedule.getRepeatEndDate());
			initViewData();
		} else {
			mIsNew = true;
			// New schedule: the calendar comes from the intent extras, with the id defaulting to 0
			// when absent. Remind is off with a lead of 1 day, there is no repeat and no repeat
			// end.
			long calendarId = getIntent().getLongExtra("calendarId", 0);
			String calendarName = getIntent().getStringExtra("calendarName");
			mModifyVO.setCalendarId(calendarId);
			mModifyVO.setCalendarName(calendarName);
			mModifyVO.setRemind(false);
			mModifyVO.setRemindTime(1);
			mModifyVO.setRemindTimeUnit(CalendarConstants.TimeUnitEnum.DAY.getVal());
			mModifyVO.setRepeatType(CalendarConstants.RepeatTypeEnum.NONE.getVal());
			mModifyVO.setHasRepeatEndDate(false);

			// Stays disabled until the summary watcher sees text.
			mSaveBtn.setEnabled(false);

			mCalendarView.setText(calendarName);
			// A day selected in the month view, in yyyyMMdd form, sets the start date. On a parse
			// error the start keeps today's date.
			if (!MonthlyMonthFragment.selectedDay.equals("")) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
				try {
					Date selectedDate = sdf.parse(MonthlyMonthFragment.selectedDay);
					mStartCalendar.setTime(selectedDate);
				} catch (ParseException e) {
					Log.e(getClass().getName(), getString(R.string.date_format_error));
				}
			}

			// Whatever the date, a new schedule starts at 08:00:00.
			mStartCalendar.set(Calendar.HOUR_OF_DAY, 8);
			mStartCalendar.set(Calendar.MINUTE, 0);
			mStartCalendar.set(Calendar.SECOND, 0);
			mStartTimeView.setText(CalendarConstants.FORMAT_NYRSF.format(mStartCalendar.getTime()));
		}
	}

	/**
	 * Fills the form from mScheduleVO in edit mode. It is called only after doOnCreate has seeded
	 * mModifyVO, and the repeat-end check at the end depends on that.
	 */
	private void initViewData() {
		Schedule schedule = mScheduleVO.getSchedule();

		mTitleView.setText(getString(R.string.modify_schedule));
		mSummaryEdit.setText(schedule.getSummary());

		mCalendarView.setText(mScheduleVO.getCalendar().getName());

		// The check box follows the schedule; checking it hides the start and end rows.
		mWholeDayCHB.setChecked(schedule.getWholeDay());

		try {
			// Stored times are parsed with FORMAT_Y_M_D_HM and shown with FORMAT_NYRSF. A parse
			// failure shows a toast and skips the rest of this block, leaving mEndCalendar null.
			Date startTime = CalendarConstants.FORMAT_Y_M_D_HM.parse(schedule.getStartTime());
			mStartTimeView.setText(CalendarConstants.FORMAT_NYRSF.format(startTime));
			mStartCalendar.setTime(startTime);
			if (schedule.getEndTime() != null) { // 结束时间不为null
				Date endTime = CalendarConstants.FORMAT_Y_M_D_HM.parse(schedule.getEndTime());
				mEndTimeView.setText(CalendarConstants.FORMAT_NYRSF.format(endTime));
				mEndCalendar = Calendar.getInstance();
				mEndCalendar.setTime(endTime);
			} else {
				mEndTimeView.setText("");
				mEndCalendar = null;
			}
		} catch (ParseException e) {
			Toast.makeText(mActivity, getString(R.string.date_parse_error), Toast.LENGTH_LONG).show();
		}

		// Only an active remind replaces the row's text, built as count + unit name + suffix; for
		// example, a remind time of 15 gives "15", then the unit's name, then the suffix.
		if (schedule.getRemind()) {
			mRemindView.setText(schedule.getRemindTime() + CalendarConstants.TimeUnitEnum.getNameByVal(schedule.getRemindTimeUnit().intValue()) + "前提醒");
		}

		mRepeatText.setText(CalendarConstants.RepeatTypeEnum.getNameByVal(schedule.getRepeatType()));

		// With a cover schedule id, the repeat row is disabled and both its label (the layout's
		// first child) and its value are greyed. Otherwise they get the normal label colour and a
		// blue value.
		if (schedule.getCoverScheduleId() != null) {
			mRepeatTextLayout.setEnabled(false);
			mRepeatTextLayout.setClickable(false);
			TextView labelView = (TextView) mRepeatTextLayout.getChildAt(0);
			labelView.setTextColor(this.getResources().getColor(R.color.grey));
			mRepeatText.setTextColor(this.getResources().getColor(R.color.grey));
		} else {
			TextView labelView = (TextView) mRepeatTextLayout.getChildAt(0);
			labelView.setTextColor(this.getResources().getColor(R.color.c666));
			mRepeatText.setTextColor(this.getResources().getColor(R.color.blue));
		}

		// Repeat type "0" is treated as no repeat, so the end-date row only appears for other
		// types. A stored dash-separated end date is shown by turning the first dash into the year
		// character and the second into the month character, then appending the day character.
		if (!schedule.getRepeatType().equals("0")) {
			mRepeatEndDateLayout.setVisibility(View.VISIBLE);
			mRepeatEndDateLabel.setVisibility(View.VISIBLE);
			if (mModifyVO.getHasRepeatEndDate() == false) {
				mRepeatEndDateLabel.setText(getString(R.string.time_unlimit));
				mRepeatEndDateText.setVisibility(View.GONE);
			} else {
				mRepeatEndDateLabel.setText(getString(R.string.date_limit));
				mRepeatEndDateText.setVisibility(View.VISIBLE);
				mRepeatEndDateText.setText(schedule.getRepeatEndDate().replaceFirst("-", "年")
						.replaceFirst("-", "月") + "日");
			}
		}
	}

	/**
	 * Merges the result of the picker started by goListActivity. Each request code copies only its
	 * own fields from the returned ScheduleModifyVO into mModifyVO and refreshes the matching row;
	 * results other than RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			ScheduleModifyVO mvo = (ScheduleModifyVO) data.getSerializableExtra("modifyVO");
			if (mvo == null) {
				Toast.makeText(mActivity, getString(R.string.data_selected_notReceived),
						Toast.LENGTH_LONG).show();
			} else {
				if (requestCode == CalendarConstants.REQUEST_CODE_CALENDARS) { // 选择日历
					mModifyVO.setCalendarId(mvo.getCalendarId());
					mCalendarView.setText(mvo.getCalendarName());
				} else if (requestCode == CalendarConstants.REQUEST_CODE_REMIND) { // 选择提醒
					mModifyVO.setRemind(mvo.getRemind());
					mModifyVO.setRemindTime(mvo.getRemindTime());
					mModifyVO.setRemindTimeUnit(mvo.getRemindTimeUnit());
					// A remind that is on but has a time of 0 is stored as returned, yet displayed
					// as no remind.
					if (mvo.getRemind() && mvo.getRemindTime() != 0) {
						String unit = CalendarConstants.TimeUnitEnum.getNameByVal(mvo
								.getRemindTimeUnit());
						mRemindView.setText(mvo.getRemindTime() + unit
								+ getString(R.string.remind_before));
					} else {
						mRemindView.setText(getString(R.string.remind_donot));
					}
				} else if (requestCode == CalendarConstants.REQUEST_CODE_REPEAT) { // 选择重复类型
					mModifyVO.setRepeatType(mvo.getRepeatType());
					mRepeatText.setText(CalendarConstants.RepeatTypeEnum.getNameByVal(mvo
							.getRepeatType()));
					// Switching to no repeat hides the end-date row but keeps the repeat-end
					// fields in mModifyVO, so requestModify still sends them.
					if (mvo.getRepeatType().equals("0")) { // 不重复
						mRepeatEndDateLayout.setVisibility(View.GONE);
					} else {
						mRepeatEndDateLayout.setVisibility(View.VISIBLE);
						mRepeatEndDateLabel.setVisibility(View.VISIBLE);
						if (mModifyVO.getHasRepeatEndDate() == false) {
							mRepeatEndDateLabel.setText(getString(R.string.time_unlimit));
						} else {
							mRepeatEndDateLabel.setText(getString(R.string.date_limit));
						}
					}
				} else if (requestCode == CalendarConstants.REQUEST_CODE_REPEAT_ENDDATE) { // 选择重复结束时间

					// Choosing no end date also clears the stored date; otherwise the returned
					// date is shown through CommonFunc.formatString.
					if (mvo.getHasRepeatEndDate() == false) {
						mModifyVO.setHasRepeatEndDate(false);
						mModifyVO.setRepeatEndDate(null);
						mRepeatEndDateLabel.setText(getString(R.string.time_unlimit));
						mRepeatEndDateText.setVisibility(View.GONE);
					} else {
						mModifyVO.setHasRepeatEndDate(true);
						mModifyVO.setRepeatEndDate(mvo.getRepeatEndDate());
						mRepeatEndDateLabel.setText(getString(R.string.date_limit));
						mRepeatEndDateText.setVisibility(View.VISIBLE);
						mRepeatEndDateText.setText(CommonFunc.formatString(mvo.getRepeatEndDate()));
					}
				}
			}
		}
	}

	/**
	 * Asks for the edit scope of an existing schedule without a cover schedule id; each button
	 * dismisses the dialog before starting the save.
	 */
	private void showEditScope() {
		final OperateDlg dlg = OperateDlg.create(this);
		dlg.addBtn(getResources().getString(R.string.edit_future), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				requestModify(EDIT_TYPE_FUTURE);
			}
		});
		dlg.addBtn(getResources().getString(R.string.edit_single), new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				requestModify(EDIT_TYPE_SINGLE);
			}
		});
		dlg.show();
	}

	private void showWholeDay() {
		mStartTimeLayout.setVisibility(View.VISIBLE);
		mEndTimeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Called when whole day is checked; it hides the rows but keeps their Calendar values.
	 */
	private void hideWholdDay() {
		mStartTimeLayout.setVisibility(View.GONE);
		mEndTimeLayout.setVisibility(View.GONE);
	}

	/**
	 * Opens a picker screen through the framework's process messaging, passing the current
	 * mModifyVO and the request code, which is set both as an extra and on the ProcParam; the
	 * result returns to onActivityResult.
	 */
	private void goListActivity(int requestCode, String className) {

		Intent intent = new Intent();
		intent.putExtra("requestCode", requestCode);
		intent.putExtra("modifyVO", mModifyVO);

		ProcParam procp = new ProcParam(className, intent, null, null);
		procp.requestCode = requestCode;
		mActivity.gapiSendMsgToProc(procp);
	}

	/**
	 * Collects the form into ScheduleModel's flat argument lists and makes the call that matches
	 * mIsNew and requestType. Lunar is always sent as false.
	 */
	private void requestModify(int requestType) {
		Long id = null;
		if (mScheduleVO != null) {
			id = mScheduleVO.getSchedule().getId();
		}
		String summary = mSummaryEdit.getText().toString();
		Long calendarId = mModifyVO.getCalendarId();
		boolean lunar = false;
		boolean remind = mModifyVO.getRemind();
		String repeatType = mModifyVO.getRepeatType();
		boolean wholeDay = mWholeDayCHB.isChecked();

		String startDate = CalendarConstants.FORMAT_Y_M_D.format(mStartCalendar.getTime());
		String startHour = null;
		String startMinute = null;
		boolean hasEndTime = false;
		String endDate = null;
		String endHour = null;
		String endMinute = null;
		Integer remindTime = 0;
		Integer remindTimeUnit = 0;
		boolean hasRepeatEndDate = mModifyVO.getHasRepeatEndDate();
		String repeatEndDate = null;

		// Hours and minutes are sent as unpadded numbers: a start at 8:05 gives startHour "8" and
		// startMinute "5". For a whole-day schedule they stay null, and hasEndTime stays false
		// even if an end time was picked.
		if (!wholeDay) {
			startHour = String.valueOf(mStartCalendar.get(Calendar.HOUR_OF_DAY));
			startMinute = String.valueOf(mStartCalendar.get(Calendar.MINUTE));

			hasEndTime = mEndCalendar == null ? false : true;

			if (mEndCalendar != null) {
				endDate = CalendarConstants.FORMAT_Y_M_D.format(mEndCalendar.getTime());
				endHour = String.valueOf(mEndCalendar.get(Calendar.HOUR_OF_DAY));
				endMinute = String.valueOf(mEndCalendar.get(Calendar.MINUTE));
			}
		}

		// Remind time and unit are sent only when remind is on; otherwise both are 0.
		if (remind) {
			remindTime = mModifyVO.getRemindTime();
			remindTimeUnit = mModifyVO.getRemindTimeUnit();
		}

		if (hasRepeatEndDate) {
			repeatEndDate = mModifyVO.getRepeatEndDate();
		}

		// After the create succeeds, requestSchedule is called with the start date, the calendar
		// id and 0L. The ScheduleVo its callback receives is opened in ScheduleActivity, marked
		// fromNewSchedule, and this screen then closes. FLAG_ACTIVITY_FORWARD_RESULT hands the
		// caller's pending result over to that activity.
		if (mIsNew) {
			ScheduleModel.getInstance().edit(id, summary, calendarId, startDate, startHour,
					startMinute, endDate, endHour, endMinute, lunar, wholeDay, hasEndTime,
					hasRepeatEndDate, repeatEndDate, remind, remindTime, remindTimeUnit,
					repeatType, new HcAsyncTaskPostExe<Map<String, Object>>() {
						@Override
						public void ok(Map<String, Object> data) {
							ScheduleTask.requestSchedule(
									startDate, calendarId, 0L, new ICallBack() {
										@Override
										public void run(Object p) {
											ScheduleVo scheduleVO = (ScheduleVo) p;
											Intent intent = new Intent(mActivity,
													ScheduleActivity.class);
											intent.putExtra("scheduleVO", scheduleVO); // 值传递
											intent.putExtra("fromNewSchedule", true);
											intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
											ProcParam param = new ProcParam(ScheduleActivity.class.getName(), intent, null, null);
											mActivity.gapiSendMsgToProc(param);
											mActivity.gapiProcClose();
										}
									});
						}
					});
		} else {

			// A record without a cover id becomes the origin itself and id is sent as null; a
			// record with a cover id keeps its id and uses the cover id as origin. The date comes
			// from mScheduleVO, while the hour and minute come from the picker. Calendar and
			// repeat settings are not part of this call.
			if (requestType == EDIT_TYPE_SINGLE) { // 编辑单次日程
				Long originScheduleId = 0L;
				if (mScheduleVO.getSchedule().getCoverScheduleId() == null) {
					originScheduleId = mScheduleVO.getSchedule().getId();
					id = null;
				} else {
					originScheduleId = mScheduleVO.getSchedule().getCoverScheduleId();
				}

				ScheduleModel.getInstance().editSingle(id, originScheduleId, summary,
						mScheduleVO.getStartTime(), startHour, startMinute, endDate,
						endHour, endMinute, lunar, wholeDay, hasEndTime, remind, remindTime,
						remindTimeUnit, new HcAsyncTaskPostExe<Map<String, Object>>() {
							@Override
							public void ok(Map<String, Object> data) {
								// On success the caller gets RESULT_OK with refresh set and the
								// working calendar id, and this screen closes.
								Intent intent = new Intent();
								intent.putExtra("refresh", true);
								intent.putExtra("calendarId", mModifyVO.getCalendarId());
								mActivity.setResult(RESULT_OK, intent);
								mActivity.gapiProcClose();
							}
						});
			} else if (requestType == EDIT_TYPE_FUTURE) { // 编辑将来的日程
				// Sends the record's id, the start date from mScheduleVO and the repeat settings,
				// but not the calendar id; on success it returns the same result as a single edit.
				ScheduleModel.getInstance().editFuture(id, summary, mScheduleVO.getStartTime(),
						startHour, startMinute, endDate, endHour, endMinute, lunar, wholeDay, hasEndTime,
						hasRepeatEndDate, repeatEndDate, remind, remindTime, remindTimeUnit,
						repeatType, new HcAsyncTaskPostExe<Map<String, Object>>() {
							@Override
							public void ok(Map<String, Object> data) {
								Intent intent = new Intent();
								intent.putExtra("refresh", true);
								intent.putExtra("calendarId", mModifyVO.getCalendarId());
								mActivity.setResult(RESULT_OK, intent);
								mActivity.gapiProcClose();
							}
						});
			}
		}
	}
}
