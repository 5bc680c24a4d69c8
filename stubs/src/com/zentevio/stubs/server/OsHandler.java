/* Part of the backend stand-in: session key agreement, login, heartbeat, logout and the user's own info. */
package com.zentevio.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentevio.util.XXTEA;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Scanner;

import javax.crypto.Cipher;

public class OsHandler {
	/** Status of a heartbeat or call without a login. */
	static final int NOT_LOGGED_IN = 1;
	/** Login status: account and password do not match. */
	static final int BAD_PASSWORD = 80;
	/** Login status: the account asks for a security check first (code by phone or mail, or questions). */
	static final int SECURE_LOGIN = 90;
	/** Registration status: the account is taken or invalid; name missing. */
	static final int REG_ACCOUNT = 10, REG_NAME = 30;

	static void register(final StubServer s) {
		s.on("/os/session/keyagree.json", req -> {
			String key = decryptRsa(req.param("cipher"));
			s.sessionKeys.put(req.cookie("GSESSIONID"), key);
			return StubServer.ok(null);
		});
		s.on("/auth/gclientLogin", req -> {
			String key = req.sessionKey();
			if (key == null) {
				return StubServer.fail(2, "no session key agreed");
			}
			String psd = XXTEA.decryptFromHex(req.param("psd"), key);
			JsonObject user = findAccount(s, req.param("account"));
			if (user == null || !user.get("password").getAsString().equals(psd)) {
				return StubServer.fail(BAD_PASSWORD, "account or password is wrong");
			}
			long uid = user.get("userId").getAsLong();
			String ex = req.param("exParams") == null ? "{}" : XXTEA.decryptFromHex(req.param("exParams"), key);
			boolean expectFs = JsonParser.parseString(ex).getAsJsonObject().has("expectFs")
					&& JsonParser.parseString(ex).getAsJsonObject().get("expectFs").getAsBoolean();
			JsonObject session = req.session();
			if (expectFs && user.has("secure") && !(session.has("verified") && session.get("verified").getAsLong() == uid)) {
				return StubServer.fail(SECURE_LOGIN, "this account asks for a security check");
			}
			req.setCookie("loginTicket", s.login(uid, req.cookie("GSESSIONID")));
			return StubServer.ok(StubServer.map("ucenter.uid", uid));
		});
		s.on("/auth/beatheart/check", req -> req.userId() == null ? StubServer.fail(NOT_LOGGED_IN, "not logged in")
				: StubServer.ok(null));
		s.on("/auth/gclientLogout", req -> {
			String ticket = req.cookie("loginTicket");
			if (ticket != null) {
				s.logout(ticket);
			}
			return StubServer.ok(null);
		});
		s.on("/ucenter/login/securePre.json", req -> {
			JsonObject user = findAccount(s, req.param("username"));
			if (user == null) {
				return StubServer.fail(2, "no such account");
			}
			JsonObject session = req.session();
			session.addProperty("pendingUser", user.get("userId").getAsLong());
			// an account with no security settings gets one whose checks are off
			JsonObject secure = user.has("secure") ? user.getAsJsonObject("secure") : new JsonObject();
			JsonObject setting = new JsonObject();
			// what the account has set up for the check: a phone, a backup mail, security questions
			setting.addProperty("mobile", ContactHandler.str(user, "mobile"));
			setting.addProperty("mobileBinded", user.has("mobile"));
			// the texts left, as send.json counts them down
			setting.addProperty("smsAvailableNum", session.has("smsLeft") ? session.get("smsLeft").getAsInt() : 5);
			setting.addProperty("email", ContactHandler.str(secure, "email"));
			setting.addProperty("backupEmailBinded", secure.has("email"));
			setting.addProperty("passwdProtectionBinded", secure.has("questions"));
			setting.add("questions", secure.get("questions"));
			setting.addProperty("securelogin", user.has("secure"));
			return StubServer.ok(StubServer.map("setting", setting));
		});
		for (final String kind : new String[] { "mobileCode", "emailCode" }) {
			s.on("/ucenter/" + kind + "/send.json", req -> {
				JsonObject session = req.session();
				if (!session.has("pendingUser")) {
					return StubServer.fail(2, "no login is waiting for a check");
				}
				String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
				session.addProperty(kind, code);
				sentCodes(s).addProperty(session.get("pendingUser").getAsString(), code);
				// only a text counts against the texts left
				int left = (session.has("smsLeft") ? session.get("smsLeft").getAsInt() : 5) - ("mobileCode".equals(kind) ? 1 : 0);
				session.addProperty("smsLeft", left);
				return StubServer.ok(StubServer.map("sended", true, "availableNum", left));
			});
			s.on("/ucenter/" + kind + "/validate.json", req -> {
				JsonObject session = req.session();
				String given = XXTEA.decryptFromHex(req.param(kind), req.sessionKey());
				if (!session.has(kind) || !session.get(kind).getAsString().equals(given)) {
					return StubServer.fail(3, "the code is wrong");
				}
				session.add("verified", session.get("pendingUser"));
				return StubServer.ok(new JsonObject());
			});
		}
		s.on("/ucenter/securityQuestion/validate.json", req -> {
			JsonObject session = req.session();
			JsonObject user = session.has("pendingUser") ? s.findUser(session.get("pendingUser").getAsLong()) : null;
			if (user == null) {
				return StubServer.fail(2, "no login is waiting for a check");
			}
			JsonObject answers = user.getAsJsonObject("secure").getAsJsonObject("answers");
			for (int i = 0; i < 3; i++) {
				String q = XXTEA.decryptFromHex(req.param("question" + i), req.sessionKey());
				String a = XXTEA.decryptFromHex(req.param("answer" + i), req.sessionKey());
				if (!answers.has(q) || !answers.get(q).getAsString().equals(a)) {
					return StubServer.fail(3, "an answer is wrong");
				}
			}
			session.add("verified", session.get("pendingUser"));
			return StubServer.ok(new JsonObject());
		});
		s.on("/ucenter/user/register.json", req -> register(s, req, req.param("username"), 1, 0L));
		s.on("/ucenter/company/register.json", req -> {
			String regCode = req.param("regCode");
			if (regCode == null || !regCode.matches("[A-Za-z0-9-]{2,}")) {
				return StubServer.fail(REG_ACCOUNT, "the company code is not valid");
			}
			return register(s, req, "admin@" + regCode, 2, s.nextId());
		});
		s.on("/uiCommon/location/get.json", req -> StubServer.ok(StubServer.map("location",
				s.data().get("location").getAsString())));
		s.on("/uiCommon/address/get.json", req -> StubServer.ok(StubServer.map("provinces", s.data().get("provinces"))));
		s.on("/wb/mail/ajaxComplainMail", req -> {
			JsonObject p = req.jsonParams();
			if (!p.has("complainPlain") || p.get("complainPlain").getAsString().trim().isEmpty()) {
				return StubServer.fail(2, "the complaint is empty");
			}
			JsonObject mail = p.deepCopy();
			mail.addProperty("uid", req.userId());
			MsgHandler.array(s, "complaints").add(mail);
			return StubServer.ok(new JsonObject());
		});
		// Version files of the app and its plug-ins, and the packages they point at.
		s.on("/platform/softwares/zentevioAndroid/version.json", req -> new StubServer.Raw(s.data().getAsJsonObject("versions").get("zentevioAndroid").toString().getBytes("UTF-8"),
						"application/json"));
		s.on("/platform/softwares/zentevioAndroid/whatisnew.html", req -> new StubServer.Raw(
				s.data().get("whatisnew").getAsString().getBytes("UTF-8"), "text/html;charset=UTF-8"));
		// The published host package: the host's own manifest, at the version that version.json publishes.
		s.on("/asset/platform/softwares/zentevioAndroid/zentevio.apk", req -> {
			// The host package served here is the manifest XML as text under the APK media type,
			// whereas a real APK is a ZIP archive.
			String pkg = new String(StubServer.readAll(new java.io.FileInputStream(
					"003_zentevio/src/main/AndroidManifest.xml")), "UTF-8");
			String version = s.data().getAsJsonObject("versions").getAsJsonObject("zentevioAndroid").get("version").getAsString();
			return new StubServer.Raw(pkg.replaceFirst("android:versionName=\"[^\"]*\"", "android:versionName=\"" + version + "\"")
					.getBytes("UTF-8"), "application/vnd.android.package-archive");
		});
		for (final String app : new String[] { "attendance", "epms", "calendar", "bpm", "crm", "rep" }) {
			s.on("/asset/platform/softwares/androidApps/" + app + "/version.json", req -> new StubServer.Raw(
					s.data().getAsJsonObject("versions").get(app).toString().getBytes("UTF-8"), "application/json"));
			// The published package: the app's own plug-in file, at the version that version.json publishes.
			s.on("/asset/platform/softwares/androidApps/" + app + "/" + app + ".apk", req -> {
				// The plug-in file is decoded and re-encoded as UTF-8 text so that its
				// Bundle-Version line can be swapped, so any bytes that are not valid UTF-8 come
				// back as replacement characters.
				String pkg = new String(StubServer.readAll(new java.io.FileInputStream(
						"003_zentevio/src/main/assets/" + app + ".apk")), "UTF-8");
				String version = s.data().getAsJsonObject("versions").getAsJsonObject(app).get("version").getAsString();
				return new StubServer.Raw(pkg.replaceAll("(?m)^Bundle-Version=.*$", "Bundle-Version=" + version)
						.getBytes("UTF-8"), "application/vnd.android.package-archive");
			});
		}
		s.on("/plugins/cloud-im/login/request.json", req -> {
			long uid = req.requireUserId();
			String ticket = java.util.UUID.randomUUID().toString();
			s.push().tickets.put(uid, ticket);
			JsonObject server = new JsonObject();
			server.addProperty("domain", PushServer.HOST);
			server.addProperty("sockPort", 5222);
			return StubServer.ok(StubServer.map("ticket", ticket, "server", server));
		});
		s.on("/person/info/getUserInfoByUserIdAction.json", req -> {
			JsonObject user = req.user();
			if (user == null) {
				return StubServer.fail(NOT_LOGGED_IN, "not logged in");
			}
			return StubServer.ok(StubServer.map("userInfo", publicUser(user)));
		});
	}

