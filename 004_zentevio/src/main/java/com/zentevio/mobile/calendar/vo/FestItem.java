/*
 * Holds only the label text shown for a festival or holiday day.
 */
package com.zentevio.mobile.calendar.vo;

/**
 * 节日、假日
 * 
 */
public class FestItem {
	private String label;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
