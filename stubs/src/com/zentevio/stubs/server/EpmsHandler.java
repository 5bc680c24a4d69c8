/* Stand-in for the project-management (epms) plug-in's backend (web host, paths under /epms/): projects and
 * their groups and member roles, milestones, tasks and subtasks with progress, comments and logs, attachments,
 * the user's messages, pushed to them as app events and added to their message centre on a comment or an
 * assignment (the plug-in file and its version are OsHandler's). State lives in memory, seeded from
 * stubs/data/epms.json (dates there are day offsets from today); every write shows in later reads. */
package com.zentevio.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class EpmsHandler {
	static final String A = "/epms/ajax/";
	static final long DAY = 24L * 3600 * 1000;
	/** Task status: 0 paused, 1 running, 2 done, 3 overdue. Progress 200 is the app's "pause" choice. */
	static final int PAUSED = 0, RUNNING = 1, DONE = 2, OVERDUE = 3;

	interface UserRoute {
		Object handle(StubServer.Req req, long uid) throws Exception;
	}

	private final StubServer server;
	private final JsonObject st;
	/** Uploaded files by id: name, size, the bytes that arrived so far. */
	private final Map<Long, UpFile> files = new LinkedHashMap<Long, UpFile>();

	static class UpFile {
		long id, size, pid;
		String name, path;
		byte[] bytes = new byte[0];
	}

	private EpmsHandler(StubServer server) throws Exception {
		this.server = server;
		st = JsonParser.parseReader(new InputStreamReader(StubServer.open("epms.json"), StandardCharsets.UTF_8))
				.getAsJsonObject();
		long today = startOfDay(System.currentTimeMillis());
		for (JsonElement e : st.getAsJsonArray("projects")) {
			JsonObject p = e.getAsJsonObject();
			p.addProperty("pCreateTime", today + p.remove("createdIn").getAsLong() * DAY);
		}
		for (JsonElement e : st.getAsJsonArray("milestones")) {
			JsonObject m = e.getAsJsonObject();
			m.addProperty("msEndDate", today + m.remove("endIn").getAsLong() * DAY + 18 * 3600 * 1000L);
		}
		for (JsonElement e : st.getAsJsonArray("tasks")) {
			JsonObject t = e.getAsJsonObject();
			t.addProperty("tStartTime", today + t.remove("startIn").getAsLong() * DAY + 9 * 3600 * 1000L);
			t.addProperty("tDeadline", today + t.remove("dueIn").getAsLong() * DAY + 18 * 3600 * 1000L);
			t.addProperty("tCreateTime", t.get("tStartTime").getAsLong());
			t.addProperty("tAttRandom", 880000 + t.get("id").getAsLong());
			t.addProperty("tVersion", 1);
			if (t.get("tStatus").getAsInt() == DONE) {
				t.addProperty("tFinishTime", t.get("tDeadline").getAsLong());
			}
			fillNames(t);
		}
		for (String key : new String[] { "newsLogs", "messages" }) {
			for (JsonElement e : st.getAsJsonArray(key)) {
				JsonObject o = e.getAsJsonObject();
				o.addProperty(key.equals("newsLogs") ? "logDate" : "createTime",
						System.currentTimeMillis() + o.remove("dateIn").getAsLong() * DAY);
			}
		}
		for (JsonElement e : st.getAsJsonArray("newsLogs")) {
			fillLog(e.getAsJsonObject());
		}
		for (JsonElement e : st.getAsJsonArray("attachments")) {
			JsonObject a = e.getAsJsonObject();
			UpFile f = new UpFile();
			f.id = a.get("fileId").getAsLong();
			f.name = a.get("name").getAsString();
			f.bytes = a.remove("content").getAsString().getBytes(StandardCharsets.UTF_8);
			f.size = f.bytes.length;
			a.addProperty("fileSize", f.size);
			files.put(f.id, f);
		}
	}

	public static void register(StubServer s) throws Exception {
		final EpmsHandler h = new EpmsHandler(s);
		s.on(A + "listRoleBigproject", h.auth(h::roleBigproject));
		s.on("/epms/mobile/listProjectForMobileAction.json", h.auth(h::listProjects));
		s.on(A + "loadUserLeftMemuForMobileProject", h.auth(h::leftMenuProjects));
		s.on(A + "loadUserLeftMemuProject", h.auth(h::leftMenuProjects));
		s.on(A + "listCurrentRunningTask", h.auth(h::runningTasks));
		s.on(A + "checkTaskAttachment", h.auth(h::checkTaskAttachment));
		s.on(A + "loadNumMessage", h.auth(h::numMessage));
		s.on(A + "listUserMessage", h.auth(h::listMessages));
		s.on(A + "listProjectAllMilestone", h.auth(h::milestones));
		s.on(A + "saveOrUpdateMilestone", h.auth(h::saveMilestone));
		s.on(A + "listByMilestoneTask", h.auth((req, uid) -> h.pagedTasks(req, req.longParam("msId", 0))));
		s.on(A + "listByProjectTask", h.auth((req, uid) -> h.pagedTasks(req, 0)));
		s.on(A + "listSubTask", h.auth(h::subTasks));
		s.on(A + "listLeadersProject", h.auth(h::leaders));
		s.on(A + "listAssignerOfProject", h.auth(h::assigners));
		s.on(A + "listSimpleMembersProject", h.auth(h::members));
		s.on(A + "listIcoAttachment", h.auth(h::icoAttachment));
		s.on("/epms/mobile/judgePermissionForMobileAction.json", h.auth(h::judgePermission));
		s.on(A + "loadTask", h.auth(h::loadTask));
		s.on(A + "listNewsLog", h.auth(h::newsLogs));
		s.on(A + "listAttachment", h.auth(h::listAttachments));
		s.on(A + "addCommentNewsLog", h.auth(h::addComment));
		s.on(A + "deleteCommentNewsLog", h.auth(h::deleteComment));
		s.on(A + "changeProgressTask", h.auth(h::changeProgress));
		s.on(A + "saveOrUpdateTask", h.auth(h::saveTask));
		s.on(A + "deleteTask", h.auth(h::deleteTask));
		s.on(A + "uploadSuccessAttachment", h.auth(h::uploadSuccess));
		s.on(A + "uploadListSuccessAttachment", h.auth(h::uploadListSuccess));
		s.on(A + "deleteAttachment", h.auth(h::deleteAttachment));
		s.on(A + "copy2AppAttachment", h.auth(h::copy2App));
		s.on(A + "ajax/copy2CloudDiskAttachment", h.auth(h::copy2CloudDisk));
		s.on(A + "copyFromGcdAttachment", h.auth(h::copyFromGcd));
		s.on("/epms/breakPointUploadInitAction.json", h.auth(h::uploadInit));
		s.on("/epms/breakPointUploadAction.json", h.auth(h::upload));
		s.on("/epms/servlet/DownloadImgFileThumbnailServlet", h.auth(h::thumbnail));
	}

	private StubServer.Route auth(UserRoute r) {
		return req -> {
			Long uid = req.userId();
			return uid == null ? StubServer.fail(OsHandler.NOT_LOGGED_IN, "not logged in") : r.handle(req, uid);
		};
	}

	// ---------------------------------------------------------------- roles

	Object roleBigproject(StubServer.Req req, long uid) {
		return StubServer.ok(StubServer.map("isAdmin", contains(st.getAsJsonArray("bigprojectAdmins"), "" + uid),
				"isSuper", contains(st.getAsJsonArray("bigprojectSupers"), "" + uid)));
	}

	static boolean contains(JsonArray a, String v) {
		for (JsonElement e : a) {
			if (e.getAsString().equals(v)) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- projects

	JsonObject project(long pid) {
		return byId("projects", pid);
	}

	JsonObject byId(String key, long id) {
		for (JsonElement e : st.getAsJsonArray(key)) {
			if (e.getAsJsonObject().get("id").getAsLong() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	List<JsonObject> uprs(long pid) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : st.getAsJsonArray("uprs")) {
			if (e.getAsJsonObject().get("pId").getAsLong() == pid) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	Long parentOf(long pid) {
		JsonObject p = project(pid);
		return p == null || p.get("pParentId").isJsonNull() ? null : p.get("pParentId").getAsLong();
	}

	/** A member of the project or of a project above it. */
	boolean isMember(long pid, long uid) {
		for (Long p = pid; p != null; p = parentOf(p)) {
			for (JsonObject u : uprs(p)) {
				if (u.get("uid").getAsLong() == uid) {
					return true;
				}
			}
		}
		return false;
	}

	/** Role id below 3 (creator or leader) on the project or a project above it. */
	boolean isGranted(long pid, long uid) {
		for (Long p = pid; p != null; p = parentOf(p)) {
			for (JsonObject u : uprs(p)) {
				if (u.get("uid").getAsLong() == uid && u.get("roleId").getAsInt() < 3) {
					return true;
				}
			}
		}
		return false;
	}

	/** The user's projects, each with the projects above it. */
	List<JsonObject> myProjects(long uid) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		Set<Long> seen = new HashSet<Long>();
		for (JsonElement e : st.getAsJsonArray("projects")) {
			long pid = e.getAsJsonObject().get("id").getAsLong();
			if (isMember(pid, uid)) {
				for (Long p = pid; p != null && seen.add(p); p = parentOf(p)) {
					out.add(project(p));
				}
			}
		}
		return out;
	}

	Map<Long, List<JsonObject>> uprMap(List<JsonObject> projects) {
		Map<Long, List<JsonObject>> m = new LinkedHashMap<Long, List<JsonObject>>();
		for (JsonObject p : projects) {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject u : uprs(p.get("id").getAsLong())) {
				l.add(upr(u));
			}
			m.put(p.get("id").getAsLong(), l);
		}
		return m;
	}

	static JsonObject upr(JsonObject u) {
		JsonObject o = new JsonObject();
		o.add("uid", u.get("uid"));
		o.add("roleId", u.get("roleId"));
		return o;
	}

	Object listProjects(StubServer.Req req, long uid) {
		List<JsonObject> projects = myProjects(uid);
		Map<Long, Integer> total = new LinkedHashMap<Long, Integer>();
		Map<Long, Integer> finished = new LinkedHashMap<Long, Integer>();
		for (JsonObject p : projects) {
			long pid = p.get("id").getAsLong();
			int n = 0, done = 0;
			for (JsonElement e : st.getAsJsonArray("tasks")) {
				JsonObject t = e.getAsJsonObject();
				if (t.get("pId").getAsLong() == pid) {
					n++;
					if (t.get("tStatus").getAsInt() == DONE) {
						done++;
					}
				}
			}
			total.put(pid, n);
			finished.put(pid, done);
		}
		List<JsonObject> groups = new ArrayList<JsonObject>();
		Map<Long, JsonElement> gi = new LinkedHashMap<Long, JsonElement>();
		for (JsonElement e : st.getAsJsonArray("groups")) {
			JsonObject g = e.getAsJsonObject();
			if (g.get("uid").getAsLong() == uid) {
				JsonObject copy = g.deepCopy();
				gi.put(g.get("id").getAsLong(), copy.remove("pIds"));
				groups.add(copy);
			}
		}
		return StubServer.ok(StubServer.map("projectList", projects, "groupList", groups, "totalTaskMap", total,
				"finishTaskMap", finished, "giPidListMap", gi, "pAdminList", new ArrayList<Object>(),
				"allProjectUprMap", uprMap(projects), "canFiledProject", 0));
	}

	Object leftMenuProjects(StubServer.Req req, long uid) {
		List<JsonObject> projects = myProjects(uid);
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonElement e : st.getAsJsonArray("uprs")) {
			if (e.getAsJsonObject().get("uid").getAsLong() == uid) {
				mine.add(e.getAsJsonObject());
			}
		}
		return StubServer.ok(StubServer.map("projectList", projects, "total", projects.size(), "userProjectRelationList",
				mine, "pAdminList", new ArrayList<Object>(), "allProjectUprMap", uprMap(projects), "loginUserId", uid,
				"loginuserUName", userName(uid)));
	}

	// ---------------------------------------------------------------- running tasks

	static long startOfDay(long ms) {
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.setTimeInMillis(ms);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** The task with its status as of now: a running task past its deadline is overdue. */
	JsonObject view(JsonObject t) {
		JsonObject v = t.deepCopy();
		if (v.get("tStatus").getAsInt() == RUNNING && !v.get("tDeadline").isJsonNull()
				&& v.get("tDeadline").getAsLong() < System.currentTimeMillis()) {
			v.addProperty("tStatus", OVERDUE);
		}
		return v;
	}

	static boolean assigned(JsonObject t, long uid) {
		for (String s : t.get("tAssignerId").getAsString().split(",")) {
			if (s.trim().equals("" + uid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unfinished tasks of the day or of the week (Monday to Sunday) that the user works on, or that lie in a
	 * project the user leads; a task belongs to the period when its start-to-deadline span overlaps it.
	 */
	Object runningTasks(StubServer.Req req, long uid) {
		long target = req.longParam("uid", uid);
		long from = startOfDay(System.currentTimeMillis());
		long to = from + DAY;
		if ("week".equals(req.param("type"))) {
			Calendar c = Calendar.getInstance(Locale.CHINA);
			c.setTimeInMillis(from);
			int dow = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday 0 .. Sunday 6
			from -= dow * DAY;
			to = from + 7 * DAY;
		}
		boolean exec = !"false".equals(req.param("executeTask"));
		boolean lead = !"false".equals(req.param("responsibleProject"));
		Map<String, List<JsonObject>> tResult = new LinkedHashMap<String, List<JsonObject>>();
		Map<Long, JsonObject> pResult = new LinkedHashMap<Long, JsonObject>();
		Map<Long, JsonObject> parents = new LinkedHashMap<Long, JsonObject>();
		for (JsonElement e : st.getAsJsonArray("tasks")) {
			JsonObject t = e.getAsJsonObject();
			long pid = t.get("pId").getAsLong();
			long start = t.get("tStartTime").isJsonNull() ? t.get("tCreateTime").getAsLong() : t.get("tStartTime").getAsLong();
			long end = t.get("tDeadline").isJsonNull() ? Long.MAX_VALUE : t.get("tDeadline").getAsLong();
			if (t.get("tStatus").getAsInt() == DONE || start >= to || end < from) {
				continue;
			}
			if (!(exec && assigned(t, target)) && !(lead && isGranted(pid, target))) {
				continue;
			}
			List<JsonObject> l = tResult.get("" + pid);
			if (l == null) {
				tResult.put("" + pid, l = new ArrayList<JsonObject>());
			}
			l.add(view(t));
			pResult.put(pid, project(pid));
			for (Long p = parentOf(pid); p != null; p = parentOf(p)) {
				parents.put(p, project(p));
			}
		}
		return StubServer.ok(StubServer.map("type", req.param("type"), "targetUser", target, "tResult", tResult,
				"pResultSize", pResult.size(), "pResult", pResult, "parentProjectMap", parents));
	}

	/** tIds are attachment randoms; each says whether any attachment hangs on it. */
	Object checkTaskAttachment(StubServer.Req req, long uid) {
		Map<Long, Boolean> root = new LinkedHashMap<Long, Boolean>();
		for (String s : csv(req.param("tIds"))) {
			root.put(Long.parseLong(s), !attachments(Long.parseLong(s)).isEmpty());
		}
		return StubServer.ok(StubServer.map("root", root));
	}

	static List<String> csv(String s) {
		List<String> out = new ArrayList<String>();
		if (s != null) {
			for (String p : s.split(",")) {
				if (!p.trim().isEmpty()) {
					out.add(p.trim());
				}
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- messages

	List<JsonObject> messagesOf(long uid) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : st.getAsJsonArray("messages")) {
			if (e.getAsJsonObject().get("toUid").getAsLong() == uid) {
				out.add(e.getAsJsonObject());
			}
		}
		Collections.sort(out, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong());
			}
		});
		return out;
	}

	Object numMessage(StubServer.Req req, long uid) {
		int n = 0;
		for (JsonObject m : messagesOf(uid)) {
			if (!m.get("read").getAsBoolean()) {
				n++;
			}
		}
		return StubServer.ok(StubServer.map("messagesNum", n));
	}

	/** A page of the user's messages, newest first; the unread ones on it are named in msgIdsList, then read. */
	Object listMessages(StubServer.Req req, long uid) {
		List<JsonObject> all = messagesOf(uid);
		int start = (int) req.longParam("start", 0);
		int size = (int) req.longParam("pageSize", 30);
		List<JsonObject> page = new ArrayList<JsonObject>();
		List<Long> unread = new ArrayList<Long>();
		for (int i = start; i < all.size() && i < start + size; i++) {
			JsonObject m = all.get(i);
			JsonObject out = m.deepCopy();
			out.remove("toUid");
			out.remove("read");
			JsonObject t = byId("tasks", m.get("tId").getAsLong());
			out.addProperty("fromUname", userName(m.get("fromUid").getAsLong()));
			out.addProperty("tName", t == null ? "" : t.get("tName").getAsString());
			out.add("pId", t == null ? JsonNull.INSTANCE : t.get("pId"));
			out.add("pCreatorUid", t == null ? JsonNull.INSTANCE : t.get("pCreatorUid"));
			out.add("msgLog", JsonNull.INSTANCE);
			page.add(out);
			if (!m.get("read").getAsBoolean()) {
				unread.add(m.get("id").getAsLong());
				m.addProperty("read", true);
			}
		}
		return StubServer.ok(StubServer.map("pageSize", "" + size, "root", page, "msgIdsList", unread, "total", all.size(),
				"start", start));
	}

	/** Tells everyone on the task but the actor what happened; with an event, also by push to the plug-in's service and
	 * in the message centre. */
	void notifyTask(JsonObject t, long actor, int type, String subject, String event) {
		Set<Long> to = new HashSet<Long>();
		for (String s : csv(t.get("tAssignerId").getAsString())) {
			to.add(Long.parseLong(s));
		}
		for (String s : csv(t.get("tCopyUid").isJsonNull() ? "" : t.get("tCopyUid").getAsString())) {
			to.add(Long.parseLong(s));
		}
		to.add(t.get("tCreatorUid").getAsLong());
		to.remove(actor);
		for (Long uid : to) {
			JsonObject m = new JsonObject();
			m.addProperty("id", server.nextId());
			m.addProperty("toUid", uid);
			m.addProperty("tId", t.get("id").getAsLong());
			m.addProperty("fromUid", actor);
			m.addProperty("subject", subject);
			m.addProperty("type", type);
			m.addProperty("read", false);
			m.addProperty("createTime", System.currentTimeMillis());
			st.getAsJsonArray("messages").add(m);
			if (event != null) {
				JsonObject body = new JsonObject();
				body.addProperty("taskId", t.get("id").getAsLong());
				server.push().pushAppEvent(uid, "1221", event, body);
				MsgHandler.addMessage(server, uid, "1221", "Projects", userName(actor) + " " + subject, event, body);
			}
		}
	}

	// ---------------------------------------------------------------- milestones

	List<JsonObject> milestonesOf(long pid) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : st.getAsJsonArray("milestones")) {
			if (e.getAsJsonObject().get("pId").getAsLong() == pid) {
				out.add(e.getAsJsonObject());
			}
		}
		Collections.sort(out, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(a.get("msEndDate").getAsLong(), b.get("msEndDate").getAsLong());
			}
		});
		return out;
	}

	Object milestones(StubServer.Req req, long uid) {
		List<JsonObject> l = milestonesOf(req.longParam("pId", 0));
		return StubServer.ok(StubServer.map("root", l, "total", l.size()));
	}

	/** New or changed milestone (leaders only); answers with the project's whole milestone list. */
	Object saveMilestone(StubServer.Req req, long uid) throws Exception {
		long pid = req.longParam("pId", 0);
		if (project(pid) == null || !isGranted(pid, uid)) {
			return StubServer.fail(403, "no right on this project");
		}
		String name = req.param("msName");
		if (name == null || name.trim().isEmpty()) {
			return StubServer.fail(4, "milestone name is empty");
		}
		Long end = time(req.param("newMilestoneDate"));
		if (end == null) {
			return StubServer.fail(4, "milestone date is empty");
		}
		long id = req.longParam("milestoneId", 0);
		JsonObject m = id > 0 ? byId("milestones", id) : null;
		if (m == null) {
			m = new JsonObject();
			m.addProperty("id", server.nextId());
			m.addProperty("pId", pid);
			m.addProperty("pCreatorId", project(pid).get("pCreatorUid").getAsLong());
			m.addProperty("msDescription", "");
			st.getAsJsonArray("milestones").add(m);
		}
		m.addProperty("msName", name.trim());
		m.addProperty("msEndDate", end);
		List<JsonObject> l = milestonesOf(pid);
		return StubServer.ok(StubServer.map("root", l, "total", l.size()));
	}

	// ---------------------------------------------------------------- project tasks and members

	/** Top-level tasks of a milestone (msId 0: those in none), a page at a time. */
	Object pagedTasks(StubServer.Req req, long msId) {
		long pid = req.longParam("pId", 0);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : st.getAsJsonArray("tasks")) {
			JsonObject t = e.getAsJsonObject();
			long tms = t.get("tMilestoneId").isJsonNull() ? 0 : t.get("tMilestoneId").getAsLong();
			if (t.get("pId").getAsLong() == pid && t.get("tParentId").isJsonNull() && tms == msId) {
				l.add(view(t));
			}
		}
		int start = (int) req.longParam("start", 0);
		int size = (int) req.longParam("pageSize", 30);
		List<JsonObject> page = l.subList(Math.min(start, l.size()), Math.min(start + size, l.size()));
		return StubServer.ok(StubServer.map("root", new ArrayList<JsonObject>(page), "total", l.size()));
	}

	List<JsonObject> subTasksOf(long tid) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : st.getAsJsonArray("tasks")) {
			JsonObject t = e.getAsJsonObject();
			if (!t.get("tParentId").isJsonNull() && t.get("tParentId").getAsLong() == tid) {
				out.add(view(t));
			}
		}
		return out;
	}

	Object subTasks(StubServer.Req req, long uid) {
		Map<Long, List<JsonObject>> subMap = new LinkedHashMap<Long, List<JsonObject>>();
		Map<Long, Boolean> result = new LinkedHashMap<Long, Boolean>();
		for (String s : csv(req.param("tIds"))) {
			List<JsonObject> subs = subTasksOf(Long.parseLong(s));
			result.put(Long.parseLong(s), !subs.isEmpty());
			if (!subs.isEmpty()) {
				subMap.put(Long.parseLong(s), subs);
			}
		}
		return StubServer.ok(StubServer.map("subMap", subMap, "result", result));
	}

	JsonObject user(long uid) {
		JsonObject o = new JsonObject();
		o.addProperty("id", uid);
		o.addProperty("name", userName(uid));
		return o;
	}

	String userName(long uid) {
		JsonObject u = server.findUser(uid);
		return u == null ? "" + uid : u.get("name").getAsString();
	}

	/** Creators and leaders of the project (isAll=1: of the projects above it too). */
	Object leaders(StubServer.Req req, long uid) {
		long pid = req.longParam("pId", 0);
		List<JsonObject> root = new ArrayList<JsonObject>();
		for (JsonObject u : uprs(pid)) {
			if (u.get("roleId").getAsInt() < 3) {
				root.add(user(u.get("uid").getAsLong()));
			}
		}
		return StubServer.ok(StubServer.map("root", root, "project", project(pid)));
	}

	/** Everyone who works on one of the project's tasks. */
	Object assigners(StubServer.Req req, long uid) {
		long pid = req.longParam("pId", 0);
		Set<Long> seen = new HashSet<Long>();
		List<JsonObject> root = new ArrayList<JsonObject>();
		for (JsonElement e : st.getAsJsonArray("tasks")) {
			JsonObject t = e.getAsJsonObject();
			if (t.get("pId").getAsLong() == pid) {
				for (String s : csv(t.get("tAssignerId").getAsString())) {
					if (seen.add(Long.parseLong(s))) {
						root.add(user(Long.parseLong(s)));
					}
				}
			}
		}
		return StubServer.ok(StubServer.map("root", root));
	}

	Object members(StubServer.Req req, long uid) {
		long pid = req.longParam("pId", 0);
		List<JsonObject> root = new ArrayList<JsonObject>();
		List<JsonObject> total = new ArrayList<JsonObject>();
		for (JsonObject u : uprs(pid)) {
			root.add(upr(u));
			total.add(user(u.get("uid").getAsLong()));
		}
		return StubServer.ok(StubServer.map("root", root, "total", total));
	}

	Object icoAttachment(StubServer.Req req, long uid) {
		JsonObject a = byId("attachments", req.longParam("attId", 0));
		return StubServer.ok(StubServer.map("attachment", a));
	}

	// ---------------------------------------------------------------- one task

	void fillNames(JsonObject t) {
		JsonObject p = project(t.get("pId").getAsLong());
		t.addProperty("pName", p.get("pName").getAsString());
		t.add("pCreatorUid", p.get("pCreatorUid"));
		t.add("pCreatorUname", p.get("pCreatoruname"));
		t.addProperty("tCreatorName", userName(t.get("tCreatorUid").getAsLong()));
		t.addProperty("tAssignerName", names(t.get("tAssignerId").getAsString()));
		t.addProperty("tCopyUname", names(t.get("tCopyUid").isJsonNull() ? "" : t.get("tCopyUid").getAsString()));
		JsonObject ms = t.get("tMilestoneId").isJsonNull() ? null : byId("milestones", t.get("tMilestoneId").getAsLong());
		t.addProperty("tMilestoneName", ms == null ? null : ms.get("msName").getAsString());
	}

	String names(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String s : csv(ids)) {
			sb.append(sb.length() > 0 ? "," : "").append(userName(Long.parseLong(s)));
		}
		return sb.toString();
	}

	boolean canEdit(JsonObject t, long uid) {
		return t.get("tCreatorUid").getAsLong() == uid || assigned(t, uid) || isGranted(t.get("pId").getAsLong(), uid);
	}

	Object judgePermission(StubServer.Req req, long uid) {
		JsonObject t = byId("tasks", req.longParam("tId", 0));
		return StubServer.ok(StubServer.map("edit", t != null && canEdit(t, uid) ? 1 : 0));
	}

	Object loadTask(StubServer.Req req, long uid) {
		JsonObject t = byId("tasks", req.longParam("tId", 0));
		if (t == null) {
			return StubServer.fail(404, "no such task");
		}
		JsonObject parent = t.get("tParentId").isJsonNull() ? null : byId("tasks", t.get("tParentId").getAsLong());
		return StubServer.ok(StubServer.map("root", view(t), "parentTask", parent == null ? null : view(parent)));
	}

	void fillLog(JsonObject l) {
		JsonObject t = byId("tasks", l.get("tId").getAsLong());
		l.add("pId", t.get("pId"));
		l.add("pName", t.get("pName"));
		l.add("pCreatorUid", t.get("pCreatorUid"));
		l.addProperty("uName", userName(l.get("uId").getAsLong()));
	}

	void log(JsonObject t, long uid, String title, String description, int msgType) {
		JsonObject l = new JsonObject();
		l.addProperty("id", server.nextId());
		l.add("tId", t.get("id"));
		l.addProperty("uId", uid);
		l.addProperty("logTittle", title);
		l.addProperty("logDescription", description);
		l.addProperty("msgType", msgType);
		l.addProperty("logDate", System.currentTimeMillis());
		fillLog(l);
		st.getAsJsonArray("newsLogs").add(l);
	}

	/** The task's comments and logs, newest first, a page at a time. */
	Object newsLogs(StubServer.Req req, long uid) {
		long tid = req.longParam("tId", 0);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : st.getAsJsonArray("newsLogs")) {
			if (e.getAsJsonObject().get("tId").getAsLong() == tid) {
				l.add(e.getAsJsonObject());
			}
		}
		Collections.reverse(l);
		int start = (int) req.longParam("start", 0);
		int size = (int) req.longParam("pageSize", 10);
		return StubServer.ok(StubServer.map("total", l.size(), "root",
				new ArrayList<JsonObject>(l.subList(Math.min(start, l.size()), Math.min(start + size, l.size())))));
	}

	/** Attachments hang on a task's attachment random (tAttRandom), so a task not yet saved can carry them. */
	List<JsonObject> attachments(long random) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : st.getAsJsonArray("attachments")) {
			if (e.getAsJsonObject().get("tId").getAsLong() == random) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	Object listAttachments(StubServer.Req req, long uid) {
		List<JsonObject> l = attachments(req.longParam("tId", 0));
		int start = (int) req.longParam("start", 0);
		int size = (int) req.longParam("pageSize", 10);
		return StubServer.ok(StubServer.map("total", l.size(), "root",
				new ArrayList<JsonObject>(l.subList(Math.min(start, l.size()), Math.min(start + size, l.size()))),
				"resultMap", new LinkedHashMap<String, Object>()));
	}

	Object addComment(StubServer.Req req, long uid) {
		JsonObject t = byId("tasks", req.longParam("tId", 0));
		String comment = req.param("comment");
		if (t == null || comment == null || comment.trim().isEmpty()) {
			return StubServer.fail(4, "nothing to comment");
		}
		log(t, uid, "留言了", comment, 1);
		notifyTask(t, uid, 1, "留言了: " + comment.replaceAll("<[^>]*>", ""), "epms.task.commented");
		return StubServer.ok(null);
	}

	/** The author, the task's creator or the project's creator removes a comment. */
	Object deleteComment(StubServer.Req req, long uid) {
		JsonObject l = byId("newsLogs", req.longParam("id", 0));
		JsonObject t = l == null ? null : byId("tasks", l.get("tId").getAsLong());
		if (l == null || (l.get("uId").getAsLong() != uid && t.get("tCreatorUid").getAsLong() != uid
				&& project(t.get("pId").getAsLong()).get("pCreatorUid").getAsLong() != uid)
				|| !"留言了".equals(l.get("logTittle").getAsString())) {
			return StubServer.fail(403, "not your comment");
		}
		st.getAsJsonArray("newsLogs").remove(l);
		return StubServer.ok(null);
	}

	/**
	 * Progress 0-100 with 100 finishing the task; 200 pauses it and keeps the progress code. Editors only.
	 * The parameter name is PCreatorUid here, as the app sends it.
	 */
	Object changeProgress(StubServer.Req req, long uid) {
		JsonObject t = byId("tasks", req.longParam("id", 0));
		if (t == null) {
			return StubServer.fail(404, "no such task");
		}
		if (!canEdit(t, uid)) {
			return StubServer.fail(403, "no right on this task");
		}
		int progress = (int) req.longParam("progress", -1);
		if (progress != 200 && (progress < 0 || progress > 100)) {
			return StubServer.fail(4, "bad progress");
		}
		setProgress(t, progress);
		log(t, uid, "修改了任务进度", progress == 200 ? "暂停" : progress + "%", 2);
		notifyTask(t, uid, 4, "修改了任务进度: " + t.get("tName").getAsString(), null);
		return StubServer.ok(StubServer.map("root", view(t), "parentTask", null));
	}

	static void setProgress(JsonObject t, int progress) {
		t.addProperty("tProgress", progress);
		t.addProperty("tStatus", progress == 200 ? PAUSED : progress == 100 ? DONE : RUNNING);
		if (progress == 100) {
			t.addProperty("tFinishTime", System.currentTimeMillis());
		} else {
			t.add("tFinishTime", JsonNull.INSTANCE);
		}
		t.addProperty("tModifyTime", System.currentTimeMillis());
	}

	/** The app writes times as "yyyy-MM-dd kk:mm" (hours 1-24). */
	static Long time(String v) throws Exception {
		return v == null || v.isEmpty() ? null
				: new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.CHINA).parse(v).getTime();
	}

	/** New task or subtask (project members), or a change to one (editors); the form's keys are capitalised. */
	Object saveTask(StubServer.Req req, long uid) throws Exception {
		long pid = req.longParam("PId", 0);
		if (project(pid) == null || !isMember(pid, uid)) {
			return StubServer.fail(403, "not a member of this project");
		}
		String name = req.param("TName");
		if (name == null || name.trim().isEmpty()) {
			return StubServer.fail(4, "task name is empty");
		}
		long id = req.longParam("id", 0);
		JsonObject t;
		boolean isNew = id == 0;
		if (isNew) {
			t = new JsonObject();
			t.addProperty("id", server.nextId());
			long parent = req.longParam("tParentId", 0);
			t.add("tParentId", parent > 0 ? new JsonPrimitive(parent) : JsonNull.INSTANCE);
			t.addProperty("tCreatorUid", uid);
			t.addProperty("tCreateTime", System.currentTimeMillis());
			t.addProperty("tStatus", RUNNING);
			t.addProperty("tProgress", 0);
			t.addProperty("tVersion", 0);
			long random = req.longParam("taskAttachmentRandon", 0);
			t.addProperty("tAttRandom", random > 0 ? random : server.nextId());
			st.getAsJsonArray("tasks").add(t);
		} else {
			t = byId("tasks", id);
			if (t == null) {
				return StubServer.fail(404, "no such task");
			}
			if (!canEdit(t, uid)) {
				return StubServer.fail(403, "no right on this task");
			}
		}
		String assignedBefore = isNew ? "" : t.get("tAssignerId").getAsString();
		t.addProperty("pId", pid);
		t.addProperty("tName", name.trim());
		t.addProperty("tAssignerId", req.param("TAssignerIds") == null ? "" + uid : req.param("TAssignerIds"));
		t.addProperty("tCopyUid", req.param("TCopyUid") == null ? "" : req.param("TCopyUid"));
		long ms = req.longParam("TMilestoneId", 0);
		t.add("tMilestoneId", ms > 0 ? new JsonPrimitive(ms) : JsonNull.INSTANCE);
		t.addProperty("tPriovity", (int) req.longParam("TPriovity", 0));
		t.addProperty("tRemarks", req.param("TRemarks"));
		t.addProperty("tAddress", req.param("TAddress"));
		// A task always has a span: no start means now, no deadline means the end of the start day.
		Long start = time(req.param("startTime"));
		Long due = time(req.param("TDeadline"));
		if (start == null) {
			start = t.has("tStartTime") && !t.get("tStartTime").isJsonNull() ? t.get("tStartTime").getAsLong()
					: System.currentTimeMillis();
		}
		if (due == null) {
			due = t.has("tDeadline") && !t.get("tDeadline").isJsonNull() ? t.get("tDeadline").getAsLong()
					: startOfDay(start) + DAY - 60 * 1000L;
		}
		t.addProperty("tStartTime", start);
		t.addProperty("tDeadline", due);
		t.addProperty("tVersion", t.get("tVersion").getAsInt() + 1);
		t.addProperty("tModifyTime", System.currentTimeMillis());
		fillNames(t);
		log(t, uid, isNew ? "创建了任务" : "修改了任务", t.get("tName").getAsString(), 3);
		notifyTask(t, uid, isNew ? 1 : 5, (isNew ? "分配了任务: " : "修改了任务: ") + t.get("tName").getAsString(),
				assignedBefore.equals(t.get("tAssignerId").getAsString()) ? null : "epms.task.assigned");
		return StubServer.ok(StubServer.map("root", view(t), "parentTask", null));
	}

	/** Deletes the task with its subtasks (editors only). */
	Object deleteTask(StubServer.Req req, long uid) {
		JsonObject t = byId("tasks", req.longParam("id", 0));
		if (t == null) {
			return StubServer.fail(404, "no such task");
		}
		if (!canEdit(t, uid)) {
			return StubServer.fail(403, "no right on this task");
		}
		for (JsonObject sub : subTasksOf(t.get("id").getAsLong())) {
			st.getAsJsonArray("tasks").remove(byId("tasks", sub.get("id").getAsLong()));
		}
		st.getAsJsonArray("tasks").remove(t);
		notifyTask(t, uid, 2, "删除了任务: " + t.get("tName").getAsString(), null);
		return StubServer.ok(view(t));
	}

	JsonObject addAttachment(long tId, long random, long pid, long uid, String name, String suffix, long size,
			long fileId, long filePid) {
		JsonObject a = new JsonObject();
		a.addProperty("id", server.nextId());
		a.addProperty("tId", tId);
		a.addProperty("pId", pid);
		a.add("pCreatorUid", project(pid).get("pCreatorUid"));
		a.addProperty("name", name);
		a.addProperty("fileSuffix", suffix);
		a.addProperty("fileSize", size);
		a.addProperty("fileId", fileId);
		a.addProperty("filePid", filePid);
		a.addProperty("random", random);
		a.addProperty("uploadUid", uid);
		st.getAsJsonArray("attachments").add(a);
		return a;
	}

	/** An uploaded file becomes an attachment of the task's random; a saved task logs it. */
	Object uploadSuccess(StubServer.Req req, long uid) {
		long pid = req.longParam("pId", 0);
		if (project(pid) == null) {
			return StubServer.fail(404, "no such project");
		}
		JsonObject a = addAttachment(req.longParam("tId", 0), req.longParam("random", req.longParam("tId", 0)), pid, uid,
				req.param("fileName"), req.param("fileSuffix"), req.longParam("fileSize", 0), req.longParam("fileId", 0),
				req.longParam("filePid", 0));
		JsonObject t = byId("tasks", req.longParam("taskId", 0));
		if (t != null) {
			log(t, uid, "上传了附件", StubServer.GSON.toJson(a), 7);
		}
		return StubServer.ok(StubServer.map("attachment", a));
	}

	/** Attachments uploaded for a task before it was saved. */
	Object uploadListSuccess(StubServer.Req req, long uid) {
		JsonObject t = byId("tasks", req.longParam("tId", 0));
		if (t == null) {
			return StubServer.fail(404, "no such task");
		}
		JsonArray list = JsonParser.parseString(req.param("attachmentList")).getAsJsonArray();
		for (JsonElement e : list) {
			JsonObject v = e.getAsJsonObject();
			addAttachment(t.get("tAttRandom").getAsLong(), v.has("random") && !v.get("random").isJsonNull()
					? v.get("random").getAsLong() : t.get("tAttRandom").getAsLong(), t.get("pId").getAsLong(), uid,
					v.get("name").getAsString(),
					v.has("ext") && !v.get("ext").isJsonNull() ? v.get("ext").getAsString() : "",
					v.has("size") && !v.get("size").isJsonNull() ? v.get("size").getAsLong() : 0,
					v.has("fileId") && !v.get("fileId").isJsonNull() ? v.get("fileId").getAsLong() : 0, 0);
		}
		return StubServer.ok(view(t));
	}

	Object deleteAttachment(StubServer.Req req, long uid) {
		JsonObject a = byId("attachments", req.longParam("itemId", 0));
		if (a == null) {
			return StubServer.fail(404, "no such attachment");
		}
		st.getAsJsonArray("attachments").remove(a);
		for (JsonElement e : st.getAsJsonArray("tasks")) {
			JsonObject t = e.getAsJsonObject();
			if (t.get("tAttRandom").getAsLong() == a.get("tId").getAsLong()) {
				log(t, uid, "删除了附件", StubServer.GSON.toJson(a), 8);
			}
		}
		return StubServer.ok(StubServer.map("attachment", a));
	}

	/** The file behind an attachment, copied to the user's app files on the disk, whose download host serves it. */
	Object copy2App(StubServer.Req req, long uid) throws Exception {
		JsonObject a = byId("attachments", req.longParam("itemId", 0));
		UpFile f = a == null ? null : files.get(a.get("fileId").getAsLong());
		if (f == null) {
			return StubServer.fail(404, "attachment is null");
		}
		return StubServer.ok(StubServer.map("fid", GcdHandler.current.putFile(uid, null, a.get("name").getAsString(),
				f.bytes, "1221").id));
	}

	/** The file behind an attachment, saved under the target name into a folder of the user's disk. */
	Object copy2CloudDisk(StubServer.Req req, long uid) throws Exception {
		JsonObject a = byId("attachments", req.longParam("itemId", 0));
		UpFile f = a == null ? null : files.get(a.get("fileId").getAsLong());
		if (f == null) {
			return StubServer.fail(404, "attachment is null");
		}
		String name = req.param("targetName") != null ? req.param("targetName") : a.get("name").getAsString();
		GcdHandler.F saved = GcdHandler.current.putFile(uid, req.longParam("pid", 0), name, f.bytes, req.param("appName"));
		return saved == null ? StubServer.fail(403, "no right on this folder") : StubServer.ok(StubServer.map("file", saved));
	}

	/** A file of the user's disk becomes an attachment of the task's random; a saved task logs it. */
	Object copyFromGcd(StubServer.Req req, long uid) {
		long pid = req.longParam("pId", 0);
		byte[] bytes = GcdHandler.current.read(req.longParam("fid", 0), uid);
		if (project(pid) == null || bytes == null) {
			return StubServer.fail(404, "no such file");
		}
		UpFile f = new UpFile();
		f.id = server.nextId();
		f.name = req.param("name");
		f.size = bytes.length;
		f.path = req.param("path");
		f.bytes = bytes;
		files.put(f.id, f);
		JsonObject a = addAttachment(req.longParam("tId", 0), req.longParam("random", 0), pid, uid, f.name,
				req.param("ext"), f.size, f.id, 0);
		JsonObject t = byId("tasks", req.longParam("taskId", 0));
		if (t != null) {
			log(t, uid, "上传了附件", StubServer.GSON.toJson(a), 7);
		}
		return StubServer.ok(StubServer.map("attachment", a));
	}

	// ---------------------------------------------------------------- file uploads (break-point)

	Map<String, Object> fileJson(UpFile f) {
		return StubServer.map("id", f.id, "name", f.name, "size", f.size, "pid", f.pid, "breakPoint", (long) f.bytes.length);
	}

	/** Starts (or resumes, for the same path, name and size) the upload of one file. */
	Object uploadInit(StubServer.Req req, long uid) {
		String name = String.valueOf(req.param("name"));
		long size = req.longParam("size", 0);
		for (UpFile f : files.values()) {
			if (f.name.equals(name) && f.size == size && String.valueOf(req.param("path")).equals(f.path)
					&& f.bytes.length < size) {
				return StubServer.ok(StubServer.map("file", fileJson(f)));
			}
		}
		UpFile f = new UpFile();
		f.id = server.nextId();
		f.name = name;
		f.size = size;
		f.path = String.valueOf(req.param("path"));
		files.put(f.id, f);
		return StubServer.ok(StubServer.map("file", fileJson(f)));
	}

	/** One block of the file at its break point; a block for another point answers where to go on. */
	Object upload(StubServer.Req req, long uid) {
		UpFile f = files.get(req.longParam("fid", 0));
		if (f == null) {
			return StubServer.fail(404, "no such upload");
		}
		byte[] block = req.files.containsKey("is") ? req.files.get("is").bytes
				: String.valueOf(req.param("is")).getBytes(StandardCharsets.ISO_8859_1);
		if (req.longParam("breakPoint", 0) == f.bytes.length) {
			byte[] grown = java.util.Arrays.copyOf(f.bytes, f.bytes.length + block.length);
			System.arraycopy(block, 0, grown, f.bytes.length, block.length);
			f.bytes = grown;
		}
		return StubServer.ok(StubServer.map("file", fileJson(f)));
	}

	Object thumbnail(StubServer.Req req, long uid) {
		UpFile f = files.get(req.longParam("fid", 0));
		return f == null ? StubServer.fail(404, "no such file") : new StubServer.Raw(f.bytes, "application/octet-stream");
	}
}
