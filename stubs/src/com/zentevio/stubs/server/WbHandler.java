/* Stand-in for the workbench's backend (paths under /wb/ on the web and upload hosts): each user's records (mail
 * conversations and OA approvals, votes, tasks, activities) with their folders, read state, stars and own tags;
 * mail drafts, sending, attachments in a small file store; the OA records' details, states, approving, polling,
 * ending, copying, history and replies. Every call carries one form field, jsonParams.
 * State lives in memory, seeded by replaying the mails and OA records of stubs/data/wb.json; every write shows in
 * later reads. */
package com.zentevio.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WbHandler {
	static final String P = "/wb/";
	static final String INBOX = "inbox", SENT = "sent", DRAFTS = "drafts", STARRED = "starred";
	static final String DEFAUT = "defaut", TRASH = "trash", SPAM = "spam", READED = "readed", UNREADED = "unreaded";
	static final List<String> FOLDERS = Arrays.asList(DEFAUT, TRASH, SPAM);
	static final List<String> READ = Arrays.asList(READED, UNREADED);
	/** Records of a folder or tag that count for the list (drafts and sent also from other folders' view). */
	static final String MAIL = "mail", APPROVAL = "approval", VOTE = "vote", TASK = "task", ACTIVITY = "activity";

	static class Att {
		String mailAttachmentId, fileName, type, contentType;
		Long size;
		transient String storageId;
	}

	static class Mail {
		String msgId, mailSeId, fromAddr, fromPerson, subject, plainText, htmlContent, replyMsgId, time;
		long senderUid;
		boolean draft;
		List<JsonObject> recipients = new ArrayList<JsonObject>();
		List<Att> atts = new ArrayList<Att>();
	}

	static class WbData {
		String wbDataId, type, objId, time;
		long uid;
		Set<String> tags = new LinkedHashSet<String>();
		Set<String> hidden = new LinkedHashSet<String>();
		Set<String> seen = new LinkedHashSet<String>();
	}

	static class Tag {
		String id, name;
		long uid;
		int showOrder;
	}

	static class Option {
		String id, option;
		int seq;
		Set<Long> voters = new LinkedHashSet<Long>();
	}

	static class Comment {
		String id, content, time;
		long fromUid;
		Set<Long> readers = new LinkedHashSet<Long>();
		List<Att> atts = new ArrayList<Att>();
	}

	static class Oa {
		long id, fromUid;
		String type, name, content, addr, priority, startTime, endTime, createTime, sendTime;
		String status, lastOperation, lastOperator, tmpId;
		boolean radio, secret, open, draft;
		int maxVoteNum = 2;
		List<Long> to = new ArrayList<Long>(), cc = new ArrayList<Long>(), bcc = new ArrayList<Long>();
		Map<Long, Boolean> handled = new LinkedHashMap<Long, Boolean>();
		List<Option> options = new ArrayList<Option>();
		List<Comment> comments = new ArrayList<Comment>();
		List<Att> atts = new ArrayList<Att>();
		List<String[]> log = new ArrayList<String[]>();
	}

	static class Seed {
		List<JsonObject> mails = new ArrayList<JsonObject>();
		List<JsonObject> oas = new ArrayList<JsonObject>();
		List<JsonObject> tags = new ArrayList<JsonObject>();
	}

	private final StubServer server;
	private final List<Mail> mails = new ArrayList<Mail>();
	private final List<WbData> records = new ArrayList<WbData>();
	private final List<Tag> tags = new ArrayList<Tag>();
	private final List<Oa> oas = new ArrayList<Oa>();
	private final Map<String, byte[]> storage = new HashMap<String, byte[]>();
	private final Map<String, String> storageNames = new HashMap<String, String>();
	/** attachments uploaded for an OA record not saved yet, by its tmpId */
	private final Map<String, List<Att>> tmpAtts = new HashMap<String, List<Att>>();
	private final Map<String, Att> atts = new HashMap<String, Att>();
	/** Off while the seed is replayed: only what is sent later makes app messages. */
	private boolean live;

	private WbHandler(StubServer server) throws Exception {
		this.server = server;
		Seed seed = StubServer.GSON.fromJson(new InputStreamReader(StubServer.open("wb.json"), StandardCharsets.UTF_8),
				Seed.class);
		for (JsonObject t : seed.tags) {
			Tag tag = new Tag();
			tag.id = t.get("id").getAsString();
			tag.name = t.get("name").getAsString();
			tag.uid = t.get("uid").getAsLong();
			tag.showOrder = tags.size();
			tags.add(tag);
		}
		for (JsonObject m : seed.mails) {
			String time = m.has("time") ? m.get("time").getAsString() : now();
			if (m.has("replyTo")) {
				// a reply to the earlier seed mail of that subject, in its conversation
				for (Mail earlier : mails) {
					if (str(m, "replyTo").equals(earlier.subject)) {
						m.getAsJsonObject("vo").addProperty("replyMsgId", earlier.msgId);
					}
				}
			}
			if (m.has("fromAddr")) {
				receive(str(m, "fromAddr"), str(m, "fromPerson"), m.getAsJsonObject("vo"), time);
			} else {
				send(m.get("fromUid").getAsLong(), m.getAsJsonObject("vo"), time);
			}
		}
		for (JsonObject o : seed.oas) {
			sendOa(o.get("fromUid").getAsLong(), o.get("type").getAsString(), o.getAsJsonObject("form"), false);
		}
		live = true;
	}

	public static void register(StubServer s) throws Exception {
		final WbHandler h = new WbHandler(s);
		s.on(P + "main/ajaxDataFilter", h.auth(h::dataFilter));
		s.on(P + "main/folderListGet.action", h.auth(h::folderList));
		s.on(P + "main/ajaxWbRecordGet", h.auth(h::recordGet));
		s.on(P + "main/ajaxCfgsGet", h.auth(h::cfgs));
		s.on(P + "main/ajaxTagAlter", h.auth(h::tagAlter));
		s.on(P + "main/ajaxTagAdd", h.auth(h::tagAdd));
		s.on(P + "main/ajaxPdel", h.auth(h::pdel));
		s.on(P + "main/ajaxPdelByTag", h.auth(h::pdelByTag));
		s.on(P + "main/commonUploadInit", h.auth(h::uploadInit));
		s.on(P + "main/commonUpload", h.auth(h::upload));
		s.on(P + "main/commonFileAbort", h.auth(h::abort));
		s.on(P + "main/ajaxGcdToStorage", h.auth(h::gcdToStorage));
		s.on(P + "mail/ajaxSmtpAccountGet", h.auth(h::smtpAccounts));
		s.on(P + "mail/ajaxMailsGet", h.auth(h::mailsGet));
		s.on(P + "mail/ajaxgrpGet", h.auth(h::grpGet));
		s.on(P + "mail/ajaxDetailsGetBySe", h.auth(h::detailsGetBySe));
		s.on(P + "mail/ajaxPersistDraft", h.auth(h::persistDraft));
		s.on(P + "mail/ajaxSendMail", h.auth(h::sendMail));
		s.on(P + "mail/ajaxAttachmentAdd", h.auth(h::attachmentAdd));
		s.on(P + "mail/ajaxAttachmentDel", h.auth(h::attachmentDel));
		s.on(P + "mail/ajaxAttachmentOpen", h.auth(h::attachmentOpen));
		s.on(P + "mail/attachmentDownload.json", h.auth(h::attachmentDownload));
		s.on(P + "mail/ajaxAttachment2Gcd", h.auth(h::attachment2Gcd));
		s.on(P + "mail/ajaxMailMoveToDel", h.auth((req, uid) -> h.mailRemove(req, uid, false)));
		s.on(P + "mail/ajaxMailDel", h.auth((req, uid) -> h.mailRemove(req, uid, true)));
		s.on(P + "mail/ajaxMailMarkRead", h.auth(h::markRead));
		for (String t : new String[] { APPROVAL, VOTE, TASK, ACTIVITY }) {
			s.on(P + t + "/ajaxInfoGet", h.auth((req, uid) -> h.oaInfo(req, uid, t)));
			s.on(P + t + "/ajaxStatusGet", h.auth((req, uid) -> h.oaStatus(req, uid, t)));
			s.on(P + t + "/ajaxEnd", h.auth((req, uid) -> h.oaEnd(req, uid, t)));
			s.on(P + t + "/ajaxCopy", h.auth((req, uid) -> h.oaCopy(req, uid, t)));
			s.on(P + t + "/ajaxOrigInfoGet", h.auth((req, uid) -> h.oaOrig(req, uid, t)));
			s.on(P + t + "/ajaxSend", h.auth((req, uid) -> h.oaSend(req, uid, t, false)));
			s.on(P + t + "/ajaxSaveDraft", h.auth((req, uid) -> h.oaSend(req, uid, t, true)));
			s.on(P + t + "/uploadFile.json", h.auth((req, uid) -> h.oaAttach(req, uid, t, false)));
			s.on(P + t + "/comment/uploadLocalFile.json", h.auth((req, uid) -> h.oaAttach(req, uid, t, true)));
			s.on(P + t + "/ajaxAttachmentGet", h.auth((req, uid) -> h.oaAttachments(req, uid)));
			s.on(P + t + "/ajaxAttachmentRemove", h.auth((req, uid) -> h.oaAttachmentRemove(req, uid, false)));
			s.on(P + t + "/ajaxAttachmentAppFileGet", h.auth((req, uid) -> h.oaAppFile(req, uid)));
			s.on(P + t + "/ajaxAttachmentUpload2Gcd", h.auth(h::attachment2Gcd));
			s.on(P + t + "/ajaxLogCountGet", h.auth((req, uid) -> h.oaLogCount(req, uid)));
			s.on(P + t + "/ajaxLogGet", h.auth((req, uid) -> h.oaLog(req, uid)));
			s.on(P + t + "/comment/ajaxGet", h.auth((req, uid) -> h.commentsGet(req, uid)));
			s.on(P + t + "/comment/ajaxRead", h.auth((req, uid) -> h.commentRead(req, uid)));
			s.on(P + t + "/comment/ajaxAttachmentGet", h.auth((req, uid) -> h.commentAttachments(req, uid)));
			s.on(P + t + "/comment/ajaxSend", h.auth((req, uid) -> h.commentSend(req, uid)));
			s.on(P + t + "/comment/ajaxAttachmentRemove", h.auth((req, uid) -> h.oaAttachmentRemove(req, uid, true)));
		}
		s.on(P + "approval/ajaxApprove", h.auth(h::approve));
		s.on(P + "vote/ajaxPollInfoGet", h.auth(h::pollInfo));
		s.on(P + "vote/ajaxPoll", h.auth(h::poll));
		s.on(P + "task/downloadAttachment.action", h.auth(h::oaDownload));
		s.on(P + "task/downloadThumbnail.action", h.auth(h::oaDownload));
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

	/** The reply of the *Ret types: the envelope with the fields beside it. */
	static Map<String, Object> ret(Object... kv) {
		Map<String, Object> m = ok0();
		m.putAll(StubServer.map(kv));
		return m;
	}

	/** A refusal whose data is an empty object, for the replies whose data the app reads as a JSON object. */
	static Map<String, Object> fail0(int status, String description) {
		Map<String, Object> m = StubServer.fail(status, description);
		m.put("data", new LinkedHashMap<String, Object>());
		return m;
	}

	/** A success whose data is an empty object (the app reads most replies' data as a JSON object). */
	static Map<String, Object> ok0() {
		return StubServer.ok(new LinkedHashMap<String, Object>());
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String str(JsonObject o, String k) {
		return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
	}

	static List<String> strs(JsonObject o, String k) {
		List<String> out = new ArrayList<String>();
		if (o != null && o.has(k) && o.get(k).isJsonArray()) {
			for (JsonElement e : o.getAsJsonArray(k)) {
				if (!e.isJsonNull()) {
					out.add(e.getAsString());
				}
			}
		}
		return out;
	}

	/** A vote's options as written, blank ones (the editor's empty last row) left out. */
	static List<String> options(JsonObject form) {
		List<String> out = strs(form, "options");
		out.removeIf(t -> t.trim().isEmpty());
		return out;
	}

	static List<Long> longs(JsonObject o, String k) {
		List<Long> out = new ArrayList<Long>();
		for (String s : strs(o, k)) {
			out.add((long) Double.parseDouble(s));
		}
		return out;
	}

	// ---------------------------------------------------------------- people

	JsonObject user(long uid) {
		return server.findUser(uid);
	}

	Long uidOfAddr(String addr) {
		for (JsonElement e : server.data().getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (addr != null && addr.trim().equalsIgnoreCase(str(u, "zentevioEmail"))) {
				return u.get("userId").getAsLong();
			}
		}
		return null;
	}

	/** A user as the app's WbUser reads it. */
	Map<String, Object> wbUser(long uid) {
		JsonObject u = user(uid);
		if (u == null) {
			return StubServer.map("uid", uid, "name", "", "email", "");
		}
		return StubServer.map("uid", uid, "name", str(u, "name"), "zentevioName", str(u, "name"), "email",
				str(u, "zentevioEmail"), "zentevioEmail", str(u, "zentevioEmail"), "userAccount", str(u, "userAccount"),
				"avatarSmall", str(u, "avatarSmall"), "avatarBig", str(u, "avatarBig"), "userType",
				u.get("userType").getAsInt(), "userStatus", 1);
	}

	List<Object> wbUsers(List<Long> uids) {
		List<Object> out = new ArrayList<Object>();
		for (Long u : uids) {
			out.add(wbUser(u));
		}
		return out;
	}

	// ---------------------------------------------------------------- records

	WbData record(String wbDataId, long uid) {
		for (WbData d : records) {
			if (d.wbDataId.equals(wbDataId) && d.uid == uid) {
				return d;
			}
		}
		return null;
	}

	WbData recordOf(long uid, String type, String objId) {
		for (WbData d : records) {
			if (d.uid == uid && d.type.equals(type) && d.objId.equals(objId)) {
				return d;
			}
		}
		return null;
	}

	/** The user's record of a conversation or OA record, made on first use, put in a folder. */
	WbData ensureRecord(long uid, String type, String objId, String label, boolean read, String time) {
		WbData d = recordOf(uid, type, objId);
		if (d == null) {
			d = new WbData();
			d.wbDataId = "wb" + server.nextId();
			d.uid = uid;
			d.type = type;
			d.objId = objId;
			d.tags.add(DEFAUT);
			records.add(d);
		}
		d.tags.add(label);
		setOne(d, READ, read ? READED : UNREADED);
		if (!d.tags.contains(TRASH) && !d.tags.contains(SPAM)) {
			setOne(d, FOLDERS, DEFAUT);
		} else if (INBOX.equals(label)) {
			// a new mail brings the conversation back from the trash
			setOne(d, FOLDERS, DEFAUT);
		}
		d.time = time;
		return d;
	}

	static void setOne(WbData d, List<String> group, String tag) {
		d.tags.removeAll(group);
		d.tags.add(tag);
	}

	List<Mail> visibleMails(WbData d) {
		List<Mail> out = new ArrayList<Mail>();
		if (MAIL.equals(d.type)) {
			for (Mail m : mails) {
				if (m.mailSeId.equals(d.objId) && !d.hidden.contains(m.msgId) && (!m.draft || m.senderUid == d.uid)) {
					out.add(m);
				}
			}
		}
		return out;
	}

	Oa oa(String id) {
		for (Oa o : oas) {
			if (String.valueOf(o.id).equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** A record as the app's WbRecord reads it. */
	Map<String, Object> wbRecord(WbData d) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		String title = "", sub = "", desc = "", inSent = "", inDraft = "";
		boolean attach = false;
		List<Object> senders = new ArrayList<Object>(), recs = new ArrayList<Object>();
		long num = 0, unread = 0;
		if (MAIL.equals(d.type)) {
			List<Mail> ms = visibleMails(d);
			for (Mail m : ms) {
				// the mails of the conversation; a draft not sent yet is not one of them
				num += m.draft ? 0 : 1;
				title = m.subject == null ? "" : m.subject;
				sub = m.plainText == null ? "" : m.plainText;
				attach |= !m.atts.isEmpty();
				senders.add(StubServer.map("addr", m.fromAddr, "person", m.fromPerson));
				recs = new ArrayList<Object>(m.recipients);
				if (!d.seen.contains(m.msgId) && m.senderUid != d.uid) {
					unread++;
				}
				// the user's last mail (sent, or the draft) gives the sent and drafts rows their line and names
				if (m.senderUid == d.uid) {
					desc = sub;
					List<String> names = new ArrayList<String>();
					for (JsonObject rec : m.recipients) {
						String person = str(rec, "person");
						names.add(person == null || person.isEmpty() ? str(rec, "addr") : person);
					}
					if (m.draft) {
						inDraft = String.join(",", names);
					} else {
						inSent = String.join(",", names);
					}
				}
			}
		} else {
			Oa o = oa(d.objId);
			if (o != null) {
				title = o.name;
				sub = o.content == null ? "" : o.content;
				attach = !o.atts.isEmpty();
				senders.add(StubServer.map("addr", str(user(o.fromUid), "zentevioEmail"), "person",
						str(user(o.fromUid), "name")));
				num = 1;
				desc = sub;
				List<String> names = new ArrayList<String>();
				for (Long to : o.to) {
					names.add(str(user(to), "name"));
				}
				inSent = inDraft = String.join(",", names);
			}
		}
		r.put("wbDataId", d.wbDataId);
		r.put("type", d.type);
		r.put("objId", d.objId);
		r.put("num", num);
		r.put("unReadedNum", unread);
		r.put("maintitle", title);
		r.put("subtitle", sub.length() > 60 ? sub.substring(0, 60) : sub);
		r.put("displayDate", d.time);
		r.put("formatedDate", d.time == null ? "" : d.time.substring(5, 16));
		r.put("tags", new ArrayList<String>(d.tags));
		r.put("readed", !d.tags.contains(UNREADED));
		r.put("starred", d.tags.contains(STARRED));
		r.put("draft", d.tags.contains(DRAFTS));
		r.put("hasAttachment", attach);
		r.put("senders", senders);
		r.put("lastMailRecs", recs);
		r.put("members", "");
		r.put("lastSentDraftDesc", desc.length() > 60 ? desc.substring(0, 60) : desc);
		r.put("membersInSent", inSent);
		r.put("membersInDraft", inDraft);
		return r;
	}

	boolean inFolder(WbData d, String tagSelect) {
		if (tagSelect == null || tagSelect.isEmpty()) {
			return !d.tags.contains(TRASH) && !d.tags.contains(SPAM);
		}
		if (TRASH.equals(tagSelect) || SPAM.equals(tagSelect)) {
			return d.tags.contains(tagSelect);
		}
		return d.tags.contains(tagSelect) && d.tags.contains(DEFAUT);
	}

	List<WbData> userRecords(long uid, String tagSelect, String type, JsonObject query) {
		String kw = query == null ? null : str(query, "keyword");
		List<String> alsoTags = strs(query, "tags");
		List<WbData> out = new ArrayList<WbData>();
		for (WbData d : records) {
			if (d.uid != uid || !inFolder(d, tagSelect) || (type != null && !type.isEmpty() && !type.equals(d.type))) {
				continue;
			}
			if (!d.tags.containsAll(alsoTags)) {
				continue;
			}
			Map<String, Object> r = wbRecord(d);
			if (kw != null && !kw.isEmpty() && !(String.valueOf(r.get("maintitle")) + " " + r.get("subtitle"))
					.toLowerCase().contains(kw.toLowerCase())) {
				continue;
			}
			if (MAIL.equals(d.type) && visibleMails(d).isEmpty()) {
				continue;
			}
			out.add(d);
		}
		out.sort((a, b) -> String.valueOf(b.time).compareTo(String.valueOf(a.time)));
		return out;
	}

	Object dataFilter(StubServer.Req req, long uid) {
		JsonObject j = req.jsonParams();
		String tagSelect = str(j, "tagSelect");
		JsonObject query = j.has("advancedQuery") && j.get("advancedQuery").isJsonObject()
				? j.getAsJsonObject("advancedQuery") : null;
		List<WbData> all = userRecords(uid, tagSelect, str(j, "wbDataType"), query);
		int start = j.has("start") ? j.get("start").getAsInt() : 0;
		int size = j.has("pageSize") ? j.get("pageSize").getAsInt() : 20;
		List<Object> page = new ArrayList<Object>();
		for (int i = Math.max(0, start); i < Math.min(all.size(), start + size); i++) {
			page.add(wbRecord(all.get(i)));
		}
		return ret("wbRecords", page, "tagSelect", tagSelect, "wbDataType", str(j, "wbDataType"), "statusLabel", "",
				"advancedQuery", query);
	}

	Map<String, Object> count(String id, String name, long uid, boolean unreadOnly, int order) {
		long n = 0;
		for (WbData d : records) {
			if (d.uid == uid && inFolder(d, id) && (!unreadOnly || d.tags.contains(UNREADED))) {
				n++;
			}
		}
		return StubServer.map("id", id, "name", name, "count", n, "showOrder", order);
	}

	Object folderList(StubServer.Req req, long uid) {
		List<Object> own = new ArrayList<Object>();
		for (Tag t : tags) {
			if (t.uid == uid) {
				own.add(count(t.id, t.name, uid, false, t.showOrder));
			}
		}
		Map<String, Object> inbox = count(INBOX, "Inbox", uid, true, 0);
		return StubServer.ok(StubServer.map("totalUnread", inbox.get("count"), "tags", own, "inbox", inbox, "sent",
				count(SENT, "Sent", uid, false, 1), "starred", count(STARRED, "Starred", uid, false, 2), "drafts",
				count(DRAFTS, "Drafts", uid, false, 3), "trash", count(TRASH, "Trash", uid, false, 4), "spam",
				count(SPAM, "Spam", uid, false, 5)));
	}

	Object recordGet(StubServer.Req req, long uid) {
		WbData d = record(str(req.jsonParams(), "wbDataId"), uid);
		return ret("wbRecord", d == null ? null : wbRecord(d));
	}

	Object cfgs(StubServer.Req req, long uid) {
		return ret("mailSign", "", "wbUser", wbUser(uid), "userMailConfig",
				StubServer.map("zentevioUserId", uid, "defaultSmtp", "default", "replyWithContent", true, "subjectLang",
						str(user(uid), "subjectLang")),
				"wbNormalCfg", StubServer.map("isSign", false, "signContent", ""), "etcPopVos", new ArrayList<Object>());
	}

	Object tagAlter(StubServer.Req req, long uid) {
		JsonObject j = req.jsonParams();
		List<String> ids = strs(j, "wbDataIds");
		JsonArray checks = j.has("tagCheckInfos") ? j.getAsJsonArray("tagCheckInfos") : new JsonArray();
		for (String id : ids) {
			WbData d = record(id, uid);
			if (d == null) {
				return StubServer.fail(404101, "no such record");
			}
			for (JsonElement e : checks) {
				String tag = str(e.getAsJsonObject(), "tagId");
				boolean on = e.getAsJsonObject().get("checked").getAsBoolean();
				if (DRAFTS.equals(tag) || SENT.equals(tag)) {
					return StubServer.fail(400101, "drafts and sent cannot be set by hand");
				}
				if (FOLDERS.contains(tag)) {
					setOne(d, FOLDERS, on ? tag : DEFAUT);
				} else if (READ.contains(tag)) {
					setOne(d, READ, on == READED.equals(tag) ? READED : UNREADED);
					if (d.tags.contains(READED)) {
						for (Mail m : visibleMails(d)) {
							d.seen.add(m.msgId);
						}
					} else {
						d.seen.clear();
					}
				} else if (on) {
					d.tags.add(tag);
				} else {
					d.tags.remove(tag);
				}
			}
		}
		return ret("tagCheckInfos", checks, "wbDataIds", ids);
	}

	Object tagAdd(StubServer.Req req, long uid) {
		String name = str(req.jsonParams(), "name");
		if (name == null || name.trim().isEmpty()) {
			return fail0(400102, "empty tag name");
		}
		for (Tag t : tags) {
			if (t.uid == uid && t.name.equals(name.trim())) {
				return fail0(10, "tag exists");
			}
		}
		Tag t = new Tag();
		t.id = "tag" + server.nextId();
		t.name = name.trim();
		t.uid = uid;
		t.showOrder = tags.size();
		tags.add(t);
		return ret("newMmenu", StubServer.map("tagId", t.id, "tagName", t.name));
	}

	Object pdel(StubServer.Req req, long uid) {
		for (String id : strs(req.jsonParams(), "wbDataIds")) {
			WbData d = record(id, uid);
			if (d != null) {
				records.remove(d);
			}
		}
		return ok0();
	}

	Object pdelByTag(StubServer.Req req, long uid) {
		String tag = str(req.jsonParams(), "tag");
		records.removeIf(d -> d.uid == uid && d.tags.contains(tag));
		return ok0();
	}

	// ---------------------------------------------------------------- mail

	Object smtpAccounts(StubServer.Req req, long uid) {
		return ret("smtpAccounts", Arrays.asList(StubServer.map("id", "default", "mailAddr",
				str(user(uid), "zentevioEmail"), "dft", true)));
	}

	Mail mail(String msgId) {
		for (Mail m : mails) {
			if (m.msgId.equals(msgId)) {
				return m;
			}
		}
		return null;
	}

	/** A mail as the app's MailDetailVo reads it, seen from the user's record d. */
	Map<String, Object> vo(Mail m, WbData d) {
		List<Object> as = new ArrayList<Object>();
		for (Att a : m.atts) {
			as.add(a);
		}
		return StubServer.map("msgId", m.msgId, "mailSeId", m.mailSeId, "wbDataId", d == null ? null : d.wbDataId,
				"mailFrom", StubServer.map("addr", m.fromAddr, "person", m.fromPerson), "recipients", m.recipients,
				"subject", m.subject, "plainText", m.plainText, "htmlContent", m.htmlContent, "attachmentVos", as,
				"draft", m.draft, "seen", d == null || d.seen.contains(m.msgId) || m.senderUid == d.uid, "replyMsgId",
				m.replyMsgId, "startTime", m.time, "updateTime", m.time, "detailFormatedDate", m.time,
				"detailFormatedDate2", m.time, "smtpAccountId", "default");
	}

	Object mailsGet(StubServer.Req req, long uid) {
		JsonObject j = req.jsonParams();
		WbData d = record(str(j, "wbDataId"), uid);
		if (d == null) {
			return StubServer.fail(404101, "no such record");
		}
		List<String> ids = strs(j, "msgIds");
		List<Object> out = new ArrayList<Object>();
		for (Mail m : visibleMails(d)) {
			if (ids.isEmpty() || ids.contains(m.msgId)) {
				out.add(vo(m, d));
				d.seen.add(m.msgId);
			}
		}
		if (ids.isEmpty()) {
			// asked by conversation alone: the newest mail first
			java.util.Collections.reverse(out);
		}
		refreshRead(d);
		return ret("mailDetailVos", out);
	}

	void refreshRead(WbData d) {
		boolean all = true;
		for (Mail m : visibleMails(d)) {
			all &= d.seen.contains(m.msgId) || m.senderUid == d.uid;
		}
		setOne(d, READ, all ? READED : UNREADED);
	}

	Map<String, Object> session(WbData d) {
		List<String> ids = new ArrayList<String>();
		String title = "";
		for (Mail m : visibleMails(d)) {
			ids.add(m.msgId);
			title = m.subject;
		}
		return StubServer.map("id", d.objId, "mails", ids, "title", title, "identifyTitle", title, "wbDataId",
				d.wbDataId, "createTime", d.time, "updateTime", d.time);
	}

	Object grpGet(StubServer.Req req, long uid) {
		WbData d = record(str(req.jsonParams(), "wbDataId"), uid);
		return d == null ? StubServer.fail(404101, "no such record") : ret("mailSession", session(d));
	}

	Object detailsGetBySe(StubServer.Req req, long uid) {
		WbData d = record(str(req.jsonParams(), "wbDataId"), uid);
		if (d == null) {
			return StubServer.fail(404101, "no such record");
		}
		List<Object> out = new ArrayList<Object>();
		for (Mail m : visibleMails(d)) {
			out.add(vo(m, d));
		}
		return ret("mailSession", session(d), "mailDetailVos", out);
	}

	/** Makes or updates the user's draft; its conversation holds just the draft. */
	Mail draftOf(long uid, JsonObject j) {
		Mail m = str(j, "msgId") == null ? null : mail(str(j, "msgId"));
		if (m == null || !m.draft || m.senderUid != uid) {
			m = new Mail();
			m.msgId = "msg" + server.nextId();
			m.mailSeId = "se" + server.nextId();
			m.draft = true;
			m.senderUid = uid;
			mails.add(m);
		}
		fill(m, uid, j);
		m.time = now();
		return m;
	}

	void fill(Mail m, long uid, JsonObject j) {
		JsonObject u = user(uid);
		m.fromAddr = str(u, "zentevioEmail");
		m.fromPerson = str(u, "name");
		m.subject = str(j, "subject");
		m.plainText = str(j, "plainText");
		m.htmlContent = str(j, "htmlContent");
		m.replyMsgId = str(j, "replyMsgId");
		m.recipients.clear();
		if (j.has("recipients") && j.get("recipients").isJsonArray()) {
			for (JsonElement e : j.getAsJsonArray("recipients")) {
				m.recipients.add(e.getAsJsonObject());
			}
		}
	}

	Object persistDraft(StubServer.Req req, long uid) {
		JsonObject j = req.jsonParams();
		Mail m = draftOf(uid, j);
		WbData d = ensureRecord(uid, MAIL, m.mailSeId, DRAFTS, true, m.time);
		return ret("wbDataId", d.wbDataId, "draftId", m.msgId, "updateTimeMs", System.currentTimeMillis());
	}

	/** Sends the mail: the sender's record goes to sent, each recipient who is a user gets it in the inbox. */
	Map<String, Object> send(long uid, JsonObject j, String time) {
		Mail draft = str(j, "msgId") == null ? null : mail(str(j, "msgId"));
		Mail m;
		if (draft != null && draft.draft && draft.senderUid == uid) {
			m = draft;
			WbData dd = recordOf(uid, MAIL, draft.mailSeId);
			if (dd != null) {
				records.remove(dd);
			}
		} else {
			m = new Mail();
			m.msgId = "msg" + server.nextId();
			m.senderUid = uid;
			mails.add(m);
		}
		fill(m, uid, j);
		m.draft = false;
		m.time = time;
		Mail replied = m.replyMsgId == null ? null : mail(m.replyMsgId);
		m.mailSeId = replied != null ? replied.mailSeId : "se" + server.nextId();
		WbData mine = ensureRecord(uid, MAIL, m.mailSeId, SENT, true, time);
		mine.seen.add(m.msgId);
		List<Object> notMembers = new ArrayList<Object>();
		for (JsonObject r : m.recipients) {
			Long to = uidOfAddr(str(r, "addr"));
			if (to == null) {
				notMembers.add(r);
			} else if (to != uid) {
				arrived(to, ensureRecord(to, MAIL, m.mailSeId, INBOX, false, time), uid, m.subject,
						StubServer.map("msgId", m.msgId, "mailSeId", m.mailSeId));
			}
		}
		return ret("wbRecord", wbRecord(mine), "mailId", m.msgId, "mailSession", session(mine), "mailDetailVo",
				vo(m, mine), "notMembers", notMembers);
	}

	/** A mail from outside the company arriving for the users among its recipients. */
	void receive(String fromAddr, String fromPerson, JsonObject j, String time) {
		Mail m = new Mail();
		m.msgId = "msg" + server.nextId();
		m.mailSeId = "se" + server.nextId();
		m.senderUid = 0;
		fill(m, 0, j);
		m.fromAddr = fromAddr;
		m.fromPerson = fromPerson;
		m.time = time;
		mails.add(m);
		for (JsonObject r : m.recipients) {
			Long to = uidOfAddr(str(r, "addr"));
			if (to != null) {
				ensureRecord(to, MAIL, m.mailSeId, INBOX, false, time);
			}
		}
	}

	Object sendMail(StubServer.Req req, long uid) {
		JsonObject j = req.jsonParams();
		if (!j.has("recipients") || j.getAsJsonArray("recipients").size() == 0) {
			return StubServer.fail(400104, "no recipient");
		}
		return send(uid, j, now());
	}

	Object attachmentAdd(StubServer.Req req, long uid) {
		JsonObject j = req.jsonParams();
		Mail m = draftOf(uid, j);
		ensureRecord(uid, MAIL, m.mailSeId, DRAFTS, true, m.time);
		List<Att> added = new ArrayList<Att>();
		if (j.has("attachmentVos") && j.get("attachmentVos").isJsonArray()) {
			for (JsonElement e : j.getAsJsonArray("attachmentVos")) {
				JsonObject a = e.getAsJsonObject();
				String sid = str(a, "sid");
				if (sid == null || !storage.containsKey(normalize(sid))) {
					continue;
				}
				Att att = new Att();
				att.mailAttachmentId = "att" + server.nextId();
				att.storageId = normalize(sid);
				att.fileName = str(a, "fileName") != null ? str(a, "fileName") : storageNames.get(att.storageId);
				att.type = str(a, "type");
				att.contentType = str(a, "contentType");
				att.size = (long) storage.get(att.storageId).length;
				m.atts.add(att);
				atts.put(att.mailAttachmentId, att);
				added.add(att);
			}
		}
		return ret("attachmentVos", added, "allAttachmentVos", m.atts, "wbDataId",
				recordOf(uid, MAIL, m.mailSeId).wbDataId, "draftId", m.msgId);
	}

	static String normalize(String sid) {
		return sid.endsWith(".0") ? sid.substring(0, sid.length() - 2) : sid;
	}

	Object attachmentDel(StubServer.Req req, long uid) {
		JsonObject j = req.jsonParams();
		Mail m = mail(str(j, "draftId"));
		if (m == null || m.senderUid != uid) {
			return StubServer.fail(404102, "no such draft");
		}
		String id = str(j, "mailAttachmentId");
		m.atts.removeIf(a -> a.mailAttachmentId.equals(id));
		return ok0();
	}

	Object attachmentOpen(StubServer.Req req, long uid) {
		Att a = atts.get(str(req.jsonParams(), "mailAttachmentId"));
		return a == null ? StubServer.fail(404103, "no such attachment") : ret("fid", a.mailAttachmentId);
	}

	Object attachmentDownload(StubServer.Req req, long uid) {
		Att a = atts.get(req.param("mailAttachmentId"));
		if (a == null) {
			return StubServer.fail(404103, "no such attachment");
		}
		return raw(storage.get(a.storageId), a.fileName);
	}

	/** A mail or OA attachment saved into the user's disk: into the folder chosen (dirId), the root when none is. */
	Object attachment2Gcd(StubServer.Req req, long uid) throws Exception {
		JsonObject j = req.jsonParams();
		Att a = atts.get(str(j, "mailAttachmentId") != null ? str(j, "mailAttachmentId") : str(j, "fileId"));
		if (a == null) {
			return StubServer.fail(404103, "no such attachment");
		}
		GcdHandler disk = GcdHandler.current;
		GcdHandler.F f = disk.putFile(uid, disk.folder(uid, str(j, "dirId")),
				str(j, "fileName") != null ? str(j, "fileName") : a.fileName, storage.get(a.storageId), str(j, "appName"));
		return f == null ? GcdHandler.denied() : StubServer.ok(StubServer.map("file", f));
	}

	static StubServer.Raw raw(byte[] b, String name) {
		StubServer.Raw r = new StubServer.Raw(b, "application/octet-stream");
		r.headers.put("Content-Disposition", "attachment;filename=\""
				+ new String(String.valueOf(name).getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1) + "\"");
		r.headers.put("zentevio-content-length", String.valueOf(b.length));
		return r;
	}

	Object mailRemove(StubServer.Req req, long uid, boolean forEver) {
		JsonObject j = req.jsonParams();
		WbData d = record(str(j, "wbDataId"), uid);
		if (d == null) {
			return StubServer.fail(404101, "no such record");
		}
		d.hidden.add(str(j, "msgId"));
		if (visibleMails(d).isEmpty()) {
			if (forEver) {
				records.remove(d);
			} else {
				d.hidden.clear();
				setOne(d, FOLDERS, TRASH);
			}
		}
		return ok0();
	}

	Object markRead(StubServer.Req req, long uid) {
		JsonObject j = req.jsonParams();
		WbData d = record(str(j, "wbDataId"), uid);
		if (d != null) {
			setOne(d, READ, j.has("seen") && j.get("seen").getAsBoolean() ? READED : UNREADED);
		}
		return ok0();
	}

	// ---------------------------------------------------------------- file store (attachments)

	Object uploadInit(StubServer.Req req, long uid) {
		String hash = req.param("hash");
		for (Map.Entry<String, String> e : storageNames.entrySet()) {
			if (e.getValue().equals("#" + hash) && storage.get(e.getKey()).length == req.longParam("size", -1)) {
				return StubServer.ok(StubServer.map("storage", StubServer.map("id", Long.parseLong(e.getKey())), "hit", 1));
			}
		}
		String id = String.valueOf(server.nextId());
		storage.put(id, new byte[0]);
		storageNames.put(id, "upload");
		return StubServer.ok(StubServer.map("storage", StubServer.map("id", Long.parseLong(id)), "hit", 0));
	}

	Object upload(StubServer.Req req, long uid) {
		String id = req.param("id");
		byte[] have = storage.get(id);
		if (have == null) {
			return StubServer.fail(404104, "no such upload");
		}
		StubServer.Upload part = req.files.get("file");
		byte[] block = part == null ? new byte[0] : part.bytes;
		int bp = (int) req.longParam("breakPoint", have.length);
		byte[] grown = Arrays.copyOf(have, bp + block.length);
		System.arraycopy(block, 0, grown, bp, block.length);
		storage.put(id, grown);
		if (part != null && part.fileName != null && !part.fileName.isEmpty()) {
			storageNames.put(id, part.fileName);
		}
		boolean done = grown.length >= req.longParam("size", grown.length);
		if (done && req.param("hash") != null) {
			storageNames.put(id, "#" + req.param("hash"));
		}
		return StubServer.ok(StubServer.map("hit", done ? 1 : 0, "breakPoint", grown.length));
	}

	Object abort(StubServer.Req req, long uid) {
		storage.remove(req.param("id"));
		storageNames.remove(req.param("id"));
		return ok0();
	}

	/** Disk files picked as attachments (the form field ids) become store entries with the disk files' bytes. */
	Object gcdToStorage(StubServer.Req req, long uid) {
		List<Long> out = new ArrayList<Long>();
		for (long fid : GcdHandler.current.ids(req.param("ids"))) {
			byte[] b = GcdHandler.current.read(fid, uid);
			if (b == null) {
				return GcdHandler.notFound();
			}
			String id = String.valueOf(server.nextId());
			storage.put(id, b);
			storageNames.put(id, "disk-" + fid);
			out.add(Long.parseLong(id));
		}
		return StubServer.ok(StubServer.map("ids", out));
	}

	/** The app message of a record that reached the user: from the message centre it opens in the workbench. */
	void arrived(long to, WbData d, long from, String subject, Map<String, Object> data) {
		if (!live) {
			return;
		}
		JsonObject body = new JsonObject();
		body.addProperty("wbDataId", d.wbDataId);
		body.addProperty("type", d.type);
		body.add("data", StubServer.GSON.toJsonTree(data));
		MsgHandler.addMessage(server, to, "wb", "Workbench", str(user(from), "name") + ": " + subject,
				"OS_MSGCENTER_EVENT_WB_NEW", body);
	}

	// ---------------------------------------------------------------- OA

	Oa oaSeen(JsonObject j, String key, long uid) {
		Oa o = oa(str(j, key));
		if (o == null) {
			return null;
		}
		boolean party = o.fromUid == uid || o.to.contains(uid) || o.cc.contains(uid) || o.bcc.contains(uid);
		return party ? o : null;
	}

	Oa sendOa(long uid, String type, JsonObject form, boolean draft) {
		Long id = null;
		for (String k : new String[] { "approvalId", "voteId", "taskId", "activityId" }) {
			if (str(form, k) != null) {
				id = (long) Double.parseDouble(str(form, k));
			}
		}
		Oa o = id == null ? null : oa(String.valueOf(id));
		if (o == null || !o.draft || o.fromUid != uid) {
			o = new Oa();
			o.id = server.nextId();
			o.type = type;
			o.fromUid = uid;
			o.createTime = now();
			oas.add(o);
		}
		o.name = str(form, "name");
		o.content = str(form, "content");
		o.addr = str(form, "addr");
		o.priority = str(form, "priority");
		o.startTime = str(form, "startTime");
		o.endTime = str(form, "endTime") == null || str(form, "endTime").isEmpty() ? null : str(form, "endTime");
		o.to = longs(form, "toUids");
		o.cc = longs(form, "ccUids");
		o.bcc = longs(form, "bccUids");
		o.draft = draft;
		if (VOTE.equals(type)) {
			o.radio = form.has("radio") && form.get("radio").getAsBoolean();
			o.secret = form.has("secret") && form.get("secret").getAsBoolean();
			o.open = form.has("open") && form.get("open").getAsBoolean();
			o.maxVoteNum = form.has("maxVoteNum") ? form.get("maxVoteNum").getAsInt() : 2;
			o.options.clear();
			for (String text : options(form)) {
				Option op = new Option();
				op.id = "op" + server.nextId();
				op.seq = o.options.size() + 1;
				op.option = text;
				o.options.add(op);
			}
		}
		String tmp = str(form, "tmpId");
		if (tmp != null && tmpAtts.containsKey(tmp)) {
			o.atts.addAll(tmpAtts.remove(tmp));
		}
		o.sendTime = now();
		if (draft) {
			ensureRecord(uid, type, String.valueOf(o.id), DRAFTS, true, o.sendTime);
			return o;
		}
		WbData dd = recordOf(uid, type, String.valueOf(o.id));
		if (dd != null) {
			dd.tags.remove(DRAFTS);
		}
		o.status = APPROVAL.equals(type) ? "审批中" : VOTE.equals(type) ? "投票中" : "进行中";
		o.lastOperation = "发起";
		o.lastOperator = str(user(uid), "name");
		o.log.add(new String[] { o.sendTime, "发起", o.lastOperator });
		ensureRecord(uid, type, String.valueOf(o.id), SENT, true, o.sendTime);
		Set<Long> all = new LinkedHashSet<Long>(o.to);
		all.addAll(o.cc);
		all.addAll(o.bcc);
		for (Long to : all) {
			if (to != uid) {
				arrived(to, ensureRecord(to, type, String.valueOf(o.id), INBOX, false, o.sendTime), uid, o.name,
						StubServer.map());
			}
		}
		return o;
	}

	Object oaSend(StubServer.Req req, long uid, String type, boolean draft) {
		JsonObject form = req.jsonParams();
		if (!draft && (str(form, "name") == null || longs(form, "toUids").isEmpty())) {
			return StubServer.fail(400105, "name and recipients are needed");
		}
		if (!draft && VOTE.equals(type) && options(form).size() < 2) {
			return StubServer.fail(400106, "a vote needs two options");
		}
		Oa o = sendOa(uid, type, form, draft);
		return StubServer.ok(draft ? StubServer.map("wbDataId", recordOf(uid, type, String.valueOf(o.id)).wbDataId,
				"objId", o.id) : null);
	}

	Map<String, Object> info(Oa o) {
		Map<String, Object> m = StubServer.map("content", o.content, "createTime", o.createTime, "sendTime", o.sendTime,
				"fromUser", wbUser(o.fromUid), "toUsers", wbUsers(o.to), "ccUsers", wbUsers(o.cc), "bccUsers",
				wbUsers(o.bcc), "endTime", o.endTime);
		if (VOTE.equals(o.type)) {
			m.putAll(StubServer.map("radio", o.radio, "secret", o.secret, "open", o.open, "maxVoteNum", o.maxVoteNum));
		}
		return m;
	}

	Object oaInfo(StubServer.Req req, long uid, String type) {
		Oa o = oaSeen(req.jsonParams(), "objId", uid);
		return o == null ? StubServer.fail(404105, "no such record") : StubServer.ok(info(o));
	}

	List<Object> polls(Oa o) {
		int total = 0;
		for (Option op : o.options) {
			total += op.voters.size();
		}
		List<Object> out = new ArrayList<Object>();
		for (Option op : o.options) {
			int n = op.voters.size();
			// the share as a plain number of percent, which the app parses
			out.add(StubServer.map("id", op.id, "seq", op.seq, "option", op.option, "count", n, "percent",
					String.valueOf(total == 0 ? 0 : Math.round(n * 100f / total))));
		}
		return out;
	}

	boolean polled(Oa o, long uid) {
		for (Option op : o.options) {
			if (op.voters.contains(uid)) {
				return true;
			}
		}
		return false;
	}

	Object oaStatus(StubServer.Req req, long uid, String type) {
		Oa o = oaSeen(req.jsonParams(), "objId", uid);
		if (o == null) {
			return StubServer.fail(404105, "no such record");
		}
		Boolean mine = o.handled.get(uid);
		Map<String, Object> m = StubServer.map("oaStatus", o.status, "userStatus",
				mine == null ? "待审批" : mine ? "同意" : "不同意", "lastOperation", o.lastOperation, "lastOperator",
				o.lastOperator, "autoSend", false, "from", o.fromUid == uid, "to", o.to.contains(uid), "cc",
				o.cc.contains(uid), "bcc", o.bcc.contains(uid), "handled", mine != null);
		if (VOTE.equals(type)) {
			m.put("polled", polled(o, uid));
			m.put("pollInfoList", polls(o));
		}
		return StubServer.ok(m);
	}

	Oa oaOfRecord(StubServer.Req req, long uid) {
		WbData d = record(str(req.jsonParams(), "wbDataId"), uid);
		return d == null ? null : oa(d.objId);
	}

	Object oaEnd(StubServer.Req req, long uid, String type) {
		Oa o = oaOfRecord(req, uid);
		if (o == null) {
			return StubServer.fail(404105, "no such record");
		}
		if (o.fromUid != uid) {
			return StubServer.fail(403101, "only the sender may end it");
		}
		o.status = APPROVAL.equals(type) ? "已终止" : VOTE.equals(type) ? "投票结束" : "已结束";
		o.lastOperation = "终止";
		o.lastOperator = str(user(uid), "name");
		o.log.add(new String[] { now(), "终止", o.lastOperator });
		return ok0();
	}

	/** The record's saved form as its editor reads it (OaApproval, OaVote, OaTask, OaActivity). */
	Map<String, Object> orig(Oa o, boolean copy) {
		Map<String, Object> m = StubServer.map("name", o.name, "content", o.content, "toUids", o.to, "ccUids", o.cc,
				"bccUids", o.bcc, "endTime", o.endTime, "createTime", o.createTime, "status", o.status);
		Long id = copy ? null : o.id;
		switch (o.type) {
		case APPROVAL:
			m.put("approvalId", id);
			break;
		case VOTE:
			m.putAll(StubServer.map("voteId", id, "radio", o.radio, "secret", o.secret, "open", o.open, "maxVoteNum",
					o.maxVoteNum));
			List<String> ops = new ArrayList<String>();
			for (Option op : o.options) {
				ops.add(op.option);
			}
			m.put("options", ops);
			break;
		case TASK:
			m.putAll(StubServer.map("taskId", id, "addr", o.addr, "priority", o.priority));
			break;
		default:
			m.putAll(StubServer.map("activityId", id, "addr", o.addr, "startTime", o.startTime));
		}
		return m;
	}

	Object oaCopy(StubServer.Req req, long uid, String type) {
		Oa o = oaOfRecord(req, uid);
		return o == null ? StubServer.fail(404105, "no such record") : StubServer.ok(orig(o, true));
	}

	Object oaOrig(StubServer.Req req, long uid, String type) {
		Oa o = oaSeen(req.jsonParams(), "objId", uid);
		return o == null ? StubServer.fail(404105, "no such record") : StubServer.ok(StubServer.map(type, orig(o, false)));
	}

	Object approve(StubServer.Req req, long uid) {
		JsonObject j = req.jsonParams();
		Oa o = oaSeen(j, "approvalId", uid);
		if (o == null) {
			return StubServer.fail(404105, "no such record");
		}
		if (!o.to.contains(uid) || !"审批中".equals(o.status)) {
			return StubServer.fail(403102, "not yours to approve");
		}
		if (o.handled.containsKey(uid)) {
			return StubServer.fail(400107, "already handled");
		}
		boolean agree = j.get("agree").getAsBoolean();
		o.handled.put(uid, agree);
		o.lastOperation = agree ? "同意" : "不同意";
		o.lastOperator = str(user(uid), "name");
		o.log.add(new String[] { now(), o.lastOperation, o.lastOperator });
		for (Long next : longs(j, "nextApproveUids")) {
			if (!o.to.contains(next)) {
				o.to.add(next);
				arrived(next, ensureRecord(next, APPROVAL, String.valueOf(o.id), INBOX, false, now()), uid, o.name,
						StubServer.map());
			}
		}
		if (!agree) {
			o.status = "审批不通过";
		} else if (o.handled.keySet().containsAll(o.to)) {
			o.status = "审批通过";
		}
		return ok0();
	}

	Object pollInfo(StubServer.Req req, long uid) {
		Oa o = oaSeen(req.jsonParams(), "objId", uid);
		return o == null ? StubServer.fail(404105, "no such record") : StubServer.ok(polls(o));
	}

	Object poll(StubServer.Req req, long uid) {
		JsonObject j = req.jsonParams();
		Oa o = oaSeen(j, "voteId", uid);
		if (o == null) {
			return StubServer.fail(404105, "no such record");
		}
		List<String> chosen = strs(j, "options");
		if (!o.to.contains(uid) || !"投票中".equals(o.status)) {
			return StubServer.fail(403103, "not yours to vote");
		}
		if (polled(o, uid)) {
			return StubServer.fail(400108, "already voted");
		}
		if (chosen.isEmpty() || (o.radio && chosen.size() > 1) || (!o.radio && chosen.size() > o.maxVoteNum)) {
			return StubServer.fail(400109, "wrong number of options");
		}
		for (String id : chosen) {
			boolean found = false;
			for (Option op : o.options) {
				if (op.id.equals(id)) {
					op.voters.add(uid);
					found = true;
				}
			}
			if (!found) {
				return StubServer.fail(400110, "no such option");
			}
		}
		o.lastOperation = "投票";
		o.lastOperator = str(user(uid), "name");
		o.log.add(new String[] { now(), "投票", o.secret ? "" : o.lastOperator });
		boolean all = true;
		for (Long to : o.to) {
			all &= polled(o, to);
		}
		if (all) {
			o.status = "投票结束";
		}
		return ok0();
	}

	Map<String, Object> attVo(Att a) {
		return StubServer.map("fileId", a.mailAttachmentId, "fileName", a.fileName, "fileSize", String.valueOf(a.size),
				"fileExt", a.fileName != null && a.fileName.contains(".") ? a.fileName.substring(a.fileName.lastIndexOf('.'))
						: "");
	}

	/** Attaches a stored upload to an OA record (saved: oaId; being written: tmpId), or to a reply being written. */
	Object oaAttach(StubServer.Req req, long uid, String type, boolean comment) {
		JsonObject j = req.jsonParams();
		String sid = str(j, "fileId") == null ? null : normalize(str(j, "fileId"));
		if (sid == null || !storage.containsKey(sid)) {
			return StubServer.fail(404104, "no such upload");
		}
		Att a = new Att();
		a.mailAttachmentId = sid;
		a.storageId = sid;
		a.fileName = str(j, "fileName");
		a.size = (long) storage.get(sid).length;
		atts.put(a.mailAttachmentId, a);
		Oa o = str(j, "oaId") == null ? null : oa(String.valueOf((long) Double.parseDouble(str(j, "oaId"))));
		if (o != null && !comment) {
			o.atts.add(a);
		} else {
			tmpAtts.computeIfAbsent(str(j, "tmpId"), k -> new ArrayList<Att>()).add(a);
		}
		return ok0();
	}

	Object oaAttachments(StubServer.Req req, long uid) {
		Oa o = oaSeen(req.jsonParams(), "oaId", uid);
		List<Object> out = new ArrayList<Object>();
		if (o != null) {
			for (Att a : o.atts) {
				out.add(attVo(a));
			}
		}
		return StubServer.ok(out);
	}

	Object oaAttachmentRemove(StubServer.Req req, long uid, boolean comment) {
		JsonObject j = req.jsonParams();
		String fid = str(j, "fileId");
		List<Att> tmp = tmpAtts.get(str(j, "tmpId"));
		if (tmp != null) {
			tmp.removeIf(a -> a.mailAttachmentId.equals(fid));
		}
		Oa o = comment ? null : oaSeen(j, "oaId", uid);
		if (o != null && o.fromUid == uid) {
			o.atts.removeIf(a -> a.mailAttachmentId.equals(fid));
		}
		return ok0();
	}

	Object oaAppFile(StubServer.Req req, long uid) {
		Att a = atts.get(str(req.jsonParams(), "fileId"));
		return a == null ? StubServer.fail(404103, "no such attachment")
				: StubServer.ok(StubServer.map("appFileId", Long.parseLong(a.storageId)));
	}

	Object oaDownload(StubServer.Req req, long uid) {
		Att a = atts.get(req.param("fileId") != null ? req.param("fileId") : req.param("id"));
		return a == null ? StubServer.fail(404103, "no such attachment") : raw(storage.get(a.storageId), a.fileName);
	}

	Object oaLogCount(StubServer.Req req, long uid) {
		Oa o = oaSeen(req.jsonParams(), "oaId", uid);
		return StubServer.ok(o == null ? 0L : (long) o.log.size());
	}

	Object oaLog(StubServer.Req req, long uid) {
		JsonObject j = req.jsonParams();
		Oa o = oaSeen(j, "oaId", uid);
		List<Object> out = new ArrayList<Object>();
		if (o != null) {
			int start = j.has("start") ? j.get("start").getAsInt() : 0, n = j.has("count") ? j.get("count").getAsInt() : 20;
			for (int i = start; i < Math.min(o.log.size(), start + n); i++) {
				String[] l = o.log.get(i);
				out.add(StubServer.map("createTime", l[0], "detail", l[1], "userName", l[2]));
			}
		}
		return StubServer.ok(out);
	}

	Object commentsGet(StubServer.Req req, long uid) {
		Oa o = oaSeen(req.jsonParams(), "oaId", uid);
		List<Object> out = new ArrayList<Object>();
		if (o != null) {
			for (Comment c : o.comments) {
				out.add(StubServer.map("id", c.id, "content", c.content, "fromUser", wbUser(c.fromUid), "sendTime",
						c.time, "readed", c.readers.contains(uid) || c.fromUid == uid));
			}
		}
		return StubServer.ok(out);
	}

	Comment comment(Oa o, String id) {
		for (Comment c : o == null ? new ArrayList<Comment>() : o.comments) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	Object commentRead(StubServer.Req req, long uid) {
		JsonObject j = req.jsonParams();
		Comment c = comment(oaSeen(j, "oaId", uid), str(j, "commentId"));
		if (c != null) {
			c.readers.add(uid);
		}
		return ok0();
	}

	Object commentAttachments(StubServer.Req req, long uid) {
		JsonObject j = req.jsonParams();
		Comment c = comment(oaSeen(j, "oaId", uid), str(j, "commentId"));
		List<Object> out = new ArrayList<Object>();
		if (c != null) {
			for (Att a : c.atts) {
				out.add(attVo(a));
			}
		}
		return StubServer.ok(out);
	}

	Object commentSend(StubServer.Req req, long uid) {
		JsonObject j = req.jsonParams();
		Oa o = oaSeen(j, "oaId", uid);
		if (o == null) {
			return StubServer.fail(404105, "no such record");
		}
		String text = str(j, "content");
		if (text == null || text.trim().isEmpty()) {
			return StubServer.fail(400111, "empty reply");
		}
		Comment c = new Comment();
		c.id = "c" + server.nextId();
		c.content = text;
		c.fromUid = uid;
		c.time = now();
		List<Att> tmp = tmpAtts.remove(str(j, "tmpId"));
		if (tmp != null) {
			c.atts.addAll(tmp);
		}
		o.comments.add(c);
		o.log.add(new String[] { c.time, "回复", str(user(uid), "name") });
		return ok0();
	}
}
