/*
 * Holds the period array, uid and tid given to the constructor; getPeriodParsed returns that array
 * exactly as passed and parses nothing.
 */
package com.zentevio.mobile.report.domain;

public class EmptyReport extends BaseReport{
	private static final long serialVersionUID = -1285750106922526878L;

	private String[] periodParsed = null;
	public EmptyReport(String[] period, Long uid, Long tid){
		this.periodParsed = period;
		setUid(uid);
		setTid(tid);
	}
	@Override
	public String[] getPeriodParsed() {
		return periodParsed;
	}
}
