/*
 * Performs Diffie-Hellman key agreement with BigInteger arithmetic. One shared instance loads
 * number pairs from config/keyPair.dat when the class initializes; generateKey picks a pair at
 * random, draws a random exponent x and computes y = g^x mod p, and calculateKey combines a peer's
 * y with the stored x into k = y^x mod p. agreeKey runs the responding side in one call, reusing
 * the peer's p and g.
 */
package com.zentevio.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Diffie-Hellman 密钥协商工具类.<br>
 * 预置的密钥对从 config/keyPair.dat 读取, 每行一对以逗号分隔的BigInteger.<br>
 */

public class DH {

	/**
	 * Created during class initialization, so the key file is read once, when DH is first used.
	 */
	private static DH dh = new DH();
	private List<DHKeyPair> keyPair = new ArrayList<DHKeyPair>();
	private final int bitLength = 256;

	DH() {
		loadKeyPair();
	}

	public static DH getInstance() {
		return dh;
	}

	public void loadKeyPair() {
		String confFile = "config" + File.separator + "keyPair.dat";

		try (FileInputStream fin = new FileInputStream(confFile);
				BufferedReader d = new BufferedReader(new InputStreamReader(fin))) {
			String line = d.readLine();
			while (line != null) {
				String[] pairs = line.trim().split(",");
				// Lines that do not split into exactly two comma-separated values are skipped.
				if (pairs.length == 2) {
					BigInteger p = new BigInteger(pairs[0]);

					BigInteger q = new BigInteger(pairs[1]);
					DHKeyPair keypair = new DHKeyPair(p, q);
					keyPair.add(keypair);
				}
				line = d.readLine();
			}
		} catch (IOException e) {
			// A missing or unreadable file only prints a message and leaves the list empty, so
			// generateKey() then has no pair to pick.
			System.out.println("Error reading config file" + confFile);
		}
	}

	public DHKey generateKey() {
		SecureRandom rnd = new SecureRandom();
		// x is the private exponent, a fresh random 256-bit probable prime per call; y = g^x mod p
		// is the value exchanged.
		BigInteger x = BigInteger.probablePrime(bitLength, rnd);

		int size = keyPair.size();
		// Math.random() is below 1, so the index falls in 0..size-1; with 3 pairs it is 0, 1 or 2.
		int index = (int) (size * Math.random());
		DHKeyPair kp = keyPair.get(index);
		BigInteger g = kp.getG();
		BigInteger p = kp.getP();
		BigInteger y = g.modPow(x, p);

		DHKey dhKey = new DHKey(p, g, y);
		dhKey.setX(x);
		return dhKey;
	}

	/**
	 * @param dhKey must have a g and p
	 * @return x and y and p and g DHKey
	 */
	public DHKey generateKey(DHKey dhKey) {
		SecureRandom rnd = new SecureRandom();
		BigInteger x = BigInteger.probablePrime(bitLength, rnd);

		BigInteger g = dhKey.getG();
		BigInteger p = dhKey.getP();
		BigInteger y = g.modPow(x, p);

		DHKey dhKey1 = new DHKey(p, g, y);
		dhKey1.setX(x);
		return dhKey1;
	}

	public DHKey calculateKey(DHKey dhKey, BigInteger y) {
		BigInteger p = dhKey.getP();
		BigInteger g = dhKey.getG();

		BigInteger x = dhKey.getX();

		// Since the peer's y is g raised to its own exponent, both sides arrive at g to the
		// product of the two exponents, mod p.
		BigInteger k = y.modPow(x, p);
		dhKey.setK(k);
		return dhKey;
	}

	/**
	 * @return x, y, k
	 */
	public DHKey agreeKey(BigInteger p, BigInteger g, BigInteger y) {
		// Wraps the peer's values, makes a fresh key in the same group, and derives k from the
		// peer's y; the returned key carries this side's y to send back.
		DHKey dhKey1 = new DHKey(p, g, y);

		DHKey dhKey2 = dh.generateKey(dhKey1);

		return dh.calculateKey(dhKey2, dhKey1.getY());
	}

	/**
	 * Demo: plays the initiator with a fixed exponent, then prints the responder's y and the
	 * agreed k.
	 */
	public static void main(String[] args) {
		BigInteger p = new BigInteger("285487134449239278367300243860203982179");
		BigInteger g = new BigInteger("88968517718145389720623446692155772003");
		BigInteger x = new BigInteger("102477162174362217297476693074356470713");
		BigInteger y = g.modPow(x, p);
		System.out.println(y);

		DHKey key = DH.getInstance().agreeKey(p, g, y);
		System.out.println("keyY=" + key.getY());
		System.out.println("key=" + key.getK());
	}

}
