package com.zentevio.util;

import java.math.BigInteger;

/**
 * A Diffie-Hellman group: prime p and generator g (one line "p,g" of the DH config file).
 */
public class DHKeyPair {

	private final BigInteger p;
	private final BigInteger g;

	public DHKeyPair(BigInteger p, BigInteger g) {
		this.p = p;
		this.g = g;
	}

	public BigInteger getP() {
		return p;
	}

	public BigInteger getG() {
		return g;
	}
}
