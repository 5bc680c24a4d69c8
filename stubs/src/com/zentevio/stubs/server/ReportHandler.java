/* Stand-in for the work-report plug-in's backend (web host, paths under /report/): templates and who writes or
 * manages them, reports with drafts and versions, messages, attachments and reminders, the report SSO, and the
 * plug-in file the host installs. State lives in memory, seeded from stubs/data/report.json; writes show in later reads. */
package com.zentevio.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ReportHandler {
	static final String P = "/report/";

	/** Field names as the app's Temple reads them; members/managers/components are the server's. */
	static class Temple {
		Long id, companyId;
		String name, period, periodMore;
		Byte status;
		Long startTime;
		transient String start;
		transient List<Long> members, managers;
		transient List<Comp> components;
	}

	static class Comp {
		Long id, tid;
		String name;
		Byte idx;
		Integer len;
	}

	static class Rep {
		Long id, uid, tid, companyId, rootRid, createTime;
		String period;
		transient boolean draft;
		transient List<Long> fids = new ArrayList<Long>();
	}

	static class CompValue {
		Long id, rid, compId, companyId;
		String value;
	}

	static class Msg {
		Long id, rid, uid, createTime;
		String senderName, message;
	}

	static class Att {
		Long id, rid, fileid;
		String name;
		long filesize;
		transient byte[] bytes;
	}

	static class State {
		List<Temple> temples = new ArrayList<Temple>();
		List<Rep> reports = new ArrayList<Rep>();
		List<CompValue> values = new ArrayList<CompValue>();
		List<Msg> messages = new ArrayList<Msg>();
		List<Att> attachments = new ArrayList<Att>();
		List<Map<String, Object>> reminders = new ArrayList<Map<String, Object>>();
		Map<Long, Att> uploads = new HashMap<Long, Att>();
		Map<String, Long> invokeKeys = new HashMap<String, Long>();
	}

	final StubServer s;
	final State st = new State();

	ReportHandler(StubServer s) {
		this.s = s;
	}

	public static void register(StubServer s) throws Exception {
		final ReportHandler h = new ReportHandler(s);
		h.seed();
		s.on(P + "temple/getLeftMenu.json", h.auth(h::leftMenu));
		s.on(P + "temple/getTempleDropList.json", h.auth(h::dropList));
		s.on(P + "temple/loadTemple.json", h.auth(h::loadTemple));
		s.on(P + "report/loadDraftReport.json", h.auth(h::drafts));
		s.on(P + "report/loadMyReport.json", h.auth(h::myReports));
		s.on(P + "report/loadTheConsultReport.json", h.auth(h::consult));
		s.on(P + "report/loadReportDetail.json", h.auth(h::detail));
		s.on(P + "report/saveReport.json", h.auth(h::save));
		s.on(P + "report/deleteReport.json", h.auth(h::delete));
		s.on(P + "report/sendMessage.json", h.auth(h::sendMessage));
		s.on(P + "report/sendRemindMessage.json", h.auth(h::remind));
		s.on(P + "attach/breakPointUploadInit.json", h.auth(h::uploadInit));
		s.on(P + "attach/breakPointUpload.json", h.auth(h::upload));
		s.on(P + "attach/uploadSuccessAttachment.json", h.auth(h::uploadSuccess));
		s.on(P + "attach/uploadAttachment.json", h.auth(h::uploadFromDisk));
		s.on(P + "attach/deleteAttachment.json", h.auth(h::deleteAttachment));
		s.on(P + "attach/copy2AppAttachment.json", h.auth(h::copy2App));
		s.on(P + "attach/copy2CloudDiskAttachment.json", h.auth(h::copy2Disk));
		s.on(P + "servlet/DownloadImgFileThumbnailServlet", h::file);
		s.on(P + "servlet/DownloadAppFileServlet", h::file);
		s.on("/auth/ajaxUserLoginAppCheck", h.auth(h::appCheck));
		s.on(P + "sso", h::sso);
	}

	interface UserRoute {
		Object handle(StubServer.Req req, long uid) throws Exception;
	}

	private StubServer.Route auth(UserRoute r) {
		return req -> {
			Long uid = req.userId();
			return uid == null ? StubServer.fail(OsHandler.NOT_LOGGED_IN, "not logged in") : r.handle(req, uid);
		};
	}

	// ---------------------------------------------------------------- seed and helpers

	void seed() throws Exception {
		JsonObject d = JsonParser.parseReader(new InputStreamReader(StubServer.open("report.json"), StandardCharsets.UTF_8))
				.getAsJsonObject();
		for (JsonElement e : d.getAsJsonArray("temples")) {
			Temple t = StubServer.GSON.fromJson(e, Temple.class);
			JsonObject o = e.getAsJsonObject();
			t.start = o.get("start").getAsString();
			t.startTime = day(t.start).getTime();
			t.members = list(o.get("members"));
			t.managers = list(o.get("managers"));
			t.components = new ArrayList<Comp>();
			for (JsonElement c : o.getAsJsonArray("components")) {
				Comp comp = StubServer.GSON.fromJson(c, Comp.class);
				comp.tid = t.id;
				t.components.add(comp);
			}
			st.temples.add(t);
		}
		// seed reports: {uid, tid, periodsAgo, draft, values{compId: html}}, placed in the template's
		// period that many periods before the current one
		for (JsonElement e : d.getAsJsonArray("reports")) {
			JsonObject o = e.getAsJsonObject();
			Temple t = temple(o.get("tid").getAsLong());
			Date[] p = current(t);
			for (int i = 0; i < o.get("periodsAgo").getAsInt(); i++) {
				p = step(t, p, -1);
			}
			Rep r = newReport(o.get("uid").getAsLong(), t, period(p), o.get("draft").getAsBoolean());
			for (Map.Entry<String, JsonElement> v : o.getAsJsonObject("values").entrySet()) {
				setValue(r, Long.valueOf(v.getKey()), v.getValue().getAsString());
			}
		}
	}

	static List<Long> list(JsonElement e) {
		List<Long> l = new ArrayList<Long>();
		for (JsonElement x : e.getAsJsonArray()) {
			l.add(x.getAsLong());
		}
		return l;
	}

	static Date day(String s) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd").parse(s);
	}

	static String fmt(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	Temple temple(long id) {
		for (Temple t : st.temples) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	Rep report(long id) {
		for (Rep r : st.reports) {
			if (r.id == id) {
				return r;
			}
		}
		return null;
	}

	String name(long uid) {
		JsonObject u = s.findUser(uid);
		return u == null ? "" : u.get("name").getAsString();
	}

	Map<String, Object> userInfo(long uid) {
		JsonObject u = s.findUser(uid);
		return StubServer.map("userId", uid, "name", name(uid), "avatarSmall", u == null ? "" : u.get("avatarSmall").getAsString(),
				"avatarBig", u == null ? "" : u.get("avatarBig").getAsString());
	}

	Rep newReport(long uid, Temple t, String period, boolean draft) {
		Rep r = new Rep();
		r.id = s.nextId();
		r.uid = uid;
		r.tid = t.id;
		r.companyId = t.companyId;
		r.period = period;
		r.draft = draft;
		r.createTime = System.currentTimeMillis();
		st.reports.add(r);
		return r;
	}

	void setValue(Rep r, Long compId, String value) {
		for (CompValue v : st.values) {
			if (v.rid.equals(r.id) && v.compId.equals(compId)) {
				v.value = value;
				return;
			}
		}
		CompValue v = new CompValue();
		v.id = s.nextId();
		v.rid = r.id;
		v.compId = compId;
		v.companyId = r.companyId;
		v.value = value;
		st.values.add(v);
	}

	List<CompValue> values(long rid) {
		List<CompValue> l = new ArrayList<CompValue>();
		for (CompValue v : st.values) {
			if (v.rid == rid) {
				l.add(v);
			}
		}
		return l;
	}

	List<Att> attachments(long rid) {
		List<Att> l = new ArrayList<Att>();
		for (Att a : st.attachments) {
			if (a.rid != null && a.rid == rid) {
				l.add(a);
			}
		}
		return l;
	}

	// ---------------------------------------------------------------- periods ("n:天|周|月|年", as the app counts them)

	static int field(Temple t) {
		String unit = t.period.split(":")[1];
		return "天".equals(unit) ? Calendar.DATE : "周".equals(unit) ? Calendar.WEEK_OF_YEAR : "月".equals(unit) ? Calendar.MONTH : Calendar.YEAR;
	}

	static Date add(Date d, int field, int n) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(field, n);
		return c.getTime();
	}

	/** The next (dir 1) or previous (dir -1) period; weekly ones move day by day to a weekday of periodMore. */
	static Date[] step(Temple t, Date[] p, int dir) {
		int offset = Integer.parseInt(t.period.split(":")[0]) * dir;
		int f = field(t);
		if (f != Calendar.WEEK_OF_YEAR) {
			return new Date[] { add(p[0], f, offset), add(p[1], f, offset) };
		}
		Date[] r = { add(p[0], Calendar.DATE, offset), add(p[1], Calendar.DATE, offset) };
		while (t.periodMore != null && !t.periodMore.isEmpty() && !t.periodMore.contains(String.valueOf(dow(r[0])))) {
			r = new Date[] { add(r[0], Calendar.DATE, offset), add(r[1], Calendar.DATE, offset) };
		}
		return r;
	}

	static int dow(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	/** The period (start inclusive, end exclusive) that holds now. */
	static Date[] current(Temple t) {
		Date start = new Date(t.startTime);
		Date[] p = { start, add(start, field(t), Integer.parseInt(t.period.split(":")[0])) };
		Date now = new Date();
		for (int i = 0; i < 100000 && !(p[0].getTime() <= now.getTime() && now.getTime() < p[1].getTime()); i++) {
			p = step(t, p, 1);
		}
		return p;
	}

	/** The app's period text: JSON ["start"] for one day, ["start","last day"] otherwise. */
	static String period(Date[] p) {
		String a = fmt(p[0]), b = fmt(add(p[1], Calendar.DATE, -1));
		return StubServer.GSON.toJson(a.equals(b) ? new String[] { a } : new String[] { a, b });
	}

	static String[] parsed(String period) {
		return StubServer.GSON.fromJson(period, String[].class);
	}

	static boolean samePeriod(String a, String b) {
		return java.util.Arrays.equals(parsed(a), parsed(b));
	}

	/** The newest sent version of uid's report for tid and period, or null. */
	Rep sent(long uid, long tid, String period) {
		Rep last = null;
		for (Rep r : st.reports) {
			if (!r.draft && r.uid == uid && r.tid == tid && samePeriod(r.period, period) && (last == null || r.id > last.id)) {
				last = r;
			}
		}
		return last;
	}

	boolean canSee(long uid, Rep r) {
		Temple t = temple(r.tid);
		return r.uid == uid || (!r.draft && t != null && t.managers.contains(uid));
	}

	static List<?> page(List<?> all, StubServer.Req req, int defSize) {
		int start = (int) req.longParam("start", 0);
		int size = (int) req.longParam("pageSize", defSize);
		return all.subList(Math.min(start, all.size()), Math.min(all.size(), start + size));
	}

	// ---------------------------------------------------------------- templates

	Object leftMenu(StubServer.Req req, long uid) {
		List<Temple> mine = new ArrayList<Temple>(), auth = new ArrayList<Temple>();
		for (Temple t : st.temples) {
			if (t.members.contains(uid)) {
				mine.add(t);
			}
			if (t.managers.contains(uid)) {
				auth.add(t);
			}
		}
		return StubServer.ok(StubServer.map("myTempleList", mine, "authTempleList", auth));
	}

	Object dropList(StubServer.Req req, long uid) {
		List<Object> l = new ArrayList<Object>();
		for (Temple t : st.temples) {
			if (t.members.contains(uid) && t.status == 1) {
				l.add(StubServer.map("temple", t, "component", t.components, "lastPeriod", parsed(period(current(t)))));
			}
		}
		return StubServer.ok(StubServer.map("templeList", l));
	}

	Object loadTemple(StubServer.Req req, long uid) {
		Temple t = temple(req.longParam("tid", 0));
		return t == null ? StubServer.fail(1, "模板不存在") : StubServer.ok(StubServer.map("temple", t, "component", t.components));
	}

	// ---------------------------------------------------------------- report lists

	Object drafts(StubServer.Req req, long uid) {
		List<Rep> l = new ArrayList<Rep>();
		Map<String, String> names = new LinkedHashMap<String, String>();
		for (int i = st.reports.size() - 1; i >= 0; i--) {
			Rep r = st.reports.get(i);
			if (r.draft && r.uid == uid) {
				l.add(r);
				names.put(String.valueOf(r.tid), temple(r.tid).name);
			}
		}
		return StubServer.ok(StubServer.map("templeNames", names, "reports", page(l, req, 30), "count", l.size()));
	}

	Object myReports(StubServer.Req req, long uid) {
		long tid = req.longParam("templeId", 0);
		List<Rep> l = new ArrayList<Rep>();
		for (int i = st.reports.size() - 1; i >= 0; i--) {
			Rep r = st.reports.get(i);
			if (!r.draft && r.uid == uid && r.tid == tid && sent(uid, tid, r.period) == r) {
				l.add(r);
			}
		}
		return StubServer.ok(StubServer.map("reports", page(l, req, 30), "count", l.size()));
	}

	Object consult(StubServer.Req req, long uid) {
		Temple t = temple(req.longParam("tid", 0));
		if (t == null || !t.managers.contains(uid)) {
			return StubServer.fail(1, "没有查看权限");
		}
		String last = period(current(t));
		String period = req.param("period") == null ? last : req.param("period");
		String[] pp = parsed(period);
		List<Object> reports = new ArrayList<Object>();
		List<Long> unSub = new ArrayList<Long>();
		Map<String, Object> names = new LinkedHashMap<String, Object>(), infos = new LinkedHashMap<String, Object>();
		for (Long m : t.members) {
			names.put(String.valueOf(m), name(m));
			infos.put(String.valueOf(m), userInfo(m));
			Rep r = sent(m, t.id, period);
			if (r == null) {
				unSub.add(m);
				continue;
			}
			StringBuilder content = new StringBuilder();
			for (CompValue v : values(r.id)) {
				content.append(v.value);
			}
			reports.add(StubServer.map("id", r.id, "uid", r.uid, "tid", r.tid, "companyId", r.companyId, "createTime", r.createTime,
					"indexId", r.id, "periodStart", pp[0], "periodEnd", pp[pp.length - 1], "content", content.toString(),
					"tname", t.name, "userName", name(m)));
		}
		return StubServer.ok(StubServer.map("temple", t, "reports", page(reports, req, 30), "allTempleUsers", t.members,
				"unSubUids", unSub, "userNames", names, "unSubNum", unSub.size(), "showUnSubUids", new ArrayList<Long>(),
				"allSubReports", reports, "theLastPeriod", parsed(last), "allUserInfos", infos));
	}

	Object detail(StubServer.Req req, long uid) {
		Rep r;
		if (req.param("rid") != null) {
			r = report(req.longParam("rid", 0));
			if (r == null || !canSee(uid, r)) {
				return StubServer.fail(1, "汇报不存在或没有查看权限");
			}
		} else {
			Temple t = temple(req.longParam("tid", 0));
			long owner = req.longParam("owner", uid);
			if (t == null || (owner != uid && !t.managers.contains(uid))) {
				return StubServer.fail(1, "没有查看权限");
			}
			r = sent(owner, t.id, req.param("period"));
			if (r == null) {
				return StubServer.ok(StubServer.map("temple", t, "componentList", t.components, "status", ""));
			}
		}
		Temple t = temple(r.tid);
		long root = r.rootRid == null ? r.id : r.rootRid;
		List<Rep> versions = new ArrayList<Rep>();
		List<Msg> msgs = new ArrayList<Msg>();
		for (Rep v : st.reports) {
			if (!v.draft && v.id != r.id && (v.id == root || root == (v.rootRid == null ? -1 : v.rootRid))) {
				versions.add(v);
			}
		}
		for (Msg m : st.messages) {
			if (m.rid == r.id) {
				msgs.add(m);
			}
		}
		return StubServer.ok(StubServer.map("temple", t, "report", r, "messages", msgs, "attachments", attachments(r.id),
				"allVersions", versions, "compValueList", values(r.id), "componentList", t.components, "msg", "", "status", "",
				"senderName", name(r.uid)));
	}

	// ---------------------------------------------------------------- writes

	Object save(StubServer.Req req, long uid) {
		Temple t = temple(req.longParam("tid", 0));
		if (t == null || !t.members.contains(uid)) {
			return StubServer.fail(1, "没有汇报权限");
		}
		boolean draft = Boolean.parseBoolean(req.param("isDraft"));
		String period = req.param("period");
		Rep r = req.param("rid") == null ? null : report(req.longParam("rid", 0));
		if (r != null && (r.uid != uid || r.tid != t.id)) {
			return StubServer.fail(1, "汇报不存在");
		}
		Rep before = sent(uid, t.id, period);
		if (r == null || !r.draft) {
			// a new report, or a new version of a sent one
			r = newReport(uid, t, period, draft);
		} else {
			r.period = period;
			r.draft = draft;
			r.createTime = System.currentTimeMillis();
		}
		if (!draft && before != null && before != r) {
			r.rootRid = before.rootRid == null ? before.id : before.rootRid;
		}
		JsonObject data = JsonParser.parseString(req.param("comValueData")).getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("comValue")) {
			JsonObject v = e.getAsJsonObject();
			setValue(r, v.get("compId").getAsLong(), v.has("value") && !v.get("value").isJsonNull() ? v.get("value").getAsString() : "");
		}
		if (req.param("fids") != null) {
			for (Long fid : StubServer.GSON.fromJson(req.param("fids"), Long[].class)) {
				Att a = st.uploads.get(fid);
				if (a != null && a.rid == null) {
					a.rid = r.id;
					st.attachments.add(a);
				}
			}
		}
		if (!draft) {
			for (Long m : t.managers) {
				tell(m, uid, name(uid) + " sent " + t.name, r);
			}
		}
		return StubServer.ok(StubServer.map("compValueList", values(r.id), "report", r));
	}

	/** A message-centre message for a user other than the actor, which opens the report (the app's report.load.message). */
	void tell(long to, long actor, String subTitle, Rep r) {
		if (to != actor) {
			JsonObject body = new JsonObject();
			body.addProperty("rid", r.id);
			MsgHandler.addMessage(s, to, "1719", "Work report", subTitle, "report.load.message", body);
		}
	}

	Object delete(StubServer.Req req, long uid) {
		Rep r = report(req.longParam("rid", 0));
		if (r == null || r.uid != uid || !r.draft) {
			return StubServer.fail(1, "只能删除自己的草稿");
		}
		st.reports.remove(r);
		for (Iterator<CompValue> it = st.values.iterator(); it.hasNext();) {
			if (it.next().rid.equals(r.id)) {
				it.remove();
			}
		}
		return StubServer.ok(null);
	}

	Object sendMessage(StubServer.Req req, long uid) {
		Rep r = report(req.longParam("rid", 0));
		String text = req.param("msg");
		if (r == null || !canSee(uid, r) || text == null || text.trim().isEmpty()) {
			return StubServer.fail(1, "回复失败");
		}
		Msg m = new Msg();
		m.id = s.nextId();
		m.rid = r.id;
		m.uid = uid;
		m.senderName = name(uid);
		m.createTime = System.currentTimeMillis();
		m.message = text;
		st.messages.add(m);
		// the report's writer and its managers hear of the reply
		tell(r.uid, uid, m.senderName + ": " + text, r);
		for (Long to : temple(r.tid).managers) {
			if (!to.equals(r.uid)) {
				tell(to, uid, m.senderName + ": " + text, r);
			}
		}
		return StubServer.ok(null);
	}

	Object remind(StubServer.Req req, long uid) {
		Temple t = temple(req.longParam("tid", 0));
		long to = req.longParam("toUid", 0);
		if (t == null || !t.managers.contains(uid) || !t.members.contains(to)) {
			return StubServer.fail(1, "提醒失败");
		}
		st.reminders.add(StubServer.map("tid", t.id, "fromUid", uid, "toUid", to, "period", req.param("period")));
		return StubServer.ok(null);
	}

	// ---------------------------------------------------------------- attachments

	Object uploadInit(StubServer.Req req, long uid) {
		Att a = new Att();
		a.id = s.nextId();
		a.fileid = s.nextId();
		a.name = req.param("name");
		a.filesize = req.longParam("size", 0);
		st.uploads.put(a.id, a);
		// the uploader hands this whole object to the screen, which reads data.fid and data.file.id
		return StubServer.ok(StubServer.map("data", StubServer.map("fid", a.id, "file", StubServer.map("id", a.fileid))));
	}

	Object upload(StubServer.Req req, long uid) {
		Att a = st.uploads.get(req.longParam("fid", 0));
		StubServer.Upload f = req.files.get("file");
		if (a == null || f == null) {
			return StubServer.fail(1, "上传失败");
		}
		a.bytes = f.bytes;
		a.filesize = f.bytes.length;
		return StubServer.ok(StubServer.map("fid", a.id));
	}

	Object uploadSuccess(StubServer.Req req, long uid) {
		Att a = st.uploads.get(req.longParam("fid", 0));
		if (a == null || a.bytes == null) {
			return StubServer.fail(1, "文件未上传");
		}
		a.name = req.param("name");
		attachTo(a, req);
		return StubServer.ok(StubServer.map("attachment", a));
	}

	/** A file already in the network disk, added by its id and name, with the disk file's bytes. */
	Object uploadFromDisk(StubServer.Req req, long uid) {
		Att a = new Att();
		a.id = s.nextId();
		a.fileid = req.longParam("fid", 0);
		a.name = req.param("fileName") == null ? "file" + a.fileid : req.param("fileName");
		a.bytes = diskBytes(a.fileid, uid);
		a.filesize = a.bytes.length;
		st.uploads.put(a.id, a);
		attachTo(a, req);
		return StubServer.ok(StubServer.map("attachment", a));
	}

	/** The bytes of the disk file fid, none when the user can't read it there. */
	static byte[] diskBytes(long fid, long uid) {
		byte[] b = GcdHandler.current.read(fid, uid);
		return b == null ? new byte[0] : b;
	}

	void attachTo(Att a, StubServer.Req req) {
		long rid = req.longParam("reportId", 0);
		if (rid != 0 && report(rid) != null) {
			a.rid = rid;
			st.attachments.add(a);
		}
	}

	Att copyOf(Att a) {
		Att c = new Att();
		c.id = s.nextId();
		c.fileid = a.fileid;
		c.name = a.name;
		c.filesize = a.filesize;
		c.bytes = a.bytes;
		st.uploads.put(c.id, c);
		return c;
	}

	Object deleteAttachment(StubServer.Req req, long uid) {
		long aid = req.longParam("aid", 0);
		st.uploads.remove(aid);
		for (Iterator<Att> it = st.attachments.iterator(); it.hasNext();) {
			Att a = it.next();
			if (a.id == aid) {
				Rep r = report(a.rid);
				if (r == null || r.uid != uid) {
					return StubServer.fail(1, "不能删除该附件");
				}
				it.remove();
			}
		}
		return StubServer.ok(null);
	}

	/** Copies attachments (fid) or disk files (fids) into new, not yet attached, report attachments. */
	Object copy2App(StubServer.Req req, long uid) {
		Map<String, Object> copies = new LinkedHashMap<String, Object>();
		Att last = null;
		if (req.param("fid") != null) {
			for (Att a : new ArrayList<Att>(st.attachments)) {
				if (a.id == req.longParam("fid", 0)) {
					last = copyOf(a);
					copies.put(String.valueOf(a.id), last);
				}
			}
		}
		if (req.param("fids") != null) {
			for (Long fid : StubServer.GSON.fromJson(req.param("fids"), Long[].class)) {
				Att a = new Att();
				a.id = s.nextId();
				a.fileid = fid;
				a.name = "file" + fid;
				a.bytes = diskBytes(fid, uid);
				a.filesize = a.bytes.length;
				st.uploads.put(a.id, a);
				copies.put(String.valueOf(fid), a);
				last = a;
			}
		}
		if (last == null) {
			return StubServer.fail(1, "文件不存在");
		}
		return StubServer.ok(StubServer.map("success", true, "attachments", copies, "fid", last.id, "name", last.name,
				"path", "/report/servlet/DownloadAppFileServlet?attachmentId=" + last.id));
	}

	/** An attachment's copy on the user's disk: in the folder pid, the root when none is given. */
	Object copy2Disk(StubServer.Req req, long uid) throws Exception {
		for (Att a : st.attachments) {
			if (a.id == req.longParam("fid", 0)) {
				GcdHandler disk = GcdHandler.current;
				GcdHandler.F f = disk.putFile(uid, disk.folder(uid, req.param("pid")),
						req.param("name") != null ? req.param("name") : a.name, a.bytes, null);
				return f == null ? GcdHandler.denied() : StubServer.ok(StubServer.map("file", f));
			}
		}
		return StubServer.fail(1, "文件不存在");
	}

	/** An attachment's bytes, by attachmentId, or by the stored file id (fid) for thumbnails: whole, or the block
	 * [breakPoint, breakPoint+size) when asked; name, size and hash in the headers. */
	Object file(StubServer.Req req) throws Exception {
		long aid = req.longParam("attachmentId", 0), fid = req.longParam("fid", 0);
		List<Att> all = new ArrayList<Att>(st.attachments);
		all.addAll(st.uploads.values());
		for (Att a : all) {
			if ((aid != 0 && a.id == aid) || (fid != 0 && a.fileid != null && a.fileid == fid)) {
				String type = req.param("contentType") == null ? "application/octet-stream" : req.param("contentType");
				byte[] b = a.bytes == null ? new byte[0] : a.bytes;
				return GcdHandler.bytes(b, a.name, GcdHandler.hash(b), type, req);
			}
		}
		return StubServer.fail(404, "no such file");
	}

	// ---------------------------------------------------------------- report SSO

	/** Gives the logged-in user a one-time key that the report app's sso call turns into its session. */
	Object appCheck(StubServer.Req req, long uid) {
		String key = UUID.randomUUID().toString();
		st.invokeKeys.put(key, uid);
		return StubServer.ok(StubServer.map("method_invoke_key", key, "state", req.param("state") == null ? "" : req.param("state")));
	}

	Object sso(StubServer.Req req) {
		Long uid = st.invokeKeys.remove(req.param("method_invoke_key"));
		if (uid == null) {
			return StubServer.fail(1, "invalid key");
		}
		return StubServer.ok(StubServer.map("uid", uid, "name", name(uid)));
	}
}
