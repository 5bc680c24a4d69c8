/*
 * Report bean filled through setters, whose getPeriodParsed derives the period from the start and
 * end strings on its first call and caches the result. If start equals end the result has one
 * element, otherwise two, each being the first ten characters of its string. setPeriodParsed
 * replaces the cache, and setting it to null makes the next call derive it again.
 */
package com.zentevio.mobile.report.domain;

public class IndexReport extends BaseReport{
	private static final long serialVersionUID = -1285750106922526878L;
    private Long indexId;
	private String periodStart;
	private String periodEnd;
	private String _istring_1;
	private String _istring_0;
	private String content;
	private String tname;
	private String userName;

	private String[] periodParsed = null;

	public String getPeriodStart() {
		return periodStart;
	}

	public void setPeriodStart(String periodStart) {
		this.periodStart = periodStart;
	}

	public String getPeriodEnd() {
		return periodEnd;
	}

	public void setPeriodEnd(String periodEnd) {
		this.periodEnd = periodEnd;
	}

	public String get_istring_1() {
		return _istring_1;
	}

	public void set_istring_1(String _istring_1) {
		this._istring_1 = _istring_1;
	}

	public String get_istring_0() {
		return _istring_0;
	}

	public void set_istring_0(String _istring_0) {
		this._istring_0 = _istring_0;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getIndexId() {
		return indexId;
	}

	public void setIndexId(Long indexId) {
		this.indexId = indexId;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPeriodParsed(String[] periodParsed) {
		this.periodParsed = periodParsed;
	}

	@Override
	public String[] getPeriodParsed() {
		if (periodParsed == null) {
			// Needs periodStart and periodEnd to be non-null and at least ten characters long, or
			// the substring call throws. Once the result is cached, later setter changes to start
			// or end are not seen.
			if(periodStart.equals(periodEnd)){
				periodParsed = new String[] {periodStart.substring(0, 10)};
			}else{
				periodParsed = new String[] {periodStart.substring(0, 10) , periodEnd.substring(0, 10)};
			}
			
		}
		return periodParsed;
	}
}
