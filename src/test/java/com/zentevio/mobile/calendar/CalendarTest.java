package com.zentevio.mobile.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.calendar.fragments.MonthlyMonthFragment;
import com.zentevio.mobile.calendar.activity.local.MonthlyActivity;
import com.zentevio.mobile.calendar.activity.local.MsgsActivity;
import com.zentevio.mobile.calendar.activity.local.ScheduleActivity;
import com.zentevio.mobile.calendar.activity.local.ScheduleCopyActivity;
import com.zentevio.mobile.calendar.activity.local.ScheduleModifyActivity;
import com.zentevio.mobile.calendar.activity.local.ScheduleModifyCalendarActivity;
import com.zentevio.mobile.calendar.activity.local.ScheduleModifyRemindActivity;
import com.zentevio.mobile.calendar.activity.local.ScheduleModifyRepeatActivity;
import com.zentevio.mobile.calendar.activity.local.ScheduleModifyRepeatEndDateActivity;
import com.zentevio.mobile.calendar.activity.local.SchedulesActivity;
import com.zentevio.mobile.bpm.activity.BpmOpenWorksActivity;
import com.zentevio.mobile.epms.EpmsModel;
import com.zentevio.mobile.msgcenter.components.NavigationReg;
import com.zentevio.mobile.epms.project.ProjectModel;
import com.zentevio.mobile.epms.projectdetail.ProjectDetailActivity;
import com.zentevio.mobile.epms.running.EpmsActivity;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.stubs.server.CalendarHandler;
import com.zentevio.stubs.server.StubServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The calendar plug-in, opened from More apps, against the stub backend's seeded calendars. */
public class CalendarTest extends AppTestSupport {

	/** Starts the app and logs in; the main screen. */
	protected GActivity loggedIn() {
		return loginToMain(ALICE, ALICE_PSD);
	}

	/** Logs in, opens More apps and the calendar icon, and waits for the month grid. */
	protected MonthlyActivity openCalendar() {
		MonthlyActivity m = launch(tapCalendar());
		waitUntil("month grid", () -> weeks(m).getChildCount() == 6);
		return m;
	}

	/** Logs in, opens More apps and taps the calendar icon; the month screen it starts. */
	protected Intent tapCalendar() {
		GActivity main = loggedIn();
		main.findViewById(com.zentevio.mobile.R.id.osFooterMoreApp).performClick();
		waitUntil("calendar icon", () -> {
			ViewGroup grid = (ViewGroup) main.findViewById(com.zentevio.mobile.R.id.osMoreInstallGrid);
			return grid != null && grid.getChildCount() > 0;
		});
		ViewGroup grid = (ViewGroup) main.findViewById(com.zentevio.mobile.R.id.osMoreInstallGrid);
		grid.getChildAt(0).findViewById(com.zentevio.mobile.R.id.osMoreAppBtn).performClick();
		return nextStarted(MonthlyActivity.class);
	}

	/** Holds the backend's answer on the path until the latch opens. */
	@SuppressWarnings("unchecked")
	static void hold(String path, CountDownLatch latch) throws Exception {
		java.lang.reflect.Field routes = StubServer.class.getDeclaredField("routes");
		routes.setAccessible(true);
		StubServer.Route real = ((java.util.Map<String, StubServer.Route>) routes.get(StubServer.get())).get(path);
		StubServer.get().on(path, req -> {
			latch.await();
			return real.handle(req);
		});
	}

	/**
	 * Opens the calendar while the backend holds its answer on the path, leaves it once ready, then lets the answer
	 * come; the errors the app's answer handling caught.
	 */
	List<Throwable> answerAfterLeaving(String path, Predicate<MonthlyActivity> ready) throws Exception {
		CountDownLatch loading = new CountDownLatch(1);
		hold(path, loading);
		try {
			ActivityController<MonthlyActivity> m = Robolectric.buildActivity(MonthlyActivity.class, tapCalendar()).setup();
			waitUntil("ready to leave", () -> ready.test(m.get()));
			m.get().onBackPressed();
			m.pause().stop().destroy();
		} finally {
			loading.countDown();
			CalendarHandler.register(StubServer.get());
		}
		awaitAnswers();
		return answerErrors();
	}

