/* Stand-in for the CRM plug-in's backend (web host, paths under /crm/): clients and contacts with their extra infos
 * and custom fields, opportunities and stages, deals and statuses, payments and payment plans, products on
 * opportunities and deals, case boxes, records and tasks with comments and attachments, saved searches and the CRM
 * messages. State lives in memory, seeded from stubs/data/crm.json; every write shows in later reads. */
package com.zentevio.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CrmHandler {
	static final String P = "/crm/";
	static final String[] DATE_FIELDS = { "createDate", "updateDate", "dealDate", "signDate", "startDate", "endDate",
			"payDate", "deadlineDate", "startTime", "endTime" };

	private final StubServer server;
	private final JsonObject d;

	private CrmHandler(StubServer server) throws Exception {
		this.server = server;
		d = JsonParser.parseReader(new InputStreamReader(StubServer.open("crm.json"), StandardCharsets.UTF_8))
				.getAsJsonObject();
		server.data().add("crm", d);
		for (Map.Entry<String, JsonElement> e : d.entrySet()) {
			if (e.getValue().isJsonArray()) {
				for (JsonElement o : e.getValue().getAsJsonArray()) {
					if (o.isJsonObject()) {
						for (String f : DATE_FIELDS) {
							JsonElement v = o.getAsJsonObject().get(f);
							if (v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
								o.getAsJsonObject().addProperty(f, parseDate(v.getAsString()));
							}
						}
					}
				}
			}
		}
	}

	public static void register(StubServer server) throws Exception {
		new CrmHandler(server).routes();
	}

	// ---------------------------------------------------------------- helpers

	interface Body {
		Object run(StubServer.Req r, long uid) throws Exception;
	}

	/** Every CRM path needs a logged-in user. */
	private void on(String path, final Body body) {
		server.on(P + path, new StubServer.Route() {
			public Object handle(StubServer.Req r) throws Exception {
				Long uid = r.userId();
				if (uid == null) {
					return StubServer.fail(401, "not logged in");
				}
				return body.run(r, uid);
			}
		});
	}

	private JsonArray all(String name) {
		if (!d.has(name)) {
			d.add(name, new JsonArray());
		}
		return d.getAsJsonArray(name);
	}

	private List<JsonObject> list(String name) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : all(name)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	private JsonObject byId(String name, Long id) {
		if (id == null) {
			return null;
		}
		for (JsonObject o : list(name)) {
			if (id.equals(num(o, "id"))) {
				return o;
			}
		}
		return null;
	}

	private void remove(String name, JsonObject o) {
		all(name).remove(o);
	}

	static Long num(JsonObject o, String f) {
		JsonElement v = o.get(f);
		if (v == null || v.isJsonNull()) {
			return null;
		}
		try {
			return v.getAsLong();
		} catch (NumberFormatException e) {
			return (long) v.getAsDouble();
		}
	}

	static double dbl(JsonObject o, String f) {
		JsonElement v = o.get(f);
		return v == null || v.isJsonNull() ? 0 : v.getAsDouble();
	}

	static String str(JsonObject o, String f) {
		JsonElement v = o.get(f);
		return v == null || v.isJsonNull() ? null : v.getAsString();
	}

	static Long lparam(StubServer.Req r, String name) {
		String v = r.param(name);
		if (v == null || v.trim().isEmpty() || "null".equals(v)) {
			return null;
		}
		return (long) Double.parseDouble(v.trim());
	}

	static int iparam(StubServer.Req r, String name, int def) {
		Long v = lparam(r, name);
		return v == null ? def : v.intValue();
	}

	static Set<Long> ids(String csv) {
		Set<Long> out = new HashSet<Long>();
		if (csv != null) {
			for (String s : csv.split(",")) {
				if (!s.trim().isEmpty()) {
					out.add(Long.parseLong(s.trim()));
				}
			}
		}
		return out;
	}

	/** Dates come as "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; null when empty or "0". */
	static Long parseDate(String s) {
		if (s == null || s.trim().isEmpty() || "0".equals(s.trim()) || "null".equals(s)) {
			return null;
		}
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(f).parse(s.trim()).getTime();
			} catch (Exception ignored) {
				// next format
			}
		}
		return null;
	}

	private void setDate(JsonObject o, String field, StubServer.Req r, String param) {
		if (r.params.containsKey(param)) {
			Long t = parseDate(r.param(param));
			o.add(field, t == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(t));
		}
	}

	private void setLong(JsonObject o, String field, StubServer.Req r, String param) {
		if (r.params.containsKey(param)) {
			Long v = lparam(r, param);
			o.add(field, v == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(v));
		}
	}

	private void setDouble(JsonObject o, String field, StubServer.Req r, String param) {
		String v = r.param(param);
		if (v != null) {
			o.addProperty(field, v.trim().isEmpty() ? 0 : Double.parseDouble(v.trim()));
		}
	}

	private void setStr(JsonObject o, String field, StubServer.Req r, String param) {
		if (r.params.containsKey(param)) {
			o.addProperty(field, r.param(param));
		}
	}

	/** First letter of the name's pinyin, A-Z, else "#". */
	static String alpha(String name) {
		if (name == null || name.trim().isEmpty()) {
			return "#";
		}
		char c = name.trim().charAt(0);
		if (c > 128) {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
			if (py == null || py.length == 0) {
				return "#";
			}
			c = py[0].charAt(0);
		}
		c = Character.toUpperCase(c);
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	static <T> List<T> page(List<T> l, StubServer.Req r) {
		int start = Math.max(0, iparam(r, "start", 0));
		int size = iparam(r, "pageSize", 20);
		if (start >= l.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(l.subList(start, Math.min(l.size(), start + Math.max(size, 0))));
	}

	private JsonObject newEntity(String name, long uid) {
		JsonObject o = new JsonObject();
		o.addProperty("id", server.nextId());
		o.addProperty("createUid", uid);
		o.addProperty("companyId", companyOf(uid));
		o.addProperty("createDate", System.currentTimeMillis());
		all(name).add(o);
		return o;
	}

	private long companyOf(long uid) {
		JsonObject u = server.findUser(uid);
		return u == null || !u.has("companyId") ? 0 : u.get("companyId").getAsLong();
	}

	private String userName(Long uid) {
		JsonObject u = uid == null ? null : server.findUser(uid);
		return u == null ? "" : str(u, "name");
	}

	private void message(long from, Long to, int type, String subject, Map<String, Object> refs) {
		if (to == null || to == from) {
			return;
		}
		JsonObject m = new JsonObject();
		m.addProperty("id", server.nextId());
		m.addProperty("type", type);
		m.addProperty("status", 0);
		m.addProperty("fromUid", from);
		m.addProperty("toUid", to);
		m.addProperty("subject", subject);
		m.addProperty("createDate", System.currentTimeMillis());
		for (Map.Entry<String, Object> e : refs.entrySet()) {
			m.add(e.getKey(), StubServer.GSON.toJsonTree(e.getValue()));
		}
		all("messages").add(m);
		// and in the message centre, with the event on which CrmActivity opens the client, opportunity, deal or record
		JsonObject body = new JsonObject();
		String event = "crm.show.taskListDetail";
		if (m.has("clientId")) {
			event = "crm.show.clientDetail";
			body.add("client", textDates(byId("clients", num(m, "clientId"))));
		} else if (m.has("opportunityId")) {
			event = "crm.show.opportunityDetail";
			body.add("opportunity", textDates(byId("opportunities", num(m, "opportunityId"))));
		} else if (m.has("dealId")) {
			event = "crm.show.dealDetail";
			body.add("deal", textDates(byId("deals", num(m, "dealId"))));
		} else {
			body.add("recordId", m.get("recordId"));
		}
		MsgHandler.addMessage(server, to, "1555", "CRM", userName(from) + ": " + subject, event, body);
	}

	/** The object as CrmActivity reads it from a message: its dates (kept here as times) as "yyyy-MM-dd HH:mm:ss". */
	private static JsonObject textDates(JsonObject o) {
		JsonObject copy = o.deepCopy();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			if (e.getKey().endsWith("Date") && e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isNumber()) {
				copy.addProperty(e.getKey(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(e.getValue().getAsLong())));
			}
		}
		return copy;
	}

	/** Uids whose data this user sees: a CRM manager sees the whole company, others see their own. */
	private List<Long> belongUids(long uid) {
		List<Long> out = new ArrayList<Long>();
		boolean manager = false;
		for (JsonElement e : all("managers")) {
			manager |= e.getAsLong() == uid;
		}
		if (manager) {
			long company = companyOf(uid);
			for (JsonElement e : server.data().getAsJsonArray("users")) {
				JsonObject u = e.getAsJsonObject();
				if (u.has("companyId") && u.get("companyId").getAsLong() == company) {
					out.add(u.get("userId").getAsLong());
				}
			}
		} else {
			out.add(uid);
		}
		return out;
	}

	private Set<Long> owners(StubServer.Req r, long uid, String param) {
		Set<Long> s = ids(r.param(param));
		if (s.isEmpty()) {
			s.addAll(belongUids(uid));
		}
		return s;
	}

	private boolean visible(JsonObject o, Set<Long> owners, long uid) {
		Long b = num(o, "belongUid");
		return (b != null && owners.contains(b)) || ids(str(o, "shareUid")).contains(uid) && owners.contains(uid);
	}

	// ---------------------------------------------------------------- custom fields

	private List<JsonObject> fields(int type) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject f : list("customFields")) {
			if (num(f, "type") == type) {
				out.add(f);
			}
		}
		Collections.sort(out, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(num(a, "showOrder"), num(b, "showOrder"));
			}
		});
		return out;
	}

	private List<JsonObject> values(List<JsonObject> fields) {
		Set<Long> fids = new HashSet<Long>();
		for (JsonObject f : fields) {
			fids.add(num(f, "id"));
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject v : list("customValues")) {
			if (fids.contains(num(v, "customFieldId"))) {
				out.add(v);
			}
		}
		return out;
	}

	private JsonObject field(Long id) {
		return byId("customFields", id);
	}

	private List<JsonObject> infos(String owner, long ownerId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject i : list("fieldInfos")) {
			if (owner.equals(str(i, "owner")) && Long.valueOf(ownerId).equals(num(i, owner + "Id"))) {
				out.add(i);
			}
		}
		return out;
	}

	/**
	 * Stores the cusInfoList (CusInfo JSON) of a create or update. A required field (isRequseted 1) must carry a
	 * value; the message names the first one that does not.
	 */
	private String saveCusInfos(String owner, long ownerId, int type, String json) {
		Map<Long, JsonObject> given = new LinkedHashMap<Long, JsonObject>();
		if (json != null && !json.trim().isEmpty()) {
			for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
				JsonObject c = e.getAsJsonObject();
				given.put(num(c, "custom_field_id"), c);
			}
		}
		for (JsonObject f : fields(type)) {
			if (!f.get("nameId").isJsonNull() || num(f, "isRequseted") != 1) {
				continue;
			}
			JsonObject c = given.get(num(f, "id"));
			if (c == null || (empty(str(c, "txt_value")) && empty(str(c, "field_option_values"))
					&& empty(str(c, "start_time")))) {
				return str(f, "name") + "不能为空";
			}
		}
		for (JsonObject c : given.values()) {
			JsonObject info = null;
			for (JsonObject i : infos(owner, ownerId)) {
				if (num(c, "custom_field_id").equals(num(i, "customFieldId"))) {
					info = i;
				}
			}
			if (info == null) {
				info = new JsonObject();
				info.addProperty("id", server.nextId());
				info.addProperty("owner", owner);
				info.addProperty(owner + "Id", ownerId);
				info.addProperty("customFieldId", num(c, "custom_field_id"));
				all("fieldInfos").add(info);
			}
			info.addProperty("fieldOptionNames", str(c, "field_option_names"));
			info.addProperty("fieldOptionValues", str(c, "field_option_values"));
			info.addProperty("txtValue", str(c, "txt_value"));
			info.add("startTime", jsonDate(str(c, "start_time")));
			info.add("endTime", jsonDate(str(c, "end_time")));
		}
		return null;
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static JsonElement jsonDate(String s) {
		Long t = parseDate(s);
		return t == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(t);
	}

	/** The stage (opportunity) or status (deal) value row of an owner, created when absent. */
	private JsonObject selectInfo(String owner, long ownerId, Long fieldId) {
		for (JsonObject i : infos(owner, ownerId)) {
			if (fieldId != null && fieldId.equals(num(i, "customFieldId"))) {
				return i;
			}
		}
		JsonObject i = new JsonObject();
		i.addProperty("id", server.nextId());
		i.addProperty("owner", owner);
		i.addProperty(owner + "Id", ownerId);
		i.addProperty("customFieldId", fieldId);
		all("fieldInfos").add(i);
		return i;
	}

	// ---------------------------------------------------------------- clients

	private List<JsonObject> clients(StubServer.Req r, long uid, boolean byChar) {
		Set<Long> owners = owners(r, uid, r.params.containsKey("belongUidList") ? "belongUidList" : "belongUid");
		int clientType = iparam(r, "clientType", 1);
		String ch = r.param("char");
		String key = r.param("key");
		Long cs = parseDate(r.param("create_date_start")), ce = parseDate(r.param("create_date_end"));
		Long us = parseDate(r.param("update_date_start")), ue = parseDate(r.param("update_date_end"));
		boolean updateNull = "1".equals(r.param("updateDateNull"));
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : list("clients")) {
			Long created = num(c, "createDate"), updated = num(c, "updateDate");
			if (num(c, "type") != clientType || !visible(c, owners, uid)) {
				continue;
			}
			if (byChar && !empty(ch) && !ch.equalsIgnoreCase(alpha(str(c, "name")))) {
				continue;
			}
			if (!empty(key) && !str(c, "name").toLowerCase().contains(key.toLowerCase())) {
				continue;
			}
			if ((cs != null && (created == null || created < cs)) || (ce != null && (created == null || created > ce))) {
				continue;
			}
			if (updateNull ? updated != null
					: (us != null && (updated == null || updated < us)) || (ue != null && (updated == null || updated > ue))) {
				continue;
			}
			out.add(c);
		}
		sortByName(out);
		return out;
	}

	static void sortByName(List<JsonObject> l) {
		Collections.sort(l, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				int c = alpha(str(a, "name")).compareTo(alpha(str(b, "name")));
				return c != 0 ? c : str(a, "name").compareTo(str(b, "name"));
			}
		});
	}

	/** Letter to number of clients, in A-Z order with "#" last. */
	static Map<String, Object> countByChar(List<JsonObject> l) {
		TreeMap<String, Integer> m = new TreeMap<String, Integer>(new Comparator<String>() {
			public int compare(String a, String b) {
				return "#".equals(a) ? ("#".equals(b) ? 0 : 1) : "#".equals(b) ? -1 : a.compareTo(b);
			}
		});
		for (JsonObject c : l) {
			String a = alpha(str(c, "name"));
			m.put(a, m.containsKey(a) ? m.get(a) + 1 : 1);
		}
		return StubServer.map("result", m);
	}

	private Map<String, Object> listClient(List<JsonObject> all, StubServer.Req r) {
		List<JsonObject> pg = page(all, r);
		Map<Long, String> names = new LinkedHashMap<Long, String>();
		List<JsonObject> ex = new ArrayList<JsonObject>();
		for (JsonObject c : pg) {
			Long company = num(c, "belongCompanyId");
			JsonObject co = byId("clients", company);
			if (co != null) {
				names.put(company, str(co, "name"));
			}
			ex.addAll(exInfos(num(c, "id")));
		}
		return StubServer.map("list", pg, "count", all.size(), "clientNameMap", names, "exList", ex, "customList",
				new ArrayList<Object>());
	}

	private List<JsonObject> exInfos(Long clientId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject e : list("exInfos")) {
			if (clientId.equals(num(e, "clientId"))) {
				out.add(e);
			}
		}
		return out;
	}

	private Map<String, Object> clientDetail(JsonObject c) {
		long id = num(c, "id");
		int type = num(c, "type") == 1 ? 2 : 0;
		List<JsonObject> fields = fields(type);
		Map<Long, String> names = new LinkedHashMap<Long, String>();
		JsonObject co = byId("clients", num(c, "belongCompanyId"));
		if (co != null) {
			names.put(num(co, "id"), str(co, "name"));
		}
		return StubServer.map("client", c, "customList", infos("client", id), "clientNameMap", names, "exInfoList",
				exInfos(id), "customFieldList", fields, "valueList", values(fields));
	}

	private Object saveClient(StubServer.Req r, long uid, JsonObject c) {
		String name = r.param("name");
		if (empty(name)) {
			return StubServer.fail(1, "名称不能为空");
		}
		boolean created = c == null;
		int type = iparam(r, "type", created ? 1 : num(c, "type").intValue());
		if (created) {
			c = new JsonObject();
			c.addProperty("id", server.nextId());
			c.addProperty("createUid", uid);
			c.addProperty("companyId", companyOf(uid));
			c.addProperty("createDate", System.currentTimeMillis());
			c.addProperty("type", type);
			c.addProperty("belongUid", uid);
		} else {
			c.addProperty("updateDate", System.currentTimeMillis());
		}
		String err = saveCusInfos("client", num(c, "id"), type == 1 ? 2 : 0, r.param("cusInfoList"));
		if (err != null) {
			return StubServer.fail(1, err);
		}
		c.addProperty("name", name);
		setStr(c, "position", r, "position");
		setLong(c, "staffNumber", r, "staff_number");
		setLong(c, "belongUid", r, "belong_uid");
		setLong(c, "belongCompanyId", r, "belong_company_id");
		setStr(c, "belongCompanyName", r, "belong_company_name");
		setStr(c, "src", r, "src");
		if (created) {
			all("clients").add(c);
		}
		for (Long del : ids(r.param("deleteExIds"))) {
			JsonObject e = byId("exInfos", del);
			if (e != null) {
				remove("exInfos", e);
			}
		}
		if (!empty(r.param("exInfoList"))) {
			for (JsonElement e : JsonParser.parseString(r.param("exInfoList")).getAsJsonArray()) {
				JsonObject in = e.getAsJsonObject();
				JsonObject ex = byId("exInfos", num(in, "id"));
				if (ex == null) {
					ex = new JsonObject();
					ex.addProperty("id", server.nextId());
					all("exInfos").add(ex);
				}
				ex.addProperty("clientId", num(c, "id"));
				ex.add("type", in.get("type"));
				ex.add("name", in.get("name"));
				ex.add("content", in.get("content"));
			}
		}
		Long belong = num(c, "belongUid");
		if (belong != null && belong != uid) {
			Map<String, Object> refs = StubServer.map("clientId", num(c, "id"), "clientName", name);
			message(uid, belong, type == 1 ? 2 : 10, name, refs);
		}
		return StubServer.ok(clientDetail(c));
	}

	// ---------------------------------------------------------------- opportunities and deals

	private Map<Long, String> clientNames(List<JsonObject> l) {
		Map<Long, String> m = new LinkedHashMap<Long, String>();
		for (JsonObject o : l) {
			JsonObject c = byId("clients", num(o, "clientId"));
			if (c != null) {
				m.put(num(c, "id"), str(c, "name"));
			}
		}
		return m;
	}

	private Map<Long, List<JsonObject>> cusMap(String owner, List<JsonObject> l) {
		Map<Long, List<JsonObject>> m = new LinkedHashMap<Long, List<JsonObject>>();
		for (JsonObject o : l) {
			m.put(num(o, "id"), infos(owner, num(o, "id")));
		}
		return m;
	}

	static void sortBy(List<JsonObject> l, final String sortWay) {
		final String f = sortWay == null ? "createDate"
				: sortWay.equals("expectPrice") ? "price" : sortWay.equals("deadlineDate") ? "dealDate"
						: sortWay.startsWith("_date_") ? sortWay.substring(6) : sortWay;
		Collections.sort(l, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(dbl(b, f), dbl(a, f));
			}
		});
	}

	/** The list with its totals: the sum of prices, and the sum weighted by each stage's percentage. */
	private Map<String, Object> listOpp(List<JsonObject> all, StubServer.Req r) {
		double total = 0, estimate = 0;
		for (JsonObject o : all) {
			total += dbl(o, "price");
			estimate += dbl(o, "price") * dbl(o, "stageValue") / 100;
		}
		List<JsonObject> pg = page(all, r);
		return StubServer.map("list", pg, "clientNameMap", clientNames(pg), "cusMap", cusMap("opportunity", pg), "count",
				all.size(), "totalPrice", total, "estimatePrice", estimate);
	}

	/** The list with its totals: the sum of prices, and the sum of the payments received (records, type 1). */
	private Map<String, Object> listDeal(List<JsonObject> all, StubServer.Req r) {
		double total = 0, collected = 0;
		for (JsonObject o : all) {
			total += dbl(o, "price");
			collected += collected(num(o, "id"));
		}
		List<JsonObject> pg = page(all, r);
		return StubServer.map("list", pg, "clientNameMap", clientNames(pg), "cusMap", cusMap("deal", pg), "count",
				all.size(), "totalPrice", total, "collectedPrice", collected);
	}

	private double collected(long dealId) {
		double sum = 0;
		for (JsonObject p : list("payments")) {
			if (num(p, "dealId") == dealId && num(p, "type") == 1) {
				sum += dbl(p, "price");
			}
		}
		return sum;
	}

	private List<JsonObject> byField(String name, String field, Long value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : list(name)) {
			if (value != null && value.equals(num(o, field))) {
				out.add(o);
			}
		}
		return out;
	}

	private Map<String, Object> oppDetail(JsonObject o) {
		List<JsonObject> fields = fields(4);
		JsonObject c = byId("clients", num(o, "clientId"));
		return StubServer.map("opportunity", o, "client", c, "exList", c == null ? null : exInfos(num(c, "id")),
				"valueList", values(fields), "customFieldList", fields, "customList", infos("opportunity", num(o, "id")));
	}

	private Map<String, Object> dealDetail(JsonObject o) {
		List<JsonObject> fields = fields(1);
		JsonObject c = byId("clients", num(o, "clientId"));
		return StubServer.map("client", c, "deal", o, "exList", c == null ? null : exInfos(num(c, "id")),
				"customFieldList", fields, "customList", infos("deal", num(o, "id")), "valueList", values(fields));
	}

	private Object saveOpp(StubServer.Req r, long uid, JsonObject o) {
		if (empty(r.param("name"))) {
			return StubServer.fail(1, "名称不能为空");
		}
		boolean created = o == null;
		if (created) {
			o = newEntity("opportunities", uid);
			o.addProperty("belongUid", uid);
		} else {
			o.addProperty("updateDate", System.currentTimeMillis());
		}
		String err = saveCusInfos("opportunity", num(o, "id"), 4, r.param("cusInfoList"));
		if (err != null) {
			if (created) {
				remove("opportunities", o);
			}
			return StubServer.fail(1, err);
		}
		setStr(o, "name", r, "name");
		setDouble(o, "price", r, "price");
		setDate(o, "dealDate", r, "deal_date");
		setLong(o, "belongUid", r, "belong_uid");
		setLong(o, "clientId", r, "client_id");
		setStr(o, "src", r, "src");
		Long belong = num(o, "belongUid");
		if (belong != null && belong != uid && (created || r.params.containsKey("belong_uid"))) {
			message(uid, belong, 8, str(o, "name"), StubServer.map("opportunityId", num(o, "id"), "opportunityName", str(o, "name")));
		}
		if (r.params.containsKey("stage_name")) {
			stage(o, lparam(r, "stage_custom_field_id"), r.param("stage_name"), iparam(r, "stage_value", 0),
					r.param("stage_field_option_names"));
		}
		return StubServer.ok(oppDetail(o));
	}

	private void stage(JsonObject o, Long fieldId, String name, int value, String optionNames) {
		o.addProperty("stageName", name);
		o.addProperty("stageValue", value);
		JsonObject i = selectInfo("opportunity", num(o, "id"), fieldId);
		i.addProperty("stageName", name);
		i.addProperty("stageValue", value);
		i.addProperty("fieldOptionValues", name);
		if (optionNames != null) {
			i.addProperty("fieldOptionNames", optionNames);
		}
	}

	private Object saveDeal(StubServer.Req r, long uid, JsonObject o) {
		if (empty(r.param("name"))) {
			return StubServer.fail(1, "名称不能为空");
		}
		boolean created = o == null;
		if (created) {
			o = newEntity("deals", uid);
			o.addProperty("belongUid", uid);
		} else {
			o.addProperty("updateDate", System.currentTimeMillis());
		}
		String err = saveCusInfos("deal", num(o, "id"), 1, r.param("cusInfoList"));
		if (err != null) {
			if (created) {
				remove("deals", o);
			}
			return StubServer.fail(1, err);
		}
		setStr(o, "name", r, "name");
		setDouble(o, "price", r, "price");
		setDate(o, "signDate", r, "sign_date");
		setDate(o, "startDate", r, "start_date");
		setDate(o, "endDate", r, "end_date");
		setLong(o, "belongUid", r, "belong_uid");
		setLong(o, "clientId", r, "client_id");
		setLong(o, "opportunityId", r, "opportunity_id");
		setLong(o, "hasAttachment", r, "has_attachment");
		setStr(o, "src", r, "src");
		Long belong = num(o, "belongUid");
		if (belong != null && belong != uid && (created || r.params.containsKey("belong_uid"))) {
			message(uid, belong, 9, str(o, "name"), StubServer.map("dealId", num(o, "id"), "dealName", str(o, "name")));
		}
		if (r.params.containsKey("status_name")) {
			status(o, lparam(r, "status_custom_field_id"), r.param("status_name"), r.param("status_field_option_names"));
		}
		return StubServer.ok(dealDetail(o));
	}

	private void status(JsonObject o, Long fieldId, String name, String optionNames) {
		o.addProperty("statusName", name);
		JsonObject i = selectInfo("deal", num(o, "id"), fieldId);
		i.addProperty("statusName", name);
		i.addProperty("fieldOptionValues", name);
		if (optionNames != null) {
			i.addProperty("fieldOptionNames", optionNames);
		}
	}

	private JsonObject condition(StubServer.Req r) {
		return byId("conditions", lparam(r, "conditionId"));
	}

	private boolean matches(JsonObject cond, String owner, JsonObject o) {
		if (cond.has("minPrice") && dbl(o, "price") < dbl(cond, "minPrice")) {
			return false;
		}
		if (cond.has("statusName") && !str(cond, "statusName").equals(str(o, "statusName"))) {
			return false;
		}
		if (cond.has("customFieldId")) {
			for (JsonObject i : infos(owner, num(o, "id"))) {
				if (num(cond, "customFieldId").equals(num(i, "customFieldId"))
						&& Arrays.asList(String.valueOf(str(i, "fieldOptionValues")).split(",")).contains(str(cond, "option"))) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	// ---------------------------------------------------------------- records

	private Map<String, Object> listRecord(List<JsonObject> all, StubServer.Req r) {
		Collections.sort(all, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(dbl(b, "createDate"), dbl(a, "createDate"));
			}
		});
		List<JsonObject> pg = page(all, r);
		Map<Long, String> clientNames = new LinkedHashMap<Long, String>(), oppNames = new LinkedHashMap<Long, String>(),
				dealNames = new LinkedHashMap<Long, String>(), persons = new LinkedHashMap<Long, String>();
		Map<Long, List<JsonObject>> atts = new LinkedHashMap<Long, List<JsonObject>>(), boxes = new LinkedHashMap<Long, List<JsonObject>>();
		Map<Long, Integer> comments = new LinkedHashMap<Long, Integer>();
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject rec : pg) {
			JsonObject v = view(rec);
			out.add(v);
			long id = num(rec, "id");
			JsonObject c = byId("clients", num(rec, "clientId"));
			if (c != null) {
				(num(c, "type") == 1 ? clientNames : persons).put(num(c, "id"), str(c, "name"));
			}
			JsonObject o = byId("opportunities", num(rec, "opportunityId"));
			if (o != null) {
				oppNames.put(num(o, "id"), str(o, "name"));
			}
			JsonObject dl = byId("deals", num(rec, "dealId"));
			if (dl != null) {
				dealNames.put(num(dl, "id"), str(dl, "name"));
			}
			// the app finds a record's attachments by the record's random, which links the uploads to it
			if (num(rec, "random") != null) {
				atts.put(num(rec, "random"), attachments(rec));
			}
			List<JsonObject> bl = new ArrayList<JsonObject>();
			for (JsonObject rc : byField("recordCases", "recordId", id)) {
				JsonObject b = byId("caseBoxes", num(rc, "caseId"));
				if (b != null) {
					bl.add(b);
				}
			}
			// a record without case boxes has no entry: the app shows "(无)" for a missing one
			if (!bl.isEmpty()) {
				boxes.put(id, bl);
			}
			comments.put(id, byField("comments", "recordId", id).size());
		}
		return StubServer.map("list", out, "count", all.size(), "clientNameMap", clientNames, "opportunityNameMap", oppNames,
				"dealNameMap", dealNames, "attachmentResultMap", atts, "recordIdCaseBoxMap", boxes, "commentCountMap",
				comments, "personNameMap", persons);
	}

	/** A record as the app reads it: an open task past its deadline shows status 2 (expired). */
	private JsonObject view(JsonObject rec) {
		JsonObject v = rec.deepCopy();
		Long deadline = num(rec, "deadlineDate");
		if (num(rec, "type") == 1 && Long.valueOf(0).equals(num(rec, "taskStatus")) && deadline != null
				&& deadline < System.currentTimeMillis()) {
			v.addProperty("taskStatus", 2);
		}
		return v;
	}

	private List<JsonObject> attachments(JsonObject rec) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject a : list("attachments")) {
			if (num(rec, "random") != null && num(rec, "random").equals(num(a, "recordRandom"))) {
				out.add(a);
			}
		}
		return out;
	}

	private List<JsonObject> tasks(StubServer.Req r, String who, long uid) {
		String status = r.param("statusList");
		Long ds = parseDate(r.param("deadline_date_start")), de = parseDate(r.param("deadline_date_end"));
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject rec : list("records")) {
			if (num(rec, "type") != 1 || !Long.valueOf(uid).equals(num(rec, who))) {
				continue;
			}
			if (!empty(status) && !status.equals(String.valueOf(num(view(rec), "taskStatus")))) {
				continue;
			}
			Long dl = num(rec, "deadlineDate");
			if ((ds != null && (dl == null || dl < ds)) || (de != null && (dl == null || dl > de))) {
				continue;
			}
			if (r.params.containsKey("client_id") && !isOf(rec, lparam(r, "client_id"))) {
				continue;
			}
			out.add(rec);
		}
		return out;
	}

	/** Whether a record belongs to the client, or (for a company) to one of its contacts. */
	private boolean isOf(JsonObject rec, Long clientId) {
		Long c = num(rec, "clientId");
		if (c == null || clientId == null) {
			return false;
		}
		if (c.equals(clientId)) {
			return true;
		}
		JsonObject contact = byId("clients", c);
		return contact != null && clientId.equals(num(contact, "belongCompanyId"));
	}

	private Object saveRecord(StubServer.Req r, long uid, JsonObject rec, boolean task) {
		if (empty(r.param("content"))) {
			return StubServer.fail(1, "内容不能为空");
		}
		boolean created = rec == null;
		if (created) {
			rec = newEntity("records", uid);
			rec.addProperty("type", task ? 1 : 0);
			rec.addProperty("taskStatus", 0);
			rec.addProperty("random", lparam(r, "random"));
		} else {
			rec.addProperty("updateDate", System.currentTimeMillis());
			if (r.params.containsKey("type")) {
				rec.addProperty("type", iparam(r, "type", 0));
			}
		}
		setStr(rec, "content", r, "content");
		for (String[] p : new String[][] { { "clientId", "client_id" }, { "opportunityId", "opportunity_id" },
				{ "dealId", "deal_id" }, { "assignerUid", "assigner_uid" }, { "isRemind", "is_remind" },
				{ "remindNum", "remind_num" }, { "hasAttachment", "has_attachment" } }) {
			setLong(rec, p[0], r, p[1]);
		}
		setDate(rec, "deadlineDate", r, "deadline_date");
		setStr(rec, "remindUnit", r, "remind_unit");
		setStr(rec, "recordAddress", r, "record_address");
		setDouble(rec, "longitude", r, "longitude");
		setDouble(rec, "latitude", r, "latitude");
		long id = num(rec, "id");
		if (r.params.containsKey("caseIds")) {
			for (Long caseId : ids(r.param("caseIds"))) {
				boolean linked = false;
				for (JsonObject rc : byField("recordCases", "recordId", id)) {
					linked |= caseId.equals(num(rc, "caseId"));
				}
				if (!linked && byId("caseBoxes", caseId) != null) {
					JsonObject rc = new JsonObject();
					rc.addProperty("id", server.nextId());
					rc.addProperty("recordId", id);
					rc.addProperty("caseId", caseId);
					all("recordCases").add(rc);
				}
			}
		}
		String content = str(rec, "content");
		Map<String, Object> refs = StubServer.map("recordId", id, "recoredName", content);
		for (Long at : ids(r.param("atArr"))) {
			message(uid, at, 7, content, refs);
		}
		if (num(rec, "type") == 1 && created) {
			message(uid, num(rec, "assignerUid"), 5, content, refs);
		}
		return StubServer.ok(StubServer.map("task", view(rec)));
	}

	// ---------------------------------------------------------------- messages

	private Map<String, Object> listMessage(List<JsonObject> all, StubServer.Req r) {
		Collections.sort(all, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(dbl(b, "createDate"), dbl(a, "createDate"));
			}
		});
		List<JsonObject> pg = page(all, r);
		Map<Long, String> cases = new LinkedHashMap<Long, String>(), deals = new LinkedHashMap<Long, String>(),
				opps = new LinkedHashMap<Long, String>();
		Map<Long, JsonObject> clients = new LinkedHashMap<Long, JsonObject>();
		for (JsonObject m : pg) {
			JsonObject b = byId("caseBoxes", num(m, "caseId"));
			if (b != null) {
				cases.put(num(b, "id"), str(b, "name"));
			}
			// the message's own deal and opportunity and its record's: the app names a record it opens from these maps
			JsonObject rec = byId("records", num(m, "recordId"));
			for (JsonObject x : rec == null ? Arrays.asList(m) : Arrays.asList(m, rec)) {
				JsonObject dl = byId("deals", num(x, "dealId"));
				if (dl != null) {
					deals.put(num(dl, "id"), str(dl, "name"));
				}
				JsonObject o = byId("opportunities", num(x, "opportunityId"));
				if (o != null) {
					opps.put(num(o, "id"), str(o, "name"));
				}
			}
			JsonObject c = byId("clients", num(m, "clientId"));
			if (c != null) {
				clients.put(num(c, "id"), c);
			}
		}
		return StubServer.map("count", all.size(), "list", pg, "caseNameMap", cases, "dealNameMap", deals,
				"opportunityNameMap", opps, "produceNameMap", new LinkedHashMap<Long, String>(), "clientMap", clients);
	}

	private List<JsonObject> messagesOf(long uid, Set<Long> types) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject m : list("messages")) {
			if (num(m, "toUid") == uid && (types == null || types.contains(num(m, "type")))) {
				out.add(m);
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- routes

	private void routes() {
		on("permission/listUserInfoAction.json", (r, uid) -> {
			JsonObject u = server.findUser(uid);
			return StubServer.ok(StubServer.map("userId", uid, "name", str(u, "name"), "avatarSmall", str(u, "avatarSmall"),
					"companyId", companyOf(uid), "userStatus", 1, "zentevioEmail", str(u, "zentevioEmail")));
		});
		on("permission/listBelongUidAction.json", (r, uid) -> StubServer.ok(StubServer.map("uidsList", belongUids(uid))));
		on("adminmanager/listManagerAction.json", (r, uid) -> {
			List<Object> l = new ArrayList<Object>();
			for (JsonElement e : all("managers")) {
				l.add(StubServer.map("uid", e.getAsLong()));
			}
			return StubServer.ok(StubServer.map("companyId", companyOf(uid), "list", l));
		});
		on("custom/listCustomAction.json", (r, uid) -> {
			List<JsonObject> f = fields(iparam(r, "type", 0));
			return StubServer.ok(StubServer.map("list", f, "valueList", values(f)));
		});
		on("searchCondition/listSearchConditionAction.json", (r, uid) -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			// type 0 asks for the client family: the contact (0) and client (2) searches, which the app tells apart
			int type = iparam(r, "search_type", -1);
			for (JsonObject c : list("conditions")) {
				if (num(c, "searchType") == type || type == 0 && num(c, "searchType") == 2) {
					l.add(c);
				}
			}
			return StubServer.ok(StubServer.map("list", l));
		});

		// clients and contacts
		on("client/listClientFromIdxAction.json", (r, uid) -> StubServer.ok(listClient(clients(r, uid, true), r)));
		on("client/countClientByChartAction.json", (r, uid) -> StubServer.ok(countByChar(clients(r, uid, false))));
		on("client/listClientForConditionFromIdxAction.json", (r, uid) -> {
			JsonObject cond = condition(r);
			if (cond == null) {
				return StubServer.fail(1, "搜索条件不存在");
			}
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject c : clients(r, uid, true)) {
				if (matches(cond, "client", c)) {
					l.add(c);
				}
			}
			return StubServer.ok(listClient(l, r));
		});
		on("client/countClientConditionByChartAction.json", (r, uid) -> {
			JsonObject cond = condition(r);
			if (cond == null) {
				return StubServer.fail(1, "搜索条件不存在");
			}
			r.params.put("clientType", String.valueOf(num(cond, "clientType") == null ? 1 : num(cond, "clientType")));
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject c : clients(r, uid, false)) {
				if (matches(cond, "client", c)) {
					l.add(c);
				}
			}
			return StubServer.ok(countByChar(l));
		});
		on("client/listClientDetailAction.json", (r, uid) -> {
			JsonObject c = byId("clients", lparam(r, "id"));
			return c == null ? StubServer.fail(1, "客户不存在") : StubServer.ok(clientDetail(c));
		});
		on("client/listPersonalClientAction.json", (r, uid) -> {
			List<JsonObject> l = byField("clients", "belongCompanyId", lparam(r, "companyClientId"));
			sortByName(l);
			return StubServer.ok(StubServer.map("list", l));
		});
		on("client/listExInfoAction.json", (r, uid) -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (Long id : ids(r.param("clientIdList").replaceAll("[\\[\\] ]", ""))) {
				l.addAll(exInfos(id));
			}
			return StubServer.ok(StubServer.map("list", l));
		});
		on("client/createClientAction.json", (r, uid) -> saveClient(r, uid, null));
		on("client/updateClientAction.json", (r, uid) -> {
			JsonObject c = byId("clients", lparam(r, "id"));
			return c == null ? StubServer.fail(1, "客户不存在") : saveClient(r, uid, c);
		});
		on("search/searchClientByNameAction.json", (r, uid) -> {
			List<Object> l = new ArrayList<Object>();
			String name = String.valueOf(r.param("name")).toLowerCase();
			for (JsonObject c : list("clients")) {
				if (str(c, "name").toLowerCase().contains(name)) {
					l.add(StubServer.map("itemId", num(c, "id"), "name", str(c, "name"), "isCaseLimit",
							num(c, "type") == 1 ? 3 : 0));
				}
			}
			return StubServer.ok(StubServer.map("list", l));
		});

		// opportunities
		on("opportunity/searchOpportunityAction.json", (r, uid) -> {
			Set<Long> owners = owners(r, uid, "belongUidList");
			String stage = r.param("stageList"), text = r.param("text");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject o : list("opportunities")) {
				if (visible(o, owners, uid) && (empty(stage) || stage.equals(str(o, "stageName")))
						&& (empty(text) || str(o, "name").toLowerCase().contains(text.toLowerCase()))) {
					l.add(o);
				}
			}
			sortBy(l, r.param("sortWay"));
			return StubServer.ok(listOpp(l, r));
		});
		on("searchCondition/searchByOpportunityAction.json", (r, uid) -> {
			JsonObject cond = condition(r);
			if (cond == null) {
				return StubServer.fail(1, "搜索条件不存在");
			}
			Set<Long> owners = owners(r, uid, "belongUidList");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject o : list("opportunities")) {
				if (visible(o, owners, uid) && matches(cond, "opportunity", o)) {
					l.add(o);
				}
			}
			sortBy(l, r.param("sortWay"));
			return StubServer.ok(listOpp(l, r));
		});
		on("opportunity/listOpportunityByClientAction.json", (r, uid) -> {
			List<JsonObject> l = byField("opportunities", "clientId", lparam(r, "clientId"));
			sortBy(l, "createDate");
			return StubServer.ok(listOpp(l, r));
		});
		on("opportunity/listOpportunityByIdAction.json", (r, uid) -> {
			JsonObject o = byId("opportunities", lparam(r, "id"));
			return o == null ? StubServer.fail(1, "机会不存在") : StubServer.ok(oppDetail(o));
		});
		on("opportunity/createOpportunityAction.json", (r, uid) -> saveOpp(r, uid, null));
		on("opportunity/updateOpportunityAction.json", (r, uid) -> {
			JsonObject o = byId("opportunities", lparam(r, "id"));
			return o == null ? StubServer.fail(1, "机会不存在") : saveOpp(r, uid, o);
		});
		on("opportunity/changeStageAction.json", (r, uid) -> {
			JsonObject o = byId("opportunities", lparam(r, "opportunityId"));
			if (o == null) {
				return StubServer.fail(1, "机会不存在");
			}
			stage(o, lparam(r, "custom_field_id"), r.param("stage_name"), iparam(r, "stage_value", 0),
					r.param("field_option_names"));
			o.addProperty("updateDate", System.currentTimeMillis());
			return StubServer.ok(oppDetail(o));
		});
		on("deal/searchDealByOpportunityIdAction.json", (r, uid) -> {
			List<JsonObject> l = byField("deals", "opportunityId", lparam(r, "opportunityId"));
			List<JsonObject> pg = page(l, r);
			return StubServer.ok(StubServer.map("list", pg, "clientnameMap", clientNames(pg), "cusMap",
					cusMap("deal", pg), "count", l.size()));
		});

		// deals and payments
		on("search/searchDealAction.json", (r, uid) -> {
			Set<Long> owners = owners(r, uid, "belongUidList");
			String status = r.param("statusList"), key = r.param("key");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject o : list("deals")) {
				if (visible(o, owners, uid) && (empty(status) || status.equals(str(o, "statusName")))
						&& (empty(key) || str(o, "name").toLowerCase().contains(key.toLowerCase()))) {
					l.add(o);
				}
			}
			sortBy(l, r.param("sortWay"));
			return StubServer.ok(listDeal(l, r));
		});
		on("searchCondition/searchByDealAction.json", (r, uid) -> {
			JsonObject cond = condition(r);
			if (cond == null) {
				return StubServer.fail(1, "搜索条件不存在");
			}
			Set<Long> owners = owners(r, uid, "belongUidList");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject o : list("deals")) {
				if (visible(o, owners, uid) && matches(cond, "deal", o)) {
					l.add(o);
				}
			}
			sortBy(l, r.param("sortWay"));
			return StubServer.ok(listDeal(l, r));
		});
		on("deal/searchDealByClientIdAction.json", (r, uid) -> {
			List<JsonObject> l = byField("deals", "clientId", lparam(r, "clientId"));
			sortBy(l, "createDate");
			return StubServer.ok(listDeal(l, r));
		});
		on("deal/listDealByIdAction.json", (r, uid) -> {
			JsonObject o = byId("deals", lparam(r, "id"));
			return o == null ? StubServer.fail(1, "合同不存在") : StubServer.ok(dealDetail(o));
		});
		on("mobile/createDealForMobileAction.json", (r, uid) -> saveDeal(r, uid, null));
		on("mobile/updateDealActionForUpdate.json", (r, uid) -> {
			JsonObject o = byId("deals", lparam(r, "id"));
			return o == null ? StubServer.fail(1, "合同不存在") : saveDeal(r, uid, o);
		});
		on("deal/changeDealStatusAction.json", (r, uid) -> {
			JsonObject o = byId("deals", lparam(r, "dealId"));
			if (o == null) {
				return StubServer.fail(1, "合同不存在");
			}
			status(o, lparam(r, "custom_field_id"), r.param("status_name"), r.param("field_option_names"));
			o.addProperty("updateDate", System.currentTimeMillis());
			return StubServer.ok(dealDetail(o));
		});
		on("dealPayment/listDealPaymentAction.json", (r, uid) -> {
			int type = iparam(r, "type", 0);
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject p : byField("payments", "dealId", lparam(r, "deal_id"))) {
				if (num(p, "type") == type) {
					l.add(p);
				}
			}
			Collections.sort(l, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					return Long.compare(num(a, "term") == null ? 0 : num(a, "term"), num(b, "term") == null ? 0 : num(b, "term"));
				}
			});
			return StubServer.ok(StubServer.map("count", l.size(), "type", type, "list", page(l, r)));
		});
		on("dealPayment/listDealPaymentByIdAction.json", (r, uid) -> {
			JsonObject p = byId("payments", lparam(r, "id"));
			return p == null ? StubServer.fail(1, "回款不存在") : StubServer.ok(StubServer.map("dealPayment", p));
		});
		Body savePayment = (r, uid) -> {
			JsonObject p = byId("payments", lparam(r, "id"));
			if (p == null && r.param("id") != null && !empty(r.param("id")) && lparam(r, "id") != null) {
				return StubServer.fail(1, "回款不存在");
			}
			if (byId("deals", lparam(r, "deal_id")) == null) {
				return StubServer.fail(1, "合同不存在");
			}
			if (p == null) {
				p = newEntity("payments", uid);
			}
			setLong(p, "dealId", r, "deal_id");
			setLong(p, "type", r, "type");
			setLong(p, "term", r, "term");
			setDouble(p, "price", r, "price");
			setDate(p, "payDate", r, "pay_date");
			setLong(p, "payWay", r, "pay_way");
			setLong(p, "billStatus", r, "bill_status");
			setLong(p, "responseUid", r, "response_uid");
			setStr(p, "responseUname", r, "response_uname");
			setStr(p, "summary", r, "summary");
			return StubServer.ok(StubServer.map("dealPayment", p));
		};
		on("dealPayment/createDealPaymentAction.json", savePayment);
		on("dealPayment/updateDealPaymentAction.json", savePayment);

		// products
		for (final String kind : new String[] { "Opportunity", "Deal" }) {
			final String idField = kind.equals("Deal") ? "dealId" : "opportunityId";
			on("produce/searchProduceBy" + kind + "IdAction.json", (r, uid) -> {
				List<JsonObject> rel = byField("produceRelations", idField, lparam(r, idField));
				List<JsonObject> pg = page(rel, r);
				Map<Long, JsonObject> produces = new LinkedHashMap<Long, JsonObject>();
				for (JsonObject x : pg) {
					produces.put(num(x, "produceId"), byId("produces", num(x, "produceId")));
				}
				return StubServer.ok(StubServer.map("opportunityId", lparam(r, idField), "list", pg, "produceMap",
						produces, "count", rel.size()));
			});
			Body save = (r, uid) -> {
				JsonObject x = byId("produceRelations", lparam(r, "id"));
				if (x == null) {
					if (byId("produces", lparam(r, "produceId")) == null) {
						return StubServer.fail(1, "产品不存在");
					}
					x = new JsonObject();
					x.addProperty("id", server.nextId());
					x.addProperty(idField, lparam(r, idField));
					all("produceRelations").add(x);
				}
				setLong(x, "produceId", r, "produceId");
				setLong(x, "quantity", r, "quantity");
				setDouble(x, "totalPrice", r, "totalPrice");
				return StubServer.ok(StubServer.map("id", num(x, "id")));
			};
			on("produce/add" + kind + "ProduceRelationAction.json", save);
			on("produce/update" + kind + "ProduceRelationAction.json", save);
			on("produce/delete" + kind + "ProduceRelationAction.json", (r, uid) -> {
				JsonObject x = byId("produceRelations", lparam(r, "id"));
				if (x == null) {
					return StubServer.fail(1, "产品不存在");
				}
				remove("produceRelations", x);
				return StubServer.ok(StubServer.map("id", num(x, "id")));
			});
		}
		on("produce/countProduceByChartAction.json", (r, uid) -> StubServer.ok(countByChar(produces(r, false))));
		on("produce/searchProduceAction.json", (r, uid) -> {
			List<JsonObject> l = produces(r, true);
			double total = 0;
			for (JsonObject p : l) {
				total += dbl(p, "price");
			}
			return StubServer.ok(StubServer.map("count", l.size(), "list", page(l, r), "totalExceptPrice", total,
					"totalPrice", total));
		});

		// case boxes
		on("caseBox/listCaseBoxAction.json", (r, uid) -> {
			List<JsonObject> l = caseBoxes(uid);
			return StubServer.ok(StubServer.map("count", l.size(), "list", page(l, r)));
		});
		on("caseBox/listAllCaseBoxAction.json", (r, uid) -> {
			List<JsonObject> l = caseBoxes(uid);
			return StubServer.ok(StubServer.map("count", l.size(), "list", l));
		});
		on("caseBox/listCaseBoxByIdAction.json", (r, uid) -> {
			JsonObject b = byId("caseBoxes", lparam(r, "caseBoxId"));
			if (b == null) {
				return StubServer.fail(1, "案例夹不存在");
			}
			Set<Long> opps = new HashSet<Long>(), deals = new HashSet<Long>();
			for (JsonObject rec : caseRecords(num(b, "id"))) {
				if (num(rec, "opportunityId") != null && num(rec, "opportunityId") != 0) {
					opps.add(num(rec, "opportunityId"));
				}
				if (num(rec, "dealId") != null && num(rec, "dealId") != 0) {
					deals.add(num(rec, "dealId"));
				}
			}
			return StubServer.ok(StubServer.map("caseBox", b, "ucrList", byField("caseMembers", "caseId", num(b, "id")),
					"dealCount", deals.size(), "opportunityCount", opps.size()));
		});
		on("caseBox/listCaseBoxClientAction.json", (r, uid) -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject rec : caseRecords(lparam(r, "caseBoxId"))) {
				JsonObject c = byId("clients", num(rec, "clientId"));
				if (c != null && !l.contains(c)) {
					l.add(c);
				}
			}
			sortByName(l);
			return StubServer.ok(listClient(l, r));
		});
		on("caseBox/listCaseBoxByRecordIdsAction.json", (r, uid) -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			Map<Long, JsonObject> boxes = new LinkedHashMap<Long, JsonObject>();
			for (Long id : ids(r.param("recordIds"))) {
				for (JsonObject rc : byField("recordCases", "recordId", id)) {
					l.add(rc);
					boxes.put(num(rc, "caseId"), byId("caseBoxes", num(rc, "caseId")));
				}
			}
			return StubServer.ok(StubServer.map("list", l, "caseBoxMap", boxes));
		});
		on("caseBox/deleteRecordCaseRelationAction.json", (r, uid) -> {
			JsonObject rc = byId("recordCases", lparam(r, "id"));
			if (rc == null) {
				return StubServer.fail(1, "关联不存在");
			}
			remove("recordCases", rc);
			JsonObject rec = byId("records", num(rc, "recordId"));
			return StubServer.ok(StubServer.map("task", rec == null ? null : view(rec)));
		});

		// records and tasks
		on("mobile/listRecordForMobileAction.json", (r, uid) -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject rec : list("records")) {
				if ((r.params.containsKey("client_id") && isOf(rec, lparam(r, "client_id")))
						|| (r.params.containsKey("opportunity_id") && lparam(r, "opportunity_id").equals(num(rec, "opportunityId")))
						|| (r.params.containsKey("deal_id") && lparam(r, "deal_id").equals(num(rec, "dealId")))) {
					l.add(rec);
				}
			}
			return StubServer.ok(listRecord(l, r));
		});
		on("mobile/listClientRecordFromTypeForMobileAction.json", (r, uid) -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject rec : list("records")) {
				if (isOf(rec, lparam(r, "client_id"))) {
					l.add(rec);
				}
			}
			return StubServer.ok(listRecord(l, r));
		});
		on("mobile/listTaskCreatedForMobileAction.json", (r, uid) -> StubServer.ok(listRecord(tasks(r, "createUid", uid), r)));
		on("mobile/listTaskAssignedForMobileAction.json", (r, uid) -> StubServer.ok(listRecord(tasks(r, "assignerUid", uid), r)));
		on("mobile/listCaseBoxRecordForMobileAction.json", (r, uid) -> StubServer.ok(listRecord(caseRecords(lparam(r, "caseBoxId")), r)));
		on("mobile/listRecordByIdsForMobileAction.json", (r, uid) -> {
			// a look-up by ids answers the records of the ids given, whatever start says
			r.params.put("start", "0");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (Long id : ids(r.param("ids"))) {
				JsonObject rec = byId("records", id);
				if (rec != null) {
					l.add(rec);
				}
			}
			return StubServer.ok(listRecord(l, r));
		});
		on("record/addRecordAction.json", (r, uid) -> saveRecord(r, uid, null, false));
		on("record/addTaskAction.json", (r, uid) -> saveRecord(r, uid, null, true));
		on("record/updateRecordAction.json", (r, uid) -> {
			JsonObject rec = byId("records", lparam(r, "id"));
			return rec == null ? StubServer.fail(1, "记录不存在") : saveRecord(r, uid, rec, false);
		});
		on("record/changeTaskStatusAction.json", (r, uid) -> {
			JsonObject rec = byId("records", lparam(r, "id"));
			if (rec == null || num(rec, "type") != 1) {
				return StubServer.fail(1, "任务不存在");
			}
			rec.addProperty("taskStatus", iparam(r, "taskStatus", 0));
			rec.addProperty("updateDate", System.currentTimeMillis());
			return StubServer.ok(StubServer.map("task", view(rec)));
		});
		on("mobile/listAtUidByTypeAction.json", (r, uid) -> {
			String type = String.valueOf(r.param("type"));
			Long id = lparam(r, "id");
			JsonObject owner = type.contains("opp") ? byId("opportunities", id)
					: type.contains("deal") ? byId("deals", id) : byId("clients", id);
			JsonObject client = owner == null ? null : owner.has("clientId") ? byId("clients", num(owner, "clientId")) : owner;
			List<Long> uids = new ArrayList<Long>();
			if (owner != null && num(owner, "belongUid") != null) {
				uids.add(num(owner, "belongUid"));
			}
			for (JsonElement e : all("managers")) {
				if (!uids.contains(e.getAsLong())) {
					uids.add(e.getAsLong());
				}
			}
			return StubServer.ok(StubServer.map("client", client, "managerUidList", uids));
		});

		// comments
		on("comment/listCommentByRecordIdAction.json", (r, uid) -> {
			List<JsonObject> l = byField("comments", "recordId", lparam(r, "recordId"));
			return StubServer.ok(StubServer.map("list", l, "count", l.size()));
		});
		on("comment/addCommentdAction.json", (r, uid) -> {
			JsonObject rec = byId("records", lparam(r, "recordId"));
			if (rec == null) {
				return StubServer.fail(1, "记录不存在");
			}
			if (empty(r.param("content"))) {
				return StubServer.fail(1, "内容不能为空");
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", server.nextId());
			c.addProperty("recordId", num(rec, "id"));
			c.addProperty("content", r.param("content"));
			c.addProperty("creatorUid", uid);
			c.addProperty("createDate", System.currentTimeMillis());
			Long replyTo = lparam(r, "commentCreatorUid");
			if (lparam(r, "commentId") != null && lparam(r, "commentId") != 0) {
				c.addProperty("commentId", lparam(r, "commentId"));
				c.addProperty("commentCreatorUid", replyTo);
			}
			all("comments").add(c);
			Map<String, Object> refs = StubServer.map("recordId", num(rec, "id"), "recoredName", str(rec, "content"),
					"recordAttName", r.param("content"));
			if (c.has("commentId")) {
				// a reply: attName is the reply, recordAttName (recordAttId) the comment it answers
				JsonObject answered = byId("comments", lparam(r, "commentId"));
				refs.put("attName", r.param("content"));
				refs.put("recordAttId", lparam(r, "commentId"));
				refs.put("recordAttName", answered == null ? null : str(answered, "content"));
				message(uid, replyTo, 3, r.param("content"), refs);
			} else {
				message(uid, num(rec, "createUid"), 4, r.param("content"), refs);
			}
			return StubServer.ok(StubServer.map("comment", c));
		});
		on("comment/deleteCommentdAction.json", (r, uid) -> {
			JsonObject c = byId("comments", lparam(r, "id"));
			if (c == null || num(c, "creatorUid") != uid) {
				return StubServer.fail(1, "评论不存在");
			}
			remove("comments", c);
			return StubServer.ok(StubServer.map("comment", c));
		});

		// attachments: a phone file arrives by break-point upload (init, then its bytes from the break point on)
		on("attachment/breakPointUploadInitAction.json", (r, uid) -> {
			long size = lparam(r, "size") == null ? 0 : lparam(r, "size");
			for (JsonObject f : list("files")) {
				if (String.valueOf(r.param("path")).equals(str(f, "path")) && String.valueOf(r.param("name")).equals(str(f, "name"))
						&& size == num(f, "size") && GcdHandler.current.find(num(f, "id")).content.length < size) {
					return StubServer.ok(StubServer.map("data", StubServer.map("file", upFile(f))));
				}
			}
			// the bytes go to a file of the user's app files on the disk, whose download and thumbnail routes serve them
			GcdHandler.F g = GcdHandler.current.putFile(uid, null, String.valueOf(r.param("name")), new byte[0], r.param("appName"));
			JsonObject f = new JsonObject();
			f.addProperty("id", g.id);
			f.addProperty("pid", 0);
			f.addProperty("name", r.param("name"));
			f.addProperty("size", size);
			f.addProperty("path", r.param("path"));
			f.addProperty("creatorUid", uid);
			all("files").add(f);
			return StubServer.ok(StubServer.map("data", StubServer.map("file", upFile(f))));
		});
		on("attachment/breakPointUploadAction.json", (r, uid) -> {
			JsonObject f = byId("files", lparam(r, "fid"));
			StubServer.Upload up = r.files.get("file");
			if (f == null || up == null) {
				return StubServer.fail(1, "上传不存在");
			}
			GcdHandler.F g = GcdHandler.current.find(num(f, "id"));
			byte[] have = g.content;
			if (lparam(r, "breakPoint") != null && lparam(r, "breakPoint") == have.length) {
				byte[] grown = Arrays.copyOf(have, have.length + up.bytes.length);
				System.arraycopy(up.bytes, 0, grown, have.length, up.bytes.length);
				g.content = grown;
				g.size = g.breakPoint = (long) grown.length;
				g.hash = GcdHandler.hash(grown);
			}
			return StubServer.ok(StubServer.map("data", StubServer.map("file", upFile(f))));
		});
		on("attachment/upload2AppFromLocalRecordAttachmentAction.json", (r, uid) -> StubServer.ok(StubServer.map("attachment", attach(r))));
		on("attachment/upload2AppFromGcdRecordAttachmentAction.json", (r, uid) -> StubServer.ok(StubServer.map("attachment", attach(r))));
		on("attachment/deleteRecordAttachmentAction.json", (r, uid) -> {
			JsonObject a = byId("attachments", lparam(r, "id"));
			if (a == null) {
				return StubServer.fail(1, "附件不存在");
			}
			remove("attachments", a);
			return StubServer.ok(StubServer.map("id", num(a, "id")));
		});
		on("attachment/copy2AppRecordAttachmentAction.json", (r, uid) -> {
			JsonObject a = byId("attachments", lparam(r, "id"));
			return a == null ? StubServer.fail(1, "附件不存在") : StubServer.ok(StubServer.map("fid", num(a, "fileId")));
		});
		on("attachment/save2GcdRecordAttachmentAction.json", (r, uid) -> {
			JsonObject a = byId("attachments", lparam(r, "id"));
			GcdHandler disk = GcdHandler.current;
			GcdHandler.F src = a == null ? null : disk.find(num(a, "fileId"));
			if (src == null) {
				return StubServer.fail(1, "附件不存在");
			}
			GcdHandler.F f = disk.putFile(uid, disk.folder(uid, r.param("pId")), str(a, "fileName"), src.content, null);
			return f == null ? GcdHandler.denied() : StubServer.ok(StubServer.map("file", f));
		});

		// messages
		on("message/countUnreadMessageAction.json", (r, uid) -> {
			Map<Integer, Integer> m = new TreeMap<Integer, Integer>();
			for (JsonObject msg : messagesOf(uid, null)) {
				if (num(msg, "status") == 0) {
					int t = num(msg, "type").intValue();
					m.put(t, m.containsKey(t) ? m.get(t) + 1 : 1);
				}
			}
			return StubServer.ok(m);
		});
		on("mobile/listMessageForMobileAction.json", (r, uid) -> StubServer.ok(listMessage(messagesOf(uid, null), r)));
		on("message/listMessageByTypeAction.json", (r, uid) -> StubServer.ok(listMessage(messagesOf(uid, ids(r.param("typeList"))), r)));
		on("message/changeMessageStatusAction.json", (r, uid) -> {
			Long id = lparam(r, "id");
			int n = 0;
			for (JsonObject m : messagesOf(uid, null)) {
				if (id == null || id.equals(num(m, "id"))) {
					m.addProperty("status", 1);
					n++;
				}
			}
			return StubServer.ok(StubServer.map("count", n));
		});
		on("message/changeMessageStatusByTypeListAction.json", (r, uid) -> {
			int n = 0;
			for (JsonObject m : messagesOf(uid, ids(r.param("typeList")))) {
				m.addProperty("status", 1);
				n++;
			}
			return StubServer.ok(StubServer.map("count", n));
		});
		on("message/checkedObjectExistAction.json", (r, uid) -> {
			int type = iparam(r, "type", 6);
			Long id = lparam(r, "id");
			// the app's codes: 0 contact, 2 client, 1 deal, 4 opportunity, 5 case box, 6 record, 7 task
			String table = type == 0 || type == 2 ? "clients" : type == 4 ? "opportunities" : type == 1 ? "deals"
					: type == 5 ? "caseBoxes" : "records";
			return StubServer.ok(byId(table, id) != null);
		});
		on("mobile/listCurrentItemForMobileAction.json", (r, uid) -> {
			Set<Long> owners = new HashSet<Long>(belongUids(uid));
			List<JsonObject> persons = new ArrayList<JsonObject>(), companies = new ArrayList<JsonObject>();
			Map<Long, JsonObject> clientMap = new LinkedHashMap<Long, JsonObject>();
			for (JsonObject c : recent(list("clients"), owners, uid)) {
				(num(c, "type") == 1 ? companies : persons).add(c);
				clientMap.put(num(c, "id"), c);
			}
			List<JsonObject> opps = recent(list("opportunities"), owners, uid), deals = recent(list("deals"), owners, uid);
			for (JsonObject o : opps) {
				JsonObject c = byId("clients", num(o, "clientId"));
				if (c != null) {
					clientMap.put(num(c, "id"), c);
				}
			}
			for (JsonObject o : deals) {
				JsonObject c = byId("clients", num(o, "clientId"));
				if (c != null) {
					clientMap.put(num(c, "id"), c);
				}
			}
			return StubServer.ok(StubServer.map("clientList", persons, "clientCompanyList", companies, "caseBoxList",
					caseBoxes(uid), "opportunityList", opps, "dealList", deals, "clientMap", clientMap));
		});
	}

	private List<JsonObject> produces(StubServer.Req r, boolean byChar) {
		String text = r.param("text"), ch = r.param("char");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject p : list("produces")) {
			if ((empty(text) || str(p, "name").toLowerCase().contains(text.toLowerCase()))
					&& (!byChar || empty(ch) || ch.equalsIgnoreCase(alpha(str(p, "name"))))) {
				l.add(p);
			}
		}
		sortByName(l);
		return l;
	}

	private List<JsonObject> caseBoxes(long uid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject m : list("caseMembers")) {
			JsonObject b = byId("caseBoxes", num(m, "caseId"));
			if (num(m, "uid") == uid && b != null) {
				l.add(b);
			}
		}
		return l;
	}

	private List<JsonObject> caseRecords(Long caseId) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject rc : byField("recordCases", "caseId", caseId)) {
			JsonObject rec = byId("records", num(rc, "recordId"));
			if (rec != null) {
				l.add(rec);
			}
		}
		return l;
	}

	/** The ten most recently changed of the user's items. */
	private List<JsonObject> recent(List<JsonObject> l, Set<Long> owners, long uid) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : l) {
			if (visible(o, owners, uid)) {
				out.add(o);
			}
		}
		Collections.sort(out, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(Math.max(dbl(b, "updateDate"), dbl(b, "createDate")),
						Math.max(dbl(a, "updateDate"), dbl(a, "createDate")));
			}
		});
		return out.size() > 10 ? new ArrayList<JsonObject>(out.subList(0, 10)) : out;
	}

	/** An uploaded file as the uploader reads it (inside data.data): where its bytes have reached. */
	private Map<String, Object> upFile(JsonObject f) {
		return StubServer.map("id", num(f, "id"), "pid", num(f, "pid"), "name", str(f, "name"), "size", num(f, "size"),
				"breakPoint", (long) GcdHandler.current.find(num(f, "id")).content.length);
	}

	/** An uploaded (or copied from the disk) file becomes an attachment of the record whose random it names. */
	private JsonObject attach(StubServer.Req r) {
		JsonObject a = new JsonObject();
		a.addProperty("id", server.nextId());
		a.addProperty("fileId", lparam(r, "fid"));
		a.addProperty("fileName", r.param("name"));
		a.addProperty("filePid", lparam(r, "pId"));
		a.addProperty("fileSize", lparam(r, "size"));
		a.addProperty("fileSuffix", r.param("suffix") != null ? r.param("suffix") : r.param("ext"));
		a.addProperty("random", lparam(r, "random"));
		a.addProperty("recordRandom", lparam(r, "recordRandom"));
		a.addProperty("type", iparam(r, "type", 1));
		all("attachments").add(a);
		return a;
	}
}
