package com.zentevio.util;

import java.math.BigInteger;

/**
 * One side of a Diffie-Hellman exchange: group p/g, public y, private x and the agreed key k.
 */
public class DHKey {

	private final BigInteger p;
	private final BigInteger g;
	private final BigInteger y;
	private BigInteger x;
	private BigInteger k;

	public DHKey(BigInteger p, BigInteger g, BigInteger y) {
		this.p = p;
		this.g = g;
		this.y = y;
	}

	public BigInteger getP() {
		return p;
	}

	public BigInteger getG() {
		return g;
	}

	public BigInteger getY() {
		return y;
	}

	public BigInteger getX() {
		return x;
	}

	public void setX(BigInteger x) {
		this.x = x;
	}

	public BigInteger getK() {
		return k;
	}

	public void setK(BigInteger k) {
		this.k = k;
	}
}
