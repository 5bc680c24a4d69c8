/* Part of the backend stand-in: session key agreement, login, heartbeat, logout and the user's own info. */
package com.zentevio.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
			req.setCookie("loginTicket", s.login(uid));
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
		s.on("/person/info/getUserInfoByUserIdAction.json", req -> {
			JsonObject user = req.user();
			if (user == null) {
				return StubServer.fail(NOT_LOGGED_IN, "not logged in");
			}
			return StubServer.ok(StubServer.map("userInfo", publicUser(user)));
		});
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
