/*
 * Lets the user pick one of their own calendars and copies a schedule, identified by the
 * scheduleId intent extra, into it. doOnCreate checks the id, wires the back, confirm and
 * radio-group listeners, then requestCalendars fills the group from the calendar list request; the
 * confirm button calls requestCopy, which sends the schedule id and the checked button's id as the
 * target calendar. Calendar ids double as radio button view ids, which links the two requests.
 */
package com.zentevio.mobile.calendar.activity.local;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zentevio.mobile.calendar.CalendarConstants;
import com.zentevio.mobile.calendar.R;
import com.zentevio.mobile.calendar.vo.CalendarItem;
import com.zentevio.mobile.calendar.vo.CalendarsBox;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.GActivity;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleCopyActivity extends GActivity
{
	private GActivity activity;
	private RadioGroup radioGroup;
	private Button comfirmBtn;
	private LayoutInflater layoutInflater;
	/**
	 * Stays 0 until read from the intent; 0 is treated as no id.
	 */
	private long scheduleId = 0;

	@Override
	protected void doOnCreate(Bundle savedInstanceState)
	{
		super.doOnCreate(savedInstanceState);
		scheduleId = getIntent().getLongExtra("scheduleId", 0);
		// A missing id stops setup before the layout is set, so no request is made.
		if (scheduleId == 0)
		{
			Toast.makeText(this, getString(R.string.schedule_getId_fail),
					Toast.LENGTH_LONG).show();
			return;
		}
		activity = this;
		setContentView(R.layout.l_calendar_copy_schedule);
		layoutInflater = getLayoutInflater();
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		comfirmBtn = (Button) findViewById(R.id.confirmBtn);
		radioGroup = (RadioGroup) findViewById(R.id.calendarGroup);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		comfirmBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// getCheckedRadioButtonId returns -1 when nothing is checked, which happens before
				// the calendar list has loaded or when it came back empty.
				if (radioGroup.getCheckedRadioButtonId() == -1)
				{
					Toast.makeText(ScheduleCopyActivity.this,
							CalendarConstants.getString(R.string.calendar_need_select),
							Toast.LENGTH_LONG).show();
				} else
				{
					requestCopy();
				}
			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Radio buttons draw their state with a left compound drawable: the checked one
				// gets the checked icon, all others the normal one; setBounds uses the drawable's
				// minimum size because setCompoundDrawables needs bounds already set.
				for (int i = 0; i < group.getChildCount(); i++)
				{
					RadioButton radio = (RadioButton) group.getChildAt(i);
					Drawable drawable;
					if (radio.getId() == checkedId)
					{
						drawable = activity.getResources().getDrawable(
								R.drawable.ui_ico_radio_checked);
					} else
					{
						drawable = activity.getResources().getDrawable(
								R.drawable.ui_ico_radio_normal);
					}
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					radio.setCompoundDrawables(drawable, null, null, null);
				}
				group.invalidate();
			}
		});
		requestCalendars();
	}

	private void requestCalendars()
	{
		Map<String, Object> param = new HashMap<String, Object>();
		HcFactory
				.getGlobalHc()
				.postAsyn(
						CalendarConstants.URL_CALENDAR_LIST,
						param,
						new TypeToken<ZentevioRestapiRes<CalendarsBox>>()
						{
						}, new HcAsyncTaskPostExe<CalendarsBox>()
						{
							@Override
							public void ok(CalendarsBox data)
							{
								// Only the user's own calendars are offered; shared calendars in
								// the same response are ignored.
								List<CalendarItem> myCals = data.getMyList();
								for (CalendarItem calendar : myCals)
								{
									RadioButton item = (RadioButton) layoutInflater
											.inflate(
													R.layout.l_calendar_copy_schedule_item,
													null);
									item.setLayoutParams(new RadioGroup.LayoutParams(
											RadioGroup.LayoutParams.MATCH_PARENT,
											RadioGroup.LayoutParams.MATCH_PARENT));
									item.setText(calendar.getName());
									// The calendar id becomes the view id, truncated to int, so
									// requestCopy can read the target back from the checked id.
									item.setId(calendar.getId().intValue());
									radioGroup.addView(item);
								}
								// Checking the first calendar gives a default target and fires the
								// group's change listener, which draws the icons.
								if (radioGroup.getChildCount() > 0)
								{
									((RadioButton) radioGroup.getChildAt(0))
											.setChecked(true);
								}
							}
						});
	}

	private void requestCopy()
	{
		// The int view id is widened back to the calendar id set in requestCalendars.
		long calendarId = radioGroup.getCheckedRadioButtonId();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", scheduleId);
		param.put("calendarId", calendarId);
		HcFactory
				.getGlobalHc()
				.postAsyn(
						CalendarConstants.URL_SCHEDULE_COPY,
						param,
						new TypeToken<ZentevioRestapiRes<Map<String, Object>>>()
						{
						},
						new HcAsyncTaskPostExe<Map<String, Object>>()
						{
							@Override
							public void ok(Map<String, Object> data)
							{
								Toast.makeText(
										activity,
										activity.getString(R.string.operation_success),
										Toast.LENGTH_LONG).show();
								// Closes after the toast; no result is set for the caller.
								onBackPressed();
							}
						});
	}
}
