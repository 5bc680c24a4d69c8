/*
 * Counts per PostType how often each was recorded (add) against how often it is required (lock,
 * dlock). check reports whether every requirement is met. Every method is synchronized on the
 * instance, so updates to the two maps don't interleave. clearSymbal resets only the recorded
 * counts and keeps the requirements; clear resets both.
 */
package com.zentevio.mobile.bpm.util;

import com.zentevio.mobile.epms.PostType;

import java.util.HashMap;

public class SyncSymbal {
	private HashMap<PostType, Integer> symbals = new HashMap<PostType, Integer>();
	private HashMap<PostType, Integer> locks = new HashMap<PostType, Integer>();

	public synchronized void add(PostType symbal) {
		if (symbals.get(symbal) != null) {
			symbals.put(symbal, symbals.get(symbal) + 1);
		} else {
			symbals.put(symbal, 1);
		}
	}

	public synchronized void clear() {
		locks.clear();
		symbals.clear();
	}

	public synchronized void clearSymbal() {
		symbals.clear();
	}

	public synchronized void lock(PostType symbal) {
		if (locks.get(symbal) != null) {
			locks.put(symbal, locks.get(symbal) + 1);
		} else {
			locks.put(symbal, 1);
		}
	}

	public synchronized void lock(PostType... symbals) {
		for (PostType symbal : symbals) {
			if (locks.get(symbal) != null) {
				locks.put(symbal, locks.get(symbal) + 1);
			} else {
				locks.put(symbal, 1);
			}
		}
	}

	/**
	 * Has the same effect as calling lock(symbal) times times; a zero or negative count changes
	 * nothing.
	 */
	public synchronized void dlock(PostType symbal, int times) {
		for (int i = 0; i < times; i++) {
			if (locks.get(symbal) != null) {
				locks.put(symbal, locks.get(symbal) + 1);
			} else {
				locks.put(symbal, 1);
			}
		}
	}

	/**
	 * Passes only if each locked type was added at least as often as it was locked: locked 2 and
	 * added 1 fails, while added 2 or 3 passes. With no locks it returns true.
	 */
	public synchronized boolean check() {
		boolean result = true;
		for (PostType symbal : locks.keySet()) {
			if (!symbals.keySet().contains(symbal)) {
				result = false;
				break;
			} else {
				if (locks.get(symbal).compareTo(symbals.get(symbal)) > 0) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Only tests that each given type was added at least once, ignoring locks and counts; called
	 * with no arguments it returns true.
	 */
	public synchronized boolean check(PostType... symbals) {
		boolean result = true;
		for (PostType symbal : symbals) {
			if (!this.symbals.keySet().contains(symbal)) {
				result = false;
				break;
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return "SyncSymbal [symbals=" + symbals + ", locks=" + locks + "]";
	}

}
