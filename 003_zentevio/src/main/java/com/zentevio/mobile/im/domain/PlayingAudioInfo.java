/*
 * Holds an audio clip's total length in milliseconds and a second millisecond value; the
 * constructor's playMs is what getRemainingMs returns and setRemainingMs replaces.
 */
package com.zentevio.mobile.im.domain;

public class PlayingAudioInfo {

	public PlayingAudioInfo(int totalMs, int playMs) {
		this.totalMs = totalMs;
		this.playMs = playMs;
	}
	private int totalMs;
	public int getTotalMs() {
		return totalMs;
	}
	public void setTotalMs(int totalMs) {
		this.totalMs = totalMs;
	}
	public int getRemainingMs() {
		return playMs;
	}
	public void setRemainingMs(int playMs) {
		this.playMs = playMs;
	}
	private int playMs;
	
}
