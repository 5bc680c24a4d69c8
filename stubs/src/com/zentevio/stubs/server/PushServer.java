/* Part of the backend stand-in: the push server, a small XMPP endpoint on port 5222 of the test domain's
 * im host. It does what the app's push connection needs: stream set-up without TLS or SASL, the plain
 * jabber:iq:auth login with the ticket that /plugins/cloud-im/login/request.json hands out, an empty
 * roster, and chat messages pushed to a logged-in user, their body XXTEA-encrypted with that user's
 * session key (the app's own protocol). */
package com.zentevio.stubs.server;

import com.google.gson.JsonObject;
import com.zentevio.util.XXTEA;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushServer {
	public static final String HOST = "im.zentevio.test";
	private static final Pattern STANZA = Pattern.compile(
			"<(iq|presence|message)\\b[^>]*/>|<(iq|presence|message)\\b.*?</\\2>|</stream:stream>", Pattern.DOTALL);

	private final StubServer server;
	/** Tickets handed out by the login request, by user id. */
	final Map<Long, String> tickets = new ConcurrentHashMap<Long, String>();
	/** The open, logged-in connection of each user. */
	private final Map<Long, Client> online = new ConcurrentHashMap<Long, Client>();

	PushServer(StubServer server) throws Exception {
		this.server = server;
		final ServerSocket socket = new ServerSocket();
		socket.bind(new InetSocketAddress(InetAddress.getByName(HOST), 5222));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Client c = new Client(socket.accept());
					new Thread(c, "push-client").start();
				} catch (Exception e) {
					return;
				}
			}
		}, "push-accept");
		accept.setDaemon(true);
		accept.start();
	}

	/** Whether the user has a logged-in push connection. */
	public boolean isOnline(long uid) {
		return online.containsKey(uid);
	}

	/** Pushes a chat message to the user if connected; the body is sealed with the user's session key. */
	public boolean push(long uid, String subject, String body) {
		Client c = online.get(uid);
		String key = server.sessionKeyOf(uid);
		if (c == null || key == null) {
			return false;
		}
		String id = UUID.randomUUID().toString();
		return c.send("<message to=\"" + c.jid + "\" from=\"system@" + HOST + "\" type=\"chat\" id=\"" + id + "\">"
				+ "<subject>" + subject + "</subject><body>" + XXTEA.encryptToHex(body, key) + "</body>"
				+ "<thread>" + id + "</thread></message>");
	}

	/** Pushes an app event the way the app's message handlers read it: {app, event, messageBody}. */
	public boolean pushAppEvent(long uid, String app, String event, JsonObject messageBody) {
		JsonObject body = new JsonObject();
		body.addProperty("app", app);
		body.addProperty("event", event);
		body.add("messageBody", messageBody);
		return push(uid, "im-message", body.toString());
	}

	private class Client implements Runnable {
		private final Socket socket;
		private OutputStream out;
		private Long uid;
		private String jid;

		Client(Socket socket) {
			this.socket = socket;
		}

		synchronized boolean send(String xml) {
			try {
				out.write(xml.getBytes(StandardCharsets.UTF_8));
				out.flush();
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		public void run() {
			StringBuilder buf = new StringBuilder();
			try {
				out = socket.getOutputStream();
				InputStream in = socket.getInputStream();
				byte[] b = new byte[8192];
				int n;
				boolean opened = false;
				while ((n = in.read(b)) > 0) {
					buf.append(new String(b, 0, n, StandardCharsets.UTF_8));
					if (!opened) {
						int open = buf.indexOf("<stream:stream");
						int end = open < 0 ? -1 : buf.indexOf(">", open);
						if (end < 0) {
							continue;
						}
						buf.delete(0, end + 1);
						opened = true;
						send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\" "
								+ "xmlns:stream=\"http://etherx.jabber.org/streams\" id=\"" + UUID.randomUUID()
								+ "\" from=\"" + HOST + "\" version=\"1.0\"><stream:features></stream:features>");
					}
					Matcher m = STANZA.matcher(buf);
					int consumed = 0;
					while (m.find()) {
						consumed = m.end();
						if (!handle(m.group())) {
							socket.close();
							return;
						}
					}
					buf.delete(0, consumed);
				}
			} catch (Exception e) {
				// connection gone
			} finally {
				if (uid != null) {
					online.remove(uid, this);
				}
			}
		}

		private boolean handle(String stanza) {
			if (stanza.startsWith("</stream:stream")) {
				send("</stream:stream>");
				return false;
			}
			if (!stanza.startsWith("<iq")) {
				return true;
			}
			String id = attr(stanza, "id");
			String type = attr(stanza, "type");
			if (stanza.contains("jabber:iq:auth")) {
				if ("get".equals(type)) {
					send("<iq type=\"result\" id=\"" + id + "\"><query xmlns=\"jabber:iq:auth\"><username/><password/>"
							+ "<resource/></query></iq>");
					return true;
				}
				String user = text(stanza, "username"), password = text(stanza, "password");
				Long u = null;
				try {
					u = Long.valueOf(user);
				} catch (NumberFormatException e) {
					u = null;
				}
				String ticket = u == null ? null : tickets.get(u);
				if (ticket == null || !(ticket + "@phone").equals(password)) {
					send("<iq type=\"error\" id=\"" + id + "\"><error code=\"401\" type=\"auth\">"
							+ "<not-authorized xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
					return true;
				}
				uid = u;
				jid = user + "@" + HOST + "/" + text(stanza, "resource");
				online.put(uid, this);
				send("<iq type=\"result\" id=\"" + id + "\"/>");
			} else if (stanza.contains("jabber:iq:roster")) {
				send("<iq type=\"result\" id=\"" + id + "\"><query xmlns=\"jabber:iq:roster\"/></iq>");
			} else if ("get".equals(type) || "set".equals(type)) {
				send("<iq type=\"result\" id=\"" + id + "\"/>");
			}
			return true;
		}
	}

	private static String attr(String xml, String name) {
		Matcher m = Pattern.compile("^<\\w+[^>]*?\\s" + name + "=[\"']([^\"']*)[\"']").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	private static String text(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1) : "";
	}
}
