/* Part of the backend stand-in: contacts. Cards and boxes of each owner, the company's departments and staff,
 * user and card extra infos, the code list (state seeded from stubs/data/contact.json). */
package com.zentevio.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactHandler {
	/** Id of the card that stands for a staff member the user holds no card of. */
	static final long STAFF_CARD_BASE = 900000L;
	/** A 1x1 grey-blue PNG. */
	static final String AVATAR = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOYt+UEAAQOAhvb/yjoAAAAAElFTkSuQmCC";

	public static void register(final StubServer s) throws Exception {
		final JsonObject c = JsonParser.parseReader(new InputStreamReader(StubServer.open("contact.json"), StandardCharsets.UTF_8))
				.getAsJsonObject();
		s.data().add("contact", c);

		s.on("/gtalk/user/getBoxesAndCardsByFriendsAction.json", req -> {
			long me = uid(req);
			List<Object> ret = new ArrayList<Object>();
			for (JsonObject box : ownBoxes(c, me)) {
				ret.add(StubServer.map("box", box, "cards", cardsOfBox(c, box.get("id").getAsLong())));
			}
			return StubServer.ok(StubServer.map("boxes", ret));
		});
		s.on("/gtalk/user/getDepartmentsAndUserInfosByCompanyAction.json", req -> {
			long me = uid(req);
			JsonObject user = s.findUser(me);
			long companyId = user.get("companyId").getAsLong();
			if (companyId == 0) {
				return StubServer.ok(StubServer.map("company", null, "departments", new JsonArray(),
						"departmentDirectStaffsMap", new JsonObject()));
			}
			Map<String, List<JsonObject>> byDept = new LinkedHashMap<String, List<JsonObject>>();
			for (JsonObject staff : staffs(s, c, me, companyId)) {
				String d = String.valueOf(inDepartment(s, staff) ? staff.get("departmentId").getAsLong() : -1L);
				if (!byDept.containsKey(d)) {
					byDept.put(d, new ArrayList<JsonObject>());
				}
				byDept.get(d).add(staff);
			}
			JsonArray depts = departments(s, companyId);
			for (JsonElement d : depts) {
				String id = d.getAsJsonObject().get("id").getAsString();
				if (!byDept.containsKey(id)) {
					byDept.put(id, new ArrayList<JsonObject>());
				}
			}
			return StubServer.ok(StubServer.map("company", company(s), "departments", depts, "departmentDirectStaffsMap", byDept));
		});
		s.on("/person/cardSelector/getDepartmentsAction.json", req -> {
			JsonObject user = s.findUser(uid(req));
			return StubServer.ok(StubServer.map("departments", departments(s, user.get("companyId").getAsLong())));
		});
		s.on("/person/cardSelector/getCompanyAction.json", req -> {
			JsonObject user = s.findUser(uid(req));
			return StubServer.ok(user.get("companyId").getAsLong() == 0 ? StubServer.map()
					: StubServer.map("company", company(s)));
		});
		s.on("/ucenter/companyPanel/getStaffs.json", req -> {
			long me = uid(req);
			List<Long> ids = new ArrayList<Long>();
			if ("0".equals(req.param("departmentId"))) {
				for (JsonElement e : c.getAsJsonArray("deletedStaffs")) {
					ids.add(e.getAsLong());
				}
			} else {
				long companyId = s.findUser(me).get("companyId").getAsLong();
				for (JsonElement e : s.data().getAsJsonArray("users")) {
					JsonObject u = e.getAsJsonObject();
					if (companyId != 0 && u.get("companyId").getAsLong() == companyId) {
						ids.add(u.get("userId").getAsLong());
					}
				}
			}
			return StubServer.ok(StubServer.map("staffs", ids));
		});
		s.on("/person/info/getUserInfosByUserIdsAction.json", req -> {
			long me = uid(req);
			List<JsonObject> ret = new ArrayList<JsonObject>();
			for (long id : longs(req.param("userIds"))) {
				JsonObject u = s.findUser(id);
				if (u != null) {
					ret.add(staff(s, c, me, u));
				}
			}
			return StubServer.ok(StubServer.map("userInfos", ret));
		});
		// The user's own info without a userId (as the login reads it), anyone's with one.
		s.on("/person/info/getUserInfoByUserIdAction.json", req -> {
			Long me = req.userId();
			if (me == null) {
				return StubServer.fail(OsHandler.NOT_LOGGED_IN, "not logged in");
			}
			String userId = req.param("userId");
			JsonObject u = s.findUser(userId == null || userId.isEmpty() ? me : Long.parseLong(userId));
			return u == null ? StubServer.fail(404, "no such user") : StubServer.ok(StubServer.map("userInfo", OsHandler.publicUser(u)));
		});
		s.on("/person/info/getUserInfoByIdentifierAction.json", req -> {
			uid(req);
			String ident = String.valueOf(req.param("identifier")).trim();
			for (JsonElement e : s.data().getAsJsonArray("users")) {
				JsonObject u = e.getAsJsonObject();
				if (ident.equalsIgnoreCase(str(u, "userAccount")) || ident.equalsIgnoreCase(str(u, "zentevioEmail"))
						|| ident.equals(str(u, "mobile"))) {
					return StubServer.ok(StubServer.map("userInfo", OsHandler.publicUser(u)));
				}
			}
			return StubServer.ok(StubServer.map("userInfo", null));
		});
		s.on("/person/info/extra/getUserExtraInfosByUserIdAction.json", req -> {
			uid(req);
			return StubServer.ok(StubServer.map("userExtraInfos", where(c.getAsJsonArray("userExtraInfos"), "userId",
					req.longParam("userId", -1))));
		});
		s.on("/person/card/getCardsByOwnerIdAction.json", req -> StubServer.ok(StubServer.map("cards", ownCards(c, uid(req)))));
		s.on("/person/card/extra/getCardExtraInfosByCardIdAction.json", req -> {
			uid(req);
			return StubServer.ok(StubServer.map("cardExtraInfos", where(c.getAsJsonArray("cardExtraInfos"), "cardId",
					req.longParam("cardId", -1))));
		});
		s.on("/person/card/readCardByCardIdAction.json", req -> {
			JsonObject card = ownCard(c, uid(req), req.longParam("cardId", -1));
			if (card != null) {
				card.addProperty("readTime", System.currentTimeMillis());
			}
			return StubServer.ok(StubServer.map());
		});
		s.on("/person/box/getBoxesByOwnerIdAction.json", req -> StubServer.ok(StubServer.map("boxes", ownBoxes(c, uid(req)))));
		s.on("/person/contact/getBoxMapAction.json", req -> {
			long me = uid(req);
			long cardId = req.longParam("cardId", -1);
			Map<String, Object> ret = new LinkedHashMap<String, Object>();
			for (JsonObject box : ownBoxes(c, me)) {
				long boxId = box.get("id").getAsLong();
				ret.put(String.valueOf(boxId), StubServer.map("name", str(box, "name"), "check", inBox(c, boxId, cardId) ? 1 : 0));
			}
			return StubServer.ok(StubServer.map("boxMap", ret));
		});
		s.on("/person/contact/getBoxesMapAction.json", req -> {
			long me = uid(req);
			Map<String, Object> ret = new LinkedHashMap<String, Object>();
			for (long cardId : longs(req.param("cardIds"))) {
				List<JsonObject> boxes = new ArrayList<JsonObject>();
				for (JsonObject box : ownBoxes(c, me)) {
					if (inBox(c, box.get("id").getAsLong(), cardId)) {
						boxes.add(box);
					}
				}
				ret.put(String.valueOf(cardId), boxes);
			}
			return StubServer.ok(StubServer.map("boxesMap", ret));
		});
		s.on("/person/box/saveBoxAction.json", req -> {
			long me = uid(req);
			String name = req.param("name");
			if (name == null || name.trim().isEmpty()) {
				return StubServer.fail(3, "box name is empty");
			}
			JsonObject box = new JsonObject();
			box.addProperty("id", s.nextId());
			box.addProperty("ownerId", me);
			box.addProperty("name", name.trim());
			box.addProperty("type", 1);
			c.getAsJsonArray("boxes").add(box);
			return StubServer.ok(StubServer.map("box", box));
		});
		// copyToBoxesJson: {"cardId":{"put":["boxId"...],"remove":["boxId"...]}}, keyed by user id when type is
		// "user". A staff member's stand-in card becomes a real card of the user on its first copy.
		s.on("/person/card/copyToBoxesAction.json", req -> {
			long me = uid(req);
			JsonObject spec = JsonParser.parseString(req.param("copyToBoxesJson")).getAsJsonObject();
			List<JsonObject> changed = new ArrayList<JsonObject>();
			for (Map.Entry<String, JsonElement> e : spec.entrySet()) {
				long cardId = Long.parseLong(e.getKey());
				if ("user".equals(req.param("type")) && s.findUser(cardId) != null) {
					cardId = staff(s, c, me, s.findUser(cardId)).get("cardId").getAsLong();
				}
				JsonObject card = ownCard(c, me, cardId);
				if (card == null && cardId > STAFF_CARD_BASE && s.findUser(cardId - STAFF_CARD_BASE) != null) {
					card = cardOfUser(s.findUser(cardId - STAFF_CARD_BASE), cardId, me);
					c.getAsJsonArray("cards").add(card);
				}
				if (card == null) {
					return StubServer.fail(4, "no such card: " + cardId);
				}
				JsonObject ops = e.getValue().getAsJsonObject();
				for (JsonElement b : ops.getAsJsonArray("put")) {
					long boxId = b.getAsLong();
					if (ownBox(c, me, boxId) == null) {
						return StubServer.fail(4, "no such box: " + boxId);
					}
					if (!inBox(c, boxId, cardId)) {
						JsonObject bc = new JsonObject();
						bc.addProperty("boxId", boxId);
						bc.addProperty("cardId", cardId);
						c.getAsJsonArray("boxCards").add(bc);
					}
				}
				for (JsonElement b : ops.getAsJsonArray("remove")) {
					long boxId = b.getAsLong();
					JsonArray bcs = c.getAsJsonArray("boxCards");
					for (int i = bcs.size() - 1; i >= 0; i--) {
						JsonObject bc = bcs.get(i).getAsJsonObject();
						if (bc.get("boxId").getAsLong() == boxId && bc.get("cardId").getAsLong() == cardId) {
							bcs.remove(i);
						}
					}
				}
				changed.add(card);
			}
			return StubServer.ok(StubServer.map("cards", changed));
		});
		// Users one has sent to get a card in one's default box (type 3, left out of the box lists) unless one has theirs.
		s.on("/person/cardSelector/putUserIdsToDefaultBoxAction.json", req -> {
			long me = uid(req);
			JsonObject dft = null;
			for (JsonObject box : ownBoxes(c, me)) {
				if (box.get("type").getAsInt() == 3) {
					dft = box;
				}
			}
			for (long userId : longs(req.param("userIds"))) {
				if (dft == null || userId == me || s.findUser(userId) == null
						|| where(c.getAsJsonArray("cards"), "userId", userId).stream().anyMatch(k -> k.get("ownerId").getAsLong() == me)) {
					continue;
				}
				JsonObject card = cardOfUser(s.findUser(userId), s.nextId(), me);
				c.getAsJsonArray("cards").add(card);
				JsonObject bc = new JsonObject();
				bc.addProperty("boxId", dft.get("id").getAsLong());
				bc.addProperty("cardId", card.get("id").getAsLong());
				c.getAsJsonArray("boxCards").add(bc);
			}
			return StubServer.ok(null);
		});
		// Addresses one has mailed (emails and names, comma-separated in step) get a card in one's default box unless
		// one holds a card with that address: a colleague's address gets the colleague's card, another one a plain card.
		s.on("/person/cardSelector/putEmailsToDefaultBoxAction.json", req -> {
			long me = uid(req);
			JsonObject dft = ownBoxes(c, me).stream().filter(b -> b.get("type").getAsInt() == 3).findFirst().orElse(null);
			String[] emails = String.valueOf(req.param("emails")).split(",", -1);
			String[] names = String.valueOf(req.param("names")).split(",", -1);
			List<JsonObject> added = new ArrayList<JsonObject>();
			for (int i = 0; i < emails.length; i++) {
				String email = emails[i].trim();
				if (dft == null || email.isEmpty() || ownCards(c, me).stream().anyMatch(k -> email.equalsIgnoreCase(str(k, "zentevioEmail"))
						|| email.equalsIgnoreCase(str(k, "defaultEmail")))) {
					continue;
				}
				JsonObject user = null;
				for (JsonElement e : s.data().getAsJsonArray("users")) {
					if (email.equalsIgnoreCase(str(e.getAsJsonObject(), "zentevioEmail"))) {
						user = e.getAsJsonObject();
					}
				}
				if (user != null && user.get("userId").getAsLong() == me) {
					continue;
				}
				JsonObject card = user != null ? cardOfUser(user, s.nextId(), me) : new JsonObject();
				if (user == null) {
					String name = i < names.length && !names[i].trim().isEmpty() ? names[i].trim() : email;
					card.addProperty("id", s.nextId());
					card.addProperty("ownerId", me);
					card.addProperty("name", name);
					card.addProperty("pinyin", name.toLowerCase());
					card.addProperty("connected", 0);
					card.addProperty("defaultEmail", email);
				}
				c.getAsJsonArray("cards").add(card);
				JsonObject bc = new JsonObject();
				bc.addProperty("boxId", dft.get("id").getAsLong());
				bc.addProperty("cardId", card.get("id").getAsLong());
				c.getAsJsonArray("boxCards").add(bc);
				added.add(card);
			}
			return StubServer.ok(StubServer.map("cards", added));
		});
		s.on("/person/cardSelector/getEmailsAction.json", req -> {
			long me = uid(req);
			List<Object> ret = new ArrayList<Object>();
			for (JsonObject card : ownCards(c, me)) {
				List<String> emails = new ArrayList<String>();
				for (String k : new String[] { "zentevioEmail", "defaultEmail" }) {
					if (str(card, k) != null && !str(card, k).isEmpty() && !emails.contains(str(card, k))) {
						emails.add(str(card, k));
					}
				}
				ret.add(StubServer.map("cardId", card.get("id"), "name", str(card, "name"), "userId", card.get("userId"),
						"userAccount", str(card, "userAccount"), "pinyin", str(card, "pinyin"), "zentevioEmail",
						str(card, "zentevioEmail"), "userType", card.get("userType"), "emails", emails));
			}
			return StubServer.ok(StubServer.map("cards", ret));
		});
		s.on("/person/contact/getContactsAction.json", req -> {
			long me = uid(req);
			List<Object> ret = new ArrayList<Object>();
			for (long cardId : longs(req.param("cardIds"))) {
				JsonObject card = ownCard(c, me, cardId);
				if (card != null) {
					JsonObject ct = card.deepCopy();
					ct.addProperty("cardId", cardId);
					ret.add(ct);
				}
			}
			for (long userId : longs(req.param("userIds"))) {
				JsonObject u = s.findUser(userId);
				if (u != null) {
					ret.add(OsHandler.publicUser(u));
				}
			}
			String emails = req.param("emails");
			if (emails != null) {
				for (String email : emails.split(",")) {
					String name = email.trim().isEmpty() ? null : nameOf(s, c, me, email.trim());
					if (name != null) {
						ret.add(StubServer.map("email", email.trim(), "name", name));
					}
				}
			}
			return StubServer.ok(StubServer.map("contacts", ret));
		});
		s.on("/person/getCodeConfigAction.json", req -> StubServer.ok(StubServer.map("codesMap", c.get("codesMap"))));
		// Every avatar and card background is the same placeholder picture.
		s.on("/person/downloadAvatarAction.json", req -> new StubServer.Raw(java.util.Base64.getDecoder().decode(AVATAR), "image/png"));
	}

	/** The logged-in user; every contact call needs one. */
	static long uid(StubServer.Req req) {
		Long uid = req.userId();
		if (uid == null) {
			throw new IllegalStateException("not logged in");
		}
		return uid;
	}

	static String str(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
	}

	static List<Long> longs(String csv) {
		List<Long> ret = new ArrayList<Long>();
		if (csv != null) {
			for (String p : csv.replace("[", "").replace("]", "").split(",")) {
				if (!p.trim().isEmpty() && !"null".equals(p.trim())) {
					ret.add(Long.parseLong(p.trim()));
				}
			}
		}
		return ret;
	}

	static List<JsonObject> where(JsonArray a, String key, long value) {
		List<JsonObject> ret = new ArrayList<JsonObject>();
		for (JsonElement e : a) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsLong() == value) {
				ret.add(o);
			}
		}
		return ret;
	}

	static List<JsonObject> ownCards(JsonObject c, long me) {
		return where(c.getAsJsonArray("cards"), "ownerId", me);
	}

	/** The name of the own card or the colleague (or oneself) with that address, else null. */
	static String nameOf(StubServer s, JsonObject c, long me, String email) {
		for (JsonObject card : ownCards(c, me)) {
			if (email.equalsIgnoreCase(str(card, "zentevioEmail")) || email.equalsIgnoreCase(str(card, "defaultEmail"))) {
				return str(card, "name");
			}
		}
		long company = s.findUser(me).get("companyId").getAsLong();
		for (JsonElement e : s.data().getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (email.equalsIgnoreCase(str(u, "zentevioEmail"))
					&& (u.get("userId").getAsLong() == me || company != 0 && u.get("companyId").getAsLong() == company)) {
				return str(u, "name");
			}
		}
		return null;
	}

	static JsonObject ownCard(JsonObject c, long me, long cardId) {
		for (JsonObject card : ownCards(c, me)) {
			if (card.get("id").getAsLong() == cardId) {
				return card;
			}
		}
		return null;
	}

	static List<JsonObject> ownBoxes(JsonObject c, long me) {
		return where(c.getAsJsonArray("boxes"), "ownerId", me);
	}

	static JsonObject ownBox(JsonObject c, long me, long boxId) {
		for (JsonObject box : ownBoxes(c, me)) {
			if (box.get("id").getAsLong() == boxId) {
				return box;
			}
		}
		return null;
	}

	static boolean inBox(JsonObject c, long boxId, long cardId) {
		for (JsonObject bc : where(c.getAsJsonArray("boxCards"), "boxId", boxId)) {
			if (bc.get("cardId").getAsLong() == cardId) {
				return true;
			}
		}
		return false;
	}

	static List<JsonObject> cardsOfBox(JsonObject c, long boxId) {
		List<JsonObject> ret = new ArrayList<JsonObject>();
		for (JsonObject bc : where(c.getAsJsonArray("boxCards"), "boxId", boxId)) {
			for (JsonObject card : where(c.getAsJsonArray("cards"), "id", bc.get("cardId").getAsLong())) {
				ret.add(card);
			}
		}
		return ret;
	}

	static JsonArray departments(StubServer s, long companyId) {
		JsonArray ret = new JsonArray();
		for (JsonObject d : where(s.data().getAsJsonArray("departments"), "companyId", companyId)) {
			JsonObject copy = d.deepCopy();
			copy.addProperty("level", level(s, d));
			ret.add(copy);
		}
		return ret;
	}

	/** Top departments (parentId 0) have level 1. */
	static int level(StubServer s, JsonObject d) {
		long parent = d.has("parentId") ? d.get("parentId").getAsLong() : 0;
		for (JsonObject p : where(s.data().getAsJsonArray("departments"), "id", parent)) {
			return level(s, p) + 1;
		}
		return 1;
	}

	static boolean inDepartment(StubServer s, JsonObject staff) {
		return staff.has("departmentId") && !where(s.data().getAsJsonArray("departments"), "id",
				staff.get("departmentId").getAsLong()).isEmpty();
	}

	/** The company as a staff-shaped record: its name, and the company id as both ids. */
	static JsonObject company(StubServer s) {
		JsonObject co = s.data().getAsJsonObject("company");
		JsonObject ret = new JsonObject();
		ret.addProperty("userId", co.get("companyId").getAsLong());
		ret.addProperty("companyId", co.get("companyId").getAsLong());
		ret.addProperty("name", str(co, "name"));
		ret.addProperty("companyName", str(co, "name"));
		ret.addProperty("abbreviation", str(co, "abbreviation"));
		ret.addProperty("userType", 2);
		return ret;
	}

	static List<JsonObject> staffs(StubServer s, JsonObject c, long me, long companyId) {
		List<JsonObject> ret = new ArrayList<JsonObject>();
		for (JsonElement e : s.data().getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (u.get("companyId").getAsLong() == companyId) {
				ret.add(staff(s, c, me, u));
			}
		}
		return ret;
	}

	/** A user as a staff member seen by me: the card I hold of them (or its stand-in id) and the department name. */
	static JsonObject staff(StubServer s, JsonObject c, long me, JsonObject u) {
		JsonObject st = OsHandler.publicUser(u);
		long userId = u.get("userId").getAsLong();
		long cardId = STAFF_CARD_BASE + userId;
		for (JsonObject card : ownCards(c, me)) {
			if (card.has("userId") && !card.get("userId").isJsonNull() && card.get("userId").getAsLong() == userId) {
				cardId = card.get("id").getAsLong();
			}
		}
		st.addProperty("cardId", cardId);
		st.addProperty("connected", 1);
		st.addProperty("userStatus", 1);
		if (s.data().getAsJsonObject("company").get("companyId").getAsLong() == u.get("companyId").getAsLong()) {
			st.addProperty("companyName", str(s.data().getAsJsonObject("company"), "name"));
		}
		if (u.has("departmentId")) {
			for (JsonObject d : where(s.data().getAsJsonArray("departments"), "id", u.get("departmentId").getAsLong())) {
				st.addProperty("departmentName", str(d, "name"));
			}
		}
		return st;
	}

	static JsonObject cardOfUser(JsonObject u, long cardId, long owner) {
		JsonObject card = OsHandler.publicUser(u);
		card.remove("departmentId");
		card.addProperty("id", cardId);
		card.addProperty("ownerId", owner);
		card.addProperty("connected", 1);
		return card;
	}
}
