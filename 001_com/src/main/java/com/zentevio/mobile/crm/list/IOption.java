/*
 * Contract for setting and reading an OptionType and for the locate checks.
 */
package com.zentevio.mobile.crm.list;

public interface IOption {
	
	void option(OptionType option);
	OptionType getOption();
	void releaseLocate();
	boolean needLocate(int position);
	boolean isLocate(Long id);
	
}
