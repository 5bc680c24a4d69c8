/* Part of the backend stand-in: instant messaging (gtalk). Topics with their members, each member's read mark,
 * topic groups, messages (sent XXTEA-encrypted with the session key, stored plain), shared disk files, and the
 * images and voice clips uploaded for chats, which a member can copy into their disk (state seeded from
 * stubs/data/im.json; disk files live in GcdHandler's state). */
package com.zentevio.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentevio.util.XXTEA;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImHandler {
	static final int MSG_TALK = 0;
	static final int MSG_SHARE = 1;
	static final int MSG_TOPIC_CHANGE = 2;
	static final int MSG_TOPIC_EXIT = 4;
	static final int MSG_USERS_ADD = 100;
	static final int MSG_MEMBERS_DEL = 101;

	/** Uploaded images and voice clips by storage id. */
	static final Map<Long, byte[]> blobs = new HashMap<Long, byte[]>();

	public static void register(final StubServer s) throws Exception {
		final JsonObject im = JsonParser.parseReader(new InputStreamReader(StubServer.open("im.json"), StandardCharsets.UTF_8))
				.getAsJsonObject();
		s.data().add("im", im);
		blobs.clear();
		for (JsonElement b : im.getAsJsonArray("blobs")) {
			blobs.put(b.getAsJsonObject().get("id").getAsLong(),
					Base64.getDecoder().decode(b.getAsJsonObject().get("base64").getAsString()));
		}

		s.on("/gtalk/group/getTopicGroupsByUserIdAction.json", req -> {
			long me = uid(req);
			List<JsonObject> ret = new ArrayList<JsonObject>();
			for (JsonObject g : ContactHandler.where(im.getAsJsonArray("groups"), "userId", me)) {
				JsonObject copy = g.deepCopy();
				copy.remove("topicIds");
				ret.add(copy);
			}
			return StubServer.ok(StubServer.map("topicGroups", ret));
		});
		s.on("/gtalk/topic/getUserPartTopicsByGroupIdAction.json", req -> {
			long me = uid(req);
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (JsonObject g : ContactHandler.where(im.getAsJsonArray("groups"), "id", req.longParam("groupId", -1))) {
				if (g.get("userId").getAsLong() == me) {
					for (JsonElement t : g.getAsJsonArray("topicIds")) {
						JsonObject topic = topic(im, t.getAsLong());
						if (topic != null && isMember(topic, me)) {
							all.add(userPartTopic(s, im, topic, me));
						}
					}
				}
			}
			return StubServer.ok(page(all, req.longParam("pageNum", 1), req.longParam("pageSize", 20)));
		});
		s.on("/gtalk/topic/getUserPartTopicsByUserIdAction.json", req -> StubServer.ok(page(myTopics(s, im, uid(req)),
				req.longParam("pageNum", 1), req.longParam("pageSize", 20))));
		// The message centre's list: the user's topics with the latest message first.
		s.on("/gtalk/topic/getUserPartTopicsByActivityAction.json", req -> {
			List<JsonObject> all = myTopics(s, im, uid(req));
			all.sort((a, b) -> Long.compare(num(b, "lastMsgTime"), num(a, "lastMsgTime")));
			long size = req.longParam("pageSize", 100);
			return StubServer.ok(StubServer.map("userPartTopics", all.subList(0, (int) Math.min(size, all.size()))));
		});
		s.on("/gtalk/topic/getUserPartTopicsByTopicIdsAction.json", req -> {
			long me = uid(req);
			List<JsonObject> ret = new ArrayList<JsonObject>();
			for (long id : ContactHandler.longs(req.param("topicIds"))) {
				JsonObject topic = topic(im, id);
				if (topic != null && isMember(topic, me)) {
					ret.add(userPartTopic(s, im, topic, me));
				}
			}
			return StubServer.ok(StubServer.map("userPartTopics", ret));
		});
		// The one-to-one topic with a user, made on first use.
		s.on("/gtalk/topic/getUserPartTopicByTargetUserIdAction.json", req -> {
			long me = uid(req);
			long target = req.longParam("targetUserId", -1);
			if (s.findUser(target) == null) {
				return StubServer.fail(404, "USER_NOT_EXIST");
			}
			for (JsonElement e : im.getAsJsonArray("topics")) {
				JsonObject t = e.getAsJsonObject();
				if (t.get("priv").getAsInt() == 1 && isMember(t, me) && isMember(t, target)
						&& t.getAsJsonArray("members").size() == (me == target ? 1 : 2)) {
					return StubServer.ok(StubServer.map("userPartTopic", userPartTopic(s, im, t, me)));
				}
			}
			List<Long> members = new ArrayList<Long>();
			members.add(me);
			if (target != me) {
				members.add(target);
			}
			JsonObject t = newTopic(s, im, "", 1, me, members);
			return StubServer.ok(StubServer.map("userPartTopic", userPartTopic(s, im, t, me)));
		});
		s.on("/gtalk/topic/saveTopicAction.json", req -> {
			long me = uid(req);
			List<Long> members = new ArrayList<Long>();
			members.add(me);
			for (long u : ContactHandler.longs(req.param("userIds"))) {
				if (s.findUser(u) != null && !members.contains(u)) {
					members.add(u);
				}
			}
			String title = req.param("title");
			JsonObject t = newTopic(s, im, title == null ? "" : title.trim(), 0, me, members);
			// each member, the creator too, hears of the new topic by push, with the topic as they see it
			for (long u : members) {
				s.push().push(u, "command", StubServer.GSON.toJson(StubServer.map("command", "gtalkMessage", "eventId",
						"topicCreate", "content", StubServer.map("userPartTopic", userPartTopic(s, im, t, u)))));
			}
			return StubServer.ok(StubServer.map("userPartTopic", userPartTopic(s, im, t, me)));
		});
		s.on("/gtalk/topic/getGtalkUsersByTopicIdAction.json", req -> {
			JsonObject t = memberTopic(im, req, uid(req));
			return t == null ? notMember() : StubServer.ok(StubServer.map("gtalkUsers", gtalkUsers(s, t)));
		});
		// Adds userIds to the topic and takes d_userIds out; each change is told in the topic and pushed to its members.
		s.on("/gtalk/topic/updateTopicByInviteAction.json", req -> {
			long me = uid(req);
			JsonObject t = memberTopic(im, req, me);
			if (t == null) {
				return notMember();
			}
			if (t.get("priv").getAsInt() == 1) {
				return StubServer.fail(5, "MEMBER_PRIVATE_CHAT_NOT_ALLOW_SELF");
			}
			List<String> added = new ArrayList<String>();
			List<Object> addedUsers = new ArrayList<Object>();
			for (long u : ContactHandler.longs(req.param("userIds"))) {
				JsonObject user = s.findUser(u);
				if (user != null && !isMember(t, u)) {
					t.getAsJsonArray("members").add(u);
					added.add(user.get("name").getAsString());
					addedUsers.add(StubServer.map("uid", u, "name", user.get("name").getAsString()));
				}
			}
			List<String> removed = new ArrayList<String>();
			List<Long> removedIds = new ArrayList<Long>();
			for (long u : ContactHandler.longs(req.param("d_userIds"))) {
				if (u != me && isMember(t, u)) {
					removeMember(t, u);
					removed.add(s.findUser(u).get("name").getAsString());
					removedIds.add(u);
				}
			}
			String myName = s.findUser(me).get("name").getAsString();
			long topicId = t.get("topicId").getAsLong();
			if (!added.isEmpty()) {
				addMsg(s, im, t, me, MSG_USERS_ADD, myName + " invited " + String.join(", ", added), "[]", null, req.param("token"));
				pushEvent(s, t, null, "pushTopicNewMembers", StubServer.map("topicId", topicId, "opUserId", me, "opUserName", myName,
						"users", addedUsers));
			}
			if (!removed.isEmpty()) {
				addMsg(s, im, t, me, MSG_MEMBERS_DEL, myName + " removed " + String.join(", ", removed), "[]", null, null);
			}
			// one push for each member taken out, as the app reads only the first of d_users
			for (int i = 0; i < removedIds.size(); i++) {
				pushEvent(s, t, removedIds.get(i), "pushTopicDelMembers", StubServer.map("topicId", topicId, "opUserId", me,
						"opUserName", myName, "d_users", Collections.singletonList(StubServer.map("uid", removedIds.get(i),
								"name", removed.get(i)))));
			}
			setRead(im, me, t.get("topicId").getAsLong(), t.get("seq").getAsLong());
			return StubServer.ok(StubServer.map("gtalkUsers", gtalkUsers(s, t)));
		});
		s.on("/gtalk/topic/updateTopicByTitleAction.json", req -> {
			long me = uid(req);
			JsonObject t = memberTopic(im, req, me);
			if (t == null) {
				return notMember();
			}
			String title = req.param("title") == null ? "" : req.param("title").trim();
			if (title.isEmpty() || title.length() > 20) {
				return StubServer.fail(3, "title must have 1 to 20 characters");
			}
			t.addProperty("title", title);
			JsonArray ext = new JsonArray();
			ext.add(StubServer.GSON.toJsonTree(StubServer.map("userName", s.findUser(me).get("name").getAsString(), "title", title)));
			JsonObject m = addMsg(s, im, t, me, MSG_TOPIC_CHANGE, "", ext.toString(), null, null);
			sent(s, im, t, me, "topicTitle", m);
			return StubServer.ok(StubServer.map("userPartTopic", userPartTopic(s, im, t, me)));
		});
		s.on("/gtalk/topic/exitTopicAction.json", req -> {
			long me = uid(req);
			JsonObject t = memberTopic(im, req, me);
			if (t == null) {
				return notMember();
			}
			removeMember(t, me);
			JsonObject m = addMsg(s, im, t, me, MSG_TOPIC_EXIT, s.findUser(me).get("name").getAsString() + " left the topic", "[]",
					null, null);
			sent(s, im, t, me, "userExitTopic", m);
			s.push().push(me, "command", StubServer.GSON.toJson(StubServer.map("command", "quitTopicSucceed", "content", m)));
			return StubServer.ok(StubServer.map());
		});
		s.on("/gtalk/topic/enterTopicAction.json", req -> memberTopic(im, req, uid(req)) == null ? notMember() : StubServer.ok(null));
		s.on("/gtalk/topic/leaveTopicAction.json", req -> memberTopic(im, req, uid(req)) == null ? notMember()
				: StubServer.ok(StubServer.map()));
		s.on("/gtalk/topic/enterCompanyTopicAction.json", req -> {
			uid(req);
			return StubServer.ok(new JsonObject());
		});
		s.on("/gtalk/topic/deleteActiveTopicIndexByTopicIdAction.json", req -> {
			long me = uid(req);
			JsonObject t = memberTopic(im, req, me);
			if (t == null) {
				return notMember();
			}
			// Marked read up to its last message, so it no longer counts as unread.
			setRead(im, me, t.get("topicId").getAsLong(), t.get("seq").getAsLong());
			return StubServer.ok(new JsonObject());
		});
		s.on("/gtalk/topic/readTopicMsgAction.json", req -> {
			long me = uid(req);
			JsonObject t = memberTopic(im, req, me);
			if (t == null) {
				return notMember();
			}
			long seq = Math.min(req.longParam("topicMsgSeq", 0), t.get("seq").getAsLong());
			if (seq > readSeq(im, me, t.get("topicId").getAsLong())) {
				setRead(im, me, t.get("topicId").getAsLong(), seq);
			}
			return StubServer.ok(new JsonObject());
		});
		// The newest pageSize messages below lastMsgId (all when absent), oldest first.
		s.on("/gtalk/msg/getTopicMsgsByLastestAction.json", req -> {
			JsonObject t = memberTopic(im, req, uid(req));
			if (t == null) {
				return notMember();
			}
			long last = req.longParam("lastMsgId", Long.MAX_VALUE);
			List<JsonObject> msgs = new ArrayList<JsonObject>();
			for (JsonObject m : msgsOf(im, t.get("topicId").getAsLong())) {
				if (m.get("id").getAsLong() < last) {
					msgs.add(m);
				}
			}
			int size = (int) req.longParam("pageSize", 10);
			return StubServer.ok(StubServer.map("topicMsgs", msgs.subList(Math.max(0, msgs.size() - size), msgs.size())));
		});
		// Pages counted from the oldest message: page n holds topicMsgIds (n-1)*pageSize+1 .. n*pageSize. Without
		// pageNum the last page is given; page 0 is the newest pageSize messages (what a chat opens with).
		s.on("/gtalk/msg/getTopicMsgsByHistoryAction.json", req -> {
			JsonObject t = memberTopic(im, req, uid(req));
			if (t == null) {
				return notMember();
			}
			List<JsonObject> msgs = msgsOf(im, t.get("topicId").getAsLong());
			long size = req.longParam("pageSize", 10);
			long pages = Math.max(1, (t.get("seq").getAsLong() + size - 1) / size);
			long pageNum = req.longParam("pageNum", pages);
			List<JsonObject> ret = new ArrayList<JsonObject>();
			for (JsonObject m : msgs) {
				long seq = m.get("topicMsgId").getAsLong();
				if (pageNum == 0 ? msgs.indexOf(m) >= msgs.size() - size : seq > (pageNum - 1) * size && seq <= pageNum * size) {
					ret.add(m);
				}
			}
			return StubServer.ok(StubServer.map("topicMsgs", ret, "count", msgs.size(), "pageNum", pageNum));
		});
		s.on("/gtalk/msg/getTopicMsgsByTopicMsgIdsAction.json", req -> {
			JsonObject t = memberTopic(im, req, uid(req));
			if (t == null) {
				return notMember();
			}
			List<Long> ids = ContactHandler.longs(req.param("topicMsgIds"));
			List<JsonObject> ret = new ArrayList<JsonObject>();
			for (JsonObject m : msgsOf(im, t.get("topicId").getAsLong())) {
				if (ids.contains(m.get("id").getAsLong())) {
					ret.add(m);
				}
			}
			return StubServer.ok(StubServer.map("topicMsgs", ret));
		});
		s.on("/gtalk/msg/sendTopicMsgAction.json", req -> {
			long me = uid(req);
			JsonObject t = memberTopic(im, req, me);
			if (t == null) {
				return notMember();
			}
			String key = req.sessionKey();
			if (key == null) {
				return StubServer.fail(2, "no session key agreed");
			}
			String content = XXTEA.decryptFromHex(req.param("message"), key);
			if (content == null || content.isEmpty()) {
				return StubServer.fail(3, "empty message");
			}
			String reply = req.param("replyId");
			Long replyId = reply == null || reply.isEmpty() ? null : Long.valueOf(reply);
			JsonArray ext = new JsonArray();
			content = withExt(content, ext);
			JsonObject m = addMsg(s, im, t, me, MSG_TALK, content, ext.toString(), replyId, req.param("token"));
			sent(s, im, t, me, "text", m);
			return StubServer.ok(StubServer.map("topicMsg", m));
		});
		s.on("/gtalk/msg/getTopicMsgReadStatusAction.json", req -> {
			JsonObject t = memberTopic(im, req, uid(req));
			if (t == null) {
				return notMember();
			}
			long topicId = t.get("topicId").getAsLong();
			long msgSeq = t.get("seq").getAsLong();
			for (JsonObject m : msgsOf(im, topicId)) {
				if (m.get("id").getAsLong() == req.longParam("topicMsgId", -1)) {
					msgSeq = m.get("topicMsgId").getAsLong();
				}
			}
			List<Object> ret = new ArrayList<Object>();
			for (JsonElement u : t.getAsJsonArray("members")) {
				long read = readSeq(im, u.getAsLong(), topicId);
				ret.add(StubServer.map("uid", u.getAsLong(), "lastMsgIdRead", read, "readed", read >= msgSeq));
			}
			return StubServer.ok(StubServer.map("statusList", ret));
		});
		s.on("/gtalk/msg/deleteTopicMsgsByTopicIdAction.json", req -> {
			JsonObject t = memberTopic(im, req, uid(req));
			if (t == null) {
				return notMember();
			}
			JsonArray msgs = im.getAsJsonArray("msgs");
			for (int i = msgs.size() - 1; i >= 0; i--) {
				if (msgs.get(i).getAsJsonObject().get("topicId").getAsLong() == t.get("topicId").getAsLong()) {
					msgs.remove(i);
				}
			}
			return StubServer.ok(new JsonObject());
		});
		s.on("/gtalk/image/uploadImageAction.json", req -> store(s, req));
		s.on("/gtalk/audio/uploadAudioAction.json", req -> store(s, req));
		s.on("/gtalk/image/saveImageByFidAction.json", req -> {
			uid(req);
			if (req.param("imageBase64") == null) {
				return StubServer.fail(3, "only imageBase64 images are kept here");
			}
			long id = s.nextId();
			blobs.put(id, Base64.getDecoder().decode(req.param("imageBase64")));
			return StubServer.ok(StubServer.map("oristorageid", id));
		});
		// A chat picture copied into the user's disk: into the folder pid, or the root when none is named.
		s.on("/gtalk/image/saveImageToGcdAction.json", req -> {
			long me = uid(req);
			byte[] b = blobs.get(req.longParam("oristorageid", -1));
			if (b == null) {
				return StubServer.fail(404, "no such image");
			}
			GcdHandler disk = GcdHandler.current;
			String name = req.param("name") == null ? req.param("oristorageid") + ".jpg" : req.param("name");
			GcdHandler.F f = disk.putFile(me, disk.folder(me, req.param("pid")), name, b, null);
			return f == null ? GcdHandler.denied() : StubServer.ok(StubServer.map("file", f));
		});
		s.on("/gtalk/image/downloadImageAction.json", req -> blob(req, "image/jpeg"));
		s.on("/gtalk/audio/downloadAudioAction.json", req -> blob(req, "audio/3gpp"));
		// Shares disk files into the topic: one share message listing them.
		s.on("/gtalk/attachment/shareTopicAttachmentsAction.json", req -> {
			long me = uid(req);
			JsonObject t = memberTopic(im, req, me);
			if (t == null) {
				return notMember();
			}
			List<JsonObject> atts = new ArrayList<JsonObject>();
			JsonArray ext = new JsonArray();
			StringBuilder content = new StringBuilder();
			for (long fid : ContactHandler.longs(req.param("fids"))) {
				for (JsonObject a : ContactHandler.where(im.getAsJsonArray("attachments"), "fid", fid)) {
					if (a.get("topicId").getAsLong() == t.get("topicId").getAsLong()) {
						return StubServer.fail(6, "file already shared in this topic");
					}
				}
				GcdHandler.F file = diskFile(fid);
				JsonObject a = new JsonObject();
				a.addProperty("id", s.nextId());
				a.addProperty("topicId", t.get("topicId").getAsLong());
				a.addProperty("fid", fid);
				a.addProperty("name", file == null ? "file " + fid : file.name);
				a.addProperty("size", file == null || file.size == null ? 0 : file.size);
				a.addProperty("createUserId", me);
				im.getAsJsonArray("attachments").add(a);
				atts.add(a);
				JsonObject e = a.deepCopy();
				e.addProperty("gContentType", "file");
				content.append("<").append(ext.size()).append(">");
				ext.add(e);
			}
			JsonObject m = addMsg(s, im, t, me, MSG_SHARE, content.toString(), ext.toString(), null, req.param("token"));
			sent(s, im, t, me, "attachment", m);
			return StubServer.ok(StubServer.map("attachments", atts));
		});
		s.on("/gtalk/attachment/getTopicAttachmentByFidAction.json", req -> {
			JsonObject t = memberTopic(im, req, uid(req));
			if (t == null) {
				return notMember();
			}
			for (JsonObject a : ContactHandler.where(im.getAsJsonArray("attachments"), "fid", req.longParam("fid", -1))) {
				if (a.get("topicId").getAsLong() == t.get("topicId").getAsLong()) {
					return StubServer.ok(StubServer.map("attachment", a));
				}
			}
			return StubServer.ok(StubServer.map());
		});
	}

	static long uid(StubServer.Req req) {
		return ContactHandler.uid(req);
	}

	static Map<String, Object> notMember() {
		return StubServer.fail(7, "not a member of this topic");
	}

	static long num(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : 0;
	}

	static JsonObject topic(JsonObject im, long topicId) {
		for (JsonObject t : ContactHandler.where(im.getAsJsonArray("topics"), "topicId", topicId)) {
			return t;
		}
		return null;
	}

	static JsonObject memberTopic(JsonObject im, StubServer.Req req, long me) {
		JsonObject t = topic(im, req.longParam("topicId", -1));
		return t != null && isMember(t, me) ? t : null;
	}

	static boolean isMember(JsonObject t, long uid) {
		for (JsonElement m : t.getAsJsonArray("members")) {
			if (m.getAsLong() == uid) {
				return true;
			}
		}
		return false;
	}

	static void removeMember(JsonObject t, long uid) {
		JsonArray ms = t.getAsJsonArray("members");
		for (int i = ms.size() - 1; i >= 0; i--) {
			if (ms.get(i).getAsLong() == uid) {
				ms.remove(i);
			}
		}
	}

	static JsonObject newTopic(StubServer s, JsonObject im, String title, int priv, long creator, List<Long> members) {
		JsonObject t = new JsonObject();
		t.addProperty("topicId", s.nextId());
		t.addProperty("title", title);
		t.addProperty("priv", priv);
		t.addProperty("createUserId", creator);
		JsonArray ms = new JsonArray();
		for (Long m : members) {
			ms.add(m);
		}
		t.add("members", ms);
		t.addProperty("seq", 0);
		im.getAsJsonArray("topics").add(t);
		return t;
	}

	/** Messages of a topic, oldest first. */
	static List<JsonObject> msgsOf(JsonObject im, long topicId) {
		List<JsonObject> ret = ContactHandler.where(im.getAsJsonArray("msgs"), "topicId", topicId);
		ret.sort((a, b) -> Long.compare(a.get("topicMsgId").getAsLong(), b.get("topicMsgId").getAsLong()));
		return ret;
	}

	static JsonObject addMsg(StubServer s, JsonObject im, JsonObject t, long from, int type, String content, String ext,
			Long replyId, String token) {
		long seq = t.get("seq").getAsLong() + 1;
		t.addProperty("seq", seq);
		JsonObject m = new JsonObject();
		m.addProperty("id", s.nextId());
		m.addProperty("topicId", t.get("topicId").getAsLong());
		m.addProperty("topicMsgId", seq);
		m.addProperty("createUserId", from);
		m.addProperty("createUserName", s.findUser(from).get("name").getAsString());
		m.addProperty("createTime", System.currentTimeMillis());
		m.addProperty("msgType", type);
		m.addProperty("content", content);
		m.addProperty("ext", ext);
		m.addProperty("priv", t.get("priv").getAsInt());
		// -1 when the message replies to none, as the app's local cache keeps it
		m.addProperty("replyMsgId", replyId == null ? -1 : replyId);
		m.addProperty("replyNum", 0);
		if (replyId != null) {
			for (JsonObject r : ContactHandler.where(im.getAsJsonArray("msgs"), "id", replyId)) {
				m.addProperty("rootMsgId", r.has("rootMsgId") ? r.get("rootMsgId").getAsLong() : replyId);
				r.addProperty("replyNum", num(r, "replyNum") + 1);
			}
		}
		if (token != null) {
			m.addProperty("token", token);
		}
		im.getAsJsonArray("msgs").add(m);
		return m;
	}

	/** The sender has read her new message; each member of the topic, the sender too, hears of it by push, as the
	 * message centre reads it. */
	static void sent(StubServer s, JsonObject im, JsonObject t, long me, String type, JsonObject m) {
		setRead(im, me, t.get("topicId").getAsLong(), t.get("seq").getAsLong());
		for (JsonElement u : t.getAsJsonArray("members")) {
			s.push().push(u.getAsLong(), "command",
					StubServer.GSON.toJson(StubServer.map("command", "recvMessage", "type", type, "content", m)));
		}
	}

	/** A change of the topic's members told by push to each member, and to the one taken out when there is one. */
	static void pushEvent(StubServer s, JsonObject t, Long removed, String eventId, Map<String, Object> content) {
		String body = StubServer.GSON.toJson(StubServer.map("command", "gtalkMessage", "eventId", eventId, "content", content));
		for (JsonElement u : t.getAsJsonArray("members")) {
			s.push().push(u.getAsLong(), "command", body);
		}
		if (removed != null) {
			s.push().push(removed, "command", body);
		}
	}

	/** A sent chat message as stored: each picture it names becomes a placeholder <n> with its ext entry, a voice
	 * clip an ext entry beside its tag. */
	static String withExt(String content, JsonArray ext) {
		java.util.regex.Matcher a = java.util.regex.Pattern.compile("<audio\\s+oristorageid='(\\d+)'\\s+audioLength='(\\d+)'")
				.matcher(content);
		if (a.find()) {
			ext.add(StubServer.GSON.toJsonTree(StubServer.map("gContentType", "audio", "oristorageid", Long.valueOf(a.group(1)),
					"audioLength", Long.valueOf(a.group(2)))));
		}
		java.util.regex.Matcher img = java.util.regex.Pattern.compile("<img\\s[^>]*oristorageid='(\\d+)'[^>]*>").matcher(content);
		StringBuffer sb = new StringBuffer();
		while (img.find()) {
			long id = Long.parseLong(img.group(1));
			byte[] b = blobs.get(id);
			img.appendReplacement(sb, "<" + ext.size() + ">");
			ext.add(StubServer.GSON.toJsonTree(StubServer.map("gContentType", "img", "oristorageid", id, "name", id + ".jpg",
					"size", b == null ? 0 : b.length)));
		}
		img.appendTail(sb);
		return sb.toString();
	}

	static long readSeq(JsonObject im, long uid, long topicId) {
		for (JsonObject r : ContactHandler.where(im.getAsJsonArray("reads"), "userId", uid)) {
			if (r.get("topicId").getAsLong() == topicId) {
				return r.get("seq").getAsLong();
			}
		}
		return 0;
	}

	static void setRead(JsonObject im, long uid, long topicId, long seq) {
		for (JsonObject r : ContactHandler.where(im.getAsJsonArray("reads"), "userId", uid)) {
			if (r.get("topicId").getAsLong() == topicId) {
				r.addProperty("seq", seq);
				return;
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("userId", uid);
		r.addProperty("topicId", topicId);
		r.addProperty("seq", seq);
		im.getAsJsonArray("reads").add(r);
	}

	static List<JsonObject> gtalkUsers(StubServer s, JsonObject t) {
		List<JsonObject> ret = new ArrayList<JsonObject>();
		for (JsonElement m : t.getAsJsonArray("members")) {
			JsonObject u = s.findUser(m.getAsLong());
			JsonObject g = new JsonObject();
			g.addProperty("uid", m.getAsLong());
			g.addProperty("name", u == null ? "" : u.get("name").getAsString());
			g.addProperty("avatarSmall", u == null ? "" : ContactHandler.str(u, "avatarSmall"));
			ret.add(g);
		}
		return ret;
	}

	static List<JsonObject> myTopics(StubServer s, JsonObject im, long me) {
		List<JsonObject> ret = new ArrayList<JsonObject>();
		for (JsonElement e : im.getAsJsonArray("topics")) {
			if (isMember(e.getAsJsonObject(), me)) {
				ret.add(userPartTopic(s, im, e.getAsJsonObject(), me));
			}
		}
		return ret;
	}

	static Map<String, Object> page(List<JsonObject> all, long pageNum, long pageSize) {
		int from = (int) Math.min(all.size(), Math.max(0, (pageNum - 1) * pageSize));
		int to = (int) Math.min(all.size(), from + pageSize);
		return StubServer.map("count", all.size(), "pageNum", pageNum, "pageSize", pageSize, "userPartTopics",
				all.subList(from, to));
	}

	/** The topic as one member sees it: title (the other person's name for a one-to-one topic), last message, unread count. */
	static JsonObject userPartTopic(StubServer s, JsonObject im, JsonObject t, long me) {
		long topicId = t.get("topicId").getAsLong();
		JsonObject p = new JsonObject();
		p.addProperty("id", topicId * 10000 + me);
		p.addProperty("userId", me);
		p.addProperty("topicId", topicId);
		p.addProperty("topicCreateUserId", t.get("createUserId").getAsLong());
		p.addProperty("priv", t.get("priv").getAsInt());
		p.addProperty("isStar", 0);
		p.addProperty("isTop", 0);
		p.addProperty("isShield", 0);
		p.addProperty("isTrash", 0);
		String title = ContactHandler.str(t, "title");
		if (t.get("priv").getAsInt() == 1) {
			for (JsonElement m : t.getAsJsonArray("members")) {
				if (m.getAsLong() != me || t.getAsJsonArray("members").size() == 1) {
					p.addProperty("targetUserId", m.getAsLong());
					title = s.findUser(m.getAsLong()).get("name").getAsString();
				}
			}
		}
		p.addProperty("topicTitle", title);
		List<JsonObject> msgs = msgsOf(im, topicId);
		p.addProperty("msgNum", msgs.size());
		p.addProperty("shieldMsgNum", 0);
		if (!msgs.isEmpty()) {
			JsonObject last = msgs.get(msgs.size() - 1);
			p.addProperty("lastMsgId", last.get("id").getAsLong());
			p.addProperty("lastMsgTime", last.get("createTime").getAsLong());
			p.addProperty("lastMsgCreatorId", last.get("createUserId").getAsLong());
			p.addProperty("lastMsgCreatorName", ContactHandler.str(last, "createUserName"));
			p.addProperty("lastMsgSummary", summary(last));
		}
		p.addProperty("unReadCount", Math.max(0, t.get("seq").getAsLong() - readSeq(im, me, topicId)));
		return p;
	}

	/** A message as the topic list sums it up, in the app's words: a rename as the chat tells it (im_msgTitleChangeTmpl),
	 * a voice clip or picture as a word, a file by its name in brackets, text as it is. */
	static String summary(JsonObject m) {
		String ext = ContactHandler.str(m, "ext");
		JsonArray list = ext == null || ext.isEmpty() ? new JsonArray() : JsonParser.parseString(ext).getAsJsonArray();
		if (num(m, "msgType") == MSG_TOPIC_CHANGE && list.size() > 0) {
			JsonObject e = list.get(0).getAsJsonObject();
			return String.format("%1$s renamed the topic to %2$s", java.util.Objects.toString(ContactHandler.str(e, "userName"), ""),
					java.util.Objects.toString(ContactHandler.str(e, "title"), ""));
		}
		for (JsonElement e : list) {
			if ("audio".equals(ContactHandler.str(e.getAsJsonObject(), "gContentType"))) {
				return "[Voice]";
			}
		}
		java.util.regex.Matcher ref = java.util.regex.Pattern.compile("<(\\d+)>").matcher(ContactHandler.str(m, "content"));
		StringBuffer sb = new StringBuffer();
		while (ref.find()) {
			int i = Integer.parseInt(ref.group(1));
			JsonObject e = i < list.size() ? list.get(i).getAsJsonObject() : new JsonObject();
			String type = ContactHandler.str(e, "gContentType");
			ref.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement("file".equals(type) ? "[" + ContactHandler.str(e, "name")
					+ "]" : "img".equals(type) ? "[Picture]" : ""));
		}
		ref.appendTail(sb);
		return sb.toString();
	}

	static Object store(StubServer s, StubServer.Req req) {
		uid(req);
		StubServer.Upload up = req.files.get("is");
		if (up == null || up.bytes.length == 0) {
			return StubServer.fail(3, "no file");
		}
		long id = s.nextId();
		blobs.put(id, up.bytes);
		return StubServer.ok(StubServer.map("oristorageid", id));
	}

	static Object blob(StubServer.Req req, String type) {
		byte[] b = blobs.get(req.longParam("storageId", -1));
		return b == null ? StubServer.fail(404, "no such file") : new StubServer.Raw(b, type);
	}

	/** A disk file as the disk handler keeps it, or null. */
	static GcdHandler.F diskFile(long fid) {
		return GcdHandler.current == null ? null : GcdHandler.current.find(fid);
	}
}
