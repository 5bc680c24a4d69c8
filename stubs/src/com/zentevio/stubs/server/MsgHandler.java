/* Part of the backend stand-in: the message centre's app messages, pins (user settings), the apps a user may
 * open, and system notices. */
package com.zentevio.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MsgHandler {
	static void register(final StubServer s) {
		s.on("/os/message/load.json", req -> {
			long uid = uid(req);
			long maxId = req.longParam("maxId", 0);
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonElement e : array(s, "messages")) {
				JsonObject m = e.getAsJsonObject();
				if (m.get("uid").getAsLong() == uid && m.get("id").getAsLong() > maxId) {
					mine.add(m);
				}
			}
			mine.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
			return StubServer.ok(StubServer.map("messages", mine));
		});
		s.on("/os/message/remove.json", req -> {
			long uid = uid(req);
			List<String> uuids = req.param("uuid") == null ? null : Arrays.asList(req.param("uuid").split(","));
			JsonArray messages = array(s, "messages");
			for (int i = messages.size() - 1; i >= 0; i--) {
				JsonObject m = messages.get(i).getAsJsonObject();
				boolean hit = m.get("uid").getAsLong() == uid && m.get("app").getAsString().equals(req.param("app"))
						&& (uuids != null ? m.has("uuid") && uuids.contains(m.get("uuid").getAsString())
								: String.valueOf(m.get("id").getAsLong()).equals(req.param("id")));
				if (hit) {
					messages.remove(i);
				}
			}
			return StubServer.ok(new JsonObject());
		});
		s.on("/os/message/update.json", req -> {
			long uid = uid(req);
			String act = req.param("act");
			for (JsonElement e : array(s, "messages")) {
				JsonObject m = e.getAsJsonObject();
				if (m.get("uid").getAsLong() == uid && String.valueOf(m.get("id").getAsLong()).equals(req.param("id"))) {
					m.addProperty(act, req.param(act));
				}
			}
			return StubServer.ok(new JsonObject());
		});
		s.on("/os/setting/load.json", req -> {
			JsonObject settings = settings(s, uid(req));
			Map<String, String> out = new LinkedHashMap<String, String>();
			for (String key : keys(req)) {
				if (settings.has(key)) {
					out.put(key, settings.get(key).getAsString());
				}
			}
			return StubServer.ok(out);
		});
		s.on("/os/setting/save.json", req -> {
			JsonObject settings = settings(s, uid(req));
			List<String> keys = keys(req);
			String[] values = req.param("values") == null ? new String[0] : req.param("values").split(",");
			for (int i = 0; i < keys.size() && i < values.length; i++) {
				settings.addProperty(keys.get(i), values[i].replaceAll("[\\[\\] ]", ""));
			}
			return StubServer.ok(new JsonObject());
		});
		s.on("/os/setting/delete.json", req -> {
			JsonObject settings = settings(s, uid(req));
			for (String key : keys(req)) {
				settings.remove(key);
			}
			return StubServer.ok(new JsonObject());
		});
		s.on("/os/config/load.json", req -> {
			JsonObject config = s.data().getAsJsonObject("osConfig");
			Map<String, String> out = new LinkedHashMap<String, String>();
			for (String key : keys(req)) {
				if (config.has(key)) {
					out.put(key, config.get(key).getAsString());
				}
			}
			return StubServer.ok(out);
		});
		s.on("/appCenterUserWeb/acuser/ajaxUserActiveAppsGet", req -> {
			JsonObject out = new JsonObject();
			out.addProperty("status", 0);
			out.addProperty("description", "");
			JsonArray apps = s.data().getAsJsonObject("userApps").getAsJsonArray(String.valueOf(uid(req)));
			out.add("userAppActives", apps == null ? new JsonArray() : apps);
			return out;
		});
		s.on("/os/user/app/status2.json", req -> {
			Map<String, String> out = new LinkedHashMap<String, String>();
			JsonArray apps = s.data().getAsJsonObject("userApps").getAsJsonArray(String.valueOf(uid(req)));
			for (String appId : req.param("apps").split(",")) {
				String status = "0";
				for (JsonElement e : apps == null ? new JsonArray() : apps) {
					if (e.getAsJsonObject().get("appId").getAsString().equals(appId.trim())) {
						status = e.getAsJsonObject().get("openStatus").getAsString();
					}
				}
				out.put(appId.trim(), status);
			}
			return StubServer.ok(out);
		});
		s.on("/notice/info/get.json", req -> {
			for (JsonElement e : array(s, "notices")) {
				if (String.valueOf(e.getAsJsonObject().get("id").getAsLong()).equals(req.param("id"))) {
					return StubServer.ok(StubServer.map("info", e));
				}
			}
			return StubServer.ok(StubServer.map());
		});
	}

	/**
	 * Creates an app message for a user (what the app's message centre lists) and pushes it as the
	 * "os.message.arrive" event, which the open message centre adds at once.
	 */
	public static JsonObject addMessage(StubServer s, long uid, String app, String title, String subTitle, String event,
			JsonObject messageBody) {
		JsonObject content = new JsonObject();
		content.addProperty("title", title);
		content.addProperty("subTitle", subTitle);
		content.addProperty("event", event);
		content.add("messageBody", messageBody);
		JsonObject m = new JsonObject();
		m.addProperty("id", s.nextId());
		m.addProperty("uid", uid);
		m.addProperty("app", app);
		m.addProperty("uuid", java.util.UUID.randomUUID().toString());
		m.addProperty("read", "0");
		m.addProperty("time", System.currentTimeMillis());
		m.addProperty("content", content.toString());
		array(s, "messages").add(m);
		s.push().pushAppEvent(uid, "osCore", "os.message.arrive", m);
		return m;
	}

	static long uid(StubServer.Req req) {
		return req.requireUserId();
	}

	static JsonArray array(StubServer s, String name) {
		if (!s.data().has(name)) {
			s.data().add(name, new JsonArray());
		}
		return s.data().getAsJsonArray(name);
	}

	static JsonObject settings(StubServer s, long uid) {
		if (!s.data().has("settings")) {
			s.data().add("settings", new JsonObject());
		}
		JsonObject all = s.data().getAsJsonObject("settings");
		if (!all.has(String.valueOf(uid))) {
			all.add(String.valueOf(uid), new JsonObject());
		}
		return all.getAsJsonObject(String.valueOf(uid));
	}

	static List<String> keys(StubServer.Req req) {
		List<String> keys = new ArrayList<String>();
		String k = req.param("keys");
		if (k != null) {
			for (String key : k.split(",")) {
				if (!key.trim().isEmpty()) {
					keys.add(key.trim());
				}
			}
		}
		return keys;
	}
}
