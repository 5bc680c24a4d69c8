/*
 * Shows and edits the task part of a CRM record: a switch marking it as a task, the assignee, a
 * deadline, and an optional reminder count with a time unit. onCreateView inflates the layout,
 * wires the listeners and calls init(), which loads these values from the record supplied by the
 * host activity. User edits stay in this fragment's fields and views until a caller passes a
 * Record to fitProperty, which copies them onto it. The assignee is picked through
 * CrmConstants.selectColleague, whose result arrives in MyJsonFunc; the deadline comes from a
 * DateTimeScrollerDialog that writes into the shared mCalendar.
 */
package com.zentevio.mobile.crm.record;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.crm.domain.UserInfo;
import com.zentevio.mobile.library.component.DateTimeScroller;
import com.zentevio.mobile.library.component.DateTimeScrollerDialog;
import com.zentevio.mobile.library.component.switchbtn.SwitchButton;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecordSettingsFrag extends BaseFragment implements OnFetchListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Holds this fragment so anonymous listeners and helper calls can pass it as the fragment and
     * as the listener.
     */
    protected RecordSettingsFrag _this;
    protected ViewGroup layout;
    protected LayoutInflater inflater;
    protected LinearLayout list;

    private RelativeLayout mTaskSwitchBar, mDispatch, mDeadline, mAlertBox;
    private SwitchButton mTaskSBtn;
    private TextView mAssignView;
    private TextView mTimeView;
    private TextView mDaysView;
    private TextView mTimeUnitView;
    private CheckBox mAlertCheckBox;
    /**
     * Chosen assignee; 0 means none. It starts as the record's assigner or the current user, and
     * MyJsonFunc replaces it; fitProperty writes it out only when the task switch is on.
     */
    private Long mAssignedUid = 0L;
    private String mAssignedName = "";
    /**
     * Shared deadline source: init sets it, the date dialog changes it, and fitProperty reads it.
     * It stays null until init runs.
     */
    private Calendar mCalendar = null;
    private Record mRecord;
    /**
     * Scratch values filled by fitProperty while it parses the reminder inputs.
     */
    private int remind = 0;
    private String remindUnit = "";
    private MyJsonFunc myJsonFunc = new MyJsonFunc();

    private IRecord mIrecord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _this = this;
        this.inflater = inflater;
        layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_record_element_settings, null);

        // The host activity must implement IRecord or this cast throws; the record it returns is
        // the source for init().
        mIrecord = (IRecord) getBaseActivity();
        mRecord = mIrecord.getRecord(null);

        mDispatch = (RelativeLayout) layout.findViewById(R.id.dispatch);
        mDeadline = (RelativeLayout) layout.findViewById(R.id.deadline);
        mAlertBox = (RelativeLayout) layout.findViewById(R.id.alertBox);
        // The assignee, deadline and reminder rows start hidden and become visible only when the
        // task switch is turned on.
        mDispatch.setVisibility(View.INVISIBLE);
        mDeadline.setVisibility(View.INVISIBLE);
        mAlertBox.setVisibility(View.INVISIBLE);

        mTaskSwitchBar = (RelativeLayout) layout.findViewById(R.id.taskSwitchBar);
        mTaskSBtn = (SwitchButton) layout.findViewById(R.id.istask);
        mAssignView = (TextView) mDispatch.findViewById(R.id.man);
        mTimeView = (TextView) mDeadline.findViewById(R.id.time);
        mDaysView = (TextView) mAlertBox.findViewById(R.id.days);
        mAlertCheckBox = (CheckBox) mAlertBox.findViewById(R.id.alert);
        mTimeUnitView = (TextView) mAlertBox.findViewById(R.id.timeunit);

        mDispatch.setOnClickListener(this);
        mDeadline.setOnClickListener(this);
        // The listeners are attached before init() runs, so the state init() sets goes through the
        // same handlers as user input.
        mTaskSBtn.setOnCheckedChangeListener(_this);
        mAlertCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the reminder also clears the count, so a later fitProperty fails to
                // parse it and stores no reminder.
                if (isChecked) {
                    mDaysView.setEnabled(true);
                } else {
                    mDaysView.setEnabled(false);
                    mDaysView.setText(StringUtils.EMPTY);
                }
            }
        });
        mTimeUnitView.setOnClickListener(_this);

        init();

        return layout;
    }

    protected void construct() {
    }

    protected void init() {
        // A record tied to no client, opportunity or deal (each null or 0) is always a task. Its
        // switch is forced on and the bar is hidden so it cannot be turned off; other records
        // follow their stored type.
        Long clientId = mRecord.getClientId();
        Long oppId = mRecord.getOpportunityId();
        Long dealId = mRecord.getDealId();
        boolean isTask = false;
        if ((clientId == null || clientId == 0)
                && (oppId == null || oppId == 0)
                && (dealId == null || dealId == 0)) {
            isTask = true;
        }
        if (isTask) {
            mTaskSBtn.setChecked(true);
            mTaskSwitchBar.setVisibility(View.GONE);
        } else {
            if (mRecord.getType() != null && mRecord.getType().equals(Record.TYPE_TASK)) {
                mTaskSBtn.setChecked(true);
            } else {
                mTaskSBtn.setChecked(false);
            }
        }

        // The assignee falls back to the logged-in user. If no contact matches the id, the label
        // stays blank although mAssignedUid is still set.
        if (mRecord.getAssignerUid() != null) {
            mAssignedUid = mRecord.getAssignerUid();
        } else {
            mAssignedUid = CrmModel.getInstance().getUid();
        }
        if (mAssignedUid != null && mAssignedUid > 0) {
            UserInfo info = CrmModel.getInstance().getContact(mAssignedUid);
            if (info != null) {
                mAssignedName = info.getName();
                mAssignView.setText(mAssignedName);
            }
        }
        // 初始化日期
        mCalendar = Calendar.getInstance(Locale.CHINA);
        if (mRecord.getDeadlineDate() != null) {
            mCalendar.setTime(mRecord.getDeadlineDate());
            mTimeView.setText(DateFormat.format("yyyy-MM-dd kk:mm", mCalendar));
        }

        initDate();

        // 提醒
        if (mRecord.getIsRemind() != null && mRecord.getIsRemind().equals(new Byte((byte) 1))) {
            mAlertCheckBox.setChecked(true);
            if (mRecord.getRemindNum() != null) {
                mDaysView.setText(String.valueOf(mRecord.getRemindNum()));
            }
            if (mRecord.getRemindUnit() != null) {
                // The stored unit is mapped to an index and shown with the matching entry of the
                // display array, timeunitPopup.
                mTimeUnitView.setText(getResources().getStringArray(R.array.timeunitPopup)[getTimeUnitIdx(mRecord.getRemindUnit())]);
            }
        } else {
            mAlertCheckBox.setChecked(false);
        }
    }

    @Override
    public void onFetch(int posttypeOrdinal, Object obj) {
        PostType.valueOf(posttypeOrdinal);
    }

    @Override
    public void statusCodeErr(ZentevioRestapiRes ret) {
    }

    @Override
    public void ohterErr(int httpCode, Exception e) {
    }

    /**
     * Copies the fragment's state onto the given record and returns that same record. With the
     * switch off, every task field is cleared and reminders are turned off.
     */
    public Record fitProperty(Record record) {

        if (!mTaskSBtn.isChecked()) {
            record.setAssignerUid(null);
            record.setDeadlineDate(null);
            record.setIsRemind((byte) 0);
            record.setRemindNum(null);
            record.setRemindUnit(StringUtils.EMPTY);
        } else {
            record.setAssignerUid(mAssignedUid);
            if (mCalendar == null) {
                record.setDeadlineDate(null);
            } else {
                record.setDeadlineDate(mCalendar.getTime());
            }
            // A count that does not parse leaves remind at 0 and remindUnit at its previous value.
            // For example, a count of "3" with the second popup unit gives index 1, so the record
            // gets isRemind 1, remindNum 3 and the unit timeunit[1]. A count of "0" only sets
            // isRemind to 0, leaving remindNum and the unit as they were on the record.
            remind = 0;
            try {
                remind = Integer.parseInt(mDaysView.getText().toString());
                remindUnit = mTimeUnitView.getText().toString();
            } catch (NumberFormatException nfe) {
                Log.e(getLogTag(), nfe.toString());
            }
            if (remind > 0) {
                record.setIsRemind((byte) 1);
                record.setRemindNum(remind);
                // The display label is turned back into an index and stored using the parallel
                // timeunit array, so both arrays must list the units in the same order.
                record.setRemindUnit(getResources().getStringArray(R.array.timeunit)[getTimeUnitIdx(remindUnit)]);
            } else {
                record.setIsRemind((byte) 0);
            }
        }

        return record;

    }

    @Override
    public void onClick(View view) {
        // Deadline clicks do not arrive here, because initDate replaces the deadline row's click
        // listener with its own.
        if (view.getId() == R.id.dispatch) {
            CrmConstants.selectColleague(_this, myJsonFunc);
        } else if (view.getId() == R.id.timeunit) {
            // The dialog opens with the current unit preselected. Each of the three known choices
            // copies its popup label into the view; any other index only closes the dialog.
            int checkedItem = getTimeUnitIdx(mTimeUnitView.getText().toString());
            new AlertDialog.Builder(getBaseActivity())
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setSingleChoiceItems(R.array.timeunitPopup, checkedItem
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            mTimeUnitView.setText(getResources().getStringArray(R.array.timeunitPopup)[which]);
                                            break;
                                        case 1:
                                            mTimeUnitView.setText(getResources().getStringArray(R.array.timeunitPopup)[which]);
                                            break;
                                        case 2:
                                            mTimeUnitView.setText(getResources().getStringArray(R.array.timeunitPopup)[which]);
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.getId() == R.id.istask) {
            if (isChecked) {
                mDispatch.setVisibility(View.VISIBLE);
                mDeadline.setVisibility(View.VISIBLE);
                mAlertBox.setVisibility(View.VISIBLE);

                // The label is filled only when it is still empty, so a deadline already picked is
                // kept when the switch is toggled. For a new record with no deadline, turning the
                // switch on shows the current time.
                if (StringUtils.isEmpty(mTimeView.getText().toString())) {
                    if (mCalendar == null) {
                        mCalendar = Calendar.getInstance(Locale.CHINA);
                        if (mRecord.getDeadlineDate() != null) {
                            mCalendar.setTime(mRecord.getDeadlineDate());
                        }
                    }
                    mTimeView.setText(DateFormat.format("yyyy-MM-dd kk:mm", mCalendar));
                }

            } else {
                // Hiding the rows does not reset their values; fitProperty ignores them while the
                // switch is off.
                mDispatch.setVisibility(View.INVISIBLE);
                mDeadline.setVisibility(View.INVISIBLE);
                mAlertBox.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Maps a unit string to a popup index: minute to 0, hour to 1, day to 2. Each unit accepts two
     * resource spellings, and any unmatched or null string falls back to 0, so an unknown stored
     * unit shows as minutes.
     */
    private int getTimeUnitIdx(String unit) {
        int checkedItem = 0;
        if (getString(R.string.minute).equals(unit)) {
            checkedItem = 0;
        } else if (getString(R.string.minute_short_m).equals(unit)) {
            checkedItem = 0;
        } else if (getString(R.string.HOUR).equals(unit)) {
            checkedItem = 1;
        } else if (getString(R.string.hour).equals(unit)) {
            checkedItem = 1;
        } else if (getString(R.string.DAY).equals(unit)) {
            checkedItem = 2;
        } else if (getString(R.string.day).equals(unit)) {
            checkedItem = 2;
        }
        return checkedItem;
    }

    /**
     * Wires the deadline row to open the date-time dialog seeded from mCalendar. The chosen values
     * are written back into mCalendar and shown in the label, so fitProperty later sends exactly
     * what the user saw.
     */
    private void initDate() {
        // 监听事件
        final DateTimeScrollerDialog.OnDateTimeSetListener dateSetLsn = new DateTimeScrollerDialog.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(DateTimeScroller view, int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
                mCalendar.set(Calendar.YEAR, year);
                // The month is passed through unchanged, because the dialog is seeded with
                // Calendar.MONTH and so uses the same zero-based numbering.
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DATE, dayOfMonth);
                mCalendar.set(Calendar.HOUR_OF_DAY, hour);
                mCalendar.set(Calendar.MINUTE, minute);

                mTimeView.setText(DateFormat.format("yyyy-MM-dd kk:mm", mCalendar));
            }
        };

        // 设置截止时间 click 事件
        mDeadline.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AlertDialog datePicker = new DateTimeScrollerDialog(getBaseActivity(), dateSetLsn,
                            mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                            mCalendar.get(Calendar.DAY_OF_MONTH), mCalendar.get(Calendar.HOUR_OF_DAY),
                            mCalendar.get(Calendar.MINUTE));
                    datePicker.show();
                }
            }
        });
        // This listener replaces the fragment-level one set in onCreateView, since a View holds
        // only one click listener.
        mDeadline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog datePicker = new DateTimeScrollerDialog(getBaseActivity(), dateSetLsn,
                        mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH), mCalendar.get(Calendar.HOUR_OF_DAY),
                        mCalendar.get(Calendar.MINUTE));
                datePicker.show();
            }
        });
    }

    /**
     * Builds a dialog for entering a reminder in days and writes its result straight into mRecord
     * rather than into the fragment's views.
     */
    private void pickAlert() {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.l_crmm_dialog_input, null);
        final AlertDialog dialog = builder.setView(textEntryView).create();
        final EditText input = (EditText) dialog.findViewById(R.id.input);
        if (mRecord.getIsRemind() != null && mRecord.getIsRemind().equals(new Byte((byte) 1))) {
            input.setText(mRecord.getRemindNum().intValue());
        } else {
            input.setText(String.valueOf(NumberUtils.INTEGER_ZERO));
        }
        TextView comfirm = (TextView) dialog.findViewById(R.id.comfirm);
        comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputStr = input.getText().toString();
                // A positive number turns the reminder on with the day unit and closes the dialog.
                // Text that is zero, negative or not a number leaves the dialog open. Empty text
                // turns the reminder off and closes it.
                if (inputStr.length() > 0) {
                    try {
                        int day = Integer.parseInt(inputStr);
                        if (day > 0) {
                            mRecord.setRemindNum(day);
                            mRecord.setIsRemind((byte) 1);
                            mRecord.setRemindUnit(getString(R.string.DAY));

                            getBaseActivity().hideInputMethod(input);
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        Log.d(getLogTag(), e.toString());
                    }

                } else {// 如果用户取消输入
                    mRecord.setIsRemind((byte) 0);
                    mRecord.setRemindNum(0);
                    mRecord.setRemindUnit("天");

                    getBaseActivity().hideInputMethod(input);
                    dialog.dismiss();
                }
            }
        });
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getBaseActivity().hideInputMethod(textEntryView.findViewById(R.id.input));
            }
        });

        dialog.show();

        // Waits about 100 ms off the main thread after the dialog is shown; onPostExecute then
        // runs on the main thread and asks the activity to show the soft keyboard for the input
        // field.
        AsyncTask<Object, Object, Object> at = new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... obj) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    Log.i(getLogTag(), ie.toString());
                }

                return null;
            }

            protected void onProgressUpdate(Object obj) {

            }

            @Override
            protected void onPostExecute(Object result) {
                getBaseActivity().showInputMethod(textEntryView.findViewById(R.id.input));
            }
        };
        at.execute(null, null, null);
    }

    /**
     * Receives the colleague selection as parallel userIds and userNames arrays and keeps only the
     * first entry of each. An empty selection changes nothing.
     */
    class MyJsonFunc implements IGcontext.JsonFunc {
        public void exe(JSONObject o) {
            JSONArray ja = o.optJSONArray("userIds");
            JSONArray jn = o.optJSONArray("userNames");

            if (ja.length() > 0) {
                mAssignedUid = ja.optLong(0);
                mAssignedName = jn.optString(0);
                mAssignView.setText(mAssignedName);
                // Picking an assignee also fills an empty deadline label from mCalendar, as
                // turning on the task switch does.
                if (StringUtils.isEmpty(mTimeView.getText().toString())) {
                    if (mCalendar == null) {
                        mCalendar = Calendar.getInstance(Locale.CHINA);
                        if (mRecord.getDeadlineDate() != null) {
                            mCalendar.setTime(mRecord.getDeadlineDate());
                        }
                    }
                    mTimeView.setText(DateFormat.format("yyyy-MM-dd kk:mm", mCalendar));
                }
            }
        }
    }
}