	/** The errors the app's answer handling caught and logged. */
	static List<Throwable> answerErrors() {
		List<Throwable> out = new ArrayList<Throwable>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if ("ex in dealOnPostExecute!".equals(item.msg)) {
				out.add(item.throwable);
			}
		}
		return out;
	}

	static ViewGroup weeks(Activity a) {
		return (ViewGroup) a.findViewById(R.id.monthlyWeeksBox);
	}

	/** The grid cell of the given row and column (row 1 always lies in the shown month). */
	static View cell(Activity a, int row, int col) {
		return ((ViewGroup) weeks(a).getChildAt(row)).getChildAt(col);
	}

	static String dayOf(View cell) {
		return ((TextView) cell.findViewById(R.id.calMonthlyDayVal)).getText().toString().split("\n")[0];
	}

	/** Row and column of the first grid cell showing the day of month. */
	static int[] cellOfDay(Activity a, int day) {
		for (int r = 0; r < weeks(a).getChildCount(); r++) {
			for (int c = 0; c < 7; c++) {
				if (dayOf(cell(a, r, c)).equals(String.valueOf(day))) {
					return new int[] { r, c };
				}
			}
		}
		throw new AssertionError("no cell " + day);
	}

	/** The yyyyMMdd date of a grid cell: the grid starts on the Sunday on or before the 1st. */
	static String cellDate(Activity a, int row, int col) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(CalendarConstants.FORMAT_NY.parse(text(a, R.id.monthlyDate)));
			c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK) + row * 7 + col);
			return CalendarConstants.FORMAT_YMD.format(c.getTime());
		} catch (java.text.ParseException e) {
			throw new AssertionError(e);
		}
	}

	/** Selects the day (a second tap on the selected day would fold the grid to its week). */
	static void select(Activity a, int row, int col) {
		if (!cellDate(a, row, col).equals(MonthlyMonthFragment.selectedDay)) {
			cell(a, row, col).performClick();
		}
	}

	static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		if (root instanceof TextView) {
			out.add(((TextView) root).getText().toString());
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return out;
	}

	static View withText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static List<String> dayRows(Activity a) {
		return texts(a.findViewById(R.id.monthlySchedules));
	}

	/** A short tap or a swipe, as the screens read raw touch positions. */
	static void touch(View v, float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/** Selects the day and waits for its list to show the given row. */
	static void showDay(MonthlyActivity m, int r, int c, String row) {
		select(m, r, c);
		waitUntil(row, () -> dayRows(m).contains(row));
	}

	/** Taps a row of the day list, which opens its schedule. */
	static Intent openRow(MonthlyActivity m, String row) {
		touch((View) withText(m.findViewById(R.id.monthlySchedules), row).getParent(), 50, 52, 10);
		return nextStarted(ScheduleActivity.class);
	}

	static void pickCalendar(MonthlyActivity m, String name) {
		m.findViewById(R.id.headerTitleLayout).performClick();
		View item = withText(m.findViewById(R.id.headerCalendarsLayout), name);
		assertNotNull(name, item);
		View shownWeek = weeks(m).getChildAt(0);
		((View) item.getParent()).performClick();
		waitUntil("calendar " + name, () -> text(m, R.id.headerTitle).equals(name) && weeks(m).getChildAt(0) != shownWeek);
	}

	/** Hands a finished screen's result to the screen that started it for a result. */
	static void returnTo(Activity caller, Intent started, Activity done) {
		waitUntil("close of " + done.getClass().getSimpleName(), done::isFinishing);
		shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Opens a picker from the edit form, taps the row with the text and brings the choice back. */
	static void pick(Activity form, int field, Class<? extends Activity> picker, String row) {
		form.findViewById(field).performClick();
		Intent started = nextStarted(picker);
		Activity p = launch(started);
		waitUntil(row, () -> withText(p.findViewById(R.id.modifyInnerList), row) != null);
		((View) withText(p.findViewById(R.id.modifyInnerList), row).getParent()).performClick();
		returnTo(form, started, p);
	}

	static void clickDialogButton(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		View b = withText(d.getWindow().getDecorView(), text);
		assertNotNull(text, b);
		b.performClick();
	}

	@Test
	public void monthViewShowsCalendarsDaysAndSwitchesMonths() throws Exception {
		MonthlyActivity m = openCalendar();
		assertEquals("我的日历", text(m, R.id.headerTitle));
		// The grid starts on the Sunday on or before the 1st; today is selected and lists the daily stand-up.
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		first.add(Calendar.DAY_OF_MONTH, 1 - first.get(Calendar.DAY_OF_WEEK));
		assertEquals(String.valueOf(first.get(Calendar.DAY_OF_MONTH)), dayOf(cell(m, 0, 0)));
		waitUntil("today's rows", () -> dayRows(m).contains("部门晨会"));

		// Other people's calendars are listed under their owner; Carol's meets on Mondays.
		m.findViewById(R.id.headerTitleLayout).performClick();
		List<String> dropdown = texts(m.findViewById(R.id.headerCalendarsLayout));
		assertTrue(dropdown.toString(), dropdown.contains("工作") && dropdown.contains("(Carol Zhao)"));
		m.findViewById(R.id.headerTitleLayout).performClick();
		pickCalendar(m, "Carol的日历");
		showDay(m, 1, 1, "Carol周例会");
		assertFalse(dayRows(m).contains("部门晨会"));

		// Swiping the body moves a month on; March shows Bob's birthday and the festival of the 8th.
		for (int i = 0; i < 12 && !text(m, R.id.monthlyDate).endsWith("03月"); i++) {
			Calendar next = Calendar.getInstance();
			next.setTime(CalendarConstants.FORMAT_NY.parse(text(m, R.id.monthlyDate)));
			next.add(Calendar.MONTH, 1);
			touch(m.findViewById(R.id.bodyLayout), 300, 100, 50);
			waitUntil("next month", () -> text(m, R.id.monthlyDate).equals(CalendarConstants.FORMAT_NY.format(next.getTime())));
		}
		assertTrue(text(m, R.id.monthlyDate).endsWith("03月"));
		int[] c15 = cellOfDay(m, 15), c8 = cellOfDay(m, 8);
		showDay(m, c15[0], c15[1], "Bob Li" + m.getString(R.string.birthday_whose));
		showDay(m, c8[0], c8[1], "妇女节");
	}

	/** The month's schedules, come only after the user has left the calendar, draw nothing on the closed screen. */
	@Test
	public void monthAnsweredAfterTheCalendarIsLeftIsDropped() throws Exception {
		assertEquals(new ArrayList<Throwable>(), answerAfterLeaving("/calendar/schedule/list.json",
				m -> text(m, R.id.headerTitle).equals("我的日历")));
	}

	/** The calendars, come only after the user has left the calendar, fill nothing on the closed screen. */
	@Test
	public void calendarsAnsweredAfterTheCalendarIsLeftAreDropped() throws Exception {
		assertEquals(new ArrayList<Throwable>(), answerAfterLeaving("/calendar/calendar/list.json", m -> true));
	}

	/** A tap on a row of the day list, handed down from the screen's window as a finger gives it, opens its schedule. */
	@Test
	public void dayRowTappedOnTheScreenOpensItsSchedule() {
		MonthlyActivity m = openCalendar();
		waitUntil("today's rows", () -> dayRows(m).contains("部门晨会"));
		int[] at = new int[2];
		withText(m.findViewById(R.id.monthlySchedules), "部门晨会").getLocationInWindow(at);
		touch(m.getWindow().getDecorView(), at[0] + 5, at[0] + 7, at[1] + 5);
		ScheduleActivity detail = launch(nextStarted(ScheduleActivity.class));
		assertEquals("部门晨会", text(detail, R.id.scheduleSummary));
	}

	@Test
	public void othersScheduleIsCopiedAndOwnOccurrenceDeleted() {
		MonthlyActivity m = openCalendar();
		pickCalendar(m, "Carol的日历");
		showDay(m, 1, 1, "Carol周例会");
		ScheduleActivity carol = launch(openRow(m, "Carol周例会"));
		assertEquals(m.getString(R.string.copy_to_my_calendar), text(carol, R.id.scheduleFooterDoneStateBtn));
		assertFalse(carol.findViewById(R.id.scheduleFooterEditBtn).isShown());

		carol.findViewById(R.id.scheduleFooterDoneStateBtn).performClick();
		ScheduleCopyActivity copy = launch(nextStarted(ScheduleCopyActivity.class));
		waitUntil("own calendars", () -> withText(copy.findViewById(R.id.calendarGroup), "工作") != null);
		withText(copy.findViewById(R.id.calendarGroup), "工作").performClick();
		copy.findViewById(R.id.confirmBtn).performClick();
		waitUntil("copy done", copy::isFinishing);
		pickCalendar(m, "工作");
		showDay(m, 1, 1, "Carol周例会");

		// Deleting one occurrence of the daily stand-up (not today's) leaves the next day's.
		pickCalendar(m, "我的日历");
		String today = CalendarConstants.FORMAT_YMD.format(Calendar.getInstance().getTime());
		int row = cellDate(m, 1, 2).equals(today) ? 2 : 1;
		showDay(m, row, 2, "部门晨会");
		Intent started = openRow(m, "部门晨会");
		ScheduleActivity detail = launch(started);
		detail.findViewById(R.id.scheduleFooterDeleteBtn).performClick();
		clickDialogButton(m.getString(R.string.delete_single));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		returnTo(m, started, detail);
		waitUntil("reload without it", () -> dayRows(m).isEmpty());
		showDay(m, row, 3, "部门晨会");
	}

	@Test
	public void newScheduleRepeatsWeeklyWithReminderAndOneOccurrenceIsEdited() throws Exception {
		MonthlyActivity m = openCalendar();
		select(m, 1, 3);
		String wednesday = cellDate(m, 1, 3);
		m.findViewById(R.id.headerRightBtn).performClick();
		ScheduleModifyActivity form = launch(nextStarted(ScheduleModifyActivity.class));
		((EditText) form.findViewById(R.id.summary)).setText("项目评审");
		pick(form, R.id.calendar, ScheduleModifyCalendarActivity.class, "工作");
		pick(form, R.id.remind, ScheduleModifyRemindActivity.class, m.getString(R.string.remind_before_15m));
		pick(form, R.id.repeat, ScheduleModifyRepeatActivity.class, m.getString(R.string.each_week));
		assertEquals("工作", text(form, R.id.calendar));
		assertEquals("15" + m.getString(R.string.unit_minutes) + m.getString(R.string.remind_before), text(form, R.id.remind));
		form.findViewById(R.id.saveBtn).performClick();

		// The new schedule opens: 08:00 on the chosen day, reminded 15 minutes before, each week.
		ScheduleActivity detail = launch(nextStarted(ScheduleActivity.class));
		assertEquals(m.getString(R.string._start) + CalendarConstants.FORMAT_NYR.format(
				CalendarConstants.FORMAT_YMD.parse(wednesday)) + " 08:00", text(detail, R.id.scheduleStartTime));
		assertEquals(m.getString(R.string._calendar) + "工作", text(detail, R.id.scheduleCalendarName));
		assertTrue(text(detail, R.id.scheduleRemindTime).endsWith("日 07:45"));
		assertEquals(m.getString(R.string._repeat) + m.getString(R.string.each_week), text(detail, R.id.scheduleRepeat));

		// Changing only this occurrence renames it; the next week keeps the series' summary.
		detail.findViewById(R.id.scheduleFooterEditBtn).performClick();
		Intent editStarted = nextStarted(ScheduleModifyActivity.class);
		ScheduleModifyActivity edit = launch(editStarted);
		assertEquals(m.getString(R.string.modify_schedule), text(edit, R.id.titleView));
		((EditText) edit.findViewById(R.id.summary)).setText("项目评审（改期）");
		edit.findViewById(R.id.saveBtn).performClick();
		clickDialogButton(m.getString(R.string.edit_single));
		returnTo(detail, editStarted, edit);
		waitUntil("renamed", () -> text(detail, R.id.scheduleSummary).equals("项目评审（改期）"));

		pickCalendar(m, "工作");
		showDay(m, 1, 3, "项目评审（改期）");
		showDay(m, 2, 3, "项目评审");

		// Deleting from the second week on ends the series there; the edited first week stays.
		Intent started = openRow(m, "项目评审");
		ScheduleActivity second = launch(started);
		second.findViewById(R.id.scheduleFooterDeleteBtn).performClick();
		clickDialogButton(m.getString(R.string.delete_future));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		returnTo(m, started, second);
		waitUntil("series ended", () -> !dayRows(m).contains("项目评审"));
		showDay(m, 1, 3, "项目评审（改期）");
		select(m, 3, 3);
		waitUntil("third week empty", () -> !dayRows(m).contains("项目评审（改期）") && !dayRows(m).contains("项目评审"));
	}

	/** A whole-day schedule opens in the edit form as whole-day, so saving it keeps it so. */
	@Test
	public void wholeDayScheduleIsEditedAsWholeDay() {
		MonthlyActivity m = openCalendar();
		m.findViewById(R.id.headerRightBtn).performClick();
		ScheduleModifyActivity form = launch(nextStarted(ScheduleModifyActivity.class));
		((EditText) form.findViewById(R.id.summary)).setText("年会");
		form.findViewById(R.id.wholeDay).performClick();
		form.findViewById(R.id.saveBtn).performClick();
		ScheduleActivity detail = launch(nextStarted(ScheduleActivity.class));
		detail.findViewById(R.id.scheduleFooterEditBtn).performClick();
		ScheduleModifyActivity edit = launch(nextStarted(ScheduleModifyActivity.class));
		assertTrue(((CheckBox) edit.findViewById(R.id.wholeDay)).isChecked());
		assertFalse(edit.findViewById(R.id.startTimeLayout).isShown());
	}

	/**
	 * A later day of a repeating schedule with an end time opens in the form with that day's times and is changed from
	 * it on: its detail shows the change, and back on the month view the day does too, the day before keeping the old,
	 * as does the reminder of 5 Jan, an earlier day.
	 */
	@Test
	public void laterDayOfARepeatingScheduleIsEditedFromItOn() throws Exception {
		MonthlyActivity m = openCalendar();
		showDay(m, 2, 3, "部门晨会");
		String day = CalendarConstants.FORMAT_NYR.format(CalendarConstants.FORMAT_YMD.parse(cellDate(m, 2, 3)));
		Intent started = openRow(m, "部门晨会");
		ScheduleActivity detail = launch(started);
		detail.findViewById(R.id.scheduleFooterEditBtn).performClick();
		Intent editStarted = nextStarted(ScheduleModifyActivity.class);
		ScheduleModifyActivity edit = launch(editStarted);
		assertEquals(day + " 09:00", text(edit, R.id.startTime));
		assertEquals(day + " 09:30", text(edit, R.id.endTime));
		((EditText) edit.findViewById(R.id.summary)).setText("部门例会");
		edit.findViewById(R.id.saveBtn).performClick();
		clickDialogButton(m.getString(R.string.edit_future));
		returnTo(detail, editStarted, edit);
		waitUntil("detail reloaded", () -> text(detail, R.id.scheduleSummary).equals("部门例会"));

		detail.findViewById(R.id.scheduleBackBtn).performClick();
		returnTo(m, started, detail);
		waitUntil("month reloaded", () -> dayRows(m).contains("部门例会"));
		showDay(m, 2, 2, "部门晨会");

		m.findViewById(R.id.calMenuItemMsgs).performClick();
		MsgsActivity msgs = launch(nextStarted(MsgsActivity.class));
		waitUntil("reminder", () -> !texts(msgs.findViewById(R.id.rowsLayout)).isEmpty());
		assertTrue(texts(msgs.findViewById(R.id.rowsLayout)).toString(),
				texts(msgs.findViewById(R.id.rowsLayout)).contains("部门晨会 2026-01-05 09:00"));
	}

	@Test
	public void agendaListsTheMonthAndMessagesAcceptAShare() {
		MonthlyActivity m = openCalendar();
		m.findViewById(R.id.calMenuItemSchedule).performClick();
		SchedulesActivity agenda = launch(nextStarted(SchedulesActivity.class));
		Calendar today = Calendar.getInstance();
		String title = agenda.getString(R.string.format_MM_dd_week, today.get(Calendar.MONTH) + 1,
				today.get(Calendar.DAY_OF_MONTH), CommonFunc.getWeek(today.get(Calendar.DAY_OF_WEEK)));
		waitUntil("agenda rows", () -> texts(agenda.findViewById(R.id.schedulesRows)).contains(title));
		assertTrue(texts(agenda.findViewById(R.id.schedulesRows)).contains("部门晨会"));

		agenda.findViewById(R.id.calMenuItemMsgs).performClick();
		MsgsActivity msgs = launch(nextStarted(MsgsActivity.class));
		waitUntil("messages", () -> texts(msgs.findViewById(R.id.rowsLayout)).contains("Bob Li"));
		View accept = withText(msgs.findViewById(R.id.rowsLayout), msgs.getString(R.string.accept));
		assertTrue(accept.isShown());
		accept.performClick();
		waitUntil("accepted", () -> texts(msgs.findViewById(R.id.rowsLayout)).contains(msgs.getString(R.string.accepted)));

		// The reminder message is deleted in edit mode; the accepted calendar now shows in the picker.
		msgs.findViewById(R.id.msgEditBtn).performClick();
		ViewGroup rows = (ViewGroup) msgs.findViewById(R.id.rowsLayout);
		rows.getChildAt(1).findViewById(R.id.msgCheckbox).performClick();
		msgs.findViewById(R.id.msgDeleteBtn).performClick();
		waitUntil("deleted", () -> ((ViewGroup) msgs.findViewById(R.id.rowsLayout)).getChildCount() == 1);

		agenda.findViewById(R.id.calMenuItemMonthlyCalendar).performClick();
		MonthlyActivity again = launch(nextStarted(MonthlyActivity.class));
		waitUntil("shared calendars", () -> withText(again.findViewById(R.id.headerCalendarsLayout), "Bob的日历") != null);
	}

	static boolean epmsLoggedIn() {
		try {
			return EpmsModel.getInstance().getUid() != null;
		} catch (IllegalStateException notYet) {
			return false;
		}
	}

	@Test
	public void openMenuCountsTheProjectsOpenWorksAndOpensThem() throws Exception {
		// The project page is opened the way the plug-in's own lists open it, from its main screen.
		loggedIn().gapiSendMsgToProcNotAnim(new IGcontext.ProcParam(EpmsActivity.class.getName(), null, new JSONObject(), null, null));
		EpmsActivity epms = launch(nextStarted(EpmsActivity.class));
		waitUntil("projects and login", () -> ProjectModel.getInstance().getProject(501L) != null && epmsLoggedIn());
		JSONObject body = new JSONObject();
		body.put("projectJson", MobileJsonUtil.getGson().toJson(ProjectModel.getInstance().getProject(501L)));
		epms.gapiSendMsgToProcFall(new IGcontext.ProcParam(ProjectDetailActivity.class.getName(), "", body, null, null));
		ProjectDetailActivity project = launch(nextStarted(ProjectDetailActivity.class));
		project.findViewById(com.zentevio.mobile.library.base.R.id.openmenu_toggle_btn).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TextView oaCount = (TextView) menu.findViewById(com.zentevio.mobile.library.base.R.id.oaCount);
		waitUntil("open works count", () -> oaCount.getText().toString().matches("[1-9]\\d*"));
		menu.findViewById(com.zentevio.mobile.library.base.R.id.oaLayout).performClick();
		BpmOpenWorksActivity works = launch(nextStarted(BpmOpenWorksActivity.class));
		assertEquals("epmsProject", works.gapiGetInitMessageBody().optString("ARG_OPENWORK_OPENTYPE"));
		assertEquals(501L, works.gapiGetInitMessageBody().optLong("ARG_OPENWORK_OPENID"));
	}

	@Test
	public void messageCentreShortcutSavesIntoTheFirstOwnCalendar() {
		GActivity main = loggedIn();
		NavigationReg.getInstance().NAVIGATION_ADD_SCHEDULE.getListener().onClick(new View(main));
		ScheduleModifyActivity form = launch(nextStarted(ScheduleModifyActivity.class));
		((EditText) form.findViewById(R.id.summary)).setText("客户回访");
		form.findViewById(R.id.saveBtn).performClick();
		ScheduleActivity detail = launch(nextStarted(ScheduleActivity.class));
		assertEquals("客户回访", text(detail, R.id.scheduleSummary));
		assertEquals(main.getString(R.string._calendar) + "我的日历", text(detail, R.id.scheduleCalendarName));
	}

	@Test
	public void calendarAppMessageOpensTheMessages() {
		GActivity main = loggedIn();
		com.zentevio.mobile.Reg.getInstance().notifyAppMsg("日程管理", "calendar.share", new JSONObject(), main);
		MsgsActivity msgs = launch(nextStarted(MsgsActivity.class));
		assertEquals("calendar.share", msgs.gapiGetInitMessageBody().optJSONObject("centerMsgBody").optString("event"));
		waitUntil("messages", () -> texts(msgs.findViewById(R.id.rowsLayout)).contains("Bob Li"));
	}

	@Test
	public void repeatEndDateIsShownAndThePickerOpensOnIt() {
		MonthlyActivity m = openCalendar();
		pickCalendar(m, "工作");
		int[] c10 = cellOfDay(m, 10);
		showDay(m, c10[0], c10[1], "季度复盘");
		ScheduleActivity detail = launch(openRow(m, "季度复盘"));
		assertEquals(m.getString(R.string.to) + "2030年06月30日", text(detail, R.id.scheduleRepeatEndDate));
		detail.findViewById(R.id.scheduleFooterEditBtn).performClick();
		ScheduleModifyActivity edit = launch(nextStarted(ScheduleModifyActivity.class));
		assertEquals("2030年06月30日", text(edit, R.id.repeatEndDate));

		// Confirming the end date picker untouched keeps the end date it opened on.
		edit.findViewById(R.id.repeatEndDateLayout).performClick();
		Intent started = nextStarted(ScheduleModifyRepeatEndDateActivity.class);
		Activity picker = launch(started);
		((View) withText(picker.findViewById(R.id.modifyInnerList), m.getString(R.string.setEndDate)).getParent()).performClick();
		ShadowDialog.getLatestDialog().findViewById(com.zentevio.mobile.library.base.R.id.confirmOk).performClick();
		returnTo(edit, started, picker);
		assertEquals("2030年06月30日", text(edit, R.id.repeatEndDate));
	}

	/** A repeat end date taken off a schedule leaves its detail once the detail reloads. */
	@Test
	public void repeatEndDateTakenOffLeavesTheDetail() {
		MonthlyActivity m = openCalendar();
		pickCalendar(m, "工作");
		int[] c10 = cellOfDay(m, 10);
		showDay(m, c10[0], c10[1], "季度复盘");
		ScheduleActivity detail = launch(openRow(m, "季度复盘"));
		detail.findViewById(R.id.scheduleFooterEditBtn).performClick();
		Intent editStarted = nextStarted(ScheduleModifyActivity.class);
		ScheduleModifyActivity edit = launch(editStarted);
		pick(edit, R.id.repeatEndDateLayout, ScheduleModifyRepeatEndDateActivity.class, m.getString(R.string.date_unlimit));
		edit.findViewById(R.id.saveBtn).performClick();
		clickDialogButton(m.getString(R.string.edit_future));
		returnTo(detail, editStarted, edit);
		waitUntil("the end date gone", () -> detail.findViewById(R.id.scheduleRepeatEndDate).getVisibility() == View.GONE);
	}
}
