package com.zentevio.util;

public interface DlSynListener {
	
	/**
	 * 被中断需要回传false, 否则回传true
	 * @param transferred
	 * @param filesize
	 * @return
	 */
	public boolean transfer(long transferred, long filesize);
}
