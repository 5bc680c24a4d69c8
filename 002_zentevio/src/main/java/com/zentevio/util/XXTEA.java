/*
 * Encrypts bytes with XXTEA. encrypt packs the data into little-endian ints, adds a word holding
 * the byte length, runs the rounds with a 16-byte key and unpacks every word. decrypt runs the
 * rounds backward and cuts the output to that stored length, returning null when the length is out
 * of range. The hex methods wrap both for UTF-8 strings.
 */
package com.zentevio.util;

import java.io.UnsupportedEncodingException;

/**
 * XXTEA block cipher (Wheeler and Needham's corrected block TEA). The plain length is kept in the
 * last word, so any byte length round-trips. Strings travel as UTF-8 and cipher text as lower-case hex.
 */
public class XXTEA {
	/**
	 * Added to the running sum once per encryption round and taken off once per decryption round;
	 * int overflow wraps the same way both ways.
	 */
	private static final int DELTA = 0x9E3779B9;

	public static byte[] encrypt(byte[] data, byte[] key) {
		// Empty input comes back as the same array, with no length word added; decrypt treats
		// empty input the same way.
		if (data.length == 0) {
			return data;
		}
		return toBytes(encrypt(toInts(data, true), toInts(fixKey(key), false)), false);
	}

	public static byte[] decrypt(byte[] data, byte[] key) {
		if (data.length == 0) {
			return data;
		}
		// Cipher text is unpacked without adding a length word, because its last word already is
		// the encrypted length; toBytes then cuts the output to that length.
		return toBytes(decrypt(toInts(data, false), toInts(fixKey(key), false)), true);
	}

	public static String encryptToHex(String data, String key) {
		try {
			return toHex(encrypt(data.getBytes("UTF-8"), key.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String decryptFromHex(String hex, String key) {
		try {
			byte[] plain = decrypt(fromHex(hex), key.getBytes("UTF-8"));
			return plain == null ? null : new String(plain, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static int mx(int sum, int y, int z, int p, int e, int[] k) {
		return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
	}

	private static int[] encrypt(int[] v, int[] k) {
		int n = v.length - 1;
		if (n < 1) {
			return v;
		}
		int z = v[n], y, sum = 0, e;
		// The round count falls as the block grows. For 5 bytes, toInts gives 2 data words plus
		// the length word, so n = 2 and the loop runs 6 + 52 / 3 = 23 rounds.
		for (int q = 6 + 52 / (n + 1); q > 0; q--) {
			sum += DELTA;
			e = (sum >>> 2) & 3;
			int p;
			for (p = 0; p < n; p++) {
				y = v[p + 1];
				z = v[p] += mx(sum, y, z, p, e, k);
			}
			y = v[0];
			z = v[n] += mx(sum, y, z, p, e, k);
		}
		return v;
	}

	private static int[] decrypt(int[] v, int[] k) {
		int n = v.length - 1;
		if (n < 1) {
			return v;
		}
		int z, y = v[0], e;
		// Starts from the sum the final encryption round reached, wrapped the same way, so after
		// that many subtractions it is back at 0 and the loop ends.
		int sum = (6 + 52 / (n + 1)) * DELTA;
		while (sum != 0) {
			e = (sum >>> 2) & 3;
			int p;
			for (p = n; p > 0; p--) {
				z = v[p - 1];
				y = v[p] -= mx(sum, y, z, p, e, k);
			}
			z = v[n];
			y = v[0] -= mx(sum, y, z, p, e, k);
			sum -= DELTA;
		}
		return v;
	}

	private static byte[] fixKey(byte[] key) {
		// Keys are cut or zero-filled to exactly 16 bytes, so only the first 16 key bytes count.
		byte[] fixed = new byte[16];
		System.arraycopy(key, 0, fixed, 0, Math.min(16, key.length));
		return fixed;
	}

	private static int[] toInts(byte[] data, boolean withLength) {
		// 5 bytes need (5 + 3) / 4 = 2 words, and byte 4 lands in the low byte of word 1.
		int n = (data.length + 3) >>> 2;
		int[] result = new int[withLength ? n + 1 : n];
		if (withLength) {
			result[n] = data.length;
		}
		for (int i = 0; i < data.length; i++) {
			result[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
		}
		return result;
	}

	private static byte[] toBytes(int[] data, boolean withLength) {
		int n = data.length << 2;
		if (withLength) {
			int m = data[data.length - 1];
			// The stored length must fit in the data words, not counting the length word itself.
			if (m < 0 || m > n - 4) {
				return null;
			}
			n = m;
		}
		byte[] result = new byte[n];
		for (int i = 0; i < n; i++) {
			result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
		}
		return result;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		// An odd trailing hex digit is dropped.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