	/** Codes "sent" by phone or mail, by user id: what the user would read on the phone. */
	public static JsonObject sentCodes(StubServer s) {
		if (!s.data().has("sentCodes")) {
			s.data().add("sentCodes", new JsonObject());
		}
		return s.data().getAsJsonObject("sentCodes");
	}

	static Object register(StubServer s, StubServer.Req req, String account, int userType, long companyId) {
		String name = req.param("name");
		if (account == null || account.trim().isEmpty() || account.startsWith("@")) {
			return StubServer.fail(REG_ACCOUNT, "the account is not valid");
		}
		if (findAccount(s, account) != null) {
			return StubServer.fail(REG_ACCOUNT, "the account is already registered");
		}
		if (name == null || name.trim().isEmpty()) {
			return StubServer.fail(REG_NAME, "the name is missing");
		}
		JsonObject user = new JsonObject();
		user.addProperty("userId", s.nextId());
		user.addProperty("userAccount", account);
		user.addProperty("password", XXTEA.decryptFromHex(req.param("password"), req.sessionKey()));
		user.addProperty("name", name.trim());
		user.addProperty("pinyin", name.trim().toLowerCase());
		user.addProperty("userType", userType);
		user.addProperty("companyId", companyId);
		// a company's admin (admin@<company code>) gets an address of that company's own
		user.addProperty("zentevioEmail", (companyId == 0L ? account.replaceAll("@.*", "") : account.replace('@', '.'))
				+ "@zentevio.zz");
		// a province and city id ("35 3502"); the company form sends "null null" when no city was picked
		if (String.valueOf(req.param("location")).matches("\\d+ \\d+")) {
			user.addProperty("location", req.param("location"));
		}
		s.data().getAsJsonArray("users").add(user);
		return StubServer.ok(new JsonObject());
	}

	static JsonObject findAccount(StubServer s, String account) {
		for (JsonElement e : s.data().getAsJsonArray("users")) {
			if (e.getAsJsonObject().get("userAccount").getAsString().equalsIgnoreCase(String.valueOf(account))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A user's record without the password. */
	public static JsonObject publicUser(JsonObject user) {
		JsonObject copy = user.deepCopy();
		copy.remove("password");
		return copy;
	}

	static String decryptRsa(String cipherText) throws Exception {
		Scanner in = new Scanner(StubServer.open("server_private_key.b64"), "UTF-8");
		String b64 = in.next();
		in.close();
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(b64)));
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, key);
		return new String(c.doFinal(Base64.getMimeDecoder().decode(cipherText)), "UTF-8");
	}
}
