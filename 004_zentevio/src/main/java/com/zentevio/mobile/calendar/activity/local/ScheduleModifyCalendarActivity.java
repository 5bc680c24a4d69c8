/*
 * Fills the calendar choice list of the schedule edit flow and preselects the schedule's current
 * calendar. createListView requests the calendar list and adds one row per own calendar and per
 * editable shared calendar, mapping each row in itemDataMap to a ScheduleModifyVO holding that
 * calendar's id and name. Once the rows exist, setCalendarsDefaultChecked ticks the row matching
 * modifyVO, or falls back to setFirstDefaultChecked.
 */
package com.zentevio.mobile.calendar.activity.local;

import android.view.View;

import com.zentevio.mobile.calendar.CalendarConstants;
import com.zentevio.mobile.calendar.R;
import com.zentevio.mobile.calendar.vo.CalendarItem;
import com.zentevio.mobile.calendar.vo.CalendarShareItem;
import com.zentevio.mobile.calendar.vo.CalendarsBox;
import com.zentevio.mobile.calendar.vo.ScheduleModifyVO;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 选择日历
 */
public class ScheduleModifyCalendarActivity extends ScheduleModifyListActivity {

	@Override
	protected void createListView() {
		titleView.setText(this.getString(R.string.calendar));

		Map<String, Object> param = new HashMap<String, Object>();
		HcFactory.getGlobalHc().postAsyn(CalendarConstants.URL_CALENDAR_LIST,
				param, new TypeToken<ZentevioRestapiRes<CalendarsBox>>() {
				}, new HcAsyncTaskPostExe<CalendarsBox>() {
					@Override
					public void ok(CalendarsBox data) {
						List<CalendarItem> myCals = data.getMyList();
						List<CalendarShareItem> shareCals = data.getShareList();
						for (int i = 0; i < myCals.size(); i++) {
							CalendarItem item = myCals.get(i);
							View itemLayout = createItemLayout(item.getName(),
									false);
							innerLayout.addView(itemLayout);

							ScheduleModifyVO vo = new ScheduleModifyVO();
							vo.setCalendarId(item.getId());
							vo.setCalendarName(item.getName());
							itemDataMap.put(itemLayout, vo);
						}
						for (int i = 0; i < shareCals.size(); i++) {
							CalendarShareItem shareItem = shareCals.get(i);
							CalendarItem calendarItem = shareItem.getCalendar();
							// Shared calendars the user cannot edit get no row and are not
							// offered; a share with a user shows that user's account in brackets,
							// e.g. name(account).
							if (shareItem.getEditable()) {// 可编辑
								View itemLayout;
								if (shareItem.getUser() == null) {
									itemLayout = createItemLayout(
											calendarItem.getName(), false);
								} else {
									itemLayout = createItemLayout(
											calendarItem.getName()
													+ "("
													+ shareItem.getUser()
															.getUserAccount()
													+ ")", false);
								}
								innerLayout.addView(itemLayout);

								ScheduleModifyVO vo = new ScheduleModifyVO();
								vo.setCalendarId(calendarItem.getId());
								vo.setCalendarName(calendarItem.getName());
								itemDataMap.put(itemLayout, vo);
							}
						}
						// Runs only after all rows are added, because the ticking walks
						// itemDataMap.
						setCalendarsDefaultChecked();
					}
				});
	}

	private void setCalendarsDefaultChecked() {
		if (modifyVO != null) {// 传入了原先选择的
			Set<View> keys = itemDataMap.keySet();
			for (View view : keys) {
				ScheduleModifyVO val = itemDataMap.get(view);
				View tick = view.findViewById(R.id.itemTick);
				// Ids are compared as long values, not as Long objects, so equal ids match; each
				// row with the current calendar's id shows its tick and every other row hides it.
				if (val.getCalendarId().longValue() == modifyVO.getCalendarId().longValue()) {
					tick.setVisibility(View.VISIBLE);
				} else {
					tick.setVisibility(View.GONE);
				}
			}
		} else {
			setFirstDefaultChecked();
		}
	}
}
