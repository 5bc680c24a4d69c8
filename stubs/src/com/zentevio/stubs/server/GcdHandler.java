/* Stand-in for the network disk's backend (paths under /gcd/ on the web, upload and download hosts, and the company
 * settings /os/custom/load.json): each user's folder tree, break-point uploads and ranged downloads, the recycle bin,
 * shares with their invites, outer links, the company disk cabinets, file records and comments.
 * State lives in memory, seeded from stubs/data/gcd.json; every write shows in later reads. */
package com.zentevio.stubs.server;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GcdHandler {
	static final String P = "/gcd/";
	/** File types and states as gcd2.domain.File names them. */
	static final int ROOT = 0, FILE = 1, FOLDER = 2, CABINET_ROOT = 6, CABINET_SUB = 7;
	static final int RECYCLED = 0, NORMAL = 1, TRANSFERRING = 2;
	/** Status of an upload init when the owner's disk has no room left. */
	static final int DISK_FULL = 102008;

	/** Field names as the app's gcd2.domain.File reads them; the rest is server bookkeeping (transient). */
	static class F {
		Long id, pid, ownerId, creatorId, updatorId, size, breakPoint;
		String appName, name, extension, mime, hash, createTime, updateTime;
		Integer type, status;
		transient byte[] content;
	}

	static class Share {
		long fid, fromUid, toUid;
		int shareType, shareStatus;
	}

	static class Msg {
		long id, fid, sender;
		String message, createTime;
	}

	static class Version {
		long id, fid, updatorId;
		String hash, createTime, updateTime;
		transient byte[] content;
	}

	static class State {
		long quota = 1L << 30;
		List<F> files = new ArrayList<F>();
		List<Share> shares = new ArrayList<Share>();
		List<Msg> messages = new ArrayList<Msg>();
		List<Version> versions = new ArrayList<Version>();
		/** company id -> enterprise disk switched on */
		Map<String, Integer> etpdisk = new HashMap<String, Integer>();
		/** cabinet id -> user ids with their auth (3 leader, 4 write, 5 read) */
		Map<String, Map<String, Integer>> cabinetAuths = new HashMap<String, Map<String, Integer>>();
		/** file id -> text content of the seeded files */
		Map<String, String> contents = new HashMap<String, String>();
	}

	private final StubServer server;
	private final State st;
	/** The disk as the latest load made it, for the other parts' backends that put files on it or read them. */
	static GcdHandler current;

	private GcdHandler(StubServer server) throws Exception {
		this.server = server;
		st = StubServer.GSON.fromJson(new InputStreamReader(StubServer.open("gcd.json"), StandardCharsets.UTF_8),
				State.class);
		for (F f : st.files) {
			if (f.type == FILE) {
				String text = st.contents.get(String.valueOf(f.id));
				f.content = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
				f.size = (long) f.content.length;
				f.breakPoint = f.size;
				f.hash = hash(f.content);
				addVersion(f, f.creatorId);
			}
		}
	}

	public static void register(StubServer s) throws Exception {
		final GcdHandler h = new GcdHandler(s);
		current = h;
		s.on("/os/custom/load.json", h.auth(h::config));
		for (String p : new String[] { "getSubFilesAction.json", "filebackup/getSubFilesAction.json" }) {
			s.on(P + p, h.auth((req, uid) -> h.subFiles(req, uid, false)));
		}
		for (String p : new String[] { "getSubFilesInNormalAndUploadingAction.json",
				"fileshare/getSubFilesInNormalAndUploadingAction.json" }) {
			s.on(P + p, h.auth((req, uid) -> h.subFiles(req, uid, true)));
		}
		for (String p : new String[] { "createPathAction.json", "filebackup/createPathAction.json" }) {
			s.on(P + p, h.auth(h::createPath));
		}
		for (String p : new String[] { "filebackup/", "fileshare/" }) {
			s.on(P + p + "breakPointUploadInitAction.json", h.auth(h::uploadInit));
			s.on(P + p + "breakPointUploadAction.json", h.auth(h::upload));
		}
		s.on(P + "fileshare/downloadFileAction.json", h.auth(h::download));
		s.on(P + "fileshare/downloadThumbnail6464Action.json", h.auth(h::download));
		s.on(P + "fileshare/downloadThumbnailAction.json", h.auth(h::download));
		s.on(P + "moveFileToRecycleAction.json", h.auth(h::toRecycle));
		s.on(P + "getRecycleFilesAction.json", h.auth(h::recycled));
		s.on(P + "moveFileFromRecycleAction.json", h.auth(h::fromRecycle));
		s.on(P + "restoreRecycleAction.json", h.auth(h::restoreAll));
		s.on(P + "clearRecycleAction.json", h.auth(h::clearRecycle));
		s.on(P + "deleteFilesAction.json", h.auth(h::deleteFiles));
		s.on(P + "fileshare/deleteFilesAction.json", h.auth(h::deleteFiles));
		s.on(P + "searchFilesAction.json", h.auth(h::search));
		s.on(P + "fileshare/saveFolderAction.json", h.auth(h::saveFolder));
		s.on(P + "fileshare/moveFileAction.json", h.auth(h::move));
		s.on(P + "fileshare/getFileAction.json", h.auth(h::getFile));
		s.on(P + "fileshare/getFilesByFidsAction.json", h.auth(h::getFiles));
		s.on(P + "fileshare/readFileAction.json", h.auth((req, uid) -> StubServer.ok(null)));
		s.on(P + "fileshare/getAccessPrivilegesAction.json", h.auth(h::privileges));
		s.on(P + "fileshare/copyFileFromGcdAction.json", h.auth(h::copyFromGcd));
		s.on(P + "app/copyFileFromFileVersionAction.json", h.auth(h::copyFromVersion));
		s.on(P + "fileshare/getMyShareFilesAction.json", h.auth(h::myShares));
		s.on(P + "fileshare/getShareToMeFilesAction.json", h.auth(h::sharedToMe));
		s.on(P + "fileshare/getInvitesToMeAction.json", h.auth(h::invites));
		s.on(P + "fileshare/handleInviteToMeAction.json", h.auth(h::handleInvite));
		s.on(P + "fileshare/getFileCoownerIdsAction.json", h.auth(h::coowners));
		s.on(P + "fileshare/shareFilesToUsersAction.json", h.auth(h::share));
		s.on(P + "fileshare/unShareFilesToUsersAction.json", h.auth(h::unshare));
		s.on(P + "fileshare/unShareFilesToMeAction.json", h.auth(h::unshareToMe));
		s.on(P + "fileshare/getShareFileAllUsersAction.json", h.auth(h::shareUsers));
		s.on(P + "outerlink/getOuterLinksAction.json", h.auth(h::outerLinks));
		s.on(P + "outerlink/downloadAction.json", h::outerDownload);
		s.on(P + "filecabinet/getSubCabinetsAction.json", h.auth(h::subCabinets));
		s.on(P + "filecabinet/getCabinetAuthAction.json", h.auth(h::cabinetAuth));
		s.on(P + "filecabinet/getCabinetAuthsAction.json", h.auth(h::cabinetAuths));
		s.on(P + "filecabinet/getCabinetFileAuthAction.json", h.auth(h::cabinetFileAuth));
		s.on(P + "filecabinet/getCabinetUserIdsAction.json", h.auth(h::cabinetUserIds));
		s.on(P + "fileversion/countFileMessageByFidsAction.json", h.auth(h::countMessages));
		s.on(P + "fileversion/getFileVersionsAndMessageAction.json", h.auth(h::versionsAndMessages));
		s.on(P + "fileversion/saveFileMessageAction.json", h.auth(h::saveMessage));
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

	// ---------------------------------------------------------------- the tree

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String hash(byte[] b) throws Exception {
		byte[] d = MessageDigest.getInstance("SHA-256").digest(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : d) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString() + b.length;
	}

	F find(Long id) {
		if (id == null) {
			return null;
		}
		for (F f : st.files) {
			if (f.id.longValue() == id) {
				return f;
			}
		}
		return null;
	}

	List<F> children(long pid, boolean withUploading) {
		List<F> out = new ArrayList<F>();
		for (F f : st.files) {
			if (f.pid != null && f.pid == pid
					&& (f.status == NORMAL || (withUploading && f.status == TRANSFERRING))) {
				out.add(f);
			}
		}
		return out;
	}

	/** The folder chosen by its id, the user's root when none is given. */
	Long folder(long uid, String pid) {
		return pid == null || pid.isEmpty() ? root(uid).id : Long.valueOf(pid.trim());
	}

	/** The user's root folder ("一盘"), made on first use. */
	F root(long uid) {
		for (F f : st.files) {
			if (f.type == ROOT && f.ownerId == uid) {
				return f;
			}
		}
		F r = newFile(uid, 0L, "/", FOLDER);
		r.type = ROOT;
		return r;
	}

	F newFile(long uid, Long pid, String name, int type) {
		F f = new F();
		f.id = server.nextId();
		f.pid = pid;
		F parent = find(pid);
		f.ownerId = parent != null && parent.type != CABINET_ROOT && parent.type != CABINET_SUB ? parent.ownerId : uid;
		f.appName = parent != null && parent.appName != null ? parent.appName : "一盘";
		f.creatorId = uid;
		f.updatorId = uid;
		f.name = name;
		f.type = type;
		int dot = name.lastIndexOf('.');
		f.extension = type == FILE && dot >= 0 ? name.substring(dot) : "";
		f.size = 0L;
		f.breakPoint = 0L;
		f.status = NORMAL;
		f.createTime = f.updateTime = now();
		st.files.add(f);
		return f;
	}

	boolean inCabinet(F f) {
		for (F p = f; p != null; p = find(p.pid)) {
			if (p.type == CABINET_ROOT || p.type == CABINET_SUB) {
				return true;
			}
		}
		return false;
	}

	Integer cabinetAuthOf(F f, long uid) {
		for (F p = f; p != null; p = find(p.pid)) {
			Map<String, Integer> a = st.cabinetAuths.get(String.valueOf(p.id));
			if (a != null && a.get(String.valueOf(uid)) != null) {
				return a.get(String.valueOf(uid));
			}
		}
		return null;
	}

	/** The accepted or pending share of f (or of a folder above it) to uid, or null. */
	Share shareOf(F f, long uid) {
		for (F p = f; p != null; p = find(p.pid)) {
			for (Share s : st.shares) {
				if (s.fid == p.id && s.toUid == uid) {
					return s;
				}
			}
		}
		return null;
	}

	boolean canRead(F f, long uid) {
		if (f == null) {
			return false;
		}
		if (f.ownerId == uid) {
			return true;
		}
		Share s = shareOf(f, uid);
		if (s != null && s.shareStatus == 1) {
			return true;
		}
		return inCabinet(f) && cabinetAuthOf(f, uid) != null;
	}

	boolean canWrite(F f, long uid) {
		if (f == null) {
			return false;
		}
		if (f.ownerId == uid) {
			return true;
		}
		Share s = shareOf(f, uid);
		if (s != null && s.shareStatus == 1 && s.shareType == 2) {
			return true;
		}
		Integer a = inCabinet(f) ? cabinetAuthOf(f, uid) : null;
		return a != null && a != 5;
	}

	long used(long uid) {
		long n = 0;
		for (F f : st.files) {
			if (f.ownerId == uid && f.size != null && f.status != RECYCLED) {
				n += f.size;
			}
		}
		return n;
	}

	static Object notFound() {
		return StubServer.fail(404001, "no such file");
	}

	static Object denied() {
		return StubServer.fail(403001, "no right on this file");
	}

	List<Long> ids(String csv) {
		List<Long> out = new ArrayList<Long>();
		if (csv != null) {
			for (String s : csv.replace("[", "").replace("]", "").split(",")) {
				if (!s.trim().isEmpty()) {
					out.add(Long.parseLong(s.trim()));
				}
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- browsing and folders

	Object config(StubServer.Req req, long uid) {
		String org = req.param("orgid");
		Integer on = org == null ? null : st.etpdisk.get(org);
		return StubServer.ok(StubServer.map("configs",
				StubServer.map("basic", 1, "notice", 1, "etpdisk", on == null ? 0 : on)));
	}

	Object subFiles(StubServer.Req req, long uid, boolean withUploading) {
		long pid = req.longParam("pid", 0);
		F parent = pid == 0 ? root(uid) : find(pid);
		if (parent == null) {
			return notFound();
		}
		if (!canRead(parent, uid)) {
			return denied();
		}
		return StubServer.ok(StubServer.map("file", parent, "files", children(parent.id, withUploading)));
	}

	Object createPath(StubServer.Req req, long uid) {
		F cur = root(uid);
		for (String part : String.valueOf(req.param("path")).split("/")) {
			// a path starts with the disk's app name ("/一盘/相册备份/"), which names the root itself
			if (part.isEmpty() || (cur.type == ROOT && part.equals(cur.appName))) {
				continue;
			}
			F next = null;
			for (F c : children(cur.id, true)) {
				if (c.type == FOLDER && c.name.equals(part)) {
					next = c;
				}
			}
			cur = next != null ? next : newFile(uid, cur.id, part, FOLDER);
		}
		return StubServer.ok(StubServer.map("file", cur));
	}

	Object saveFolder(StubServer.Req req, long uid) {
		F parent = find(req.longParam("pid", 0));
		if (parent == null) {
			parent = root(uid);
		}
		if (!canWrite(parent, uid)) {
			return denied();
		}
		String name = req.param("name");
		if (name == null || name.trim().isEmpty()) {
			return StubServer.fail(400001, "folder name is empty");
		}
		for (F c : children(parent.id, true)) {
			if (c.name.equals(name)) {
				return StubServer.fail(400002, "a file of that name exists");
			}
		}
		return StubServer.ok(StubServer.map("file", newFile(uid, parent.id, name, FOLDER)));
	}

	Object move(StubServer.Req req, long uid) {
		F f = find(req.longParam("fid", 0));
		F to = find(req.longParam("pid", 0));
		if (f == null || to == null) {
			return notFound();
		}
		if (!canWrite(f, uid) || !canWrite(to, uid)) {
			return denied();
		}
		for (F p = to; p != null; p = find(p.pid)) {
			if (p.id.equals(f.id)) {
				return StubServer.fail(102013, "cannot move a folder into itself");
			}
		}
		f.pid = to.id;
		f.updateTime = now();
		return StubServer.ok(null);
	}

	Object getFile(StubServer.Req req, long uid) {
		F f = find(req.longParam("fid", 0));
		if (f == null) {
			return notFound();
		}
		return canRead(f, uid) ? StubServer.ok(StubServer.map("file", f)) : denied();
	}

	Object getFiles(StubServer.Req req, long uid) {
		List<F> out = new ArrayList<F>();
		for (long id : ids(req.param("fids"))) {
			F f = find(id);
			if (canRead(f, uid)) {
				out.add(f);
			}
		}
		return StubServer.ok(StubServer.map("files", out));
	}

	Object privileges(StubServer.Req req, long uid) {
		F f = find(req.longParam("fid", 0));
		if (f == null) {
			return notFound();
		}
		return StubServer.ok((canRead(f, uid) ? 1 : 0) | (canWrite(f, uid) ? 2 : 0));
	}

	Object search(StubServer.Req req, long uid) {
		String kw = String.valueOf(req.param("keywords")).toLowerCase();
		int page = (int) req.longParam("pageNum", 1), size = (int) req.longParam("pageSize", 20);
		List<F> hits = new ArrayList<F>();
		for (F f : st.files) {
			if (f.status == NORMAL && f.type != ROOT && f.name.toLowerCase().contains(kw) && canRead(f, uid)) {
				hits.add(f);
			}
		}
		int from = Math.min(hits.size(), Math.max(0, (page - 1) * size));
		return StubServer.ok(StubServer.map("files", hits.subList(from, Math.min(hits.size(), from + size)),
				"count", hits.size()));
	}

	// ---------------------------------------------------------------- upload and download

	Object uploadInit(StubServer.Req req, long uid) {
		F parent = req.param("pid") == null || req.longParam("pid", 0) == 0 ? root(uid) : find(req.longParam("pid", 0));
		if (parent == null) {
			return notFound();
		}
		if (!canWrite(parent, uid)) {
			return denied();
		}
		long size = req.longParam("size", 0);
		if (used(parent.ownerId) + size > st.quota) {
			return StubServer.fail(DISK_FULL, "disk full");
		}
		String name = String.valueOf(req.param("name"));
		for (F c : children(parent.id, true)) {
			if (c.type == FILE && c.name.equals(name) && c.status == TRANSFERRING && c.size == size) {
				// the unfinished upload of the same file goes on from where it stopped
				return StubServer.ok(StubServer.map("file", c, "files", children(parent.id, true)));
			}
		}
		F f = newFile(uid, parent.id, name, FILE);
		f.size = size;
		f.content = new byte[0];
		f.status = size == 0 ? NORMAL : TRANSFERRING;
		return StubServer.ok(StubServer.map("file", f, "files", children(parent.id, true)));
	}

	Object upload(StubServer.Req req, long uid) throws Exception {
		F f = find(req.longParam("fid", 0));
		if (f == null) {
			return notFound();
		}
		if (!canWrite(f, uid)) {
			return denied();
		}
		long bp = req.longParam("breakPoint", 0);
		byte[] block = req.files.containsKey("is") ? req.files.get("is").bytes
				: String.valueOf(req.param("is")).getBytes(StandardCharsets.ISO_8859_1);
		if (bp != f.breakPoint) {
			// the client is behind or ahead of what arrived: tell it where to go on
			return StubServer.ok(StubServer.map("file", f));
		}
		byte[] grown = Arrays.copyOf(f.content == null ? new byte[0] : f.content, (int) (bp + block.length));
		System.arraycopy(block, 0, grown, (int) bp, block.length);
		f.content = grown;
		f.breakPoint = (long) grown.length;
		if (f.breakPoint >= f.size) {
			f.status = NORMAL;
			f.hash = req.param("hash") != null ? req.param("hash") : hash(grown);
			f.updateTime = now();
			addVersion(f, uid);
		}
		return StubServer.ok(StubServer.map("file", f));
	}

	void addVersion(F f, long uid) {
		Version v = new Version();
		v.id = server.nextId();
		v.fid = f.id;
		v.updatorId = uid;
		v.hash = f.hash;
		v.createTime = f.createTime;
		v.updateTime = f.updateTime;
		v.content = f.content;
		st.versions.add(0, v);
	}

	/** Whole file, or the block [breakPoint, breakPoint+size) when asked; name, size and hash in the headers. */
	Object download(StubServer.Req req, long uid) {
		F f = find(req.longParam("fid", 0));
		if (f == null || f.type != FILE) {
			return notFound();
		}
		if (!canRead(f, uid)) {
			return denied();
		}
		return bytes(f, req);
	}

	Object bytes(F f, StubServer.Req req) {
		return bytes(f.content == null ? new byte[0] : f.content, f.name, String.valueOf(f.hash), "application/octet-stream", req);
	}

	/** The bytes whole, or the block [breakPoint, breakPoint+size) when asked; name, size and hash in the headers. */
	static StubServer.Raw bytes(byte[] c, String name, String hash, String type, StubServer.Req req) {
		int from = (int) Math.min(c.length, req.longParam("breakPoint", 0));
		int len = req.param("size") == null ? c.length - from : (int) Math.min(c.length - from, req.longParam("size", 0));
		StubServer.Raw raw = new StubServer.Raw(Arrays.copyOfRange(c, from, from + len), type);
		// header text goes out byte for byte, so the UTF-8 name travels as its bytes
		raw.headers.put("Content-Disposition", "attachment;filename=\""
				+ new String(name.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1) + "\"");
		raw.headers.put("zentevio-content-length", String.valueOf(c.length));
		raw.headers.put("zentevio-content-hash", hash);
		return raw;
	}

	Object copyFromGcd(StubServer.Req req, long uid) {
		F src = find(req.longParam("fid", req.longParam("sFid", 0)));
		if (src == null) {
			return notFound();
		}
		if (!canRead(src, uid)) {
			return denied();
		}
		F to = req.param("pid") == null ? root(uid) : find(req.longParam("pid", 0));
		if (to == null || !canWrite(to, uid)) {
			return denied();
		}
		F f = newFile(uid, to.id, req.param("name") != null ? req.param("name") : src.name, src.type);
		f.content = src.content;
		f.size = src.size;
		f.breakPoint = src.size;
		f.hash = src.hash;
		if (req.param("appName") != null) {
			f.appName = req.param("appName");
		}
		return StubServer.ok(f);
	}

	/**
	 * Another app's bytes as a file of the user's: in the folder pid, or with pid null an app's copy outside the
	 * folder tree. Null when the user may not write to the folder.
	 */
	F putFile(long uid, Long pid, String name, byte[] content, String appName) throws Exception {
		if (pid != null && !canWrite(find(pid), uid)) {
			return null;
		}
		F f = newFile(uid, pid, name, FILE);
		f.content = content;
		f.size = (long) content.length;
		f.breakPoint = f.size;
		f.hash = hash(content);
		if (appName != null) {
			f.appName = appName;
		}
		addVersion(f, uid);
		return f;
	}

	/** The bytes of a file the user may read, or null. */
	byte[] read(long fid, long uid) {
		F f = find(fid);
		return f == null || f.type != FILE || !canRead(f, uid) ? null : f.content;
	}

	Object copyFromVersion(StubServer.Req req, long uid) {
		long vid = req.longParam("fileVersionId", 0);
		for (Version v : st.versions) {
			if (v.id == vid) {
				F src = find(v.fid);
				if (!canRead(src, uid)) {
					return denied();
				}
				F to = createPathFolder(uid, req.param("path"));
				F f = newFile(uid, to.id, req.param("name") != null ? req.param("name") : src.name, FILE);
				f.content = v.content;
				f.size = (long) v.content.length;
				f.breakPoint = f.size;
				f.hash = v.hash;
				if (req.param("appName") != null) {
					f.appName = req.param("appName");
				}
				return StubServer.ok(StubServer.map("file", f));
			}
		}
		return notFound();
	}

	F createPathFolder(long uid, String path) {
		F cur = root(uid);
		for (String part : String.valueOf(path).split("/")) {
			if (part.isEmpty() || "null".equals(part)) {
				continue;
			}
			F next = null;
			for (F c : children(cur.id, true)) {
				if (c.type == FOLDER && c.name.equals(part)) {
					next = c;
				}
			}
			cur = next != null ? next : newFile(uid, cur.id, part, FOLDER);
		}
		return cur;
	}

	// ---------------------------------------------------------------- recycle bin

	Object toRecycle(StubServer.Req req, long uid) {
		F f = find(req.longParam("fid", 0));
		if (f == null) {
			return notFound();
		}
		if (!canWrite(f, uid) || f.type == ROOT) {
			return denied();
		}
		f.status = RECYCLED;
		f.updateTime = now();
		return StubServer.ok(null);
	}

	List<F> recycledOf(long uid) {
		List<F> out = new ArrayList<F>();
		for (F f : st.files) {
			if (f.status == RECYCLED && f.ownerId == uid) {
				out.add(f);
			}
		}
		return out;
	}

	Object recycled(StubServer.Req req, long uid) {
		return StubServer.ok(StubServer.map("files", recycledOf(uid)));
	}

	Object fromRecycle(StubServer.Req req, long uid) {
		F f = find(req.longParam("fid", 0));
		if (f == null || f.status != RECYCLED) {
			return notFound();
		}
		if (f.ownerId != uid) {
			return denied();
		}
		F to = req.param("pid") == null ? null : find(req.longParam("pid", 0));
		if (to != null && canWrite(to, uid)) {
			f.pid = to.id;
		} else if (find(f.pid) == null || find(f.pid).status == RECYCLED) {
			f.pid = root(uid).id;
		}
		f.status = NORMAL;
		return StubServer.ok(null);
	}

	Object restoreAll(StubServer.Req req, long uid) {
		for (F f : recycledOf(uid)) {
			f.status = NORMAL;
		}
		return StubServer.ok(null);
	}

	void removeTree(F f) {
		for (F c : new ArrayList<F>(st.files)) {
			if (c.pid != null && c.pid.equals(f.id)) {
				removeTree(c);
			}
		}
		st.files.remove(f);
		st.shares.removeIf(s -> s.fid == f.id);
	}

	Object clearRecycle(StubServer.Req req, long uid) {
		for (F f : recycledOf(uid)) {
			removeTree(f);
		}
		return StubServer.ok(null);
	}

	/** Deletes for good: unfinished uploads, recycled files, or files the user may write. */
	Object deleteFiles(StubServer.Req req, long uid) {
		List<F> done = new ArrayList<F>();
		for (long id : ids(req.param("fids"))) {
			F f = find(id);
			if (f != null && canWrite(f, uid) && f.type != ROOT) {
				removeTree(f);
				done.add(f);
			}
		}
		return StubServer.ok(StubServer.map("files", done));
	}

	// ---------------------------------------------------------------- shares

	Object share(StubServer.Req req, long uid) {
		int type = (int) req.longParam("shareType", 1);
		for (long fid : ids(req.param("fids"))) {
			F f = find(fid);
			if (f == null) {
				return notFound();
			}
			if (f.ownerId != uid) {
				return denied();
			}
			for (long to : ids(req.param("userIds"))) {
				if (to == uid) {
					continue;
				}
				Share s = null;
				for (Share x : st.shares) {
					if (x.fid == fid && x.toUid == to) {
						s = x;
					}
				}
				if (s == null) {
					s = new Share();
					s.fid = fid;
					s.fromUid = uid;
					s.toUid = to;
					s.shareStatus = 0;
					st.shares.add(s);
				}
				s.shareType = type;
				// the one shared with finds it in the message centre, which opens the files shared with her
				com.google.gson.JsonObject body = new com.google.gson.JsonObject();
				body.addProperty("fid", f.id);
				MsgHandler.addMessage(server, to, "gcd", "Network disk", server.findUser(uid).get("name").getAsString()
						+ " shared " + f.name + " with you", "openShareTab", body);
			}
		}
		return StubServer.ok(null);
	}

	Object unshare(StubServer.Req req, long uid) {
		List<Long> fids = ids(req.param("fids")), tos = ids(req.param("userIds"));
		st.shares.removeIf(s -> s.fromUid == uid && fids.contains(s.fid) && (tos.isEmpty() || tos.contains(s.toUid)));
		return StubServer.ok(null);
	}

	Object unshareToMe(StubServer.Req req, long uid) {
		List<Long> fids = ids(req.param("fids"));
		st.shares.removeIf(s -> s.toUid == uid && fids.contains(s.fid));
		return StubServer.ok(null);
	}

	Object coowners(StubServer.Req req, long uid) {
		long fid = req.longParam("fid", 0), type = req.longParam("coownerType", 0);
		List<Long> out = new ArrayList<Long>();
		if (type == 0 && find(fid) != null) {
			out.add(find(fid).ownerId);
		}
		for (Share s : st.shares) {
			if (s.fid == fid && (type == 0 || s.shareType == type)) {
				out.add(s.toUid);
			}
		}
		return StubServer.ok(StubServer.map("coownerIds", out));
	}

	Object shareUsers(StubServer.Req req, long uid) {
		F f = find(req.longParam("fid", 0));
		if (f == null) {
			return notFound();
		}
		List<Long> out = new ArrayList<Long>();
		out.add(f.ownerId);
		for (Share s : st.shares) {
			if (s.fid == f.id && s.shareStatus == 1) {
				out.add(s.toUid);
			}
		}
		return StubServer.ok(StubServer.map("users", out));
	}

	Object myShares(StubServer.Req req, long uid) {
		List<F> out = new ArrayList<F>();
		for (Share s : st.shares) {
			F f = find(s.fid);
			if (s.fromUid == uid && f != null && f.status == NORMAL && !out.contains(f)) {
				out.add(f);
			}
		}
		return StubServer.ok(StubServer.map("files", out));
	}

	Object sharedToMe(StubServer.Req req, long uid) {
		List<F> all = new ArrayList<F>();
		for (Share s : st.shares) {
			F f = find(s.fid);
			if (s.toUid == uid && s.shareStatus != 2 && f != null && f.status == NORMAL) {
				all.add(f);
			}
		}
		int page = (int) req.longParam("pageNum", 1), size = (int) req.longParam("pageSize", 50);
		int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
		return StubServer.ok(StubServer.map("files", all.subList(from, Math.min(all.size(), from + size))));
	}

	Map<String, Object> receive(Share s) {
		return StubServer.map("fid", s.fid, "shareStatus", s.shareStatus, "shareType", s.shareType);
	}

	Object invites(StubServer.Req req, long uid) {
		List<Object> out = new ArrayList<Object>();
		for (Share s : st.shares) {
			if (s.toUid == uid) {
				out.add(receive(s));
			}
		}
		return StubServer.ok(StubServer.map("fileShareReceives", out));
	}

	Object handleInvite(StubServer.Req req, long uid) {
		long fid = req.longParam("fid", 0);
		int status = (int) req.longParam("shareStatus", 0);
		if (status != 1 && status != 2) {
			return StubServer.fail(400004, "shareStatus is 1 or 2");
		}
		for (Share s : st.shares) {
			if (s.fid == fid && s.toUid == uid) {
				s.shareStatus = status;
				return StubServer.ok(StubServer.map("fileShareReceive", receive(s)));
			}
		}
		return notFound();
	}

	Object outerLinks(StubServer.Req req, long uid) {
		List<Object> out = new ArrayList<Object>();
		for (long fid : ids(req.param("fids"))) {
			F f = find(fid);
			if (!canRead(f, uid)) {
				return denied();
			}
			out.add(StubServer.map("name", f.name, "code", "ol" + f.id));
		}
		return StubServer.ok(StubServer.map("outerLinks", out));
	}

	Object outerDownload(StubServer.Req req) {
		String code = String.valueOf(req.param("outerLink"));
		F f = code.startsWith("ol") ? find(Long.parseLong(code.substring(2))) : null;
		return f == null || f.status != NORMAL ? notFound() : bytes(f, req);
	}

	// ---------------------------------------------------------------- company disk

	Object subCabinets(StubServer.Req req, long uid) {
		long pid = req.longParam("pid", 0);
		JsonUser u = JsonUser.of(server, uid);
		// no pid: the company's root (type 6), which holds its cabinets (type 7)
		F parent = null;
		for (F f : st.files) {
			if (pid == 0 ? f.type == CABINET_ROOT && f.ownerId == u.companyId : f.id == pid) {
				parent = f;
			}
		}
		List<F> out = new ArrayList<F>();
		for (F f : st.files) {
			if (parent != null && f.type == CABINET_SUB && f.pid.equals(parent.id) && f.status == NORMAL
					&& f.ownerId == u.companyId && cabinetAuthOf(f, uid) != null) {
				out.add(f);
			}
		}
		return StubServer.ok(StubServer.map("file", parent, "files", out));
	}

	Object cabinetAuth(StubServer.Req req, long uid) {
		if (req.param("fids") != null) {
			Map<String, Object> auths = new LinkedHashMap<String, Object>();
			for (long fid : ids(req.param("fids"))) {
				Integer a = cabinetAuthOf(find(fid), uid);
				auths.put(String.valueOf(fid), a == null ? 6 : a);
			}
			return StubServer.ok(StubServer.map("auths", auths));
		}
		Integer a = cabinetAuthOf(find(req.longParam("fid", 0)), uid);
		return StubServer.ok(StubServer.map("auth", a == null ? 6 : a));
	}

	Object cabinetAuths(StubServer.Req req, long uid) {
		F f = find(req.longParam("fid", 0));
		List<Object> out = new ArrayList<Object>();
		for (F p = f; p != null; p = find(p.pid)) {
			Map<String, Integer> a = st.cabinetAuths.get(String.valueOf(p.id));
			if (a != null) {
				for (Map.Entry<String, Integer> e : a.entrySet()) {
					out.add(StubServer.map("targetId", Long.parseLong(e.getKey()), "auth", e.getValue()));
				}
				break;
			}
		}
		return StubServer.ok(StubServer.map("fileCabinetAuths", out));
	}

	Object cabinetFileAuth(StubServer.Req req, long uid) {
		F f = find(req.longParam("fid", 0));
		if (f == null) {
			return notFound();
		}
		Integer a = cabinetAuthOf(f, uid);
		return StubServer.ok(StubServer.map("auth", a == null ? 6 : a));
	}

	Object cabinetUserIds(StubServer.Req req, long uid) {
		F f = find(req.longParam("fid", 0));
		List<Long> out = new ArrayList<Long>();
		for (F p = f; p != null; p = find(p.pid)) {
			Map<String, Integer> a = st.cabinetAuths.get(String.valueOf(p.id));
			if (a != null) {
				for (String k : a.keySet()) {
					out.add(Long.parseLong(k));
				}
				break;
			}
		}
		return StubServer.ok(StubServer.map("userIds", out));
	}

	/** The company a user belongs to, read from the seed users. */
	static class JsonUser {
		long companyId;

		static JsonUser of(StubServer s, long uid) {
			JsonUser u = new JsonUser();
			com.google.gson.JsonObject o = s.findUser(uid);
			u.companyId = o == null || !o.has("companyId") ? 0 : o.get("companyId").getAsLong();
			return u;
		}
	}

	// ---------------------------------------------------------------- records and comments

	Object countMessages(StubServer.Req req, long uid) {
		Map<String, Long> counts = new LinkedHashMap<String, Long>();
		for (long fid : ids(req.param("fids"))) {
			long n = 0;
			for (Msg m : st.messages) {
				if (m.fid == fid) {
					n++;
				}
			}
			counts.put(String.valueOf(fid), n);
		}
		return StubServer.ok(StubServer.map("fileMessageCounts", counts));
	}

	Object versionsAndMessages(StubServer.Req req, long uid) {
		F f = find(req.longParam("fid", 0));
		if (f == null) {
			return notFound();
		}
		if (!canRead(f, uid)) {
			return denied();
		}
		List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
		List<Object> versions = new ArrayList<Object>();
		for (Version v : st.versions) {
			if (v.fid == f.id) {
				Map<String, Object> m = StubServer.map("id", v.id, "fid", v.fid, "hash", v.hash, "updatorId",
						v.updatorId, "createTime", v.createTime, "updateTime", v.updateTime);
				versions.add(m);
				records.add(m);
			}
		}
		for (Msg m : st.messages) {
			if (m.fid == f.id) {
				records.add(StubServer.map("id", m.id, "sender", m.sender, "message", m.message, "createTime",
						m.createTime, "updateTime", m.createTime));
			}
		}
		records.sort((a, b) -> String.valueOf(b.get("updateTime")).compareTo(String.valueOf(a.get("updateTime"))));
		int start = (int) req.longParam("start", 0), size = (int) req.longParam("pageSize", 20);
		int from = Math.min(records.size(), start);
		return StubServer.ok(StubServer.map("count", (long) records.size(), "fileVersions", versions, "fileRecords",
				records.subList(from, Math.min(records.size(), from + size)), "fileVersionAuth",
				canWrite(f, uid) ? 2 : 1));
	}

	Object saveMessage(StubServer.Req req, long uid) {
		F f = find(req.longParam("fid", 0));
		if (f == null) {
			return notFound();
		}
		if (!canRead(f, uid)) {
			return denied();
		}
		String text = req.param("message");
		if (text == null || text.trim().isEmpty()) {
			return StubServer.fail(400005, "empty message");
		}
		Msg m = new Msg();
		m.id = server.nextId();
		m.fid = f.id;
		m.sender = uid;
		m.message = text;
		m.createTime = now();
		st.messages.add(m);
		// the file's owner finds it in the message centre, which opens the file's records
		if (f.ownerId != uid) {
			com.google.gson.JsonObject body = new com.google.gson.JsonObject();
			body.addProperty("appName", f.appName);
			body.addProperty("fid", f.id);
			body.addProperty("pid", f.pid);
			MsgHandler.addMessage(server, f.ownerId, "gcd", "Network disk", f.name + ": " + text.replaceAll("<[^>]*>", ""),
					"openFileRecord", body);
		}
		long n = 0;
		for (Msg x : st.messages) {
			if (x.fid == f.id) {
				n++;
			}
		}
		return StubServer.ok(StubServer.map("fileMessage",
				StubServer.map("id", m.id, "sender", m.sender, "message", m.message, "createTime", m.createTime),
				"count", n));
	}
}
