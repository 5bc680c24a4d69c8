/*
 * Shows one schedule's details from a ScheduleVo passed in the intent and offers actions on it:
 * mark it done or not done, copy it to the user's own calendar, edit it, or delete one or future
 * occurrences. doOnCreate reads the intent, calls initData to set mScheduleVO, mSchedule and
 * mStartCalendar, wires the buttons, then setViewData fills the views; a refresh after editing
 * repeats initData and setViewData with data fetched from the server. mAction records whether
 * anything changed, and onBackPressed turns a non-zero value into a refresh result for the caller.
 * Network calls go through HcFactory or ScheduleModel and touch the UI only in their success
 * callbacks.
 */
package com.zentevio.mobile.calendar.activity.local;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.calendar.CalendarConstants;
import com.zentevio.mobile.calendar.CommonFunc;
import com.zentevio.mobile.calendar.R;
import com.zentevio.mobile.calendar.interfaces.ICallBack;
import com.zentevio.mobile.calendar.model.ScheduleModel;
import com.zentevio.mobile.calendar.task.ScheduleTask;
import com.zentevio.mobile.calendar.vo.Schedule;
import com.zentevio.mobile.calendar.vo.ScheduleVo;
import com.zentevio.mobile.library.component.OperateDlg;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ScheduleActivity extends GActivity {
    
    /**
     * Same object as this, kept so anonymous listeners and callbacks can use it as a Context and
     * to send framework messages.
     */
    private GActivity mActivity;
    
    private ScheduleVo mScheduleVO;
    
    private Schedule mSchedule;
    
    private TextView mSummaryView, mCalendarNameView, mBeginTimeView, mEndTimeView, mRemindTimeView, mRepeatView, mRepeatEndDateView,
            mLastUpdator, mStatus;
    
    private Button mDoneStateBtn, mEditBtn, mDeleteBtn;
    
    private int mAction = 0;// 0:no action | 1:new schedule | 2:modify|delete|updateStatus
    
    /**
     * Current completion state shown by the status line and the done button; set from the VO in
     * setViewData and changed only after the server confirms a toggle.
     */
    private boolean mIsCompleted = false;
    
    /** 开始时间 */
    private Calendar mStartCalendar;
    
    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        
        setContentView(R.layout.l_calendar_schedule);
        mActivity = this;
        
        Serializable scheduleVO = getIntent().getSerializableExtra("scheduleVO");
        // Without a VO there is nothing to display, so setup stops here: no buttons are wired and
        // the views stay as the layout defines them.
        if (scheduleVO == null) {
            Toast.makeText(this, getString(R.string.schedule_notReceivedData), Toast.LENGTH_LONG).show();
            return;
        }
        // Opened right after creating the schedule, so going back must still ask the caller to
        // refresh even if nothing else happens on this screen.
        if (getIntent().getBooleanExtra("fromNewSchedule", false)) {
            mAction = 1;
        }
        
        // initData must run before setViewData at the end, which reads mSchedule, mScheduleVO and
        // mStartCalendar.
        initData(scheduleVO);
        
        RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.scheduleBackBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        mDoneStateBtn = (Button) findViewById(R.id.scheduleFooterDoneStateBtn);
        // The same button has two roles, chosen on each click from the VO: copying for someone
        // else's schedule, toggling completion otherwise; setViewData sets its label to match.
        mDoneStateBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mScheduleVO.isOthers()) {// 别人的日程
                    ScheduleActivity.this.copyToMyCalendar();
                } else {// 自己或共享（可编辑）
                    updateDoneState(mSchedule.getId(), !mIsCompleted);
                }
                
            }
        });
        mEditBtn = (Button) findViewById(R.id.scheduleFooterEditBtn);
        mEditBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("scheduleVO", mScheduleVO);
                IGcontext.ProcParam procParam = new IGcontext.ProcParam(ScheduleModifyActivity.class.getName(), intent, null, null);
                // Request code 8 marks the edit screen; onActivityResult reacts to any RESULT_OK
                // that carries refresh=true.
                procParam.requestCode = 8;
                mActivity.gapiSendMsgToProc(procParam);
            }
        });
        mDeleteBtn = (Button) findViewById(R.id.scheduleFooterDeleteBtn);
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showDeleteScope();
            }
        });
        mSummaryView = (TextView) findViewById(R.id.scheduleSummary);
        mCalendarNameView = (TextView) findViewById(R.id.scheduleCalendarName);
        mBeginTimeView = (TextView) findViewById(R.id.scheduleStartTime);
        mEndTimeView = (TextView) findViewById(R.id.scheduleEndTime);
        mRemindTimeView = (TextView) findViewById(R.id.scheduleRemindTime);
        mRepeatView = (TextView) findViewById(R.id.scheduleRepeat);
        mRepeatEndDateView = (TextView) findViewById(R.id.scheduleRepeatEndDate);
        mLastUpdator = (TextView) findViewById(R.id.scheduleLastUpdator);
        mStatus = (TextView) findViewById(R.id.scheduleStatus);
        // Appends the finished label to the layout's status text once; setStatusView later only
        // shows or hides this line.
        mStatus.setText(mStatus.getText().toString() + getString(R.string.finished));
        
        setViewData();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // After an edit the schedule is fetched again by its start day, calendar and id, so
            // the screen shows what the server now holds.
            if (data.getBooleanExtra("refresh", false)) {
                final String startDay = CalendarConstants.FORMAT_Y_M_D.format(mStartCalendar.getTime());
                long calendarId = mSchedule.getCalendarId();
                // A non-zero calendarId in the result means the edit moved the schedule; e.g.
                // calendar 5 with a result of 9 requests from calendar 9, while a result of 0
                // keeps 5.
                if (data.getLongExtra("calendarId", 0L) != 0) {
                    calendarId = data.getLongExtra("calendarId", 0L);
                }
                
                long scheduleId = mSchedule.getId();
                ScheduleTask.requestSchedule(startDay, calendarId, scheduleId, new ICallBack() {
                    @Override
                    public void run(Object data) {
                        // Setting mAction to 2 makes the back press report a refresh so the
                        // previous screen picks up the edit.
                        mAction = 2;
                        initData(data);
                        setViewData();
                    }
                });
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // Both creating (1) and changing (2) need the caller to reload; with 0 no result is set
        // and the caller receives RESULT_CANCELED.
        if (mAction == 2 || mAction == 1) {
            Intent intent = new Intent();
            intent.putExtra("refresh", true);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }
    
    /**
     * Casts the VO and derives mStartCalendar, which setViewData formats, updateDoneState sends as
     * the completion day and onActivityResult uses to fetch the schedule again.
     */
    private void initData(Object scheduleVO) {
        this.mScheduleVO = (ScheduleVo) scheduleVO;
        this.mSchedule = mScheduleVO.getSchedule();
        
        try {
            mStartCalendar = Calendar.getInstance();
            // When the schedule has no start time, mStartCalendar stays at the current moment; on
            // a parse failure it also keeps that value and only a toast is shown.
            if (mSchedule.getStartTime() != null) {
                Date startDate = CalendarConstants.FORMAT_Y_M_D_HM.parse(mScheduleVO.getStartTime());
                mStartCalendar.setTime(startDate);
            }
        } catch (ParseException e) {
            Toast.makeText(mActivity, getString(R.string.date_parse_error), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Fills every view from mSchedule and mScheduleVO and sets the buttons by ownership; called
     * once at creation and again after each refresh.
     */
    private void setViewData() {
        mSummaryView.setText(mSchedule.getSummary());
        mCalendarNameView.setText(getString(R.string._calendar) + mScheduleVO.getCalendar().getName());
        
        String startTime = CalendarConstants.FORMAT_NYRSF.format(mStartCalendar.getTime());
        try {
            mBeginTimeView.setText(getString(R.string._start) + startTime);
            // A null end time hides the end row instead of showing an empty value.
            if (mScheduleVO.getEndTime() != null) {
                Date endDate = CalendarConstants.FORMAT_Y_M_D_HM.parse(mScheduleVO.getEndTime());
                mEndTimeView.setText(getString(R.string._end) + CalendarConstants.FORMAT_NYRSF.format(endDate));
                mEndTimeView.setVisibility(View.VISIBLE);
            } else {
                mEndTimeView.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            Toast.makeText(mActivity, getString(R.string.date_parse_error), Toast.LENGTH_SHORT).show();
        }
        
        String remindTime;
        // Reminder time is the start minus the lead time in the schedule's Calendar field unit;
        // e.g. a 10:00 start with unit Calendar.MINUTE and lead 15 gives 09:45. A lead of 0
        // reminds at the start itself, and no reminder shows the do-not-remind text.
        if (mSchedule.getRemind() && mSchedule.getRemindTime() != 0) {
            Calendar remindCalendar = Calendar.getInstance();
            remindCalendar.setTime(mStartCalendar.getTime());
            remindCalendar.add(mSchedule.getRemindTimeUnit(), -mSchedule.getRemindTime());
            remindTime = CalendarConstants.FORMAT_NYRSF.format(remindCalendar.getTime());
        } else if (mSchedule.getRemind() && mSchedule.getRemindTime() == 0) {
            remindTime = startTime;
        } else {
            remindTime = getString(R.string.remind_donot);
        }
        mRemindTimeView.setText(getString(R.string._remind) + remindTime);
        
        mRepeatView.setText(getString(R.string._repeat) + CalendarConstants.RepeatTypeEnum.getNameByVal(mSchedule.getRepeatType()));
        // The repeat end row appears only when an end date exists.
        if (mSchedule.getRepeatEndDate() != null) {
            mRepeatEndDateView.setVisibility(View.VISIBLE);
            mRepeatEndDateView.setText(getString(R.string.to) + CommonFunc.formatString(mSchedule.getRepeatEndDate()));
        } else {
            mRepeatEndDateView.setVisibility(View.GONE);
        }
        
        mLastUpdator.setText(getString(R.string._last_updator) + mScheduleVO.getUserNameChanged());
        
        // setStatusView runs before the ownership checks below because those overwrite the done
        // button label it sets.
        mIsCompleted = mScheduleVO.isComplete();
        setStatusView();
        
        // For another user's schedule the done button becomes the copy action, matching its click
        // handler; edit and delete stay visible only when that schedule is editable.
        if (mScheduleVO.isOthers() && !mScheduleVO.isEditable()) {// 别人的不可编辑日程
            mDoneStateBtn.setText(getString(R.string.copy_to_my_calendar));
            mEditBtn.setVisibility(View.GONE);
            mDeleteBtn.setVisibility(View.GONE);
        } else if (mScheduleVO.isOthers() && mScheduleVO.isEditable()) {// 别人的可编辑日程
            mDoneStateBtn.setText(getString(R.string.copy_to_my_calendar));
        }
    }
    
    /**
     * Hands the schedule id to ScheduleCopyActivity, which reads it with a default of 0 and stops
     * setup on 0.
     */
    private void copyToMyCalendar() {
        Intent intent = new Intent();
        intent.putExtra("scheduleId", mSchedule.getId().longValue());
        gapiSendMsgToProc(new IGcontext.ProcParam(ScheduleCopyActivity.class.getName(), intent, null, null));
    }
    
    /**
     * Keeps the status line and the done button label in step with mIsCompleted: a completed
     * schedule shows the finished line and offers returning to not finished.
     */
    private void setStatusView() {
        if (mIsCompleted) {
            mStatus.setVisibility(View.VISIBLE);
            mDoneStateBtn.setText(getString(R.string.return_to_not_finish));
        } else {
            mStatus.setVisibility(View.GONE);
            mDoneStateBtn.setText(getString(R.string.finish));
        }
    }
    
    /**
     * 更新完成状态
     */
    private void updateDoneState(long scheduleId, final boolean completeState) {
        
        // The flag, the button label and the status line change only in the success callback.
        
        Map<String, Object> param = new HashMap<String, Object>();
        // completeDate carries only the start day, formatted by FORMAT_Y_M_D, so the time of day
        // is dropped.
        param.put("id", scheduleId);
        param.put("complete", completeState);
        param.put("completeDate", CalendarConstants.FORMAT_Y_M_D.format(mStartCalendar.getTime()));
        
        HcFactory.getGlobalHc().postAsyn(CalendarConstants.URL_SCHEDULE_COMPLETE, param,
                new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
                }, new HcAsyncTaskPostExe<Map<String, Object>>() {
                    @Override
                    protected void ok(Map<String, Object> data) {
                        // A successful toggle counts as a change, so returning will ask the caller
                        // to refresh.
                        mAction = 2;
                        mIsCompleted = completeState;
                        Toast.makeText(mActivity, getString(R.string.operation_success), Toast.LENGTH_SHORT).show();
                        setStatusView();
                    }
                });
    }
    
    /**
     * 选择删除范围
     */
    private void showDeleteScope() {
        // Each option closes the menu before opening the confirmation, so only one dialog is on
        // screen; the labels map to delete type 2 for future and 1 for single.
        final OperateDlg dlg = OperateDlg.create(this);
        dlg.addBtn(getResources().getString(R.string.delete_future), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                confirmDelete(2);
            }
        });
        dlg.addBtn(getResources().getString(R.string.delete_single), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                confirmDelete(1);
            }
        });
        dlg.show();
    }
    
    /**
     * 执行按范围删除
     * 
     * @param deleteType 删除范围 [1:删除该日程 | 2:删除将来的日程(含当前）]
     */
    private void confirmDelete(final int deleteType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(CalendarConstants.getString(R.string.schedule_delete_confirm, mSchedule.getSummary()));
        
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // mAction is set before the request, so even a delete that does not succeed makes
                // the back press ask the caller to refresh.
                mAction = 2;
                if (deleteType == 1) {
                    // Deleting one sends this schedule's id with the VO's start time string; on
                    // success the screen closes through onBackPressed, which sets the refresh
                    // result.
                    ScheduleModel.getInstance().deleteSingle(mSchedule.getId(), mScheduleVO.getStartTime(), //
                            new HcAsyncTaskPostExe<Map<String, Object>>() {
                                @Override
                                protected void ok(Map<String, Object> data) {
                                    Toast.makeText(mActivity, getString(R.string.operation_success), Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                }
                            });
                } else {
                    // Future deletes target the cover schedule id when there is one and fall back
                    // to this schedule's own id when it is null.
                    Long cid = mSchedule.getCoverScheduleId();
                    if (cid == null) {
                        cid = mSchedule.getId();
                    }
                    ScheduleModel.getInstance().deleteFuture(cid, mScheduleVO.getStartTime(), //
                            new HcAsyncTaskPostExe<Map<String, Object>>() {
                                @Override
                                protected void ok(Map<String, Object> data) {
                                    Toast.makeText(mActivity, getString(R.string.operation_success), Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                }
                            });
                }
            }
        });
        
        // Cancel does nothing beyond the dialog's own closing, leaving mAction unchanged.
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
