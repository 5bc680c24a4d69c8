/*
 * Runs a form for adding a milestone to the current project, or editing the one the host activity
 * holds, with a name field and a deadline chosen through a date-time dialog. timeCalendar carries
 * the chosen moment. The dialog opens on its fields, and the listener writes the picked values
 * back into it and into the time text. The button checks both fields, disables itself and hands
 * their text to MileStoneModel with this fragment as the callback. A SAVE_MILESTONE reply fires a
 * global event carrying milestone JSON, shows a success toast and closes the screen.
 */
package com.zentevio.mobile.epms.milestone;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.epms.BaseFragment;
import com.zentevio.mobile.epms.IMilestone;
import com.zentevio.mobile.epms.IProject;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.SyncSymbal;
import com.zentevio.mobile.epms.domain.Milestone;
import com.zentevio.mobile.library.component.DateTimeScroller;
import com.zentevio.mobile.library.component.DateTimeScrollerDialog;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.BaseApplication;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMsFrag extends BaseFragment implements OnFetchListener, View.OnClickListener,
		View.OnLongClickListener, View.OnFocusChangeListener {
	private ScrollView layout;
	private LayoutInflater inflater;
	private EditText name;
	private TextView time;
	/**
	 * Deadline being edited. The picker is seeded from it and timeDateSetLsn writes to it, but the
	 * time text is what gets saved.
	 */
	private Calendar timeCalendar;
	private SyncSymbal sync;
	private IProject iproject;
	private Button button;
	private DateTimeScrollerDialog.OnDateTimeSetListener timeDateSetLsn;
	private IMilestone imilestone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		layout = (ScrollView) inflater.inflate(R.layout.l_epms_newmilestone, null);
		sync = new SyncSymbal();
		// The host activity must implement both IProject and IMilestone, or these casts throw
		// ClassCastException.
		iproject = (IProject) getBaseActivity();
		imilestone = (IMilestone) getBaseActivity();
		name = getBaseActivity().gapiFindEditText(R.id.name, layout);
		time = getBaseActivity().gapiFindTextView(R.id.time, layout);
		time.setOnClickListener(this);
		time.setOnFocusChangeListener(this);
	
		// The listener reads timeCalendar only when it fires, so it can be built before
		// timeCalendar is assigned below.
		timeDateSetLsn = new DateTimeScrollerDialog.OnDateTimeSetListener() {
			public void onDateTimeSet(DateTimeScroller view, int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
				timeCalendar.set(Calendar.YEAR, year);
				timeCalendar.set(Calendar.MONTH, monthOfYear);
				timeCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				timeCalendar.set(Calendar.HOUR_OF_DAY, hour);
				timeCalendar.set(Calendar.MINUTE, minute);
				time.setText(DateFormat.format("yyyy-MM-dd kk:mm", timeCalendar.getTime()));
			}
		};
		timeCalendar = Calendar.getInstance(Locale.CHINA);
		// In edit mode the name and time text are filled from the held milestone, so the form can
		// be saved unchanged.
		if (imilestone.isModify()) {
			name.setText(imilestone.getMilestone().getMsName());
			timeCalendar.setTime(imilestone.getMilestone().getMsEndDate());
			time.setText(DateFormat.format("yyyy-MM-dd kk:mm", timeCalendar.getTime()));
		}else{
			// A new milestone defaults to one week ahead, but the time text stays empty.
			// saveMilestone rejects it until a date is picked, and the picker opens on that
			// default.
			timeCalendar.add(Calendar.DAY_OF_YEAR, 7);
		}
		button = getBaseActivity().gapiFindButton(R.id.btn, layout);
		button.setOnClickListener(this);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.time) {
			// The picker opens on timeCalendar's current fields, so reopening it shows the last
			// picked date.
			AlertDialog datePicker = new DateTimeScrollerDialog(getBaseActivity(), timeDateSetLsn, timeCalendar.get(Calendar.YEAR),
					timeCalendar.get(Calendar.MONTH), timeCalendar.get(Calendar.DAY_OF_MONTH), timeCalendar.get(Calendar.HOUR_OF_DAY),
					timeCalendar.get(Calendar.MINUTE));
			datePicker.show();

		}
		if (v.getId() == R.id.btn) {
			saveMilestone();
		}

	}

	
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus opens the same picker as a click, so the dialog also appears when the time view
		// takes focus.
		if(v.getId() == R.id.time && hasFocus){
			AlertDialog datePicker = new DateTimeScrollerDialog(getBaseActivity(), timeDateSetLsn, timeCalendar.get(Calendar.YEAR),
					timeCalendar.get(Calendar.MONTH), timeCalendar.get(Calendar.DAY_OF_MONTH), timeCalendar.get(Calendar.HOUR_OF_DAY),
					timeCalendar.get(Calendar.MINUTE));
			datePicker.show();
		}
		if (v.getId() == R.id.name && hasFocus){
			getBaseActivity().showInputMethod(v);
		}
		
	}

	@Override
	public boolean onLongClick(View v) {

		// Returning false leaves long presses unconsumed.
		return false;
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (PostType.SAVE_MILESTONE == posttype) {
			sync.add(PostType.SAVE_MILESTONE);
			// The milestone sent with the event carries only the project id and the project
			// creator uid, serialized with the shared Gson.
			Milestone nms = new Milestone();
			nms.setpId(iproject.getProject().getId());
			nms.setpCreatorId(iproject.getProject().getpCreatorUid());
			String milestoneJson = MobileJsonUtil.getGson().toJson(nms);
			JSONObject messageBody = new JSONObject();
			try {
				messageBody.put("milestoneJson", milestoneJson);
				// If building the body throws JSONException, the event is skipped and only logged,
				// while the toast and close below still run.
				getBaseActivity().gapiFireGlobalEvt("EPMS_ET_SAVE_MILESTONE", messageBody);
			} catch (JSONException je) {
				Log.e(getLogTag(), je.getMessage());
			}
			if(imilestone.isModify()){
				Toast toast = Toast.makeText(BaseApplication.getApp(), (getString(R.string.modify_success)), Toast.LENGTH_SHORT);
				toast.show();
			}else{
				Toast toast = Toast.makeText(BaseApplication.getApp(), (getString(R.string.milestone_add_success)), Toast.LENGTH_SHORT);
				toast.show();
			}
			getBaseActivity().gapiProcClose();
		}

	}

	public boolean saveMilestone() {
		getBaseActivity().hideInputMethod(name);
		// Only empty strings fail, so a name of spaces passes. The first failing check shows its
		// toast and returns false without sending anything.
		if (name.getText().toString().length() < 1) {
			Toast toast = Toast.makeText(BaseApplication.getApp(), (getString(R.string.milestone_nameCannotNull)), Toast.LENGTH_SHORT);
			toast.show();
			return false;
		} else if (time.getText().toString().length() < 1) {
			Toast toast = Toast.makeText(BaseApplication.getApp(), (getString(R.string.timepoint_cannotNull)), Toast.LENGTH_SHORT);
			toast.show();
			return false;
		}
		// Disabled before the request so repeated taps cannot send a second save.
		button.setEnabled(false);
		// Stays null for a new milestone; in edit mode it carries the existing id.
		Long milestoneId = null;
		if(imilestone.isModify()){
			milestoneId=imilestone.getMilestone().getId();
		}
		// The deadline is sent as the displayed yyyy-MM-dd kk:mm text, not as timeCalendar. The
		// reply comes back through onFetch or the error callbacks.
		MileStoneModel.getInstance().saveMileStone(milestoneId, iproject.getProject(), name.getText().toString(), time.getText().toString(), this);
		return true;

	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		// Both error paths only hide the loading alert keyed by this fragment's log tag.
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
	}

}
