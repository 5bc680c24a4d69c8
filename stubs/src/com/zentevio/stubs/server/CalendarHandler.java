/* Stand-in for the calendar plug-in's backend (web host, paths under /calendar/): calendars and their shares,
 * schedules with repeat rules, single and future edits, completion, copies, and the calendar's messages.
 * State lives in memory, seeded from stubs/data/calendar.json; every write shows in later reads. */
package com.zentevio.stubs.server;

import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarHandler {
	static final String P = "/calendar/";

	static class Cal {
		long id;
		String name;
		long ownerUid;
	}

	static class Share {
		long calendarId;
		long toUid;
		boolean editable, holiday, birthday, accepted;
	}

	/** Field names as the app's Schedule reads them; the rest is server bookkeeping (transient). */
	static class Sched implements Cloneable {
		Long id, uid;
		String summary, startTime, endTime;
		Boolean wholeDay, lunar, remind;
		String repeatType;
		Integer remindTime, remindTimeUnit;
		Long calendarId, lastUpdateUid;
		String repeatEndDate;
		Long coverScheduleId;
		transient Set<String> deletedDays;
		transient Set<String> completedDays;

		Sched copy() {
			try {
				Sched s = (Sched) clone();
				s.deletedDays = null;
				s.completedDays = null;
				return s;
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static class Msg {
		long id, toUid, senderUid;
		int type, mode, status;
		boolean read;
		String createTime;
		Long calendarId, scheduleId;
	}

	static class Dated {
		String day, label;
		String name;
	}

	static class State {
		List<Cal> calendars = new ArrayList<Cal>();
		List<Share> shares = new ArrayList<Share>();
		List<Sched> schedules = new ArrayList<Sched>();
		List<Msg> messages = new ArrayList<Msg>();
		List<Dated> birthdays = new ArrayList<Dated>();
		List<Dated> holidays = new ArrayList<Dated>();
		List<Dated> festivals = new ArrayList<Dated>();
	}

	private final StubServer server;
	private final State st;

	private CalendarHandler(StubServer server) throws Exception {
		this.server = server;
		st = StubServer.GSON.fromJson(new InputStreamReader(StubServer.open("calendar.json"), StandardCharsets.UTF_8),
				State.class);
	}

	public static void register(StubServer s) throws Exception {
		final CalendarHandler h = new CalendarHandler(s);
		s.on(P + "calendar/list.json", h.auth(h::calendars));
		s.on(P + "schedule/list.json", h.auth(h::schedules));
		s.on(P + "schedule/edit.json", h.auth(h::edit));
		s.on(P + "schedule/editSingle.json", h.auth(h::editSingle));
		s.on(P + "schedule/editFuture.json", h.auth(h::editFuture));
		s.on(P + "schedule/copy.json", h.auth(h::copy));
		s.on(P + "schedule/delete.json", h.auth(h::delete));
		s.on(P + "schedule/deleteSingle.json", h.auth(h::deleteSingle));
		s.on(P + "schedule/deleteFuture.json", h.auth(h::deleteFuture));
		s.on(P + "schedule/complete.json", h.auth(h::complete));
		s.on(P + "message/list.json", h.auth(h::messages));
		s.on(P + "message/delete.json", h.auth(h::deleteMessages));
		s.on(P + "message/unread/count.json", h.auth(h::unreadCount));
		s.on(P + "message/unread/reset.json", h.auth(h::unreadReset));
		s.on(P + "calendar/share/accept.json", h.auth((req, uid) -> h.answerShare(req, uid, 1)));
		s.on(P + "calendar/share/refuse.json", h.auth((req, uid) -> h.answerShare(req, uid, 2)));
		// The open menu (library.component.openmenu, shipped with the calendar) counts the open works of the same
		// app, object and type.
		s.on("/epms/openapi/countWorkFlowIndexAction.json", h::countOpenWorks);
	}

	interface UserRoute {
		Object handle(StubServer.Req req, long uid) throws Exception;
	}

	private StubServer.Route auth(UserRoute r) {
		return req -> {
			Long uid = req.userId();
			return uid == null ? StubServer.fail(2, "未登录") : r.handle(req, uid);
		};
	}

	// ---------------------------------------------------------------- calendars and rights

	Cal cal(long id) {
		for (Cal c : st.calendars) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	Share share(long calendarId, long uid) {
		for (Share s : st.shares) {
			if (s.calendarId == calendarId && s.toUid == uid && s.accepted) {
				return s;
			}
		}
		return null;
	}

	boolean canRead(Cal c, long uid) {
		return c != null && (c.ownerUid == uid || share(c.id, uid) != null);
	}

	boolean canWrite(Cal c, long uid) {
		if (c == null) {
			return false;
		}
		Share s = share(c.id, uid);
		return c.ownerUid == uid || (s != null && s.editable);
	}

	/** Calendar id 0 (none chosen, as from the message centre's shortcut) stands for the user's first own calendar. */
	long ownOrDefault(long calendarId, long uid) {
		if (calendarId == 0) {
			for (Cal c : st.calendars) {
				if (c.ownerUid == uid) {
					return c.id;
				}
			}
		}
		return calendarId;
	}

	Object calendars(StubServer.Req req, long uid) {
		List<Object> my = new ArrayList<Object>();
		List<Object> shared = new ArrayList<Object>();
		for (Cal c : st.calendars) {
			if (c.ownerUid == uid) {
				my.add(calJson(c));
			}
		}
		for (Share s : st.shares) {
			if (s.toUid == uid && s.accepted) {
				Cal c = cal(s.calendarId);
				shared.add(StubServer.map("editable", s.editable, "holiday", s.holiday, "birthday", s.birthday,
						"user", userJson(c.ownerUid), "calendar", calJson(c)));
			}
		}
		return StubServer.ok(StubServer.map("myList", my, "shareList", shared));
	}

	static Object calJson(Cal c) {
		return StubServer.map("id", c.id, "name", c.name);
	}

	Object userJson(long uid) {
		JsonObject u = server.findUser(uid);
		return u == null ? null
				: StubServer.map("name", u.get("name").getAsString(), "userAccount", u.get("userAccount").getAsString());
	}

	String userName(Long uid) {
		JsonObject u = uid == null ? null : server.findUser(uid);
		return u == null ? "" : u.get("name").getAsString();
	}

	// ---------------------------------------------------------------- dates and repeats

	static SimpleDateFormat ymd() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}

	static Calendar day(String yyyyMMdd) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(ymd().parse(yyyyMMdd.substring(0, 10)));
		return c;
	}

	static String fmt(Calendar c) {
		return ymd().format(c.getTime());
	}

	static String addDays(String date, int n) throws Exception {
		Calendar c = day(date);
		c.add(Calendar.DAY_OF_MONTH, n);
		return fmt(c);
	}

	/** True when the schedule (or its series) has an occurrence on the given yyyy-MM-dd day. */
	boolean occursOn(Sched s, String date) throws Exception {
		String start = s.startTime.substring(0, 10);
		if (date.compareTo(start) < 0 || (s.repeatEndDate != null && date.compareTo(s.repeatEndDate) > 0)) {
			return false;
		}
		if (s.deletedDays != null && s.deletedDays.contains(date)) {
			return false;
		}
		Calendar d = day(date), first = day(start);
		switch (s.repeatType == null ? "0" : s.repeatType) {
		case "1":
			break;
		case "2":
			if (d.get(Calendar.DAY_OF_WEEK) != first.get(Calendar.DAY_OF_WEEK)) {
				return false;
			}
			break;
		case "3":
			if (d.get(Calendar.DAY_OF_MONTH) != first.get(Calendar.DAY_OF_MONTH)) {
				return false;
			}
			break;
		case "4":
			if (!date.substring(5).equals(start.substring(5))) {
				return false;
			}
			break;
		default:
			if (!date.equals(start)) {
				return false;
			}
		}
		// A single-day edit of this occurrence stands in its place.
		for (Sched c : st.schedules) {
			if (s.id.equals(c.coverScheduleId) && c.startTime.startsWith(date)) {
				return false;
			}
		}
		return true;
	}

	/** The occurrence of s on date as the app's ScheduleVo. */
	Map<String, Object> vo(Sched s, String date, long uid) throws Exception {
		Cal c = cal(s.calendarId);
		String hm = s.wholeDay ? "00:00" : s.startTime.substring(11, 16);
		String start = date + " " + hm;
		String end = null;
		if (s.endTime != null) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			long len = f.parse(s.endTime).getTime() - f.parse(s.startTime).getTime();
			end = f.format(new Date(f.parse(start).getTime() + len));
		}
		// the edit form reads the occurrence's times from its schedule
		Sched o = s.copy();
		o.startTime = start;
		o.endTime = end;
		return StubServer.map("schedule", o, "calendar", calJson(c), "startTime", start, "endTime", end,
				"hourMinute", hm, "userNameChanged", userName(s.lastUpdateUid),
				"complete", s.completedDays != null && s.completedDays.contains(date),
				"editable", canWrite(c, uid), "others", c.ownerUid != uid);
	}

	Object schedules(StubServer.Req req, long uid) throws Exception {
		String start = req.param("start");
		int days = Integer.parseInt(req.param("days"));
		Set<Long> ids = new HashSet<Long>();
		for (String id : String.valueOf(req.param("calendarIds")).split(",")) {
			long cid = id.trim().isEmpty() ? 0 : ownOrDefault(Long.parseLong(id.trim()), uid);
			if (canRead(cal(cid), uid)) {
				ids.add(cid);
			}
		}
		boolean holiday = "true".equals(req.param("includeHoliday"));
		boolean birthday = "true".equals(req.param("includeBirthday"));
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < days; i++) {
			String date = addDays(start, i);
			List<Sched> todays = new ArrayList<Sched>();
			for (Sched s : st.schedules) {
				if (ids.contains(s.calendarId) && occursOn(s, date)) {
					todays.add(s);
				}
			}
			Collections.sort(todays, Comparator.comparing((Sched s) -> s.wholeDay ? "" : s.startTime.substring(11)));
			List<Object> list = new ArrayList<Object>();
			for (Sched s : todays) {
				list.add(vo(s, date, uid));
			}
			List<Object> births = new ArrayList<Object>();
			if (birthday) {
				for (Dated b : st.birthdays) {
					if (date.endsWith(b.day)) {
						births.add(StubServer.map("name", b.name));
					}
				}
			}
			items.add(StubServer.map("day", date.replace("-", ""), "scheduleList", list, "birthdayList", births,
					"holiday", holiday ? label(st.holidays, date) : null,
					"festival", holiday ? label(st.festivals, date) : null));
		}
		return StubServer.ok(StubServer.map("items", items));
	}

	static Object label(List<Dated> list, String date) {
		for (Dated d : list) {
			if (date.endsWith(d.day)) {
				return StubServer.map("label", d.label);
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- writes

	Sched find(Long id) {
		for (Sched s : st.schedules) {
			if (s.id.equals(id)) {
				return s;
			}
		}
		return null;
	}

	static Long longOrNull(String v) {
		return v == null || v.isEmpty() || "null".equals(v) ? null : Long.valueOf(v);
	}

	static String two(String v) {
		return v.length() < 2 ? "0" + v : v;
	}

	/**
	 * Reads the time and reminder fields the edit forms send into s. Returns an error text, or null.
	 */
	static String readForm(StubServer.Req req, String date, Sched s) {
		s.summary = req.param("summary");
		if (s.summary == null || s.summary.trim().isEmpty()) {
			return "日程内容不能为空";
		}
		s.lunar = "true".equals(req.param("lunar"));
		s.wholeDay = "true".equals(req.param("wholeDay"));
		s.endTime = null;
		if (s.wholeDay) {
			s.startTime = date + " 00:00";
		} else {
			s.startTime = date + " " + two(req.param("startHour")) + ":" + two(req.param("startMinute"));
			if ("true".equals(req.param("hasEndTime"))) {
				s.endTime = req.param("endDate") + " " + two(req.param("endHour")) + ":" + two(req.param("endMinute"));
				if (s.endTime.compareTo(s.startTime) < 0) {
					return "结束时间不能早于开始时间";
				}
			}
		}
		s.remind = "true".equals(req.param("remind"));
		s.remindTime = s.remind ? Integer.valueOf(req.param("remindTime")) : 0;
		s.remindTimeUnit = s.remind ? Integer.valueOf(req.param("remindTimeUnit")) : Calendar.MINUTE;
		return null;
	}

	static void readRepeat(StubServer.Req req, Sched s) {
		s.repeatType = req.param("repeatType") == null ? "0" : req.param("repeatType");
		s.repeatEndDate = "true".equals(req.param("hasRepeatEndDate")) ? req.param("repeatEndDate") : null;
	}

	Object edit(StubServer.Req req, long uid) {
		Long calendarId = longOrNull(req.param("calendarId"));
		calendarId = ownOrDefault(calendarId == null ? 0 : calendarId, uid);
		if (!canWrite(cal(calendarId), uid)) {
			return StubServer.fail(1, "没有编辑该日历的权限");
		}
		Long id = longOrNull(req.param("id"));
		Sched s = id == null ? new Sched() : find(id);
		if (s == null) {
			return StubServer.fail(1, "日程不存在");
		}
		Sched form = s.copy();
		String err = readForm(req, req.param("startDate"), form);
		if (err != null) {
			return StubServer.fail(1, err);
		}
		readRepeat(req, form);
		form.calendarId = calendarId;
		form.lastUpdateUid = uid;
		if (id == null) {
			form.id = server.nextId();
			form.uid = uid;
			st.schedules.add(form);
		} else {
			form.deletedDays = s.deletedDays;
			form.completedDays = s.completedDays;
			st.schedules.set(st.schedules.indexOf(s), form);
		}
		return StubServer.ok(StubServer.map("id", form.id));
	}

	Object editSingle(StubServer.Req req, long uid) {
		Sched origin = find(longOrNull(req.param("coverScheduleId")));
		if (origin == null || !canWrite(cal(origin.calendarId), uid)) {
			return StubServer.fail(1, "没有编辑该日程的权限");
		}
		Long id = longOrNull(req.param("id"));
		Sched s = id == null ? new Sched() : find(id);
		if (s == null) {
			return StubServer.fail(1, "日程不存在");
		}
		String date = req.param("startDate").substring(0, 10);
		Sched form = s.copy();
		String err = readForm(req, date, form);
		if (err != null) {
			return StubServer.fail(1, err);
		}
		form.repeatType = "0";
		form.repeatEndDate = null;
		form.calendarId = origin.calendarId;
		form.coverScheduleId = origin.id;
		form.lastUpdateUid = uid;
		if (id == null) {
			form.id = server.nextId();
			form.uid = uid;
			st.schedules.add(form);
		} else {
			st.schedules.set(st.schedules.indexOf(s), form);
		}
		return StubServer.ok(StubServer.map("id", form.id));
	}

	Object editFuture(StubServer.Req req, long uid) throws Exception {
		Sched series = find(longOrNull(req.param("coverScheduleId")));
		if (series == null || !canWrite(cal(series.calendarId), uid)) {
			return StubServer.fail(1, "没有编辑该日程的权限");
		}
		String date = req.param("startDate").substring(0, 10);
		Sched form = series.copy();
		String err = readForm(req, date, form);
		if (err != null) {
			return StubServer.fail(1, err);
		}
		readRepeat(req, form);
		form.lastUpdateUid = uid;
		if (date.compareTo(series.startTime.substring(0, 10)) <= 0) {
			// From the first occurrence on: the whole series changes.
			form.startTime = series.startTime.substring(0, 10) + form.startTime.substring(10);
			form.deletedDays = series.deletedDays;
			form.completedDays = series.completedDays;
			st.schedules.set(st.schedules.indexOf(series), form);
		} else {
			// The part from this occurrence on keeps the series' id, as the app reloads the occurrence it
			// edited by that id; the part before it ends the day before under a new id, its single-day edits
			// and the messages dated before the split with it.
			series.repeatEndDate = addDays(date, -1);
			dropCovers(series.id, date);
			series.id = server.nextId();
			for (Sched c : st.schedules) {
				if (form.id.equals(c.coverScheduleId)) {
					c.coverScheduleId = series.id;
				}
			}
			for (Msg m : st.messages) {
				if (form.id.equals(m.scheduleId) && m.createTime.compareTo(date) < 0) {
					m.scheduleId = series.id;
				}
			}
			st.schedules.add(form);
		}
		return StubServer.ok(StubServer.map("id", form.id));
	}

	/** Removes the single-day edits of a series on or after the given day. */
	void dropCovers(Long seriesId, String fromDate) {
		for (Iterator<Sched> it = st.schedules.iterator(); it.hasNext();) {
			Sched c = it.next();
			if (seriesId.equals(c.coverScheduleId) && c.startTime.substring(0, 10).compareTo(fromDate) >= 0) {
				it.remove();
			}
		}
	}

	Object copy(StubServer.Req req, long uid) {
		Sched s = find(longOrNull(req.param("id")));
		Long calendarId = longOrNull(req.param("calendarId"));
		if (s == null || !canRead(cal(s.calendarId), uid)) {
			return StubServer.fail(1, "日程不存在");
		}
		if (calendarId == null || !canWrite(cal(calendarId), uid)) {
			return StubServer.fail(1, "没有编辑该日历的权限");
		}
		Sched c = s.copy();
		c.id = server.nextId();
		c.uid = uid;
		c.calendarId = calendarId;
		c.lastUpdateUid = uid;
		c.coverScheduleId = null;
		st.schedules.add(c);
		return StubServer.ok(StubServer.map("id", c.id));
	}

	/** The schedule named by the id parameter when the user may change it, else null. */
	Sched writable(StubServer.Req req, long uid) {
		Sched s = find(longOrNull(req.param("id")));
		return s != null && canWrite(cal(s.calendarId), uid) ? s : null;
	}

	Object delete(StubServer.Req req, long uid) {
		Sched s = writable(req, uid);
		if (s == null) {
			return StubServer.fail(1, "没有删除该日程的权限");
		}
		dropCovers(s.id, "");
		st.schedules.remove(s);
		return StubServer.ok(StubServer.map());
	}

	Object deleteSingle(StubServer.Req req, long uid) throws Exception {
		Sched s = writable(req, uid);
		if (s == null) {
			return StubServer.fail(1, "没有删除该日程的权限");
		}
		String date = req.param("day").substring(0, 10);
		Sched series = s;
		if (s.coverScheduleId != null) {
			// A single-day edit goes, and the series it stood for stays hidden on that day.
			st.schedules.remove(s);
			series = find(s.coverScheduleId);
		} else if ("0".equals(s.repeatType)) {
			st.schedules.remove(s);
			series = null;
		}
		if (series != null) {
			if (series.deletedDays == null) {
				series.deletedDays = new HashSet<String>();
			}
			series.deletedDays.add(date);
		}
		return StubServer.ok(StubServer.map());
	}

	Object deleteFuture(StubServer.Req req, long uid) throws Exception {
		Sched s = writable(req, uid);
		if (s == null) {
			return StubServer.fail(1, "没有删除该日程的权限");
		}
		String date = req.param("day").substring(0, 10);
		dropCovers(s.id, date);
		if (date.compareTo(s.startTime.substring(0, 10)) <= 0) {
			dropCovers(s.id, "");
			st.schedules.remove(s);
		} else {
			s.repeatEndDate = addDays(date, -1);
		}
		return StubServer.ok(StubServer.map());
	}

	Object complete(StubServer.Req req, long uid) {
		Sched s = writable(req, uid);
		if (s == null) {
			return StubServer.fail(1, "没有修改该日程的权限");
		}
		if (s.completedDays == null) {
			s.completedDays = new HashSet<String>();
		}
		if ("true".equals(req.param("complete"))) {
			s.completedDays.add(req.param("completeDate"));
		} else {
			s.completedDays.remove(req.param("completeDate"));
		}
		return StubServer.ok(StubServer.map());
	}

	/** The number of works opened from the object with this app id, object id and type. The open menu asks it of
	 * its own host (web.openmenu.example), which gets no login cookie of this domain, so it counts for no one user. */
	Object countOpenWorks(StubServer.Req req) {
		return StubServer.ok(StubServer.map("total", BpmHandler.countOpenedFrom(req)));
	}

	// ---------------------------------------------------------------- messages

	Object messages(StubServer.Req req, long uid) throws Exception {
		List<Msg> mine = new ArrayList<Msg>();
		for (Msg m : st.messages) {
			if (m.toUid == uid) {
				mine.add(m);
			}
		}
		Collections.sort(mine, Comparator.comparing((Msg m) -> m.createTime).reversed());
		List<Object> out = new ArrayList<Object>();
		for (Msg m : mine) {
			Cal c = m.calendarId == null ? null : cal(m.calendarId);
			Sched s = m.scheduleId == null ? null : find(m.scheduleId);
			out.add(StubServer.map("sender", userJson(m.senderUid),
					"message", StubServer.map("id", m.id, "type", m.type, "mode", m.mode, "status", m.status,
							"createTime", m.createTime),
					"scheduleVo", s == null ? null : vo(s, m.createTime.substring(0, 10), uid),
					"calendar", c == null ? null : calJson(c)));
		}
		return StubServer.ok(out);
	}

	Object deleteMessages(StubServer.Req req, long uid) {
		Set<Long> ids = new HashSet<Long>();
		for (String id : String.valueOf(req.param("ids")).split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(Long.valueOf(id.trim()));
			}
		}
		st.messages.removeIf(m -> m.toUid == uid && ids.contains(m.id));
		return StubServer.ok(StubServer.map());
	}

	Object unreadCount(StubServer.Req req, long uid) {
		int n = 0;
		for (Msg m : st.messages) {
			if (m.toUid == uid && !m.read) {
				n++;
			}
		}
		return StubServer.ok(StubServer.map("count", n));
	}

	Object unreadReset(StubServer.Req req, long uid) {
		for (Msg m : st.messages) {
			if (m.toUid == uid) {
				m.read = true;
			}
		}
		return StubServer.ok(StubServer.map());
	}

	/** Accepts (1) or refuses (2) a pending share invitation; an accepted share lists the calendar. */
	Object answerShare(StubServer.Req req, long uid, int status) {
		Long id = longOrNull(req.param("id"));
		for (Msg m : st.messages) {
			if (id != null && m.id == id && m.toUid == uid && m.type == 1) {
				if (m.status != 0) {
					return StubServer.fail(1, "邀请已处理");
				}
				m.status = status;
				for (Share s : st.shares) {
					if (s.calendarId == m.calendarId && s.toUid == uid) {
						s.accepted = status == 1;
					}
				}
				return StubServer.ok(StubServer.map());
			}
		}
		return StubServer.fail(1, "消息不存在");
	}
}
