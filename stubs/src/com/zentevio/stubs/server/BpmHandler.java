/* Part of the backend stand-in: the workflow (bpm) app. Categories, templates and seals come from stubs/data/bpm.json;
 * works, their actions, messages and attachments live in memory and change with every save, sign and message. */
package com.zentevio.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class BpmHandler {
	/** Status when the work or template asked for does not exist (the app shows status_error_str_404). */
	static final int NOT_FOUND = 404;
	/** Status when the user may not act on the work. */
	static final int FORBIDDEN = 403;
	/** Seal password wrong (BpmSelectSealActivity checks 660). */
	static final int SEAL_BAD_PASSWORD = 660;
	/** Texted code wrong for a seal that asks for one (BpmSealVcodeActivity checks 661). */
	static final int SEAL_BAD_CODE = 661;

	private static JsonObject bpm;
	private static final Map<Long, JsonObject> files = new LinkedHashMap<Long, JsonObject>();
	private static final Map<Long, byte[]> fileBytes = new LinkedHashMap<Long, byte[]>();
	private static final Map<String, Long> applies = new LinkedHashMap<String, Long>();

	public static void register(final StubServer s) throws Exception {
		// register runs again on every reset of the backend: start from the seed
		files.clear();
		fileBytes.clear();
		applies.clear();
		bpm = JsonParser.parseReader(new InputStreamReader(StubServer.open("bpm.json"), StandardCharsets.UTF_8))
				.getAsJsonObject();
		s.on("/bpm/cate/list/tmpl.json", req -> logged(req, () -> listCateTmpl()));
		s.on("/bpm/tmpl/load/tmpl.json", req -> logged(req, () -> {
			JsonObject t = tmpl(req.longParam("tmplid", 0));
			return t == null ? StubServer.fail(NOT_FOUND, "no such template")
					: StubServer.ok(StubServer.map("tmpl", t, "showorder", t.get("showorder")));
		}));
		for (String p : new String[] { "/bpm/work/v2/list/work.json", "/bpm/work/v2/liststart/work.json",
				"/bpm/work/v2/listdeal/work.json", "/bpm/work/status/work.json" }) {
			s.on(p, req -> logged(req, () -> listWorks(req)));
		}
		s.on("/bpm/work/load/work.json", req -> logged(req, () -> loadWork(req)));
		s.on("/bpm/work/save/work.json", req -> logged(req, () -> saveWork(s, req)));
		s.on("/bpm/work/sign/work.json", req -> logged(req, () -> signWork(req)));
		s.on("/bpm/work/load/transfer.json", req -> logged(req, () -> transfer(req)));
		s.on("/bpm/work/load/formula.json", req -> logged(req, () -> formula(req)));
		s.on("/bpm/work/message/work.json", req -> logged(req, () -> message(req)));
		s.on("/bpm/work/access/status.json", req -> logged(req, () -> accessStatus(req)));
		s.on("/bpm/attachment/copyFromGcdAttachment.gson", req -> logged(req, () -> copyFromGcd(s, req)));
		// the work file's copy among the user's app files on the disk, whose download the app then asks
		s.on("/bpm/attachment/copy2AppAttachment.gson", req -> logged(req, () -> {
			JsonObject f = files.get(req.longParam("fid", 0));
			byte[] b = f == null ? null : bytesOf(f);
			return b == null ? StubServer.fail(NOT_FOUND, "no such attachment")
					: StubServer.ok(StubServer.map("fid", GcdHandler.current.putFile(req.userId(), null,
							f.get("name").getAsString(), b, "1445").id, "name", f.get("name")));
		}));
		// a copy in the folder chosen on the user's disk, the root when none is given
		s.on("/bpm/attachment/copy2CloudDiskAttachment.gson", req -> logged(req, () -> {
			JsonObject f = files.get(req.longParam("fid", 0));
			byte[] b = f == null ? null : bytesOf(f);
			if (b == null) {
				return StubServer.fail(NOT_FOUND, "no such attachment");
			}
			GcdHandler disk = GcdHandler.current;
			GcdHandler.F copy = disk.putFile(req.userId(), disk.folder(req.userId(), req.param("pid")),
					req.param("name") != null ? req.param("name") : f.get("name").getAsString(), b, req.param("appName"));
			return copy == null ? GcdHandler.denied() : StubServer.ok(null);
		}));
		s.on("/bpm/breakPointUploadInitAction.json", req -> logged(req, () -> {
			long fid = s.nextId();
			JsonObject f = newFile(fid, null, null, 0, req.param("fileSuffix"));
			f.addProperty("random", req.longParam("random", 0));
			return StubServer.ok(StubServer.map("fid", fid, "random", req.longParam("random", 0),
					"file", StubServer.map("id", s.nextId())));
		}));
		s.on("/bpm/breakPointUploadAction.json", req -> logged(req, () -> {
			JsonObject f = files.get(req.longParam("fid", 0));
			StubServer.Upload up = req.files.get("file");
			if (f == null || up == null) {
				return StubServer.fail(NOT_FOUND, "no such upload");
			}
			f.addProperty("name", req.param("filename") != null ? req.param("filename") : up.fileName);
			f.addProperty("filesize", up.bytes.length);
			fileBytes.put(f.get("fid").getAsLong(), up.bytes);
			return StubServer.ok(StubServer.map("fid", f.get("fid")));
		}));
		s.on("/bpm/attach/download", req -> {
			byte[] b = fileBytes.get(req.longParam("fid", 0));
			return b == null ? StubServer.fail(NOT_FOUND, "no such file") : new StubServer.Raw(b, "application/octet-stream");
		});
		s.on("/bpm/seal/glimpse/seal.json", req -> logged(req, () -> {
			JsonArray seals = new JsonArray();
			for (JsonElement e : bpm.getAsJsonArray("seals")) {
				if (contains(e.getAsJsonObject().getAsJsonArray("owners"), req.userId())) {
					JsonObject seal = e.getAsJsonObject().deepCopy();
					seal.remove("password");
					seal.remove("owners");
					seals.add(seal);
				}
			}
			return StubServer.ok(StubServer.map("seals", seals));
		}));
		s.on("/bpm/seal/sms/seal.json", req -> logged(req, () -> {
			JsonObject seal = byId(bpm.getAsJsonArray("seals"), "sealId", req.longParam("sealId", 0));
			if (seal == null || !contains(seal.getAsJsonArray("owners"), req.userId())) {
				return StubServer.fail(FORBIDDEN, "no such seal");
			}
			// texted to the user's bound phone: kept with the codes texted for the secure login
			OsHandler.sentCodes(s).addProperty(String.valueOf(req.userId()),
					String.valueOf(100000 + new java.util.Random().nextInt(900000)));
			return StubServer.ok(new JsonObject());
		}));
		s.on("/bpm/seal/apply/seal.json", req -> logged(req, () -> {
			JsonObject seal = byId(bpm.getAsJsonArray("seals"), "sealId", req.longParam("sealId", 0));
			if (seal == null || !contains(seal.getAsJsonArray("owners"), req.userId())) {
				return StubServer.fail(FORBIDDEN, "no such seal");
			}
			if (seal.get("passCell").getAsBoolean()) {
				JsonElement code = OsHandler.sentCodes(s).get(String.valueOf(req.userId()));
				if (code == null || !code.getAsString().equals(req.param("password"))) {
					return StubServer.fail(SEAL_BAD_CODE, "wrong texted code");
				}
			} else if (!seal.get("password").getAsString().equals(req.param("password"))) {
				return StubServer.fail(SEAL_BAD_PASSWORD, "wrong seal password");
			}
			// The app accepts digits only as an apply id.
			String applyId = String.valueOf(s.nextId());
			applies.put(applyId, seal.get("sealId").getAsLong());
			return StubServer.ok(StubServer.map("applyId", applyId));
		}));
		s.on("/bpm/file/seal", req -> applies.containsKey(req.param("applyId")) ? new StubServer.Raw(sealImage(), "image/png")
				: StubServer.fail(NOT_FOUND, "no such seal use"));
	}

	/** The stamp a seal leaves: a plain red square. */
	static byte[] sealImage() throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xD32F2F));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	interface Body {
		Object run() throws Exception;
	}

	/** Every bpm call needs a logged-in user. */
	static Object logged(StubServer.Req req, Body body) throws Exception {
		return req.userId() == null ? StubServer.fail(OsHandler.NOT_LOGGED_IN, "not logged in") : body.run();
	}

	static Object listCateTmpl() {
		JsonArray cats = new JsonArray();
		for (JsonElement e : bpm.getAsJsonArray("categories")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			JsonArray tmpls = new JsonArray();
			for (JsonElement t : bpm.getAsJsonArray("tmpls")) {
				if (t.getAsJsonObject().get("catid").getAsLong() == c.get("catid").getAsLong()) {
					JsonObject brief = new JsonObject();
					brief.add("tmplid", t.getAsJsonObject().get("tmplid"));
					brief.add("catid", t.getAsJsonObject().get("catid"));
					brief.add("name", t.getAsJsonObject().get("name"));
					tmpls.add(brief);
				}
			}
			c.add("tmpls", tmpls);
			cats.add(c);
		}
		return StubServer.ok(StubServer.map("categories", cats));
	}

	static JsonObject tmpl(long tmplid) {
		return byId(bpm.getAsJsonArray("tmpls"), "tmplid", tmplid);
	}

	static JsonObject work(long wid) {
		return byId(bpm.getAsJsonArray("works"), "wid", wid);
	}

	/** The list a pager type asks for, as seen by user uid. */
	static boolean inList(JsonObject w, String type, long uid) {
		String action = str(w, "action");
		boolean mine = w.get("suid").getAsLong() == uid;
		boolean ended = action.startsWith("TERMINAL") || "CANCEL".equals(action);
		boolean pending = contains(w.getAsJsonArray("sendids"), uid) && !ended && !"DRAFT".equals(action);
		boolean toSign = contains(w.getAsJsonArray("signids"), uid) && !contains(w.getAsJsonArray("signedids"), uid)
				&& !contains(w.getAsJsonArray("unsignedids"), uid) && !ended;
		boolean handled = contains(w.getAsJsonArray("hauids"), uid);
		if ("DRAFT".equals(action)) {
			return mine && ("DRAFT".equals(type) || "ALL".equals(type));
		}
		switch (type) {
		case "HDL":
			return mine && !ended && !action.startsWith("BCK");
		case "BACK":
			return mine && action.startsWith("BCK");
		case "TERMINAL":
			return mine && ended;
		case "DRAFT":
			return false;
		case "PENDING":
			return pending;
		case "HDLD":
			return handled && !pending;
		case "SIGN":
			return toSign;
		case "SIGNED":
			return contains(w.getAsJsonArray("signedids"), uid) || contains(w.getAsJsonArray("unsignedids"), uid);
		case "STATUS":
			return contains(w.getAsJsonArray("_long_m_flag_stars"), String.valueOf(uid));
		case "OPENWORK":
			// works opened from another app's object (say a project): filtered in listWorks
			return mine || pending || handled || contains(w.getAsJsonArray("signids"), uid);
		default:
			return mine || pending || handled || contains(w.getAsJsonArray("signids"), uid);
		}
	}

	/** Whether the work was opened from the object that the request names (app id, object id and type). */
	static boolean openedFrom(JsonObject w, StubServer.Req req) {
		return str(w, "appid").equals(String.valueOf(req.param("appid")))
				&& str(w, "openid").equals(String.valueOf(req.param("openid")))
				&& str(w, "opentype").equals(String.valueOf(req.param("opentype")));
	}

	/** How many works, drafts aside, were opened from the object that the request names. */
	static int countOpenedFrom(StubServer.Req req) {
		int n = 0;
		for (JsonElement e : bpm.getAsJsonArray("works")) {
			JsonObject w = normalized(e.getAsJsonObject());
			if (!"DRAFT".equals(str(w, "action")) && openedFrom(w, req)) {
				n++;
			}
		}
		return n;
	}

	static Object listWorks(StubServer.Req req) {
		long uid = req.userId();
		JsonObject pager = req.param("pager") == null ? new JsonObject()
				: JsonParser.parseString(req.param("pager")).getAsJsonObject();
		String type = req.path.endsWith("/status/work.json") ? "STATUS"
				: pager.has("type") && !pager.get("type").isJsonNull() ? pager.get("type").getAsString()
						: String.valueOf(req.param("status"));
		long tmplid = pager.has("tmplid") && !pager.get("tmplid").isJsonNull() ? pager.get("tmplid").getAsLong() : 0;
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : bpm.getAsJsonArray("works")) {
			JsonObject w = normalized(e.getAsJsonObject());
			boolean opened = !"OPENWORK".equals(type) || openedFrom(w, req);
			if (inList(w, type, uid) && opened && (tmplid <= 0 || w.get("tmplid").getAsLong() == tmplid)) {
				found.add(w);
			}
		}
		found.sort((a, b) -> str(b, "cdate").compareTo(str(a, "cdate")));
		int offset = pager.has("offset") ? pager.get("offset").getAsInt() : 0;
		int step = pager.has("step") ? pager.get("step").getAsInt() : 30;
		JsonArray works = new JsonArray();
		Map<Long, Long> notify = new LinkedHashMap<Long, Long>();
		Map<Long, Integer> counts = new LinkedHashMap<Long, Integer>();
		for (int i = 0; i < found.size(); i++) {
			JsonObject w = found.get(i);
			if (i >= offset && i < offset + step) {
				works.add(listItem(w));
			}
			if (contains(w.getAsJsonArray("unread"), uid)) {
				notify.put(w.get("wid").getAsLong(), w.get("tmplid").getAsLong());
			}
			counts.merge(w.get("tmplid").getAsLong(), 1, Integer::sum);
		}
		pager.addProperty("qty", found.size());
		pager.addProperty("type", type);
		Map<String, Object> rt = new LinkedHashMap<String, Object>();
		rt.put("works", works);
		rt.put("pager", pager);
		rt.put("notifyWorks", notify);
		if ("TMPL".equals(str(pager, "mode"))) {
			Map<Long, List<Long>> catetmpl = new LinkedHashMap<Long, List<Long>>();
			Map<Long, String> names = new LinkedHashMap<Long, String>();
			// every category has its entry, an empty list when it holds no template
			for (JsonElement c : bpm.getAsJsonArray("categories")) {
				catetmpl.put(c.getAsJsonObject().get("catid").getAsLong(), new ArrayList<Long>());
			}
			for (JsonElement t : bpm.getAsJsonArray("tmpls")) {
				JsonObject tm = t.getAsJsonObject();
				catetmpl.computeIfAbsent(tm.get("catid").getAsLong(), k -> new ArrayList<Long>())
						.add(tm.get("tmplid").getAsLong());
				names.put(tm.get("tmplid").getAsLong(), tm.get("name").getAsString());
			}
			List<Object> groups = new ArrayList<Object>();
			for (Map.Entry<Long, Integer> c : counts.entrySet()) {
				groups.add(StubServer.map("name", c.getKey(), "numFound", c.getValue()));
			}
			rt.put("categories", bpm.getAsJsonArray("categories"));
			rt.put("catetmplmap", catetmpl);
			rt.put("tmplnamemap", names);
			rt.put("tmplpagers", StubServer.map("result", StubServer.map("totalGroup", groups.size(), "groupCounts", groups)));
		}
		return StubServer.ok(rt);
	}

	/** A work as the list shows it: no form values, messages or actions. */
	static JsonObject listItem(JsonObject w) {
		JsonObject item = w.deepCopy();
		item.remove("workvals");
		item.remove("messages");
		item.remove("actions");
		item.remove("unread");
		item.addProperty("_int_flag_att", w.getAsJsonArray("attachments").size());
		return item;
	}

	static Object loadWork(StubServer.Req req) {
		long uid = req.userId();
		JsonObject w = work(req.longParam("wid", 0));
		if (w == null) {
			return StubServer.fail(NOT_FOUND, "no such work");
		}
		w = normalized(w);
		if (!inList(w, "ALL", uid)) {
			return StubServer.fail(FORBIDDEN, "not your work");
		}
		remove(w.getAsJsonArray("unread"), uid);
		JsonObject t = tmpl(w.get("tmplid").getAsLong());
		JsonObject out = w.deepCopy();
		out.remove("unread");
		return StubServer.ok(StubServer.map("work", out, "tmpl", t, "showorder", t.get("showorder")));
	}

	/** Save, send, send back, cancel, terminate or keep as draft: the action of the posted work decides. */
	static Object saveWork(StubServer s, StubServer.Req req) {
		long uid = req.userId();
		JsonObject in = JsonParser.parseString(req.param("work")).getAsJsonObject();
		long wid = in.has("wid") && !in.get("wid").isJsonNull() ? in.get("wid").getAsLong() : 0;
		JsonObject w = wid > 0 ? work(wid) : null;
		if (wid > 0 && w == null) {
			return StubServer.fail(NOT_FOUND, "no such work");
		}
		if (tmpl(in.get("tmplid").getAsLong()) == null) {
			return StubServer.fail(NOT_FOUND, "no such template");
		}
		String action = str(in, "action");
		if (w == null) {
			w = new JsonObject();
			w.addProperty("wid", s.nextId());
			w.addProperty("suid", uid);
			bpm.getAsJsonArray("works").add(w);
		} else {
			normalized(w);
			boolean starter = w.get("suid").getAsLong() == uid;
			if (!starter && !contains(w.getAsJsonArray("sendids"), uid)) {
				return StubServer.fail(FORBIDDEN, "not your turn");
			}
		}
		normalized(w);
		// a START is the starter's own step, step 1, as the app and the seed number it
		int fidx = "START".equals(action) ? 1 : w.has("fidx") ? w.get("fidx").getAsInt() : 0;
		int nfidx = in.has("nfidx") ? in.get("nfidx").getAsInt() : 0;
		for (String k : new String[] { "tmplid", "name", "workvals", "reason" }) {
			if (in.has(k)) {
				w.add(k, in.get(k));
			}
		}
		w.add("attachments", attachments(in.getAsJsonArray("attachments"), w.get("wid").getAsLong()));
		w.addProperty("action", action);
		w.addProperty("auid", uid);
		w.addProperty("cdate", now());
		if ("DRAFT".equals(action)) {
			w.addProperty("fidx", 0);
		} else if ("START".equals(action) || "NEXT".equals(action) || action.startsWith("BCK")) {
			w.addProperty("fidx", nfidx);
			w.add("sendids", in.get("sendids"));
			w.add("sendmans", in.get("sendmans"));
			w.add("signids", in.has("signids") ? in.get("signids") : new JsonArray());
			w.add("signmans", in.has("signmans") ? in.get("signmans") : new JsonArray());
			w.add("signedids", new JsonArray());
			w.add("signedmans", new JsonArray());
			w.add("unsignedids", new JsonArray());
			w.add("unsignedmans", new JsonArray());
			w.add("unread", in.get("sendids").deepCopy());
			// each user it is sent to finds it in the message centre, and the plug-in's service refreshes its lists
			for (JsonElement to : w.getAsJsonArray("sendids")) {
				if (to.getAsLong() != uid) {
					JsonObject body = new JsonObject();
					body.addProperty("wid", w.get("wid").getAsLong());
					MsgHandler.addMessage(s, to.getAsLong(), "1445", "Workflow", userName(uid) + " sent you " + str(w, "name"),
							"bpm.work.detail", body);
					s.push().pushAppEvent(to.getAsLong(), "1445", "bpm.list.all", body);
				}
			}
		} else {
			// TERMINAL and CANCEL end the routing: nobody has the work in hand any more.
			w.add("sendids", new JsonArray());
			w.add("sendmans", new JsonArray());
		}
		if (!"DRAFT".equals(action)) {
			addUnique(w.getAsJsonArray("hauids"), uid);
		}
		// Every save is an action, a draft's too: the form takes the first action's actor as the starter.
		JsonObject a = new JsonObject();
		a.addProperty("wid", w.get("wid").getAsLong());
		a.addProperty("idx", fidx);
		a.addProperty("auid", uid);
		a.addProperty("action", action);
		a.addProperty("fidx", fidx);
		a.addProperty("nfidx", w.get("fidx").getAsInt());
		a.addProperty("reason", str(in, "reason"));
		a.addProperty("cdate", now());
		a.add("sendids", w.get("sendids"));
		signLists(w, a);
		w.getAsJsonArray("actions").add(a);
		w.addProperty("idx", w.getAsJsonArray("actions").size());
		if ("true".equals(req.param("isCopyForDraft"))) {
			JsonObject draft = w.deepCopy();
			draft.addProperty("wid", s.nextId());
			draft.addProperty("action", "DRAFT");
			draft.addProperty("fidx", 0);
			JsonObject kept = new JsonObject();
			kept.add("wid", draft.get("wid"));
			kept.addProperty("idx", 0);
			kept.addProperty("auid", uid);
			kept.addProperty("action", "DRAFT");
			kept.addProperty("reason", "");
			kept.addProperty("cdate", now());
			draft.add("actions", new JsonArray());
			draft.getAsJsonArray("actions").add(kept);
			draft.add("messages", new JsonArray());
			draft.add("sendids", new JsonArray());
			draft.add("unread", new JsonArray());
			bpm.getAsJsonArray("works").add(draft);
		}
		JsonObject out = w.deepCopy();
		out.remove("unread");
		return StubServer.ok(out);
	}

	/** Attachment records by fid: the stored name, size and suffix replace what the app sends. */
	static JsonArray attachments(JsonArray in, long wid) {
		JsonArray out = new JsonArray();
		if (in != null) {
			for (JsonElement e : in) {
				JsonElement fid = e.getAsJsonObject().get("fid");
				JsonObject f = fid == null || fid.isJsonNull() ? null : files.get(fid.getAsLong());
				if (f != null) {
					f.addProperty("wid", wid);
					out.add(f.deepCopy());
				}
			}
		}
		return out;
	}

	/** Countersign: NEXT_SIGN agrees, NEXT_UNSIGN disagrees; the flow does not move. */
	static Object signWork(StubServer.Req req) {
		long uid = req.userId();
		JsonObject in = JsonParser.parseString(req.param("work")).getAsJsonObject();
		JsonObject w = work(in.get("wid").getAsLong());
		if (w == null) {
			return StubServer.fail(NOT_FOUND, "no such work");
		}
		normalized(w);
		if (!contains(w.getAsJsonArray("signids"), uid)) {
			return StubServer.fail(FORBIDDEN, "not a countersigner");
		}
		String action = str(in, "action");
		String name = userName(uid);
		remove(w.getAsJsonArray("signedids"), uid);
		remove(w.getAsJsonArray("unsignedids"), uid);
		removeStr(w.getAsJsonArray("signedmans"), name);
		removeStr(w.getAsJsonArray("unsignedmans"), name);
		String list = "NEXT_SIGN".equals(action) ? "signed" : "unsigned";
		w.getAsJsonArray(list + "ids").add(uid);
		w.getAsJsonArray(list + "mans").add(name);
		w.addProperty("action", action);
		w.addProperty("auid", uid);
		addUnique(w.getAsJsonArray("hauids"), uid);
		JsonObject a = new JsonObject();
		a.addProperty("wid", w.get("wid").getAsLong());
		a.addProperty("idx", w.get("fidx").getAsInt());
		a.addProperty("auid", uid);
		a.addProperty("action", action);
		a.addProperty("fidx", w.get("fidx").getAsInt());
		a.addProperty("nfidx", w.get("fidx").getAsInt());
		a.addProperty("reason", "");
		a.addProperty("cdate", now());
		signLists(w, a);
		w.getAsJsonArray("actions").add(a);
		JsonObject out = w.deepCopy();
		out.remove("unread");
		return StubServer.ok(StubServer.map("work", out, "actions", out.get("actions")));
	}

	/** The next step of the posted work: the first target of its step's option, else the following step. */
	static Object transfer(StubServer.Req req) {
		JsonObject in = JsonParser.parseString(req.param("work")).getAsJsonObject();
		JsonObject t = tmpl(in.get("tmplid").getAsLong());
		if (t == null) {
			return StubServer.fail(NOT_FOUND, "no such template");
		}
		JsonArray flows = t.getAsJsonArray("flows");
		// Step 1 is the starter's own step, so a work not yet sent is at step 1.
		int fidx = in.has("fidx") && in.get("fidx").getAsInt() > 0 ? in.get("fidx").getAsInt() : 1;
		int next = fidx < flows.size() ? fidx + 1 : 0;
		if (fidx <= flows.size()) {
			JsonObject option = flows.get(fidx - 1).getAsJsonObject().getAsJsonObject("option");
			if (option != null && option.has("targets") && option.getAsJsonArray("targets").size() > 0) {
				next = option.getAsJsonArray("targets").get(0).getAsInt();
			}
		}
		return StubServer.ok(StubServer.map("nfidx", next));
	}

	/** Works out every FORMULA component of the posted work from the other values ([name] stands for a value). */
	static Object formula(StubServer.Req req) {
		JsonObject in = JsonParser.parseString(req.param("work")).getAsJsonObject();
		JsonObject t = tmpl(in.get("tmplid").getAsLong());
		if (t == null) {
			return StubServer.fail(NOT_FOUND, "no such template");
		}
		Map<String, String> byName = new LinkedHashMap<String, String>();
		JsonArray vals = in.getAsJsonArray("workvals");
		for (JsonElement c : t.getAsJsonArray("components")) {
			JsonObject com = c.getAsJsonObject();
			JsonObject v = vals == null ? null : byId(vals, "cidx", com.get("idx").getAsLong());
			byName.put(com.get("name").getAsString(), v == null ? "" : str(v, "value"));
		}
		JsonArray out = new JsonArray();
		for (JsonElement c : t.getAsJsonArray("components")) {
			JsonObject com = c.getAsJsonObject();
			if ("FORMULA".equals(str(com, "type"))) {
				String expr = str(com, "formula");
				for (Map.Entry<String, String> e : byName.entrySet()) {
					String v = e.getValue().trim().isEmpty() ? "0" : e.getValue().trim();
					expr = expr.replace("[" + e.getKey() + "]", "(" + v + ")");
				}
				double r = new Calc(expr).parse();
				JsonObject v = new JsonObject();
				v.add("cidx", com.get("idx"));
				v.addProperty("type", "FORMULA");
				v.addProperty("value", r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r));
				out.add(v);
			}
		}
		JsonObject w = new JsonObject();
		w.add("workvals", out);
		return StubServer.ok(StubServer.map("work", w));
	}

	static Object message(StubServer.Req req) {
		long uid = req.userId();
		JsonObject m = JsonParser.parseString(req.param("message")).getAsJsonObject();
		JsonObject w = work(m.get("wid").getAsLong());
		if (w == null) {
			return StubServer.fail(NOT_FOUND, "no such work");
		}
		normalized(w);
		if (!inList(w, "ALL", uid)) {
			return StubServer.fail(FORBIDDEN, "not your work");
		}
		m.addProperty("auid", uid);
		m.addProperty("cdate", now());
		w.getAsJsonArray("messages").add(m);
		return StubServer.ok(StubServer.map("message", m));
	}

	/** Star, unstar and urge, each for the user id given. */
	static Object accessStatus(StubServer.Req req) {
		JsonObject w = work(req.longParam("wid", 0));
		if (w == null) {
			return StubServer.fail(NOT_FOUND, "no such work");
		}
		normalized(w);
		JsonArray stars = w.getAsJsonArray("_long_m_flag_stars");
		if (req.param("star") != null) {
			removeStr(stars, req.param("star"));
			stars.add(req.param("star"));
		}
		if (req.param("unstar") != null) {
			removeStr(stars, req.param("unstar"));
		}
		if (req.param("urge") != null) {
			w.getAsJsonArray("_long_m_flag_urges").add(req.param("urge"));
			for (JsonElement e : w.getAsJsonArray("sendids")) {
				addUnique(w.getAsJsonArray("unread"), e.getAsLong());
			}
		}
		return StubServer.ok(null);
	}

	static Object copyFromGcd(StubServer s, StubServer.Req req) {
		long fid = s.nextId();
		JsonObject f = newFile(fid, req.longParam("fid", 0), req.param("name"), req.longParam("size", 0), req.param("ext"));
		f.addProperty("wid", req.longParam("wid", 0));
		return StubServer.ok(StubServer.map("attachment", StubServer.map("fid", fid, "wid", req.longParam("wid", 0))));
	}

	/** A work file's bytes: uploaded ones as stored, those taken from the disk as the disk file has them. */
	static byte[] bytesOf(JsonObject f) {
		byte[] b = fileBytes.get(f.get("fid").getAsLong());
		GcdHandler.F d = b != null || f.get("fileid").isJsonNull() ? null
				: GcdHandler.current.find(f.get("fileid").getAsLong());
		return d == null ? b : d.content;
	}

	static JsonObject newFile(long fid, Long fileid, String name, long size, String ext) {
		JsonObject f = new JsonObject();
		f.addProperty("fid", fid);
		f.addProperty("fileid", fileid);
		f.addProperty("name", name);
		f.addProperty("filesize", size);
		f.addProperty("filesuffix", ext);
		files.put(fid, f);
		return f;
	}

	/** Fills the lists a stored work must always have. */
	static JsonObject normalized(JsonObject w) {
		for (String k : new String[] { "sendids", "sendmans", "copyids", "copymans", "signids", "signmans", "signedids",
				"signedmans", "unsignedids", "unsignedmans", "attachments", "actions", "workvals", "messages", "hauids",
				"_long_m_flag_stars", "_long_m_flag_urges", "unread" }) {
			list(w, k);
		}
		if (!w.has("fidx")) {
			w.addProperty("fidx", 0);
		}
		if (!w.has("auid") || w.get("auid").isJsonNull()) {
			w.add("auid", w.get("suid"));
		}
		// every action carries the countersign lists of the step it sends to, empty where there are none
		for (JsonElement a : w.getAsJsonArray("actions")) {
			for (String k : SIGN_LISTS) {
				list(a.getAsJsonObject(), k);
			}
		}
		return w;
	}

	/** Gives the object an empty list under the key where it has none. */
	static void list(JsonObject o, String k) {
		if (!o.has(k) || !o.get(k).isJsonArray()) {
			o.add(k, new JsonArray());
		}
	}

	static final String[] SIGN_LISTS = { "signids", "signmans", "signedids", "signedmans", "unsignedids", "unsignedmans" };

	/** The action takes the work's countersign lists as they stand after it. */
	static void signLists(JsonObject w, JsonObject a) {
		for (String k : SIGN_LISTS) {
			a.add(k, w.get(k).deepCopy());
		}
	}

	static String userName(long uid) {
		JsonObject u = StubServer.get().findUser(uid);
		return u == null ? String.valueOf(uid) : u.get("name").getAsString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String str(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	static JsonObject byId(JsonArray a, String key, long id) {
		for (JsonElement e : a) {
			JsonElement v = e.getAsJsonObject().get(key);
			if (v != null && !v.isJsonNull() && v.getAsLong() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static boolean contains(JsonArray a, Object v) {
		if (a == null || v == null) {
			return false;
		}
		for (JsonElement e : a) {
			if (!(e instanceof JsonNull) && e.getAsString().equals(String.valueOf(v))) {
				return true;
			}
		}
		return false;
	}

	static void addUnique(JsonArray a, long v) {
		if (!contains(a, v)) {
			a.add(v);
		}
	}

	static void remove(JsonArray a, long v) {
		removeStr(a, String.valueOf(v));
	}

	static void removeStr(JsonArray a, String v) {
		for (int i = a.size() - 1; i >= 0; i--) {
			if (a.get(i).getAsString().equals(v)) {
				a.remove(i);
			}
		}
	}

	/** Arithmetic over numbers, + - * / and brackets. */
	static class Calc {
		final String s;
		int p;

		Calc(String s) {
			this.s = s.replace(" ", "");
		}

		double parse() {
			double v = sum();
			if (p != s.length()) {
				throw new IllegalArgumentException("bad formula: " + s);
			}
			return v;
		}

		double sum() {
			double v = product();
			while (p < s.length() && (s.charAt(p) == '+' || s.charAt(p) == '-')) {
				v = s.charAt(p++) == '+' ? v + product() : v - product();
			}
			return v;
		}

		double product() {
			double v = unit();
			while (p < s.length() && (s.charAt(p) == '*' || s.charAt(p) == '/')) {
				v = s.charAt(p++) == '*' ? v * unit() : v / unit();
			}
			return v;
		}

		double unit() {
			if (s.charAt(p) == '-') {
				p++;
				return -unit();
			}
			if (s.charAt(p) == '(') {
				p++;
				double v = sum();
				p++;
				return v;
			}
			int start = p;
			while (p < s.length() && (Character.isDigit(s.charAt(p)) || s.charAt(p) == '.')) {
				p++;
			}
			return Double.parseDouble(s.substring(start, p));
		}
	}
}
