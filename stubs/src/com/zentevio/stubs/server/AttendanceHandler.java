/* Stand-in for the attendance plug-in's backend (web host, paths under /attendance/): each staff member's daily
 * sheets made from the shift segments, signing in and out inside a segment's window (mobile allowed, photo and
 * position where the segment asks for them, the position within the office radius), late / early / absent /
 * no-sign / overtime classification, the paged "my attendance" query, sign photos, and reported positions.
 * State lives in memory, seeded from stubs/data/attendance.json; every write shows in later reads. */
package com.zentevio.stubs.server;

import com.baidu.stub.StubLocation;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AttendanceHandler {
	static final String P = "/attendance/";
	static final int NOT_LOGGED_IN = 2;
	static final int REFUSED = 1;
	/** The app's KqConstants.COOR_TYPE_*: 2 GCJ-02, 4 BD-09 longitude/latitude. */
	static final int COOR_GCJ02 = 2, COOR_BD09LL = 4;

	/** Field names as the app's commons.domain.SimpleSheet reads them; the rest is server bookkeeping (transient). */
	static class Sheet {
		Long id, staffId;
		String staffName, signDate, signInTime, signOutTime, segSignInTime, segSignOutTime;
		Integer segSignInBeforeLimit = 0, segSignOutAfterLimit = 0;
		Integer segSignInAuto = 0, segSignOutAuto = 0, segSignInTypeMobile = 1, segSignOutTypeMobile = 1;
		Integer segSignInConditionPhoto = 0, segSignOutConditionPhoto = 0;
		Integer segSignInConditionLocation = 0, segSignOutConditionLocation = 0;
		String signInAddress, signOutAddress, signInTimeDesc, signOutTimeDesc, signInStatusDesc, signOutStatusDesc;
		Integer overtime;
		Long signInImgId, signInThumbnailId, signOutImgId, signOutThumbnailId;
		transient int seg;
		transient Double signInLat, signInLng, signOutLat, signOutLng;
	}

	/** A sheet of the seed's history: the segment it follows, days before today, and what was signed. */
	static class Past {
		int daysAgo, seg;
		String signInTime, signOutTime, signInAddress, signOutAddress;
	}

	static class Office {
		double lat, lng;
		int radius;
		String address;
	}

	static class Position {
		long id, uid;
		double lng, lat;
		int coorType;
		String address, time;
	}

	static class State {
		Office office;
		/** The shift segments of every working day, in order; each gives one sheet a day. */
		List<Sheet> segments = new ArrayList<Sheet>();
		List<Past> history = new ArrayList<Past>();
		transient List<Sheet> sheets = new ArrayList<Sheet>();
		transient List<Position> positions = new ArrayList<Position>();
		/** image id -> owner, JPEG bytes and the name a disk copy takes */
		transient Map<Long, Object[]> images = new HashMap<Long, Object[]>();
		/** GSESSIONID -> user id of the sessions that passed ssoAction (the image URL carries GSESSIONID) */
		transient Map<String, Long> ssoSessions = new HashMap<String, Long>();
		/** user id -> the day whose sheets exist */
		transient Map<Long, String> sheetsMadeFor = new HashMap<Long, String>();
	}

	/** Milliseconds added to this machine's clock: the server's time, which tests may move. */
	private static volatile long clockOffset;

	private final StubServer server;
	private final State st;
	/** The seed's history is of the days before the server started. */
	private final Date historyBase = new Date();

	private AttendanceHandler(StubServer server) throws Exception {
		this.server = server;
		st = StubServer.GSON.fromJson(new InputStreamReader(StubServer.open("attendance.json"), StandardCharsets.UTF_8),
				State.class);
		st.sheets = new ArrayList<Sheet>();
		st.positions = new ArrayList<Position>();
		st.images = new HashMap<Long, Object[]>();
		st.ssoSessions = new HashMap<String, Long>();
		st.sheetsMadeFor = new HashMap<Long, String>();
	}

	/** Sets the server's clock to the given time; it runs on from there. */
	public static void setNow(Date now) {
		clockOffset = now.getTime() - System.currentTimeMillis();
	}

	static Date now() {
		return new Date(System.currentTimeMillis() + clockOffset);
	}

	public static void register(StubServer s) throws Exception {
		final AttendanceHandler h = new AttendanceHandler(s);
		s.on(P + "ssoAction.json", h.auth(h::sso));
		s.on(P + "sheet/getServerTime.json", h.auth((req, uid) -> StubServer.ok(StubServer.map("serverTime", now().getTime()))));
		s.on(P + "sheet/queryStaffTodaySheets.json", h.auth(h::todaySheets));
		s.on(P + "sheet/sign.json", h.auth(h::sign));
		s.on(P + "sheet/myAttendanceDetail.json", h.auth(h::myAttendance));
		s.on(P + "downloadImage.json", h::downloadImage);
		s.on(P + "copyFileToGcd.json", h.auth(h::copyFileToGcd));
		s.on(P + "position/recordPosition.json", h.auth(h::recordPosition));
		s.on(P + "position/queryPositions.json", h.auth(h::queryPositions));
		s.on(P + "user/searchUserNames.json", h.auth(h::searchUserNames));
	}

	interface UserRoute {
		Object handle(StubServer.Req req, long uid) throws Exception;
	}

	private StubServer.Route auth(UserRoute r) {
		return req -> {
			Long uid = req.userId();
			return uid == null ? StubServer.fail(NOT_LOGGED_IN, "未登录") : r.handle(req, uid);
		};
	}

	/** Single sign-on from the platform: the app passes the key the platform issued for this app. */
	Object sso(StubServer.Req req, long uid) {
		String key = req.param("method_invoke_key");
		if (key == null || key.trim().isEmpty()) {
			return StubServer.fail(REFUSED, "method_invoke_key required");
		}
		st.ssoSessions.put(req.cookie("GSESSIONID"), uid);
		makeSheets(uid);
		return StubServer.ok(StubServer.map("staffId", uid));
	}

	Object todaySheets(StubServer.Req req, long uid) throws Exception {
		makeSheets(uid);
		String today = ymd().format(now());
		List<Sheet> rows = new ArrayList<Sheet>();
		for (Sheet sh : st.sheets) {
			if (sh.staffId == uid && sh.signDate.equals(today)) {
				rows.add(describe(sh));
			}
		}
		return StubServer.ok(StubServer.map("rows", rows));
	}

	Object sign(StubServer.Req req, long uid) throws Exception {
		makeSheets(uid);
		Sheet sh = null;
		for (Sheet s : st.sheets) {
			if (s.id == req.longParam("sheetId", -1) && s.staffId == uid) {
				sh = s;
			}
		}
		if (sh == null) {
			return StubServer.fail(REFUSED, "考勤记录不存在");
		}
		Date now = now();
		if (!sh.signDate.equals(ymd().format(now))) {
			return StubServer.fail(REFUSED, "只能打今天的卡");
		}
		boolean in = req.longParam("inOrOut", 0) == 0;
		boolean mobile = req.longParam("mobile", 0) == 1;
		Date segIn = at(sh.signDate, sh.segSignInTime), segOut = at(sh.signDate, sh.segSignOutTime);
		Date opens = new Date(segIn.getTime() - sh.segSignInBeforeLimit * 60000L);
		Date closes = new Date(segOut.getTime() + sh.segSignOutAfterLimit * 60000L);
		if (in ? sh.signInTime != null : sh.signOutTime != null) {
			return StubServer.fail(REFUSED, in ? "已签到" : "已签退");
		}
		if ((in ? sh.segSignInAuto : sh.segSignOutAuto) == 1) {
			return StubServer.fail(REFUSED, in ? "自动签到，无需打卡" : "自动签退，无需打卡");
		}
		if (mobile && (in ? sh.segSignInTypeMobile : sh.segSignOutTypeMobile) == 0) {
			return StubServer.fail(REFUSED, "不允许手机打卡");
		}
		if (!in && sh.signInTime == null && sh.segSignInAuto != 1) {
			return StubServer.fail(REFUSED, "请先签到");
		}
		if (in && now.before(opens)) {
			return StubServer.fail(REFUSED, "还未到签到时间");
		}
		if (now.after(closes)) {
			return StubServer.fail(REFUSED, "已过打卡时间");
		}
		StubServer.Upload photo = req.files.get("is");
		if ((in ? sh.segSignInConditionPhoto : sh.segSignOutConditionPhoto) == 1 && photo == null) {
			return StubServer.fail(REFUSED, "此次打卡需要拍照");
		}
		String lat = req.param("lat"), lng = req.param("lng");
		if ((in ? sh.segSignInConditionLocation : sh.segSignOutConditionLocation) == 1) {
			if (lat == null || lng == null) {
				return StubServer.fail(REFUSED, "此次打卡需要定位");
			}
			if (st.office != null && !inOffice(gcj(req, lat, lng))) {
				return StubServer.fail(REFUSED, "不在考勤地点范围内");
			}
		}
		// coordinates without an address (the photo path) are named after the attendance place they fall in, else
		// from the address table the location stand-in's reverse geocoder answers from
		String address = req.param("address");
		if (address == null && lat != null && lng != null) {
			double[] gcj = gcj(req, lat, lng);
			address = st.office != null && inOffice(gcj) ? st.office.address : StubLocation.addressAt(gcj[0], gcj[1]);
		}
		String time = new SimpleDateFormat("HH:mm:ss").format(now);
		Long imgId = null;
		if (photo != null) {
			imgId = server.nextId();
			st.images.put(imgId, new Object[] { uid, photo.bytes,
					"考勤照片" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + ".jpg" });
		}
		if (in) {
			sh.signInTime = time;
			sh.signInAddress = address;
			sh.signInLat = lat == null ? null : Double.valueOf(lat);
			sh.signInLng = lng == null ? null : Double.valueOf(lng);
			sh.signInImgId = sh.signInThumbnailId = imgId;
		} else {
			sh.signOutTime = time;
			sh.signOutAddress = address;
			sh.signOutLat = lat == null ? null : Double.valueOf(lat);
			sh.signOutLng = lng == null ? null : Double.valueOf(lng);
			sh.signOutImgId = sh.signOutThumbnailId = imgId;
		}
		return StubServer.ok(StubServer.map("sheetId", sh.id, "signTime", time));
	}

	/** Whether the sign's GCJ-02 coordinates fall within the office's radius. */
	boolean inOffice(double[] gcj) {
		return metres(gcj[0], gcj[1], st.office.lat, st.office.lng) <= st.office.radius;
	}

	/** The sign's coordinates as GCJ-02 {lat, lng}. */
	static double[] gcj(StubServer.Req req, String lat, String lng) {
		// the photo path sends Baidu coordinates without a coorType
		int coorType = (int) req.longParam("coorType", COOR_BD09LL);
		return coorType == COOR_BD09LL ? bd09ToGcj(Double.parseDouble(lat), Double.parseDouble(lng))
				: new double[] { Double.parseDouble(lat), Double.parseDouble(lng) };
	}

	/** filterType: 0 all, 1 late, 2 early, 3 absent, 4 no sign-out, 5 overtime, 6 any exception, 7 no sign-in. */
	Object myAttendance(StubServer.Req req, long uid) throws Exception {
		makeSheets(uid);
		int filter = (int) req.longParam("filterType", 0);
		int page = (int) Math.max(1, req.longParam("page", 1));
		int pageSize = (int) Math.max(1, req.longParam("pageSize", 15));
		Date now = now();
		String today = ymd().format(now);
		String begin = norm(req.param("beginDate"), "0000-00-00"), end = norm(req.param("endDate"), today);
		List<Sheet> hits = new ArrayList<Sheet>();
		for (Sheet sh : st.sheets) {
			if (sh.staffId != uid || sh.signDate.compareTo(begin) < 0 || sh.signDate.compareTo(end) > 0
					|| sh.signDate.compareTo(today) > 0) {
				continue;
			}
			boolean[] k = classify(sh, now);
			boolean late = k[0], early = k[1], absent = k[2], noIn = k[3], noOut = k[4];
			boolean overtime = overtime(sh) > 0;
			boolean keep = filter == 0 || (filter == 1 && late) || (filter == 2 && early) || (filter == 3 && absent)
					|| (filter == 4 && noOut) || (filter == 5 && overtime) || (filter == 7 && noIn)
					|| (filter == 6 && (late || early || absent || noIn || noOut));
			if (keep) {
				hits.add(describe(sh));
			}
		}
		Collections.sort(hits, (a, b) -> a.signDate.equals(b.signDate) ? a.seg - b.seg : b.signDate.compareTo(a.signDate));
		List<Sheet> rows = hits.subList(Math.min(hits.size(), (page - 1) * pageSize), Math.min(hits.size(), page * pageSize));
		return StubServer.ok(StubServer.map("rows", new ArrayList<Sheet>(rows), "count", hits.size()));
	}

	/** The sign photo; the app's URL names the session (GSESSIONID) that passed ssoAction. */
	Object downloadImage(StubServer.Req req) {
		Object[] img = st.images.get(req.longParam("id", -1));
		Long uid = req.userId() != null ? req.userId() : st.ssoSessions.get(req.param("GSESSIONID"));
		if (img == null || uid == null || !img[0].equals(uid)) {
			return StubServer.fail(404, "no such image");
		}
		return new StubServer.Raw((byte[]) img[1], "image/jpeg");
	}

	/** The sign photo saved as a file in the user's disk root. */
	Object copyFileToGcd(StubServer.Req req, long uid) throws Exception {
		Object[] img = st.images.get(req.longParam("id", -1));
		if (img == null || !img[0].equals(uid)) {
			return StubServer.fail(REFUSED, "图片不存在");
		}
		GcdHandler disk = GcdHandler.current;
		return StubServer.ok(StubServer.map("file",
				disk.putFile(uid, disk.folder(uid, null), (String) img[2], (byte[]) img[1], null)));
	}

	Object recordPosition(StubServer.Req req, long uid) {
		if (req.param("lat") == null || req.param("lng") == null) {
			return StubServer.fail(REFUSED, "lat and lng required");
		}
		Position p = new Position();
		p.id = server.nextId();
		p.uid = uid;
		p.lat = Double.parseDouble(req.param("lat"));
		p.lng = Double.parseDouble(req.param("lng"));
		p.coorType = (int) req.longParam("coorType", COOR_GCJ02);
		p.address = req.param("address");
		p.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now());
		st.positions.add(p);
		return StubServer.ok(StubServer.map("id", p.id));
	}

	/** The latest reported position of each staff member of the caller's company. */
	Object queryPositions(StubServer.Req req, long uid) {
		JsonObject me = server.findUser(uid);
		Map<Long, Position> latest = new LinkedHashMap<Long, Position>();
		for (Position p : st.positions) {
			JsonObject u = server.findUser(p.uid);
			if (u != null && me != null && u.get("companyId").equals(me.get("companyId"))) {
				latest.put(p.uid, p);
			}
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Position p : latest.values()) {
			rows.add(StubServer.map("staffId", p.uid, "staffName", server.findUser(p.uid).get("name").getAsString(),
					"lng", p.lng, "lat", p.lat, "coorType", p.coorType, "address", p.address, "time", p.time));
		}
		return StubServer.ok(StubServer.map("rows", rows));
	}

	Object searchUserNames(StubServer.Req req, long uid) {
		String keyword = String.valueOf(req.param("keyword")).toLowerCase();
		int page = (int) Math.max(1, req.longParam("page", 1));
		int pageSize = (int) Math.max(1, req.longParam("pageSize", 5));
		List<String> names = new ArrayList<String>();
		for (com.google.gson.JsonElement e : server.data().getAsJsonArray("users")) {
			String name = e.getAsJsonObject().get("name").getAsString();
			if (name.toLowerCase().contains(keyword)) {
				names.add(name);
			}
		}
		List<String> rows = names.subList(Math.min(names.size(), (page - 1) * pageSize), Math.min(names.size(), page * pageSize));
		return StubServer.ok(StubServer.map("names", new ArrayList<String>(rows)));
	}

	/** Makes the day's sheets from the segments (once a day) and, the first time, the seed's history. */
	void makeSheets(long uid) {
		String today = ymd().format(now());
		if (today.equals(st.sheetsMadeFor.get(uid))) {
			return;
		}
		JsonObject user = server.findUser(uid);
		String name = user == null ? "" : user.get("name").getAsString();
		if (!st.sheetsMadeFor.containsKey(uid)) {
			for (Past p : st.history) {
				Calendar c = Calendar.getInstance();
				c.setTime(historyBase);
				c.add(Calendar.DATE, -p.daysAgo);
				Sheet sh = newSheet(uid, name, ymd().format(c.getTime()), p.seg);
				sh.signInTime = p.signInTime;
				sh.signOutTime = p.signOutTime;
				sh.signInAddress = p.signInAddress;
				sh.signOutAddress = p.signOutAddress;
			}
		}
		for (int i = 0; i < st.segments.size(); i++) {
			newSheet(uid, name, today, i);
		}
		st.sheetsMadeFor.put(uid, today);
	}

	Sheet newSheet(long uid, String name, String day, int seg) {
		Sheet t = st.segments.get(seg);
		Sheet sh = new Sheet();
		sh.id = server.nextId();
		sh.staffId = uid;
		sh.staffName = name;
		sh.signDate = day;
		sh.seg = seg;
		sh.segSignInTime = t.segSignInTime;
		sh.segSignOutTime = t.segSignOutTime;
		sh.segSignInBeforeLimit = t.segSignInBeforeLimit;
		sh.segSignOutAfterLimit = t.segSignOutAfterLimit;
		sh.segSignInAuto = t.segSignInAuto;
		sh.segSignOutAuto = t.segSignOutAuto;
		sh.segSignInTypeMobile = t.segSignInTypeMobile;
		sh.segSignOutTypeMobile = t.segSignOutTypeMobile;
		sh.segSignInConditionPhoto = t.segSignInConditionPhoto;
		sh.segSignOutConditionPhoto = t.segSignOutConditionPhoto;
		sh.segSignInConditionLocation = t.segSignInConditionLocation;
		sh.segSignOutConditionLocation = t.segSignOutConditionLocation;
		st.sheets.add(sh);
		return sh;
	}

	/**
	 * {late, early, absent, no sign-in, no sign-out} of a sheet at the given time. Missing halves count only once
	 * the segment's window has closed; a sheet with neither half signed (and neither automatic) is absent.
	 */
	static boolean[] classify(Sheet sh, Date now) throws ParseException {
		Date closes = new Date(at(sh.signDate, sh.segSignOutTime).getTime() + sh.segSignOutAfterLimit * 60000L);
		boolean over = now.after(closes);
		boolean inDone = sh.signInTime != null || sh.segSignInAuto == 1;
		boolean outDone = sh.signOutTime != null || sh.segSignOutAuto == 1;
		boolean absent = over && !inDone && !outDone;
		boolean late = sh.signInTime != null && sh.signInTime.compareTo(sh.segSignInTime) > 0;
		boolean early = sh.signOutTime != null && sh.signOutTime.compareTo(sh.segSignOutTime) < 0;
		return new boolean[] { late, early, absent, over && !absent && !inDone, over && !absent && !outDone };
	}

	/** Minutes signed out after the segment's end. */
	static int overtime(Sheet sh) throws ParseException {
		if (sh.signOutTime == null) {
			return 0;
		}
		long ms = at(sh.signDate, sh.signOutTime).getTime() - at(sh.signDate, sh.segSignOutTime).getTime();
		return (int) Math.max(0, ms / 60000);
	}

	/** Fills the texts the app shows (times and statuses) from the sheet's state now. */
	Sheet describe(Sheet sh) throws ParseException {
		boolean[] k = classify(sh, now());
		sh.signInTimeDesc = sh.signInTime == null ? "--:--" : sh.signInTime.substring(0, 5);
		sh.signOutTimeDesc = sh.signOutTime == null ? "--:--" : sh.signOutTime.substring(0, 5);
		sh.signInStatusDesc = k[2] ? "缺席" : k[0] ? "迟到" : sh.signInTime != null ? "正常"
				: sh.segSignInAuto == 1 ? "自动签到" : k[3] ? "未签到" : "";
		sh.signOutStatusDesc = k[2] ? "缺席" : k[1] ? "早退" : sh.signOutTime != null ? "正常"
				: sh.segSignOutAuto == 1 ? "自动签退" : k[4] ? "未签退" : "";
		sh.overtime = overtime(sh);
		return sh;
	}

	static SimpleDateFormat ymd() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}

	static Date at(String day, String time) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(day + " " + time);
	}

	/** yyyy-M-d (the app's date picker) or yyyy-MM-dd to yyyy-MM-dd. */
	static String norm(String date, String def) throws ParseException {
		return date == null || date.isEmpty() ? def : ymd().format(ymd().parse(date));
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat1 - lat2);
		double dLng = Math.toRadians(lng1 - lng2) * Math.cos(Math.toRadians(lat1));
		return 6371000 * Math.sqrt(dLat * dLat + dLng * dLng);
	}

	/** BD-09 to GCJ-02, as {lat, lng}. */
	static double[] bd09ToGcj(double lat, double lng) {
		double x = lng - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
		return new double[] { z * Math.sin(theta), z * Math.cos(theta) };
	}
}
