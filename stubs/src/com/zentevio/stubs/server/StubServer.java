/* Stand-in for the app's backend: a small in-memory server (JDK HttpServer) on this machine, reached through the
 * test domain that stubs/hosts maps to this machine. Each part registers its paths from its own handler class. */
package com.zentevio.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class StubServer {
	/** One path's work: answers with an object that is written as JSON, or a {@link Raw} reply. */
	public interface Route {
		Object handle(Req req) throws Exception;
	}

	/** Bytes written as they are, with their content type. */
	public static class Raw {
		final byte[] body;
		final String type;
		/** Extra response headers (a download's name, size and hash). */
		public final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Raw(byte[] body, String type) {
			this.body = body;
			this.type = type;
		}
	}

	/** An uploaded part of a multipart request. */
	public static class Upload {
		public String name;
		public String fileName;
		public byte[] bytes;
	}

	public static class Req {
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
		final Map<String, String> cookies = new HashMap<String, String>();
		final Map<String, String> setCookies = new LinkedHashMap<String, String>();
		public final Map<String, String> headers = new HashMap<String, String>();

		Req(String path) {
			this.path = path;
		}

		public String param(String name) {
			return params.get(name);
		}

		public long longParam(String name, long def) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? def : Long.parseLong(v.trim());
		}

		public String cookie(String name) {
			return cookies.get(name);
		}

		public void setCookie(String name, String value) {
			setCookies.put(name, value);
		}

		/** The session key that this client agreed, or null. */
		public String sessionKey() {
			String sid = cookies.get("GSESSIONID");
			return sid == null ? null : instance.sessionKeys.get(sid);
		}

		/** Server-side state of this client's session (GSESSIONID cookie). */
		public JsonObject session() {
			return instance.sessions.computeIfAbsent(cookies.get("GSESSIONID"), k -> new JsonObject());
		}

		/** The user id of the logged-in session, or null. */
		public Long userId() {
			String ticket = cookies.get("loginTicket");
			if (ticket == null) {
				ticket = params.get("loginTicket");
			}
			return ticket == null ? null : instance.tickets.get(ticket);
		}

		/** The logged-in user's id; a call without a login ends in a "not logged in" reply (status 1). */
		public long requireUserId() {
			Long uid = userId();
			if (uid == null) {
				throw new NotLoggedIn();
			}
			return uid;
		}

		/** The logged-in user's record in the seed data, or null. */
		public JsonObject user() {
			Long uid = userId();
			return uid == null ? null : instance.findUser(uid);
		}

		/** The wb-style single form field {@code jsonParams}, parsed. */
		public JsonObject jsonParams() {
			String j = params.get("jsonParams");
			return j == null ? new JsonObject() : JsonParser.parseString(j).getAsJsonObject();
		}
	}

	/** Thrown by {@link Req#requireUserId()}: answered as status 1, the app's "not logged in". */
	public static class NotLoggedIn extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	public static final Gson GSON = new GsonBuilder().serializeNulls().create();
	private static StubServer instance;

	private final HttpServer server;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	final Map<String, String> sessionKeys = new HashMap<String, String>();
	final Map<String, Long> tickets = new HashMap<String, Long>();
	final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();
	/** The session (GSESSIONID) of each logged-in user's latest login. */
	final Map<Long, String> userSessions = new HashMap<Long, String>();
	private PushServer push;
	private final JsonObject data;
	private final AtomicLong ids = new AtomicLong(100000);

	private StubServer(int port) throws Exception {
		data = new JsonObject();
		load();
		// Binds where the test domain resolves (stubs/hosts: 127.0.0.1), so that runs side by side can each use
		// a hosts file of their own with another loopback address.
		InetSocketAddress address = new InetSocketAddress(java.net.InetAddress.getByName("web.zentevio.test"), port);
		HttpServer created = null;
		for (int attempt = 0; created == null; attempt++) {
			try {
				created = HttpServer.create(address, 0);
			} catch (java.net.BindException busy) {
				// the previous test JVM may still be letting the port go
				if (attempt == 60) {
					throw busy;
				}
				Thread.sleep(500);
			}
		}
		server = created;
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.createContext("/", this::serve);
		server.start();
		push = new PushServer(this);
	}

	/** Seeds the state afresh from stubs/data and lets every part's handler register its paths (and load its data). */
	private void load() throws Exception {
		for (String key : new java.util.ArrayList<String>(data.keySet())) {
			data.remove(key);
		}
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(open("seed.json"), StandardCharsets.UTF_8))
				.getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			data.add(e.getKey(), e.getValue());
		}
		routes.clear();
		sessionKeys.clear();
		tickets.clear();
		sessions.clear();
		userSessions.clear();
		OsHandler.register(this);
		for (String name : new String[] { "ReportHandler", "CrmHandler", "CalendarHandler", "EpmsHandler",
				"BpmHandler", "AttendanceHandler", "ContactHandler", "ImHandler", "GcdHandler", "WbHandler",
				"MsgHandler" }) {
			try {
				java.lang.reflect.Method register = Class.forName("com.zentevio.stubs.server." + name)
						.getDeclaredMethod("register", StubServer.class);
				register.setAccessible(true);
				register.invoke(null, this);
			} catch (ClassNotFoundException absent) {
				// that part's handler is not in the build
			}
		}
	}

	/** Puts the backend back to its seeded state, as a fresh server would start (each test starts from it). */
	public void reset() {
		synchronized (data) {
			try {
				load();
			} catch (Exception e) {
				throw new RuntimeException("stub data did not load", e);
			}
			push.tickets.clear();
		}
	}

	/** The push server (XMPP) that delivers chat messages and app events to logged-in users. */
	public PushServer push() {
		return push;
	}

	/** The session key agreed by the user's latest logged-in session, or null. */
	public String sessionKeyOf(long uid) {
		String sid = userSessions.get(uid);
		return sid == null ? null : sessionKeys.get(sid);
	}

	/** Starts the server once (port from system property stub.port, default 80) and returns it. */
	public static synchronized StubServer start() {
		if (instance == null) {
			try {
				instance = new StubServer(Integer.getInteger("stub.port", 80));
			} catch (Exception e) {
				throw new RuntimeException("stub server did not start", e);
			}
		}
		return instance;
	}

	public static StubServer get() {
		return start();
	}

	/** Opens a file of stubs/data (the working directory is the repository root). */
	public static InputStream open(String name) throws Exception {
		File f = new File("stubs/data/" + name);
		if (!f.exists()) {
			f = new File(System.getProperty("stub.data", "stubs/data"), name);
		}
		return new FileInputStream(f);
	}

	public void on(String path, Route route) {
		routes.put(path, route);
	}

	/** The whole in-memory state, seeded from stubs/data/seed.json; handlers read and change it under this lock. */
	public JsonObject data() {
		return data;
	}

	public long nextId() {
		return ids.incrementAndGet();
	}

	public JsonObject findUser(long uid) {
		for (JsonElement e : data.getAsJsonArray("users")) {
			if (e.getAsJsonObject().get("userId").getAsLong() == uid) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	String login(long uid, String sessionId) {
		userSessions.put(uid, sessionId);
		String ticket = UUID.randomUUID().toString();
		tickets.put(ticket, uid);
		return ticket;
	}

	void logout(String ticket) {
		tickets.remove(ticket);
	}

	public static Map<String, Object> ok(Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", 0);
		m.put("description", "");
		m.put("data", data);
		return m;
	}

	public static Map<String, Object> fail(int status, String description) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", status);
		m.put("description", description);
		m.put("data", null);
		return m;
	}

	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			Req req = new Req(path);
			parseQuery(ex.getRequestURI().getRawQuery(), req.params);
			for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
				req.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
			}
			// a client may send its cookies in several Cookie headers (httpclient: one per version-1 cookie)
			String cookieHeader = ex.getRequestHeaders().containsKey("Cookie")
					? String.join(";", ex.getRequestHeaders().get("Cookie")) : null;
			if (cookieHeader != null) {
				for (String c : cookieHeader.split(";")) {
					int eq = c.indexOf('=');
					if (eq > 0 && !c.trim().startsWith("$")) {
						req.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim().replaceAll("^\"|\"$", ""));
					}
				}
			}
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				Multipart.parse(body, type, req);
			} else {
				parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
			}
			if (req.cookies.get("GSESSIONID") == null) {
				String sid = UUID.randomUUID().toString();
				req.cookies.put("GSESSIONID", sid);
				req.setCookie("GSESSIONID", sid);
			}
			Route route = routes.get(path);
			Object result;
			int code = 200;
			if (route == null) {
				code = 404;
				result = fail(404, "no such path: " + path);
			} else {
				synchronized (data) {
					try {
						result = route.handle(req);
					} catch (NotLoggedIn e) {
						result = fail(1, "not logged in");
					}
				}
			}
			// Version 1 cookies with a dotted domain, as the app reads them back (its cookie store keeps the dot).
			for (Map.Entry<String, String> c : req.setCookies.entrySet()) {
				ex.getResponseHeaders().add("Set-Cookie",
						c.getKey() + "=" + c.getValue() + "; Version=1; Domain=." + domainOf(ex) + "; Path=/");
			}
			byte[] out;
			if (result instanceof Raw) {
				out = ((Raw) result).body;
				ex.getResponseHeaders().set("Content-Type", ((Raw) result).type);
				for (Map.Entry<String, String> h : ((Raw) result).headers.entrySet()) {
					ex.getResponseHeaders().set(h.getKey(), h.getValue());
				}
			} else {
				out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			}
			ex.sendResponseHeaders(code, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				byte[] out = GSON.toJson(fail(500, String.valueOf(t))).getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(500, out.length);
				ex.getResponseBody().write(out);
			} catch (Exception ignored) {
				// connection gone
			}
			ex.close();
		}
	}

	private static String domainOf(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "zentevio.test" : host.replaceAll(":\\d+$", "");
		int dot = host.indexOf('.');
		return dot > 0 ? host.substring(dot + 1) : host;
	}

	static void parseQuery(String q, Map<String, String> into) throws Exception {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String kv : q.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
