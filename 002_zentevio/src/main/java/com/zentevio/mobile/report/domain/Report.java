/*
 * Report whose period is stored as JSON array text; getPeriodParsed decodes it with the shared
 * Gson instance on its first call and caches the array, so later setPeriod calls are not
 * reflected.
 */
package com.zentevio.mobile.report.domain;

import com.zentevio.mobile.util.MobileJsonUtil;

public class Report extends BaseReport{
	private static final long serialVersionUID = -1285750106922526878L;

	private String period;
	private Long rootRid;

	private String[] periodParsed = null;

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public Long getRootRid() {
		return rootRid;
	}

	public void setRootRid(Long rootRid) {
		this.rootRid = rootRid;
	}

	@Override
	public String[] getPeriodParsed() {
		if (periodParsed == null) {
			periodParsed = MobileJsonUtil.getGson().fromJson(period, String[].class);
		}
		return periodParsed;
	}

}
