package com.zentevio.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 padding; the public key comes as X.509 (SubjectPublicKeyInfo) bytes and the
 * cipher text is returned as Base64.
 */
public class RSAUtils {
	public static String encryptByPublicKey(String data, byte[] publicKey) throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return new String(Base64.encode(cipher.doFinal(data.getBytes("UTF-8"))), "UTF-8");
	}
}
